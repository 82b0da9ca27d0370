/*
 * Shows the detail page for one car model inside NewCarDetailActivity. resolve parses the JSON
 * argument into fields and per-section update methods, then, unless the data is marked local,
 * sends REST requests. Their callbacks fill the deposit, floor-price, dealer, loan, subscription,
 * expert-review and owner-article areas. The fields are state shared by resolve, the callbacks and
 * onClick; for example, hasDealer is set by updateStatistics before the floor-price callback reads
 * it. EventBus subscribers react to city changes and to snapshot requests, which are drawn, saved,
 * shrunk and posted for upload.
 */
package com.mivanix.maiche.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.NoFocusedWebViewNestedScrollView;
import com.mivanix.eputils.views.noscrollgridview.NoScrollGridView;
import com.mivanix.eputils.views.webview.CallShareBean;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CarPicActivity;
import com.mivanix.maiche.activity.CetificateExplainActivity;
import com.mivanix.maiche.activity.LoanDesActivity;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.OutStockActivity;
import com.mivanix.maiche.activity.ShareActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.adapter.RecommendAdapter2;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.bean.ExpertAssessmentCarAudioBean;
import com.mivanix.maiche.bean.ExpertAssessmentCarTextBean;
import com.mivanix.maiche.bean.GroupSaleBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.bean.TrendBean;
import com.mivanix.maiche.im.PhotoHelper;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.BlurUtil;
import com.mivanix.maiche.utils.PayUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.CCPhoneView;
import com.mivanix.maiche.view.ExpertAssessmentCarView;
import com.mivanix.maiche.view.LineChartView;
import com.mivanix.maiche.view.SkuDetailInputSubNotifyDialog;
import com.mivanix.maiche.view.SkuDetailSucessNotifyDialog;
import com.mivanix.maiche.view.SkuDetailUnSubNotifyDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements SelectCarCallBack so the SelectCarFragment opened by showSelectCars can report the
 * chosen car through onSelected. This class never looks up most of the view fields below; it uses
 * them from onActivityCreated on as if already bound, and the clickEventSource ones deliver their
 * clicks to onClick.
 */
@ViewContainer(useIoc = true)
@Deprecated
public class SkuDetailFragment extends BaseMaiCheFragment implements SelectCarFragment.SelectCarCallBack {
    private TextView userNum_textView;
    private TextView msrp_textView;
    private RelativeLayout payment_detail_layout;
    @ViewComponent(clickEventSource = true)
    private TextView change_textView;
    @ViewComponent(clickEventSource = true)
    private SimpleDraweeView carLargPic_imageView;
    private ImageView price_imageView;
    private ImageView blur_imageView;
    private TextView sale_textView, saleNum_textView;
    private TextView coupon_textView;
    private TextView dealerNum_textView;
    private TextView noPaymentDealer_textView;
    private TextView payment_certifieddealer_tv;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout noPaymentNoDealer_layout;
    private TextView noPaymentNoDealer_textView;
    private TextView payment_tv;
    private TextView groupSaleTitle_textView;
    private TextView groupSaleTime_textView;
    private TextView groupSaleReport_textView;
    private LinearLayout payment_layout;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout coupon_layout;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout sale_layout;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout groupSaleContent_layout;
    private NoScrollGridView recommend_gridView;
    private LinearLayout recommend_layout;
    private LinearLayout noPayment_layout;
    private TextView price_textView;
    private AutoHeightEPWebView buyflow_webView, gift_webView;
    @ViewComponent(clickEventSource = true)
    private TextView allPics_tv;
    private LinearLayout allPics_layout, lineChart_layout,
            groupSale_layout;
    /**
     * Parses the Date of each Info2 trend entry in resolve. A date that does not match this
     * pattern throws ParseException, which ends the whole resolve try block. saveCarTypeToDevice
     * uses its own formatter with a zero-padded pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");

    private RelativeLayout carLargPic_layout;

    private LineChartView lineChart_view;
    @ViewComponent(clickEventSource = true, id = R.id.loan_layout)
    private RelativeLayout loanLayout;
    private String cityName;
    private TextView serialName_textView;
    @ViewComponent(clickEventSource = true)
    private LinearLayout price_layout;
    @ViewComponent(clickEventSource = true)
    private LinearLayout paymentDesc_layout;
    @ViewComponent(clickEventSource = true)
    private SimpleDraweeView ad_drawee;
    private LinearLayout saleInfo_layout;
    private LinearLayout space_layout;
    private View saleInfo_middleLine;
    private String carBuyingTipsUrl;
    private String giftInfoUrl;
    private LinearLayout buyflow_webView_layout;
    private LinearLayout gift_webView_layout;
    private LinearLayout buyflow_webView_more;

    public ExpertAssessmentCarView expertAssessmentCarView;  //专家评车
    /**
     * currentWebView and redirectURL are set together by onLogin before the login screen opens, so
     * onActivityResult knows which web view should go to redirectURL.
     */
    private EPWebView currentWebView;
    private String redirectURL;

    private CCPhoneView ccPhoneView;
    private NoFocusedWebViewNestedScrollView sku_scrollView;
    private FrameLayout notify_layout;
    @ViewComponent(id = R.id.sku_root_layout)
    private LinearLayout layoutSkuRoot;
    @ViewComponent(clickEventSource = true, id = R.id.sku_pay_more)
    private TextView skuPayMoreTv;
    @ViewComponent(clickEventSource = true, id = R.id.sku_price_notify_btn)
    private ImageView skuPriceNotifyBtn;

    /**
     * The JSON last parsed by setParams from the "json" argument. resolve returns at once while it
     * is null.
     */
    private JSONObject json;
    private String serialId, serialName,cityId, carId,carSerialFirstImage,carDetail;
    private String orderId;
    private String serialPhoto;
    private String carGearbox;
    private String carReferPrice;
    private String yearType;
    private String serialShowName;
    private String carName;
    private CarSeriesBean seriesBean;
    private OrderImpl orderImpl;
    private RelativeLayout layout_more_share;
    private LinearLayout sku_detail_buyshare_view, buyShare_layout;

    private String imageCountStr;
    /**
     * Raw strings taken from Info1. updateStatistics builds avgSafeText from avgSafe, and
     * certifiedDealer drives both hasDealer and the dealer-count text in updatePaymentAndDealers.
     */
    private String userNum,
            avgSafe, avgSafeText,
            avgTime,
            certifiedDealer;

    private List<Map<String, String>> couponList;
    private List<Map<String, String>> saleList;
    /**
     * Filled by the dealer-list callback and reset to null by refreshData. onClick checks it only
     * to decide whether to log the dealer-detail event.
     */
    private DealerBean[] DealerBeans;
    private List<TrendBean> trendList;
    /**
     * Each Info2 entry overwrites this in turn, so after the loop it holds the last entry's value,
     * which updateTrend passes to the chart along with the list.
     */
    private float manufacturerPrice;
    private List<RecommendBean> recommendList;

    private String ad_imageUrl;
    private String ad_linkUrl;

    private List<GroupSaleBean> groupSaleList;

    /**
     * Set only by the floor-price callback, where MoneyAmount and FloorPrice default to "-1".
     * updatePaymentAndDealers and updatePayInfo treat that value as no deposit and no promised
     * price.
     */
    private String moneyAmount,
            moneyAmountInfo,
            floorPrice,
            floorPriceInfo;

    /**
     * hasAvgSafe and hasDealer come from updateStatistics and gate the price and dealer areas.
     * isShowPrice enables the price_layout click. isPrepared is true from onActivityCreated until
     * onDestroyView and gates refreshData. isRecover turns true once the view has been destroyed,
     * so expert audio state survives the view's recreation.
     */
    private boolean hasAvgSafe, hasDealer, isShowPrice = false, isLogin = false, isPrepared = false,isRecover=false;
    /**
     * Maps each expert audio URL to the int array reported by the player button listener. It goes
     * back into ExpertAssessmentCarView.initData and is cleared on a car change or on a load that
     * is not a recovery.
     */
    private Map<String, int[]> existMap=new HashMap<>();

