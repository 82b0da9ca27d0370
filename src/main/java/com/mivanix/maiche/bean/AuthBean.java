package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Result of a third-party sign-in. jsonData holds the platform's profile map as JSON text.
 */
public class AuthBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String access_token;
    private String nickname;
    private String jsonData;

    public String getUid() {
        return uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
