/*
 * Holds one listed car: display name, reference price, price, image URL and link URL, all as
 * strings.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class DirectSellingResultBean implements Serializable{
	private static final long serialVersionUID = 4633715189473787522L;

	private String ShowName;
	private String ReferPrice;
	private String Price;
	private String ImageUrl;
	/**
	 * Starts as "" and getLinkUrl maps null to "", so this getter never returns null, even after
	 * setLinkUrl(null); the other getters can return null.
	 */
	private String LinkUrl = "";
	

	public void setShowName(String ShowName){
		this.ShowName = ShowName;
	}
	
	public String getShowName(){
		return this.ShowName;
	}
	
	public void setReferPrice(String ReferPrice){
		this.ReferPrice = ReferPrice;
	}
	
	public String getReferPrice(){
		return this.ReferPrice;
	}
	
	public void setPrice(String Price){
		this.Price = Price;
	}
	
	public String getPrice(){
		return this.Price;
	}
	
	public void setImageUrl(String ImageUrl){
		this.ImageUrl = ImageUrl;
	}
	
	public String getImageUrl(){
		return this.ImageUrl;
	}
	
	public void setLinkUrl(String LinkUrl){
		this.LinkUrl = LinkUrl;
	}
	
	public String getLinkUrl(){
		
		// For example, after setLinkUrl(null) the field itself is null, but this call still
		// returns "".
		return LinkUrl == null ? "" : LinkUrl;
	}
}
