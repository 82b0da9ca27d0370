package com.mivanix.maiche.activity;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.NoFocusedWebViewNestedScrollView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.ExpertAssessmentCarAudioBean;
import com.mivanix.maiche.bean.ExpertAssessmentCarTextBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.SkuCarParamBean;
import com.mivanix.maiche.bean.SkuReputationBean;
import com.mivanix.maiche.bean.SkuVideoItemBean;
import com.mivanix.maiche.bean.TopImgBean;
import com.mivanix.maiche.bean.TrendBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.ExpertAssessmentCarView;
import com.mivanix.maiche.view.JudgementContainer;
import com.mivanix.maiche.view.LineChartView;
import com.mivanix.maiche.view.NewCarDetailCarPicView;
import com.mivanix.maiche.view.SkuReputationScoreView;
import com.mivanix.maiche.view.ViewVideoShow;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Car model detail page. Each section hides itself when it has no data, and the tab bar lists only
 * the visible sections.
 */
@ViewContainer(
        useIoc = true,
        useInitingDialog = false)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent,
        View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {

    //车系id
    private String serialId;
    //车系名称
    private String serialName;
    //车型Id
    private String carId;
    //车型名称
    private String carName;
    //订单id
    private String orderId;
    //指导价
    private String carReferPrice;
    private boolean hasDealer;
    //年款
    private String yearType;
    //预付金额
    private String moneyAmount;
    private float manufacturerPrice;
    private String sourceTag;
    //导航对应的模块
    private View carInfo_layout,
            user_evaluation_layout, buyflow_layout, buyShare_layout;
    private LinearLayout carParams_layout;
    private List<View> navigationList;

    //认证4s店数量
    private String certifiedDealer;
    //订单model
    private OrderImpl orderImpl;

    private View top_layout;
    private ImageView payment_img;
    private FrameLayout shape_layout;
    private TextView msrp_textView;
    private NoFocusedWebViewNestedScrollView sku_scrollView;
    private LinearLayout sku_video_layout_view;
    private RelativeLayout layout_statusBar;
    private LinearLayout experiences_layout;
    private ExpertAssessmentCarView expertAssessmentCarView;
    private List<TrendBean> trendList;
    private CarSeriesBean seriesBean;
    private NewCarDetailCarPicView newCarDetailCarPicView;

    private TextView sale_textView;
    private TextView tv_video_more;

    private List<Map<String, String>> saleList;
    private TabLayout navigation_tabLayout;

    /**
     * Maps an audio URL to the int pair reported through onPut.
     */
    private Map<String, int[]> existMap = new HashMap<String, int[]>();

    private LinearLayout reputation_layout;
    private TextView title_textView;
    private TextView fly_textView;
    @ViewComponent(id = R.id.reputation_score_view)
    private SkuReputationScoreView reputationScoreView;
    @ViewComponent(id = R.id.reputation_point_view)
    private JudgementContainer reputationPointView;

    private boolean isScrollByTab = false;
    private View saleInfo_space;
    private TextView serialName_textView;
    @ViewComponent(clickEventSource = true)
    private LinearLayout saleInfo_layout;

    private TextView payment_moneyamount_tv;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout payment_info_layout;
    private TextView payment_certifieddealer_tv;

    private View lineChart_layout;
    @ViewComponent(id = R.id.sku_detail_carparams_view)
    private LinearLayout skuDetailCarparamsView;

    private View video_layout;
    private View expertAssessmentCar_layout;
    private LineChartView lineChart_view;
    private ViewVideoShow viewVideoShow;

    private void assemblyNavigationBar() {
        // The detail block is shown only if at least one of its three sections (reputation, expert
        // assessment, video) is visible. The update methods must therefore run before this, or the
        // block and its tab use stale visibility.
        if((reputation_layout.getVisibility() != View.VISIBLE)
                &&( expertAssessmentCar_layout.getVisibility() != View.VISIBLE)
                &&( video_layout.getVisibility() != View.VISIBLE)){
            experiences_layout.setVisibility(View.GONE);
        }else {
            experiences_layout.setVisibility(View.VISIBLE);
        }

        // The module order here fixes the tab order. Each tag is both the tab text and the
        // analytics label.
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

        // The list is cleared so that rebuilding does not append duplicate sections.
        navigationList.clear();
        for (int i = 0; i < moduleList.size(); i++) {
            View view = moduleList.get(i);
            if (view.getVisibility() == View.VISIBLE) {
                navigationList.add(view);
            }
        }

        // Old tabs and listeners are dropped first, so repeated calls neither stack listeners nor
        // duplicate tabs.
        navigation_tabLayout.removeAllTabs();
        navigation_tabLayout.clearOnTabSelectedListeners();
        // Tab position i always maps to navigationList index i, because the tabs are added in list
        // order. The selection listener relies on this to find the section to scroll to.
        for (int i = 0; i < navigationList.size(); i++) {
            String name = (String) navigationList.get(i).getTag();
            TabLayout.Tab tab = navigation_tabLayout.newTab().setText(name);
            navigation_tabLayout.addTab(tab);
        }

        navigation_tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Marks the scroll that follows as started by a tab tap.
                isScrollByTab = true;
                if (tab.getPosition() == 0) {
                    sku_scrollView.smoothScrollTo(0, 0);
                } else {
                    // The section's Y minus the top bar height lands the section just below the
                    // top bar. For example, Y 1200 with a 150 px bar scrolls to 1050. Position 0
                    // scrolls to the very top instead, to include the header area.
                    sku_scrollView.smoothScrollTo(0, (int) (navigationList.get(tab.getPosition()).getY() - top_layout.getHeight()));
                }
                // A section without a tag is reported with an empty label.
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

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                isScrollByTab = true;
                if (tab.getPosition() == 0) {
                    sku_scrollView.smoothScrollTo(0, 0);
                } else {
                    sku_scrollView.smoothScrollTo(0, (int) (navigationList.get(tab.getPosition()).getY() - top_layout.getHeight()));
                }
                // Reselecting scrolls again and re-pins the tab indicator, but sends no analytics
                // event.
                navigation_tabLayout.setScrollPosition(tab.getPosition(), 0, true);
            }
        });
    }

    private void initStatusBar() {
        // From KitKat on, the status bar spacer and the shape overlay are sized to the status bar
        // height. On older versions both are removed.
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
     * The title name is taken from the order's serial show name if there is an order id, otherwise
     * from the series bean, and finally from serialName. The literal string "null" is treated the
     * same as empty.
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

        if (newCarDetailCarPicView != null) {
            // The picture view becomes the zoom target when the scroll view is pulled down.
            sku_scrollView.setDropZoomView(newCarDetailCarPicView);
        }
    }

    private void updateCarInfo() {
        //更新指导价
        String sbPrice;
        // carReferPrice must not be null. "0" shows a dash placeholder instead of a price.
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
            // The name is built as year + "款" + space + car name. For example, "2017" and "1.5T"
            // give "2017款 1.5T". Without a year the result starts with a space.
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
        // The prepaid amount is hidden when it is empty, "0" or "-1", and otherwise shown as "预付"
        // + symbol + amount.
        if ("1".equals(isShow) || TextUtils.isEmpty(moneyAmount) || "0".equals(moneyAmount) || "-1".equals(moneyAmount)) {
            payment_moneyamount_tv.setVisibility(View.GONE);
        } else {
            payment_moneyamount_tv.setVisibility(View.VISIBLE);
            String moneyAmountStr = "预付" + Tool.getRMBSymbol() + moneyAmount;
            Spannable span = new SpannableString(moneyAmountStr);
            // The size span covers indices 3 to 3 + moneyAmount length, so it enlarges exactly the
            // amount only while "预付" plus the RMB symbol is three characters long. For example,
            // amount "5000" spans indices 3 to 7.
            span.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_40px)), 3, moneyAmount.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            payment_moneyamount_tv.setText(span);
        }

        if (hasDealer) {
            String certifiedDealerStr;
            // The dealer count is shown only when it is at least 3. Otherwise, or when there is no
            // dealer, a generic text is used.
            if (Tool.parseInt(certifiedDealer) >= 3) {
                certifiedDealerStr = "提供" + certifiedDealer + "家4S店报价详单";
            } else {
                certifiedDealerStr = "提供多家4S店报价详单";
            }
            payment_certifieddealer_tv.setText(certifiedDealerStr);
            payment_img.setVisibility(View.VISIBLE);
            // Without a dealer the payment row does not respond to taps, and its icon is hidden.
            payment_info_layout.setEnabled(true);
        } else {
            String certifiedDealerStr = "提供多家4S店报价详单";
            payment_certifieddealer_tv.setText(certifiedDealerStr);
            payment_img.setVisibility(View.GONE);
            payment_info_layout.setEnabled(false);
        }
    }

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

    private void updateLineChart(String[] sameCitySkuIds) {
        // 更新类比价格走势
        if (trendList == null || trendList.isEmpty()) {
            //没有数据的处理，小标题隐藏、图隐藏
            lineChart_layout.setVisibility(View.GONE);
            // The chart still receives the null or empty list while its block is hidden.
            lineChart_view.setData(trendList, manufacturerPrice, sameCitySkuIds);
            return;
        }
        lineChart_layout.setVisibility(View.VISIBLE);
        lineChart_view.setData(trendList, manufacturerPrice, sameCitySkuIds);
    }

    private void updateCarParams(List<SkuCarParamBean> carParamList) {
        // 汽车参数
        skuDetailCarparamsView.removeAllViews();
        if (carParamList == null || carParamList.size() == 0) {
            carParams_layout.setVisibility(View.GONE);
            return;
        }

        carParams_layout.setVisibility(View.VISIBLE);

        for (int i = 0; i < carParamList.size(); i++) {
            // Each row is inflated without a parent, so the root layout params from the item XML
            // are not applied.
            View view = LayoutInflater.from(this).inflate(R.layout.item_cardetail_carparams, null);
            TextView configLeftTv = (TextView) view.findViewById(R.id.item_cardetail_carparams_config_tv);
            TextView paramRightTv = (TextView) view.findViewById(R.id.item_cardetail_carparams_param_tv);
            configLeftTv.setText(carParamList.get(i).getName());
            paramRightTv.setText(carParamList.get(i).getValue());
            skuDetailCarparamsView.addView(view);
        }
    }

    private void updateReputation(SkuReputationBean skuReputationBean) {
        // 车型口碑
        if (skuReputationBean == null) {
            reputation_layout.setVisibility(View.GONE);
            return;
        }

        String score = skuReputationBean.getScore();
        String oilMin = skuReputationBean.getMinOilConsumption();
        String oilMax = skuReputationBean.getMaxOilConsumption();

        // A missing score or a score of "0" hides the whole reputation block.
        if (TextUtils.isEmpty(score) || score.equals("0")) {
            reputation_layout.setVisibility(View.GONE);
            return;
        }
        reputation_layout.setVisibility(View.VISIBLE);

        reputationScoreView.setScores(score, oilMin, oilMax);

        // The points box is hidden only when both the strong and the weak lists are null or empty.
        if ((skuReputationBean.getStrongPoint() == null || skuReputationBean.getStrongPoint().length == 0) && (skuReputationBean.getWeakPoint() == null || skuReputationBean.getWeakPoint().length == 0)) {
            reputationPointView.setVisibility(View.GONE);
        } else {
            reputationPointView.setVisibility(View.VISIBLE);
            List<String> strongPointLists = Arrays.asList(skuReputationBean.getStrongPoint());
            List<String> weekPointLists = Arrays.asList(skuReputationBean.getWeakPoint());
            reputationPointView.setJudgement(strongPointLists, weekPointLists);
        }
    }

    private void updateExpertAssessmentCar(List<ExpertAssessmentCarTextBean> articleList, List<ExpertAssessmentCarAudioBean> audioList) {
        // 车型导购 专家评测
        if (articleList == null && audioList == null) {
            expertAssessmentCar_layout.setVisibility(View.GONE);
            return;
        }

        if (articleList != null && articleList.size() == 0 && audioList != null && audioList.size() == 0) {
            expertAssessmentCar_layout.setVisibility(View.GONE);
            return;
        }

        expertAssessmentCar_layout.setVisibility(View.VISIBLE);
        expertAssessmentCarView.setOnPutNewPlayerButtonListener(new ExpertAssessmentCarView.OnPutNewPlayerButtonListener() {
            @Override
            public void onPut(String url, int[] pbUIandpbplay) {
                // existMap holds one entry per audio URL. A newer player for the same URL replaces
                // the older entry, and empty URLs are ignored.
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
        // The same existMap is handed to the view, so entries persist across calls.
        expertAssessmentCarView.initData(articleList, audioList, existMap);
    }

    private void updateVideo(SkuVideoItemBean skuVideoItemBean) {
        if (skuVideoItemBean == null) {
            video_layout.setVisibility(View.GONE);
            return;
        }

        video_layout.setVisibility(View.VISIBLE);

        if (null != sku_video_layout_view) {
            // Cleared first so that the section holds only the current video item.
            sku_video_layout_view.removeAllViews();
        }

        tv_video_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeated taps are ignored, so the video list opens only once.
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                // A serialId of "0" counts as absent, and the tap then does nothing.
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
        // Width is the screen width minus the 60dp margin, and height is 16:9 in integer pixels.
        // For example, 1080 - 180 = 900 wide and 900 * 9 / 16 = 506 high.
        lp.width = DeviceUtil.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.margin_60dp);
        lp.height = lp.width * 9 / 16;
        viewVideoShow.setLayoutParams(lp);
        viewVideoShow.initVideoControl(sourceUrlStr, linkUrl, titleStr, coverImgUrl, "", new ViewVideoShow.VideoEventInterface() {
            //点击播放
            @Override
            public void onClickPlay(ViewVideoShow view) {
                // Starting the video stops the expert audio player, so the two never play
                // together.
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
                // Playing in H5 also stops the expert audio player.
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

}
