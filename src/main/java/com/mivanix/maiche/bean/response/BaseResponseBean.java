/*
 * Holds the common envelope of an API response: result flag, error code, user message, extra info,
 * encryption flag and the raw JSON string. getJsonOBJ parses the raw string with fastjson into a
 * requested class and caches the object until setJSON replaces the string.
 */
package com.mivanix.maiche.bean.response;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 
 * @description 接口返回统一消息格式BEAN
 *
 */
public class BaseResponseBean implements Serializable {


	private static final long serialVersionUID = 5926220837804596319L;
	/**
	 * This is the error code that isTokenExpire compares against. The comparison is on strings, so
	 * a null ErrorCodeS yields false.
	 */
	private static final String TOKENISEXPIRE = "103";
	
	boolean Result;
	
	//原始JSON串
	private String jsonStr;
	//服务器返回错误号
	private String ErrorCodeS;
	//用户错误信息
	private String ErrorMsg;
	//错误扩展信息
	private String ErrorExtendInfo;
	//是否加密
	private boolean IsEncrypt;
	/**
	 * 反射的解析的对象
	 */
	private Object mObj;

	/**
	 * 获取JSON串
	 * 
	 * @return
	 */
	public String getJSON() {
		return jsonStr;
	}

	/**
	 * 设定JSON串
	 * 
	 * @param json
	 */
	public void setJSON(String json) {
		// Clearing the cache here forces the next getJsonOBJ to parse the new string instead of
		// returning the old object.
		mObj = null;
		this.jsonStr = json;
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

	public boolean isTokenExpire(){
		return TOKENISEXPIRE.equals(this.ErrorCodeS);
	}
	/**
	 * 将JSON串解析为指定类型的对象，首次解析后缓存结果
	 * 
	 * @param tyClass
	 * @return
	 */
	public <T> T getJsonOBJ(Class<T> tyClass) {
		// After the first call, the cached object is returned whatever class is passed. Mixing
		// classes on one instance therefore needs setJSON in between.
		if (mObj == null) {
			mObj = JSON.parseObject(jsonStr, tyClass);
		}
		return (T) mObj;
	}

	/**
	 * 获取加密标识
	 */
	public boolean isIsEncrypt() {
		return IsEncrypt;
	}

	/**
	 * 设定加密标识
	 */
	public void setIsEncrypt(boolean isEncrypt) {
		this.IsEncrypt = isEncrypt;
	}
}
