package com.beltatix.im.sdk.bean;

import com.beltatix.im.sdk.SocketConstant;
import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

/**
 * Disconnect command with no payload: every data hook returns null and getDataIsNull is always
 * true, so callers treat it as carrying no data. The two-argument constructor stamps a new Utils
 * GUID and the current time.
 */
public class IMSDKCommandDisconnectBean extends IMSDKSessionBaseBean implements Serializable {
	public IMSDKCommandDisconnectBean(){
		super();
		this.type=SocketConstant.TYPE_DISCONNECT;
	}
	public IMSDKCommandDisconnectBean(String To,String Group){
		super(SocketConstant.TYPE_DISCONNECT, Utils.getGUID(), To,Group,Utils.getTimeGMT8(System.currentTimeMillis()));
	}

	@Override
	public Object getSendObj() {
		return null;
	}

	@Override
	public Object getDataObj() {
		return null;
	}

	@Override
	public String DataToJsonStr() {
		return null;
	}

	@Override
	public Object JsonStrToData(String json_str) {
		return null;
	}

	@Override
	public boolean getDataIsNull() {
		return true;
	}
}
