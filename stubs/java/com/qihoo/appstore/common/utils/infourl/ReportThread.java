// Stand-in for the 360 update SDK's report thread. No app store is reachable here: it builds the
// report URL with AppInfoReporter and only logs it.
package com.qihoo.appstore.common.utils.infourl;

import android.content.Context;
import android.util.Log;

public class ReportThread extends Thread {
    private final Context context;
    private final String packageName;
    private final String action;

    public ReportThread(Context context, String packageName, String action) {
        this.context = context;
        this.packageName = packageName;
        this.action = action;
    }

    @Override
    public void run() {
        Log.i("ReportThread", "not sent: " + AppInfoReporter.buildUrl(context, packageName, action));
    }
}
