/*
 * Sets up, once per process in onCreate, the shared state the screens rely on, and exposes the
 * application through the static mApp. PreferenceTool is initialised early because the HTTP config
 * installed later reads the login state and tokens from preferences on every call. Two nested
 * configs plug the app's login handling, user agent, encoding and preference keys into the shared
 * RESTHttp and EPWebView layers. Config-update listeners keep the base-config address and the web
 * white list current, and the scheme map tells SchemeConfig which screen each link opens.
 */
package com.mivanix.maiche.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.maichecode.SafeCode;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.activity.SchemeConfig;
import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.collection.ApiRequestCollectionManager;
import com.mivanix.eputils.dao.ConfigDao;
import com.mivanix.eputils.http.DefaultRESTHttpConfig;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.EPWebViewConfig;
import com.mivanix.maiche.bean.MessageBean;
import com.mivanix.maiche.db.DBConfig;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.ConfigDataUtil;
import com.mivanix.maiche.utils.GetAppConfigTask;
import com.mivanix.maiche.utils.HttpUAUtil;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.ResponseExtInfoHelper;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.SmileyParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序入口：初始化全局配置（偏好、图片、网络、WebView、配置更新、协议跳转表）
 */
public class MaiCheApplication extends Application {

    /**
     * Assigned in onCreate and null before then, so static readers such as the nested configs and
     * CetificateExplainActivity depend on onCreate having run.
     */
    public static MaiCheApplication mApp;

    /**
     * 订单最新消息（orderId -> 消息），由首页拉取消息列表时填充
     */
    public Map<String, MessageBean> messageMap = new HashMap<String, MessageBean>();

    /**
     * 应用的页面是否在前台
     */
    public boolean isTop;

    /**
     * Read once in onCreate and never updated afterwards.
     */
    public int screenWidth;

    /**
     * Returns the same object as mApp.
     */
    public static MaiCheApplication getInstance() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so code reached from the calls below can already use
        // mApp.
        mApp = this;
        PreferenceTool.init(this);
        PopupUtil.initApplication(this);
        screenWidth = DeviceUtil.getScreenWidth(this);
        Fresco.initialize(this);
        SmileyParser.init(this);

        ResponseExtInfoHelper.init();
        // From here on RESTHttp asks MaiCheRESTHttpConfig for the login address, token, user agent
        // and encoding.
        RESTHttp.setConfig(new MaiCheRESTHttpConfig());
        RESTHttp.setResponseExtInfoReceiver(ResponseExtInfoHelper.responseExtInfoReceiver);
        EPWebView.initConfig(new MaiCheWebViewConfig());
        ApiRequestCollectionManager.init(this, DBConfig.getInstance(), URLs.ApiRequestCollection_URL, true, 10, false);

        // 配置下载地址随isUseSSL切换协议（与URLs.SERVER_URL一致）；网页域名白名单取自配置WhiteList
        ConfigUtil.setloadConfigURL(URLs.SERVER_URL + "Util/GetBaseConfig");
        // Applies the white list already available through Tool.getBaseConfig at start-up; the
        // listener below reapplies it whenever an update carries that entry.
        initWebWhiteList(Tool.getBaseConfig(Making.ConfigName_WhiteList));
        ConfigUtil.addOnConfigUpdateListener("MaiCheApplication", new ConfigUtil.OnConfigUpdateListener() {
            @Override
            public boolean onConfigUpdate(Map<String, ConfigBean> beanMap) {
                // Acts only when the update contains isUseSSL. A pValue of "1" picks https and any
                // other value picks http, so "1" makes the next load use "https" + URLs.HOST +
                // "Util/GetBaseConfig".
                if (beanMap.containsKey("isUseSSL")) {
                    String protocol = "1".equals(beanMap.get("isUseSSL").getpValue()) ? "https" : "http";
                    ConfigUtil.setloadConfigURL(protocol + URLs.HOST + "Util/GetBaseConfig");
                }
                if (beanMap.containsKey(Making.ConfigName_WhiteList)) {
                    initWebWhiteList(beanMap.get(Making.ConfigName_WhiteList).getpValue());
                }
                return true;
            }
        });
        ConfigUtil.addOnConfigUpdateListener("ConfigDataUtil", new ConfigDataUtil(this));

        SchemeConfig.initSchemeConfig(getSchemeMap(), MainActivity.class.getName());

