/*
 * Shows an order's detail and payment screen for the order id given in the Intent. onCreate finds
 * the fragment in the layout, gives it the order id, then requests the order info from the server
 * with a GET. On success the callback parses the JSON into an OrderDetailBean and stores the
 * order, its quotations and its sell-car records locally under the signed-in user id. It also
 * marks the launching message read if one was given, then passes the order id to the fragment
 * again. While the request runs, each progress step is applied to the title bar of mFragment and
 * of every fragment in the inherited fragments list.
 */
package com.mivanix.maiche.flashbuy;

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

/**
 * 订单主页
 */
public class FB_CarOrderPayMainActivity extends BaseFragmentActivity {

    /**
     * Main fragment found in the layout under co_home; it receives the order id and the title
     * progress updates.
     */
    private BaseFragment mFragment;

    private String orderId;
    /**
     * Id of the message that opened this screen, if any. When it is non-empty, the message is
     * marked read after a successful load.
     */
    private String msgId;

    private OrderImpl orderImpl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fb_activity_car_order_pay);
        orderId = getIntent().getStringExtra("orderId");
        msgId = getIntent().getStringExtra("msgId");

        initViews();
        onTouch();

        initParam();

        // orderImpl is set before loadRemoveData because the success callback saves through it.
        orderImpl = OrderImpl.getInstance(this);
        loadRemoveData(orderId);

    }

    private void onTouch() {
    }

    private void initParam() {
        // Runs again after each successful load, re-finding the fragment and re-sending the same
        // order id.
        mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.co_home);
        mFragment.setOrder(orderId);
    }

    private void initViews() {

    }

    public void onClick(View view) {
    }


    /**
     * 获取订单详细中的数据
     */
    private OrderDetailBean loadLocalData(String orderId) {
        // Builds the bean from the locally stored order, its quotation list and its sell-car
        // record list, each looked up by orderId.
        OrderDetailBean orderDetailBean = new OrderDetailBean();
        OrderBean order = orderImpl.getOrderById(orderId);
        orderDetailBean.setOrder(order);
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


    private void loadRemoveData(String orderId) {

        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadRemoveDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("orderId", orderId);
        // The request carries the order id and the app version code as its two values.
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend("https://api.carshop.example/User/Orders/GetOrderInfo", values, HttpRequest.HttpMethod.GET, true);

    }


    private RESTCallBack<JSONObject> loadRemoveDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject array) {

            if (array != null) {

                // Id of the signed-in user, read from preferences; the saved order and records are
                // stored under it.
                String UserId = PreferenceTool.get("UserId");

                OrderDetailBean orderDetail = Tool.resolveOrderDetail(array);

                // If the JSON cannot be resolved into an order detail, nothing is saved, nothing
                // is marked read and no message is shown.
                if (orderDetail != null) {


                    if (!TextUtils.isEmpty(msgId)) {
                        Tool.setMessageIsRead(FB_CarOrderPayMainActivity.this, orderId, msgId);
                    }
                    orderImpl.saveOrder(orderDetail.getOrder(), UserId);
                    orderImpl.syncQuotationforOrder(orderDetail.getQuotationList(), UserId);
                    orderImpl.syncSellCarRecordforOrder(orderDetail.getSellCarRecordList(), UserId);

                    // The order id for the local read comes from the server's order, not from the
                    // Intent.
                    loadLocalData(orderDetail.getOrder().getOrderID());


                    initParam();

                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack", msg);

            Tool.showToast(FB_CarOrderPayMainActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadRemoveDataCallBack", errorMsg);
            // Shows the server's message, falling back to the generic network error text when that
            // message is empty.
            Tool.showToast(FB_CarOrderPayMainActivity.this, TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.network_error) : errorMsg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

            // Maps download progress into 20..100, after onStart has set the bar to 10. For
            // example, current 30 of total 60 gives 80*30/60 = 40, plus 20 = 60. The division is
            // done on longs before the cast to int.
            int p = (int) (80 * current / total) + 20;
            ProgressBar pb = mFragment.getTitleProgressBar();
            if (pb != null) {
                pb.setProgress(p);
            }

            // The same progress value is applied to every fragment in the inherited fragments list
            // that has a title progress bar.
            for (BaseFragment bf : fragments) {
                pb = bf.getTitleProgressBar();
                if (pb != null) {
                    pb.setProgress(p);
                }
            }
        }

        @Override
        public void onStart() {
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
        public void onStopped() {
            // When mFragment is null, neither its bar nor the bars in the fragments list are
            // hidden.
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
}
