/*
 * Holds one gift record: id, name, image, expiry, a checked flag, product link, type, delivery
 * company and number, a status code, review days and a card-secret flag. It is Serializable with
 * serialVersionUID fixed at 1, so stored instances stay readable only while the fields remain
 * compatible. Every value is a string stored and returned without conversion, so flags and counts
 * are compared as text, not as booleans or numbers.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class GiftBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Id;
    private String Name;
    private String ImageUrl;
    /**
     * The expiry time is text in whatever format it was set.
     */
    private String ExpireTime;
    /**
     * A flag held as a string; nothing here turns it into a boolean.
     */
    private String Checked;
    /**商品URL*/
    private String LinkUrl;
    /**
     * Kept apart from GiftStatus; the two are set and read independently.
     */
    private String Type;
    /**快递公司*/
    private String ExpressCompany;
    /**快递单号*/
    private String ExpressNO;

    /**
     * 返回礼品的状态; number1: 实物，number2: 现金 number3: 购物卡 number4: 话费 number5:
     * 违章查询 number6: 特权服务 number7: 付款后即可以领取的实物
     */
    private String GiftStatus;
    /**
     * A day count kept as text; it must be parsed before any date arithmetic.
     */
    private String ReviewDays;

    // 是否有第三方密码
    private String HasCardSecret;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getExpireTime() {
        return ExpireTime;
    }

    public void setExpireTime(String expireTime) {
        ExpireTime = expireTime;
    }

    public String getChecked() {
        return Checked;
    }

    public void setChecked(String checked) {
        Checked = checked;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String getGiftStatus() {
        return GiftStatus;
    }

    public void setGiftStatus(String giftStatus) {
        GiftStatus = giftStatus;
    }

    public String getReviewDays() {
        return ReviewDays;
    }

    public void setReviewDays(String reviewDays) {
        ReviewDays = reviewDays;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getExpressCompany() {
        return ExpressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        ExpressCompany = expressCompany;
    }

    public String getExpressNO() {
        return ExpressNO;
    }

    public void setExpressNO(String expressNO) {
        ExpressNO = expressNO;
    }

    public String getHasCardSecret() {
        return HasCardSecret;
    }

    public void setHasCardSecret(String hasCardSecret) {
        HasCardSecret = hasCardSecret;
    }
}
