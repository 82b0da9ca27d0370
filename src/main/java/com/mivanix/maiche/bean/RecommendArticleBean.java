/*
 * Carries one recommended article's text fields and its pictures for Java serialization. The
 * getters and setters neither copy nor check values.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class RecommendArticleBean implements Serializable{
	private String Buyer;
	private String Content ;
	private String LinkUrl ;
	/**
	 * The setter stores, and the getter returns, the same array reference. A caller that edits the
	 * array afterwards changes what this bean holds.
	 */
	private SharePictureBean[] Pictures ;
	/**
	 * Read count kept as a string, not a number.
	 */
	private String ReadCounts ;
	private String Save;
	private String Title ;
	private String SerialName;
	public String getBuyer() {
		return Buyer;
	}
	public void setBuyer(String buyer) {
		Buyer = buyer;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getLinkUrl() {
		return LinkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}
	public SharePictureBean[] getPictures() {
		return Pictures;
	}
	public void setPictures(SharePictureBean[] pictures) {
		Pictures = pictures;
	}
	public String getReadCounts() {
		return ReadCounts;
	}
	public void setReadCounts(String readCounts) {
		ReadCounts = readCounts;
	}
	public String getSave() {
		return Save;
	}
	public void setSave(String save) {
		Save = save;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getSerialName() {
		return SerialName;
	}
	public void setSerialName(String serialName) {
		SerialName = serialName;
	}
	
	
	
	

}
