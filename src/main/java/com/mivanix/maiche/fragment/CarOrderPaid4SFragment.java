/*
 * Shows one dealer quotation and, when the pay button is tapped, submits that quotation to the
 * server. The quotation comes only through the three-argument constructor, and the order id
 * arrives through setOrder. initParam runs from both onCreateView and setOrder, and it fills the
 * views only once an order id is set and the views exist, so either call order works. Tapping pay
 * sends a GET request with the quotation id and client version code. The shared callback shows a
 * progress dialog while the request runs, and on success it closes the host activity with result
 * 99 and opens PaidOrderActivity for the same order.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

/**
 * The non-default constructors keep their arguments only in fields. A fragment rebuilt through the
 * no-argument constructor has a null quotationInfoBean, so initParam leaves the views empty and
 * loadSendConfirmData does nothing.
 */
@SuppressLint("ValidFragment")
public class CarOrderPaid4SFragment extends BaseMaiCheFragment {

    private View view;
    private TextView dealerNameTv, realPrice, paidInventory, paidAddTip1, paidAddTip2, addressTv,payAction;
    private View  paidAddTip1Layout;
    private int dealerBarHeight;
    double dealerDistance = 0;
    private QuotationInfoBean quotationInfoBean;
    private TextView coBackBtn;
    private String orderId;
    private OrderBean orderBean;
    private OrderImpl mOrderImpl;
    public Context mContext;
    /**
     * Created on the first pay tap and reused for later submissions, all with the same callback.
     */
    private RESTHttp<Object> Http;
    /**
     * Shared by the callback's onStart, onStopped and onSuccess so each can dismiss the dialog
     * another one opened.
     */
    ProgressDialog dialog;


    public CarOrderPaid4SFragment() {
    }

    public CarOrderPaid4SFragment(Context context,QuotationInfoBean bean, double dealerDistance) {
        mContext = context;
        quotationInfoBean = bean;
        this.dealerDistance = dealerDistance;
    }
    public CarOrderPaid4SFragment(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before onTouch and initParam, because both use the view fields it
        // assigns.
        view = inflater.inflate(R.layout.co_paid_select_frag, container, false);
        initViews();
        onTouch();
        initParam();
        return view;
    }



    @Override
    public void setOrder(String orderId) {
        super.setOrder(orderId);
        this.orderId = orderId;
        // setOrder may be called before onCreateView; initParam then does nothing, and the later
        // call from onCreateView fills the views.
        initParam();
    }

    private void initParam() {
        // A null dealerNameTv means the layout is not inflated yet, so this check stands in for
        // all view fields.
        if (!TextUtils.isEmpty(orderId) && dealerNameTv != null) {
            mOrderImpl = OrderImpl.getInstance(getContext());
            orderBean = mOrderImpl.getOrderById(orderId);
            if (quotationInfoBean != null) {
                dealerNameTv.setText(quotationInfoBean.getDealerShortName());
                realPrice.setText(Tool.intFormatForMoney(quotationInfoBean.getBarePrice()));
                paidInventory.setText(quotationInfoBean.getHasStock45());
                // Comparing from the literal avoids a null dereference. Status "3" shows orange
                // text, and any other value, null included, shows black.
                if ("3".equals(quotationInfoBean.getHasStockStatus())) {
                    paidInventory.setTextColor(getResources().getColor(R.color.orange_v20));
                } else {
                    paidInventory.setTextColor(getResources().getColor(R.color.black));
                }
                String condition=quotationInfoBean.getCondition();
                paidAddTip1.setText(condition);
                // A null or empty condition hides the whole tip layout, not just its text.
                if (!TextUtils.isEmpty(condition)) {
                    paidAddTip1Layout.setVisibility(View.VISIBLE);
                } else {
                    paidAddTip1Layout.setVisibility(View.GONE);
                }
                paidAddTip2.setText(quotationInfoBean.getAdditional());
                addressTv.setText(quotationInfoBean.getDealerAddress());
            }
        }
    }

    private void onTouch() {
        payAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips taps that come too quickly after the previous one, so a double tap cannot
                // send two submissions.
                if (!Tool.isFastDoubleClick()) {
                    //                Paid at 4s shop
                    Tool.uploadUserLocation(getActivity());
                    loadSendConfirmData();
                }

            }
        });

        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    dimiss();
                }
            }
        });

    }





    private void initViews() {
        dealerNameTv = (TextView) view.findViewById(R.id.dealerNameTv);
        realPrice = (TextView) view.findViewById(R.id.realPrice);
        paidInventory = (TextView) view.findViewById(R.id.paidInventory);
        paidAddTip1 = (TextView) view.findViewById(R.id.paidAddTip1);
        paidAddTip2 = (TextView) view.findViewById(R.id.paidAddTip2);
        addressTv = (TextView) view.findViewById(R.id.addressTv);
        payAction = (TextView) view.findViewById(R.id.payAction);
        coBackBtn = (TextView) view.findViewById(R.id.coBackBtn);
        paidAddTip1Layout = view.findViewById(R.id.paidAddTip1Layout);
    }

    private RESTCallBack<Object> loadRemoteSerialDataCallBack = new RESTCallBack<Object>() {
        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteSerialDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

        @Override
        public void onResultError(int resultCode, String message) {
            PopupUtil.showToast(getMaiCheActivity(), message);
        }

        @Override
        public void onStart() {
            // Dismisses any dialog left from an earlier request before replacing the reference, so
            // it is not orphaned. The last argument makes the new dialog non-cancelable.
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在提交,请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onSuccess(Object info) {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            Intent mIntent = new Intent();
            mIntent.putExtra("paid4s", "close");
            // Result code 99 with the "paid4s"="close" extra is returned to the caller. finish()
            // does not stop this method, so the new activity below is still started.
            getMaiCheActivity().setResult(99, mIntent);
            getMaiCheActivity().finish();
            Intent intent = new Intent(getMaiCheActivity(), PaidOrderActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("isShowDialog", true);
            getMaiCheActivity().startActivity(intent);

        }
    };


    private void loadSendConfirmData() {
        // Without a quotation there is no id to send, so the tap has no effect.
        if (quotationInfoBean == null) {
            return;
        }
        if (Http == null) {
            Http = new RESTHttp<>(getMaiCheActivity(), loadRemoteSerialDataCallBack, Object.class);
        }
        LinkedHashMap<String, String> value = new LinkedHashMap<String, String>();
        value.put("QuotationId", quotationInfoBean.getID());
        value.put("clientVer", Tool.getVersionCode());
        Http.doSend(URLs.SELECTQUOTATION_URL, value, RESTHttp.HttpMethod.GET, true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onFragmentEnd in onPause, so each visible period is reported under this
        // class name.
        StatisticalCollection.onFragmentStart(CarOrderPaid4SFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderPaid4SFragment.class.getName());
    }

    @Override
    public void setPageInfo() {
        // Copies the current order id into the base class page info. It is null until setOrder has
        // run.
        mPageBean.setOrderId(orderId);
    }
}
