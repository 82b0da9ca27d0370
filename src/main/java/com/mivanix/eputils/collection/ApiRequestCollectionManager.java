/*
 * Records timing for API and H5 requests and posts batches of records to a collection URL.
 * startCollect and endCollect pair up through a key built from the URL, the serialized params, the
 * type and the request index, which getRequestIndex supplies. A matched pair becomes a table row
 * with status 0, written through ApiRequestCollectionImpl. checkUpload and uploadAll mark a batch
 * -1 and post it as JSON. UploadRESTCallBack then sets status 1 on a reported success or 0
 * otherwise, and releases the batch IDs from LoadingSet when stopped.
 */
package com.mivanix.eputils.collection;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.db.DBAdapterConfig;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times API and H5 requests. startCollect stores the start in memory, endCollect completes the row and writes it to
 * the table with status 0, and each time MAX_BUFFER_COUNT rows have been written a batch is posted
 * to ApiRequestCollection_URL.
 */
public class ApiRequestCollectionManager {

	/**
	 * 接口请求
	 */
	public static final int API_REQUEST_COLLECTION_INTERFACE = 1;

	/**
	 * H5请求
	 */
	public static final int API_REQUEST_COLLECTION_H5 = 2;

	/**
	 * Fixed-width digits, so RequestTime strings sort in time order as text, which the table
	 * queries rely on.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	/**
	 * 创建ApiRequestCollection表的SQL语句
	 */
	public static final String CREATE_TABLE_SQL = "create table ApiRequestCollection (ID integer not null primary key autoincrement unique, RequestUrl text, UrlType integer default 1, RequestTime VARCHAR(20), RequestParams text, Duration integer default 0, CityName VARCHAR(100), HttpStatus integer default 0, UploadStatus integer default 0);";

	/**
	 * Only when this is true are start entries stored and rows written. With IsDebug alone, the
	 * collect methods still run, but they only log.
	 */
	private static boolean isCollection = false;

	/**
	 * 百度定位获取的当前城市名称，初始为空值
	 */
	private static String CITY_NAME = "";

	/**
	 * 请求开始时保存的接口请求数据，与request一一对应
	 */
	private static Map<String, ApiRequestCollectionBean> ApiRequestCollectionMap = new HashMap<String, ApiRequestCollectionBean>();

	/**
	 * init replaces this with maxCoutForReportLog. With 10, every tenth written row triggers a
	 * batch; with 0 or less, every row does.
	 */
	private static int MAX_BUFFER_COUNT = 10;
	/**
	 * Counts rows written since the last batch; checkUpload resets it to 0 when it reaches
	 * MAX_BUFFER_COUNT.
	 */
	private static int CURRENT_BUFFER_COUNT = 0;

	/**
	 * 保存上传中的回调对象
	 */
	private static Set<UploadRESTCallBack> CallBackSet = new HashSet<ApiRequestCollectionManager.UploadRESTCallBack>();

	/**
	 * 请求索引
	 */
	private static long REQUEST_INDEX = 0;

	/**
	 * 用来标识是否在加载中
	 */
	private static Set<Long> LoadingSet = new HashSet<Long>();

	/**
	 * Requests to this URL are skipped by startCollect and endCollect, so uploads never record
	 * themselves.
	 */
	private static String ApiRequestCollection_URL;

	public static boolean IsDebug = false;

	/**
	 * 数据库配置
	 */
	private static DBAdapterConfig DbAdapterConfig;

	/**
	 * Context used for the store singleton, the location lookup, the HTTP client and the version
	 * code sent with each batch.
	 */
	private static Application application;

	private static ApiRequestCollectionImpl apiRequestCollectionImpl;

	/**
	 * Must run before startCollect, endCollect or any ApiRequestCollectionDao. The impl and location lookup are set up
	 * only when collecting or debugging.
	 */
	public static void init(Application _application, DBAdapterConfig dbAdapterConfig, 
			String _ApiRequestCollection_URL, boolean _isCollection, int maxCoutForReportLog, boolean _isDebug) {
		application = _application;
		DbAdapterConfig = dbAdapterConfig;
		ApiRequestCollection_URL = _ApiRequestCollection_URL;
		isCollection = _isCollection;
		MAX_BUFFER_COUNT = maxCoutForReportLog;
		IsDebug = _isDebug;

		// With both flags false, apiRequestCollectionImpl stays null. uploadAll and collectEndInfo
		// then do nothing, because each checks isCollection first.
		if (IsDebug || isCollection) {
			apiRequestCollectionImpl = ApiRequestCollectionImpl.getInstance(application);
			getLocation();
		}

	}

