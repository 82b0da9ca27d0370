package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.view.MainMenuView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J02: the home's five tabs: tab taps switch the page, p=N picks the first page, Back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class J02HomeTabsTest {

    @Test
    public void tabsSwitchPagesAndDoubleBackExits() throws Exception {
        MainActivity main = openHomeOnFirstTab();
        MainMenuView menu = main.findViewById(R.id.layout_menu);

        main.findViewById(R.id.orders).performClick();
        Screen.waitFor(() -> false, 1);
        assertEquals(3, menu.getSelectedIndex());
        assertTrue(main.findViewById(R.id.orderListFragment).isShown());
        assertFalse(main.findViewById(R.id.chooseCarFragment).isShown());
        Screen.png(main, "j02-orders");

        main.findViewById(R.id.mine).performClick();
        Screen.waitFor(() -> false, 1);
        assertTrue(main.findViewById(R.id.mineFragment).isShown());
        assertFalse(main.findViewById(R.id.orderListFragment).isShown());
        System.out.println("=== mine tab ===\n" + Screen.visibleText(main));

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // maiche://showmain?p=2 gives the extra p=2: the discover page comes first; this start has the base config the
        // first one's resume loaded, so the counselor tab shows (the stand-in's onlineconsultantcities holds 201)
        assertTrue(Screen.waitFor(() -> PreferenceTool.get("lastUpdateConfigSucessTime_v402").length() == 17));
        MainActivity discover = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("p", "2"))
                .setup().visible().get();
        assertTrue(Screen.waitFor(() -> discover.findViewById(R.id.onlineCounselor).getVisibility() == View.VISIBLE));
        Screen.waitFor(() -> false, 1);
        assertEquals(2, ((MainMenuView) discover.findViewById(R.id.layout_menu)).getSelectedIndex());
        assertTrue(discover.findViewById(R.id.discoverFragment).isShown());
    }

    /** A stored tab bar with an empty BgColor and a tab without FontColor must not stop the home (Color.parseColor("")). */
    @Test
    public void tabBarWithoutColoursStillShowsTabs() throws Exception {
        assertTrue(Screen.waitFor(() -> PreferenceTool.get("APP_TabBar_Config").length() > 0)); // the start stored the server's tab bar
        JSONObject config = new JSONObject(PreferenceTool.get("APP_TabBar_Config"));
        config.getJSONObject("TabBar").getJSONObject("BgInfo").put("BgColor", "");
        config.getJSONObject("TabBar").getJSONArray("TabMenu").getJSONObject(3).remove("FontColor"); // FontColor is optional
        PreferenceTool.put("APP_TabBar_Config", config.toString());
        MainActivity main = openHomeOnFirstTab();
        assertTrue(Screen.visibleText(main).contains("订单\n我的"));
        assertEquals(Color.parseColor("#FF5A37"), ((TextView) main.findViewById(R.id.buyCar_textView)).getCurrentTextColor()); // styled: the config's SelectColor
    }

    /** Opens the home in Beijing and checks that it starts on its first tab, the choose-car page. */
    private static MainActivity openHomeOnFirstTab() throws Exception {
        MainActivity main = Screen.openHome("201", "北京");
        MainMenuView menu = main.findViewById(R.id.layout_menu);
        assertTrue(Screen.waitFor(() -> menu.getSelectedIndex() == 0));
        assertTrue(main.findViewById(R.id.chooseCarFragment).isShown());
        return main;
    }
}
