/*
 * Covers the third-party sign-in buttons of LoginActivity and the bind-phone screen
 * PerfectUserInfoActivity. The first test taps the wx button and expects the not-installed alert,
 * then taps the sina button and waits for the authorisation-error toast, with the user still
 * logged out. The second opens the bind screen with a typeId and jsonData, fills in name and
 * phone, then requests and enters the SMS code. It expects the screen to finish with RESULT_OK,
 * the name and phone stored, and a bind-success toast.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.PerfectUserInfoActivity;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J12: WeChat/Weibo buttons on LoginActivity (the sign-in stand-in has no service: WeChat is "not installed",
 * Weibo ends in onError), and the bind-phone screen LoginActivity opens for an unbound account (BindStatus "0").
 */
@RunWith(RobolectricTestRunner.class)
public class J12OpenAuthLoginTest {

    @Test
    public void thirdPartyButtonsEndInStandInAnswer() throws Exception {
        // A fromPage extra of 1 is passed, as in J14's login. tapGap keeps the first tap from
        // being dropped.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("fromPage", 1)).setup().get();
        J11PhoneLoginTest.tapGap();
        login.findViewById(R.id.wx_layout).performClick();
        // The alert is read right after the click without waiting, so the wx path must show it
        // synchronously.
        assertEquals("未安装微信或微信版本过低", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        J11PhoneLoginTest.tapGap();
        login.findViewById(R.id.sina_layout).performClick();
        // The sina path reports its error later, so the toast text is polled instead of read at
        // once.
        assertTrue(StandIns.waitFor(() -> "授权错误".equals(toastText())));
        assertTrue(!PreferenceTool.get("isLogin", false));
    }

    @Test
    public void bindPhoneLogsIn() throws Exception {
        // userName, mobile and callBackTag are passed as empty strings rather than left out of the
        // intent.
        Intent bind = new Intent().putExtra("typeId", 2).putExtra("jsonData", "{\"openid\":\"wx-j12\",\"screen_name\":\"j12\"}")
                .putExtra("userName", "").putExtra("mobile", "").putExtra("callBackTag", "");
        PerfectUserInfoActivity a = Robolectric.buildActivity(PerfectUserInfoActivity.class, bind).setup().get();
        String phone = "13900001212";
        ((EditText) a.findViewById(R.id.nameEt)).setText("微信用户");
        ((EditText) a.findViewById(R.id.phoneEt)).setText(phone);
        J11PhoneLoginTest.tapGap();
        a.findViewById(R.id.getVCodeTv).performClick();
        assertTrue(StandIns.waitFor(() -> ApiServer.smsCode(phone) != null));
        ((EditText) a.findViewById(R.id.VcodeEt)).setText(ApiServer.smsCode(phone));
        J11PhoneLoginTest.tapGap();
        a.findViewById(R.id.toPayTv).performClick();
        assertTrue(StandIns.waitFor(a::isFinishing));
        // RESULT_OK is how the screen tells its opener that binding succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(phone, PreferenceTool.get("UserPhone"));
        assertEquals("微信用户", PreferenceTool.get("UserName"));
        assertEquals("绑定成功", toastText());
    }

    /**
     * Returns null when no toast has been shown yet. Otherwise it returns the text of the toast's
     * custom txt_msg view, which J14 also relies on.
     */
    static String toastText() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_msg)).getText().toString();
    }
}
