/*
 * Shows a car purchase cost breakdown, either full payment or loan, passed in through the
 * launching intent, draws that card into a JPEG on device storage, and lets the user share the
 * image. onCreate reads the result bean and hands it to initView. initView fills the summary and,
 * either at once or after the car image callback, the must-cost and insurance rows, then calls
 * prepareSaveResult. prepareSaveResult shows a progress dialog and posts message 1. The handler
 * then runs saveResultToDevice, which writes the file and posts message 2 or 3 to dismiss the
 * dialog and show a toast. The handler, the dialog and the saved file path are shared between
 * these steps and the share button.
 */
package com.mivanix.maiche.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CalculatorInsuranceBean;
import com.mivanix.maiche.bean.CalculatorMustCostBean;
import com.mivanix.maiche.bean.CalculatorPaymentBean;
import com.mivanix.maiche.bean.CalculatorResultBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@ViewContainer(useIoc = true)
public class CalculatorSaveResultActivity extends BaseAppCompatActivity {

    /**
     * The whole result card; saveResultToDevice draws this view, and its measured width and height
     * set the snapshot size.
     */
    @ViewComponent(id = R.id.layout_calculator_save_result)
    private LinearLayout layoutResult;
    /**
     * Its background drawable switches between the full-payment and loan variants in initView.
     */
    @ViewComponent(id = R.id.layout_save_result_amount_detail)
    private LinearLayout layoutAmountDetail;
    @ViewComponent(id = R.id.iv_calculator_save_result_cancel, clickEventSource = true)
    private ImageView ivCancel;

    @ViewComponent(id = R.id.tv_save_result_total_label)
    private TextView tvTotalLabel;
    @ViewComponent(id = R.id.tv_save_result_total)
    private TextView tvTotal;
    @ViewComponent(id = R.id.tv_save_result_refer_price)
    private TextView tvReferPrice;
    /**
     * Shows the must-cost total with its three-character prefix removed, as in the detail row.
     */
    @ViewComponent(id = R.id.tv_save_result_must_cost)
    private TextView tvMustCost;
    /**
     * Its text is read back by initInsuranceData to decide whether the insurance block is hidden,
     * so it must be set before that method runs.
     */
    @ViewComponent(id = R.id.tv_save_result_insurance)
    private TextView tvInsurance;

    @ViewComponent(id = R.id.tv_save_result_info_item_car_type)
    private TextView tvCarType;
    private SimpleDraweeView img_save_result_info_item_car_type;
    @ViewComponent(id = R.id.tv_save_result_info_item_refer_price)
    private TextView tvItemReferPrice;
    /**
     * This layout and layoutLoanInfo are visible only for a loan result.
     */
    @ViewComponent(id = R.id.layout_save_result_loan_details)
    private LinearLayout layoutLoanDetail;
    @ViewComponent(id = R.id.layout_calculator_save_result_loan_info)
    private LinearLayout layoutLoanInfo;
    @ViewComponent(id = R.id.tv_down_payment_price)
    private TextView tvDownPaymentPrice;
    @ViewComponent(id = R.id.tv_month_cost_label)
    private TextView tvMonthCostLabel;
    @ViewComponent(id = R.id.tv_month_cost)
    private TextView tvMonthCost;
    @ViewComponent(id = R.id.tv_interest)
    private TextView tvInterest;
    @ViewComponent(id = R.id.tv_save_result_info_item_down_payment_rate)
    private TextView tvDownPaymentRate;
    @ViewComponent(id = R.id.tv_save_result_info_item_repayment_year)
    private TextView tvRepaymentYear;
    @ViewComponent(id = R.id.tv_save_result_info_item_loan_rate)
    private TextView tvLoanRate;

    @ViewComponent(id = R.id.tv_save_result_item_must_cost)
    private TextView tvItemMustCost;
    @ViewComponent(id = R.id.tv_save_result_purchase_tax)
    private TextView tvPurchaseTax;
    /**
     * Visible only when the bean's purchase tax rate equals the rate passed in the intent.
     */
    @ViewComponent(id = R.id.iv_save_result_purchase_tax_half)
    private ImageView ivPurchaseTaxHalf;
    @ViewComponent(id = R.id.tv_save_result_force_ins)
    private TextView tvForceIns;
    @ViewComponent(id = R.id.tv_save_result_force_ins_spec)
    private TextView tvForceInsSpec;
    @ViewComponent(id = R.id.tv_save_result_travel_tax)
    private TextView tvTravelTax;
    @ViewComponent(id = R.id.tv_save_result_travel_tax_spec)
    private TextView tvTravelTaxSpec;
    @ViewComponent(id = R.id.tv_save_result_license_fee)
    private TextView tvLicenseFee;

