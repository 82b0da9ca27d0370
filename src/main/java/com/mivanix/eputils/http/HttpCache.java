package com.mivanix.eputils.http;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests parked while the user is logged in again (resent by runAll after a successful relogin,
 * stopped by stopAll) and requests parked while a verification page is open (resent by
 * runAllByVerifi when the page returns the code it was opened with, stopped otherwise).
 */
public class HttpCache {

	private static final List<RESTHttp<?>> reloginRequests = new ArrayList<RESTHttp<?>>();
	private static final List<RESTHttp<?>> verifiRequests = new ArrayList<RESTHttp<?>>();
	private static String verficationRandCode = "";

	public static <T> void addNew(RESTHttp<T> http) {
		synchronized (reloginRequests) {
			if (!reloginRequests.contains(http)) {
				reloginRequests.add(http);
			}
		}
	}

	public static void runAll() {
		for (RESTHttp<?> http : takeAll(reloginRequests)) {
			http.reSend();
		}
	}

	public static void stopAll() {
		for (RESTHttp<?> http : takeAll(reloginRequests)) {
			http.stop();
		}
	}

	public static <T> void addNewVerifi(RESTHttp<T> http) {
		synchronized (verifiRequests) {
			if (!verifiRequests.contains(http)) {
				verifiRequests.add(http);
			}
		}
	}

	public static String getVerficationRandCode() {
		return verficationRandCode;
	}

	public static void setVerficationRandCode(String code) {
		verficationRandCode = code == null ? "" : code;
	}

	/**
	 * Resends the requests waiting for verification when sCode is the code the verification page
	 * was opened with; any other code stops them.
	 */
	public static void runAllByVerifi(Context context, String sCode) {
		if (TextUtils.isEmpty(sCode) || !TextUtils.equals(sCode, verficationRandCode)) {
			stopAllByVerifi();
			return;
		}
		verficationRandCode = "";
		for (RESTHttp<?> http : takeAll(verifiRequests)) {
			http.reSendByVerili();
		}
	}

	public static void stopAllByVerifi() {
		verficationRandCode = "";
		for (RESTHttp<?> http : takeAll(verifiRequests)) {
			http.stop();
		}
	}

	private static List<RESTHttp<?>> takeAll(List<RESTHttp<?>> requests) {
		synchronized (requests) {
			List<RESTHttp<?>> taken = new ArrayList<RESTHttp<?>>(requests);
			requests.clear();
			return taken;
		}
	}
}
