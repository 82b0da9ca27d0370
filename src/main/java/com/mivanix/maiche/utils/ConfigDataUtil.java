/*
 * Listener that ConfigUtil calls with a freshly fetched configuration map; it pulls out two
 * optional city entries, parses their JSON and stores them. It then announces each change on
 * EventBus. The "CityList" entry is parsed with Gson into CityBean objects and saved via
 * CityLocationImpl. The "CityDictList" entry is parsed field by field into CityDictBean objects
 * and saved via CityDictImpl. The boolean result tells the caller whether every entry that was
 * present was handled without error.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.impl.CityLocationImpl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 配置信息处理类
 */
public class ConfigDataUtil implements ConfigUtil.OnConfigUpdateListener {
    /**
     * 城市字典服务类
     */
    private CityDictImpl mCityDictImpl;
    /**
     * 城市服务类
     */
    private CityLocationImpl mCityLocationImpl;

    /**
     * 构造函数
     * @param mContext
     */
    public ConfigDataUtil(Context mContext) {
        // Both singletons are fetched once here and reused on every onConfigUpdate call.
        mCityDictImpl = CityDictImpl.getInstance(mContext);
        mCityLocationImpl = CityLocationImpl.getInstance(mContext);
    }

    /**
     * Each entry has its own try block, so a bad "CityList" still lets "CityDictList" be
     * processed. A map with neither key returns true. The outer catch covers failures outside
     * those blocks, such as a null map.
     */
    @Override
    public boolean onConfigUpdate(Map<String, ConfigBean> configBeanMap) {
        //默认为成功
        boolean isSucess = true;
        try {
            if(configBeanMap.containsKey("CityList")) {
                try {
                    // If the key maps to null, getpValue throws; the inner catch turns that into a
                    // false result.
                    ConfigBean cityBean = configBeanMap.get("CityList");
                    String cityStr = cityBean.getpValue();
                    String jsonStr = cityStr;
                    // An empty value is skipped with no save and no event, and it still counts as
                    // success.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        Gson gson = new Gson();
                        // Malformed JSON or a non-array value makes fromJson throw before
                        // saveCitys runs, so stored cities stay as they were.
                        CityBean[] cityBeans = gson.fromJson(jsonStr, CityBean[].class);
                        // The HMC_CityDataChange_Event is posted only after saveCitys returns
                        // without throwing.
                        mCityLocationImpl.saveCitys(cityBeans);
                        //发送城市信息变更事件
                        EventBus.getDefault().post("", EventBusConfig.HMC_CityDataChange_Event);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isSucess = false;
                }
            }
            if(configBeanMap.containsKey("CityDictList")) {
                try {
                    ConfigBean cityBean = configBeanMap.get("CityDictList");
                    String cityDictStr = cityBean.getpValue();
                    String jsonStr = cityDictStr;
                    if (!TextUtils.isEmpty(jsonStr)) {
                        // Text that is not a JSON array throws JSONException here and is reported
                        // as failure.
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        List<CityDictBean> cityDictBeans = resolveCitysList(jsonArray);
                        // A null list means some element failed to parse; nothing is saved and
                        // cityChange_EventTag is not posted.
                        if (cityDictBeans == null) {
                            isSucess = false;
                        } else {
                            //保存城市配置信息
                            mCityDictImpl.saveCityDict(cityDictBeans);
                            //发送城市信息变更事件
                            EventBus.getDefault().post("", EventBusConfig.cityChange_EventTag);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isSucess = false;
                }
            }
        } catch (Exception ex) {
            Logger.e("ConfigDataUtil.onConfigUpdate", ex.toString());
            isSucess = false;
        }
        return isSucess;
    }

    /**
     * 解析配置返回的城市列表
     *
     * @param jsonArray
     * @return
     */
    public List<CityDictBean> resolveCitysList(JSONArray jsonArray) {
        // All-or-nothing parse. getString throws when a key is missing, so one bad element
        // discards the whole list. Example: with three objects where the second lacks "PId", the
        // result is null, not a list of two. An empty array gives an empty list, which the caller
        // still saves and announces.
        try {
            int count = jsonArray.length();
            List<CityDictBean> cityList = new ArrayList<CityDictBean>();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                CityDictBean cityDictBean = new CityDictBean();
                cityDictBean.setCityEName(jsonObj.getString("CityEName"));
                cityDictBean.setCityId(jsonObj.getString("CityId"));
                cityDictBean.setCityName(jsonObj.getString("CityName"));
                cityDictBean.setPEName(jsonObj.getString("PEName"));
                cityDictBean.setPId(jsonObj.getString("PId"));
                cityDictBean.setPName(jsonObj.getString("PName"));
                cityDictBean.setSupportLottery(jsonObj.getString("SupportLottery"));
                cityDictBean.setSupportQueryViolation(jsonObj.getString("SupportQueryViolation"));
                cityDictBean.setQueryViolationParams(jsonObj.getString("QueryViolationParams"));
                cityList.add(cityDictBean);
            }
            return cityList;
        } catch (Exception e) {
            Logger.e("resolveCitysList", e.toString());
            return null;
        }
    }
}
