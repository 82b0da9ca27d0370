/*
 * Holds one qualification question: an id, its display text and its answers as a list of
 * FinancialQualificationTypeItemOptionBean, all copied in and out by plain getters and setters
 * with no checks.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A finance qualification question with its answers.
 */
public class FinancialQualificationTypeItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Id;
    private String Text;
    /**
     * Null until setOptionList is called; getOptionList hands back this same list, so callers that
     * change it change the question.
     */
    private List<FinancialQualificationTypeItemOptionBean> OptionList;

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

    public List<FinancialQualificationTypeItemOptionBean> getOptionList() {
        return OptionList;
    }

    public void setOptionList(List<FinancialQualificationTypeItemOptionBean> optionList) {
        OptionList = optionList;
    }
}
