/*
 * Carries an "undo" message whose payload holds the msg_id of another message, as the sample JSON
 * shows. The payload can be serialized and parsed with Gson, or put into an org.json object with a
 * single msg_id key for sending.
 */
package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;
import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKSessionUndoBean extends IMSDKSessionBaseBean implements Serializable {
    //{"type":"undo","to":"","group":"","msg_id":"{GUID-1}",
    // data:{"msg_id":"The_msg_id_need_undo"},
    // "msg_time":"2018-01-01 12:01:00.567"}
    public IMSDKUndoMsgDataBean data;

    public IMSDKSessionUndoBean() {
        type = "undo";
    }

    public IMSDKSessionUndoBean(String To, String Group){
        super("undo",
                Utils.getGUID(), To,  Group, Utils.getTimeGMT8(System.currentTimeMillis()));
    }

    public IMSDKUndoMsgDataBean getData() {
        return data;
    }

    public void setData(IMSDKUndoMsgDataBean mdata) {
        data = mdata;
    }

    @Override
    public String DataToJsonStr() {
        // A null payload comes back as the JSON text null here.
        return new Gson().toJson(data);
    }

    @Override
    public Object JsonStrToData(String json_str) {
        // Gson returns null for null or empty input, while malformed JSON makes fromJson throw out
        // of this method.
        data = new Gson().fromJson(json_str,IMSDKUndoMsgDataBean.class);
        return data;
    }

    @Override
    public Object getDataObj() {
        return data;
    }

    @Override
    public Object getSendObj() {
        JSONObject sendObj = new JSONObject();
        try {
            // The id sent is the payload's msg_id, not this bean's own header msg_id.
            sendObj.put("msg_id",data.getMsg_id());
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