    @ViewComponent(id = R.id.tv_save_result_item_insurance)
    private TextView tvItemInsurance;

    @ViewComponent(id = R.id.v_save_result_insurance_divid_line)
    private View vLine;
    /**
     * The whole insurance breakdown block, hidden when the insurance total is zero.
     */
    @ViewComponent(id = R.id.layout_calculator_save_result_insurance)
    private LinearLayout layoutInsurance;
    /**
     * Each insurance row layout is paired with its amount text, and sometimes a spec text; the row
     * is shown only when isHasItem accepts the amount.
     */
    @ViewComponent(id = R.id.layout_save_result_third)
    private RelativeLayout layoutThird;
    @ViewComponent(id = R.id.tv_save_result_third)
    private TextView tvThird;
    @ViewComponent(id = R.id.tv_save_result_third_spec)
    private TextView tvThirdSpec;
    @ViewComponent(id = R.id.layout_save_result_car_loss)
    private RelativeLayout layoutCarLoss;
    @ViewComponent(id = R.id.tv_save_result_car_loss)
    private TextView tvCarLoss;
    @ViewComponent(id = R.id.layout_save_result_abatement)
    private RelativeLayout layoutAbatement;
    @ViewComponent(id = R.id.tv_save_result_abatement)
    private TextView tvAbatement;
    @ViewComponent(id = R.id.layout_save_result_driver)
    private RelativeLayout layoutDriver;
    @ViewComponent(id = R.id.tv_save_result_driver)
    private TextView tvDriver;
    @ViewComponent(id = R.id.tv_save_result_driver_spec)
    private TextView tvDriverSpec;
    @ViewComponent(id = R.id.layout_save_result_passenger)
    private RelativeLayout layoutPassenger;
    @ViewComponent(id = R.id.tv_save_result_passenger)
    private TextView tvPassenger;
    @ViewComponent(id = R.id.tv_save_result_passenger_spec)
    private TextView tvPassengerSpec;
    @ViewComponent(id = R.id.layout_save_result_car_robbery)
    private RelativeLayout layoutCarRobbery;
    @ViewComponent(id = R.id.tv_save_result_car_robbery)
    private TextView tvCarRobbery;
    @ViewComponent(id = R.id.layout_save_result_glass)
    private RelativeLayout layoutGlassSingle;
    @ViewComponent(id = R.id.tv_save_result_glass_single)
    private TextView tvGlassSingle;
    @ViewComponent(id = R.id.tv_save_result_glass_single_spec)
    private TextView tvGlassSingleSpec;
    @ViewComponent(id = R.id.layout_save_result_self_ignition)
    private RelativeLayout layoutSelfIgnition;
    @ViewComponent(id = R.id.tv_save_result_self_ignition)
    private TextView tvSelfIgnition;
    @ViewComponent(id = R.id.layout_save_result_water)
    private RelativeLayout layoutWater;
    @ViewComponent(id = R.id.tv_save_result_water)
    private TextView tvWater;
    @ViewComponent(id = R.id.layout_save_result_car_nick)
    private RelativeLayout layoutCarNick;
    @ViewComponent(id = R.id.tv_save_result_car_nick)
    private TextView tvCarNick;
    @ViewComponent(id = R.id.tv_save_result_car_nick_spec)
    private TextView tvCarNickSpec;
    @ViewComponent(id = R.id.iv_calculator_save_result_share, clickEventSource = true)
    private ImageView ivShare;

    /**
     * Used in the share message; set from the result bean and may be empty.
     */
    private String carName;
    /**
     * Created on first use and reused, so the loaded bitmap always goes to the same view.
     */
    private ImageUtil.ImageLoadCallBack carPicBitmapCallBack;
    /**
     * Created by prepareSaveResult and dismissed by handler message 2 or 3.
     */
    private ProgressDialog dialog;
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 11;
    /**
     * Set only after the JPEG has been written; until then it is null, and that null value is what
     * shareCalculatorResult passes on.
     */
    private String calculatorResultSavePath;
    /**
     * Defaults to 1 when the intent carries no rate; compared against the bean's rate to show the
     * half-tax icon.
     */
    private float fPurchaseTaxRate;
    /**
     * The analytics event id and map key are chosen in initView from the payment type and used
     * when sharing.
     */
    private String strEventClickId;
    private String strEventClickKey;

