package com.beltatix.im.sdk.bean;

import java.io.Serializable;

/**
 * Payload of the connect frame that opens every session. The field names are the keys the server
 * reads; an anonymous login has userName "anonymous" and an empty accessToken.
 */
public class ConnectBean implements Serializable {
    public String userType;
    public String userName;
    public String userAgent;
    public String accessToken;
    public String lastTick;

    public ConnectBean(String userType, String userName, String userAgent, String accessToken, String lastTick) {
        this.userType = userType;
        this.userName = userName;
        this.userAgent = userAgent;
        this.accessToken = accessToken;
        this.lastTick = lastTick;
    }
}
