package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;
import com.beltatix.im.sdk.SocketConstant;

import java.io.Serializable;

/**
 * Ack message whose payload is any Gson-parsed Object. Unlike the other beans, DataToJsonStr gives
 * "" rather than null when there is no data, and getSendObj always returns null.
 */
public class IMSDKSessionACKBean extends IMSDKSessionBaseBean implements Serializable{
	public IMSDKSessionACKBean(){
		super();
		this.type=SocketConstant.TYPE_ACK;
	}

	public Object data;
	
	public Object getData() {
		return data;
	}

	public void setData(Object m_data) {
		this.data = m_data;
	}

	@Override
	public String DataToJsonStr() {
		if(data==null)
			return "";
		Gson gson = new Gson();
		return gson.toJson(data);
	}
	
	@Override
	public Object JsonStrToData(String json_str) {
		// Null input clears data; otherwise the JSON is parsed, and any parse exception reaches
		// the caller.
		if(json_str==null)
			data=null;
		else
		{
			Gson gson = new Gson();
			data=gson.fromJson(json_str, Object.class);
		}
		return data;
	}

	@Override
	public boolean getDataIsNull() {
		return data==null;
	}

	@Override
	public Object getDataObj() {
		return data;
	}

	@Override
	public Object getSendObj() {
		return null;
	}
}
