/*
 * Supplies the brand and series lists for choosing a car in the traffic-violation query, and
 * stores both in the local car database under the fixed city key ConstCityId. loadLocalBrandData
 * reads brands from carBasicImpl, groups them by the first letter of their English name and
 * returns the sorted section headers. loadRemoteBrandData fetches the full brand list, saves it,
 * and answers through the shared callback field by rereading that local data. Series work the same
 * way: loadRemoveSeriesData stores masterBrandId in a field, and its response callback uses that
 * field to reread the saved series. On network or server errors, both paths fall back to whatever
 * is already stored locally.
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
 * Description:违章查询选车的车型数据处理
 */
public class LogicTrafficViolationCheckSelectCar extends LogicSelectCarBase {

    /**
     * City key passed to every carBasicImpl read and write in this class, so remote saves and
     * local reads meet in the same records.
     */
    private static final String ConstCityId = "-100";

    /**
     * Brand id of the latest series request, written by loadRemoveSeriesData and read by the
     * series response callback. If a second request is made before the first answers, the first
     * response reloads the second brand's series.
     */
    private String masterBrandId;

    private CarBasicImpl carBasicImpl = null;

    public LogicTrafficViolationCheckSelectCar(Context context) {
        super(context);
        carBasicImpl = CarBasicImpl.getInstance(context);
    }

    @Override
    public boolean onSelectBrandItem(MasterBean model, OnSelectCarResultCallBack onSelectCarCallBackcallback) {
        // Answers a fixed true for every brand, without using the model or the callback.
        return true;
    }

    @Override
    public boolean onSelectSeriesItem(CarSeriesBean model, OnSelectCarResultCallBack onSelectCarCallBackcallback) {
        // Answers a fixed false for every series; the model and the callback are not used.
        return false;
    }

    @Override
    public boolean showHeaderHisList() {
        return true;
    }

    @Override
    public boolean showBrandList() {
        return true;
    }

    @Override
    public String[] loadLocalBrandData(Bundle bundle, Map<String, List<MasterBean>> localData) {
        // The Bundle argument is not used here; brands are always read for ConstCityId.
        List<MasterBean> masterBeanList = carBasicImpl.getMasterBrandWithCity(ConstCityId);
        // The caller's map is emptied and refilled, so the result replaces its earlier contents
        // rather than merging with them.
        localData.clear();
        String[] results = null;
        try {
            // 首字母数组
            List<String> tempFirst = new ArrayList<String>();
            List<Integer> indexList = new ArrayList<Integer>();// 存放分类索引
            String titlename = "-1";
            List<MasterBean> templist = new ArrayList<MasterBean>();
            // 按首字母分组，无英文名的归入 "#"
            for (int i = 0; i < masterBeanList.size(); i++) {
                String tempEname = masterBeanList.get(i).getMBrandEname();

                String tempname;
                // A null or empty English name puts the brand in the "#" section; otherwise the
                // name's first character is the key, so "BMW" goes under "B".
                if (TextUtils.isEmpty(tempEname)) {
                    tempname = "#";
                } else {
                    tempname = tempEname.substring(0, 1);
                }

                tempFirst.add(tempname);
                // A new section starts only when the initial differs from the previous brand's, so
                // equal initials must be adjacent in masterBeanList. For Audi, BMW, Alfa, the
                // second A run replaces the first A list under the same key, and Audi drops out.
                // Initials are case-sensitive, so "a" and "A" form separate sections.
                if (!titlename.equals(tempname)) {
                    titlename = tempname;
                    templist = new ArrayList<MasterBean>();
                    templist.add(masterBeanList.get(i));
                    localData.put(titlename, templist);
                    indexList.add(i);// 把分类的首字母对应存放
                } else {
                    localData.get(titlename).add(masterBeanList.get(i));
                }

            }

            // 生成分类子标题首字母数组
            Set<String> set = new HashSet<String>();// 使用set过滤重复数据
            // tempFirst holds one initial per brand, so for example A, A, B, # is reduced to the
            // three distinct headers A, B and #.
            set.addAll(tempFirst);
            List<String> listNoRepeat = new ArrayList<String>();
            listNoRepeat.addAll(set);
            results = listNoRepeat.toArray(new String[listNoRepeat.size()]);
            // 对分类标题进行排序(升序)
            Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
            // Headers are ordered by the Chinese-locale Collator, independently of the map's
            // insertion order, so the header array and the map's key order can differ.
            Arrays.sort(results, cmp);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while grouping, including the one from a null brand list, yields null
            // headers. localData may then still hold the sections built before the failure.
            results = null;
        }
        return results;
    }

