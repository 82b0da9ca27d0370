/*
 * Displays a gift notice. init inflates the gift layout and looks up its text views by ID, and
 * setParams stores the gift and writes a message containing its name.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.GiftBean;

@SuppressLint("NewApi")
public class PayGiftView extends RelativeLayout {
    private View view;
    private TextView tv_receive_exclusive_packs;
    private RelativeLayout receive_exclusive_packs_layout;
    private GiftBean GiftBean;

    public PayGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PayGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayGiftView(Context context) {
        super(context);
        init();
    }

    private void init() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_pay_gift_layout, null);
        tv_receive_exclusive_packs = (TextView) view.findViewById(R.id.tv_receive_exclusive_packs);
        receive_exclusive_packs_layout = (RelativeLayout) view.findViewById(R.id.receive_exclusive_packs_layout);
        addView(view);
    }

    public void setParams(GiftBean giftBean) {
        GiftBean = giftBean;
        // With an empty name the message text is left unchanged. The gift argument must be
        // non-null, because its name is read directly.
        if (!TextUtils.isEmpty(GiftBean.getName())) {
            tv_receive_exclusive_packs.setText("您已获得" + GiftBean.getName() + ",\n完成购车后即可领取");
        }
    }
}
