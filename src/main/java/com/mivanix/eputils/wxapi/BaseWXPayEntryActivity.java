/*
 * Receives WeChat Pay results in a one-pixel, nearly invisible activity. onCreate shrinks the
 * window, creates the API with the subclass's app id and passes it the launching intent.
 * onNewIntent does the same for later intents. onResp forwards pay-type responses on the event bus
 * under "OnReceiveWXPayRespEvent" and finishes on any payment response.
 */
package com.mivanix.eputils.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

/**
 * desc:微信支付返回结果，需要重写getWXAppId(),返回原生页面空白页,正确跳转
 */
public abstract class BaseWXPayEntryActivity extends Activity implements
        IWXAPIEventHandler {


    private static final String TAG = "BaseWXPayEntryActivity";

    private IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A 1x1 window at the top-left corner keeps the screen looking unchanged while the result
        // is handled.
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = 1;
            params.width = 1;
            params.x = -1;
            params.y = -1;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            getWindow().setAttributes(params);
            // getWXAppId is called inside the try, so an exception from it or from the SDK ends in
            // the toast and finish.
            api = WXAPIFactory.createWXAPI(this, getWXAppId());
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            PopupUtil.showToast(BaseWXPayEntryActivity.this, "参数错误，请检查参数");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivered intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Non-payment responses are only logged, and the activity stays open.
        if (!(resp instanceof PayResp)) {
            Logger.d(TAG, "onResp resp is not PayResp.");
        } else {
            PayResp payResp = (PayResp) resp;
            Logger.d(TAG, "onResp, errCode = " + resp.errCode + ",errStr=" + resp.errStr);
            // Only responses of the pay command type are posted, but every PayResp finishes the
            // activity.
            if (payResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                EventBus.getDefault().post(resp, "OnReceiveWXPayRespEvent");
            }
            finish();
        }

    }

    /**
     * Must return the app id passed to createWXAPI.
     */
    public abstract String getWXAppId();

}
