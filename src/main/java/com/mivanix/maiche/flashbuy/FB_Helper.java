/*
 * Reports a per-city yes/no flag from a server, answering at once from the cache and refreshing
 * the cache in the background. loadIsExistsRapidSale returns the cached value and starts a GET
 * request unless one is already in flight. The callback stores the response's IsExists string
 * under the same endpoint-and-city cache key and passes the resulting boolean to the listener. A
 * static flag shared by all calls allows only one request at a time and is cleared on success, on
 * failure and on a result error.
 */
package com.mivanix.maiche.flashbuy;

import android.content.Context;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.Tool;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class FB_Helper {

    public interface OnIsExistsRapidSaleListener {
        void onCheck(boolean isExistsRapidSale);
    }

    /**
     * Shared across every city and caller, so a call made while any request is running gets only
     * the cached answer, and its listener is not called.
     */
    private static boolean isLoading_IsExistsRapidSale = false;

    public static boolean loadIsExistsRapidSale(Context context, String cityId, OnIsExistsRapidSaleListener listener) {
        String url = "http://api.flashcar.example/User/Util/IsExistsRapidSale";
        // The cache key is the endpoint plus the city id, matching the key written in onSuccess.
        String[] paramsCache = new String[2];
        paramsCache[0] = url;
        paramsCache[1] = cityId;
        String isExistsRapidSale = CacheUtil.getCache(context, paramsCache, String.class);
        if (!isLoading_IsExistsRapidSale) {
            isLoading_IsExistsRapidSale = true;
            RESTHttp<JSONObject> http = new RESTHttp<>(context, new IsExistsRapidSaleCallBack(context, cityId, listener), JSONObject.class);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("cityId", cityId);
            params.put("clientVer", Tool.getVersionCode());
            http.doSend(url, params, RESTHttp.HttpMethod.GET, false);
        }
        // Only "true" or "1" count as yes, so a missing or different cached value returns false,
        // as on a first call before any response has arrived.
        if ("true".equals(isExistsRapidSale) || "1".equals(isExistsRapidSale)) return true;
        else return false;
    }

    private static class IsExistsRapidSaleCallBack extends RESTCallBack<JSONObject> {
        private Context context;
        private String cityId;
        private OnIsExistsRapidSaleListener listener;
        public IsExistsRapidSaleCallBack(Context context, String cityId, OnIsExistsRapidSaleListener listener) {
            this.context = context;
            this.cityId = cityId;
            this.listener = listener;
        }
        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                // A missing IsExists field is stored as "false".
                String isExistsRapidSale = responseInfo.optString("IsExists", "false");
                String[] paramsCache = new String[2];
                paramsCache[0] = "http://api.flashcar.example/User/Util/IsExistsRapidSale";
                paramsCache[1] = cityId;
                CacheUtil.newCache(context, paramsCache, isExistsRapidSale);
                if (listener != null) {
                    if ("true".equals(isExistsRapidSale) || "1".equals(isExistsRapidSale)) {
                        listener.onCheck(true);
                    } else {
                        listener.onCheck(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared after the try block, so an exception while caching or in the
            // listener still allows the next request.
            isLoading_IsExistsRapidSale = false;
        }

        /**
         * http 请求发生错误
         *
         * @param error 错误信息
         * @param msg   消息
         */
        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("IsExistsRapidSaleCallBack.onFailure", msg);
            isLoading_IsExistsRapidSale = false;
        }

        /**
         * 服务端逻辑错误
         *
         * @param errorCode
         * @param errorMsg
         */
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("IsExistsRapidSaleCallBack.onResultError", errorMsg);
            isLoading_IsExistsRapidSale = false;
        }
    }
}
