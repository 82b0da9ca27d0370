/*
 * Carries one group-purchase entry for the discover page: banner image and link, brand image and
 * name, discount text, sign-up text, viewing date-time and a type string. Setters store and
 * getters return each value as given, with no parsing of the date-time or the discount. It
 * implements Serializable but declares no version id, so Java serialization derives one from the
 * class structure.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Filename: DiscoverGroupItemBean.java <br>
 * Description: 发现_集采活动最表层数据类 <br>
 */
public class DiscoverGroupItemBean implements Serializable{
	private String ImageUrl;
	private String LinkUrl;
	private String BrandImg;
	private String BrandName;
	private String Discount;
	private String SignUp;
	/**
	 * Kept as raw text; any date parsing or formatting is left to the code that reads it.
	 */
	private String LookCarDateTime;
	/**
	 * A free string; the class defines no set of allowed Type values.
	 */
	private String Type;
	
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

	public String getBrandImg() {
		return BrandImg;
	}

	public String getBrandName() {
		return BrandName;
	}

	public String getDiscount() {
		return Discount;
	}

	public String getSignUp() {
		return SignUp;
	}

	public String getLookCarDateTime() {
		return LookCarDateTime;
	}

	public String getType() {
		return Type;
	}

	public void setBrandImg(String brandImg) {
		BrandImg = brandImg;
	}

	public void setBrandName(String brandName) {
		BrandName = brandName;
	}

	public void setDiscount(String discount) {
		Discount = discount;
	}

	public void setSignUp(String signUp) {
		SignUp = signUp;
	}

	public void setLookCarDateTime(String lookCarDateTime) {
		LookCarDateTime = lookCarDateTime;
	}

	public void setType(String type) {
		Type = type;
	}
	
	
	

}
