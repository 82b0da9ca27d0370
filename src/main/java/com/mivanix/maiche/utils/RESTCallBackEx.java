/*
 * Extends RESTCallBack with no-op handlers and an extra object slot, so subclasses override only
 * what they need and can carry data alongside a request.
 */
package com.mivanix.maiche.utils;

import com.mivanix.eputils.http.RESTCallBack;

public class RESTCallBackEx<T> extends RESTCallBack<T> {

    /**
     * Filled by the RESTHttpEx constructor.
     */
    private Object OtherData;

    public void setOtherData(Object _otherData) {
        OtherData = _otherData;
    }

    public Object getOtherData() {
        return OtherData;
    }

    @Override
    public void onSuccess(T responseInfo) {

    }

    @Override
    public void onFailure(Exception error, String msg) {

    }

    @Override
    public void onResultError(int errorCode, String errorMsg) {

    }
}
