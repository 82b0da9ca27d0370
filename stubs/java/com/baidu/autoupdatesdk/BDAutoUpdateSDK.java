// Stand-in for the Baidu app-store update SDK. No app store is reachable here: every check answers
// "no update", a download fails, and there is nothing to install.
package com.baidu.autoupdatesdk;

import android.app.Activity;

public class BDAutoUpdateSDK {
    public static void uiUpdateAction(Activity activity, UICheckUpdateCallback callback) {
        if (callback != null) {
            callback.onCheckComplete();
        }
    }

    public static void cpUpdateCheck(Activity activity, CPCheckUpdateCallback callback) {
        if (callback != null) {
            callback.onCheckUpdateCallback(null, null);
        }
    }

    public static void cpUpdateDownload(Activity activity, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        if (callback != null) {
            callback.onFail(new IllegalStateException("no update available"), "no update available");
        }
    }

    public static void cpUpdateInstall(Activity activity, String apkPath) {
    }
}
