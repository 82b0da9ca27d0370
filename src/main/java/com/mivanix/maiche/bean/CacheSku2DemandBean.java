/*
 * Groups a down payment, supported cities, an offer time and a source tag with a nested finance
 * product and loan scheme. Neither nested field is transient. Serialising an instance with a
 * non-null nested bean therefore succeeds only if that bean's class is itself serialisable.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CacheSku2DemandBean implements Serializable {
    private static final long serialVersionUID = -8877809532339142708L;

    private String downPayment;

    /**
     * The array is kept by reference, so edits made through the getter's result or the original
     * argument change this bean's contents.
     */
    private String[] supportCities;

    private String offerTime;

    private String sourceTag;

    /**
     * Held by reference and null until set. The getter returns the same object, so changes to it
     * affect this bean.
     */
    private FinanceProductBean financeProduct;

    private LoanSchemeBean loanScheme;

    public String getDownPayment() {
        return downPayment;
    }

    public void setDownPayment(String downPayment) {
        this.downPayment = downPayment;
    }

    public String[] getSupportCities() {
        return supportCities;
    }

    public void setSupportCities(String[] supportCities) {
        this.supportCities = supportCities;
    }

    public String getOfferTime() {
        return offerTime;
    }

    public void setOfferTime(String offerTime) {
        this.offerTime = offerTime;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public FinanceProductBean getFinanceProduct() {
        return financeProduct;
    }

    public void setFinanceProduct(FinanceProductBean financeProduct) {
        this.financeProduct = financeProduct;
    }

    public LoanSchemeBean getLoanScheme() {
        return loanScheme;
    }

    public void setLoanScheme(LoanSchemeBean loanScheme) {
        this.loanScheme = loanScheme;
    }

}
