/*
 * Sends the car-info GET request for a city and car, and lets callers who ask with the same
 * parameters at the same time share one network call. loadRemoteCarInfo joins the six arguments
 * into a key. The first caller for a key creates a callback set in RequestMap and a
 * LoadCarInfoRemoteDataCallBack; later callers only add themselves to that set. When the request
 * starts, the dispatcher takes the set out of RequestMap, so any call after that point sends a
 * fresh request. The dispatcher then passes every event on to each collected callback.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 *  TODO 该方法暂时弃用
 * 车源车型页http请求工具类
 */
@Deprecated
public class SkuHelper {

    /**
     * 车源车型页请求 MAP
     */
    private static HashMap<String,Set<RESTCallBack<JSONObject>>> RequestMap = new HashMap<String, Set<RESTCallBack<JSONObject>>>();
    /**
     * 车源车型页请求回调 MAP
     */
    private static HashMap<String, LoadCarInfoRemoteDataCallBack> LoadCarInfoRemoteDataCallBackMap = new HashMap<String, LoadCarInfoRemoteDataCallBack>();

    public static synchronized void loadRemoteCarInfo(Context context, final String cityId, final String serialId, final String carId, final String from, final String userId, final String typeId, final RESTCallBack callBack) {
        // The key joins all six values with "@", e.g. "201@1@5@a@-1@2". A null argument becomes
        // the text "null". Only calls whose six values all match share a request.
        String key  = cityId + "@" + serialId + "@" + carId + "@" + from + "@" + userId + "@" + typeId;

        // With no network the call is only logged, and the callback gets no event at all, not even
        // onFailure.
        if (!NetworkUtil.isNetworkConnected(context)) {
            Logger.i("SkuHelper", "@@ 调用车源页接口 key = " + key + "网络未连接");
        } else {
            // A request with this key is registered but has not started yet, so this callback
            // joins its set and will receive that request's events. The set is a HashSet, so a
            // callback equal to one already present is kept once.
            if (RequestMap.containsKey(key)) {
                RequestMap.get(key).add(callBack);
                Logger.i("SkuHelper", "@@ 调用车源页接口 key = " + key + "当前已经有同样参数的接口在运行...");
            } else {
                Logger.i("SkuHelper", "@@ 调用车源页接口 key = " + key + "增加新数据在运行...");
                Set<RESTCallBack<JSONObject>> set = new HashSet<>();
                set.add(callBack);
                // The set has to be in RequestMap before the request is sent, because the
                // dispatcher keeps only the key and looks the set up in onStart.
                RequestMap.put(key, set);
                LoadCarInfoRemoteDataCallBack cb = new LoadCarInfoRemoteDataCallBack(key);
                // The dispatcher also stays in LoadCarInfoRemoteDataCallBackMap under the same key
                // until its onStopped removes it.
                LoadCarInfoRemoteDataCallBackMap.put(key, cb);
                RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(context, cb, JSONObject.class);
                LinkedHashMap<String, String> params  = new LinkedHashMap<String, String>();
                params.put("CityId", cityId);
                params.put("SerialId", serialId);
                params.put("CarId", carId);
                params.put("From", from);
                params.put("UserId", userId);
                params.put("TypeId", typeId);
                // clientVer is sent along with the six request values. The map is a LinkedHashMap,
                // so the parameters keep this insertion order.
                params.put("clientVer", Tool.getVersionCode());
                http.doSend(URLs.GetCarInfo_URL, params, RESTHttp.HttpMethod.GET, false);
            }
        }
    }

    /**
     * Dispatcher for one shared request. params holds the request key, and callBackSet holds the
     * callers taken over in onStart. Every other event is passed on to each non-null callback in
     * that set, and nothing is passed on while the set is null.
     */
    static class LoadCarInfoRemoteDataCallBack extends RESTCallBack<JSONObject> {

        private String params;
        private Set<RESTCallBack<JSONObject>> callBackSet;

        public LoadCarInfoRemoteDataCallBack(String params) {
            this.params = params;
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            Logger.i("SkuHelper", "@@ 调用车源页接口 onSuccess");
            /**
             * 统计
             */
            try {
                // Before passing the response on, reads CarID from the Info16 object and, when it
                // is present and non-empty, records a SKU detail view. Any exception here is
                // printed, so the callers are still notified.
                JSONObject defaultObj = responseInfo.optJSONObject("Info16");
                String carId = "";
                if (null != defaultObj && defaultObj.length() > 0) {
                    carId = defaultObj.optString("CarID", "");
                }

                if (!TextUtils.isEmpty(carId)) {
                    StatisticalCollection.collectSkuViewsDetail(carId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != callBackSet) {
                for (RESTCallBack<JSONObject> callBack : callBackSet) {
                    Logger.i("SkuHelper", "@@ 调用车源页接口 onSuccess callBack->" + callBack);
                    if (null != callBack) {
                        callBack.onSuccess(responseInfo);
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.i("SkuHelper", "@@ 调用车源页接口 onFailure");
            if (null != callBackSet) {
                for (RESTCallBack<JSONObject> callBack : callBackSet) {
                    if (null != callBack) {
                        callBack.onFailure(error, msg);
                    }
                }
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            Logger.i("SkuHelper", "@@ 调用车源页接口 onLoading");
            if (null != callBackSet) {
                for (RESTCallBack<JSONObject> callBack : callBackSet) {
                    if (null != callBack) {
                        callBack.onLoading(total, current, isUploading);
                    }
                }
            }
        }

        @Override
        public void onStart() {
            // Takes over the callers. Removing the key ends the sharing, so any loadRemoteCarInfo
            // call from now on starts its own request instead of joining this one.
            callBackSet = RequestMap.get(params);
            RequestMap.remove(params);
            Logger.i("SkuHelper", "@@ 调用车源页接口 onStart callBackSet=" + callBackSet);
            if (null != callBackSet) {
                Logger.i("SkuHelper", "@@ 调用车源页接口 onStart callBackSet.size=" + callBackSet.size());
                for (RESTCallBack<JSONObject> callBack : callBackSet) {
                    if (null != callBack) {
                        callBack.onStart();
                    }
                }
            }
        }

        @Override
        public void onStopped() {
            Logger.i("SkuHelper", "@@ 调用车源页接口 onStopped");
            if (null != callBackSet) {
                for (RESTCallBack<JSONObject> callBack : callBackSet) {
                    if (null != callBack) {
                        callBack.onStopped();
                    }
                }
            }
            // The dispatcher's map entry is removed only here; the success, failure and error
            // paths leave it in place.
            LoadCarInfoRemoteDataCallBackMap.remove(params);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.i("SkuHelper", "@@ 调用车源页接口 onResultError");
            if (null != callBackSet) {
                for (RESTCallBack<JSONObject> callBack : callBackSet) {
                    if (null != callBack) {
                        callBack.onResultError(errorCode, errorMsg);
                    }
                }
            }
        }
    }
}
