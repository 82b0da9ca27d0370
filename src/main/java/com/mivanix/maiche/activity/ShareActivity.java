/*
 * Share sheet that takes its title, text, links, image, analytics data and JavaScript callback
 * from Intent extras and hands them all to a ShareUtil. It shares to Weibo, QQ, WeChat or WeChat
 * Moments when the matching button is tapped. appendExtras is the writing side, filling an Intent
 * from a CallShareBean under the same keys onCreate reads. onCreate also decides whether share
 * taps are reported to statistics and, on API 23 and later, asks for a set of runtime permissions
 * through EasyPermissions. Activity results go to UMShareAPI, and onDestroy releases it before
 * letting ShareUtil finish.
 */
package com.mivanix.maiche.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.ShareUtil;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.webview.CallShareBean;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

@ViewContainer(useIoc = true)
public class ShareActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Created and fully configured in onCreate; onClick, onResume and onDestroy all use it, so it
     * has to exist before the activity resumes.
     */
    private ShareUtil shareUtil;
    /**
     * Copied from Intent extras in onCreate. A missing string extra is null, and wxAppId falls
     * back to Tool.getWXAppId when it is empty.
     */
    private String wxAppId, title, content, iconURL, linkURL, eventName, eventTagKeys, eventTagValues, picFilePath, callBackJS, shareId;
    private int iconResId;
    /**
     * Int flag from the IsImageShare extra, 0 when absent, passed to ShareUtil unchanged.
     */
    private int isImageShare;

    /**
     * Extra keys shared by appendExtras, which writes them, and onCreate, which reads them;
     * renaming one side breaks the pairing.
     */
    public static final String Name_Intent_title = "Title";
    public static final String Name_Intent_content = "Content";
    public static final String Name_Intent_iconURL = "IconURL";
    public static final String Name_Intent_linkURL = "LinkURL";
    public static final String Name_Intent_PicFilePath = "PicFilePath";
    public static final String Name_Intent_IconResId = "IconResId";
    public static final String Name_Intent_EventName = "EventName";
    public static final String Name_Intent_EventTagKeys = "EventTagKeys";
    public static final String Name_Intent_EventTagValues = "EventTagValues";
    public static final String Name_Intent_IsImageShare = "IsImageShare";
    public static final String Name_Intent_CallBackJS = "CallBackJS";
    public static final String Name_Intent_ShareId = "ShareId";
    public static final String Name_Intent_wxAppId = "wxAppId";

    @ViewComponent(clickEventSource = true)
    private ImageButton share_sina_btn, share_qq_btn, share_weixin_btn, share_circle_btn, share_tencent_btn;
    @ViewComponent(clickEventSource = true)
    private Button cancel_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mView = LayoutInflater.from(this).inflate(R.layout.share_layout, null);
        // Alpha 0 makes the inflated root's background fully transparent, so the screen behind
        // shows through around the share panel.
        mView.getBackground().setAlpha(0);
        setContentView(mView);

        wxAppId = getIntent().getStringExtra(Name_Intent_wxAppId);

        content = getIntent().getStringExtra(Name_Intent_content);
        title = getIntent().getStringExtra(Name_Intent_title);
        iconURL = getIntent().getStringExtra(Name_Intent_iconURL);
        linkURL = getIntent().getStringExtra(Name_Intent_linkURL);

        // A missing int extra reads as 0, so with no icon resource ShareUtil receives 0.
        iconResId = getIntent().getIntExtra(Name_Intent_IconResId, 0);
        eventName = getIntent().getStringExtra(Name_Intent_EventName);
        eventTagKeys = getIntent().getStringExtra(Name_Intent_EventTagKeys);
        eventTagValues = getIntent().getStringExtra(Name_Intent_EventTagValues);

        linkURL = getIntent().getStringExtra(Name_Intent_linkURL);
        picFilePath = getIntent().getStringExtra(Name_Intent_PicFilePath);

        isImageShare = getIntent().getIntExtra(Name_Intent_IsImageShare, 0);
        callBackJS = getIntent().getStringExtra(Name_Intent_CallBackJS);
        shareId = getIntent().getStringExtra(Name_Intent_ShareId);


        Logger.i("ShareActivity", "@@ title=" + title);
        Logger.i("ShareActivity", "@@ content=" + content);
        Logger.i("ShareActivity", "@@ iconURL=" + iconURL);
        Logger.i("ShareActivity", "@@ linkURL=" + linkURL);
        Logger.i("ShareActivity", "@@ picFilePath=" + picFilePath);
        Logger.i("ShareActivity", "@@ iconResId=" + iconResId);
        Logger.i("ShareActivity", "@@ eventName=" + eventName);
        Logger.i("ShareActivity", "@@ eventTagKeys=" + eventTagKeys);
        Logger.i("ShareActivity", "@@ eventTagValues=" + eventTagValues);
        Logger.i("ShareActivity", "@@ callBackJS=" + callBackJS);
        Logger.i("ShareActivity", "@@ shareId=" + shareId);

        // An empty or missing wxAppId extra is replaced by the id from Tool.getWXAppId.
        if (TextUtils.isEmpty(wxAppId)) {
            wxAppId = Tool.getWXAppId(this);
        }
        setStatusBarVisibility(false);

        shareUtil = new ShareUtil();
        shareUtil.setActivity(this);
        shareUtil.setTitle(title);
        shareUtil.setContent(content);
        shareUtil.setTargetUrl(linkURL);
        shareUtil.setPicUrl(iconURL);
        shareUtil.setPicFilePath(picFilePath);
        shareUtil.setPicResId(iconResId);
        shareUtil.setWxAppId(wxAppId);
        shareUtil.setIsImageShare(isImageShare);
        shareUtil.setCallBackJS(callBackJS);
        shareUtil.setEventName(eventName);
        shareUtil.setEventTagKeys(eventTagKeys);
        shareUtil.setEventTagValues(eventTagValues);
        shareUtil.setShareId(shareId);

        // Reporting needs all three event strings and the same number of comma-separated keys and
        // values. Keys "a,b" with values "1,2" turn it on; with "1" it stays off. split drops
        // trailing empty strings, so "1," counts as one value.
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(eventTagKeys) && !TextUtils.isEmpty(eventTagValues)) {
            eventKeys = eventTagKeys.split(",");
            eventValues = eventTagValues.split(",");

            if (eventKeys.length == eventValues.length) {
                isReport = true;
            }

        }


        // Runtime permission requests exist only from API 23, so nothing is asked on older
        // versions. The request is made only when at least one listed permission is missing, and
        // the answer returns through onRequestPermissionsResult under code 2000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS};
            if (!EasyPermissions.hasPermissions(
                    this, perms)) {
                EasyPermissions.requestPermissions(
                        this,
                        "\"示例应用\"" + "需要使用读取部分系统运行权限，是否允许？",
                        REQUESTCODE_PERMISSIONS_STATE, perms);
            }
        }
    }

    /**
     * Writes a CallShareBean into an Intent under the keys onCreate reads. PicFilePath,
     * IsImageShare and wxAppId are not written here, so onCreate sees null, 0 and an empty id
     * unless the caller adds them, and then takes the id from Tool.getWXAppId.
     */
    public static void appendExtras(Intent intentShare, CallShareBean shareBean) {
        intentShare.putExtra(Name_Intent_title, shareBean.title);
        intentShare.putExtra(Name_Intent_content, shareBean.content);
        intentShare.putExtra(Name_Intent_iconURL, shareBean.iconURL);
        intentShare.putExtra(Name_Intent_linkURL, shareBean.linkURL);

        intentShare.putExtra(Name_Intent_content, shareBean.content);

        intentShare.putExtra(Name_Intent_IconResId, shareBean.iconResId);
        intentShare.putExtra(Name_Intent_EventName, shareBean.eventName);
        intentShare.putExtra(Name_Intent_EventTagKeys, shareBean.eventTagKeys);
        intentShare.putExtra(Name_Intent_EventTagValues, shareBean.eventTagValues);
        intentShare.putExtra(Name_Intent_CallBackJS, shareBean.callBackJS);
        intentShare.putExtra(Name_Intent_ShareId, shareBean.shareId);
    }

    /**
     * Set only by onCreate when the event data passes the key/value count check; report does
     * nothing while it is false.
     */
    private boolean isReport = false;
    /**
     * Parallel arrays from splitting eventTagKeys and eventTagValues; they have equal length
     * whenever isReport is true.
     */
    private String[] eventKeys, eventValues;

    @Override
    public void setPageInfo() {

    }

    @Override
    public boolean isPullable(int direction, Object fragment) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each matched button shares first and then reports its channel name. The WeChat call
        // takes 0 for the weixin button and 1 for the circle button.
        if (v.equals(share_sina_btn)) {
            shareUtil.share2WB();
            report("weibo");

        } else if (v.equals(share_qq_btn)) {
            shareUtil.share2QQ();
            report("qq");

        } else if (v.equals(share_weixin_btn)) {
            shareUtil.share2WX(0);
            report("weixin");

        } else if (v.equals(share_circle_btn)) {
            shareUtil.share2WX(1);
            report("circle");

        } else if (v.equals(cancel_btn)) {
            finish();
        }

    }

    /**
     * Sends eventName with the parsed key and value arrays plus the channel, such as "qq", only
     * when isReport was set in onCreate.
     */
    private void report(final String channel) {
        if (isReport) {
            StatisticalCollection.collectShareDetail(eventName, eventKeys, eventValues, channel);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI after the base class handles it, whatever the
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any dialog ShareUtil has open each time the activity comes back to the
        // foreground.
        shareUtil.closeDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI instance for this activity, then lets ShareUtil finish its own
        // work.
        UMShareAPI.get(this).release();
        shareUtil.onFinish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity with the granted or denied permissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * As an instance field, it is already 2000 when onCreate passes it to requestPermissions, even
     * though it is declared lower in the class.
     */
    private final int REQUESTCODE_PERMISSIONS_STATE = 2000;

    /**
     * Both permission callbacks only delegate to the base class; nothing is retried here after a
     * denial.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
    }
}
