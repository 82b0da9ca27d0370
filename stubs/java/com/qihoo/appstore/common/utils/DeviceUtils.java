// Stand-in for the 360 update SDK's device helpers: a package's version code, and two anonymous
// device ids (MD5 of the Android id, and of the Android id with the device model).
package com.qihoo.appstore.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {
    /** -1 when the package is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo pi = PackageUtils.getPackageInfo(context, packageName);
        return pi == null ? -1 : pi.versionCode;
    }

    public static String getM(Context context) {
        return Md5Utils.md5(androidId(context));
    }

    public static String getM2(Context context) {
        return Md5Utils.md5(androidId(context) + Build.MODEL);
    }

    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
