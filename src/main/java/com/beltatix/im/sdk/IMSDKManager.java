/*
 * Keeps one shared instant-messaging session over a socket: it opens the connection through
 * Client, sends a connect frame when Client reports the socket ready, and hands every callback
 * from Client to msgHandler through runOnUiThread. msgHandler routes each parsed frame by kind:
 * the login reply, pings, replies to pending sends, undo notices, kick notices and ordinary
 * messages, which are stored through SessionImpl. Outgoing messages are stored first, then tracked
 * in sendqueue by msg_id with a timeout that fires into timeoutHandler until a reply settles them,
 * and file, image and voice replies can start an HTTP upload tracked in uploadqueue. A third
 * handler schedules reconnect attempts and a 35-second heartbeat check, both bounded by
 * reconnectMun. The login state lives in static fields, the two queues are edited from the handler
 * callbacks, and most query methods simply pass through to SessionImpl.
 */
package com.beltatix.im.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.beltatix.im.client.service.Client;
import com.beltatix.im.impl.SessionImpl;
import com.beltatix.im.sdk.bean.ConnectBean;
import com.beltatix.im.sdk.bean.IMSDKAdvisorSessionsBean;
import com.beltatix.im.sdk.bean.IMSDKCommandDisconnectBean;
import com.beltatix.im.sdk.bean.IMSDKCommandHistoryBean;
import com.beltatix.im.sdk.bean.IMSDKCommandHistoryDataBean;
import com.beltatix.im.sdk.bean.IMSDKCommandKickedBean;
import com.beltatix.im.sdk.bean.IMSDKFileDataBean;
import com.beltatix.im.sdk.bean.IMSDKSessionACKBean;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;
import com.beltatix.im.sdk.bean.IMSDKSessionUndoBean;
import com.beltatix.im.sdk.bean.IMSDKUserBean;
import com.beltatix.im.sdk.bean.MsgAuthBean;
import com.beltatix.im.sdk.bean.SendQueueBean;
import com.beltatix.im.sdk.http.HttpUtil;
import com.beltatix.im.sdk.http.NetService;
import com.beltatix.im.sdk.listener.SocketClientListener;
import com.beltatix.im.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client calls the SocketClientListener methods below; each one either acts at once or posts a
 * typed message to msgHandler, which does the real work.
 */
public class IMSDKManager implements SocketClientListener {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static IMSDKManager SDKManager;
    /**
     * Set in seconds (currentTimeMillis / 1000) each time IMSDKConnect opens a socket.
     */
    private long startTime = 0;
    private long loginSuccess = 0;
    /**
     * Retry limit, 5 by default and changeable through IMSDKSetReconnectCount; both the
     * connect-error path and the heartbeat path compare reconnectCount against it.
     */
    private int reconnectMun = 5;
    /**
     * Reset to 0 on a new connect, on each auth send, on a healthy heartbeat tick and on
     * disconnect, so the limit counts consecutive failures only.
     */
    private int reconnectCount = 0;
    /**
     * Heartbeat intervals with no frames; the threshold in the heartbeat branch is 1, so the first
     * silent interval already acts.
     */
    private int heartCheckNum = 0;
    /**
     * GUID of the most recent connect frame; a reply carrying this id is treated as the login
     * answer and not as an ordinary send reply.
     */
    private String connectMsgId;
    /**
     * host through lastTick keep the last IMSDKConnect arguments so onConnectAuth can send the
     * same credentials again after every reconnect.
     */
    private String host;
    private int port;
    private String userType;
    /**
     * Static, and IMSDKConnect writes to it through this.userName; a successful login replaces it
     * with the name the server returns, and it is stamped on every stored bean.
     */
    private static String userName = "anonymous";
    private String userAgent;
    private String accessToken;
    private String lastTick;
    /**
     * Set from the login reply; getUserId only returns it while connected and not anonymous.
     */
    private static String userID = "anonymous";
    /**
     * LastuserID and LastisAnonymous are captured at login and never cleared, so onSocketOffLine
     * can still mark failures in the last user's table after b_Connected has gone false.
     */
    private static String LastuserID = "anonymous";
    private static boolean LastisAnonymous = true;
    /**
     * Bitmask of Permission flags; it defaults to 1 (SEND_TEXT only) until the login reply sets
     * it.
     */
    private static int userPermission = 1;
    /**
     * Set true in one place only, after a successful login reply; the error and close cases in
     * msgHandler set it false.
     */
    public static Boolean b_Connected = false;
    /**
     * Peer or group whose conversation is open; incoming and history messages from it are saved as
     * already read.
     */
    private String currentAdvisorId = null;
    /**
     * Custom message "type" values that are persisted and given a send timeout; custom messages
     * with other types are only forwarded or sent.
     */
    private Collection<String> customMsgSaveFlag = new ArrayList<>();
    private SessionImpl sessionImpl;
    private IMSDKMsgCallBack mIMSDKMsgCallBack;
	private IMSDKMessageChangeCallBack onMessageChangeCallBack;
    private boolean isAnonymous = true;
    private boolean isReConnect = false;
    private Client socketClient;
    private Context mContext;
    /**
     * Pending outgoing messages by msg_id; an entry leaves on its reply, timeout, upload result,
     * cancel or offline cleanup.
     */
    private Map<String, SendQueueBean> sendqueue = new HashMap<String, SendQueueBean>();
    /**
     * Running uploads by msg_id, so IMSDKCancelFileUpload and onSocketOffLine can reach them.
     */
    private Map<String, HttpUtil> uploadqueue = new HashMap<String, HttpUtil>();
    // 心跳检测
    private boolean heartCheck = false;

    /**
     * 错误码
     */
    static public class IMSDKAckStatus {
        /**
         * Status codes carried by reply frames; this class itself compares only against OK.
         */
        static public final int SERVICE_UNAVAILABLE = 503;
        static public final int ACCESS_DENIED = 403;
        static public final int NO_PERMISSION = 402;
        static public final int OK = 200;
        static public final int BAD_REQUEST = 400;
        static public final int SERVER_ERR = 500;
        static public final int CLINET_ERR = 103;
        static public final int USER_NOT_FOUND = 40401;
        static public final int GROUP_NOT_FOUND = 40402;
        static public final int NO_AUTH = 401;
        static public final int TIMEOUT = 408;
        static public final int USER_NOT_ALLOW = 40403;
        static public final int USER_SET_BLACK = 40404;
    }

    /**
     * Each flag is a distinct power of two, so several can be OR-ed into userPermission and tested
     * one at a time with AND.
     */
    static public class Permission {
        static public final int SEND_TEXT = 1;
        static public final int SEND_IMAGE = 2;
        static public final int SEND_VOICE = 4;
        static public final int SEND_VIDEO = 8;
        static public final int SEND_FILE = 16;
        static public final int SEND_LINK = 32;
        static public final int SEND_CUSTOM = 64;
        static public final int INVITE = 128;
        static public final int JOIN = 256;
        static public final int TRANSFER = 512;
        static public final int UNDO = 1024;
    }

    /**
     * Builds the SessionImpl store for the given context; the three Handler fields are built with
     * the object, on the calling thread.
     */
    private IMSDKManager(Context context) {
        this.mContext = context;
        this.sessionImpl = SessionImpl.getInstance(this.mContext);
    }

    /**
     * The first call builds the instance with its Context and later calls ignore the argument;
     * since Handler() binds to the current thread's Looper, that first call decides which thread
     * runs every handler callback.
     */
    public static IMSDKManager getInstance(Context mContext) {
        if (SDKManager == null) {
            SDKManager = new IMSDKManager(mContext);
        }
        return SDKManager;
    }

