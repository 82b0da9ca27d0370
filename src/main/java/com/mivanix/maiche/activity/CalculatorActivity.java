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

/**
 * Calculator screen covering full payment and loan purchases. It shows the purchase cost, the
 * insurance cost and the loan cost for the entered price.
 */
@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String LOG_TAG = "CalculatorActivityV2";
    //type of calculator mode
    private enum CalculatorType {
        FULL,  //全款
        LOAN   //贷款
    }
    //type of insurance mode
    private enum InsuranceType {
        ALL,    //全险
        BASIC,   //基本险
        ECONOMY  //经济险
    }
    //status of calculator
    private enum CalculatorStatus {
        INIT,      //初始状态
        CALCULATE  //已计算状态
    }

    /**
     * Request code for the car selection screen.
     */
    public static final int REQUSET_SELECTCAR = 1010;

    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView ivCancel;
    @ViewComponent(clickEventSource = true, id = R.id.calculator_title_full)
    private TextView tvCalculatorFull;
    @ViewComponent(clickEventSource = true, id = R.id.calculator_title_loan)
    private TextView tvCalculatorLoan;
    @ViewComponent(clickEventSource = true, id = R.id.calculator_title_reset)
    private TextView tvCalculatorReset;
    private LinearLayout layoutInitRoot;
    private LinearLayout layoutCalculateRoot;

    private TextView tvMonthCostTitle;
    private TextView tvMonthCost;
    private TextView tvInterest;
    private CalculatorCountView tvTotalAmount;
    private LinearLayout layoutInitLoanSet;
    private LinearLayout layoutCalculateLoanSet;
    private SeekBar sbLoanDownPaymentRatio;
    private TextView tvDownPaymentRatio0;
    private TextView tvDownPaymentRatio10;
    private TextView tvDownPaymentRatio20;
    private TextView tvDownPaymentRatio30;
    private TextView tvDownPaymentRatio40;
    private TextView tvDownPaymentRatio50;
    private TextView tvDownPaymentRatio60;
    private TextView tvDownPaymentRatio70;
    private TextView tvDownPaymentPrice;
    private SeekBar sbLoanRepaymentPeriod;
    private TextView tvRepaymentPeriod1;
    private TextView tvRepaymentPeriod2;
    private TextView tvRepaymentPeriod3;
    private TextView tvRepaymentPeriod4;
    private TextView tvRepaymentPeriod5;
    private EditText etLoanLoaningRate;
    private EditText etInitBareCarPrice;
    private TextView tvInitCalculate;
    private EditText etCalculateBareCarPrice;
    private TextView tvPurchaseTax;
    private ImageView ivPurchaseTaxSave;

    private List<TextView> textview_down_payment_ratios;
    private List<TextView> textview_down_repayment_periods;

    private int muchCostDetailHeight;
    private int muchInsuranceDetailHeight;
    private LinearLayout layoutMustCostDetail;
    private LinearLayout layoutInsuranceDetail;
    private RelativeLayout layoutTravelTax;
    private RelativeLayout layoutLicenseFee;
    private EditText etLicenseFee;
    private ImageView ivLicenseFeeEdit;
    private RelativeLayout layoutForceIns;

    private ImageView ivMustCostDropIcon;

    private ImageView ivInsuranceDropIcon;

    private TabLayout tabInsuranceSelect;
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
    private LinearLayout layoutRecommendCars;

    //选择车型&直接购买
    private TextView tvCalculateSelectCar;
    private TextView tvInitSelectCar;
    private TextView tvSaveButton;
    private TextView tvBuyCarButton;

    //选择车型字段
    private String strCarId;
    private String strCarShowName;
    private String strImagePath;
    private String strSerialId;
    //点击车型统计
    private String strEventClickId;
    private String strEventClickKey;

    //全款贷款字段
    private CalculatorType mCalculatorType = CalculatorType.FULL;
    //险种选择字段
    private InsuranceType mInsuranceType = InsuranceType.ALL;
    //计算器状态字段
    private CalculatorStatus mCalculatorStatus;

    private List<View> checkboxList;

    //成见选择车型之后弹出的Alert窗口
    private AlertDialog specSelectDialog;
    /**
     * Keys for selectedSpecMap and checkBoxMap, which hold the selections as they were before a
     * dialog opened.
     */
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
    private int currentThird;
    private String currentThirdSpec;
    private int currentDriver;
    private int currentPassenger;
    private int currentCarNick;
    private String currentCarNickSpec;


    private float currentGlass;

    //点击对话框之前的险种选择状态
    private HashMap<String, Object> selectedSpecMap;

    //点击对话框之前保存的复选框选择状态
    private HashMap<String, Boolean> checkBoxMap;

    /**
     * Text colours for insurance rows: disabled, enabled and the spec hint.
     */
    private final String DISABLE_INSURANCE_TEXT_COLOR = "#C5D0E5";
    private final String ENABLE_INSURANCE_TEXT_COLOR = "#000000";
    private final String INSURANCE_SPEC_TEXT_COLOR = "#8F9BB2";
    //险种选择标签
    private String tabInsuranceSelectLabels[] = {"全险", "基本险", "经济险"};

    //获取基础数据
    private int iReferPrice;
    private int iTravelTax;
    private int iLicenseFee;
    //一车一价数据
    private int iRealSeatCount;
    private float fRealExhaust;
    private int iIsImported;
    //显示车辆指导价
    private int iShowReferPrice;
    private int iPurchaseTax;
    private int iForceIns;
    //购置价
    private int iMustCostTotalAmount;
    //贷款额
    private int iLoanTotalAmount;
    //保险计算结果
    private int iCarLossIns;
    private int iWaterIns;
    private int iAbatementIns;
    private int iThirdIns;
    private int iDriverIns;
    private int iPassengerIns;
    private int iCarNickIns;
    private int iGlassSingleIns;
    private int iSelfIgnitionIns;
    private int iCarRobberyIns;
    private int iInsuranceTotalAmount;

    //车辆信息
    private int iCurrentSeating;
    private float fCurrentExhaust;
    private String lastLoaningRate;
    /**
     * Yearly loan rate taken from etLoanLoaningRate. It ranges from 0 to 20, with at most two
     * decimals.
     */
    private float loaning_rate;
    private float fPurchaseTaxRate;
    private float fPurchaseTaxDefault;

    private int currentSelectDownPaymentRatio;

    private int currentSelectDownRepaymentPeriod;
    private float downPaymentRatio;

    private int downRepaymentPeriod;

    //该车型是否在售
    private int isOnSale;
    //该车型是否支持金融
    private int isSupportFinance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initData and showCalculator, so that the views they use
        // exist.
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

        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                if (responseInfo.has("SaleInfo")) {
                    JSONObject saleInfObject = responseInfo.getJSONObject("SaleInfo");
                    // Missing keys count as 0, meaning not on sale and no finance support.
                    isOnSale = (saleInfObject.has("OnSale") ? saleInfObject.getInt("OnSale"): 0);
                    isSupportFinance = (saleInfObject.has("SupportFinance") ? saleInfObject.getInt("SupportFinance"): 0);
                } else {
                    // Any response without SaleInfo, a parse error or a request failure is treated
                    // the same way as 0 for both flags.
                    isOnSale = 0;
                    isSupportFinance = 0;
                }
            } catch (JSONException e) {
                isOnSale = 0;
                isSupportFinance = 0;
                Logger.e(LOG_TAG, "getCarSaleInfoCallback:" + e.toString());
            }
            // Buttons are set up, and recommendations are requested, on every outcome of the
            // sale-info request.
            setupButton();
            getRecommendSerials();
        }

        @Override
        public void onFailure(Exception e, String s) {
            isOnSale = 0;
            isSupportFinance = 0;
            setupButton();
            getRecommendSerials();
        }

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
        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                if (responseInfo.has("CarSerials")) {
                    JSONArray jsonArray = responseInfo.getJSONArray("CarSerials");
                    fillRecommendDatas(jsonArray);
                } else {
                    // When CarSerials is absent or the request fails, null is passed.
                    // fillRecommendDatas therefore has to accept null.
                    fillRecommendDatas(null);
                }
            } catch (JSONException e) {
                fillRecommendDatas(null);
                Logger.e(LOG_TAG, "getRecommendSerialsCallBack:" + e.toString());
            }
        }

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
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //字符变化前，将“下一步”按钮置灰
            setCalculatorButtonIsOk(false);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (!TextUtils.isEmpty(str)) {
                if (str.contains(",")) {
                    str = str.replaceAll(",", "");
                    // Text with commas is already formatted. If it has more than 8 digits once the
                    // commas are removed, it is cut to 8 and reformatted, with the cursor placed
                    // after the formatted text.
                    if (str.length() > 8) {
                        PopupUtil.showToast(CalculatorActivity.this, "请输入合理的车辆价格");
                        str = str.substring(0, 8);
                        // setText fires this watcher again with the reformatted value.
                        etInitBareCarPrice.setText(StringUtil.formatStringToMoney(str));
                        etInitBareCarPrice.setSelection(StringUtil.formatStringToMoney(str).length());
                    }
                    //将“下一步”按钮置灰
                    setCalculatorButtonIsOk(false);
                } else if (str.length() > 8) {
                    PopupUtil.showToast(CalculatorActivity.this, "请输入合理的车辆价格");
                    // Unformatted input longer than 8 characters is cut back in place. This delete
                    // fires the watcher again.
                    s.delete(8, str.length());
                    setCalculatorButtonIsOk(false);
                }
                // If stripping commas leaves nothing, "0" is used so that parseInt does not throw.
                if (TextUtils.isEmpty(str)) {
                    str = "0";
                }
                // Any parsed digit string is at least 0, so the button ends up enabled here
                // whenever the text is non-empty.
                if (Integer.parseInt(str) >= 0) {
                    //将“下一步”按钮高亮
                    setCalculatorButtonIsOk(true);
                }
            }
        }
    };

    /**
     * On Done, the price is normalised: commas are removed, leading zeros are stripped, the value
     * is cut to 8 digits and then reformatted. The cursor is hidden afterwards.
     */
    TextView.OnEditorActionListener initBareCarPriceEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
                        // Leading zeros are removed by parsing, so "007" becomes "7" and "000"
                        // becomes "0".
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
                        PopupUtil.showToast(CalculatorActivity.this, "请输入合理的车辆价格");
                        str = str.substring(0, 8);
                        setCalculatorButtonIsOk(false);
                    }
                    //重新设置选择
                    etInitBareCarPrice.setText(StringUtil.formatStringToMoney(String.valueOf(str)));
                    etInitBareCarPrice.setSelection(str.length());
                    etInitBareCarPrice.setCursorVisible(false);
                }
            }
            // Returning false leaves the action unconsumed, so the default IME handling for Done
            // still runs.
            return false;
        }
    };


    //计算界面的车辆指导价监听
    TextWatcher calculateBarePriceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Price watcher for the calculate screen. Every accepted change recalculates the costs
        // immediately.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();

            if (str.contains(",")) {
                str = str.replaceAll(",", "");
            }
            // A lone "0" is exempt. Otherwise, any dot or more than 8 digits triggers a toast and
            // truncation. For "12345.6", the text becomes "12345". For "123456789", it becomes
            // "12345678".
            if (!str.equals("0") && (str.contains(".") || str.length() > 8)) {
                PopupUtil.showToast(CalculatorActivity.this, "请输入合理的车辆价格");
                if (str.length() > 8) {
                    str = str.substring(0, 8);
                } else if (str.contains(".")) {
                    str = str.substring(0, str.indexOf('.'));
                } else {
                    str = str.substring(0, 1);
                }
                // setText runs onTextChanged again with the truncated text, which then reaches the
                // branch below and recalculates.
                etCalculateBareCarPrice.setText(str);
                etCalculateBareCarPrice.setSelection(str.length());
            } else if (!"".equals(str)) {
                etCalculateBareCarPrice.setSelection(s.length());
                // Digits have had their commas stripped, and there are at most 8 of them. So the
                // largest value, 99999999, fits in an int.
                iReferPrice = Integer.parseInt(str);
                //重算购置价计算
                calculateMustCost();
                //重算保险
                calculateInsurance(mInsuranceType);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recommendations are refreshed on every price edit only while no car is chosen or
            // strCarId is "discoverCarId". An emptied field does not refresh them.
            if ((TextUtils.isEmpty(strCarId) || "discoverCarId".equals(strCarId)) && !TextUtils.isEmpty(s)) {
                getRecommendSerials();
            }
        }
    };

    /**
     * Keeps the loan rate input between 0 and 20, with no leading dot, no leading "00" and at most
     * two decimals. It recalculates the total only after a valid value is accepted.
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
                if (temp.startsWith(".")) {
                    PopupUtil.showToast(
                            CalculatorActivity.this,
                            getResources()
                                    .getString(
                                            R.string.calculator_loaning_rate_error));
                    // A leading dot is dropped instead of being read as a fraction. This edit also
                    // fires the watcher again before the rate is used.
                    s.delete(0, 1);
                } else if (Float.parseFloat(temp) > 20 || temp.startsWith("00")) {
                    PopupUtil.showToast(
                            CalculatorActivity.this,
                            getResources()
                                    .getString(
                                            R.string.calculator_loaning_rate_error));
                    s.delete(temp.length() - 1, temp.length());
                } else {
                    if (temp.contains(".")) {
                        int posDot = temp.indexOf(".");
                        if (posDot <= 0)
                            return;
                        if (temp.length() - posDot - 1 > 2) {
                            PopupUtil
                                    .showToast(
                                            CalculatorActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.calculator_loaning_rate_accuracy_error));
                            // Removes only the third digit after the dot. For "5.123", posDot is
                            // 1, so delete(4, 5) leaves "5.12". The watcher runs on every
                            // keystroke, so at most one extra digit has to go at a time.
                            s.delete(posDot + 2 + 1, posDot + 2 + 2);

                        }
                    }
                    // Reads s rather than temp, so the rate reflects any digit just deleted above.
                    loaning_rate = Float.valueOf(s.toString().trim());
                    etLoanLoaningRate.setSelection(s.length());
                    calculateTotalAmount();
                }

            }
        }
    };
}
