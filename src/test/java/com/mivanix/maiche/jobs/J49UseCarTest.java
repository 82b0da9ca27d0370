package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.EmergencyLightListActivity;
import com.mivanix.maiche.activity.InsurancePhoneActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.URLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** J49 "Use my car" hub: maiche://showusecar shows the city's weather, plate limit and car-use tips, and scrolls to its full-width violation and lottery cards; caches the day's answer, tips open their page, a finger opens a tool from its icon or title. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J49UseCarTest {

    @Test
    public void hubShowsCityCardsAndTips() throws Exception {
        Activity a = Screen.openUri("maiche://showusecar");
        assertFalse(Screen.visibleText(a).contains(a.getString(R.string.nodata))); // no "no tips" before the answer
        assertTrue(Screen.waitFor(() -> Screen.visibleText(a).contains("新车磨合期注意事项")));
        String text = Screen.visibleText(a);
        assertTrue(text, text.contains("北京") && text.contains("-2 ~ 12") && text.contains("晴") && text.contains("4和9"));
        assertTrue(text, text.contains("2018-09-01") && text.contains("交强险与商业险的区别"));
        ScrollView scroll = ((PullToRefreshScrollView) a.findViewById(R.id.pullToRefreshScrollView)).getRefreshableView();
        View lottery = a.findViewById(R.id.view_lottery), violation = a.findViewById(R.id.view_trafficviolation);
        Screen.frames(a, 1);
        scroll.scrollTo(0, lottery.getBottom()); // the cards below the tips are scrolled to
        Screen.frames(a, 1);
        int[] at = new int[2];
        violation.getLocationInWindow(at);
        assertTrue(at[1] >= 0 && at[1] + violation.getHeight() + lottery.getHeight() <= a.getWindow().getDecorView().getHeight());
        assertTrue(((ViewGroup) violation).getChildAt(0).getWidth() == scroll.getWidth() && ((ViewGroup) lottery).getChildAt(0).getWidth() == scroll.getWidth()); // each section spans the screen
        Screen.png(a, "j49-hub-cards");

        String[] keys = {URLs.GetUseCarInfo_URL, "201", PreferenceTool.get("UserId")};
        HashMap<?, ?> cached = CacheUtil.getCache(MaiCheApplication.mApp, keys, HashMap.class);
        assertNotNull(cached);
        assertTrue(String.valueOf(cached.get("data")).contains("4和9"));

        ViewGroup tips = a.findViewById(R.id.lv_usercar_skill);
        tips.getChildAt(0).findViewById(R.id.item_knowledge_layout).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/h5/k1"));

        scroll.scrollTo(0, 0); // a finger opens a tool from its icon or its title, where the hub shows them
        Screen.frames(a, 1);
        assertEquals(EmergencyLightListActivity.class.getName(), tapTool(a, "故障灯", R.id.item_template1_img));
        assertEquals(InsurancePhoneActivity.class.getName(), tapTool(a, "保险救援", R.id.item_template1_tv));
    }

    /** Touches the part (icon or title) of the hub's tool of this title at its place on screen; returns the screen it opens. */
    private static String tapTool(Activity hub, String title, int part) throws Exception {
        GridView tools = hub.findViewById(R.id.usercar_template1_gridview);
        for (int i = 0; i < tools.getChildCount(); i++) {
            View tool = tools.getChildAt(i);
            if (title.equals(((TextView) tool.findViewById(R.id.item_template1_tv)).getText().toString())) {
                View target = tool.findViewById(part);
                assertTrue(target.isShown() && target.getWidth() > 0 && target.getHeight() > 0);
                Thread.sleep(600); // taps closer than 500 ms apart are dropped
                Screen.tap(hub, target);
                Intent next = shadowOf(hub).getNextStartedActivity();
                assertNotNull(title + " opened nothing", next);
                return next.getComponent().getClassName();
            }
        }
        throw new AssertionError("no tool " + title);
    }
}