    /**
     * Acts only when there is no client or it is not connected, so a second call during a live
     * session does nothing and keeps the old credentials; accessToken must be non-null because
     * equals is called on it.
     */
    public void IMSDKConnect(String host, int port, String userType, String userName, String userAgent, String accessToken, String lastTick) {
        if (socketClient == null || !socketClient.isConnect()) {
            reconnectCount = 0;
            this.host = host;
            this.port = port;
            this.userType = userType;
            this.userName = userName;
            this.userAgent = userAgent;
            this.accessToken = accessToken;
            this.lastTick = lastTick;

            // An empty token or the literal name "anonymous" makes the session anonymous, which
            // decides which local table messages go to.
            if (accessToken.equals("") || userName.equals("anonymous")) {
                isAnonymous = true;
            } else {
                isAnonymous = false;
            }
            // The Client is reused across reconnects and is only replaced after IMSDKDisconnect
            // sets it to null.
            if (socketClient == null) {
                socketClient = new Client(mContext, this);
            }
            startTime = System.currentTimeMillis() / 1000;
            loginSuccess = 0;
            // No auth is sent here; the connect frame goes out from onConnectAuth once Client
            // reports the socket ready.
            socketClient.open(host, port);
        }
    }

    /**
     * Records the frame's GUID before sending, so that when the reply arrives msgHandler can tell
     * it apart from other replies.
     */
    public void sendConnectAuth(String userType, String userName, String userAgent, String accessToken, String lastTick) {
        String sendid = Utils.getGUID(); // 登陆消息的消息标识
        this.connectMsgId = sendid;
        ConnectBean connectBean = new ConnectBean(userType, userName, userAgent, accessToken, lastTick);
        MsgAuthBean msgAuthBean = new MsgAuthBean("connect", sendid, connectBean);
        socketClient.send(Utils.getSendMsg(msgAuthBean, sendid));
    }

    /**
     * Runs on each successful open, including reconnects, and sends the stored credentials again
     * so the server re-authenticates the new socket.
     */
    @Override
    public void onConnectAuth() {
        reconnectCount = 0;
        isAnonymous = this.accessToken.equals("") || this.userName.equals("anonymous");
        sendConnectAuth(this.userType, this.userName, this.userAgent, this.accessToken, this.lastTick);
    }

    /**
     * Always posts onSocketOffLine first, so pending sends and uploads fail; then a "network
     * unavailable" text gives up at once, a shut-down client reports a close, and otherwise a
     * retry is scheduled 5 seconds later until reconnectMun is reached.
     */
    @Override
    public void onConnectError(Exception exception, String arg) {

        runOnUiThread(CallBackType.onSocketOffLine, "");
        Log.i("IM_Client=============>", "连接失败");
        // The message text is taken from arg, then from the exception, then left empty; a
        // SocketTimeoutException replaces it with a fixed timeout text.
        String errormsg = arg != null ? arg : (exception != null ? exception.toString() : "");
        b_Connected = false;
        if (exception != null) {
            if (exception instanceof SocketTimeoutException) {
                errormsg = "连接超时";
            }
        }

        if (arg != null && arg.contains("网络不可用")) {
            runOnUiThread(CallBackType.onLostConnect, "");
        } else {
            if (socketClient == null || socketClient.isShutDown) {
                runOnUiThread(CallBackType.onSocketCloseSuccess, "");
            } else {
                // With reconnectMun 5, failures one through five each schedule a retry (count
                // 1..5); the sixth finds count 5, not below 5, and reports onLostConnect instead.
                if (reconnectCount < reconnectMun) {
                    reconnectCount++;
                    runOnUiThread(CallBackType.onConnectError, errormsg);
                    handler.sendEmptyMessageDelayed(0, 5000);
                } else {
                    runOnUiThread(CallBackType.onLostConnect, "");
                }
            }
        }

    }

    /**
     * Parses the raw frame on Client's thread and moves it to msgHandler; frames that fail to
     * parse are only written to the debug log file and then dropped.
     */
    @Override
    public void onReceive(String arg) {

        if (Utils.isDebug) {
            Log.i("IM_onReceive==>", arg);

        }
        IMSDKSessionBaseBean receiveMsgBean = Utils.getSessionBaseBean(arg);
        if (receiveMsgBean == null) {
            if (Utils.isDebug) {
                Utils.writeLogtoFile(arg);
            }
            return;
        }
       try {
		// A frame whose data is null is dropped; if the check itself throws, the exception is
		// printed and the frame still goes on.
		if(receiveMsgBean.getDataIsNull()){
			return;  
		}
	    } catch (Exception e) {
		  e.printStackTrace();
	    }
        // Without braces the outer if covers only the nested if, so file logging needs the debug
        // flag and a non-ping type together.
        if (Utils.isDebug) 
			if(!receiveMsgBean.getType().equals("ping")){
				Utils.writeLogtoFile(receiveMsgBean);
		}
        runOnUiThread(CallBackType.onReceive, receiveMsgBean);

    }

    /**
     * The error type travels in arg1 and the message id in obj, which is why this uses
     * runOnUiThreadEx.
     */
    @Override
    public void onError(int errortype, String msg_id, Exception exception) {
        runOnUiThreadEx(CallBackType.onError, errortype, msg_id);
    }

    @Override
    public void onSocketCloseSuccess() {
        runOnUiThread(CallBackType.onSocketCloseSuccess, "");
    }

    @Override
    public void onSocketCloseFail(Exception exception) {
        Log.i("IM_Client", "断开失败");
        runOnUiThread(CallBackType.onSocketCloseFail, exception);
    }

    @Override
    public void onSendTimeOut(String msg_id) {
        runOnUiThread(CallBackType.onSendTimeout, msg_id);
    }

