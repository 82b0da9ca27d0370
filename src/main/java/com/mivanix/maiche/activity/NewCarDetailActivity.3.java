package com.mivanix.maiche.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CacheSku2DemandBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.impl.RecentViewCarImpl;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.SoundManger;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.ViewVideoShow;
import com.calnenix.mobile.analytics.CalnenixDC;
import org.simple.eventbus.EventBus;

@ViewContainer(useIoc = true, useInitingDialog = false)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {

    private String carId, bindCityId, serialId, serialAllSpell, cityEname, cityId, cityName, recommendTag, serialName, serialPhoto, orderId, sourceTag;
    private boolean fromChooseCar;
    private AutoHeightEPWebView buyflow_webView, giftInfo_webView;
    private CarSeriesBean seriesBean;

    @ViewComponent(clickEventSource = true)
    private LinearLayout sku_loan_v4_layout;
    private View sku_loan_v4_line;
    private OrderImpl orderImpl;
    private RecentViewCarImpl recentViewCarImpl;
    private CarCompareImpl carCompareImpl;
    private CacheSku2DemandBean cacheSku2DemandBean;

    private ViewVideoShow viewVideoShow;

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

        cityId = PreferenceTool.get("CITY_ID", "201");
        cityName = PreferenceTool.get("CITY_NAME");

        orderImpl = OrderImpl.getInstance(this);
        recentViewCarImpl = RecentViewCarImpl.getInstance(this);

        carId = getIntent().getStringExtra("carId");
        bindCityId = getIntent().getStringExtra("cityid");
        sourceTag = getIntent().getStringExtra("sourcetag");

        serialAllSpell = getIntent().getStringExtra("serialallspell");
        cityEname = getIntent().getStringExtra("cityename");
        // From here on sourceTag is never null; a missing extra becomes an empty string.
        if (sourceTag == null) {
            sourceTag = "";
        }
        // Each extra may arrive under two key spellings; the first spelling wins whenever it holds
        // a non-empty value.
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
        // "0" marks a missing series or car id, and later checks compare against it instead of
        // testing for empty.
        if (TextUtils.isEmpty(serialId)) {
            serialId = "0";
        }
        if (TextUtils.isEmpty(carId)) {
            carId = "0";
        }
        //byEname
        if (TextUtils.isEmpty(bindCityId) || "0".equals(bindCityId)) {
            if (!TextUtils.isEmpty(cityEname)) {
                CityBean cityBean = Tool.parseCity(this, cityEname);
                if (cityBean != null)
                    bindCityId = cityBean.getCityId();
            }
        }

        // The series bean is loaded only when there is no order id and a real series id; otherwise
        // seriesBean stays null.
        if (TextUtils.isEmpty(orderId)) {
            if (!"0".equals(serialId))
                seriesBean = CarBasicImpl.getInstance(this)
                        .getSeriesBeanBySeriesId(serialId);
        }
        carCompareImpl = CarCompareImpl.getInstance(this);
        cacheSku2DemandBean = new CacheSku2DemandBean();

        // The web views and the loan row are used right below, so initViews must run first.
        initViews();
        buyflow_webView.setShowProgressBar(false);
        buyflow_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
        giftInfo_webView.setShowProgressBar(false);
        giftInfo_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
        // The loan row and its divider start hidden.
        sku_loan_v4_line.setVisibility(View.GONE);
        sku_loan_v4_layout.setVisibility(View.GONE);
        // 加载本地数据
        loadLocalData();
        loadCacheData();
        loadRemoteData();
        saveLocalOrder();

        // Prompt only when the car is bound to a city that differs from the stored current city,
        // which defaults to "201" when nothing is stored.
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
                            // Switching stores both id and name, commits, then posts
                            // cityChange_Event; if the city is not in the dictionary, the user is
                            // told to switch from the home page instead. The dialog is dismissed
                            // in both cases.
                            if (bean != null) {// 城市字典中存在此城市
                                PreferenceTool.put("CITY_ID", bean.getCityId());
                                PreferenceTool.put("CITY_NAME", bean.getCityName());
                                PreferenceTool.commit();
                                EventBus.getDefault().post(bean.getCityId(), "cityChange_Event");
                            } else {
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

            @Override
            public void onNetSoundIsPlaying() {
                // Errors from releasing the player are caught and logged so they do not propagate
                // into the sound callback.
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
}
