/*
 * Holds one process-wide application object carrying a generated session ID, a user ID and a sync
 * timestamp, plus lazy access to a SqliteAdatper built on the stored Context. initAppInstance and
 * the context-taking methods create the object on first use and return the same one afterward, so
 * the first Context passed is the one kept. The no-argument getSingleInstance only reads the
 * object and can return null. getJSONObject refreshes SyncTimeStamp as a side effect.
 */
package com.mivanix.analytics.info;

import android.content.Context;
import android.util.Log;

import com.mivanix.analytics.data.SqliteAdatper;
import com.mivanix.analytics.util.Util;

import org.json.JSONObject;

/**
 * 上下文类
 * 
 */
public class InfoApplication implements IInfoBase {

	/**
	 * session ID
	 */
	public String SessionID = "";
	/**
	 * 版本号
	 */
	public String Version = "1";

	private static InfoApplication mInfoApp = null;
	private SqliteAdatper mSqliteAdatper = null;

	public String SyncTimeStamp = "";
	public String UserId = "";

	public static final String USERID_CODE = "UserId";
	public static final String INFOAPPLICATION_CODE = "InfoApplication";
	public static final String SESSIONID_CODE = "SessionID";
	public static final String ENDDATETIME_CODE = "EndDateTime";
	public static final String STARTDATETIME_CODE = "StartDateTime";
	public static final String STAYTIME_CODE = "StayTime";
	public static final String VERSION_CODE = "Version";

	private Context mContext = null;

	private InfoApplication(Context iContext) {
		mContext = iContext;
		// A fresh GUID is made per instance, so the session ID changes only when the singleton is
		// built again, such as in a new process.
		SessionID = Util.getGUID();
	}

	/**
	 * 取当前上下文对象
	 * 
	 * @param iContext
	 *            当前全局上下文参数
	 * @return 上下文对象
	 */
	public static InfoApplication initAppInstance(Context iContext) {
		if (mInfoApp == null) {
			mInfoApp = new InfoApplication(iContext);
		}
		return mInfoApp;
	}

	/**
	 * 获取单例上下文,但对象不存在的情况下仍然为空
	 * 
	 * @return 当前类的单例对象
	 */
	public static InfoApplication getSingleInstance() {
		return mInfoApp;
	}

	public static InfoApplication getSingleInstance(Context iContext) {
		if (mInfoApp == null) {
			mInfoApp = initAppInstance(iContext);
		}
		return mInfoApp;
	}

	/**
	 * 获取当前全局上下文参数
	 * 
	 * @return 当前全局上下文参数
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 设置使用员id
	 * 
	 * @param iContext
	 *            上下文参数
	 * @param iUserID
	 *            用户id
	 */
	public static void setUserId(Context iContext, String iUserID) {
		if (mInfoApp == null) {
			mInfoApp = initAppInstance(iContext);
		}

		// Overwrites any earlier value on the shared instance; a null is stored as it is.
		mInfoApp.UserId = iUserID;
	}

	/**
	 * 获取JSON实体，同时刷新同步时间戳
	 * 
	 * @return jsonObject
	 */
	public JSONObject getJSONObject() {
		JSONObject JsonApp = null;
		try {
			// Uses the cached device snapshot that initMachineInfo builds once. A thrown exception
			// is only logged, under the tag JSON.
			InfoDevice infodevice = InfoDevice.initMachineInfo(mContext);
			if (infodevice != null) {
				SyncTimeStamp = getSqlitAdatper().getSyncTimeStamp(infodevice);
				SyncTimeStamp = Util.getCurrentDateTime();
			}
		} catch (Exception e) {
			Log.v("JSON", e.getMessage());
		}
		return JsonApp;
	}

	/**
	 * 取JSON数据
	 * 
	 * @return json数据
	 */
	public String toJsonString() {
		JSONObject jo = getJSONObject();
		String strJson = "";
		// Gives an empty string whenever getJSONObject hands back null.
		if (jo != null) {
			strJson = jo.toString();
		}
		return strJson;
	}

	/**
	 * 获取数据库操作类
	 * 
	 * @return
	 */
	public SqliteAdatper getSqlitAdatper() {
		// Created from the stored Context on the first call and reused afterward, so every caller
		// shares one adapter.
		if (mSqliteAdatper == null) {
			mSqliteAdatper = new SqliteAdatper(mContext);
		}
		return mSqliteAdatper;
	}
}
