/*
 * Holds the msg_id that an undo message refers to; Gson reads and writes it under the key msg_id.
 */
package com.beltatix.im.sdk.bean;

import java.io.Serializable;

public class IMSDKUndoMsgDataBean implements Serializable {

    public IMSDKUndoMsgDataBean(String Msg_id){
        msg_id = Msg_id;
    }

    public IMSDKUndoMsgDataBean(){}

    public String msg_id;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String Msg_id) {
        msg_id = Msg_id;
    }
}
