package com.mivanix.eputils;

public class SysUtil {

	/**
	 * Debug output to standard out (logcat tag System.out on a device).
	 */
	public static void println(String msg) {
		System.out.println(msg);
	}
}
