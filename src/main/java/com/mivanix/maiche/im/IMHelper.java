/*
 * Static helper that sits between the app and the IM SDK for the adviser chat. It connects to the
 * IM server and reconnects when the server address or port changes in remote config. It sends
 * messages, pages session history, merges and sorts last-session lists, and builds a
 * swipe-to-dismiss popup for incoming messages. The SDK's session beans and the app's
 * SessionMsgData types are mapped onto one shared factory per message kind; that factory builds
 * the outgoing bean, the list item or the notification text. The rest of the class shares the
 * current server address, the login state read from PreferenceTool, and the adviser flag.
 */
package com.mivanix.maiche.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.MutiChannelConfigUtil;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.bean.NewsMessageCenterBean;
import com.mivanix.maiche.im.sessionfactory.IMActivitySessionFactory;
import com.mivanix.maiche.im.sessionfactory.IMCarTypeSessionFactory;
import com.mivanix.maiche.im.sessionfactory.IMImageSessionFactory;
import com.mivanix.maiche.im.sessionfactory.IMOrderSessionFactory;
import com.mivanix.maiche.im.sessionfactory.IMTextSessionFactory;
import com.mivanix.maiche.im.sessionfactory.ISessionFactory;
import com.mivanix.maiche.im.sessionfactory.NewsMessageCenterSessionFactory;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.beltatix.im.sdk.IMSDKManager;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;
import com.beltatix.im.sdk.bean.IMSDKSessionImgBean;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;
import com.beltatix.im.sdk.bean.IMSDKUserBean;
import com.beltatix.im.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 顾问中心相关帮助类
 */
public class IMHelper {
    /**
     * Passed as the user-type argument to every IMSDKConnect call.
     */
    private static final String USER_TYPE = "hmc_app";
    /**
     * Page size handed to the factories each time a page of session items is loaded.
     */
    public static final int SESSION_LASTCOUNT = 20;
    /**
     * Selects the chat history source in both getSessionItemList overloads; any value other than
     * these two constants yields an empty list.
     */
    public static final int SESSION_TYPE_IM = 0;
    public static final int SESSION_TYPE_NEWSMESSAGE = 1;
    /**
     * Name under which getIMUserId caches the SDK user id in the common config, scoped by the
     * login token key.
     */
    public static final String IM_USERID_CONFIG = "IM_USERID";

    /**
     * Fallback host and port used by connect() when the remote config has no imserveraddress or
     * imserverport entry.
     */
    private static final String DEF_IMSERVER_IP = "im.chat-service.example";
    private static final String DEF_IMSERVER_PORT = "80";

    /**
     * Address and port as read by the last connect() call. The config listener compares updated
     * values against these to decide whether to reconnect. The port is kept as the raw config
     * string, even when it failed to parse.
     */
    private static String Current_IMServer_IP, Current_IMServer_Port;

    /**
     * One shared factory per message kind; both getIMSessionFactory overloads hand out these same
     * instances rather than creating new ones.
     */
    private static final IMActivitySessionFactory IM_ACTIVITY_SESSION_FACTORY = new IMActivitySessionFactory();
    private static final IMCarTypeSessionFactory IM_CARTYPE_SESSION_FACTORY = new IMCarTypeSessionFactory();
    private static final IMImageSessionFactory IM_IMAGE_SESSION_FACTORY = new IMImageSessionFactory();
    private static final IMOrderSessionFactory IM_ORDER_SESSION_FACTORY = new IMOrderSessionFactory();
    private static final IMTextSessionFactory IM_TEXT_SESSION_FACTORY = new IMTextSessionFactory();
    private static final NewsMessageCenterSessionFactory NEWS_MESSAGE_CENTER_SESSION_FACTORY = new NewsMessageCenterSessionFactory();

