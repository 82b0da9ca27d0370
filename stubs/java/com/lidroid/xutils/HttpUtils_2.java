// Replacement for the app's xUtils 2 variant com.lidroid.xutils.HttpUtils_2: asynchronous HTTP requests with callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils_2 {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /** GET responses kept for the cache expiry: url -> {body, expiresAtMillis}. */
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<String, Object[]>();

    private int timeout = 15000;
    private long cacheExpiry = 60000;

    public HttpUtils_2() {
    }

    /** How long GET responses are reused, in ms; 0 turns the cache off. */
    public void configCurrentHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
    }

    /** Connect and read timeout, in ms. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, timeout, CACHE, cacheExpiry);
        EXECUTOR.execute(handler);
        return handler;
    }
}
