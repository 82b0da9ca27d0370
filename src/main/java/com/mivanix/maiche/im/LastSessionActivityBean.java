/*
 * Gives a custom-message session the list preview "[链接]" followed by the data's "title"; optString
 * yields "" when the key is absent.
 */
package com.mivanix.maiche.im;

import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;

public class LastSessionActivityBean extends IMAbstractLastSessionBean {

    @Override
    public CharSequence getLastMsgText() {
        IMSDKSessionCustomBean sessionBean = (IMSDKSessionCustomBean) getSessionObj();
        String text = sessionBean.getData().optString("title");
        return "[链接]" + text;
    }
}
