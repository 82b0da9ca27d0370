/*
 * Shows the car models of one series for one city. The series and city come from the launching
 * Intent, which is read under several extra names with fallbacks. Any cached response is drawn
 * first; the same endpoint is then requested, and the screen is redrawn and recached only when the
 * response's MD5 differs from the one already drawn. resolve fills the header and rebuilds
 * carInfo, showData turns its years into tabs, and showListData flattens the chosen year's groups
 * into carModelsBeanList for the adapter. Layout and scroll listeners keep a pinned label showing
 * the group of the first visible row.
 */
package com.mivanix.maiche.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.SerialRecyclerAdapter;
import com.mivanix.maiche.bean.CarModelsBean;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.SerialFooter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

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
import org.simple.eventbus.EventBus;

/**
 * Description:车系页面
 */

public class SerialActivity extends BaseAppCompatActivity {
    private String serialId;
    private String carId;
    private String serialName;
    private String serialShowName;
    private String cityId;
    private String dealerId;
    private String yearType;
    private String imagePath;
    private String brandId;
    private String brandName;
    private String sourceTag;
    private Dialog loadingDialog;
    private View containerView;
    private int blockHeight;
    private SimpleDraweeView img_seriesLogo;
    private TextView txt_seriesName;
    private TextView tip1;
    private RecyclerView recycler_view;
    private LinearLayoutManager carLinearLayoutManager;
    private TextView no_result;
    private ProgressBar load_progressBar;
    private ImageView cancelBtn;
    private TabLayout tabLayout;
    private View block_view;
    private SerialRecyclerAdapter serialRecyclerAdapter;
    private List<CarModelsBean> carModelsBeanList;
    private LayoutInflater mInflater;
    private CoordinatorLayout main_container;
    private OnSelectCarResultCallBack selectCarResultCallBack;
    private SerialFooter serialFooter;

