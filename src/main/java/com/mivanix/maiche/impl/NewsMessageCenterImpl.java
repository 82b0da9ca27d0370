/*
 * Reads and writes notification rows through one shared NewsMessageCenterDao, reached via
 * getInstance. Rows are grouped by TypeId and usually read newest first by Createtime. The table
 * can be paged by offset or by passing back a MsgId. Read state is the isReaded column, where "1"
 * means read and "0" counts as unread. Trimming is done in two steps: find the 100th newest row,
 * then delete by MsgId below it. Writes use the DAO's begin, mark-successful and end transaction
 * calls, with end always in finally.
 */
package com.mivanix.maiche.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.NewsMessageCenterBean;
import com.mivanix.maiche.dao.NewsMessageCenterDao;

import java.util.List;

public class NewsMessageCenterImpl {
    private NewsMessageCenterDao mcDao;
    private Context context;
    /**
     * volatile lets another thread safely see a fully built instance through the unlocked first
     * null check in getInstance.
     */
    private static volatile NewsMessageCenterImpl mInstance;

    private NewsMessageCenterImpl(Context ctx) {
        this.context = ctx;
        mcDao = new NewsMessageCenterDao(context);
    }

    public static NewsMessageCenterImpl getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (NewsMessageCenterImpl.class) {
                if (mInstance == null) {
                    ctx = MaiCheApplication.mApp != null ? MaiCheApplication.mApp : ctx;
                    mInstance = new NewsMessageCenterImpl(ctx);
                }
            }
        }
        return mInstance;
    }


    /**
     * 获取一个消息列表
     */
    public List<NewsMessageCenterBean> getNewsMessageByTypeId(String TypeId) {
        String sql =
                "SELECT * FROM " + mcDao.getTableName() + " where TypeId = ? order by Createtime desc";

        return mcDao.getList(sql, new String[]{TypeId});
    }

    /**
     * 获取某类型最新的一条消息，类型为空时取全部类型中最新的一条
     */
    public NewsMessageCenterBean getLastNewsMessageByTypeId(String TypeId) {
        String sql = "SELECT * FROM " + mcDao.getTableName() + " order by Createtime desc limit 1";
        if (TextUtils.isEmpty(TypeId)) {
            sql = "SELECT * FROM " + mcDao.getTableName() + " order by Createtime desc limit 1";
        } else {
            sql = "SELECT * FROM " + mcDao.getTableName() + " where TypeId = ? order by Createtime desc limit 1";
        }

        // Arguments are passed only when the SQL has a placeholder; a null array goes with the
        // unfiltered form.
        return TextUtils.isEmpty(TypeId) ? mcDao.get(sql, null) : mcDao.get(sql, new String[]{TypeId});
    }

    /**
     * 获取数据库中最新的一条通知消息
     */
    public NewsMessageCenterBean getLastNewsMessage() {
        String sql =
                "SELECT * FROM " + mcDao.getTableName() + " order by Createtime desc limit 1";

        return mcDao.get(sql, null);
    }


    /**
     * 获取消息通过MsgId
     */
    public NewsMessageCenterBean getNewsMessageByMsgId(String MsgId) {
        NewsMessageCenterBean bean = null;
        // An empty or null MsgId skips the query and returns null.
        if (!TextUtils.isEmpty(MsgId)) {
            String sql =
                    "SELECT * FROM " + mcDao.getTableName() + " where MsgId = ? order by Createtime desc";

            bean = mcDao.get(sql, new String[]{MsgId});
        }
        return bean;
    }

    /**
     * 获取前10个消息列表
     */
    public List<NewsMessageCenterBean> getAllNewsMessage(String TypeId) {
        String sql = "SELECT * FROM " + mcDao.getTableName() + " order by Createtime desc limit 0,10 ";
        List<NewsMessageCenterBean> beanList = null;
        if (TextUtils.isEmpty(TypeId)) {
            sql = "SELECT * FROM " + mcDao.getTableName() + " order by Createtime desc limit 0,10 ";
            beanList = mcDao.getList(sql, null);
        } else {
            sql = "SELECT * FROM " + mcDao.getTableName() + " where TypeId = ? order by Createtime desc limit 0,10 ";
            beanList = mcDao.getList(sql, new String[]{TypeId});
        }
        return beanList;
    }

    /**
     * 未读消息条数
     */
    public int getUnReadNewsMessageCount() {
        // Counts only rows whose isReaded is exactly "0". Rows that hold null or any other value
        // are not counted as unread.
        String sql = "SELECT * FROM " + mcDao.getTableName() + " WHERE isReaded = ? ORDER BY Createtime DESC";
        return mcDao.getCount(sql, new String[]{"0"});
    }


    /**
     * 获取消息总数
     */
    public int getAllNewsMessageCount() {
        String sql = "SELECT * FROM " + mcDao.getTableName() + " ORDER BY Createtime DESC";
        return mcDao.getCount(sql, null);
    }

    /**
     * 获取 数据库中排序100的消息
     */
    public NewsMessageCenterBean get100thNewsMessage() {
        // An offset of 99 skips the 99 newest rows by Createtime, so the first row left is the
        // 100th newest. A table with 99 rows or fewer has no such row.
        String sql = "SELECT * FROM " + mcDao.getTableName() + " ORDER BY Createtime desc limit 99 ,100 ";
        return mcDao.get(sql, null);
    }

    /**
     * 删除MsgId小于给定值的消息
     */
    public boolean deleteAfter100thNewsMessage(String MsgId) {
        boolean isSuccess = false;

        mcDao.beginTransaction();
        try {
            // Rows go by MsgId, not Createtime, so which rows are removed depends on how the MsgId
            // column compares values.
            String sql = "delete from " + mcDao.getTableName() + " where MsgId < ? ";
            mcDao.execSQL(sql, new String[]{MsgId});
            mcDao.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            // 删除失败时返回false
        } finally {
            mcDao.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 获取每个类型最新的一条消息及其未读数
     */
    public List<NewsMessageCenterBean> getLastNewsMessageList() {
        // Subquery a finds the highest MsgId in each typeId, and joining on it keeps one row per
        // type. Subquery b counts unread rows per type, where each row adds 1 unless isReaded is
        // "1". For example, a type with three rows, one of them read, gets noReadNumInGroup 2. The
        // left join keeps every latest row even if b had no match.
        String sql = "select t.*,b.noReadNum as noReadNumInGroup from NEWS_MESSAGE_CENTER t " +
                "inner join (select max(MsgId) as maxMsgId from NEWS_MESSAGE_CENTER group by typeId) a " +
                "on t.MsgId = a.maxMsgId left join " +
                "(select N.TypeId as typeId, Sum(N.noReadNum) as noReadNum from (select M.*,(case isReaded when \"1\" then 0 else 1 end) as noReadNum from NEWS_MESSAGE_CENTER M ) as N group by typeId) b " +
                "on t.typeId=b.typeId";
        return mcDao.getList(sql, null);
    }

    /**
     * 根据 消息类型 更新is read
     */
    public boolean updateIsReadByTypeId(String TypeId) {
        boolean isSuccess = false;
        if (TextUtils.isEmpty(TypeId)) {
            return isSuccess;
        }

        mcDao.beginTransaction();
        try {
            // Marks every row of the type as read in one statement. An empty TypeId returns false
            // before a transaction is started.
            String sql = "update " + mcDao.getTableName() + " set isReaded = ? where TypeId =?;";
            mcDao.execSQL(sql, new String[]{"1", TypeId});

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
     * 更新is read
     */
    public boolean updateIsRead() {
        boolean isSuccess = false;

        mcDao.beginTransaction();
        try {
            // With no WHERE clause, every row in the table is marked read.
            String sql = "update " + mcDao.getTableName() + " set isReaded = ?;";
            mcDao.execSQL(sql, new String[]{"1"});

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
     * 保存一系列消息对象
     */
    public boolean saveMessages(NewsMessageCenterBean[] datas) {
        boolean isSuccess = false;
        if (datas == null || datas.length == 0 || datas[0] == null) {
            return isSuccess;
        }

        mcDao.beginTransaction();
        try {
            for (NewsMessageCenterBean bean : datas) {
                if (bean != null) {
                    mcDao.insertOrModify(bean, "MsgId=?", new String[]{bean.getMsgId()});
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
     * 分页获取某类型的消息列表
     */
    public List<NewsMessageCenterBean> getPartMessageBeanList(String typeId, String currentPosition, String pageSize) {
        // The offset and page size are bound as text arguments, so callers pass them as number
        // strings. For example, "20" and "10" return rows 21 to 30 of the type, newest first.
        String sql = "SELECT * FROM " + mcDao.getTableName() + " where TypeId = ? order by Createtime desc limit ? ,? ";

        return mcDao.getList(sql, new String[]{typeId, currentPosition, pageSize});
    }

    /**
     * 获取MsgId小于给定值的一页消息，可按类型过滤
     */
    public List<NewsMessageCenterBean> getPartMessageBeanList(String currentPosition, String typeId, int pageSize) {
        String sql = "";
        List<NewsMessageCenterBean> beanList = null;
        if (TextUtils.isEmpty(typeId)) {
            if (TextUtils.isEmpty(currentPosition)) {
                sql = "SELECT * FROM " + mcDao.getTableName() + " order by Createtime desc limit 0 ," + pageSize;
                beanList = mcDao.getList(sql, null);
            } else {
                sql = "SELECT * FROM " + mcDao.getTableName() + " where MsgId < ? order by Createtime desc limit 0 ," + pageSize;
                beanList = mcDao.getList(sql, new String[]{currentPosition});
            }
        } else {
            if (TextUtils.isEmpty(currentPosition)) {
                sql = "SELECT * FROM " + mcDao.getTableName() + " where TypeId = ? order by Createtime desc limit 0 ," + pageSize;
                beanList = mcDao.getList(sql, new String[]{typeId});
            } else {
                sql = "SELECT * FROM " + mcDao.getTableName() + " where TypeId = ? AND MsgId < ? order by Createtime desc limit 0 ," + pageSize;
                beanList = mcDao.getList(sql, new String[]{typeId, currentPosition});
            }
        }
        return beanList;
    }
}
