package com.mivanix.maiche.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * FULL is the default. The type picks the buy button text and the finance flag sent with
     * recommendations.
     */
    private enum CalculatorType {
        FULL, LOAN;
    }

    private CalculatorType mCalculatorType = CalculatorType.FULL;

    /**
     * The change handlers recompute totals only in CALCULATE.
     */
    private enum CalculatorStatus {
        INIT, CALCULATE;
    }

    private CalculatorStatus mCalculatorStatus;


    //结构
    private LinearLayout layoutCalculateRoot;
    private TextView tvMustCostTotalAmount;
    private ImageView ivMustCostDropIcon;
    private LinearLayout layoutMustCostDetail;
    private TextView tvInsuranceTotalAmount;
    private ImageView ivInsuranceDropIcon;
    private LinearLayout layoutInsuranceDetail;

    private int muchCostDetailHeight;
    private int muchInsuranceDetailHeight;

    //贷款参数
    private EditText etLoanLoaningRate;
    private SeekBar sbLoanDownPaymentRatio;
    private SeekBar sbLoanRepaymentPeriod;
    private List<TextView> textview_down_payment_ratios;
    private List<TextView> textview_down_repayment_periods;
    private TextView tvDownPaymentRatio30;
    private TextView tvRepaymentPeriod2;
    private float downPaymentRatio;
    private int downRepaymentPeriod;


    //其他数据
    private int isSupportFinance;
    private float loaning_rate;

    /**
     * 设置默认贷款参数
     */
    private void setDefaultLoanParam(){
        // These values, the seek bar progress and the two highlighted labels describe the same
        // defaults, so they must be changed together.
        downPaymentRatio = 0.3f;
        downRepaymentPeriod = 2;

        sbLoanDownPaymentRatio.setProgress(3);
        sbLoanRepaymentPeriod.setProgress(1);

        for(TextView textView : textview_down_payment_ratios){
            textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
        }
        tvDownPaymentRatio30.setTextColor(getResources().getColor(R.color.orange_ff6200));

        for(TextView textView : textview_down_repayment_periods){
            textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
        }
        tvRepaymentPeriod2.setTextColor(getResources().getColor(R.color.orange_ff6200));

        onLoanRatechange();
    }

    public void DownPaymentRatioChange(int current) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loan", "首付比例");
        StatisticalCollection.onEventEx(this, "Calculator_loan_click",
                map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());

        // If current is outside the list, no label is highlighted and the ratio stays unchanged.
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

        // Totals are recalculated only in CALCULATE status. In INIT the new ratio is only stored.
        if(mCalculatorStatus == CalculatorStatus.CALCULATE){
            calculateTotalAmount();
        }
    }

    private int currentSelectDownPaymentRatio;
    private int currentSelectDownRepaymentPeriod;


    public void DownRepaymentPeriodChange(int current) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loan", "还款年限");
        StatisticalCollection.onEventEx(this, "Calculator_loan_click",
                map, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());

        // The watcher is taken off while the rate field is rewritten below and put back at the
        // end, so this change to the text never reaches textWathcerForEtLoanRate. Keep the setText
        // calls between the remove and add calls.
        etLoanLoaningRate.removeTextChangedListener(textWathcerForEtLoanRate);
        for(int i = 0; i < textview_down_repayment_periods.size(); i++){
            TextView textView = textview_down_repayment_periods.get(i);
            if(i == current){
                //当前点击
                downRepaymentPeriod = Integer.parseInt(textView.getText().toString().replace("年", ""));
                // Choosing a period also overwrites any rate the user typed. One year or less
                // gives 4.35 and anything longer gives 4.75. For example, a "3年" label gives a
                // period of 3 and a rate of 4.75.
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

    private TextWatcher textWathcerForEtLoanRate;

    private void onLoanRatechange() {
        // "4.75" matches the two-year default from setDefaultLoanParam under the rule in
        // DownRepaymentPeriodChange.
        etLoanLoaningRate.setText("4.75");
        etLoanLoaningRate.setCursorVisible(false);
        etLoanLoaningRate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    String currentLoaningRate = etLoanLoaningRate.getText().toString().trim();
                    if(!TextUtils.isEmpty(currentLoaningRate)) {
                        // A leading "." is rejected and the field is cleared. Empty input is
                        // ignored, but the Done action is still consumed.
                        if (currentLoaningRate.startsWith(".")) {
                            PopupUtil.showToast(CalculatorActivity.this, getResources().getString(R.string.calculator_loaning_rate_error));
                            etLoanLoaningRate.setText("");
                            return true;
                        }
                        // The value must not exceed 20, and it must not start with "00". "0.5" is
                        // accepted and "00.5" is rejected. On rejection the text is left as typed
                        // and loaning_rate keeps its old value.
                        if(Float.parseFloat(currentLoaningRate) > 20 || currentLoaningRate.startsWith("00")){
                            PopupUtil.showToast(CalculatorActivity.this, getResources().getString(R.string.calculator_loaning_rate_error));
                            return true;
                        }else{
                            // 最多保留两位小数
                            if (currentLoaningRate.contains(".")) {
                                int posDot = currentLoaningRate.indexOf(".");
                                if (currentLoaningRate.length() - posDot - 1 > 2) {
                                    PopupUtil.showToast(CalculatorActivity.this, getResources().getString(R.string.calculator_loaning_rate_accuracy_error));
                                    // Extra decimals are cut off, not rounded. For example,
                                    // "4.756" becomes "4.75".
                                    currentLoaningRate = currentLoaningRate.substring(0, posDot + 3);
                                    etLoanLoaningRate.setText(currentLoaningRate);
                                }
                            }

                            loaning_rate = Float.valueOf(currentLoaningRate.trim());
                            // The cursor goes to the end again, because setText above may have
                            // replaced the text.
                            etLoanLoaningRate.setSelection(currentLoaningRate.length());

                            //计算按揭贷款
                            if(mCalculatorStatus == CalculatorStatus.CALCULATE){
                                calculateTotalAmount();
                            }
                        }
                    }
                    // Returning true consumes the Done action. Any other action returns false so
                    // the default handling still runs.
                    return true;
                }
                else {
                    return false;
                }

            }
        });

        etLoanLoaningRate.addTextChangedListener(textWathcerForEtLoanRate);
    }

    //影响请求接口的变量
    private int isOnSale;
    private String strCarId;
    RESTCallBack<JSONObject> getCarSaleInfoCallback;

    public void getCarSaleInfo() {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, getCarSaleInfoCallback);
        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", PreferenceTool.get("CITY_ID"));
        params.put("CarId", strCarId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_CAR_SALE_INFO, params, RESTHttp.HttpMethod.GET, false);
    }

    private String strSerialId;
    //影响接口的值
    private int iReferPrice;
    RESTCallBack<JSONObject> getRecommendSerialsCallBack;



    public void getRecommendSerials() {
        // The price goes through BigDecimal from its decimal string, so it is divided by 10000 and
        // rounded half-up to two places without float error. For example, 123456 is sent as
        // "12.35".
        BigDecimal bd = new BigDecimal(String.valueOf(iReferPrice));
        String sIReferPrice;
        float carPrice = bd.divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP).floatValue();
        sIReferPrice = String.valueOf(carPrice);
        String serialId;
        // An empty or null serial id is sent as "0".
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
        // The flag sent follows only the calculator type: FULL sends "0" and LOAN sends "1". The
        // isSupportFinance field is not used here.
        params.put("IsSupportFinance", mCalculatorType == CalculatorType.FULL ? "0" : "1");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_RECOMMEND_SERIALS, params, RESTHttp.HttpMethod.GET, false);
    }

    private TextView tvBuyCarButton;
    private TextView tvSaveButton;


    /**
     * 根据计算类型和车款状态设置购车按钮
     */
    private void setupButton() {
        switch (mCalculatorType){
            case FULL:
                tvBuyCarButton.setText(R.string.calculator_buy_car_full_money);
                // With no car id, the "discoverCarId" id, or a car not on sale, the buy button is
                // hidden. The save button then takes weight 2 and no margin so it fills the row.
                if("discoverCarId".equals(strCarId)
                        || TextUtils.isEmpty(strCarId)
                        || isOnSale == 0){
                    // The cast requires the save button's parent to be a LinearLayout.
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
                // The loan case uses isSupportFinance, not isOnSale, to decide whether buying is
                // offered.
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

    private void openMustCostDetailLayout() {
        layoutMustCostDetail.setVisibility(View.VISIBLE);
        ivMustCostDropIcon.setImageResource(R.drawable.calculator_drop_down);
        tvMustCostTotalAmount.setTextColor(Color.parseColor("#8F9BB2"));
        // The insurance block is pushed down before the opening animation starts. On close it is
        // reset to 0 only when the animation ends.
        onExpandMustCost(getResources().getDimensionPixelSize(R.dimen.padding_24dp));
        // The panel height grows from 0 to muchCostDetailHeight. That field must already hold the
        // full height, or the panel stays collapsed.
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
        ValueAnimator animator = ValueAnimator.ofInt(muchCostDetailHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the panel, switching the icon and restoring the colour all wait for the
                // animation to end. For the 500 ms of the animation the header still shows the
                // open state.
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
        // The view is looked up on every call. The cast needs the insurance block to sit inside a
        // LinearLayout.
        LinearLayout layoutInsuranceLayout = (LinearLayout) layoutCalculateRoot.findViewById(R.id.layout_calculate_insurance);
        LinearLayout.LayoutParams clipLayoutParams = (LinearLayout.LayoutParams) layoutInsuranceLayout.getLayoutParams();
        clipLayoutParams.topMargin = topMargin;
        layoutInsuranceLayout.setLayoutParams(clipLayoutParams);


    }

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

    private void closeInsuranceDetailLayout() {
        ValueAnimator animator = ValueAnimator.ofInt(muchInsuranceDetailHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // As with the must-cost panel, the closed state is applied only after the
                // animation finishes.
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


}
