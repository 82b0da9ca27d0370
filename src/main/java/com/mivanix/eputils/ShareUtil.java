/*
 * Shares a title, text, link and image through the Umeng social library to the WEIXIN,
 * WEIXIN_CIRCLE, SINA and QQ platforms, then reports the outcome to other code over EventBus. A
 * caller sets the activity and the share fields through the setters, then calls one share method.
 * Each share method builds a ShareAction, gets its picture from getUMImage and attaches a fresh
 * UMShareListenerImpl. The listener shows a progress dialog on start and dismisses it on every
 * outcome. It then posts a callback bean whose success flag is "1" or "0". A bitmap decoded from a
 * file stays in tempBitmap until onFinish recycles it.
 */
package com.mivanix.eputils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.mivanix.eputils.bean.DoShareFromH5CallBackParamBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.simple.eventbus.EventBus;

public class ShareUtil {

    public static final int Share_Flag_WEIXIN = 0;
    public static final int Share_Flag_WEIXIN_CIRCLE = 1;

    private Activity activity;
    private String content;
    private String picFilePath;
    private String picUrl;
    private int picResId;
    private String targetUrl;
    private String title;
    private String wxAppId;
    /**
     * Any nonzero value shares only the picture, with no link.
     */
    private int isImageShare;//是否以图片形式分享，0表示以网页形式分享

    private String callBackJS;
    private String eventName;
    private String eventTagKeys;
    private String eventTagValues;
    private String shareId;
    /**
     * Holds the bitmap most recently passed to a UMImage from picFilePath, so onFinish can recycle
     * it.
     */
    private Bitmap tempBitmap;

    /**
     * Created in the listener's onStart and dismissed by closeDialog; it stays null until a share
     * has started.
     */
    private ProgressDialog dialog;

    /**
     * Picks the image source in priority order: file path, then URL, then a resource id above
     * zero. It returns null when none is set or the file cannot be decoded. newWidth of zero or
     * less keeps the decoded size, and a positive newWidth only shrinks wider images, never
     * enlarges them.
     */
    private UMImage getUMImage(int newWidth) {
        UMImage umImage = null;
        if (!TextUtils.isEmpty(picFilePath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(picFilePath);
            if (bitmap != null) {
                tempBitmap = bitmap;
                if (newWidth > 0) {
                    //需要对图片的尺寸调整
                    try {
                        if (bitmap.getWidth() > newWidth) {
                            Logger.i("ShareUtil", "@@ bitmap.width=" + bitmap.getWidth());
                            Logger.i("ShareUtil", "@@ bitmap.height=" + bitmap.getHeight());
                            Logger.i("ShareUtil", "@@ newWidth=" + newWidth);
                            // The same factor is applied to both axes, so the aspect ratio is
                            // kept: a 1600x1200 file with newWidth 800 gives scale 0.5 and an
                            // 800x600 bitmap.
                            float scale = ((float) newWidth) / bitmap.getWidth();
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            // Because the image is wider than newWidth, scale is below 1, so
                            // createBitmap returns a new bitmap and the decoded one can be
                            // recycled.
                            tempBitmap.recycle();
                            tempBitmap = newBitmap;
                            bitmap = tempBitmap;
                        }
                    } catch (Exception e) {
                        // If scaling throws before the swap, bitmap still refers to the unscaled
                        // decode, and that is what gets shared.
                        e.printStackTrace();
                    }
                }
                umImage = new UMImage(activity, bitmap);
            }
        } else if (!TextUtils.isEmpty(picUrl)) {
            umImage = new UMImage(activity, picUrl);
        } else if (picResId > 0) {
            umImage = new UMImage(activity, picResId);
        }
        return umImage;
    }

    /**
     * Share_Flag_WEIXIN sends to a single chat, and any other flag value goes to WEIXIN_CIRCLE. If
     * the client is missing or too old, an alert is shown and the method returns before any
     * listener exists, so no event is posted.
     */
    public void share2WX(int shareFlag) {
        UMShareAPI shareAPI = UMShareAPI.get(activity);
        boolean installApp = shareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
        boolean supportWX = shareAPI.isSupport(activity, SHARE_MEDIA.WEIXIN);
        if (!installApp || !supportWX) {//判断有没有微信或者版本过低
            PopupUtil.createAlertDialog(activity, "错误", "未安装微信或微信版本过低", "好");
            return;
        }
        if (shareFlag == Share_Flag_WEIXIN) {//分享微信好友
            ShareAction shareAction = new ShareAction(activity)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(new UMShareListenerImpl());
            if (isImageShare == 0) {
                UMWeb umWeb = new UMWeb(targetUrl);
                umWeb.setTitle(title);
                // Chat shares use the image at its decoded size (newWidth 0), while circle shares
                // below are limited to 800 pixels wide.
                umWeb.setThumb(getUMImage(0));
                umWeb.setDescription(content);
                shareAction.withMedia(umWeb)
                        .withText(content);
            } else {
                shareAction.withMedia(getUMImage(0));
            }
            shareAction.share();
        } else {//分享朋友圈
            ShareAction shareAction = new ShareAction(activity)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withText(content)
                    .setCallback(new UMShareListenerImpl());
            if (isImageShare == 0) {
                UMWeb umWeb = new UMWeb(targetUrl);

                // Circle shares show only a title, so title and content are merged: title "A" and
                // content "B" give "A B", and an empty title gives just "B".
                String title_str = TextUtils.isEmpty(title) ? "" : title + " ";
                umWeb.setTitle(title_str + (TextUtils.isEmpty(content) ? "" : content));//分享到朋友圈只有title，没有content
                umWeb.setThumb(getUMImage(800));

                umWeb.setDescription(content);
                shareAction.withMedia(umWeb)
                        .withText(content);
            } else {
                shareAction.withMedia(getUMImage(800));
            }
            shareAction.share();
        }
    }

    /**
     * Unlike the other targets, it does no install or support check before sharing. All text goes
     * into one string: title "T", content "C" and targetUrl "U" give "T C U ". getUMImage(800) may
     * pass a null image when no picture source is set.
     */
    public void share2WB() {
        String t_str = !TextUtils.isEmpty(title) ? (title + " ") : "";
        String c_str = !TextUtils.isEmpty(content) ? content : "";
        String l_str = !TextUtils.isEmpty(targetUrl) ? (" " + targetUrl + " ") : "";
        String text_str = t_str + c_str + l_str;
        ShareAction shareAction = new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.SINA)
                .withText(text_str)
                .setCallback(new UMShareListenerImpl())
                .withMedia(getUMImage(800));
        shareAction.share();
    }

