/*
 * Shows an order's details from the locally stored order record, and offers going back, reopening
 * the car model page, and deleting the order. The fields marked with @ViewComponent are click
 * sources handled in onClick. initParam fills the sub-views only once the order id, the inflated
 * view and the host activity all exist, so it is called from both onActivityCreated and setOrder.
 * Deleting passes through a confirmation dialog and a GET request; on success it removes the local
 * record and closes the activity. A RESULT_OK result for request 901 makes the host activity set
 * up the page again for the same order.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.DefaultWebViewListener;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.CCPhoneView;
import com.mivanix.maiche.view.ConfrimDialog;
import com.mivanix.maiche.view.CounselorView;
import com.mivanix.maiche.view.OrderHistoryView;
import com.mivanix.maiche.view.OrderInfoView;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 默认订单详情fragment
 *
 */
@SuppressLint({"ValidFragment", "NewApi"})
@ViewContainer(useIoc = true)
public class CarOrderDefaultFragment extends BaseMaiCheFragment {
    private String orderId;
    private LayoutInflater inflater;
    private View view;
    // 详情滚动
    private ScrollView scrollView;
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    @ViewComponent(clickEventSource = true)
    private Button pay_button;
    // 顾问信息布局
    private CounselorView counselorView;
    // 订单信息
    private OrderInfoView orderInfoView;
    // 订单操作记录
    private OrderHistoryView orderHistoryView;
    // 订单客服信息布局
    private CCPhoneView ccPhoneView;
    // 车型说明
    private AutoHeightEPWebView description_webView;

    // Looked up from OrderImpl by id; while it is null the pay button does nothing.
    private OrderBean order;
    public Context mContext;

    public CarOrderDefaultFragment(Context context) {
        mContext = context;
    }

    public CarOrderDefaultFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The web view is configured before initParam, because initParam loads the description
        // HTML into it.
        description_webView.setShowProgressBar(false);
        description_webView.setOnWebViewListener(
                new DefaultWebViewListener(getMaiCheActivity()), false);
        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; the sub-views are filled in onActivityCreated, once the activity
        // exists.
        this.inflater = inflater;
        view = inflater.inflate(R.layout.co_default_frag, container, false);
        return view;
    }

    @Override
    public void setOrder(String orderId) {
        // Populates at once if the view and activity are ready; otherwise onActivityCreated does
        // it.
        this.orderId = orderId;
        initParam();
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        if (!TextUtils.isEmpty(orderId) && view != null && getMaiCheActivity() != null) {
            OrderImpl impl = OrderImpl.getInstance(getContext());
            order = impl.getOrderById(orderId);
            // A missing or partial record leaves every sub-view untouched.
            if (order != null && order.isFullData()) {
                scrollView.setVisibility(View.VISIBLE);
                //判断如果订单可以删除，显示删除按钮
                if ("1".equals(order.getCanDelete())) {
                    tvDeleteOrder.setVisibility(View.VISIBLE);
                } else {
                    tvDeleteOrder.setVisibility(View.GONE);
                }
                StringBuilder serialName = new StringBuilder();
                // 款型类别
                if (!TextUtils.isEmpty(order.getYearType())) {
                    serialName.append(order.getYearType() + "款 ");
                }
                // 车系
                serialName.append(order.getSerialShowName());

                // The counselor view gets the order id and this fragment itself, unlike the
                // others, which take the OrderBean.
                counselorView.setParams(orderId, this);

                orderInfoView.setParams(order);

                orderHistoryView.setParams(order);

                ccPhoneView.setParams(order);

                // 描述
                Tool.loadDescriptionHtmlData(MaiCheApplication.mApp, order,
                        description_webView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticalCollection.onFragmentStart(CarOrderDefaultFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderDefaultFragment.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity is cast to OrderActivityImpl, so this relies on it implementing that
        // type.
        if (resultCode == Activity.RESULT_OK && requestCode == 901) {
            // 当前页重新初始化
            ((OrderActivityImpl) getMaiCheActivity()).onSetFragment(orderId);
        }
    }

    @Override
    public void onClick(View v) {
        // All three click sources are ignored when Tool.isFastDoubleClick reports a repeated tap.
        if (!Tool.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    getMaiCheActivity().finish();
                    break;
                case R.id.pay_button:
                    if (order != null) {
                        // Opens the car detail page with the order's series and car type ids, then
                        // closes the current activity.
                        Intent intent = new Intent(getMaiCheActivity(), NewCarDetailActivity.class);
                        intent.putExtra("serialId", order.getSerialID());
                        intent.putExtra("serialName", order.getSerialName());
                        intent.putExtra("serialPhoto", order.getSerialPhoto());
                        intent.putExtra("carId", order.getCarTypeID());
                        startActivity(intent);
                        getMaiCheActivity().finish();
                    }
                    break;
                case R.id.tv_default_delete_order:
                    ConfrimDialog dialog = new ConfrimDialog(getMaiCheActivity());
                    // The order id travels as the dialog tag and returns through OnConfrim, where
                    // it is cast back to String.
                    dialog.setTag(orderId);
                    dialog.setTitle("您确定要删除此订单吗？");
                    dialog.setOption("删除", "取消");
                    dialog.setOnConfrimListener(new ConfrimDialog.OnConfrimListener() {
                        @Override
                        public void OnConfrim(Object o) {
                            deleteOrder((String) o);
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }

    // Each call creates its own callback, which captures the id so it can delete the local record
    // on success. OrderId and clientVer are sent as GET parameters.
    private void deleteOrder(String id) {
        DeleteOrderCallBack callBack = new DeleteOrderCallBack(id);
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(
                getMaiCheActivity(), callBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("OrderId", id);
        param.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.DELETEORDER_URL, param, RESTHttp.HttpMethod.GET, true);
    }

    // Owns the progress dialog shown in onStart. Each end callback dismisses it and nulls the
    // field; the null checks keep a second callback from dismissing it twice.
    private class DeleteOrderCallBack extends RESTCallBack<JSONObject> {

        private String orderId;

        public DeleteOrderCallBack(String id) {
            this.orderId = id;
        }

        ProgressDialog dialog;

        @Override
        public void onSuccess(JSONObject responseInfo) {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            dialog = null;
            // The local record is removed before finishing, so that it no longer matches this id.
            OrderImpl.getInstance(getMaiCheActivity()).deleteOrder(orderId);
            getMaiCheActivity().finish();
        }

        @Override
        public void onStart() {
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在删除订单，请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
            super.onStart();
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
            super.onStopped();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
            // Server-side errors get a blocking alert titled from the deleteOrderError string,
            // while transport failures only get a toast.
            PopupUtil.createAlertDialog(
                    getMaiCheActivity(),
                    getResources().getString(
                            R.string.deleteOrderError),
                    errorMsg, "好");
        }
    }

    // initParam shows or hides this field according to the order's canDelete flag.
    @ViewComponent(clickEventSource = true, id = R.id.tv_default_delete_order)
    private TextView tvDeleteOrder;

    // Returns null before inflation or when the layout has no pbTitle.
    @Override
    public ProgressBar getTitleProgressBar() {
        if (view == null)
            return null;
        View pb = view.findViewById(R.id.pbTitle);
        if (pb == null)
            return null;
        else
            return (ProgressBar) pb;
    }

    @Override
    public void setPageInfo() {
        // Unlike the coupon fragment, this fragment reports only the order id and no city.
        mPageBean.setOrderId(orderId);
    }

}
