/*
 * Callback contract for REST requests: start, loading and stop hooks default to doing nothing,
 * while success, failure and result errors must be handled.
 */
package com.mivanix.maiche.http;

import com.lidroid.xutils.exception.HttpException;

public abstract class RESTCallBack<T> {
	public void onStart() {
	}
	public void onLoading(long total, long current, boolean isUploading) {
	}
	public void onStopped() {
	}
	public abstract void onSuccess(T t);
	public abstract void onFailure(HttpException error, String msg);
	public abstract void onResultError(int resultCode,String message);
}
