/*
 * Carries one row of the InfoActiveUploadRecord table in memory, field for field, with no checks
 * in any accessor. Unlike the event and page record beans, it does not extend UploadRecordBean.
 */
package com.mivanix.analytics.bean;

public class InfoActiveUploadRecordBean {
    private String DeviceId;
    private String SId;
    /**
     * Held as a long to match the NUMERIC(20,0) ActiveTime column.
     */
    private long ActiveTime;
    private String InfoData;
    private int UploadStatus;
    /**
     * Kept as text to match the varchar(20) InsertTime column, not as a number like ActiveTime.
     */
    private String InsertTime;

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.DeviceId = mDeviceId;
    }

    public String getSId() {
        return SId;
    }

    public void setSId(String mSId) {
        this.SId = mSId;
    }

    public long getActiveTime() {
        return ActiveTime;
    }

    public void setActiveTime(long mActiveTime) {
        this.ActiveTime = mActiveTime;
    }

    public String getInfoData() {
        return InfoData;
    }

    public void setInfoData(String mInfoData) {
        this.InfoData = mInfoData;
    }

    public int getUploadStatus() {
        return UploadStatus;
    }

    public void setUploadStatus(int mUploadStatus) {
        this.UploadStatus = mUploadStatus;
    }

    public String getInsertTime() {
        return InsertTime;
    }

    public void setInsertTime(String InsertTime) {
        this.InsertTime = InsertTime;
    }
}
