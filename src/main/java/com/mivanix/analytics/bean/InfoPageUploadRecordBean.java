/*
 * Carries one row of the InfoPageUploadRecord table in memory, adding enter and leave times to the
 * fields the event record has. Extending UploadRecordBean makes it Serializable.
 */
package com.mivanix.analytics.bean;

public class InfoPageUploadRecordBean extends UploadRecordBean {

	private String DeviceId;
	private String SId;
	private String InfoData;
	private String RequestId;
	/**
	 * Enter and leave times are longs here, while the table stores EnterTime and LeaveTime as
	 * varchar(20). Mapping a row to or from this bean means converting between text and number,
	 * and rows from upgraded databases can hold '' in those columns.
	 */
	private long enterTime;
	private long leaveTime;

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

	public void setRequestId(String requestId) {
		this.RequestId = requestId;
	}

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

	public long getEnterTime() {
		return enterTime;
	}

	public void setEnterTime(long enterTime) {
		this.enterTime = enterTime;
	}

	public long getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(long leaveTime) {
		this.leaveTime = leaveTime;
	}
}
