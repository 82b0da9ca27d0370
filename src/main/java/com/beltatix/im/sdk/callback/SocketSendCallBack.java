/*
 * Reports a socket send's result string, or the id of the message that failed to send.
 */
package com.beltatix.im.sdk.callback;

public interface SocketSendCallBack {

    void onSendCompleted(String result);

    void onSendError(String msgId);
}
