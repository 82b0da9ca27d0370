/*
 * Serializable holder of a city's id, name and EName, each a String with a getter and a setter.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * City of the CityList config value, stored in table citylocation.
 */
public class CityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is text, not a number, so compare it with equals rather than numerically.
     */
    private String CityId;
    private String CityName;
    private String EName;

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getEName() {
        return EName;
    }

    public void setEName(String eName) {
        EName = eName;
    }
}
