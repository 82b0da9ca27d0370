/*
 * Static helpers that report on the running app and device: version name and code, package name,
 * cache and external storage paths, an APK install intent, and whether the app is in the
 * background. Both version getters go through getPackageInfo, which gives null on failure; they
 * turn that null into "". The methods keep no shared state, so they can be called in any order.
 */
package com.mivanix.eputils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class AppUtils {

	/**
	 * versionName of the installed package, "" if it cannot be read.
	 */
	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * versionCode of the installed package as text, "" if it cannot be read.
	 */
	public static String getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getpackageName(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks only for the base PackageInfo. The lookup uses this app's own package
			// name, and a NameNotFoundException is mapped to null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getCacheDir(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * Root of the external storage, or "" when it is not mounted.
	 */
	public static String getExternalStorageDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	public static Intent getInstallIntent(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets installApk start the intent from a non-Activity context such
		// as an Application or Service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void installApk(Context context, File apkFile) {
		context.startActivity(getInstallIntent(context, apkFile));
	}

	/**
	 * True when no process of this app is in the foreground.
	 */
	public static boolean isRunningBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// Only the process named exactly like the package is checked. Any importance
					// other than IMPORTANCE_FOREGROUND, such as visible or service, counts as
					// background.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// A null process list, or one with no process of this package, is treated as background.
		return true;
	}
}