    @Override
    public void loadRemoteBrandData(Bundle bundle,
                                    LoadRemoteBrandDataCallBack loadRemoteDataCallBack) {
        // Stores the caller's callback in the shared field that loadRemoteAllBrandDataCallBack
        // reports to. A later call replaces it, so only the most recent caller hears a pending
        // response.
        mLoadRemoteBrandDataCallBack = loadRemoteDataCallBack;
        RESTHttp<MasterBean[]> http = new RESTHttp<MasterBean[]>(mContext,
                loadRemoteAllBrandDataCallBack, new MasterBean[0].getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("clientVersion", Tool.getVersionCode());
        // The result of this GET is delivered to loadRemoteAllBrandDataCallBack rather than
        // returned here; nothing from the Bundle is sent.
        http.doSend(URLs.GetAllMasterList_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Turns the brand response into grouped local data, so callers receive headers and sections
     * rebuilt from the database, or nulls, but never the raw server array.
     */
    private RESTCallBack<MasterBean[]> loadRemoteAllBrandDataCallBack = new RESTCallBack<MasterBean[]>() {

        @Override
        public void onSuccess(MasterBean[] responseInfo) {
            Map<String, List<MasterBean>> localData = null;
            String[] localBrandHeaders = null;
            // An empty or null response, or a failed save, leaves both values null. The caller is
            // then told of success with null headers and a null map.
            if (responseInfo != null && responseInfo.length > 0) {
                // 解析服务器下来的数据 存入数据库
                boolean result = carBasicImpl.saveMasterBrandList(responseInfo, ConstCityId);
                if (result) {
                    localData = new LinkedHashMap<String, List<MasterBean>>();
                    // Rereads from the database what was just saved, so the sections are the
                    // stored list as grouped by loadLocalBrandData.
                    localBrandHeaders = loadLocalBrandData(null, localData);
                }
            }

            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onSuccess(localBrandHeaders, localData);
            }
        }


        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack", msg);
            Map<String, List<MasterBean>> localData = new LinkedHashMap<String, List<MasterBean>>();
            // On network failure the brands already stored locally are regrouped and reported
            // together with the error and message.
            String[] localBrandHeaders = loadLocalBrandData(null, localData);
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onFailure(error, msg, localBrandHeaders, localData);
            }
        }


        @Override
        public void onLoading(long count, long current, boolean isUploading) {
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onLoading(count, current, isUploading);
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
        public void onResultError(int errcode, String errmsg) {
            Map<String, List<MasterBean>> localData = new LinkedHashMap<String, List<MasterBean>>();
            // A server error code is handled like a network failure: the cached brands are
            // regrouped and passed along with the code and message.
            String[] localBrandHeaders = loadLocalBrandData(null, localData);
            if (mLoadRemoteBrandDataCallBack != null) {
                mLoadRemoteBrandDataCallBack.onResultError(errcode, errmsg, localBrandHeaders, localData);
            }
        }
    };

    @Override
    public Map<String, List<CarSeriesBean>> loadLocalSeriesData(
            Bundle bundle) {
        String masterBrandId = "";
        if (bundle != null) {
            // A missing key or a null bundle reads series for the empty brand id "", not for the
            // last requested brand.
            masterBrandId = bundle.getString("masterBrandId", "");
        }
        return carBasicImpl.getCompareCarSeriesList(masterBrandId, ConstCityId);
    }

    @Override
    public void loadRemoveSeriesData(Bundle bundle,
                                     LoadRemoteSeriesDataCallBack remoteDataCallBack) {
        if (bundle != null) {
            bundle.getString("searchCode", "");
            // Stored in the field before the request so the response callback can reload the same
            // brand. With a null bundle the previous id is kept (null before any call), and that
            // value is sent as brandId.
            masterBrandId = bundle.getString("masterBrandId", "");
        }
        mLoadRemoteSeriesDataCallBack = remoteDataCallBack;
        RESTHttp<BrandAndSerialResponseBean> serialHttp = new RESTHttp<BrandAndSerialResponseBean>(mContext, loadRemoteAllSerialDataCallBack, BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("brandId", masterBrandId);
        values.put("clientVersion", Tool.getVersionCode());
        // The reply reaches loadRemoteAllSerialDataCallBack, which saves it and rereads the series
        // for masterBrandId.
        serialHttp.doSend(URLs.GetAllSerialList_URL, values, RESTHttp.HttpMethod.GET, false);

    }

    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteAllSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {

        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo) {
            Map<String, List<CarSeriesBean>> serialListMap = null;
            // The brand and series lists are saved independently, each only when present. A null
            // response skips saving and reports success with a null map.
            if (responseInfo != null) {
                if (responseInfo.getBrandList() != null) {
                    carBasicImpl.saveBrandInfo(responseInfo.getBrandList(), ConstCityId);
                }
                if (responseInfo.getSerialList() != null) {
                    carBasicImpl.saveSeriesInfo(responseInfo.getSerialList(), ConstCityId);
                }
                //设置品牌id
                Bundle bundle = new Bundle();
                // Builds a bundle from the stored masterBrandId so that loadLocalSeriesData reads
                // the series of the brand this request was for.
                bundle.putString("masterBrandId", masterBrandId);
                // 获取本地系列数据
                serialListMap = loadLocalSeriesData(bundle);

            }

            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onSuccess(serialListMap);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteSerialDataCallBack", msg);
            Bundle bundle = new Bundle();
            bundle.putString("masterBrandId", masterBrandId);
            // 获取本地系列数据
            Map<String, List<CarSeriesBean>> carSeriesBeanListMap = loadLocalSeriesData(bundle);

            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onFailure(error, msg, carSeriesBeanListMap);
            }
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onLoading(count, current, isUploading);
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
        public void onResultError(int errcode, String errmsg) {
            Bundle bundle = new Bundle();
            // A server error code likewise falls back to the stored series of masterBrandId before
            // being reported.
            bundle.putString("masterBrandId", masterBrandId);
            // 获取本地系列数据
            Map<String, List<CarSeriesBean>> carSeriesBeanListMap = loadLocalSeriesData(bundle);
            if (mLoadRemoteSeriesDataCallBack != null) {
                mLoadRemoteSeriesDataCallBack.onResultError(errcode, errmsg, carSeriesBeanListMap);
            }
        }
    };

}
