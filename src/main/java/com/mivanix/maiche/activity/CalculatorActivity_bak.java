/*
 * Hosts a car cost calculator with two stacked fragments, one for full payment and one for loans,
 * switched by two title tabs. onCreate wires up the fragments first. It then fills the car fields
 * from intent extras, or, when no car id is passed, from the top saved calculation car, falling
 * back to marker values when none exists. The public getters and setters expose this shared car
 * state, and a clear button wipes it. getCarSaleInfo and getRecommendSerials send GET requests
 * whose results go to the caller's callback, and onResume and onPause forward stack-pop and
 * stack-down to the visible fragment.
 */
package com.mivanix.maiche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CalculationCarBean;
import com.mivanix.maiche.fragment.CalculatorFullFragment;
import com.mivanix.maiche.fragment.CalculatorLoanFragment;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.CalculatorResultDataView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ViewContainer(useIoc = true)
public class CalculatorActivity_bak extends BaseAppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Both fragments come from the layout through findFragmentById in initFragment; showFragment
     * and onTouch check them for null before switching.
     */
    private CalculatorLoanFragment calculatorLoanFragment;
    private CalculatorFullFragment calculatorFullFragment;

    /**
     * btn_cancel and calculatorClearTv are the views onClick compares against; the two title tabs
     * are handled in onTouch instead.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    @ViewComponent(id = R.id.calculator_title_full)
    private TextView calculatorFullTv;
    @ViewComponent(id = R.id.calculator_title_loan)
    private TextView calculatorLoanTv;
    @ViewComponent(clickEventSource = true, id = R.id.calculator_title_clear)
    private TextView calculatorClearTv;

    private CalculatorResultDataView calculatorResultDataView;

    //数据参数
    private String calculatorSerialId;//车系Id
    private String calculatorCarId;//车型Id
    /**
     * A whole number scaled by 10000 from the intent string; -1 marks that no car is chosen, set
     * when nothing is saved and by the clear button.
     */
    private int calculatorReferPrice;//车辆指导价
    /**
     * In this class it is assigned only in the clear branch of onClick, from the
     * calc_purchasetaxrate config with "1.0" as default, and through its setter.
     */
    private float calculatorPurchaseRate;//购置税率
    /**
     * -10 when the seat count is missing or not an integer (see getFormatSeatCount); -1 after a
     * clear.
     */
    private int calculatorSeatCount;//座位数
    private float calculatorExhaust;//排气量
    /**
     * Read from the calc_licensefee config with "500" as default; Integer.parseInt throws
     * NumberFormatException if the stored value is not an integer.
     */
    private int licenseFee;//牌照费
    private String carShowName;//车型名称
    /**
     * Starts equal to calculatorReferPrice in both branches of initParam; the two are separate
     * fields and can diverge through their setters.
     */
    private int showCalculatorReferPrice;//页面显示车辆指导价
    private int isImported;//车辆是否进口
    private HashMap<String, Object> selecedSpecMap;

    private String imagePath;

    /**
     * Filled in initFragment in the order loan, full; showFragment walks it to hide every fragment
     * except the one being shown.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * null until the first showFragment call; onResume and onPause skip their forwarding while it
     * is null.
     */
    private BaseFragment currentFragment;//当前显示的Fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        // Fragments are looked up and the full-payment tab is shown before initParam fills the car
        // fields.
        initFragment();
        initParam();

    }

    //初始化Fragment
    private void initFragment() {
        calculatorLoanFragment = (CalculatorLoanFragment) getSupportFragmentManager().findFragmentById(R.id.calculatorLoanFragment);
        fragments.add(calculatorLoanFragment);
        calculatorFullFragment = (CalculatorFullFragment) getSupportFragmentManager().findFragmentById(R.id.calculatorFullFragment);
        fragments.add(calculatorFullFragment);
        // Each fragment is put in stack mode before the first showFragment call.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setStackModel(true);
        }

        setPageTracking(false);
        if (calculatorFullFragment != null) {
            // Full payment is the tab shown on entry; onRefresh is called explicitly after showing
            // it, as onTouch does on each tab switch.
            showFragment(calculatorFullFragment);
            calculatorFullFragment.onRefresh();
        }
        // Tabs switch on touch rather than click, so onTouch receives every event of a gesture on
        // them.
        calculatorFullTv.setOnTouchListener(this);
        calculatorLoanTv.setOnTouchListener(this);
        calculatorResultDataView.setActivity(this);
    }

    //初始化参数
    private void initParam() {
        // With a car id in the intent, every car field comes from extras and the car is saved as a
        // calculation car. Without one, the top saved calculation car is restored, and if none
        // exists calculatorCarId becomes the "discoverCarId" marker with price -1 and the clear
        // button hidden.
        calculatorSerialId = getIntent().getStringExtra("calculatorSerialId");
        calculatorCarId = getIntent().getStringExtra("calculatorCarId");
        String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(this).getConfigDao());
        // A non-integer config value makes parseInt throw here, before any car field is set.
        licenseFee = Integer.parseInt(strTemp);
        if (TextUtils.isEmpty(calculatorCarId)) {
            CalculationCarBean calculationCarBean = CarBasicImpl.getInstance(this).getCalculationCarTop1();
            if (calculationCarBean != null) {
                calculatorSerialId = calculationCarBean.getSerialID();
                calculatorCarId = calculationCarBean.getCarID();
                carShowName = calculationCarBean.getCarName();
                // The saved price is already the scaled integer that saveCalculationData writes
                // with Integer.toString, so it is parsed directly without the ×10000 step.
                calculatorReferPrice = Integer.parseInt(calculationCarBean.getCarReferPrice());
                showCalculatorReferPrice = calculatorReferPrice;
                calculatorSeatCount = getFormatSeatCount(calculationCarBean.getSeatCount());
                calculatorExhaust = Float.parseFloat(calculationCarBean.getCarExhaust());
                isImported = Integer.parseInt(calculationCarBean.getIsImported());
                imagePath = calculationCarBean.getImagePath();
                calculatorClearTv.setVisibility(View.VISIBLE);
            } else {
                calculatorCarId = "discoverCarId";
                calculatorSerialId = "";
                calculatorReferPrice = -1;
                calculatorClearTv.setVisibility(View.INVISIBLE);
            }
        } else {
            calculatorClearTv.setVisibility(View.VISIBLE);
            carShowName = TextUtils.concat(getIntent().getStringExtra("calculatorSerialName"), " ", getIntent().getStringExtra("calculatorCarName")).toString();
            // A missing price extra counts as "0", which gives a price of 0.
            strTemp = TextUtils.isEmpty(getIntent().getStringExtra("calculatorReferPrice")) ? "0" : getIntent().getStringExtra("calculatorReferPrice");
            // The extra is scaled by 10000 and rounded half up: "12.98" gives 12.98 × 10000 ≈
            // 129800, stored as 129800.
            calculatorReferPrice = new BigDecimal(Float.parseFloat(strTemp) * 10000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            showCalculatorReferPrice = calculatorReferPrice;
            // A missing seat count becomes "-10", the same value getFormatSeatCount returns for
            // text that is not an integer.
            strTemp = TextUtils.isEmpty(getIntent().getStringExtra("calculatorSeatCount")) ? "-10" : getIntent().getStringExtra("calculatorSeatCount");
            calculatorSeatCount = getFormatSeatCount(strTemp);
            // Missing exhaust defaults to 1.5 and a missing import flag to 0; unlike the seat
            // count, a non-numeric value in either of these throws.
            strTemp = TextUtils.isEmpty(getIntent().getStringExtra("calculatorExhaust")) ? "1.5" : getIntent().getStringExtra("calculatorExhaust");
            calculatorExhaust = Float.parseFloat(strTemp);
            strTemp = TextUtils.isEmpty(getIntent().getStringExtra("calculatorIsImported")) ? "0" : getIntent().getStringExtra("calculatorIsImported");
            isImported = Integer.parseInt(strTemp);
            imagePath = getIntent().getStringExtra("calculatorSerialPhoto");

            // Saved only after all fields above are set, because saveCalculationData reads car id,
            // name, price, seats, exhaust and import flag from the fields, so the record holds the
            // values just parsed.
            saveCalculationData(calculatorSerialId, getIntent().getStringExtra("calculatorSerialName"), getIntent().getStringExtra("calculatorSerialPhoto"));
            StatisticalCollection.collectCarCalcDetail(calculatorCarId, calculatorReferPrice + "");
        }
    }

    //显示Fragment
    private void showFragment(BaseFragment fragment) {
        // Does nothing if the fragment is already current. Otherwise it hides every other fragment
        // and sends onStackDown only to the one that was current. It optionally sets a fresh
        // request id, then shows the target and sends onStackPop, here even on the first call,
        // when nothing was current.
        if (fragment != currentFragment) {

            //隐藏其余的fragment
            for (BaseFragment bFragment : fragments) {
                if (bFragment != fragment) {
                    bFragment.hideWithoutAnimations();

                    if (currentFragment == bFragment) {
                        bFragment.onStackDown();
                    }
                }
            }

            if (isBuildRequestId()) {
                // A new GUID with dashes removed and lowercased is stored both globally and as
                // this activity's request id, so the fragment and later onResume calls share it.
                GlobalHelper.REQUEST_ID = StringUtil.getNewGuid().replace("-", "").toLowerCase();
                mRequestId = GlobalHelper.REQUEST_ID;
                fragment.setRequestId(mRequestId);
            }

            //显示当前fragment
            fragment.showWithoutAnimations();
            fragment.onStackPop();
            currentFragment = fragment;
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks that arrive too soon after the previous one are ignored.
        if (!Tool.isFastDoubleClick()) {
            if (v == btn_cancel) {
                this.finish();
            }
            if (v == calculatorClearTv) {
                // Clear resets both fragments and sets the car fields to blank or -1, with
                // selecedSpecMap set to null, so the getters return no-car values. The purchase
                // rate is then reloaded from config with "1.0" as default, and the clear button
                // stays hidden until showCalculatorClearBtn is called.
                calculatorResultDataView.setVisibility(View.GONE);
                calculatorFullFragment.reset();
                calculatorLoanFragment.reset();
                setCalculatorCarId("");
                setCarShowName("");
                setCalculatorReferPrice(-1);
                setCalculatorSeatCount(-1);
                setLicenseFee(-1);
                setCalculatorExhaust(-1);
                setIsImported(-1);
                setSelecedSpecMap(null);
                setShowCalculatorReferPrice(-1);
                setImagePath("");

                String LicenseFeeTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(this).getConfigDao());
                setCalculatorPurchaseRate(Float.parseFloat(LicenseFeeTemp));

                // Logs a homepage click event with the reset label.
                Map<String, String> map = new HashMap<>();
                map.put("homepage", "重置");
                StatisticalCollection.onEventEx(this, "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorActivity_bak.class.getName());

                calculatorClearTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Padding is reapplied after each background change because setBackgroundResource can
        // replace a view's padding with the drawable's own.
        int btn_top_bottom = (int) getResources().getDimension(R.dimen.padding_10dp);
        int btn_left_right = (int) getResources().getDimension(R.dimen.padding_48dp);
        // The keyboard is hidden on any touch of either tab.
        hideKeyboard();
        if (v == calculatorFullTv) {
            calculatorFullTv.setTextColor(Color.parseColor("#FFFFFF"));
            calculatorFullTv.setBackgroundResource(R.drawable.tab_calculator_left);
            calculatorFullTv.setPadding(btn_left_right, btn_top_bottom, btn_left_right, btn_top_bottom);
            calculatorLoanTv.setTextColor(Color.parseColor("#3083FF"));
            calculatorLoanTv.setBackgroundResource(R.drawable.tab_calculator_right_no);
            calculatorLoanTv.setPadding(btn_left_right, btn_top_bottom, btn_left_right, btn_top_bottom);
            // Only switches when the target is hidden, so repeated touches on the active tab
            // restyle it but do not show or refresh it again.
            if (calculatorFullFragment != null && calculatorFullFragment.isHidden()) {
                showFragment(calculatorFullFragment);
                calculatorFullFragment.onRefresh();
            }
        }
        if (v == calculatorLoanTv) {
            calculatorFullTv.setTextColor(Color.parseColor("#3083FF"));
            calculatorFullTv.setBackgroundResource(R.drawable.tab_calculator_left_no);
            calculatorFullTv.setPadding(btn_left_right, btn_top_bottom, btn_left_right, btn_top_bottom);
            calculatorLoanTv.setTextColor(Color.parseColor("#FFFFFF"));
            calculatorLoanTv.setBackgroundResource(R.drawable.tab_calculator_right);
            calculatorLoanTv.setPadding(btn_left_right, btn_top_bottom, btn_left_right, btn_top_bottom);
            if (calculatorLoanFragment != null && calculatorLoanFragment.isHidden()) {
                showFragment(calculatorLoanFragment);
                calculatorLoanFragment.onRefresh();
            }

            // Logged for each touch event delivered to the loan tab, not once per tap; touches on
            // the full-payment tab log nothing.
            Map<String, String> map = new HashMap<>();
            map.put("homepage", "贷款");
            StatisticalCollection.onEventEx(this, "Calculator_homepage_click", map, CalnenixDC.WTEventType.Click, CalculatorActivity_bak.class.getName());
        }
        // Returning false leaves the event unconsumed, so the view's own handling continues.
        return false;
    }

    //收回键盘
    public void hideKeyboard() {
        // isActive reports whether the input method is active; hiding needs the focused view's
        // window token, so nothing happens when no view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    //车型参数保存到数据库
    public void saveCalculationData(String SerialID, String SerialShowName, String ImagePath) {
        // Series id, name and image come from the arguments, but car id, name, price, seats,
        // exhaust and import flag come from the current fields, so callers must set those first.
        // Numbers are stored as strings: a price of 129800 becomes "129800" and an exhaust of 1.5f
        // becomes "1.5".
        CalculationCarBean calculationCarBean = new CalculationCarBean();
        calculationCarBean.setSerialID(SerialID);
        calculationCarBean.setSerialShowName(SerialShowName);
        calculationCarBean.setImagePath(ImagePath);

        calculationCarBean.setCarID(calculatorCarId);
        calculationCarBean.setCarName(carShowName);
        calculationCarBean.setCarReferPrice(Integer.toString(calculatorReferPrice));
        calculationCarBean.setSeatCount(Integer.toString(calculatorSeatCount));
        calculationCarBean.setCarExhaust(String.valueOf(calculatorExhaust));
        calculationCarBean.setIsImported(Integer.toString(isImported));
        CarBasicImpl.getInstance(this).saveCalculationCar(calculationCarBean);
    }

    /**
     * Returns -10 when the text is not an integer; Integer.parseInt also throws
     * NumberFormatException for null, so null gives -10 too.
     */
    private int getFormatSeatCount(String SeatCountStr) {
        int mSeatCount = -10;
        try {
            mSeatCount = Integer.parseInt(SeatCountStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return mSeatCount;
    }

    /**
     * Shows the clear button again after a reset, or after initParam hid it because no saved car
     * was found.
     */
    public void showCalculatorClearBtn() {
        calculatorClearTv.setVisibility(View.VISIBLE);
    }

    public String getCalculatorSerialId() {
        return calculatorSerialId;
    }

    public void setCalculatorSerialId(String calculatorSerialId) {
        this.calculatorSerialId = calculatorSerialId;
    }

    public String getCalculatorCarId() {
        return calculatorCarId;
    }

    public void setCalculatorCarId(String calculatorCarId) {
        this.calculatorCarId = calculatorCarId;
    }

    public int getCalculatorReferPrice() {
        return calculatorReferPrice;
    }

    public void setCalculatorReferPrice(int calculatorReferPrice) {
        this.calculatorReferPrice = calculatorReferPrice;
    }

    public float getCalculatorPurchaseRate() {
        return calculatorPurchaseRate;
    }

    public void setCalculatorPurchaseRate(float calculatorPurchaseRate) {
        this.calculatorPurchaseRate = calculatorPurchaseRate;
    }

    public int getCalculatorSeatCount() {
        return calculatorSeatCount;
    }

    public void setCalculatorSeatCount(int calculatorSeatCount) {
        this.calculatorSeatCount = calculatorSeatCount;
    }

    public float getCalculatorExhaust() {
        return calculatorExhaust;
    }

    public void setCalculatorExhaust(float calculatorDisplacement) {
        this.calculatorExhaust = calculatorDisplacement;
    }

    public HashMap<String, Object> getSelecedSpecMap() {
        return selecedSpecMap;
    }

    public void setSelecedSpecMap(HashMap<String, Object> selecedSpecMap) {
        this.selecedSpecMap = selecedSpecMap;
    }

    public String getCarShowName() {
        return carShowName;
    }

    public void setCarShowName(String carShowName) {
        this.carShowName = carShowName;
    }

    public int getIsImported() {
        return isImported;
    }

    public void setIsImported(int isImported) {
        this.isImported = isImported;
    }

    public int getLicenseFee() {
        return licenseFee;
    }

    public void setLicenseFee(int licenseFee) {
        this.licenseFee = licenseFee;
    }

    public int getShowCalculatorReferPrice() {
        return showCalculatorReferPrice;
    }

    public void setShowCalculatorReferPrice(int showCalculatorReferPrice) {
        this.showCalculatorReferPrice = showCalculatorReferPrice;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void setPageInfo() {
        // The car id may be the "discoverCarId" marker or blank after a clear; the city comes from
        // the saved CITY_ID preference.
        mPageBean.setCarId(calculatorCarId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding happens only when request ids are built, and resume reuses the existing
        // mRequestId instead of creating a new one.
        if (currentFragment != null && isBuildRequestId()) {
            currentFragment.setRequestId(mRequestId);
            currentFragment.onStackPop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null && isBuildRequestId()) {
            currentFragment.onStackDown();
        }
    }

    /**
     * Sends a GET with CityId, CarId and ClientVer; LinkedHashMap keeps the parameters in
     * insertion order, and the result goes to callBack.
     */
    public void getCarSaleInfo(String carID, RESTCallBack<JSONObject> callBack) {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, callBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", PreferenceTool.get("CITY_ID"));
        params.put("CarId", carID);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_CAR_SALE_INFO, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Same pattern, adding SerialId, CarPrice and IsSupportFinance, all passed through as strings.
     */
    public void getRecommendSerials(String SerialId, String carPrice, String isSupportFinance, RESTCallBack<JSONObject> callBack) {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, callBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", PreferenceTool.get("CITY_ID"));
        params.put("SerialId", SerialId);
        params.put("CarPrice", carPrice);
        params.put("IsSupportFinance", isSupportFinance);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_RECOMMEND_SERIALS, params, RESTHttp.HttpMethod.GET, false);
    }
}
