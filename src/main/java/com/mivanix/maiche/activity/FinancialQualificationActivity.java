/*
 * Builds a loan qualification form from server configuration and submits the user's choices for
 * one order. getData requests the config on create, and its callback parses each config entry into
 * an item bean with option beans and appends them to data. putDataToUI then inflates one type view
 * per item, hands each view the shared resultMap, and enables the commit button once any option is
 * chosen. Committing joins resultMap into one Content string and posts it, asking for confirmation
 * first when there are fewer answers than items. Every exit path reports the outcome through
 * resultIntent under the CommitFinancialQualificationSuccess extra with RESULT_OK.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.FinancialQualificationBean;
import com.mivanix.maiche.bean.FinancialQualificationTypeItemBean;
import com.mivanix.maiche.bean.FinancialQualificationTypeItemOptionBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.FinanciaQualificationTypeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 乐分期资质认证类
 */
@ViewContainer(useIoc = true)
public class FinancialQualificationActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {

    /**
     * Fill states returned by judgeFillStatus and switched on in backHandle; NOMATTER marks a page
     * that has no config items.
     */
    private static final int BEFOREFILL = 0;
    private static final int HALFFILL = 1;
    private static final int COMPLETEFILL = 2;
    private static final int NOMATTER = 4;

    /**
     * Holds the inflated type rows; putDataToUI empties it before refilling, so repeated calls do
     * not stack rows.
     */
    private LinearLayout layout_type;

    @ViewComponent(clickEventSource = true)
    private TextView tv_commit;

    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    /**
     * Read from the launching intent's OrderId extra, then sent with the commit request and set on
     * the page bean.
     */
    private String orderId;
    private List<FinancialQualificationTypeItemBean> data = new ArrayList<FinancialQualificationTypeItemBean>();//存放配置接口返回的数据
    /**
     * Passed to every type view through setData; comparing its size with the size of data drives
     * both the commit confirmation and judgeFillStatus.
     */
    private Map<String, String> resultMap = new HashMap<String, String>();//保存提交表单时，需要的资质认证数据

