/*
 * Gives an order custom message the preview "[订单]" followed by its "carShowName" field, the same
 * key the car-type row reads.
 */
package com.mivanix.maiche.im;

import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;

public class LastSessionOrderBean extends IMAbstractLastSessionBean {

    @Override
    public CharSequence getLastMsgText() {
        IMSDKSessionCustomBean sessionBean = (IMSDKSessionCustomBean) getSessionObj();
        String carShowNameStr = sessionBean.getData().optString("carShowName");
        return "[订单]" + carShowNameStr;
    }
}
