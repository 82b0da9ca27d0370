/*
 * Opens ShareActivity from the Mine tab's recommend entry and taps each share button in turn. It
 * checks the answer each target gives in this setup: a failure toast for Weibo, a missing-client
 * toast for QQ and a missing-client alert dialog for WeChat. The cancel button then closes the
 * sheet.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivanix.maiche.R;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J58: Mine "recommend app" → share sheet; the share stand-in has no service: Weibo ends in onError, WeChat/QQ are not installed. */
@RunWith(RobolectricTestRunner.class)
public class J58ShareTest {

    @Test
    public void shareSheetEndsInStandInAnswers() throws Exception {
        MainActivity main = J11PhoneLoginTest.mine();
        main.findViewById(R.id.layout_mine_recommend).performClick();
        Intent toShare = shadowOf(main).getNextStartedActivity();
        // setup() is enough here, because the buttons are clicked directly rather than through
        // touches on a visible window.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();

        share.findViewById(R.id.share_sina_btn).performClick();
        // The Weibo result arrives asynchronously, so the test polls for the toast text.
        assertTrue(StandIns.waitFor(() -> "分享失败".equals(J12OpenAuthLoginTest.toastText())));
        share.findViewById(R.id.share_qq_btn).performClick();
        assertEquals("未安装手机QQ客户端或软件版本过低", J12OpenAuthLoginTest.toastText());
        share.findViewById(R.id.share_weixin_btn).performClick();
        // Unlike QQ, the WeChat check reports through an AlertDialog, not a toast.
        assertEquals("未安装微信或微信版本过低", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        share.findViewById(R.id.cancel_btn).performClick();
        // Cancel finishes the share activity without starting anything else.
        assertTrue(share.isFinishing());
    }
}