    /**
     * Constructed with no Looper argument, so it handles messages on the thread that created the
     * fragment. what 1 carries a blurred Bitmap for blur_imageView; what 3 carries the file path
     * of a saved page snapshot to shrink.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Resources come from the activity, so a message that arrives after the
                    // fragment was detached is dropped without touching the view.
                    if (getActivity() != null) {
                        // setBackground exists from API 16 (JELLY_BEAN) on; older systems get the
                        // same drawable through the deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            blur_imageView.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                        } else {
                            blur_imageView.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
                        }

                    }
                    break;

                case 3:
                    String filepath = (String) msg.obj;
                    // The path comes from saveCarTypeToDevice one second after the full-quality
                    // file was written.
                    scaleCarTypePic(filepath);
                    break;
            }
        }

    };
    private View view;
    private NewCarDetailActivity carDetailActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // The cast requires the host to be NewCarDetailActivity. showSelectCars, onSelected and
        // the intents below all rely on that type.
        carDetailActivity = (NewCarDetailActivity) getMaiCheActivity();
        orderImpl = OrderImpl.getInstance(carDetailActivity);
        // Both embedded pages hide their progress bar and share one listener type, so login, pay,
        // share and new-window requests from either page come back to this fragment.
        buyflow_webView.setShowProgressBar(false);
        gift_webView.setShowProgressBar(false);
        buyflow_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
        gift_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
        // Ratio 1.5 makes the large picture two thirds as tall as it is wide; for example, 1080 px
        // wide gives 720 px. The scroll view then gets it as its drop-zoom view.
        carLargPic_imageView.setAspectRatio(1.5f);
        sku_scrollView.setDropZoomView(carLargPic_imageView);

        // The only view this method looks up by id. It gets ratio 1.8 and a centered default-car
        // placeholder shown while it has no image.
        final SimpleDraweeView carLargPic2_imageView = (SimpleDraweeView) findViewById(R.id.carLargPic2_imageView);
        carLargPic2_imageView.setAspectRatio(1.8f);

        carLargPic2_imageView.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.bg_default_car), ScalingUtils.ScaleType.CENTER);
        // Only the config value "0" hides the price-subscription area. Any other value, including
        // the empty default, shows it.
        String isShowPriceSubscriptionButton = ConfigUtil.getConfig(MaiCheApplication.mApp, "IsShowPriceSubscriptionButton", "", OrderImpl.getInstance(getContext()).getConfigDao());
        if ("0".equals(isShowPriceSubscriptionButton)) {
            notify_layout.setVisibility(View.GONE);
        } else {
            notify_layout.setVisibility(View.VISIBLE);

        }
        // isPrepared is set before the first load, so any later refreshData call repeats these
        // same three steps.
        isPrepared = true;
        // Order matters. setParams fills the fields and json, initViews uses carSerialFirstImage,
        // serialName and tabLayoutHeight, and resolve then reads json and, with isLocalData false,
        // starts the network requests.
        setParams();
        initViews();
        resolve(json, false);
    }

    @Override
    public void onDestroyView() {
        // From here on refreshData does nothing until onActivityCreated runs again.
        isPrepared = false;
        Logger.d("NewCarDetailActivity-----", "SkuDetailFragment-----------onDestroyView");
        // Marks the next commentary load as a recovery, so loadCarCommentariesCallBack keeps
        // existMap instead of clearing it.
        isRecover=true;
        // Stops any expert audio playing before the view goes away; onPause and onClick do the
        // same.
        if(expertAssessmentCarView!=null){
            expertAssessmentCarView.stopPlayerButton();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as the fragment's root; initViews and resolve use a null value here as the sign
        // that no layout exists yet.
        view = inflater.inflate(R.layout.fragment_sku_detail, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onActivityCreated, so cityChange_Event and SKUSnapshot stop
        // reaching this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each read passes the current field as its default, so a key missing from the arguments keeps
     * the earlier value, such as a carId set later by resolve. A json string that fails to parse
     * is only logged, and the previous json stays in place.
     */
    private void setParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            serialId = bundle.getString("serialId", serialId);
            serialName = bundle.getString("serialName", serialName);
            serialPhoto = bundle.getString("serialPhoto", serialPhoto);
            orderId = bundle.getString("orderId", orderId);
            cityId = bundle.getString("cityId", cityId);
            cityName = bundle.getString("cityName", cityName);
            carId = bundle.getString("carId", carId);
            carName = bundle.getString("carName", carName);
            carSerialFirstImage=bundle.getString("carSerialFirstImage",carSerialFirstImage);

