package com.beltatix.im.sdk.bean;

import com.google.gson.Gson;
import com.beltatix.im.sdk.SocketConstant;
import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File message carrying an IMSDKFileDataBean. DataToJsonStr and JsonStrToData round-trip the whole
 * bean with Gson, while getSendObj builds a smaller JSON object for sending. data must be set
 * before getSendObj is called.
 */
public class IMSDKSessionFileBean extends IMSDKSessionBaseBean implements Serializable {
	public IMSDKSessionFileBean(){
		super();
		this.type=SocketConstant.TYPE_FILE;
	}	
	public IMSDKSessionFileBean(String To,String Group){
		super(SocketConstant.TYPE_FILE, Utils.getGUID(), To,Group,Utils.getTimeGMT8(System.currentTimeMillis()));
	}	
	
	public IMSDKFileDataBean data;

	public IMSDKFileDataBean getData() {
		return data;
	}

	public void setData(IMSDKFileDataBean m_data) {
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
	 * Null input clears data. A Gson parse failure is swallowed, leaving data unchanged and
	 * returning null.
	 */
	@Override
	public Object JsonStrToData(String json_str) {
		Object result=null;
		if(json_str==null)
			data=null;
		else{
			try {
				Gson gson = new Gson();
				data=gson.fromJson(json_str, IMSDKFileDataBean.class);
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
	 * Only path, name, size, md5 and comment are sent; the download, upload and thumbnail URLs are
	 * left out.
	 */
	@Override
	public Object getSendObj() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("path", this.data.getPath());
			obj.put("name", this.data.getName());
			// getSize has already tried the lazy computation. If it still gives "", the size is
			// requested once more from Utils here, and the same holds for md5 below.
			obj.put("size", this.data.getSize().equals("")?
					Utils.getFileSizeB(this.data.getPath()):this.data.getSize());
			obj.put("md5", this.data.getMd5().equals("")?
					Utils.getFileMD5(this.data.getPath()):this.data.getMd5());
			obj.put("comment", this.data.getComment());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
