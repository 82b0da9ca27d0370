/*
 * Runs the system image picker and turns its answer into a file path for the caller. onCreate
 * opens the chooser once. onActivityResult copies the picked content into the app cache, or passes
 * a file URI's path straight through, and then always finishes, returning the path only when it
 * has one.
 */
package com.mivanix.eputils.views.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mivanix.eputils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture with the system picker and returns it as a local file: RESULT_OK
 * with extra "picPath" (a copy in the cache folder), RESULT_CANCELED when nothing was picked.
 */
public class SelectPictureActivity extends Activity {

	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when the activity is recreated from saved state, so the picker already on screen
		// is not opened a second time.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(pick, "选择图片"), REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		// Another request code, a cancel, or an answer with no data leaves path null, and the
		// caller gets RESULT_CANCELED.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			path = copyToCache(data.getData());
		}
		if (path != null) {
			setResult(RESULT_OK, new Intent().putExtra("picPath", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private String copyToCache(Uri uri) {
		// A file URI already names a local file, so its path is returned without copying.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File(getCacheDir(), "upload");
			dir.mkdirs();
			// The millisecond stamp gives each pick its own file name unless two copies start
			// within the same millisecond.
			File file = new File(dir, "pic_" + System.currentTimeMillis() + ".jpg");
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Logger.e("SelectPictureActivity", "@@ copy " + uri + ": " + e);
			// Any open, read or write failure returns null, so the caller sees the same result as
			// a cancel.
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}
}
