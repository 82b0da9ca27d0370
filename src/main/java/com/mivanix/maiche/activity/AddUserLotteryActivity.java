/*
 * Lets the user enter a license plate lottery application code and name for a chosen city and
 * submit them. The city starts as the default lottery city for the stored CITY_ID and can be
 * replaced through CityPageActivity. The city id is sent with both fields in a POST. On success
 * the screen shows a toast, posts 4 under "loadUseCarSectionData_EventTag" and closes. Failures
 * only show a toast and leave the screen open.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Description : 添加车牌号码
 */

public class AddUserLotteryActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {

    /**
     * Request code for the city picker; onActivityResult only acts on results that carry it
     * together with RESULT_OK.
     */
    public static final int REQUSET = 0x001;
    private EditText codeEditText;
    private EditText nameEditText;
    private TextView cityText;
    /**
     * The selected city. It is null when no default is found; the label is then blank and the
     * picker receives an empty checkCityId.
     */
    private CityDictBean defaultCity;
    /**
     * Set once in onCreate, before defaultCity is looked up.
     */
    CityDictImpl cityDictImpl;

    @Override
    public void setPageInfo() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lottery);
        cityDictImpl = CityDictImpl.getInstance(this);
        // Looks up the default by the CITY_ID stored in preferences; if none is stored, an empty
        // id is passed to the lookup.
        defaultCity = cityDictImpl.getDefaultLottery(PreferenceTool.get("CITY_ID", ""));
        init();
    }

    private void init() {
        this.findViewById(R.id.btn_cancel).setOnClickListener(this);
        this.findViewById(R.id.add_user_lottery_city_layout).setOnClickListener(this);
        this.findViewById(R.id.add_user_lottery_btn).setOnClickListener(this);
        cityText = (TextView) this.findViewById(R.id.add_user_lottery_city);
        codeEditText = (EditText) this.findViewById(R.id.add_user_lottery_code);
        nameEditText = (EditText) this.findViewById(R.id.add_user_lottery_name);
        cityText.setText(defaultCity == null ? "" : defaultCity.getCityName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            // 请选择城市
            case R.id.add_user_lottery_city_layout:
                // Opens the picker with type 4 and the current city id as checkCityId; the choice
                // comes back through onActivityResult.
                Intent i = new Intent(this, CityPageActivity.class);
                i.putExtra("type", 4);
                i.putExtra("checkCityId", defaultCity != null && defaultCity.getCityId() != null ? defaultCity.getCityId() : "");
                startActivityForResult(i, REQUSET);
                /**
                 * 点击添加按钮
                 */
                break;
            case R.id.add_user_lottery_btn:
                sendLicensePlateLottery();
                break;
        }
    }

    /**
     * @Description : 点击添加车牌号码信息
     */
    private void sendLicensePlateLottery() {
        // LinkedHashMap keeps the parameters in insertion order: city id, both typed values, then
        // the client version.
        RESTHttp http = new RESTHttp<>(this, sendLicensePlateLotteryCallBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("CityId", defaultCity.getCityId());
        param.put("ApplicationCode", codeEditText.getText().toString());
        param.put("ApplicationName", nameEditText.getText().toString());
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.LICENSEPLATELOTTERY_URL, param, RESTHttp.HttpMethod.POST, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUSET && resultCode == RESULT_OK) {
            // The returned checkLotteryCityId is resolved back to a full CityDictBean, so later
            // submissions use its id and the label shows its name.
            defaultCity = cityDictImpl.getCityDictByCityId(data.getStringExtra("checkLotteryCityId"));
            cityText.setText(defaultCity.getCityName());
        }
    }


    /**
     * 添加车牌号码信息回调
     */
    private RESTCallBack<JSONObject> sendLicensePlateLotteryCallBack = new RESTCallBack<JSONObject>() {
        // Posts 4 under the tag before finishing, so listeners reload the car section once the
        // plate is added.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            PopupUtil.showToast(AddUserLotteryActivity.this, AddUserLotteryActivity.this.getResources().getString(R.string.add_user_lovecar_success));
            EventBus.getDefault().post(4, "loadUseCarSectionData_EventTag");
            finish();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("sendLicensePlateLotteryCallBack", msg);
            PopupUtil.showToast(AddUserLotteryActivity.this, AddUserLotteryActivity.this.getResources().getString(R.string.network_error));
        }

        @Override
        public void onStopped() {

        }

        // Server-side errors show the server's own message, while transport failures show the
        // generic network error text.
        @Override
        public void onResultError(int code, String message) {
            PopupUtil.showToast(AddUserLotteryActivity.this, message);
        }
    };


}