	/**
	 * Deletes acknowledged rows, then re-queues up to 15 rows not yet acknowledged, including rows
	 * stuck at -1 from an upload that never answered. context is only checked for null; the post
	 * itself uses application.
	 */
	public static void uploadAll(Context context) {
		if (isCollection) {
			apiRequestCollectionImpl.clearUploaded();
			List<ApiRequestCollectionBean> list = apiRequestCollectionImpl.getUnUploadSuccessfulList();
			if (context != null && list != null && !list.isEmpty()) {
				apiRequestCollectionImpl.updateUploadStatus(list, -1);
				upload(list);
			}
		}
	}

	/**
	 * 收集1条数据的开始信息
	 * @param requestUrl
	 * @param fullUrl 带参数的url
	 * @param urlType
	 * @param requestTime
	 * @param startTime
	 * @param params
	 * @param cityName
	 * @param requestIndex
	 */
	private static void collectStartInfo(String requestUrl, String fullUrl, int urlType, String requestTime, long startTime, String params, String cityName, long requestIndex){
		Logger.i("ApiRequestCollectionManager", "@@ collectStartInfo requestUrl="+requestUrl+", fullUrl="+fullUrl+", urlType="+urlType+", requestTime="+requestTime+", cityName="+cityName+", requestParams="+params+", requestIndex="+requestIndex);
		if(isCollection){
			ApiRequestCollectionBean bean = new ApiRequestCollectionBean();
			bean.setCityName(cityName);
			bean.setRequestParams(params);
			bean.setRequestTime(requestTime);
			bean.setStartTime(startTime);
			bean.setRequestUrl(requestUrl);
			bean.setUrlType(urlType);

			// For example "/api/x@{"a":"1"}@1@7". endCollect must rebuild exactly the same key, or the
			// start entry is never matched and stays in the map.
			String key = requestUrl+"@"+params+"@"+urlType+"@"+requestIndex;
			ApiRequestCollectionMap.put(key, bean);
		}
	}

	/**
	 * 收集1条数据的结束信息
	 * @param requestUrl
	 * @param fullUrl 带参数的url
	 * @param urlType
	 * @param endTime
	 * @param params
	 * @param httpStatus
	 * @param requestIndex
	 */
	private static void collectEndInfo(String requestUrl, String fullUrl, int urlType, long endTime, String params, int httpStatus, long requestIndex){
		Logger.i("ApiRequestCollectionManager", "@@ collectEndInfo requestUrl="+requestUrl+", fullUrl="+fullUrl+", urlType="+urlType+", httpStatus="+httpStatus+", requestParams="+params+", requestIndex="+requestIndex);
		if(isCollection){
			String key = requestUrl+"@"+params+"@"+urlType+"@"+requestIndex;
			// An end with no stored start is dropped, for example when collection was off when
			// startCollect ran.
			if(ApiRequestCollectionMap.containsKey(key)){
				ApiRequestCollectionBean bean = ApiRequestCollectionMap.get(key);
				ApiRequestCollectionMap.remove(key);
				bean.setHttpStatus(httpStatus);
				// Duration is the gap in milliseconds between the Date taken at start and the Date
				// taken at end.
				bean.setDuration(endTime - bean.getStartTime());
				bean.setUploadStatus(0);

				// Normally init has already created the store when collecting; otherwise it is
				// created here from the stored application.
				if (apiRequestCollectionImpl == null) {
					apiRequestCollectionImpl = ApiRequestCollectionImpl.getInstance(application);
				}
				apiRequestCollectionImpl.add(bean);
				CURRENT_BUFFER_COUNT++;
				checkUpload();
			}
		}
	}

