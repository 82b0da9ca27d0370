/*
 * Maps plan-to-sell periods to short id strings and back through a lookup map filled once when the
 * enum loads.
 */
package com.mivanix.maiche.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 计划卖车时间段
 */
public enum PlanSellTimeType {
    SevenDays("7"),
    FourteenDays("14"),
    ThirtyDays("30"),
    Unknow("");

    private static final Map<String, PlanSellTimeType> stringToEnum = new HashMap<String, PlanSellTimeType>();

    private String id = "";

    static {
        for (PlanSellTimeType set : values()) {
            stringToEnum.put(set.id, set);
        }
    }

    PlanSellTimeType(String id) {
        this.id = id;
    }

    /**
     * Returns null for null or for any string that is not an id; the empty string yields Unknow.
     */
    public static PlanSellTimeType fromString(String setting) {
        return stringToEnum.get(setting);
    }

    @Override
    public String toString() {
        return id;
    }
}
