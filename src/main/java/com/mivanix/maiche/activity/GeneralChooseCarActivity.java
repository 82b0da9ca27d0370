/*
 * Lets the user pick a car in steps and returns the choice to the caller as an OK result whose
 * extras hold brand, series and model fields. Brands are first shown from the cache behind
 * CarBasicImpl and then refreshed from the server. The cached list is grouped by the first letter
 * of each brand's English name and fed to both the pinned list and the letter index bar. Tapping a
 * brand either returns it at once or opens a right-side drawer of its series, read from cache and
 * refreshed when the drawer opens. A series tap then opens SelectCarFragment, whose onSelected
 * callback is merged with the remembered carSeriesBean into the result. In dealer mode (isReal)
 * the brand list and drawer are hidden, and a dealer's series for a city are fetched as JSON and
 * shown, grouped by brand, in a second series list.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CarSeriesAdapter;
import com.mivanix.maiche.adapter.MasterBrandistAdapter;
import com.mivanix.maiche.bean.BrandBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.bean.response.BrandAndSerialResponseBean;
import com.mivanix.maiche.fragment.SelectCarFragment;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.PinnedPullToRefreshListView;
import com.mivanix.maiche.view.SelectCarHisList;
import com.facebook.drawee.view.SimpleDraweeView;
import com.poplar.fancyindexer.ui.FancyIndexer;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Registered with EventBus from onCreate until onDestroy; as the SelectCarCallBack it receives the
 * model chosen in the fragment opened by selectCars.
 */
public class GeneralChooseCarActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener,SelectCarFragment.SelectCarCallBack, SubscribeFinishEvent {

    private TextView btn_popup;
    private PinnedPullToRefreshListView lvBrand; // 品牌listview
    private SelectCarHisList selectCarHisList; // 快速选车历史列表
    private DrawerLayout main_drawer;
    private ImageView mImg_ToPage;
    private PinnedPullToRefreshListView lvSeries; // 车系
    private PinnedPullToRefreshListView lvSeries2; // 车系
    private ProgressBar pbTitle;

    private RelativeLayout layout_no_result; // 无数据
    private MasterBrandistAdapter brandistAdapter;
    private CarSeriesAdapter seriesAdapter;
    private List<MasterBean> masterBeanList;

    private FancyIndexer mFancyIndexer;

    private ImageView cancelBtn;

    private String dealerId;
    private String carId;
    private String mTitleName;
    private String realCityId;
    private String realSerialId;
    private String realSerialName;
    /**
     * 0 (the default): a brand tap in non-dealer mode returns the brand at once. 1: a series or
     * history tap returns without picking a model. The history header is shown only when this is
     * not 0.
     */
    private int selectType;
    /**
     * Dealer mode, taken from the "isReal" extra; it decides which series list gets the adapter,
     * which views are hidden and which initial load runs.
     */
    private boolean isReal = false;
    /**
     * City key under which the city-independent brand and series lists are saved and read, and the
     * fallback for the CITY_ID preference in onCreate.
     */
    private static final String ConstCityId = "-100";
    /**
     * Set on each brand tap and read later by the drawer-open handler and the series callbacks, so
     * their reloads target the brand the user last tapped.
     */
    private String masterBrandId;
    /**
     * Series whose model is being picked; onSelected dereferences it, so every path that calls
     * selectCars assigns it first.
     */
    private CarSeriesBean carSeriesBean;
    private boolean isCompare, isCalculator;
    /**
     * City used for the compare-mode cache key and requests; loadLocalCompareBranData re-reads it
     * from preferences.
     */
    private String mCurrentCityId;
    private RelativeLayout brandInfo;
    private SimpleDraweeView img_brandLogo;
    private TextView txt_brandName;
    /**
     * Holds only the most recent series request; each remote series load replaces it.
     */
    private RESTHttp<BrandAndSerialResponseBean> serialHttp;
    private String SearchCode;
    /**
     * Request code for the series detail screen; an OK answer to it finishes this screen with OK
     * as well.
     */
    private static final int REQUEST_CHOOSECAR = 110;
    private CarBasicImpl carBasicImpl;

