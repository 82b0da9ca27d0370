/*
 * Carries an image message: a file payload plus the header fields (type, id, recipient, group,
 * time) kept by the base class. The payload moves in three forms: the data field itself, a Gson
 * JSON string through DataToJsonStr and JsonStrToData, and an org.json object from getSendObj.
 * When building that object, getSendObj fills in a blank size or md5 from the file at the
 * payload's path. getDataIsNull lets callers check whether a payload has been set.
 */
package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;
import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKSessionImgBean extends IMSDKSessionBaseBean implements Serializable {
    //{"type":"image","to":"","group":"","msg_id":"{GUID-1}",
    // data:{"path":"","name":"",size:0,"md5":"","comment":""},
    // "msg_time":"2018-01-01 12:01:00.567"}
    public IMSDKFileDataBean data;

    /**
     * Only the type is assigned here; id, recipient, group and time are left for setters or
     * deserialization to fill.
     */
    public IMSDKSessionImgBean() {
        type = "image";
    }

    /**
     * Each call draws a fresh id from Utils.getGUID and stamps the current clock through
     * Utils.getTimeGMT8, so two beans built from the same arguments still get different ids.
     */
    public IMSDKSessionImgBean(String To, String Group){
        super("image",
                Utils.getGUID(), To,  Group, Utils.getTimeGMT8(System.currentTimeMillis()));
    }

    public IMSDKFileDataBean getData() {
        return data;
    }

    public void setData(IMSDKFileDataBean mdata) {
        data = mdata;
    }

    @Override
    public String DataToJsonStr() {
        // A missing payload gives null rather than a JSON string.
        if(data == null){
            return null;
        }
        return new Gson().toJson(data);
    }

    @Override
    public Object JsonStrToData(String json_str) {
        // A null input also clears the stored payload, so the bean ends up with no data.
        if(json_str == null){
            data = null;
            return null;
        }
        try{
            data = new Gson().fromJson(json_str,IMSDKFileDataBean.class);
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
            sendObj.put("path",data.getPath());
            sendObj.put("name",data.getName());
            // An empty size means not yet known, so it is read from the file at path through
            // Utils.getFileSizeB. Any other value is sent as it stands, and md5 follows the same
            // rule with Utils.getFileMD5.
            sendObj.put("size",data.getSize().equals("")?Utils.getFileSizeB(data.getPath()):data.getSize());
            sendObj.put("md5", data.getMd5().equals("")?Utils.getFileMD5(data.getPath()): data.getMd5());
            sendObj.put("comment",data.getComment());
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
