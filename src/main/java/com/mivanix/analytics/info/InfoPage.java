/*
 * Records one page view, tagged OpType "page", with enter and leave times, the newest stored SId
 * and a PageTag built from a PageBean. The constructor formats both timestamps. It also flattens
 * the bean, plus the InterConfig city and user IDs, into a JSON string. getJSONObject then emits
 * the record, with that tag as a string value. The empty constructor leaves every field null.
 */
package com.mivanix.analytics.info;

import android.content.Context;
import android.util.Log;

import com.mivanix.analytics.bean.PageBean;
import com.mivanix.analytics.config.InterConfig;
import com.mivanix.analytics.util.ExtLog;
import com.mivanix.analytics.util.Util;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoPage implements IInfoBase {
	// 操作类型，page页面浏览
	public String strOpType;
	public String strDeviceId;// 硬件设备id
	public String strSId;// sid
	public String strHMCDeviceId;// 硬件设备id
	public String strPageName;// 页面名称
	public String strEnterTime;// 进入页面时间
	public String strLeaveTime;// 离开页面时间
	public String strCookieId;// CookieId
	public String strRequestId;// requestId
	public String strPageTag;// PageTag

	public InfoPage() {

	}

	/**
	 * 获得指定页面浏览页面数据
	 * 
	 * @param iContext
	 *            上下文
	 * @param iPageName
	 *            页面名称
	 * @param iEnterTime
	 *            进入时间
	 * @param iLeaveTime
	 *            离开时间，为0时记为"0"
	 * @param iRequestId
	 *            请求id
	 * @param pageBean
	 *            页面自定义信息
	 */
	public InfoPage(Context iContext, String iPageName, long iEnterTime,
			long iLeaveTime, String iRequestId, PageBean pageBean) {
		this.strOpType = "page";
		this.strDeviceId = Util.getDeviceId(iContext);
		// Same lookup as for events: the application singleton is created if needed, and its
		// adapter supplies the newest SId.
		this.strSId = InfoApplication.getSingleInstance(iContext)
				.getSqlitAdatper().getNewestSId();
		this.strHMCDeviceId = InterConfig.HMC_DEVICEID;
		this.strPageName = iPageName;
		this.strEnterTime = Util.convertTimespanToDatetime(iEnterTime);
		// A leave time of 0 is stored as the literal "0" rather than a formatted date; any other
		// value is formatted like the enter time.
		this.strLeaveTime = (iLeaveTime == 0 ? "0" : Util
				.convertTimespanToDatetime(iLeaveTime));
		this.strCookieId = InterConfig.COOKIE_ID;
		this.strRequestId = iRequestId;

		// 填充自定义页面参数
		this.strPageTag = getPageTag(pageBean);
	}

	/**
	 * 获取页面标记的jsonString
	 * 
	 * @param pageBean
	 * @return
	 */

	private String getPageTag(PageBean pageBean) {
		// pageBean must be non-null, because its getters are called directly. Fixed keys go in
		// first and map entries after them, so a map key such as "url" replaces the bean's url. A
		// JSONException stops the filling, and the partial tag is returned.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("carId", pageBean.getCarId());
			jsonObj.put("serialId", pageBean.getSerialId());
			jsonObj.put("cityId", InterConfig.CITY_ID);
			jsonObj.put("userId", InterConfig.USER_ID);
			jsonObj.put("orderId", pageBean.getOrderId());
			jsonObj.put("url", pageBean.getUrl());
			if (pageBean.getMap() != null && pageBean.getMap().size() > 0) {
				Set<String> keySet = pageBean.getMap().keySet();
				for (String key : keySet) {
					jsonObj.put(key, pageBean.getMap().get(key));
				}
			}
		} catch (JSONException e) {
			Log.e(getClass().getName(), e.toString(), e);
			ExtLog.writeToLog(e);
		}
		return jsonObj.toString();
	}

	@Override
	public JSONObject getJSONObject() {
		JSONObject infoPageObj = new JSONObject();
		try {
			infoPageObj.put("OpType", strOpType);
			infoPageObj.put("SId", strSId);
			infoPageObj.put("HMCDeviceId", strHMCDeviceId);
			infoPageObj.put("PageName", strPageName);
			infoPageObj.put("EnterTime", strEnterTime);
			infoPageObj.put("LeaveTime", strLeaveTime);
			infoPageObj.put("CookieId", strCookieId);
			infoPageObj.put("requestId", strRequestId);
			infoPageObj.put("PageTag", strPageTag);
		} catch (JSONException e) {
			Log.e(getClass().getName(), e.toString(), e);
			ExtLog.writeToLog(e);
		}
		return infoPageObj;
	}

	@Override
	public String toJsonString() {
		return getJSONObject().toString();
	}
}
