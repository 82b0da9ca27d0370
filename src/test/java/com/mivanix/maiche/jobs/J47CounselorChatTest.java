package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

import java.util.Map;

/**
 * J47 (issue 11): a logged-in user opens the online counselor tab (home p=5); the counselor (adviser 90001 of
 * people.json, a second client of the IM stand-in) writes first, the session row opens the chat, the user's text
 * reaches the counselor, the reply shows in the chat, and the history is there when the chat is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class J47CounselorChatTest {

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
        String me = PreferenceTool.get("UserName");
        MainActivity main = openCounselorTab();
        assertTrue("IM connected as the user", Screen.waitFor(() -> IMHelper.isConnected() && me.equals(IMHelper.getIMUserId())));
        try (ImServer.Peer counselor = ImServer.Peer.connect(Integer.getInteger("standin.im.port"), "90001")) {
            counselor.sendText(me, "您好，我是李顾问");
            assertTrue(Screen.waitFor(() -> IMHelper.getLastSessionListByIM().size() == 1));
            Screen.waitFor(() -> false, 1);
            assertTrue(shown(main, "j47-1-tab").contains("您好，我是李顾问"));

            RecyclerView rows = main.findViewById(R.id.online_counselor_recycler_view);
            rows.getChildAt(0).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals("90001", open.getStringExtra("to"));
            OnlineCounselorSessionActivity chat = Screen.startNext(open);
            ((EditText) chat.findViewById(R.id.et_input_area)).setText("想了解风驰的优惠");
            Thread.sleep(600);
            chat.findViewById(R.id.tv_input_area_send_msg).performClick();
            Map<String, Object> got = counselor.receive("text", 10000);
            assertNotNull("the counselor's client receives the text", got);
            assertEquals("想了解风驰的优惠", ((Map<?, ?>) got.get("data")).get("content"));

            counselor.sendText(me, "本周到店有礼包");
            assertTrue(Screen.waitFor(() -> {
                try {
                    return shown(chat, "j47-2-chat").contains("本周到店有礼包");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }));

            chat.finish();
            Screen.waitFor(() -> false, 1);
            assertTrue(shown(main, "j47-3-tab").contains("本周到店有礼包"));
            rows.getChildAt(0).performClick();
            OnlineCounselorSessionActivity again = Screen.startNext(shadowOf(main).getNextStartedActivity());
            Screen.waitFor(() -> false, 1);
            String history = shown(again, "j47-4-reopened");
            System.out.println("=== reopened chat ===\n" + history);
            assertTrue(history.contains("您好，我是李顾问") && history.contains("想了解风驰的优惠") && history.contains("本周到店有礼包"));
        }
    }
}
