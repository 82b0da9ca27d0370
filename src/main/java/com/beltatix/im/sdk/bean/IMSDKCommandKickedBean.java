package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;
import com.beltatix.im.sdk.SocketConstant;

import java.io.Serializable;

/**
 * Kill-type message whose payload is whatever JSON Gson parses into a plain Object, such as maps
 * and lists, with numbers read as doubles. message is a separate text field that neither JSON
 * method touches, and getSendObj always returns null.
 */
public class IMSDKCommandKickedBean extends IMSDKSessionBaseBean implements Serializable{
	public Object data;
	public String message;
	public IMSDKCommandKickedBean() {
		super();
		this.type=SocketConstant.TYPE_KILL;
	}
	
	public Object getData() {
		return data;
	}

	public void setData(Object m_data) {
		data = m_data;
	}

	@Override
	public String DataToJsonStr() {
		Gson gson = new Gson();
		return gson.toJson(data);
	}

	/**
	 * No null or error guard here, unlike the other beans; a parse exception propagates to the
	 * caller.
	 */
	@Override
	public Object JsonStrToData(String json_str) {
		Gson gson = new Gson();
		data =gson.fromJson(json_str, Object.class);
		return data;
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
		return null;
	}
	
	public void setMessage(String msg){
		this.message=msg;
	}
	
	public String getMessage(){
		return this.message;
	}
}
