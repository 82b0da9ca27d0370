/*
 * Defines the payload types for chat messages. A Serializable marker interface holds one nested
 * class per message type, each made of public String fields that mostly default to empty strings.
 * The order, carInfo and link payloads carry a final type field fixed to their type name; the
 * image and text payloads have none. Nested classes in an interface are implicitly public and
 * static, so each can be created on its own.
 */
package com.mivanix.maiche.im;

import java.io.Serializable;

public interface IMMsgData extends Serializable {
    /**
     *msg-type：order
     */
    public class IMOrderMsgData implements IMMsgData{
        public String carId="";
        public String orderType="";
        public String carphoto="";
        public String carShowName="";
        public String orderId="";
        public String colorName="";
        public String sellType="";
        public String appUrl="";
        public String pcUrl="";

        /**
         * Final with an initializer, so every instance reports "order" and the value cannot be
         * reassigned.
         */
        public final String type = "order";
    }
    /**
     * msg-type：carInfo
     */
    public class IMCarTypeMsgData implements IMMsgData{
        public String carId="";
        public String carphoto="";
        public String carShowName="";
        public String carPrice="";
        public String engine="";
        public String gearbox="";
        public String appUrl="";
        public String pcUrl="";
        /**
         * The only field here without an initializer, so it is null unless set.
         */
        public String cityId;

        public final String type="carInfo";
    }

    /**
     * msg-type：image
     */
    public class IMImageMsgData implements IMMsgData{
        public String path="";
        public String name="";
        public String size="";
        public String md5="";
        public String comment="";
        public String download_url="";
        public String thumbnail_url="";
    }

    /**
     * msg-type：text
     */
    public class IMTextMsgData implements IMMsgData{
        public String content="";
    }

    /**
     * msg-type：link
     */
    public class IMActivityMsgData implements IMMsgData{
        public final String type= "link";
        public String linkURL = "";
        public String iconURL = "";
        public String title = "";
        public String summary = "";
    }
}
