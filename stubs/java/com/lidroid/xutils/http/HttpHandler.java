// Replacement for xUtils 2's com.lidroid.xutils.http.HttpHandler: runs one request on a worker thread (HttpURLConnection) and reports to the callback on the main thread; cancel() stops delivery.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike xUtils, where the handler is an async task of its own built on Apache HttpClient with a
 * retry handler, this class is a bare Runnable that its creator must run off the main thread. Each
 * run makes exactly one attempt, so a failed connection or read goes straight to onFailure.
 */
public class HttpHandler<T> implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final int timeout;
    private final Map<String, Object[]> cache;
    private final long cacheExpiry;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private volatile Thread worker;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack,
                       int timeout, Map<String, Object[]> cache, long cacheExpiry) {
        this.method = method;
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.callBack = callBack;
        this.timeout = timeout;
        this.cache = cache;
        this.cacheExpiry = cacheExpiry;
    }

    /** No callback is called after this. mayInterruptIfRunning also aborts the connection in progress. */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning) {
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
            Thread t = worker;
            if (t != null) t.interrupt();
        }
    }

    @Override
    public void run() {
        worker = Thread.currentThread();
        try {
            if (cancelled) return;
            post(new Runnable() {
                public void run() {
                    callBack.onStart();
                }
            });
            String fullUrl = withQuery(url);
            if (method == HttpRequest.HttpMethod.GET && cacheExpiry > 0) {
                Object[] hit = cache.get(fullUrl);
                if (hit != null && (Long) hit[1] > System.currentTimeMillis()) {
                    success((String) hit[0], 200);
                    return;
                }
            }
            HttpURLConnection c = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection = c;
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod(method.name());
            c.setUseCaches(false);
            if (method == HttpRequest.HttpMethod.POST) writeBody(c);
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            String body = in == null ? "" : read(in, c.getContentLength(), charsetOf(c.getContentType()));
            if (code >= 300) {
                final HttpException e = new HttpException(code, c.getResponseMessage());
                final String msg = c.getResponseMessage();
                post(new Runnable() {
                    public void run() {
                        callBack.onFailure(e, msg);
                    }
                });
                return;
            }
            if (method == HttpRequest.HttpMethod.GET && cacheExpiry > 0)
                cache.put(fullUrl, new Object[]{body, System.currentTimeMillis() + cacheExpiry});
            success(body, code);
        } catch (final Throwable t) {
            post(new Runnable() {
                public void run() {
                    callBack.onFailure(new HttpException(t), t.getMessage());
                }
            });
        } finally {
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
            worker = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void success(String body, int code) {
        // The result is always the decoded response text cast to T; xUtils can also stream a
        // download to a file and hand back a File, which this class never does.
        final ResponseInfo<T> info = new ResponseInfo<T>((T) body, code);
        post(new Runnable() {
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void post(final Runnable r) {
        if (callBack == null || cancelled) return;
        MAIN.post(new Runnable() {
            public void run() {
                if (!cancelled) r.run();
            }
        });
    }

    private String withQuery(String base) throws IOException {
        if (params.queryParams.isEmpty()) return base;
        StringBuilder sb = new StringBuilder(base);
        char sep = base.indexOf('?') >= 0 ? '&' : '?';
        for (String[] p : params.queryParams) {
            sb.append(sep).append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
            sep = '&';
        }
        return sb.toString();
    }

    private void writeBody(HttpURLConnection c) throws IOException {
        c.setDoOutput(true);
        byte[] head = null;
        byte[] tail = null;
        String type;
        String boundary = null;
        if (params.bodyEntity != null) {
            type = params.contentType != null ? params.contentType
                    : params.bodyEntity.getContentType() != null ? params.bodyEntity.getContentType().getValue() : null;
        } else if (!params.fileParams.isEmpty()) {
            boundary = "----xu" + UUID.randomUUID().toString().replace("-", "");
            type = "multipart/form-data; boundary=" + boundary;
            StringBuilder sb = new StringBuilder();
            for (NameValuePair p : params.bodyParams) {
                sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(p.getName())
                        .append("\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n")
                        .append(p.getValue() == null ? "" : p.getValue()).append("\r\n");
            }
            head = sb.toString().getBytes("UTF-8");
            tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        } else {
            StringBuilder sb = new StringBuilder();
            for (NameValuePair p : params.bodyParams) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            head = sb.toString().getBytes("UTF-8");
            type = params.contentType != null ? params.contentType : "application/x-www-form-urlencoded; charset=UTF-8";
        }
        if (type != null) c.setRequestProperty("Content-Type", type);
        OutputStream out = c.getOutputStream();
        try {
            if (params.bodyEntity != null) {
                params.bodyEntity.writeTo(out);
                return;
            }
            out.write(head);
            if (tail == null) return;
            long total = 0, done = 0;
            for (File f : params.fileParams.values()) total += f.length();
            byte[] buf = new byte[8192];
            for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(e.getValue());
                try {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (cancelled) throw new IOException("cancelled");
                        out.write(buf, 0, n);
                        done += n;
                        progress(total, done, true, false);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(tail);
            progress(total, done, true, true);
        } finally {
            out.close();
        }
    }

    private long lastProgress;

    private void progress(final long total, final long current, final boolean uploading, boolean force) {
        long now = SystemClock.uptimeMillis();
        // Progress reports are spaced at least a fixed 100 ms apart; xUtils instead takes this
        // interval from a rate set on the callback, which this RequestCallBack does not offer.
        if (!force && now - lastProgress < 100) return;
        lastProgress = now;
        post(new Runnable() {
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private String read(InputStream in, long total, String charset) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                if (cancelled) throw new IOException("cancelled");
                bos.write(buf, 0, n);
                progress(total, bos.size(), false, false);
            }
            progress(total, bos.size(), false, true);
            return new String(bos.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "");
            }
        }
        return "UTF-8";
    }
}
