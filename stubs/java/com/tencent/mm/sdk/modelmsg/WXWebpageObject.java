// Stand-in for the old WeChat SDK's web page object: the served open SDK's class under the old name.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject extends com.tencent.mm.opensdk.modelmsg.WXWebpageObject {
}
