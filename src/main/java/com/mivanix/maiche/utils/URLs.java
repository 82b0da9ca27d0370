/*
 * Holds the URLs the app calls. Most are built by appending a path to a shared base, SERVER_URL,
 * whose scheme is http or https depending on the "isUseSSL" base config value. At class load the
 * static block picks the scheme and rebuilds SERVER_URL. Because static initializers run in
 * textual order, the non-final endpoint fields declared after that block are built from the chosen
 * base. The block also registers a config update listener. On a later "isUseSSL" change, the
 * listener recomputes SERVER_URL and calls rebaseUrls, which uses reflection to rewrite every
 * static non-final String field that starts with the old base, except ReportNetwork_URL. Final
 * constants keep their literal URLs and never follow the scheme switch.
 */
package com.mivanix.maiche.utils;

import android.text.TextUtils;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.bean.ConfigBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * URL
 */
public class URLs {

    public static final String HOST = "://api.huimaiche.com/User/";

    /**
     * This literal equals "https" + HOST, but the static block below overwrites it before any
     * endpoint field that depends on it is initialized. It is static, non-final and a String, so
     * rebaseUrls scans it too.
     */
    public static String SERVER_URL = "https://api.huimaiche.com/User/";
    /**
     * Final, so it stays on https whatever "isUseSSL" says; the listener's rebase skips it.
     */
    public static final String BuyerSharing_Default_URL = "https://h5.huimaiche.com/carsource/buyersharing.aspx?";

    static {
        // Reads the "isUseSSL" base config value, passing "1" as the default argument. Only the
        // exact string "1" selects https below.
        String isUseSSL= Tool.getBaseConfig("isUseSSL", "1");

        // http is the fallback scheme, so any value other than "1" turns SSL off.
        String protocol = "http";
        // TextUtils.equals accepts null, so a null, "0", "true" or empty value all fall through to
        // http rather than throwing.
        if (TextUtils.equals(isUseSSL, "1")) {
            // Only reached when the value is exactly "1".
            protocol = "https";
        }

        SERVER_URL = protocol + HOST;

        // Registered once, during class initialization, under the key "SERVER_URL_protocol". The
        // callback works only on the static fields of this class, so it can run at any later time
        // without holding any instance.
        ConfigUtil.addOnConfigUpdateListener("SERVER_URL_protocol", new ConfigUtil.OnConfigUpdateListener() {
            // Recomputes the base from the incoming config map and rebases all dependent URLs. It
            // reports true only when the map carried an "isUseSSL" entry.
            @Override
            public boolean onConfigUpdate(Map<String, ConfigBean> configBeanMap) {

                // Set to true whenever the "isUseSSL" entry is present, even if the scheme comes
                // out the same as before. In that case rebaseUrls rewrites each URL to its current
                // value.
                boolean isModify = false;
                // Stays null when the map has no "isUseSSL" entry; it is only read inside the
                // branch.
                ConfigBean configBean = null;
                // Updates that do not mention "isUseSSL" leave every URL untouched and return
                // false.
                if (configBeanMap.containsKey("isUseSSL")) {

                    // Taken from the map just checked with containsKey, so the lookup is by the
                    // same key.
                    configBean = configBeanMap.get("isUseSSL");
                    // The raw string value decides the scheme exactly as in the static block: "1"
                    // means https, anything else means http.
                    String isUseSSL = configBean.getpValue();

                    // The same fallback as at class load, so startup and later updates agree on
                    // how each value maps to a scheme.
                    String protocol = "http";
                    // Fully qualified here but the same null-tolerant TextUtils.equals used in the
                    // static block.
                    if (android.text.TextUtils.equals(isUseSSL, "1")) {
                        protocol = "https";
                    }

                    // The previous base must be captured before SERVER_URL is overwritten, because
                    // rebaseUrls needs it to recognise and strip the old prefix from each field.
                    String oldServerUrl = SERVER_URL;
                    SERVER_URL = protocol + HOST;
                    // Runs after SERVER_URL is updated. When rebaseUrls scans SERVER_URL itself,
                    // that field already holds newBase. It therefore matches oldBase only when the
                    // scheme did not change, and is then rewritten to the same value.
                    rebaseUrls(oldServerUrl, SERVER_URL);
                    // Marked as modified whether or not the scheme actually changed.
                    isModify = true;
                }

                // True only if "isUseSSL" was in the map; false means no field was touched by this
                // callback.
                return isModify;
            }
        });
    }

