/*
 * Works like the other web-page menu states, but with its own page and icon. show highlights the
 * flow_view icon, clears fragment_layout and sets the title label. It then shows a WebViewFragment
 * bound to the title bar without animation and makes the container visible. hide only restores the
 * unhighlighted icon.
 */
package com.mivanix.maiche.menustate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MyCarActivity;
import com.mivanix.maiche.fragment.WebViewFragment;

public class FlowState extends MenuState
{

    public FlowState(MyCarActivity act)
    {
        super(act);
    }

    @Override
    public void show()
    {
        TextView btn_popup = (TextView) activity.findViewById(R.id.btn_popup);
        RelativeLayout fragment_layout = (RelativeLayout) activity.findViewById(R.id.fragment_layout);
        ImageView flow_view = (ImageView) activity.findViewById(R.id.flow_view);
        RelativeLayout title_layout = (RelativeLayout) activity.findViewById(R.id.title);
        flow_view.setImageResource(R.drawable.menu_bar5_bg2);
        fragment_layout.removeAllViews();
        btn_popup.setText("买车指南");
        WebViewFragment webViewFragment = new WebViewFragment(activity);
        webViewFragment.setParams("http://h5.carshop.example/html/Guide.htm", title_layout);
        webViewFragment.setIsMenuIgnoredView(false);
        webViewFragment.showWithoutAnimations(activity, R.id.fragment_layout);
        // Visibility is set last, after the fragment is attached, because MyCarState.show leaves
        // this container GONE.
        fragment_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide()
    {
        ImageView flow_view = (ImageView) activity.findViewById(R.id.flow_view);
        flow_view.setImageResource(R.drawable.menu_bar5_bg1);
    }
}
