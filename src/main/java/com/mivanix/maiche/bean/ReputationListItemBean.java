/*
 * Holds one word-of-mouth list entry as strings behind getters and setters. Only the fuel
 * consumption and mileage getters replace null with an empty string; every other getter can return
 * null.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 口碑列表item
 * 
 * 
 */
public class ReputationListItemBean implements Serializable {

	private String WordOfMouthId;
	private String Title;
	private String UserName;
	private String CreateTime;
	private String Tag;
	/**
	 * May hold null, since the setter accepts anything. The getter hides that by returning an
	 * empty string.
	 */
	private String OilConsumption;
	private String Mileage;
	private String Content;
	private String UserHeadUrl;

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

	/**
	 * Returns "" instead of null when nothing was set, so the value can be placed into text
	 * without a null check.
	 */
	public String getOilConsumption() {
		return OilConsumption == null ?"":OilConsumption;
	}

	public void setOilConsumption(String oilConsumption) {
		OilConsumption = oilConsumption;
	}

	/**
	 * Same null-to-empty rule as getOilConsumption: after setMileage(null) this returns "".
	 */
	public String getMileage() {
		return Mileage == null?"":Mileage;
	}

	public void setMileage(String mileage) {
		Mileage = mileage;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getUserHeadUrl() {
		return UserHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		UserHeadUrl = userHeadUrl;
	}

}
