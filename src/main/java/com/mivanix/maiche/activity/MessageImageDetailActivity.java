/*
 * Full-screen viewer for one message image, whose source comes from the "imgurl" and "thumbnail"
 * intent extras. The thumbnail is shown first. An http(s) image is then taken from Fresco's main
 * disk cache when present, or downloaded and re-read from that cache through the handler. A local
 * path is shown directly. Every display path ends in showPreviewImage, which may first write a
 * downscaled preview file, then sets isDownloaded. That flag enables the long-press save dialog
 * and suppresses the network load, and any tap closes the screen with a zoom-out animation.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.activity.BaseCommonActivity;
import com.mivanix.maiche.R;
import com.mivanix.maiche.im.PhotoHelper;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.PicOperationDialog;
import com.mivanix.maiche.view.gesturezoomdraweeview.OnPhotoTapListener;
import com.mivanix.maiche.view.gesturezoomdraweeview.OnViewTapListener;
import com.mivanix.maiche.view.gesturezoomdraweeview.PhotoDraweeView;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import java.io.File;

public class MessageImageDetailActivity extends BaseCommonActivity {

    private PhotoDraweeView photo_drawee_view;
    private Bitmap bitmap;
    private String imgurl;
    private String thumbnail;
    /**
     * Becomes true only inside showPreviewImage; gates both the save dialog and the network
     * download below.
     */
    private boolean isDownloaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_image_detail);
        Intent intent = getIntent();
        imgurl = intent.getStringExtra("imgurl");
        thumbnail = intent.getStringExtra("thumbnail");
        photo_drawee_view = (PhotoDraweeView) findViewById(R.id.photo_drawee_view);
        // Photo taps and taps on the empty area around it both call finish, so any single tap
        // dismisses the viewer.
        photo_drawee_view.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        // Until an image has been displayed the long press does nothing, yet it still returns true
        // so the event is consumed.
        photo_drawee_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isDownloaded) {
                    final PicOperationDialog dialog = PicOperationDialog.getDialog(MessageImageDetailActivity.this, true);
                    dialog.setOnFixListener(new PicOperationDialog.OnFixClickListener() {
                        @Override
                        public void OnConfrim() {
                            Tool.saveImageToGallery(MessageImageDetailActivity.this, imgurl);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                return true;
            }
        });
        // 空白处点击
        photo_drawee_view.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        photo_drawee_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        GenericDraweeHierarchy hierarchy;
        hierarchy = photo_drawee_view.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The thumbnail acts as a placeholder; a parse failure is only printed, leaving the view
        // blank until the full image arrives.
        if (!TextUtils.isEmpty(thumbnail)) {
            try {
                Uri uri = Uri.parse(thumbnail);
                photo_drawee_view.setPhotoUri(uri);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(imgurl)) {
            if (imgurl.toLowerCase().startsWith("http://")
                    || imgurl.toLowerCase().startsWith("https://")) {
                // http url
                FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory()
                        .getMainFileCache().getResource(new SimpleCacheKey(imgurl));
                if (resource != null) {
                    File bitmapfile = resource.getFile();
                    if (bitmapfile != null && bitmapfile.exists()) {
                        showPreviewImage(bitmapfile.getPath());
                    }
                }

                // A cache hit above has already set isDownloaded, so the download runs only when
                // nothing was displayed from cache.
                if (!isDownloaded) {
                    ImageUtil.loadBitMap(MaiCheApplication.mApp, imgurl, new ImageUtil.ImageLoadCallBack() {
                        @Override
                        public void onSucess(Bitmap bm) {
                            if (bm != null) {
                                // The bitmap itself is not passed on; the message only tells the
                                // handler to look the URL up in the disk cache again.
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            // On failure only a log line is written; the thumbnail stays, and
                            // saving remains unavailable because isDownloaded stays false.
                            Logger.i("MessageImageDetailActivity", "@@ 图片加载失败 imgurl=" + imgurl);
                            throwable.printStackTrace();
                        }
                    });
                }
            }
            else {
                String tempUrl = imgurl;
                if (imgurl.toLowerCase().startsWith("file://")) {
                    tempUrl = imgurl.substring("file://".length());
                }
                else {
                    imgurl = "file://" +imgurl;
                }
                showPreviewImage(tempUrl);
            }
        }
    }

    /**
     * Created on the activity's thread, so handleMessage runs there and can update the view after
     * the download callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // http 图片下载完成
                    FileBinaryResource resource = (FileBinaryResource) Fresco
                            .getImagePipelineFactory().getMainFileCache()
                            .getResource(new SimpleCacheKey(imgurl));
                    if (resource != null) {
                        File bitmapfile = resource.getFile();
                        if (bitmapfile != null && bitmapfile.exists()) {
                            showPreviewImage(bitmapfile.getPath());
                        }
                    }
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    public void setPageInfo() {
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish makes every exit route, including both tap listeners, play the
        // zoom_exit animation.
        overridePendingTransition(R.anim.none, R.anim.zoom_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Expects a plain filesystem path without a scheme. An existing preview file is reused.
     * Otherwise the image size is compared with the fit lengths, and a scale above 1 causes a
     * downscaled, rotation-corrected copy to be saved as the preview. Any other scale shows the
     * original file unchanged.
     */
    private void showPreviewImage(String filePath) {
        String pPath = filePath;
        // 没有预览图时，原图过大则生成预览图，否则直接显示原图
        if (!PhotoHelper.isPreviewImageFileExist(this, filePath)) {
            // wh supplies the image's two dimensions, which are passed with the two fit lengths to
            // compute an integer scale.
            int[] wh = PhotoHelper.getImageWidthAndHeight(filePath);
            int[] lengs = PhotoHelper.getFitImageLength(this);
            int scale = PhotoHelper.getPreviewImageScale(wh[0], wh[1], lengs[0], lengs[1]);
            // 原图过大需要缩小
            if (scale > 1) {
                Bitmap bmp = PhotoHelper.getFitBitmap(this, filePath);
                // Rotation is applied only for a positive angle read from the file, so the saved
                // preview is upright.
                int angle = Tool.getBitmapDegree(filePath);
                if (angle > 0) {
                    bmp = Tool.rotateBitmapByDegree(bmp, angle);
                }
                pPath = PhotoHelper.getPreviewImagePath(this, filePath);
                PhotoHelper.saveBitmap(bmp, pPath);
                // Recycling here is possible because the view loads the preview from disk, not
                // from this bitmap.
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        } else {
            pPath = PhotoHelper.getPreviewImagePath(this, filePath);
        }
        Uri uri = Uri.parse("file://" + pPath);
        photo_drawee_view.setPhotoUri(uri);
        isDownloaded = true;
    }
}
