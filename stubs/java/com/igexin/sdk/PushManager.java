// Stand-in for the GeTui push SDK: no push service is reachable here; nothing is registered and
// binding an alias fails.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
    }

    public boolean bindAlias(Context context, String alias) {
        return false;
    }
}
