/*
 * Keeps a conditions string with its last fetch time. Constants name a table and two columns for
 * storing that data.
 */
package com.mivanix.maiche.bean;

public class ChooseCarConditionBean {
    /**
     * The column-name constants are not referenced by the fields, so nothing in this class maps
     * columns to fields.
     */
    public static final String TABLE_NAME = "CHOOSE_CAR_CONDITION";
    public static final String UPDATETIME = "UPDATETIME";
    public static final String CONDITION_JSON_DATA = "CONDITION_JSON_DATA";
    private String Conditions;
    private String LastGetTime;

    public void setConditions(String conditions) {
        Conditions = conditions;
    }

    public void setLastGetTime(String lastGetTime) {
        LastGetTime = lastGetTime;
    }

    public String getConditions() {
        return Conditions;
    }

    public String getLastGetTime() {
        return LastGetTime;
    }
}
