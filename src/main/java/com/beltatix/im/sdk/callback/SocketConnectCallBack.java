/*
 * Reports whether a socket connect attempt completed or ended with an exception.
 */
package com.beltatix.im.sdk.callback;

public interface SocketConnectCallBack {

    void onConnectCompleted();

    void onConnectError(Exception e);
}
