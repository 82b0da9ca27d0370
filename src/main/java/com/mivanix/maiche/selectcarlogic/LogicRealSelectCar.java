/*
 * Loads the car series offered for a given city and dealer from the server and groups them by
 * brand name; this mode keeps no local data and has no brand-list stage. loadRemoveSeriesData
 * stores the caller's callback in the base class's shared field and sends a GET request.
 * loadRemoteRealDataCallBack forwards each HTTP event to that stored callback. On success,
 * resloveRealData turns the JSON body into a map from brand name to that brand's series. The
 * brand-loading methods return null or do nothing, and both display flags are false.
 */
package com.mivanix.maiche.selectcarlogic;

import android.content.Context;
import android.os.Bundle;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.bean.BrandBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.bean.response.BrandAndSerialResponseBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogicRealSelectCar extends LogicSelectCarBase {

    private CarBasicImpl carBasicImpl;
    /**
     * Request parameters read from the extras on each series load; the two ids start as empty
     * strings so a request can still be sent without extras.
     */
    private String realCityId = "", dealerId = "", carId;

    public LogicRealSelectCar(Context context) {
        super(context);
        carBasicImpl = CarBasicImpl.getInstance(context);
    }

    @Override
    public String[] loadLocalBrandData(Bundle extras, Map<String, List<MasterBean>> datas) {
        return null;
    }

    @Override
    public void loadRemoteBrandData(Bundle extras, final LoadRemoteBrandDataCallBack callback) {
    }

    @Override
    public Map<String, List<CarSeriesBean>> loadLocalSeriesData(Bundle extras) {
        return null;
    }

    @Override
    public void loadRemoveSeriesData(Bundle extras, final LoadRemoteSeriesDataCallBack callback) {
        // Reset before reading extras so that ids from an earlier call never carry over into a
        // call made with null extras.
        realCityId = "";
        dealerId = "";
        // Stored before the request goes out, because loadRemoteRealDataCallBack reads this shared
        // field and not the parameter.
        mLoadRemoteSeriesDataCallBack = callback;
        if (extras != null) {
            realCityId = extras.getString("realCityId", "");
            dealerId = extras.getString("dealerId", "");
            carId = extras.getString("carId", "");
        }
        // The response body is expected to be a single JSON object and is handed to
        // loadRemoteRealDataCallBack.
        RESTHttp<JSONObject> http = new RESTHttp<>(mContext, loadRemoteRealDataCallBack, JSONObject.class);
        // LinkedHashMap keeps the query parameters in insertion order: CityId, DealerId,
        // clientVersion.
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("CityId", realCityId);
        values.put("DealerId", dealerId);
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETSERIALBYDEALERANDCITY_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Adapts RESTHttp events to the series callback; every method checks the stored callback for
     * null, so with none set a response is still parsed but then dropped.
     */
    private RESTCallBack<JSONObject> loadRemoteRealDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            Map<String, List<CarSeriesBean>> map = null;
            // A null or empty object skips parsing and reports success with a null map; a JSON
            // error inside resloveRealData also ends in a null map.
            if (responseInfo != null && responseInfo.length() > 0) {
                map = resloveRealData(responseInfo);
            }
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onSuccess(map);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteRealDataCallBack", msg);
            if (mLoadRemoteSeriesDataCallBack != null) {
                // The series map is null here because this mode has no local data to fall back on.
                mLoadRemoteSeriesDataCallBack.onFailure(error, msg, null);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onStart() {
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onStart();
            }
        }

        @Override
        public void onStopped() {
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onStopped();
            }
        }

        @Override
        public void onResultError(int errorNo, String strMsg) {
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onResultError(errorNo, strMsg, null);
            }
        }
    };

    @Override
    public boolean onSelectBrandItem(MasterBean bean, OnSelectCarResultCallBack callback) {
        return false;
    }

    @Override
    public boolean onSelectSeriesItem(CarSeriesBean bean, OnSelectCarResultCallBack callback) {
        // Returns true for any series, unlike onSelectBrandItem, and never calls the callback.
        return true;
    }

    /**
     * Builds the brand-name to series map in two passes. Each list made in the first pass is
     * stored both in brandIdMap under the BrandID and in the result map under the brand name, so
     * adding a series by its BrandID also fills the map returned to the caller. Example: a brand
     * with BrandID "7" and BrandName "Foo", plus a series with BrandID "7", gives {"Foo": [that
     * series]}. LinkedHashMap keeps brands in the order of brandList.
     */
    private Map<String, List<CarSeriesBean>> resloveRealData(JSONObject jsonObject) {
        Map<String, List<CarSeriesBean>> map = null;
        try {
            BrandAndSerialResponseBean responseBean = new BrandAndSerialResponseBean();
            List<BrandBean> brandList = new ArrayList<>();
            Map<String, List<CarSeriesBean>> brandIdMap = new HashMap<>();
            List<CarSeriesBean> serialList = new ArrayList<>();

            map = new LinkedHashMap<>();
            JSONArray brandListJson = jsonObject.getJSONArray("brandList");
            for (int i = 0; i < brandListJson.length(); i++) {
                JSONObject obj = (JSONObject) brandListJson.get(i);

                BrandBean b = new BrandBean();

                // optString turns each missing field into an empty string, so a brand without
                // BrandID sits under key "" in brandIdMap and collects any series that also lacks
                // a BrandID.
                b.setBrandID(obj.optString("BrandID", ""));
                b.setMasterBrandID(obj.optString("MasterBrandID", ""));
                b.setBrandName(obj.optString("BrandName", ""));
                b.setBrandEName(obj.optString("BrandEName", ""));
                b.setBrandLogo(obj.optString("BrandLogo", ""));
                b.setSpell(obj.optString("Spell", ""));
                b.setUpdateTime(obj.optString("UpdateTime", ""));
                b.setAllSpell(obj.optString("AllSpell", ""));
                b.setCountryID(obj.optString("CountryID", ""));

                brandList.add(b);

                List<CarSeriesBean> list = new ArrayList<>();
                brandIdMap.put(b.getBrandID(), list);
                map.put(b.getBrandName(), list);
            }

            // Runs after the brand loop so every brand's list exists before series are matched;
            // within a brand, series keep their order in serialList.
            JSONArray serialListJson = jsonObject.getJSONArray("serialList");
            for (int i = 0; i < serialListJson.length(); i++) {
                JSONObject obj = (JSONObject) serialListJson.get(i);
                CarSeriesBean c = new CarSeriesBean();

                c.setSerialID(obj.optString("SerialID", ""));
                c.setBrandID(obj.optString("BrandID", ""));
                c.setSerialName(obj.optString("SerialName", ""));
                c.setSerialPhoto(obj.optString("SerialPhoto", ""));
                c.setSerialSpell(obj.optString("SerialSpell", ""));
                c.setSerialShowName(obj.optString("SerialShowName", ""));
                c.setAllSpell(obj.optString("allSpell", ""));
                c.setCreateTime(obj.optString("CreateTime", ""));
                c.setUpdateTime(obj.optString("UpdateTime", ""));

                serialList.add(c);

                if (brandIdMap.containsKey(c.getBrandID())) {
                    brandIdMap.get(c.getBrandID()).add(c);
                } else {
                    // series whose brand is not in the brand list are grouped under an empty key
                    List<CarSeriesBean> list;
                    if (!map.containsKey("")) {
                        list = new ArrayList<>();
                        map.put("", list);
                    } else {
                        list = map.get("");
                    }
                    list.add(c);
                }
            }

            responseBean.setBrandList(brandList.toArray(new BrandBean[brandList.size()]));
            responseBean.setSerialList(serialList.toArray(new CarSeriesBean[serialList.size()]));

        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    @Override
    public boolean showBrandList() {
        // Per the base contract, false keeps the brand list hidden in this mode.
        return false;
    }

    @Override
    public boolean showHeaderHisList() {
        // False keeps the history header hidden as well.
        return false;
    }

}
