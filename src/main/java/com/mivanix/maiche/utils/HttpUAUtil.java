/*
 * Builds the semicolon-separated User-Agent string for network requests from device, app, channel
 * and network details. Screen size and whether two payment-related apps are installed are found
 * once and cached in static fields. The value -1 marks "not yet computed". The network code comes
 * from the shared NetworkUtil.CURRENT_CONNECTIVITY_TYPE field that ConnectivityReceiver keeps
 * current.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.MutiChannelConfigUtil;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.TrackerUtils;

/**
 * 网络请求头User-Agent工具类
 */
public class HttpUAUtil {
    /**
     * Cached for the life of the process, so the size first measured is reported even if the
     * display later changes.
     */
    private static int screentWidth = -1;
    private static int screentHeight = -1;
    private static int isInstalledWX=-1;
    private static int isInstallZFB=-1;

    /**
     * synchronized so the lazy caches are filled by one thread at a time. The field order is
     * brand, model, OS release, height x width, version code, IMEI, channel, WeChat flag, Alipay
     * flag, network code, 4, 2, tracker, request id and stat cookie; servers parse by position, so
     * keep this order.
     */
    public static synchronized String getUserAgent(Context context) {
        StringBuffer ua = new StringBuffer();
        ua.append(android.os.Build.BRAND);/*手机品牌*/
        ua.append(";");
        ua.append(android.os.Build.MODEL);/*手机型号*/
        ua.append(";");
        ua.append(android.os.Build.VERSION.RELEASE);/*手机系统版本*/
        ua.append(";");
        if(screentHeight==-1){
            screentHeight= DeviceUtil.getScreenHeight(context);
        }
        // Height is written before width, for example "1920x1080".
        ua.append(""+screentHeight);
        ua.append("x");
        if(screentWidth==-1){
            screentWidth= DeviceUtil.getScreenWidth(context);
        }
        ua.append(""+screentWidth);/*屏幕高宽*/
        ua.append(";");
        ua.append(AppUtils.getVersionCode(context));/*软件版本*/
        ua.append(";");
        ua.append(DeviceUtil.getPhoneImei(context));/*IMEI*/
        ua.append(";");
        String appFlavor=MutiChannelConfigUtil.getChannel(context);/*渠道*/
        // A null or empty channel is written as the literal "unkonw", keeping the field count
        // fixed.
        if(!TextUtils.isEmpty(appFlavor))
            ua.append(appFlavor);
        else ua.append("unkonw");
        ua.append(";");
        // Stored as 1 or 0 so the flag is appended as a digit, and it is checked only on the first
        // call.
        if(isInstalledWX==-1){
            boolean wxIsInstalled=isAppInstalled(context, "com.tencent.mm");
            if(wxIsInstalled){
                isInstalledWX=1;
            }else{
                isInstalledWX=0;
            }
        }
        ua.append(isInstalledWX);
        ua.append(";");
        if(isInstallZFB==-1){
            boolean zfbIsInstalled=isAppInstalled(context, "com.eg.android.AlipayGphone");
            if(zfbIsInstalled){
                isInstallZFB=1;
            }else{
                isInstallZFB=0;
            }
        }
        ua.append(isInstallZFB);
        ua.append(";");
        // Only an unset -1 triggers a lookup through NetworkUtil; otherwise the last code written,
        // such as 0, 1, 2 or 10 from ConnectivityReceiver, is used.
        if(NetworkUtil.CURRENT_CONNECTIVITY_TYPE==-1){
            NetworkUtil.getNetWorkConnectedType(context);
        }
        ua.append(NetworkUtil.CURRENT_CONNECTIVITY_TYPE);
        ua.append(";");
        ua.append(4);
        ua.append(";");
        ua.append(2);/*AppID*/
        ua.append(";");
        ua.append(TrackerUtils.getTracker());/*Tracker*/
        ua.append(";");
        ua.append(GlobalHelper.REQUEST_ID);/*RequestID*/
        ua.append(";");
        // This is the last field, so no trailing separator follows it.
        ua.append(PreferenceTool.get("H5URL_InitStatCookie_Value")); /*统计代码*/
        return ua.toString();
    }

    /**
     * 检测是否安装某个程序
     *
     * @param context     上下文
     * @param packagename 要检测的程序包名
     * @return 返回是否已安装
     */
    private static boolean isAppInstalled(Context context, String packagename) {
        // A package that is not found raises NameNotFoundException, which is mapped to false; any
        // returned PackageInfo means installed.
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
