/*
 * Keeps the best loan plan as two strings, the down-payment rate and the repayment period, and is
 * Serializable with a fixed serialVersionUID, so saved instances stay compatible while the fields
 * are unchanged.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 贷款车-最优方案
 * @ClassName LoanSchemeBean
 */
public class LoanSchemeBean implements Serializable {

    private static final long serialVersionUID = -2976112342423456745L;
    private String downPayRate;//首付比例
    private String repayPeriod;//还款期限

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

}
