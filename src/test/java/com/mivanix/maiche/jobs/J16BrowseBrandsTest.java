package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/** J16: the choose-car tab shows its city and search bar readably and lists the city's brands on a phone-sized screen, also after a tab switch; a brand opens its series in the drawer; a series opens the car detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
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
        // at the tab's top the city name and the search text stand out from the bar behind them
        Screen.frames(a, 2);
        Bitmap top = BitmapFactory.decodeFile(Screen.png(a, "j16-0-top").getPath());
        assertTrue(standsOut(tab.findViewById(R.id.btn_city), top) && standsOut(tab.findViewById(R.id.tv_searchBar_hint), top));
        assertTrue(Screen.visibleText(a).contains("北京\n搜索品牌、车系"));
        ViewGroup hot = tab.findViewById(R.id.mHot_brand_container); // 热门品牌: side by side in a row
        assertTrue(hot.getChildCount() > 1 && hot.getChildAt(0).getWidth() > 0 && hot.getChildAt(1).getLeft() >= hot.getChildAt(0).getRight());
        // the list fills the tab below the title; the letter index beside it scrolls the list down to the brands, all four in view
        assertTrue(brands.getHeight() > 300);
        assertEquals("风驰", tapIndexAndFindRow(a, tab, brands));
        Screen.frames(a, 1); // the index places its background on the frame after its first, as a device's next frame does
        Screen.png(a, "j16-choosecar");

        a.findViewById(R.id.mine).performClick();
        assertTrue(Screen.waitFor(() -> !tab.isShown()));
        a.findViewById(R.id.buyCar).performClick();
        assertTrue(Screen.waitFor(() -> tab.isShown() && brands.getHeight() > 300 && brands.getFirstVisiblePosition() == 0)); // back on the tab, it reloads the brands and shows the list from its top
        assertEquals("风驰", tapIndexAndFindRow(a, tab, brands));

        brands.performItemClick(null, 2, 0); // rows start after the pull header and the tools header
        DrawerLayout drawer = tab.findViewById(R.id.main_drawer);
        ListView series = tab.findViewById(R.id.lv_series_list);
        for (int i = 0; i < 30 && !(drawer.isDrawerOpen(Gravity.END) && series.getAdapter().getCount() == 4); i++) Screen.frames(a, 1); // 3 rows and the blank header, once the answer replaced what was stored
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        Screen.png(a, "j16-drawer");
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

    /** Whether a text's colour differs clearly in brightness from the screen just left of it (the bar behind it). */
    private static boolean standsOut(TextView text, Bitmap screen) {
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int back = screen.getPixel(at[0] - 2, at[1] + text.getHeight() / 2), fore = text.getCurrentTextColor();
        return Math.abs(luma(fore) - luma(back)) > 80;
    }

    private static int luma(int c) {
        return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
    }

    /** Taps the middle of the letter index; returns the name on the first brand row then shown whole in the list, on the screen. */
    private static String tapIndexAndFindRow(MainActivity a, View tab, ListView brands) throws Exception {
        View bar = tab.findViewById(R.id.bar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        int[] at = new int[2];
        brands.getLocationOnScreen(at);
        assertTrue(at[1] + brands.getHeight() <= a.getWindow().getDecorView().getHeight());
        String[] shown = new String[1];
        Screen.waitFor(() -> {
            for (int i = Math.max(0, 2 - brands.getFirstVisiblePosition()); i < brands.getChildCount(); i++) {
                View row = brands.getChildAt(i);
                if (row.getTop() >= 0 && row.getBottom() <= brands.getHeight() && row.isShown()) {
                    shown[0] = ((TextView) row.findViewById(R.id.txt_brandName)).getText().toString();
                    return Screen.visibleText(a).contains(shown[0]);
                }
            }
            return false;
        });
        return shown[0];
    }
}
