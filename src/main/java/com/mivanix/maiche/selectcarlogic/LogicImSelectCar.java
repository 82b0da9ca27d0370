/*
 * Supplies brand and series lists for a car-selection screen, scoped to the city stored under the
 * CITY_ID preference, with 201 as the default. Local reads group brands by the first letter of
 * their English name and sort the initials for use as an index. Remote loads send the city with
 * the request, save the response through CarBasicImpl under that city and read the local store
 * back. The caller's listener is kept in an inherited field that the inner callbacks read when
 * events arrive. On a network failure or a server error code, the callbacks fall back to cached
 * local data.
 */
package com.mivanix.maiche.selectcarlogic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.bean.response.BrandAndSerialResponseBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LogicImSelectCar extends LogicSelectCarBase {

    private static final String ConstCityId = "-100";
    private CarBasicImpl        carBasicImpl;

    /**
     * Every method that uses this field first reloads it from the CITY_ID preference. A city
     * changed elsewhere therefore takes effect on the next call, and the initializer value is
     * overwritten before any use.
     */
    private String              cityId = "201";                  // 城市id

    /**
     * This is the brand id used to re-read local series after a remote series response. It is set
     * by loadRemoveSeriesData and read by the series callbacks.
     */
    private String              masterBrandId;                   // 车型品牌Id

    public LogicImSelectCar(Context context) {
        super(context);
        carBasicImpl = CarBasicImpl.getInstance(context);
    }

    @Override
    public boolean showHeaderHisList() {
        return false;
    }

    @Override
    public boolean showBrandList() {
        return true;
    }

    /**
     * Groups brands of the current city by initial and returns the initials sorted with a
     * Chinese-locale Collator. Grouping follows consecutive runs, so an initial that reappears
     * after a different one replaces its earlier group. Example: Buick, BYD, Audi give {B:[Buick,
     * BYD], A:[Audi]} and return [A, B]. An empty English name is grouped under #.
     */
    @Override
    public String[] loadLocalBrandData(Bundle data, Map<String, List<MasterBean>> datas) {
        // 本地数据读出
        cityId = PreferenceTool.get("CITY_ID", "201");
        List<MasterBean> masterBeanList = carBasicImpl.getMasterBrandWithCity(cityId);
        // datas is emptied even if the read then throws. Any exception, such as one from a null
        // brand list, is caught and the method returns null.
        datas.clear();
        String[] results = null;
        try {
            List<String> tempFirst = new ArrayList<>();
            List<Integer> indexList = new ArrayList<>();
            String titlename = "-1";
            List<MasterBean> tempList = new ArrayList<>();
            for (int i = 0; i < masterBeanList.size(); i++) {
                String tempEname = masterBeanList.get(i).getMBrandEname();
                String tempname = TextUtils.isEmpty(tempEname) ? "#" : tempEname.substring(0, 1);
                tempFirst.add(tempname);
                if (!titlename.equals(tempname)) {
                    List<MasterBean> templist = new ArrayList<>();
                    titlename = tempname;
                    templist.add(masterBeanList.get(i));
                    datas.put(titlename, templist);
                    indexList.add(i);
                } else {
                    datas.get(titlename).add(masterBeanList.get(i));
                }
            }

            // The HashSet removes repeated initials, and sorting fixes their order. With no brands
            // the result is an empty array.
            Set set = new HashSet();
            set.addAll(tempFirst);
            List<String> listNoRepeat = new ArrayList<>();
            listNoRepeat.addAll(set);
            results = listNoRepeat.toArray(new String[listNoRepeat.size()]);
            Comparator comparator = Collator.getInstance(Locale.CHINA);
            Arrays.sort(results, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public void loadRemoteBrandData(Bundle data, LoadRemoteBrandDataCallBack callback) {
        // The listener is stored before the request so that loadRemoteAllBrandDataCallBack can
        // forward its events.
        mLoadRemoteBrandDataCallBack = callback;
        RESTHttp<MasterBean[]> http = new RESTHttp<>(mContext, loadRemoteAllBrandDataCallBack, new MasterBean[0].getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        cityId = PreferenceTool.get("CITY_ID", "201");
        // The server is asked for the brands of the city currently in preferences.
        values.put("cityId", cityId);
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETMASTERBRANDLIST_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    @Override
    public Map<String, List<CarSeriesBean>> loadLocalSeriesData(Bundle data) {
        // This local variable shadows the field, so this read leaves the callbacks' brand id
        // untouched.
        String masterBrandId = "";
        if (data != null) {
            masterBrandId = data.getString("masterBrandId", "");
        }
        cityId = PreferenceTool.get("CITY_ID", "201");
        return carBasicImpl.getCompareCarSeriesList(masterBrandId, cityId);
    }

    @Override
    public void loadRemoveSeriesData(Bundle data, LoadRemoteSeriesDataCallBack callback) {
        // searchCode, not masterBrandId, is sent to the server as brandId. masterBrandId is kept
        // only for the local read-back after the response. With a null bundle, searchCode is empty
        // and masterBrandId keeps its previous value.
        String searchCode = "";
        if (data != null) {
            searchCode = data.getString("searchCode", "");
            masterBrandId = data.getString("masterBrandId", "");
        }
        mLoadRemoteSeriesDataCallBack = callback;
        cityId = PreferenceTool.get("CITY_ID", "201");
        RESTHttp<BrandAndSerialResponseBean> serialHttp = new RESTHttp<>(mContext, loadRemoteAllSerialDataCallBack, BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("cityId", cityId);
        values.put("brandId", searchCode);
        values.put("clientVersion", Tool.getVersionCode());
        serialHttp.doSend(URLs.GETBRANDANDSERIALLIST_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    @Override
    public boolean onSelectBrandItem(MasterBean bean, OnSelectCarResultCallBack selectCarCallBackcallback) {
        return true;
    }

    @Override
    public boolean onSelectSeriesItem(CarSeriesBean bean, OnSelectCarResultCallBack selectCarCallBackcallback) {
        return true;
    }

    /**
     * Events go to whatever listener the field holds when they fire. A newer loadRemoteBrandData
     * call therefore receives events from an older request still in flight.
     */
    private RESTCallBack<MasterBean[]> loadRemoteAllBrandDataCallBack = new RESTCallBack<MasterBean[]>() {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onStart() {
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onStart();
            }
        }

        @Override
        public void onSuccess(MasterBean[] responseInfo) {
            String[] indexs = null;
            Map<String, List<MasterBean>> datas = null;
            // Only a non-empty response that saves successfully yields data. Otherwise the
            // listener gets onSuccess(null, null).
            if (responseInfo != null && responseInfo.length > 0) {
                cityId = PreferenceTool.get("CITY_ID", "201");
                // 保存品牌数据到DB里
                if (carBasicImpl.saveMasterBrandList(responseInfo, cityId)) {
                    datas = new LinkedHashMap<>();
                    indexs = loadLocalBrandData(null, datas);
                }
            }

            // 成功时执行函数
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onSuccess(indexs, datas);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack", msg);
            // On failure or an error code, the cached local brands of the current city are sent
            // along with the error.
            Map<String, List<MasterBean>> datas = new LinkedHashMap<>();
            String[] indexs = loadLocalBrandData(null, datas);
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onFailure(error, msg, indexs, datas);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Map<String, List<MasterBean>> datas = new LinkedHashMap<>();
            String[] indexs = loadLocalBrandData(null, datas);
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onResultError(errorCode, errorMsg, indexs, datas);
            }
        }

        @Override
        public void onStopped() {
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onStopped();
            }
        }

    };

    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteAllSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo) {
            Map<String, List<CarSeriesBean>> map = null;
            // The city is read before the null check. Each list present in the response is saved
            // under it, and the series for masterBrandId are then read back for that same city.
            cityId = PreferenceTool.get("CITY_ID", "201");
            if (responseInfo != null) {
                if (responseInfo.getBrandList() != null) {
                    carBasicImpl.saveBrandInfo(responseInfo.getBrandList(), cityId);
                }
                if (responseInfo.getSerialList() != null) {
                    carBasicImpl.saveSeriesInfo(responseInfo.getSerialList(), cityId);
                }

                // The request bundle is not kept, so the brand id is carried over from the field.
                Bundle p = new Bundle();
                p.putString("masterBrandId", masterBrandId);
                map = loadLocalSeriesData(p);
            }

            // 成功时执行函数
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onSuccess(map);
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteSerialDataCallBack", msg);
            // Failure and error-code paths still return the cached local series for the stored
            // brand and the current city.
            Bundle p = new Bundle();
            p.putString("masterBrandId", masterBrandId);
            Map<String, List<CarSeriesBean>> map = loadLocalSeriesData(p);
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onFailure(error, msg, map);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Bundle p = new Bundle();
            p.putString("masterBrandId", masterBrandId);
            Map<String, List<CarSeriesBean>> map = loadLocalSeriesData(p);
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onResultError(errorCode, errorMsg, map);
            }
        }

        @Override
        public void onStopped() {
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onStopped();
            }
        }

    };

}
