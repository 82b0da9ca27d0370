package com.mivanix.maiche.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.view.CalculatorCountView;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private AlertDialog specSelectDialog;

    private CalculatorCountView tvTotalAmount;

    private int iSelfIgnitionIns;
    private int iCurrentSeating;
    private int iMustCostTotalAmount;
    private LinearLayout layoutCalculateRoot;
    private TextView tvMonthCostTitle;
    private TextView tvMonthCost;
    private TextView tvDownPaymentPrice;
    private TextView tvInterest;
    private TextView tvInsuranceTotalAmount;
    private TextView tvInsuranceAbatementLabel;
    private TextView tvInsuranceAbatement;
    private float downPaymentRatio;
    private float loaning_rate;
    private int downRepaymentPeriod;
    private int iIsImported;
    private float fPurchaseTaxRate;
    private CalculatorStatus mCalculatorStatus;
    private HashMap<String, Boolean> checkBoxMap;
    private int currentCarNick;
    private String currentCarNickSpec;
    private int currentDriver;
    private float currentGlass;
    private int currentPassenger;
    private int currentThird;
    private String currentThirdSpec;
    private float fCurrentExhaust;
    private float fPurchaseTaxDefault;
    private float fRealExhaust;
    private int iAbatementIns;
    private int iCarLossIns;
    private int iCarNickIns;
    private int iCarRobberyIns;
    private int iDriverIns;
    private int iGlassSingleIns;
    private int iInsuranceTotalAmount;
    private int iPassengerIns;
    private int iRealSeatCount;
    private int iReferPrice;
    private int iThirdIns;
    private int iWaterIns;
    private HashMap<String, Object> selectedSpecMap;
    private CalculatorType mCalculatorType = CalculatorType.FULL;
    private InsuranceType mInsuranceType = InsuranceType.ALL;

    /**
     * Recomputes the commercial insurance total from the per-item amounts, shows it in the total
     * label and then recomputes the grand total. Per-item fields must be updated before this is
     * called.
     */
    private void calculateInsuranceTotalAmount() {
        this.iInsuranceTotalAmount = 0;
        if (this.selectedSpecMap.containsKey("checkbox_status")) {
            HashMap<String, Boolean> selectionMap = (HashMap) this.selectedSpecMap.get("checkbox_status");
            // A key present with a null value leaves the total at 0; the map is then filled in
            // below.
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
            // With no stored selection, all ten insurance items are counted.
            this.iInsuranceTotalAmount = ((((((((this.iThirdIns + this.iCarLossIns) + this.iAbatementIns) + this.iDriverIns) + this.iPassengerIns) + this.iCarRobberyIns) + this.iGlassSingleIns) + this.iSelfIgnitionIns) + this.iWaterIns) + this.iCarNickIns;
        }
        // From here on the stored checkbox map drives the total, so only the first call without a
        // map counts every item. The same map object is stored, so later checkBoxMap changes are
        // seen here.
        if (!this.selectedSpecMap.containsKey("checkbox_status") || this.selectedSpecMap.get("checkbox_status") == null) {
            this.selectedSpecMap.put("checkbox_status", this.checkBoxMap);
        }
        String strTotalAmount = "合计 " + StringUtil.formatStringToMoney(String.valueOf(this.iInsuranceTotalAmount));
        SpannableString spannableTotalAmount = new SpannableString(strTotalAmount);
        // Flag 33 is SPAN_EXCLUSIVE_INCLUSIVE, and the size is in dip. Starting at 2 skips the
        // two-character "合计" label, so only the space and the amount are enlarged.
        spannableTotalAmount.setSpan(new AbsoluteSizeSpan(16, true), 2, strTotalAmount.length(), 33);
        this.tvInsuranceTotalAmount.setText(spannableTotalAmount);
        calculateTotalAmount();
    }

    /**
     * Does nothing while the status is INIT. LOAN shows down payment, monthly cost, interest and
     * the loan total. FULL shows price plus must-cost plus insurance.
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
                // loaning_rate is a percentage, e.g. 4.9 becomes 0.049. The float quotient goes
                // through String.valueOf so BigDecimal gets its short decimal form.
                bdLoaningRate = new BigDecimal(String.valueOf(this.loaning_rate / 100.0f));
                // The period is in years, e.g. 3 becomes 36 months.
                repaymentMonthCount = this.downRepaymentPeriod * 12;
                // The down payment is the price share plus the whole must-cost and insurance
                // totals, so those are never financed.
                downPaymentbdm = (bdReferPrice.multiply(bdDownPaymentRatio)).add(bdMustCost).add(bdInsurance);
                // Rounding mode 4 is ROUND_HALF_UP, and scale 0 rounds to whole units.
                this.tvDownPaymentPrice.setText(StringUtil.formatStringToMoney(String.valueOf(downPaymentbdm.setScale(0, 4))));
                repaymentMonthCountbdm = new BigDecimal(String.valueOf(repaymentMonthCount));
                onebdm = new BigDecimal(String.valueOf(1));
                twelvebdm = new BigDecimal(String.valueOf(12));
                // This is the financed share of the price, e.g. ratio 0.3 leaves 0.7.
                onesubdownPaymentRatio = onebdm.subtract(bdDownPaymentRatio);
                // A fixed scale is required: the plain divide throws on non-terminating results
                // such as 0.049 / 12 = 0.0040833….
                loaningRatediv12 = bdLoaningRate.divide(twelvebdm, 30, RoundingMode.HALF_UP);
                // pow is exact, so the scale grows to 30 × n digits (1080 for 36 months). Rounding
                // happens only at the final divide and setScale calls.
                oneaddloaningreatedic12powremc = onebdm.add(loaningRatediv12).pow(repaymentMonthCount);
                oneaddloaningreatedic12powremcsubone = oneaddloaningreatedic12powremc.subtract(onebdm);
                // Equal monthly installment: P * r * (1 + r)^n / ((1 + r)^n - 1)
                if (oneaddloaningreatedic12powremcsubone.compareTo(BigDecimal.ZERO) != 0) {
                    monthCostbdm = bdReferPrice.multiply(onesubdownPaymentRatio).multiply(loaningRatediv12).multiply(oneaddloaningreatedic12powremc).divide(oneaddloaningreatedic12powremcsubone, 30, RoundingMode.HALF_UP);
                } else {
                    monthCostbdm = new BigDecimal(0);
                }
                this.tvMonthCost.setText(StringUtil.formatStringToMoney(String.valueOf(monthCostbdm.setScale(0, 4))));
                this.tvMonthCostTitle.setText(new StringBuilder().append("月供（").append(repaymentMonthCount).append("个月）").toString());
                // Interest is the rounded monthly cost times the months, minus the financed
                // principal, so it agrees with the shown figures. Example: 2095 × 36 − 70000 =
                // 5420.
                BigDecimal interestbdm = (monthCostbdm.setScale(0, 4).multiply(repaymentMonthCountbdm)).subtract(bdReferPrice.multiply(onebdm.subtract(bdDownPaymentRatio)));
                this.tvInterest.setText(StringUtil.formatStringToMoney(String.valueOf(interestbdm.setScale(0, 4))));
                // The loan total is built from the already-rounded down payment and monthly cost,
                // so it matches the displayed parts.
                BigDecimal bdTotalAmount = downPaymentbdm.setScale(0, 4).add(monthCostbdm.setScale(0, 4).multiply(repaymentMonthCountbdm));
                this.layoutCalculateRoot.findViewById(R.id.layout_all_amount).setBackgroundResource(R.drawable.calculator_bg);
                this.layoutCalculateRoot.findViewById(R.id.layout_total_amount).setBackgroundResource(R.color.transp);
                this.layoutCalculateRoot.findViewById(R.id.layout_loan_details).setVisibility(View.VISIBLE);
                ((TextView) this.layoutCalculateRoot.findViewById(R.id.tv_calculate_amount_title)).setText(getResources().getString(R.string.calculator_total_loan));
                // The total is rounded again to an int for the animated counter.
                this.tvTotalAmount.showNumberWithAnimation((int) Math.round(bdTotalAmount.doubleValue()));
                // Returning here keeps the FULL layout and total below from overwriting the loan
                // view.
                return;
            }
            this.layoutCalculateRoot.findViewById(R.id.layout_all_amount).setBackgroundResource(R.color.transp);
            this.layoutCalculateRoot.findViewById(R.id.layout_total_amount).setBackgroundResource(R.drawable.calculator_full_bg);
            this.layoutCalculateRoot.findViewById(R.id.layout_loan_details).setVisibility(View.GONE);
            ((TextView) this.layoutCalculateRoot.findViewById(R.id.tv_calculate_amount_title)).setText(getResources().getString(R.string.calculator_total_full));
            // Full payment has no financing, so the total is just the three sums added.
            BigDecimal bdTotalAmount = bdReferPrice.add(bdMustCost).add(bdInsurance);
            this.tvTotalAmount.showNumberWithAnimation((int) Math.round(bdTotalAmount.doubleValue()));
        }
    }

    /**
     * Shows a one-column list of specLabels. specValues must be index-aligned with it, since the
     * click position indexes both. Values are parsed as int or float depending on specType, and a
     * malformed value throws NumberFormatException.
     */
    private void showSpecSelectDialog(final CalculateSpecType specType, String strTitle, final String[] specLabels, final String[] specValues) {
        LinearLayout linearLayoutMain = new LinearLayout(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        ListView listView = new ListView(this);
        listView.setId(R.id.calculator_must_cost_spec_dialog_listview);
        listView.setFadingEdgeLength(0);
        linearLayoutMain.addView(listView, new LinearLayout.LayoutParams(-1, -2));
        // Cancelling clears the field, so a later dialog starts from null.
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
                        CalculatorActivity.this.iCurrentSeating = Integer.parseInt(specValues[position]);
                        // If no exhaust has been chosen yet, the car's real exhaust is used.
                        CalculatorActivity.this.fCurrentExhaust = CalculatorActivity.this.fCurrentExhaust <= 0.0f ? CalculatorActivity.this.fRealExhaust : CalculatorActivity.this.fCurrentExhaust;
                        CalculatorActivity.this.calculateForceIns();
                        // The default purchase tax rate applies only at 1.6 or less exhaust and at
                        // most 9 seats; otherwise the rate is 1.0. It is set before the purchase
                        // tax and the must-cost total are recalculated.
                        CalculatorActivity.this.fPurchaseTaxRate = (CalculatorActivity.this.fCurrentExhaust <= 1.6f && CalculatorActivity.this.iCurrentSeating <= 9) ? CalculatorActivity.this.fPurchaseTaxDefault : 1.0f;
                        CalculatorActivity.this.calculatePurchaseTax();
                        CalculatorActivity.this.calculateMustCostTotalAmount();
                        // A seating change also recalculates insurance under the current insurance
                        // type; a travel-tax change does not.
                        CalculatorActivity.this.calculateInsurance(CalculatorActivity.this.mInsuranceType);
                        break;
                    case TRAVEL_TAX:
                        CalculatorActivity.this.fCurrentExhaust = Float.parseFloat(specValues[position]);
                        // If no seating has been chosen yet, the real seat count is used.
                        CalculatorActivity.this.iCurrentSeating = CalculatorActivity.this.iCurrentSeating <= 0 ? CalculatorActivity.this.iRealSeatCount : CalculatorActivity.this.iCurrentSeating;
                        CalculatorActivity.this.fPurchaseTaxRate = (CalculatorActivity.this.fCurrentExhaust <= 1.6f && CalculatorActivity.this.iCurrentSeating <= 9) ? CalculatorActivity.this.fPurchaseTaxDefault : 1.0f;
                        CalculatorActivity.this.calculateTravelTax();
                        CalculatorActivity.this.calculatePurchaseTax();
                        CalculatorActivity.this.calculateMustCostTotalAmount();
                        break;
                    case THIRD:
                        CalculatorActivity.this.currentThird = Integer.parseInt(specValues[position]);
                        CalculatorActivity.this.currentThirdSpec = specLabels[position];
                        CalculatorActivity.this.selectedSpecMap.put("third", String.valueOf(CalculatorActivity.this.currentThird));
                        CalculatorActivity.this.selectedSpecMap.put("third_spec", CalculatorActivity.this.currentThirdSpec);
                        // Picking a spec also checks that item. The entry is only written and
                        // repainted when it is missing or unchecked.
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_third)) || !((Boolean) CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_third))).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_third), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_third).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        CalculatorActivity.this.calculateThirdInsurance();
                        // A new third-party spec re-enables the abatement item and repaints it
                        // unchecked. Its checkBoxMap entry is left as it is.
                        CalculatorActivity.this.findViewById(R.id.iv_insurance_abatement).setEnabled(true);
                        CalculatorActivity.this.findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                        CalculatorActivity.this.tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#000000"));
                        CalculatorActivity.this.tvInsuranceAbatement.setTextColor(Color.parseColor("#000000"));
                        CalculatorActivity.this.calculateAbatementInsurance();
                        // The total is recomputed last, after both the third-party and abatement
                        // amounts are updated.
                        CalculatorActivity.this.calculateInsuranceTotalAmount();
                        break;
                    case DRIVER:
                        CalculatorActivity.this.currentDriver = Integer.parseInt(specValues[position]);
                        CalculatorActivity.this.selectedSpecMap.put("driver", String.valueOf(CalculatorActivity.this.currentDriver));
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_driver)) || !((Boolean) CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_driver))).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_driver), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_driver).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        CalculatorActivity.this.calculateDriverInsurance(true);
                        CalculatorActivity.this.calculateInsuranceTotalAmount();
                        break;
                    case PASSENGER:
                        CalculatorActivity.this.currentPassenger = Integer.parseInt(specValues[position]);
                        CalculatorActivity.this.selectedSpecMap.put("passenger", String.valueOf(CalculatorActivity.this.currentPassenger));
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_passenger)) || !((Boolean) CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_passenger))).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_passenger), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_passenger).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        CalculatorActivity.this.calculatePassengerInsurance(true);
                        CalculatorActivity.this.calculateInsuranceTotalAmount();
                        break;
                    case GLASS:
                        CalculatorActivity.this.currentGlass = Float.parseFloat(specValues[position]);
                        CalculatorActivity.this.selectedSpecMap.put("glass", String.valueOf(CalculatorActivity.this.currentGlass));
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_glass_single)) || !((Boolean) CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_glass_single))).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_glass_single), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        // This is an exact float comparison. It holds only when the spec value
                        // parses to the same float as 0.0019f. That value sets iIsImported to 0;
                        // any other value sets it to 1.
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
                        if (!CalculatorActivity.this.checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_nick)) || !((Boolean) CalculatorActivity.this.checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_nick))).booleanValue()) {
                            CalculatorActivity.this.checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_nick), true);
                            CalculatorActivity.this.findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        }
                        CalculatorActivity.this.calculateCarNickInsurance(true);
                        CalculatorActivity.this.calculateInsuranceTotalAmount();
                        break;
                }
                // Dismissing and clearing the field means each showSpecSelectDialog call builds a
                // fresh dialog.
                if (CalculatorActivity.this.specSelectDialog != null) {
                    CalculatorActivity.this.specSelectDialog.dismiss();
                }
                CalculatorActivity.this.specSelectDialog = null;
            }
        });
        this.specSelectDialog.show();
    }

    /**
     * INIT suppresses every total calculation; CALCULATE allows it.
     */
    private enum CalculatorStatus {
        INIT,
        CALCULATE
    }

    /**
     * Selects full payment or loan display in calculateTotalAmount.
     */
    private enum CalculatorType {
        FULL,
        LOAN
    }

    /**
     * Chooses which fields a list click updates and which recalculations follow.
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
}
