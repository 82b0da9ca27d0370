/*
 * A car-picking screen laid out as two ViewPager pages: a brand list that opens a series panel,
 * and a page of condition filters. In normal mode, brands and series are shown from the local
 * store right away. Remote responses are then saved through CarBasicImpl and shown again by
 * reading the store back. Tapping a series opens a detail screen for a result; when that returns
 * RESULT_OK, this screen finishes with RESULT_OK too. In dealer mode (isReal), series for one
 * dealer and city are parsed straight from JSON, and a series tap opens SelectCarFragment, whose
 * onSelected reply is passed back as this activity's result. On the condition page, each
 * Choose_car_part change updates SelectConditionData and posts it for a match count, which
 * controls whether the result screen may open.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.http.RESTHttp.HttpMethod;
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
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.utils.UpdateChooseCar;
import com.mivanix.maiche.view.Car_Brand_Header;
import com.mivanix.maiche.view.Choose_car_part;
import com.mivanix.maiche.view.Choose_car_part.OnSelectDataChange;
import com.mivanix.maiche.view.ItemHotBrand;
import com.mivanix.maiche.view.LoadingDialog;
import com.mivanix.maiche.view.PinnedPullToRefreshListView;
import com.mivanix.maiche.view.SideBar;
import com.mivanix.maiche.view.SideBar.OnTouchingLetterChangedListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC.WTEventType;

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
 * Besides the screen logic, this class is the click listener for the cancel and series-close
 * buttons, and the SelectCarCallBack that receives a car chosen in SelectCarFragment. It registers
 * with the default EventBus in onCreate and unregisters in onDestroy.
 */
