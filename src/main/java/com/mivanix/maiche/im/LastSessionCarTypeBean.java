/*
 * Gives a custom-message session the preview "[车款]" followed by the data's "carShowName", or just
 * the prefix when that key is missing.
 */
package com.mivanix.maiche.im;

import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;

public class LastSessionCarTypeBean extends IMAbstractLastSessionBean {

    @Override
    public CharSequence getLastMsgText() {
        IMSDKSessionCustomBean sessionBean = (IMSDKSessionCustomBean) getSessionObj();
        String carShowNameStr = sessionBean.getData().optString("carShowName");
        return "[车款]" + carShowNameStr;
    }
}
