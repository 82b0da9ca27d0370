/*
 * Supplies brand and series lists for a car-selection screen, with every CarBasicImpl save and
 * read keyed to the fixed ConstCityId. Local brand reads are grouped by the first letter of each
 * brand's English name. Remote loads fetch over RESTHttp, save the response through CarBasicImpl
 * and then re-read the local store, so online and offline results have the same shape. Each remote
 * load keeps the caller's listener in an inherited field. The inner callbacks forward events to
 * that listener and fall back to cached local data on failure or an error code.
 */
package com.mivanix.maiche.selectcarlogic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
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

public class LogicCompareSelectCar extends LogicSelectCarBase {

    /**
     * One key is shared by writes and reads, so data saved after a remote load is found again by
     * the local reads.
     */
    private static final String ConstCityId = "-100";
    private CarBasicImpl            carBasicImpl;
    /**
     * This is the brand id of the last remote series request. The series callbacks reuse it to
     * re-read that brand's local series once the response arrives.
     */
    private String                  masterBrandId; // 车型品牌Id

    public LogicCompareSelectCar(Context context) {
        super(context);
        carBasicImpl = CarBasicImpl.getInstance(context);
    }

    @Override
    public boolean showHeaderHisList() {
        return true;
    }

    @Override
    public boolean showBrandList() {
        return true;
    }

    /**
     * Fills datas with brand groups keyed by initial and returns the sorted initials. A new group
     * starts only when an initial differs from the previous brand's, so an initial that reappears
     * after a different one replaces its earlier group under the same key. Example: Audi, BMW,
     * Benz give {A:[Audi], B:[BMW, Benz]} and return [A, B]. A brand with an empty English name
     * goes under #.
     */
    @Override
    public String[] loadLocalBrandData(Bundle data, Map<String, List<MasterBean>> datas) {
        // 本地数据读出
        List<MasterBean> masterBeanList = carBasicImpl.getMasterBrandWithCity(ConstCityId);
        // datas is cleared before the try block, so it ends up empty even when reading fails. Any
        // exception in the loop, such as one from a null list, is caught and the method returns
        // null.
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

            // The HashSet drops repeated initials, and the Chinese-locale Collator then fixes
            // their order. An empty brand list yields an empty array, not null.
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
        // The listener must be stored before sending, because loadRemoteCompareBrandDataCallBack
        // reads this field when each event fires.
        mLoadRemoteBrandDataCallBack = callback;
        // new MasterBean[0].getClass() supplies MasterBean[].class as the type the response is
        // parsed into.
        RESTHttp<MasterBean[]> http = new RESTHttp<MasterBean[]>(mContext, loadRemoteCompareBrandDataCallBack, new MasterBean[0].getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GetAllMasterList_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    @Override
    public Map<String, List<CarSeriesBean>> loadLocalSeriesData(Bundle data) {
        // This local variable hides the field, so reading local series never changes the brand id
        // that the callbacks rely on.
        String masterBrandId = "";
        if (data != null) {
            masterBrandId = data.getString("masterBrandId", "");
        }
        return carBasicImpl.getCompareCarSeriesList(masterBrandId, ConstCityId);
    }

    @Override
    public void loadRemoveSeriesData(Bundle data, LoadRemoteSeriesDataCallBack callback) {
        // With a null bundle the field keeps its previous value. The callbacks will then re-read
        // series for that earlier brand.
        if (data != null) {
            masterBrandId = data.getString("masterBrandId", "");
        }
        mLoadRemoteSeriesDataCallBack = callback;
        RESTHttp<BrandAndSerialResponseBean> serialHttp = new RESTHttp<>(mContext, loadRemoteCompareSerialDataCallBack, BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("brandId", masterBrandId);
        values.put("clientVersion", Tool.getVersionCode());
        serialHttp.doSend(URLs.GetAllSerialList_URL, values, RESTHttp.HttpMethod.GET, false);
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
     * A later loadRemoteBrandData call replaces the listener, which redirects the remaining events
     * of any request still running.
     */
    private RESTCallBack<MasterBean[]> loadRemoteCompareBrandDataCallBack = new RESTCallBack<MasterBean[]>() {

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
            // Only a non-empty response that saveMasterBrandList stores successfully produces
            // data. Otherwise the listener gets onSuccess(null, null).
            if (responseInfo != null && responseInfo.length > 0) {
                // 保存品牌数据到DB里
                if (carBasicImpl.saveMasterBrandList(responseInfo, ConstCityId)) {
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
            // Failures and error codes still hand the listener the cached local brands, grouped as
            // in loadLocalBrandData.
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

    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteCompareSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo) {
            Map<String, List<CarSeriesBean>> map = null;
            // A null response skips saving and reports onSuccess(null). Otherwise each non-null
            // list is saved and the series are read back even if neither list was present.
            if (responseInfo != null) {
                if (responseInfo.getBrandList() != null) {
                    carBasicImpl.saveBrandInfo(responseInfo.getBrandList(), ConstCityId);
                }
                if (responseInfo.getSerialList() != null) {
                    carBasicImpl.saveSeriesInfo(responseInfo.getSerialList(), ConstCityId);
                }

                // The bundle is rebuilt from the field because the original request bundle is not
                // kept.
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
            // As with brands, failure and error-code paths pass the cached local series for the
            // same brand.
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
