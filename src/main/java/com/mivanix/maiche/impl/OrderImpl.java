/*
 * Keeps the local order cache for the signed-in user: orders, their quotations, sell-car records
 * and keyed extension entries, each read and written through its own DAO built once in the shared
 * instance. Most multi-step writes run between beginTransaction and endTransaction, calling
 * setTransactionSuccessful only after every step succeeds, and a caught exception is logged and
 * turned into a false result. Order lists are filtered by user, visibility flag and non-draft
 * status, while drafts are read separately as recent evaluation history and pruned whenever a
 * draft is saved. Callers obtain the instance through getInstance, and release drops it so the
 * next call builds fresh DAOs.
 */
package com.mivanix.maiche.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.dao.ConfigDao;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.bean.SellCarRecordBean;
import com.mivanix.maiche.dao.OrderDao;
import com.mivanix.maiche.dao.OrderExInfoDao;
import com.mivanix.maiche.dao.QuotationDao;
import com.mivanix.maiche.dao.SellCarRecordDao;
import com.mivanix.maiche.db.DBConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderImpl {

    /**
     * Volatile so that a thread seeing the non-null reference in the unlocked check also sees the
     * fully built DAOs.
     */
    private static volatile OrderImpl mInstance;

    private OrderDao orderDao;

    private QuotationDao quotationDao;

    private SellCarRecordDao sellCarRecordDao;

    private OrderExInfoDao orderExInfoDao;

    private ConfigDao configDao;

    /**
     * Every DAO gets the same context; ConfigDao also takes the shared DBConfig instance.
     */
    private OrderImpl(Context context) {
        orderDao = new OrderDao(context);
        quotationDao = new QuotationDao(context);
        sellCarRecordDao = new SellCarRecordDao(context);
        orderExInfoDao = new OrderExInfoDao(context);
        configDao = new ConfigDao(context, DBConfig.getInstance());
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once built, and the second test
     * inside the lock stops two racing threads from both constructing. The application context is
     * used whenever it is set, and the context argument matters only on the call that builds the
     * instance.
     */
    public static OrderImpl getInstance(Context context) {
        if (mInstance == null) {
            synchronized (OrderImpl.class) {
                if (mInstance == null) {
                    mInstance = new OrderImpl(MaiCheApplication.mApp != null ? MaiCheApplication.mApp : context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Only drops the reference; the next getInstance builds a new instance with new DAOs, while
     * anyone still holding the old one keeps using it.
     */
    public static void release() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /***
     * 获取订单列表
     *
     * @return
     */
    public List<OrderBean> getOrderList(String strUserId) {
        // ORDERSTATUS != ? is never true for NULL in SQL, so the explicit IS NULL keeps orders
        // with no status; drafts and rows whose ISSHOW is not '1' are left out, newest update
        // first.
        String sql = "SELECT * FROM ORDERS WHERE USERID =? AND ( ORDERSTATUS is NULL OR ORDERSTATUS != ?) AND ISSHOW='1'  ORDER BY UPDATETIME DESC";
        return orderDao.getList(sql, new String[]{strUserId, OrderStatue.Draft.toString()});
    }

    /**
     * 同步订单列表
     *
     * @param strUserId
     */
    public boolean syncMyOrder(String strUserId, List<OrderBean> arrOrders) {
        boolean result = false;
        // A null or empty user ID returns false without opening a transaction.
        if (!TextUtils.isEmpty(strUserId)) {
            orderDao.beginTransaction();
            try {
                // A null list throws inside the try, so it is logged and false returned. Each
                // order is stamped with the given user, then passed to insertOrModify with ORDERID
                // alone as the match condition, unlike saveOrder which also matches USERID.
                for (OrderBean orderBean : arrOrders) {
                    orderBean.setUserID(strUserId);
                    orderDao.insertOrModify(orderBean, "ORDERID=?", new String[]{orderBean.getOrderID()});
                    // Orders without an attached ext bean leave their stored ext entries as they
                    // are.
                    if (orderBean.getOrderExtInfoBean() != null) {
                      saveOrderExtInfo(orderBean.getOrderExtInfoBean());
                    }
                }
                // Reached only if every order was written, so a single failure leaves the result
                // false.
                orderDao.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                Logger.e("syncMyOrder", e.toString());
            } finally {
                orderDao.endTransaction();
            }
        }
        return result;
    }

    /**
     * 保存草稿订单
     *
     * @param orderBean
     */
    public boolean saveOrderForDraft(OrderBean orderBean, String strUserId) {
        // These steps run in one transaction, so a failure after the deletes rolls them back.
        boolean result = false;
        orderDao.beginTransaction();
        try {
            // The bean is made visible and owned by strUserId; then any earlier draft with the
            // same serial and order type, and any row with the same ORDERID, is deleted so the add
            // below does not leave a duplicate.
            orderBean.setUserID(strUserId);
            orderBean.setIsShow("1");
            //删除重复项
            orderDao.delete("( SERIALID = ? AND ORDERSTATUS = ? and ORDERTYPE=?) OR (ORDERID=?) ", new String[]{
                    orderBean.getSerialID(),
                    OrderStatue.Draft.toString(),
                    orderBean.getOrderType() + "",
                    orderBean.getOrderID()
            });
            //清除多余项
            String sql = "DELETE FROM ORDERS WHERE ORDERID IN ( SELECT ORDERID FROM ORDERS WHERE ORDERSTATUS=-1 ORDER BY UPDATETIME DESC  LIMIT 99999 OFFSET 29 )";
            // Of the rows with ORDERSTATUS -1, sorted newest first, OFFSET 29 skips the 29 newest
            // and LIMIT 99999 selects the rest for deletion; with 35 such rows the 6 oldest go.
            // This runs before the add, so the new row is not part of the cut.
            orderDao.execSQL(sql);
            //写入数据
            orderDao.add(orderBean);
            // add() ignores a failed insert, so the row is looked for before the deletes commit.
            if (orderDao.getCount("SELECT ORDERID FROM ORDERS WHERE ORDERID=?", new String[]{orderBean.getOrderID()}) == 0) {
                throw new IllegalStateException("draft not written");
            }
            // Reached only when the new row was found, so both deletes and the insert are marked
            // successful together.
            orderDao.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            result = false;
            Logger.e("saveOrderForDraft", e.toString());
        } finally {
            orderDao.endTransaction();
        }
        return result;
    }

    /**
     * 同步报价记录列表
     *
     * @param arrQuotationInfoBeen
     */
    public boolean syncQuotationforOrder(List<QuotationInfoBean> arrQuotationInfoBeen, String strOrderId) {
        boolean result = false;
        quotationDao.beginTransaction();
        try {
            // Each quotation replaces any row with the same ID by delete then add. An empty list
            // changes nothing and returns true; a null list is caught and returns false.
            for (QuotationInfoBean quotationInfoBean : arrQuotationInfoBeen) {
                quotationDao.delete("ID =?", new String[]{quotationInfoBean.getID()});
                quotationDao.add(quotationInfoBean);
            }
            quotationDao.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            Logger.e("syncQuotationforOrder", e.toString());
        } finally {
            quotationDao.endTransaction();
        }
        return result;
    }

    /**
     * 同步发送车源记录列表
     *
     * @param arrSellCarRecordBeen
     */
    public boolean syncSellCarRecordforOrder(List<SellCarRecordBean> arrSellCarRecordBeen, String strOrderId) {
        boolean result = false;
        sellCarRecordDao.beginTransaction();
        try {
            // Same delete-then-add replacement by ID as syncQuotationforOrder, applied to the
            // sell-car record table.
            for (SellCarRecordBean sellCarRecordBean : arrSellCarRecordBeen) {
                sellCarRecordDao.delete("ID = ?", new String[]{sellCarRecordBean.getID()});
                sellCarRecordDao.add(sellCarRecordBean);
            }
            sellCarRecordDao.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            Logger.e("syncSellCarRecordforOrder", e.toString());
        } finally {
            sellCarRecordDao.endTransaction();
        }
        return result;
    }

    /***
     * 获取订单报价列表
     *
     * @return
     */
    public List<QuotationInfoBean> getQuotationListByOrder(String strOrderId) {
        String sql = "SELECT * FROM " + quotationDao.getTableName() + " WHERE ORDERID =?";
        List<QuotationInfoBean> arrQuotationInfo = quotationDao.getList(sql, new String[]{
                strOrderId
        });
        return arrQuotationInfo;
    }

    /***
     * 获取订单发送车源日志列表
     *
     * @return
     */
    public List<SellCarRecordBean> getSellCarRecordByOrder(String strOrderId) {
        // Newest RECORDTIME first.
        String sql = "SELECT * FROM " + sellCarRecordDao.getTableName() + " WHERE ORDERID =? ORDER BY RECORDTIME DESC";
        List<SellCarRecordBean> arrSellCarRecord = sellCarRecordDao.getList(sql, new String[]{
                strOrderId
        });
        return arrSellCarRecord;
    }

    /***
     * 根据订单ID获取订单信息
     *
     * @return
     */
    public OrderBean getOrderById(String strOrderId) {
        String sql = "SELECT * FROM " + orderDao.getTableName() + " WHERE ORDERID =?";
        OrderBean orderBean = orderDao.get(sql, new String[]{
                strOrderId
        });
        return orderBean;
    }

    /***
     * 根据QuotationBean的ID获取QuotationBean对象
     *
     * @return
     */
    public QuotationInfoBean getQuotationById(String strId) {
        String sql = "SELECT * FROM " + quotationDao.getTableName() + " WHERE ID = ?";
        QuotationInfoBean quotationInfoBean = quotationDao.get(sql, new String[]{
                strId
        });
        return quotationInfoBean;
    }


    /***
     * 删除订单信息
     *
     * @return
     */
    public Boolean deleteOrder(String strOrderId) {
        boolean result;
        // Child rows (quotations, sell-car records, ext entries) are deleted before the order row,
        // all between orderDao's begin and end calls; an exception skips the success mark and
        // returns false.
        orderDao.beginTransaction();
        try {
            quotationDao.delete("ORDERID=?", new String[]{strOrderId});
            sellCarRecordDao.delete("ORDERID=?", new String[]{strOrderId});
            orderExInfoDao.delete("ORDERID=?", new String[]{strOrderId});
            orderDao.delete("ORDERID=?", new String[]{strOrderId});
            orderDao.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            result = false;
            Logger.e("deleteOrder", e.toString());
        } finally {
            orderDao.endTransaction();
        }
        return result;
    }

    /***
     * 保存订单信息
     *
     * @return
     */
    public Boolean saveOrder(OrderBean orderBean, String strUserId) {
        boolean result;
        orderDao.beginTransaction();
        try {
            orderBean.setUserID(strUserId);
            // The match condition includes USERID, so a row with the same ORDERID under another
            // user is not the one modified.
            orderDao.insertOrModify(orderBean, "ORDERID=? and USERID=?", new String[]{orderBean.getOrderID(), strUserId});
            orderDao.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            result = false;
            Logger.e("saveOrder", e.toString());
        } finally {
            orderDao.endTransaction();
        }
        return result;
    }

    /**
     * 得到 carPic（目前返回固定的图片地址）
     *
     * @param carOrderId
     * @return
     */
    public String getCarPic(String carOrderId) {
        getOrderById(carOrderId);
        String picUrl = "http://www.shangbw.com/uploads/allimg/c100317/12DN36441X0-23WZ_lit.jpg";
        return picUrl;
    }

    /**
     * 得到车辆配置标题（目前返回固定值）
     *
     * @param carOrderId
     * @return
     */
    public String getCarTitle2(String carOrderId) {
        getOrderById(carOrderId);
        String carTitle2 = "30 TFSI 自动 舒适型(1.8L CVT无级变速)";
        return carTitle2;
    }

    /**
     * 得到车型标题（目前返回固定值）
     *
     * @param carOrderId
     * @return
     */
    public String getCarTitle1(String carOrderId) {
        getOrderById(carOrderId);
        String carTitle1 = "2013款 奥迪A4L";
        return carTitle1;
    }

    /**
     * 车源号（目前返回固定值）
     *
     * @param carOrderId
     * @return
     */
    public String getCarID(String carOrderId) {
        getOrderById(carOrderId);
        String carId = "123456";
        return carId;
    }

    /***
     * 获取用户缓存订单最大的UpdateTime
     *
     * @return
     */
    public String getMaxUpdateTime(String strUserId) {
        // Same user and non-draft filter as getOrderList but with no ISSHOW check, so hidden
        // orders still count; the draft value is joined into the SQL text rather than bound, and
        // getSignItem returns the single value.
        String sql = "SELECT Max(UPDATETIME) FROM ORDERS WHERE USERID=? AND UPDATETIME IS NOT NULL AND (ORDERSTATUS IS NULL OR ORDERSTATUS != " + OrderStatue.Draft.Value() + ") ";
        return orderDao.getSignItem(sql, new String[]{strUserId});
    }


    public List<OrderExtInfoBean> getOrderExtInfoList(String strOrderId) {
        String sql = "SELECT * FROM " + orderExInfoDao.getTableName() + " WHERE ORDERID =?";
        return orderExInfoDao.getList(sql, new String[]{
                strOrderId
        });
    }

    /**
     * Entries are keyed by the ORDERID and EXTKEY pair; getOrderListWithExt reads the "Ext" key
     * through this method.
     */
    public OrderExtInfoBean getOrderExtInfo(String strOrderId, String key) {
        String sql = "SELECT * FROM " + orderExInfoDao.getTableName() + " WHERE ORDERID =? AND EXTKEY=?";
        return orderExInfoDao.get(sql, new String[]{
                strOrderId,
                key
        });
    }


    /**
     * A null bean returns false without touching the table; otherwise the ORDERID and EXTKEY pair
     * is the match condition for insertOrModify.
     */
    public boolean saveOrderExtInfo(OrderExtInfoBean infoBean) {
        if (infoBean != null) {
            return orderExInfoDao.insertOrModify(infoBean, "ORDERID =? AND EXTKEY=?", new String[]{infoBean.getOrderId(), infoBean.getExtKey()});
        }
        return false;
    }

    public boolean saveOrderExtInfoList(List<OrderExtInfoBean> list) {
        boolean result = false;
        orderExInfoDao.beginTransaction();
        try {
            for (OrderExtInfoBean infoBean : list) {
                // A false from insertOrModify returns at once, before setTransactionSuccessful, so
                // the finally block ends the transaction without the success mark and false is
                // returned; an empty list returns true.
                if (!orderExInfoDao.insertOrModify(infoBean, "ORDERID =? AND EXTKEY=?", new String[]{infoBean.getOrderId(), infoBean.getExtKey()})) {
                    return result;
                }
            }
            orderExInfoDao.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            Logger.e("saveOrderExtInfoList", e.toString());
        } finally {
            orderExInfoDao.endTransaction();
        }
        return result;
    }

    /**
     * NB询价超时，更改询价状态（ReportStatus置为2），取消继续等待询价
     *
     * @param strOrderId
     */
    public void updateOrderNBQuotationTimeOut(String strOrderId) {
        if (!TextUtils.isEmpty(strOrderId)) {
            // An empty ID or missing order does nothing; otherwise the whole loaded bean is
            // written back with only ReportStatus changed to "2".
            OrderBean orderBean = getOrderById(strOrderId);
            if (orderBean != null) {
                orderBean.setReportStatus("2");
                orderDao.modify(orderBean, "ORDERID =?", new String[]{strOrderId});
            }
        }
    }

    public ConfigDao getConfigDao() {
        return configDao;
    }

    /**
     * Replaces the config DAO for every caller of the shared instance.
     */
    public void setConfigDao(ConfigDao configDao) {
        this.configDao = configDao;
    }

    /**
     * 获取车辆评估历史数据
     *
     * @return
     */
    public List<OrderBean> getRecentHistoryList() {
        // Drafts only, with no user or visibility filter, newest first and capped at 30.
        String sql = "SELECT * FROM ORDERS WHERE ORDERSTATUS = ? ORDER BY UPDATETIME DESC LIMIT 30";
        return orderDao.getList(sql, new String[]{OrderStatue.Draft.toString()});
    }

    /**
     * 获取车辆评估历史数据数量
     *
     * @return
     */
    public int getRecentHistoryCount() {
        String sql = "SELECT * FROM ORDERS WHERE ORDERSTATUS = ?";
        // Counts every draft row, with no user filter and no cap.
        int listCount = orderDao.getCount(sql, new String[]{OrderStatue.Draft.toString()});

        return listCount;
    }

    /***
     * 获取订单列表（附带扩展信息）
     *
     * @return
     */
    public List<OrderBean> getOrderListWithExt(String strUserId) {
        String sql = "SELECT * FROM ORDERS WHERE USERID =? AND ( ORDERSTATUS is NULL OR ORDERSTATUS != ?) AND ISSHOW='1' ORDER BY UPDATETIME DESC";
        List<OrderBean> orderBeanList = orderDao.getList(sql, new String[]{strUserId, OrderStatue.Draft.toString()});
        // One extra query per order: each gets the ext entry stored under key "Ext".
        for(int i=0;i<orderBeanList.size();i++){
            OrderBean orderBean = orderBeanList.get(i);
            OrderExtInfoBean orderExtInfoBean = getOrderExtInfo(orderBean.getOrderID(), "Ext");
            orderBean.setOrderExtInfoBean(orderExtInfoBean);
            orderBeanList.set(i,orderBean);
        }
        return orderBeanList;
    }

    /***
     * 获取已删除（不显示）订单的ID，以逗号分隔；没有时返回null
     *
     * @param strUserId
     * @return
     */
    public String getDeletedOrderId(String strUserId){
        String sql = "SELECT * FROM ORDERS WHERE USERID =? AND ISSHOW='0' ORDER BY UPDATETIME DESC";
        // Hidden orders of this user, newest first; IDs A, B, C become "A,B,C" with commas only
        // between items, and no rows or a null list give null rather than an empty string.
        List<OrderBean> list = orderDao.getList(sql, new String[]{strUserId});
        StringBuilder sbOrderIds = null;
        if (list!=null && list.size()>0){
            sbOrderIds = new StringBuilder();
            for (int i=0;i<list.size();i++){
                sbOrderIds.append(list.get(i).getOrderID());
                if (i<list.size() - 1){
                    sbOrderIds.append(",");
                }
            }
        }
        return sbOrderIds == null ? null : sbOrderIds.toString();

    }

    /**
     * 更新quotation的联系状态
     *
     * @param quotationId
     * @return
     */
    public boolean updateQuotationContactStatus(String quotationId) {
        boolean result = false;
        // When strIsNull reports the ID as null nothing runs and false is returned; otherwise
        // ContactStatus becomes 1 for the row with that ID.
        if (!StringUtil.strIsNull(quotationId)) {
            quotationDao.beginTransaction();
            try {
                String sql = "UPDATE " + quotationDao.getTableName() + " SET ContactStatus = 1 WHERE ID = ?;";
                quotationDao.execSQL(sql, new String[]{quotationId});
                quotationDao.setTransactionSuccessful();
                result = true;
            } catch (Exception ex) {
                Logger.e("OrderImpl", "updateQuotationContactStatus ex------>" + ex.toString());
                ex.printStackTrace();
            } finally {
                quotationDao.endTransaction();
            }
        }
        return result;
    }

    public Set<String> getAllNewQuotationIds(String limit){
        // The limit is bound as a string parameter; IDs of the newest quoted rows by REPORTTIME go
        // into a HashSet, so their order is lost and repeated IDs collapse into one.
        String sql = "SELECT * FROM " + quotationDao.getTableName() + " WHERE ISQUOTATION = 1 ORDER BY REPORTTIME DESC LIMIT ?";
        List<QuotationInfoBean> quotationInfoBeanList = quotationDao.getList(sql, new String[]{limit});
        Set<String> sbQuotationSet = new HashSet<>();
        for (QuotationInfoBean quotationInfoBean:quotationInfoBeanList){
            sbQuotationSet.add(quotationInfoBean.getID());
        }
        return sbQuotationSet;
    }

    /***
     * 获取订单Quotated报价列表
     *
     * @return
     */
    public List<QuotationInfoBean> getQuotatedListByOrder(String strOrderId) {
        // Only rows with ISQUOTATION = 1 for the given order.
        String sql = "SELECT * FROM " + quotationDao.getTableName() + " WHERE ORDERID =? AND ISQUOTATION = 1";
        List<QuotationInfoBean> arrQuotationInfo = quotationDao.getList(sql, new String[]{
                strOrderId
        });
        return arrQuotationInfo;
    }

    public void clearOrderData() {
        // The condition "1=1" matches every row, so all four tables are emptied; the deletes run
        // one after another outside a transaction, and an exception partway leaves the later
        // tables untouched.
        orderDao.delete("1=1",null);
        quotationDao.delete("1=1",null);
        sellCarRecordDao.delete("1=1",null);
        orderExInfoDao.delete("1=1",null);
    }
}
