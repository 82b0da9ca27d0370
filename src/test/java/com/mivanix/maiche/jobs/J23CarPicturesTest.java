package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.CarPicActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.NewCarPicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: a tap on the detail's header picture opens the full-screen pictures grouped by the stand-in's GetCarPicList; a group tab jumps to it; "all" opens the category grid, whose pictures open the viewer on their own category. */
@RunWith(RobolectricTestRunner.class)
public class J23CarPicturesTest {
    /**
     * The header pager must hold the three pictures plus a trailing "more" page, the gallery must
     * list its groups in order, a group tab must move the pager, and "all" must open a grid that
     * names its categories.
     */
    @Test
    public void headerPictureOpensFullScreenGallery() throws Exception {
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        ViewPager header = d.findViewById(R.id.vp_newCarDetail_carPic);
        // openDetail only waits for the price text, so the header pager is polled until it has an
        // adapter and a laid-out page before its count is read.
        assertTrue(StandIns.waitFor(() -> header.getAdapter() != null && header.getChildCount() > 0));
        assertEquals(4, header.getAdapter().getCount()); // 3 pictures + the "more" page
        NewCarPicDetailActivity pics = J22CarDetailTest.tap(d, R.id.img_carPic);
        assertNotNull(pics);
        String text = Screen.visibleText(pics);
        // Screen.visibleText joins the texts of the group tabs with newlines, so this asserts all
        // four groups and their order at once.
        assertTrue(text, text.contains("概览\n外观\n内饰\n空间"));
        ViewPager all = pics.findViewById(R.id.vp_PicList);
        LinearLayout tabs = pics.findViewById(R.id.layout_carType);
        // The condition never holds, so this only lets time pass; the click below bypasses tap and
        // must still clear the double-tap guard.
        StandIns.waitFor(() -> false, 1);
        tabs.getChildAt(1).performClick(); // 外观: the pager jumps past the overview group
        assertTrue(all.getCurrentItem() > 0);
        CarPicActivity grid = J22CarDetailTest.tap(pics, R.id.tv_all_cartype_pic);
        assertNotNull(grid);
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(grid).contains("外观")));
        System.out.println(Screen.visibleText(grid));
    }

    @Test
    public void gridPictureOpensItsOwnCategory() throws Exception {
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        ViewPager header = d.findViewById(R.id.vp_newCarDetail_carPic);
        assertTrue(StandIns.waitFor(() -> header.getAdapter() != null && header.getChildCount() > 0));
        // The inner tap yields the gallery, which the outer tap then uses to press "all" and reach
        // the grid directly.
        CarPicActivity grid = J22CarDetailTest.tap(J22CarDetailTest.tap(d, R.id.img_carPic), R.id.tv_all_cartype_pic);
        assertNotNull(grid);
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(grid).contains("外观")));
        ((TabLayout) grid.findViewById(R.id.carpic_tab_layout)).getTabAt(0).select(); // 外观, the first of 外观/内饰/空间
        Screen.frames(grid, 3);
        ViewPager pager = grid.findViewById(R.id.carpic_view_pager);
        // Each page of this pager is a RecyclerView; it is polled until the first page is current
        // and has bound at least one picture.
        assertTrue(StandIns.waitFor(() -> pager.getCurrentItem() == 0 && ((RecyclerView) pager.getChildAt(0)).getChildCount() > 0));
        RecyclerView page = null; // the page on screen
        // The pager may keep neighbouring pages as children, so the page whose left edge equals
        // the pager's scroll offset is the one on screen; with page 0 current the scroll is 0 and
        // the child at left 0 is taken.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = (RecyclerView) pager.getChildAt(i);
        assertNotNull(page);
        StandIns.waitFor(() -> false, 1); // past Tool.isFastDoubleClick
        page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_pic_img).performClick(); // the first exterior picture
        // The click was not made through tap, so the started intent is read as it is, without
        // building the viewer, to inspect its extras.
        Intent viewer = shadowOf(grid).getNextStartedActivity();
        assertNotNull(viewer);
        assertTrue(viewer.getStringArrayExtra("urls")[0], viewer.getStringArrayExtra("urls")[0].contains("_0_1")); // the stand-in names exterior pictures pic<serial>_0_<n>
        // The default of -1 would show a missing extra; 0 matches the 外观 tab selected above.
        assertEquals(0, viewer.getIntExtra("tabIndex", -1));
    }
}