    /**
     * The custom types carInfo, order and link are registered for saving, so custom messages of
     * those types are stored by the SDK. One callback object serves as both the message and the
     * message-change callback. Both are set before connect() is called.
     */
    public static void initIMSDK() {
        Set<String> cmsgtype = new HashSet<>();
        cmsgtype.add("carInfo");
        cmsgtype.add("order");
        cmsgtype.add("link"); //活动 链接
        IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKSetCustomMsgSaveFlag(cmsgtype);
        MaicheIMSDKMsgCallBack callBack = new MaicheIMSDKMsgCallBack(MaiCheApplication.mApp);
        IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKSetMsgCallBack(callBack);
        IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKSetMessageChangeCallBack(callBack);

        connect();
    }


    /**
     * 获取imuserid
     *
     * @return 用户没有登陆时返回 anonymous
     */
    public static String getIMUserId() {
        // Stays anonymous when not logged in. Once logged in with a token key, the SDK id is
        // fetched once and cached in the common config under that key, so later calls read the
        // cache instead of asking the SDK.
        String result = "anonymous";
        boolean isLogin = PreferenceTool.get("isLogin", false);
        if (isLogin) {
            String tokenkey = PreferenceTool.get("TokenKey");
            if (TextUtils.isEmpty(tokenkey)) {
                // A logged-in state without a token key is treated like a guest, because the cache
                // lookup needs the key.
                return "anonymous";
            }
            CommonConfigBean configBean = CommonConfigUtils.getConfig(tokenkey, CommonConfigType.IM_USERID, IM_USERID_CONFIG);
            if (configBean == null) {
                result = IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetUserId();
                //将获取到的用户id存放到本地通用配置
                if (!"anonymous".equals(result)) {
                    // An anonymous answer from the SDK is not cached, so the next call asks the
                    // SDK again.
                    CommonConfigUtils.createConfig(tokenkey, CommonConfigType.IM_USERID, IM_USERID_CONFIG, result);
                }
                return result;
            } else {
                result = configBean.getConfigValue();
            }
        }
        return result;
    }

    public static boolean isConnected() {
        return IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKIsConnect();
    }

    /**
     * Resolves the factory for a bean received from the SDK or the news center; null means the
     * message is not displayed or notified.
     */
    public static ISessionFactory getIMSessionFactory(Object sessionObj) {
        ISessionFactory factory = null;
        if (sessionObj == null) {
            factory = null;
        } else if (sessionObj instanceof IMSDKSessionTxtBean) {
            factory = IM_TEXT_SESSION_FACTORY;
        } else if (sessionObj instanceof IMSDKSessionImgBean) {
            factory = IM_IMAGE_SESSION_FACTORY;
        } else {
            if (sessionObj instanceof IMSDKSessionCustomBean) {
                JSONObject data = ((IMSDKSessionCustomBean)sessionObj).getData();
                // Custom messages are told apart only by the type field of their JSON payload,
                // compared without regard to case.
                String type = data.optString("type");
                if (type.equalsIgnoreCase("order")) {
                    return IM_ORDER_SESSION_FACTORY;
                } else if (type.equalsIgnoreCase("carInfo")) {
                    return IM_CARTYPE_SESSION_FACTORY;
                } else if (type.equalsIgnoreCase("link")) {
                    return IM_ACTIVITY_SESSION_FACTORY;
                } else if (type.equalsIgnoreCase("chatready")) {
                    // chatready is the handshake sent by sendChatReadyMsg; returning null here
                    // keeps it out of lists and notifications without logging it as unknown.
                    return null;
                } else {
                    // An unknown custom type falls through and is logged twice, once with its data
                    // and once with the bean below, then null is returned.
                    Logger.e("IMHelper","@@ getIMSessionFactory 消息类型未定义 data->" + data);
                }
            } else if (sessionObj instanceof NewsMessageCenterBean) {
                return NEWS_MESSAGE_CENTER_SESSION_FACTORY;
            }
            Logger.e("IMHelper","@@ getIMSessionFactory 消息类型未定义 bean->" + sessionObj);
        }
        return factory;
    }

