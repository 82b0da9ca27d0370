/*
 * Fetches name/value configuration pairs from a server over HTTP GET, stores them in a local table
 * through a ConfigDao, and reads them back with fallbacks. updateConfig sends the time of the last
 * accepted update as lastGetTime. Its callback records the device-to-server clock offset and
 * upserts every returned pair in one transaction, each stamped with the response's getTime. It
 * then notifies registered listeners, saves the newest UTIME as the next starting point, and
 * fetches again while the server reports finished=false. The static isLoading flag keeps requests
 * from overlapping. getConfig reads one value, and getConfigBySQL runs a stored value as a SQL
 * query.
 */
package com.mivanix.eputils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.dao.ConfigDao;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 配置参数类
 */
public class ConfigUtil {
    /**
     * Starts empty, so setloadConfigURL must be called before updateConfig sends its first
     * request.
     */
    private static String loadConfigURL = "";
    /**
     * Created lazily by the first addOnConfigUpdateListener call; putting a second listener under
     * an existing key replaces the first one.
     */
    private static Map<Object, OnConfigUpdateListener> onConfigUpdateListenerMap;
    public static void setloadConfigURL(String url) {loadConfigURL = url;};

    public static void addOnConfigUpdateListener(Object key, OnConfigUpdateListener onConfigUpdateListener){
        if(onConfigUpdateListenerMap == null){
            onConfigUpdateListenerMap = new HashMap<Object, OnConfigUpdateListener>();
        }
        onConfigUpdateListenerMap.put(key, onConfigUpdateListener);
    }

    /**
     * A null time makes the request start from the stored preference value, or from the sentinel
     * if none is stored.
     */
    public static void updateConfig(final Application context, ConfigDao dao){
        updateConfig(context, dao, null);
    }
    /**
     * Replaced on every call that gets past the isLoading check, so it refers to the callback of
     * the most recent request.
     */
    private static RESTCallBack<JSONObject> UpdateConfigCallBack;

    /**
     * Set before sending and cleared in each callback method; a call made while it is true returns
     * at once and is not queued.
     */
    public static boolean isLoading = false;

