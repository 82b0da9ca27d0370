package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;
import com.beltatix.im.sdk.SocketConstant;
import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Custom message whose payload is an org.json JSONObject stored both as data and, when sent, as
 * sendObj. JsonStrToDataEx separately decodes any JSON string into a caller-chosen class with
 * Gson.
 */
public class IMSDKSessionCustomBean extends IMSDKSessionBaseBean implements Serializable {
	public IMSDKSessionCustomBean(){
		super();
		this.type=SocketConstant.TYPE_CUSTOM;
	}	
	public IMSDKSessionCustomBean(String To,String Group){
		super(SocketConstant.TYPE_CUSTOM, Utils.getGUID(), To,Group,Utils.getTimeGMT8(System.currentTimeMillis()));
	}
	
	public JSONObject data;
	public JSONObject sendObj;
	
	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject m_data) {
		data = m_data;
	}

	@Override
	public String DataToJsonStr() {
		if(data==null)
			return null;
		return data.toString();
	}
	
	/**
	 * Parses with org.json. A malformed string is swallowed, keeping the previous data and
	 * returning null. Null input clears data.
	 */
	@Override
	public Object JsonStrToData(String json_str) {
		Object result=null;
		if(json_str==null)
			data=null;
		else{
			try {
				data=new JSONObject(json_str);
				result=data;
			} catch (Exception e) {
			}
		}
		return result;
	}

	@SuppressWarnings("hiding")
	public <T> T JsonStrToDataEx(String json_str,Class<T> classOfT) {
		Gson gson = new Gson();
		return gson.fromJson(json_str, classOfT);
	}
	
	@Override
	public boolean getDataIsNull() {
		return data==null;
	}

	@Override
	public Object getDataObj() {
		return this.data;
	}

	@Override
	public Object getSendObj() {
		// sendObj becomes the same JSONObject instance as data, so changes to either are seen
		// through both.
		this.sendObj=this.data;
		return this.sendObj;
	}
}
