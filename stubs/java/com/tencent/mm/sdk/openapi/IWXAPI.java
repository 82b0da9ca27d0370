// Stand-in for the old WeChat SDK's API interface (com.tencent.mm.sdk), a thin layer over the
// served WeChat open SDK (com.tencent.mm.opensdk).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
