/*
 * Carries one sales-ranking entry: the series id, display name, photo, price and sale count as
 * strings. The rank position is the only numeric field.
 */
package com.mivanix.maiche.bean;

public class CarSaleRankBean {
    private String Price;
    /**
     * Rank is a primitive int, so an entry whose rank was never set reads as 0 rather than null.
     */
    private int Rank;
    /**
     * SaleCount and Price stay strings, so any numeric sort or arithmetic on them needs parsing
     * first.
     */
    private String SaleCount;
    private String SerialId;
    private String SerialPhoto;
    private String SerialShowName;

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        this.Price = price;
    }

    public int getRank() {
        return Rank;
    }

    public void setRank(int rank) {
        this.Rank = rank;
    }

    public String getSaleCount() {
        return SaleCount;
    }

    public void setSaleCount(String saleCount) {
        this.SaleCount = saleCount;
    }

    public String getSerialId() {
        return SerialId;
    }

    public void setSerialId(String serialId) {
        this.SerialId = serialId;
    }

    public String getSerialPhoto() {
        return SerialPhoto;
    }

    public void setSerialPhoto(String serialPhoto) {
        this.SerialPhoto = serialPhoto;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public void setSerialShowName(String serialShowName) {
        this.SerialShowName = serialShowName;
    }
}