    /**
     * Message codes: 1 runs the capture, 2 reports success with the folder path in obj, 3 reports
     * a write failure, and 4 shows a storage-permission notice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    saveResultToDevice();
                    break;
                case 2:
                    // Codes 2 and 3 both close the progress dialog opened by prepareSaveResult
                    // before the toast appears.
                    PopupUtil.dismissDialog(CalculatorSaveResultActivity.this, dialog);
                    PopupUtil.showToast(CalculatorSaveResultActivity.this, "图片已保存至" + msg.obj + " 文件夹");
                    break;
                case 3:
                    PopupUtil.dismissDialog(CalculatorSaveResultActivity.this, dialog);
                    PopupUtil.showToast(CalculatorSaveResultActivity.this, "保存失败，请稍后重试");
                    break;
                // Shows only a toast and does not touch the dialog.
                case 4:
                    PopupUtil.showToast(CalculatorSaveResultActivity.this, "保存失败\n\n请设置允许惠买车访问您的照片/存储空间后，再尝试保存");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_save_result);
        CalculatorResultBean calculatorResultBean = null;
        // The bean arrives as a Serializable extra put there by the static startActivity helper.
        if(getIntent() != null && getIntent().hasExtra("Amount_Detail")){
            calculatorResultBean = (CalculatorResultBean) getIntent().getSerializableExtra("Amount_Detail");
        }
        fPurchaseTaxRate = getIntent().getFloatExtra("purchaseTaxRate", 1f);
        // Without a bean the views stay unfilled and no capture is queued.
        if (calculatorResultBean != null) {
            initView(calculatorResultBean);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops a delayed capture or toast from running against a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        // A null handler makes prepareSaveResult return early when the car image callback arrives
        // late.
        handler = null;
        super.onDestroy();
    }

    /**
     * Fills the result card from the three sub-beans. paymentBean, mustCostBean and insuranceBean
     * must all be non-null. The image snapshot is scheduled only once the card is filled, and,
     * when a car image exists, only after it has loaded or failed to load.
     */
    private void initView(final CalculatorResultBean resultBean) {
        final CalculatorPaymentBean paymentBean = resultBean.getPaymentBean();
        final CalculatorMustCostBean mustCostBean = resultBean.getMustCostBean();
        final CalculatorInsuranceBean insuranceBean = resultBean.getInsuranceBean();
        // An empty down payment marks a full-payment result; any value switches to the loan layout
        // and fills the loan fields.
        if (TextUtils.isEmpty(paymentBean.getDownPayment())) {
            strEventClickId = "Calculator_allpay_click";
            strEventClickKey = "allpay";
            tvTotalLabel.setText("预估全款总价");
            layoutLoanDetail.setVisibility(View.GONE);
            layoutLoanInfo.setVisibility(View.GONE);
            layoutAmountDetail.setBackgroundResource(R.drawable.calculator_full_bg);
        } else {
            strEventClickId = "Calculator_loan_click";
            strEventClickKey = "loan";
            tvTotalLabel.setText("预估贷款总价");
            layoutLoanDetail.setVisibility(View.VISIBLE);
            layoutLoanInfo.setVisibility(View.VISIBLE);
            layoutAmountDetail.setBackgroundResource(R.drawable.calculator_bg);
            tvDownPaymentPrice.setText(paymentBean.getDownPayment());
            tvMonthCostLabel.setText(paymentBean.getMonthCostTitle());
            tvMonthCost.setText(paymentBean.getMonthCost());
            tvInterest.setText(paymentBean.getInterest());

            // Each template is formatted with the value, and its label part is then greyed.
            String strTemp = getResources().getString(R.string.calculator_save_result_basic_info_down_payment);
            SpannableString spannableString = new SpannableString(String.format(strTemp, paymentBean.getDownpaymentRate()));
            // The span covers the characters before "%s". Because the format only replaces text
            // from that point on, the prefix keeps the same length. For a template "Rate: %s",
            // indexOf gives 6, so "Rate: " is grey and the value keeps the default colour. The
            // template must contain "%s", or indexOf returns -1 and setSpan throws.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8F9BB2")), 0, strTemp.indexOf("%s"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDownPaymentRate.setText(spannableString);
            strTemp = getResources().getString(R.string.calculator_save_result_basic_info_repayment_year);
            SpannableString spannableRepaymentYear = new SpannableString(String.format(strTemp, paymentBean.getRepaymentYear()));
            spannableRepaymentYear.setSpan(new ForegroundColorSpan(Color.parseColor("#8F9BB2")), 0, strTemp.indexOf("%s"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRepaymentYear.setText(spannableRepaymentYear);
            strTemp = getResources().getString(R.string.calculator_save_result_basic_info_loan_rate);
            SpannableString spannableLoanRate = new SpannableString(String.format(strTemp, paymentBean.getLoanRate()));
            spannableLoanRate.setSpan(new ForegroundColorSpan(Color.parseColor("#8F9BB2")), 0, strTemp.indexOf("%s"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvLoanRate.setText(spannableLoanRate);
        }
        // These summary lines are set for both payment types.
        tvTotal.setText(paymentBean.getTotalAmount());
        tvReferPrice.setText(resultBean.getReferPrice());
        // The bean strings carry a three-character prefix that is cut here; "合计 0" becomes "0".
        tvMustCost.setText(mustCostBean.getMustCost().substring(3));
        tvInsurance.setText(insuranceBean.getInsurance().substring(3));

        carName = resultBean.getCarName();
        if(TextUtils.isEmpty(carName)){
            tvCarType.setVisibility(View.GONE);
        }else{
            // The car line is built with the same grey-label span as the loan fields.
            String strTemp = getResources().getString(R.string.calculator_save_result_basic_info_car);
            SpannableString spannableString = new SpannableString(String.format(strTemp, resultBean.getCarName()));
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8F9BB2")), 0, strTemp.indexOf("%s"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCarType.setText(spannableString);
            tvCarType.setVisibility(View.VISIBLE);
        }
        // The image view is shown whenever a path exists, even before the bitmap arrives.
        if(TextUtils.isEmpty(resultBean.getImgPath())){
            img_save_result_info_item_car_type.setVisibility(View.GONE);
        }else{
            img_save_result_info_item_car_type.setVisibility(View.VISIBLE);
        }

        // The refer price appears twice: as plain text in the summary and as a labelled line in
        // the info block.
        String strTemp = getResources().getString(R.string.calculator_save_result_basic_info_refer_price);
        SpannableString spannableString = new SpannableString(String.format(strTemp, resultBean.getReferPrice()));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8F9BB2")), 0, strTemp.indexOf("%s"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvItemReferPrice.setText(spannableString);

        // Without an image the detail rows are filled and the capture is queued at once. With an
        // image, both wait for the bitmap callback, so the picture is included in the snapshot; an
        // image that fails to load is left out of it.
        if(TextUtils.isEmpty(resultBean.getImgPath())){
            initMustCostData(mustCostBean);
            initInsuranceData(insuranceBean);
            prepareSaveResult();
        }else{
            // Reusing the callback keeps a single instance across repeated initView calls.
            if (carPicBitmapCallBack == null) {
                carPicBitmapCallBack = new ImageUtil.ImageLoadCallBack() {
                    @Override
                    public void onSucess(Bitmap bitmap) {
                        img_save_result_info_item_car_type.setImageBitmap(bitmap);
                        initMustCostData(mustCostBean);
                        initInsuranceData(insuranceBean);
                        prepareSaveResult();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        initMustCostData(mustCostBean);
                        initInsuranceData(insuranceBean);
                        prepareSaveResult();
                    }
                };
            }
            // The load is asynchronous, and one of the two callback methods continues the setup.
            ImageUtil.loadBitMap(MaiCheApplication.mApp, resultBean.getImgPath(), carPicBitmapCallBack);
        }
    }

    /**
     * Fills the must-cost detail rows. The half-tax icon depends on fPurchaseTaxRate, which
     * onCreate sets before initView runs.
     */
    private void initMustCostData(CalculatorMustCostBean bean){
        tvItemMustCost.setText(bean.getMustCost().substring(3));
        tvPurchaseTax.setText(bean.getPurchaseTax());
        // An exact float comparison: the icon shows only when both rates are the identical float
        // value.
        if(bean.getPurchaseTaxRate() == fPurchaseTaxRate) {
            ivPurchaseTaxHalf.setVisibility(View.VISIBLE);
        }else{
            ivPurchaseTaxHalf.setVisibility(View.GONE);
        }
        tvForceIns.setText(bean.getForceIns());
        // Spec texts are wrapped in parentheses; an empty spec still shows "()".
        tvForceInsSpec.setText(TextUtils.concat("(", bean.getForceInsSpec(), ")"));
        tvTravelTax.setText(bean.getTravelTax());
        tvTravelTaxSpec.setText(TextUtils.concat("(", bean.getTravelTaxSpec(), ")"));
        tvLicenseFee.setText(bean.getLicenseFee());
    }

    /**
     * Hides the insurance block when the total is zero. Otherwise it fills every insurance row and
     * hides each row whose amount isHasItem rejects.
     */
    private void initInsuranceData(CalculatorInsuranceBean bean){
        layoutInsurance.setVisibility(View.VISIBLE);
        tvItemInsurance.setText(bean.getInsurance().substring(3));
        // Either test is enough to hide the block. The second reads the summary text that initView
        // set from the same bean after cutting its prefix.
        if(bean.getInsurance().equals("合计 0") || tvInsurance.getText().toString().equals("0")){
            layoutInsurance.setVisibility(View.GONE);
        }else{
            layoutInsurance.setVisibility(View.VISIBLE);
            tvThird.setText(bean.getThird());
            tvThirdSpec.setText(TextUtils.concat("(", bean.getThirdSpec(), ")"));
            // The row text is set even when the row is hidden, so only visibility decides what the
            // snapshot shows.
            layoutThird.setVisibility(isHasItem(bean.getThird()) ? View.VISIBLE : View.GONE);

            tvCarLoss.setText(bean.getCarLoss());
            layoutCarLoss.setVisibility(isHasItem(bean.getCarLoss()) ? View.VISIBLE : View.GONE);
            tvAbatement.setText(bean.getAbatement());
            layoutAbatement.setVisibility(isHasItem(bean.getAbatement()) ? View.VISIBLE : View.GONE);

            tvDriver.setText(bean.getDriver());
            tvDriverSpec.setText(TextUtils.concat("(", bean.getDriverSpec(), ")"));
            layoutDriver.setVisibility(isHasItem(bean.getDriver()) ? View.VISIBLE : View.GONE);
            tvPassenger.setText(bean.getPassenger());
            tvPassengerSpec.setText(TextUtils.concat("(", bean.getPassengerSpec(), ")"));
            layoutPassenger.setVisibility(isHasItem(bean.getPassenger()) ? View.VISIBLE : View.GONE);
            tvCarRobbery.setText(bean.getCarRobbery());
            layoutCarRobbery.setVisibility(isHasItem(bean.getCarRobbery()) ? View.VISIBLE : View.GONE);

            tvGlassSingle.setText(bean.getGlassSingle());
            tvGlassSingleSpec.setText(TextUtils.concat("(", bean.getGlassSingleSpec(), ")"));
            layoutGlassSingle.setVisibility(isHasItem(bean.getGlassSingle()) ? View.VISIBLE : View.GONE);
            tvSelfIgnition.setText(bean.getSelfIgnition());
            layoutSelfIgnition.setVisibility(isHasItem(bean.getSelfIgnition()) ? View.VISIBLE : View.GONE);
            tvWater.setText(bean.getWater());
            layoutWater.setVisibility(isHasItem(bean.getWater()) ? View.VISIBLE : View.GONE);
            tvCarNick.setText(bean.getCarNick());
            tvCarNickSpec.setText(TextUtils.concat("(", bean.getCarNickSpec(), ")"));
            layoutCarNick.setVisibility(isHasItem(bean.getCarNick()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Logs a click event, then opens ShareActivity as an image share with the saved JPEG path, a
     * message built from carName, and a link read from resources.
     */
    private void shareCalculatorResult() {
        Map<String, String> map = new HashMap<>();
        // The key and id come from initView: "allpay" or "loan" with the matching event id.
        map.put(strEventClickKey, "分享");
        StatisticalCollection.onEventEx(this, strEventClickId, map, CalnenixDC.WTEventType.Click, CalculatorSaveResultActivity.class.getName());
        String content = "我正在惠买车购买" + carName + "，小伙伴们一起来买车吧~";
        String webpageUrl = Tool.getString(R.string.share_wx_tourl);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("Content", content);
        // Holds the file from the last successful save; if the user shares before that save
        // finishes, the value is null.
        intent.putExtra("PicFilePath", calculatorResultSavePath);
        intent.putExtra("LinkURL", webpageUrl);
        // 1 marks this share as image-based for ShareActivity.
        intent.putExtra("IsImageShare", 1);
        startActivity(intent);
    }

    /**
     * Shows a non-cancelable progress dialog and queues message 1, which runs the capture two
     * seconds later. The delay gives the layout time to be measured. If the measured width or
     * height were still 0, Bitmap.createBitmap would throw. The car image can arrive after the
     * screen is gone, when onDestroy has cleared the handler; nothing is then shown or queued.
     */
    private void prepareSaveResult(){
        if (handler == null) {
            return;
        }
        dialog = PopupUtil.createProgressDialog(this, "正在生成计算明细", false);
        dialog.show();
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Runs on the main thread from message 1. It draws layoutResult into a bitmap, writes it as
     * JPEG into the first usable folder, and asks the media scanner to index it. It then posts
     * message 2 or 3, one second later, to close the dialog and show the outcome.
     */
    private void saveResultToDevice() {
        // The name is built from a date-time pattern at one-second resolution, so two saves within
        // the same second write to the same file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0);
        String fileName = TextUtils.concat("screenshot", "_", sdf.format(cal.getTime()), ".jpg").toString();

        //将计算结果布局绘制为图片
        Bitmap returnedBitmap = Bitmap.createBitmap(layoutResult.getMeasuredWidth(), layoutResult.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Painting the background or white first matters because JPEG has no alpha: transparent
        // pixels would otherwise come out black.
        Drawable bgDrawable = layoutResult.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        layoutResult.draw(canvas);

        String path = null;
        // Folder order: the public Pictures directory with a maiche subfolder, then a maiche
        // folder at the external storage root if the storage is mounted, then the app's internal
        // cache directory.
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picDir != null && picDir.isDirectory()) {
            path = picDir.getPath() + "/maiche/";
            File file = new File(path);
            // The mkdirs result is not checked; if the folder cannot be created, opening the
            // stream fails and the catch posts message 3.
            if (file == null || !file.exists()) {
                file.mkdirs();
            }
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/maiche/";
            File externalCacheDir = new File(filePath);
            if (!externalCacheDir.exists()) {
                externalCacheDir.mkdirs();
            }
            path = externalCacheDir.getPath();
        }
        // Falls back to internal cache when external storage is not mounted.
        if(path == null){
            path = getCacheDir().getPath();
        }

        Logger.i("CalculatorSaveResultActivity","@@ path=" + path);
        // The same path string is later sent as msg.obj, so the success toast names the folder,
        // not the file.
        File imageFile = new File(path, fileName);
        try {
            // Quality 100 is the maximum JPEG quality; flush and close must finish before the path
            // is published and scanned.
            FileOutputStream oStream = new FileOutputStream(imageFile);
            returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
            oStream.flush();
            oStream.close();
            imageFile.length();
            calculatorResultSavePath = imageFile.getPath();
            Logger.e("CalculatorSaveResultActivity","saveResultToDevice imagFile.getPath()-------->" + calculatorResultSavePath);

            // The scan broadcast with a file URI asks the media scanner to index the new image so
            // it can appear in the gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + calculatorResultSavePath);
            intent.setData(uri);
            sendBroadcast(intent);

            // The handler is still set here because this code runs inside its own message and
            // onDestroy clears pending messages first.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = path;
            handler.sendMessageDelayed(msg, 1000);
        } catch (IOException e) {
            Logger.e("CalculatorSaveResultActivity","saveResultToDevice-------->" + e.toString());
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(3, 1000);
        } finally {
            try{
                if(returnedBitmap != null){
                    returnedBitmap.recycle();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Accepts an amount only if it is non-empty, not "0" and does not start with "-". For example,
     * "350" is shown, while "0", "--" and "-120" are hidden; "--" is also caught by the startsWith
     * test.
     */
    private boolean isHasItem(String itemData){
        return !TextUtils.isEmpty(itemData) && !itemData.equals("0") && !itemData.equals("--") && !itemData.startsWith("-");
    }

    /**
     * Entry point for callers: puts the bean under the same "Amount_Detail" key that onCreate
     * reads, and the rate under "purchaseTaxRate".
     */
    public static void startActivity(Context context, CalculatorResultBean calculatorResultBean, float fPurchaseTaxRate){
        Intent intent = new Intent(context, CalculatorSaveResultActivity.class);
        intent.putExtra("Amount_Detail", calculatorResultBean);
        intent.putExtra("purchaseTaxRate", fPurchaseTaxRate);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == ivCancel) {
            finish();
        }else if(v == ivShare){
            shareCalculatorResult();
        }
    }

    /**
     * Tags this page's info with the city id stored under the "CITY_ID" preference.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }
}
