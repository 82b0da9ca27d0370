/*
 * Lists the order view values, each keyed by a string code. The static block indexes every
 * constant by its code, and getOrderView in OrderBean uses that index to resolve the view query
 * parameter. Each code equals its constant name except Demand, whose code is the empty string.
 */
package com.mivanix.maiche.bean;

import java.util.HashMap;
import java.util.Map;

public enum OrderViewEnum {
    Demand(""),
    NoPayment("NoPayment"),
    Quoting("Quoting"),
    Quoted("Quoted"),
    ReSelect("ReSelect"),
    Selected("Selected"),
    TicketTimeOut("TicketTimeOut"),
    Transaction("Transaction"),
    Finish_Selected("Finish_Selected"),
    Finish_Pay("Finish_Pay"),
    Finish_NoPay("Finish_NoPay"),
    Finish_Other("Finish_Other"),
    PayTimeOut("PayTimeOut"),
    SelectTimeOut("SelectTimeOut"),
    DealerRefund("DealerRefund"),
    DealerRefundEnd("DealerRefundEnd"),
    Comment("Comment"),
    QuotationTimeOut("QuotationTimeOut"),
    OrderTimeOut("OrderTimeOut"),
    GotTicket_Quoting("GotTicket_Quoting"),
    GotTicket_Quoted("GotTicket_Quoted");

    OrderViewEnum(String _id) {
        this.id = _id;
    }

    private String id;
    private static final Map<String, OrderViewEnum> stringToEnum = new HashMap<String, OrderViewEnum>();

    static {
        // Initialize map from id to enum constant
        for (OrderViewEnum set : values())
            stringToEnum.put(set.Value(), set);
    }

    public String Value() {
        return id;
    }

    /**
     * Exact, case-sensitive match: "" yields Demand, while any other unlisted text, including
     * "quoted", yields null.
     */
    public static OrderViewEnum fromString(String setting) {
        return stringToEnum.get(setting);
    }

    public String toString() {
        return id;
    }
}
