/*
 * Edits the logged-in account and checks that each change shows up wherever it is displayed. After
 * logging in from Mine with logInWith, the test opens UserInfoActivity from account management and
 * renames the user through UserNameModifyActivity. It then changes the phone through
 * UserPhoneModifyActivity using a fresh SMS code. After each edit screen finishes, the new value
 * must be in preferences, on the still-open account screen and on Mine. The account and home
 * activities stay alive throughout, so their views must update without being rebuilt.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.UserInfoActivity;
import com.mivanix.maiche.activity.UserNameModifyActivity;
import com.mivanix.maiche.activity.UserPhoneModifyActivity;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14: Mine "account management" → UserInfoActivity → name → UserNameModifyActivity, and phone → UserPhoneModifyActivity (SMS code); the new values reach prefs, account and Mine. */
@RunWith(RobolectricTestRunner.class)
public class J14AccountEditTest {

    @Test
    public void renameShowsEverywhere() throws Exception {
        String phone = "13900001414";
        MainActivity main = J11PhoneLoginTest.mine();
        // The login intent is built by hand here rather than taken from a tap on Mine.
        J11PhoneLoginTest.logInWith(new Intent(main, LoginActivity.class).putExtra("fromPage", 1), phone);
        // A never-true condition makes waitFor just pause for its short bound, letting Mine settle
        // after login before the tap.
        StandIns.waitFor(() -> false, 1);
        main.findViewById(R.id.tv_account_management).performClick();
        Intent toAccount = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), toAccount.getComponent().getClassName());
        UserInfoActivity account = Robolectric.buildActivity(UserInfoActivity.class, toAccount).setup().get();
        // The account screen must already show the phone used to log in.
        assertEquals(phone, ((TextView) account.findViewById(R.id.tv_user_phone)).getText().toString());

        J11PhoneLoginTest.tapGap();
        account.findViewById(R.id.layout_user_name).performClick();
        Intent toName = shadowOf(account).getNextStartedActivity();
        UserNameModifyActivity rename = Robolectric.buildActivity(UserNameModifyActivity.class, toName).setup().get();
        ((EditText) rename.findViewById(R.id.ed_modify_name)).setText("王小明");
        J11PhoneLoginTest.tapGap();
        rename.findViewById(R.id.tv_modify_confirm).performClick();
        // Each edit screen signals success by finishing, and the checks below run only after that.
        assertTrue(StandIns.waitFor(rename::isFinishing));

        assertEquals("修改成功", J12OpenAuthLoginTest.toastText());
        assertEquals("王小明", PreferenceTool.get("UserName"));
        // account and main were built earlier and are not recreated, so these checks pass only if
        // the change reaches screens already shown.
        assertEquals("王小明", ((TextView) account.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("王小明", ((TextView) main.findViewById(R.id.tv_mine_login_name)).getText().toString());

        String newPhone = "13900004141";
        J11PhoneLoginTest.tapGap();
        account.findViewById(R.id.layout_user_phone).performClick();
        // The phone screen is built from the next intent account started, without checking that
        // intent's class.
        UserPhoneModifyActivity change = Robolectric.buildActivity(UserPhoneModifyActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.ed_modify_phone)).setText(newPhone);
        J11PhoneLoginTest.tapGap();
        change.findViewById(R.id.tv_get_code).performClick();
        // The code is looked up for the new number, so it must have been requested for that number
        // rather than the old one.
        assertTrue(StandIns.waitFor(() -> ApiServer.smsCode(newPhone) != null));
        ((EditText) change.findViewById(R.id.edit_modify_code)).setText(ApiServer.smsCode(newPhone));
        J11PhoneLoginTest.tapGap();
        change.findViewById(R.id.tv_phone_modify_confirm).performClick();
        assertTrue(StandIns.waitFor(change::isFinishing));
        assertEquals(newPhone, PreferenceTool.get("UserPhone"));
        assertEquals(newPhone, ((TextView) account.findViewById(R.id.tv_user_phone)).getText().toString());
        // The new phone must replace the old one in preferences, on the account screen and on Mine
        // alike.
        assertEquals(newPhone, ((TextView) main.findViewById(R.id.tv_mine_login_phonenum)).getText().toString());
    }
}
