/*
 * Combines one calculated car's guide price, name and thumbnail path with three partial results:
 * payment, must costs and insurance. Each part is a separate bean held by reference and may stay
 * null. All three part classes are Serializable, so any non-null part is serialised along with the
 * result.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CalculatorResultBean implements Serializable {
    /**
     * Changing this fixed id makes previously serialised instances fail to deserialise with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5332097022664751249L;
    private String referPrice;// 新车指导价
    private String carName; // 车型名称
    private String imgPath; // 缩略图

    /**
     * The getters return these same objects, so changes made through them alter this result
     * directly.
     */
    private CalculatorPaymentBean paymentBean;
    private CalculatorMustCostBean mustCostBean;
    private CalculatorInsuranceBean insuranceBean;

    public String getReferPrice() {
        return referPrice;
    }

    public void setReferPrice(String referPrice) {
        this.referPrice = referPrice;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public CalculatorPaymentBean getPaymentBean() {
        return paymentBean;
    }

    public void setPaymentBean(CalculatorPaymentBean paymentBean) {
        this.paymentBean = paymentBean;
    }

    public CalculatorMustCostBean getMustCostBean() {
        return mustCostBean;
    }

    public void setMustCostBean(CalculatorMustCostBean mustCostBean) {
        this.mustCostBean = mustCostBean;
    }

    public CalculatorInsuranceBean getInsuranceBean() {
        return insuranceBean;
    }

    public void setInsuranceBean(CalculatorInsuranceBean insuranceBean) {
        this.insuranceBean = insuranceBean;
    }

}
