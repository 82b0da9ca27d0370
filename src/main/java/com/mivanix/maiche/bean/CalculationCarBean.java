/*
 * Describes one car as input to a cost calculation: reference price, ids, name, engine and gearbox
 * text, series names, image path, import flag and seat count. Every value, including the price,
 * flag and count, is a string. Any arithmetic or comparison therefore needs the caller to parse
 * it, and a non-numeric value only fails at that point.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CalculationCarBean implements Serializable {
    /**
     * Changing this fixed id makes previously serialised instances fail to deserialise with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8820708989949997128L;

    private String CarReferPrice;
    private String CarID;
    private String CarName;
    private String CarExhaust;
    private String CarGearbox;
    private String PV;
    private String SerialID;
    private String SerialShowName;
    private String ImagePath;
    /**
     * An import flag kept as text rather than a boolean. Checks must compare strings, and null
     * means it was never set.
     */
    private String IsImported;
    private String SeatCount;

    /**
     * Explicit no-argument constructor; every field starts null.
     */
    public CalculationCarBean() {
    }

    public String getCarReferPrice() {
        return CarReferPrice;
    }

    public void setCarReferPrice(String carReferPrice) {
        CarReferPrice = carReferPrice;
    }

    public String getCarID() {
        return CarID;
    }

    public void setCarID(String carID) {
        CarID = carID;
    }

    public String getCarName() {
        return CarName;
    }

    public void setCarName(String carName) {
        CarName = carName;
    }

    public String getCarExhaust() {
        return CarExhaust;
    }

    public void setCarExhaust(String carExhaust) {
        CarExhaust = carExhaust;
    }

    public String getCarGearbox() {
        return CarGearbox;
    }

    public void setCarGearbox(String carGearbox) {
        CarGearbox = carGearbox;
    }

    public String getPV() {
        return PV;
    }

    public void setPV(String pV) {
        PV = pV;
    }

    public String getSerialID() {
        return SerialID;
    }

    public void setSerialID(String serialID) {
        SerialID = serialID;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public void setSerialShowName(String serialShowName) {
        SerialShowName = serialShowName;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getIsImported() {
        return IsImported;
    }

    public void setIsImported(String isImported) {
        IsImported = isImported;
    }

    public String getSeatCount() {
        return SeatCount;
    }

    public void setSeatCount(String seatCount) {
        SeatCount = seatCount;
    }

}
