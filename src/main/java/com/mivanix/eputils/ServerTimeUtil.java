package com.mivanix.eputils;

/**
 * Device time corrected by the offset ConfigUtil stores under Making.TIME_DIFFERENCE (device
 * clock minus server clock, in ms).
 */
public class ServerTimeUtil {

	public static long getServerTime() {
		return System.currentTimeMillis() - PreferenceTool.get(Making.TIME_DIFFERENCE, 0L);
	}

	/**
	 * Server time as ticks (yyyyMMddHHmmssSSS, see DateTimeUtil.getTicks), used as the TimeSpans
	 * of signed requests.
	 */
	public static String getTime() {
		return DateTimeUtil.getTicks(getServerTime());
	}
}
