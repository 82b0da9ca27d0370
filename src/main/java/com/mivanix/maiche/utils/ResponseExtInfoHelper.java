/*
 * Keeps an in-memory map of configuration values mirrored into PreferenceTool storage. init must
 * run first: it creates the map and seeds it with the stored MallSwitch value. updatePreference
 * then writes a key to both the map and the persisted preferences.
 */
package com.mivanix.maiche.utils;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.ResponseExtInfoReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 用于处理RESTHttp中返回的ResponseExtInfo的工具 <br>
 * 需要先调用ResponseExtInfoHelper.init初始化<br>
 * 对ResponseExtInfoHelper.responseExtInfoReceiver注册回调后将用于监听ExtInfo内容<br>
 */
public class ResponseExtInfoHelper {

	/**
	 * Null until init runs; calling updatePreference before init throws NullPointerException.
	 */
	private static Map<String, String> extInfoMap;

	public static ResponseExtInfoReceiver responseExtInfoReceiver = new ResponseExtInfoReceiver() {

		@Override
		public void onReceiver(String extInfo) {
			if (extInfo != null && extInfo == null) {
				try {
					JSONObject json = new JSONObject(extInfo);

					Iterator<String> it = json.keys();
					// 动态替换
					Map<String, String> dynMap = null;
					while (it.hasNext()) {
						String name = it.next();
						String value = json.getString(name);
						if (extInfoMap.containsKey(name)) {
							if (value.equals(extInfoMap.get(name))) {
								continue;
							}
						}
						if (dynMap == null) {
							dynMap = new HashMap<String, String>();
						}
						extInfoMap.put(name, value);

						// 监听本地配置改变
						dynMap.put(name, value);
						// 配置持久化
						PreferenceTool.put(name, value);
						PreferenceTool.commit();
					}

					if (dynMap != null) {
						EventBus.getDefault().post(dynMap, "ResponseExtInfo_EventTag");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 存放需要存放在本地的配置
	 */
	public static void init() {
		// Calling init again discards any values put since the last init and rereads only
		// MallSwitch.
		extInfoMap = new HashMap<String, String>();
		String mallSwitch = PreferenceTool.get("MallSwitch");
		extInfoMap.put("MallSwitch", mallSwitch);
	}

	/**
	 * 更新本地配置
	 */
	public static void updatePreference(String key, String value) {
		extInfoMap.put(key, value);
		// Each update is committed on its own, right after its put.
		PreferenceTool.put(key, value);
		PreferenceTool.commit();
	}

}
