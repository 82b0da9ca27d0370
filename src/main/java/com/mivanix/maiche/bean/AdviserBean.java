/*
 * Serializable holder for an adviser's contact details (name, mobile, WeiXinCode, photo and link),
 * plus the adviser's id and the owning user's id. Every field is a String with a getter and a
 * setter.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * The user's adviser, from the AdviserInfo object of GetAdviser; stored in table AdviserInfo
 * (one row per user).
 */
public class AdviserBean implements Serializable {

    /**
     * A fixed version id, so stored instances still deserialize after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String AdviserId;
    private String AdviserName;
    private String Mobile;
    private String WeiXinCode;
    private String Photo;
    private String Url;
    /**
     * Identifies the user who owns this record, not the adviser; keep it distinct from AdviserId.
     */
    private String UserId;

    public String getAdviserId() {
        return AdviserId;
    }

    public void setAdviserId(String adviserId) {
        AdviserId = adviserId;
    }

    public String getAdviserName() {
        return AdviserName;
    }

    public void setAdviserName(String adviserName) {
        AdviserName = adviserName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getWeiXinCode() {
        return WeiXinCode;
    }

    public void setWeiXinCode(String weiXinCode) {
        WeiXinCode = weiXinCode;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
