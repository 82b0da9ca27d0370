/*
 * Supplies brand and car-series lists for the adviser car picker, filtered by the city id kept in
 * preferences under CITY_ID, with 201 as the fallback. Each remote load sends a GET request, and
 * its callback saves the reply through CarBasicImpl and then rereads the local store, so a
 * successful save is reported through the same local read the screen uses. On network failures or
 * result errors the callbacks skip saving and hand back whatever is cached locally. The loadRemote
 * methods must run before their replies arrive, because they set the listener fields and
 * masterBrandId that the callbacks read, and each call replaces the previous listener.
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

/**
 * 大客服顾问品牌选择 车型选择
 */
public class LogicAllocationAdviserSelectCar extends LogicSelectCarBase {
    private static final String ConstCityId = "-100";
    /**
     * Brand id from the latest loadRemoveSeriesData call; the series callback reads it to reload
     * the matching series, so a newer request made before the reply changes which brand is
     * reloaded.
     */
    private String masterBrandId;
    /**
     * Reread from preferences before each use; 201 matches the fallback passed to
     * PreferenceTool.get.
     */
    private String cityId = "201";
    private CarBasicImpl carBasicImpl;

    public LogicAllocationAdviserSelectCar(Context context) {
        super(context);
        carBasicImpl = CarBasicImpl.getInstance(context);
    }