    /**
     * Handles the full brand list. Progress runs from 20 at start to 100 at completion. On a
     * non-empty response the array is saved under ConstCityId, and the list is redrawn from that
     * cache only when the save reports success, so the screen shows cached data rather than the
     * raw response.
     */
    private RESTCallBack<MasterBean[]> loadRemoteBrandDataCallBack = new RESTCallBack<MasterBean[]>()
    {

        @Override
        public void onSuccess(MasterBean[] responseInfo)
        {
            // A null or empty response leaves the cache and the visible list as they were and only
            // hides the letter index bar.
            if (responseInfo != null && responseInfo.length > 0)
            {
                if (carBasicImpl.saveMasterBrandList(responseInfo, ConstCityId))
                {
                    loadLocalBranData(); // 重新加载本地数据刷新
                }
                mFancyIndexer.setVisibility(View.VISIBLE);
            } else
            {
                mFancyIndexer.setVisibility(View.GONE);
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg)
        {
            Logger.e("loadRemoteBrandDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading)
        {
            // Maps the download share onto the 20–100 range. For example, total 1000 and current
            // 500 give 80*500/1000 = 40, plus 20, which is 60.
            int p = (int) (80 * current / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart()
        {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped()
        {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(GeneralChooseCarActivity.this, errorMsg);
        }
    };

    /**
     * Same flow as the full brand callback, but the list is stored and reloaded under
     * mCurrentCityId through loadLocalCompareBranData.
     */
    private RESTCallBack<MasterBean[]> loadRemoteCompareBrandDataCallBack = new RESTCallBack<MasterBean[]>()
    {

        @Override
        public void onSuccess(MasterBean[] responseInfo)
        {
            if (responseInfo != null && responseInfo.length > 0)
            {
                if (carBasicImpl.saveMasterBrandList(responseInfo, mCurrentCityId))
                {
                    loadLocalCompareBranData(); // 重新加载本地数据刷新
                }
                mFancyIndexer.setVisibility(View.VISIBLE);
            } else
            {
                mFancyIndexer.setVisibility(View.GONE);
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg)
        {
            Logger.e("loadRemoteBrandDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading)
        {
            int p = (int) (80 * current / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart()
        {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped()
        {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(GeneralChooseCarActivity.this, errorMsg);
        }
    };

    /**
     * Handles a brand-and-series response for the drawer. After storing both parts under
     * ConstCityId, it redraws the current masterBrandId from cache with islocal_result false, so
     * an empty result now shows the no-result layout.
     */
    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>()
    {

        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo)
        {
            if (responseInfo != null)
            {
                if (responseInfo.getBrandList() != null) // 先存品牌后存车系
                {
                    carBasicImpl.saveBrandInfo(responseInfo.getBrandList(), ConstCityId);
                }
                if (responseInfo.getSerialList() != null)
                {
                    carBasicImpl.saveSeriesInfo(responseInfo.getSerialList(), ConstCityId);
                }

                loadLocalSeriesData(masterBrandId, false); // 重新加载本地车系数据

            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg)
        {
            pbTitle.setVisibility(View.GONE);
            Logger.e("loadRemoteSerialDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading)
        {
            int p = (int) (80 * current / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart()
        {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
            // Hides any earlier no-result message while the new request is loading.
            layout_no_result.setVisibility(View.GONE);
        }

        @Override
        public void onStopped()
        {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(GeneralChooseCarActivity.this, errorMsg);
        }
    };

    /**
     * City-specific series callback keyed by mCurrentCityId. Unlike the others, its failure and
     * result-error paths also redraw from cache, so the drawer still shows whatever series were
     * stored before.
     */
    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteCompareSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>()
    {

        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo)
        {
            if (responseInfo != null)
            {
                if (responseInfo.getBrandList() != null) // 先存品牌后存车系
                {
                    carBasicImpl.saveBrandInfo(responseInfo.getBrandList(), mCurrentCityId);
                }
                if (responseInfo.getSerialList() != null)
                {
                    carBasicImpl.saveSeriesInfo(responseInfo.getSerialList(), mCurrentCityId);
                }

                loadLocalCompareSeriesData(masterBrandId, false); // 重新加载本地车系数据

            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg)
        {
            Logger.e("loadRemoteSerialDataCallBack", msg);
            loadLocalCompareSeriesData(masterBrandId, false); // 重新加载本地车系数据
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading)
        {
            int p = (int) (80 * current / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart()
        {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
            layout_no_result.setVisibility(View.GONE);
        }

        @Override
        public void onStopped()
        {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(GeneralChooseCarActivity.this, errorMsg);
            loadLocalCompareSeriesData(masterBrandId, false); // 重新加载本地车系数据
        }
    };

    /**
     * Handles the dealer's series response. Only a non-null object with at least one key is
     * parsed; anything else leaves the dealer list unchanged.
     */
    private RESTCallBack<JSONObject> loadRemoteRealDataCallBack = new RESTCallBack<JSONObject>()
    {

        @Override
        public void onSuccess(JSONObject responseInfo)
        {
            if (responseInfo != null && responseInfo.length() > 0)
            {
                resloveRealData(responseInfo);
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg)
        {
            Logger.e("loadRemoteRealDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading)
        {
            int p = (int) (80 * current / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart()
        {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
            layout_no_result.setVisibility(View.GONE);
        }

        @Override
        public void onStopped()
        {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(GeneralChooseCarActivity.this, errorMsg);
        }
    };

    /**
     * The intent extras are read before initViews because it uses mTitleName, isReal, selectType
     * and isCompare to decide titles, headers and which views to hide.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecar_o);

        selectType = getIntent().getIntExtra("selectType", 0);
        EventBus.getDefault().register(this);

        // Falls back to ConstCityId when no city preference is stored.
        mCurrentCityId = PreferenceTool.get("CITY_ID", ConstCityId);
        // 如果是实销的一个入口
        isReal = getIntent().getBooleanExtra("isReal", false);
        // 在实销里面。经销商id
        dealerId = getIntent().getStringExtra("dealerId");
        // 车型id
        carId = getIntent().getStringExtra("carId");
        // 城市id
        realCityId = getIntent().getStringExtra("cityId");

        mTitleName = getIntent().getStringExtra("titleName");

        // A missing or empty car id becomes "0" before it is handed to SelectCarFragment.
        if (TextUtils.isEmpty(carId))
        {
            carId = "0";
        }

        // Without a "cityId" extra, the dealer request and non-compare model picking use the
        // stored city preference.
        if (TextUtils.isEmpty(realCityId))
        {
            realCityId = PreferenceTool.get("CITY_ID");
        }
        if (TextUtils.isEmpty(mTitleName))
        {
            mTitleName = "选车";
        }

        isCompare = getIntent().getBooleanExtra("isCompare", false);
        isCalculator = getIntent().getBooleanExtra("isCalculator", false);

        initViews();

        // The cache accessor is obtained here, before any load method or callback can run, since
        // all of them go through it.
        carBasicImpl = CarBasicImpl.getInstance(this);

        // Both adapters start with empty LinkedHashMaps; LinkedHashMap keeps section order as
        // inserted, which is the order the lists draw their sections.
        Map<String, List<MasterBean>> BrandBeanList = new LinkedHashMap<>();
        brandistAdapter = new MasterBrandistAdapter(getLayoutInflater(), BrandBeanList);

        Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();

        seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), map);

        // One series adapter serves both series lists; it is attached to the dealer list in dealer
        // mode and to the drawer list otherwise.
        if (isReal)
        {
            lvSeries2.setAdapter(seriesAdapter);
        } else
        {
            lvSeries.setAdapter(seriesAdapter);
        }

        lvBrand.setSelected(true);

        // Outside dealer mode the cached brands show at once and a fresh full list is then
        // requested; in dealer mode only the dealer's series are requested.
        if (!isReal && !isCompare)
        {

            loadLocalBranData();
            loadRemoteBranData();

        } else if (isCompare)
        {
            loadLocalBranData();
            loadRemoteBranData();

        } else
        {
            loadRemoteRealData(realCityId, dealerId);
        }

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports screen start and end to statistics by class name; these calls are paired across
        // onResume and onPause.
        StatisticalCollection.onActivityStart(this, this.getClass().getName());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters from EventBus before the base teardown, matching the register call in
        // onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Finds the views and wires every listener. It reads the intent-derived fields, so it depends
     * on onCreate having set them first.
     */
    private void initViews()
    {
        btn_popup = (TextView) findViewById(R.id.btn_popup);
        btn_popup.setText(mTitleName);
        cancelBtn = (ImageView) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        lvBrand = (PinnedPullToRefreshListView) findViewById(R.id.lv_brand);
        lvBrand.setAdapter(brandistAdapter);

        // Quick-pick history; InitData reports whether there is anything to show and takes the
        // handler for tapping an entry.
        selectCarHisList = new SelectCarHisList(this);
        boolean isshow = selectCarHisList.InitData(new SelectCarHisList.OnItemClick()
        {
            @Override
            public void OnClick(final CarSeriesBean notSafeBean)
            {
                // Repeated fast taps are dropped so that only one result or one model picker is
                // produced.
                if (Tool.isFastDoubleClick()) return;
                // Statistics errors are swallowed so they cannot block the selection.
                try
                {
                    StatisticalCollection.onEvent(GeneralChooseCarActivity.this, "Quick_CarClick", null, CalnenixDC.WTEventType.Click, "GeneralChooseCarActivity");
                } catch (Exception e)
                {
                }

                // Remembered so onSelected can fill the brand and series fields once a model is
                // chosen.
                carSeriesBean = notSafeBean;

                if (selectType == 1)
                {
                    onResult(null, null, carSeriesBean.getSerialID(), carSeriesBean.getSerialShowName(), null, null,
                            null, null, null, carSeriesBean.getSerialPhoto(), null, null, null);
                } else
                {
                    // The model picker is opened with car id "-1" rather than the intent's carId.
                    selectCars(notSafeBean.getSerialID(), "-1", notSafeBean.getSerialShowName(), isCompare, isCalculator);
                }
            }
        });
        // Adding this header shifts list positions; the brand click handler subtracts
        // getHeaderViewsCount to compensate.
        if (isshow && selectType != 0)
            lvBrand.addHeaderView(selectCarHisList);
        lvBrand.setSelected(true);
        /**
         * 设置在侧滑页面的出入口图片
         */
        mImg_ToPage = (ImageView) findViewById(R.id.mImg_ToPage);
        mImg_ToPage.setVisibility(View.GONE);

        main_drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        // The drawer starts locked closed, so it cannot be swiped open; only a brand tap opens it,
        // and it is unlocked only while open.
        main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        main_drawer.setDrawerListener(new DrawerLayout.DrawerListener()
        {

            @Override
            public void onDrawerStateChanged(int newState)
            {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {

            }

            // Each opening requests fresh series for masterBrandId; the series callback then
            // redraws the drawer from cache.
            @Override
            public void onDrawerOpened(View drawerView)
            {
                mImg_ToPage.setVisibility(View.VISIBLE);
                main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                if (isCompare)
                {
                    loadRemoveSeriesData(masterBrandId);
                } else
                {
                    loadRemoveSeriesData(masterBrandId);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                mImg_ToPage.setVisibility(View.GONE);
                main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });

        img_brandLogo = (SimpleDraweeView) findViewById(R.id.img_brandLogo);
        txt_brandName = (TextView) findViewById(R.id.txt_brandName);
        brandInfo = (RelativeLayout) findViewById(R.id.brandInfo);

        pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
        // A maximum of 100 matches the 20–100 progress mapping in the callbacks.
        pbTitle.setMax(100);
        layout_no_result = (RelativeLayout) findViewById(R.id.layout_no_result);
        layout_no_result.setVisibility(View.GONE);

        lvSeries = (PinnedPullToRefreshListView) findViewById(R.id.lv_series_list);

        lvSeries.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.component_series_pinner, lvSeries, false));
        // An empty header view sits at position 0 of each series list, which is why the series
        // click handlers read item arg2 - 1.
        lvSeries.addHeaderView(new View(getApplicationContext()));

        lvSeries2 = (PinnedPullToRefreshListView) findViewById(R.id.lv_series_list2);

        lvSeries2.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.component_series_pinner, lvSeries2, false));
        lvSeries2.addHeaderView(new View(getApplicationContext()));

        // Dealer mode shows only the dealer series list, with no brand header or drawer; other
        // modes hide the dealer list.
        if (isReal)
        {
            brandInfo.setVisibility(View.GONE);
            main_drawer.setVisibility(View.GONE);
        } else
        {
            lvSeries2.setVisibility(View.GONE);
        }

        lvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View itemView, int arg2, long arg3)
            {
                // header View的数量
                int headercount = lvBrand.getHeaderViewsCount();
                // Positions count header views. With the history header present, tapping position
                // 3 reads brand 2, while tapping the header gives a negative index and is ignored.
                if (arg2 - headercount >= 0)
                {
                    MasterBean brand = brandistAdapter.getItemAtPosition(arg2 - headercount);

                    // Brand-only selection: returns brand id, name and logo and finishes without
                    // showing series.
                    if (selectType == 0 && !isReal)
                    {
                        onResult(brand.getMBrandId(), brand.getMBrandName(), null, null, null, null, null, null, null,
                                brand.getLogo(), null, null, null);
                    } else
                    { // 加载该品牌的车系
                        // Header text set here is later returned as the brand name when selectType
                        // is 1.
                        txt_brandName.setText(brand.getMBrandName());
                        masterBrandId = brand.getMBrandId();
                        SearchCode = brand.getSearchCode();
                        BitmapHelp.display(img_brandLogo, brand.getLogo());
                        if (isCompare)
                        {
                            // The cached series are shown first with islocal_result true, so an
                            // empty cache does not flash the no-result layout before the drawer's
                            // remote refresh.
                            loadLocalSeriesData(masterBrandId, true);
                        } else
                        {
                            loadLocalSeriesData(masterBrandId, true);
                        }
                        main_drawer.openDrawer(GravityCompat.END);
                        main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                }
            }
        });

        lvSeries2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Minus one skips the empty header, so position 1 maps to series 0.
                CarSeriesBean bean = seriesAdapter.getItemAtPosition(arg2 - 1);
                realSerialId = bean.getSerialID();
                realSerialName = bean.getSerialShowName();
                carSeriesBean = bean;
                if (!Tool.isFastDoubleClick())
                {
                    // Passing false for isCompare makes selectCars use realCityId as the city.
                    selectCars(bean.getSerialID(), carId, bean.getSerialShowName(), false, isCalculator);
                }
            }
        });


        // 选车页
        lvSeries.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Dealer, compare and calculator modes go on to model picking, selectType 1
                // returns brand and series at once, and otherwise the series detail screen opens
                // for a result.
                CarSeriesBean bean = seriesAdapter.getItemAtPosition(arg2 - 1);
                if (isReal)
                {
                    realSerialId = bean.getSerialID();
                    realSerialName = bean.getSerialShowName();
                    carSeriesBean = bean;
                    if (!Tool.isFastDoubleClick())
                    {
                        selectCars(bean.getSerialID(), carId, bean.getSerialShowName(), isCompare, isCalculator);
                    }
                } else if (isCompare)
                {
                    realSerialId = bean.getSerialID();
                    realSerialName = bean.getSerialShowName();
                    carSeriesBean = bean;
                    if (!Tool.isFastDoubleClick())
                    {
                        selectCars(bean.getSerialID(), carId, bean.getSerialShowName(), isCompare, isCalculator);
                    }
                } else if (isCalculator)
                {
                    realSerialId = bean.getSerialID();
                    realSerialName = bean.getSerialShowName();
                    carSeriesBean = bean;
                    if (!Tool.isFastDoubleClick())
                    {
                        selectCars(bean.getSerialID(), carId, bean.getSerialShowName(), isCompare, isCalculator);
                    }
                } else if (selectType == 1)
                {
                    // 将品牌与车系信息直接返回
                    onResult(masterBrandId, txt_brandName.getText().toString(), bean.getSerialID(), bean.getSerialName()
                            , null, null, null, null, null,// carReferPrice
                            bean.getSerialPhoto(), null, null, null);
                } else
                {
                    if (!Tool.isFastDoubleClick())
                    {
                        Intent intent = new Intent(GeneralChooseCarActivity.this, NewCarDetailActivity.class);
                        intent.putExtra("serialId", bean.getSerialID());
                        intent.putExtra("serialName", bean.getSerialName());
                        intent.putExtra("serialPhoto", bean.getSerialPhoto());
                        intent.putExtra("fromChooseCar", true);
                        // An OK answer from the detail screen is forwarded by onActivityResult,
                        // which finishes this screen too.
                        startActivityForResult(intent, REQUEST_CHOOSECAR);
                    }
                }
            }
        });

        mFancyIndexer = (FancyIndexer) findViewById(R.id.bar);

        mFancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener()
        {
            @Override
            public void onTouchLetterChanged(String letter)
            {
                System.out.println("letter: " + letter);
                // 将品牌列表跳到指定字母列表开头
                try
                {
                    // Selects the first brand whose English name starts with the touched letter,
                    // offset by the header count. Any exception here, such as a brand with a null
                    // English name, is printed and the jump is skipped.
                    if (masterBeanList != null && lvBrand.getChildAt(0) != null)
                    {
                        int firstVisiblePosition = lvBrand.getChildAt(0).getMeasuredHeight();
                        for (int i = 0; i < masterBeanList.size(); i++)
                        {
                            if ((masterBeanList.get(i).getMBrandEname()).startsWith(letter))
                            {
                                int y = i * firstVisiblePosition;
                                if (i != 0)
                                {
                                    y = y + lvBrand.getDividerHeight();// 分割线高度
                                }
                                lvBrand.setSelection(lvBrand.getHeaderViewsCount() + i);
                                break;
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // The detail screen's result data is not passed on; only RESULT_OK is set before
        // finishing.
        if (requestCode == REQUEST_CHOOSECAR && resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Builds the arguments for SelectCarFragment and shows it inside root_layout, registering this
     * activity to receive onSelected. The compare flag chooses the city: mCurrentCityId for
     * compare, realCityId otherwise.
     */
    private void selectCars(String serialId, String carId, String serialName, boolean isCompare, boolean isCalculator)
    {
        Bundle selectCarFragmentBundle = new Bundle();
        selectCarFragmentBundle.putString("serialId", serialId);
        if (!isCompare)
        {
            selectCarFragmentBundle.putString("cityId", realCityId);
            selectCarFragmentBundle.putBoolean("setReal", isReal);
        } else
        {
            selectCarFragmentBundle.putString("cityId", mCurrentCityId);
            selectCarFragmentBundle.putBoolean("setReal", isReal);
        }
        selectCarFragmentBundle.putString("carId", carId);
        selectCarFragmentBundle.putString("dealerId", dealerId);
        selectCarFragmentBundle.putBoolean("isCompare", isCompare);
        selectCarFragmentBundle.putString("serialShowName", serialName);
        selectCarFragmentBundle.putBoolean("isCalculator", isCalculator);

        SelectCarFragment fragment = new SelectCarFragment(this);
        fragment.setArguments(selectCarFragmentBundle);
        fragment.setOnSelectCarCallBack(this);
        fragment.show(this, R.id.root_layout);
    }

    /**
     * Merges the model fields chosen in the fragment with the brand, series and photo of
     * carSeriesBean, which every caller of selectCars sets first.
     */
    @Override
    public void onSelected(String yearType, String carId, String carName, String carGearbox, String carReferPrice,
                           String exhaust, String seatCount, String isImported)
    {
        onResult(carSeriesBean.getBrandID(), carSeriesBean.getBrandName(), carSeriesBean.getSerialID(),
                carSeriesBean.getSerialShowName(), yearType, carId, carName, carGearbox, carReferPrice,
                carSeriesBean.getSerialPhoto(), exhaust, seatCount, isImported);
    }


    /**
     * Packs all thirteen fields into the result intent, passing null ones through as null extras,
     * then sets OK and finishes; every selection path ends here.
     */
    private void onResult(String brandId, String brandName, String serialId, String serialName, String yearType,
                          String carId, String carName, String carGearbox, String carReferPrice, String imagePath,
                          String exhaust, String seatCount, String isImported)
    {
        Intent intent = new Intent();
        intent.putExtra("carId", carId);
        intent.putExtra("carName", carName);
        intent.putExtra("carGearbox", carGearbox);
        intent.putExtra("yearType", yearType);
        intent.putExtra("carReferPrice", carReferPrice);
        intent.putExtra("brandId", brandId);
        intent.putExtra("brandName", brandName);
        intent.putExtra("serialId", serialId);
        intent.putExtra("serialName", serialName);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("exhaust", exhaust);
        intent.putExtra("seatCount", seatCount);
        intent.putExtra("isImported", isImported);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * 加载本地品牌数据
     */
    private void loadLocalBranData()
    {

        masterBeanList = carBasicImpl.getMasterBrandWithCity(ConstCityId);

        Map<String, List<MasterBean>> datas = new LinkedHashMap<>();

        try
        {
            List<String> tempFirst = new ArrayList<String>();
            List<Integer> indexList = new ArrayList<>();
            // "-1" has two characters while every key is one character, so the first brand always
            // opens a new section.
            String titlename = "-1";
            List<MasterBean> templist = new ArrayList<MasterBean>();
            // Any exception, including a null cached list, is printed and leaves the list and
            // index bar as they were.
            for (int i = 0; i < masterBeanList.size(); i++)
            {
                MasterBean brandBean = masterBeanList.get(i);
                String tempEname = brandBean.getMBrandEname();
                String tempname;
                if (TextUtils.isEmpty(tempEname))
                {
                    tempname = "#";
                } else
                {
                    tempname = tempEname.substring(0, 1);
                }
                tempFirst.add(tempname);
                if (!titlename.equals(tempname))
                {
                    templist = new ArrayList<MasterBean>();
                    titlename = tempname;
                    templist.add(masterBeanList.get(i));
                    datas.put(titlename, templist);
                    indexList.add(i);
                } else
                {
                    datas.get(titlename).add(masterBeanList.get(i));
                }
            }

            brandistAdapter.setData(datas);
            // The adapter is re-set on the list after its data is replaced so the list redraws
            // with the new sections.
            lvBrand.setAdapter(brandistAdapter);

            // Distinct initials are collected through a HashSet, whose order is arbitrary, then
            // sorted with a Chinese-locale Collator to give the index bar a stable letter order.
            Set set = new HashSet();
            set.addAll(tempFirst);
            List<String> listNoRepeat = new ArrayList<>();
            listNoRepeat.addAll(set);

            String[] results = listNoRepeat.toArray(new String[listNoRepeat.size()]);
            Comparator comparator = Collator.getInstance(Locale.CHINA);
            // 进行排序
            Arrays.sort(results, comparator);
            if (mFancyIndexer != null)
            {
                mFancyIndexer.resetConstChar(results);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 加载本地品牌数据
     */
    private void loadLocalCompareBranData()
    {

        mCurrentCityId = PreferenceTool.get("CITY_ID", "0");
        masterBeanList = carBasicImpl.getMasterBrandWithCity(mCurrentCityId);

        Map<String, List<MasterBean>> datas = new LinkedHashMap<>();

        try
        {
            List<String> tempFirst = new ArrayList<>();
            List<Integer> indexList = new ArrayList<>();
            String titlename = "-1";
            List<MasterBean> templist = new ArrayList<MasterBean>();
            for (int i = 0; i < masterBeanList.size(); i++)
            {
                MasterBean brandBean = masterBeanList.get(i);
                String tempEname = brandBean.getMBrandEname();
                String tempname;
                if (TextUtils.isEmpty(tempEname))
                {
                    tempname = "#";
                } else
                {
                    tempname = tempEname.substring(0, 1);
                }
                tempFirst.add(tempname);
                if (!titlename.equals(tempname))
                {
                    templist = new ArrayList<MasterBean>();
                    titlename = tempname;
                    templist.add(masterBeanList.get(i));
                    datas.put(titlename, templist);
                    indexList.add(i);
                } else
                {
                    datas.get(titlename).add(masterBeanList.get(i));
                }
            }

            brandistAdapter.setData(datas);
            lvBrand.setAdapter(brandistAdapter);

            Set set = new HashSet();
            set.addAll(tempFirst);
            List<String> listNoRepeat = new ArrayList<>();
            listNoRepeat.addAll(set);

            String[] results = listNoRepeat.toArray(new String[listNoRepeat.size()]);
            Comparator comparator = Collator.getInstance(Locale.CHINA);
            // 进行排序
            Arrays.sort(results, comparator);
            if (mFancyIndexer != null)
            {
                mFancyIndexer.resetConstChar(results);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 加载远程品牌数据
     */
    private void loadRemoteBranData()
    {

        RESTHttp<MasterBean[]> http = new RESTHttp<MasterBean[]>(this, loadRemoteBrandDataCallBack, (new MasterBean[0]).getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend("https://api.carshop.example/User/Util/GetAllMasterList", values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 加载远程品牌数据
     */
    private void loadRemoteCompareBrandData()
    {

        RESTHttp<MasterBean[]> http = new RESTHttp<MasterBean[]>(this, loadRemoteCompareBrandDataCallBack, (new MasterBean[0]).getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("cityId", mCurrentCityId);
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend("https://api.carshop.example/User/Util/GetMasterList", values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 加载本地车系数据
     *
     */
    private void loadLocalSeriesData(String masterBrandId, boolean islocal_result)
    {

        Map<String, List<CarSeriesBean>> datas = carBasicImpl.getCarSeriesList(masterBrandId, ConstCityId);

        // Creates the adapter only if none exists; otherwise it replaces the shared adapter's
        // data, which the dealer list also uses.
        if (seriesAdapter == null)
        {
            seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), datas);
        } else
        {
            seriesAdapter.setData(datas);
        }
        lvSeries.setAdapter(seriesAdapter);

        if (datas.size() == 0 && !islocal_result)
        {
            layout_no_result.setVisibility(View.VISIBLE);
        } else
        {
            layout_no_result.setVisibility(View.GONE);
        }
    }


    /**
     * 加载本地车系数据
     *
     */
    private void loadLocalCompareSeriesData(String masterBrandId, boolean islocal_result)
    {

        Map<String, List<CarSeriesBean>> datas = carBasicImpl.getCompareCarSeriesList(masterBrandId, mCurrentCityId);

        if (seriesAdapter == null)
        {
            seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), datas);
        } else
        {
            seriesAdapter.setData(datas);
        }
        lvSeries.setAdapter(seriesAdapter);

        if (datas.size() == 0 && !islocal_result)
        {
            layout_no_result.setVisibility(View.VISIBLE);
        } else
        {
            layout_no_result.setVisibility(View.GONE);
        }
    }

    /**
     * 加载远程车系数据
     */
    private void loadRemoveSeriesData(String masterBrandId)
    {

        serialHttp = new RESTHttp<BrandAndSerialResponseBean>(this, loadRemoteSerialDataCallBack, BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("brandId", masterBrandId);
        values.put("clientVersion", Tool.getVersionCode());
        serialHttp.doSend("https://api.carshop.example/User/Util/GetAllSerialList", values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 加载远程车系数据
     */
    private void loadRemoveCompareSeriesData(String searchCode)
    {

        serialHttp = new RESTHttp<BrandAndSerialResponseBean>(this, loadRemoteCompareSerialDataCallBack, BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("cityId", mCurrentCityId);
        values.put("brandId", searchCode);
        values.put("clientVersion", Tool.getVersionCode());
        serialHttp.doSend("https://api.carshop.example/User/Util/GetBrandAndSerialList", values, RESTHttp.HttpMethod.GET, false);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.btn_cancel:
                // The double-click guard keeps a second fast tap from calling finish again.
                if (!Tool.isFastDoubleClick())
                {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 按城市和经销商加载实销车系数据
     */
    private void loadRemoteRealData(String cityId, String dealerId)
    {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadRemoteRealDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("CityId", cityId);
        values.put("DealerId", dealerId);
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend("https://api.carshop.example/User/Util/GetSerialByDealerAndCity", values, RESTHttp.HttpMethod.GET, false);

    }

    /**
     * Turns the dealer JSON into brand-named sections. Each brand's series list is one object
     * stored under its ID in brandIdMap and under its name in map, so adding a series by brand ID
     * fills the named section. Brands with no series keep empty sections.
     */
    private void resloveRealData(JSONObject json)
    {
        try
        {
            BrandAndSerialResponseBean responseBean = new BrandAndSerialResponseBean();
            List<BrandBean> brandList = new ArrayList<BrandBean>();
            Map<String, List<CarSeriesBean>> brandIdMap = new HashMap<String, List<CarSeriesBean>>();
            List<CarSeriesBean> serialList = new ArrayList<CarSeriesBean>();

            Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();

            // A missing brandList or serialList key makes getJSONArray throw JSONException, which
            // is caught below, so the list stays unchanged.
            JSONArray brandListJson = json.getJSONArray("brandList");
            for (int i = 0; i < brandListJson.length(); i++)
            {
                JSONObject obj = (JSONObject) brandListJson.get(i);
                BrandBean b = new BrandBean();
                b.setBrandID(obj.optString("BrandID", ""));
                b.setMasterBrandID(obj.optString("MasterBrandID", ""));
                b.setBrandName(obj.optString("BrandName", ""));
                b.setBrandEName(obj.optString("BrandEName", ""));
                b.setBrandLogo(obj.optString("BrandLogo", ""));
                b.setSpell(obj.optString("Spell", ""));
                b.setUpdateTime(obj.optString("UpdateTime", ""));
                b.setAllSpell(obj.optString("AllSpell", ""));
                b.setCountryID(obj.optString("CountryID", ""));
                brandList.add(b);

                List<CarSeriesBean> list = new ArrayList<>();
                brandIdMap.put(b.getBrandID(), list);
                map.put(b.getBrandName(), list);
            }

            JSONArray serialListJson = json.getJSONArray("serialList");
            for (int i = 0; i < serialListJson.length(); i++)
            {
                JSONObject obj = (JSONObject) serialListJson.get(i);
                CarSeriesBean c = new CarSeriesBean();
                c.setSerialID(obj.optString("SerialID", ""));
                c.setBrandID(obj.optString("BrandID", ""));
                c.setSerialName(obj.optString("SerialName", ""));
                c.setSerialPhoto(obj.optString("SerialPhoto", ""));
                c.setSerialSpell(obj.optString("SerialSpell", ""));
                c.setSerialShowName(obj.optString("SerialShowName", ""));
                c.setAllSpell(obj.optString("allSpell", ""));
                c.setCreateTime(obj.optString("CreateTime", ""));
                c.setUpdateTime(obj.optString("UpdateTime", ""));
                serialList.add(c);
                // Series whose BrandID matches no brand are collected in one section keyed by the
                // empty string, created on first use and placed after all brand sections. For
                // example, brands [ID 1 named X] and series with BrandIDs 1 and 9 give X:[first]
                // and then the empty-key section holding the second.
                if (brandIdMap.containsKey(c.getBrandID()))
                {
                    brandIdMap.get(c.getBrandID()).add(c);
                } else
                {
                    List<CarSeriesBean> list;
                    if (!map.containsKey(""))
                    {
                        list = new ArrayList<>();
                        map.put("", list);
                    } else
                    {
                        list = map.get("");
                    }
                    list.add(c);
                }
            }
            responseBean.setBrandList(brandList.toArray(new BrandBean[brandList.size()]));
            responseBean.setSerialList(serialList.toArray(new CarSeriesBean[serialList.size()]));

            if (seriesAdapter == null)
            {
                seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), map);
            } else
            {
                seriesAdapter.setData(map);
            }
            lvSeries2.setAdapter(seriesAdapter);

            // The no-result layout appears only when the response has neither brands nor series.
            if (map.size() == 0)
            {
                layout_no_result.setVisibility(View.VISIBLE);
            } else
            {
                layout_no_result.setVisibility(View.GONE);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer and relocks it, matching the drawer-close handler; only
        // with the drawer closed does it leave the screen.
        if (main_drawer != null && main_drawer.isDrawerOpen(GravityCompat.END))
        {
            main_drawer.closeDrawer(GravityCompat.END);
            main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void setPageInfo() {
        // Supplies the car id, from the intent or the "0" default, to the base class's page info
        // bean.
        mPageBean.setCarId(carId);
    }
}
