package com.mivanix.maiche.activity;

import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.CalculatorCountView;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    @ViewComponent(id = R.id.calculator_title_reset, clickEventSource = true)
    private TextView tvCalculatorReset;

    private HashMap<String, Boolean> checkBoxMap;
    private HashMap<String, Object> selectedSpecMap;
    private int currentSelectDownPaymentRatio;
    private int currentSelectDownRepaymentPeriod;
    private EditText etInitBareCarPrice;
    private EditText etLoanLoaningRate;
    private float loaning_rate;
    private int isOnSale;
    private int isSupportFinance;
    private ImageView ivCarNickRightArrow;
    private ImageView ivGlassRightArrow;
    private LinearLayout layoutCalculateLoanSet;
    private LinearLayout layoutCalculateRoot;
    private LinearLayout layoutInitLoanSet;
    private LinearLayout layoutInitRoot;
    private LinearLayout layoutInsuranceDetail;
    private CalculatorStatus mCalculatorStatus;
    private SeekBar sbLoanDownPaymentRatio;
    private SeekBar sbLoanRepaymentPeriod;
    private String strCarId;
    private String strCarShowName;
    private String strEventClickId;
    private String strEventClickKey;
    private String strImagePath;
    private String strSerialId;
    private TabLayout tabInsuranceSelect;
    private TextView tvCalculateSelectCar;
    private TextView tvForceIns;
    private TextView tvForceInsSpec;
    private TextView tvInitSelectCar;
    private TextView tvInsuranceAbatement;
    private TextView tvInsuranceAbatementLabel;
    private TextView tvInsuranceCarNick;
    private TextView tvInsuranceCarNickLabel;
    private TextView tvInsuranceCarNickSpec;
    private TextView tvInsuranceCarRobbery;
    private TextView tvInsuranceCarRobberyLabel;
    private TextView tvInsuranceGlassSingle;
    private TextView tvInsuranceGlassSingleLabel;
    private TextView tvInsuranceGlassSingleSpec;
    private TextView tvInsuranceWater;
    private TextView tvInsuranceWaterLabel;
    private TextView tvMustCostTotalAmount;
    private TextView tvPurchaseTax;
    private CalculatorCountView tvTotalAmount;
    private TextView tvTravelTax;
    private TextView tvTravelTaxSpec;
    private CalculatorType mCalculatorType = CalculatorType.FULL;
    private InsuranceType mInsuranceType = InsuranceType.ALL;
    TextWatcher initBareCarPriceTextWatcher;
    TextView.OnEditorActionListener initBareCarPriceEditorActionListener;
    TextWatcher calculateBarePriceTextWatcher;

    /**
     * INIT shows the price entry page and CALCULATE shows the results page. Either status applies
     * to both calculator types.
     */
    private enum CalculatorStatus {
        INIT,
        CALCULATE
    }

    /**
     * FULL is full payment and LOAN is a loan. Only LOAN shows the loan settings rows.
     */
    private enum CalculatorType {
        FULL,
        LOAN
    }

    // ************                       购车必缴费用                     ************
    private List<View> checkboxList;
    private EditText etCalculateBareCarPrice;
    private int currentThird;
    private String currentThirdSpec;
    private int currentDriver;
    private int currentPassenger;
    private int currentCarNick;
    private String currentCarNickSpec;
    private float currentGlass;
    private int iIsImported;
    private int iReferPrice;
    private int iShowReferPrice;
    private int iCurrentSeating;
    private int iRealSeatCount;
    private float fCurrentExhaust;
    private float fRealExhaust;
    private int iPurchaseTax;
    private float fPurchaseTaxRate;
    private float fPurchaseTaxDefault;
    private int iForceIns;
    private int iTravelTax;
    private int iLicenseFee;
    private int iMustCostTotalAmount;

    /**
     * 计算购车必缴费用(总金额)
     */
    private void calculateMustCostTotalAmount() {
        iMustCostTotalAmount = iPurchaseTax + iForceIns + iTravelTax + iLicenseFee;
        String strTotalAmount = "合计 " + StringUtil.formatStringToMoney(String.valueOf(iMustCostTotalAmount));
        SpannableString spannableTotalAmount = new SpannableString(strTotalAmount);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        // The span starts at index 2, after the two-character label, so the space and the amount
        // are drawn at 16dp. The label keeps the default size.
        spannableTotalAmount.setSpan(sizeSpan, 2, strTotalAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMustCostTotalAmount.setText(spannableTotalAmount);
        calculateTotalAmount();
    }

    /**
     * 车辆购置税保存(节能汽车减半征收)
     */
    private ImageView ivPurchaseTaxSave;

    /**
     * 计算购车必缴费用(车辆购置税)
     */
    private void calculatePurchaseTax() {
        ivPurchaseTaxSave.setVisibility(View.GONE);// 默认隐藏节能减半标识
        if (iReferPrice <= 0) {
            iPurchaseTax = 0;
        } else {
            // 计算车辆购置税 公式：车辆购置税=(裸车价格÷1.17)×0.1
            BigDecimal fPurchaseTax = new BigDecimal(String.valueOf(iReferPrice)).divide(new BigDecimal("1.17"), 5, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("0.1"));
            // 排量1.6L及以下且9座及以下按优惠税率计算
            if (fCurrentExhaust <= 1.6f && iCurrentSeating <= 9) {
                // With the config rate of 0.5 the 10000 above becomes 5000; the default rate of
                // 1.0 leaves the tax unchanged.
                fPurchaseTax = fPurchaseTax.multiply(new BigDecimal(String.valueOf(fPurchaseTaxRate)));
                ivPurchaseTaxSave.setVisibility(View.VISIBLE);// 满足节能减半显示标识
            }
            // Rounded half up to whole yuan, because the totals are kept as int.
            iPurchaseTax = fPurchaseTax.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        tvPurchaseTax.setText(StringUtil.formatStringToMoney(String.valueOf(iPurchaseTax)));
    }

    /**
     * 计算购车必缴费用(交强险)
     */
    private void calculateForceIns() {
        String strForceInsSpec;// 描述
        // Two fee bands: below 6 seats pays 950, otherwise 1100. The chosen seat count is replaced
        // by the real count only when both fall in the same band, so the fee never changes band
        // here.
        if (iCurrentSeating < 6) {// 小于6座
            strForceInsSpec = "家用6座以下";
            iForceIns = 950;
            if (iRealSeatCount > 0 && iRealSeatCount < 6) {
                // 同一档位时按实际座位数
                iCurrentSeating = iRealSeatCount;
            }
        } else {
            strForceInsSpec = "家用6座及以上";
            iForceIns = 1100;
            if (iRealSeatCount >= 6) {
                // 同一档位时按实际座位数
                iCurrentSeating = iRealSeatCount;
            }
        }
        tvForceIns.setText(StringUtil.formatStringToMoney(String.valueOf(iForceIns)));
        tvForceInsSpec.setText(strForceInsSpec);
        // Commercial insurance is recalculated because iCurrentSeating may have just changed.
        calculateInsurance(mInsuranceType);
    }

    /**
     * 计算购车必缴费用(车船使用税)
     */
    private void calculateTravelTax() {
        int iAnnualTax = 0;// 年度费用
        String strTravelTaxSpec;// 描述
        // Upper bounds are inclusive. Exhaust at or below zero falls into the first band, but
        // calculateMustCost() replaces it with the real value first.
        if (fCurrentExhaust <= 1.0f) {// 排量1.0L及以下
            iAnnualTax = 300;
            strTravelTaxSpec = "1.0L（含）以下";
        } else if (fCurrentExhaust > 1.0f && fCurrentExhaust <= 1.6f) {// 排量1.0L~1.6L
            iAnnualTax = 420;
            strTravelTaxSpec = "1.0-1.6L（含）";
        } else if (fCurrentExhaust > 1.6f && fCurrentExhaust <= 2.0f) {// 排量1.6L~2.0L
            iAnnualTax = 480;
            strTravelTaxSpec = "1.6-2.0L（含）";
        } else if (fCurrentExhaust > 2.0f && fCurrentExhaust <= 2.5f) {// 排量2.0L~2.5L
            iAnnualTax = 900;
            strTravelTaxSpec = "2.0-2.5L（含）";
        } else if (fCurrentExhaust > 2.5f && fCurrentExhaust <= 3.0f) {// 排量2.5L~3.0L
            iAnnualTax = 1920;
            strTravelTaxSpec = "2.5-3.0L（含）";
        } else if (fCurrentExhaust > 3.0f && fCurrentExhaust <= 4.0f) {// 排量3.0L~4.0L
            iAnnualTax = 3480;
            strTravelTaxSpec = "3.0-4.0L（含）";
        } else {// 排量4.0L以上
            iAnnualTax = 5280;
            strTravelTaxSpec = "4.0L以上";
        }

        // Calendar.MONTH 从0开始，加一得到当前月份
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // 十二月按十一月计算
        if (currentMonth == 12) {
            currentMonth = 11;
        }

        // The rate is recomputed here because seating or exhaust may have just changed; the
        // purchase tax called below depends on it, so this line must stay before
        // calculatePurchaseTax().
        fPurchaseTaxRate = (fCurrentExhaust <= 1.6f && iCurrentSeating <= 9) ? fPurchaseTaxDefault : 1f;
        // Whole-month share of the annual tax still due this year. The integer division runs
        // before BigDecimal, so the result is already whole yuan. Example: March with 420 a year
        // gives (12 - 3) * 420 / 12 = 315; December is counted as November, giving 420 / 12 = 35.
        iTravelTax = new BigDecimal((12 - currentMonth) * iAnnualTax / 12).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        tvTravelTax.setText(StringUtil.formatStringToMoney(String.valueOf(iTravelTax)));
        tvTravelTaxSpec.setText(strTravelTaxSpec);
        calculatePurchaseTax();
    }

    private EditText etLicenseFee;

    /**
     * 计算购车必缴费用(牌照费用)
     */
    private void calculateLicenseFee() {
        etLicenseFee.setText(StringUtil.formatStringToMoney(String.valueOf(iLicenseFee)));
    }

    /**
     * 按计算器类型显示
     */
    private void showCalculator() {
        switch (mCalculatorType) {
            case FULL:
                showFullCalculator();
                break;
            case LOAN:
                showLoanCalculator();
                break;
            default:
                break;
        }
    }

    /**
     * 显示全款计算器
     */
    private void showFullCalculator() {
        // The key and id are the analytics labels for the full-payment calculator.
        // showLoanCalculator() sets the loan pair.
        strEventClickKey = "allpay";
        strEventClickId = "Calculator_allpay_click";
        switch (mCalculatorStatus) {
            case INIT:
                showInitView();
                break;
            case CALCULATE:
                showCalculateView();
                break;
            default:
                break;
        }
    }

    /**
     * 显示贷款计算器
     */
    private void showLoanCalculator() {
        strEventClickKey = "loan";
        strEventClickId = "Calculator_loan_click";
        switch (mCalculatorStatus) {
            case INIT:
                showInitView();
                break;
            case CALCULATE:
                showCalculateView();
                break;
            default:
                break;
        }
    }

    /**
     * 显示初始页面
     */
    private void showInitView() {
        initInitView();
        tvInitSelectCar.setText(getResources().getString(R.string.calculator_loan_select));
        etInitBareCarPrice.setText("");
        etInitBareCarPrice.addTextChangedListener(initBareCarPriceTextWatcher);
        etInitBareCarPrice.setOnEditorActionListener(initBareCarPriceEditorActionListener);
        setCalculatorButtonIsOk(false);
        setDefaultLoanParam();
        // The loan settings row is hidden for full payment and shown for loans.
        if (layoutInitLoanSet != null) {
            layoutInitLoanSet.setVisibility(mCalculatorType == CalculatorType.FULL ? View.GONE : View.VISIBLE);
        }
        layoutInitRoot.setVisibility(View.VISIBLE);
        tvCalculatorReset.setVisibility(View.GONE);
        if (layoutCalculateRoot != null) {
            layoutCalculateRoot.setVisibility(View.GONE);
        }
    }

    /**
     * 显示计算页面
     */
    private void showCalculateView() {
        initCalculateView();
        getCarSaleInfo();
        // The watcher is detached while the formatted price is written in code, so this write is
        // not handled as user input. It is attached again afterwards.
        etCalculateBareCarPrice.removeTextChangedListener(calculateBarePriceTextWatcher);
        etCalculateBareCarPrice.setText(StringUtil.formatStringToMoney(String.valueOf(iReferPrice)));
        etCalculateBareCarPrice.clearFocus();
        etCalculateBareCarPrice.addTextChangedListener(calculateBarePriceTextWatcher);
        if (TextUtils.isEmpty(strCarShowName)) {
            tvCalculateSelectCar.setText(R.string.calculator_loan_select);
        } else {
            tvCalculateSelectCar.setText(strCarShowName);
        }
        calculateMustCost();
        calculateInsurance(mInsuranceType);
        if (mCalculatorType == CalculatorType.LOAN) {
            // 未选择时使用默认还款期限和首付比例
            if (currentSelectDownRepaymentPeriod >= 0) {
                sbLoanRepaymentPeriod.setProgress(currentSelectDownRepaymentPeriod);
            } else {
                sbLoanRepaymentPeriod.setProgress(1);
            }
            DownRepaymentPeriodChange(sbLoanRepaymentPeriod.getProgress());
            if (currentSelectDownPaymentRatio >= 0) {
                sbLoanDownPaymentRatio.setProgress(currentSelectDownPaymentRatio);
            } else {
                sbLoanDownPaymentRatio.setProgress(3);
            }
            DownPaymentRatioChange(sbLoanDownPaymentRatio.getProgress());
            // Throws NumberFormatException if the rate field is empty or not a number.
            loaning_rate = Float.parseFloat(etLoanLoaningRate.getText().toString());
            layoutCalculateLoanSet.setVisibility(View.VISIBLE);
        } else {
            layoutCalculateLoanSet.setVisibility(View.GONE);
        }
        calculateTotalAmount();
        layoutCalculateRoot.setVisibility(View.VISIBLE);
        tvCalculatorReset.setVisibility(View.VISIBLE);
        if (layoutInitRoot != null) {
            layoutInitRoot.setVisibility(View.GONE);
        }
    }

    /**
     * 复位
     */
    private void reset() {
        mCalculatorStatus = CalculatorStatus.INIT;
        strSerialId = "";
        strCarId = "";
        strCarShowName = "";
        iReferPrice = -1;
        iShowReferPrice = -1;
        iCurrentSeating = -1;
        fCurrentExhaust = -1;
        strImagePath = "";
        // These defaults override the -1 values set just above.
        iCurrentSeating = 5;
        iRealSeatCount = 5;
        fCurrentExhaust = 1.5f;
        fRealExhaust = 1.5f;
        iIsImported = 0;
        initMustCost();
        initInsurance();
        resetLoanParam();
        resetTotalAmount();
        switch (mCalculatorType) {
            case FULL:
                showFullCalculator();
                break;
            case LOAN:
                showLoanCalculator();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化购车必缴费用
     */
    private void initMustCost() {
        tvTotalAmount.setText("");
        tvPurchaseTax.setText("");
        tvForceIns.setText("");
        tvForceInsSpec.setText("");
        tvTravelTax.setText("");
        tvTravelTaxSpec.setText("");
        etLicenseFee.setText("");
        // -1 marks each fee as not yet computed; calculateMustCost() replaces the license fee
        // marker with 500.
        iPurchaseTax = -1;
        iForceIns = -1;
        iTravelTax = -1;
        iLicenseFee = -1;
        closeMustCostDetailLayout();
    }

    /**
     * 初始化商业保险
     */
    private void initInsurance() {
        // 复原默认参数
        currentThird = -1;
        currentThirdSpec = null;
        currentDriver = -1;
        currentPassenger = -1;
        currentCarNick = -1;
        currentCarNickSpec = null;
        currentGlass = -1;
        iIsImported = 0;
        // 初始化选中项 默认全选
        initCheckBoxes();
        selectedSpecMap.clear();
        selectedSpecMap = new HashMap();
        if (checkBoxMap == null) {
            checkBoxMap = new HashMap<>();
        }
        // Every insurance checkbox starts checked, keyed by the string form of its view id.
        for (View view : checkboxList) {
            checkBoxMap.put(String.valueOf(view.getId()), true);
        }
        // 默认选中第一项
        if (tabInsuranceSelect != null && tabInsuranceSelect.getChildCount() > 0) {
            TabLayout.Tab tab = tabInsuranceSelect.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
        closeInsuranceDetailLayout();
    }

    /**
     * 恢复险种的默认显示样式
     */
    private void resetInsuranceStyle() {
        findViewById(R.id.iv_insurance_abatement).setEnabled(true);
        findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.car_compare_select_cc_not);
        tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#000000"));
        tvInsuranceAbatement.setTextColor(Color.parseColor("#000000"));
        findViewById(R.id.iv_insurance_car_robbery).setEnabled(true);
        findViewById(R.id.iv_insurance_car_robbery).setBackgroundResource(R.drawable.car_compare_select_cc_not);
        tvInsuranceCarRobberyLabel.setTextColor(Color.parseColor("#000000"));
        tvInsuranceCarRobbery.setTextColor(Color.parseColor("#000000"));
        findViewById(R.id.iv_insurance_glass_single).setEnabled(true);
        findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(R.drawable.car_compare_select_cc_not);
        ivGlassRightArrow.setImageResource(R.drawable.right_arrow);
        tvInsuranceGlassSingleLabel.setTextColor(Color.parseColor("#000000"));
        tvInsuranceGlassSingle.setTextColor(Color.parseColor("#000000"));
        tvInsuranceGlassSingleSpec.setTextColor(Color.parseColor("#8F9BB2"));
        findViewById(R.id.iv_insurance_water).setEnabled(true);
        findViewById(R.id.iv_insurance_water).setBackgroundResource(R.drawable.car_compare_select_cc_not);
        tvInsuranceWaterLabel.setTextColor(Color.parseColor("#000000"));
        tvInsuranceWater.setTextColor(Color.parseColor("#000000"));
        findViewById(R.id.iv_insurance_car_nick).setEnabled(true);
        findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(R.drawable.car_compare_select_cc_not);
        ivCarNickRightArrow.setImageResource(R.drawable.right_arrow);
        tvInsuranceCarNickLabel.setTextColor(Color.parseColor("#000000"));
        tvInsuranceCarNick.setTextColor(Color.parseColor("#000000"));
        tvInsuranceCarNickSpec.setTextColor(Color.parseColor("#8F9BB2"));
    }

    /**
     * 初始化险种选择框
     */
    private void initCheckBoxes() {
        // Tagged checkbox views are looked up only once, while the list is empty; click listeners
        // are reassigned on every call.
        if (checkboxList == null || checkboxList.size() <= 0) {
            checkboxList = Tool.getViewsByTag(layoutInsuranceDetail, "insurance_cb");
        }
        for (View view : checkboxList) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 初始化贷款参数
     */
    private void resetLoanParam() {
        // -1 means no user choice; showCalculateView() then uses the default seek bar positions.
        currentSelectDownPaymentRatio = -1;
        currentSelectDownRepaymentPeriod = -1;
        setDefaultLoanParam();
    }

    private void resetTotalAmount() {
    }

    /**
     * 计算
     */
    private void doCalculate() {
        Map<String, String> params = new HashMap<>();
        // The soft keyboard is hidden before the result view replaces the input page.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInitBareCarPrice.getWindowToken(), 0);
        }
        String tmpStr;
        // Empty input is treated as "0" and ends in the zero branch below.
        if (TextUtils.isEmpty(etInitBareCarPrice.getText())) {
            tmpStr = "0";
        } else {
            tmpStr = etInitBareCarPrice.getText().toString().trim();
        }

        if (!TextUtils.isEmpty(tmpStr)) {
            // Thousands separators from formatted money text are removed before parsing.
            // Integer.parseInt still throws on any other non-digit or on a value above 2147483647.
            if (tmpStr.contains(",")) {
                tmpStr = tmpStr.replaceAll(",", "");
            }
            if (TextUtils.isEmpty(tmpStr)) {
                tmpStr = "0";
            }
            // A zero price clears the field and keeps the calculate button disabled; the status
            // stays INIT.
            if (Integer.parseInt(tmpStr) == 0) {
                etInitBareCarPrice.setText("");
                setCalculatorButtonIsOk(false);
            } else {
                mCalculatorStatus = CalculatorStatus.CALCULATE;
                iReferPrice = Integer.parseInt(tmpStr);
                // Both values are read from config on every calculation, with defaults of 500 and
                // 1.0.
                String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(this).getConfigDao());
                iLicenseFee = Integer.parseInt(strTemp);
                fPurchaseTaxDefault = Float.parseFloat(ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(this).getConfigDao()));

                // Before the first calculation the car is assumed to have 5 seats and 1.5L, until
                // a specific car is chosen.
                iCurrentSeating = 5;
                iRealSeatCount = 5;
                fCurrentExhaust = 1.5f;
                fRealExhaust = 1.5f;
                iIsImported = 0;
                showCalculateView();
                isOnSale = 0;
                isSupportFinance = 0;
                getRecommendSerials();
                setupButton();
                // Analytics event for tapping calculate on the home page, then a record of the
                // entered price with car id -1.
                params.put("homepage", "计算");
                StatisticalCollection.onEventEx(this,
                        "Calculator_homepage_click",
                        params, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
                tvCalculatorReset.setVisibility(View.VISIBLE);
                StatisticalCollection.collectCarCalcDetail("-1", String.valueOf(iReferPrice));
            }
        }
    }

    /**
     * 计算购车必缴费用——主要函数
     */
    private void calculateMustCost() {
        // A negative price, such as the -1 set by reset(), is clamped to 0, so the purchase tax
        // below comes out as 0.
        if (iReferPrice <= 0) {
            iReferPrice = 0;
        }
        fPurchaseTaxRate = fPurchaseTaxRate <= 0 ? fPurchaseTaxDefault : fPurchaseTaxRate;
        // Zero or negative seating and exhaust fall back to the real vehicle values.
        iCurrentSeating = iCurrentSeating <= 0 ? iRealSeatCount : iCurrentSeating;
        fCurrentExhaust = fCurrentExhaust <= 0 ? fRealExhaust : fCurrentExhaust;
        if (fCurrentExhaust <= 1.6f && iCurrentSeating <= 9) {
            fPurchaseTaxRate = fPurchaseTaxDefault;
        }
        // -1 is the "not set" marker from initMustCost(); this falls back to 500, the same default
        // used for the calc_licensefee config.
        if (iLicenseFee < 0) {
            iLicenseFee = 500;
        }
        // Order matters. Travel tax resets the purchase tax rate and calls calculatePurchaseTax()
        // again, so the purchase tax shown is the one computed last. Force insurance may change
        // iCurrentSeating, which then feeds the later steps.
        calculatePurchaseTax(); // 购车必缴费用(车辆购置税)
        calculateForceIns();    // 购车必缴费用(交强险)
        calculateTravelTax();   // 购车必缴费用(车船使用税)
        calculateLicenseFee();  // 购车必缴费用(牌照费用)
        calculateMustCostTotalAmount(); // 购车必缴费用(总金额)
    }
}
