/*
 * Drives the screen for a paid car order that is collecting or has collected dealer quotations.
 * onActivityCreated builds the sort tabs and the broadcast receiver, then calls initParam, which
 * reads the order from the local OrderImpl store and fills the child views, and
 * initMapParamsAndDatas, which sorts dealers into map marker groups and builds the map animations
 * once. setOrder repeats both calls once the views exist. Quotation cards are rebuilt into
 * pay4SDetails by sortQuotationByType, keyed on currentSortType. Network callbacks write to the
 * store or to RecommendLoanView, and EventBus subscribers react to ticket selection and
 * dealer-contact events.
 */
package com.mivanix.maiche.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.innerscrollview.InnerScrollView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.FinancialQualificationActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.activity.PaidDetailV31Activity;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.FinanceProductBean;
import com.mivanix.maiche.bean.InterestedFinacialBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.OrderViewEnum;
import com.mivanix.maiche.bean.PriceListForMapBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.DefaultWebViewListener;
import com.mivanix.maiche.listener.OnFragmentListener;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.MapViewMarkHelper;
import com.mivanix.maiche.utils.PublicHttpRequestTool;
import com.mivanix.maiche.utils.QuotationListSortComparator;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.CCPhoneView;
import com.mivanix.maiche.view.CounselorView;
import com.mivanix.maiche.view.OrderHistoryView;
import com.mivanix.maiche.view.OrderInfoView;
import com.mivanix.maiche.view.RecommendLoanView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 已支付主订单界面
 *
 */
