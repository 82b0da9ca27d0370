/*
 * Runs an update check through the Qihoo update helper, either manual or automatic, then resets
 * the cached new-version info in preferences.
 */
package com.mivanix.eputils.update;

import android.app.Activity;
import android.graphics.Color;

import com.mivanix.eputils.PreferenceTool;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;

/**
 * Desc: 360版本更新
 */

public class S360VersionChecker implements VersionCheckable {
    @Override
    public void doCheckVersion(final Activity activity, boolean isManual) {
        // The helper is initialised with a fixed theme color on every call, before either check
        // mode runs.
        UpdateHelper.getInstance().init(activity, Color.parseColor("#0A93DB"));
        UpdateHelper.getInstance().setDebugMode(true); // 最后发布版本请关闭调试模式
        if (isManual) {
            UpdateHelper.getInstance().manualUpdate(activity.getPackageName());
        } else {
            // 10 * 1000 = 10000 milliseconds, passed as the auto-update interval.
            long rate = 10 * 1000;
            // 更新间隔10秒
            UpdateHelper.getInstance().autoUpdate(activity.getPackageName(), false, rate);
        }

        // 清理版本更新缓存
        PreferenceTool.put("newVersion_info", "");
        // An empty string and -1 reset the cached info and code, and commit persists both puts.
        PreferenceTool.put("newVersion_code", -1);
        PreferenceTool.commit();
    }
}
