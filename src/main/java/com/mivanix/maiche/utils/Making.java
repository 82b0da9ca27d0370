/*
 * Gathers the app's shared constants, mostly preference keys, config names, broadcast action
 * strings and login types, alongside static helpers that turn server codes into Chinese display
 * text. LoadBuyingUserCountUtil reads CITY_ID from preferences and uses the GetBuyingUserCount
 * keys, StartPageAdInfo_PicAspectRatio and Adv_GDTAD_ID to cache and route its response. Each
 * code-list method returns a fresh array whose entries are the codes its matching description
 * method recognises. Every field is a constant except WX_PAY_RESULT, which is shared mutable state
 * readable and writable from anywhere.
 */
package com.mivanix.maiche.utils;

import android.text.TextUtils;

import com.mivanix.maiche.bean.QuotationInfoBean;

/**
 * All members are static, so nothing here needs an instance.
 */
public class Making {

    public final static String KM_STRING = "";


    public static final String ResponseExtInfo_MallSwitch = "MallSwitch";//商城开关


    public static final String PHONEGUID = "PhoneGuid";

    public static final String UM_APPKEY = "YOUR_UMENG_APPKEY";


    /**
     * 平台
     */
    public final static int PLATFORM = 2;

    public static final int APPSOURCE = 4;

    public static final String IsOpen_UseCarService = "IsOpen_UseCarService";

    /**
     * 设备类型
     */
    public static final String DEVICE_TYPE = "2";

    // 登录
    public static final String IS_AUTO_LOGIN = "isAutoLogin";
    public static final String IS_LOGIN = "isLogin";
    public static final String TOKENISEXPIRE = "true";

    public static final String LOGIN_USERNAME = "UserName";
    public static final String LOGIN_USERPWD = "UserPwd";
    public static final String LOGIN_USERID = "UserId";

    public static final String LOGIN_DEALERID = "DealerId";
    public static final String LOGIN_DEALERNAME = "DealerName";

    public static final String LOGIN_TOKENKEY = "TokenKey";
    public static final String LOGIN_TOKENVALUE = "TokenValue";
    public static final String LOGIN_PHONE = "UserPhone";

    // user money info
    public static final String ACCOUNT_ID = "AccountId";

    // 城市codeid
    public static final String CITY_ID = "CITY_ID";
    // 城市name
    public static final String CITY_NAME = "CITY_NAME";
    /**for save wish buycar city info*/
    public static final String USERCAR_CITY_NAME = "USERCAR_CITY_NAME";
    public static final String USERCAR_CITY_ID = "USERCAR_CITY_ID";

    public static final String TEMP_CITY_ID = "TEMP_CITY_ID";
    public static final String TEMP_CITY_NAME = "TEMP_CITY_NAME";
    public static final String TEMP_CITY_PINYIN="TEMP_CITY_PINYIN";

    public static final int CacheCarParamData_MaxSerialCountSerialByNoGlobal = 50;      //车款查询最多缓存的车系数量
    public static final int CacheCarParamData_MaxCountByGlobal = 100;
    /**
     * 7*24*3600*1000 is evaluated in int arithmetic as 604800000, seven days in milliseconds. This
     * is below the int limit, so it does not overflow before widening to long.
     */
    public static final long CacheCarParamData_ExpiredTime = 7*24*3600*1000;     //车款缓存时间



    /**
     * The login type codes run 0 to 3 and are distinct, so callers can compare or switch on them
     * directly.
     */
    public final static int LoginType_HmcOrYc = 0;
    public final static int LoginType_QQ = 1;
    public final static int LoginType_WEIXIN = 2;
    public final static int LoginType_SINA = 3;

    public static final String LAST_LOADBUYINGCOUNTTIME = "lastloadbuyingcounttime";

    public static final String ISFIRST_INSTALL = "isFirst_v201";
    public static final String Buying_Count = "buying_count_new";

    // 首次弹框是否已经弹出
    public static final String IS_FIRST_PK = "isFirstPk";



    public static final String LAST_GETSERVERTIME = "lastgetservertime";
    public static final String LAST_UPDATECONFIG = "lastupdateconfigtime_20";	//CONFIG表格配置数据上次请求时间
    public static final String GETCITYDICT_LASTGETTIME = "GETCITYDICT_LASTGETTIME_20";	//城市Code对照表数据上次请求时间（服务器Dict表中）
    public static final String LAST_GET_CITY_TIME = "LAST_GET_CITY_TIME_20";	//原有城市列表上次获取时间

    public static final String TIME_DIFFERENCE = "Time_Difference";	//服务器时间与客户端时间相差毫秒数

