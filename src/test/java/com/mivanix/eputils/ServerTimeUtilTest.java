package com.mivanix.eputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivanix.maiche.Screen;
import com.mivanix.maiche.activity.MaiCheApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server time = device time minus the difference learned from the base config's serverTime. */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeUtilTest {

    @Test
    public void withoutDifferenceItIsDeviceTime() {
        long before = System.currentTimeMillis();
        long t = MaiCheApplication.mApp.getServerTime();
        assertTrue(t >= before && t <= System.currentTimeMillis());
    }

    @Test
    public void storedDifferenceShiftsTimeAndTicks() {
        PreferenceTool.put("Time_Difference", 3_600_000L);
        PreferenceTool.commit();
        long expected = System.currentTimeMillis() - 3_600_000L;
        assertTrue(Math.abs(MaiCheApplication.mApp.getServerTime() - expected) < 1000);
        String ticks = ServerTimeUtil.getTime();
        assertEquals(17, ticks.length());
        assertEquals(DateTimeUtil.getTicks(ServerTimeUtil.getServerTime()).substring(0, 12), ticks.substring(0, 12));
    }

    @Test
    public void reloadLearnsTheDifferenceFromTheServer() throws Exception {
        PreferenceTool.put("Time_Difference", 3_600_000L);
        PreferenceTool.commit();
        ConfigUtil.isLoading = false;
        MaiCheApplication.mApp.reLoadServerTime();
        // the stand-in's clock is this machine's: the difference becomes the request's time and a part of a second
        // (its serverTime has whole seconds), some seconds at most on a loaded machine
        assertTrue(Screen.waitFor(() -> PreferenceTool.get("Time_Difference", 3_600_000L) < 3_000_000L));
        assertTrue(Math.abs(PreferenceTool.get("Time_Difference", 0L)) < 30_000);
        assertTrue(Math.abs(MaiCheApplication.mApp.getServerTime() - System.currentTimeMillis()) < 30_000);
    }
}
