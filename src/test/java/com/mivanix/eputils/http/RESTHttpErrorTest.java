/*
 * Drives RESTHttp against the local API server that StandIns starts, recording every callback in
 * order through Heard. A refused request gives a result error and then onStopped, while a path the
 * server does not serve gives a failure. An expired token gives error 9999 and shows a relogin
 * dialog. While that dialog is up, later requests are held until HttpCache.stopAll, and the
 * dialog's neutral button clears the login flag and starts LoginActivity.
 */
package com.mivanix.eputils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.standin.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** RESTHttp's error paths against the API stand-in: server refusal, HTTP failure, expired token (dialog, parking in HttpCache, relogin). */
@RunWith(RobolectricTestRunner.class)
public class RESTHttpErrorTest {

    /** Records what the callback hears, in order. */
    static final class Heard extends RESTCallBack<JSONObject> {
        /**
         * Each entry begins with the callback's kind, so has() can match by prefix and get(0)
         * tells which callback came first.
         */
        final List<String> events = new ArrayList<String>();

        public void onSuccess(JSONObject r) { events.add("success"); }
        public void onResultError(int code, String msg) { events.add("error " + code + " " + msg); }
        public void onFailure(Exception e, String msg) { events.add("failure " + msg); }
        /**
         * The tests treat "stopped" as the end of a request and wait for it before reading the
         * list.
         */
        public void onStopped() { events.add("stopped"); }

        boolean has(String prefix) {
            for (String e : events) if (e.startsWith(prefix)) return true;
            return false;
        }
    }

    /**
     * Keys and values are read in pairs into a LinkedHashMap, which keeps the parameters in the
     * order given; an odd count would throw on the last key.
     */
    private static LinkedHashMap<String, String> values(String... kv) {
        LinkedHashMap<String, String> v = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return v;
    }

    @Test
    public void serverRefusalGivesCodeAndMessage() throws Exception {
        StandIns.start();
        Heard h = new Heard();
        new RESTHttp<JSONObject>(Robolectric.buildActivity(Activity.class).setup().get(), h, JSONObject.class)
                .doSend(URLs.SNENDCONFIRMCODE_URL, values("Type", "3", "PhoneNum", "12345", "MachineCode", "m", "ClientVer", "1"),
                        RESTHttp.HttpMethod.GET, false);
        assertTrue(StandIns.waitFor(() -> h.has("stopped")));
        // The server refuses the phone 12345 with code 1001, and this error must be the first
        // event heard.
        assertEquals("error 1001 请输入正确的手机号", h.events.get(0));
    }

    @Test
    public void httpErrorIsAFailure() throws Exception {
        StandIns.start();
        Heard h = new Heard();
        new RESTHttp<JSONObject>(Robolectric.buildActivity(Activity.class).setup().get(), h, JSONObject.class)
                .doSend(ApiServer.baseUrl() + "/nothing/here", values("a", "1"), RESTHttp.HttpMethod.GET, false);
        assertTrue(StandIns.waitFor(() -> h.has("stopped")));
        // An unknown path must surface only as a failure, never as a success or result error; the
        // event list is the assertion message, so a failed run shows what was heard.
        assertTrue(h.events.toString(), h.has("failure") && !h.has("success") && !h.has("error"));
    }

    @Test
    public void expiredTokenAsksToLogInAgainAndParksRequests() throws Exception {
        // Logging in and then expiring every token on the server makes the next authenticated
        // request come back with code 9999.
        StandIns.logIn("13900009103");
        ApiServer.expireTokens();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Heard first = new Heard();
        new RESTHttp<JSONObject>(screen, first, JSONObject.class)
                .doSend(URLs.GetUserInfo_URL, values("ClientVer", Tool.getVersionCode()), RESTHttp.HttpMethod.GET, true);
        assertTrue(StandIns.waitFor(() -> first.has("stopped")));
        assertEquals("error 9999 您的登录信息有误，请重新登录", first.events.get(0));
        // The relogin dialog is posted to the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的登录信息有误，请重新登录", shadowOf(dialog).getMessage().toString());

        // while the dialog is up, further requests wait in HttpCache and are only stopped from there
        Heard parked = new Heard();
        new RESTHttp<JSONObject>(screen, parked, JSONObject.class)
                .doSend(URLs.GetUserInfo_URL, values("ClientVer", Tool.getVersionCode()), RESTHttp.HttpMethod.GET, true);
        // Waiting one second for any event and then asserting none came shows the request was held
        // rather than sent; stopAll then gives it exactly one onStopped.
        StandIns.waitFor(() -> !parked.events.isEmpty(), 1);
        assertTrue(parked.events.isEmpty());
        HttpCache.stopAll();
        assertEquals("[stopped]", parked.events.toString());

        // The neutral button must clear isLogin and start LoginActivity from the screen that made
        // the request.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceTool.get("isLogin", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Dismissing and idling ends the test with no dialog showing.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
