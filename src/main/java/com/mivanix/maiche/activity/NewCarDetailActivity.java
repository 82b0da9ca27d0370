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

@ViewContainer(useIoc = true, useInitingDialog = false)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {

    private static final String LOG_TAG = "NewCarDetailActivity";

    private String sourceTag;
    private String recommendTag;
    private String carId;
    private String carName;
    private String serialId;
    private String bindCityId;
    private String cityId;
    private String cityName;
    private String cityEname;
    private String serialPhoto;
    private String serialName;
    private String serialAllSpell;
    private String isImported;
    private String imTo;
    private String imUserName;
    private String imGroup;
    private String imHeadUrl;
    private boolean fromChooseCar = false;

    /**
     * Result codes compared in the result handling. Keep them distinct from each other and from
     * SHOWPAY_RESULT and REQUEST_CODE_USER_EVALUATION.
     */
    public static final int RECOMMEND_RESULT = 210;
    public static final int RECOMMEND_CLOSE_RESULT = 211;

    public static final int SHOWPAY_RESULT = 200;
    private String minPrice;
    private String maxPrice;
    private static final int REQUEST_CODE_USER_EVALUATION = 212;

    @ViewComponent(id = R.id.root_layout)
    private RelativeLayout layoutSkuRoot;

    private TextView fly_textView;
    private TextView avgTime_textView;
    private TextView sale_textView;
    private TextView msrp_textView;
    private TextView serialName_textView;
    private TextView price_textView;
    @ViewComponent(clickEventSource = true)
    private TextView change_textView;
    private TextView submit_textView;
    @ViewComponent(clickEventSource = true)
    private TextView carparams_all_tv;
    private String avgSafe;
    private String avgQuotation;
    private String avgTime;
    private String exhaust;
    private TextView notifyTip_textView;


    private TextView payment_moneyamount_tv;
    private TextView payment_certifieddealer_tv;
    private ImageView payment_img;
    private String carDetail = null;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout notify2_layout;
    @ViewComponent(clickEventSource = true)
    private ImageView pk_imageView;
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    @ViewComponent(clickEventSource = true)
    private RelativeLayout calculator_layout;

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
    private LinearLayout sku_detail_buyshare_view;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout sku_problem_all_tv;
    private FrameLayout navigation_layout;
    private View navigation_line;
    private TabLayout navigation_tabLayout;
    private List<View> navigationList;
    private NoFocusedWebViewNestedScrollView sku_scrollView;


    private View carInfo_layout;
    private View carPics_layout;
    @ViewComponent(clickEventSource = true)
    private LinearLayout saleInfo_layout;
    private View saleInfo_space;
    private View expertAssessmentCar_layout;
    private View user_evaluation_layout;
    private View buyflow_layout;
    private AutoHeightEPWebView buyflow_webView;
    private LinearLayout buyflow_webView_layout;
    private View buyShare_layout;
    private FrameLayout notify_layout;
    private View groupSale_layout;
    private LinearLayout item_group_sale_layout;
    private View recommend_layout;
    private LinearLayout item_recommend_layout;
    private View lineChart_layout;
    private View video_layout;
    private TextView tv_video_more;
    private LinearLayout carParams_layout;
    private LinearLayout experiences_layout;
    private LinearLayout reputation_layout;
    @ViewComponent(clickEventSource = true)
    private TextView reputation_all_tv;
    private View start_layout;
    private View temp_layout;
    private View top_layout;

    private RelativeLayout layout_statusBar;
    private RelativeLayout layout_statusBarAndTitle;

    private int[] titlePosition;
    private TextView title_textView;
    private FrameLayout shape_layout;
    private View title_line;

    private String firstTitleStr;
    private String secondTitleStr;


    private FrameLayout title_parent_layout;

    private LayerDrawable titleBackground;

    private int carNameTop;

    private int spaceFromCarNameToCarPicView;

    @ViewComponent(clickEventSource = true)
    private RelativeLayout layout_more_share;
    @ViewComponent(clickEventSource = true)
    private ImageView share_imageView;
    private String shareUrl;

    @ViewComponent(clickEventSource = true, id = R.id.online_counselor_layout)
    private RelativeLayout onlineCounselorLayout;

    @ViewComponent(clickEventSource = true)
    private SimpleDraweeView ad_drawee;
    private String ad_imageUrl;
    private String ad_linkUrl;

    /**
     * isFavorited, favoriteId and currentFavoriteIcon change together in the favorite callbacks.
     * Keep them in step when adding new paths.
     */
    private boolean isFavorited = false;

    private String favoriteId;
    @ViewComponent(id = R.id.favorite_img)
    private ImageView favoriteImg;
    /**
     * Holds whichever of favoriteYesIcon or favoriteNoIcon is shown on favoriteImg.
     */
    private int currentFavoriteIcon;
    private int favoriteYesIcon = R.drawable.icon_favorite_yes;
    private int favoriteNoIcon = R.drawable.icon_favorite_no_white;
    @ViewComponent(clickEventSource = true)
    private View favorite_layout;
    private ProgressBar favorite_progressBar;

    private ProgressBar loading_progressBar;



    private boolean isLogin = false;


    private CacheSku2DemandBean cacheSku2DemandBean;
    private Map<String, int[]> existMap = new HashMap<String, int[]>();
    private boolean isShowPriceSubscription = false;
    /**
     * True until the subscription layout has been shown once.
     */
    private boolean isFirstShowSubsLayout = true;

    private int flyDist;

    private String yearType;
    private String carGearbox;
    private String carReferPrice;
    private String seatCount;
    private float manufacturerPrice;
    private String carBuyingTipsUrl;
    private String giftInfoUrl;
    private AutoHeightEPWebView giftInfo_webView;
    private EPWebView currentWebView;
    /**
     * Month, day and hour are not zero-padded and the hour uses the 24-hour clock.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");
    private CarSeriesBean seriesBean;
    private CCPhoneView ccPhoneView;
    private String imageCount;
    private List<Map<String, String>> saleList;
    private List<GroupSaleBean> groupSaleList;
    private List<TrendBean> trendList;
    private List<RecommendBean> recommendList;
    private DealerBean[] DealerBeans;
    private boolean hasDealer;
    private String[] arrRepayPeriod;
    private String[] arrPaymentRate;
    private String moneyAmount;
    private String orderId;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout payment_info_layout;
    private LinearLayout sku_video_layout_view, sku_user_evaluation_view;
    private ExpertAssessmentCarView expertAssessmentCarView;
    private ViewVideoShow viewVideoShow;
    private NewCarDetailCarPicView newCarDetailCarPicView;
    private CarCompareImpl carCompareImpl;
    private RecentViewCarImpl recentViewCarImpl;
    private LineChartView lineChart_view;
    /**
     * Set while scrolling is started by a tab tap, so scroll handling can tell it apart from a
     * user scroll.
     */
    private boolean isScrollByTab = false;
    private LatLng latLng;
    private int mSelectPic;
    @ViewComponent(id = R.id.reputation_point_view)
    private JudgementContainer reputationPointView;
    private String certifiedDealer;
    private List<FinanceProductBean> mFinanceProductBeanList;
    private OrderImpl orderImpl;
    @ViewComponent(clickEventSource = true)
    private LinearLayout sku_loan_v4_layout;
    private TextView sku_loan_v4_tv;
    private View sku_loan_v4_line;
    private SelectCarDialog selectCarDialogdialog = null;

    /**
     * Created with the activity, so the same instance can be passed to removeLocationListener from
     * inside its own callback.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    @ViewComponent(id = R.id.reputation_score_view)
    private SkuReputationScoreView reputationScoreView;

    /**
     * Receives location updates and keeps the first usable position in latLng.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only an enabled fix is used; other callbacks are ignored and the listener stays
            // registered.
            if (LocationTool.isLocationEnable(location)) {
                try {
                    LocationTool.saveLnglat(location);
                    // The listener is removed and the location tool stopped after the first usable
                    // fix, so only one position is taken per registration.
                    LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
                    LocationTool.getInstantce(MaiCheApplication.mApp).stop();
                    Logger.i("MyLocationListener", "city  --> " + location.getCity());
                    // latLng is set last. If saving or stopping throws, latLng keeps its previous
                    // value.
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each flag records whether that content section had data.
     */
    private boolean hasCommentaries = false, hasVideo = false;
    private boolean hasArticle = false, hasUserComment = false;
    @ViewComponent(clickEventSource = true)
    private TextView sku_user_evaluation_view_more_tv;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout user_evaluation_all_layout;
    private TextView user_evaluation_all_tv;
    /**
     * Guards against starting the navigation bar close animation again while it is running.
     */
    private boolean isRunningByCloseNavigationBarAnim = false;


    /**
     * Drives the main car info request: it shows loading_progressBar on start and hides it on
     * success or stop. On success it caches the response and starts the dependent requests.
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
            boolean init = false;
            // init is captured before resolve() runs, but the cache keys are built after it. If
            // resolve() replaces carId, the same response is stored under both the new id and the
            // "0" key, so a later open with "0" finds it in the cache. If carId stays "0", both
            // keys are the same.
            if (carId.equals("0")) {
                init = true;
            }
            resolve(responseInfo, false);
            String[] params = new String[]{URLs.GetCarInfo_URL, cityId, serialId, carId};
            String[] params2 = new String[]{URLs.GetCarInfo_URL, cityId, serialId, 0 + ""};
            // A caching failure is only logged, so the follow-up loads still run.
            try {
                CacheUtil.newCache(MaiCheApplication.mApp, params, responseInfo.toString());
                if (init)
                    CacheUtil.newCache(MaiCheApplication.mApp, params2, responseInfo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Views are counted only when there is a carId.
            if (!TextUtils.isEmpty(carId))
                StatisticalCollection.collectSkuViewsDetail(carId);
            String typeId = "31";
            loadGetCarRelatedContentData(typeId);
            loadFavoritesInfo();

            loadGetSkuAdviser();
            loadPromiseLowPrice();
            loadDealerListByCarIdData();
            loadFinanceProducts();
            // The floor price subscription state is requested only when that feature is shown.
            if (isShowPriceSubscription) {
                loadHasSubscribeFloorPrice();
            }
        }

        @Override
        public void onStopped() {
            loading_progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Reads whether this car is already in the user's favorites. It swaps favoriteImg and
     * favorite_progressBar while the request runs.
     */
    private RESTCallBack<JSONObject> loadCheckMyFavoritesCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadCheckMyFavoritesCallBack.onResultError", errorMsg);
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
            // INVISIBLE rather than GONE keeps the icon's space, so the spinner takes its place
            // without shifting the layout. onStopped restores the icon.
            favoriteImg.setVisibility(View.INVISIBLE);
            favorite_progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadCheckMyFavoritesCallBack.onFailure", msg);
            PopupUtil.showToast(NewCarDetailActivity.this, msg);
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            // A null response leaves isFavorited, favoriteId and the icon as they were.
            if (responseInfo != null) {
                // The "0" default means a missing or unreadable Status shows the car as not
                // favorited. Only an explicit "1" counts as favorited.
                String status = "0";
                try {
                    // FavoriteId is read before Status. If FavoriteId is missing, the
                    // JSONException skips the Status read too, and status keeps its "0" default.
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
    /**
     * Adds the car to favorites. It stores the returned FavoriteId and marks the icon as
     * favorited.
     */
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

        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                if (responseInfo != null) {
                    // The statistics event is sent before FavoriteId is read. If FavoriteId is
                    // missing, the event is still counted, but the state, icon and toast stay
                    // unchanged.
                    StatisticalCollection.onEvent(NewCarDetailActivity.this, "collect-click-sku", null, CalnenixDC.WTEventType.Event, "NewCarDetailActivity");
                    String favoriteId = responseInfo.getString("FavoriteId");
                    isFavorited = true;
                    NewCarDetailActivity.this.favoriteId = favoriteId;
                    currentFavoriteIcon = favoriteYesIcon;
                    favoriteImg.setImageResource(currentFavoriteIcon);
                    PopupUtil.showToast(NewCarDetailActivity.this, "收藏成功");
                    // Posted with this tag so subscribers of "ChangeMyFavorites_Event" can refresh
                    // their favorites. The delete callback posts the same tag.
                    EventBus.getDefault().post(0, "ChangeMyFavorites_Event");
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    };
    /**
     * Removes the car from favorites and resets the icon and favoriteId.
     */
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

        // The response body is not read. Any success clears favoriteId, so a later add starts from
        // no id.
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
}
