/*
 * Shows one car model of a series for the current city. One car-info request fills most sections,
 * and its success handler then starts follow-up requests for related content, favorites, the
 * online consultant, the down payment, dealers, finance products and the price-drop subscription
 * state. resolve() is the hub: it copies each response block into fields, updates the matching
 * section (hiding sections with no data) and then rebuilds the tab bar from the sections left
 * visible. A cached copy of the response is rendered in onCreate before the network reply, and a
 * draft order in local storage is kept in step with the car on screen. A single scroll listener
 * drives the header fade, the car name's flight into the title, the tab bar's expand and collapse,
 * tab tracking and a one-time subscription tip, while EventBus subscribers react to login, city
 * change, an order's car change and snapshot requests.
 */
package com.mivanix.maiche.activity;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.NoFocusedWebViewNestedScrollView;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CacheSku2DemandBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.bean.FinanceProductBean;
import com.mivanix.maiche.bean.GroupSaleBean;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.bean.TrendBean;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.impl.RecentViewCarImpl;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.CCPhoneView;
import com.mivanix.maiche.view.ExpertAssessmentCarView;
import com.mivanix.maiche.view.JudgementContainer;
import com.mivanix.maiche.view.LineChartView;
import com.mivanix.maiche.view.NewCarDetailCarPicView;
import com.mivanix.maiche.view.SelectCarDialog;
import com.mivanix.maiche.view.SkuReputationScoreView;
import com.mivanix.maiche.view.ViewVideoShow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.ViewGroup;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.maiche.bean.ExpertAssessmentCarAudioBean;
import com.mivanix.maiche.bean.ExpertAssessmentCarTextBean;
import com.mivanix.maiche.bean.RecommendArticleBean;
import com.mivanix.maiche.bean.SkuVideoItemBean;
import com.mivanix.maiche.bean.UserCommentBean;
import com.mivanix.maiche.fragment.SkuDetailFragment;
import com.mivanix.maiche.im.IMHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import org.json.JSONArray;
import android.content.DialogInterface;
import android.os.Bundle;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.SoundManger;
import com.mivanix.maiche.utils.Tool;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.mivanix.eputils.DeviceUtil;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.SkuCarParamBean;
import com.mivanix.maiche.bean.SkuReputationBean;
import com.mivanix.maiche.bean.TopImgBean;
import java.util.Arrays;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.maiche.bean.SharePictureBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.view.SkuUserEvaluationItemView;
import com.facebook.drawee.drawable.ScalingUtils;
import android.net.Uri;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.im.SessionMsgData;
import com.mivanix.eputils.http.RESTHttp;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import com.baidu.mapapi.utils.DistanceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.maiche.utils.CalculatorExplainDialogHelper;
import com.mivanix.maiche.view.SkuDetailInputSubNotifyDialog;
import com.mivanix.maiche.view.SkuDetailUnSubNotifyDialog;
import org.simple.eventbus.Subscriber;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import com.mivanix.eputils.views.webview.CallShareBean;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.mivanix.maiche.im.PhotoHelper;
import com.mivanix.maiche.utils.PayUtils;
import com.mivanix.maiche.view.SkuDetailSucessNotifyDialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * 新车详情页
 * Car detail screen whose header fades from a gradient over the car picture to white as the page
 * scrolls. The car name flies from the picture into the title.
 * Car model detail page. Each section hides itself when it has no data, and the tab bar lists only
 * the visible sections.
 * 车源
 */