            // The tab bar height sets the negative top margin applied in initViews.
            tabLayoutHeight =bundle.getInt("tabLayoutHeight",tabLayoutHeight);
            String jsonText = bundle.getString("json", null);
            if (!TextUtils.isEmpty(jsonText)) {
                try {
                    json = new JSONObject(jsonText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reloads the page from the current arguments. isLocalData true redraws from the argument JSON
     * and sends no requests; false also runs every network load at the end of resolve.
     */
    public void refreshData(boolean isLocalData) {
        // Cleared before the isPrepared check, so stale dealers are dropped even when no reload
        // follows.
        DealerBeans = null;
        if (isPrepared) {
            setParams();
            initViews();
            resolve(json, isLocalData);
        }
    }

    private void initViews() {

        // The view fields exist only after onCreateView, so nothing is touched before that.
        if (view != null) {
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) carLargPic_layout
                    .getLayoutParams();
            // Pulls the picture area up by the tab bar height so it sits under the tabs; a
            // tabLayoutHeight of 120 gives a top margin of -120.
            lp2.topMargin = tabLayoutHeight * -1;
            carLargPic_layout.setLayoutParams(lp2);
            BitmapHelp.display(carLargPic_imageView, carSerialFirstImage);
            serialName_textView.setText(serialName);
            payment_detail_layout.setOnClickListener(this);
            ccPhoneView.setSource("车源页");
        }

    }

    /**
     * Blurs the bottom strip of the series picture that lies behind blur_imageView. It loads the
     * bitmap, scales blur_imageView's height into bitmap pixels, crops that many rows from the
     * bottom, blurs them and hands the result to the handler. An empty image URL or a failed load
     * leaves the background unchanged.
     */
    private void blurImage() {

        if (TextUtils.isEmpty(carSerialFirstImage)) {
            return;
        }

        ImageUtil.loadBitMap(MaiCheApplication.mApp, carSerialFirstImage, new ImageUtil.ImageLoadCallBack() {
            @Override
            public void onSucess(final Bitmap bitmap) {
                if (bitmap != null) {
                    int height = carLargPic_imageView.getHeight();
                    // The factor from on-screen pixels to bitmap pixels. For example, a 600 px
                    // tall bitmap shown in a 400 px tall view gives 1.5, so a 100 px tall blur
                    // view needs 150 bitmap rows.
                    float heightRadio = 1.0f * bitmap.getHeight() / height;

                    int bmpHeight = (int) (blur_imageView.getHeight() * heightRadio);
                    // Crops full width, starting bmpHeight rows above the bitmap's bottom edge, so
                    // the strip matches the part of the picture that blur_imageView covers.
                    Bitmap bmp = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - bmpHeight, bitmap.getWidth(), bmpHeight);
                    Bitmap blurBitmap = BlurUtil.getBlurBitmap(getContext(), bmp, blur_imageView);

                    if (blurBitmap != null) {
                        // Sent as what 1, so the background is set in handleMessage rather than in
                        // the load callback.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = blurBitmap;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ignores a click that Tool.isFastDoubleClick reports as too close to the previous one.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        // Every click that passes the guard stops expert audio before any page or dialog opens.
        if(expertAssessmentCarView!=null){
            expertAssessmentCarView.stopPlayerButton();
        }

        if (v == allPics_tv || v == carLargPic_imageView) {
            // Pictures need a chosen car; with no carId the user only sees the "select a car
            // first" string.
            if (TextUtils.isEmpty(carId)||carId.equals("")) {
                PopupUtil.showToast(carDetailActivity, getResources().getString(R.string.selectcarfrist));
            } else {
                StatisticalCollection.onEvent(getMaiCheActivity(), "ModelPictures-click-sku", null, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
                Intent intent = new Intent(carDetailActivity, CarPicActivity.class);
                intent.putExtra("carId", carId);
                intent.putExtra("carShowName", serialShowName);
                startActivity(intent);
            }
        } else if (v == change_textView) {
            StatisticalCollection.onEvent(getMaiCheActivity(), "ReplacingVehicles-click-sku", null, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
            showSelectCars();
        } else if (v == price_layout) {
            // The tap opens the price-promise explanation only while updatePayInfo shows a
            // promised price.
            if (isShowPrice) {
                StatisticalCollection.onEvent(getMaiCheActivity(), "PricePromise-click-sku", null, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
                Intent intent = new Intent(carDetailActivity, CetificateExplainActivity.class);
                startActivity(intent);
            }
        } else if (v == noPaymentNoDealer_layout) {
            // OutStockActivity opens only when certifiedDealer was "0", so there is no dealer for
            // this car in the city.
            if (!hasDealer) {
                Intent intent = new Intent(carDetailActivity, OutStockActivity.class);
                intent.putExtra("cityId", cityId);
                intent.putExtra("cityName", cityName);
                intent.putExtra("carId", carId);
                startActivity(intent);
            }
        } else if (v == paymentDesc_layout) {
            StatisticalCollection.onEvent(getMaiCheActivity(), "DepositInstructions-click-sku", null, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
            Tool.showDownPaymentExplainDialog(getContext());
        } else if (v == groupSaleContent_layout) {
            // The tag holds the GroupSaleBean set by updateGroupSale and is cleared when there is
            // no group sale, so a null tag means nothing to open.
            if (groupSaleContent_layout.getTag() != null) {
                StatisticalCollection.onEvent(getMaiCheActivity(), "GroupRecommend-click-sku", null, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
                GroupSaleBean bean = (GroupSaleBean) groupSaleContent_layout.getTag();
                Intent intent = new Intent(carDetailActivity, WebViewActivity.class);
                intent.putExtra("titleText", "团购详情");
                intent.putExtra("url", bean.getLinkUrl());
                startActivity(intent);

            }
        } else if (v == coupon_layout) {
            // Only the first coupon is shown and opened; updateSaleInfo shows its text.
            if (couponList.size() > 0) {
                StatisticalCollection.onEvent(getMaiCheActivity(), "Coupon-click-sku", null, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
                String linkUrl = couponList.get(0).get("LinkUrl");
                Intent intent = new Intent(carDetailActivity, WebViewActivity.class);
                intent.putExtra("titleText", "活动详情");
                intent.putExtra("url", linkUrl);
                startActivity(intent);
            }
        } else if (v == sale_layout) {
            // With several sale items the tap opens a list dialog; with exactly one it opens that
            // item's page directly.
            if (saleList.size() > 1) {
                StatisticalCollection.onEvent(getMaiCheActivity(), "GiftLayer-layer-sku", null, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
                showSaleInfoDialog("优惠活动", R.drawable.icon_sku_detail_saleinfo_sale, saleList);
            } else if (saleList.size() == 1) {
                //统计
                StatisticalCollection.onEvent(getMaiCheActivity(), "GifDetails-views-sku", null, CalnenixDC.WTEventType.Click, "SkuDetailFragment");

                String linkUrl = saleList.get(0).get("LinkUrl");
                Intent intent = new Intent(carDetailActivity, WebViewActivity.class);
                intent.putExtra("titleText", "活动详情");
                intent.putExtra("url", linkUrl);
                startActivity(intent);
            }
        } else if (v == ad_drawee) {
            // The ad opens only when Info2048 supplied a link; a missing Info2048 clears the link
            // in resolve.
            if (!TextUtils.isEmpty(ad_linkUrl)) {

                Map<String, String> map = new HashMap<String, String>();
                map.put("ad", "车源页车款标签广告");
                StatisticalCollection.onEventEx(getContext(),
                        "ad_click", map, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
                Tool.showActivityByURI(getContext(), ad_linkUrl);
            }

        } else if (v == loanLayout) {

            Intent loanIntent = new Intent(carDetailActivity, LoanDesActivity.class);
            startActivity(loanIntent);
            Map<String, String> map = new HashMap<String, String>();
            map.put("loan_click", "车源页可贷款入口");
            StatisticalCollection.onEventEx(getMaiCheActivity(), "car_loan_click", map, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
        } else if (v == payment_detail_layout) {
            // This branch only logs an analytics event, and only once the dealer list has loaded.
            if (DealerBeans != null) {

                Map<String, String> map = new HashMap<String, String>();
                map.put("store_click", "4S店详情");
                StatisticalCollection.onEventEx(getMaiCheActivity(), "car_store_click", map, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
            }
        } else if (v == skuPayMoreTv) {
            Tool.showDownPaymentExplainDialog(getContext());
            Map<String, String> map = new HashMap<String, String>();
            map.put("deposit_click", "查看更多");
            StatisticalCollection.onEventEx(getMaiCheActivity(), "car_deposit_click", map, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
        } else if (v == skuPriceNotifyBtn) {
            Map<String, String> map = new HashMap<String, String>();
            // The tag is the JSON from the subscription-status or subscribe callback. HasSubscribe
            // "0" starts subscribing and "1" asks to cancel; with no tag nothing happens.
            JSONObject jsonObject = (JSONObject) skuPriceNotifyBtn.getTag();
            if (jsonObject != null) {
                String HasSubscribe = jsonObject.optString("HasSubscribe");
                String UserPhone = jsonObject.optString("UserPhone", "");
                if ("0".equals(HasSubscribe)) {
                    // Login state is read fresh from preferences: a logged-out user types a phone
                    // number, and a logged-in one subscribes with the saved number.
                    isLogin = PreferenceTool.get("isLogin", false);
                    if (isLogin == false) {
                        createPriceNotifyDialog(0);
                    } else {
                        createPriceNotifyDialog(1);
                    }
                    //降价通知
                    map.put("notice_click", "降价通知");
                    StatisticalCollection.onEventEx(getMaiCheActivity(), "car_notice_click", map, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
                } else if ("1".equals(HasSubscribe)) {
                    createUnSubDialog(UserPhone);
                    //取消降价通知
                    map.put("Cancellation notice_click", "取消降价通知");
                    StatisticalCollection.onEventEx(getMaiCheActivity(), "car_cancellation_notice_click", map, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 comes from onLogin. Nothing is reloaded unless the user really ended
            // up logged in.
            if (requestCode == 1) {
                if (PreferenceTool.get("isLogin", false)) {
                    // The web view that asked for login goes to the page it was redirected from;
                    // the other one only refreshes through JavaScript.
                    if (buyflow_webView.equals(currentWebView)) {
                        buyflow_webView.loadUrl(redirectURL);
                    } else {
                        buyflow_webView.refershByJs();
                    }
                    //如果回退到当前页面，刷新一下webView
                    if (gift_webView.equals(currentWebView)) {
                        gift_webView.loadUrl(redirectURL);
                    } else {
                        gift_webView.refershByJs();
                    }
                }
            }
        }
    }

    private void updateStatistics() {
        //更新统计数据
        if (TextUtils.isEmpty(imageCountStr) || "0".equals(imageCountStr)) {
            allPics_layout.setVisibility(View.INVISIBLE);
        } else {
            allPics_tv.setText(imageCountStr + "张图片");
            allPics_layout.setVisibility(View.VISIBLE);
        }

        //avgSafe
        String avgSafeTemp = getRoundTrimFloat(avgSafe, 2);
        if (avgSafeTemp.equals("0")) {
            avgSafeTemp = "\u2500 \u2500";
            hasAvgSafe = false;
        } else {
            hasAvgSafe = true;
        }
        avgSafeText = "平均节省" + avgSafeTemp + "万元";

        //certifiedDealer
        if (certifiedDealer.equals("0")) {
            hasDealer = false;
        } else {
            hasDealer = true;
        }

        // The buying-tips page is always shown. When Info1 gives no URL, the config value, or its
        // built-in default, is loaded and kept in the field.
        if (!TextUtils.isEmpty(carBuyingTipsUrl)) {
            buyflow_webView_layout.setVisibility(View.VISIBLE);
            this.buyflow_webView.loadUrl(carBuyingTipsUrl);
        } else {
            //如果本身就没有，去本地去找
            String carBuyingTipsUrl = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_CarBuyingTips", "https://h5.carapp.example/CarSource/CarBuyingTips.aspx",
                    OrderImpl.getInstance(getContext()).getConfigDao());
            this.carBuyingTipsUrl = carBuyingTipsUrl;
            buyflow_webView_layout.setVisibility(View.VISIBLE);
            this.buyflow_webView.loadUrl(this.carBuyingTipsUrl);
        }

        //有礼品信息时显示礼品
        if (!TextUtils.isEmpty(giftInfoUrl)) {
            gift_webView_layout.setVisibility(View.VISIBLE);
            this.gift_webView.loadUrl(giftInfoUrl);
        } else {
            gift_webView_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the floor-price callback, after resolve has already set certifiedDealer and
     * hasDealer. It first picks between the deposit line and the no-payment area, then the dealer
     * check overrides that choice.
     */
    private void updatePaymentAndDealers() {
        String ShowDownPayment = ConfigUtil.getConfig(MaiCheApplication.mApp, "ShowDownPayment", "1", orderImpl.getConfigDao());
        // The deposit line needs a moneyAmount that is not empty and is neither "0" nor "-1", the
        // default the callback uses when MoneyAmount is missing.
        if (!"1".equals("0") && !TextUtils.isEmpty(moneyAmount) && !"0".equals(moneyAmount) && !"-1".equals(moneyAmount)) {

            noPayment_layout.setVisibility(View.GONE);
            payment_layout.setVisibility(View.VISIBLE);
            String certifiedDealerStr;
            // Three or more dealers show the count and the dealer-detail row. For example, "5"
            // gives "about 5 4S dealers quote a floor price for you", while "2" gives the generic
            // "several dealers" text and hides the row.
            if (Tool.parseInt(certifiedDealer) >= 3) {
                certifiedDealerStr = "约" + certifiedDealer + "家4S店为您报底价";
                payment_detail_layout.setVisibility(View.VISIBLE);
                payment_certifieddealer_tv.setText(certifiedDealerStr);
            } else {
                certifiedDealerStr = "多家4S店为您报底价";
                payment_detail_layout.setVisibility(View.GONE);
            }
            String moneyAmountStr = "预付订金" + Tool.getRMBSymbol() + moneyAmount + "元";
            //显示信息
            String paymentTvStr = moneyAmountStr + "，" + certifiedDealerStr;
            Spannable span = new SpannableString(paymentTvStr);
            // Enlarges the text from index 4, just after the four-character prefix, up to
            // moneyAmount.length()+5, exclusive. For "500" that covers indices 4 to 7, which is
            // the currency symbol plus the digits when the symbol is one character.
            span.setSpan(new AbsoluteSizeSpan((int) (getResources().getDimension(R.dimen.font_40px))),
                    4, moneyAmount.length() + 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            payment_tv.setText(span);

        } else {
            noPayment_layout.setVisibility(View.VISIBLE);
            payment_layout.setVisibility(View.GONE);
        }
        // Runs after the deposit choice and overrides it: with a dealer the payment layout is
        // shown even when no deposit text was set; without one the "no 4S dealer in <city>"
        // message replaces it.
        if (hasDealer) {
            noPaymentNoDealer_textView.setText("");
            noPaymentNoDealer_layout.setVisibility(View.GONE);
            noPaymentDealer_textView.setVisibility(View.VISIBLE);
            noPayment_layout.setVisibility(View.GONE);
            payment_layout.setVisibility(View.VISIBLE);
        } else {
            noPaymentNoDealer_textView.setText(cityName + "暂无4S店");
            noPaymentDealer_textView.setVisibility(View.GONE);
            noPaymentNoDealer_layout.setVisibility(View.VISIBLE);
            noPayment_layout.setVisibility(View.VISIBLE);
            payment_layout.setVisibility(View.GONE);
        }

    }

    /**
     * The chart gets its data in both branches, so a hidden chart still holds the current,
     * possibly empty, list and the description parameters.
     */
    private void updateTrend(String[] params) {
        if (trendList == null || trendList.isEmpty()) {
            lineChart_layout.setVisibility(View.GONE);
            lineChart_view.setData(trendList, manufacturerPrice, params);
        } else {
            lineChart_layout.setVisibility(View.VISIBLE);
            lineChart_view.setData(trendList, manufacturerPrice, params);
        }
    }

    private void updateRecommend() {
        if (recommendList == null || recommendList.size() <= 0) {
            recommend_layout.setVisibility(View.GONE);
        } else {
            recommend_layout.setVisibility(View.VISIBLE);
            // A new adapter is built on every call, so the grid always shows the list as it stands
            // after the latest parse.
            RecommendAdapter2 adapter = new RecommendAdapter2(carDetailActivity, recommendList);
            recommend_gridView.setAdapter(adapter);
        }
    }

    private void updatePayInfo() {
        // Only the config value "0" enables this area; the default "1" hides it and turns off the
        // price-promise click.
        String showsavingamountinsku = ConfigUtil.getConfig(MaiCheApplication.mApp, "showsavingamountinsku", "1", orderImpl.getConfigDao());
        if ("0".equals(showsavingamountinsku)) {
            price_layout.setVisibility(View.VISIBLE);
            float fp = 0.0f;
            // A FloorPrice that does not parse stays 0, and the callback default "-1" parses to
            // -1; both fall into the savings branch below.
            try {
                fp = Float.parseFloat(floorPrice);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A promised price needs a positive floor price and at least one dealer. Otherwise the
            // average-saving text is shown, and only if there is a saving at all.
            if (fp <= 0 || !hasDealer) {
                //这里显示省了多少钱
                isShowPrice = false;
                price_textView.setText(avgSafeText);
                price_imageView.setVisibility(View.GONE);
                if(hasAvgSafe) {
                    price_layout.setVisibility(View.VISIBLE);
                }else {
                    price_layout.setVisibility(View.GONE);
                }

            }else{
                isShowPrice = true;
                price_layout.setVisibility(View.VISIBLE);
                // The promise text reads "deal price no higher than X ten-thousand yuan", with X
                // taken from FloorPrice through Tool.getDouble.
                price_textView.setText("承诺成交价不高于" + Tool.getDouble(floorPrice) + "万");
                price_imageView.setVisibility(View.VISIBLE);
            }
        } else {
            isShowPrice = false;
            price_layout.setVisibility(View.GONE);
        }
    }


    private void updateDefault() {
        //指导价
        String carReferPriceText;
        // A guide price of "0" shows dashes instead of a number, just as the average saving does.
        if (carReferPrice.equals("0")) {
            carReferPriceText = "指导价 ─ ─万";
        } else {
            carReferPriceText = "指导价 " + Tool.getDouble(carReferPrice) + "万";
        }
        msrp_textView.setText(carReferPriceText);
        //顶部区域
        if (!TextUtils.isEmpty(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            String ssName = order.getSerialShowName();
            if (TextUtils.isEmpty(ssName) || ssName.equals("null")) {
                ssName = serialName;
            }
            // The model year is put in front and the car name after; yearType "X", series "S" and
            // carName "C" give "X款 S C". The result is kept in serialShowName for the picture
            // page.
            if (yearType != null && yearType.length() > 0 && !yearType.equals("null")) {
                ssName = yearType + "款" + " " + ssName;
            }
            if(!TextUtils.isEmpty(carName)){
                ssName+=" "+carName;
            }
            serialShowName = ssName;
            serialName_textView.setText(ssName);
        } else if (!TextUtils.isEmpty(serialId) && seriesBean != null) {
            String ssName = seriesBean.getSerialShowName();
            if (TextUtils.isEmpty(ssName) || ssName.equals("null")) {
                ssName = serialName;
            }
            if (yearType != null && yearType.length() > 0 && !yearType.equals("null")) {
                ssName = yearType + "款" + " " + ssName;
            }
            if(!TextUtils.isEmpty(carName)){
                ssName+=" "+carName;
            }
            serialShowName = ssName;
            serialName_textView.setText(ssName);
        } else {
            String ssName = serialName;
            if (yearType != null && yearType.length() > 0 && !yearType.equals("null")) {
                ssName = yearType + "款" + " " + ssName;
            }
            if(!TextUtils.isEmpty(carName)){
                ssName+=" "+carName;
            }
            serialShowName = ssName;
            serialName_textView.setText(ssName);
        }
        // Shows the picture again because resolve may have just replaced carSerialFirstImage.
        BitmapHelp.display(carLargPic_imageView, carSerialFirstImage);
    }

    private void updateGroupSale() {
        // With no group sale the tag is cleared too, so a click on the hidden content does
        // nothing.
        if (groupSaleList == null || groupSaleList.isEmpty()) {

            groupSale_layout.setVisibility(View.GONE);
            groupSaleContent_layout.setTag(null);
        } else {
            //暂时取第一个吧
            GroupSaleBean bean = groupSaleList.get(0);
            groupSale_layout.setVisibility(View.VISIBLE);
            String title = bean.getTitle();
            if (!TextUtils.isEmpty(title)) {
                title = title.trim();
            }
            groupSaleTitle_textView.setText(title);
            // Converts the look-car time from the server format into a Chinese "store visit time"
            // label with year, month and day only.
            String time = DateTimeUtil.formatTimeStr(
                    bean.getLookCarDateTime(),
                    "yyyy/MM/dd HH:mm:ss",
                    "到店时间：yyyy年M月d日");
            groupSaleTime_textView.setText(time);
            // Colors the count and the character after it; signUp "12" gives "12人已报名" with indices
            // 0 to 2 ("12人") in orange.
            Spannable signUpSpan = new SpannableString(bean.getSignUp() + "人已报名");
            signUpSpan.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#ff6200")),
                    0,
                    bean.getSignUp().length()+1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            groupSaleReport_textView.setText(signUpSpan);
            groupSaleContent_layout.setTag(bean);
        }
    }

    private void updateSaleInfo() {
        // The whole area and its spacer hide only when both sales and coupons are missing or
        // empty; the divider shows only when both are present.
        if (!(saleList != null && saleList.size() > 0) && !(couponList != null && couponList.size() > 0)) {

            space_layout.setVisibility(View.GONE);
            saleInfo_layout.setVisibility(View.GONE);
        } else {
            space_layout.setVisibility(View.VISIBLE);
            saleInfo_layout.setVisibility(View.VISIBLE);
            if (saleList != null && saleList.size() > 0 && couponList != null && couponList.size() > 0) {
                saleInfo_middleLine.setVisibility(View.VISIBLE);
            } else {
                saleInfo_middleLine.setVisibility(View.GONE);
            }
            if (couponList != null && couponList.size() > 0) {
                String text = couponList.get(0).get("Text");
                coupon_layout.setVisibility(View.VISIBLE);
                coupon_textView.setText(text);
            } else {
                coupon_layout.setVisibility(View.GONE);
            }
            if (saleList != null && saleList.size() > 0) {
                String text = saleList.get(0).get("Text");
                sale_layout.setVisibility(View.VISIBLE);
                sale_textView.setText(text);
                // More than one sale adds "and N offers" beside the first sale's text; a single
                // sale shows only its text.
                if (saleList.size() > 1) {
                    saleNum_textView.setVisibility(View.VISIBLE);
                    saleNum_textView.setText("等" + saleList.size() + "个优惠");
                } else {
                    saleNum_textView.setVisibility(View.GONE);
                }
            } else {
                sale_layout.setVisibility(View.GONE);
            }
        }
    }
    private void updateAdInfo() {
        // FIT_START places the ad image at the start of the view instead of centering it.
        ad_drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
        if (!TextUtils.isEmpty(ad_imageUrl)) {
            ad_drawee.setVisibility(View.VISIBLE);
            BitmapHelp.display(ad_drawee, ad_imageUrl);
        } else {
            ad_drawee.setVisibility(View.GONE);
        }
    }

    /**
     * 显示选车界面
     */
    private void showSelectCars() {
        //加入一些必要参数
        Bundle selectCarFragmentBundle = new Bundle();
        selectCarFragmentBundle.putString("serialId", serialId);
        selectCarFragmentBundle.putString("cityId", cityId);
        selectCarFragmentBundle.putString("carId", carId);
        selectCarFragmentBundle.putString("serialShowName", serialName);
        selectCarFragmentBundle.putBoolean("isShowCompare", true);
        selectCarFragmentBundle.putString("SelectCar_Type", "CHANGE_SELECTCAR");

        // The picker is shown into the activity's root_layout, reports back through onSelected,
        // and gets this fragment as its previous page.
        SelectCarFragment fragment = new SelectCarFragment(carDetailActivity);
        fragment.setOnSelectCarCallBack(this);
        fragment.setArguments(selectCarFragmentBundle);

        fragment.setPrevious(this);

        fragment.show(carDetailActivity, R.id.root_layout);
    }

    @Override
    public void onSelected(String yearType, String carId, String carName, String carGearbox, String carReferPrice, String exhaust, String seatCount, String isImported) {
        this.carId = carId;
        this.carName=carName;
        if(expertAssessmentCarView!=null){
            expertAssessmentCarView.releasePlayerButton();
        }
        existMap.clear();
        carDetailActivity.onSelectedCar(yearType, carId, carName, carGearbox, carReferPrice);
    }

    //这里是json的部分
    private void resolve(JSONObject json, boolean isLocalData) {
        // Without JSON or a layout nothing is drawn and no request is sent.
        if (json == null || view == null) {
            return;
        }

        // All sections share this one try block, so an exception in one, such as a trend date the
        // formatter rejects or a coupon without Text, skips every later section. The network calls
        // after the block still run.
        try {
            // Info16 holds the car's basic data; when present it replaces carId, carName and the
            // picture URL, then updateDefault redraws the title and guide price.
            JSONObject defaultObj = json.optJSONObject("Info16");
            if (defaultObj != null && defaultObj.length() > 0) {

                carId = defaultObj.optString("CarID", "");
                carName = defaultObj.optString("CarName", "");
                carGearbox=defaultObj.optString("CarGearbox","");
                carDetail=defaultObj.optString("CarDetail","");

                serialName = defaultObj.optString("SerialShowName");
                serialPhoto = defaultObj.optString("SerialPhoto");
                carReferPrice = defaultObj.optString("CarReferPrice", "");
                yearType = defaultObj.optString("YearType", "");
                carSerialFirstImage=defaultObj.optString("CarSerialFirstImage","");
                updateDefault();
            }

            // Info1 must be handled before the floor-price callback arrives, because
            // updateStatistics sets hasDealer and avgSafeText, which that callback's update
            // methods read.
            JSONObject statisticsObj = json.optJSONObject("Info1");
            if (statisticsObj != null && statisticsObj.length() > 0) {
                userNum = statisticsObj.optString("UserNum", "0");
                avgSafe = statisticsObj.optString("AvgSafe", "0");
                avgTime = statisticsObj.optString("AvgTime", "0");
                certifiedDealer = statisticsObj.optString("CertifiedDealer", "0");
                imageCountStr = statisticsObj.optString("ImageCount", "0");
                //购车流程和礼品的链接
                carBuyingTipsUrl=statisticsObj.optString("CarBuyingTipsUrl","");
                giftInfoUrl=statisticsObj.optString("GiftInfoUrl","");
                updateStatistics();
            }
            // Info2 is read as text and parsed into an array here; text that is empty or not a
            // JSON array leaves trendArray null and the list empty.
            String trend = json.optString("Info2");
            // The list object is reused and cleared, so entries from the previous load never add
            // up.
            if (trendList != null) {
                trendList.clear();
            } else {
                trendList = new ArrayList<>();
            }
            JSONArray trendArray=null;
            if(!TextUtils.isEmpty(trend)) {
                try {
                    trendArray = !TextUtils.isEmpty(trend) ? new JSONArray(trend) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(trendArray!=null){

                for(int i = 0; i < trendArray.length(); i++){
                    JSONObject obj = trendArray.getJSONObject(i);
                    // A missing Date falls back to a fixed default string, and sdf must parse it,
                    // as it must every real date.
                    String date = obj.optString("Date", "0000/0/0 0:00:00");
                    // Only the shared field gets the manufacturer price, not the TrendBean, so the
                    // chart receives one value: the last entry's.
                    manufacturerPrice = (float)obj.optDouble("ManufacturerPrice", 0);
                    float marketPrice = (float)obj.optDouble("MarketPrice", 0);
                    float huimaichePrice = (float)obj.optDouble("HuimaichePrice", 0);

                    int manufacturerPrice_DrawTag = obj.optInt("ManufacturerPrice_DrawTag", 0);
                    int marketPrice_DrawTag = obj.optInt("MarketPrice_DrawTag", 0);
                    int huimaichePrice_DrawTag = obj.optInt("HuimaichePrice_DrawTag", 0);
                    TrendBean t = new TrendBean();
                    t.setDate(sdf.parse(date));
                    t.setMarketPrice(marketPrice);
                    t.setHuimaichePrice(huimaichePrice);

                    t.setManufacturerPriceDrawTag(manufacturerPrice_DrawTag);
                    t.setMarketPriceDrawTag(marketPrice_DrawTag);
                    t.setHuimaichePriceDrawTag(huimaichePrice_DrawTag);
                    trendList.add(t);
                } }
            //趋势

            String  iconType=null, text= null, isNationData=null;
            JSONObject Info2Description = json.optJSONObject("Info2Description");
            if (Info2Description != null && Info2Description.length() > 0) {
                 iconType=Info2Description.optString("Icon","");
                 text=Info2Description.optString("Text","");;
                 isNationData=Info2Description.optString("IsNationData","");
                }
            updateTrend(new String[]{iconType, text, isNationData});
            // When Info8 is missing, the previous recommendation list and its visibility stay as
            // they were.
            JSONArray recommendArray = json.optJSONArray("Info8");
            if (recommendArray != null) {
                if (recommendList != null) {
                    recommendList.clear();
                } else {
                    recommendList = new ArrayList<>();
                }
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


            // Sale items use optString, so a missing Text or LinkUrl becomes an empty string.
            JSONArray saleArray = json.optJSONArray("Info64");
            if (saleArray != null) {
                if (saleList != null) {
                    saleList.clear();
                } else {
                    saleList = new ArrayList<>();
                }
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
            // Coupons use getString, so an item without Text or LinkUrl throws JSONException and
            // ends the rest of resolve.
            JSONArray couponArray = json.optJSONArray("Info256");
            if (couponArray != null) {
                if (couponList != null) {
                    couponList.clear();
                } else {
                    couponList = new ArrayList<>();
                }
                for (int i = 0; i < couponArray.length(); i++) {
                    JSONObject obj = couponArray.getJSONObject(i);
                    String Text = obj.getString("Text");
                    String LinkUrl = obj.getString("LinkUrl");
                    Map<String, String> map = new HashMap<>();
                    map.put("Text", Text);
                    map.put("LinkUrl", LinkUrl);
                    couponList.add(map);
                }
            }

            // Runs even when neither array was present, and then hides or shows the area from
            // whatever lists remain.
            updateSaleInfo();

            JSONArray groupSaleArray = json.optJSONArray("Info128");
            if (groupSaleArray != null) {
                if (groupSaleList != null) {
                    groupSaleList.clear();
                } else {
                    groupSaleList = new ArrayList<>();
                }

                // Gson maps the whole Info128 array straight onto GroupSaleBean; updateGroupSale
                // uses only the first bean.
                Gson gson = new Gson();
                GroupSaleBean[] beans = gson.fromJson(groupSaleArray.toString(),
                        GroupSaleBean[].class);
                List<GroupSaleBean> list = new ArrayList<GroupSaleBean>();
                Collections.addAll(list, beans);
                if (list != null) {
                    groupSaleList.addAll(list);
                }
                updateGroupSale();

            }

            JSONObject adInfo = json.optJSONObject("Info2048");
            Logger.i("SKuDetailFragment", "@@ Info2048=" + adInfo);
            // A missing Info2048 clears both ad fields, so the ad hides and its click does
            // nothing.
            if (adInfo != null) {
                ad_imageUrl = adInfo.optString("ImageUrl", "");
                ad_linkUrl = adInfo.optString("LinkUrl", "");
            } else {
                ad_imageUrl = null;
                ad_linkUrl = null;
            }
            updateAdInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Data from the network, not local data, triggers the dealer, floor-price and finance
        // requests, the subscription status, the owner articles and the expert reviews. Each
        // callback fills its own area and they may finish in any order.
        if (isLocalData == false) {
            getThreeInterfaces();
            loadHasSubscribeFloorPrice();

            LoadRecommendArticleList();
            LoadCarCommentaries();
        }

    }

    /**
     * Builds a bottom-width dialog listing every sale item with the given title and icon; a tap on
     * an item opens its link. A null or empty list shows nothing.
     */
    private void showSaleInfoDialog(String title, int iconResId, List<Map<String, String>> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_saleinfo, null);
        final Dialog dialog = new Dialog(getContext(), R.style.PopStyleDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        // Sets the window width to the full screen width before the dialog is shown.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = DeviceUtil.getScreenWidth(getMaiCheActivity());

        TextView title_textView = (TextView) view.findViewById(R.id.title_textView);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        TextView close_textView = (TextView) view.findViewById(R.id.close_textView);
        title_textView.setText(title);
        close_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A tap on the empty area, like the close text, dismisses the dialog.
        view.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // One row is inflated per item; each row's listener captures its own linkUrl.
        for (int i = 0; i < list.size(); i++) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_saleinfo, null);
            Map<String, String> map = list.get(i);
            String text = map.get("Text");
            final String linkUrl = map.get("LinkUrl");
            View item_layout = convertView.findViewById(R.id.item_layout);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView itemContent_textView = (TextView) convertView.findViewById(R.id.itemContent_textView);
            icon.setImageResource(iconResId);
            itemContent_textView.setText(text);
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticalCollection.onEvent(getMaiCheActivity(), "GifDetails-views-sku", null, CalnenixDC.WTEventType.Click, "SkuDetailFragment");
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("titleText", "活动详情");
                    intent.putExtra("url", linkUrl);
                    startActivity(intent);
                }
            });
            content.addView(convertView);
        }
        dialog.show();
    }

    /**
     * Type 0 asks for a phone number first and subscribes when the user confirms; type 1
     * subscribes at once with the phone number saved in preferences. Other values do nothing.
     */
    private void createPriceNotifyDialog(int type) {
        if (type == 0) {
            final SkuDetailInputSubNotifyDialog dialog = SkuDetailInputSubNotifyDialog.getInputSubDialog(getMaiCheActivity(), getContext(), false);
            dialog.setOnConfrimListener(new SkuDetailInputSubNotifyDialog.OnConfrimListener() {
                @Override
                public void OnConfrim(String editStr) {
                    dialog.dismiss();
                    loadSubscribeFloorPrice(editStr);
                }
            });
            dialog.show();
        } else if (type == 1) {

            //已登录时直接用保存的手机号订阅
            String phone = PreferenceTool.get("UserPhone");
            loadSubscribeFloorPrice(phone);
        }
    }

    /**
     * Shows the phone number that is subscribed and cancels that subscription only if the user
     * confirms.
     */
    private void createUnSubDialog(final String UserPhone) {

        final SkuDetailUnSubNotifyDialog dialog = SkuDetailUnSubNotifyDialog.getUnSubDialog(getMaiCheActivity(), false);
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
     * Keeps the dealer array as received. Failures only show a toast and leave the field as it
     * was.
     */
    private RESTCallBack<DealerBean[]> loadDealerListByCarIdDataCallBack = new RESTCallBack<DealerBean[]>() {

        @Override
        public void onSuccess(DealerBean[] responseInfo) {
            DealerBeans = responseInfo;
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
            super.onStopped();
        }

    };


    /**
     * The notify button is visible only when the response has a HasSubscribe key. Its icon follows
     * the value ("0" not subscribed, "1" subscribed), and the whole response becomes its tag for
     * onClick. A null response changes nothing.
     */
    private RESTCallBack<JSONObject> loadHasSubscribeFloorPriceCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            Logger.d(SkuDetailFragment.class.getName(), "车源页底价订阅查询订阅状态responseInfo==" + responseInfo);
            String SerialId = "", HasSubscribe = "", UserPhone = "", CarIdSubscribeStatus = "";
            if (responseInfo != null) {
                SerialId = responseInfo.optString("SerialId", "");
                HasSubscribe = responseInfo.optString("HasSubscribe");
                UserPhone = responseInfo.optString("UserPhone", "");
                CarIdSubscribeStatus = responseInfo.optString("CarIdSubscribeStatus", "");
                //HasSubscribe：0是未订阅 1已订阅
                if (responseInfo.has("HasSubscribe")) {
                    skuPriceNotifyBtn.setVisibility(View.VISIBLE);
                    if ("0".equals(HasSubscribe)) {
                        skuPriceNotifyBtn.setBackgroundResource(R.drawable.sku_detail_notify_not);
                    } else if ("1".equals(HasSubscribe)) {
                        skuPriceNotifyBtn.setBackgroundResource(R.drawable.sku_detail_notify_has);
                    }
                    skuPriceNotifyBtn.setTag(responseInfo);
                } else {
                    skuPriceNotifyBtn.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            skuPriceNotifyBtn.setVisibility(View.GONE);
            Logger.d(SkuDetailFragment.class.getName(), "msg" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
            skuPriceNotifyBtn.setVisibility(View.GONE);
            Logger.d(SkuDetailFragment.class.getName(), "errorMsg" + errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    /**
     * A new instance is made for each subscribe request so the phone number used there can be
     * shown in the success dialog and stored in the button's tag.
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
                // A non-null response counts as success; the dialog names the series and the
                // subscribed phone number.
                final SkuDetailSucessNotifyDialog dialog = SkuDetailSucessNotifyDialog.getSucessDialog(getMaiCheActivity(), true);
                dialog.setMessage(serialName, userPhoneStr);
                dialog.setOnConfrimListener(new SkuDetailSucessNotifyDialog.OnConfrimListener() {

                    @Override
                    public void OnConfrim() {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                //订阅成功后，样式变成已经订阅
                skuPriceNotifyBtn.setBackgroundResource(R.drawable.sku_detail_notify_has);
                // Rebuilds the tag by hand with HasSubscribe "1", so the next tap offers to cancel
                // without asking the server again.
                JSONObject jsonObject = new JSONObject();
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
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // Error code 1002 gets a fixed "maximum subscriptions exceeded" toast; other codes
            // show the server's message.
            if (errorCode == 1002) {
                //不是异常了，特殊处理
                PopupUtil.showToast(getMaiCheActivity(), "已超过最多订阅数量了");
            } else {
                PopupUtil.showToast(getMaiCheActivity(), errorMsg);
            }
        }
    }

    private RESTCallBack<JSONObject> loadUnSubscribeFloorPriceCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            Logger.d(SkuDetailFragment.class.getName(), "取消订阅 jsonObject==" + jsonObject);
            // The icon is reset at once; the status request that follows then sets the icon and
            // the tag from the server's answer.
            PopupUtil.showToast(getMaiCheActivity(), "取消订阅成功");
            skuPriceNotifyBtn.setBackgroundResource(R.drawable.sku_detail_notify_not);
            //取消订阅，该是去查询一下是否订阅过
            loadHasSubscribeFloorPrice();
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
            super.onStopped();
        }
    };

    /**
     * The event's own argument is not used; the city id is read from preferences, and then the
     * subscription state is fetched again for the new city.
     */
    @Subscriber(tag = "cityChange_Event")
    public void onCityChange(String cityId) {
        this.cityId = PreferenceTool.get("CITY_ID");
        loadHasSubscribeFloorPrice();
    }

    /**
     * Answers the deposit and floor-price request. An empty or null body leaves every field and
     * view unchanged.
     */
    private RESTCallBack<JSONObject> loadPromiseLowPriceCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject payInfoObj) {
            Logger.d(SkuDetailFragment.class.getName(), "获取承诺底价responseInfo==" + payInfoObj);
            if (payInfoObj != null && payInfoObj.length() > 0) {
                moneyAmount = payInfoObj.optString("MoneyAmount", "-1");
                moneyAmountInfo = payInfoObj.optString("MoneyAmountInfo", "");
                floorPrice = payInfoObj.optString("FloorPrice", "-1");
                floorPriceInfo = payInfoObj.optString("FloorPriceInfo", "");
                // Every "||" is removed from the floor-price description before it is stored.
                floorPriceInfo = floorPriceInfo.replace("||", "");
                // The payment area comes first, then the price line; both rely on hasDealer from
                // updateStatistics.
                updatePaymentAndDealers();
                updatePayInfo();
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            Logger.d(SkuDetailFragment.class.getName(), "获取承诺底价msg" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
            Logger.d(SkuDetailFragment.class.getName(), "获取承诺底价errorMsg" + errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };


    /**
     * Only FinanceDealerId is used: empty hides the loan entry and any other value shows it. An
     * empty response leaves the entry unchanged.
     */
    private RESTCallBack<JSONObject> loadDealerFinanceConfigCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject Info4096Obj) {
            Logger.d(SkuDetailFragment.class.getName(), "获取金融维保responseInfo==" + Info4096Obj);
            if (Info4096Obj != null && Info4096Obj.length() > 0) {
                String financeDealerId = Info4096Obj.optString("FinanceDealerId", "");
                String maintDealerId = Info4096Obj.optString("MaintDealerId", "");
                // financeDealerId 为空时不显示贷款入口
                if ("".equals(financeDealerId)) {
                    loanLayout.setVisibility(View.GONE);
                } else {
                    loanLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            Logger.d(SkuDetailFragment.class.getName(), "获取金融维保msg" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
            Logger.d(SkuDetailFragment.class.getName(), "获取金融维保errorMsg" + errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };


    /**
     * Tab bar height read from the arguments by setParams and used for the picture's negative top
     * margin.
     */
    private int tabLayoutHeight;

    //专家评车接口
    public void LoadCarCommentaries()
    {
        // Fetches the text and audio expert reviews for the current car and series;
        // loadCarCommentariesCallBack fills expertAssessmentCarView.
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), loadCarCommentariesCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CarId", carId);
        params.put("SerialId", serialId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarCommentaries_URL, params, RESTHttp.HttpMethod.GET, false);
    }





    //专家评车列表
    private RESTCallBack<JSONObject> loadCarCommentariesCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {


            Logger.d(SkuDetailFragment.class.getName(), "获取车款评论和音频"+ "responseInfo==" + jsonObject);

            // A null body hides the review view.
            if(jsonObject==null){
                //没有就没有吧
                expertAssessmentCarView.setVisibility(View.GONE);
            }else{

                try {
                    // Both arrays are read with getJSONArray, so a missing key throws and lands in
                    // the catch below, which leaves the view's visibility as it was.
                    JSONArray commentaries = jsonObject.getJSONArray("Commentaries");//文字评论
                    JSONArray Audios = jsonObject.getJSONArray("Audios");//音频

                    //文字评论
                    List<ExpertAssessmentCarTextBean> textBeenList = new ArrayList<>();
                    if(commentaries!=null)
                    {//防空处理下
                        for (int i = 0; i < commentaries.length(); i++) {
                            JSONObject comment = commentaries.getJSONObject(i);
                            String userId=comment.optString("UserId");
                            String UserName=comment.optString("UserName");
                            String HeadImgUrl=comment.optString("HeadImgUrl");
                            String CommentContent=comment.optString("CommentContent");

                            ExpertAssessmentCarTextBean textBean=new ExpertAssessmentCarTextBean();
                            textBean.setUserId(userId);
                            textBean.setUserName(UserName);
                            textBean.setHeadImgUrl(HeadImgUrl);
                            textBean.setCommentContent(CommentContent);
                            textBeenList.add(textBean);
                        }
                    }
                    //音频评论
                    List<ExpertAssessmentCarAudioBean> audioBeenList = new ArrayList<>();
                    if(Audios!=null)
                    {//防空处理下
                        for (int i = 0; i < Audios.length(); i++) {
                            JSONObject audiosComment = Audios.getJSONObject(i);

                            String userId=audiosComment.optString("UserId");
                            String UserName=audiosComment.optString("UserName");
                            String HeadImgUrl=audiosComment.optString("HeadImgUrl");
                            String PlayDuration=audiosComment.optString("PlayDuration");
                            String PlayUrl=audiosComment.optString("PlayUrl");
                            String Introduce=audiosComment.optString("Introduce");

                            ExpertAssessmentCarAudioBean audioBean=new ExpertAssessmentCarAudioBean();
                            audioBean.setUserId(userId);
                            audioBean.setUserName(UserName);
                            audioBean.setHeadImgUrl(HeadImgUrl);
                            audioBean.setPlayDuration(PlayDuration);
                            audioBean.setPlayUrl(PlayUrl);
                            audioBean.setIntroduce(Introduce);

                            audioBeenList.add(audioBean);
                        }
                        // Records the latest int array for each non-empty audio URL; an existing
                        // entry for the same URL is replaced.
                        expertAssessmentCarView.setOnPutNewPlayerButtonListener(new ExpertAssessmentCarView.OnPutNewPlayerButtonListener() {
                            @Override
                            public void onPut(String url, int [] pbUIandpbplay) {
                                if(existMap!=null)
                                {
                                    if(existMap.size()==0)
                                    {
                                        if(!TextUtils.isEmpty(url))
                                        {
                                            existMap.put(url,pbUIandpbplay);
                                        }
                                    }else{
                                        if(!TextUtils.isEmpty(url))
                                        {
                                            if(existMap.containsKey(url))
                                            {
                                                existMap.remove(url);
                                            }
                                            existMap.put(url,pbUIandpbplay);
                                        }

                                    }
                                }
                            }
                        });
                        //当非恢复的时候清空
                        if(!isRecover)
                        {
                            existMap.clear();
                        }

                        // The view gets both lists plus existMap, which still holds entries only
                        // when the view is being recreated.
                        expertAssessmentCarView.initData(textBeenList, audioBeenList,existMap);
                    }else{

                        // Without an audio array there is no player state to restore.
                        existMap.clear();


                    }

                    // The view hides only when both arrays are empty; one text review or one audio
                    // clip is enough to show it.
                    if( commentaries.length()==0&&Audios.length()==0){
                        //什么都不显示
                        expertAssessmentCarView.setVisibility(View.GONE);
                    }
                    else{
                        expertAssessmentCarView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            Logger.d(SkuDetailFragment.class.getName(), "获取车款评论和音频msg" + msg);

            // A failed request hides the review view as well as showing the toast.
            expertAssessmentCarView.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
            Logger.d(SkuDetailFragment.class.getName(), "获取车款评论和音频errorMsg" + errorMsg);
            expertAssessmentCarView.setVisibility(View.GONE);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };


    //买车分享列表
    private RESTCallBack<JSONObject> loadRecommendArticleListCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {


            Logger.d(SkuDetailFragment.class.getName(), "获取车款评论和音频"+ "responseInfo==" + jsonObject);
            // Earlier article rows are removed first, so a reload replaces them instead of adding
            // more.
            if(sku_detail_buyshare_view!=null)
            {
                sku_detail_buyshare_view.removeAllViews();
            }
            if(jsonObject==null){
                //没有就没有吧
                buyShare_layout.setVisibility(View.GONE);
            }else{
                buyShare_layout.setVisibility(View.VISIBLE);
                String LinkUrl=jsonObject.optString("LinkUrl");
                JSONArray articles = jsonObject.optJSONArray("Articles");

                // A missing or empty Articles array hides the whole owner-share area even though
                // the response arrived.
                if(articles==null)
                {
                    buyShare_layout.setVisibility(View.GONE);
                }else {
                    if(articles.length()==0)
                    {
                        buyShare_layout.setVisibility(View.GONE);
                    }else{
                        buyShare_layout.setVisibility(View.VISIBLE);
                        for(int i=0;i<articles.length();i++)
                        {
                            JSONObject articleItem=articles.optJSONObject(i);
                            // A null entry stops the loop, so any articles after it are not shown.
                            if(articleItem==null)
                                break;
                            String title=articleItem.optString("Title");
                            String Save=articleItem.optString("Save");
                            String itemLinkUrl=articleItem.optString("LinkUrl");
                            String Buyer=articleItem.optString("Buyer");
                            String ReadCounts=articleItem.optString("ReadCounts");
                            String Content=articleItem.optString("Content");
                            //每篇文章使用一套模板
                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            // Each article gets a fresh copy of the row layout; a field that is
                            // empty keeps the layout's own text.
                            View view = inflater.inflate(R.layout.item_owners_share, null);
                            LinearLayout layout_owner_share_item= (LinearLayout) view.findViewById(R.id.layout_owner_share_item);
                            TextView tv_os_title= (TextView) view.findViewById(R.id.tv_os_title);
                            TextView tv_os_save= (TextView) view.findViewById(R.id.tv_os_save);
                            TextView tv_os_user= (TextView) view.findViewById(R.id.tv_os_user);
                            TextView tv_os_read_times= (TextView) view.findViewById(R.id.tv_os_read_times);
                            TextView tv_os_content= (TextView) view.findViewById(R.id.tv_os_content);
                            if(!TextUtils.isEmpty(title))
                            {
                                //标题
                                tv_os_title.setText(title);
                            }
                            if(!TextUtils.isEmpty(Save)){
                                //节省
                                tv_os_save.setText(Save);
                            }
                            if(!TextUtils.isEmpty(Buyer))
                            {
                                //用户
                                tv_os_user.setText(Buyer);
                            }
                            if(!TextUtils.isEmpty(ReadCounts))
                            {
                                //浏览
                                tv_os_read_times.setText("阅读"+ReadCounts+"次");
                            }
                            if(!TextUtils.isEmpty(Content))
                            {
                                //文章内容
                                tv_os_content.setText(Content);
                            }
                            layout_owner_share_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener captures this article's own link and ignores
                                    // taps when it is empty.
                                    if (!TextUtils.isEmpty(itemLinkUrl))
                                        Tool.showActivityByURI(getContext(), itemLinkUrl);
                                }
                            });
                            sku_detail_buyshare_view.addView(view);
                        }
                        // The "more" link uses the top-level LinkUrl and is set only when at least
                        // one article exists.
                        layout_more_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(LinkUrl))
                                    Tool.showActivityByURI(getContext(), LinkUrl);
                            }
                        });


                    }
                }

            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            buyShare_layout.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
            buyShare_layout.setVisibility(View.GONE);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    /**
     * Rounds a numeric string half-up to newScale decimals and trims it: a result of 0 becomes
     * "0", a whole number loses its ".0", and anything else keeps the float's text. A string that
     * is not a number is logged and returned unchanged.
     */
    private String getRoundTrimFloat(String value, int newScale) {
        try {
            float f = Float.valueOf(value);
            // new BigDecimal(f) holds the float's exact binary value, so rounding works on that
            // value rather than on the original text.
            float f1 = new BigDecimal(f).setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();

            if (f1 == 0) {
                value = "0";
            } else if (f1 == (int) f1) {
                value = String.valueOf((int) f1);
            } else {
                value = String.valueOf(f1);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops expert audio when the page leaves the foreground.
        if(expertAssessmentCarView!=null){
            expertAssessmentCarView.stopPlayerButton();
        }

    }

    private void loadDealerListByCarIdData() {
        // No request is sent while there is no car or the car id is "0".
        if (TextUtils.isEmpty(carId) || carId.equals("0")) {
            return;
        }
        // The response type is the DealerBean array class, so the callback receives DealerBean[].
        RESTHttp<DealerBean> http = new RESTHttp<>(getMaiCheActivity(), loadDealerListByCarIdDataCallBack, new DealerBean[0].getClass());
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        params.put("CarId", "" + carId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GETDEALERLISTBYCARID_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Asks whether this series and city already have a price-drop subscription. A logged-out user
     * is sent as UserId "0", and the device id goes along as RegistrationId.
     */
    private void loadHasSubscribeFloorPrice() {
        String userId;
        isLogin = PreferenceTool.get("isLogin", false);
        if (isLogin == false) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), loadHasSubscribeFloorPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("UserId", userId);
        params.put("SerialId", serialId);
        params.put("CityId", cityId);
        params.put("RegistrationId", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.HAS_SUBSCRIBEFLOORPRICE_URL, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * Subscribes the given phone number to price-drop notices for the current series and city,
     * using the same identity fields as the status request.
     */
    private void loadSubscribeFloorPrice(String UserPhone) {
        String userId;
        isLogin = PreferenceTool.get("isLogin", false);
        if (isLogin == false) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), new loadSubscribeFloorPriceCallBack(UserPhone), JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("UserId", userId);
        params.put("SerialId", serialId);
        params.put("CityId", cityId);
        params.put("RegistrationId", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        params.put("UserPhone", UserPhone);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.SUB_SCRIBEFLOORPRICE_URL, params, RESTHttp.HttpMethod.POST, false);
    }


    /**
     * Cancels the subscription for the given phone number; the callback then queries the status
     * again.
     */
    private void loadUnSubscribeFloorPrice(String UserPhone) {
        String userId;
        isLogin = PreferenceTool.get("isLogin", false);
        if (isLogin == false) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), loadUnSubscribeFloorPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("UserId", userId);
        params.put("SerialId", serialId);
        params.put("CityId", cityId);
        params.put("RegistrationId", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        params.put("UserPhone", UserPhone);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.UNSUB_SCRIBEFLOORPRICE_URL, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * One request returns both the deposit amount and the promised floor price for the car in the
     * city.
     */
    private void loadPromiseLowPrice() {
        //承诺底价和首付款接口是同一个
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), loadPromiseLowPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("From","0");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_SKU_PROMISELOWPRICE_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Asks for the finance and maintenance dealer setup; its callback shows the loan entry only
     * when a finance dealer exists.
     */
    private void loadDealerFinanceConfig() {
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), loadDealerFinanceConfigCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_SKU_DEALERFINANCECONFIG_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    private void getThreeInterfaces() {//合并三个的接口
        // Like loadDealerListByCarIdData, nothing is sent without a usable car id. The three
        // requests then run independently.
        if (TextUtils.isEmpty(carId) || carId.equals("0")) {
            return;
        }
        loadDealerListByCarIdData();
        loadPromiseLowPrice();
        loadDealerFinanceConfig();
    }

    /**
     * Draws layoutSkuRoot into a bitmap and saves it as a full-quality JPEG named
     * "<orderId>_<create time in ms>". One second later the handler receives the path so
     * scaleCarTypePic can shrink it.
     */
    private void saveCarTypeToDevice(String strOrderId, String strCreateTime) {
        Logger.d("begin-----", "begin-------->" + System.currentTimeMillis());
        // Uses the measured size, so the layout must have been measured already. A width or height
        // of 0 makes Bitmap.createBitmap throw IllegalArgumentException, which is not caught here.
        Bitmap returnedBitmap = Bitmap.createBitmap(layoutSkuRoot.getMeasuredWidth(),
                layoutSkuRoot.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // The background is painted first, or white when there is none, so transparent areas do
        // not come out black in the JPEG.
        Drawable bgDrawable = layoutSkuRoot.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        layoutSkuRoot.draw(canvas);

        String publicDir = PhotoHelper.getPublicStorageDir();
        // The public "snapshot" folder is used when available, otherwise the activity's cache
        // folder.
        String path = publicDir == null ? null : publicDir + "/snapshot/";
        if (path == null) {
            path = getMaiCheActivity().getCacheDir().getPath();
        }
        File file = new File(path);
        if (!file.exists()) {
            // mkdir creates only the last folder, so the parent returned by getPublicStorageDir
            // must already exist.
            file.mkdir();
        }

        FileOutputStream fos = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            final Date date = sdf.parse(strCreateTime);
            // The create time must match "yyyy/MM/dd HH:mm:ss" or ParseException skips the save.
            // The order id must not contain "_", because scaleCarTypePic splits the name on it.
            String fileName = TextUtils.concat(strOrderId, "_", String.valueOf(date.getTime())).toString();

            File imageFile = new File(path, fileName);
            fos = new FileOutputStream(imageFile);

            returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();
            long fileSize = imageFile.length();
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = imageFile.getPath();
            // The delayed what 3 message starts scaleCarTypePic on the handler's thread.
            handler.sendMessageDelayed(msg, 1000);

        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(4, 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(4, 1000);
        } finally {
            Logger.d("end-----", "end-------->" + System.currentTimeMillis());
            // The bitmap is recycled in every case, after compress has finished with it.
            if (returnedBitmap != null) {
                try {
                    returnedBitmap.recycle();
                } catch (Exception e1) {

                    e1.printStackTrace();
                }
            }


        }
    }

    /**
     * Shrinks a saved snapshot to 480 px wide, turns it upright from its EXIF angle, and writes it
     * as a quality-20 JPEG named "<orderId>_<createTime>.t" in the same folder. It then posts the
     * path, order id and time on UploadSKUSnapshot and deletes the original file.
     */
    private void scaleCarTypePic(String orginalFilePath) {
        File photoFile = null;
        FileOutputStream fos = null;
        Bitmap bmp = null;
        // The name must contain "_": the part before it is the order id and the part after is the
        // create time in ms.
        String filename = orginalFilePath.substring(orginalFilePath.lastIndexOf("/") + 1);
        String orderId = filename.split("_")[0].trim();
        String createTime = filename.split("_")[1].trim();
        try {
            ExifInterface exifInterface = new ExifInterface(orginalFilePath);
            // A missing EXIF size reads as 1.
            int frameHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
            int frameWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);


            // Scales the height by the same factor as the width; 1080×1920 gives 480/1080 ≈ 0.444
            // and a target height of 1920×0.444 ≈ 853.
            float rate = (float) 480 / (float) frameWidth;

            // The first argument, BigDecimal.ROUND_UP, has the value 0, so this is setScale(0,
            // HALF_UP): the height is rounded half-up to a whole number, 853.33 becoming 853.
            int tempinHeight = new BigDecimal(frameHeight * rate).setScale(BigDecimal.ROUND_UP, BigDecimal.ROUND_HALF_UP).intValue();
            String tempFileDirectory = orginalFilePath.substring(0, orginalFilePath.lastIndexOf("/") + 1);

            bmp = Tool
                    .getSmallBitmap(new File(orginalFilePath).getPath(), 480, tempinHeight);
            // If no bitmap can be decoded the method returns early; the finally block still
            // deletes the original file.
            if (bmp == null) {
                return;
            }
            int degree = Tool.getBitmapDegree(orginalFilePath);
            if (degree > 0) {
                bmp = Tool.rotateBitmapByDegree(bmp, degree);
            }
            String files = TextUtils.concat(tempFileDirectory, orderId, "_",
                    createTime, ".t").toString();
            photoFile = new File(files);

            fos = new FileOutputStream(photoFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The JPEG goes through a byte buffer and is then written whole to the file at quality
            // 20.
            bmp.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            baos.writeTo(fos);

            // Subscribers to UploadSKUSnapshot receive the three values in this order: path, order
            // id, create time.
            EventBus.getDefault().post(new String[]{files, orderId, createTime}, "UploadSKUSnapshot");

        } catch (IOException e) {
            // Removes a partly written output file after an IO error; no upload event is posted.
            if (photoFile != null) {
                photoFile.delete();
            }
            e.printStackTrace();
        } finally {
            // The original full-quality file is deleted whether the shrink worked or not.
            new File(orginalFilePath).delete();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }
    /**
     * Takes a snapshot only when args[0] matches this page's orderId; args[1] and args[2] become
     * the file's order id and create time.
     */
    @Subscriber(tag = "SKUSnapshot")
    public void snapShotSku(String[] args)
    {
        if (orderId.equals(args[0]))
            saveCarTypeToDevice(args[1], args[2]);

    }
    /**
     * Jumps the scroll view back to the top; it does nothing before the view is bound.
     */
    public void scrollTop()
    {
        if(sku_scrollView!=null)
        {
            sku_scrollView.scrollTo(0, 0);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles callbacks from both embedded pages. Login, new windows, pay and share open screens
     * or start a payment; the other callbacks do nothing here.
     */
    class OnWebViewListenerImpl implements OnWebViewListener {

        @Override
        public void onLogin(EPWebView webView, String redirectUrl) {
            Intent intent = new Intent(carDetailActivity, LoginActivity.class);
            intent.putExtra("fromPage", 5);
            redirectURL = redirectUrl;
            currentWebView = webView;
            startActivityForResult(intent, 1);
        }

        @Override
        public void onCityChange(String cityCode, String cityName) {

        }

        @Override
        public void onValueResult(String retValue, String tag) {

        }

        @Override
        public void popNewWin(String url, String title, boolean closedIsRef) {
            Intent intent = new Intent(carDetailActivity, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("ISREF", closedIsRef);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("titleText", title);
            } else {
                intent.putExtra("titleText", "");
            }
            startActivityForResult(intent, 5000);
        }


        @Override
        public void onTitleBarControl(EPWebView webView, String title, String btnTitle, String btnUrl, int btnType, int showShare) {

        }


        //支付
        @Override
        public void onPay(JSONObject payJson, EPWebView webView) {
            // The payment is run through PayUtils with the web view that asked for it.
            PayUtils payUtils = new PayUtils(carDetailActivity, webView);
            payUtils.doPay(payJson);
        }

        @Override
        public void onPage(String url) {

        }

        @Override
        public void onPageFinished(EPWebView webView, String url) {
        }

        @Override
        public boolean onPageStarted(EPWebView webView, String url) {
            return false;
        }

        @Override
        public void onShare(EPWebView webView, CallShareBean bean) {
            // ShareActivity reads the share details that appendExtras puts into the intent.
            Intent intent = new Intent(carDetailActivity, ShareActivity.class);
            ShareActivity.appendExtras(intent, bean);
            startActivity(intent);
        }

        @Override
        public void onClose(EPWebView webView) {

        }

        @Override
        public void onEvent(EPWebView webView, String eventId) {
        }
    }

    @Override
    public void setPageInfo(){
        // Fills the page bean with the current city, series and the saved user id.
        mPageBean.setCityId(cityId);
        mPageBean.setSerialId(serialId);
        mPageBean.setCityId(cityId);
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }


    //买车分享
    public void LoadRecommendArticleList(){
        // Loads the owner articles for the current city and series;
        // loadRecommendArticleListCallBack builds their rows.
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), loadRecommendArticleListCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        params.put("SerialId", serialId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_RECOMMENDARTICLE_LIST_URL, params, RESTHttp.HttpMethod.GET, false);
    }

}
