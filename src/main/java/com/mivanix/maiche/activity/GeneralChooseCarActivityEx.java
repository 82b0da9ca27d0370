/*
 * Shows a two-level car picker and returns the chosen brand, series and optionally a specific car
 * model to the caller through the activity result. The SelectCar_Type extra picks a
 * LogicSelectCarBase strategy in onCreate. That strategy decides whether a brand list is shown,
 * whether a brand or series tap ends the screen or continues, and it loads brand and series data
 * locally and remotely into the two callback objects. Brand taps fill the end drawer's series list
 * and open the drawer, and opening the drawer triggers the remote series load. Series taps either
 * finish with series data or open SelectCarDialog, whose car pick comes back through
 * selectCarResultCallBack. Every finishing path builds its result Intent in onResultEx with the
 * same set of extra keys.
 */
package com.mivanix.maiche.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CarSeriesAdapter;
import com.mivanix.maiche.adapter.MasterBrandistAdapter;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.bean.response.BrandAndSerialResponseBean;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.selectcarlogic.LogicAllocationAdviserSelectCar;
import com.mivanix.maiche.selectcarlogic.LogicCalculatorSelectCar;
import com.mivanix.maiche.selectcarlogic.LogicCompareSelectCar;
import com.mivanix.maiche.selectcarlogic.LogicImSelectCar;
import com.mivanix.maiche.selectcarlogic.LogicRealSelectCar;
import com.mivanix.maiche.selectcarlogic.LogicReplacementSelectCar;
import com.mivanix.maiche.selectcarlogic.LogicSelectCarBase;
import com.mivanix.maiche.selectcarlogic.LogicTrafficViolationCheckSelectCar;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.PinnedPullToRefreshListView;
import com.mivanix.maiche.view.SelectCarDialog;
import com.mivanix.maiche.view.SelectCarHisList;
import com.facebook.drawee.view.SimpleDraweeView;
import com.poplar.fancyindexer.ui.FancyIndexer;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class GeneralChooseCarActivityEx extends BaseMaiCheFragmentActivity implements View.OnClickListener, SubscribeFinishEvent {
    /**
     * Passed as the second argument when onCreate reads the CITY_ID preference into
     * mCurrentCityId.
     */
    private static final String ConstCityId = "-100";
    /**
     * 选车返回
     */
    private static final int REQUEST_CHOOSECAR = 0x6E;

    ////////////////////////////////VIEW/////////////////////////////////
    private PinnedPullToRefreshListView lvBrand;
    /**
     * Series list inside the end drawer, filled after a brand tap and used for every type except
     * REAL_SELECTCAR.
     */
    private PinnedPullToRefreshListView lvSeries;
    /**
     * Series list used in place of lvSeries when the type is REAL_SELECTCAR; it is hidden whenever
     * the logic shows the brand list.
     */
    private PinnedPullToRefreshListView lvSeries2;
    private TextView txt_brandName;
    private RelativeLayout brandInfo;
    private RelativeLayout layout_no_result;
    ///////////////////////////////ADAPTER//////////////////////////////
    private MasterBrandistAdapter brandistAdapter;
    private CarSeriesAdapter seriesAdapter;
    //////////////////////////////参数///////////////////////////////////
    private RESTHttp<BrandAndSerialResponseBean> serialHttp;
    /**
     * Brands flattened from the brand map in its iteration order; the index bar turns a position
     * in this list into a brand-list row, so it relies on the adapter listing brands in that same
     * order.
     */
    private List<MasterBean> masterBeanList;
    private TextView btn_popup;
    private ImageView cancelBtn;
    private String dealerId;//经销商id
    /**
     * Falls back to the stored CITY_ID preference when the caller sends none; used as cityId for
     * REAL_SELECTCAR dialogs and for series loads.
     */
    private String realCityId;//经销商的城市Id
    //我当前所在的城市ID
    private String mCurrentCityId;
    /**
     * Defaults to "0" when absent, and is sent with every series load and dialog opened from the
     * series lists.
     */
    private String carId;
    private String mTitleName;

    private ProgressBar pbTitle;
    ////////////////////////////////BRAND Index/////////////////////////////////////
    private FancyIndexer mFancyIndexer;
    private SelectCarHisList selectCarHisList;
    ////////////////////////////////MLOGIC-SELECTCAR/////////////////////////////////////
    private LogicSelectCarBase mLogicSelectCarBase;
    private String mSelectCar_Type;
    //////////////////////////////////////////////////////////////////
    private Map<String, List<CarSeriesBean>> CarSeriesdatas;
    private ImageView mImg_ToPage;
    private DrawerLayout main_drawer;

    private SimpleDraweeView img_brandLogo; //品牌LOGO
    ////////////////////////////////////////////////////////
    private SelectCallBack onSelectCallBack = null;

    /**
     * Each of the three outcomes (success, failure and result error) can still carry a brand map.
     * Each one applies a non-empty map the same way, so brands received on a failed request still
     * replace the list.
     */
    private LogicSelectCarBase.LoadRemoteBrandDataCallBack logicLoadRemoteBrandDataCallBack = new LogicSelectCarBase.LoadRemoteBrandDataCallBack() {

        @Override
        public void onSuccess(String[] consts, Map<String, List<MasterBean>> localmasterBeanMap) {
            // An empty or null map leaves the list built from local data in onCreate in place.
            if (localmasterBeanMap != null && localmasterBeanMap.size() > 0) {
                masterBeanList = new ArrayList<MasterBean>();
                // Rebuilt from scratch so that masterBeanList matches the data just handed to the
                // adapter.
                for (String key : localmasterBeanMap.keySet()) {
                    masterBeanList.addAll(localmasterBeanMap.get(key));
                }
                brandistAdapter.setData(localmasterBeanMap);
                lvBrand.setAdapter(brandistAdapter);
                // consts carries the index letters that go with the new map; the indexer keeps its
                // old letters when none are sent.
                if (consts != null && consts.length != 0 && mFancyIndexer != null) {
                    mFancyIndexer.resetConstChar(consts);
                }
            }
            // The title spinner is hidden on success only.
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String content, String[] consts, Map<String, List<MasterBean>> localmasterBeanMap) {
            if (localmasterBeanMap != null && localmasterBeanMap.size() > 0) {
                masterBeanList = new ArrayList<MasterBean>();
                for (String key : localmasterBeanMap.keySet()) {
                    masterBeanList.addAll(localmasterBeanMap.get(key));
                }
                brandistAdapter.setData(localmasterBeanMap);
                lvBrand.setAdapter(brandistAdapter);
                if (consts != null && consts.length != 0 && mFancyIndexer != null) {
                    mFancyIndexer.resetConstChar(consts);
                }
            }
            Logger.e("loadRemoteBrandDataCallBack", content);
        }

        @Override
        public void onLoading(long count, long current, boolean isDownloading) {

            int remoteProgress = (int) (80 * current / count) + 20;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onResultError(int code, String msg, String[] consts, Map<String, List<MasterBean>> localmasterBeanMap) {
            if (localmasterBeanMap != null && localmasterBeanMap.size() > 0) {
                masterBeanList = new ArrayList<MasterBean>();
                for (String key : localmasterBeanMap.keySet()) {
                    masterBeanList.addAll(localmasterBeanMap.get(key));
                }
                brandistAdapter.setData(localmasterBeanMap);
                lvBrand.setAdapter(brandistAdapter);
                if (consts != null && consts.length != 0 && mFancyIndexer != null) {
                    mFancyIndexer.resetConstChar(consts);
                }
            }
            // The result-error message is shown to the user after any brands it carried have been
            // applied.
            PopupUtil.showToast(GeneralChooseCarActivityEx.this, msg);
        }
    };
    ////////////////////////////////BRAND DIALOG/////////////////////////////////////
    private ImageView fancyIndexer_Back;
    /**
     * Set by a brand tap. It is sent with the drawer's remote series load and returned as brandId
     * from lvSeries taps.
     */
    private String masterBrandId;
    private String SearchCode;
    ////////////////////////////////////////////////////////////////////////////////////
    private CarSeriesBean carSeriesBean;
    ////////////////////////////////////////////////////////////////////////////////////
    private SelectCarDialog selectCarDialogdialog;


    /**
     * Remote series results go to lvSeries2 for REAL_SELECTCAR and to lvSeries otherwise. Whether
     * no-result is shown depends on the outcome.
     */
    private LogicSelectCarBase.LoadRemoteSeriesDataCallBack logicLoadRemoteSeriesDataCallBack = new LogicSelectCarBase.LoadRemoteSeriesDataCallBack() {

        @Override
        public void onSuccess(Map<String, List<CarSeriesBean>> remoteData) {
            // Stored before the emptiness check, so an empty reply also clears it and onResume
            // will keep the drawer locked.
            CarSeriesdatas = remoteData;
            if (remoteData != null && remoteData.size() > 0) {
                if (seriesAdapter == null)
                    seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), remoteData);
                else {
                    seriesAdapter.setData(remoteData);
                }

                // The same list/type split as in onCreate, so the data lands in the list that is
                // visible.
                if (mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR))
                    lvSeries2.setAdapter(seriesAdapter);
                else {
                    lvSeries.setAdapter(seriesAdapter);
                }
                layout_no_result.setVisibility(View.GONE);
            } else {
                // An empty or null map leaves the old adapter data on screen behind the no-result
                // layout.
                layout_no_result.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Exception error, String content, Map<String, List<CarSeriesBean>> localData) {
            Logger.e("loadRemoteSerialDataCallBack", content);
            // Failures show the no-result layout without touching CarSeriesdatas or the adapter.
            layout_no_result.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoading(long count, long current, boolean isDownloading) {
            int remoteProgress = (int) (80 * current / count) + 20;
        }

        @Override
        public void onStart() {
            // Each new load hides a no-result layout left by the previous load.
            layout_no_result.setVisibility(View.GONE);
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onResultError(int code, String msg, Map<String, List<CarSeriesBean>> localData) {
            PopupUtil.showToast(GeneralChooseCarActivityEx.this, msg);
            layout_no_result.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Receives the car picked in SelectCarDialog and finishes the screen with it.
     */
    private OnSelectCarResultCallBack selectCarResultCallBack = new OnSelectCarResultCallBack() {
        @Override
        public void onSelected(String yearType, String carId, String carName, String carGearbox, String carReferPrice, String exhaust, String seatCount, String isImported) {

            // Brand and series fields come from carSeriesBean, the series tapped last, so every
            // path that opens the dialog sets carSeriesBean first; the other arguments are the
            // picked car's fields.
            onResultEx(carSeriesBean.getBrandID(), carSeriesBean.getBrandName(), carSeriesBean.getBrandID(), carSeriesBean.getSerialID(), carSeriesBean.getSerialName(), carSeriesBean.getSerialShowName(), yearType, carId, carName, carGearbox, carReferPrice, carSeriesBean.getSerialPhoto(), exhaust, seatCount, isImported);
        }

    };

    /**
     * Reads the caller's extras, picks the selection strategy and builds the views. It then either
     * shows brands (local data first, then a remote refresh) or, when the logic hides brands,
     * loads series straight away without a brand filter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecar_o);
        EventBus.getDefault().register(this);
        // The user's own city, used as cityId for every dialog type except REAL_SELECTCAR.
        mCurrentCityId = PreferenceTool.get("CITY_ID", ConstCityId);

        dealerId = getIntent().getStringExtra("dealerId");
        carId = getIntent().getStringExtra("carId");
        realCityId = getIntent().getStringExtra("cityId");
        mTitleName = getIntent().getStringExtra("titleName");

        // The callback arrives as a Serializable extra; a cast failure is caught and logged,
        // leaving onSelectCallBack null so taps finish directly.
        try {
            Object callBack = getIntent().getSerializableExtra("SelectCallBack");
            if (callBack != null)
                onSelectCallBack = (SelectCallBack) callBack;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLogicSelectCarBase = null;

        // The extra must be present and equal to one of the SelectCar_Type constants. A missing
        // extra throws here, and an unknown value leaves mLogicSelectCarBase null for the
        // showBrandList call below.
        mSelectCar_Type = getIntent().getStringExtra("SelectCar_Type");
        if (mSelectCar_Type.equals(SelectCar_Type.CALCULATOR_SELECTCAR)) {
            mLogicSelectCarBase = new LogicCalculatorSelectCar(this);
        } else if (mSelectCar_Type.equals(SelectCar_Type.COMPARE_SELECTCAR)) {
            mLogicSelectCarBase = new LogicCompareSelectCar(this);
        } else if (mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR)) {
            mLogicSelectCarBase = new LogicRealSelectCar(this);
        } else if (mSelectCar_Type.equals(SelectCar_Type.REPLACEMENT_SELECTCAR)) {
            mLogicSelectCarBase = new LogicReplacementSelectCar(this);
        } else if (mSelectCar_Type.equals(SelectCar_Type.TRAFFICVIOLATION_CHECK_SELECTCAR)) {
            mLogicSelectCarBase = new LogicTrafficViolationCheckSelectCar(this);
        } else if (mSelectCar_Type.equals(SelectCar_Type.ALLOCATIONADVISER_SELECTCAR)) {
            mLogicSelectCarBase = new LogicAllocationAdviserSelectCar(this);
        } else if (mSelectCar_Type.equals(SelectCar_Type.IM_SELECTCAR)) {
            mLogicSelectCarBase = new LogicImSelectCar(this);
        }

        // Defaults are applied before initViews, because the title text and the listeners wired
        // there read these fields.
        if (TextUtils.isEmpty(carId)) {
            carId = "0";
        }
        if (TextUtils.isEmpty(realCityId)) {
            realCityId = PreferenceTool.get("CITY_ID");
        }
        if (TextUtils.isEmpty(mTitleName)) {
            mTitleName = "选车";
        }
        // initViews runs before the adapters below are created, so its listeners read
        // brandistAdapter and seriesAdapter only later, when taps happen.
        initViews();
        Map<String, List<MasterBean>> BrandBeanList = new LinkedHashMap<String, List<MasterBean>>();
        brandistAdapter = new MasterBrandistAdapter(getLayoutInflater(), BrandBeanList);

        Map<String, List<CarSeriesBean>> SeriesBeanList = new LinkedHashMap<String, List<CarSeriesBean>>();
        seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), SeriesBeanList);

        // An empty series adapter is attached to whichever list this type uses, so the list exists
        // before any data arrives.
        if (mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR))
            lvSeries2.setAdapter(seriesAdapter);
        else {
            lvSeries.setAdapter(seriesAdapter);
        }
        lvBrand.setSelected(true);

        // The strategy decides the layout: a brand list with a drawer of series, or a single
        // series list.
        if (mLogicSelectCarBase.showBrandList()) {
//LOAD ALL BRAND
            lvSeries2.setVisibility(View.GONE);

            Map<String, List<MasterBean>> localBrandData = new ArrayMap<>();
            masterBeanList = new ArrayList<>();

            // The logic fills localBrandData in place and returns the index letters for it.
            String[] consts = mLogicSelectCarBase.loadLocalBrandData(null, localBrandData);

            for (String key : localBrandData.keySet()) {
                masterBeanList.addAll(localBrandData.get(key));
            }

            brandistAdapter.setData(localBrandData);
            lvBrand.setAdapter(brandistAdapter);

            if (consts != null && consts.length != 0 && mFancyIndexer != null) {
                mFancyIndexer.resetConstChar(consts);
            }

            // Local brands are shown first; the remote reply replaces them through
            // logicLoadRemoteBrandDataCallBack.
            mLogicSelectCarBase.loadRemoteBrandData(null, logicLoadRemoteBrandDataCallBack);
        } else {
//LOAD SERIES IN ALL BRAND
            brandInfo.setVisibility(View.GONE);
            // With no brand list there is no brand to open the drawer for, so the drawer is hidden
            // along with the brand header.
            main_drawer.setVisibility(View.GONE);
            // No masterBrandId or searchCode is put in this bundle, so the series load is not
            // limited to one brand.
            Bundle bundle = new Bundle();
            bundle.putString("realCityId", realCityId);

            bundle.putString("dealerId", dealerId);
            bundle.putString("carId", carId);
            mLogicSelectCarBase.loadRemoveSeriesData(bundle, logicLoadRemoteSeriesDataCallBack);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatisticalCollection.onActivityStart(this, this.getClass().getName());


        // While no remote series data is held, the drawer is forced closed and locked each time
        // the screen resumes.
        if (CarSeriesdatas == null || CarSeriesdatas.isEmpty()) {
            if (mImg_ToPage != null && main_drawer != null) {
                mImg_ToPage.setVisibility(View.GONE);
                main_drawer.closeDrawer(Gravity.END);
                main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Finds the views and wires every listener: the history header, the drawer, the brand and
     * series lists and the letter index bar.
     */
    private void initViews() {

        btn_popup = (TextView) findViewById(R.id.btn_popup);
        btn_popup.setText(mTitleName);

        cancelBtn = (ImageView) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        //brand list
        lvBrand = (PinnedPullToRefreshListView) findViewById(R.id.lv_brand);
        lvBrand.setAdapter(brandistAdapter);

        boolean isshow = false;
        selectCarHisList = new SelectCarHisList(GeneralChooseCarActivityEx.this);
        // InitData returns whether the history list has entries worth showing; the tap handler
        // repeats the series-tap logic for a series from the history.
        isshow = selectCarHisList.InitData(new SelectCarHisList.OnItemClick() {
            @Override
            public void OnClick(CarSeriesBean notSafeBean) {
                // The fast-click guard stops a double tap from opening two dialogs or finishing
                // twice.
                if (!Tool.isFastDoubleClick()) {
                    try {
                        StatisticalCollection.onEvent(GeneralChooseCarActivityEx.this, "Quick_CarClick", null, CalnenixDC.WTEventType.Click, "GeneralChooseCarActivity");
                    } catch (Exception ex) {
                    }
                    carSeriesBean = notSafeBean;
                    // The strategy decides whether a specific car must be picked (dialog) or
                    // whether the series alone is the answer.
                    if (mLogicSelectCarBase.onSelectSeriesItem(carSeriesBean, selectCarResultCallBack)) {
                        // "-1" is passed as the car id here instead of the carId field used by the
                        // series lists.
                        selectCars(notSafeBean.getSerialID(), "-1", notSafeBean.getSerialShowName());
                    } else {
                        // History results carry no brand id or name; the series' brand id goes out
                        // as subBrandId.
                        onResultEx(null, null, carSeriesBean.getBrandID(), carSeriesBean.getSerialID(), carSeriesBean.getSerialName(), carSeriesBean.getSerialShowName(), null, null, null, null, null, carSeriesBean.getSerialPhoto(), null, null, null);
                    }
                }
            }
        });

        //Index Bar
        mFancyIndexer = (FancyIndexer) findViewById(R.id.bar);
        // The header is added only when there is history and the strategy allows it; brand taps
        // subtract getHeaderViewsCount to cope with either case.
        if (isshow && mLogicSelectCarBase.showHeaderHisList()) {
            lvBrand.addHeaderView(selectCarHisList);
        }

        fancyIndexer_Back = (ImageView) findViewById(R.id.fancyIndexer_Back);
        lvBrand.setSelected(true);

        mImg_ToPage = (ImageView) findViewById(R.id.mImg_ToPage);
        // The page image is visible only while the drawer is open; the drawer listener toggles it.
        mImg_ToPage.setVisibility(View.GONE);

        main_drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        // Locked closed so that the drawer cannot be swiped open before a brand has been picked.
        main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        main_drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer unlocks it and starts the remote series load for the brand
                // stored by the last brand tap.
                mImg_ToPage.setVisibility(View.VISIBLE);
                main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                Bundle bundle = new Bundle();
                bundle.putString("realCityId", realCityId);
                bundle.putString("dealerId", dealerId);
                bundle.putString("carId", carId);

                bundle.putString("masterBrandId", masterBrandId);
                bundle.putString("searchCode", SearchCode);
                mLogicSelectCarBase.loadRemoveSeriesData(bundle, logicLoadRemoteSeriesDataCallBack);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing locks the drawer again until the next brand tap.
                mImg_ToPage.setVisibility(View.GONE);
                main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        img_brandLogo = (SimpleDraweeView) findViewById(R.id.img_brandLogo);
        txt_brandName = (TextView) findViewById(R.id.txt_brandName);
        brandInfo = (RelativeLayout) findViewById(R.id.brandInfo);

        pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
        // The bar's maximum is set to 100; the brand callbacks only hide the bar, and no progress
        // value is written to it here.
        pbTitle.setMax(100);

        layout_no_result = (RelativeLayout) findViewById(R.id.layout_no_result);
        layout_no_result.setVisibility(View.GONE);

        //serial list
        lvSeries = (PinnedPullToRefreshListView) findViewById(R.id.lv_series_list);
        lvSeries.setPinnedHeaderView(getLayoutInflater().inflate(
                R.layout.component_series_pinner, lvSeries, false));
        // A blank header takes position 0, which is why both series lists read item arg2 - 1.
        lvSeries.addHeaderView(new View(getApplicationContext()));


        //second serial list
        lvSeries2 = (PinnedPullToRefreshListView) findViewById(R.id.lv_series_list2);
        lvSeries2.setPinnedHeaderView(getLayoutInflater().inflate(
                R.layout.component_series_pinner, lvSeries2, false));
        lvSeries2.addHeaderView(new View(getApplicationContext()));


        lvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View itemView, int arg2, long arg3) {


                // The header count is 1 when the history header was added and 0 otherwise.
                int headercount = lvBrand.getHeaderViewsCount();
                // A tap on the history header itself gives a negative index and is ignored.
                if (arg2 - headercount < 0) {
                    return;
                }

                try {
                    layout_no_result.setVisibility(View.GONE);
                } catch (Exception ex) {
                }

                MasterBean masterBean = brandistAdapter.getItemAtPosition(arg2 - headercount);

                // True means the strategy wants a series chosen under this brand; false means the
                // brand itself is the result.
                if (mLogicSelectCarBase.onSelectBrandItem(masterBean, selectCarResultCallBack)) {
                    txt_brandName.setText(masterBean.getMBrandName());

                    masterBrandId = masterBean.getMBrandId();
                    SearchCode = masterBean.getSearchCode();

                    // The brand name, id, search code and logo are stored before loading, because
                    // the drawer-open load reads masterBrandId and searchCode.
                    BitmapHelp.display(img_brandLogo, masterBean.getLogo());

                    Bundle bundle = new Bundle();
                    bundle.putString("masterBrandId", masterBrandId);
                    // Local series for the brand are shown at once; the remote load started by
                    // onDrawerOpened replaces them.
                    Map<String, List<CarSeriesBean>> seriesDatas = mLogicSelectCarBase.loadLocalSeriesData(bundle);

                    if (seriesAdapter == null)
                        seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), seriesDatas);
                    else {
                        seriesAdapter.setData(seriesDatas);
                    }
                    lvSeries.setAdapter(seriesAdapter);
                    // Opening the drawer fires onDrawerOpened, which starts the remote series
                    // load.
                    main_drawer.openDrawer(Gravity.END);
                    main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    // A brand-only result: the series and car fields are all null.
                    onResultEx(masterBean.getMBrandId(), masterBean.getMBrandName(), null, null, null, null, null, null, null, null, null, masterBean.getLogo(), null, null, null);
                }
            }
        });

        lvSeries2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // With the blank header at position 0, a tap on the first series row arrives as
                // arg2 = 1 and reads adapter index 0.
                CarSeriesBean bean = seriesAdapter.getItemAtPosition(arg2 - 1);
                carSeriesBean = bean;


                // Every tap on lvSeries2 goes to the car dialog; the strategy is not consulted
                // here.
                if (!Tool.isFastDoubleClick()) {
                    selectCars(bean.getSerialID(), carId, bean.getSerialShowName());
                }

            }
        });
        lvSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                CarSeriesBean bean = seriesAdapter.getItemAtPosition(arg2 - 1);
                carSeriesBean = bean;
                // True means a specific car is needed, so the dialog opens; otherwise the series
                // is the result.
                if (mLogicSelectCarBase.onSelectSeriesItem(bean, selectCarResultCallBack)) {
                    if (!Tool.isFastDoubleClick()) {
                        selectCars(bean.getSerialID(), carId, bean.getSerialShowName());
                    }
                } else {
                    // With a caller callback, the result Intent is offered to it first and the
                    // screen finishes only on its approval.
                    if (onSelectCallBack != null) {
                        Intent intent = getResultEx(masterBrandId, bean.getBrandName(), bean.getBrandID(), bean.getSerialID(), bean.getSerialName(), bean.getSerialShowName(), null, null, null, null, null, bean.getSerialPhoto(), null, null, null);
                        onSelectCallBack.onResult(GeneralChooseCarActivityEx.this, intent, new ResponseCallBack() {
                            @Override
                            public void onResponse(boolean isSuccess) {
                                // When the callback reports false, the screen stays open so
                                // another series can be chosen.
                                if (isSuccess) {
                                    onResultEx(masterBrandId, bean.getBrandName(), bean.getBrandID(), bean.getSerialID(), bean.getSerialName(), bean.getSerialShowName(), null, null, null, null, null, bean.getSerialPhoto(), null, null, null);
                                }
                            }
                        });
                    } else {
                        // With no callback, the series result is returned straight away.
                        onResultEx(masterBrandId, bean.getBrandName(), bean.getBrandID(), bean.getSerialID(), bean.getSerialName(), bean.getSerialShowName(), null, null, null, null, null, bean.getSerialPhoto(), null, null, null);
                    }
                }
            }
        });

        //index bar change
        mFancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
            @Override
            public void onTouchLetterChanged(String s) {

                Logger.i("GeneralChooseCarActivityEx", "@@ FancyIndexer.onTouch letter->" + s);

                try {

                    // Both the flattened brand list and a laid-out first row are required; until
                    // then the touch is ignored.
                    if (masterBeanList == null || lvBrand.getChildAt(0) == null
                            ) return;
                    // "#" jumps to the top of the list, including any history header.
                    if (s.equals("#")) {
                        lvBrand.setSelection(0);
                    } else {

                        int index_option = lvBrand.getChildAt(0).getMeasuredHeight();
                        int index_last = 0;
                        for (int i = 0; i < masterBeanList.size(); i++) {
                            // The first brand whose English name starts with the letter wins, so
                            // the order of masterBeanList decides the target.
                            if (masterBeanList.get(i).getMBrandEname().startsWith(s)) {//首字母相同
                                index_last = i * index_option;
                                if (i != 0)
                                    index_last = index_last + lvBrand.getDividerHeight();
                                // Headers shift rows: with the history header (count 1) and a
                                // match at i = 3, row 4 is selected.
                                lvBrand.setSelection(lvBrand.getHeaderViewsCount() + i);
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Widens the indexer's touch area by 30 dp converted to pixels for this screen.
        mFancyIndexer.setPaddingTouchH(DeviceUtil.dip2px(this, 30));
        mFancyIndexer.setFancyIndexerDraw(new FancyIndexer.onFancyIndexerDraw() {
            @Override
            public void onFancyIndexerDraw(int fancyIndexer_top, int fancyIndexer_h) {
                try {
                    //根据索引上下对齐
                    RelativeLayout.LayoutParams fancyIndexer_paras = (RelativeLayout.LayoutParams) fancyIndexer_Back.getLayoutParams();

                    // Aligns the background image with the drawn indexer. For example, top 100
                    // with 30 dp converting to 90 px gives a topMargin of 161, and a height of 400
                    // becomes 438.
                    fancyIndexer_paras.topMargin = fancyIndexer_top - 29 + DeviceUtil.dip2px(GeneralChooseCarActivityEx.this, 30);
                    fancyIndexer_paras.height = fancyIndexer_h + 38;

                    fancyIndexer_Back.setLayoutParams(fancyIndexer_paras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK under REQUEST_CHOOSECAR is passed on as RESULT_OK with no data, and the
        // screen closes; other results are ignored.
        if (requestCode == REQUEST_CHOOSECAR) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Opens SelectCarDialog for one series and hands it both result callbacks; the dialog reports
     * the car it picks through selectCarResultCallBack.
     */
    private void selectCars(String serialId, String carId, String serialName) {
        Bundle selectCarFragmentBundle = new Bundle();
        selectCarFragmentBundle.putString("serialId", serialId);

        // REAL_SELECTCAR uses the caller's city; every other type uses the user's stored city.
        if (mSelectCar_Type.equals(SelectCar_Type.REAL_SELECTCAR)) {
            selectCarFragmentBundle.putString("cityId", realCityId);
        } else {
            selectCarFragmentBundle.putString("cityId", mCurrentCityId);
        }

        selectCarFragmentBundle.putString("carId", carId);
        selectCarFragmentBundle.putString("dealerId", dealerId);
        selectCarFragmentBundle.putString("serialShowName", serialName);
        selectCarFragmentBundle.putString("SelectCar_Type", mSelectCar_Type);

        // carSeriesBean must already hold the tapped series; all callers assign it before calling.
        selectCarFragmentBundle.putString("brandId", carSeriesBean.getBrandID());
        selectCarFragmentBundle.putString("brandName", carSeriesBean.getBrandName());
        selectCarFragmentBundle.putString("serialName", carSeriesBean.getSerialName());
        selectCarFragmentBundle.putString("imagePath", carSeriesBean.getSerialPhoto());


        selectCarDialogdialog = new SelectCarDialog(this, R.style.PopStyleDialog, selectCarFragmentBundle);
        selectCarDialogdialog.setOnSelectCarResultCallBack(selectCarResultCallBack);
        selectCarDialogdialog.setOnSelectCallBack(onSelectCallBack);
        // The dialog window is given the full screen width before it is shown.
        selectCarDialogdialog.getWindow().getAttributes().width = DeviceUtil.getScreenWidth(this);
        selectCarDialogdialog.show();

    }

    /**
     * Builds the result Intent and finishes. Every finishing path in this class goes through here,
     * so callers always get the same keys, with null for fields the path does not know.
     */
    private void onResultEx(String brandId, String brandName, String subBrandId, String serialId, String serialName, String serialShowName, String yearType, String carId, String carName, String carGearbox, String carReferPrice, String imagePath, String exhaust, String seatCount, String isImported) {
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
        intent.putExtra("serialShowName", serialShowName);

        intent.putExtra("imagePath", imagePath);

        intent.putExtra("exhaust", exhaust);
        intent.putExtra("seatCount", seatCount);
        intent.putExtra("isImported", isImported);

        intent.putExtra("subBrandId", subBrandId);
        // The result is set before finish so that the caller receives it.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The same extras as onResultEx, but only returned, so SelectCallBack can inspect them before
     * the screen decides to close.
     */
    private Intent getResultEx(String brandId, String brandName, String subBrandId, String serialId, String serialName, String serialShowName, String yearType, String carId, String carName, String carGearbox, String carReferPrice, String imagePath, String exhaust, String seatCount, String isImported) {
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
        intent.putExtra("serialShowName", serialShowName);

        intent.putExtra("imagePath", imagePath);

        intent.putExtra("exhaust", exhaust);
        intent.putExtra("seatCount", seatCount);
        intent.putExtra("isImported", isImported);

        intent.putExtra("subBrandId", subBrandId);
        return intent;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is wired to this listener; it closes without setting a result.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (!Tool.isFastDoubleClick()) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and relocks it; the second Back leaves the screen.
        if (main_drawer != null && main_drawer.isDrawerOpen(Gravity.END)) {
            main_drawer.closeDrawer(Gravity.END);
            main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else
            super.onBackPressed();
    }

    /**
     * Replaces any callback taken from the intent; it affects taps handled after the call and
     * dialogs opened after it.
     */
    public void setOnSelectCallBack(SelectCallBack selectCallBack) {
        onSelectCallBack = selectCallBack;
    }

    /**
     * Serializable so that it can travel as the "SelectCallBack" intent extra; it gets the draft
     * result and must answer through ResponseCallBack.
     */
    public interface SelectCallBack extends Serializable {
        void onResult(Context context, Intent data, ResponseCallBack responseCallBack);
    }

    /**
     * A true answer lets the lvSeries tap finish the screen; false keeps it open.
     */
    public interface ResponseCallBack {
        void onResponse(boolean isSuccess);
    }

    /**
     * Accepted values for the SelectCar_Type extra; each one maps to one LogicSelectCarBase
     * subclass in onCreate.
     */
    public class SelectCar_Type {

        public static final String CALCULATOR_SELECTCAR = "CALCULATOR_SELECTCAR";

        public static final String COMPARE_SELECTCAR = "COMPARE_SELECTCAR";

        public static final String REAL_SELECTCAR = "REAL_SELECTCAR";

        public static final String REPLACEMENT_SELECTCAR = "REPLACEMENT_SELECTCAR";

        public static final String TRAFFICVIOLATION_CHECK_SELECTCAR = "TRAFFICVIOLATION_CHECK_SELECTCAR";

        public static final String ALLOCATIONADVISER_SELECTCAR = "ALLOCATIONADVISER_SELECTCAR";

        public static final String IM_SELECTCAR = "IM_SELECTCAR";
    }

    /**
     * Fills the inherited page info with the current city, the stored user id and the car id,
     * which onCreate has already defaulted to "0" if absent.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCityId(mCurrentCityId);
        mPageBean.setUserId(PreferenceTool.get("UserId"));
        mPageBean.setCarId(carId);

    }

}
