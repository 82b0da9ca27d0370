/*
 * Pairs the condition-search series list with its total series count.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 本类用于结构化描述条件查询返回的车系列表
 */
public class ConditionResultBeanInfo implements Serializable{

    private static final long serialVersionUID = 4633715189473787526L;
    private String TotalSerialCount;
    private List<ConditionResultBean> Cars;

    public void setTotalSerialCount(String totalSerialCount) {
        TotalSerialCount = totalSerialCount;
    }

    public void setCars(List<ConditionResultBean> cars) {
        Cars = cars;
    }

    public List<ConditionResultBean> getCars() {
        return Cars;
    }

    /**
     * Both null and an empty string come back as "0". Any other text, even non-numeric text, is
     * returned unchanged: "" gives "0" and "12" gives "12".
     */
    public String getTotalSerialCount() {
        return TotalSerialCount == null ? "0" : TotalSerialCount.equals("") ? "0" : TotalSerialCount;
    }
}
