/*
 * Shows a SettingFragment in the shared container. show highlights the settings icon, empties
 * fragment_layout, sets the title label and attaches the fragment with the activity's title bar.
 * hide just swaps the icon back.
 */
package com.mivanix.maiche.menustate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MyCarActivity;
import com.mivanix.maiche.fragment.SettingFragment;

public class SettingState extends MenuState
{

    public SettingState(MyCarActivity act)
    {
        super(act);
    }

    @Override
    public void show()
    {

        TextView btn_popup = (TextView) activity.findViewById(R.id.btn_popup);
        RelativeLayout fragment_layout= (RelativeLayout) activity.findViewById(R.id.fragment_layout);
        ImageView setting_view = (ImageView) activity.findViewById(R.id.setting_view);
        RelativeLayout title_layout = (RelativeLayout) activity.findViewById(R.id.title);
        setting_view.setImageResource(R.drawable.menu_bar4_bg2);
        // Cleared first so the settings view replaces, rather than joins, whatever the previous
        // menu page put in the container.
        fragment_layout.removeAllViews();
        btn_popup.setText("系统设置");

        SettingFragment setting = new SettingFragment(activity);
        setting.setParentTitleLayout(title_layout);
        setting.showWithoutAnimations(activity, R.id.fragment_layout);
        // Needed because the container may still be GONE after MyCarState.show.
        fragment_layout.setVisibility(View.VISIBLE);

    }



    @Override
    public void hide()
    {
        ImageView setting_view = (ImageView)activity.findViewById(R.id.setting_view);
        setting_view.setImageResource(R.drawable.menu_bar4_bg1);
    }
}
