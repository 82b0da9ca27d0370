/*
 * Treats two objects as equal when Gson serializes them to identical JSON strings, so only
 * serialized field values matter, not identity.
 */
package com.mivanix.maiche.utils;

import com.google.gson.Gson;

/**
 * Bean对象的比较工具类
 */

public class BeanCompUtil {


    /**
     * 比较两个bean对象，是否相同
     */
    public static boolean compBean(Object obj1, Object obj2) {
        Gson gson = new Gson();
        String obj1Json = gson.toJson(obj1);

        String obj2Json = gson.toJson(obj2);
        //两个对象属性值相同时
        if (obj1Json.equals(obj2Json)) {
            return true;
        }

        return false;
    }
}