    public static final String RATE_APP_IS_NEED_SHOW = "RateAppIsNeedShow";//是否需要展现”推荐我给我们App评个分“窗口
    public static final int SHOW_GUIDE_TO_RATE_APP_INTERVAL = 60000; //引导用户去应用市场评论我们的间隔
    public static final String OPEN_APP_TIMES = "OpenAppTimes";

    public static final String IS_CHOSE_CITY = "isChoseCity";


    public final static String Share_QQ_AppId = "YOUR_QQ_APP_ID";
    public final static String Share_QQ_AppKey = "YOUR_QQ_APP_KEY";
    public final static String Share_WeiXin_AppId = "YOUR_WEIXIN_APP_ID";
    public final static String Share_WeiXin_AppSecret = "YOUR_WEIXIN_APP_SECRET";

    public final static String Share_SINA_AppKey= "YOUR_SINA_APP_KEY";
    public final static String Share_SINA_AppSecret = "YOUR_SINA_APP_SECRET";
    public final static String Share_SINA_RedirectUrl = "http://sns.whalecloud.com/sina2/callback";

    public final static String UMSocialServiceName_Login ="com.mivanix.maiche.login";

    public static final String EXTTYPEID="63";//小助手录入新用户标识


    public static final String EVALUTION_FORMATSTRING = "Evalution_FormatString";
    public static final String FORMATSTRING = "FormatString";

    public static final String TransactionOrderCount = "TransactionOrderCount";





    /**
     * 获取是否有库存中文
     *
     * @param localdate
     * @return
     */
    public static String getHasStock(QuotationInfoBean localdate) {

        String hasstock;

        // localdate is dereferenced directly, so it must be non-null.
        hasstock = localdate.getHasStock45();

        // Null or empty becomes "", so callers always get a string.
        if (TextUtils.isEmpty(hasstock)) {
            hasstock = "";
        }

        return hasstock;

    }



    /**
     * 获取售卖类型
     *
     * @return
     */
    public static String getSellType(String id) {

        // A null or empty id, or any code outside 0 to 3, leaves the empty default; e.g. "2" gives
        // 置换全款 and "4" gives "".
        String sellType = "";

        if (TextUtils.isEmpty(id)) {
            sellType = "";
        } else if (id.equals("0")) {
            sellType = "新车全款";
        } else if (id.equals("1")) {
            sellType = "新车贷款";
        } else if (id.equals("2")) {
            sellType = "置换全款";
        } else if (id.equals("3")) {
            sellType = "置换贷款";
        }

        return sellType;

    }



    public static String[] getSellTypeValues(){
        // The codes are listed in the order getSellType checks them. A new array is built per
        // call, so callers may change it freely.
        return new String[]{"0","1","2","3"};
    }


    /**
     * 获取是否有牌照
     *
     * @param id
     * @return
     */
    public static String getHaveLicense(String id) {

        // id is dereferenced without a check, so it must be non-null, and codes other than "0" and
        // "1" give an empty string.
        String license = "";
        if (id.equals("0")) {
            license = "暂无牌照";
        } else if (id.equals("1")) {
            license = "已有牌照";
        }
        return license;

    }



    public static String[] getHaveLicenseValues(){

        // The licensed code comes first, the reverse of numeric order.
        return new String[]{"1","0"};
    }




    /** 格式化计划到店购车周期范围值 */
    public static String getPlanSellTimeTypeDesc(String planSellTimeType){
        // Empty input gives "", and any other value falls through to the generic form; e.g. "21"
        // becomes 21天内到店购车. The three listed cases build the same text the fallback would.
        String resultStr = "";
        if(!TextUtils.isEmpty(planSellTimeType)){
            if(planSellTimeType.equals("7")){
                resultStr = "7天内到店购车";
            }else if(planSellTimeType.equals("14")){
                resultStr = "14天内到店购车";
            }else if(planSellTimeType.equals("30")){
                resultStr = "30天内到店购车";
            }else{
                resultStr = planSellTimeType+"天内到店购车";
            }
        }
        return resultStr;
    }
    /**
     * Uses the same mapping as getPlanSellTimeTypeDesc without the store-visit suffix; e.g. "14"
     * gives 14天内 and an empty value gives "".
     */
    public static String getPlanSellTimeTypeDesc2(String planSellTimeType) {
        String resultStr = "";
        if (!TextUtils.isEmpty(planSellTimeType)) {
            if (planSellTimeType.equals("7")) {
                resultStr = "7天内";
            } else if (planSellTimeType.equals("14")) {
                resultStr = "14天内";
            } else if (planSellTimeType.equals("30")) {
                resultStr = "30天内";
            } else {
                resultStr = planSellTimeType + "天内";
            }
        }
        return resultStr;
    }
    public static String[] getPlanSellTimeTypes(){
        // These are the three cycles, in days, that both description methods name explicitly.
        return new String[]{"7","14","30"};
    }
    public static String getDefalutPlanSellTimeTypes(){
        // The default is the longest of the three listed cycles.
        return "30";
    }

