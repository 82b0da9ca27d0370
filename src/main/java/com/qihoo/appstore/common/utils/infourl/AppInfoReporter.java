/*
 * Builds a report query for one package and an action string, and starts background reporting
 * threads. reportShow, reportSllgx and reportInstallStart each pass a fixed sdkaction value to
 * startReport, which starts a new ReportThread per call with the context, package and action.
 * buildUrl joins the base address, the buildParams output and the action. buildParams gathers the
 * package, its version code, the OS level, the apk md5, the DeviceUtils m and m2 values, a fixed
 * SDK version and a zs flag for whether the store app and daemon are present.
 */
package com.qihoo.appstore.common.utils.infourl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.appstore.common.utils.ContextUtils;
import com.qihoo.appstore.common.utils.DaemonUtils;
import com.qihoo.appstore.common.utils.DeviceUtils;
import com.qihoo.appstore.common.utils.EnvUtils;
import com.qihoo.appstore.common.utils.Md5Utils;
import com.qihoo.appstore.common.utils.PackageUtils;

public class AppInfoReporter {
    private static final String BASE_URL_ONLINE = "http://s.appstore.example/appstore/info.htm?";

    /**
     * Returns the online address in either environment; the test-environment branch changes
     * nothing.
     */
    private static String getBaseUrl() {
        // Both environments report to the same address
        if(EnvUtils.isTestEnv()) {
        }
        return BASE_URL_ONLINE;
    }

    public static void reportShow(final Context context,final String packageName) {
        startReport(context,packageName,"sdkaction=show");
    }

    public static void reportSllgx(final Context context, final String packageName) {
        startReport(context,packageName,"sdkaction=sllgx");
    }

    public static void reportInstallStart(final Context context, final String packageName) {
        startReport(context,packageName,"sdkaction=installstart");
    }

    /**
     * Returns at once, because the work runs on a separate thread that is created and started on
     * every call.
     */
    public static void startReport(final Context context, final String packageName, final String action) {
        new ReportThread(context,packageName,action).start();
    }

    /**
     * The parameters start with "package=" and no '&', so they follow the base address, which ends
     * in '?'. A null or empty action adds nothing; otherwise it follows an '&' unencoded, e.g.
     * "...&zs=0&sdkaction=show".
     */
    public static String buildUrl(final Context context, final String packageName, final String action) {
        String baseUrl = getBaseUrl();
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append(buildParams(context,packageName));
        if(!TextUtils.isEmpty(action)) {
            sb.append("&"+action);
        }
        return sb.toString();
    }

    public static String buildParams(Context context, String packageName) {
        StringBuilder params = new StringBuilder();

        params.append("package=").append(packageName);
        // The same version code is sent under both apkversion and apk_version.
        int apkVersion = DeviceUtils.getVersionCode(context,packageName);
        params.append("&apkversion=").append(apkVersion);
        params.append("&apk_version=").append(apkVersion);

        params.append("&os=").append(Build.VERSION.SDK_INT);
        params.append("&md5=").append(Md5Utils.getApkMd5(context,packageName));
        params.append("&m=").append(DeviceUtils.getM(context));
        params.append("&m2=").append(DeviceUtils.getM2(context));
        params.append("&sdk_version=").append("7.0.3");
        params.append("&src=update");

        // The install check uses the application context, while the package-info lookup uses the
        // caller's context.
        if (PackageUtils.isInstalled(ContextUtils.getAppContext(), "com.qihoo.appstore")) {
            PackageUtils.checkPackage("com.qihoo.appstore");
            PackageInfo pi = PackageUtils.getPackageInfo(context, "com.qihoo.appstore");
            // If package info is null, versionName stays empty, which yields "&v=" with no value.
            String appVersion = "";
            if (pi != null) {
                appVersion = pi.versionName;
            }
            params.append("&v=").append(appVersion);
            // zs is 0 when the store app is not installed, 1 when it is installed but the daemon
            // is unavailable, and 2 when both are present.
            boolean isZs = DaemonUtils.isAvailable("com.qihoo.daemon");
            if (!isZs) {
                params.append("&zs=").append(1);
            } else {
                params.append("&zs=").append(2);
            }
        } else {
            params.append("&zs=").append(0);
        }
        return params.toString();
    }
}
