/*
 * Maps each sale type to a string code from "0" to "3", with Unknow using the empty string. A
 * static map, built once from values(), turns a code back into its constant.
 */
package com.mivanix.maiche.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 卖车status枚举
 */
public enum SellType {
	AllMoneyWithoutCar("0"),
	InstallmentWithoutCar("1"),
	AllMoneyWithCar("2"),
	InstallmentWithCar("3"),
	Unknow("");

    /**
     * Filled once in the static block from every constant. Codes must stay distinct, or a later
     * constant would replace an earlier one in the map.
     */
    private static final Map<String, SellType> stringToEnum = new HashMap<String, SellType>();
    static {
        for (SellType set : values()) {
            stringToEnum.put(set.id, set);
        }
    }
    private String id = "";
    SellType(String str) {
        this.id = str;
    }
    public String Value() {
        return this.id;
    }
    /**
     * Looks the code up in the map: fromString("2") gives AllMoneyWithCar and fromString("") gives
     * Unknow. Any unknown code, such as "9" or null, gives null, not Unknow.
     */
    public static SellType fromString(String setting) {
        return stringToEnum.get(setting);
    }
    /**
     * Returns the code rather than the constant name, so AllMoneyWithCar prints as "2"; use name()
     * to get the identifier.
     */
    @Override
    public String toString() {
        return id;
    }
}
