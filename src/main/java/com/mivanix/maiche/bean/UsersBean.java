/*
 * Holds the signed-in user: ids, name, mobile number, access token and secret, bind status, a
 * numeric type id and two display flags. All of them are private and have getters only.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Signed-in user returned by the login/bind calls. BindStatus "0" means the third-party account
 * is not bound yet; UserAccessToken/UserAccessSecret are kept as TokenKey/TokenValue.
 */
public class UsersBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String UserId;
    private String UserName;
    private String Mobile;
    private String UserAccessToken;
    private String UserAccessSecret;
    private String BindStatus;
    private int TypeId;
    /**
     * ShowBox and IsShowCoupon are strings rather than booleans, so callers compare their text.
     * TypeId is the only numeric field.
     */
    private String ShowBox;
    private String IsShowCoupon;

    public String getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getUserAccessToken() {
        return UserAccessToken;
    }

    public String getUserAccessSecret() {
        return UserAccessSecret;
    }

    public String getBindStatus() {
        return BindStatus;
    }

    public int getTypeId() {
        return TypeId;
    }

    public String getShowBox() {
        return ShowBox;
    }

    public String getIsShowCoupon() {
        return IsShowCoupon;
    }
}
