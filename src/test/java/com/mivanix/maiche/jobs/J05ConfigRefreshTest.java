package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.UpdateChooseCar;
import com.mivanix.maiche.view.MainMenuView;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** J05: a value the server changes (mainPage) reaches the local config on home resume and takes effect. */
@RunWith(RobolectricTestRunner.class)
public class J05ConfigRefreshTest {

    /**
     * Reads the locally stored value through ConfigUtil and OrderImpl's config DAO, both tied to
     * the application instance; this is what the app sees, not what the server currently holds.
     */
    private static String config(String name) {
        return ConfigUtil.getConfig(MaiCheApplication.mApp, name, OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
    }

    @Test
    public void startRefreshesKeywordsAndConditions() throws Exception {
        Screen.openHome("201", "北京");
        // Both stamps being non-empty means the keywords for city 201 and the choose-car
        // conditions have each been fetched once.
        assertTrue(Screen.waitFor(() -> PreferenceTool.get("201_Choose_car_keywords_last_update_time").length() > 0
                && CarBasicImpl.getInstance(MaiCheApplication.mApp).getChooseCarConditionUpdataTime().length() > 0));
    }

    /** The config's keyword stamp changed before the keywords were last fetched: a later resume fetches none. */
    @Test
    public void resumeWithoutKeywordChangeFetchesNone() throws Exception {
        // A 17-character stamp of the current moment, from year down to milliseconds, so it is
        // newer than anything an earlier keyword fetch recorded.
        String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(new Date());
        ApiServer.setConfig("UpdateBrandSerialKeywords", stamp);
        try {
            ConfigUtil.isLoading = false; // a request of an earlier test may still have been in flight
            MainActivity first = Screen.openHome("201", "北京"); // loads the config and, having none, the keywords
            assertTrue(Screen.waitFor(() -> stamp.equals(config("UpdateBrandSerialKeywords"))
                    && PreferenceTool.get("201_Choose_car_keywords_last_update_time").length() > 0 && !keywordsLoading()));
            first.finish();
            int[] fetched = {0};
            // The one-element array lets the lambda count completed keyword loads.
            UpdateChooseCar.setloadingChooseCarKeywordsDoneCallBack(ok -> fetched[0]++);
            MainActivity next = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
            // Checked right after the second home's setup: a non-zero count or a load still
            // running means the resume started a fetch.
            assertTrue("keywords fetched again", fetched[0] == 0 && !keywordsLoading());
            next.finish();
        } finally {
            // Puts back a fixed older stamp so that later tests start from the base config.
            ApiServer.setConfig("UpdateBrandSerialKeywords", "20180101000000000");
        }
    }

    private static boolean keywordsLoading() {
        return ReflectionHelpers.getStaticField(UpdateChooseCar.class, "isloadingChooseCarKeywords");
    }

    @Test
    public void serverSwitchTakesEffectWithoutUpdate() throws Exception {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("isChoseCity", true);
        PreferenceTool.commit();
        ConfigUtil.isLoading = false; // a request of an earlier test may still have been in flight
        MainActivity first = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        // the first resume loads the base config: city list, switches, H5 addresses
        assertTrue(Screen.waitFor(() -> PreferenceTool.get("lastUpdateConfigSucessTime_v402").length() == 17));
        assertEquals("CarSelect", config("mainPage"));
        assertTrue(config("CityList").contains("2401"));
        assertEquals("0", config("isUseSSL"));
        first.finish();

        ApiServer.setConfig("mainPage", "Discovery");
        try {
            PreferenceTool.put("lastupdateconfigtime", 0L); // the hourly throttle of Tool.updateConfig has passed
            PreferenceTool.commit();
            MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
            // This home only stores the new value; a home built afterwards is expected to act on
            // it.
            assertTrue(Screen.waitFor(() -> "Discovery".equals(config("mainPage"))));
            home.finish();
            MainActivity next = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
            // The wait's result is ignored because the next line asserts the same thing; index 2
            // is the discover tab.
            Screen.waitFor(() -> ((MainMenuView) next.findViewById(R.id.layout_menu)).getSelectedIndex() == 2);
            assertEquals(2, ((MainMenuView) next.findViewById(R.id.layout_menu)).getSelectedIndex());
            assertTrue(next.findViewById(R.id.discoverFragment).isShown());
        } finally {
            ApiServer.setConfig("mainPage", "CarSelect");
        }
    }
}
