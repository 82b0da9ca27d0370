/*
 * Describes one series in a condition-search result list: row id, series id, display name, photo,
 * min and max price, source type, link and finance flag, all as strings. The last three fields
 * start with defaults, and their getters also replace null with those defaults ("2", "" and "0").
 * A setter passed null therefore never reaches callers as null. The other getters return their
 * fields unchanged.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 本类用于结构化描述条件查询返回的车系列表
 */
public class ConditionResultBean implements Serializable {

    private static final long serialVersionUID = 4633715189473787526L;
    private String RowId ;//RowId / Rownum	//车款排期序号(作之前条件查询接口分页的起始值,没有可忽略)
    private String SerialId ;//SerialId	//车系ID
    private String SerialShowName ;//SerialShowName	//车系展示名称
    private String SerialPhoto;//SerialPhoto	//车系图片地址
    private String MinPrice ;//MinPrice	//车价格区间的最小值
    private String MaxPrice ;//MaxPrice	//车价格区间的最大值
    /**
     * 0：DS的数据核价
     * 1：PI的数据核价
     * 2：C2B的数据报价
     */
    private String CarSourceType = "2";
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

    public void setRowId(String rowId) {
        RowId = rowId;
    }

    public void setSerialId(String serialId) {
        SerialId = serialId;
    }

    public void setSerialShowName(String serialShowName) {
        SerialShowName = serialShowName;
    }

    public void setSerialPhoto(String serialPhoto) {
        SerialPhoto = serialPhoto;
    }

    public void setMinPrice(String minPrice) {
        MinPrice = minPrice;
    }

    public void setMaxPrice(String maxPrice) {
        MaxPrice = maxPrice;
    }

    /**
     * Accepts any string; only null is remapped on read, so an unknown code comes back as given.
     */
    public void setCarSourceType(String carSourceType) {
        CarSourceType = carSourceType;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String getRowId() {
        return RowId;
    }

    public String getSerialId() {
        return SerialId;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public String getSerialPhoto() {
        return SerialPhoto;
    }

    /**
     * MinPrice and MaxPrice are separate strings, and nothing checks that the minimum does not
     * exceed the maximum.
     */
    public String getMinPrice() {
        return MinPrice;
    }

    public String getMaxPrice() {
        return MaxPrice;
    }

    /**
     * The "2" fallback is the same code as CarSeriesBean.CAR_CARSOURCETYPE_C2B, written here as a
     * literal.
     */
    public String getCarSourceType() {
        return CarSourceType == null ? "2" : CarSourceType;
    }

    public String getLinkUrl() {
        return LinkUrl == null ? "" : LinkUrl;
    }

    public String getHaveFinance() {
        return HaveFinance == null ? "0" : HaveFinance;
    }

    public void setHaveFinance(String haveFinance) {
        HaveFinance = haveFinance;
    }
}
