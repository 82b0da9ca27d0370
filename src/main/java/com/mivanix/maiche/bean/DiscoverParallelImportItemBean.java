/*
 * Holds one parallel-import car entry for the discover page: image URL, link URL, display name,
 * reference price and price. All are strings, stored and returned unchanged. Unlike
 * DirectSellingResultBean, getLinkUrl here returns null when no link was set.
 */
package com.mivanix.maiche.bean;

/**
 * Filename: DiscoverParallelImportItemBean.java <br>
 * Description: 发现_平行进口子项数据类 <br>
 */
public class DiscoverParallelImportItemBean {
	private String ImageUrl;
	private String LinkUrl;
	private String ShowName;
	private String ReferPrice;
	/**
	 * Prices are text, so comparing or summing them needs parsing by the caller.
	 */
	private String Price;
	public void setImageUrl(String ImageUrl){
		this.ImageUrl = ImageUrl;
	}
	
	public void setLinkUrl(String LinkUrl){
		this.LinkUrl = LinkUrl;
	}
	
	public String getImageUrl(){
		return this.ImageUrl;
	}
	
	public String getLinkUrl(){
		return this.LinkUrl;
	}

	public String getShowName() {
		return ShowName;
	}

	public String getReferPrice() {
		return ReferPrice;
	}

	public String getPrice() {
		return Price;
	}

	public void setShowName(String showName) {
		ShowName = showName;
	}

	public void setReferPrice(String referPrice) {
		ReferPrice = referPrice;
	}

	public void setPrice(String price) {
		Price = price;
	}
	
	
}