@ViewContainer(useIoc = true, useInitingDialog = false)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {

    private static final String LOG_TAG = "NewCarDetailActivity";

    /**
     * Taken from the "sourcetag" extra and replaced by an empty string when absent; passed to the
     * picture view and stored in the demand bean at the end of resolve.
     */
    private String sourceTag;
    /**
     * The value "1" marks a page opened from the recommendation strip; onActivityResult then
     * finishes with RECOMMEND_CLOSE_RESULT so a chain of recommended pages closes together.
     */
    private String recommendTag;  // 推荐标志
    /**
     * "0" means no model is chosen yet. resolve replaces it with the CarID from Info16, and
     * several requests and buttons are skipped while it is still "0".
     */
    private String carId;  // 车型Id; 当前展示的车型id; 车型的id
    private String carName;  // 车型名称; 车名
    /**
     * Defaults to "0"; loadRemoteData sends serialAllSpell in its place when serialId is "0" and a
     * spell is present.
     */
    private String serialId;  // 车系id; 当前待展示的车系id; 车系的id
    /**
     * City the opening link belongs to, read from the "cityid" or "cityId" extra or looked up from
     * cityEname; when it differs from cityId, onCreate offers to switch cities.
     */
    private String bindCityId;
    /**
     * This is compared as a plain string against each entry of the online consultant city config.
     * 城市Id
     * 当前城市ID
     */
    private String cityId;
    private String cityName;  // 城市名称; 城市
    private String cityEname;
    private String serialPhoto;  // 车系图片路径; 车系图片
    private String serialName;  // 车系名称; 当前车系名; 车系名
    private String serialAllSpell;  // 车系的spell
    private String isImported;  // 是否进口
    /**
     * imTo, imUserName and imHeadUrl come from the adviser response and are passed, as empty
     * strings when null, to the online session screen.
     */
    private String imTo;
    private String imUserName;
    private String imGroup;
    private String imHeadUrl;
    /**
     * When true, the back button finishes without setting RESULT_OK.
     */
    private boolean fromChooseCar = false;

    /**
     * Request code for opening a recommended series in a new instance of this screen;
     * RECOMMEND_CLOSE_RESULT is the result that tells each opener to finish as well.
     */
    public static final int RECOMMEND_RESULT = 210;
    public static final int RECOMMEND_CLOSE_RESULT = 211;

    /**
     * Request code for the order screen opened by startBuyCar; a RESULT_OK reply closes this
     * screen.
     */
    public static final int SHOWPAY_RESULT = 200;
    /**
     * minPrice and maxPrice come from Info16 and are copied into the draft order and the
     * recent-view record.
     */
    private String minPrice;
    private String maxPrice;
    /**
     * When the comments screen returns RESULT_OK under this code, the related content is reloaded
     * with type id "16".
     */
    private static final int REQUEST_CODE_USER_EVALUATION = 212;

    /**
     * 车型页的根布局，用于截图
     */
    @ViewComponent(id = R.id.root_layout)
    private RelativeLayout layoutSkuRoot;

    /**
     * Floating copy of the car name that is moved between the picture's name label and the title
     * position while scrolling; the scroll listener in initViews positions it.
     */
    private TextView fly_textView;
    private TextView avgTime_textView;  // 找到优惠的时间
    private TextView sale_textView;
    private TextView msrp_textView;
    private TextView serialName_textView;  // serialName text view
    private TextView price_textView;  // 报价or优惠金额
    @ViewComponent(clickEventSource = true)
    private TextView change_textView;
    private TextView submit_textView;  // 一口价 询底价 提交
    @ViewComponent(clickEventSource = true)
    private TextView carparams_all_tv;
    /**
     * avgSafe, avgQuotation and avgTime are read from Info1 with defaults, so updateStatistics can
     * call equals on them without null checks once Info1 has arrived.
     */
    private String avgSafe;  // 平均节省
    private String avgQuotation;  // 平均报价
    private String avgTime;  // 平均优惠时间
    /**
     * exhaust, seatCount and isImported are only forwarded to the calculator screen.
     */
    private String exhaust;
    /**
     * Tip text beside the price-notify button; pullNotifyTipLayout animates its width open from 0.
     */
    private TextView notifyTip_textView;


    private TextView payment_moneyamount_tv;
    private TextView payment_certifieddealer_tv;
    private ImageView payment_img;
    /**
     * Empty until Info16 arrives; the buy button refuses to proceed while it is empty.
     */
    private String carDetail = null;  // 配置名
    /**
     * Shown only when the subscription query answers with a HasSubscribe key; a click subscribes
     * or unsubscribes depending on the JSON held in skuPriceNotifyBtn's tag.
     */
    @ViewComponent(clickEventSource = true)
    private RelativeLayout notify2_layout;
    @ViewComponent(clickEventSource = true)
    private ImageView pk_imageView;
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    @ViewComponent(clickEventSource = true)
    private RelativeLayout calculator_layout;

    /**
     * 降价通知
     * 价格通知按钮，tag 中保存订阅状态
     */
    @ViewComponent(id = R.id.sku_price_notify_btn)
    private ImageView skuPriceNotifyBtn;

    @ViewComponent(clickEventSource = true)
    private LinearLayout submit_layout;

    @ViewComponent(clickEventSource = true)
    private LinearLayout paymentDesc_layout;

    @ViewComponent(clickEventSource = true)
    private RelativeLayout sku_detail_carparams_all_tv;
    @ViewComponent(id = R.id.sku_detail_carparams_view)
    private LinearLayout skuDetailCarparamsView;
    /**
     * Container that updateBuyShare empties and refills with one row per article.
     */
    private LinearLayout sku_detail_buyshare_view;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout sku_problem_all_tv;
    /**
     * Tab bar container whose height is animated between 0 and the 80dp dimension by
     * pullNavigationBar and closeNavigationBar.
     */
    private FrameLayout navigation_layout;
    private View navigation_line;
    private TabLayout navigation_tabLayout;
    /**
     * Visible sections in tab order. A tab's position indexes this list, so the list and the tabs
     * are rebuilt together in assemblyNavigationBar.
     */
    private List<View> navigationList;
    private NoFocusedWebViewNestedScrollView sku_scrollView;


    /**
     * Its Y position sets the scroll distance at which the header becomes fully opaque and the tab
     * bar opens.
     */
    private View carInfo_layout;
    private View carPics_layout;
    @ViewComponent(clickEventSource = true)
    private LinearLayout saleInfo_layout;
    private View saleInfo_space;
    private View expertAssessmentCar_layout;
    private View user_evaluation_layout;  // 用户评论布局
    private View buyflow_layout;
    private AutoHeightEPWebView buyflow_webView;
    private LinearLayout buyflow_webView_layout;
    private View buyShare_layout;  // 购车分享
    /**
     * Hidden when the base config turns price subscription off.
     */
    private FrameLayout notify_layout;
    private View groupSale_layout;  // 拼团
    private LinearLayout item_group_sale_layout;  // 拼团的图片
    private View recommend_layout;  // 猜你喜欢
    private LinearLayout item_recommend_layout;  // 猜你喜欢布局
    /**
     * Besides showing the price trend, its visibility gates the one-time subscription tip in the
     * scroll listener.
     */
    private View lineChart_layout;
    private View video_layout;
    private TextView tv_video_more;
    private LinearLayout carParams_layout;
    private LinearLayout experiences_layout;
    private LinearLayout reputation_layout;
    @ViewComponent(clickEventSource = true)
    private TextView reputation_all_tv;
    /**
     * Its height is part of the window of scroll positions that triggers the subscription tip.
     */
    private View start_layout;
    /**
     * Its width, counted twice, is subtracted from the screen width to give title_parent_layout
     * its minimum width.
     */
    private View temp_layout;
    /**
     * Its height is the offset used both when mapping the scroll position to a section and when
     * scrolling to a tapped section.
     */
    private View top_layout;

    private RelativeLayout layout_statusBar;
    private RelativeLayout layout_statusBarAndTitle;

    /**
     * Window position of the title text, x then y, with the status bar offset removed; computed
     * lazily on a scroll event where it is still missing or has x <= 0.
     */
    private int[] titlePosition;
    private TextView title_textView;
    private FrameLayout shape_layout;
    private View title_line;

    private String firstTitleStr;  // tab报价信息
    private String secondTitleStr;


    private FrameLayout title_parent_layout;

    /**
     * Two layers, the gradient below and white on top; the scroll listener sets their alphas to
     * 1-alpha and alpha so the header cross-fades.
     */
    private LayerDrawable titleBackground;

    /**
     * Divisor of the fly interpolation, derived from spaceFromCarNameToCarPicView, flyDist and the
     * title's y; recomputed only while it is <= 0.
     */
    private int carNameTop;

    /**
     * Vertical distance from the top of the picture view to its car name label, measured on the
     * first scroll event where it is not yet positive.
     */
    private int spaceFromCarNameToCarPicView;

    @ViewComponent(clickEventSource = true)
    private RelativeLayout layout_more_share;
    @ViewComponent(clickEventSource = true)
    private ImageView share_imageView;
    /**
     * Set from Info512 when that key is present; the share button opens it as a URI.
     */
    private String shareUrl;  // buy share address

    /**
     * 在线咨询
     */
    @ViewComponent(clickEventSource = true, id = R.id.online_counselor_layout)
    private RelativeLayout onlineCounselorLayout;

    /**
     * 广告图
     */
    @ViewComponent(clickEventSource = true)
    private SimpleDraweeView ad_drawee;
    private String ad_imageUrl;  // 广告图; 广告; 广告条
    private String ad_linkUrl;  // 广告链接路径

    /**
     * isFavorited, favoriteId and currentFavoriteIcon change together in the favorite callbacks.
     * Keep them in step when adding new paths.
     * 是否收藏 默认为false
     */
    private boolean isFavorited = false;

    /**
     * Needed by the delete request; cleared after a delete succeeds.
     */
    private String favoriteId;  // 收藏的ID
    /**
     * 收藏图标
     * 收藏
     */
    @ViewComponent(id = R.id.favorite_img)
    private ImageView favoriteImg;
    /**
     * Holds whichever of favoriteYesIcon or favoriteNoIcon is shown on favoriteImg.
     * 当前收藏图标
     */
    private int currentFavoriteIcon;
    private int favoriteYesIcon = R.drawable.icon_favorite_yes;
    /**
     * The scroll listener switches this between the white and dark not-favorited icons and
     * reapplies it whenever the favorited icon is not showing.
     */
    private int favoriteNoIcon = R.drawable.icon_favorite_no_white;  // 未收藏时的图标
    @ViewComponent(clickEventSource = true)
    private View favorite_layout;
    /**
     * Shown in place of favoriteImg while a check, add or delete request is running.
     */
    private ProgressBar favorite_progressBar;

    private ProgressBar loading_progressBar;



    /**
     * Re-read from preferences by each login-dependent action before it is used.
     */
    private boolean isLogin = false;


    /**
     * Recreated by each loadRemoteData and handed to the order flow through the cache in
     * startBuyCar; collects the down payment, offer time, supported cities, source tag and chosen
     * finance product.
     */
    private CacheSku2DemandBean cacheSku2DemandBean;  // 已缓存数据
    /**
     * Passed to the expert view with each initData and cleared when another car is selected.
     */
    private Map<String, int[]> existMap = new HashMap<String, int[]>();  // Maps an audio URL to the int pair reported through onPut.
    /**
     * Set from the "IsShowPriceSubscriptionButton" base config in initViews; any value other than
     * "0" turns it on.
     */
    private boolean isShowPriceSubscription = false;
    /**
     * True until the subscription layout has been shown once.
     * 首次显示这逻辑
     */
    private boolean isFirstShowSubsLayout = true;

    /**
     * Half of the picture height minus the header height, computed on the first scroll event that
     * gives a positive value; a 720px picture and a 200px header give 260.
     */
    private int flyDist;  // 飞入的距离

    private String yearType;  // 年款
    private String carGearbox;
    private String carReferPrice;  // 指导价
    private String seatCount;
    private float manufacturerPrice;  // 指导价 ManufacturerPrice
    private String carBuyingTipsUrl;  // 购买流程webview; 买车贴士
    private String giftInfoUrl;  // 赠送礼品
    private AutoHeightEPWebView giftInfo_webView;
    private EPWebView currentWebView;
    /**
     * Matches the trend point dates in Info2; resolve parses every point with it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");
    /**
     * Local series record, loaded only when there is no orderId and serialId is not "0"; its show
     * name is preferred over serialName where present.
     */
    private CarSeriesBean seriesBean;
    private CCPhoneView ccPhoneView;
    private String imageCount;  // 图集
    /**
     * Each entry maps "Text" and "LinkUrl" from Info64; only the first entry is shown and opened.
     */
    private List<Map<String, String>> saleList;
    private List<GroupSaleBean> groupSaleList;  // 拼团列表
    private List<TrendBean> trendList;  // 车价趋势的点
    private List<RecommendBean> recommendList;  // 猜你喜欢车系列表
    /**
     * This stays null until the dealer list request succeeds.
     * Stays null until dealers are loaded; the dealer dialog opens only after that.
     * Read by showDealerListDialog; when it is null or empty that dialog is not shown.
     */
    private DealerBean[] DealerBeans;
    /**
     * False when Info1 reports CertifiedDealer "0"; the buy button then opens the out-of-stock
     * screen and the dealer row is disabled.
     */
    private boolean hasDealer;
    /**
     * arrRepayPeriod and arrPaymentRate hold the distinct values found in the finance products,
     * sorted ascending as integers by getRepayPeriod and getDownPayRate.
     */
    private String[] arrRepayPeriod;  // 贷款期限
    private String[] arrPaymentRate;  // 首付
    private String moneyAmount;  // 预付金额; 首付款
    private String orderId;  // 订单id
    @ViewComponent(clickEventSource = true)
    private RelativeLayout payment_info_layout;
    private LinearLayout sku_video_layout_view, sku_user_evaluation_view;  // 用户评价容器
    private ExpertAssessmentCarView expertAssessmentCarView;  // 车辆专家评测
    private ViewVideoShow viewVideoShow;  // 车辆图片
    private NewCarDetailCarPicView newCarDetailCarPicView;
    private CarCompareImpl carCompareImpl;
    private RecentViewCarImpl recentViewCarImpl;
    private LineChartView lineChart_view;
    /**
     * True while a scroll comes from a tab, so the scroll listener does not move the tab
     * indicator; a touch on the scroll view sets it back to false.
     */
    private boolean isScrollByTab = false;
    /**
     * 经纬度
     * When this is null or its latitude is 0, no dealer distance is shown.
     */
    private LatLng latLng;
    private int mSelectPic;
    @ViewComponent(id = R.id.reputation_point_view)
    private JudgementContainer reputationPointView;
    /**
     * updateStatistics calls equals on it, so it must be non-null by then; Info1 gives it "0" when
     * the key is missing.
     */
    private String certifiedDealer;  // 认证4s店数量; 认证店铺个数
    private List<FinanceProductBean> mFinanceProductBeanList;  // 金融产品列表
    private OrderImpl orderImpl;  // 订单model
    @ViewComponent(clickEventSource = true)
    private LinearLayout sku_loan_v4_layout;
    private TextView sku_loan_v4_tv;
    private View sku_loan_v4_line;
    private SelectCarDialog selectCarDialogdialog = null;

    /**
     * Created with the activity, so the same instance can be passed to removeLocationListener from
     * inside its own callback.
     * 位置监听
     * 地图相关
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    @ViewComponent(id = R.id.reputation_score_view)
    private SkuReputationScoreView reputationScoreView;

    /**
     * Handles location fixes: the first usable one is saved, the listener removes itself and stops
     * the location service, and latLng is replaced so dealer distances use the new point.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that LocationTool rejects are ignored, and the listener stays registered for
            // the next one.
            if (LocationTool.isLocationEnable(location)) {
                try {
                    LocationTool.saveLnglat(location);
                    LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
                    LocationTool.getInstantce(MaiCheApplication.mApp).stop();
                    Logger.i("MyLocationListener", "city  --> " + location.getCity());
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each flag records whether that content section had data.
     * These flags hold whether each content section was non-empty in the last response that
     * carried its key. They are compared against the new data to decide whether the navigation bar
     * needs rebuilding.
     */
    private boolean hasCommentaries = false, hasVideo = false;
    private boolean hasArticle = false, hasUserComment = false;
    @ViewComponent(clickEventSource = true)
    private TextView sku_user_evaluation_view_more_tv;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout user_evaluation_all_layout;
    private TextView user_evaluation_all_tv;  // 全部评价文字
    private boolean isRunningByCloseNavigationBarAnim = false;


    /**
     * Callback for the main car-info request. Cached data goes through the same resolve path, so
     * only a network success writes the cache and starts the dependent requests.
     */
    private RESTCallBack<JSONObject> loadCarInfoRemoteDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onStart() {
            loading_progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteDataCallBack", msg);
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            loading_progressBar.setVisibility(View.GONE);
            // init must be read before resolve, which replaces carId with the CarID in Info16; it
            // records that the page was opened without a model.
            boolean init = false;
            if (carId.equals("0")) {
                init = true;
            }
            resolve(responseInfo, false);
            // The response is cached under the resolved carId and, when opened without a model,
            // also under carId "0", the key loadCacheData reads on the next open without a model.
            // Example: series 123 in city 201 opened with carId "0" and answered with CarID 456
            // writes the keys [url, 201, 123, 456] and [url, 201, 123, 0].
            String[] params = new String[]{URLs.GetCarInfo_URL, cityId, serialId, carId};
            String[] params2 = new String[]{URLs.GetCarInfo_URL, cityId, serialId, 0 + ""};
            try {
                CacheUtil.newCache(MaiCheApplication.mApp, params, responseInfo.toString());
                if (init)
                    CacheUtil.newCache(MaiCheApplication.mApp, params2, responseInfo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(carId))
                StatisticalCollection.collectSkuViewsDetail(carId);
            // The follow-up requests run after resolve so each one uses the carId and serialId
            // taken from the response.
            String typeId = "31";
            loadGetCarRelatedContentData(typeId);
            loadFavoritesInfo();

            loadGetSkuAdviser();
            loadPromiseLowPrice();
            loadDealerListByCarIdData();
            loadFinanceProducts();
            // The subscription state is only queried when the base config enables price
            // subscription.
            if (isShowPriceSubscription) {
                loadHasSubscribeFloorPrice();
            }
        }

        @Override
        public void onStopped() {
            loading_progressBar.setVisibility(View.GONE);
        }
    };
    private RESTCallBack<JSONObject> loadCheckMyFavoritesCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadCheckMyFavoritesCallBack.onResultError", errorMsg);
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
        }

        // onStart and onStopped swap the icon for a spinner for the duration of the request; the
        // add and delete callbacks do the same.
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

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadCheckMyFavoritesCallBack.onFailure", msg);
            PopupUtil.showToast(NewCarDetailActivity.this, msg);
        }

        // Status "1" means favorited. If FavoriteId or Status is missing, getString throws before
        // status changes, so the response is shown as not favorited.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                String status = "0";
                try {
                    String favoriteId = responseInfo.getString("FavoriteId");
                    NewCarDetailActivity.this.favoriteId = favoriteId;
                    status = responseInfo.getString("Status");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                if (status.equals("1")) {
                    isFavorited = true;
                    currentFavoriteIcon = favoriteYesIcon;
                    favoriteImg.setImageResource(currentFavoriteIcon);
                } else {
                    isFavorited = false;
                    currentFavoriteIcon = favoriteNoIcon;
                    favoriteImg.setImageResource(currentFavoriteIcon);
                }
            }
        }
    };
    private RESTCallBack<JSONObject> loadAddMyFavoritesCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadAddMyFavoritesCallBack.onResultError", errorMsg);
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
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

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadAddMyFavoritesCallBack.onFailure", msg);
            PopupUtil.showToast(NewCarDetailActivity.this, msg);
        }

        // On success isFavorited, favoriteId and the icon switch together, and
        // ChangeMyFavorites_Event tells other screens to refresh.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                if (responseInfo != null) {
                    StatisticalCollection.onEvent(NewCarDetailActivity.this, "collect-click-sku", null, CalnenixDC.WTEventType.Event, "NewCarDetailActivity");
                    // A response without FavoriteId throws here, so the not-favorited state and
                    // icon stay unchanged.
                    String favoriteId = responseInfo.getString("FavoriteId");
                    isFavorited = true;
                    NewCarDetailActivity.this.favoriteId = favoriteId;
                    currentFavoriteIcon = favoriteYesIcon;
                    favoriteImg.setImageResource(currentFavoriteIcon);
                    PopupUtil.showToast(NewCarDetailActivity.this, "收藏成功");
                    EventBus.getDefault().post(0, "ChangeMyFavorites_Event");
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    };
    private RESTCallBack<JSONObject> loadDeleteMyFavoritesCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadDeleteMyFavoritesCallBack.onResultError", errorMsg);
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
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

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadDeleteMyFavoritesCallBack.onFailure", msg);
            PopupUtil.showToast(NewCarDetailActivity.this, msg);
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            isFavorited = false;
            favoriteId = null;
            currentFavoriteIcon = favoriteNoIcon;
            favoriteImg.setImageResource(currentFavoriteIcon);
            PopupUtil.showToast(NewCarDetailActivity.this, "已取消收藏");
            EventBus.getDefault().post(0, "ChangeMyFavorites_Event");
        }
    };
    private String redirectURL;

    /**
     * The consultant option appears only when the configured "onlineconsultantcities" list
     * contains cityId and the response has a non-empty Id.
     */
    private RESTCallBack<JSONObject> loadGetSkuAdviserCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject info) {
            Logger.d(NewCarDetailActivity.class.getName(), "获取在线顾问responseInfo==" + info);

            String onlineConsultantCities = ConfigUtil.getConfig(MaiCheApplication.mApp, "onlineconsultantcities", OrderImpl.getInstance(NewCarDetailActivity.this).getConfigDao());

            // Hidden first, so every path that does not find a match ends with the layout hidden.
            onlineCounselorLayout.setVisibility(View.GONE);
            //服务端返回在线咨询存在则显示在线咨询和打电话，否则显示拨打电话
            if (!TextUtils.isEmpty(onlineConsultantCities)) {
                // Entries are compared exactly, so spaces around commas prevent a match. Example:
                // config "201,310" with cityId "201" matches the first entry, while cityId "1"
                // matches none and leaves ccPhoneView untouched.
                String[] onlineCities = onlineConsultantCities.split(",");
                for (String s : onlineCities) {//以防有可能配置多个城市以","隔开
                    if (s.equals(cityId)) {
                        if ( info!= null && info.length() > 0) {
                            imTo = info.optString("Id", "");
                            imHeadUrl = info.optString("HeadPortrait", "");
                            imUserName = info.optString("Name", "");
                            if (!TextUtils.isEmpty(imTo)) {
                                onlineCounselorLayout.setVisibility(View.VISIBLE);
                                //存储顾问信息
                                IMHelper.saveUserImg(imTo, imUserName, imHeadUrl);
                                ccPhoneView.isShowOnline(true);
                            } else {
                                ccPhoneView.isShowOnline(false);
                            }
                        }

                        break;
                    }
                }
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
            Logger.d(NewCarDetailActivity.class.getName(), "获取在线顾问msg" + msg);
            ccPhoneView.isShowOnline(false);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
            Logger.d(NewCarDetailActivity.class.getName(), "获取在线顾问errorMsg" + errorMsg);
            ccPhoneView.isShowOnline(false);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };


    /**
     * 获取专家评车、购车分享、视频、用户评价的callback.
     */
    private RESTCallBack<JSONObject> loadGetCarRelatedContentDataCallBack = new RESTCallBack<JSONObject>() {
        // Each section is updated only when its key is present. Its has* flag is then compared
        // with the new data, and a change in either direction sets isNeedNavigationBar, so the
        // tabs are rebuilt once at the end.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {

                if (responseInfo != null) {

                    boolean isNeedNavigationBar = false;

                    // 专家点评、语音点评
                    Gson gson = new Gson();
                    // Text commentaries and audio clips share one section; either list alone is
                    // enough to show it.
                    if (responseInfo.has("Commentaries") || responseInfo.has("Audios")) {

                        List<ExpertAssessmentCarTextBean> commentariesList = null;
                        if(responseInfo.has("Commentaries")){
                            JSONArray array = responseInfo.getJSONArray("Commentaries");
                            commentariesList = gson.fromJson(array.toString(), new TypeToken<List<ExpertAssessmentCarTextBean>>() {
                            }.getType());
                        }

                        List<ExpertAssessmentCarAudioBean> audiosList = null;
                        if(responseInfo.has("Audios")){
                            JSONArray array = responseInfo.getJSONArray("Audios");
                            audiosList = gson.fromJson(array.toString(), new TypeToken<List<ExpertAssessmentCarAudioBean>>() {
                            }.getType());
                        }

                        updateExpertAssessmentCar(commentariesList, audiosList);

                        // Example: with hasCommentaries true, two empty lists set
                        // isNeedNavigationBar and clear the flag; empty lists again on the next
                        // response change nothing.
                        if((commentariesList == null || commentariesList.isEmpty()) && (audiosList == null || audiosList.isEmpty())){

                            if(hasCommentaries){
                                isNeedNavigationBar = true;
                            }

                            hasCommentaries = false;
                        }else{

                            if(!hasCommentaries){
                                isNeedNavigationBar = true;
                            }

                            hasCommentaries = true;
                        }

                    }

                    //视频
                    if (responseInfo.has("Video")) {
                        // Only the first video is shown; an empty or missing list passes null,
                        // which hides the section.
                        SkuVideoItemBean skuVideoItemBean = null;
                        JSONArray array = responseInfo.getJSONArray("Video");
                        List<SkuVideoItemBean> videoList = gson.fromJson(array.toString(), new TypeToken<List<SkuVideoItemBean>>() {
                        }.getType());
                        if(videoList != null && !videoList.isEmpty()){
                            skuVideoItemBean = videoList.get(0);
                        }

                        updateVideo(skuVideoItemBean);

                        if(skuVideoItemBean != null){

                            if(!hasVideo){
                                isNeedNavigationBar = true;
                            }

                            hasVideo = true;
                        }else{

                            if(hasVideo){
                                isNeedNavigationBar = true;
                            }

                            hasVideo = false;
                        }

                    }

                    //购车分享
                    if (responseInfo.has("RecommendArticles")) {

                        List<RecommendArticleBean> articleList = null;
                        // getJSONObject throws when RecommendArticles is not an object, and the
                        // outer catch then skips the remaining sections and the tab rebuild.
                        JSONObject jsonObject = responseInfo.getJSONObject("RecommendArticles");
                        String allArticlesLinkUrl = jsonObject.optString("LinkUrl");
                        if(jsonObject.has("Articles")){
                            articleList = gson.fromJson(jsonObject.getJSONArray("Articles").toString(), new TypeToken<List<RecommendArticleBean>>() {
                            }.getType());
                        }


                        updateBuyShare(articleList, allArticlesLinkUrl);


                        if (articleList == null || articleList.isEmpty()) {

                            if(hasArticle){
                                isNeedNavigationBar = true;
                            }

                            hasArticle = false;
                        } else {

                            if(!hasArticle){
                                isNeedNavigationBar = true;
                            }

                            hasArticle = true;
                        }


                    }

                    //用户评价
                    if (responseInfo.has("UserComment")) {

                        List<UserCommentBean> userCommentBeanList = null;
                        JSONObject jsonObject = responseInfo.getJSONObject("UserComment");
                        // TotalCount is appended to the "all" label as "(n)" when it is non-empty.
                        String totalCountStr = jsonObject.optString("TotalCount");
                        if(jsonObject.has("Comments")){
                            userCommentBeanList = gson.fromJson(jsonObject.getJSONArray("Comments").toString(), new TypeToken<List<UserCommentBean>>() {
                            }.getType());
                        }

                        updateUserEvaluation(userCommentBeanList, totalCountStr);


                        if (userCommentBeanList == null || userCommentBeanList.isEmpty()) {

                            if(hasUserComment){
                                isNeedNavigationBar = true;
                            }

                            hasUserComment = false;
                        } else {

                            if(!hasUserComment){
                                isNeedNavigationBar = true;
                            }

                            hasUserComment = true;
                        }
                    }

                    //需要重新组装顶部导航栏
                    if(isNeedNavigationBar){
                        // Runs after every section in this response has set its visibility,
                        // because the rebuild reads those visibilities.
                        assemblyNavigationBar();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadGetCarRelatedContentDataCallBack.onFailure", msg);
            PopupUtil.showToast(NewCarDetailActivity.this, msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadGetCarRelatedContentDataCallBack.onResultError", errorMsg);
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
        }
    };

    /**
     * 获取承诺底价
     */
    private RESTCallBack<JSONObject> loadPromiseLowPriceCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject payInfoObj) {
            Logger.d(NewCarDetailActivity.class.getName(), "获取承诺底价responseInfo==" + payInfoObj);
            // MoneyAmount defaults to "-1" when missing, which updatePaymentAndDealers treats like
            // "0" and hides; an empty response leaves the previous amount in place.
            if (payInfoObj != null && payInfoObj.length() > 0) {
                moneyAmount = payInfoObj.optString("MoneyAmount", "-1");
                cacheSku2DemandBean.setDownPayment(moneyAmount);

                updatePaymentAndDealers();
                // The amount is also written into the stored draft order.
                updatePayInfo();
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
            Logger.d(NewCarDetailActivity.class.getName(), "获取承诺底价msg" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
            Logger.d(NewCarDetailActivity.class.getName(), "获取承诺底价errorMsg" + errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    /**
     * 通过车款ID获取经销商集合
     */
    private RESTCallBack<DealerBean[]> loadDealerListByCarIdDataCallBack = new RESTCallBack<DealerBean[]>() {
        // Kept as given, including null or empty; showDealerListDialog checks both before building
        // the dialog.
        @Override
        public void onSuccess(DealerBean[] responseInfo) {
            DealerBeans = responseInfo;
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    //金融产品列表
    private RESTCallBack<JSONObject> loadFinanceProductsCallBack = new RESTCallBack<JSONObject>() {
        // Missing fields default to "0". Rates and periods go into ArrayMaps keyed by their own
        // value, which drops duplicates before getDownPayRate and getRepayPeriod sort them.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                try {
                    JSONArray jsonArray = null;
                    if (responseInfo.has("Products")) {
                        jsonArray = responseInfo.getJSONArray("Products");
                    }

                    // The list is recreated even for a missing or empty Products array, so a size
                    // of 0 hides the loan entry.
                    mFinanceProductBeanList = new ArrayList<FinanceProductBean>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        FinanceProductBean bean;
                        ArrayMap<String,String> mapDownPayRate = new ArrayMap<String,String>();
                        ArrayMap<String,String> mapRepayPeriod = new ArrayMap<String,String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            bean = new FinanceProductBean();
                            bean.setMonthlyPayment(json.has("MonthlyPayment") ? json.getString("MonthlyPayment") : "0");
                            bean.setTotalCost(json.has("TotalCost") ? json.getString("TotalCost") : "0");
                            bean.setProductID(json.has("ProductID") ? json.getString("ProductID") : "0");
                            bean.setDownPayRate(json.has("DownPayRate") ? json.getString("DownPayRate") : "0");
                            bean.setRepayPeriod(json.has("RepayPeriod") ? json.getString("RepayPeriod") : "0");
                            bean.setDownPayAmount(json.has("DownPayAmount") ? json.getString("DownPayAmount") : "0");

                            // Example: three products with rates 30, 20 and 30 leave the keys 30
                            // and 20, which sort to ["20", "30"].
                            mapDownPayRate.put(bean.getDownPayRate(),bean.getDownPayRate());
                            mapRepayPeriod.put(bean.getRepayPeriod(),bean.getRepayPeriod());
                            mFinanceProductBeanList.add(bean);
                        }

                        getDownPayRate(mapDownPayRate);
                        getRepayPeriod(mapRepayPeriod);

                    }
                    //当金融产品条数为0时不显示金融产品链接
                    if(mFinanceProductBeanList.size() <= 0){
                        sku_loan_v4_line.setVisibility(View.GONE);
                        sku_loan_v4_layout.setVisibility(View.GONE);
                    } else {
                        sku_loan_v4_line.setVisibility(View.VISIBLE);
                        sku_loan_v4_layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ex) {
                    Logger.e("NewCarDetailActivity", ex.toString());
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            sku_loan_v4_line.setVisibility(View.GONE);
            sku_loan_v4_layout.setVisibility(View.GONE);
            Logger.e("NewCarDetailActivity", msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            sku_loan_v4_line.setVisibility(View.GONE);
            sku_loan_v4_layout.setVisibility(View.GONE);
            Logger.e("NewCarDetailActivity", errorMsg);
        }
    };


    /**
     * Runs on the main thread, where the activity is constructed. what 2 applies a dealer badge
     * bitmap and widens the right padding of the dealer name row; what 3 starts shrinking a saved
     * snapshot.
     */
    private Handler handler = new Handler() {

        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Object[] objs = (Object[]) msg.obj;
                    ImageView iv = (ImageView) objs[0];
                    Bitmap bitmap = (Bitmap) objs[1];
                    int layoutWidth = (Integer) objs[2];
                    LinearLayout dealerName_layout = (LinearLayout) objs[3];
                    iv.setImageBitmap(bitmap);
                    // A right padding equal to the badge strip width keeps the dealer name from
                    // running under the badges.
                    dealerName_layout.setPadding(0, 0, layoutWidth, 0);
                    break;
                case 3://修正车型的图片
                    scaleCarTypePic((String) msg.obj);
                    break;
            }
        }
    };


    /**
     * 查询车源页底价订阅的回调
     */
    private RESTCallBack<JSONObject> loadHasSubscribeFloorPriceCallBack = new RESTCallBack<JSONObject>() {
        // The whole response is stored as skuPriceNotifyBtn's tag; the click handler later reads
        // HasSubscribe and UserPhone from it.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            Logger.d(SkuDetailFragment.class.getName(), "车源页底价订阅查询订阅状态responseInfo==" + responseInfo);
            if (responseInfo != null) {
                String SerialId = responseInfo.optString("SerialId", "");//车系id
                String HasSubscribe = responseInfo.optString("HasSubscribe");//是否已经订阅车的状态 0 否；1 是；
                String UserPhone = responseInfo.optString("UserPhone", "");//用户手机号
                String CarIdSubscribeStatus = responseInfo.optString("CarIdSubscribeStatus", "");//车系订阅状态 0 没有订阅；1 订阅
                if (responseInfo.has("HasSubscribe")) {
                    notify2_layout.setVisibility(View.VISIBLE);
                    // Unsubscribed: the tip text is set but stays hidden until the scroll listener
                    // animates it open once.
                    if ("0".equals(HasSubscribe)) {//未订阅：
                        skuPriceNotifyBtn.setImageResource(R.drawable.sku_detail_notify_not);
                        notifyTip_textView.setText(R.string.sku_notifyTip_not);
                    } else if ("1".equals(HasSubscribe)) {//已订阅：
                        // Subscribed: the one-time tip animation is cancelled and the tip is shown
                        // at its natural width.
                        isFirstShowSubsLayout = false;
                        skuPriceNotifyBtn.setImageResource(R.drawable.sku_detail_notify_has);
                        notifyTip_textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        notifyTip_textView.setText(R.string.sku_notifyTip_has);
                        notifyTip_textView.setVisibility(View.VISIBLE);
                    }
                    skuPriceNotifyBtn.setTag(responseInfo);
                } else {
                    // A response without HasSubscribe hides the notify row entirely.
                    notify2_layout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
            notify2_layout.setVisibility(View.GONE);
            Logger.d(SkuDetailFragment.class.getName(), "msg" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
            notify2_layout.setVisibility(View.GONE);
            Logger.d(SkuDetailFragment.class.getName(), "errorMsg" + errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    /**
     * 取消在底价订阅的回调
     */
    private RESTCallBack<JSONObject> loadUnSubscribeFloorPriceCallBack = new RESTCallBack<JSONObject>() {
        // The status is queried again afterwards, so the tag is replaced with the server's current
        // state.
        @Override
        public void onSuccess(JSONObject jsonObject) {
            Logger.d(SkuDetailFragment.class.getName(), "取消订阅 jsonObject==" + jsonObject);
            PopupUtil.showToast(NewCarDetailActivity.this, "取消订阅成功");
            skuPriceNotifyBtn.setImageResource(R.drawable.sku_detail_notify_not);
            notifyTip_textView.setVisibility(View.GONE);
            notifyTip_textView.setText(R.string.sku_notifyTip_not);
            loadHasSubscribeFloorPrice();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    /**
     * Reads the intent, checking lower-case key variants when the camel-case keys are empty, then
     * shows local and cached data before the network request. loadLocalData must run before
     * loadCacheData and loadRemoteData because a stored order replaces serialId and carId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardetail);
        initStatusBar();
        //注册接收事件
        EventBus.getDefault().register(this);

        StatisticalCollection.onEvent(this, "sku-views-sku", null,
                CalnenixDC.WTEventType.Page, "NewCarDetailActivity");

        serialId = getIntent().getStringExtra("serialId");
        serialName = getIntent().getStringExtra("serialName");
        serialPhoto = getIntent().getStringExtra("serialPhoto");
        orderId = getIntent().getStringExtra("orderId");
        recommendTag = getIntent().getStringExtra("recommendTag");
        fromChooseCar = getIntent().getBooleanExtra("fromChooseCar", false);

        // The current city defaults to id "201" when preferences hold none; cityName falls back to
        // a literal further down.
        cityId = PreferenceTool.get("CITY_ID", "201");
        cityName = PreferenceTool.get("CITY_NAME");

        orderImpl = OrderImpl.getInstance(this);
        recentViewCarImpl = RecentViewCarImpl.getInstance(this);

        carId = getIntent().getStringExtra("carId");
        bindCityId = getIntent().getStringExtra("cityid");
        sourceTag = getIntent().getStringExtra("sourcetag");

        serialAllSpell = getIntent().getStringExtra("serialallspell");
        cityEname = getIntent().getStringExtra("cityename");
        if (sourceTag == null) {
            sourceTag = "";
        }
        if (TextUtils.isEmpty(bindCityId)) {
            bindCityId = getIntent().getStringExtra("cityId");
        }
        if (TextUtils.isEmpty(cityEname)) {
            cityEname = getIntent().getStringExtra("cityEname");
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
        // Both ids default to "0", the value checked throughout the class for "not chosen".
        if (TextUtils.isEmpty(serialId)) {
            serialId = "0";
        }
        if (TextUtils.isEmpty(carId)) {
            carId = "0";
        }
        //byEname
        if (TextUtils.isEmpty(bindCityId) || "0".equals(bindCityId)) {
            // Without a usable city id in the intent, the city's English name is resolved to an id
            // through Tool.parseCity.
            if (!TextUtils.isEmpty(cityEname)) {
                CityBean cityBean = Tool.parseCity(this, cityEname);
                if (cityBean != null)
                    bindCityId = cityBean.getCityId();
            }
        }

        // The series record is only needed when there is no order, because an order supplies its
        // own show name.
        if (TextUtils.isEmpty(orderId)) {
            if (!"0".equals(serialId))
                seriesBean = CarBasicImpl.getInstance(this)
                        .getSeriesBeanBySeriesId(serialId);
        }
        carCompareImpl = CarCompareImpl.getInstance(this);
        // Replaced again by loadRemoteData; created here so cached data passed through resolve has
        // a bean to write into.
        cacheSku2DemandBean = new CacheSku2DemandBean();

        initViews();
        buyflow_webView.setShowProgressBar(false);
        buyflow_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
        giftInfo_webView.setShowProgressBar(false);
        giftInfo_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
        // The loan entry stays hidden until the finance product request reports at least one
        // product.
        sku_loan_v4_line.setVisibility(View.GONE);
        sku_loan_v4_layout.setVisibility(View.GONE);
        // 加载本地数据
        loadLocalData();
        loadCacheData();
        loadRemoteData();
        // Runs after the cache so the draft order takes the cached values; with no orderId it
        // creates a draft with a new GUID.
        saveLocalOrder();

        // Example: a link for city "310" opened while the saved city is "201" raises the prompt;
        // "立即切换" stores the city and posts cityChange_Event, which onCityChange in this screen
        // also receives and reloads with.
        if (!TextUtils.isEmpty(bindCityId) && !bindCityId.equals(cityId)) {
            PopupUtil.createConfirmDialog(
                    this,
                    "",
                    "车款所属城市和当前城市不一致",
                    "关闭",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    }, "立即切换", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CityDictBean bean = CityDictImpl.getInstance(
                                    getApplicationContext()).getCityDictByCityId(
                                    bindCityId);// 根据城市id查询城市字典信息
                            if (bean != null) {// 城市字典中存在此城市
                                PreferenceTool.put("CITY_ID", bean.getCityId());
                                PreferenceTool.put("CITY_NAME", bean.getCityName());
                                PreferenceTool.commit();
                                EventBus.getDefault().post(bean.getCityId(), "cityChange_Event");
                            } else {
                                // When the city is not in the local dictionary, the user is told
                                // to change city on the home screen instead.
                                PopupUtil.createAlertDialog(
                                        NewCarDetailActivity.this, "",
                                        "请到首页切换城市", "好");
                            }
                            dialog.dismiss();
                        }
                    });
        }

        // 如果有网络在线车款在播放，则停止播放
        SoundManger.setOnNetSoundIsPlaying(new SoundManger.NetSoundIsPlaying() {

            // Stops this screen's video when network audio starts elsewhere; the hook is cleared
            // in onDestroy.
            @Override
            public void onNetSoundIsPlaying() {
                try {
                    if (viewVideoShow != null) {
                        viewVideoShow.onStopAndRelease();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets up layout sizes, the subscription switch, the header drawables and the single scroll
     * listener, then starts location.
     */
    private void initViews() {


        if (!"1".equals(recommendTag) && fromChooseCar) {
        }

        // The picture is two thirds of the screen width tall, for example 720px on a 1080px
        // screen.
        ViewGroup.LayoutParams layoutParams = newCarDetailCarPicView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = DeviceUtil.getScreenWidth(this) * 2 / 3;//这个是设置高度值
        newCarDetailCarPicView.setLayoutParams(layoutParams);
        serialName_textView.setText(serialName);
        //价格订阅
        String isShowPriceSubscriptionButton = Tool.getBaseConfig("IsShowPriceSubscriptionButton");
        // Only the literal "0" turns subscription off; an empty or missing config leaves it on.
        if ("0".equals(isShowPriceSubscriptionButton)) {
            isShowPriceSubscription = false;
            notify_layout.setVisibility(View.GONE);
        } else {
            isShowPriceSubscription = true;
            notify_layout.setVisibility(View.VISIBLE);
        }
        // post() waits for layout so temp_layout has a width; the title area gets the screen width
        // minus that width on both sides.
        temp_layout.post(new Runnable() {
            @Override
            public void run() {
                title_parent_layout.setMinimumWidth(DeviceUtil.getScreenWidth(NewCarDetailActivity.this) - (temp_layout.getWidth() * 2));
            }
        });


        navigationList = new ArrayList<>();
        // A touch on the scroll view hands indicator control back to the scroll listener.
        sku_scrollView.setOnScrollViewTouchListener(new NoFocusedWebViewNestedScrollView.OnScrollViewTouchListener() {
            @Override
            public void onScrollViewTouch(View v, MotionEvent event) {
                isScrollByTab = false;
            }
        });
        // A touch on the tabs takes indicator control away from the scroll listener; returning
        // false lets the tab layout still handle the touch.
        navigation_tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isScrollByTab = true;
                return false;
            }
        });

        // colorDrawable backs the tab bar and colorDrawable2 is the white layer of the header;
        // both start transparent over a fully opaque gradient.
        Drawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.white));
        Drawable colorDrawable2 = new ColorDrawable(getResources().getColor(R.color.white));
        Drawable gradient_bg = getResources().getDrawable(R.drawable.gradient_bg);


        colorDrawable.setAlpha(0);
        colorDrawable2.setAlpha(0);
        gradient_bg.setAlpha(255);

        Drawable[] drawables = new Drawable[]{gradient_bg, colorDrawable2};
        titleBackground = new LayerDrawable(drawables);
        setStatusBarDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        if (Build.VERSION.SDK_INT >= 16) {
            navigation_layout.setBackground(colorDrawable);
            layout_statusBarAndTitle.setBackground(titleBackground);
        } else {
            navigation_layout.setBackgroundDrawable(colorDrawable);
            layout_statusBarAndTitle.setBackgroundDrawable(titleBackground);
        }

        // A section counts as reached once its top is within 20dp of the header's bottom.
        int spaceHeight = getResources().getDimensionPixelOffset(R.dimen.margin_20dp);
        getResources().getDimensionPixelOffset(R.dimen.margin_80dp);
        int statusOffset;
        // From API 19 the layout draws under the status bar, so window coordinates need no
        // correction; below it, the status bar height is subtracted from every y read with
        // getLocationInWindow.
        if (Build.VERSION.SDK_INT >= 19) {
            statusOffset = 0;
        } else {
            statusOffset = DeviceUtil.getStatusBarHeight(this);
        }
        // Runs on every scroll change and recomputes all header state from scrollY, so the result
        // does not depend on scroll direction or speed.
        sku_scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {


                int sy = sku_scrollView.getScrollY();
                int height_statusBarAndTitle = layout_statusBarAndTitle.getHeight();


                // Measurements are taken lazily here because the views have no size until laid
                // out; each one is retried while its value is still not positive.
                if (flyDist <= 0) {
                    flyDist = (newCarDetailCarPicView.getHeight() - height_statusBarAndTitle) / 2;
                }
                //标题位置在滑动时计算
                if (titlePosition == null || titlePosition.length <= 0 || titlePosition[0] <= 0) {
                    titlePosition = new int[2];
                    title_textView.getLocationInWindow(titlePosition);
                    titlePosition[1] = titlePosition[1] - statusOffset;
                }

                if (spaceFromCarNameToCarPicView <= 0) {
                    int[] carPicViewLocation = new int[2];
                    newCarDetailCarPicView.getLocationInWindow(carPicViewLocation);
                    carPicViewLocation[1] = carPicViewLocation[1] - statusOffset;

                    int[] carNameViewLocation = new int[2];
                    TextView textView = newCarDetailCarPicView.getCarNameView();
                    textView.getLocationInWindow(carNameViewLocation);
                    carNameViewLocation[1] = carNameViewLocation[1] - statusOffset;

                    spaceFromCarNameToCarPicView = carNameViewLocation[1] - carPicViewLocation[1];
                }

                if (carNameTop <= 0) {
                    // Uses titlePosition and spaceFromCarNameToCarPicView from the steps above, so
                    // it must come after them.
                    carNameTop = spaceFromCarNameToCarPicView - flyDist - titlePosition[1];
                }


                // Three ranges of scrollY: from the picture height minus the header the name sits
                // in the title; from flyDist up to that point the floating copy moves toward the
                // title; below flyDist the picture keeps its own label.
                if (sy >= newCarDetailCarPicView.getHeight() - height_statusBarAndTitle) {
                    //当滑动距离大于顶部标题颜色设置的滑动距离临界点的时候，需要实现文字的隐藏与显示动画切换
                    newCarDetailCarPicView.getCarNameView().setVisibility(View.INVISIBLE);
                    title_textView.setVisibility(View.VISIBLE);
                    fly_textView.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
                    // Layout params are reapplied only when the position changed, which avoids a
                    // layout pass on every scroll event.
                    if (layoutParams.topMargin != titlePosition[1] || layoutParams.leftMargin != titlePosition[0]) {
                        layoutParams.topMargin = titlePosition[1];
                        layoutParams.leftMargin = titlePosition[0];
                        fly_textView.setLayoutParams(layoutParams);
                        fly_textView.setAlpha(1.0f);
                    }

                } else if (sy >= flyDist && sy < newCarDetailCarPicView.getHeight() - height_statusBarAndTitle) {

                    //当滑动距离大于文字隐藏与显示临界点的时候，文字开始向标题位置fling过去
                    TextView textView = newCarDetailCarPicView.getCarNameView();
                    textView.setVisibility(View.INVISIBLE);

                    int[] loc = new int[2];
                    textView.getLocationInWindow(loc);
                    loc[1] = loc[1] - statusOffset;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
                    //判断是否已经到了顶部标题的位置了
                    if (titlePosition[1] >= loc[1]) {
                        // The label has reached the title's y, so the floating copy is parked on
                        // the title and hidden while the real title shows.
                        layoutParams.topMargin = titlePosition[1];

                        title_textView.setVisibility(View.VISIBLE);

                        layoutParams.leftMargin = titlePosition[0];
                        fly_textView.setLayoutParams(layoutParams);
                        fly_textView.setVisibility(View.INVISIBLE);
                        fly_textView.setAlpha(1.0f);
                    } else {
                        // The floating copy follows the label's y, and its leftMargin is
                        // interpolated linearly from the remaining vertical distance. Example:
                        // label at (40, 300), title at (400, 100) and carNameTop 500 give offset
                        // 200*360/500 = 144, leftMargin 256 and alpha 144/360 = 0.4; integer
                        // division truncates the offset.
                        layoutParams.topMargin = loc[1];

                        title_textView.setVisibility(View.INVISIBLE);
                        //根据当前计算的top值，求出对应的leftMargin
                        int offset = (loc[1] - titlePosition[1]) * (titlePosition[0] - loc[0]) / (carNameTop);
                        layoutParams.leftMargin = titlePosition[0] - offset;
                        fly_textView.setLayoutParams(layoutParams);
                        float a = offset * 1.0f / (titlePosition[0] - loc[0]);
                        fly_textView.setAlpha(a);
                        fly_textView.setVisibility(View.VISIBLE);
                    }

                } else if (sy < flyDist) {

                    // Before flyDist the floating copy is parked, hidden, on the label's position
                    // so the next range starts from the right place.
                    TextView textView = newCarDetailCarPicView.getCarNameView();
                    textView.setVisibility(View.VISIBLE);
                    title_textView.setVisibility(View.INVISIBLE);
                    //当滑动距离小于临界点的时候，其恢复到初始状态，具体属性随着滑动动态变化与消失与显现
                    int[] loc = new int[2];
                    textView.getLocationInWindow(loc);
                    loc[1] = loc[1] - statusOffset;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
                    layoutParams.topMargin = loc[1];
                    layoutParams.leftMargin = loc[0];

                    fly_textView.setLayoutParams(layoutParams);
                    fly_textView.setAlpha(1.0f);
                    fly_textView.setVisibility(View.INVISIBLE);
                }


                // sy is an int but getY() is a float, so this is float division, clamped to 0..1.
                // Example: carInfo at y 800 and a 200px header give 0.5 at sy 300 and 0.8 at sy
                // 480.
                float alpha = Math.max(0, Math.min(1, sy / (carInfo_layout.getY() - height_statusBarAndTitle)));

                //透明度接近1的时候需要换成黑色icon

                if (alpha >= 0.8f) {
                    // From 0.8 up the dark icon set is used on the mostly white header, below it
                    // the white set on the gradient; favoriteNoIcon switches too and is reapplied
                    // further down.
                    btn_cancel.setImageResource(R.drawable.back);
                    favoriteNoIcon = R.drawable.icon_favorite_no;
                    share_imageView.setImageResource(R.drawable.icon_share);
                    pk_imageView.setImageResource(R.drawable.icon_pk);
                    fly_textView.setTextColor(getResources().getColor(R.color.black));
                    fly_textView.setAlpha(1.0f);

                } else {
                    btn_cancel.setImageResource(R.drawable.back_white);
                    favoriteNoIcon = R.drawable.icon_favorite_no_white;
                    share_imageView.setImageResource(R.drawable.icon_share_white);
                    pk_imageView.setImageResource(R.drawable.icon_pk_white);
                    fly_textView.setTextColor(getResources().getColor(R.color.white));
                }
                // The tab bar expands only at full opacity. From 0.8 up to 1 the collapse
                // animation runs; below 0.8 the bar is hidden at once and the animation flag reset
                // so a later collapse is not blocked.
                if (alpha >= 1) {
                    //弹出菜单
                    pullNavigationBar();
                } else {
                    //收回菜单
                    closeNavigationBar();
                    if (alpha < 0.8f) {
                        navigation_layout.setVisibility(View.GONE);
                        isRunningByCloseNavigationBarAnim = false;
                    }
                }
                //修改收藏UI
                if (currentFavoriteIcon != R.drawable.icon_favorite_yes) {
                    // Unless the favorited icon is showing, the not-favorited icon follows the
                    // current light or dark variant.
                    currentFavoriteIcon = favoriteNoIcon;
                    favoriteImg.setImageResource(currentFavoriteIcon);
                }
                if (alpha == 1) {
                    title_line.setAlpha(1f);
                } else {
                    title_line.setAlpha(0f);
                }
                navigation_line.setAlpha(alpha);
                // The header layers cross-fade; at alpha 0.5 the gradient and the white layer are
                // both set to 127.
                colorDrawable.setAlpha((int) (255 * alpha));
                drawables[0].setAlpha((int) (255 * (1 - alpha)));
                drawables[1].setAlpha((int) (255 * alpha));

                shape_layout.setAlpha(alpha);

                // Scans sections from the last back and selects the first whose top, minus
                // spaceHeight, is within top_layout's height plus scrollY. Example: tops 0, 900
                // and 1600, spaceHeight 40, top_layout 200 and sy 1000: 1200 >= 1560 fails, 1200
                // >= 860 holds, so tab 1 is selected.
                if (!isScrollByTab) {
                    for (int i = navigationList.size() - 1; i >= 0; i--) {
                        if (top_layout.getHeight() + sy >= navigationList.get(i).getY() - spaceHeight) {
                            if (top_layout.getHeight() + sy >= navigationList.get(i).getY() - spaceHeight)
                                navigation_tabLayout.setScrollPosition(i, 0, true);

                            break;
                        }
                    }
                }
                // Shows the subscription tip once, when scrollY enters a window set by the chart's
                // position. Example: chart y 2000, screen 1920, header 200, start 150 and chart
                // height 400 give a window from 830 to 1030.
                if (lineChart_layout.getVisibility() == View.VISIBLE && isShowPriceSubscription && isFirstShowSubsLayout) {
                    //初始化滑动位置、订阅位置、按钮高度、屏幕大小和状态栏+标题的距离distance
                    float lineChartY = lineChart_layout.getY();
                    int lineChartHeight = lineChart_layout.getHeight();
                    int screenHeight = DeviceUtil.getScreenHeight(NewCarDetailActivity.this);
                    int distance = height_statusBarAndTitle;
                    int startHeight = start_layout.getHeight();
                    //当滑动的过程中 满足  当前滑动位置 >= 价格订阅起始位置  && 当前滑动位置 <= 价格订阅结束位置 的条件
                    //lineChartY - (screenHeight - distance - startHeight - lineChartHeight) 指定到达价格订阅的起始位置
                    //lineChartY - (screenHeight - distance - startHeight - lineChartHeight - lineChartHeight / 2) 指定到达价格订阅的结束位置
                    if (sy >= (lineChartY - (screenHeight - distance - startHeight - lineChartHeight)) && sy <= (lineChartY - (screenHeight - distance - startHeight - lineChartHeight - lineChartHeight / 2))) {
                        // Cleared before the animation starts so later scroll events inside the
                        // window do not start it again.
                        isFirstShowSubsLayout = false;
                        pullNotifyTipLayout();

                    }
                }

            }
        });
        //开启定位功能
        LocationTool.getInstantce(MaiCheApplication.mApp).addLocationListener(myLocationListener);
        // Adds the listener, then asks for a fix; until one arrives, latLng holds the last saved
        // coordinates, and a latitude of 0 hides dealer distances.
        LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();


        //给经纬度赋值为上次定位的值
        latLng = new LatLng(LocationTool.getInstantce(MaiCheApplication.mApp).lastLatitude, LocationTool.getInstantce(MaiCheApplication.mApp).lastLongitude);

    }

    /**
     * Measures the tip at its natural size with unspecified specs, collapses it to width 0, then
     * animates the width back up over 300*15/9 = 500 ms with accelerate-decelerate easing, showing
     * it when the animation starts.
     */
    public void pullNotifyTipLayout() {
        notifyTip_textView.measure(0, 0);
        final int width = notifyTip_textView.getMeasuredWidth();
        final int height = notifyTip_textView.getMeasuredHeight();


        ViewGroup.LayoutParams layoutParams = notifyTip_textView.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = height;
        notifyTip_textView.setLayoutParams(layoutParams);


        ValueAnimator animator = ValueAnimator.ofInt(0, width);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams1 = notifyTip_textView.getLayoutParams();
                layoutParams1.width = v;
                notifyTip_textView.setLayoutParams(layoutParams1);

            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyTip_textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(300 * 15 / 9).start();

    }

    /**
     * Animates the tab bar height from 0 to the 80dp dimension over 300 ms; skipped while the bar
     * is already visible, so repeated scroll events at full opacity start it only once.
     */
    public void pullNavigationBar() {
        //拉伸动画：高度从0展开
        if (navigation_layout.getVisibility() != View.VISIBLE) {
            navigation_layout.setVisibility(View.VISIBLE);

            int navigation_height = getResources().getDimensionPixelOffset(R.dimen.margin_80dp);


            ValueAnimator animator = ValueAnimator.ofInt(0, navigation_height);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int v = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = navigation_layout.getLayoutParams();
                    layoutParams.height = v;
                    navigation_layout.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(300).start();
        }
    }

    /**
     * Animates the height back to 0 and sets GONE at the end; isRunningByCloseNavigationBarAnim
     * stops each scroll event from starting another collapse while one is running.
     */
    public void closeNavigationBar() {
        if (!isRunningByCloseNavigationBarAnim && navigation_layout.getVisibility() != View.GONE) {
            int navigation_height = getResources().getDimensionPixelOffset(R.dimen.margin_80dp);
            ValueAnimator animator = ValueAnimator.ofInt(navigation_height, 0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isRunningByCloseNavigationBarAnim = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    navigation_layout.setVisibility(View.GONE);
                    isRunningByCloseNavigationBarAnim = false;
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
                    ViewGroup.LayoutParams layoutParams = navigation_layout.getLayoutParams();
                    layoutParams.height = v;
                    navigation_layout.setLayoutParams(layoutParams);
                }
            });
            animator.setDuration(300).start();
        }
    }

    /**
     * Rebuilds the tabs from the sections that are visible, in a fixed order, using each view's
     * tag as its label, so it must run after the section update methods have set visibility. The
     * detail section shows when any of reputation, expert assessment or video is visible.
     */
    private void assemblyNavigationBar() {
        if((reputation_layout.getVisibility() != View.VISIBLE)
                &&( expertAssessmentCar_layout.getVisibility() != View.VISIBLE)
                &&( video_layout.getVisibility() != View.VISIBLE)){
            experiences_layout.setVisibility(View.GONE);
        }else {
            experiences_layout.setVisibility(View.VISIBLE);
        }

        List<View> moduleList = new ArrayList<>();
        moduleList.add(carInfo_layout);
        carInfo_layout.setTag("底价");
        moduleList.add(carParams_layout);
        carParams_layout.setTag("参数");
        moduleList.add(experiences_layout);
        experiences_layout.setTag("详解");
        moduleList.add(user_evaluation_layout);
        user_evaluation_layout.setTag("评价");
        moduleList.add(buyflow_layout);
        buyflow_layout.setTag("须知");
        moduleList.add(buyShare_layout);
        buyShare_layout.setTag("分享");

        // navigationList and the tabs are rebuilt together so tab position i maps to
        // navigationList.get(i).
        navigationList.clear();
        for (int i = 0; i < moduleList.size(); i++) {
            View view = moduleList.get(i);
            if (view.getVisibility() == View.VISIBLE) {
                navigationList.add(view);
            }
        }

        navigation_tabLayout.removeAllTabs();
        // Old listeners are removed first; without this, each rebuild would add another listener
        // and one tap would scroll and log several times.
        navigation_tabLayout.clearOnTabSelectedListeners();
        for (int i = 0; i < navigationList.size(); i++) {
            String name = (String) navigationList.get(i).getTag();
            TabLayout.Tab tab = navigation_tabLayout.newTab().setText(name);
            navigation_tabLayout.addTab(tab);
        }

        navigation_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                isScrollByTab = true;
                // The first tab scrolls to the very top; any other scrolls so the section's top
                // sits just below top_layout.
                if (tab.getPosition() == 0) {
                    sku_scrollView.smoothScrollTo(0, 0);
                } else {
                    sku_scrollView.smoothScrollTo(0, (int) (navigationList.get(tab.getPosition()).getY() - top_layout.getHeight()));
                }
                Object tag = navigationList.get(tab.getPosition()).getTag();
                String label;
                if (tag != null) {
                    label = (String) tag;
                } else {
                    label = "";
                }
                StatisticalCollection.onEventEx(NewCarDetailActivity.this, "sku_nav_click", "nav_click", label, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // A second tap on the current tab scrolls again and re-syncs the indicator, which may
            // have moved during manual scrolling.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                isScrollByTab = true;
                if (tab.getPosition() == 0) {
                    sku_scrollView.smoothScrollTo(0, 0);
                } else {
                    sku_scrollView.smoothScrollTo(0, (int) (navigationList.get(tab.getPosition()).getY() - top_layout.getHeight()));
                }
                navigation_tabLayout.setScrollPosition(tab.getPosition(), 0, true);
            }
        });
    }

    /**
     * From KitKat on, the status bar spacer and the shape layer get the status bar height; on
     * older versions both are hidden.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layout_statusBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = layout_statusBar.getLayoutParams();
            layoutParams.height = DeviceUtil.getStatusBarHeight(NewCarDetailActivity.this);
            layout_statusBar.setLayoutParams(layoutParams);
            shape_layout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams1 = shape_layout.getLayoutParams();
            layoutParams1.height = DeviceUtil.getStatusBarHeight(NewCarDetailActivity.this);
            shape_layout.setLayoutParams(layoutParams1);
        } else {
            layout_statusBar.setVisibility(View.GONE);
            shape_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the series show name from the order, then the local series record, then serialName,
     * treating empty text or the text "null" as missing, and shows it on the picture view, the
     * title and the floating label.
     */
    private void updateCarPics(final List<TopImgBean> topImgList) {
        String ssName;
        if (!TextUtils.isEmpty(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            ssName = order.getSerialShowName();
            if (TextUtils.isEmpty(ssName) || ssName.equals("null")) {
                ssName = serialName;
            }
        } else if (!TextUtils.isEmpty(serialId) && seriesBean != null) {
            ssName = seriesBean.getSerialShowName();
            if (TextUtils.isEmpty(ssName) || ssName.equals("null")) {
                ssName = serialName;
            }
        } else {
            ssName = serialName;
        }
        newCarDetailCarPicView.setData(topImgList, carId, ssName, sourceTag, hasDealer);
        title_textView.setText(ssName);
        fly_textView.setText(ssName);

        // Lets the scroll view zoom the picture view when the user pulls past the top.
        if (newCarDetailCarPicView != null) {
            sku_scrollView.setDropZoomView(newCarDetailCarPicView);
        }
    }

    /**
     * Example: carReferPrice "0" shows the dashed price; yearType "Y" and carName "N" give "Y款 N".
     * carReferPrice must be non-null here; both paths that set it before this call give a string.
     */
    private void updateCarInfo() {
        //更新指导价
        String sbPrice;
        if (carReferPrice.equals("0")) {
            sbPrice = "指导价 ─ ─万";
        } else {
            sbPrice = "指导价 " + Tool.getDouble(carReferPrice) + "万";
        }
        msrp_textView.setText(sbPrice);

        //更新车型名称
        if (!TextUtils.isEmpty(orderId)) {
            orderImpl.getOrderById(orderId);
            String name = "";
            if (yearType != null && yearType.length() > 0 && !yearType.equals("null")) {
                name = yearType + "款";
            }
            if (!TextUtils.isEmpty(carName)) {
                name += " " + carName;
            }
            serialName_textView.setText(name);
        } else if (!TextUtils.isEmpty(serialId) && seriesBean != null) {
            String name = "";
            if (yearType != null && yearType.length() > 0 && !yearType.equals("null")) {
                name = yearType + "款";
            }
            if (!TextUtils.isEmpty(carName)) {
                name += " " + carName;
            }
            serialName_textView.setText(name);
        } else {
            String name = "";
            if (yearType != null && yearType.length() > 0 && !yearType.equals("null")) {
                name = yearType + "款";
            }
            if (!TextUtils.isEmpty(carName)) {
                name += " " + carName;
            }
            serialName_textView.setText(name);
        }
    }

    private void updatePaymentAndDealers() {
        // 更新预付金额和认证4s店
        String isShow = ConfigUtil.getConfig(MaiCheApplication.mApp, "ShowDownPayment", "1", orderImpl.getConfigDao());
        isShow = "0";
        // Hides the down payment when the amount is empty, "0" or "-1". Otherwise a size span from
        // index 3 enlarges the digits, which assumes "预付" plus a one-character currency symbol;
        // amount "5000" spans 3 to 7.
        if ("1".equals(isShow) || TextUtils.isEmpty(moneyAmount) || "0".equals(moneyAmount) || "-1".equals(moneyAmount)) {
            payment_moneyamount_tv.setVisibility(View.GONE);
        } else {
            payment_moneyamount_tv.setVisibility(View.VISIBLE);
            String moneyAmountStr = "预付" + Tool.getRMBSymbol() + moneyAmount;
            Spannable span = new SpannableString(moneyAmountStr);
            span.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_40px)), 3, moneyAmount.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            payment_moneyamount_tv.setText(span);
        }

        if (hasDealer) {
            String certifiedDealerStr;
            // The dealer count is stated only from 3 upward; smaller values use the generic text.
            if (Tool.parseInt(certifiedDealer) >= 3) {
                certifiedDealerStr = "提供" + certifiedDealer + "家4S店报价详单";
            } else {
                certifiedDealerStr = "提供多家4S店报价详单";
            }
            payment_certifieddealer_tv.setText(certifiedDealerStr);
            payment_img.setVisibility(View.VISIBLE);
            payment_info_layout.setEnabled(true);
        } else {
            // Without a dealer the row loses its arrow and is disabled.
            String certifiedDealerStr = "提供多家4S店报价详单";
            payment_certifieddealer_tv.setText(certifiedDealerStr);
            payment_img.setVisibility(View.GONE);
            payment_info_layout.setEnabled(false);
        }
    }

    /**
     * Only the first sale entry's text is shown; the spacer is hidden together with the row.
     */
    private void updateSaleInfo() {
        // 更新特惠信息
        if (saleList != null && saleList.size() > 0) {
            // 显示特惠信息
            String text = saleList.get(0).get("Text");
            saleInfo_space.setVisibility(View.VISIBLE);
            saleInfo_layout.setVisibility(View.VISIBLE);
            sale_textView.setText(text);
        } else {
            saleInfo_space.setVisibility(View.GONE);
            // 不显示，不留空白区域
            saleInfo_layout.setVisibility(View.GONE);
        }
    }

    /**
     * setData runs on the empty path too, so the chart drops points left from an earlier response.
     */
    private void updateLineChart(String[] sameCitySkuIds) {
        // 更新类比价格走势
        if (trendList == null || trendList.isEmpty()) {
            //没有数据的处理，小标题隐藏、图隐藏
            lineChart_layout.setVisibility(View.GONE);
            lineChart_view.setData(trendList, manufacturerPrice, sameCitySkuIds);
            return;
        }
        lineChart_layout.setVisibility(View.VISIBLE);
        lineChart_view.setData(trendList, manufacturerPrice, sameCitySkuIds);
    }

    /**
     * Rows are removed first so a second response does not append to the first; one row is
     * inflated per name and value pair.
     */
    private void updateCarParams(List<SkuCarParamBean> carParamList) {
        // 汽车参数
        skuDetailCarparamsView.removeAllViews();
        if (carParamList == null || carParamList.size() == 0) {
            carParams_layout.setVisibility(View.GONE);
            return;
        }

        carParams_layout.setVisibility(View.VISIBLE);

        for (int i = 0; i < carParamList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_cardetail_carparams, null);
            TextView configLeftTv = (TextView) view.findViewById(R.id.item_cardetail_carparams_config_tv);
            TextView paramRightTv = (TextView) view.findViewById(R.id.item_cardetail_carparams_param_tv);
            configLeftTv.setText(carParamList.get(i).getName());
            paramRightTv.setText(carParamList.get(i).getValue());
            skuDetailCarparamsView.addView(view);
        }
    }

    /**
     * Hidden when there is no bean or the score is empty or "0"; the strong and weak points panel
     * is hidden only when both arrays are null or empty.
     */
    private void updateReputation(SkuReputationBean skuReputationBean) {
        // 车型口碑
        if (skuReputationBean == null) {
            reputation_layout.setVisibility(View.GONE);
            return;
        }

        String score = skuReputationBean.getScore();
        String oilMin = skuReputationBean.getMinOilConsumption();
        String oilMax = skuReputationBean.getMaxOilConsumption();

        if (TextUtils.isEmpty(score) || score.equals("0")) {
            reputation_layout.setVisibility(View.GONE);
            return;
        }
        reputation_layout.setVisibility(View.VISIBLE);

        reputationScoreView.setScores(score, oilMin, oilMax);

        if ((skuReputationBean.getStrongPoint() == null || skuReputationBean.getStrongPoint().length == 0) && (skuReputationBean.getWeakPoint() == null || skuReputationBean.getWeakPoint().length == 0)) {
            reputationPointView.setVisibility(View.GONE);
        } else {
            reputationPointView.setVisibility(View.VISIBLE);
            List<String> strongPointLists = skuReputationBean.getStrongPoint() != null ? Arrays.asList(skuReputationBean.getStrongPoint()) : new ArrayList<String>();
            List<String> weekPointLists = skuReputationBean.getWeakPoint() != null ? Arrays.asList(skuReputationBean.getWeakPoint()) : new ArrayList<String>();
            reputationPointView.setJudgement(strongPointLists, weekPointLists);
        }
    }

    /**
     * Hidden when both lists are null or empty. The listener keeps existMap keyed by audio URL so
     * the view can restore each player's state on the next initData.
     */
    private void updateExpertAssessmentCar(List<ExpertAssessmentCarTextBean> articleList, List<ExpertAssessmentCarAudioBean> audioList) {
        // 车型导购 专家评测
        if (articleList == null && audioList == null) {
            expertAssessmentCar_layout.setVisibility(View.GONE);
            return;
        }

        if ((articleList == null || articleList.size() == 0) && (audioList == null || audioList.size() == 0)) {
            expertAssessmentCar_layout.setVisibility(View.GONE);
            return;
        }

        expertAssessmentCar_layout.setVisibility(View.VISIBLE);
        expertAssessmentCarView.setOnPutNewPlayerButtonListener(new ExpertAssessmentCarView.OnPutNewPlayerButtonListener() {
            @Override
            public void onPut(String url, int[] pbUIandpbplay) {
                // One entry per non-empty URL, with the latest int pair replacing any earlier one.
                if (existMap != null) {
                    if (existMap.size() == 0) {
                        if (!TextUtils.isEmpty(url))
                            existMap.put(url, pbUIandpbplay);
                    } else {
                        if (!TextUtils.isEmpty(url)) {
                            if (existMap.containsKey(url)) {
                                existMap.remove(url);
                            }
                            existMap.put(url, pbUIandpbplay);
                        }
                    }
                }
            }
        });
        expertAssessmentCarView.initData(articleList, audioList, existMap);
    }

    /**
     * Replaces the single video item and rebinds the "more" link, which opens the series video
     * list only when serialId is known.
     */
    private void updateVideo(SkuVideoItemBean skuVideoItemBean) {
        if (skuVideoItemBean == null) {
            video_layout.setVisibility(View.GONE);
            return;
        }

        video_layout.setVisibility(View.VISIBLE);

        if (null != sku_video_layout_view) {
            sku_video_layout_view.removeAllViews();
        }

        tv_video_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                if (!TextUtils.isEmpty(serialId) && !serialId.equals("0")) {
                    StatisticalCollection.onEvent(NewCarDetailActivity.this, "video_click", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    Intent intent = new Intent(NewCarDetailActivity.this, SkuCarVideoActivity.class);
                    intent.putExtra("serialId", serialId);
                    startActivity(intent);
                }
            }
        });

        View view = LayoutInflater.from(this).inflate(R.layout.item_cardetail_video, null);
        TextView detailTitle = (TextView) view.findViewById(R.id.item_cardetail_title);
        TextView playCount = (TextView) view.findViewById(R.id.video_play_times);
        TextView duration = (TextView) view.findViewById(R.id.item_video_playduration);
        String titleStr = skuVideoItemBean.getTitle();
        if (!TextUtils.isEmpty(titleStr)) {
            detailTitle.setVisibility(View.VISIBLE);
            detailTitle.setText(titleStr);
        } else {
            detailTitle.setVisibility(View.GONE);
        }

        String durationStr = skuVideoItemBean.getPlayDuration();
        if (!TextUtils.isEmpty(durationStr)) {
            duration.setVisibility(View.VISIBLE);
            duration.setText(durationStr);
        } else {
            duration.setVisibility(View.GONE);
        }

        String playCountStr = skuVideoItemBean.getPlayTimes();
        if (!TextUtils.isEmpty(playCountStr)) {
            playCount.setVisibility(View.VISIBLE);
            playCount.setText(skuVideoItemBean.getPlayTimes());
        } else {
            playCount.setVisibility(View.GONE);
        }
        viewVideoShow = (ViewVideoShow) view.findViewById(R.id.item_cardetail_video_viewshow);

        String sourceUrlStr = skuVideoItemBean.getSourceUrl();
        String linkUrl = skuVideoItemBean.getLinkUrl();
        String coverImgUrl = skuVideoItemBean.getCoverImgUrl();

        // 视频宽度为屏宽减去边距，高度按16:9计算
        ViewGroup.LayoutParams lp = viewVideoShow.getLayoutParams();
        // The width is the screen minus the 60dp margin and the height 9/16 of it; a width of 1000
        // gives 562 with integer division.
        lp.width = DeviceUtil.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.margin_60dp);
        lp.height = lp.width * 9 / 16;
        viewVideoShow.setLayoutParams(lp);
        // Starting playback, replaying or moving to web playback stops the expert audio so the two
        // are not heard together.
        viewVideoShow.initVideoControl(sourceUrlStr, linkUrl, titleStr, coverImgUrl, "", new ViewVideoShow.VideoEventInterface() {
            //点击播放
            @Override
            public void onClickPlay(ViewVideoShow view) {
                if (expertAssessmentCarView != null) {
                    expertAssessmentCarView.stopPlayerButton();
                }
            }

            //点击重播
            @Override
            public void onClickRePlay(ViewVideoShow view) {
                if (expertAssessmentCarView != null) {
                    expertAssessmentCarView.stopPlayerButton();
                }
            }

            //点击暂停
            @Override
            public void onClickPause(ViewVideoShow viewVideoShow) {

            }

            //点击全屏按钮
            @Override
            public void onClickFullScreen(ViewVideoShow view) {
            }

            //在H5中播放
            @Override
            public void onPlayInH5(ViewVideoShow view) {
                if (expertAssessmentCarView != null) {
                    expertAssessmentCarView.stopPlayerButton();
                }
            }

            //从全屏返回
            @Override
            public void onBackFromFullScreen(ViewVideoShow view, boolean isPlay, int pos) {
            }
        });
        sku_video_layout_view.addView(view);
    }

    /**
     * FIT_START aligns the banner to the start; an empty image URL hides the banner.
     */
    private void updateAdInfo() {
        ad_drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
        if (!TextUtils.isEmpty(ad_imageUrl)) {
            ad_drawee.setVisibility(View.VISIBLE);
            BitmapHelp.display(ad_drawee, ad_imageUrl);
        } else {
            ad_drawee.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the configured tips page when Info1 gives no URL, so the tips web view shows
     * in both cases; the gift web view shows only with a URL.
     */
    private void updateBuyflow() {
        if (!TextUtils.isEmpty(carBuyingTipsUrl) && !"".equals(carBuyingTipsUrl)) {
            buyflow_webView_layout.setVisibility(View.VISIBLE);
            buyflow_webView.loadUrl(carBuyingTipsUrl);
        } else {
            String url = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_CarBuyingTips",
                    "https://h5.carshop.example/CarSource/CarBuyingTips.aspx",orderImpl.getConfigDao());
            carBuyingTipsUrl = url;
            buyflow_webView_layout.setVisibility(View.VISIBLE);
            buyflow_webView.loadUrl(carBuyingTipsUrl);
        }
        if (!TextUtils.isEmpty(giftInfoUrl) && !"".equals(giftInfoUrl)) {
            giftInfo_webView.setVisibility(View.VISIBLE);
            giftInfo_webView.loadUrl(giftInfoUrl);
        } else {
            giftInfo_webView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per article after clearing old rows. Each row shows up to four thumbnails but
     * passes every big image URL to the viewer, together with the tapped index.
     */
    private void updateBuyShare(List<RecommendArticleBean> articleList, final String allArticlesLinkUrl) {
        if (articleList != null && !articleList.isEmpty()) {
            if (null != sku_detail_buyshare_view)
                sku_detail_buyshare_view.removeAllViews();
            buyShare_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < articleList.size(); i++) {
                // Content starts with two full-width spaces as an indent, so it is never empty and
                // the content line is shown for every article.
                String content = "　　";
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.item_car_owner_share, null);

                TextView tvShareBuyName = (TextView) view.findViewById(R.id.tv_item_share_title);
                TextView tvShareSaveText = (TextView) view.findViewById(R.id.tv_item_share_save_text);
                TextView tvShareSaveNum = (TextView) view.findViewById(R.id.tv_item_share_save_num);
                TextView tvSerialName = (TextView) view.findViewById(R.id.tv_item_share_user);
                TextView tvShareCar = (TextView) view.findViewById(R.id.tv_item_share_car);
                TextView tvShareContent = (TextView) view.findViewById(R.id.tv_item_share_tv_os_content);
                LinearLayout imgLayout = (LinearLayout) view.findViewById(R.id.item_share_img_layout);
                LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.share_car_layout);
                View line = view.findViewById(R.id.item_share_line);

                final String serialName = articleList.get(i).getSerialName();
                String save = articleList.get(i).getSave();
                String buyer = articleList.get(i).getBuyer();
                String readCounts = articleList.get(i).getReadCounts();
                content += articleList.get(i).getContent();
                final String shareUrl = articleList.get(i).getLinkUrl();
                final SharePictureBean[] picArray = articleList.get(i).getPictures();
                final String[] bigImgArray = new String[picArray == null ? 0 : picArray.length];

                if (!TextUtils.isEmpty(buyer)) {
                    tvShareBuyName.setText(buyer);
                }

                if (!TextUtils.isEmpty(save)) {
                    tvShareSaveText.setVisibility(View.VISIBLE);
                    tvShareSaveNum.setVisibility(View.VISIBLE);
                    tvShareSaveNum.setText(save);
                } else {
                    tvShareSaveText.setVisibility(View.GONE);
                    tvShareSaveNum.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(serialName)) {
                    tvSerialName.setVisibility(View.VISIBLE);
                    tvSerialName.setText(serialName);
                } else {
                    tvSerialName.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(readCounts)) {
                    tvShareCar.setVisibility(View.VISIBLE);
                    tvShareCar.setText(getString(R.string.sku_scan) + readCounts + getString(R.string.sku_scan_num));
                } else {
                    tvShareCar.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(content)) {
                    tvShareContent.setVisibility(View.VISIBLE);
                    tvShareContent.setText(content);
                } else {
                    tvShareContent.setVisibility(View.GONE);
                }

                for (int k = 0; picArray != null && k < picArray.length; k++) {
                    bigImgArray[k] = picArray[k].getBigImg();
                }

                if (picArray != null && picArray.length > 0) {
                    for (int j = 0; j < picArray.length; j++) {
                        // Index 4 and beyond are not shown, giving at most four thumbnails.
                        if (j > 3) {//最多展示4张图片
                            break;
                        }
                        final int index = j;
                        mSelectPic = j;
                        View picView = inflater.inflate(R.layout.item_share_car_pic_layout, null);
                        SimpleDraweeView shareImg = (SimpleDraweeView) picView.findViewById(R.id.share_car_img);
                        ViewGroup.LayoutParams lp = shareImg.getLayoutParams();
                        // Thumbnails are square, a quarter of the screen width minus 32dp per
                        // side.
                        lp.width = DeviceUtil.getScreenWidth(NewCarDetailActivity.this) / 4 - getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                        lp.height = lp.width;
                        shareImg.setLayoutParams(lp);

                        shareImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Tool.isFastDoubleClick())
                                    return;
                                if (null != picArray && picArray.length > 0) {
                                    StatisticalCollection.onEvent(NewCarDetailActivity.this, "sku_comment_imgclick", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                                    Intent intent = new Intent(NewCarDetailActivity.this, CarPicDetailActivity.class);
                                    intent.putExtra("index", index);
                                    intent.putExtra("urls", bigImgArray);
                                    startActivity(intent);
                                }
                            }
                        });
                        if (!TextUtils.isEmpty(picArray[j].getSmallImg())) {
                            BitmapHelp.display(shareImg, picArray[j].getSmallImg());
                        }
                        imgLayout.addView(picView);
                    }
                } else {
                    imgLayout.setVisibility(View.GONE);
                }

                // The last row hides its divider.
                if (i == articleList.size() - 1) {
                    line.setVisibility(View.GONE);
                }

                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Tool.isFastDoubleClick()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(shareUrl)) {
                            StatisticalCollection.onEvent(NewCarDetailActivity.this, "sku_comment_detail", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                            Tool.showActivityByURI(NewCarDetailActivity.this, shareUrl);
                        }
                    }
                });
                sku_detail_buyshare_view.addView(view);
            }

            // The "more" link opens the URL given for all articles, when there is one.
            layout_more_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Tool.isFastDoubleClick())
                        return;
                    if (!TextUtils.isEmpty(allArticlesLinkUrl)) {
                        StatisticalCollection.onEvent(NewCarDetailActivity.this, "sku_comment_more", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                        Tool.showActivityByURI(NewCarDetailActivity.this, allArticlesLinkUrl);
                    }
                }
            });
        } else {
            buyShare_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first group sale is shown, with its picture at a 16:9 aspect ratio; each missing
     * field hides its own part of the card.
     */
    private void updateGroupSale() {
        if (null != groupSaleList && !groupSaleList.isEmpty()) {
            groupSale_layout.setVisibility(View.VISIBLE);
            if (null != item_group_sale_layout)
                item_group_sale_layout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.item_group_sale_layout, null);
            FrameLayout groupFrameLayout = (FrameLayout) view.findViewById(R.id.item_group_sale_img_layout);
            LinearLayout carBrandLayout = (LinearLayout) view.findViewById(R.id.item_car_brand_layout);
            LinearLayout discountLayout = (LinearLayout) view.findViewById(R.id.item_car_discount_layout);
            LinearLayout saleDateLayout = (LinearLayout) view.findViewById(R.id.item_group_sale_time);
            LinearLayout buyNumLayout = (LinearLayout) view.findViewById(R.id.item_car_sale_num_layout);
            TextView groupBuyNumber = (TextView) view.findViewById(R.id.car_brand_buy_number);
            TextView groupBuyDiscount = (TextView) view.findViewById(R.id.item_car_discount);
            TextView groupBuyBrand = (TextView) view.findViewById(R.id.car_brand_name);
            SimpleDraweeView carBrandLogo = (SimpleDraweeView) view.findViewById(R.id.car_brand_logo);
            SimpleDraweeView groupSaleImg = (SimpleDraweeView) view.findViewById(R.id.item_group_sale_img);
            TextView groupSaleDate = (TextView) view.findViewById(R.id.item_group_sale_date);

            groupSaleImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            groupSaleImg.setAspectRatio(1.7777778f);

            final GroupSaleBean saleBean = groupSaleList.get(0);
            if (!TextUtils.isEmpty(saleBean.getBrandImg())) {
                BitmapHelp.display(carBrandLogo, saleBean.getBrandImg());
            } else {
                // carBrandLayout is hidden when either the brand image or the title is missing.
                carBrandLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getSignUp())) {
                groupBuyNumber.setText(saleBean.getSignUp() + Tool.getString(R.string.sku_person));
            } else {
                buyNumLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getMinDiscount())) {
                groupBuyDiscount.setText(Tool.getString(R.string.sku_low) + saleBean.getMinDiscount() + Tool.getString(R.string.sku_discount));
            } else {
                discountLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getLookCarDateTime())) {
                saleDateLayout.setVisibility(View.VISIBLE);
                String time = DateTimeUtil.formatTimeStr(saleBean.getLookCarDateTime(), getString(R.string.sku_date_time), Tool.getString(R.string.sku_date));
                groupSaleDate.setText(time);
            } else {
                saleDateLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getTitle())) {
                groupBuyBrand.setText(saleBean.getTitle());
            } else {
                carBrandLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(saleBean.getImgUrl())) {
                BitmapHelp.display(groupSaleImg, saleBean.getImgUrl());
            }

            item_group_sale_layout.addView(view);
            final String linkUrl = saleBean.getLinkUrl();
            groupFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(linkUrl) && !Tool.isFastDoubleClick()) {
                        StatisticalCollection.onEvent(NewCarDetailActivity.this,"GroupRecommend-click-sku",null, CalnenixDC.WTEventType.Click,"NewCarDetailActivity");
                        Tool.showActivityByURI(NewCarDetailActivity.this, linkUrl);
                    }
                }
            });
        } else {
            groupSale_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Each recommended series gets a card; tapping one opens a new instance of this screen for
     * that series with recommendTag "1", for a result.
     */
    private void updateRecommend() {
        if (null != recommendList && !recommendList.isEmpty()) {
            recommend_layout.setVisibility(View.VISIBLE);
            if (null != item_recommend_layout)
                item_recommend_layout.removeAllViews();
            for (int i = 0; i < recommendList.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_recommend_pic_layout, null);
                view.setBackgroundColor(getResources().getColor(R.color.red));
                final RecommendBean recommendBean = recommendList.get(i);
                TextView tvSerialName = (TextView) view.findViewById(R.id.serialName_textView);
                TextView tvBuyNum = (TextView) view.findViewById(R.id.buyNum_textView);
                TextView tvBuyNumTip = (TextView) view.findViewById(R.id.buyNum_tip);
                SimpleDraweeView recommendImg = (SimpleDraweeView) view.findViewById(R.id.recommend_car_img);

                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Cards are 2/7 of the screen width minus 122dp, so 700px of space gives 200px
                // cards; the first card gets a 32dp left margin, the last a 32dp right margin and
                // the others 30dp on the right.
                int contextWidth = DeviceUtil.getScreenWidth(NewCarDetailActivity.this) - getResources().getDimensionPixelOffset(R.dimen.margin_122dp);
                vp.width = 2 * contextWidth / 7;
                if (i == recommendList.size() - 1) {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                } else {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_30dp);
                }
                if (i == 0) {
                    vp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                }

                view.setLayoutParams(vp);

                ViewGroup.LayoutParams lp = recommendImg.getLayoutParams();
                lp.width = 2 * contextWidth / 7;

                recommendImg.setLayoutParams(lp);
                recommendImg.setAspectRatio(1.5f);
                recommendImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                if (!TextUtils.isEmpty(recommendBean.getSerialName())) {
                    tvSerialName.setText(recommendBean.getSerialName());
                }

                if (!TextUtils.isEmpty(recommendBean.getBuyNum())) {
                    tvBuyNum.setText(recommendBean.getBuyNum() + Tool.getString(R.string.sku_person));
                    tvBuyNumTip.setText(Tool.getString(R.string.sku_buying));
                }

                if (!TextUtils.isEmpty(recommendBean.getPicUrl())) {
                    BitmapHelp.display(recommendImg, recommendBean.getPicUrl());
                }
                item_recommend_layout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Tool.isFastDoubleClick())
                            return;
                        StatisticalCollection.onEvent(NewCarDetailActivity.this, "Recommend-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                        Intent intent = new Intent(NewCarDetailActivity.this, NewCarDetailActivity.class);
                        intent.putExtra("serialId", recommendBean.getSerialId());
                        intent.putExtra("serialName", recommendBean.getSerialName());
                        intent.putExtra("serialPhoto", recommendBean.getPicUrl());
                        intent.putExtra("recommendTag", "1");
                        startActivityForResult(intent, RECOMMEND_RESULT);
                    }
                });
            }
        } else {
            recommend_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the evaluation list after clearing old views; an empty or null list hides the
     * section.
     */
    private void updateUserEvaluation(List<UserCommentBean> userCommentBeanList, String totalCount) {
        if (null != userCommentBeanList && !userCommentBeanList.isEmpty()) {
            if (null != sku_user_evaluation_view)
                sku_user_evaluation_view.removeAllViews();
            user_evaluation_layout.setVisibility(View.VISIBLE);
            if (null != userCommentBeanList) {
                for (int i = 0; i < userCommentBeanList.size(); i++) {
                    SkuUserEvaluationItemView skuUserEvaluationItemView = new SkuUserEvaluationItemView(this);
                    skuUserEvaluationItemView.setParams(userCommentBeanList.get(i));
                    sku_user_evaluation_view.addView(skuUserEvaluationItemView);
                }
            }

            if (!TextUtils.isEmpty(totalCount)) {
                // A count of "25" turns the label into "<label>(25)".
                user_evaluation_all_tv.setText(getResources().getText(R.string.sku_user_evaluation_all_tv) + "(" + totalCount + ")");
            }
        } else
            user_evaluation_layout.setVisibility(View.GONE);
    }

    private void updateCcPhoneView() {

    }

    /**
     * 加载缓存
     */
    private void loadCacheData() {
        // Reads the response cached under the key the success callback writes, using the carId
        // known at startup, and renders it through resolve before the network reply; skipped while
        // serialId is "0".
        if (!TextUtils.isEmpty(serialId) && !serialId.equals("0")) {
            String[] params = new String[]{URLs.GetCarInfo_URL, cityId, serialId, carId};
            String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
            if (!TextUtils.isEmpty(jsonText)) {
                try {
                    JSONObject json = new JSONObject(jsonText);
                    resolve(json, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates or updates the draft order for the car on screen. With no orderId, or one not found
     * locally, a new GUID becomes orderId so later calls update the same draft;
     * ChangeRecentHistory_Event is posted after each save.
     */
    public void saveLocalOrder() {
        OrderBean order;
        if (!TextUtils.isEmpty(orderId)) {
            order = orderImpl.getOrderById(orderId);
            if (order == null) {
                order = new OrderBean();
                orderId = Tool.getNewGuid();
                order.setOrderID(orderId);
            }
        } else {
            order = new OrderBean();
            orderId = Tool.getNewGuid();
            order.setOrderID(orderId);

        }
        order.setCarTypeID(carId);
        order.setCarTypeName(carName);
        order.setSerialID(serialId);
        order.setSerialPhoto(serialPhoto);
        order.setOrderStatus(OrderStatue.Draft);
        order.setSerialName(serialName);
        order.setReferPrice(carReferPrice);
        order.setMaxPrice(maxPrice);
        order.setMinPrice(minPrice);
        String show = null;
        // Show name precedence is the series record, then serialName, with the text "null" treated
        // as missing.
        if (seriesBean != null) {
            show = seriesBean.getSerialShowName();
        }
        if (TextUtils.isEmpty(show) || show.equals("null")) {
            show = serialName;
        }
        order.setSerialShowName(show);
        order.setUpdateTime(Tool.getServerTimeYYYYMMDDHHMMSS());

        if (!TextUtils.isEmpty(yearType)) {
            order.setYearType(yearType);
        }
        if (PreferenceTool.get("isLogin", false))
            order.setUserID(PreferenceTool.get("UserId"));
        order.setOrderType(0);
        orderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
        EventBus.getDefault().post(Integer.valueOf(0), "ChangeRecentHistory_Event");
    }

    /**
     * Writes the down payment into the draft order when one exists; the text "null" counts as no
     * order.
     */
    private void updatePayInfo() {
        if (!TextUtils.isEmpty(orderId) && !"null".equals(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            if (order != null) {
                order.setDown_payment(moneyAmount);
                orderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
            }
        }
    }


    /**
     * 记录最近浏览的车系，保存本地草稿订单并刷新车型信息
     */
    private void updateDefault() {
        // Runs after each Info16 block: records the series in recent views when id, name and photo
        // are all non-empty, saves the draft, then refreshes the name, price and payment rows.
        if (!TextUtils.isEmpty(orderId) && !"null".equals(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            if (order != null) {
                order.setSerialPhoto(serialPhoto);
                order.setCarTypeID(carId);
                order.setCarTypeName(carName);
                order.setYearType(yearType);
            }
        }
        if (!TextUtils.isEmpty(serialId) && !TextUtils.isEmpty(serialName)
                && !TextUtils.isEmpty(serialPhoto)) {
            CarSeriesBean carSeriesBean = new CarSeriesBean();
            carSeriesBean.setSerialID(serialId);
            carSeriesBean.setSerialShowName(serialName);
            carSeriesBean.setSerialPhoto(serialPhoto);
            carSeriesBean.setMinReferPrice(minPrice);
            carSeriesBean.setMaxReferPrice(maxPrice);
            // Each query value is URI-encoded so names with spaces or '&' keep the link intact.
            String LinkUrl = "ep://api.maiche.biz/showcarsku?cartype=0"
                    + "&serialid=" + Uri.encode(serialId) + "&serialName=" + Uri.encode(serialName) + "&serialPhoto=" + Uri.encode(serialPhoto);
            carSeriesBean.setLinkUrl(LinkUrl);

            recentViewCarImpl.addRecentViewCarList(carSeriesBean);
        }
        this.saveLocalOrder();
        updateCarInfo();
        updatePaymentAndDealers();


    }

    /**
     * 获取缓存数据
     */
    private void loadLocalData() {
        // With an orderId, the stored order overrides the series, car and price from the intent; a
        // missing order shows an error and finishes the screen.
        if (!TextUtils.isEmpty(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            if (order == null) {
                PopupUtil.showToast(this, "车型数据错误，请重试！");
                finish();
                return;
            } else {

                serialName = order.getSerialShowName();
                serialId = order.getSerialID();
                serialPhoto = order.getSerialPhoto();
                carName = order.getCarTypeName();
                carId = order.getCarTypeID();
                carReferPrice = order.getReferPrice();
            }
        }
    }


    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Fast repeated taps are dropped before any case runs.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        switch (view.getId()) {
            //选择车型
            case R.id.change_textView:
                if (!TextUtils.isEmpty(serialId) && !serialId.equals("0")) {
                    StatisticalCollection.onEvent(this, "ReplacingVehicles-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    showSelectCars();
                }
                break;
            //跳转到计算器
            case R.id.calculator_layout:
                // Nothing happens while the car or the series is "0".
                if ("0".equals(carId) || "0".equals(serialId)) {

                } else {
                    StatisticalCollection.onEvent(this, "sku_calculator_click", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Intent intentCalculator = new Intent(this, CalculatorActivity.class);
                    intentCalculator.putExtra("calculatorCarId", carId);
                    intentCalculator.putExtra("calculatorSerialName", serialName);
                    intentCalculator.putExtra("calculatorCarName", carName);
                    intentCalculator.putExtra("calculatorReferPrice", carReferPrice);
                    intentCalculator.putExtra("calculatorSeatCount", seatCount);
                    intentCalculator.putExtra("calculatorExhaust", exhaust);
                    intentCalculator.putExtra("calculatorIsImported", isImported);
                    intentCalculator.putExtra("calculatorSerialId", serialId);
                    intentCalculator.putExtra("calculatorSerialPhoto", serialPhoto);
                    startActivity(intentCalculator);
                }

                break;
            //贷款购车：选择金融方案后开始购车
            case R.id.sku_loan_v4_layout:
                // Lists the finance products with the sorted rate and period choices;
                // onConfirmClicked then starts the purchase with the chosen product.
                Tool.showFinanceProducts(this, mFinanceProductBeanList, arrPaymentRate, arrRepayPeriod, "", this);
                break;
            //4S店详情
            case R.id.payment_info_layout:
                map.put("store_click", "4S店详情");
                StatisticalCollection.onEventEx(this, "car_store_click", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                if (DealerBeans != null)
                    showDealerListDialog();
                break;
            //开始购车
            case R.id.submit_layout:
                // Requires both a car id and the CarDetail value from Info16.
                if (TextUtils.isEmpty(carId) || TextUtils.isEmpty(carDetail)) {
                    PopupUtil.showToast(this, getResources().getString(R.string.selectacarfirst));
                    return;
                }
                // Without a certified dealer the user goes to the out-of-stock screen for this
                // city and car instead of the order flow.
                if (!hasDealer) {
                    Intent intent = new Intent(this, OutStockActivity.class);
                    intent.putExtra("cityId", cityId);
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("carId", carId);
                    startActivity(intent);
                    return;
                }
                StatisticalCollection.onEvent(this, "BeginBuyCar-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                startBuyCar(null);
                break;
            //分享
            case R.id.share_imageView:
                if (!TextUtils.isEmpty(shareUrl)) {
                    Logger.i("NewCarDetailActivity", "@@ shareUrl=" + shareUrl);
                    Tool.showActivityByURI(this, shareUrl);
                    StatisticalCollection.onEvent(this, "sku_share_click", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                }

                break;
            //取消
            case R.id.btn_cancel:
                // Unless opened from car selection, RESULT_OK is returned before finishing.
                if (!fromChooseCar)
                    setResult(RESULT_OK);
                finish();
                break;
            //参数配置
            case R.id.carparams_all_tv:
            case R.id.sku_detail_carparams_all_tv:
                StatisticalCollection.onEvent(this, "ParameterConfiguration-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                Intent intentParam = new Intent(this, SkuCarParamActivity.class);
                intentParam.putExtra("carId", carId);
                startActivity(intentParam);
                break;
            // 收藏图标
            case R.id.favorite_layout:
                // Logged out: the state resets to not favorited and login opens, and the login
                // event later rechecks it. Logged in: the tap toggles between delete and add.
                isLogin = PreferenceTool.get("isLogin", false);
                if (!isLogin) {
                    isFavorited = false;
                    currentFavoriteIcon = favoriteNoIcon;
                    favoriteImg.setImageResource(currentFavoriteIcon);
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("fromPage", LoginActivity.FROM_COLLECT);
                    startActivity(intent);
                } else {
                    if (isFavorited) {
                        loadDeleteMyFavorites();
                    } else {
                        loadAddMyFavorites();
                        if (!TextUtils.isEmpty(carId) && !carId.equals("0")) {
                            StatisticalCollection.collectCarFavDetail(carId);
                        }
                    }
                }
                break;
            //在线客服按钮
            case R.id.online_counselor_layout:
                Intent intent;

                // Logged-out users go to login. Logged-in users need a known car and series,
                // otherwise the switch breaks out before startActivity; the session gets the
                // adviser details and a car card with name, price, city, gearbox and an app link
                // back to this car.
                isLogin = PreferenceTool.get("isLogin", false);
                if (!isLogin) {
                    intent = new Intent(this, LoginActivity.class);
                } else {
                    if (!TextUtils.isEmpty(carId) && !carId.equals("0") && !"0".equals(serialId)) {
                        intent = new Intent(this, OnlineCounselorSessionActivity.class);
                    } else {
                        break;
                    }

                    intent.putExtra("to", imTo == null ? "" : imTo);
                    intent.putExtra("userName", imUserName == null ? "" : imUserName);
                    intent.putExtra("group", imGroup == null ? "" : imGroup);
                    intent.putExtra("headUrl", imHeadUrl == null ? "" : imHeadUrl);
                    intent.putExtra("source", "车源-" + serialName);

                    SessionMsgData.IMCarTypeMsgData msgData = new SessionMsgData.IMCarTypeMsgData();
                    msgData.carId = carId;
                    msgData.carphoto = serialPhoto;
                    msgData.carPrice = !TextUtils.isEmpty(carReferPrice) ? Tool.getDouble(carReferPrice) + "万" : "--万";
                    // The order's show name comes first, then the series record, then serialName;
                    // year type and car name are added around it, as in "Y款 S N".
                    String ssName = null;
                    if (!TextUtils.isEmpty(orderId) && !"null".equals(orderId)) {
                        OrderBean order = orderImpl.getOrderById(orderId);
                        if (order != null)
                            ssName = order.getSerialShowName();
                    }
                    if (TextUtils.isEmpty(ssName) && seriesBean != null) {
                        ssName = seriesBean.getSerialShowName();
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
                    String temp = Uri.encode(serialName, "UTF-8");
                    msgData.appUrl = "maiche://showcarsku?cartype=0&serialid=" +
                            serialId + "&serialName=" + temp + "&serialPhoto=" + serialPhoto + "&cityid=" + cityId + "&carid=" + carId;
                    intent.putExtra("msgData", msgData);
                }
                startActivity(intent);
                StatisticalCollection.onEventEx(this, "SKU_OnlineSever", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                break;
            //广告
            case R.id.ad_drawee:
                if (!TextUtils.isEmpty(ad_linkUrl)) {
                    map.put("ad", "车源页车款标签广告");
                    StatisticalCollection.onEventEx(this, "ad_click", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Tool.showActivityByURI(this, ad_linkUrl);
                }

                break;
            //降价通知
            case R.id.notify2_layout:
                // The tag set by the subscription callbacks decides the action; with no tag yet
                // nothing happens.
                JSONObject jsonObject = (JSONObject) skuPriceNotifyBtn.getTag();
                if (jsonObject != null) {
                    String HasSubscribe = jsonObject.optString("HasSubscribe");
                    String UserPhone = jsonObject.optString("UserPhone", "");
                    // Logged-out users enter a phone number in a dialog first; logged-in users
                    // subscribe at once with the saved phone.
                    if ("0".equals(HasSubscribe)) {
                        isLogin = PreferenceTool.get("isLogin", false);
                        if (!isLogin) {
                            createPriceNotifyDialog(0);
                        } else {
                            createPriceNotifyDialog(1);
                        }
                        StatisticalCollection.onEventEx(this, "car_notice_click", "notice_click", "降价通知", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    } else if ("1".equals(HasSubscribe)) {
                        createUnSubDialog(UserPhone);
                        StatisticalCollection.onEventEx(this, "car_cancellation_notice_click", "Cancellation notice_click", "取消降价通知", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    }
                }

                break;
            //活动详情
            case R.id.saleInfo_layout:
                if (saleList != null && saleList.size() > 0) {
                    StatisticalCollection.onEvent(this, "GifDetails-views-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Map<String, String> map2 = saleList.get(0);
                    String linkUrl = map2.get("LinkUrl");
                    Intent intent2 = new Intent(this, WebViewActivity.class);
                    intent2.putExtra("titleText", "活动详情");
                    intent2.putExtra("url", linkUrl);
                    startActivity(intent2);
                }
                break;
            //口碑
            case R.id.reputation_all_tv:
                if (!"0".equals(carId) && !"0".equals(serialId)) {
                    StatisticalCollection.onEvent(this, "wordofmouth_click_sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Intent intentReputation = new Intent(this, SkuReputationActivity.class);
                    intentReputation.putExtra("carId", carId);
                    intentReputation.putExtra("serialId", serialId);
                    startActivity(intentReputation);
                }
                break;
            //用户评价更多
            case R.id.sku_user_evaluation_view_more_tv:
                // Both user evaluation entries open the comments screen for a result, so a
                // RESULT_OK return reloads the related content.
                if (!"0".equals(serialId)) {
                    map.put("car", "更多");
                    StatisticalCollection.onEventEx(this, "User_evaluation_click", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Intent intent2 = new Intent(this, CommentsActivity.class);
                    intent2.putExtra("serialId", serialId);
                    intent2.putExtra("cityId", cityId);
                    startActivityForResult(intent2, REQUEST_CODE_USER_EVALUATION);
                }
                break;
            //用户评价全部评价
            case R.id.user_evaluation_all_layout:
                if (!"0".equals(serialId)) {
                    map.put("car", "全部评价");
                    StatisticalCollection.onEventEx(this, "User_evaluation_click", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    Intent intent2 = new Intent(this, CommentsActivity.class);
                    intent2.putExtra("serialId", serialId);
                    intent2.putExtra("cityId", cityId);
                    startActivityForResult(intent2, REQUEST_CODE_USER_EVALUATION);
                }
                break;

            //问题全部解答
            case R.id.sku_problem_all_tv:
                StatisticalCollection.onEvent(this, "QA-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                showSkuProblemAllExplainDialog(NewCarDetailActivity.this);
                break;
            //对比
            case R.id.pk_imageView:
                // Builds a compare entry with empty strings for missing fields, adds it to the
                // compare list and opens that list; skipped while the car or the series is "0".
                CarCompareCarItemBean carCompareCarItemBean = new CarCompareCarItemBean();
                if (!TextUtils.isEmpty(carId) && !"0".equals(carId) && !"0".equals(serialId)) {
                    carCompareCarItemBean.setCarTypeID(carId);
                    if (!TextUtils.isEmpty(carName)) {
                        carCompareCarItemBean.setCarTypeName(carName);
                    } else {
                        carCompareCarItemBean.setCarTypeName("");
                    }
                    if (!TextUtils.isEmpty(serialName)) {
                        carCompareCarItemBean.setSerialName(serialName);
                    } else {
                        carCompareCarItemBean.setSerialName("");
                    }
                    String show = null;
                    if (seriesBean != null) {
                        show = seriesBean.getSerialShowName();
                    }
                    if (TextUtils.isEmpty(show) || show.equals("null")) {
                        show = serialName;
                    }
                    if (!TextUtils.isEmpty(show)) {
                        carCompareCarItemBean.setSerialShowName(show);
                    } else {
                        carCompareCarItemBean.setSerialShowName("");
                    }
                    if (!TextUtils.isEmpty(yearType)) {
                        carCompareCarItemBean.setYearType(yearType);
                    } else {
                        carCompareCarItemBean.setYearType("");
                    }
                    if (!TextUtils.isEmpty(serialPhoto)) {
                        carCompareCarItemBean.setImagePath(serialPhoto);
                    } else {
                        carCompareCarItemBean.setImagePath("");
                    }

                    carCompareCarItemBean.setSerialID(serialId);
                    carCompareImpl.addCarToCarCompareList(carCompareCarItemBean);

                    map.put("compare_source", "车源页");
                    StatisticalCollection.onEventEx(this, "comparison", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    Intent intentcc = new Intent(this, CarCompareCarListActivity.class);
                    startActivity(intentcc);
                }

                break;
        }

    }

    /**
     * After a successful order the screen closes with RECOMMEND_CLOSE_RESULT when opened as a
     * recommendation, otherwise RESULT_OK. The opener receives RECOMMEND_CLOSE_RESULT under
     * RECOMMEND_RESULT and closes the same way, so a chain of recommended pages unwinds to the
     * first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SHOWPAY_RESULT && resultCode == RESULT_OK) {
            if ("1".equals(recommendTag)) {
                setResult(RECOMMEND_CLOSE_RESULT);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        } else if (resultCode == RESULT_OK && requestCode != 5000) {
            // Request 1 is a login started by a web view: when the buy-flow view asked, it loads
            // the saved redirect URL, otherwise it refreshes through JavaScript.
            if (requestCode == 1) {
                if (PreferenceTool.get("isLogin", false)) {
                    if (buyflow_webView.equals(currentWebView)) {
                        buyflow_webView.loadUrl(redirectURL);
                    } else {
                        buyflow_webView.refershByJs();
                    }
                }
            } else if (requestCode == REQUEST_CODE_USER_EVALUATION) {
                String typeId = "16";
                loadGetCarRelatedContentData(typeId);
            }
        }
        if (requestCode == RECOMMEND_RESULT && resultCode == RECOMMEND_CLOSE_RESULT) {
            if ("1".equals(recommendTag)) {
                setResult(RECOMMEND_CLOSE_RESULT);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * sku统计信息
     */
    private void updateStatistics() {
        //首标题默认文案为：获取底价
        if (!TextUtils.isEmpty(firstTitleStr))
            submit_textView.setText(firstTitleStr);
        else
            submit_textView.setText("获取底价");
        //二标题处理
        if (!getRoundTrimFloat(avgTime, 0).equals("0") && !TextUtils.isEmpty(secondTitleStr)) {
            // The second line shows only when avgTime rounds to a non-zero whole number and a text
            // exists; avgTime "0.4" rounds to "0" and hides it.
            avgTime_textView.setText(secondTitleStr);
            avgTime_textView.setVisibility(View.VISIBLE);
        } else
            avgTime_textView.setVisibility(View.GONE);

        //线下经销商 处理
        if (certifiedDealer.equals("0")) {
            // Having no certified dealer overrides both texts: the button asks to be notified and
            // the second line says the city has no dealer.
            hasDealer = false;
            submit_textView.setText("有4S店通知我");
            avgTime_textView.setVisibility(View.VISIBLE);
            avgTime_textView.setText(cityName + "暂无4S店");
        } else {
            hasDealer = true;
        }

        //平均优惠信息
        if (!avgQuotation.equals("0") && !TextUtils.isEmpty(avgQuotation)) {//平均报价不为空且非0
            // The average quote takes priority over the average saving; neither shows when both
            // are empty or "0".
            price_textView.setVisibility(View.VISIBLE);
            price_textView.setText("平均报价" + avgQuotation + "万");
        } else if (!avgSafe.equals("0") && !TextUtils.isEmpty(avgSafe)) {//平均节省不为空且非0
            price_textView.setVisibility(View.VISIBLE);
            price_textView.setText("平均节省" + avgSafe + "万");
        } else {//全为空或者为0 则不显示
            price_textView.setVisibility(View.GONE);
        }
    }

    /**
     * Only carId and carName are used; the other values come back with the reloaded response, and
     * saveLocalOrder writes the new car into the draft.
     */
    public void onSelectedCar(String yearType, String carId, String carName, String carGearbox, String carReferPrice) {
        this.carId = carId;
        this.carName = carName;
        loadRemoteData();
        saveLocalOrder();
    }

    /**
     * Copies each InfoN block of a car-info response into fields and updates its section, ending
     * with a tab rebuild. Sections whose list key is absent keep their earlier content. Any
     * exception, such as an unparsable trend date, is caught once at the end, so every step after
     * the failing one is skipped for that response.
     */
    private void resolve(JSONObject json, boolean isLocalData) {
        try {
            // 车系、车型基本信息
            final JSONObject defaultObj = json.optJSONObject("Info16");
            if (defaultObj != null && defaultObj.length() > 0) {
                carId = defaultObj.optString("CarID", "0");
                carName = defaultObj.optString("CarName", "");
                carDetail = defaultObj.optString("CarDetail", "");
                serialName = defaultObj.optString("SerialShowName");
                serialPhoto = defaultObj.optString("SerialPhoto");//车系图片
                carReferPrice = defaultObj.optString("CarReferPrice", "");//指导价
                yearType = defaultObj.optString("YearType", "");//年份
                maxPrice = defaultObj.optString("MaxPrice", "");//最高价
                minPrice = defaultObj.optString("MinPrice", "");//最低价
                exhaust = defaultObj.optString("Exhaust", "");
                seatCount = defaultObj.optString("SeatCount", "");
                isImported = defaultObj.optString("IsImported", "");
                carGearbox = defaultObj.optString("CarGearbox", "");

                // serialId is replaced only when the block carries SerialId.
                if (defaultObj.has("SerialId"))
                    serialId = defaultObj.optString("SerialId", "0");//车系id

                updateDefault();
            }
            // 统计信息
            JSONObject statisticsObj = json.optJSONObject("Info1");
            if (statisticsObj != null && statisticsObj.length() > 0) {
                avgTime = statisticsObj.optString("AvgTime", "0");
                certifiedDealer = statisticsObj.optString("CertifiedDealer", "0");
                imageCount = statisticsObj.optString("ImageCount", "0");
                firstTitleStr = statisticsObj.optString("FirstTitle", "");
                secondTitleStr = statisticsObj.optString("SecondTitle", "");
                carBuyingTipsUrl = statisticsObj.optString("CarBuyingTipsUrl", "");
                giftInfoUrl = statisticsObj.optString("GiftInfoUrl", "");

                avgQuotation = statisticsObj.optString("AvgQuotation", "");//平均报价
                avgSafe = statisticsObj.optString("AvgSafe", "");//平均节省

                updateStatistics();
                updateBuyflow();
            }
            //价格行情
            String trend = json.optString("Info2");
            // trendList is cleared on every call, so a response without Info2 empties the chart.
            if (trendList == null)
                trendList = new ArrayList<>();
            else
                trendList.clear();
            JSONArray array = null;
            if (!TextUtils.isEmpty(trend)) {
                try {
                    if (!TextUtils.isEmpty(trend))
                        array = new JSONArray(trend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String date = obj.optString("Date", "0000/0/0 0:00:00");
                    // manufacturerPrice is overwritten for each point, so the chart gets the last
                    // point's value.
                    manufacturerPrice = (float) obj.optDouble("ManufacturerPrice", 0);//指导价
                    float marketPrice = (float) obj.optDouble("MarketPrice", 0);//经销价
                    float huimaichePrice = (float) obj.optDouble("HuimaichePrice", 0);
                    int manufacturerPrice_DrawTag = obj.optInt("ManufacturerPrice_DrawTag", 0);//指导价
                    int marketPrice_DrawTag = obj.optInt("MarketPrice_DrawTag", 0);//经销价
                    int huimaichePrice_DrawTag = obj.optInt("HuimaichePrice_DrawTag", 0);
                    //添加日期点到list
                    TrendBean t = new TrendBean();
                    // Dates must match "yyyy/M/d H:mm:ss"; the default "0000/0/0 0:00:00" applies
                    // only when Date is missing.
                    t.setDate(sdf.parse(date));
                    t.setMarketPrice(marketPrice);
                    t.setHuimaichePrice(huimaichePrice);
                    t.setManufacturerPriceDrawTag(manufacturerPrice_DrawTag);
                    t.setMarketPriceDrawTag(marketPrice_DrawTag);
                    t.setHuimaichePriceDrawTag(huimaichePrice_DrawTag);
                    trendList.add(t);
                }
            }
            //价格行情说明
            String iconType = null;
            String text = null;
            String isNationData = null;
            JSONObject Info2Description = json.optJSONObject("Info2Description");
            if (Info2Description != null && Info2Description.length() > 0) {
                iconType = Info2Description.optString("Icon", "");
                text = Info2Description.optString("Text", "");
                isNationData = Info2Description.optString("IsNationData", "");
            }
            // The description goes over as icon, text and national-data flag, each null when
            // Info2Description is absent.
            updateLineChart(new String[]{iconType, text, isNationData});

            //Info64
            JSONArray saleArray = json.optJSONArray("Info64");
            if (saleArray != null) {
                if (saleList == null)
                    saleList = new ArrayList<>();
                else
                    saleList.clear();
                for (int i = 0; i < saleArray.length(); i++) {
                    JSONObject obj = saleArray.getJSONObject(i);
                    String Text = obj.optString("Text");
                    String LinkUrl = obj.optString("LinkUrl");
                    Map<String, String> map = new HashMap<>();
                    map.put("Text", Text);
                    map.put("LinkUrl", LinkUrl);
                    saleList.add(map);
                }
            }
            // Called even when Info64 is absent, in which case the previous list is shown again.
            updateSaleInfo();
            //分享数据
            if (json.has("Info512"))
                shareUrl = json.optString("Info512", "");
            //团购信息
            JSONArray groupSaleArray = json.optJSONArray("Info128");
            if (groupSaleArray != null) {
                if (groupSaleList == null)
                    groupSaleList = new ArrayList<>();
                else
                    groupSaleList.clear();
                Gson gson = new Gson();
                GroupSaleBean[] groupSaleBeanArr = gson.fromJson(groupSaleArray.toString(), GroupSaleBean[].class);
                List<GroupSaleBean> tempList = new ArrayList<>();
                Collections.addAll(tempList, groupSaleBeanArr);

                if (tempList != null)
                    groupSaleList.addAll(tempList);

                updateGroupSale();
            }
            // 分销内容
            cacheSku2DemandBean.setOfferTime(avgTime);
            // Supported cities are stored in the demand bean as strings.
            if (json.has("Info1024")) {
                JSONArray Info1024 = json.optJSONArray("Info1024");
                if (Info1024 != null && Info1024.length() > 0) {
                    String[] strings = new String[Info1024.length()];
                    for (int i = 0; i < Info1024.length(); i++) {
                        strings[i] = Info1024.get(i).toString();
                    }
                    cacheSku2DemandBean.setSupportCities(strings);
                }
            }
            //广告条
            JSONObject adInfo = json.optJSONObject("Info2048");
            // A missing ad block clears both fields, which hides the banner.
            if (adInfo != null) {
                ad_imageUrl = adInfo.optString("ImageUrl", "");
                ad_linkUrl = adInfo.optString("LinkUrl", "");
            } else {
                ad_imageUrl = null;
                ad_linkUrl = null;
            }
            updateAdInfo();
            Gson gson = new Gson();
            List<TopImgBean> topImgList = null;
            List<SkuCarParamBean> carParamList = null;
            // Pictures and parameters stay null when Info16384 or the inner key is absent; the
            // update methods then empty or hide their sections.
            if (json.has("Info16384")) {
                JSONObject jsonObject = json.optJSONObject("Info16384");
                if (jsonObject.has("TopImgs")) {
                    topImgList = gson.fromJson(jsonObject.getJSONArray("TopImgs").toString(), new TypeToken<List<TopImgBean>>() {
                    }.getType());
                }
                if (jsonObject.has("CarParams")) {
                    carParamList = new ArrayList<>();
                    JSONArray carParams = jsonObject.getJSONArray("CarParams");
                    for (int i = 0; i < carParams.length(); i++) {
                        JSONObject object = carParams.getJSONObject(i);
                        SkuCarParamBean bean = new SkuCarParamBean();
                        bean.setName(object.optString("name"));
                        bean.setValue(object.optString("value"));
                        carParamList.add(bean);
                    }
                }
            }
            updateCarPics(topImgList);
            updateCarParams(carParamList);

            //车评
            SkuReputationBean reputationBean = null;
            if (json.has("Info32768")) {
                JSONObject Info32768 = json.optJSONObject("Info32768");
                if (Info32768 != null && Info32768.length() > 0) {
                    reputationBean = gson.fromJson(Info32768.toString(), SkuReputationBean.class);
                }
            }
            updateReputation(reputationBean);
            //车型推荐
            JSONArray recommendArray = json.optJSONArray("Info8");
            // The locals here shadow the serialId, serialName and minPrice fields, so building the
            // recommendation list does not change this screen's own fields.
            if (recommendArray != null) {
                if (recommendList == null)
                    recommendList = new ArrayList<>();
                else
                    recommendList.clear();
                for (int i = 0; i < recommendArray.length(); i++) {
                    JSONObject obj = recommendArray.getJSONObject(i);
                    String serialId = obj.optString("SerialId", "0");
                    String picUrl = obj.optString("PicUrl", "");
                    String serialName = obj.optString("SerialName", "");
                    String buyNum = obj.optString("BuyNum", "0");
                    String minPrice = obj.optString("MinPrice", "0");
                    RecommendBean r = new RecommendBean();
                    r.setSerialId(serialId);
                    r.setPicUrl(picUrl);
                    r.setSerialName(serialName);
                    r.setBuyNum(buyNum);
                    r.setMinPrice(minPrice);
                    recommendList.add(r);
                }
                updateRecommend();
            }
            // 分销时值得保存
            cacheSku2DemandBean.setSourceTag(sourceTag);
            // 导航栏
            assemblyNavigationBar();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载根据城市id不同的数据
     */
    public void loadRemoteData() {
        // A fresh demand bean and an emptied finance list keep values from the previous car out of
        // the new load.
        cacheSku2DemandBean = new CacheSku2DemandBean();
        if (mFinanceProductBeanList != null) {
            mFinanceProductBeanList.clear();
        }

        // Logged-out requests send UserId "0".
        boolean isLogin = PreferenceTool.get("isLogin", false);
        String userId = isLogin ? PreferenceTool.get("UserId", "") : "0";
        String from = "0";
        String typeId = "52955";
        final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadCarInfoRemoteDataCallBack, JSONObject.class);
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        String tempSerialId = serialId;
        // When serialId is unknown, the series spell from the intent is sent in its place, or "0"
        // when there is none.
        if (TextUtils.isEmpty(tempSerialId) || "0".equals(serialId)) {
            if (!TextUtils.isEmpty(serialAllSpell))
                tempSerialId = serialAllSpell;
            else
                tempSerialId = "0";
        }
        params.put("SerialId", tempSerialId);
        params.put("CarId", carId);
        params.put("From", from);
        params.put("UserId", userId);
        params.put("SourceTrackId", "1");
        params.put("TypeId", typeId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarInfo_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticalCollection.onActivityStart(this, getClass().getName());
    }

    @Override
    protected void onPause() {
        // Video and expert audio are stopped whenever the screen leaves the foreground.
        super.onPause();
        try {
            if (viewVideoShow != null)
                viewVideoShow.onStopAndRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatisticalCollection.onActivityEnd(this, getClass().getName());
        //在pause关掉声音
        if (expertAssessmentCarView != null)
            expertAssessmentCarView.stopPlayerButton();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the event bus, releases the audio players, clears the sound hook and removes
        // the location listener so none of them keep calling into this screen.
        EventBus.getDefault().unregister(this);

        if (expertAssessmentCarView != null)
            expertAssessmentCarView.releasePlayerButton();

        SoundManger.setOnNetSoundIsPlaying(null);

        //反注册
        LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
        LocationTool.getInstantce(MaiCheApplication.mApp).stop();

        super.onDestroy();
    }

    /**
     * float类型四舍五入并去掉多余的小数
     *
     * @param value
     * @param newScale
     * @return
     */
    private String getRoundTrimFloat(String value, int newScale) {
        // Rounds half up to newScale places and drops a trailing ".0". With scale 0, "2.5" gives
        // "3", "0.4" gives "0" and "7" gives "7"; text that is not a number is returned unchanged.
        try {
            float f = Float.valueOf(value);
            // new BigDecimal(float) takes the float's exact binary value, so 2.5 rounds up as
            // written, while a value such as 1.15 is stored slightly below and rounds down at
            // scale 1.
            f = new BigDecimal(f).setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
            if (f == 0.0f)
                value = "0";
            else if (f == (int) f)
                value = String.valueOf((int) f);
            else
                value = String.valueOf(f);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 加载收藏信息
     */
    private void loadFavoritesInfo() {
        // Resets the icon to not favorited, then asks the server only when logged in; called after
        // each car load and on the login event.
        final boolean isLogin = PreferenceTool.get("isLogin", false);
        currentFavoriteIcon = favoriteNoIcon;//默认未收藏状态
        favoriteImg.setImageResource(currentFavoriteIcon);
        //登陆状态
        if (isLogin) {
            loadCheckMyFavorites();
        }
    }

    //加载是否已收藏
    private void loadCheckMyFavorites() {
        // No request is sent while serialId is "0".
        if (!"0".equals(serialId)) {
            final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadCheckMyFavoritesCallBack);
            final LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("SerialId", serialId);
            params.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.CheckMyFavorites_URL, params, RESTHttp.HttpMethod.GET, true);
        }
    }

    private void loadAddMyFavorites() {
        if (!"0".equals(serialId)) {
            final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadAddMyFavoritesCallBack);
            final LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("SerialId", serialId);
            params.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.MY_FAVORITE_URL, params, RESTHttp.HttpMethod.PUT, true);
        }
    }

    /**
     * Sends the id remembered from the last check or add response.
     */
    private void loadDeleteMyFavorites() {
        final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadDeleteMyFavoritesCallBack);
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Id", favoriteId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.MY_FAVORITE_URL, params, RESTHttp.HttpMethod.DELETE, true);
    }

    /**
     * Asks for the online adviser for this city, car and series; the callback decides whether the
     * consultant entry shows.
     */
    private void loadGetSkuAdviser() {
        final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadGetSkuAdviserCallBack, JSONObject.class);
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        final boolean isLogin = PreferenceTool.get("isLogin", false);
        String userId = isLogin ? PreferenceTool.get("UserId", "") : "0";
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("SerialId", serialId);
        params.put("UserId", userId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_SKU_ADVISER_URL, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * 汽车相关内容
     */
    private void loadGetCarRelatedContentData(String typeId) {
        // MachineCode carries the device id from DeviceUtil.getPhoneImei; the typeId argument is
        // "31" after a car load and "16" after returning from comments.
        final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadGetCarRelatedContentDataCallBack);
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("SerialId", serialId);
        params.put("MachineCode", DeviceUtil.getPhoneImei(NewCarDetailActivity.this));
        params.put("TypeId", typeId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarRelatedContent_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    private void loadPromiseLowPrice() {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadPromiseLowPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("From", "0");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_SKU_PROMISELOWPRICE_URL, params, RESTHttp.HttpMethod.GET, false);

    }

    /**
     * Rechecks the favorite state after a login event.
     */
    @Subscriber(tag = "login_EventTag")
    private void onLoginBySub(String msg) {
        loadFavoritesInfo();
    }

    @Subscriber(tag = "cityChange_Event")
    public void onCityChange(String msg) {
        cityId = PreferenceTool.get("CITY_ID");
        cityName = PreferenceTool.get("CITY_NAME");
        loadRemoteData();
    }


    /**
     * msg holds the order id, the new car id and the new car name; only a change to this screen's
     * order switches the car.
     */
    @Subscriber(tag = "CarOrderDemandCarChanged")
    public void onCarDemandCarChanged(String[] msg) {

        // orderId is non-null here because saveLocalOrder assigns one in onCreate.
        if (orderId.equals(msg[0])) {//验证我的订单是否在更换车型的订单内

            this.onSelectedCar("", msg[1], msg[2], "", "");
        }
    }

    private void loadDealerListByCarIdData() {
        if (!TextUtils.isEmpty(carId) && !carId.equals("0")) {
            // The response class is DealerBean[], so the callback receives an array.
            RESTHttp<DealerBean> http = new RESTHttp<DealerBean>(this, loadDealerListByCarIdDataCallBack, new DealerBean[0].getClass());
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("CityId", cityId);
            params.put("CarId", carId + "");
            params.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.GETDEALERLISTBYCARID_URL, params, RESTHttp.HttpMethod.GET, false);
        }
    }


    /**
     * Opens the car picker for this series and city as a full-width dialog, with the status bar
     * black while it is open and transparent again on dismiss; the choice comes back through
     * onSelected.
     */
    private void showSelectCars() {

        Bundle selectCarFragmentBundle = new Bundle();
        selectCarFragmentBundle.putString("serialId", serialId);
        selectCarFragmentBundle.putString("cityId", cityId);
        selectCarFragmentBundle.putString("carId", carId);
        selectCarFragmentBundle.putString("serialShowName", serialName);
        selectCarFragmentBundle.putBoolean("isShowCompare", true);
        selectCarFragmentBundle.putString("SelectCar_Type", "CHANGE_SELECTCAR");

        selectCarDialogdialog = new SelectCarDialog(NewCarDetailActivity.this, R.style.PopStyleDialog, selectCarFragmentBundle);
        selectCarDialogdialog.setOnSelectCarResultCallBack(this);
        selectCarDialogdialog.getWindow()
                .getAttributes().width = DeviceUtil.getScreenWidth(NewCarDetailActivity.this);

        Drawable drawable = new ColorDrawable(getResources().getColor(R.color.black));
        setStatusBarDrawable(drawable);
        selectCarDialogdialog.show();
        selectCarDialogdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Drawable drawable = new ColorDrawable(getResources().getColor(R.color.transparent));
                setStatusBarDrawable(drawable);
            }
        });

    }


    /**
     * Audio players and their saved states belong to the old car, so they are released and
     * existMap cleared before reloading.
     */
    @Override
    public void onSelected(String yearType, String carId, String carName, String carGearbox, String carReferPrice, String exhaust, String seatCount, String isImported) {

        this.carId = carId;
        this.carName = carName;
        if (expertAssessmentCarView != null) {
            expertAssessmentCarView.releasePlayerButton();
        }
        existMap.clear();

        onSelectedCar(yearType, carId, carName, carGearbox, carReferPrice);

    }

    /**
     * 获取车辆金融产品列表
     */
    private void loadFinanceProducts() {
        if (!TextUtils.isEmpty(carId) && !carId.equals("0")) {
            RESTHttp<JSONObject> http = new RESTHttp<>(NewCarDetailActivity.this, loadFinanceProductsCallBack);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("CityId", cityId);
            params.put("CarId", carId);
            params.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.GET_FINANCE_PRODUCTS_LIST_URL, params, RESTHttp.HttpMethod.GET, false);
        }
    }


    /**
     * Copies the distinct rates and sorts them ascending by integer value with an in-place
     * exchange sort; each value must parse as an int. Example: ["30", "20", "10"] becomes ["10",
     * "20", "30"].
     */
    private void getDownPayRate(ArrayMap<String, String> map) {

        arrPaymentRate = new String[map.size()];
        map.values().toArray(arrPaymentRate);

        for (int i = 0; i < arrPaymentRate.length; i++) {//从小到大排列
            for (int j = i; j < arrPaymentRate.length; j++) {
                if (Integer.parseInt(arrPaymentRate[i]) > Integer.parseInt(arrPaymentRate[j])) {
                    // The moved value is written back through Integer.parseInt, so a value such as
                    // "030" comes out as "30".
                    int temp = Integer.parseInt(arrPaymentRate[i]);
                    arrPaymentRate[i] = arrPaymentRate[j];
                    arrPaymentRate[j] = String.valueOf(temp);

                }
            }
        }

    }

    /**
     * Same sort as getDownPayRate, applied to repayment periods; ["36", "12", "24"] becomes ["12",
     * "24", "36"].
     */
    private void getRepayPeriod(ArrayMap<String, String> map) {

        arrRepayPeriod = new String[map.size()];
        map.values().toArray(arrRepayPeriod);
        for (int i = 0; i < arrRepayPeriod.length; i++) {//从小到大排列
            for (int j = i; j < arrRepayPeriod.length; j++) {
                if (Integer.parseInt(arrRepayPeriod[i]) > Integer.parseInt(arrRepayPeriod[j])) {
                    int temp = Integer.parseInt(arrRepayPeriod[i]);
                    arrRepayPeriod[i] = arrRepayPeriod[j];
                    arrRepayPeriod[j] = String.valueOf(temp);
                }
            }
        }
    }

    /**
     * 确认购车监听
     */
    @Override
    public void onConfirmClicked(FinanceProductBean bean) {
        startBuyCar(bean);
    }

    /**
     * 显示常见问题说明对话框
     */
    public void showSkuProblemAllExplainDialog(Activity activity) {
        // Loads the configured common-problem page without cookies into an auto-height web view
        // and shows it in the shared explain dialog, with the status bar black while it is open.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_sku_problem_explain, null);
        AutoHeightEPWebView sku_problem_webview = (AutoHeightEPWebView) view.findViewById(R.id.dialog_sku_problem_webview);
        sku_problem_webview.setShowProgressBar(false);
        String url = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_CommonProblem",
                "https://h5.autoportal.example/CarSource/CommonProblem.aspx", OrderImpl.getInstance(activity).getConfigDao());
        sku_problem_webview.loadUrlWithoutCookie(url);
        Drawable drawable = new ColorDrawable(activity.getResources().getColor(R.color.black));
        setStatusBarDrawable(drawable);
        CalculatorExplainDialogHelper.showExplainDialog(activity, inflater, "常见问题", view,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Drawable drawable = new ColorDrawable(activity.getResources().getColor(R.color.transparent));
                        setStatusBarDrawable(drawable);
                    }
                });
    }


    /**
     * 显示经销商全部地址对话框
     */
    private void showDealerListDialog() {

        // Builds one row per dealer with badges, 4S mark, address, quote count, quote rate and
        // distance; the "start buy" button runs startBuyCar and closes the dialog.
        if (DealerBeans != null && DealerBeans.length > 0) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(this);
            view = inflater.inflate(R.layout.co_4s_frag, null);
            final Dialog dialog = new Dialog(this, R.style.PopStyleDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().getAttributes().width = DeviceUtil.getScreenWidth(NewCarDetailActivity.this);

            final LinearLayout content = (LinearLayout) view.findViewById(R.id.scrollView_co_4s_layout);
            ImageView imgCancel = (ImageView) view.findViewById(R.id.btn_cancel);
            imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView tvStartBuy = (TextView) view.findViewById(R.id.startBuy_textView);
            tvStartBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBuyCar(null);
                    StatisticalCollection.onEvent(NewCarDetailActivity.this, "sku_carstore_buyclick", null, CalnenixDC.WTEventType.Click, NewCarDetailActivity.class.getName());
                    dialog.dismiss();
                }
            });

            //加载对话框布局数据
            for (int i = 0; i < DealerBeans.length; i++) {
                final DealerBean db = DealerBeans[i];
                View selectItemView = inflater.inflate(R.layout.item_4s, null);
                ImageView iv_dealer_4s_icon = (ImageView) selectItemView.findViewById(R.id.iv_dealer_4s_icon);
                TextView dealerNameTv = (TextView) selectItemView.findViewById(R.id.dealerNameTv);
                TextView coItemTV = (TextView) selectItemView.findViewById(R.id.coItemTV);
                TextView dealerNumsTv = (TextView) selectItemView.findViewById(R.id.dealer_nums_tv);
                TextView dealerPerTv = (TextView) selectItemView.findViewById(R.id.dealer_per_tv);
                TextView kmTV = (TextView) selectItemView.findViewById(R.id.kmTV);
                final LinearLayout dealerLevel_layout = (LinearLayout) selectItemView.findViewById(R.id.dealerLevel_layout);
                final LinearLayout dealerName_layout = (LinearLayout) selectItemView.findViewById(R.id.dealerName_layout);

                db.getStarLevel();
                String[] dealerSignage = DealerBeans[i].getDealerSignage();
                dealerLevel_layout.removeAllViews();
                if (dealerSignage != null) {


                    // The badge strip width is recomputed as each badge bitmap loads: child count
                    // times (width + 2*mid) plus left. With width 100px, mid 2px, left 6px and
                    // three badges that is 3*104+6 = 318.
                    final int width = getResources().getDimensionPixelSize(R.dimen.margin_85dp);//图片的宽度
                    final int mid = getResources().getDimensionPixelSize(R.dimen.margin_2dp);//图片间的间距
                    final int left = getResources().getDimensionPixelSize(R.dimen.margin_6dp);//图片距离父布局居左的距离
                    for (int j = 0; j < dealerSignage.length; j++) {
                        final ImageView iv = new ImageView(this);
                        int lw = width + mid * 2;
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(lw, ViewGroup.LayoutParams.WRAP_CONTENT);
                        iv.setLayoutParams(layoutParams);

                        iv.setPadding(mid, 0, mid, 0);

                        dealerLevel_layout.addView(iv);
                        // The loaded bitmap is sent through handler, which applies it on the main
                        // thread.
                        ImageUtil.loadBitMap(MaiCheApplication.mApp, dealerSignage[j], new ImageUtil.ImageLoadCallBack() {

                            @Override
                            public void onSucess(Bitmap bitmap) {
                                if (bitmap != null) {
                                    int layoutWidth = (dealerLevel_layout.getChildCount() * (mid * 2 + width)) + left;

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
                if (i == DealerBeans.length - 1) {
                    selectItemView.findViewById(R.id.lineHaveLeft).setVisibility(View.GONE);
                    selectItemView.findViewById(R.id.lineWithoutLeft).setVisibility(View.VISIBLE);
                }
                // BusinessModelID "1" shows the 4S icon; the id must be non-null for this
                // comparison.
                if (DealerBeans[i].getBusinessModelID().equals("1")) {
                    iv_dealer_4s_icon.setVisibility(View.VISIBLE);
                } else {
                    iv_dealer_4s_icon.setVisibility(View.GONE);
                }
                dealerNameTv.setText(DealerBeans[i].getDealerShortName());
                coItemTV.setText(DealerBeans[i].getDealerAddress());
                if (!TextUtils.isEmpty(DealerBeans[i].getQuoteCount()) && !DealerBeans[i].getQuoteCount().equals("0")) {
                    dealerNumsTv.setVisibility(View.VISIBLE);
                    dealerNumsTv.setText("为" + DealerBeans[i].getQuoteCount() + "用户报价");
                } else {
                    dealerNumsTv.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(DealerBeans[i].getQuoteRate()) && !DealerBeans[i].getQuoteRate().equals("0")) {
                    dealerPerTv.setVisibility(View.VISIBLE);
                    dealerPerTv.setText("报价率" + DealerBeans[i].getQuoteRate() + "%");
                } else {
                    dealerPerTv.setVisibility(View.GONE);
                }
                // A distance shows only when a location with non-zero latitude is known; 12345 m
                // becomes 12.345 km, rounded half up to "12.3km".
                if (latLng != null && latLng.latitude != 0) {
                    LatLng dealerLatLng = null;
                    try {
                        dealerLatLng = new LatLng(Double.parseDouble(DealerBeans[i].getLatitude()), Double.parseDouble(DealerBeans[i].getLongitude()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double distance = DistanceUtil.getDistance(latLng, dealerLatLng);

                    BigDecimal bdecimal = new BigDecimal(distance / 1000);

                    double f1 = bdecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    kmTV.setText(f1 + "km");

                } else {
                    kmTV.setText("");
                }
                content.addView(selectItemView);
            }
            //开始显示对话框
            Drawable drawable = new ColorDrawable(getResources().getColor(R.color.black));
            setStatusBarDrawable(drawable);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Drawable drawable = new ColorDrawable(getResources().getColor(R.color.transparent));
                    setStatusBarDrawable(drawable);
                }
            });
        }
    }


    /**
     * Saves the draft order, stores the chosen finance product (null for a plain purchase) in the
     * demand bean, caches the bean under [url, "cacheSku2Demand", carId] and opens the order
     * screen for SHOWPAY_RESULT. A failed cache write is logged and the screen still opens.
     */
    private void startBuyCar(FinanceProductBean finaceProduct) {
        saveLocalOrder();

        if (cacheSku2DemandBean == null) { //没缓存数据
            cacheSku2DemandBean = new CacheSku2DemandBean();
        }

        if (finaceProduct != null) {
            cacheSku2DemandBean.setFinanceProduct(finaceProduct);

        } else {
            cacheSku2DemandBean.setFinanceProduct(null);
        }

        String[] params = {URLs.GetCarInfo_URL, "cacheSku2Demand", carId};
        try {
            CacheUtil.newCache(MaiCheApplication.mApp, params, cacheSku2DemandBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(NewCarDetailActivity.this, PaidOrderActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("hasPhoto", true);
        startActivityForResult(intent, SHOWPAY_RESULT);

    }


    /**
     * 显示通知对话框
     */
    private void createPriceNotifyDialog(int type) {

        // type 0 asks a logged-out user for a phone number first; type 1 subscribes with the phone
        // saved in preferences.
        if (type == 0) {
            final SkuDetailInputSubNotifyDialog dialog = SkuDetailInputSubNotifyDialog.getInputSubDialog(NewCarDetailActivity.this, this, false);
            dialog.setOnConfrimListener(new SkuDetailInputSubNotifyDialog.OnConfrimListener() {
                @Override
                public void OnConfrim(String editStr) {
                    dialog.dismiss();
                    StatisticalCollection.onEventEx(NewCarDetailActivity.this, "car_push_click", "push_click", "开通消息通知", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    loadSubscribeFloorPrice(editStr);
                }
            });
            dialog.show();
            StatisticalCollection.onEventEx(this, "car_notice_show", "notice_show", "通知设置弹层", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

        } else if (type == 1) {
            String phone = PreferenceTool.get("UserPhone");
            StatisticalCollection.onEventEx(NewCarDetailActivity.this, "car_push_click", "push_click", "开通消息通知", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
            loadSubscribeFloorPrice(phone);
        }
    }


    private void createUnSubDialog(String UserPhone) {
        final SkuDetailUnSubNotifyDialog dialog = SkuDetailUnSubNotifyDialog.getUnSubDialog(NewCarDetailActivity.this, false);
        dialog.setMessage(UserPhone);
        dialog.setOnConfrimListener(new SkuDetailUnSubNotifyDialog.OnConfrimListener() {
            @Override
            public void OnConfrim() {
                dialog.dismiss();
                loadUnSubscribeFloorPrice(UserPhone);
            }
        });
        dialog.setOnCloseListener(new SkuDetailUnSubNotifyDialog.OnCloseListener() {
            @Override
            public void OnClose() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 查询是否已开通底价消息通知
     */
    private void loadHasSubscribeFloorPrice() {
        // Queries the subscription for this series and city, identified by the user id ("0" when
        // logged out) and the device id.
        isLogin = PreferenceTool.get("isLogin", false);
        String userId;
        if (!isLogin) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }


        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(NewCarDetailActivity.this, loadHasSubscribeFloorPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("UserId", userId);
        params.put("SerialId", serialId);
        params.put("CityId", cityId);
        params.put("RegistrationId", DeviceUtil.getPhoneImei(NewCarDetailActivity.this));
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.HAS_SUBSCRIBEFLOORPRICE_URL, params, RESTHttp.HttpMethod.POST, false);

    }

    /**
     * 订阅消息
     *
     * @param UserPhone
     */
    private void loadSubscribeFloorPrice(String UserPhone) {
        isLogin = PreferenceTool.get("isLogin", false);
        String userId;
        if (!isLogin) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }

        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(NewCarDetailActivity.this, new loadSubscribeFloorPriceCallBack(UserPhone), JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("UserId", userId);
        params.put("SerialId", serialId);
        params.put("CityId", cityId);
        params.put("RegistrationId", DeviceUtil.getPhoneImei(NewCarDetailActivity.this));
        params.put("UserPhone", UserPhone);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.SUB_SCRIBEFLOORPRICE_URL, params, RESTHttp.HttpMethod.POST, false);

    }


    /**
     * @param UserPhone 取消订阅降价接口，分登录和未登录情况
     */
    private void loadUnSubscribeFloorPrice(String UserPhone) {
        isLogin = PreferenceTool.get("isLogin", false);
        String userId;
        if (!isLogin) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }
        RESTHttp<JSONObject> mHttpUnsubscribeFloorPrice = new RESTHttp<JSONObject>(this, loadUnSubscribeFloorPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("UserId", userId);
        params.put("SerialId", serialId);
        params.put("CityId", cityId);
        params.put("RegistrationId", DeviceUtil.getPhoneImei(this));
        params.put("UserPhone", UserPhone);
        params.put("ClientVer", Tool.getVersionCode());
        mHttpUnsubscribeFloorPrice.doSend(URLs.UNSUB_SCRIBEFLOORPRICE_URL, params, RESTHttp.HttpMethod.POST, false);
    }


    /**
     * Keeps the phone number used for the request so the success dialog and the new tag can show
     * it.
     */
    private class loadSubscribeFloorPriceCallBack extends RESTCallBack<JSONObject> {

        String userPhoneStr = "";

        public loadSubscribeFloorPriceCallBack(String UserPhone) {
            this.userPhoneStr = UserPhone;
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            Logger.d(SkuDetailFragment.class.getName(), "订阅 responseInfo==" + responseInfo);
            if (responseInfo != null) {
                final SkuDetailSucessNotifyDialog dialog = SkuDetailSucessNotifyDialog.getSucessDialog(NewCarDetailActivity.this, true);
                dialog.setMessage(serialName, userPhoneStr);
                dialog.setOnConfrimListener(new SkuDetailSucessNotifyDialog.OnConfrimListener() {
                    @Override
                    public void OnConfrim() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Local state switches to subscribed without a new query; the tag becomes a small
                // JSON with HasSubscribe "1" and the phone, which is all the click handler reads.
                skuPriceNotifyBtn.setImageResource(R.drawable.sku_detail_notify_has);
                notifyTip_textView.setText(R.string.sku_notifyTip_has);
                notifyTip_textView.setVisibility(View.VISIBLE);
                JSONObject jsonObject;
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("HasSubscribe", "1");
                    jsonObject.put("UserPhone", userPhoneStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                skuPriceNotifyBtn.setTag(jsonObject);
            }
        }

        @Override
        public void onFailure(Exception error, String msg){
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // Error code 1002 gets its own message about the subscription limit; other codes show
            // the server's message.
            if (errorCode == 1002) {
                PopupUtil.showToast(NewCarDetailActivity.this, "已超过最多订阅数量了");
            } else {
                PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
            }
        }
    }

    /**
     * 接收 tag 为 "SKUSnapshot" 的消息，订单号匹配时保存截图
     *
     * @param message 订单号、截图订单号、创建时间
     */
    @Subscriber(tag = "SKUSnapshot")
    public void snapShotSku(String[] message) {
        // message holds the order id, the snapshot id and the creation time; only this screen's
        // order is captured.
        if (orderId.equals(message[0]))
            saveCarTypeToDevice(message[1], message[2]);
    }

    /**
     * Take a screenshot of the root layout and save it as an image
     */
    private void saveCarTypeToDevice(final String strOrderId, final String strCreateTime) {
        // Draws the root layout at its measured size onto an ARGB_8888 bitmap over its background
        // or white, writes it as a full-quality JPEG named <snapshot id>_<millis>, and hands the
        // path to handler one second later for shrinking. The bitmap is recycled in finally on
        // every path.
        Logger.d("begin-----", "begin-------->" + System.currentTimeMillis());
        Bitmap returnedBitmap = Bitmap.createBitmap(layoutSkuRoot.getMeasuredWidth(), layoutSkuRoot.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = layoutSkuRoot.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else {
            canvas.drawColor(Color.WHITE);
        }
        layoutSkuRoot.draw(canvas);
        String publicDir = PhotoHelper.getPublicStorageDir();
        // Snapshots go to a "snapshot" folder in public storage, or to the cache directory when
        // none is available.
        String path = publicDir == null ? null : publicDir + "/snapshot/";
        if (path == null)
            path = getCacheDir().getPath();
        File file = new File(path);
        if (!file.exists())
            file.mkdir();
        try {
            // strCreateTime must match "yyyy/MM/dd HH:mm:ss"; its millisecond value becomes the
            // file name suffix that scaleCarTypePic splits back out at '_'.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = sdf.parse(strCreateTime);
            String fileName = TextUtils.concat(strOrderId, "_", String.valueOf(date.getTime())).toString();
            File imageFile = new File(path, fileName);
            FileOutputStream fos = new FileOutputStream(imageFile);
            returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            imageFile.length();
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = imageFile.getPath();
            handler.sendMessageDelayed(msg, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(4, 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(4, 1000);
        } finally {
            Logger.d("end-----", "end-------->" + System.currentTimeMillis());
            if (returnedBitmap != null) {
                try {
                    returnedBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handle CarType picture scaling calculation
     *
     * @param orginalFilePath File path and filename
     */
    private void scaleCarTypePic(String orginalFilePath) {
        // Reads the image size from EXIF, scales to 480px wide with the height in proportion,
        // applies any stored rotation, writes a quality-20 JPEG named <order>_<time>.t next to the
        // original and posts UploadSKUSnapshot with path, order and time. The original is deleted
        // in finally whether or not this succeeds.
        Bitmap scaledBitmap = null;
        FileOutputStream os = null;
        File photoFile = null;
        // Example: "/x/snapshot/abc_1500" gives order "abc" and time "1500"; an id that itself
        // contains '_' is cut at its first underscore.
        String filename = orginalFilePath.substring(orginalFilePath.lastIndexOf("/") + 1);
        String orderId = filename.split("_")[0].trim();
        String createTime = filename.split("_")[1].trim();
        try {
            ExifInterface exifInterface = new ExifInterface(orginalFilePath);
            // Missing EXIF sizes default to 1. Example: a 1080 x 7200 image gives rate 480/1080
            // and a target height of 3200 after rounding half up.
            int higth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
            int width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            float rate = 480.0F / width;
            BigDecimal destwidth = new BigDecimal(higth * rate);
            int mCarTypeHigth = destwidth.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            String destFilePath = orginalFilePath.substring(0, orginalFilePath.lastIndexOf("/") + 1);
            scaledBitmap = Tool.getSmallBitmap(new File(orginalFilePath).getPath(), 480, mCarTypeHigth);
            if (scaledBitmap == null)
                return;
            int rotation = Tool.getBitmapDegree(orginalFilePath);
            if (rotation > 0)
                scaledBitmap = Tool.rotateBitmapByDegree(scaledBitmap, rotation);
                final String snapShotPath = TextUtils.concat(destFilePath, orderId, "_", createTime, ".t").toString();
                photoFile = new File(snapShotPath);
                if (scaledBitmap == null)
                    return;
                    os = new FileOutputStream(photoFile);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                    baos.writeTo(os);
                    EventBus.getDefault().post(new String[]{snapShotPath, orderId, createTime}, "UploadSKUSnapshot");
        } catch (IOException e) {
            // A partly written output file is deleted on an IO error.
            if (photoFile != null)
                photoFile.delete();
            e.printStackTrace();
        } finally {
            new File(orginalFilePath).delete();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
        }
    }

    /**
     * Reports the current car and series to the base class page info, with an empty order id.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCarId(carId);
        mPageBean.setSerialId(serialId);
        mPageBean.setOrderId("");
    }

    /**
     * Listener shared by the buy-flow and gift web views; only the login, new window, pay and
     * share callbacks act.
     */
    class OnWebViewListenerImpl implements OnWebViewListener {


        /**
         * Remembers which web view asked and where to go after login; onActivityResult uses both
         * under request 1.
         */
        @Override
        public void onLogin(EPWebView webView, String redirectUrl) {
            Intent intent = new Intent(NewCarDetailActivity.this, LoginActivity.class);
            intent.putExtra("fromPage", LoginActivity.FROM_H5);
            redirectURL = redirectUrl;
            currentWebView = webView;
            startActivityForResult(intent, 1);
        }

        @Override
        public void onValueResult(String retValue, String tag) {
            //无用
        }

        @Override
        public void onClose(EPWebView webView) {
            //无用

        }

        @Override
        public void onPage(String title) {

            //无用
        }

        @Override
        public boolean onPageStarted(EPWebView webView, String url) {
            //无用
            return false;
        }

        @Override
        public void onCityChange(String cityId, String cityName) {
        }

        @Override
        public void onEvent(EPWebView webView, String labelName) {

        }

        /**
         * Opens the URL in a web view screen, with an empty title when none is given.
         */
        @Override
        public void popNewWin(String url, String titleText, boolean ISREF) {
            Intent intent = new Intent(NewCarDetailActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("ISREF", ISREF);
            if (!TextUtils.isEmpty(titleText)) {
                intent.putExtra("titleText", titleText);
            } else {
                intent.putExtra("titleText", "");
            }
            startActivityForResult(intent, 5000);
        }

        /**
         * Hands payment to PayUtils bound to the requesting web view.
         */
        @Override
        public void onPay(JSONObject json, EPWebView currentWeb) {
            new PayUtils(NewCarDetailActivity.this, currentWeb).doPay(json);
        }

        @Override
        public void onPageFinished(EPWebView webView, String url) {
            //不需要做

        }

        @Override
        public void onTitleBarControl(EPWebView webView, String titleName, String rightBtnTitle, String rightBtnUrl, int sharebutton, int titleMode) {
            //不需要做
        }

        @Override
        public void onShare(EPWebView webView,CallShareBean bean) {
            Intent intent = new Intent(NewCarDetailActivity.this, ShareActivity.class);
            ShareActivity.appendExtras(intent, bean);
            startActivity(intent);
        }

    }
}
