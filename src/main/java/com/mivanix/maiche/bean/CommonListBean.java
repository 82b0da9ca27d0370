/*
 * Read-only holder of a commenter's name and comment text, with getters only.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * User comment shown with a dealer quotation.
 */
public class CommonListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There are no setters, so both fields are filled by reflection or deserialization.
     */
    private String UserName;
    private String Content;

    public String getUserName() {
        return UserName;
    }

    public String getContent() {
        return Content;
    }
}
