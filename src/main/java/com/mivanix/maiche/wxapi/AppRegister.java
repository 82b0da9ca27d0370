/*
 * Registers this app's WeChat app ID with the WeChat SDK each time a matching broadcast arrives.
 */
package com.mivanix.maiche.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivanix.maiche.utils.Tool;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信注册BroadCastReceiver：收到广播时，
 * 在onReceive（）方法内部向微信注册自己的appId
 *
 */
public class AppRegister extends BroadcastReceiver {

	//注册到微信
	public void onReceive(Context context, Intent intent) {
		// The app ID is read from the receiving context, once here and again for registration
		// below.
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context,Tool.getWXAppId(context));
		// Registration reuses the same ID the API instance was created with.
		msgApi.registerApp(Tool.getWXAppId(context));
	}
}
