/*
 * Settings screen that shows a logout button that depends on login state, the app version, the
 * image disk cache size and the update status, and sends taps on its rows to cache clearing, help
 * and about web pages, store rating, version checking and logout. onCreate reads the login flag
 * before initView, which sets visibility and labels, builds a hidden diagnostics text and computes
 * the cache size. onClick then dispatches by view id behind a double-click guard. The activity is
 * registered on the default EventBus from onCreate until onDestroy so that a tagged version-check
 * event can refresh the new-version label. Ten rapid taps on a hidden view reveal the diagnostics
 * layout, and separate buttons copy that text or open the system app-details page.
 */
package com.mivanix.maiche.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.MutiChannelConfigUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.VersionUtil;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.HttpUAUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.CCPhoneView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.calnenix.mobile.analytics.CalnenixDC;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
public class SettingActivity extends BaseMaiCheFragmentActivity {
    /**
     * Ends in a space because it is also used as a prefix, as in LOG_TAG + "给我打分" in the rating
     * handler.
     */
    private final String LOG_TAG = "SettingActivity ";

    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btnCancel;

    @ViewComponent(clickEventSource = true, id = R.id.btn_setting_logout)
    private Button btnLogout;

    @ViewComponent(clickEventSource = true, id = R.id.layout_setting_clear_cache)
    private RelativeLayout layoutClearCache;

    @ViewComponent(id = R.id.tv_setting_clear_cache_size)
    private TextView tvClearCacheSize;

    @ViewComponent(clickEventSource = true, id = R.id.layout_setting_buycar_guide)
    private RelativeLayout layoutBuycarGuide;

    @ViewComponent(clickEventSource = true, id = R.id.layout_setting_score)
    private RelativeLayout layoutScore;

    @ViewComponent(clickEventSource = true, id = R.id.layout_setting_about)
    private RelativeLayout layoutAbout;

    @ViewComponent(clickEventSource = true, id = R.id.layout_setting_new_version)
    private RelativeLayout layoutNewVersion;

    @ViewComponent(id = R.id.tv_setting_new_version)
    private TextView tvNewVersion;

    @ViewComponent
    private TextView txt_version;
    private CCPhoneView ccPhoneView;

    /**
     * Read once in onCreate from the "isLogin" preference, defaulting to false, and used by
     * initView to choose the logout button's visibility.
     */
    private boolean isLogin = false;

    private View hide_view;
    private LinearLayout hide_layout;
    private TextView hide_textView;
    private Button clip_button;
    private Button appSettings_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        EventBus.getDefault().register(this);

        // Must be read before initView, which decides the logout button's visibility from it.
        isLogin = PreferenceTool.get("isLogin", false);

