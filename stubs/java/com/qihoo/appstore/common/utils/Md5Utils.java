// Stand-in for the 360 update SDK's MD5 helpers: the lower-case hex MD5 of an installed package's APK.
package com.qihoo.appstore.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {
    /** "" when the package or its APK cannot be read. */
    public static String getApkMd5(Context context, String packageName) {
        PackageInfo pi = PackageUtils.getPackageInfo(context, packageName);
        if (pi == null || pi.applicationInfo == null || pi.applicationInfo.sourceDir == null) {
            return "";
        }
        try (InputStream in = new FileInputStream(pi.applicationInfo.sourceDir)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }
}
