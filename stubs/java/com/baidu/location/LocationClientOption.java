// Stand-in for the Baidu location SDK's request options: keeps what is set on it; the stand-in
// client uses the coordinate type for the fixes it reports.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    boolean openGps;
    boolean cacheDisabled;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    boolean needDeviceDirect;
    boolean needAddress;

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void disableCache(boolean disable) {
        cacheDisabled = disable;
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setNeedDeviceDirect(boolean need) {
        needDeviceDirect = need;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }
}
