/*
 * Brings back the activity's own order view instead of a fragment. show highlights the my-car icon
 * and makes the add-car button, order pager and main layout visible. It empties and hides
 * fragment_layout, then reloads data. hide hides those three views and restores the icon.
 */
package com.mivanix.maiche.menustate;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MyCarActivity;

public class MyCarState extends MenuState {
    public MyCarState(MyCarActivity act) {
        super(act);
    }

    @Override
    public void show() {

        TextView btn_popup = (TextView) activity
                .findViewById(R.id.btn_popup);
        ImageButton btn_addCar = (ImageButton) activity
                .findViewById(R.id.btn_addCar);
        ViewPager vp_OrderList = (ViewPager) activity
                .findViewById(R.id.vp_OrderList);
        RelativeLayout main_layout = (RelativeLayout) activity
                .findViewById(R.id.main_layout);
        RelativeLayout fragment_layout = (RelativeLayout) activity.findViewById(R.id.fragment_layout);
        ImageView mycar_view = (ImageView) activity.findViewById(R.id.mycar_view);
        mycar_view.setImageResource(R.drawable.menu_bar1_bg2);

        btn_addCar.setVisibility(View.VISIBLE);
        btn_popup.setText("我的车");
        // The container is emptied and hidden so that a fragment left by another menu state does
        // not sit over the order pager.
        fragment_layout.removeAllViews();
        vp_OrderList.setVisibility(View.VISIBLE);
        main_layout.setVisibility(View.VISIBLE);
        fragment_layout.setVisibility(View.GONE);

        // Loads local data first, then calls loadRemoveData. Both activity methods run on every
        // show.
        activity.loadLocalData();
        activity.loadRemoveData();
    }

    @Override
    public void hide() {
        ImageButton btn_addCar = (ImageButton) activity
                .findViewById(R.id.btn_addCar);
        ViewPager vp_OrderList = (ViewPager) activity
                .findViewById(R.id.vp_OrderList);
        RelativeLayout main_layout = (RelativeLayout) activity
                .findViewById(R.id.main_layout);

        ImageView mycar_view = (ImageView) activity.findViewById(R.id.mycar_view);
        mycar_view.setImageResource(R.drawable.menu_bar1_bg1);
        // fragment_layout is left as is here. Every other state's show makes it visible and fills
        // it.
        btn_addCar.setVisibility(View.GONE);
        vp_OrderList.setVisibility(View.GONE);
        main_layout.setVisibility(View.GONE);
    }
}