	/**
	 * When the count reaches the limit, it resets the count and loads up to 10 status-0 rows. It
	 * skips IDs that LoadingSet holds for an upload in progress, marks the remaining rows -1 and
	 * posts them, and then deletes acknowledged rows.
	 */
	private static void checkUpload() {
		if (CURRENT_BUFFER_COUNT >= MAX_BUFFER_COUNT) {
			CURRENT_BUFFER_COUNT = 0;
			// Holding LoadingSet keeps the check-and-add of each ID together with queuing that
			// batch.
			synchronized (LoadingSet) {
				List<ApiRequestCollectionBean> list = apiRequestCollectionImpl.getNoStartUploadList();
				if (list != null && !list.isEmpty()) {
					// 去除重复数据
					List<ApiRequestCollectionBean> newList = new ArrayList<ApiRequestCollectionBean>();
					for (int i = 0; i < list.size(); i++) {
						ApiRequestCollectionBean bean = list.get(i);
						if (!LoadingSet.contains(bean.getID())) {
							LoadingSet.add(bean.getID());
							newList.add(bean);
						} else {
							Logger.i("ApiRequestCollectionManager.checkUpload", "@@ removeMulti RequestUrl=" + bean.getRequestUrl() + ", RequestTime=" + bean.getRequestTime());
						}
					}
					apiRequestCollectionImpl.updateUploadStatus(newList, -1);
					upload(newList);
				}
			}
			apiRequestCollectionImpl.clearUploaded();
		}
	}

