/*
 * Shows one car series and model on a six-tab (or five-tab) pager and keeps a local draft order in
 * step with what the user is viewing. onCreate reads ids from the Intent and preferences, builds
 * the tab fragments with argument bundles, and sizes the tab padding by reflection. It then fills
 * the screen from a local order, from cached JSON, and from a remote car-info request. Each JSON
 * result goes through resolve, which sets the shared car fields, updates the title, bottom button,
 * order and recent-view list, and pushes fresh arguments to every fragment. Click handlers,
 * EventBus subscribers and REST callbacks all read and write those same activity fields, so the
 * latest response wins.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.webview.CallShareBean;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CacheSku2DemandBean;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.fragment.SkuArticleFragment;
import com.mivanix.maiche.fragment.SkuCarParamFragment;
import com.mivanix.maiche.fragment.SkuDetailFragment;
import com.mivanix.maiche.fragment.SkuProblemFragment;
import com.mivanix.maiche.fragment.SkuReputationFragment;
import com.mivanix.maiche.fragment.SkuVideoFragment;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.SessionMsgData;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.impl.RecentViewCarImpl;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.PayUtils;
import com.mivanix.maiche.utils.SkuHelper;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.umeng.socialize.UMShareAPI;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 车型详情页
 */
@ViewContainer(useIoc = true, useInitingDialog = false)
public class NewCarDetailActivity_V4Bak extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener {

    /**
     * 申请恳谈结果
     */
    public static final int SHOWPAY_RESULT = 200;

    /**
     * 智推申请恳谈结果
     */
    public static final int RECOMMEND_RESULT = 210;

    /**
     * 智推申请恳谈成功，关闭页面结果
     */
    public static final int RECOMMEND_CLOSE_RESULT = 211;


    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    /**
     * The pager, tab layout and several other views below have no annotation, yet onCreate uses
     * them straight away, so they must be bound by the base activity's injection before onCreate
     * reaches them.
     */
    private ViewPager viewPager;
    private TabLayout slide_tabLayout;
    /**
     * Filled in onCreate in the same order as tabs; SlideFragmentPagerAdapter returns
     * fragments[position], so both arrays must keep the same length and order.
     */
    private Fragment[] fragments; // 用于ViewPager适配器，装载fragments
    /**
     * Titles shown on the tabs. Their joined text width is also used to work out the per-tab
     * padding.
     */
    private String[] tabs; // ViewPager标签
    /**
     * When true, the close button finishes without setting RESULT_OK.
     */
    private boolean fromChooseCar; //页面是否从选车页跳转
    private CarCompareImpl carCompareImpl;
    @ViewComponent(clickEventSource = true)
    private TextView noDealer_notice_textView; // 无经销商按钮

    @ViewComponent(clickEventSource = true)
    private RelativeLayout calculator_layout;

    /**
     * submit_textView holds the main button title; avgTime_textView shows the secondary line,
     * which updateStatistics hides when the rounded average time is zero.
     */
    private TextView submit_textView, avgTime_textView;
    @ViewComponent(clickEventSource = true)
    private LinearLayout submit_layout;
    private LinearLayout noDealer_layout;
    private TextView noDealer_textView;

    /**
     * Car state shared by every handler. It is seeded from the Intent, overwritten by
     * loadLocalData from a stored order, and overwritten again by resolve whenever cached or
     * remote JSON arrives. carId and serialId fall back to "0" when absent.
     */
    private String serialId, serialName, serialPhoto, carName, carId, carGearbox, carReferPrice, carSerialFirstImage, minPrice, maxPrice,
            exhaust,
            seatCount, isImported, orderId, recommendTag, imTo, imUserName, imHeadUrl, imGroup, carDetail;
    /**
     * Value "0" from the server disables the submit button and clears hasDealer. Any other value
     * enables it.
     */
    private String certifiedDealer;
    private String avgTime;
    /**
     * Set only in updateStatistics. onClick checks it before opening the paid-order flow.
     */
    private boolean hasDealer;

    private final String tabName_skuDetailFragment = "车款详情";
    private final String tabName_skuCarParamFragment = "参数配置";
    private final String tabName_skuArticleFragment = "文章";
    private final String tabName_skuReputationFragment = "口碑";
    private final String tabName_skuVideoFragment = "视频";
    private final String tabName_skuProblemFragment = "常见问题";

    /**
     * Position of each tab in the pager, assigned while the fragments array is filled.
     * onPageSelected and changeSkuTab compare positions against these fields.
     */
    public int tabIndex_skuDetailFragment;
    public int tabIndex_skuCarParamFragment;
    public int tabIndex_skuArticleFragment;
    public int tabIndex_skuReputationFragment;
    public int tabIndex_skuVideoFragment;
    public int tabIndex_skuProblemFragment;

    /**
     * Current city, read from preferences with a fixed fallback. onCityChange refreshes it, and it
     * is part of the remote request and cache key.
     */
    private String cityId, cityName;
    private OrderImpl orderImpl;
    private RecentViewCarImpl recentViewCarImpl;
    private CarSeriesBean seriesBean;
    private TextView title_textView;
    private View title;

    /**
     * Set from the Info512 entry of the car-info JSON. The share icon does nothing while it is
     * empty.
     */
    private String shareUrl;
    @ViewComponent(clickEventSource = true)
    private ImageView share_imageView;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");

    /**
     * Mirrors the server's favorite status. The favorite button uses it to choose between add and
     * delete requests.
     */
    private boolean isFavorited = false;

    private UMShareAPI mShareAPI = null;

    private boolean isLogin = false;

    /**
     * Stored when a web page asks for login, together with the web view that asked.
     */
    private String redirectURL;
    private EPWebView currentWebView;
    private String sourceTag;
    private String bindCityId;
    /**
     * Written to the cached demand bean and to the order's down payment. No code shown here
     * assigns it.
     */
    private String moneyAmount;
    /**
     * Model year from the Info16 JSON. It is added to the draft order, the compare item and the
     * counselor chat title.
     */
    private String yearType;

    @ViewComponent(id = R.id.favorite_img, clickEventSource = true)
    private ImageView favoriteImg;

    @ViewComponent(clickEventSource = true, id = R.id.online_counselor_layout)
    private RelativeLayout onlineCounselorLayout;

    @ViewComponent(clickEventSource = true, id = R.id.pk_tv)
    private TextView pkTv;

    /**
     * Button titles from the Info1 JSON. updateStatistics falls back to a fixed label when the
     * first is empty.
     */
    private String firstTitleStr, secondTitleStr;

    /**
     * pbTitle tracks the car-info request from 20 to 100; favorite_progressBar replaces the
     * favorite icon while any favorite request is running.
     */
    private ProgressBar pbTitle, favorite_progressBar;

    /**
     * Kept as fields so refreshFragments can update their argument bundles in place after each
     * JSON result.
     */
    private SkuDetailFragment skuDetailFragment;
    private SkuCarParamFragment skuCarParamFragment;
    private SkuArticleFragment skuArticleFragment;
    private SkuProblemFragment skuProblemFragment;
    private SkuReputationFragment skuReputationFragment;
    private SkuVideoFragment skuVideoFragment;
    private SlideFragmentPagerAdapter pagerAdapter;

    /**
     * Starts at six and drops to five when the word-of-mouth config is off. It sizes both the
     * fragments and tabs arrays.
     */
    private int tabCount = 6;
    /**
     * Server id of the favorite record. The delete request needs it; the check and add callbacks
     * set it, and the delete callback clears it.
     */
    private String favoriteId;

