/*
 * Shows one car series for a timed sale. The series and an optional draft order come from the
 * launching intent, the stored draft and the local series table; cached and then freshly fetched
 * car info fill in the default trim, price trend, recommendations and deposit data. resolve parses
 * both cache and network replies and writes the shared fields carId, yearType and oneSalePrice,
 * which saveLocalOrder and updateDefault copy into the draft order. A Timer ticks every 500 ms off
 * the main thread and hands the remaining time to a Handler, which draws the countdown into both
 * price bars. Submitting saves the draft and opens PaidOrderActivity, and its result is passed
 * back to this screen's caller.
 */
package com.mivanix.maiche.nov11;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.views.noscrollgridview.NoScrollGridView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.BaseFragmentActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MyCarActivity;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.activity.SubscribeFinishEvent;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.CarColorsBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.bean.TrendBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.CarParamVIew;
import com.mivanix.maiche.view.CarPicVIew;
import com.mivanix.maiche.view.LineChartView;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * There are two copies of the price bar. The copy suffixed 2 sits in the page body, and
 * start_layout floats and is revealed by the scroll listener once the car picture scrolls away.
 * Every price, countdown and tip update writes to both copies.
 */
public class Nov11_NewCarDetailActivity extends BaseFragmentActivity implements View.OnClickListener, Nov11_SelectCarFragment.SelectCarCallBack, SubscribeFinishEvent {

    /**
     * 支付意向金返回码
     */
    public static final int SHOWPAY_RESULT = 200;

    /**
     * 推荐页 值为 “1”时，进入详情页，监听返回码
     */
    public static final int RECOMMEND_RESULT = 210;

    /**
     * 关闭推荐页
     */
    public static final int RECOMMEND_CLOSE_RESULT = 211;


    private ImageView carPic_imageView;
    private TextView serialName_textView;
    private TextView carType_textView;
    private TextView carHasColor_textView;
    private TextView msrp_textView;//厂商指导价
    private RelativeLayout lineChartHead_layout;
    private LineChartView lineChart_view;//折线图
    private View lineChartLine_view;
    private LinearLayout carparam_layout;//车型参数
    private NoScrollGridView recommend_gridView;
    private LinearLayout recommend_layout;
    private View phone_layout;//销售顾问
    private TextView salesconsul_phone_textView;//销售顾问电话

    private View start_layout;
    private TextView price_textView;
    private TextView countdown_textView;
    private Button submit_button;//确定
    private LinearLayout tip_layout, tip_two_h_layout, tip_two_v_layout, tip_one_layout;
    private TextView tip_two1_h_textView, tip_two2_h_textView, tip_two1_v_textView, tip_two2_v_textView,
            tip_one_textView;
    private Button btn_cancel;
    private View layout_carColorPic;
    private TextView changeTv;
    /**
     * 车系ID
     */
    private String serialId;
    private String serialName;
    private String serialShowName;
    /**
     * bitmap工具
     */
    private BitmapUtils bitmapUtils;
    /**
     * Starts null and is forced to "0" in onCreate. "0" means no trim is chosen yet, and it makes
     * the remote callback also cache the reply under the "0" key.
     */
    private String carId;
    private String cityId;
    /**
     * Once saveLocalOrder has run, this holds the id of a stored draft, so every reply that
     * arrives afterwards takes the order branch in updateDefault.
     */
    private String orderId;

    private String userNum;//平均人数--废弃
    private String avgSafe;//优购平均保价率--废弃
    private String avgTime;//优购平均时长--废弃

    private String carGearbox;//变速箱
    private String carName;
    private String carDetail;
    private String carReferPrice;//参考价格（厂商指导价）
    private String yearType;//对应款型
    /**
     * Held in units of ten thousand. It is multiplied by 10000 before going into the order's bare
     * price and divided back when read: 12.5 here becomes 125000 in the order.
     */
    private double oneSalePrice;//一口价

    private String moneyAmount;//意向金
    private String moneyAmountInfo;//意向金描述
    private String floorPrice;//预算（最低保价）
    private String floorPriceInfo;//保价率描述

    private String serialPhoto;
    /**
     * Set true in initViews and passed unchanged to PaidOrderActivity.
     */
    private boolean hasPhoto;

    private OrderImpl orderImpl;

    private CarSeriesBean seriesBean;
    private CarColorsBean colorBean;

    /**
     * Overwritten by each trend entry in resolve, so it ends up as the last entry's
     * ManufacturerPrice, which is the reference value handed to the chart.
     */
    private float manufacturerPrice;//厂商指导价

    /**
     * Reused across replies. resolve clears it first, so a reply without trend data leaves the
     * chart with no points.
     */
    private List<TrendBean> trendList;

    /**
     * Replaced only when a reply carries Info8; otherwise the previous list and grid stay as they
     * were.
     */
    private List<RecommendBean> recommendList;

    private View start_layout2;
    private TextView price_textView2;
    private TextView countdown_textView2;
    private Button submit_button2;//确定
    private LinearLayout tip_layout2, tip_two_h_layout2, tip_two_v_layout2, tip_one_layout2;
    private TextView tip_two1_h_textView2, tip_two2_h_textView2, tip_two1_v_textView2, tip_two2_v_textView2;
    private TextView tip_one_textView2;
    private Button btn_cancel2;

