// Stand-in for the Alipay SDK's payment task. No payment service is reachable here: every payment
// ends unpaid, answered as "the user cancelled" (resultStatus 6001), in the SDK's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /** Blocking in the SDK; callers run it on a worker thread. */
    public String pay(String orderInfo) {
        return CANCELLED;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return CANCELLED;
    }
}
