/*
 * Plain mutable holder for one recommended car series: id, picture URL, name, buy count and
 * minimum price, all as strings. Each accessor passes its value through unchanged.
 */
package com.mivanix.maiche.bean;

public class RecommendBean {
	
	private String serialId;
	private String picUrl;
	private String serialName;
	/**
	 * Count and price are text, so formatting and parsing are left to the caller.
	 */
	private String buyNum;
	private String minPrice;
	public String getSerialId() {
		return serialId;
	}
	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getSerialName() {
		return serialName;
	}
	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}
	public String getBuyNum() {
		return buyNum;
	}
	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}
	public String getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
	

}