    /**
     * The order of steps matters here. Ids must be resolved before the fragments receive them, the
     * arrays must be filled before the adapter is built, and the data loads must run last, after
     * the views and pager are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cardetail_v4bak);
        mShareAPI = UMShareAPI.get(NewCarDetailActivity_V4Bak.this);

        // Registered here and unregistered in onDestroy. The @Subscriber methods below only
        // receive events between those two calls.
        EventBus.getDefault().register(this);

        StatisticalCollection.onEvent(this, "sku-views-sku", null, CalnenixDC.WTEventType.Page, "NewCarDetailActivity");

        // Each id is first looked up under a camel-case key, then under a lower-case key (for
        // example "serialid") further down. Either spelling of the Intent extra therefore works.
        serialId = getIntent().getStringExtra("serialId");
        serialName = getIntent().getStringExtra("serialName");
        serialPhoto = getIntent().getStringExtra("serialPhoto");
        orderId = getIntent().getStringExtra("orderId");
        recommendTag = getIntent().getStringExtra("recommendTag");
        fromChooseCar = getIntent().getBooleanExtra("fromChooseCar", false);
        // City comes from saved preferences, not the Intent. The Intent's cityid only serves as
        // bindCityId for the mismatch dialog at the end.
        cityId = PreferenceTool.get("CITY_ID");
        cityName = PreferenceTool.get("CITY_NAME");
        orderImpl = OrderImpl.getInstance(this);
        recentViewCarImpl = RecentViewCarImpl.getInstance(this);
        carId = getIntent().getStringExtra("carId");
        bindCityId = getIntent().getStringExtra("cityid");
        sourceTag = getIntent().getStringExtra("sourcetag");
        // An empty string keeps the later setSourceTag call from storing null in the cached demand
        // bean.
        if (sourceTag == null) {
            sourceTag = "";
        }
        if (TextUtils.isEmpty(bindCityId)) {
            bindCityId = getIntent().getStringExtra("cityId");
        }
        // Without a saved city, a fixed default id and name are used so the request and cache key
        // always have a city.
        if (TextUtils.isEmpty(cityId)) {
            cityId = "201";
        }
        if (TextUtils.isEmpty(cityName)) {
            cityName = "北京";
        }
        if (TextUtils.isEmpty(serialId)) {
            serialId = getIntent().getStringExtra("serialid");
        }
        if (TextUtils.isEmpty(carId)) {
            carId = getIntent().getStringExtra("carid");
        }
        if (TextUtils.isEmpty(orderId)) {
            orderId = getIntent().getStringExtra("orderid");
        }

        // "0" stands for "no series/car chosen yet". The remote callback checks carId against "0"
        // to decide whether to also cache under the default key.
        if (TextUtils.isEmpty(serialId)) {
            serialId = "0";
        }
        if (TextUtils.isEmpty(carId)) {
            carId = "0";
        }
        // Without an order id, the series bean is read from the local car database. Later code
        // uses it to prefer the series show name over serialName.
        if (TextUtils.isEmpty(orderId)) {
            seriesBean = CarBasicImpl.getInstance(this).getSeriesBeanBySeriesId(serialId);
        } else if (TextUtils.isEmpty(serialId)) {
            OrderBean orderBean = orderImpl.getOrderById(orderId);
            if (orderBean != null) {
                serialId = orderBean.getSealerId();
            }
        }

        // Used only by the PK button, which adds the current car to the compare list.
        carCompareImpl = CarCompareImpl.getInstance(this);

        // Measuring with 0,0 (unspecified) gives the tab bar's natural height before layout. That
        // height is passed to the detail fragment as tabLayoutHeight.
        slide_tabLayout.measure(0, 0);

        // carName and carSerialFirstImage are still null here unless set earlier. refreshFragments
        // overwrites them once JSON data is resolved.
        skuDetailFragment = new SkuDetailFragment();
        Bundle bundle_skuDetail = new Bundle();
        bundle_skuDetail.putString("serialId", serialId);
        bundle_skuDetail.putString("serialName", serialName);
        bundle_skuDetail.putString("serialPhoto", serialPhoto);
        bundle_skuDetail.putString("orderId", orderId);
        bundle_skuDetail.putString("cityId", cityId);
        bundle_skuDetail.putString("cityName", cityName);
        bundle_skuDetail.putString("carId", carId);
        bundle_skuDetail.putString("carName", carName);
        bundle_skuDetail.putString("carSerialFirstImage", carSerialFirstImage);
        bundle_skuDetail.putInt("tabLayoutHeight", slide_tabLayout.getMeasuredHeight());
        skuDetailFragment.setArguments(bundle_skuDetail);

        skuCarParamFragment = new SkuCarParamFragment();
        Bundle bundle_skuCarParam = new Bundle();
        bundle_skuCarParam.putString("carId", carId);
        skuCarParamFragment.setArguments(bundle_skuCarParam);

        skuArticleFragment = new SkuArticleFragment();
        Bundle bundle_skuArticle = new Bundle();
        bundle_skuArticle.putString("serialId", serialId);
        skuArticleFragment.setArguments(bundle_skuArticle);

        skuReputationFragment = new SkuReputationFragment();
        Bundle bundle_skuReputation = new Bundle();
        bundle_skuReputation.putString("carId", carId);
        bundle_skuReputation.putString("serialId", serialId);
        skuReputationFragment.setArguments(bundle_skuReputation);

        // This fragment gets no arguments bundle. refreshFragments never touches its arguments, so
        // it is not refreshed with new JSON.
        skuProblemFragment = new SkuProblemFragment();

        // A config value other than "1" hides the word-of-mouth tab. The default "1" shows it.
        String showWordOfMouth = ConfigUtil.getConfig(MaiCheApplication.mApp, "ShowWordOfMouth", "1",
                OrderImpl.getInstance(NewCarDetailActivity_V4Bak.this).getConfigDao());
        boolean isShowWordOfMouth = "1".equals(showWordOfMouth);

        if (!isShowWordOfMouth) {
            tabCount--;
        }

        skuVideoFragment = new SkuVideoFragment();
        Bundle bundle_skuVideo = new Bundle();
        bundle_skuVideo.putString("serialId", serialId);
        skuVideoFragment.setArguments(bundle_skuVideo);

        // The arrays are sized only after tabCount is final, so they hold exactly the tabs that
        // will be added.
        fragments = new Fragment[tabCount];
        tabs = new String[tabCount];

        // Each block stores the fragment and title at tabIndex, then post-increments and records
        // tabIndex - 1 as that tab's position. With word-of-mouth shown, the positions are detail
        // 0, params 1, article 2, word-of-mouth 3, video 4, problems 5. With it hidden, video
        // becomes 3 and problems 4.
        int tabIndex = 0;
        fragments[tabIndex] = skuDetailFragment;

        tabs[tabIndex++] = tabName_skuDetailFragment;
        tabIndex_skuDetailFragment = tabIndex - 1;

        fragments[tabIndex] = skuCarParamFragment;
        tabs[tabIndex++] = tabName_skuCarParamFragment;
        tabIndex_skuCarParamFragment = tabIndex - 1;

        fragments[tabIndex] = skuArticleFragment;
        tabs[tabIndex++] = tabName_skuArticleFragment;
        tabIndex_skuArticleFragment = tabIndex - 1;

        if (isShowWordOfMouth) {
            fragments[tabIndex] = skuReputationFragment;
            tabs[tabIndex++] = tabName_skuReputationFragment;
            tabIndex_skuReputationFragment = tabIndex - 1;
        }

        fragments[tabIndex] = skuVideoFragment;
        tabs[tabIndex++] = tabName_skuVideoFragment;
        tabIndex_skuVideoFragment = tabIndex - 1;

        fragments[tabIndex] = skuProblemFragment;
        tabs[tabIndex++] = tabName_skuProblemFragment;
        tabIndex_skuProblemFragment = tabIndex - 1;

        // The detail fragment is handed to the base activity's addNewFragment as well as to the
        // pager.
        addNewFragment(skuDetailFragment);

        // The toolbar replaces the action bar, with its title and display options cleared, so only
        // the custom layout views show.
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        // Remove default left inset
        toolbar.setContentInsetsRelative(0, toolbar.getContentInsetRight());
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayOptions(0);

        // 计算TableLayout平均Margin
        TextPaint paint = new TextPaint();
        // Tab text is measured with the same font size resource used for the tab labels. This
        // gives the total label width across all tabs.
        paint.setTextSize(getResources().getDimension(R.dimen.font_30px));

        StringBuilder tabText = new StringBuilder();
        for (int i = 0; i < tabs.length; i++) {
            tabText.append(tabs[i]);
        }
        int tabLayoutWidth = (int) paint.measureText(tabText.toString());

        int screenWidth = DeviceUtil.getScreenWidth(this);
        // Leftover screen width is split into equal start and end padding for every tab, never
        // below sku_tab_margin. Example: screen 1080px, labels 600px, 6 tabs gives (1080-600)/12 =
        // 40px per side.
        int perWidth = Math.max((screenWidth - tabLayoutWidth) / (tabs.length * 2),
                getResources().getDimensionPixelOffset(R.dimen.sku_tab_margin));

        // TabLayout has no public setter for these paddings, so the private fields are set by
        // reflection before setupWithViewPager creates the tab views. If the fields are missing,
        // the error is printed and the default padding stays.
        try {
            Field mTabPaddingStart = TabLayout.class.getDeclaredField("mTabPaddingStart");
            mTabPaddingStart.setAccessible(true);
            mTabPaddingStart.set(slide_tabLayout, perWidth);

            Field mTabPaddingEnd = TabLayout.class.getDeclaredField("mTabPaddingEnd");
            mTabPaddingEnd.setAccessible(true);
            mTabPaddingEnd.set(slide_tabLayout, perWidth);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // ViewPager适配器设置
        slide_tabLayout.removeAllTabs();
        // setupWithViewPager rebuilds the tabs from the adapter's titles. Any exception is only
        // printed, which would leave the pager without tabs.
        try {
            pagerAdapter = new SlideFragmentPagerAdapter(getSupportFragmentManager(), this, tabs);
            viewPager.setOffscreenPageLimit(0);
            viewPager.setAdapter(pagerAdapter);
            // 将ViewPager绑定到TableLayout上
            slide_tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Local order data loads before the cache and the network, so an existing order's car
        // fields are in place when the remote request is built. Cached JSON paints the screen
        // first; the remote response then overwrites it.
        initViews();
        loadLocalData();
        loadCacheData();
        loadRemoteData();
        // Runs once more after the loads start. The order therefore reflects whatever fields are
        // known right now; updateDefault and onSelectedCar save it again later.
        saveLocalOrder();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each tab position reports its own analytics click event when selected.
                if (position == tabIndex_skuCarParamFragment) {
                    StatisticalCollection.onEvent(NewCarDetailActivity_V4Bak.this, "ParameterConfiguration-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                }
                if (position == tabIndex_skuArticleFragment) {
                    StatisticalCollection.onEvent(NewCarDetailActivity_V4Bak.this, "article_click_sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                }
                if (position == tabIndex_skuProblemFragment) {
                    StatisticalCollection.onEvent(NewCarDetailActivity_V4Bak.this, "QA-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                }
                if (position == tabIndex_skuReputationFragment) {
                    StatisticalCollection.onEvent(NewCarDetailActivity_V4Bak.this, "wordofmouth_click_sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                }
                // Leaving the detail tab stops the player in its expert assessment view, as
                // onPause does.
                if (position != tabIndex_skuDetailFragment) {
                    if (skuDetailFragment != null && skuDetailFragment.expertAssessmentCarView != null) {
                        skuDetailFragment.expertAssessmentCarView.stopPlayerButton();
                    }
                }
                if (position == tabIndex_skuVideoFragment) {
                    StatisticalCollection.onEvent(NewCarDetailActivity_V4Bak.this, "video_click", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Shown only when the Intent names a city that differs from the saved one. Choosing to
        // switch writes the new city to preferences and posts cityChange_Event, which onCityChange
        // in this same activity receives and uses to reload.
        if (!TextUtils.isEmpty(bindCityId) && !bindCityId.equals(cityId)) {
            PopupUtil.createConfirmDialog(NewCarDetailActivity_V4Bak.this, "", "车款所属城市和当前城市不一致", "关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "立即切换", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // If the bound city is not in the local city dictionary, the preferences stay
                    // unchanged and the user is told to switch on the home page.
                    CityDictBean bean = CityDictImpl.getInstance(getApplicationContext()).getCityDictByCityId(bindCityId);
                    if (bean != null) {
                        PreferenceTool.put("CITY_ID", bean.getCityId());
                        PreferenceTool.put("CITY_NAME", bean.getCityName());
                        PreferenceTool.commit();

                        EventBus.getDefault().post(bean.getCityId(), "cityChange_Event");
                    } else {
                        PopupUtil.createAlertDialog(NewCarDetailActivity_V4Bak.this, "", "请到首页切换城市", "好");
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Thin adapter over the activity's fragments array and the titles passed in. The pager and the
     * tab bar therefore always show the same count and order.
     */
    private class SlideFragmentPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles;
        private Context context;

