package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: logged in, Mine → settings → "log out": prefs cleared, toast, Mine back to "login/register". */
@RunWith(RobolectricTestRunner.class)
public class J13LogoutTest {

    @Test
    public void logoutClearsLoginAndResetsMine() throws Exception {
        MainActivity main = J11PhoneLoginTest.mine();
        J11PhoneLoginTest.logInWith(new Intent(main, LoginActivity.class).putExtra("fromPage", 1), "13900001313");
        assertTrue(StandIns.waitFor(() -> main.findViewById(R.id.layout_userinfo_login).getVisibility() == View.VISIBLE));
        assertEquals("13900001313", ((TextView) main.findViewById(R.id.tv_mine_login_phonenum)).getText().toString());

        J11PhoneLoginTest.tapGap();
        main.findViewById(R.id.layout_mine_setting).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        while (toSettings != null && (toSettings.getComponent() == null
                || !SettingActivity.class.getName().equals(toSettings.getComponent().getClassName()))) {
            toSettings = shadowOf(main).getNextStartedActivity(); // the home's advert pop-up may come first
        }
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        View logout = settings.findViewById(R.id.btn_setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        J11PhoneLoginTest.tapGap();
        logout.performClick();

        assertTrue(settings.isFinishing());
        assertEquals("退出登录成功！", J12OpenAuthLoginTest.toastText());
        assertFalse(PreferenceTool.get("isLogin", false));
        assertEquals("", PreferenceTool.get("TokenKey"));
        StandIns.waitFor(() -> false, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_userinfo_no_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_account_management).getVisibility());
    }
}
