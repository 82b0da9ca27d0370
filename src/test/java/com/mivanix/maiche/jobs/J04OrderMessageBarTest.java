package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.view.MainMenuView;
import com.mivanix.standin.ApiData;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** J04: a logged-in user's order messages: the global bar fades in, the orders tab gets its dot, a tap opens the orders tab. */
@RunWith(RobolectricTestRunner.class)
public class J04OrderMessageBarTest {

    @Test
    public void orderMessageShowsBarAndBadge() throws Exception {
        // a signed-in session of the stand-in's user 13800000001 (as the login screen would store it)
        ApiData data = ApiServer.data();
        ApiData.User u;
        JsonObject m = new JsonObject();
        synchronized (data) {
            Method byMobile = ApiData.class.getDeclaredMethod("userByMobile", String.class);
            Method login = ApiData.class.getDeclaredMethod("login", ApiData.User.class);
            byMobile.setAccessible(true);
            login.setAccessible(true);
            u = (ApiData.User) login.invoke(data, byMobile.invoke(data, "13800000001"));
            m.addProperty("MsgId", 7);
            m.addProperty("ActionId", 3);
            m.addProperty("OrderId", "J04ORDER");
            m.addProperty("Msg", "经销商已为您报价");
            m.addProperty("TimeOutTime", "2030-01-01 00:00:00");
            u.orderMsgs.add(m);
        }
        try {
            PreferenceTool.put("CITY_ID", "201");
            PreferenceTool.put("CITY_NAME", "北京");
            PreferenceTool.put("isChoseCity", true);
            PreferenceTool.put(Making.IS_LOGIN, true);
            PreferenceTool.put(Making.LOGIN_USERID, u.userId);
            PreferenceTool.put(Making.LOGIN_TOKENKEY, u.tokenKey);
            PreferenceTool.put(Making.LOGIN_TOKENVALUE, u.tokenSecret);
            PreferenceTool.commit();
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
            MainActivity main = home.get();
            // start-up selects the first tab 500 ms in and closes the bar then; the user comes back to home later
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            home.pause().resume();
            TextView tip = main.findViewById(R.id.tv_global_message_tip_content);
            assertTrue("message bar", Screen.waitFor(() -> "经销商已为您报价".contentEquals(tip.getText())
                    && main.findViewById(R.id.layout_global_message_tip).getVisibility() == View.VISIBLE));
            assertEquals(View.VISIBLE, main.findViewById(R.id.newMsg_imageView).getVisibility());
            assertEquals("经销商已为您报价", MaiCheApplication.mApp.messageList.get("J04ORDER").getMsg());
            Screen.png(main, "j04-message-bar");

            main.findViewById(R.id.layout_global_message_tip).performClick();
            MainMenuView menu = main.findViewById(R.id.layout_menu);
            assertTrue(Screen.waitFor(() -> menu.getSelectedIndex() == 3));
            assertTrue(main.findViewById(R.id.orderListFragment).isShown());
        } finally {
            synchronized (data) {
                u.orderMsgs.remove(m);
            }
        }
    }
}
