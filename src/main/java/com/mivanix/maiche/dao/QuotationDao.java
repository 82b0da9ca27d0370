/*
 * Persists dealer quotations in the DEALERQUOTATION table by converting QuotationInfoBean to and
 * from rows for BaseLocalDao. bean2Values flattens each bean field into a named column value, and
 * row2Bean rebuilds a new bean from the same column names, so the two lists must change together.
 * Most columns travel as strings. The status goes through its enum's text form, and three columns
 * are read back as integers.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.bean.QuotationStatue;
import com.mivanix.maiche.db.DBConfig;

public class QuotationDao extends BaseLocalDao<QuotationInfoBean> {
    public QuotationDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    /**
     * Builds one ContentValues entry per bean field, keyed by column name, including several
     * mixed-case names near the end. Renaming a key therefore means changing the table and the
     * matching read in row2Bean as well.
     */
    @Override
    protected ContentValues bean2Values(QuotationInfoBean o) {
        ContentValues values = new ContentValues();
        values.put("ID", o.getID());
        values.put("ORDERID", o.getOrderId());
        values.put("DEALERID", o.getDealerId());
        values.put("SELLERID", o.getSellerId());
        values.put("CREATETIME", o.getCreateTime());
        // The status enum is stored as its toString() text. getSTATUS() must not be null here, or
        // toString() throws a NullPointerException before the values are returned.
        values.put("STATUS", o.getSTATUS().toString());
        values.put("MARKETVALUE", o.getMarketValue());
        values.put("BAREPRICE", o.getBarePrice());
        values.put("MUSTCOST", o.getMustCost());
        values.put("TOTALAMOUNT", o.getTotalAmount());
        values.put("TIMEOUTTIME", o.getTimeOutTime());
        values.put("GIFT", o.getGift());
        values.put("CONDITION", o.getCondition());
        values.put("ADDITIONAL", o.getAdditional());
        values.put("HASSTOCK", o.getHasStock());
        values.put("REPORTTIME", o.getReportTime());
        values.put("SAVEAMOUNT", o.getSaveAmount());
        values.put("SELECTTIME", o.getSelectTime());
        values.put("DEALERSHORTNAME", o.getDealerShortName());
        values.put("DEALERFULLNAME", o.getDealerFullName());
        values.put("DEALERADDRESS", o.getDealerAddress());
        values.put("STARLEVEL", o.getStarLevel());
        values.put("TICKETPICURL", o.getTicketPicURL());
        values.put("LONGITUDE", o.getLongitude());
        values.put("LATITUDE", o.getLatitude());
        // 五项费用
        values.put("REPLACESUB", o.getReplaceSub());
        values.put("PURCHASETAX", o.getPurchaseTax());
        values.put("TRAVELTAX", o.getTravelTax());
        values.put("FORCEINS", o.getForceIns());
        values.put("LICENSEFEE", o.getLicenseFee());
        // 商业险金额
        values.put("INSAMOUNT", o.getInsAmount());

        values.put("ISQUOTATION", o.getIsQuotation());
        values.put("HASSTOCK45", o.getHasStock45());
        values.put("HASSTOCKSTATUS", o.getHasStockStatus());
        // 报价里的经销商等级ID
        values.put("DealerMemberLevelId", o.getDealerMemberLevelId());
        // 经销商店面照面图标
        values.put("DealerSignage", o.getDealerSignage());
        // 服务费用
        values.put("AdditionFee", o.getAdditionFee());
        // 是否联系销售顾问
        values.put("ContactStatus", o.getContactStatus());
        values.put("SealerName", o.getSealerName());
        values.put("SealerPhone", o.getSealerPhone());
        // row2Bean reads HaveFinance, HaveMaintain and ContactStatus back with getInt rather than
        // getString, so these columns must keep numeric content.
        values.put("HaveFinance", o.getHaveFinance());
        values.put("HaveMaintain", o.getHaveMaintain());
        values.put("DealerBusinessModelId", o.getDealerBusinessModelId());
        return values;
    }

    @Override
    public String getTableName() {
        return "DEALERQUOTATION";
    }

    /**
     * Each column is looked up by name, so the column order in the query does not matter. Every
     * name must still be in the cursor's projection, because getColumnIndex returns -1 for a
     * missing one and the following getter then fails.
     */
    @Override
    protected QuotationInfoBean row2Bean(Cursor cur) {
        QuotationInfoBean bean = new QuotationInfoBean();
        bean.setID(cur.getString(cur.getColumnIndex("ID")));
        bean.setOrderId(cur.getString(cur.getColumnIndex("ORDERID")));
        bean.setDealerId(cur.getString(cur.getColumnIndex("DEALERID")));
        bean.setSellerId(cur.getString(cur.getColumnIndex("SELLERID")));
        bean.setCreateTime(cur.getString(cur.getColumnIndex("CREATETIME")));
        // Reverses the toString() mapping from bean2Values. QuotationStatue.fromString has to
        // accept each text toString() produces for a stored status to round-trip into the same
        // enum value.
        bean.setSTATUS(QuotationStatue.fromString(cur.getString(cur.getColumnIndex("STATUS"))));
        bean.setMarketValue(cur.getString(cur.getColumnIndex("MARKETVALUE")));
        bean.setBarePrice(cur.getString(cur.getColumnIndex("BAREPRICE")));
        bean.setMustCost(cur.getString(cur.getColumnIndex("MUSTCOST")));
        bean.setTotalAmount(cur.getString(cur.getColumnIndex("TOTALAMOUNT")));
        bean.setTimeOutTime(cur.getString(cur.getColumnIndex("TIMEOUTTIME")));
        bean.setGift(cur.getString(cur.getColumnIndex("GIFT")));
        bean.setCondition(cur.getString(cur.getColumnIndex("CONDITION")));
        bean.setAdditional(cur.getString(cur.getColumnIndex("ADDITIONAL")));
        bean.setHasStock(cur.getString(cur.getColumnIndex("HASSTOCK")));
        bean.setReportTime(cur.getString(cur.getColumnIndex("REPORTTIME")));
        bean.setSaveAmount(cur.getString(cur.getColumnIndex("SAVEAMOUNT")));
        bean.setSelectTime(cur.getString(cur.getColumnIndex("SELECTTIME")));
        bean.setDealerShortName(cur.getString(cur.getColumnIndex("DEALERSHORTNAME")));
        bean.setDealerFullName(cur.getString(cur.getColumnIndex("DEALERFULLNAME")));
        bean.setDealerAddress(cur.getString(cur.getColumnIndex("DEALERADDRESS")));
        bean.setStarLevel(cur.getString(cur.getColumnIndex("STARLEVEL")));
        bean.setTicketPicURL(cur.getString(cur.getColumnIndex("TICKETPICURL")));
        bean.setLongitude(cur.getString(cur.getColumnIndex("LONGITUDE")));
        bean.setLatitude(cur.getString(cur.getColumnIndex("LATITUDE")));
        // 五项费用
        bean.setReplaceSub(cur.getString(cur.getColumnIndex("REPLACESUB")));
        bean.setPurchaseTax(cur.getString(cur.getColumnIndex("PURCHASETAX")));
        bean.setTravelTax(cur.getString(cur.getColumnIndex("TRAVELTAX")));
        bean.setForceIns(cur.getString(cur.getColumnIndex("FORCEINS")));
        bean.setLicenseFee(cur.getString(cur.getColumnIndex("LICENSEFEE")));
        bean.setInsAmount(cur.getString(cur.getColumnIndex("INSAMOUNT")));

        bean.setIsQuotation(cur.getString(cur.getColumnIndex("ISQUOTATION")));
        bean.setHasStock45(cur.getString(cur.getColumnIndex("HASSTOCK45")));
        bean.setHasStockStatus(cur.getString(cur.getColumnIndex("HASSTOCKSTATUS")));
        bean.setDealerMemberLevelId(cur.getString(cur.getColumnIndex("DealerMemberLevelId")));
        bean.setDealerSignage(cur.getString(cur.getColumnIndex("DealerSignage")));
        bean.setAdditionFee(cur.getString(cur.getColumnIndex("AdditionFee")));
        // These three columns are read with getInt, while every other column is read with
        // getString. If their bean types change, both this split and the values written in
        // bean2Values must follow.
        bean.setContactStatus(cur.getInt(cur.getColumnIndex("ContactStatus")));
        bean.setSealerName(cur.getString(cur.getColumnIndex("SealerName")));
        bean.setSealerPhone(cur.getString(cur.getColumnIndex("SealerPhone")));
        bean.setHaveFinance(cur.getInt(cur.getColumnIndex("HaveFinance")));
        bean.setHaveMaintain(cur.getInt(cur.getColumnIndex("HaveMaintain")));
        bean.setDealerBusinessModelId(cur.getString(cur.getColumnIndex("DealerBusinessModelId")));
        return bean;
    }
}
