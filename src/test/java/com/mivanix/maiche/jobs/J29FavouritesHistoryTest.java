/*
 * Tries to favourite a series while logged out, logs in by SMS code, favourites it, then opens
 * Mine's favourites and history screens and checks both list the series. The second test logs in
 * up front and uses the favourites/history strip on MainActivity, checking that an item opens its
 * series from either tab. Activities started by direct clicks are read with J22CarDetailTest.next
 * or the shadow's started intents.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.MyCollectionAndHistoryActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.view.CollectionRecentBrowseView;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J29: the favourite button asks for login first; logged in it adds the series; Mine's lists show favourites (opening the series again) and recently viewed. */
@RunWith(RobolectricTestRunner.class)
public class J29FavouritesHistoryTest {
    @Test
    public void favouriteNeedsLoginThenListsShowIt() throws Exception {
        // The link carries serialName and serialPhoto besides the ids, which the favourites and
        // history lists can show.
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1102&carid=110201&serialName=风驰F5&serialPhoto=http://img.example/f5.png");
        // Logged out, the favourite button starts LoginActivity, which tap builds and returns.
        LoginActivity login = J22CarDetailTest.tap(d, R.id.favorite_layout);
        assertNotNull("login first", login);
        String phone = "13900004444";
        ((EditText) login.findViewById(R.id.phoneEt)).setText(phone);
        J22CarDetailTest.tap(login, R.id.getVCodeTv);
        // ApiServer.smsCode is polled until the code for this phone has been issued, then typed in
        // as the user would.
        assertTrue(StandIns.waitFor(() -> ApiServer.smsCode(phone) != null));
        ((EditText) login.findViewById(R.id.vcodeEt)).setText(ApiServer.smsCode(phone));
        J22CarDetailTest.tap(login, R.id.submit_textView);
        // The "isLogin" preference turning true marks the login as done.
        assertTrue(StandIns.waitFor(() -> PreferenceTool.get("isLogin", false)));

        // Back on the same detail, now logged in, the favourite is added at once.
        J22CarDetailTest.tap(d, R.id.favorite_layout);
        assertTrue(StandIns.waitFor(() -> "收藏成功".equals(J22CarDetailTest.toast())));

        // One base intent is copied twice: ChooseFlag 0 opens the favourites list, 1 the recently
        // viewed list.
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyCollectionAndHistoryActivity.class);
        MyCollectionAndHistoryActivity fav = Robolectric.buildActivity(MyCollectionAndHistoryActivity.class,
                new Intent(mine).putExtra("ChooseFlag", 0)).setup().visible().get();
        assertTrue(Screen.visibleText(fav), StandIns.waitFor(() -> Screen.visibleText(fav).contains("风驰F5")));
        StandIns.waitFor(() -> false, 1);
        // findViewById returns the first list item, here the favourited series.
        fav.findViewById(R.id.layout_ch_item).performClick();
        // The click bypassed tap, so next builds the started detail.
        NewCarDetailActivity again = J22CarDetailTest.next(fav);
        assertNotNull("a favourite opens its series", again);
        assertTrue(StandIns.waitFor(() -> Screen.visibleText(again).contains("购买风驰F5")));
        MyCollectionAndHistoryActivity hist = Robolectric.buildActivity(MyCollectionAndHistoryActivity.class,
                new Intent(mine).putExtra("ChooseFlag", 1)).setup().visible().get();
        assertTrue(Screen.visibleText(hist), StandIns.waitFor(() -> Screen.visibleText(hist).contains("风驰F5")));
        assertTrue(Screen.visibleText(hist).contains("10.99万-14.59万")); // the series' guide range, not the car's
    }

    @Test
    public void favouriteOpenedFromMineStaysInHistory() throws Exception {
        StandIns.logIn("13900004545");
        // Logged in already, the favourite tap adds the series without any login screen.
        J22CarDetailTest.tap(J22CarDetailTest.openDetail("serialid=1102&carid=110201"), R.id.favorite_layout);
        assertTrue(StandIns.waitFor(() -> "收藏成功".equals(J22CarDetailTest.toast())));
        // Mine's strip: the favourite opens its series, then the history tab opens it again
        MainActivity main = J11PhoneLoginTest.mine();
        CollectionRecentBrowseView strip = main.findViewById(R.id.collectionRecentBrowseView);
        // logged in, the strip shows history until the favourites arrive
        assertTrue(StandIns.waitFor(() -> strip.getClickTabFlag() == 0 && Screen.visibleText(main).contains("风驰F5")));
        shadowOf(main).clearNextStartedActivities(); // the home's advert and permission request
        strip.findViewById(R.id.layout_mine_ch_item).performClick();
        // getNextStartedActivity returns null when nothing was started, so this shows the
        // favourite item opened a screen.
        assertNotNull("a favourite opens its series", shadowOf(main).getNextStartedActivity());
        ((TabLayout) strip.findViewById(R.id.tab_type)).getTabAt(1).select();
        J11PhoneLoginTest.tapGap();
        strip.findViewById(R.id.layout_mine_ch_item).performClick();
        // Having been opened, the series is now in history, and its entry opens it as well.
        assertNotNull("its history entry opens it too", shadowOf(main).getNextStartedActivity());
    }
}
