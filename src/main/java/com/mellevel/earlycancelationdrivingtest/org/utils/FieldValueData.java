/*
 * Holds one field name and its value, set once in the constructor and read through two getters.
 */
package com.mellevel.earlycancelationdrivingtest.org.utils;

public class FieldValueData {
    String field, value;

    public FieldValueData(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
