/*
 * Holds the commercial insurance part of a car cost calculation as strings. It keeps a total plus
 * one amount per cover, and several covers are paired with a spec string that describes them. Each
 * accessor only assigns or returns its field. The total is never recomputed from the parts, so a
 * caller who changes one cover must update it separately. CalculatorResultBean holds one instance
 * next to the payment and must-cost beans.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CalculatorInsuranceBean implements Serializable {
    /**
     * Changing this fixed id makes previously serialised instances fail to deserialise with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3606372289581710059L;
    // 保险费用

    private String insurance; // 商业险总额

    /**
     * An amount and its spec are independent fields. Setting a new amount leaves the old spec
     * string in place until that is replaced too. The same holds for the driver, passenger,
     * glassSingle and carNick pairs.
     */
    private String third; // 第三者责任险
    private String thirdSpec; // 第三者责任险 规格描述

    private String carLoss; // 车辆损失险
    /**
     * Stored apart from carLoss. Nothing here adds the two together or into insurance.
     */
    private String abatement; // 车损险不计免赔

    private String driver; // 车上人员责任险/司机责任险
    private String driverSpec; // 车上人员责任险/司机责任险规格描述

    private String passenger;// 车上人员责任险/乘客责任险
    private String passengerSpec;// 车上人员责任险/乘客责任险描述

    /**
     * carRobbery, selfIgnition and water have no spec field; only an amount string is kept for
     * them.
     */
    private String carRobbery; // 全车盗抢

    private String glassSingle;// 单独玻璃破碎险
    private String glassSingleSpec; // 单独玻璃破碎险 描述

    private String selfIgnition;// 自燃险
    private String water;// 涉水险
    private String carNick; // 车身划痕
    private String carNickSpec; // 车身划痕描述

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getThirdSpec() {
        return thirdSpec;
    }

    public void setThirdSpec(String thirdSpec) {
        this.thirdSpec = thirdSpec;
    }

    public String getCarLoss() {
        return carLoss;
    }

    public void setCarLoss(String carLoss) {
        this.carLoss = carLoss;
    }

    public String getAbatement() {
        return abatement;
    }

    public void setAbatement(String abatement) {
        this.abatement = abatement;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getDriverSpec() {
        return driverSpec;
    }

    public void setDriverSpec(String driverSpec) {
        this.driverSpec = driverSpec;
    }

    public String getPassenger() {
        return passenger;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public String getPassengerSpec() {
        return passengerSpec;
    }

    public void setPassengerSpec(String passengerSpec) {
        this.passengerSpec = passengerSpec;
    }

    public String getCarRobbery() {
        return carRobbery;
    }

    public void setCarRobbery(String carRobbery) {
        this.carRobbery = carRobbery;
    }

    public String getGlassSingle() {
        return glassSingle;
    }

    public void setGlassSingle(String glassSingle) {
        this.glassSingle = glassSingle;
    }

    public String getGlassSingleSpec() {
        return glassSingleSpec;
    }

    public void setGlassSingleSpec(String glassSingleSpec) {
        this.glassSingleSpec = glassSingleSpec;
    }

    public String getSelfIgnition() {
        return selfIgnition;
    }

    public void setSelfIgnition(String selfIgnition) {
        this.selfIgnition = selfIgnition;
    }

    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getCarNick() {
        return carNick;
    }

    public void setCarNick(String carNick) {
        this.carNick = carNick;
    }

    public String getCarNickSpec() {
        return carNickSpec;
    }

    public void setCarNickSpec(String carNickSpec) {
        this.carNickSpec = carNickSpec;
    }

}
