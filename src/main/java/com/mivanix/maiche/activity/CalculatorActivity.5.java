package com.mivanix.maiche.activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements SeekBar.OnSeekBarChangeListener {

        /**
         * 第三方险（第三方责任保险）
         */
        private int iThirdIns;

        /**
         * 第三方 附加险 免赔险
         */
        private int iAbatementIns;

        /**
         * 车损险（车辆损失险）
         */
        private int iCarLossIns;

        /**
         * 司机座位责任险
         */
        private int iDriverIns;

        /**
         * 乘客座位责任险
         */
        private int iPassengerIns;

        /**
         * 车辆盗抢险
         */
        private int iCarRobberyIns;

        /**
         * 车身划痕险
         */
        private int iCarNickIns;

        /**
         * 涉水行驶损失险
         */
        private int iWaterIns;

        /**
         * 自燃损失险
         */
        private int iSelfIgnitionIns;

        /**
         * 国产（进口）玻璃单独破碎
         */
        private int iGlassSingleIns;

        /**
         * 参考价格
         */
        private int iReferPrice;

        /**
         * 当前座位数
         */
        private int iCurrentSeating;

        /**
         * 当前选中的三者险
         */
        private int currentThird;

        /**
         * 当前选中的司机座位险
         */
        private int currentDriver;

        /**
         * 当前选中的乘客座位险
         */
        private int currentPassenger;

        /**
         * 当前选中的国产、进口玻璃险
         */
        private float currentGlass;

        /**
         * 当前选中的车身油漆险
         */
        private int currentCarNick;

        /**
         * 当前选中的第三者责任险详细信息
         */
        private String currentThirdSpec;

        /**
         * 当前选中的车身油漆险详细信息
         */
        private String currentCarNickSpec;

        /**
         * 是否进口玻璃
         */
        private int iIsImported;

        /**
         * Chosen specs keyed "third", "third_spec", "driver", "passenger", "glass", "car_nick" and
         * "car_nick_spec". Numeric entries are read through String.valueOf and then parsed.
         */
        private HashMap<String, Object> selectedSpecMap;

        /**
         * Keyed by String.valueOf of a checkbox view id. A missing key means the box uses its
         * default state.
         */
        private HashMap<String, Boolean> checkBoxMap;

        private List<View> checkboxList;

        private LinearLayout layoutInsuranceDetail;

        private TextView tvInsuranceThird;
        private TextView tvInsuranceAbatement;
        private TextView tvInsuranceCarLoss;
        private TextView tvInsuranceDriver;
        private TextView tvInsurancePassenger;
        private TextView tvInsuranceCarRobbery;
        private TextView tvInsuranceCarNick;
        private TextView tvInsuranceWater;
        private TextView tvInsuranceSelfIgnition;
        private TextView tvInsuranceGlassSingle;
        private TextView tvInsuranceThirdSpec;
        private TextView tvInsuranceDriverSpec;
        private TextView tvInsurancePassengerSpec;
        private TextView tvInsuranceCarNickSpec;
        private TextView tvInsuranceGlassSingleSpec;


        /**
         * Package type that supplies the default checked state for items without an explicit
         * checkBoxMap entry.
         */
        private enum InsuranceType {
            ALL, BASIC, ECONOMY
        }

        private InsuranceType mInsuranceType = InsuranceType.ALL;

        /**
         * Every view in checkboxList gets an explicit true, so the type's default flags no longer
         * matter for them.
         */
        private void showAllInsurance() {
            checkBoxMap.clear();
            for (View view : checkboxList) {
                checkBoxMap.put(String.valueOf(view.getId()), true);
            }
            calculateInsurance(mInsuranceType);
        }

        /**
         * Only the listed boxes get an entry. The other boxes fall back to the flags that
         * calculateInsurance derives from mInsuranceType, not to false.
         */
        private void showBasicInsurance() {
            checkBoxMap.clear();
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_loss), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_third), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), true);
            calculateInsurance(mInsuranceType);
        }



        private void showEconomyInsurance() {
            checkBoxMap.clear();
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_car_loss), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_third), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_abatement), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_driver), true);
            checkBoxMap.put(String.valueOf(R.id.iv_insurance_passenger), true);
            calculateInsurance(mInsuranceType);
        }

        /**
         * Flags for boxes with no checkBoxMap entry: ALL enables every optional item, ECONOMY
         * enables only driver and passenger seat cover, BASIC enables none. Third-party, vehicle
         * loss and abatement default to checked regardless of type.
         */
        private void calculateInsurance(InsuranceType type) {
            boolean isShowEconomy = true;
            boolean isShowAll = true;
            switch (type) {
                case ALL:
                    isShowEconomy = true;
                    isShowAll = true;
                    break;
                case BASIC:
                    isShowEconomy = false;
                    isShowAll = false;
                    break;
                case ECONOMY:
                    isShowEconomy = true;
                    isShowAll = false;
                    break;
                default:
                    break;
            }
            // Keep this order. Abatement reads iThirdIns and iCarLossIns, and wading reads
            // iCarLossIns, so those two must be refreshed before them.
            calculateThirdInsurance();
            calculateCarLossInsurance();
            calculateAbatementInsurance();
            calculateDriverInsurance(isShowEconomy);
            calculatePassengerInsurance(isShowEconomy);
            calculateCarRobberyInsurance(isShowAll);
            calculateGlassSingleInsurance(isShowAll);
            calculateSelfIgnitionInsurance(isShowAll);
            calculateWaterInsurance(isShowAll);
            calculateCarNickInsurance(isShowAll);
            calculateInsuranceTotalAmount();
        }

        private void calculateThirdInsurance() {
            // Both keys must be present. A lone "third" entry is ignored, and the value must parse
            // as an int or parseInt throws.
            if (selectedSpecMap.containsKey("third") && selectedSpecMap.containsKey("third_spec")) {
                currentThird = Integer.parseInt(String.valueOf(selectedSpecMap.get("third")));
                currentThirdSpec = String.valueOf(selectedSpecMap.get("third_spec"));
            }

            // The default applies only while currentThird is still -1 and no label has been
            // chosen. Up to 5 seats it is 1270, otherwise 1131, labelled "20万".
            if (currentThird == -1 && TextUtils.isEmpty(currentThirdSpec)) {
                if (iCurrentSeating < 6) {
                    currentThird = 1270;
                } else {
                    currentThird = 1131;
                }
                currentThirdSpec = "20万";
            } else {
                // Labels and values are parallel arrays matched by index, so each values array
                // must be at least as long as the labels array. If the label is not found,
                // currentThird keeps its previous value.
                String[] thirdSpecs = getResources().getStringArray(R.array.third_insurance_labels);
                String[] thirdValues;
                if (iCurrentSeating < 6) {
                    thirdValues = getResources().getStringArray(R.array.third_insurance_values_less_than_6_seating);
                } else {
                    thirdValues = getResources().getStringArray(R.array.third_insurance_values_greater_than_6_seating);
                }

                for (int i = 0; i < thirdSpecs.length; i++) {
                    if (thirdSpecs[i].equals(currentThirdSpec)) {
                        currentThird = Integer.parseInt(thirdValues[i]);
                        break;
                    }
                }
            }

            boolean isCheck = true;
            // A box absent from the map stays checked. Third-party has no type-based default.
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_third)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_third));
            if (isCheck) {
                iThirdIns = currentThird;
                tvInsuranceThird.setText(StringUtil.formatStringToMoney(String.valueOf(iThirdIns)));
            } else {
                iThirdIns = 0;
                iAbatementIns = 0;
                iThirdIns = currentThird;
                tvInsuranceThird.setText("0");
            }
            // The label shows the chosen spec text, or the default "20万".
            String third = TextUtils.concat("赔付", currentThirdSpec).toString();
            tvInsuranceThirdSpec.setText(third);

            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_third);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        /**
         * Rate and fixed amount by seat count: below 6, 0.0095 + 285; 6 to 9, 0.009 + 342; 10 to
         * 19, 0.0095 + 342; 20 and up, 0.0095 + 357.
         */
        private void calculateCarLossInsurance() {
            float discount = 0.0095f;
            int premium = 285;
            if (iCurrentSeating < 6) {
                discount = 0.0095f;
                premium = 285;
            } else if (6 <= iCurrentSeating && iCurrentSeating < 10) {
                discount = 0.009f;
                premium = 342;
            } else if (10 <= iCurrentSeating && iCurrentSeating < 20) {
                discount = 0.0095f;
                premium = 342;
            } else if (iCurrentSeating >= 20) {
                discount = 0.0095f;
                premium = 357;
            }
            boolean isCheck = true;
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_loss)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss));
            // Both branches store the computed premium in iCarLossIns. An unchecked box only
            // changes the label to 0, so wading still derives from this value.
            if (isCheck) {
                // Premium = reference price × rate + fixed amount, rounded half up. For example,
                // price 200000 with 5 seats gives 200000 × 0.0095 + 285 ≈ 2185.
                iCarLossIns = new BigDecimal(iReferPrice * discount + premium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                tvInsuranceCarLoss.setText(StringUtil.formatStringToMoney(String.valueOf(iCarLossIns)));
            } else {
                iCarLossIns = 0;
                iAbatementIns = 0;
                iCarLossIns = new BigDecimal(iReferPrice * discount + premium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceCarLoss.setText("0");
            }
            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_car_loss);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        private void calculateAbatementInsurance() {
            ImageView imgvInsuranceAbatement = (ImageView) layoutInsuranceDetail.findViewById(R.id.iv_insurance_abatement);
            boolean isCheck = true;
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_abatement)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_abatement));
            // Sums the stored third-party and vehicle-loss premiums, which both branches of their
            // methods set whether or not those boxes are checked. For example (1270 + 2185) × 0.2
            // = 691.
            if (isCheck) {
                iAbatementIns = new BigDecimal((iThirdIns + iCarLossIns) * 0.2f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceAbatement.setText(StringUtil.formatStringToMoney(String.valueOf(iAbatementIns)));
            } else {

                iAbatementIns = new BigDecimal((iThirdIns + iCarLossIns) * 0.2f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceAbatement.setText("0");
            }

            this.findViewById(R.id.iv_insurance_abatement).setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        private void calculateDriverInsurance(boolean isCheck) {
            if (selectedSpecMap.containsKey("driver")) {
                currentDriver = Integer.parseInt(String.valueOf(selectedSpecMap.get("driver")));
            }
            // Both -1 and any non-positive amount become the 20000 default.
            if (currentDriver == -1) {
                currentDriver = 20000;
            }
            float discount = 0.0042f;
            if (currentDriver <= 0) {
                currentDriver = 20000;
            }
            if (iCurrentSeating < 6) {
                discount = 0.0042f;
            } else if (6 <= iCurrentSeating && iCurrentSeating < 10) {
                discount = 0.004f;
            } else if (iCurrentSeating >= 10) {
                discount = 0.004f;
            }

            // An entry in the map overrides the type default passed in as isCheck.
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_driver)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_driver));
            if (isCheck) {
                // For example 20000 × 0.0042 = 84 for fewer than 6 seats, and 20000 × 0.004 = 80
                // from 6 seats up.
                iDriverIns = new BigDecimal(currentDriver * discount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                tvInsuranceDriver.setText(StringUtil.formatStringToMoney(String.valueOf(iDriverIns)));
            } else {
                iDriverIns = new BigDecimal(currentDriver * discount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceDriver.setText("0");
            }
            // Integer division truncates the label. 20000 shows "赔付2万", but 15000 would show
            // "赔付1万".
            String driver = TextUtils.concat("赔付", String.valueOf(currentDriver / 10000), "万").toString();
            tvInsuranceDriverSpec.setText(driver);

            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_driver);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);

        }

        private void calculatePassengerInsurance(boolean isCheck) {
            if (selectedSpecMap.containsKey("passenger")) {
                currentPassenger = Integer.parseInt(String.valueOf(selectedSpecMap.get("passenger")));
            }
            if (currentPassenger == -1) {
                currentPassenger = 20000;
            }
            float discount = 0.0027f;
            if (currentPassenger <= 0) {
                currentPassenger = 20000;
            }
            if (iCurrentSeating < 6) {
                discount = 0.0027f;
            } else if (6 <= iCurrentSeating && iCurrentSeating < 10) {
                discount = 0.0026f;
            } else if (iCurrentSeating >= 10) {
                discount = 0.0026f;
            }
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_passenger)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_passenger));
            if (isCheck) {
                // Charged per seat excluding the driver. For example 20000 × 0.0027 × (5 − 1) =
                // 216. One seat gives 0, and a seat count of 0 gives a negative premium.
                iPassengerIns = new BigDecimal(currentPassenger * discount * (iCurrentSeating - 1)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsurancePassenger.setText(StringUtil.formatStringToMoney(String.valueOf(iPassengerIns)));
            } else {
                iPassengerIns = new BigDecimal(currentPassenger * discount * (iCurrentSeating - 1)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsurancePassenger.setText("0");
            }
            String passenger = TextUtils.concat("赔付", String.valueOf(currentPassenger / 10000), "万").toString();
            tvInsurancePassengerSpec.setText(passenger);

            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_passenger);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);

        }

        private void calculateCarRobberyInsurance(boolean isCheck) {
            float discount = 0.0049f;
            int premium = 120;
            if (iCurrentSeating < 6) {
                discount = 0.0049f;
                premium = 120;
            } else if (6 <= iCurrentSeating && iCurrentSeating < 10) {
                discount = 0.0044f;
                premium = 140;
            } else if (iCurrentSeating >= 10) {
                discount = 0.0044f;
                premium = 140;
            }

            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_robbery)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_robbery));
            if (isCheck) {
                // For example, price 200000 with 5 seats gives 200000 × 0.0049 + 120 = 1100.
                iCarRobberyIns = new BigDecimal(iReferPrice * discount + premium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceCarRobbery.setText(StringUtil.formatStringToMoney(String.valueOf(iCarRobberyIns)));
            } else {
                iCarRobberyIns = new BigDecimal(iReferPrice * discount + premium).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceCarRobbery.setText("0");
            }
            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_car_robbery);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        private void calculateGlassSingleInsurance(boolean isCheck) {
            if (selectedSpecMap.containsKey("glass")) {
                // The stored glass rate decides the origin. Only a value that parses exactly to
                // 0.0019f counts as domestic; any other value marks the glass as imported.
                currentGlass = Float.parseFloat(String.valueOf(selectedSpecMap.get("glass")));
                if (currentGlass == 0.0019f){
                    iIsImported = 0;
                } else{
                    iIsImported = 1;
                }
            }
            // The rate is then re-derived from iIsImported and the seat count, so the parsed rate
            // itself is not used. Imported glass is 0.0031 below 6 seats and 0.003 otherwise;
            // domestic is 0.0019.
            if (iIsImported == 1) {
                if (iCurrentSeating < 6) {
                    currentGlass = 0.0031f;
                } else {
                    currentGlass = 0.003f;
                }
            } else {
                currentGlass = 0.0019f;
            }
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_glass_single)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_glass_single));
            if (isCheck) {
                // For example 200000 × 0.0019 = 380 for domestic glass, or 200000 × 0.0031 = 620
                // for imported glass with fewer than 6 seats.
                iGlassSingleIns = new BigDecimal(iReferPrice * currentGlass).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceGlassSingle.setText(StringUtil.formatStringToMoney(String.valueOf(iGlassSingleIns)));
            } else {
                iGlassSingleIns = new BigDecimal(iReferPrice * currentGlass).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceGlassSingle.setText("0");
            }

            String isImported;
            if (currentGlass == 0.0019f){
                isImported = "国产玻璃";
            }else{
                isImported = "进口玻璃";
            }
            tvInsuranceGlassSingleSpec.setText(isImported);

            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_glass_single);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);

        }

        private void calculateSelfIgnitionInsurance(boolean isCheck) {
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_self_ignition)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_self_ignition));
            if (isCheck) {
                // For example 200000 × 0.0015 = 300.
                iSelfIgnitionIns = new BigDecimal(iReferPrice * 0.0015f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceSelfIgnition.setText(StringUtil.formatStringToMoney(String.valueOf(iSelfIgnitionIns)));
            } else {
                iSelfIgnitionIns = new BigDecimal(iReferPrice * 0.0015f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceSelfIgnition.setText("0");
            }
            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_self_ignition);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);

        }

        /**
         * 涉水
         *
         * @param isCheck 默认是否选中
         */
        private void calculateWaterInsurance(boolean isCheck) {
            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_water)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_water));
            if (isCheck) {
                // Derived from the vehicle-loss premium. For example 2185 × 0.05 = 109.25, which
                // rounds to 109.
                iWaterIns = new BigDecimal(iCarLossIns * 0.05f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceWater.setText(StringUtil.formatStringToMoney(String.valueOf(iWaterIns)));
            } else {
                iWaterIns = new BigDecimal(iCarLossIns * 0.05f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tvInsuranceWater.setText("0");
            }
            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_water);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }

        private void calculateCarNickInsurance(boolean isCheck) {
            // Both keys are required, and "car_nick" must parse as an int.
            if (selectedSpecMap.containsKey("car_nick") && selectedSpecMap.containsKey("car_nick_spec")) {
                currentCarNick = Integer.parseInt(String.valueOf(selectedSpecMap.get("car_nick")));
                currentCarNickSpec = String.valueOf(selectedSpecMap.get("car_nick_spec"));
            }
            // Default cover is "5千". The price tier picks the premium: 570 below 300000, 900 from
            // 300000 to below 500000, and 1100 from 500000 up.
            if (currentCarNick == -1 && TextUtils.isEmpty(currentCarNickSpec)) {
                if (iReferPrice < 300000) {
                    currentCarNick = 570;
                } else if (300000 <= iReferPrice && iReferPrice < 500000) {
                    currentCarNick = 900;
                } else {
                    currentCarNick = 1100;
                }
                currentCarNickSpec = "5千";
            } else {
                // As with third-party, labels and values are matched by index, and an unmatched
                // label leaves currentCarNick unchanged.
                String[] carNickSpecs = getResources().getStringArray(R.array.car_nick_insurance_labels);
                String[] carNickValues;
                if (iReferPrice < 300000) {
                    carNickValues = getResources().getStringArray(R.array.car_nick_insurance_values_less_than_30w);
                } else if (300000 <= iReferPrice && iReferPrice < 500000) {
                    carNickValues = getResources().getStringArray(R.array.car_nick_insurance_values_between_30w_50w);
                } else {
                    carNickValues = getResources().getStringArray(R.array.car_nick_insurance_values_greater_than_50w);
                }

                for (int i = 0; i < carNickSpecs.length; i++) {
                    if (carNickSpecs[i].equals(currentCarNickSpec)) {
                        currentCarNick = Integer.parseInt(carNickValues[i]);
                        break;
                    }
                }
            }

            if (checkBoxMap != null && checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_nick)))
                isCheck = checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_nick));
            if (isCheck) {
                iCarNickIns = currentCarNick;
                tvInsuranceCarNick.setText(StringUtil.formatStringToMoney(String.valueOf(iCarNickIns)));
            } else {
                iCarNickIns = currentCarNick;
                tvInsuranceCarNick.setText("0");
            }
            String carNick = TextUtils.concat("赔付", currentCarNickSpec).toString();
            tvInsuranceCarNickSpec.setText(carNick);


            View imgvInsuranceValidity = this.findViewById(R.id.iv_insurance_car_nick);
            imgvInsuranceValidity.setBackgroundResource(isCheck ? R.drawable.car_compare_select_cc_ok : R.drawable.car_compare_select_cc_not);
        }
    }
