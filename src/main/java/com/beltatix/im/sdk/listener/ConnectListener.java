/*
 * Receives a connection's events: incoming messages with sender, receiver and extra data,
 * disconnects, failed sends by message id, upload and download progress, upload cancels, connect
 * codes and errors.
 */
package com.beltatix.im.sdk.listener;

public interface ConnectListener {
    void onReceive(String msgType, String msgId, String sender, String receiver, int second, Object extra);

    void onDisconnect();

    void onSendFail(String msgId);

    void onUpload(String fileName, long current, long total);

    void onUploadCancel();

    void onDownload(String fileName, long current, long total);

    void onConnect(int code, Object extra);

    void onError(Exception e, String str);
}
