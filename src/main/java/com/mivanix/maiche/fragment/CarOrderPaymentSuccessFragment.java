/*
 * Shows the summary of an order after its deposit has been paid: the deposit, order number,
 * dealer, car model, deal date, car price, buyer name and a support phone line, plus an optional
 * promotion image read from city config. onCreateView inflates the layout into view.
 * onActivityCreated reads the arguments, binds the widgets, attaches the rating-dialog listener
 * and then calls initParam. initParam loads the order from OrderImpl and fills the widgets, so it
 * needs initViews to have run first; setOrder can call it again with a new id. The dealer name and
 * id that initParam finds are later reported by setPageInfo.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check flags the Context constructor. The framework re-creates fragments
 * through the no-argument constructor, so mContext is null after such a re-creation.
 */
@SuppressLint("ValidFragment")
public class CarOrderPaymentSuccessFragment extends BaseMaiCheFragment {
    private View view;

    private TextView title_textView;// 标题
    private TextView paymentValue_textView;// 支付定金
    private TextView order_textView;// 订单编号
    private TextView seller_textView;// 经销商
    private TextView buycar_textView;// 车型
    private TextView realbuycar_textView;// 实际车型
    private View realcar_layout;// 实际车型layout
    private View buycar_layout;// 车型layout
    private TextView buytime_textView;// 成交日期
    private TextView naked_car_price_textView;// 裸车价格
    private TextView buyerName_textView;// 买家姓名
    private TextView info_textView;// 客服提示
    private TextView tvSuccess;

    private LinearLayout layoutActivityEntrance;//活动入口布局
    private SimpleDraweeView sdvActivityEntrancePic;//活动入口图片

    private String quotationId;
    private String orderId;
    private String dealTime;
    /**
     * Deposit amount from the "money" argument; Bundle.getInt gives 0 when the key is absent.
     */
    private int money;// 支付定金金额
    private String dealerShortName;
    private String dealerId;

    /**
     * Chooses which quotation initParam matches. When true it matches the quotationId argument;
     * when false it matches the order's selected quotation id.
     */
    private boolean isGotTickedFlow = false;

    public Context mContext;

    public CarOrderPaymentSuccessFragment() {
    }

