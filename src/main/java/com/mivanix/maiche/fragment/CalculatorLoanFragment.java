/*
 * Runs the car loan calculator screen in two modes. In the input mode the user types a bare car
 * price or picks a car. The result mode shows required costs, commercial insurance, a payment
 * summary, loan parameters, save and buy buttons and a recommended-car list. Most inputs are
 * mirrored from the host activity: the fragment writes car id, price, seats, exhaust, licence fee,
 * purchase tax rate and insurance options there and reads them back, so the activity holds what
 * survives mode switches. Startup goes onActivityCreated → initView → initParam → setUIModel, and
 * child-view listeners and two REST callbacks then update fields and refresh dependent views.
 */
package com.mivanix.maiche.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CalculatorActivity_bak;
import com.mivanix.maiche.activity.CalculatorSaveResultActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CalculatorResultBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.CalculatorCommercialInsuranceView;
import com.mivanix.maiche.view.CalculatorLoanParamSetView;
import com.mivanix.maiche.view.CalculatorMustCostView;
import com.mivanix.maiche.view.CalculatorResultDataView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车金融计算器
 */
@ViewContainer(useIoc = true)
public class CalculatorLoanFragment extends BaseMaiCheFragment implements CalculatorMustCostView.MustcostAmountChangeListener,View.OnClickListener,CalculatorLoanParamSetView.ParamSetChangeListener,CalculatorCommercialInsuranceView.InsuranceAmountChangeListener{

    /**
     * Tag for Logger calls and the page name passed with several statistics events.
     */
    private static final String LOG_TAG = "CalculatorLoanFragment";
    /**
     * Statistics event id for clicks in result mode; input-mode clicks use
     * "Calculator_homepage_click" instead.
     */
    private final String EVENT_CLICK_ID = "Calculator_loan_click";
    /**
     * Kept in a field rather than inlined so setCalculatorModel can detach this exact instance
     * while writing the price programmatically and attach it again afterwards.
     */
    private TextWatcher textWathcerForEtLoanBarePrice;

    /**
     * 裸车价格输入框
     */
    private EditText editText_bareCarPrice;
    /**
     * Price field of the result mode; its edits go straight to the activity price and recompute
     * costs, unlike the input-mode field, which only enables the calculate button.
     */
    private EditText editText_loan_bareCarPrice;

    /**
     * 选择车型
     */
    private TextView tv_selectCar_name;
    /**
     * Car row of the result mode, looked up from the activity layout; tapping it opens the same
     * car chooser as layout_selectcar.
     */
    private RelativeLayout layout_result_selectcar;
    /**
     * 必要花费
     */
    private CalculatorMustCostView calculatorMustCostView;
    /**
     * 商业车险
     */
    private CalculatorCommercialInsuranceView calculatorCommercialInsuranceView;
    /**
     * 计算结果总览
     */
    private CalculatorResultDataView calculatorResultDataView;

    /**
     * Container that fillRecommendDatas clears and fills with one inflated row per recommended
     * series.
     */
    @ViewComponent(id = R.id.layout_loan_item_recommend)
    private LinearLayout layoutLoanItemRecommend;

    /**
     * Wrapper of the recommendation section, made visible only after at least two rows were built.
     */
    @ViewComponent(id = R.id.layout_loan_recommend_cars)
    private LinearLayout layoutLoanRecommendCars;

    /**
     * 计算公式参数设置
     */
    private CalculatorLoanParamSetView calculatorLoanParamSetView;

    /**
     * Calculate button of the input mode; setCalculatorButtonIsOk switches its clickability, so
     * onClick only receives taps while a valid price is entered.
     */
    @ViewComponent(clickEventSource = true, id = R.id.toCalculateTv)
    private TextView toCalculateTv;

    /**
     * Tap target of the input mode that opens the keyboard on editText_bareCarPrice.
     */
    @ViewComponent(clickEventSource = true, id = R.id.layout_calculator_bareCarPrice)
    private RelativeLayout layout_calculator_bareCarPrice;

    /**
     * Tap target of the result mode that opens the keyboard on editText_loan_bareCarPrice.
     */
    @ViewComponent(clickEventSource = true, id = R.id.layout_bareCarPrice)
    private RelativeLayout layout_bareCarPrice;

    /**
     * Input-mode block, visible in CalculatorUIModel and hidden in CalculatorResultModel.
     */
    private LinearLayout layout_carinfo;

    /**
     * Car chooser entry of the input mode; its taps are logged under the input-mode event id.
     */
    @ViewComponent(clickEventSource = true, id = R.id.layout_selectcar)
    private RelativeLayout layout_selectcar;
    /**
     * 说明
     */
    private TextView tv_calculator_remark;

    /**
     * Row holding the save and buy buttons, shown only in result mode.
     */
    @ViewComponent(clickEventSource = true, id = R.id.layout_loan_save_button)
    private LinearLayout layout_loan_save_button;

    /**
     * setupButton widens this button to the whole row with weight 2 whenever the buy button is
     * hidden.
     */
    @ViewComponent(clickEventSource = true, id = R.id.tv_loan_save_button)
    private TextView tvLoanSaveButton;

    /**
     * Hidden by setupButton unless a concrete car id is set and the sale-info response reported
     * SupportFinance as non-zero.
     */
    @ViewComponent(clickEventSource = true, id = R.id.tv_loan_buy_car_button)
    private TextView tvLoanBuyCarButton;
    /**
     * 车型id 看车车款id 默认为""
     */
    private String calculatorCarId;
    /**
     * Series id of the chosen car; empty after reset, and getRecommendSerials sends "0" in that
     * case.
     */
    private String calculatorSerialId;
    /**
     * 车型名字 默认为""
     */
    private String carShowName;

    /**
     * 拿到的征订价：征订价*10000 默认为-1
     */
    private int calculatorReferPrice;
    /**
     * 点击"开始计算"跳转页面传递过来的征订价：征订价*10000  默认为-1
     */
    private int showCalculatorReferPrice;
    /**
     * 选中车图片
     */
    private String carImagePath;
    /**
     * 首付比例
     */
    private float downPaymentRatio;
    /**
     * 还款年限
     */
    private int downRepaymentPeriod;

    /**
     * Loan interest rate in percent as reported by the param view; it is divided by 100 before
     * reaching the summary, so 4.8 arrives as 0.048.
     */
    private float loaning_rate;
    /**
     * 车辆购置税率默认为1.0
     */
    private float calculatorPurchaseRate;
    /**
     * 国产进口
     */
    private int calculatorIsImported;
    /**
     * 座位数
     */
    private int calculatorSeatCount;
    /**
     * 排气量
     */
    private float calculatorExhaust;
    /**
     * 牌照费
     */
    private int calculatorLicenseFee;

    /**
     * Selected commercial insurance options, set to null when a typed price is calculated and
     * replaced on each onTotalInsuranceAmountChange.
     */
    private HashMap<String,Object> selecedSpecMap;

