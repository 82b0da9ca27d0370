/*
 * Holds one insurer's contact entry: name, icon and phone number, each a string set and read
 * unchanged. It is Serializable without a declared serialVersionUID, so Java derives one from the
 * class shape and field changes can break reading older saved copies.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class InsurancePhoneItemBean implements Serializable{

    private String InsuranceName;
    private String InsuranceIcon;
    private String InsurancePhone;

    public void setInsuranceName(String insuranceName) {
        this.InsuranceName = insuranceName;
    }
    public void setInsuranceIcon(String insuranceIcon) {
        this.InsuranceIcon = insuranceIcon;
    }
    public void setInsurancePhone(String insurancePhone) {
        this.InsurancePhone = insurancePhone;
    }
    public String getInsuranceName() {
        return InsuranceName;
    }
    public String getInsuranceIcon() {
        return InsuranceIcon;
    }
    public String getInsurancePhone() {
        return InsurancePhone;
    }
}
