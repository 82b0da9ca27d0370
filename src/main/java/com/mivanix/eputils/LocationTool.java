/*
 * Wraps one Baidu LocationClient behind a lazily created singleton and passes each accepted fix on
 * to listeners the app registers. The constructor builds the client from the application context
 * and registers one internal listener. getLocation applies fixed options, starts the client if
 * needed and asks for a fix. The internal listener drops fixes that fail isLocationEnable, copies
 * the rest into the static lastLatitude and lastLongitude, and forwards them to every listener in
 * mListenerList. Static helpers store the latest coordinates as a JSON string in preferences.
 */
package com.mivanix.eputils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理类。
 */
public class LocationTool {

	/**
	 * Set by the first getInstantce call and cleared by stop(). While it is set, the Context
	 * passed to later calls is ignored. After stop(), the next call builds a new client with an
	 * empty listener list.
	 */
	private static LocationTool mInstance;
	private Context mContext;
	
	private LocationClient mLocClient;
	private BDLocationListener mMyLocationListener;
	private List<BDLocationListener> mListenerList = new ArrayList<BDLocationListener>();
	
	/** 定位模式：高精度  */
	private LocationClientOption.LocationMode mLocationMode;
	
	/** 为 false 时，开启定位后主动请求一次定位数据  */
	private boolean mLocationSequency;
	
	/** 是否需要地址信息  */
	private boolean mIsNeedAddress;
	private String mCoordType;	
	private boolean mIsNeedDirection;

	/**
	 * 保存最后一次有效定位的经纬度。
	 */
	public static double lastLatitude;
	public static double lastLongitude;
		
	
	private LocationTool(Context context){
		this.mContext = context;
		init();
	}
	
	public static LocationTool getInstantce(Context context){
		if(mInstance == null)
			mInstance = new LocationTool(context);
		
		return mInstance;
	}
	
	/**
	 * 初始化LocationClient类.
	 */
	private void init(){
		// With a null context no client is created and mLocClient stays null. mContext never
		// changes, so later retries from start() or getLocation() also create nothing.
		if(mContext != null){
			mLocClient = new LocationClient(mContext.getApplicationContext());
	        mMyLocationListener = new MyLocationListener();
	        mLocClient.registerLocationListener(mMyLocationListener);
		}
	}
	
	/**
	 * 注册定义监听器。
	 * @param listener
	 */
	public void addLocationListener(BDLocationListener listener){
		if(!mListenerList.contains(listener))
			mListenerList.add(listener);
	}
	
	/**
	 * 取消注册的定位监听器。
	 * @param listener
	 */
	public void removeLocationListener(BDLocationListener listener){
		if (mListenerList.contains(listener))
			mListenerList.remove(listener);
	}
	
	/**
	 * 取消注册的定位监听器。
	 * @param listener
	 */
	@SuppressWarnings("unused")
	private void removeListener(BDLocationListener listener){
		if(mLocClient != null){
			mLocClient.unRegisterLocationListener(listener);
			mLocClient.stop();
		}
	}
	
	/**
	 * 如果定位类实例为空，则重新初始化定位类实例，否则直接开启定位。
	 */
	public void start(){
		// When no client exists, this call only creates and registers one. The client is started
		// by a later call.
		if(mLocClient != null)
			mLocClient.start();
		else
			init();
	}
	
	/**
	 * 取消定位，并将单例置为null
	 */
	public void stop(){
		if(mLocClient != null){
			mLocClient.stop();	
			mInstance = null;
		}
	}
	
	/**
	 * 设置定位传输参数
	 */
	private void setLocationOption(){
		try{
			mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;	// 设置定位模式：高精度
			mLocationSequency = false;
			mIsNeedAddress = true;
			mCoordType = "gcj02";
			mIsNeedDirection = false;
			
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);					// 打开gps
	        option.disableCache(true);                  // 禁止启用缓存定位
			option.setLocationMode(mLocationMode);		// 设置定位模式
			option.setCoorType(mCoordType);             // 设置坐标类型
			option.setNeedDeviceDirect(mIsNeedDirection);
			option.setIsNeedAddress(mIsNeedAddress);	// 是否需要地址
			
			// Any exception while building or applying the options is printed rather than thrown,
			// so getLocation continues with the client's previous options.
			mLocClient.setLocOption(option);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取定位
	 */
	public void getLocation(){
		if(mLocClient == null)
			init();
		
		if(mLocClient != null){
			// This must run before the check below, because it is what assigns mLocationSequency.
			// It sets it to false, so a fix is requested right after starting.
			setLocationOption();
			if(!mLocClient.isStarted())
				mLocClient.start();
			
			// If isStarted() still reports false after start(), no request is sent on this call.
			if (!mLocationSequency && mLocClient.isStarted())
				mLocClient.requestLocation();  
		}
	}
	
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(isLocationEnable(location)){
				lastLatitude = location.getLatitude();
				lastLongitude = location.getLongitude();
				
				// Iterates over a copy, so a listener that adds or removes listeners inside its
				// callback does not shift this loop's indices.
				List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(mListenerList);
				for(int i = 0; i < listeners.size(); i++){
					listeners.get(i).onReceiveLocation(location);
				}
			}
		}
	}
	
	
	/**
	 * 获取签名（忽略传入的参数，使用固定字符串计算）
	 * @return
	 */
	private String getSK(String basicString) {
		String sn = "";
		try {
			// 对固定字符串进行URLEncoder编码后取MD5
			sn = SecurityUtil.md5(URLEncoder.encode("/location/ipYOUR_CERT_SHA1_FINGERPRINT;com.mivanix.maiche", "utf-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sn;
	}
	
	/**
	 * 保存最新的精度，维度数据。
	 * @param bdLoc
	 */
	public static void saveLnglat(BDLocation bdLoc){
		// A null location is ignored, and the previously stored value is kept.
		if(bdLoc != null){
			Logger.i("EpUtils.Tool", "@@ saveLnglat  --> Longitude = " + bdLoc.getLongitude() + ", Latitude="+bdLoc.getLatitude());
			// Example: longitude 116.4 and latitude 39.9 give
			// {"Longitude":"116.4","Latitude":"39.9"}. getLngLat returns this string without
			// parsing it.
			String lngLat = "{\"Longitude\":\"" + bdLoc.getLongitude() + "\",\"Latitude\":\"" + bdLoc.getLatitude() + "\"}";
			PreferenceTool.put(Making.LngLat, lngLat);
			PreferenceTool.commit();
		}
	}
	
	/**
	 * 获取保存的最新的精度，纬度信息。
	 * @return
	 */
	public static String getLngLat(){
		return PreferenceTool.get(Making.LngLat);
	}
	
	/**
	 * 判断定位数据是否有效（定位类型为 61、66、68 或 161）。
	 * @param location
	 * @return
	 */
	public static boolean isLocationEnable(BDLocation location){
		// Null yields false. Only the four listed type codes pass, and onReceiveLocation drops any
		// other fix before it updates the statics or reaches any listener.
		boolean isLoaction = location == null ? false : 
			(location.getLocType() == 61 || 
					location.getLocType() == 66 || 
					location.getLocType() == 68 ||
					location.getLocType() == 161);
		
		return isLoaction;
	}
	
}