    /**
     * 支付方式分类
     */
    public static String [] getPayTypes(){
        // The codes are in ascending order, and getPayTypeDesc maps each of them.
        return new String[]{"1","3","5"};
    }
    /*
    支付方式说明
     */
    public static String getPayTypeDesc(String payType){
        // payType must be non-null; unknown codes such as "2" return "".
        String payTypeDesc = "";
        if(payType.equals("1")){
            payTypeDesc = "支付宝客户端支付";
        }else if(payType.equals("5")){
            payTypeDesc = "微信支付";
        }else if(payType.equals("3")){
            payTypeDesc = "支付宝网页支付";
        }
        return payTypeDesc;
    }

    public static final int REQUEST_CODE_CLOSEDISREFPARENT = 5000;

    //用户退出时，保存服务号ID
    public static final String SELECTED_SELLER = "selected_seller_id";

    // 保存购车用户数
    public static final String BUYING_COUNT = "buying_count";

    //购车顾问信息改变广播
    public static final String ACTION_COUNSELORINFOCHANGE="com.mivanix.maiche.action.counselorInfoChange";

    //报价状态改变广播
    public static final String ACTION_QUOTATIONSTATUECHANGE="com.mivanix.maiche.action.quotationStatueChange";

    //新消息
    public static final String ACTION_NEWSYSTEMMESSAGET="com.mivanix.maiche.action.newmessage";

    public static final String CARPARAMS_GROUPS = "CarParams_Groups";
    /**
     * These are the config names under which LoadBuyingUserCountUtil stores, per city, the raw
     * count response, its TransactionAct block and its StartPageAdInfo block.
     */
    public static final String GetBuyingUserCount = "GetBuyingUserCount";
    public static final String GetBuyingUserCount_TransactionAct = "GetBuyingUserCount_TransactionAct";
    public static final String GetBuyingUserCount_StartPageAdInfo = "GetBuyingUserCount_StartPageAdInfo";

    /**
     * This is the config name for the start-page image's height-to-width ratio, saved as a float
     * string once the image loads with nonzero size.
     */
    public final static String StartPageAdInfo_PicAspectRatio="StartPageAdInfo_PicAspectRatio";


    // 免费下载接口找换用户ID
    public static final String RECOMMEND_UID = "RecommendUid";

    public static final String APP_TABBAR_CONFIG = "APP_TabBar_Config";
    public static final String APP_TABBAR_LAST_GET_TIME = "APP_TabBar_LastGetTime";

    public static final String CHOOSE_CAR_CONDITIONS_LAST_UPDATE_TIME = "Choose_car_conditions_last_update_time";
    public static final String CHOOSE_CAR_KEYWORDS_LAST_UPDATE_TIME = "Choose_car_keywords_last_update_time";

    //选车模板
    public static final String MAIN_CHOOSECAR_TEMPLATE = "MAIN_CHOOSECAR_TEMPLATE";

    //存储订单标识（用于判断订单是否已支付）
    public static final String ORDER_FLAG_IS_DRAFT_JUMPTO_NOPAYMENT = "IS_DRAFT_JUMPTO_NOPAYMENT";

    //是否需要显示发现页圈子的入口提示
    public static final String IS_SHOW_FIND_CIRCLE_ICON = "Is_Show_Find_Circle_Icon";
    /** 是否显示发现页讨论条数 true 显示、false 隐藏 */
    public static final String DISCOVERY_ISSHOWDISCOVERYREADCOUNT = "IsShowDiscoveryReadCount";

    public static final String IS_FIRST_CHOOSE_CITY = "is_first_choose_city";


    /**
     * LoadBuyingUserCountUtil compares the first ad's id to this value, and a match posts the ad
     * URL without downloading the image.
     */
    public static final String Adv_GDTAD_ID = "3";



    public static final String ConfigName_WhiteList = "WhiteList";

    public static final String ConfigName_Forceclose_URLS = "forceclose_urls";

    /** 优惠券上次弹框时间 */
    public static final String ConfigName_Menu_Coupon = "Menu_Coupon_141later";

    /** 验证码发送倒计时到期时间。格式（MilliSeconds）*/
    public static final String PrefName_Demand_VCode_CountDownTime = "Demand_VCode_CountDownTime";


    public static final String Sign_GiftCache = "Gift_Sign";//签到信息缓存文件名

    /** 微信支付结果（WXPayEntryActivity设置）：-1 未返回，0 失败，1 成功，2 取消 */
    public static int WX_PAY_RESULT = -1;

}
