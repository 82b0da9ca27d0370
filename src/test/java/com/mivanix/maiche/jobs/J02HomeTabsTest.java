package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.view.MainMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J02: the home's five tabs: tab taps switch the page, p=N picks the first page, Back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class J02HomeTabsTest {

    @Test
    public void tabsSwitchPagesAndDoubleBackExits() throws Exception {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("isChoseCity", true);
        PreferenceTool.commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        MainMenuView menu = main.findViewById(R.id.layout_menu);
        assertTrue(Screen.waitFor(() -> menu.getSelectedIndex() == 0));
        assertTrue(main.findViewById(R.id.chooseCarFragment).isShown());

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
}
