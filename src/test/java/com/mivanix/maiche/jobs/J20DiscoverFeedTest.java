package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.view.DiscoverXRecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J20: the discover tab (MainActivity p=2) shows the server's columns as tabs and the recommended column's cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class J20DiscoverFeedTest {
    @Test
    public void columnsAndCards() throws Exception {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("H5URL_InitStatCookie_Value", "stat-cookie-1"); // what the stat H5 page (a WebView) leaves on a first launch
        PreferenceTool.commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("p", "2")).setup().visible().get();
        View tab = a.getSupportFragmentManager().findFragmentById(R.id.discoverFragment).getView();
        TabLayout tabs = tab.findViewById(R.id.discover_tab_layout);
        assertTrue(Screen.waitFor(() -> tabs.getTabCount() == 3));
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
    }
}
