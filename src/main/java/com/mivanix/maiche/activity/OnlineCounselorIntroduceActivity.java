/*
 * Shows one online car-buying counselor's profile, fetched from the server by counselor id and
 * city id, and lets the user message the counselor or open a recommended car. startActivity packs
 * both ids as extras, and onCreate sends the request only when both are present. A progress dialog
 * covers the request, and every result method of the callback dismisses it. showData fills the
 * views and stores the counselor id and head-image URL as view tags, which onClick later reads to
 * open the chat session.
 */
package com.mivanix.maiche.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.OnlineCounselorIntroItemAdapter;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线购车顾问介绍界面
 *         
 */
@ViewContainer(useIoc = true)
public class OnlineCounselorIntroduceActivity extends BaseMaiCheFragmentActivity {
    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btnCancel;

    @ViewComponent(id = R.id.sdv_online_counselor_head_image)
    private SimpleDraweeView sdvHeadImage;

    @ViewComponent(id = R.id.tv_online_counselor_name)
    private TextView tvCounselorName;

    @ViewComponent(id = R.id.tv_online_counselor_service_amount)
    private TextView tvServiceAmount;

    @ViewComponent(id = R.id.tv_online_counselor_intro)
    private TextView tvCounselorIntro;

    @ViewComponent(clickEventSource = true, id = R.id.btn_online_counselor_send_msg)
    private Button btnSendMseeage;

    @ViewComponent(id = R.id.gv_online_counselor_recommend_car)
    private GridView gvRecommendCar;

