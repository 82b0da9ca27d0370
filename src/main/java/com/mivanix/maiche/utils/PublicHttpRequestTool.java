/*
 * Tells the server that the user contacted a dealer about a quotation and, on success, posts an
 * EventBus event so the screen that started the action can refresh. sendSetDealerContact builds a
 * fresh callback on each call, stores it in the shared field, and sends a POST with the order id,
 * quotation id and client version.
 */
package com.mivanix.maiche.utils;

import android.content.Context;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;

import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;

/**
 * 公共发送http请求工具类
 *
 */
public class PublicHttpRequestTool {

    private Context context;
    /**
     * Replaced on every sendSetDealerContact call.
     */
    private RESTCallBack<String> loadDealerContactCallBack;

    public PublicHttpRequestTool(Context context) {
        this.context = context;
    }


    /**
     * 通知服务器已与商家联系
     * @param type 1:从报价单列表联系商家  2:从报价单详情联系商家
     */
    public void sendSetDealerContact(String orderId, final String quotationId, final int type) {
        loadDealerContactCallBack = new RESTCallBack<String>(){
            @Override
            public void onSuccess(String responseInfo) {
                // Type 1 posts the quotation id under QuotationListContactDealer and type 2 posts
                // an empty string under QuotationInfoContactDealer. Any other value posts nothing.
                switch (type) {
                    case 1:
                        EventBus.getDefault().post(quotationId, "QuotationListContactDealer");
                        break;
                    case 2:
                        EventBus.getDefault().post("", "QuotationInfoContactDealer");
                        break;
                    default:
                }
            }

            // Transport failures show the generic network error string rather than msg.
            @Override
            public void onFailure(Exception error, String msg) {
                Logger.e("loadDealerContactCallBack", msg);
                PopupUtil.showToast(context, Tool.getString(R.string.network_error));
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
                PopupUtil.showToast(context, errorMsg);
            }

            @Override
            public void onStopped() {
            }
        };

        RESTHttp<String> http = new RESTHttp<String>(context, loadDealerContactCallBack, String.class);

        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("OrderId", orderId);
        values.put("QuotationID", quotationId);
        values.put("ClientVer", Tool.getVersionCode());

        http.doSend(URLs.SET_DEALER_CONTACT_URL, values, RESTHttp.HttpMethod.POST, true);
    }

}
