/*
 * String constants used as event tags, so that the code posting an event and the code receiving it
 * match on the same string value; several values differ from their constant names.
 */
package com.mivanix.eputils;

public class BaseEventBusConfig {

    public static final String OnReceiveWXPayRespEvent="OnReceiveWXPayRespEvent"; // 微信支付完成后的返回支付Resp事件
    public static final String FinishAll_EventTag ="finish";
    public static final String CheckVersion_EventTag = "CheckVersion_EventTag" ;

    public static final String OnGet_H5URL_InitStatCookie_EventTag = "OnGet_H5URL_InitStatCookie_EventTag";

    public static final String ResponseExtInfo_EventTag = "ResponseExtInfo_EventTag" ;

    public static final String OnDoShareFromH5CallBackEvent = "OnDoShareFromH5CallBack_Event";

}
