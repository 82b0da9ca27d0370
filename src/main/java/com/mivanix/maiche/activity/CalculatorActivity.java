/*
 * Computes the cost of buying a car, paid in full or on a loan, from a bare price plus fixed fees
 * and optional insurance items. initData sets the status from intent extras, a stored last car or
 * neither, and two lazily inflated pages follow it: a price entry page for INIT and a results page
 * for CALCULATE, both of which rebind one shared set of loan-setting fields. On the results page,
 * edits flow through calculateMustCost and calculateInsurance into calculateTotalAmount, which
 * writes the totals for the current type. checkBoxMap and selectedSpecMap keep insurance choices
 * across recalculations. Two GET requests supply sale flags for the buy button and recommended
 * series for a horizontal list.
 */
package com.mivanix.maiche.activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.view.CalculatorCountView;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.ViewStub;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.maiche.bean.CalculationCarBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import java.math.BigDecimal;
import java.util.ArrayList;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.util.Map;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.inputmethod.InputMethodManager;
import com.mivanix.maiche.utils.Tool;
import java.util.Calendar;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import java.math.RoundingMode;
import java.util.Iterator;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.utils.URLs;
import java.util.LinkedHashMap;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.bean.CalculatorInsuranceBean;
import com.mivanix.maiche.bean.CalculatorMustCostBean;
import com.mivanix.maiche.bean.CalculatorPaymentBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import java.lang.reflect.Field;
import com.mivanix.maiche.bean.CalculatorResultBean;
import com.mivanix.maiche.utils.CalculatorExplainDialogHelper;

/**
 * Calculator screen covering full payment and loan purchases. It shows the purchase cost, the
 * insurance cost and the loan cost for the entered price.
 * Cost calculator screen with full-payment or loan modes. It starts in INIT when no car is known
 * and in CALCULATE otherwise. It listens to both loan seek bars itself.
 * 购车计算器
 * This is the price calculator screen with a full-payment mode and a loan mode. One onClick
 * handles every clickable view, matching some views by field reference and others by id.
 */
