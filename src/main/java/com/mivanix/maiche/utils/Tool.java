/*
 * Static helpers used across the app's screens, grouped by topic: app and device values read
 * through MaiCheApplication.mApp, and settings from the config DAO of OrderImpl. They also cover
 * login state in PreferenceTool, navigation by URI, new order drafts, order dialogs and views, and
 * network calls whose answers are ignored or passed to a web page. The rest is Gson parsing of
 * order data, lenient number, price and time formatting, and bitmap and file helpers. Methods that
 * read mApp need the application object to exist first. The only mutable static field is
 * lastClickTime, used by the synchronized isFastDoubleClick.
 */
package com.mivanix.maiche.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.SchemeConfig;
import com.mivanix.eputils.http.NetWorkDialog;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.views.CallTool;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.FinancialQualificationActivity.OnDialogButtonClickListener;
import com.mivanix.maiche.activity.GeneralChooseCarActivityEx;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.CacheSku2DemandBean;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.bean.FinanceProductBean;
import com.mivanix.maiche.bean.GiftBean;
import com.mivanix.maiche.bean.LoanSchemeBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.bean.QuotationStatue;
import com.mivanix.maiche.bean.SellCarRecordBean;
import com.mivanix.maiche.impl.CityLocationImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.view.GiftView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 应用通用工具类
 */
public class Tool {

    private static final String TAG = "Tool";

    /** 两次点击的最短间隔（毫秒） */
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    /**
     * Time of the last accepted click; it starts at 0, so the first click is always accepted.
     */
    private static long lastClickTime;

    /** 基础配置更新的最短间隔（毫秒） */
    private static final long UPDATE_CONFIG_INTERVAL = 30 * 60 * 1000;

    // ------------------------------------------------------------------ 应用/设备信息

    public static String getString(int resId) {
        return MaiCheApplication.mApp.getString(resId);
    }

    public static String getVersionCode() {
        return AppUtils.getVersionCode(MaiCheApplication.mApp);
    }

    public static String getPhoneImei() {
        return DeviceUtil.getPhoneImei(MaiCheApplication.mApp);
    }

    public static String getPushCode() {
        return PushUtil.getPushCode(MaiCheApplication.mApp);
    }

    public static String getNewGuid() {
        return StringUtil.getNewGuid();
    }

    /**
     * Ignores context and returns the fixed share app id constant from Making.
     */
    public static String getWXAppId(Context context) {
        return Making.Share_WeiXin_AppId;
    }

