/*
 * Shows the mandatory costs of buying a car (purchase tax, compulsory traffic insurance, vehicle
 * and vessel tax and a plate registration fee) and their total. The layout fields are bound
 * through IocManager. A host calls setAmountChangeListener, then showAmount. Each
 * calculatorAndShow method stores an integer amount in a field and writes it to its view, and
 * calculatorAndShowTotalAmount sums the four fields. Tapping the insurance or tax rows opens a
 * choice dialog that changes seats or displacement and recomputes dependent amounts. Typing in the
 * fee field updates the total. Every recomputation calls the listener without a null check, so the
 * listener must be set first.
 */
package com.mivanix.maiche.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CalculatorMustCostBean;
import com.mivanix.maiche.fragment.CalculatorFullFragment;
import com.mivanix.maiche.fragment.CalculatorLoanFragment;
import com.mivanix.maiche.utils.CalculatorExplainDialogHelper;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购车必备费用计费器:上牌费用、购置税、交强险、车船使用税
 */
public class CalculatorMustCostView extends LinearLayout implements View.OnClickListener {
    /**
     * Cached from getContext() in initView; used for dialogs and toasts, and cast to Activity for
     * the help dialog.
     */
    private Context context;
    /**
     * Root of the inflated layout, added as the only child of this view.
     */
    private View view;
    @ViewComponent(id = R.id.layout_must_cost_detail)
    private LinearLayout layoutMustCostDetail;
    /**
     * Fields marked as click sources are the views onClick compares against to choose its branch.
     */
    @ViewComponent(clickEventSource = true, id = R.id.layout_must_cost_total_amount)
    private RelativeLayout layoutTotalAmount;
    @ViewComponent(clickEventSource = true, id = R.id.tv_must_cost_total_amount)
    private TextView tvTotalAmount;
    @ViewComponent(clickEventSource = true, id = R.id.iv_must_cost_drop_icon)
    private ImageView ivDropIcon;
    @ViewComponent(clickEventSource = true, id = R.id.layout_must_cost_travel_tax)
    private RelativeLayout layoutTravelTax;
    @ViewComponent(id = R.id.tv_must_cost_travel_tax)
    private TextView tvTravelTax;
    @ViewComponent(id = R.id.iv_travel_tax_right_arrow)
    private ImageView ivTravelTaxRightArrow;
    @ViewComponent(id = R.id.tv_must_cost_travel_tax_spec)
    private TextView tvTravelTaxSpec;
    @ViewComponent(clickEventSource = true, id = R.id.layout_must_cost_force_ins)
    private RelativeLayout layoutForceIns;
    @ViewComponent(id = R.id.tv_must_cost_force_ins)
    private TextView tvForceIns;
    @ViewComponent(id = R.id.iv_force_ins_right_arrow)
    private ImageView ivForceInsRightArrow;
    @ViewComponent(id = R.id.tv_must_cost_force_ins_spec)
    private TextView tvForceInsSpec;
    @ViewComponent(id = R.id.layout_must_cost_purchase_tax)
    private RelativeLayout layoutPurchaseTax;
    @ViewComponent(id = R.id.tv_must_cost_purchase_tax)
    private TextView tvPurchaseTax;
    @ViewComponent(id = R.id.iv_must_cost_purchase_tax_half)
    private ImageView ivPurchaseTaxHalf;
    @ViewComponent(clickEventSource = true, id = R.id.layout_must_cost_license_fee)
    private RelativeLayout layoutLicenseFee;
    @ViewComponent(clickEventSource = true, id = R.id.et_must_cost_license_fee)
    private EditText etLicenseFee;
    @ViewComponent(clickEventSource = true, id = R.id.iv_license_fee_edit)
    private ImageView ivLicenseFeeEdit;
    @ViewComponent(clickEventSource = true, id = R.id.tv_must_cost_title_label)
    private TextView tvTotalAmountTitle;
    @ViewComponent(clickEventSource = true, id = R.id.iv_must_cost_tip)
    private ImageView ivTip;
    /**
     * Dialog opened by showSpecSelectDialog; set back to null when it is dismissed by cancel or by
     * a selection.
     */
    private AlertDialog specSelectDialog;
    /**
     * Receives seat, displacement, total and expand changes; it is dereferenced with no null
     * check.
     */
    private MustcostAmountChangeListener amountChangeListener;
    private int referPrice = 0; //参考价格
    /**
     * The value -1 marks an amount that is not computed yet; resetAmount restores -1 in all four
     * amount fields.
     */
    private int iPurchaseTax = -1; //购置税
    /**
     * Effective reduction applied to purchase tax: mPurchaseTaxSave when displacement is at most
     * 1.6 and seats at most 9, otherwise 1.0.
     */
    private float fPurchaseTaxRate = 1.0f; //购置税减征比例
    private float mExhaust = 1.6f; //排气量
    /**
     * Stays -1 until a displacement is picked in the dialog, after which the dialog uses it
     * instead of mExhaust.
     */
    private float mCurrentExhaust = -1.0f; //当前排量
    private int iForceIns = -1; //交强险
    private int mSeating = 5;// 座位数
    /**
     * Seat count used for the insurance bracket and the reduction check; -1 until
     * calculatorAndShowForceIns or the dialog sets it.
     */
    private int mCurrentSeating = -1; //当前座位数
    private int iTravelTax = -1; //车船使用税
    private int iLicenseFee = -1; //上牌费用
    /**
     * Natural height of the detail block, measured once in initView and used as the end point of
     * the expand and collapse animations.
     */
    private int muchCostDetailHeight;
    /**
     * Rate passed to showAmount, kept so the effective rate can be restored when a dialog choice
     * makes the car eligible again.
     */
    private float mPurchaseTaxSave = 1.0f;//购置税减征比例
    /**
     * Analytics id, key and page name; key and page name stay null unless setAmountChangeListener
     * matches one of its two combinations.
     */
    private String strEventClickId, strEventClickKey, strEventClickPageName;

