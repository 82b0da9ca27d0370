/*
 * Opens settings through J57SettingsTest.open and checks the customer-service block. It checks the
 * block's shown text, the confirm dialog that starts a call to the service number, and the online
 * entry that starts WebViewActivity on an H5 page. The online entry is reached through Screen.tap,
 * a touch on the view, rather than performClick.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.SettingActivity;
import com.mivanix.maiche.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J61: the customer-service view on settings: "call customer service?" dialog dials the service number; online service opens its H5 page.
 * The view says 联系客服 once and 在线客服 on the online entry, which a finger opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J61CustomerServiceTest {

    @Test
    public void callAndOnlineService() throws Exception {
        SettingActivity s = J57SettingsTest.open();
        String text = J47CounselorChatTest.shown(s, "j61-settings");
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // equals the number of occurrences; "x联系客服y" gives 2 pieces, hence 1 occurrence.
        assertEquals(text, 1, text.split("联系客服", -1).length - 1);
        assertTrue(text, text.contains("在线客服"));
        s.findViewById(R.id.cc_phone_layout).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打客服电话？", shadowOf(call).getMessage().toString());
        // The neutral button, not the positive one, starts the call; idling lets the click handler
        // that the dialog posts run first.
        call.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        J11PhoneLoginTest.tapGap();
        com.mivanix.maiche.Screen.tap(s, s.findViewById(R.id.cc_online_layout)); // a finger on 在线客服
        Intent online = shadowOf(s).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), online.getComponent().getClassName());
        assertTrue(online.getStringExtra("url"), online.getStringExtra("url").endsWith("/h5/onlineservice"));
    }
}
