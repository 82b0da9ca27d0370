package com.mivanix.maiche.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CalculationCarBean;
import com.mivanix.maiche.bean.CalculatorInsuranceBean;
import com.mivanix.maiche.bean.CalculatorMustCostBean;
import com.mivanix.maiche.bean.CalculatorPaymentBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.CalculatorCountView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购车计算器
 */
@ViewContainer(useIoc = true)
public class CalculatorActivity extends BaseAppCompatActivity implements
        SeekBar.OnSeekBarChangeListener {



    private enum CalculatorType {
        FULL, LOAN
    }

    private enum CalculatorStatus {
        INIT, CALCULATE
    }

    private int downRepaymentPeriod;//贷款期数
    private float downPaymentRatio;//首付比例
    private float loaning_rate;//贷款利率


    private LinearLayout layoutRecommendCars;
    private LinearLayout layoutItemRecommend;

    private int iReferPrice;//车型的参考价格
    private int iShowReferPrice;//显示在界面上的参考价格


    private float fRealExhaust;//属性排气量,有可能为0
    private float fCurrentExhaust;//当前排气量
    private float fPurchaseTaxRate;//购置税率

    private int iRealSeatCount;//属性座位数量,有可能为0
    private int iCurrentSeating;//当前座位数量

    private int iIsImported;

    private EditText etLicenseFee;//登记费

    private String  strCarShowName;//界面显示的车型名称
    private String  strCarId;//内部id
    private String  strSerialId;//车系id
    private String   strImagePath;//车型图片路径

    private TextView tvTravelTaxSpec;

    private TextView tvForceInsSpec;

    private HashMap<String, Boolean> checkBoxMap;//checkbox状态集合

    private TabLayout tabInsuranceSelect;

    private CalculatorCountView tvTotalAmount;

    private TextView tvInitCalculate;

    private TextView tvDownPaymentPrice;
    private TextView tvMonthCost;
    private TextView tvMonthCostTitle;
    private TextView tvInterest;
    // 统计代码
    private String strEventClickId;
    private String strEventClickKey;

    /**  计算器类型 */
    private CalculatorType mCalculatorType = CalculatorType.FULL;

    /**
     * 计算状态
     */
    private CalculatorStatus mCalculatorStatus ;

    /**
     * 选车了之后填充数据
     * @param datas
     */
    private  void fillRecommendDatas(JSONArray datas)
    {

        // Fewer than two recommendations hides the whole section, so a single item is never shown.
        // Old rows are removed so a stale list cannot remain.
        if(datas == null || datas.length()<2)
        {
            layoutRecommendCars.setVisibility(View.GONE);
            layoutItemRecommend.removeAllViews();
            return ;
        }
        try {
            layoutItemRecommend.removeAllViews();

            for (int i = 0; i < datas.length(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_calculator_recommend,null);
                TextView serialName = (TextView) itemView.findViewById(R.id.tv_calculator_item_recommend_serialName);
                TextView tvfinance = (TextView) itemView.findViewById(R.id.tv_calculator_item_recommend_finance);

                SimpleDraweeView recommendImg = (SimpleDraweeView) itemView.findViewById(R.id.sdv_calculator_item_recommend);
                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The item width is two sevenths of the screen after the 122dp margin. For
                // example, on a 1080px screen at 3x density, 122dp is 366px, so (1080-366)*2/7 =
                // 204px with integer division.
                vp.width= (DeviceUtil.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.margin_122dp))* 2 / 7;

                // The last item gets a 32dp right margin and the others 30dp. The first item also
                // gets a 32dp left margin, so the row is padded at both ends.
                if(i == datas.length()-1)
                {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                }
                else
                {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_30dp);
                }

                if(i == 0)
                {
                    vp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                }
                itemView.setLayoutParams(vp);

                ViewGroup.LayoutParams lp = recommendImg.getLayoutParams();
                // The image uses the same width as its item. With the 3:2 aspect ratio below, a
                // 204px width gives a 136px height.
                lp.width = (DeviceUtil.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.margin_122dp)) * 2 / 7;

                recommendImg.setLayoutParams(lp);
                recommendImg.setAspectRatio(3 / 2.0f);
                recommendImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

                // A malformed entry throws JSONException. The catch below then clears rows already
                // added and hides the section, so a list is never half shown.
                JSONObject item = datas.getJSONObject(i);
                if (item.has("Title")
                        && !TextUtils.isEmpty(item.getString("Title")))
                {
                    serialName.setText(item.getString("Title"));
                }

                if(item.has("SecTitle") && !TextUtils.isEmpty(item.getString("SecTitle")))
                {
                    tvfinance.setText(item.getString("SecTitle"));
                    tvfinance.setVisibility(View.VISIBLE);
                }else
                {
                    tvfinance.setVisibility(View.GONE);
                }
                // ImgUrl is passed on even when empty. Only its presence is checked.
                if(item.has("ImgUrl"))
                {
                    BitmapHelp.display(recommendImg, item.getString("ImgUrl"));
                }
                if(item.has("LinkUrl") && !TextUtils.isEmpty(item.getString("LinkUrl")))
                {
                    final String linkUrl = item.getString("LinkUrl");
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rapid repeat taps are ignored so the link is not opened, or counted,
                            // twice.
                            if (!Tool.isFastDoubleClick())
                            {
                                Map<String, String> keyValue = new HashMap<>();
                                keyValue.put(strEventClickKey, "推荐车型");

                                StatisticalCollection.onEventEx(CalculatorActivity.this, strEventClickId, keyValue, CalnenixDC.WTEventType.Click, CalculatorActivity.class.getName());
                                Tool.showActivityByURI(CalculatorActivity.this, linkUrl);
                            }
                        }
                    });
                }
                layoutItemRecommend.addView(itemView);

            }
            layoutRecommendCars.setVisibility(View.VISIBLE);

        }catch (JSONException je)
        {
            Logger.e("CalculatorActivityV2", "fillRecommendDatas:" + je.toString());
            layoutRecommendCars.setVisibility(View.GONE);
            layoutItemRecommend.removeAllViews();
        }


    }
    private TextView tvForceIns;
    private TextView tvTravelTax;
    private TextView tvPurchaseTax;
    private TextView tvMustCostTotalAmount;
    private TextView tvInsuranceTotalAmount;

    private TextView tvInsuranceThird;
    private TextView tvInsuranceThirdSpec;
    private TextView tvInsuranceCarLoss;
    private TextView tvInsuranceAbatement;
    private TextView tvInsuranceDriver;
    private TextView tvInsuranceDriverSpec;
    private TextView tvInsurancePassenger;
    private TextView tvInsurancePassengerSpec;
    private TextView tvInsuranceCarRobbery;
    private TextView tvInsuranceGlassSingle;
    private TextView tvInsuranceGlassSingleSpec;
    private TextView tvInsuranceSelfIgnition;
    private TextView tvInsuranceWater;
    private TextView tvInsuranceCarNick;
    private TextView tvInsuranceCarNickSpec;
    private int iLicenseFee;//登记费用
    /**
     * Clickability changes together with the look, so a grey button never accepts taps.
     */
    private void setCalculatorButtonIsOk(boolean flag)//设置计算按钮是否可用
    {
        if(flag)//可用
        {
            tvInitCalculate.setTextColor(getResources().getColor(R.color.white));
            tvInitCalculate.setBackgroundResource(R.drawable.calcutator_carinfo_btn_selector);
            tvInitCalculate.setClickable(true);
        }
        else//不可用
        {
            tvInitCalculate.setTextColor(Color.parseColor("#B1B1B1"));
            tvInitCalculate.setBackgroundResource(R.drawable.calculator_do_calculate_disable);
            tvInitCalculate.setClickable(false);
        }
    }

    private void selectCar()
    {
        Intent comallIntent = Tool.getGeneralChooseCarIntent(this);
        comallIntent.putExtra("selectType", 2);
        comallIntent.putExtra("isCompare", false);
        comallIntent.putExtra("isCalculator", true);
        comallIntent.putExtra("titleName", "选择品牌");
        comallIntent.putExtra("SelectCar_Type", "CALCULATOR_SELECTCAR");
        // The request code 1010 must match the check in onActivityResult, or the chosen car is
        // ignored.
        startActivityForResult(comallIntent, 1010);
    }

    /**
     * 保存购车计算器车系选择记录
     * @param serialID
     * @param serialShowName
     * @param imagePath
     */
    private void saveCalculationData(String serialID,String serialShowName,String imagePath)
    {
        CalculationCarBean calculationCarBean = new CalculationCarBean();

        calculationCarBean.setSerialID(serialID);
        calculationCarBean.setSerialShowName(serialShowName);
        calculationCarBean.setImagePath(imagePath);

        calculationCarBean.setCarID(strCarId);
        calculationCarBean.setCarName(strCarShowName);
        calculationCarBean.setCarReferPrice(Integer.toString(iReferPrice));

        calculationCarBean.setSeatCount(Integer.toString(iRealSeatCount));
        calculationCarBean.setCarExhaust(String.valueOf(fRealExhaust));
        calculationCarBean.setIsImported(Integer.toString(iIsImported));

        CarBasicImpl.getInstance(this).saveCalculationCar(calculationCarBean);
    }

    /**
     * Returns -10 when the text is null or not an integer, the same marker onActivityResult uses
     * for a missing seat count.
     */
    private int getFormatSeatCount(String strSeatCount)
    {
        int iSeatCount = -10;
        try
        {

            iSeatCount = Integer.parseInt(strSeatCount);
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        }
        return iSeatCount;
    }

    /**
     * 设置 tablayout 的 indicator 的宽度
     */
    private void setUpIndicatorWidth() {
        // This reads the private field "mTabStrip" by reflection. getDeclaredField looks only at
        // the exact runtime class, so a TabLayout subclass or a library without that field leaves
        // tabStrip null, and the method returns without changing the tabs.
        Class<?> tabLayout = tabInsuranceSelect.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }


        LinearLayout llTab = null;
        try {
            if (tabStrip != null) {
                llTab = (LinearLayout) tabStrip.get(tabInsuranceSelect);
            }
            if (llTab == null) {
                return;
            }

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 makes every tab share the strip equally. The start and end
                // margins then narrow each tab, and with it the indicator.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // setMarginStart and setMarginEnd exist only from API 17, so older devices keep
                // equal tabs without the inset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.margin_56dp));
                    params.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.margin_56dp));
                }
                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算器选车型回来
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is used only for an OK result with this request code. On any other result it may be
        // null.
        if(resultCode == RESULT_OK && requestCode == 1010)
        {
            strCarId = data.getStringExtra("carId");
            String carName = data.getStringExtra("carName");
            String serialShowName = data.getStringExtra("serialShowName");
            // serialName is the fallback when serialShowName is missing. The display name is the
            // series name followed by the car name.
            if(Tool.strIsNull(serialShowName))//没有serialShowName时取serialName
            {
                serialShowName = data.getStringExtra("serialName");
            }
            strCarShowName = TextUtils.concat(serialShowName, carName).toString();
            strSerialId = data.getStringExtra("serialId");

            if(data.getStringExtra("carReferPrice") !=null)
            {
                // The reference price arrives in units of ten thousand yuan and is stored in whole
                // yuan. For example, "12.58" gives 125800. The float product can land a hair off,
                // such as 125799.99, so it is rounded half-up to the nearest yuan before it is
                // truncated to int. A non-numeric extra throws NumberFormatException here.
                iReferPrice = new BigDecimal(Float.parseFloat(data.getStringExtra("carReferPrice")) * 10000.0f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();//四舍五入取整数位
                iShowReferPrice = iReferPrice;
            }

            String strExhaust = data.getStringExtra("exhaust");
            // An empty exhaust defaults to 1.5, and a stored value of zero or less also uses 1.5
            // for calculation. fRealExhaust keeps the raw figure, which may be 0, so the saved
            // record matches what the car list sent.
            fRealExhaust = TextUtils.isEmpty(strExhaust)? 1.5f : Float.parseFloat(strExhaust);
            fCurrentExhaust = fRealExhaust <= 0f? 1.5f : fRealExhaust;
            String strSeatCount = data.getStringExtra("seatCount");
            // An empty seat count is stored as -10, the same marker getFormatSeatCount returns on
            // bad input. Any value of zero or less then falls back to 5 seats for the calculation,
            // while the real value is kept for saveCalculationData.
            iRealSeatCount = TextUtils.isEmpty(strSeatCount)? -10 : Integer.parseInt(strSeatCount);
            iCurrentSeating = iRealSeatCount <= 0? 5 : iRealSeatCount;

            String strIsImported = data.getStringExtra("isImported");
            iIsImported = TextUtils.isEmpty(strIsImported) ? 0 : Integer.parseInt(strIsImported);


            /*选择车型后再读取config配置参数*/
            strImagePath = data.getStringExtra("imagePath");
            strCarShowName = TextUtils.concat(serialShowName, carName).toString();
            // The config is read only while the fee is negative, so a fee already set survives a
            // later car reselection. The config default is "500" and must parse as an int.
            if (iLicenseFee < 0) {
                String LicenseFeeTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_licensefee", "500", OrderImpl.getInstance(this).getConfigDao());
                iLicenseFee = Integer.parseInt(LicenseFeeTemp);
            }
            // The purchase tax rate is loaded only while it is not positive, defaulting to "1.0".
            // A positive rate is kept across reselections.
            if (fPurchaseTaxRate <= 0f) {
                String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "calc_purchasetaxrate", "1.0", OrderImpl.getInstance(this).getConfigDao());
                fPurchaseTaxRate = Float.parseFloat(strTemp);
            }


            saveCalculationData(strSerialId, serialShowName, strImagePath);

            // Choosing a car moves the calculator out of INIT before the active calculator view is
            // shown.
            mCalculatorStatus = CalculatorStatus.CALCULATE;

            // 显示计算器
            if (mCalculatorType==CalculatorType.FULL){
                showFullCalculator();
            }else {
                showLoanCalculator();
            }


            // An empty car id is reported as "-1" together with the displayed reference price.
            if(TextUtils.isEmpty(strCarId))
            {
                StatisticalCollection.collectCarCalcDetail("-1", String.valueOf(iShowReferPrice));
            }
            else
            {
                StatisticalCollection.collectCarCalcDetail(strCarId, String.valueOf(iShowReferPrice));

            }
            getCarSaleInfo();//请求推荐车型等信息
        }
    }

    private void startKeyboard(EditText editText) {
        if (editText != null) {
            editText.setCursorVisible(true);
            editText.setEnabled(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//打开键盘
            // toggleSoftInput flips the keyboard state, so calling this while the keyboard is
            // already up hides it.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            // The cursor moves to the end of existing text so typing appends. Empty text is
            // skipped.
            if(!TextUtils.isEmpty(editText.getText().toString())){
                editText.setSelection(editText.getText().toString().length());
            }
        }
    }

    /**
     * 付款数据
     */
    private CalculatorPaymentBean getPaymentDetail()
    {
        CalculatorPaymentBean paymentBean = new CalculatorPaymentBean();
        // All amounts are copied from the displayed text, so the bean matches what the screen
        // shows rather than a fresh calculation.
        paymentBean.setTotalAmount(tvTotalAmount.getText().toString());

        if(mCalculatorType==CalculatorType.LOAN)
        {
            paymentBean.setDownPayment(tvDownPaymentPrice.getText().toString());
            // downPaymentRatio is a fraction, so 0.3 gives "30%".
            paymentBean.setDownpaymentRate(  Math.round(downPaymentRatio*100)+"%");
            paymentBean.setMonthCost(tvMonthCost.getText().toString());
            paymentBean.setMonthCostTitle(tvMonthCostTitle.getText().toString());
            paymentBean.setInterest(tvInterest.getText().toString());

            paymentBean.setRepaymentYear(String.valueOf(downRepaymentPeriod) + "年");
            // loaning_rate is already a percentage, so 4.9 gives "4.9%". The period is shown in
            // years.
            paymentBean.setLoanRate(String.valueOf(loaning_rate)+ "%");

        }else
        {
            // A full payment has no loan fields. The month cost title is not cleared here.
            paymentBean.setDownPayment(null);
            paymentBean.setDownpaymentRate(null);
            paymentBean.setMonthCost(null);
            paymentBean.setInterest(null);
            paymentBean.setRepaymentYear(null);
            paymentBean.setLoanRate(null);
        }
        return paymentBean;
    }
    /**
     * 一次性支付页数据
     */
    public CalculatorMustCostBean getMustCostDetail()
    {
        CalculatorMustCostBean mustCostBean = new CalculatorMustCostBean();
        mustCostBean.setMustCost(tvMustCostTotalAmount.getText().toString());
        mustCostBean.setPurchaseTax(tvPurchaseTax.getText().toString());
        // The rate is passed as a number, while the other fields are passed as displayed text.
        mustCostBean.setPurchaseTaxRate(fPurchaseTaxRate);
        mustCostBean.setForceIns(tvForceIns.getText().toString());
        mustCostBean.setForceInsSpec(tvForceInsSpec.getText().toString());
        mustCostBean.setTravelTax(tvTravelTax.getText().toString());
        mustCostBean.setTravelTaxSpec(tvTravelTaxSpec.getText().toString());
        mustCostBean.setLicenseFee(etLicenseFee.getText().toString());
        return mustCostBean;
    }
    /**
     * 保险数据
     */
    public CalculatorInsuranceBean getInsuranceDetail()
    {
        CalculatorInsuranceBean insuranceBean = new CalculatorInsuranceBean();
        insuranceBean.setInsurance(tvInsuranceTotalAmount.getText().toString());

        // checkBoxMap is keyed by the view id as a String. A missing key means the option is not
        // offered, and a false value means it is unselected. A present key must map to a non-null
        // Boolean, because unboxing null throws.
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_third)))
        {
            //不存在三者险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_third)))
        {
            //存在且被选中
            insuranceBean.setThird(tvInsuranceThird.getText().toString());
            insuranceBean.setThirdSpec(tvInsuranceThirdSpec.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_loss)))
        {
            //不存在车损险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_loss)))
        {
            //存在且被选中
            insuranceBean.setCarLoss(tvInsuranceCarLoss.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_abatement)))
        {
            //不存在不计免赔选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_abatement)))
        {
            //存在且被选中
            insuranceBean.setAbatement(tvInsuranceAbatement.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_driver)))
        {
            //不存在司机险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_driver)))
        {
            //存在且被选中
            insuranceBean.setDriver(tvInsuranceDriver.getText().toString());
            insuranceBean.setDriverSpec(tvInsuranceDriverSpec.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_passenger)))
        {
            //不存在乘客险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_passenger)))
        {
            //存在且被选中
            insuranceBean.setPassenger(tvInsurancePassenger.getText().toString());
            insuranceBean.setPassengerSpec(tvInsurancePassengerSpec.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_robbery)))
        {
            //不存在盗抢险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_robbery)))
        {
            //存在且被选中
            insuranceBean.setCarRobbery(tvInsuranceCarRobbery.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_glass_single)))
        {
            //不存在玻璃单独破碎险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_glass_single)))
        {
            //存在且被选中
            insuranceBean.setGlassSingle(tvInsuranceGlassSingle.getText().toString());
            insuranceBean.setGlassSingleSpec(tvInsuranceGlassSingleSpec.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_self_ignition)))
        {
            //不存在自燃险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_self_ignition)))
        {
            //存在且被选中
            insuranceBean.setSelfIgnition(tvInsuranceSelfIgnition.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_water)))
        {
            //不存在水险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_water)))
        {
            //存在且被选中
            insuranceBean.setWater(tvInsuranceWater.getText().toString());
        }
        if (!checkBoxMap.containsKey(String.valueOf(R.id.iv_insurance_car_nick)))
        {
            //不存在车身划痕险选项
        }
        else if (checkBoxMap.get(String.valueOf(R.id.iv_insurance_car_nick)))
        {
            //存在且被选中
            insuranceBean.setCarNick(tvInsuranceCarNick.getText().toString());
            insuranceBean.setCarNickSpec(tvInsuranceCarNickSpec.getText().toString());
        }
        return insuranceBean;
    }
}
