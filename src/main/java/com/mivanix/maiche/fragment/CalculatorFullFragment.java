/*
 * Runs a full-payment car cost calculator: the user types a bare car price or picks a car, and the
 * screen shows required costs, commercial insurance and a combined result, with a save button, an
 * optional buy button and a list of recommended cars. The host CalculatorActivity_bak holds the
 * shared calculator state, and the fragment writes each change there first, then reads it back
 * into its own fields so the two stay in step. A price goes into the must-cost view, and the
 * totals that view and the insurance view report through listener callbacks feed the result view.
 * onActivityCreated must call initView before initParam, because initParam uses tvSelectCarName
 * and the price text watcher that initView sets up. Once a price or car is set, a sale-info
 * request decides the button layout and then a recommendation request fills the recommended-car
 * list.
 */
package com.mivanix.maiche.fragment;

import android.app.Activity;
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
 * Implements both amount-change listener interfaces so the must-cost and insurance views can
 * report totals, seat count, exhaust and panel expansion back to this fragment.
 */
@ViewContainer(useIoc = true)
/*
  全款计算器Fragment
 */
public class CalculatorFullFragment extends BaseMaiCheFragment implements CalculatorMustCostView.MustcostAmountChangeListener, CalculatorCommercialInsuranceView.InsuranceAmountChangeListener {

    private static final String LOG_TAG = "CalculatorFullFragment";

    /**
     * Root view inflated in onCreateView; initView searches it for the scroll content, while the
     * result view, car-name row and car-name text are looked up on the activity instead.
     */
    private View view;
    /**
     * Price field on the result screen; onClick stores "visible" or "invisible" in its tag to
     * track whether its cursor is showing.
     */
    @ViewComponent(id = R.id.et_full_bareCarPrice, clickEventSource = true)
    private EditText etFullBarePrice;
    @ViewComponent(id = R.id.tv_full_buy_car_button, clickEventSource = true)
    private TextView tvFullBuyCarButton;
    @ViewComponent(id = R.id.tv_full_save_button, clickEventSource = true)
    private TextView tvFullSaveButton;
    @ViewComponent(id = R.id.layout_full_save_button, clickEventSource = true)
    private LinearLayout layoutSaveButton;
    /**
     * Recommended-car section, shown only after fillRecommendDatas gets at least two entries;
     * layoutFullItemRecommend below holds the rows.
     */
    @ViewComponent(id = R.id.layout_full_recommend_cars)
    private LinearLayout layoutFullRecommendCars;
    @ViewComponent(id = R.id.layout_full_item_recommend)
    private LinearLayout layoutFullItemRecommend;
    /**
     * Clicking this row toggles the cursor of etFullBarePrice and the soft keyboard.
     */
    @ViewComponent(id = R.id.layout_full_bareCarPrice, clickEventSource = true)
    private RelativeLayout layoutBarePrice;

    /**
     * Analytics event name for clicks on the result screen; it is also passed to the must-cost and
     * insurance views.
     */
    private final String EVENT_CLICK_ID = "Calculator_allpay_click";

    /**
     * Price reported for the selected car, kept apart from calculatorReferPrice because the user
     * can edit that one afterwards; onActivityResult sends this value to statistics.
     */
    private int showcalculatorReferPrice;
    /**
     * Bare car price in whole units; reset sets it to -1, and initParam treats a value below zero
     * as no price and shows the entry screen.
     */
    private int calculatorReferPrice;
    /**
     * Purchase tax rate; when the activity holds none it is loaded from the "calc_purchasetaxrate"
     * config with "1.0" as the default.
     */
    private float calculatorPurchaseRate;
    private int calculatorLicenseFee;
    private float calculatorExhaust;
    private int calculatorSeatCount;
    private int calculatorIsImported;
    /**
     * Commercial insurance items last reported by the insurance view; doCalculator clears it so a
     * new typed price starts with no stored selection.
     */
    private HashMap<String, Object> selecedSpecMap;

    private CalculatorMustCostView calculatorMustCostView;

    private CalculatorCommercialInsuranceView calculatorCommercialInsuranceView;
    private CalculatorResultDataView calculatorResultDataView;

    private String carImagePath;
    private String calculatorCarId;

    private String calculatorSerialId;

    /**
     * Result-screen car-name row, looked up on the activity; clicking it opens the car chooser.
     */
    private RelativeLayout layout_result_selectcar;

    private TextView tvSelectCarName;
    /**
     * Price input on the entry screen; its watcher and DONE action enable the calculate button
     * only when the text gives a usable price.
     */
    @ViewComponent(id = R.id.editText_bareCarPrice, clickEventSource = true)
    private EditText bareCarPriceEt;
    @ViewComponent(id = R.id.tv_selectcar, clickEventSource = true)
    private TextView selectcarTv;
    @ViewComponent(id = R.id.layout_selectcar, clickEventSource = true)
    private RelativeLayout selectcarLayout;
    @ViewComponent( clickEventSource = true)
    private RelativeLayout layout_calculator_bareCarPrice;

    /**
     * The front layout is the price entry screen and this after layout is the result screen; every
     * visibility change in this class shows exactly one of the two, and the result view only
     * together with the after layout.
     */
    @ViewComponent(id = R.id.calculate_full_after_layout, clickEventSource = true)
    private LinearLayout calculateFullAfterLayout;
    @ViewComponent(id = R.id.calculate_full_front_layout, clickEventSource = true)
    private LinearLayout calculateFullFrontLayout;

    /**
     * Calculate button; setCalculatorButtonIsOk switches whether it is clickable, so its clicks
     * reach onClick only while it is enabled.
     */
    @ViewComponent(id = R.id.calculate_full_tv, clickEventSource = true)
    private TextView calculateFullTv;
    private String carShowName;

