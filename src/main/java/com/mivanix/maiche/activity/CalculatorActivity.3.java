package com.mivanix.maiche.activity;

import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.view.CalculatorCountView;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * 保险种类
     */
    private enum InsuranceType {
        ALL, BASIC, ECONOMY
    }
    private TextView tvBuyCarButton;//购车按钮
    private TextView tvSaveButton;//存一笔
    // 保险选择控件
    private TabLayout tabInsuranceSelect;
    private CalculatorCountView tvTotalAmount;//计算结果底部总金额
    private LinearLayout layoutCalculateRoot;// 计算器界面根布局
    private LinearLayout layoutRecommendCars;// 车型推荐view
    private LinearLayout layoutItemRecommend;
    private LinearLayout layoutCalculateLoanSet;// 计算器界面贷款设置布局
    private EditText etCalculateBareCarPrice, //输入的裸车价
            etLoanLoaningRate,//贷款利率
            etLicenseFee;//上牌费用
    private TextView tvCalculateSelectCar;//选择车型到计算器计算
    private TextView tvDownPaymentPrice,//首付费用
            tvMonthCostTitle,//月供标题
            tvMonthCost,//月供费用
            tvInterest;//利息
    private SeekBar sbLoanDownPaymentRatio,//首付比例
            sbLoanRepaymentPeriod;//还款年限
    private TextView tvDownPaymentRatio0, //首付比例0%
            tvDownPaymentRatio10,//首付比例10%
            tvDownPaymentRatio20,//首付比例20%
            tvDownPaymentRatio30,//首付比例30%
            tvDownPaymentRatio40,//首付比例40%
            tvDownPaymentRatio50,//首付比例50%
            tvDownPaymentRatio60,//首付比例60%
            tvDownPaymentRatio70,//首付比例70%
            tvRepaymentPeriod1,//还款年限1年
            tvRepaymentPeriod2,//还款年限2年
            tvRepaymentPeriod3,//还款年限3年
            tvRepaymentPeriod4,//还款年限4年
            tvRepaymentPeriod5;//还款年限5年
    /**
     * Index i of the first list is the label for a down payment of i × 10 percent (0–70). Index i
     * of the second is the label for a period of i + 1 years (1–5). Both lists are rebuilt on
     * every call.
     */
    private List<TextView> textview_down_payment_ratios, textview_down_repayment_periods;// 首付比例/月数
    /**
     * The values are mixed types. For example, "select_insurance_type" holds the selected tab
     * position as an Integer.
     */
    private HashMap<String, Object> selectedSpecMap;//已选车方案
    private String strCarId;
    private String strEventClickKey;
    private String strEventClickId;

    /**
     * Checked state per checkbox, keyed by String.valueOf of the view id.
     */
    private HashMap<String, Boolean> checkBoxMap;
    private List<View> checkboxList;
    /**
     * This holds the comma-free license fee, kept within 0–10000 by the field's text watcher.
     */
    private int iLicenseFee;
    /**
     * This holds the bare car price parsed from the input field. Empty input gives 0.
     */
    private int iReferPrice;
    private ImageView ivCarNickRightArrow;
    private ImageView ivGlassRightArrow;
    private ImageView ivInsuranceDropIcon;
    private ImageView ivMustCostDropIcon;
    private ImageView ivPurchaseTaxSave;
    private RelativeLayout layoutForceIns;
    private RelativeLayout layoutInsuranceCarNick;
    private LinearLayout layoutInsuranceDetail;
    private RelativeLayout layoutInsuranceDriver;
    private RelativeLayout layoutInsuranceGlassSingle;
    private RelativeLayout layoutInsurancePassenger;
    private RelativeLayout layoutInsuranceThird;
    private LinearLayout layoutMustCostDetail;
    private RelativeLayout layoutTravelTax;
    private int muchCostDetailHeight;
    private int muchInsuranceDetailHeight;
    private TextView tvForceIns;
    private TextView tvForceInsSpec;
    private TextView tvInsuranceAbatement;
    private TextView tvInsuranceAbatementLabel;
    private TextView tvInsuranceCarLoss;
    private TextView tvInsuranceCarNick;
    private TextView tvInsuranceCarNickLabel;
    private TextView tvInsuranceCarNickSpec;
    private TextView tvInsuranceCarRobbery;
    private TextView tvInsuranceCarRobberyLabel;
    private TextView tvInsuranceDriver;
    private TextView tvInsuranceDriverSpec;
    private TextView tvInsuranceGlassSingle;
    private TextView tvInsuranceGlassSingleLabel;
    private TextView tvInsuranceGlassSingleSpec;
    private TextView tvInsurancePassenger;
    private TextView tvInsurancePassengerSpec;
    private TextView tvInsuranceSelfIgnition;
    private TextView tvInsuranceThird;
    private TextView tvInsuranceThirdSpec;
    private TextView tvInsuranceTotalAmount;
    private TextView tvInsuranceWater;
    private TextView tvInsuranceWaterLabel;
    private TextView tvMustCostTotalAmount;
    private TextView tvPurchaseTax;
    private TextView tvTravelTax;
    private TextView tvTravelTaxSpec;
    /**
     * The default must match tab 0, because the first tab is selected without firing
     * onTabSelected.
     */
    private InsuranceType mInsuranceType = InsuranceType.ALL;
    private String[] tabInsuranceSelectLabels;
    TextWatcher calculateBarePriceTextWatcher;

    private void initCalculateView() {
        // ViewStub.inflate can run only once, because the stub replaces itself in the hierarchy.
        // Later calls take this branch and only rebind the loan settings views inside the already
        // inflated root.
        if (layoutCalculateRoot != null) {
            layoutCalculateLoanSet = ((LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_calculator_calculate_loan_set));
            sbLoanDownPaymentRatio = ((SeekBar) layoutCalculateLoanSet.findViewById(R.id.sb_loan_down_payment_ratio));
            sbLoanDownPaymentRatio.setOnSeekBarChangeListener(this);
            textview_down_payment_ratios = new ArrayList<>();
            tvDownPaymentRatio0 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_0);
            textview_down_payment_ratios.add(tvDownPaymentRatio0);
            tvDownPaymentRatio10 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_10);
            textview_down_payment_ratios.add(tvDownPaymentRatio10);
            tvDownPaymentRatio20 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_20);
            textview_down_payment_ratios.add(tvDownPaymentRatio20);
            tvDownPaymentRatio30 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_30);
            textview_down_payment_ratios.add(tvDownPaymentRatio30);
            tvDownPaymentRatio40 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_40);
            textview_down_payment_ratios.add(tvDownPaymentRatio40);
            tvDownPaymentRatio50 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_50);
            textview_down_payment_ratios.add(tvDownPaymentRatio50);
            tvDownPaymentRatio60 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_60);
            textview_down_payment_ratios.add(tvDownPaymentRatio60);
            tvDownPaymentRatio70 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_70);
            textview_down_payment_ratios.add(tvDownPaymentRatio70);
            sbLoanRepaymentPeriod = (SeekBar) layoutCalculateLoanSet.findViewById(R.id.sb_loan_repayment_period);
            sbLoanRepaymentPeriod.setOnSeekBarChangeListener(this);
            textview_down_repayment_periods = new ArrayList<>();
            tvRepaymentPeriod1 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_1);
            textview_down_repayment_periods.add(tvRepaymentPeriod1);
            tvRepaymentPeriod2 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_2);
            textview_down_repayment_periods.add(tvRepaymentPeriod2);
            tvRepaymentPeriod3 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_3);
            textview_down_repayment_periods.add(tvRepaymentPeriod3);
            tvRepaymentPeriod4 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_4);
            textview_down_repayment_periods.add(tvRepaymentPeriod4);
            tvRepaymentPeriod5 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_5);
            textview_down_repayment_periods.add(tvRepaymentPeriod5);
            etLoanLoaningRate = (EditText) layoutCalculateLoanSet.findViewById(R.id.editText_loan_loaning_rate);
            layoutCalculateLoanSet.findViewById(R.id.layout_loan_loaning_rate).setOnClickListener(this);
            layoutCalculateLoanSet.findViewById(R.id.img_calculator_edit).setOnClickListener(this);
            onLoanRatechange();
        } else {
            // This branch runs on the first call only. It inflates the stub and binds every view
            // of the calculator.
            ViewStub viewStubInit = (ViewStub) findViewById(R.id.viewstub_calculator_calculate);
            layoutCalculateRoot = ((LinearLayout) viewStubInit.inflate());
            // All setOnClickListener(this) calls route to one click handler, which has to tell the
            // views apart by id.
            layoutCalculateRoot.findViewById(R.id.tv_calculate_amount_title).setOnClickListener(this);
            tvTotalAmount = ((CalculatorCountView) layoutCalculateRoot.findViewById(R.id.tv_total_amount));
            tvDownPaymentPrice = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_down_payment_price));
            tvMonthCostTitle = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_month_cost_title));
            tvMonthCost = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_month_cost));
            tvInterest = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_interest));
            layoutCalculateRoot.findViewById(R.id.layout_calculate_bareCarPrice).setOnClickListener(this);
            //裸车价输入
            etCalculateBareCarPrice = ((EditText) layoutCalculateRoot.findViewById(R.id.et_calculate_bareCarPrice));
            // The cursor stays hidden until editing starts. The DONE handlers hide it again.
            etCalculateBareCarPrice.setCursorVisible(false);
            etCalculateBareCarPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String str;
                        if (TextUtils.isEmpty(v.getText())) {
                            // An empty field counts as a price of 0 and is written back as "0".
                            str = "0";
                        } else {
                            str = v.getText().toString().trim();
                        }
                        // The text is set before the cursor is placed, so the index str.length()
                        // is within the new text.
                        etCalculateBareCarPrice.setText(str);

                        etCalculateBareCarPrice.setSelection(str.length());
                        // Commas are stripped because Integer.parseInt accepts only an optional
                        // sign and digits within int range. For example, "150,000" is parsed as
                        // 150000.
                        if (str.contains(",")) {
                            str = str.replaceAll(",", "");
                        }
                        etCalculateBareCarPrice.setCursorVisible(false);

                        // iReferPrice is the only source for both recalculations below. It is set
                        // before either of them runs.
                        iReferPrice = TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
                        // The field is rewritten in money format after parsing, so later reads
                        // must strip the separators again.
                        etCalculateBareCarPrice.setText(StringUtil.formatStringToMoney(String.valueOf(iReferPrice)));
                        calculateMustCost();
                        calculateInsurance(mInsuranceType);

                        // 重新推荐车型
                        if (TextUtils.isEmpty(strCarId) || "discoverCarId".equals(strCarId)) {
                            getRecommendSerials();
                        }

                    }
                    // Returning false leaves the DONE action unconsumed, so the default editor
                    // handling still runs.
                    return false;
                }
            });

            // The watcher is registered only once, because this branch runs once per activity.
            // calculateBarePriceTextWatcher must be assigned before this method first runs.
            etCalculateBareCarPrice.addTextChangedListener(calculateBarePriceTextWatcher);
            layoutCalculateRoot.findViewById(R.id.layout_calculate_result_selectcar).setOnClickListener(this);
            tvCalculateSelectCar = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_calculate_select_car_name));
            layoutCalculateLoanSet = ((LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_calculator_calculate_loan_set));
            sbLoanDownPaymentRatio = ((SeekBar) layoutCalculateLoanSet.findViewById(R.id.sb_loan_down_payment_ratio));
            sbLoanDownPaymentRatio.setOnSeekBarChangeListener(this);
            textview_down_payment_ratios = new ArrayList<>();
            tvDownPaymentRatio0 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_0);
            textview_down_payment_ratios.add(tvDownPaymentRatio0);
            tvDownPaymentRatio10 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_10);
            textview_down_payment_ratios.add(tvDownPaymentRatio10);
            tvDownPaymentRatio20 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_20);
            textview_down_payment_ratios.add(tvDownPaymentRatio20);
            tvDownPaymentRatio30 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_30);
            textview_down_payment_ratios.add(tvDownPaymentRatio30);
            tvDownPaymentRatio40 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_40);
            textview_down_payment_ratios.add(tvDownPaymentRatio40);
            tvDownPaymentRatio50 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_50);
            textview_down_payment_ratios.add(tvDownPaymentRatio50);
            tvDownPaymentRatio60 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_60);
            textview_down_payment_ratios.add(tvDownPaymentRatio60);
            tvDownPaymentRatio70 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_70);
            textview_down_payment_ratios.add(tvDownPaymentRatio70);
            sbLoanRepaymentPeriod = (SeekBar) layoutCalculateLoanSet.findViewById(R.id.sb_loan_repayment_period);
            sbLoanRepaymentPeriod.setOnSeekBarChangeListener(this);
            textview_down_repayment_periods = new ArrayList<>();
            tvRepaymentPeriod1 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_1);
            textview_down_repayment_periods.add(tvRepaymentPeriod1);
            tvRepaymentPeriod2 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_2);
            textview_down_repayment_periods.add(tvRepaymentPeriod2);
            tvRepaymentPeriod3 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_3);
            textview_down_repayment_periods.add(tvRepaymentPeriod3);
            tvRepaymentPeriod4 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_4);
            textview_down_repayment_periods.add(tvRepaymentPeriod4);
            tvRepaymentPeriod5 = (TextView) layoutCalculateLoanSet.findViewById(R.id.tv_loan_repayment_period_5);
            textview_down_repayment_periods.add(tvRepaymentPeriod5);
            etLoanLoaningRate = (EditText) layoutCalculateLoanSet.findViewById(R.id.editText_loan_loaning_rate);
            layoutCalculateLoanSet.findViewById(R.id.layout_loan_loaning_rate).setOnClickListener(this);
            layoutCalculateLoanSet.findViewById(R.id.img_calculator_edit).setOnClickListener(this);
            onLoanRatechange();
            //必花费用
            layoutCalculateRoot.findViewById(R.id.layout_must_cost_total_amount).setOnClickListener(this);
            layoutCalculateRoot.findViewById(R.id.tv_must_cost_title_label).setOnClickListener(this);
            layoutCalculateRoot.findViewById(R.id.iv_must_cost_tip).setOnClickListener(this);
            tvMustCostTotalAmount = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_must_cost_total_amount));
            ivMustCostDropIcon = (ImageView) layoutCalculateRoot.findViewById(R.id.iv_must_cost_drop_icon);
            layoutMustCostDetail = ((LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_must_cost_detail));
            //购置税 节省
            ivPurchaseTaxSave = ((ImageView) layoutCalculateRoot.findViewById(R.id.iv_must_cost_purchase_tax_save));
            tvPurchaseTax = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_must_cost_purchase_tax));
            layoutForceIns = ((RelativeLayout) layoutCalculateRoot.findViewById(R.id.layout_must_cost_force_ins));
            layoutForceIns.setOnClickListener(this);
            tvForceIns = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_must_cost_force_ins));
            tvForceInsSpec = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_must_cost_force_ins_spec));
            layoutTravelTax = ((RelativeLayout) layoutCalculateRoot.findViewById(R.id.layout_must_cost_travel_tax));
            layoutTravelTax.setOnClickListener(this);
            tvTravelTax = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_must_cost_travel_tax));
            tvTravelTaxSpec = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_must_cost_travel_tax_spec));
            layoutCalculateRoot.findViewById(R.id.layout_must_cost_license_fee).setOnClickListener(this);
            etLicenseFee = ((EditText) layoutCalculateRoot.findViewById(R.id.et_must_cost_license_fee));
            etLicenseFee.setOnClickListener(this);
            layoutCalculateRoot.findViewById(R.id.iv_license_fee_edit).setOnClickListener(this);
            etLicenseFee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String str;
                        if (TextUtils.isEmpty(v.getText())) {
                            str = "0";
                        } else {
                            str = v.getText().toString().trim();
                        }

                        etLicenseFee.setSelection(str.length());
                        if (str.contains(",")) {
                            str = str.replaceAll(",", "");
                        }
                        etLicenseFee.setCursorVisible(false);

                        // By the time DONE is pressed, the text watcher has already capped the
                        // value at 10000.
                        iLicenseFee = Integer.parseInt(str);

                        calculateLicenseFee();
                        // The license fee row is refreshed before the total, so the total includes
                        // the new fee.
                        calculateMustCostTotalAmount();
                    }
                    return false;
                }
            });
            etLicenseFee.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String str = s.toString();

                    if (str.contains(",")) {
                        str = str.replaceAll(",", "");
                    }

                    // The fee is parsed on every keystroke. An empty field counts as 0.
                    int fee = TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);

                    // The fee is capped at 10000. Larger values are replaced in the field as well
                    // as in iLicenseFee.
                    if (fee > 10000) {
                        PopupUtil.showToast(CalculatorActivity.this, "上牌费用不能超过10000元");
                        iLicenseFee = 10000;
                        str = iLicenseFee + "";
                        // setText inside onTextChanged calls this watcher again. The second pass
                        // reads "10000", which is not above the cap, so it stops after one extra
                        // call. For example, typing "12000" shows the toast, the field becomes
                        // "10000" and iLicenseFee ends at 10000.
                        etLicenseFee.setText(str);
                    } else {
                        iLicenseFee = fee;
                    }

                    calculateMustCostTotalAmount();

                    etLicenseFee.setSelection(str.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            etLicenseFee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String temp = etLicenseFee.getText().toString().trim();

                    if (!hasFocus && !TextUtils.isEmpty(temp)) {
                        StringUtil.formatStringToMoney(String.valueOf(temp));
                    }
                }
            });
            // The detail panel has not been laid out yet, so it is measured with an unconstrained
            // spec to get its natural height. Without this, getMeasuredHeight returns 0.
            layoutMustCostDetail.measure(0, 0);    //注意如果linearlayout为wrap_content的话，这里一定要先measure一下，否则拿不到高度
            muchCostDetailHeight = layoutMustCostDetail.getMeasuredHeight();

            //保险
            layoutCalculateRoot.findViewById(R.id.layout_insurance_total_amount).setOnClickListener(this);
            layoutCalculateRoot.findViewById(R.id.tv_insurance_title_label).setOnClickListener(this);
            layoutCalculateRoot.findViewById(R.id.iv_insurance_tip).setOnClickListener(this);
            tvInsuranceTotalAmount = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance));
            ivInsuranceDropIcon = (ImageView) layoutCalculateRoot.findViewById(R.id.iv_insurance_drop_icon);
            layoutInsuranceDetail = ((LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_insurance_detail));

            // The insurance detail panel starts collapsed at height 0. Its full height is measured
            // right after this.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutInsuranceDetail.getLayoutParams();
            params.height = 0;
            layoutInsuranceDetail.setLayoutParams(params);

            // measure(0, 0) passes an UNSPECIFIED spec straight to the view, so the height of 0
            // set just above does not limit the result. muchInsuranceDetailHeight gets the full
            // content height while the panel itself stays collapsed.
            layoutInsuranceDetail.measure(0, 0);    //注意如果linearlayout为wrap_content的话，这里一定要先measure一下，否则拿不到高度
            muchInsuranceDetailHeight = layoutInsuranceDetail.getMeasuredHeight();

            //保险选择
            tabInsuranceSelect = (TabLayout) layoutCalculateRoot.findViewById(R.id.tabLayout_insurance_select);

            //各险种明细
            layoutInsuranceThird = (RelativeLayout) layoutCalculateRoot.findViewById(R.id.layout_insurance_third);
            layoutInsuranceThird.setOnClickListener(this);
            tvInsuranceThird = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_third));
            tvInsuranceThirdSpec = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_third_spec));
            tvInsuranceCarLoss = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_car_loss));
            tvInsuranceAbatementLabel = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_abatement_label));
            tvInsuranceAbatement = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_abatement));
            layoutInsuranceDriver = (RelativeLayout) layoutCalculateRoot.findViewById(R.id.layout_insurance_driver);
            layoutInsuranceDriver.setOnClickListener(this);
            tvInsuranceDriver = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_driver));
            tvInsuranceDriverSpec = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_driver_spec));
            layoutInsurancePassenger = (RelativeLayout) layoutCalculateRoot.findViewById(R.id.layout_insurance_passenger);
            layoutInsurancePassenger.setOnClickListener(this);
            tvInsurancePassenger = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_passenger));
            tvInsurancePassengerSpec = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_passenger_spec));
            tvInsuranceCarRobberyLabel = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_car_robbery_label));
            tvInsuranceCarRobbery = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_car_robbery));
            layoutInsuranceGlassSingle = (RelativeLayout) layoutCalculateRoot.findViewById(R.id.layout_insurance_glass_single);
            layoutInsuranceGlassSingle.setOnClickListener(this);
            tvInsuranceGlassSingleLabel = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_glass_single_label));
            tvInsuranceGlassSingle = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_glass_single));
            tvInsuranceGlassSingleSpec = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_glass_single_spec));
            ivGlassRightArrow = ((ImageView) layoutCalculateRoot.findViewById(R.id.iv_glass_right_arrow));
            tvInsuranceSelfIgnition = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_self_ignition));
            tvInsuranceWaterLabel = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_water_label));
            tvInsuranceWater = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_water));
            layoutInsuranceCarNick = (RelativeLayout) layoutCalculateRoot.findViewById(R.id.layout_insurance_car_nick);
            layoutInsuranceCarNick.setOnClickListener(this);
            tvInsuranceCarNickLabel = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_car_nick_label));
            tvInsuranceCarNick = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_car_nick));
            tvInsuranceCarNickSpec = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance_car_nick_spec));
            ivCarNickRightArrow = ((ImageView) layoutCalculateRoot.findViewById(R.id.iv_car_nick_right_arrow));
            initCheckBoxes();

            tabInsuranceSelect.removeAllTabs();
            // tabInsuranceSelectLabels must be assigned before this method runs, or the for-each
            // loop throws. Removing the tabs first keeps exactly one tab per label.
            for (String strLabel : tabInsuranceSelectLabels) {
                TabLayout.Tab tab = tabInsuranceSelect.newTab().setText(
                        strLabel);
                tabInsuranceSelect.addTab(tab);
            }

            // The listener is attached only after the tabs exist. Adding the first tab to an empty
            // TabLayout selects it without a callback, so mInsuranceType keeps its default ALL to
            // match tab 0.
            tabInsuranceSelect.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Map<String, String> map = new HashMap<String, String>();

                    // This assumes selectedSpecMap is non-null. The map is created further down in
                    // this method, before any user tap can reach this callback. The value stored
                    // is the tab position as an Integer.
                    selectedSpecMap.put("select_insurance_type", tab.getPosition());
                    resetInsuranceStyle();
                    // Positions 0, 1 and 2 must stay in the same order as tabInsuranceSelectLabels
                    // and the InsuranceType constants.
                    switch (tab.getPosition()) {
                        case 0:
                            mInsuranceType = InsuranceType.ALL;
                            showAllInsurance();
                            map.put(strEventClickKey, "全险");
                            break;
                        case 1:
                            mInsuranceType = InsuranceType.BASIC;
                            showBasicInsurance();
                            map.put(strEventClickKey, "基本险");
                            break;
                        case 2:
                            mInsuranceType = InsuranceType.ECONOMY;
                            showEconomyInsurance();
                            map.put(strEventClickKey, "经济险");
                            break;
                    }

                    // The map is empty only for a position outside 0–2. In that case no click
                    // event is sent.
                    if (map.size() > 0) {
                        StatisticalCollection.onEventEx(CalculatorActivity.this,
                                strEventClickId, map, CalnenixDC.WTEventType.Click,
                                CalculatorActivity.class.getName());
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // This runs only after all tabs are added, so every tab exists when the indicator
            // width is set.
            setUpIndicatorWidth();

            // The maps are only created when no car plan exists yet. An existing selectedSpecMap
            // leaves checkBoxMap as it is.
            if (selectedSpecMap == null) {
                selectedSpecMap = new HashMap<>();
                if (checkBoxMap == null) {
                    checkBoxMap = new HashMap<>();
                }
                // Every checkbox starts checked, keyed by its view id as a string. initCheckBoxes
                // must run before this loop so that checkboxList is filled.
                for (View view : checkboxList) {
                    checkBoxMap.put(String.valueOf(view.getId()), true);

                }
            }


            //底部购车按钮和存一笔
            tvBuyCarButton = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_buy_car_button));
            tvBuyCarButton.setOnClickListener(this);
            tvSaveButton = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_save_button));
            tvSaveButton.setOnClickListener(this);
            layoutRecommendCars = (LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_recommend_cars);
            layoutItemRecommend = (LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_item_recommend);
        }
    }

}
