/*
 * Checks that an analytics event stays in local storage while offline and leaves it once the
 * network is back. After home starts with a chosen city and the upload server address is set, the
 * active network is removed. One function_click event carrying a marker value is then recorded,
 * and exactly one stored record with that marker must be waiting. Finally the network is restored,
 * and the test keeps nudging the agent until no waiting record holds the marker.
 */
package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivanix.analytics.InterAgent;
import com.mivanix.analytics.bean.InfoEventUploadRecordBean;
import com.mivanix.analytics.bean.UploadRecordBean;
import com.mivanix.analytics.config.InterConfig;
import com.mivanix.analytics.info.InfoApplication;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** J10: events are stored locally first, then uploaded (gzip, through the proxy) to the SERVER_IP of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class J10AnalyticsUploadTest {

    /**
     * Counts the waiting upload records whose data contains the marker. Every record is cast to
     * InfoEventUploadRecordBean, so a record of another type in the list would throw.
     */
    private static int waiting(String marker) {
        int n = 0;
        for (UploadRecordBean b : InfoApplication.getSingleInstance(MaiCheApplication.mApp).getSqlitAdatper().getWaitForUploadInfoEvents()) {
            if (((InfoEventUploadRecordBean) b).getInfoData().contains(marker)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void eventIsRecordedThenUploaded() throws Exception {
        PreferenceTool.put("CITY_ID", "201");
        PreferenceTool.put("CITY_NAME", "北京");
        PreferenceTool.put("isChoseCity", true);
        PreferenceTool.commit();
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        // The upload address is applied after home starts, so the test waits for it before
        // recording anything.
        assertTrue(Screen.waitFor(() -> "http://analytics.invalid/upload".equals(InterConfig.SERVER_IP)));

        Map<String, String> extra = new HashMap<String, String>();
        extra.put("menu", "j10_probe");
        // offline: the event is only stored
        ConnectivityManager cm = MaiCheApplication.mApp.getSystemService(ConnectivityManager.class);
        // The current network info is kept so the same state can be restored after the offline
        // part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        InterAgent.onEvent(MaiCheApplication.mApp, "function_click", "", extra);
        // The short sleep gives the store time to finish before the records are counted.
        Thread.sleep(300);
        assertEquals(1, waiting("j10_probe"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // the upload runs on its own thread, at most once per 10 s per type; nudge until the record is sent
        assertTrue("uploaded to the analytics stand-in", Screen.waitFor(() -> {
            // The one-argument onEvent is called on every poll as the nudge. A count of zero means
            // the record was sent and removed from storage.
            InterAgent.onEvent(MaiCheApplication.mApp);
            return waiting("j10_probe") == 0;
        }));
    }
}
