/*
 * Holds one order as a flat, mutable value object whose fields cover vehicle, buyer, dealer,
 * adviser, payment, coupon and display data, mostly kept as raw strings. Accessors store and
 * return values unchanged, with a few exceptions: getCouponId turns null into an empty string,
 * isFullData tests for the text "1", and getSelectQuotationCountDownHours converts its string
 * through Tool.parseInt. The only derived state is orderView. getOrderView computes it from the
 * view query parameter of NavigateUrl and caches it, and setNavigateUrl clears it whenever the URL
 * is replaced.
 */
package com.mivanix.maiche.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.mivanix.maiche.utils.Tool;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, including the cached orderView and
 * orderExtInfoBean, so each field's runtime type takes part in the stream; enum values such as
 * OrderStatus are written by constant name, not by their code.
 */
public class OrderBean implements Serializable {
    /**
     * A fixed stream version lets instances written earlier read back after compatible field
     * additions or removals, while changing this number makes such streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7722609351896195183L;

    /**
     * Title, SecTitle and ThirdTitle are independent texts; nothing here derives one from another
     * or falls back to another when one is null.
     */
    private String Title;

    private String Description;

    /**
     * BackgroundColor and the two progress bar colors are kept as unparsed text, so any color
     * format check or parsing happens wherever they are used.
     */
    private String BackgroundColor; // 列表背景颜色

    private String ProcessBarForeColor;//进度条进度颜色

    private String ProcessBarBackColor;//进度条底色

    private String NavigateIcon;//图标

    /**
     * Kept as text, so callers compare against the strings "0" and "1"; an absent value leaves it
     * null, which matches neither code.
     */
    private String CanDelete;//是否可删除 0 可删除 1 不可删除

    private String Order_DescriptionHtml;//html链接

    /**
     * No countdown is computed here; the value only changes when the setter is called again.
     */
    private String Order_TicketTimeout;//提车剩余时间（确认到店时间）

    private String Order_TicketStatus;//是否到店 0-无需到店 1-到店但未授权 2-已确认到店

    private String AdviserId;//提车顾问的ID

    private String AdviserName;//提车顾问的名称

    private String AdviserPhone;//提车顾问的电话号

    /**
     * Kept as text with no format check, so values such as "12" and "012" stay distinct ids.
     */
    private String OrderID;     //交易订单ID

    /**
     * SerialID, CarTypeID and their names describe one vehicle, while the real* fields further
     * down hold a second, separately set description; no code here keeps the two in step.
     */
    private String SerialID;    //车系ID

    private String SerialName;  //车系名称

    private String SerialPhoto; //车系图片

    private String CarTypeID;   //车型ID

    private String CarTypeName; //车型名称

    private String YearType;    //年款

    /**
     * ReferPrice is text while BarePrice is a double, so comparing the two needs a conversion on
     * one side first.
     */
    private String ReferPrice;  //指导价

    /**
     * Unlike the other status fields this one is typed as OrderStatue; a raw code must go through
     * OrderStatue.fromString, which returns null for unlisted codes, so storing an unmatched
     * lookup leaves null here.
     */
    private OrderStatue OrderStatus;//订单状态

    private String ColorName;   //颜色

    private String PlanSellTime;//计划销售时间

    /**
     * SellType and HaveLicense are text codes whose allowed values are not checked in this class.
     */
    private String SellType;    //销售类型

    private String HaveLicense; //是否有牌照

    private String UserID;      //用户ID

    private String UserName;    //用户真实姓名

    private String UserPhone;   //用户手机号

    private String SelDealerNum;//期望议价的经销商

    private String QuotationDealerNum;//已报价的经销商数量

    /**
     * The quotation, payment and close times (SendQuotationDealeTime, PayLastTime,
     * CloseQuotationTime, PayBackLastTime, OrderTimeOut, PlayTimeOutDate) are all plain text; none
     * is parsed, compared or counted down in this class.
     */
    private String SendQuotationDealeTime;//开放报价时间（当前询价单已向经销商发送询价单的时间）

    private String PayLastTime; // 定金需要付款剩余时间

    private String CloseQuotationTime;//截止报价时间（发出询价单结束的时间）

    private String SelectQuotationId;

    private String PayBackLastTime;//审核不通过返回付款剩余时间

