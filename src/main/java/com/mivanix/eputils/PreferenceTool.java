package com.mivanix.eputils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static wrapper of the app's default SharedPreferences. put() stages a value and commit() writes
 * the staged values; get() reads the written ones. init(Context) is meant to be called from the
 * Application; until then the current Application is used.
 */
public class PreferenceTool {

	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	public static synchronized void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		editor = preferences.edit();
	}

	private static SharedPreferences getPreferences() {
		if (preferences == null) {
			try {
				// The running process's Application, from the framework's ActivityThread.
				Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
				init(app);
			} catch (Exception e) {
				throw new IllegalStateException("PreferenceTool.init(Context) has not been called", e);
			}
		}
		return preferences;
	}

	private static SharedPreferences.Editor getEditor() {
		getPreferences();
		return editor;
	}

	public static String get(String key) {
		return get(key, "");
	}

	public static String get(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static boolean get(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static long get(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public static void put(String key, String value) {
		getEditor().putString(key, value);
	}

	public static void put(String key, boolean value) {
		getEditor().putBoolean(key, value);
	}

	public static void put(String key, long value) {
		getEditor().putLong(key, value);
	}

	public static void put(String key, int value) {
		getEditor().putInt(key, value);
	}

	public static void commit() {
		getEditor().commit();
	}
}
