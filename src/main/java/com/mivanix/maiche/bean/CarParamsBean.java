/*
 * Holds one car model's parameter record as plain string fields, a separate two-dimensional grid
 * of configuration values and an integer type tag. Every field is set and read through its own
 * accessor with no validation or conversion. toString renders part of the record as a
 * brace-wrapped key=value list.
 */
package com.mivanix.maiche.bean;

public class CarParamsBean {

    private String CityId;
    private String CarId;
    private String CarName;
    private String CarReferPrice;
    private String YearType;
    private String SerialId;
    private String SerialShowName;
    private String SerialPhoto;
    /**
     * ParamValues and ParamValuesArray are set independently, and nothing in this class keeps the
     * string and the grid in step.
     */
    private String ParamValues;
    private String CreateTime;
    /**
     * 配置数据
     */
    private String[][] ParamValuesArray;
    /**
     * globalType is a primitive int, so it reads as 0 until setGlobalType runs. Besides its
     * accessors, only toString uses it.
     */
    private int globalType;

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        this.CityId = cityId;
    }

    public String getCarId() {
        return CarId;
    }

    public void setCarId(String carId) {
        this.CarId = carId;
    }

    public String getCarName() {
        return CarName;
    }

    public void setCarName(String carName) {
        this.CarName = carName;
    }

    public String getCarReferPrice() {
        return CarReferPrice;
    }

    public void setCarReferPrice(String carReferPrice) {
        this.CarReferPrice = carReferPrice;
    }

    public String getYearType() {
        return YearType;
    }

    public void setYearType(String yearType) {
        this.YearType = yearType;
    }

    public String getSerialId() {
        return SerialId;
    }

    public void setSerialId(String serialId) {
        this.SerialId = serialId;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public void setSerialShowName(String serialShowName) {
        this.SerialShowName = serialShowName;
    }

    public String getSerialPhoto() {
        return SerialPhoto;
    }

    public void setSerialPhoto(String serialPhoto) {
        this.SerialPhoto = serialPhoto;
    }

    public String getParamValues() {
        return ParamValues;
    }

    public void setParamValues(String paramValues) {
        this.ParamValues = paramValues;
    }

    /**
     * Returns the stored array itself, so changing its cells changes this bean's data.
     */
    public String[][] getParamValuesArray() {
        return ParamValuesArray;
    }

    public void setParamValuesArray(String[][] ParamValuesArray) {
        this.ParamValuesArray = ParamValuesArray;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append("GlobalType").append("=").append(globalType).append(",");
        b.append("CityId").append("=").append(CityId).append(",");
        b.append("CreateTime").append("=").append(CreateTime).append(",");
        b.append("CarId").append("=").append(CarId).append(",");
        b.append("CarReferPrice").append("=").append(CarReferPrice).append(",");
        b.append("SerialShowName").append("=").append(SerialShowName).append(",");
        b.append("YearType").append("=").append(YearType).append(",");
        // The last entry closes the brace instead of adding a comma, so the output has no trailing
        // separator.
        b.append("CarName").append("=").append(CarName).append("}");
        return b.toString();
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getGlobalType() {
        return globalType;
    }

    public void setGlobalType(int globalType) {
        this.globalType = globalType;
    }
}
