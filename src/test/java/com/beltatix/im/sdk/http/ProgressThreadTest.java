package com.beltatix.im.sdk.http;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The upload's simulated progress (90% to 99% while the server answers) ends at its stop, also when the
 * server answered before the thread ran: a tick after the stop came after the upload's result and left a
 * sent image showing 9x%.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressThreadTest {
    @Test
    public void aStopBeforeTheThreadRunsSendsNoTick() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                ticks.incrementAndGet();
                return true;
            }
        };
        ProgressThread thread = new ProgressThread();
        thread.setProgressThread(1, 90, 3, handler);
        thread.stopProgressThread();
        thread.start();
        thread.join(2000);
        assertEquals(0, ticks.get());
    }
}
