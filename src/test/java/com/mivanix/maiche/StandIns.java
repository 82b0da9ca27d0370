package com.mivanix.maiche;

import com.mivanix.standin.ApiServer;
import com.mivanix.standin.ImServer;

/**
 * Starts the stand-in API and IM servers of stubs/server on loopback, once per test JVM, at the ports
 * the pom gives (the JVM's proxy setting sends the app's API host to the API stand-in).
 */
public final class StandIns {
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            ImServer.start(Integer.getInteger("standin.im.port", 18381));
            ApiServer.start(Integer.getInteger("standin.api.port", 18380));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in servers could not start", e);
        }
        started = true;
    }

    /** Idles the main looper until the condition holds, at most Screen.LIMIT seconds; returns the last check. */
    public static boolean waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        return Screen.waitFor(cond);
    }

    /** Idles the main looper until the condition holds or the seconds pass (to see that something doesn't happen). */
    public static boolean waitFor(java.util.function.BooleanSupplier cond, int seconds) throws InterruptedException {
        return Screen.waitFor(cond, seconds);
    }

    /** Logs in through LoginActivity as a person would: phone, "get code", the code the SMS stand-in sent, submit. */
    public static void logIn(String phone) throws InterruptedException {
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(com.mivanix.maiche.activity.LoginActivity.class).setup().get();
        ((android.widget.TextView) a.findViewById(com.mivanix.maiche.R.id.phoneEt)).setText(phone);
        Thread.sleep(600); // the app drops taps closer than 500 ms apart (Tool.isFastDoubleClick)
        a.findViewById(com.mivanix.maiche.R.id.getVCodeTv).performClick();
        if (!waitFor(() -> ApiServer.smsCode(phone) != null)) throw new IllegalStateException("no SMS code for " + phone);
        ((android.widget.TextView) a.findViewById(com.mivanix.maiche.R.id.vcodeEt)).setText(ApiServer.smsCode(phone));
        Thread.sleep(600);
        a.findViewById(com.mivanix.maiche.R.id.submit_textView).performClick();
        if (!waitFor(() -> com.mivanix.eputils.PreferenceTool.get("isLogin", false))) throw new IllegalStateException("login failed");
    }

    /** Creates an order for the logged-in user with the request the order form sends (Orders/CreateOrderWithFinance); returns its id. */
    public static String createOrder(String carId, String cityId) throws Exception {
        org.json.JSONObject r = call(com.mivanix.maiche.utils.URLs.CreateOrderWithFinance_URL, true, "CarId", carId, "ColorId", "1",
                "ColorName", "白色", "InteriorColor", "-1", "ReferPrice", "0", "OrderType", "0", "BuyerName", "张先生", "CityID", cityId,
                "SellTime", "7", "SellType", "0", "LicensePlateCityId", cityId, "Replacement", "{}", "FinacialProductId", "0", "SourceTag", "",
                "ClientVer", com.mivanix.maiche.utils.Tool.getVersionCode());
        return r == null ? null : r.optString("Order_Id");
    }

    /** Sends one signed request through the app's RESTHttp as the logged-in user (name/value pairs); the answer's JSON, null on error. */
    public static org.json.JSONObject call(String url, boolean post, String... kv) throws Exception {
        final Object[] res = {null};
        java.util.LinkedHashMap<String, String> v = new java.util.LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        new com.mivanix.eputils.http.RESTHttp<org.json.JSONObject>(org.robolectric.RuntimeEnvironment.getApplication(),
                new com.mivanix.eputils.http.RESTCallBack<org.json.JSONObject>() {
                    public void onSuccess(org.json.JSONObject r) { res[0] = r == null ? new org.json.JSONObject() : r; }
                    public void onResultError(int code, String msg) { res[0] = "error " + code + " " + msg; }
                    public void onFailure(Exception e, String msg) { res[0] = "failure " + msg; }
                }, org.json.JSONObject.class).doSend(url, v, post ? com.mivanix.eputils.http.RESTHttp.HttpMethod.POST
                : com.mivanix.eputils.http.RESTHttp.HttpMethod.GET, true);
        waitFor(() -> res[0] != null);
        if (!(res[0] instanceof org.json.JSONObject)) System.out.println(url + ": " + res[0]);
        return res[0] instanceof org.json.JSONObject ? (org.json.JSONObject) res[0] : null;
    }
}
