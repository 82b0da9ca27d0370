/*
 * Holds an app update notice as four Strings read and written through plain accessors, with no
 * validation of version or address.
 */
package com.mivanix.maiche.bean;

public class VersionInfoBean
{
	// 是否更新
	private String PushType;
	/**
	 * Kept as raw text; comparing it with an installed version is left to callers.
	 */
	private String NewVer;
	// 升级地址
	private String URL;
	// 升级信息
	private String AlertMsg;

	public String getPushType()
	{
		return PushType;
	}

	public void setPushType(String pushType)
	{
		this.PushType = pushType;
	}

	public String getNewVer()
	{
		return NewVer;
	}

	public void setNewVer(String newVer)
	{
		this.NewVer = newVer;
	}

	public String getURL()
	{
		return URL;
	}

	public void setURL(String uRL)
	{
		this.URL = uRL;
	}

	public String getAlertMsg()
	{
		return AlertMsg;
	}

	public void setAlertMsg(String alertMsg)
	{
		this.AlertMsg = alertMsg;
	}
}
