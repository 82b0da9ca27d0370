/*
 * Plain holder of share parameters handed to OnWebViewListener.onShare: display fields, link,
 * event tracking fields and a JavaScript callback.
 */
package com.mivanix.eputils.views.webview;

public class CallShareBean {
    public int iconResId;
    public String shareId;
    public String iconURL;
    public String title;
    public String linkURL;
    public String content;
    public String eventName;
    public String eventTagKeys;
    public String eventTagValues;
    public String callBackJS;
}