    /**
     * Mirror of the overload above for outgoing data built by the app: each SessionMsgData
     * subclass maps to the factory of the same kind. Null or unknown data logs an error and
     * returns null.
     */
    public static ISessionFactory getIMSessionFactory(SessionMsgData msgData) {
        ISessionFactory factory = null;
        if (msgData instanceof SessionMsgData.IMTextMsgData) {
            factory = IM_TEXT_SESSION_FACTORY;
        } else if (msgData instanceof SessionMsgData.IMImageMsgData) {
            factory = IM_IMAGE_SESSION_FACTORY;
        } else if (msgData instanceof SessionMsgData.IMActivityMsgData) {
            factory = IM_ACTIVITY_SESSION_FACTORY;
        } else if (msgData instanceof SessionMsgData.IMOrderMsgData) {
            factory = IM_ORDER_SESSION_FACTORY;
        } else if (msgData instanceof SessionMsgData.IMCarTypeMsgData) {
            factory = IM_CARTYPE_SESSION_FACTORY;
        } else if (msgData instanceof SessionMsgData.NewsMessageCenterMsgData) {
            factory = NEWS_MESSAGE_CENTER_SESSION_FACTORY;
        } else {
            Logger.e("IMHelper","@@ getIMSessionFactory 消息类型未定义");
        }
        return factory;
    }

