/*
 * Sends requests like RESTHttp while attaching caller data to the callback.
 */
package com.mivanix.maiche.utils;

import android.content.Context;

import com.mivanix.eputils.http.RESTHttp;

public class RESTHttpEx<T> extends RESTHttp<T> {

    public RESTHttpEx(Context mContext, RESTCallBackEx<T> callBack, Object _otherData) {
        super(mContext, callBack);
        // Set on the passed callback after the superclass constructor has run.
        callBack.setOtherData(_otherData);
    }
}