        // Started last, after every config and listener above is in place.
        new GetAppConfigTask().execute(this);
    }

    /**
     * 协议地址 -> 页面。不带参数的地址匹配任意参数，参数以字符串extra传给页面。
     */
    static Map<String, String> getSchemeMap() {
        // LinkedHashMap keeps insertion order, so SchemeConfig receives the entries in the order
        // listed.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("maiche://showmain", MainActivity.class.getName());
        map.put("maiche://showcarsku", NewCarDetailActivity.class.getName());
        map.put("ep://api.maiche.biz/showcarsku", NewCarDetailActivity.class.getName());
        map.put("ep://api.carapp.example/showcarsku", NewCarDetailActivity.class.getName());
        map.put("maiche://doshare", ShareActivity.class.getName());
        map.put("maiche://showserial", SerialActivity.class.getName());
        map.put("maiche://showorder", PaidOrderActivity.class.getName());
        map.put("maiche://showcreateorder", CreateOrderActivity.class.getName());
        map.put("maiche://showguidereview", GuideReviewActivity.class.getName());
        map.put("maiche://showrefunddetail", RefundDetailActivity.class.getName());
        map.put("maiche://showcall", CallActivity.class.getName());
        map.put("maiche://showmessagedialog", MessageDialogActivity.class.getName());
        map.put("maiche://showpopwin", PopwinActivity.class.getName());
        map.put("maiche://showmessagecenter", MessageCenterActivity.class.getName());
        map.put("maiche://showweb", WebViewActivity.class.getName());
        map.put("maiche://showusecar", UseCarActivity.class.getName());
        map.put("maiche://showtrafficviolation", TrafficViolationCarListActivity.class.getName());
        map.put("maiche://showknowledgelist", KnowledgeListActivity.class.getName());
        map.put("maiche://showemergencylightlist", EmergencyLightListActivity.class.getName());
        map.put("maiche://showbrandsale", BrandSaleActivity.class.getName());
        map.put("maiche://showinsurancephone", InsurancePhoneActivity.class.getName());
        map.put("maiche://showsalesranking", SalesRankingActivity.class.getName());
        return map;
    }

    /**
     * 网页域名白名单（逗号分隔，可带*通配），为空时不限制
     */
    static void initWebWhiteList(String whiteList) {
        List<String> domains = new ArrayList<String>();
        // Blank pieces are dropped and the rest are trimmed and lower-cased. For example, " X,
        // ,*.Y " gives ["x", "*.y"], and null gives an empty array.
        if (whiteList != null) {
            for (String domain : whiteList.split(",")) {
                if (domain.trim().length() > 0) {
                    domains.add(domain.trim().toLowerCase());
                }
            }
        }
        // Called even when no domain is left, handing EPWebView a zero-length array.
        EPWebView.initWhiteList(domains.toArray(new String[domains.size()]));
    }

    /**
     * 按服务器时间校正后的当前时间（毫秒）
     */
    public long getServerTime() {
        return ServerTimeUtil.getServerTime();
    }

    /**
     * 重新同步服务器时间：基础配置接口的返回带有serverTime，ConfigUtil据此保存时间差
     */
    public void reLoadServerTime() {
        // Reruns the whole base-config update through the order layer's config table, so the time
        // offset is refreshed as part of that load.
        ConfigUtil.updateConfig(this, OrderImpl.getInstance(this).getConfigDao());
    }

    /**
     * 网络请求配置：登录令牌取自登录时保存的偏好，加解密交给SafeCode
     */
    static class MaiCheRESTHttpConfig extends DefaultRESTHttpConfig {
        @Override
        public String getLoginURL() {
            return URLs.LOGINPOST_URL;
        }

        @Override
        public String getUserTokenKey() {
            // Token key and value are read from preferences on every call, so a later login is
            // picked up without installing the config again.
            return PreferenceTool.get(Making.LOGIN_TOKENKEY);
        }

        @Override
        public boolean isUserLogin() {
            return PreferenceTool.get(Making.IS_LOGIN, false);
        }

        @Override
        public String getUserTokenValue() {
            return PreferenceTool.get(Making.LOGIN_TOKENVALUE);
        }

        @Override
        public String decode(Context context, String resource) {
            return SafeCode.Decode(context, resource);
        }

        @Override
        public String encodeKey(Context context, String key) {
            return SafeCode.EncodeKey(context, key);
        }

        @Override
        public void onLoginError(Context context) {
            // Clears the local login first, then opens the login screen. FLAG_ACTIVITY_NEW_TASK is
            // needed because the context given here need not be an activity.
            Tool.logout(context);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        public String getUserAgent() {
            // This getter takes no context, so it uses mApp and relies on onCreate having run.
            return HttpUAUtil.getUserAgent(mApp);
        }

        @Override
        public String getAppSource(Context context) {
            // The numeric source and platform codes are sent as strings.
            return String.valueOf(Making.APPSOURCE);
        }

        @Override
        public String getPlatform(Context context) {
            return String.valueOf(Making.PLATFORM);
        }
    }

    /**
     * WebView配置：令牌与城市的偏好键、UA、配置表
     */
    static class MaiCheWebViewConfig implements EPWebViewConfig {
        @Override
        public String getUserAgent() {
            return HttpUAUtil.getUserAgent(mApp);
        }

        /**
         * Returns preference key names rather than values, so EPWebView reads the current token
         * and city itself.
         */
        @Override
        public String getKeyInPreference_UserTokenKey() {
            return Making.LOGIN_TOKENKEY;
        }

        @Override
        public String getKeyInPreference_UserTokenValue() {
            return Making.LOGIN_TOKENVALUE;
        }

        @Override
        public String getKeyInPreference_CityId() {
            return Making.CITY_ID;
        }

        @Override
        public int getAppSource() {
            // Unlike the HTTP config, this returns the app source as the raw int.
            return Making.APPSOURCE;
        }

        @Override
        public ConfigDao getConfigDao(Context context) {
            // The same config table that CetificateExplainActivity and reLoadServerTime read
            // through the order layer.
            return OrderImpl.getInstance(context).getConfigDao();
        }
    }
}
