/*
 * Records a financial product the user showed interest in: product id and name, down-payment rate
 * and amount, repayment period, monthly payment and total cost. All seven fields are strings,
 * matching the quoted values in the sample note, and each accessor returns or overwrites its field
 * without conversion.
 */
package com.mivanix.maiche.bean;

/**
 * 感兴趣的金融产品
 * @ClassName InterestedFinacialBean
 */
public class InterestedFinacialBean {

    /**
     * The id accessors sit above the field declarations; Java allows this, since field order does
     * not affect method bodies.
     */
    public String getFinacialProductID() {
        return FinacialProductID;
    }

    public void setFinacialProductID(String finacialProductID) {
        FinacialProductID = finacialProductID;
    }

    //    "FinacialProductID": "22",
//            "MonthlyPayment": "2403",
//            "FinacialProductName": "工行易贷-优质",
//            "DownPaymentRate": "0.47",
//            "TotalCost": "144283",
//            "RepaymentPeriod": "12",
//            "DownPaymentAmount": "8600"
    private String FinacialProductID;

    private String FinacialProductName;

    /**
     * In the sample the rate is the text "0.47", not a number; shown as a percentage it becomes
     * 0.47 × 100 = 47, which needs parsing first.
     */
    private String DownPaymentRate;

    private String DownPaymentAmount;

    private String RepaymentPeriod;

    private String MonthlyPayment;

    /**
     * A total held as text; summing or comparing totals means parsing each one, such as "144283"
     * into 144283.
     */
    private String TotalCost;

    public String getFinacialProductName() {
        return FinacialProductName;
    }

    public void setFinacialProductName(String finacialProductName) {
        FinacialProductName = finacialProductName;
    }

    public String getDownPaymentRate() {
        return DownPaymentRate;
    }

    public void setDownPaymentRate(String downPaymentRate) {
        DownPaymentRate = downPaymentRate;
    }

    public String getDownPaymentAmount() {
        return DownPaymentAmount;
    }

    public void setDownPaymentAmount(String downPaymentAmount) {
        DownPaymentAmount = downPaymentAmount;
    }

    public String getRepaymentPeriod() {
        return RepaymentPeriod;
    }

    public void setRepaymentPeriod(String repaymentPeriod) {
        RepaymentPeriod = repaymentPeriod;
    }

    public String getMonthlyPayment() {
        return MonthlyPayment;
    }

    public void setMonthlyPayment(String monthlyPayment) {
        MonthlyPayment = monthlyPayment;
    }

    public String getTotalCost() {
        return TotalCost;
    }

    public void setTotalCost(String totalCost) {
        TotalCost = totalCost;
    }
}