    /**
     * what 0 is a scheduled reconnect attempt, and what 1 is a heartbeat tick that re-posts itself
     * every 35 seconds while frames keep arriving.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (socketClient.isClose())
                return;
            switch (msg.what) {
                case 0: {
                    Log.i("IMSDK================>", "需要重连" + reconnectCount);
                    if (socketClient == null || socketClient.isShutDown) {
                        return;
                    } else {
                        Log.i("IMSDK================>", "重连" + reconnectCount);
                        // Clears every pending retry and heartbeat tick so only one open is in
                        // flight; the heartbeat only starts again after the next successful login
                        // reply.
                        handler.removeCallbacksAndMessages(null);
                        socketClient.open();
                    }

                    break;
                }
                case 1:
                    // heartCheck true means at least one frame reached msgHandler since the last
                    // tick, so the link counts as alive: the next tick is scheduled and the
                    // failure counters reset.
                    if (heartCheck) {

                        Log.i("IMSDK===========>", "心跳检测");
                        handler.sendEmptyMessageDelayed(1, 35000);
                        heartCheck = false;
                        heartCheckNum = 0;
                        reconnectCount = 0;

                    } else {
                        // No frame in the interval: if Client can reconnect and retries remain, it
                        // reopens and counts the attempt; otherwise counters reset without
                        // re-posting the tick, so the heartbeat stops, and onLostConnect fires
                        // only when retries were still left.
                        heartCheckNum++;
                        if (heartCheckNum >= 1) {
                            if (socketClient.canConn() && reconnectCount < reconnectMun) {
                                Log.i("IMSDK================>", "重连" + reconnectCount);
                                handler.removeCallbacksAndMessages(null);
                                socketClient.open();
                                reconnectCount++;
                                heartCheckNum = 0;
                            } else {

                                if (reconnectCount < reconnectMun && mIMSDKMsgCallBack != null) {
                                    mIMSDKMsgCallBack.onLostConnect();
                                }
                                heartCheckNum = 0;
                                reconnectCount = 0;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * A timed-out send arrives here as what 0, with the original outgoing bean in obj.
     */
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    IMSDKSessionBaseBean msgBean = (IMSDKSessionBaseBean) msg.obj;
                    try {
                        if (sessionImpl != null) {
                            // The WHERE clause touches only rows still pending (SendStatus 0) that
                            // are not media, so an upload in progress keeps its progress value;
                            // the fail callback and the queue removal happen even if no row
                            // matched.
                            sessionImpl.updateSessionEx(msgBean.getUserID(), msgBean.getMsg_id(), "SET  SendStatus = -1 , Info = '发送超时' ", " SendStatus = 0 and MsgType!='image' and MsgType != 'voice' and MsgType != 'video' and MsgType != 'file' ");

                        }
                        if (mIMSDKMsgCallBack != null) {
                            mIMSDKMsgCallBack.onSendFail(msgBean.getMsg_id(), msgBean);
                        }
                        sendqueue.remove(msgBean.getMsg_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * Runs on the Looper that built the manager, so the app callbacks and the edits to both queues
     * triggered from here happen one at a time on that thread.
     */
    private Handler msgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stops the heartbeat and falls back to anonymous; the code passed to the app is
                // always 200 and the reason is in the text.
                case CallBackType.onConnectError:
                    handler.removeMessages(1);
                    b_Connected = false;
                    isAnonymous = true;
                    if (mIMSDKMsgCallBack != null) {
                        mIMSDKMsgCallBack.onConnectError(200, String.valueOf(msg.obj));
                    }
                    break;
                case CallBackType.onReceive:

                    // Any frame that reaches this case counts as proof of life for the next
                    // heartbeat tick, even one dropped just below.
                    heartCheck = true;
                    IMSDKSessionBaseBean receiveMsgBean = (IMSDKSessionBaseBean) msg.obj;
                    if (receiveMsgBean == null) {
                        return;
                    }
                    // Routing and storage key on msg_id, so frames without one go no further.
                    if (receiveMsgBean.getMsg_id() == null) {
                        Log.e("onReceive", "receiveMsgBean.getMsg_id()==null");
                        return;
                    }
                    receiveMsgBean.setIsReceived(1);
                    // The login reply is checked before the general reply case because both are
                    // IMSDKSessionACKBean, and pings are checked before the later cases so they
                    // are never stored as messages.
                    if (receiveMsgBean instanceof IMSDKSessionACKBean && receiveMsgBean.getMsg_id().equals(connectMsgId)) {
                        onAckLoginMsg(receiveMsgBean);
                    } else if (receiveMsgBean.getType().equals("ping")) {
                        heartCheck = true;
                        Log.i("client", "心跳报文" + Thread.currentThread().getId());


                    } else if (receiveMsgBean instanceof IMSDKSessionACKBean) {

                        // Replies to ids no longer queued, for example after a timeout removed
                        // them, are ignored; stopTimeout runs first so the timer cannot also fail
                        // a message that has been answered.
                        if (sendqueue.containsKey(receiveMsgBean.getMsg_id())) {
                            SendQueueBean sendQueueBean = sendqueue.get(receiveMsgBean.getMsg_id());
                            if (sendQueueBean != null) {
                                sendQueueBean.stopTimeout();
                                // A history reply is handled and dequeued here; other replies are
                                // dequeued inside onOtherAckMsg, depending on the result.
                                if (sendQueueBean.getIMSDKSessionBaseBean().getType().equals("history")) {
                                    onHistroy(receiveMsgBean, sendQueueBean.getIMSDKSessionBaseBean().getUserID());
                                    sendqueue.remove(receiveMsgBean.getMsg_id());
                                } else {
                                    onOtherAckMsg(receiveMsgBean);
                                }
                            }
                        }
                    } else if (receiveMsgBean instanceof IMSDKSessionUndoBean) {
                        // The undo is applied to the table of the user logged in now, or to the
                        // anonymous table.
                        onUndoSessionMsg(receiveMsgBean, getUserId());
                    } else if (receiveMsgBean instanceof IMSDKCommandKickedBean) {
                        if (mIMSDKMsgCallBack != null) {
                            mIMSDKMsgCallBack.onKicked((IMSDKCommandKickedBean) receiveMsgBean);
                        }
                        // The app hears about the kick before the socket is shut down, so it can
                        // still read the connection state.
                        IMSDKDisconnect();
                    } else {
                        onReciveSessionMsg(receiveMsgBean);
                    }
                    break;
                case CallBackType.onError:
                    if (mIMSDKMsgCallBack != null) {
                        mIMSDKMsgCallBack.onError(msg.arg1, msg.obj.toString());
                    }
                    break;
                case CallBackType.onSocketCloseSuccess:
                    handler.removeMessages(1);
                    b_Connected = false;
                    if (mIMSDKMsgCallBack != null) {
                        mIMSDKMsgCallBack.onSocketCloseSuccess();
                    }
                    break;
                case CallBackType.onSocketCloseFail:
                    handler.removeMessages(1);
                    b_Connected = false;
                    if (mIMSDKMsgCallBack != null) {
                        mIMSDKMsgCallBack.onSocketCloseFail((Exception) msg.obj);
                    }
                    break;
                case CallBackType.onSendTimeout:
                    if (mIMSDKMsgCallBack != null) {
                        mIMSDKMsgCallBack.onSendTimeOut(msg.obj.toString());
                    }
                    break;
                // Cleanup runs here rather than on Client's thread, on the same Looper as the
                // reply handling that also edits sendqueue and uploadqueue.
                case CallBackType.onSocketOffLine:
                    onSocketOffLine();
                    break;
                case CallBackType.onLostConnect:
                    if (mIMSDKMsgCallBack != null) {
                        mIMSDKMsgCallBack.onLostConnect();
                    }
                    break;
            }
        }

    };

    /**
     * Returns "anonymous" whenever the session is not logged in or is anonymous; for example,
     * after a close, b_Connected is false and this returns "anonymous" even though userID still
     * holds the last id.
     */
    private String getUserId() {
        if (!b_Connected) {
            return "anonymous";
        }
        return isAnonymous ? "anonymous" : this.userID;
    }

    /**
     * Uses the values captured at the last successful login, which no disconnect clears.
     */
    private String getLastUserId() {
        return LastisAnonymous ? "anonymous" : LastuserID;
    }

    /**
     * Skips beans whose data is null; if that check throws, the bean is saved anyway, first
     * through saveSessionIfNoExist and then through UpdateTempUser, both for the given user id.
     */
    private void saveSessionEx(String userid, IMSDKSessionBaseBean bean) {
      try {
	       if(bean.getDataIsNull()){
		      return; 
	       }
	  } catch (Exception e) {
			e.printStackTrace();
	    }
        sessionImpl.saveSessionIfNoExist(bean, userid);
        sessionImpl.UpdateTempUser(userid, bean);

    }

    /**
     * 登录认证应答
     */
    private void onAckLoginMsg(IMSDKSessionBaseBean receiveMsgBean) {
        // The same id test already ran in msgHandler; a non-OK status goes to the else branch at
        // the end.
        if (receiveMsgBean.getMsg_id().equals(connectMsgId)) {
            // 建立连接成功
            if (receiveMsgBean.getStatus() == IMSDKAckStatus.OK) {
                try {
					// A login reply with null data leaves the session not logged in, with no
					// callback fired.
					if(receiveMsgBean.getDataIsNull()){
						return; 
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // getString and getInt throw JSONException when userName, userId or
                    // userPermission is missing; the catch below then stops the heartbeat and
                    // reports onError(1), and b_Connected stays false because it is set only after
                    // these reads.
                    JSONObject jsonObject;
                    if (receiveMsgBean.DataToJsonStr() != null) {
                        jsonObject = new JSONObject(receiveMsgBean.DataToJsonStr());

                        this.userName = jsonObject.getString("userName");
                        this.userID = jsonObject.getString("userId");
                        this.userPermission = jsonObject.getInt("userPermission");

                        // Captured here for onSocketOffLine, which must address this user's rows
                        // after the link drops.
                        this.LastuserID = jsonObject.getString("userId");
                        this.LastisAnonymous = this.isAnonymous;

                        IMSDKUserBean userBean = new IMSDKUserBean();
                        userBean.setId(userID);
                        userBean.setName(userName);
                        // Anonymous logins do not write a user record.
                        if (!isAnonymous) {
                            sessionImpl.saveUser(userBean);
                        }

                        // Set after the user fields, so getUserId returns the real id from this
                        // point on.
                        b_Connected = true;

                        // Starts the heartbeat chain that the what 1 case keeps alive.
                        handler.sendEmptyMessageDelayed(1, 35000);
                        if (sessionImpl != null) {
                            // CheckUserTable runs first for the same id that
                            // copyAnonymousDataToUser and dealMsg then use.
                            if (isAnonymous) {
                                // 创建匿名表
                                sessionImpl.CheckUserTable("anonymous");
                            } else {
                                sessionImpl.CheckUserTable(userID);
                                // 消息处理
                                sessionImpl.copyAnonymousDataToUser(userID, userName);
                                sessionImpl.dealMsg(userID);
                            }

                        }
                        if (mIMSDKMsgCallBack != null) {
                            mIMSDKMsgCallBack.onConnectSuccess(jsonObject);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.removeMessages(1);
                    if (mIMSDKMsgCallBack != null) {
                        mIMSDKMsgCallBack.onError(1, e.getMessage());
                    }

                }

            } else {
                // A rejected login falls back to anonymous and reports the server status both as
                // the code and inside the text, for example 401 followed by the auth-error suffix.
                isAnonymous = true;
                if (mIMSDKMsgCallBack != null) {
                    mIMSDKMsgCallBack.onConnectError(receiveMsgBean.getStatus(), receiveMsgBean.getStatus() + ": 认证错误");
                }
                handler.removeMessages(1);
            }
        }

    }

    /**
     * 收取其它记录
     */
    private void onOtherAckMsg(IMSDKSessionBaseBean receiveMsgBean) {
        // Handles a reply to a normal send; svctime is the server's time for the message and is
        // converted with castToMillisTime before being stored.
        SendQueueBean sendQueueBean = sendqueue.get(receiveMsgBean.getMsg_id());
        if (sendQueueBean != null)
            if (sendqueue.containsKey(receiveMsgBean.getMsg_id())) {

                long svctime = receiveMsgBean.getMsg_time();
                // Any non-OK status fails the send: the row gets SendStatus -1, the server code in
                // Info and the server time, and the entry leaves sendqueue.
                if (receiveMsgBean.getStatus() != IMSDKAckStatus.OK) {

                    receiveMsgBean.setSendStatus(-1);
                    receiveMsgBean.setStatus(receiveMsgBean.getStatus());
                    if (sessionImpl != null) {
                        sessionImpl.updateSessionEx(sendQueueBean.getIMSDKSessionBaseBean().getUserID(), receiveMsgBean.getMsg_id(), "SET  SendStatus = -1 , Info = '服务器:" + receiveMsgBean.getStatus() + "',MsgTime = " + Utils.castToMillisTime(svctime) + "");

                    }
                    if (mIMSDKMsgCallBack != null) {
                        mIMSDKMsgCallBack.onSendFail(receiveMsgBean.getMsg_id(), receiveMsgBean);
                    }
                    sendqueue.remove(receiveMsgBean.getMsg_id());
                } else {
                    // Only file, image and voice replies follow the upload path; every other type
                    // goes to the plain success branch.
                    if ("file".equals(sendQueueBean.getIMSDKSessionBaseBean().getType()) || "image".equals(sendQueueBean.getIMSDKSessionBaseBean().getType()) //
                            || "voice".equals(sendQueueBean.getIMSDKSessionBaseBean().getType())) {
                        if (sessionImpl != null) {
                            // Only the server time is stored here; SendStatus stays pending until
                            // the upload result or the no-upload branch below.
                            sessionImpl.updateSessionEx(sendQueueBean.getIMSDKSessionBaseBean().getUserID(), receiveMsgBean.getMsg_id(), "SET MsgTime = " + Utils.castToMillisTime(svctime) + "");
                        }

                        // The cast assumes the outgoing bean for these types holds an
                        // IMSDKFileDataBean, whose path is the local file to send.
                        IMSDKFileDataBean bean = (IMSDKFileDataBean) sendqueue.get(receiveMsgBean.getMsg_id()).getIMSDKSessionBaseBean().getDataObj();

                        String upload_url = "";
                        String jsonstr2;
                        try {
                            jsonstr2 = receiveMsgBean.DataToJsonStr();
                            JSONObject jsonobj = new JSONObject(jsonstr2);
                            // A non-empty upload_url means the server still needs the file; when
                            // it is missing, empty or the data fails to parse, the file is treated
                            // as already on the server.
                            if (jsonobj.has("upload_url")) {
                                upload_url = jsonobj.getString("upload_url");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(upload_url)) {

                            // 上传文件
                            HttpUtil httpUtil = new HttpUtil();
                            // Registered before the upload starts, so a cancel or offline cleanup
                            // that comes during the transfer can find it.
                            uploadqueue.put(receiveMsgBean.getMsg_id(), httpUtil);
                            httpUtil.upload(NetService.class, upload_url, bean.getPath(), new HttpUtil.Callback() {
                                @Override
                                public void getSchedule(long vaules, long total) {
                                }

                                @Override
                                public void getScheduleEx(int vaules) {
                                    // Each progress value is written into the Info column and
                                    // forwarded; the success branch below writes 100.
                                    if (sessionImpl != null) {
                                        sessionImpl.updateSessionEx(sendQueueBean.getIMSDKSessionBaseBean().getUserID(), receiveMsgBean.getMsg_id(), " SET Info = '" + vaules + "' ");
                                    }

                                    if (mIMSDKMsgCallBack != null) {
                                        mIMSDKMsgCallBack.onUpload(receiveMsgBean.getMsg_id(), vaules);
                                    }
                                }

                                @Override
                                public void getResult(JSONObject obj) {
                                    // The failure text stays as the default when obj is null;
                                    // otherwise the server's message and statcode replace it on
                                    // the bean.
                                    String msg = "上传失败";
                                    if (obj != null) {
                                        try {
                                            msg = obj.getString("message");
                                            receiveMsgBean.setInfo(msg);
                                            receiveMsgBean.setStatus(Integer.valueOf(obj.getString("statcode")));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }


                                    try {
                                        // Success needs statcode to equal the string "200"; a null
                                        // obj or any other value takes the failure branch, and a
                                        // missing statcode throws into the catch, which leaves
                                        // both queue entries in place.
                                        if (obj != null && obj.getString("statcode").equals("200")) {

                                            receiveMsgBean.setSendStatus(1);
                                            if (sessionImpl != null) {
                                                sessionImpl.updateSessionEx(sendQueueBean.getIMSDKSessionBaseBean().getUserID(), receiveMsgBean.getMsg_id(), " SET Info = '100' , SendStatus = '1' ");

                                            }
                                            uploadqueue.remove(receiveMsgBean.getMsg_id());
                                            if (mIMSDKMsgCallBack != null) {
                                                mIMSDKMsgCallBack.onSendSuccess(receiveMsgBean.getMsg_id(), receiveMsgBean);
                                            }

                                            sendqueue.remove(receiveMsgBean.getMsg_id());
                                        } else {

                                            receiveMsgBean.setSendStatus(-1);
                                            if (sessionImpl != null) {
                                                // Single quotes in the server message are doubled so
                                                // the text stays one SQL string literal inside the
                                                // update.
                                                sessionImpl.updateSessionEx(sendQueueBean.getIMSDKSessionBaseBean().getUserID(), receiveMsgBean.getMsg_id(), " SET Info = '" + msg.replace("'", "''") + "' , SendStatus = '-1' ");

                                            }
                                            uploadqueue.remove(receiveMsgBean.getMsg_id());
                                            if (mIMSDKMsgCallBack != null) {
                                                mIMSDKMsgCallBack.onSendFail(receiveMsgBean.getMsg_id(), receiveMsgBean);
                                            }
                                            sendqueue.remove(receiveMsgBean.getMsg_id());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void cancel() {
                                    try {
                                        if (sessionImpl != null) {
                                            sessionImpl.updateSessionEx(sendQueueBean.getIMSDKSessionBaseBean().getUserID(), receiveMsgBean.getMsg_id(), " SET Info = '已取消' , SendStatus = -1");

                                        }
                                        if (mIMSDKMsgCallBack != null) {
                                            mIMSDKMsgCallBack.onCancelUploadFile(receiveMsgBean.getMsg_id());
                                        }
                                        try {
	                         	           if(uploadqueue.containsKey(receiveMsgBean.getMsg_id())){
			                                uploadqueue.remove(receiveMsgBean.getMsg_id());
		                                }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        sendqueue.remove(receiveMsgBean.getMsg_id());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Log.i("Client", "上传文件");

                        } else {
                            // No upload needed: the row is marked complete (Info 100, SendStatus
                            // 1) straight from the reply.
                            if (sessionImpl != null) {
                                sessionImpl.updateSessionEx(sendQueueBean.getIMSDKSessionBaseBean().getUserID(), receiveMsgBean.getMsg_id(), " SET Info = '100' , SendStatus = 1 ");

                            }
                            uploadqueue.remove(receiveMsgBean.getMsg_id());
                            if (mIMSDKMsgCallBack != null) {
                                mIMSDKMsgCallBack.onSendSuccess(receiveMsgBean.getMsg_id(), receiveMsgBean);
                            }
                            sendqueue.remove(receiveMsgBean.getMsg_id());
                            Log.i("Client", "服务器已经包含要上传的文件");
                        }

                    } else {

                        // Always true here, because a non-OK status already took the first branch;
                        // the row gets SendStatus 1 and the server time.
                        if (receiveMsgBean.getStatus() == IMSDKAckStatus.OK) {

                            receiveMsgBean.setSendStatus(1);

                            if (sessionImpl != null) {
                                sessionImpl.updateSessionEx(sendQueueBean.getIMSDKSessionBaseBean().getUserID(), receiveMsgBean.getMsg_id(), "SET SendStatus = 1, MsgTime = " + Utils.castToMillisTime(svctime) + "");

                            }
                            if (mIMSDKMsgCallBack != null) {
                                mIMSDKMsgCallBack.onSendSuccess(receiveMsgBean.getMsg_id(), receiveMsgBean);
                            }
                            sendqueue.remove(receiveMsgBean.getMsg_id());
                        }
                    }

                }

            }

    }

    /**
     * 收取消息
     */
    private void onReciveSessionMsg(IMSDKSessionBaseBean receiveMsgBean) {

        // getFrom and getTo must be non-null here; a message with both empty carries no peer and
        // is dropped without a callback.
        if (receiveMsgBean.getFrom().equals("") && receiveMsgBean.getTo().equals("")) {
            return;
        }

        if (sessionImpl != null) {
            // The fields are rewritten so the stored row belongs to the current user as a
            // delivered incoming message; To is cleared, which history rows also use to tell
            // incoming from outgoing.
            receiveMsgBean.setIsReceived(1);
            receiveMsgBean.setUserName(userName);
            receiveMsgBean.setUserID(getUserId());
            receiveMsgBean.setIsDelete(0);
            receiveMsgBean.setTo("");
            receiveMsgBean.setInfo("");
            receiveMsgBean.setSendStatus(1);
            receiveMsgBean.setStatus(1);

            String fromid = receiveMsgBean.getFrom() == null ? "" : receiveMsgBean.getFrom();
            String group = receiveMsgBean.getGroup() == null ? "" : receiveMsgBean.getGroup();
            // A message from the open peer, or sent to the open group, is stored as read so it
            // does not count as unread.
            if (currentAdvisorId != null && (currentAdvisorId.equals(fromid) || currentAdvisorId.equals(group))) {
                receiveMsgBean.setIsRead(1);
            } else {
                receiveMsgBean.setIsRead(0);
            }


            // A custom message is stored only when its data has a "type" listed in
            // customMsgSaveFlag; all others skip storage but still reach onReceive below.
            if (receiveMsgBean instanceof IMSDKSessionCustomBean) {

                if (((IMSDKSessionCustomBean) receiveMsgBean).getData().has("type")) {
                    try {
                        String type = ((IMSDKSessionCustomBean) receiveMsgBean).getData().getString("type");
                        if (customMsgSaveFlag.contains(type)) {
                            saveSessionEx(getUserId(), receiveMsgBean);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                saveSessionEx(getUserId(), receiveMsgBean);
            }

        }
        // The app is told even when there is no store, so display does not depend on persistence.
        if (mIMSDKMsgCallBack != null) {
            mIMSDKMsgCallBack.onReceive(receiveMsgBean);
        }


    }

    /**
     * 消息撤回
     */
    private void onUndoSessionMsg(IMSDKSessionBaseBean receiveMsgBean, String userID) {
        // The cast assumes msgHandler sent only undo beans; the msg_id inside data names the
        // message being withdrawn, not the notice itself.
        IMSDKSessionUndoBean bean = (IMSDKSessionUndoBean) receiveMsgBean;
        String fid = bean.getFrom() == null ? "" : bean.getFrom();
        String group = bean.getGroup() == null ? "" : bean.getGroup();

        // Without data there is no target, so nothing is changed and the app is not told.
        if (bean.getData() != null) {
            if (sessionImpl != null) {
                sessionImpl.msgIsUndoEx(userID, fid, group, bean.getData().getMsg_id());
            }
            if (mIMSDKMsgCallBack != null) {
                mIMSDKMsgCallBack.onReceive(receiveMsgBean);
            }

        }

    }

    /**
     * 获取历史记录
     */
    private void onHistroy(IMSDKSessionBaseBean receiveMsgBean, String userID) {
        // Rebuilds one reply's "messages" array into beans and saves them in one batch; each entry
        // is parsed in its own try, so one bad entry does not stop the rest.
        if (sessionImpl != null) {
            List<IMSDKSessionBaseBean> list = new ArrayList<>();
            String jsonstr;
			try {
                jsonstr = receiveMsgBean.DataToJsonStr();
                if (jsonstr != null && !jsonstr.equals("")) {
                    JSONObject data = new JSONObject(jsonstr);
                    if (data.has("messages")) {
                        JSONArray arry = data.getJSONArray("messages");
                        for (int i = 0; i < arry.length(); i++) {
                            try {
                                IMSDKSessionBaseBean bean = Utils.getSessionBaseBean(arry.getJSONObject(i).toString());
                                if (bean != null) {
                                    // Only custom, text, image, file and link entries are stored;
                                    // undo entries are applied at once, and any other type is
                                    // ignored.
                                    if (bean.getType().equals("custom") || bean.getType().equals("text") || bean.getType().equals("image") || bean.getType().equals("file") || bean.getType().equals("link")) {
                                        if (bean.getFrom().equals("") && bean.getTo().equals("")) {
                                            continue;
                                        } else {
                                            if (bean.getType().equals("custom")) {
                                                // A custom entry without a "type" key is kept; one
                                                // whose type is not in customMsgSaveFlag is skipped,
                                                // the same rule as live messages.
                                                if (((IMSDKSessionCustomBean) bean).getData().has("type")) {
                                                    try {
                                                        String type = ((IMSDKSessionCustomBean) bean).getData().getString("type");
                                                        if (customMsgSaveFlag.contains(type)) {

                                                        } else {
                                                            continue;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        // A non-empty From marks the entry as received from
                                        // someone else; an empty From means the current user sent
                                        // it.
                                        if (bean.getFrom() != null && !bean.getFrom().equals("")) {
                                            bean.setIsReceived(1);
                                        } else {
                                            bean.setIsReceived(0);
                                        }
                                        bean.setUserID(userID);
                                        bean.setUserName(userName);
                                        bean.setSendStatus(1);
                                        if (currentAdvisorId != null && (currentAdvisorId.equals(bean.getFrom()) || currentAdvisorId.equals(bean.getGroup()))) {
                                            bean.setIsRead(1);
                                        } else {
                                            bean.setIsRead(0);
                                        }
                                        // Outgoing entries (non-empty To) are always read;
                                        // incoming ones are read only when they come from the open
                                        // peer or group.
                                        if (bean.getTo() != null && !bean.getTo().equals("")) {
                                            bean.setIsRead(1);
                                        }
                                        // History times are converted with the same
                                        // castToMillisTime used for reply times before saving, so
                                        // both kinds of rows store their time the same way.
                                        bean.setMsg_time(Utils.castToMillisTime(bean.getMsg_time()));

                                        list.add(bean);
                                        sessionImpl.UpdateTempUser(getUserId(), bean);
                                    } else if (bean.getType().equals("undo")) {
                                        onUndoSessionMsg(bean, userID);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The beans carry the userID passed in, but the batch is saved under
                        // getUserId(); the change listener fires whenever a "messages" key was
                        // present, even if nothing was kept.
                        sessionImpl.saveSessionsIfNoExist(list, getUserId());
						if(onMessageChangeCallBack!=null){
							onMessageChangeCallBack.onMessageChangeCallBack();
						}
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 外网断线
     */
    private void onSocketOffLine() {

        // The app hears of the outage first; every running upload is then failed and the map
        // cleared, then every pending send is failed.
        if (mIMSDKMsgCallBack != null) {
            mIMSDKMsgCallBack.onSocketOffLine();
        }

        for (String key : uploadqueue.keySet()) {
            try {

                HttpUtil upload = uploadqueue.get(key);
                // Each upload is failed in its own try, so one throwing does not stop the others.
                upload.Failed();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uploadqueue.clear();

        for (String key : sendqueue.keySet()) {

            try {
                SendQueueBean sendQueueBean = sendqueue.get(key);
                // The timer is stopped so a later timeout cannot fail the same message a second
                // time.
                sendQueueBean.stopTimeout();
                if (sendQueueBean != null) {
                    IMSDKSessionBaseBean baseBean = sendQueueBean.getIMSDKSessionBaseBean();
                    if (baseBean != null) {
                        baseBean.setSendStatus(-1);
                        // The row is looked up under the last logged-in user, since getUserId
                        // already returns "anonymous" once the link is down.
                        String userid = getLastUserId();
                        if (sessionImpl != null) {
                            sessionImpl.updateSessionEx(userid, baseBean.getMsg_id(), " SET Info = '网络中断或超时 ' , SendStatus = '-1' ");

                        }
                        if (mIMSDKMsgCallBack != null) {
                            // onSendFail gets a null bean here, so handlers must not rely on the
                            // second argument.
                            mIMSDKMsgCallBack.onSendFail(baseBean.getMsg_id(), null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        sendqueue.clear();
    }

    /**
     * Despite the name, the message runs on msgHandler's Looper, which is the thread that first
     * built the manager.
     */
    private void runOnUiThread(int type, Object objs) {
        Message msg = msgHandler.obtainMessage(type);
        msg.obj = objs;
        msgHandler.sendMessage(msg);
    }

    /**
     * Same as runOnUiThread, plus an int in arg1 for callbacks that need a code next to the
     * object.
     */
    private void runOnUiThreadEx(int type, int arg1, Object objs) {
        Message msg = msgHandler.obtainMessage(type);
        msg.obj = objs;
        msg.arg1 = arg1;
        msgHandler.sendMessage(msg);
    }

    /**
     * 保存用户信息
     */
    public void IMSDKSaveUserImg(String friendid, String friendName, String imgUrl) {

        if (sessionImpl != null) {
            // Every wrapper from here on returns null, 0 or nothing when there is no store,
            // instead of throwing.
            sessionImpl.saveUserImg(friendid, friendName, imgUrl);
        }
    }

    /**
     * 保存用户信息集合
     */
    public void IMSDKSaveUserImgs(IMSDKUserBean[] beans) {
        if (sessionImpl != null) {
            sessionImpl.saveUserImgs(beans);
        }

    }

    /**
     * 获取用户信息
     */
    public IMSDKUserBean IMSDKGetUser(String friendId) {
        if (sessionImpl != null) {
            return sessionImpl.getUserBean(friendId);
        }
        return null;
    }

    /**
     * 查询指定用户,指定的时间集合,根据Top降序
     */
    public List<IMSDKSessionBaseBean> IMSDKGetSessionsByTimeAndTopDesc(String userid, String toUser, long lasttime, int timeOrientation, String top) {
        if (sessionImpl != null) {
            // lasttime, timeOrientation and top pass through unchanged; SessionImpl decides what
            // they mean.
            return sessionImpl.getSessionsByTimeAndTopDesc(userid, toUser, lasttime, timeOrientation, top);
        }
        return null;
    }

    /**
     * 查询指定用户,指定的时间集合,根据Top升序
     */
    public List<IMSDKSessionBaseBean> IMSDKGetSessionsByTimeAndTopAsc(String userid, String toUser, long lasttime, int timeOrientation, String top) {

        if (sessionImpl != null) {
            return sessionImpl.getSessionsByTimeAndTopAsc(userid, toUser, lasttime, timeOrientation, top);
        }
        return null;
    }

    /**
     * 查询指定用户,群组指定的时间集合,根据Top降序
     */
    public List<IMSDKSessionBaseBean> IMSDKGetGroupSessionsByTimeAndTopDesc(String userid, String toUser, long lasttime, int timeOrientation, String top) {

        if (sessionImpl != null) {
            return sessionImpl.getGroupSessionsByTimeAndTopDesc(userid, toUser, lasttime, timeOrientation, top);
        }
        return null;
    }

    /**
     * 查询指定用户,群组指定的时间集合,根据Top升序
     */
    public List<IMSDKSessionBaseBean> IMSDKGetGroupSessionsByTimeAndTopAsc(String userid, String toUser, long lasttime, int timeOrientation, String top) {

        if (sessionImpl != null) {
            return sessionImpl.getGroupSessionsByTimeAndTopAsc(userid, toUser, lasttime, timeOrientation, top);
        }
        return null;
    }

    /**
     * 获取该用户的最后一条信息列表
     */
    public List<IMSDKAdvisorSessionsBean> IMSDKGetAllAdvisorSessions(String userid) {
        if (sessionImpl != null) {
            return sessionImpl.getLastAdvisorSessionsFromSessions(userid);
        }
        return null;

    }

    /**
     * 获取该用户的最后一条信息列表
     */
    public int IMSDKGetAllAdvisorSessionsEx(String userId, List<IMSDKAdvisorSessionsBean> outList) {

        int noread = 0;
        if (sessionImpl != null) {

            // Fills outList and returns the unread count; with no store, outList is left as it was
            // and the result is 0.
            noread = sessionImpl.getLastAdvisorSessionsFromSessionsEx(userId, outList);
        }

        return noread;

    }

    /**
     * 获取所有未读消息
     */
    public int IMSDKGetAllNoReadNum(String userId) {

        if (sessionImpl != null) {
            return sessionImpl.getAllNoReadNum(userId);
        }

        return 0;
    }

    /**
     * 获取该用户的最后一条消息的时间戳
     */
    public long IMSDKGetLastTick(String userid) {

        if (sessionImpl != null) {
            // Also used by IMSDKGetHistory to choose where the server should start sending
            // history.
            return sessionImpl.getLastTick(userid);
        }
        return 0;
    }

    /**
     * 获取该用户的最后一条接收消息的时间戳
     */
    public long IMSDKGetLastReceivedTick(String userid) {
        if (sessionImpl != null) {
            return sessionImpl.getLastReceivedTick(userid);
        }
        return 0;
    }

    /**
     * 判断是否有权限
     */
    public boolean IMSDKHasPermission(int permission) {
        // ANDs the flag with the mask; for example, userPermission 3 with SEND_IMAGE (2) gives 2,
        // so true, while SEND_VOICE (4) gives 0, so false.
        return (userPermission & permission) > 0;
    }

    /**
     * 发送消息
     */
    public String IMSDKSendMsgEx(IMSDKSessionBaseBean bean, String userid) {
        // Stores the message locally first, then either fails it at once when not logged in or
        // queues it and writes it to the socket; the msg_id is returned so the caller can match
        // later callbacks.
        try {
            if (userid == null || userid.equals("")) {
                userid = "anonymous";
            }
            // An id and a time are filled in only when the caller left them empty, so a resend
            // with the same id updates the same row.
            if (bean.getMsg_id() == null || bean.getMsg_id().equals("")) {
                String sendid = Utils.getGUID();
                bean.setMsg_id(sendid);
            }
            if (bean.getMsg_time() == 0 || bean.getMsg_time() == -1) {
                bean.setMsg_time(Utils.getTimeGMT8(System.currentTimeMillis()));
            }
            bean.setIsDelete(0);
            bean.setUserID(userid);
            bean.setUserName(userName);
            bean.setIsReceived(0);
            bean.setIsRead(1);
            // The stored status is 0 (pending) when logged in and -1 when not, so the row already
            // shows a failure when nothing will be sent.
            if (b_Connected) {
                bean.setSendStatus(0);
            } else {
                bean.setSendStatus(-1);
            }
            boolean isaveFlag = false;
            // A custom bean is stored and timed only when its type is flagged; others, such as an
            // inputChange notice, are sent without a local row.
            if (bean instanceof IMSDKSessionCustomBean) {
                if (((IMSDKSessionCustomBean) bean).getData().has("type")) {
                    try {
                        String mtype = ((IMSDKSessionCustomBean) bean).getData().getString("type");
                        if (customMsgSaveFlag.contains(mtype)) {
                            saveSessionEx(userid, bean);
                            isaveFlag = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (sessionImpl != null) {
                    saveSessionEx(userid, bean);
                }
            }

            // When not logged in, the app gets onSendFail with a null bean and the method returns
            // null instead of an id.
            if (!b_Connected) {
                if (mIMSDKMsgCallBack != null) {
                    mIMSDKMsgCallBack.onSendFail(bean.getMsg_id(), null);
                }
                return null;
            }
            // The entry must be in sendqueue before the frame is written, or a fast reply would
            // find no match and be ignored.
            sendqueue.put(bean.getMsg_id(), new SendQueueBean(bean, timeoutHandler));
            // The status is 0 at this point, so this check passes; custom beans get a timer only
            // if they were stored, so an unstored one never times out.
            if (bean.getSendStatus() != -1) {

                if (bean instanceof IMSDKSessionCustomBean) {
                    if (isaveFlag)
                        sendqueue.get(bean.getMsg_id()).starttimeout();

                } else {
                    sendqueue.get(bean.getMsg_id()).starttimeout();
                }
            }
            // Any exception from here or above is printed and the id is still returned, so a
            // returned id does not prove the frame was sent.
            socketClient.send(Utils.getSendMsgEx(bean, bean.getMsg_id()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean.getMsg_id();

    }

    public void IMSDKSetMsgCallBack(IMSDKMsgCallBack callback) {
        mIMSDKMsgCallBack = callback;

    }

    /**
     * Also sets the open conversation, which decides what incoming messages are saved as read.
     */
    public void IMSDKSetMsgCallBackEx(IMSDKMsgCallBack callback, String friendId) {
        mIMSDKMsgCallBack = callback;
        currentAdvisorId = friendId;
    }

    /**
     * 设置超时时间
     */
    public void IMSDKSetTimeout(int timeout) {
        // Has no effect before the first IMSDKConnect creates the client, or after IMSDKDisconnect
        // releases it.
        if (socketClient != null) {
            socketClient.setTimeout(timeout);
        }
    }

    /**
     * 重连次数 默认5次
     */
    public void IMSDKSetReconnectCount(int num) {
        // Applies to both the connect-error retries and the heartbeat reconnects.
        reconnectMun = num;
    }

    /**
     * 是否连接
     */
    public boolean IMSDKIsConnect() {
        return b_Connected;
    }


    public void IMSDKCancelFileUpload(String msg_id) {
        HttpUtil upload = uploadqueue.get(msg_id);
        // The row and queue cleanup happens in the cancel callback set up in onOtherAckMsg, if
        // HttpUtil calls it.
        if (upload != null) {
            upload.cancel();
        }
    }

    /**
     * Sends the disconnect command while logged in and sleeps 500 ms on the calling thread so it
     * can leave before ShutDown, then drops the client and every pending retry and tick;
     * b_Connected is only changed by the msgHandler cases, not here.
     */
    public void IMSDKDisconnect() {
        if (b_Connected) {
            IMSDKSendDisconnect();

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }

        }
        if (socketClient != null) {
            socketClient.ShutDown();

        }
        // Setting the client to null makes the next IMSDKConnect build a new Client.
        socketClient = null;
        handler.removeCallbacksAndMessages(null);
        reconnectCount = 0;

    }

    /**
     * 获取当前用户id
     */
    public String IMSDKGetUserId() {
        return this.getUserId();
    }

    /**
     * 生成用户token值
     */
    public String IMSDKGetUserTokenValue(String tokenkey, String accessToken, String servertime) {
        // The result is "tokenkey;servertime;" followed by the uppercased digest of the uppercased
        // tokenkey + servertime + accessToken; for key "k", time "100" and token "t" the hash
        // input is "K100T" and the result starts "k;100;".
        String code = tokenkey + ";" + servertime + ";";
        String src = tokenkey + servertime + accessToken;
        String s = src.toUpperCase();
        String md5 = "";
        try {
            // If hashing throws, md5 stays empty and the result ends right after the second
            // semicolon.
            md5 = Utils.md5(s);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return code + md5.toUpperCase();

    }

    /**
     * 设置当前顾问id
     */
    public void IMSDKSetCurrentAdvisorId(String id) {
        this.currentAdvisorId = id;
    }

    /**
     * 设置类型为自定义的保存,可以转换类型,给数值就可以了
     */
    public void IMSDKSetCustomMsgSaveFlag(Collection<String> flag) {
        // Stores the caller's collection itself, so later changes the caller makes to it change
        // which custom types are saved.
        this.customMsgSaveFlag = flag;
    }

    /**
     * 设置消息已读
     */
    public void IMSDKSetIsRead(String userId, String fromId, String groupId) {
        if (sessionImpl != null) {
            sessionImpl.setIsRead(userId, fromId, groupId);
        }

    }

    /**
     * The values double as Message.what codes for msgHandler; only codes with a case in its switch
     * have any effect.
     */
    public static class CallBackType {
        static public final int onConnectError = 1;
        static public final int onReceive = 2;
        static public final int onError = 3;
        static public final int onSendFail = 6;
        static public final int onSocketCloseSuccess = 7;
        static public final int onSocketCloseFail = 12;
        static public final int onLostConnect = 13;
        static public final int onSendTimeout = 14;
        static public final int onSocketOffLine = 15;
        static public final int onKill = 40404;

    }

    /**
     * Most methods are called from msgHandler or timeoutHandler; onLostConnect can also come from
     * the heartbeat handler, and the upload methods from HttpUtil's callback.
     */
    public interface IMSDKMsgCallBack {

        void onLostConnect();

        void onSendTimeOut(String arg);

        void onSocketCloseFail(Exception ex);

        void onSocketCloseSuccess();

        void onError(int errortype, String error);

        void onSendSuccess(String msg_id, IMSDKSessionBaseBean baseBean);

        /**
         * baseBean is null when the failure comes from offline cleanup or from a send made while
         * not logged in.
         */
        void onSendFail(String msg_id, IMSDKSessionBaseBean baseBean);

        /**
         * 连接错误
         */
        void onConnectError(int errorcode, String error);

        /**
         * 连接成功
         */
        void onConnectSuccess(JSONObject jsonObject);

        void onReceive(IMSDKSessionBaseBean baseBean);

        /**
         * 上传进度
         */
        void onUpload(String msg_id, int scheudle);

        /**
         * 取消上传
         */
        void onCancelUploadFile(String msg_id);


        /**
         * 用户被踢
         */
        void onKicked(IMSDKCommandKickedBean arg);

        /**
         * 外网断线
         */
        void onSocketOffLine();
    }
    
	/**
	 * Fires after a history reply's batch has been saved, so a list view can reload from the
	 * store.
	 */
	public interface IMSDKMessageChangeCallBack{
		void onMessageChangeCallBack();
	}
	
    //设置监听
	public void IMSDKSetMessageChangeCallBack(IMSDKMessageChangeCallBack callback){
		onMessageChangeCallBack=callback;
	}
	
  
    /**
     * 获取历史消息
     */
    public void IMSDKGetHistory(String userId) {
        // Asks the server for messages after the newest local one; nothing is sent unless logged
        // in.
        if (b_Connected) {
            IMSDKCommandHistoryBean bean = new IMSDKCommandHistoryBean();
            bean.setUserID(userId);
            long lasttick = this.IMSDKGetLastTick(userId);
            // A 13-digit value is taken as milliseconds and cut to seconds; for example
            // 1234567890123 becomes 1234567890, while a 10-digit value passes unchanged.
            if (String.valueOf(lasttick).length() == 13) {
                lasttick = lasttick / 1000;
            }

            bean.setData(new IMSDKCommandHistoryDataBean());
            try {
                if (bean.getMsg_id() == null || bean.getMsg_id().equals("")) {
                    String sendid = Utils.getGUID();
                    bean.setMsg_id(sendid);
                }
                if (bean.getMsg_time() == 0 || bean.getMsg_time() == -1) {
                    bean.setMsg_time(Utils.getTimeGMT8(System.currentTimeMillis()));
                }
                // Replaces the empty placeholder set above with the one carrying the start time.
                bean.setData(new IMSDKCommandHistoryDataBean(lasttick));
                // Queued without a started timer; the reply is routed to onHistroy through the
                // bean's type, using the userID set on the bean.
                sendqueue.put(bean.getMsg_id(), new SendQueueBean(bean, timeoutHandler));
                socketClient.send(Utils.getSendCommandMsgEx(bean, bean.getMsg_id()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取指定时间之后的历史消息
     */
    public void IMSDKGetHistoryEx(String userId, long lasttime) {
        if (b_Connected) {
            IMSDKCommandHistoryBean bean = new IMSDKCommandHistoryBean();
            bean.setUserID(userId);
            // Same 13-digit milliseconds-to-seconds rule as IMSDKGetHistory, applied to the
            // caller's time.
            if (String.valueOf(lasttime).length() == 13) {
                lasttime = lasttime / 1000;
            }

            bean.setData(new IMSDKCommandHistoryDataBean());
            try {
                if (bean.getMsg_id() == null || bean.getMsg_id().equals("")) {
                    String sendid = Utils.getGUID();
                    bean.setMsg_id(sendid);
                }
                if (bean.getMsg_time() == 0 || bean.getMsg_time() == -1) {
                    bean.setMsg_time(Utils.getTimeGMT8(System.currentTimeMillis()));
                }
                bean.setData(new IMSDKCommandHistoryDataBean(lasttime));
                sendqueue.put(bean.getMsg_id(), new SendQueueBean(bean, timeoutHandler));
                socketClient.send(Utils.getSendCommandMsgEx(bean, bean.getMsg_id()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送断线命令
     */
    public void IMSDKSendDisconnect() {
        // Writes to socketClient without checking it first, so it needs a live client; the command
        // is not queued, so no reply is tracked.
        IMSDKCommandDisconnectBean bean = new IMSDKCommandDisconnectBean();
        socketClient.send(Utils.getSendCommandMsgEx(bean, bean.getMsg_id()));
    }

    public void IMSDKSendInputChange(String toUser, String group) {
        // A typing notice sent as a custom message of type "inputChange"; it is not stored or
        // queued and gets no timeout.
        IMSDKSessionCustomBean bean = new IMSDKSessionCustomBean(toUser, group);
        JSONObject sendobj = new JSONObject();
        try {
            sendobj.put("type", "inputChange");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bean.setData(sendobj);
        socketClient.send(Utils.getSendCommandMsgEx(bean, bean.getMsg_id()));
    }

    /**
     * 获取SDK的版本号
     */
    public static String IMSDKGetSDKVersion() {
        return "1.1.0";
    }
    
    /**
	 * 清理依赖于上次socket断线未响应的不完全数据
	 */
	public void IMSDKDealMsgAfterLastMinute(String userId) {
		if(sessionImpl!=null){
			// Passes a fixed condition for rows still pending (SendStatus 0), not media, and with
			// a non-empty IM_To; SessionImpl applies it to that user's rows.
			sessionImpl.dealMsgAfterLastMinute(userId,"SendStatus = 0 and MsgType!='image' and MsgType != 'voice' and MsgType != 'video' and MsgType != 'file' and IM_To !='' ");
		}
		
	};

}
