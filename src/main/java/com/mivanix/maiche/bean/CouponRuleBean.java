/*
 * Read-only holder of one coupon rule's title and content, both text with getters only.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * One usage rule of a coupon.
 */
public class CouponRuleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Title;
    private String Content;

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }
}
