package com.mivanix.analytics.info;

import org.json.JSONObject;

/**
 * JSON接口
 */
public interface IInfoBase {

	/**
	 * 获取任意数据类型JSONObject
	 * 
	 * @return
	 */
	JSONObject getJSONObject();

	/**
	 * 
	 * 获取JSON String.
	 * 
	 * @return String
	 */
	String toJsonString();
}
