/*
 * Builds Record objects used as paging and search parameters. A search condition arrives as a
 * record with short keys (dn, dt, v1, v2, fd1, fd2, sdt, op). newASearchField converts it into a
 * full search-field Record and appends it to a list, skipping conditions with no value.
 * newVSearchFields wraps that list, and inTheSearchFieldPos finds a condition in it by field name.
 */
package com.cyrotor.bagency.db;

import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;

import java.util.List;

public class WebParams {

    /**
     * 设置 vPageAttribute
     */
    public final static Record newVPageAttribute(int pageIndex) {
        Record pageAttribute = new Record();
        // The page index is stored as text.
        pageAttribute.setField("PageIndex", "" + pageIndex);
        return pageAttribute;
    }

    /**
     * 设置 vSearchFields
     *
     * @param searchFields List<Record>
     */
    public final static Record newVSearchFields(List<Record> searchFields) {
        Record vSearchFields = new Record();
        vSearchFields.setRecords("Fields", searchFields);
        return vSearchFields;
    }

    /**
     * searchField
     */
    public final static Record newASearchField(String GroupName, String FieldName1, String FieldName2, String SearchValue, String DataType, String Operation, String Description) {
        Record searchField = new Record();
        searchField.setField("GroupName", GroupName);
        searchField.setField("FieldName1", FieldName1);
        searchField.setField("FieldName2", FieldName2);
        searchField.setField("SearchValue", SearchValue);
        searchField.setField("DataType", DataType);
        searchField.setField("Operation", Operation);
        searchField.setField("Description", Description);
        return searchField;
    }

    public final static void newASearchField(List<Record> searchFields, Record searchField) {
        newASearchField(searchFields, searchField, true);
    }

    /**
     * Adds nothing when the list or record is null, when the value is empty, or when
     * isShowErrorInfo is set and dn is empty.
     */
    public final static void newASearchField(List<Record> searchFields, Record searchField, boolean isShowErrorInfo) {
        if (searchFields == null || searchField == null) return;
        if (isShowErrorInfo && MyUtils.isEmpty(searchField.getFieldWithFilter("dn"))) return;
        String dt = searchField.getField("dt"), value;
        // Range types join two parts as "v1^v2". A result of length 1, such as "^" from two empty
        // parts, counts as empty, while "5^" is kept as a one-sided range.
        if ("iTi".equals(dt) || "dTd".equals(dt)) {
            value = searchField.getFieldNotEmpty("v1") + "^" + searchField.getFieldNotEmpty("v2");
            if (value.length() == 1) value = null;
        } else value = searchField.getField("v1");
        if (MyUtils.isEmpty(value)) return;
        // fd1 supplies both GroupName and FieldName1.
        searchFields.add(newASearchField(
                searchField.getField("fd1")
                , searchField.getField("fd1")
                , searchField.getField("fd2")
                , value
                , searchField.getField("sdt")
                , searchField.getField("op")
                , searchField.getField("dn")
        ));
    }

    //查询条件 searchFields 中是否有 条件 fieldName
    public final static int inTheSearchFieldPos(List<Record> searchFields, String fieldName) {
        // Returns the index of the first entry whose FieldName1 equals fieldName. It returns -1
        // when there is no match or when either argument is null.
        if (searchFields != null
                && fieldName != null) {
            int size = searchFields.size();
            for (int i = 0; i < size; i++)
                if (fieldName.equals(searchFields.get(i).getField("FieldName1")))
                    return i;
        }
        return -1;
    }

}
