/*
 * Handles a tap on a session entry: without a stored login flag it opens the login screen,
 * otherwise it opens the counselor session screen for this entry's contact, and it logs a click
 * event with the login status either way.
 */
package com.mivanix.maiche.im;

import android.content.Context;
import android.content.Intent;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.OnlineCounselorSessionActivity;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.calnenix.mobile.analytics.CalnenixDC;

public abstract class IMAbstractLastSessionBean extends LastSessionBean{

    @Override
    public void onClick(Context context) {
        // A missing "isLogin" preference counts as logged out, so the login screen opens.
        boolean isLogin = PreferenceTool.get("isLogin", false);
        if (!isLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            StatisticalCollection.onEventEx(context, "msg_msgclick", "loginstatus", "未登录", CalnenixDC.WTEventType.Click, "OnlineCounselorFragment");
        } else {
            Intent mIntent = new Intent(context,
                    OnlineCounselorSessionActivity.class);
            // The contact's id, name, group and image URL come from this entry's getters.
            mIntent.putExtra("to", getFriendId());
            mIntent.putExtra("userName", getFriendName());
            mIntent.putExtra("group", getGroup());
            mIntent.putExtra("headUrl", getUserImg());
            context.startActivity(mIntent);
            StatisticalCollection.onEventEx(context, "msg_msgclick", "loginstatus", "已登录", CalnenixDC.WTEventType.Click, "OnlineCounselorFragment");
        }
    }
}
