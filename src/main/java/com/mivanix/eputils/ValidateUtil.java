package com.mivanix.eputils;

public class ValidateUtil {

	/**
	 * A mainland China mobile number: 11 digits starting with 1.
	 */
	public static boolean isMobilePhoneNum(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * True when str is made of Chinese characters only.
	 */
	public static boolean checkChinese(String str) {
		return str != null && str.matches("[\\u4e00-\\u9fa5]+");
	}
}
