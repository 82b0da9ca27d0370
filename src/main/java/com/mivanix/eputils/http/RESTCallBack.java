/*
 * Callback base for one REST request: success, result errors and exceptions must be handled, while
 * progress, start, cancel, stop and the JSON-carrying error variant are optional no-ops.
 */
package com.mivanix.eputils.http;

public abstract class RESTCallBack<T>
{
	
	public  abstract void onSuccess(T result);
	
	public void onLoading(long total, long loaded, boolean isUploading){}
	
	public  abstract void onResultError(int code, String errorMsg);
	
	/**
	 * This overload is separate from the abstract two-argument one, so overriding it does not
	 * satisfy that method.
	 */
	public void onResultError(int code, String errorMsg,String JSONObjectStr){}
	
	public  abstract void onFailure(Exception e, String errorMsg);
	
	public void onStart(){}
	
	public void onCanceled(){}
	
	public void onStopped(){}
}
