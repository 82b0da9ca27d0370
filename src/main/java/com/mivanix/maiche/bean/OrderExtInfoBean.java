/*
 * Holds one extra key/value item of an order: the order id plus an ExtKey and its ExtContent
 * string.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Extra order information: one ExtKey/ExtContent pair of an order, stored by OrderExInfoDao.
 */
public class OrderExtInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String OrderID;
    private String ExtKey;
    /**
     * Free text; for the key Gifts it holds a JSON array of gifts that Tool.showGiftViews parses
     * into GiftBean objects.
     */
    private String ExtContent;

    public String getOrderId() {
        return OrderID;
    }

    public void setOrderId(String orderID) {
        OrderID = orderID;
    }

    public String getExtKey() {
        return ExtKey;
    }

    public void setExtKey(String extKey) {
        ExtKey = extKey;
    }

    public String getExtContent() {
        return ExtContent;
    }

    public void setExtContent(String extContent) {
        ExtContent = extContent;
    }
}
