/*
 * Maps each licence state to a string id and back: fromString looks the id up in a map filled once
 * from values(), and returns null for an id that no constant uses.
 */
package com.mivanix.maiche.bean;

import java.util.HashMap;
import java.util.Map;

public enum HaveLicenseType {

    Have("0"),//已取得
    NotHave("1"),//未取得
    Unknow(""), //未填
    ;
    private String id = "";
    private static final Map<String, HaveLicenseType> stringToEnum = new HashMap<String, HaveLicenseType>();
    static { // Initialize map from id to enum constant
        for (HaveLicenseType set : values())
            stringToEnum.put(set.Value(), set);
    }

    HaveLicenseType(String id) {
        this.id = id;
    }
    public String Value() {
        return id;
    }

    public static HaveLicenseType fromString(String setting) {
        return stringToEnum.get(setting);
    }

    @Override
    public String toString() {
        return id;
    }
}
