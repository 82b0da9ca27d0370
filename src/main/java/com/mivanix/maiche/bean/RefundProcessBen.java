package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * One step of a refund (RefundBean.Process). Status "1" marks a completed step.
 */
public class RefundProcessBen implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Text;
    private String Status;
    private String CreateTime;

    public String getText() {
        return Text;
    }

    public String getStatus() {
        return Status;
    }

    public String getCreateTime() {
        return CreateTime;
    }
}
