/*
 * Holds one server response: a result flag, an error code, a message and extra info, plus a JSON
 * string payload. getJsonOBJ parses that payload with Gson on its first call and caches the
 * result. setJSON clears the cache, so the next getJsonOBJ call parses the new string.
 */
package com.mivanix.eputils.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.io.StringReader;

/**
 * 用来接收服务器返回的数据
 */
public class BaseResponseBean implements Serializable {
    /**
     * Error code that isTokenExpire compares against; nothing else in this class reads it.
     */
    private static final String TOKENISEXPIRE = "103";
    private static final long serialVersionUID = 5926220837804596319L;


    /**
     * 服务器端返回的Json，它里面包含了子json对象
     */
    private String JSON;
    /**
     * 服务器返回错误码
     */
    private String ErrorCodeS;
    /**
     * 服务器端返回的错误扩展信息
     */
    private String ErrorExtendInfo;
    /**
     * 错误原因
     */
    private String ErrorMsg;
    /**
     * 是否调用成功
     */
    boolean Result;

    /**
     * Object from the last getJsonOBJ parse; null means the current JSON has not been parsed yet.
     */
    private Object mObj;

    public String getJSON() {
        return JSON;
    }

    /**
     * Non-empty input is stored trimmed of surrounding whitespace; null or empty input is stored
     * as given. Either way the cached object is dropped.
     */
    public void setJSON(String jSON) {
        this.mObj = null;
        if (!TextUtils.isEmpty(jSON)) {
            this.JSON = jSON.trim();
        } else {
            this.JSON = jSON;
        }
    }

    public String getErrorCodeS() {
        return ErrorCodeS;
    }

    public void setErrorCodeS(String errorCode) {
        this.ErrorCodeS = errorCode;
    }

    public String getErrorExtendInfo() {
        return ErrorExtendInfo;
    }

    public void setErrorExtendInfo(String errorExtendInfo) {
        this.ErrorExtendInfo = errorExtendInfo;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.ErrorMsg = errorMsg;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        this.Result = result;
    }

    public boolean isTokenExpire() {
        // A null or empty code gives false, so equals is never reached with a null receiver.
        return TextUtils.isEmpty(ErrorCodeS) ? false : ErrorCodeS.equals(TOKENISEXPIRE);
    }

    /**
     * The cached object is returned whatever tyClass is passed, so callers must ask for the same
     * class each time until setJSON resets the cache. A null JSON makes the StringReader
     * constructor throw a NullPointerException.
     */
    public <T> T getJsonOBJ(Class<T> tyClass) {
        if (mObj == null) {
            Gson gson = new Gson();
            StringReader reader = new StringReader(JSON);
            mObj = gson.fromJson(reader,tyClass);
            reader.close();
        }
        return (T) mObj;
    }

    private boolean IsEncrypt;
    private boolean IsNeedValiCode;
    private String ExtInfo;

    public boolean isIsEncrypt() {
        return IsEncrypt;
    }

    public void setIsEncrypt(boolean isEncrypt) {
        IsEncrypt = isEncrypt;
    }

    public boolean isIsNeedValiCode() {
        return IsNeedValiCode;
    }

    public void setIsNeedValiCode(boolean isNeedValiCode) {
        IsNeedValiCode = isNeedValiCode;
    }

    public String getExtInfo() {
        return ExtInfo;
    }

    public void setExtInfo(String extInfo) {
        ExtInfo = extInfo;
    }
}
