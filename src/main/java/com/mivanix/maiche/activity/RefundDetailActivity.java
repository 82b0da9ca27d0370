/*
 * Shows the refund details of one order. onCreate reads the order id from the launching intent.
 * setData then loads that order's stored "Refund" extension record, parses its JSON content with
 * Gson into a RefundBean, and fills the amount, account, coupon and progress views from it. The
 * progress section is built one inflated row per refund step, with finished steps highlighted.
 * setPageInfo reports the order id and the saved user id to the inherited page bean.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.bean.RefundBean;
import com.mivanix.maiche.bean.RefundProcessBen;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Tool;
import com.google.gson.Gson;

// 退款详情页面

@ViewContainer(useIoc = true)
public class RefundDetailActivity extends BaseMaiCheFragmentActivity {
    /**
     * Marked as a click event source; onClick matches it by identity and closes the page.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel; // 取消按钮
    /**
     * Read from the "orderId" intent extra in onCreate, so it is null if the launcher did not
     * supply one. It is both the lookup key in setData and the text shown on screen.
     */
    private String orderId; // 订单号
    private TextView orderId_textView; // 订单号

    private TextView amount_textView; // 退款总额
    private TextView account_textView; // 退款账户
    private TextView couponAmount_textView; // 退款点券
    /**
     * Wraps the whole progress section; it is hidden when the bean carries no process steps.
     */
    private LinearLayout processMain_layout; // 退款进度
    /**
     * Receives one inflated row per refund step, appended in array order.
     */
    private LinearLayout process_layout;
    /**
     * Row holding the coupon amount; hidden when no coupon refund is recorded.
     */
    private LinearLayout couponAccount_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refunddetail);

        orderId = getIntent().getStringExtra("orderId"); // 订单号
    }

    @Override
    public void setData() {
        // 获取订单号对应的退款信息
        OrderImpl orderImpl = OrderImpl.getInstance(this);
        OrderExtInfoBean orderExtInfoBean;
        RefundBean refundBean = null;
        // Any exception from the lookup or from Gson parsing is caught and printed. refundBean
        // then stays null, so the block below is skipped and the views keep their layout defaults.
        try {
            orderExtInfoBean = orderImpl.getOrderExtInfo(orderId, "Refund");
            if (orderExtInfoBean != null) {
                String jsonText = orderExtInfoBean.getExtContent();
                Logger.v("RefundDetailActivity.setData", "@@ jsonText=" + jsonText);
                // A null or empty extension content skips parsing, with the same effect as a
                // failed lookup.
                if (!TextUtils.isEmpty(jsonText)) {
                    Gson gson = new Gson();
                    refundBean = gson.fromJson(jsonText, RefundBean.class);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (refundBean != null) {
            // 加载订单号
            orderId_textView.setText(orderId);
            // 加载退款信息
            amount_textView.setText(Tool.getRMBSymbol() + refundBean.getRefundAmount()); // 退款总额
            account_textView.setText(refundBean.getRefundAccount()); // 退款账户
            String couponAmount = refundBean.getRefundCouponAmount();
            // The coupon row is hidden for a missing value and for the exact string "0". For
            // example, "5" shows the row with the text "5".
            if (TextUtils.isEmpty(couponAmount) || "0".equals(couponAmount)) {
                couponAccount_layout.setVisibility(View.GONE);
            } else {
                couponAccount_layout.setVisibility(View.VISIBLE);
                couponAmount_textView.setText(refundBean.getRefundCouponAmount());
            }
            // 退款进度
            RefundProcessBen[] processArray;
            processArray = refundBean.getProcess();

            // A null or empty step array hides the whole progress section instead of showing an
            // empty container.
            if (processArray != null && processArray.length > 0) {
                processMain_layout.setVisibility(View.VISIBLE);
                for (int i = 0; i < processArray.length; i++) {
                    RefundProcessBen pb = processArray[i];
                    View v;
                    // Each step gets its own row, inflated without a parent and attached to
                    // process_layout at the end of the iteration.
                    v = getLayoutInflater().inflate(R.layout.item_refunddetail_process, null);
                    RefundProcessViewHolder holder = new RefundProcessViewHolder();
                    // Fills the holder's public view fields from the freshly inflated row, so the
                    // holder below is bound to this row only.
                    IocManager.getInstance(this).autowireView(this, holder, v, null);
                    // Step numbers are 1-based: index 0 shows "1".
                    holder.processIndex_textView.setText((i + 1) + "");
                    holder.processName_textView.setText(pb.getText());
                    // With three steps, the connector line shows after steps 1 and 2 and is hidden
                    // after step 3, so the line ends at the last step.
                    if (i == (processArray.length - 1)) {
                        holder.process_line.setVisibility(View.GONE);
                    } else {
                        holder.process_line.setVisibility(View.VISIBLE);
                    }
                    // Finished steps get the highlighted icon, a white number, a black name and a
                    // visible time. Any other status gets grey text and no time.
                    if (pb.getStatus().equals("1")) { // 已完成
                        holder.processIndex_textView.setBackgroundResource(R.drawable.icon_gift2);
                        holder.processIndex_textView.setTextColor(getResources().getColor(R.color.white));
                        holder.processName_textView.setTextColor(getResources().getColor(R.color.black));
                        holder.processTime_textView.setVisibility(View.VISIBLE);
                        // The step's create time is passed through Tool.formatTimeStr with the
                        // slash-separated and dash-separated patterns before display.
                        holder.processTime_textView.setText(Tool.formatTimeStr(pb.getCreateTime(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                    } else {
                        holder.processIndex_textView.setBackgroundResource(R.drawable.icon_gift);
                        holder.processIndex_textView.setTextColor(getResources().getColor(R.color.greyFont));
                        holder.processName_textView.setTextColor(getResources().getColor(R.color.greyFont));
                        holder.processTime_textView.setVisibility(View.GONE);
                    }
                    process_layout.addView(v);
                }
            } else {
                processMain_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that Tool.isFastDoubleClick reports as rapid repeats are dropped, so a double tap
        // cannot act twice.
        if (Tool.isFastDoubleClick())
            return;

        if (view == btn_cancel) { // 回退
            finish();
        }
    }

    @Override
    public void setPageInfo() {
        // Fills the inherited page bean with this order id and the "UserId" value read from
        // preferences.
        mPageBean.setOrderId(orderId);
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }

    /**
     * Holder for one progress row; autowireView fills its fields from the inflated row instead of
     * findViewById calls.
     */
    class RefundProcessViewHolder {
        public TextView processIndex_textView;
        public TextView processName_textView;
        public TextView processTime_textView;
        public LinearLayout process_line;
    }
}
