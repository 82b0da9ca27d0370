/*
 * Shows a local image picked for sending in a zoomable view and lets the user confirm or cancel
 * it. onCreate reads the "filePath" extra and chooses what to display: an existing preview file, a
 * newly saved smaller and rotated copy, or the original file. It then loads that path as a file
 * URI. onClick returns RESULT_OK with the original path, or RESULT_CANCELED.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.im.PhotoHelper;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.gesturezoomdraweeview.PhotoDraweeView;
import com.facebook.drawee.drawable.ScalingUtils;

@ViewContainer(useIoc = true)
public class InputAreaImagePreviewActivity extends BaseActivity {
    private Bitmap bitmap;
    private String filePath;
    @ViewComponent(id = R.id.iv_input_image_preview)
    private PhotoDraweeView ivPreview;
    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView ivCancel;
    @ViewComponent(clickEventSource = true, id = R.id.tv_input_image_preview_send)
    private TextView tvSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_area_image_preview);
        // Without a "filePath" extra nothing is loaded, and Send would return a null path.
        if (getIntent() != null && getIntent().hasExtra("filePath")) {
            filePath = getIntent().getStringExtra("filePath");
            ivPreview.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            String pPath = filePath;
            // If a preview file already exists for this image, it is reused and the decode, rotate
            // and save steps below are skipped.
            if (PhotoHelper.isPreviewImageFileExist(this, filePath)) {
                pPath = PhotoHelper.getPreviewImagePath(this, filePath);
            } else {
                int[] wh = PhotoHelper.getImageWidthAndHeight(filePath);
                int[] lengs = PhotoHelper.getFitImageLength(this);
                // A smaller copy is written only when PhotoHelper reports a scale above 1 for the
                // image size against the fit lengths; otherwise pPath stays the original file.
                if (PhotoHelper.getPreviewImageScale(wh[0], wh[1], lengs[0], lengs[1]) > 1) {
                    Bitmap bitmap = PhotoHelper.getFitBitmap(this, filePath);
                    int degree = Tool.getBitmapDegree(filePath);
                    // The rotation from Tool.getBitmapDegree is saved into the copy, because the
                    // copy is what gets displayed.
                    if (degree > 0) {
                        bitmap = Tool.rotateBitmapByDegree(bitmap, degree);
                    }
                    pPath = PhotoHelper.getPreviewImagePath(this, filePath);
                    PhotoHelper.saveBitmap(bitmap, pPath);
                    // The decoded bitmap is recycled right after saving, because display uses only
                    // the saved file's path.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            Uri uri = Uri.parse("file://" + pPath);
            ivPreview.setPhotoUri(uri);
        }
    }

    @Override
    public void setPageInfo() {

    }

    @Override
    public void onClick(View v) {
        // Taps flagged by Tool.isFastDoubleClick are ignored, so a quick double tap cannot finish
        // or send twice.
        if (!Tool.isFastDoubleClick()) {
            if (v == ivCancel) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (v == tvSend) {
                Intent intent = new Intent();
                // The original filePath is returned, not the preview copy that was displayed.
                intent.putExtra("filePath", filePath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
