/*
 * Shows the result of a car purchase calculator. setCarData takes the price, down-payment ratio,
 * repayment years, annual rate and extra costs, then computes either a full-payment total or a
 * loan breakdown with BigDecimal, writes the formatted amounts into the inflated child views and
 * animates the total. The mode and ratios it stores are read later by onClick and
 * getPaymentDetail, so setCarData must run before either. getPaymentDetail dereferences
 * totalPricebdm, which stays null until setCarData has run. setActivity must be called before the
 * help title is tapped, because the explanation dialogs are opened with that activity.
 */
package com.mivanix.maiche.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CalculatorPaymentBean;
import com.mivanix.maiche.utils.CalculatorExplainDialogHelper;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CalculatorResultDataView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private View view;

    private LinearLayout layout_all;//布局layout的id
    private TextView tv_down_payment_price;//TextView首付价控件的id
    private LinearLayout layout_loan_details;//Layout详细信息的id
    private RelativeLayout layout_result_allcost;//Layout总费用的id
    private TextView tv_month_cost_title;//TextView月供控件的id
    private TextView tv_month_cost;//TextViwe月供价格
    private TextView tv_interest;//控件txt利息
    private CalculatorCountView tv_selectCar_total_loan;//TextOn Car Loan控件的id
    private Activity activity;
    private boolean mIsFullPayment;
    /**
     * 当前计算需要显示的车款款式的参考价
     */
    private int ShowCarReferPrice = 0;
    /**
     * Holds the most recent total from setCarData (full price or loan total). getPaymentDetail
     * rounds it again for its output.
     */
    private BigDecimal totalPricebdm;//总价精度计算结果
    private double totalPrice;//计算结果
   private double lastTotalPrice = 0;//上次计算的结果
    private float downPaymentRatio;//首付比例
    private int repaymentYear;
    private float loaningRate;

    /**
     * The annotation marks this title for autowiring by IocManager in initView, which receives
     * this view as the click listener. onClick identifies the title by comparing against this
     * reference.
     */
    @ViewComponent(id = R.id.tv_selectCar_total_loan_title, clickEventSource = true)
    private TextView tv_selectCar_total_loan_title;//控件名称id

    public CalculatorResultDataView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CalculatorResultDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CalculatorResultDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @TargetApi(21)
    public CalculatorResultDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * Each constructor calls this method. The layout is inflated with a null root, so params from
     * the XML root are not applied. That is why it is added with explicit MATCH_PARENT and
     * WRAP_CONTENT params.
     */
    public void initView() {
        context = getContext();
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_calculator_loan_result_data, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    public void setCarReferPrice(int CarReferPrice) {
        this.ShowCarReferPrice = CarReferPrice;
    }

    /**
     * 计算结果
     *
     * @param isFullPayment //全款
     * @param downPaymentRatio//首付比例
     * @param loaning_rate//贷款比率
     * @param price//车辆总价
     * @param mustCost//购置税+购车费
     * @param insuranceCost//保险
     */
    public void setCarData(View view, int price, boolean isFullPayment, float downPaymentRatio, int downRepaymentPeriod, float loaning_rate, int mustCost, int insuranceCost) {
        // The mode, ratio, years and rate are kept in fields so that onClick and getPaymentDetail
        // can later reflect the last calculation.
        loaningRate = loaning_rate;
        mIsFullPayment = isFullPayment;
        this.downPaymentRatio = downPaymentRatio;
        repaymentYear = downRepaymentPeriod;

        //车辆总价
        BigDecimal pricebdm = new BigDecimal(String.valueOf(price));
        //首付比例
        BigDecimal downPaymentRatiobdm = new BigDecimal(String.valueOf(downPaymentRatio));
        new BigDecimal(String.valueOf(downRepaymentPeriod));

        //贷款率
        BigDecimal loaning_ratebdm = new BigDecimal(String.valueOf(loaning_rate));
        //购置税+购车费
        BigDecimal mustCostbdm = new BigDecimal(String.valueOf(mustCost));
        //保险
        BigDecimal insuranceCostbdm = new BigDecimal(String.valueOf(insuranceCost));

        // Full payment is price plus the purchase costs plus insurance, for example 100000 + 10000
        // + 5000 = 115000. The loan detail block is hidden, and getPaymentDetail later uses that
        // hidden state as its mode flag.
        if (isFullPayment) {//全款
            totalPricebdm = pricebdm.add(mustCostbdm).add(insuranceCostbdm);
            tv_selectCar_total_loan_title.setText(getResources().getString(R.string.calculator_total_full));
            layout_all.setBackgroundResource(R.color.transp);
            layout_result_allcost.setBackgroundResource(R.drawable.calculator_full_bg);
            layout_loan_details.setVisibility(GONE);
        } else {
            layout_all.setBackgroundResource(R.drawable.calculator_bg);
            layout_result_allcost.setBackgroundResource(R.color.transp);
            // Any period other than 1 to 5 falls back to 36 months, for example a period of 0 or
            // 7. repaymentYear still records the raw value that was passed in.
            int repaymentMonthCount = 36;
            if (downRepaymentPeriod == 1) {
                repaymentMonthCount = 1 * 12;
            }
            if (downRepaymentPeriod == 2) {
                repaymentMonthCount = 2 * 12;
            }
            if (downRepaymentPeriod == 3) {
                repaymentMonthCount = 3 * 12;
            }
            if (downRepaymentPeriod == 4) {
                repaymentMonthCount = 4 * 12;
            }
            if (downRepaymentPeriod == 5) {
                repaymentMonthCount = 5 * 12;
            }
            BigDecimal repaymentMonthCountbdm = new BigDecimal(String.valueOf(repaymentMonthCount));
            BigDecimal onebdm = new BigDecimal(String.valueOf(1));
            BigDecimal twelvebdm = new BigDecimal(String.valueOf(12));
            // 贷款
            BigDecimal downPaymentbdm = pricebdm.multiply(downPaymentRatiobdm).add(mustCostbdm).add(insuranceCostbdm);//首付
            BigDecimal onesubdownPaymentRatio = onebdm.subtract(downPaymentRatiobdm);
            // The monthly rate is the annual rate divided by 12, kept at 30 decimal places with
            // HALF_UP. For example, 0.06 / 12 = 0.005.
            BigDecimal loaningRatediv12 = loaning_ratebdm.divide(twelvebdm, 30, BigDecimal.ROUND_HALF_UP);
            // Computes (1 + r)^n, the compounding factor over all months. For example, 1.005^36 is
            // about 1.19668.
            BigDecimal oneaddloaningreatedic12powremc = onebdm.add(loaningRatediv12).pow(repaymentMonthCount);
            BigDecimal oneaddloaningreatedic12powremcsubone = oneaddloaningreatedic12powremc.subtract(onebdm);
            BigDecimal monthCostbdm;//月供
            // With a zero rate the denominator is zero, so the monthly cost is the principal spread
            // evenly over the months.
            if (oneaddloaningreatedic12powremcsubone.compareTo(BigDecimal.ZERO) != 0) {
                // Uses the annuity payment M = P*r*(1+r)^n / ((1+r)^n - 1), with principal P =
                // price * (1 - ratio). For example, P = 70000, r = 0.005 and n = 36 give about
                // 2129.5 per month.
                monthCostbdm = pricebdm.multiply(onesubdownPaymentRatio).
                        multiply(loaningRatediv12).
                        multiply(oneaddloaningreatedic12powremc).
                        divide(oneaddloaningreatedic12powremcsubone, 30, BigDecimal.ROUND_HALF_UP);
            } else {
                // With a zero rate, the principal is split evenly over the months. For example,
                // 70000 / 36 is about 1944.44.
                monthCostbdm = pricebdm.multiply(onesubdownPaymentRatio).
                        divide(repaymentMonthCountbdm, 30, BigDecimal.ROUND_HALF_UP);
            }

            // The total is built from the rounded down payment plus the rounded monthly cost times
            // the months, so it matches the displayed parts. Interest is computed the same way, as
            // the rounded monthly cost times the months minus the principal. With the numbers
            // above: 45000 + 2130*36 = 121680, and the interest is 76680 - 70000 = 6680.
            totalPricebdm = downPaymentbdm.setScale(0, BigDecimal.ROUND_HALF_UP).add(monthCostbdm.setScale(0, BigDecimal.ROUND_HALF_UP).multiply(repaymentMonthCountbdm));
            //还款总额减去贷款额
            BigDecimal interestbdm = monthCostbdm.setScale(0, BigDecimal.ROUND_HALF_UP).multiply(repaymentMonthCountbdm).subtract(pricebdm.multiply(onebdm.subtract(downPaymentRatiobdm)));

            tv_selectCar_total_loan_title.setText(getResources().getString(R.string.calculator_total_loan));
            layout_loan_details.setVisibility(VISIBLE);
            tv_month_cost_title.setText("月供（" + repaymentMonthCount + "个月）");
            // Every displayed amount is first rounded to a whole unit with HALF_UP and then passed
            // to StringUtil.formatStringToMoney.
            tv_down_payment_price.setText(StringUtil.formatStringToMoney(String.valueOf(downPaymentbdm.setScale(0, BigDecimal.ROUND_HALF_UP))));
            tv_month_cost.setText(StringUtil.formatStringToMoney(String.valueOf(monthCostbdm.setScale(0, BigDecimal.ROUND_HALF_UP))));
            tv_interest.setText(StringUtil.formatStringToMoney(String.valueOf(interestbdm.setScale(0, BigDecimal.ROUND_HALF_UP))));

        }
        // The view passed in mirrors this view's visibility. If it is null, the animated total is
        // neither updated nor made visible.
        if (view != null) {
            if (this.getVisibility() == View.VISIBLE){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }
            // The total is rounded to the nearest int before the counter animates to it.
            tv_selectCar_total_loan.showNumberWithAnimation((int)Math.round(totalPricebdm.doubleValue()));
            tv_selectCar_total_loan.setVisibility(VISIBLE);
        }
    }

    /**
     * 控件点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only taps on the title are handled. The branch follows the mode from the last setCarData
        // call: it logs a statistics event with a mode-specific name, then opens the matching
        // explanation dialog.
        if (v == tv_selectCar_total_loan_title) {
            if (mIsFullPayment) {
                Map<String, String> map = new HashMap<String,String>();
                map.put("allpay", "帮助");
                StatisticalCollection.onEventEx(getContext(),"Calculator_allpay_click",map, CalnenixDC.WTEventType.Click,"CalculatorFullFragment");
                CalculatorExplainDialogHelper.showFullPriceExplainDialog(activity);
            } else {
                Map<String, String> map = new HashMap<String,String>();
                map.put("loan", "帮助");
                StatisticalCollection.onEventEx(getContext(),"Calculator_loan_click",map, CalnenixDC.WTEventType.Click,"CalculatorLoanFragment");
                CalculatorExplainDialogHelper.showLoanPriceExplainDialog(activity);
            }
        }
    }

    /**
     * Loan fields are copied from the displayed TextViews, so they carry the already formatted
     * strings. The visibility of the loan detail block decides which mode is reported.
     */
    public CalculatorPaymentBean getPaymentDetail(){
        CalculatorPaymentBean calculatorPaymentBean = new CalculatorPaymentBean();
        calculatorPaymentBean.setTotalAmount(StringUtil.formatStringToMoney(String.valueOf((int)Math.round(totalPricebdm.doubleValue()))));
        if (layout_loan_details.getVisibility() == View.VISIBLE){
            calculatorPaymentBean.setDownPayment(tv_down_payment_price.getText().toString());
            // The ratio is rounded to a whole percent, for example 0.3 becomes "30%".
            calculatorPaymentBean.setDownpaymentRate(Math.round(downPaymentRatio*100)+"%");
            calculatorPaymentBean.setMonthCost(tv_month_cost.getText().toString());
            calculatorPaymentBean.setMonthCostTitle(tv_month_cost_title.getText().toString());
            calculatorPaymentBean.setInterest(tv_interest.getText().toString());
            calculatorPaymentBean.setRepaymentYear(repaymentYear+"年");
            // Unlike the down-payment rate, the float product is not rounded. It is appended as
            // Java prints a float.
            calculatorPaymentBean.setLoanRate(loaningRate*100+"%");
        } else {
            // In full-payment mode every loan field is null, but the month cost title is left
            // unset.
            calculatorPaymentBean.setDownPayment(null);
            calculatorPaymentBean.setDownpaymentRate(null);
            calculatorPaymentBean.setMonthCost(null);
            calculatorPaymentBean.setInterest(null);
            calculatorPaymentBean.setRepaymentYear(null);
            calculatorPaymentBean.setLoanRate(null);
        }

        return calculatorPaymentBean;

    }

    /**
     * Only the animated total view is reset. The stored fields and the other texts keep their last
     * values.
     */
    public void reset()
    {
            tv_selectCar_total_loan.setCurrcent(0);
    }
}
