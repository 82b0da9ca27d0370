/*
 * Checks that logging out removes the logged-in state from Mine. The test opens home on Mine, logs
 * in through StandIns, and favourites a car from its detail screen. It waits until Mine shows both
 * that car and the phone, noting the displayed name and the favourites cache key. It then opens
 * settings from Mine, taps log out, and checks the toast, the isLogin flag, and that Mine shows
 * login/register without the name or phone. Finally the home tab must no longer list the car, its
 * scroll row must be hidden, and the cached favourites must be gone.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.SettingActivity;
import com.mivanix.maiche.bean.response.MyFavoriteBean;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.URLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J13: logged in with a favourite on Mine, settings → "log out": Mine shows "login/register", no name or phone, no favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J13LogoutTest {

    @Test
    public void logoutResetsMine() throws Exception {
        MainActivity main = J11PhoneLoginTest.mine();
        StandIns.logIn("13900001313");
        NewCarDetailActivity d = J22CarDetailTest.openDetail("serialid=1102&carid=110201&serialName=风驰F5");
        J11PhoneLoginTest.tapGap();
        d.findViewById(R.id.favorite_layout).performClick(); // starts no screen (J22CarDetailTest.tap would open an earlier screen's intent)
        assertTrue(StandIns.waitFor(() -> "收藏成功".equals(J22CarDetailTest.toast())));
        // The visible text is the assertion message, so a timeout shows what Mine displayed
        // instead.
        assertTrue(Screen.visibleText(main), StandIns.waitFor(() -> Screen.visibleText(main).contains("风驰F5")
                && Screen.visibleText(main).contains("13900001313")));
        String name = ((TextView) main.findViewById(R.id.tv_mine_login_name)).getText().toString();
        assertTrue(Screen.visibleText(main).contains(name));
        // The key is built while still logged in, because the final cache check must look under
        // the logged-in UserId.
        String[] favouritesKey = {URLs.MY_FAVORITE_URL, PreferenceTool.get("UserId")};

        J11PhoneLoginTest.tapGap();
        main.findViewById(R.id.layout_mine_setting).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        // Intents are read in order until the settings one appears. If none is left,
        // getNextStartedActivity gives null and the loop throws instead of spinning.
        while (!SettingActivity.class.getName().equals(toSettings.getComponent().getClassName())) {
            toSettings = shadowOf(main).getNextStartedActivity(); // the home's advert pop-up may come first
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        J11PhoneLoginTest.tapGap();
        settings.findViewById(R.id.btn_setting_logout).performClick();
        // The toast is read right after the click, so logout must show it synchronously.
        assertEquals("退出登录成功！", Screen.toastText());
        assertFalse(PreferenceTool.get("isLogin", false));

        assertTrue(Screen.visibleText(main), StandIns.waitFor(() -> Screen.visibleText(main).contains("登录/注册")));
        String text = Screen.visibleText(main);
        assertFalse(text, text.contains(name) || text.contains("13900001313"));
        Screen.png(main, "j13-mine-logged-out");
        ((TabLayout) main.findViewById(R.id.tab_type)).getTabAt(0).select();
        assertFalse(Screen.visibleText(main), Screen.visibleText(main).contains("风驰F5"));
        // Besides the car name being absent, hScrollView must be GONE.
        assertEquals(View.GONE, main.findViewById(R.id.hScrollView).getVisibility());
        // A null lookup under the logged-in key shows the favourites were removed from the cache,
        // not just hidden.
        assertNull(CacheUtil.getCache(RuntimeEnvironment.getApplication(), favouritesKey, MyFavoriteBean[].class));
    }
}