    public static String getServicePhone(Context context) {
        return context.getString(R.string.sevice_phone_number);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    public static boolean showNetWorkDialog(Context context) {
        return NetWorkDialog.showNetWorkDialog(context);
    }

    /**
     * 距上次点击不足DOUBLE_CLICK_INTERVAL时返回true（视为重复点击）
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        // A negative interval, from a clock set back, is not a double click, so the click is
        // accepted and the time reset. For example, clicks at 1000 and 1300 ms give 300 < 500, so
        // the second returns true and lastClickTime stays 1000. A third click at 1600 gives 600
        // and is accepted.
        if (interval >= 0 && interval < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 用车城市：{城市ID, 城市名}，未设置时取当前城市
     */
    public static String[] getUserCarCityInfo() {
        String cityId = PreferenceTool.get(Making.USERCAR_CITY_ID);
        String cityName = PreferenceTool.get(Making.USERCAR_CITY_NAME);
        // Falls back only when the car city id is empty; then both id and name come from the
        // current city, with fixed defaults when that is unset too.
        if (TextUtils.isEmpty(cityId)) {
            cityId = PreferenceTool.get(Making.CITY_ID, "201");
            cityName = PreferenceTool.get(Making.CITY_NAME, "北京");
        }
        // A stored id with an empty name is returned as is; the name is not looked up.
        return new String[]{cityId, cityName};
    }

    /**
     * 按城市拼音查找已开通城市，找不到返回null
     */
    public static CityBean parseCity(Context context, String cityEName) {
        if (TextUtils.isEmpty(cityEName)) {
            return null;
        }
        List<CityBean> cityList = CityLocationImpl.getInstance(context).getCityList();
        if (cityList != null) {
            for (CityBean bean : cityList) {
                // Case-insensitive match on the English name; the first match wins, and a null
                // list gives null.
                if (cityEName.equalsIgnoreCase(bean.getEName())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * 当前城市是否在已开通城市列表中（开通城市可进入车系购车页）
     */
    public static boolean isSupportShowSerialByCurrentCity(Context context) {
        String cityId = PreferenceTool.get(Making.CITY_ID);
        List<CityBean> cityList = CityLocationImpl.getInstance(context).getCityList();
        // An empty current city id or a missing city list gives false.
        if (!TextUtils.isEmpty(cityId) && cityList != null) {
            for (CityBean bean : cityList) {
                // Ids are compared exactly, unlike parseCity, which compares names ignoring case.
                if (cityId.equals(bean.getCityId())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ 配置

    /**
     * 读取基础配置（eputils ConfigUtil保存在CONFIG表中的配置项）
     */
    public static String getBaseConfig(String key, String defaultValue) {
        // Reads through the config DAO of the OrderImpl instance built on the application context.
        return ConfigUtil.getConfig(MaiCheApplication.mApp, key, defaultValue,
                OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
    }

    public static String getBaseConfig(String key) {
        // An absent key reads as an empty string.
        return getBaseConfig(key, "");
    }

    /**
     * 距上次更新超过UPDATE_CONFIG_INTERVAL时从服务器增量更新基础配置（同时校正服务器时间）
     */
    public static void updateConfig(Context context) {
        long last = PreferenceTool.get("lastupdateconfigtime", 0L);
        long now = System.currentTimeMillis();
        // With last at 0 the first call always updates. For example, 20 minutes since the last
        // update gives no update. now < last covers a clock moved backwards, which would otherwise
        // block updates until it caught up.
        if (now - last >= UPDATE_CONFIG_INTERVAL || now < last) {
            ConfigUtil.updateConfig(MaiCheApplication.mApp, OrderImpl.getInstance(context).getConfigDao());
        }
    }

    /**
     * forceclose_urls配置（逗号分隔）中包含的页面，返回键直接关闭而不是后退
     */
    public static boolean checkForceCloseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String urls = getBaseConfig(Making.ConfigName_Forceclose_URLS);
        if (TextUtils.isEmpty(urls)) {
            return false;
        }
        // Both sides are lower-cased and each entry is trimmed, so matching is a case-insensitive
        // substring test: an entry " /Pay/ " matches any url containing /pay/.
        String lowerUrl = url.toLowerCase();
        for (String s : urls.split(",")) {
            s = s.trim().toLowerCase();
            // Empty entries from ",," or a trailing comma are skipped, since contains("") would
            // match every url.
            if (!TextUtils.isEmpty(s) && lowerUrl.contains(s)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ 登录

    /**
     * 退出登录：清除登录时保存的用户信息并发出退出事件
     */
    public static boolean logout(Context context) {
        try {
            // The login flag and credentials are cleared and committed before the Logout_EventTag
            // post, while LOGIN_USERID is cleared only afterwards, so the old user id is still
            // stored at posting time.
            PreferenceTool.put(Making.IS_LOGIN, false);
            PreferenceTool.put(Making.LOGIN_USERNAME, "");
            PreferenceTool.put(Making.LOGIN_PHONE, "");
            PreferenceTool.put(Making.LOGIN_USERPWD, "");
            PreferenceTool.put(Making.LOGIN_TOKENKEY, "");
            PreferenceTool.put(Making.LOGIN_TOKENVALUE, "");
            PreferenceTool.commit();
            EventBus.getDefault().post("", EventBusConfig.Logout_EventTag);
            PreferenceTool.put(Making.LOGIN_USERID, "");
            PreferenceTool.commit();
            // Any exception while writing or posting returns false, leaving the values written so
            // far in place.
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "logout " + e);
            return false;
        }
    }

    // ------------------------------------------------------------------ 页面跳转

    /**
     * 按地址打开页面：http(s)用内置浏览器；自定义协议按SchemeConfig映射（未匹配时到主页面），
     * 参数作为字符串extra传递；其他协议交给系统
     */
    public static void showActivityByURI(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            String lower = uri.toLowerCase();
            Intent intent;
            // The scheme check is case-insensitive, but the original uri string is passed on
            // unchanged.
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", uri);
            } else if (SchemeConfig.isCustomScheme(uri)) {
                Uri u = Uri.parse(uri);
                intent = new Intent();
                // For example, a custom-scheme uri ending ?orderId=12&tab=2 gets extras orderId =
                // "12" and tab = "2", decoded by getQueryParameter.
                Set<String> keys = StringUtil.getQueryParameterNames(u);
                if (keys != null) {
                    for (String key : keys) {
                        intent.putExtra(key, u.getQueryParameter(key));
                    }
                }
                String className = SchemeConfig.matchActivity(uri);
                if (TextUtils.isEmpty(className)) {
                    className = SchemeConfig.getMainActivity();
                }
                intent.setClassName(context, className);
                // Opening the main screen brings an existing instance forward in a new task and
                // closes the screens above it.
                if (className.equals(SchemeConfig.getMainActivity())) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } else {
                // Other schemes, such as tel:, go to whichever app handles ACTION_VIEW; if none
                // does, startActivity throws and the catch logs it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity
            // throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "showActivityByURI " + uri + " " + e);
        }
    }

    public static Intent getGeneralChooseCarIntent(Context context) {
        return new Intent(context, GeneralChooseCarActivityEx.class);
    }

    public static void toDemandPageWithNewOrderDraft(Activity activity, String carId, String finacialProductId,
                                                     String sourceTag) {
        // Passes -1 so the page starts without a result request, and empty strings for the series,
        // car and loan fields.
        toDemandPageWithNewOrderDraft(activity, -1, carId, finacialProductId, "", "", "", "", "", "", "", sourceTag);
    }

    /**
     * 新建草稿订单并打开下单页。下单页从缓存（GetCarInfo_URL, "cacheSku2Demand", carId）读取来源、
     * 金融产品和贷款方案，按CarId加载车型信息。requestCode小于0时不要求返回结果。
     */
    public static void toDemandPageWithNewOrderDraft(Activity activity, int requestCode, String carId,
                                                     String finacialProductId, String serialId, String serialName,
                                                     String serialPhoto, String carName, String referPrice,
                                                     String downPayRate, String repayPeriod, String sourceTag) {
        if (activity == null || TextUtils.isEmpty(carId)) {
            return;
        }
        // The draft gets a fresh GUID as its id, Draft status, order type 0 and the server time as
        // its update time.
        OrderBean order = new OrderBean();
        order.setOrderID(getNewGuid());
        order.setCarTypeID(carId);
        order.setCarTypeName(carName);
        order.setSerialID(serialId);
        order.setSerialName(serialName);
        order.setSerialShowName(serialName);
        order.setSerialPhoto(serialPhoto);
        order.setReferPrice(referPrice);
        order.setOrderStatus(OrderStatue.Draft);
        order.setOrderType(0);
        order.setUpdateTime(getServerTimeYYYYMMDDHHMMSS());
        // saveOrderForDraft gets the stored LOGIN_USERID whether or not the user is logged in;
        // after logout that value is an empty string.
        if (PreferenceTool.get(Making.IS_LOGIN, false)) {
            order.setUserID(PreferenceTool.get(Making.LOGIN_USERID));
        }
        OrderImpl.getInstance(activity).saveOrderForDraft(order, PreferenceTool.get(Making.LOGIN_USERID));

        // The product is cached with only its id set. A loan scheme is cached when either the rate
        // or the period is non-empty, so the other one may be empty.
        CacheSku2DemandBean cache = new CacheSku2DemandBean();
        cache.setSourceTag(sourceTag);
        if (!TextUtils.isEmpty(finacialProductId)) {
            FinanceProductBean product = new FinanceProductBean();
            product.setProductID(finacialProductId);
            cache.setFinanceProduct(product);
        }
        if (!TextUtils.isEmpty(downPayRate) || !TextUtils.isEmpty(repayPeriod)) {
            LoanSchemeBean scheme = new LoanSchemeBean();
            scheme.setDownPayRate(downPayRate);
            scheme.setRepayPeriod(repayPeriod);
            cache.setLoanScheme(scheme);
        }
        CacheUtil.newCache(MaiCheApplication.mApp, new String[]{URLs.GetCarInfo_URL, "cacheSku2Demand", carId}, cache);

        // Only the order id travels in the intent and the page loads the draft saved above, so
        // saving must come first.
        Intent intent = new Intent(activity, PaidOrderActivity.class);
        intent.putExtra("orderId", order.getOrderID());
        // For example, requestCode 3 starts the page for a result, while -1 starts it plainly.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void postCall(Context context, String phone, boolean needDial) {
        CallTool.postCall(context, phone, needDial);
    }

    // ------------------------------------------------------------------ 对话框/提示

    public static void showToast(Context context, String msg) {
        PopupUtil.showToast(context, msg);
    }

    public static void showDialog(Activity activity, Dialog dialog) {
        PopupUtil.showDialog(activity, dialog);
    }

    public static void dismissDialog(Activity activity, Dialog dialog) {
        PopupUtil.dismissDialog(activity, dialog);
    }

    public static void createAlertDialog(Activity activity, String title, String msg, String btnText) {
        PopupUtil.createAlertDialog(activity, title, msg, btnText);
    }

    /**
     * 订金说明
     */
    public static void showDownPaymentExplainDialog(Context context) {
        // Built from the given context, so that context must be an Activity for the dialog window
        // to show.
        new AlertDialog.Builder(context)
                .setTitle("订金说明")
                .setMessage("订金可全额抵扣购车款；取消订单后，已支付的订金将自动退还。")
                .setPositiveButton("知道了", null)
                .show();
    }

    public static void showCommitFinancialQualificationNoCompleteDialog(Activity activity,
                                                                        final OnDialogButtonClickListener listener) {
        // Cancel has no listener and only closes the dialog; confirm calls listener, which must
        // not be null.
        PopupUtil.createConfirmDialog(activity, "", "资质信息尚未填写完整，确定提交吗？", "取消", null, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickButton();
                    }
                }, true);
    }

    public static void showCommitFinancialQualificationSuccessDialog(Activity activity,
                                                                     final OnDialogButtonClickListener listener) {
        // Not cancelable, so back or an outside touch cannot close it; the only button runs
        // listener.onClickButton.
        new AlertDialog.Builder(activity)
                .setMessage("资质信息提交成功")
                .setCancelable(false)
                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickButton();
                    }
                })
                .show();
    }

    public static void showFinancialQualificationCompleteBackDialog(Activity activity,
                                                                    final OnDialogButtonClickListener listener) {
        // Same shape as the incomplete-submit dialog: only the leave button calls listener.
        PopupUtil.createConfirmDialog(activity, "", "填写的资质信息尚未提交，确定离开吗？", "取消", null, "离开",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickButton();
                    }
                }, true);
    }

    /**
     * 金融产品选择（单选列表），选中后回调listener
     */
    public static void showFinanceProducts(Activity activity, final List<FinanceProductBean> products,
                                           String[] downPayRates, String[] repayPeriods, String selectedProductId,
                                           final FinanceProductDialogListener listener) {
        if (activity == null || products == null || products.isEmpty()) {
            return;
        }
        String[] items = new String[products.size()];
        int checked = -1;
        for (int i = 0; i < products.size(); i++) {
            FinanceProductBean bean = products.get(i);
            // For example, name A, rate 30, period 36 and payment 2500 give "A 首付30% 36期 月供2500元";
            // a null name drops both the name and its space.
            items[i] = (bean.getName() == null ? "" : bean.getName() + " ") + "首付" + bean.getDownPayRate() + "% "
                    + bean.getRepayPeriod() + "期 月供" + bean.getMonthlyPayment() + "元";
            // If no product id matches, checked stays -1 and no row is preselected; if several
            // match, the last one wins.
            if (TextUtils.equals(bean.getProductID(), selectedProductId)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择金融方案")
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap dismisses the dialog at once and reports products.get(which), so
                        // the list must keep its order while the dialog is open.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onConfirmClicked(products.get(which));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 订单礼品（订单扩展信息"Gifts"中的礼品列表）
     */
    public static void showGiftViews(Activity activity, String orderId, LinearLayout layout) {
        if (activity == null || layout == null) {
            return;
        }
        // Old views are removed first, so calling again for the same layout rebuilds it rather
        // than appending.
        layout.removeAllViews();
        List<GiftBean> gifts = null;
        try {
            OrderExtInfoBean ext = OrderImpl.getInstance(activity).getOrderExtInfo(orderId, "Gifts");
            if (ext != null && !TextUtils.isEmpty(ext.getExtContent())) {
                // fastjson parses the trimmed ExtContent as a GiftBean array; malformed content is
                // logged and no gift is shown.
                gifts = JSON.parseArray(ext.getExtContent().trim(), GiftBean.class);
            }
        } catch (Exception e) {
            Logger.e(TAG, "showGiftViews " + e);
        }
        if (gifts != null) {
            for (GiftBean gift : gifts) {
                GiftView giftView = new GiftView(activity);
                giftView.setParams(orderId, gift);
                layout.addView(giftView);
            }
        }
        // The layout is hidden when no gift view was added, including after a parse failure.
        layout.setVisibility(layout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 订单的售车记录，每条一行（时间 + 内容）
     */
    public static void setSellCarRecord(Context context, String orderId, LayoutInflater inflater,
                                        RelativeLayout layout) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        List<SellCarRecordBean> records = OrderImpl.getInstance(context).getSellCarRecordByOrder(orderId);
        // With no records the layout is left empty and hidden.
        if (records == null || records.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        // Rows go into one vertical LinearLayout because children of a RelativeLayout without
        // rules would overlap.
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (SellCarRecordBean record : records) {
            TextView tv = new TextView(context);
            // Each row is the time reformatted from yyyy/MM/dd HH:mm:ss to yyyy-MM-dd HH:mm, two
            // spaces, then the record text.
            tv.setText(formatTimeStr(record.getRecordTime(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm") + "  "
                    + record.getRecord());
            list.addView(tv);
        }
        layout.addView(list);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * 订单描述：有html链接时加载链接，否则显示描述文字，都没有时隐藏
     */
    public static void loadDescriptionHtmlData(Context context, OrderBean order, EPWebView webView) {
        if (webView == null) {
            return;
        }
        if (order != null && !TextUtils.isEmpty(order.getOrder_DescriptionHtml())) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(order.getOrder_DescriptionHtml());
        } else if (order != null && !TextUtils.isEmpty(order.getDescription())) {
            webView.setVisibility(View.VISIBLE);
            webView.loadData(order.getDescription());
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * 取资源字符串（可带格式参数），按html解析
     */
    public static Spanned getForStringXml(Context context, int resId, Object... args) {
        // Without args the plain getString is used, so a literal % in the resource is not treated
        // as a format code.
        String text = (args == null || args.length == 0) ? context.getString(resId) : context.getString(resId, args);
        return Html.fromHtml(text);
    }

    /**
     * 截取在textView中按width宽度显示不超过maxLines行的文字，被截断时加上suffix
     */
    public static String getTextByDrawWithTextView(TextView textView, String text, int width, int maxLines, String suffix) {
        // Null text gives an empty string, and empty text comes back as is. A width of 0 or less
        // skips measuring and returns the text whole.
        if (TextUtils.isEmpty(text) || width <= 0) {
            return text == null ? "" : text;
        }
        // Measured with the view's own paint at the given width, spacing multiplier 1, and no
        // extra spacing or padding.
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0f, false);
        if (layout.getLineCount() <= maxLines) {
            return text;
        }
        return text.substring(0, layout.getLineEnd(maxLines - 1)) + (suffix == null ? "" : suffix);
    }

    /**
     * 查找root下所有tag等于指定值的控件
     */
    public static List<View> getViewsByTag(ViewGroup root, String tag) {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // tag must not be null. The root itself is not tested, and the search also descends
            // into matching groups, so nested matches come back depth first in child order.
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }
        }
        return views;
    }

    public static void sendNotificaction(Context context, String title, CharSequence content) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        // A tap opens the main activity with extra p; SINGLE_TOP lets a running top instance
        // receive it through onNewIntent instead of being recreated.
        intent.setClassName(context, SchemeConfig.getMainActivity());
        intent.putExtra("p", "5");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from here share one
        // PendingIntent whose extras come from the latest call; FLAG_IMMUTABLE stops other apps
        // from changing it when it is sent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher_small);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        builder.setTicker(content);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        // The id is the current millis cast to int, so each call adds a separate notification
        // instead of replacing the last; the cast keeps only the low 32 bits, which may be
        // negative.
        nm.notify((int) System.currentTimeMillis(), builder.build());
    }

    // ------------------------------------------------------------------ 网络

    /**
     * 将订单消息置为已读
     */
    public static void setMessageIsRead(Context context, String orderId, String msgId) {
        // EmptyCallBack drops success and only logs errors, so the caller never learns whether the
        // message was marked.
        RESTHttp<Object> http = new RESTHttp<Object>(context, new EmptyCallBack<Object>(), Object.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("OrderId", orderId);
        params.put("MsgId", msgId);
        params.put("ClientVer", getVersionCode());
        http.doSend(URLs.SETORDERMESSAGEHASREAD_URL, params, RESTHttp.HttpMethod.POST, true);
    }

    /**
     * 保存并上传用户位置
     */
    public static void uploadUserLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        // Saving first lets uploadUserLocation(Context) resend this position later from storage.
        LocationTool.saveLnglat(location);
        uploadUserPosition(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
    }

    /**
     * 上传最近保存的用户位置
     */
    public static void uploadUserLocation(Context context) {
        try {
            // The stored value is read as JSON with Longitude and Latitude keys. A missing key
            // sends an empty string, and bad JSON is logged with nothing sent.
            String lngLat = LocationTool.getLngLat();
            if (!TextUtils.isEmpty(lngLat)) {
                JSONObject json = new JSONObject(lngLat);
                uploadUserPosition(json.optString("Longitude"), json.optString("Latitude"));
            }
        } catch (Exception e) {
            Logger.e(TAG, "uploadUserLocation " + e);
        }
    }

    private static void uploadUserPosition(String longitude, String latitude) {
        RESTHttp<Object> http = new RESTHttp<Object>(MaiCheApplication.mApp, new EmptyCallBack<Object>(), Object.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("Longitude", longitude);
        params.put("Latitude", latitude);
        // CityId is the current city at send time, not the car city from getUserCarCityInfo.
        params.put("CityId", PreferenceTool.get(Making.CITY_ID));
        params.put("ClientVer", getVersionCode());
        http.doSend(URLs.UPLOAD_USERPOSITION_URL, params, RESTHttp.HttpMethod.POST, true, false);
    }

    /**
     * H5页面选择的文件上传（页面通过startuploadfile?id=xxx发起），完成后调用页面的onUploadFileFinished(id, 结果)
     */
    public static void uploadFileByWebView(final Activity activity, final EPWebView webView, File file,
                                           final String uploadFileId) {
        // Without an id or an existing file it returns silently, and the page gets no callback.
        if (TextUtils.isEmpty(uploadFileId) || file == null || !file.exists()) {
            return;
        }
        RESTHttp<String> http = new RESTHttp<String>(activity, new RESTCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // A null result is sent as an empty string. Errors below only show a toast and
                // make no page call, so the page is not told the upload failed.
                webView.callJsFunc("onUploadFileFinished", new String[]{uploadFileId, result == null ? "" : result});
            }

            @Override
            public void onResultError(int code, String errorMsg) {
                PopupUtil.showToast(activity, TextUtils.isEmpty(errorMsg) ? "上传失败" : errorMsg);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                PopupUtil.showToast(activity, "上传失败");
            }
        }, String.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("Id", uploadFileId);
        params.put("ClientVer", getVersionCode());
        Map<String, File> files = new HashMap<String, File>();
        // The file goes in the form field named file, next to the Id and ClientVer fields.
        files.put("file", file);
        http.doSendByUploadFile(URLs.MYGIFT_UPLOADPICSERVICE_DEFAULT_URL, params, files, true, true);
    }

    /**
     * Callback for requests whose answer is not used: success is dropped and both failure paths
     * only log.
     */
    private static class EmptyCallBack<T> extends RESTCallBack<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onResultError(int code, String errorMsg) {
            Logger.e(TAG, "onResultError " + code + " " + errorMsg);
        }

        @Override
        public void onFailure(Exception e, String errorMsg) {
            Logger.e(TAG, "onFailure " + errorMsg);
        }
    }

    // ------------------------------------------------------------------ 订单数据解析

    /**
     * 服务器订单数据的键与Bean字段同名（如OrderID、isShow、quotationList），状态为代码字符串
     */
    private static Gson getOrderGson() {
        // Built fresh on each call. The two adapters pass the status text to
        // OrderStatue.fromString and QuotationStatue.fromString, and anything they throw reaches
        // the catch blocks of the two resolve methods.
        return new GsonBuilder()
                .registerTypeAdapter(OrderStatue.class, new JsonDeserializer<OrderStatue>() {
                    @Override
                    public OrderStatue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                        return OrderStatue.fromString(json.getAsString());
                    }
                })
                .registerTypeAdapter(QuotationStatue.class, new JsonDeserializer<QuotationStatue>() {
                    @Override
                    public QuotationStatue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                        return QuotationStatue.fromString(json.getAsString());
                    }
                })
                .create();
    }

    /**
     * 订单详情：{order:{...}, quotationList:[...], sellCarRecordList:[...], extInfoList:[...]}，解析失败返回null
     */
    public static OrderDetailBean resolveOrderDetail(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // Goes through json.toString because Gson reads text, not org.json objects.
            OrderDetailBean detail = getOrderGson().fromJson(json.toString(), OrderDetailBean.class);
            // A body without an order part counts as a failure, so callers can rely on getOrder()
            // being non-null.
            return detail == null || detail.getOrder() == null ? null : detail;
        } catch (Exception e) {
            Logger.e(TAG, "resolveOrderDetail " + e);
            return null;
        }
    }

    /**
     * 订单列表，解析失败返回null
     */
    public static List<OrderBean> resolveOrderList(JSONArray array) {
        if (array == null) {
            return null;
        }
        try {
            OrderBean[] orders = getOrderGson().fromJson(array.toString(), OrderBean[].class);
            // Copied into an ArrayList so callers can add or remove items, which the fixed-size
            // Arrays.asList view would refuse; an empty JSON array gives an empty list, not null.
            return orders == null ? null : new ArrayList<OrderBean>(Arrays.asList(orders));
        } catch (Exception e) {
            Logger.e(TAG, "resolveOrderList " + e);
            return null;
        }
    }

    // ------------------------------------------------------------------ 数字/价格格式

    /**
     * 解析整数（可带小数，取整数部分），失败返回-1
     */
    public static int parseInt(String s) {
        try {
            // Parsed as a double and then cast, so the fraction is cut toward zero: "12.9" gives
            // 12 and "-3.7" gives -3. Values beyond the int range clamp to Integer.MAX_VALUE or
            // MIN_VALUE, and null throws inside the try and gives -1.
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 解析整数，失败返回0
     */
    public static int paserInt(String s) {
        try {
            // Same parsing as parseInt, but failure gives 0, so a result of 0 cannot tell bad
            // input from a real zero.
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            // Unlike parseInt it accepts no decimals: "5.0" fails and gives 0.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static float parseFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static float paserFloat(String s) {
        return parseFloat(s);
    }

    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * 价格（万元）保留两位小数，如"15.0" -> "15.00"；非数字原样返回
     */
    public static String getDouble(String s) {
        try {
            // HALF_UP rounding: "15.005" gives "15.01" and "3" gives "3.00"; toPlainString avoids
            // exponent output, so "1E+5" gives "100000.00".
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return s == null ? "" : s;
        }
    }

    /**
     * 元转换为万元（两位小数），如118000 -> "11.80"
     */
    public static String getDouble_Million(double yuan) {
        try {
            // movePointLeft(4) divides by 10000 exactly and getDouble rounds to two places: 123456
            // -> 12.3456 -> "12.35".
            return getDouble(BigDecimal.valueOf(yuan).movePointLeft(4).toPlainString());
        } catch (Exception e) {
            // valueOf throws for NaN or infinity, which gives an empty string.
            return "";
        }
    }

    public static String getDouble_Million(String yuan) {
        // Unparsable text becomes 0 first, so it yields "0.00", not an empty string.
        return getDouble_Million(parseDouble(yuan));
    }

    /**
     * 取整数部分，如"5000.00" -> "5000"；非数字原样返回
     */
    public static String intFormat(String s) {
        try {
            // DOWN truncates toward zero, so "-5.9" gives "-5".
            return new BigDecimal(s.trim()).setScale(0, RoundingMode.DOWN).toPlainString();
        } catch (Exception e) {
            return s == null ? "" : s;
        }
    }

    /**
     * 金额取整（四舍五入），如"9750.5" -> "9751"；空或非数字为"0"
     */
    public static String intFormatForMoney(String s) {
        try {
            // HALF_UP rounds .5 away from zero, so "-0.5" gives "-1"; null also gives "0" because
            // trim throws inside the try.
            return new BigDecimal(s.trim()).setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 是否为有效（非零）价格。调用方在返回true时显示价格，返回false（空、0或非数字）时隐藏。
     */
    public static boolean isZero(String s) {
        try {
            // signum ignores scale, so "0.00" and "0" both give false, while "-1" gives true.
            return new BigDecimal(s.trim()).signum() != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getRMBSymbol() {
        return "\u00A5";
    }

    /**
     * count位随机数字
     */
    public static String getRandomNum(int count) {
        // Each digit is drawn separately, so leading zeros are kept and the length is exactly
        // count; a count of 0 or less gives an empty string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static boolean strIsNull(String s) {
        return StringUtil.strIsNull(s);
    }

    /**
     * 姓名：2-15个汉字（可含·），或2-30个英文字母/空格
     */
    public static boolean isNameRight(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        name = name.trim();
        // Trimmed first. Chinese names allow 2 to 15 characters from the CJK range plus the middle
        // dot. Latin names need a letter followed by 1 to 29 letters or spaces, so "Ab Cd" passes
        // and "Ab3" fails. Mixed scripts match neither pattern.
        return name.matches("^[\u4e00-\u9fa5\u00b7]{2,15}$") || name.matches("^[A-Za-z][A-Za-z ]{1,29}$");
    }

    public static String md5(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return SecurityUtil.md5(s);
    }

    // ------------------------------------------------------------------ 时间

    /**
     * 服务器时间，yyyyMMddHHmmssSSS
     */
    public static String getTicks() {
        return ServerTimeUtil.getTime();
    }

    /**
     * 服务器时间，yyyy/MM/dd HH:mm:ss
     */
    public static String getServerTimeYYYYMMDDHHMMSS() {
        return DateTimeUtil.getServerTimeYYYYMMDDHHMMSS(ServerTimeUtil.getServerTime());
    }

    /**
     * 服务器时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getServerTimeYYYY_MM_DDHHMMSS() {
        return DateTimeUtil.getServerTimeYYYY_MM_DDHHMMSS(ServerTimeUtil.getServerTime());
    }

    /**
     * yyyy/MM/dd HH:mm:ss转毫秒，失败返回0
     */
    public static long getTimeForYYYYMMDDHHMMSS(String time) {
        return DateTimeUtil.getTimeForYYYYMMDDHHMMSS(time);
    }

    /**
     * 毫秒转yyyy/MM/dd
     */
    public static String getTimeYYYYMMDD(long time) {
        return DateTimeUtil.getServerTimeYYYYMMDD(time);
    }

    public static String formatTimeStr(String time, String oldFormat, String newFormat) {
        return DateTimeUtil.formatTimeStr(time, oldFormat, newFormat);
    }

    /**
     * 比较两个yyyy/MM/dd HH:mm:ss时间：time1早于time2为负，晚于为正，相同为0
     */
    public static int compareTime(String time1, String time2) {
        long t1 = getTimeForYYYYMMDDHHMMSS(time1);
        long t2 = getTimeForYYYYMMDDHHMMSS(time2);
        // Both strings go through getTimeForYYYYMMDDHHMMSS, so an unparsable time sorts as
        // earliest and two unparsable times compare equal.
        return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
    }

    /**
     * 剩余秒数的描述（天/小时/分钟，向上取整）
     */
    public static String timeToString(long seconds) {
        return DateTimeUtil.timeToString(seconds);
    }

    public static String timeToStringForSevenDay(long seconds) {
        return DateTimeUtil.timeToStringForSevenDay(seconds);
    }

    /**
     * 剩余秒数的描述，精确到小时和分钟，如7260 -> "2小时1分钟"，59 -> "1分钟"，0及以下 -> "0分钟"
     */
    public static String timeToStringWithHour(long seconds) {
        if (seconds <= 0) {
            return "0分钟";
        }
        long hours = seconds / 3600;
        // Minutes round up by adding 59 before dividing. For example, 3599 s gives 0 hours and
        // (3599 + 59) / 60 = 60 minutes, which the next step carries into "1小时".
        long minutes = (seconds % 3600 + 59) / 60;
        // 60 is the only overflow possible, since the remainder is below 3600.
        if (minutes == 60) {
            hours++;
            minutes = 0;
        }
        if (hours == 0) {
            return minutes + "分钟";
        }
        // Whole hours drop the minute part, so 7200 gives "2小时".
        return hours + "小时" + (minutes > 0 ? minutes + "分钟" : "");
    }

    // ------------------------------------------------------------------ 图片/文件

    public static byte[] objectToByte(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Java serialization: obj and everything it references must be Serializable, or null
            // is returned after logging.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            Logger.e(TAG, "objectToByte " + e);
            return null;
        }
    }

    public static Object byteToObject(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            // Reading needs the same classes, with matching serialVersionUID, as when writing; a
            // mismatch or corrupt bytes give null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            Logger.e(TAG, "byteToObject " + e);
            return null;
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            // Missing parent folders of the destination are created, and an existing destination
            // file is overwritten.
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "copyFile " + e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片的旋转角度（EXIF）
     */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall to 0, as does an unreadable file.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // Multiples of 360, including 0 and -360, return the same bitmap untouched.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source itself, so the source is recycled only when a new
        // bitmap was made; callers must use the returned bitmap from then on.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 按不小于目标尺寸的最大2次幂比例缩小解码
     */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A zero or negative target decodes at full size. A missing or undecodable file gives null
        // from the second decode.
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample size while both halved sides still reach the target. A 4000x3000
            // image with target 800x600 goes 1, 2, 4, giving 1000x750; 8 would give 500x375, which
            // is too small.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 生成缩略图（按EXIF方向转正，JPEG）
     */
    public static void saveSmallImage(File originalFile, String destPath, int width, int height) {
        Bitmap bitmap = getSmallBitmap(originalFile.getPath(), width, height);
        if (bitmap == null) {
            return;
        }
        // The EXIF angle is read from the original file because the decoded bitmap has no
        // orientation and compress writes no EXIF, so rotating here makes the saved JPEG upright.
        bitmap = rotateBitmapByDegree(bitmap, getBitmapDegree(originalFile.getPath()));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destPath);
            // JPEG at quality 80; if the destination folder does not exist, opening fails and is
            // only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            Logger.e(TAG, "saveSmallImage " + e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recycled in finally, so the bitmap cannot be used after this call.
            bitmap.recycle();
        }
    }

    /**
     * 保存图片到相册（本地文件或已缓存的网络图片）
     */
    public static void saveImageToGallery(Activity activity, String url) {
        try {
            // The url is first tried as a local path, then the Fresco disk cache is searched, so a
            // remote image must already be downloaded, for example by BitmapHelp.downLoadImage.
            File file = new File(url);
            if (!file.exists()) {
                file = BitmapHelp.getCachedFile(url);
            }
            if (file == null || !file.exists()) {
                PopupUtil.showToast(activity, "图片尚未下载完成");
                return;
            }
            // insertImage copies the file into the media store and returns null on failure.
            String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(),
                    file.getName(), null);
            PopupUtil.showToast(activity, saved != null ? "已保存到相册" : "保存失败");
        } catch (Exception e) {
            Logger.e(TAG, "saveImageToGallery " + e);
            PopupUtil.showToast(activity, "保存失败");
        }
    }

    /**
     * 颜色圆点（带浅灰描边，白色也可见）
     */
    public static Bitmap getCircle(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Radius size/2 - 1 keeps the outline inside the bitmap; size 20 draws both fill and
        // stroke at radius 9 around (10, 10).
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 1, paint);
        return bitmap;
    }

    /**
     * 颜色方块（带浅灰描边）
     */
    public static Bitmap getSquare(Context context, int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, size, size, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        // The outline ends at size - 1 so its right and bottom edges land on the last pixel column
        // and row rather than outside the bitmap.
        canvas.drawRect(0, 0, size - 1, size - 1, paint);
        return bitmap;
    }
}
