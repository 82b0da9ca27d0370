/*
 * Opens SettingActivity from the Mine tab's settings entry and exercises its rows. Cache clearing
 * goes through a confirm dialog; two rows start WebViewActivity on H5 addresses; the rating row
 * opens the market page; and a hidden panel appears after repeated taps. open builds the settings
 * activity from the intent MainActivity started, so it gets the same extras as in the app.
 * openedUrl wraps the click-and-read pattern for rows that start WebViewActivity.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.SettingActivity;
import com.mivanix.maiche.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J57: Mine → settings: cache size and clearing (confirm), buy guide / about H5, rate app, hidden debug panel after 10 fast taps. */
@RunWith(RobolectricTestRunner.class)
public class J57SettingsTest {

    @Test
    public void settingsEntries() throws Exception {
        SettingActivity s = open();
        // While logged out, the logout button keeps its place in the layout but is invisible.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.btn_setting_logout).getVisibility());
        TextView size = s.findViewById(R.id.tv_setting_clear_cache_size);
        assertTrue(size.getText().toString().endsWith("MB"));
        // The label is overwritten with "?" first, so the later "0MB" can only come from the
        // clearing step and not from a cache that was already empty.
        size.setText("?");
        s.findViewById(R.id.layout_setting_clear_cache).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要清除缓存吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the confirm button update the size label.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0MB", size.getText().toString());

        assertTrue(openedUrl(s, R.id.layout_setting_buycar_guide).endsWith("/h5/help"));
        assertTrue(openedUrl(s, R.id.layout_setting_about).endsWith("/h5/about"));
        J11PhoneLoginTest.tapGap();
        s.findViewById(R.id.layout_setting_score).performClick();
        // The rating row asks for the market details page of the app's own package name.
        assertEquals("market://details?id=" + s.getPackageName(), shadowOf(s).getNextStartedActivity().getDataString());

        View hidden = s.findViewById(R.id.hide_view);
        // Nine taps 60 ms apart must leave the panel GONE; the tenth makes it VISIBLE and fills
        // its text with the app version, so ten quick taps are needed.
        for (int i = 0; i < 9; i++) {
            hidden.performClick();
            Thread.sleep(60);
        }
        assertEquals(View.GONE, s.findViewById(R.id.hide_layout).getVisibility());
        hidden.performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.hide_layout).getVisibility());
        assertTrue(((TextView) s.findViewById(R.id.hide_textView)).getText().toString().startsWith("APP版本="));
    }

    /** Settings as Mine opens it. */
    static SettingActivity open() throws Exception {
        MainActivity main = J11PhoneLoginTest.mine();
        main.findViewById(R.id.layout_mine_setting).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so the rows can be clicked.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().visible().get();
        J11PhoneLoginTest.tapGap();
        return s;
    }

    /**
     * Calls tapGap itself, so callers can open several H5 rows one after another.
     */
    private static String openedUrl(SettingActivity s, int id) throws Exception {
        J11PhoneLoginTest.tapGap();
        s.findViewById(id).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url");
    }
}
