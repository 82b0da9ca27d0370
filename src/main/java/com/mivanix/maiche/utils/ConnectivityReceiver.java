/*
 * Broadcast receiver for connectivity changes. It maps the active network to a small integer code:
 * 0 when nothing is connected, 1 for mobile, 2 for Wi-Fi and 10 for any other type. It writes that
 * code to the shared NetworkUtil.CURRENT_CONNECTIVITY_TYPE field, which HttpUAUtil puts in the
 * User-Agent. It then posts the code on EventBus under OnNetworkConnectivityChanged.
 */
package com.mivanix.maiche.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.NetworkUtil;

import org.simple.eventbus.EventBus;

//网络状态广播接收器
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String LOGTAG = "ConnectivityReceiver";
    public ConnectivityReceiver(){

    }
    private Context context =null;
    @Override
    public void onReceive(Context context, Intent intent) {
        // getActiveNetworkInfo can return null when there is no default network; that case and a
        // present but disconnected network both fall to the 0 branch.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =
                connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null&&networkInfo.isConnected()) {
            // 1:移动网络 2:WIFI 10:其他
            int type;
            // Only mobile and Wi-Fi get their own codes; for example an Ethernet connection
            // reports 10.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = 2;
            } else {
                type = 10;
            }
            // The shared field is updated before the event is posted, so subscribers that read
            // NetworkUtil see the new value.
            NetworkUtil.CURRENT_CONNECTIVITY_TYPE=type;
            Logger.i(LOGTAG, "Network connected type="+type);
            EventBus.getDefault().post(type,
                    EventBusConfig.OnNetworkConnectivityChanged);
        } else {
            // 0:无网络
            NetworkUtil.CURRENT_CONNECTIVITY_TYPE = 0;
            Logger.e(LOGTAG, "Network unavailable");
            EventBus.getDefault().post(NetworkUtil.CURRENT_CONNECTIVITY_TYPE,
                    EventBusConfig.OnNetworkConnectivityChanged);
        }
    }
}
