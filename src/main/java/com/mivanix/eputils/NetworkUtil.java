package com.mivanix.eputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * Last connection type seen: 0 none, 1 mobile, 2 Wi-Fi, 10 any other; -1 until first checked.
	 */
	public static int CURRENT_CONNECTIVITY_TYPE = -1;

	/**
	 * Current connection type (0 none, 1 mobile, 2 Wi-Fi, 10 other), also stored in
	 * CURRENT_CONNECTIVITY_TYPE.
	 */
	public static int getNetWorkConnectedType(Context context) {
		int type = 0;
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = 1;
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				type = 2;
			} else {
				type = 10;
			}
		}
		CURRENT_CONNECTIVITY_TYPE = type;
		return type;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
