/*
 * Describes one car in a comparison list, all as strings: brand, series and car-type ids and
 * names, model year, image path, a display series name, a selection flag and an update time. Each
 * setter assigns its field and each getter returns it, with no checks. A field stays null until
 * set, and the class has no fixed serial version id.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CarCompareCarItemBean implements Serializable {

    private String BrandID;
    private String BrandName;
    private String SerialID;
    private String SerialName;
    private String CarTypeID;
    private String CarTypeName;
    private String YearType;
    private String ImagePath;
    /**
     * Separate from SerialName; setting either one leaves the other unchanged.
     */
    private String SerialShowName;
    /**
     * The selection state is a string, not a boolean. A test for "selected" must compare text, and
     * a fresh item holds null rather than false.
     */
    private String IsSelect;
    private String UpdateTime;

    /**
     * Explicit no-argument constructor; every field starts null.
     */
    public CarCompareCarItemBean() {
    }

    public String getBrandID() {
        return BrandID;
    }

    public String getBrandName() {
        return BrandName;
    }

    public String getSerialID() {
        return SerialID;
    }

    public String getSerialName() {
        return SerialName;
    }

    public String getCarTypeID() {
        return CarTypeID;
    }

    public String getCarTypeName() {
        return CarTypeName;
    }

    public String getYearType() {
        return YearType;
    }

    public String getIsSelect() {
        return IsSelect;
    }

    public void setBrandID(String brandID) {
        this.BrandID = brandID;
    }

    public void setBrandName(String brandName) {
        this.BrandName = brandName;
    }

    public void setSerialID(String serialID) {
        this.SerialID = serialID;
    }

    public void setSerialName(String serialName) {
        this.SerialName = serialName;
    }

    public void setCarTypeID(String carTypeID) {
        this.CarTypeID = carTypeID;
    }

    public void setCarTypeName(String carTypeName) {
        this.CarTypeName = carTypeName;
    }

    public void setYearType(String yearType) {
        this.YearType = yearType;
    }

    public void setIsSelect(String isSelect) {
        this.IsSelect = isSelect;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public void setSerialShowName(String serialShowName) {
        SerialShowName = serialShowName;
    }

}
