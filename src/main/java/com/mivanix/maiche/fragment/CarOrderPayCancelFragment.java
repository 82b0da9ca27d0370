/*
 * Shows a confirmation screen for cancelling an order. It loads the order by id, fills notices
 * about dealer quotes and the deposit or coupon refund, and takes a cancel reason from a child
 * reason fragment before posting a close request. On success it moves to PaidOrderActivity.
 * initParam runs from both onCreateView and setOrder but only does work once both the order id and
 * the view exist, so the two calls may come in either order. The chosen reason passes through
 * onReansonSeleced into closeReason, which the submit handler and setPageInfo then read.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.flowstate.BuyFlowState;
import com.mivanix.maiche.flowstate.BuyFlowStateHelper;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries the order id, the loaded order and the chosen reason between view setup, the reason
 * picker callback and the submit click; ValidFragment is suppressed because of the extra
 * constructor.
 */
@SuppressLint("ValidFragment")
public class CarOrderPayCancelFragment extends BaseMaiCheFragment implements
        View.OnClickListener, CarOrderCancelReasonFragment.reasonSelectListener {
    /**
     * Set only by the one-argument constructor; the code below uses getContext() and
     * getMaiCheActivity() instead.
     */
    public Context mContext;
    private LinearLayout reasonLayout;
    private String orderId;
    private TextView cancelNoticeTv, reasonTv, cancelPriceTv, payCancelTv,
            cancelNoticeLine1Tv;
    private View view;
    /**
     * Emptied by initParam, filled by onReansonSeleced, and sent as CloseReason on submit.
     */
    private String closeReason;
    /**
     * Progress dialog created in the request's onStart and dismissed in onSuccess or onStopped.
     */
    private ProgressDialog dialog;
    private OrderBean orderBean;
    /**
     * When true, submit is refused until a non-blank reason is chosen.
     */
    private boolean hasReanson;
    private OrderImpl mOrderImpl;

    public CarOrderPayCancelFragment() {
        super();
    }

    public CarOrderPayCancelFragment(Context context) {
        super();
        this.mContext = context;
    }

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Views must be looked up before onTouch attaches listeners and initParam fills texts,
        // both of which use these fields.
        view = inflater.inflate(R.layout.co_pay_cancel_frag, container, false);
        initViews();
        onTouch();
        initParam();
        return view;
    }

    @Override
    public void setOrder(final String orderId) {
        super.setOrder(orderId);
        this.orderId = orderId;
        initParam();
    }

    private void initViews() {
        cancelNoticeLine1Tv = (TextView) view
                .findViewById(R.id.cancelNoticeLine1Tv);
        cancelNoticeTv = (TextView) view.findViewById(R.id.cancelNoticeTv);
        cancelPriceTv = (TextView) view.findViewById(R.id.cancelPriceTv);
        payCancelTv = (TextView) view.findViewById(R.id.payCancelTv);
        reasonLayout = (LinearLayout) view.findViewById(R.id.reasonLayout);
        reasonLayout.setOnClickListener(this);
        reasonTv = (TextView) view.findViewById(R.id.reasonTv);
        view.findViewById(R.id.cancelBtn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (Tool.isFastDoubleClick()) return;
                        dimiss();
                    }
                });
    }

    private void initParam() {
        // Without an order id or a view there is nothing to load or fill, so both entry points can
        // call this safely.
        if (TextUtils.isEmpty(orderId) || view == null) {
            return;
        }
        mOrderImpl = OrderImpl.getInstance(getContext());
        orderBean = mOrderImpl.getOrderById(orderId);
        // The "reason required" flag travels through reasonLayout's tag: it is set to true here,
        // and whatever value the tag holds after the buy flow state's setCancel runs is read back
        // below.
        hasReanson = true;
        reasonLayout.setTag(hasReanson);
        new CarTitleLayoutHelp().initCarTitleLayout(getMaiCheActivity(), view, orderBean);

        // 根据不同的状态设置界面
        BuyFlowState state = BuyFlowStateHelper.getBuyFlowState(orderBean);
        if (state != null) {
            state.setCancel(this, view, orderBean);
        }

        hasReanson = (Boolean) reasonLayout.getTag();
        // A missing dealer count or the literal string "null" counts as 0 dealers.
        String sellerNumString = orderBean.getQuotationDealerNum();
        if (orderBean.getQuotationDealerNum() == null
                || orderBean.getQuotationDealerNum().equals("null")) {
            sellerNumString = "0";
        }
        String format = "";
        // Orders of type 3 never show the dealer-quote line.
        if (orderBean.getOrderType() == 3) {
            cancelNoticeLine1Tv.setVisibility(View.GONE);
        } else {
            // For example, a count of "2" gives "已收到2家经销商发来底价"; a count of 0 or less gives the
            // no-quote text instead.
            if (Tool.parseInt(sellerNumString) > 0) {
                cancelNoticeLine1Tv.setText("已收到" + sellerNumString
                        + "家经销商发来底价");
                cancelNoticeLine1Tv.setVisibility(View.VISIBLE);
            } else {
                cancelNoticeLine1Tv.setText("未收到经销商报价");
            }
            // This overrides the visibility set just above: the line shows only when pay status is
            // null or "4", and otherwise stays INVISIBLE so its space is kept.
            if (orderBean.getPaystatus() == null
                    || orderBean.getPaystatus().equals("4")) {
                cancelNoticeLine1Tv.setVisibility(View.VISIBLE);
            } else {
                cancelNoticeLine1Tv.setVisibility(View.INVISIBLE);
            }
        }
        cancelNoticeTv.setText("确定要取消" + orderBean.getSerialShowName()
                + "订单吗？");

        // Builds the refund notice: with no payment and no coupon it is empty; with only a coupon
        // it is the formatted coupon amount plus the coupon-refund text; with a payment it starts
        // from the deposit text and adds the coupon when one exists.
        if (orderBean.getPayMoneyAmount() == null
                || "0".equals(orderBean.getPayMoneyAmount())
                || "null".equals(orderBean.getPayMoneyAmount())) {
            if (orderBean.getCouponsAmount() == null
                    || "0".equals(orderBean.getCouponsAmount())
                    || "null".equals(orderBean.getCouponsAmount())) {
                format = "";
            } else {
                format = Tool.intFormat(orderBean.getCouponsAmount())
                        + "元优惠券将自动退还！";
            }
        } else {
            format = Tool.intFormat(orderBean.getPayMoneyAmount()) + "元订金";
            if (orderBean.getCouponsAmount() == null
                    || "0".equals(orderBean.getCouponsAmount())
                    || "null".equals(orderBean.getCouponsAmount())) {
                format = Tool.intFormat(format) + "将自动退还！";
            } else {
                format += "及"
                        + Tool.intFormat(orderBean.getCouponsAmount())
                        + "元优惠券将自动退还！";
            }
        }
        if (TextUtils.isEmpty(format)) {
            cancelPriceTv.setVisibility(View.GONE);
        } else {
            cancelPriceTv.setVisibility(View.VISIBLE);
        }
        cancelPriceTv.setText(format);
        // Hides the text again when both amounts are the literal "0".
        if ("0".equals(orderBean.getCouponsAmount())
                && "0".equals(orderBean.getPayMoneyAmount())) {
            cancelPriceTv.setVisibility(View.GONE);
        }

        // Cleared on every reload so a reason picked for an earlier order is not submitted with
        // this one.
        closeReason = "";
    }

    private void onTouch() {
        // The submit handler checks the reason rule, then posts the close request; the response is
        // handled by closeOrderCallBack.
        payCancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) return;
                // Submission is blocked only when a reason is required and none, or only blanks, has been picked.
                if (hasReanson && (TextUtils.isEmpty(closeReason) || TextUtils.isEmpty(closeReason.trim()))) {
                    PopupUtil.showToast(getContext(), "请输入取消原因！");
                } else {
                    // The timestamp, token key and value and client version join the order id and
                    // reason as the MD5 input; only the order id, reason and client version go
                    // into the request body.
                    String TimeSpans = Tool.getTicks();
                    String UserTokenKey = PreferenceTool.get("TokenKey");
                    String clentVer = Tool.getVersionCode();
                    String UserTokenValue = PreferenceTool.get("TokenValue");

                    try {
                        Tool.md5(orderId + closeReason + TimeSpans
                                + UserTokenKey + clentVer + UserTokenValue);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    RESTHttp<Object> restHttp = new RESTHttp<Object>(
                            getMaiCheActivity(), closeOrderCallBack,
                            Object.class);
                    // LinkedHashMap keeps the parameters in insertion order.
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                    map.put("OrderId", orderId);
                    map.put("CloseReason", closeReason);
                    map.put("clientVer", clentVer);
                    restHttp.doSend(URLs.CLOSEORDER_URL, map,
                            RESTHttp.HttpMethod.POST, true);
                }
            }
        });
    }

    /**
     * Drives the progress dialog and handles the close response for the submit handler.
     */
    RESTCallBack<Object> closeOrderCallBack = new RESTCallBack<Object>() {

        @Override
        public void onSuccess(Object responseInfo) {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            // When already hosted in PaidOrderActivity the order is removed from it in place;
            // otherwise that activity is opened with the order id and the current one is finished.
            if (getMaiCheActivity() instanceof PaidOrderActivity) {
                ((PaidOrderActivity) getMaiCheActivity()).loadRemoveData(
                        orderId, true);
            } else {
                Intent intent = new Intent(getMaiCheActivity(),
                        PaidOrderActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                getMaiCheActivity().finish();
            }
        }

        @Override
        public void onFailure(Exception e, String strMsg) {
            // A transport failure shows a toast, while a server-side error (onResultError) shows
            // an alert dialog.
            PopupUtil.showToast(getMaiCheActivity(), strMsg);
        }

        @Override
        public void onResultError(int errorNo, String strMsg) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", strMsg, "好");
        }

        @Override
        public void onStart() {
            super.onStart();
            // Any leftover dialog is dismissed first, so only one is ever shown; the new one is
            // indeterminate and not cancelable.
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            dialog = ProgressDialog.show(getMaiCheActivity(), "",
                    "正在提交数据，请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            super.onStopped();
            // Ensures the dialog closes even when the request stops without calling onSuccess.
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }
    };

    // 点击操作
    public void onClick(View v) {
        // Only the reason row is handled; other clicks fall through the switch.
        int id = v.getId();
        switch (id) {
            case R.id.reasonLayout:
                CarOrderCancelReasonFragment frag = new CarOrderCancelReasonFragment();
                // Normalizes a null reason to "" before handing it to the picker as the
                // preselected value.
                if (TextUtils.isEmpty(closeReason)) {
                    closeReason = "";
                }
                // The picker reports back through onReansonSeleced and is shown in R.id.mainframe
                // with this fragment as its previous one.
                frag.setSelectedRansonId(closeReason);
                frag.setOnSelectReasonCallBack(this);
                frag.setOrder(orderId);
                frag.setPrevious(this);
                frag.show(getMaiCheActivity(), R.id.mainframe);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticalCollection.onFragmentStart(CarOrderPayCancelFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderPayCancelFragment.class.getName());
    }

    public void onReansonSeleced(String reason) {
        this.closeReason = reason;
        // A blank reason shows the placeholder but is still stored, so the trimmed check in the
        // submit handler still blocks it.
        if (TextUtils.isEmpty(closeReason.trim())) {
            reasonTv.setText(R.string.cancel_reason);
        } else {
            reasonTv.setText(reason);
        }
    }

    @Override
    public void setPageInfo() {
        // The page info carries the order id, the city and user ids from preferences, and the
        // current close reason.
        mPageBean.setOrderId(orderId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        mPageBean.setUserId(PreferenceTool.get("UserId"));
        Map<String, String> map = new HashMap<>();
        map.put("closeReason", closeReason);
        mPageBean.setMap(map);
    }
}
