package com.mivanix.maiche.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CalculationCarBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Cost calculator screen with full-payment or loan modes. It starts in INIT when no car is known
 * and in CALCULATE otherwise. It listens to both loan seek bars itself.
 */
@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    @ViewComponent(clickEventSource = true, id = R.id.calculator_title_reset)
    private TextView tvCalculatorReset;
    private CalculatorStatus mCalculatorStatus; // 计算器状态
    private CalculatorType mCalculatorType = CalculatorType.FULL; // 计算器模式
    private InsuranceType mInsuranceType = InsuranceType.ALL;
    private String strSerialId;
    private String strCarId;
    private String strCarShowName;
    private String strImagePath;
    private int iReferPrice; // 指导价格
    private int iShowReferPrice; // 为计算器显示的指导价格
    private int iRealSeatCount; // 真实的车辆座位数（用于获取默认选项）
    private int iCurrentSeating; // 车辆座位数
    private float fRealExhaust; // 真实的指定车型的车辆排量
    private float fPurchaseTaxDefault; // 默认购置税税率
    private float fCurrentExhaust; // 车辆偏移排量
    private int iIsImported; // 车辆是否进口
    private int iPurchaseTax; // 购置税
    private int iForceIns; // 交强险
    private int iTravelTax; // 车船税
    private int iLicenseFee; // 上牌费
    /**
     * Insurance selections use -1 to mean nothing chosen yet. Their spec strings use null for the
     * same.
     */
    private int currentThird, currentDriver, currentPassenger;
    private int currentCarNick;
    private float currentGlass;
    private String currentThirdSpec, currentCarNickSpec;
    private TextView tvInitCalculate;
    private EditText etInitBareCarPrice;
    private TextView tvInitSelectCar;
    private LinearLayout layoutInitRoot;
    private LinearLayout layoutInitLoanSet;
    private SeekBar sbLoanDownPaymentRatio;
    private List<TextView> textview_down_payment_ratios;
    private TextView tvDownPaymentRatio0;
    private TextView tvDownPaymentRatio10;
    private TextView tvDownPaymentRatio20;
    private TextView tvDownPaymentRatio30;
    private TextView tvDownPaymentRatio40;
    private TextView tvDownPaymentRatio50;
    private TextView tvDownPaymentRatio60;
    private TextView tvDownPaymentRatio70;
    private SeekBar sbLoanRepaymentPeriod;
    private List<TextView> textview_down_repayment_periods;
    private TextView tvRepaymentPeriod1;
    private TextView tvRepaymentPeriod2;
    private TextView tvRepaymentPeriod3;
    private TextView tvRepaymentPeriod4;
    private TextView tvRepaymentPeriod5;
    private EditText etLoanLoaningRate;
    private int currentSelectDownRepaymentPeriod;
    private int currentSelectDownPaymentRatio;
    private float downPaymentRatio;
    private int downRepaymentPeriod;
    private float loaning_rate;

    private enum CalculatorType {
        FULL, // 全款
        LOAN  // 贷款
    }

    private enum CalculatorStatus {
        INIT,  // 初始状态
        CALCULATE // 计算器状态
    }

    private enum InsuranceType {
        ALL, // 全部
        BASIC, // 基础
        ECONOMY // 经济
    }

    /**
     * Resets every cost and selection to its default, then resolves the car from the intent or
     * from saved calculation data. It sets the visibility of tvCalculatorReset, so it must run
     * after that view is bound.
     */
    private void initData() {
        mCalculatorType = CalculatorType.FULL;
        mInsuranceType = InsuranceType.ALL;
        // -1 marks each fee as not computed yet. The license fee is overwritten from config a few
        // lines below.
        iPurchaseTax = -1;
        iForceIns = -1;
        iTravelTax = -1;
        iLicenseFee = -1;
        currentThird = -1;
        currentThirdSpec = null;
        currentDriver = -1;
        currentPassenger = -1;
        currentCarNick = -1;
        currentCarNickSpec = null;
        currentGlass = -1f;
        //贷款相关数据初始化
        currentSelectDownPaymentRatio = 3;
        currentSelectDownRepaymentPeriod = 1;
        // The indexes above and these values must stay paired. Down-payment index 3 is the 30%
        // label, matching 0.3. Period index 1 is the second period label, matching 2.
        downPaymentRatio = 0.3f;
        downRepaymentPeriod = 2;
        loaning_rate = 4.75f;

        strSerialId = getIntent().getStringExtra("calculatorSerialId");
        strCarId = getIntent().getStringExtra("calculatorCarId");
        // Integer.parseInt throws if the config value is not a whole number. The "500" default
        // applies only when the key is absent.
        String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(this).getConfigDao());
        iLicenseFee = Integer.parseInt(strTemp);

        fPurchaseTaxDefault = Float.parseFloat(ConfigUtil.getConfig(MaiCheApplication.mApp,
                "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(this).getConfigDao()));

        // With no car id in the intent, the calculator falls back to the first record from
        // getCalculationCarTop1. With no record at all, it stays in INIT.
        if (TextUtils.isEmpty(strCarId)) {
            CalculationCarBean calculationCarBean = CarBasicImpl.getInstance(this).getCalculationCarTop1();
            if (null != calculationCarBean) {
                mCalculatorStatus = CalculatorStatus.CALCULATE;
                strSerialId = calculationCarBean.getSerialID();
                strCarId = calculationCarBean.getCarID();
                strCarShowName = calculationCarBean.getCarName();

                // This stored price is parsed as a whole number as is. It does not get the ×10000
                // scaling applied to the intent extra below. A decimal string here throws.
                iReferPrice = Integer.parseInt(calculationCarBean.getCarReferPrice());
                iShowReferPrice = iReferPrice;
                iRealSeatCount = getFormatSeatCount(calculationCarBean.getSeatCount());
                // Zero or negative seat counts fall back to 5 seats for defaults. The real count
                // is still kept separately in iRealSeatCount.
                iCurrentSeating = iRealSeatCount <= 0 ? 5 : iRealSeatCount;
                //根据车型数据设置底层排量
                fRealExhaust = Float.parseFloat(calculationCarBean.getCarExhaust());
                // Zero or negative exhaust falls back to 1.5. fRealExhaust keeps the raw value.
                fCurrentExhaust = fRealExhaust <= 0 ? 1.5f : fRealExhaust;
                //根据车型数据设置底层进口车数据
                iIsImported = Integer.parseInt(calculationCarBean.getIsImported());

                strImagePath = calculationCarBean.getImagePath();
                tvCalculatorReset.setVisibility(View.VISIBLE);
            } else {
                // 状态需要切换到初始状态.
                mCalculatorStatus = CalculatorStatus.INIT;
                // Placeholder id with an empty serial id. iReferPrice -1 marks that no price is
                // known yet.
                strCarId = "discoverCarId";
                strSerialId = "";
                iReferPrice = -1;
                // INVISIBLE, not GONE, so the title layout keeps its spacing while reset is
                // unavailable.
                tvCalculatorReset.setVisibility(View.INVISIBLE);
            }
        } else {
            mCalculatorStatus = CalculatorStatus.CALCULATE;
            tvCalculatorReset.setVisibility(View.VISIBLE);
            strCarShowName = android.text.TextUtils.concat(getIntent().getStringExtra("calculatorSerialName"), " ",
                    getIntent().getStringExtra("calculatorCarName")).toString();
            // A missing or empty extra falls back to "0", giving a price of 0.
            strTemp = "0";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("calculatorReferPrice"))) {
                strTemp = getIntent().getStringExtra("calculatorReferPrice");
            }
            // The extra is scaled by 10000 and rounded half-up to a whole number. For example
            // "12.98" gives 129800. The rounding absorbs float error such as 129799.99.
            iReferPrice = new BigDecimal(Float.parseFloat(strTemp) * 10000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            iShowReferPrice = iReferPrice;

            // A missing seat count becomes -10, which is non-positive. iCurrentSeating then falls
            // back to 5 below.
            strTemp = "-10";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("calculatorSeatCount"))) {
                strTemp = getIntent().getStringExtra("calculatorSeatCount");
            }
            iRealSeatCount = getFormatSeatCount(strTemp);
            iCurrentSeating = iRealSeatCount <= 0 ? 5 : iRealSeatCount;
            // A missing exhaust defaults straight to 1.5. A supplied zero or negative value is
            // still replaced by 1.5 below.
            strTemp = "1.5";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("calculatorExhaust"))) {
                strTemp = getIntent().getStringExtra("calculatorExhaust");
            }
            fRealExhaust = Float.parseFloat(strTemp);
            fCurrentExhaust = fRealExhaust <= 0 ? 1.5f : fRealExhaust;

            strTemp = "0";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("calculatorIsImported"))) {
                strTemp = getIntent().getStringExtra("calculatorIsImported");
            }
            iIsImported = Integer.parseInt(strTemp);

            strImagePath = getIntent().getStringExtra("calculatorSerialPhoto");
            //保存历史数据
            saveCalculationData(strSerialId, getIntent().getStringExtra("calculatorSerialName"),
                    getIntent().getStringExtra("calculatorSerialPhoto"));

            //按CarID统计计算器使用
            StatisticalCollection.collectCarCalcDetail(strCarId, String.valueOf(iReferPrice));
        }
    }


    /**
     * On first use this inflates the INIT layout from its ViewStub and wires every control. Later
     * calls only rebind the loan controls on the already inflated root. The branch on
     * layoutInitRoot guards against inflating the stub twice. A stub is gone from the hierarchy
     * after its first inflate.
     */
    private void initInitView() {
        if (null != layoutInitRoot) {
            layoutInitLoanSet = (LinearLayout) layoutInitRoot.findViewById(R.id.layout_calculator_init_loan_set);
            sbLoanDownPaymentRatio = (SeekBar) layoutInitLoanSet.findViewById(R.id.sb_loan_down_payment_ratio);
            sbLoanDownPaymentRatio.setOnSeekBarChangeListener(this);
            // The list is rebuilt on every call so labels never pile up. Labels are added from 0%
            // to 70%, so list index n is the n×10% label. This order matches
            // currentSelectDownPaymentRatio.
            textview_down_payment_ratios = new ArrayList<>();
            tvDownPaymentRatio0 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_0);
            textview_down_payment_ratios.add(tvDownPaymentRatio0);
            tvDownPaymentRatio10 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_10);
            textview_down_payment_ratios.add(tvDownPaymentRatio10);
            tvDownPaymentRatio20 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_20);
            textview_down_payment_ratios.add(tvDownPaymentRatio20);
            tvDownPaymentRatio30 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_30);
            textview_down_payment_ratios.add(tvDownPaymentRatio30);
            tvDownPaymentRatio40 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_40);
            textview_down_payment_ratios.add(tvDownPaymentRatio40);
            tvDownPaymentRatio50 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_50);
            textview_down_payment_ratios.add(tvDownPaymentRatio50);
            tvDownPaymentRatio60 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_60);
            textview_down_payment_ratios.add(tvDownPaymentRatio60);
            tvDownPaymentRatio70 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_70);
            textview_down_payment_ratios.add(tvDownPaymentRatio70);
            sbLoanRepaymentPeriod = (SeekBar) layoutInitLoanSet.findViewById(R.id.sb_loan_repayment_period);
            sbLoanRepaymentPeriod.setOnSeekBarChangeListener(this);
            // Period labels are added in order 1 to 5, so index 1 is the second label. This
            // matches currentSelectDownRepaymentPeriod.
            textview_down_repayment_periods = new ArrayList<>();
            tvRepaymentPeriod1 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_1);
            textview_down_repayment_periods.add(tvRepaymentPeriod1);
            tvRepaymentPeriod2 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_2);
            textview_down_repayment_periods.add(tvRepaymentPeriod2);
            tvRepaymentPeriod3 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_3);
            textview_down_repayment_periods.add(tvRepaymentPeriod3);
            tvRepaymentPeriod4 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_4);
            textview_down_repayment_periods.add(tvRepaymentPeriod4);
            tvRepaymentPeriod5 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_5);
            textview_down_repayment_periods.add(tvRepaymentPeriod5);
            etLoanLoaningRate = (EditText) layoutInitLoanSet.findViewById(R.id.editText_loan_loaning_rate);
            // Called last, once the rate field has been bound.
            onLoanRatechange();
        } else {
            ViewStub viewStubInit = (ViewStub) findViewById(R.id.viewstub_calculator_init);
            // inflate() replaces the stub in the hierarchy. layoutInitRoot is kept so this branch
            // is not reached again.
            layoutInitRoot = (LinearLayout) viewStubInit.inflate();

            layoutInitRoot.findViewById(R.id.layout_calculator_bareCarPrice).setOnClickListener(this);
            etInitBareCarPrice = (EditText) layoutInitRoot.findViewById(R.id.et_calculator_init_bareCarPrice);
            etInitBareCarPrice.setOnClickListener(this);

            layoutInitRoot.findViewById(R.id.layout_calculator_init_selectcar).setOnClickListener(this);
            tvInitSelectCar = (TextView) layoutInitRoot.findViewById(R.id.tv_calculator_init_selectcar);
            tvInitCalculate = (TextView) layoutInitRoot.findViewById(R.id.tv_calculator_init_calculate);
            tvInitCalculate.setOnClickListener(this);

            layoutInitLoanSet = (LinearLayout) layoutInitRoot.findViewById(R.id.layout_calculator_init_loan_set);
            sbLoanDownPaymentRatio = (SeekBar) layoutInitLoanSet.findViewById(R.id.sb_loan_down_payment_ratio);
            sbLoanDownPaymentRatio.setOnSeekBarChangeListener(this);
            textview_down_payment_ratios = new ArrayList<>();
            tvDownPaymentRatio0 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_0);
            textview_down_payment_ratios.add(tvDownPaymentRatio0);
            tvDownPaymentRatio10 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_10);
            textview_down_payment_ratios.add(tvDownPaymentRatio10);
            tvDownPaymentRatio20 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_20);
            textview_down_payment_ratios.add(tvDownPaymentRatio20);
            tvDownPaymentRatio30 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_30);
            textview_down_payment_ratios.add(tvDownPaymentRatio30);
            tvDownPaymentRatio40 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_40);
            textview_down_payment_ratios.add(tvDownPaymentRatio40);
            tvDownPaymentRatio50 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_50);
            textview_down_payment_ratios.add(tvDownPaymentRatio50);
            tvDownPaymentRatio60 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_60);
            textview_down_payment_ratios.add(tvDownPaymentRatio60);
            tvDownPaymentRatio70 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_down_payment_ratio_70);
            textview_down_payment_ratios.add(tvDownPaymentRatio70);
            sbLoanRepaymentPeriod = (SeekBar) layoutInitLoanSet.findViewById(R.id.sb_loan_repayment_period);
            sbLoanRepaymentPeriod.setOnSeekBarChangeListener(this);
            textview_down_repayment_periods = new ArrayList<>();
            tvRepaymentPeriod1 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_1);
            textview_down_repayment_periods.add(tvRepaymentPeriod1);
            tvRepaymentPeriod2 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_2);
            textview_down_repayment_periods.add(tvRepaymentPeriod2);
            tvRepaymentPeriod3 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_3);
            textview_down_repayment_periods.add(tvRepaymentPeriod3);
            tvRepaymentPeriod4 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_4);
            textview_down_repayment_periods.add(tvRepaymentPeriod4);
            tvRepaymentPeriod5 = (TextView) layoutInitLoanSet.findViewById(R.id.tv_loan_repayment_period_5);
            textview_down_repayment_periods.add(tvRepaymentPeriod5);
            etLoanLoaningRate = (EditText) layoutInitLoanSet.findViewById(R.id.editText_loan_loaning_rate);
            // Called last, once the rate field has been bound.
            onLoanRatechange();
        }
    }

}
