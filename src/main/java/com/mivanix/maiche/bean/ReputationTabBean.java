/*
 * Holds one category tab as an id and a name; the fields are private with getters only, so no
 * caller can set them directly.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Category tab of the word-of-mouth list (Categories).
 */
public class ReputationTabBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String CategoryId;
    private String CategoryName;

    public String getCategoryId() {
        return CategoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }
}
