/*
 * Typed access to SharedPreferences files, where each enum constant names one private file and
 * System is the only constant. Every method fetches the file again through getSharedPreferences.
 * Writes go through an editor and commit() synchronously, returning whether the write succeeded.
 * The one-argument getters fall back to the default constants at the bottom of the enum, and the
 * two-argument getters use the value the caller supplies. The String constants are key names
 * grouped by their users.
 */
package com.cyrotor.bagency.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum SPUtils {
    System("System"),
    ;

    /**
     * Makes getStringSet without a default return null for a missing key.
     */
    public final static Set<String> default_SetString_value = null;
    //System
    public final static String System_S_DeviceID = "DeviceID";
    public final static String System_S_Latitude = "Latitude";
    public final static String System_S_Longitude = "Longitude";
    public final static String System_S_Version = "Version";
    public final static String System_S_FlagNewVersion = "FlagNewVersion";
    //PushManager
    public final static String PushManager_S_channelId = "channelId";
    public final static String PushManager_S_userId = "userId";
    public final static String PushManager_S_requestId = "requestId";
    public final static String PushManager_S_regid = "regid";

    /**
     * Passed unchanged as the preferences file name, so System reads and writes the file "System".
     */
    private String name;

    SPUtils(String name) {
        this.name = name;
    }

    public boolean save(Context context, String key, boolean value) {
        // commit() blocks until the write finishes and returns its success flag. Each save variant
        // writes a single key.
        return getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public boolean save(Context context, String key, float value) {
        return getSharedPreferences(context).edit().putFloat(key, value).commit();
    }

    public boolean save(Context context, String key, int value) {
        return getSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public boolean save(Context context, String key, long value) {
        return getSharedPreferences(context).edit().putLong(key, value).commit();
    }

    public boolean save(Context context, String key, String value) {
        return getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public boolean save(Context context, String key, Set<String> value) {
        return getSharedPreferences(context).edit().putStringSet(key, value).commit();
    }

    /**
     * All entries go through one editor and one commit. An empty map still commits and returns its
     * result.
     */
    public boolean save(Context context, HashMap<String, String> datas) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        Set<Map.Entry<String, String>> entrySet = datas.entrySet();
        for (Map.Entry<String, String> entry : entrySet)
            editor.putString(entry.getKey(), entry.getValue());
        return editor.commit();
    }

    /**
     * @param strings String[][] = { {key, value}, {key, value}, {key, value} }
     */
    public boolean save(Context context, String strings[][]) {
        // Each inner array must hold at least two elements, key then value; anything past index 1
        // is ignored, and a shorter row throws ArrayIndexOutOfBoundsException.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        for (int i = 0; i < strings.length; i++)
            editor.putString(strings[i][0], strings[i][1]);
        return editor.commit();
    }

    public boolean getBoolean(Context context, String key) {
        // A missing key yields false.
        return getSharedPreferences(context).getBoolean(key, default_boolean_value);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public float getFloat(Context context, String key) {
        // A missing key yields 0.
        return getSharedPreferences(context).getFloat(key, default_float_value);
    }

    public float getFloat(Context context, String key, float defValue) {
        return getSharedPreferences(context).getFloat(key, defValue);
    }

    public int getInt(Context context, String key) {
        return getSharedPreferences(context).getInt(key, default_int_value);
    }

    public int getInt(Context context, String key, int defValue) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    public long getLong(Context context, String key) {
        return getSharedPreferences(context).getLong(key, default_long_value);
    }

    public long getLong(Context context, String key, long defValue) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    public String getString(Context context, String key) {
        // A missing key yields "" rather than null; use the three-argument form to get null.
        return getSharedPreferences(context).getString(key, default_String_value);
    }

    public String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public Set<String> getStringSet(Context context, String key) {
        return getSharedPreferences(context).getStringSet(key, default_SetString_value);
    }

    public Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        return getSharedPreferences(context).getStringSet(key, defValue);
    }

    /**
     * Reports whether the key exists at all, which tells a stored default value apart from an
     * absent key.
     */
    public boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public boolean remove(Context context, String key) {
        // Commits the removal right away and returns whether it succeeded.
        return getSharedPreferences(context).edit().remove(key).commit();
    }

    public Map<String, ?> getAll(Context context) {
        return getSharedPreferences(context).getAll();
    }

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * These are the fallbacks for the getters without a default argument.
     */
    public final static boolean default_boolean_value = false;
    public final static float default_float_value = 0F;
    public final static int default_int_value = 0;
    public final static long default_long_value = 0;
    public final static String default_String_value = "";

}
