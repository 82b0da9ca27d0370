/*
 * Shows one order's screen by drawing it first from locally stored data and then refreshing it
 * from the server. onCreate reads the order id from the intent, blocks the screen when the order's
 * buy flow state needs a login and the user is not logged in, builds the fragment from the local
 * order, and starts a server request. The request callback compares the server copy with the local
 * records and, only when something differs, saves all of it and rebuilds the fragment from the
 * updated local store. The isShowDialog field, set before each request, makes the callbacks choose
 * between a blocking progress dialog and the fragments' title progress bars. An event-bus
 * subscriber uploads a snapshot file with a signature built from the order creation time, and
 * deletes the file after a successful upload.
 */
package com.mivanix.maiche.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.MessageBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.bean.SellCarRecordBean;
import com.mivanix.maiche.flowstate.BuyFlowState;
import com.mivanix.maiche.flowstate.BuyFlowStateHelper;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderBuyMainFragment;
import com.mivanix.maiche.fragment.CarOrderDefaultFragment;
import com.mivanix.maiche.fragment.CarOrderDemandFragment;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.OnFragmentListener;
import com.mivanix.maiche.utils.BeanCompUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.maichecode.SafeCode;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 已支付订单Activity
 *
 */
public class PaidOrderActivity extends BaseMaiCheFragmentActivity implements OrderActivityImpl {

    /**
     * Current order id, set from the intent and by the OrderActivityImpl callbacks; read by the
     * request callback and by setPageInfo.
     */
    private String orderId;

    /**
     * Fragment on screen, assigned by initParam; the request callbacks update its title progress
     * bar.
     */
    BaseMaiCheFragment fragment = null;

    private OrderImpl mOrderImpl;
    /**
     * Local order last read by onSetFragmentUseLocalData; it selects the flow state and fills the
     * page info.
     */
    private OrderBean orderBean;

    // 是否显示dialog
    private boolean isShowDialog;
    /**
     * Blocking progress dialog, created in onStart only when isShowDialog is true and dismissed in
     * onStopped or when the order turns out to be deleted.
     */
    private ProgressDialog dialog;

    /**
     * Share API instance; onActivityResult forwards results to it.
     */
    private UMShareAPI mShareAPI = null;

    /**
     * Renders local data before the server refresh so the screen has content while the request
     * runs.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_order);
        EventBus.getDefault().register(this);
        super.setPageTracking(false);
        // Accepts either the "orderId" or the "orderid" extra, preferring the first when it is
        // non-empty.
        orderId = getIntent().getStringExtra("orderId");
        if (TextUtils.isEmpty(orderId)) {
            orderId = getIntent().getStringExtra("orderid");
        }
        mOrderImpl = OrderImpl.getInstance(this);
        isShowDialog = getIntent().getBooleanExtra("isShowDialog", false);
        // The login check uses the locally stored order; when it is required and the user is not
        // logged in, the activity shows a toast, opens the main URI, finishes and returns before
        // any fragment or request is created.
        OrderBean order = mOrderImpl.getOrderById(orderId);
        BuyFlowState flowState = BuyFlowStateHelper.getBuyFlowState(order);
        if (flowState.isNeedLogin()) {
            boolean isLogin = PreferenceTool.get("isLogin", false);
            if (!isLogin) {//未登录
                PopupUtil.showToast(this, "尚未登录,请登录后再查看");
                Tool.showActivityByURI(this, "maiche://showmain?p=3");
                finish();
                return;
            }
        }


        initViews();
        onTouch();

        try {
            // Wrapped in try so a failure while rendering cached data does not stop the server
            // refresh on the next line.
            onSetFragmentUseLocalData(orderId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("PaidOrderActivity.onSetFragmentUseLocalData", e.toString());
        }
        // Passes false, so this first refresh shows progress in the title bars rather than in a
        // dialog.
        loadRemoveData(orderId, false);

        mShareAPI = UMShareAPI.get(this);
    }

    /**
     * Re-reads the same extras for the new intent; loadRemoveData then sets isShowDialog to true
     * for any valid id, overriding the extra, and the fragment is rebuilt only if the server data
     * differs from the local data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        orderId = getIntent().getStringExtra("orderId");
        if (TextUtils.isEmpty(orderId)) {
            orderId = getIntent().getStringExtra("orderid");
        }
        isShowDialog = getIntent().getBooleanExtra("isShowDialog", false);
        loadRemoveData(orderId, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share API so share flows started from this screen can finish.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void onTouch() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onActivityEnd in onPause so the statistics see each visible period.
        StatisticalCollection.onActivityStart(this, getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, getClass().getName());
    }

    /**
     * Asks the flow state for a fragment; when it returns none, shows the default fragment in
     * mainframe instead. In both cases updateUI is deferred to the fragment's onActivityCreated
     * and receives the fragment and orderBean fields as they are at that moment.
     */
    private void initParam() {
        BuyFlowState flowState = BuyFlowStateHelper.getBuyFlowState(orderBean);
        fragment = flowState.getFragment(this);
        if (fragment != null) {
            fragment.setOnFragmentListener(new OnFragmentListener() {

                @Override
                public void onActivityCreated() {
                    flowState.updateUI(fragment, orderBean);
                }
            });
        } else {
            fragment = new CarOrderDefaultFragment(getApplicationContext());
            fragment.showWithoutAnimations(this, R.id.mainframe);
            fragment.setOnFragmentListener(new OnFragmentListener() {

                @Override
                public void onActivityCreated() {
                    flowState.updateUI(fragment, orderBean);
                }
            });
        }
        // The fragment returned by resetFragment replaces the field only when it is a
        // BaseMaiCheFragment.
        BaseFragment fg = resetFragment(fragment, orderId, R.id.mainframe);
        if (fg instanceof BaseMaiCheFragment) {
            fragment = (BaseMaiCheFragment) fg;
        }
    }

