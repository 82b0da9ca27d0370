/*
 * Holds one car listing: source and car ids, car, year and series names, city and dealer ids, a
 * sale price and a reference price, a status with its time, a stock count and a picture URL. Every
 * value is a String stored and returned unchanged, so a caller must parse the prices and stock
 * count before any arithmetic.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class RapiaSaleListBean implements Serializable {
	/**
	 * The fixed serial version keeps serialized listings readable as long as it stays the same.
	 */
	private static final long serialVersionUID = 7221724157406682521L;
	private String CarSourceId;
	private String CarId;
	private String CarName;//车辆名称
	private String YearType;//车辆年款
	private String SerialName;//车系名称
	private String CityId;
	private String DealerId;
	/**
	 * The two prices are independent, and no discount or difference between them is computed here.
	 */
	private String RapidSalePrice;
	private String CarReferPrice;
	/**
	 * Status and its time are separate fields, so calling the setter for one leaves the other
	 * unchanged.
	 */
	private String CarStatus;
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
