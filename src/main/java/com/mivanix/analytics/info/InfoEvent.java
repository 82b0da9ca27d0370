/*
 * Builds one analytics event record tagged with OpType "event" and serializes it to JSON. The
 * record is tied to the latest stored session through the newest SId in the shared SqliteAdatper.
 * The context constructor stamps the event time, fixes the count at 1 and turns the caller's map
 * into a JSON string for EventTag. The empty constructor leaves every field null.
 */
package com.mivanix.analytics.info;

import android.content.Context;
import android.util.Log;

import com.mivanix.analytics.config.InterConfig;
import com.mivanix.analytics.util.ExtLog;
import com.mivanix.analytics.util.Util;

import java.util.Map;

import org.json.JSONObject;

public class InfoEvent implements IInfoBase {
	public String strOpType;// 操作类型，event事件
	public String strDeviceId;// 硬件设备id
	public String strSId;// SId
	public String strHMCDeviceId;// 硬件设备id
	public String strEventTime;// 事件开始时间
	public String strEventName;// 事件名称
	public String strEventCount;// 事件统计个数
	public String strCookieId;// CookieId
	public String strRequestId;// requestId
	public String strEventTag;// eventTag

	public InfoEvent() {

	}

	/**
	 * 获得指定的事件数据
	 * 
	 * @param iContext
	 *            上下文
	 * @param iEventName
	 *            事件名称
	 * @param iRequestId
	 *            请求id
	 * @param map
	 *            事件自定义信息
	 */
	public InfoEvent(Context iContext, String iEventName, String iRequestId,
			Map<String, String> map) {
		this.strOpType = "event";
		this.strDeviceId = Util.getDeviceId(iContext);
		// Goes through getSingleInstance(Context), which creates the application singleton if it
		// is absent, so this works even before initAppInstance has been called.
		this.strSId = InfoApplication.getSingleInstance(iContext)
				.getSqlitAdatper().getNewestSId();
		this.strHMCDeviceId = InterConfig.HMC_DEVICEID;
		this.strEventName = iEventName;
		this.strEventCount = "1";
		this.strCookieId = InterConfig.COOKIE_ID;
		this.strRequestId = iRequestId;
		this.strEventTag = getEventTagString(map);

		// Uses the same clock adjustment as active records: the current time minus
		// InterConfig.DIFF_TIME.
		this.strEventTime = Util.convertTimespanToDatetime(System
				.currentTimeMillis()
				- InterConfig.DIFF_TIME);
	}

	@Override
	public JSONObject getJSONObject() {
		// EventTag holds the map already rendered as text, so it is sent as a JSON string value
		// rather than as a nested object. Fields that are null are omitted.
		JSONObject infoEventObj = new JSONObject();
		try {
			infoEventObj.put("OpType", strOpType);
			infoEventObj.put("SId", strSId);
			infoEventObj.put("HMCDeviceId", strHMCDeviceId);
			infoEventObj.put("EventTime", strEventTime);
			infoEventObj.put("EventName", strEventName);
			infoEventObj.put("EventCount", strEventCount);
			infoEventObj.put("CookieId", strCookieId);
			infoEventObj.put("requestId", strRequestId);
			infoEventObj.put("EventTag", strEventTag);
			Util.debugJsonObject(getClass().getName(), infoEventObj);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString(), e);
			ExtLog.writeToLog(e);
		}
		return infoEventObj;
	}

	@Override
	public String toJsonString() {
		return getJSONObject().toString();
	}

	/**
	 * 获取jsonString
	 * 
	 * @param map
	 * @return
	 */
	private String getEventTagString(Map<String, String> map) {
		String jsonStr = "";
		JSONObject jsonObj = new JSONObject(map);
		Util.debugJsonObject("getEventTagString", jsonObj);
		jsonStr = jsonObj.toString();
		return jsonStr;
	}

}
