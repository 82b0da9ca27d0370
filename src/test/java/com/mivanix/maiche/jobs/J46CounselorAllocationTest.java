/*
 * Robolectric tests of counselor allocation from MainActivity's counselor tab. Each test empties
 * the newsMessages array in the ApiServer's content, reached through the field reflection helper,
 * and puts the original back in finally, because that data outlives the test. The first drives the
 * chooser through a brand and a series until it finishes with RESULT_OK, hands that result back to
 * MainActivity, and waits for the counselor's first IM message to show. The second checks that the
 * chooser's brand visit leaves the choose-car tab's stored series in place.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.GeneralChooseCarActivityEx;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;
import com.mivanix.standin.ApiData;
import com.mivanix.standin.ApiServer;
import com.mivanix.standin.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * J46: a new user (a phone not in people.json) with no sessions at all sees "no counselor yet" in the counselor tab,
 * picks a brand and a series in the chooser (GetOpenOLCounselorMasterList/BrandList), GetAdviserByBrand allocates
 * 李顾问 (90001), and the counselor's first message is stored and shows as a session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J46CounselorAllocationTest {
    @Test
    public void emptyTabAllocatesCounselorByBrand() throws Exception {
        JsonObject content = (JsonObject) field("content").get(ApiServer.data());
        // remove returns the original array, kept to be added back in finally; adding an empty
        // array under the same key makes the server report no messages.
        JsonArray news = content.remove("newsMessages").getAsJsonArray(); // no message-center rows either
        content.add("newsMessages", new JsonArray());
        try {
            NewsMessageCenterImpl.getInstance(RuntimeEnvironment.getApplication()).deleteAfter100thNewsMessage(String.valueOf(Long.MAX_VALUE)); // none kept from earlier tests
            StandIns.logIn("13900000046");
            MainActivity main = J47CounselorChatTest.openCounselorTab();
            View tab = main.getSupportFragmentManager().findFragmentById(R.id.onlineCounselorFragment).getView();
            // The wait result is not checked here; the next assertion does the check once the wait
            // ends.
            Screen.waitFor(() -> tab.findViewById(R.id.online_counselor_list_layout_empty).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, tab.findViewById(R.id.online_counselor_list_layout_empty).getVisibility());
            tab.findViewById(R.id.tv_online_counselor_list_empty_choose).performClick();
            // The tab starts the chooser for a result; Robolectric records it, and its intent both
            // starts the chooser below and matches the result handed back later.
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals("ALLOCATIONADVISER_SELECTCAR", pick.intent.getStringExtra("SelectCar_Type"));

            GeneralChooseCarActivityEx chooser = Screen.startNext(pick.intent);
            ListView brands = chooser.findViewById(R.id.lv_brand);
            assertTrue(Screen.waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() > brands.getHeaderViewsCount()));
            // The first row after the headers is the first brand; the view argument is null
            // because the click is driven directly on the list.
            brands.performItemClick(null, brands.getHeaderViewsCount(), 0);
            ListView series = chooser.findViewById(R.id.lv_series_list);
            // Advances up to 30 frames until the series list holds a row beyond position 0, which
            // is not a series row, so the tap below goes to position 1.
            for (int i = 0; i < 30 && !(series.getAdapter() != null && series.getAdapter().getCount() > 1); i++) Screen.frames(chooser, 1);
            // The loop can also end on its frame limit, so the count is asserted after it.
            assertTrue(series.getAdapter().getCount() > 1);
            Thread.sleep(600);
            series.performItemClick(null, 1, 0);
            assertTrue("chooser closes once a counselor is allocated", Screen.waitFor(chooser::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
            assertTrue(IMHelper.isAllocatedAdviser());

            Screen.waitFor(() -> false, 1); // every answer to the allocation request is in
            // Robolectric does not pass results back by itself, so the chooser's result code and
            // intent are delivered to MainActivity as its activity result.
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
            assertEquals("已为您安排买车顾问李顾问", Screen.toastText());
            assertEquals(View.GONE, tab.findViewById(R.id.online_counselor_list_layout_empty).getVisibility());

            String me = PreferenceTool.get("UserId"); // the IM names the new user by its account id
            assertTrue(Screen.waitFor(() -> IMHelper.isConnected() && me.equals(IMHelper.getIMUserId())));
            // Integer.getInteger returns null when the system property is unset and unboxing it
            // would throw, so the IM port property must be set; the peer connects as 90001 and is
            // closed by the try block.
            try (ImServer.Peer counselor = ImServer.Peer.connect(Integer.getInteger("standin.im.port"), "90001")) {
                counselor.sendText(me, "您好，我是您的买车顾问");
                // shown throws checked exceptions, which the condition lambda cannot, so they are
                // wrapped in IllegalStateException.
                assertTrue(Screen.waitFor(() -> {
                    try {
                        return J47CounselorChatTest.shown(main, "j46-session").contains("您好，我是您的买车顾问");
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }));
                assertEquals(View.GONE, tab.findViewById(R.id.online_counselor_list_disconnection_layout).getVisibility()); // connected: no "network unavailable" banner
            }
        } finally {
            // Restores the original messages for later tests, whether or not the test passed.
            content.add("newsMessages", news);
        }
    }

    /** The chooser's series of a brand (saveAdviserBrandInfo) must not delete the choose-car tab's stored series of that brand. */
    @Test
    public void allocationChooserKeepsChooseCarSeries() throws Exception {
        JsonObject content = (JsonObject) field("content").get(ApiServer.data());
        JsonArray news = content.remove("newsMessages").getAsJsonArray(); // an empty counselor tab, as above
        content.add("newsMessages", new JsonArray());
        try {
            NewsMessageCenterImpl.getInstance(RuntimeEnvironment.getApplication()).deleteAfter100thNewsMessage(String.valueOf(Long.MAX_VALUE));
            StandIns.logIn("13900000146");
            MainActivity main = J47CounselorChatTest.openCounselorTab();
            main.findViewById(R.id.buyCar).performClick();
            View choose = main.getSupportFragmentManager().findFragmentById(R.id.chooseCarFragment).getView();
            ListView brands = ((PullToRefreshListView) choose.findViewById(R.id.lv_brand)).getRefreshableView();
            ListView series = choose.findViewById(R.id.lv_series_list);
            assertTrue(Screen.waitFor(() -> brands.getAdapter().getCount() > 2));
            brands.performItemClick(null, 2, 0); // 风驰: its series come from the server and are stored
            for (int i = 0; i < 30 && series.getAdapter().getCount() != 4; i++) Screen.frames(main, 1); // the drawer fills on layout
            assertEquals(4, series.getAdapter().getCount()); // 3 series and the blank header

            main.findViewById(R.id.onlineCounselor).performClick();
            View tab = main.getSupportFragmentManager().findFragmentById(R.id.onlineCounselorFragment).getView();
            // isShown also needs every parent to be visible, so this waits until the counselor tab
            // is the one showing.
            assertTrue(Screen.waitFor(() -> tab.findViewById(R.id.online_counselor_list_layout_empty).isShown()));
            tab.findViewById(R.id.tv_online_counselor_list_empty_choose).performClick();
            GeneralChooseCarActivityEx chooser = Screen.startNext(shadowOf(main).getNextStartedActivityForResult().intent);
            ListView advBrands = chooser.findViewById(R.id.lv_brand);
            assertTrue(Screen.waitFor(() -> advBrands.getAdapter() != null && advBrands.getAdapter().getCount() > advBrands.getHeaderViewsCount()));
            advBrands.performItemClick(null, advBrands.getHeaderViewsCount(), 0); // 风驰 again, the chooser stores its series
            ListView advSeries = chooser.findViewById(R.id.lv_series_list);
            for (int i = 0; i < 30 && !(advSeries.getAdapter() != null && advSeries.getAdapter().getCount() > 1); i++) Screen.frames(chooser, 1);
            // Backing out picks no series, so nothing is allocated and only what the brand tap
            // stored can affect the choose-car tab.
            chooser.onBackPressed();

            main.findViewById(R.id.buyCar).performClick();
            assertTrue(Screen.waitFor(() -> choose.isShown() && brands.getAdapter().getCount() > 2));
            brands.performItemClick(null, 2, 0);
            // Checked with no wait, so the four rows must come from what was stored before rather
            // than from a later server reply.
            assertEquals("the stored series show at once", 4, series.getAdapter().getCount());
        } finally {
            content.add("newsMessages", news);
        }
    }

    /**
     * Reads a private field of ApiData by name; NoSuchFieldException is thrown if ApiData has no
     * such field.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field f = ApiData.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
