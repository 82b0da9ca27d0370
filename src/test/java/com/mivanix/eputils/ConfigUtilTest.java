/*
 * Runs ConfigUtil's base-config update against the local ApiServer and checks how ConfigUtil uses
 * its listeners. update swaps the private static listener map, read by reflection, for one probe
 * that records each batch and returns a chosen answer. It then runs updateConfig, waits for the
 * probe and restores the app's listeners. Later runs fetch the items changed since the stored
 * checkpoint, and the checkpoint stays put when a listener refuses the batch.
 */
package com.mivanix.eputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.dao.ConfigDao;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** ConfigUtil's incremental base-config update against the stand-in, and the config listeners the app registers. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

    private static ConfigDao dao() {
        return OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao();
    }

    private static Map<String, ConfigBean> update(Map<Object, ConfigUtil.OnConfigUpdateListener> ls, boolean answer) throws Exception {
        // only the probe listens (the app's listeners differ with what ran before in this JVM)
        Map<Object, ConfigUtil.OnConfigUpdateListener> app = new HashMap<Object, ConfigUtil.OnConfigUpdateListener>(ls);
        Map<String, ConfigBean> seen = new HashMap<String, ConfigBean>();
        ls.clear();
        ls.put("w1probe", m -> {
            seen.putAll(m);
            // The #called marker is added even for an empty batch, so the wait ends on any call;
            // it also counts toward the size of the returned map.
            seen.put("#called", new ConfigBean());
            return answer;
        });
        try {
            ConfigUtil.isLoading = false;
            ConfigUtil.updateConfig(MaiCheApplication.mApp, dao());
            assertTrue(Screen.waitFor(() -> seen.containsKey("#called")));
        } finally {
            ls.clear();
            ls.putAll(app);
        }
        return seen;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, ConfigUtil.OnConfigUpdateListener> listeners() throws Exception {
        // The map is a private static field, and reflection hands back the live map, so edits to
        // it change what updateConfig calls.
        Field f = ConfigUtil.class.getDeclaredField("onConfigUpdateListenerMap");
        f.setAccessible(true);
        return (Map<Object, ConfigUtil.OnConfigUpdateListener>) f.get(null);
    }

    private static Map<String, ConfigBean> batch(String name, String value) {
        ConfigBean b = new ConfigBean();
        b.setpName(name);
        b.setpValue(value);
        Map<String, ConfigBean> m = new HashMap<String, ConfigBean>();
        m.put(name, b);
        return m;
    }

    @Test
    public void fullThenIncrementalUpdate() throws Exception {
        Map<Object, ConfigUtil.OnConfigUpdateListener> ls = listeners();
        // An unknown key returns the given fallback value.
        assertEquals("fallback", ConfigUtil.getConfig(MaiCheApplication.mApp, "w1_absent", "fallback", dao()));
        Map<String, ConfigBean> first = update(ls, true);
        assertTrue(first.containsKey("CityList") && first.containsKey("isUseSSL"));
        assertEquals("CarSelect", ConfigUtil.getConfig(MaiCheApplication.mApp, "mainPage", "fallback", dao()));
        // After an accepted update the checkpoint is stored under this key as a 17-character
        // string.
        String checkpoint = PreferenceTool.get("lastUpdateConfigSucessTime_v402");
        assertEquals(17, checkpoint.length());

        ApiServer.setConfig("tip_share_incentive", "w1 changed");
        try {
            Map<String, ConfigBean> next = update(ls, true);
            // only what changed since the checkpoint comes back, and reaches the listeners
            assertEquals(2, next.size());
            assertEquals("w1 changed", next.get("tip_share_incentive").getpValue());
            assertEquals("w1 changed", ConfigUtil.getConfig(MaiCheApplication.mApp, "tip_share_incentive", dao()));
        } finally {
            // Restores the server's original text so later tests get the first value back.
            ApiServer.setConfig("tip_share_incentive", "分享给好友，一起省钱买车");
        }
    }

    @Test
    public void refusingListenerKeepsTheCheckpoint() throws Exception {
        Map<Object, ConfigUtil.OnConfigUpdateListener> ls = listeners();
        update(ls, true);
        String checkpoint = PreferenceTool.get("lastUpdateConfigSucessTime_v402");
        // Setting the same value still gives the item a newer time, so it counts as changed.
        ApiServer.setConfig("isUseSSL", "0"); // newer time, same value
        Map<String, ConfigBean> again = update(ls, false);
        assertTrue(again.containsKey("isUseSSL"));
        // The probe answered false, so the checkpoint is unchanged and the next update asks for
        // isUseSSL again.
        assertEquals(checkpoint, PreferenceTool.get("lastUpdateConfigSucessTime_v402"));
        // so the same item is asked for again next time
        assertTrue(update(ls, true).containsKey("isUseSSL"));
    }

    @Test
    public void isUseSslSwitchesTheProtocol() throws Exception {
        Map<Object, ConfigUtil.OnConfigUpdateListener> ls = listeners();
        Field load = ConfigUtil.class.getDeclaredField("loadConfigURL");
        load.setAccessible(true);
        String server = URLs.SERVER_URL;
        String loadUrl = (String) load.get(null);
        try {
            // This listener sets URLs.SERVER_URL to https on "1" and to http on "0", returning
            // true when the batch held the switch.
            assertTrue(ls.get("SERVER_URL_protocol").onConfigUpdate(batch("isUseSSL", "1")));
            assertTrue(URLs.SERVER_URL.startsWith("https://"));
            assertTrue(ls.get("MaiCheApplication").onConfigUpdate(batch("isUseSSL", "1")));
            // The application's listener rebuilds loadConfigURL with the new scheme, still ending
            // in the GetBaseConfig path.
            assertTrue(((String) load.get(null)).startsWith("https://") && ((String) load.get(null)).endsWith("Util/GetBaseConfig"));
            assertTrue(ls.get("SERVER_URL_protocol").onConfigUpdate(batch("isUseSSL", "0")));
            assertTrue(URLs.SERVER_URL.startsWith("http://"));
            // a batch without the switch leaves the protocol alone
            assertFalse(ls.get("SERVER_URL_protocol").onConfigUpdate(batch("mainPage", "Discovery")));
            assertTrue(URLs.SERVER_URL.startsWith("http://"));
        } finally {
            // Both statics are restored, since the listeners change them for every later test in
            // the JVM.
            URLs.SERVER_URL = server;
            ConfigUtil.setloadConfigURL(loadUrl);
        }
    }
}