	/**
	 * Sends one JSON object per bean, with HttpStatus as a string, in a JsonArr parameter together
	 * with the version code as ClientVer. CallBackSet holds the callback until onStopped removes
	 * it. On a JSONException nothing is posted, and the rows stay at -1 until uploadAll re-queues
	 * them.
	 */
	private static void upload(List<ApiRequestCollectionBean> list) {
		try {
			UploadRESTCallBack callBack = new UploadRESTCallBack(list);
			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(application, callBack, JSONObject.class);

			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				ApiRequestCollectionBean bean = list.get(i);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("RequestUrl", bean.getRequestUrl());
				jsonObj.put("UrlType", bean.getUrlType());
				jsonObj.put("RequestTime", bean.getRequestTime());
				jsonObj.put("RequestParams", bean.getRequestParams());
				jsonObj.put("Duration", bean.getDuration());
				jsonObj.put("CityName", bean.getCityName());
				jsonObj.put("HttpStatus", bean.getHttpStatus() + "");
				array.put(jsonObj);
				Logger.i("ApiRequestCollectionManager.upload", "@@ json=" + jsonObj.toString());
			}
			Logger.i("ApiRequestCollectionManager.upload", "@@ array.size=" + array.length());

			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			param.put("JsonArr", array.toString());
			param.put("ClientVer", AppUtils.getVersionCode(application));
			http.doSend(ApiRequestCollection_URL, param, RESTHttp.HttpMethod.POST, false);
			CallBackSet.add(callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始采集日志
	 * @param requestUrl 原始url，为了和Map中的URL对应
	 * @param urlType 1-接口请求，2-H5页面
	 * @param paramsMap
	 * @param requestIndex
	 */
	public static void startCollect(String requestUrl, String fullUrl, int urlType, Map<String, String> paramsMap, long requestIndex){
		if (IsDebug || isCollection) {
			// requestUrl must be non-null, because equals is called on it.
			if (!requestUrl.equals(ApiRequestCollection_URL)) {
				try {
					// RequestTime and startTime come from the same Date, so they agree. CITY_NAME
					// is an empty string until a location arrives.
					String params = parseParams(paramsMap);
					Date date = new Date();
					collectStartInfo(requestUrl, fullUrl, urlType, SDF.format(date), date.getTime(), params, CITY_NAME, requestIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 结束采集日志
	 * @param requestUrl 原始url，为了和Map中的URL对应
	 * @param urlType 1-接口请求，2-H5页面
	 * @param paramsMap
	 * @param httpStatus
	 * @param requestIndex
	 */
	public static void endCollect(String requestUrl, String fullUrl, int urlType, Map<String, String> paramsMap, int httpStatus, long requestIndex){
		// Must receive the same requestUrl, urlType, map contents and requestIndex as the matching
		// startCollect call, because the serialized params form part of the match key.
		if (IsDebug || isCollection) {
			if (!requestUrl.equals(ApiRequestCollection_URL)) {
				try {
					String params = parseParams(paramsMap);
					Date date = new Date();
					collectEndInfo(requestUrl, fullUrl, urlType, date.getTime(), params, httpStatus, requestIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null or empty map gives an empty string. Otherwise the map becomes a JSON object string
	 * whose key order follows the map's iteration, so start and end should pass the same map.
	 */
	private static String parseParams(Map<String, String> paramsMap) {
		String params = "";
		if (paramsMap != null && !paramsMap.isEmpty()) {
			JSONObject jsonObj = new JSONObject();
			try {
				for (String key : paramsMap.keySet()) {
					jsonObj.put(key, paramsMap.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params = jsonObj.toString();
		}
		return params;
	}

	/**
	 * Registers a listener that acts once, on the first usable fix: it saves the coordinates,
	 * unregisters itself and stores the city name with 市 removed, so 北京市 becomes 北京. A null city
	 * stores an empty string.
	 */
	private static void getLocation() {
		final LocationTool lt = LocationTool.getInstantce(application);
		lt.addLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (LocationTool.isLocationEnable(location)) {
					LocationTool.saveLnglat(location);
					lt.removeLocationListener(this);
					String cityName = location.getCity();
					try {
						CITY_NAME = cityName == null ? "" : cityName.replace("市", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		lt.getLocation();
	}

	public static long getRequestIndex() {
		// Returns the current value, then increments it, so each call yields a new index for
		// pairing startCollect with endCollect.
		return REQUEST_INDEX++;
	}

	public static Application getApplication() {
		return application;
	}

	public static DBAdapterConfig getDbAdapterConfig() {
		return DbAdapterConfig;
	}

	/**
	 * 收集到的HOST，<host, url>
	 */
	public static Map<String, String> HOST_MAP = new HashMap<String, String>();

	/**
	 * HOST_MAP is keyed by host, so a later URL with the same host replaces the earlier one; only
	 * the last URL for each host is kept.
	 */
	public static void addHost(String url){
		Uri uri = Uri.parse(url);
		Logger.i("收集HOST", "@@ host=" + uri.getHost() + "    , url=" + url);
		HOST_MAP.put(uri.getHost(), url);
	}

	public static void printHosts() {
		for (String key : HOST_MAP.keySet()) {
			Logger.i("收集HOST结果", key + "          -> " + HOST_MAP.get(key));
		}
	}

	/**
	 * Keeps the batch it was created for, so the answer to the post can set that batch's status
	 * and release its IDs.
	 */
	static class UploadRESTCallBack extends RESTCallBack<JSONObject> {

		private List<ApiRequestCollectionBean> list;

		public UploadRESTCallBack(List<ApiRequestCollectionBean> list) {
			this.list = list;
		}

		@Override
		public void onSuccess(JSONObject responseInfo) {
			if (responseInfo != null) {
				// The default "1" means a response without StatusCode counts as success. A null
				// response leaves the rows at -1.
				String StatusCode = responseInfo.optString("StatusCode", "1");
				if ("1".equals(StatusCode)) {
					ApiRequestCollectionImpl.getInstance(application).updateUploadStatus(list, 1);
				} else {
					// Status 0 puts the rows back in the pool that getNoStartUploadList reads, so
					// a later batch sends them again.
					ApiRequestCollectionImpl.getInstance(application).updateUploadStatus(list, 0);
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("ApiRequestCollectionManager.UploadRESTCallBack", "@@ onFailure msg=" + msg);
			ApiRequestCollectionImpl.getInstance(application).updateUploadStatus(list, 0);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("ApiRequestCollectionManager.UploadRESTCallBack", "@@ onResultError errorMsg=" + errorMsg);
			ApiRequestCollectionImpl.getInstance(application).updateUploadStatus(list, 0);
		}

		@Override
		public void onStopped() {
			super.onStopped();
			CallBackSet.remove(this);
			for (int i = 0; i < list.size(); i++) {
				LoadingSet.remove(list.get(i).getID());
			}
		}

	}
}
