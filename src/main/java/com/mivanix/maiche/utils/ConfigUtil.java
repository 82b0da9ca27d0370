/*
 * Keeps a local table of name/value configuration entries in step with the server, and reads
 * entries back from it. updateConfig sends the newest stored UTIME, receives a config object with
 * a getTime stamp, and upserts every entry inside one database transaction, recording the update
 * time in preferences. getConfig looks a name up locally and returns either the stored value or
 * the caller's default, and it can start an update when the name is missing. getConfigBySQL treats
 * a stored value as an SQL query and returns its single result. All methods share the one static
 * dao.
 */
package com.mivanix.maiche.utils;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import android.content.Context;
import android.text.TextUtils;

import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.maiche.dao.ConfigDao;
import com.mivanix.maiche.http.RESTCallBack;
import com.mivanix.maiche.http.RESTHttp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ConfigUtil {
    /**
     * Built when the class loads, so MaiCheApplication.mApp must already be set before any
     * ConfigUtil member is first used.
     */
    private static ConfigDao dao = new ConfigDao(MaiCheApplication.mApp);

    public static void updateConfig(Context context) {
        try {
            RESTCallBack<JSONObject> callBack = new RESTCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject responseInfo) {
                    try {
                        // A response without getTime is ignored entirely; a response without
                        // config writes nothing and does not record the update time.
                        if (responseInfo != null && responseInfo.has("getTime")) {
                            String getTime = responseInfo.getString("getTime");
                            if (responseInfo.has("config")) {
                                JSONObject config = responseInfo.getJSONObject("config");
                                Iterator<String> it = config.keys();
                                // All upserts belong to one transaction. If any entry throws,
                                // setTransactionSuccessful is skipped before endTransaction, so
                                // the batch is not marked successful.
                                dao.beginTransaction();//事务
                                try {
                                    while (it.hasNext()) {
                                        String pName = it.next();
                                        String pValue = config.getString(pName);
                                        ConfigBean bean = new ConfigBean();
                                        bean.setpName(pName);
                                        bean.setpValue(pValue);
                                        bean.setuTime(getTime);
                                        // Entries are matched by PNAME, so a repeated name updates
                                        // its existing row and stamps it with this response's
                                        // getTime.
                                        dao.insertOrModify(bean, "PNAME=?", new String[]{pName});
                                    }
                                    dao.setTransactionSuccessful();//设置事务成功完成
                                    // The update time is recorded only after every entry was
                                    // written without an exception.
                                    PreferenceTool.put("lastupdateconfigtime", System.currentTimeMillis());
                                    PreferenceTool.commit();
                                } catch (Exception e) {
                                    Logger.e("UpdateConfigCallBack", e.toString());
                                }finally {
                                    dao.endTransaction();//处理完成
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("UpdateConfigCallBack", e.toString());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onResultError(int errorCode, String errorMsg) {
                    // A server-side result error still stamps lastupdateconfigtime, whereas a
                    // network failure leaves it unchanged.
                    PreferenceTool.put("lastupdateconfigtime", System.currentTimeMillis());
                    PreferenceTool.commit();
                }
            };
            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(context, callBack, JSONObject.class);
            // The newest UTIME among the stored entries is sent as lastGetTime.
            String lastTime = dao.getSignItem("SELECT MAX(UTIME) FROM " + dao.getTableName(), null);
            if (TextUtils.isEmpty(lastTime)) {
                // This fallback is used when the table holds no entries or MAX(UTIME) yields an
                // empty result.
                lastTime = "19000101000000000";
            }
            LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
            paraMap.put("lastGetTime", lastTime);
            paraMap.put("clientVer", Tool.getVersionCode());
            http.doSend("https://api.carshop.example/User/Util/GetBaseConfig", paraMap, HttpRequest.HttpMethod.GET, false);
        } catch (Exception e) {
            Logger.e("updateConfig", e.toString());
        }
    }

    /**
     * Returns the stored value whenever a row for pName exists, even if that value is empty;
     * otherwise it returns defalutValue. A missing row with ifEmptyUpdate set starts updateConfig,
     * but this call still returns the default. Any exception is logged and the default is
     * returned.
     */
    public static String getConfig(Context context, String pName, String defalutValue, boolean ifEmptyUpdate) {
        try {
            ConfigBean bean = dao.get("SELECT * FROM " + dao.getTableName() + " WHERE PNAME=?", new String[]{pName});
            if(bean == null){
                if(ifEmptyUpdate) {
                    updateConfig(context);
                }
            }else{
                defalutValue = bean.getpValue();
            }
        } catch (Exception e) {
            Logger.e("getConfig", e.toString());
        }
        return defalutValue;
    }
    /**
     * The int overloads resolve a string resource to use as the default, then delegate.
     */
    public static String getConfig(Context context, String pName,int defalutValueRes, boolean ifEmptyUpdate) {
        return getConfig(context,pName,Tool.getString(defalutValueRes),ifEmptyUpdate);
    }
    public static String getConfig(Context context, String pName,int defalutValueRes) {
        return getConfig(context,pName,Tool.getString(defalutValueRes),false);
    }
    public static String getConfig(Context context, String pName,String defalutValue) {
        return getConfig(context,pName,defalutValue,false);
    }
    public static String getConfig(Context context, String pName) {
        // Without an explicit default, a name that is not stored yields the empty string.
        return getConfig(context,pName,"",false);
    }

    /**
     * Runs the stored value for pName as a query if one exists, and otherwise runs defaultSQL. The
     * query's single item from getSignItem is returned. For example, when nothing is stored and
     * defaultSQL is null, getConfig returns null, the isEmpty check fails, and the result is the
     * empty string.
     */
    public static String getConfigBySQL(Context context, String pName,String defaultSQL, boolean ifEmptyUpdate,String[] bindArgs) {
        String temp = "";
        try {
            defaultSQL = getConfig(context,pName,defaultSQL,ifEmptyUpdate);
            if(!TextUtils.isEmpty(defaultSQL)) {
                temp = dao.getSignItem(defaultSQL, bindArgs);
            }
        } catch (Exception e) {
            Logger.e("getConfig", e.toString());
        }
        return temp;
    }
    public static String getConfigBySQL(Context context, String pName,String defaultSQL, boolean ifEmptyUpdate) {
        String temp = "";
        try {
            temp = getConfigBySQL(context,pName,defaultSQL,ifEmptyUpdate,null);
        } catch (Exception e) {
            Logger.e("getConfig", e.toString());
        }
        return temp;
    }
    public static String getConfigBySQL(Context context, String pName,String defaultSQL) {
        String temp = "";
        try {
            temp = getConfigBySQL(context,pName,defaultSQL,false,null);
        } catch (Exception e) {
            Logger.e("getConfig", e.toString());
        }
        return temp;
    }
    /**
     * Passing a null default means a name that is not stored always yields the empty string.
     */
    public static String getConfigBySQL(Context context, String pName) {
        String temp = "";
        try {
            temp = getConfigBySQL(context,pName,null,false,null);
        } catch (Exception e) {
            Logger.e("getConfig", e.toString());
        }
        return temp;
    }
}
