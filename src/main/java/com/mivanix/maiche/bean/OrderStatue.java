/*
 * Maps order status codes, kept as strings, to constants and back. The static block indexes every
 * constant by its code, so codes must stay unique or a later constant would replace an earlier
 * one. toString returns the code, so Unknow prints as "".
 */
package com.mivanix.maiche.bean;

import java.util.HashMap;
import java.util.Map;

public enum OrderStatue {
    Draft("-1"),                // 草稿
    EarnestNoPayment("1"),      // 已下单待付款（定金未付款）
    Quoting("2"),               // 报价中（支持取消）
    Quoted("3"),                // 已报价待选择
    Selected("4"),              // 已选择待审核
    Transaction("5"),           // 待交车（提车）--审核通过
    Finish("7"),                // 订单关闭
    PayTimeOut("8"),            // 定金支付超时
    Comment("9"),               // 待评价
    QuotTimeOut("10"),          // 报价超时
    SelectTimeOut("11"),        // 选择车源超时
    TicketTimeOut("12"),        // 提车超时
    Unknow("");

    OrderStatue(String _id) {
        this.id = _id;
    }


    private String id = "";
    private static final Map<String, OrderStatue> stringToEnum = new HashMap<String, OrderStatue>();

    static {
        // Initialize map from id to enum constant
        for (OrderStatue set : values())
            stringToEnum.put(set.Value(), set);
    }

    public String Value() {
        return id;
    }

    /**
     * Exact, case-sensitive lookup: "" gives Unknow, while an unlisted code such as "6", or null,
     * gives null.
     */
    public static OrderStatue fromString(String setting) {
        return stringToEnum.get(setting);
    }

    public String toString() {
        return id;
    }
}
