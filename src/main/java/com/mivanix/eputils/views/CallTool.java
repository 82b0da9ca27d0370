/*
 * Turns a loosely formatted phone string into a tel: URI and starts either the dialer or a direct
 * call with it.
 */
package com.mivanix.eputils.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallTool {
    //拨打电话，needDial为true时只打开拨号界面
    public static void postCall(Context context, String mobile, boolean needDial) {
        // Example: "010-1234 转 56" becomes "0101234". Spaces are dropped, so "400 800 123"
        // becomes "400800123". Any exception, such as a null mobile, is only printed.
        try {
            String tel = mobile.trim().replace("-", "");
            if (tel.contains("转")) {
                tel = tel.substring(0, tel.indexOf("转")).trim();
            }
            if (tel.contains(" ")) {
                tel = tel.replace(" ", "");
            }
            Intent it = new Intent();
            Uri uri = Uri.parse("tel:" + tel);
            // ACTION_DIAL only fills the number into the dialer, while ACTION_CALL places the call
            // at once and needs the call permission.
            if (needDial)
                it.setAction(Intent.ACTION_DIAL);
            else
                it.setAction(Intent.ACTION_CALL);
            it.setData(uri);
            // NEW_TASK lets callers pass a non-activity context such as the application context.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
