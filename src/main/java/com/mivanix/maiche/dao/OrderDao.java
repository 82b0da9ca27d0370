/*
 * Maps orders between OrderBean and rows of the ORDERS table. bean2Values flattens the bean into
 * ContentValues keyed by column name, and row2Bean rebuilds a bean from the cursor's current row
 * using the same names, so the two methods form a round trip that has to be changed together when
 * a column is added or renamed. row2Bean reads most columns as strings; the order status passes
 * through OrderStatue text conversion, and a few columns are read as int or double. BaseLocalDao,
 * given the context and DBConfig.getInstance(), decides when the mapping runs.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.db.DBConfig;

public class OrderDao extends BaseLocalDao<OrderBean> {

    /**
     * Hands the Context and DBConfig.getInstance() to the base class, the same pairing the other
     * DAOs here use.
     */
    public OrderDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    /**
     * Returned verbatim to the base class; this literal must name the table that holds the columns
     * used below.
     */
    @Override
    public String getTableName() {
        return "ORDERS";
    }

    /**
     * Builds one ContentValues entry per column; put keeps only the last value given for a key,
     * and a null getter result becomes a null entry. Several keys differ from the getter names,
     * such as DECORATIONID from getOrder_DecorationId, ORDER_CITYID from getCityId and
     * ORDERSTOCKLOCKCOUNT from getOrder_StockLockCount, so changes must follow the key strings
     * rather than the bean names.
     */
    @Override
    protected ContentValues bean2Values(OrderBean orderBean) {
        ContentValues values = new ContentValues();
        values.put("ORDERID", orderBean.getOrderID());
        values.put("SERIALID", orderBean.getSerialID());
        values.put("SERIALNAME", orderBean.getSerialName());
        values.put("SERIALPHOTO", orderBean.getSerialPhoto());
        values.put("CARTYPEID", orderBean.getCarTypeID());
        values.put("CARTYPENAME", orderBean.getCarTypeName());
        values.put("YEARTYPE", orderBean.getYearType());
        values.put("REFERPRICE", orderBean.getReferPrice());
        // The status is written as its toString() text only when set; with a null status the key
        // is left out, so no ORDERSTATUS value is sent at all. If these values feed an SQL UPDATE
        // the stored status stays as it was, and for an INSERT the column takes its default.
        if (orderBean.getOrderStatus() != null) {
            values.put("ORDERSTATUS", orderBean.getOrderStatus().toString());
        }
        values.put("COLORNAME", orderBean.getColorName());
        values.put("PLANSELLTIME", orderBean.getPlanSellTime());
        values.put("SELLTYPE", orderBean.getSellType());
        values.put("HAVELICENSE", orderBean.getHaveLicense());
        values.put("USERID", orderBean.getUserID());
        values.put("USERNAME", orderBean.getUserName());
        values.put("USERPHONE", orderBean.getUserPhone());
        values.put("SELDEALERNUM", orderBean.getSelDealerNum());
        values.put("QUOTATIONDEALERNUM", orderBean.getQuotationDealerNum());
        values.put("SENDQUOTATIONDEALETIME", orderBean.getSendQuotationDealeTime());
        values.put("PAYLASTTIME", orderBean.getPayLastTime());
        values.put("CLOSEQUOTATIONTIME", orderBean.getCloseQuotationTime());
        values.put("SELECTQUOTATIONID", orderBean.getSelectQuotationId());
        values.put("PAYBACKLASTTIME", orderBean.getPayBackLastTime());
        values.put("ISDEL", orderBean.getIsdel());
        values.put("ORDERTIMEOUT", orderBean.getOrderTimeOut());
        values.put("PAYMONEYAMOUNT", orderBean.getPayMoneyAmount());
        values.put("COUPONSAMOUNT", orderBean.getCouponsAmount());
        values.put("COUPONID", orderBean.getCouponId());
        values.put("TOTALAMOUNT", orderBean.getTotalAmount());
        values.put("PAYTYPE", orderBean.getPayType());
        values.put("PAYTIME", orderBean.getPayTime());
        values.put("PAYSTATUS", orderBean.getPaystatus());
        values.put("PLAYTIMEOUTDATE", orderBean.getPlayTimeOutDate());
        values.put("SEALERID", orderBean.getSealerId());
        values.put("SEALERNAME", orderBean.getSealerName());
        values.put("SEALERPHONE", orderBean.getSealerPhone());
        values.put("CLOSESELECTTIME", orderBean.getCloseSelectTime());
        values.put("CLOSECOMMENTTIME", orderBean.getCloseCommentTime());
        values.put("MPID", orderBean.getMpId());
        values.put("CCUSERPHONE", orderBean.getCCUserPhone());
        values.put("SERIALSHOWNAME", orderBean.getSerialShowName());
        values.put("DISPLACEMENT", orderBean.getDisplacement());
        values.put("ENGINE_TYPE", orderBean.getEngine_Type());
        values.put("UPDATETIME", orderBean.getUpdateTime());
        values.put("CREATETIME", orderBean.getCreateTime());
        values.put("ISSHOW", orderBean.getIsShow());
        values.put("DEALPRICE", orderBean.getDealPrice());
        values.put("DEALTOTALPRICE", orderBean.getDealTotalPrice());
        // DECORATIONID has no ORDER_ prefix, unlike ORDER_COLORID next to it; row2Bean reads it
        // under the same bare name.
        values.put("DECORATIONID", orderBean.getOrder_DecorationId());
        values.put("ORDER_COLORID", orderBean.getOrder_ColorId());
        // LicensePlateCityId and CityId are stored under ORDER_-prefixed keys, and row2Bean uses
        // the same prefixed names.
        values.put("ORDER_LICENSEPLATECITYID", orderBean.getLicensePlateCityId());
        values.put("ORDER_CITYID", orderBean.getCityId());
        values.put("REALSERIALID", orderBean.getRealSerialID());
        values.put("REALSERIALNAME", orderBean.getRealSerialName());
        values.put("REALCARID", orderBean.getRealCarId());
        values.put("REALCARNAME", orderBean.getRealCarName());
        values.put("REALYEARTYPE", orderBean.getRealYearType());
        values.put("REALCARREFERPRICE", orderBean.getRealCarReferPrice());
        values.put("NEWQUOTATIONMESSAGENUM", orderBean.getNewQuotationMessageNum());
        // ORDERTYPE is always put here, while row2Bean reads it only when the cursor contains that
        // column.
        values.put("ORDERTYPE", orderBean.getOrderType());
        // row2Bean reads BAREPRICE with getDouble, so it comes back as a double whatever form was
        // put here.
        values.put("BAREPRICE", orderBean.getBarePrice());
        values.put("DEALTIME", orderBean.getDealTime());
        values.put("BUYERNAME", orderBean.getBuyerName());
        // CARSOURCEID is put again further down with the same getter; the later put overwrites
        // this entry with the same value, so the column is written once.
        values.put("CARSOURCEID", orderBean.getCarSourceId());
        // The key is ORDER_TICKERTIMEOUT while the getter says TicketTimeout; row2Bean reads that
        // exact key, so both sides have to keep it identical.
        values.put("ORDER_TICKERTIMEOUT", orderBean.getOrder_TicketTimeout());
        values.put("ORDER_TICKETSTATUS", orderBean.getOrder_TicketStatus());
        values.put("ADVISERID", orderBean.getAdviserId());
        values.put("ADVISERNAME", orderBean.getAdviserName());
        values.put("ADVISERPHONE", orderBean.getAdviserPhone());
        values.put("CARSOURCEID", orderBean.getCarSourceId());
        values.put("ORDER_STOCKID", orderBean.getOrder_StockId());
        values.put("ORDER_RAPIDSALEPRICE", orderBean.getOrder_RapidSalePrice());
        // The stock lock and free count keys drop the underscore the getters carry; row2Bean reads
        // both back with getInt.
        values.put("ORDERSTOCKLOCKCOUNT", orderBean.getOrder_StockLockCount());
        values.put("ORDERSTOCKFREECOUNT", orderBean.getOrder_StockFreeCount());
        values.put("REPORTSTATUS", orderBean.getReportStatus());
        values.put("REPORTREALENDTIME", orderBean.getReportRealEndTime());
        // The countdown-hours value comes from the Str getter and is stored under
        // SELECTQUOTATIONCOUNTDOWNHOURS; row2Bean feeds it back through the matching Str setter.
        values.put("SELECTQUOTATIONCOUNTDOWNHOURS", orderBean.getSelectQuotationCountDownHoursStr());
        values.put("ORDER_DISABLETIME", orderBean.getOrder_DisableTime());
        // From here on the keys are mixed-case (Process, NavigateUrl, fullData, down_payment and
        // so on), and row2Bean repeats each one exactly.
        values.put("Process", orderBean.getProcess());
        values.put("NavigateUrl", orderBean.getNavigateUrl());
        values.put("Title", orderBean.getTitle());
        values.put("Description", orderBean.getDescription());
        values.put("BackgroundColor", orderBean.getBackgroundColor());
        values.put("ProcessBarForeColor", orderBean.getProcessBarForeColor());
        values.put("ProcessBarBackColor", orderBean.getProcessBarBackColor());
        values.put("NavigateIcon", orderBean.getNavigateIcon());
        values.put("CanDelete", orderBean.getCanDelete());
        values.put("Step",orderBean.getStep());
        values.put("fullData",orderBean.getFullData());
        values.put("Order_DescriptionHtml", orderBean.getOrder_DescriptionHtml());
        values.put("down_payment", orderBean.getDown_payment());
        values.put("SecTitle", orderBean.getSecTitle());
        values.put("FlowText", orderBean.getFlowText());
        values.put("MaxPrice", orderBean.getMaxPrice());
        values.put("MinPrice", orderBean.getMinPrice());
        values.put("ThirdTitle", orderBean.getThirdTitle());
        values.put("Operations", orderBean.getOperations());
        values.put("IsCompleteQualification", orderBean.getIsCompleteQualification());
        return values;
    }

    /**
     * Reads only the current row and neither moves nor closes the cursor. Every lookup except
     * ORDERTYPE assumes the column is in the projection, since getColumnIndex returns -1 for an
     * absent name.
     */
    @Override
    protected OrderBean row2Bean(Cursor cur) {
        OrderBean bean = new OrderBean();
        bean.setOrderID(cur.getString(cur.getColumnIndex("ORDERID")));
        bean.setSerialID(cur.getString(cur.getColumnIndex("SERIALID")));
        bean.setSerialName(cur.getString(cur.getColumnIndex("SERIALNAME")));
        bean.setSerialPhoto(cur.getString(cur.getColumnIndex("SERIALPHOTO")));
        bean.setCarTypeID(cur.getString(cur.getColumnIndex("CARTYPEID")));
        bean.setCarTypeName(cur.getString(cur.getColumnIndex("CARTYPENAME")));
        bean.setYearType(cur.getString(cur.getColumnIndex("YEARTYPE")));
        bean.setReferPrice(cur.getString(cur.getColumnIndex("REFERPRICE")));
        // fromString turns the text stored by bean2Values back into an OrderStatue, so it has to
        // accept every toString() result that gets saved, as well as whatever the column holds
        // when no status was written.
        bean.setOrderStatus(OrderStatue.fromString(cur.getString(cur.getColumnIndex("ORDERSTATUS"))));
        bean.setColorName(cur.getString(cur.getColumnIndex("COLORNAME")));
        bean.setPlanSellTime(cur.getString(cur.getColumnIndex("PLANSELLTIME")));
        bean.setSellType(cur.getString(cur.getColumnIndex("SELLTYPE")));
        bean.setHaveLicense(cur.getString(cur.getColumnIndex("HAVELICENSE")));
        bean.setUserID(cur.getString(cur.getColumnIndex("USERID")));
        bean.setUserName(cur.getString(cur.getColumnIndex("USERNAME")));
        bean.setUserPhone(cur.getString(cur.getColumnIndex("USERPHONE")));
        bean.setSelDealerNum(cur.getString(cur.getColumnIndex("SELDEALERNUM")));
        bean.setQuotationDealerNum(cur.getString(cur.getColumnIndex("QUOTATIONDEALERNUM")));
        bean.setSendQuotationDealeTime(cur.getString(cur.getColumnIndex("SENDQUOTATIONDEALETIME")));
        bean.setPayLastTime(cur.getString(cur.getColumnIndex("PAYLASTTIME")));
        bean.setCloseQuotationTime(cur.getString(cur.getColumnIndex("CLOSEQUOTATIONTIME")));
        bean.setSelectQuotationId(cur.getString(cur.getColumnIndex("SELECTQUOTATIONID")));
        bean.setPayBackLastTime(cur.getString(cur.getColumnIndex("PAYBACKLASTTIME")));
        bean.setIsdel(cur.getString(cur.getColumnIndex("ISDEL")));
        bean.setOrderTimeOut(cur.getString(cur.getColumnIndex("ORDERTIMEOUT")));
        bean.setPayMoneyAmount(cur.getString(cur.getColumnIndex("PAYMONEYAMOUNT")));
        bean.setCouponsAmount(cur.getString(cur.getColumnIndex("COUPONSAMOUNT")));
        bean.setCouponId(cur.getString(cur.getColumnIndex("COUPONID")));
        bean.setTotalAmount(cur.getString(cur.getColumnIndex("TOTALAMOUNT")));
        bean.setPayType(cur.getString(cur.getColumnIndex("PAYTYPE")));
        bean.setPayTime(cur.getString(cur.getColumnIndex("PAYTIME")));
        bean.setPaystatus(cur.getString(cur.getColumnIndex("PAYSTATUS")));
        bean.setPlayTimeOutDate(cur.getString(cur.getColumnIndex("PLAYTIMEOUTDATE")));
        bean.setSealerId(cur.getString(cur.getColumnIndex("SEALERID")));
        bean.setSealerName(cur.getString(cur.getColumnIndex("SEALERNAME")));
        bean.setSealerPhone(cur.getString(cur.getColumnIndex("SEALERPHONE")));
        bean.setCloseSelectTime(cur.getString(cur.getColumnIndex("CLOSESELECTTIME")));
        bean.setCloseCommentTime(cur.getString(cur.getColumnIndex("CLOSECOMMENTTIME")));
        bean.setMpId(cur.getString(cur.getColumnIndex("MPID")));
        bean.setCCUserPhone(cur.getString(cur.getColumnIndex("CCUSERPHONE")));
        bean.setSerialShowName(cur.getString(cur.getColumnIndex("SERIALSHOWNAME")));
        bean.setDisplacement(cur.getString(cur.getColumnIndex("DISPLACEMENT")));
        bean.setEngine_Type(cur.getString(cur.getColumnIndex("ENGINE_TYPE")));
        bean.setUpdateTime(cur.getString(cur.getColumnIndex("UPDATETIME")));
        bean.setCreateTime(cur.getString(cur.getColumnIndex("CREATETIME")));
        bean.setIsShow(cur.getString(cur.getColumnIndex("ISSHOW")));
        bean.setDealPrice(cur.getString(cur.getColumnIndex("DEALPRICE")));
        bean.setDealTotalPrice(cur.getString(cur.getColumnIndex("DEALTOTALPRICE")));
        // DECORATIONID fills Order_DecorationId, matching the key bean2Values chose for that
        // getter.
        bean.setOrder_DecorationId(cur.getString(cur.getColumnIndex("DECORATIONID")));
        bean.setOrder_ColorId(cur.getString(cur.getColumnIndex("ORDER_COLORID")));
        // The ORDER_-prefixed city columns fill the unprefixed LicensePlateCityId and CityId
        // setters.
        bean.setLicensePlateCityId(cur.getString(cur.getColumnIndex("ORDER_LICENSEPLATECITYID")));
        bean.setCityId(cur.getString(cur.getColumnIndex("ORDER_CITYID")));
        bean.setRealSerialID(cur.getString(cur.getColumnIndex("REALSERIALID")));
        bean.setRealSerialName(cur.getString(cur.getColumnIndex("REALSERIALNAME")));
        bean.setRealCarId(cur.getString(cur.getColumnIndex("REALCARID")));
        bean.setRealCarName(cur.getString(cur.getColumnIndex("REALCARNAME")));
        bean.setRealYearType(cur.getString(cur.getColumnIndex("REALYEARTYPE")));
        bean.setRealCarReferPrice(cur.getString(cur.getColumnIndex("REALCARREFERPRICE")));
        bean.setNewQuotationMessageNum(cur.getString(cur.getColumnIndex("NEWQUOTATIONMESSAGENUM")));
        bean.setDealTime(cur.getString(cur.getColumnIndex("DEALTIME")));
        bean.setBuyerName(cur.getString(cur.getColumnIndex("BUYERNAME")));
        // ORDERTYPE is the only column checked before reading: when getColumnIndex returns -1 the
        // setter is skipped and orderType keeps the bean's default, so a cursor without this
        // column still maps; otherwise it is read as an int.
        if (cur.getColumnIndex("ORDERTYPE") != -1) {
            bean.setOrderType(cur.getInt(cur.getColumnIndex("ORDERTYPE")));
        }
        // BAREPRICE comes back through getDouble and the two stock counts below through getInt;
        // these and ORDERTYPE are the only reads that are not strings.
        bean.setBarePrice(cur.getDouble(cur.getColumnIndex("BAREPRICE")));
        // CARSOURCEID is read once even though bean2Values puts it twice, because the row has a
        // single column of that name.
        bean.setCarSourceId(cur.getString(cur.getColumnIndex("CARSOURCEID")));
        // Read under the ORDER_TICKERTIMEOUT key that bean2Values writes, into the TicketTimeout
        // setter.
        bean.setOrder_TicketTimeout(cur.getString(cur.getColumnIndex("ORDER_TICKERTIMEOUT")));
        bean.setOrder_TicketStatus(cur.getString(cur.getColumnIndex("ORDER_TICKETSTATUS")));
        bean.setAdviserId(cur.getString(cur.getColumnIndex("ADVISERID")));
        bean.setAdviserName(cur.getString(cur.getColumnIndex("ADVISERNAME")));
        bean.setAdviserPhone(cur.getString(cur.getColumnIndex("ADVISERPHONE")));
        bean.setOrder_StockId(cur.getString(cur.getColumnIndex("ORDER_STOCKID")));
        bean.setOrder_RapidSalePrice(cur.getString(cur.getColumnIndex("ORDER_RAPIDSALEPRICE")));
        // The stock counts use getInt, and their keys lack the underscore that the setters' names
        // carry.
        bean.setOrder_StockLockCount(cur.getInt(cur.getColumnIndex("ORDERSTOCKLOCKCOUNT")));
        bean.setOrder_StockFreeCount(cur.getInt(cur.getColumnIndex("ORDERSTOCKFREECOUNT")));
        bean.setReportStatus(cur.getString(cur.getColumnIndex("REPORTSTATUS")));
        bean.setReportRealEndTime(cur.getString(cur.getColumnIndex("REPORTREALENDTIME")));
        bean.setSelectQuotationCountDownHoursStr(cur.getString(cur.getColumnIndex("SELECTQUOTATIONCOUNTDOWNHOURS")));
        bean.setOrder_DisableTime(cur.getString(cur.getColumnIndex("ORDER_DISABLETIME")));
        // From Process on, the column names are mixed-case and must be the same strings used as
        // keys in bean2Values.
        bean.setProcess(cur.getString(cur.getColumnIndex("Process")));
        bean.setNavigateUrl(cur.getString(cur.getColumnIndex("NavigateUrl")));
        bean.setTitle(cur.getString(cur.getColumnIndex("Title")));
        bean.setDescription(cur.getString(cur.getColumnIndex("Description")));
        bean.setBackgroundColor(cur.getString(cur.getColumnIndex("BackgroundColor")));
        bean.setProcessBarForeColor(cur.getString(cur.getColumnIndex("ProcessBarForeColor")));
        bean.setProcessBarBackColor(cur.getString(cur.getColumnIndex("ProcessBarBackColor")));
        bean.setNavigateIcon(cur.getString(cur.getColumnIndex("NavigateIcon")));
        bean.setCanDelete(cur.getString(cur.getColumnIndex("CanDelete")));
        bean.setStep(cur.getString(cur.getColumnIndex("Step")));
        bean.setFullData(cur.getString(cur.getColumnIndex("fullData")));
        bean.setOrder_DescriptionHtml(cur.getString(cur.getColumnIndex("Order_DescriptionHtml")));
        bean.setDown_payment(cur.getString(cur.getColumnIndex("down_payment")));
        bean.setSecTitle(cur.getString(cur.getColumnIndex("SecTitle")));
        bean.setFlowText(cur.getString(cur.getColumnIndex("FlowText")));
        bean.setMaxPrice(cur.getString(cur.getColumnIndex("MaxPrice")));
        bean.setMinPrice(cur.getString(cur.getColumnIndex("MinPrice")));
        bean.setThirdTitle(cur.getString(cur.getColumnIndex("ThirdTitle")));
        bean.setOperations(cur.getString(cur.getColumnIndex("Operations")));
        // Last column read; a column added to bean2Values needs a matching read here, or its value
        // is stored but never restored into the bean.
        bean.setIsCompleteQualification(cur.getString(cur.getColumnIndex("IsCompleteQualification")));
        return bean;
    }
}