    private void initViews() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 检测、更新订单数据
     *
     *
     */
    public void loadRemoveData(final String orderId, final boolean isShowDialog) {
        // Only a non-empty all-digit id is sent; for "" or "A12" the method returns before
        // touching isShowDialog or starting a request.
        if (TextUtils.isEmpty(orderId) || !StringUtil.isDigital(orderId)) {
            return;
        }

        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(this, loadRemoveDataCallBack, JSONObject.class);
        // Stored before sending because onStart and onStopped read the field to pick a dialog or
        // the title bars.
        this.isShowDialog = isShowDialog;
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("orderId", orderId);
        values.put("extTypeId", "63");
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETORDERINFO_URL, values, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * 检测、更新订单数据回调
     */
    private RESTCallBack<JSONObject> loadRemoveDataCallBack = new RESTCallBack<JSONObject>() {

        // A null response is ignored; a response that resolves to no order detail only shows a
        // toast asking the user to reopen the window.
        @Override
        public void onSuccess(JSONObject array) {
            Logger.i("PaidOrderActivity.loadRemoveDataCallBack.onSuccess", "@@ array="
                    + array);
            if (array != null) {
                String userId = PreferenceTool.get("UserId");
                OrderDetailBean orderDetail = Tool.resolveOrderDetail(array);
                if (orderDetail != null) {
                    boolean isChange = false;
                    OrderBean localOrder = mOrderImpl.getOrderById(orderId);
                    OrderBean orderBean2 = orderDetail.getOrder();
                    // Any pending message for this order is marked read and removed from the
                    // application map, whether or not the order changed.
                    MessageBean msg = MaiCheApplication.mApp.messageMap.get(orderId);
                    if (msg != null) {
                        Tool.setMessageIsRead(PaidOrderActivity.this, orderId, String.valueOf(msg.getMsgId()));
                        MaiCheApplication.mApp.messageMap.remove(orderId);
                    }
                    // On deletion, the dialog is dismissed only when this request used one, then
                    // the screen opens the main URI and finishes without saving anything.
                    if ("0".equals(orderBean2.getIsShow())) {//表示该订单已经被删除
                        if (isShowDialog && dialog != null) {
                            PopupUtil.dismissDialog(PaidOrderActivity.this, dialog);
                        }
                        PopupUtil.showToast(PaidOrderActivity.this, "该订单已被删除");
                        Tool.showActivityByURI(PaidOrderActivity.this, "maiche://showmain?p=3");
                        finish();
                    } else {
                        // Any missing order or update time counts as a change; for example,
                        // opening an order with no local copy makes isChange true and skips the
                        // list comparisons.
                        if (localOrder == null || orderBean2 == null
                                || orderBean2.getUpdateTime() == null
                                || localOrder.getUpdateTime() == null
                                || !orderBean2.getUpdateTime().equals(localOrder.getUpdateTime())) {
                            isChange = true;
                        }

                        if (!isChange) {
                            // Each comparison runs only while no difference has been found, in the
                            // order quotations, sell-car records, extension info.
                            List<QuotationInfoBean> qList = mOrderImpl.getQuotationListByOrder(orderId);
                            List<QuotationInfoBean> qList2 = orderDetail.getQuotationList();
                            if (!BeanCompUtil.compBean(qList, qList2)) {
                                isChange = true;
                            }
                        }

                        if (!isChange) {
                            List<SellCarRecordBean> sList = mOrderImpl.getSellCarRecordByOrder(orderId);
                            List<SellCarRecordBean> sList2 = orderDetail.getSellCarRecordList();
                            if (!BeanCompUtil.compBean(sList, sList2)) {
                                isChange = true;
                            }
                        }
                        // Read outside the check because it is also saved below when a change is
                        // found.
                        List<OrderExtInfoBean> extInfo = orderDetail.getExtInfoList();

                        if (!isChange) {
                            List<OrderExtInfoBean> localExtInfo = mOrderImpl.getOrderExtInfoList(orderId);

                            if (!BeanCompUtil.compBean(extInfo, localExtInfo)) {
                                isChange = true;
                            }
                        }
                        if (isChange) {
                            // Saves all four parts and then rebuilds the fragment from the local
                            // store, so the screen always renders local data rather than the
                            // response directly.
                            mOrderImpl.saveOrder(orderDetail.getOrder(), userId);
                            mOrderImpl.syncQuotationforOrder(orderDetail.getQuotationList(),
                                    userId);
                            mOrderImpl.syncSellCarRecordforOrder(
                                    orderDetail.getSellCarRecordList(), userId);
                            mOrderImpl.saveOrderExtInfoList(extInfo);
                            // When the id field is empty, falls back to the server's order id
                            // before rebuilding.
                            if (TextUtils.isEmpty(orderId)) {
                                orderId = orderDetail.getOrder().getOrderID();
                            }
                            onSetFragmentUseLocalData(orderId);
                        }

                    }
                } else {
                    PopupUtil.showToast(PaidOrderActivity.this, "更新订单信息失败，请关闭窗口后重新打开");
                }

            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteDataCallBack.onFailure", msg);
            PopupUtil.showToast(PaidOrderActivity.this,
                    PaidOrderActivity.this.getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadRemoteDataCallBack.onResultError", errorMsg);
            // Uses the server's message when it has one, otherwise the generic network error text.
            PopupUtil.showToast(PaidOrderActivity.this, TextUtils.isEmpty(errorMsg)
                    ? PaidOrderActivity.this.getResources().getString(R.string.network_error) : errorMsg);
        }


        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps the transfer into the range 20 to 100 after the starting value of 10; for
            // example, current 50 of total 100 gives 80*50/100+20 = 60. The main fragment and
            // every fragment in the inherited fragments list are updated.
            int p = (int) (80 * current / total) + 20;
            ProgressBar pb = fragment.getTitleProgressBar();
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
        public void onStart() {
            // Dismisses any earlier dialog first so repeated refreshes do not stack dialogs; the
            // new one is indeterminate and cannot be cancelled.
            if (isShowDialog) {
                if (dialog != null) {
                    PopupUtil.dismissDialog(PaidOrderActivity.this, dialog);
                }
                dialog = ProgressDialog.show(PaidOrderActivity.this, "", "正在更新订单，请稍候...",
                        true, false);
                PopupUtil.showDialog(PaidOrderActivity.this, dialog);
            } else {
                // Without a dialog, every title progress bar is shown at 10 until onLoading
                // advances it.
                ProgressBar pb = fragment.getTitleProgressBar();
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
        }

        @Override
        public void onStopped() {
            // Mirrors onStart: dismisses the dialog, or hides the title bars when a fragment
            // exists.
            if (isShowDialog) {
                if (dialog != null) {
                    PopupUtil.dismissDialog(PaidOrderActivity.this, dialog);
                }
            } else {
                if (fragment != null) {
                    ProgressBar pb = fragment.getTitleProgressBar();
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
        }
    };

    /**
     * Path of the most recent snapshot, shared with the upload callback so it can delete the file.
     */
    private String snapshotFilePath;

    /**
     * Expects args as file path, order id and creation time in milliseconds. The time is formatted
     * as yyyy/MM/dd HH:mm:ss in the device's default time zone, a key is derived from that text,
     * and the text is encoded with that key as SignInfo. Any exception, such as a missing element
     * or a non-numeric time, is printed and nothing is sent.
     */
    @Subscriber(tag = "UploadSKUSnapshot")
    public void uploadSkuSnapshot(String[] args) {
        try {
            snapshotFilePath = args[0];
            String orderId = args[1];
            long time = Long.parseLong(args[2]);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date dateTime = new Date(time);
            String orderCreateTime = sdf.format(dateTime);

            String eKey = SafeCode.EncodeKey(this, orderCreateTime);

            String signInfo = SecurityUtil.desEncode(eKey, orderCreateTime);
            File snapshotFile = new File(snapshotFilePath);
            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, uploadSnapshotCallback, JSONObject.class);

            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            values.put("OrderId", orderId);
            values.put("SignInfo", signInfo);
            values.put("ClientVer", Tool.getVersionCode());
            http.doSendByUploadImage(URLs.UPLOAD_ORDER_SNAPSHOT, values, snapshotFile, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传截图执行完成回调
     */
    private RESTCallBack<JSONObject> uploadSnapshotCallback = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // The file is deleted only after success; on failure or a result error it stays on
            // disk.
            new File(snapshotFilePath).delete();
            Logger.i("uploadSnapshotCallback", "uploadSnapshotCallback onSuccess ------>" + responseInfo.toString());
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("uploadSnapshotCallback", "uploadSnapshotCallback onFailure ------>" + msg);

        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("uploadSnapshotCallback", "uploadSnapshotCallback onResultError ------>" + errorMsg);
        }
    };

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }


    /**
     * Only records the id; nothing is reloaded.
     */
    @Override
    public void onSetOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Refreshes with a dialog; the fragment is rebuilt only if the server data differs from the
     * local data.
     */
    @Override
    public void onSetFragment(String orderId) {
        this.orderId = orderId;
        loadRemoveData(orderId, true);
    }

    /**
     * Reads the local order, which may be null, and rebuilds the fragment from it through
     * initParam.
     */
    @Override
    public void onSetFragmentUseLocalData(String orderId) {
        this.orderId = orderId;
        orderBean = mOrderImpl.getOrderById(orderId);
        initParam();
    }

    /**
     * Unlike initParam, does not assign the returned fragment to the fragment field used for back
     * handling and progress bars.
     */
    @Override
    public void resetFragment(BaseMaiCheFragment newFragment, String orderId) {
        this.orderId = orderId;
        resetFragment(newFragment, orderId, R.id.mainframe);
    }

    /**
     * The default back handling runs only when no fragment is attached or the fragment does not
     * consume the event.
     */
    @Override
    public void onBackPressed() {
        // 子fragment是否自行处理了backpressed事件。
        if (fragment == null || !fragment.isAdded()
                || !fragment.interceptBackPressedEvent()) {
            super.onBackPressed();
        }

    }

    @Override
    public boolean isPullable(int type, Object args) {
        // For type 1, pulling is refused while a demand or buy-main fragment is shown; every other
        // case defers to the superclass.
        if (type == 1
                && (fragment instanceof CarOrderDemandFragment
                || fragment instanceof CarOrderBuyMainFragment)) {
            return false;
        }
        return super.isPullable(type, args);
    }

    @Override
    public void setPageInfo() {
        // The order id is always set; serial and car ids only once a local order has been loaded.
        mPageBean.setOrderId(orderId);
        if (orderBean != null) {
            mPageBean.setSerialId(orderBean.getSerialID());
            mPageBean.setCarId(orderBean.getCarTypeID());
        }
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }

}
