/*
 * Carries one brand's identifiers, names, logo, spelling forms, update time and region codes, all
 * as strings, with a getter and a setter for every field. Nothing is validated, trimmed or
 * converted, so each value comes back exactly as set, and a field stays null until its setter is
 * called.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class BrandBean implements Serializable {
    /**
     * Changing this fixed id makes instances serialised under the old id fail to deserialise with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5930580491349189308L;
    private String BrandID;
    private String MasterBrandID; // 主品牌ID
    private String BrandName;
    private String BrandEName;
    private String BrandLogo;
    private String Spell;
    private String UpdateTime;
    private String AllSpell;
    /**
     * Unlike the other fields this name is all capitals, so its accessors are getCITYID and
     * setCITYID rather than a camel-case pair.
     */
    private String CITYID;
    private String CountryID;

    public String getBrandID() {
        return BrandID;
    }

    public void setBrandID(String brandID) {
        BrandID = brandID;
    }

    public String getMasterBrandID() {
        return MasterBrandID;
    }

    public void setMasterBrandID(String masterBrandID) {
        MasterBrandID = masterBrandID;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getBrandEName() {
        return BrandEName;
    }

    public void setBrandEName(String brandEName) {
        BrandEName = brandEName;
    }

    public String getBrandLogo() {
        return BrandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        BrandLogo = brandLogo;
    }

    public String getSpell() {
        return Spell;
    }

    public void setSpell(String spell) {
        Spell = spell;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getAllSpell() {
        return AllSpell;
    }

    public void setAllSpell(String allSpell) {
        AllSpell = allSpell;
    }

    public String getCITYID() {
        return CITYID;
    }

    public void setCITYID(String CITYID) {
        // The parameter has the field's exact name, so the this qualifier is required; without it
        // the line would only reassign the parameter.
        this.CITYID = CITYID;
    }

    public String getCountryID() {
        return CountryID;
    }

    public void setCountryID(String countryID) {
        CountryID = countryID;
    }

}
