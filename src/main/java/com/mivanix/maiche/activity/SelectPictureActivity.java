/*
 * onCreate starts a system chooser for images, and onActivityResult receives the chosen URI and
 * passes it to copyToCache. The returned path, or null on any failure, decides the result code
 * before the activity finishes.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mivanix.eputils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 网页上传文件用的图片选择：打开系统相册，把选中的图片复制到缓存目录，
 * 以extra "picPath"返回其路径（RESULT_OK）；未选择时返回RESULT_CANCELED
 */
public class SelectPictureActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is launched only on first creation. After a recreation the chooser is already
        // open and its result reaches the new instance, so launching again would open a second
        // chooser.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK);
            } catch (Exception e) {
                Logger.e("SelectPictureActivity", e.toString());
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        // A result for another request code, a cancel, or an intent without a URI all leave path
        // null.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = copyToCache(data);
        }
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra("picPath", path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String copyToCache(Intent data) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The millisecond timestamp gives each pick a different name. The .jpg suffix is used
            // whatever the picked type is.
            File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            in = getContentResolver().openInputStream(data.getData());
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.e("SelectPictureActivity", e.toString());
            return null;
        } finally {
            // Both streams are closed here on success and on failure. A close error is printed but
            // does not change the returned path.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
