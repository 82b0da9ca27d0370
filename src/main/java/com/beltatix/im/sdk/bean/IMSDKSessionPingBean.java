/*
 * Carries a "ping" message whose payload is whatever shape Gson parses. getSendObj returns null,
 * so no outgoing data object is produced.
 */
package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class IMSDKSessionPingBean extends IMSDKSessionBaseBean implements Serializable {

    public Object data;

    public IMSDKSessionPingBean() {
        type = "ping";
    }

    public Object getData() {
        return data;
    }

    public void setData(Object mdata) {
        data = mdata;
    }

    @Override
    public String DataToJsonStr() {
        return new Gson().toJson(data);
    }

    @Override
    public Object JsonStrToData(String json_str) {
        // With Object.class, Gson chooses the shape: JSON objects become maps, arrays become
        // lists, and numbers become Double.
        data = new Gson().fromJson(json_str,Object.class);
        return data;
    }

    @Override
    public Object getDataObj() {
        return data;
    }

    @Override
    public Object getSendObj() {
        // Through SendQueueBean this null becomes the data of the SendBean.
        return null;
    }

    @Override
    public boolean getDataIsNull(){
        if(data == null){
            return true;
        }
        return false;
    }
}
