/*
 * Converts service JSON into Record trees and lists. toRecords is strict and throws; the two list
 * readers catch parse errors, print them and return whatever was collected. All object conversion
 * goes through the recursive toRecord, which turns nested objects and all-object arrays into child
 * records and keeps every other value as text.
 */
package com.cyrotor.bagency.db;

import com.alvafen.buildin.Record;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JSON text to Record and back: Record.toJson() is the other way.
 * In an object: string/number/boolean -> setField(key, text); object -> setRecord; array of
 * objects (or empty) -> setRecords; array of other values -> setField(key, the array's JSON text);
 * null -> no entry.
 */
public class JSONToRecords {

    /**
     * A JSON object to a Record; null, empty or anything but an object throws JSONException.
     */
    public static Record toRecords(String json) throws JSONException {
        // Null becomes the same checked exception as bad text, so callers only have to catch
        // JSONException.
        if (json == null) {
            throw new JSONException("null");
        }
        return toRecord(new JSONObject(json));
    }

    /**
     * A JSON array of objects (as a field carries it) to a list; null, empty or bad text gives an
     * empty list, items that are not objects are left out.
     */
    public static List<Record> toRecordList(String json) {
        List<Record> list = new ArrayList<Record>();
        // Blank text such as "  " counts as empty and returns before parsing, so nothing is
        // printed for it.
        if (json == null || json.trim().length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0, len = array.length(); i < len; i++) {
                Object item = array.get(i);
                // For example, [{"a":1}, 2, "x"] gives one record; the number and the string are
                // dropped.
                if (item instanceof JSONObject) {
                    list.add(toRecord((JSONObject) item));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A JSON array of values to their texts; null, empty or bad text gives an empty list, JSON
     * null items are left out.
     */
    public static List<String> toBaseList(String json) {
        List<String> list = new ArrayList<String>();
        if (json == null || json.trim().length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0, len = array.length(); i < len; i++) {
                Object item = array.get(i);
                // Every other item becomes its toString text: [1, true, [2]] gives "1", "true" and
                // "[2]".
                if (item != JSONObject.NULL) {
                    list.add(item.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static Record toRecord(JSONObject json) throws JSONException {
        Record record = new Record();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Because nulls are skipped, a field sent as null reads the same as a field that was
            // not sent.
            if (value == JSONObject.NULL) {
                continue;
            }
            if (value instanceof JSONObject) {
                record.setRecord(key, toRecord((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                // A mixed array such as [{"a":1}, 2] is kept whole as text, because one item that
                // is not an object makes isObjectArray false.
                if (isObjectArray(array)) {
                    List<Record> list = new ArrayList<Record>();
                    for (int i = 0, len = array.length(); i < len; i++) {
                        list.add(toRecord(array.getJSONObject(i)));
                    }
                    record.setRecords(key, list);
                } else {
                    record.setField(key, array.toString());
                }
            } else {
                // Scalars keep their parsed text form: 3 gives "3", 2.5 gives "2.5" and true gives
                // "true".
                record.setField(key, value.toString());
            }
        }
        return record;
    }

    // true when every item is an object (so also for an empty array)
    private static boolean isObjectArray(JSONArray array) {
        // A JSON null item is not a JSONObject either, so [{}, null] is kept as text.
        for (int i = 0, len = array.length(); i < len; i++) {
            if (!(array.opt(i) instanceof JSONObject)) {
                return false;
            }
        }
        return true;
    }
}
