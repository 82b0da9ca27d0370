/*
 * Captures a snapshot of the device, SIM, app and configuration at app launch and turns it into a
 * flat JSON record tagged with OpType "active". The context constructor fills every field from
 * Build, Util helpers and InterConfig statics. It then derives strSId as an uppercase MD5 of those
 * values. getJSONObject maps each field to a fixed key, and toJsonString serializes that object.
 * The empty constructor leaves every field null so a caller can fill them by hand.
 */
package com.mivanix.analytics.info;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mivanix.analytics.config.InterConfig;
import com.mivanix.analytics.util.ExtLog;
import com.mivanix.analytics.util.SecurityUtil;
import com.mivanix.analytics.util.Util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class InfoActive implements IInfoBase {
	public String strOpType;// 操作类型，active启动
	public String strBoard;// 手机型号
	public String strBrand;// 手机品牌
	public String strDeviceId;// 硬件设备id
	public String strHMCDeviceId;// 硬件设备id
	public String strOSVersion;// 系统版本号
	public String strSimId;// sim编号
	public String strSimOperatorName;// 运行商名称
	public String strAppId;// APPID
	public String strOS;// 操作系统
	public String strResolution;// 分辨率
	public String strAPPVersionName;// APP版本名称
	public String strAPPVersionCode;// APP版本号
	public String strChannelName;// 渠道名称
	public String strNetWorkType;// 网络类型
	public String strCookieId;// CookieId
	public String strActiveTime;// 启动时间
	/**
	 * Stays null until the context constructor computes it. With the empty constructor, the caller
	 * must set it or call getSId after filling the fields.
	 */
	public String strSId = null;// sid，由设备及应用信息的MD5生成

	public InfoActive() {

	}

	/**
	 * 获取活跃信息
	 * 
	 * @param iContext
	 *            上下文参数
	 */
	public InfoActive(Context iContext) {
		this.strOpType = "active";
		this.strBoard = Build.MODEL;
		this.strBrand = Build.BRAND;
		this.strDeviceId = Util.getDeviceId(iContext);
		this.strHMCDeviceId = InterConfig.HMC_DEVICEID;
		this.strOSVersion = Build.VERSION.RELEASE;
		this.strSimId = Util.getSimId(iContext);
		this.strSimOperatorName = Util.getNetworkOperatorNameCN(iContext);
		this.strAppId = InterConfig.APP_ID;
		this.strOS = "android";
		this.strResolution = Util.getResolution(iContext);
		this.strAPPVersionName = Util.getAppVersionName(iContext);
		this.strAPPVersionCode = Util.getAppVersionCode(iContext);
		this.strChannelName = InterConfig.CHANNEL_NAME;
		this.strNetWorkType = String.valueOf(Util
				.getNetWorkConnectedType(iContext));
		this.strCookieId = InterConfig.COOKIE_ID;
		// The stamp is the local clock minus InterConfig.DIFF_TIME. With currentTimeMillis 10,000
		// and DIFF_TIME 2,000, the formatted time is the one for 8,000.
		this.strActiveTime = Util.convertTimespanToDatetime(System
				.currentTimeMillis()
				- InterConfig.DIFF_TIME);
		// Must come last because getSId reads the fields assigned above. Any field still null is
		// appended as the text "null".
		this.strSId = getSId();
	}

	/**
	 * 获取SId
	 * 
	 * @return
	 */
	public String getSId() {
		// Values are joined with no separator. strOpType and strActiveTime are left out, so the
		// SId stays the same across launches while the device and config values do not change.
		StringBuilder tempInf = new StringBuilder();

		tempInf.append(strBoard);
		tempInf.append(strBrand);
		tempInf.append(strDeviceId);
		tempInf.append(strHMCDeviceId);
		tempInf.append(strOSVersion);
		tempInf.append(strSimId);
		tempInf.append(strSimOperatorName);
		tempInf.append(strAppId);
		tempInf.append(strOS);
		tempInf.append(strResolution);
		tempInf.append(strAPPVersionName);
		tempInf.append(strAPPVersionCode);
		tempInf.append(strChannelName);
		tempInf.append(strNetWorkType);
		tempInf.append(strCookieId);

		// If MD5 or the string encoding is unavailable, the exception is logged and an empty
		// string is returned.
		String tempSID = "";
		try {
			tempSID = SecurityUtil.md5(tempInf.toString()).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			ExtLog.writeToLog(e);
		} catch (UnsupportedEncodingException e1) {
			ExtLog.writeToLog(e1);
		}
		return tempSID;
	}

	@Override
	public JSONObject getJSONObject() {

		// org.json drops a key when it is put with a null value, so unset fields are left out
		// instead of appearing as null. Any exception is logged, and the partly filled object is
		// still returned.
		JSONObject infoActiveObj = new JSONObject();
		try {
			infoActiveObj.put("OpType", strOpType);
			infoActiveObj.put("BOARD", strBoard);
			infoActiveObj.put("BRAND", strBrand);
			infoActiveObj.put("DeviceId", strDeviceId);
			infoActiveObj.put("HMCDeviceId", strHMCDeviceId);
			infoActiveObj.put("OS_VERSION", strOSVersion);
			infoActiveObj.put("SimId", strSimId);
			infoActiveObj.put("SimOperatorName", strSimOperatorName);
			infoActiveObj.put("AppId", strAppId);
			infoActiveObj.put("OS", strOS);
			infoActiveObj.put("Resolution", strResolution);
			infoActiveObj.put("APPVersionName", strAPPVersionName);
			infoActiveObj.put("APPVersionCode", strAPPVersionCode);
			infoActiveObj.put("ChannelName", strChannelName);
			infoActiveObj.put("NetWorkType", strNetWorkType);
			infoActiveObj.put("CookieId", strCookieId);
			infoActiveObj.put("ActiveTime", strActiveTime);
			infoActiveObj.put("SId", strSId);
			Util.debugJsonObject(getClass().getName(), infoActiveObj);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString(), e);
			ExtLog.writeToLog(e);
		}
		return infoActiveObj;
	}

	@Override
	public String toJsonString() {
		return getJSONObject().toString();
	}
}
