package com.beltatix.im.impl;

import android.content.Context;

import com.beltatix.im.dao.LastSessionsDao;
import com.beltatix.im.dao.SessionDao;
import com.beltatix.im.dao.TempUserBeanDao;
import com.beltatix.im.dao.UserBeanDao;
import com.beltatix.im.db.DBConfig;
import com.beltatix.im.sdk.bean.IMSDKAdvisorSessionsBean;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Local message store of the SDK. Each user has a SESSION_<userId> table (SessionDao); the peers
 * a user talks with are kept in TABLE_TEMP_USER (TempUserBeanDao) and user profiles with their
 * images in TABLE_USERS (UserBeanDao).
 */
public class SessionImpl {
    private static final String SESSION_COLUMNS = "MsgType, MsgID, SendStatus, IsReceived, UserID, UserName, IM_To, IM_From, "
            + "IM_FromName, IM_Group, Data, MsgTime, IsDelete, Info, IsRead, CreateTime";
    /**
     * The peer of a row: the sender of a received message, else the recipient.
     */
    private static final String FRIEND_OF_ROW = "(CASE WHEN IFNULL(%1$s.IM_From, '') <> '' THEN %1$s.IM_From ELSE IFNULL(%1$s.IM_To, '') END)";

    private static SessionImpl mInstance;

    private SessionDao sessionDao;
    private LastSessionsDao lastSessionsDao;
    private TempUserBeanDao tempUserBeanDao;
    private UserBeanDao userBeanDao;

    private SessionImpl(Context context) {
        sessionDao = new SessionDao(context);
        lastSessionsDao = new LastSessionsDao(context);
        tempUserBeanDao = new TempUserBeanDao(context);
        userBeanDao = new UserBeanDao(context);
    }

