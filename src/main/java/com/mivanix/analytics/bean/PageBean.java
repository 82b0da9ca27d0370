/*
 * Carries page-level context: several ids, a URL and a string map. The id getters return "0", and
 * the URL getter returns "", whenever the stored value is null or empty, so callers never get null
 * from them. The setters store the raw values unchanged.
 */
package com.mivanix.analytics.bean;

import android.text.TextUtils;

import java.util.Map;

public class PageBean {

	private String mCarId;
	private String mCityId;
	private String mUserId;
	private String mSerialId;
	private String mOrderId;
	private String mUrl;
	private Map<String, String> mMap;

	/**
	 * Example: after setCarId("") or with no call at all, getCarId() returns "0"; after
	 * setCarId("12") it returns "12".
	 */
	public String getCarId() {
		return TextUtils.isEmpty(mCarId) ? "0" : mCarId;
	}

	public void setCarId(String carId) {
		mCarId = carId;
	}

	public String getSerialId() {
		return TextUtils.isEmpty(mSerialId) ? "0" : mSerialId;
	}

	public void setSerialId(String serialId) {
		this.mSerialId = serialId;
	}

	@Deprecated
	public String getCityId() {
		return TextUtils.isEmpty(mCityId) ? "0" : mCityId;
	}

	@Deprecated
	public void setCityId(String cityId) {
		mCityId = cityId;
	}

	@Deprecated
	public String getUserId() {
		return TextUtils.isEmpty(mUserId) ? "0" : mUserId;
	}

	@Deprecated
	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getOrderId() {
		return TextUtils.isEmpty(mOrderId) ? "0" : mOrderId;
	}

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}

	public String getUrl() {
		return TextUtils.isEmpty(mUrl) ? "" : mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * A map's size is never negative, so this returns mMap as stored, null included.
	 */
	public Map<String, String> getMap() {
		return mMap != null && mMap.size() >= 0 ? mMap : null;
	}

	public void setMap(Map<String, String> map) {
		mMap = map;
	}
}