    public static void connect() {
        // Both values come from the remote config stored in the order config DAO, with the
        // defaults above used when no entry exists.
        final String ip = ConfigUtil.getConfig(MaiCheApplication.mApp, "imserveraddress", DEF_IMSERVER_IP, OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
        final String port = ConfigUtil.getConfig(MaiCheApplication.mApp, "imserverport", DEF_IMSERVER_PORT, OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
        int iport;
        try {
            iport = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            // A port that does not parse falls back to the default for the socket, e.g. "abc"
            // connects on 80 while Current_IMServer_Port still holds "abc".
            iport = Integer.parseInt(DEF_IMSERVER_PORT);
            e.printStackTrace();
        }

        Current_IMServer_IP = ip;
        Current_IMServer_Port = port;
        // The listener is registered on every connect() under the same "IMHelper" key, before the
        // empty-address check, so config watching is set up even when no connection is attempted.
        ConfigUtil.addOnConfigUpdateListener("IMHelper", new ConfigUtil.OnConfigUpdateListener() {
            @Override
            public boolean onConfigUpdate(Map<String, ConfigBean> configBeanMap) {
                // Only updates carrying the address or port are checked. A value that is absent or
                // empty in the update counts as unchanged.
                if (configBeanMap.containsKey("imserveraddress") || configBeanMap.containsKey("imserverport")) {
                    //重新连接服务器
                    String addr = null;
                    String p = null;
                    if (configBeanMap.containsKey("imserveraddress")) {
                        addr = configBeanMap.get("imserveraddress").getpValue();
                    }
                    if (configBeanMap.containsKey("imserverport")) {
                        p = configBeanMap.get("imserverport").getpValue();
                    }
                    // A reconnect happens when at least one supplied value differs from the one in
                    // use, e.g. the same address with port 8080 instead of 80 triggers it.
                    if ((!TextUtils.isEmpty(addr) && !addr.equals(Current_IMServer_IP)) ||
                            (!TextUtils.isEmpty(p) && !p.equals(Current_IMServer_Port))) {
                        reconnect();
                    }
                }
                return false;
            }
        });

        Logger.i("IMHelper","@@ connect imServerIP ->" + ip + ":" + port);
        // With an empty address nothing is connected, though the listener above is still
        // registered and the adviser flag below is still reset.
        if (!TextUtils.isEmpty(ip)) {
            boolean isLogin = PreferenceTool.get("isLogin", false);
            String username = PreferenceTool.get("UserName", "");

            String token = "";
            if (isLogin) {
                String tokenkey = PreferenceTool.get("TokenKey");
                String tokenval = PreferenceTool.get("TokenValue");

                // The token is signed with the current server time, so it is rebuilt on every
                // connect rather than reused.
                String tick = ServerTimeUtil.getTime();
                token = getUserTokenValue(tokenkey, tokenval, tick);
            }

            String userAgent = getUserAgent();
            Logger.i("IMHelper", "@@ connect userAgent=" + userAgent);
            // Guests connect as anonymous with an empty token; logged-in users send their stored
            // user name and the signed token.
            IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKConnect(ip, iport, USER_TYPE, (isLogin ? username : "anonymous"),
                    userAgent, token, "0");
        }
        // Every connect, including one done by reconnect(), clears the adviser flag, so the
        // allocation must be recorded again after a new connection.
        IsAllocatedAdviser = false;
    }

    /**
     * Disconnects first, so the SDK never holds two connections; connect() then re-reads config
     * and login state.
     */
    public static void reconnect() {
        disconnect();
        connect();
    }

    public static void disconnect() {
        IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKDisconnect();
    }

    public static String sendMsg(IMSDKSessionBaseBean bean) {
        // The message is sent on behalf of the current IM user id; an empty id returned here is
        // treated by the overload below as a failed send.
        String msgId = IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKSendMsgEx(bean, getIMUserId());
        return msgId;
    }

    /**
     * Nothing is sent when no factory matches or the factory builds something that is not an SDK
     * session bean.
     */
    public static void sendMsg(String to, String group, SessionMsgData msgData) {
        ISessionFactory factory = getIMSessionFactory(msgData);
        if (factory != null) {
            Object obj = factory.buildMsg(to, group, msgData);
            if (obj instanceof IMSDKSessionBaseBean) {
                IMSDKSessionBaseBean bean = (IMSDKSessionBaseBean) obj;
                String msgId = sendMsg(bean);

                // The send event is posted on the OnEventByIMSDK tag before the result is checked,
                // so listeners always see the outgoing bean first and, on failure, a second fail
                // event right after it.
                IMSDKEventParam.OnSendParam param = new IMSDKEventParam.OnSendParam();
                param.sessionBean = bean;//OnEventByIMSDK
                EventBus.getDefault().post(param, "OnEventByIMSDK");

                if (TextUtils.isEmpty(msgId)) {
                    IMSDKEventParam.OnSendFailParam sfparam = new IMSDKEventParam.OnSendFailParam();
                    sfparam.sessionBean = bean;
                    // The fail event carries the bean's own message id, because no id came back
                    // from the SDK.
                    sfparam.msgId = bean.getMsg_id();
                    EventBus.getDefault().post(sfparam, "OnEventByIMSDK");
                }
            }
        }
    }

    /**
     * Newest-first comparator, created lazily by whichever list method runs first and then shared
     * by both.
     */
    private static Comparator<LastSessionBean> lastSessionBeanComparator = null;

    /**
     * 获取IM聊天最后一条会话列表(按时间排序)
     */
    public static List<LastSessionBean> getLastSessionListByIM() {
        // Only chat sessions are included here; getLastSessionList adds the news-center sessions
        // as well.
        List<LastSessionBean> beanList = new ArrayList<LastSessionBean>();

        //IM聊天
        List<LastSessionBean> imLastSessionList = IM_TEXT_SESSION_FACTORY.getLastSessionList();
        beanList.addAll(imLastSessionList);

        if (lastSessionBeanComparator == null) {
            lastSessionBeanComparator = new Comparator<LastSessionBean>() {
                @Override
                public int compare(LastSessionBean lhs, LastSessionBean rhs) {
                    // Descending by message time, e.g. times 5, 9, 7 sort to 9, 7, 5.
                    // Collections.sort is stable, so sessions with equal times keep their original
                    // order.
                    return lhs.getMsgTime() > rhs.getMsgTime() ? -1 : (lhs.getMsgTime() < rhs.getMsgTime() ? 1 : 0);
                }
            };
        }

        Collections.sort(beanList, lastSessionBeanComparator);

        return beanList;
    }

    /**
     * 获取所有最后一条会话列表(按时间排序)
     */
    public static List<LastSessionBean> getLastSessionList() {
        // Chat and news-center last sessions are merged into one list first and then sorted by
        // time, so the two sources interleave, e.g. chat at 9 and 5 with news at 7 gives 9, 7, 5.
        List<LastSessionBean> beanList = new ArrayList<LastSessionBean>();

        //IM聊天
        List<LastSessionBean> imLastSessionList = IM_TEXT_SESSION_FACTORY.getLastSessionList();
        beanList.addAll(imLastSessionList);

        //信息推送
        List<LastSessionBean> mcLastSessionList = NEWS_MESSAGE_CENTER_SESSION_FACTORY.getLastSessionList();
        beanList.addAll(mcLastSessionList);

        if (lastSessionBeanComparator == null) {
            lastSessionBeanComparator = new Comparator<LastSessionBean>() {
                @Override
                public int compare(LastSessionBean lhs, LastSessionBean rhs) {
                    return lhs.getMsgTime() > rhs.getMsgTime() ? -1 : (lhs.getMsgTime() < rhs.getMsgTime() ? 1 : 0);
                }
            };
        }

        Collections.sort(beanList, lastSessionBeanComparator);

        return beanList;
    }

    /**
     * First-page loader: it computes its own starting point, while the overload below takes the
     * load-more flag from the caller.
     */
    public static List<OnlineCounselorSessionItem> getSessionItemList(int sessionType, String to, String group, String headUrl) {
        List<OnlineCounselorSessionItem> itemList = null;
        if (sessionType == SESSION_TYPE_IM) {
            long lastTime = IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetLastTick(getIMUserId());
            // The chat page starts one second after the SDK's last tick for the current user, e.g.
            // a last tick of 5000 ms gives 6000 ms as the flag.
            lastTime += 1000;//添加1000毫秒
            itemList = IM_TEXT_SESSION_FACTORY.getSessionItemList(to, group, headUrl, lastTime, SESSION_LASTCOUNT);
        } else if (sessionType == SESSION_TYPE_NEWSMESSAGE) {
            // The news center gets null as its flag for the first page.
            itemList = NEWS_MESSAGE_CENTER_SESSION_FACTORY.getSessionItemList(to, group, headUrl, null, SESSION_LASTCOUNT);
        } else {
            // An unknown session type yields an empty list rather than null, so callers can
            // iterate the result directly.
            itemList = new ArrayList<>();
        }
        return itemList;
    }

    public static List<OnlineCounselorSessionItem> getSessionItemList(int sessionType, String to, String group, String headUrl, Object loadMoreFlag) {
        List<OnlineCounselorSessionItem> list = null;
        if (sessionType == SESSION_TYPE_IM) {
            // The caller's flag is passed through as is, so it must be the kind of value the
            // chosen factory expects.
            list = IM_TEXT_SESSION_FACTORY.getSessionItemList(to, group, headUrl, loadMoreFlag, SESSION_LASTCOUNT);
        } else if (sessionType == SESSION_TYPE_NEWSMESSAGE) {
            list = NEWS_MESSAGE_CENTER_SESSION_FACTORY.getSessionItemList(to, group, headUrl, loadMoreFlag, SESSION_LASTCOUNT);
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns null for beans without a factory, including chatready messages and unknown custom
     * types.
     */
    public static OnlineCounselorSessionItem getSessionItem(IMSDKSessionBaseBean bean, String headUrl) {
        ISessionFactory factory = getIMSessionFactory(bean);
        if (factory == null) {
            return null;
        } else {
            return factory.buildSessionItem(bean, headUrl);
        }
    }

    /**
     * Asks the SDK for the current user's history from a caller-chosen tick.
     */
    public static void pullHistory(long tick) {
        IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetHistoryEx(getIMUserId(), tick);
    }

    public static void pullIncrementHistory() {
        String id = getIMUserId();
        //拉取增量
        long the_last_tick = IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetLastReceivedTick(id);
        IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetHistoryEx(id, the_last_tick);
    }

    public static void sendChatReadyMsg(String to, String group, String cityId, String source) {
        // Sent when at least one of the recipient or the group is set; when both are empty the
        // call does nothing.
        if (!TextUtils.isEmpty(to) || !TextUtils.isEmpty(group)) {
            IMSDKSessionCustomBean bean = new IMSDKSessionCustomBean();

            try {
                JSONObject data = new JSONObject();
                // The type chatready is what makes getIMSessionFactory skip this message on
                // display.
                data.put("type", "chatready");
                data.put("cityId", cityId);
                data.put("from", source);
                bean.setData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            bean.setTo(to);
            bean.setGroup(group);

            // Stamped with server time instead of device time, so the message time does not depend
            // on the device clock.
            bean.setMsg_time(getGMT8Time());
            Logger.i("IMHelper", "@@ sendChatReadyMsg bean=" + bean + ", " + bean.getData().toString());

            sendMsg(bean);
        }
    }

    /**
     * 获取所有会话未阅数量总和
     */
    public static int getAllNoReadNum() {
        // Unread chat messages for the current IM user plus unread news-center messages, e.g. 3
        // and 2 give a badge count of 5.
        int imReadNum = IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetAllNoReadNum(getIMUserId());

        int mcReadNum = NewsMessageCenterImpl.getInstance(MaiCheApplication.mApp).getUnReadNewsMessageCount();

        return imReadNum + mcReadNum;
    }

    public static long getGMT8Time() {
        // Returns whatever ServerTimeUtil reports as server time; no time-zone conversion is done
        // here.
        return ServerTimeUtil.getServerTime();
    }

    public static IMSDKUserBean getUser(String friendId) {
        return IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetUser(friendId);
    }

    public static void sendInputChange(String to, String group) {
        IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKSendInputChange(to, group);
    }

    /**
     * 保存用户信息
     */
    public static void saveUserImg(String friendId, String friendName, String imgUrl) {
        IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKSaveUserImg(friendId, friendName, imgUrl);
    }

    /**
     * The three lists are read by the same index, bounded by the size of friendId, and all users
     * are saved to the SDK in a single batch call.
     */
    public static void saveUserImg(List<String> friendId, List<String> friendName, List<String> imgUrl) {
        IMSDKUserBean[] beans = new IMSDKUserBean[friendId.size()];

        for (int i = 0; i < friendId.size(); i++) {
            beans[i] = new IMSDKUserBean();
            beans[i].setId(friendId.get(i));
            beans[i].setName(friendName.get(i));
            beans[i].setHeadPortrait(imgUrl.get(i));
        }
        IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKSaveUserImgs(beans);
    }

    private static String getUserAgent() {
        // Builds semicolon-separated KEY:value pairs, e.g. DEVICEID:x;PUSHCODE:y;...;CITY:0, sent
        // with the connection.
        StringBuilder s = new StringBuilder("DEVICEID:");
        String cityId = PreferenceTool.get("CITY_ID");
        s.append(DeviceUtil.getPhoneImei(MaiCheApplication.mApp))
                .append(";PUSHCODE:").append(PushUtil.getPushCode(MaiCheApplication.mApp))
                .append(";VER:").append(AppUtils.getVersionCode(MaiCheApplication.mApp))
                .append(";SDKVER:").append(IMSDKManager.IMSDKGetSDKVersion())
                .append(";PLATFORM:").append("2")
                .append(";CHANNEL:").append(MutiChannelConfigUtil.getChannel(MaiCheApplication.mApp))
                .append(";NETWORK:").append(NetworkUtil.getNetWorkConnectedType(MaiCheApplication.mApp))
                .append(";CITY:").append(TextUtils.isEmpty(cityId) ? "0" : cityId);

        return s.toString();
    }

    /**
     * Produces tokenkey;servertime;HASH, where HASH is the upper-case MD5 of the upper-cased
     * tokenkey + servertime + accessToken. For key K, time 100 and token v the hash input is K100V
     * and the result is K;100; followed by the digest.
     */
    private static String getUserTokenValue(String tokenkey, String accessToken, String servertime) {
        StringBuilder builder = new StringBuilder();
        builder.append(tokenkey).append(";").append(servertime).append(";");
        String srctoken = tokenkey + servertime + accessToken;
        String s = srctoken.toUpperCase();
        String md5 = "";
        try {
            md5 = Utils.md5(s);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If hashing throws, md5 stays empty and the token ends right after the second semicolon.
        builder.append(md5.toUpperCase());

        return builder.toString();
    }

    public static void addMsgPullNotificaction(Context context, IMSDKSessionBaseBean bean) {
        // Beans without a factory, such as chatready, produce no notification; the factory
        // supplies the body and the title is fixed.
        ISessionFactory factory = getIMSessionFactory(bean);
        if (factory != null) {
            CharSequence message = factory.getPullMsgText(bean);
            Tool.sendNotificaction(context, "买车顾问消息", message);
        }
    }

    private static boolean IsAllocatedAdviser = false;

    /**
     * 判断是否分配过顾问
     */
    public static boolean isAllocatedAdviser() {
        // Reads the in-memory flag; it is changed only by setIsAllocatedAdviser and reset to false
        // by every connect().
        return IsAllocatedAdviser;
    }

    /**
     * 设置分配顾问
     */
    public static void setIsAllocatedAdviser(boolean isAllocatedAdviser) {
        IsAllocatedAdviser = isAllocatedAdviser;
    }

    public static View getIMMsgPullView(final Context context, IMSDKSessionBaseBean sessionBaseBean) {
        // Returns null when no factory matches, so callers must check the result before adding the
        // view.
        ISessionFactory factory = getIMSessionFactory(sessionBaseBean);
        if (factory != null) {
            CharSequence charSequence = factory.getPullMsgText(sessionBaseBean);
            return inflatePullMsgView(context, sessionBaseBean, charSequence);
        } else {
            return null;
        }
    }

    public static View inflatePullMsgView(final Context context, IMSDKSessionBaseBean sessionBean, CharSequence charSequence) {
        // The root view is tagged IM_PullMsgView, so it can be looked up by that tag in a parent
        // view.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_pull_msgbox_container, null);
        view.setTag("IM_PullMsgView");
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.container);
        List<View> list = new ArrayList<>();
        // The pager holds three pages: an empty spacer, the message, and another empty spacer.
        // Starting on the middle page lets the user swipe either way, and landing on a spacer
        // dismisses the box.
        View v = new View(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.add(v);
        View msg = LayoutInflater.from(context).inflate(R.layout.layout_pull_msgbox, null);
        SimpleDraweeView head_view = (SimpleDraweeView) msg.findViewById(R.id.head_view);
        // The sender's avatar is shown only when the SDK has a saved user with a head portrait for
        // the sender; otherwise the layout's default stays.
        IMSDKUserBean userBean = IMHelper.getUser(sessionBean.getFrom());
        if (userBean != null && !TextUtils.isEmpty(userBean.getHeadPortrait())) {
            BitmapHelp.display(head_view, userBean.getHeadPortrait());
        }
        TextView msg_textView = (TextView) msg.findViewById(R.id.msg_textView);
        msg_textView.setText(charSequence);
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK allows starting the activity from a non-activity context, and
                // SINGLE_TOP reuses MainActivity when it is already on top; the popup is then
                // hidden.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("p", "5");
                context.startActivity(intent);
                view.setVisibility(View.GONE);
            }
        });
        list.add(msg);

        View v2 = new View(context);
        v2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.add(v2);

        // 滑离消息页即隐藏
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than the message page (index 1) hides the whole container, which
                // turns a swipe into a dismiss.
                if (position != 1) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        PullMsgboxPagerAdapter adapter = new PullMsgboxPagerAdapter(list);
        viewPager.setAdapter(adapter);
        // Must run after setAdapter so the pager opens on the message page and not on the first
        // spacer.
        viewPager.setCurrentItem(1);
        return view;
    }

    /**
     * Serves a fixed list of pre-built views; each page object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    static class PullMsgboxPagerAdapter extends PagerAdapter {
        List<View> list;

        public PullMsgboxPagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = list.get(position);
            // Pages are added and removed from the same list instances, so a view must be detached
            // in destroyItem before the pager can instantiate it again.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }
    }
}
