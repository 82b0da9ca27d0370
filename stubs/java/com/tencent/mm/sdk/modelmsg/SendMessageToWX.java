// Stand-in for the old WeChat SDK's send-message request: the served open SDK's request carrying
// the old-package media message (converted when the request is sent).
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    public static class Req extends com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req {
        public WXMediaMessage message;
    }
}
