/*
 * Holds process-wide analytics settings in mutable static fields with fixed defaults. initConfig
 * loads SERVER_IP, APP_ID and SAFE_CODE from the manifest meta-data, so it must run before those
 * three are read.
 */
package com.mivanix.analytics.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class InterConfig {

	/**
	 * Meta-data key names. initConfig reads only SERVER_IP_CODE and uses literal keys for APP_ID
	 * and SAFE_CODE.
	 */
	public static final String ROTATEMINUTES_CODE = "RotateMinutes";
	public static final String PROJECT_CODE = "Project";
	public static final String SERVER_IP_CODE = "SERVER_IP";

	/**
	 * 轮询间隔时间
	 */
	public static int RotateMinutes = 30;
	/**
	 * 项目名称
	 */
	public static String Project = "";
	/**
	 * 服务器地址，默认 192.168.1.101
	 */
	public static String SERVER_IP = "192.168.1.101";
	/**
	 * 是否一天报活一次，默认否
	 */
	public static boolean  isSigleOneday = false;
	/**
	 * 是否Debug
	 */
	public static boolean isDebug = false;

	public static String CHANNEL_NAME = "";
	public static String APP_ID = "";
	public static String SAFE_CODE = "";
	public static long DIFF_TIME = 0;
	public static String COOKIE_ID = "";
	public static String USER_ID = "";
	public static String CITY_ID = "";
	public static String HMC_DEVICEID = "";

	public static void initConfig(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// With no meta-data at all, the three fields keep their defaults.
			if (bundle != null) {
				// Bundle.getString returns null for an absent key, so a missing entry replaces the
				// default with null.
				SERVER_IP = bundle.getString(SERVER_IP_CODE);
				APP_ID = bundle.getString("APP_ID");
				SAFE_CODE = bundle.getString("SAFE_CODE");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Failures are only logged, and any field not yet assigned keeps its default.
			Log.e("meta-data", e.getMessage());
		} catch (NullPointerException e) {
			Log.e("meta-data", e.getMessage());
		}
	}
}
