package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.SalesRankingActivity;
import com.mivanix.maiche.activity.SerialActivity;
import com.mivanix.maiche.adapter.SalesRankingAdapter;
import com.mivanix.maiche.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J21: maiche://showsalesranking lists the city's series by sales; a row opens the car; maiche://showserial shows a series' cars on sale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J21SalesRankingTest {

    /**
     * Depth-first search that checks v before its children and returns the first view that is an
     * instance of cls, subclasses included; it returns null when none is found.
     */
    private static <T extends View> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void rankingListsSeriesBySalesAndOpensThem() throws Exception {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        // Writes the city before the activity starts, since the ranking reads it from preferences.
        PreferenceTool.commit();
        Activity ranking = Screen.openUri("maiche://showsalesranking?level=6");
        assertEquals(SalesRankingActivity.class, ranking.getClass());
        ListView list = first(ranking.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
        // The adapter count includes the header and footer views, so the wait ends only when at
        // least one data row has come.
        assertTrue(Screen.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        SalesRankingAdapter rows = (SalesRankingAdapter) (list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter()); // the ad header comes when the ads answer first
        // Builds the view for position 0 straight from the adapter, so the checks do not depend on
        // scrolling or layout of the list.
        View row = rows.getView(0, null, list);
        assertEquals(2, rows.getCount()); // the SUVs sold in Beijing: 风驰F5 (2210 buyers), 云麓X7
        assertEquals("风驰F5", ((TextView) row.findViewById(R.id.serialName_textView)).getText().toString());
        assertTrue(Screen.waitFor(() -> Screen.visibleText(ranking).contains("19.98-26.98万\n"))); // 云麓X7's guide range, one 万
        Screen.png(ranking, "j21-1-ranking");
        row.findViewById(R.id.root_layout).performClick();
        Intent next = shadowOf(ranking).getNextStartedActivity();
        // the series page when the city is in the stored city list (filled by the city screen), else the car detail
        boolean cityKnown = Tool.isSupportShowSerialByCurrentCity(ranking);
        // The expected class and the extra's key change together: the series page takes
        // "serialid", and the car detail takes "serialId".
        assertEquals((cityKnown ? SerialActivity.class : NewCarDetailActivity.class).getName(), next.getComponent().getClassName());
        assertEquals("1102", next.getStringExtra(cityKnown ? "serialid" : "serialId"));

        // A direct link that carries both the series id and the city id in its query.
        Activity serial = Screen.openUri("maiche://showserial?serialid=1102&cityid=201");
        assertEquals(SerialActivity.class, serial.getClass());
        // A trim name on screen shows that the series' car list has loaded.
        assertTrue(Screen.waitFor(() -> Screen.visibleText(serial).contains("2.0T 自动 两驱旗舰型")));
        String text = Screen.visibleText(serial);
        assertTrue(text.contains("指导价10.99-14.59万"));
        assertTrue(text.contains("2019款") && text.contains("2018款"));
        Screen.png(serial, "j21-2-serial");
        int[] at = new int[2];
        serial.findViewById(R.id.toolbar).getLocationInWindow(at);
        assertTrue("the title bar sits below the status bar", at[1] >= 24);
    }
}