    /**
     * When true, the cancel button reads 返回 and closes the page without setting a result.
     */
    private boolean fromChooseCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nov11_activity_cardetail_new);

        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        MyCarActivity.HasNewCard = true;

        // The series id is accepted under two extra keys that differ only in case; the camel-case
        // key wins when both are set.
        serialId = getIntent().getStringExtra("serialId");
        if (TextUtils.isEmpty(serialId)) {
            serialId = getIntent().getStringExtra("serialid");
        }
        serialName = getIntent().getStringExtra("serialName");
        serialPhoto = getIntent().getStringExtra("serialPhoto");
        orderId = getIntent().getStringExtra("orderId");
        recommendTag = getIntent().getStringExtra("recommendTag");
        fromChooseCar = getIntent().getBooleanExtra("fromChooseCar", false);

        bitmapUtils = BitmapHelp.getBitmapUtils(this);

        cityId = PreferenceTool.get("CITY_ID");
        orderImpl = OrderImpl.getInstance(this);
        // carId is never assigned before this point, so it always starts as "0" here;
        // loadLocalData may then replace it with the draft order's trim.
        if (TextUtils.isEmpty(carId))
            carId = "0";
        // With no order id, the series is looked up in the local table for its display name. With
        // an order id, a missing series id is taken from the stored order's getSealerId, and
        // seriesBean stays null, so naming falls back to the order's and the intent's names.
        if (TextUtils.isEmpty(orderId)) {
            seriesBean = CarBasicImpl.getInstance(this).getSeriesBeanBySeriesId(serialId);
        } else {
            if (TextUtils.isEmpty(serialId)) {
                OrderBean orderBean = orderImpl.getOrderById(orderId);
                if (orderBean != null) {
                    serialId = orderBean.getSealerId();
                }
            }
        }

        // Order matters. Views must exist before any loading. loadLocalData runs before the cache
        // read so the draft's serialId and carId form the cache key. loadRemoteData only starts an
        // async request, so saveLocalOrder here writes the draft from what the intent, draft and
        // cache supplied, and the reply refines it later through updateDefault.
        initViews();

        loadLocalData();

        loadCacheData();

        loadRemoteData();

        saveLocalOrder();

        incentive();

        // The gift tip is fetched only for logged-in users, and when it arrives it replaces
        // whatever layout incentive chose.
        boolean isLogin = PreferenceTool.get("isLogin", false);
        if (isLogin) {
            loadUserPrePayInfo();
        }

        // The end time comes from the nov11endtime config entry, with the literal as default. Both
        // must match the yyyy/MM/dd HH:mm:ss pattern below.
        String eTime = "2014/11/11 23:59:59";
        eTime = ConfigUtil.getConfig(MaiCheApplication.mApp, "nov11endtime", eTime, OrderImpl.getInstance(this).getConfigDao());

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        try {
            Date date = sdf2.parse(eTime);
            end = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 计时器，倒计时
        countdownTimer = new Timer();
        // Runs on the Timer's own thread every 500 ms, starting at once. It only computes the
        // remaining milliseconds and posts them, while the Handler does the view work on the main
        // thread. Ticks continue until onDestroy cancels the timer.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Uses the application's server time rather than the device clock, so every tick
                // measures against the same time source as the configured end.
                long now = MaiCheApplication.mApp.getServerTime();
                long dif = end - now;
                if (dif < 0) dif = 0;

                Message msg = new Message();
                msg.what = MessageType_Countdown;
                msg.obj = dif;
                handler.sendMessage(msg);
            }
        }, 0, 500);

        // Requests a fresh server time. Later ticks read it through getServerTime, so the first
        // ticks may still use the older value.
        MaiCheApplication.mApp.reLoadServerTime();

    }

    /**
     * 初始化视图
     */
    private void initViews() {

        // The title progress bar starts hidden; loadRemoteDataCallBack shows it and advances it.
        pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
        pbTitle.setVisibility(View.GONE);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // Callers coming from the recommendation page or the car picker get a back label instead
        // of the default cancel text.
        if ("1".equals(recommendTag) || fromChooseCar)
            btn_cancel.setText("返回");

        btn_cancel2 = (Button) findViewById(R.id.btn_cancel2);

        carPic_imageView = (ImageView) findViewById(R.id.carPic_imageView);

        serialName_textView = (TextView) findViewById(R.id.serialName_textView);
        serialName_textView.setText(serialName);

        carType_textView = (TextView) findViewById(R.id.carType_textView);
        carHasColor_textView = (TextView) findViewById(R.id.carHasColor_textView);

        msrp_textView = (TextView) findViewById(R.id.msrp_textView);
        lineChartHead_layout = (RelativeLayout) findViewById(R.id.lineChartHead_layout);
        lineChart_view = (LineChartView) findViewById(R.id.lineChart_view);
        lineChartLine_view = findViewById(R.id.lineChartLine_view);

        carparam_layout = (LinearLayout) findViewById(R.id.carparam_layout);

        recommend_layout = (LinearLayout) findViewById(R.id.recommend_layout);
        recommend_gridView = (NoScrollGridView) findViewById(R.id.recommend_gridView);

        layout_carColorPic = findViewById(R.id.layout_carColorPic);

        start_layout = findViewById(R.id.start_layout);
        start_layout2 = findViewById(R.id.start_layout2);
        price_textView = (TextView) findViewById(R.id.price_textView);
        price_textView2 = (TextView) findViewById(R.id.price_textView2);
        countdown_textView = (TextView) findViewById(R.id.countdown_textView);
        countdown_textView2 = (TextView) findViewById(R.id.countdown_textView2);
        submit_button = (Button) findViewById(R.id.submit_button);
        submit_button2 = (Button) findViewById(R.id.submit_button2);

        tip_layout = (LinearLayout) findViewById(R.id.tip_layout);
        tip_layout2 = (LinearLayout) findViewById(R.id.tip_layout2);

        tip_two_h_layout2 = (LinearLayout) findViewById(R.id.tip_two_h_layout2);
        tip_two1_h_textView2 = (TextView) findViewById(R.id.tip_two1_h_textView2);
        tip_two2_h_textView2 = (TextView) findViewById(R.id.tip_two2_h_textView2);
        tip_two_v_layout2 = (LinearLayout) findViewById(R.id.tip_two_v_layout2);
        tip_two1_v_textView2 = (TextView) findViewById(R.id.tip_two1_v_textView2);
        tip_two2_v_textView2 = (TextView) findViewById(R.id.tip_two2_v_textView2);
        tip_one_layout2 = (LinearLayout) findViewById(R.id.tip_one_layout2);
        tip_one_textView2 = (TextView) findViewById(R.id.tip_one_textView2);

        tip_two_h_layout = (LinearLayout) findViewById(R.id.tip_two_h_layout);
        tip_two1_h_textView = (TextView) findViewById(R.id.tip_two1_h_textView);
        tip_two2_h_textView = (TextView) findViewById(R.id.tip_two2_h_textView);
        tip_two_v_layout = (LinearLayout) findViewById(R.id.tip_two_v_layout);
        tip_two1_v_textView = (TextView) findViewById(R.id.tip_two1_v_textView);
        tip_two2_v_textView = (TextView) findViewById(R.id.tip_two2_v_textView);
        tip_one_layout = (LinearLayout) findViewById(R.id.tip_one_layout);
        tip_one_textView = (TextView) findViewById(R.id.tip_one_textView);

        changeTv = (TextView) findViewById(R.id.changeTv);
        phone_layout = findViewById(R.id.phone_layout);
        salesconsul_phone_textView = (TextView) findViewById(R.id.salesconsul_phone_textView);

        changeTv.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_cancel2.setOnClickListener(this);
        submit_button.setOnClickListener(this);
        submit_button2.setOnClickListener(this);
        layout_carColorPic.setOnClickListener(this);
        phone_layout.setOnClickListener(this);
        start_layout.setOnClickListener(this);
        start_layout2.setOnClickListener(this);


        // Shows the intent's photo; loadLocalData may already have displayed the draft's photo
        // before this point.
        bitmapUtils.display(carPic_imageView, serialPhoto,
                new FadeInBitmapLoadCallBack());

        salesconsul_phone_textView.setText(Tool.getServicePhone(this));

        hasPhoto = true;
        carHasColor_textView.setVisibility(View.GONE);
        recommend_layout.setVisibility(View.GONE);

        serialName_textView.setFocusable(true);
        serialName_textView.setFocusableInTouchMode(true);
        serialName_textView.requestFocus();

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Below API 11 the floating price bar stays hidden. Otherwise it appears once the scroll
        // offset passes the height of the colour/picture block and hides again when scrolled back:
        // with a 400 px block it shows at scrollY 401.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            start_layout.setVisibility(View.GONE);
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (scrollView.getScrollY() > layout_carColorPic.getHeight()) {
                        start_layout.setVisibility(View.VISIBLE);

                    } else
                        start_layout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 加载缓存数据
     */
    private void loadCacheData() {
        // The key array must match the one written in loadRemoteDataCallBack element by element
        // (url, the "2" source flag, city, series and car), or cached replies are never found.
        String[] params = {"http://api.carshop.example/User/Util/GetCarInfo", "2",
                cityId, serialId, carId};

        String jsonText = CacheUtil.getCache(this, params, String.class);

        // An empty entry means nothing is shown until the network reply arrives; an entry that
        // fails to parse is logged and ignored.
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject json = new JSONObject(jsonText);
                resolve(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把已经选择的车型写入订单（草稿）
     */
    private void saveLocalOrder() {
        // An order id that is absent, or no longer found in storage, is replaced by a fresh GUID.
        // Either way orderId afterwards names the saved draft.
        OrderBean order = null;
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
        // The car type name is written only once the label differs from the placeholder resource
        // string, so a draft never stores the placeholder.
        if (!carType_textView.getText().toString().equals(Tool.getString(R.string.cartypeName)))
            order.setCarTypeName(carType_textView.getText().toString());
        order.setSerialID(serialId);
        order.setSerialPhoto(serialPhoto);
        order.setOrderStatus(OrderStatue.Draft);
        order.setSerialName(serialName);
        String show = null;
        if (seriesBean != null)
            show = seriesBean.getSerialShowName();
        // A missing display name, or the literal string "null" from the series data, falls back to
        // serialName.
        if (TextUtils.isEmpty(show) || show.equals("null"))
            show = serialName;
        order.setSerialShowName(show);
        order.setUpdateTime(Tool.getServerTimeYYYYMMDDHHMMSS());

        if (!TextUtils.isEmpty(yearType)) {
            order.setYearType(yearType);
        }
        if (PreferenceTool.get("isLogin", false)) {
            order.setUserID(PreferenceTool.get("UserId"));
        }

        // Converts from ten-thousands to plain units: 12.5 becomes 125000. With no price yet, this
        // writes 0.
        order.setBarePrice(oneSalePrice * 10000);

        order.setOrderType(2);

        orderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        // Runs only when the page is opened with an existing order. The draft overrides the
        // intent's series, photo and trim so the page resumes the earlier selection; an unknown id
        // leaves the intent values.
        if (!TextUtils.isEmpty(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            if (order == null)
                return;
            serialName = order.getSerialShowName();
            serialId = order.getSerialID();
            serialPhoto = order.getSerialPhoto();
            carId = order.getCarTypeID();

            // The bare price is stored in plain units. Dividing by 10000 and rounding half-up to
            // two places gives the figure shown: 125000 gives 12.5.
            BigDecimal mData = new BigDecimal(order.getBarePrice() / 10000);
            mData = mData.setScale(2, RoundingMode.HALF_UP);
            oneSalePrice = mData.doubleValue();
            bitmapUtils.display(carPic_imageView, serialPhoto,
                    new FadeInBitmapLoadCallBack());
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_cancel:
            case R.id.btn_cancel2:
                // isFastDoubleClick filters repeat taps so finish or startActivity does not fire
                // twice.
                if (!Tool.isFastDoubleClick()) {
                    // A caller that came from the car picker gets no result, so it sees the
                    // default cancel code; every other caller gets RESULT_OK.
                    if (!fromChooseCar)
                        setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.changeTv:
                if (!Tool.isFastDoubleClick()) {
                    showSelectCars();
                }
                break;
            case R.id.start_layout:
            case R.id.start_layout2: {
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("titleText", "活动详情");
                intent2.putExtra("url", "http://h5.carshop.example/html/Double11AD.htm");
                startActivity(intent2);
            }
            break;
            case R.id.submit_button:
            case R.id.submit_button2:
                if (!Tool.isFastDoubleClick()) {
                    // Blocks buying when no trim id is present. This can follow a reply with a
                    // blank CarID or a draft without one.
                    if (TextUtils.isEmpty(carId)) {
                        PopupUtil.showToast(this, getResources().getString(R.string.selectacarfirst));
                        break;
                    }
                    MobclickAgent.onEvent(this, "beginBuyCar");
                    CalnenixDC.dcTrack("beginBuyCar", CalnenixDC.WTEventType.Click, "Nov11_NewCarDetailActivity.btn_submit");

                    // Saves again so the draft carries the trim and price now on screen before
                    // PaidOrderActivity reads it by orderId.
                    saveLocalOrder();

                    Intent intent = new Intent(Nov11_NewCarDetailActivity.this, PaidOrderActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("colorBean", colorBean);
                    intent.putExtra("hasPhoto", hasPhoto);
                    startActivityForResult(intent, SHOWPAY_RESULT);
                }
                break;
            case R.id.phone_layout:
                if (!Tool.isFastDoubleClick()) {
                    String phone = salesconsul_phone_textView.getText().toString();
                    Tool.postCall(this, phone, false);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A completed payment closes this page too. A caller from the recommendation page gets
        // RECOMMEND_CLOSE_RESULT so it can close in turn; any other caller gets RESULT_OK.
        if (requestCode == SHOWPAY_RESULT && resultCode == RESULT_OK) {
            if ("1".equals(recommendTag)) {
                setResult(RECOMMEND_CLOSE_RESULT);
            } else
                setResult(RESULT_OK);
            finish();
        }
        // When a detail page opened from the recommendations reports RECOMMEND_CLOSE_RESULT, this
        // page closes the same way, so the close passes down the whole stack.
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
     * 车型参数
     */
    private void updateCarParam() {
        LayoutInflater inflater = getLayoutInflater();
        // The layout is cleared first because updateDefault calls this on every reply; without the
        // clear, each reply would append another set of rows. The rows are: line, parameter view,
        // indented line, picture view, line.
        carparam_layout.removeAllViewsInLayout();
        inflater.inflate(R.layout.view_line, carparam_layout, true);
        CarParamVIew carParamVIew = new CarParamVIew(this, carId, R.id.root_layout);
        carparam_layout.addView(carParamVIew);
        inflater.inflate(R.layout.view_line_has_left, carparam_layout, true);
        CarPicVIew carPicVIew = new CarPicVIew(this, carId, R.id.root_layout, TextUtils.isEmpty(serialShowName) ? serialName : serialShowName);
        carparam_layout.addView(carPicVIew);
        inflater.inflate(R.layout.view_line, carparam_layout, true);
    }

    private void updateStatistics() {
    }

    /**
     * 价格趋势
     */
    private void updateTrend() {
        // Only the newest point decides. If its HuimaichePrice is below the current one-sale
        // price, the chart is hidden: a last point of 12.0 against 12.5 hides it, and 13.0 shows
        // it. Data is set in every branch, including a null list, so the chart always holds the
        // latest list even when hidden.
        if (trendList != null && !trendList.isEmpty()) {
            TrendBean tb = trendList.get(trendList.size() - 1);
            float hmcPrice = tb.getHuimaichePrice();
            if (hmcPrice < oneSalePrice) {
                lineChartHead_layout.setVisibility(View.GONE);
                lineChart_view.setVisibility(View.GONE);
                lineChartLine_view.setVisibility(View.GONE);
                lineChart_view.setData(trendList, manufacturerPrice,
                        new String[]{null, null, null});
            } else {
                lineChartHead_layout.setVisibility(View.VISIBLE);
                lineChart_view.setVisibility(View.VISIBLE);
                lineChartLine_view.setVisibility(View.VISIBLE);
                lineChart_view.setData(trendList, manufacturerPrice,
                        new String[]{null, null, null});
            }
        } else {
            lineChartHead_layout.setVisibility(View.GONE);
            lineChart_view.setVisibility(View.GONE);
            lineChartLine_view.setVisibility(View.GONE);
            lineChart_view.setData(trendList, manufacturerPrice,
                    new String[]{null, null, null});
        }
    }

    /**
     * 推荐列表
     */
    private void updateRecommend() {
        // A fresh adapter is built for each reply that carries recommendations; an empty list
        // hides the whole section.
        if (recommendList != null && recommendList.size() > 0) {
            recommend_layout.setVisibility(View.VISIBLE);
            Nov11_RecommendAdapter adapter = new Nov11_RecommendAdapter(this, recommendList);
            recommend_gridView.setAdapter(adapter);
        } else
            recommend_layout.setVisibility(View.GONE);
    }

    /**
     * 支付页价格
     */
    private void updatePayInfo() {

    }

    /**
     * 默认值
     */
    private void updateDefault() {
        String carsNameText = carName;

        carType_textView.setText(carName);

        // The reference price is formatted by Tool.getDouble and shown in ten-thousands, like the
        // one-sale price written to both price bars.
        String carReferPriceText = "厂商指导价：" + Tool.getDouble(carReferPrice) + "万";
        msrp_textView.setText(carReferPriceText);
        price_textView.setText(Tool.getDouble("" + oneSalePrice));
        price_textView2.setText(Tool.getDouble("" + oneSalePrice));

        // With an order id, the stored draft supplies the base name and receives the trim,
        // reference price, year and price from this reply. Without one, the series table name or
        // serialName is used and nothing is saved here.
        if (!TextUtils.isEmpty(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            String ssName = order.getSerialShowName();
            if (TextUtils.isEmpty(ssName) || ssName.equals("null"))
                ssName = serialName;
            // A year type that is non-empty and not the literal "null" is prefixed with 款: year A
            // and name B give "A款 B". The result is kept in serialShowName for CarPicVIew.
            if (yearType != null && yearType.length() > 0 && !yearType.equals("null")) {
                ssName = yearType + "款 " + ssName;
            }
            serialShowName = ssName;
            serialName_textView.setText(ssName);

            order.setReferPrice(carReferPrice);
            order.setCarTypeID(carId);
            order.setCarTypeName(carsNameText);
            order.setYearType(yearType);
            order.setBarePrice(oneSalePrice * 10000);
            order.setOrderType(2);

            orderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
        } else {
            if (!TextUtils.isEmpty(serialId) && seriesBean != null) {
                String ssName = seriesBean.getSerialShowName();
                if (TextUtils.isEmpty(ssName) || ssName.equals("null"))
                    ssName = serialName;
                if (yearType != null && yearType.length() > 0 && !yearType.equals("null")) {
                    ssName = yearType + "款 " + ssName;
                }
                serialShowName = ssName;
                serialName_textView.setText(ssName);
            } else {
                String ssName = serialName;
                if (yearType != null && yearType.length() > 0 && !yearType.equals("null")) {
                    ssName = yearType + "款 " + ssName;
                }
                serialShowName = ssName;
                serialName_textView.setText(ssName);
            }
        }

        updateCarParam();
    }

    /**
     * 切换车型
     */
    private void showSelectCars() {
        // The picker is seeded with the current series, city and trim and shown inside
        // root_layout. Its choice comes back through onSelected.
        Nov11_SelectCarFragment fragment = new Nov11_SelectCarFragment(this);
        fragment.setOnSelectCarCallBack(this);
        fragment.setSerialId(serialId);
        fragment.setCityId(cityId);
        fragment.setCarId(carId);

        fragment.show(this, R.id.root_layout);
    }

    @Override
    public void onSelected(String yearType, String carId, String carName, String carGearbox, String carReferPrice) {
        // Only carId and the label are taken from the picker. The cache and remote reads then run
        // with the new id, and resolve fills the remaining fields from the reply.
        this.carId = carId;
        carType_textView.setText(carName);

        loadCacheData();

        loadRemoteData();

        // Saved straight away so the draft reflects the new trim even before the reply arrives.
        saveLocalOrder();
    }

    /**
     * 解析json数据并更新页面
     *
     * @param json
     */
    private void resolve(JSONObject json) {
        try {
            // Each block is optional and guarded separately: Info16 is the default trim, Info1 the
            // counts, Info2 the trend as a JSON array held in a string, Info8 the recommendations,
            // and Info32 the deposit and floor price. An exception anywhere is caught at the end,
            // so a bad entry stops every block after it.
            JSONObject defaultObj = json.optJSONObject("Info16");
            if (defaultObj != null && defaultObj.length() > 0) {
                carId = defaultObj.optString("CarID", "");
                carName = defaultObj.optString("CarName", "");
                carGearbox = defaultObj.optString("CarGearbox", "");
                carDetail = defaultObj.optString("CarDetail", "");
                carReferPrice = defaultObj.optString("CarReferPrice", "");
                yearType = defaultObj.optString("YearType", "");
                // OneSalePrice defaults to 0 when absent. Through updateDefault, that value
                // reaches both price bars and the draft's bare price.
                oneSalePrice = defaultObj.optDouble("OneSalePrice", 0);
                updateDefault();
            }

            JSONObject statisticsObj = json.optJSONObject("Info1");
            if (statisticsObj != null && statisticsObj.length() > 0) {
                userNum = statisticsObj.optString("UserNum", "0");
                avgSafe = statisticsObj.optString("AvgSafe", "0");
                avgTime = statisticsObj.optString("AvgTime", "0");

                updateStatistics();
            }

            String Info2 = json.optString("Info2");

            // Cleared even when Info2 is missing, so points from a previous trim never remain.
            if (trendList == null) {
                trendList = new ArrayList<TrendBean>();
            } else
                trendList.clear();

            JSONArray ja = null;

            // A malformed Info2 string is logged and leaves ja null, which yields an empty trend.
            if (!TextUtils.isEmpty(Info2)) {
                try {
                    if (!TextUtils.isEmpty(Info2))
                        ja = new JSONArray(Info2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject obj = ja.getJSONObject(i);
                    String date = obj.optString("Date", "0000/0/0 0:00:00");
                    manufacturerPrice = (float) obj.optDouble("ManufacturerPrice", 0);
                    float marketPrice = (float) obj.optDouble("MarketPrice", 0);
                    float huimaichePrice = (float) obj.optDouble("HuimaichePrice", 0);


                    int manufacturerPrice_DrawTag = obj.optInt("ManufacturerPrice_DrawTag", 0);
                    int marketPrice_DrawTag = obj.optInt("MarketPrice_DrawTag", 0);
                    int huimaichePrice_DrawTag = obj.optInt("HuimaichePrice_DrawTag", 0);

                    TrendBean t = new TrendBean();
                    // sdf accepts single-digit month, day and hour. A date it cannot parse throws,
                    // which ends the loop and skips the Info8 and Info32 blocks.
                    t.setDate(sdf.parse(date));
                    t.setMarketPrice(marketPrice);
                    t.setHuimaichePrice(huimaichePrice);

                    t.setManufacturerPriceDrawTag(manufacturerPrice_DrawTag);
                    t.setMarketPriceDrawTag(marketPrice_DrawTag);
                    t.setHuimaichePriceDrawTag(huimaichePrice_DrawTag);

                    trendList.add(t);
                }
            }
            updateTrend();

            JSONArray Info8 = json.optJSONArray("Info8");
            if (Info8 != null) {
                if (recommendList == null) {
                    recommendList = new ArrayList<RecommendBean>();
                } else {
                    recommendList.clear();
                }
                for (int i = 0; i < Info8.length(); i++) {
                    JSONObject obj = Info8.getJSONObject(i);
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
            JSONObject payInfoObj = json.optJSONObject("Info32");
            if (payInfoObj != null && payInfoObj.length() > 0) {
                moneyAmount = payInfoObj.optString("MoneyAmount", "-1");
                moneyAmountInfo = payInfoObj.optString("MoneyAmountInfo", "");

                floorPrice = payInfoObj.optString("FloorPrice", "-1");
                floorPriceInfo = payInfoObj.optString("FloorPriceInfo", "");
                // The || separators are removed from the floor price text.
                floorPriceInfo = floorPriceInfo.replace("||", "");

                updatePayInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single callback instance is shared by every loadRemoteData call.
     */
    private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject res) {
            if (res != null) {
                // init is captured before resolve because resolve may replace carId with the
                // reply's CarID. When the request went out with "0", the reply is cached under
                // both the resolved id and "0", so a later open without a trim finds it through
                // loadCacheData.
                boolean init = false;
                if (carId.equals("0"))
                    init = true;
                resolve(res);
                String url = "http://api.carshop.example/User/Util/GetCarInfo";
                String[] params = {url, "2",
                        cityId, serialId, carId};
                String[] params2 = {url, "2",
                        cityId, serialId, "0"};
                try {
                    CacheUtil.newCache(Nov11_NewCarDetailActivity.this,
                            params, res.toString());
                    if (init)
                        CacheUtil.newCache(Nov11_NewCarDetailActivity.this,
                                params2, res.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null body still ends the chart's loading state and forces a redraw.
                lineChart_view.setShowProgress(false);
                lineChart_view.postInvalidate();
            }

            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteDataCallBack", msg);
            lineChart_view.setShowProgress(false);
            lineChart_view.postInvalidate();
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Toast.makeText(Nov11_NewCarDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            lineChart_view.setShowProgress(false);
            lineChart_view.postInvalidate();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps transfer progress onto 20..100, since onStart already shows 20: 512 of 1024
            // bytes gives 80*512/1024+20 = 60.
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
    };
    private ProgressBar pbTitle;

    private long end;
    private Timer countdownTimer;

    private static final int MessageType_Countdown = 100;
    /**
     * Created on the main thread with the activity, so messages posted from the Timer thread are
     * handled there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageType_Countdown: {
                    long dif = (long) msg.obj;
                    // Hours are not wrapped at 24, so long gaps show large hour counts: 90061000
                    // ms gives 25 时 1 分 1 秒.
                    int hours = (int) (dif / 1000 / 60 / 60);
                    int minutes = (int) (dif / 1000 / 60 % 60);
                    int sec = (int) (dif / 1000 % 60);

                    String text = "<b><big>" + hours + "</big></b> 时 <b><big>"
                            + minutes + "</big></b> 分 <b><big>" + sec + "</big></b> 秒";

                    // The bold, enlarged numbers come from the b and big tags parsed by
                    // Html.fromHtml; the same Spanned is set on both countdown views.
                    Spanned span = Html.fromHtml(text);
                    countdown_textView.setText(span);
                    countdown_textView2.setText(span);
                }
                break;
            }
        }
    };

    /**
     * Pattern for trend dates in resolve. It differs from the zero-padded end-time pattern used in
     * onCreate.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");

    private void loadRemoteData() {
        String url = "http://api.carshop.example/User/Util/GetCarInfo";

        // A new RESTHttp is built on each call around the shared callback.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadRemoteDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", cityId);
        params.put("SerialId", serialId);
        params.put("CarId", carId);
        params.put("From", "2");
        //接口对应typeId
        params.put("TypeId", "63");
        params.put("clientVer", Tool.getVersionCode());

        http.doSend(url, params, RESTHttp.HttpMethod.GET, false);

        // The chart shows a loading state until a failure, an error result or a null reply turns
        // it off.
        lineChart_view.setShowProgress(true);
        lineChart_view.postInvalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further posts to the handler once the page is gone.
        countdownTimer.cancel();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Rounds a numeric string half-up to scale places and drops a zero fraction. With scale 1,
     * "1.25" gives "1.3" and "3.0" gives "3". With scale 2, "0.001" gives "0". A non-numeric
     * string is returned unchanged after the exception is logged.
     */
    private String getRoundTrimFloat(String v, int scale) {
        //根据小数点修改
        String mData = v;

        try {
            float f = Float.valueOf(v);

            BigDecimal mD2 = new BigDecimal(f);
            f = mD2.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
            if (f == 0)
                mData = "0";
            else {
                if (f == (int) f) {
                    mData = "" + (int) f;
                }
                else mData = "" + f;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return mData;
    }

    /**
     * Counts the non-empty config tips (0, 1 or 2) and picks a layout for both tip copies. None
     * hides the tip areas; one fills the first cell of the horizontal row as a single line; two
     * fills both cells and leaves the horizontal or vertical choice to
     * OnTextViewMultiLineListener.
     */
    private void incentive() {
        String tip_reg_incentive = ConfigUtil.getConfig(MaiCheApplication.mApp, "tip_reg_incentive", "", OrderImpl.getInstance(this).getConfigDao());
        String tip_share_incentive = ConfigUtil.getConfig(MaiCheApplication.mApp, "tip_share_incentive", "", OrderImpl.getInstance(this).getConfigDao());
        int num = 0;
        if (!TextUtils.isEmpty(tip_reg_incentive)) num++;
        if (!TextUtils.isEmpty(tip_share_incentive)) num++;
        if (num == 0) {
            tip_layout.setVisibility(View.GONE);
            tip_layout2.setVisibility(View.GONE);
        } else if (num == 1) {
            tip_two_h_layout2.setWeightSum(1);
            tip_two_h_layout.setWeightSum(1);
            tip_two1_h_textView.setSingleLine(true);
            tip_two1_h_textView2.setSingleLine(true);
            tip_two_h_layout.setVisibility(View.VISIBLE);
            tip_two_h_layout2.setVisibility(View.VISIBLE);
            tip_two_v_layout.setVisibility(View.GONE);
            tip_two_v_layout2.setVisibility(View.GONE);
            tip_one_layout.setVisibility(View.GONE);
            tip_one_layout2.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(tip_reg_incentive)) {
                tip_two1_h_textView.setText(tip_reg_incentive);
                tip_two1_h_textView2.setText(tip_reg_incentive);
            }
            else {
                tip_two1_h_textView.setText(tip_share_incentive);
                tip_two1_h_textView2.setText(tip_share_incentive);
            }
        } else {
            tip_two_h_layout2.setWeightSum(2);
            tip_two_h_layout.setWeightSum(2);
            tip_two1_h_textView.setSingleLine(false);
            tip_two1_h_textView2.setSingleLine(false);
            // INVISIBLE rather than GONE, so the row is still measured and the listener can read
            // real line counts before anything shows.
            tip_two_h_layout.setVisibility(View.INVISIBLE);
            tip_two_h_layout2.setVisibility(View.INVISIBLE);
            tip_two_v_layout.setVisibility(View.GONE);
            tip_two_v_layout2.setVisibility(View.GONE);
            tip_one_layout.setVisibility(View.GONE);
            tip_one_layout2.setVisibility(View.GONE);
            tip_two1_h_textView.setText(tip_reg_incentive);
            tip_two1_h_textView2.setText(tip_reg_incentive);
            tip_two2_h_textView.setText(tip_share_incentive);
            tip_two2_h_textView2.setText(tip_share_incentive);
            // Only the body copies are watched, and the listener switches both copies together. It
            // is never removed, so it re-checks on every layout pass.
            tip_two1_h_textView2.getViewTreeObserver().addOnGlobalLayoutListener(new OnTextViewMultiLineListener(tip_two1_h_textView2, tip_reg_incentive, tip_share_incentive));
            tip_two2_h_textView2.getViewTreeObserver().addOnGlobalLayoutListener(new OnTextViewMultiLineListener(tip_two2_h_textView2, tip_reg_incentive, tip_share_incentive));
        }
    }

    /**
     * 提示文字多于一行时改为竖排显示
     */
    class OnTextViewMultiLineListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private TextView textView;
        private String text1;
        private String text2;

        public OnTextViewMultiLineListener(TextView textView, String text1, String text2) {
            this.textView = textView;
            this.text1 = text1;
            this.text2 = text2;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // Does nothing while the single gift tip is showing, so a gift set by
            // loadUserPrePayInfo is not replaced. If a watched text wraps past one line, the row
            // swaps to the vertical layout filled with both texts; otherwise the hidden horizontal
            // row is revealed.
            int osLineCount = this.textView.getLineCount();
            if (tip_one_layout.getVisibility() == View.GONE) {
                if (osLineCount > 1) {
                    tip_two_v_layout.setVisibility(View.VISIBLE);
                    tip_two_v_layout2.setVisibility(View.VISIBLE);
                    tip_two_h_layout.setVisibility(View.GONE);
                    tip_two_h_layout2.setVisibility(View.GONE);
                    tip_two1_v_textView.setText(text1);
                    tip_two1_v_textView2.setText(text1);
                    tip_two2_v_textView.setText(text2);
                    tip_two2_v_textView2.setText(text2);
                } else {
                    tip_two_h_layout.setVisibility(View.VISIBLE);
                    tip_two_h_layout2.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    RESTHttp<DealerBean[]> dealeRestHttp;

    /**
     * 获取用户意向金配置信息
     */
    private RESTHttp<JSONObject> userPrePayInfoHttp;

    /**
     * 加载用户意向金信息
     */
    private void loadUserPrePayInfo() {
        // The request object is built once and reused on later calls.
        if (userPrePayInfoHttp == null) {
            userPrePayInfoHttp = new RESTHttp<JSONObject>(this, new RESTCallBack<JSONObject>() {

                @Override
                public void onSuccess(JSONObject result) {
                    // Only a non-empty Gift changes the page. It shows the one-line tip in both
                    // copies and hides the two-tip rows, overriding incentive. Failures and error
                    // results leave the tips as they were.
                    String gift = result.optString("Gift", "");
                    if (!TextUtils.isEmpty(gift)) {
                        tip_layout.setVisibility(View.VISIBLE);
                        tip_layout2.setVisibility(View.VISIBLE);
                        tip_one_layout.setVisibility(View.VISIBLE);
                        tip_one_layout2.setVisibility(View.VISIBLE);
                        tip_two_h_layout.setVisibility(View.GONE);
                        tip_two_h_layout2.setVisibility(View.GONE);
                        tip_two_v_layout.setVisibility(View.GONE);
                        tip_two_v_layout2.setVisibility(View.GONE);
                        tip_one_textView.setText(gift);
                        tip_one_textView2.setText(gift);
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {

                }

                @Override
                public void onResultError(int errorCode, String errorMsg) {

                }
            }, JSONObject.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("clientVer", Tool.getVersionCode());
        userPrePayInfoHttp.doSend("http://api.carshop.example/User/Orders/GetUserPrePayInfo", values,
                RESTHttp.HttpMethod.GET, true);
    }

    /**
     * Read from the intent. "1" marks a page opened from the recommendation page and changes both
     * the cancel label and the result sent back.
     */
    private String recommendTag;

}
