/*
 * Wraps an exception message and its timestamp as a two-key JSON record, ExTime and ExMsg. When
 * only a message, or nothing, is given, the time defaults to ExtDateTime's current date-time.
 */
package com.mivanix.analytics.info;

import com.mivanix.analytics.util.ExtDateTime;

import org.json.JSONObject;

/**
 * 异常信息
 */
public class InfoException implements IInfoBase {

	/**
	 * 异常时间
	 */
	public String ExceptionDateTime;
	/**
	 * 异常信息
	 */
	public String ExceptionMsg;

	private JSONObject mJsonObject = null;

	/**
	 * 构造函数，异常时间、异常信息
	 * 
	 * @param iExTime
	 *            异常时间
	 * @param iExMsg
	 *            异常信息
	 */
	public InfoException(String iExTime, String iExMsg) {
		this.ExceptionDateTime = iExTime;
		this.ExceptionMsg = iExMsg;
	}

	/**
	 * 以系统当前时间加空异常信息初始化对象
	 */
	public InfoException() {
		this(ExtDateTime.getCurrentDateTime(), "");
	}

	/**
	 * 以系统当前时间加异常信息初始化对象
	 * 
	 * @param iExMsg
	 *            异常信息
	 */
	public InfoException(String iExMsg) {
		this(ExtDateTime.getCurrentDateTime(), iExMsg);
	}

	/**
	 * 取JSON实体
	 * 
	 * @return jsonObject
	 */
	public JSONObject getJSONObject() {

		// Rebuilds the object on every call and caches it, so the result reflects the current
		// field values.
		try {
			mJsonObject = new JSONObject();
			mJsonObject.put("ExTime", this.ExceptionDateTime);
			mJsonObject.put("ExMsg", this.ExceptionMsg);
		} catch (Exception e) {
		}

		return mJsonObject;
	}

	/**
	 * 取JSON数据
	 * 
	 * @return json数据
	 */
	public String toJsonString() {
		// Reuses the cached object, so field changes made after the first serialization show up
		// here only once getJSONObject has run again.
		if (mJsonObject == null) {
			mJsonObject = getJSONObject();
		}
		return mJsonObject.toString();
	}
}