    public CarOrderPaymentSuccessFragment(Context context) {
        mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Init
        Bundle bundle = getArguments();
        // Without arguments, the fields keep their defaults (null ids, false flag, 0 money).
        // initParam then draws nothing unless setOrder supplies an order id.
        if (bundle != null) {
            isGotTickedFlow = bundle.getBoolean("isGotTickedFlow", false);
            quotationId = bundle.getString("quotationId");
            orderId = bundle.getString("orderId");
            dealTime = bundle.getString("dealTime");
            money = bundle.getInt("money");
        }
        Logger.i("CarOrderPaymentSuccessFragment", "@@ onActivityCreated isGotTickedFlow=" + isGotTickedFlow);
        Logger.i("CarOrderPaymentSuccessFragment", "@@ onActivityCreated quotationId=" + quotationId);
        Logger.i("CarOrderPaymentSuccessFragment", "@@ onActivityCreated orderId=" + orderId);
        Logger.i("CarOrderPaymentSuccessFragment", "@@ onActivityCreated dealTime=" + dealTime);

        // The order matters: initViews must bind the widget fields before setListener uses
        // tvSuccess and before initParam writes text into the widgets.
        initViews();
        setListener();
        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_payment_success_frag, container,
                false);
        return view;
    }

    /**
     * Replaces the order id and redraws. If the view is not inflated yet, initParam returns at
     * once. If arguments exist, onActivityCreated later overwrites orderId with the "orderId"
     * argument.
     */
    @Override
    public void setOrder(String orderId) {
        this.orderId = orderId;
        // Init
        initParam();
    }

    private void initParam() {
        // Both an order id and an inflated view are required; otherwise the method does nothing.
        if (!TextUtils.isEmpty(orderId) && view != null) {
            OrderImpl impl = OrderImpl.getInstance(getContext());
            OrderBean order = impl.getOrderById(orderId);
            final String totalAmountText = Tool.intFormat(order
                    .getTotalAmount()) + "元";

            // The first quotation whose ID matches supplies the dealer name and id, and the loop
            // stops there. If the list is null or nothing matches, dealerShortName and dealerId
            // keep their earlier values, which start as null.
            List<QuotationInfoBean> quotationList = impl.getQuotationListByOrder(order.getOrderID());
            if (quotationList != null) {
                for (QuotationInfoBean qi : quotationList) {
                    if (isGotTickedFlow) {
                        if (qi.getID().equals(quotationId)) {
                            dealerShortName = qi.getDealerShortName();
                            dealerId = qi.getDealerId();
                            break;
                        }
                    } else {
                        if (qi.getID().equals(order.getSelectQuotationId())) {
                            dealerShortName = qi.getDealerShortName();
                            dealerId = qi.getDealerId();
                            break;
                        }
                    }
                }
            }

            String siteName = getResources().getString(R.string.site_name);
            String highColor = getResources().getString(R.string.price_font_color);

            StringBuffer desc = new StringBuffer();
            desc.append("请在店内支付").append("<font color='")
                    .append(highColor)
                    .append("'>")
                    .append(Tool.intFormatForMoney("" + (Tool.parseInt(order.getDealTotalPrice()) - Tool.parseInt(order.getTotalAmount()))))
                    .append("</font>购车余款完成提车");

            paymentValue_textView.setText(Tool.intFormatForMoney(money + ""));
            order_textView.setText(orderId);
            seller_textView.setText(dealerShortName);
            String carinfo = order.getYearType() + "款 "
                    + order.getSerialShowName() + " " + order.getCarTypeName();
            buycar_textView.setText(carinfo);

            // A real car id that is non-empty and differs from the ordered car type means a
            // different car was delivered. In that case the real-car row replaces the ordered-car
            // row; otherwise the ordered-car row is shown.
            if (!TextUtils.isEmpty(order.getRealCarId()) && !order.getRealCarId().equals(order.getCarTypeID())) {

                String carinfo2 = order.getRealSerialName() + " "
                        + order.getRealCarName();
                // The year prefix is added only when a real year is present. For example, year
                // "2016", serial "X" and name "Y" give "2016款 X Y"; without the year the text is
                // "X Y".
                if (!TextUtils.isEmpty(order.getRealYearType())) {
                    carinfo2 = order.getRealYearType() + "款 "
                            + carinfo2;
                }
                realbuycar_textView.setText(carinfo2);
                buycar_layout.setVisibility(View.GONE);
                realcar_layout.setVisibility(View.VISIBLE);
            } else {
                realcar_layout.setVisibility(View.GONE);
                buycar_layout.setVisibility(View.VISIBLE);
            }

            buytime_textView.setText(dealTime);
            naked_car_price_textView.setText(Tool.intFormatForMoney(order.getDealPrice()));
            buyerName_textView.setText(order.getBuyerName());
            // 客服提示
            String info = "如果您对订金有疑问\n请致电" + siteName + "客服 "
                    + order.getCCUserPhone() + "";
            // The black span starts at the first place the support phone number appears in info
            // and runs to the end of the text, so only the number stands out.
            SpannableString spannableString = new SpannableString(info);
            spannableString.setSpan(new ForegroundColorSpan(Color
                            .parseColor("#000000")), info.indexOf(order.getCCUserPhone()),
                    info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            info_textView.setText(spannableString);

            //成交区广告--活动入口
            sdvActivityEntrancePic.setAspectRatio(0.18F);
            String cityId = PreferenceTool.get("CITY_ID", "");//城市id
            // The promotion entry is looked up by the saved CITY_ID and a fixed config key. Its
            // value is expected to be a JSON object holding ImageUrl and LinkUrl.
            CommonConfigBean activityEntrance = CommonConfigUtils.getConfig(cityId, CommonConfigType.City, "GetBuyingUserCount_TransactionAct");
            final JSONObject jObj;//定义Json
            String strJson = null;//Json字符串
            // The entry stays hidden unless the config value is non-empty, is not "{}", and parses
            // as JSON. A JSONException resets it to hidden.
            int isVisiable = View.GONE;
            if (activityEntrance != null)
                strJson = activityEntrance.getConfigValue();
            if (!StringUtil.strIsNull(strJson) && !"{}".equals(strJson)) {
                try {
                    jObj = new JSONObject(strJson);
                    isVisiable = View.VISIBLE;//是否显示图片
                    BitmapHelp.display(sdvActivityEntrancePic, jObj.optString("ImageUrl"));
                    // A tap opens LinkUrl through Tool.showActivityByURI. optString returns an
                    // empty string when the key is missing.
                    sdvActivityEntrancePic.setOnClickListener(new View.OnClickListener() {//点击图片跳转
                        @Override
                        public void onClick(View v) {
                            Tool.showActivityByURI(getMaiCheActivity(), jObj.optString("LinkUrl"));
                        }
                    });
                } catch (JSONException e) {
                    isVisiable = View.GONE;
                    e.printStackTrace();
                }
            }
            layoutActivityEntrance.setVisibility(isVisiable);
        }
    }

    /**
     * Tapping tvSuccess, with fast double clicks ignored, opens a two-button rating dialog. Both
     * buttons dismiss the dialog and, when the host is a PaidOrderActivity, call
     * loadRemoveData(orderId, true).
     */
    private void setListener() {
        tvSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    PopupUtil.createConfirmDialog(
                            getMaiCheActivity(),
                            "评价惠买车",
                            "请您对惠买车的购车服务做出评价~",
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    FragmentActivity act = getMaiCheActivity();
                                    if (act != null && act instanceof PaidOrderActivity) {
                                        ((PaidOrderActivity) act).loadRemoveData(orderId, true);
                                    }
                                }
                            },
                            "去评价",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    FragmentActivity act = getMaiCheActivity();
                                    if (act != null && act instanceof PaidOrderActivity) {
                                        ((PaidOrderActivity) act).loadRemoveData(orderId, true);
                                    }

                                    try {
                                        Uri uri = Uri.parse("market://details?id=" + getMaiCheActivity().getPackageName());
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                    } catch (Exception e) {
                                        PopupUtil.showToast(getMaiCheActivity(), "请到应用市场对惠买车进行评价");
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });
    }

    private void initViews() {
        title_textView = (TextView) findViewById(R.id.title_textView);
        paymentValue_textView = (TextView) findViewById(R.id.paymentValue_textView);
        order_textView = (TextView) findViewById(R.id.order_textView);
        seller_textView = (TextView) findViewById(R.id.seller_textView);
        buycar_textView = (TextView) findViewById(R.id.buycar_textView);
        buytime_textView = (TextView) findViewById(R.id.buytime_textView);
        naked_car_price_textView = (TextView) findViewById(R.id.naked_car_price_textView);
        buyerName_textView = (TextView) findViewById(R.id.buyerName_textView);
        info_textView = (TextView) findViewById(R.id.info_textView);
        realbuycar_textView = (TextView) findViewById(R.id.realbuycar_textView);
        realcar_layout = findViewById(R.id.realcar_layout);
        buycar_layout = findViewById(R.id.buycar_layout);
        tvSuccess = (TextView) findViewById(R.id.tv_success);
        layoutActivityEntrance = (LinearLayout) findViewById(R.id.layout_activity_entrance);
        sdvActivityEntrancePic = (SimpleDraweeView) findViewById(R.id.sdv_activity_entrance_pic);
    }

    /**
     * Sets this fragment as the target fragment's previous one and shows it in R.id.mainframe, but
     * only while the host activity exists.
     */
    private void toFragment(final BaseMaiCheFragment fragment) {
        fragment.setPrevious(this);
        if (getMaiCheActivity() != null) {
            fragment.show(getMaiCheActivity(), R.id.mainframe);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the statistics timing keyed by the class name; onPause ends it with the same key.
        StatisticalCollection.onFragmentStart(CarOrderPaymentSuccessFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderPaymentSuccessFragment.class.getName());
    }

    /**
     * Reports the order id, the saved city id, and the dealer name and id that initParam found.
     * The dealer values are null if no quotation matched.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setOrderId(orderId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        Map<String, String> map = new HashMap<String, String>();
        map.put("dealerShortName", dealerShortName);
        map.put("dealerId", dealerId);
        mPageBean.setMap(map);
    }
}
