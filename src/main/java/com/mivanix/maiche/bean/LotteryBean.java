/*
 * Holds one lottery application record: applicant name, application code, city id and name, status
 * and lottery date, all as strings set and returned unchanged.
 */
package com.mivanix.maiche.bean;

/**
 * 摇号的信息
 * @ClassName LotteryBean
 */
public class LotteryBean {

    //摇号公司名字
    private String ApplicationName;

    //申请编号
    private String ApplicationCode;

    /**
     * City id and city name are set separately, so nothing here keeps them consistent.
     */
    private String CityId;

    private String  CityName;

    //摇号状态
    private String Status;

    //摇号日期
    private String LotteryDate;

    public String getApplicationName() {
        return ApplicationName;
    }

    public void setApplicationName(String applicationName) {
        ApplicationName = applicationName;
    }

    public String getApplicationCode() {
        return ApplicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        ApplicationCode = applicationCode;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    /**
     * The date is text, so sorting records by it works only if every value uses the same
     * zero-padded format.
     */
    public String getLotteryDate() {
        return LotteryDate;
    }

    public void setLotteryDate(String lotteryDate) {
        LotteryDate = lotteryDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