public class ChooseCar extends BaseMaiCheFragmentActivity implements OnClickListener, SelectCarFragment.SelectCarCallBack,
        SubscribeFinishEvent {
    /**
     * lvBrand has a hot-brand header and lvSeries has an empty dummy header, so both click
     * handlers subtract one from the clicked position to get an adapter index.
     */
    private PinnedPullToRefreshListView lvBrand, lvSeries;
    private View layout_carseries;
    private ImageButton imbtn_CloseCarSeries;
    private SimpleDraweeView img_brandLogo;
    private TextView txt_brandName;
    private View layout_brand;
    private RelativeLayout brandInfo;
    /**
     * This same code starts NewCarDetailActivity and is matched in onActivityResult, so changing
     * it in one place breaks the pass-through of RESULT_OK.
     */
    public static final int REQUEST_CHOOSECAR = 110;// 选择车型的reques_code
    private RESTHttp<BrandAndSerialResponseBean> serialHttp;
    /**
     * cityId comes from the "CITY_ID" preference and keys every local-store read and most
     * requests. masterBrandId is set when a brand is tapped, and the series callback reads it
     * again when the response arrives.
     */
    private String cityId, masterBrandId;
    private boolean isReal = false, isNotShowAd = false;
    private String dealerId;
    /**
     * Defaults to "0" when the intent extra is missing or empty, and is forwarded to
     * SelectCarFragment.
     */
    private String carId;
    /**
     * Falls back to cityId when no "cityId" extra was given; it is sent only with the dealer
     * series request.
     */
    private String realCityId;
    /**
     * realSerialId and realSerialName are recorded at the series tap in dealer mode, because the
     * onSelected callback does not carry the series; they are copied into the result intent there.
     */
    private String realSerialId;
    private String realSerialName;
    private LoadingDialog mLoadingDialog;
    private ImageView cancelBtn;
    private CarSeriesAdapter seriesAdapter;
    private MasterBrandistAdapter brandistAdapter;
    private SideBar mSideBar;
    private TextView dialog;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private List<View> mListViews;
    private EditText ed_serchkey;
    private FrameLayout F_Brand, F_Condition;
    private ImageView tab_bar_img_Brand, tab_bar_img_Condition, img_Search_btn;
    private LinearLayout l_search_mode;
    private TextView tx_Brand, tx_Condition;

    private TextView tx_clear, tx_result;
    private int tx_clear_w;
    private FrameLayout f_result;
    private RelativeLayout relative_car_list_1, r_condition_container;
    private TextView tx_more;

    public final int CHOOSEMODE_CARDERAIL = 0;
    public final int CHOOSEMODE_CARSERIES = 1;
    public int CHOOSEMODE = CHOOSEMODE_CARDERAIL;
    /**
     * These are distinct powers of two, so they can be ORed together and tested one by one in
     * setChooseCarUIState. For example, CHOOSE_CAR_MOD | CHOOSE_CAR_MOD_BRAND is 8 | 16 = 24, and
     * (24 & 16) == 16 selects page 0.
     */
    public final int INPUT_KEY_CHOOSE_CAR = 1 << 1;
    public final int INPUT_KEY_CHOOSE_CAR_RESULT = 1 << 2;
    public final int CHOOSE_CAR_MOD = 1 << 3;
    public final int CHOOSE_CAR_MOD_BRAND = 1 << 4;
    public final int CHOOSE_CAR_MOD_CONDITION = 1 << 5;
    public final int INPUT_KEY_CHOOSE_CAR_EMPTY = 1 << 6;

    /**
     * Ten condition parts in a fixed order. Indices 0 to 2 (price, level, country) are kept when
     * "more" is collapsed, while 3 to 9 are closed and cleared; ShowMoreCondition depends on this
     * order.
     */
    private Choose_car_part[] m_choose_car_part;

    private RelativeLayout l_title;
    private String SearchCode;
    /**
     * True from the moment a count request is sent until its callback runs; while it is set, taps
     * on f_result are ignored, so the result screen never opens on a count from an older condition
     * set.
     */
    private boolean getdatalock = true;
    private int lastUIState = -1;
    private ProgressBar loadingbar;

    private CarBasicImpl carBasicImpl;
    private List<MasterBean> masterBeanList;

    private Car_Brand_Header mCar_Brand_Header;

    /**
     * Holds the last "Count" string from the server. The value "0" blocks opening the result
     * screen.
     */
    private String mCount = "0";
    private boolean showMoreCondition = false;
    /**
     * The keys are the parts' data names and the values are their selected data. It is serialised
     * with toString() for both the count request and the result screen.
     */
    private JSONObject SelectConditionData;// 查询条件

    private ProgressBar pbTitle;
    /**
     * Remembers whether page 0 should show the brand list or the series panel, so swiping back to
     * page 0 restores the panel the user left.
     */
    private boolean showlvBrand = true;// 是否显示品牌列表

    /**
     * Called by every condition part. A null value removes that part's key, and anything else
     * replaces it. Every change then sends a new count request, even when the put failed with a
     * JSONException, which is only logged.
     */
    private OnSelectDataChange onSelectDataChange = new OnSelectDataChange() {
        @Override
        public void DataChange(String DataName, Object data, String str) {
            if (SelectConditionData == null) {
                SelectConditionData = new JSONObject();
            }
            if (data == null) {
                if (SelectConditionData.has(DataName)) {
                    SelectConditionData.remove(DataName);
                }
            } else {
                try {
                    SelectConditionData.put(DataName, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            GetCondtionsSelect(SelectConditionData, cityId, false);
        }
    };
    /**
     * mShowAction slides tx_clear in from one full width to the right, and mHiddenAction slides it
     * out one full width to the left; the end listeners below switch visibility only once the 100
     * ms slide has finished.
     */
    private TranslateAnimation mShowAction, mHiddenAction;

    // 品牌列表回调
    private RESTCallBack<MasterBean[]> loadRemoteBrandDataCallBack = new RESTCallBack<MasterBean[]>() {
        // On success the brands are written to the local store, and the list is rebuilt by reading
        // the store back, not from the response. An empty or null response leaves the current list
        // as it is and hides the side bar.
        @Override
        public void onSuccess(MasterBean[] responseInfo) {
            if (responseInfo != null && responseInfo.length > 0) {
                // 品牌列表保存本地
                if (carBasicImpl.saveMasterBrandList(responseInfo, cityId)) {
                    loadLocalBranData();
                }
                mSideBar.setVisibility(View.VISIBLE);
            } else {
                mSideBar.setVisibility(View.GONE);
            }
            pbTitle.setVisibility(View.GONE);
            try {
                Tool.dismissDialog(ChooseCar.this, mLoadingDialog);
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // On failure, stop and result error, the brand list is rebuilt from local data, so the
            // screen still shows whatever was cached before. Exceptions during that fallback are
            // swallowed together with the dialog dismissal.
            Logger.e("loadRemoteBrandDataCallBack", msg);
            try {
                loadLocalBranData();
                Tool.dismissDialog(ChooseCar.this, mLoadingDialog);
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
            // Maps download progress onto 20–100, matching the 20 set in onStart. The product 80 *
            // current is taken in long before dividing: with count 1000 and current 500 that gives
            // 40 + 20 = 60; with count 3 and current 1 it gives 26 + 20 = 46.
            int p = (int) ((80 * current / count) + 20);
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
            mLoadingDialog.setMessage("加载中...");
            Tool.showDialog(ChooseCar.this, mLoadingDialog);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
            try {
                loadLocalBranData();
                Tool.dismissDialog(ChooseCar.this, mLoadingDialog);
            } catch (Exception e) {
            }
        }

        @Override
        public void onResultError(int errorNo, String strMsg) {
            PopupUtil.showToast(ChooseCar.this, strMsg);
            try {
                loadLocalBranData();
                Tool.dismissDialog(ChooseCar.this, mLoadingDialog);
            } catch (Exception e) {
            }
        }
    };

    // 车系列表回调
    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {
        // Series responses carry both brand and series arrays; each non-null array is saved under
        // cityId, and the series list is rebuilt from the store.
        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo) {
            if (responseInfo != null) {
                // 品牌列表保存本地
                if (responseInfo.getBrandList() != null) {
                    carBasicImpl.saveBrandInfo(responseInfo.getBrandList(),
                            cityId);
                }
                // 车系列表保存本地
                if (responseInfo.getSerialList() != null) {
                    carBasicImpl.saveSeriesInfo(responseInfo.getSerialList(),
                            cityId);
                }
                // Reads the masterBrandId field at response time, so if another brand was tapped
                // after the request, that brand's series are the ones loaded.
                loadLocalSeriesData(masterBrandId);
            }
            try {
                Tool.dismissDialog(ChooseCar.this, mLoadingDialog);
            } catch (Exception e) {
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Unlike the brand callback, failures here do not reload local data, because
            // loadLocalSeriesData already ran before the request was sent.
            Logger.e("loadRemoteSerialDataCallBack", msg);
            try {
                Tool.dismissDialog(ChooseCar.this, mLoadingDialog);
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
            int p = (int) ((80 * current / count) + 20);
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
            mLoadingDialog.setMessage("加载中...");
            Tool.showDialog(ChooseCar.this, mLoadingDialog);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
            try {
                Tool.dismissDialog(ChooseCar.this, mLoadingDialog);
            } catch (Exception e) {
            }
        }

        @Override
        public void onResultError(int errorNo, String strMsg) {
            PopupUtil.showToast(ChooseCar.this, strMsg);
            try {
                Tool.dismissDialog(ChooseCar.this, mLoadingDialog);
            } catch (Exception e) {
            }
        }
    };

    // 厂商热销车型列表回调
    private RESTCallBack<JSONObject> loadRemoteRealDataCallBack = new RESTCallBack<JSONObject>() {
        // Dealer-mode reply. Only a non-empty JSON object is parsed, and no loading dialog is
        // shown for this request.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                if (responseInfo.length() > 0) {
                    resloveRealData(responseInfo);
                }
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteRealDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            int p = (int) ((80 * current / total) + 20);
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
        public void onResultError(int errorNo, String strMsg) {
            PopupUtil.showToast(ChooseCar.this, strMsg);
        }
    };

    /**
     * Reads the mode and ids from the intent, builds the views and the two pages, starts the first
     * data loads for the chosen mode, wires up the alphabet side bar, then loads the condition
     * options and sends an initial count request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecar);
        // Registration here is paired with unregister at the start of onDestroy.
        EventBus.getDefault().register(this);
        // 初始化Loading组件
        mLoadingDialog = LoadingDialog.getLoadingDialog(this, true, null);

        mListViews = new ArrayList<>();

        // 初始化变量
        isReal = getIntent().getBooleanExtra("isReal", false);// 新车还是厂商热销车型
        isNotShowAd = getIntent().getBooleanExtra("isNotShowAd", false);
        dealerId = getIntent().getStringExtra("dealerId");
        carId = getIntent().getStringExtra("carId");
        realCityId = getIntent().getStringExtra("cityId");// 选择车型的cityid不一定就是用户的cityid
        cityId = PreferenceTool.get("CITY_ID");
        // An empty or missing carId becomes "0", so SelectCarFragment always receives a non-empty
        // value.
        if (TextUtils.isEmpty(carId)) {
            carId = "0";
        }
        if (TextUtils.isEmpty(realCityId)) {
            realCityId = cityId;
        }

        carBasicImpl = CarBasicImpl.getInstance(this);

        // Created before initViews because initViews attaches this adapter to lvBrand right after
        // adding its header.
        Map<String, List<MasterBean>> BrandBeanList = new LinkedHashMap<>();
        brandistAdapter = new MasterBrandistAdapter(getLayoutInflater(), BrandBeanList);
        initViews();

        // Measuring with UNSPECIFIED width and height gives tx_clear's natural width before any
        // layout pass has run.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tx_clear.measure(width, height);
        tx_clear_w = tx_clear.getMeasuredWidth();

        mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, .0f,
                TranslateAnimation.RELATIVE_TO_SELF, .0f,
                TranslateAnimation.RELATIVE_TO_SELF, .0f);
        mShowAction.setDuration(100);

        mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, .0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, .0f,
                TranslateAnimation.RELATIVE_TO_SELF, .0f);
        mHiddenAction.setDuration(100);

        mShowAction.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tx_clear != null)
                    tx_clear.setVisibility(View.VISIBLE);
            }
        });

        mHiddenAction.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tx_clear != null)
                    tx_clear.setVisibility(View.GONE);
            }
        });

        // Opens on the brand page. initViews has already asked for the same state, so this repeats
        // it after the animations exist.
        setChooseCarUIState(CHOOSE_CAR_MOD | CHOOSE_CAR_MOD_BRAND);

        // Normal mode shows cached brands at once and then asks the server for fresh ones; dealer
        // mode skips the brand list and only requests that dealer's series.
        if (!isReal) {
            // 本地品牌
            loadLocalBranData();
            // 远程品牌
            loadRemoteBranData();
        } else {
            // 回调厂商热销车型列表
            loadRemoteRealData(realCityId, dealerId);
        }

        // A fresh empty series adapter. Later loads either fill it through setData or create one
        // if it is still null.
        Map<String, List<CarSeriesBean>> map = new LinkedHashMap<>();
        seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), map);
        lvSeries.setAdapter(seriesAdapter);

        lvBrand.setSelected(true);
        // The side bar is only looked up here, after the first loadLocalBranData call, so that
        // call's null check skipped setting the letters. The letters arrive with the reload
        // triggered by the remote brand callback.
        mSideBar = (SideBar) relative_car_list_1.findViewById(R.id.sidebar);
        dialog = (TextView) relative_car_list_1.findViewById(R.id.dialog);
        mSideBar.setTextView(dialog);
        // Jumps to the first brand whose English name starts with the touched letter, at adapter
        // position header count + index. With one header and the first "B" brand at index 4, the
        // list is set to position 5.
        mSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s, Object tag) {
                try {
                    // Needs a laid-out first row and a loaded brand list; before that, letter
                    // touches do nothing.
                    if (masterBeanList != null && lvBrand.getChildAt(0) != null) {
                        int firstVisiblePosition = lvBrand.getChildAt(0).getMeasuredHeight();
                        for (int i = 0; i < masterBeanList.size(); i++) {
                            if (masterBeanList.get(i).getMBrandEname().startsWith(s)) {
                                int y = i * firstVisiblePosition;
                                if (i != 0)
                                    y += lvBrand.getDividerHeight();
                                setListViewPos(lvBrand.getHeaderViewsCount()
                                        + i);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Starts with no selected conditions. The first count request passes isfirst = true, so
        // tx_clear is hidden directly instead of animated.
        SelectConditionData = new JSONObject();

        loadlocalChooseCarConditions();

        GetCondtionsSelect(SelectConditionData, cityId, true);

        // 设置打开滑动条件时是否显示品牌列表
        showlvBrand = true;
    }

    /**
     * Uses setSelection, so the list jumps straight to the row without a smooth scroll.
     */
    private void setListViewPos(int pos) {
        lvBrand.setSelection(pos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end events are reported to StatisticalCollection with the class name as the
        // page key.
        StatisticalCollection.onActivityStart(this, getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, getClass().getName());
    }

    /**
     * Unregisters from EventBus before the superclass teardown, then hides the count spinner and
     * dismisses any open loading dialog, ignoring errors from the dismissal.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        loadingbar.setVisibility(View.INVISIBLE);

        try {
            Tool.dismissDialog(ChooseCar.this, mLoadingDialog);
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the list page and the condition page without a parent, and the ViewPager attaches
     * them through the PagerAdapter below. Page index 0 is the list and index 1 is the conditions;
     * onPageSelected and setChooseCarUIState both rely on this order.
     */
    private void initViews() {

        // 加载所有View
        LayoutInflater inflater = getLayoutInflater();
        relative_car_list_1 = (RelativeLayout) inflater.inflate(
                R.layout.choosecar_list_layout, null);
        r_condition_container = (RelativeLayout) inflater.inflate(
                R.layout.choosecar_conditions_layout, null);
        relative_car_list_1.setVisibility(View.VISIBLE);
        r_condition_container.setVisibility(View.VISIBLE);

        mListViews.add(relative_car_list_1);
        mListViews.add(r_condition_container);

        mViewPager = (ViewPager) findViewById(R.id.guide_view_group);

        mPagerAdapter = new PagerAdapter(mListViews);

        mViewPager.setAdapter(mPagerAdapter);

        cancelBtn = (ImageView) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        lvBrand = (PinnedPullToRefreshListView) relative_car_list_1
                .findViewById(R.id.lv_brand);
        // The hot-brand header is added before setAdapter, which older ListView versions require.
        // The null check keeps it from being added twice.
        if (mCar_Brand_Header == null) {
            mCar_Brand_Header = new Car_Brand_Header(ChooseCar.this);
            lvBrand.addHeaderView(mCar_Brand_Header);
        }
        lvBrand.setAdapter(brandistAdapter);
        layout_carseries = relative_car_list_1
                .findViewById(R.id.layout_carseries);
        imbtn_CloseCarSeries = (ImageButton) relative_car_list_1
                .findViewById(R.id.imbtn_Close);
        imbtn_CloseCarSeries.setOnClickListener(this);
        imbtn_CloseCarSeries.setVisibility(View.VISIBLE);
        img_brandLogo = (SimpleDraweeView) relative_car_list_1
                .findViewById(R.id.img_brandLogo);
        txt_brandName = (TextView) relative_car_list_1
                .findViewById(R.id.txt_brandName);
        layout_brand = relative_car_list_1.findViewById(R.id.layout_brand);
        brandInfo = (RelativeLayout) relative_car_list_1
                .findViewById(R.id.brandInfo);

        pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
        pbTitle.setMax(100);

        tx_more = (TextView) r_condition_container.findViewById(R.id.tx_more);
        lvSeries = (PinnedPullToRefreshListView) relative_car_list_1
                .findViewById(R.id.lv_series_list);
        lvSeries.setPinnedHeaderView(getLayoutInflater().inflate(
                R.layout.component_series_pinner, lvSeries, false));

        // 增加一个dumyheader, 目的 让内容滚到上方, 防止固定的headerview下方被截断一行
        lvSeries.addHeaderView(new View(getApplicationContext()));

        // In dealer mode the series panel is shown from the start and the brand list and brand
        // info are hidden, because no brand is picked in this mode.
        if (isReal) {
            brandInfo.setVisibility(View.GONE);
            layout_carseries.setVisibility(View.VISIBLE);
            layout_brand.setVisibility(View.GONE);
        }

        lvBrand.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View itemView,
                                    int arg2, long arg3) {
                // Position 0 is the hot-brand header and is ignored; a tap at position 3 reads
                // adapter item 2.
                if (arg2 - 1 >= 0) {
                    MasterBean brand = brandistAdapter
                            .getItemAtPosition(arg2 - 1);
                    txt_brandName.setText(brand.getMBrandName());
                    masterBrandId = brand.getMBrandId();
                    SearchCode = brand.getSearchCode();
                    BitmapHelp.display(img_brandLogo, brand.getLogo());
                    // Shows cached series at once, then requests fresh ones by SearchCode; the
                    // series callback saves them and reloads by masterBrandId.
                    loadLocalSeriesData(masterBrandId);
                    loadRemoveSeriesData(SearchCode);

                    layout_carseries.setVisibility(View.VISIBLE);
                    layout_brand.setVisibility(View.GONE);

                    // Makes a later return to page 0 show this series panel and not the brand
                    // list.
                    showlvBrand = false;
                }
            }
        });

        lvSeries.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Subtracts the dummy header added to lvSeries in initViews.
                CarSeriesBean bean = seriesAdapter
                        .getItemAtPosition(arg2 - 1);
                // Normal mode opens the series detail screen for a result. Dealer mode stores the
                // series id and display name, then opens the car picker for that series.
                if (!isReal) {
                    Intent intent = new Intent(ChooseCar.this,
                            NewCarDetailActivity.class);
                    intent.putExtra("serialId", bean.getSerialID());
                    intent.putExtra("serialName", bean.getSerialName());
                    intent.putExtra("serialPhoto", bean.getSerialPhoto());
                    intent.putExtra("fromChooseCar", true);
                    startActivityForResult(intent, REQUEST_CHOOSECAR);
                } else {
                    // 展示车型列表dialog
                    realSerialId = bean.getSerialID();
                    realSerialName = bean.getSerialShowName();
                    selectCars(bean.getSerialID(), carId);
                }
            }
        });

        img_Search_btn = (ImageView) findViewById(R.id.img_Search_btn);
        F_Brand = (FrameLayout) findViewById(R.id.F_Brand);
        F_Condition = (FrameLayout) findViewById(R.id.F_Condition);

        tx_Brand = (TextView) findViewById(R.id.tx_Brand);
        tx_Condition = (TextView) findViewById(R.id.tx_Condition);
        l_search_mode = (LinearLayout) findViewById(R.id.l_search_mode);

        ed_serchkey = (EditText) findViewById(R.id.ed_serchkey);
        l_title = (RelativeLayout) findViewById(R.id.l_title);

        // Tab taps only switch the pager page; onPageSelected does the highlighting and, on the
        // condition page, sends the count request.
        tx_Brand.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setChooseCarUIState(CHOOSE_CAR_MOD | CHOOSE_CAR_MOD_BRAND);
            }
        });

        tx_Condition.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 当用户点击选车条件的时候统计下代表选车或者直销车的统计
                StatisticalCollection.onEvent(ChooseCar.this,
                        "ConditionSelect-click-select", null,
                        WTEventType.Click, "ChooseCar");
                setChooseCarUIState(CHOOSE_CAR_MOD | CHOOSE_CAR_MOD_CONDITION);
            }
        });

        img_Search_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 当用户点击查询输入框切换的时候统计下使用搜索按钮的次数
                StatisticalCollection.onEvent(ChooseCar.this,
                        "search-click-select", null, WTEventType.Click,
                        "ChooseCar");
                // Search opens ChooseCarInputKey as a separate activity and leaves the current
                // page as it is.
                setChooseCarUIState(INPUT_KEY_CHOOSE_CAR);
            }
        });

        tx_clear = (TextView) r_condition_container.findViewById(R.id.tx_clear);
        tx_result = (TextView) r_condition_container
                .findViewById(R.id.tx_result);

        // Each part gets its data name, which becomes its key in SelectConditionData, plus a label
        // and the shared change listener. Parts 0 to 2 start open and parts 3 to 9 start closed,
        // matching the collapsed "more" state.
        m_choose_car_part = new Choose_car_part[10];
        Choose_car_part f_item;

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_carprice);
        m_choose_car_part[0] = f_item;
        f_item.Set_part_name("CarPrice", getResources().getString(
                        R.string.CarPrice),
                onSelectDataChange);
        f_item.SetChoose_car_partStyle(3, false);
        f_item.setOpen(true);

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_carlevel);
        m_choose_car_part[1] = f_item;
        f_item.Set_part_name("CarLevel", getResources().getString(
                        R.string.CarLevel),
                onSelectDataChange);
        f_item.SetChoose_car_partStyle(2, false);
        f_item.setOpen(true);

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_countrytype);
        m_choose_car_part[2] = f_item;
        f_item.Set_part_name("CountryType", getResources().getString(
                        R.string.CountryType),
                onSelectDataChange);
        f_item.SetChoose_car_partStyle(3, false);
        f_item.setOpen(true);

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_gearbox);
        m_choose_car_part[3] = f_item;
        f_item.Set_part_name("GearBox", getResources().getString(
                        R.string.GearBox),
                onSelectDataChange);
        f_item.SetChoose_car_partStyle(3, false);
        f_item.setOpen(false);

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_carbody);
        m_choose_car_part[4] = f_item;
        f_item.Set_part_name("CarBody", getResources().getString(
                        R.string.CarBody),
                onSelectDataChange);
        f_item.SetChoose_car_partStyle(3, false);
        f_item.setOpen(false);

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_displacement);
        m_choose_car_part[5] = f_item;
        f_item.Set_part_name(
                "Displacement",
                getResources().getString(R.string.Displacement),
                onSelectDataChange);
        f_item.SetChoose_car_partStyle(3, false);
        f_item.setOpen(false);

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_drivetype);
        m_choose_car_part[6] = f_item;
        f_item.Set_part_name("DriveType", getResources().getString(
                        R.string.DriveType),
                onSelectDataChange);
        f_item.SetChoose_car_partStyle(3, false);
        f_item.setOpen(false);

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_fuel);
        m_choose_car_part[7] = f_item;
        f_item.Set_part_name("Fuel",
                getResources().getString(R.string.Fuel), onSelectDataChange);
        f_item.SetChoose_car_partStyle(3, false);
        f_item.setOpen(false);

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_seatcount);
        m_choose_car_part[8] = f_item;
        f_item.Set_part_name("SeatCount", getResources().getString(
                        R.string.SeatCount),
                onSelectDataChange);
        f_item.SetChoose_car_partStyle(3, false);
        f_item.setOpen(false);

        f_item = (Choose_car_part) r_condition_container
                .findViewById(R.id.f_configuration);
        m_choose_car_part[9] = f_item;
        f_item.Set_part_name("Configuration", getResources().getString(
                        R.string.Configuration),
                onSelectDataChange);
        f_item.SetChoose_car_partStyle(3, true);
        f_item.setOpen(false);

        showMoreCondition = false;
        // Expanding sends no request, because no selection changes. Collapsing clears parts 3 to 9
        // and rebuilds the conditions from parts 0 to 2, so a new count is requested.
        tx_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreCondition = !showMoreCondition;
                ShowMoreCondition(showMoreCondition);
                if (!showMoreCondition) {
                    GetCondtionsSelect(SelectConditionData, cityId, false);
                }
            }
        });
        // Empties every part and the condition object, then asks again for the count with no
        // conditions, which also slides tx_clear away.
        tx_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearCondtionsSelect();
                GetCondtionsSelect(SelectConditionData, cityId, false);
            }
        });

        loadingbar = (ProgressBar) r_condition_container
                .findViewById(R.id.loadingBar);
        loadingbar.setVisibility(View.INVISIBLE);

        tab_bar_img_Brand = (ImageView) findViewById(R.id.tab_bar_img_Brand);
        tab_bar_img_Condition = (ImageView) findViewById(R.id.tab_bar_img_Condition);

        f_result = (FrameLayout) r_condition_container
                .findViewById(R.id.f_result);
        // Opens the result screen only when the last count is not "0" and no count request is
        // pending, passing the city and the conditions as a JSON string.
        f_result.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!mCount.equals("0") && !getdatalock) {
                    // 当用户点击查看结果时候统计下查询结果的次数
                    StatisticalCollection.onEvent(ChooseCar.this,
                            "ConditionSelectResult-click-select", null,
                            WTEventType.Click, "ChooseCar");
                    Intent intent = new Intent(ChooseCar.this,
                            ChooseCarCondition_Result.class);
                    intent.putExtra("cityId", cityId);
                    intent.putExtra("condition_json_str",
                            SelectConditionData.toString());
                    startActivity(intent);
                }
            }
        });
        // Starts collapsed with nothing selected, so the first count covers all cars.
        clearCondtionsSelect();
        ShowMoreCondition(false);

        setChooseCarUIState(CHOOSE_CAR_MOD | CHOOSE_CAR_MOD_BRAND);

        // Selecting page 0 restores the brand list or the series panel from showlvBrand and
        // highlights the brand tab. Selecting page 1 highlights the condition tab and refreshes
        // the count with isfirst = true, so tx_clear is shown or hidden directly. Any scroll-state
        // change resets the side bar.
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                if (arg0 == 0) {
                    if (showlvBrand) {
                        layout_brand.setVisibility(View.VISIBLE);
                        layout_carseries.setVisibility(View.GONE);
                    } else {
                        layout_brand.setVisibility(View.GONE);
                        layout_carseries.setVisibility(View.VISIBLE);
                    }
                    tab_bar_img_Brand
                            .setBackgroundResource(R.drawable.tab_sel);
                    tab_bar_img_Condition
                            .setBackgroundResource(R.drawable.tab_none);
                    F_Brand.setBackgroundColor(getResources().getColor(
                            R.color.orange_v20));
                    F_Condition.setBackgroundColor(Color
                            .rgb(0xff, 0xff, 0xff));
                    tx_Brand.setTextColor(getResources().getColor(
                            R.color.orange_v20));
                    tx_Condition.setTextColor(Color.rgb(0, 0, 0));

                } else if (arg0 == 1) {
                    tab_bar_img_Brand
                            .setBackgroundResource(R.drawable.tab_none);
                    tab_bar_img_Condition
                            .setBackgroundResource(R.drawable.tab_sel);
                    F_Brand.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
                    F_Condition.setBackgroundColor(getResources().getColor(
                            R.color.orange_v20));
                    tx_Brand.setTextColor(Color.rgb(0, 0, 0));
                    tx_Condition.setTextColor(getResources().getColor(
                            R.color.orange_v20));
                    GetCondtionsSelect(SelectConditionData, cityId, true);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                if (mSideBar != null)
                    mSideBar.reset();
            }
        });

    }

    /**
     * Expanding opens parts 2 to 9, and part 2 is already open. Collapsing closes and clears only
     * parts 3 to 9, so part 2 stays open, and then rebuilds SelectConditionData from parts 0 to 2.
     * For example, with price and gearbox selected, collapsing leaves only the CarPrice key.
     */
    private void ShowMoreCondition(boolean show) {

        if (show) {
            for (int i = 2; i < m_choose_car_part.length; i++) {
                m_choose_car_part[i].setOpen(true);
            }
            tx_more.setText(R.string.hide_more);
        } else {
            for (int i = 3; i < m_choose_car_part.length; i++) {
                m_choose_car_part[i].setOpen(false);
                m_choose_car_part[i].clearData();
            }

            // Any exception while rebuilding is swallowed, which can leave SelectConditionData
            // holding only the keys added before the failure.
            try {

                SelectConditionData = new JSONObject();

                for (int i = 0; i < 3; i++) {
                    Object obj = m_choose_car_part[i].getData();
                    if (obj != null) {
                        SelectConditionData.put(
                                m_choose_car_part[i].getDataName(), obj);
                    }
                }

            } catch (Exception e) {
            }

            tx_more.setText(R.string.show_more);

        }

    }

    private void loadLocalSelectContrl() {

    }

    /**
     * Only a RESULT_OK reply from the series detail screen is passed upward. Other results leave
     * this screen open for another choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSECAR && resultCode == RESULT_OK) {
            // 从车型详情过来的，直接将当前的页面finish
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 映射到选车模块
     *
     * @param carId
     */
    private void selectCars(String serialId, String carId) {
        // Shows SelectCarFragment inside root_layout with this activity as its callback. The
        // bundle carries the series, the preference cityId, carId, dealerId and setReal = true;
        // the chosen car comes back through onSelected.
        SelectCarFragment fragment = new SelectCarFragment(this);
        fragment.setOnSelectCarCallBack(this);
        Bundle selectCarFragmentBundle = new Bundle();
        selectCarFragmentBundle.putString("serialId", serialId);
        selectCarFragmentBundle.putString("cityId", cityId);
        selectCarFragmentBundle.putString("carId", carId);
        selectCarFragmentBundle.putString("dealerId", dealerId);
        selectCarFragmentBundle.putBoolean("setReal", true);
        fragment.setArguments(selectCarFragmentBundle);
        fragment.show(this, R.id.root_layout);
    }

    /**
     * 选车模块返回选车数据
     */
    @Override
    public void onSelected(String yearType, String carId,
                           String carName, String carGearbox, String carReferPrice, String exhaust, String seatCount, String isImported) {
        // 选车回调结果
        Intent intent = new Intent();
        // The series id and name are taken from the fields recorded when the series was tapped.
        // The other values come from the fragment; setting RESULT_OK then finishing returns them
        // to the caller.
        intent.putExtra("carId", carId);
        intent.putExtra("carName", carName);
        intent.putExtra("carGearbox", carGearbox);
        intent.putExtra("serialId", realSerialId);
        intent.putExtra("serialName", realSerialName);
        intent.putExtra("yearType", yearType);
        intent.putExtra("carReferPrice", carReferPrice);
        intent.putExtra("exhaust", exhaust);
        intent.putExtra("seatCount", seatCount);
        intent.putExtra("isImported", isImported);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 加载本地直销车品牌
     */
    private void loadLocalBranData() {
        // Groups brands by the first character of their English name into a LinkedHashMap of
        // consecutive runs, so it expects the store to return brands with each initial kept
        // together. For A, A, B it builds {"A": two, "B": one}; a repeated initial after another
        // letter would replace its earlier group.
        masterBeanList = carBasicImpl.getMasterBrandWithCity(cityId);
        Map<String, List<MasterBean>> datas = new LinkedHashMap<>();
        if (mCar_Brand_Header != null) {
            // The header is cleared before the try block, so if grouping throws (for example on an
            // empty English name), the header stays empty and the adapter keeps its previous data.
            mCar_Brand_Header.clearBrand();
        }
        try {
            List<String> tempFirst = new ArrayList<>();
            String titlename = "-1";
            List<MasterBean> templist = new ArrayList<>();
            List<MasterBean> value = new ArrayList<>();
            for (int i = 0; i < masterBeanList.size(); i++) {
                String temp_EName = masterBeanList.get(i).getMBrandEname();
                tempFirst.add(temp_EName.substring(0, 1));
                String tempname = temp_EName.substring(0, 1);
                if (!titlename.equals(tempname)) {
                    templist = new ArrayList<>();
                    titlename = tempname;
                    templist.add(masterBeanList.get(i));
                    datas.put(titlename, templist);
                } else {
                    value = datas.get(titlename);
                    value.add(masterBeanList.get(i));
                }
            }
            List<MasterBean> hotBrand = carBasicImpl
                    .getHotMasterBrandWithCity_Top5(cityId);
            brandistAdapter.setData(datas);
            lvBrand.setAdapter(brandistAdapter);
            // A HashSet removes duplicate initials but has no order, so the array is sorted
            // afterwards with a Chinese-locale Collator for the side bar.
            Set<String> set = new HashSet<>();
            set.addAll(tempFirst);
            List<String> listNoRepeat = new ArrayList<>();
            listNoRepeat.addAll(set);
            String[] results = listNoRepeat.toArray(new String[listNoRepeat
                    .size()]);
            Comparator<Object> comparator = Collator
                    .getInstance(Locale.CHINA);
            Arrays.sort(results, comparator);
            if (mSideBar != null)
                mSideBar.setB(results);
            // A hot-brand tap does the same as a list tap: it sets the brand header, loads local
            // and then remote series, and switches to the series panel.
            mCar_Brand_Header.setHotBranderData(hotBrand,
                    new ItemHotBrand.OnClickHotBrandListener() {
                        @Override
                        public void OnClickData(MasterBean brand) {
                            txt_brandName.setText(brand.getMBrandName());
                            masterBrandId = brand.getMBrandId();
                            SearchCode = brand.getSearchCode();
                            BitmapHelp
                                    .display(img_brandLogo, brand.getLogo());
                            loadLocalSeriesData(masterBrandId);
                            loadRemoveSeriesData(SearchCode);
                            layout_carseries.setVisibility(View.VISIBLE);
                            layout_brand.setVisibility(View.GONE);
                            showlvBrand = false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载远程直销车品牌
     */
    private void loadRemoteBranData() {
        // A GET with the city and client version; the reply goes to loadRemoteBrandDataCallBack,
        // which saves it and rebuilds the list.
        RESTHttp<MasterBean[]> http = new RESTHttp<>(this,
                loadRemoteBrandDataCallBack, MasterBean[].class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("cityId", cityId);
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETMASTERBRANDLIST_URL, values, HttpMethod.GET, false);
    }

    /**
     * 加载本地直销车车型车系
     */
    private void loadLocalSeriesData(String masterBrandId) {
        // Rebuilds the series list for one master brand from the store. Calling setAdapter again
        // refreshes the list and returns it to the top.
        Map<String, List<CarSeriesBean>> datas = carBasicImpl
                .getCarSeriesList(masterBrandId, cityId);
        if (seriesAdapter == null) {
            seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), datas);
        } else {
            seriesAdapter.setData(datas);
        }
        lvSeries.setAdapter(seriesAdapter);
    }

    /**
     * 加载远程车系
     */
    private void loadRemoveSeriesData(String searchCode) {
        // The "brandId" parameter carries the brand's SearchCode, not masterBrandId; the response
        // is saved per city and shown by the callback.
        serialHttp = new RESTHttp<>(this, loadRemoteSerialDataCallBack,
                BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("cityId", cityId);
        values.put("brandId", searchCode);
        values.put("clientVersion", Tool.getVersionCode());
        serialHttp.doSend(URLs.GETBRANDANDSERIALLIST_URL, values, HttpMethod.GET, false);
    }

    /**
     * A fast double tap is ignored. Cancel closes the screen without a result; the close button
     * returns to the brand list and records that choice in showlvBrand.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (!Tool.isFastDoubleClick()) {
                    finish();
                }
                break;
            case R.id.imbtn_Close:
                if (!Tool.isFastDoubleClick()) {
                    layout_carseries.setVisibility(View.GONE);
                    layout_brand.setVisibility(View.VISIBLE);
                    showlvBrand = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载厂商热销车型数据
     */
    private void loadRemoteRealData(String cityId, String dealerId) {
        // The dealer request uses capitalised CityId and DealerId keys and goes to
        // loadRemoteRealDataCallBack.
        RESTHttp<JSONObject> http = new RESTHttp<>(ChooseCar.this, loadRemoteRealDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("CityId", cityId);
        values.put("DealerId", dealerId);
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETSERIALBYDEALERANDCITY_URL,
                values, HttpMethod.GET, false);
    }

    /**
     * 解析返回的热销车型数据
     *
     * @param json
     */
    private void resloveRealData(JSONObject json) {
        // Builds one group per brand, keyed by BrandName in response order. The same list object
        // is also stored in brandIdMap under BrandID, so appending a series through brandIdMap
        // fills the displayed group.
        try {
            BrandAndSerialResponseBean responseBean = new BrandAndSerialResponseBean();
            List<BrandBean> brandList = new ArrayList<>();
            Map<String, List<CarSeriesBean>> brandIdMap = new HashMap<>();
            List<CarSeriesBean> serialList = new ArrayList<>();

            Map<String, List<CarSeriesBean>> map = new LinkedHashMap<>();
            // A missing "brandList" or "serialList" throws a JSONException, which is caught below,
            // so nothing new is shown.
            JSONArray brandListJson = json.getJSONArray("brandList");
            for (int i = 0; i < brandListJson.length(); i++) {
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
                // 准备车系数据数组
                List<CarSeriesBean> list = new ArrayList<>();
                // If two brands share a name, the later put replaces the earlier group in map.
                // Series of the first brand then land in a list that is no longer displayed.
                brandIdMap.put(b.getBrandID(), list);
                // 封装车系数据
                map.put(b.getBrandName(), list);
            }
            JSONArray serialListJson = json.getJSONArray("serialList");
            for (int i = 0; i < serialListJson.length(); i++) {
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
                // A series whose BrandID matches no brand goes into a group under the empty-string
                // key. That group is created on the first such series, so it comes after every
                // brand group.
                if (brandIdMap.containsKey(c.getBrandID())) {
                    List<CarSeriesBean> list = brandIdMap.get(c.getBrandID());
                    list.add(c);
                } else {
                    List<CarSeriesBean> list;
                    if (!map.containsKey("")) {
                        list = new ArrayList<>();
                        map.put("", list);
                    } else {
                        list = map.get("");
                    }
                    list.add(c);
                }
            }
            responseBean.setBrandList(brandList
                    .toArray(new BrandBean[brandList.size()]));
            responseBean.setSerialList(serialList
                    .toArray(new CarSeriesBean[serialList.size()]));
            // The grouped map goes straight into the series adapter; the arrays placed in
            // responseBean are not saved to the store here.
            if (seriesAdapter == null) {
                seriesAdapter = new CarSeriesAdapter(getLayoutInflater(),
                        map);
            } else {
                seriesAdapter.setData(map);
            }
            lvSeries.setAdapter(seriesAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each flag is tested separately. BRAND moves to page 0, CONDITION makes the condition page
     * visible and moves to page 1, and INPUT_KEY_CHOOSE_CAR opens the search screen. If both page
     * flags were set, page 1 would win because it is applied last.
     */
    public void setChooseCarUIState(int state) {

        if ((state & CHOOSE_CAR_MOD_BRAND) == CHOOSE_CAR_MOD_BRAND) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(0, true);
            }
        }

        if ((state & CHOOSE_CAR_MOD_CONDITION) == CHOOSE_CAR_MOD_CONDITION) {
            r_condition_container.setVisibility(View.VISIBLE);
            if (mViewPager != null) {
                mViewPager.setCurrentItem(1, true);
            }
        }

        if ((state & INPUT_KEY_CHOOSE_CAR) == INPUT_KEY_CHOOSE_CAR) {

            Intent intent = new Intent(this, ChooseCarInputKey.class);
            intent.putExtra("cityId", cityId);
            startActivity(intent);

        }
        lastUIState = state;
    }

    /**
     * Reads the cached options and expects them wrapped in a "Conditions" object with one array
     * per part data name. A missing array throws, and the parts after it keep their old options.
     */
    public void loadChooseCarConditions() {

        JSONObject obj = carBasicImpl.getChooseCarConditions();
        if (obj != null) {
            try {
                JSONObject condition_obj = obj.getJSONObject("Conditions");
                for (int i = 0; i < m_choose_car_part.length; i++) {
                    m_choose_car_part[i].SetChoose_car_partUI(condition_obj
                            .getJSONArray(m_choose_car_part[i].getDataName()));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Here the arrays are read directly from the top level of the cached object. When the cache is
     * null or empty, UpdateChooseCar is asked to fetch it. If that call returns false, the same
     * done-callback is added through AddtoChooseCarConditionsDoneCallBack; when the callback runs,
     * loadChooseCarConditions fills the parts.
     */
    public void loadlocalChooseCarConditions() {

        JSONObject obj = carBasicImpl.getChooseCarConditions();
        if (obj != null && obj.length() != 0) {
            try {
                for (int i = 0; i < m_choose_car_part.length; i++) {
                    m_choose_car_part[i].SetChoose_car_partUI(obj
                            .getJSONArray(m_choose_car_part[i].getDataName()));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (!UpdateChooseCar.UpdateChooseCarConditions(MaiCheApplication.mApp, m_onLoadChooseCarConditionDone)) {
                UpdateChooseCar.AddtoChooseCarConditionsDoneCallBack(m_onLoadChooseCarConditionDone);
            }

        }
    }

    /**
     * Clears every part before resetting SelectConditionData; an exception from a part skips the
     * reset and is swallowed.
     */
    private void clearCondtionsSelect() {

        try {

            for (int i = 0; i < m_choose_car_part.length; i++) {
                m_choose_car_part[i].clearData();
            }
            SelectConditionData = new JSONObject();
        } catch (Exception e) {
        }

    }

    /**
     * First sets tx_clear to match whether any condition is selected. On the first call, or when
     * no change is needed, it is shown or hidden directly; otherwise the slide animation runs and
     * changes visibility when it ends. An empty "{}" therefore hides it. It then posts the
     * conditions, city and version, sets the lock and shows the spinner.
     */
    private void GetCondtionsSelect(JSONObject SelectCondition,
                                    String CityId, boolean isfirst) {

        if (SelectCondition.toString().equals("")
                || SelectCondition.toString().equals("{}")) {
            if (isfirst || !tx_clear.isShown()) {
                tx_clear.setVisibility(View.GONE);
            } else {
                tx_clear.startAnimation(mHiddenAction);
            }
        } else {
            if (isfirst || tx_clear.isShown()) {
                tx_clear.setVisibility(View.VISIBLE);
            } else {
                tx_clear.startAnimation(mShowAction);
            }
        }

        RESTHttp<JSONObject> http = new RESTHttp<>(
                ChooseCar.this, loadConditionCountCallBack,
                JSONObject.class);

        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("Condition", SelectCondition.toString());
        values.put("CityId", CityId);
        values.put("ClientVer", Tool.getVersionCode());
        http.doSend(
                URLs.GetCarCountByCondition_URL, values,
                HttpMethod.POST, false);

        getdatalock = true;
        loadingbar.setVisibility(View.VISIBLE);

    }

    /**
     * Success, result error and failure all release getdatalock and hide the spinner. Only success
     * updates mCount and the result text, so after an error the previous count still decides
     * whether f_result opens.
     */
    private RESTCallBack<JSONObject> loadConditionCountCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if(tx_result != null) {
                // A reply without "Count" leaves mCount and the text unchanged. A count of "0"
                // also shows a toast that no car matches.
                if (responseInfo.has("Count")) {
                    try {
                        mCount = responseInfo.getString("Count");
                        tx_result.setText(Tool.getForStringXml(ChooseCar.this,
                                        R.string.condition_result,
                                        responseInfo.getString("Count")
                                )
                        );
                        if (mCount.equals("0")) {
                            PopupUtil.showToast(ChooseCar.this, "暂无符合条件的车");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            getdatalock = false;
            loadingbar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onResultError(int errorNo, String strMsg) {
            getdatalock = false;
            loadingbar.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onFailure(Exception error, String msg) {
            getdatalock = false;
            loadingbar.setVisibility(View.INVISIBLE);

        }
    };

    /**
     * The isok flag is ignored; the parts are reloaded from the store whether or not the update
     * succeeded.
     */
    private UpdateChooseCar.OnLoadDataDone m_onLoadChooseCarConditionDone = new UpdateChooseCar.OnLoadDataDone() {
        @Override
        public void DataDone(Boolean isok) {
            loadChooseCarConditions();
        }
    };

    /**
     * A pager over a fixed list of already inflated views. instantiateItem returns the view
     * itself, which is why isViewFromObject can compare by identity.
     */
    private class PagerAdapter extends android.support.v4.view.PagerAdapter {

        private List<View> mViews;

        public PagerAdapter(List<View> views) {
            mViews = views;


        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        /**
         * Removes the page's view from the ViewPager when the pager drops that page.
         */
        @Override
        public void destroyItem(View view, int arg1, Object obj) {

            ((ViewPager) view).removeView(mViews.get(arg1));
        }

        /**
         * Adds the page's view into the ViewPager at child index 0 and returns it as the page key.
         */
        @Override
        public Object instantiateItem(View view, int position) {

            ((ViewPager) view).addView(mViews.get(position), 0);
            return mViews.get(position);
        }

    }

    /**
     * Fills the inherited page bean with the current city and the stored "UserId" preference.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCityId(cityId);
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }
}
