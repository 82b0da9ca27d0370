package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.view.MainMenuView;
import com.mivanix.standin.ApiData;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * J04: a logged-in user's order messages: no bar until one comes, then the global bar fades in showing it (closing hides both),
 * the orders tab gets its dot, a tap opens the orders tab; once the order is opened its message is read, and neither comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class J04OrderMessageBarTest {

    @Test
    public void orderMessageShowsBarAndBadgeUntilOrderOpened() throws Exception {
        StandIns.logIn("13900000004");
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("isChoseCity", true);
        PreferenceTool.commit();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
        MainActivity main = home.get();
        View bar = main.findViewById(R.id.layout_global_message_tip);
        View dot = main.findViewById(R.id.newMsg_imageView);
        Screen.waitFor(() -> false, 2);
        assertFalse("no message bar on start", bar.isShown() || main.findViewById(R.id.iv_global_message_tip_close).isShown());
        Screen.png(main, "j04-1-home");

        // the user's order gets a message (the dealers are quoting); the user comes back to home
        String id = StandIns.createOrder("110101", "201");
        ApiServer.setOrderStatus(id, "2");
        home.pause().resume();
        assertTrue("message bar", Screen.waitFor(() -> bar.isShown() && Screen.visibleText(main).contains("订单状态更新：报价中")));
        assertEquals(View.VISIBLE, dot.getVisibility());
        Screen.png(main, "j04-2-message-bar");

        main.findViewById(R.id.iv_global_message_tip_close).performClick();
        assertTrue("closed", Screen.waitFor(() -> !bar.isShown() && !Screen.visibleText(main).contains("订单状态更新：报价中")));

        // back to home, a tap on the bar opens the orders tab
        home.pause().resume();
        assertTrue(Screen.waitFor(bar::isShown));
        Screen.waitFor(() -> false, 1);
        bar.performClick();
        MainMenuView menu = main.findViewById(R.id.layout_menu);
        assertTrue(Screen.waitFor(() -> menu.getSelectedIndex() == 3));
        assertTrue(main.findViewById(R.id.orderListFragment).isShown());

        // the user opens the order (its link): the app tells the stand-in its message is read (Users/SetOrderMessageHasRead)
        Activity order = Screen.openUri("maiche://showorder?orderid=" + id);
        assertTrue(Screen.waitFor(() -> Screen.visibleText(order).contains("订单编号" + id)));
        Method byMobile = ApiData.class.getDeclaredMethod("userByMobile", String.class);
        byMobile.setAccessible(true);
        ApiData.User u;
        synchronized (ApiServer.data()) {
            u = (ApiData.User) byMobile.invoke(ApiServer.data(), "13900000004");
        }
        assertTrue("read", Screen.waitFor(() -> {
            synchronized (ApiServer.data()) {
                return u.orderMsgs.isEmpty();
            }
        }));
        // back to home: the orders tab's dot goes, and the bar doesn't come back
        home.pause().resume();
        assertTrue(Screen.waitFor(() -> dot.getVisibility() != View.VISIBLE));
        assertFalse(bar.isShown());
    }
}
