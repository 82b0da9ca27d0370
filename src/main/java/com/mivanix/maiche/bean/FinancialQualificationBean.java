/*
 * Collects a user's financial qualification answers, such as job, credit record, social insurance,
 * income, housing, provident fund and age, all as strings. Every field starts as the empty string,
 * so a new instance returns "" rather than null until a setter runs; a setter given null does
 * store null.
 */
package com.mivanix.maiche.bean;

/**
 * 金融资质信息
 */
public class FinancialQualificationBean {

    /**
     * These empty defaults let callers compare or join values on a fresh instance without null
     * checks.
     */
    private String occupation = ""; //职业
    private String creditrecord = ""; //征信记录
    private String socialsecurity = ""; //是否缴纳五险
    private String monthlyincome = ""; //月收入
    private String housingstatus = ""; //名下
    private String accumulationfund = ""; //公积金缴纳
    /**
     * Age is text, not a number, and no range or format is checked.
     */
    private String age = ""; //年龄

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getCreditrecord() {
        return creditrecord;
    }

    public void setCreditrecord(String creditrecord) {
        this.creditrecord = creditrecord;
    }

    public String getSocialsecurity() {
        return socialsecurity;
    }

    public void setSocialsecurity(String socialsecurity) {
        this.socialsecurity = socialsecurity;
    }

    public String getMonthlyincome() {
        return monthlyincome;
    }

    public void setMonthlyincome(String monthlyincome) {
        this.monthlyincome = monthlyincome;
    }

    public String getHousingstatus() {
        return housingstatus;
    }

    public void setHousingstatus(String housingstatus) {
        this.housingstatus = housingstatus;
    }

    public String getAccumulationfund() {
        return accumulationfund;
    }

    public void setAccumulationfund(String accumulationfund) {
        this.accumulationfund = accumulationfund;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
