/*
 * Holds one history entry of an order: its own id, the order id, the record text and the record
 * time, copied unchanged through getters and setters.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Order history entry (a record with its time), stored in table SELLCARRECORD.
 */
public class SellCarRecordBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ID;
    private String OrderID;
    private String Record;
    /**
     * Tool.setSellCarRecord reads this as yyyy/MM/dd HH:mm:ss and shows it as yyyy-MM-dd HH:mm.
     */
    private String RecordTime;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getRecord() {
        return Record;
    }

    public void setRecord(String record) {
        Record = record;
    }

    public String getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(String recordTime) {
        RecordTime = recordTime;
    }
}
