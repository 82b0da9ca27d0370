package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.VersionUtil;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.utils.URLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J06: the update check: the stand-in answers "no update"; home stores it quietly, a manual check says so. */
@RunWith(RobolectricTestRunner.class)
public class J06UpdateCheckTest {

    @Test
    public void noUpdateIsStoredAndShownOnManualCheck() throws Exception {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("isChoseCity", true);
        // Starting from 1 makes the drop to 0 prove that the check ran; the default of 1 in getInt
        // keeps the wait going while the key is still missing.
        PreferenceTool.put("newVersion_code", 1);
        // The poll below reads the app's default shared preferences directly, so it only ends if
        // the check's result is written there.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        PreferenceTool.commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        // one second after start the home checks (GetVersionInfo) without any dialog
        assertTrue(Screen.waitFor(() -> prefs.getInt("newVersion_code", 1) == 0));
        assertEquals("已是最新版本", PreferenceTool.get("newVersion_info"));
        // Passes if no dialog was ever created or if the latest one is not showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the manual check (Settings' "new version") answers with a dialog
        VersionUtil.getVersion(main, true, URLs.GETVERSIONINFO_URL);
        assertTrue(Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dlg);
        // The text is read from the dialog's standard message view and must match the info stored
        // by the home's own check.
        assertEquals("已是最新版本", ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
    }
}
