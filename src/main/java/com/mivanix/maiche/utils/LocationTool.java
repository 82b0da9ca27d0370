/*
 * Wraps one Baidu LocationClient in a process-wide singleton that asks for location fixes and
 * hands each result on to the listeners registered with it. getInstantce builds the instance and
 * its client on first use. getLocation applies high-accuracy GCJ-02 options with address lookup,
 * starts the client if needed and requests a single fix. The internal listener stores the latest
 * latitude and longitude when a fix carries a city name, then passes the fix to each registered
 * listener in registration order. stop shuts the client down and drops the singleton, so the next
 * getInstantce call creates a new tool with an empty listener list.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LocationTool {
    //mInstance静态变量
    private static LocationTool mInstance;
    private LocationClient mLocClient;
    private BDLocationListener mMyLocationListener;
    private LocationClientOption.LocationMode mLocationMode;

    //最后存下的经纬度
    public double lastLontitude;
    /**
     * Both coordinates stay 0.0 until a fix with a non-empty city arrives, and keep their previous
     * values when a later fix has no city.
     */
    public double lastLatitude;

    private boolean mLocationSequency;// 是否连续定位
    private String mCoordType;// 返回位置的坐标系类型
    private int mScanSpan;// 发起定位请求的间隔，单位ms
    private boolean mIsNeedAddress;// 是否需要返回地址信息
    @SuppressWarnings("unused")
    private boolean mIsNeedDirection;//是否需要从gps获取方向信息
    private Context mContext;
    //记录当前所有listener
    private List<BDLocationListener> mListenerList = new ArrayList<BDLocationListener>();

    /**
     * 设置实例化
     */
    private LocationTool (Context context) {
        mContext = context;
        init();
    }

    /**
     * 获取实例化
     *
     * @param context
     * @return
     */
    public static LocationTool getInstantce(Context context) {
        // Only the first caller's context is kept; contexts passed later are ignored while the
        // instance exists.
        if (mInstance == null)
            mInstance = new LocationTool(context);
        return mInstance;
    }

    /**
     * 初始化
     */
    private void init() {
        if (mContext != null) {
            // The client is given the application context rather than the caller's context.
            mLocClient = new LocationClient(mContext.getApplicationContext());
            mMyLocationListener = new MyLocationListener();
            mLocClient.registerLocationListener(mMyLocationListener);// 注册定位监听函数
        }
    }

    /**
     * 注册监听位置变化
     *
     * @param myLocationListener
     */
    public void regsterLocationListener(BDLocationListener myLocationListener) {
        // contains compares with equals, so registering the same listener twice keeps a single
        // entry.
        if (mListenerList.contains(myLocationListener))
            return;
        mListenerList.add(myLocationListener);
    }

    /**
     * 移除监听位置
     *
     * @param myLocationListener
     */
    public void removeLocationListener(BDLocationListener myLocationListener) {
        if (mListenerList.contains(myLocationListener))
            mListenerList.remove(myLocationListener);
    }

    /**
     * 移除监听
     */
    private void removeListener(BDLocationListener myLocationListener) {
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myLocationListener);
            mLocClient.stop();
        }
    }

    /**
     * 开始定位
     */
    public void start() {
        if (mLocClient != null)
            mLocClient.start();
        else
            init();
    }

    /**
     * 定位停止方法
     */
    public void stop() {
        if (mLocClient != null) {
            mLocClient.stop();
            // After this, getInstantce builds a new client and listener list; listeners registered
            // on this instance are not carried over.
            mInstance = null;
        }
    }

    /**
     * 设置定位方式
     */
    @SuppressWarnings("deprecation")
    private void setLocationOption() {
        try {
            // Options are rebuilt on every getLocation call. If the SDK throws here, the exception
            // is printed and setLocOption is never reached, so the previous options stay in force.
            mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;// 定位方式
            mLocationSequency = false;
            mIsNeedAddress = true; // 设置返回的地址信息
            mCoordType = "gcj02";
            mIsNeedDirection = false;

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.disableCache(true);// 禁止启用缓存定位
            option.setLocationMode(mLocationMode);
            option.setCoorType(mCoordType);// 设置坐标类型
            option.setNeedDeviceDirect(mIsNeedDirection);
            option.setIsNeedAddress(mIsNeedAddress);
            mLocClient.setLocOption(option);// 设置定位参数
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起定位
     */
    public void getLocation() {
        if (mLocClient == null)
            init();
        if (mLocClient != null) {
            // Options are applied before start, so the first fix already uses them.
            setLocationOption();
            if (!mLocClient.isStarted())
                mLocClient.start();
            // In single-shot mode (mLocationSequency false) each fix needs an explicit request. If
            // the client did not report started, no request is made.
            if (!mLocationSequency && mLocClient.isStarted()) {
                mLocClient.requestLocation();
            }
        }
    }
    RequestCallBack<String> IPCallBack = new RequestCallBack<String>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            Log.i("getIPLocation",result);
        }

        @Override
        public void onFailure(HttpException error, String msg) {

        }
    };



    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix without a city still reaches every registered listener; it only skips updating
            // the stored coordinates.
            String city = location.getCity();
            if(!TextUtils.isEmpty(city)) {
                lastLatitude = location.getLatitude();
                lastLontitude = location.getLongitude();
            }

            if (mListenerList.size() > 0)
                for (int i = 0; i < mListenerList.size(); i++)
                    mListenerList.get(i).onReceiveLocation(location);
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            // A null POI result is dropped. A non-null one updates the stored point like a normal
            // fix and is delivered through each listener's onReceiveLocation.
            if (poiLocation != null) {
                String city = poiLocation.getCity();
                if(!TextUtils.isEmpty(city)) {
                    lastLatitude = poiLocation.getLatitude();
                    lastLontitude = poiLocation.getLongitude();
                }
                if (mListenerList.size() > 0)
                    for (int i = 0; i < mListenerList.size(); i++)
                        mListenerList.get(i).onReceiveLocation(poiLocation);
            }
        }
    }

    /**
     * 计算请求签名
     * @param urlString
     * @return
     */
    private String getSK(String urlString){
        String Return = "";
        String strs= "/location/ip" + "YOUR_CERT_SHA1;com.mivanix.maiche";

        try {
            strs = URLEncoder.encode(strs,"utf-8");
            Return=Tool.md5(strs);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return Return;
    }
}
