/*
 * Shows a dialog that lists the car models of one series. It has one tab for each top-level key of
 * the server JSON, labelled with a "款" suffix, and under each tab the models are grouped by a
 * second-level key. The constructor reads ids and a mode string from a Bundle and builds the
 * views. Then, depending on the mode, it renders any cached JSON first and requests fresh JSON
 * after; both paths run through resolve, which rebuilds the shared carInfo map and calls showData
 * to create the tabs and select the one holding the preselected car. Choosing a tab swaps in a new
 * CarAdapter for that key. Tapping a model marks it selected and reports it, either directly or
 * after a SelectCallBack answers success, and then dismisses the dialog.
 */
package com.mivanix.maiche.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.GeneralChooseCarActivityEx;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.adapter.CarAdapter;
import com.mivanix.maiche.bean.CarModelsBean;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.CarParamsListUtil;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for resources, HTTP requests, toasts and the adapter's inflater.
     */
    public Context mContext;
    private View containerView;
    /**
     * Id of the car to preselect; resolve flags the bean whose id equals it, and showData opens
     * the tab containing it.
     */
    private String carId;
    private TabLayout tabLayout;
    private PinnedPullToRefreshListView lvCars;
    private View block_view;
    private CarAdapter adapter;
    private String serialId;
    private String cityId;
    private String brandId;
    private String brandName;
    private String serialName;
    private String imagePath;
    private String serialShowName;
    private String yearType;
    private String dealerId;
    /**
     * Only one loading dialog exists at a time, because showLoadingDialog dismisses the previous
     * one first.
     */
    private Dialog loadingDialog;
    private TextView no_result;
    private CarParamsListUtil carParamsListUtil;
    /**
     * Digest of the JSON text last rendered, whether from cache or network; a network response
     * with the same digest is neither re-rendered nor re-cached.
     */
    private String cacheMd5;
    /**
     * Mode string that picks the loading path in initUI and the adapter flags in showListData;
     * setParams may overwrite it before initUI runs.
     */
    private String mSelectCar_Type = SelectCar_Type.CALCULATOR_SELECTCAR;
    /**
     * When non-null, a tap is reported here first, and the result callback only runs after this
     * one answers success.
     */
    private GeneralChooseCarActivityEx.SelectCallBack onSelectCallBack = null;
    private ProgressBar pbTitle;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog; a message
     * with what 0 dismisses the dialog.
     */
    private Handler mClosehander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                SelectCarDialog.this.dismiss();
            }
        }
    };
    /**
     * Keys are ordered in reverse string order, so "2015", "2016", "2017" iterate as 2017, 2016,
     * 2015; this order becomes the tab order in showData. The comparison is by characters, not by
     * number.
     */
    private TreeMap<String, Map<String, List<CarModelsBean>>> carInfo = new TreeMap<String, Map<String, List<CarModelsBean>>>(
            new Comparator<String>() {
                // 实现按字典倒序
                @Override
                public int compare(String lhs, String rhs) {

                    // A null left key sorts before any other key, and two nulls compare equal.
                    if (lhs == null) {
                        if (rhs == null) {
                            return 0;
                        }
                        return -1;
                    }
                    return 0 - lhs.compareTo(rhs);
                }
            });
    /**
     * Receives the all-car list requested by getAllCarList, which is used in the COMPARE and
     * CALCULATOR modes.
     */
    private RESTCallBack<JSONArray> loadRemoteAllCarListCallBack = new RESTCallBack<JSONArray>() {

        @Override
        public void onSuccess(JSONArray responseInfo) {
            try {
                String md5 = null;
                try {
                    // The digest is taken over the same toString text that is later cached, so it
                    // matches the digest loadAllCarListCacheData computes from the cached text.
                    md5 = Tool.md5(responseInfo.toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // If the digest cannot be computed, md5 stays null and the response is neither
                // shown nor cached.
                if (md5 != null && !md5.equals(cacheMd5)) {
                    resolve(responseInfo);
                    String[] params = {
                            URLs.GET_ALLCARLIST_URL, serialId
                    };
                    try {
                        // cacheMd5 is updated before the cache write, so an identical later
                        // response is skipped even if the write throws.
                        cacheMd5 = md5;
                        CacheUtil.newCache(MaiCheApplication.mApp, params,
                                responseInfo.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteAllCarListCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // The bar runs from 20 to 100; for example, with total 1000 and current 500 the value
            // is 500*80/1000 + 20 = 60.
            int p = (int) (current * 80 / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            // The bar starts at 20 so the download share fills the remaining 80 points.
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(mContext, errorMsg);
        }
    };
    /**
     * Shared by loadRemoteCarModelData (CHANGE and IM modes) and
     * getCarListByDealerAndCityAndSerial (REAL mode).
     */
    private RESTCallBack<JSONArray> loadRemoteCarModelDataCallBack = new RESTCallBack<JSONArray>() {

        @Override
        public void onSuccess(JSONArray responseInfo) {
            try {
                // REAL mode renders every response and never compares digests or writes the cache.
                if (mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR)) {
                    resolve(responseInfo);
                } else {
                    String md5 = null;
                    try {
                        md5 = Tool.md5(responseInfo.toString());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (md5 != null && !md5.equals(cacheMd5)) {
                        resolve(responseInfo);
                        // The key [url, cityId, serialId] is the same key loadCacheData reads
                        // back.
                        String[] params = {
                                URLs.GETCARLISTANDSTATISTICS_URL, cityId,
                                serialId
                        };
                        try {
                            cacheMd5 = md5;
                            CacheUtil.newCache(MaiCheApplication.mApp, params,
                                    responseInfo.toString());
                        } catch (Exception e) {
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
            Logger.e("loadRemoteCarModelDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            int p = (int) (current * 80 / total) + 20;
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
            PopupUtil.showToast(mContext, errorMsg);
        }
    };
    /**
     * Created only in the COMPARE, CHANGE and IM modes; resolve clears it and then adds the id of
     * every parsed car.
     */
    private List<String> mCompareCarList;
    private ImageView cancelBtn;
    private OnSelectCarResultCallBack selectCarResultCallBack;
    private LayoutInflater mInflater;
    /**
     * Override height for block_view; showData applies it only when it is positive.
     */
    private int blockHeight = 0;

    /**
     * setParams must run before initUI, because initUI chooses its loading path from
     * mSelectCar_Type and sends the ids that setParams fills in.
     */
    public SelectCarDialog(Context context, int themeResId, Bundle bundle) {
        super(context, themeResId);
        mContext = context;
        setParams(bundle);
        carParamsListUtil = new CarParamsListUtil(1);
        initUI();
    }

    public SelectCarDialog(Context context, Bundle bundle) {
        super(context);
        mContext = context;
        setParams(bundle);
        carParamsListUtil = new CarParamsListUtil(1);
        initUI();
    }

    protected SelectCarDialog(Context context, boolean cancelable,
            Bundle bundle, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        setParams(bundle);
        carParamsListUtil = new CarParamsListUtil(1);
        initUI();
    }

    private void initUI() {
        // A window feature has to be requested before setContentView, which is called at the end
        // of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // mInflater must be set before initView, which inflates the pinned header with it.
        mInflater = LayoutInflater.from(getContext());
        containerView = mInflater.inflate(R.layout.selectcar_dialog, null);
        initView();
        // Only the five SelectCar_Type strings start a load; any other mode string leaves the
        // dialog with empty views.
        if (mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR)) {
            getCarListByDealerAndCityAndSerial();
        } else if (mSelectCar_Type.equals(SelectCar_Type.COMPARE_SELECTCAR)) {
            // The list is created before any resolve call so that resolve can collect car ids into
            // it.
            mCompareCarList = new ArrayList<String>();
            // Cached data is shown at once, and the network result replaces it only when its
            // digest differs.
            loadAllCarListCacheData();
            getAllCarList(serialId);
        } else if (mSelectCar_Type.equals(SelectCar_Type.CALCULATOR_SELECTCAR)) {
            loadAllCarListCacheData();
            getAllCarList(serialId);
        } else if (mSelectCar_Type.equals(SelectCar_Type.CHANGE_SELECTCAR)) {
            mCompareCarList = new ArrayList<String>();
            loadCacheData();
            loadRemoteCarModelData();
        }

        else if (mSelectCar_Type.equals(SelectCar_Type.IM_SELECTCAR)) {
            mCompareCarList = new ArrayList<String>();
            loadCacheData();
            loadRemoteCarModelData();
        }

        // The views are reached through containerView, so a resolve from cache can update them
        // before the content view is set.
        setContentView(containerView);
    }

    /**
     * totalCount is not read. Selecting the tab fires onTabSelected, which reloads the list; if no
     * tab exists at the index, getTabAt returns null and the resulting exception is swallowed.
     */
    private void changebtnBg(int totalCount, int selecedIndex) {
        try {
            tabLayout.getTabAt(selecedIndex).select();
        } catch (Exception e) {
        }
    }

    private void initView() {
        tabLayout = (TabLayout) containerView.findViewById(R.id.layout_year);
        lvCars = (PinnedPullToRefreshListView) containerView
                .findViewById(R.id.lv_cars_list);
        no_result = (TextView) containerView.findViewById(R.id.no_result);
        no_result.setVisibility(View.GONE);
        pbTitle = (ProgressBar) containerView.findViewById(R.id.pbTitle);
        cancelBtn = (ImageView) containerView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that come too quickly after the previous one are ignored, so the dialog
                // does not dismiss twice.
                if (!Tool.isFastDoubleClick()) {
                    dismiss();
                }
            }
        });
        block_view = containerView.findViewById(R.id.block_view);
        // The pinned header is inflated against lvCars for its layout params but is not attached
        // to it.
        lvCars.setPinnedHeaderView(mInflater.inflate(
                R.layout.component_series_pinner2, lvCars, false));
        // This empty header occupies list position 0, so every item position is one higher than
        // its adapter index.
        lvCars.addHeaderView(new View(getContext()));
        lvCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The double-tap guard applies only when a SelectCallBack is set.
                if (onSelectCallBack != null) {
                    if (Tool.isFastDoubleClick()) {
                        return;
                    }
                }
                String selectexhaust = "";
                final CarModelsBean cb = adapter
                        .getItemAtPosition(position - 1);
                String selectId = cb.getCarID();
                // Walks every group of the list currently shown and flags only the tapped car;
                // selectexhaust becomes its group key. For example, with groups g1 [A, B] and g2
                // [C], tapping C clears A and B, sets C, and gives selectexhaust "g2". Cars in
                // other tabs are not touched here.
                Map<String, List<CarModelsBean>> datas = adapter.getData();
                // A LinkedHashMap keeps the groups in their existing order when the adapter data
                // is replaced.
                Map<String, List<CarModelsBean>> newdatas = new LinkedHashMap<String, List<CarModelsBean>>();
                for (Iterator<Map.Entry<String, List<CarModelsBean>>> it = datas
                        .entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, List<CarModelsBean>> entry = it.next();
                    String key = entry.getKey();
                    List<CarModelsBean> cmList = entry.getValue();
                    for (CarModelsBean carModelsBean : cmList) {
                        if (carModelsBean.getCarID().equals(selectId)) {
                            carModelsBean.setSelect(true);
                            selectexhaust = key;
                        } else {
                            carModelsBean.setSelect(false);
                        }
                    }
                    newdatas.put(key, cmList);
                }
                adapter.setData(newdatas);
                adapter.notifyDataSetChanged();
                if (onSelectCallBack != null) {
                    // "exhaust" carries the key of the tapped car's group, while "exhaust2"
                    // carries the bean's own value.
                    Intent intent = new Intent();
                    intent.putExtra("carId", cb.getCarID());
                    intent.putExtra("carName", cb.getCarName());
                    intent.putExtra("carGearbox", cb.getCarGearbox());
                    intent.putExtra("yearType", yearType);
                    intent.putExtra("carReferPrice", cb.getCarReferPrice());
                    intent.putExtra("brandId", brandId);
                    intent.putExtra("brandName", brandName);
                    intent.putExtra("serialId", serialId);
                    intent.putExtra("serialName", serialName);
                    intent.putExtra("serialShowName", serialShowName);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("exhaust", selectexhaust);
                    intent.putExtra("exhaust2", cb.getExhaust());
                    intent.putExtra("seatCount", cb.getSeatCount());
                    intent.putExtra("isImported", cb.getIsImported());
                    onSelectCallBack.onResult(mContext, intent,
                            new GeneralChooseCarActivityEx.ResponseCallBack() {

                                @Override
                                public void onResponse(boolean isSuccess) {
                                    // On a failed response nothing is reported and the dialog
                                    // stays open.
                                    if (isSuccess) {
                                        if (selectCarResultCallBack != null) {
                                            if (cb != null) {
                                                selectCarResultCallBack
                                                        .onSelected(
                                                                yearType,
                                                                cb.getCarID(),
                                                                cb.getCarName(),
                                                                cb.getCarGearbox(),
                                                                cb.getCarReferPrice(),
                                                                cb.getExhaust(),
                                                                cb.getSeatCount(),
                                                                cb.getIsImported());
                                                SelectCarDialog.this.dismiss();
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    // Without a SelectCallBack, the tap is reported and the dialog closes at once.
                    if (selectCarResultCallBack != null) {
                        if (cb != null) {
                            selectCarResultCallBack.onSelected(yearType,
                                    cb.getCarID(), cb.getCarName(),
                                    cb.getCarGearbox(), cb.getCarReferPrice(),
                                    cb.getExhaust(), cb.getSeatCount(),
                                    cb.getIsImported());
                            SelectCarDialog.this.dismiss();
                        }
                    }
                }
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab text includes the "款" suffix added in showData; yearType keeps the bare year.
                yearType = tab.getText().toString().replace("款", "");
                showListData(yearType);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Receives the final selection in both the direct and the gated path.
     */
    public void setOnSelectCarResultCallBack(OnSelectCarResultCallBack callback) {
        this.selectCarResultCallBack = callback;
    }

    /**
     * Expects an array whose first element is an object mapping each tab key to an array of
     * objects; each of those objects maps group names to arrays of car beans. It refills carInfo
     * and mCompareCarList and then rebuilds the tabs.
     */
    private void resolve(JSONArray responseInfo) {
        try {
            // Old data is cleared first, so nothing from an earlier response survives, not even on
            // the empty path.
            this.carInfo.clear();
            if (this.mCompareCarList != null) {
                this.mCompareCarList.clear();
            }
            try {
                // For an empty or null response it shows no_result and removes all tabs;
                // showListData("-1") then finds no entry in the just-cleared map and shows an
                // empty list.
                if (responseInfo == null || responseInfo.length() == 0) {
                    no_result.setVisibility(View.VISIBLE);
                    tabLayout.removeAllTabs();
                    showListData("-1");
                    return;
                } else {
                    no_result.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            // Only the first element is read; any further elements are ignored.
            JSONObject nkList = responseInfo.getJSONObject(0);
            // org.json returns null for an object without keys; carInfo then stays empty and
            // showData builds no tabs.
            JSONArray names = nkList.names();
            try {
                if (names == null || names.length() == 0) {
                    no_result.setVisibility(View.VISIBLE);
                } else {
                    no_result.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String nkName = (String) names.get(i);
                    Map<String, List<CarModelsBean>> pLList = new LinkedHashMap<String, List<CarModelsBean>>();
                    // Each value under a tab key is an array of objects whose keys are the group
                    // names.
                    JSONArray plList = nkList.getJSONArray(nkName);
                    for (int j = 0; j < plList.length(); j++) {
                        JSONObject pl = plList.getJSONObject(j);
                        JSONArray plNames = pl.names();
                        for (int z = 0; z < plNames.length(); z++) {
                            String plName = (String) plNames.get(z);
                            JSONArray carObject = pl.getJSONArray(plName);
                            Gson gson = new Gson();
                            CarModelsBean[] carModelsBeans = gson
                                    .fromJson(carObject.toString(),
                                            CarModelsBean[].class);
                            // pos counts from 1, so pos == length marks the last car of the group.
                            int pos = 1;
                            for (CarModelsBean b : carModelsBeans) {
                                if (pos == carModelsBeans.length) {
                                    b.setIslast(true);
                                } else {
                                    b.setIslast(false);
                                }
                                // allLast goes on the last car of each group inside the last
                                // object of the year. For [{g1:[a,b]}, {g2:[c], g3:[d,e]}], islast
                                // is set on b, c and e, and allLast on c and e.
                                if (pos == carModelsBeans.length
                                        && (j + 1 == plList.length())) {
                                    b.setAllLast(true);
                                }
                                if (b.getCarID().equals(carId)) {
                                    b.setSelect(true);
                                }
                                if (this.mCompareCarList != null) {
                                    this.mCompareCarList.add(b.getCarID());
                                }
                                pos++;
                            }
                            // If two objects of the same year share a group name, the later list
                            // replaces the earlier one but keeps the first one's position in the
                            // LinkedHashMap. Arrays.asList gives a fixed-size list backed by the
                            // parsed array.
                            pLList.put(plName, Arrays.asList(carModelsBeans));
                        }
                    }
                    this.carInfo.put(nkName, pLList);
                }
            }
            showData();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends cityId and serialId as GET query parameters; the reply goes to
     * loadRemoteCarModelDataCallBack, which compares digests and caches it.
     */
    private void loadRemoteCarModelData() {
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(mContext,
                loadRemoteCarModelDataCallBack, JSONArray.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cityId", cityId);
        params.put("CarId", serialId);
        params.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETCARLISTANDSTATISTICS_URL, params,
                RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Used only in REAL mode. It shares the model-data callback, whose REAL branch renders the
     * reply without caching it.
     */
    private void getCarListByDealerAndCityAndSerial() {
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(mContext,
                loadRemoteCarModelDataCallBack, JSONArray.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", cityId);
        params.put("DealerId", dealerId);
        params.put("SerialId", serialId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GETCARLISTBYDEALERANDCITYANDSERIAL_URL, params,
                RESTHttp.HttpMethod.GET, false);
    }

    /**
     * The parameter shadows the field of the same name; callers in this class pass the field.
     */
    private void getAllCarList(String serialId) {
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(mContext,
                loadRemoteAllCarListCallBack, JSONArray.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("SerialId", serialId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_ALLCARLIST_URL, params, RESTHttp.HttpMethod.GET,
                false);
    }

    public boolean isReal() {
        return mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR);
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    /**
     * Shows an indeterminate, cancelable progress dialog, replacing any earlier one.
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = ProgressDialog.show(getContext(), "", "请稍候...", true,
                true);
        loadingDialog.show();
    }

    /**
     * The reference is cleared only when the dialog is showing, so a hidden dialog stays
     * referenced.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void setOnSelectCallBack(
            GeneralChooseCarActivityEx.SelectCallBack selectCallBack) {
        this.onSelectCallBack = selectCallBack;
    }

    /**
     * Replaces the map itself, comparator included, so its own ordering drives the next showData.
     * Nothing is redrawn here, and the next resolve clears this map.
     */
    public void setCarInfo(
            TreeMap<String, Map<String, List<CarModelsBean>>> carInfo) {
        this.carInfo = carInfo;
    }

    /**
     * Each field falls back to its current value, which is still null when this runs from a
     * constructor. With a null bundle the mode keeps its CALCULATOR default.
     */
    private void setParams(Bundle bundle) {
        if (bundle != null) {
            serialId = bundle.getString("serialId", this.serialId);
            serialShowName = bundle.getString("serialShowName",
                    this.serialShowName);
            cityId = bundle.getString("cityId", this.cityId);
            carId = bundle.getString("carId", this.carId);
            dealerId = bundle.getString("dealerId", this.dealerId);
            brandId = bundle.getString("brandId", this.brandId);
            brandName = bundle.getString("brandName", this.brandName);
            serialName = bundle.getString("serialName", this.serialName);
            imagePath = bundle.getString("imagePath", this.imagePath);
            // The mode is read without a default, so a missing entry gives null, which is then
            // replaced by CALCULATOR_SELECTCAR.
            mSelectCar_Type = bundle.getString("SelectCar_Type");
            if (mSelectCar_Type == null) {
                mSelectCar_Type = SelectCar_Type.CALCULATOR_SELECTCAR;
            }
        }
    }

    /**
     * Sets the same fields from explicit arguments and falls back to CALCULATOR_SELECTCAR when
     * selectCar_Type is null.
     */
    private void setParams(String serialId, String serialShowName,
            String cityId, String carId, String dealerId, String brandId,
            String brandName, String serialName, String imagePath,
            String selectCar_Type) {
        this.serialId = serialId;
        this.serialShowName = serialShowName;
        this.cityId = cityId;
        this.carId = carId;
        this.dealerId = dealerId;
        this.brandId = brandId;
        this.brandName = brandName;
        this.serialName = serialName;
        this.imagePath = imagePath;
        mSelectCar_Type = selectCar_Type;
        if (mSelectCar_Type == null) {
            mSelectCar_Type = SelectCar_Type.CALCULATOR_SELECTCAR;
        }
    }

    /**
     * Reads the model-data cache under the same key the model-data callback writes. It sets
     * cacheMd5 first, so an identical network reply later is skipped.
     */
    private void loadCacheData() {
        String[] params = {
                URLs.GETCARLISTANDSTATISTICS_URL, cityId, serialId
        };
        String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params,
                String.class);
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                cacheMd5 = Tool.md5(jsonText);
                JSONArray json = new JSONArray(jsonText);
                resolve(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as loadCacheData, but for the all-car list, which is cached under [url, serialId].
     */
    private void loadAllCarListCacheData() {
        String[] params = {
                URLs.GET_ALLCARLIST_URL, serialId
        };
        String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params,
                String.class);
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                cacheMd5 = Tool.md5(jsonText);
                JSONArray json = new JSONArray(jsonText);
                resolve(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one tab per carInfo key in map order, shows the first tab's list, then moves to the
     * tab holding a selected car if a later one has it.
     */
    private void showData() {
        // The height override applies only when blockHeight is positive and the device runs API 19
        // or later.
        if (blockHeight > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams layoutParams = block_view
                        .getLayoutParams();
                layoutParams.height = blockHeight;
                block_view.setLayoutParams(layoutParams);
            }
        }
        // Tabs are removed first so a second resolve does not append duplicates.
        tabLayout.removeAllTabs();
        if ((carInfo != null) && (carInfo.size() >= 0)) {
            Iterator<Map.Entry<String, Map<String, List<CarModelsBean>>>> it = carInfo
                    .entrySet().iterator();
            int totalNKCount = carInfo.size();
            int i = 0;
            int width = (int) mContext.getResources().getDimension(
                    R.dimen.tab_btn_width);
            int screentwidth = DeviceUtil.getScreenWidth(MaiCheApplication.mApp);
            if (screentwidth - 100 < width * totalNKCount) {
                width = (screentwidth - 100) / totalNKCount;
            }
            // Defaults point at the first tab; firstNKNmame is set to the first key when i is 0.
            int selectedYearIndex = 0;
            String firstNKNmame = "";
            while (it.hasNext()) {
                Map.Entry<String, Map<String, List<CarModelsBean>>> nk = it.next();
                String nkName = nk.getKey();
                // The first key is not scanned, since index 0 is already the default. If several
                // later keys contain a selected car, the last one wins because only the inner
                // loops break. For example, with keys 2017, 2016, 2015 and the car in 2016, the
                // index becomes 1 and the name "2016".
                if (i != 0) {
                    Map<String, List<CarModelsBean>> datas = carInfo
                            .get(nkName);
                    boolean isbreak = false;
                    for (List<CarModelsBean> cmbList : datas.values()) {
                        for (CarModelsBean cmb : cmbList) {
                            if (cmb.isSelect()) {
                                selectedYearIndex = i;
                                firstNKNmame = nkName;
                                isbreak = true;
                                break;
                            }
                        }
                        if (isbreak)
                            break;
                    }
                } else {
                    firstNKNmame = nkName;
                }
                // The suffix added here is stripped again by onTabSelected and showListData.
                TabLayout.Tab tab1 = tabLayout.newTab().setText(nkName + "款");
                tabLayout.addTab(tab1);
                // The first tab is selected and its list shown while the tabs are still being
                // added.
                if (i == 0) {
                    tab1.select();
                    yearType = firstNKNmame;
                    showListData(yearType);
                }
                i++;
            }
            // Selecting the tab fires onTabSelected, which sets yearType to the first tab's year.
            // yearType is then set to the year holding the selected car.
            changebtnBg(totalNKCount, selectedYearIndex);
            yearType = firstNKNmame;
            showListData(yearType);
        }
    }

    /**
     * Accepts a key with or without the "款" suffix. A key not in carInfo yields an empty map, so
     * the list shows nothing instead of failing. A new adapter is built on every call.
     */
    private void showListData(String key) {
        String s = key;
        if (key.contains("款")) {
            s = key.replace("款", "");
        }
        Map<String, List<CarModelsBean>> datas = carInfo.get(s);
        if (datas == null) {
            datas = new HashMap<String, List<CarModelsBean>>();
        }
        adapter = new CarAdapter(LayoutInflater.from(mContext), datas);
        // Only the COMPARE and CALCULATOR modes switch on these adapter flags.
        adapter.setCompare(mSelectCar_Type
                .equals(SelectCar_Type.COMPARE_SELECTCAR));
        adapter.setCalculation(mSelectCar_Type
                .equals(SelectCar_Type.CALCULATOR_SELECTCAR));
        lvCars.setAdapter(adapter);
    }

    /**
     * Values expected under the "SelectCar_Type" bundle key. They are compared with equals, so any
     * other string matches no branch in initUI and starts no load.
     */
    public class SelectCar_Type {
        public static final String CALCULATOR_SELECTCAR = "CALCULATOR_SELECTCAR";
        public static final String COMPARE_SELECTCAR = "COMPARE_SELECTCAR";
        public static final String REAL_SELECTCAR = "REAL_SELECTCAR";
        public static final String CHANGE_SELECTCAR = "CHANGE_SELECTCAR";
        public static final String IM_SELECTCAR = "IM_SELECTCAR";
    }

}
