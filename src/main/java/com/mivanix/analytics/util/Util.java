/*
 * Static helpers for an analytics client: timestamp formatting and parsing, device and SIM
 * identifiers from TelephonyManager, display, package and manifest data, the active network type,
 * and debug logging gated by InterConfig.isDebug. The telephony readers catch exceptions and fall
 * back to a fixed default ("", "0" or InterConfig.HMC_DEVICEID), so callers get a value instead of
 * an exception. getLocalMacAddress, getResolution and getNetWorkConnectedType do no such catching.
 * Date helpers use the default time zone and the "yyyy-MM-dd HH:mm:ss" pattern also used by
 * ExtDateTime.
 */
package com.mivanix.analytics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.mivanix.analytics.config.InterConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * get current time
	 * @return
	 */
	public static String getCurrentDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	/**
	 * get a random uuid
	 * @return
	 */
	public static String getGUID()
	{
		// A random version 4 UUID in its 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}
	
	/**
	 * get time span in seconds
	 * 
	 * @param begin
	 * @param end
	 * @return
	 */
	public static int GetDataTimeDiffSeconds(String begin, String end) {
		// The result is never below 1: a difference of 1000 ms or less, a negative difference, or
		// a parse failure all leave 1.
		int second = 1;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date BeginDate = sdf.parse(begin);
			Date EndDate = sdf.parse(end);
			long diff = EndDate.getTime() - BeginDate.getTime();
			if (diff > 1000) {
				// Integer division truncates, so a difference of 5999 ms gives 5 seconds.
				second = (int) (diff / 1000);
			}
		} catch (Exception e) {
			Log.v("DateTimeDiff", e.getMessage());
		}
		return second;
	}


	public static String getHMCDeviceId(Context activity) {
		String IMEI = null;
		// A null context returns null without consulting the fallback id.
		if (activity == null) {
			return IMEI;
		}
		try{
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = tm.getDeviceId();
			// An empty id, the all-zero id, or any exception from the lookup (such as a
			// SecurityException without the phone-state permission) is replaced by
			// InterConfig.HMC_DEVICEID.
			if (TextUtils.isEmpty(IMEI) || "000000000000000".equalsIgnoreCase(IMEI)) {
				IMEI = InterConfig.HMC_DEVICEID;
			}
		}catch (Exception e) {
			IMEI = InterConfig.HMC_DEVICEID;
		}
		return IMEI;
	}

	public static String getLocalMacAddress(Context activity) {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Read from the current Wi-Fi connection info; exceptions are not caught here.
		return info.getMacAddress();
	}

	public static String getNetworkOperatorNameEN(Context a) {
		String networkOperatorName = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) a
			        .getSystemService(Context.TELEPHONY_SERVICE);
			// Returns the SIM provider name; the CN variant below reads the registered network's
			// operator name instead.
			networkOperatorName = telephonyManager.getSimOperatorName();
		} catch (Exception e) {
		}
		return networkOperatorName;
	}

	public static String getNetworkOperatorNameCN(Context a) {
		String networkOperatorName = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) a
			        .getSystemService(Context.TELEPHONY_SERVICE);
			// The registered network's operator can differ from the SIM provider, for example
			// while roaming.
			networkOperatorName = telephonyManager.getNetworkOperatorName();
		} catch (Exception e) {
		}
		return networkOperatorName;
	}

	/**
	 * @param a
	 * @return
	 */
	public static String getDeviceId(Context a) {
		String deviceId = "0";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) a
			        .getSystemService(Context.TELEPHONY_SERVICE);
			String ids = telephonyManager.getDeviceId();
			// A null or empty id becomes "0", as does any exception.
			deviceId = TextUtils.isEmpty(ids) ? "0" : telephonyManager
			        .getDeviceId();
		} catch (Exception e) {
		}
		return deviceId;
	}

	public static String getSimId(Context a) {
		String simId = "0";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) a
			        .getSystemService(Context.TELEPHONY_SERVICE);
			String ids = telephonyManager.getSimSerialNumber();
			// Same fallback as getDeviceId, applied to the SIM serial number.
			simId = TextUtils.isEmpty(ids) ? "0" : telephonyManager
			        .getSimSerialNumber();
		} catch (Exception e) {
		}
		return simId;
	}

	/**
	 * operator
	 * 
	 * @param a
	 * @return
	 */
	public static String getSimOperatorName(Context a) {
		String networkOperatorName = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) a
			        .getSystemService(Context.TELEPHONY_SERVICE);
			networkOperatorName = telephonyManager.getSimOperatorName();
		} catch (Exception e) {
		}
		return networkOperatorName;
	}

	// 获取手机分辨率
	/**
	 * 当前分辨率是什么
	 * 
	 * @param activity
	 * @return
	 */
	public static String getResolution(Context activity) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) activity.getApplicationContext()
		        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
		        .getMetrics(dm);
		// For example "1080*1920": width before height, in pixels, for the default display in its
		// current rotation.
		return dm.widthPixels + "*" + dm.heightPixels;
	}


	public static String getPhoneNumber(Context android) {
		String phoneNumber = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) android
			        .getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can itself return null or empty; only an exception yields "".
			phoneNumber = telephonyManager.getLine1Number();
		} catch (Exception e) {
		}
		return phoneNumber;
	}

	/**
	 * VersionName
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(
			        context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * VersionCode
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionCode(Context context) {
		String version = "";
		try {
			// versionCode is converted to its decimal string; as with the version name, a failed
			// package lookup returns "".
			version = String.valueOf(context.getPackageManager()
			        .getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * channel
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannelName(Context context) {
		String channelName = "";
		try {

			ApplicationInfo appInfo = context.getPackageManager()
			        .getApplicationInfo(context.getPackageName(),
			                PackageManager.GET_META_DATA);
			// Reads the UMENG_CHANNEL meta-data entry from the manifest. The result is "" when
			// the package lookup fails or the manifest declares no meta-data.
			if (appInfo.metaData != null) {
				// Bundle.getString returns null when the key is absent, so the result can be null
				// as well as "".
				channelName = appInfo.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelName;
	}


	/**
	 * 获得当前网络连接类型
	 * 
	 * @param context
	 * @return -1表示网络未连接，0表示网络不可用或其他类型，1表示移动网络，2表示无线网络
	 */
	public static int getNetWorkConnectedType(Context context) {
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager) context
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			// An active network that is not connected keeps -1, while no active network at all
			// maps to 0. Otherwise mobile gives 1, Wi-Fi gives 2 and any other connected type
			// gives 0.
			if (activeNetInfo.isConnected()) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					type = 1;
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					type = 2;
				} else {
					type = 0;
				}
			}
		} else {
			type = 0;
		}

		return type;
	}


	public static String convertTimespanToDatetime(long timespan) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// DateFormat.format(Object) takes the Long as epoch milliseconds. The output is 17 digits,
		// from year through milliseconds, with no separators, in the default time zone.
		return sdf.format(timespan);
	}

	public static Long convertDateTimeStringToLong(String strDateTime) {
		Long longDateTime = 0L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dateTime = sdf.parse(strDateTime);
			// Epoch milliseconds for the string read in the default time zone; a ParseException is
			// logged and gives 0.
			longDateTime = dateTime.getTime();
		} catch (ParseException e) {
			Log.e("convertDateTimeToLong", e.toString(), e);
			longDateTime = 0L;
		}
		return longDateTime;
	}


	public static void debugJsonObject(String tag, JSONObject jsonObject) {
		Iterator iterator = jsonObject.keys();
		try {
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				// Each key/value pair goes through printDebugLog, so nothing appears unless debug
				// is on; a JSONException ends the loop at that key.
				printDebugLog(tag, key + "------->" + jsonObject.get(key));
			}
		} catch (JSONException e) {
			Log.e(tag, e.toString());
		}

	}

	public static void printDebugLog(String tag, String description) {
		// Info-level output is written only when InterConfig.isDebug is true.
		if (InterConfig.isDebug) {
			Log.i(tag, description);
		}
	}

}
