/*
 * Holds one quotation for an order: dealer and seller ids, a QuotationStatue status, a price and
 * fee breakdown, gift and condition text, stock flags, dealer name, address, location and
 * branding, plus seller contact details. Nearly all values are Strings that no accessor parses or
 * checks, so amounts and coordinates stay text until a caller converts them. Only STATUS is typed,
 * as the enum, while ContactStatus, HaveFinance and HaveMaintain are ints that start at 0. Setters
 * overwrite and getters return the stored value, with no shared state or call order.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class QuotationInfoBean implements Serializable{

	/**
	 * An explicit serial version keeps serialized instances readable after compatible field
	 * changes; changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -1021598856048215376L;
	private String ID;
	private String OrderId;
	private String DealerId;
	private String SellerId;
	private String CreateTime;
	/**
	 * Stored as the enum rather than its id text. A raw id can be turned into this value with
	 * QuotationStatue.fromString, which yields null for an unknown id, and the setter accepts that
	 * null.
	 */
	private QuotationStatue STATUS;
	/**
	 * Market value, bare price, must cost and total are separate Strings, and this bean derives
	 * neither the total nor the saving from them.
	 */
	private String MarketValue;
	private String BarePrice;
	private String MustCost;
	private String TotalAmount;
	private String TimeOutTime;
	private String Gift;
	private String Condition;
	private String Additional;
	/**
	 * HasStock, HasStock45 and HasStockStatus are three independent text fields, so setting one
	 * does not update the others.
	 */
	private String HasStock;
	private String ReportTime;
	private String SelectTime;
	private String SaveAmount;
	private String DealerShortName;
	private String DealerFullName;
	private String DealerAddress;
	private String TicketPicURL;
	/**
	 * Coordinates are text, so a caller that needs numbers must parse them, and a null or
	 * non-numeric value fails that parse.
	 */
	private String Longitude;
	private String Latitude;
	private String ReplaceSub;
	/**
	 * The tax, insurance and license fee fields are kept apart from TotalAmount and are not summed
	 * into it here.
	 */
	private String PurchaseTax;// 购置税
	private String TravelTax;// 车船使用税（各地有差异）
	private String ForceIns;// 强制险
	private String LicenseFee;// 上牌费
	private String InsAmount;// 商业险
	private String StarLevel;// 报价里面星库
	private String HasStock45;// 报价里面有库无库
	private String HasStockStatus;// 报价里面有库无库
	private String DealerMemberLevelId;// 经销商等级
	private String DealerBusinessModelId;

	private String DealerSignage;// 经销商商标
	private String AdditionFee;// 附加费

	/**
	 * As a primitive int this can never be null, so an instance whose setter is never called reads
	 * 0.
	 */
	private int ContactStatus = 0;//状态  （0：未联系 ； 1：已联系）
	
	private String SealerName;//销售名称
	
	private String SealerPhone;//销售电话
	/**
	 * Only the text is stored, and nothing here tests whether it is empty.
	 */
	private String IsQuotation;//不为空时 判断是否需要弹出添加优惠券的 （是：备注说什么）
	
	
	/**
	 * Both flags are ints that default to 0, so a caller cannot tell an unset flag from an
	 * explicit 0.
	 */
	private int HaveFinance=0;//是否需要贷款
	
	private int HaveMaintain=0;//是否需要维修

	public String getIsQuotation() {
		return IsQuotation;
	}

	public void setIsQuotation(String isQuotation) {
		IsQuotation = isQuotation;
	}
	
	
	/**
	 * ID and STATUS keep their full upper-case property names under JavaBeans rules, because a
	 * name whose first two letters are capitals is not decapitalized.
	 */
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getDealerId() {
		return DealerId;
	}

	public void setDealerId(String dealerId) {
		DealerId = dealerId;
	}

	public String getSellerId() {
		return SellerId;
	}

	public void setSellerId(String sellerId) {
		SellerId = sellerId;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public QuotationStatue getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(QuotationStatue sTATUS) {
		STATUS = sTATUS;
	}

	public String getMarketValue() {
		return MarketValue;
	}

	public void setMarketValue(String marketValue) {
		MarketValue = marketValue;
	}

	public String getBarePrice() {
		return BarePrice;
	}

	public void setBarePrice(String barePrice) {
		BarePrice = barePrice;
	}

	public String getMustCost() {
		return MustCost;
	}

	public void setMustCost(String mustCost) {
		MustCost = mustCost;
	}

	public String getTotalAmount() {
		return TotalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		TotalAmount = totalAmount;
	}

	public String getTimeOutTime() {
		return TimeOutTime;
	}

	public void setTimeOutTime(String timeOutTime) {
		TimeOutTime = timeOutTime;
	}

	public String getGift() {
		return Gift;
	}

	public void setGift(String gift) {
		Gift = gift;
	}

	public String getCondition() {
		return Condition;
	}

	public void setCondition(String condition) {
		Condition = condition;
	}

	public String getAdditional() {
		return Additional;
	}

	public void setAdditional(String additional) {
		Additional = additional;
	}

	public String getHasStock() {
		return HasStock;
	}

	public void setHasStock(String hasStock) {
		HasStock = hasStock;
	}

	public String getReportTime() {
		return ReportTime;
	}

	public void setReportTime(String reportTime) {
		ReportTime = reportTime;
	}

	public String getSaveAmount() {
		return SaveAmount;
	}

	public void setSaveAmount(String saveAmount) {
		SaveAmount = saveAmount;
	}

	public String getSelectTime() {
		return SelectTime;
	}

	public void setSelectTime(String selectTime) {
		SelectTime = selectTime;
	}

	public String getDealerShortName() {
		return DealerShortName;
	}

	public void setDealerShortName(String dealerShortName) {
		DealerShortName = dealerShortName;
	}

	public String getDealerFullName() {
		return DealerFullName;
	}

	public void setDealerFullName(String dealerFullName) {
		DealerFullName = dealerFullName;
	}

	public String getDealerAddress() {
		return DealerAddress;
	}

	public void setDealerAddress(String dealerAddress) {
		DealerAddress = dealerAddress;
	}

	public String getTicketPicURL() {
		return TicketPicURL;
	}

	public void setTicketPicURL(String ticketPicURL) {
		TicketPicURL = ticketPicURL;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getReplaceSub() {
		return ReplaceSub;
	}

	public void setReplaceSub(String replaceSub) {
		ReplaceSub = replaceSub;
	}

	public String getPurchaseTax() {
		return PurchaseTax;
	}

	public void setPurchaseTax(String purchaseTax) {
		PurchaseTax = purchaseTax;
	}

	public String getTravelTax() {
		return TravelTax;
	}

	public void setTravelTax(String travelTax) {
		TravelTax = travelTax;
	}

	public String getForceIns() {
		return ForceIns;
	}

	public void setForceIns(String forceIns) {
		ForceIns = forceIns;
	}

	public String getLicenseFee() {
		return LicenseFee;
	}

	public void setLicenseFee(String licenseFee) {
		LicenseFee = licenseFee;
	}

	public String getInsAmount() {
		return InsAmount;
	}

	public void setInsAmount(String insAmount) {
		InsAmount = insAmount;
	}

	public String getStarLevel() {
		return StarLevel;
	}

	public void setStarLevel(String starLevel) {
		StarLevel = starLevel;
	}

	public String getHasStock45() {
		return HasStock45;
	}

	public void setHasStock45(String hasStock45) {
		HasStock45 = hasStock45;
	}

	public String getHasStockStatus() {
		return HasStockStatus;
	}

	public void setHasStockStatus(String hasStockStatus) {
		HasStockStatus = hasStockStatus;
	}

	public String getDealerMemberLevelId() {
		return DealerMemberLevelId;
	}

	public void setDealerMemberLevelId(String dealerMemberLevelId) {
		DealerMemberLevelId = dealerMemberLevelId;
	}

	public String getDealerSignage() {
		return DealerSignage;
	}

	public void setDealerSignage(String dealerSignage) {
		DealerSignage = dealerSignage;
	}

	public String getAdditionFee() {
		return AdditionFee;
	}

	public void setAdditionFee(String additionFee) {
		AdditionFee = additionFee;
	}

	public int getContactStatus() {
		return ContactStatus;
	}

	public void setContactStatus(int contactStatus) {
		ContactStatus = contactStatus;
	}

	public String getSealerName() {
		return SealerName;
	}

	public void setSealerName(String sealerName) {
		SealerName = sealerName;
	}

	public String getSealerPhone() {
		return SealerPhone;
	}

	public void setSealerPhone(String sealerPhone) {
		SealerPhone = sealerPhone;
	}

	public int getHaveFinance() {
		return HaveFinance;
	}

	public void setHaveFinance(int haveFinance) {
		HaveFinance = haveFinance;
	}

	public int getHaveMaintain() {
		return HaveMaintain;
	}

	public void setHaveMaintain(int haveMaintain) {
		HaveMaintain = haveMaintain;
	}

	public String getDealerBusinessModelId() {
		return DealerBusinessModelId;
	}

	/**
	 * The parameter has the field's exact name, so this. is needed to assign the field rather than
	 * the parameter itself.
	 */
	public void setDealerBusinessModelId(String DealerBusinessModelId) {
		this.DealerBusinessModelId = DealerBusinessModelId;
	}

}
