package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.adapter.CarSeriesAdapter;
import com.mivanix.maiche.adapter.MasterBrandistAdapter;
import com.mivanix.maiche.impl.RecentViewCarImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J16: the choose-car tab lists the city's brands; a brand opens its series in the drawer; a series opens the car detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class J16BrowseBrandsTest {
    @Test
    public void brandOpensSeriesDrawerAndSeriesOpensDetail() throws Exception {
        MainActivity a = Screen.openHome("201", "北京");
        View tab = a.getSupportFragmentManager().findFragmentById(R.id.chooseCarFragment).getView();
        ListView brands = ((PullToRefreshListView) tab.findViewById(R.id.lv_brand)).getRefreshableView();
        MasterBrandistAdapter brandRows = (MasterBrandistAdapter) ((HeaderViewListAdapter) brands.getAdapter()).getWrappedAdapter();
        // the stand-in's master brands with a dealer in Beijing, grouped by English initial: fengchi, haoyue, tianhe, yunlu
        assertTrue(Screen.waitFor(() -> brandRows.getCount() == 4));
        assertEquals("风驰", brandRows.getItemAtPosition(0).getMBrandName());

        brands.performItemClick(null, 2, 0); // rows start after the pull header and the tools header
        DrawerLayout drawer = tab.findViewById(R.id.main_drawer);
        ListView series = tab.findViewById(R.id.lv_series_list);
        for (int i = 0; i < 30 && !(drawer.isDrawerOpen(Gravity.END) && series.getAdapter().getCount() == 4); i++) Screen.frames(a, 1); // 3 rows and the blank header, once the answer replaced what was stored
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals("风驰", ((TextView) tab.findViewById(R.id.txt_brandName)).getText().toString());
        CarSeriesAdapter seriesRows = (CarSeriesAdapter) ((HeaderViewListAdapter) series.getAdapter()).getWrappedAdapter();
        assertEquals(3, seriesRows.getCount()); // 风驰F3, 风驰F5 (风驰汽车) and 风驰E1 (风驰新能源)
        assertEquals("风驰F3", seriesRows.getItemAtPosition(0).getSerialShowName());

        series.performItemClick(null, 1, 0); // position 0 is the blank header
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewCarDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1101", next.getStringExtra("serialId"));
        assertEquals("1101", RecentViewCarImpl.getInstance(a).getRecentViewCarList().get(0).getSerialID());
    }
}
