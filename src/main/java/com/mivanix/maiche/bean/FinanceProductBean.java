/*
 * Describes one loan product for a car: name and id, down-payment rate and amount, repayment
 * period, monthly payment, total cost, feature tags and an interest marker. It is Serializable
 * with a fixed serialVersionUID, so stored instances read back while the fields stay compatible.
 * Every money and rate figure is a string held exactly as set; nothing here computes or checks it.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 贷款车-金融产品
 * @ClassName FinanceProductBean
 */
public class FinanceProductBean implements Serializable {
    private static final long serialVersionUID = -2976779412424978099L;
    private String name;
    private String productID;
    private String downPayRate;
    private String downPayAmount;
    private String repayPeriod;
    private String monthlyPayment;
    private String totalCost;
    /**
     * The getter returns the same array that was set, not a copy, so changing its elements changes
     * this bean.
     */
    private String[] featureIcons;//产品的特征。有稳定本月、放款快等
    /**
     * As an int it is 0 on a new instance, which the note marks as not interested.
     */
    private int isInterested;//是否感兴趣; 0:未感兴趣，1：感兴趣

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMonthlyPayment() {
        return monthlyPayment;
    }

    public void setMonthlyPayment(String monthlyPayment) {
        this.monthlyPayment = monthlyPayment;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getDownPayRate() {
        return downPayRate;
    }

    public void setDownPayRate(String downPayRate) {
        this.downPayRate = downPayRate;
    }

    public String getRepayPeriod() {
        return repayPeriod;
    }

    public void setRepayPeriod(String repayPeriod) {
        this.repayPeriod = repayPeriod;
    }

    public String getDownPayAmount() {
        return downPayAmount;
    }

    public void setDownPayAmount(String downPayAmount) {
        this.downPayAmount = downPayAmount;
    }

    public int getIsInterested() {
        return isInterested;
    }

    public void setIsInterested(int isInterested) {
        this.isInterested = isInterested;
    }

    public String[] getFeatureIcons() {
        return featureIcons;
    }

    public void setFeatureIcons(String[] featureIcons) {
        this.featureIcons = featureIcons;
    }
}
