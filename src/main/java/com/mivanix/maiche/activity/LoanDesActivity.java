/*
 * Displays a maintenance-package offer page and a pop-up that explains the discount subsidy.
 * loadMaintPackage sends a GET request with the car, dealer and client-version parameters. Its
 * callback hands a successful JSON response to setParams, which turns the service count, discount,
 * sale price and original price into styled text in three TextView fields. Tapping the subsidy
 * button runs a static chain: setDialogParams fills an inflated content view with a styled line
 * and a small table, then showExplainDialog wraps that view in a titled, full-width dialog.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ViewContainer(useIoc = true)
public class LoanDesActivity extends BaseMaiCheFragmentActivity implements
        View.OnClickListener {
    // 取消
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    @ViewComponent(clickEventSource = true, id = R.id.loan_des_discount_subsidy_btn)
    private TextView loanDesBtn;

    @ViewComponent(clickEventSource = true, id = R.id.loan_des_upkeep_nums)
    private TextView loanDesNumsTv;

    @ViewComponent(clickEventSource = true, id = R.id.loan_des_price_test)
    private TextView loanDesPriceTv;

    @ViewComponent(clickEventSource = true, id = R.id.loan_des_sum_test)
    private TextView loanDesSumTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardetail_loandes);
    }

    /**
     * Builds the same three styled lines as setParams, but from fixed sample values, with a 16dp
     * size on the amount instead of 20dp.
     */
    private void test() {
        String loanDesNumsStr = "8次保养套餐，仅需5.0折";
        SpannableString spanLoanDesNums = new SpannableString(loanDesNumsStr);
        spanLoanDesNums.setSpan(
                new BackgroundColorSpan(getResources().getColor(R.color.orange_v20)), "8".length() + 8,
                spanLoanDesNums.length() - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanLoanDesNums.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.white)), "8".length() + 8,
                spanLoanDesNums.length() - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        loanDesNumsTv.append(spanLoanDesNums);

        String loanDesSumStr = "易鑫车贷专享:" + Tool.getRMBSymbol() + "900";
        SpannableString spannableLoanDesSum = new SpannableString(loanDesSumStr);
        spannableLoanDesSum.setSpan(
                new AbsoluteSizeSpan(16, true),
                7,
                loanDesSumStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loanDesSumTv.append(spannableLoanDesSum);

        String loanDesPriceStr = "原价:8971";
        SpannableString spanLoanDesPrice = new SpannableString(loanDesPriceStr);
        spanLoanDesPrice.setSpan(new StrikethroughSpan(), 0, loanDesPriceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        loanDesPriceTv.append(spanLoanDesPrice);
    }

    /**
     * The base class sees every click first. Here only the cancel and subsidy buttons act. Clicks
     * on the other clickable text fields reach no branch in this method.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btn_cancel)
            finish();
        else if (v == loanDesBtn) {
            showDiscountSubsidyExplainDialog(LoanDesActivity.this);
        }

    }

    /**
     * Both identifier parameters are sent as empty strings, and the response is delivered to
     * loadMaintPackageCallBack rather than returned.
     */
    public void loadMaintPackage() {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this,
                loadMaintPackageCallBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CarId", "");
        params.put("DealerId", "");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GETMAINTPACKAGE_URL, params, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * The callback routes a successful response to setParams. The two error paths log the message
     * and show a toast. onFailure shows the generic network-error string, while onResultError
     * shows the message returned with the result error.
     */
    private RESTCallBack<JSONObject> loadMaintPackageCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onStopped() {

        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            LoanDesActivity.this.setParams(responseInfo);

        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("LoanDesActivity.loadMaintPackageCallBack.onFailure", msg);
            PopupUtil.showToast(LoanDesActivity.this, getResources()
                    .getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("LoanDesActivity.loadMaintPackageCallBack.onResultError",
                    errorMsg);
            PopupUtil.showToast(LoanDesActivity.this, errorMsg);
        }
    };


    /**
     * Each field is read with optString, so a missing key yields an empty string and not an
     * exception. The span offsets below are computed from those strings.
     */
    private void setParams(JSONObject responseInfo) {
        String originalPrice = responseInfo.optString("OriginalPrice");
        String salePrice = responseInfo.optString("SalePrice");
        String discount = responseInfo.optString("Discount");
        String serviceTimes = responseInfo.optString("ServiceTimes");


        // 设置数字
        String loanDesNumsStr = serviceTimes + "次保养套餐，仅需" + discount + "折";
        // For example, serviceTimes "8" and discount "5.0" give a 13-character string. Start 1 + 8
        // = 9 and end 13 - 1 = 12 mark out exactly "5.0", leaving the final character unstyled.
        SpannableString spanLoanDesNums = new SpannableString(loanDesNumsStr);
        // 8 为 "次保养套餐，仅需" 的长度，高亮折扣数字
        spanLoanDesNums.setSpan(
                new BackgroundColorSpan(getResources().getColor(R.color.orange_v20)), serviceTimes.length() + 8,
                spanLoanDesNums.length() - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanLoanDesNums.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.white)), serviceTimes.length() + 8,
                spanLoanDesNums.length() - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // append adds after whatever the view already holds rather than replacing it.
        loanDesNumsTv.append(spanLoanDesNums);

        // 易鑫车贷专享
        String loanDesSumStr = "易鑫车贷专享:" + Tool.getRMBSymbol() + salePrice;
        // The label before the currency symbol is 7 characters long, so the 20dp size span from
        // index 7 covers the symbol and the price.
        SpannableString spannableLoanDesSum = new SpannableString(loanDesSumStr);
        spannableLoanDesSum.setSpan(
                new AbsoluteSizeSpan(20, true),
                7,
                loanDesSumStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loanDesSumTv.append(spannableLoanDesSum);

        // 设置原价
        String loanDesPriceStr = "原价:" + originalPrice;
        SpannableString spanLoanDesPrice = new SpannableString(loanDesPriceStr);
        // The prefix "原价:" is 3 characters, so originalPrice.length() + 3 equals the full string
        // length and the strikethrough spans the whole line.
        spanLoanDesPrice.setSpan(new StrikethroughSpan(), 0, originalPrice.length() + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        loanDesPriceTv.append(spanLoanDesPrice);

        // Each entry's Name and Content are read with empty-string defaults. An entry that is not
        // a JSON object makes getJSONObject throw, and the catch prints the trace so the loop
        // moves on to the next index.
        JSONArray serviceItemsArray = responseInfo.optJSONArray("ServiceItems");
        for (int i = 0; i < serviceItemsArray.length(); i++) {
            try {
                JSONObject tempJson = serviceItemsArray.getJSONObject(i);
                String name = tempJson.optString("Name", "");
                String content = tempJson.optString("Content", "");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示优惠补贴说明界面
     */
    private static void showDiscountSubsidyExplainDialog(Activity activity) {
        // The content view is inflated with no parent and filled before the shell dialog is built.
        // It receives its layout parameters only when showExplainDialog adds it to content_layout.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_discount_subsidy_explain_content, null);
        setDialogParams(activity, view);
        showExplainDialog(activity, inflater, "优惠补贴", view);
    }

    /**
     * Generic dialog shell: the title text and content view are supplied by the caller, and the
     * frame layout is shared.
     */
    private static void showExplainDialog(Activity activity, LayoutInflater inflater, String title,
                                          View contentView) {
        View view = inflater.inflate(R.layout.dialog_calculator_explain, null);
        final Dialog dialog = new Dialog(activity, R.style.PopStyleDialog);
        // A window feature must be requested before setContentView, which is why this call comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        // The dialog can be dismissed in three ways: the back key, a touch outside it, or the
        // close image below.
        dialog.setCanceledOnTouchOutside(true);
        // The width is written into the window's attributes before show(), so the dialog opens as
        // wide as the screen.
        dialog.getWindow().getAttributes().width = DeviceUtil.getScreenWidth(activity);
        TextView title_textView = (TextView) view
                .findViewById(R.id.title_textView);
        LinearLayout content_layout = (LinearLayout) view
                .findViewById(R.id.content_layout);
        ImageView close_imageView = (ImageView) view
                .findViewById(R.id.close_imageView);
        title_textView.setText(title);
        content_layout.addView(contentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The listener is an anonymous class that captures the final dialog reference so it can
        // dismiss it.
        close_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static void setDialogParams(Activity activity, View view) {
        // The dialog's headline is fixed sample text rather than the loaded package data. Three
        // spans (colour, bold italic and 24dp size) style the same range, from index 9 up to but
        // not including the last character.
        TextView dialogNumsTv = (TextView) view.findViewById(R.id.dialog_discount_subsidy_explain_content_nums);
        String dialogNumsStr = "8次保养套餐，仅需5.0折";
        SpannableString spanDialogNums = new SpannableString(dialogNumsStr);
        spanDialogNums.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(R.color.orange_v20)), "8".length() + 8,
                spanDialogNums.length() - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanDialogNums.setSpan(
                new StyleSpan(Typeface.BOLD_ITALIC), "8".length() + 8,
                spanDialogNums.length() - 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanDialogNums.setSpan(
                new AbsoluteSizeSpan(24, true),
                "8".length() + 8,
                spanDialogNums.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogNumsTv.append(spanDialogNums);
        TableLayout tableLayout = (TableLayout) view.findViewById(R.id.dialog_discount_subsidy_service_tv2_tableLayout);
        // This shared row layout is applied to every row, so each row spans the table's width.
        TableRow.LayoutParams talbeRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        String[][] params = {{"项目1", "机油"}, {"项目2", "滤清器"}};
        // Each inner array becomes one TableRow, and each string in it becomes one cell.
        for (int i = 0; i < params.length; i++) {
            TableRow tableRow = new TableRow(activity);
            tableRow.setLayoutParams(talbeRowLayoutParams);
            tableRow.setGravity(Gravity.CENTER);
            tableRow.setBackgroundColor(activity.getResources().getColor(R.color.gray_line));
            for (int j = 0; j < params[i].length; j++) {
                TextView tv = new TextView(activity);
                tv.setTextColor(activity.getResources().getColor(R.color.black));
                tv.setTextSize(14);
                tv.setGravity(Gravity.CENTER);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                // The first column gets a left margin of 10 and the first row gets a top margin of
                // 10. Every cell gets right and bottom margins of 10. With the row background gray
                // and the cells white, the margins show as gray grid lines around each cell.
                lp.setMargins(j == 0 ? 10 : 0, i == 0 ? 10 : 0, 10, 10);
                tv.setLayoutParams(lp);
                tv.setBackgroundColor(activity.getResources().getColor(R.color.white));
                tv.setText(params[i][j]);
                tableRow.addView(tv);
            }
            tableLayout.addView(tableRow);
        }

    }

    @Override
    public void setPageInfo() {
        // The city id is read from stored preferences into mPageBean, which is inherited from the
        // base activity.
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }
}
