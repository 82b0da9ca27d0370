/*
 * Drives city choice from the choose-car tab, with the location fix set through system properties.
 * The first part sets a fix in an open city, restarts the location clients and waits for the city
 * table. It opens CityChooseActivity from the city button and checks the located city, then taps
 * the first row whose name differs from the current city and checks that preferences and the
 * button follow. The second part moves the fix to a city that isn't open, reopens the chooser with
 * the same intent, and accepts the suggested nearby open city.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.CityChooseActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.impl.CityLocationImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J15: choose-car tab city button → CityChooseActivity: the located city (location stand-in fix) is offered; a list row sets the city and
 * the tab shows it. A located city that isn't open gets the open city near it suggested (PostCityRecommendByLoc), and "立即切换" takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class J15ChooseCityTest {

    /**
     * Runs after the test whether it passes or fails, so the fix never reaches later tests that
     * read location.
     */
    @After
    public void clearFix() {
        System.clearProperty("maiche.location.lat");
        System.clearProperty("maiche.location.lng");
        System.clearProperty("maiche.location.city");
    }

    @Test
    public void locatedCityOfferedAndRowChosen() throws Exception {
        // The city property carries the suffix 市, while the chooser is expected to show the name
        // without it.
        System.setProperty("maiche.location.lat", "31.23");
        System.setProperty("maiche.location.lng", "121.47");
        System.setProperty("maiche.location.city", "上海市");
        // a fresh location client, as in a new process (an earlier test's may wait on a report its looper reset dropped)
        com.mivanix.eputils.LocationTool.getInstantce(org.robolectric.RuntimeEnvironment.getApplication()).stop();
        com.mivanix.maiche.utils.LocationTool.getInstantce(org.robolectric.RuntimeEnvironment.getApplication()).stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Home fills the city table asynchronously, and the chooser's rows depend on it, so the
        // test waits for a non-empty list.
        assertTrue("city table filled", StandIns.waitFor(() -> {
            java.util.List<?> l = CityLocationImpl.getInstance(main).getCityList();
            return l != null && !l.isEmpty();
        }));
        J11PhoneLoginTest.tapGap();
        main.findViewById(R.id.layout_city).performClick();
        Intent toCity = shadowOf(main).getNextStartedActivity();
        assertEquals(CityChooseActivity.class.getName(), toCity.getComponent().getClassName());
        CityChooseActivity city = Robolectric.buildActivity(CityChooseActivity.class, toCity).setup().get();
        TextView located = city.findViewById(R.id.positionActionTv);
        assertTrue(StandIns.waitFor(() -> "上海".equals(located.getText().toString())));

        ListView list = city.findViewById(R.id.cityList);
        // The list has header views, so rows are read from the adapter that HeaderViewListAdapter
        // wraps.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(rows.getCount() > 1);
        android.view.View v = null;
        String name = null;
        // The loop stops at the first row whose name differs from the current CITY_NAME. If every
        // row matched, v stays null and the click below throws.
        for (int i = 0; i < rows.getCount() && v == null; i++) {
            android.view.View r = rows.getView(i, null, list);
            String n = ((TextView) r.findViewById(R.id.city_tv)).getText().toString();
            if (!n.equals(PreferenceTool.get("CITY_NAME"))) {
                v = r;
                name = n;
            }
        }
        J11PhoneLoginTest.tapGap();
        v.findViewById(R.id.cityLayout).performClick();
        // Choosing a row must finish the chooser at once, within the click.
        assertTrue(city.isFinishing());
        assertEquals(name, PreferenceTool.get("CITY_NAME"));
        assertTrue(PreferenceTool.get("isChoseCity", false));
        String chosen = name;
        // The wait's result is ignored. The assertEquals after it gives a clear failure if the
        // button never changed.
        StandIns.waitFor(() -> chosen.equals(((TextView) main.findViewById(R.id.btn_city)).getText().toString()));
        assertEquals(name, ((TextView) main.findViewById(R.id.btn_city)).getText().toString());

        // Only the city property changes, so the earlier coordinates remain, and only the eputils
        // location client is restarted.
        System.setProperty("maiche.location.city", "苏州市");
        com.mivanix.eputils.LocationTool.getInstantce(org.robolectric.RuntimeEnvironment.getApplication()).stop();
        // The intent that opened the first chooser is reused for the second.
        CityChooseActivity closed = Robolectric.buildActivity(CityChooseActivity.class, toCity).setup().get();
        // The suggestion comes asynchronously, so the test waits for a showing dialog.
        assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // The located city is shown with a not-open marker, while the dialog offers the nearby
        // open city.
        assertEquals("苏州(暂未开通)", ((TextView) closed.findViewById(R.id.positionActionTv)).getText().toString());
        AlertDialog suggest = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位到您在上海，是否切换？", shadowOf(suggest).getMessage().toString());
        // Accepting must switch the city and finish the chooser. Both the preference and home's
        // city button must then show the suggested city.
        suggest.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.waitFor(closed::isFinishing));
        assertEquals("上海", PreferenceTool.get("CITY_NAME"));
        assertEquals("上海", ((TextView) main.findViewById(R.id.btn_city)).getText().toString());
    }
}
