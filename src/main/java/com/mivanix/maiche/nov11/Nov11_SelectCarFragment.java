/*
 * Shows a picker of car models for one city and series: the year keys become a row of segmented
 * buttons, and the chosen year's models fill a pinned-header list grouped by section. onCreateView
 * inflates the layout, shows any cached JSON first, then requests the same data over HTTP. The
 * response is parsed and cached again only when its MD5 differs from the hash of the data already
 * shown. Both paths go through resolve, which rebuilds the shared carInfo map and calls showData
 * to rebuild the buttons and the list. cityId, serialId and carId must be set before the view is
 * created, and tapping a model marks it selected and, when a callback is set, reports it.
 */
package com.mivanix.maiche.nov11;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CarModelsBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.PinnedPullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes a Context; mContext is set through that
 * constructor, or from the host activity when the view is created without it.
 */
@SuppressLint("ValidFragment")
public class Nov11_SelectCarFragment extends BaseFragment {

    private PinnedPullToRefreshListView lvCars;
    private LinearLayout yearLayout;
    private ProgressBar pbTitle;
    private Button cancelBtn;
    /**
     * MD5 of the JSON text last shown, from cache or network; the network callback compares
     * against it so it can skip parsing and caching data that has not changed.
     */
    private String cacheMd5;
    private Nov11_CarAdapter adapter;
    private View containerView;
    private LayoutInflater mInflater;
    /**
     * Used to create the year Buttons and the adapter's inflater; onCreateView falls back to the
     * host activity when the no-argument constructor was used.
     */
    public Context mContext;

    /**
     * Key of the year whose models are currently listed; it is passed back as the first argument
     * of onSelected.
     */
    private String yearType;
    /**
     * cityId and serialId are both query parameters and, together with the URL, the cache key;
     * they must be set before onCreateView, which starts both loads.
     */
    private String cityId;
    private String serialId;
    /**
     * Model ID to preselect: resolve marks every parsed model with this ID as selected, and that
     * mark decides which year tab showData opens.
     */
    private String carId;

    private SelectCarCallBack selectCarCallBack;

