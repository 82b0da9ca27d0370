/*
 * Carries a "link" message whose payload is a single content string, reusing the text payload
 * type. The payload can be written out as a Gson JSON string, rebuilt from one, or put into an
 * org.json object for sending. The header fields come from the base class.
 */
package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;
import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKSessionLinkBean extends IMSDKSessionBaseBean implements Serializable {
    //{"type":"link","to":"","group":"","msg_id":"{GUID-1}",
    // data:{"content":"@USER-1 this is content."},
    // "msg_time":"2018-01-01 12:01:00.567"}
    public IMSDKTxtDataBean data;

    public IMSDKSessionLinkBean() {
        type = "link";
    }

    /**
     * Like the other session beans, this draws a new GUID and the current time on every call.
     */
    public IMSDKSessionLinkBean(String To, String Group){
        super("link",
                Utils.getGUID(), To,  Group, Utils.getTimeGMT8(System.currentTimeMillis()));
    }

    public IMSDKTxtDataBean getData() {
        return data;
    }

    public void setData(IMSDKTxtDataBean mdata) {
        data = mdata;
    }

    @Override
    public String DataToJsonStr() {
        // A null payload gives null instead of a JSON string.
        if(data == null){
            return null;
        }
        return new Gson().toJson(data);
    }

    @Override
    public Object JsonStrToData(String json_str) {
        // A null input clears the payload as well as returning null.
        if(json_str == null){
            data = null;
            return null;
        }
        try{
            data = new Gson().fromJson(json_str,IMSDKTxtDataBean.class);
            return data;
        }
        catch (Exception ex){
            return null;
        }
    }

    @Override
    public Object getDataObj() {
        return data;
    }

    @Override
    public Object getSendObj() {
        JSONObject sendObj = new JSONObject();
        try {
            // Only the content key goes into the send object; header fields such as to and group
            // are not part of it.
            sendObj.put("content",data.getContent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendObj;
    }

    @Override
    public boolean getDataIsNull(){
        if(data == null){
            return true;
        }
        return false;
    }
}
