/*
 * Builds a commercial car insurance calculator panel. From a guide price, a seat count and an
 * import flag it works out ten premiums, shows each one with a check mark, and reports the total
 * of the checked items to a listener. showAmount is the entry point: it restores or presets which
 * items are checked, then showInsurance runs the per-item calculators in a fixed order and
 * finishes by summing the total. Two maps hold the shared state: checkBoxMap (item view id to
 * checked) and selectedSpecMap (chosen limits, tab index and the checkbox map). The tab, check
 * mark and dialog handlers all read and write both maps. setAmountChangeListener must run before
 * showAmount, because every recalculation pushes its total to the listener.
 */
package com.mivanix.maiche.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CalculatorInsuranceBean;
import com.mivanix.maiche.fragment.CalculatorFullFragment;
import com.mivanix.maiche.fragment.CalculatorLoanFragment;
import com.mivanix.maiche.utils.CalculatorExplainDialogHelper;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalculatorCommercialInsuranceView extends LinearLayout implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    /**
     * Keys into selectedSpecMap. SELECT_THIRD, SELECT_DRIVER, SELECT_PASSENGER, SELECT_CAR_NICK
     * and SELECT_GLASS hold the chosen value as a String, and the two *_SPEC keys hold the chosen
     * label. The calculators read the values back with Integer.parseInt or Float.parseFloat on
     * String.valueOf of the entry.
     */
    private final String SELECT_THIRD = "third";
    private final String SELECT_THIRD_SPEC = "third_spec";
    private final String SELECT_DRIVER = "driver";
    private final String SELECT_PASSENGER = "passenger";
    private final String SELECT_CAR_NICK = "car_nick";
    private final String SELECT_CAR_NICK_SPEC = "car_nick_spec";
    private final String SELECT_GLASS = "glass";
    /**
     * Holds the selected tab position as an Integer (0 all, 1 basic, 2 economy). When a restored
     * map lacks this key, showAmount applies the tab's preset check marks instead of keeping the
     * saved ones.
     */
    private final String SELECT_INSURANCE_TYPE = "select_insurance_type";
    /**
     * Holds the checkBoxMap object itself. Once showTotalAmount stores it, later edits to
     * checkBoxMap are visible through selectedSpecMap without another put.
     */
    private final String CHECKBOX_STATUS = "checkbox_status";
    /**
     * Colour strings passed to Color.parseColor. The disabled one greys rows whose check mark is
     * disabled, the enabled one restores them, and the spec one is used for captions and for the
     * total while the list is expanded.
     */
    private final String DISABLE_INSURANCE_TEXT_COLOR = "#C5D0E5";
    private final String ENABLE_INSURANCE_TEXT_COLOR = "#000000";
    private final String INSURANCE_SPEC_TEXT_COLOR = "#8F9BB2";

    /**
     * Analytics event id, key and page name. setAmountChangeListener sets the key and page name
     * only for its two recognised listener and id pairs; otherwise they stay null.
     */
    private String strEventClickId;
    private String strEventClickKey;
    private String strEventClickPageName;

    private Context context;
    private View view;
    /**
     * Receives every recomputed total; showTotalAmount calls it without a null check.
     */
    private InsuranceAmountChangeListener amountChangeListener;
    /**
     * Check state per item, keyed by String.valueOf of the check mark's view id. An item with no
     * entry takes the default that showInsurance passes to its calculator.
     */
    private HashMap<String, Boolean> checkBoxMap;

    /**
     * Views tagged "insurance_cb" inside the detail list, collected once by initCheckBoxes and
     * then reused.
     */
    private List<View> checkboxList;

    /**
     * Clamped to at least 0 in showAmount. It drives the car loss, robbery, glass, self ignition
     * and scratch premiums and the scratch price bands.
     */
    private int referPrice;             // 指导价（不含购置税）
    /**
     * Forced to 5 in showAmount when it is 0, negative or exactly 100. It selects the rate
     * brackets: below 6, 6 to 9, and 10 or more, with car loss also splitting at 20.
     */
    private int seating;                // 座位数 10以下 与 10及10以上
    /**
     * A value of 1 means imported. calculatorGlassSingleInsurance rewrites it from a saved glass
     * rate, and the glass dialog rewrites it from the picked rate.
     */
    private int isImported;             // 进口
    /**
     * Natural height of the detail list, measured in initView. It is the end value of the open
     * animation and the start value of the close animation.
     */
    private int muchInsuranceDetailHeight;  // 险种详情所占高度

    // 各保险详情
    private int iThirdIns;                  // 第三者责任保险(三责险)
    /**
     * Each premium keeps its full computed value even when the item is unchecked and its row shows
     * 0. A check mark tap can then redisplay it without recomputing; only the total honours the
     * check state.
     */
    private int iCarLossIns;                // 车辆损失险(车损)
    private int iAbatementIns;               // 不计免赔险（不计免赔）
    private int iDriverIns;                 // 司机责任险(司机责任险)
    private int iPassengerIns;              // 乘客责任险
    private int iCarRobberyIns;             // 车辆盗抢险(车辆盗抢)
    private int iSelfIgnitionIns;           // 自燃险
    private int iWaterIns;                  // 涉水行驶险(涉水险)
    private int iGlassSingleIns;            // 玻璃单独破碎险
    private int iCarNickIns;                // 车身划痕险
    /**
     * Rebuilt from zero on each calculatorAndShowTotalAmount call.
     */
    private int iTotalAmount;               // 商业险合计价格

    // 当前选中的各项保险
    private int currentThird;                       // 第三者责任保险
    /**
     * The current* fields use -1 (or null for the label fields) to mean nothing chosen yet, which
     * makes each calculator fall back to its default. initView and resetAmount restore these
     * markers.
     */
    private String currentThirdSpec;                // 第三者责任保险规格
    private int currentDriver;                      // 司机责任险
    private int currentPassenger;                   // 乘客责任险
    private int currentCarNick;                     // 车身划痕险
    private String currentCarNickSpec;              // 车身划痕险规格
    /**
     * Holds a rate that is multiplied by referPrice, not an amount; -1f means unset.
     */
    private float currentGlass;                     // 碎玻璃附加险 值==0.0019f表示国产，其它值表示进口

    /**
     * The same object handed in through showAmount and passed out to the listener, so every holder
     * sees writes to it. It is null before the first showAmount and after resetAmount.
     */
    private HashMap<String, Object> selectedSpecMap;      // 选中的各险种规格参数

    /**
     * Kept so the item click handler can dismiss the dialog; reset to null once it closes.
     */
    private AlertDialog specSelectDialog;           // 费用规格选择的dialog

    @ViewComponent(id = R.id.tabLayout_insurance_select)
    private TabLayout tabInsuranceSelect;

    @ViewComponent(id = R.id.tv_insurance_title_label, clickEventSource = true)
    private TextView tvTotalAmountLabel;              // 商业险合计标签

    @ViewComponent(id = R.id.tv_insurance, clickEventSource = true)
    private TextView tvTotalAmount;             // 商业险合计

    @ViewComponent(id = R.id.iv_insurance_drop_icon, clickEventSource = true)
    private ImageView ivDropIcon;               // 箭头，用于表明可点击展开或收起险种详情

    @ViewComponent(id = R.id.iv_insurance_tip, clickEventSource = true)
    private ImageView ivTip;                    // 商业险合计帮助按钮

    @ViewComponent(id = R.id.layout_insurance, clickEventSource = true)
    private RelativeLayout layoutInsurance;         // 商业险价格布局

    @ViewComponent(id = R.id.layout_insurance_detail)
    private LinearLayout layoutInsuranceDetail;         // 商业险详情布局（险种列表）

    @ViewComponent(id = R.id.layout_insurance_third, clickEventSource = true)
    private RelativeLayout layoutInsuranceThird;         // 第三者责任险布局

    @ViewComponent(id = R.id.tv_insurance_third_spec)
    private TextView tvInsuranceThirdSpec;              // 第三者责任险赔付额度

    @ViewComponent(id = R.id.tv_insurance_third, clickEventSource = true)
    private TextView tvInsuranceThird;                  // 第三者责任险金钱

    @ViewComponent(id = R.id.iv_third_right_arrow, clickEventSource = true)
    private ImageView ivThirdRightArrow;                 // 右箭头

    @ViewComponent(id = R.id.layout_insurance_driver, clickEventSource = true)
    private RelativeLayout layoutInsuranceDriver;        // 司机责任险布局

    @ViewComponent(id = R.id.tv_insurance_driver_spec)
    private TextView tvInsuranceDriverSpec;              // 司机责任险赔付额度

    @ViewComponent(id = R.id.tv_insurance_driver, clickEventSource = true)
    private TextView tvInsuranceDriver;                  // 司机责任险金钱

    @ViewComponent(id = R.id.iv_driver_right_arrow, clickEventSource = true)
    private ImageView ivDriverRightArrow;                // 右箭头

    @ViewComponent(id = R.id.layout_insurance_passenger, clickEventSource = true)
    private RelativeLayout layoutInsurancePassenger;     // 乘客责任险布局

    @ViewComponent(id = R.id.tv_insurance_passenger_spec)
    private TextView tvInsurancePassengerSpec;           // 乘客责任险赔付额度

    @ViewComponent(id = R.id.tv_insurance_passenger, clickEventSource = true)
    private TextView tvInsurancePassenger;               // 乘客责任险金钱

    @ViewComponent(id = R.id.iv_passenger_right_arrow, clickEventSource = true)
    private ImageView ivPassengerRightArrow;             // 右箭头

    @ViewComponent(id = R.id.tv_insurance_car_robbery)
    private TextView tvInsuranceCarRobbery;             // 车辆盗抢险金钱

    @ViewComponent(id = R.id.tv_insurance_self_ignition)
    private TextView tvInsuranceSelfIgnition;           // 自燃险金钱

    @ViewComponent(id = R.id.tv_insurance_car_loss)
    private TextView tvInsuranceCarLoss;                // 车辆损失险金钱

    @ViewComponent(id = R.id.tv_insurance_abatement)
    private TextView tvInsuranceAbatement;              // 不计免赔险金钱

    @ViewComponent(id = R.id.tv_insurance_water)
    private TextView tvInsuranceWater;                  // 涉水险金钱

    @ViewComponent(id = R.id.layout_insurance_glass_single, clickEventSource = true)
    private RelativeLayout layoutInsuranceGlassSingle;                 // 碎玻璃附加险布局

    @ViewComponent(id = R.id.tv_insurance_glass_single, clickEventSource = true)
    private TextView tvInsuranceGlassSingle;            // 碎玻璃附加险金钱

    @ViewComponent(id = R.id.tv_insurance_glass_single_spec)
    private TextView tvInsuranceGlassSingleSpec;        // 碎玻璃附加险玻璃规格（国产玻璃 进口玻璃）

    @ViewComponent(id = R.id.iv_glass_right_arrow, clickEventSource = true)
    private ImageView ivGlassRightArrow;                 // 右箭头

    @ViewComponent(id = R.id.layout_insurance_car_nick, clickEventSource = true)
    private RelativeLayout layoutInsuranceCarNick;                  // 车身划痕险布局

    @ViewComponent(id = R.id.tv_insurance_car_nick, clickEventSource = true)
    private TextView tvInsuranceCarNick;                // 车身划痕险金钱

    @ViewComponent(id = R.id.iv_car_nick_right_arrow, clickEventSource = true)
    private ImageView ivCarNickRightArrow;               // 右箭头

    @ViewComponent(id = R.id.tv_insurance_car_nick_spec)
    private TextView tvInsuranceCarNickSpec;            // 车身划痕险赔付额度


    @ViewComponent(id = R.id.tv_insurance_abatement_label)
    private TextView tvInsuranceAbatementLabel;         // 不计免赔险金钱标签

    @ViewComponent(id = R.id.tv_insurance_driver_label)
    private TextView tvInsuranceDriverLabel;            // 司机责任险金钱标签

    @ViewComponent(id = R.id.tv_insurance_passenger_label)
    private TextView tvInsurancePassengerLabel;         // 乘客责任险金钱标签

    @ViewComponent(id = R.id.tv_insurance_car_robbery_label)
    private TextView tvInsuranceCarRobberyLabel;        // 车辆盗抢险金钱标签

    @ViewComponent(id = R.id.tv_insurance_self_ignition_label)
    private TextView tvInsuranceSelfIgnitionLabel;      // 自燃险金钱标签

    @ViewComponent(id = R.id.tv_insurance_water_label)
    private TextView tvInsuranceWaterLabel;             // 涉水险标签

    @ViewComponent(id = R.id.tv_insurance_glass_single_label)
    private TextView tvInsuranceGlassSingleLabel;       // 碎玻璃附加险标签

    @ViewComponent(id = R.id.tv_insurance_car_nick_label)
    private TextView tvInsuranceCarNickLabel;           // 车身划痕险标签

    /**
     * Order matters: each label's index is the tab position used by showAmount, onTabSelected and
     * the SELECT_INSURANCE_TYPE entry.
     */
    private String[] tabInsuranceSelectLabels = new String[]{"全险", "基本险", "经济险"};

    /**
     * Raised when a tab's preset check marks should replace checkBoxMap. Each show*Insurance
     * method consumes it and lowers it again.
     */
    private boolean bNeedClearSelect = false;                   // 是否需要清除选中的险种
    /**
     * One-shot flag from showAmount. It makes the next show*Insurance call keep the existing check
     * marks instead of applying the preset, then clears itself.
     */
    private boolean bIsNeedHoldSelected = false;                // 是否保持已选择的险种

    /**
     * Every constructor ends in initView, so the layout, tabs and measured list height exist
     * before any public method runs.
     */
    public CalculatorCommercialInsuranceView(Context context) {
        super(context);
        initView();
    }

    public CalculatorCommercialInsuranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CalculatorCommercialInsuranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalculatorCommercialInsuranceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Sets the markers to unset, then inflates and binds the layout. It collapses the detail list,
     * wires the check marks and builds the three tabs before measuring the list's full height.
     */
    public void initView() {
        context = getContext();
        // 初始化默认选中的规格
        currentThird = -1;
        currentThirdSpec = null;
        currentDriver = -1;
        currentPassenger = -1;
        currentCarNick = -1;
        currentCarNickSpec = null;
        currentGlass = -1f;

        // Inflated without a parent and then added with explicit MATCH_PARENT and WRAP_CONTENT
        // params, because inflating with a null root ignores the root's own layout params.
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_calculator_commercia_insurance, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 隐藏商业险详情布局 测高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutInsuranceDetail.getLayoutParams();
        // The list starts collapsed at height 0; onClick treats any height of 1 or less as closed.
        params.height = 0;
        layoutInsuranceDetail.setLayoutParams(params);

        initCheckBoxes();

        // 商业险选择的tab标签
        tabInsuranceSelect.removeAllTabs();
        // The tab listener is attached only after the tabs are added, so building them here never
        // calls onTabSelected.
        for (String strLabel : tabInsuranceSelectLabels) {
            TabLayout.Tab tab = tabInsuranceSelect.newTab().setText(strLabel);
            tabInsuranceSelect.addTab(tab);
        }
        tabInsuranceSelect.addOnTabSelectedListener(this);

        // 设置下标长度
        setUpIndicatorWidth();

        // measure(0, 0) passes UNSPECIFIED specs, so the list reports its natural height even
        // though its layout height is 0.
        layoutInsuranceDetail.measure(0, 0);
        muchInsuranceDetailHeight = layoutInsuranceDetail.getMeasuredHeight();
    }

    /**
     * 设置下标写长度
     */
    private void setUpIndicatorWidth() {

        // Reads the private mTabStrip field of the support TabLayout by reflection. Every tab view
        // then gets zero padding and equal weight, plus on API 17 and later a start and end margin
        // of R.dimen.margin_56dp, which narrows each tab and the indicator drawn under it.
        Class<?> tabLayoutClass = tabInsuranceSelect.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        try {
            LinearLayout layout = null;
            if (tabStrip != null) {
                layout = (LinearLayout) tabStrip.get(tabInsuranceSelect);
            }

            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 splits the strip evenly among the tabs before the margins
                // are applied.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                if (Build.VERSION.SDK_INT >= 17) {
                    params.setMarginStart(context.getResources().getDimensionPixelOffset(R.dimen.margin_56dp));
                    params.setMarginEnd(context.getResources().getDimensionPixelOffset(R.dimen.margin_56dp));
                }
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算并显示商业险各险种金额
     *
     * @param iReferPrice        车的指导价（不含购置税）
     * @param iSeating           座位数
     * @param isImported         是否进口 值等于1表示进口 其它值表示国产
     * @param specMap            车型配置各项
     * @param isNeedHoldSelected 是否需要保持已确定的商业险，true表示需要，false表示不需要
     */
    public void showAmount(int iReferPrice, int iSeating, int isImported, HashMap<String, Object> specMap, boolean isNeedHoldSelected) {
        // Stores the inputs, restores or presets the check state, selects the saved tab and
        // recalculates everything. Passing a map received earlier through the listener restores
        // the previous tab, limits and check marks; passing null starts from the all-insurance
        // preset.
        this.referPrice = iReferPrice;
        this.seating = iSeating;
        this.isImported = isImported;
        this.selectedSpecMap = specMap;
        this.bIsNeedHoldSelected = isNeedHoldSelected;

        // Collects the tagged check marks first, because the null-map branch below iterates
        // checkboxList.
        initCheckBoxes();
        bNeedClearSelect = true;
        // 获取保存的险种选中状态和险种类型
        int selectedTabIndex = 0;
        // With no saved map a fresh one is created and every tagged item is checked, which matches
        // the all tab at index 0.
        if (selectedSpecMap == null) {
            selectedSpecMap = new HashMap<>();
            // 默认选中的为全险所对应的险种
            if (checkBoxMap == null) {
                checkBoxMap = new HashMap<>();
            }
            for (View view : checkboxList) {
                checkBoxMap.put(String.valueOf(view.getId()), true);
            }
        } else {
            // The restored status map becomes checkBoxMap itself, so the check state stays shared
            // with the caller's map.
            checkBoxMap = (HashMap<String, Boolean>) selectedSpecMap.get(CHECKBOX_STATUS);
            if (checkBoxMap == null) {
                checkBoxMap = new HashMap<>();
            }
            // The preset is applied only when no tab position was saved; a saved position means
            // the saved check marks are kept.
            bNeedClearSelect = !selectedSpecMap.containsKey(SELECT_INSURANCE_TYPE);
            if (selectedSpecMap.get(SELECT_INSURANCE_TYPE) == null) {
                selectedTabIndex = 0;
            } else {
                selectedTabIndex = (int) selectedSpecMap.get(SELECT_INSURANCE_TYPE);
            }
        }
        // If this changes the tab, onTabSelected runs at once, before the clamps below, using the
        // raw price and seat count. The switch further down then recalculates with the clamped
        // values.
        tabInsuranceSelect.getTabAt(selectedTabIndex).select();
        // 设置下标写长度
        setUpIndicatorWidth();
        if (referPrice <= 0) {
            referPrice = 0;
        }
        // Example: a seating of 0 or 100 is treated as a 5-seat car, so the below-6 rates and
        // default amounts apply.
        if (seating <= 0 || seating == 100) {
            seating = 5;
        }
        // 显示的保险 默认选中全险
        switch (tabInsuranceSelect.getSelectedTabPosition()) {
            // Runs the preset and calculation for whichever tab is now selected. This also covers
            // the case where select() did not change the tab and so fired no callback.
            case 0:
                showAllInsurance();
                break;
            case 1:
                showBasicInsurance();
                break;
            case 2:
                showEconomyInsurance();
                break;

        }

    }

    /**
     * 清理全部保险
     */
    public void resetAmount() {
        // 重置
        iThirdIns = 0;                  // 第三者责任保险
        // Zeroes the premiums and blanks every amount and caption; iTotalAmount keeps its last
        // value until the next calculation.
        iCarLossIns = 0;                // 车辆损失险
        iAbatementIns = 0;               // 不计免赔险
        iDriverIns = 0;                 // 司机责任险
        iPassengerIns = 0;              // 乘客责任险
        iCarRobberyIns = 0;             // 车辆盗抢险
        iSelfIgnitionIns = 0;           // 自燃险
        iWaterIns = 0;                  // 涉水险
        iGlassSingleIns = 0;            // 碎玻璃附加险
        iCarNickIns = 0;                // 车身划痕险
        tvTotalAmount.setText("");

        tvInsuranceThird.setText("");
        tvInsuranceThirdSpec.setText("");

        tvInsuranceCarLoss.setText("");
        tvInsuranceAbatement.setText("");

        tvInsuranceDriver.setText("");
        tvInsuranceDriverSpec.setText("");
        tvInsurancePassenger.setText("");
        tvInsurancePassengerSpec.setText("");
        tvInsuranceCarRobbery.setText("");
        tvInsuranceSelfIgnition.setText("");
        tvInsuranceWater.setText("");
        tvInsuranceGlassSingle.setText("");
        tvInsuranceGlassSingleSpec.setText("");
        tvInsuranceCarNick.setText("");
        tvInsuranceCarNickSpec.setText("");

        // 初始化默认选中的规格
        currentThird = -1;
        // Restoring the markers makes the next showAmount fall back to default limits unless the
        // caller's map carries saved ones.
        currentThirdSpec = null;
        currentDriver = -1;
        currentPassenger = -1;
        currentCarNick = -1;
        currentCarNickSpec = null;
        currentGlass = -1f;
        // selectedSpecMap is still set at this point. If tab 0 was not already selected,
        // onTabSelected fires, recalculates from the current fields and notifies the listener
        // before the map is cleared below.
        try {
            // 选中第一个tab，出现空指针时重新创建tab
            if (tabInsuranceSelect != null && tabInsuranceSelect.getTabCount() > 0 && tabInsuranceSelect.getTabAt(0) != null) {
                tabInsuranceSelect.getTabAt(0).select();
            }
        } catch (NullPointerException e) {
            // If the tab lookup throws, the TabLayout is fetched again from this view, and its
            // three tabs and listener are rebuilt as in initView.
            tabInsuranceSelect = (TabLayout) findViewById(R.id.tabLayout_insurance_select);
            tabInsuranceSelect.removeAllTabs();
            for (String strLabel : tabInsuranceSelectLabels) {
                TabLayout.Tab tab = tabInsuranceSelect.newTab().setText(strLabel);
                tabInsuranceSelect.addTab(tab);
            }
            tabInsuranceSelect.addOnTabSelectedListener(this);
        }

        initCheckBoxes();

        // Empties the map object itself, which the caller or listener may still hold, then drops
        // the reference so onTabSelected ignores taps until the next showAmount.
        if (selectedSpecMap != null) {
            selectedSpecMap.clear();
            selectedSpecMap = null;
        }
        // 闭合商业险详情布局
        closeInsuranceDetailLayout();
    }

    /**
     * Collects the tagged views only while the list is empty, but sets this view as their click
     * listener on every call.
     */
    private void initCheckBoxes() {
        if (checkboxList == null || checkboxList.size() <= 0) {
            checkboxList = Tool.getViewsByTag(layoutInsuranceDetail, "insurance_cb");
        }
        for (View view : checkboxList) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 获取用户选择的商业险险种
     *
     * @return
     */
    public CalculatorInsuranceBean getInsuranceDetail() {
        // Copies the displayed texts into a bean, but only for items marked checked in
        // checkBoxMap; unchecked items are left unset on it. The total is the displayed text
        // including its prefix. This needs showAmount to have run, since checkBoxMap is first
        // created there.
        CalculatorInsuranceBean bean = new CalculatorInsuranceBean();
        bean.setInsurance(tvTotalAmount.getText().toString());
        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_third)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_third))) {
            bean.setThird(tvInsuranceThird.getText().toString());
            bean.setThirdSpec(tvInsuranceThirdSpec.getText().toString());
        }

        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_loss)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss))) {
            bean.setCarLoss(tvInsuranceCarLoss.getText().toString());
        }

        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_abatement)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_abatement))) {
            bean.setAbatement(tvInsuranceAbatement.getText().toString());
        }

        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_driver)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_driver))) {
            bean.setDriver(tvInsuranceDriver.getText().toString());
            bean.setDriverSpec(tvInsuranceDriverSpec.getText().toString());
        }

        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_passenger)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_passenger))) {
            bean.setPassenger(tvInsurancePassenger.getText().toString());
            bean.setPassengerSpec(tvInsurancePassengerSpec.getText().toString());
        }

        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_robbery)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_robbery))) {
            bean.setCarRobbery(tvInsuranceCarRobbery.getText().toString());
        }

        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_glass_single)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_glass_single))) {
            bean.setGlassSingle(tvInsuranceGlassSingle.getText().toString());
            bean.setGlassSingleSpec(tvInsuranceGlassSingleSpec.getText().toString());
        }

        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_self_ignition)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_self_ignition))) {
            bean.setSelfIgnition(tvInsuranceSelfIgnition.getText().toString());
        }

        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_water)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_water))) {
            bean.setWater(tvInsuranceWater.getText().toString());
        }

        if (checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_nick)) && checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_nick))) {
            bean.setCarNick(tvInsuranceCarNick.getText().toString());
            bean.setCarNickSpec(tvInsuranceCarNickSpec.getText().toString());
        }
        return bean;
    }

    /**
     * 计算三责险
     */
    private void calculatorThirdInsurance() {
        // 三者险。如果selectedSpecMap中包含这两个key，则取出保存的规格
        if (selectedSpecMap.containsKey(SELECT_THIRD) && selectedSpecMap.containsKey(SELECT_THIRD_SPEC)) {
            // A saved limit and label in selectedSpecMap override the current fields, but only
            // when both keys are present.
            currentThird = Integer.parseInt(String.valueOf(selectedSpecMap.get(SELECT_THIRD)));
            currentThirdSpec = String.valueOf(selectedSpecMap.get(SELECT_THIRD_SPEC));
        }
        // 对默认值做特殊处理
        if (currentThird == -1 && TextUtils.isEmpty(currentThirdSpec)) {
            // 未设置的默认取数据
            if (seating < 6) {
                // With nothing chosen, the seat count picks the default amount (1270 below 6
                // seats, 1131 otherwise) and the label is fixed.
                currentThird = 1270;
            } else {
                currentThird = 1131;
            }
            currentThirdSpec = "20万";
        } else {
            // 如果当前保存的选中值和当前车型座数对应的赔付额度不相同，则重新判断
            String[] labels = getResources().getStringArray(R.array.third_insurance_labels);
            // The labels array and both value arrays are parallel by index. The saved label is
            // looked up and its amount is taken from the array for the current seat band, so a
            // change of seat count reprices the same limit. If the label is not found,
            // currentThird keeps its previous value.
            String[] values;
            if (seating < 6) {      // 车座数小于6
                values = getResources().getStringArray(R.array.third_insurance_values_less_than_6_seating);
            } else {
                values = getResources().getStringArray(R.array.third_insurance_values_greater_than_6_seating);
            }
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].equals(currentThirdSpec)) {
                    currentThird = Integer.parseInt(values[i]);
                    break;
                }
            }
        }
        // An item counts as checked by default when checkBoxMap has no entry for it.
        boolean isChecked = true;
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_third))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_third));
        }
        if (isChecked) {
            iThirdIns = currentThird;                    // 第三者责任保险
            tvInsuranceThird.setText(StringUtil.formatStringToMoney(String.valueOf(iThirdIns)));
        } else {
            // Unchecked: the row shows 0 and iAbatementIns is zeroed. iThirdIns still ends at the
            // full amount, to be redisplayed later and used in the abatement base.
            iThirdIns = 0;                    // 第三者责任保险
            iAbatementIns = 0;
            iThirdIns = currentThird;                    // 第三者责任保险
            tvInsuranceThird.setText("0");
        }

        // 设置说明正文
        String strSpec = TextUtils.concat("赔付", currentThirdSpec).toString();
        // The caption is a fixed prefix followed by the limit label, for example the default label
        // "20万".
        tvInsuranceThirdSpec.setText(strSpec);

        // The check mark is drawn as a background drawable chosen from the state; these views
        // carry no checked state of their own.
        findViewById(R.id.iv_insurance_third).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算车辆损失险
     */
    private void calculatorCarLossInsurance() {
        // Each seat band sets a rate and a fixed part, and the premium is referPrice * rate +
        // fixed part, rounded half up. Example: a price of 100000 with 5 seats gives 100000 *
        // 0.0095 + 285 = 1235.
        float fInsRate = 0.0095f;
        int iPremium = 285;
        if (seating < 6) {      // 车座数小于6
            fInsRate = 0.0095f;
            iPremium = 285;
        } else if (6 <= seating && seating < 10) {      // 车座数介于6-10之间
            fInsRate = 0.009f;
            iPremium = 342;
        } else if (10 <= seating && seating < 20) {      // 车座数介于10-20之间
            fInsRate = 0.0095f;
            iPremium = 342;
        } else if (seating >= 20) {     // 车座数大于20
            fInsRate = 0.0095f;
            iPremium = 357;
        }
        boolean isChecked = true;
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_loss))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss));
        }
        if (isChecked) {
            // The float result goes into BigDecimal only to be rounded; setScale(0, ROUND_HALF_UP)
            // followed by intValue gives whole units.
            iCarLossIns = new BigDecimal(referPrice * fInsRate + iPremium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();                // 车辆损失险
            tvInsuranceCarLoss.setText(StringUtil.formatStringToMoney(String.valueOf(iCarLossIns)));
        } else {
            iCarLossIns = 0;                // 车辆损失险
            iAbatementIns = 0;
            iCarLossIns = new BigDecimal(referPrice * fInsRate + iPremium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();                // 车辆损失险
            tvInsuranceCarLoss.setText("0");
        }
        findViewById(R.id.iv_insurance_car_loss).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算并显示不计免赔
     */
    private void calculatorAbatementInsurance() {
        // Must run after the third party and car loss calculators, because the premium is 20% of
        // their sum. Both of those hold full amounts even when unchecked. Example: (1270 + 1235) *
        // 0.2 = 501.
        ImageView view = (ImageView) this.view.findViewById(R.id.iv_insurance_abatement);
        boolean isChecked = true;
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_abatement))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_abatement));
        }
        if (isChecked) {
            iAbatementIns = new BigDecimal((iThirdIns + iCarLossIns) * 0.2f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceAbatement.setText(StringUtil.formatStringToMoney(String.valueOf(iAbatementIns)));
        } else {
            iAbatementIns = new BigDecimal((iThirdIns + iCarLossIns) * 0.2f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceAbatement.setText("0");
        }
        findViewById(R.id.iv_insurance_abatement).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算司机责任险并显示
     */
    private void calculatorDriverInsurance(boolean isChecked) {
        // 根据 map和座位数 获取合适的规格参数及参数值
        if (selectedSpecMap.containsKey(SELECT_DRIVER)) {
            // A saved amount overrides the current one. The unset marker -1, and any other value
            // of 0 or below, falls back to 20000.
            currentDriver = Integer.parseInt(String.valueOf(selectedSpecMap.get(SELECT_DRIVER)));
        }
        if (currentDriver == -1) {
            // 未设置的默认取数据
            currentDriver = 20000;
        }
        float fInsRate = 0.0042f;
        if (currentDriver <= 0) {
            currentDriver = 20000;
        }
        // Rate by seat band: 0.0042 below 6 seats, 0.004 otherwise. Example: 20000 * 0.0042 = 84.
        if (seating < 6) {      // 车座数小于6
            fInsRate = 0.0042f;
        } else if (6 <= seating && seating < 10) {      // 车座数介于6-10之间
            fInsRate = 0.004f;
        } else if (seating >= 10) {     // 车座数大于10
            fInsRate = 0.004f;
        }
        // The isChecked parameter is only the default. A map entry overrides it, which is how the
        // basic preset leaves driver cover unchecked while the economy preset checks it.
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_driver))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_driver));
        }
        if (isChecked) {
            iDriverIns = new BigDecimal(currentDriver * fInsRate).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceDriver.setText(StringUtil.formatStringToMoney(String.valueOf(iDriverIns)));
        } else {
            iDriverIns = new BigDecimal(currentDriver * fInsRate).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceDriver.setText("0");
        }
        // 设置说明正文
        String strSpec = TextUtils.concat("赔付", String.valueOf(currentDriver / 10000), "万").toString();
        // The caption shows the amount in units of 10000 by integer division: 20000 becomes 2, and
        // 15000 would become 1.
        tvInsuranceDriverSpec.setText(strSpec);

        findViewById(R.id.iv_insurance_driver).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算乘客责任险并显示
     *
     * @param isChecked
     */
    private void calculatorPassengerInsurance(boolean isChecked) {
        // 根据 map和座位数 获取合适的规格参数及参数值
        if (selectedSpecMap.containsKey(SELECT_PASSENGER)) {
            // Same restore and fallback rule as driver cover: a saved amount wins, otherwise
            // 20000.
            currentPassenger = Integer.parseInt(String.valueOf(selectedSpecMap.get(SELECT_PASSENGER)));
        }
        if (currentPassenger == -1) {
            // 未设置的默认取数据
            currentPassenger = 20000;
        }
        float fInsRate = 0.0027f;
        if (currentPassenger <= 0) {
            currentPassenger = 20000;
        }
        // The premium is amount * rate * (seating - 1), with a rate of 0.0027 below 6 seats and
        // 0.0026 otherwise. Example for 5 seats: 20000 * 0.0027 * 4 = 216.
        if (seating < 6) {      // 车座数小于6
            fInsRate = 0.0027f;
        } else if (6 <= seating && seating < 10) {      // 车座数介于6-10之间
            fInsRate = 0.0026f;
        } else if (seating >= 10) {     // 车座数大于10
            fInsRate = 0.0026f;
        }
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_passenger))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_passenger));
        }
        if (isChecked) {
            iPassengerIns = new BigDecimal(currentPassenger * fInsRate * (seating - 1)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsurancePassenger.setText(StringUtil.formatStringToMoney(String.valueOf(iPassengerIns)));
        } else {
            iPassengerIns = new BigDecimal(currentPassenger * fInsRate * (seating - 1)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsurancePassenger.setText("0");
        }
        // 设置说明正文
        String strSpec = TextUtils.concat("赔付", String.valueOf(currentPassenger / 10000), "万").toString();
        tvInsurancePassengerSpec.setText(strSpec);

        findViewById(R.id.iv_insurance_passenger).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算车辆盗抢险并显示
     */
    private void calculatorCarRobberyInsurance(boolean isChecked) {
        // referPrice * rate + fixed part: 0.0049 and 120 below 6 seats, 0.0044 and 140 otherwise.
        // Example: 100000 * 0.0049 + 120 = 610.
        float fInsRate = 0.0049f;
        int iPremium = 120;
        if (seating < 6) {      // 车座数小于6
            fInsRate = 0.0049f;
            iPremium = 120;
        } else if (6 <= seating && seating < 10) {      // 车座数介于6-10之间
            fInsRate = 0.0044f;
            iPremium = 140;
        } else if (seating >= 10) {     // 车座数大于10
            fInsRate = 0.0044f;
            iPremium = 140;
        }
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_robbery))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_robbery));
        }
        if (isChecked) {
            iCarRobberyIns = new BigDecimal(referPrice * fInsRate + iPremium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceCarRobbery.setText(StringUtil.formatStringToMoney(String.valueOf(iCarRobberyIns)));
        } else {
            iCarRobberyIns = new BigDecimal(referPrice * fInsRate + iPremium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceCarRobbery.setText("0");
        }
        findViewById(R.id.iv_insurance_car_robbery).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算碎玻璃附加险并显示
     */
    private void calculatorGlassSingleInsurance(boolean isChecked) {
        // A saved rate decides the import flag: exactly 0.0019f counts as domestic, anything else
        // as imported. The == test matches because the saved string comes from
        // String.valueOf(float), which parses back to the identical float.
        if (selectedSpecMap.containsKey(SELECT_GLASS)) {
            currentGlass = Float.parseFloat(String.valueOf(selectedSpecMap.get(SELECT_GLASS)));
            isImported = (currentGlass == 0.0019f) ? 0 : 1;
        }
        // 对默认值做特殊处理
        if (currentGlass == -1f && isImported != 1) {
            // 未设置的默认取数据
            currentGlass = 0.0019f;
            // -1f marks an unset value, and the default for a domestic car is the domestic rate.
            isImported = 0;
        } else if (isImported == 1) {
            // Imported glass takes its rate from the seat band, 0.0031 below 6 seats or 0.003
            // otherwise, replacing any saved imported rate. Domestic glass uses 0.0019. Example: a
            // price of 100000 with domestic glass gives 190.
            if (seating < 6) {      // 车座数小于6
                currentGlass = 0.0031f;
            } else {
                currentGlass = 0.003f;
            }
        } else {
            currentGlass = 0.0019f;
        }
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_glass_single))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_glass_single));
        }
        if (isChecked) {
            iGlassSingleIns = new BigDecimal(referPrice * currentGlass).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceGlassSingle.setText(StringUtil.formatStringToMoney(String.valueOf(iGlassSingleIns)));
        } else {
            iGlassSingleIns = new BigDecimal(referPrice * currentGlass).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceGlassSingle.setText("0");
        }
        // The caption follows the final rate, so it reflects isImported rather than the raw saved
        // value.
        String strSpec = currentGlass == 0.0019f ? "国产玻璃" : "进口玻璃";
        tvInsuranceGlassSingleSpec.setText(strSpec);

        findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算自燃险
     *
     * @param isChecked
     */
    private void calculatorSelfIgnitionInsurance(boolean isChecked) {
        // The premium is 0.0015 of referPrice, for example 150 for a price of 100000.
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_self_ignition))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_self_ignition));
        }
        if (isChecked) {
            iSelfIgnitionIns = new BigDecimal(referPrice * 0.0015f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceSelfIgnition.setText(StringUtil.formatStringToMoney(String.valueOf(iSelfIgnitionIns)));
        } else {
            iSelfIgnitionIns = new BigDecimal(referPrice * 0.0015f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceSelfIgnition.setText("0");
        }
        findViewById(R.id.iv_insurance_self_ignition).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算并显示 涉水险
     */
    private void calculatorWaterInsurance(boolean isChecked) {
        // The premium is 5% of iCarLossIns, so the car loss calculator must run first. Example:
        // 1235 * 0.05 = 61.75, rounded half up to 62.
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_water))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_water));
        }
        if (isChecked) {
            iWaterIns = new BigDecimal(iCarLossIns * 0.05f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceWater.setText(StringUtil.formatStringToMoney(String.valueOf(iWaterIns)));
        } else {
            iWaterIns = new BigDecimal(iCarLossIns * 0.05f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvInsuranceWater.setText("0");
        }
        findViewById(R.id.iv_insurance_water).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算车身划痕险
     */
    private void calculatorCarNickInsurance(boolean isChecked) {
        // 对默认值做特殊处理
        if (selectedSpecMap.containsKey(SELECT_CAR_NICK) && selectedSpecMap.containsKey(SELECT_CAR_NICK_SPEC)) {
            // Same restore rule as third party cover, but the bands are set by referPrice: below
            // 300000, 300000 to 499999, and 500000 or more.
            currentCarNick = Integer.parseInt(String.valueOf(selectedSpecMap.get(SELECT_CAR_NICK)));
            currentCarNickSpec = String.valueOf(selectedSpecMap.get(SELECT_CAR_NICK_SPEC));
        }
        if (currentCarNick == -1 && TextUtils.isEmpty(currentCarNickSpec)) {
            // 未设置的默认取数据
            if (referPrice < 300000) {
                // The defaults are 570, 900 or 1100 by price band, always with the label "5千".
                currentCarNick = 570;
            } else if (300000 <= referPrice && referPrice < 500000) {
                currentCarNick = 900;
            } else {
                currentCarNick = 1100;
            }
            currentCarNickSpec = "5千";
        } else {
            // 按当前车价对应的赔付额度重新取保存规格的金额
            String[] labels = getResources().getStringArray(R.array.car_nick_insurance_labels);
            // Parallel arrays as in the third party lookup; a label missing from the list keeps
            // the previous amount.
            String[] values;
            if (referPrice < 300000) {      // 车价小于30w元
                values = getResources().getStringArray(R.array.car_nick_insurance_values_less_than_30w);
            } else if (300000 <= referPrice && referPrice < 500000) {      // 车价在30w-50w元之间
                values = getResources().getStringArray(R.array.car_nick_insurance_values_between_30w_50w);
            } else {
                values = getResources().getStringArray(R.array.car_nick_insurance_values_greater_than_50w);
            }
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].equals(currentCarNickSpec)) {
                    currentCarNick = Integer.parseInt(values[i]);
                    break;
                }
            }
        }
        if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_nick))) {
            isChecked = checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_nick));
        }
        if (isChecked) {
            iCarNickIns = currentCarNick;
            tvInsuranceCarNick.setText(StringUtil.formatStringToMoney(String.valueOf(iCarNickIns)));
        } else {
            iCarNickIns = currentCarNick;
            tvInsuranceCarNick.setText("0");
        }
        // 设置说明正文
        String strSpec = TextUtils.concat("赔付", currentCarNickSpec).toString();
        tvInsuranceCarNickSpec.setText(strSpec);

        findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(isChecked ? R.drawable.select_cc_ok : R.drawable.select_cc_not);
    }

    /**
     * 计算并显示商业险总额
     */
    private void calculatorAndShowTotalAmount() {
        // If selectedSpecMap already holds a status map, only entries whose value is true are
        // added, each mapped to its premium by id. Otherwise all ten premiums are summed, as on
        // the first pass after showAmount with null. Example with everything checked, price
        // 100000, 5 seats and defaults: 1270 + 1235 + 501 + 84 + 216 + 610 + 190 + 150 + 62 + 570
        // = 4888.
        iTotalAmount = 0;
        if (selectedSpecMap.containsKey(CHECKBOX_STATUS)) {
            HashMap<String, Boolean> map = (HashMap<String, Boolean>) selectedSpecMap.get(CHECKBOX_STATUS);
            if (map != null) {
                Iterator<Map.Entry<String, Boolean>> iter = map.entrySet().iterator();
                int amount = 0;
                while (iter.hasNext()) {
                    Map.Entry<String, Boolean> entry = iter.next();
                    if (entry.getValue()) {
                        if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_third))) {
                            amount = iThirdIns;
                        } else if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_car_loss))) {
                            amount = iCarLossIns;
                        } else if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_abatement))) {
                            amount = iAbatementIns;
                        } else if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_driver))) {
                            amount = iDriverIns;
                        } else if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_passenger))) {
                            amount = iPassengerIns;
                        } else if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_car_robbery))) {
                            amount = iCarRobberyIns;
                        } else if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_glass_single))) {
                            amount = iGlassSingleIns;
                        } else if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_self_ignition))) {
                            amount = iSelfIgnitionIns;
                        } else if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_water))) {
                            amount = iWaterIns;
                        } else if (entry.getKey().equals(String.valueOf(R.id.iv_insurance_car_nick))) {
                            amount = iCarNickIns;
                        }
                        iTotalAmount = iTotalAmount + amount;
                    }
                }
            }
        } else {
            iTotalAmount = (iThirdIns + iCarLossIns + iAbatementIns + iDriverIns + iPassengerIns + iCarRobberyIns + iGlassSingleIns + iSelfIgnitionIns + iWaterIns + iCarNickIns);
        }

        showTotalAmount();
    }

    /**
     * 在界面上显示商业险合计金额
     */
    private void showTotalAmount() {
        // Stores checkBoxMap as the status entry when it is missing, so later totals take the
        // checked-only branch.
        if (!selectedSpecMap.containsKey(CHECKBOX_STATUS) || selectedSpecMap.get(CHECKBOX_STATUS) == null) {
            selectedSpecMap.put(CHECKBOX_STATUS, checkBoxMap);
        }

        // The size span runs from the space to the end. The prefix keeps the view's own text size,
        // while the space and the amount are drawn at 16dip.
        String strTotalAmount = "合计 " + StringUtil.formatStringToMoney(String.valueOf(iTotalAmount));
        SpannableString spannableTotalAmount = new SpannableString(strTotalAmount);
        spannableTotalAmount.setSpan(new AbsoluteSizeSpan(16, true), strTotalAmount.indexOf(" "), strTotalAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTotalAmount.setText(spannableTotalAmount);
        // Hands over the live map rather than a copy, so the listener sees later changes to it.
        amountChangeListener.onTotalInsuranceAmountChange(iTotalAmount, selectedSpecMap);
    }

    /**
     * 显示全险对应的险种
     */
    private void showAllInsurance() {
        // A pending hold request beats the clear request once and is then consumed.
        if (bIsNeedHoldSelected) {
            bNeedClearSelect = false;
            bIsNeedHoldSelected = false;
        }

        // The all preset checks every tagged item. clear() keeps the same map object, so the
        // status entry in selectedSpecMap stays in step.
        if (bNeedClearSelect) {
            checkBoxMap.clear();
            for (View view : checkboxList) {
                checkBoxMap.put(String.valueOf(view.getId()), true);
            }
            bNeedClearSelect = false;
        }

        showInsurance(true, true);
    }

    /**
     * 显示基础险对应的险种
     */
    private void showBasicInsurance() {
        if (bIsNeedHoldSelected) {
            bNeedClearSelect = false;
            bIsNeedHoldSelected = false;
        }

        // The basic preset checks only car loss, third party and abatement; showInsurance(false,
        // false) then defaults every other item to unchecked.
        if (bNeedClearSelect) {
            checkBoxMap.clear();
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_loss), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_third), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), true);
            bNeedClearSelect = false;
        }

        showInsurance(false, false);
    }

    /**
     * 显示经济险对应的险种
     */
    private void showEconomyInsurance() {
        if (bIsNeedHoldSelected) {
            bNeedClearSelect = false;
            bIsNeedHoldSelected = false;
        }

        // Economy adds driver and passenger to the basic set. showInsurance(true, false) defaults
        // driver and passenger to checked and the last five items to unchecked.
        if (bNeedClearSelect) {
            checkBoxMap.clear();
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_loss), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_third), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_driver), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_passenger), true);
            bNeedClearSelect = false;
        }

        showInsurance(true, false);
    }

    /**
     * 显示不同的险种列表
     *
     * @param isShowEconomy  是否显示经济险  true 显示，false 不显示
     * @param isShowAll      是否显示 所有险中的其它险
     */
    private void showInsurance(boolean isShowEconomy, boolean isShowAll) {
        // Order matters: abatement reads iThirdIns and iCarLossIns, water reads iCarLossIns, and
        // the total reads all ten. isShowEconomy is the default check state for driver and
        // passenger, and isShowAll for the last five items; both apply only where checkBoxMap has
        // no entry.
        calculatorThirdInsurance();                         // 计算三责险
        calculatorCarLossInsurance();                       // 计算车辆损失险
        calculatorAbatementInsurance();                     // 计算并显示不计免赔
        calculatorDriverInsurance(isShowEconomy);           // 计算司机责任险并显示
        calculatorPassengerInsurance(isShowEconomy);        // 计算乘客责任险并显示
        calculatorCarRobberyInsurance(isShowAll);           // 计算车辆盗抢险并显示
        calculatorGlassSingleInsurance(isShowAll);          // 计算碎玻璃附加险并显示
        calculatorSelfIgnitionInsurance(isShowAll);         // 计算自燃险
        calculatorWaterInsurance(isShowAll);                // 计算涉水险
        calculatorCarNickInsurance(isShowAll);              // 计算车身划痕险

        calculatorAndShowTotalAmount();                     // 计算商险总额并显示
    }

    /**
     * Handles row taps and check mark taps. A row tap expands or collapses the list, opens a limit
     * dialog or opens the help dialog. A tap on a tagged check mark toggles that item, updates the
     * items that depend on it and recalculates the total. An analytics event is sent only when a
     * dialog row or the help view added an entry.
     */
    @Override
    public void onClick(View v) {
        Map<String, String> map = new HashMap<>();
        // Expand or collapse the list: a layout height of 1 or less counts as closed.
        if (v == tvTotalAmount || v == ivDropIcon || v == layoutInsurance) {    // 展开或收起险种详情
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutInsuranceDetail.getLayoutParams();
            layoutInsuranceDetail.measure(0, 0);
            if (params.height <= 1) {
                params.height = layoutInsuranceDetail.getMeasuredHeight();
                openInsuranceDetailLayout();
            } else {
                params.height = 0;
                closeInsuranceDetailLayout();
            }
            layoutInsuranceDetail.setLayoutParams(params);
        } else if (v == tvInsuranceThird || v == ivThirdRightArrow || v == layoutInsuranceThird) {              // 点击 三者险 选择项
            // The labels are shared while the value array follows the seat band, so the dialog
            // offers the same limits at seat-specific amounts.
            String[] values;
            if (seating < 6) {        // 座位数小于6
                values = getResources().getStringArray(R.array.third_insurance_values_less_than_6_seating);
            } else {
                values = getResources().getStringArray(R.array.third_insurance_values_greater_than_6_seating);
            }

            // Type 1 makes the pick update the third party fields.
            showSpecSelectDialog(1, "请选择额度", getResources().getStringArray(R.array.third_insurance_labels), values);
            map.put(strEventClickKey, "第三者责任险");
        } else if (v == tvInsuranceDriver || v == ivDriverRightArrow || v == layoutInsuranceDriver) {           // 点击 司机责任险 选择项
            // Driver and passenger limits use a single value array each; the seat band enters
            // later through the rate.
            showSpecSelectDialog(2, "请选择额度", getResources().getStringArray(R.array.driver_insurance_labels), getResources().getStringArray(R.array.driver_insurance_values));
            map.put(strEventClickKey, "司机责任险");
        } else if (v == tvInsurancePassenger || v == ivPassengerRightArrow || v == layoutInsurancePassenger) {        // 点击 乘客责责任险 选择项
            showSpecSelectDialog(3, "请选择额度", getResources().getStringArray(R.array.passenger_insurance_labels), getResources().getStringArray(R.array.passenger_insurance_values));
            map.put(strEventClickKey, "乘客责任险");
        } else if (v == tvInsuranceGlassSingle || v == ivGlassRightArrow || v == layoutInsuranceGlassSingle) {            // 点击 碎玻璃附加险 选择项
            // The glass and scratch dialogs open only while their check mark is enabled, which the
            // car loss toggle controls.
            if (((ImageView) findViewById(R.id.iv_insurance_glass_single)).isEnabled()) {
                String[] values;
                if (seating < 6) {        // 座位数小于6
                    // Glass values are rates chosen by seat band, parsed as floats when picked.
                    values = getResources().getStringArray(R.array.single_glass_broken_insurance_values_less_than_6_seating);
                } else {
                    values = getResources().getStringArray(R.array.single_glass_broken_insurance_values_greater_than_6_seating);
                }
                showSpecSelectDialog(4, "请选择玻璃种类", getResources().getStringArray(R.array.single_glass_broken_insurance_labels), values);
                map.put(strEventClickKey, "玻璃单独破碎险");
            }
        } else if (v == tvInsuranceCarNick || v == ivCarNickRightArrow || v == layoutInsuranceCarNick) {
            if (((ImageView) findViewById(R.id.iv_insurance_car_nick)).isEnabled()) {
                String[] values;
                // Scratch values use the same price bands as calculatorCarNickInsurance.
                if (referPrice < 300000) {      // 车价小于30w元
                    values = getResources().getStringArray(R.array.car_nick_insurance_values_less_than_30w);
                } else if (300000 <= referPrice && referPrice < 500000) {      // 车价在30w-50w元之间
                    values = getResources().getStringArray(R.array.car_nick_insurance_values_between_30w_50w);
                } else {
                    values = getResources().getStringArray(R.array.car_nick_insurance_values_greater_than_50w);
                }
                showSpecSelectDialog(5, "请选择额度", getResources().getStringArray(R.array.car_nick_insurance_labels), values);
                map.put(strEventClickKey, "车身划痕险");
            }
        } else if (v == tvTotalAmountLabel || v == ivTip) {   // 点击"商业险" 显示说明
            map.put(strEventClickKey, "帮助");
            // Casts context to Activity, so this view must be hosted in an Activity or the cast
            // throws ClassCastException.
            CalculatorExplainDialogHelper.showCommercialInsuranceExplainDialog((Activity) context);
        }

        // Check marks are recognised by their "insurance_cb" tag and dispatched by view id. In
        // each case, isChecked is the state before the tap.
        if (v.getTag() != null && v.getTag().toString().equals("insurance_cb")) {
            switch (v.getId()) {
                case R.id.iv_insurance_car_loss:                    // 点击车辆损失险
                    // Car loss, third party and abatement are read without a null fallback; every
                    // tab preset puts these three keys.
                    boolean isChecked = checkBoxMap.get(String.valueOf(v.getId()));
                    // Abatement needs both car loss and third party. It is re-enabled, but shown
                    // unchecked, only when car loss is being turned on while third party is
                    // checked; in every other case it is forced off, disabled and greyed.
                    if (!isChecked && checkBoxMap.get(String.valueOf(R.id.iv_insurance_third))) {
                        findViewById(R.id.iv_insurance_abatement).setEnabled(true);
                        findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.select_cc_not);
                        tvInsuranceAbatementLabel.setTextColor(Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                        tvInsuranceAbatement.setTextColor(Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    } else {
                        checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), false);
                        findViewById(R.id.iv_insurance_abatement).setEnabled(false);
                        findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.select_cc_disable);
                        tvInsuranceAbatementLabel.setTextColor(Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR));
                        tvInsuranceAbatement.setTextColor(Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR));
                        tvInsuranceAbatement.setText("0");
                    }
                    // Turning car loss off forces robbery, glass, water and scratch off and
                    // disables them along with their arrows. Turning it on re-enables them but
                    // leaves them unchecked, so each must be checked again. Self ignition is not
                    // tied to car loss here.
                    if (isChecked) {        // 禁用依赖车辆损失险的附加险
                        checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_robbery), false);
                        findViewById(R.id.iv_insurance_car_robbery).setEnabled(false);
                        findViewById(R.id.iv_insurance_car_robbery).setBackgroundResource(R.drawable.select_cc_disable);

                        checkBoxMap.put(String.valueOf(R.id.iv_insurance_glass_single), false);
                        findViewById(R.id.iv_insurance_glass_single).setEnabled(false);
                        findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(R.drawable.select_cc_disable);

                        ivGlassRightArrow.setImageResource(R.drawable.right_arrow_disable);

                        checkBoxMap.put(String.valueOf(R.id.iv_insurance_water), false);
                        findViewById(R.id.iv_insurance_water).setEnabled(false);
                        findViewById(R.id.iv_insurance_water).setBackgroundResource(R.drawable.select_cc_disable);

                        checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_nick), false);
                        findViewById(R.id.iv_insurance_car_nick).setEnabled(false);
                        findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(R.drawable.select_cc_disable);

                        ivCarNickRightArrow.setImageResource(R.drawable.right_arrow_disable);
                    } else {
                        findViewById(R.id.iv_insurance_car_robbery).setEnabled(true);
                        findViewById(R.id.iv_insurance_car_robbery).setBackgroundResource(R.drawable.select_cc_not);

                        findViewById(R.id.iv_insurance_glass_single).setEnabled(true);
                        findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(R.drawable.select_cc_not);

                        ivGlassRightArrow.setImageResource(R.drawable.right_arrow);

                        findViewById(R.id.iv_insurance_water).setEnabled(true);
                        findViewById(R.id.iv_insurance_water).setBackgroundResource(R.drawable.select_cc_not);

                        findViewById(R.id.iv_insurance_car_nick).setEnabled(true);
                        findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(R.drawable.select_cc_not);

                        ivCarNickRightArrow.setImageResource(R.drawable.right_arrow);
                    }
                    // The dependent rows show 0 either way because they end unchecked. The car
                    // loss row shows 0, or its stored full premium when turning on.
                    tvInsuranceCarLoss.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iCarLossIns)));
                    tvInsuranceCarRobberyLabel.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    tvInsuranceCarRobbery.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    tvInsuranceCarRobbery.setText("0");
                    tvInsuranceGlassSingleLabel.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    tvInsuranceGlassSingle.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    tvInsuranceGlassSingleSpec.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(INSURANCE_SPEC_TEXT_COLOR));
                    tvInsuranceGlassSingle.setText("0");
                    tvInsuranceWaterLabel.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    tvInsuranceWater.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    tvInsuranceWater.setText("0");
                    tvInsuranceCarNickLabel.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    tvInsuranceCarNick.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    tvInsuranceCarNickSpec.setTextColor(isChecked ? Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR) : Color.parseColor(INSURANCE_SPEC_TEXT_COLOR));
                    tvInsuranceCarNick.setText("0");
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    // The flip is written last, after the rules above have read the old state.
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
                case R.id.iv_insurance_third:
                    isChecked = checkBoxMap.get(String.valueOf(v.getId()));
                    // Same abatement rule as in the car loss case, with the roles of the two items
                    // swapped.
                    if (!isChecked && checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss))) {
                        findViewById(R.id.iv_insurance_abatement).setEnabled(true);
                        findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.select_cc_not);
                        tvInsuranceAbatementLabel.setTextColor(Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                        tvInsuranceAbatement.setTextColor(Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                    } else {
                        checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), false);
                        findViewById(R.id.iv_insurance_abatement).setEnabled(false);
                        findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.select_cc_disable);
                        tvInsuranceAbatementLabel.setTextColor(Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR));
                        tvInsuranceAbatement.setTextColor(Color.parseColor(DISABLE_INSURANCE_TEXT_COLOR));
                        tvInsuranceAbatement.setText("0");
                    }
                    // The remaining cases simply toggle: the row shows 0 when turning off, or the
                    // stored full premium when turning on, without recalculating.
                    tvInsuranceThird.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iThirdIns)));
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
                case R.id.iv_insurance_abatement:       // 点击不计免赔
                    isChecked = checkBoxMap.get(String.valueOf(v.getId()));
                    tvInsuranceAbatement.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iAbatementIns)));
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
                case R.id.iv_insurance_driver:      // 点击司机责任险
                    // A missing entry counts as unchecked, so the first tap turns the item on.
                    isChecked = checkBoxMap.get(String.valueOf(v.getId())) == null ? false : checkBoxMap.get(String.valueOf(v.getId()));
                    tvInsuranceDriver.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iDriverIns)));
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
                case R.id.iv_insurance_passenger:       // 点击乘客责任险
                    isChecked = checkBoxMap.get(String.valueOf(v.getId())) == null ? false : checkBoxMap.get(String.valueOf(v.getId()));
                    tvInsurancePassenger.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iPassengerIns)));
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
                case R.id.iv_insurance_car_robbery:        // 点击车辆盗抢险
                    isChecked = checkBoxMap.get(String.valueOf(v.getId())) == null ? false : checkBoxMap.get(String.valueOf(v.getId()));
                    tvInsuranceCarRobbery.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iCarRobberyIns)));
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
                case R.id.iv_insurance_glass_single:        // 点击碎玻璃附加险
                    isChecked = checkBoxMap.get(String.valueOf(v.getId())) == null ? false : checkBoxMap.get(String.valueOf(v.getId()));
                    tvInsuranceGlassSingle.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iGlassSingleIns)));
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
                case R.id.iv_insurance_self_ignition:       // 点击自燃险
                    isChecked = checkBoxMap.get(String.valueOf(v.getId())) == null ? false : checkBoxMap.get(String.valueOf(v.getId()));
                    tvInsuranceSelfIgnition.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iSelfIgnitionIns)));
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
                case R.id.iv_insurance_water:        // 点击涉水险
                    isChecked = checkBoxMap.get(String.valueOf(v.getId())) == null ? false : checkBoxMap.get(String.valueOf(v.getId()));
                    tvInsuranceWater.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iWaterIns)));
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
                case R.id.iv_insurance_car_nick:        // 点击车身划痕险
                    isChecked = checkBoxMap.get(String.valueOf(v.getId())) == null ? false : checkBoxMap.get(String.valueOf(v.getId()));
                    tvInsuranceCarNick.setText(isChecked ? "0" : StringUtil.formatStringToMoney(String.valueOf(iCarNickIns)));
                    v.setBackgroundResource(isChecked ? R.drawable.select_cc_not : R.drawable.select_cc_ok);
                    checkBoxMap.put(String.valueOf(v.getId()), !isChecked);
                    break;
            }
            // Writes the shared map back so a status entry exists, then recalculates the total
            // from the check states.
            selectedSpecMap.put(CHECKBOX_STATUS, checkBoxMap);
            calculatorAndShowTotalAmount();
        }

        // Only the dialog rows and the help view add an entry, so check mark taps and expand taps
        // send no event.
        if (map.size() > 0) {
            StatisticalCollection.onEventEx(context, strEventClickId, map, CalnenixDC.WTEventType.Click, strEventClickPageName);
        }
    }

    /**
     * 显示选择险种规格的对话框
     *
     * @param type       1 三者险，2 司机责任险，3 乘客责任险 ，4 碎玻璃附加险 ，5 车身划痕险
     * @param strTitle   对话框标题
     * @param specLabels 规格条目内容
     * @param specValues 规格值
     */
    private void showSpecSelectDialog(final int type, String strTitle, final String[] specLabels, final String[] specValues) {
        // Builds a list dialog from parallel label and value arrays; a pick saves the choice,
        // checks the item, recalculates it and the total, and closes the dialog. Cancel only
        // closes it.
        LinearLayout linearLayoutMain = new LinearLayout(context);
        linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setId(R.id.calculator_must_cost_spec_dialog_listview);
        listView.setFadingEdgeLength(0);

        linearLayoutMain.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        specSelectDialog = new AlertDialog.Builder(context).
                setTitle(strTitle).
                setView(linearLayoutMain).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        specSelectDialog = null;
                    }
                }).
                create();
        // Touches outside do not close it, so it ends only through cancel or a pick.
        specSelectDialog.setCanceledOnTouchOutside(false);

        //调用Adapter
        List<Map<String, String>> nameList = new ArrayList<>();
        // Each label becomes a one-entry map under "spec", which the SimpleAdapter binds to the
        // row's text view. The list position therefore equals the index into specValues.
        for (int i = 0; i < specLabels.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("spec", specLabels[i]);
            nameList.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, nameList,
                R.layout.item_firstlicense_time, new String[]{"spec"}, new int[]{R.id.value_textView});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map map = (Map) parent.getItemAtPosition(position);
                switch (type) {
                    case 1:         // 选择三者险的人身伤亡赔付额
                        // Saved as strings; the calculators read them back through String.valueOf
                        // and a parse, so they come back as numbers.
                        currentThird = Integer.parseInt(specValues[position]);
                        currentThirdSpec = specLabels[position];
                        selectedSpecMap.put(SELECT_THIRD, String.valueOf(currentThird));
                        selectedSpecMap.put(SELECT_THIRD_SPEC, currentThirdSpec);

                        // Picking a limit also checks the item, so that the chosen amount counts
                        // toward the total.
                        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_third)) || !checkBoxMap.get(String.valueOf(R.id.iv_insurance_third))) {
                            checkBoxMap.put(String.valueOf(R.id.iv_insurance_third), true);
                            findViewById(R.id.iv_insurance_third).setBackgroundResource(R.drawable.select_cc_ok);
                        }
                        calculatorThirdInsurance();

                        // Abatement is re-enabled unchecked when car loss is on, and then recomputed
                        // from the new third amount.
                        if (Boolean.TRUE.equals(checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss)))) {
                            findViewById(R.id.iv_insurance_abatement).setEnabled(true);
                            findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.select_cc_not);
                            tvInsuranceAbatementLabel.setTextColor(Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                            tvInsuranceAbatement.setTextColor(Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));
                        }
                        // Recalculated after third party because abatement is 20% of third party
                        // plus car loss.
                        calculatorAbatementInsurance();
                        break;
                    case 2:         // 选择司机责任险额度
                        currentDriver = Integer.parseInt(specValues[position]);
                        selectedSpecMap.put(SELECT_DRIVER, String.valueOf(currentDriver));

                        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_driver)) || !checkBoxMap.get(String.valueOf(R.id.iv_insurance_driver))) {
                            checkBoxMap.put(String.valueOf(R.id.iv_insurance_driver), true);
                            findViewById(R.id.iv_insurance_driver).setBackgroundResource(R.drawable.select_cc_ok);
                        }
                        calculatorDriverInsurance(true);
                        break;
                    case 3:         // 选择乘客责任险乘客的赔付额
                        currentPassenger = Integer.parseInt(specValues[position]);
                        selectedSpecMap.put(SELECT_PASSENGER, String.valueOf(currentPassenger));

                        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_passenger)) || !checkBoxMap.get(String.valueOf(R.id.iv_insurance_passenger))) {
                            checkBoxMap.put(String.valueOf(R.id.iv_insurance_passenger), true);
                            findViewById(R.id.iv_insurance_passenger).setBackgroundResource(R.drawable.select_cc_ok);
                        }
                        calculatorPassengerInsurance(true);
                        break;
                    case 4:         // 选择碎玻璃附加险玻璃
                        // The glass value is a rate, parsed as a float and saved in its String
                        // form.
                        currentGlass = Float.parseFloat(specValues[position]);
                        selectedSpecMap.put(SELECT_GLASS, String.valueOf(currentGlass));

                        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_glass_single)) || !checkBoxMap.get(String.valueOf(R.id.iv_insurance_glass_single))) {
                            checkBoxMap.put(String.valueOf(R.id.iv_insurance_glass_single), true);
                            findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(R.drawable.select_cc_ok);
                        }
                        // The import flag follows the picked rate, so
                        // calculatorGlassSingleInsurance applies the matching seat-band rate.
                        isImported = (currentGlass == 0.0019f) ? 0 : 1;
                        calculatorGlassSingleInsurance(true);
                        break;
                    case 5:
                        // Scratch cover stores both the amount and the label, so
                        // calculatorCarNickInsurance can reprice the label when the price band
                        // changes.
                        currentCarNick = Integer.parseInt(specValues[position]);
                        currentCarNickSpec = specLabels[position];
                        selectedSpecMap.put(SELECT_CAR_NICK, String.valueOf(currentCarNick));
                        selectedSpecMap.put(SELECT_CAR_NICK_SPEC, currentCarNickSpec);

                        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_nick)) || !checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_nick))) {
                            checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_nick), true);
                            findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(R.drawable.select_cc_ok);
                        }
                        calculatorCarNickInsurance(true);
                        break;
                }
                // The total is recalculated for every type, after the single item's own
                // calculation.
                calculatorAndShowTotalAmount();


                if (specSelectDialog != null)
                    specSelectDialog.dismiss();
                specSelectDialog = null;
            }
        });
        specSelectDialog.show();
    }

    /**
     * Ignored until showAmount has created selectedSpecMap, and again after resetAmount. Otherwise
     * the position is saved so a later showAmount restores the tab, and the clear flag is raised
     * so the tab's preset replaces the check marks unless a hold request is pending.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Map<String, String> map = new HashMap<>();
        if (selectedSpecMap == null) {
            return;
        }
        selectedSpecMap.put(SELECT_INSURANCE_TYPE, tab.getPosition());
        switch (tab.getPosition()) {
            case 0:
                bNeedClearSelect = true;
                showAllInsurance();
                map.put(strEventClickKey, "全险");
                break;
            case 1:
                bNeedClearSelect = true;
                showBasicInsurance();
                map.put(strEventClickKey, "基本险");
                break;
            case 2:
                bNeedClearSelect = true;
                showEconomyInsurance();
                map.put(strEventClickKey, "经济险");
                break;
        }
        if (map.size() > 0) {
            StatisticalCollection.onEventEx(context, strEventClickId, map, CalnenixDC.WTEventType.Click, strEventClickPageName);
        }

    }

    /**
     * Tapping the current tab again does nothing, so its preset is not reapplied.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Called with the total after each recalculation, along with the live selection map. Passing
     * that map back to showAmount restores the tab, limits and check marks.
     */
    public interface InsuranceAmountChangeListener {
        void onTotalInsuranceAmountChange(int totalAmount, HashMap<String, Object> selectedSpecMap);
    }

    /**
     * The analytics key and page name are set only when the listener is one of the two calculator
     * fragments paired with its expected event id. strEventClickId must not be null, because
     * equals is called on it.
     */
    public void setAmountChangeListener(InsuranceAmountChangeListener amountChangeListener, String strEventClickId) {
        this.amountChangeListener = amountChangeListener;
        this.strEventClickId = strEventClickId;
        if (amountChangeListener instanceof CalculatorFullFragment && strEventClickId.equals("Calculator_allpay_click")) {
            this.strEventClickKey = "allpay";
            strEventClickPageName = CalculatorFullFragment.class.getName();
        } else if (amountChangeListener instanceof CalculatorLoanFragment && strEventClickId.equals("Calculator_loan_click")) {
            this.strEventClickKey = "loan";
            strEventClickPageName = CalculatorLoanFragment.class.getName();
        }
    }

    /**
     * 打开商业险险种布局列表
     */
    private void openInsuranceDetailLayout() {
        // Switches the arrow and the total's colour at the start, then animates the list height
        // from 0 to muchInsuranceDetailHeight over 500 ms with an accelerate-decelerate curve.
        ivDropIcon.setImageResource(R.drawable.calculator_drop_down);
        tvTotalAmount.setTextColor(Color.parseColor(INSURANCE_SPEC_TEXT_COLOR));
        ValueAnimator animator = ValueAnimator.ofInt(0, muchInsuranceDetailHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layoutInsuranceDetail.getLayoutParams();
                layoutParams.height = v;
                layoutInsuranceDetail.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }

    /**
     * 关闭商业险险种布局列表
     */
    private void closeInsuranceDetailLayout() {
        // Animates from the stored full height down to 0 over 500 ms. The arrow, the total's
        // colour and the final height of 0 are applied only when the animation ends.
        ValueAnimator animator = ValueAnimator.ofInt(muchInsuranceDetailHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutInsuranceDetail.getLayoutParams();
                layoutInsuranceDetail.measure(0, 0);
                // Writes height 0 explicitly at the end, which is the closed state that onClick
                // tests for.
                params.height = 0;

                ivDropIcon.setImageResource(R.drawable.calculator_drop_up);
                tvTotalAmount.setTextColor(Color.parseColor(ENABLE_INSURANCE_TEXT_COLOR));

                layoutInsuranceDetail.setLayoutParams(params);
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
                // Each frame writes the animated height into the layout params, and
                // setLayoutParams requests a new layout.
                int v = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layoutInsuranceDetail.getLayoutParams();
                layoutParams.height = v;
                layoutInsuranceDetail.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }
}
