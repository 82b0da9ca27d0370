/*
 * Walks the Mine tab of MainActivity from a logged-out start. A gated entry sends the user to
 * LoginActivity with its own view id as callBackTag; J11PhoneLoginTest.logInWith completes the
 * login, and MainActivity then starts the gated page by itself. Afterwards the header shows the
 * phone number and a coupon count, and two further entries start their screens. Each
 * getNextStartedActivity call takes the next intent started on main, in order, so the checks must
 * follow the clicks one to one.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.ShareActivity;
import com.mivanix.maiche.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J56: Mine tab. Logged out, "my gift" asks for login (callBackTag = the entry's view id) and after login continues to the
 * gift H5 page; the header then shows the user and the coupon count from Users/GetUserInfo; feedback and "recommend app" open
 * their screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J56MineEntriesTest {

    @Test
    public void giftNeedsLoginThenContinues() throws Exception {
        MainActivity main = J11PhoneLoginTest.mine();
        main.findViewById(R.id.layout_mine_gift).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // callBackTag is the decimal text of the clicked view's id, which ties the login result
        // back to the gift entry.
        assertEquals(String.valueOf(R.id.layout_mine_gift), toLogin.getStringExtra("callBackTag"));

        J11PhoneLoginTest.logInWith(toLogin, "13900005656");
        // No second tap is made: after login, the same MainActivity starts the gift page, so the
        // next intent recorded on main is the WebViewActivity.
        Intent toGift = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), toGift.getComponent().getClassName());
        assertTrue(toGift.getStringExtra("url"), toGift.getStringExtra("url").endsWith("/h5/mygift"));
        // The logged-in header shows the phone number that was used to log in.
        assertTrue(Screen.visibleText(main), Screen.visibleText(main).contains("13900005656"));
        TextView coupons = main.findViewById(R.id.tv_mine_coupon_content);
        // The coupon count arrives after the user info request, so the test polls until the text
        // reads "2" and only then checks that the view is shown.
        assertTrue(StandIns.waitFor(() -> "2".equals(coupons.getText().toString())));
        assertEquals(View.VISIBLE, coupons.getVisibility());

        // J11PhoneLoginTest.tapGap is called before each further click so that it does not come
        // right after the previous one.
        J11PhoneLoginTest.tapGap();
        main.findViewById(R.id.layout_setting_feedback).performClick();
        Intent toFeedback = shadowOf(main).getNextStartedActivity();
        assertTrue(toFeedback.getStringExtra("url").endsWith("/h5/feedback"));
        J11PhoneLoginTest.tapGap();
        main.findViewById(R.id.layout_mine_recommend).performClick();
        Intent toShare = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        // LinkURL carries the link to be shared; only its http prefix is checked.
        assertTrue(toShare.getStringExtra("LinkURL").startsWith("http"));
    }
}
