package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.view.DiscoverXRecycleView;
import com.mivanix.maiche.view.ItemChooseCarPartTxt;
import com.mivanix.maiche.view.PreferencesSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J20: the discover tab (MainActivity p=2) shows the server's columns as tabs and the recommended column's cards; a card once opened is marked read after the feed reloads; a reader without saved preferences is offered the personalisation dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class J20DiscoverFeedTest {
    @Test
    public void columnsAndCards() throws Exception {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("H5URL_InitStatCookie_Value", "stat-cookie-1"); // what the stat H5 page (a WebView) leaves on a first launch
        PreferenceTool.commit();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("p", "2")).setup().visible();
        MainActivity a = home.get();
        View tab = a.getSupportFragmentManager().findFragmentById(R.id.discoverFragment).getView();
        TabLayout tabs = tab.findViewById(R.id.discover_tab_layout);
        assertTrue(Screen.waitFor(() -> tabs.getTabCount() == 3 && tab.findViewById(R.id.discover_recycler_layout) != null)); // the column's page comes with a later layout
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("视频", tabs.getTabAt(2).getText().toString());
        DiscoverXRecycleView page = tab.findViewById(R.id.discover_recycler_layout);
        // the recommended column needs the reader's UID first (from the stat cookie), then loads its cards
        assertTrue(Screen.waitFor(() -> page.getAdapter().getListData().size() == 4));
        assertTrue(PreferenceTool.get("RecommendUid").startsWith("U"));
        Screen.frames(a, 2);
        String text = Screen.visibleText(a);
        assertTrue(text.contains("十万级家用SUV怎么选") && text.contains("3521浏览"));
        assertTrue(text.contains("云麓X7静态体验") && text.contains("8810播放"));

        // open a card, then re-tap the discover tab: the reloaded feed draws that card's title in the read colour
        ((View) titles(page, "十万级家用SUV怎么选", new ArrayList<>()).get(0).getParent()).performClick();
        Screen.waitFor(() -> false, 1);
        a.findViewById(R.id.activity).performClick();
        assertTrue(Screen.waitFor(() -> page.getAdapter().getListData().size() == 8));
        Screen.frames(a, 2);
        List<TextView> read = titles(page, "十万级家用SUV怎么选", new ArrayList<>());
        assertTrue(!read.isEmpty());
        for (TextView t : read) {
            assertEquals(a.getResources().getColor(R.color.grey_8f9bb2), t.getCurrentTextColor());
        }

        // a reader without saved preferences is offered the personalisation dialog when the home comes back; choosing closes it
        home.pause().resume();
        assertTrue(Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreferencesSelectDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog prefs = ShadowDialog.getLatestDialog();
        assertTrue(J32PlaceOrderTest.dialogText(), J32PlaceOrderTest.dialogText().contains("购车预算") && J32PlaceOrderTest.dialogText().contains("8-10万"));
        J26ReputationCommentsTest.first(prefs.getWindow().getDecorView(), ItemChooseCarPartTxt.class).performClick(); // 5万以下
        Screen.waitFor(() -> false, 1);
        prefs.findViewById(R.id.tx_post).performClick();
        assertTrue(Screen.waitFor(() -> !prefs.isShowing()));
    }

    @Test
    public void feedShowsOneList() throws Exception {
        // DiscoverXRecycleView's XML constructors built the feed twice: two card lists drawn one over the other
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("H5URL_InitStatCookie_Value", "stat-cookie-1");
        PreferenceTool.commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("p", "2")).setup().visible().get();
        View tab = a.getSupportFragmentManager().findFragmentById(R.id.discoverFragment).getView();
        assertTrue(Screen.waitFor(() -> tab.findViewById(R.id.discover_recycler_layout) != null));
        DiscoverXRecycleView page = tab.findViewById(R.id.discover_recycler_layout);
        assertTrue(Screen.waitFor(() -> !page.getAdapter().getListData().isEmpty())); // the cards came
        Screen.frames(a, 2);
        int lists = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            View list = page.getChildAt(i).findViewById(R.id.discover_recycler_view);
            lists += list != null && list.isShown() ? 1 : 0;
        }
        assertEquals("card lists on the discover page", 1, lists);
    }

    private static List<TextView> titles(View v, String title, List<TextView> out) {
        if (v.getId() == R.id.item_discovery_article_title && title.equals(((TextView) v).getText().toString())) {
            out.add((TextView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            titles(((ViewGroup) v).getChildAt(i), title, out);
        }
        return out;
    }
}
