/*
 * Shows one order as a collapsible card. setParams fills the car title, reference price, colour,
 * cities, sell intent, the user's phone, the dealer and payment blocks and an optional gift web
 * page from an OrderBean. It looks up quotations, extra order fields and city names through the
 * order and city-dictionary singletons. The order's view state decides which of the dealer and
 * payment blocks is visible. setParams also wires the title click to the car detail screen and the
 * arrow click that animates the details section open or shut, so the toggle works only after
 * setParams has run with a non-null order.
 */
package com.mivanix.maiche.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.bean.OrderViewEnum;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.DefaultWebViewListener;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoView extends LinearLayout {
    private View view;
    private SimpleDraweeView carPic_imageView; // 车型图片
    private TextView serialName_textView; // 车名
    private RelativeLayout serialName_layout; // 选中车型条形布局
    private TextView orderId_textView; // 订单号码
    private TextView referPrice_textView; // 参考价
    private TextView userPhone_textView; // 用户手机号
    private LinearLayout licensePlateCity_layout;// 牌照地
    private TextView licensePlateCity_textView;// 牌照地
    private LinearLayout transaction_layout; // 成交信息布局
    private TextView dealerName_textView; // 经销商名称
    private TextView sealer_textView; // 销售
    private TextView barePrice_textView; // 裸车价
    private TextView dealPrice_textView; // 成交价
    private TextView buyTime_textView; // 购买时间
    private LinearLayout realCar_layout;// 实车布局
    private TextView realCar_textView;// 实车名称
    private LinearLayout pay_layout; // 支付状态布局
    private LinearLayout carColor_layout;// 车身颜色
    private TextView carColor_textView;// 车身颜色
    private LinearLayout cityName_layout;// 提车城市
    private TextView cityName_textView;// 提车城市
    private LinearLayout payInfo_layout; // 支付总计信息布局
    private TextView pay_textView; // 支付金额总计
    private TextView yicheCoupon_textView; // 优惠券
    private TextView totalAmount_textView; // 订单支付总计
    private LinearLayout yicheCoupon_layout; // 优惠券
    private ImageView order_info_img;//展开和关闭的按钮
    private LinearLayout order_info_linearlayout; //布局文件
    /**
     * Full height of the details section, taken by the unconstrained measure at the end of
     * setParams. openLayout animates up to it and closeLayout animates down from it, and it stays
     * 0 until setParams runs with a non-null order.
     */
    private int orderInfoLinearlayoutMoreHeight;//记录布局文件展开时的高度
    private LinearLayout order_info_whole_linearlayout;//整个布局文件
    private LinearLayout demand_layout;//期望出售年限，车辆来源
    private TextView sellTime_textView;
    private TextView sellType_textView;
    private AutoHeightEPWebView orderinfo_gift_webView;
    private LinearLayout orderinfo_gift_webView_layout;// 礼包页面布局
    private View v_order_view_gift_line;

    public OrderInfoView(Context context) {
        super(context);
        init();
    }

    public OrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public OrderInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public OrderInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The layout is inflated without a parent, so its root's own layout_ attributes are
        // ignored; it is then added with match-parent width and wrap-content height.
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_orderinfo, null);
        // The view fields are used without findViewById, so they depend on this call having filled
        // them from the inflated layout. The gift web view set-up below must therefore come after
        // it.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        orderinfo_gift_webView.setShowProgressBar(false);
        orderinfo_gift_webView.setOnWebViewListener(new DefaultWebViewListener(getContext()),true);
    }

    public void setParams(final OrderBean order) {
        if (order != null) {
            orderId_textView.setText("订单编号" + order.getOrderID()); // 订单号
            BitmapHelp.display(carPic_imageView, order.getSerialPhoto()); // 车型图片
            // Title example: year "2020", show name "A", type "B", displacement "1.5T" and an
            // empty engine type give "2020款 A B 1.5T". An empty year drops the "款 " prefix
            // entirely.
            StringBuilder serialName = new StringBuilder();
            // 车名
            if (!TextUtils.isEmpty(order.getYearType()))
                serialName.append(order.getYearType()).append("款 ");
            serialName.append(order.getSerialShowName())
                    .append(" ").append(order.getCarTypeName());
            if (!TextUtils.isEmpty(order.getDisplacement()))
                serialName.append(" ").append(order.getDisplacement());
            if (!TextUtils.isEmpty(order.getEngine_Type()))
                serialName.append(" ").append(order.getEngine_Type());
            serialName_textView.setText(serialName);

            // The switch sets these flags. Every listed state shows the payment block, and only
            // Transaction, DealerRefund, DealerRefundEnd and Comment also show the dealer block. A
            // state not listed leaves both blocks hidden, and a null state makes the switch throw
            // NullPointerException.
            boolean hasDealerInfo = false; // 交易相关信息
            boolean hasPayInfo = false; // 支付相关信息
            OrderViewEnum ve = order.getOrderView();
            switch (ve) {
                case Quoting: // 报价中
                    hasPayInfo = true;
                    break;
                case Quoted: // 报价完成
                    hasPayInfo = true;
                    break;
                case Selected: // 车型选择成功(挑选)
                    hasPayInfo = true;
                    break;
                case Finish_Pay: // 等待选车
                    hasPayInfo = true;
                    break;
                case SelectTimeOut: // 超过选车时间
                    hasPayInfo = true;
                    break;
                case Transaction: // 等待成交
                case DealerRefund: // 等待经销商退款
                case DealerRefundEnd: // 经销商退款
                case Comment: // 待评价
                    hasDealerInfo = true;
                    hasPayInfo = true;
                    break;
                case GotTicket_Quoting://拿票报价中
                    hasPayInfo = true;
                    break;
                case GotTicket_Quoted://拿票已报价
                    hasPayInfo = true;
                    break;
                case TicketTimeOut:
                    hasPayInfo = true;
                    break;
                case OrderTimeOut:
                    hasPayInfo = true;
                    break;
                case Finish_Selected://确认信息成功
                    hasPayInfo = true;
                    break;
                case ReSelect://重新挑选
                    hasPayInfo = true;
                    break;
                case QuotationTimeOut://报价过期
                    hasPayInfo = true;
                    break;
            }

            if (hasDealerInfo) { // 交易相关信息
                transaction_layout.setVisibility(View.VISIBLE);
                // 经销商名称
                List<QuotationInfoBean> quotationList = OrderImpl.getInstance(getContext())
                        .getQuotationListByOrder(order.getOrderID());
                // These stay empty when the quotation list is null or when no quotation's ID
                // equals the order's selected quotation ID. The loop stops at the first match.
                String dealerShortName = "";
                String barePrice = "";
                if (quotationList != null) {
                    for (QuotationInfoBean qi : quotationList) {
                        if (qi.getID().equals(order.getSelectQuotationId())) {
                            dealerShortName = qi.getDealerShortName();
                            barePrice = qi.getBarePrice();
                            break;
                        }
                    }
                }
                dealerName_textView.setText(dealerShortName);
                // 销售
                String sealerStr = order.getSealerName();
                // The salesperson phone is appended after a space only when present, e.g. name "N"
                // and phone "1" give "N 1".
                if (!TextUtils.isEmpty(order.getSealerPhone()))
                    sealerStr = sealerStr + " " + order.getSealerPhone();
                sealer_textView.setText(sealerStr);
                // 参考价
                float referprice = Float.parseFloat(order.getReferPrice()) * 10000;
                // The bare price comes from the selected quotation found above, not from the
                // order.
                barePrice_textView.setText(Tool.intFormatForMoney(barePrice));//裸车价，取所选报价
                dealPrice_textView.setText(Tool.intFormatForMoney(order.getDealPrice())); // 成交价
                // 购买时间
                buyTime_textView.setText(Tool.formatTimeStr(order.getDealTime(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                // 实车
                if (TextUtils.isEmpty(order.getRealCarId()) || order.getRealCarId().equals(order.getCarTypeID())) {
                    // The real-car row appears only when a real car ID is set and differs from the
                    // ordered car type ID.
                    realCar_layout.setVisibility(View.GONE);
                } else {
                    realCar_textView.setText(order.getRealCarName());
                    realCar_layout.setVisibility(View.VISIBLE);
                }
            } else transaction_layout.setVisibility(View.GONE);

            // Shown in units of 万 whatever the block flags are; a null reference price shows
            // "--万".
            referPrice_textView.setText((order.getReferPrice() != null ? Tool.getDouble(order.getReferPrice()) : "--") + "万");

            // 车身颜色
            if (TextUtils.isEmpty(order.getColorName()) || TextUtils.isEmpty(order.getOrder_ColorId()) ||
                    order.getColorName().equals("无颜色") || order.getOrder_ColorId().equals("0")) {
                // Hidden when the colour name or ID is empty, or when they hold the placeholder
                // values "无颜色" or "0".
                carColor_layout.setVisibility(View.GONE);
            } else {
                carColor_layout.setVisibility(View.VISIBLE);
                carColor_textView.setText(order.getColorName());
            }
            // 提车城市
            if (TextUtils.isEmpty(order.getCityId()) || order.getCityId().equals("-1")) {
                // A city ID of "-1" is treated like an empty one, so no pick-up city row is shown.
                cityName_layout.setVisibility(View.GONE);
            } else {
                String cityId = order.getCityId();
                String cityName = null;
                CityDictBean cityDictBean = CityDictImpl.getInstance(getContext()).getCityDictByCityId(cityId);
                if (cityDictBean != null && !TextUtils.isEmpty(cityDictBean.getCityName()))
                    cityName = cityDictBean.getCityName();
                // The row is also hidden when the ID is set but the city dictionary has no entry
                // or only an empty name for it.
                if (TextUtils.isEmpty(cityName)) {
                    cityName_layout.setVisibility(View.GONE);
                } else {
                    cityName_layout.setVisibility(View.VISIBLE);
                    cityName_textView.setText(cityName);
                }
            }
            //出售时间
            sellTime_textView.setText(Making.getPlanSellTimeTypeDesc2(order.getPlanSellTime()));
            //出售意向
            if(TextUtils.isEmpty(Making.getSellType(order.getSellType()))){
                // Falls back to "暂无" when the sell type maps to an empty description.
                sellType_textView.setText("暂无");
            }else {
                sellType_textView.setText(Making.getSellType(order.getSellType()));
            }
            //牌照地
            if(order != null && !TextUtils.isEmpty(order.getLicensePlateCityId())){
                // The plate-city row is shown only when the dictionary has an entry. With an empty
                // plate-city ID, its visibility is left as it was.
                CityDictBean cityDictBean = CityDictImpl.getInstance(getContext()).getCityDictByCityId(order.getLicensePlateCityId());
                if(cityDictBean != null){
                    licensePlateCity_layout.setVisibility(View.VISIBLE);
                    //设置数据
                    licensePlateCity_textView.setText(cityDictBean.getCityName());
                }else{
                    licensePlateCity_layout.setVisibility(View.GONE);
                }
            }
            // 用户手机号
            boolean isLogin = PreferenceTool.get("isLogin", false);
            // The phone comes from saved preferences, not from the order. It is cleared when the
            // "isLogin" flag is false or absent.
            if (isLogin) {
                String phone = PreferenceTool.get("UserPhone", ""); // 用户手机号
                userPhone_textView.setText(phone);
            } else userPhone_textView.setText("");

            // 支付相关信息
            if (hasPayInfo) {
                payInfo_layout.setVisibility(View.VISIBLE);
                //定金
                pay_textView.setText(Tool.intFormatForMoney(order.getPayMoneyAmount()));
                //红包、优惠券
                String totalAmount = Tool.intFormatForMoney(order.getTotalAmount()); // 总计
                // The coupon row is shown only for a non-empty amount other than "0". The total
                // then gets a "＝ " prefix, so the rows read as deposit, "＋ coupon", "＝ total".
                // Without a coupon the total shows with no prefix.
                if (!TextUtils.isEmpty(order.getCouponsAmount()) && !"0".equals(order.getCouponsAmount())) {
                    yicheCoupon_textView.setText("＋ " + Tool.intFormatForMoney(order.getCouponsAmount()));
                    yicheCoupon_layout.setVisibility(View.VISIBLE);
                    totalAmount = "＝ " + totalAmount;
                } else yicheCoupon_layout.setVisibility(View.GONE);
                totalAmount_textView.setText(totalAmount);
            } else payInfo_layout.setVisibility(View.GONE);

            try {
                // The gift page comes from this order's extra field "ExtInfo32", whose content is
                // JSON text with a "GiftH5Url" key.
                OrderExtInfoBean extInfo32= OrderImpl.getInstance(getContext()).getOrderExtInfo(order.getOrderID(),"ExtInfo32");//礼包h5地址
                // When there is no such field, or its trimmed content is empty, showGiftH5Url is
                // not called and the gift section keeps its current visibility.
                if (extInfo32!=null){
                    String str = extInfo32.getExtContent().trim();
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jsonObject = new JSONObject(str);
                        showGiftH5Url(jsonObject);
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON is only printed, and the listener and measuring steps below still
                // run.
                e.printStackTrace();
            }


            // Opens the car detail screen for this order's series and car type. The listener
            // captures the order passed to this call, and a later setParams call replaces it.
            serialName_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), NewCarDetailActivity.class);
                    intent.putExtra("serialId", order.getSerialID());
                    intent.putExtra("serialName", order.getSerialName());
                    intent.putExtra("serialPhoto", order.getSerialPhoto());
                    intent.putExtra("carId", order.getCarTypeID());
                    getContext().startActivity(intent);
                }
            });
            //点击按钮折叠布局文件
            order_info_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The section's visibility is the only open/closed state kept. The arrow image
                    // is switched at once, before the animation runs.
                    if (order_info_linearlayout.getVisibility() != View.GONE) {
                        order_info_img.setImageResource(R.drawable.car_info_down);
                        closeLayout();
                    } else {
                        order_info_img.setImageResource(R.drawable.car_info_up);
                        openLayout();
                    }
                }
            });
            // Passing MeasureSpec.UNSPECIFIED as the spec means size 0 in unspecified mode, so the
            // section reports its full natural height. This runs after every text and row above is
            // set, so that height includes them.
            order_info_linearlayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            orderInfoLinearlayoutMoreHeight = order_info_linearlayout.getMeasuredHeight();

        }
    }

    /**
     * Shows the gift web section and loads the URL only when the JSON has a non-empty "GiftH5Url".
     * optString returns an empty string for a missing key, so that case hides the section, as does
     * a null object.
     */
    private void showGiftH5Url(JSONObject jsonObject) {
        if( jsonObject == null){
            orderinfo_gift_webView_layout.setVisibility(View.GONE);
        }else{
            String GiftH5Url = jsonObject.optString("GiftH5Url");
            if(!TextUtils.isEmpty(GiftH5Url)){
                orderinfo_gift_webView_layout.setVisibility(View.VISIBLE);
                orderinfo_gift_webView.loadUrl(GiftH5Url);
                Logger.d("GiftH5Url","GiftH5Url"+GiftH5Url);
            }else{
                orderinfo_gift_webView_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否显示订单信息组件
     * true 显示
     * false 不显示
     *
     * @param isDisplay
     */
    public void isShowOrderInfoView(boolean isDisplay) {
        // Sets visibility and arrow at once, without animation and without touching the section's
        // layout height.
        if (isDisplay) {
            order_info_linearlayout.setVisibility(View.VISIBLE);
            order_info_img.setImageResource(R.drawable.car_info_up);
        } else {
            order_info_linearlayout.setVisibility(View.GONE);
            order_info_img.setImageResource(R.drawable.car_info_down);
        }
    }

    /**
     * 打开订单关闭的布局文件
     */
    private void openLayout() {
        // Expands the section from height 0 to the measured full height over 500 ms, rewriting the
        // layout height on every animation frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, orderInfoLinearlayoutMoreHeight);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentHeight = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = order_info_linearlayout.getLayoutParams();
                layoutParams.height = currentHeight;
                order_info_linearlayout.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Forces height 0 before making the section visible, so it does not appear at its
                // previous height before the first update.
                ViewGroup.LayoutParams layoutParams = order_info_linearlayout.getLayoutParams();
                layoutParams.height = 0;
                order_info_linearlayout.setLayoutParams(layoutParams);
                order_info_linearlayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ViewGroup.LayoutParams layoutParams = order_info_linearlayout.getLayoutParams();
                // Sets the end height once more when the animation ends; the section keeps this
                // fixed pixel height afterwards.
                layoutParams.height = orderInfoLinearlayoutMoreHeight;
                order_info_linearlayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.setDuration(500).start();
    }

    /**
     * 关闭订单打开的布局文件
     */
    private void closeLayout() {
        // Shrinks the section from the measured height to 0 over 800 ms. The height parameter is
        // left at 0 afterwards, and openLayout resets it when it starts.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(orderInfoLinearlayoutMoreHeight, 0);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The section stays visible for the whole shrink and becomes GONE only at the end,
                // together with the down arrow.
                order_info_linearlayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                order_info_linearlayout.setVisibility(View.GONE);
                order_info_img.setImageResource(R.drawable.car_info_down);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentHeight = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = order_info_linearlayout.getLayoutParams();
                layoutParams.height = currentHeight;
                order_info_linearlayout.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(800).start();
    }

    /**
     * 是否显示整个订单信息组件
     * true 显示
     * false 不显示
     *
     * @param isDisplay
     */
    public void showOrderInfoWholeView(boolean isDisplay) {
        // Hides or shows the whole card, regardless of whether the inner details section is open.
        if (isDisplay) {
            order_info_whole_linearlayout.setVisibility(View.VISIBLE);
        } else {
            order_info_whole_linearlayout.setVisibility(View.GONE);
        }
    }
}
