/*
 * Maps quotation states to numeric id strings and back through a map built once when the enum
 * loads.
 */
package com.mivanix.maiche.bean;

import java.util.HashMap;
import java.util.Map;

public enum QuotationStatue {

	NoQuotes("0"),

	Quoted("1"),

	Selected("2"),// 被选中

	Dissatisfied("3"),

	TimeOut("4"),

	Quoting("5"),

	NoQuotedWithTimeOut("6"),

          SelectedOther("7"),

	Unknow("");

	private static final Map<String, QuotationStatue> stringToEnum =

	new HashMap<String, QuotationStatue>();

	private String id = "";

	static { // Initialize map from id to enum constant

		for (QuotationStatue set : values()) {
			stringToEnum.put(set.id, set);

		}
	}

	QuotationStatue(String id) {
		this.id = id;
	}

	/**
	 * Returns the same id as toString.
	 */
	public String Value() {
		return id;
	}

	/**
	 * Returns null for null or for any unlisted id; empty text gives Unknow.
	 */
	public static QuotationStatue fromString(String setting) {
		return stringToEnum.get(setting);

	}

	public String toString() {
		return id;
	}
}