    private String Isdel;//是否删除

    private String OrderTimeOut;//订单失效时间

    /**
     * PayMoneyAmount, CouponsAmount and TotalAmount are stored independently; no arithmetic ties
     * TotalAmount to the other two, so each must be set on its own.
     */
    private String PayMoneyAmount;//付款金额

    private String CouponsAmount;//优惠券支付金额

    private String TotalAmount;//实际付款金额

    private String PayType;     //支付方式

    private String PayTime;     //支付时间

    private String Paystatus;   //支付状态(0未支付，1已支付)

    private String PlayTimeOutDate;//支付超时剩余时间

    /**
     * The Sealer* fields are separate from the Adviser* fields above and from CCUserPhone; each
     * group is filled on its own.
     */
    private String SealerId;//销售顾问Id

    private String SealerName;//销售顾问名称

    private String SealerPhone;//销售顾问电话

    private String CloseSelectTime;//选择时间截止

    private String CloseCommentTime;//评价时间

    private String MpId;//经销商Id

    private String Engine_Type;     //发动机类型

    private String SerialShowName;

    private String UpdateTime;//更新时间

    private String CreateTime;//创建时间

    private String isShow;//是否显示

    /**
     * Both are text, with no check that the total matches the unit price.
     */
    private String dealPrice;//成交单价

    private String dealTotalPrice;//成交总价

    private String CityId;//城市Id

    /**
     * Set independently of SerialID and CarTypeID; a null here does not fall back to those values.
     */
    private String realSerialID;    //车系ID

    private String realSerialName;  //车系名称

    private String realCarId;             //车型ID

    private String realCarName;         //车型名称

    private String realYearType; //年款

    /**
     * A double that defaults to 0.0 when never set, so 0.0 cannot tell an unset price from a zero
     * one.
     */
    private double BarePrice;   //裸车价

    /**
     * Defaults to 0 when never set; the meaning of each number is not defined in this class.
     */
    private int OrderType;       //订单类型

    private String realCarReferPrice; //车型指导价

    /**
     * CarSourceId and the Order_* stock, price, color and decoration fields are independent
     * strings; none is checked against the others.
     */
    private String CarSourceId;     //found車源ID

    private String Order_StockId;    //prefound 車源ID

    private String Order_RapidSalePrice;//prefound 價格

    private String Order_ColorId;   //prefound 外色ID

    private String Order_DecorationId;//prefound 裝飾品ID

    private String CCUserPhone;//顧問電話

    private String LicensePlateCityId;

    private String Displacement;//排量

    private String buyerName;
    private String dealTime;
    private String Order_DisableTime;//(交款时间)
    /**
     * Both counts are ints that default to 0 when absent, so 0 cannot be told apart from a missing
     * value.
     */
    private int Order_StockLockCount;//被锁车源数量
    private int Order_StockFreeCount;//可锁车源数量

    /**
     * Raw countdown text; getSelectQuotationCountDownHours converts it on every call, while the
     * String getter returns it untouched.
     */
    private String SelectQuotationCountDownHoursStr;

    private String Process;//发布处理文字（已发布、待发布）

    private String ReportStatus;//发布流程按钮（待发布状态显示）

    private String ReportRealEndTime;

    private String NewQuotationMessageNum;

    private String Step;// 下一步

    /**
     * Compared as text by isFullData, which treats only the exact value "1" as complete.
     */
    private String fullData;// 是否完整档案

    /**
     * May be null here, but getCouponId never returns null.
     */
    private String CouponId; //优惠券ID

    private String down_payment;//定金

    private String SecTitle; //第二标题

    private String FlowText;//下一步流程(根据实际情况显示)

    private String ThirdTitle;//第三标题(根据实际情况显示)

    /**
     * A single string for all the operation buttons; it is not split or parsed in this class.
     */
    private String Operations;//除取消订单外的操作按钮集合

    private String IsCompleteQualification;//是否提交购买资格(0=未提交 1=已提交)

    /**
     * MinPrice and MaxPrice are independent text values; nothing here checks that MinPrice is not
     * above MaxPrice.
     */
    private String MinPrice;

    private String MaxPrice;

    /**
     * A single extension record; OrderDetailBean separately carries a list of the same type, and
     * nothing links the two.
     */
    private OrderExtInfoBean orderExtInfoBean;