    /**
     * Fills datas with brands grouped by the first character of their English name and returns the
     * distinct initials sorted with a Chinese-locale Collator; brands with an empty name go under
     * "#". Grouping works on runs, so beans sharing an initial must be adjacent: a run whose
     * initial was seen earlier creates a new list that replaces the earlier one under that key.
     * Example: Audi, BMW, Benz give {A:[Audi], B:[BMW, Benz]} and return [A, B]. The bundle is not
     * read.
     */
    @Override
    public String[] loadLocalBrandData(Bundle data, Map<String, List<MasterBean>> datas) {
        cityId = PreferenceTool.get("CITY_ID", "201");
        List<MasterBean> masterBeanList = carBasicImpl.getAllocationAdviserMasterBrandWithCity(cityId);
        // Cleared first so a reused map holds only this city's groups.
        datas.clear();
        String[] results = null;
        // Any exception here, such as one from a null list, is printed and null is returned,
        // possibly with datas partly filled.
        try {
            List<String> tempFirst = new ArrayList<String>();
            List<Integer> indexList = new ArrayList<Integer>();
            // No one-character initial can equal this two-character start value, so the first bean
            // always opens a group.
            String titlename = "-1";
            String tempname, tempEname;
            List<MasterBean> templist = new ArrayList<MasterBean>();
            for (int i = 0; i < masterBeanList.size(); i++) {
                tempEname = masterBeanList.get(i).getMBrandEname();
                if (TextUtils.isEmpty(tempEname)) {
                    tempname = "#";
                } else {
                    tempname = tempEname.substring(0, 1);
                }
                tempFirst.add(tempname);
                if (!titlename.equals(tempname)) {
                    templist = new ArrayList<MasterBean>();
                    titlename = tempname;
                    templist.add(masterBeanList.get(i));
                    datas.put(titlename, templist);
                    indexList.add(i);
                } else {
                    datas.get(titlename).add(masterBeanList.get(i));
                }
            }
            // tempFirst holds one initial per bean; the set removes duplicates, and the sort below
            // fixes the arbitrary HashSet order.
            Set<String> set = new HashSet<String>();
            set.addAll(tempFirst);
            List<String> listNoRepeat = new ArrayList<String>();
            listNoRepeat.addAll(set);
            results = listNoRepeat.toArray(new String[listNoRepeat.size()]);
            // Orders the initials by Locale.CHINA collation rules rather than by raw char codes.
            Comparator cmp = Collator.getInstance(Locale.CHINA);
            Arrays.sort(results, cmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Receives the brand list reply. On success it saves the list under the current city and
     * rereads it locally; on failure or a result error it skips saving and returns the locally
     * cached brands, so the list can still show older data.
     */
    private RESTCallBack<MasterBean[]> loadRemoteAllBrandDataCallBack = new RESTCallBack<MasterBean[]>() {
        @Override
        public void onSuccess(MasterBean[] responseInfo) {
            Map<String, List<MasterBean>> datas = null;
            String[] indexs = null;
            // A null or empty reply, or a failed save, reaches onSuccess with null indexs and
            // datas rather than an empty map.
            if (responseInfo != null && responseInfo.length > 0) {
                cityId = PreferenceTool.get("CITY_ID", "201");
                boolean isSaveOk = carBasicImpl.saveAllocationAdviserMasterBrandList(responseInfo, cityId);
                if (isSaveOk) {
                    datas = new LinkedHashMap<String, List<MasterBean>>();
                    indexs = loadLocalBrandData(null, datas);
                }
            }
            // Each callback method checks for null because the listener is whatever the last
            // loadRemoteBrandData call passed in.
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onSuccess(indexs, datas);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack", msg);
            Map<String, List<MasterBean>> datas = new LinkedHashMap<String, List<MasterBean>>();
            String[] indexs = loadLocalBrandData(null, datas);
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onFailure(error, msg, indexs, datas);
            }
        }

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
        public void onStopped() {
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onStopped();
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Map<String, List<MasterBean>> datas = new LinkedHashMap<String, List<MasterBean>>();
            String[] indexs = loadLocalBrandData(null, datas);
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onResultError(errorCode, errorMsg, indexs, datas);
            }
        }
    };

    /**
     * Stores the listener before sending, since the callback reads it when the reply arrives. The
     * request asks for brands for the current city and client version; the bundle is not read.
     */
    @Override
    public void loadRemoteBrandData(Bundle data, LoadRemoteBrandDataCallBack callback) {
        mLoadRemoteBrandDataCallBack = callback;
        RESTHttp<MasterBean[]> http = new RESTHttp<MasterBean[]>(mContext, loadRemoteAllBrandDataCallBack, new MasterBean[0].getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        cityId = PreferenceTool.get("CITY_ID", "201");
        values.put("cityId", cityId);
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GetOpenOLCounselorMasterList, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * The local masterBrandId shadows the field; without a bundle it stays empty, and the lookup
     * runs with an empty brand id.
     */
    @Override
    public Map<String, List<CarSeriesBean>> loadLocalSeriesData(Bundle data) {
        String masterBrandId = "";
        if (data != null) {
            masterBrandId = data.getString("masterBrandId", "");
        }
        cityId = PreferenceTool.get("CITY_ID", "201");
        return carBasicImpl.getAdviserCarSeriesList(masterBrandId, cityId);
    }

    /**
     * Handles the brand-and-series reply. The brand and series lists are saved separately, each
     * only when present, and then the series for masterBrandId are reread from the store. A null
     * reply yields a null map in onSuccess, while failures reread the cache without saving.
     */
    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteAllSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {
        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo) {
            Map<String, List<CarSeriesBean>> map = null;
            cityId = PreferenceTool.get("CITY_ID", "201");
            if (responseInfo != null) {
                if (responseInfo.getBrandList() != null) {
                    carBasicImpl.saveAdviserBrandInfo(responseInfo.getBrandList(), cityId);
                }
                if (responseInfo.getSerialList() != null) {
                    carBasicImpl.saveAdviserSeriesInfo(responseInfo.getSerialList(), cityId);
                }
                // A fresh bundle carries the field value, because loadLocalSeriesData takes the id
                // only from a bundle.
                Bundle p = new Bundle();
                p.putString("masterBrandId", masterBrandId);
                map = loadLocalSeriesData(p);
            }
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onSuccess(map);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteSerialDataCallBack", msg);
            Bundle p = new Bundle();
            p.putString("masterBrandId", masterBrandId);
            Map<String, List<CarSeriesBean>> map = loadLocalSeriesData(p);
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onFailure(error, msg, map);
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
        public void onResultError(int errorCode, String errorMsg) {
            Bundle p = new Bundle();
            p.putString("masterBrandId", masterBrandId);
            Map<String, List<CarSeriesBean>> map = loadLocalSeriesData(p);
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onResultError(errorCode, errorMsg, map);
            }
        }
    };

    /**
     * Copies masterBrandId into the field before sending so the callback reloads the same brand.
     * With a null bundle the field keeps its previous value and searchCode is sent empty.
     */
    @Override
    public void loadRemoveSeriesData(Bundle data, LoadRemoteSeriesDataCallBack callback) {
        String searchCode = "";
        if (data != null) {
            searchCode = data.getString("searchCode", "");
            masterBrandId = data.getString("masterBrandId", "");
        }
        mLoadRemoteSeriesDataCallBack = callback;
        cityId = PreferenceTool.get("CITY_ID", "201");
        RESTHttp<BrandAndSerialResponseBean> serialHttp = new RESTHttp<BrandAndSerialResponseBean>(mContext, loadRemoteAllSerialDataCallBack, BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("cityId", cityId);
        values.put("masterBrandId", masterBrandId);
        values.put("searchCode", searchCode);
        values.put("clientVersion", Tool.getVersionCode());
        serialHttp.doSend(URLs.GetOpenOLCounselorBrandList, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Fixed answers for this picker: brand taps return true, series taps return false, the history
     * header is hidden and the brand list is shown.
     */
    @Override
    public boolean onSelectBrandItem(MasterBean bean, OnSelectCarResultCallBack selectCarCallBackcallback) {
        return true;
    }

    @Override
    public boolean onSelectSeriesItem(CarSeriesBean bean, OnSelectCarResultCallBack selectCarCallBackcallback) {
        return false;
    }

    @Override
    public boolean showHeaderHisList() {
        return false;
    }

    @Override
    public boolean showBrandList() {
        return true;
    }
}
