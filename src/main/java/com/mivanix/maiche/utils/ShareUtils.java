/*
 * Sends share content either to WeChat or through the Umeng social service. share2WX builds a
 * web-page message that points at the share_wx_tourl resource and sends it to a chat or to the
 * timeline. If the installed client reports too low an API level, share2WX shows an error instead.
 * share2WB sets text and an image on a social controller, posts them to the given media, and shows
 * a toast when the post starts.
 */
package com.mivanix.maiche.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.mivanix.maiche.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class ShareUtils {

    /**
     * 分享到微信
     *
     * @param context
     * @param flag    微信分享类型（0，代表分享给好友，1，代表分享朋友圈）
     * @param content
     */
    public static void share2WX(Context context, int flag, String content,Bitmap bitmapIcon) {

        //注册微信API
        String WX_APP_ID = Tool.getWXAppId(context);
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        // The client's reported API level is compared against a fixed threshold; below it, nothing
        // is registered or sent.
        boolean isPaySupported = api.getWXAppSupportAPI() >= 553779201;
        //支付接口支持标志
        if (isPaySupported) {
            api.registerApp(WX_APP_ID);
            //初始化一个 WXWebpageObject
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = Tool.getString(R.string.share_wx_tourl);//所分享得url
            // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // flag 0 uses the share_title resource as the title and targets a chat. Any other
            // value, not only 1, reuses content as the title and targets the timeline.
            if (flag == 0) {
                msg.title = Tool.getString(R.string.share_title);
            } else {
                msg.title = content;
            }
            msg.description = content; // 发送的消息描述
            if(bitmapIcon != null){
                msg.setThumbImage(bitmapIcon); //设置缩略图
            }
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id for this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene =flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            // An alert dialog needs an Activity, so any other context gets a toast instead.
            if(context instanceof  Activity) {
                Tool.createAlertDialog((Activity) context, "错误",
                        "未安装微信或微信版本过低，请安装微信5.0以上版本", "好");
            }else {
                Tool.showToast(context,"未安装微信或微信版本过低，请安装微信5.0以上版本");
            }
        }
    }

    /**
     * 分享到微博
     *
     * @param context
     * @param media
     * @param content
     * @param iconBitmap
     */
    public static void share2WB(Context context, SHARE_MEDIA media, String content, final Bitmap iconBitmap) {

        //分享SDK
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // Content and image are both set on the controller before postShare sends them to media.
        mController.setShareContent(content);//分享的内容
        mController.setShareMedia(new UMImage(context, iconBitmap));
        mController.postShare(context, media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Toast.makeText(context, "开始分享", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
            }
        });

    }
}
