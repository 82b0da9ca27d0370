/*
 * Holds the mandatory costs of a car purchase calculation: a total, purchase tax with its rate,
 * compulsory insurance and travel tax each with explanatory text, and a licence fee. Setters store
 * values as given, so mustCost is not kept in step with its parts by this class.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CalculatorMustCostBean implements Serializable {
    /**
     * Changing this fixed id makes previously serialised instances fail to deserialise with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -935942054677975178L;
    // 必要费用
    private String mustCost; // 必要费用合计

    private String purchaseTax; // 购置税
    /**
     * The only non-string value here. As a primitive float it reads 0.0 on a fresh instance
     * instead of null, so "unset" and "zero rate" look the same.
     */
    private float purchaseTaxRate; // 购置税 费率

    private String forceIns;// 交强险
    private String forceInsSpec; // 交强险说明

    private String travelTax; // 车船使用税
    private String travelTaxSpec; // 车船使用税 说明

    private String licenseFee; // 上牌服务费

    public String getMustCost() {
        return mustCost;
    }

    public void setMustCost(String mustCost) {
        this.mustCost = mustCost;
    }

    public String getPurchaseTax() {
        return purchaseTax;
    }

    public void setPurchaseTax(String purchaseTax) {
        this.purchaseTax = purchaseTax;
    }

    public float getPurchaseTaxRate() {
        return purchaseTaxRate;
    }

    public void setPurchaseTaxRate(float purchaseTaxRate) {
        this.purchaseTaxRate = purchaseTaxRate;
    }

    public String getForceIns() {
        return forceIns;
    }

    public void setForceIns(String forceIns) {
        this.forceIns = forceIns;
    }

    public String getForceInsSpec() {
        return forceInsSpec;
    }

    public void setForceInsSpec(String forceInsSpec) {
        this.forceInsSpec = forceInsSpec;
    }

    public String getTravelTax() {
        return travelTax;
    }

    public void setTravelTax(String travelTax) {
        this.travelTax = travelTax;
    }

    public String getTravelTaxSpec() {
        return travelTaxSpec;
    }

    public void setTravelTaxSpec(String travelTaxSpec) {
        this.travelTaxSpec = travelTaxSpec;
    }

    public String getLicenseFee() {
        return licenseFee;
    }

    public void setLicenseFee(String licenseFee) {
        this.licenseFee = licenseFee;
    }

}