    /**
     * 必要花费总额
     */
    private int iMustCostTotalAmount;
    /**
     * 商业险总额
     */
    private int iInsruanceTotalAmount;

    /**
     * Car id from the last chooser result; it feeds the page info, while calculatorCarId carries
     * the id through the calculation.
     */
    private String carId;

    /**
     * 该车型是否支持金融申请
     */
    private int isSupportFinance = 0;
    /**
     * 车型是否在售
     */
    private int isOnSale = 0;

    /**
     * Request code for the car chooser; onActivityResult also accepts -1.
     */
    public static final int REQUSET_SELECTCAR = 1013;

    /**
     * initView must run before initParam: initView applies the loan param defaults that initParam
     * then reads back from calculatorLoanParamSetView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initParam();
    }

    /**
     * Re-reads all inputs from the activity and re-chooses the mode; the listeners and defaults
     * set in initView are not installed again.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_calculator_loan,container,false);
        return view;
    }

    /**
     * Builds the result-mode price watcher and both REST callbacks up front, so they exist before
     * initView registers the watcher or any request passes a callback.
     */
    public CalculatorLoanFragment(){
        textWathcerForEtLoanBarePrice = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if(!TextUtils.isEmpty(str)) {
                    // Text with commas was already money-formatted; the commas are stripped to
                    // count digits only, and more than 8 digits (above 99,999,999) shows a toast
                    // asking for a reasonable price and is cut to 8 and formatted again.
                    if(str.contains(",")) {
                        str = str.replaceAll(",","");
                        if(str.length()>8) {
                            PopupUtil.showToast(getMaiCheActivity(),"请输入合理的车辆价格");
                            //如果大于8就截取
                            str = str.substring(0, 8);
                            // Setting the text here runs this watcher again with the shortened,
                            // formatted value; the cursor is then put after the last character.
                            editText_loan_bareCarPrice.setText(StringUtil.formatStringToMoney(str));
                            editText_loan_bareCarPrice.setSelection(StringUtil.formatStringToMoney(str).length());
                        }

                    }else {
                        //如果大于8就删除后面的字符
                        if(str.length()>8) {
                            PopupUtil.showToast(getMaiCheActivity(),"请输入合理的车辆价格");
                            // Unformatted text is trimmed in place through the Editable, which
                            // also re-enters this watcher; str is re-read so the trimmed digits
                            // are what gets stored.
                            s.delete(8, str.length());
                            str = s.toString();
                        }
                    }
                    ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(Tool.parseInt(str));
                }else{
                    ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(Integer.parseInt("0"));
                }
                // The price is read back from the activity so the field holds what the activity
                // stored, then required costs are recomputed; an empty field stores 0.
                calculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getCalculatorReferPrice();
                updateCalculatorMustCostView();

                // Price alone drives the recommendations only while no concrete car is chosen,
                // i.e. the id is empty or the "discoverCarId" marker.
                if (TextUtils.isEmpty(calculatorCarId) || "discoverCarId".equals(calculatorCarId)) {
                    getRecommendSerials();
                }
            }
        };

        // Every outcome ends by laying out the buttons and then requesting recommendations, so the
        // recommendation request always follows the sale-info response; missing keys, parse
        // errors, failures and error results all leave both flags at 0, which hides the buy
        // button.
        getCarSaleInfoCallback = new RESTCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject responseInfo) {
                try {
                    if (responseInfo.has("SaleInfo")) {
                        JSONObject jsonObject = responseInfo.getJSONObject("SaleInfo");
                        // A missing OnSale or SupportFinance key counts as 0.
                        isOnSale = jsonObject.has("OnSale") ? jsonObject.getInt("OnSale") : 0;
                        isSupportFinance = jsonObject.has("SupportFinance") ? jsonObject.getInt("SupportFinance") : 0;
                    } else {
                        isOnSale = 0;
                        isSupportFinance = 0;
                    }
                } catch (JSONException ex) {
                    isOnSale = 0;
                    isSupportFinance = 0;
                    Logger.e(LOG_TAG,"getCarSaleInfoCallback:" + ex.toString());
                }
                setupButton();
                getRecommendSerials();
            }

            @Override
            public void onFailure(Exception error, String msg) {
                isOnSale = 0;
                isSupportFinance = 0;
                setupButton();
                getRecommendSerials();
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
                isOnSale = 0;
                isSupportFinance = 0;
                setupButton();
                getRecommendSerials();
            }
        };

        // Every path ends in fillRecommendDatas; a missing CarSerials array, bad JSON, a failure
        // or an error result pass null, which hides the section.
        getRecommendSerialsCallBack = new RESTCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject responseInfo) {
                try {
                    if (responseInfo.has("CarSerials")) {
                        JSONArray jsonArray = responseInfo.getJSONArray("CarSerials");
                        fillRecommendDatas(jsonArray);
                    }else{
                        fillRecommendDatas(null);
                    }
                } catch (JSONException ex) {
                    //JSON 解析有异常时
                    fillRecommendDatas(null);
                    Logger.e(LOG_TAG,"getRecommendSerialsCallBack:" + ex.toString());
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                fillRecommendDatas(null);
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
                //请求失败
                fillRecommendDatas(null);
            }
        };
    }
    /**
     * Wires the views once: finds the result views in the activity layout, sizes the scroll
     * content, installs listeners on both price fields, copies car and cost inputs from the
     * activity and registers this fragment with the three child views. It ends with
     * setDefaultParam, whose values initParam reads next.
     */
    public void initView() {
        // The calculate button starts disabled until the input-mode field holds a usable number.
        this.setCalculatorButtonIsOk(false);
        calculatorResultDataView = (CalculatorResultDataView)getActivity().findViewById(R.id.calculatorResultDataView);
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural height before
        // layout; a 1920 px screen and a 400 px summary give the scroll content a minimum height
        // of 1520 px.
        calculatorResultDataView.measure(0,0);
        int h = calculatorResultDataView.getMeasuredHeight();
        Logger.i(LOG_TAG,"@@ calculatorResultDataView.measuredHeight=" + h);

        View scrollContent_layout = getView().findViewById(R.id.scrollContent_layout);
        scrollContent_layout.setMinimumHeight(DeviceUtil.getScreenHeight(getActivity()) - h);
        /** 选择车型 */
        layout_result_selectcar = (RelativeLayout)getActivity().findViewById(R.id.layout_loan_result_selectcar);
        tv_selectCar_name = (TextView)getActivity().findViewById(R.id.tv_selectCar_name_loan);

        //裸车价格输入框
        editText_bareCarPrice.addTextChangedListener(new TextWatcher() {
            // This watcher only controls the calculate button; it neither stores the price nor
            // starts a calculation.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Disabling before every edit means the button is enabled again only if the new
                // text passes the check in afterTextChanged.
                setCalculatorButtonIsOk(false);

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String phoneContent = s.toString();
                if(!TextUtils.isEmpty(phoneContent)) {

                    // Formatted text (with commas) leaves the button disabled at this point; it is
                    // re-enabled below once the comma-free digits parse.
                    if(phoneContent.contains(",")) {
                        phoneContent = phoneContent.replaceAll(",","");

                        if(phoneContent.length()>8){
                            //如果大于8就截取
                            PopupUtil.showToast(getMaiCheActivity(),"请输入合理的车辆价格");
                            phoneContent = phoneContent.substring(0, 8);
                            editText_bareCarPrice.setText(StringUtil.formatStringToMoney(phoneContent));
                            editText_bareCarPrice.setSelection(StringUtil.formatStringToMoney(phoneContent).length());
                        }
                        setCalculatorButtonIsOk(false);
                    } else {

                        if(phoneContent.length()>8) {
                            //如果大于8就删除后面的字符
                            PopupUtil.showToast(getMaiCheActivity(),"请输入合理的车辆价格");
                            // An unformatted entry is trimmed to 8 digits in place, so typing a
                            // ninth digit after 12345678 leaves 12345678.
                            s.delete(8, phoneContent.length());
                            phoneContent = s.toString();
                            setCalculatorButtonIsOk(false);
                        }
                    }

                    // Digit-only text of at most 8 characters fits in an int and is at least 0, so
                    // such content enables the button.
                    if(!TextUtils.isEmpty(phoneContent) && Integer.parseInt(phoneContent) >= 0) {

                        setCalculatorButtonIsOk(true);
                    }
                }
            }
        });
        // On Done the input-mode text is normalised: commas removed, leading zeros dropped, the
        // button enabled only for a value above 0, longer input cut to 8 digits, then the field
        // rewritten in money format with its cursor hidden.
        editText_bareCarPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String phoneContent = v.getText().toString();
                    if(!TextUtils.isEmpty(phoneContent)) {

                        if(phoneContent.contains(",")) {
                            phoneContent = phoneContent.replaceAll(",","");

                        }
                        if(phoneContent.startsWith("0")){
                            //去开头的0
                            phoneContent =String.valueOf(Tool.parseInt(phoneContent));
                        }
                        if(Tool.parseInt(phoneContent) > 0) {

                            setCalculatorButtonIsOk(true);
                        }else {
                            setCalculatorButtonIsOk(false);
                        }
                        // The length check runs after the enable check, so an over-long value ends
                        // with the button disabled even when it was positive.
                        if(phoneContent.length()>8){
                            //如果大于8就截取
                            PopupUtil.showToast(getMaiCheActivity(),"请输入合理的车辆价格");
                            phoneContent = phoneContent.substring(0, 8);
                            setCalculatorButtonIsOk(false);
                        }
                        // Rewriting the text runs the field's watcher with the formatted value,
                        // which takes its comma branch.
                        formatInputContent(editText_bareCarPrice,phoneContent);
                        editText_bareCarPrice.setCursorVisible(false);
                    }
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });

        // Done on the result-mode field normalises the text as the input-mode field does, then
        // stores the price in the activity, recomputes required costs and, without a concrete car,
        // refreshes recommendations; an empty field stores 0.
        editText_loan_bareCarPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String phoneContent = v.getText().toString();
                    if(!TextUtils.isEmpty(phoneContent)) {
                        if(phoneContent.contains(",")) {
                            phoneContent = phoneContent.replaceAll(",","");
                        }
                        if(phoneContent.startsWith("0")){
                            //去开头的0
                            phoneContent =String.valueOf(Tool.parseInt(phoneContent));
                        }
                        if(phoneContent.length()>8) {
                            //如果大于8就截取
                            PopupUtil.showToast(getMaiCheActivity(),"请输入合理的车辆价格");
                            phoneContent = phoneContent.substring(0,8);
                        }

                        // The formatted rewrite also passes through textWathcerForEtLoanBarePrice,
                        // which is registered on this field.
                        formatInputContent(editText_loan_bareCarPrice,phoneContent);
                        ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(Tool.parseInt(phoneContent));
                    }else{
                        ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(Tool.parseInt("0"));
                    }

                    calculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getCalculatorReferPrice();
                    updateCalculatorMustCostView();

                    if (TextUtils.isEmpty(calculatorCarId) || "discoverCarId".equals(calculatorCarId)) {
                        getRecommendSerials();
                    }
                }
                return false;
            }
        });
        editText_loan_bareCarPrice.addTextChangedListener(textWathcerForEtLoanBarePrice);
        /** 获取车型信息 */
        calculatorCarId = ((CalculatorActivity_bak)getActivity()).getCalculatorCarId();
        carShowName = ((CalculatorActivity_bak)getActivity()).getCarShowName();
        calculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getCalculatorReferPrice();
        showCalculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getShowCalculatorReferPrice();

        // The purchase tax rate defaults to 1.0 when the config has no calc_purchasetaxrate entry;
        // initParam may replace it with the activity's value.
        String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
        calculatorPurchaseRate = Float.parseFloat(strTemp);
        calculatorSeatCount = ((CalculatorActivity_bak)getActivity()).getCalculatorSeatCount();
        calculatorExhaust = ((CalculatorActivity_bak)getActivity()).getCalculatorExhaust();
        calculatorLicenseFee = ((CalculatorActivity_bak)getActivity()).getLicenseFee();

        // Both cost views get this fragment as listener together with the result-mode event id.
        calculatorMustCostView.setAmountChangeListener(this,EVENT_CLICK_ID);

        selecedSpecMap = ((CalculatorActivity_bak)getActivity()).getSelecedSpecMap();
        calculatorIsImported = ((CalculatorActivity_bak)getActivity()).getIsImported();

        calculatorCommercialInsuranceView.setAmountChangeListener(this,EVENT_CLICK_ID);

        calculatorLoanParamSetView.setOnParamSetChangeListener(this);
        calculatorLoanParamSetView.setDefaultParam();
    }
    /**
     * Reloads the fragment's copy of the calculation inputs from the activity and the param view,
     * then lets setUIModel pick the mode. Both finance flags are cleared first, so setupButton
     * hides the buy button until a new sale-info response arrives.
     */
    private void initParam(){
        isOnSale = 0;
        isSupportFinance = 0;

        // The result-mode car row is looked up again and given this fragment as click listener,
        // which routes its taps into onClick.
        layout_result_selectcar = (RelativeLayout)getActivity().findViewById(R.id.layout_loan_result_selectcar);
        layout_result_selectcar.setOnClickListener(this);

        calculatorCarId = ((CalculatorActivity_bak) getActivity()).getCalculatorCarId();
        calculatorSerialId = ((CalculatorActivity_bak)getActivity()).getCalculatorSerialId();
        carShowName = ((CalculatorActivity_bak)getActivity()).getCarShowName();
        calculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getCalculatorReferPrice();
        showCalculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getShowCalculatorReferPrice();

        downPaymentRatio = calculatorLoanParamSetView.getDownPaymentRatioParamSet();
        downRepaymentPeriod = calculatorLoanParamSetView.getDownRepaymentPeriodParamSet();
        loaning_rate = calculatorLoanParamSetView.getLoaningRateParamSet();

        calculatorPurchaseRate = ((CalculatorActivity_bak)getActivity()).getCalculatorPurchaseRate();
        // A negative rate means unset; it is replaced by the configured rate (default 1.0) and
        // written back so later reads from the activity see it.
        if (calculatorPurchaseRate < 0){
            String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
            calculatorPurchaseRate = Float.parseFloat(strTemp);
            ((CalculatorActivity_bak) getActivity()).setCalculatorPurchaseRate(calculatorPurchaseRate);
        }

        calculatorSeatCount = ((CalculatorActivity_bak)getActivity()).getCalculatorSeatCount();
        calculatorExhaust = ((CalculatorActivity_bak)getActivity()).getCalculatorExhaust();

        calculatorLicenseFee = ((CalculatorActivity_bak)getActivity()).getLicenseFee();
        selecedSpecMap = ((CalculatorActivity_bak)getActivity()).getSelecedSpecMap();

        calculatorIsImported = ((CalculatorActivity_bak)getActivity()).getIsImported();
        carImagePath = ((CalculatorActivity_bak)getActivity()).getImagePath();


        setUIModel(calculatorCarId);
    }
    /**
     * Picks the mode from calculatorReferPrice: any value >= 0, including 0, shows the result
     * mode, while -1, the reset sentinel, returns to the input mode. Every result branch requests
     * sale info; for the discover marker and an empty id the buttons are laid out at once with
     * cleared flags, while for a concrete car the layout waits for the sale-info callback.
     */
    public void setUIModel(String calculatorCarId) {
        if(!TextUtils.isEmpty(calculatorCarId)) {
            if("discoverCarId".equals(calculatorCarId)){
                //从发现页点击进入
                if(calculatorReferPrice >= 0){
                    setCalculatorModel(CalculatorModel.CalculatorResultModel.toString());
                    isOnSale = 0;
                    isSupportFinance = 0;
                    getCarSaleInfo();
                    setupButton();
                }else{
                    setCalculatorModel(CalculatorModel.CalculatorUIModel.toString());
                }
            } else {
                //从车系车款的页面直接点击进入汽车金融计算器
                if(calculatorReferPrice >= 0){
                    setCalculatorModel(CalculatorModel.CalculatorResultModel.toString());
                    getCarSaleInfo();
                }else{
                    setCalculatorModel(CalculatorModel.CalculatorUIModel.toString());
                }
            }
        } else {
            //首次或者清空后从首页进入开始计算
            if(calculatorReferPrice >= 0){
                setCalculatorModel(CalculatorModel.CalculatorResultModel.toString());
                isOnSale = 0;
                isSupportFinance = 0;
                getCarSaleInfo();
                setupButton();
            }else{
                setCalculatorModel(CalculatorModel.CalculatorUIModel.toString());
            }
        }

    }
    /**
     * Modes are passed as strings and turned back with valueOf, so a string matching neither
     * constant throws IllegalArgumentException.
     */
    enum CalculatorModel{
        CalculatorUIModel,
        CalculatorResultModel
    }
    /**
     * Switches visibility between the two modes. The result branch first recomputes required costs
     * and insurance from the current fields, so callers must set calculatorReferPrice and the cost
     * inputs beforehand; only afterwards are the car name and price re-read from the activity for
     * display.
     */
    public void setCalculatorModel(String model){
        switch (CalculatorModel.valueOf(model)){
            case CalculatorUIModel:
                calculatorResultDataView.setVisibility(View.GONE);
                //选择车型
                layout_carinfo.setVisibility(View.VISIBLE);
                // Clearing the input-mode field runs its watcher, whose beforeTextChanged disables
                // the calculate button.
                editText_bareCarPrice.setText("");
                calculatorLoanParamSetView.setVisibility(View.VISIBLE);
                toCalculateTv.setVisibility(View.VISIBLE);
                calculatorMustCostView.setVisibility(View.GONE);
                calculatorCommercialInsuranceView.setVisibility(View.GONE);
                layout_bareCarPrice.setVisibility(View.GONE);
                calculatorResultDataView.setVisibility(View.GONE);
                tv_calculator_remark.setVisibility(View.GONE);
                layout_loan_save_button.setVisibility(View.GONE);

                editText_bareCarPrice.clearFocus();
                editText_bareCarPrice.setCursorVisible(false);
                break;
            case CalculatorResultModel:
            /*1.计算显示必要花费
            2.计算显示商业车险
            3.显示首付结果*/
                updateCalculatorMustCostView();
                updateCalculatorCommercialInsuranceView();
                calculatorResultDataView.setVisibility(View.VISIBLE);
                //选择车型
                layout_carinfo.setVisibility(View.GONE);
                calculatorLoanParamSetView.setVisibility(View.VISIBLE);
                toCalculateTv.setVisibility(View.GONE);
                calculatorMustCostView.setVisibility(View.VISIBLE);
                calculatorCommercialInsuranceView.setVisibility(View.VISIBLE);
                layout_result_selectcar.setVisibility(View.VISIBLE);
                layout_bareCarPrice.setVisibility(View.VISIBLE);
                //返回时要更新选择车型信息
                carShowName = ((CalculatorActivity_bak) getActivity()).getCarShowName();
                calculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getCalculatorReferPrice();
                // The name falls back to the select-car prompt when the activity holds none, as
                // after a price-only calculation.
                tv_selectCar_name.setText("");
                if(!TextUtils.isEmpty(carShowName))
                    tv_selectCar_name.setText(carShowName);
                else
                    tv_selectCar_name.setText(R.string.calculator_loan_select);

                // The watcher is detached so showing the stored price does not write it back to
                // the activity or start another cost update and recommendation request.
                editText_loan_bareCarPrice.removeTextChangedListener(textWathcerForEtLoanBarePrice);
                // 0 is shown as a plain "0"; any other value goes through
                // StringUtil.formatStringToMoney with the cursor placed at its end.
                if(calculatorReferPrice == 0) {
                    editText_loan_bareCarPrice.setText(String.valueOf(calculatorReferPrice));
                }
                else{
                    editText_loan_bareCarPrice.setText(StringUtil.formatStringToMoney(String.valueOf(calculatorReferPrice)));
                    editText_loan_bareCarPrice.setSelection(StringUtil.formatStringToMoney(String.valueOf(calculatorReferPrice)).length());
                }
                editText_loan_bareCarPrice.addTextChangedListener(textWathcerForEtLoanBarePrice);
                calculatorResultDataView.setVisibility(View.VISIBLE);
                tv_calculator_remark.setVisibility(View.VISIBLE);
                layout_loan_save_button.setVisibility(View.VISIBLE);
                editText_loan_bareCarPrice.clearFocus();
                editText_loan_bareCarPrice.setCursorVisible(false);
                break;
        }
    }

    /**
     * Re-reads the three loan parameters from the param view instead of trusting the fields, then
     * passes the price, the rate turned from percent into a fraction and both cost totals to the
     * summary view; a 4.8 % rate arrives as 0.048.
     */
    public void updateCalculatorResultDataView(){
        downPaymentRatio = calculatorLoanParamSetView.getDownPaymentRatioParamSet();
        downRepaymentPeriod = calculatorLoanParamSetView.getDownRepaymentPeriodParamSet();
        loaning_rate = calculatorLoanParamSetView.getLoaningRateParamSet();
        calculatorResultDataView.setCarData(layout_result_selectcar, calculatorReferPrice,false,downPaymentRatio,downRepaymentPeriod,loaning_rate/100,iMustCostTotalAmount,iInsruanceTotalAmount);
    }

    public void updateCalculatorMustCostView(){
        // Required costs depend on price, purchase tax rate, seats, exhaust and licence fee, so a
        // change to any of them needs this call.
        calculatorMustCostView.showAmount(calculatorReferPrice,calculatorPurchaseRate,calculatorSeatCount,calculatorExhaust,calculatorLicenseFee);
    }

    public void updateCalculatorCommercialInsuranceView(){
        // Insurance is computed from price, seats, the import flag and the selected options map,
        // which is null after a typed price is calculated.
        calculatorCommercialInsuranceView.showAmount(calculatorReferPrice,calculatorSeatCount,calculatorIsImported,selecedSpecMap,true);
    }

    /**
     * Writes content back money-formatted and puts the cursor after the last character; content is
     * expected without commas.
     */
    private void formatInputContent(EditText editText, String content) {
        editText.setText(StringUtil.formatStringToMoney(String.valueOf(content)));
        editText.setSelection((StringUtil.formatStringToMoney(String.valueOf(content))).length());
    }
    /**
     * Both states keep white text; only the background and clickability change.
     */
    private void setCalculatorButtonIsOk(boolean canUse) {
        if(canUse) {
            toCalculateTv.setTextColor(getResources().getColor(R.color.white));
            toCalculateTv.setBackgroundResource(R.drawable.calcutator_carinfo_btn_selector);
            toCalculateTv.setClickable(true);
        } else {
            // 变灰，点击不可用
            toCalculateTv.setTextColor(getResources().getColor(R.color.white));
            toCalculateTv.setBackgroundResource(R.drawable.calcutator_carinfo_btn_gray);
            toCalculateTv.setClickable(false);
        }
    }
    /**
     * One handler serves every view marked as a click source plus the result-mode car row; each
     * branch compares the view by identity and logs its own statistics event before acting.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        //首页输入裸车价格跳转到结果详情页
        if (v == toCalculateTv) {
            if (editText_bareCarPrice != null) {

                String tmpStr = editText_bareCarPrice.getText().toString().trim();

                if (!TextUtils.isEmpty(tmpStr)) {
                    if (tmpStr.contains(",")) {
                        tmpStr = tmpStr.replaceAll(",", "");
                    }

                    // A price that parses to 0 empties the field and disables the button instead
                    // of calculating.
                    if(Tool.parseInt(tmpStr) == 0){
                        //价格为0时清空输入
                        editText_bareCarPrice.setText("");
                        setCalculatorButtonIsOk(false);
                    }else{
                        //贷款利率需在0~20之间，否则提示修改
                        float LoaningRate = calculatorLoanParamSetView.getLoaningRateParamSet();
                        // Rates outside (0, 20] only show a toast; the price is not stored and the
                        // mode stays as it is.
                        if (LoaningRate <= 0 || LoaningRate > 20) {
                            PopupUtil.showToast(getContext(), this.getResources().getString(R.string.calculator_loaning_rate_error));
                        } else {
                            // 点击进入计算详情页面的统计
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("homepage", "计算");
                            StatisticalCollection.onEventEx(getContext(), "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, LOG_TAG);

                            // A typed price starts a calculation without a car: name and id are
                            // cleared in the activity, so setupButton hides the buy button.
                            calculatorReferPrice = Tool.parseInt(tmpStr);

                            ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(calculatorReferPrice);
                            (((CalculatorActivity_bak) getActivity())).setCarShowName("");
                            (((CalculatorActivity_bak)getActivity())).setCalculatorCarId("");

                            //默认牌照费从配置读出
                            String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(getContext()).getConfigDao());
                            // Licence fee and purchase tax rate are reset from config (defaults
                            // 500 and 1.0) before the mode switch, because setCalculatorModel
                            // computes required costs from these fields.
                            calculatorLicenseFee = Tool.parseInt(strTemp);
                            (((CalculatorActivity_bak) getActivity())).setLicenseFee(calculatorLicenseFee);

                            calculatorPurchaseRate = Float.parseFloat(ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(getMaiCheActivity()).getConfigDao()));
                            (((CalculatorActivity_bak) getActivity())).setCalculatorPurchaseRate(calculatorPurchaseRate);

                            //重置选中的配置
                            (((CalculatorActivity_bak) getActivity())).setSelecedSpecMap(null);
                            // The options map is cleared and re-read before the mode switch so the
                            // insurance view starts with no selection.
                            selecedSpecMap = ((CalculatorActivity_bak)getActivity()).getSelecedSpecMap();

                            setCalculatorModel(CalculatorModel.CalculatorResultModel.toString());
                            // Flags are cleared after the switch; with the car id now empty
                            // setupButton hides the buy button regardless of them.
                            isOnSale = 0;
                            isSupportFinance = 0;
                            // No sale-info request is made for a price-only calculation;
                            // recommendations are requested directly.
                            getRecommendSerials();
                            setupButton();
                            (((CalculatorActivity_bak) getActivity())).showCalculatorClearBtn();
                            // "-1" stands in for the car id when none is set, matching
                            // onActivityResult.
                            StatisticalCollection.collectCarCalcDetail("-1", calculatorReferPrice + "");
                        }
                    }
                }
            }
        }

        //点击选择车款 进入车型选择列表
        if (v == layout_selectcar || v == layout_result_selectcar) {
            // Input-mode and result-mode taps log under different event ids but open the same
            // chooser.
            if (v == layout_selectcar) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("homepage", "选择车款");
                StatisticalCollection.onEventEx(getContext(), "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, LOG_TAG);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("loan", "选择车款");
                StatisticalCollection.onEventEx(getContext(), EVENT_CLICK_ID, map, CalnenixDC.WTEventType.Click, LOG_TAG);
            }
            Intent intent = Tool.getGeneralChooseCarIntent(getMaiCheActivity());
            intent.putExtra("selectType", 2);
            intent.putExtra("isCompare", false);
            //汽车计算功能
            intent.putExtra("isCalculator", true);

            intent.putExtra("titleName", "选择品牌");
            intent.putExtra("SelectCar_Type", "CALCULATOR_SELECTCAR");
            // The chooser's answer comes back to onActivityResult under REQUSET_SELECTCAR.
            startActivityForResult(intent, REQUSET_SELECTCAR);
        }

        if (v == tvLoanSaveButton) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("loan", "保存");
            StatisticalCollection.onEventEx(getContext(), EVENT_CLICK_ID, map, CalnenixDC.WTEventType.Click, LOG_TAG);

            // Snapshots the shown result: car name, money-formatted price and the detail objects
            // of the three result views, plus the image path with null turned into an empty
            // string.
            CalculatorResultBean bean = new CalculatorResultBean();
            bean.setCarName(carShowName);
            bean.setReferPrice(StringUtil.formatStringToMoney(String.valueOf(calculatorReferPrice)));
            bean.setPaymentBean(calculatorResultDataView.getPaymentDetail());
            bean.setMustCostBean(calculatorMustCostView.getMustCostDetail());
            bean.setInsuranceBean(calculatorCommercialInsuranceView.getInsuranceDetail());
            if (TextUtils.isEmpty(carImagePath)) {
                carImagePath = "";
            }
            bean.setImgPath(carImagePath);
            // The purchase tax rate is passed next to the bean, not inside it.
            CalculatorSaveResultActivity.startActivity(getMaiCheActivity(), bean, calculatorPurchaseRate);
        }


        if (v == tvLoanBuyCarButton) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("loan", "申请贷款买车");
            // Opens the demand page with the chosen car and serial, the down-payment ratio as a
            // whole percentage and the period in months: a ratio of 0.3 over 3 years becomes "30"
            // and "36", the int cast truncating toward zero.
            StatisticalCollection.onEventEx(getMaiCheActivity(), EVENT_CLICK_ID, map, CalnenixDC.WTEventType.Click, CalculatorLoanFragment.class.getName());
            //进入需求页
            Tool.toDemandPageWithNewOrderDraft(getMaiCheActivity(), -1, calculatorCarId, "", calculatorSerialId, "", "", "", "", String.valueOf((int) (downPaymentRatio * 100)), String.valueOf(downRepaymentPeriod * 12), "");

        }

        //点击裸车价格 输入栏可以输入
        if (v == layout_bareCarPrice) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("loan", "裸车价格");
            StatisticalCollection.onEventEx(getContext(), EVENT_CLICK_ID, map, CalnenixDC.WTEventType.Click, LOG_TAG);
            // Opens the keyboard on the result-mode price field.
            startKeyboard(editText_loan_bareCarPrice);
        }

        //点击裸车价格 输入栏可以输入
        if (v == layout_calculator_bareCarPrice) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("homepage", "输入裸车价格");
            StatisticalCollection.onEventEx(getContext(), "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, LOG_TAG);
            startKeyboard(editText_bareCarPrice);
        }
    }
    /**
     * Makes the field editable and focused, toggles the soft keyboard and moves the cursor to the
     * end of any text. toggleSoftInput flips the current state, so a keyboard already shown is
     * hidden instead; a null field is ignored.
     */
    public void startKeyboard(EditText editText) {
        //点击按钮开启EditText的光标可用
        if (null != editText) {
            editText.setCursorVisible(true);
            editText.setEnabled(true);
            editText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            //切换软键盘的显示状态
            inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                editText.setSelection(editText.getText().toString().length());
            }
        }
    }
    /**
     * Handles the car chooser's answer: stores the chosen car's id, name, price, seats, exhaust,
     * import flag and image in the activity, fills an unset licence fee and tax rate from config,
     * reloads the fields from the activity, re-chooses the mode and then requests sale info for
     * the car. Results without data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && (requestCode == REQUSET_SELECTCAR || requestCode == -1)) {
            //选择车型后返回该界面

            carId = data.getStringExtra("carId");
            String carName = data.getStringExtra("carName");

            // The series show name is preferred; the plain series name is the fallback.
            String serialName = data.getStringExtra("serialShowName");
            if (Tool.strIsNull(serialName)) {
                serialName = data.getStringExtra("serialName");
            }

            String serialId = data.getStringExtra("serialId");
            String referPrice = data.getStringExtra("carReferPrice");
            String exhaust = data.getStringExtra("exhaust");
            String seatCount = data.getStringExtra("seatCount");
            String isImported = data.getStringExtra("isImported");
            String imagePath = data.getStringExtra("imagePath");

            //选择车型后返回该界面 保存选择的车型id和车型name
            calculatorCarId = carId;
            // The displayed name is the series name followed directly by the car name, with no
            // separator.
            carShowName = TextUtils.concat(serialName,carName).toString();

            (((CalculatorActivity_bak) getActivity())).setCalculatorCarId(calculatorCarId);
            ((CalculatorActivity_bak) getActivity()).setCalculatorSerialId(serialId);
            (((CalculatorActivity_bak) getActivity())).setCarShowName(carShowName);

            (((CalculatorActivity_bak) getActivity())).setCalculatorReferPrice(new BigDecimal(Float.parseFloat(referPrice)*10000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

            // An exact "0" sets the shown price to 0 directly; any other value is converted like
            // the working price above, so "12.58" × 10000 rounded half up gives 125800.
            if (referPrice.equals("0")) {
                (((CalculatorActivity_bak) getActivity())).setShowCalculatorReferPrice(0);
            } else {
                (((CalculatorActivity_bak) getActivity())).setShowCalculatorReferPrice(new BigDecimal(Float.parseFloat(referPrice)*10000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            }

            (((CalculatorActivity_bak) getActivity())).setCalculatorSeatCount(TextUtils.isEmpty(seatCount)?-10:Integer.parseInt(seatCount));
            (((CalculatorActivity_bak) getActivity())).setCalculatorExhaust(TextUtils.isEmpty(exhaust)?1.5f:Float.parseFloat(exhaust));
            (((CalculatorActivity_bak) getActivity())).setIsImported(TextUtils.isEmpty(isImported)?0:Integer.parseInt(isImported));
            (((CalculatorActivity_bak) getActivity())).setImagePath(TextUtils.isEmpty(imagePath)?"":imagePath);


            // Missing seats, exhaust, import flag and image fall back to -10, 1.5, 0 and "" above;
            // a negative licence fee means unset and is replaced here by the configured value,
            // default 500.
            calculatorLicenseFee = ((CalculatorActivity_bak)getActivity()).getLicenseFee();
            if (calculatorLicenseFee < 0){
                String LicenseFeeTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(getContext()).getConfigDao());
                calculatorLicenseFee = Integer.parseInt(LicenseFeeTemp);
                (((CalculatorActivity_bak) getActivity())).setLicenseFee(calculatorLicenseFee);
            }

            //必要花费xml需要的数据调
            calculatorCarId = ((CalculatorActivity_bak) getActivity()).getCalculatorCarId();
            // Each input is read back from the activity after writing, so the fields hold exactly
            // what the activity stored.
            calculatorSerialId = ((CalculatorActivity_bak)getActivity()).getCalculatorSerialId();
            calculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getCalculatorReferPrice();
            calculatorPurchaseRate = ((CalculatorActivity_bak)getActivity()).getCalculatorPurchaseRate();
            // Same unset-rate fallback as in initParam.
            if (calculatorPurchaseRate < 0){
                String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
                calculatorPurchaseRate = Float.parseFloat(strTemp);
                ((CalculatorActivity_bak) getActivity()).setCalculatorPurchaseRate(calculatorPurchaseRate);
            }
            calculatorSeatCount = ((CalculatorActivity_bak)getActivity()).getCalculatorSeatCount();
            calculatorExhaust = ((CalculatorActivity_bak)getActivity()).getCalculatorExhaust();
            calculatorIsImported = ((CalculatorActivity_bak)getActivity()).getIsImported();
            selecedSpecMap = ((CalculatorActivity_bak)getActivity()).getSelecedSpecMap();

            ((CalculatorActivity_bak) getActivity()).saveCalculationData(calculatorSerialId,serialName,imagePath);
            (((CalculatorActivity_bak) getActivity())).showCalculatorClearBtn();
            // The row gets the name only when it is non-empty; when the result mode is chosen,
            // setCalculatorModel sets the name or the prompt anyway.
            carShowName = ((CalculatorActivity_bak) getActivity()).getCarShowName();
            carImagePath = ((CalculatorActivity_bak) getActivity()).getImagePath();

            if(!TextUtils.isEmpty(carShowName)) {
                tv_selectCar_name.setText(carShowName);
            }

            calculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getCalculatorReferPrice();
            showCalculatorReferPrice = ((CalculatorActivity_bak)getActivity()).getShowCalculatorReferPrice();
            calculatorLicenseFee = ((CalculatorActivity_bak)getActivity()).getLicenseFee();

            // The mode is chosen only once all inputs are in place, because the result branch
            // recomputes both cost views from them.
            setUIModel(calculatorCarId);

            // An empty id is logged as "-1", otherwise the car id, together with the shown price.
            if(TextUtils.isEmpty(calculatorCarId)){
                StatisticalCollection.collectCarCalcDetail("-1", showCalculatorReferPrice + "");
            }else{
                StatisticalCollection.collectCarCalcDetail(calculatorCarId, showCalculatorReferPrice + "");
            }
            //在setUIModel()之后刷新车辆信息
            calculatorResultDataView.setCarReferPrice(showCalculatorReferPrice);
            //拿到该车型是否支持金融贷款
            getCarSaleInfo();
        }
    }
    /**
     * Returns to the input mode with no car: clears the finance flags and recommendation rows,
     * sets the fragment's fields to empty or -1 sentinels, reloads the licence fee from config
     * (500 when the config returns empty) and resets the four child views. The activity's own
     * values are not changed here.
     */
    public void reset(){
        isOnSale = 0;
        isSupportFinance = 0;
        layoutLoanRecommendCars.setVisibility(View.GONE);
        layoutLoanItemRecommend.removeAllViews();

        calculatorSerialId = "";
        calculatorCarId = "";
        calculatorExhaust = -1.0f;
        showCalculatorReferPrice = -1;
        calculatorIsImported = -1;
        calculatorSeatCount = -1;
        carShowName = "";
        calculatorReferPrice = -1;
        carImagePath = "";
        //默认牌照费从配置读出
        String LicenseFeeTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(getContext()).getConfigDao());
        if(!TextUtils.isEmpty(LicenseFeeTemp)) {
            calculatorLicenseFee = Integer.parseInt(LicenseFeeTemp);
        }else {
            calculatorLicenseFee = 500;
        }

        calculatorResultDataView.reset();
        calculatorLoanParamSetView.reset();
        calculatorMustCostView.resetAmount();
        calculatorCommercialInsuranceView.resetAmount();

        setCalculatorModel(CalculatorModel.CalculatorUIModel.toString());
    }
    /**
     * Hides the soft keyboard for the activity's focused view when the input method manager
     * reports itself active.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * 必要花费的改变
     * @param totalMustCost 必要花费总额
     */
    @Override
    public void onTotalMustCostChange(int totalMustCost,int licenseFee,float purchaseTaxRate) {
        // Keeps the required-cost total for the next summary redraw, writes the licence fee and
        // tax rate the view reports to the activity and re-reads them, then recomputes insurance;
        // the summary itself is redrawn in onTotalInsuranceAmountChange and the param callbacks.
        iMustCostTotalAmount = totalMustCost;
        (((CalculatorActivity_bak) getActivity())).setLicenseFee(licenseFee);
        (((CalculatorActivity_bak) getActivity())).setCalculatorPurchaseRate(purchaseTaxRate);
        calculatorLicenseFee = ((CalculatorActivity_bak)getActivity()).getLicenseFee();
        calculatorPurchaseRate = ((CalculatorActivity_bak)getActivity()).getCalculatorPurchaseRate();
        //更新商业险显示
        updateCalculatorCommercialInsuranceView();
    }

    /**
     * It provides listener for seating change of force insurance
     *
     * @param seating
     */
    @Override
    public void onForceInsChange(int seating) {
        (((CalculatorActivity_bak) getActivity())).setCalculatorSeatCount(seating);
        // The seat count goes through the activity and is read back before insurance is recomputed
        // with it.
        calculatorSeatCount = ((CalculatorActivity_bak)getActivity()).getCalculatorSeatCount();
        updateCalculatorCommercialInsuranceView();
    }

    /**
     * It provives listener for exhaust change of vehicle tonnage tax.
     *
     * @param exhaust
     */
    @Override
    public void onExhaustChange(float exhaust) {
        (((CalculatorActivity_bak) getActivity())).setCalculatorExhaust(exhaust);
        // Exhaust is stored the same way; only the insurance view is recomputed here, not the
        // required costs.
        calculatorExhaust = ((CalculatorActivity_bak)getActivity()).getCalculatorExhaust();
        updateCalculatorCommercialInsuranceView();
    }

    /**
     * It provides notification of expanding for parent, to get the height
     * required by children views.
     *
     * @param topPadding
     */
    @Override
    public void onExpandView(final int topPadding) {
        // Applies the top padding the insurance view asked for to that same view.
        calculatorCommercialInsuranceView.setPadding(0,topPadding,0,0);
    }

    /**
     * 商业车险改变
     */
    @Override
    public void onTotalInsuranceAmountChange(int totalAmount, HashMap<String, Object> selectSpecMap) {
        // Stores the insurance total and the selected options, then redraws the summary, which
        // uses both cost totals.
        iInsruanceTotalAmount = totalAmount;
        (((CalculatorActivity_bak) getActivity())).setSelecedSpecMap(selectSpecMap);
        selecedSpecMap = ((CalculatorActivity_bak)getActivity()).getSelecedSpecMap();
        updateCalculatorResultDataView();
    }

    /**
     * 参数修改
     */
    @Override
    public void onDownRepaymentPeriodChange(int downRepaymentPeriod) {
        // updateCalculatorResultDataView re-reads all three parameters from the param view, so the
        // value stored here is replaced by whatever the view reports.
        this.downRepaymentPeriod = downRepaymentPeriod;
        updateCalculatorResultDataView();
    }

    @Override
    public void onDownPaymentRatioChange(float downPaymentRatio) {
        // Same refresh path as the period change: the stored ratio is overwritten by the param
        // view's value during the redraw.
        this.downPaymentRatio = downPaymentRatio;
        updateCalculatorResultDataView();
    }

    @Override
    public void ongetLoaningRateChange(float loaning_rate) {
        // The rate is kept in percent; the redraw divides it by 100.
        this.loaning_rate = loaning_rate;
        updateCalculatorResultDataView();
    }

    @Override
    public void setPageInfo() {
        // Page info uses the city id stored in preferences under CITY_ID, the car id from the last
        // chooser result and the current serial id.
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        mPageBean.setCarId(carId);
        mPageBean.setSerialId(calculatorSerialId);
    }
    @Override
    protected boolean isBuildRequestId(){
        return false;
    }

    /**
     * Chooses between one wide save button and a save/buy pair: with the discover marker, an empty
     * car id or SupportFinance 0, save takes weight 2 with no right margin and buy is hidden;
     * otherwise save takes weight 1 with a 16dp margin and buy is shown. It edits the existing
     * params as LinearLayout.LayoutParams.
     */
    private void setupButton(){
        //如果车型是发现的计算器 或者 该车型不支持金融申请 时 隐藏该按钮
        if("discoverCarId".equals(calculatorCarId) || TextUtils.isEmpty(calculatorCarId) || isSupportFinance == 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvLoanSaveButton.getLayoutParams();
            params.weight = 2.0f;
            params.rightMargin = 0;
            tvLoanSaveButton.setLayoutParams(params);
            tvLoanBuyCarButton.setVisibility(View.GONE);
        }else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvLoanSaveButton.getLayoutParams();
            params.weight = 1.0f;
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_16dp);
            tvLoanSaveButton.setLayoutParams(params);
            tvLoanBuyCarButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Rebuilds the recommendation list from the array; null or fewer than two items hide the
     * section and remove old rows. A JSON error while building clears the rows added so far and
     * hides the section too.
     */
    private void fillRecommendDatas(final JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 2) {
            layoutLoanRecommendCars.setVisibility(View.GONE);
            layoutLoanItemRecommend.removeAllViews();
            return;
        }
        try {
            layoutLoanItemRecommend.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Inflated without a parent, so the row gets its layout params when it is added to
                // the container.
                View view = LayoutInflater.from(getMaiCheActivity()).inflate(R.layout.item_calculator_recommend, null);
                TextView tvSerialName = (TextView) view.findViewById(R.id.tv_calculator_item_recommend_serialName);
                TextView tvFinance = (TextView) view.findViewById(R.id.tv_calculator_item_recommend_finance);
                SimpleDraweeView recommendImg = (SimpleDraweeView) view.findViewById(R.id.sdv_calculator_item_recommend);
                recommendImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                ViewGroup.LayoutParams lp = recommendImg.getLayoutParams();
                // Image width is two fifths of the screen minus the 80dp margin, height two thirds
                // of that width: a 1080 px screen with 240 px for the margin gives 192 × 128.
                lp.width = DeviceUtil.getScreenWidth(getMaiCheActivity()) * 2 / 5 - getResources().getDimensionPixelOffset(R.dimen.margin_80dp);
                lp.height = lp.width * 2 / 3;
                recommendImg.setLayoutParams(lp);
                // Set after the resize; FIT_XY replaces the FIT_CENTER set above, so the image is
                // stretched to fill the box.
                recommendImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Title and SecTitle are shown only when present and non-empty; without SecTitle
                // the finance line is hidden.
                if (jsonObject.has("Title") && !TextUtils.isEmpty(jsonObject.getString("Title"))) {
                    tvSerialName.setText(jsonObject.getString("Title"));
                }
                if (jsonObject.has("SecTitle") && !TextUtils.isEmpty(jsonObject.getString("SecTitle"))) {
                    tvFinance.setText(jsonObject.getString("SecTitle"));
                    tvFinance.setVisibility(View.VISIBLE);
                } else {
                    tvFinance.setVisibility(View.GONE);
                }
                // ImgUrl is displayed whenever the key is present, even when its value is empty.
                if (jsonObject.has("ImgUrl")) {
                    BitmapHelp.display(recommendImg, jsonObject.getString("ImgUrl"));
                }
                // Rows without a non-empty LinkUrl get no click handler.
                if (jsonObject.has("LinkUrl") && !TextUtils.isEmpty(jsonObject.getString("LinkUrl"))) {
                    final String linkUrl = jsonObject.getString("LinkUrl");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tool.isFastDoubleClick filters repeated taps before the event is
                            // logged and the link opened.
                            if (!Tool.isFastDoubleClick()) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("loan", "推荐车型");
                                StatisticalCollection.onEventEx(getMaiCheActivity(), EVENT_CLICK_ID, map, CalnenixDC.WTEventType.Click, CalculatorLoanFragment.class.getName());
                                Tool.showActivityByURI(getMaiCheActivity(), linkUrl);
                            }
                        }
                    });
                }
                layoutLoanItemRecommend.addView(view);
            }

            // The section becomes visible only after every row was built.
            layoutLoanRecommendCars.setVisibility(View.VISIBLE);
        } catch (JSONException ex) {
            Logger.e(LOG_TAG,"fillRecommendDatas:" + ex.toString());
            layoutLoanRecommendCars.setVisibility(View.GONE);
            layoutLoanItemRecommend.removeAllViews();
        }
    }

    /**
     * Created in the constructor; passed with calculatorCarId to the activity's sale-info request.
     */
    RESTCallBack<JSONObject> getCarSaleInfoCallback;
    /**
     * The response lands in getCarSaleInfoCallback, which sets the finance flags, lays out the
     * buttons and then requests recommendations.
     */
    public void getCarSaleInfo(){
        ((CalculatorActivity_bak)getActivity()).getCarSaleInfo(calculatorCarId, getCarSaleInfoCallback);

    }
    RESTCallBack<JSONObject> getRecommendSerialsCallBack;
    /**
     * Asks the activity for recommended series near the current price, converted into units of
     * 10,000 at two decimals with half-up rounding: 123456 becomes 12.35. An empty serial id is
     * sent as "0".
     */
    public void getRecommendSerials(){
        // 价格换算为万元
        BigDecimal price = new BigDecimal(String.valueOf(calculatorReferPrice));
        BigDecimal divisor = new BigDecimal("10000");
        float carPrice = price.divide(divisor, 2, RoundingMode.HALF_UP).floatValue();
        String s = TextUtils.isEmpty(calculatorSerialId) ? "0" : calculatorSerialId;
        ((CalculatorActivity_bak)getActivity()).getRecommendSerials(s, String.valueOf(carPrice), "1", getRecommendSerialsCallBack);

    }
}
