package com.mivanix.maiche.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * A dealer quotation marked on the map: its position, price text and quotation id.
 */
public class PriceListForMapBean {

    private LatLng Point;
    private String Price;
    private String PriceOrderID;

    public LatLng getPoint() {
        return Point;
    }

    public void setPoint(LatLng point) {
        Point = point;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getPriceOrderID() {
        return PriceOrderID;
    }

    public void setPriceOrderID(String priceOrderID) {
        PriceOrderID = priceOrderID;
    }
}
