/*
 * Describes one brand entry with an id, two name fields, a logo, a city id, an integer hot index
 * and a search code, and is Serializable with a fixed serialVersionUID. The search-code getter is
 * the only accessor that changes its value, turning null into "".
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * @ClassName MasterBean
 */

public class MasterBean implements Serializable {

    private static final long serialVersionUID = -5208646347406457066L;
    private String MBrandId;
    private String MBrandName;
    private String MBrandEname;
    private String Logo;
    private String CityID;

    /**
     * An int, so it is 0 until set and sorts numerically, unlike the string fields.
     */
    private int HotIndex;

    private String SearchCode;

    public String getMBrandName() {
        return MBrandName;
    }

    public void setMBrandName(String brandName) {
        MBrandName = brandName;
    }

    public String getMBrandId() {
        return MBrandId;
    }

    public void setMBrandId(String mBrandId) {
        MBrandId = mBrandId;
    }

    public String getMBrandEname() {
        return MBrandEname;
    }

    public void setMBrandEname(String MBrandEname) {
        this.MBrandEname = MBrandEname;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }

    public void setHotIndex(int mHotIndex) {
        this.HotIndex = mHotIndex;
    }

    public int getHotIndex() {
        return HotIndex;
    }

    public void setSearchCode(String searchCode) {
        SearchCode = searchCode;
    }

    /**
     * Substitutes "" for null, so callers can use string methods such as startsWith on the result
     * without a null check.
     */
    public String getSearchCode() {
        return SearchCode == null ? "" : SearchCode;
    }

}
