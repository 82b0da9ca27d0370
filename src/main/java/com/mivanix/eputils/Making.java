/*
 * Holds shared constants: three int results for a version check (-1 not checked, 0 already
 * current, 1 newer found) and string keys under which values are stored and read. LngLat, for
 * example, is the key LocationTool passes to PreferenceTool. The key strings are stored
 * identifiers, so changing a string value leaves data saved under the old key behind.
 */
package com.mivanix.eputils;

public class Making {
	
	/**
	 * 判段版本更新的错误码
	 */
	public final static int VERSIONCODE_NOCHECK = -1;//没有检测版本
	public final static int VERSIONCODE_ISNEW = 0;//已经是最新的版本
	public final static int VERSIONCODE_HASNEW = 1;//发现新的版本
	
	public final static String LAST_GETSERVERTIME = "lastgetservertime";
	public final static String LAST_UPDATECONFIG = "lastupdateconfigtime";
	/**
	 * Its key string differs from LAST_UPDATECONFIG's, so the two constants track separate stored
	 * values.
	 */
	public final static String LASTUPDATECONFIGSUCESSTIME = "lastUpdateConfigSucessTime_v402";
	public final static String Response_ExtInfo="Response_ExtInfo";
	public final static String TIME_DIFFERENCE = "Time_Difference";
	public final static String PHONEGUID = "PhoneGuid";
	
	/**
	 * 最新的版本号
	 */
	public final static String NEWVERSION_INFO = "newVersion_info";
	/**
	 * This key is separate from NEWVERSION_INFO, so the version code and the version info are
	 * stored and read independently.
	 */
	public final static String NEWVERSION_CODE = "newVersion_code";
	
	/**
	 * App推送开关
	 */
	public final static String PUSHSWITCH = "pushSwitch";
	
	/**
	 * 记录最新经纬度
	 */
	public final static String LngLat = "LngLat";
	
	/**
	 * H5统计cookie值存储的KEY
	 */
	public final static String H5URL_InitStatCookie_Value="H5URL_InitStatCookie_Value";
	
	/**
	 * 城市ID存储的KEY
	 */
	public static final String CITY_ID = "CITY_ID";
	
	/**
	 * 城市名称存储的KEY
	 */
	public static final String CITY_NAME = "CITY_NAME";
	
	/**
	 * 城市Pinyin存储的KEY
	 */
	public static final String CITY_PINYIN = "CITY_PINYIN";
	
	/**
	 * 登录用户的UserName
	 */
	public static final String LOGIN_USERNAME = "UserName";
	
	/**
	 * 登录用户的UserId
	 */
	public static final String LOGIN_USERID = "UserId";

	/**
	 * tracker 的 u 值存储的KEY
	 */
	public static final String TRACHER_U = "tracker_u";
	
	/**
	 * tracker 的 t 值存储的KEY
	 */
	public static final String TRACHER_T = "tracker_t";

	/**
	 * cookie有效期
	 */
	public static final String TRACHER_EX = "tracker_expired";	
	
}
