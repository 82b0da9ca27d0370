/*
 * Carries a "text" message whose payload is one content string, possibly holding an @ mention. The
 * payload can be turned into a Gson JSON string, parsed back from one, or put into an org.json
 * object for sending. The header fields come from the base class.
 */
package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;
import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKSessionTxtBean extends IMSDKSessionBaseBean implements Serializable {
    //{"type":"text","to":"","group":"","msg_id":"{GUID-1}",
    // data:{"content":"@USER-1 this is content."},
    // "msg_time":"2018-01-01 12:01:00.567"}
    public IMSDKTxtDataBean data;

    public IMSDKSessionTxtBean() {
        type = "text";
    }

    /**
     * A new GUID and the current time are drawn on every call, so ids never repeat between
     * instances built this way.
     */
    public IMSDKSessionTxtBean(String To, String Group){
        super("text",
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
        // No payload means null here, not the JSON text "null".
        if(data == null){
            return null;
        }
        return new Gson().toJson(data);
    }

    @Override
    public Object JsonStrToData(String json_str) {
        // A null input resets the payload to null.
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
            // The send object holds only content; the recipient and group travel on the SendBean
            // instead.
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
