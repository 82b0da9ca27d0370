/*
 * Holds the car details of a sale order as string fields, each read and written through a matching
 * getter and setter with no checks or conversion. It extends OrderBean, and its constructor sets
 * the inherited order ID through setOrderID. Prices, amounts and stock counts are kept as text, so
 * any parsing is left to callers.
 */
package com.mivanix.maiche.bean;

/**
 * 卖车订单车辆信息
 * 
 * 
 */
public class RapidSaleCarInfo extends OrderBean{

	private static final long serialVersionUID = -5551419465893364010L;
	private String RapidSaleCar;
	private String CarId;
	private String CarName;
	private String YearType;
	private String SerialName;
	private String CityId;
	private String CityName;
	private String DealerId;
	/**
	 * Price kept as text. Nothing here parses or validates it, so a caller must handle null or
	 * non-numeric values itself.
	 */
	private String RapidSalePrice;
	private String CarReferPrice;
	private String CarStatus;
	private String CarStatusTime;
	/**
	 * Stock count as a string, not an int. A value such as "3" has to be parsed before it can be
	 * used in arithmetic.
	 */
	private String StockNum;
	private String Condition;
	private String Additional;
	private String PicUrls;
	/**
	 * Held as a plain String. This class does not parse any structure the text may carry.
	 */
	private String CarParaBean;
	/**
	 * Amount as text, handled the same way as the price fields above.
	 */
	private String PaySubscriptionAmount;

	/**
	 * Every new instance starts with the order ID "-2000" from OrderBean's setter. A caller that
	 * needs a different order ID must call setOrderID again after construction, because nothing
	 * else here changes it.
	 */
	public RapidSaleCarInfo() {
		setOrderID("-2000");
	}

	public String getRapidSaleCar() {
		return RapidSaleCar;
	}

	public void setRapidSaleCar(String rapidSaleCar) {
		RapidSaleCar = rapidSaleCar;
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

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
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

	public String getCondition() {
		return Condition;
	}

	public void setCondition(String condition) {
		Condition = condition;
	}


	public String getAdditional() {
		return Additional;
	}

	public void setAdditional(String additional) {
		Additional = additional;
	}

	public String getPicUrls() {
		return PicUrls;
	}

	public void setPicUrls(String picUrls) {
		PicUrls = picUrls;
	}

	public String getCarParaBean() {
		return CarParaBean;
	}

	public void setCarParaBean(String carParaBean) {
		CarParaBean = carParaBean;
	}

	public String getPaySubscriptionAmount() {
		return PaySubscriptionAmount;
	}

	public void setPaySubscriptionAmount(String paySubscriptionAmount) {
		PaySubscriptionAmount = paySubscriptionAmount;
	}
}
