package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.SkillAllListActivity;
import com.mivanix.maiche.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J52 car-use tips: a tip on the use-car hub opens its page; "view all" lists the driving skills (type 1), maiche://showknowledgelist the car knowledge (type 2); items open their page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J52CarUseTipsTest {

    @Test
    public void skillsFromHubAndKnowledgeFromLink() throws Exception {
        Activity hub = Screen.openUri("maiche://showusecar");
        assertTrue(Screen.waitFor(() -> Screen.visibleText(hub).contains("新车磨合期注意事项")));
        View row = hub.findViewById(R.id.item_knowledge_layout); // the tip row holds the tip and opens it
        assertEquals("新车磨合期注意事项", ((TextView) row.findViewById(R.id.item_knowledge_title)).getText().toString());
        row.performClick();
        // Reading this intent takes it off the queue, so the next read sees only what "view all"
        // starts.
        assertTrue(shadowOf(hub).getNextStartedActivity().getStringExtra("url").endsWith("/h5/k1"));
        Thread.sleep(600); // taps closer than 500 ms apart are dropped
        hub.findViewById(R.id.tv_usercar_skill_viewall).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(SkillAllListActivity.class.getName(), next.getComponent().getClassName());
        Activity skills = Screen.startNext(next);
        assertTrue(Screen.waitFor(() -> Screen.visibleText(skills).contains("冬季用车小贴士")));
        // The knowledge item's absence shows the list is filtered to one type rather than listing
        // every tip.
        assertFalse(Screen.visibleText(skills).contains("交强险与商业险的区别"));
        assertWebPage(skills, 1, "/h5/k2");

        Activity knowledge = Screen.openUri("maiche://showknowledgelist");
        assertTrue(Screen.waitFor(() -> Screen.visibleText(knowledge).contains("交强险与商业险的区别")));
        assertFalse(Screen.visibleText(knowledge).contains("冬季用车小贴士"));
        assertWebPage(knowledge, 0, "/h5/k3");
    }

    /**
     * Clicks a row of a pull-to-refresh list and checks that it starts WebViewActivity with a url
     * ending in `page`.
     */
    private static void assertWebPage(Activity a, int row, String page) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_knowledge)).getRefreshableView();
        // Item positions in a ListView include header views, so the row is shifted by the header
        // count while the id argument stays the raw row. With one header, row 1 is clicked at
        // position 2.
        lv.performItemClick(null, row + lv.getHeaderViewsCount(), row);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith(page));
    }
}
