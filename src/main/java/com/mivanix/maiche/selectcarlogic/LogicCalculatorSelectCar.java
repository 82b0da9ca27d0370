/*
 * Supplies brand and car-series lists for the calculator car picker from one store keyed by the
 * fixed id ConstCityId; no city preference is read. Remote loads send GET requests, and their
 * callbacks save the reply through CarBasicImpl under that key and then reread the store. On
 * failure or a result error they return the locally cached lists instead. loadRemoteBrandData and
 * loadRemoveSeriesData set the listener fields and masterBrandId that the callbacks read later, so
 * those calls must come before the replies.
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

/**
 * 计算器车型选择
 */
public class LogicCalculatorSelectCar extends LogicSelectCarBase {
    /**
     * The same key is passed when saving and when reading, so what the callbacks save is what the
     * local loads find.
     */
    private static final String ConstCityId = "-100";
    /**
     * Brand id from the latest loadRemoveSeriesData call; the series callbacks reread this brand,
     * so a newer request made before a reply changes what is reloaded.
     */
    private String masterBrandId;
    private CarBasicImpl carBasicImpl;

    public LogicCalculatorSelectCar(Context context) {
        super(context);
        carBasicImpl = CarBasicImpl.getInstance(context);
    }

    /**
     * Groups consecutive brands that share the first character of their English name into one
     * list, puts empty names under "#", and returns the distinct initials sorted by Chinese-locale
     * collation. Example: Audi, Acura, BMW give {A:[Audi, Acura], B:[BMW]} and return [A, B]. A
     * later run with an initial already seen starts a new list that replaces the earlier one, so
     * the stored order must keep each initial together. The bundle is not read.
     */
    @Override
    public String[] loadLocalBrandData(Bundle data, Map<String, List<MasterBean>> datas) {
        List<MasterBean> masterBeanList = carBasicImpl.getMasterBrandWithCity(ConstCityId);
        // Cleared first so a reused map holds only this result.
        datas.clear();
        String[] results = null;
        // Exceptions, such as one from a null list, are printed and null is returned, possibly
        // with datas partly filled.
        try {
            List<String> tempFirst = new ArrayList<String>();
            List<Integer> indexList = new ArrayList<Integer>();
            // A two-character start value that no one-character initial can equal, so the first
            // bean always opens a new group.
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
            // Removes the repeated initials collected once per bean; the sort that follows fixes
            // the arbitrary set order.
            Set<String> set = new HashSet<String>();
            set.addAll(tempFirst);
            List<String> listNoRepeat = new ArrayList<String>();
            listNoRepeat.addAll(set);
            results = listNoRepeat.toArray(new String[listNoRepeat.size()]);
            Comparator cmp = Collator.getInstance(Locale.CHINA);
            Arrays.sort(results, cmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Receives the full brand list. Success saves it under ConstCityId and rereads it through
     * loadLocalBrandData; failure and result errors skip saving and return the cached brands with
     * the error.
     */
    private RESTCallBack<MasterBean[]> loadRemoteAllBrandDataCallBack = new RESTCallBack<MasterBean[]>() {
        @Override
        public void onSuccess(MasterBean[] responseInfo) {
            Map<String, List<MasterBean>> datas = null;
            String[] indexs = null;
            // A null or empty reply, or a failed save, leaves indexs and datas null when onSuccess
            // is called.
            if (responseInfo != null && responseInfo.length > 0) {
                boolean isSaveOk = carBasicImpl.saveMasterBrandList(responseInfo, ConstCityId);
                if (isSaveOk) {
                    datas = new LinkedHashMap<String, List<MasterBean>>();
                    indexs = loadLocalBrandData(null, datas);
                }
            }
            // The listener may be null, since it is only the value passed to the last
            // loadRemoteBrandData call.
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
     * Stores the listener before sending so the reply can reach it. Only the client version is
     * sent, so the brand list is not filtered by city or by the bundle.
     */
    @Override
    public void loadRemoteBrandData(Bundle data, LoadRemoteBrandDataCallBack callback) {
        mLoadRemoteBrandDataCallBack = callback;
        RESTHttp<MasterBean[]> http = new RESTHttp<MasterBean[]>(mContext, loadRemoteAllBrandDataCallBack, new MasterBean[0].getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GetAllMasterList_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * The local masterBrandId shadows the field and stays empty without a bundle.
     */
    @Override
    public Map<String, List<CarSeriesBean>> loadLocalSeriesData(Bundle data) {
        String masterBrandId = "";
        if (data != null) {
            masterBrandId = data.getString("masterBrandId", "");
        }
        return carBasicImpl.getCompareCarSeriesList(masterBrandId, ConstCityId);
    }

    /**
     * Handles the brand-and-series reply. The brand and series lists are saved only when present,
     * and then the series for the field masterBrandId are reread. A null reply gives onSuccess a
     * null map, while failures return the cached series without saving.
     */
    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteAllSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {
        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo) {
            Map<String, List<CarSeriesBean>> map = null;
            if (responseInfo != null) {
                if (responseInfo.getBrandList() != null) {
                    carBasicImpl.saveBrandInfo(responseInfo.getBrandList(), ConstCityId);
                }
                if (responseInfo.getSerialList() != null) {
                    carBasicImpl.saveSeriesInfo(responseInfo.getSerialList(), ConstCityId);
                }
                // A new bundle carries the field value, because loadLocalSeriesData reads the
                // brand id only from a bundle.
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
     * Copies masterBrandId into the field so the callback rereads the same brand; the server
     * receives it as brandId. With a null bundle the previous id is sent again.
     */
    @Override
    public void loadRemoveSeriesData(Bundle data, LoadRemoteSeriesDataCallBack callback) {
        if (data != null) {
            data.getString("searchCode", "");
            masterBrandId = data.getString("masterBrandId", "");
        }
        mLoadRemoteSeriesDataCallBack = callback;
        RESTHttp<BrandAndSerialResponseBean> serialHttp = new RESTHttp<BrandAndSerialResponseBean>(mContext, loadRemoteAllSerialDataCallBack, BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("brandId", masterBrandId);
        values.put("clientVersion", Tool.getVersionCode());
        serialHttp.doSend(URLs.GetAllSerialList_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Fixed answers for this picker: brand and series taps both return true, and both the history
     * header and the brand list are shown.
     */
    @Override
    public boolean onSelectBrandItem(MasterBean bean, OnSelectCarResultCallBack selectCarCallBackcallback) {
        return true;
    }

    @Override
    public boolean onSelectSeriesItem(CarSeriesBean bean, OnSelectCarResultCallBack selectCarCallBackcallback) {
        return true;
    }

    @Override
    public boolean showHeaderHisList() {
        return true;
    }

    @Override
    public boolean showBrandList() {
        return true;
    }
}
