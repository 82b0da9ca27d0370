/*
 * Walks the SMS-code login from the Mine tab. Tapping login/register must start LoginActivity, the
 * phone number is entered, and a code is requested and read back from ApiServer. A deliberately
 * wrong code must raise an alert with the server's message and leave isLogin false. The right code
 * must then finish the screen, store phone, token and isLogin, and show a success toast. The
 * static helpers are shared with other tests: tapGap spaces taps past the double-tap filter, mine
 * opens home on Mine with a city chosen, and logInWith runs the same flow without the wrong-code
 * step.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** J11: Mine "login/register" → LoginActivity; get an SMS code, a wrong code is refused with the server's message, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class J11PhoneLoginTest {

    @Test
    public void smsCodeLogsIn() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.tv_login_or_register).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen is built from the exact intent Mine started, so any extras Mine put on
        // it are kept.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

        String phone = "13900001111";
        ((EditText) login.findViewById(R.id.phoneEt)).setText(phone);
        tapGap();
        login.findViewById(R.id.getVCodeTv).performClick();
        assertTrue("code sent", StandIns.waitFor(() -> ApiServer.smsCode(phone) != null));
        String code = ApiServer.smsCode(phone);

        ((EditText) login.findViewById(R.id.vcodeEt)).setText(code.equals("000000") ? "111111" : "000000");
        tapGap();
        login.findViewById(R.id.submit_textView).performClick();
        // Progress dialogs are AlertDialogs too, so they are skipped. The wait only passes once
        // the refusal dialog itself is showing.
        assertTrue("refusal shown", StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认码错误或已过期，请重新获取", shadowOf(alert).getMessage().toString());
        alert.dismiss();
        // The refused attempt must not have logged the user in.
        assertTrue(!PreferenceTool.get("isLogin", false));

        ((EditText) login.findViewById(R.id.vcodeEt)).setText(code);
        tapGap();
        login.findViewById(R.id.submit_textView).performClick();
        // Success is detected by LoginActivity finishing itself, and the stored values are checked
        // only after that.
        assertTrue("logged in", StandIns.waitFor(login::isFinishing));
        assertTrue(PreferenceTool.get("isLogin", false));
        assertEquals(phone, PreferenceTool.get("UserPhone"));
        assertTrue(PreferenceTool.get("TokenKey").length() > 0);
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The toast uses a custom view, so its text is read from txt_msg.
        assertEquals("登录成功", ((TextView) toast.getView().findViewById(R.id.txt_msg)).getText().toString());
    }

    /** The app drops taps closer than 500 ms apart (Tool.isFastDoubleClick). */
    static void tapGap() throws InterruptedException {
        // 600 ms clears the 500 ms window with margin on both the wall clock and the main looper's
        // clock.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    /** MainActivity opened on the Mine tab (extra p=4), as the app's tab bar shows it. */
    static MainActivity mine() throws InterruptedException {
        // a user who has chosen a city (else the home first opens the city chooser)
        com.mivanix.eputils.PreferenceTool.put("CITY_ID", "201");
        com.mivanix.eputils.PreferenceTool.put("CITY_NAME", "北京");
        com.mivanix.eputils.PreferenceTool.put("isChoseCity", true);
        com.mivanix.eputils.PreferenceTool.commit();
        // p=4 is passed as a string extra, the same way the showmain link passes p. The tapGap
        // afterwards lets the caller's first tap get past the filter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("p", "4")).setup().visible().get();
        tapGap();
        return main;
    }

    /** Runs the login screen opened with this intent through the SMS-code login. */
    static LoginActivity logInWith(Intent toLogin, String phone) throws InterruptedException {
        // Unlike the test above, the code is taken straight from ApiServer with no wrong attempt.
        // The helper fails the calling test if the screen never finishes.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.phoneEt)).setText(phone);
        tapGap();
        login.findViewById(R.id.getVCodeTv).performClick();
        assertTrue("code sent", StandIns.waitFor(() -> ApiServer.smsCode(phone) != null));
        ((EditText) login.findViewById(R.id.vcodeEt)).setText(ApiServer.smsCode(phone));
        tapGap();
        login.findViewById(R.id.submit_textView).performClick();
        assertTrue("logged in", StandIns.waitFor(login::isFinishing));
        return login;
    }
}
