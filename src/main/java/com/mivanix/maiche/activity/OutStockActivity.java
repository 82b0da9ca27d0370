/*
 * Registers a name and mobile number for an arrival notice on a car in a city, then posts them to
 * URLs.ArrivalNotice_URL. The city and car come from intent extras, and the name and phone are
 * prefilled from saved preferences. Tapping submit runs doSubmit: validate shows an alert for the
 * first failing check, and only when every check passes does submit send the POST.
 * loadRemoteDataCallBack shows a progress dialog while the request runs, reports errors, and on
 * success shows a toast, sets RESULT_OK and finishes. Focus listeners swap each field's left icon
 * between its empty and filled versions.
 */
package com.mivanix.maiche.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

import org.json.JSONObject;

@ViewContainer(useIoc = true)
public class OutStockActivity extends BaseMaiCheFragmentActivity {

    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    @ViewComponent(defaultKeyboardState = ViewComponent.KeyboardState.CLOSE, parentViewId = R.id.root_layout)
    private EditText nameEt, phoneEt;
    private TextView tip_textView;
    @ViewComponent(clickEventSource = true)
    private TextView submit_textView;
    private String cityId, cityName, carId;
    /**
     * Holds the progress dialog that loadRemoteDataCallBack creates in onStart and dismisses in
     * onStopped and onSuccess.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outstock);
        // These extras feed both the request parameters and the page info; a missing extra leaves
        // the field null.
        cityId = getIntent().getStringExtra("cityId");
        cityName = getIntent().getStringExtra("cityName");
        carId = getIntent().getStringExtra("carId");
        // Saved profile values default to an empty string when nothing is stored.
        String userName = PreferenceTool.get("UserName", "");
        String userPhone = PreferenceTool.get("UserPhone", "");
        phoneEt.setText(userPhone);
        tip_textView.setText(cityName + "有认证商家时，将免费发送提醒信息给您");
        // Only a non-empty saved value fills the field and switches its icon to the "_2" version;
        // otherwise the layout's own icon stays.
        if (!TextUtils.isEmpty(userName)) {
            nameEt.setText(userName);
            nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                            R.drawable.name_icon_2), null,
                    null, null);
        }
        if (!TextUtils.isEmpty(userPhone)) {
            phoneEt.setText(userPhone);
            phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                            R.drawable.phone_icon_2), null,
                    null, null);
        }

        // On gaining focus the field always shows phone_icon_2. On losing focus it shows
        // phone_icon_1 when empty and phone_icon_2 when it holds text, so a user who clears the
        // number and leaves the field sees phone_icon_1.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                    .getDrawable(R.drawable.phone_icon_2),
                            null, null, null);
                } else {
                    if (phoneEt.getText() == null
                            || phoneEt.getText().toString().length() <= 0) {
                        phoneEt.setCompoundDrawablesWithIntrinsicBounds(
                                getResources()
                                        .getDrawable(R.drawable.phone_icon_1),
                                null, null, null);
                    } else {
                        phoneEt.setCompoundDrawablesWithIntrinsicBounds(
                                getResources()
                                        .getDrawable(R.drawable.phone_icon_2),
                                null, null, null);
                    }
                }
            }
        });
        // Same focus rule as the phone field, using name_icon_1 and name_icon_2.
        nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                    .getDrawable(R.drawable.name_icon_2),
                            null, null, null);
                } else {
                    if (nameEt.getText() == null
                            || nameEt.getText().toString().length() <= 0) {
                        nameEt.setCompoundDrawablesWithIntrinsicBounds(
                                getResources()
                                        .getDrawable(R.drawable.name_icon_1),
                                null, null, null);
                    } else {
                        nameEt.setCompoundDrawablesWithIntrinsicBounds(
                                getResources()
                                        .getDrawable(R.drawable.name_icon_2),
                                null, null, null);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while Tool.isFastDoubleClick() reports true, which keeps one tap from
        // submitting twice.
        if (!Tool.isFastDoubleClick()) {
            if (v == btn_cancel) {
                finish();
            } else if (v == submit_textView) {
                doSubmit();
            }
        }
    }

    @Override
    public void setPageInfo() {
        mPageBean.setCityId(cityId);
        mPageBean.setCarId(carId);
    }

    public void doSubmit() {
        if (validate())
            submit();
    }

    /**
     * Checks run in order: name non-empty, phone non-empty, then phone accepted by
     * ValidateUtil.isMobilePhoneNum. Only the first failure shows its alert, and the method
     * returns false. A name of only spaces passes, because TextUtils.isEmpty does not trim.
     */
    public boolean validate() {
        boolean result = false;
        if (TextUtils.isEmpty(nameEt.getText().toString())) {
            PopupUtil.createAlertDialog(OutStockActivity.this,
                    "",
                    Tool.getString(R.string.resgister_tip_needname), "好");
        } else if (TextUtils.isEmpty(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(OutStockActivity.this,
                    "",
                    Tool.getString(R.string.resgister_tip_needphone), "好");
        } else if (!ValidateUtil.isMobilePhoneNum(phoneEt
                .getText().toString())) {
            PopupUtil.createAlertDialog(OutStockActivity.this,
                    "",
                    Tool.getString(R.string.resgister_tip_phoneError), "好");
        } else {
            result = true;
        }
        return result;
    }

    public void submit() {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(OutStockActivity.this,
                loadRemoteDataCallBack);
        // LinkedHashMap keeps the parameters in insertion order. Name and phone are read from the
        // fields at submit time, not from the prefilled preferences.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("CityId", cityId);
        map.put("CarId", carId);
        map.put("UserName", nameEt.getText().toString());
        map.put("Mobile", phoneEt.getText().toString());
        map.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.ArrivalNotice_URL,
                map,
                RESTHttp.HttpMethod.POST, true);
    }

    /**
     * One callback instance is reused for every submit; onStart, onStopped and onSuccess all work
     * through the shared dialog field.
     */
    private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onFailure(Exception exception, String msg) {
            Logger.e("LotteryListActivity.loadRemoteDataCallBack.onFailure",
                    msg);
            // A network failure shows the network_error alert and leaves the form open.
            PopupUtil.createAlertDialog(OutStockActivity.this,
                    "",
                    getResources().getString(R.string.network_error), "好");

        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            PopupUtil.dismissDialog(OutStockActivity.this, dialog);
            PopupUtil.showToast(OutStockActivity.this, "已添加登记信息");
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("LotteryListActivity.loadRemoteDataCallBack.onResultError",
                    errorMsg);
            // A server-reported error appears as a toast with its message; the activity stays open
            // so the user can correct the input and retry.
            PopupUtil.showToast(OutStockActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            PopupUtil.dismissDialog(OutStockActivity.this, dialog);
        }

        @Override
        public void onStart() {
            // Any earlier dialog is dismissed before a new one is created, so the dialog field
            // always refers to the one currently shown.
            PopupUtil.dismissDialog(OutStockActivity.this, dialog);
            dialog = PopupUtil.createProgressDialog(
                    OutStockActivity.this, "正在提交请求,请稍候...", false);
            PopupUtil.showDialog(OutStockActivity.this, dialog);
        }
    };

}
