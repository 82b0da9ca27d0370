/*
 * Describes one car model row in a grouped list: prices, ids, name and detail, gearbox, import
 * flag, sales figures, exhaust and seat count as strings, plus a group name and boolean flags for
 * selection and position in its group. The class never derives any flag from the others or from
 * neighbouring items. Whoever builds the list must set each item's first, last and overall-last
 * flags as well as its group name.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CarModelsBean implements Serializable {

    /**
     * Changing this fixed id makes previously serialised instances fail to deserialise with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8820708989949997127L;

    /**
     * The three position flags start false and change only through their setters.
     */
    private boolean isFirstInGroup = false;
    private boolean islast = false;
    private boolean allLast = false;
    private String CarReferPrice;
    private String CarID;
    private String CarName;
    private String CarDetail;
    private String CarGearbox;
    private String IsImported;
    /**
     * A boolean, read with isSelect() and written with setSelect(), unlike the string IsSelect in
     * CarCompareCarItemBean.
     */
    private boolean isSelect;
    private String OneSalePrice;
    private String PV;

    /**
     * Kept as strings like the price fields, so sorting or summing needs parsing first; compared
     * as text, "10" sorts before "9".
     */
    private String BuyCount;
    private String AvgQuotation;

    private String Exhaust;

    private String SeatCount;

    /**
     * A group label copied per item. Items that share it are not linked here, so grouping relies
     * on this string and the position flags together.
     */
    private String GroupsName;

    public String getGroupsName() {
        return GroupsName;
    }

    public void setGroupsName(String groupsName) {
        GroupsName = groupsName;
    }

    public void setIsFirstInGroup(boolean isFirstInGroup) {
        this.isFirstInGroup = isFirstInGroup;
    }

    /**
     * Explicit no-argument constructor; every other field stays null or false.
     */
    public CarModelsBean() {
        isFirstInGroup = false;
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

    public String getCarDetail() {
        return CarDetail;
    }

    public void setCarDetail(String carDetail) {
        CarDetail = carDetail;
    }

    public String getCarGearbox() {
        return CarGearbox;
    }

    public void setCarGearbox(String carGearbox) {
        CarGearbox = carGearbox;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getOneSalePrice() {
        return OneSalePrice;
    }

    public void setOneSalePrice(String oneSalePrice) {
        OneSalePrice = oneSalePrice;
    }

    public String getPV() {
        return PV;
    }

    public void setPV(String pV) {
        PV = pV;
    }

    public String getExhaust() {
        return Exhaust;
    }

    public void setExhaust(String exhaust) {
        Exhaust = exhaust;
    }

    public String getSeatCount() {
        return SeatCount;
    }

    public void setSeatCount(String seatCount) {
        SeatCount = seatCount;
    }

    public String getIsImported() {
        return IsImported;
    }

    public void setIsImported(String isImported) {
        IsImported = isImported;
    }

    public boolean isFirstInGroup() {
        return isFirstInGroup;
    }

    public String getBuyCount() {
        return BuyCount;
    }

    public void setBuyCount(String buyCount) {
        BuyCount = buyCount;
    }

    public String getAvgQuotation() {
        return AvgQuotation;
    }

    public void setAvgQuotation(String avgQuotation) {
        AvgQuotation = avgQuotation;
    }

    /**
     * These use the names getIslast and getAllLast, not the is-prefix style of isFirstInGroup and
     * isSelect.
     */
    public void setIslast(boolean last) {
        islast = last;
    }

    public boolean getIslast() {
        return islast;
    }

    public void setAllLast(boolean last) {
        allLast = last;
    }

    public boolean getAllLast() {
        return allLast;
    }
}
