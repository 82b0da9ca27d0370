/*
 * Carries one flash-sale recommendation: ids for the car source, car, city and dealer, the car's
 * name, model year and series, a sale price and a reference price, a status with its time, a stock
 * count and a picture URL. Every property is a string with a plain getter and setter, so values
 * leave exactly as they came in and an unset one stays null.
 */
package com.mivanix.maiche.bean;

/**
 * 特卖推荐
 * @ClassName FlashBuyRecommendBean
 */
public class FlashBuyRecommendBean {

    /**
     * A separate id from CarId below; the two are set independently and nothing here links them.
     */
    private String CarSourceId;

    private String CarId;

    private String CarName;

    private String YearType;

    private String SerialName;

    private String CityId;

    private String DealerId;

    /**
     * Both prices are kept as text, so comparing them or working out a discount needs parsing
     * first; as strings, "9000" sorts after "10000".
     */
    private String RapidSalePrice;

    private String CarReferPrice;

    private String CarStatus;

    /**
     * The status time is a string in whatever format the setter was given.
     */
    private String CarStatusTime;

    private String StockNum;

    private String PicUrl;

    public String getCarSourceId() {
        return CarSourceId;
    }

    public void setCarSourceId(String carSourceId) {
        CarSourceId = carSourceId;
    }

    public String getCarId() {
        return CarId;
    }

    public void setCarId(String carId) {
        CarId = carId;
    }

    public String getCarName() {
        return CarName;
    }

    public void setCarName(String carName) {
        CarName = carName;
    }

    public String getYearType() {
        return YearType;
    }

    public void setYearType(String yearType) {
        YearType = yearType;
    }

    public String getSerialName() {
        return SerialName;
    }

    public void setSerialName(String serialName) {
        SerialName = serialName;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getDealerId() {
        return DealerId;
    }

    public void setDealerId(String dealerId) {
        DealerId = dealerId;
    }

    public String getRapidSalePrice() {
        return RapidSalePrice;
    }

    public void setRapidSalePrice(String rapidSalePrice) {
        RapidSalePrice = rapidSalePrice;
    }

    public String getCarReferPrice() {
        return CarReferPrice;
    }

    public void setCarReferPrice(String carReferPrice) {
        CarReferPrice = carReferPrice;
    }

    public String getCarStatus() {
        return CarStatus;
    }

    public void setCarStatus(String carStatus) {
        CarStatus = carStatus;
    }

    public String getCarStatusTime() {
        return CarStatusTime;
    }

    public void setCarStatusTime(String carStatusTime) {
        CarStatusTime = carStatusTime;
    }

    public String getStockNum() {
        return StockNum;
    }

    public void setStockNum(String stockNum) {
        StockNum = stockNum;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }
}
