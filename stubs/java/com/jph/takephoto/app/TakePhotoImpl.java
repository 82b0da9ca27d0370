// Replacement for com.jph.takephoto.app.TakePhotoImpl (TakePhoto library): starts the system camera (ACTION_IMAGE_CAPTURE) or gallery
// (ACTION_PICK), then, off the main thread, copies a picked image to a file, turns it upright by its EXIF orientation if asked,
// compresses it as configured, and reports the files to the TakeResultListener on the main thread.
package com.jph.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int RC_CAPTURE = 1003;
    private static final int RC_PICK = 1005;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private TakePhotoOptions options;
    private Uri outPutUri;
    private String capturePath;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        outPutUri = savedInstanceState.getParcelable("takephoto_outPutUri");
        capturePath = savedInstanceState.getString("takephoto_capturePath");
        compressConfig = (CompressConfig) savedInstanceState.getSerializable("takephoto_compressConfig");
        showCompressDialog = savedInstanceState.getBoolean("takephoto_showCompressDialog");
        options = (TakePhotoOptions) savedInstanceState.getSerializable("takephoto_options");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takephoto_outPutUri", outPutUri);
        outState.putString("takephoto_capturePath", capturePath);
        outState.putSerializable("takephoto_compressConfig", compressConfig);
        outState.putBoolean("takephoto_showCompressDialog", showCompressDialog);
        outState.putSerializable("takephoto_options", options);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.options = options;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Uri target = outPutUri;
        capturePath = null;
        if ("file".equals(outPutUri.getScheme())) {
            File file = new File(outPutUri.getPath());
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            capturePath = file.getPath();
            // From API 24 a file: uri may not leave the app; a FileProvider declared as <package>.fileprovider is used when present.
            String authority = activity.getPackageName() + ".fileprovider";
            if (Build.VERSION.SDK_INT >= 24 && activity.getPackageManager().resolveContentProvider(authority, 0) != null) {
                target = FileProvider.getUriForFile(activity, authority, file);
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, RC_CAPTURE);
    }

    @Override
    public void onPickFromGallery() {
        // This always opens the system picker and never reads the own-gallery choice in
        // TakePhotoOptions, while the library can open its own picker instead.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, RC_PICK);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(null), "没有找到可用的相机或相册");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_PICK) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        final boolean fromCamera = requestCode == RC_CAPTURE;
        final Uri source = fromCamera ? outPutUri : data == null ? null : data.getData();
        if (source == null) {
            listener.takeFail(new TResult(null), "没有获取到照片");
            return;
        }
        final CompressConfig config = compressConfig;
        final boolean correct = options != null && options.isCorrectImage();
        final ProgressDialog dialog = config != null && showCompressDialog ? ProgressDialog.show(activity, null, "正在压缩照片...") : null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                TImage image = null;
                String error = null;
                try {
                    image = process(source, fromCamera ? capturePath : null, fromCamera, correct, config);
                } catch (Exception e) {
                    error = e.toString();
                }
                final TImage result = image;
                final String msg = error;
                main.post(new Runnable() {
                    public void run() {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        if (result != null) listener.takeSuccess(new TResult(result));
                        else listener.takeFail(new TResult(null), msg);
                    }
                });
            }
        }, "TakePhoto").start();
    }

    private TImage process(Uri source, String path, boolean fromCamera, boolean correct, CompressConfig config) throws IOException {
        if (path == null) {
            if ("file".equals(source.getScheme())) {
                path = source.getPath();
            } else {
                File copy = new File(cacheDir(), System.currentTimeMillis() + ".jpg");
                InputStream in = activity.getContentResolver().openInputStream(source);
                if (in == null) throw new IOException("cannot open " + source);
                write(in, copy);
                path = copy.getPath();
            }
        }
        if (!new File(path).isFile()) throw new IOException("no image at " + path);
        if (correct) rotateUpright(path);
        TImage image = new TImage(path, fromCamera ? TImage.FromType.CAMERA : TImage.FromType.OTHER);
        if (config != null) {
            image.setCompressPath(compress(path, config));
            if (fromCamera && !config.isEnableReserveRaw() && !path.equals(image.getCompressPath())) new File(path).delete();
        }
        return image;
    }

    private File cacheDir() {
        File dir = new File(activity.getCacheDir(), "takephoto_cache");
        dir.mkdirs();
        return dir;
    }

    private static void write(InputStream in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } finally {
            os.close();
            in.close();
        }
    }

    private static void rotateUpright(String path) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        OutputStream os = new FileOutputStream(path);
        try {
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } finally {
            os.close();
        }
    }

    /** Scales the image into the configured bounds and lowers the JPEG quality until it fits the size limit. */
    private String compress(String path, CompressConfig config) throws IOException {
        // LubanOptions only supplies the limits for this scale-and-quality loop; the library hands
        // them to the Luban compressor instead.
        LubanOptions luban = config.getLubanOptions();
        int maxW = luban != null ? luban.getMaxWidth() : config.getMaxPixel();
        int maxH = luban != null ? luban.getMaxHeight() : config.getMaxPixel();
        int maxSize = luban != null ? luban.getMaxSize() : config.getMaxSize();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) throw new IOException("not an image: " + path);
        boolean fitsBounds = (maxW <= 0 || o.outWidth <= maxW) && (maxH <= 0 || o.outHeight <= maxH);
        if (fitsBounds && (maxSize <= 0 || new File(path).length() <= maxSize)) return path;
        float scale = 1f;
        if (maxW > 0) scale = Math.min(scale, maxW / (float) o.outWidth);
        if (maxH > 0) scale = Math.min(scale, maxH / (float) o.outHeight);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= o.outWidth * scale && o.outHeight / (sample * 2) >= o.outHeight * scale) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap == null) throw new IOException("cannot decode " + path);
        int w = Math.max(1, Math.round(o.outWidth * scale)), h = Math.max(1, Math.round(o.outHeight * scale));
        if (bitmap.getWidth() > w || bitmap.getHeight() > h) bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (maxSize > 0 && bos.size() > maxSize && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        File out = new File(cacheDir(), "compress_" + new File(path).getName());
        OutputStream os = new FileOutputStream(out);
        try {
            bos.writeTo(os);
        } finally {
            os.close();
        }
        return out.getPath();
    }
}