    /**
     * Created anew by each loadServerOnlineCounselorData call and dismissed by whichever callback
     * method reports the result.
     */
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_counselor_introduce);
        // Without both extras no request is sent and the views stay empty; the send button then
        // shows the no-data alert because its tags were never set.
        if (getIntent() != null
                && getIntent().hasExtra("OnlineCounselorId")
                && getIntent().hasExtra("CityId")) {
            loadServerOnlineCounselorData(getIntent().getStringExtra("OnlineCounselorId"),getIntent().getStringExtra("CityId"));
        }
    }

    @Override
    public void setPageInfo() {
    }

    /**
     * The extra keys put here must match the keys onCreate checks and reads.
     */
    public static void startActivity(Context context, String strOnlineCounselorId, String strCityId) {
        Intent intent = new Intent(context, OnlineCounselorIntroduceActivity.class);
        intent.putExtra("OnlineCounselorId", strOnlineCounselorId);
        intent.putExtra("CityId", strCityId);
        context.startActivity(intent);
    }

    private RESTCallBack<JSONObject> loadServerOnlineCounselorCallback = new RESTCallBack<JSONObject>() {
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.dismissDialog(OnlineCounselorIntroduceActivity.this, dialog);
            Logger.e("loadServerOnlineCounselorCallback", "onResultError()===" + errorMsg);
            // Server-reported errors and transport failures both end in an alert showing the
            // message with a single confirm button; nothing retries the request.
            PopupUtil.createAlertDialog(OnlineCounselorIntroduceActivity.this, "", errorMsg, "确定");
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            PopupUtil.dismissDialog(OnlineCounselorIntroduceActivity.this, dialog);
            // A null object, or one with no keys, counts as no data and shows the no-data alert
            // instead of the profile.
            if (responseInfo != null
                    && responseInfo.length() > 0) {
                showData(responseInfo);
            } else {
                showNoInfoTips();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.dismissDialog(OnlineCounselorIntroduceActivity.this, dialog);
            Logger.w("loadServerOnlineCounselorCallback", "onFailure()===" + error.toString());
            PopupUtil.createAlertDialog(OnlineCounselorIntroduceActivity.this, "", msg, "确定");
        }
    };

    private void loadServerOnlineCounselorData(String strOnlineCounselorId, String strCityId) {
        // The dialog is shown before the request so it covers the whole wait.
        dialog = PopupUtil.createProgressDialog(this, "请稍候...", false);
        dialog.show();
        RESTHttp<JSONObject> http = new RESTHttp<>(
                OnlineCounselorIntroduceActivity.this
                ,loadServerOnlineCounselorCallback
                ,JSONObject.class);
        // The LinkedHashMap keeps the parameters in insertion order: CityId, Id, ClientVer.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("CityId", strCityId);
        params.put("Id", strOnlineCounselorId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_ADVISER_DETAIL_URL,params, RESTHttp.HttpMethod.GET,false);
    }

    private void showData(JSONObject jsonObject) {
        try {
            BitmapHelp.display(sdvHeadImage, jsonObject.getString("HeadPortrait"));
            // The image URL is kept as this view's tag, and the counselor id as the name view's
            // tag two lines below; onClick passes them on as headUrl and to.
            sdvHeadImage.setTag(jsonObject.getString("HeadPortrait"));
            tvCounselorName.setText(jsonObject.getString("Name"));
            tvCounselorName.setTag(jsonObject.getString("Id"));
            tvCounselorIntro.setText(jsonObject.getString("PersonalNote"));
            // The service count is hidden when Tool.strIsNull reports the value, or when it parses
            // to zero or less.
            if (Tool.strIsNull(jsonObject.getString("ServiceTimes"))){
                tvServiceAmount.setVisibility(View.GONE);
            } else if (Integer.parseInt(jsonObject.getString("ServiceTimes")) <= 0) {
                tvServiceAmount.setVisibility(View.GONE);
            } else {
                // For a ServiceTimes of "12" the text is "（已服务12人）". indexOf finds "12" at 4,
                // after the four-character prefix, and end is 6, so only those two digits get the
                // orange span.
                String str = "（已服务" + jsonObject.getString("ServiceTimes") + "人）";
                SpannableString spannableString = new SpannableString(str);
                int start = str.indexOf(jsonObject.getString("ServiceTimes"));
                int end = start + jsonObject.getString("ServiceTimes").length();
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6200")), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvServiceAmount.setText(spannableString);
                tvServiceAmount.setVisibility(View.VISIBLE);
            }
            // If RecommendCars is missing, getJSONArray throws and the catch below leaves the grid
            // with no adapter or click listener, while the fields set above stay shown.
            JSONArray jsonArray = jsonObject.getJSONArray("RecommendCars");
            final OnlineCounselorIntroItemAdapter adapter = new OnlineCounselorIntroItemAdapter(OnlineCounselorIntroduceActivity.this, jsonArray);
            gvRecommendCar.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            gvRecommendCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   try {
                       // Each grid item is a JSONObject from RecommendCars; a missing SerialId,
                       // SerialName or SerialPhoto key throws before the detail screen starts, and
                       // the analytics event is then skipped too.
                       JSONObject jsonObject = adapter.getItem(position);
                       Intent intent = new Intent(OnlineCounselorIntroduceActivity.this, NewCarDetailActivity.class);
                       intent.putExtra("serialId", jsonObject.getString("SerialId"));
                       intent.putExtra("serialName", jsonObject.getString("SerialName"));
                       intent.putExtra("serialPhoto", jsonObject.getString("SerialPhoto"));
                       OnlineCounselorIntroduceActivity.this.startActivity(intent);
                       Map<String,String> event = new HashMap<String,String>();
                       event.put("carstyle_click", "推荐车型点击");
                       // Records the click under the "CC-profile" page name after the detail
                       // screen has been started.
                       StatisticalCollection.onEventEx(OnlineCounselorIntroduceActivity.this,"CC-profile",event,CalnenixDC.WTEventType.Click,"OnlineCounselorIntroduceActivity");
                   } catch (JSONException ex) {
                       Logger.e("OnlineCounselorIntroduceActivity", "showData()====" + ex.toString());
                   }
                }
            });
        } catch (JSONException ex) {
            Logger.e("OnlineCounselorIntroduceActivity", "showData()====" + ex.toString());
        }
    }

    private void showNoInfoTips() {
        PopupUtil.createAlertDialog(this, "", "暂无数据", "确定");
    }

    @Override
    public void onClick(View v) {
        // Unlike the other activities here, this onClick does not call super.onClick, and it
        // compares view references instead of view ids.
        if (v == btnCancel) {
            finish();
        }else if (v == btnSendMseeage) {
            // Both tags are set only by showData, so if the profile never loaded the user gets the
            // no-data alert instead of an empty chat session.
            if (tvCounselorName.getTag() == null || sdvHeadImage.getTag() == null) {
                showNoInfoTips();
                return;
            }
            Intent intent = new Intent(this, OnlineCounselorSessionActivity.class);
            intent.putExtra("to",tvCounselorName.getTag().toString());
            intent.putExtra("userName",tvCounselorName.getText().toString());
            // The session is opened with an empty group, the counselor's displayed name as
            // userName and the stored id as the recipient.
            intent.putExtra("group","");
            intent.putExtra("headUrl",sdvHeadImage.getTag().toString());
            startActivity(intent);
            Map<String,String> event = new HashMap<String,String>();
            event.put("sendmsg_click", "发消息按钮点击");
            StatisticalCollection.onEventEx(this,"CC-profile",event,CalnenixDC.WTEventType.Click,"OnlineCounselorIntroduceActivity");
        }
    }

}
