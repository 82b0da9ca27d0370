/*
 * Supplies a fallback RESTHttpConfig that configures and transforms nothing. Encode and decode
 * hand the resource back unchanged, the user is never reported as logged in, relogin is off, and
 * the login callbacks do nothing. The token, user agent, source and platform values are empty
 * strings.
 */
package com.mivanix.eputils.http;

import android.content.Context;

import java.util.LinkedHashMap;

public class DefaultRESTHttpConfig implements RESTHttpConfig
{

	@Override
	public String getLoginURL()
	{
		return "https://api.shop.example/User/Users/LoginPost";
	}

	@Override
	public String getUserTokenKey()
	{
		 return "0";
	}

	@Override
	public boolean isUserLogin()
	{
		 return false;
	}

	@Override
	public String getUserTokenValue()
	{
		 return "";
	}

	@Override
	public String decode(Context context , String resource)
	{
		 return resource;
	}

	@Override
	public void onLoginSucess(Context context , String retJsonString)
	{
		
	}

	@Override
	public void onLoginError(Context context)
	{
	}

	@Override
	public String encode(Context context, String resource)
	{
		return resource;
	}

	@Override
	public String encodeKey(Context context, String key)
	{
		// Ignores the key argument and returns the same fixed string on every call.
		return "KEY_HERE";
	}

	@Override
	public boolean isSupportRelogin()
	{
		return false;
	}

	@Override
	public String[] getExcludeUrlsByRelogin()
	{
		// Null is returned here rather than an empty array, and getLoginParams below does the
		// same.
		return null;
	}

	@Override
	public LinkedHashMap<String, String> getLoginParams()
	{
		return null;
	}

	@Override
	public String getUserAgent()
	{
		 return "";
	}

	@Override
	public String getAppSource(Context context)
	{
		return "";
	}

	@Override
	public String getPlatform(Context context)
	{
		return "";
	}

}
