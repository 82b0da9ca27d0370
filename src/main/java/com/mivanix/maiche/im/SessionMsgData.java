/*
 * Serializable payload types for the kinds of chat message, one nested class per kind, holding
 * only public fields. Most String fields start as "", so unset values are not null; cityId is the
 * only one that starts null. The order, car-type and link payloads each carry a final type tag
 * ("order", "carInfo", "link") that cannot be changed after construction. NewsMessageCenterMsgData
 * declares no fields and only marks its kind.
 */
package com.mivanix.maiche.im;

import java.io.Serializable;

public interface SessionMsgData extends Serializable {
    public static class IMTextMsgData implements SessionMsgData{
        public String content="";

    }

    public static class IMImageMsgData implements SessionMsgData{
        public String path="";
        public String name="";
        public String size="";
        public String md5="";
        public String comment="";
        public String download_url="";
        public String thumbnail_url="";
    }

    public static class IMOrderMsgData implements SessionMsgData{
        public final String type="order";//type=order类型
        public String carId="";
        public String orderType="";
        public String carphoto="";
        public String carShowName="";
        public String orderId="";
        public String colorName="";
        public String sellType="";
        public String appUrl="";
        public String pcUrl="";
    }

    public static class IMCarTypeMsgData implements SessionMsgData{
        public final String type="carInfo";//type=carInfo类型
        public String carId="";
        /**
         * Unlike its neighbours this field has no "" default, so code reading it must handle null.
         */
        public String cityId;
        public String carphoto="";
        public String carShowName="";
        public String carPrice="";
        public String engine="";
        public String gearbox="";
        public String appUrl="";
        public String pcUrl="";

    }

    public static class IMActivityMsgData implements SessionMsgData{
        public final String type="link";//type=link类型
        public String linkURL="";
        public String iconURL="";
        public String title="";
        public String summary="";

    }


    public static class NewsMessageCenterMsgData implements SessionMsgData{

    }

}
