/*
 * Groups one order with the lists that belong to it: quotations, sell-car records and extension
 * records. It is a plain holder with no logic. Each getter returns the stored reference, so a list
 * is null until its setter runs, and changes made to a returned list show through the holder.
 */
package com.mivanix.maiche.bean;

import java.util.List;

public class OrderDetailBean {

    private OrderBean order;
    private List<QuotationInfoBean> quotationList;
    private List<SellCarRecordBean> sellCarRecordList;

    public OrderBean getOrder() {
        return order;
    }

    public void setOrder(OrderBean order) {
        this.order = order;
    }

    public List<QuotationInfoBean> getQuotationList() {
        return quotationList;
    }

    public void setQuotationList(List<QuotationInfoBean> quotationList) {
        this.quotationList = quotationList;
    }

    public List<SellCarRecordBean> getSellCarRecordList() {
        return sellCarRecordList;
    }

    public void setSellCarRecordList(List<SellCarRecordBean> sellCarRecordList) {
        this.sellCarRecordList = sellCarRecordList;
    }

    /**
     * Separate from the single orderExtInfoBean inside OrderBean; nothing here keeps them
     * consistent.
     */
    private List<OrderExtInfoBean> extInfoList;


    public List<OrderExtInfoBean> getExtInfoList() {
        return extInfoList;
    }

    public void setExtInfoList(List<OrderExtInfoBean> extInfoList) {
        this.extInfoList = extInfoList;
    }
}
