/*
 * Receives socket client events: received or timed-out message ids, connect authentication, coded
 * errors, connect errors and the outcome of closing the socket.
 */
package com.beltatix.im.sdk.listener;

public interface SocketClientListener {

    void onReceive(String msgId);

    void onSendTimeOut(String msgId);

    void onConnectAuth();

    void onError(int code, String message, Exception e);

    void onConnectError(Exception e, String errorMessage);

    void onSocketCloseSuccess();

    void onSocketCloseFail(Exception e);
}