@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Tag passed to Logger when a JSON answer cannot be read.
     */
    private static final String LOG_TAG = "CalculatorActivityV2";
    //type of calculator mode
    /**
     * FULL is full payment and LOAN is a loan. Only LOAN shows the loan settings rows.
     * Selects full payment or loan display in calculateTotalAmount.
     * FULL is the default. The type picks the buy button text and the finance flag sent with
     * recommendations.
     */
    private enum CalculatorType {
        FULL,  //全款
        LOAN   //贷款
    }
    //type of insurance mode
    /**
     * 保险种类
     * Package type that supplies the default checked state for items without an explicit
     * checkBoxMap entry.
     */
    private enum InsuranceType {
        ALL,    //全险
        BASIC,   //基本险
        ECONOMY  //经济险
    }
    //status of calculator
    /**
     * INIT shows the price entry page and CALCULATE shows the results page. Either status applies
     * to both calculator types.
     * INIT suppresses every total calculation; CALCULATE allows it.
     * The change handlers recompute totals only in CALCULATE.
     */
    private enum CalculatorStatus {
        INIT,      //初始状态
        CALCULATE  //已计算状态
    }

    /**
     * Request code for the car chooser that selectCar starts; onActivityResult acts only on
     * results that carry this code together with RESULT_OK.
     */
    public static final int REQUSET_SELECTCAR = 1010;

    /**
     * onClick matches these four title views by field reference, and this class never calls
     * setOnClickListener on them, so their clicks arrive through the annotation binding.
     */
    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView ivCancel;
    @ViewComponent(clickEventSource = true, id = R.id.calculator_title_full)
    private TextView tvCalculatorFull;
    @ViewComponent(clickEventSource = true, id = R.id.calculator_title_loan)
    private TextView tvCalculatorLoan;
    @ViewComponent(clickEventSource = true, id = R.id.calculator_title_reset)
    private TextView tvCalculatorReset;
    /**
     * Stays null until the init ViewStub is inflated; initInitView tests it to choose between
     * inflating the stub and only rebinding the loan-settings views.
     */
    private LinearLayout layoutInitRoot;
    /**
     * Null until initCalculateView inflates the calculate ViewStub; reset and calculateTotalAmount
     * reach views through it, so they rely on the results page having been built.
     */
    private LinearLayout layoutCalculateRoot;  // 计算器界面根布局

    private TextView tvMonthCostTitle;  // 月供标题
    private TextView tvMonthCost;  // 月供费用
    private TextView tvInterest;  // 利息
    /**
     * Shows the grand total; calculateTotalAmount hands it a rounded int through
     * showNumberWithAnimation in both modes.
     */
    private CalculatorCountView tvTotalAmount;  // 计算结果底部总金额
    private LinearLayout layoutInitLoanSet;
    private LinearLayout layoutCalculateLoanSet;  // 计算器界面贷款设置布局
    /**
     * Shared by both pages: initInitView and initCalculateView each rebind this bar, the period
     * bar, the two label lists and the rate field to their own loan-settings block, because both
     * layouts use the same ids. Whichever page was set up last owns these fields.
     */
    private SeekBar sbLoanDownPaymentRatio;  // 首付比例
    private TextView tvDownPaymentRatio0;  // 首付比例0%
    private TextView tvDownPaymentRatio10;  // 首付比例10%
    private TextView tvDownPaymentRatio20;  // 首付比例20%
    private TextView tvDownPaymentRatio30;  // 首付比例30%
    private TextView tvDownPaymentRatio40;  // 首付比例40%
    private TextView tvDownPaymentRatio50;  // 首付比例50%
    private TextView tvDownPaymentRatio60;  // 首付比例60%
    private TextView tvDownPaymentRatio70;  // 首付比例70%
    /**
     * Written only in loan mode; it holds the down payment plus all must-cost fees and insurance,
     * not just the price share.
     */
    private TextView tvDownPaymentPrice;  // 首付费用
    private SeekBar sbLoanRepaymentPeriod;  // 还款年限
    private TextView tvRepaymentPeriod1;  // 还款年限1年
    private TextView tvRepaymentPeriod2;  // 还款年限2年
    private TextView tvRepaymentPeriod3;  // 还款年限3年
    private TextView tvRepaymentPeriod4;  // 还款年限4年
    private TextView tvRepaymentPeriod5;  // 还款年限5年
    /**
     * The text is checked twice: textWathcerForEtLoanRate validates every edit, and the Done
     * handler set in onLoanRatechange validates again when the user confirms.
     */
    private EditText etLoanLoaningRate;  // 贷款利率
    private EditText etInitBareCarPrice;
    private TextView tvInitCalculate;
    private EditText etCalculateBareCarPrice;  // 输入的裸车价
    private TextView tvPurchaseTax;
    private ImageView ivPurchaseTaxSave;  // 车辆购置税保存(节能汽车减半征收)

    /**
     * Filled in order from 0% to 70%, so index i is the i×10% label; DownPaymentRatioChange takes
     * the seek bar progress as this index and parses the label text for the ratio.
     */
    private List<TextView> textview_down_payment_ratios;
    /**
     * Filled in order from 1 to 5 years, so index i holds the label for i+1 years;
     * DownRepaymentPeriodChange parses the chosen label for the period.
     */
    private List<TextView> textview_down_repayment_periods;  // 首付比例/月数

    /**
     * Natural height of the must-cost detail, measured once when the results page is inflated; the
     * open and close animations run between 0 and this value.
     */
    private int muchCostDetailHeight;
    /**
     * Natural height of the insurance detail, measured right after its height was forced to 0, and
     * used the same way by the insurance open and close animations.
     */
    private int muchInsuranceDetailHeight;
    private LinearLayout layoutMustCostDetail;
    private LinearLayout layoutInsuranceDetail;
    private RelativeLayout layoutTravelTax;
    private RelativeLayout layoutLicenseFee;
    private EditText etLicenseFee;  // 上牌费用; 登记费
    private ImageView ivLicenseFeeEdit;
    private RelativeLayout layoutForceIns;

    private ImageView ivMustCostDropIcon;

    private ImageView ivInsuranceDropIcon;

    private TabLayout tabInsuranceSelect;  // 保险选择控件
    private RelativeLayout layoutInsuranceCarNick;
    private RelativeLayout layoutInsuranceGlassSingle;
    private RelativeLayout layoutInsuranceDriver;
    private RelativeLayout layoutInsurancePassenger;
    private RelativeLayout layoutInsuranceThird;
    private ImageView ivCarNickRightArrow;
    private ImageView ivGlassRightArrow;
    private TextView tvForceIns;
    private TextView tvForceInsSpec;
    private TextView tvTravelTax;
    private TextView tvTravelTaxSpec;
    private TextView tvInsuranceCarNickLabel;
    private TextView tvInsuranceGlassSingleLabel;
    private TextView tvInsuranceWaterLabel;
    private TextView tvInsuranceCarRobberyLabel;
    private TextView tvInsuranceAbatementLabel;
    private TextView tvInsuranceThird;
    private TextView tvInsuranceCarNick;
    private TextView tvInsuranceGlassSingle;
    private TextView tvInsuranceWater;
    private TextView tvInsuranceCarRobbery;
    private TextView tvInsuranceAbatement;
    private TextView tvInsuranceDriver;
    private TextView tvInsurancePassenger;
    private TextView tvInsuranceCarLoss;
    private TextView tvInsuranceSelfIgnition;

    private TextView tvInsuranceThirdSpec;
    private TextView tvInsuranceTotalAmount;
    private TextView tvInsuranceDriverSpec;
    private TextView tvInsurancePassengerSpec;
    private TextView tvInsuranceCarNickSpec;
    private TextView tvInsuranceGlassSingleSpec;
    private TextView tvMustCostTotalAmount;

    private LinearLayout layoutItemRecommend;
    private LinearLayout layoutRecommendCars;  // 车型推荐view

    //选择车型&直接购买
    private TextView tvCalculateSelectCar;  // 选择车型到计算器计算
    private TextView tvInitSelectCar;
    private TextView tvSaveButton;  // 存一笔
    private TextView tvBuyCarButton;  // 购车按钮

    //选择车型字段
    private String strCarId;  // 内部id
    private String strCarShowName;  // 界面显示的车型名称
    private String strImagePath;  // 车型图片路径
    private String strSerialId;  // 车系id
    //点击车型统计
    private String strEventClickId;  // 统计代码
    private String strEventClickKey;

    //全款贷款字段
    /**
     * 计算器模式
     * 计算器类型
     * The screen starts in full-payment mode, matching the full tab being selected.
     */
    private CalculatorType mCalculatorType = CalculatorType.FULL;
    //险种选择字段
    private InsuranceType mInsuranceType = InsuranceType.ALL;
    //计算器状态字段
    private CalculatorStatus mCalculatorStatus;  // 计算状态

    /**
     * Every view tagged "insurance_cb" under the insurance detail, collected once by
     * initCheckBoxes. Refilling checkBoxMap from this list is how the ALL type marks every item
     * ticked.
     */
    private List<View> checkboxList;

    //成见选择车型之后弹出的Alert窗口
    private AlertDialog specSelectDialog;
    private final String SELECT_THIRD = "third";
    private final String SELECT_THIRD_SPEC = "third_spec";
    private final String SELECT_DRIVER = "driver";
    private final String SELECT_PASSENGER = "passenger";
    private final String SELECT_CAR_NICK = "car_nick";
    private final String SELECT_CAR_NICK_SPEC = "car_nick_spec";
    private final String SELECT_GLASS = "glass";
    private final String SELECT_INSURANCE_TYPE = "select_insurance_type";
    private final String CHECKBOX_STATUS = "checkbox_status";
    //选择对话框的选择状态
    /**
     * Insurance selections use -1 to mean nothing chosen yet. Their spec strings use null for the
     * same.
     * 当前选中的三者险
     */
    private int currentThird;
    /**
     * Label text such as "20万", looked up in R.array.third_insurance_labels to find the premium,
     * so a change of seat band re-prices the same coverage.
     */
    private String currentThirdSpec;  // 当前选中的第三者责任险详细信息
    private int currentDriver;  // 当前选中的司机座位险
    private int currentPassenger;  // 当前选中的乘客座位险
    private int currentCarNick;  // 当前选中的车身油漆险
    private String currentCarNickSpec;  // 当前选中的车身油漆险详细信息


    /**
     * Glass rate; calculateGlassSingleInsurance and the dialog handler both treat 0.0019 as
     * domestic glass and any other value as imported.
     */
    private float currentGlass;  // 当前选中的国产、进口玻璃险

    //点击对话框之前的险种选择状态
    /**
     * The values are mixed types. For example, "select_insurance_type" holds the selected tab
     * position as an Integer.
     * 已选车方案
     * Chosen specs keyed "third", "third_spec", "driver", "passenger", "glass", "car_nick" and
     * "car_nick_spec". Numeric entries are read through String.valueOf and then parsed.
     * Receives the current flags under "checkbox_status" after every checkbox click.
     */
    private HashMap<String, Object> selectedSpecMap;

    //点击对话框之前保存的复选框选择状态
    /**
     * Checked state per checkbox, keyed by String.valueOf of the view id.
     * Keyed by String.valueOf of a checkbox view id. A missing key means the box uses its
     * default state.
     * checkbox状态集合
     * Selection flags keyed by the view id as a string. The third-party and car-loss entries, and
     * the abatement entry, are unboxed directly on click. They must be present before those boxes
     * are clicked, or a NullPointerException follows. Every other entry counts as unselected when
     * absent.
     */
    private HashMap<String, Boolean> checkBoxMap;

    private final String DISABLE_INSURANCE_TEXT_COLOR = "#C5D0E5";
    private final String ENABLE_INSURANCE_TEXT_COLOR = "#000000";
    private final String INSURANCE_SPEC_TEXT_COLOR = "#8F9BB2";
    //险种选择标签
    private String tabInsuranceSelectLabels[] = {"全险", "基本险", "经济险"};

    //获取基础数据
    /**
     * 指导价格
     * This holds the bare car price parsed from the input field. Empty input gives 0.
     * 参考价格
     * 车型的参考价格
     */
    private int iReferPrice;
    /**
     * Prorated over the rest of the year by calculateTravelTax; -1 until the first calculation.
     */
    private int iTravelTax;  // 车船税
    /**
     * 上牌费
     * This holds the comma-free license fee, kept within 0–10000 by the field's text watcher.
     * 登记费用
     */
    private int iLicenseFee;
    //一车一价数据
    private int iRealSeatCount;  // 真实的车辆座位数（用于获取默认选项）; 属性座位数量,有可能为0
    /**
     * Kept apart from fCurrentExhaust so a user pick can fall back to the car's own value;
     * calculateMustCost and the dialog use it when the current value is 0 or below.
     */
    private float fRealExhaust;  // 真实的指定车型的车辆排量; 属性排气量,有可能为0
    /**
     * 1 for imported glass, 0 for domestic; the glass rate is derived from this flag and the seat
     * band on each insurance recalculation.
     */
    private int iIsImported;  // 车辆是否进口; 是否进口玻璃
    //显示车辆指导价
    private int iShowReferPrice;  // 为计算器显示的指导价格; 显示在界面上的参考价格
    /**
     * -1 marks "not calculated yet"; initData and initMustCost set that marker and
     * calculatePurchaseTax replaces it.
     */
    private int iPurchaseTax;  // 购置税
    /**
     * 950 below 6 seats and 1100 otherwise, set by calculateForceIns; -1 before that.
     */
    private int iForceIns;  // 交强险
    //购置价
    private int iMustCostTotalAmount;
    //贷款额
    private int iLoanTotalAmount;
    //保险计算结果
    private int iCarLossIns;  // 车损险（车辆损失险）
    private int iWaterIns;  // 涉水行驶损失险
    /**
     * 第三方 附加险 免赔险
     * Premiums shown in a row's amount text while its box is checked; an unchecked row always
     * shows "0".
     */
    private int iAbatementIns;
    /**
     * Keeps the chosen third-party premium even while its box is unticked, so checkboxOnClick can
     * show it again on a re-tick without recomputing, and abatement can still be based on it.
     */
    private int iThirdIns;  // 第三方险（第三方责任保险）
    private int iDriverIns;  // 司机座位责任险
    private int iPassengerIns;  // 乘客座位责任险
    private int iCarNickIns;  // 车身划痕险
    private int iGlassSingleIns;  // 国产（进口）玻璃单独破碎
    private int iSelfIgnitionIns;  // 自燃损失险
    private int iCarRobberyIns;  // 车辆盗抢险
    /**
     * Sum of the counted premiums, rebuilt from zero by calculateInsuranceTotalAmount and added
     * into the grand total.
     */
    private int iInsuranceTotalAmount;

    //车辆信息
    private int iCurrentSeating;  // 车辆座位数; 当前座位数; 当前座位数量
    /**
     * Exhaust used for travel tax and the purchase-tax rule; it starts from fRealExhaust, or from
     * 1.5 when that is 0 or below, and changes when the user picks from the exhaust dialog.
     */
    private float fCurrentExhaust;  // 车辆偏移排量; 当前排气量
    private String lastLoaningRate;
    /**
     * Yearly loan rate taken from etLoanLoaningRate. It ranges from 0 to 20, with at most two
     * decimals.
     * 贷款利率
     */
    private float loaning_rate;
    /**
     * 1 means no reduction; otherwise it is fPurchaseTaxDefault, set when exhaust is at most 1.6
     * and seats at most 9. calculatePurchaseTax multiplies the base tax by it under that same
     * rule.
     */
    private float fPurchaseTaxRate;  // 购置税率
    /**
     * Read from the "calc_purchasetaxrate" config entry, with "1.0" as default, by initData and
     * doCalculate.
     */
    private float fPurchaseTaxDefault;  // 默认购置税税率

    /**
     * Seek bar index of the chosen down-payment ratio, or -1 after a reset, which makes
     * showCalculateView fall back to index 3.
     */
    private int currentSelectDownPaymentRatio;

    /**
     * Seek bar index of the chosen repayment period, or -1 after a reset, which makes
     * showCalculateView fall back to index 1.
     */
    private int currentSelectDownRepaymentPeriod;
    /**
     * Fraction between 0 and 1, for example 0.3 for 30%; calculateTotalAmount wraps it in
     * BigDecimal through its String form, so 0.3f becomes exactly 0.3.
     */
    private float downPaymentRatio;  // 首付比例

    /**
     * Period in years; calculateTotalAmount multiplies it by 12 to get the number of monthly
     * payments.
     */
    private int downRepaymentPeriod;  // 贷款期数

    //该车型是否在售
    private int isOnSale;
    //该车型是否支持金融
    private int isSupportFinance;


    /**
     * The content view is set before initData, which already changes the reset button's
     * visibility. initData must run before showCalculator because it sets the status and car
     * fields that decide which page gets built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_v2);
        initData();
        showCalculator();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




    //查询车辆是否在售,是否支持金融方案回调
    RESTCallBack<JSONObject> getCarSaleInfoCallback = new RESTCallBack<JSONObject>() {

        // Reads the sale and finance flags from the "SaleInfo" object and treats a missing key as
        // 0. Every outcome, including a JSON error, then updates the buy button and requests
        // recommended series, so the recommendation list is refreshed after each sale-info
        // request.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                // With no "SaleInfo" object at all, both flags fall back to 0, the same as a car
                // that is neither on sale nor financeable.
                if (responseInfo.has("SaleInfo")) {
                    JSONObject saleInfObject = responseInfo.getJSONObject("SaleInfo");
                    isOnSale = (saleInfObject.has("OnSale") ? saleInfObject.getInt("OnSale"): 0);
                    isSupportFinance = (saleInfObject.has("SupportFinance") ? saleInfObject.getInt("SupportFinance"): 0);
                } else {
                    isOnSale = 0;
                    isSupportFinance = 0;
                }
            } catch (JSONException e) {
                isOnSale = 0;
                isSupportFinance = 0;
                Logger.e(LOG_TAG, "getCarSaleInfoCallback:" + e.toString());
            }
            // Runs after both flags are set, since setupButton chooses between the save-only
            // layout and the save-plus-buy layout from them.
            setupButton();
            getRecommendSerials();
        }

        // A network failure zeroes both flags, which hides the buy button.
        @Override
        public void onFailure(Exception e, String s) {
            isOnSale = 0;
            isSupportFinance = 0;
            setupButton();
            getRecommendSerials();
        }

        // A server error code is handled exactly like a network failure.
        @Override
        public void onResultError(int i, String s) {
            isOnSale = 0;
            isSupportFinance = 0;
            setupButton();
            getRecommendSerials();
        }
    };
    //推荐车型回调
    RESTCallBack<JSONObject> getRecommendSerialsCallBack = new RESTCallBack<JSONObject>() {
        // Passes the "CarSerials" array on, or null when it is missing or cannot be read;
        // fillRecommendDatas hides the section for null or for fewer than two items.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                if (responseInfo.has("CarSerials")) {
                    JSONArray jsonArray = responseInfo.getJSONArray("CarSerials");
                    fillRecommendDatas(jsonArray);
                } else {
                    fillRecommendDatas(null);
                }
            } catch (JSONException e) {
                fillRecommendDatas(null);
                Logger.e(LOG_TAG, "getRecommendSerialsCallBack:" + e.toString());
            }
        }

        // Any failure clears and hides the recommendation row through the null path.
        @Override
        public void onFailure(Exception e, String s) {
            fillRecommendDatas(null);
        }

        @Override
        public void onResultError(int i, String s) {
            fillRecommendDatas(null);
        }
    };

    //初始界面的车辆指导价监听
    TextWatcher initBareCarPriceTextWatcher = new TextWatcher() {
        // Greys out the calculate button before each edit; afterTextChanged turns it back on only
        // for text that parses.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //字符变化前，将“下一步”按钮置灰
            setCalculatorButtonIsOk(false);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Normalises the init price: commas are stripped, more than eight digits are cut to eight
        // with a toast, and empty text counts as "0". Whichever branch ran, text that parses to a
        // number of zero or more ends with the button enabled. Changing the text here re-enters
        // this watcher, which then sees the shortened value.
        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (!TextUtils.isEmpty(str)) {
                // Commas appear once the Done handler has reformatted the value; only the digits
                // are measured against the eight-digit limit.
                if (str.contains(",")) {
                    str = str.replaceAll(",", "");
                    if (str.length() > 8) {
                        PopupUtil.showToast(CalculatorActivity.this, "请输入合理的车辆价格");
                        str = str.substring(0, 8);
                        // Writing the shortened value fires this watcher again, e.g. nine digits
                        // 123456789 come back as 12345678 before formatting.
                        etInitBareCarPrice.setText(StringUtil.formatStringToMoney(str));
                        etInitBareCarPrice.setSelection(StringUtil.formatStringToMoney(str).length());
                    }
                    //将“下一步”按钮置灰
                    setCalculatorButtonIsOk(false);
                } else if (str.length() > 8) {
                    PopupUtil.showToast(CalculatorActivity.this, "请输入合理的车辆价格");
                    // Deleting from the Editable in place trims typed input past eight characters,
                    // e.g. "123456789" keeps "12345678".
                    s.delete(8, str.length());
                    setCalculatorButtonIsOk(false);
                }
                // Empty after stripping commas means "0", so parseInt is never handed an empty
                // string here.
                if (TextUtils.isEmpty(str)) {
                    str = "0";
                }
                if (Integer.parseInt(str) >= 0) {
                    //将“下一步”按钮高亮
                    setCalculatorButtonIsOk(true);
                }
            }
        }
    };

    TextView.OnEditorActionListener initBareCarPriceEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action reformats the field; other actions pass through untouched.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String str = v.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    //去逗号
                    if (str.contains(",")) {
                        str = str.replaceAll(",", "");
                    }
                    if (str.equals("")) {
                        str = "0";
                    }
                    //清除开头的无效零
                    if (str.startsWith("0")) {
                        // Round-trips through an int to drop leading zeros, e.g. "00123" becomes
                        // "123".
                        str = String.valueOf(Integer.parseInt(str));
                    }
                    //点确定时,如该值大于0
                    if (Integer.parseInt(str) > 0) {
                        //将“下一步”按钮高亮
                        setCalculatorButtonIsOk(true);
                    } else {
                        //将“下一步”按钮置灰
                        setCalculatorButtonIsOk(false);
                    }
                    //该值长度超过8位数时截断
                    if (str.length() > 8) {
                        // A value longer than eight digits is cut and keeps the button disabled,
                        // even though it is positive.
                        PopupUtil.showToast(CalculatorActivity.this, "请输入合理的车辆价格");
                        str = str.substring(0, 8);
                        setCalculatorButtonIsOk(false);
                    }
                    //重新设置选择
                    etInitBareCarPrice.setText(StringUtil.formatStringToMoney(String.valueOf(str)));
                    etInitBareCarPrice.setSelection(str.length());
                    // Hiding the cursor marks the edit as finished; startKeyboard shows it again
                    // when the row is tapped.
                    etInitBareCarPrice.setCursorVisible(false);
                }
            }
            // Returning false leaves the Done action unconsumed, so the platform's default
            // handling still runs.
            return false;
        }
    };


    //计算界面的车辆指导价监听
    TextWatcher calculateBarePriceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Recalculates as the results-page price is typed. Commas are stripped first because the
        // field shows money-formatted text. A decimal point or more than eight digits is rejected
        // with a toast and the text rewritten, e.g. "12.5" becomes "12" and "123456789" becomes
        // "12345678"; that rewrite fires this method again with the clean value, which then
        // updates iReferPrice and both cost blocks.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();

            if (str.contains(",")) {
                str = str.replaceAll(",", "");
            }
            // A lone "0" is exempt from the toast so it passes straight to the recalculation
            // branch.
            if (!str.equals("0") && (str.contains(".") || str.length() > 8)) {
                PopupUtil.showToast(CalculatorActivity.this, "请输入合理的车辆价格");
                if (str.length() > 8) {
                    str = str.substring(0, 8);
                } else if (str.contains(".")) {
                    str = str.substring(0, str.indexOf('.'));
                } else {
                    str = str.substring(0, 1);
                }
                etCalculateBareCarPrice.setText(str);
                etCalculateBareCarPrice.setSelection(str.length());
            } else if (!"".equals(str)) {
                etCalculateBareCarPrice.setSelection(s.length());
                // The price drives purchase tax and several premiums, so must cost and insurance
                // are both rebuilt on each accepted keystroke.
                iReferPrice = Integer.parseInt(str);
                //重算购置价计算
                calculateMustCost();
                //重算保险
                calculateInsurance(mInsuranceType);
            }
        }

        // While no real car is chosen (an empty id or the "discoverCarId" marker), each non-empty
        // edit asks the server for series near the new price.
        @Override
        public void afterTextChanged(Editable s) {
            if ((TextUtils.isEmpty(strCarId) || "discoverCarId".equals(strCarId)) && !TextUtils.isEmpty(s)) {
                getRecommendSerials();
            }
        }
    };

    /**
     * Validates the loan rate after each edit and recalculates the total when it passes.
     * Corrections are made by deleting from the Editable, which fires this watcher again on the
     * shortened text.
     */
    private TextWatcher textWathcerForEtLoanRate = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String temp = s.toString();
            if (!TextUtils.isEmpty(temp)) {
                // A leading dot is removed, e.g. ".5" becomes "5".
                if (temp.startsWith(".")) {
                    PopupUtil.showToast(
                            CalculatorActivity.this,
                            getResources()
                                    .getString(
                                            R.string.calculator_loaning_rate_error));
                    s.delete(0, 1);
                } else if (Float.parseFloat(temp) > 20 || temp.startsWith("00")) {
                    PopupUtil.showToast(
                            CalculatorActivity.this,
                            getResources()
                                    .getString(
                                            R.string.calculator_loaning_rate_error));
                    // Above 20 or starting with "00", the last typed character is dropped, e.g.
                    // "215" becomes "21".
                    s.delete(temp.length() - 1, temp.length());
                } else {
                    if (temp.contains(".")) {
                        int posDot = temp.indexOf(".");
                        if (posDot <= 0)
                            return;
                        // More than two decimals: the third decimal is removed, e.g. in "4.755"
                        // the dot sits at index 1, so deleting index 4 to 5 leaves "4.75".
                        if (temp.length() - posDot - 1 > 2) {
                            PopupUtil
                                    .showToast(
                                            CalculatorActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.calculator_loaning_rate_accuracy_error));
                            s.delete(posDot + 2 + 1, posDot + 2 + 2);

                        }
                    }
                    // Parses from the Editable rather than temp, because temp may still hold the
                    // text from before the deletion above.
                    loaning_rate = Float.valueOf(s.toString().trim());
                    etLoanLoaningRate.setSelection(s.length());
                    // calculateTotalAmount does nothing in INIT, so typing on the init page only
                    // stores the rate.
                    calculateTotalAmount();
                }

            }
        }
    };

    /**
     * Sets defaults and loads the car from one of three sources. With a car id in the intent the
     * status is CALCULATE, the price extra is in units of 10000 (e.g. "15" becomes 150000), and
     * the car is saved as the latest one. Without an id the last saved car is used, whose price is
     * stored in whole units. With neither, the status is INIT, strCarId becomes the
     * "discoverCarId" marker and the price is -1.
     */
    private void initData() {
        mCalculatorType = CalculatorType.FULL;
        mInsuranceType = InsuranceType.ALL;
        // -1 marks each fee as not yet calculated; calculateMustCost turns a license fee that is
        // still negative into 500.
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
        // These defaults match seek bar index 3 (30%) and index 1 (2 years), the same pair that
        // setDefaultLoanParam applies.
        downPaymentRatio = 0.3f;
        downRepaymentPeriod = 2;
        // 4.75 is the rate DownRepaymentPeriodChange uses for periods over one year, which matches
        // the 2-year default.
        loaning_rate = 4.75f;

        strSerialId = getIntent().getStringExtra("calculatorSerialId");
        strCarId = getIntent().getStringExtra("calculatorCarId");
        // License fee from the "calc_licensefee" config entry, defaulting to "500".
        String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(this).getConfigDao());
        iLicenseFee = Integer.parseInt(strTemp);

        fPurchaseTaxDefault = Float.parseFloat(ConfigUtil.getConfig(MaiCheApplication.mApp,
                "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(this).getConfigDao()));

        if (TextUtils.isEmpty(strCarId)) {
            // Last car stored by saveCalculationData, or null when none was stored.
            CalculationCarBean calculationCarBean = CarBasicImpl.getInstance(this).getCalculationCarTop1();
            if (null != calculationCarBean) {
                mCalculatorStatus = CalculatorStatus.CALCULATE;
                strSerialId = calculationCarBean.getSerialID();
                strCarId = calculationCarBean.getCarID();
                strCarShowName = calculationCarBean.getCarName();

                iReferPrice = Integer.parseInt(calculationCarBean.getCarReferPrice());
                iShowReferPrice = iReferPrice;
                // getFormatSeatCount returns -10 for text that is not a number; any count of 0 or
                // below is priced as 5 seats, while iRealSeatCount keeps the raw value.
                iRealSeatCount = getFormatSeatCount(calculationCarBean.getSeatCount());
                iCurrentSeating = iRealSeatCount <= 0 ? 5 : iRealSeatCount;
                //根据车型数据设置底层排量
                fRealExhaust = Float.parseFloat(calculationCarBean.getCarExhaust());
                // An unknown exhaust of 0 or below is priced as 1.5 L.
                fCurrentExhaust = fRealExhaust <= 0 ? 1.5f : fRealExhaust;
                //根据车型数据设置底层进口车数据
                iIsImported = Integer.parseInt(calculationCarBean.getIsImported());

                strImagePath = calculationCarBean.getImagePath();
                tvCalculatorReset.setVisibility(View.VISIBLE);
            } else {
                // 状态需要切换到初始状态.
                mCalculatorStatus = CalculatorStatus.INIT;
                // Marker for "no real car": setupButton hides the buy button for it, and the price
                // handlers request recommendations while it is set.
                strCarId = "discoverCarId";
                strSerialId = "";
                // -1 marks the price as unset; calculateMustCost clamps negative prices to 0.
                iReferPrice = -1;
                tvCalculatorReset.setVisibility(View.INVISIBLE);
            }
        } else {
            mCalculatorStatus = CalculatorStatus.CALCULATE;
            tvCalculatorReset.setVisibility(View.VISIBLE);
            // Joins the series name and car name with a space for the car row.
            strCarShowName = android.text.TextUtils.concat(getIntent().getStringExtra("calculatorSerialName"), " ",
                    getIntent().getStringExtra("calculatorCarName")).toString();
            strTemp = "0";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("calculatorReferPrice"))) {
                strTemp = getIntent().getStringExtra("calculatorReferPrice");
            }
            // Float to BigDecimal with half-up rounding to whole units, e.g. "15" × 10000 gives
            // 150000.
            iReferPrice = new BigDecimal(Float.parseFloat(strTemp) * 10000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            iShowReferPrice = iReferPrice;

            // "-10" is the same not-a-number marker that getFormatSeatCount returns, so a missing
            // seat count leads to the 5-seat default.
            strTemp = "-10";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("calculatorSeatCount"))) {
                strTemp = getIntent().getStringExtra("calculatorSeatCount");
            }
            iRealSeatCount = getFormatSeatCount(strTemp);
            iCurrentSeating = iRealSeatCount <= 0 ? 5 : iRealSeatCount;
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
            // A missing import flag means domestic glass.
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
     * Builds or rebinds the init page. The first call inflates the ViewStub and wires its click
     * listeners; later calls only rebind the shared loan fields to this page's loan block, since
     * initCalculateView may have pointed them at the results page in the meantime. Both branches
     * end with onLoanRatechange, which resets the rate text to 4.75.
     */
    private void initInitView() {
        if (null != layoutInitRoot) {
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
            onLoanRatechange();
        } else {
            ViewStub viewStubInit = (ViewStub) findViewById(R.id.viewstub_calculator_init);
            // Inflating removes the stub from the hierarchy, so this branch can run only once; the
            // null check above guards it.
            layoutInitRoot = (LinearLayout) viewStubInit.inflate();

            // onClick matches this row and the init price field by id or by reference to open the
            // keyboard.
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
            // Attaches the rate watcher and Done handler to this page's rate field.
            onLoanRatechange();
        }
    }

    /**
     * Builds or rebinds the results page in the same pattern as initInitView. The first call
     * inflates the stub, wires the price, fee, insurance and button views, measures the two
     * collapsible sections, builds the insurance tabs and fills checkBoxMap with every item
     * ticked. Later calls only rebind the shared loan views and wire the rate row to open the rate
     * editor.
     */
    private void initCalculateView() {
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
            // Tapping the rate row or its edit icon opens the rate editor through onClick.
            layoutCalculateLoanSet.findViewById(R.id.layout_loan_loaning_rate).setOnClickListener(this);
            layoutCalculateLoanSet.findViewById(R.id.img_calculator_edit).setOnClickListener(this);
            onLoanRatechange();
        } else {
            ViewStub viewStubInit = (ViewStub) findViewById(R.id.viewstub_calculator_calculate);
            layoutCalculateRoot = ((LinearLayout) viewStubInit.inflate());
            layoutCalculateRoot.findViewById(R.id.tv_calculate_amount_title).setOnClickListener(this);
            tvTotalAmount = ((CalculatorCountView) layoutCalculateRoot.findViewById(R.id.tv_total_amount));
            tvDownPaymentPrice = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_down_payment_price));
            tvMonthCostTitle = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_month_cost_title));
            tvMonthCost = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_month_cost));
            tvInterest = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_interest));
            layoutCalculateRoot.findViewById(R.id.layout_calculate_bareCarPrice).setOnClickListener(this);
            //裸车价输入
            etCalculateBareCarPrice = ((EditText) layoutCalculateRoot.findViewById(R.id.et_calculate_bareCarPrice));
            etCalculateBareCarPrice.setCursorVisible(false);
            // On Done, the typed price (commas removed, empty as 0) becomes iReferPrice, the field
            // is rewritten in money format and both cost blocks are recalculated. Recommendations
            // are requested again only while no real car is chosen.
            etCalculateBareCarPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String str;
                        if (TextUtils.isEmpty(v.getText())) {
                            str = "0";
                        } else {
                            str = v.getText().toString().trim();
                        }
                        etCalculateBareCarPrice.setText(str);

                        etCalculateBareCarPrice.setSelection(str.length());
                        if (str.contains(",")) {
                            str = str.replaceAll(",", "");
                        }
                        etCalculateBareCarPrice.setCursorVisible(false);

                        iReferPrice = TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
                        // Writing the formatted text fires calculateBarePriceTextWatcher, which
                        // strips the commas and recalculates once more with the same price.
                        etCalculateBareCarPrice.setText(StringUtil.formatStringToMoney(String.valueOf(iReferPrice)));
                        calculateMustCost();
                        calculateInsurance(mInsuranceType);

                        // 重新推荐车型
                        if (TextUtils.isEmpty(strCarId) || "discoverCarId".equals(strCarId)) {
                            getRecommendSerials();
                        }

                    }
                    return false;
                }
            });

            // showCalculateView detaches and reattaches this watcher around its own price update.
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
            // On Done the fee text becomes iLicenseFee and the must-cost total is rebuilt.
            // calculateLicenseFee rewrites the field in money format, which fires the fee watcher
            // with the same value.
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

                        // Commas were stripped above, so the parse sees digits only.
                        iLicenseFee = Integer.parseInt(str);

                        calculateLicenseFee();
                        calculateMustCostTotalAmount();
                    }
                    return false;
                }
            });
            // Keeps iLicenseFee within 0 to 10000 as the user types. An empty field counts as 0; a
            // value over 10000 shows a toast and rewrites the field to 10000, which fires this
            // watcher again. Each change rebuilds the must-cost total and moves the caret to the
            // end of the comma-free text.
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

                    int fee = TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);

                    // e.g. typing 12000 sets the fee to 10000 and rewrites the field to "10000".
                    if (fee > 10000) {
                        PopupUtil.showToast(CalculatorActivity.this, "上牌费用不能超过10000元");
                        iLicenseFee = 10000;
                        str = iLicenseFee + "";
                        etLicenseFee.setText(str);
                    } else {
                        iLicenseFee = fee;
                    }

                    // Rebuilt on every keystroke so the must-cost total and the grand total track
                    // the fee.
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
            // measure(0, 0) passes unspecified size specs, which yields the content's natural
            // height even before the first layout pass.
            layoutMustCostDetail.measure(0, 0);    //注意如果linearlayout为wrap_content的话，这里一定要先measure一下，否则拿不到高度
            muchCostDetailHeight = layoutMustCostDetail.getMeasuredHeight();

            //保险
            layoutCalculateRoot.findViewById(R.id.layout_insurance_total_amount).setOnClickListener(this);
            layoutCalculateRoot.findViewById(R.id.tv_insurance_title_label).setOnClickListener(this);
            layoutCalculateRoot.findViewById(R.id.iv_insurance_tip).setOnClickListener(this);
            tvInsuranceTotalAmount = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_insurance));
            ivInsuranceDropIcon = (ImageView) layoutCalculateRoot.findViewById(R.id.iv_insurance_drop_icon);
            layoutInsuranceDetail = ((LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_insurance_detail));

            // The insurance detail starts collapsed at height 0 so openInsuranceDetailLayout can
            // animate it up to the measured height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutInsuranceDetail.getLayoutParams();
            params.height = 0;
            layoutInsuranceDetail.setLayoutParams(params);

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
            // Collects the tagged checkboxes before the default-selection loop below reads
            // checkboxList.
            initCheckBoxes();

            // Tabs are rebuilt from tabInsuranceSelectLabels; their order 全险, 基本险, 经济险 matches
            // positions 0, 1 and 2 in the listener.
            tabInsuranceSelect.removeAllTabs();
            for (String strLabel : tabInsuranceSelectLabels) {
                TabLayout.Tab tab = tabInsuranceSelect.newTab().setText(
                        strLabel);
                tabInsuranceSelect.addTab(tab);
            }

            // Attached after the tabs exist, so the automatic selection of the first added tab
            // does not reach it; selectedSpecMap is still null at that point. On a tab change it
            // restores the enabled styles, sets mInsuranceType and refills checkBoxMap through the
            // matching show method, which recalculates the premiums.
            tabInsuranceSelect.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Map<String, String> map = new HashMap<String, String>();

                    // The position is stored as an Integer, unlike the String values the dialog
                    // stores.
                    selectedSpecMap.put("select_insurance_type", tab.getPosition());
                    resetInsuranceStyle();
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

                    // The map stays empty only for a position outside 0 to 2, and then no event is
                    // sent.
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
            // Needs the tabs added above, since it resizes their views.
            setUpIndicatorWidth();

            // Runs on the first inflation only: every checkbox starts ticked, which matches the
            // default ALL type.
            if (selectedSpecMap == null) {
                selectedSpecMap = new HashMap<>();
                if (checkBoxMap == null) {
                    checkBoxMap = new HashMap<>();
                }
                for (View view : checkboxList) {
                    checkBoxMap.put(String.valueOf(view.getId()), true);

                }
            }


            //底部购车按钮和存一笔
            tvBuyCarButton = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_buy_car_button));
            tvBuyCarButton.setOnClickListener(this);
            tvSaveButton = ((TextView) layoutCalculateRoot.findViewById(R.id.tv_save_button));
            tvSaveButton.setOnClickListener(this);
            // Container for the recommendation cards; fillRecommendDatas shows or hides it.
            layoutRecommendCars = (LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_recommend_cars);
            layoutItemRecommend = (LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_item_recommend);
        }
    }

    /**
     * 计算购车必缴费用(总金额)
     */
    private void calculateMustCostTotalAmount() {
        // Sums the four fees, e.g. purchase tax 12821 + compulsory insurance 950 + travel tax 315
        // + license fee 500 = 14586.
        iMustCostTotalAmount = iPurchaseTax + iForceIns + iTravelTax + iLicenseFee;
        String strTotalAmount = "合计 " + StringUtil.formatStringToMoney(String.valueOf(iMustCostTotalAmount));
        SpannableString spannableTotalAmount = new SpannableString(strTotalAmount);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        // The span starts at index 2, the space after the two-character label, so the space and
        // the amount are drawn at 16 dip while the label keeps its layout size; the second
        // argument true means dip.
        spannableTotalAmount.setSpan(sizeSpan, 2, strTotalAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMustCostTotalAmount.setText(spannableTotalAmount);
        // Must cost feeds the grand total and, in loan mode, the down payment, so the total is
        // refreshed here.
        calculateTotalAmount();
    }

    /**
     * 计算购车必缴费用(车辆购置税)
     */
    private void calculatePurchaseTax() {
        // Hidden first so the icon stays visible only when the reduced-rate branch below runs.
        ivPurchaseTaxSave.setVisibility(View.GONE);// 默认隐藏节能减半标识
        // A price of 0 or below yields no tax rather than a negative amount.
        if (iReferPrice <= 0) {
            iPurchaseTax = 0;
        } else {
            // 计算车辆购置税 公式：车辆购置税=(裸车价格÷1.17)×0.1
            BigDecimal fPurchaseTax = new BigDecimal(String.valueOf(iReferPrice)).divide(new BigDecimal("1.17"), 5, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("0.1"));
            // 排量1.6L及以下且9座及以下按优惠税率计算
            if (fCurrentExhaust <= 1.6f && iCurrentSeating <= 9) {
                // The rate applies only at 1.6 L or less with at most 9 seats. Worked: 150000 /
                // 1.17 = 128205.12821, × 0.1 = 12820.51, rounded to 12821; with a rate of 0.5 it
                // would be 6410.26, rounded to 6410.
                fPurchaseTax = fPurchaseTax.multiply(new BigDecimal(String.valueOf(fPurchaseTaxRate)));
                ivPurchaseTaxSave.setVisibility(View.VISIBLE);// 满足节能减半显示标识
            }
            iPurchaseTax = fPurchaseTax.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        tvPurchaseTax.setText(StringUtil.formatStringToMoney(String.valueOf(iPurchaseTax)));
    }

    /**
     * 计算购车必缴费用(交强险)
     */
    private void calculateForceIns() {
        String strForceInsSpec;// 描述
        // Seat bands decide the compulsory premium: fewer than 6 seats pays 950, 6 or more pays
        // 1100.
        if (iCurrentSeating < 6) {// 小于6座
            strForceInsSpec = "家用6座以下";
            iForceIns = 950;
            // If the car's real seat count falls in the band just applied, iCurrentSeating snaps
            // back to it, e.g. a real 4-seat car stays priced as 4 seats when the chosen value is
            // also under 6.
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
        // The seat count feeds the third-party, car-loss, driver, passenger, robbery and glass
        // premiums, so the insurance block is recalculated here.
        calculateInsurance(mInsuranceType);
    }

    /**
     * 计算购车必缴费用(车船使用税)
     */
    private void calculateTravelTax() {
        // Annual tax by exhaust band, from 300 at 1.0 L or less up to 5280 above 4.0 L.
        int iAnnualTax = 0;// 年度费用
        String strTravelTaxSpec;// 描述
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
            // December is treated as November so that one month's share is still charged.
            currentMonth = 11;
        }

        // Sets the purchase-tax rate under the same exhaust and seat rule before
        // calculatePurchaseTax runs below.
        fPurchaseTaxRate = (fCurrentExhaust <= 1.6f && iCurrentSeating <= 9) ? fPurchaseTaxDefault : 1f;
        // Only the months after the current one are charged, with integer division before the
        // rounding. Worked: 1.5 L (420 a year) in March gives (12 − 3) × 420 / 12 = 315; in
        // November or December it gives 35.
        iTravelTax = new BigDecimal((12 - currentMonth) * iAnnualTax / 12).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        tvTravelTax.setText(StringUtil.formatStringToMoney(String.valueOf(iTravelTax)));
        tvTravelTaxSpec.setText(strTravelTaxSpec);
        // Recomputed because the exhaust may have changed the rate; inside calculateMustCost this
        // second run is the one whose result stays.
        calculatePurchaseTax();
    }

    /**
     * 计算购车必缴费用(牌照费用)
     */
    private void calculateLicenseFee() {
        // Writing the field fires the fee watcher, which parses the comma-free text back into
        // iLicenseFee and rebuilds the must-cost total.
        etLicenseFee.setText(StringUtil.formatStringToMoney(String.valueOf(iLicenseFee)));
    }

    /**
     * 按计算器类型显示
     */
    private void showCalculator() {
        // The type picks the statistics keys; the status then picks the page.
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
        // Later clicks on the results page log under these keys, so they switch with the type.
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
        // Shows the price entry page and resets its inputs: the price field is cleared, its
        // watcher and Done listener attached, the calculate button greyed and the loan defaults
        // restored. The loan block is visible only in loan mode, and the reset button is hidden.
        initInitView();
        tvInitSelectCar.setText(getResources().getString(R.string.calculator_loan_select));
        // Cleared before the watcher is attached, so on the first showing the clear does not run
        // the watcher.
        etInitBareCarPrice.setText("");
        etInitBareCarPrice.addTextChangedListener(initBareCarPriceTextWatcher);
        etInitBareCarPrice.setOnEditorActionListener(initBareCarPriceEditorActionListener);
        // Starts disabled until a usable price is typed.
        setCalculatorButtonIsOk(false);
        setDefaultLoanParam();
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
        // Builds or rebinds the results page, asks the server for sale info for strCarId, shows
        // the current price and car name, then recalculates every block. In loan mode the seek
        // bars are restored from the saved indexes (or 1 and 3 after a reset), and the change
        // handlers are called directly because setProgress does not fire onStopTrackingTouch.
        initCalculateView();
        getCarSaleInfo();
        // Detached while the formatted price is written so the watcher does not recalculate
        // mid-setup; the explicit calls below do that once.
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
            // DownRepaymentPeriodChange also writes the period's default rate into the field, so
            // the rate is read back afterwards.
            DownRepaymentPeriodChange(sbLoanRepaymentPeriod.getProgress());
            if (currentSelectDownPaymentRatio >= 0) {
                sbLoanDownPaymentRatio.setProgress(currentSelectDownPaymentRatio);
            } else {
                sbLoanDownPaymentRatio.setProgress(3);
            }
            DownPaymentRatioChange(sbLoanDownPaymentRatio.getProgress());
            // This replaces any rate typed earlier, since the period handler has just rewritten
            // the text.
            loaning_rate = Float.parseFloat(etLoanLoaningRate.getText().toString());
            layoutCalculateLoanSet.setVisibility(View.VISIBLE);
        } else {
            layoutCalculateLoanSet.setVisibility(View.GONE);
        }
        // Totals come last, once must cost, insurance and loan settings are all current.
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
        // The status goes to INIT first, so the text watchers fired while fields are cleared below
        // skip calculateTotalAmount.
        mCalculatorStatus = CalculatorStatus.INIT;
        strSerialId = "";
        strCarId = "";
        strCarShowName = "";
        iReferPrice = -1;
        iShowReferPrice = -1;
        iCurrentSeating = -1;
        fCurrentExhaust = -1;
        strImagePath = "";
        // Generic car defaults of 5 seats, 1.5 L and domestic glass, the same ones doCalculate
        // uses.
        iCurrentSeating = 5;
        iRealSeatCount = 5;
        fCurrentExhaust = 1.5f;
        fRealExhaust = 1.5f;
        iIsImported = 0;
        // These touch results-page views, so reset relies on that page having been inflated; the
        // reset button is only made visible together with that page.
        initMustCost();
        initInsurance();
        resetLoanParam();
        resetTotalAmount();
        // Both branches land in showInitView because the status is now INIT.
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
        // Blanks the must-cost texts, marks each fee -1 and collapses the section. Clearing
        // etLicenseFee fires its watcher before the -1 is set, so the fee ends at -1.
        tvTotalAmount.setText("");
        tvPurchaseTax.setText("");
        tvForceIns.setText("");
        tvForceInsSpec.setText("");
        tvTravelTax.setText("");
        tvTravelTaxSpec.setText("");
        etLicenseFee.setText("");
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
        // Clears every saved spec back to -1 or null so the next calculation uses the defaults:
        // 20万 third-party, 20000 driver and passenger cover, 5千 scratch cover.
        currentThirdSpec = null;
        currentDriver = -1;
        currentPassenger = -1;
        currentCarNick = -1;
        currentCarNickSpec = null;
        currentGlass = -1;
        iIsImported = 0;
        // 初始化选中项 默认全选
        initCheckBoxes();
        // The fresh map has no "checkbox_status", so calculateInsuranceTotalAmount adds every
        // premium until it stores checkBoxMap again.
        selectedSpecMap.clear();
        selectedSpecMap = new HashMap();
        if (checkBoxMap == null) {
            checkBoxMap = new HashMap<>();
        }
        // Every tagged box is ticked again, matching the ALL type.
        for (View view : checkboxList) {
            checkBoxMap.put(String.valueOf(view.getId()), true);
        }
        // 默认选中第一项
        if (tabInsuranceSelect != null && tabInsuranceSelect.getChildCount() > 0) {
            // If the first tab is already selected, TabLayout treats this as a reselection, which
            // the listener ignores; the map refill above then supplies the ALL state.
            TabLayout.Tab tab = tabInsuranceSelect.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
        // Collapses the insurance detail with the same 500 ms animation the toggle uses.
        closeInsuranceDetailLayout();
    }

    /**
     * 恢复险种的默认显示样式
     */
    private void resetInsuranceStyle() {
        // Re-enables the abatement, robbery, glass, water and scratch boxes and restores their
        // colors, undoing the disabled look that checkboxOnClick gives them when third-party or
        // car loss is unticked. Backgrounds go to the unticked drawable; the show method that
        // follows repaints the ticked ones.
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
        // Collected once from views tagged "insurance_cb"; later calls only reattach this activity
        // as their click listener.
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
        // -1 means "no choice", which showCalculateView reads as a cue to use the default indexes.
        currentSelectDownPaymentRatio = -1;
        currentSelectDownRepaymentPeriod = -1;
        // Also resets the seek bars, the highlighted labels and the rate text.
        setDefaultLoanParam();
    }

    private void resetTotalAmount() {
    }

    /**
     * 计算
     */
    private void doCalculate() {
        // Validates the init price and switches to the results page. A price of 0 clears the field
        // and keeps the button grey. Otherwise config values are reloaded, the car is treated as a
        // generic 5-seat 1.5 L domestic model, and the results page is built, followed by a
        // recommendation request and the button layout for a car without sale information.
        Map<String, String> params = new HashMap<>();
        // The keyboard is hidden before the pages switch.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInitBareCarPrice.getWindowToken(), 0);
        }
        String tmpStr;
        if (TextUtils.isEmpty(etInitBareCarPrice.getText())) {
            tmpStr = "0";
        } else {
            tmpStr = etInitBareCarPrice.getText().toString().trim();
        }

        if (!TextUtils.isEmpty(tmpStr)) {
            if (tmpStr.contains(",")) {
                tmpStr = tmpStr.replaceAll(",", "");
            }
            if (TextUtils.isEmpty(tmpStr)) {
                tmpStr = "0";
            }
            if (Integer.parseInt(tmpStr) == 0) {
                etInitBareCarPrice.setText("");
                setCalculatorButtonIsOk(false);
            } else {
                // The status must be CALCULATE before showCalculateView, or its calculations are
                // skipped.
                mCalculatorStatus = CalculatorStatus.CALCULATE;
                iReferPrice = Integer.parseInt(tmpStr);
                // Config is read again because a reset may have left the fee at -1.
                String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(this).getConfigDao());
                iLicenseFee = Integer.parseInt(strTemp);
                fPurchaseTaxDefault = Float.parseFloat(ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(this).getConfigDao()));

                iCurrentSeating = 5;
                iRealSeatCount = 5;
                fCurrentExhaust = 1.5f;
                fRealExhaust = 1.5f;
                iIsImported = 0;
                showCalculateView();
                // The sale flags are zeroed after showCalculateView has sent its own request, so
                // the button below shows the save-only layout until that request answers.
                isOnSale = 0;
                isSupportFinance = 0;
                getRecommendSerials();
                setupButton();
                params.put("homepage", "计算");
                StatisticalCollection.onEventEx(this,
                        "Calculator_homepage_click",
                        params, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
                tvCalculatorReset.setVisibility(View.VISIBLE);
                // "-1" stands for "no car" in the calculator statistics.
                StatisticalCollection.collectCarCalcDetail("-1", String.valueOf(iReferPrice));
            }
        }
    }

    /**
     * 计算购车必缴费用——主要函数
     */
    private void calculateMustCost() {
        // Clamps the price, fills in a missing rate, seat count and exhaust, defaults the license
        // fee to 500, then runs the four fee calculations and the total. Purchase tax is computed
        // first and again inside calculateTravelTax, and the second result is the one shown.
        if (iReferPrice <= 0) {
            iReferPrice = 0;
        }
        // A rate of 0 or below means it has not been set yet.
        fPurchaseTaxRate = fPurchaseTaxRate <= 0 ? fPurchaseTaxDefault : fPurchaseTaxRate;
        iCurrentSeating = iCurrentSeating <= 0 ? iRealSeatCount : iCurrentSeating;
        fCurrentExhaust = fCurrentExhaust <= 0 ? fRealExhaust : fCurrentExhaust;
        // Applies the default rate under the reduced-rate rule; otherwise the current value stays
        // until calculateTravelTax sets it.
        if (fCurrentExhaust <= 1.6f && iCurrentSeating <= 9) {
            fPurchaseTaxRate = fPurchaseTaxDefault;
        }
        if (iLicenseFee < 0) {
            iLicenseFee = 500;
        }
        // Order matters: calculateForceIns may snap the seat count and recalculates insurance, and
        // calculateTravelTax resets the rate and recomputes purchase tax.
        calculatePurchaseTax(); // 购车必缴费用(车辆购置税)
        calculateForceIns();    // 购车必缴费用(交强险)
        calculateTravelTax();   // 购车必缴费用(车船使用税)
        calculateLicenseFee();  // 购车必缴费用(牌照费用)
        calculateMustCostTotalAmount(); // 购车必缴费用(总金额)
    }

        /**
         * Ticks every item, then recalculates.
         */
        private void showAllInsurance() {
            checkBoxMap.clear();
            for (View view : checkboxList) {
                checkBoxMap.put(String.valueOf(view.getId()), true);
            }
            calculateInsurance(mInsuranceType);
        }

        /**
         * Only car loss, third-party and abatement get entries; other items are absent from
         * checkBoxMap, and calculateInsurance passes false defaults for them in BASIC.
         */
        private void showBasicInsurance() {
            checkBoxMap.clear();
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_loss), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_third), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), true);
            calculateInsurance(mInsuranceType);
        }



        /**
         * Adds driver and passenger to the BASIC set; glass, robbery, self-ignition, water and
         * scratch stay absent and default to unticked.
         */
        private void showEconomyInsurance() {
            checkBoxMap.clear();
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_loss), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_third), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_driver), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_passenger), true);
            calculateInsurance(mInsuranceType);
        }

        /**
         * Turns the type into the default tick state for items without a checkBoxMap entry: ALL
         * ticks everything, ECONOMY only driver and passenger, BASIC neither. Third-party, car
         * loss and abatement default to ticked under every type.
         */
        private void calculateInsurance(InsuranceType type) {
            boolean isShowEconomy = true;
            boolean isShowAll = true;
            switch (type) {
                case ALL:
                    isShowEconomy = true;
                    isShowAll = true;
                    break;
                case BASIC:
                    isShowEconomy = false;
                    isShowAll = false;
                    break;
                case ECONOMY:
                    isShowEconomy = true;
                    isShowAll = false;
                    break;
                default:
                    break;
            }
            // Third-party and car loss run before abatement, which is 20% of their sum, and car
            // loss runs before water, which is 5% of car loss.
            calculateThirdInsurance();
            calculateCarLossInsurance();
            calculateAbatementInsurance();
            calculateDriverInsurance(isShowEconomy);
            calculatePassengerInsurance(isShowEconomy);
            calculateCarRobberyInsurance(isShowAll);
            calculateGlassSingleInsurance(isShowAll);
            calculateSelfIgnitionInsurance(isShowAll);
            calculateWaterInsurance(isShowAll);
            calculateCarNickInsurance(isShowAll);
            // The total runs last, once every premium is current.
            calculateInsuranceTotalAmount();
        }

        /**
         * Works out the third-party premium from the saved coverage label and the seat band, then
         * shows it if ticked.
         */
        private void calculateThirdInsurance() {
            // A dialog choice saves both keys; when present they take precedence over the current
            // fields.
            if (selectedSpecMap.containsKey("third") && selectedSpecMap.containsKey("third_spec")) {
                currentThird = Integer.parseInt(String.valueOf(selectedSpecMap.get("third")));
                currentThirdSpec = String.valueOf(selectedSpecMap.get("third_spec"));
            }

            // No choice yet: 20万 coverage priced 1270 below 6 seats or 1131 otherwise.
            if (currentThird == -1 && TextUtils.isEmpty(currentThirdSpec)) {
                if (iCurrentSeating < 6) {
                    currentThird = 1270;
                } else {
                    currentThird = 1131;
                }
                currentThirdSpec = "20万";
            } else {
                // Labels and values are parallel arrays; the label's index picks the value from
                // the array for the current seat band.
                String[] thirdSpecs = getResources().getStringArray(R.array.third_insurance_labels);
                String[] thirdValues;
                if (iCurrentSeating < 6) {
                    thirdValues = getResources().getStringArray(R.array.third_insurance_values_less_than_6_seating);
                } else {
                    thirdValues = getResources().getStringArray(R.array.third_insurance_values_greater_than_6_seating);
                }

                for (int i = 0; i < thirdSpecs.length; i++) {
                    if (thirdSpecs[i].equals(currentThirdSpec)) {
                        currentThird = Integer.parseInt(thirdValues[i]);
                        break;
                    }
                }
            }

            // Ticked by default when checkBoxMap has no entry.
            boolean isCheck = true;
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_third)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_third));
            if (isCheck) {
                iThirdIns = currentThird;
                tvInsuranceThird.setText(StringUtil.formatStringToMoney(String.valueOf(iThirdIns)));
            } else {
                // Unticked shows "0" but keeps the premium in iThirdIns, which abatement and a
                // later re-tick both read.
                iThirdIns = 0;
                iAbatementIns = 0;
                iThirdIns = currentThird;
                tvInsuranceThird.setText("0");
            }
            // The spec line reads "赔付" followed by the coverage label.
            String third = TextUtils.concat("赔付", currentThirdSpec).toString();
            tvInsuranceThirdSpec.setText(third);

            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_third);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        /**
         * Car-loss premium = price × rate + base, by seat band: under 6 seats 0.95% + 285, 6 to 9
         * seats 0.9% + 342, 10 to 19 seats 0.95% + 342, 20 or more 0.95% + 357.
         */
        private void calculateCarLossInsurance() {
            float discount = 0.0095f;
            int premium = 285;
            if (iCurrentSeating < 6) {
                discount = 0.0095f;
                premium = 285;
            } else if (6 <= iCurrentSeating && iCurrentSeating < 10) {
                discount = 0.009f;
                premium = 342;
            } else if (10 <= iCurrentSeating && iCurrentSeating < 20) {
                discount = 0.0095f;
                premium = 342;
            } else if (iCurrentSeating >= 20) {
                discount = 0.0095f;
                premium = 357;
            }
            boolean isCheck = true;
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_loss)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss));
            if (isCheck) {
                // Worked: a price of 150000 with 5 seats gives 150000 × 0.0095 + 285 = 1710.
                iCarLossIns = new BigDecimal(iReferPrice * discount + premium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                tvInsuranceCarLoss.setText(StringUtil.formatStringToMoney(String.valueOf(iCarLossIns)));
            } else {
                // As with third-party, the premium is kept while the text shows "0".
                iCarLossIns = 0;
                iAbatementIns = 0;
                iCarLossIns = new BigDecimal(iReferPrice * discount + premium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceCarLoss.setText("0");
            }
            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_car_loss);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        /**
         * Abatement is 20% of the third-party plus car-loss premiums and is computed whether or
         * not it is ticked. Worked: (1270 + 1710) × 0.2 = 596.
         */
        private void calculateAbatementInsurance() {
            ImageView imgvInsuranceAbatement = (ImageView) layoutInsuranceDetail.findViewById(R.id.iv_insurance_abatement);
            boolean isCheck = true;
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_abatement)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_abatement));
            if (isCheck) {
                iAbatementIns = new BigDecimal((iThirdIns + iCarLossIns) * 0.2f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceAbatement.setText(StringUtil.formatStringToMoney(String.valueOf(iAbatementIns)));
            } else {

                iAbatementIns = new BigDecimal((iThirdIns + iCarLossIns) * 0.2f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceAbatement.setText("0");
            }

            this.findViewById(R.id.iv_insurance_abatement).setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        /**
         * Driver premium = coverage × 0.42% below 6 seats, or × 0.4% otherwise. Coverage comes
         * from a saved dialog choice, else 20000, which gives 84 for a 5-seat car.
         */
        private void calculateDriverInsurance(boolean isCheck) {
            if (selectedSpecMap.containsKey("driver")) {
                currentDriver = Integer.parseInt(String.valueOf(selectedSpecMap.get("driver")));
            }
            if (currentDriver == -1) {
                currentDriver = 20000;
            }
            float discount = 0.0042f;
            if (currentDriver <= 0) {
                currentDriver = 20000;
            }
            if (iCurrentSeating < 6) {
                discount = 0.0042f;
            } else if (6 <= iCurrentSeating && iCurrentSeating < 10) {
                discount = 0.004f;
            } else if (iCurrentSeating >= 10) {
                discount = 0.004f;
            }

            // A checkBoxMap entry overrides the default passed in.
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_driver)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_driver));
            if (isCheck) {
                iDriverIns = new BigDecimal(currentDriver * discount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                tvInsuranceDriver.setText(StringUtil.formatStringToMoney(String.valueOf(iDriverIns)));
            } else {
                iDriverIns = new BigDecimal(currentDriver * discount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceDriver.setText("0");
            }
            // Coverage is shown in units of 10000 using integer division, so 20000 reads "赔付2万".
            String driver = TextUtils.concat("赔付", String.valueOf(currentDriver / 10000), "万").toString();
            tvInsuranceDriverSpec.setText(driver);

            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_driver);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);

        }

        /**
         * Passenger premium covers every seat but the driver's: coverage × rate × (seats − 1),
         * with 0.27% below 6 seats and 0.26% otherwise. Worked: 20000 × 0.0027 × 4 = 216 for 5
         * seats.
         */
        private void calculatePassengerInsurance(boolean isCheck) {
            if (selectedSpecMap.containsKey("passenger")) {
                currentPassenger = Integer.parseInt(String.valueOf(selectedSpecMap.get("passenger")));
            }
            if (currentPassenger == -1) {
                currentPassenger = 20000;
            }
            float discount = 0.0027f;
            if (currentPassenger <= 0) {
                currentPassenger = 20000;
            }
            if (iCurrentSeating < 6) {
                discount = 0.0027f;
            } else if (6 <= iCurrentSeating && iCurrentSeating < 10) {
                discount = 0.0026f;
            } else if (iCurrentSeating >= 10) {
                discount = 0.0026f;
            }
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_passenger)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_passenger));
            if (isCheck) {
                iPassengerIns = new BigDecimal(currentPassenger * discount * (iCurrentSeating - 1)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsurancePassenger.setText(StringUtil.formatStringToMoney(String.valueOf(iPassengerIns)));
            } else {
                iPassengerIns = new BigDecimal(currentPassenger * discount * (iCurrentSeating - 1)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsurancePassenger.setText("0");
            }
            String passenger = TextUtils.concat("赔付", String.valueOf(currentPassenger / 10000), "万").toString();
            tvInsurancePassengerSpec.setText(passenger);

            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_passenger);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);

        }

        /**
         * Robbery premium = price × 0.49% + 120 below 6 seats, otherwise price × 0.44% + 140.
         * Worked: 150000 gives 735 + 120 = 855.
         */
        private void calculateCarRobberyInsurance(boolean isCheck) {
            float discount = 0.0049f;
            int premium = 120;
            if (iCurrentSeating < 6) {
                discount = 0.0049f;
                premium = 120;
            } else if (6 <= iCurrentSeating && iCurrentSeating < 10) {
                discount = 0.0044f;
                premium = 140;
            } else if (iCurrentSeating >= 10) {
                discount = 0.0044f;
                premium = 140;
            }

            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_robbery)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_robbery));
            if (isCheck) {
                iCarRobberyIns = new BigDecimal(iReferPrice * discount + premium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceCarRobbery.setText(StringUtil.formatStringToMoney(String.valueOf(iCarRobberyIns)));
            } else {
                iCarRobberyIns = new BigDecimal(iReferPrice * discount + premium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceCarRobbery.setText("0");
            }
            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_car_robbery);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        /**
         * Glass premium = price × rate, where the rate follows the import flag and seat band:
         * imported 0.31% below 6 seats or 0.30% otherwise, domestic 0.19%. A saved dialog value
         * only sets the flag; the rate itself is derived again each time. Worked: domestic glass
         * at 150000 gives 285.
         */
        private void calculateGlassSingleInsurance(boolean isCheck) {
            if (selectedSpecMap.containsKey("glass")) {
                currentGlass = Float.parseFloat(String.valueOf(selectedSpecMap.get("glass")));
                // The saved string is String.valueOf of a float, which parses back to the same
                // float, so the comparison with 0.0019f recognises the domestic choice.
                if (currentGlass == 0.0019f){
                    iIsImported = 0;
                } else{
                    iIsImported = 1;
                }
            }
            if (iIsImported == 1) {
                if (iCurrentSeating < 6) {
                    currentGlass = 0.0031f;
                } else {
                    currentGlass = 0.003f;
                }
            } else {
                currentGlass = 0.0019f;
            }
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_glass_single)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_glass_single));
            if (isCheck) {
                iGlassSingleIns = new BigDecimal(iReferPrice * currentGlass).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceGlassSingle.setText(StringUtil.formatStringToMoney(String.valueOf(iGlassSingleIns)));
            } else {
                iGlassSingleIns = new BigDecimal(iReferPrice * currentGlass).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceGlassSingle.setText("0");
            }

            String isImported;
            // The spec text follows the rate just set: 0.0019 shows domestic glass, anything else
            // imported glass.
            if (currentGlass == 0.0019f){
                isImported = "国产玻璃";
            }else{
                isImported = "进口玻璃";
            }
            tvInsuranceGlassSingleSpec.setText(isImported);

            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_glass_single);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);

        }

        /**
         * Self-ignition premium is 0.15% of the price, e.g. 225 for 150000.
         */
        private void calculateSelfIgnitionInsurance(boolean isCheck) {
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_self_ignition)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_self_ignition));
            if (isCheck) {
                iSelfIgnitionIns = new BigDecimal(iReferPrice * 0.0015f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceSelfIgnition.setText(StringUtil.formatStringToMoney(String.valueOf(iSelfIgnitionIns)));
            } else {
                iSelfIgnitionIns = new BigDecimal(iReferPrice * 0.0015f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceSelfIgnition.setText("0");
            }
            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_self_ignition);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);

        }

        /**
         * 涉水
         *
         * @param isCheck 默认是否选中
         */
        private void calculateWaterInsurance(boolean isCheck) {
            // Water premium is 5% of the car-loss premium, e.g. 1710 gives 85.5, rounded half-up
            // to 86.
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_water)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_water));
            if (isCheck) {
                iWaterIns = new BigDecimal(iCarLossIns * 0.05f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceWater.setText(StringUtil.formatStringToMoney(String.valueOf(iWaterIns)));
            } else {
                iWaterIns = new BigDecimal(iCarLossIns * 0.05f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceWater.setText("0");
            }
            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_water);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        /**
         * Scratch premium uses the saved coverage label and the price band: below 300000, 300000
         * to under 500000, and 500000 or more each have their own value array. With no choice yet
         * the coverage is 5千, priced 570, 900 or 1100 by band.
         */
        private void calculateCarNickInsurance(boolean isCheck) {
            if (selectedSpecMap.containsKey("car_nick") && selectedSpecMap.containsKey("car_nick_spec")) {
                currentCarNick = Integer.parseInt(String.valueOf(selectedSpecMap.get("car_nick")));
                currentCarNickSpec = String.valueOf(selectedSpecMap.get("car_nick_spec"));
            }
            if (currentCarNick == -1 && TextUtils.isEmpty(currentCarNickSpec)) {
                if (iReferPrice < 300000) {
                    currentCarNick = 570;
                } else if (300000 <= iReferPrice && iReferPrice < 500000) {
                    currentCarNick = 900;
                } else {
                    currentCarNick = 1100;
                }
                currentCarNickSpec = "5千";
            } else {
                // Same parallel-array lookup as third-party, so a price change re-prices the
                // chosen coverage.
                String[] carNickSpecs = getResources().getStringArray(R.array.car_nick_insurance_labels);
                String[] carNickValues;
                if (iReferPrice < 300000) {
                    carNickValues = getResources().getStringArray(R.array.car_nick_insurance_values_less_than_30w);
                } else if (300000 <= iReferPrice && iReferPrice < 500000) {
                    carNickValues = getResources().getStringArray(R.array.car_nick_insurance_values_between_30w_50w);
                } else {
                    carNickValues = getResources().getStringArray(R.array.car_nick_insurance_values_greater_than_50w);
                }

                for (int i = 0; i < carNickSpecs.length; i++) {
                    if (carNickSpecs[i].equals(currentCarNickSpec)) {
                        currentCarNick = Integer.parseInt(carNickValues[i]);
                        break;
                    }
                }
            }

            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_nick)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_nick));
            if (isCheck) {
                iCarNickIns = currentCarNick;
                tvInsuranceCarNick.setText(StringUtil.formatStringToMoney(String.valueOf(iCarNickIns)));
            } else {
                iCarNickIns = currentCarNick;
                tvInsuranceCarNick.setText("0");
            }
            String carNick = TextUtils.concat("赔付", currentCarNickSpec).toString();
            tvInsuranceCarNickSpec.setText(carNick);


            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_car_nick);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

    /**
     * Sums the premiums into the insurance total and refreshes the grand total.
     */
    private void calculateInsuranceTotalAmount() {
        this.iInsuranceTotalAmount = 0;
        // With "checkbox_status" present only entries set to true count, so items absent from the
        // map, as under BASIC and ECONOMY, add nothing.
        if (this.selectedSpecMap.containsKey("checkbox_status")) {
            // This is checkBoxMap itself, not a copy, stored by the put below or by
            // checkboxOnClick, so edits to checkBoxMap show up here.
            HashMap<String, Boolean> selectionMap = (HashMap) this.selectedSpecMap.get("checkbox_status");
            if (selectionMap != null) {
                Iterator<Map.Entry<String, Boolean>> iter = selectionMap.entrySet().iterator();
                // Holds the last matched amount; an unmatched checked key adds it again
                int iInsuranceType = 0;
                while (iter.hasNext()) {
                    Map.Entry entry = iter.next();
                    if (((Boolean) entry.getValue()).booleanValue()) {
                        if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_third))) {
                            iInsuranceType = this.iThirdIns;
                        } else if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_car_loss))) {
                            iInsuranceType = this.iCarLossIns;
                        } else if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_abatement))) {
                            iInsuranceType = this.iAbatementIns;
                        } else if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_driver))) {
                            iInsuranceType = this.iDriverIns;
                        } else if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_passenger))) {
                            iInsuranceType = this.iPassengerIns;
                        } else if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_car_robbery))) {
                            iInsuranceType = this.iCarRobberyIns;
                        } else if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_glass_single))) {
                            iInsuranceType = this.iGlassSingleIns;
                        } else if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_self_ignition))) {
                            iInsuranceType = this.iSelfIgnitionIns;
                        } else if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_water))) {
                            iInsuranceType = this.iWaterIns;
                        } else if (((String) entry.getKey()).equals(String.valueOf(R.id.iv_insurance_car_nick))) {
                            iInsuranceType = this.iCarNickIns;
                        }
                        this.iInsuranceTotalAmount += iInsuranceType;
                    }
                }
            }
        } else {
            // Without "checkbox_status", as right after initInsurance replaces selectedSpecMap,
            // every premium is added whatever its tick state.
            this.iInsuranceTotalAmount = ((((((((this.iThirdIns + this.iCarLossIns) + this.iAbatementIns) + this.iDriverIns) + this.iPassengerIns) + this.iCarRobberyIns) + this.iGlassSingleIns) + this.iSelfIgnitionIns) + this.iWaterIns) + this.iCarNickIns;
        }
        if (!this.selectedSpecMap.containsKey("checkbox_status") || this.selectedSpecMap.get("checkbox_status") == null) {
            // Stores the live map so later calls take the tick-aware branch.
            this.selectedSpecMap.put("checkbox_status", this.checkBoxMap);
        }
        String strTotalAmount = "合计 " + StringUtil.formatStringToMoney(String.valueOf(this.iInsuranceTotalAmount));
        SpannableString spannableTotalAmount = new SpannableString(strTotalAmount);
        // 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, the same flag the must-cost total uses.
        spannableTotalAmount.setSpan(new AbsoluteSizeSpan(16, true), 2, strTotalAmount.length(), 33);
        this.tvInsuranceTotalAmount.setText(spannableTotalAmount);
        calculateTotalAmount();
    }

    /**
     * Writes the grand total for the current type and does nothing in INIT. Loan mode also writes
     * the down payment, monthly payment and interest, and its total is the down payment plus every
     * monthly payment. Full mode adds price, must cost and insurance. Values are wrapped in
     * BigDecimal from their String forms.
     */
    private void calculateTotalAmount() {
        BigDecimal bdLoaningRate;
        int repaymentMonthCount;
        BigDecimal downPaymentbdm;
        BigDecimal repaymentMonthCountbdm;
        BigDecimal onebdm;
        BigDecimal twelvebdm;
        BigDecimal onesubdownPaymentRatio;
        BigDecimal loaningRatediv12;
        BigDecimal oneaddloaningreatedic12powremc;
        BigDecimal oneaddloaningreatedic12powremcsubone;
        BigDecimal monthCostbdm;
        if (this.mCalculatorStatus != CalculatorStatus.INIT) {
            BigDecimal bdReferPrice = new BigDecimal(String.valueOf(this.iReferPrice));
            BigDecimal bdMustCost = new BigDecimal(String.valueOf(this.iMustCostTotalAmount));
            BigDecimal bdInsurance = new BigDecimal(String.valueOf(this.iInsuranceTotalAmount));
            if (this.mCalculatorType == CalculatorType.LOAN) {
                BigDecimal bdDownPaymentRatio = new BigDecimal(String.valueOf(this.downPaymentRatio));
                // The percentage is divided as a float before wrapping, e.g. 4.75 becomes 0.0475.
                bdLoaningRate = new BigDecimal(String.valueOf(this.loaning_rate / 100.0f));
                // e.g. 2 years gives 24 payments.
                repaymentMonthCount = this.downRepaymentPeriod * 12;
                // The down payment includes all must-cost fees and insurance, not just the price
                // share: for example 100000 × 0.3 plus fees plus insurance.
                downPaymentbdm = (bdReferPrice.multiply(bdDownPaymentRatio)).add(bdMustCost).add(bdInsurance);
                // setScale(0, 4) rounds half-up to whole units; 4 is the value of
                // BigDecimal.ROUND_HALF_UP.
                this.tvDownPaymentPrice.setText(StringUtil.formatStringToMoney(String.valueOf(downPaymentbdm.setScale(0, 4))));
                repaymentMonthCountbdm = new BigDecimal(String.valueOf(repaymentMonthCount));
                onebdm = new BigDecimal(String.valueOf(1));
                twelvebdm = new BigDecimal(String.valueOf(12));
                onesubdownPaymentRatio = onebdm.subtract(bdDownPaymentRatio);
                // The monthly rate keeps 30 decimals so the power below stays precise, e.g. 0.0475
                // / 12 ≈ 0.0039583.
                loaningRatediv12 = bdLoaningRate.divide(twelvebdm, 30, RoundingMode.HALF_UP);
                // Exact power of (1 + r) over all n months.
                oneaddloaningreatedic12powremc = onebdm.add(loaningRatediv12).pow(repaymentMonthCount);
                oneaddloaningreatedic12powremcsubone = oneaddloaningreatedic12powremc.subtract(onebdm);
                // Equal monthly installment: P * r * (1 + r)^n / ((1 + r)^n - 1)
                if (oneaddloaningreatedic12powremcsubone.compareTo(BigDecimal.ZERO) != 0) {
                    monthCostbdm = bdReferPrice.multiply(onesubdownPaymentRatio).multiply(loaningRatediv12).multiply(oneaddloaningreatedic12powremc).divide(oneaddloaningreatedic12powremcsubone, 30, RoundingMode.HALF_UP);
                } else {
                    // A zero rate spreads the financed principal evenly over the months.
                    monthCostbdm = bdReferPrice.multiply(onesubdownPaymentRatio).divide(repaymentMonthCountbdm, 30, RoundingMode.HALF_UP);
                }
                // Worked: a price of 100000 with 30% down at 4.75% for 2 years finances 70000, and
                // (1 + r)^24 ≈ 1.09945 gives about 3063 a month.
                this.tvMonthCost.setText(StringUtil.formatStringToMoney(String.valueOf(monthCostbdm.setScale(0, 4))));
                this.tvMonthCostTitle.setText(new StringBuilder().append("月供（").append(repaymentMonthCount).append("个月）").toString());
                // Interest is the rounded monthly payment times the months minus the financed
                // amount, e.g. 3063 × 24 − 70000 = 3512.
                BigDecimal interestbdm = (monthCostbdm.setScale(0, 4).multiply(repaymentMonthCountbdm)).subtract(bdReferPrice.multiply(onebdm.subtract(bdDownPaymentRatio)));
                this.tvInterest.setText(StringUtil.formatStringToMoney(String.valueOf(interestbdm.setScale(0, 4))));
                // Built from the rounded values, so it equals the shown down payment plus the
                // shown monthly payment times the months.
                BigDecimal bdTotalAmount = downPaymentbdm.setScale(0, 4).add(monthCostbdm.setScale(0, 4).multiply(repaymentMonthCountbdm));
                this.layoutCalculateRoot.findViewById(R.id.layout_all_amount).setBackgroundResource(R.drawable.calculator_bg);
                this.layoutCalculateRoot.findViewById(R.id.layout_total_amount).setBackgroundResource(R.color.transp);
                this.layoutCalculateRoot.findViewById(R.id.layout_loan_details).setVisibility(View.VISIBLE);
                ((TextView) this.layoutCalculateRoot.findViewById(R.id.tv_calculate_amount_title)).setText(getResources().getString(R.string.calculator_total_loan));
                // Loan mode swaps the backgrounds and shows the loan details block; the return
                // skips the full-mode layout below.
                this.tvTotalAmount.showNumberWithAnimation((int) Math.round(bdTotalAmount.doubleValue()));
                return;
            }
            // Full mode undoes the loan layout: the backgrounds swap back and the loan details are
            // hidden.
            this.layoutCalculateRoot.findViewById(R.id.layout_all_amount).setBackgroundResource(R.color.transp);
            this.layoutCalculateRoot.findViewById(R.id.layout_total_amount).setBackgroundResource(R.drawable.calculator_full_bg);
            this.layoutCalculateRoot.findViewById(R.id.layout_loan_details).setVisibility(View.GONE);
            ((TextView) this.layoutCalculateRoot.findViewById(R.id.tv_calculate_amount_title)).setText(getResources().getString(R.string.calculator_total_full));
            // e.g. 150000 + 14586 must cost + the insurance total.
            BigDecimal bdTotalAmount = bdReferPrice.add(bdMustCost).add(bdInsurance);
            this.tvTotalAmount.showNumberWithAnimation((int) Math.round(bdTotalAmount.doubleValue()));
        }
    }

    /**
     * Shows a list dialog of labels; picking row i applies specValues[i] to the field chosen by
     * specType, recalculates what depends on it and closes the dialog. labels and values must have
     * the same length and order. The cancel button only closes the dialog, and touches outside it
     * do nothing.
     */
    private void showSpecSelectDialog(final CalculateSpecType specType, String strTitle, final String[] specLabels, final String[] specValues) {
        LinearLayout linearLayoutMain = new LinearLayout(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        ListView listView = new ListView(this);
        listView.setId(R.id.calculator_must_cost_spec_dialog_listview);
        listView.setFadingEdgeLength(0);
        linearLayoutMain.addView(listView, new LinearLayout.LayoutParams(-1, -2));
        this.specSelectDialog = new AlertDialog.Builder(this).setTitle(strTitle).setView(linearLayoutMain).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CalculatorActivity.this.specSelectDialog = null;
            }
        }).create();
        this.specSelectDialog.setCanceledOnTouchOutside(false);
        List<Map<String, String>> nameList = new ArrayList();
        for (int i = 0; i < specLabels.length; i++) {
            Map<String, String> map = new HashMap();
            map.put("spec", specLabels[i]);
            nameList.add(map);
        }
        listView.setAdapter(new SimpleAdapter(this, nameList, R.layout.item_firstlicense_time, new String[]{"spec"}, new int[]{R.id.value_textView}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map itemAtPosition = (Map) parent.getItemAtPosition(position);
                switch (specType) {
                    case FORCE_INS:
                        // A seat change affects compulsory insurance, the purchase-tax rate and
                        // tax, the must-cost total and insurance, so all of them are redone.
                        CalculatorActivity.this.iCurrentSeating = Integer.parseInt(specValues[position]);
                        CalculatorActivity.this.fCurrentExhaust = CalculatorActivity.this.fCurrentExhaust <= 0.0f ? CalculatorActivity.this.fRealExhaust : CalculatorActivity.this.fCurrentExhaust;
                        // May snap iCurrentSeating to the car's real count, so the tax rate is
                        // worked out after it.
                        CalculatorActivity.this.calculateForceIns();
                        CalculatorActivity.this.fPurchaseTaxRate = (CalculatorActivity.this.fCurrentExhaust <= 1.6f && CalculatorActivity.this.iCurrentSeating <= 9) ? CalculatorActivity.this.fPurchaseTaxDefault : 1.0f;
                        CalculatorActivity.this.calculatePurchaseTax();
                        // Rebuilt after the tax so the must-cost total includes the new compulsory
                        // premium and tax.
                        CalculatorActivity.this.calculateMustCostTotalAmount();
                        CalculatorActivity.this.calculateInsurance(CalculatorActivity.this.mInsuranceType);
                        break;
                    case TRAVEL_TAX:
                        // An exhaust change touches only travel tax and purchase tax; no premium
                        // in this class depends on exhaust, so insurance is not recalculated.
                        CalculatorActivity.this.fCurrentExhaust = Float.parseFloat(specValues[position]);
                        CalculatorActivity.this.iCurrentSeating = CalculatorActivity.this.iCurrentSeating <= 0 ? CalculatorActivity.this.iRealSeatCount : CalculatorActivity.this.iCurrentSeating;
                        CalculatorActivity.this.fPurchaseTaxRate = (CalculatorActivity.this.fCurrentExhaust <= 1.6f && CalculatorActivity.this.iCurrentSeating <= 9) ? CalculatorActivity.this.fPurchaseTaxDefault : 1.0f;
                        CalculatorActivity.this.calculateTravelTax();
                        CalculatorActivity.this.calculatePurchaseTax();
                        CalculatorActivity.this.calculateMustCostTotalAmount();
                        break;
                    case THIRD:
                        // Both the premium and its label are saved so calculateThirdInsurance can
                        // re-price the label when the seat count changes.
                        CalculatorActivity.this.currentThird = Integer.parseInt(specValues[position]);
                        CalculatorActivity.this.currentThirdSpec = specLabels[position];
                        CalculatorActivity.this.selectedSpecMap.put("third", String.valueOf(CalculatorActivity.this.currentThird));
                        CalculatorActivity.this.selectedSpecMap.put("third_spec", CalculatorActivity.this.currentThirdSpec);
                        // Picking a coverage ticks the item if it was unticked or had no entry.
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_third)) || !CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_third)).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_third), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_third).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        CalculatorActivity.this.calculateThirdInsurance();
                        // A new third-party spec re-enables the abatement item, when car loss is
                        // on, and repaints it unchecked. Its checkBoxMap entry is left as it is.
                        if (Boolean.TRUE.equals(CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss)))) {
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_abatement).setEnabled(true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                            CalculatorActivity.this.tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#000000"));
                            CalculatorActivity.this.tvInsuranceAbatement.setTextColor(Color.parseColor("#000000"));
                        }
                        CalculatorActivity.this.calculateAbatementInsurance();
                        CalculatorActivity.this.calculateInsuranceTotalAmount();
                        break;
                    case DRIVER:
                        // Saved as a String; calculateDriverInsurance parses it back through
                        // String.valueOf.
                        CalculatorActivity.this.currentDriver = Integer.parseInt(specValues[position]);
                        CalculatorActivity.this.selectedSpecMap.put("driver", String.valueOf(CalculatorActivity.this.currentDriver));
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_driver)) || !CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_driver)).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_driver), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_driver).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        // true is only the default tick; the entry set above already ticks the
                        // item.
                        CalculatorActivity.this.calculateDriverInsurance(true);
                        CalculatorActivity.this.calculateInsuranceTotalAmount();
                        break;
                    case PASSENGER:
                        CalculatorActivity.this.currentPassenger = Integer.parseInt(specValues[position]);
                        CalculatorActivity.this.selectedSpecMap.put("passenger", String.valueOf(CalculatorActivity.this.currentPassenger));
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_passenger)) || !CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_passenger)).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_passenger), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_passenger).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        CalculatorActivity.this.calculatePassengerInsurance(true);
                        CalculatorActivity.this.calculateInsuranceTotalAmount();
                        break;
                    case GLASS:
                        // The import flag set just below is derived again from the saved value
                        // inside calculateGlassSingleInsurance.
                        CalculatorActivity.this.currentGlass = Float.parseFloat(specValues[position]);
                        CalculatorActivity.this.selectedSpecMap.put("glass", String.valueOf(CalculatorActivity.this.currentGlass));
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_glass_single)) || !CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_glass_single)).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_glass_single), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        if (CalculatorActivity.this.currentGlass == 0.0019f) {
                            CalculatorActivity.this.iIsImported = 0;
                        } else {
                            CalculatorActivity.this.iIsImported = 1;
                        }
                        CalculatorActivity.this.calculateGlassSingleInsurance(true);
                        CalculatorActivity.this.calculateInsuranceTotalAmount();
                        break;
                    case CAR_NICK:
                        CalculatorActivity.this.currentCarNick = Integer.parseInt(specValues[position]);
                        CalculatorActivity.this.currentCarNickSpec = specLabels[position];
                        CalculatorActivity.this.selectedSpecMap.put("car_nick", String.valueOf(CalculatorActivity.this.currentCarNick));
                        CalculatorActivity.this.selectedSpecMap.put("car_nick_spec", CalculatorActivity.this.currentCarNickSpec);
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_nick)) || !CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_nick)).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_nick), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        CalculatorActivity.this.calculateCarNickInsurance(true);
                        CalculatorActivity.this.calculateInsuranceTotalAmount();
                        break;
                }
                // Cleared after any pick, so the field only ever refers to an open dialog.
                if (CalculatorActivity.this.specSelectDialog != null) {
                    CalculatorActivity.this.specSelectDialog.dismiss();
                }
                CalculatorActivity.this.specSelectDialog = null;
            }
        });
        this.specSelectDialog.show();
    }

    /**
     * Chooses which fields a list click updates and which recalculations follow.
     * These values pick which spec is being chosen when a selection dialog is opened.
     */
    private enum CalculateSpecType {
        FORCE_INS,
        TRAVEL_TAX,
        THIRD,
        DRIVER,
        PASSENGER,
        GLASS,
        CAR_NICK
    }

    /**
     * 设置默认贷款参数
     */
    private void setDefaultLoanParam(){
        // Defaults of 30% down and 2 years. setProgress does not fire onStopTrackingTouch, so the
        // ratio and period fields are set directly here.
        downPaymentRatio = 0.3f;
        downRepaymentPeriod = 2;

        sbLoanDownPaymentRatio.setProgress(3);
        sbLoanRepaymentPeriod.setProgress(1);

        // Greys every label, then highlights the defaults at index 3 (30%) and index 1 (2 years).
        for(TextView textView : textview_down_payment_ratios){
            textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
        }
        tvDownPaymentRatio30.setTextColor(getResources().getColor(R.color.orange_ff6200));

        for(TextView textView : textview_down_repayment_periods){
            textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
        }
        tvRepaymentPeriod2.setTextColor(getResources().getColor(R.color.orange_ff6200));

        // Rewrites the rate text to 4.75 with the watcher detached, so loaning_rate itself keeps
        // its value.
        onLoanRatechange();
    }

    /**
     * Applies seek bar index current: sends a statistics event, parses that label's percentage
     * (e.g. "40%" gives 0.4) and highlights it. An index outside the label list leaves the ratio
     * unchanged and nothing highlighted. Totals refresh only in CALCULATE.
     */
    public void DownPaymentRatioChange(int current) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loan", "首付比例");
        StatisticalCollection.onEventEx(this, "Calculator_loan_click",
                map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());

        for(int i = 0; i < textview_down_payment_ratios.size(); i++){
            TextView textView = textview_down_payment_ratios.get(i);
            if(i == current){
                //当前点击
                downPaymentRatio = Float.parseFloat(textView.getText().toString().replace("%", "")) / 100;
                currentSelectDownPaymentRatio = current;
                textView.setTextColor(getResources().getColor(R.color.orange_ff6200));
            }else{
                textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
            }
        }

        // On the init page the choice is only stored; the results page uses it once shown.
        if(mCalculatorStatus == CalculatorStatus.CALCULATE){
            calculateTotalAmount();
        }
    }


    /**
     * Applies seek bar index current: the label, e.g. "3年", gives the period, and the rate becomes
     * 4.35 for one year or 4.75 for longer and is written into the field. The rate watcher is
     * detached around that write so it neither validates nor recalculates mid-change; the total is
     * refreshed once at the end in CALCULATE.
     */
    public void DownRepaymentPeriodChange(int current) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loan", "还款年限");
        StatisticalCollection.onEventEx(this, "Calculator_loan_click",
                map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());

        etLoanLoaningRate.removeTextChangedListener(textWathcerForEtLoanRate);
        for(int i = 0; i < textview_down_repayment_periods.size(); i++){
            TextView textView = textview_down_repayment_periods.get(i);
            if(i == current){
                //当前点击
                downRepaymentPeriod = Integer.parseInt(textView.getText().toString().replace("年", ""));
                // Any rate the user typed is replaced whenever the period changes.
                loaning_rate = downRepaymentPeriod <= 1 ? 4.35f : 4.75f;
                currentSelectDownRepaymentPeriod = current;
                etLoanLoaningRate.setText(String.valueOf(loaning_rate));
                textView.setTextColor(getResources().getColor(R.color.orange_ff6200));
            }else{
                textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
            }
        }
        etLoanLoaningRate.addTextChangedListener(textWathcerForEtLoanRate);
        if(mCalculatorStatus == CalculatorStatus.CALCULATE){
            calculateTotalAmount();
        }
    }

    /**
     * Resets the shared rate field to 4.75 and installs the Done handler. Because the watcher is
     * removed before it is added, repeated calls (on every page setup and every loan reset) leave
     * exactly one copy attached.
     */
    private void onLoanRatechange() {
        etLoanLoaningRate.removeTextChangedListener(textWathcerForEtLoanRate);
        etLoanLoaningRate.setText("4.75");
        etLoanLoaningRate.setCursorVisible(false);
        // Done handler: hides the keyboard and applies the rate under the watcher's rules. A
        // leading dot clears the field; a value over 20 or starting with "00" is refused with a
        // toast and loaning_rate keeps its old value; extra decimals are cut, not rounded, e.g.
        // "4.756" becomes "4.75". Returning true consumes Done, so the default action does not
        // also run.
        etLoanLoaningRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    String currentLoaningRate = etLoanLoaningRate.getText().toString().trim();
                    if(!TextUtils.isEmpty(currentLoaningRate)) {
                        if (currentLoaningRate.startsWith(".")) {
                            PopupUtil.showToast(CalculatorActivity.this, getResources().getString(R.string.calculator_loaning_rate_error));
                            // Clearing fires the watcher, which ignores empty text.
                            etLoanLoaningRate.setText("");
                            return true;
                        }
                        if(Float.parseFloat(currentLoaningRate) > 20 || currentLoaningRate.startsWith("00")){
                            PopupUtil.showToast(CalculatorActivity.this, getResources().getString(R.string.calculator_loaning_rate_error));
                            return true;
                        }else{
                            // 最多保留两位小数
                            if (currentLoaningRate.contains(".")) {
                                int posDot = currentLoaningRate.indexOf(".");
                                if (currentLoaningRate.length() - posDot - 1 > 2) {
                                    PopupUtil.showToast(CalculatorActivity.this, getResources().getString(R.string.calculator_loaning_rate_accuracy_error));
                                    currentLoaningRate = currentLoaningRate.substring(0, posDot + 3);
                                    etLoanLoaningRate.setText(currentLoaningRate);
                                }
                            }

                            loaning_rate = Float.valueOf(currentLoaningRate.trim());
                            etLoanLoaningRate.setSelection(currentLoaningRate.length());

                            //计算按揭贷款
                            if(mCalculatorStatus == CalculatorStatus.CALCULATE){
                                calculateTotalAmount();
                            }
                        }
                    }
                    // Done is consumed even when the text is empty; other actions return false.
                    return true;
                }
                else {
                    return false;
                }

            }
        });

        // Reattached after the 4.75 write, so that write skips validation.
        etLoanLoaningRate.addTextChangedListener(textWathcerForEtLoanRate);
    }

    /**
     * Requests the sale and finance flags for strCarId in the city stored under "CITY_ID"; the
     * answer arrives in getCarSaleInfoCallback, which then updates the buttons and
     * recommendations.
     */
    public void getCarSaleInfo() {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, getCarSaleInfoCallback);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", PreferenceTool.get("CITY_ID"));
        params.put("CarId", strCarId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_CAR_SALE_INFO, params, RESTHttp.HttpMethod.GET, false);
    }



    /**
     * Requests series near the current price for the current type. The price is sent in units of
     * 10000 with two decimals, e.g. 125800 becomes "12.58"; a missing series id is sent as "0",
     * and the finance flag is "0" for full payment and "1" for a loan. The answer goes to
     * getRecommendSerialsCallBack.
     */
    public void getRecommendSerials() {
        BigDecimal bd = new BigDecimal(String.valueOf(iReferPrice));
        String sIReferPrice;
        float carPrice = bd.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP).floatValue();
        sIReferPrice = String.valueOf(carPrice);
        String serialId;
        if (TextUtils.isEmpty(strSerialId)) {
            serialId = "0";
        } else {
            serialId = strSerialId;
        }
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this,
                getRecommendSerialsCallBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", PreferenceTool.get("CITY_ID"));
        params.put("SerialId", serialId);
        params.put("CarPrice", sIReferPrice);
        params.put("IsSupportFinance", mCalculatorType == CalculatorType.FULL ? "0" : "1");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_RECOMMEND_SERIALS, params, RESTHttp.HttpMethod.GET, false);
    }


    /**
     * 根据计算类型和车款状态设置购车按钮
     */
    private void setupButton() {
        // The buy button appears only for a real car: on sale in full mode, finance-supported in
        // loan mode. Otherwise the save button fills the row alone with weight 2 and no right
        // margin.
        switch (mCalculatorType){
            case FULL:
                tvBuyCarButton.setText(R.string.calculator_buy_car_full_money);
                if("discoverCarId".equals(strCarId)
                        || TextUtils.isEmpty(strCarId)
                        || isOnSale == 0){
                    // tvSaveButton exists only once the results page is inflated, and every caller
                    // of this method runs after showCalculateView.
                    LinearLayout.LayoutParams lolayoutParams = (LinearLayout.LayoutParams) tvSaveButton.getLayoutParams();
                    lolayoutParams.weight = 2;
                    lolayoutParams.rightMargin = 0;
                    tvSaveButton.setLayoutParams(lolayoutParams);
                    tvBuyCarButton.setVisibility(View.GONE);
                }else {
                    LinearLayout.LayoutParams lolayoutParams = (LinearLayout.LayoutParams) tvSaveButton.getLayoutParams();
                    lolayoutParams.weight = 1;
                    lolayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_16dp);
                    tvSaveButton.setLayoutParams(lolayoutParams);
                    tvBuyCarButton.setVisibility(View.VISIBLE);
                }
                break;
            case LOAN:
                tvBuyCarButton.setText(R.string.calculator_buy_car_loan_money);
                if("discoverCarId".equals(strCarId)
                        || TextUtils.isEmpty(strCarId)
                        || isSupportFinance == 0){
                    LinearLayout.LayoutParams lolayoutParams = (LinearLayout.LayoutParams) tvSaveButton.getLayoutParams();
                    lolayoutParams.weight = 2;
                    lolayoutParams.rightMargin = 0;
                    tvSaveButton.setLayoutParams(lolayoutParams);
                    tvBuyCarButton.setVisibility(View.GONE);

                }else{
                    LinearLayout.LayoutParams lolayoutParams = (LinearLayout.LayoutParams) tvSaveButton.getLayoutParams();
                    lolayoutParams.weight = 1;
                    lolayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_16dp);
                    tvSaveButton.setLayoutParams(lolayoutParams);
                    tvBuyCarButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expands the must-cost detail over 500 ms by growing its height from 0 to the measured height
     * on each frame, and pushes the insurance section down by 24dp.
     */
    private void openMustCostDetailLayout() {
        layoutMustCostDetail.setVisibility(View.VISIBLE);
        ivMustCostDropIcon.setImageResource(R.drawable.calculator_drop_down);
        tvMustCostTotalAmount.setTextColor(Color.parseColor("#8F9BB2"));
        onExpandMustCost(getResources().getDimensionPixelSize(R.dimen.padding_24dp));
        ValueAnimator animator = ValueAnimator.ofInt(0, muchCostDetailHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layoutMustCostDetail.getLayoutParams();
                layoutParams.height = v;
                layoutMustCostDetail.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }

    private void closeMustCostDetailLayout() {
        // Shrinks the height back to 0; only when the animation ends are the section hidden, the
        // arrow flipped and the insurance margin reset. onClick decides between open and close by
        // visibility, so the section counts as open until then.
        ValueAnimator animator = ValueAnimator.ofInt(muchCostDetailHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutMustCostDetail.setVisibility(View.GONE);
                ivMustCostDropIcon.setImageResource(R.drawable.calculator_drop_up);
                tvMustCostTotalAmount.setTextColor(Color.parseColor("#000000"));
                onExpandMustCost(0);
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
                ViewGroup.LayoutParams layoutParams = layoutMustCostDetail.getLayoutParams();
                layoutParams.height = v;
                layoutMustCostDetail.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }

    /**
     * 展开必备费用时，购车保险拉升
     */
    private void onExpandMustCost(int topMargin) {
        // Sets the insurance block's top margin: 24dp while must cost is open, 0 once it has
        // closed.
        LinearLayout layoutInsuranceLayout = (LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_calculate_insurance);
        LinearLayout.LayoutParams clipLayoutParams = (LinearLayout.LayoutParams) layoutInsuranceLayout.getLayoutParams();
        clipLayoutParams.topMargin = topMargin;
        layoutInsuranceLayout.setLayoutParams(clipLayoutParams);


    }

    /**
     * Same expand animation for the insurance detail, without moving any other section.
     */
    private void openInsuranceDetailLayout() {
        layoutInsuranceDetail.setVisibility(View.VISIBLE);
        ivInsuranceDropIcon.setImageResource(R.drawable.calculator_drop_down);
        tvInsuranceTotalAmount.setTextColor(Color.parseColor("#8F9BB2"));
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
     * Same collapse as must cost; visibility and the arrow change only when it ends.
     */
    private void closeInsuranceDetailLayout() {
        ValueAnimator animator = ValueAnimator.ofInt(muchInsuranceDetailHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutInsuranceDetail.setVisibility(View.GONE);
                ivInsuranceDropIcon.setImageResource(R.drawable.calculator_drop_up);
                tvInsuranceTotalAmount.setTextColor(Color.parseColor("#000000"));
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
                ViewGroup.LayoutParams layoutParams = layoutInsuranceDetail.getLayoutParams();
                layoutParams.height = v;
                layoutInsuranceDetail.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }

    /**
     * 选车了之后填充数据
     * @param datas
     */
    private  void fillRecommendDatas(JSONArray datas)
    {

        // Fewer than two series hides the row and removes any old cards.
        if(datas == null || datas.length()<2)
        {
            layoutRecommendCars.setVisibility(View.GONE);
            layoutItemRecommend.removeAllViews();
            return ;
        }
        try {
            // Old cards are removed before rebuilding so repeated answers do not stack up.
            layoutItemRecommend.removeAllViews();

            for (int i = 0; i < datas.length(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_calculator_recommend,null);
                TextView serialName = (TextView) itemView.findViewById(R.id.tv_calculator_item_recommend_serialName);
                TextView tvfinance = (TextView) itemView.findViewById(R.id.tv_calculator_item_recommend_finance);

                SimpleDraweeView recommendImg = (SimpleDraweeView) itemView.findViewById(R.id.sdv_calculator_item_recommend);
                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each card and its image are (screen width − 122dp) × 2 / 7 wide, e.g. a 1080 px
                // screen where 122dp is 366 px gives 714 × 2 / 7 = 204 px.
                vp.width= (DeviceUtil.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.margin_122dp))* 2 / 7;

                // The last card gets 32dp on the right and the others 30dp; the first card also
                // gets 32dp on the left.
                if(i == datas.length()-1)
                {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                }
                else
                {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_30dp);
                }

                if(i == 0)
                {
                    vp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                }
                itemView.setLayoutParams(vp);

                ViewGroup.LayoutParams lp = recommendImg.getLayoutParams();
                lp.width = (DeviceUtil.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.margin_122dp)) * 2 / 7;

                recommendImg.setLayoutParams(lp);
                // 3:2 width to height, with the image centered inside and not cropped.
                recommendImg.setAspectRatio(3 / 2.0f);
                recommendImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

                JSONObject item = datas.getJSONObject(i);
                if (item.has("Title")
                        && !TextUtils.isEmpty(item.getString("Title")))
                {
                    serialName.setText(item.getString("Title"));
                }

                if(item.has("SecTitle") && !TextUtils.isEmpty(item.getString("SecTitle")))
                {
                    tvfinance.setText(item.getString("SecTitle"));
                    tvfinance.setVisibility(View.VISIBLE);
                }else
                {
                    tvfinance.setVisibility(View.GONE);
                }
                if(item.has("ImgUrl"))
                {
                    BitmapHelp.display(recommendImg, item.getString("ImgUrl"));
                }
                // Cards without a LinkUrl get no click handler.
                if(item.has("LinkUrl") && !TextUtils.isEmpty(item.getString("LinkUrl")))
                {
                    final String linkUrl = item.getString("LinkUrl");
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tool.isFastDoubleClick filters rapid repeat taps so the link opens
                            // only once.
                            if (!Tool.isFastDoubleClick())
                            {
                                Map<String, String> keyValue = new HashMap<>();
                                keyValue.put(strEventClickKey, "推荐车型");

                                StatisticalCollection.onEventEx(CalculatorActivity.this, strEventClickId, keyValue, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
                                Tool.showActivityByURI(CalculatorActivity.this, linkUrl);
                            }
                        }
                    });
                }
                layoutItemRecommend.addView(itemView);

            }
            layoutRecommendCars.setVisibility(View.VISIBLE);

        }catch (JSONException je)
        {
            // A parse error partway through drops all cards and hides the row.
            Logger.e("CalculatorActivityV2", "fillRecommendDatas:" + je.toString());
            layoutRecommendCars.setVisibility(View.GONE);
            layoutItemRecommend.removeAllViews();
        }


    }

    /**
     * Switches the init calculate button between enabled and greyed. setOnClickListener in
     * initInitView makes the view clickable, so the disabled state holds only because showInitView
     * calls this afterwards.
     */
    private void setCalculatorButtonIsOk(boolean flag)//设置计算按钮是否可用
    {
        if(flag)//可用
        {
            tvInitCalculate.setTextColor(getResources().getColor(R.color.white));
            tvInitCalculate.setBackgroundResource(R.drawable.calcutator_carinfo_btn_selector);
            tvInitCalculate.setClickable(true);
        }
        else//不可用
        {
            tvInitCalculate.setTextColor(Color.parseColor("#B1B1B1"));
            tvInitCalculate.setBackgroundResource(R.drawable.calculator_do_calculate_disable);
            tvInitCalculate.setClickable(false);
        }
    }

    /**
     * Opens the car chooser set up for the calculator; the result comes back to onActivityResult
     * with REQUSET_SELECTCAR.
     */
    private void selectCar()
    {
        Intent comallIntent = Tool.getGeneralChooseCarIntent(this);
        comallIntent.putExtra("selectType", 2);
        comallIntent.putExtra("isCompare", false);
        comallIntent.putExtra("isCalculator", true);
        comallIntent.putExtra("titleName", "选择品牌");
        comallIntent.putExtra("SelectCar_Type", "CALCULATOR_SELECTCAR");
        startActivityForResult(comallIntent, REQUSET_SELECTCAR);
    }

    /**
     * 保存购车计算器车系选择记录
     * @param serialID
     * @param serialShowName
     * @param imagePath
     */
    private void saveCalculationData(String serialID,String serialShowName,String imagePath)
    {
        // Saves the current car so initData can restore it on the next start; the price is stored
        // in whole units, not units of 10000.
        CalculationCarBean calculationCarBean = new CalculationCarBean();

        calculationCarBean.setSerialID(serialID);
        calculationCarBean.setSerialShowName(serialShowName);
        calculationCarBean.setImagePath(imagePath);

        calculationCarBean.setCarID(strCarId);
        calculationCarBean.setCarName(strCarShowName);
        calculationCarBean.setCarReferPrice(Integer.toString(iReferPrice));

        calculationCarBean.setSeatCount(Integer.toString(iRealSeatCount));
        calculationCarBean.setCarExhaust(String.valueOf(fRealExhaust));
        calculationCarBean.setIsImported(Integer.toString(iIsImported));

        CarBasicImpl.getInstance(this).saveCalculationCar(calculationCarBean);
    }

    /**
     * Parses a seat count and returns -10 when the text is not a number; Integer.parseInt also
     * throws NumberFormatException for null, so null gives -10 as well. Callers read any value of
     * 0 or below as unknown.
     */
    private int getFormatSeatCount(String strSeatCount)
    {
        int iSeatCount = -10;
        try
        {

            iSeatCount = Integer.parseInt(strSeatCount);
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        }
        return iSeatCount;
    }

    /**
     * 设置 tablayout 的 indicator 的宽度
     */
    private void setUpIndicatorWidth() {
        // Widens the tab indicator by reaching TabLayout's private "mTabStrip" field; if the field
        // is missing or unreadable nothing changes. Each tab view gets no padding, equal weight
        // and 56dp start and end margins; setMarginStart and setMarginEnd exist only from API 17,
        // hence the check.
        Class<?> tabLayout = tabInsuranceSelect.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }


        LinearLayout llTab = null;
        try {
            if (tabStrip != null) {
                llTab = (LinearLayout) tabStrip.get(tabInsuranceSelect);
            }
            if (llTab == null) {
                return;
            }

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.margin_56dp));
                    params.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.margin_56dp));
                }
                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算器选车型回来
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick from selectCar is handled.
        if(resultCode == RESULT_OK && requestCode == REQUSET_SELECTCAR)
        {
            // Loads the picked car: the name joins series show name (or series name) and car name
            // without a separator, the price is in units of 10000 when given, and exhaust and
            // seats use the same fallbacks as initData. Config values load only if still unset.
            // The car is then saved, the status set to CALCULATE and the results page rebuilt for
            // the current type.
            strCarId = data.getStringExtra("carId");
            String carName = data.getStringExtra("carName");
            String serialShowName = data.getStringExtra("serialShowName");
            if(Tool.strIsNull(serialShowName))//没有serialShowName时取serialName
            {
                serialShowName = data.getStringExtra("serialName");
            }
            strCarShowName = TextUtils.concat(serialShowName, carName).toString();
            strSerialId = data.getStringExtra("serialId");

            // Without a price extra the previous iReferPrice stays.
            if(data.getStringExtra("carReferPrice") !=null)
            {
                iReferPrice = new BigDecimal(Float.parseFloat(data.getStringExtra("carReferPrice")) * 10000.0f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();//四舍五入取整数位
                iShowReferPrice = iReferPrice;
            }

            String strExhaust = data.getStringExtra("exhaust");
            fRealExhaust = TextUtils.isEmpty(strExhaust)? 1.5f : Float.parseFloat(strExhaust);
            fCurrentExhaust = fRealExhaust <= 0f? 1.5f : fRealExhaust;
            String strSeatCount = data.getStringExtra("seatCount");
            // Missing seats become -10, which is then priced as 5.
            iRealSeatCount = TextUtils.isEmpty(strSeatCount)? -10 : Integer.parseInt(strSeatCount);
            iCurrentSeating = iRealSeatCount <= 0? 5 : iRealSeatCount;

            String strIsImported = data.getStringExtra("isImported");
            iIsImported = TextUtils.isEmpty(strIsImported) ? 0 : Integer.parseInt(strIsImported);


            /*选择车型后再读取config配置参数*/
            strImagePath = data.getStringExtra("imagePath");
            strCarShowName = TextUtils.concat(serialShowName, carName).toString();
            if (iLicenseFee < 0) {
                String LicenseFeeTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(this).getConfigDao());
                iLicenseFee = Integer.parseInt(LicenseFeeTemp);
            }
            if (fPurchaseTaxRate <= 0f) {
                String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(this).getConfigDao());
                fPurchaseTaxRate = Float.parseFloat(strTemp);
            }


            saveCalculationData(strSerialId, serialShowName, strImagePath);

            mCalculatorStatus = CalculatorStatus.CALCULATE;

            // 显示计算器
            if (mCalculatorType==CalculatorType.FULL){
                showFullCalculator();
            }else {
                showLoanCalculator();
            }


            // "-1" stands for "no car id" in the statistics call, as in doCalculate.
            if(TextUtils.isEmpty(strCarId))
            {
                StatisticalCollection.collectCarCalcDetail("-1", String.valueOf(iShowReferPrice));
            }
            else
            {
                StatisticalCollection.collectCarCalcDetail(strCarId, String.valueOf(iShowReferPrice));

            }
            // Requests sale info for the new car id, whose callback updates the buy button and
            // recommendations.
            getCarSaleInfo();//请求推荐车型等信息
        }
    }

    /**
     * Opens the keyboard on the given field with the caret at the end; toggleSoftInput flips the
     * keyboard state rather than forcing it open.
     */
    private void startKeyboard(EditText editText) {
        if (editText != null) {
            editText.setCursorVisible(true);
            editText.setEnabled(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//打开键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            if(!TextUtils.isEmpty(editText.getText().toString())){
                editText.setSelection(editText.getText().toString().length());
            }
        }
    }

    /**
     * 付款数据
     */
    private CalculatorPaymentBean getPaymentDetail()
    {
        // Copies the shown totals into a result bean. Loan mode adds the down payment, the ratio
        // as a percentage (0.3 gives "30%"), the monthly payment, the period in years and the
        // rate; full mode sets those to null.
        CalculatorPaymentBean paymentBean = new CalculatorPaymentBean();
        paymentBean.setTotalAmount(tvTotalAmount.getText().toString());

        if(mCalculatorType==CalculatorType.LOAN)
        {
            paymentBean.setDownPayment(tvDownPaymentPrice.getText().toString());
            paymentBean.setDownpaymentRate(  Math.round(downPaymentRatio*100)+"%");
            paymentBean.setMonthCost(tvMonthCost.getText().toString());
            paymentBean.setMonthCostTitle(tvMonthCostTitle.getText().toString());
            paymentBean.setInterest(tvInterest.getText().toString());

            paymentBean.setRepaymentYear(String.valueOf(downRepaymentPeriod) + "年");
            paymentBean.setLoanRate(String.valueOf(loaning_rate)+ "%");

        }else
        {
            paymentBean.setDownPayment(null);
            paymentBean.setDownpaymentRate(null);
            paymentBean.setMonthCost(null);
            paymentBean.setInterest(null);
            paymentBean.setRepaymentYear(null);
            paymentBean.setLoanRate(null);
        }
        return paymentBean;
    }

    /**
     * 一次性支付页数据
     */
    public CalculatorMustCostBean getMustCostDetail()
    {
        // Copies the shown must-cost texts together with the purchase-tax rate.
        CalculatorMustCostBean mustCostBean = new CalculatorMustCostBean();
        mustCostBean.setMustCost(tvMustCostTotalAmount.getText().toString());
        mustCostBean.setPurchaseTax(tvPurchaseTax.getText().toString());
        mustCostBean.setPurchaseTaxRate(fPurchaseTaxRate);
        mustCostBean.setForceIns(tvForceIns.getText().toString());
        mustCostBean.setForceInsSpec(tvForceInsSpec.getText().toString());
        mustCostBean.setTravelTax(tvTravelTax.getText().toString());
        mustCostBean.setTravelTaxSpec(tvTravelTaxSpec.getText().toString());
        mustCostBean.setLicenseFee(etLicenseFee.getText().toString());
        return mustCostBean;
    }

    /**
     * 保险数据
     */
    public CalculatorInsuranceBean getInsuranceDetail()
    {
        // Copies the shown amount and spec of each item whose checkBoxMap entry is true; items
        // that are missing or false are left unset.
        CalculatorInsuranceBean insuranceBean = new CalculatorInsuranceBean();
        insuranceBean.setInsurance(tvInsuranceTotalAmount.getText().toString());

        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_third)))
        {
            //不存在三者险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_third)))
        {
            //存在且被选中
            insuranceBean.setThird(tvInsuranceThird.getText().toString());
            insuranceBean.setThirdSpec(tvInsuranceThirdSpec.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_loss)))
        {
            //不存在车损险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss)))
        {
            //存在且被选中
            insuranceBean.setCarLoss(tvInsuranceCarLoss.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_abatement)))
        {
            //不存在不计免赔选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_abatement)))
        {
            //存在且被选中
            insuranceBean.setAbatement(tvInsuranceAbatement.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_driver)))
        {
            //不存在司机险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_driver)))
        {
            //存在且被选中
            insuranceBean.setDriver(tvInsuranceDriver.getText().toString());
            insuranceBean.setDriverSpec(tvInsuranceDriverSpec.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_passenger)))
        {
            //不存在乘客险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_passenger)))
        {
            //存在且被选中
            insuranceBean.setPassenger(tvInsurancePassenger.getText().toString());
            insuranceBean.setPassengerSpec(tvInsurancePassengerSpec.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_robbery)))
        {
            //不存在盗抢险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_robbery)))
        {
            //存在且被选中
            insuranceBean.setCarRobbery(tvInsuranceCarRobbery.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_glass_single)))
        {
            //不存在玻璃单独破碎险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_glass_single)))
        {
            //存在且被选中
            insuranceBean.setGlassSingle(tvInsuranceGlassSingle.getText().toString());
            insuranceBean.setGlassSingleSpec(tvInsuranceGlassSingleSpec.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_self_ignition)))
        {
            //不存在自燃险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_self_ignition)))
        {
            //存在且被选中
            insuranceBean.setSelfIgnition(tvInsuranceSelfIgnition.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_water)))
        {
            //不存在水险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_water)))
        {
            //存在且被选中
            insuranceBean.setWater(tvInsuranceWater.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_nick)))
        {
            //不存在车身划痕险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_nick)))
        {
            //存在且被选中
            insuranceBean.setCarNick(tvInsuranceCarNick.getText().toString());
            insuranceBean.setCarNickSpec(tvInsuranceCarNickSpec.getText().toString());
        }
        return insuranceBean;
    }

    /**
     * Handles the clicks routed to the activity. Title tabs, the two buttons and views held in
     * fields are matched by reference; rows wired without a field are matched by id. Views tagged
     * insurance_cb are passed to checkboxOnClick after the chain, whatever branch above ran.
     */
    @Override
    public void onClick(View v) {
        Map<String, String> map = new HashMap<>();//统计事件所用

        // Setting a background resource can replace a view's padding with the drawable's, so both
        // tabs get their padding back after each swap.
        int iBtnPaddingTopBottom = (int)getResources().getDimension(R.dimen.padding_10dp);
        int iBtnPaddingLeftRight = (int)getResources().getDimension(R.dimen.padding_48dp);

        if (v == ivCancel) {
            finish();
        } else if (v == tvCalculatorFull) {
            mCalculatorType = CalculatorType.FULL;
            tvCalculatorFull.setTextColor(Color.parseColor("#FFFFFF"));
            tvCalculatorFull.setBackgroundResource(R.drawable.tab_calculator_left);
            tvCalculatorFull.setPadding(iBtnPaddingLeftRight, iBtnPaddingTopBottom, iBtnPaddingLeftRight, iBtnPaddingTopBottom);
            tvCalculatorLoan.setTextColor(Color.parseColor("#3083FF"));
            tvCalculatorLoan.setBackgroundResource(R.drawable.tab_calculator_right_no);
            tvCalculatorLoan.setPadding(iBtnPaddingLeftRight, iBtnPaddingTopBottom, iBtnPaddingLeftRight, iBtnPaddingTopBottom);
            // Switching type redraws the page for the current status; on the results page that
            // recomputes the totals for the new type.
            showFullCalculator();
        } else if (v == tvCalculatorLoan) {
            mCalculatorType = CalculatorType.LOAN;
            tvCalculatorFull.setTextColor(Color.parseColor("#3083FF"));
            tvCalculatorFull.setBackgroundResource(R.drawable.tab_calculator_left_no);
            tvCalculatorFull.setPadding(iBtnPaddingLeftRight, iBtnPaddingTopBottom, iBtnPaddingLeftRight, iBtnPaddingTopBottom);
            tvCalculatorLoan.setTextColor(Color.parseColor("#FFFFFF"));
            tvCalculatorLoan.setBackgroundResource(R.drawable.tab_calculator_right);
            tvCalculatorLoan.setPadding(iBtnPaddingLeftRight, iBtnPaddingTopBottom, iBtnPaddingLeftRight, iBtnPaddingTopBottom);
            map.put("homepage", "贷款");
            StatisticalCollection.onEventEx(this, "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorActivity_bak.class.getName());
            showLoanCalculator();
        } else if (v == tvCalculatorReset) {
            reset();
            map.put("homepage", "重置");
            StatisticalCollection.onEventEx(this, "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
        } else if (v.getId() == R.id.layout_calculator_bareCarPrice || v == etInitBareCarPrice) {
            // Tapping the field itself already brings up the keyboard, so only the surrounding row
            // needs startKeyboard.
            if (v.getId() == R.id.layout_calculator_bareCarPrice) {
                startKeyboard(etInitBareCarPrice);
            }
            map.put("homepage", "输入裸车价格");
            StatisticalCollection.onEventEx(this, "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
        } else if (v.getId() == R.id.layout_calculator_init_selectcar) {
            map.put("homepage", "选择车款");
            StatisticalCollection.onEventEx(this, "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            selectCar();
        } else if (v == tvInitCalculate) {
            doCalculate();
        } else if (v.getId() == R.id.layout_calculate_result_selectcar) {
            map.put(strEventClickKey, "选择车款");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            selectCar();
        } else if (v.getId() == R.id.layout_calculate_bareCarPrice) {
            map.put(strEventClickKey, "输入裸车价格");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, "CalculatorLoanFragment");
            startKeyboard(etCalculateBareCarPrice);
        } else if (v.getId() == R.id.tv_calculate_amount_title) {
            map = new HashMap<>();
            map.put(strEventClickKey, "帮助");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            if (mCalculatorType == CalculatorType.FULL) {
                CalculatorExplainDialogHelper.showFullPriceExplainDialog(this);
            } else {
                CalculatorExplainDialogHelper.showLoanPriceExplainDialog(this);
            }
        } else if (v.getId() == R.id.layout_loan_loaning_rate || v.getId() == R.id.img_calculator_edit) {
            map.put("loan", "贷款利率");
            StatisticalCollection.onEventEx(this, "Calculator_loan_click", map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            // Makes the rate field editable with the caret at the end and shows the keyboard; the
            // new rate is applied by the watcher and the Done handler.
            etLoanLoaningRate.setEnabled(true);
            etLoanLoaningRate.requestFocus();
            etLoanLoaningRate.setCursorVisible(true);
            String tmpStr = etLoanLoaningRate.getText().toString();
            if (TextUtils.isEmpty(tmpStr)) {
                etLoanLoaningRate.setSelection(0);
            } else {
                etLoanLoaningRate.setSelection(tmpStr.length());
            }
            InputMethodManager imm = (InputMethodManager) etLoanLoaningRate.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            //软键盘的显示与隐藏
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (v.getId() == R.id.layout_must_cost_total_amount) {
            // Open or closed is judged by visibility, which changes only when the close animation
            // ends.
            if (layoutMustCostDetail.getVisibility() != View.GONE) {
                closeMustCostDetailLayout();
            } else {
                openMustCostDetailLayout();
            }
        } else if (v.getId() == R.id.tv_must_cost_title_label || v.getId() == R.id.iv_must_cost_tip) {
            map.put(strEventClickKey, "帮助");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            CalculatorExplainDialogHelper.showMustCostExplainDialog(this);
        } else if (v == layoutForceIns) {
            showSpecSelectDialog(CalculateSpecType.FORCE_INS,
                    "请选择座位数",
                    getResources().getStringArray(R.array.seating_spec_labels),
                    getResources().getStringArray(R.array.seating_spec_values));
            map.put(strEventClickKey, "交强险");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
        } else if (v == layoutTravelTax) {
            showSpecSelectDialog(CalculateSpecType.TRAVEL_TAX,
                    "请选择排量",
                    getResources().getStringArray(R.array.exhaust_spec_labels),
                    getResources().getStringArray(R.array.exhaust_spec_values));
            map.put(strEventClickKey, "车船使用税");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
        } else if (v.getId() == R.id.iv_license_fee_edit || v.getId() == R.id.layout_must_cost_license_fee) {
            startKeyboard(etLicenseFee);
        } else if (v.getId() == R.id.layout_insurance_total_amount) {
            if (layoutInsuranceDetail.getVisibility() != View.GONE) {
                closeInsuranceDetailLayout();
            } else {
                openInsuranceDetailLayout();
            }
        } else if (v.getId() == R.id.tv_insurance_title_label || v.getId() == R.id.iv_insurance_tip) {
            map.put(strEventClickKey, "帮助");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            CalculatorExplainDialogHelper.showCommercialInsuranceExplainDialog(this);
        } else if (v == tvInsuranceThird || v == layoutInsuranceThird) {
            String[] strSpecValueArray;
            // The value array follows the seat band, so the dialog lists premiums for the current
            // seat count.
            if (iCurrentSeating < 6) {
                strSpecValueArray = getResources().getStringArray(R.array.third_insurance_values_less_than_6_seating);
            } else {
                strSpecValueArray = getResources().getStringArray(R.array.third_insurance_values_greater_than_6_seating);
            }
            showSpecSelectDialog(CalculateSpecType.THIRD,
                    "请选择额度",
                    getResources().getStringArray(R.array.third_insurance_labels),
                    strSpecValueArray);
            map.put(strEventClickKey, "第三者责任险");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
        } else if (v == tvInsuranceDriver || v == layoutInsuranceDriver) {
            showSpecSelectDialog(CalculateSpecType.DRIVER,
                    "请选择额度",
                    getResources().getStringArray(R.array.driver_insurance_labels),
                    getResources().getStringArray(R.array.driver_insurance_values));

            map.put(strEventClickKey, "司机责任险");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
        } else if (v == tvInsurancePassenger || v == layoutInsurancePassenger) {
            showSpecSelectDialog(CalculateSpecType.PASSENGER,
                    "请选择额度",
                    getResources().getStringArray(R.array.passenger_insurance_labels),
                    getResources().getStringArray(R.array.passenger_insurance_values));
            map.put(strEventClickKey, "乘客责任险");
            StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
        } else if (v == tvInsuranceGlassSingle ||
                v == ivGlassRightArrow ||
                v == layoutInsuranceGlassSingle) {
            ImageView iv = (ImageView) findViewById(R.id.iv_insurance_glass_single);
            // The glass box is disabled while car loss is unticked, so the dialog opens only when
            // the item can be chosen.
            if (iv.isEnabled()) {
                String[] strSpecValueArray;
                if (iCurrentSeating < 6) {
                    strSpecValueArray = getResources().getStringArray(R.array.single_glass_broken_insurance_values_less_than_6_seating);
                } else {
                    strSpecValueArray = getResources().getStringArray(R.array.single_glass_broken_insurance_values_greater_than_6_seating);
                }
                showSpecSelectDialog(CalculateSpecType.GLASS,
                        "请选择玻璃种类",
                        getResources().getStringArray(R.array.single_glass_broken_insurance_labels),
                        strSpecValueArray);

                map.put(strEventClickKey, "玻璃单独破碎险");
                StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            }
        } else if (v == tvInsuranceCarNick ||
                v == ivCarNickRightArrow ||
                v == layoutInsuranceCarNick) {
            ImageView iv = (ImageView) findViewById(R.id.iv_insurance_car_nick);
            if (iv.isEnabled()) {
                String[] strSpecValueArray;
                // Scratch values follow the same price bands as calculateCarNickInsurance.
                if (iReferPrice < 300000) {
                    strSpecValueArray = getResources().getStringArray(R.array.car_nick_insurance_values_less_than_30w);
                } else if (300000 <= iReferPrice && iReferPrice < 500000) {
                    strSpecValueArray = getResources().getStringArray(R.array.car_nick_insurance_values_between_30w_50w);
                } else {
                    strSpecValueArray = getResources().getStringArray(R.array.car_nick_insurance_values_greater_than_50w);
                }
                showSpecSelectDialog(CalculateSpecType.CAR_NICK,
                        "请选择额度",
                        getResources().getStringArray(R.array.car_nick_insurance_labels),
                        strSpecValueArray);

                map.put(strEventClickKey, "车身划痕险");
                StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            }
        } else if (v == tvBuyCarButton) {
            Map<String, String> map1 = new HashMap<>();
            if (mCalculatorType == CalculatorType.FULL) {
                map1.put("allpay", "获取4S店底价");
                StatisticalCollection.onEventEx(this, "Calculator_allpay_click", map1, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
                Tool.toDemandPageWithNewOrderDraft(this,
                        -1,
                        strCarId,
                        "",
                        strSerialId,
                        "", "", "", "", "", "", "");
            } else if (mCalculatorType == CalculatorType.LOAN) {
                map1.put("loan", "申请贷款买车");
                StatisticalCollection.onEventEx(this, "Calculator_loan_click", map1, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
                // Loan orders carry the down-payment percent and the number of months, e.g. 0.3
                // and 2 years give "30" and "24".
                Tool.toDemandPageWithNewOrderDraft(this,
                        -1,
                        strCarId,
                        "",
                        strSerialId,
                        "", "", "", "", String.valueOf((int) (downPaymentRatio * 100)), String.valueOf(downRepaymentPeriod * 12), "");
            }
        } else if (v == tvSaveButton) {
            Map<String, String> map1 = new HashMap<>();
            // Builds a result bean from the on-screen texts and opens the save screen with it and
            // the purchase-tax rate.
            CalculatorResultBean bean = new CalculatorResultBean();
            bean.setCarName(strCarShowName);
            bean.setReferPrice(StringUtil.formatStringToMoney(String.valueOf(iReferPrice)));
            bean.setPaymentBean(getPaymentDetail());
            bean.setMustCostBean(getMustCostDetail());
            bean.setInsuranceBean(getInsuranceDetail());
            if (TextUtils.isEmpty(strImagePath)) {
                strImagePath = "";
            }
            bean.setImgPath(strImagePath);

            map1.put(strEventClickKey, "保存");
            StatisticalCollection.onEventEx(this, strEventClickId, map1, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            CalculatorSaveResultActivity.startActivity(this, bean, fPurchaseTaxRate);
        }

        // Tagged checkboxes are toggled here, after the chain above.
        if (v.getTag() != null && v.getTag().toString().equals("insurance_cb")) {
            checkboxOnClick(v);
        }
    }

    /**
     * 商业险和强制险的Box的各项通过
     *
     * @param $checkbox
     */
    private void checkboxOnClick(View $checkbox) {
        // Toggles one insurance box, keeps its dependants consistent, then refreshes the total.
        // Abatement needs both third-party and car loss; robbery, glass, water and scratch need
        // car loss. The third-party, car-loss and abatement entries are read without a null check,
        // while the others count a missing entry as unticked.
        boolean checked;

        switch ($checkbox.getId()) {

            case R.id.iv_insurance_third:
                // 第三者责任险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId()));
                // Ticking third-party while car loss is ticked enables abatement but leaves it
                // unticked.
                if (!checked && checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss))) {
                    // 从不选择变为选择第三者险,且车损已经被选中
                    // 启用附加险中的不计免赔

                    findViewById(R.id.iv_insurance_abatement).setEnabled(true);
                    findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                    tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#000000"));
                    tvInsuranceAbatement.setTextColor(Color.parseColor("#000000"));
                } else {
                    // Every other case, unticking or car loss being off, forces abatement off and
                    // disabled, showing 0.
                    checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), false);
                    findViewById(R.id.iv_insurance_abatement).setEnabled(false);
                    findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.select_cc_disable);
                    tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#C5D0E5"));
                    tvInsuranceAbatement.setTextColor(Color.parseColor("#C5D0E5"));
                    tvInsuranceAbatement.setText("0");
                }

                // The premium kept in iThirdIns is shown again on a re-tick without recalculating.
                tvInsuranceThird.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iThirdIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_car_loss:
                // 车辆损失险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId()));
                // Mirrors the third-party rule from the car-loss side.
                if (!checked && checkBoxMap.get(String.valueOf(R.id.iv_insurance_third))) {
                    // 从不选择变为选择车辆损失险,且第三者责任险已经被选中
                    // 启用附加险中的不计免赔
                    findViewById(R.id.iv_insurance_abatement).setEnabled(true);
                    findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                    tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#000000"));
                    tvInsuranceAbatement.setTextColor(Color.parseColor("#000000"));
                } else {
                    checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), false);
                    findViewById(R.id.iv_insurance_abatement).setEnabled(false);
                    findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.select_cc_disable);
                    tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#C5D0E5"));
                    tvInsuranceAbatement.setTextColor(Color.parseColor("#C5D0E5"));
                    tvInsuranceAbatement.setText("0");
                }

                // checked is the state before this click, so true means car loss is being
                // unticked: its four add-ons are forced off and disabled, and the glass and
                // scratch arrows switch to their disabled images.
                if (checked) {
                    // 取消车损，将车损附加险置为不选择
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
                    // 选中车损，将车损附加险置为可选
                    findViewById(R.id.iv_insurance_car_robbery).setEnabled(true);
                    findViewById(R.id.iv_insurance_car_robbery).setBackgroundResource(R.drawable.car_compare_select_cc_not);

                    findViewById(R.id.iv_insurance_glass_single).setEnabled(true);
                    findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                    ivGlassRightArrow.setImageResource(R.drawable.right_arrow);

                    findViewById(R.id.iv_insurance_water).setEnabled(true);
                    findViewById(R.id.iv_insurance_water).setBackgroundResource(R.drawable.car_compare_select_cc_not);

                    findViewById(R.id.iv_insurance_car_nick).setEnabled(true);
                    findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                    ivCarNickRightArrow.setImageResource(R.drawable.right_arrow);
                }

                // The add-ons show 0 in both directions, since re-enabling leaves them unticked;
                // they are greyed only while car loss is off.
                tvInsuranceCarLoss.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iCarLossIns)) : "0");
                tvInsuranceCarRobberyLabel.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceCarRobbery.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceCarRobbery.setText("0");

                tvInsuranceGlassSingleLabel.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceGlassSingle.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceGlassSingleSpec.setTextColor(!checked ? Color.parseColor("#8F9BB2") : Color.parseColor("#C5D0E5"));
                tvInsuranceGlassSingle.setText("0");

                tvInsuranceWaterLabel.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceWater.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceWater.setText("0");

                tvInsuranceCarNickLabel.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceCarNick.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceCarNickSpec.setTextColor(!checked ? Color.parseColor("#8F9BB2") : Color.parseColor("#C5D0E5"));
                tvInsuranceCarNick.setText("0");

                // 修改CheckBox的样式
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            // Abatement toggles only while enabled, since a disabled view ignores taps.
            case R.id.iv_insurance_abatement:
                // 不计免赔
                checked = checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceAbatement.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iAbatementIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_driver:
                // 司机座位
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                // A missing entry counts as unticked here, so the first click ticks the item.
                tvInsuranceDriver.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iDriverIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_passenger:
                // 乘客座位
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsurancePassenger.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iPassengerIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_car_robbery:
                // 盗抢险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceCarRobbery.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iCarRobberyIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_glass_single:
                // 玻璃险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceGlassSingle.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iGlassSingleIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_self_ignition:
                // 自燃险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceSelfIgnition.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iSelfIgnitionIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_water:
                // 涉水险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceWater.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iWaterIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_car_nick:
                // 车身划痕险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceCarNick.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iCarNickIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;
        }

        // Stores the live map so calculateInsuranceTotalAmount sums by tick state, even after
        // initInsurance has replaced selectedSpecMap.
        selectedSpecMap.put("checkbox_status", checkBoxMap);

        // Only the total is refreshed; the premiums were already current and only the shown texts
        // changed.
        calculateInsuranceTotalAmount();
    }

    /**
     * Left empty because values are applied only when the finger lifts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Applies the seek bar value once per drag, on release, so a drag causes one recalculation and
     * one statistics event. Both pages use the same bar ids, so one switch serves both.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sb_loan_down_payment_ratio: // 首付比例
                DownPaymentRatioChange(seekBar.getProgress());
                break;
            case R.id.sb_loan_repayment_period: // 还款期
                DownRepaymentPeriodChange(seekBar.getProgress());
                break;
        }
    }

    /**
     * Fills the inherited page record with the current car id and the city id from preferences.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCarId(strCarId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }
}
