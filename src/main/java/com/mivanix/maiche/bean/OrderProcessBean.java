package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * One step of the order progress bar. Status is "1" for the current step.
 */
public class OrderProcessBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Text;
    private String Status;

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
