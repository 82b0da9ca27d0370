/*
 * Hosts the loan parameter controls of a calculator: a seek bar of down-payment ratios, a seek bar
 * of repayment years and an editable loaning-rate field, and reports changes to one
 * ParamSetChangeListener. initView inflates the layout, binds the annotated views and collects the
 * ratio and period labels in seek-bar order. Progress changes go through onProgressChanged to
 * DownPaymentRatioChange or DownRepaymentPeriodChange, which read the value from the selected
 * label's text and highlight that label. The rate text is checked on each edit by a TextWatcher
 * and on the Done key by the action listener that onLoanRatechange installs. setDefaultParam must
 * run after initView to set the default selection and rate.
 */
package com.mivanix.maiche.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：贷款参数设置View
 */

public class CalculatorLoanParamSetView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * initView uses these fields right after the autowire call, so that call must have bound them
     * by then.
     */
    @ViewComponent(id = R.id.sb_loan_down_payment_ratio)
    private SeekBar sbDownPaymentRatio;
    @ViewComponent(id = R.id.sb_loan_repayment_period)
    private SeekBar sbRepaymentPeriod;

    @ViewComponent(clickEventSource = true, id = R.id.layout_loan_loaning_rate)
    private RelativeLayout layout_loan_loaning_rate;
    @ViewComponent(clickEventSource = true, id = R.id.img_calculator_edit)
    private TextView img_calculator_edit;

    @ViewComponent(id = R.id.tv_loan_down_payment_ratio_0)
    private TextView tvDownPaymentRatio0;
    @ViewComponent(id = R.id.tv_loan_down_payment_ratio_10)
    private TextView tvDownPaymentRatio10;
    @ViewComponent(id = R.id.tv_loan_down_payment_ratio_20)
    private TextView tvDownPaymentRatio20;
    @ViewComponent(id = R.id.tv_loan_down_payment_ratio_30)
    private TextView tvDownPaymentRatio30;
    @ViewComponent(id = R.id.tv_loan_down_payment_ratio_40)
    private TextView tvDownPaymentRatio40;
    @ViewComponent(id = R.id.tv_loan_down_payment_ratio_50)
    private TextView tvDownPaymentRatio50;
    @ViewComponent(id = R.id.tv_loan_down_payment_ratio_60)
    private TextView tvDownPaymentRatio60;
    @ViewComponent(id = R.id.tv_loan_down_payment_ratio_70)
    private TextView tvDownPaymentRatio70;

    @ViewComponent(id = R.id.tv_loan_repayment_period_1)
    private TextView tvRepaymentPeriod1;
    @ViewComponent(id = R.id.tv_loan_repayment_period_2)
    private TextView tvRepaymentPeriod2;
    @ViewComponent(id = R.id.tv_loan_repayment_period_3)
    private TextView tvRepaymentPeriod3;
    @ViewComponent(id = R.id.tv_loan_repayment_period_4)
    private TextView tvRepaymentPeriod4;
    @ViewComponent(id = R.id.tv_loan_repayment_period_5)
    private TextView tvRepaymentPeriod5;
    private View view;
    private ParamSetChangeListener paramSetChangeListener;
    /**
     * These start at 0.3 and 2, so the getters return values before any seek bar callback has run.
     */
    private float downPaymentRatio = 0.3f;
    private int downRepaymentPeriod = 2;
    /**
     * Both lists are filled in seek-bar order, and a progress value is used directly as the index,
     * so progress 3 picks the fourth label. A progress beyond the list size matches no label: all
     * labels turn grey and the stored value stays unchanged.
     */
    private List<TextView> textview_down_payment_ratios = new ArrayList<>();
    private List<TextView> textview_down_repayment_periods = new ArrayList<>();
    private EditText editText_loan_loaning_rate;

    public CalculatorLoanParamSetView(Context context) {
        super(context);
        initView();
    }

    public CalculatorLoanParamSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CalculatorLoanParamSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalculatorLoanParamSetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * This field has no initializer, so the value initView stores is kept; initializers such as
     * the lists and the watcher have already run after super() and before initView.
     */
    private Context context;

    public void initView() {
        context = getContext();
        // The layout is inflated with no parent, so the root's XML layout params are dropped and
        // addView supplies MATCH_PARENT width and WRAP_CONTENT height instead.
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_calculator_loan_set_param, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textview_down_payment_ratios.add(tvDownPaymentRatio0);
        textview_down_payment_ratios.add(tvDownPaymentRatio10);
        textview_down_payment_ratios.add(tvDownPaymentRatio20);
        textview_down_payment_ratios.add(tvDownPaymentRatio30);
        textview_down_payment_ratios.add(tvDownPaymentRatio40);
        textview_down_payment_ratios.add(tvDownPaymentRatio50);
        textview_down_payment_ratios.add(tvDownPaymentRatio60);
        textview_down_payment_ratios.add(tvDownPaymentRatio70);

        textview_down_repayment_periods.add(tvRepaymentPeriod1);
        textview_down_repayment_periods.add(tvRepaymentPeriod2);
        textview_down_repayment_periods.add(tvRepaymentPeriod3);
        textview_down_repayment_periods.add(tvRepaymentPeriod4);
        textview_down_repayment_periods.add(tvRepaymentPeriod5);

        sbDownPaymentRatio.setOnSeekBarChangeListener(this);
        sbRepaymentPeriod.setOnSeekBarChangeListener(this);
    }

    public void setDefaultParam() {
        // setProgress calls onProgressChanged only when the value differs, so the two labels are
        // also coloured here directly for when the bars already sit at 3 and 1.
        sbDownPaymentRatio.setProgress(3);
        sbRepaymentPeriod.setProgress(1);
        tvDownPaymentRatio30.setTextColor(getResources().getColor(R.color.orange_ff6200));
        tvRepaymentPeriod2.setTextColor(getResources().getColor(R.color.orange_ff6200));

        onLoanRatechange();
    }

    public void setOnParamSetChangeListener(ParamSetChangeListener paramSetChangeListener) {
        this.paramSetChangeListener = paramSetChangeListener;
    }

    public float getDownPaymentRatioParamSet() {
        return downPaymentRatio;
    }

    public int getDownRepaymentPeriodParamSet() {
        return downRepaymentPeriod;
    }

    /**
     * 获取贷款利率
     */
    public float getLoaningRateParamSet() {
        // The current text is parsed on each call and cached in loaning_rate; a missing field or
        // empty text gives 0, not the cached value.
        if (editText_loan_loaning_rate != null && !TextUtils.isEmpty(editText_loan_loaning_rate.getText())) {
            loaning_rate = Float.valueOf(editText_loan_loaning_rate.getText().toString());
            return loaning_rate;
        }
        return 0.0f;

    }

    private float loaning_rate;  //贷款利率
    private String lastLoaningRate;

    /**
     * Only one listener is held; setOnParamSetChangeListener replaces it, and null turns
     * notifications off.
     */
    public interface ParamSetChangeListener {
        void onDownPaymentRatioChange(float downPaymentRatio);

        void onDownRepaymentPeriodChange(int downRepaymentPeriod);

        void ongetLoaningRateChange(float loaningRate);
    }

    public void DownPaymentRatioChange(int current) {
        Map<String, String> map = new HashMap<>();
        map.put("loan", "首付比例");
        // Every call logs a statistics click, including calls caused by setProgress in
        // setDefaultParam, because onProgressChanged does not check fromUser.
        StatisticalCollection.onEventEx(getContext(), "Calculator_loan_click", map, CalnenixDC.WTEventType.Click, "CalculatorLoanFragment");

        for (int i = 0; i < textview_down_payment_ratios.size(); i++) {
            TextView textView = textview_down_payment_ratios.get(i);
            if (i == current) {
                // The ratio comes from the label text: "30%" loses its percent sign, and 30 / 100
                // gives 0.3.
                downPaymentRatio = Float.parseFloat(textView.getText().toString().replace("%", "")) / 100;
                textView.setTextColor(getResources().getColor(R.color.orange_ff6200));
            } else {
                textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
            }
        }
        if (paramSetChangeListener != null) {
            paramSetChangeListener.onDownPaymentRatioChange(downPaymentRatio);
        }
    }

    public void DownRepaymentPeriodChange(int current) {
        Map<String, String> map = new HashMap<>();
        map.put("loan", "还款年限");
        StatisticalCollection.onEventEx(getContext(), "Calculator_loan_click", map, CalnenixDC.WTEventType.Click, "CalculatorLoanFragment");

        // The watcher is detached so the default rate written below is neither validated nor
        // reported as an edit; it is reattached after the loop.
        editText_loan_loaning_rate.removeTextChangedListener(textWathcerForEtLoanRate);
        for (int i = 0; i < textview_down_repayment_periods.size(); i++) {
            TextView textView = textview_down_repayment_periods.get(i);
            if (i == current) {
                // A label such as "1年" parses to 1 and picks 4.35, and any longer period picks
                // 4.75, so changing the period discards a rate the user typed.
                downRepaymentPeriod = Integer.parseInt(textView.getText().toString().replace("年", ""));
                if (downRepaymentPeriod <= 1) {
                    lastLoaningRate = "4.35";
                } else {
                    lastLoaningRate = "4.75";
                }
                editText_loan_loaning_rate.setText(String.valueOf(lastLoaningRate));
                textView.setTextColor(getResources().getColor(R.color.orange_ff6200));
            } else {
                textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
            }
        }
        editText_loan_loaning_rate.addTextChangedListener(textWathcerForEtLoanRate);
        // Only the period is reported here; the rate written above sends no
        // ongetLoaningRateChange, so callers read it with getLoaningRateParamSet.
        if (paramSetChangeListener != null) {
            paramSetChangeListener.onDownRepaymentPeriodChange(downRepaymentPeriod);
        }
    }

    public void onLoanRatechange() {
        // As in DownRepaymentPeriodChange, the watcher is detached so that writing 4.75 sends no
        // rate callback.
        editText_loan_loaning_rate.removeTextChangedListener(textWathcerForEtLoanRate);
        editText_loan_loaning_rate.setText("4.75");
        editText_loan_loaning_rate.setCursorVisible(false);//光标设为不可见

        // Each call installs a new action listener, which replaces any earlier one.
        editText_loan_loaning_rate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // On Done the whole text is checked. A leading "." clears the field. A value
                    // above 20 or a "00" prefix only shows a toast and keeps the text. Neither of
                    // these cases notifies the listener.
                    String loaningRateStr = editText_loan_loaning_rate.getText().toString().trim();
                    if (TextUtils.isEmpty(loaningRateStr)) {
                        // empty input is left as it is
                    } else if (loaningRateStr.startsWith(".")) {
                        PopupUtil.showToast(context, getResources().getString(R.string.calculator_loaning_rate_error));
                        editText_loan_loaning_rate.setText("");
                    } else if (Float.parseFloat(loaningRateStr) > 20 || loaningRateStr.startsWith("00")) {
                        PopupUtil.showToast(context, getResources().getString(R.string.calculator_loaning_rate_error));
                    } else {
                        if (loaningRateStr.contains(".")) {
                            int posDot = loaningRateStr.indexOf(".");
                            // This counts the digits after the dot: "4.756" has 3, so it is cut to
                            // substring(0, posDot + 3), which gives "4.75".
                            if (loaningRateStr.length() - posDot - 1 > 2) {
                                PopupUtil.showToast(context, getResources().getString(R.string.calculator_loaning_rate_accuracy_error));
                                loaningRateStr = loaningRateStr.substring(0, posDot + 3);
                                // This setText runs with the watcher attached, so afterTextChanged
                                // also validates and reports the shortened text.
                                editText_loan_loaning_rate.setText(loaningRateStr);
                            }
                        }
                        loaning_rate = Float.valueOf(loaningRateStr.trim());
                        editText_loan_loaning_rate.setSelection(loaningRateStr.length());
                        if (paramSetChangeListener != null) {
                            paramSetChangeListener.ongetLoaningRateChange(loaning_rate);
                        }
                    }

                    // Returning true consumes Done; other actions return false and keep their
                    // default handling.
                    return true;
                }
                return false;
            }
        });

        editText_loan_loaning_rate.addTextChangedListener(textWathcerForEtLoanRate);

    }

    private TextWatcher textWathcerForEtLoanRate = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This runs after every edit, including the deletions made here: changing s inside
            // afterTextChanged calls it again, so shortened text is checked once more before it
            // settles.
            String temp = s.toString();
            if (!TextUtils.isEmpty(temp)) {
                if (temp.startsWith(".")) {
                    PopupUtil.showToast(context, getResources().getString(R.string.calculator_loaning_rate_error));
                    // A leading dot is removed, e.g. ".5" becomes "5".
                    s.delete(0, 1);
                } else if (Float.parseFloat(temp) > 20 || temp.startsWith("00")) {
                    // A value over 20 or a "00" prefix drops the last character: typing "21"
                    // leaves "2", and "004" leaves "00", which fails again and becomes "0".
                    PopupUtil.showToast(context, getResources().getString(R.string.calculator_loaning_rate_error));
                    s.delete(temp.length() - 1, temp.length());

                } else {
                    if (temp.contains(".")) {
                        int posDot = temp.indexOf(".");
                        if (posDot <= 0) return;
                        if (temp.length() - posDot - 1 > 2) {
                            PopupUtil.showToast(context, getResources().getString(R.string.calculator_loaning_rate_accuracy_error));
                            // Only the third decimal digit is deleted, e.g. "4.756" becomes
                            // "4.75"; the repeated call trims further if more digits were pasted.
                            s.delete(posDot + 3, posDot + 4);
                        }
                    }
                    loaning_rate = Float.valueOf(s.toString().trim());
                    editText_loan_loaning_rate.setSelection(s.length());
                    if (paramSetChangeListener != null) {
                        paramSetChangeListener.ongetLoaningRateChange(loaning_rate);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Tapping the rate row or the edit button enables the field and focuses it with the caret
        // at the end. It also toggles the soft keyboard, which shows it when hidden.
        if (view == layout_loan_loaning_rate || view == img_calculator_edit) {
            Map<String, String> map = new HashMap<>();
            map.put("loan", "贷款利率");
            StatisticalCollection.onEventEx(getContext(), "Calculator_loan_click", map, CalnenixDC.WTEventType.Click, "CalculatorLoanFragment");

            editText_loan_loaning_rate.setEnabled(true);
            editText_loan_loaning_rate.requestFocus();
            editText_loan_loaning_rate.setCursorVisible(true);

            String tmpStr = editText_loan_loaning_rate.getText().toString();
            if (TextUtils.isEmpty(tmpStr)) {
                editText_loan_loaning_rate.setSelection(0);
            } else {
                editText_loan_loaning_rate.setSelection(tmpStr.length());
            }

            InputMethodManager imm = (InputMethodManager) editText_loan_loaning_rate.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for user drags and for setProgress alike; it passes the bar's progress to the
        // matching change method and ignores other ids.
        switch (seekBar.getId()) {
            case R.id.sb_loan_down_payment_ratio:
                DownPaymentRatioChange(seekBar.getProgress());
                break;
            case R.id.sb_loan_repayment_period:
                DownRepaymentPeriodChange(seekBar.getProgress());
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Replays setDefaultParam, which restores the default selection and rate and logs statistics
     * events for any progress it changes.
     */
    public void reset() {
        setDefaultParam();
    }
}
