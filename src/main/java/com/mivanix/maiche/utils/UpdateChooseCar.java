/*
 * Fetches car-selection keywords for a city and car-selection conditions from remote endpoints,
 * stores them through CarBasicImpl, and tells listeners whether the fetch succeeded. All state is
 * static: for each kind of data there is a loading flag, the current request and one listener, and
 * conditions also keep a list of extra listeners. The Update methods send only when no request of
 * that kind is loading and return whether they sent. The Force methods stop a loading request
 * first and then always send. Each kind has one callback object that clears its loading flag,
 * reports true or false, and then drops its listeners.
 */
package com.mivanix.maiche.utils;

import android.content.Context;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.ChooseCarConditionBean;
import com.mivanix.maiche.bean.ChooseCarKeywordsCallBackBeanInfo;
import com.mivanix.maiche.impl.CarBasicImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChooseCar {

    /**
     * isSuccess is false on network failure, server error or an exception while parsing or
     * storing. It is true otherwise, including when the server returned nothing that gets stored.
     */
    public static interface OnLoadDataDone {
        public void DataDone(Boolean isSuccess);
    }

    /**
     * Set to true right after a request is sent and reset by the callbacks that finish it. The
     * Update methods refuse to send while it is true.
     */
    private static boolean isloadingChooseCarKeywords = false;
    private static boolean isloadingChooseCarConditions = false;
    /**
     * Holds the listener for the keyword request in flight. Each finishing callback calls it once
     * and then sets it to null.
     */
    private static OnLoadDataDone onLoadChooseCarKeywordsDone;
    private static OnLoadDataDone onLoadChooseCarConditionDone;
    private static RESTHttpEx<ChooseCarKeywordsCallBackBeanInfo> httpChooseCarKeywords;
    private static RESTHttp<JSONObject> httpChooseCarConditions;
    /**
     * Every keyword request shares this callback. The clear step, the saved list and the
     * preference key are all scoped by getOtherData().toString(). The keyword methods pass cityId
     * to RESTHttpEx as its extra argument.
     */
    private static RESTCallBackEx<ChooseCarKeywordsCallBackBeanInfo> loadRemoteSerialDataCallBack = new RESTCallBackEx<ChooseCarKeywordsCallBackBeanInfo>() {
        @Override
        public void onFailure(Exception error, String msg) {
            isloadingChooseCarKeywords = false;
            if (onLoadChooseCarKeywordsDone != null) {
                onLoadChooseCarKeywordsDone.DataDone(false);
            }
            onLoadChooseCarKeywordsDone = null;
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            isloadingChooseCarKeywords = false;
            if (onLoadChooseCarKeywordsDone != null) {
                onLoadChooseCarKeywordsDone.DataDone(false);
            }
            onLoadChooseCarKeywordsDone = null;
        }

        @Override
        public void onSuccess(ChooseCarKeywordsCallBackBeanInfo bean_list) {
            try {
                CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());
                if (bean_list != null) {
                    // Only a non-empty keyword array replaces the stored data. A null bean or an
                    // empty array still ends in DataDone(true). If getKeywords() returns null,
                    // this line throws, and the catch reports false.
                    if (bean_list.getKeywords().length > 0) {
                        // Old rows are cleared before the new list is saved. The update time is
                        // written only after both steps succeed, under a key such as
                        // "12_Choose_car_keywords_last_update_time" for value 12.
                        carBasicImpl.clearChooseCarKeywordsData(getOtherData().toString());
                        carBasicImpl.saveCarKeywordslist(bean_list.getKeywords(), getOtherData().toString());
                        PreferenceTool.put(getOtherData().toString() + "_Choose_car_keywords_last_update_time", bean_list.getLastGetTime());
                        PreferenceTool.commit();
                    }
                }
            } catch (Exception e) {
                // Any exception while storing reports false and returns early, so the success
                // report below is skipped.
                isloadingChooseCarKeywords = false;
                if (onLoadChooseCarKeywordsDone != null) {
                    onLoadChooseCarKeywordsDone.DataDone(false);
                }
                onLoadChooseCarKeywordsDone = null;
                return;
            }
            isloadingChooseCarKeywords = false;
            if (onLoadChooseCarKeywordsDone != null) {
                onLoadChooseCarKeywordsDone.DataDone(true);
            }
            onLoadChooseCarKeywordsDone = null;
        }

        @Override
        public void onStopped() {
            // Stopping only drops the request reference. The loading flag and the listener are
            // left as they were.
            httpChooseCarKeywords = null;
        }

    };

    /**
     * 强制更新制定城市关键词
     *
     * @param context
     * @param _onLoadDataDone
     */
    public static void Force_UpdateChooseCarKeywords(Context context, String cityId, OnLoadDataDone _onLoadDataDone) {
        // A keyword request that is still loading is stopped and dropped before the new request
        // takes its place in httpChooseCarKeywords.
        if (isloadingChooseCarKeywords && httpChooseCarKeywords != null) {
            httpChooseCarKeywords.stop();
            httpChooseCarKeywords = null;
        }
        httpChooseCarKeywords = new RESTHttpEx<ChooseCarKeywordsCallBackBeanInfo>(context, loadRemoteSerialDataCallBack, cityId);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("cityId", cityId);
        values.put("clientVersion", Tool.getVersionCode());
        httpChooseCarKeywords.doSend(URLs.GetKeywords_URL, values, RESTHttp.HttpMethod.GET, false);
        // The flag is set only after doSend returns. If doSend throws, the flag stays false and
        // the listener is not stored.
        isloadingChooseCarKeywords = true;
        // Passing a null listener keeps the one already registered. That listener will then be
        // told the outcome of this new request.
        if (_onLoadDataDone != null) {
            onLoadChooseCarKeywordsDone = _onLoadDataDone;
        }
    }

    /**
     * 更新指定城市关键词
     *
     * @param context
     * @param _onLoadDataDone
     * @return
     */
    public static boolean UpdateChooseCarKeywords(Context context, String cityId, OnLoadDataDone _onLoadDataDone) {
        boolean r = false;
        // While a keyword request is loading, nothing is sent, the listener is not stored, and
        // false is returned. Unlike the forced version, a null listener here replaces the existing
        // one.
        if (!isloadingChooseCarKeywords) {
            httpChooseCarKeywords = new RESTHttpEx<ChooseCarKeywordsCallBackBeanInfo>(context, loadRemoteSerialDataCallBack, cityId);
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            values.put("cityId", cityId);
            values.put("clientVersion", Tool.getVersionCode());
            httpChooseCarKeywords.doSend(URLs.GetKeywords_URL, values, RESTHttp.HttpMethod.GET, false);
            isloadingChooseCarKeywords = true;
            onLoadChooseCarKeywordsDone = _onLoadDataDone;
            r = true;
        }
        return r;
    }

    /**
     * Replaces the keyword listener without starting a request, for example to hear the result of
     * a fetch already under way.
     */
    public static void setloadingChooseCarKeywordsDoneCallBack(OnLoadDataDone onLoadDataDone) {
        onLoadChooseCarKeywordsDone = onLoadDataDone;
    }

    /**
     * Extra listeners for conditions. On every outcome they are called after
     * onLoadChooseCarConditionDone and then cleared. Each call sits in its own try, so one that
     * throws does not stop the rest.
     */
    private static List<OnLoadDataDone> onLoadChooseCarConditionDoneList = new ArrayList<UpdateChooseCar.OnLoadDataDone>();

    /**
     * Adding a listener does not start a request; it waits for the next conditions outcome.
     * Duplicates are kept, and each copy is called.
     */
    public static void AddtoChooseCarConditionsDoneCallBack(OnLoadDataDone _onLoadDataDone) {
        onLoadChooseCarConditionDoneList.add(_onLoadDataDone);
    }

    private static RESTCallBack<JSONObject> loadChooseCarConditionCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());
            if (responseInfo != null) {
                // A response missing LastGetTime or Conditions, or with an empty Conditions
                // object, stores nothing but still reports true. Only a null response or a
                // JSONException reports false from this method.
                if (responseInfo.has("LastGetTime") && responseInfo.has("Conditions")) {
                    try {
                        if (responseInfo.getJSONObject("Conditions").length() != 0) {
                            // Stored conditions are cleared and replaced with the raw Conditions
                            // JSON text and its LastGetTime. Later requests read that time back
                            // through getChooseCarConditionUpdataTime.
                            carBasicImpl.clearChooseCarConditionsData();
                            ChooseCarConditionBean _bean = new ChooseCarConditionBean();
                            _bean.setConditions(responseInfo.getString("Conditions"));
                            _bean.setLastGetTime(responseInfo.getString("LastGetTime"));
                            carBasicImpl.saveCarConditions(_bean);
                        }
                    } catch (JSONException e) {
                        // A JSONException reports false to the single listener and to every listed
                        // listener. It then returns before the success report below.
                        e.printStackTrace();
                        isloadingChooseCarConditions = false;
                        if (onLoadChooseCarConditionDone != null) {
                            onLoadChooseCarConditionDone.DataDone(false);
                        }
                        onLoadChooseCarConditionDone = null;
                        for (int index = 0; index < onLoadChooseCarConditionDoneList.size(); index++) {
                            try {
                                onLoadChooseCarConditionDoneList.get(index).DataDone(false);
                            } catch (Exception exx) {

                            }
                        }
                        onLoadChooseCarConditionDoneList.clear();
                        return;
                    }
                }

                // Reached on success and also when a required key is missing. In both cases every
                // listener is told true and the list is emptied.
                isloadingChooseCarConditions = false;
                if (onLoadChooseCarConditionDone != null) {
                    onLoadChooseCarConditionDone.DataDone(true);
                }
                onLoadChooseCarConditionDone = null;
                for (int index = 0; index < onLoadChooseCarConditionDoneList.size(); index++) {
                    try {
                        onLoadChooseCarConditionDoneList.get(index).DataDone(true);
                    } catch (Exception exx) {

                    }
                }
                onLoadChooseCarConditionDoneList.clear();
            } else {
                // A null response is treated as a failure; nothing is stored or cleared.
                isloadingChooseCarConditions = false;
                if (onLoadChooseCarConditionDone != null) {
                    onLoadChooseCarConditionDone.DataDone(false);
                }
                onLoadChooseCarConditionDone = null;
                for (int index = 0; index < onLoadChooseCarConditionDoneList.size(); index++) {
                    try {
                        onLoadChooseCarConditionDoneList.get(index).DataDone(false);
                    } catch (Exception exx) {

                    }
                }
                onLoadChooseCarConditionDoneList.clear();
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            isloadingChooseCarConditions = false;
            if (onLoadChooseCarConditionDone != null) {
                onLoadChooseCarConditionDone.DataDone(false);
            }
            onLoadChooseCarConditionDone = null;
            for (int index = 0; index < onLoadChooseCarConditionDoneList.size(); index++) {
                try {
                    onLoadChooseCarConditionDoneList.get(index).DataDone(false);
                } catch (Exception exx) {

                }
            }
            onLoadChooseCarConditionDoneList.clear();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            isloadingChooseCarConditions = false;
            if (onLoadChooseCarConditionDone != null) {
                onLoadChooseCarConditionDone.DataDone(false);
            }
            onLoadChooseCarConditionDone = null;
            for (int index = 0; index < onLoadChooseCarConditionDoneList.size(); index++) {
                try {
                    onLoadChooseCarConditionDoneList.get(index).DataDone(false);
                } catch (Exception exx) {

                }
            }
            onLoadChooseCarConditionDoneList.clear();
        }

        @Override
        public void onStopped() {
            // A stopped request tells all queued listeners false and then drops them, and it leaves
            // isloadingChooseCarConditions unchanged.
            if (httpChooseCarConditions != null) {
                try {
                    // The reference is dropped before the listeners are called, so a listener that
                    // starts a new request is not cleared by this step.
                    httpChooseCarConditions = null;
                    for (int index = 0; index < onLoadChooseCarConditionDoneList.size(); index++) {
                        try {
                            onLoadChooseCarConditionDoneList.get(index).DataDone(false);
                        } catch (Exception exx) {

                        }
                    }
                    onLoadChooseCarConditionDoneList.clear();
                } catch (Exception exx) {

                }
            }
        }
    };

    public static void Force_UpdateChooseCarConditions(Context context,
                                                       OnLoadDataDone _onLoadDataDone) {
        // A loading conditions request is stopped and dropped before a new one replaces it.
        // Stopping runs onStopped, which tells the listed listeners false.
        if (isloadingChooseCarConditions && httpChooseCarConditions != null) {
            httpChooseCarConditions.stop();
            httpChooseCarConditions = null;
        }
        CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());
        // The stored last update time is sent as LastGetTime, together with the client version
        // code.
        String time_str = carBasicImpl.getChooseCarConditionUpdataTime();

        // A null or empty stored time falls back to the fixed default string, so the first fetch
        // still sends a LastGetTime value.
        if (time_str == null || time_str.equals("")) {
            time_str = "19000101000000000";
        }

        httpChooseCarConditions = new RESTHttp<JSONObject>(context, loadChooseCarConditionCallBack);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("LastGetTime", time_str);
        values.put("ClientVer", Tool.getVersionCode());
        httpChooseCarConditions.doSend(
                URLs.GetChooseCar_Conditions_URL, values,
                RESTHttp.HttpMethod.GET, false);
        // The flag is set only after doSend returns. If doSend throws, the flag stays false.
        isloadingChooseCarConditions = true;
        // A null listener keeps the registered one, which will then hear this request's outcome
        // instead of the stopped one's.
        if (_onLoadDataDone != null) {
            onLoadChooseCarConditionDone = _onLoadDataDone;
        }
    }

    /**
     * 若当前未在加载，则以上次更新时间请求并更新数据；正在加载时不发起请求，返回false。
     *
     * @param context
     * @param _onLoadDataDone
     * @return
     */
    public static boolean UpdateChooseCarConditions(Context context,
                                                    OnLoadDataDone _onLoadDataDone) {
        boolean r = false;
        // While a conditions request is loading, nothing is sent, the listener is not stored, and
        // false is returned. Listeners added through AddtoChooseCarConditionsDoneCallBack still
        // hear the running request.
        if (!isloadingChooseCarConditions) {

            CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());
            String time_str = carBasicImpl.getChooseCarConditionUpdataTime();

            if (time_str == null || time_str.equals("")) {
                time_str = "19000101000000000";
            }

            httpChooseCarConditions = new RESTHttp<JSONObject>(context, loadChooseCarConditionCallBack);
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            values.put("LastGetTime", time_str);
            values.put("ClientVer", Tool.getVersionCode());
            httpChooseCarConditions.doSend(URLs.GetChooseCar_Conditions_URL, values, RESTHttp.HttpMethod.GET, false);
            isloadingChooseCarConditions = true;
            // This assignment happens even when the listener is null, and then clears the listener
            // left from before.
            onLoadChooseCarConditionDone = _onLoadDataDone;
            r = true;
        }
        return r;
    }

}
