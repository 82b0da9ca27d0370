/*
 * Streams the body of an HTTP GET to a file through an asynchronous OkHttp call and hands each
 * callback to the main thread through one Handler. startDownload posts onStart before it enqueues
 * the request. The response callback runs on an OkHttp thread and copies the body in 8 KB chunks.
 * Network errors, error statuses and I/O errors go through fail, which posts onFailure and then
 * onStopped. One client, with a 20 s connect timeout and a 30 s read timeout, is shared by all
 * downloads of an instance.
 */
package com.mivanix.eputils.download;

import android.os.Handler;
import android.os.Looper;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.http.RESTCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files over HTTP into a given path. The callback runs on the main thread: onStart,
 * onLoading(total, current, false) while bytes arrive, then onSuccess(file) or onFailure, then
 * onStopped.
 */
public class DownloadManager {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(20, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	/**
	 * Downloads url into the file target (its folder is created); name labels the download.
	 */
	public void startDownload(final String url, final String name, final String target, final RESTCallBack<File> callBack) {
		Logger.d("DownloadManager", "## start " + name + " url=" + url + " -> " + target);
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(callBack, e, e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (!response.isSuccessful()) {
					// The response is closed before the early return, because the finally block
					// below is never reached on this path.
					response.close();
					fail(callBack, null, response.message());
					return;
				}
				InputStream in = null;
				FileOutputStream out = null;
				try {
					final File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					// contentLength is -1 when the server sends no length; total then stays
					// non-positive and no progress is posted.
					final long total = response.body().contentLength();
					in = response.body().byteStream();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long current = 0;
					long percent = -1;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						current += len;
						// Progress is reported once per percent.
						if (total > 0 && current * 100 / total != percent) {
							// Example: with total 200000 and current 8192, this gives 4 percent,
							// and a later chunk posts again only when the integer percent changes.
							percent = current * 100 / total;
							// The posted Runnable needs a final copy of current, taken at this
							// moment.
							final long loaded = current;
							post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, loaded, false);
								}
							});
						}
					}
					out.flush();
					Logger.d("DownloadManager", "## done " + name + " -> " + file);
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
							callBack.onStopped();
						}
					});
				} catch (IOException e) {
					fail(callBack, e, e.toString());
				} finally {
					try {
						if (in != null) in.close();
						if (out != null) out.close();
					} catch (IOException e) {
					}
					// Closing the response after the streams releases its connection.
					response.close();
				}
			}
		});
	}

	private void fail(final RESTCallBack<File> callBack, final Exception e, final String msg) {
		Logger.e("DownloadManager", "## failed: " + msg);
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, msg);
				callBack.onStopped();
			}
		});
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}
}
