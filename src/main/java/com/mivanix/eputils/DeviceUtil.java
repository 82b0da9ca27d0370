package com.mivanix.eputils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class DeviceUtil {

	private static String phoneImei = "";

	/**
	 * The device id read by getPhoneImei, or "" while it has not been read in this process.
	 */
	public static String getCachePhoneImei() {
		return phoneImei;
	}

	/**
	 * The phone's IMEI. When the system does not give it (no READ_PHONE_STATE permission, no
	 * telephony), a GUID made once and kept under Making.PHONEGUID stands for it.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getPhoneImei(Context context) {
		if (!TextUtils.isEmpty(phoneImei)) {
			return phoneImei;
		}
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			Logger.w("DeviceUtil", "@@ getDeviceId: " + e);
		}
		if (TextUtils.isEmpty(imei)) {
			imei = PreferenceTool.get(Making.PHONEGUID);
			if (TextUtils.isEmpty(imei)) {
				imei = StringUtil.getNewGuid().replace("-", "");
				PreferenceTool.put(Making.PHONEGUID, imei);
				PreferenceTool.commit();
			}
		}
		phoneImei = imei;
		return phoneImei;
	}

	public static String getSimOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getSimOperatorName();
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * Sets the margins (px) of a view whose layout params are margin params.
	 */
	public static void setMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			lp.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}
}
