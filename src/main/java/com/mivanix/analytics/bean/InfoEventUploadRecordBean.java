/*
 * Carries one row of the InfoEventUploadRecord table in memory, including RequestId, which
 * InterDbHelper adds to older databases through an ALTER TABLE step. Extending UploadRecordBean
 * makes it Serializable.
 */
package com.mivanix.analytics.bean;

public class InfoEventUploadRecordBean extends UploadRecordBean {

	private String DeviceId;
	private String SId;
	private String InfoData;
	private String RequestId;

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

	public String getInfoData() {
		return InfoData;
	}

	public void setInfoData(String mInfoData) {
		this.InfoData = mInfoData;
	}

	public String getRequestId() {
		return RequestId;
	}

	/**
	 * RequestId maps to a TEXT column that upgraded databases fill with '' for rows written before
	 * the column existed.
	 */
	public void setRequestId(String requestId) {
		this.RequestId = requestId;
	}

	/**
	 * An unset int reads 0, the same value the table column defaults to.
	 */
	private int UploadStatus;

	public int getUploadStatus() {
		return UploadStatus;
	}

	public void setUploadStatus(int mUploadStatus) {
		this.UploadStatus = mUploadStatus;
	}

	private String InsertTime;

	public String getInsertTime() {
		return InsertTime;
	}

	public void setInsertTime(String InsertTime) {
		this.InsertTime = InsertTime;
	}
}