    private LinearLayout serial_header;
    private FrameLayout rv_pinner_parent;
    private TextView tv_pinner;
    private ProgressBar pbTitle;
    /**
     * MD5 of the JSON text last drawn, from the cache or the network; it stays null until
     * something has been drawn, and onFailure relies on that to decide whether to show the empty
     * state.
     */
    private String cacheMd5;
    /**
     * Snapshot of serialId taken when the cache is read and reused as the cache key on write,
     * because resolve may replace serialId with the value from the response.
     */
    private String cacheSerialId;
    /**
     * key值=年款 键值key=款的名称 键值value=当前款级别下的车列表
     */
    private TreeMap<String, Map<String, List<CarModelsBean>>> carInfo = new TreeMap<String, Map<String, List<CarModelsBean>>>(
            new Comparator<String>() {
                // Sorts year keys in descending string order, so "2017" comes before "2016" and
                // the newest year's tab is first; a null first argument sorts ahead of any
                // non-null key.
                @Override
                public int compare(String o1, String o2) {
                    if (o1 == null) {
                        if (o2 == null) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else {
                        return 0 - o1.compareTo(o2);
                    }
                }
            }
    );
    /**
     * Network callback for the city-cars request; by the time it runs, loadCacheData may already
     * have filled the screen, so it has to handle both an empty screen and a drawn one.
     */
    private RESTCallBack<JSONObject> loadRemoteCityCarsCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                load_progressBar.setVisibility(View.GONE);
                // An empty response hides the whole container and shows the no-result text, even
                // if cached content was drawn before.
                if (responseInfo == null || responseInfo.length() == 0) {
                    main_container.setVisibility(View.GONE);
                    no_result.setVisibility(View.VISIBLE);
                    return;
                } else {
                    no_result.setVisibility(View.GONE);
                    main_container.setVisibility(View.VISIBLE);
                }
                // If hashing throws, md5 stays null and the response is neither drawn nor cached.
                String md5 = null;
                try {
                    md5 = Tool.md5(responseInfo.toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //如果有缓存并且缓存和网络数据不一致
                if (md5 != null && !md5.equals(cacheMd5)) {
                    //刷新头部信息
                    resolve(responseInfo);
                    //重新缓存
                    String[] params = {URLs.GETCITYCARS_URL, cityId, cacheSerialId};
                    try {
                        // cacheMd5 is updated before the write, so a later identical response is
                        // skipped even if the cache write throws.
                        cacheMd5 = md5;
                        // The key is the endpoint, the city id and cacheSerialId, the same triple
                        // loadCacheData reads, so the next launch with the same extras finds this
                        // entry.
                        CacheUtil.newCache(MaiCheApplication.mApp, params, responseInfo.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps the transfer onto the range 20..100; for example, 50 of 100 bytes gives
            // 50*80/100+20 = 60.
            int process = (int) ((current * 80) / (total) + 20);
        }

        @Override
        public void onFailure(Exception e, String message) {
            Logger.e("loadRemoteCarModelDataCallBack", message);
            // A failure hides the container only when no cached data was shown.
            if (cacheMd5 == null) {
                main_container.setVisibility(View.GONE);
                no_result.setVisibility(View.VISIBLE);
            }
            // The spinner is hidden on every failure, whether or not cached data is on screen.
            load_progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResultError(int errorCode, String msg) {
            // A server-reported error only shows its message as a toast; the current views are
            // left as they are.
            PopupUtil.showToast(SerialActivity.this, msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial);
        try {
            // Each value is looked up under a lowercase extra name first and then a camel-case
            // one; serialId can finally come from the serialallspell extra and is sent to the
            // server unchanged.
            serialId = getIntent().getStringExtra("serialid");
            sourceTag = getIntent().getStringExtra("sourcetag");
            cityId = getIntent().getStringExtra("cityid");
            if (TextUtils.isEmpty(serialId)) {
                serialId = getIntent().getStringExtra("serialId");
            }
            if (TextUtils.isEmpty(serialId)) {
                if (getIntent().getStringExtra("serialallspell") != null) {
                    serialId = getIntent().getStringExtra("serialallspell");
                }
            }
            if (TextUtils.isEmpty(cityId)) {
                cityId = getIntent().getStringExtra("cityId");
            }
            // Without an id, the city is resolved from a city-name extra through Tool.parseCity;
            // if that also fails, the stored CITY_ID preference is used, which has its own
            // default.
            if (TextUtils.isEmpty(cityId)) {
                String cityename = getIntent().getStringExtra("cityename");
                if (!TextUtils.isEmpty(cityename)) {
                    CityBean cityBean = Tool.parseCity(this, cityename);
                    if (cityBean != null) {
                        cityId = cityBean.getCityId();
                    }
                }
            }
            if (TextUtils.isEmpty(cityId)) {
                cityId = PreferenceTool.get("CITY_ID", "201");
            }
            // sourceTag ends up as an empty string rather than null, so it can go straight into
            // the detail Intent.
            if (TextUtils.isEmpty(sourceTag)) {
                sourceTag = getIntent().getStringExtra("sourceTag");
                if (TextUtils.isEmpty(sourceTag))
                    sourceTag = "";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // initView must run first, since the adapter is built around recycler_view.
        initView();
        carModelsBeanList = new ArrayList<>();
        serialRecyclerAdapter = new SerialRecyclerAdapter(this, recycler_view, carModelsBeanList);
        recycler_view.setAdapter(serialRecyclerAdapter);
        serialRecyclerAdapter.setOnItemClickListener(new SerialRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CarModelsBean carModelsBean) {
                // Ignores a second tap in quick succession so that two detail screens are not
                // opened.
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                CarModelsBean cb = carModelsBean;
                cb.getCarID();
                // The detail screen gets the current serialId, which resolve may have replaced
                // with the server's value, together with the city and the source tag.
                Intent intent = new Intent(SerialActivity.this, NewCarDetailActivity.class);
                intent.putExtra("carId", cb.getCarID());
                intent.putExtra("carName", cb.getCarName());
                intent.putExtra("serialId", serialId);
                intent.putExtra("serialName", serialName);
                intent.putExtra("cityId", cityId);
                intent.putExtra("sourcetag", sourceTag);
                intent.putExtra("fromChooseCar", true);
                startActivity(intent);
                try {
                    StatisticalCollection.onEvent(SerialActivity.this, "skuset_to_sku", null, CalnenixDC.WTEventType.Click, SerialActivity.class.getSimpleName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The footer is sized to at least the screen width and stays hidden until resolve finds
        // car groups.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.discover_footer, null);
        view.setMinimumWidth(DeviceUtil.getScreenWidth(this));
        serialFooter = new SerialFooter(view
                , this
        );
        serialRecyclerAdapter.setSerialFooter(serialFooter);
        serialFooter.getSerialFooterView().setVisibility(View.GONE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Removes only the toolbar's start inset so its custom content starts at the edge; the end
        // inset is kept.
        toolbar.setContentInsetsRelative(0, toolbar.getContentInsetRight());

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayOptions(0);
        // Order matters: the cache is drawn and cacheMd5 is set before the request goes out, so
        // the callback can compare hashes against what is already on screen.
        loadCacheData();
        loadRemoteCarModelData();
        setListener();
        String currCityId = PreferenceTool.get("CITY_ID", "201");
        // When the car list's city differs from the stored current city, a dialog offers to
        // switch. Switching writes the new city id and name to preferences and posts the id as
        // "cityChange_Event" on EventBus. If the city dictionary has no entry for the id, the user
        // is asked to switch cities from the home page instead.
        if (!currCityId.equals(cityId)) {
            PopupUtil.createConfirmDialog(this, "", "车款所属城市和当前城市不一致", "关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "立即切换", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //切换城市
                    CityDictBean bean = CityDictImpl.getInstance(getApplicationContext()).getCityDictByCityId(cityId);
                    if (bean != null) {
                        PreferenceTool.put("CITY_ID", bean.getCityId());
                        PreferenceTool.put("CITY_NAME", bean.getCityName());
                        PreferenceTool.commit();
                        EventBus.getDefault().post(bean.getCityId(), "cityChange_Event");
                    } else {
                        PopupUtil.createAlertDialog(SerialActivity.this, "", "请到首页切换城市", "好");
                    }
                    dialog.dismiss();
                }
            });
        }
        // Records a page-view event for this screen on every creation.
        StatisticalCollection.onEvent(this, "skuset_view", null, CalnenixDC.WTEventType.Page, SerialActivity.class.getSimpleName());
    }


    private void initView() {
        main_container = (CoordinatorLayout) findViewById(R.id.main_container);
        rv_pinner_parent = (FrameLayout) findViewById(R.id.rv_pinner_parent);
        load_progressBar = (ProgressBar) findViewById(R.id.load_progressBar);
        serial_header = (LinearLayout) findViewById(R.id.serial_header);
        // The header and the pinned group label start INVISIBLE, so they keep their space, until
        // data has been parsed.
        serial_header.setVisibility(View.INVISIBLE);
        rv_pinner_parent.setVisibility(View.INVISIBLE);
        tv_pinner = (TextView) rv_pinner_parent.findViewById(R.id.tv_pinner);
        tabLayout = (TabLayout) findViewById(R.id.layout_year);
        img_seriesLogo = (SimpleDraweeView) findViewById(R.id.img_seriesLogo);
        txt_seriesName = (TextView) findViewById(R.id.txt_seriesName);
        tip1 = (TextView) findViewById(R.id.tip1);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        carLinearLayoutManager = new LinearLayoutManager(this);
        carLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view.setLayoutManager(carLinearLayoutManager);
        // This second manager is the one in effect; the listeners read the manager back through
        // getLayoutManager rather than using the carLinearLayoutManager field.
        recycler_view.setLayoutManager(new LinearLayoutManager(this));

        no_result = (TextView) findViewById(R.id.no_result);
        no_result.setVisibility(View.GONE);
        pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
        cancelBtn = (ImageView) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                finish();
            }
        });
        block_view = findViewById(R.id.block_view);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab text carries the "款" suffix added in showData; showListData strips it before
                // the lookup.
                yearType = tab.getText().toString();
                showListData(yearType);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 加载json解析并展示最新的数据
     *
     * @param response
     */
    private void resolve(JSONObject response) {
        // Expects SerialInfo for the header and a CarGroups array whose first element maps each
        // year to an array of objects; each of those objects maps a group name to an array of
        // cars.
        try {
            JSONObject SerialInfo = response.optJSONObject("SerialInfo");
            if (SerialInfo != null && SerialInfo.length() != 0) {
                if (SerialInfo.has("CarImg")) {
                    BitmapHelp.display(img_seriesLogo,SerialInfo.optString("CarImg"));
                }
                if (SerialInfo.has("SerialName")) {
                    txt_seriesName.setText(SerialInfo.optString("SerialName"));
                }
                if (SerialInfo.has("SerialId")) {
                    // The server's SerialId replaces the one from the Intent and starts the footer
                    // load for this city and series.
                    serialId = SerialInfo.optString("SerialId");
                    serialFooter.loadData(cityId, serialId);
                }
            } else {
                serial_header.setVisibility(View.INVISIBLE);
            }
            if (SerialInfo != null && SerialInfo.has("MinGuidancePrice") && SerialInfo.has("MaxGuidancePrice")) {
                String MinGuidancePrice = SerialInfo.optString("MinGuidancePrice");
                String MaxGuidancePrice = SerialInfo.optString("MaxGuidancePrice");
                // The price range is shown only when both bounds are non-empty; for example, min
                // "10.5" and max "20" give 指导价10.5-20万.
                if (!MinGuidancePrice.equals("") && !MaxGuidancePrice.equals("")) {
                    tip1.setVisibility(View.VISIBLE);
                    tip1.setText("指导价" + MinGuidancePrice + "-" + MaxGuidancePrice + "万");
                } else {
                    tip1.setVisibility(View.INVISIBLE);
                }
            }
            JSONArray responseInfo = response.optJSONArray("CarGroups");
            // carInfo is cleared before parsing, so years from an earlier cached draw do not
            // survive a network redraw.
            carInfo.clear();
            try {
                // With no groups, every list view is hidden and the tabs are removed;
                // showListData("-1") then finds no year under that key and empties the adapter
                // list.
                if (responseInfo == null || responseInfo.length() == 0) {
                    load_progressBar.setVisibility(View.GONE);
                    no_result.setVisibility(View.VISIBLE);
                    serialFooter.getSerialFooterView().setVisibility(View.GONE);
                    serial_header.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.GONE);
                    tabLayout.removeAllTabs();
                    showListData("-1");
                    return;
                } else {
                    load_progressBar.setVisibility(View.GONE);
                    no_result.setVisibility(View.GONE);
                    serialFooter.getSerialFooterView().setVisibility(View.VISIBLE);
                    serial_header.setVisibility(View.VISIBLE);
                    recycler_view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first element of CarGroups is read; its keys become the year names.
            JSONObject nkList = responseInfo.optJSONObject(0);
            JSONArray names = nkList.names();
            try {
                if (names == null || names.length() == 0) {
                    no_result.setVisibility(View.VISIBLE);
                    load_progressBar.setVisibility(View.GONE);
                    serialFooter.getSerialFooterView().setVisibility(View.GONE);
                    serial_header.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.GONE);
                } else {
                    no_result.setVisibility(View.GONE);
                    load_progressBar.setVisibility(View.GONE);
                    serialFooter.getSerialFooterView().setVisibility(View.VISIBLE);
                    serial_header.setVisibility(View.VISIBLE);
                    recycler_view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (names != null)
                for (int i = 0; i < names.length(); i++) {
                    String nkName = (String) names.get(i);
                    Map<String, List<CarModelsBean>> pLList = new LinkedHashMap<String, List<CarModelsBean>>();
                    JSONArray plList = nkList.getJSONArray(nkName);
                    for (int j = 0; j < plList.length(); j++) {
                        JSONObject pl = plList.getJSONObject(j);
                        JSONArray plNames = pl.names();
                        for (int z = 0; z < plNames.length(); z++) {
                            String plName = (String) plNames.get(z);
                            JSONArray carObject = pl.getJSONArray(plName);
                            Gson gson = new Gson();
                            // Gson maps each group's car array into beans. The loop compares a
                            // 1-based position with the array length to mark the last bean, so
                            // three cars give islast false, false, true. Each bean is tagged with
                            // its group name, and the bean at index 0 is marked first in group,
                            // which the scroll listener uses to push the pinned label.
                            final CarModelsBean[] carModelsBeans = gson.fromJson(carObject.toString(), CarModelsBean[].class);
                            int pos = 1;
                            for (CarModelsBean b : carModelsBeans) {
                                if (pos == carModelsBeans.length) {
                                    b.setIslast(true);
                                } else {
                                    b.setIslast(false);
                                }
                                pos++;
                                b.setGroupsName(plName);
                                carModelsBeans[0].setIsFirstInGroup(true);
                            }
                            // The LinkedHashMap keeps groups in JSON order; Arrays.asList gives a
                            // fixed-size list backed by the bean array.
                            pLList.put(plName, Arrays.asList(carModelsBeans));
                        }
                    }
                    // Putting the year into the TreeMap reorders it, so tabs follow the comparator
                    // rather than the JSON order.
                    carInfo.put(nkName, pLList);
                }
            showData();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载远程数据
     */
    private void loadRemoteCarModelData() {
        // Sends a GET with city, series and client version; the result arrives in
        // loadRemoteCityCarsCallBack.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadRemoteCityCarsCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cityId", cityId);
        params.put("SerialId", serialId);
        params.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETCITYCARS_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    public void showLoadingDialog() {
        // Any dialog already showing is dismissed first, so only one is on screen at a time.
        dismissLoadingDialog();
        loadingDialog = ProgressDialog.show(this, "", "请稍候...", true, true);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The field is cleared only when the dialog was showing; a dialog that was already closed
        // keeps its reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void setCarInfo(TreeMap<String, Map<String, List<CarModelsBean>>> carInfo) {
        // Replaces the map together with its comparator; resolve later clears and refills
        // whichever map is set here.
        this.carInfo = carInfo;
    }

    private void loadCacheData() {
        // serialId is captured here, before resolve can overwrite it, so reads and writes of the
        // cache use the same key.
        cacheSerialId = serialId;
        String[] params = {URLs.GETCITYCARS_URL, cityId, cacheSerialId};
        String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                // The hash is set before parsing, so it is set even when the cached text then
                // fails to parse.
                cacheMd5 = Tool.md5(jsonText);
                JSONObject json = new JSONObject(jsonText);
                resolve(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showData() {
        // block_view takes blockHeight only when that height is positive and the device runs
        // KitKat or later.
        if (blockHeight > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = block_view.getLayoutParams();
            layoutParams.height = blockHeight;
            block_view.setLayoutParams(layoutParams);
        }
        tabLayout.removeAllTabs();

        if (carInfo != null && carInfo.size() >= 0) {
            int i = 0;
            int totalNKCount = carInfo.size();
            Iterator<Map.Entry<String, Map<String, List<CarModelsBean>>>> it = carInfo.entrySet().iterator();
            int selectedYearIndex = 0;
            //当前年款
            String firstNKNmame = "";
            int btnWidth = (int) getResources().getDimension(R.dimen.tab_btn_width);
            int screentwidth = DeviceUtil.getScreenWidth(MaiCheApplication.mApp);
            int tabMaxWidth = 0;
            // Example: with a screen width of 1080, a tab button width of 200 and 6 years, 980 <
            // 1200, so tabMaxWidth = 980/6 = 163.
            if (screentwidth - 100 < btnWidth * totalNKCount) {//滚动标题
                tabMaxWidth = (screentwidth - 100) / totalNKCount;
            }
            while (it.hasNext()) {
                Map.Entry<String, Map<String, List<CarModelsBean>>> nk = it.next();
                String nkName = nk.getKey();
                // For every year after the first, the year's cars are searched for one flagged as
                // selected, and that year becomes the selected tab and shown year. Because only
                // the inner loops break, a later year with a selected car overrides an earlier
                // one. The first year is the default.
                if (i != 0) {
                    Map<String, List<CarModelsBean>> datas = carInfo.get(nkName);
                    loop:
                    for (List<CarModelsBean> cmbList : datas.values()) {
                        for (CarModelsBean cmb : cmbList) {
                            if (cmb.isSelect()) {
                                selectedYearIndex = i;
                                firstNKNmame = nkName;
                                break loop;
                            }
                        }
                    }
                } else {
                    firstNKNmame = nkName;
                }
                TabLayout.Tab tab1 = tabLayout.newTab().setText(nkName + "款");
                tabLayout.addTab(tab1);
                // The first tab is selected as soon as it is added, so its list shows while the
                // remaining tabs are still being built.
                if (i == 0) {
                    tab1.select();
                    yearType = firstNKNmame;
                    showListData(yearType);
                }
                i++;
            }
            // After all tabs exist, the tab at selectedYearIndex is selected and the matching
            // year's list is shown again.
            changebtnBg(totalNKCount, selectedYearIndex);
            yearType = firstNKNmame;
            showListData(yearType);
        }
    }

    private void changebtnBg(int totalCount, int selecedIndex) {
        try {
            // getTabAt returns null for an index out of range, so with no tabs the resulting
            // exception is swallowed and nothing is selected.
            tabLayout.getTabAt(selecedIndex).select();
        } catch (Exception e) {

        }
    }

    private void showListData(String key) {
        // For example, "2016款" becomes "2016", the form of the carInfo keys.
        if (key.contains("款")) {
            key = key.replace("款", "");
        }

        Map<String, List<CarModelsBean>> datas = carInfo.get(key);
        // An unknown year yields an empty map, so the list is cleared rather than left showing the
        // previous year.
        if (datas == null) {
            datas = new HashMap<>();
        }
        // The list and adapter are rebuilt only if the list was null; the adapter is then
        // reattached with the refilled list.
        if (carModelsBeanList == null) {
            carModelsBeanList = new ArrayList<>();
            serialRecyclerAdapter = new SerialRecyclerAdapter(this, recycler_view, carModelsBeanList);
        }
        carModelsBeanList.clear();
        // Groups are appended in the map's order, so rows of one group stay contiguous and the
        // first-in-group flags line up with group boundaries.
        for (Map.Entry<String, List<CarModelsBean>> entry : datas.entrySet()) {
            carModelsBeanList.addAll(entry.getValue());
        }
        serialRecyclerAdapter.setList(carModelsBeanList);
        recycler_view.setAdapter(serialRecyclerAdapter);

    }

    private void setListener() {
        //布局发生改变
        recycler_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // After each layout pass, the pinned label is shown only when there are rows, and
                // it takes the group name of the first visible row.
                if (carModelsBeanList.size() > 0) {
                   rv_pinner_parent.setVisibility(View.VISIBLE);
                    int p = -1;
                    RecyclerView.LayoutManager layoutManager = recycler_view.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        p = linearManager.findFirstVisibleItemPosition();
                    }
                    if (p >= 0) {
                       CarModelsBean bean = carModelsBeanList.get(p);
                        tv_pinner.setText(bean.getGroupsName());
                    }
                } else {
                    rv_pinner_parent.setVisibility(View.INVISIBLE);
                }
            }
        });
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int p = -1;
                RecyclerView.LayoutManager layoutManager = recycler_view.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    p = linearManager.findFirstVisibleItemPosition();
                }
                // The bounds check keeps the lookup inside the list while the adapter and the list
                // change during a redraw.
                if (p >= 0 && carModelsBeanList.size() > p) {
                    CarModelsBean bean = carModelsBeanList.get(p);
                    tv_pinner.setText(bean.getGroupsName());
                    int gH = rv_pinner_parent.getHeight();
                    if (p < carModelsBeanList.size() - 1) {
                        // Push effect: when the next row starts a new group, its top nY is
                        // compared with the label height gH. If nY < gH, the label moves up by the
                        // difference; for gH 40 and nY 25 it goes to -15. Otherwise it is reset to
                        // 0. When the first visible row is the last row, the position is left
                        // unchanged.
                        if (carModelsBeanList.get(p + 1).isFirstInGroup()) {
                            View next = layoutManager.findViewByPosition(p + 1);
                            int nY = (int) next.getY();
                            if(nY > gH){
                                rv_pinner_parent.setY(0);
                            }else if (nY < gH) {
                               rv_pinner_parent.setY(nY - gH);
                            } else {
                               rv_pinner_parent.setY(0);
                            }
                        } else {
                            rv_pinner_parent.setY(0);
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this page; onPause ends it under the same class name.
        StatisticalCollection.onActivityStart(this, this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPageInfo() {
        // Supplies the current serialId, possibly the server's value, to the inherited page bean.
        mPageBean.setSerialId(serialId);
    }
}
