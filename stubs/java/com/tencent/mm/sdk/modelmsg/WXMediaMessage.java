// Stand-in for the old WeChat SDK's media message, kept as the served open SDK's (final) message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    private final com.tencent.mm.opensdk.modelmsg.WXMediaMessage message;

    public WXMediaMessage(WXWebpageObject webpage) {
        message = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(webpage);
    }

    public void setThumbImage(Bitmap thumb) {
        message.setThumbImage(thumb);
    }

    /** The open SDK message with the title and description set here. */
    public com.tencent.mm.opensdk.modelmsg.WXMediaMessage toOpenSdk() {
        message.title = title;
        message.description = description;
        return message;
    }
}
