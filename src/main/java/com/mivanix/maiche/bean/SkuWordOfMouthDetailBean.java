/*
 * Serializable full view of one word-of-mouth review: author, time, tag, fuel use, mileage, car
 * names, overall score, images, category scores and per-category text. The category scores are
 * held as a SkuWordOfMouthCategoryBean array and the texts as a SkuWordOfMouthCategoryContentBean
 * array. Unlike ReputationListItemBean, its fuel consumption and mileage getters return the raw
 * field, so an unset value reads back as null, not "".
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class SkuWordOfMouthDetailBean implements Serializable{

	private String WordOfMouthId;
	private String Title;
	private String UserName;
	private String UserHeadUrl;
	private String CreateTime;
	private String Tag;
	/**
	 * getOilConsumption returns this as stored, so a missing value comes back as null; Mileage
	 * behaves the same.
	 */
	private String OilConsumption;
	private String Mileage;
	private String CarName;
	/**
	 * Stored and returned by reference without copying, so a caller's later change to the array is
	 * seen here.
	 */
	private SkuWordOfMouthCategoryBean[] Categories;
	private String Score;
	private String SerialName;
	private String YearType;
	/**
	 * Image URLs as a string array; null when never set.
	 */
	private String[] ImgUrls;
	/**
	 * Nothing here links this array to Categories by index or length. Each array is set and read
	 * on its own.
	 */
	private SkuWordOfMouthCategoryContentBean[] Contents;
	
	
	public String getWordOfMouthId() {
		return WordOfMouthId;
	}
	public void setWordOfMouthId(String wordOfMouthId) {
		WordOfMouthId = wordOfMouthId;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserHeadUrl() {
		return UserHeadUrl;
	}
	public void setUserHeadUrl(String userHeadUrl) {
		UserHeadUrl = userHeadUrl;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getTag() {
		return Tag;
	}
	public void setTag(String tag) {
		Tag = tag;
	}
	public String getOilConsumption() {
		return OilConsumption;
	}
	public void setOilConsumption(String oilConsumption) {
		OilConsumption = oilConsumption;
	}
	public String getMileage() {
		return Mileage;
	}
	public void setMileage(String mileage) {
		Mileage = mileage;
	}
	public String getCarName() {
		return CarName;
	}
	public void setCarName(String carName) {
		CarName = carName;
	}
	public SkuWordOfMouthCategoryBean[] getCategories() {
		return Categories;
	}
	public void setCategories(SkuWordOfMouthCategoryBean[] categories) {
		Categories = categories;
	}
	public String getScore() {
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
	public String getSerialName() {
		return SerialName;
	}
	public void setSerialName(String serialName) {
		SerialName = serialName;
	}
	public String getYearType() {
		return YearType;
	}
	public void setYearType(String yearType) {
		YearType = yearType;
	}
	public String[] getImgUrls() {
		return ImgUrls;
	}
	public void setImgUrls(String[] imgUrls) {
		ImgUrls = imgUrls;
	}
	public SkuWordOfMouthCategoryContentBean[] getContents() {
		return Contents;
	}
	public void setContents(SkuWordOfMouthCategoryContentBean[] contents) {
		Contents = contents;
	}
	
	
	
}
