/*
 * Carries one coupon's data: amounts, times, status flags, limit texts and an array of
 * CouponRuleBean rules. Plain setters store each value and plain getters return it. Every scalar,
 * including amounts, times and flags such as Available and IsCurrent, is a String, so any parsing
 * or comparison is left to the caller. Unlike most beans beside it, this class does not implement
 * Serializable.
 */
package com.mivanix.maiche.bean;

public class CouponBean {

    private String CouponId;

    /**
     * Kept as text; callers that compute with the amount must parse it and handle null or
     * non-numeric values themselves.
     */
    private String CouponAmount;

    private String CreateTime;

    /**
     * Status, Available and IsCurrent are strings rather than booleans or enums, and the class
     * defines no allowed values for them.
     */
    private String Status;

    private String EffectiveTime;

    private String CouponName;

    private String BeginTime;

    /**
     * The limit fields hold ready-made text for cars, cities and businesses; nothing here checks
     * or builds them.
     */
    private String LimitCarText;

    private String LimitCityText;

    private String Remark;

    private String LeftDayText;

    private String Available;

    private String IsCurrent;

    private String LimitBusinessText;

    /**
     * The array itself is stored and returned, not copied, so changing an element through getRules
     * changes this bean too; it is null until setRules is called.
     */
    private CouponRuleBean[] Rules;

    private String SpecialInstructions;

    public String getCouponId() {
        return CouponId;
    }

    public void setCouponId(String CouponId) {
        this.CouponId = CouponId;
    }

    public String getCouponAmount() {
        return CouponAmount;
    }

    public void setCouponAmount(String CouponAmount) {
        this.CouponAmount = CouponAmount;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getStatus() {

        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getEffectiveTime() {
        return EffectiveTime;
    }

    public void setEffectiveTime(String EffectiveTime) {
        this.EffectiveTime = EffectiveTime;
    }

    public String getCouponName() {
        return CouponName;
    }

    public void setCouponName(String CouponName) {
        this.CouponName = CouponName;
    }

    public String getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(String BeginTime) {
        this.BeginTime = BeginTime;
    }

    public String getLimitCarText() {
        return LimitCarText;
    }

    public void setLimitCarText(String LimitCarText) {
        this.LimitCarText = LimitCarText;
    }

    public String getLimitCityText() {
        return LimitCityText;
    }

    public void setLimitCityText(String LimitCityText) {
        this.LimitCityText = LimitCityText;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public String getLeftDayText() {
        return LeftDayText;
    }

    public void setLeftDayText(String LeftDayText) {
        this.LeftDayText = LeftDayText;
    }

    public String getAvailable() {
        return Available;
    }

    public void setAvailable(String Available) {
        this.Available = Available;
    }

    public String getIsCurrent() {
        return IsCurrent;
    }

    public void setIsCurrent(String IsCurrent) {
        this.IsCurrent = IsCurrent;
    }

    public String getLimitBusinessText() {
        return LimitBusinessText;
    }

    public void setLimitBusinessText(String LimitBusinessText) {
        this.LimitBusinessText = LimitBusinessText;
    }

    public String getSpecialInstructions() {
        return SpecialInstructions;
    }

    public void setSpecialInstructions(String SpecialInstructions) {
        this.SpecialInstructions = SpecialInstructions;
    }

    public CouponRuleBean[] getRules() {
        return Rules;
    }

    public void setRules(CouponRuleBean[] Rules) {
        this.Rules = Rules;
    }

    /**
     * These three fields sit after the accessors but are ordinary instance fields; like the rest
     * they start out null.
     */
    private String DistributionTime;

    private String GetWayID;

    private String UpdateTime;

    public void setDistributionTime(String DistributionTime) {
        this.DistributionTime = DistributionTime;
    }

    public void setGetWayID(String GetWayID) {
        this.GetWayID = GetWayID;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

}
