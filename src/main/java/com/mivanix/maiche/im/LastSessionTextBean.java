/*
 * Builds a text session's preview from the message content, replacing emoji codes with image spans
 * sized to font_40px.
 */
package com.mivanix.maiche.im;

import com.mivanix.maiche.R;
import com.mivanix.maiche.view.SmileyParser;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;

public class LastSessionTextBean extends IMAbstractLastSessionBean {

    @Override
    public CharSequence getLastMsgText() {
        IMSDKSessionTxtBean sessionBean = (IMSDKSessionTxtBean) getSessionObj();
        SmileyParser smileyParser = SmileyParser.getInstance();
        String imContent = sessionBean.getData().getContent();
        // The pixel size comes from the parser's own context, not from a caller-supplied one, so
        // this works without passing a Context in.
        CharSequence lastMsgText = smileyParser.addSmileySpans(
                imContent, smileyParser.getmContext().getResources().getDimensionPixelSize(R.dimen.font_40px));
        return lastMsgText;
    }
}
