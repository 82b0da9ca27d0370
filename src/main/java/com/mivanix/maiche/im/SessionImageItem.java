/*
 * Builds the chat bubble for an image message, either received (left) or sent (right), and sizes
 * it to the picture's aspect ratio. initView prefers the thumbnail URL and falls back to the
 * download URL. A local path has its bounds read from disk. A remote URL with unknown size is
 * fetched once through ImageUtil, and the result reaches showImge through the handler. showImge
 * fits the image view and its progress shade into a box capped by defaultWidth, with minLength as
 * the floor for the short side. The fields width, height and msendState are shared across these
 * calls, and img_shade is only assigned in initView, so a left or right view must be built before
 * changeSendState or reSendMsg runs.
 */
package com.mivanix.maiche.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MessageImageDetailActivity;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.beltatix.im.sdk.bean.IMSDKSessionImgBean;

import java.io.File;

public class SessionImageItem extends OnlineCounselorSessionItem {
    private SimpleDraweeView img_session_message_image;
    private RelativeLayout layout_session_message, img_shade;
    private TextView tv_sending_progressBar;
    /**
     * Set by getLeftView or getRightView just before initView; on the left the shade is never
     * shown.
     */
    private boolean isLeft = false;
    private Context context;
    private String imgurl;
    private View messageImageLeftView, messageImageRightView;
    /**
     * Pixel size of the source picture; zero or negative means not yet known. Once set, a later
     * initView skips decoding or fetching.
     */
    private int width, height;
    private int minLength;
    private int defaultWidth;

    /**
     * Last value passed to changeSendState. It starts at 0, which is neither -1 nor 100, so a
     * right-side bubble shows the shade until a state arrives.
     */
    private int msendState = 0;

    @Override
    public View getLeftView(Context context, LayoutInflater inflater) {
        this.context = context;
        isLeft = true;
        return initView(context, inflater);
    }

    @Override
    public View getRightView(Context context, LayoutInflater inflater) {
        this.context = context;
        isLeft = false;
        return initView(context, inflater);
    }

    @Override
    public int getLeftMsgCoverResId() {
        return R.drawable.bg_online_msg_left_noborder;

    }

    @Override
    public int getRightMsgCoverResId() {
        return R.drawable.bg_online_msg_right_noborder;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void changeSendState(int sendState, View msgView) {

        msendState = sendState;
        // -1 and 100 are handled alike and hide the shade; any other value shows it with a
        // percentage, so 45 becomes "45%".
        if (sendState == -1 || sendState == 100) {

            img_shade.setVisibility(View.GONE);
            return;
        } else {
            img_shade.setVisibility(View.VISIBLE);

            tv_sending_progressBar.setText(sendState + "%");

        }
    }

    @Override
    public void onMsgClick(View v) {
        IMSDKSessionImgBean sessionImgBean = (IMSDKSessionImgBean) sessionObj;
        String downloadUrl = sessionImgBean.getData().getDownload_url();
        // Nothing opens when the download URL is empty, even if a thumbnail or local path is
        // shown.
        if(!TextUtils.isEmpty(downloadUrl)) {
            Intent intent = new Intent(v.getContext(), MessageImageDetailActivity.class);
            intent.putExtra("imgurl", downloadUrl);
            intent.putExtra("thumbnail", sessionImgBean.getData().getThumbnail_url());
            v.getContext().startActivity(intent);
            // The zoom transition needs an Activity; for any other context the activity still
            // starts with the default animation.
            if (v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).overridePendingTransition(R.anim.zoom_enter, R.anim.none);
            }
        }
    }

    /**
     * 本条对话，发送进度条是否可用
     */
    @Override
    public boolean isSendProgrossViewUsable() {
        return false;
    }

    @Override
    public void reSendMsg() {
        // Only sent (right) bubbles carry a shade, so the shade is set again from the last
        // msendState before delegating.
        if (!isLeft) {
            if (msendState == -1 || msendState == 100) {

                img_shade.setVisibility(View.GONE);
            } else {
                tv_sending_progressBar.setText(msendState + "%");

                img_shade.setVisibility(View.VISIBLE);
            }
        }
        super.reSendMsg();
    }

    public View initView(Context context, LayoutInflater inflater) {

        // Both dimensions are read again on every build, so showImge always uses the current
        // resources.
        defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.margin_280dp);
        minLength=context.getResources().getDimensionPixelSize(R.dimen.margin_80dp);

        IMSDKSessionImgBean sessionImgBean = (IMSDKSessionImgBean) getSessionObj();
        imgurl = sessionImgBean.getData().getThumbnail_url();
        // A message that has no thumbnail shows the full download URL instead.
        if( TextUtils.isEmpty(imgurl) ){
            imgurl = sessionImgBean.getData().getDownload_url();
        }

