/*
 * Shows payment details for one order. onCreate reads the order id and an optional message id from
 * the intent, attaches the order to the fragment in co_home, and requests the order detail from
 * the server. On success, the callback marks the linked message read and stores the order,
 * quotations and sell-car records locally under the current user. It then re-attaches the order to
 * the fragment. While the request runs, the same callback drives the title progress bars on
 * mFragment and on each entry of fragments. orderImpl is assigned before loadRemoveData because
 * the success path writes through it.
 */
package com.mivanix.maiche.nov11;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.BaseFragmentActivity;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.bean.SellCarRecordBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.http.RESTCallBack;
import com.mivanix.maiche.http.RESTHttp;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.utils.Tool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class Nov11_CarOrderPayMainActivity extends BaseFragmentActivity{



    private BaseFragment mFragment;
    private String orderId;
    private String msgId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nov11_activity_car_order_pay);
        // msgId may be absent; in that case marking a message read is simply skipped on success.
        orderId = getIntent().getStringExtra("orderId");
        msgId = getIntent().getStringExtra("msgId");
        initViews();
        onTouch();
        // initParam runs here so that mFragment is set before the request starts, since onStart
        // reads it without a null check.
        initParam();
        orderImpl = OrderImpl.getInstance(this);
        loadRemoveData(orderId);
    }

    private void onTouch() {
    }
    private void initParam() {

        // Called from onCreate and again after each successful load; each call looks the fragment
        // up again and passes it the same orderId.
        mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.co_home);
        mFragment.setOrder(orderId);
    }
    private void initViews() {
    }
    public void onClick(View view) {
    }


    private OrderImpl orderImpl;

    /**
     * Assembles an OrderDetailBean purely from the local store: the order, its quotation list and
     * its sell-car record list, each read by orderId. It makes no network request.
     */
    private OrderDetailBean loadLocalData(String orderId) {
        OrderDetailBean orderDetailBean = new OrderDetailBean();

        OrderBean orderBean = orderImpl.getOrderById(orderId);
        orderDetailBean.setOrder(orderBean);

        List<QuotationInfoBean> quotationInfoBeans = orderImpl.getQuotationListByOrder(orderId);
        orderDetailBean.setQuotationList(quotationInfoBeans);

        List<SellCarRecordBean> sellCarRecordBeans = orderImpl.getSellCarRecordByOrder(orderId);
        orderDetailBean.setSellCarRecordList(sellCarRecordBeans);

        return orderDetailBean;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 获取远程订单详情信息
     */
    private RESTCallBack<JSONObject> loadRemoveDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject array) {
            if (array != null) {
                // Every row saved below is tagged with the user id stored in preferences.
                String userId = PreferenceTool.get("UserId");
                // A null result from resolveOrderDetail means nothing is saved and the fragment is
                // not refreshed.
                OrderDetailBean detailBean = Tool.resolveOrderDetail(array);
                if (detailBean != null) {
                    // Only a screen opened from a message marks that message read, and only after
                    // the detail parsed successfully.
                    if (!TextUtils.isEmpty(msgId)) {
                        Tool.setMessageIsRead(Nov11_CarOrderPayMainActivity.this, orderId, msgId);
                    }

                    // The order, quotations and records are all written locally before initParam
                    // hands the order to the fragment again.
                    orderImpl.saveOrder(detailBean.getOrder(), userId);
                    orderImpl.syncQuotationforOrder(detailBean.getQuotationList(), userId);
                    orderImpl.syncSellCarRecordforOrder(detailBean.getSellCarRecordList(), userId);



                    loadLocalData(detailBean.getOrder().getOrderID());
                    initParam();
                }
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadRemoveDataCallBack", errorMsg);
            // Falls back to the generic network_error text when the server supplies no message.
            Tool.showToast(Nov11_CarOrderPayMainActivity.this, TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.network_error) : errorMsg);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack", msg);
            Tool.showToast(Nov11_CarOrderPayMainActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onStart() {
            // Every title progress bar, on mFragment and on each fragment in fragments, is shown
            // at 10 when the request begins.
            ProgressBar pb = mFragment.getTitleProgressBar();
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(10);
            }
            for (BaseFragment bf : fragments) {
                pb = bf.getTitleProgressBar();
                if (pb != null) {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(10);
                }
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps download progress into the range 20 to 100. For example, 300 of 1200 bytes
            // gives 20 + 80*300/1200 = 40. The product is computed in long before the cast, so
            // large byte counts do not overflow int.
            int p = 20 + (int) (80 * current / total);
            ProgressBar pb = mFragment.getTitleProgressBar();
            if (pb != null) {
                pb.setProgress(p);
            }
            for (BaseFragment bf : fragments) {
                pb = bf.getTitleProgressBar();
                if (pb != null) {
                    pb.setProgress(p);
                }
            }
        }

        @Override
        public void onStopped() {
            // Hides all the progress bars again; unlike onStart and onLoading, this callback
            // checks mFragment for null first.
            if (mFragment != null) {
                ProgressBar pb = mFragment.getTitleProgressBar();
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
                for (BaseFragment bf : fragments) {
                    pb = bf.getTitleProgressBar();
                    if (pb != null) {
                        pb.setVisibility(View.GONE);
                    }
                }
            }
        }

    };

    /**
     * 获取远程网络数据
     */
    private void loadRemoveData(String orderId) {

        // The callback is a shared field, so its handling depends on the activity's current
        // orderId and msgId fields rather than on this method's parameter.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadRemoveDataCallBack, JSONObject.class);
        // 网络请求数据
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // LinkedHashMap keeps the parameters in insertion order, with orderId ahead of
        // clientVersion.
        values.put("orderId", orderId);
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend("https://api.carshop.example/User/Orders/GetOrderInfo", values, HttpRequest.HttpMethod.GET, true);
    }


}
