/*
 * Calls CallTool.postCall on the Robolectric application and reads back the intent it started,
 * checking how the number is cleaned, whether it dials or calls, and its flags.
 */
package com.mivanix.eputils.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CallTool: the tel: number it dials and whether it opens the dial pad or calls. */
@RunWith(RobolectricTestRunner.class)
public class CallToolTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent call(String number, boolean needDial) {
        CallTool.postCall(app, number, needDial);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dialPadWithoutDashes() {
        // Outer spaces and dashes are removed. needDial true gives ACTION_DIAL, and the flags are
        // exactly NEW_TASK, which a start from an application context requires.
        Intent i = call(" 400-800-1111 ", true);
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:4008001111", i.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
    }

    @Test
    public void extensionAfterZhuanIsDropped() {
        // Everything from 转 on is dropped before spaces and dashes go, so "010-1234 转 56" becomes
        // 0101234; needDial false gives ACTION_CALL.
        Intent i = call("010-1234 转 56", false);
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:0101234", i.getDataString());
    }

    @Test
    public void spacesBetweenGroupsAreDropped() {
        assertEquals("tel:400800123", call("400 800 123", false).getDataString());
    }

    @Test
    public void noNumberStartsNothing() {
        // A null number starts no intent, so getNextStartedActivity returns null.
        assertNull(call(null, true));
    }
}
