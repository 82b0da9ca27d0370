/*
 * Turns a message-center load result into Handler messages, each carrying {context, message} as
 * its obj; message types "1" and "2" post nothing. After a successful load, a non-top message
 * posts what 2 and then what 3, while a top message posts only what 3. On failure or error, only a
 * non-top message posts what 2.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class MessageDownLoadCallBack implements MessageCenterUtils.ILoadMessageCallBack {
    Context context;
    String message;
    String messageId;
    String messageTypeId;
    boolean isTop;
    Handler handler;

    public MessageDownLoadCallBack(Context context, String message, String messageId, String messageTypeId, boolean isTop, Handler handler) {
        this.context = context;
        this.message = message;
        this.messageId = messageId;
        this.messageTypeId = messageTypeId;
        this.isTop = isTop;
        this.handler = handler;
    }

    @Override
    public void onSucess() {
        if (!messageTypeId.equals("1") && !messageTypeId.equals("2")) {//不是类型ID为1,2的消息
            Object[] objs = {context, this.message};
            Message msg = handler.obtainMessage();
            msg.obj = objs;
            if (!isTop) {//非置顶消息需要首先移除
                msg.what = 2;
                handler.sendMessage(msg);
            }
            // Sent after what 2 on the same handler, so the handler receives 2 before 3.
            Message msg2 = handler.obtainMessage(3, objs);
            handler.sendMessage(msg2);

        }
    }

    @Override
    public void onFailure() {
        if (!messageTypeId.equals("1") && !messageTypeId.equals("2")) {//不是类型ID为1,2的消息
            Object[] objs = {context, this.message};
            Message msg = handler.obtainMessage();
            msg.obj = objs;
            if (!isTop) {//置顶消息不需要处理
                msg.what = 2;
                handler.sendMessage(msg);
            }

        }
    }

    @Override
    public void onResultError(int errorCode, String errorMsg) {
        if (!messageTypeId.equals("1") && !messageTypeId.equals("2")) {//不是类型ID为1,2的消息
            Object[] objs = {context, this.message};
            Message msg = handler.obtainMessage();
            msg.obj = objs;
            if (!isTop) {//置顶消息不需要处理
                msg.what = 2;
                handler.sendMessage(msg);
            }

        }
    }
}
