/*
 * String tags that pair EventBus posts with their subscribers; a post reaches a subscriber only
 * when both use the same tag value. In this code ConfigDataUtil posts HMC_CityDataChange_Event
 * after saving the city list and cityChange_EventTag after saving the city dictionary.
 * ConnectivityReceiver posts OnNetworkConnectivityChanged with an int payload of 0, 1, 2 or 10.
 * Each value here is distinct from every other. A new tag must keep that, since a repeated string
 * would merge two events into one.
 */
package com.mivanix.maiche.utils;

/**
 * EventBus消息发送标记常量类
 */
public class EventBusConfig {
    /**
     * 登录失败发送事件
     */
    public static final String LoginFailed_EventTag = "LoginFailed_EventTag";
    /**
     * 登录状态改变发送事件
     */
    public static final String Login_EventTag = "login_EventTag";
    /**
     * 退出状态改变发送事件
     */
    public static final String Logout_EventTag = "logout_EventTag";
    /**
     * 微信授权结果发送事件
     */
    public static final String Auth_WX_EventTag = "Auth_WX";
    /**
     * 地区切换发送事件
     */
    public static final String cityChange_EventTag = "cityChange_Event";
    /**
     * 删除订单发送事件
     */
    public static final String DeleteOrder_EventTag = "deleteOrder_EventTag";
    /**
     * 买车城市和车牌城市同步切换事件
     */
    public static final String BuyCityAndPlateCityChange_EventTag = "BuyCityAndPlateCityChange_Event";
    /**
     * 城市数据改变事件
     */
    public static final String HMC_CityDataChange_Event = "HMC_CityDataChange_Event";
    /**
     * 历史浏览记录改变发送事件
     */
    public static final String ChangeRecentHistory_Event ="ChangeRecentHistory_Event" ;

    /**
     * 获取特色标签事件
     */
    public static final String GetFeatures_Event = "GetFeatures";
    /**
     * 我的收藏信息发送变更事件
     */
    public static final String ChangeMyFavorites_Event = "ChangeMyFavorites_Event";
    /**
     * 购车用户数发送变更事件
     */
    public static final String ChangeBuyingUserCount_Event = "ChangeBuyingUserCount";
    /**
     * 用车服务状态发送事件
     */
    public static final String UseCarServiceState_Event = "UseCarServiceState";
    /**
     * 用车服务状态改变发送事件
     */
    public static final String MenualChangeUseCarServiceState_Event = "MenualChangeUseCarServiceState";
    /**
     * 车贷优惠券选择切换发送事件
     */
    public static final String CouponsSelect_Event = "CouponsSelect_Event";

    /**
     * 交管服务添加爱车，修改爱车发送刷新事件
     */
    public static final String TrafficViolationAdd_EventTag = "TrafficViolationAdd_EventTag";

    /**
     * 交管服务删除爱车发送刷新事件
     */
    public static final String TrafficViolationEdit_EventTag = "TrafficViolationEdit_EventTag";

    /**
     * 同步用户信息发送刷新事件
     */
    public static final String UpdateUserInfo_EventTag = "UpdateUserInfo_EventTag";

    /**
     * 下单成功刷新用车服务
     */
    public static final String LoadUseCarSectionData_EventTag = "loadUseCarSectionData_EventTag";

    /**
     * 展示优评买车顾问发送评价成功刷新事件
     */
    public static final String Evaluate_Car_Consultant_Successed_EventTag = "Evaluate_Car_Consultant_Successed_EventTag";
    /**
     * 发现tab小红点展示状态切换
     */
    public static final String DiscoverChange_EventTag = "DiscoverChange_Event";
    /**
     * The value is spelled exactly like the constant name, so a subscriber written with the
     * literal string still matches.
     */
    public static final String AdvBitmapHasReadyEvent = "AdvBitmapHasReadyEvent";
    /**
     * The string ends in "NoReadNum_Event" while the constant says "NoReadState". Anything
     * matching by literal text must use the value, not the name.
     */
    public static final String Change_NewsMessageCenter_NoReadState_Event = "Change_NewsMessageCenter_NoReadNum_Event";

    /**
     * Banner循环轮播暂停标记
     */
    public static final String CircleSaleViewSetPause_EventTag = "CircleSaleViewSetPause";
    /**
     * 报价结果联系经销商列表
     */
    public static final String QUOTATION_INFO_CONTACT_DEALER_NOTICE_EVENT = "QuotationInfoContactDealerNoticeList";
    /**
     * 报价结果联系经销商
     */
    public static final String QUOTATION_INFO_CONTACT_DEALER_EVENT = "QuotationInfoContactDealer";
    /**
     * 报价列表联系经销商显示在线客服小红点提示
     */
    public static final String QUOTATION_LIST_CONTACT_DEALER_EVENT = "QuotationListContactDealer";
    /**
     * 修改消息中心
     */
    public static final String MessageCenter_EventTag = "MessageCenter_EventTag";
    /**
     * The value drops the underscores and upper-case spelling of the name, so a literal-string
     * subscriber must use "ResetCarPicViewFlag".
     */
    public static final String RESET_CARPICVIEWFLAG = "ResetCarPicViewFlag";
    /**
     * "SKUSnapshot" is the tail of the upload tag below. They stay separate events because only
     * the whole value counts.
     */
    public static final String SKU_SNAPSHOT = "SKUSnapshot";
    public static final String UPLOAD_SKU_SNAPSHOT = "UploadSKUSnapshot";
    /**
     * The value omits the "_EVENT" suffix that the constant name carries.
     */
    public static final String ORDER_LIST_GO_TO_CHOOSE_CAR_EVENT = "OrderListGoToChooseCar";
    public static final String LoadOnlineCounselorSelectCarEvent = "LoadOnlineCounselorSelectCarEvent";
    /**
     * The value omits the "_EVENT" suffix that the constant name carries.
     */
    public static final String LOAD_SERVER_MESSAGES_EVENT = "LoadServerMessages";
    /**
     * Unlike the two tags above it, this value keeps an "_Event" suffix.
     */
    public static final String UPDATE_ORDER_MESSAGE_EVENT = "UpdateOrderMessage_Event";
    /**
     * 需要引导评价客户端改变状态
     */
    public static final String NEED_TO_GUIDE_RATE_APP = "NeedToGuideRateApp";
    /**
     * 加载车型参数数据
     */
    public static final String LoadCarParamDataEvent = "LoadCarParamDataEvent";
    /**视频暂停并释放*/
    public static final String VideoStopAndRelease = "VideoStopAndRelease";

    /**
     * The value matches the constant name exactly, as with VideoStopAndRelease above.
     */
    public static final String VideoExitFullScreen = "VideoExitFullScreen";
    /**
     * 车贷 车辆筛选条件变化
     */
    public static final String CAR_ORDER_DEMAND_CAR_CHANGED = "CarOrderDemandCarChanged";
    /**
     * 在线顾问页面选择车型
     */
    public static final String LoadOnlineSessionSelectCarEvent = "LoadOnlineSessionSelectCarEvent";
    /**
     * IM SDK登录结果返回事件
     */
    public static final String OnEventByIMSDK = "OnEventByIMSDK";
    /**
     * 推荐的uid已生成并准备好
     */
    public static final String RECOMMEND_UID_IS_READY = "RecommendUidIsReady";
    /**
     * 智能报价报价时间超时引导状态变更
     */
    public static final String Quotation_TimeOut_NB = "Quotation_TimeOut_NB";
    /**
     * 网络连接状态改变事件
     */
    public static final String OnNetworkConnectivityChanged = "OnNetworkConnectivityChanged";

}
