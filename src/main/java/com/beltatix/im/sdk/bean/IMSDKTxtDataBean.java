/*
 * Holds the content string of a text or link message; Gson maps the JSON key content onto the
 * field of the same name.
 */
package com.beltatix.im.sdk.bean;

import java.io.Serializable;

public class IMSDKTxtDataBean implements Serializable {

    public IMSDKTxtDataBean(String Content){
        content = Content;
    }

    public IMSDKTxtDataBean(){}

    public String content;

    public String getContent() {
        return content;
    }

    public void setContent(String Content) {
        content = Content;
    }
}
