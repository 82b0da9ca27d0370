// Stand-in for the 360 update SDK's context holder (set by UpdateHelper.init).
package com.qihoo.appstore.common.utils;

import android.content.Context;

public class ContextUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
