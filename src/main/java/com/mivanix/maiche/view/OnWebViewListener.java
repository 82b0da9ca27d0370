/*
 * Declares void callbacks for a listener class to implement, with no behaviour of their own.
 */
package com.mivanix.maiche.view;

import org.json.JSONObject;

public interface OnWebViewListener {

    public void onPush();
    public void onAbout();
    public void onUpgrade();
    public void onFeekback();

    public void onLogin();
    public void loginSucess();
    public void onLeftFling();
    public void onRightFling();
    public void onValueResult(String key, String value);
    public void onNetworkError();
    /**
     * This overload and the JSONObject one below make a bare null argument ambiguous unless it is
     * cast.
     */
    public void onRedirect(String url);
    public void onRedirect(JSONObject json);
    public void onCityChange(String city, String cityName);
    public void popNewWin(String url, String title, boolean loadInBackgroud);

    /**
     * This is still public, since interface methods are implicitly public.
     */
    void showError(String optString);
}