    /**
     * A missing or outdated QQ client shows a toast rather than an alert and returns without
     * posting an event.
     */
    public void share2QQ() {
        UMShareAPI shareAPI = UMShareAPI.get(activity);
        boolean installApp = shareAPI.isInstall(activity, SHARE_MEDIA.QQ);
        boolean supportWX = shareAPI.isSupport(activity, SHARE_MEDIA.QQ);
        if (!installApp || !supportWX) {//判断有没有QQ或者版本过低
            PopupUtil.showToast(activity, "未安装手机QQ客户端或软件版本过低");
            return;
        }
        ShareAction shareAction = new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(new UMShareListenerImpl());
        // The web form carries title and description inside the UMWeb, so text is attached only
        // for the image form.
        if (isImageShare == 0) {
            UMWeb umWeb = new UMWeb(targetUrl);
            umWeb.setTitle(title);
            umWeb.setThumb(getUMImage(0));
            umWeb.setDescription(content);
            shareAction.withMedia(umWeb);
        } else {
            shareAction.withMedia(getUMImage(0))
                    .withText(content);
        }
        shareAction.share();
    }

    /**
     * Copies the callback fields set by the caller into the bean. isSuccess is "1" after a
     * successful share and "0" after an error or cancel. Subscribers receive it only if they
     * listen on the same tag string.
     */
    private void doEventPost(String isSuccess) {
        DoShareFromH5CallBackParamBean paramBean = new DoShareFromH5CallBackParamBean();
        paramBean.sucess = isSuccess;
        paramBean.eventName = this.eventName;
        paramBean.eventTagKeys = this.eventTagKeys;
        paramBean.eventTagValues = this.eventTagValues;
        paramBean.callBackJS = this.callBackJS;
        paramBean.shareId = this.shareId;

        EventBus.getDefault().post(paramBean, "OnDoShareFromH5CallBack_Event");
    }

    /**
     * A new instance is created per share, but all instances write to the outer dialog field.
     */
    private class UMShareListenerImpl implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            dialog = PopupUtil.createProgressDialog(activity, "请稍候...", true);
            PopupUtil.showDialog(activity, dialog);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            closeDialog();
            // A WEIXIN_FAVORITE result only shows a toast and posts no event.
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                PopupUtil.showToast(activity, "收藏成功");
            } else {
                PopupUtil.showToast(activity, "分享成功");
                doEventPost("1");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            closeDialog();
            // The library may report an error without a throwable.
            if (throwable != null) {
                throwable.printStackTrace();
            }
            PopupUtil.showToast(activity, "分享失败");
            doEventPost("0");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            closeDialog();
            PopupUtil.showToast(activity, "分享取消");
            doEventPost("0");
        }
    }

    /**
     * Passes whatever dialog the last onStart created, or null if none has run.
     */
    public void closeDialog() {
        PopupUtil.dismissDialog(activity, dialog);
    }

    /**
     * Call only after sharing has completed, because the UMImage built from tempBitmap may still
     * read it. The field is not cleared, so the bitmap must not be reused afterwards.
     */
    public void onFinish() {
        try {
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Must be set before any share method, since all of them build their API and actions from it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicFilePath() {
        return picFilePath;
    }

    public void setPicFilePath(String picFilePath) {
        this.picFilePath = picFilePath;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getPicResId() {
        return picResId;
    }

    public void setPicResId(int picResId) {
        this.picResId = picResId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public int getIsImageShare() {
        return isImageShare;
    }

    public void setIsImageShare(int isImageShare) {
        this.isImageShare = isImageShare;
    }

    public String getCallBackJS() {
        return callBackJS;
    }

    public void setCallBackJS(String callBackJS) {
        this.callBackJS = callBackJS;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventTagKeys() {
        return eventTagKeys;
    }

    public void setEventTagKeys(String eventTagKeys) {
        this.eventTagKeys = eventTagKeys;
    }

    public String getEventTagValues() {
        return eventTagValues;
    }

    public void setEventTagValues(String eventTagValues) {
        this.eventTagValues = eventTagValues;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }
}
