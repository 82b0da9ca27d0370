package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;
import com.beltatix.im.sdk.SocketConstant;
import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * History request whose payload is an IMSDKCommandHistoryDataBean carrying lastTick. getSendObj
 * sends only {"lastTick": value}, while DataToJsonStr and JsonStrToData round-trip the whole
 * payload with Gson. data must be set before getSendObj is called, because that method reads it
 * unguarded.
 */
public class IMSDKCommandHistoryBean extends IMSDKSessionBaseBean implements Serializable {
	public IMSDKCommandHistoryBean(){
		super();
		this.type=SocketConstant.TYPE_HISTORY;
	}
	
	public IMSDKCommandHistoryBean(String To,String Group){
		super(SocketConstant.TYPE_HISTORY, Utils.getGUID(), To,Group,Utils.getTimeGMT8(System.currentTimeMillis()));
	}
	
	public IMSDKCommandHistoryDataBean data;

	public IMSDKCommandHistoryDataBean getData() {
		return data;
	}

	public void setData(IMSDKCommandHistoryDataBean m_data) {
		data = m_data;
	}

	@Override
	public String DataToJsonStr() {
		if(data==null)
			return null;
		Gson gson = new Gson();
		return gson.toJson(data);
	}
	
	/**
	 * Null input clears data and returns null. A parse failure is swallowed, leaves data as it was
	 * and also returns null, so a null result does not show which case happened.
	 */
	@Override
	public Object JsonStrToData(String json_str) {
		Object result=null;
		if(json_str==null)
			data=null;
		else{
			try {
				Gson gson = new Gson();
				data=gson.fromJson(json_str, IMSDKCommandHistoryDataBean.class);
				result=data;
			} catch (Exception e) {
			}
		}
		return result;
	}

	@Override
	public boolean getDataIsNull() {
		return data==null;
	}

	@Override
	public Object getDataObj() {
		return this.data;
	}

	/**
	 * A JSONException here is only printed, and the object is returned possibly without lastTick.
	 */
	@Override
	public Object getSendObj() {
		JSONObject json=new JSONObject();
		try {
			json.put("lastTick", data.getLastTick());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