@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class CarOrderPaidMainV31Fragment extends BaseMaiCheFragment implements MapViewMarkHelper.PriceOrderSelectListener, RecommendLoanView.OnRecommendLoanListener {

    /**
     * Clicking this opens CarOrderPayCancelFragment for carOrderId, with this fragment passed as
     * its previous page, through onClick.
     */
    @ViewComponent(clickEventSource = true)
    private TextView payCancel; // 当前订单不想购买二次确认弹窗

    /**
     * Clicking this header toggles the map panel. onClick runs mapAnimDown when isShowMap is true
     * and mapAnimUp otherwise, and does nothing until both animators exist.
     */
    @ViewComponent(clickEventSource = true)
    private LinearLayout title4SLayout_1;

    /**
     * Not autowired. initMapParamsAndDatas looks it up itself, and a null value there is what
     * triggers the one-time creation of markHelper, the touch forwarding and every map animator.
     */
    @ViewComponent(isAutowire = false)
    private MapView mapView;// 地图
    /**
     * Dealers that sent a bare price (isQuotation "1") and have a non-zero latitude, keyed by
     * dealer ID. A later quotation from the same dealer replaces the earlier entry. updateParam
     * compares fresh data against this snapshot to pick which markers to add.
     */
    private Map<String, PriceListForMapBean> havePriceList;
    /**
     * Coordinates of dealers that took the order without quoting ("2") or gave up ("3"), keyed by
     * dealer ID. Only entries whose latitude parses to non-zero are stored.
     */
    private Map<String, LatLng> notHavePriceList;
    /**
     * initParam returns at once while this is null. Once it runs, mapLayout becomes this view's
     * parentScrollView.
     */
    private InnerScrollView map_innerScrollView;

    /**
     * Closes the screen only when the host is a PaidOrderActivity. Any other host ignores the
     * click.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    private static final String LOG_TAG = "CarOrderPaidMainV31Fragment";
    /**
     * Set by initParam, initMapParamsAndDatas and updateParam. The tab listener and
     * sortQuotationByType read it, so initParam must have run before a tab selection or a list
     * rebuild.
     */
    private OrderImpl mOrderImpl;
    /**
     * The order's full quotation list as last read from the store. initParam,
     * initMapParamsAndDatas and updateParam each overwrite it.
     */
    private List<QuotationInfoBean> quotationInfoBeans;
    /**
     * Request code for FinancialQualificationActivity. onActivityResult matches on it to mark the
     * loan panel's paperwork as submitted.
     */
    public static final int FINANCIAL_QUALIFICATION_COMMIT_RESULT = 903;// 资料提交...
    /**
     * Arrow icon that expands or collapses layoutTotalPriceDetail. setBaoJiaList111 hides it when
     * no quotation is listed.
     */
    @ViewComponent(id = R.id.iv_co_paid_main_total_price, clickEventSource = true)
    private ImageView ivShowHideTotalPriceDetail;// 报价显示/隐藏
    @ViewComponent(id = R.id.tv_co_paid_main_tips)
    private TextView tvTips;
    @ViewComponent(id = R.id.layout_co_paid_main_max_save_money)
    private LinearLayout layoutMaxSaveMoney;
    @ViewComponent(id = R.id.tv_co_paid_main_max_save_money)
    private TextView tvMaxSaveMoney;
    @ViewComponent(id = R.id.tv_co_paid_main_save_money_rules)
    private TextView tvSaveMoneyRules;
    @ViewComponent(id = R.id.layout_co_paid_main_next_what_to_do)
    private LinearLayout layoutNextToDo;// 去提车
    @ViewComponent(id = R.id.layout_co_paid_main_sort_quotation)
    private RelativeLayout layoutSortQuotation;
    @ViewComponent(id = R.id.layout_co_paid_main_total_price)
    private LinearLayout layoutTotalPrice;
    @ViewComponent(id = R.id.layout_co_paid_main_total_price_detail)
    private LinearLayout layoutTotalPriceDetail;// 报价详情
    @ViewComponent(id = R.id.recommend_loan_view)
    private RecommendLoanView recommendLoanView;
    /**
     * Full pixel height of layoutTotalPriceDetail, measured in a post() from initParam. openLayout
     * and closeLayout animate between 0 and this value, so while it is still 0 neither animation
     * changes the height.
     */
    private int layoutTotalPriceDetailHeight;
    /**
     * Public no-argument constructor, needed when the framework re-creates the fragment. mContext
     * stays null on this path.
     */
    public CarOrderPaidMainV31Fragment(){}
    /**
     * Sort type of the list now shown: 0 default, 1 bare price, 2 total price, -1 not built yet.
     * sortQuotationByType skips any call whose type equals this value, so setOrder and
     * loadRemoveData reset it to -1 to force the next rebuild.
     */
    private int currentSortType = -1;

    private LayoutInflater mInflater;
    private ScrollView mainScrollView;
    private String[] mTabStr;
    /**
     * Sticky copy of the sort tabs pinned under the title bar. The scroll listener built in
     * setBaoJiaList111 shows, slides or hides it.
     */
    private FrameLayout navigation_layout;
    private RelativeLayout relativeLayout1;
    /**
     * Tabs inside the scrolling content. Selecting one here is what actually re-sorts the list.
     */
    private TabLayout navigation_tabLayout;
    /**
     * Tabs in the sticky bar. Its listener only forwards the position to navigation_tabLayout,
     * which sorts and selects back. Selecting an already-selected tab raises no onTabSelected, so
     * the two listeners stop after one round trip.
     */
    private TabLayout title_navigation_tabLayout;
    /**
     * Slides bottomLayout from +201dp down to rest and shrinks the spacer mapOpenblockTV to 0.
     * Built once in initMapParamsAndDatas.
     */
    private ObjectAnimator mapAnimUp;
    /**
     * Slides bottomLayout from -201dp to rest and grows the spacer to 201dp. On its first run it
     * also starts the map intro sequence.
     */
    private ObjectAnimator mapAnimDown;
    private RelativeLayout mapImageLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout mapLayout;
    private TextView mapOpenblockTV;
    /**
     * Toggle state for the header click: true means the next click opens the map. The first-time
     * setup in initMapParamsAndDatas seeds it from the order's quoting-dealer count and may flip
     * it after scheduling an automatic opening.
     */
    private boolean isShowMap = true;
    /**
     * Set once the rotate animation has finished and the intro has tried to draw overlays.
     * initMapParamsAndDatas clears it after redrawing overlays, and updateParam adds markers only
     * while it is true.
     */
    private boolean isAnmiEnd = false;
    /**
     * Lets only the first mapAnimDown end start the fade-in and rotate intro. It is cleared right
     * after scheduling, so later openings just slide.
     */
    private boolean isShowAnim = true;

    private MapViewMarkHelper markHelper;// 地图控制
    /**
     * Lowest bare price seen so far, where 0 means none yet. The first price fills it and later
     * prices replace it only when lower. For example, 120000, 115000 and 118000 leave 115000.
     */
    private double lowestPrice = 0.0;

    @ViewComponent(clickEventSource = true, id = R.id.iv_help_bargain)
    private SimpleDraweeView mIvHelpBargain;


    /**
     * IDs of quotations the store reports as new for the order's new-message count. A card whose
     * ID is in this set shows the new-price icon.
     */
    private Set<String> newestQuotationIds;
    /**
     * Maps each quotation ID to its card's notify-dealer button. Every list build refills it, and
     * the EventBus subscribers look buttons up here by the ID they receive.
     */
    private HashMap<String, TextView> contactDealerMap;
    // 报价详情区域
    private LinearLayout pay4SDetails;
    /**
     * The one scroll listener kept on mainScrollView. Each card built removes the previous
     * listener before adding its own, so at most one stays registered.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that built the fragment. what 1 re-sorts with currentSortType; what 2 applies a dealer badge
     * bitmap that loaded in the background.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Because sortQuotationByType skips a repeat of the current type, this message
                // rebuilds the list only after currentSortType has been reset to -1.
                sortQuotationByType(currentSortType, false);
            } else if (msg.what == 2) {
                // The array layout is fixed by the image callback in setBaoJiaList111: the
                // ImageView, the Bitmap, the boxed int width, then the dealer-name layout.
                // Changing either side alone breaks these casts.
                Object[] objs = (Object[]) msg.obj;
                ImageView iv = (ImageView) objs[0];
                Bitmap bitmap = (Bitmap) objs[1];
                int layoutWidth = (int) objs[2];
                LinearLayout dealerName_layout = (LinearLayout) objs[3];
                // 对图片进行赋值
                iv.setImageBitmap(bitmap);
                // 对布局里的子控件进行重新定位
                dealerName_layout.setPadding(0, 0, layoutWidth, 0);
            }
        }
    };

    /**
     * Refresh for the whole order, requested by loadRemoveData. A non-null detail is written back
     * to the store under the saved user ID: the order, its quotations, sell-car records and ext
     * info. updateParam then re-reads everything from the store. A null response or unparsed
     * detail changes nothing.
     */
    private RESTCallBack<JSONObject> loadRemoveDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject array) {
            if (array != null) { // 接口请求成功
                // 更新本地缓存数据
                String userId = PreferenceTool.get("UserId");
                // Parsing is left to Tool.resolveOrderDetail. A null result skips both the store
                // writes and updateParam.
                OrderDetailBean bean = Tool.resolveOrderDetail(array);
                if (bean != null) {
                    OrderImpl impl = OrderImpl.getInstance(getMaiCheActivity());
                    impl.saveOrder(bean.getOrder(), userId);
                    impl.syncQuotationforOrder(bean.getQuotationList(), userId);
                    impl.syncSellCarRecordforOrder(bean.getSellCarRecordList(), userId);
                    impl.saveOrderExtInfoList(bean.getExtInfoList());
                    updateParam();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoveDataCallBack.onFailure", msg);
            // Only transport failures show the network-error toast. Server-side result errors are
            // just logged.
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadRemoveDataCallBack.onResultError", errorMsg);
        }
    };

    /**
     * Ad banner response. Only the first element of the array is read, and ImageUrl and LinkUrl
     * default to empty. If that element cannot be read as an object, both stay null and
     * showHelpBargain hides the banner.
     */
    private RESTCallBack<JSONArray> loadRemoteGetActivityCallBack = new RESTCallBack<JSONArray>() {
        @Override
        public void onSuccess(JSONArray responseInfo) {
            if (responseInfo != null && responseInfo.length() > 0) {
                String barginImgUrl = null;
                String bargainLinkUrl = null;
                try {

                    JSONObject obj = responseInfo.getJSONObject(0);
                    barginImgUrl = obj.optString("ImageUrl", "");
                    bargainLinkUrl = obj.optString("LinkUrl", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showHelpBargain(barginImgUrl, bargainLinkUrl);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteGetActivityCallBack.onFailure", msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadRemoteGetActivityCallBack.onResultError", errorMsg);
        }
    };


    /**
     * Order shown by this screen. setOrder and onActivityResult set it, and every store lookup and
     * request uses it.
     */
    private String carOrderId;


    private View view;
    private AutoHeightEPWebView description_webView;
    private CounselorView counselorView;
    private CCPhoneView ccPhoneView;
    private OrderInfoView orderInfoView;
    private OrderHistoryView orderHistoryView;



    /**
     * Set only by the one-argument constructor and not read in this class.
     */
    public Context mContext;
    public CarOrderPaidMainV31Fragment(Context context) {
        super();
        this.mContext = context;
    }


    private OrderBean orderBean;

    /**
     * Order matters here. Tabs are added before any listener is attached, so the automatic
     * selection of the first tab does not trigger a sort. contactDealerMap exists before initParam
     * can build cards into it. initParam sets mOrderImpl and orderBean, which
     * initMapParamsAndDatas then reads.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the @Subscriber methods below. onDestroy unregisters.
        EventBus.getDefault().register(this);
        this.description_webView.setShowProgressBar(false);
        this.description_webView.setOnWebViewListener(new DefaultWebViewListener(getMaiCheActivity()), false);
        // Index 0, 1 and 2 here line up with sort types 0, 1 and 2 in sortQuotationByType, which
        // also puts these labels into its analytics map.
        mTabStr = new String[]{getString(R.string.co_paid_main_sort_defalut), getString(R.string.co_paid_main_sort_lowest_bare_price), getString(R.string.co_paid_main_sort_lowest_total_price)};
        navigation_tabLayout.setTabMode(TabLayout.MODE_FIXED);
        navigation_tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        title_navigation_tabLayout.setTabMode(TabLayout.MODE_FIXED);
        title_navigation_tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Both tab rows get identical labels in the same order, so one position means the same
        // sort in either row.
        for (int i = 0; i < mTabStr.length; i++) {
            TabLayout.Tab tab = navigation_tabLayout.newTab().setText(mTabStr[i]);
            TabLayout.Tab titleTab = title_navigation_tabLayout.newTab().setText(mTabStr[i]);
            navigation_tabLayout.addTab(tab);
            title_navigation_tabLayout.addTab(titleTab);
        }
        contactDealerMap = new HashMap<>();
        // 广播接收者，接收报价状态变化通知
        if (mBroadcastReceiver == null) {
            // Reloads only when the broadcast carries this screen's order ID. Broadcasts for other
            // orders, or without an ID, are ignored.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.mivanix.maiche.action.quotationStatueChange")) {
                        String tempOrderId = intent.getStringExtra("orderId");
                        if (tempOrderId != null && tempOrderId.equals(carOrderId)) {
                            loadRemoveData(carOrderId);
                        }
                    }
                }
            };
            // Runs only when the receiver was just created, so a repeated onActivityCreated on the
            // same instance does not register it twice.
            registerBoradcastReceiver();
        }
        title_navigation_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                // Forwards the position. The real work happens in navigation_tabLayout's listener.
                navigation_tabLayout.getTabAt(tabPosition).select();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        navigation_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                // Sorts by tab position, mirrors the choice into the sticky row, then refreshes
                // newestQuotationIds. Since the refresh comes after the sort, the cards just built
                // use the previous set of new IDs.
                sortQuotationByType(tabPosition, false);
                title_navigation_tabLayout.getTabAt(tabPosition).select();
                newestQuotationIds = mOrderImpl.getAllNewQuotationIds(orderBean.getNewQuotationMessageNum());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        initParam();
        // 初始化地图标划的参数
        initMapParamsAndDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and keeps the inflater. All wiring waits for onActivityCreated, once the
        // IoC fields are bound.
        view = inflater.inflate(R.layout.fragment_car_order_paid_main_v_3_1, container, false);
        this.mInflater = inflater;
        return view;
    }

    // 点击事件处理
    @Override
    public void onClick(View v) {
        // Drops rapid repeat clicks on every view routed here.
        if (Tool.isFastDoubleClick()) {
            return;
        }

        if (v == payCancel) {// 弹窗“不想购买”
            CarOrderPayCancelFragment fragment = new CarOrderPayCancelFragment();
            fragment.setOrder(carOrderId);
            fragment.setPrevious(this);
            toShowFragment(fragment);
        } else if (v == btn_cancel) {
            FragmentActivity activity = getMaiCheActivity();
            if (activity instanceof PaidOrderActivity) {
                PaidOrderActivity paidActivity = (PaidOrderActivity) activity;
                paidActivity.finish();
            }
        } else if (v == title4SLayout_1) {
            // Before initMapParamsAndDatas has built the animators, header clicks do nothing.
            if (mapImageLayout == null || bottomLayout == null || mapAnimDown == null
                    || mapAnimUp == null) {
                return;
            }
            // Opening makes mapLayout visible before sliding. Closing only runs mapAnimUp and
            // leaves mapLayout's visibility as it is.
            if (isShowMap) {
                mapLayout.setVisibility(View.VISIBLE);
                isShowMap = false;
                mapAnimDown.start();
            } else {
                isShowMap = true;
                mapAnimUp.start();
            }
        }
        // Matched by ID after the view checks above. The total-price arrow is matched only here.
        switch (v.getId()) {
            case R.id.iv_co_paid_main_total_price:// 报价显示/隐藏
                // Collapse leaves the panel visible until closeLayout's animation ends. Expand
                // sets it visible first so the height animation from 0 can be seen.
                if (layoutTotalPriceDetail.getVisibility() != View.GONE) {
                    closeLayout();
                } else {
                    layoutTotalPriceDetail.setVisibility(View.VISIBLE);
                    ivShowHideTotalPriceDetail.setImageResource(R.drawable.car_info_up);
                    openLayout();
                }
                break;
            default:
                break;
        }
    }

    // 更新param参数
    @Override
    public void setOrder(String orderId) {
        // Resets the sort so the next list build is not skipped. Both re-initialisations run only
        // once the view and the map layouts exist. Before that, onActivityCreated runs them with
        // the new carOrderId.
        super.setOrder(orderId);
        this.carOrderId = orderId;
        currentSortType = -1;
        if (view != null && mapImageLayout != null && bottomLayout != null) {
            initParam();
            // 更新地图标示参数
            initMapParamsAndDatas();
        }
    }

    /**
     * Sorts the order's quotations into map groups by isQuotation: "1" becomes a priced marker,
     * "2" and "3" become unpriced points, and any other value is ignored. On the first call
     * (mapView still null) it also builds markHelper and every map animation. Later calls only
     * hand new marker data to markHelper.
     */
    private void initMapParamsAndDatas() {
        quotationInfoBeans = mOrderImpl.getQuotationListByOrder(carOrderId);
        // 封装车商标注信息
        havePriceList = new HashMap<String, PriceListForMapBean>();
        notHavePriceList = new HashMap<String, LatLng>();

        int notHavePriceCount = 0;
        for (int position = 0; position < quotationInfoBeans.size(); position++) {
            QuotationInfoBean quotationInfoBean = quotationInfoBeans.get(position);
            if ("1".equals(quotationInfoBean.getIsQuotation())) {
                // 有报价车商的处理
                PriceListForMapBean bean = new PriceListForMapBean();
                LatLng dealerPoint = null;

                // A latitude that parses to 0 means no location, so that dealer gets no marker. If
                // building the LatLng throws, the bean is still stored with a null point.
                if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
                    try {
                        dealerPoint = new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bean.setPriceOrderID(quotationInfoBean.getID());
                    bean.setPoint(dealerPoint);
                    bean.setPrice(Tool.intFormat(quotationInfoBean.getBarePrice()));
                    havePriceList.put(quotationInfoBean.getDealerId(), bean);
                    // 取最低报价
                    double tempPrice = Tool.parseDouble(quotationInfoBean.getBarePrice());
                    // Running minimum, for example 0 then 150000 gives 150000, and a later 149000
                    // replaces it. Only priced dealers with coordinates take part here, unlike
                    // updateParam.
                    if (lowestPrice > 0) {
                        if (lowestPrice > tempPrice) lowestPrice = tempPrice;
                    } else {
                        lowestPrice = tempPrice;
                    }
                }
            } else if ("2".equals(quotationInfoBean.getIsQuotation())) {
                // 接过单但是没有报价的处理(备选报价车商)
                if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
                    notHavePriceList.put(quotationInfoBean.getDealerId(), new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude())));
                }
            } else if ("3".equals(quotationInfoBean.getIsQuotation())) {
                notHavePriceCount++;
                // 放弃报价的处理
                if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
                    notHavePriceList.put(quotationInfoBean.getDealerId(), new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude())));
                }
            }
        }
        if (mapView == null) {
            // First-time setup starts here, and its result decides whether later calls skip this
            // block.
            mapView = (MapView) view.findViewById(R.id.mapView);
            markHelper = new MapViewMarkHelper(getMaiCheActivity(), mapView, havePriceList, notHavePriceList);
            // Touches anywhere on the root view go to markHelper, whose return value decides
            // whether the event is consumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return markHelper.onTouchEvent(event);
                }
            });
            // With no quoting dealers (null, the text "null" or "0"), isShowMap starts true, which
            // makes the setup further down open the map automatically.
            if (orderBean.getQuotationDealerNum() == null || orderBean.getQuotationDealerNum().equals("null") || "0".equals(orderBean.getQuotationDealerNum().trim())) {
                isShowMap = true;
            } else {
                isShowMap = false;
            }

            markHelper.setOnPriceOrderCallBack(this);
            // 创建地图的进场动画
            final ObjectAnimator rawMapAnmiClose = ObjectAnimator.ofFloat(mapImageLayout, "alpha", 1f, 0f).setDuration(1000);
            // Last step of the intro: fades the cover image out over one second, then removes it
            // from layout with GONE.
            rawMapAnmiClose.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    mapImageLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            // The spinning image of the intro sits inside mapLayout.
            final ImageView rotate = (ImageView) mapLayout.findViewById(R.id.rotateImg);
            final Animation animation = AnimationUtils.loadAnimation(getMaiCheActivity(), R.anim.image_rotate);
            // Plays the rotation once. Its end starts the fade-out and the overlay drawing.
            animation.setRepeatCount(0);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Skipped if the layouts were released before the rotation finished.
                    if (mapImageLayout != null && bottomLayout != null) {
                        rawMapAnmiClose.start();
                        try {
                            if (markHelper != null) {
                                // Errors from drawing overlays are swallowed, and isAnmiEnd is set
                                // anyway so later calls retry through initMapParamsAndDatas.
                                markHelper.initOverlay();
                            }
                        } catch (Exception e) {

                        }
                        isAnmiEnd = true;
                    }
                }
            });
            // Fades the cover image in over one second, then starts the rotation. Intro order:
            // slide down, 300 ms pause, fade in, rotate, fade out with overlays.
            final ObjectAnimator rawMapAnmiOpen = ObjectAnimator.ofFloat(mapImageLayout, "alpha", 0f, 1.0f).setDuration(1000);

            rawMapAnmiOpen.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    rotate.startAnimation(animation);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });

            // bottomLayout starts 201dp above its resting place and eases down over 500 ms, while
            // the start listener grows the spacer to the same 201dp.
            mapAnimDown = ObjectAnimator.ofFloat(bottomLayout, "translationY", -DeviceUtil.dip2px(getMaiCheActivity(), 201), 0).setDuration(500);
            mapAnimDown.setInterpolator(new DecelerateInterpolator());

            // The reverse slide starts 201dp below rest and accelerates into place over 500 ms, as
            // the spacer collapses to 0.
            mapAnimUp = ObjectAnimator.ofFloat(bottomLayout, "translationY", DeviceUtil.dip2px(getMaiCheActivity(), 201), 0).setDuration(500);
            mapAnimUp.setInterpolator(new AccelerateInterpolator());
            mapAnimDown.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    // Grows the spacer to exactly the 201dp the slide covers, at full parent
                    // width.
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mapOpenblockTV.getLayoutParams(); //取控件tv当前的布局参数
                    linearParams.height = DeviceUtil.dip2px(getMaiCheActivity(), 201);// 控件的高强制设成201dp
                    linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;// 控件的宽填满父布局
                    mapOpenblockTV.setLayoutParams(linearParams);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Only the first completed opening plays the intro. The flag is cleared at
                    // once so the intro is not scheduled again.
                    if (isShowAnim) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Checked again after the 300 ms delay, since the layouts may be
                                // gone by then.
                                if (mapImageLayout != null && bottomLayout != null) {
                                    mapImageLayout.setVisibility(View.VISIBLE);
                                    rawMapAnmiOpen.start();
                                }
                            }
                        }, 300);
                        isShowAnim = false;
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            mapAnimUp.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    // Collapses the spacer to 0 height as the panel slides back.
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mapOpenblockTV.getLayoutParams(); //取控件tv当前的布局参数
                    linearParams.height = 0;// 控件的高强制设成0
                    linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;// 控件的宽填满父布局
                    mapOpenblockTV.setLayoutParams(linearParams);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            try {
                // A null or true tag means mapLayout has not been set up yet. The tag is set to
                // false so this block runs once per mapLayout. With isShowMap true the map opens
                // itself after one second, and the flag flips so the next header click closes it.
                if (mapLayout.getTag() == null || (Boolean) mapLayout.getTag()) {
                    if (isShowMap) {
                        // 延时展开地图
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mapImageLayout != null && bottomLayout != null) {
                                    mapAnimDown.start();
                                }
                            }
                        }, 1000);
                        isShowMap = false;
                    } else {
                        // With quoting dealers present the map stays shut, and the flag turns true
                        // so the first header click opens it.
                        isShowMap = true;
                    }
                    mapLayout.setTag(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-reads the quotations. With none at all, the first-time call ends here and no
            // marker data is handed over.
            mOrderImpl = OrderImpl.getInstance(getContext());
            quotationInfoBeans = mOrderImpl.getQuotationListByOrder(carOrderId);
            if (quotationInfoBeans == null || quotationInfoBeans.size() < 1) {
                return;
            }
        }
        // Markers are refreshed only when there are at least two quotations. Zero or one leaves
        // markHelper as it is. After the intro has drawn overlays once, this redraws them a single
        // time and clears isAnmiEnd.
        if (mapView != null && quotationInfoBeans.size() > 1) {
            markHelper.initMap(havePriceList, notHavePriceList);
            if (isAnmiEnd) {
                markHelper.initOverlay();
                isAnmiEnd = false;
            }
        }
    }

    /**
     * 初始化
     */
    private void initParam() {
        // Needs an order ID, an attached activity and bound views. Missing any of them leaves the
        // screen untouched.
        if (TextUtils.isEmpty(carOrderId) || getMaiCheActivity() == null || map_innerScrollView == null) {// 参数不全直接返回
            return;
        }

        mOrderImpl = OrderImpl.getInstance(getContext());
        orderBean = mOrderImpl.getOrderById(carOrderId);
        // A missing or partial order keeps mainScrollView as it was, so nothing half-filled is
        // shown.
        if (orderBean == null || !orderBean.isFullData()) {
            return;
        }

        mainScrollView.setVisibility(View.VISIBLE);
        if (recommendLoanView != null) {
            recommendLoanView.setFragment(this);
            recommendLoanView.setRecommendLoanListener(this);
        }

        // Sell types "1" and "3" fetch finance products at once and hide the order-info view.
        // Every other type hides the loan panel and shows order info. Types "0" and "2" may still
        // load products below once quoted.
        if (orderBean.getSellType().equals("1") || orderBean.getSellType().equals("3")) {
            loadFinanceProducts("");
            orderInfoView.isShowOrderInfoView(false);
        } else {
            recommendLoanView.setVisibility(View.GONE);
            orderInfoView.isShowOrderInfoView(true);
        }

        newestQuotationIds = mOrderImpl.getAllNewQuotationIds(orderBean.getNewQuotationMessageNum());
        // Lets the map's inner scroller take touches that would otherwise scroll the page.
        map_innerScrollView.parentScrollView = mapLayout;
        counselorView.setParams(carOrderId, this);

        Tool.loadDescriptionHtmlData(MaiCheApplication.mApp, orderBean, description_webView);
        orderInfoView.setParams(orderBean);
        orderHistoryView.setParams(orderBean);
        ccPhoneView.setParams(orderBean);
        quotationInfoBeans = mOrderImpl.getQuotationListByOrder(carOrderId);
        // 测量报价详情区域的高度

        layoutTotalPriceDetail.post(new Runnable() {
            @Override
            public void run() {
                if (layoutTotalPriceDetail.getMeasuredHeight() > 0) {
                    layoutTotalPriceDetailHeight = layoutTotalPriceDetail.getMeasuredHeight();
                } else {
                    layoutTotalPriceDetail.measure(0, 0);
                    layoutTotalPriceDetailHeight = layoutTotalPriceDetail.getMeasuredHeight();
                }
            }
        });

        // Server time in milliseconds. Subtracting it from the close time and dividing by 1000
        // gives whole seconds left.
        long serverTime = MaiCheApplication.mApp.getServerTime();// 取服务器当前时间
        long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(orderBean.getCloseQuotationTime());// 订单设置的关闭时间

        // While quoting, cards are built only if some dealer is quoting and at least one whole
        // second remains. For example, 999 ms left gives 0 and shows nothing. Once quoted, cards
        // are always built, and types "0" and "2" also load finance products. Every other order
        // view builds nothing here.
        switch (orderBean.getOrderView()) {
            // 已带票,正在报价，报价中（即未提交车商接单号，也未超过设置的关闭报价时间）
            case GotTicket_Quoting:
                if (!(orderBean.getQuotationDealerNum() == null || orderBean.getQuotationDealerNum().equals("null") || "0".equals(orderBean
                        .getQuotationDealerNum().trim())) && ((timeOut - serverTime) / 1000) > 0) {
                    setBaoJiaList();
                }
                break;
            // 已报价
            case GotTicket_Quoted:
                setBaoJiaList();
                if (orderBean.getSellType().equals("0") || orderBean.getSellType().equals("2")) {
                    loadFinanceProducts("");
                }
                break;
        }

        // 广告
        loadRemoteGetActivity();
    }

    // 向上拖显示标题栏
    private void pullShowNavigationBar() {
        // Changes visibility only when it differs, so repeated scroll events do not re-apply it.
        if (navigation_layout.getVisibility() != View.VISIBLE) {
            navigation_layout.setVisibility(View.VISIBLE);
        }
    }

    // 向下拖关闭标题栏
    private void closeNavigationBar() {
        // Hides the sticky bar only if it is not already GONE.
        if (navigation_layout.getVisibility() != View.GONE) {
            navigation_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers on the host activity, not the fragment. onDestroy unregisters from the same
     * activity.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.mivanix.maiche.action.quotationStatueChange");
        getMaiCheActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // 排序
    private void setBaoJiaList() {
        // Rebuilds with the current sort. Unless currentSortType is -1, the call returns without
        // rebuilding, because sortQuotationByType skips a repeat type.
        sortQuotationByType(currentSortType, false);
    }

    /**
     * An empty URL or the text "null" hides the banner. Otherwise the banner's width-to-height
     * ratio is fixed at 5.357143, so a 1080 px wide view is about 202 px tall, and the image is
     * stretched to fit.
     */
    private void showHelpBargain(final String bargainImgUrl, final String bargainLinkUrl) {
        if (TextUtils.isEmpty(bargainImgUrl) || "null".equalsIgnoreCase(bargainImgUrl)) {
            mIvHelpBargain.setVisibility(View.GONE);// 无数据时隐藏
        } else {
            mIvHelpBargain.setVisibility(View.VISIBLE);
            mIvHelpBargain.setAspectRatio(5.357143f);
            mIvHelpBargain.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            BitmapHelp.display(mIvHelpBargain, bargainImgUrl);
            mIvHelpBargain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Tool.isFastDoubleClick()) {// 防多次点击
                        return;
                    }
                    // The click listener reads the captured link. An empty or "null" link makes
                    // clicks do nothing while the image still shows.
                    if (!TextUtils.isEmpty(bargainLinkUrl) && !"null".equalsIgnoreCase(bargainLinkUrl)) {
                        Tool.showActivityByURI(getMaiCheActivity(), bargainLinkUrl);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds every quotation card in the given order, in pay4SDetails. Per card it sets badges,
     * stock, prices, tax and insurance totals, remarks, replacement subsidy and button actions. It
     * also re-registers the sticky-tab scroll listener, and at the end shows the maximum saving
     * and marks a unique lowest bare price.
     */
    private void setBaoJiaList111(List<QuotationInfoBean> quotationInfoBeanList) {
        pay4SDetails.removeAllViews();
        Tool.parseInt(orderBean.getNewQuotationMessageNum());
        // 如果有报价显示底纹
        if (quotationInfoBeanList.size() > 0) {
            ivShowHideTotalPriceDetail.setVisibility(View.VISIBLE);
            layoutTotalPriceDetail.setVisibility(View.GONE);// 全部车商底部价格列表隐藏
            tvTips.setVisibility(View.VISIBLE);
            layoutSortQuotation.setVisibility(View.VISIBLE);
            layoutMaxSaveMoney.setVisibility(View.VISIBLE);
            layoutNextToDo.setVisibility(View.VISIBLE);
        } else {
            ivShowHideTotalPriceDetail.setVisibility(View.GONE);
            ivShowHideTotalPriceDetail.setImageResource(R.drawable.car_info_down);
            layoutTotalPriceDetail.setVisibility(View.VISIBLE);// 全部车商底部价格列表显示
            tvTips.setVisibility(View.GONE);
            layoutSortQuotation.setVisibility(View.GONE);
            layoutMaxSaveMoney.setVisibility(View.GONE);
            layoutNextToDo.setVisibility(View.GONE);
        }

        // 最低裸车报价
        TextView minPrice_textView = null;
        boolean haveSamePrice = false;
        // minPrice starts at the float maximum, so the first parsed price always becomes the
        // minimum. haveSamePrice is true only while a later card ties the current minimum. For
        // example 100, 100, 90 ends with no tie, while 90, 100, 90 ends tied.
        float minPrice = Float.MAX_VALUE;
        // 车商报价合计
        int quotationCount = 0;

        for (int position = 0; position < quotationInfoBeanList.size(); position++) {
            final QuotationInfoBean bean;
            bean = quotationInfoBeanList.get(position);
            // A null entry stops the whole build, so the saving figure and the lowest-price icon
            // are not updated either.
            if (bean == null) {
                return;
            }
            // Only quoted entries ("1") get cards.
            if (!"1".equals(bean.getIsQuotation())) {
                continue;
            }

            // 布局对象
            View convertView = mInflater.inflate(R.layout.view_4s_item_paid_3_1, null);
            final LinearLayout layoutQuotationInfo = (LinearLayout) convertView.findViewById(R.id.layout_quotation_card_quotation_info);
            // The quotation ID tag lets priceListLocation find this card with findViewWithTag.
            convertView.setTag(bean.getID());

            // 列表内容
            layoutQuotationInfo.setTag(R.id.QuotationInfoBeanInListId, bean);
            // 车商
            ImageView ivIsNewPrice = (ImageView) layoutQuotationInfo.findViewById(R.id.iv_quotation_card_is_new_price);

            // Shows the new-price icon only when the card's ID is in newestQuotationIds.
            if (newestQuotationIds != null && !newestQuotationIds.isEmpty() && newestQuotationIds.contains(bean.getID())) {
                ivIsNewPrice.setVisibility(View.VISIBLE);
            } else {
                ivIsNewPrice.setVisibility(View.GONE);
            }
            TextView tvDealerName = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_dealer_name);
            tvDealerName.setText(bean.getDealerShortName());// dealer短名
            final LinearLayout dealerLevel_layout = (LinearLayout) layoutQuotationInfo.findViewById(R.id.layout_quotation_card_dealer_icons);
            final LinearLayout dealerName_layout = (LinearLayout) layoutQuotationInfo.findViewById(R.id.layout_quotation_card_dealer_name_4s_icon);

            // 动态添加车商标志图片
            String dealerSignage = bean.getDealerSignage();
            String[] dss = null;
            // Dealer signage is a comma-separated list of image sources, one badge per item.
            if (!TextUtils.isEmpty(dealerSignage)) {
                dss = dealerSignage.split(",");
            }
            dealerLevel_layout.removeAllViews();
            if (dss != null && dss.length > 0) {
                // Each badge slot is width + 2 × mid wide and width tall, with mid padding on both
                // sides.
                final int width = getResources().getDimensionPixelSize(R.dimen.margin_85dp);
                final int mid = getResources().getDimensionPixelSize(R.dimen.margin_2dp);
                final int left = getResources().getDimensionPixelSize(R.dimen.margin_12dp);
                for (int j = 0; j < dss.length; j++) {
                    final ImageView iv = new ImageView(getMaiCheActivity());
                    int lw = width + mid * 2;
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(lw, width);
                    iv.setLayoutParams(layoutParams);
                    iv.setPadding(mid, 0, mid, 0);
                    dealerLevel_layout.addView(iv);
                    // 加载图片
                    ImageUtil.loadBitMap(MaiCheApplication.mApp, dss[j], new ImageUtil.ImageLoadCallBack() {
                        @Override
                        public void onSucess(Bitmap bitmap) {
                            if (bitmap != null) {
                                // Computed when each bitmap arrives, from the count of badge views
                                // added so far, loaded or not. For example, with width 255, mid 6
                                // and left 36 px, two badges give 2 × 267 + 36 = 570 px of right
                                // padding.
                                int layoutWidth = dealerLevel_layout.getChildCount() * (mid * 2 + width) + left;
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = new Object[]{iv, bitmap, layoutWidth, dealerName_layout};
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                        }
                    });
                }
            }
            // 是否为4S店
            ImageView ivDealer4sIcon = (ImageView) layoutQuotationInfo.findViewById(R.id.img_quotation_card_dealer_4s_icon);
            // Business model "1" shows the 4S icon. Null or any other value hides it.
            if (bean.getDealerBusinessModelId() != null && bean.getDealerBusinessModelId().equals("1")) {
                ivDealer4sIcon.setVisibility(View.VISIBLE);// 显示该图标
            } else {
                ivDealer4sIcon.setVisibility(View.GONE);
            }

            if (orderBean.getSellType().equals("1") || orderBean.getSellType().equals("3")) {
                if (bean.getHaveFinance() == 1) {
                }
            } else {
                if (orderBean.getOrderView() == OrderViewEnum.GotTicket_Quoted) {
                    if (bean.getHaveFinance() == 1) {
                    }
                }
            }

            TextView tvStock = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_stock);
            tvStock.setText(bean.getHasStock45());
            // Stock status "3" is shown in orange and anything else in black. isAdded() guards
            // getResources(), which needs the fragment attached.
            if ("3".equals(bean.getHasStockStatus())) {
                if (isAdded()) {
                    tvStock.setTextColor(getResources().getColor(R.color.orange_v20));
                }
            } else {
                if (isAdded()) {
                    tvStock.setTextColor(getResources().getColor(R.color.black));
                }
            }
            TextView tvBarePrice = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_bare_price);
            TextView tvBarePriceLabel = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_bare_price_label);
            // 取最低裸车报价
            try {
                // A bare price that fails to parse is left out of the minimum but still shown.
                float p = Float.parseFloat(bean.getBarePrice());
                if (p < minPrice) {
                    minPrice = p;
                    minPrice_textView = tvBarePriceLabel;
                    haveSamePrice = false;
                } else if (p == minPrice) {
                    haveSamePrice = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            tvBarePrice.setText(StringUtil.formatStringToMoney(bean.getBarePrice()));
            TextView tvTimeOutTime = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_time_out_time);
            // Turns the validity time into month-day form after the "valid until" label.
            String strTimeOutTime = DateTimeUtil.formatTimeStr(bean.getTimeOutTime(), "yyyy/MM/dd HH:mm:ss", "M-dd");
            tvTimeOutTime.setText("有效期至" + strTimeOutTime);
            // 裸车价明细部分内容
            // 购置税
            TextView tvTaxAndFee = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_item_tax_and_fee);
            // Each fee is turned into an int before adding, so a purchase tax of 8500 and a travel
            // tax of 300 show as the formatted 8800.
            int purchaseTax = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean.getPurchaseTax()));
            int travelTax = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean.getTravelTax()));
            String strTaxAndFee = StringUtil.formatStringToMoney(String.valueOf(purchaseTax + travelTax));
            tvTaxAndFee.setText(strTaxAndFee);
            // 交强险+商业险
            TextView tvInsurance = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_item_insurance);
            int forceIns = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean.getForceIns()));
            int insAmount = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean.getInsAmount()));
            String strInsurance = StringUtil.formatStringToMoney(String.valueOf(forceIns + insAmount));
            tvInsurance.setText(strInsurance);
            // 其他
            TextView tvOther = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_item_other);
            String strOther = StringUtil.formatStringToMoney(String.valueOf(StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean
                    .getLicenseFee()))));
            tvOther.setText(strOther);
            // 合计
            TextView tvTotal = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_item_total);
            tvTotal.setText(StringUtil.formatStringToMoney(bean.getTotalAmount()));
            // 其他费用备注
            LinearLayout layoutAdditionalRemarks = (LinearLayout) layoutQuotationInfo.findViewById(R.id.layout_quotation_card_additional_remarks);
            // Remarks that are null or "--" hide the whole remarks row.
            if (StringUtil.strIsNull(bean.getAdditional()) || "--".equals(bean.getAdditional())) {
                layoutAdditionalRemarks.setVisibility(View.GONE);
            } else {
                layoutAdditionalRemarks.setVisibility(View.VISIBLE);
                TextView tvAdditionalRemarks = (TextView) layoutQuotationInfo.findViewById(R.id.tv_quotation_card_additional_remarks);
                tvAdditionalRemarks.setText(bean.getAdditional());
            }
            // 置换补差
            LinearLayout layoutReplaceSub = (LinearLayout) layoutQuotationInfo.findViewById(R.id.layout_quotation_card_replace_sub);
            TextView tvReplaceSub = (TextView) layoutQuotationInfo.findViewById(R.id.tv_qutation_card_replace_sub);
            // This is a substring test on "0,1" and "2,3", so "0" or "1" hides the subsidy row and
            // "2" or "3" shows it. Any other value keeps the inflated visibility.
            if ("0,1".contains(orderBean.getSellType())) {
                layoutReplaceSub.setVisibility(View.GONE); // 全款/贷款
            } else if ("2,3".contains(orderBean.getSellType())) {
                // 置换
                tvReplaceSub.setText(String.format(getResources().getString(R.string.co_paid_main_sort_replace_sub),
                        StringUtil.formatStringToMoney(bean.getReplaceSub())));
                layoutReplaceSub.setVisibility(View.VISIBLE);
            }

            // The status bar height is taken off window Y values in the scroll listener.
            final int subHeight = DeviceUtil.getStatusBarHeight(getMaiCheActivity());

            // Every card replaces the listener, so after the loop exactly one is registered. Every
            // version reads the same shared views, so the last one behaves like the others.
            if (scrollChangedListener != null) {
                mainScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            }
            // Once navigation_tabLayout reaches the line under the title bar and status bar, the
            // sticky bar shows. scrollY is how far the bottom of pay4SDetails sits below that
            // line. For example, with title 150, status 60 and bar 120 px, a bottom at 300 gives
            // 90, so setY(-30) pushes the bar partly up. A bottom above 210 hides it.
            scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    int titleHeight = relativeLayout1.getHeight();
                    int pay4SDetailsHeight = pay4SDetails.getHeight();
                    int navigationHeight = navigation_layout.getHeight();
                    int[] locations = new int[2];
                    int[] payDetaiLocations = new int[2];
                    pay4SDetails.getLocationInWindow(payDetaiLocations);
                    navigation_tabLayout.getLocationInWindow(locations);
                    if (locations[1] - titleHeight - subHeight <= 0) {
                        pullShowNavigationBar();
                        int scrollY = pay4SDetailsHeight + payDetaiLocations[1] - titleHeight - subHeight;
                        if (scrollY >= navigationHeight) {
                            navigation_layout.setY(0);
                            navigation_layout.setVisibility(View.VISIBLE);
                        } else if (scrollY < navigationHeight && scrollY >= 0) {
                            navigation_layout.setY(scrollY - navigationHeight);
                        }
                        if (scrollY < 0) {
                            navigation_layout.setY(0);
                            navigation_layout.setVisibility(View.GONE);
                        }
                    } else {
                        closeNavigationBar();
                    }
                }
            };
            mainScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

            // 事件处理
            layoutQuotationInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (Tool.isFastDoubleClick()) {// 防多次点击
                        return;
                    }
                    QuotationInfoBean infoBean = (QuotationInfoBean) layoutQuotationInfo.getTag(R.id.QuotationInfoBeanInListId);
                    if (infoBean != null) {
                        lookQuotationInfo(infoBean.getID());
                    }
                }
            });
            TextView btnGetVoucher = (TextView) layoutQuotationInfo.findViewById(R.id.btn_quotation_card_get_voucher);
            // Records an analytics click with the pick-and-pay label, then opens the payment
            // confirmation for this quotation.
            btnGetVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Tool.isFastDoubleClick()) {// 防多次点击
                        return;
                    }
                    QuotationInfoBean infoBean = (QuotationInfoBean) layoutQuotationInfo.getTag(R.id.QuotationInfoBeanInListId);
                    if (infoBean != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("event_click", getResources().getString(R.string.pick_and_pay_car));
                        StatisticalCollection.onEventEx(getMaiCheActivity(), "order_event_click", map, CalnenixDC.WTEventType.Click, CarOrderPaidMainV31Fragment.class.getName());
                        // 提车并付款
                        pickAndPayTheCar(infoBean.getID());
                    }
                }
            });

            // 通知车商
            TextView btnNotify4S = (TextView) layoutQuotationInfo.findViewById(R.id.btn_quotation_card_notify_4s);
            String quotationId = bean.getID();
            contactDealerMap.put(quotationId, btnNotify4S);
            // Contact status 0 gets a live notify button. Any other value greys it out with no
            // listener. Padding is set after each background change because setBackgroundResource
            // applies the drawable's own padding.
            if (bean.getContactStatus() == 0) {// 0=未操作联系状态；1=已操作联系状态；
                btnNotify4S.setBackgroundResource(R.drawable.quotation_info_notify_selector);
                btnNotify4S.setPadding(30, 0, 30, 0);
                btnNotify4S.setText("通知商家联系我");
                btnNotify4S.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 接口请求
                        PublicHttpRequestTool publicHttpRequestTool = new PublicHttpRequestTool(getMaiCheActivity());
                        // Sends the contact request for this order and quotation with value 1. The
                        // button itself is greyed only by the EventBus subscribers below.
                        publicHttpRequestTool.sendSetDealerContact(orderBean.getOrderID(), quotationId, 1);
                    }
                });
            } else {
                btnNotify4S.setTextColor(getResources().getColor(R.color.grey_c5d0e5));
                btnNotify4S.setBackgroundResource(R.drawable.quotation_info_card_notify_grey);
                btnNotify4S.setPadding(30, 0, 30, 0);
                btnNotify4S.setText("已通知商家联系您");
                btnNotify4S.setOnClickListener(null);
            }

            pay4SDetails.addView(convertView);
            quotationCount++;
        }

        // 最大省钱数 = 市场价 - 最低裸车报价 + 优惠券抵扣金额
        showMaxSaveMoney(orderBean.getReferPrice(), minPrice, orderBean.getCouponsAmount());

        // The lowest-price icon is added only when a single card holds the minimum and more than
        // one card was built.
        if (!haveSamePrice && minPrice_textView != null && quotationCount > 1) {
            minPrice_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dealerprice_lower, 0, 0, 0);
            minPrice_textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_10dp));
        }
    }

    /**
     * Builds a small finance badge: a wrap-content label with a 16dp left margin, 8dp side and 6dp
     * vertical padding, a drawable background and a fixed red text color.
     */
    private TextView createFinanceIconView() {
        int vPadding = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_6dp);
        int hPadding = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_8dp);
        TextView tvFinance = new TextView(getMaiCheActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_16dp);
        tvFinance.setLayoutParams(params);
        tvFinance.setText("易鑫车贷");
        tvFinance.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMaiCheActivity().getResources().getDimension(R.dimen.font_22px));
        tvFinance.setBackgroundResource(R.drawable.img_yixin_carloan);
        tvFinance.setTextColor(Color.parseColor("#E9474D"));
        tvFinance.setPadding(hPadding, vPadding, hPadding, vPadding);
        return tvFinance;
    }

    // （有效报价）查看车商报价详情
    private void lookQuotationInfo(String quotationId) {
        // Opens the quotation detail page with request code 99. onActivityResult handles what it
        // returns.
        Intent intent = new Intent(getMaiCheActivity(), PaidDetailV31Activity.class);
        intent.putExtra("orderId", orderBean.getOrderID());
        intent.putExtra("quotationInfoBeanId", quotationId);
        startActivityForResult(intent, 99);
    }

    private void pickAndPayTheCar(String quotationId) {
        // Shows the payment confirmation in R.id.mainframe with the quotation ID, the order ID and
        // the ticketed-flow flag. onNext and onActivityResult build the same fragment the same
        // way.
        CarOrderConfirmPayInfoFragment f = new CarOrderConfirmPayInfoFragment(getMaiCheActivity());
        Bundle bundle = new Bundle();
        bundle.putString("quotationId", quotationId);
        bundle.putString("orderId", orderBean.getOrderID());
        bundle.putBoolean("isGotTickedFlow", true);
        f.setArguments(bundle);
        f.setOrder(orderBean.getOrderID());
        f.setPrevious(this);
        f.show(getMaiCheActivity(), R.id.mainframe);
    }

    // 金额单位转换(元为单位>>万元为单位)，并保留两位小数
    public String intFormatForMoney(String money) {
        // Converts yuan to ten-thousands with two decimals. For example, "123456" becomes 12.3456,
        // then "12.35" under DecimalFormat's default half-even rounding, shown with the currency
        // symbol and a 万 suffix. Empty or "0" gives the symbol plus "0万". Text that BigDecimal
        // cannot parse is returned unchanged after logging.
        try {
            if (TextUtils.isEmpty(money) || "0".equals(money.trim())) {
                money = Tool.getRMBSymbol() + "0万";
            } else {
                BigDecimal bd = new BigDecimal(money);
                // An exact division by 10000 always ends, so BigDecimal.divide without a scale
                // cannot throw here.
                bd = bd.divide(new BigDecimal(10000));
                DecimalFormat df = new DecimalFormat(",###,###.00");
                money = Tool.getRMBSymbol() + df.format(bd) + "万";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("intFormatForMoney", e.toString() + " -> " + money);
        }

        return money;
    }

    /**
     * 点击报价列表前往对应条目的位置
     *
     * @param quotationInfoID
     */
    public void priceListLocation(String quotationInfoID) {
        // Scrolls to the card tagged with this ID, adding 201dp for the map area, and flashes its
        // boldView. Alpha goes 0→1→0 over one second, and the view is hidden again at the end. If
        // no card has the tag, the lookup throws and the exception is only logged.
        try {
            final View bold = pay4SDetails.findViewWithTag(quotationInfoID).findViewById(R.id.boldView);
            // 滚动到该条目的位置，另加地图区域的高度
            int toPoint = pay4SDetails.getTop() + pay4SDetails.findViewWithTag(quotationInfoID).getTop() + DeviceUtil.dip2px(getMaiCheActivity(), 201);
            mainScrollView.scrollTo(0, toPoint);
            // 条目闪烁方法
            bold.setVisibility(View.VISIBLE);
            ObjectAnimator tempAnmi = ObjectAnimator.ofFloat(bold, "alpha", 0f, 1f, 0f).setDuration(1000);
            if (bold != null) {
                tempAnmi.start();
                tempAnmi.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        bold.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by markHelper when a map marker is picked, with the quotation ID stored in
     * PriceListForMapBean.
     */
    @Override
    public void onPriceOrderSeleced(String priceOrderId) {
        priceListLocation(priceOrderId);
    }

    @Override
    public void onIntrest(String productId, String quotationId, String price) {
        addInterestedFinacialProduct(productId, quotationId, price);
    }

    @Override
    public void onShowIntrestedList() {
        // Shows the interested plans cached by the last loadInterestedFinacialList success.
        showInterestedFinacialExplainDialog(getMaiCheActivity());
    }

    @Override
    public void onReloadProduct(String price) {
        // Refetches products for an explicit car price, which overrides the lowest-price choice in
        // loadFinanceProducts.
        loadFinanceProducts(price);
    }

    @Override
    public void onShowSupportDealer(QuotationInfoBean bean) {
        // Opens the dealer picker with the currently chosen quotation checked.
        showSupportLoanDealer(getMaiCheActivity(), bean);
    }

    @Override
    public void onReGetProduct(String price) {
    }

    /**
     * EventBus entry for the "OnSelectedTicket" tag. It builds the same confirmation fragment as
     * pickAndPayTheCar but shows it only while an activity is attached.
     */
    @Subscriber(tag = "OnSelectedTicket")
    private void onNext(String quotationId) {
        CarOrderConfirmPayInfoFragment f = new CarOrderConfirmPayInfoFragment(getMaiCheActivity());
        Bundle bundle = new Bundle();
        bundle.putString("quotationId", quotationId);
        bundle.putString("orderId", orderBean.getOrderID());
        bundle.putBoolean("isGotTickedFlow", true);
        f.setArguments(bundle);
        f.setOrder(orderBean.getOrderID());
        f.setPrevious(this);
        if (getMaiCheActivity() != null) {
            f.show(getMaiCheActivity(), R.id.mainframe);
        }
    }

    /**
     * Acts only on RESULT_OK. Code 99 comes from the quotation detail page, 901 tells the
     * OrderActivityImpl host to reset its fragment, 5000 is ignored, and the qualification code
     * marks submitted paperwork on the loan panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 99) {// 返回信息
                Bundle b = data.getExtras();
                String str = b.getString("paid4s");
                String quotationId = b.getString("quotationId");
                // A "close" reply from the detail page ends the whole activity.
                if (!TextUtils.isEmpty(str) && "close".equals(str)) {
                    getMaiCheActivity().finish();
                } else {
                    // If this screen lost its order ID, it is taken from the result and setOrder
                    // re-initialises the page. If the ID is still empty, the user is told to retry
                    // and the activity closes.
                    if (TextUtils.isEmpty(carOrderId)) {
                        String orderId = b.getString("orderId");
                        carOrderId = orderId;
                        setOrder(carOrderId);
                    }
                    if (TextUtils.isEmpty(carOrderId)) {
                        PopupUtil.showToast(getContext(), "操作失败，请重试");
                        getMaiCheActivity().finish();
                    } else {
                        // A non-cancelable progress dialog covers the switch to the confirmation
                        // page. ProgressDialog.show already displays it before the extra show()
                        // call.
                        final ProgressDialog dialog = ProgressDialog.show(getContext(), "", "请稍候...", true, false);
                        dialog.show();
                        // 新的下单
                        CarOrderConfirmPayInfoFragment f = new CarOrderConfirmPayInfoFragment(getMaiCheActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("quotationId", quotationId);
                        bundle.putString("orderId", carOrderId);
                        bundle.putBoolean("isGotTickedFlow", true);
                        f.setArguments(bundle);
                        f.setOrder(carOrderId);
                        f.setPrevious(this);
                        f.show(getMaiCheActivity(), R.id.mainframe);
                        // The dialog is dismissed 500 ms after the new fragment reports
                        // onActivityCreated. That callback is the only thing that closes the
                        // dialog.
                        f.setOnFragmentListener(new OnFragmentListener() {
                            @Override
                            public void onActivityCreated() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 500);
                            }
                        });
                    }
                }
            } else if (requestCode == 901) {
                ((OrderActivityImpl) getMaiCheActivity()).onSetFragment(carOrderId);
            } else if (requestCode == 5000) {
                // 无需处理
            } else if (requestCode == FINANCIAL_QUALIFICATION_COMMIT_RESULT) {
                // 更新提供资料显示
                if (data.getBooleanExtra("CommitFinancialQualificationSuccess", false)) {
                    recommendLoanView.showSucessFinancialState();
                }
            }
        }
    }

    /**
     * Reloads the order after a remote refresh, like a lighter initParam: loan panel, new IDs,
     * description, cards by order state. It then finds priced dealers missing from havePriceList
     * and asks markHelper to add only those markers. havePriceList itself is not changed here.
     */
    private void updateParam() {
        if (TextUtils.isEmpty(carOrderId)) {
            return;
        }
        mOrderImpl = OrderImpl.getInstance(getContext());
        orderBean = mOrderImpl.getOrderById(carOrderId);
        if (orderBean == null) {
            return;
        }
        if (recommendLoanView != null) {
            recommendLoanView.setRecommendLoanListener(this);
        }
        if (orderBean.getSellType().equals("1") || orderBean.getSellType().equals("3")) {
            loadFinanceProducts("");
            orderInfoView.isShowOrderInfoView(false);
        } else {
            recommendLoanView.setVisibility(View.GONE);
            orderInfoView.isShowOrderInfoView(true);
        }
        newestQuotationIds = mOrderImpl.getAllNewQuotationIds(orderBean.getNewQuotationMessageNum());
        Tool.loadDescriptionHtmlData(MaiCheApplication.mApp, orderBean, description_webView);
        quotationInfoBeans = mOrderImpl.getQuotationListByOrder(carOrderId);
        long serverTime = MaiCheApplication.mApp.getServerTime();// 取服务器当前时间
        Map<String, PriceListForMapBean> tempHavePriceList = new HashMap<String, PriceListForMapBean>();
        // Unpriced points are built here as GeoPoint in microdegrees, for example latitude 39.915
        // becomes 39915000 after the int cast.
        Map<String, GeoPoint> tempNotHavePriceList = new HashMap<String, GeoPoint>();
        int notHavePriceCount = 0;
        for (int position = 0; position < quotationInfoBeans.size(); position++) {
            QuotationInfoBean quotationInfoBean = quotationInfoBeans.get(position);
            if ("1".equals(quotationInfoBean.getIsQuotation())) {
                // 有报价车商的处理
                PriceListForMapBean bean = new PriceListForMapBean();
                LatLng dealerPoint = null;
                // Unlike initMapParamsAndDatas, the lowest price here also counts priced dealers
                // without coordinates.
                if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
                    try {
                        dealerPoint = new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bean.setPriceOrderID(quotationInfoBean.getID());
                    bean.setPoint(dealerPoint);
                    bean.setPrice(Tool.intFormat(quotationInfoBean.getBarePrice()));
                    tempHavePriceList.put(quotationInfoBean.getDealerId(), bean);
                }
                // 取最低报价
                double tempPrice = Tool.parseDouble(quotationInfoBean.getBarePrice());
                if (lowestPrice > 0) {
                    if (lowestPrice > tempPrice)
                        lowestPrice = tempPrice;

                } else {
                    lowestPrice = tempPrice;
                }
            } else if ("2".equals(quotationInfoBean.getIsQuotation())) {
                // 接过单但是没有报价的处理(备选报价车商)
                if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
                    tempNotHavePriceList.put(quotationInfoBean.getDealerId(),
                            new GeoPoint((int) (Tool.parseDouble(quotationInfoBean.getLatitude()) * 1e6), (int) (Tool.parseDouble(quotationInfoBean.getLongitude()) * 1e6)));
                }
            } else if ("3".equals(quotationInfoBean.getIsQuotation())) {
                notHavePriceCount++;
                // 放弃报价的处理
                if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
                    tempNotHavePriceList.put(quotationInfoBean.getDealerId(),
                            new GeoPoint((int) (Tool.parseDouble(quotationInfoBean.getLatitude()) * 1e6), (int) (Tool.parseDouble(quotationInfoBean.getLongitude()) * 1e6)));
                }
            }

        }

        // 更新底部的报价显示
        long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(orderBean.getCloseQuotationTime());// 订单设置的关闭时间
        // Same card rules as initParam, with an explicit default case for the other order views.
        OrderViewEnum statue = orderBean.getOrderView();
        switch (statue) {
            // 已带票,正在报价，报价中（即未提交车商接单号，也未超过设置的关闭报价时间）
            case GotTicket_Quoting:
                if (!(orderBean.getQuotationDealerNum() == null || orderBean.getQuotationDealerNum().equals("null") || "0".equals(orderBean
                        .getQuotationDealerNum().trim())) && ((timeOut - serverTime) / 1000) > 0) {
                    setBaoJiaList();
                }
                break;
            // 已报价
            case GotTicket_Quoted:
                setBaoJiaList();
                if (orderBean.getSellType().equals("0") || orderBean.getSellType().equals("2")) {
                    loadFinanceProducts("");
                }
                break;
            default:
                break;
        }

        // 更新覆盖物信息
        for (Map.Entry<String, PriceListForMapBean> entry : havePriceList.entrySet()) {
            tempHavePriceList.remove(entry.getKey());
        }
        // New markers are added only after the intro has drawn the first overlays.
        if (isAnmiEnd && tempHavePriceList != null && !tempHavePriceList.isEmpty()) {
            markHelper.updateOveylay(tempHavePriceList);
        }
    }

    /**
     * Resets the sort so updateParam rebuilds the cards, then GETs the order info with the order
     * ID, an ext type ID and the client version. The reply goes to loadRemoveDataCallBack.
     */
    private void loadRemoveData(String orderId) {
        currentSortType = -1;
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(getMaiCheActivity(), loadRemoveDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("orderId", orderId);
        values.put("extTypeId", "63");
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETORDERINFO_URL, values, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * Unregisters EventBus, releases markHelper and unregisters the broadcast receiver from the
     * activity. Errors from unregistering, such as a missing activity or receiver, are caught and
     * logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 释放地图控制
        if (markHelper != null) markHelper.onDestroy();
        markHelper = null;
        try {
            if (mBroadcastReceiver != null) {
                getMaiCheActivity().unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 广播接收者，用于接收报价状态变化的通知
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Passes resume to markHelper and starts the analytics page timer under this class name.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (markHelper != null) markHelper.onResume();
        StatisticalCollection.onFragmentStart(CarOrderPaidMainV31Fragment.class.getName());
    }

    /**
     * Pauses markHelper and ends the analytics page timer, as a mirror of onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (markHelper != null) markHelper.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderPaidMainV31Fragment.class.getName());
    }

    /**
     * Returns the title progress bar from the inflated layout, or null before onCreateView or when
     * the layout has none.
     */
    @Override
    public ProgressBar getTitleProgressBar() {
        if (view == null)
            return null;
        View pb = view.findViewById(R.id.pbTitle);
        if (pb == null)
            return null;
        return (ProgressBar) pb;
    }

    /**
     * GETs the ad list for the saved city, falling back to the default ID in the code, with TypeId
     * "2" and the client version. The result reaches showHelpBargain.
     */
    private void loadRemoteGetActivity() {
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(getMaiCheActivity(), loadRemoteGetActivityCallBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", PreferenceTool.get("CITY_ID", "201"));
        params.put("TypeId", "2");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_AD_LIST_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Quoted dealers whose quotation has finance, rebuilt by loadFinanceProducts. An empty quoted
     * list keeps the previous contents, possibly null.
     */
    private List<QuotationInfoBean> supportLoanQuotationInfoBeans;
    /**
     * Success draws the loan panel. Any failure or result error switches the panel to its reload
     * state.
     */
    private RESTCallBack<JSONObject> loadFinanceProductsCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                showFinanceProduct(responseInfo);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            recommendLoanView.showReload();
            Logger.e(LOG_TAG, msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            recommendLoanView.showReload();
            Logger.e(LOG_TAG, errorMsg);
        }
    };

    /**
     * Chooses the car price for the finance request. An explicit price wins. Otherwise the lowest
     * bare price among finance dealers is used, with ties going to the bid for which
     * Tool.compareTime(new, current) is negative. With no such dealer it falls back to the
     * reference price × 10000, for example "15.98" gives 159800. It then POSTs the request and
     * reloads the interested plans.
     */
    private void loadFinanceProducts(String price) {
        List<QuotationInfoBean> beanList = mOrderImpl.getQuotatedListByOrder(carOrderId);
        if (beanList != null && beanList.size() > 0) {
            supportLoanQuotationInfoBeans = new ArrayList<QuotationInfoBean>();
            for (int i = 0; i < beanList.size(); i++) {
                if (beanList.get(i).getHaveFinance() == 1) {
                    supportLoanQuotationInfoBeans.add(beanList.get(i));
                }
            }
        }
        String carPrice = "0";
        String reportTime = "";
        if (TextUtils.isEmpty(price)) {
            if (supportLoanQuotationInfoBeans != null && supportLoanQuotationInfoBeans.size() > 0) {
                for (int i = 0; i < supportLoanQuotationInfoBeans.size(); i++) {
                    QuotationInfoBean bean = supportLoanQuotationInfoBeans.get(i);
                    if (i == 0) {
                        carPrice = bean.getBarePrice();
                        reportTime = bean.getReportTime();
                    } else {
                        // Bare prices are compared as ints, with carPrice and reportTime tracking
                        // the current winner.
                        if (Integer.parseInt(carPrice) > Integer.parseInt(bean.getBarePrice())) {
                            carPrice = bean.getBarePrice();
                            reportTime = bean.getReportTime();
                        } else if (Integer.parseInt(carPrice) == Integer.parseInt(bean.getBarePrice())) {
                            if (Tool.compareTime(bean.getReportTime(), reportTime) < 0) {
                                carPrice = bean.getBarePrice();
                                reportTime = bean.getReportTime();
                            }
                        }
                    }
                }
            } else {
                // The reference price is scaled by 10000 and rounded. Math.round absorbs float
                // error such as 159799.99.
                carPrice = String.valueOf(Math.round(Float.parseFloat(orderBean.getReferPrice()) * 10000));
            }
        } else {
            carPrice = price;
        }
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), loadFinanceProductsCallBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", orderBean.getCityId());
        params.put("CarId", orderBean.getCarTypeID());
        // The request carries the city, car type, order and chosen price. The reply goes to
        // loadFinanceProductsCallBack.
        params.put("OrderId", carOrderId);
        params.put("CarPrice", carPrice);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_FINANCE_PRODUCTS_URL, params, RESTHttp.HttpMethod.POST, true);

        // 获取已添加的感兴趣的贷款方案
        loadInterestedFinacialList();
    }

    /**
     * An empty JSON object hides the loan panel and shows the order info instead. Otherwise it
     * reads the interested count, down-payment rates, repayment periods and products, each
     * defaulting when its key is absent, and passes them to RecommendLoanView along with the
     * configured defaults. A JSONException shows the reload state.
     */
    private void showFinanceProduct(JSONObject jsonObject) {
        if (jsonObject.length() <= 0) {
            recommendLoanView.setVisibility(View.GONE);
            orderInfoView.isShowOrderInfoView(true);
        } else {
            recommendLoanView.setVisibility(View.VISIBLE);
            orderInfoView.isShowOrderInfoView(false);
            try {
                String intrestedCount;
                if (jsonObject.has("InterestedCount")) {
                    intrestedCount = jsonObject.getString("InterestedCount");
                } else {
                    intrestedCount = "0";
                }
                JSONArray jsonArray;
                if (jsonObject.has("DownPayRates")) {
                    jsonArray = jsonObject.getJSONArray("DownPayRates");
                } else {
                    jsonArray = null;
                }
                String[] downPayRates = null;
                if (jsonArray != null && jsonArray.length() > 0) {
                    downPayRates = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        downPayRates[i] = jsonArray.getString(i);
                    }
                }
                if (jsonObject.has("RepayPeriods")) {
                    jsonArray = jsonObject.getJSONArray("RepayPeriods");
                } else {
                    jsonArray = null;
                }
                String[] repayPeriods = null;
                if (jsonArray != null && jsonArray.length() > 0) {
                    repayPeriods = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        repayPeriods[i] = jsonArray.getString(i);
                    }
                }
                List<FinanceProductBean> list = new ArrayList<FinanceProductBean>();
                if (jsonObject.has("Products")) {
                    jsonArray = jsonObject.getJSONArray("Products");
                } else {
                    jsonArray = null;
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        FinanceProductBean bean = new FinanceProductBean();
                        bean.setName(json.has("Name") ? json.getString("Name") : "");
                        bean.setMonthlyPayment(json.has("MonthlyPayment") ? json.getString("MonthlyPayment") : "0");
                        bean.setTotalCost(json.has("TotalCost") ? json.getString("TotalCost") : "0");
                        bean.setProductID(json.has("ProductID") ? json.getString("ProductID") : "0");
                        bean.setDownPayRate(json.has("DownPayRate") ? json.getString("DownPayRate") : "0");
                        bean.setRepayPeriod(json.has("RepayPeriod") ? json.getString("RepayPeriod") : "0");
                        bean.setDownPayAmount(json.has("DownPayAmount") ? json.getString("DownPayAmount") : "0");
                        bean.setIsInterested(json.has("IsInterested") ? json.getInt("IsInterested") : 0);
                        JSONArray featureIcons;
                        if (json.has("FeatureIcons")) {
                            featureIcons = json.getJSONArray("FeatureIcons");
                        } else {
                            featureIcons = null;
                        }
                        if (featureIcons != null && featureIcons.length() > 0) {
                            StringBuilder sb = new StringBuilder();
                            // Each feature icon is written as "Title,Color%", then the trailing %
                            // is dropped and the text split on %. For example, two icons give
                            // "A,#f00%B,#0f0", which becomes ["A,#f00", "B,#0f0"].
                            for (int j = 0; j < featureIcons.length(); j++) {
                                JSONObject featureIcon = featureIcons.getJSONObject(j);
                                sb.append(featureIcon.has("Title") ? featureIcon.getString("Title") : "");
                                sb.append(",");
                                sb.append(featureIcon.has("Color") ? featureIcon.getString("Color") : "");
                                sb.append("%");
                            }
                            sb.deleteCharAt(sb.length() - 1);
                            bean.setFeatureIcons(sb.toString().split("%"));
                        }
                        list.add(bean);
                    }
                }
                // The default down-payment rate and repayment period come from local config with
                // empty fallbacks.
                String defalutDownPayRate = ConfigUtil.getConfig(MaiCheApplication.mApp, "defaultdownpaymentrate", "", OrderImpl.getInstance
                        (getMaiCheActivity()).getConfigDao());
                String defaultRepayPeriod = ConfigUtil.getConfig(MaiCheApplication.mApp, "defaultrepaymentperiod", "",
                        OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
                // The same ×10000 scaling as in loadFinanceProducts, so the panel gets the
                // reference price in yuan.
                String referPrice = String.valueOf(Math.round(Float.parseFloat(orderBean.getReferPrice()) * 10000));
                String isCompleteQualification = orderBean.getIsCompleteQualification();
                recommendLoanView.showData(carOrderId, referPrice, supportLoanQuotationInfoBeans, Integer.parseInt(intrestedCount), downPayRates, repayPeriods, list, defalutDownPayRate, defaultRepayPeriod, this, isCompleteQualification);
            } catch (JSONException ex) {
                recommendLoanView.showReload();
                Logger.e(LOG_TAG, ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cache for the interested-plans dialog. It is replaced only by a non-empty success, so an
     * empty reply keeps the old list.
     */
    private List<InterestedFinacialBean> interestedFinacialList = new ArrayList<>();
    /**
     * Parses the array with Gson into InterestedFinacialBean and replaces the cache. Failure
     * toasts the network error and a result error toasts the server message.
     */
    private RESTCallBack<JSONArray> loadInterestedFinacialListCallBack = new RESTCallBack<JSONArray>() {
        @Override
        public void onSuccess(JSONArray responseInfo) {
            Gson gson = new Gson();
            if (responseInfo != null && responseInfo.length() > 0) {
                InterestedFinacialBean[] beans = gson.fromJson(responseInfo.toString(), InterestedFinacialBean[].class);
                List<InterestedFinacialBean> cacheList = new ArrayList<InterestedFinacialBean>();
                Collections.addAll(cacheList, beans);
                interestedFinacialList.clear();
                interestedFinacialList.addAll(cacheList);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
        }

        @Override
        public void onStopped() {
        }
    };

    /**
     * POSTs interest in one product for one quotation at the given price. The callback subclass
     * carries productId so the responses can update that product's count.
     */
    private void addInterestedFinacialProduct(String strProductId, String strQuotationId, String price) {
        AddInterestedFinacialCallBack<JSONObject> callBack = new AddInterestedFinacialCallBack<JSONObject>(strProductId) {
            @Override
            public void onSuccess(JSONObject responseInfo) {
                try {
                    // A TotalCount in the reply updates the product's count and reloads the
                    // interested list. A reply without it changes nothing.
                    if (responseInfo != null && responseInfo.has("TotalCount")) {
                        updateIntrestedCount(responseInfo.getInt("TotalCount"), productId);
                        // 重新加载感兴趣的贷款方案
                        loadInterestedFinacialList();
                    }
                } catch (JSONException ex) {
                    updateIntrestedCount(0, productId);
                    Logger.e(LOG_TAG, ex.toString());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                recommendLoanView.showReload();
                Logger.e(LOG_TAG, msg);
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
                // Error code 402 skips the reload state. Other codes show it, and every code is
                // logged.
                if (errorCode != 402) {
                    recommendLoanView.showReload();
                }
                Logger.e(LOG_TAG, errorMsg);
            }

            @Override
            public void onResultError(int errorCode, String errorMsg, String json) {
                try {
                    // Reads TotalCount from the error body and toasts how many plans the user
                    // already has. An empty body or "{}" skips the toast.
                    if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("TotalCount")) {
                            String str = "您已有" + String.valueOf(jsonObject.getInt("TotalCount")) + "个感兴趣的贷款方案。买车顾问将和您沟通购车方案";
                            PopupUtil.showToast(getMaiCheActivity(), str);
                        }
                    }
                } catch (JSONException ex) {
                    updateIntrestedCount(0, productId);
                    Logger.e(LOG_TAG, ex.toString());
                    ex.printStackTrace();
                }
                Logger.e(LOG_TAG, errorMsg);
            }
        };
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), callBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", orderBean.getCityId());
        params.put("OrderId", carOrderId);
        params.put("FinacialProductId", strProductId);
        params.put("QuotationId", strQuotationId);
        params.put("CarPrice", price);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.ADD_INTERESTED_FINACIAL_PRODUCT_URL, params, RESTHttp.HttpMethod.POST, true);
    }

    /**
     * Forwards the new count for one product to the loan panel.
     */
    private void updateIntrestedCount(int count, String productId) {
        recommendLoanView.updateIntrestedCount(count, productId);
    }

    /**
     * 使用透明的对话框作为底
     *
     * @param url
     */
    private void showGetActivityDialog(final String url) {
        // Shows an ad image in a frameless dialog. Tapping the image opens the URL in
        // WebViewActivity and dismisses the dialog, and the close icon only dismisses it. The back
        // key cancels it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ad, null);
        final Dialog dialog = new Dialog(getContext(), R.style.no_frame_dialog); // 创建自定义样式dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true); // 可以用“返回键”取消
        dialog.setContentView(view);
        ImageView main_imageView = (ImageView) view.findViewById(R.id.main_imageView);
        main_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
                intent.putExtra("titleText", "活动详情");
                intent.putExtra("url", url);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        ImageView close_imageView = (ImageView) view.findViewById(R.id.close_imageView);
        close_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A non-negative type equal to currentSortType returns at once, so repeated taps do nothing.
     * -1 is turned into 0, which keeps store order. Types 1 and 2 sort with
     * QuotationListSortComparator. After the rebuild the type is saved, so a call with -1 leaves
     * currentSortType at 0.
     */
    private void sortQuotationByType(int type, boolean isStatisticalCollection) {
        if (type != -1 && currentSortType == type) {
            return;
        }

        if (type == -1) {
            type = 0;
        }

        // Only quoted entries are fetched, and sorting reorders this returned list in place.
        List<QuotationInfoBean> quotationInfoBeanList = mOrderImpl.getQuotatedListByOrder(carOrderId);

        Map<String, String> map = new HashMap<>();
        switch (type) {
            case 0://默认排序
                // Each branch stores the tab label as analytics data, guarded by mTabStr's length
                // in case the tabs are not built yet.
                if (mTabStr != null && mTabStr.length > 0) {
                    map.put("price_order", mTabStr[0]);
                }
                break;
            case 1://车商裸车价
                Comparator<QuotationInfoBean> comparator1 = new QuotationListSortComparator(type);
                Collections.sort(quotationInfoBeanList, comparator1);
                if (mTabStr != null && mTabStr.length > 1) {
                    map.put("price_order", mTabStr[1]);
                }
                break;
            case 2://车商总价
                if (mTabStr != null && mTabStr.length > 2) {
                    map.put("price_order", mTabStr[2]);
                }
                Comparator<QuotationInfoBean> comparator2 = new QuotationListSortComparator(type);
                Collections.sort(quotationInfoBeanList, comparator2);
                break;
        }

        // The cards are rebuilt before currentSortType is updated, so the stored type always
        // matches the list on screen.
        setBaoJiaList111(quotationInfoBeanList);

        if (isStatisticalCollection) {
            // 用户统计
            StatisticalCollection.onEventEx(getMaiCheActivity(), "order_event_click", map, CalnenixDC.WTEventType.Click, CarOrderPaidMainV31Fragment.class.getName());
        }
        currentSortType = type;
    }

    /**
     * Saving = market price × 10000 − lowest bare price + coupons. For example, "15.98", 148000
     * and "500" give 159800 − 148000 + 500 = 12300. A missing, non-numeric or non-positive market
     * price shows "--" and the plain rule text.
     */
    private void showMaxSaveMoney(String marketValue, float minPrice, String couponsAmount) {
        if (Tool.strIsNull(marketValue) || !StringUtil.strIsNumber(marketValue) || StringUtil.str2Float(marketValue) <= 0) {
            tvMaxSaveMoney.setText(String.format(getResources().getString(R.string.co_paid_main_max_save_money), "--"));
            tvSaveMoneyRules.setText("(指导价-最低裸车价+优惠券金额)");
            return;
        }
        float fMarketValue = Math.round(StringUtil.str2Float(marketValue) * 10000);
        float fCouponsAmount = StringUtil.str2Float(couponsAmount);
        Float fSaveMoney = fMarketValue - minPrice + fCouponsAmount;
        String strSaveMoney = String.format(getResources().getString(R.string.co_paid_main_max_save_money), Tool.getRMBSymbol() + StringUtil
                .formatStringToMoney(String.valueOf(fSaveMoney.intValue())));
        SpannableString spannableString = new SpannableString(strSaveMoney);
        // The symbol starts the highlighted span: orange to the end, 16dp for the symbol and 22dp
        // for the digits.
        int start = strSaveMoney.indexOf(Tool.getRMBSymbol());
        int end = strSaveMoney.length();
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_ff6200)), start, strSaveMoney.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(22, true), start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMaxSaveMoney.setText(spannableString);
        String strSaveMoneyRules = String.format(getResources().getString(R.string.co_paid_main_max_save_money_remark), couponsAmount);
        // With no coupon, the rule text is cut at "+" and ")" is added back, dropping the coupon
        // term.
        if (StringUtil.str2Int(couponsAmount) <= 0) {
            strSaveMoneyRules = strSaveMoneyRules.substring(0, strSaveMoneyRules.indexOf
                    ("+")) + ")";
        }
        tvSaveMoneyRules.setText(strSaveMoneyRules);
    }

    /**
     * EventBus entry for "QuotationListContactDealer", carrying a quotation ID. It shows the
     * confirmation alert, greys that card's notify button and records the contact status in the
     * store.
     */
    @Subscriber(tag = "QuotationListContactDealer")
    private void showContactDealerDialog(String data) {
        PopupUtil.createAlertDialog(getMaiCheActivity(),
                Tool.getString(R.string.co_base_price_dealer_contact_title),
                Tool.getString(R.string.co_base_price_dealer_contact_msg),
                Tool.getString(R.string.co_base_price_dealer_contact_btntext),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭弹窗
                        dialog.dismiss();
                    }
                }
        );
        TextView button = contactDealerMap.get(data);
        button.setBackgroundResource(R.drawable.notify_dealer_disable);
        button.setTextColor(getResources().getColor(R.color.grey_c5d0e5));
        button.setPadding(30, 0, 30, 0);
        button.setText("已通知商家联系您");
        button.setOnClickListener(null);
        mOrderImpl.updateQuotationContactStatus(data);
    }

    /**
     * EventBus entry for "QuotationInfoContactDealerNoticeList". It greys the matching card's
     * button and makes it unclickable, without a dialog or a store update.
     */
    @Subscriber(tag = "QuotationInfoContactDealerNoticeList")
    private void changeContactDealerStatus(String data) {
        TextView button = contactDealerMap.get(data);
        button.setBackgroundResource(R.drawable.notify_dealer_disable);
        button.setClickable(false);
        button.setTextColor(getResources().getColor(R.color.grey_c5d0e5));
        button.setPadding(30, 0, 30, 0);
        button.setText("已通知商家联系您");
        button.setOnClickListener(null);
    }

    /**
     * GETs the interested plans for this order, city and car. The reply goes to
     * loadInterestedFinacialListCallBack.
     */
    private void loadInterestedFinacialList() {
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(getMaiCheActivity(), loadInterestedFinacialListCallBack, JSONArray.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("CityId", orderBean.getCityId());
        param.put("OrderId", carOrderId);
        param.put("CarId", orderBean.getCarTypeID());
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_INTERESTED_FINACIAL_LIST_URL, param, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * One row per cached plan with name, down payment and rate, monthly payment and periods, and
     * total cost. Every row but the last shows its divider. The last uses INVISIBLE, so its space
     * is kept.
     */
    private void showInterestedFinacialExplainDialog(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < interestedFinacialList.size(); i++) {
            View view = inflater.inflate(R.layout.item_interested_finacial_list, null);
            TextView titleTv = (TextView) view.findViewById(R.id.item_interested_finacial_title);
            TextView downpaymentAmountTv = (TextView) view.findViewById(R.id.item_interested_finacial_downpayment_amount);
            TextView downpaymentRateTv = (TextView) view.findViewById(R.id.item_interested_finacial_downpayment_rate);
            TextView monthlypaymentAmountTv = (TextView) view.findViewById(R.id.item_interested_finacial_monthlypayment_amount);
            TextView monthlypaymentPeriodTv = (TextView) view.findViewById(R.id.item_interested_finacial_monthlypayment_period);
            TextView totalcostAmountTv = (TextView) view.findViewById(R.id.item_interested_finacial_totalcost_amount);
            View item_interested_finacial_line = view.findViewById(R.id.item_interested_finacial_line);
            InterestedFinacialBean bean = interestedFinacialList.get(i);
            titleTv.setText(bean.getFinacialProductName());
            downpaymentAmountTv.setText(bean.getDownPaymentAmount());
            downpaymentRateTv.setText("(" + bean.getDownPaymentRate() + "%)");
            monthlypaymentAmountTv.setText(bean.getMonthlyPayment());
            monthlypaymentPeriodTv.setText("(" + bean.getRepaymentPeriod() + "期)");
            totalcostAmountTv.setText(bean.getTotalCost());
            if (i < interestedFinacialList.size() - 1) {
                item_interested_finacial_line.setVisibility(View.VISIBLE);
            } else {
                item_interested_finacial_line.setVisibility(View.INVISIBLE);
            }
            layout.addView(view);
        }
        showExplainDialog(activity, inflater, activity.getString(R.string.interested_finacial_list_title), layout);
    }

    /**
     * Shared explain dialog: screen-wide, closes on outside touch, the back key or the close icon,
     * with the given view filling its content area.
     */
    private void showExplainDialog(Activity activity, LayoutInflater inflater, String title, View contentView) {
        View view = inflater.inflate(R.layout.dialog_calculator_explain, null);
        final Dialog dialog = new Dialog(activity, R.style.PopStyleDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // The width is set on the window attributes before show() so the dialog opens at full
        // screen width.
        dialog.getWindow().getAttributes().width = DeviceUtil.getScreenWidth(activity);
        TextView title_textView = (TextView) view.findViewById(R.id.title_textView);
        LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        ImageView close_imageView = (ImageView) view.findViewById(R.id.close_imageView);

        title_textView.setText(title);
        content_layout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        close_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lists every finance-capable dealer with its bare price and checks the row whose ID matches
     * currentBean. Tapping a row updates the panel's car price, refetches products at that
     * dealer's price and closes the dialog.
     */
    private void showSupportLoanDealer(Activity activity, final QuotationInfoBean currentBean) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Dialog dialog = new Dialog(activity, R.style.PopStyleDialog);
        for (int i = 0; i < supportLoanQuotationInfoBeans.size(); i++) {
            View view = inflater.inflate(R.layout.item_support_loan_quotation_list, null);
            ImageView ivIsCheck = (ImageView) view.findViewById(R.id.iv_recommend_loan_support_dealer);
            TextView tvDealerName = (TextView) view.findViewById(R.id.tv_recommend_loan_support_dealer_name);
            TextView tvDealerPrice = (TextView) view.findViewById(R.id.tv_recommend_loan_support_dealer_price);
            final QuotationInfoBean bean = supportLoanQuotationInfoBeans.get(i);
            tvDealerName.setText(bean.getDealerShortName());
            tvDealerPrice.setText(TextUtils.concat(Tool.getRMBSymbol(), StringUtil.formatStringToMoney(bean.getBarePrice())));
            if (currentBean != null) {
                if (bean.getID().equals(currentBean.getID())) {
                    ivIsCheck.setImageResource(R.drawable.icon_check);
                    ivIsCheck.setVisibility(View.VISIBLE);
                } else {
                    ivIsCheck.setImageDrawable(null);
                    ivIsCheck.setVisibility(View.INVISIBLE);
                }
            } else {
                ivIsCheck.setImageDrawable(null);
                ivIsCheck.setVisibility(View.INVISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    recommendLoanView.updateCarPrice(bean);
                    loadFinanceProducts(bean.getBarePrice());
                    dialog.dismiss();
                }
            });
            layout.addView(view);
        }

        View view = inflater.inflate(R.layout.dialog_calculator_explain, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().width = DeviceUtil.getScreenWidth(activity);
        TextView title_textView = (TextView) view.findViewById(R.id.title_textView);
        LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        ImageView close_imageView = (ImageView) view.findViewById(R.id.close_imageView);

        title_textView.setText("支持贷款的商家报价");
        content_layout.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        close_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Grows the panel from 0 to its measured height over 500 ms by rewriting the layout height on
     * each frame.
     */
    private void openLayout() {
        ValueAnimator animator = ValueAnimator.ofInt(0, layoutTotalPriceDetailHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layoutTotalPriceDetail.getLayoutParams();
                layoutParams.height = v;
                layoutTotalPriceDetail.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }

    /**
     * Shrinks the panel to 0 over 500 ms, then hides it and resets the arrow to the down icon.
     */
    private void closeLayout() {
        ValueAnimator animator = ValueAnimator.ofInt(layoutTotalPriceDetailHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutTotalPriceDetail.setVisibility(View.GONE);
                ivShowHideTotalPriceDetail.setImageResource(R.drawable.car_info_down);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layoutTotalPriceDetail.getLayoutParams();
                layoutParams.height = v;
                layoutTotalPriceDetail.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }

    /**
     * Fills the shared page record with this order and the saved city ID.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setOrderId(carOrderId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

    /**
     * Starts the qualification form for this order. Its result returns under
     * FINANCIAL_QUALIFICATION_COMMIT_RESULT.
     */
    public void startFinancialQualificationActivity() {
        Intent intent = new Intent(getMaiCheActivity(), FinancialQualificationActivity.class);
        intent.putExtra("OrderId", orderBean.getOrderID());
        startActivityForResult(intent, FINANCIAL_QUALIFICATION_COMMIT_RESULT);
    }


    /**
     * Callback base that carries a product ID into its anonymous subclasses. Its own handlers do
     * nothing.
     */
    class AddInterestedFinacialCallBack<T> extends RESTCallBack<T> {
        public String productId;

        public AddInterestedFinacialCallBack(String productId) {
            this.productId = productId;
        }

        @Override
        public void onSuccess(T responseInfo) {
        }

        @Override
        public void onFailure(Exception error, String msg) {
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
        }
    }
}
