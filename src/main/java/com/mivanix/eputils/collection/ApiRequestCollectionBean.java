/*
 * One timed request record, mirroring a row of the ApiRequestCollection table. The DAO writes
 * every field except ID and startTime, and reads back every field except startTime. The collection
 * manager fills startTime when a request starts, so Duration can be computed when it ends.
 * UploadStatus then moves between 0, -1 and 1 as batches are queued and answered.
 */
package com.mivanix.eputils.collection;

public class ApiRequestCollectionBean {

    /**
     * 主键ID，自增型
     */
    private long ID;

    /**
     * 请求URL
     */
    private String RequestUrl;

    /**
     * url类型，1-接口请求，2-H5页面
     */
    private int UrlType;

    /**
     * 请求时间
     */
    private String RequestTime;

    /**
     * 开始请求时间
     */
    private long startTime;

    /**
     * 请求参数，JSON格式
     */
    private String RequestParams;

    /**
     * 请求持续时间毫秒值
     */
    private long Duration;

    /**
     * 当前城市名称
     */
    private String CityName;

    /**
     * HTTP状态码
     */
    private int HttpStatus;

    /**
     * 是否已经上传成功 1-上传成功，0-没上传，-1-已经进入上传流程
     */
    private int UploadStatus;

    /**
     * bean2Values never writes ID, so the table's autoincrement assigns it; only row2Bean copies
     * it into a bean.
     */
    public long getID() {
        return ID;
    }

    public void setID(long iD) {
        ID = iD;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public long getDuration() {
        return Duration;
    }

    public void setDuration(long duration) {
        Duration = duration;
    }

    public int getHttpStatus() {
        return HttpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        HttpStatus = httpStatus;
    }

    public String getRequestParams() {
        return RequestParams;
    }

    public void setRequestParams(String requestParams) {
        RequestParams = requestParams;
    }

    public String getRequestTime() {
        return RequestTime;
    }

    public void setRequestTime(String requestTime) {
        RequestTime = requestTime;
    }

    public String getRequestUrl() {
        return RequestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        RequestUrl = requestUrl;
    }

    public int getUrlType() {
        return UrlType;
    }

    public void setUrlType(int urlType) {
        UrlType = urlType;
    }

    public int getUploadStatus() {
        return UploadStatus;
    }

    /**
     * Values used by the collection code: 0 for waiting, -1 for queued in an upload, and 1 for
     * acknowledged, which makes the row eligible for deletion by clearUploaded.
     */
    public void setUploadStatus(int uploadStatus) {
        UploadStatus = uploadStatus;
    }

    /**
     * startTime has no table column and lives only in memory, so beans read back from the table
     * carry 0 here.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
