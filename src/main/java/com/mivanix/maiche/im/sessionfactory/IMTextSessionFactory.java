/*
 * Factory for plain text messages. It wraps the content in an IMSDKTxtDataBean on an
 * IMSDKSessionTxtBean, creates SessionTextItem and LastSessionTextBean instances, and renders
 * notification text with smiley spans.
 */
package com.mivanix.maiche.im.sessionfactory;

import android.text.TextUtils;

import com.mivanix.maiche.R;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.LastSessionTextBean;
import com.mivanix.maiche.im.SessionMsgData;
import com.mivanix.maiche.im.SessionTextItem;
import com.mivanix.maiche.view.SmileyParser;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;
import com.beltatix.im.sdk.bean.IMSDKTxtDataBean;

public class IMTextSessionFactory extends IMAbstractSessionFactory<IMSDKSessionTxtBean, LastSessionTextBean, SessionTextItem, SessionMsgData.IMTextMsgData> {

    @Override
    public LastSessionTextBean buildLastSession() {
        return new LastSessionTextBean();
    }

    @Override
    public SessionTextItem buildSessionItem() {
        return new SessionTextItem();
    }

    /**
     * Send status 0 marks the new message as not yet sent. The content is passed through
     * unchanged.
     */
    @Override
    public IMSDKSessionTxtBean buildMsg(SessionMsgData.IMTextMsgData msgData) {
        IMSDKSessionTxtBean bean = new IMSDKSessionTxtBean();
        bean.setSendStatus(0);
        bean.setData(new IMSDKTxtDataBean(msgData.content));
        return bean;
    }

    /**
     * Builds the text bean, then sets the recipient, group and a timestamp from
     * IMHelper.getGMT8Time().
     */
    @Override
    public IMSDKSessionTxtBean buildMsg(String to, String group, SessionMsgData.IMTextMsgData msgData) {
        IMSDKSessionTxtBean bean = buildMsg(msgData);
        bean.setTo(to);
        bean.setGroup(group);
        bean.setMsg_time(IMHelper.getGMT8Time());
        return bean;
    }

    /**
     * Joins the sender name, a full-width colon and the message with smileys. The icon size comes
     * from the font_40px dimension resolved through the parser's own context, so the parser must
     * hold a context before this runs.
     */
    @Override
    public CharSequence getPullMsgText(IMSDKSessionTxtBean imsdkSessionCustomBean) {
        SmileyParser parser = SmileyParser.getInstance();
        return TextUtils.concat(imsdkSessionCustomBean.getFrom_name(), "：", parser.addSmileySpans(imsdkSessionCustomBean.getData().content, parser.getmContext().getResources().getDimensionPixelSize(R.dimen.font_40px)));
    }
}