    /**
     * Cache for getOrderView. Null means the view is not yet computed, or the last lookup found no
     * match or failed. setNavigateUrl sets it back to null whenever the URL changes.
     */
    private OrderViewEnum orderView;

    /**
     * Returns the view named by the view query parameter of NavigateUrl, parsing only when the
     * cache is empty. A query holding view=Quoted gives Quoted, which is cached. An empty URL, or
     * one with no view parameter, gives Demand because Demand's code is the empty string.
     * view=quoted or any unlisted name gives null, which looks the same as an empty cache, so the
     * parse repeats on the next call.
     */
    public OrderViewEnum getOrderView() {
        // A cached value is reused even if other fields changed; only setNavigateUrl invalidates
        // it.
        if (orderView != null) return orderView;
        // TextUtils.isEmpty is true for both null and "", so both reach the Demand branch without
        // calling Uri.parse.
        if (TextUtils.isEmpty(NavigateUrl)) {
            orderView = OrderViewEnum.fromString("");
            return orderView;
        }

        try {
            // getQueryParameter decodes the value and returns the first occurrence if view appears
            // more than once; on an opaque URI, one with no slash after the scheme, Android throws
            // UnsupportedOperationException, which lands in the catch below.
            String viewParameter = Uri.parse(NavigateUrl).
                    getQueryParameter("view");
            // A missing parameter comes back as null; mapping it to "" makes it resolve to Demand,
            // like an empty URL.
            if (viewParameter == null) viewParameter = "";
            orderView = OrderViewEnum.fromString(viewParameter);
            return orderView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String mTitle) {
        this.Title = mTitle;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String mDescription) {
        this.Description = mDescription;
    }

    public String getBackgroundColor() {
        return BackgroundColor;
    }

    public void setBackgroundColor(String mBackgroundColor) {
        this.BackgroundColor = mBackgroundColor;
    }

    public String getProcessBarForeColor() {
        return ProcessBarForeColor;
    }

    public void setProcessBarForeColor(String mProcessBarForeColor) {
        this.ProcessBarForeColor = mProcessBarForeColor;
    }

    public String getProcessBarBackColor() {
        return ProcessBarBackColor;
    }

    public void setProcessBarBackColor(String mProcessBarBackColor) {
        this.ProcessBarBackColor = mProcessBarBackColor;
    }

    public String getNavigateIcon() {
        return NavigateIcon;
    }

    public void setNavigateIcon(String mNavigateIcon) {
        this.NavigateIcon = mNavigateIcon;
    }

    public String getCanDelete() {
        return CanDelete;
    }

    public void setCanDelete(String mCanDelete) {
        this.CanDelete = mCanDelete;
    }

    public int getOrder_StockLockCount() {
        return Order_StockLockCount;
    }

    public void setOrder_StockLockCount(int order_StockLockCount) {
        Order_StockLockCount = order_StockLockCount;
    }

    public int getOrder_StockFreeCount() {
        return Order_StockFreeCount;
    }

    public void setOrder_StockFreeCount(int order_StockFreeCount) {
        Order_StockFreeCount = order_StockFreeCount;
    }

    public String getOrder_TicketTimeout() {
        return Order_TicketTimeout;
    }

    public void setOrder_TicketTimeout(String order_TicketTimeout) {
        this.Order_TicketTimeout = order_TicketTimeout;
    }

    public String getOrder_TicketStatus() {
        return Order_TicketStatus;
    }

    public void setOrder_TicketStatus(String order_TicketStatus) {
        this.Order_TicketStatus = order_TicketStatus;
    }

    public String getAdviserId() {
        return AdviserId;
    }

    public void setAdviserId(String adviserId) {
        AdviserId = adviserId;
    }

    public String getAdviserName() {
        return AdviserName;
    }

    public void setAdviserName(String adviserName) {
        AdviserName = adviserName;
    }

    public String getAdviserPhone() {
        return AdviserPhone;
    }

    public void setAdviserPhone(String adviserPhone) {
        AdviserPhone = adviserPhone;
    }

    public String getNewQuotationMessageNum() {
        return NewQuotationMessageNum;
    }

    public void setNewQuotationMessageNum(String newQuotationMessageNum) {
        NewQuotationMessageNum = newQuotationMessageNum;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getDealTime() {
        return dealTime;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }

    public String getLicensePlateCityId() {
        return LicensePlateCityId;
    }

    public void setLicensePlateCityId(String licensePlateCityId) {
        LicensePlateCityId = licensePlateCityId;
    }

    public String getOrder_ColorId() {
        return Order_ColorId;
    }

    public void setOrder_ColorId(String order_ColorId) {
        Order_ColorId = order_ColorId;
    }

    public String getOrder_DecorationId() {
        return Order_DecorationId;
    }

    public void setOrder_DecorationId(String order_DecorationId) {
        Order_DecorationId = order_DecorationId;
    }

    public String getCCUserPhone() {
        return CCUserPhone;
    }

    /**
     * The parameter name differs from the field, but the value is stored in CCUserPhone and read
     * back by getCCUserPhone.
     */
    public void setCCUserPhone(String servicePhone) {
        CCUserPhone = servicePhone;
    }

    public String getDisplacement() {
        return Displacement;
    }

    public void setDisplacement(String displacement) {
        Displacement = displacement;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getSerialID() {
        return SerialID;
    }

    public void setSerialID(String serialID) {
        SerialID = serialID;
    }

    public String getSerialName() {
        return SerialName;
    }

    public void setSerialName(String serialName) {
        SerialName = serialName;
    }

    public String getSerialPhoto() {
        return SerialPhoto;
    }

    public void setSerialPhoto(String serialPhoto) {
        SerialPhoto = serialPhoto;
    }

    public String getCarTypeID() {
        return CarTypeID;
    }

    public void setCarTypeID(String carTypeID) {
        CarTypeID = carTypeID;
    }

    public String getCarTypeName() {
        return CarTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        CarTypeName = carTypeName;
    }

    public String getYearType() {
        return YearType;
    }

    public void setYearType(String yearType) {
        YearType = yearType;
    }

    public String getReferPrice() {
        return ReferPrice;
    }

    public void setReferPrice(String referPrice) {
        ReferPrice = referPrice;
    }

    /**
     * May return null when no status was set or an unmatched code was stored.
     */
    public OrderStatue getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(OrderStatue orderStatus) {
        OrderStatus = orderStatus;
    }

    public String getColorName() {
        return ColorName;
    }

    public void setColorName(String colorName) {
        ColorName = colorName;
    }

    public String getPlanSellTime() {
        return PlanSellTime;
    }

    public void setPlanSellTime(String planSellTime) {
        PlanSellTime = planSellTime;
    }

    public String getSellType() {
        return SellType;
    }

    public void setSellType(String sellType) {
        SellType = sellType;
    }

    public String getHaveLicense() {
        return HaveLicense;
    }

    public void setHaveLicense(String haveLicense) {
        HaveLicense = haveLicense;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserPhone() {
        return UserPhone;
    }

    public void setUserPhone(String userPhone) {
        UserPhone = userPhone;
    }

    public String getSelDealerNum() {
        return SelDealerNum;
    }

    public void setSelDealerNum(String selDealerNum) {
        SelDealerNum = selDealerNum;
    }

    public String getQuotationDealerNum() {
        return QuotationDealerNum;
    }

    public void setQuotationDealerNum(String quotationDealerNum) {
        QuotationDealerNum = quotationDealerNum;
    }

    public String getSendQuotationDealeTime() {
        return SendQuotationDealeTime;
    }

    public void setSendQuotationDealeTime(String sendQuotationDealeTime) {
        SendQuotationDealeTime = sendQuotationDealeTime;
    }

    public String getPayLastTime() {
        return PayLastTime;
    }

    public void setPayLastTime(String payLastTime) {
        PayLastTime = payLastTime;
    }

    public String getCloseQuotationTime() {
        return CloseQuotationTime;
    }

    public void setCloseQuotationTime(String closeQuotationTime) {
        CloseQuotationTime = closeQuotationTime;
    }

    public String getSelectQuotationId() {
        return SelectQuotationId;
    }

    public void setSelectQuotationId(String selectQuotationId) {
        SelectQuotationId = selectQuotationId;
    }

    public String getPayBackLastTime() {
        return PayBackLastTime;
    }

    public void setPayBackLastTime(String payBackLastTime) {
        PayBackLastTime = payBackLastTime;
    }

    public String getIsdel() {
        return Isdel;
    }

    public void setIsdel(String isdel) {
        Isdel = isdel;
    }

    public String getOrderTimeOut() {
        return OrderTimeOut;
    }

    public void setOrderTimeOut(String orderTimeOut) {
        OrderTimeOut = orderTimeOut;
    }

    public String getPayMoneyAmount() {
        return PayMoneyAmount;
    }

    public void setPayMoneyAmount(String payMoneyAmount) {
        PayMoneyAmount = payMoneyAmount;
    }

    public String getCouponsAmount() {
        return CouponsAmount;
    }

    public void setCouponsAmount(String couponsAmount) {
        CouponsAmount = couponsAmount;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getPayType() {
        return PayType;
    }

    public void setPayType(String payType) {
        PayType = payType;
    }

    public String getPayTime() {
        return PayTime;
    }

    public void setPayTime(String payTime) {
        PayTime = payTime;
    }

    public String getPaystatus() {
        return Paystatus;
    }

    public void setPaystatus(String paystatus) {
        Paystatus = paystatus;
    }

    public String getPlayTimeOutDate() {
        return PlayTimeOutDate;
    }

    public void setPlayTimeOutDate(String playTimeOutDate) {
        PlayTimeOutDate = playTimeOutDate;
    }

    public String getSealerId() {
        return SealerId;
    }

    public void setSealerId(String sealerId) {
        SealerId = sealerId;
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

    public String getCloseSelectTime() {
        return CloseSelectTime;
    }

    public void setCloseSelectTime(String closeSelectTime) {
        CloseSelectTime = closeSelectTime;
    }

    public String getCloseCommentTime() {
        return CloseCommentTime;
    }

    public void setCloseCommentTime(String closeCommentTime) {
        CloseCommentTime = closeCommentTime;
    }

    public String getMpId() {
        return MpId;
    }

    public void setMpId(String mpId) {
        MpId = mpId;
    }

    public String getEngine_Type() {
        return Engine_Type;
    }

    public void setEngine_Type(String engine_Type) {
        Engine_Type = engine_Type;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public void setSerialShowName(String serialShowName) {
        this.SerialShowName = serialShowName;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public String getDealTotalPrice() {
        return dealTotalPrice;
    }

    public void setDealTotalPrice(String dealTotalPrice) {
        this.dealTotalPrice = dealTotalPrice;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getRealSerialID() {
        return realSerialID;
    }

    public void setRealSerialID(String realSerialID) {
        this.realSerialID = realSerialID;
    }

    public String getRealSerialName() {
        return realSerialName;
    }

    public void setRealSerialName(String realSerialName) {
        this.realSerialName = realSerialName;
    }

    public String getRealCarId() {
        return realCarId;
    }

    public void setRealCarId(String realCarId) {
        this.realCarId = realCarId;
    }

    public String getRealCarName() {
        return realCarName;
    }

    public void setRealCarName(String realCarName) {
        this.realCarName = realCarName;
    }

    public String getRealYearType() {
        return realYearType;
    }

    public void setRealYearType(String realYearType) {
        this.realYearType = realYearType;
    }

    public String getRealCarReferPrice() {
        return realCarReferPrice;
    }

    public void setRealCarReferPrice(String realCarReferPrice) {
        this.realCarReferPrice = realCarReferPrice;
    }

    /**
     * Returns 0 when the order type was never set.
     */
    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }

    public double getBarePrice() {
        return BarePrice;
    }

    public void setBarePrice(double barePrice) {
        BarePrice = barePrice;
    }

    public String getCarSourceId() {
        return CarSourceId;
    }

    public void setCarSourceId(String carSourceId) {
        CarSourceId = carSourceId;
    }

    public String getOrder_StockId() {
        return Order_StockId;
    }

    public void setOrder_StockId(String order_StockId) {
        Order_StockId = order_StockId;
    }

    public String getOrder_RapidSalePrice() {
        return Order_RapidSalePrice;
    }

    public void setOrder_RapidSalePrice(String order_RapidSalePrice) {
        Order_RapidSalePrice = order_RapidSalePrice;
    }

    public String getReportStatus() {
        return ReportStatus;
    }

    public void setReportStatus(String reportStatus) {
        ReportStatus = reportStatus;
    }

    public String getReportRealEndTime() {
        return ReportRealEndTime;
    }

    public void setReportRealEndTime(String reportRealEndTime) {
        ReportRealEndTime = reportRealEndTime;
    }

    /**
     * Derived on every call from SelectQuotationCountDownHoursStr through Tool.parseInt; nothing
     * is cached, and the result for null or non-numeric text is whatever that helper returns.
     */
    public int getSelectQuotationCountDownHours() {
        return Tool.parseInt(SelectQuotationCountDownHoursStr);
    }

    public String getOrder_DisableTime() {
        return Order_DisableTime;
    }

    public void setOrder_DisableTime(String order_DisableTime) {
        Order_DisableTime = order_DisableTime;
    }

    public String getSelectQuotationCountDownHoursStr() {
        return SelectQuotationCountDownHoursStr;
    }

    public void setSelectQuotationCountDownHoursStr(String selectQuotationCountDownHoursStr) {
        SelectQuotationCountDownHoursStr = selectQuotationCountDownHoursStr;
    }

    public String getProcess() {
        return Process;
    }

    public void setProcess(String process) {
        Process = process;
    }

    public String getNavigateUrl() {
        return NavigateUrl;
    }

    /**
     * Clearing orderView after the assignment forces the next getOrderView to read the view from
     * the new URL; without it the view of the old URL would be returned.
     */
    public void setNavigateUrl(String navigateUrl) {
        this.NavigateUrl = navigateUrl;
        orderView = null;
    }

    /**
     * Source of the derived orderView; inside this class, assign it only through setNavigateUrl so
     * the cached view is reset.
     */
    private String NavigateUrl;//跳转链接

    public String getStep() {
        return Step;
    }

    public void setStep(String step) {
        Step = step;
    }

    /**
     * Returns the raw text; isFullData gives the boolean reading.
     */
    public String getFullData() {
        return fullData;
    }

    /**
     * Calling equals on the constant means null gives false without an exception; "1" gives true,
     * while "0", " 1" or "true" give false.
     */
    public boolean isFullData() {
        return "1".equals(fullData);
    }

    public void setFullData(String fullData) {
        this.fullData = fullData;
    }

    public String getOrder_DescriptionHtml() {
        return Order_DescriptionHtml;
    }

    public void setOrder_DescriptionHtml(String order_DescriptionHtml) {
        Order_DescriptionHtml = order_DescriptionHtml;
    }

    public void setCouponId(String couponId) {
        CouponId = couponId;
    }

    /**
     * The only plain getter that substitutes a default: a null CouponId comes back as "", so
     * callers can append or compare it without a null check, though an unset id and an explicitly
     * empty one look the same.
     */
    public String getCouponId() {
        return CouponId == null ? "" : CouponId;
    }

    public String getDown_payment() {
        return down_payment;
    }

    public void setDown_payment(String down_payment) {
        this.down_payment = down_payment;
    }

    public String getSecTitle() {
        return SecTitle;
    }

    public void setSecTitle(String secTitle) {
        SecTitle = secTitle;
    }

    public String getFlowText() {
        return FlowText;

    }

    public void setFlowText(String flowText) {
        FlowText = flowText;
    }



    /**
     * May return null when no extension record was set.
     */
    public OrderExtInfoBean getOrderExtInfoBean() {
        return orderExtInfoBean;
    }

    public void setOrderExtInfoBean(OrderExtInfoBean orderExtInfoBean) {
        this.orderExtInfoBean = orderExtInfoBean;
    }

    public String getMaxPrice() {
        return MaxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        MaxPrice = maxPrice;
    }

    public String getMinPrice() {
        return MinPrice;
    }

    public void setMinPrice(String minPrice) {
        MinPrice = minPrice;
    }



    public String getThirdTitle() {
        return ThirdTitle;
    }

    public void setThirdTitle(String thirdTitle) {
        ThirdTitle = thirdTitle;
    }

    public String getOperations() {
        return Operations;
    }

    public void setOperations(String operations) {
        Operations = operations;
    }

    public String getIsCompleteQualification() {
        return IsCompleteQualification;
    }

    public void setIsCompleteQualification(String isCompleteQualification) {
        IsCompleteQualification = isCompleteQualification;
    }

}
