/*
 * Reads and writes message center rows through one shared MessageCenterDao, reached via
 * getInstance. Each message targets cities through ShowLocationString, a comma-wrapped list of
 * city ids, and a null or empty value means every city. Queries pick messages by MessageTypeId,
 * and some also filter on read state or a time window. Deletion is soft: it sets isDeleted to "1"
 * instead of removing the row. Writes run through the DAO's transaction calls with endTransaction
 * in finally, and they report success as a boolean.
 */
package com.mivanix.maiche.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.MessageCenterBean;
import com.mivanix.maiche.dao.MessageCenterDao;

import java.util.List;

public class MessageCenterImpl {
    private MessageCenterDao mcDao;
    private Context context;
    private static MessageCenterImpl mInstance;

    private MessageCenterImpl(Context ctx) {
        this.context = ctx;
        mcDao = new MessageCenterDao(context);
    }

    /**
     * When MaiCheApplication.mApp is set, the instance is built on it rather than the caller's
     * context. The inner null check under the lock stops two threads from each creating an
     * instance.
     */
    public static MessageCenterImpl getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (MessageCenterImpl.class) {
                if (mInstance == null) {
                    ctx = MaiCheApplication.mApp != null ? MaiCheApplication.mApp : ctx;
                    mInstance = new MessageCenterImpl(ctx);
                }
            }
        }
        return mInstance;
    }


    /**
     * 获取一个城市的全局消息
     */
    public List<MessageCenterBean> getMessageByCity(String cityId) {
        // Messages of type '0' are matched with the city pattern. A null cityId becomes the text
        // "null" in the pattern, so only untargeted rows match. Results are not filtered on
        // isDeleted.
        String sql =
                "SELECT * FROM " + mcDao.getTableName() + " where MessageTypeId='0' and " +
                        "( ShowLocationString is null or ShowLocationString ='' or ShowLocationString like ? ) " +
                        "order by UpdateTime desc ";

        // The commas around the id stop partial matches. For example, cityId 34 matches ",12,34,"
        // but cityId 3 does not.
        return mcDao.getList(sql, new String[]{"%," + cityId + ",%"});
    }

    public MessageCenterBean getMessage(String messageId) {
        String sql =
                "SELECT * FROM " + mcDao.getTableName() + " where MessageId = ? ";

        return mcDao.get(sql, new String[]{messageId});
    }

    public MessageCenterBean getLastMessage() {
        String sql =
                "SELECT * FROM " + mcDao.getTableName() + " order by UpdateTime desc limit 1";

        return mcDao.get(sql, null);
    }

    public List<MessageCenterBean> getMessageList(String messageId) {
        String sql = "SELECT * FROM " + mcDao.getTableName() + " where MessageId = ? ORDER BY MessageId desc ";

        // Appending "" turns a null messageId into the text "null" before it is bound.
        return mcDao.getList(sql, new String[]{messageId + ""});
    }

    public int getUnReadOtherMessageCount(String cityId) {
        String sql = "SELECT COUNT(0) FROM " + mcDao.getTableName() + " where isDeleted != '1' and isReaded != '1' and MessageTypeId='0' and " +
                "( ShowLocationString is null or ShowLocationString ='' or ShowLocationString like ? )";
        // Any value that Integer.parseInt rejects, including null, leaves the count at 0.
        String count = mcDao.getSignItem(sql, new String[]{"%," + cityId + ",%"});
        int rel = 0;
        try {
            rel = Integer.parseInt(count);
        } catch (Exception e) {
            // 无法解析时按0条处理
        }
        return rel;
    }

    /**
     * Returns type '1' and '2' messages that are not soft-deleted, target the city, and whose time
     * window holds currentTime. SQLite BETWEEN includes both ends. The first sort key is the type
     * text, so type '2' rows come before type '1'.
     */
    public List<MessageCenterBean> getMessageListWithMain(String cityId, String currentTime) {
        String sql = "SELECT * FROM " + mcDao.getTableName() +
                " where isDeleted !='1' and " +
                "( MessageTypeId ='1' or MessageTypeId ='2' ) " +
                " and ( ShowLocationString is null or ShowLocationString ='' " +
                "or ShowLocationString like ? " +
                ") " +
                " and datetime(?) between datetime(BeginTime) and datetime(EndTime) " +
                " order by MessageTypeId desc, OrderNum desc,UpdateTime  desc";
        return mcDao.getList(sql, new String[]{"%," + cityId + ",%", "" + currentTime});
    }

    /**
     * If no row has this messageId, the null bean throws here. The exception is caught, the
     * transaction ends without being marked successful, and the method returns false.
     */
    public boolean updateLocalImagePath(String messageId, String localImagePath) {
        boolean isSuccess = false;

        mcDao.beginTransaction();
        try {
            MessageCenterBean bean = getMessage(messageId);
            bean.setLocalImagePath(localImagePath);
            mcDao.modify(bean, "messageId=?", new String[]{messageId});

            mcDao.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            Logger.e("saveSeriesInfo", e.toString());
        } finally {
            mcDao.endTransaction();
        }
        return isSuccess;
    }

    public boolean updateIsRead(String messageId, String isReaded) {
        boolean isSuccess = false;
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(isReaded)) {
            return isSuccess;
        }
        mcDao.beginTransaction();
        try {
            String sql = "update " + mcDao.getTableName() + " set isReaded=? where messageId=?;";
            mcDao.execSQL(sql, new String[]{isReaded, messageId});

            mcDao.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            Logger.e("updateIsRead", e.toString());
        } finally {
            mcDao.endTransaction();
        }
        return isSuccess;
    }


    /**
     * 存储一条消息
     */
    public boolean saveMessage(MessageCenterBean bean) {
        boolean isSuccess = false;
        if (bean != null) {
            try {
                if (bean != null) {
                    mcDao.insertOrModify(bean, "messageId=?", new String[]{bean.getMessageId()});
                }
                isSuccess = true;
            } catch (Exception e) {
                Logger.e("saveSeriesInfo", e.toString());
            }
        }

        return isSuccess;
    }

    /**
     * 保存一系列消息对象
     */
    public boolean saveMessages(MessageCenterBean[] datas) {
        boolean isSuccess = false;
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return isSuccess;
        }

        mcDao.beginTransaction();
        try {
            for (MessageCenterBean bean : datas) {
                if (bean != null) {
                    mcDao.insertOrModify(bean, "messageid=?", new String[]{bean.getMessageId()});
                }
            }
            mcDao.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            Logger.e("saveSeriesInfo", e.toString());
        } finally {
            mcDao.endTransaction();
        }

        return isSuccess;
    }

    /**
     * 删除一个消息
     *
     * @param messageId 消息Service ID
     */
    public boolean deleteMessage(String messageId) {
        boolean isSuccess = false;
        try {
            MessageCenterBean bean = getMessage(messageId);
            if (bean != null) {
                bean.setIsDeleted("1");
                isSuccess = saveMessage(bean);
            }
        } catch (Exception e) {
            Logger.e("saveSeriesInfo", e.toString());
        }
        return isSuccess;
    }

}
