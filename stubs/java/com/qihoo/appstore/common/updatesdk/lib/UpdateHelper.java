// Stand-in for the 360 app-store update SDK. No app store is reachable here: checks find no update
// and show nothing. init keeps the application context for the SDK's utilities.
package com.qihoo.appstore.common.updatesdk.lib;

import android.app.Activity;

import com.qihoo.appstore.common.utils.ContextUtils;

public class UpdateHelper {
    private static final UpdateHelper INSTANCE = new UpdateHelper();
    private int themeColor;
    private boolean debugMode;

    public static UpdateHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, int themeColor) {
        ContextUtils.init(activity.getApplicationContext());
        this.themeColor = themeColor;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void manualUpdate(String packageName) {
    }

    public void autoUpdate(String packageName, boolean silent, long intervalMs) {
    }
}
