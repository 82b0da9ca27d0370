/*
 * Shows a web page in the shared fragment container when its menu entry is picked. show swaps the
 * entry's icon to its highlighted image, empties fragment_layout and sets the title label. It then
 * attaches a WebViewFragment for a fixed page and passes it the activity's title bar. hide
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

public class DazhuanpanState extends MenuState
{

    public DazhuanpanState(MyCarActivity act)
    {
        super(act);
    }

    @Override
    public void show()
    {
        TextView btn_popup = (TextView) activity.findViewById(R.id.btn_popup);
        RelativeLayout fragment_layout = (RelativeLayout) activity.findViewById(R.id.fragment_layout);
        ImageView dazhuanpan_view = (ImageView)activity.findViewById(R.id.dazhuanpan_view);
        RelativeLayout title_layout = (RelativeLayout) activity.findViewById(R.id.title);
        dazhuanpan_view.setImageResource(R.drawable.menu_bar3_bg2);
        // Empties the container so it holds only the new fragment's views, not those of the
        // previously shown menu page.
        fragment_layout.removeAllViews();
        btn_popup.setText("大转盘");
        WebViewFragment webViewFragment = new WebViewFragment(activity);
        webViewFragment.setParams("http://h5.carshop.example/canlottery.aspx", title_layout);
        webViewFragment.setIsMenuIgnoredView(false);
        webViewFragment.showWithoutAnimations(activity, R.id.fragment_layout);
        fragment_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide()
    {
        ImageView dazhuanpan_view = (ImageView) activity.findViewById(R.id.dazhuanpan_view);
        dazhuanpan_view.setImageResource(R.drawable.menu_bar3_bg1);
    }
}
