/*
 * Factory for image messages. It creates SessionImageItem and LastSessionImageBean instances and
 * wraps the file metadata (path, name, size, md5, comment, download and thumbnail URLs) in an
 * IMSDKFileDataBean on an IMSDKSessionImgBean. Notifications for this type read as "sent a
 * picture".
 */
package com.mivanix.maiche.im.sessionfactory;

import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.LastSessionImageBean;
import com.mivanix.maiche.im.SessionImageItem;
import com.mivanix.maiche.im.SessionMsgData;
import com.beltatix.im.sdk.bean.IMSDKFileDataBean;
import com.beltatix.im.sdk.bean.IMSDKSessionImgBean;

public class IMImageSessionFactory extends IMAbstractSessionFactory<IMSDKSessionImgBean, LastSessionImageBean, SessionImageItem, SessionMsgData.IMImageMsgData> {

    @Override
    public LastSessionImageBean buildLastSession() {
        return new LastSessionImageBean();
    }

    @Override
    public SessionImageItem buildSessionItem() {
        return new SessionImageItem();
    }

    /**
     * No JSON is involved, so this never returns null. Fields are copied as given, with no check
     * for empty values.
     */
    @Override
    public IMSDKSessionImgBean buildMsg(SessionMsgData.IMImageMsgData msgData) {
        IMSDKSessionImgBean bean = new IMSDKSessionImgBean();
        bean.setSendStatus(0);
        IMSDKFileDataBean dataBean = new IMSDKFileDataBean();
        dataBean.setPath(msgData.path);
        dataBean.setName(msgData.name);
        dataBean.setSize(msgData.size);
        dataBean.setMd5(msgData.md5);
        dataBean.setComment(msgData.comment);
        dataBean.setDownload_url(msgData.download_url);
        dataBean.setThumbnail_url(msgData.thumbnail_url);
        bean.setData(dataBean);
        return bean;
    }

    /**
     * Builds the image bean, then sets the recipient, group and a timestamp from
     * IMHelper.getGMT8Time().
     */
    @Override
    public IMSDKSessionImgBean buildMsg(String to, String group, SessionMsgData.IMImageMsgData msgData) {
        IMSDKSessionImgBean bean = buildMsg(msgData);
        bean.setTo(to);
        bean.setGroup(group);
        bean.setMsg_time(IMHelper.getGMT8Time());
        return bean;
    }

    /**
     * The sender's name followed by fixed text saying a picture was sent.
     */
    @Override
    public CharSequence getPullMsgText(IMSDKSessionImgBean image) {
        return image.getFrom_name() + "发来一张图片";
    }
}