    public static void updateConfig(final Application context, final ConfigDao dao, final String lastUpdateSucessTime) {
        try{
            // A refresh requested while another is in flight is dropped, not merged.
            if(isLoading)return;
            isLoading = true;
            UpdateConfigCallBack = new RESTCallBack<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject responseInfo) {
                    try{
                            // Cleared first so that a null response or any later exception cannot
                            // leave further updates blocked.
                            isLoading = false;

                            if (responseInfo == null) return;
                            if(responseInfo.has("serverTime"))
                            {
                                // The server time is parsed in the device's default time zone. The
                                // difference is the device clock minus the server clock: for
                                // example, a device reading 12:00:05 against a server reading
                                // 12:00:00 stores 5000.
                                String strServerTime=responseInfo.getString("serverTime");
                                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                Date curDate = format.parse(strServerTime);
                                long serverTimeLongValue=curDate.getTime();
                                long nowTimeLongValue=System.currentTimeMillis();

                                long differenceTime=nowTimeLongValue-serverTimeLongValue;

                                PreferenceTool.put("Time_Difference",differenceTime);
                                PreferenceTool.put("lastgetservertime",System.currentTimeMillis());
                                PreferenceTool.commit();
                            }

                            // Pairs are stored only when the response carries getTime. The
                            // MAX(UTIME) read here, before any write, is the value kept if a
                            // listener later rejects the update.
                            if(responseInfo.has("getTime")) {
                                String maxDBUTime="";

                                String getTime = responseInfo.getString("getTime");

                                maxDBUTime = dao.getSignItem("SELECT MAX(UTIME) FROM " + dao.getTableName(), null);

                                if (responseInfo.has("config")) {
                                    JSONObject config = responseInfo.getJSONObject("config");
                                    Iterator<String> it = config.keys();
                                    // setTransactionSuccessful is reached only after every pair
                                    // has been written. On an exception the method returns before
                                    // notifying listeners or saving a new sync time, and
                                    // endTransaction still runs in the finally block.
                                    dao.beginTransaction();
                                    Map<String, ConfigBean> configBeanMap = new HashMap<String, ConfigBean>();
                                    boolean isSucess = true;
                                    try {
                                        while (it.hasNext()) {
                                            String pName = it.next();
                                            String pValue = config.getString(pName);
                                            ConfigBean bean = new ConfigBean();
                                            bean.setpName(pName);
                                            bean.setpValue(pValue);
                                            // Rows are stamped with the server's getTime, not the
                                            // device clock, so MAX(UTIME) follows the server's
                                            // timeline.
                                            bean.setuTime(getTime);
                                            // Upsert keyed on PNAME: a name already in the table
                                            // has its value and UTIME overwritten.
                                            dao.insertOrModify(bean, "PNAME=?", new String[]{pName});
                                            // Listeners receive only the pairs from this response,
                                            // not the whole table.
                                            configBeanMap.put(pName, bean);
                                            Logger.i("ConfigUtil.updateConfig", "@@ " + pName + " = " + pValue);
                                        }
                                        dao.setTransactionSuccessful();
                                        PreferenceTool.put("lastupdateconfigtime", System.currentTimeMillis());
                                        PreferenceTool.commit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.e("UpdateConfigCallBack", e.toString());
                                        return;
                                    } finally {
                                        dao.endTransaction();
                                    }
                                    try {
                                        // Every listener is called even after one returns false,
                                        // and any false clears isSucess. An exception thrown by a
                                        // listener ends the loop, so later listeners are skipped,
                                        // and it is swallowed.
                                        if(onConfigUpdateListenerMap != null && !onConfigUpdateListenerMap.isEmpty()) {
                                            for (OnConfigUpdateListener listener : onConfigUpdateListenerMap.values()) {
                                                if(!listener.onConfigUpdate(configBeanMap)){
                                                    isSucess = false;
                                                }
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // The sync point advances to the new MAX(UTIME) only when all
                                    // listeners accepted. Otherwise the value read before the
                                    // writes is kept, so the next request asks again from that
                                    // earlier point.
                                    if(isSucess) {
                                        maxDBUTime = dao.getSignItem("SELECT MAX(UTIME) FROM " + dao.getTableName(), null);
                                    }
                                    // Sentinel in the same 17-digit yyyyMMddHHmmssSSS layout that
                                    // DateTimeUtil.getTicks produces, used as the earliest
                                    // possible starting point.
                                    if (TextUtils.isEmpty(maxDBUTime)) maxDBUTime = "19000101000000000";
                                    PreferenceTool.put("lastUpdateConfigSucessTime_v402", maxDBUTime);
                                    PreferenceTool.commit();

                                    // finished defaults to true when absent, so only an explicit
                                    // false triggers another fetch.
                                    boolean iffinish = responseInfo.optBoolean("finished", true);
                                    if (iffinish == false) {
                                        // The follow-up request starts from the table's current
                                        // MAX(UTIME) even if listeners rejected this batch.
                                        // isLoading is cleared just before it so the guard does
                                        // not drop the recursive call.
                                        String time = dao.getSignItem("SELECT MAX(UTIME) FROM " + dao.getTableName(), null);
                                        isLoading = false;
                                        updateConfig(context, dao, time);
                                    }
                                }
                            }
                        }catch (Exception e){
                        e.printStackTrace();
                        Logger.e("UpdateConfigCallBack", e.toString());
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    // Unlike onResultError, a transport failure does not stamp
                    // lastupdateconfigtime.
                    isLoading = false;
                    Logger.e("UpdateConfigCallBack.onFailure", msg);
                }

                @Override
                public void onResultError(final int errorCode, final String errorMsg) {
                    isLoading = false;
                    PreferenceTool.put("lastupdateconfigtime", System.currentTimeMillis()); //忽略异常，不让其频繁更新
                    PreferenceTool.commit();
                    Logger.e("UpdateConfigCallBack.onFailure", errorMsg);
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    // A stopped request also clears the guard, so a new update can start.
                    isLoading = false;
                }
            };
            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(context, UpdateConfigCallBack, JSONObject.class);
            String lastUpdateUTime = "";
            // An explicit time, passed by the recursive call, wins; otherwise the stored
            // preference is used, and when both are empty the sentinel is used.
            if (TextUtils.isEmpty(lastUpdateSucessTime)) {
                lastUpdateUTime = PreferenceTool.get("lastUpdateConfigSucessTime_v402");
            } else lastUpdateUTime = lastUpdateSucessTime;
            if (TextUtils.isEmpty(lastUpdateUTime)) lastUpdateUTime = "19000101000000000";
            LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
            // LinkedHashMap keeps the parameters in insertion order: lastGetTime, then clientVer.
            paraMap.put("lastGetTime", lastUpdateUTime);
            paraMap.put("clientVer", AppUtils.getVersionCode(context));
            http.doSend(loadConfigURL, paraMap, RESTHttp.HttpMethod.GET, false);
        }catch(Exception e){
            e.printStackTrace();
            Logger.e("updateConfig", e.toString());
        }
    }

    /**
     * 获取配置参数
     *
     * @param context
     * @param pName 参数名字
     * @param defalutValue 无法获取时返回的默认值
     * @param ifEmptyUpdate 如果数据库没有这个配置项是否重新从服务器获取一下
     * @param dao ConfigDao
     * @return
     */
    public static String getConfig(final Application context, String pName,
                                   String defalutValue, boolean ifEmptyUpdate,ConfigDao dao) {
        // With a null dao the default is returned without touching the database or the network.
        if(dao!=null){
        try {
            String sql = "SELECT * FROM " + dao.getTableName() + " WHERE PNAME=?";
            ConfigBean bean = dao.get(sql, new String[] { pName });
            // When the row is missing, a refresh may be started, but this call still returns
            // defalutValue; a fetched value can only be read by a later call.
            if (bean == null) {
                if (ifEmptyUpdate)
                    updateConfig(context,dao);
            } else
                defalutValue = bean.getpValue();
        } catch (Exception e) {
        }
        }
        return defalutValue;
    }
    public static String getConfig(final Application context,String pName,int defalutValueRes,boolean ifEmptyUpdate,ConfigDao dao){
        // The string resource is resolved first and then used as the ordinary default value.
        String defalutValue = ResourceUtil.getString(context, defalutValueRes);
        return getConfig(context,pName,defalutValue,ifEmptyUpdate,dao);
    }
    public static String getConfig(final Application context,String pName,int defalutValueRes,ConfigDao dao){
        String defalutValue = ResourceUtil.getString(context, defalutValueRes);
        return getConfig(context,pName,defalutValue,false,dao);

    }
    public static String getConfig(final Application context,String pName,String defalutValue,ConfigDao dao){
        return getConfig(context,pName,defalutValue,false,dao);
    }
    /**
     * The default is an empty string, and no refresh is ever triggered.
     */
    public static String getConfig(final Application context,String pName,ConfigDao dao){
        return getConfig(context,pName,"",false,dao);
    }

    /**
     *
     * @param context
     * @param pName 配置项
     * @param defaultSQL 默认的SQL
     * @param ifEmptyUpdate 如果配置项不存在，重新从服务器获取一下。
     * @param args  要传入的参数数组
     * @param dao ConfigDao
     * @return
     */
    public static String getConfigBySQL(final Application context,
                                        String pName, String defaultSQL, boolean ifEmptyUpdate,
                                        String[] args,ConfigDao dao) {
        String ret = "";
        try {
            // The stored config value is SQL text, and defaultSQL is used when no row exists. A
            // null dao yields defaultSQL here, and the getSignItem call below then throws, which
            // is caught and gives "".
            String sql = getConfig(context, pName, defaultSQL, ifEmptyUpdate,dao);
            // An empty or null query returns "" without running anything.
            if (TextUtils.isEmpty(sql))
                return ret;
            ret = dao.getSignItem(sql, args);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getConfigBySQL(final Application context,
                                        String pName, String defaultSQL, boolean ifEmptyUpdate,
                                        ConfigDao dao) {
        String ret = "";
        try {
            // Passes null query arguments, so the SQL must contain no placeholders.
            ret = getConfigBySQL(context, pName, defaultSQL, ifEmptyUpdate,null,dao);
        } catch (Exception e) {
        }
        return ret;
    }


    public static String getConfigBySQL(final Application context,
                                        String pName, String defaultSQL,ConfigDao dao) {
        String ret = "";
        try {
            ret = getConfigBySQL(context, pName, defaultSQL, false,null,dao);
        } catch (Exception e) {
        }
        return ret;
    }
    public static String getConfigBySQL(final Application context,
                                        String pName,ConfigDao dao) {
        String ret = "";
        try {
            // With no default SQL, a missing config row gives a null query and therefore "".
            ret = getConfigBySQL(context, pName,null, false,null,dao);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 更新监听
     *
     */
    public interface OnConfigUpdateListener {
        /**
         *
         * @param beanMap pName：为更新的key值
         * @return
         */
        boolean onConfigUpdate(Map<String, ConfigBean> beanMap);
    };

    /**
     * 获取AndroindManfiest.xml的MetaData内容，使用key在Mainifest中可在 application 下建立
     * <meta-data android:name="appchannel" android:value="dev"/>
     * @param context
     * @param keyName
     * @return
     */
    public static Object getMetaData(Application context, String keyName){
        // Three outcomes are possible: the stored value; null when the manifest has no meta-data
        // bundle or the key is absent; and "" when the package lookup fails. Callers must handle
        // both null and "".
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            return bundle == null ? null : bundle.get(keyName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

}
