/*
 * Holds one direct-inquiry item on the discover page: image URL, link URL, display name, reference
 * price and price. Every value is a string passed through unchanged, and each getter returns null
 * until its setter has been called. It is not Serializable, unlike DirectSellingResultBean, which
 * carries the same five fields but guards LinkUrl against null.
 */
package com.mivanix.maiche.bean;

/**
 * Filename: DiscoverDirectSellingItemBean.java <br>
 * Description: 发现_直接询价项数据实体类 <br>
 */
public class DiscoverDirectSellingItemBean {
	private String ImageUrl;
	private String LinkUrl;
	private String ShowName;
	private String ReferPrice;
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
	
	public String getShowName(){
		return this.ShowName;
	}
	
	public String getReferPrice(){
		return this.ReferPrice;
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
