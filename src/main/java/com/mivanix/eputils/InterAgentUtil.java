/*
 * Calls InterInterface.init once per process with the device IMEI and the stored stat cookie, user
 * id and city id. Later calls do nothing, even if those stored values have changed since.
 */
package com.mivanix.eputils;

import android.content.Context;

import com.mivanix.analytics.InterInterface;

/**
 初始化数据统计，只实例化一次.  如果重复调用.不会重初始化.
 **/
public class InterAgentUtil{
    private static boolean isInitInterAgent = false;
    public static void initInterInterface(Context context){
        if(!isInitInterAgent) {
            InterInterface.init(context, DeviceUtil.getPhoneImei(context), 0, PreferenceTool.get("H5URL_InitStatCookie_Value"), PreferenceTool.get("UserId"), PreferenceTool.get("CITY_ID"));
            isInitInterAgent = true;
        }
    }
}