    /**
     * Totals last reported by the must-cost and insurance views; both stay 0 until their first
     * callback.
     */
    private int iMustCostTotalAmount;
    private int iInsruanceTotalAmount;
    /**
     * Request code for the car chooser, matched in onActivityResult.
     */
    private static final int REQUSET_SELECTCAR = 1012;

    /**
     * Sale flag from the sale-info response; 0 makes setupButton hide the buy button.
     * isSupportFinance is set alongside it from the same response.
     */
    private int isOnSale;
    private int isSupportFinance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false so the fragment framework attaches the view itself.
        view = inflater.inflate(R.layout.fragment_calculator_full, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initParam();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Reloads all state from the activity so a refresh shows changes made there.
        initParam();
    }

    private void initView() {
        // The calculate button starts disabled until a typed price passes the checks in the
        // watcher or DONE action.
        setCalculatorButtonIsOk(false);

        calculatorResultDataView = (CalculatorResultDataView) getActivity().findViewById(R.id.calculatorResultDataView);
        // A spec of 0 is MeasureSpec.UNSPECIFIED, so this reports the view's natural height before
        // layout.
        calculatorResultDataView.measure(0, 0);
        int h = calculatorResultDataView.getMeasuredHeight();
        Logger.i(LOG_TAG, "@@ calculatorResultDataView.measuredHeight=" + h);
        View scrollContent_layout = view.findViewById(R.id.scrollContent_layout);
        // Makes the scroll content tall enough to scroll past the result view; for a 1920 px
        // screen and h of 400 the minimum height is 1920 - 400 + 200 = 1720 px.
        scrollContent_layout.setMinimumHeight(DeviceUtil.getScreenHeight(getActivity())-h + 200);
        layout_result_selectcar = (RelativeLayout) getActivity().findViewById(R.id.layout_full_result_selectcar);
        tvSelectCarName = (TextView) getActivity().findViewById(R.id.tv_selectCar_name_full);

        bareCarPriceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every edit disables the button first; afterTextChanged enables it again when the
                // new text parses.
                setCalculatorButtonIsOk(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                // Empty text skips all checks, so the button stays disabled from
                // beforeTextChanged.
                if (!TextUtils.isEmpty(str)) {
                    // Text formatted with commas is stripped back to digits; more than 8 digits is
                    // cut to 8 and reformatted.
                    if (str.contains(",")) {
                        str = str.replaceAll(",", "");
                        if (str.length() > 8) {
                            PopupUtil.showToast(getMaiCheActivity(), "请输入合理的车辆价格");
                            str = str.substring(0, 8);
                            // setText runs this watcher again with the shortened, formatted text,
                            // which then passes the length check.
                            bareCarPriceEt.setText(StringUtil.formatStringToMoney(str));
                            bareCarPriceEt.setSelection(StringUtil.formatStringToMoney(str).length());
                        }
                        setCalculatorButtonIsOk(false);
                    } else {
                        if (str.length() > 8) {
                            PopupUtil.showToast(getMaiCheActivity(), "请输入合理的车辆价格");
                            // Deleting past 8 characters also runs this watcher again; str still
                            // holds the longer text here, and up to 9 digits still fit in an int
                            // for the parse below.
                            s.delete(8, str.length());
                            setCalculatorButtonIsOk(false);
                        }
                    }

                    if (TextUtils.isEmpty(str))
                        str = "0";

                    // For "150,000" the commas are removed, the button is disabled, then 150000
                    // parses and enables it again.
                    if (Integer.parseInt(str) >= 0) {
                        setCalculatorButtonIsOk(true);
                    }
                }

            }
        });
        bareCarPriceEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's DONE action normalises and formats the entered price.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String str = v.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        if (str.contains(","))
                            str = str.replaceAll(",", "");
                        if (str.equals(""))
                            str = "0";
                        // Parsing and printing drops leading zeros, so "007" becomes "7" and "000"
                        // becomes "0", which leaves the button disabled.
                        if (str.startsWith("0")) {
                            str = String.valueOf(Integer.parseInt(str));
                        }
                        if (Integer.parseInt(str) > 0)
                            setCalculatorButtonIsOk(true);
                        else
                            setCalculatorButtonIsOk(false);
                        // A price longer than 8 digits is cut to its first 8 and the button stays
                        // disabled.
                        if (str.length() > 8) {
                            PopupUtil.showToast(getMaiCheActivity(), "请输入合理的车辆价格");
                            str = str.substring(0, 8);
                            setCalculatorButtonIsOk(false);
                        }

                        bareCarPriceEt.setText(StringUtil.formatStringToMoney(String.valueOf(str)));
                        bareCarPriceEt.setSelection(str.length());
                        // The cursor stays hidden until startKeyboard shows it again.
                        bareCarPriceEt.setCursorVisible(false);
                    }
                }

                // Returning false lets the framework still run its default handling for the
                // action.
                return false;
            }
        });

        etFullBarePrice.setCursorVisible(false);//开始光标不可见
        etFullBarePrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE on the result-screen price writes the typed value to the activity and
                // redraws the costs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String str;
                    // Empty input counts as 0; whitespace-only input trims to "" and also ends up
                    // as price 0 below.
                    if (TextUtils.isEmpty(v.getText())) {
                        str = "0";
                    } else {
                        str = v.getText().toString().trim();
                    }
                    // This setText and the formatted one below both run
                    // textWathcerForEtFullBarePrice, which writes the price too; the explicit
                    // write here keeps the activity value set even if the watcher skips it.
                    etFullBarePrice.setText(str);
                    etFullBarePrice.setSelection(str.length());

                    if (str.contains(","))
                        str = str.replaceAll(",", "");
                    etFullBarePrice.setCursorVisible(false);
                    if (!TextUtils.isEmpty(str)) {
                        ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(Integer.parseInt(str));
                    } else {
                        ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(Integer.parseInt("0"));
                    }

                    calculatorReferPrice = ((CalculatorActivity_bak) getActivity()).getCalculatorReferPrice();

                    // Reads the price back from the activity and shows it formatted, for example
                    // 150000 as money text.
                    etFullBarePrice.setText(StringUtil.formatStringToMoney(String.valueOf(calculatorReferPrice)));

                    updateCalculatorMustCostView();

                    // Recommendations are refreshed here only when no specific car is chosen or
                    // the id is "discoverCarId".
                    if (TextUtils.isEmpty(calculatorCarId) || "discoverCarId".equals(calculatorCarId))
                        getRecommendSerials();
                }
                return false;
            }
        });
        // This watcher is attached last; initParam detaches it around its own setText in the
        // chosen-car branch.
        etFullBarePrice.addTextChangedListener(textWathcerForEtFullBarePrice);

        // Registers the fragment so both views report their amounts back to the callbacks below.
        calculatorMustCostView.setAmountChangeListener(this, EVENT_CLICK_ID);
        calculatorCommercialInsuranceView.setAmountChangeListener(this, EVENT_CLICK_ID);
    }

    private void initParam() {
        // Sale flags are cleared until a new sale-info response arrives.
        isOnSale = 0;
        isSupportFinance = 0;

        layout_result_selectcar = (RelativeLayout) getActivity().findViewById(R.id.layout_full_result_selectcar);

        // The fragment is the click listener; onClick opens the car chooser for this row.
        layout_result_selectcar.setOnClickListener(this);
        calculatorCarId = ((CalculatorActivity_bak) getActivity()).getCalculatorCarId();
        calculatorSerialId = ((CalculatorActivity_bak) getActivity()).getCalculatorSerialId();
        carShowName = ((CalculatorActivity_bak) getActivity()).getCarShowName();

        calculatorReferPrice = ((CalculatorActivity_bak) getActivity()).getCalculatorReferPrice();
        showcalculatorReferPrice = ((CalculatorActivity_bak) getActivity()).getShowCalculatorReferPrice();
        calculatorPurchaseRate = ((CalculatorActivity_bak) getActivity()).getCalculatorPurchaseRate();
        // A rate of zero or below counts as unset; the config value is used and stored back in the
        // activity.
        if (calculatorPurchaseRate <= 0) {
            String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
            calculatorPurchaseRate = Float.parseFloat(strTemp);
            ((CalculatorActivity_bak) getActivity()).setCalculatorPurchaseRate(calculatorPurchaseRate);
        }

        calculatorSeatCount = ((CalculatorActivity_bak) getActivity()).getCalculatorSeatCount();
        calculatorExhaust = ((CalculatorActivity_bak) getActivity()).getCalculatorExhaust();
        calculatorIsImported = ((CalculatorActivity_bak) getActivity()).getIsImported();
        calculatorLicenseFee = ((CalculatorActivity_bak) getActivity()).getLicenseFee();
        selecedSpecMap = ((CalculatorActivity_bak) getActivity()).getSelecedSpecMap();
        carImagePath = ((CalculatorActivity_bak) getActivity()).getImagePath();



        // The screen is only set up when all three layouts are present.
        if (null != calculateFullFrontLayout && null != calculateFullAfterLayout && null != calculatorResultDataView) {
            // No specific car: the price alone decides which screen shows.
            if ("discoverCarId".equals(calculatorCarId) || TextUtils.isEmpty(calculatorCarId)) {
                // After reset the price is -1, so the entry screen shows, recommendations load for
                // that price and the save button spans the row.
                if (calculatorReferPrice < 0) {
                    calculateFullFrontLayout.setVisibility(View.VISIBLE);
                    calculateFullAfterLayout.setVisibility(View.GONE);
                    calculatorResultDataView.setVisibility(View.GONE);

                    isOnSale = 0;
                    isSupportFinance = 0;
                    getRecommendSerials();
                    setupButton();

                    return;
                } else {
                    calculateFullFrontLayout.setVisibility(View.GONE);
                    calculateFullAfterLayout.setVisibility(View.VISIBLE);
                    calculatorResultDataView.setVisibility(View.VISIBLE);

                    // Without a car name the row shows the default select-car text.
                    if (!TextUtils.isEmpty(carShowName)) {
                        tvSelectCarName.setText(carShowName);
                    } else {
                        tvSelectCarName.setText(R.string.calculator_loan_select);
                    }

                    // The watcher stays attached in this branch, so this setText also writes the
                    // price back and, with no car id, requests recommendations.
                    etFullBarePrice.setText(StringUtil.formatStringToMoney(String.valueOf(calculatorReferPrice)));
                    etFullBarePrice.clearFocus();

                    updateCalculatorMustCostView();

                    // The sale-info response then sets the buttons and loads recommendations.
                    getCarSaleInfo();
                }
            } else {
                // A specific car is chosen, so the result screen always shows.
                calculateFullFrontLayout.setVisibility(View.GONE);
                calculateFullAfterLayout.setVisibility(View.VISIBLE);
                calculatorResultDataView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(carShowName)) {
                    tvSelectCarName.setText(carShowName);
                } else {
                    tvSelectCarName.setText(R.string.calculator_loan_select);
                }


                // Detaches the watcher so the formatted setText does not write the price back,
                // redraw the costs or request recommendations; the calls below do the needed
                // updates once.
                etFullBarePrice.removeTextChangedListener(textWathcerForEtFullBarePrice);
                etFullBarePrice.setText(StringUtil.formatStringToMoney(String.valueOf(calculatorReferPrice)));
                etFullBarePrice.clearFocus();
                etFullBarePrice.addTextChangedListener(textWathcerForEtFullBarePrice);

                updateCalculatorMustCostView();

                getCarSaleInfo();
            }
        }
    }

    /**
     * Runs when the calculate button is clicked: validates the typed price, switches to the result
     * screen and rebuilds every cost view for a price with no chosen car.
     */
    private void doCalculator() {
        String tmpStr;
        Map<String, String> map = new HashMap<>();

        // Hides the soft keyboard before the screen changes.
        InputMethodManager imm = (InputMethodManager) getMaiCheActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(bareCarPriceEt.getWindowToken(), 0);
        }


        if (TextUtils.isEmpty(bareCarPriceEt.getText())) {
            tmpStr = "0";
        } else {
            tmpStr = bareCarPriceEt.getText().toString().trim();
        }

        if (!TextUtils.isEmpty(tmpStr)) {
            if (tmpStr.contains(","))
                tmpStr = tmpStr.replaceAll(",", "");
            if (TextUtils.isEmpty(tmpStr))
                tmpStr = "0";
            // A price of 0, for example "0" or "0,000", clears the field, disables the button and
            // stays on the entry screen.
            if (Integer.parseInt(tmpStr) == 0) {
                bareCarPriceEt.setText("");
                setCalculatorButtonIsOk(false);
                return;
            }
        } else
            return;
        calculateFullFrontLayout.setVisibility(View.GONE);
        calculateFullAfterLayout.setVisibility(View.VISIBLE);
        calculatorResultDataView.setVisibility(View.VISIBLE);

        // For "150,000" the stored price becomes 150000.
        calculatorReferPrice = Integer.parseInt(tmpStr);
        ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(calculatorReferPrice);
        ((CalculatorActivity_bak) getActivity()).setCarShowName("");
        // License fee and purchase rate are reset from config, defaults "500" and "1.0", and
        // stored in the activity.
        String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(getContext()).getConfigDao());
        calculatorLicenseFee = Integer.parseInt(strTemp);

        ((CalculatorActivity_bak) getActivity()).setLicenseFee(calculatorLicenseFee);
        calculatorPurchaseRate = Float.parseFloat(ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(getMaiCheActivity()).getConfigDao()));
        ((CalculatorActivity_bak) getActivity()).setCalculatorPurchaseRate(calculatorPurchaseRate);

        etFullBarePrice.setText(StringUtil.formatStringToMoney(String.valueOf(calculatorReferPrice)));
        tvSelectCarName.setText(R.string.calculator_loan_select);

        // The must-cost view reports its new total through onTotalMustCostChange.
        updateCalculatorMustCostView();

        ((CalculatorActivity_bak) getActivity()).setSelecedSpecMap(null);
        selecedSpecMap = ((CalculatorActivity_bak) getActivity()).getSelecedSpecMap();
        updateCalculatorCommercialInsuranceView();

        // No car, so no sale info is fetched; flags stay 0 and setupButton gives the save button
        // the whole row.
        isOnSale = 0;
        isSupportFinance = 0;
        getRecommendSerials();
        setupButton();

        map.put("homepage", "计算");
        StatisticalCollection.onEventEx(getMaiCheActivity(), "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorFullFragment.class.getName());

        ((CalculatorActivity_bak) getActivity()).showCalculatorClearBtn();

        // Statistics use "-1" as the car id when no car is chosen.
        StatisticalCollection.collectCarCalcDetail("-1", "" + calculatorReferPrice);
    }

    /**
     * Both states keep white text; only the background drawable and clickability change.
     */
    private void setCalculatorButtonIsOk(boolean canUse) {
        if (canUse) {
            calculateFullTv.setTextColor(getResources().getColor(R.color.white));
            calculateFullTv.setBackgroundResource(R.drawable.calcutator_carinfo_btn_selector);

            calculateFullTv.setClickable(true);
        } else {
            calculateFullTv.setTextColor(getResources().getColor(R.color.white));
            calculateFullTv.setBackgroundResource(R.drawable.calcutator_carinfo_btn_gray);

            calculateFullTv.setClickable(false);
        }
    }

    /**
     * Redraws required costs from the current price, rate, seats, exhaust and license fee; the
     * view answers through onTotalMustCostChange.
     */
    private void updateCalculatorMustCostView() {
        calculatorMustCostView.showAmount(calculatorReferPrice, calculatorPurchaseRate, calculatorSeatCount, calculatorExhaust, calculatorLicenseFee);
    }

    /**
     * Redraws insurance from the price, seats, import flag and stored selection; the view answers
     * through onTotalInsuranceAmountChange.
     */
    private void updateCalculatorCommercialInsuranceView() {
        calculatorCommercialInsuranceView.showAmount(calculatorReferPrice, calculatorSeatCount, calculatorIsImported, selecedSpecMap, true);
    }

    /**
     * Combines the price with the two cached totals; a total not yet reported counts as 0.
     */
    private void updateCalculatorResultDataView() {
        calculatorResultDataView.setCarData(layout_result_selectcar, calculatorReferPrice, true, 0, 0, 0, iMustCostTotalAmount, iInsruanceTotalAmount);
    }


    @Override
    public void onTotalInsuranceAmountChange(int totalAmount, HashMap<String, Object> selectSpecMap) {
        // Caches the insurance total and stores the selection in the activity, reading it back so
        // both hold the same map.
        iInsruanceTotalAmount = totalAmount;

        ((CalculatorActivity_bak) getActivity()).setSelecedSpecMap(selectSpecMap);
        selecedSpecMap = ((CalculatorActivity_bak) getActivity()).getSelecedSpecMap();

        updateCalculatorResultDataView();
    }

    @Override
    public void onTotalMustCostChange(int totalMustCost, int licenseFee, float purchaseTaxRate) {
        // Caches the must-cost total and keeps the license fee and tax rate chosen in that view in
        // the activity and in these fields.
        iMustCostTotalAmount = totalMustCost;

        ((CalculatorActivity_bak) getActivity()).setLicenseFee(licenseFee);
        ((CalculatorActivity_bak) getActivity()).setCalculatorPurchaseRate(purchaseTaxRate);

        calculatorLicenseFee = ((CalculatorActivity_bak) getActivity()).getLicenseFee();
        calculatorPurchaseRate = ((CalculatorActivity_bak) getActivity()).getCalculatorPurchaseRate();

        updateCalculatorResultDataView();
    }

    @Override
    public void onForceInsChange(int seating) {
        ((CalculatorActivity_bak) getActivity()).setCalculatorSeatCount(seating);
        // A seat count change alters insurance, so the insurance view is redrawn.
        calculatorSeatCount = ((CalculatorActivity_bak) getActivity()).getCalculatorSeatCount();

        updateCalculatorCommercialInsuranceView();
    }

    @Override
    public void onExhaustChange(float exhaust) {
        ((CalculatorActivity_bak) getActivity()).setCalculatorExhaust(exhaust);
        // Records the new exhaust in the activity and fragment, then redraws the insurance view.
        calculatorExhaust = ((CalculatorActivity_bak) getActivity()).getCalculatorExhaust();

        updateCalculatorCommercialInsuranceView();
    }

    @Override
    public void onExpandView(int topPadding) {
        // Moves the insurance view down by the padding the must-cost view asks for.
        calculatorCommercialInsuranceView.setPadding(0, topPadding, 0, 0);
    }

    @Override
    public void onClick(View v) {
        Map<String, String> map = new HashMap<>();
        // The base class handles the click first; the checks below are independent, so each
        // matching branch runs.
        super.onClick(v);

        // Three views open the car chooser; each logs a different analytics event first.
        if (v == selectcarLayout || v == selectcarTv || v == layout_result_selectcar) {

            if (v == selectcarLayout || v == selectcarTv) {
                map.put("homepage", "选择车款");
                StatisticalCollection.onEventEx(getMaiCheActivity(), "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorFullFragment.class.getName());
            } else if (v == layout_result_selectcar) {
                map.put("allpay", "选择车款");
                StatisticalCollection.onEventEx(getMaiCheActivity(), EVENT_CLICK_ID, map, CalnenixDC.WTEventType.Click, CalculatorFullFragment.class.getName());
            }

            // The chooser result returns through onActivityResult with REQUSET_SELECTCAR.
            Intent intent = Tool.getGeneralChooseCarIntent(getMaiCheActivity());
            intent.putExtra("selectType", 2);
            intent.putExtra("isCompare", false);
            intent.putExtra("isCalculator", true);
            intent.putExtra("titleName", "选择品牌");
            intent.putExtra("SelectCar_Type", "CALCULATOR_SELECTCAR");
            startActivityForResult(intent, REQUSET_SELECTCAR);

        }

        if (v == calculateFullTv) {
            doCalculator();

        }
        // View does not override equals, so this is the same identity check as ==.
        if (v.equals(tvFullSaveButton)) {
            // Saves a snapshot: car name, formatted price and the detail of each of the three cost
            // views.
            CalculatorResultBean bean = new CalculatorResultBean();
            bean.setCarName(carShowName);
            bean.setReferPrice(StringUtil.formatStringToMoney(String.valueOf(calculatorReferPrice)));
            bean.setPaymentBean(calculatorResultDataView.getPaymentDetail());
            bean.setMustCostBean(calculatorMustCostView.getMustCostDetail());
            bean.setInsuranceBean(calculatorCommercialInsuranceView.getInsuranceDetail());
            // A missing image path becomes "" before it goes into the bean.
            if (TextUtils.isEmpty(carImagePath))
                carImagePath = "";
            bean.setImgPath(carImagePath);

            map.put("allpay", "保存");
            StatisticalCollection.onEventEx(getMaiCheActivity(), EVENT_CLICK_ID, map, CalnenixDC.WTEventType.Click, CalculatorFullFragment.class.getName());

            CalculatorSaveResultActivity.startActivity(getMaiCheActivity(), bean, calculatorPurchaseRate);
        }


        if (v.equals(tvFullBuyCarButton)) {
            map.put("allpay", "获取4S店底价");
            StatisticalCollection.onEventEx(getMaiCheActivity(), EVENT_CLICK_ID, map, CalnenixDC.WTEventType.Click, CalculatorFullFragment.class.getName());
            // Opens the demand page for the chosen car and serial, with -1 and blank values for
            // the other arguments.
            Tool.toDemandPageWithNewOrderDraft(getMaiCheActivity(), -1, calculatorCarId, "", calculatorSerialId, "", "", "", "", "", "", "");
        }
        if (v == layout_calculator_bareCarPrice) {
            // Shows the cursor and keyboard on the entry-screen price field.
            startKeyboard(bareCarPriceEt);

            map.put("homepage", "输入裸车价格");
            StatisticalCollection.onEventEx(getMaiCheActivity(), "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorFullFragment.class.getName());
        }
        if (v == bareCarPriceEt) {
            map.put("homepage", "输入裸车价格");
            StatisticalCollection.onEventEx(getMaiCheActivity(), "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorFullFragment.class.getName());
        }

        // Clicks on the result-screen price enable and focus the field.
        if (v == etFullBarePrice || v == layoutBarePrice) {
            etFullBarePrice.setEnabled(true);
            etFullBarePrice.requestFocus();
            if (v == etFullBarePrice) {
                etFullBarePrice.setCursorVisible(true);
                etFullBarePrice.setTag("visible");
            }
            if (v == layoutBarePrice) {
                // The row toggles the cursor through the tag: a null or "invisible" tag makes it
                // visible, any other tag hides it.
                if (etFullBarePrice.getTag() != null && !etFullBarePrice.getTag().equals("invisible")) {
                    etFullBarePrice.setCursorVisible(false);
                    etFullBarePrice.setTag("invisible");
                } else {
                    etFullBarePrice.setCursorVisible(true);
                    etFullBarePrice.setTag("visible");
                }
                InputMethodManager imm = (InputMethodManager) etFullBarePrice.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard to match the cursor change.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 切换软键盘
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful car chooser result is handled; other requests or a cancel are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUSET_SELECTCAR) {
            String carId = data.getStringExtra("carId");
            String carName = data.getStringExtra("carName");

            String serialName = data.getStringExtra("serialShowName");
            // The serial's display name is preferred; the plain serial name is the fallback.
            if (Tool.strIsNull(serialName)) {
                serialName = data.getStringExtra("serialName");
            }
            String serialId = data.getStringExtra("serialId");

            String referPrice = data.getStringExtra("carReferPrice");
            String exhaust = data.getStringExtra("exhaust");
            String seatCount = data.getStringExtra("seatCount");
            String isImported = data.getStringExtra("isImported");

            String imagePath = data.getStringExtra("imagePath");

            // The shown name is the serial name followed by the car name.
            carShowName = TextUtils.concat(serialName, carName).toString();

            ((CalculatorActivity_bak) getActivity()).setCalculatorCarId(carId);
            ((CalculatorActivity_bak) getActivity()).setCalculatorSerialId(serialId);
            ((CalculatorActivity_bak) getActivity()).setCarShowName(carShowName);
            ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(new BigDecimal(Float.parseFloat(referPrice) * 10000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            ((CalculatorActivity_bak) getActivity()).setShowCalculatorReferPrice(new BigDecimal(Float.parseFloat(referPrice) * 10000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            ((CalculatorActivity_bak) getActivity()).setCalculatorSeatCount(TextUtils.isEmpty(seatCount) ? -10 : Integer.parseInt(seatCount));
            ((CalculatorActivity_bak) getActivity()).setCalculatorExhaust(TextUtils.isEmpty(exhaust) ? 1.5f : Float.parseFloat(exhaust));
            ((CalculatorActivity_bak) getActivity()).setIsImported(TextUtils.isEmpty(isImported) ? 0 : Integer.parseInt(isImported));
            ((CalculatorActivity_bak) getActivity()).setImagePath(TextUtils.isEmpty(imagePath) ? "" : imagePath);

            // A license fee below zero, as left by a fresh state, is loaded from config with "500"
            // as the default.
            calculatorLicenseFee = ((CalculatorActivity_bak) getActivity()).getLicenseFee();
            if (calculatorLicenseFee < 0) {
                String LicenseFeeTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(getContext()).getConfigDao());
                calculatorLicenseFee = Integer.parseInt(LicenseFeeTemp);
                ((CalculatorActivity_bak) getActivity()).setLicenseFee(calculatorLicenseFee);
            }

            // Reads every value back from the activity so the fields match what was stored.
            calculatorCarId = ((CalculatorActivity_bak) getActivity()).getCalculatorCarId();
            calculatorSerialId = ((CalculatorActivity_bak) getActivity()).getCalculatorSerialId();
            calculatorReferPrice = ((CalculatorActivity_bak) getActivity()).getCalculatorReferPrice();
            calculatorPurchaseRate = ((CalculatorActivity_bak) getActivity()).getCalculatorPurchaseRate();
            carImagePath = ((CalculatorActivity_bak) getActivity()).getImagePath();
            // A purchase rate below zero is replaced by the config value and stored back.
            if (calculatorPurchaseRate < 0) {
                String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
                calculatorPurchaseRate = Float.parseFloat(strTemp);
                ((CalculatorActivity_bak) getActivity()).setCalculatorPurchaseRate(calculatorPurchaseRate);
            }
            calculatorSeatCount = ((CalculatorActivity_bak) getActivity()).getCalculatorSeatCount();
            calculatorExhaust = ((CalculatorActivity_bak) getActivity()).getCalculatorExhaust();
            calculatorIsImported = ((CalculatorActivity_bak) getActivity()).getIsImported();
            selecedSpecMap = ((CalculatorActivity_bak) getActivity()).getSelecedSpecMap();
            calculatorLicenseFee = ((CalculatorActivity_bak) getActivity()).getLicenseFee();

            ((CalculatorActivity_bak) getActivity()).saveCalculationData(calculatorSerialId, serialName, imagePath);

            if (!TextUtils.isEmpty(carShowName)) {
                tvSelectCarName.setText(carShowName);
            }

            showcalculatorReferPrice = ((CalculatorActivity_bak) getActivity()).getShowCalculatorReferPrice();

            calculateFullFrontLayout.setVisibility(View.GONE);
            calculateFullAfterLayout.setVisibility(View.VISIBLE);
            calculatorResultDataView.setVisibility(View.VISIBLE);

            ((CalculatorActivity_bak) getActivity()).showCalculatorClearBtn();

            // This setText runs the price watcher, which writes the same price back and redraws
            // must costs; recommendations wait for the sale-info response.
            etFullBarePrice.setText(StringUtil.formatStringToMoney(String.valueOf(calculatorReferPrice)));
            updateCalculatorMustCostView();

            // With no car id, statistics use "-1".
            if (TextUtils.isEmpty(calculatorCarId)) {
                StatisticalCollection.collectCarCalcDetail("-1", "" + showcalculatorReferPrice);
            } else {
                StatisticalCollection.collectCarCalcDetail(calculatorCarId, "" + showcalculatorReferPrice);
            }

            // The sale-info response then sets the buttons and loads recommendations.
            getCarSaleInfo();
        }

    }

    /**
     * Returns the calculator to the entry screen with no car and no price; the -1 values are the
     * unset markers initParam and onActivityResult check.
     */
    public void reset() {
        isOnSale = 0;
        isSupportFinance = 0;

        layoutFullRecommendCars.setVisibility(View.GONE);
        layoutFullItemRecommend.removeAllViews();

        calculatorSerialId = "";
        calculatorCarId = "";
        calculatorExhaust = -1;

        showcalculatorReferPrice = -1;
        calculatorIsImported = -1;
        calculatorSeatCount = -1;
        carShowName = "";
        calculatorReferPrice = -1;
        carImagePath = "";
        // The license fee comes from config; an empty config value falls back to 500.
        String LicenseFeeTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(getContext()).getConfigDao());
        if (!TextUtils.isEmpty(LicenseFeeTemp)) {
            calculatorLicenseFee = Integer.parseInt(LicenseFeeTemp);
        } else {
            calculatorLicenseFee = 500;
        }

        selectcarTv.setText(getResources().getString(R.string.calculator_loan_select));
        // Clearing the entry price also disables the calculate button through the watcher.
        bareCarPriceEt.setText("");
        setCalculatorButtonIsOk(false);

        calculateFullFrontLayout.setVisibility(View.VISIBLE);
        calculateFullAfterLayout.setVisibility(View.GONE);
        calculatorResultDataView.setVisibility(View.GONE);
        // Clearing this field runs its watcher, but empty text writes no price and requests no
        // recommendations.
        etFullBarePrice.setText("");
        // The insurance view clears its own amounts.
        calculatorCommercialInsuranceView.resetAmount();
    }

    /**
     * Makes the field editable, focuses it and toggles the keyboard; a null field is ignored.
     */
    public void startKeyboard(EditText editText) {
        if (editText != null) {
            editText.setCursorVisible(true);
            editText.setEnabled(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 切换软键盘
            // Puts the caret after any existing text.
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                editText.setSelection(editText.getText().toString().length());
            }
        }
    }

    @Override
    public void setPageInfo() {
        // Page info carries the stored city id and the current car and serial ids.
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        mPageBean.setCarId(calculatorCarId);
        mPageBean.setSerialId(calculatorSerialId);
    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }

    /*监听输入框中变化*/
    private TextWatcher textWathcerForEtFullBarePrice = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Checks each change to the result-screen price, cuts invalid input and otherwise writes
        // the price and redraws must costs.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            if (str.contains(","))
                str = str.replaceAll(",", "");
            // Text with a decimal point or over 8 digits is rejected, except for a plain "0":
            // "12345.6" becomes "12345" and "123456789" becomes "12345678".
            if (!str.equals("0") && (str.contains(".") || str.length() > 8)) {
                PopupUtil.showToast(CalculatorFullFragment.this.getMaiCheActivity(), "请输入合理的车辆价格");
                if (str.length() > 8) {
                    str = str.substring(0, 8);
                } else if (str.contains(".")) {
                    str = str.substring(0, str.indexOf('.'));
                } else {
                    str = str.substring(0, 1);
                }

                // setText runs this watcher again with the cut text, which then passes the check.
                etFullBarePrice.setText(str);
                etFullBarePrice.setSelection(str.length());
            } else {
                // Empty text, for example after reset, changes nothing.
                if (!"".equals(str)) {
                    etFullBarePrice.setSelection(s.length());

                    ((CalculatorActivity_bak) getActivity()).setCalculatorReferPrice(Integer.parseInt(str));

                    // For "150,000" the stored price becomes 150000 before the must-cost view
                    // redraws.
                    calculatorReferPrice = ((CalculatorActivity_bak) getActivity()).getCalculatorReferPrice();

                    updateCalculatorMustCostView();
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With no specific car, every non-empty change requests recommendations for the new
            // price.
            if ((TextUtils.isEmpty(calculatorCarId) || "discoverCarId".equals(calculatorCarId))) {
                if (!TextUtils.isEmpty(s))
                    getRecommendSerials();
            }
        }
    };

    /**
     * Picks the button layout: the buy button shows only for a specific car, other than
     * "discoverCarId", that the sale-info response marked as on sale.
     */
    private void setupButton() {
        //显示按钮
        if ("discoverCarId".equals(calculatorCarId) || TextUtils.isEmpty(calculatorCarId) || isOnSale == 0) {
            //保存按钮占满整行，隐藏购车按钮
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvFullSaveButton.getLayoutParams();
            // Weight 2 with no right margin lets the save button take the buy button's space.
            params.weight = 2;
            params.rightMargin = 0;
            tvFullSaveButton.setLayoutParams(params);
            tvFullBuyCarButton.setVisibility(View.GONE);
        } else {
            //降低保存按钮的权重，显示购车按钮
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvFullSaveButton.getLayoutParams();
            // Weight 1 and a 16dp right margin make room for the visible buy button.
            params.weight = 1;
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_16dp);
            tvFullSaveButton.setLayoutParams(params);
            tvFullBuyCarButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds one row per recommended car; fewer than two entries, null, or a JSON error hides the
     * section and removes all rows.
     */
    private void fillRecommendDatas(JSONArray jsonArray) {
        if (null != jsonArray && jsonArray.length() >= 2) {
            try {
                // Old rows are removed first so repeated responses do not stack.
                layoutFullItemRecommend.removeAllViews();
                for (int i = 0; i < jsonArray.length(); i++) {
                    View view = LayoutInflater.from(getMaiCheActivity()).inflate(R.layout.item_calculator_recommend, null);
                    TextView tvSerialName = (TextView) view.findViewById(R.id.tv_calculator_item_recommend_serialName);
                    TextView tvFinance = (TextView) view.findViewById(R.id.tv_calculator_item_recommend_finance);
                    SimpleDraweeView recommendImg = (SimpleDraweeView) view.findViewById(R.id.sdv_calculator_item_recommend);
                    recommendImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);


                    ViewGroup.LayoutParams lp = recommendImg.getLayoutParams();
                    // Image width is two fifths of the screen minus 80dp, height two thirds of
                    // that; a 1080 px screen with 80dp at 240 px gives 432 - 240 = 192 by 128 px.
                    lp.width = DeviceUtil.getScreenWidth(getMaiCheActivity()) * 2 / 5 - getResources().getDimensionPixelOffset(R.dimen.margin_80dp);
                    lp.height = lp.width * 2 / 3;
                    recommendImg.setLayoutParams(lp);
                    recommendImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The title is set only when present and non-empty; otherwise the layout's own
                    // text stays.
                    if (jsonObject.has("Title") && !TextUtils.isEmpty(jsonObject.getString("Title"))) {
                        tvSerialName.setText(jsonObject.getString("Title"));
                    }
                    // The finance label is always hidden here.
                    tvFinance.setVisibility(View.GONE);
                    if (jsonObject.has("ImgUrl")) {
                        BitmapHelp.display(recommendImg, jsonObject.getString("ImgUrl"));
                    }
                    // Rows without a non-empty link get no click handler.
                    if (jsonObject.has("LinkUrl") && !TextUtils.isEmpty(jsonObject.getString("LinkUrl"))) {
                        final String linkUrl = jsonObject.getString("LinkUrl");
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Fast repeated taps are ignored so the link opens once.
                                if (!Tool.isFastDoubleClick()) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("allpay", "推荐车型");
                                    StatisticalCollection.onEventEx(getMaiCheActivity(), EVENT_CLICK_ID, map, CalnenixDC.WTEventType.Click, CalculatorFullFragment.class.getName());
                                    Tool.showActivityByURI(getMaiCheActivity(), linkUrl);
                                }
                            }
                        });
                    }
                    layoutFullItemRecommend.addView(view);
                }
                layoutFullRecommendCars.setVisibility(View.VISIBLE);
            } catch (JSONException ex) {
                Logger.e(LOG_TAG, "fillRecommendDatas:" + ex.toString());
                layoutFullRecommendCars.setVisibility(View.GONE);
                layoutFullItemRecommend.removeAllViews();
            }
        } else {
            layoutFullRecommendCars.setVisibility(View.GONE);
            layoutFullItemRecommend.removeAllViews();
        }
    }

    /**
     * Asks the activity for sale info of the current car; the answer goes to
     * getCarSaleInfoCallback.
     */
    public void getCarSaleInfo() {
        ((CalculatorActivity_bak) getActivity()).getCarSaleInfo(calculatorCarId, getCarSaleInfoCallback);
    }

    RESTCallBack<JSONObject> getCarSaleInfoCallback = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                if (responseInfo.has("SaleInfo")) {
                    JSONObject jsonObject = responseInfo.getJSONObject("SaleInfo");
                    // Missing OnSale or SupportFinance keys count as 0.
                    isOnSale = jsonObject.has("OnSale") ? jsonObject.getInt("OnSale") : 0;
                    isSupportFinance = jsonObject.has("SupportFinance") ? jsonObject.getInt("SupportFinance") : 0;
                } else {
                    isOnSale = 0;
                    isSupportFinance = 0;
                }
            } catch (JSONException ex) {
                isOnSale = 0;
                isSupportFinance = 0;

                Logger.e(LOG_TAG, "getCarSaleInfoCallback:" + ex.toString());
            }

            // Every outcome, including failure and errors, ends by setting up the buttons and
            // loading recommendations.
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

    /**
     * Sends the price in units of ten thousand with two decimals, rounded half-up: 123456 becomes
     * 12.35; a missing serial id is sent as "0".
     */
    public void getRecommendSerials() {
        float carPrice = new BigDecimal(String.valueOf(calculatorReferPrice)).divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP).floatValue();
        String s = TextUtils.isEmpty(calculatorSerialId) ? "0" : calculatorSerialId;
        ((CalculatorActivity_bak) getActivity()).getRecommendSerials(s, String.valueOf(carPrice), "0", getRecommendSerialsCallBack);
    }

    RESTCallBack<JSONObject> getRecommendSerialsCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            try {
                // A response without CarSerials hides the recommended section like a failure does.
                if (responseInfo.has("CarSerials")) {
                    JSONArray jsonArray = responseInfo.getJSONArray("CarSerials");
                    fillRecommendDatas(jsonArray);
                } else {
                    fillRecommendDatas(null);
                }

            } catch (JSONException ex) {
                fillRecommendDatas(null);

                Logger.e(LOG_TAG, "getRecommendSerialsCallBack:" + ex.toString());
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            fillRecommendDatas(null);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            fillRecommendDatas(null);
        }
    };
}
