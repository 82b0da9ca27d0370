// Stand-in for the Baidu app-store update SDK's update description (never produced here: no update).
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private final int appVersionCode;
    private final String appVersionName;

    AppUpdateInfo(int appVersionCode, String appVersionName) {
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }
}