        initView();
    }

    @Override
    public void setPageInfo() {
    }

    private void initView() {
        // INVISIBLE rather than GONE keeps the button's space in the layout when logged out.
        if (isLogin) {
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            btnLogout.setVisibility(View.INVISIBLE);
        }

        String version = AppUtils.getAppVersion(SettingActivity.this);
        txt_version.setText("V" + version);
        // Shows the last stored update message, or an empty string when none has been saved;
        // onCheckVersionEvent refreshes the same label later.
        tvNewVersion.setText(PreferenceTool.get("newVersion_info", ""));

        ccPhoneView.setSource("我的Tab");

        // Diagnostic text for the hidden panel: version name and code, channel, OS release with
        // SDK level, then IMEI, push code and user agent each on its own line.
        String versionText = "APP版本=" + AppUtils.getAppVersion(SettingActivity.this) + "(" + AppUtils.getVersionCode(SettingActivity.this) + "); 渠道=" + MutiChannelConfigUtil.getChannel(SettingActivity.this) + "; 系统版本="
                + android.os.Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"; // 手机系统版本
        versionText = versionText + "\nIMEI=" + DeviceUtil.getPhoneImei(SettingActivity.this) + "\nPushCode=" + PushUtil.getPushCode(this);
        versionText = versionText + "\nUserAgent=" + HttpUAUtil.getUserAgent(SettingActivity.this);
        hide_textView.setText(versionText);

        hide_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // isFast10Click returns true only on the tenth tap of a chain where each gap is
                // under 500 ms; once shown, the layout is not hidden again here.
                if (isFast10Click()) {
                    hide_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        clip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Copies the whole diagnostics text as a plain-text clip labelled "text",
                // replacing the current clipboard content.
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                String text = hide_textView.getText().toString();
                ClipData myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);

                PopupUtil.showToast(SettingActivity.this, "已复制到剪贴板");
            }
        });
        appSettings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                /* 调用系统应用信息界面 */
                Intent intent = new Intent();
                // Opens the system application-details page for this package through a "package:"
                // URI.
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", AppUtils.getpackageName(SettingActivity.this), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        showCacheSize();
    }

    /**
     * 显示图片缓存数据
     */
    private void showCacheSize() {

        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();
        // The main disk cache is trimmed before it is measured, so the label shows the size after
        // trimming, in bytes.
        imagePipelineFactory.getMainFileCache().trimToMinimum();
        long imageCacheSize = imagePipelineFactory.getMainFileCache().getSize();
        Logger.d(LOG_TAG, "imagePipelineFactory.getMainFileCache().getSize() after trimToMinimum=====>" + imagePipelineFactory.getMainFileCache().getSize());

        // An empty cache is shown directly as "0MB", the same text clearCache sets.
        if (imageCacheSize == 0) {
            tvClearCacheSize.setText("" + imageCacheSize + "MB");
            return;
        }

        int unit = 1000;

        // exp is the number of whole powers of 1000 in the size: 2,500,000 bytes gives a log ratio
        // of about 2.13, so exp 2 and "2.5MB"; 3,000,000,000 bytes gives exp 3 and "3.0GB".
        int exp = (int) (Math.log(imageCacheSize) / Math.log(unit));
        // 最小以MB显示
        if (exp <= 1) {
            // For example, 500,000 bytes gives exp 1, which is raised to 2, so the label reads
            // "0.5MB".
            exp = 2;
        }
        // exp indexes the prefix string from 1, so exp 2 picks 'M'; the largest long value only
        // reaches exp 6, which is 'E'.
        String pre = String.valueOf(("kMGTPE").charAt(exp - 1));
        // String.format uses the default locale, so the decimal separator follows the device's
        // language.
        String imageCacheSizeStr = String.format("%.1f%sB", imageCacheSize / Math.pow(unit, exp), pre);
        tvClearCacheSize.setText(imageCacheSizeStr);
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // 清除缓存
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Clears Fresco's disk caches, then trims the main file cache and logs its size; the label
        // is set to "0MB" without using the measured size.
        imagePipeline.clearDiskCaches();

        ImagePipelineFactory imagePipelineFactory = Fresco.getImagePipelineFactory();

        imagePipelineFactory.getMainFileCache().trimToMinimum();
        imagePipelineFactory.getMainFileCache().getSize();

        Logger.d(LOG_TAG, "clearCache imagePipelineFactory.getMainFileCache().getSize() after trimToMinimum=====>" + imagePipelineFactory.getMainFileCache().getSize());

        tvClearCacheSize.setText("0MB");
    }

    /**
     * Shared state of isFast10Click. It starts at 0, so the first tap always falls outside the 500
     * ms window and starts a new chain.
     */
    private long lastClickTime; // 上次点击的时间
    /**
     * Counts the fast taps after the first one in the current chain; it is reset by a slow tap or
     * when the tenth tap triggers.
     */
    private int clickCount; // 连续点击的次数

    /**
     * 每次间隔500ms内连续点击10次
     */
    public boolean isFast10Click() {
        // Trace: tap 1 has a large gap, so the count becomes 0; taps 2 to 9, each within 500 ms,
        // raise it to 8; tap 10 finds 8, resets it and returns true. A gap of 0 ms (same
        // millisecond) also resets the chain.
        boolean isFastClick = false;
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        if (0 < interval && interval < 500) {
            if (clickCount >= 8)// 点击8次，加上前两次，共10次，执行代码
            {
                clickCount = 0;
                isFastClick = true;
            } else {
                clickCount++;
            }
        } else {
            clickCount = 0;
        }
        // Updated on every tap, whether it triggered or not, so each gap is measured from the tap
        // just before it.
        lastClickTime = now;

        return isFastClick;
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch below runs only when
        // Tool.isFastDoubleClick reports no rapid repeat.
        super.onClick(v);
        if (!Tool.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    finish();
                    break;
                case R.id.layout_setting_clear_cache: // 清除缓存

                    // The cache is cleared only from the confirm button, and cancel just
                    // dismisses. The clean event below is recorded as soon as the dialog is shown,
                    // whichever button the user then picks.
                    PopupUtil.createConfirmDialog(this, "温馨提示", "您确定要清除缓存吗？", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    }, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            clearCache();
                            arg0.dismiss();
                        }
                    }, false);

                    // 统计清理图片操作
                    StatisticalCollection.onEventEx(SettingActivity.this, "setting_clean", null, CalnenixDC.WTEventType.Click,
                            SettingActivity.class.getName());
                    break;
                case R.id.layout_setting_buycar_guide: { // 买车指南

                    // The help URL is looked up under the H5URL_Help key, with the literal URL
                    // passed as the default, and opens in WebViewActivity under the row's title.
                    String buyGuideUrl = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_Help", "https://help.m.shop.example", OrderImpl.getInstance(this).getConfigDao());
                    Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                    intent.putExtra("titleText", getResources().getString(R.string.setting_buy_guide));
                    intent.putExtra("url", buyGuideUrl);
                    startActivity(intent);
                    break;
                }
                case R.id.layout_setting_score: {// 给我打分
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(LOG_TAG + "给我打分", e.toString());
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.layout_setting_about: { // 关于

                    // Same flow as the buying-guide row, using the H5URL_Introduce key and the
                    // about title.
                    String aboutUrl = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_Introduce", "https://help.m.shop.example/issue/introduce", OrderImpl.getInstance(this).getConfigDao());
                    Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                    intent.putExtra("titleText", getResources().getString(R.string.about));
                    intent.putExtra("url", aboutUrl);
                    startActivity(intent);

                    break;
                }
                case R.id.layout_setting_new_version: {// 检测新版本
                    VersionUtil.getVersion(SettingActivity.this, true, URLs.GETVERSIONINFO_URL, R.drawable.ic_launcher_small);
                    break;
                }
                case R.id.btn_setting_logout: { // 退出登录
                    // On success the screen closes; on failure it stays open. Either way the
                    // logout button is hidden.
                    boolean isOK = Tool.logout(SettingActivity.this);
                    if (isOK) {
                        PopupUtil.showToast(SettingActivity.this, "退出登录成功！");
                        finish();
                    } else {
                        PopupUtil.showToast(SettingActivity.this, "操作失败！");
                    }
                    btnLogout.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the register call in onCreate, so the
        // bus stops delivering events to this instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Receives events posted with the tag CheckVersion_EventTag and reloads the label from the
     * newVersion_info preference.
     */
    @Subscriber(tag = "CheckVersion_EventTag")
    public void onCheckVersionEvent(int upgradeType) {
        // 有新版本
        tvNewVersion.setText(PreferenceTool.get("newVersion_info", ""));
    }
}
