/*
 * Holds one answer of a qualification question as an id and text pair, stored as given, with null
 * or empty values accepted.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * One choosable answer of a finance qualification question.
 */
public class FinancialQualificationTypeItemOptionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Id;
    private String Text;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }
}
