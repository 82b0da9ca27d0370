/*
 * Records the result of a WeChat payment in the static Making.WX_PAY_RESULT before the base
 * activity handles the response.
 */
package com.mivanix.maiche.wxapi;

import com.mivanix.eputils.wxapi.BaseWXPayEntryActivity;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * 微信支付回调页（微信SDK按包名.wxapi.WXPayEntryActivity查找），把结果记入Making.WX_PAY_RESULT
 */
public class WXPayEntryActivity extends BaseWXPayEntryActivity {

    @Override
    public String getWXAppId() {
        return Tool.getWXAppId(this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses are mapped: 1 for success, 2 for a user cancel, 0 for any other
        // error code. Other response types leave the field unchanged.
        if (resp instanceof PayResp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Making.WX_PAY_RESULT = 1;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Making.WX_PAY_RESULT = 2;
            } else {
                Making.WX_PAY_RESULT = 0;
            }
        }
        super.onResp(resp);
    }
}
