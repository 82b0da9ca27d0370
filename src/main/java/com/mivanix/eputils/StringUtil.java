package com.mivanix.eputils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class StringUtil {

	/**
	 * A random GUID, e.g. "3f2b…-…", with hyphens.
	 */
	public static String getNewGuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * True for null, blank text and the text "null" (what org.json gives for a JSON null).
	 */
	public static boolean strIsNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * True when str is a decimal number such as "12", "-3" or "4.50".
	 */
	public static boolean strIsNumber(String str) {
		return str != null && str.trim().matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * True when str is made of digits only.
	 */
	public static boolean isDigital(String str) {
		return str != null && str.matches("\\d+");
	}

	/**
	 * Integer value of str ("12.8" gives 12), 0 when it is not a number.
	 */
	public static int str2Int(String str) {
		try {
			return (int) Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float str2Float(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0f;
		}
	}

	/**
	 * Groups the integer part in thousands: "1234567.5" gives "1,234,567.5".
	 */
	public static String formatStringToMoney(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		str = formatMoneyStringToCommon(str);
		int start = str.startsWith("-") ? 1 : 0;
		int point = str.indexOf('.');
		int end = point < 0 ? str.length() : point;
		StringBuilder sb = new StringBuilder(str.substring(start, end));
		for (int i = sb.length() - 3; i > 0; i -= 3) {
			sb.insert(i, ',');
		}
		return str.substring(0, start) + sb + str.substring(end);
	}

	/**
	 * Removes the thousands separators: "1,234,567" gives "1234567".
	 */
	public static String formatMoneyStringToCommon(String str) {
		return str == null ? null : str.replace(",", "").trim();
	}

	/**
	 * Names of the query parameters of uri, in order, decoded.
	 */
	public static Set<String> getQueryParameterNames(Uri uri) {
		String query = uri.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}
		Set<String> names = new LinkedHashSet<String>();
		for (String pair : query.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				names.add(Uri.decode(eq < 0 ? pair : pair.substring(0, eq)));
			}
		}
		return Collections.unmodifiableSet(names);
	}
}
