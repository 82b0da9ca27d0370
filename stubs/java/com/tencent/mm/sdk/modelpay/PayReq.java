// Stand-in for the old WeChat SDK's payment request: the served open SDK's PayReq under the old name.
package com.tencent.mm.sdk.modelpay;

public class PayReq extends com.tencent.mm.opensdk.modelpay.PayReq {
}