    /**
     * Years are kept in descending string order, so "2016" sorts before "2015" and becomes the
     * leftmost button; a null left key sorts first.
     */
    private TreeMap<String, Map<String, List<CarModelsBean>>> carInfo = new TreeMap<String, Map<String, List<CarModelsBean>>>(new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return lhs == null ? (rhs == null ? 0 : -1) : (0 - lhs.compareTo(rhs));
        }
    });

    public Nov11_SelectCarFragment() {
    }


    public Nov11_SelectCarFragment(Context context) {
        mContext = context;
    }


    /**
     * 设置车型信息
     *
     * @param carInfo
     */
    public void setCarInfo(TreeMap<String, Map<String, List<CarModelsBean>>> carInfo) {
        // Replaces the whole map, including its ordering; showData lays out the buttons in
        // whatever iteration order the given map has.
        this.carInfo = carInfo;
    }

    /**
     * 设置城市id
     *
     * @param cityId
     */
    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * 设置车系id
     *
     * @param serialId
     */
    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    /**
     * 设置车型id
     *
     * @param carId
     */
    public void setCarId(String carId) {
        this.carId = carId;
    }

    /**
     * 加载缓存数据
     */
    private void loadCacheData() {
        // The URL, cityId and serialId together form the cache key; the network callback builds
        // the same array, so both places must stay in sync with the request URL.
        String url = "http://api.carshop.example/User/Util/GetCarListAndStatisticsInfo4OnePrice";
        String[] cacheUrl = {url, cityId, serialId};
        String jsonText = CacheUtil.getCache(getMaiCheActivity(), cacheUrl, String.class);
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                // The hash is taken before parsing so that an identical network response can be
                // recognised later; a parse failure is only printed, and the display then depends
                // on the network response.
                cacheMd5 = Tool.md5(jsonText);
                JSONArray json = new JSONArray(jsonText);
                resolve(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示数据
     */
    private void showData() {
        // Old buttons are removed first because resolve can run twice, once for the cache and once
        // for the network.
        yearLayout.removeAllViews();
        if (carInfo == null || carInfo.size() < 0)
            return;
        Iterator<Map.Entry<String, Map<String, List<CarModelsBean>>>> it = carInfo.entrySet().iterator();
        final int totalNKCount = carInfo.size();
        int i = 0;
        int btnWidth = (int) getResources().getDimension(R.dimen.tab_btn_width);
        int screentwidth = MaiCheApplication.mApp.screenWidth;
        // Buttons shrink to share the screen width minus 100 pixels when they would not fit. For
        // example, a 720-pixel screen with 160-pixel buttons and 5 years gives 620 < 800, so each
        // button becomes 124 pixels wide. With no years the check fails and no division happens.
        if (screentwidth - 100 < btnWidth * totalNKCount) {
            btnWidth = (screentwidth - 100
            ) / totalNKCount;
        }
        String firstNKNmame = "";
        int selectedYearIndex = 0;
        // The first year is the default, and each later year that holds a selected model overrides
        // it, so the last such year wins. For years 2017, 2016 and 2015 with the preselected model
        // in 2016, index 1 is highlighted and the 2016 list is shown.
        while (it.hasNext()) {
            Map.Entry<String, Map<String, List<CarModelsBean>>> nk = it.next();
            String nkName = nk.getKey();
            if (i != 0) {
                Map<String, List<CarModelsBean>> carData = carInfo.get(nkName);
                for (List<CarModelsBean> list : carData.values()) {
                    boolean isChecked = false;
                    for (CarModelsBean carModelsBean : list) {
                        if (carModelsBean.isSelect()) {
                            isChecked = true;
                            break;
                        }
                    }
                    if (isChecked) {
                        selectedYearIndex = i;
                        firstNKNmame = nkName;
                        // This break leaves only the group loop; the year loop continues, so a
                        // later year can still take over.
                        break;
                    }
                }
            } else {
                firstNKNmame = nkName;
            }
            Button btn = new Button(mContext);
            // The tag keeps the button's position so the click handler can restyle the row without
            // searching for it.
            btn.setTag(i);
            btn.setText(nkName);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            yearLayout.addView(btn, params);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Tool.isFastDoubleClick()) {
                        return;
                    }
                    int index = (Integer) v.getTag();
                    changebtnBg(totalNKCount, index);
                    String key = ((Button) v).getText().toString();
                    yearType = key;
                    showListData(key);
                }
            });
            i++;
        }
        // Styling and the first list are applied only after all buttons exist, because changebtnBg
        // walks the layout's children.
        changebtnBg(totalNKCount, selectedYearIndex);
        yearType = firstNKNmame;
        showListData(firstNKNmame);
    }

    /**
     * 根据年款显示数据
     *
     * @param key 　年款
     */
    private void showListData(String key) {
        // A new adapter is built for each year; the item click handler reads this field, so it
        // always refers to the year on screen.
        Map<String, List<CarModelsBean>> datas = carInfo.get(key);
        adapter = new Nov11_CarAdapter(LayoutInflater.from(mContext), datas);
        lvCars.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        if (mContext == null) {
            mContext = getActivity();
        }
        containerView = inflater.inflate(R.layout.nov11_co_selectcar, container, false);
        // Order matters: initView needs containerView and mInflater, and the cache must load first
        // so that cacheMd5 is set before the network response is compared with it.
        initView();
        loadCacheData();
        loadRemoteCarModelData();
        return containerView;
    }

    /**
     * 改变按钮背景色
     */
    private void changebtnBg(int totalCount, int selecedIndex) {
        // The ends of the row use left and right drawables, and middle buttons pick a variant by
        // which side of the selection they are on. With 4 buttons and index 2 selected, the result
        // is left_no, m_left_no, m_yes, right_no. A single year uses tab_btn_one.
        int count = yearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            Button btn = (Button) yearLayout.getChildAt(i);
            if (totalCount == 1) {
                btn.setBackgroundResource(R.drawable.tab_btn_one);
            } else {
                if (i == 0) {
                    if (selecedIndex == i) {
                        btn.setBackgroundResource(R.drawable.btn_caryear_left_yes_selector);
                    } else {
                        btn.setBackgroundResource(R.drawable.btn_caryear_left_no_selector);
                    }
                } else if (i == (totalCount - 1)) {
                    if (selecedIndex == i) {
                        btn.setBackgroundResource(R.drawable.btn_caryear_right_yes_selector);
                    } else {
                        btn.setBackgroundResource(R.drawable.btn_caryear_right_no_selector);
                    }
                } else {
                    if (i == selecedIndex) {
                        btn.setBackgroundResource(R.drawable.btn_caryear_m_yes_selector);
                    } else {
                        if (i < selecedIndex) {
                            btn.setBackgroundResource(R.drawable.btn_caryear_m_left_no_selector);
                        } else {
                            btn.setBackgroundResource(R.drawable.btn_caryear_m_right_no_selector);
                        }
                    }
                }
            }

            if (i == selecedIndex) {
                btn.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn.setTextColor(getResources().getColor(R.color.tab_btn_foucetextColor));
            }
        }
    }

    /**
     * 初始化views
     */
    private void initView() {
        lvCars = (PinnedPullToRefreshListView) containerView.findViewById(R.id.lv_cars_list);
        yearLayout = (LinearLayout) containerView.findViewById(R.id.layout_year);
        pbTitle = (ProgressBar) containerView.findViewById(R.id.pbTitle);
        cancelBtn = (Button) containerView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                dimiss();
            }
        });
        // The pinned header is inflated with mInflater, which onCreateView sets before it calls
        // initView.
        lvCars.setPinnedHeaderView(mInflater.inflate(R.layout.component_series_pinner, lvCars, false));
        lvCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is indexed one lower than the list position, so position is reduced
                // by one before the lookup.
                CarModelsBean cb = adapter.getItemAtPosition(position - 1);
                String selectId = cb.getCarID();
                Map<String, List<CarModelsBean>> datas = adapter.getData();
                Map<String, List<CarModelsBean>> newdatas = new LinkedHashMap<String, List<CarModelsBean>>();
                // Only the models of the year on screen are cleared and re-marked; selection flags
                // in other years' maps stay as they were. The groups are copied in their original
                // order into a new LinkedHashMap that holds the same lists.
                Iterator<Map.Entry<String, List<CarModelsBean>>> it = datas.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, List<CarModelsBean>> entry = it.next();
                    String key = entry.getKey();
                    List<CarModelsBean> cmList = entry.getValue();
                    for (CarModelsBean carModelsBean : cmList) {
                        if (carModelsBean.getCarID().equals(selectId)) {
                            carModelsBean.setSelect(true);
                        } else {
                            carModelsBean.setSelect(false);
                        }
                    }

                    newdatas.put(key, cmList);
                }
                adapter.setData(newdatas);
                adapter.notifyDataSetChanged();
                // The selection is reported and dimiss is called only when a callback has been
                // registered; otherwise the list just redraws with the new mark.
                if (selectCarCallBack != null) {
                    selectCarCallBack.onSelected(yearType, cb.getCarID(), cb.getCarName(), cb.getCarGearbox(), cb.getCarReferPrice());
                    dimiss();
                }

            }
        });
    }


    /**
     * 设置车型选择回调事件
     *
     * @param callback
     */
    public void setOnSelectCarCallBack(SelectCarCallBack callback) {
        this.selectCarCallBack = callback;
    }

    /**
     * 解析车型数据并显示
     *
     * @param responseInfo
     */
    private void resolve(JSONArray responseInfo) {
        try {
            // The expected shape is an array whose first element is an object keyed by year. Each
            // year maps to an array of objects keyed by group name, and each group name maps to an
            // array of models. Because the map is cleared first, a failure part-way leaves only
            // the years already added, and showData is not called.
            carInfo.clear();
            JSONObject nkList = responseInfo.getJSONObject(0);
            JSONArray names = nkList.names();
            for (int i = 0; i < names.length(); i++) {
                String nkName = (String) names.get(i);
                Map<String, List<CarModelsBean>> pLList = new LinkedHashMap<String, List<CarModelsBean>>();
                JSONArray plList = nkList.getJSONArray(nkName);
                for (int j = 0; j < plList.length(); j++) {
                    JSONObject pl = plList.getJSONObject(j);
                    JSONArray plNames = pl.names();
                    for (int nameIndex = 0; nameIndex < plNames.length(); nameIndex++) {
                        String plName = (String) plNames.get(nameIndex);
                        JSONArray carObject = pl.getJSONArray(plName);
                        // Arrays.asList gives a fixed-size list backed by the parsed array, so
                        // later code can change selection flags but cannot add or remove models.
                        CarModelsBean[] carModelsBeans = JSON.parseObject(carObject.toString(), CarModelsBean[].class);
                        for (CarModelsBean carModel : carModelsBeans) {
                            if (carModel.getCarID().equals(carId)) {
                                carModel.setSelect(true);
                            }
                        }
                        // If a group name repeats within one year, the later group's models
                        // replace the earlier ones under that name.
                        pLList.put(plName, Arrays.asList(carModelsBeans));
                    }
                }
                carInfo.put(nkName, pLList);
            }
            showData();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RESTCallBack<JSONArray> loadRemoteCarModelDataCallBack = new RESTCallBack<JSONArray>() {
        @Override
        public void onSuccess(JSONArray responseInfo) {
            try {
                // If hashing fails, md5 stays null and the response is neither shown nor cached.
                String md5 = null;
                try {
                    md5 = Tool.md5(responseInfo.toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A response whose hash matches the cached text is skipped, so the list and the
                // selection are not rebuilt; otherwise it is shown and stored as the new cache.
                if (md5 != null && !md5.equals(cacheMd5)) {
                    resolve(responseInfo);
                    String url = "http://api.carshop.example/User/Util/GetCarListAndStatisticsInfo4OnePrice";
                    String[] cacheUrl = {url, cityId, serialId};
                    try {
                        cacheMd5 = md5;
                        CacheUtil.newCache(getMaiCheActivity(), cacheUrl, responseInfo.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bar is hidden after any success, whether or not the data changed.
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteCarModelDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            int max = 80;
            //份数计算
            int num = (int) (max * current / total);
            pbTitle.setProgress(num + 20);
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
            // Server result errors are shown to the user as a long toast, while onFailure only
            // logs.
            Toast.makeText(getMaiCheActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 加载远程车型数据
     */
    private void loadRemoteCarModelData() {
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(getMaiCheActivity(), loadRemoteCarModelDataCallBack, JSONArray.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String url = "http://api.carshop.example/User/Util/GetCarListAndStatisticsInfo4OnePrice";
        params.put("CityId", cityId);
        // serialId is sent under the "CarId" parameter name.
        params.put("CarId", serialId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(url, params, RESTHttp.HttpMethod.GET, false);
    }

    public interface SelectCarCallBack {
        /**
         * yearType is the year key on screen when the model was tapped; initialPrice receives the
         * model's refer price.
         */
        void onSelected(String yearType, String carId, String carname, String gearBox, String initialPrice);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are reported to MobclickAgent as a pair under the same class
        // name, one on resume and one on pause.
        MobclickAgent.onPageStart(Nov11_SelectCarFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(Nov11_SelectCarFragment.class.getName());
    }
}
