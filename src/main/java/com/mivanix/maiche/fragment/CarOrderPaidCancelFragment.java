/*
 * Wires the controls of the co_pay_cancel_frag layout so that the cancel, coupon and payment-style
 * controls each open another order fragment. onCreateView inflates the layout, then initViews
 * looks up the controls and onTouch attaches their listeners. That order matters, because the
 * listeners are set on the fields that initViews fills. Navigation goes through toFragment, which
 * links the new fragment back to this one and hides this view.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Tool;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class CarOrderPaidCancelFragment extends BaseMaiCheFragment {

    private TextView payAction, payCancel;
    private LinearLayout payCouponLayout, payStyleLayout, payDetailsLayout;

    public Context mContext;

    public CarOrderPaidCancelFragment() {

    }

    public CarOrderPaidCancelFragment(Context context) {
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_pay_cancel_frag, container, false);
        initViews();
        onTouch();
        initParam();
        return view;
    }

    private View view;

    private void initParam() {

    }

    private void onTouch() {
        payAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        payCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigating tap is acted on only when Tool.isFastDoubleClick does not report
                // a rapid repeat, and every tap builds a new fragment instance.
                if (!Tool.isFastDoubleClick())
                    toFragment(new CarOrderPayCancelFragment());
            }
        });

        payCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick())
                    toFragment(new CarOrderCouponFragment());
            }
        });

        payStyleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick())
                    toFragment(new CarOrderPaySelectFragment());
            }
        });

        payDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    private void initViews() {
        payAction = (TextView) view.findViewById(R.id.payAction);
        payCancel = (TextView) view.findViewById(R.id.payCancel);
        payCouponLayout = (LinearLayout) view.findViewById(R.id.payCouponLayout);
        payStyleLayout = (LinearLayout) view.findViewById(R.id.payStyleLayout);
        payDetailsLayout = (LinearLayout) view.findViewById(R.id.payDetailsLayout);
    }

    /**
     * The new fragment records this one through setPrevious. This view is hidden rather than
     * removed. The new fragment is shown in R.id.mainframe only while an activity is attached;
     * otherwise nothing is shown.
     */
    private void toFragment(BaseMaiCheFragment fragment) {
        fragment.setPrevious(this);
        this.view.setVisibility(View.GONE);
        if (getMaiCheActivity() != null) {
            fragment.show(getMaiCheActivity(), R.id.mainframe);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to MobclickAgent under the class name for each visible
        // period.
        MobclickAgent.onPageStart(CarOrderPaidCancelFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CarOrderPaidCancelFragment.class.getName());
    }

    @Override
    public void setPageInfo() {
    }
}
