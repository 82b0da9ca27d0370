/*
 * Robolectric tests of the online counselor chat over an IM connection. openCounselorTab grants
 * permissions, stores a chosen city and opens MainActivity on the counselor tab. A test then waits
 * for IMHelper to connect under the user's account id, and an ImServer.Peer connected as 90001
 * plays the counselor, sending text and receiving what the app sends. shown lays the window out
 * before its text is read, so position and width checks run after it. The second test stops and
 * restarts the IM server and checks that a later counselor message still reaches the tab.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.OnlineCounselorSessionActivity;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.standin.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * J47: a logged-in user opens the online counselor tab (home p=5); the counselor (adviser 90001 of
 * people.json, a second client of the IM stand-in) writes first, the session row opens the chat, the user's text
 * reaches the counselor, the reply shows in the chat, and the history is there when the chat is opened again.
 * One's own text is shown whole, the counselor's bubble no wider than its text, and a sent photo's item keeps no upload progress once uploaded.
 * One's own long text wraps beside one's avatar; the photo preview is as wide as the screen.
 * After the IM link drops and comes back, the counselor's next message still shows in the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class J47CounselorChatTest {

    /**
     * Grants these permissions through the shadow application and commits CITY_ID and the
     * isChoseCity flag before the activity is built, so it starts with a city already stored;
     * extra "p" is "5".
     */
    static MainActivity openCounselorTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("isChoseCity", true);
        PreferenceTool.commit();
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("p", "5")).setup().visible().get();
    }

    static String shown(Activity a, String name) throws Exception {
        Screen.png(a, name); // lays the window out at a phone's size, so list rows exist
        return Screen.visibleText(a);
    }

    @Test
    public void userChatsWithCounselorFromTab() throws Exception {
        StandIns.logIn("13800000001");
        String me = PreferenceTool.get("UserId"); // the IM names the user by its account id
        MainActivity main = openCounselorTab();
        assertTrue("IM connected as the user", Screen.waitFor(() -> IMHelper.isConnected() && me.equals(IMHelper.getIMUserId())));
        try (ImServer.Peer counselor = ImServer.Peer.connect(Integer.getInteger("standin.im.port"), "90001")) {
            counselor.sendText(me, "您好，我是李顾问");
            // Exactly one session must appear, the one started by this counselor message.
            assertTrue(Screen.waitFor(() -> IMHelper.getLastSessionListByIM().size() == 1));
            // The wait's result is ignored; the assertion below reads the text after shown has
            // laid the tab out.
            Screen.waitFor(() -> Screen.visibleText(main).contains("您好，我是李顾问"));
            assertTrue(shown(main, "j47-1-tab").contains("您好，我是李顾问"));

            RecyclerView rows = main.findViewById(R.id.online_counselor_recycler_view);
            rows.getChildAt(0).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            // The row opens a chat addressed to the same id the peer connected as.
            assertEquals("90001", open.getStringExtra("to"));
            OnlineCounselorSessionActivity chat = Screen.startNext(open);
            ((EditText) chat.findViewById(R.id.et_input_area)).setText("想了解风驰的优惠");
            Thread.sleep(600);
            chat.findViewById(R.id.tv_input_area_send_msg).performClick();
            // Waits within the given limit for a message of type text; a null result fails the
            // assertion, and the sent text sits under data.content.
            Map<String, Object> got = counselor.receive("text", 10000);
            assertNotNull("the counselor's client receives the text", got);
            assertEquals("想了解风驰的优惠", ((Map<?, ?>) got.get("data")).get("content"));

            String longText = "想了解风驰F5在北京本月的优惠：置换补贴、贷款贴息、保险赠送和上牌服务各有多少？周末能否安排到店试驾？";
            ((EditText) chat.findViewById(R.id.et_input_area)).setText(longText);
            Thread.sleep(600);
            chat.findViewById(R.id.tv_input_area_send_msg).performClick();
            assertNotNull("the counselor's client receives the long text", counselor.receive("text", 10000));
            // Polled until the laid-out chat shows the long text in full.
            assertTrue(Screen.waitFor(() -> {
                try {
                    return shown(chat, "j47-long").contains(longText);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }));

            counselor.sendText(me, "本周到店有礼包");
            assertTrue(Screen.waitFor(() -> {
                try {
                    return shown(chat, "j47-chat").contains("本周到店有礼包");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }));

            ArrayList<View> mine = new ArrayList<>();
            chat.getWindow().getDecorView().findViewsWithText(mine, "想了解风驰的优惠", View.FIND_VIEWS_WITH_TEXT);
            int[] at = new int[2];
            mine.get(0).getLocationInWindow(at);
            // 480 is the window width these checks expect, so the view must start at or right of 0
            // and end within it.
            assertTrue("one's own text is shown whole", at[0] >= 0 && at[0] + mine.get(0).getWidth() <= 480);
            ArrayList<View> theirs = new ArrayList<>();
            chat.getWindow().getDecorView().findViewsWithText(theirs, "本周到店有礼包", View.FIND_VIEWS_WITH_TEXT);
            View box = theirs.get(0);
            while (box.getId() != R.id.container_layout) box = (View) box.getParent();
            assertEquals("the counselor's bubble is as wide as its text", box.getWidth(), ((View) box.getParent()).findViewById(R.id.cover_view).getWidth());

            // one's own long message (sent before the reply) wraps inside the row, beside one's avatar
            ArrayList<View> own = new ArrayList<>();
            chat.getWindow().getDecorView().findViewsWithText(own, longText, View.FIND_VIEWS_WITH_TEXT);
            View row = own.get(0);
            while (row.getId() != R.id.msgMain_layout) row = (View) row.getParent();
            int[] head = new int[2];
            row.findViewById(R.id.head_view).getLocationInWindow(head);
            own.get(0).getLocationInWindow(at);
            // The text must end at or before the avatar's left edge, so it wraps rather than
            // running under the avatar.
            assertTrue("one's own long text is shown whole, left of one's avatar", at[0] >= 0 && at[0] + own.get(0).getWidth() <= head[0]);

            // Closing the chat returns to the tab, which must then show the reply as the session's
            // latest text.
            chat.finish();
            Screen.waitFor(() -> Screen.visibleText(main).contains("本周到店有礼包"));
            assertTrue(shown(main, "j47-3-tab").contains("本周到店有礼包"));
            rows.getChildAt(0).performClick();
            OnlineCounselorSessionActivity again = Screen.startNext(shadowOf(main).getNextStartedActivity());
            Screen.waitFor(() -> Screen.visibleText(again).contains("本周到店有礼包"));
            String history = shown(again, "j47-4-reopened");
            System.out.println("=== reopened chat ===\n" + history);
            // The reopened chat must hold the counselor's first message, the user's first text and
            // the reply.
            assertTrue(history.contains("您好，我是李顾问") && history.contains("想了解风驰的优惠") && history.contains("本周到店有礼包"));

            // a photo confirmed in the preview is sent; once uploaded, its item shows no progress
            File photo = new File(again.getFilesDir(), "j47.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A 400 by 300 PNG written into the app's files folder is the photo sent below.
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // the preview shows the picture at the screen's width before it is sent
            com.mivanix.maiche.activity.InputAreaImagePreviewActivity preview = Screen.startNext(
                    new Intent(again, com.mivanix.maiche.activity.InputAreaImagePreviewActivity.class).putExtra("filePath", photo.getPath()));
            shown(preview, "j47-preview");
            assertEquals("the preview is as wide as the screen", 480, preview.findViewById(R.id.iv_input_image_preview).getWidth());
            // Delivers the preview's confirmation straight to the chat by calling onActivityResult
            // with PREVIEW_PICTURE and the file path.
            again.onActivityResult(OnlineCounselorSessionActivity.PREVIEW_PICTURE, Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));
            assertTrue("the counselor receives the image", Screen.waitFor(() -> {
                try {
                    // Each poll waits only briefly for an image message, so the overall limit
                    // comes from Screen.waitFor.
                    return counselor.receive("image", 100) != null;
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }));
            assertTrue("the sent image's item shows no progress", Screen.waitFor(() -> {
                try {
                    // No "%" anywhere in the visible text means no upload percentage is drawn, and
                    // the image view must be shown.
                    return !shown(again, "j47-image").contains("%") && again.findViewById(R.id.img_session_message_image).isShown();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    @Test
    public void counselorMessageAfterReconnectShowsInTab() throws Exception {
        StandIns.logIn("13800000001");
        String me = PreferenceTool.get("UserId");
        MainActivity main = openCounselorTab();
        assertTrue("IM connected as the user", Screen.waitFor(() -> IMHelper.isConnected() && me.equals(IMHelper.getIMUserId())));
        // The port is read before the stop so the server can restart on the same port the app
        // connects to.
        int port = Integer.getInteger("standin.im.port");
        ImServer.stop(); // the link drops ...
        ImServer.start(port); // ... and the server is back
        // The disconnect must be seen before reconnection is awaited, otherwise the next wait
        // could pass on the old connection.
        assertTrue("the drop is seen", Screen.waitFor(() -> !IMHelper.isConnected()));
        assertTrue("IM reconnects by itself", Screen.waitFor(IMHelper::isConnected));
        try (ImServer.Peer counselor = ImServer.Peer.connect(port, "90001")) {
            counselor.sendText(me, "重连后：本周到店有礼包");
            // A longer limit of 20 is given here; the assertion below does the check.
            Screen.waitFor(() -> Screen.visibleText(main).contains("重连后：本周到店有礼包"), 20);
            assertTrue("the counselor's message after the reconnect shows in the tab", shown(main, "j47-reconnected").contains("重连后：本周到店有礼包"));
            assertFalse(IMHelper.getLastSessionListByIM().isEmpty());
        }
    }
}