    /**
     * Every constructor calls initView, so the layout and the fee listeners exist however the view
     * is created.
     */
    public CalculatorMustCostView(Context context) {
        super(context);
        initView();
    }


    public CalculatorMustCostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public CalculatorMustCostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("NewApi")
    public CalculatorMustCostView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates and binds the layout, attaches three listeners to the fee field, and records the
     * detail height. The bound fields must exist before the listeners are attached.
     */
    private void initView() {
        this.context = getContext();
        // Inflated with no parent, so its size comes from the addView call below: full width,
        // height wrapped to content.
        view = LayoutInflater.from(context).inflate(R.layout.view_calculator_must_cost, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //输入完成时,过滤出当前的数值并格式化至Ui
        etLicenseFee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action commits the typed fee; other actions fall through to return
                // false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Empty text counts as 0. Commas are stripped because
                    // calculatorAndShowLicenseFee writes formatted text back into this field.
                    String str = TextUtils.isEmpty(v.getText()) ? "0" : v.getText().toString().trim();
                    etLicenseFee.setSelection(etLicenseFee.getText().length());//光标移至末尾
                    if (str.contains(",")) {
                        str = str.replaceAll(",", "");
                    }
                    etLicenseFee.setCursorVisible(false);
                    // parseInt throws NumberFormatException for any text other than an optional
                    // sign and digits once commas are removed.
                    iLicenseFee = Integer.parseInt(str);
                    // Rewriting the field fires the text watcher below. The watcher reparses and
                    // caps the value before the total is computed again here.
                    calculatorAndShowLicenseFee();
                    calculatorAndShowTotalAmount();
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });
        //监听文本变化,一旦变化就设置iLicenseFee的值,并将光标移动至最后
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
                // Empty text, for example after every digit is deleted, counts as a fee of 0.
                int fee = TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);

                // Typing 12000 shows a toast, stores 10000 and replaces the text. That setText
                // calls this method again with "10000", which takes the else branch, so the
                // recursion stops after one round.
                if (fee > 10000) {
                    PopupUtil.showToast(context, "上牌费用不能超过10000元");
                    iLicenseFee = 10000;
                    str = "" + iLicenseFee;
                    etLicenseFee.setText(str);
                } else {
                    iLicenseFee = fee;
                }
                calculatorAndShowTotalAmount();
                // Puts the cursor at the length of the comma-free string; for the capped value
                // "10000" that is position 5, the end.
                etLicenseFee.setSelection(str.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //监听输入框获得焦点和丢失焦点
        etLicenseFee.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String temp = etLicenseFee.getText().toString().trim();
                if (hasFocus == false && !TextUtils.isEmpty(temp))
                    StringUtil.formatStringToMoney(String.valueOf(temp));

            }
        });
        //获得费用明细的高度
        layoutMustCostDetail.measure(0, 0);
        muchCostDetailHeight = layoutMustCostDetail.getMeasuredHeight();
    }

    /**
     * 设置参考价格等参数并显示各项费用
     *
     * @param iReferPrice
     */
    public void showAmount(int iReferPrice, float purchaseRate, int seating, float exhaust, int licenseFee) {
        iLicenseFee = licenseFee;
        referPrice = iReferPrice;
        mPurchaseTaxSave = purchaseRate;
        mSeating = seating;
        mExhaust = exhaust;
        if (referPrice <= 0)
            referPrice = 0;
        if (fPurchaseTaxRate < 0)
            fPurchaseTaxRate = 1.0f;
        if (seating <= 0)
            mSeating = 5;
        if (exhaust <= 0)
            mExhaust = 1.5f;
        //计算购置税比例
        if (mExhaust <= 1.6f && mSeating <= 9)
            fPurchaseTaxRate = mPurchaseTaxSave;
        else
            fPurchaseTaxRate = 1.0f;
        if (iLicenseFee < 0)
            iLicenseFee = 500;
        calculatorAndShowPurchaseTax(referPrice, mExhaust, mSeating);
        calculatorAndShowForceIns(mSeating);
        calculatorAndShowTravelTax(mExhaust);
        calculatorAndShowLicenseFee();
        calculatorAndShowTotalAmount();
    }

    /**
     * 重置必备费用计算器
     */
    public void resetAmount() {
        // Puts the amounts back to the -1 sentinels and clears the texts. Clearing the fee field
        // runs the text watcher, and the collapse calls the listener when its animation ends, so a
        // listener must already be set.
        iPurchaseTax = -1;
        iForceIns = -1;
        iTravelTax = -1;
        iLicenseFee = -1;
        tvTotalAmount.setText("");
        tvPurchaseTax.setText("");
        tvForceIns.setText("");
        tvForceInsSpec.setText("");
        tvTravelTax.setText("");
        tvTravelTaxSpec.setText("");
        etLicenseFee.setText("");
        closeMustCostDetailLayout();
    }

    /**
     * 获取必备费用明细
     *
     * @return
     */
    public CalculatorMustCostBean getMustCostDetail() {
        // Copies the formatted display strings, not the integers, so after resetAmount the text
        // entries are empty; only the rate is numeric.
        CalculatorMustCostBean bean = new CalculatorMustCostBean();
        bean.setMustCost(tvTotalAmount.getText().toString());
        bean.setPurchaseTax(tvPurchaseTax.getText().toString());
        bean.setPurchaseTaxRate(fPurchaseTaxRate);
        bean.setForceIns(tvForceIns.getText().toString());
        bean.setForceInsSpec(tvForceInsSpec.getText().toString());
        bean.setTravelTax(tvTravelTax.getText().toString());
        bean.setTravelTaxSpec(tvTravelTaxSpec.getText().toString());
        bean.setLicenseFee(etLicenseFee.getText().toString());
        return bean;
    }

    /**
     * 计算及显示购置税的值
     *
     * @param iReferPrice 参考价格
     * @param exhaust     排量
     * @param seating     座位数
     */
    private void calculatorAndShowPurchaseTax(int iReferPrice, float exhaust, int seating) {
        // The reduction badge is hidden first and shown only when the reduction applies, so it
        // always reflects the latest call.
        ivPurchaseTaxHalf.setVisibility(View.GONE);
        if (iReferPrice <= 0) {
            iPurchaseTax = 0;
        } else {
            // Price is divided by 1.17 to 5 decimals, half up, then multiplied by 0.1. Example:
            // 117000 becomes 100000.00000, then 10000.000000.
            BigDecimal fPurchaseTax = new BigDecimal(String.valueOf(iReferPrice)).divide(new BigDecimal("1.17"), 5, RoundingMode.HALF_UP).multiply(new BigDecimal("0.1"));
            if (exhaust <= 1.6f && seating <= 9) {
                // The float rate becomes a BigDecimal through its string form, so 0.5f is exactly
                // 0.5: 10000 × 0.5 = 5000.
                fPurchaseTax = fPurchaseTax.multiply(new BigDecimal(String.valueOf(fPurchaseTaxRate)));
                ivPurchaseTaxHalf.setVisibility(View.VISIBLE);
            }
            // Rounds half up to a whole amount. Example: 100000 / 1.17 = 85470.08547, × 0.1 =
            // 8547.008547, which becomes 8547.
            iPurchaseTax = fPurchaseTax.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        tvPurchaseTax.setText(StringUtil.formatStringToMoney(String.valueOf(iPurchaseTax)));
    }

    /**
     * 根据参数计算及显示交强险
     *
     * @param mCurrentSeating
     */
    private void calculatorAndShowForceIns(int mCurrentSeating) {
        // Fewer than 6 seats falls in the 950 bracket; 6 or more falls in the 1100 bracket. If the
        // configured mSeating is in the same bracket as the argument, both the argument and
        // this.mCurrentSeating become mSeating. Example: with mSeating 7, picking 6 reports 7.
        // Otherwise the field keeps the value the caller set. From showAmount the argument is
        // mSeating itself, so the field always becomes mSeating.
        String strForceInsSpec;
        if (mCurrentSeating < 6) {
            strForceInsSpec = "家用6座以下";
            iForceIns = 950;
            if (mSeating < 6) {
                mCurrentSeating = mSeating;
                this.mCurrentSeating = mSeating;
            }
        } else {
            strForceInsSpec = "家用6座及以上";
            iForceIns = 1100;
            if (mSeating >= 6) {
                mCurrentSeating = mSeating;
                this.mCurrentSeating = mSeating;
            }
        }
        tvForceIns.setText(StringUtil.formatStringToMoney(String.valueOf(iForceIns)));
        tvForceInsSpec.setText(strForceInsSpec);
        //座位数改变回调
        amountChangeListener.onForceInsChange(mCurrentSeating);

    }

    /**
     * 根据排量计算及显示车船使用税信息
     *
     * @param exhaust
     */
    private void calculatorAndShowTravelTax(float exhaust) {
        // Each upper bound is inclusive, and anything above 4.0 falls to the 5280 branch. Every
        // base amount is a multiple of 12, so the monthly split below divides exactly.
        String strTravelTaxSpec;
        int baseAmount;
        if (exhaust <= 1.0f) {
            strTravelTaxSpec = "1.0L（含）以下";
            baseAmount = 300;
        } else if (exhaust > 1.0f && exhaust <= 1.6f) {
            strTravelTaxSpec = "1.0-1.6L（含）";
            baseAmount = 420;
        } else if (exhaust > 1.6f && exhaust <= 2.0f) {
            strTravelTaxSpec = "1.6-2.0L（含）";
            baseAmount = 480;
        } else if (exhaust > 2.0f && exhaust <= 2.5f) {
            strTravelTaxSpec = "2.0-2.5L（含）";
            baseAmount = 900;
        } else if (exhaust > 2.5f && exhaust <= 3.0f) {
            strTravelTaxSpec = "2.5-3.0L（含）";
            baseAmount = 1920;
        } else if (exhaust > 3.0f && exhaust <= 4.0f) {
            strTravelTaxSpec = "3.0-4.0L（含）";
            baseAmount = 3480;
        } else {
            strTravelTaxSpec = "4.0L以上";
            baseAmount = 5280;
        }
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. December is treated as 11, so
        // one month is still charged instead of none.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (currentMonth == 12)
            currentMonth = 11;
        // Recomputes the effective rate with mCurrentSeating; in showAmount the insurance call
        // just before has set that field.
        if (exhaust <= 1.6f && mCurrentSeating <= 9)
            fPurchaseTaxRate = mPurchaseTaxSave;
        else
            fPurchaseTaxRate = 1.0f;
        //按剩余月份折算
        iTravelTax = new BigDecimal((12 - currentMonth) * baseAmount / 12).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        tvTravelTax.setText(StringUtil.formatStringToMoney(String.valueOf(iTravelTax)));
        tvTravelTaxSpec.setText(strTravelTaxSpec);
        amountChangeListener.onExhaustChange(exhaust);
    }

    /**
     * 显示上牌费用
     */
    private void calculatorAndShowLicenseFee() {
        // Writing the formatted fee fires the text watcher, which strips commas, reparses, caps at
        // 10000 and recomputes the total.
        etLicenseFee.setText(StringUtil.formatStringToMoney(String.valueOf(iLicenseFee)));
    }

    /**
     * 计算及显示总额
     */
    private void calculatorAndShowTotalAmount() {
        // Sums the four stored amounts. Called before they are computed, the -1 sentinels would
        // enter the sum.
        int iTotalAmount = iPurchaseTax + iForceIns + iTravelTax + iLicenseFee;
        String strTotalAmount = "合计 " + StringUtil.formatStringToMoney(String.valueOf(iTotalAmount));
        SpannableString spannableTotalAmount = new SpannableString(strTotalAmount);
        // The span starts at index 2, after the two-character label. It enlarges the space and the
        // formatted number to 16dp, since the true flag means density-independent units.
        spannableTotalAmount.setSpan(new AbsoluteSizeSpan(16, true), 2, strTotalAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTotalAmount.setText(spannableTotalAmount);
        // The third argument is the rate passed to showAmount, not the effective fPurchaseTaxRate.
        amountChangeListener.onTotalMustCostChange(iTotalAmount, iLicenseFee, mPurchaseTaxSave);
    }

    /**
     * 显示一个单选对话框
     *
     * @param type        类型(1:交强险；2:车船使用税)
     * @param strTitle    标题
     * @param specLabels  指定标签
     * @param specValues  指定后的值
     */
    private void showSpecSelectDialog(final int type, String strTitle, final String[] specLabels, final String[] specValues) {
        // Builds the dialog content in code. specValues is read by the same index as specLabels;
        // only the labels are displayed.
        LinearLayout linearLayoutMain = new LinearLayout(context);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutMain.setLayoutParams(mainParams);
        ListView listView = new ListView(context);
        listView.setId(R.id.calculator_must_cost_spec_dialog_listview);
        listView.setFadingEdgeLength(0);
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutMain.addView(listView, listViewParams);
        specSelectDialog = new AlertDialog.Builder(context)
                .setTitle(strTitle)
                .setView(linearLayoutMain)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        specSelectDialog = null;
                    }
                })
                .create();
        // Touching outside does not close the dialog; it closes only through cancel or a
        // selection.
        specSelectDialog.setCanceledOnTouchOutside(false);
        List<Map<String, String>> nameList = new ArrayList<>();
        for (int i = 0; i < specLabels.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("spec", specLabels[i]);
            nameList.add(map);
        }
        final SimpleAdapter adapter = new SimpleAdapter(context, nameList,
                R.layout.item_firstlicense_time, new String[]{"spec"}, new int[]{R.id.value_textView});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
                switch (type) {
                    case 1:// 交强险
                        // The seat count is parsed from the chosen entry. Displacement falls back
                        // to mExhaust until one has been chosen.
                        mCurrentSeating = Integer.parseInt(specValues[position]);
                        mCurrentExhaust = mCurrentExhaust < 0 ? mExhaust : mCurrentExhaust;
                        calculatorAndShowForceIns(mCurrentSeating);
                        fPurchaseTaxRate = mCurrentExhaust <= 1.6f && mCurrentSeating <= 9 ? mPurchaseTaxSave : 1.0f;
                        calculatorAndShowPurchaseTax(referPrice, mCurrentExhaust, mCurrentSeating);
                        break;
                    case 2:// 车船使用税
                        // The chosen displacement is parsed from its value string. Seats fall back
                        // to mSeating until calculatorAndShowForceIns or a seat choice has set
                        // mCurrentSeating.
                        mCurrentExhaust = Float.parseFloat(specValues[position]);
                        mCurrentSeating = mCurrentSeating < 0 ? mSeating : mCurrentSeating;
                        // calculatorAndShowTravelTax recomputes the same rate from
                        // mCurrentSeating; purchase tax is then computed with that rate.
                        fPurchaseTaxRate = mCurrentExhaust <= 1.6f && mCurrentSeating <= 9 ? mPurchaseTaxSave : 1.0f;
                        calculatorAndShowTravelTax(mCurrentExhaust);
                        calculatorAndShowPurchaseTax(referPrice, mCurrentExhaust, mCurrentSeating);
                        break;
                }
                // The total is recomputed once for either branch, then the dialog is dismissed and
                // the reference cleared.
                calculatorAndShowTotalAmount();
                specSelectDialog.dismiss();
                specSelectDialog = null;
            }
        });
        specSelectDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Collects the analytics label. Only the insurance, travel tax and help branches add one,
        // so fee and expand taps send no event.
        Map<String, String> map = new HashMap<>();
        // 交强险
        if (v == tvForceIns || v == ivForceInsRightArrow || v == layoutForceIns) {
            showSpecSelectDialog(1, "请选择座位数", getResources().getStringArray(R.array.seating_spec_labels), getResources().getStringArray(R.array.seating_spec_values));
            map.put(strEventClickKey, "交强险");
        } else if (v == tvTravelTax || v == ivTravelTaxRightArrow || v == layoutTravelTax) {
            // 车船使用税
            showSpecSelectDialog(2, "请选择排量", getResources().getStringArray(R.array.exhaust_spec_labels), getResources().getStringArray(R.array.exhaust_spec_values));
            map.put(strEventClickKey, "车船使用税");
        } else if (v == layoutLicenseFee || v == etLicenseFee || v == ivLicenseFeeEdit) {
            // 上牌费用
            etLicenseFee.setEnabled(true);
            etLicenseFee.requestFocus();
            if (v == etLicenseFee) {
                etLicenseFee.setCursorVisible(true);
                etLicenseFee.setTag("visible");
            }
            if (v == layoutLicenseFee || v == ivLicenseFeeEdit) {
                // 显示/隐藏光标
                if (etLicenseFee.getTag() == null || etLicenseFee.getTag().equals("invisible")) {
                    etLicenseFee.setCursorVisible(true);
                    etLicenseFee.setTag("visible");
                } else {
                    etLicenseFee.setCursorVisible(false);
                    etLicenseFee.setTag("invisible");
                }
                // 切换软键盘
                InputMethodManager imm = (InputMethodManager) etLicenseFee.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } else if (v == tvTotalAmount || v == ivDropIcon || v == layoutTotalAmount) {
            // A GONE detail block counts as collapsed, so the tap expands it; any other state
            // collapses it.
            if (layoutMustCostDetail.getVisibility() == View.GONE)
                openMustCostDetailLayout();
            else
                closeMustCostDetailLayout();
        } else if (v == tvTotalAmountTitle || v == ivTip) {
            // 帮助
            map.put(strEventClickKey, "帮助");
            // The cast requires this view's context to be an Activity.
            CalculatorExplainDialogHelper.showMustCostExplainDialog((Activity) context);
        }

        // 事件统计
        if (map.size() > 0)
            StatisticalCollection.onEventEx(context, strEventClickId, map, CalnenixDC.WTEventType.Click, strEventClickPageName);
    }

    /**
     * Stores the listener and event id. Key and page name are set only for the full-payment
     * fragment with "Calculator_allpay_click" or the loan fragment with "Calculator_loan_click".
     */
    public void setAmountChangeListener(MustcostAmountChangeListener amountChangeListener, String strEventClickId) {
        this.amountChangeListener = amountChangeListener;
        this.strEventClickId = strEventClickId;
        if (amountChangeListener instanceof CalculatorFullFragment && strEventClickId.equals("Calculator_allpay_click")) {
            this.strEventClickKey = "allpay";
            this.strEventClickPageName = CalculatorFullFragment.class.getName();
        } else if (amountChangeListener instanceof CalculatorLoanFragment && strEventClickId.equals("Calculator_loan_click")) {
            this.strEventClickKey = "loan";
            this.strEventClickPageName = CalculatorLoanFragment.class.getName();
        }
    }

    /**
     * Callbacks the host implements. The view calls them directly, during showAmount, dialog
     * selections, fee edits and the expand and collapse.
     */
    public interface MustcostAmountChangeListener {
        /**
         * 交强险座位数发生变化事件
         *
         * @param newSeating 新的座位数
         */
        void onForceInsChange(int newSeating);

        /**
         * 排气量发生变化事件
         *
         * @param newExhaust 新的排量
         */
        void onExhaustChange(float newExhaust);

        /**
         * 必备费用发生变化事件
         *
         * @param newTotalmustcost 新的必备费用
         */
        void onTotalMustCostChange(int newTotalmustcost, int renewFee, float tobaccoTaxSaveRate);

        /**
         * Receives 24dp in pixels when the detail starts to open, and 0 when a collapse animation
         * ends.
         */
        void onExpandView(int pdTop);
    }

    /**
     * Shows the detail block first so its growth is visible, reports the padding, then animates
     * its layout height from 0 to the measured height over 500 ms.
     */
    private void openMustCostDetailLayout() {
        layoutMustCostDetail.setVisibility(View.VISIBLE);
        ivDropIcon.setImageResource(R.drawable.calculator_drop_down);
        tvTotalAmount.setTextColor(Color.parseColor("#8F9BB2"));
        amountChangeListener.onExpandView(getResources().getDimensionPixelSize(R.dimen.padding_24dp));
        ValueAnimator animator = ValueAnimator.ofInt(0, muchCostDetailHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layoutMustCostDetail.getLayoutParams();
                layoutParams.height = v;
                layoutMustCostDetail.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }

    /**
     * Animates the height from the measured value to 0. Only when the animation ends does it hide
     * the block, swap the icon, restore black text and report 0. resetAmount runs it whatever the
     * current state.
     */
    private void closeMustCostDetailLayout() {
        ValueAnimator animator = ValueAnimator.ofInt(muchCostDetailHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutMustCostDetail.setVisibility(View.GONE);
                ivDropIcon.setImageResource(R.drawable.calculator_drop_up);
                tvTotalAmount.setTextColor(Color.parseColor("#000000"));
                amountChangeListener.onExpandView(0);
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
                int v = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layoutMustCostDetail.getLayoutParams();
                layoutParams.height = v;
                layoutMustCostDetail.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }
}
