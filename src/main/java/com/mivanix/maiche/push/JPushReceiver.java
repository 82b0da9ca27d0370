/*
 * Fits the shared push handling to the JPush channel. It accepts only intents whose action equals
 * JPushInterface.ACTION_MESSAGE_RECEIVED, and reads title, message and extras from JPush's bundle
 * keys.
 */
package com.mivanix.maiche.push;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.mivanix.eputils.Logger;

public class JPushReceiver extends MaicheBasePushReceiver {

    @Override
    public boolean isPushMessageAction(Intent intent) {
        return (JPushInterface.ACTION_MESSAGE_RECEIVED != null && JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()));
    }

    @Override
    public String getPushChannel() {
        return "jpush";
    }

    @Override
    public String getPushExtra(Bundle bundle) {
        // Bundle.getString returns null when a key is absent, so extras, message and title here
        // can be null rather than empty, unlike in the getui receiver.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Logger.i("JPushReceiver", "@@ 测试极光 getPushExtra extras=" + extras);
        return extras;
    }

    @Override
    public String getPushMessage(Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        Logger.i("JPushReceiver", "@@ 测试极光 getPushMessage message=" + message);
        return message;
    }

    @Override
    public String getPushTitle(Bundle bundle) {
        return bundle.getString(JPushInterface.EXTRA_TITLE);
    }
}
