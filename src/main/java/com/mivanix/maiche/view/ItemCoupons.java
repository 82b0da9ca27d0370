/*
 * Renders one coupon card. initItemCoupon binds a CouponBean and decides the selected and enabled
 * state, the styled amount, a title line, a collapsible table of rule rows and a validity range.
 * Taps on the title or the select area toggle selection through selectAndSendMsg, which writes the
 * state back into the bean via Selected and then notifies the OnClickCouponListener. Taps on the
 * validity row or the arrow expand or collapse the rule table through setOpen. initItemCoupon has
 * to run before any selection tap, because Selected writes into mBean.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CouponBean;
import com.mivanix.maiche.bean.CouponRuleBean;
import com.mivanix.maiche.utils.Tool;

public class ItemCoupons extends LinearLayout {
    private ImageView img_select;
    private ImageView img_arrow;
    private TableLayout tl_coupon;
    private FrameLayout fl_title;
    private FrameLayout fl_time_validity;

    private TextView tx_c_value;
    private TextView tx_title_context;
    private TextView tx_time_validity;
    private FrameLayout LineView;
    private Context m_context = null;
    /**
     * Public selection flag read by callers; Selected keeps it in step with the bean's isCurrent.
     */
    public boolean is_select = false;
    /**
     * Parsed coupon amount; getCoupon_value reports it only while the coupon is enabled.
     */
    public int mcoupon_value = 0;
    public boolean is_enable = true;
    public String coupon_Id = "";
    public String isCurrent = "";
    /**
     * When false, a selected coupon cannot be deselected by tapping; only initItemCoupon sets it.
     */
    private boolean cancancel = true;

    private FrameLayout fl_select;
    private CouponBean mBean;
    private int tl_coupon_h;

    public ItemCoupons(Context context) {
        super(context);
        initUI(context);
    }

    public ItemCoupons(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    /**
     * Sets the flag, mirrors it into the bean as "1" or "0" and swaps the check icon. It never
     * notifies the listener, so initItemCoupon can call it without firing a callback.
     */
    public void Selected(boolean b) {
        is_select = b;
        if (is_select) {
            mBean.setIsCurrent("1");
            img_select.setImageResource(R.drawable.select_pay);
        } else {
            mBean.setIsCurrent("0");
            img_select.setImageResource(R.drawable.select_pay_not);
        }
    }

    private View.OnClickListener mOnClickSelectListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Disabled coupons ignore taps. An enabled coupon always toggles from unselected to
            // selected, but toggles back only when cancancel allows it; with cancancel false, a
            // selected coupon stays selected.
            if (is_enable) {
                if (!is_select || cancancel) {
                    if (is_select)
                        is_select = false;
                    else
                        is_select = true;
                    selectAndSendMsg(is_select);
                }
            }

        }
    };

    private void selectAndSendMsg(boolean isSelect) {
        Selected(isSelect);
        try {
            if (m_onClickCouponListener != null)
                m_onClickCouponListener.OnClickData(coupon_Id, isSelect, mBean.getCouponAmount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initUI(Context context) {
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_coupons, this);

        fl_select = (FrameLayout) findViewById(R.id.fl_select);
        img_select = (ImageView) findViewById(R.id.img_select);
        img_arrow = (ImageView) findViewById(R.id.img_arrow);
        fl_title = (FrameLayout) findViewById(R.id.fl_title);
        fl_time_validity = (FrameLayout) findViewById(R.id.fl_time_validity);

        LineView = (FrameLayout) findViewById(R.id.LineView);
        tl_coupon = (TableLayout) findViewById(R.id.tl_coupon);

        tx_c_value = (TextView) findViewById(R.id.tx_c_value);
        tx_title_context = (TextView) findViewById(R.id.tx_title_context);
        tx_time_validity = (TextView) findViewById(R.id.tx_time_validity);

        // The rule table starts collapsed; the two toggle listeners below read LineView's
        // visibility to decide which way to flip.
        setOpen(false);

        fl_title.setOnClickListener(mOnClickSelectListener);
        fl_select.setOnClickListener(mOnClickSelectListener);

        fl_time_validity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LineView.isShown()) {
                    setOpen(false);
                } else {
                    setOpen(true);
                }
            }
        });
        img_arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LineView.isShown()) {
                    setOpen(false);
                } else {
                    setOpen(true);
                }
            }
        });

    }

    public void initItemCoupon(CouponBean bean, boolean iscancancel, String bindcouponId, OnClickCouponListener onClickCouponListener) {
        mBean = bean;
        cancancel = iscancancel;
        coupon_Id = bean.getCouponId();
        // The bean's isCurrent gives the initial selection, but a non-empty bindcouponId overrides
        // it: only the coupon whose id matches is selected, and every other one is deselected.
        is_select = bean.getIsCurrent().equals("1");
        if (!TextUtils.isEmpty(bindcouponId)) {
            if (!coupon_Id.equals(bindcouponId)) {
                is_select = false;
            } else {
                is_select = true;
            }
        }
        // Selected also rewrites the bean's isCurrent, so the override above is stored back into
        // the bean.
        Selected(is_select);


        // The amount is read as an integer string. Anything else counts as 0.
        try {
            mcoupon_value = Integer.valueOf(bean.getCouponAmount());
        } catch (NumberFormatException e) {
            mcoupon_value = 0;
        }
        // Only an Available value of "1" enables the coupon. Anything else hides the check icon
        // and makes taps and getCoupon_value ignore the coupon.
        is_enable = bean.getAvailable().equals("1");
        tx_title_context.setText("");
        if (is_enable) {
            img_select.setVisibility(VISIBLE);
            if (!bean.getLeftDayText().equals(""))
                tx_title_context.setText(bean.getLeftDayText());
            // Padding is read before setBackgroundResource and reapplied after it, because setting
            // a background drawable can replace the view's padding with the drawable's own.
            int b = fl_title.getPaddingBottom();
            int t = fl_title.getPaddingTop();
            int r = fl_title.getPaddingRight();
            int l = fl_title.getPaddingLeft();
            fl_title.setBackgroundResource(R.drawable.coupon_back_top);
            fl_title.setPadding(l, t, r, b);

        } else {
            img_select.setVisibility(INVISIBLE);
            String str = bean.getRemark();
            try {
                // Remarks longer than 14 characters are cut to 12 plus "...": a 20-character
                // remark shows as 15 characters, while one of exactly 14 is shown whole. A null
                // remark is caught here.
                if (str.length() > 14) {
                    str = str.substring(0, 12);
                    str = str + "...";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            tx_title_context.setText(str);
            int b = fl_title.getPaddingBottom();
            int t = fl_title.getPaddingTop();
            int r = fl_title.getPaddingRight();
            int l = fl_title.getPaddingLeft();
            fl_title.setBackgroundResource(R.drawable.coupon_back_top1);
            fl_title.setPadding(l, t, r, b);
        }

        String str = bean.getCouponAmount();
        if (!TextUtils.isEmpty(str)) {
            // The unit character 元 is appended and sized separately. For an amount "50" the text
            // is "50元": the digits at indices 0 to 2 get 36 dp and the last character 12 dp, while
            // the colour and italics cover the whole string.
            str = str + "元";
            SpannableString sp = new SpannableString(str);
            ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.white));
            sp.setSpan(blueColorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(36, true), 0, str.length() - 1, 33);
            sp.setSpan(new AbsoluteSizeSpan(12, true), str.length() - 1, str.length(), 33);
            sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, str.length(), 33);

            tx_c_value.setText(sp);
        } else
            tx_c_value.setText("");
        // Old rows are cleared first, so rebinding the same view does not stack rows left from the
        // previous coupon.
        tl_coupon.removeAllViews();
        if(bean.getRules()!=null) {
            for (int i = 0; i < bean.getRules().length; i++) {
                CouponRuleBean bean1 = bean.getRules()[i];
                // A rule row is added only when both title and content are non-empty; each row's
                // title gets a full-width colon appended.
                if(!TextUtils.isEmpty(bean1.getTitle())&&!TextUtils.isEmpty(bean1.getContent())){
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_coupons_row, null);
                    TextView title_textView = (TextView) view.findViewById(R.id.title_textView);
                    TextView content_textView = (TextView) view.findViewById(R.id.content_textView);
                    title_textView.setText(bean1.getTitle() + "：");
                    content_textView.setText(bean1.getContent());
                    tl_coupon.addView(view);
                }
            }
        }
        // The coupon name row, labelled 券名称, always comes after all rule rows.
        if(!TextUtils.isEmpty(bean.getCouponName())){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_coupons_row, null);
            TextView title_textView = (TextView) view.findViewById(R.id.title_textView);
            TextView content_textView = (TextView) view.findViewById(R.id.content_textView);
            title_textView.setText("券名称：");
            content_textView.setText(bean.getCouponName());
            tl_coupon.addView(view);
        }

        String time_validity = "";
        // Both times go through Tool.formatTimeStr with the same input and output patterns. If
        // either call throws, the validity text stays empty instead of showing half a range.
        try {
            String b_t = Tool.formatTimeStr(bean.getBeginTime(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd");
            String e_t = Tool.formatTimeStr(bean.getEffectiveTime(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd");

            time_validity = "有效期：" + b_t + " 至 " + e_t;
        } catch (Exception e) {
            e.printStackTrace();
        }
        tx_time_validity.setText(time_validity);

        // The listener is stored last; since Selected above never notifies, binding itself fires
        // no callback.
        m_onClickCouponListener = onClickCouponListener;

    }


    public int getCoupon_value() {
        // A disabled coupon contributes 0, whatever its amount.
        return is_enable ? mcoupon_value : 0;
    }

    public String getCoupon_Id() {
        return coupon_Id;
    }

    public boolean is_enable() {
        return is_enable;
    }

    /**
     * Expanding shows the divider and rule table and points the arrow up. Collapsing hides both
     * with GONE, so they take no space, and points the arrow down.
     */
    private void setOpen(boolean isopen) {
        if (isopen) {
            LineView.setVisibility(VISIBLE);
            tl_coupon.setVisibility(VISIBLE);
            img_arrow.setBackgroundResource(R.drawable.arrow_u);
        } else {
            LineView.setVisibility(GONE);
            tl_coupon.setVisibility(GONE);
            img_arrow.setBackgroundResource(R.drawable.arrow_d);

        }

    }

    private OnClickCouponListener m_onClickCouponListener = null;

    /**
     * Callback for selection taps. It receives the coupon id, its new selected state and its
     * amount as the bean's string.
     */
    public interface OnClickCouponListener {
        public void OnClickData(String coupon_Id, boolean isSelect, String couponAmount);
    }


}