        Logger.i("SessionImageItem","@@ url="+sessionImgBean.getData().getDownload_url()+", thumb="+sessionImgBean.getData().getThumbnail_url());

        View messageImageView = inflater.inflate(R.layout.session_image_item_layout, null);

        layout_session_message = (RelativeLayout) messageImageView
                .findViewById(R.id.layout_session_message);
        img_session_message_image = (SimpleDraweeView) messageImageView.findViewById(R.id.img_session_message_image);
        img_shade = (RelativeLayout) messageImageView.findViewById(R.id.img_shade);
        tv_sending_progressBar = (TextView) messageImageView
                .findViewById(R.id.tv_sending_progressBar);

        if (!TextUtils.isEmpty(imgurl)) {
            if (!imgurl.toLowerCase().startsWith("http://") && !imgurl.toLowerCase().startsWith("https://")) {// 文件路径
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels.
                // If decoding fails, those stay negative and showImge falls back to a square of
                // defaultWidth.
                options.inJustDecodeBounds = true;
                File file = new File(imgurl);
                // A path that does not exist or is not a regular file shows no image and leaves
                // the bubble empty.
                if (file != null && file.exists() && file.isFile() && null != img_session_message_image) {
                    if (width <= 0 || height <= 0) {
                        BitmapFactory.decodeFile(imgurl, options);
                        width = options.outWidth;
                        height = options.outHeight;

                    }
                    showImge("file://" + imgurl);
                }
            } else {
                if (width > 0 && height > 0) {
                    showImge(imgurl);
                } else {
                    // The bitmap is only used to learn its size; showImge later loads the picture
                    // again by URL through BitmapHelp. If the load fails, only a log entry is
                    // written and no image is set.
                    ImageUtil.loadBitMap(MaiCheApplication.mApp, imgurl, new ImageUtil.ImageLoadCallBack() {
                        @Override
                        public void onSucess(Bitmap bitmap) {
                            if (bitmap != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                // The bitmap goes through the handler instead of being used here,
                                // so the view changes run on the handler's thread. imgurl is the
                                // field's value when the callback runs.
                                msg.obj = new Object[]{bitmap, imgurl};
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                            Logger.i("SessionImageItem","@@ SessionImageItem图片加载失败 imgurl="+imgurl);
                            e.printStackTrace();
                        }
                    });
                }
            }
        }

        return messageImageView;
    }

    private void showImge(String imageUrl) {
        // A missing size becomes defaultWidth by defaultWidth, which gives the largest square
        // bubble.
        if(width<=0){
            width=defaultWidth;
        }
        if(height<=0){
            height=defaultWidth;
        }
        if (img_session_message_image != null) {
            if (isLeft) {
                img_shade.setVisibility(View.GONE);
            } else {
                if (msendState == 100 || msendState == -1) {
                    img_shade
                            .setVisibility(View.GONE);
                } else {
                    img_shade
                            .setVisibility(View.VISIBLE);
                }
            }
            ViewGroup.LayoutParams layoutParams = img_session_message_image.getLayoutParams();
            ViewGroup.LayoutParams shadelayoutParams = img_shade.getLayoutParams();
            // The long side is capped at defaultWidth, and the short side keeps the ratio but is
            // not allowed below minLength. With defaultWidth 840 and minLength 240, a 1000x500
            // image gives 840x420, while a 300x1200 image gives 240x840 because the computed 210
            // is raised to 240.
            if (width >= height) {
                layoutParams.width = Math.min(defaultWidth, width);
                layoutParams.height = Math.max(layoutParams.width * height / width, minLength);
            } else {
                layoutParams.height = Math.min(defaultWidth, height);
                layoutParams.width = Math.max(layoutParams.height * width / height, minLength);
            }
            img_session_message_image.setLayoutParams(layoutParams);
            img_session_message_image.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

            img_session_message_image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            // The shade copies the image's final size so it covers exactly the picture area.
            shadelayoutParams.width = layoutParams.width;
            shadelayoutParams.height = layoutParams.height;
            img_shade.setLayoutParams(shadelayoutParams);

            BitmapHelp.display(img_session_message_image,imageUrl);
        }
    }

    /**
     * Created when the item is constructed, so it is bound to that thread's looper. Only what == 1
     * is handled, and it carries {Bitmap, String}; its dimensions replace width and height before
     * the view is sized.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Object[] objs = (Object[]) msg.obj;
                    Bitmap bitmap = (Bitmap) objs[0];
                    String imageUrl = (String) objs[1];
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    showImge(imageUrl);
                    break;
            }
        }

    };
}
