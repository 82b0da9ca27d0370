/*
 * Shows the coupon page of the side menu. show highlights its menu icon, clears the activity's
 * current fragment and the shared container, sets the title label, and loads a CouponFragment into
 * fragment_layout without animation. hide only swaps the icon back to its normal image.
 */
package com.mivanix.maiche.menustate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MyCarActivity;
import com.mivanix.maiche.fragment.CouponFragment;

public class DaijinquanState extends MenuState
{

    public DaijinquanState(MyCarActivity act)
    {
        super(act);
    }

    @Override
    public void show()
    {
        TextView btn_popup = (TextView) activity.findViewById(R.id.btn_popup);
        RelativeLayout fragment_layout = (RelativeLayout) activity.findViewById(R.id.fragment_layout);
        ImageView daijinquan_view = (ImageView)activity.findViewById(R.id.daijinquan_view);
        daijinquan_view.setImageResource(R.drawable.menu_bar2_bg2);
        // Only this state calls clearFragment before emptying the container. The other states rely
        // on removeAllViews alone.
        activity.clearFragment();
        btn_popup.setText("代金券");
        fragment_layout.removeAllViews();
        // The fragment is built with the application context rather than with the activity itself.
        CouponFragment couponFragment = new CouponFragment(activity.getApplicationContext());
        couponFragment.showWithoutAnimations(activity, R.id.fragment_layout);
        fragment_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide()
    {
        ImageView daijinquan_view = (ImageView)activity.findViewById(R.id.daijinquan_view);
        daijinquan_view.setImageResource(R.drawable.menu_bar2_bg1);
    }
}
