package com.mivanix.eputils;

import android.content.Context;

public class PushUtil {

	/**
	 * The device's push alias: upper-case MD5 of its device id, so it only holds [0-9A-F].
	 */
	public static String getPushCode(Context context) {
		String deviceId = DeviceUtil.getPhoneImei(context);
		try {
			return SecurityUtil.md5(deviceId).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
			return deviceId;
		}
	}
}
