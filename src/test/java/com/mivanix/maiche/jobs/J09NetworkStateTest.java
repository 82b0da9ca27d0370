/*
 * Drives the home screen's network handling end to end. With a city already chosen and home's
 * permissions granted, MainActivity starts, and its startup probe of the configured
 * CheckNetWorkURLs must log success. IM must then connect. The test cuts and restores the active
 * network twice: first through the NetworkCallback home registers, then through the
 * CONNECTIVITY_ACTION broadcast. Each time, NetworkUtil.CURRENT_CONNECTIVITY_TYPE must drop to 0
 * on loss and become 2 for Wi-Fi. IM is disconnected by hand before each loss, so any later
 * connected state can only come from the network-back path.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PreferenceTool;
import com.beltatix.im.sdk.IMSDKManager;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.utils.ConnectivityReceiver;
import com.mivanix.maiche.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Set;

/**
 * J09: a start's health probe (base config CheckNetWorkURLs, 10 s on) reaches a healthy API and reports no failure; the connectivity
 * broadcast (manifest ConnectivityReceiver) → OnNetworkConnectivityChanged → home reconnects IM.
 */
@RunWith(RobolectricTestRunner.class)
public class J09NetworkStateTest {

    @Test
    public void networkBackReconnectsIm() throws Exception {
        // A stored, chosen city keeps home from opening the city chooser first, so setup reaches
        // the probe and the IM start.
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("isChoseCity", true);
        PreferenceTool.commit();
        // the user allows the permissions home asks for (IM starts on the direct path)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Tool.updateConfig(RuntimeEnvironment.getApplication()); // the base config an earlier start kept, with the probes
        // Home is built only after the probe list is non-empty, so its startup probe has URLs to
        // try.
        assertTrue(Screen.waitFor(() -> !Tool.getBaseConfig("CheckNetWorkURLs").isEmpty()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        String probe = "MainActivity.CheckNetWorkByAccessWithHttpsCallBack";
        // The probe logs under this tag. The first entry must start with the success marker, and
        // on failure the assertion message prints every entry.
        assertTrue("the probe answers", Screen.waitFor(() -> !ShadowLog.getLogsForTag(probe).isEmpty()));
        assertTrue(ShadowLog.getLogsForTag(probe).toString(), ShadowLog.getLogsForTag(probe).get(0).msg.startsWith("@@ onSuccess"));
        IMSDKManager im = IMSDKManager.getInstance(MaiCheApplication.mApp);
        assertTrue("IM connected to the stand-in", Screen.waitFor(im::IMSDKIsConnect));

        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // API 24+: home's NetworkCallback. Network lost: type 0, IM is left as it is
        Set<ConnectivityManager.NetworkCallback> callbacks = shadowOf(cm).getNetworkCallbacks();
        // Exactly one callback is expected. The iterator().next() calls below rely on that.
        assertEquals(1, callbacks.size());
        im.IMSDKDisconnect();
        shadowOf(cm).setActiveNetworkInfo(null);
        callbacks.iterator().next().onLost(cm.getActiveNetwork());
        // A condition that is never true makes waitFor just pause for its short bound. This gives
        // work queued by the loss time to run before the checks.
        Screen.waitFor(() -> false, 1);
        assertEquals(0, NetworkUtil.CURRENT_CONNECTIVITY_TYPE);
        assertFalse(im.IMSDKIsConnect());
        // network back (Wi-Fi): IM reconnects
        shadowOf(cm).setActiveNetworkInfo(wifi);
        callbacks.iterator().next().onAvailable(cm.getActiveNetwork());
        // The type is read right after onAvailable with no wait, so it must be set synchronously
        // inside the callback.
        assertEquals(2, NetworkUtil.CURRENT_CONNECTIVITY_TYPE);
        assertTrue("IM reconnected", Screen.waitFor(im::IMSDKIsConnect));

        // below API 24: the system's broadcast reaches the manifest's ConnectivityReceiver
        im.IMSDKDisconnect();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The receiver is called directly and 0 is asserted at once, so handling a loss must be
        // synchronous.
        new ConnectivityReceiver().onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(0, NetworkUtil.CURRENT_CONNECTIVITY_TYPE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // This time the broadcast goes through the system to receivers in the app's package. That
        // is why the check waits for the type to reach 2 instead of reading it at once.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(main.getPackageName()));
        assertTrue(Screen.waitFor(() -> NetworkUtil.CURRENT_CONNECTIVITY_TYPE == 2));
        assertTrue("IM reconnected", Screen.waitFor(im::IMSDKIsConnect));
    }
}
