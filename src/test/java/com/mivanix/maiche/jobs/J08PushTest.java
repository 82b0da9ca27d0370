package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivanix.maiche.impl.PushHistoryImpl;
import com.mivanix.maiche.push.GeTuiPushReceiver;
import com.mivanix.maiche.push.JPushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/**
 * J08: pushes as the push SDKs deliver them. Only signed pushes count; the signing key is decoded by the
 * native library, whose stand-in decodes nothing, so every push ends at the signature check: nothing is
 * stored, reported, processed or notified.
 */
@RunWith(RobolectricTestRunner.class)
public class J08PushTest {

    private static final String EXTRAS = "{\"MsgActionId\":\"1022\",\"orderId\":\"J08\",\"Page\":\"maiche://showmain?p=3\","
            + "\"mid\":\"m-j08\",\"tid\":\"t1\",\"IsShow\":1,\"SignKey\":\"k\",\"Sign\":\"0123456789ABCDEF0123456789ABCDEF\"}";

    @Test
    public void pushesStopAtTheSignatureCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest takes the JPush message broadcast for the app's package
        Intent jpush = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "报价更新")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "顾问信息已更新")
                .putExtra(JPushInterface.EXTRA_EXTRA, EXTRAS);
        assertEquals(JPushReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(jpush, 0).get(0).activityInfo.name);
        new JPushReceiver().onReceive(app, jpush);
        Intent getui = new Intent("com.igexin.sdk.action.maiche").putExtra("action", 10001).putExtra("payload", EXTRAS.getBytes());
        new GeTuiPushReceiver().onReceive(app, getui);
        // an unsigned one is refused as well
        new JPushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"mid\":\"m-j08b\",\"IsShow\":1}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PushHistoryImpl.getInstance(app).getList("m-j08").isEmpty());
        assertTrue(PushHistoryImpl.getInstance(app).getList("m-j08b").isEmpty());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> String.valueOf(i.getAction()).endsWith("counselorInfoChange")));
    }
}
