package com.mivanix.maiche.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CalculatorResultBean;
import com.mivanix.maiche.utils.CalculatorExplainDialogHelper;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the price calculator screen with a full-payment mode and a loan mode. One onClick
 * handles every clickable view, matching some views by field reference and others by id.
 */
@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private float downPaymentRatio;
    private int downRepaymentPeriod;
    private EditText etCalculateBareCarPrice;
    private EditText etInitBareCarPrice;
    private EditText etLicenseFee;
    private EditText etLoanLoaningRate;
    private float fPurchaseTaxRate;
    private int iCurrentSeating;
    private int iReferPrice;

    @ViewComponent(id = R.id.btn_cancel, clickEventSource = true)
    private ImageView ivCancel;

    private ImageView ivCarNickRightArrow;
    private ImageView ivGlassRightArrow;
    private RelativeLayout layoutForceIns;
    private RelativeLayout layoutInsuranceCarNick;
    private LinearLayout layoutInsuranceDetail;
    private RelativeLayout layoutInsuranceDriver;
    private RelativeLayout layoutInsuranceGlassSingle;
    private RelativeLayout layoutInsurancePassenger;
    private RelativeLayout layoutInsuranceThird;
    private LinearLayout layoutMustCostDetail;
    private RelativeLayout layoutTravelTax;
    private String strCarId;
    private String strCarShowName;
    private String strEventClickId;
    private String strEventClickKey;
    private String strImagePath;
    private String strSerialId;
    private TextView tvBuyCarButton;

    @ViewComponent(id = R.id.calculator_title_full, clickEventSource = true)
    private TextView tvCalculatorFull;

    @ViewComponent(id = R.id.calculator_title_loan, clickEventSource = true)
    private TextView tvCalculatorLoan;

    @ViewComponent(id = R.id.calculator_title_reset, clickEventSource = true)
    private TextView tvCalculatorReset;

    private TextView tvInitCalculate;
    private TextView tvInsuranceCarNick;
    private TextView tvInsuranceDriver;
    private TextView tvInsuranceGlassSingle;
    private TextView tvInsurancePassenger;
    private TextView tvInsuranceThird;
    private TextView tvSaveButton;

    /**
     * The screen starts in full-payment mode, matching the full tab being selected.
     */
    private CalculatorType mCalculatorType = CalculatorType.FULL;

    /**
     * These values pick which spec is being chosen when a selection dialog is opened.
     */
    private enum CalculateSpecType {
        FORCE_INS, TRAVEL_TAX, THIRD, DRIVER, PASSENGER, GLASS, CAR_NICK
    }

    private enum CalculatorType {
        FULL, LOAN
    }

    @Override
    public void onClick(View v) {
        // This map collects parameters for the statistics event and holds the single key each
        // branch puts in it.
        Map<String, String> map = new HashMap<>();//统计事件所用

        // setBackgroundResource can replace a view's padding with the new drawable's padding. That
        // is why both tabs get these paddings set again after each background swap. Keep the
        // padding calls after the background calls.
        int iBtnPaddingTopBottom = (int)getResources().getDimension(R.dimen.padding_10dp);
        int iBtnPaddingLeftRight = (int)getResources().getDimension(R.dimen.padding_48dp);

        if (v == ivCancel) {
            finish();
        } else if (v == tvCalculatorFull) {
            // The mode is set before the full calculator is shown. Later clicks, such as the help
            // and buy buttons, branch on this mode.
            mCalculatorType = CalculatorType.FULL;
            tvCalculatorFull.setTextColor(Color.parseColor("#FFFFFF"));
            tvCalculatorFull.setBackgroundResource(R.drawable.tab_calculator_left);
            tvCalculatorFull.setPadding(iBtnPaddingLeftRight, iBtnPaddingTopBottom, iBtnPaddingLeftRight, iBtnPaddingTopBottom);
            tvCalculatorLoan.setTextColor(Color.parseColor("#3083FF"));
            tvCalculatorLoan.setBackgroundResource(R.drawable.tab_calculator_right_no);
            tvCalculatorLoan.setPadding(iBtnPaddingLeftRight, iBtnPaddingTopBottom, iBtnPaddingLeftRight, iBtnPaddingTopBottom);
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
            // Both the price row and the price field itself lead here. Only a tap on the row opens
            // the keyboard; a tap directly on the field only records the event.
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
            // Events on the result page use strEventClickId and strEventClickKey, unlike the fixed
            // "Calculator_homepage_click" id used on the entry page.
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
            // Which help dialog appears depends on the mode chosen on the tabs.
            if (mCalculatorType == CalculatorType.FULL) {
                CalculatorExplainDialogHelper.showFullPriceExplainDialog(this);
            } else {
                CalculatorExplainDialogHelper.showLoanPriceExplainDialog(this);
            }
        } else if (v.getId() == R.id.layout_loan_loaning_rate || v.getId() == R.id.img_calculator_edit) {
            map.put("loan", "贷款利率");
            StatisticalCollection.onEventEx(this, "Calculator_loan_click", map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            // The rate field is enabled first because a disabled view cannot take focus. After
            // that it gets focus and a visible cursor, with the cursor at the end of any existing
            // text, or at 0 when the field is empty.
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
            // Any visibility other than GONE, including INVISIBLE, counts as open, so the click
            // closes the section. The insurance section below follows the same rule.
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
            // Seat counts below 6 use the less_than_6 values. A count of exactly 6 or more uses
            // the greater_than_6 values. The labels array is the same in both cases.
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
            // The dialog opens only while the row's icon is enabled. A click on a disabled row
            // does nothing and records no event.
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
                // These are the price bands for the scratch-cover values: below 300000, from
                // 300000 up to 499999, and 500000 or more. A refer price of exactly 500000 uses
                // the greater_than_50w array.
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
            // The buy button's event id and the arguments passed on both depend on the current
            // mode. Neither call is made if the mode is somehow neither value.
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
                Tool.toDemandPageWithNewOrderDraft(this,
                        -1,
                        strCarId,
                        "",
                        strSerialId,
                        "", "", "", "", String.valueOf((int) (downPaymentRatio * 100)), String.valueOf(downRepaymentPeriod * 12), "");
            }
        } else if (v == tvSaveButton) {
            Map<String, String> map1 = new HashMap<>();
            CalculatorResultBean bean = new CalculatorResultBean();
            bean.setCarName(strCarShowName);
            // The refer price is formatted as a money string for display in the result bean.
            bean.setReferPrice(StringUtil.formatStringToMoney(String.valueOf(iReferPrice)));
            bean.setPaymentBean(getPaymentDetail());
            bean.setMustCostBean(getMustCostDetail());
            bean.setInsuranceBean(getInsuranceDetail());
            // A null or empty image path is stored as "" so the saved bean never carries null.
            if (TextUtils.isEmpty(strImagePath)) {
                strImagePath = "";
            }
            bean.setImgPath(strImagePath);

            map1.put(strEventClickKey, "保存");
            StatisticalCollection.onEventEx(this, strEventClickId, map1, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
            // The purchase tax rate goes to the save screen alongside the bean, not inside it.
            CalculatorSaveResultActivity.startActivity(this, bean, fPurchaseTaxRate);
        }

        // This check runs after the whole if/else chain, not as one more branch. A view tagged
        // "insurance_cb" reaches checkboxOnClick even if an earlier branch also handled it, so
        // adding a matching branch above will not stop the checkbox handling.
        if (v.getTag() != null && v.getTag().toString().equals("insurance_cb")) {
            checkboxOnClick(v);
        }
    }

}
