// Replacement for com.jph.takephoto.app.TakePhoto (TakePhoto library): take a photo or pick one from the gallery, optionally
// compressed, handed back through TakeResultListener.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

public interface TakePhoto {
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Opens the camera; the photo is written to outPutUri. */
    void onPickFromCapture(Uri outPutUri);

    /** Opens the system gallery picker. */
    void onPickFromGallery();

    /** config null: no compression. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
