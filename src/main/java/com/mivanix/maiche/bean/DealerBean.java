/*
 * Describes one dealer: identity, names, address, coordinates, rating fields, signage texts, a
 * quote rate and count, and a selection flag. Every value except the flag is a string, stored and
 * returned unchanged. It is Serializable with a fixed version id, so instances can be written and
 * read back with Java serialization.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 经销商
 * 
 */
public class DealerBean implements Serializable {

	private static final long serialVersionUID = -3777547790164839971L;

	private String DealerId;
	private String DealerShortName;
	private String DealerFullName;
	private String DealerAddress;
	/**
	 * Longitude and Latitude are text; code that maps a dealer or measures distance must parse
	 * both and cope with null or malformed values.
	 */
	private String Longitude;
	private String Latitude;
	private String StarLevel;
	private String DealerMemberLevelId;
	/**
	 * The array reference is stored and returned directly, so edits made through getDealerSignage
	 * show up in this bean.
	 */
	private String[] DealerSignage;
	private String BusinessModelID;
	/**
	 * QuoteRate and QuoteCount are strings; no numeric form or range is enforced here.
	 */
	private String QuoteRate;
	private String QuoteCount;
	/**
	 * Starts true, so a dealer counts as selected until setSelect(false) is called; the bean
	 * property named by isSelect and setSelect is "select".
	 */
	private boolean isSelect = true;

	public String getDealerId() {
		return DealerId;
	}

	public void setDealerId(String dealerId) {
		DealerId = dealerId;
	}

	public String getDealerShortName() {
		return DealerShortName;
	}

	public void setDealerShortName(String dealerShortName) {
		DealerShortName = dealerShortName;
	}

	public String getDealerFullName() {
		return DealerFullName;
	}

	public void setDealerFullName(String dealerFullName) {
		DealerFullName = dealerFullName;
	}

	public String getDealerAddress() {
		return DealerAddress;
	}

	public void setDealerAddress(String dealerAddress) {
		DealerAddress = dealerAddress;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getStarLevel() {
		return StarLevel;
	}

	public void setStarLevel(String starLevel) {
		StarLevel = starLevel;
	}

	public String getDealerMemberLevelId() {
		return DealerMemberLevelId;
	}

	public void setDealerMemberLevelId(String dealerMemberLevelId) {
		DealerMemberLevelId = dealerMemberLevelId;
	}

	public String[] getDealerSignage() {
		return DealerSignage;
	}

	public void setDealerSignage(String[] dealerSignage) {
		DealerSignage = dealerSignage;
	}

	public String getBusinessModelID() {
		return BusinessModelID;
	}

	public void setBusinessModelID(String businessModelID) {
		BusinessModelID = businessModelID;
	}

	public String getQuoteRate() {
		return QuoteRate;
	}

	public void setQuoteRate(String quoteRate) {
		QuoteRate = quoteRate;
	}

	public String getQuoteCount() {
		return QuoteCount;
	}

	public void setQuoteCount(String quoteCount) {
		QuoteCount = quoteCount;
	}

}
