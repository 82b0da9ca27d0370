/*
 * Describes one car series. It holds brand and series ids and names, two spellings, a photo,
 * create and update times, a city, a reference price range, a source type, a link, a finance flag
 * and two counters, all as strings. Five getters replace a null field with a default: source type
 * "2", link "", and finance, average saving and buyer count "0". Those getters therefore never
 * return null. All other getters return the raw field. The declared initialisers give a new object
 * some of the same defaults, but a setter can still store null, and the getters then hide it.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CarSeriesBean implements Serializable {
    /**
     * Keeping this fixed value unchanged lets serialized series objects be read back.
     */
    private static final long serialVersionUID = -5705124963637487775L;

    /**
     * 车系ID
     */
    private String SerialID;

    /**
     * 品牌ID
     */
    private String BrandID;

    /**
     * 车系名
     */
    private String SerialName;

    /**
     * 车系图片
     */
    private String SerialPhoto;

    /**
     * 车系拼音
     */
    private String SerialSpell;

    /**
     * allSpell is separate from SerialSpell and only changes through its own setter; nothing here
     * derives one from the other.
     */
    private String allSpell;

    /**
     * 车系创建时间
     */
    private String CreateTime;

    /**
     * 车系升级时间
     */
    private String UpdateTime;

    /**
     * 车系所属的城市ID
     */
    private String cityID;

    /**
     * 品牌名
     */
    private String BrandName;

    /**
     * 车系展现名称
     */
    private String SerialShowName;

    /**
     * 厂商指导价的最高限定
     */
    private String MaxReferPrice;

    /**
     * 厂商指导价的最小限定
     */
    private String MinReferPrice;

    /**
     * 车系来源类型
     * 0：DS的数据核价
     * 1：PI的数据核价
     * 2：C2B的数据报价
     */
    private String CarSourceType = CAR_CARSOURCETYPE_C2B;

    /**
     * 链接地址
     */
    private String LinkUrl = "";

    /**
     * 车系是否有金融方案：
     * 1：有
     * 0：没有
     */
    private String HaveFinance = "0";

    /**
     * These three constants are the source-type codes listed above. CarSourceType starts as the
     * C2B value, and the literal "2" fallback in getCarSourceType is that same code.
     */
    public static final String CAR_CARSOURCETYPE_DS = "0";
    public static final String CAR_CARSOURCETYPE_PI = "1";
    public static final String CAR_CARSOURCETYPE_C2B = "2";

    /**
     * 平均节省金额
     */
    private String Avgsavemoney;
    /**
     * 意向客户数
     */
    private String BuyersCount;

    public String getSerialID() {
        return SerialID;
    }

    public void setSerialID(String serialID) {
        SerialID = serialID;
    }

    public String getBrandID() {
        return BrandID;
    }

    public void setBrandID(String brandID) {
        BrandID = brandID;
    }

    public String getSerialName() {
        return SerialName;
    }

    public void setSerialName(String serialName) {
        SerialName = serialName;
    }

    public String getSerialPhoto() {
        return SerialPhoto;
    }

    public void setSerialPhoto(String serialPhoto) {
        SerialPhoto = serialPhoto;
    }

    public String getSerialSpell() {
        return SerialSpell;
    }

    public void setSerialSpell(String serialSpell) {
        SerialSpell = serialSpell;
    }

    public String getAllSpell() {
        return allSpell;
    }

    public void setAllSpell(String allSpell) {
        this.allSpell = allSpell;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public void setSerialShowName(String serialShowName) {
        SerialShowName = serialShowName;
    }

    public String getMaxReferPrice() {
        return MaxReferPrice;
    }

    public void setMaxReferPrice(String maxReferPrice) {
        MaxReferPrice = maxReferPrice;
    }

    public String getMinReferPrice() {
        return MinReferPrice;
    }

    public void setMinReferPrice(String minReferPrice) {
        MinReferPrice = minReferPrice;
    }

    /**
     * Has no field of its own: it returns MinReferPrice, exactly like getMinReferPrice, so code
     * calling getMinPrice gets the minimum reference price.
     */
    public String getMinPrice() {
        return MinReferPrice;
    }

    /**
     * A null stored through setCarSourceType reads back as "2". An empty or unknown string is
     * returned unchanged.
     */
    public String getCarSourceType() {
        return CarSourceType == null ? "2" : CarSourceType;
    }

    public void setCarSourceType(String carSourceType) {
        CarSourceType = carSourceType;
    }

    /**
     * Null reads back as an empty string, matching the field's initial value.
     */
    public String getLinkUrl() {
        return LinkUrl == null ? "" : LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    /**
     * Null reads back as "0", the same value a series has before any call to setHaveFinance.
     */
    public String getHaveFinance() {
        return HaveFinance == null ? "0" : HaveFinance;
    }

    public void setHaveFinance(String haveFinance) {
        HaveFinance = haveFinance;
    }

    /**
     * Avgsavemoney has no initialiser, so before any set call this returns "0" rather than null.
     * The value is never checked as a number.
     */
    public String getAvgsavemoney() {
        return Avgsavemoney == null ? "0" : Avgsavemoney;
    }

    public void setAvgsavemoney(String avgsavemoney) {
        Avgsavemoney = avgsavemoney;
    }

    /**
     * Like getAvgsavemoney, a series whose count was never set reports "0". Non-numeric text
     * passes through unchanged.
     */
    public String getBuyersCount() {
        return BuyersCount == null ? "0" : BuyersCount;
    }

    public void setBuyersCount(String buyersCount) {
        BuyersCount = buyersCount;
    }
}