        public SlideFragmentPagerAdapter(FragmentManager fm, Context context, String[] tabTitles) {
            super(fm);
            this.context = context;
            this.tabTitles = tabTitles;
        }

        /**
         * Returns the pre-built instance rather than creating a new fragment, so the activity's
         * fragment fields stay the ones the pager shows.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        /**
         * The count comes from the titles array, which onCreate sized to tabCount just like
         * fragments.
         */
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        // ViewPager关联TableLayout的点击Title
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Only sets the title from serialName. updateDefault later replaces it with the series or
     * order show name.
     */
    private void initViews() {

        if (!"1".equals(recommendTag)) {

            if (fromChooseCar) {

            } else {

            }
        }

        title_textView.setText(serialName);
    }

    /**
     * The cache key is the car-info URL plus city, series and car. It matches the key the remote
     * success callback writes, so a repeat visit shows the last response immediately.
     */
    private void loadCacheData() {
        String[] params = new String[]{URLs.GetCarInfo_URL, cityId, serialId, carId};

        // resolve gets isLocalData true, which is passed on to each fragment's refreshData.
        String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject json = new JSONObject(jsonText);

                // 刷新 statusBar
                resolve(json, true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates or updates the draft order. Called from onCreate, updateDefault, onSelectedCar and
     * the submit click, so the stored order always follows the currently shown car.
     */
    public void saveLocalOrder() {

        OrderBean orderBean;
        // An existing order is reused. A missing or unknown order id gets a new GUID, which is
        // written back to orderId so later saves and the paid-order screen use the same order.
        if (!TextUtils.isEmpty(orderId)) {
            orderBean = orderImpl.getOrderById(orderId);
            if (orderBean == null) {
                orderBean = new OrderBean();
                orderId = Tool.getNewGuid();
                orderBean.setOrderID(orderId);
            }
        } else {
            orderBean = new OrderBean();
            orderId = Tool.getNewGuid();
            orderBean.setOrderID(orderId);
        }

        // Car fields are copied as they stand, including nulls before any JSON arrives. The status
        // is reset to Draft on every save.
        orderBean.setCarTypeID(carId);
        orderBean.setCarTypeName(carName);
        orderBean.setSerialID(serialId);
        orderBean.setSerialPhoto(serialPhoto);
        orderBean.setOrderStatus(OrderStatue.Draft);
        orderBean.setSerialName(serialName);
        orderBean.setReferPrice(carReferPrice);
        orderBean.setMaxPrice(maxPrice);
        orderBean.setMinPrice(minPrice);

        String show = null;

        if (seriesBean != null) {
            show = seriesBean.getSerialShowName();
        }
        // The literal string "null" is treated like an empty value, so the plain serialName is
        // used instead.
        if (TextUtils.isEmpty(show) || show.equals("null")) {
            show = serialName;
        }

        orderBean.setSerialShowName(show);
        orderBean.setUpdateTime(Tool.getServerTimeYYYYMMDDHHMMSS());
        if (!TextUtils.isEmpty(yearType)) {
            orderBean.setYearType(yearType); // 纠正YearType
        }
        // The user id is stamped on the order only when logged in. The save call itself always
        // receives the stored UserId.
        if (PreferenceTool.get("isLogin", false)) {
            orderBean.setUserID(PreferenceTool.get("UserId"));
        }
        orderBean.setOrderType(0);
        orderImpl.saveOrderForDraft(orderBean, PreferenceTool.get("UserId"));

        // Tells other screens to refresh their recently viewed lists.
        EventBus.getDefault().post(0, "ChangeRecentHistory_Event");
    }

    /**
     * With an order id, fills the car fields from the stored order. A missing order shows an error
     * toast and finishes the activity.
     */
    private void loadLocalData() {
        if (!TextUtils.isEmpty(orderId)) {
            OrderBean orderBean = orderImpl.getOrderById(orderId);
            if (orderBean == null) {
                PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, "车型数据错误，请重试！");
                finish();
            } else {
                serialName = orderBean.getSerialShowName();
                serialId = orderBean.getSerialID();
                serialPhoto = orderBean.getSerialPhoto();
                carName = orderBean.getCarTypeName();
                carId = orderBean.getCarTypeID();
                carReferPrice = orderBean.getReferPrice();
            }
        }
    }

    /**
     * Every click first passes the fast-double-click guard, so a quick second tap is dropped
     * before any branch runs.
     */
    @Override
    public void onClick(View v) {

        if (Tool.isFastDoubleClick()) return;

        switch (v.getId()) {
            case R.id.btn_cancel:
                // Callers that did not come from car selection get RESULT_OK on close.
                if (!fromChooseCar) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            // Not logged in opens login. With no concrete car ("0" or empty) nothing happens.
            // Otherwise opens the counselor chat with the adviser ids from loadGetSkuAdviser and a
            // car card.
            case R.id.online_counselor_layout:
                Intent IMIntent;
                isLogin = PreferenceTool.get("isLogin", false);
                if (!isLogin) {
                    IMIntent = new Intent(this, LoginActivity.class);
                } else if (TextUtils.isEmpty(carId) || carId.equals("0")) {
                    return;
                } else {
                    IMIntent = new Intent(this, OnlineCounselorSessionActivity.class);
                    // Adviser fields stay null until the adviser request succeeds, so each is
                    // replaced with an empty string.
                    IMIntent.putExtra("to", imTo != null ? imTo : "");
                    IMIntent.putExtra("userName", imUserName != null ? imUserName : "");
                    IMIntent.putExtra("group", imGroup != null ? imGroup : "");
                    IMIntent.putExtra("headUrl", imHeadUrl != null ? imHeadUrl : "");
                    IMIntent.putExtra("source", "车源-" + serialName);

                    // 在线顾问的carTypeMsg参数
                    SessionMsgData.IMCarTypeMsgData msgData = new SessionMsgData.IMCarTypeMsgData();
                    msgData.carId = carId;
                    msgData.carphoto = serialPhoto;
                    // Price is shown in units of 万 (ten thousand); with no reference price the
                    // card shows "--万".
                    msgData.carPrice = !TextUtils.isEmpty(carReferPrice) ? Tool.getDouble(carReferPrice) + "万" : "--万";
                    // Show-name fallback order: the stored order's show name, then the series
                    // bean's, then serialName. The year type is prefixed and the car name
                    // appended. Example: yearType "N", show name "S", carName "C" gives "N款 S C".
                    String ssName = null;
                    if (!TextUtils.isEmpty(orderId) && !"null".equals(orderId)) {
                        OrderBean orderBean = orderImpl.getOrderById(orderId);
                        if (orderBean != null) {
                            ssName = orderBean.getSerialShowName();
                        }
                    }
                    if (TextUtils.isEmpty(ssName)) {
                        if (seriesBean != null) {
                            ssName = seriesBean.getSerialShowName();
                        }
                    }
                    if (TextUtils.isEmpty(ssName) || ssName.equals("null")) {
                        ssName = serialName;
                    }
                    if (!TextUtils.isEmpty(yearType)) {
                        ssName = yearType + "款 " + ssName;
                    }
                    if (!TextUtils.isEmpty(carName)) {
                        ssName += " " + carName;
                    }
                    msgData.carShowName = ssName;
                    msgData.cityId = cityId;
                    msgData.gearbox = carGearbox;
                    msgData.engine = "";
                    // serialName is percent-encoded before it goes into the deep link. The other
                    // parameters are added as they are.
                    String temp = Uri.encode(serialName, "UTF-8");
                    msgData.appUrl = "maiche://showcarsku?cartype=0&serialid=" + serialId + "&serialName=" + temp + "&serialPhoto=" + serialPhoto + "&cityid=" + cityId + "&carid=" + carId;

                    IMIntent.putExtra("msgData", msgData);
                }
                // Reached for both the login intent and the chat intent. The early return above is
                // the only branch that skips it.
                startActivity(IMIntent);
                StatisticalCollection.onEventEx(NewCarDetailActivity_V4Bak.this, "SKU_OnlineSever", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                break;
            // Opens the calculator with the current car's price, seat count, exhaust and import
            // flag, which all come from the Info16 JSON.
            case R.id.calculator_layout:
                Map<String, String> map = new HashMap<String, String>();
                map.put("entrance", "车源页入口");
                StatisticalCollection.onEventEx(NewCarDetailActivity_V4Bak.this, "Calculator_entrance_click", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                Intent calculatorIntent = new Intent(this, CalculatorActivity_bak.class);
                calculatorIntent.putExtra("calculatorCarId", carId);
                calculatorIntent.putExtra("calculatorSerialName", serialName);
                calculatorIntent.putExtra("calculatorCarName", carName);
                calculatorIntent.putExtra("calculatorReferPrice", carReferPrice);
                calculatorIntent.putExtra("calculatorSeatCount", seatCount);
                calculatorIntent.putExtra("calculatorExhaust", exhaust);
                calculatorIntent.putExtra("calculatorIsImported", isImported);
                calculatorIntent.putExtra("calculatorSerialId", serialId);
                calculatorIntent.putExtra("calculatorSerialPhoto", serialPhoto);
                startActivity(calculatorIntent);
                break;
            case R.id.submit_layout:
                // carDetail is only set by resolve, so submit is refused until car data has
                // loaded.
                if (TextUtils.isEmpty(carId) || TextUtils.isEmpty(carDetail)) {
                    PopupUtil.showToast(NewCarDetailActivity_V4Bak.this,
                            getResources().getString(R.string.selectacarfirst));
                    return;
                }
                // Clicks with no certified dealer do nothing. updateStatistics also disables the
                // layout in that case.
                if (hasDealer) {
                    StatisticalCollection.onEvent(this, "BeginBuyCar-click-sku", null,
                            CalnenixDC.WTEventType.Click,
                            "NewCarDetailActivity.btn_submit");
                    // The order is saved first so PaidOrderActivity finds it under orderId. A
                    // RESULT_OK from it makes onActivityResult close this screen too.
                    saveLocalOrder();
                    Intent intent = new Intent(this, PaidOrderActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("hasPhoto", true);
                    startActivityForResult(intent, SHOWPAY_RESULT);
                }
                break;

            case R.id.share_imageView:

                // shareUrl is handed to the app's URI router rather than a share sheet.
                if (!TextUtils.isEmpty(shareUrl)) {
                    Logger.i("NewCarDetailActivity", "@@ shareUrl=" + shareUrl);
                    Tool.showActivityByURI(NewCarDetailActivity_V4Bak.this, shareUrl);
                }
                break;
            case R.id.favorite_img:
                isLogin = PreferenceTool.get("isLogin", false);
                // A logged-out user sees the icon reset to not-favorited and is sent to login with
                // fromPage 4. The login event later triggers onLoginBySub to re-check the state.
                if (!isLogin) {
                    isFavorited = false;
                    favoriteImg.setBackgroundResource(R.drawable.icon_favorite_no);
                    Intent intent = new Intent(NewCarDetailActivity_V4Bak.this, LoginActivity.class);
                    //fromPage：4车源详情页
                    intent.putExtra("fromPage", 4);
                    startActivity(intent);
                    return;
                }
                // isFavorited chooses between delete and add. The callbacks flip it only after the
                // server replies.
                if (isFavorited) {
                    // 删除
                    loadDeleteMyFavorites();
                } else {
                    // 新增
                    loadAddMyFavorites();
                    // Favorite detail statistics are collected only for a concrete car id.
                    if (!TextUtils.isEmpty(carId) && !carId.equals("0")) {
                        StatisticalCollection.collectCarFavDetail(carId);
                    }
                }
                break;
            case R.id.pk_tv:
                CarCompareCarItemBean carCompareCarItemBean = new CarCompareCarItemBean();
                // Only a concrete car can be compared. Every text field defaults to an empty
                // string so the compare list never stores null names.
                if (!TextUtils.isEmpty(carId) && !carId.equals("0")) {
                    carCompareCarItemBean.setCarTypeID(carId);

                    if (!TextUtils.isEmpty(carName))
                        carCompareCarItemBean.setCarTypeName(carName);
                    else
                        carCompareCarItemBean.setCarTypeName("");

                    if (!TextUtils.isEmpty(serialName))
                        carCompareCarItemBean.setSerialName(serialName);
                    else
                        carCompareCarItemBean.setSerialName("");

                    String show = null;

                    if (seriesBean != null) {
                        show = seriesBean.getSerialShowName();
                    }
                    if (TextUtils.isEmpty(show) || show.equals("null")) {
                        show = serialName;
                    }

                    if (!TextUtils.isEmpty(show))
                        carCompareCarItemBean.setSerialShowName(show);
                    else
                        carCompareCarItemBean.setSerialShowName("");

                    if (!TextUtils.isEmpty(yearType))
                        carCompareCarItemBean.setYearType(yearType);
                    else
                        carCompareCarItemBean.setYearType("");

                    if (!TextUtils.isEmpty(serialPhoto))
                        carCompareCarItemBean.setImagePath(serialPhoto);
                    else
                        carCompareCarItemBean.setImagePath("");

                    carCompareCarItemBean.setSerialID(serialId);

                    // The car is added to the compare list before that list is opened, so it shows
                    // up there.
                    carCompareImpl.addCarToCarCompareList(carCompareCarItemBean);

                    Map<String, String> map2 = new HashMap<String, String>();
                    map2.put("compare_source", "车源页");
                    StatisticalCollection.onEventEx(NewCarDetailActivity_V4Bak.this, "comparison", map2, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Intent intentcc = new Intent(NewCarDetailActivity_V4Bak.this,
                            CarCompareCarListActivity.class);
                    startActivity(intentcc);
                }
                break;
        }
    }

    // 根据返回的数据动态给各个片段赋新值
    private void refreshFragments(JSONObject json, boolean isLocalData) {
        // 给各片段重新赋值
        Bundle bundle_skuDetail = skuDetailFragment.getArguments();
        // getArguments returns the bundle given at creation, so these puts change the fragment's
        // own arguments before refreshData reads them. The full JSON is passed to the detail
        // fragment only.
        bundle_skuDetail.putString("serialId", serialId);
        bundle_skuDetail.putString("serialName", serialName);
        bundle_skuDetail.putString("serialPhoto", serialPhoto);
        bundle_skuDetail.putString("orderId", orderId);
        bundle_skuDetail.putString("cityId", cityId);
        bundle_skuDetail.putString("cityName", cityName);
        bundle_skuDetail.putString("carId", carId);
        bundle_skuDetail.putString("carName", carName);
        bundle_skuDetail.putString("carSerialFirstImage", carSerialFirstImage);
        bundle_skuDetail.putString("json", json.toString());
        // slide_tabLayout尚未完成布局时，先测量出高度存入bundle
        if (slide_tabLayout.getHeight() <= 0) {
            // Before the first layout the height is 0, so the bar is measured instead, as in
            // onCreate.
            slide_tabLayout.measure(0, 0);
            bundle_skuDetail.putInt("tabLayoutHeight", slide_tabLayout.getMeasuredHeight());
        } else {
            bundle_skuDetail.putInt("tabLayoutHeight", slide_tabLayout.getHeight());
        }

        // The cache-backed and network-backed paths both come through here. isLocalData lets each
        // fragment tell them apart.
        skuDetailFragment.refreshData(isLocalData);

        Bundle bundle_skuCarParam = skuCarParamFragment.getArguments();
        bundle_skuCarParam.putString("carId", carId);
        skuCarParamFragment.refreshData(isLocalData);

        Bundle bundle_skuArticle = skuArticleFragment.getArguments();
        bundle_skuArticle.putString("serialId", serialId);
        skuArticleFragment.refreshData(isLocalData);

        // The word-of-mouth fragment is refreshed whether or not its tab was added.
        Bundle bundle_skuReputation = skuReputationFragment.getArguments();
        bundle_skuReputation.putString("carId", carId);
        bundle_skuReputation.putString("serialId", serialId);
        skuReputationFragment.refreshData(isLocalData);

        Bundle bundle_skuVideo = skuVideoFragment.getArguments();
        bundle_skuVideo.putString("serialId", serialId);
        skuVideoFragment.refreshData(isLocalData);
    }

    /**
     * Sets the title and records the car in the recent-view list. It then saves the draft order,
     * which posts the recent-history event.
     */
    private void updateDefault() {
        // With a real order id, the title prefers the order's show name. The bean's photo, car and
        // year fields are updated in memory here.
        if (!TextUtils.isEmpty(orderId) && !"null".equals(orderId)) {
            OrderBean orderBean = orderImpl.getOrderById(orderId);
            String ssName = orderBean.getSerialShowName();
            if (TextUtils.isEmpty(ssName) || ssName.equals("null")) {
                ssName = serialName;
            }
            title_textView.setText(ssName);
            orderBean.setSerialPhoto(serialPhoto);
            orderBean.setCarTypeID(carId);
            orderBean.setCarTypeName(carName);
            // 加入YearType存储
            orderBean.setYearType(yearType);
        } else {
            // With no order, the series bean's show name is preferred when a series id is set;
            // otherwise serialName is used.
            String ssName;
            if (!TextUtils.isEmpty(serialId) && seriesBean != null) {
                ssName = seriesBean.getSerialShowName();
                if (TextUtils.isEmpty(ssName) || ssName.equals("null")) {
                    ssName = serialName;
                }
            } else {
                ssName = serialName;
            }
            title_textView.setText(ssName);
        }

        CarSeriesBean carSeriesBean = new CarSeriesBean();
        carSeriesBean.setSerialID(serialId);
        carSeriesBean.setSerialShowName(serialName);
        carSeriesBean.setSerialPhoto(serialPhoto);
        carSeriesBean.setMinReferPrice(minPrice);
        carSeriesBean.setMaxReferPrice(maxPrice);
        // The link stored with the recent-view entry reopens this series. Each field is
        // percent-encoded with Uri.encode.
        String LinkUrl = "ep://api.carapp.example/showcarsku?cartype=0&serialid=" + Uri.encode(serialId)
                + "&serialName="
                + Uri.encode(serialName) + "&serialPhoto=" + Uri.encode(serialPhoto);
        carSeriesBean.setLinkUrl(LinkUrl);

        recentViewCarImpl.addRecentViewCarList(carSeriesBean);
        saveLocalOrder();
    }

    /**
     * Writes moneyAmount as the down payment of the stored draft order, only when orderId is a
     * real id.
     */
    private void updatePayInfo() {
        if (!TextUtils.isEmpty(orderId) && !"null".equals(orderId)) {
            OrderBean orderBean = orderImpl.getOrderById(orderId);
            orderBean.setDown_payment(moneyAmount);
            orderImpl.saveOrderForDraft(orderBean, PreferenceTool.get("UserId"));
        }
    }

    /**
     * Both branches close this screen after a successful pay flow or a close result, passing
     * RECOMMEND_CLOSE_RESULT back when recommendTag is "1" and RESULT_OK otherwise.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SHOWPAY_RESULT && resultCode == Activity.RESULT_OK) {
            if ("1".equals(recommendTag)) {
                setResult(RECOMMEND_CLOSE_RESULT);
            } else {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        if (requestCode == RECOMMEND_RESULT && resultCode == RECOMMEND_CLOSE_RESULT) {
            if ("1".equals(recommendTag)) {
                setResult(RECOMMEND_CLOSE_RESULT);
            } else {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }


    /**
     * Called from resolve only when Info1 is present. It sets the submit title, whether the
     * average-time line shows, and whether the dealer is available.
     */
    private void updateStatistics() {
        if (!TextUtils.isEmpty(firstTitleStr)) {
            submit_textView.setText(firstTitleStr);
        } else {
            submit_textView.setText("获取底价");
        }
        // The average time is rounded to a whole number first. Example: "0.4" gives "0" and hides
        // the line, while "2.5" gives "3" and shows the second title if it is non-empty.
        if (!getRoundTrimFloat(avgTime, 0).equals("0") && !TextUtils.isEmpty(secondTitleStr)) {
            avgTime_textView.setText(secondTitleStr);
            avgTime_textView.setVisibility(View.VISIBLE);
        } else {
            avgTime_textView.setVisibility(View.GONE);
        }
        // The button look and the hasDealer flag change together, so the disabled grey state and
        // the onClick check always agree.
        if (certifiedDealer.equals("0")) {
            hasDealer = false;
            submit_layout.setEnabled(false);
            submit_layout.setBackgroundColor(getResources().getColor(R.color.gray_line));
            avgTime_textView.setTextColor(getResources().getColor(R.color.white));
        } else {
            hasDealer = true;
            submit_layout.setEnabled(true);
            submit_layout.setBackgroundResource(R.drawable.nextbtn_bg);
            avgTime_textView.setTextColor(getResources().getColor(R.color.white_trans99));
        }
    }

    // Fragment处理点击回调
    public void onSelectedCar(String yearType, String carId, String carName,
                              String carGearbox, String carReferPrice) {
        // Only carId and carName are kept from the selection. The other arguments wait for the
        // reloaded JSON, which resolve applies.
        this.carId = carId;
        this.carName = carName;
        loadRemoteData();
        saveLocalOrder();
    }

    /**
     * Handles the car-info response. It caches the raw JSON, resolves it into fields and
     * fragments, then starts the favorite check and the adviser lookup, which both use the ids
     * resolve just set.
     */
    private RESTCallBack<JSONObject> loadCarInfoRemoteDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // carId is "0" on a first load with no car chosen. In that case the response is also
            // cached under the key ending in "0".
            boolean init = false;
            if (carId.equals("0")) {
                init = true;
            }
            String[] params = new String[]{URLs.GetCarInfo_URL, cityId, serialId,
                    carId};
            String[] params2 = new String[]{URLs.GetCarInfo_URL, cityId, serialId,
                    "0"};
            try {
                // Cache writes happen before resolve, because resolve can replace carId with the
                // server's default car.
                CacheUtil.newCache(MaiCheApplication.mApp, params,
                        responseInfo.toString());
                if (init) {
                    CacheUtil.newCache(MaiCheApplication.mApp, params2,
                            responseInfo.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The follow-up requests run after resolve, so they use the carId and serialId from
            // this response.
            NewCarDetailActivity_V4Bak.this.resolve(responseInfo, false);
            loadFavoritesInfo();
            NewCarDetailActivity_V4Bak.this.loadGetSkuAdviser();
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps download progress onto 20–100, continuing from the 20 set in onStart. Example:
            // 50 of 100 bytes gives 80*50/100 + 20 = 60.
            int p = (int) (80 * current / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            // The title bar progress starts at 20 and becomes visible. onStopped and onSuccess
            // hide it again.
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
        }

        // Server errors are shown to the user; transport failures are only logged.
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, errorMsg);


        }
    };


    /**
     * StatusBar信息
     *
     * @param json
     */
    private void resolve(JSONObject json, boolean isLocalData) {
        // Parses a car-info JSON with optional sections, fills the shared fields, and always
        // finishes with refreshFragments, even if parsing throws partway through.
        try {

            // Info16 carries the default or selected car. If it is present and non-empty, it
            // overwrites carId, names, prices and specs, then runs updateDefault, which saves the
            // draft order.
            JSONObject defaultObj = json.optJSONObject("Info16");
            if (defaultObj != null && defaultObj.length() > 0) {

                // A missing CarID becomes an empty string, not "0".
                carId = defaultObj.optString("CarID", "");
                carName = defaultObj.optString("CarName", "");
                carDetail = defaultObj.optString("CarDetail", "");
                serialName = defaultObj.optString("SerialShowName");
                serialPhoto = defaultObj.optString("SerialPhoto");
                carReferPrice = defaultObj.optString("CarReferPrice", "");
                yearType = defaultObj.optString("YearType", "");
                carSerialFirstImage = defaultObj.optString("CarSerialFirstImage", "");
                maxPrice = defaultObj.optString("MaxPrice", "");
                minPrice = defaultObj.optString("MinPrice", "");
                exhaust = defaultObj.optString("Exhaust", "");
                seatCount = defaultObj.optString("SeatCount", "");
                isImported = defaultObj.optString("IsImported", "");
                carGearbox = defaultObj.optString("CarGearbox", "");

                updateDefault();
            }

            // A demand bean is built on every call, whether or not Info1 or Info1024 exist. Fields
            // from earlier responses (avgTime, moneyAmount) fill any section that is missing now.
            CacheSku2DemandBean cacheSku2DemandBean = new CacheSku2DemandBean();
            // Info1 holds dealer statistics. Missing AvgTime or CertifiedDealer fall back to "0",
            // which hides the time line and disables submit.
            JSONObject statisticsObj = json.optJSONObject("Info1");
            if (statisticsObj != null && statisticsObj.length() > 0) {
                avgTime = statisticsObj.optString("AvgTime", "0");
                certifiedDealer = statisticsObj.optString("CertifiedDealer", "0");
                firstTitleStr = statisticsObj.optString("FirstTitle", "");
                secondTitleStr = statisticsObj.optString("SecondTitle", "");
                updateStatistics();
            }

            // shareUrl is only replaced when the key exists, so a response without it keeps the
            // previous value.
            if (json.has("Info512")) {
                shareUrl = json.optString("Info512", "");
            }
            cacheSku2DemandBean.setOfferTime(avgTime);
            cacheSku2DemandBean.setDownPayment(moneyAmount);
            //支持城市
            if (json.has("Info1024")) {
                // Info1024 is a list of supported cities, copied element by element into a String
                // array. A missing or empty list leaves the bean without cities.
                JSONArray supportCityArray = json.optJSONArray("Info1024");
                if (supportCityArray != null && supportCityArray.length() > 0) {
                    String[] strings = new String[supportCityArray.length()];
                    for (int i = 0; i < supportCityArray.length(); i++) {
                        strings[i] = supportCityArray.get(i).toString();
                    }
                    cacheSku2DemandBean.setSupportCities(strings);
                }
            }
            cacheSku2DemandBean.setSourceTag(sourceTag);
            // The demand bean is cached per car under a fixed "cacheSku2Demand" segment, separate
            // from the raw car-info cache.
            String[] params = new String[]{URLs.GetCarInfo_URL, "cacheSku2Demand", carId};
            try {
                CacheUtil.newCache(MaiCheApplication.mApp, params, cacheSku2DemandBean);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try, so fragments are refreshed with this JSON even when parsing above
        // failed.
        refreshFragments(json, isLocalData);
    }

    /**
     * sku车款数据
     */
    public void loadRemoteData() {
        // Logged-out users are sent as user "0".
        boolean isLogin = PreferenceTool.get("isLogin", false);
        String userId;
        if (!isLogin) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }
        String from = "0";
        String typeId = "4059";
        // SkuHelper sends the request and reports back through loadCarInfoRemoteDataCallBack.
        SkuHelper.loadRemoteCarInfo(this, cityId, serialId, carId, from, userId, typeId, loadCarInfoRemoteDataCallBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticalCollection.onActivityStart(this, getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, getClass().getName());
        // The player is stopped when the activity leaves the foreground and released only in
        // onDestroy.
        if (skuDetailFragment != null && skuDetailFragment.expertAssessmentCarView != null) {
            skuDetailFragment.expertAssessmentCarView.stopPlayerButton();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops subscriber events from reaching this activity while it is
        // being torn down.
        EventBus.getDefault().unregister(this);
        if (skuDetailFragment != null && skuDetailFragment.expertAssessmentCarView != null) {
            skuDetailFragment.expertAssessmentCarView.releasePlayerButton();
        }
        super.onDestroy();
    }

    /**
     * Rounds a numeric string to newScale places with half-up rounding and drops a trailing ".0".
     * Example: "3.0" gives "3", "0.2" with scale 0 gives "0". A non-numeric string is returned
     * unchanged after the parse error is printed.
     */
    private String getRoundTrimFloat(String value, int newScale) {
        try {
            float f = Float.valueOf(value);
            BigDecimal bigDecimal = new BigDecimal(f);
            float roundf = bigDecimal.setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
            // Any value that rounds to zero collapses to the literal "0", which updateStatistics
            // compares against.
            if (roundf == 0f) {
                value = "0";
            } else if (roundf == (int) roundf) {
                value = String.valueOf((int) roundf);
            } else {
                value = String.valueOf(roundf);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The icon is reset to not-favorited first. Only a logged-in user triggers the check, which
     * may switch it back on.
     */
    private void loadFavoritesInfo() {
        boolean isLogin = PreferenceTool.get("isLogin", false);
        favoriteImg.setBackgroundResource(R.drawable.icon_favorite_no);
        if (isLogin) {
            // 判断车型是否被收藏
            loadCheckMyFavorites();
        }
    }

    //判断车型是否被收藏
    private void loadCheckMyFavorites() {
        // The check is per series, not per car. The callback stores the favorite id needed for a
        // later delete.
        RESTHttp<JSONObject> http = new RESTHttp<>(this, loadCheckMyFavoritesCallBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("SerialId", serialId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.CheckMyFavorites_URL, params, RESTHttp.HttpMethod.GET, true);
    }

    //收藏车型
    private void loadAddMyFavorites() {
        RESTHttp<JSONObject> http = new RESTHttp<>(this, loadAddMyFavoritesCallBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("SerialId", serialId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.MY_FAVORITE_URL, params, RESTHttp.HttpMethod.PUT, true);
    }

    //删除收藏
    private void loadDeleteMyFavorites() {
        RESTHttp<JSONObject> http = new RESTHttp<>(this, loadDeleteMyFavoritesCallBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Delete uses the server favorite id, not the series id, so it depends on an earlier check
        // or add having set favoriteId.
        params.put("Id", favoriteId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.MY_FAVORITE_URL, params, RESTHttp.HttpMethod.DELETE, true);
    }

    //获取在线顾问
    private void loadGetSkuAdviser() {
        // This request passes JSONObject.class, unlike the favorite requests. Its last doSend
        // argument is false, while theirs is true.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadGetSkuAdviserCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String userId;
        boolean isLogin = PreferenceTool.get("isLogin", false);
        if (!isLogin) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("SerialId", serialId);
        params.put("UserId", userId);
        params.put("ClientVer", Tool.getVersionCode());
        // Sent after each successful car-info load. The callback decides whether the online
        // counselor entry is shown.
        http.doSend(URLs.GET_SKU_ADVISER_URL, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * The check, add and delete callbacks all swap the favorite icon for a progress bar in onStart
     * and swap it back in onStopped.
     */
    private RESTCallBack<JSONObject> loadCheckMyFavoritesCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                // status starts as "0", so if FavoriteId or Status is missing the car is shown as
                // not favorited.
                String status = "0";
                try {
                    favoriteId = responseInfo.getString("FavoriteId");
                    status = responseInfo.getString("Status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status.equals("1")) {
                    isFavorited = true;
                    favoriteImg.setBackgroundResource(R.drawable.icon_favorite_yes);
                } else {
                    isFavorited = false;
                    favoriteImg.setBackgroundResource(R.drawable.icon_favorite_no);
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadCheckMyFavoritesCallBack.onFailure", msg);
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadCheckMyFavoritesCallBack.onResultError", errorMsg);
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
            favoriteImg.setVisibility(View.VISIBLE);
            favorite_progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {
            super.onStart();
            favoriteImg.setVisibility(View.INVISIBLE);
            favorite_progressBar.setVisibility(View.VISIBLE);
        }
    };

    private RESTCallBack<JSONObject> loadAddMyFavoritesCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                try {
                    // 收藏成功打点
                    StatisticalCollection.onEvent(NewCarDetailActivity_V4Bak.this, "collect-click-sku", null, CalnenixDC.WTEventType.Event, "loginActivity");

                    // The server's new favorite id is stored on the activity so a later delete can
                    // use it.
                    String favoriteId = responseInfo.getString("FavoriteId");
                    isFavorited = true;
                    NewCarDetailActivity_V4Bak.this.favoriteId = favoriteId;
                    favoriteImg.setBackgroundResource(R.drawable.icon_favorite_yes);
                    PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, "收藏成功");
                    // Favorite add and delete post ChangeMyFavorites_Event so other screens can
                    // refresh their favorite lists.
                    EventBus.getDefault().post(0, "ChangeMyFavorites_Event");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadAddMyFavoritesCallBack.onFailure", msg);
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadAddMyFavoritesCallBack.onResultError", errorMsg);
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
            favoriteImg.setVisibility(View.VISIBLE);
            favorite_progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {
            super.onStart();
            favoriteImg.setVisibility(View.INVISIBLE);
            favorite_progressBar.setVisibility(View.VISIBLE);
        }
    };

    private RESTCallBack<JSONObject> loadDeleteMyFavoritesCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // The response body is ignored. Any success clears the local favorite state and id.
            isFavorited = false;
            favoriteId = null;
            favoriteImg.setBackgroundResource(R.drawable.icon_favorite_no);
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, "已取消收藏");
            EventBus.getDefault().post(0, "ChangeMyFavorites_Event");
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadDeleteMyFavoritesCallBack.onFailure", msg);
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadDeleteMyFavoritesCallBack.onResultError", errorMsg);
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
            favoriteImg.setVisibility(View.VISIBLE);
            favorite_progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {
            super.onStart();
            favoriteImg.setVisibility(View.INVISIBLE);
            favorite_progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Shows the counselor entry only when the current city is in the comma-separated
     * onlineconsultantcities config and the response gives a non-empty adviser Id.
     */
    private RESTCallBack<JSONObject> loadGetSkuAdviserCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            Logger.d(NewCarDetailActivity_V4Bak.class.getName(), "获取在线顾问responseInfo==" + responseInfo);
            String onlineconsultantcities = ConfigUtil.getConfig(MaiCheApplication.mApp, "onlineconsultantcities", OrderImpl.getInstance(NewCarDetailActivity_V4Bak.this).getConfigDao());
            // Hidden first, so a missing config, a city not in the list, or an empty response
            // leaves the entry hidden.
            onlineCounselorLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(onlineconsultantcities)) return;
            String[] onlineCities = onlineconsultantcities.split(",");
            for (String s : onlineCities) {
                // Example: config "11,22" with cityId "22" matches the second entry. The adviser
                // fields are filled and the loop stops there.
                if (s.equals(cityId) && responseInfo != null && responseInfo.length() > 0) {
                    imTo = responseInfo.optString("Id", "");
                    imHeadUrl = responseInfo.optString("HeadPortrait", "");
                    imUserName = responseInfo.optString("Name", "");
                    if (!TextUtils.isEmpty(imTo)) {
                        onlineCounselorLayout.setVisibility(View.VISIBLE);
                        // The adviser's name and avatar are saved for the chat screen, keyed by
                        // adviser id.
                        IMHelper.saveUserImg(imTo, imUserName, imHeadUrl);
                    }
                    break;
                }
            }
        }

        // A network failure shows a generic network error toast.
        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, getResources().getString(R.string.network_error));
            Logger.d(NewCarDetailActivity_V4Bak.class.getName(), "获取在线顾问msg" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity_V4Bak.this, errorMsg);
            Logger.d(NewCarDetailActivity_V4Bak.class.getName(), "获取在线顾问errorMsg" + errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    /**
     * Fired after login so the favorite icon reflects the new user's state.
     */
    @Subscriber(tag = "login_EventTag")
    private void onLoginBySub(String param) {
        loadFavoritesInfo();
    }

    @Subscriber(tag = "cityChange_Event")
    public void onCityChange(String cityId) {
        // The event's cityId argument is not used; the city is re-read from preferences, which the
        // mismatch dialog writes before posting this event.
        this.cityId = PreferenceTool.get("CITY_ID");
        cityName = PreferenceTool.get("CITY_NAME");
        loadRemoteData();
    }

    @Subscriber(tag = "CarOrderDemandCarChanged")
    public void onCarDemandCarChanged(String[] args) {
        // args holds the order id, new car id and new car name. Only an event for this screen's
        // order triggers a reload.
        if (orderId.equals(args[0])) {
            onSelectedCar("", args[1], args[2], "", "");
        }
    }

    /**
     * 跳转到Sku其它Tab页
     *
     * @param tabIndex
     */
    public void changeSkuTab(int tabIndex) {
        // Switches tabs with animation. After 300 ms, if the target is the detail tab, the detail
        // fragment scrolls to its top.
        try {
            viewPager.setCurrentItem(tabIndex, true);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (tabIndex == tabIndex_skuDetailFragment)
                        skuDetailFragment.scrollTop();

                }
            }, 300);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the base activity's page bean with the current ids. These fields change as data
     * resolves, so the values depend on when the base class calls this.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCarId(carId);
        mPageBean.setSerialId(serialId);
        mPageBean.setOrderId(orderId);
        mPageBean.setCityId(cityId);
    }


    /**
     * Routes web page requests for login, new windows, payment and sharing to the matching
     * activities. The other callbacks do nothing here.
     */
    class OnWebViewListenerImpl implements OnWebViewListener {

        @Override
        public void onLogin(EPWebView webView, String redirectUrl) {

            Intent intent = new Intent(NewCarDetailActivity_V4Bak.this, LoginActivity.class);
            intent.putExtra("fromPage", 5);
            // The redirect and the web view are kept so they are available after login returns
            // with request code 1.
            redirectURL = redirectUrl;
            currentWebView = webView;
            startActivityForResult(intent, 1);

        }

        @Override
        public void onTitleBarControl(EPWebView webView, String title, String btnTitle, String btnUrl, int btnType, int showShare) {

        }

        @Override
        public void onPageFinished(EPWebView webView, String url) {

        }

        @Override
        public boolean onPageStarted(EPWebView webView, String url) {
            return false;
        }

        @Override
        public void onValueResult(String retValue, String tag) {

        }

        @Override
        public void onCityChange(String cityCode, String cityName) {

        }

        /**
         * Opens the target in a new web view screen for a result. A null or empty title becomes
         * "", and ISREF passes on whether the page reloads when closed.
         */
        @Override
        public void popNewWin(String targetUrl, String title, boolean closedIsRef) {

            Intent intent = new Intent(NewCarDetailActivity_V4Bak.this, WebViewActivity.class);
            intent.putExtra("url", targetUrl);
            intent.putExtra("ISREF", closedIsRef);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("titleText", title);
            } else {
                intent.putExtra("titleText", "");
            }
            startActivityForResult(intent, 5000);
        }

        /**
         * Payment runs through PayUtils, bound to the web view that asked for it.
         */
        @Override
        public void onPay(JSONObject payJson, EPWebView webView) {
            new PayUtils(NewCarDetailActivity_V4Bak.this, webView).doPay(payJson);
        }

        /**
         * ShareActivity.appendExtras copies the share bean into the intent before the share screen
         * opens.
         */
        @Override
        public void onShare(EPWebView webView, CallShareBean bean) {
            Intent intent = new Intent(NewCarDetailActivity_V4Bak.this, ShareActivity.class);
            ShareActivity.appendExtras(intent, bean);
            startActivity(intent);
        }

        @Override
        public void onClose(EPWebView webView) {

        }

        @Override
        public void onEvent(EPWebView webView, String eventId) {

        }

        @Override
        public void onPage(String url) {

        }
    }

}
