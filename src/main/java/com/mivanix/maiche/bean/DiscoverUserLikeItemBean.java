/*
 * Describes one suggested car series: series id and name, image URL, a buying count and a source
 * tag, each a string with a plain getter and setter.
 */
package com.mivanix.maiche.bean;

public class DiscoverUserLikeItemBean {
	private String SerialId;
	private String SerialName;
	private String ImageUrl;
	/**
	 * BuyingCount is text rather than a number, so a display can show it as is, but arithmetic
	 * needs parsing and null handling.
	 */
	private String BuyingCount;
	private String SourceTag;

	public String getSerialId() {
		return SerialId;
	}
	public void setSerialId(String serialId) {
		SerialId = serialId;
	}
	public String getSerialName() {
		return SerialName;
	}
	public void setSerialName(String serialName) {
		SerialName = serialName;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getBuyingCount() {
		return BuyingCount;
	}
	public void setBuyingCount(String buyingCount) {
		BuyingCount = buyingCount;
	}
	public String getSourceTag() {
		return SourceTag;
	}
	public void setSourceTag(String sourceTag) {
		SourceTag = sourceTag;
	}
	
	
	
	
	
}
