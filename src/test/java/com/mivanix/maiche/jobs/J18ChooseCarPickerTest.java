package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.ChooseCarResultActivity;
import com.mivanix.maiche.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J18: the choose-car tab's 条件选车 part; a price lists the series that match it, all on the screen, 更多条件 counts what a further pick leaves; a price none match says so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J18ChooseCarPickerTest {
    @Test
    public void pricePickedInConditionPartListsMatchingSeries() throws Exception {
        MainActivity a = Screen.openHome("201", "北京");
        View tab = a.getSupportFragmentManager().findFragmentById(R.id.chooseCarFragment).getView();
        TabLayout tabs = tab.findViewById(R.id.mSlide_tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick(); // the 条件选车 tab
        GridView prices = tab.findViewById(R.id.f_carprice).findViewById(R.id.grid_condition);
        assertTrue(Screen.waitFor(() -> prices.getCount() == 8)); // the stand-in's eight price bands, once loaded
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_brand)).getRefreshableView();
        list.setSelectionFromTop(1, -((View) tabs.getParent().getParent()).getTop()); // scrolled to the header's tabs
        Screen.frames(a, 2);
        assertTrue(prices.getHeight() > 0 && Screen.visibleText(a).contains("条件选车\n5万以下\n5-8万"));
        Screen.png(a, "j18-1-conditions");

        prices.performItemClick(prices.getChildAt(1), 1, 1); // 5-8万
        ChooseCarResultActivity r = Screen.startNext(shadowOf(a).getNextStartedActivity());
        assertTrue(Screen.waitFor(() -> Screen.visibleText(r).contains("风驰F3\n") && Screen.visibleText(r).contains("皓月C2\n"))); // both series of 5-8万 fit on the screen
        assertFalse(r.findViewById(R.id.mCarprice).isShown() || r.findViewById(R.id.mCarlevel).isShown()); // the price and level grids wait in their closed panels
        Screen.png(r, "j18-2-result");
        int[] bar = new int[2];
        r.findViewById(R.id.toolbar).getLocationInWindow(bar);
        assertTrue("the title bar sits below the status bar", bar[1] >= 24);

        Thread.sleep(600);
        Screen.tap(r, r.findViewById(R.id.mBtn_CarLeve)); // the level panel drops down under the condition bar
        GridView levels = r.findViewById(R.id.mCarlevel).findViewById(R.id.grid_condition);
        Screen.frames(r, 5);
        assertTrue(Screen.waitFor(() -> levels.isShown() && levels.getCount() == 10)); // 不限 and the stand-in's nine levels
        Screen.frames(r, 2);
        assertEquals("all 10 levels laid out in the panel", 10, levels.getChildCount());
        String shown = Screen.visibleText(r);
        for (String level : new String[] {"不限", "微型车", "紧凑型车", "中大型车", "SUV", "MPV", "跑车", "皮卡"}) {
            assertTrue(level, ("\n" + shown + "\n").contains("\n" + level + "\n"));
        }
        int[] at = new int[2];
        levels.getChildAt(9).getLocationInWindow(at);
        assertTrue("the last level is on the screen", at[1] + levels.getChildAt(9).getHeight() <= 800);
        Screen.png(r, "j18-2a-levels");
        Thread.sleep(600);
        Screen.tap(r, r.findViewById(R.id.mBtn_CarLeve)); // closes it again
        Screen.frames(r, 5);

        r.findViewById(R.id.mTxt_More).performClick(); // 更多条件: its drawer counts the series a pick leaves
        DrawerLayout drawer = r.findViewById(R.id.main_drawer);
        for (int i = 0; i < 30 && !drawer.isDrawerOpen(Gravity.END); i++) Screen.frames(r, 1);
        GridView gearbox = r.findViewById(R.id.f_gearbox).findViewById(R.id.grid_condition);
        Thread.sleep(600); // the app drops taps closer than 500 ms apart (Tool.isFastDoubleClick)
        gearbox.performItemClick(gearbox.getChildAt(0), 0, 0); // 手动: 风驰F3 and 皓月C2 both have one
        Screen.frames(r, 5); // the result bar slides in
        assertTrue(Screen.waitFor(() -> Screen.visibleText(r).contains("2个匹配车型")));
        Screen.png(r, "j18-2b-more");
        View done = r.findViewById(R.id.tx_done);
        done.getLocationOnScreen(at);
        assertTrue(done.isShown() && at[0] >= 0 && at[0] + done.getWidth() <= 480); // the drawer's 完成 is on the screen

        Thread.sleep(600); // past Tool.isFastDoubleClick
        prices.performItemClick(prices.getChildAt(0), 0, 0); // 5万以下: nothing that cheap
        ChooseCarResultActivity none = Screen.startNext(shadowOf(a).getNextStartedActivity());
        assertTrue(Screen.waitFor(() -> Screen.visibleText(none).contains("没有找到符合条件的车型")));
        Screen.png(none, "j18-3-none");
    }
}
