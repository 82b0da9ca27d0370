/*
 * Holds the payment side of a car cost calculation as strings: total, down payment, monthly
 * instalment with its title, interest, and the down-payment ratio, repayment term and loan rate
 * settings. No method computes anything. Whether the total, down payment, instalment and interest
 * agree depends entirely on whoever fills the bean.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CalculatorPaymentBean implements Serializable {
    /**
     * Changing this fixed id makes previously serialised instances fail to deserialise with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1681160349005126099L;
    private String totalAmount;// 车款总计
    private String downPayment; // 首付
    private String monthCost;// 每期月供
    private String monthCostTitle;// 每期月供 文案
    private String interest; // 贷款利息
    /**
     * This field and the two below are text. A ratio, term or rate must be parsed before use, and
     * none of them is used to derive the amounts above.
     */
    private String downpaymentRate; // 首付比例 说明
    private String repaymentYear; // 还贷年限 说明
    private String loanRate; // 贷款利率 说明

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDownPayment() {
        return downPayment;
    }

    public void setDownPayment(String downPayment) {
        this.downPayment = downPayment;
    }

    public String getMonthCost() {
        return monthCost;
    }

    public void setMonthCost(String monthCost) {
        this.monthCost = monthCost;
    }

    public String getMonthCostTitle() {
        return monthCostTitle;
    }

    public void setMonthCostTitle(String monthCostTitle) {
        this.monthCostTitle = monthCostTitle;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getDownpaymentRate() {
        return downpaymentRate;
    }

    public void setDownpaymentRate(String downpaymentRate) {
        this.downpaymentRate = downpaymentRate;
    }

    public String getRepaymentYear() {
        return repaymentYear;
    }

    public void setRepaymentYear(String repaymentYear) {
        this.repaymentYear = repaymentYear;
    }

    public String getLoanRate() {
        return loanRate;
    }

    public void setLoanRate(String loanRate) {
        this.loanRate = loanRate;
    }

}