    private Map<String, List<FinancialQualificationTypeItemBean>> mapData = new HashMap<String, List<FinancialQualificationTypeItemBean>>();
    private FinancialQualificationBean financialQualificationBean;
    /**
     * A single Intent reused for every result, so each putExtra overwrites the previous success
     * flag before setResult.
     */
    private Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_qualification);

        if (financialQualificationBean == null) {
            financialQualificationBean = new FinancialQualificationBean();
        }

        orderId = getIntent().getStringExtra("OrderId");

        // The config request starts at once; the form stays empty until its success callback runs
        // putDataToUI.
        getData();
    }

    @Override
    public void setPageInfo() {
        mPageBean.setOrderId(orderId);
    }

    // 提交资质认证信息
    private void commitFinancialQualification() {

        // Builds key:value pairs separated by commas; with entries a->1 and b->2 the loop gives
        // a:1,b:2, and the trailing comma is then cut off. Pair order follows HashMap iteration,
        // not config order.
        String Content = "";

        for (String key : resultMap.keySet()) {
            String value = resultMap.get(key);

            String result = key + ":" + value + ",";

            Content += result;
        }

        Content = Content.substring(0, Content.length() - 1);

        // The request and params are built before the branch so the dialog's confirm handler can
        // send the same params later.
        final RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, commitFinancialQualificationCallBack, JSONObject.class);

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("OrderId", orderId);
        params.put("Content", Content);
        params.put("clientVer", Tool.getVersionCode());


        // 未填写完整时先弹窗确认，填写完整时直接提交
        if (this.resultMap.size() < this.data.size()) {

            // With fewer answers than config items, sending waits for the dialog's confirm button.
            // If resultMap held more entries than data, neither branch would send.
            Tool.showCommitFinancialQualificationNoCompleteDialog(this, new OnDialogButtonClickListener() {
                @Override
                public void onClickButton() {
                    http.doSend(URLs.COMMITMODIFYLOANQUALIFICATION, params, RESTHttp.HttpMethod.POST, true);//弹窗 点击确定 到调用提交接口
                }
            });

        } else if (this.resultMap.size() == this.data.size()) {
            // Every item is answered, so the post goes out without a dialog.
            http.doSend(URLs.COMMITMODIFYLOANQUALIFICATION, params, RESTHttp.HttpMethod.POST, true);
        }

    }

    // 提交资质认证信息回调
    private RESTCallBack<JSONObject> commitFinancialQualificationCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            // The page closes only after the user confirms the success dialog, and it returns true
            // to the caller.
            Tool.showCommitFinancialQualificationSuccessDialog(FinancialQualificationActivity.this, new OnDialogButtonClickListener() {

                //关闭页面，通知上级页面提交成功
                @Override
                public void onClickButton() {
                    resultIntent.putExtra("CommitFinancialQualificationSuccess", true);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });

        }

        @Override
        public void onFailure(Exception error, String msg) {
            // A failure records false as the result but leaves the page open, so the user can
            // retry or back out; backHandle writes false again when leaving.
            Logger.e("commitFinancialQualificationCallBack", msg);
            //通知上级页面提交未成功
            resultIntent.putExtra("CommitFinancialQualificationSuccess", false);
            setResult(RESULT_OK, resultIntent);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // Server-side errors show the server's message and, like onFailure, keep the page open
            // with false recorded.
            PopupUtil.showToast(FinancialQualificationActivity.this, errorMsg);
            //通知上级页面提交未成功
            resultIntent.putExtra("CommitFinancialQualificationSuccess", false);
            setResult(RESULT_OK, resultIntent);
        }

        @Override
        public void onStopped() {
        }
    };

    // 获取乐分期资质认证所需配置回调
    private RESTCallBack<JSONObject> getFinancialQualificationConfigCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {

            // A config entry or option that is not a JSON object returns early, so none of the
            // parsed items are shown. An entry without an Options array ends the loop through
            // break and is not added, but the items read before it are still shown.
            if (responseInfo != null) {

                JSONArray config = responseInfo.optJSONArray("Config");

                if (config == null) {
                    return;
                }

                for (int i = 0; i < config.length(); i++) {

                    FinancialQualificationTypeItemBean bean = new FinancialQualificationTypeItemBean();
                    List<FinancialQualificationTypeItemOptionBean> optionlist = new ArrayList<FinancialQualificationTypeItemOptionBean>();

                    JSONObject configitem = config.optJSONObject(i);

                    if (configitem == null) {
                        return;
                    }

                    // optString gives an empty string for a missing Text or Id, so such items are
                    // still added.
                    String Text = configitem.optString("Text");
                    String Id = configitem.optString("Id");

                    bean.setId(Id);
                    bean.setText(Text);

                    JSONArray options = configitem.optJSONArray("Options");

                    if (options == null) {
                        break;
                    }

                    for (int j = 0; j < options.length(); j++) {


                        JSONObject optionitem = options.optJSONObject(j);

                        if (optionitem == null) {
                            return;
                        }

                        String optionitemText = optionitem.optString("Text");
                        String optionitemId = optionitem.optString("Id");

                        FinancialQualificationTypeItemOptionBean financialQualificationTypeItemOptionBean = new FinancialQualificationTypeItemOptionBean();
                        financialQualificationTypeItemOptionBean.setId(optionitemId);
                        financialQualificationTypeItemOptionBean.setText(optionitemText);

                        optionlist.add(financialQualificationTypeItemOptionBean);
                    }

                    bean.setOptionList(optionlist);

                    // data only grows here; a second successful response would append to the items
                    // already present.
                    data.add(bean);

                }

                putDataToUI();

            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("getFinancialQualificationConfigCallBack", msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(FinancialQualificationActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
        }
    };


    //向后端请求乐分期页面所需配置
    private void getData() {
        // GET request carrying the device id from DeviceUtil.getPhoneImei and the client version;
        // the response goes to getFinancialQualificationConfigCallBack.
        final RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, getFinancialQualificationConfigCallBack, JSONObject.class);

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("MachineCode", DeviceUtil.getPhoneImei(this));
        params.put("ClientVer", Tool.getVersionCode());

        http.doSend(URLs.GETLOANQUALIFICATIONCONFIG, params, RESTHttp.HttpMethod.GET, false);
    }


    //根据后端提供的配置，填充乐分期页面内容
    private void putDataToUI() {
        // Commit starts disabled and can only be enabled by a selection callback from one of the
        // type views.
        this.tv_commit.setEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (layout_type.getChildCount() > 0) {
            layout_type.removeAllViews();
        }

        for (int i = 0; i < data.size(); i++) {
            // Each item gets its own inflated row; the custom view inside it receives the item,
            // the shared resultMap and the selection listener.
            View typeView = inflater.inflate(R.layout.layout_financiaqualificationtype, null);
            FinanciaQualificationTypeView financiaQualificationTypeView =
                    (FinanciaQualificationTypeView) typeView.findViewById(R.id.financiaQualificationTypeView);
            // 最后一项不显示分隔线；选中任一项后提交按钮可用
            financiaQualificationTypeView.setData(this.resultMap, data.get(i), i == data.size() - 1 ? false : true, new OnTypeItemSelectedListener() {
                @Override
                public void onTypeItemSelected() {
                    // Any selection restyles and enables commit; only a later putDataToUI disables
                    // it again.
                    FinancialQualificationActivity.this.tv_commit.setBackgroundResource(R.drawable.commit_button_available);
                    FinancialQualificationActivity.this.tv_commit.setTextColor(getResources().getColor(R.color.white));
                    FinancialQualificationActivity.this.tv_commit.setEnabled(true);
                }
            });


            layout_type.addView(typeView);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks are acted on only when Tool.isFastDoubleClick returns false.
        if (!Tool.isFastDoubleClick()) {
            if (v == tv_commit) {
                commitFinancialQualification();

            } else if (v == btn_cancel) {
                backHandle();
            }
        }

    }

    private void backHandle() {


        // If nothing is filled or there is no config, the page closes at once with false. If it is
        // partly or fully filled, a confirmation dialog comes first, because finishing drops the
        // answers held in resultMap.
        switch (judgeFillStatus()) {
            case BEFOREFILL:
            case NOMATTER:

                resultIntent.putExtra("CommitFinancialQualificationSuccess", false);
                setResult(RESULT_OK, resultIntent);
                finish();


                break;

            case HALFFILL:
            case COMPLETEFILL:

                Tool.showFinancialQualificationCompleteBackDialog(this, new OnDialogButtonClickListener() {
                    @Override
                    public void onClickButton() {
                        resultIntent.putExtra("CommitFinancialQualificationSuccess", false);
                        setResult(RESULT_OK, resultIntent);
                        finish();

                    }
                });

                break;

            default:
                break;
        }
    }

    /*
    判断资质认证填写状态：
    BEFOREFILL        : 填写前
    HALFFILL          : 部分填写
    COMPLETEFILL      : 完全填写
    NOMATTER          : 不用考虑
    * */
    private int judgeFillStatus() {
        // With 3 config items, 0 answers give BEFOREFILL, 1 or 2 give HALFFILL and 3 give
        // COMPLETEFILL; with no items the answer count is ignored and NOMATTER is returned.
        if (this.data.size() > 0) {

            if (resultMap.size() == this.data.size()) {
                return COMPLETEFILL;

            } else {

                if (resultMap.size() == 0) {
                    return BEFOREFILL;

                } else {
                    return HALFFILL;
                }
            }
        } else {
            return NOMATTER;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes to backHandle instead of the superclass, so leaving depends on the
        // fill state and any confirmation dialog; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backHandle();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback for the confirm button of dialogs shown through Tool; the activity uses it to send,
     * to finish, or to report the result.
     */
    public interface OnDialogButtonClickListener {
        public void onClickButton();
    }

    /**
     * Fired by a type view when one of its options is chosen.
     */
    public interface OnTypeItemSelectedListener {
        public void onTypeItemSelected();
    }

}
