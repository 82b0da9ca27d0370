/*
 * Builds a semicolon-separated User-Agent string that describes the device, the app and its
 * environment. The fields come from Build, DeviceUtil, AppUtils, the channel config, two
 * package-install checks, NetworkUtil's connectivity type, the RESTHttpConfig and the tracker.
 * Screen size and install results are cached in static fields on first use, and the method is
 * synchronized so that concurrent callers fill these caches one at a time.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.mivanix.eputils.http.RESTHttpConfig;

/**
 * 拼接http请求的User-Agent
 */
public class HttpUAUtil {
    /**
     * -1 means not yet measured; once read, the value is reused for the rest of the process.
     */
    private static int screentHeight = -1;
    private static int screentWidth = -1;
    /**
     * -1 means not yet checked, 1 installed, 0 not installed; stored once and reused.
     */
    private static int isInstalledWX = -1;
    private static int isInstallZFB = -1;

    /**
     * Field order is brand;model;release;HxW;versionCode;imei;channel;two install
     * flags;connectivity;source;platform;tracker, with height written before width.
     */
    public static synchronized String getUserAgent(Context context, RESTHttpConfig restHttpConfig) {
        StringBuffer userAgent = new StringBuffer();
        userAgent.append(Build.BRAND);
        userAgent.append(";");
        userAgent.append(Build.MODEL);
        userAgent.append(";");
        userAgent.append(Build.VERSION.RELEASE);
        userAgent.append(";");
        if (screentHeight == -1) {

            screentHeight = DeviceUtil.getScreenHeight(context);
        }
        userAgent.append(screentHeight + "");
        userAgent.append("x");

        if (screentWidth == -1) {

            screentWidth = DeviceUtil.getScreenWidth(context);
        }
        userAgent.append(screentWidth + "");
        userAgent.append(";");
        userAgent.append(AppUtils.getVersionCode(context));
        userAgent.append(";");
        userAgent.append(DeviceUtil.getPhoneImei(context));
        userAgent.append(";");
        String qudao = MutiChannelConfigUtil.getChannel(context);
        // An empty channel is replaced by a fixed placeholder, so the number of fields stays
        // constant.
        if (!TextUtils.isEmpty(qudao)) {

            userAgent.append(qudao);
        } else {

            userAgent.append("unkonw");
        }
        userAgent.append(";");
        if (isInstalledWX == -1) {
            boolean containWX = isAppInstalled(context, "com.tencent.mm");
            if (containWX) {
                isInstalledWX = 1;
            } else {
                isInstalledWX = 0;
            }

        }
        userAgent.append(isInstalledWX);
        userAgent.append(";");
        if (isInstallZFB == -1) {
            boolean containZFB = isAppInstalled(context, "com.eg.android.AlipayGphone");
            if (containZFB) {
                isInstallZFB = 1;
            } else {
                isInstallZFB = 0;
            }

        }
        userAgent.append(isInstallZFB);
        userAgent.append(";");
        // The lookup is called only while the shared type is still -1; its return value is ignored
        // and the shared field is appended.
        if (NetworkUtil.CURRENT_CONNECTIVITY_TYPE == -1) {
            NetworkUtil.getNetWorkConnectedType(context);
        }
        userAgent.append(NetworkUtil.CURRENT_CONNECTIVITY_TYPE);
        userAgent.append(";");
        userAgent.append(restHttpConfig.getAppSource(context));
        userAgent.append(";");
        userAgent.append(restHttpConfig.getPlatform(context));
        userAgent.append(";");
        userAgent.append(TrackerUtils.getTracker());


        return userAgent.toString();
    }

    //判断某app应用是否安装
    private static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {

            // A missing package throws NameNotFoundException, which leaves packageInfo null, so
            // the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return packageInfo != null;
    }

}
