/*
 * Walks a counselor chat through to the counselor's profile and back under Robolectric. It signs
 * in, waits until the IM client is logged in as the stored user, and has a peer connected as
 * counselor 90001 send a text, which creates the one session row. The chat row, then a message
 * avatar, lead to the profile intent. The profile screen is checked for its name, service count,
 * note, three recommended cars and a send button leading back to a chat with 90001. A second test
 * starts the profile with an empty counselor id and expects the "顾问不存在" dialog, after which the
 * send button starts nothing.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.OnlineCounselorIntroduceActivity;
import com.mivanix.maiche.activity.OnlineCounselorSessionActivity;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.standin.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J48: the counselor's avatar in the chat opens the profile (GetAdviserDetail): name, service count, note, recommended cars, "发消息"; a profile without a counselor id shows the refusal, and its "发消息" opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class J48CounselorProfileTest {
    @Test
    public void avatarInChatOpensProfile() throws Exception {
        StandIns.logIn("13800000001");
        String me = PreferenceTool.get("UserId");
        MainActivity main = J47CounselorChatTest.openCounselorTab();
        // The peer below addresses its message to `me`, so the client must be connected under
        // exactly that id before anything is sent.
        assertTrue(Screen.waitFor(() -> IMHelper.isConnected() && me.equals(IMHelper.getIMUserId())));
        // try-with-resources closes the peer's connection when the block ends, including when an
        // assertion inside it fails.
        try (ImServer.Peer counselor = ImServer.Peer.connect(Integer.getInteger("standin.im.port"), "90001")) {
            counselor.sendText(me, "您好");
            // Exactly one session is expected, the one the peer just opened; this is what gives
            // the recycler view below a row 0 to click.
            assertTrue(Screen.waitFor(() -> IMHelper.getLastSessionListByIM().size() == 1));
            J47CounselorChatTest.shown(main, "j48-tab");
            ((RecyclerView) main.findViewById(R.id.online_counselor_recycler_view)).getChildAt(0).performClick();
            OnlineCounselorSessionActivity chat = Screen.startNext(shadowOf(main).getNextStartedActivity());
            J47CounselorChatTest.shown(chat, "j48-chat");
            RecyclerView rows = chat.findViewById(R.id.session_recyclerView);
            // The loop body is empty: it stops at the first row whose avatar's performClick
            // returns true, meaning that avatar had a click listener. Rows without a clickable
            // avatar are skipped. If no row has one, no intent is queued and the reads below find
            // none.
            for (int i = 0; i < rows.getChildCount() && !rows.getChildAt(i).findViewById(R.id.head_view).performClick(); i++) ;
            // getNextStartedActivity takes the oldest queued intent off the shadow's queue, so
            // each later read on the same activity sees only what was started after this one.
            Intent profile = shadowOf(chat).getNextStartedActivity();
            assertEquals("90001", profile.getStringExtra("OnlineCounselorId"));
            // The city id travels with the profile intent alongside the counselor id.
            assertEquals("201", profile.getStringExtra("CityId"));

            OnlineCounselorIntroduceActivity intro = Screen.startNext(profile);
            assertTrue(Screen.waitFor(() -> Screen.visibleText(intro).contains("李顾问")));
            String text = J47CounselorChatTest.shown(intro, "j48-profile");
            assertTrue(text, text.contains("（已服务1268人）") && text.contains("8年购车顾问经验"));
            GridView cars = intro.findViewById(R.id.gv_online_counselor_recommend_car);
            // The grid adapter must hold exactly three recommended cars.
            assertEquals(3, cars.getAdapter().getCount());
            // Position 0 and id 0 select the first recommended car, whose detail intent carries
            // serial id 1101.
            cars.performItemClick(null, 0, 0);
            Intent detail = shadowOf(intro).getNextStartedActivity();
            assertEquals(NewCarDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("1101", detail.getStringExtra("serialId"));

            // The send button reopens a chat addressed by the counselor id and carrying the
            // counselor's display name.
            intro.findViewById(R.id.btn_online_counselor_send_msg).performClick();
            Intent again = shadowOf(intro).getNextStartedActivity();
            assertEquals(OnlineCounselorSessionActivity.class.getName(), again.getComponent().getClassName());
            assertEquals("90001", again.getStringExtra("to"));
            assertEquals("李顾问", again.getStringExtra("userName"));

            // Copying the earlier intent keeps its component and CityId; only the counselor id is
            // replaced with an empty string.
            Screen.startNext(new Intent(profile).putExtra("OnlineCounselorId", "")); // no counselor named: no one's profile
            assertTrue(Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "顾问不存在".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        }
    }

    @Test
    public void sendMessageOnProfileThatDidNotLoad() throws Exception {
        OnlineCounselorIntroduceActivity intro = Screen.startNext(new Intent(RuntimeEnvironment.getApplication(), OnlineCounselorIntroduceActivity.class)
                .putExtra("OnlineCounselorId", "").putExtra("CityId", "201"));
        assertTrue(Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "顾问不存在".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // The refusal dialog is dismissed before send is pressed, so the press happens on the bare
        // profile screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        intro.findViewById(R.id.btn_online_counselor_send_msg).performClick();
        // A null here means the click queued no intent at all: with no counselor loaded, send
        // opens nothing.
        assertNull("no chat with nobody", shadowOf(intro).getNextStartedActivity());
    }
}
