/*
 * Loads a fixed gift web page into the shared container. show highlights the gift icon, clears
 * fragment_layout, sets the title label and attaches a WebViewFragment tied to the title bar. hide
 * restores the normal icon.
 */
package com.mivanix.maiche.menustate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MyCarActivity;
import com.mivanix.maiche.fragment.WebViewFragment;

public class MyGiftState extends MenuState {
    public MyGiftState(MyCarActivity act) {
        super(act);
    }

    @Override
    public void show() {
        TextView btn_popup = (TextView) activity.findViewById(R.id.btn_popup);
        RelativeLayout fragment_layout = (RelativeLayout) activity.findViewById(R.id.fragment_layout);
        ImageView mygift_view = (ImageView) activity.findViewById(R.id.mygift_view);
        RelativeLayout title_layout = (RelativeLayout) activity.findViewById(R.id.title);
        mygift_view.setImageResource(R.drawable.menu_bar6_bg2);
        // Cleared before the new fragment is attached so that old views from the previous page do
        // not remain.
        fragment_layout.removeAllViews();
        btn_popup.setText("我的礼品");
        WebViewFragment webViewFragment = new WebViewFragment(activity);
        webViewFragment.setParams("http://h5.carshop.example/gift/MyGift.aspx", title_layout);
        webViewFragment.setIsMenuIgnoredView(false);
        webViewFragment.showWithoutAnimations(activity, R.id.fragment_layout);
        // Unlike the other web-page states, this one hands its fragment to the activity through
        // setWebViewFragment, after the fragment has been attached to the container.
        activity.setWebViewFragment(webViewFragment);
        fragment_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        ImageView mygift_view = (ImageView) activity.findViewById(R.id.mygift_view);
        mygift_view.setImageResource(R.drawable.menu_bar6_bg1);
    }
}
