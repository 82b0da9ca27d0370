/*
 * Lets the user pick one car model of a single car series, shown as model-year tabs above a list
 * grouped by engine displacement, and then reports the pick back. onCreateView reads the arguments
 * and builds the views, then, depending on the mode string, loads any cached JSON and also
 * requests fresh JSON from the server. Both paths go through resolve, which rebuilds the carInfo
 * map (year to displacement to models) and calls showData to build the tabs and showListData to
 * attach a CarAdapter. An MD5 of the last JSON text applied, kept in cacheMd5, lets an identical
 * network response skip re-parsing and re-caching. A list click marks the chosen model and either
 * completes at once through SelectCarCallBack or first waits for the optional
 * GeneralChooseCarActivityEx.SelectCallBack to confirm; the compare button instead opens
 * CarParamPkActivity with every model id of the series.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.http.RESTHttp.HttpMethod;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CarParamPkActivity;
import com.mivanix.maiche.activity.GeneralChooseCarActivityEx;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.adapter.CarAdapter;
import com.mivanix.maiche.bean.CarModelsBean;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.CarParamsListUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.PinnedPullToRefreshListView;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型Fragment
 */
@SuppressLint("ValidFragment")
public class SelectCarFragment extends BaseMaiCheFragment implements
        OnClickListener {

    private View containerView;
    private PinnedPullToRefreshListView lvCars;
    private LayoutInflater mInflater;
    private LinearLayout yearLayout;
    /**
     * serialId keys both cache entries and every request; serialShowName goes into result intents
     * and the comparison screen.
     */
    private String serialId, serialShowName;
    private String cityId;
    /**
     * Id of the model to preselect: resolve flags each parsed model with this id as selected, and
     * that flag then decides which year tab showData opens first.
     */
    private String carId;
    private String dealerId;
    /**
     * Name of the year tab currently shown; it is sent with every selection result.
     */
    private String yearType;
    private TextView txt_compare, no_result;
    private ImageView cancelBtn;
    /**
     * Read from the arguments; it decides whether txt_compare is shown and wired to onClick.
     */
    private boolean isShowCompare = false;

    private String brandId;
    private String brandName;
    private String serialName;
    private String imagePath;
    private ProgressBar pbTitle;
    private CarAdapter adapter;

    private View block_view;
    /**
     * Applied to block_view in showData only when positive and on API 19 or later.
     */
    private int blockHeight;//车型界面的高度
    private Dialog loadingDialog;
    /**
     * Holds one of the SelectCar_Type strings; it picks the endpoint and cache key in
     * onCreateView, whether network responses are cached, and the adapter's compare and
     * calculation flags.
     */
    private String mSelectCar_Type;
    /**
     * Optional confirmation step: when set, a pick is passed to it as an intent of details, and
     * the selection only completes after it responds with success.
     */
    private GeneralChooseCarActivityEx.SelectCallBack onSelectCallBack = null;
    /**
     * No-argument constructor; with it mContext stays null until onCreateView fills it from
     * getContext().
     */
    public SelectCarFragment() {

    }

    /**
     * Stores the given context up front; onCreateView only replaces mContext when it is null.
     */
    public SelectCarFragment(Context context) {
        super();
        this.mContext = context;
    }
    /**
     * Replaces the whole map, so tab order then follows the given map's own ordering rather than
     * the descending comparator below.
     */
    public void setCarInfo(TreeMap<String, Map<String, List<CarModelsBean>>> carInfo) {
        this.carInfo = carInfo;
    }

    /**
     * 获取参数
     */
    private void setParams() {
        // Each string falls back to the field's current value when its key is absent, so values
        // set before survive; this runs in both onCreateView and onActivityCreated and re-reads
        // the same arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            serialId = bundle.getString("serialId", serialId);
            serialShowName = bundle.getString("serialShowName", serialShowName);
            cityId = bundle.getString("cityId", cityId);
            carId = bundle.getString("carId", carId);
            dealerId = bundle.getString("dealerId", dealerId);
            isShowCompare = bundle.getBoolean("isShowCompare", false);
            brandId = bundle.getString("brandId", brandId);
            brandName = bundle.getString("brandName", brandName);
            serialName = bundle.getString("serialName", serialName);
            imagePath = bundle.getString("imagePath", imagePath);
            mSelectCar_Type = bundle.getString("SelectCar_Type");
            // With arguments present but no mode key, the fragment behaves as the calculator
            // picker.
            if (mSelectCar_Type == null) {
                mSelectCar_Type = SelectCar_Type.CALCULATOR_SELECTCAR;
            }
        }
    }

    /**
     * Year names sort in reverse string order, so newer years come first as tabs; a null lhs sorts
     * before a non-null rhs and equals another null.
     */
    private TreeMap<String, Map<String, List<CarModelsBean>>> carInfo = new TreeMap<String, Map<String, List<CarModelsBean>>>(
            new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    if(lhs == null)
                        return rhs == null ?0:-1;

                    // Negating compareTo flips the order: "2020" against "2019" gives a positive
                    // compareTo, negated to negative, so "2020" comes first. Comparison is by
                    // characters, not by number.
                    return 0-lhs.compareTo(rhs);
                }

            });

    /**
     * MD5 of the JSON text last applied from cache or network; a network response with the same
     * hash is neither parsed nor cached again.
     */
    private String cacheMd5;

    /**
     * Shows cached year data at once, before the network answer arrives; the cache key is the
     * statistics endpoint plus city and series.
     */
    private void loadCacheData() {
        String[] params = {URLs.GETCARLISTANDSTATISTICS_URL, cityId, serialId};
        String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
        if(!TextUtils.isEmpty(jsonText))
        {
            try
            {
                // The hash is recorded before parsing, so even if parsing fails an identical
                // network response is later skipped.
                cacheMd5 = Tool.md5(jsonText);
                JSONArray json = new JSONArray(jsonText);
                resolve(json);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same as loadCacheData, but for the full model list, keyed only by endpoint and series,
     * without the city.
     */
    private void loadAllCarListCacheData() {
        String[] params = {URLs.GET_ALLCARLIST_URL, serialId};
        String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
        if(!TextUtils.isEmpty(jsonText))
        {
            try
            {
                cacheMd5 = Tool.md5(jsonText);
                JSONArray json = new JSONArray(jsonText);
                resolve(json);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Handles getAllCarList responses in the compare and calculator modes; it renders and caches
     * only responses whose text differs from what is already shown.
     */
    private RESTCallBack<JSONArray> loadRemoteAllCarListCallBack = new RESTCallBack<JSONArray>() {

        @Override
        public void onSuccess(JSONArray responseInfo) {
            try
            {
                String md5 = null;
                try {
                    // The hash is taken over toString(), the same text that newCache stores, so a
                    // later cache read hashes to the same value when the data has not changed.
                    md5 = Tool.md5(responseInfo.toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // If hashing fails, md5 stays null and the response is ignored entirely.
                if(md5!=null) {
                    if(!md5.equals(cacheMd5)) {
                        resolve(responseInfo);
                        String[] params = {URLs.GET_ALLCARLIST_URL, serialId};
                        try {
                            // cacheMd5 is updated before the cache write, so a failed write still
                            // suppresses re-rendering of the same response.
                            cacheMd5 = md5;
                            CacheUtil.newCache(MaiCheApplication.mApp, params, responseInfo.toString());
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Only logs; the cached data, if any, stays on screen.
            Logger.e("loadRemoteAllCarListCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps transfer progress onto 20 to 100, leaving the first 20 for onStart: 50 of 100
            // bytes gives 80*50/100+20 = 60.
            int p = (int) ((80 * current) / total + 20);
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            // Shows the bar at 20 as soon as a request begins.
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
        }
    };
    /**
     * Shared by loadRemoteCarModelData and getCarListByDealerAndCityAndSerial; the mode decides
     * whether hashing and caching apply.
     */
    private RESTCallBack<JSONArray> loadRemoteCarModelDataCallBack = new RESTCallBack<JSONArray>() {
        @Override
        public void onSuccess(JSONArray responseInfo) {
            try {
                //如果是实时选择车型， 则忽略缓存
                if (mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR)) {
                    resolve(responseInfo);
                }
                else {
                    // Other modes use the same hash-compare-and-cache scheme as the full-list
                    // callback.
                    String md5 = null;
                    try {
                        md5 = Tool.md5(responseInfo.toString());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if(md5!=null) {
                        if(!md5.equals(cacheMd5)) {
                            resolve(responseInfo);
                            // Must match the key in loadCacheData so the next open shows this
                            // response first.
                            String[] params = {URLs.GETCARLISTANDSTATISTICS_URL, cityId, serialId};
                            try {
                                cacheMd5 = md5;
                                CacheUtil.newCache(MaiCheApplication.mApp, params, responseInfo.toString());
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hides the bar once the success handling is done, whatever its outcome.
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteCarModelDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            int p = (int) ((80 * current) / total + 20);
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
        }
    };


    /**
     * 显示数据
     */
    private void showData() {
        // 初始化界面大小
        if (blockHeight > 0 && Build.VERSION.SDK_INT >= 19){
            // Resizes the block view above the list to the stored height.
            ViewGroup.LayoutParams layoutParams = block_view.getLayoutParams();
            layoutParams.height = blockHeight;
            block_view.setLayoutParams(layoutParams);
        }

        yearLayout.removeAllViews();

        // size() is never negative, so a non-null map with no years still runs this block and
        // produces no tabs plus an empty list.
        if (carInfo != null && carInfo.size() >= 0) {
            int i = 0;
            int tempSelect = 0;
            String tempValue = "";
            Iterator<Entry<String, Map<String, List<CarModelsBean>>>> it = carInfo.entrySet().iterator();
            final int totalNKCount = carInfo.size();
            int btnWidth = (int) getResources().getDimension(R.dimen.tab_btn_width);
            int screentwidth = DeviceUtil.getScreenWidth(MaiCheApplication.mApp);
            // Tabs shrink to fit into the screen width minus 100 px: on a 1080 px screen with 200
            // px tabs and 6 years, 1200 > 980, so each tab becomes 980/6 = 163 px. With zero years
            // the product is 0 and no division happens.
            if (screentwidth - 100 < btnWidth * totalNKCount) {
                btnWidth = (screentwidth - 100) / totalNKCount;
            }
            for (String nkName;it.hasNext();){
                Map.Entry<String, Map<String, List<CarModelsBean>>> nk = it.next();
                nkName = nk.getKey();
                // Tabs after the first are scanned for a selected model; any tab holding one
                // becomes the starting tab, the last such tab winning.
                if (i != 0) {
                    Map<String, List<CarModelsBean>> data = carInfo.get(nkName);
                    Collection<List<CarModelsBean>> plList = data.values();

                    boolean Select = false;
                    for (List<CarModelsBean> list : plList) {
                        for (CarModelsBean t : list) {
                            if (t.isSelect()) {
                                Select = true;
                                break;
                            }
                        }
                        if (Select) {
                            break;
                        }
                    }
                    if (Select) {
                        tempSelect = i;
                        tempValue = nkName;
                    }
                } else {
                    // The first (newest) year is the default when no later tab holds a selection.
                    tempValue = nkName;
                }
                TextView btn = new TextView(mContext);

                // The tag holds the tab's index so the click handler can restyle by position; the
                // text doubles as the carInfo key.
                btn.setTag(i);
                btn.setText(nkName);
                btn.setPadding(0, 0, 0, 0);
                btn.setGravity(Gravity.CENTER);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_36px));

                int h = getResources().getDimensionPixelSize(R.dimen.margin_72dp);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(btnWidth, h);
                yearLayout.addView(btn, params);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Fast repeat taps are ignored; an accepted tap restyles the tabs, records
                        // the year and rebuilds the list adapter.
                        if (!Tool.isFastDoubleClick()) {
                            int index = (Integer) v.getTag();
                            changebtnBg(totalNKCount, index);
                            String key = ((TextView) v).getText()
                                    .toString();
                            yearType = key;
                            showListData(key);
                        }
                    }
                });
                i++;

            }
            // Styles the tabs and fills the list for the chosen starting year.
            changebtnBg(totalNKCount, tempSelect);

            yearType = tempValue;
            showListData(tempValue);
        }
    }

    /**
     * 显示列表数据
     *
     * @param key
     */
    private void showListData(String key) {
        // 显示数据
        Map<String, List<CarModelsBean>> datas = carInfo.get(key);
        // A missing year, such as the "-1" passed by resolve after clearing carInfo, yields an
        // empty map so the adapter still gets data.
        if(datas == null)
        {
            datas = new HashMap<String, List<CarModelsBean>>();
        }
        adapter = new CarAdapter(LayoutInflater.from(mContext), datas);

        // Each tab switch builds a new adapter; its compare and calculation flags follow the mode.
        adapter.setCompare(mSelectCar_Type.equals(SelectCar_Type.COMPARE_SELECTCAR) ? true : false);
        adapter.setCalculation(mSelectCar_Type.equals(SelectCar_Type.CALCULATOR_SELECTCAR) ? true : false);

        lvCars.setAdapter(adapter);
    }

    private CarParamsListUtil carParamsListUtil;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView, and used by onClick to load parameter data for
        // comparison.
        carParamsListUtil = new CarParamsListUtil(1);
        setParams();
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Falls back to the host context when the no-argument constructor was used.
        if (mContext == null) {
            mContext = getContext();
        }
        containerView = inflater.inflate(R.layout.co_selectcar, container, false);
        setParams();
        // 初始化view
        initView();

        // REAL mode only queries the dealer endpoint and never reads the cache; the other modes
        // read their cache first, so something shows at once, and then request fresh data.
        if (mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR)) {
            getCarListByDealerAndCityAndSerial();
        }
        else if (mSelectCar_Type.equals(SelectCar_Type.COMPARE_SELECTCAR)) {
            // A non-null mCompareCarList makes resolve collect every model id; the calculator mode
            // leaves it null, so no ids are collected.
            mCompareCarList = new ArrayList<>();
            loadAllCarListCacheData();
            getAllCarList(serialId);
        }
        else if ((mSelectCar_Type.equals(SelectCar_Type.CALCULATOR_SELECTCAR))) {
            loadAllCarListCacheData();
            getAllCarList(serialId);
        }
        else if ((mSelectCar_Type.equals(SelectCar_Type.CHANGE_SELECTCAR))) {
            // The change and IM modes use the city-scoped statistics endpoint and its cache
            // instead of the full list.
            mCompareCarList = new ArrayList<>();
            loadCacheData();
            loadRemoteCarModelData();                //从服务器中获取数据
        }
        else if ((mSelectCar_Type.equals(SelectCar_Type.IM_SELECTCAR))) {
            mCompareCarList = new ArrayList<>();
            loadCacheData();
            loadRemoteCarModelData();               //从服务器中获取数据
        }

        return containerView;
    }

    /**
     * 更换按钮背景
     *
     * @param total 总数
     * @param index 当前选择的按钮
     */
    private void changebtnBg(int total, int index) {
        // Shape follows position and the selected index: with 4 tabs and index 2, tab 0 gets
        // tab_left_no, 1 tab_btn_m_left_no, 2 tab_btn_m_yes, and 3 tab_btn_right_no; one tab alone
        // gets tab_btn_one.
        int count = yearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView btn = (TextView) yearLayout.getChildAt(i);
            if (total == 1) {
                btn.setBackgroundResource(R.drawable.tab_btn_one);
            } else if (i == 0) {
                if (index == i) {
                    btn.setBackgroundResource(R.drawable.tab_left_yes);
                } else {
                    btn.setBackgroundResource(R.drawable.tab_left_no);
                }
            } else if (i == total - 1) {
                if (index == i) {
                    btn.setBackgroundResource(R.drawable.tab_btn_right_yes);
                } else {
                    btn.setBackgroundResource(R.drawable.tab_btn_right_no);
                }
            } else {
                if (i == index) {
                    btn.setBackgroundResource(R.drawable.tab_btn_m_yes);
                } else if (i < index) {
                    btn.setBackgroundResource(R.drawable.tab_btn_m_left_no);
                } else {
                    btn.setBackgroundResource(R.drawable.tab_btn_m_right_no);
                }
            }

            // The selected tab's text is white, every other tab's blue.
            if (i == index) {
                btn.setTextColor(getResources()
                        .getColor(R.color.white));
            } else {
                btn.setTextColor(getResources().getColor(
                        R.color.blue_3083ff));
            }
        }

    }

    /**
     * 初始化view
     */
    private void initView() {
        lvCars = (PinnedPullToRefreshListView) containerView.findViewById(R.id.lv_cars_list);
        txt_compare = (TextView) containerView.findViewById(R.id.txt_compare);
        no_result = (TextView) containerView.findViewById(R.id.no_result);
        no_result.setVisibility(View.GONE);
        // The compare button is shown and wired only when the arguments asked for it.
        if (isShowCompare) {
            txt_compare.setVisibility(View.VISIBLE);
            txt_compare.setOnClickListener(this);
        } else {
            txt_compare.setVisibility(View.GONE);
        }
        yearLayout = (LinearLayout) containerView.findViewById(R.id.layout_year);
        pbTitle = (ProgressBar) containerView.findViewById(R.id.pbTitle);
        cancelBtn = (ImageView) containerView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fast repeat tap is ignored; otherwise the picker is closed.
                if (Tool.isFastDoubleClick()) {
                } else {
                    dimiss();
                }
            }
        });
        block_view = containerView.findViewById(R.id.block_view);
        // Installs the pinned section header inflated from the list layout.
        lvCars.setPinnedHeaderView(mInflater.inflate(R.layout.component_series_pinner2, lvCars, false));
        // This empty header occupies list position 0, which is why the item handler reads position
        // arg2 - 1.
        lvCars.addHeaderView(new View(getContext()));
        lvCars.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // 只有设置了结果回调时才做防重复点击
                if(onSelectCallBack == null || !Tool.isFastDoubleClick()){
                    String selectexhaust = "";
                    // Subtracting one skips the header view added in initView, mapping the list
                    // position to the adapter's item.
                    final CarModelsBean cb = adapter.getItemAtPosition(arg2 - 1);
                    String selectId = cb.getCarID();

                    Map<String, List<CarModelsBean>> datas = adapter.getData();
                    Map<String, List<CarModelsBean>> newdatas = new LinkedHashMap<String, List<CarModelsBean>>();
                    Set<Entry<String, List<CarModelsBean>>> entries = datas.entrySet();
                    Iterator<Entry<String, List<CarModelsBean>>> it = entries
                            .iterator();
                    while (it.hasNext()) {
                        Entry<String, List<CarModelsBean>> entry = it.next();
                        String key = entry.getKey();

                        // 原值
                        List<CarModelsBean> cmList = entry.getValue();
                        // Every model of the current year tab is re-flagged so only the clicked id
                        // stays selected, and the displacement group that holds it is recorded as
                        // the exhaust result.
                        for (CarModelsBean carModelsBean : cmList) {
                            if (carModelsBean.getCarID().equals(selectId)) {
                                carModelsBean.setSelect(true);
                                selectexhaust = key;
                            } else {
                                carModelsBean.setSelect(false);
                            }
                        }
                        // The LinkedHashMap keeps the displacement groups in their original order
                        // when the data is handed back to the adapter.
                        newdatas.put(key, cmList);
                    }
                    adapter.setData(newdatas);
                    adapter.notifyDataSetChanged();

                    // With a confirmation callback set, the details travel as intent extras and
                    // selectCarCallBack is called only after a successful response.
                    if (onSelectCallBack != null) {
                        Intent intent = new Intent();
                        intent.putExtra("carId",cb.getCarID());
                        intent.putExtra("carName",cb.getCarName());
                        intent.putExtra("carGearbox",cb.getCarGearbox());
                        intent.putExtra("yearType",yearType);
                        intent.putExtra("carReferPrice",cb.getCarReferPrice());
                        intent.putExtra("brandId",brandId);
                        intent.putExtra("brandName",brandName);
                        intent.putExtra("serialId",serialId);
                        intent.putExtra("serialName",serialName);
                        intent.putExtra("serialShowName",serialShowName);
                        intent.putExtra("imagePath",imagePath);
                        intent.putExtra("exhaust",selectexhaust);
                        intent.putExtra("exhaust2",cb.getExhaust());
                        intent.putExtra("seatCount",cb.getSeatCount());
                        intent.putExtra("isImported",cb.getIsImported());

                        // The selection is completed, and the picker closed, only inside
                        // onResponse when isSuccess is true; a failed response leaves the picker
                        // open.
                        onSelectCallBack.onResult(mContext, intent, new GeneralChooseCarActivityEx.ResponseCallBack() {
                            @Override
                            public void onResponse(boolean isSuccess) {
                                if (isSuccess){
                                    if (selectCarCallBack!=null&&cb!=null) {
                                        selectCarCallBack.onSelected(yearType, cb.getCarID(), cb.getCarName(),
                                                cb.getCarGearbox(), cb.getCarReferPrice() , cb.getExhaust() , cb.getSeatCount() , cb.getIsImported());
                                        dimiss();
                                    }
                                }
                            }
                        });
                    }else {
                        // Without a confirmation step the result goes straight out; the picker
                        // closes only when a SelectCarCallBack is registered.
                        if (selectCarCallBack!=null&&cb!=null) {
                            selectCarCallBack.onSelected(yearType, cb.getCarID(), cb.getCarName(),
                                    cb.getCarGearbox(), cb.getCarReferPrice() , cb.getExhaust() , cb.getSeatCount() , cb.getIsImported());
                            dimiss();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setPageInfo() {

    }


    @Override
    public void onClick(View v) {
        if (v == txt_compare) {
            // Does nothing when no model ids were collected.
            if (mCompareCarList.size() == 0) return;
            final String[] carID = mCompareCarList.toArray(new String[mCompareCarList.size()]);
            // Finds the ids whose parameter data is not yet cached for this city; if all are
            // cached, the comparison opens immediately.
            List<String> noList = carParamsListUtil.getNoNataCacheIds(cityId, carID);
            if (noList.isEmpty()) {
                startPk(cityId, carID);
            } else {
                showLoadingDialog();
                carParamsListUtil.loadCarParamsData(cityId, noList, new CarParamsListUtil.CarParamsDataCallBack() {

                    @Override
                    public void onLoadCarParamsData(List<String> errorList, List<CarParamsBean> datas) {
                        dismissLoadingDialog();
                        // The comparison opens once loading finishes, whether or not errorList is
                        // empty.
                        startPk(cityId, carID);
                    }
                });
            }
        }
    }

    /**
     * Records a click statistic, opens CarParamPkActivity with all collected ids of this series,
     * then schedules this picker to close 1500 ms later.
     */
    private void startPk(String cityId, String[] carIds) {
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("para_compare", "参数对比");
        StatisticalCollection.onEventEx(getContext(),"comparison",hashMap, CalnenixDC.WTEventType.Click,"SelectCarFragment");

        Intent intent = new Intent(mContext, CarParamPkActivity.class);
        intent.putExtra("cityId", cityId);
        intent.putExtra("carIds", mCompareCarList.toArray(new String[mCompareCarList.size()]));
        intent.putExtra("isSameSeries", true);
        intent.putExtra("serialShowName", serialShowName);
        startActivity(intent);
        // Message 0 makes mClosehander close the picker without animation after the new screen has
        // started.
        mClosehander.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Closes the picker on message 0; onDestroy removes pending messages so a delayed close never
     * runs after destruction.
     */
    private Handler mClosehander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dimissWithoutAnimations();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Used to build views, adapters and intents; it is set by the constructor or by onCreateView.
     */
    public Context mContext;

    /**
     * Receives the final choice; without it, a list click only updates the flags and the picker
     * stays open.
     */
    private SelectCarCallBack selectCarCallBack;

    // 比较车型去的全局变量
    private List<String> mCompareCarList;

    /**
     * Registers the receiver of the final choice.
     */
    public void setOnSelectCarCallBack(SelectCarCallBack callback) {
        selectCarCallBack = callback;

    }

    /**
     * The last three values come from the model's getExhaust, getSeatCount and getIsImported.
     */
    public interface SelectCarCallBack {
        /**
         * 返回选择车型
         *
         * @param carId
         * @param carName
         */
        void onSelected(String yearType, String carId, String carName,
                        String carGearbox, String carReferPrice , String displacement , String driverSeats , String isJingKou);
    }


    /**
     * 解析数据
     *
     * @param responseInfo
     */
    private void resolve(JSONArray responseInfo) {
        try {
            // Both collections are cleared first so the cached result followed by the network
            // result does not pile up duplicates.
            carInfo.clear();
            if (mCompareCarList != null) {
                mCompareCarList.clear();
            }
            try {
                // An empty response shows the no-result text, removes the tabs and installs an
                // empty adapter.
                if (responseInfo == null || responseInfo.length() == 0){
                    no_result.setVisibility(View.VISIBLE);
                    yearLayout.removeAllViews();
                    showListData("-1");
                    return;
                }
                no_result.setVisibility(View.GONE);
            } catch (Exception e) {
            }

            // Only the first array element is read; it maps each year name to an array of objects
            // that map displacement names to arrays of car objects, e.g.
            // [{"2020":[{"1.5L":[{...}]}]}].
            JSONObject nkList = responseInfo.getJSONObject(0);
            JSONArray names = nkList.names();

            try {
                // An object with no keys shows the no-result text, yet showData still runs,
                // producing no tabs and an empty list.
                if (names == null || names.length() == 0) {
                    no_result.setVisibility(View.VISIBLE);
                } else {
                    no_result.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    // 年款
                    String nkName = (String) names.get(i);
                    // Displacement groups keep the response's order; a name repeated in a later
                    // object of the same year replaces the earlier group.
                    Map<String, List<CarModelsBean>> pLList = new LinkedHashMap<String, List<CarModelsBean>>();
                    JSONArray plList = nkList.getJSONArray(nkName);
                    for (int j = 0; j < plList.length(); j++) {
                        JSONObject pl = plList.getJSONObject(j);
                        JSONArray plNames = pl.names();
                        for (int z = 0; z < plNames.length(); z++) {
                            // 排量
                            String plName = (String) plNames.get(z);
                            JSONArray carObject = pl.getJSONArray(plName);
                            Gson gson = new Gson();
                            // 车名
                            CarModelsBean[] carModelsBeans = gson.fromJson(carObject.toString(), CarModelsBean[].class);
                            for (CarModelsBean b : carModelsBeans) {
                                // Every model whose id equals carId is preselected, so the list
                                // and the starting tab show the current choice.
                                if (b.getCarID().equals(carId)) {
                                    b.setSelect(true);
                                }
                                // Every model id of the series is collected for the compare
                                // button, not just the selected one.
                                if (mCompareCarList != null) {
                                    mCompareCarList.add(b.getCarID());
                                }
                            }
                            // Arrays.asList gives a fixed-size list backed by the parsed array.
                            pLList.put(plName, Arrays.asList(carModelsBeans));
                        }
                    }
                    carInfo.put(nkName, pLList);
                }
            }
            // 显示数据
            showData();
        } catch (JSONException e) {
            // On a parse error midway, carInfo keeps the years parsed so far, but showData is
            // skipped and the screen is not refreshed.
            e.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the city-scoped year data for the series; the series id is sent under the key
     * "CarId".
     */
    private void loadRemoteCarModelData() {
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(
                getMaiCheActivity(), loadRemoteCarModelDataCallBack, JSONArray.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cityId", cityId);
        params.put("CarId", serialId);
        params.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETCARLISTANDSTATISTICS_URL, params, HttpMethod.GET, false);
    }
    /**
     * Requests the models a given dealer offers in the city; its response goes to the same
     * callback, which in REAL mode renders without caching.
     */
    private void getCarListByDealerAndCityAndSerial() {
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(
                getMaiCheActivity(), loadRemoteCarModelDataCallBack, JSONArray.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", cityId);
        params.put("DealerId", dealerId);
        params.put("SerialId", serialId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GETCARLISTBYDEALERANDCITYANDSERIAL_URL, params, HttpMethod.GET, false);
    }

    /**
     * Requests the full model list of the series, independent of city.
     */
    private void getAllCarList(String serialId) {
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(
                getMaiCheActivity(), loadRemoteAllCarListCallBack, JSONArray.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("SerialId", serialId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_ALLCARLIST_URL, params, HttpMethod.GET, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed close from startPk so it cannot fire on a destroyed fragment.
        if (mClosehander != null) {
            mClosehander.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause to report the time the fragment is visible.
        StatisticalCollection.onFragmentStart(SelectCarFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(SelectCarFragment.class.getName());
    }

    /**
     * 说明 SelectCarFragment的几种车型类型
     */
    public class SelectCar_Type {

        /**
         * 实时车型
         */
        public static final String REAL_SELECTCAR = "REAL_SELECTCAR";

        /**
         * 对比车型
         */
        public static final String COMPARE_SELECTCAR = "COMPARE_SELECTCAR";

        /**
         * 计算车型
         */
        public static final String CALCULATOR_SELECTCAR = "CALCULATOR_SELECTCAR";

        /**
         * 切换车型
         */
        public static final String CHANGE_SELECTCAR = "CHANGE_SELECTCAR";

        /**
         * IM车型
         */
        public static final String IM_SELECTCAR = "IM_SELECTCAR";



    }

    /**
     * True only in the dealer-based REAL mode.
     */
    public boolean isReal() {
        return mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR);
    }
    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public void showLoadingDialog() {
        dismissLoadingDialog();
        // Any previous dialog is dismissed first so two never stack; the user can cancel this one.
        loadingDialog = ProgressDialog.show(getContext(), "", "请稍候...", true, true);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The reference is cleared only when the dialog was still showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * 设置车型选择结果的回调
     * @param selectCallBack
     */
    public void setOnSelectCallBack(GeneralChooseCarActivityEx.SelectCallBack selectCallBack) {
        // Registers the optional confirmation step used before a pick is reported through
        // SelectCarCallBack.
        this.onSelectCallBack = selectCallBack;
    }
}
