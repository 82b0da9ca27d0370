/*
 * Shows a MessageFragment page in the shared container. show highlights the notification icon,
 * clears fragment_layout and sets the title label. It then gives a MessageFragment the activity's
 * title bar and shows it without animation. hide only restores the normal icon.
 */
package com.mivanix.maiche.menustate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MyCarActivity;
import com.mivanix.maiche.fragment.MessageFragment;

public class NotificationState extends MenuState
{

    public NotificationState(MyCarActivity act)
    {
        super(act);
    }

    @Override
    public void show()
    {
        TextView btn_popup = (TextView) activity.findViewById(R.id.btn_popup);
        RelativeLayout fragment_layout = (RelativeLayout) activity.findViewById(R.id.fragment_layout);
        ImageView notification_view = (ImageView)activity.findViewById(R.id.notification_view);
        RelativeLayout title_layout = (RelativeLayout) activity.findViewById(R.id.title);
        notification_view.setImageResource(R.drawable.menu_bar7_bg2);
        // Removing the old child views first keeps the container from holding both the previous
        // page and the message list.
        fragment_layout.removeAllViews();
        btn_popup.setText("消息中心");
        MessageFragment messageFragment = new MessageFragment(activity);
        messageFragment.setParentTitleLayout(title_layout);
        messageFragment.showWithoutAnimations(activity, R.id.fragment_layout);
        // Made visible last because MyCarState leaves this container GONE.
        fragment_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide()
    {
        ImageView notification_view = (ImageView)activity.findViewById(R.id.notification_view);
        notification_view.setImageResource(R.drawable.menu_bar7_bg1);
    }
}