    /**
     * Replaces the prefix oldBase with newBase in each eligible static String field of this class.
     * Fields that do not start with oldBase are left alone, which protects URLs on other hosts and
     * values that were already rebased.
     */
    private static void rebaseUrls(String oldBase, String newBase) {
        // getDeclaredFields returns this class's own fields, non-public ones included, in no
        // guaranteed order. Each field is rewritten independently of the others, so the order does
        // not affect the result.
        for (Field field : URLs.class.getDeclaredFields()) {
            // Modifiers are read per field to filter out those that cannot or should not be
            // reassigned.
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() != String.class
                    || "ReportNetwork_URL".equals(field.getName())) {
                // A skipped field keeps whatever value it had, including its literal from class
                // initialization.
                continue;
            }
            // The reflective get and set can throw IllegalAccessException; the catch below
            // swallows it, so an unreadable field is skipped and the loop goes on to the next
            // field.
            try {
                // Passing null as the target is how a static field is read by reflection.
                String value = (String) field.get(null);
                if (value != null && value.startsWith(oldBase)) {
                    field.set(null, newBase + value.substring(oldBase.length()));
                }
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    //百元礼券帮助
    public static final String Coupon_help_Default_URL = "https://i.m.huimaiche.com/coupon/regulation.aspx?source=app";
    //新版优惠券列表
    public static final String COUPONLIST_DEFAULT_URL = "https://i.m.huimaiche.com/coupon/couponlist.aspx?source=app";

    /**
     * 大转盘url
     */
    public static final String BIGWHEEL_URL = "https://h5.huimaiche.com/canlottery.aspx";
    /**
     * 买车指南Url
     */
    public static final String MCGW_URL = "https://h5.huimaiche.com/html/MCGW.htm";

    /**
     * 我的礼品url
     */
    public static final String MYGIFT_DEFAULT_URL = "https://h5.huimaiche.com/gift/MyGift.aspx";

    /**
     * 上传礼品卡图片url
     */
    public static final String MYGIFT_UPLOADPICSERVICE_DEFAULT_URL = "https://h5.huimaiche.com/gift/UploadPicService.ashx";

    /**
     * 注册用户购车协议Url
     */
    public static final String AGREEMENT_DEFAULT_URL = "https://h5.huimaiche.com/html/agreement.htm";
    //关于我们
    public static final String ABOUT_DEFAULT_URL = "https://help.m.huimaiche.com/issue/introduce";

    //意见反馈
    public static final String FEEDBACK_DEFAULT_URL = "https://h5.huimaiche.com/feedback.aspx";

    /**
     * 帮助中心Url
     */
    public static final String HELP_DEFAULT_URL = "https://help.m.huimaiche.com";
    /**
     * 城市无车页网页地址
     */
    public static final String OTHERCITY_DEFAULT_URL = "https://m.huimaiche.com/cityinterh5";
    //积分帮助
    public static final String SCORE_DEFAULT_URL = "https://i.m.huimaiche.com/score";

    //车友买车经验：
    public static final String BuyingProcess_URL = "https://h5.huimaiche.com/carsource/BuyingProcess.aspx";
    //常见问题
    public static final String CommonProblem_Default_H5 = "https://h5.huimaiche.com/CarSource/CommonProblem.aspx";
    //车辆买卖小贴士
    public static final String CarBuyingTips_H5 = "https://h5.huimaiche.com/CarSource/CarBuyingTips.aspx";

    /**
     * 分身推荐链接
     */
    public static final String Maiche_Recommend_URL = "http://m.huimaiche.com/app/?apkname=byb12&tracker_u=946_byb12";

    /**
     * 统计Cookie初始化H5地址
     **/
    public static final String InitStatCookie_H5URL_Default = "http://stat.huimaiche.cn";

    /**
     * 获取基本配置
     */
    public static final String GETBASECONFIG_URL = "https://api.huimaiche.com/User/Util/GetBaseConfig";

    /**
     * 获取主品牌列表
     */
    public static String GETMASTERBRANDLIST_URL = SERVER_URL + "Util/GetMasterList";
    /**
     * 获取品牌列表
     */
    public static String GETBRANDLIST_URL = SERVER_URL + "Util/GetBrandList";
    /**
     * 获取订单列表
     */
    public static String GETORDERLIST_URL = SERVER_URL + "Orders/GetOrderListInfo";
    /**
     * 获取品牌及车系列表
     */
    public static String GETBRANDANDSERIALLIST_URL = SERVER_URL + "Util/GetBrandAndSerialList";
    /**
     * 获取车系下的车源价格列表
     */
    public static String GETCARLISTANDSTATISTICS_URL = SERVER_URL + "Util/GetCarListAndStatisticsInfo";
    /**
     * 获取车辆参数
     */
    public static String GETCARPARLIST_URL = SERVER_URL + "Util/GetCarParaList";
    /**
     * 获取车辆图片
     */
    public static String GETCARPICLIST_URL = SERVER_URL + "Util/GetCarPicList";
    /**
     * 注册
     */
    public static String REGPOST_URL = SERVER_URL + "Users/RegPost";
    /**
     * 登录
     */
    public static String LOGINPOST_URL = SERVER_URL + "Users/LoginPost";

    /**
     * 登出
     */
    public static String LOGOUT_URL = SERVER_URL + "Users/Logout";
    /**
     * 发送验证码
     */
    public static String SNENDCONFIRMCODE_URL = SERVER_URL
            + "Users/SendConfirmCode";
    /**
     * 获取服务器时间
     */
    public static String GETSERVERTIME_URL = SERVER_URL + "Util/GetServerTime";
    /**
     * 根据carid获取该车源的售卖队列表
     */
    public static String GETDEALERLISTBYCARID_URL = SERVER_URL + "Util/GetDealerListByCarId";
    /**
     * 获取同车型窜色信息
     */
    public static String GETDEALERLISTANDCOLORINFOBYCARID_URL = SERVER_URL + "Util/GetDealerListAndColorInfoByCarId";
    /**
     * 获取登录状态下的优惠券
     */
    public static String GETCOUPONLIST_URL = SERVER_URL + "Orders/GetCouponList";
    /**
     * 获取未登录状态下的优惠券
     */
    public static String GETUNREGCOUPONLIST_URL = SERVER_URL + "Orders/GetUnRegCouponList";
    /**
     * 根据订单号来关闭订单
     */
    public static String CLOSEORDER_URL = SERVER_URL + "Orders/CloseOrder";
    /**
     * 获取订单的详细信息
     */
    public static String GETORDERINFO_URL = SERVER_URL + "Orders/GetOrderInfo";
    /**
     * 提交"我要买车"的信息来获得返回的订单信息
     */
    public static String PAYTODEALER_URL = SERVER_URL + "Orders/PayToDealer";
    /**
     * 提交"我要买车 价格"的信息来获得返回的订单信息
     */
    public static String PAYTODEALERWITHDEALPRICE_URL = SERVER_URL + "Orders/PayToDealerWithDealPrice";
    /**
     * 车款确认、保险、加装、上牌、金融等服务评价
     */
    public static String EVALUTIONORDER_URL = SERVER_URL + "Orders/EvalutionOrder";
    /**
     * 我的保证金接口
     */
    public static String GETPAYORDERANDORDER_URL = SERVER_URL + "Orders/GetPayOrderAndOrder";
    /**
     * 订单详情中车商报价界面用于筛选报价的接口
     */
    public static String SELECTQUOTATION_URL = SERVER_URL + "Orders/SelectQuotation";

    /**
     * 获取版本信息
     */
    public static String GETVERSIONINFO_URL = SERVER_URL + "Util/GetVersionInfo";

    /**
     * 创建订单的接口
     */
    public static String CREATEORDER_URL = SERVER_URL + "Orders/CreateOrder";

    /**
     * 尾款实退的创建订单接口
     **/
    public static String CREATEORDERFINAL_URL = SERVER_URL + "Orders/CreateOrderFinal";
    /**
     * 创建订单p接口
     */
    public static String CREATEORDERWITHDECORATIONID_URL = SERVER_URL
            + "Orders/CreateOrderWithDecorationId";
    /**
     * 获取订单的默认的支付方式
     */
    public static String GETORDERDEFAULTPLAY = SERVER_URL + "Orders/GetPayOrderDefaultInfo";
    /**
     * 支付接口
     */
    public static String PAYORDER_URL = SERVER_URL + "Orders/PayOrder";

    /**
     * 消息列表接口
     */
    public static String GETMESSASGELIST_URL = SERVER_URL + "Users/GetMessageList";

    /**
     * 取消选择报价车商接口
     */
    public static String UNSELECTQUOTATION_URL = SERVER_URL + "Orders/UnSelectQuotation";

    /**
     * 更改消息状态的接口
     */
    public static String SETORDERMESSAGEHASREAD_URL = SERVER_URL + "Users/SetOrderMessageHasRead";
    /**
     * 发送验证码
     */
    public static String SENDVALIDATECODE_URL = SERVER_URL + "Users/SendValidateCode";
    /**
     * 修改密码(需要旧密码)
     */
    public static String CHANGEPWD_URL = SERVER_URL + "Users/ChangePwd";

    /**
     * 修改密码
     */
    public static String CHANGEPWDPOST_URL = SERVER_URL + "Users/ChangePwdPost";
    /**
     * 删除订单
     */
    public static String DELETEORDER_URL = SERVER_URL + "Orders/HideOrder";

    //获取正在购车的人数
    public static String GETBUYINGUSERCOUNT_URL = SERVER_URL + "Util/GetBuyingUserCount";

    //获取城市定位接口
    public static String UPLOAD_USERPOSITION_URL = SERVER_URL + "Users/UploadUserPosition";
    //领取优惠券
    public static String GIVECOUPON_URL = SERVER_URL + "Orders/GiveCoupon";

    /**
     * Built from SERVER_URL plus the "Util/GetSerialByDealerAndCity" path when the class
     * initializes. As a static non-final String it follows any later scheme switch through
     * rebaseUrls.
     */
    public static String GETSERIALBYDEALERANDCITY_URL = SERVER_URL + "Util/GetSerialByDealerAndCity";

    /**
     * Composed the same way, from SERVER_URL and "Util/GetCarListByDealerAndCityAndSerial". It is
     * rewritten by rebaseUrls whenever the "isUseSSL" config changes the base.
     */
    public static String GETCARLISTBYDEALERANDCITYANDSERIAL_URL = SERVER_URL + "Util/GetCarListByDealerAndCityAndSerial";

    /**
     * Under the "Orders/" path rather than "Util/", but built and rebased exactly like the
     * neighbouring endpoints, since it is a static non-final String starting with SERVER_URL.
     */
    public static String PAYTODEALERFINAL_URL = SERVER_URL + "Orders/PayToDealerFinal";

    /**
     * 获取发现首页消息中心
     */
    public static String GetMessageCenter_URL = SERVER_URL + "Util/GetMessageCenter";
    /**
     * 查找车源
     */
    public static String GetCarInfo_URL = SERVER_URL + "Util/GetCarInfo";

    /**
     * 获取服务评价项
     */
    public static String GetCounselorEvaluationOptions_URL = SERVER_URL + "Orders/GetCounselorEvaluationOptions";

    /**
     * 车款确认等服务评分
     */
    public static String EvaluateCounselor_URL = SERVER_URL + "Orders/EvaluateCounselor";

    /**
     * 评价顾问详情页面
     */
    public static String GetCounselorEvaluationDetail_URL = SERVER_URL + "Orders/GetCounselorEvaluationDetail";

    /**
     * 根据订单号获取顾问信息
     */
    public static String GetCounselorInfoByOrderId_URL = SERVER_URL + "Orders/GetCounselorInfoByOrderId";

    /**
     * 获取我的礼品卡列表
     */
    public static String GetGiftList_URL = SERVER_URL + "Orders/GetGiftList";

    /**
     * 获取卡密码
     */
    public static String GetCardSecret_URL = SERVER_URL + "Orders/GetCardSecret";

    /**
     * 绑定易车号
     */
    public static String BindYiCheUser_URL = SERVER_URL + "Users/BindYiCheUser";

    /**
     * 获取发现列表
     */
    public static String GETDISCOVER_URL = SERVER_URL + "Util/GetDiscoverV1";


    /**
     * 获取车辆信息
     */
    public static String GetUseCarInfo_URL = SERVER_URL + "Users/GetUseCarInfo";

    /**
     * 获取底价选车品牌联想词
     */
    public static String GetKeywords_URL = SERVER_URL + "Util/SerialQuery";

    /**
     * 获取/选车/条件选车/底价选车筛选条件
     */
    public static String GetChooseCar_Conditions_URL = SERVER_URL + "Util/GetCarCondition";

    /**
     * 我的违章接口
     */
    public static String TRAFFICVIOLATION_URL = SERVER_URL + "Users/TrafficViolation";

    /**
     * 车牌摇号接口
     */
    public static String LICENSEPLATELOTTERY_URL = SERVER_URL + "Users/LicensePlateLottery";

    /**
     * 我的收藏接口
     */
    public static String MY_FAVORITE_URL = SERVER_URL + "Users/MyFavorites";

    /**
     * 预约通知接口
     */
    public static String ArrivalNotice_URL = SERVER_URL + "Util/ArrivalNotice";

    /**
     * 验证是否收藏了车辆接口
     */
    public static String CheckMyFavorites_URL = SERVER_URL + "Users/CheckMyFavorites";

    /**
     * 获取所有的主品牌列表
     */
    public static String GetAllMasterList_URL = SERVER_URL + "Util/GetAllMasterList";

    /**
     * 获取所有的车系列表
     */
    public static String GetAllSerialList_URL = SERVER_URL + "Util/GetAllSerialList";

    /**
     * 获取符合条件的车辆
     */
    public static String GetCarCountByCondition_URL = SERVER_URL + "Util/GetCarCountByCondition";

    /**
     * 获取符合条件的车系
     */
    public static String GetCarSerialByCondition_URL = SERVER_URL + "Util/GetCarSerialByCondition";

    /**
     * 获取车辆的可优惠补贴价
     */
    public static String CheckReplacementAvailable_URL = SERVER_URL + "Orders/CheckReplacementAvailable";
    /**
     * 获取用户信息
     */
    public static String GetUserInfo_URL = SERVER_URL + "Users/GetUserInfo";

    /**
     * 验证码成功后的登录接口
     */
    public static String LoginByConfirmCode_URL = SERVER_URL + "Users/LoginByConfirmCode";

    /**
     * 加载优惠券接口
     */
    public static String LoadCoupons = SERVER_URL + "Orders/GetUserCouponList";

    /**
     * 车系参数配置对比
     */
    public static String Squ_CarParams_URL = SERVER_URL + "Util/CarParams";

    /**
     * 返回活动信息接口
     */
    public static String GetActivityByOrderId_URL = SERVER_URL + "Orders/GetActivityByOrderId";

    /**
     * 知识列表
     */
    public static String KNOWLEDGE_LIST_URL = SERVER_URL + "Util/KnowledgeList";

    /**
     * 最新上市车源列表
     */
    public static String EMERGENCY_LIGHT_LIST_URL = SERVER_URL + "Util/EmergencyLightList";

    /**
     * 根据车型和车使用性质给出热卖车系排行
     */
    public static String CarSaleRank_URL = SERVER_URL + "Util/CarSaleRank";

    /**
     * 获取顾问信息
     */
    public static String GET_ADVISER_URL = SERVER_URL + "Orders/GetAdviser";

    /**
     * 获取品牌管家列表
     */
    public static String GET_BRAND_SERVICE_URL = SERVER_URL + "Util/BrandServiceList";

    /**
     * 选车--保险列表
     */
    public static String GET_INSURANCE_SERVICE_URL = SERVER_URL + "Util/InsuranceServiceList";

    /**
     * 车系快捷方式
     */
    public static String GET_SHORTCUTMENU_URL = SERVER_URL + "Util/ShortcutMenu";

    /**
     * 车系参数配置
     */
    public static String GET_CATPARAMSLIST_URL = SERVER_URL + "Util/CarParamsList";

    /**
     * 新版车系参数配置
     */
    public static String CarParamsListByPost_URL = SERVER_URL + "Util/CarParamsListByPost";

    /**
     * 我要买车，信息标记
     */
    public static String SetOrderDeal_URL = SERVER_URL + "Orders/SetOrderDeal";

    /**
     * 获取商家信用列表
     */
    public static String GET_DEALER_CREDITSCORE_LIST_URL = SERVER_URL + "Orders/GetDealerCreditScoreList";

    /**
     * 设置商家联系
     */
    public static String SET_DEALER_CONTACT_URL = SERVER_URL + "Orders/SetDealerContact";

    /**
     * 选车--全部车款
     */
    public static String GET_ALLCARLIST_URL = SERVER_URL + "Util/GetAllCarList";

    /**
     * 获取拼购车列表
     */
    public static String GET_GROUPLIST_URL = SERVER_URL + "Util/GetGrouponList";

    /**
     * 获取C2B条件
     */
    public static String GETMALLCARCONDITION_URL = SERVER_URL + "Util/GetMallCarCondition";

    /**
     * 获取C2B车款
     */
    public static String GETMALLCARLIST_URL = SERVER_URL + "Util/GetMallCarList";

    /**
     * 保养套餐
     */
    public static String GETMAINTPACKAGE_URL = SERVER_URL + "Util/GetMaintPackage";

    /**
     * 获取金融产品列表
     */
    public static String GET_FINANCE_PRODUCTS_URL = SERVER_URL + "Orders/GetFinanceProducts";

    /**
     * 增加客户感兴趣的金融产品
     */
    public static String ADD_INTERESTED_FINACIAL_PRODUCT_URL = SERVER_URL + "Orders/AddInterestedFinacialProduct";

    /**
     * 获取客户感兴趣的金融产品列表
     */
    public static String GET_INTERESTED_FINACIAL_LIST_URL = SERVER_URL + "Orders/GetInterestedFinacialList";


    /**
     * 获取发现页banner顾问信息
     */
    public static String GET_ADVISERHEADS_URL = SERVER_URL + "Util/GetAdviserHeads";

    /**
     * 发现--根据品牌获取对应管家信息
     */
    public static String GET_ADVISERBYBRAND_URL = SERVER_URL + "Util/GetAdviserByBrand";

    /**
     * 获取根据当前用户浏览记录推荐的车系信息--个性化推荐
     */
    public static String GET_DISCOVER_USERLIKESERIALS_URL = SERVER_URL + "Util/GetUserLikeSerials";

    /**
     * 获取对应顾问详细信息--个性化推荐
     */
    public static String GET_ADVISER_DETAIL_URL = SERVER_URL + "Util/GetAdviserDetail";

    /**
     * 获取个性化推荐的攻略列表--个性化推荐
     */
    public static String GET_GUIDEARTICLE_LIST_URL = SERVER_URL + "Util/GetGuideArticle";

    /**
     * 根据城市ID，车系ID，看是否有底价通知
     */
    public static String HAS_SUBSCRIBEFLOORPRICE_URL = SERVER_URL + "Util/HasSubscribeFloorPrice";

    /**
     * 提交底价通知
     */
    public static String SUB_SCRIBEFLOORPRICE_URL = SERVER_URL + "Util/SubscribeFloorPrice";

    /**
     * 取消预约底价通知
     */
    public static String UNSUB_SCRIBEFLOORPRICE_URL = SERVER_URL + "Util/UnSubscribeFloorPrice";

    /**
     * 获取限牌城市接口
     */
    public static String GetSaleCarLimit_URL = SERVER_URL + "Util/GetSaleCarLimit";

    /**
     * 限牌城市车牌限购规则
     */
    public static String GetCarLicenseLimitRule_URL = SERVER_URL + "Util/GetCarLicenseLimitRule";

    /**
     * 车系出售规则
     */
    public static String GetCarSaleLimitRule_URL = SERVER_URL + "Util/GetCarSaleLimitRule";

    /**
     * 获取热卖车系列表
     */
    public static String GET_TOPSELLING_LIST_URL = SERVER_URL + "Util/GetSellTopSerials";

    /**
     * 获取广告数据接口
     */
    public static String GET_AD_LIST_URL = SERVER_URL + "Util/GetAd";

    /**
     * 车款页H5中上传数据接口
     */
    public static String UPLOAD_ORDER_SNAPSHOT = SERVER_URL + "Orders/UploadOrderSnapshot";

    /**
     * 获取总价承诺低接口
     */
    public static String GET_SKU_PROMISELOWPRICE_URL = SERVER_URL + "Util/GetPromiseLowPrice";

    /**
     * 获取商家金融产品的配置
     */
    public static String GET_SKU_DEALERFINANCECONFIG_URL = SERVER_URL + "Util/GetDealerFinanceConfig";

    /**
     * 获取顾问信息
     */
    public static String GET_SKU_ADVISER_URL = SERVER_URL + "Util/GetAdviserByPost";

    /**
     * 获取车款页H5的文章
     */
    public static String GetSharingArticles_URL = SERVER_URL + "Orders/GetSharingArticles";
    /**
     * 获取历史行情的车型列表
     */
    public static String GetMsgList_URL = SERVER_URL + "Util/GetMsgList";
    /**
     * 获取资讯大类
     */
    public static String GetMsgType_URL = SERVER_URL + "Util/GetMsgType";

    /**
     * 获取商家报价
     */
    public static String GetQuotationDealers_URL = SERVER_URL + "Util/GetQuotationDealers";

    /**
     * 上传车款H5页面的收集项
     */
    public static String ApiRequestCollection_URL = SERVER_URL + "Util/ApiRequestCollection";

    /**
     * 获取车款H5页面的短视频评测
     */
    public static String GET_CARVIDEOS_URL = SERVER_URL + "Util/GetCarVideos";

    /**
     * 根据品牌获取文章列表
     */
    public static String GET_CARGENERALWORDOFMOUTH_URL = SERVER_URL + "Util/GetCarGeneralWordOfMouth";

    /**
     * 根据车系ID获取文章列表
     */
    public static String GetCarWordOfMouthPageList_URL = SERVER_URL + "Util/GetCarWordOfMouthPageList";

    /**
     * 通过ID获取文章详情
     */
    public static String GetWordOfMouthDetail_URL = SERVER_URL + "Util/GetWordOfMouthDetail";

    /**
     * 获取车款的精品评测
     */
    public static String GetCarCommentaries_URL = SERVER_URL + "Util/GetCarCommentaries";

    /**
     * 当前城市中，某个品牌的主品牌中，获取其在线买车开放的顾问id
     * 当前城市中，某个品牌的主品牌id列表，获取其在线买车开放的顾问id列表
     */
    public static String GetOpenOLCounselorMasterList = SERVER_URL + "Util/GetOpenOLCounselorMasterList";

    /**
     * 在当前城市中，某个品牌的主品牌列表中，该品牌是否有在线买车开放的顾问
     */
    public static String GetOpenOLCounselorBrandList = SERVER_URL + "Util/GetOpenOLCounselorBrandList";


    /**
     * 获取城市推荐车源接口
     */
    public static String GET_CITY_RECOMMEND_URL = SERVER_URL + "Util/GeCityRecommendByLoc";

    /**
     * 根据车系获取攻略列表
     */
    public static String GET_RECOMMENDARTICLE_LIST_URL = SERVER_URL + "Util/GetRecommendArticleList";

    /**
     * 根据车款id获取车款的相关数据
     */
    public static String GetCarRelatedContent_URL = SERVER_URL + "Util/GetCarRelatedContent";
    /**
     * 根据城市获取金融产品接口
     */
    public static String GET_FINANCE_PRODUCTS_LIST_URL = SERVER_URL + "Util/GetFinanceProductList";

    /**
     * 获取城市推荐车源接口
     */
    public static String GETCITYCARS_URL = SERVER_URL + "Util/GetCityCars";

    /**
     * 获取交易安心淘老司机车友论坛车商内参头条新闻汇总接口
     */
    public static String GET_TRADE_NEW = SERVER_URL + "Util/GetTradeNews";

    /**
     * 选车页中疑问杂症接口
     */
    public static String GET_SELECT_PAGE_INFO = SERVER_URL + "Util/GetSelectPageInfo";
    /**
     * 首页底部车贷信息接口
     **/
    public static String GET_CAR_LOANS = SERVER_URL + "Util/GetCarLoans";
    /**
     * 获取下单信息接口
     **/
    public static String GetCreateOrderInfo_URL = SERVER_URL + "Util/GetCreateOrderInfo";
    /**
     * 获取发现页Banner轮播信息接口
     **/
    public static String GET_DiSCOVER_PAGE_INFO = SERVER_URL + "Util/GetDiscoverPageInfo";
    /**
     * 带车贷信息下单
     */
    public static String CreateOrderWithFinance_URL = SERVER_URL + "Orders/CreateOrderWithFinance";

    /**
     * 搜车页热门车系点击事件上报
     */
    public static String RecommendClickReport = SERVER_URL + "Util/RecommendClickReport";

    /**
     * 获取推荐关联信息接口
     */
    public static String GET_RECOMMEND_UID_URL = SERVER_URL + "Util/GetRecommendUID";

    /**
     * 发现页-推荐车系（专业局接口）
     */
    public static String GET_DISCOVERY_RECOMMENDED_CONTENTS = SERVER_URL + "Util/GetDiscoveryRecommendedContents";

    /**
     * 发现页-推荐的推荐车系，车系攻略，随便看看，简单问答
     */
    public static String GET_DISCOVER_COLUMN_CONTENT_URL = SERVER_URL + "Util/GetDiscoveryColumnContent";

    /**
     * 选车--在线买车列表
     */
    public static String GETRECOMMENDEDANDMASTERLIST = SERVER_URL + "Util/GetRecommendedAndMasterList";

    /**
     * 我要买车车贷提交接口
     */
    public static String COMMITMODIFYLOANQUALIFICATION = SERVER_URL + "Orders/ModifyLoanQualification";

    /**
     * 获取车贷的列表展示接口
     */
    public static String GETLOANQUALIFICATIONCONFIG = SERVER_URL + "Orders/GetLoanQualificationConfig";

    /**
     * 修改姓名
     */
    public static String USER_MODIFY_USER_NAME = SERVER_URL + "Users/ChangeName";

    /**
     * 修改手机号
     */
    public static String USER_MODIFY_USER_PHOME = SERVER_URL + "Users/ChangeMobile";

    /**
     * 获取车辆卖点接口
     */
    public static String GET_CAR_SALE_INFO = SERVER_URL + "Util/GetCarSaleInfo";

    /**
     * 获取猜你喜欢车型
     */
    public static String GET_RECOMMEND_SERIALS = SERVER_URL + "Util/GetRecommendSerials";

    /**
     * Concatenated from SERVER_URL at class initialization, so it carries the scheme chosen by the
     * static block. Unlike ReportNetwork_URL just below, it is not excluded by name and so follows
     * later rebasing.
     */
    public static String PostCityRecommendByLoc_URL = SERVER_URL + "Util/PostCityRecommendByLoc";


    /**
     * 网络监测接口
     */
    public static String ReportNetwork_URL = "http://api.huimaiche.com/User/Util/ReportNetwork";

    /**
     * 评价列表
     */
    public static String GetCommentList = SERVER_URL + "Util/GetCommentList";
    /**
     * 点赞
     */
    public static String AddPraise_URL = SERVER_URL + "Util/AddPraise";

    /**
     * 选车点击热门条件后上报
     */
    public static String PostSelectedConditions_URL = SERVER_URL + "Util/PostSelectedConditions";

    /**
     * 统计Cookie等
     */
    public static String GET_APP_CONFIG_URL = SERVER_URL + "Util/GetAppConfig";


    /**
     * 发现页点击上报，用于收集热点数据
     */
    public static String POSTDISCOVERYCONTENTCLICK_URL = SERVER_URL + "Util/PostDiscoveryContentClick";

    //第三方登陆

    /**
     * 第三方登录接口
     */
    public static String OpenAuthLogin_URL = SERVER_URL + "Users/OpenAuthLogin";

    /**
     * 第三方绑定登录接口
     */
    public static String OpenAuthBind_URL = SERVER_URL + "Users/OpenAuthBind";

}
