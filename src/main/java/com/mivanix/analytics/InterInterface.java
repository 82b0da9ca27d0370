package com.mivanix.analytics;

import android.content.Context;

import com.mivanix.analytics.config.InterConfig;

/**
 * 提供外部ITURAN接口 .
 * 
 */
public class InterInterface {
	/**
	 * 初始化各类需要的资料 .
	 * 
	 * @param context
	 *            the context
	 * @param HMCDeviceId
	 *            the hMC device id
	 */
	public static void init(Context context, String HMCDeviceId, long diffTime,
			String cookieId, String userId, String cityId) {
		// 初始化各类需要的资料
		InterConfig.initConfig(context);
		// These are assigned after initConfig, so these values are the ones left in InterConfig.
		InterConfig.HMC_DEVICEID = HMCDeviceId;
		InterConfig.DIFF_TIME = diffTime;
		InterConfig.COOKIE_ID = cookieId;
		InterConfig.USER_ID = userId;
		InterConfig.CITY_ID = cityId;

	}

	/**
	 * Same as passing a server time difference of 0.
	 */
	public static void init(Context context, String HMCDeviceId) {
		init(context, HMCDeviceId, 0L);
	}

	/**
	 * Unlike the six-argument form, this leaves COOKIE_ID, USER_ID and CITY_ID unchanged.
	 */
	public static void init(Context context, String HMCDeviceId, long diffTime) {
		// 初始化各类需要的资料
		InterConfig.initConfig(context);
		InterConfig.HMC_DEVICEID = HMCDeviceId;
		InterConfig.DIFF_TIME = diffTime;
	}

	/**
	 * 设置服务器的时差 .
	 * 
	 * @param diffTime
	 *            the diff time
	 */
	public static void setServerTime(long diffTime) {
		// Only the stored time difference changes; nothing is re-initialised.
		InterConfig.DIFF_TIME = diffTime;
	}

	/**
	 * Sets the debug.
	 * 
	 * @param isDebug
	 *            the new debug
	 */
	public static void setDebug(boolean isDebug) {
		InterConfig.isDebug = isDebug;
	}

	/**
	 * Sets the channel.
	 * 
	 * @param channel
	 *            the new channel
	 */
	public static void setChannel(String channel) {
		InterConfig.CHANNEL_NAME = channel;
	}
	
	/**
	 * Sets the cookie id.
	 * 
	 * @param cookieId
	 *            the new cookie id
	 */
	public static void setCookieId(String cookieId) {
		InterConfig.COOKIE_ID = cookieId;
	}

	/**
	 * Sets the user id.
	 * 
	 * @param userId
	 *            the new user id
	 */
	public static void setUserId(String userId) {
		InterConfig.USER_ID = userId;
	}

	/**
	 * Sets the city id.
	 * 
	 * @param cityId
	 *            the new city id
	 */
	public static void setCityId(String cityId) {
		InterConfig.CITY_ID = cityId;
	}
	
}
