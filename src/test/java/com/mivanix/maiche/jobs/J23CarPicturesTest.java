package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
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

/** J23: a tap on the detail's header picture opens the full-screen pictures grouped by the stand-in's GetCarPicList; a group tab jumps to it; "all" opens the category grid. */
@RunWith(RobolectricTestRunner.class)
public class J23CarPicturesTest {
    @Test
    public void headerPictureOpensFullScreenGallery() throws Exception {
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1101&carid=110101");
        ViewPager header = d.findViewById(R.id.vp_newCarDetail_carPic);
        assertTrue(StandIns.waitFor(() -> header.getAdapter() != null && header.getChildCount() > 0));
        assertEquals(4, header.getAdapter().getCount()); // 3 pictures + the "more" page
        NewCarPicDetailActivity pics = J22CarDetailTest.tap(d, R.id.img_carPic);
        assertNotNull(pics);
        String text = Screen.visibleText(pics);
        assertTrue(text, text.contains("概览\n外观\n内饰\n空间"));
        ViewPager all = pics.findViewById(R.id.vp_PicList);
        LinearLayout tabs = pics.findViewById(R.id.layout_carType);
        StandIns.waitFor(() -> false, 1);
        tabs.getChildAt(1).performClick(); // 外观: the pager jumps past the overview group
        assertTrue(all.getCurrentItem() > 0);
        CarPicActivity grid = J22CarDetailTest.tap(pics, R.id.tv_all_cartype_pic);
        assertNotNull(grid);
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(grid).contains("外观")));
        System.out.println(Screen.visibleText(grid));
    }
}
