/*
 * Shows the counselor review screen for one order by hosting a review fragment declared in the
 * layout. onCreate reads the order id and an optional serialized CounselorInfoBean from the
 * intent. If the bean is present it goes straight to the fragment; otherwise getCounselorInfo
 * fetches it by order id, and the callback builds the bean from the JSON response before handing
 * it over. initViews must run before either path, because both use carOrderGuideReviewFragment.
 * Page tracking is switched off, and resume and pause report start and end events to
 * StatisticalCollection.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CounselorInfoBean;
import com.mivanix.maiche.bean.EvaluationInfoBean;
import com.mivanix.maiche.fragment.CarOrderGuideReviewFragment;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Description: 咨询师评价页面
 */
public class GuideReviewActivity extends BaseMaiCheFragmentActivity {
    /**
     * Read from the lowercase orderid extra and used for the counselor request, the fragment and
     * the page bean.
     */
    private String orderId;

    CarOrderGuideReviewFragment carOrderGuideReviewFragment;

    /**
     * Either supplied by the caller or built in getCounselorInfoCallBack; it stays null until one
     * of those happens.
     */
    CounselorInfoBean counselorInfoBean;

    private EvaluationInfoBean evaluationInfoBean;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidereview_activity_layout);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        orderId = this.getIntent().getStringExtra("orderid");
        counselorInfoBean = (CounselorInfoBean) this.getIntent().getSerializableExtra("CounselorInfoBean");
        setPageTracking(false);
        initViews();
        onTouch();
        initParam();
        // Only a missing bean triggers a network request; a supplied bean is used as it is and is
        // not refreshed from the server.
        if (counselorInfoBean == null) {
            getCounselorInfo();
        } else {
            carOrderGuideReviewFragment.setCounselorInfoBean(counselorInfoBean);
            carOrderGuideReviewFragment.setOrder(orderId);
        }
    }

    private void onTouch() {
    }

    /**
     * The argument is ignored, so the caller always sees success.
     */
    public void close(boolean sucess) {
        setResult(RESULT_OK);
        this.finish();
    }

    private void initParam() {

    }

    private void initViews() {
        // Depends on setContentView having run first, because the fragment comes from the inflated
        // layout.
        carOrderGuideReviewFragment = (CarOrderGuideReviewFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_defalut);

    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end events both use the class name, so each onResume is paired with the
        // following onPause.
        StatisticalCollection.onActivityStart(this, this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }

    /*
     * 请求接口获取 CounselorInfo 信息
     */
    private void getCounselorInfo() {
        // GET by order id; the analytics event below is logged whenever the request is issued, not
        // when it succeeds.
        final RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, getCounselorInfoCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("OrderId", orderId);
        values.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCounselorInfoByOrderId_URL, values, RESTHttp.HttpMethod.GET, true);
        StatisticalCollection.onEvent(GuideReviewActivity.this, "getCounselorEvaluationDetail", null, CalnenixDC.WTEventType.Event, "CarOrderGuideReviewFragment");
    }

    private RESTCallBack<JSONObject> getCounselorInfoCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            // A null response leaves the fragment without counselor data. optString turns missing
            // keys into empty strings, so every bean field is set even for a partial response.
            if (responseInfo != null) {
                String toDoId = responseInfo.optString("ToDoId");
                String CounselorId = responseInfo.optString("CounselorId");
                String CounselorName = responseInfo.optString("CounselorName");
                String Mobile = responseInfo.optString("Mobile");
                String WeiXinCode = responseInfo.optString("WeiXinCode");
                String Image = responseInfo.optString("Image");
                String ToDoStatus = responseInfo.optString("ToDoStatus");
                String ToDoDescription = responseInfo.optString("ToDoDescription");
                String EvaluationStatus = responseInfo.optString("EvaluationStatus");
                String ToDoDateTime = responseInfo.optString("ToDoDateTime");
                String EvaluationScore = responseInfo.optString("EvaluationScore");
                counselorInfoBean = new CounselorInfoBean();
                counselorInfoBean.setToDoId(toDoId);
                counselorInfoBean.setCounselorId(CounselorId);
                counselorInfoBean.setCounselorName(CounselorName);
                counselorInfoBean.setMobile(Mobile);
                counselorInfoBean.setWeiXinCode(WeiXinCode);
                counselorInfoBean.setImage(Image);
                counselorInfoBean.setToDoStatus(ToDoStatus);
                counselorInfoBean.setToDoDescription(ToDoDescription);
                counselorInfoBean.setEvaluationStatus(EvaluationStatus);
                counselorInfoBean.setToDoDateTime(ToDoDateTime);
                counselorInfoBean.setEvaluationScore(EvaluationScore);
                carOrderGuideReviewFragment.setCounselorInfoBean(counselorInfoBean);
                carOrderGuideReviewFragment.setOrder(orderId);

            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Transport failures show a generic network error toast, while server-reported errors
            // open an alert with the server's message.
            PopupUtil.showToast(GuideReviewActivity.this, GuideReviewActivity.this.getResources().getString(R.string.network_error));
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            int i = (int) (80 * current / total);
            i += 20;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // Alert with an empty title, the server text and a single confirm button.
            PopupUtil.createAlertDialog(GuideReviewActivity.this, "", errorMsg, "好");
        }

    };

    @Override
    public void setPageInfo() {
        mPageBean.setOrderId(orderId);
    }

}
