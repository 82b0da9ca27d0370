/*
 * Calls ValidateUtil's phone and Chinese-text checks directly, then drives LoginActivity and
 * UserNameModifyActivity by clicking their buttons and reads back the alert or toast each bad
 * input produces. Every click goes through one of the two private helpers. Before clicking, the
 * helpers let real time and the main looper's clock pass, so the app does not drop a click for
 * following the previous one too soon.
 */
package com.mivanix.eputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.UserNameModifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** ValidateUtil and the checks the login and rename screens build on it (which alert/toast each bad input gets). */
@RunWith(RobolectricTestRunner.class)
public class ValidateUtilTest {

    @Test
    public void mobileNumber() {
        // Only exactly eleven digits starting with 1 pass here. Ten or twelve digits, another
        // first digit, a letter, a leading space and null all fail, so the input is not trimmed
        // first.
        assertTrue(ValidateUtil.isMobilePhoneNum("13812345678"));
        assertFalse(ValidateUtil.isMobilePhoneNum("1381234567"));
        assertFalse(ValidateUtil.isMobilePhoneNum("138123456789"));
        assertFalse(ValidateUtil.isMobilePhoneNum("23812345678"));
        assertFalse(ValidateUtil.isMobilePhoneNum("1381234567a"));
        assertFalse(ValidateUtil.isMobilePhoneNum(" 13812345678"));
        assertFalse(ValidateUtil.isMobilePhoneNum(null));
    }

    @Test
    public void chineseOnly() {
        assertTrue(ValidateUtil.checkChinese("王小明"));
        assertFalse(ValidateUtil.checkChinese("王Ming"));
        // Empty text fails, so at least one character is needed, and null gives false rather than
        // throwing.
        assertFalse(ValidateUtil.checkChinese(""));
        assertFalse(ValidateUtil.checkChinese(null));
    }

    @Test
    public void loginScreenChecksPhoneThenCode() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView submit = a.findViewById(R.id.submit_textView);
        // The submit button starts disabled. Further down, a code of only spaces keeps it disabled
        // and "123456" enables it.
        assertFalse(submit.isEnabled());
        // Checks run in this order: an empty phone on "get code" gives the need-phone alert, a
        // seven-digit number gives the phone-error alert, and a valid number with no code on
        // submit gives the need-code alert.
        assertEquals(a.getString(R.string.resgister_tip_needphone), alertAfterTap(a, R.id.getVCodeTv));
        ((EditText) a.findViewById(R.id.phoneEt)).setText("1381234");
        assertEquals(a.getString(R.string.resgister_tip_phoneError), alertAfterTap(a, R.id.getVCodeTv));
        ((EditText) a.findViewById(R.id.phoneEt)).setText("13812345678");
        assertEquals(a.getString(R.string.resgister_tip_needvcode), alertAfterTap(a, R.id.submit_textView));
        ((EditText) a.findViewById(R.id.vcodeEt)).setText("   ");
        assertFalse(submit.isEnabled());
        ((EditText) a.findViewById(R.id.vcodeEt)).setText("123456");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void renameNeedsTwoToSixChineseCharactersAndANewName() throws Exception {
        PreferenceTool.put("isLogin", true);
        PreferenceTool.put("UserName", "张先生");
        PreferenceTool.commit();
        UserNameModifyActivity a = Robolectric.buildActivity(UserNameModifyActivity.class).setup().get();
        EditText name = a.findViewById(R.id.ed_modify_name);
        assertEquals("张先生", name.getText().toString());
        // The field is pre-filled from the stored UserName, so confirming it unchanged gets the
        // "input new" toast rather than the format tip. Latin letters, one character and seven
        // characters then all get the same tip.
        assertEquals(a.getString(R.string.modify_name_inputNew), toastAfterTap(a));
        name.setText("Tom");
        assertEquals(a.getString(R.string.modify_name_tip), toastAfterTap(a));
        name.setText("王");
        assertEquals(a.getString(R.string.modify_name_tip), toastAfterTap(a));
        name.setText("王小明王小明王");
        assertEquals(a.getString(R.string.modify_name_tip), toastAfterTap(a));
    }

    private static String alertAfterTap(android.app.Activity a, int id) throws Exception {
        // Both the wall clock and the looper's clock are moved 600 ms, past the 500 ms window in
        // which the app drops repeated taps, so the click below counts.
        Thread.sleep(600);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        a.findViewById(id).performClick();
        // getLatestAlertDialog returns the newest dialog of the whole test, so if this click
        // raised none, an earlier alert's message would be read instead.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String toastAfterTap(android.app.Activity a) throws Exception {
        Thread.sleep(600);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        a.findViewById(R.id.tv_modify_confirm).performClick();
        // The app's toasts carry their text in a custom view, so the message is read from its
        // txt_msg TextView rather than from the toast's own text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_msg)).getText().toString();
    }
}
