/*
 * Fits the shared push handling to the getui channel. An intent counts as a push when its extras
 * hold action 10001, and both the extras string and the message are read from the byte array
 * stored under payload.
 */
package com.mivanix.maiche.push;

import android.content.Intent;
import android.os.Bundle;

import com.mivanix.eputils.Logger;

import org.json.JSONObject;

public class GeTuiPushReceiver extends MaicheBasePushReceiver {

    @Override
    public boolean isPushMessageAction(Intent intent) {
        // 根据 消息code 决定该 intent 是否是推送
        Bundle bundle = intent.getExtras();
        // An intent with no extras is never treated as a push. A missing action key reads as 0, so
        // it also fails.
        if (bundle == null) return false;
        return bundle.getInt("action") == 10001;
    }

    @Override
    public String getPushChannel() {
        return "getui";
    }

    @Override
    public String getPushExtra(Bundle bundle) {
        String extras = "";
        try {
            byte[] pushData = bundle.getByteArray("payload");
            // The bytes are decoded with the platform default charset. A missing payload throws
            // inside the try, so the empty string is returned.
            extras = new String(pushData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i("GeTuiPushReceiver", "@@ 测试个推 getPushExtra extras=" + extras);
        return extras;
    }

    @Override
    public String getPushMessage(Bundle bundle) {
        String message = "";
        try {
            byte[] pushData = bundle.getByteArray("payload");
            String json = new String(pushData);
            // The payload must be JSON, and its Content field becomes the message. A parse failure
            // or a missing field gives an empty string.
            message = new JSONObject(json).optString("Content", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i("GeTuiPushReceiver", "@@ 测试个推 getPushMessage message=" + message);
        return message;
    }

    @Override
    public String getPushTitle(Bundle bundle) {
        return "";
    }
}
