/*
 * Background task that asks the server for application configuration and stores the reply in
 * preferences. doInBackground sends a GET with the last update time and the client version, and
 * the response goes to mRESTCallBack. On success the callback first saves the returned
 * "LastUpdateTime", so the next run sends it as "LastGetTime". Only then does it store the
 * "Config" object, and only when that object contains "TabBar". Failures are only logged.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取应用配置的异步任务类
 */
public class GetAppConfigTask extends AsyncTask<Context, Void, Void> {
    @Override
    protected Void doInBackground(Context... params) {
        // The first Context argument is required; executing with none throws
        // ArrayIndexOutOfBoundsException.
        RESTHttp<JSONObject> rest = new RESTHttp<JSONObject>(params[0],mRESTCallBack,JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // The fixed fallback is sent only while no earlier response has stored a "LastUpdateTime".
        values.put("LastGetTime", PreferenceTool.get("APP_TabBar_LastGetTime","19000101000000000"));
        values.put("ClientVer", Tool.getVersionCode());
        rest.doSend(URLs.GET_APP_CONFIG_URL,values, RESTHttp.HttpMethod.GET,false);
        return null;
    }

    private RESTCallBack<JSONObject> mRESTCallBack=new RESTCallBack<JSONObject>(){
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if(responseInfo!=null){
                try {
                    Logger.i(GetAppConfigTask.class.getName(), responseInfo.toString());
                    //更新时间
                    if(responseInfo.has("LastUpdateTime")){
                        // The time is committed before "Config" is examined, so it is saved even
                        // when the response has no config or the config later fails to parse.
                        String lastUpdateTime=responseInfo.getString("LastUpdateTime");
                        PreferenceTool.put("APP_TabBar_LastGetTime",lastUpdateTime);
                        PreferenceTool.commit();
                    }
                    //返回了应用配置参数
                    if(responseInfo.has("Config")){
                        JSONObject joConfig=responseInfo.getJSONObject("Config");
                        // The whole "Config" object is stored, not just "TabBar". If "TabBar" is
                        // not an object, getJSONObject throws and nothing is stored, although the
                        // new time is already committed.
                        if(joConfig!=null && joConfig.has("TabBar")){
                            JSONObject joTabBar=joConfig.getJSONObject("TabBar");
                            if(joTabBar!=null){
                                PreferenceTool.put("APP_TabBar_Config",joConfig.toString());
                                PreferenceTool.commit();
                            }
                        }
                    }
                }catch (JSONException ex){
                    Logger.e(GetAppConfigTask.class.getName(), ex.toString());
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Preferences are untouched here, so the next run resends the same "LastGetTime".
            Logger.e(GetAppConfigTask.class.getName(), msg);
        }

        @Override
        public void onResultError(int errorCode, String msg) {
            // Preferences are untouched here as well, so the next run resends the same
            // "LastGetTime".
            Logger.e(GetAppConfigTask.class.getName(), msg);
        }
    };

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
