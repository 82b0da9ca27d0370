/*
 * Drives the choose-car tab under Robolectric and checks which activity each tap starts, reading
 * the shadow activity's started intents one at a time in the order they were queued. Two helpers
 * walk the view tree: find looks for a TextView by its exact text, and up climbs from it to the
 * clickable container with a given id, so a tile can be tapped by its label. The first test needs
 * isLogin false before the home opens and half-second gaps between taps on the same screen. The
 * second test edits the shared server data in place and puts it back in finally.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.SalesRankingActivity;
import com.mivanix.maiche.activity.UseCarActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** J17: the choose-car tab shows the server's shortcut tiles, banner, buy news and themes; each opens its link, login-gated tiles ask for login and open once it succeeds; without a background campaign (BGinfo) the built-in header does nothing when tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J17ChooseCarToolsTest {

    /**
     * Depth-first search that checks v before its children and returns the first TextView whose
     * text equals the string exactly; contentEquals also accepts styled text, and the result is
     * null when nothing under v matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Checks v itself first, then each parent in turn, so a label inside a tile yields the tile's
     * container that carries the given id.
     */
    private static View up(View v, int id) {
        while (v != null && v.getId() != id) v = (View) v.getParent();
        return v;
    }

    @Test
    public void tilesBannerNewsAndThemesOpenTheirLinks() throws Exception {
        // Set before the home opens, so the tab is built for a logged-out reader; the login-gated
        // tile below depends on this.
        PreferenceTool.put("isLogin", false);
        MainActivity a = Screen.openHome("201", "北京");
        View tab = a.getSupportFragmentManager().findFragmentById(R.id.chooseCarFragment).getView();
        View tools = tab.findViewById(R.id.chooseCarTopToolsView);
        // The wait's result is not asserted here; a missing tile makes the assertNotNull below
        // fail instead.
        Screen.waitFor(() -> tools.getVisibility() == View.VISIBLE);
        Screen.frames(a, 2);

        View rank = find(tools, "销量排行");
        assertNotNull(rank);
        up(rank, R.id.layout_tool_item).performClick();
        // getNextStartedActivity removes and returns the oldest unread intent, so each check sees
        // the start caused by the tap just before it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SalesRankingActivity.class.getName(), next.getComponent().getClassName());

        // The gated tile starts login instead of its tool; that intent is kept so the login can be
        // completed at the end.
        up(find(tools, "违章查询"), R.id.layout_tool_item).performClick(); // NeedLogin 1, not logged in
        Intent toLogin = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        View banner = tab.findViewById(R.id.tools_layout_bg);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Only the path is checked, so the test does not depend on the server's host.
        assertTrue(next.getStringExtra("url").endsWith("/h5/promo"));

        ViewFlipper news = tab.findViewById(R.id.view_flipper);
        assertEquals(2, news.getChildCount());
        assertEquals("北京张先生刚刚以低于指导价1.2万元买下风驰F5", ((TextView) news.getChildAt(0).findViewById(R.id.tv_car_news)).getText().toString());

        View theme = find(tab.findViewById(R.id.item_buy_car_theme), "十万级家用SUV怎么选");
        assertNotNull(theme);
        Thread.sleep(600); // the app ignores a second tap within half a second (Tool.isFastDoubleClick)
        View card = theme; // the theme's card, which holds its title
        while (card != null && !card.hasOnClickListeners()) card = (View) card.getParent();
        // If no ancestor had a click listener, card would be null and this call would throw.
        card.performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertTrue(next.getStringExtra("url").endsWith("/h5/article1"));

        // Completes the login started by the gated tile; the app then starts the tool without a
        // second tap.
        J11PhoneLoginTest.logInWith(toLogin, "13900001717"); // no second tap: the tool opens after the login
        // Collects the component of each intent read, so a failure message shows everything that
        // was started.
        StringBuilder started = new StringBuilder();
        do { // the home's advert and a permission request may open too
            next = shadowOf(a).getNextStartedActivity();
            started.append(next == null ? "" : next.getComponent() + " ");
        } while (next != null && !new ComponentName(a, UseCarActivity.class).equals(next.getComponent()));
        // next is non-null only if the loop stopped on UseCarActivity; null means the queue
        // emptied without it.
        assertNotNull("the tool opens after the login; started: " + started + "isLogin=" + PreferenceTool.get("isLogin", false), next);
    }

    @Test
    public void headerWithoutBackgroundCampaignDoesNothing() throws Exception {
        // Reaches the server data's content field by reflection and removes BGinfo from its
        // selectPage object in place; Gson's remove returns the removed element, or null if the
        // key was absent.
        JsonObject selectPage = ReflectionHelpers.<JsonObject>getField(ApiServer.data(), "content").getAsJsonObject("selectPage");
        JsonElement bg = selectPage.remove("BGinfo");
        try {
            PreferenceTool.put("isLogin", false);
            MainActivity a = Screen.openHome("201", "北京");
            View tab = a.getSupportFragmentManager().findFragmentById(R.id.chooseCarFragment).getView();
            View tools = tab.findViewById(R.id.chooseCarTopToolsView);
            assertTrue(Screen.waitFor(() -> tools.getVisibility() == View.VISIBLE));
            Screen.frames(a, 2);
            // Without a campaign, the banner is gone and only the built-in header image shows.
            assertEquals(View.GONE, tab.findViewById(R.id.tools_layout_bg).getVisibility());
            View header = tab.findViewById(R.id.img_tools_layout_bg);
            assertEquals(View.VISIBLE, header.getVisibility());
            while (shadowOf(a).getNextStartedActivity() != null) ; // the start-up advert and the like
            header.performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Restores the campaign only when one was removed, and does so in finally, so a failed
            // assertion does not leave the shared data stripped.
            if (bg != null) selectPage.add("BGinfo", bg);
        }
    }
}
