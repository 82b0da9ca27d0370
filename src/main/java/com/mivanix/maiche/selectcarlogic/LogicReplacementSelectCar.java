/*
 * Supplies master brands for a select-car screen, grouped by the first letter of the English name,
 * from a local store read with a fixed city id key. loadRemoteBrandData stores the caller's
 * callback in the base field and requests all master brands. On success the array is saved through
 * CarBasicImpl and then read back through loadLocalBrandData, so callers receive the same grouped
 * shape the local path produces. The failure and result-error paths also read the local store, so
 * stored brands are delivered along with the error. Series loading is left empty, and the brand
 * list is shown.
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
 * Description : 以旧换新品牌选择
 */
public class LogicReplacementSelectCar extends LogicSelectCarBase {

    private CarBasicImpl carBasicImpl;
    private String masterBrandId;
    /**
     * The same key is used when saving fetched brands and when reading them back, so the two
     * always address the same stored list.
     */
    private static final String ConstCityId = "-100";

    public LogicReplacementSelectCar(Context context) {
        super(context);
        carBasicImpl = CarBasicImpl.getInstance(context);
    }

    /**
     * Fills datas with groups keyed by brand initial, using "#" for a missing English name, and
     * returns the distinct initials sorted. datas must be non-null and is cleared first, so its
     * earlier entries are lost. extras is not read. Any exception inside the try, including a null
     * list from the store, makes the method return null with datas holding whatever was filled so
     * far.
     */
    @Override
    public String[] loadLocalBrandData(Bundle extras, Map<String, List<MasterBean>> datas) {
        List<MasterBean> masterBeanList = carBasicImpl.getMasterBrandWithCity(ConstCityId);
        datas.clear();

        String[] results = null;

        try {
            List<String> tempFirst = new ArrayList<String>();
            List<Integer> indexList = new ArrayList<Integer>();
            List<MasterBean> templist = null;
            String titlename = "-1";
            List<String> listNoRepeat = new ArrayList<String>();
            for (int i = 0; i < masterBeanList.size(); i++) {
                String tempEname = masterBeanList.get(i).getMBrandEname();
                String tempname;
                if (TextUtils.isEmpty(tempEname)) {
                    tempname = "#";
                } else {
                    // The first character is taken as is, so "audi" and "Audi" would fall under
                    // the different keys "a" and "A".
                    tempname = tempEname.substring(0, 1);
                }
                tempFirst.add(tempname);
                // Groups form from runs: a bean joins the current group only when its initial
                // equals the previous bean's. Example: initials A, A, B give "A" with two beans
                // and "B" with one.
                if (!titlename.equals(tempname)) {
                    templist = new ArrayList<MasterBean>();
                    titlename = tempname;
                    templist.add(masterBeanList.get(i));
                    datas.put(titlename, templist);
                    indexList.add(i);
                } else {
                    datas.get(titlename).add(masterBeanList.get(i));
                    continue;
                }
            }
            // HashSet drops duplicate initials but loses their order, which is why the array is
            // sorted afterwards.
            Set set = new HashSet();
            set.addAll(tempFirst);

            listNoRepeat.addAll(set);

            results = listNoRepeat.toArray(new String[listNoRepeat.size()]);

            // A Collator for Locale.CHINA orders the index keys by that locale's collation rules
            // rather than by raw character codes.
            Comparator cmp = Collator.getInstance(Locale.CHINA);
            Arrays.sort(results, cmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    @Override
    public void loadRemoteBrandData(Bundle extras, final LoadRemoteBrandDataCallBack callback) {
        mLoadRemoteBrandDataCallBack = callback;
        RESTHttp<MasterBean[]> http = new RESTHttp<>(mContext, loadRemoteAllBrandDataCallBack, MasterBean[].class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GetAllMasterList_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    private RESTCallBack<MasterBean[]> loadRemoteAllBrandDataCallBack = new RESTCallBack<MasterBean[]>() {
        @Override
        public void onSuccess(MasterBean[] responseInfo) {
            String[] indexs = null;
            Map<String, List<MasterBean>> datas = null;
            if (responseInfo != null && responseInfo.length > 0) {
                // The local store is read back only when the save reports true; an empty response
                // or a failed save passes null indexes and a null map to onSuccess.
                if (carBasicImpl.saveMasterBrandList(responseInfo, ConstCityId)) {
                    datas = new LinkedHashMap<>();
                    indexs = loadLocalBrandData(null, datas);
                }
            }
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onSuccess(indexs, datas);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack", msg);
            // Falls back to the locally stored brands so the screen can still show them together
            // with the failure.
            Map<String, List<MasterBean>> datas = new LinkedHashMap<>();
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
        public void onResultError(int errorNo, String strMsg) {
            // Same local fallback as onFailure, delivered together with the server's error number
            // and message.
            Map<String, List<MasterBean>> datas = new LinkedHashMap<>();
            String[] indexs = loadLocalBrandData(null, datas);
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onResultError(errorNo, strMsg, indexs, datas);
            }
        }
    };

    @Override
    public Map<String, List<CarSeriesBean>> loadLocalSeriesData(Bundle extras) {
        return null;
    }

    @Override
    public void loadRemoveSeriesData(Bundle extras, final LoadRemoteSeriesDataCallBack callback) {

    }

    @Override
    public boolean onSelectBrandItem(MasterBean bean, OnSelectCarResultCallBack callback) {
        return false;
    }

    @Override
    public boolean onSelectSeriesItem(CarSeriesBean bean, OnSelectCarResultCallBack callback) {
        return false;
    }

    @Override
    public boolean showBrandList() {
        // True shows the brand list, per the base contract.
        return true;
    }

    @Override
    public boolean showHeaderHisList() {
        return false;
    }
}
