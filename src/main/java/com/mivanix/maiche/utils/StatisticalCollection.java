/*
 * Forwards page and event statistics to the analytics services. Umeng's MobclickAgent gets page
 * timing and events. The onEvent methods also report to CalnenixDC and InterAgent, while the
 * collect methods report to InterAgent only. Every InterAgent event carries
 * GlobalHelper.REQUEST_ID and a map that appendBaseInfo fills with the stored city and user ids,
 * the device id and the tracker id. The collect methods use fixed event names, take only the
 * values to report and use MaiCheApplication.mApp as context.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.analytics.InterAgent;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.TrackerUtils;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

public class StatisticalCollection {

    /**
     * Pairs Umeng's page start for originalCode with its session resume. onActivityEnd makes the
     * matching page end and pause calls for the same code.
     */
    public static void onActivityStart(Context mContext,String originalCode,Object... id) {
        MobclickAgent.onPageStart(originalCode);//友盟页面
        MobclickAgent.onResume(mContext);//友盟
    }

    public static void onActivityEnd(Context mContext, String originalCode,Object... id) {
        MobclickAgent.onPageEnd(originalCode);//友盟页面
        MobclickAgent.onPause(mContext);//友盟
    }

    /**************************************************************************************************/
    //Fragment用

    public static void onFragmentStart(String originalCode,Object... id) {
        // Fragments report only the page start and end, without the onResume and onPause session
        // calls that the activity methods make.
        MobclickAgent.onPageStart(originalCode);//友盟页面
    }

    public static void onFragmentEnd(String originalCode,Object... id) {
        MobclickAgent.onPageEnd(originalCode);//友盟页面
    }

    //******************************************Start 常规统计****************************************************//

    /**
     * 统计点击
     *
     * @param mContext
     * @param event_id
     */
    public static void onEvent(Context mContext, String event_id,
                               Object[] mobclickAgent_args,
                               CalnenixDC.WTEventType eventType,
                               String filename) {
        // Umeng gets an extra argument only for a single String. Any other non-null array sends
        // nothing to Umeng, while Calnenix and InterAgent are always called.
        if (mobclickAgent_args == null) {
            MobclickAgent.onEvent(mContext, event_id);
        } else if (mobclickAgent_args.length == 1) {
            Object tempObject = mobclickAgent_args[0];
            if (tempObject instanceof String) {
                String mString = (String) tempObject;
                MobclickAgent.onEvent(mContext, event_id, mString);
            }
        } else if (mobclickAgent_args.length == 2) {
            //todo 在此增加其他类型统计参数
        }
        CalnenixDC.dcTrack(event_id, eventType, filename);

        try {
            Map<String,String> map = new HashMap<>();

            // The InterAgent map starts empty, so it carries only the base info and not
            // mobclickAgent_args. A failure while building or sending it is printed and does not
            // undo the calls already made.
            appendBaseInfo(mContext,map);
            Logger.i("StatisticalCollection","@@ onEvent title=" + event_id + ", InterAgent.map=" + map);
            InterAgent.onEvent(mContext, event_id,GlobalHelper.REQUEST_ID,map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计键值对
     *
     * @param mContext
     * @param event_id
     * @param map_data
     */
    public static void onEventEx(Context mContext, String event_id,
                                 Map<String, String> map_data,
                                 CalnenixDC.WTEventType eventType,
                                 String filename) {
        // The whole body is in one try, so an exception from Umeng also skips CalnenixDC and
        // InterAgent.
        try {
            // newMap copies the caller's entries, so appendBaseInfo never writes base keys into
            // map_data. Umeng receives the caller's map without base info, and InterAgent receives
            // the copy with it.
            Map<String,String> newMap = new HashMap<>();

            if (map_data == null) {
                MobclickAgent.onEvent(mContext, event_id);
            } else {
                newMap.putAll(map_data);
                //todo 在此增加其他类型统计,按照属性个数分别进行统计
                MobclickAgent.onEvent(mContext, event_id, map_data);
            }
            CalnenixDC.dcTrack(event_id, eventType, filename);


            appendBaseInfo(mContext,newMap);
            Logger.i("StatisticalCollection","@@ onEventEx title=" + event_id + ", InterAgent.map=" + newMap);
            InterAgent.onEvent(mContext, event_id,GlobalHelper.REQUEST_ID,newMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEventEx(Context mContext, String event_id,
                                 String mapKey,String mapValue,
                                 CalnenixDC.WTEventType eventType,
                                 String filename) {
        // Convenience form for a single pair. HashMap accepts a null key or value, which is put
        // into the map as given.
        Map<String,String> map = new HashMap<>();
        map.put(mapKey,mapValue);
        onEventEx(mContext,event_id,map,eventType,filename);
    }

    /**
     * Adds cityId, userId, hmcDeviceId and trackerId to the map, overwriting any entries with
     * those keys, and leaves a null map alone. userId falls back to "-1" when none is stored.
     */
    public static void appendBaseInfo(Context context,Map<String,String> map) {
        if (null != map) {
            String selectedCityId = PreferenceTool.get("CITY_ID", "");
        /*
         * userId 默认：-1，登陆时有用
         */
            String userId = PreferenceTool.get("UserId", "-1");

			/*
             * 设备号，手机包括getDeviceId()是设备id
			 */
            String hmcDeviceId = DeviceUtil.getPhoneImei(context);
			/*
			 * 渠道标志
			 */
            String trackerId = TrackerUtils.getTracker();

            map.put("cityId", selectedCityId);
            map.put("userId", userId);
            map.put("hmcDeviceId", hmcDeviceId);
            map.put("trackerId", trackerId);

        }
    }

    /**
     * Records the SKU detail view with the id under carId. SkuHelper calls this when a car-info
     * response names a car.
     */
    public static void collectSkuViewsDetail(String carId) {
        Map<String,String> map = new HashMap<>();

        map.put("carId", carId);

        appendBaseInfo(MaiCheApplication.mApp,map);
        Logger.i("StatisticalCollection","@@ collectSkuViewsDetail InterAgent.map=" + map);
        InterAgent.onEvent(MaiCheApplication.mApp, "sku-views-sku-detail",GlobalHelper.REQUEST_ID,map);
    }

    public static void collectShareDetail(String event_id,String[] mapKey,String[] mapValue,String shareChannel) {
        // A null or empty event_id sends nothing. Keys and values are paired by index up to the
        // shorter array, so keys {a,b,c} with values {1,2} give a=1 and b=2. shareChannel and then
        // the base info are written last, replacing any pair with the same key.
        if (!TextUtils.isEmpty(event_id)) {
            Map<String,String> map = new HashMap<>();
            for(int i = 0; i < Math.min(mapKey.length, mapValue.length); i++) {
                map.put(mapKey[i], mapValue[i]);
            }
            map.put("shareChannel", shareChannel);
            appendBaseInfo(MaiCheApplication.mApp,map);
            Logger.i("StatisticalCollection","@@ collectSkuShareDetail InterAgent.map=" + map);
            InterAgent.onEvent(MaiCheApplication.mApp, event_id,GlobalHelper.REQUEST_ID,map);
        }
    }

    public static void collectCarFavDetail(String carId) {
        Map<String,String> map = new HashMap<>();

        map.put("carId", carId);

        appendBaseInfo(MaiCheApplication.mApp,map);
        Logger.i("StatisticalCollection","@@ collectCarFavDetail InterAgent.map=" + map);
        InterAgent.onEvent(MaiCheApplication.mApp, "car-fav-detail",GlobalHelper.REQUEST_ID,map);
    }

    /**
     * The ids are sent as one string under carIds, exactly as the caller formatted them.
     */
    public static void collectCarParamCompDetail(String carIds) {
        Map<String,String> map = new HashMap<>();

        map.put("carIds", carIds);

        appendBaseInfo(MaiCheApplication.mApp,map);
        Logger.i("StatisticalCollection","@@ collectCarParamCompDetail InterAgent.map=" + map);
        InterAgent.onEvent(MaiCheApplication.mApp, "car-param-comp-detail",GlobalHelper.REQUEST_ID,map);
    }

    /**
     * The car id and price are both strings and are sent as given, with no formatting here.
     */
    public static void collectCarCalcDetail(String carId,String price) {
        Map<String,String> map = new HashMap<>();

        map.put("carId", carId);
        map.put("price", price);

        appendBaseInfo(MaiCheApplication.mApp,map);
        Logger.i("StatisticalCollection","@@ collectCarCalcDetail InterAgent.map=" + map);
        InterAgent.onEvent(MaiCheApplication.mApp, "car-calc-detail",GlobalHelper.REQUEST_ID,map);
    }

}
