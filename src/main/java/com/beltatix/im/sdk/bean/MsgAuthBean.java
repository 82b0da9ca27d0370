/*
 * Pairs the type and msg_id fields from the base class with an untyped data payload. Both setData
 * overloads store the value as given; the compiler picks the Map overload only when the argument's
 * static type is Map.
 */
package com.beltatix.im.sdk.bean;

import java.io.Serializable;
import java.util.Map;

public class MsgAuthBean extends MsgBaseBean implements Serializable {

    /**
     * This field is package-private with no modifier, so other classes in this package can also
     * reach it directly.
     */
    Object data;

    public MsgAuthBean() {
    }

    public MsgAuthBean(String type, String msg_id, Object data) {
        this.type = type;
        this.msg_id = msg_id;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Map data) {
        this.data = data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
