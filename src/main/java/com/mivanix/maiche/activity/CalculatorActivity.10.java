package com.mivanix.maiche.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import java.util.HashMap;

/**
 * @类 名：CalculatorActivity
 * @功能描述：购车计算器
 */

@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private enum CalculatorType {
        FULL, LOAN
    }

    private enum CalculatorStatus {
        INIT, CALCULATE
    }

    private enum CalculateSpecType {
        FORCE_INS,
        TRAVEL_TAX,
        THIRD,
        DRIVER,
        PASSENGER,
        GLASS,
        CAR_NICK
    }

    private enum InsuranceType {
        ALL, BASIC, ECONOMY
    }

    private ImageView ivGlassRightArrow;
    private ImageView ivCarNickRightArrow;

    private TextView tvInsuranceAbatement;
    private TextView tvInsuranceAbatementLabel;
    private TextView tvInsuranceCarLoss;
    private TextView tvInsuranceCarNick;
    private TextView tvInsuranceCarNickLabel;
    private TextView tvInsuranceCarNickSpec;
    private TextView tvInsuranceCarRobbery;
    private TextView tvInsuranceCarRobberyLabel;
    private TextView tvInsuranceDriver;
    private TextView tvInsuranceGlassSingle;
    private TextView tvInsuranceGlassSingleLabel;
    private TextView tvInsuranceGlassSingleSpec;
    private TextView tvInsurancePassenger;
    private TextView tvInsuranceSelfIgnition;
    private TextView tvInsuranceThird;
    private TextView tvInsuranceWater;
    private TextView tvInsuranceWaterLabel;

    /**
     * Premiums shown in a row's amount text while its box is checked; an unchecked row always
     * shows "0".
     */
    private int iAbatementIns;
    private int iCarLossIns;
    private int iCarNickIns;
    private int iCarRobberyIns;
    private int iDriverIns;
    private int iGlassSingleIns;
    private int iPassengerIns;
    private int iSelfIgnitionIns;
    private int iThirdIns;
    private int iWaterIns;

    private String strCarId;

    /**
     * Selection flags keyed by the view id as a string. The third-party and car-loss entries, and
     * the abatement entry, are unboxed directly on click. They must be present before those boxes
     * are clicked, or a NullPointerException follows. Every other entry counts as unselected when
     * absent.
     */
    private HashMap<String, Boolean> checkBoxMap;
    /**
     * Receives the current flags under "checkbox_status" after every checkbox click.
     */
    private HashMap<String, Object> selectedSpecMap;

    /**
     * 商业险和强制险的Box的各项通过
     *
     * @param $checkbox
     */
    private void checkboxOnClick(View $checkbox) {
        // Holds the state before this click. Each case uses it and only then writes the flipped
        // value back, so "!checked" in the branches below means the new state.
        boolean checked;

        switch ($checkbox.getId()) {

            case R.id.iv_insurance_third:
                // 第三者责任险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId()));
                // Abatement becomes available only when this click selects third-party while car
                // loss is already selected. Every other outcome, including deselecting
                // third-party, disables abatement, clears its flag and sets its amount to "0". So
                // a dropped base cover never leaves abatement counted in the total.
                if (!checked && checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss))) {
                    // 从不选择变为选择第三者险,且车损已经被选中
                    // 启用附加险中的不计免赔

                    findViewById(R.id.iv_insurance_abatement).setEnabled(true);
                    // Enabling leaves abatement unchecked; the user has to select it again to add
                    // its premium.
                    findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                    tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#000000"));
                    tvInsuranceAbatement.setTextColor(Color.parseColor("#000000"));
                } else {
                    checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), false);
                    findViewById(R.id.iv_insurance_abatement).setEnabled(false);
                    findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.select_cc_disable);
                    tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#C5D0E5"));
                    tvInsuranceAbatement.setTextColor(Color.parseColor("#C5D0E5"));
                    tvInsuranceAbatement.setText("0");
                }

                tvInsuranceThird.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iThirdIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_car_loss:
                // 车辆损失险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId()));
                // Same rule as for third-party: abatement is enabled only while both base covers
                // are selected.
                if (!checked && checkBoxMap.get(String.valueOf(R.id.iv_insurance_third))) {
                    // 从不选择变为选择车辆损失险,且第三者责任险已经被选中
                    // 启用附加险中的不计免赔
                    findViewById(R.id.iv_insurance_abatement).setEnabled(true);
                    findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                    tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#000000"));
                    tvInsuranceAbatement.setTextColor(Color.parseColor("#000000"));
                } else {
                    checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), false);
                    findViewById(R.id.iv_insurance_abatement).setEnabled(false);
                    findViewById(R.id.iv_insurance_abatement).setBackgroundResource(R.drawable.select_cc_disable);
                    tvInsuranceAbatementLabel.setTextColor(Color.parseColor("#C5D0E5"));
                    tvInsuranceAbatement.setTextColor(Color.parseColor("#C5D0E5"));
                    tvInsuranceAbatement.setText("0");
                }

                // Deselecting car loss clears and disables its four riders: robbery, glass, water
                // and car nick. Their premiums then cannot stay in the total without the cover
                // they depend on.
                if (checked) {
                    // 取消车损，将车损附加险置为不选择
                    checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_robbery), false);
                    findViewById(R.id.iv_insurance_car_robbery).setEnabled(false);
                    findViewById(R.id.iv_insurance_car_robbery).setBackgroundResource(R.drawable.select_cc_disable);

                    checkBoxMap.put(String.valueOf(R.id.iv_insurance_glass_single), false);
                    findViewById(R.id.iv_insurance_glass_single).setEnabled(false);
                    findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(R.drawable.select_cc_disable);
                    ivGlassRightArrow.setImageResource(R.drawable.right_arrow_disable);

                    checkBoxMap.put(String.valueOf(R.id.iv_insurance_water), false);
                    findViewById(R.id.iv_insurance_water).setEnabled(false);
                    findViewById(R.id.iv_insurance_water).setBackgroundResource(R.drawable.select_cc_disable);

                    checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_nick), false);
                    findViewById(R.id.iv_insurance_car_nick).setEnabled(false);
                    findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(R.drawable.select_cc_disable);
                    ivCarNickRightArrow.setImageResource(R.drawable.right_arrow_disable);

                } else {
                    // 选中车损，将车损附加险置为可选
                    findViewById(R.id.iv_insurance_car_robbery).setEnabled(true);
                    // Re-enabled riders start unchecked, because their flags were cleared when car
                    // loss was last deselected or were never set.
                    findViewById(R.id.iv_insurance_car_robbery).setBackgroundResource(R.drawable.car_compare_select_cc_not);

                    findViewById(R.id.iv_insurance_glass_single).setEnabled(true);
                    findViewById(R.id.iv_insurance_glass_single).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                    ivGlassRightArrow.setImageResource(R.drawable.right_arrow);

                    findViewById(R.id.iv_insurance_water).setEnabled(true);
                    findViewById(R.id.iv_insurance_water).setBackgroundResource(R.drawable.car_compare_select_cc_not);

                    findViewById(R.id.iv_insurance_car_nick).setEnabled(true);
                    findViewById(R.id.iv_insurance_car_nick).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                    ivCarNickRightArrow.setImageResource(R.drawable.right_arrow);
                }

                tvInsuranceCarLoss.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iCarLossIns)) : "0");
                tvInsuranceCarRobberyLabel.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceCarRobbery.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                // Rider amounts are reset to "0" on both paths, which matches their unchecked
                // state after the change.
                tvInsuranceCarRobbery.setText("0");

                tvInsuranceGlassSingleLabel.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceGlassSingle.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                // When enabled, the spec text takes its own colour rather than the labels' black;
                // disabled, all three share one colour.
                tvInsuranceGlassSingleSpec.setTextColor(!checked ? Color.parseColor("#8F9BB2") : Color.parseColor("#C5D0E5"));
                tvInsuranceGlassSingle.setText("0");

                tvInsuranceWaterLabel.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceWater.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceWater.setText("0");

                tvInsuranceCarNickLabel.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceCarNick.setTextColor(!checked ? Color.parseColor("#000000") : Color.parseColor("#C5D0E5"));
                tvInsuranceCarNickSpec.setTextColor(!checked ? Color.parseColor("#8F9BB2") : Color.parseColor("#C5D0E5"));
                tvInsuranceCarNick.setText("0");

                // 修改CheckBox的样式
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_abatement:
                // 不计免赔
                checked = checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceAbatement.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iAbatementIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_driver:
                // 司机座位
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceDriver.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iDriverIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_passenger:
                // 乘客座位
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsurancePassenger.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iPassengerIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_car_robbery:
                // 盗抢险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceCarRobbery.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iCarRobberyIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_glass_single:
                // 玻璃险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceGlassSingle.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iGlassSingleIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_self_ignition:
                // 自燃险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceSelfIgnition.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iSelfIgnitionIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_water:
                // 涉水险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceWater.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iWaterIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;

            case R.id.iv_insurance_car_nick:
                // 车身划痕险
                checked = checkBoxMap.get(String.valueOf($checkbox.getId())) == null ? false : checkBoxMap.get(String.valueOf($checkbox.getId()));
                tvInsuranceCarNick.setText(!checked ? StringUtil.formatStringToMoney(String.valueOf(iCarNickIns)) : "0");
                $checkbox.setBackgroundResource(!checked ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
                checkBoxMap.put(String.valueOf($checkbox.getId()), !checked);
                break;
        }

        // Puts the same map instance each time, so later changes to checkBoxMap are also seen
        // through selectedSpecMap.
        selectedSpecMap.put("checkbox_status", checkBoxMap);

        // Runs only after every flag and amount above is updated, so the total reflects this
        // click, including riders just cleared.
        calculateInsuranceTotalAmount();
    }

    /**
     * Progress is ignored while dragging; each seek bar is acted on only once the thumb is
     * released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seek bars other than the down payment ratio and repayment period ones fall through and
        // change nothing.
        switch (seekBar.getId()) {
            case R.id.sb_loan_down_payment_ratio: // 首付比例
                DownPaymentRatioChange(seekBar.getProgress());
                break;
            case R.id.sb_loan_repayment_period: // 还款期
                DownRepaymentPeriodChange(seekBar.getProgress());
                break;
        }
    }

    @Override
    public void setPageInfo() {
        // The city id is read from the stored preference each time page info is set, not kept from
        // screen creation.
        mPageBean.setCarId(strCarId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

}
