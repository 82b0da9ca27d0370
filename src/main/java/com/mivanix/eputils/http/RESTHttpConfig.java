/*
 * Gathers what a REST client needs to be configured: the login endpoint and relogin parameters,
 * the user token key and value, encode and decode hooks around transmission, login success and
 * failure callbacks, and User-Agent fields. Every method is abstract, so an implementer such as
 * DefaultRESTHttpConfig must supply all of them.
 */
package com.mivanix.eputils.http;

import android.content.Context;

import java.util.LinkedHashMap;

public interface RESTHttpConfig
{
	//是否支持重新登录处理模式
	public boolean isSupportRelogin();
	
	//需要判断是否需要重新登录的过滤的URL列表
	public String[] getExcludeUrlsByRelogin();
	
	//取得登录地址
	public String getLoginURL();
	
	//取得重新登录时向服务器提交的LoginParams
	public LinkedHashMap<String, String> getLoginParams();
	
	//取得用户Token的key名称
	public String getUserTokenKey();
	
	//判断用户已登陆
	public boolean isUserLogin();
	
	//取得用户Token对应的参数值
	public String getUserTokenValue();
	
	//解码
	public String decode(Context context, String resource);
	
	//用户登录成功处理
	public void onLoginSucess(Context context, String cookies);
	
	//用户登录失败处理
	public void onLoginError(Context context);
	
	//加密(发送前处理)
	public String encode(Context context, String resource);
	
	//加密(将KEY像后台传输之前的加密处理，即发送前处理)
	public String encodeKey(Context context, String resource);
	
	//取得头部标识信息
	public String getUserAgent();
	
	//取得User-Agent中的应用来源标识
	public String getAppSource(Context context);
	
	//取得User-Agent中的平台标识
	public String getPlatform(Context context);
}