    public static synchronized SessionImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SessionImpl(context);
        }
        return mInstance;
    }

    /**
     * Quoted name of the user's session table, e.g. "ab-12" gives "SESSION_ab_12".
     */
    private static String table(String userId) {
        return "\"" + (DBConfig.TABLE_HEADER + userId.replace("-", "_")).replace("\"", "\"\"") + "\"";
    }

    /**
     * 检查并创建用户的会话表
     */
    public void CheckUserTable(String userId) {
        if (!sessionDao.userTableIsExist(userId)) {
            sessionDao.createUserTable(userId);
        }
    }

    /**
     * Copies the messages and peers collected while anonymous to the user who just logged in.
     * Rows the user already has (same MsgID, same peer) are kept.
     */
    public void copyAnonymousDataToUser(String userId, String userName) {
        if (DBConfig.ANONYMOUS.equals(userId)) {
            return;
        }
        CheckUserTable(userId);
        sessionDao.beginTransaction();
        try {
            sessionDao.execSQL("INSERT OR IGNORE INTO " + table(userId) + " (" + SESSION_COLUMNS + ") SELECT "
                    + SESSION_COLUMNS.replace("UserID, UserName", "?, ?") + " FROM " + table(DBConfig.ANONYMOUS),
                    new String[] { userId, userName });
            tempUserBeanDao.execSQL("INSERT INTO TABLE_TEMP_USER (OwnerID, OwnerName, FriendId, FriendName, IM_Group, UserImg)"
                    + " SELECT ?, ?, a.FriendId, a.FriendName, a.IM_Group, a.UserImg FROM TABLE_TEMP_USER a WHERE a.OwnerID = ?"
                    + " AND NOT EXISTS (SELECT 1 FROM TABLE_TEMP_USER b WHERE b.OwnerID = ? AND b.FriendId = a.FriendId)",
                    new String[] { userId, userName, DBConfig.ANONYMOUS, userId });
            sessionDao.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sessionDao.endTransaction();
        }
    }

    /**
     * On login nothing of the user's is in flight any more: sends still pending from an earlier
     * connection are marked failed.
     */
    public void dealMsg(String userId) {
        updateSessions(userId, "SET SendStatus = -1", "SendStatus = 0", new String[0]);
    }

    /**
     * Marks failed the rows matching where that have been pending for more than a minute.
     */
    public void dealMsgAfterLastMinute(String userId, String where) {
        updateSessions(userId, "SET SendStatus = -1", "(" + where + ") AND MsgTime < ?",
                new String[] { String.valueOf(System.currentTimeMillis() - 60 * 1000L) });
    }

    public void updateSessionEx(String userId, String msgId, String set) {
        updateSessions(userId, set, "MsgID = ?", new String[] { msgId });
    }

    public void updateSessionEx(String userId, String msgId, String set, String where) {
        updateSessions(userId, set, "MsgID = ? AND (" + where + ")", new String[] { msgId });
    }

    private void updateSessions(String userId, String set, String where, String[] args) {
        try {
            sessionDao.execSQL("UPDATE " + table(userId) + " " + set + " WHERE " + where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A recalled message stays in place, flagged deleted, with a notice in Info.
     */
    public void msgIsUndoEx(String userId, String fromId, String groupId, String msgId) {
        String notice = (fromId == null || fromId.equals("")) ? "你撤回了一条消息" : "对方撤回了一条消息";
        try {
            sessionDao.execSQL("UPDATE " + table(userId) + " SET IsDelete = 1, Info = ? WHERE MsgID = ?",
                    new String[] { notice, msgId });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks read the messages received from a peer, or in a group when groupId is given.
     */
    public void setIsRead(String userId, String fromId, String groupId) {
        boolean isGroup = groupId != null && !groupId.equals("");
        updateSessions(userId, "SET IsRead = 1", "IsRead = 0 AND " + (isGroup ? "IM_Group = ?" : "IM_From = ?"),
                new String[] { isGroup ? groupId : (fromId == null ? "" : fromId) });
    }

    public void saveSessionIfNoExist(IMSDKSessionBaseBean bean, String userId) {
        try {
            CheckUserTable(userId);
            sessionDao.addIfNoExist(bean, userId, "MsgID = ?", new String[] { bean.getMsg_id() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveSessionsIfNoExist(List<IMSDKSessionBaseBean> beans, String userId) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        sessionDao.beginTransaction();
        try {
            for (IMSDKSessionBaseBean bean : beans) {
                saveSessionIfNoExist(bean, userId);
            }
            sessionDao.setTransactionSuccessful();
        } finally {
            sessionDao.endTransaction();
        }
    }

    /**
     * Records the peer of a message for the user (id, group and, for received ones, the sender's
     * name). A stored name is not overwritten with an empty one.
     */
    public void UpdateTempUser(String userId, IMSDKSessionBaseBean bean) {
        String friendId = !bean.getFrom().equals("") ? bean.getFrom() : bean.getTo();
        if (friendId.equals("")) {
            return;
        }
        IMSDKUserBean user = new IMSDKUserBean();
        user.setOwnerID(userId);
        user.setOwnerName(bean.getUserName());
        user.setId(friendId);
        user.setGroup(bean.getGroup());
        user.setName(bean.getFrom_name());
        try {
            tempUserBeanDao.insertOrModify(user, "OwnerID = ? AND FriendId = ?", new String[] { userId, friendId });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUser(IMSDKUserBean bean) {
        if (bean == null || bean.getId() == null) {
            return;
        }
        try {
            userBeanDao.insertOrModify(bean, "UserID = ?", new String[] { bean.getId() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUserImg(String friendId, String friendName, String imgUrl) {
        IMSDKUserBean bean = new IMSDKUserBean();
        bean.setId(friendId);
        bean.setName(friendName);
        bean.setHeadPortrait(imgUrl);
        saveUser(bean);
    }

    public void saveUserImgs(IMSDKUserBean[] beans) {
        if (beans == null) {
            return;
        }
        userBeanDao.beginTransaction();
        try {
            for (IMSDKUserBean bean : beans) {
                saveUser(bean);
            }
            userBeanDao.setTransactionSuccessful();
        } finally {
            userBeanDao.endTransaction();
        }
    }

    public IMSDKUserBean getUserBean(String friendId) {
        return userBeanDao.get("SELECT * FROM TABLE_USERS WHERE UserID = ?", new String[] { friendId });
    }

    /**
     * Time of the user's newest message (ms), 0 when there is none.
     */
    public long getLastTick(String userId) {
        return maxTime(userId, "");
    }

    /**
     * Time of the newest message the user received (ms), 0 when there is none.
     */
    public long getLastReceivedTick(String userId) {
        return maxTime(userId, " WHERE IsReceived = 1");
    }

    private long maxTime(String userId, String where) {
        try {
            String value = sessionDao.getSignItem("SELECT MAX(MsgTime) FROM " + table(userId) + where, null);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getAllNoReadNum(String userId) {
        try {
            return sessionDao.getRowNum(table(userId), "IsRead = 0 AND IsReceived = 1", null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Messages with a peer, older (timeOrientation 0) or newer (otherwise) than lastTime, newest
     * first, at most top of them.
     */
    public List<IMSDKSessionBaseBean> getSessionsByTimeAndTopDesc(String userId, String friendId, long lastTime, int timeOrientation, String top) {
        return getSessions(userId, "(IM_From = ? OR IM_To = ?)", friendId, lastTime, timeOrientation, top, "DESC");
    }

    public List<IMSDKSessionBaseBean> getSessionsByTimeAndTopAsc(String userId, String friendId, long lastTime, int timeOrientation, String top) {
        return getSessions(userId, "(IM_From = ? OR IM_To = ?)", friendId, lastTime, timeOrientation, top, "ASC");
    }

    public List<IMSDKSessionBaseBean> getGroupSessionsByTimeAndTopDesc(String userId, String groupId, long lastTime, int timeOrientation, String top) {
        return getSessions(userId, "IM_Group = ?", groupId, lastTime, timeOrientation, top, "DESC");
    }

    public List<IMSDKSessionBaseBean> getGroupSessionsByTimeAndTopAsc(String userId, String groupId, long lastTime, int timeOrientation, String top) {
        return getSessions(userId, "IM_Group = ?", groupId, lastTime, timeOrientation, top, "ASC");
    }

    private List<IMSDKSessionBaseBean> getSessions(String userId, String who, String id, long lastTime, int timeOrientation, String top, String order) {
        int limit;
        try {
            limit = Integer.parseInt(top.trim());
        } catch (Exception e) {
            limit = -1;
        }
        String[] args = who.startsWith("IM_Group")
                ? new String[] { id, String.valueOf(lastTime) }
                : new String[] { id, id, String.valueOf(lastTime) };
        List<IMSDKSessionBaseBean> list = null;
        try {
            CheckUserTable(userId);
            list = sessionDao.getList("SELECT * FROM " + table(userId) + " WHERE " + who + " AND MsgTime "
                    + (timeOrientation == 0 ? "<" : ">") + " ? ORDER BY MsgTime " + order + ", CreateTime " + order + " LIMIT " + limit, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<IMSDKSessionBaseBean>() : list;
    }

    /**
     * The newest message with each peer, newest conversation first, with the peer's name, image
     * and number of unread messages. A profile the app saved (saveUserImg) names the peer before
     * the sender name the messages carried.
     */
    public List<IMSDKAdvisorSessionsBean> getLastAdvisorSessionsFromSessions(String userId) {
        String t = table(userId);
        String sql = "SELECT s.*, COALESCE(NULLIF(u.UserImg, ''), NULLIF(f.UserImg, ''), '') AS UserImg,"
                + " COALESCE(NULLIF(u.UserName, ''), NULLIF(f.FriendName, ''), NULLIF(s.IM_FromName, ''), '') AS FriendName,"
                + " (SELECT COUNT(0) FROM " + t + " n WHERE n.IsRead = 0 AND n.IsReceived = 1 AND n.IM_From = s.FriendId) AS NoReadNum"
                + " FROM (SELECT r.*, " + String.format(FRIEND_OF_ROW, "r") + " AS FriendId FROM " + t + " r) s"
                + " LEFT JOIN TABLE_TEMP_USER f ON f.OwnerID = ? AND f.FriendId = s.FriendId"
                + " LEFT JOIN TABLE_USERS u ON u.UserID = s.FriendId"
                + " WHERE s.FriendId <> '' AND s.MsgID = (SELECT m.MsgID FROM " + t + " m WHERE " + String.format(FRIEND_OF_ROW, "m")
                + " = s.FriendId ORDER BY m.MsgTime DESC, m.CreateTime DESC LIMIT 1)"
                + " GROUP BY s.FriendId ORDER BY s.MsgTime DESC";
        List<IMSDKAdvisorSessionsBean> list = null;
        try {
            CheckUserTable(userId);
            list = lastSessionsDao.getList(sql, new String[] { userId });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<IMSDKAdvisorSessionsBean>() : list;
    }

    /**
     * Adds the newest message with each peer to outList and returns the total of unread messages.
     */
    public int getLastAdvisorSessionsFromSessionsEx(String userId, List<IMSDKAdvisorSessionsBean> outList) {
        int noRead = 0;
        for (IMSDKAdvisorSessionsBean bean : getLastAdvisorSessionsFromSessions(userId)) {
            noRead += bean.getUnReadNum();
            if (outList != null) {
                outList.add(bean);
            }
        }
        return noRead;
    }
}
