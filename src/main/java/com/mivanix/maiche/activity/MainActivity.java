/*
 * Runs the app's five-tab home screen. A menu bar switches among five fragments declared in the
 * layout, and two static maps convert between page ids (1–5) and tab positions (0–4). onCreate
 * sets up push aliases, event-bus subscriptions and the stat cookie. It then picks the starting
 * page from config and the "p" intent extra, and posts delayed handler messages that select the
 * tab and later check for updates. Tab changes arrive in OnSelectedChange, which calls
 * showFragment to swap the visible fragment and issue a fresh request id. Server order messages,
 * IM unread counts and message-center counts drive badge flags on the menu bar. In the background
 * the activity re-uploads leftover order snapshots, requests permissions that gate IM setup,
 * broadcasts connectivity changes, and runs timed HTTPS probes whose failures are reported to the
 * server.
 */
package com.mivanix.maiche.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.InterAgentUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.SystemServiceUtil;
import com.mivanix.eputils.VersionUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.AdvBean;
import com.mivanix.maiche.bean.MessageBean;
import com.mivanix.maiche.fragment.ChooseCarFragment;
import com.mivanix.maiche.fragment.DiscoverFragment;
import com.mivanix.maiche.fragment.MineFragment;
import com.mivanix.maiche.fragment.OnlineCounselorFragment;
import com.mivanix.maiche.fragment.OrderListFragment;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.IMSDKEventParam;
import com.mivanix.maiche.im.LastSessionBean;
import com.mivanix.maiche.im.PhotoHelper;
import com.mivanix.maiche.impl.AdvImpl;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.DiscoveryImpl;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.LoadBuyingUserCountUtil;
import com.mivanix.maiche.utils.NewsMessageCenterUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.utils.UpdateChooseCar;
import com.mivanix.maiche.view.MainMenuView;
import com.igexin.sdk.PushManager;
import com.maichecode.SafeCode;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 首页 Activity
 */
@ViewContainer(useIoc = true)
public class MainActivity extends SystemBarTintMaiCheFragmentActivity implements MainMenuView.OnSelectedChangeListener, EasyPermissions.PermissionCallbacks {

    private final String LOG_TAG = "MainActivity";

    /**
     * Page ids are not tab positions: P_OnlineCounselor is 5 but sits at tab position 1, and
     * P_Discover is 2 at position 2. Convert through MainMenu_P2TabIndex_Mapping before calling
     * the menu bar, and through MainMenu_TabIndex2P_Mapping when reading it.
     */
    public static final int P_ChooseCar = 1;// 选车
    public static final int P_OnlineCounselor = 5;// 在线顾问
    public static final int P_Discover = 2;// 发现
    public static final int P_OrderList = 3;// 订单
    public static final int P_Mine = 4;// 我的

    /**
     * Compared against the "mainPage" config string in onCreate and onNewIntent; any other value
     * leaves the default start page.
     */
    private static final String MainPageConfig_CarSelect = "CarSelect";// 首页配置:选车
    private static final String MainPageConfig_Discovery = "Discovery";// 首页配置:发现

    // 首页 MenuBar 索引 <-> 页面 Id 映射
    private static final Map<Integer, Integer> MainMenu_P2TabIndex_Mapping = new HashMap<>();

    /**
     * Both maps are static and are filled in onCreate, so re-creating the activity just puts the
     * same pairs again. This map also holds -1 → -1, so a tab index of -1 handed to
     * OnSelectedChange unboxes to -1 instead of failing on a null lookup.
     */
    private static final Map<Integer, Integer> MainMenu_TabIndex2P_Mapping = new HashMap<>();

    /**
     * Set in onCreate; checkAdv skips its work while this is still null.
     */
    private AdvImpl advImpl;

    /**
     * Created in onCreate, and created again on demand in onCityChange if it is null.
     */
    private LoadBuyingUserCountUtil loadBuyingUserCountUtil;

    // 选车页面
    private ChooseCarFragment chooseCarFragment;

    // 在线顾问页面
    private OnlineCounselorFragment onlineCounselorFragment;

    // 发现
    private DiscoverFragment discoverFragment;

    // 订单
    private OrderListFragment orderListFragment;

    // 我的
    private MineFragment mineFragment;

    /**
     * Its selected index is a tab position (0–4), not a page id; every caller converts through the
     * mapping tables.
     */
    private MainMenuView layout_menu;

    /**
     * Set to P_ChooseCar in onCreate and used as the lower bound when clamping the requested page.
     * onNewIntent reads it too, so it depends on onCreate having run first.
     */
    private int firstIndex;

    /**
     * Time of the previous back press. It starts at 0, so the first press always shows the exit
     * toast instead of closing.
     */
    private long pressedTime = 0;
    /**
     * Bound only when loadCookieId finds no stored cookie value; otherwise it stays null.
     */
    private EPWebView cookie_webView;
    /**
     * List order must match tab positions 0–4, because onCreate and onCityChange index it with a
     * tab position. initFragment adds the fragments in exactly that order.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * The fragment now shown. It stays null until the first showFragment call, which is why
     * onResume, onPause and onNewIntent check it before use.
     */
    private BaseFragment currentFragment;
    /**
     * Message codes: 2 selects the page id in obj and closes the tip bar; 3 shows or hides the
     * online-counselor tab per the Boolean obj; 4 runs the version check and snapshot re-upload.
     * dispatchMessage is overridden instead of handleMessage, so a Runnable posted here would not
     * run; only sendMessage-style calls are used.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    // 显示其他页
                    int index = (Integer) msg.obj;
                    // obj holds a page id, so it is turned into a tab position first. An id
                    // outside 1–5 gives null here, which throws when unboxed.
                    layout_menu.setSelectedIndex(MainMenu_P2TabIndex_Mapping.get(index));
                    // 关闭全局消息栏
                    closeGlobalMessageTip(true);
                    break;
                case 3:
                    Boolean showIM = (Boolean) msg.obj;
                    layout_menu.changeOnlineCounselorVisibility(showIM);
                    break;
                case 4:
                    // 检查版本更新
                    VersionUtil.getVersion(MainActivity.this, false, URLs.GETVERSIONINFO_URL, R.drawable.ic_launcher_small);
                    // Snapshot re-upload rides on the same delayed message as the version check,
                    // so it runs about one second after onCreate.
                    uploadFailedSkuSnapshot();
                    break;

            }
        }

    };


    /*
     * 全局消息 ---- start
     */
    @ViewComponent(id = R.id.layout_global_message_tip, clickEventSource = true)
    private LinearLayout layoutGlobalMessageTip;
    /**
     * Marked as a click source like the tip bar above, so taps reach onClick under its own id.
     */
    @ViewComponent(id = R.id.iv_global_message_tip_close, clickEventSource = true)
    private ImageView ivGlobalMessageClose;
    @ViewComponent(id = R.id.tv_global_message_tip_content)
    private TextView tvGlobalMessageContent;

    /**
     * Handles the logged-in message-list response. It rebuilds the app-wide messageMap, may show
     * the top message in the tip bar, and sets the order badge on the menu bar.
     */
    public RESTCallBack<JSONObject> getMessageCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject json) {
            try {
                // The map is cleared before rebuilding, so orders whose messages are gone on the
                // server lose their entry. If parsing fails partway, the map stays partly filled.
                MaiCheApplication.mApp.messageMap.clear();
                // The deleted order ids arrive as one string for the current user and are matched
                // with contains below.
                String strDeletedOrderId = OrderImpl.getInstance(MainActivity.this)
                        .getDeletedOrderId(PreferenceTool.get("UserId", ""));
                boolean isShowNewMessageIcon = false;
                if (json.has("TopMsg")) {
                    JSONArray topMessages = json.getJSONArray("TopMsg");
                    // Only the first top message is shown, and the ring plays once for it.
                    if (topMessages != null && topMessages.length() > 0) {
                        showGlobalMessageTip(topMessages.getJSONObject(0));
                        SystemServiceUtil.playRing(MainActivity.this);
                    }
                }
                if (json.has("OrderMsg")) {
                    JSONArray ordermsgArray = json.getJSONArray("OrderMsg");
                    if (ordermsgArray.length() > 0) {
                        JSONObject msgObj;
                        int MsgId;
                        int ActionId;
                        String OrderId;
                        String Msg;
                        String TimeOutTime;
                        // Keeps one bean per OrderId, holding the highest MsgId seen. Example:
                        // entries for the same order with MsgId 7 then 9 create a bean with 7,
                        // then overwrite it with 9. In the order 9 then 7, the later 7 is ignored.
                        for (int i = 0; i < ordermsgArray.length(); i++) {
                            msgObj = ordermsgArray.getJSONObject(i);
                            MsgId = msgObj.getInt("MsgId");
                            ActionId = msgObj.getInt("ActionId");
                            OrderId = msgObj.getString("OrderId");
                            Msg = msgObj.getString("Msg");
                            TimeOutTime = msgObj.getString("TimeOutTime");
                            // The test is a substring match on the stored string, so any OrderId
                            // that appears anywhere in it is skipped and never reaches the map.
                            if (!TextUtils.isEmpty(strDeletedOrderId) && strDeletedOrderId.contains(OrderId)) {
                                continue;
                            }
                            MessageBean msgBean = MaiCheApplication.mApp.messageMap.get(OrderId);
                            if (msgBean == null) {
                                msgBean = new MessageBean();
                                msgBean.setMsgId(MsgId);
                                msgBean.setActionId(ActionId);
                                msgBean.setOrderId(OrderId);
                                msgBean.setMsg(Msg);
                                msgBean.setTimeOutTime(TimeOutTime);
                            } else if (msgBean.getMsgId() < MsgId) {
                                msgBean.setMsgId(MsgId);
                                msgBean.setActionId(ActionId);
                                msgBean.setOrderId(OrderId);
                                msgBean.setMsg(Msg);
                                msgBean.setTimeOutTime(TimeOutTime);
                            }
                            MaiCheApplication.mApp.messageMap.put(OrderId, msgBean);
                        }
                        // The badge turns on only if at least one order message survived the
                        // deleted-id filter.
                        if (MaiCheApplication.mApp.messageMap.size() > 0) {
                            isShowNewMessageIcon = true;
                        }
                        // 如果在订单列表页 刷新界面
                        if(layout_menu.getSelectedIndex() == MainMenu_P2TabIndex_Mapping.get(P_OrderList)){
                            if (MaiCheApplication.mApp.messageMap.size() > 0) {
                                EventBus.getDefault().post("", "UpdateOrderMessage_Event");
                            }
                        }
                    } else {
                        // An empty OrderMsg array clears the badge; a response with no OrderMsg
                        // key also leaves the flag false.
                        isShowNewMessageIcon = false;
                    }
                }
                // Reached on every successful parse, so each response sets the badge outright
                // rather than only turning it on.
                layout_menu.setShowNewMsg(isShowNewMessageIcon);
            } catch (Exception e) {
                // Any JSON error skips the badge update, leaving the previous state on the menu
                // bar.
                Logger.e(LOG_TAG, e.toString());
                e.printStackTrace();
            }
        }

        // Transport failures and server error codes are ignored: messageMap and the badge keep
        // their earlier state because nothing was cleared.
        @Override
        public void onFailure(Exception error, String msg) {
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the tip bar jumps to the order list after 500 ms through handler message 2,
            // which also fades the tip bar out.
            case R.id.layout_global_message_tip:
                Message msg = handler.obtainMessage(2);
                msg.obj = P_OrderList;
                handler.sendMessageDelayed(msg, 500);
                break;
            case R.id.iv_global_message_tip_close:
                closeGlobalMessageTip(true);
                break;
            default:
                break;
        }
    }

    /**
     * Lets other screens trigger a fresh message fetch; getMessages does nothing unless the user
     * is logged in.
     */
    @Subscriber(tag = "LoadServerMessages")
    private void onLoadMessagesEvent(String text) {
        getMessages();
    }

    /**
     * With animation, the alpha fades over 400 ms and the bar becomes GONE only when the fade
     * ends, so it keeps its layout space until then. Without animation it hides at once.
     */
    private void closeGlobalMessageTip(boolean isShowAnimation) {
        if (isShowAnimation) {
            ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(layoutGlobalMessageTip, "alpha", 1.0f, 0.0f); // 逐渐消失
            alphaAnimator.setDuration(400);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alpha is left at 0 after the fade; showGlobalMessageTip animates from 0 to 1
                    // again, so a later message still appears.
                    layoutGlobalMessageTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alphaAnimator.start();
        } else {
            layoutGlobalMessageTip.setVisibility(View.GONE);
        }
    }

    /*
     * 全局消息 ---- end
     */

    @Subscriber(tag = "OrderListGoToChooseCar")
    private void onGoToChooseCar(String text) {
        // Converts P_ChooseCar to its tab position before selecting it.
        layout_menu.setSelectedIndex(MainMenu_P2TabIndex_Mapping.get(P_ChooseCar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Expired discovery content is cleared before any fragment can read it.
        DiscoveryImpl.getInstance(this).clearExpiredDiscoveryContent();

        // Must run before requestNetwork: changeNetworkState registers the object created here,
        // and on API 24+ it would otherwise be handed a null callback.
        initNetWorkCallBack();

        Logger.i(LOG_TAG, "@@ sdk_int=" + Build.VERSION.SDK_INT);
        advImpl = AdvImpl.getInstance(MaiCheApplication.mApp);
        // The listener is attached before the menus are shown and before any selection, so the
        // first selection reaches OnSelectedChange.
        layout_menu.setOnSelectedChangeListener(this);
        layout_menu.showMenus();

        // 注册EventBus
        EventBus.getDefault().register(this);

        /* 推送初始化 ---- start */
        String pushCode = PushUtil.getPushCode(MainActivity.this);
        {
            // Both push SDKs are bound to the same pushCode alias: JPush here, and the PushManager
            // SDK below.
            JPushInterface.setAliasAndTags(this, pushCode, null, null);
            JPushInterface.resumePush(this);
        }
        {
            PushManager.getInstance().initialize(getApplicationContext(), null);
            PushManager.getInstance().bindAlias(getApplicationContext(), pushCode);
        }
        Logger.i(LOG_TAG, "@@ PUSH pushCode=" + pushCode);
        Logger.i(LOG_TAG, "@@ PUSH getPhoneImei=" + DeviceUtil.getPhoneImei(this));
        /* 推送初始化 ---- end */

        // 友盟 - 调试
        MobclickAgent.setDebugMode(false);

        // Needs the view tree from setContentView, because loadCookieId looks up the web view by
        // id.
        loadCookieId();

        // The tables are filled before initFragment and before any tab lookup below. The delayed
        // handler messages and OnSelectedChange all depend on them.
        MainMenu_P2TabIndex_Mapping.put(P_ChooseCar, 0);
        MainMenu_P2TabIndex_Mapping.put(P_OnlineCounselor, 1);
        MainMenu_P2TabIndex_Mapping.put(P_Discover, 2);
        MainMenu_P2TabIndex_Mapping.put(P_OrderList, 3);
        MainMenu_P2TabIndex_Mapping.put(P_Mine, 4);

        // The -1 entry lets OnSelectedChange convert an index of -1 without unboxing null.
        MainMenu_TabIndex2P_Mapping.put(-1, -1);
        MainMenu_TabIndex2P_Mapping.put(0, P_ChooseCar);
        MainMenu_TabIndex2P_Mapping.put(1, P_OnlineCounselor);
        MainMenu_TabIndex2P_Mapping.put(2, P_Discover);
        MainMenu_TabIndex2P_Mapping.put(3, P_OrderList);
        MainMenu_TabIndex2P_Mapping.put(4, P_Mine);

        loadBuyingUserCountUtil = new LoadBuyingUserCountUtil(MainActivity.this);
        loadBuyingUserCountUtil.loadBuyingUserCount();
        // Calls setMinePrompt while isOnlineCounselorUsable is still false.
        // refreshOnlineCounselorVisibility, three lines down, sets the real value and calls
        // setMinePrompt again.
        getMsgListData();
        // Fills the fragments list; showFragment at the end of onCreate indexes into it, so this
        // must come before.
        initFragment();

        // Sets isOnlineCounselorUsable and queues handler message 3 to show or hide that tab.
        refreshOnlineCounselorVisibility();
        initNewMsgIsShow();

        // 设置是否显示发现页面新消息提示
        layout_menu.setShowFindNewMsg();

        /**
         * 初始化指定选项卡
         */
        firstIndex = P_ChooseCar;
        // Start from P_ChooseCar (1); config and the intent extra may override this below.
        int index = firstIndex;

        /**
         * 首页判断
         */
        String mainPageConfig = ConfigUtil.getConfig(MaiCheApplication.mApp, "mainPage",
                OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
        // The config string is mapped to a flag and then to a page id: "CarSelect" gives
        // P_ChooseCar and "Discovery" gives P_Discover. Any other value keeps the default.
        if (!TextUtils.isEmpty(mainPageConfig)) {
            int flag = -1;
            switch (mainPageConfig) {
                case MainPageConfig_CarSelect:
                    flag = 0;
                    break;
                case MainPageConfig_Discovery:
                    flag = 1;
                    break;
                default:
                    break;
            }

            switch (flag) {
                case 0:
                    index = P_ChooseCar;
                    break;
                case 1:
                    index = P_Discover;
                    break;
            }
        }

        /**
         * 读取 Intent 指定的选项卡
         */
        String indexStr = getIntent().getStringExtra("p");
        // The "p" extra is a page id as text. A value that is not a number is ignored and keeps
        // the config choice.
        if (!TextUtils.isEmpty(indexStr)) {
            try {
                index = Integer.parseInt(indexStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clamps to the range 1–5. Anything above 5 becomes 1 (choose car), and anything below 1
        // becomes firstIndex, which is also 1. Example: "p"="7" gives 1, "0" gives 1, and "3"
        // stays 3, the order list.
        if (index > P_OnlineCounselor) {
            index = 1;
        } else if (index < firstIndex) {
            index = firstIndex;
        }

        // Shows the fragment at once, using the tab position of the chosen page. The menu
        // selection follows 500 ms later through handler message 2, which also closes the tip bar.
        showFragment(fragments.get(MainMenu_P2TabIndex_Mapping.get(index)));
        Message msg = handler.obtainMessage(2);
        msg.obj = index;
        handler.sendMessageDelayed(msg, 500);
        // 检查版本更新
        handler.sendEmptyMessageDelayed(4, 1000);

        // 网络权限获取
        requestNetwork();
        // 发送网络检测事件
        doCheckNetWorkWithHttps();
    }

    /**
     * The five fragments are found by id in activity_main and appended in tab order, so list
     * positions equal tab positions. Each is put into stack mode, and page tracking is turned off
     * for the activity.
     */
    private void initFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        chooseCarFragment = (ChooseCarFragment) fragmentManager.findFragmentById(R.id.chooseCarFragment);
        fragments.add(chooseCarFragment);

        onlineCounselorFragment = (OnlineCounselorFragment) fragmentManager.findFragmentById(R.id.onlineCounselorFragment);
        fragments.add(onlineCounselorFragment);

        discoverFragment = (DiscoverFragment) fragmentManager.findFragmentById(R.id.discoverFragment);
        fragments.add(discoverFragment);

        orderListFragment = (OrderListFragment) fragmentManager.findFragmentById(R.id.orderListFragment);
        fragments.add(orderListFragment);

        mineFragment = (MineFragment) fragmentManager.findFragmentById(R.id.mineFragment);
        fragments.add(mineFragment);

        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setStackModel(true);
        }
        setPageTracking(false);
    }

    @Subscriber(tag = "logout_EventTag")
    private void onLogoutEvent(String text) {
        // On logout the message badge is cleared and the tip bar hidden without animation. IM
        // reconnects only when a cached device id exists.
        Logger.i(LOG_TAG, "@@ onLogoutEvent -> text=" + text);
        // 初始化显示新消息
        initNewMsgIsShow();
        closeGlobalMessageTip(false);
        // 执行IM重连
        if (!TextUtils.isEmpty(DeviceUtil.getCachePhoneImei())) {
            IMHelper.reconnect();
        }
    }

    /**
     * After login the IM connection is rebuilt, again only when a cached device id exists.
     */
    @Subscriber(tag = "login_EventTag")
    private void onEventByLogin(String callBackTag) {
        // 执行IM重连
        if (!TextUtils.isEmpty(DeviceUtil.getCachePhoneImei())) {
            IMHelper.reconnect();
        }
    }

    /**
     * Both indices become page ids; an old index of -1 maps to -1, so the first selection counts
     * as a change. On a change, the status bar is transparent for choose car and white for every
     * other page. Each page logs its own analytics event, swaps fragments and refreshes, and a
     * shared "function_click" event records the menu label. Reselecting the same page refreshes
     * only Discover, debounced by Tool.isFastDoubleClick.
     */
    @Override
    public void OnSelectedChange(int currentIndex, int oldIndex) {
        // A tab index with no entry returns null, and the unboxing throws.
        int currentPageId = MainMenu_TabIndex2P_Mapping.get(currentIndex);
        int oldPageId = MainMenu_TabIndex2P_Mapping.get(oldIndex);
        if (currentPageId != oldPageId) {
            Drawable color;
            if (currentPageId == P_ChooseCar) {
                color = new ColorDrawable(getResources().getColor(R.color.transp));
            } else if (currentPageId == P_Mine) {
                color = new ColorDrawable(getResources().getColor(R.color.white));
            } else {
                color = new ColorDrawable(getResources().getColor(R.color.white));
            }
            setStatusBarViewDrawable(color);
            setStatusBarVisibility(false);

            Map<String, String> map = new HashMap<String, String>();
            String sc = "";

            Logger.i("测试RequestId", "@@ @@ OnSelectedChange mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID="
                    + GlobalHelper.REQUEST_ID + ", this=" + this);

            if (currentPageId == MainActivity.P_ChooseCar) {
                StatisticalCollection.onEvent(MainActivity.this, "choosecar-click-home", null, CalnenixDC.WTEventType.Click,
                        "MainActivity");
                sc = "选车";
                // Always true here, since the outer test already required different page ids; the
                // same holds for the matching checks in the other branches.
                if (oldPageId != currentPageId) {
                    showFragment(chooseCarFragment);
                    chooseCarFragment.onRefresh();
                }
            } else if (currentPageId == MainActivity.P_OnlineCounselor) {
                StatisticalCollection.onEvent(MainActivity.this, "onlineCounselor-click-home", null, CalnenixDC.WTEventType.Click,
                        "MainActivity");
                sc = "在线顾问";
                if (oldPageId != currentPageId) {
                    showFragment(onlineCounselorFragment);
                    onlineCounselorFragment.onRefresh();
                }
            } else if (currentPageId == MainActivity.P_Discover) {
                StatisticalCollection.onEvent(MainActivity.this, "discover-click-home", null, CalnenixDC.WTEventType.Click,
                        "MainActivity");
                StatisticalCollection.onEvent(MainActivity.this, "find_click", null, CalnenixDC.WTEventType.Click, "MainActivity");
                sc = "发现";
                if (oldPageId != currentPageId) {
                    // Discover is shown without an onRefresh call, unlike the other pages; it
                    // refreshes only when its tab is tapped again.
                    showFragment(discoverFragment);
                    // 设置是否显示发现页面新消息提示
                    layout_menu.setShowFindNewMsg();
                }
            } else if (currentPageId == MainActivity.P_OrderList) {
                StatisticalCollection.onEvent(MainActivity.this, "orderlist-click-home", null, CalnenixDC.WTEventType.Click,
                        "MainActivity");
                sc = "订单";
                if (oldPageId != currentPageId) {
                    showFragment(orderListFragment);
                    orderListFragment.onRefresh();
                }
                // Opening the order list makes the tip bar redundant, so a visible tip bar fades
                // out.
                if (layoutGlobalMessageTip.getVisibility() == View.VISIBLE) {
                    closeGlobalMessageTip(true);
                }
            } else if (currentPageId == MainActivity.P_Mine) {
                StatisticalCollection.onEvent(MainActivity.this, "my-click-home", null, CalnenixDC.WTEventType.Click, "MainActivity");
                sc = "我的";
                if (oldPageId != currentPageId) {
                    showFragment(mineFragment);
                    mineFragment.onRefresh();
                }
            }

            // sc stays "" when the page id matches none of the five branches.
            map.put("menu", sc);
            StatisticalCollection.onEventEx(MainActivity.this, "function_click", map, CalnenixDC.WTEventType.Click, "MainActivity");
        } else {
            // 重复点击发现页时刷新
            if (currentPageId == P_Discover) {
                if (!Tool.isFastDoubleClick()) {
                    discoverFragment.onRefresh();
                }
            }
        }
    }

    /**
     * Does nothing when the fragment is already current. Otherwise it hides every other fragment
     * and calls onStackDown only on the one that was current. When isBuildRequestId allows, it
     * gives the new fragment a new request id, shared through GlobalHelper and mRequestId.
     * onStackPop runs only if an earlier fragment existed, so the first show skips it.
     */
    private void showFragment(BaseFragment fragment) {
        if (fragment != currentFragment) {

            for (BaseFragment bFragment : fragments) {
                if (bFragment != fragment) {
                    bFragment.hideWithoutAnimations();
                    if (currentFragment == bFragment) {
                        bFragment.onStackDown();
                    }
                }
            }
            if (isBuildRequestId()) {
                // Dashes are removed and the result lowercased. If the GUID has the usual
                // 8-4-4-4-12 shape, the id is 32 lowercase characters.
                GlobalHelper.REQUEST_ID = StringUtil.getNewGuid().replace("-", "").toLowerCase();
                mRequestId = GlobalHelper.REQUEST_ID;
                fragment.setRequestId(mRequestId);
            }
            fragment.showWithoutAnimations();
            if (currentFragment != null) {
                fragment.onStackPop();
            }

            currentFragment = fragment;
        }
    }

    /**
     * Takes a page id, not a tab position, and only changes the menu selection.
     */
    private void showFragment(int index) {
        layout_menu.setSelectedIndex(MainMenu_P2TabIndex_Mapping.get(index));
    }

    /**
     * Picks the page the same way onCreate does, from config and then the "p" extra of the new
     * intent. setIntent is not called, so getIntent() still returns the launch intent. The current
     * fragment gets a fresh request id before the tab switch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /**
         * 初始化指定选项卡
         */
        int index = firstIndex;

        /**
         * 首页判断
         */
        String mainPageConfig = ConfigUtil.getConfig(MaiCheApplication.mApp, "mainPage",
                OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
        if (!TextUtils.isEmpty(mainPageConfig)) {
            switch (mainPageConfig) {
                case MainPageConfig_CarSelect:
                    // 1 is the value of P_ChooseCar, so this matches onCreate's handling of
                    // "CarSelect".
                    index = 1;
                    break;
                case MainPageConfig_Discovery:
                    index = P_Discover;
                    break;
                default:
                    break;
            }
        }

        /**
         * 读取 Intent 指定的选项卡
         */
        String indexStr = intent.getStringExtra("p");
        // With no extra, parseInt(null) throws NumberFormatException, which is swallowed, so the
        // config or default page stands.
        try {
            index = Integer.parseInt(indexStr);
        } catch (Exception e) {

        }

        // Same clamp as in onCreate: above 5 gives 1, below 1 gives firstIndex.
        if (index > P_OnlineCounselor) {
            index = 1;
        } else if (index < firstIndex) {
            index = firstIndex;
        }

        // The request id is refreshed even when the new intent lands on the tab already shown,
        // where showFragment would not run.
        if (currentFragment != null) {
            if (isBuildRequestId()) {
                GlobalHelper.REQUEST_ID = StringUtil.getNewGuid().replace("-", "").toLowerCase();
                mRequestId = GlobalHelper.REQUEST_ID;
                currentFragment.setRequestId(mRequestId);
            }
        }

        layout_menu.setSelectedIndex(MainMenu_P2TabIndex_Mapping.get(index));
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Tears down in this order: event-bus subscriptions, pending handler messages (so delayed
     * messages 2 and 4 cannot fire after destroy), the probe timer, then the network callback on
     * API 24+. Unregistering a callback that was never registered throws IllegalArgumentException,
     * which is caught and printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (checkNetWorkTimer != null) {
            checkNetWorkTimer.cancel();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (networkCallback != null) {
                try {
                    connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
                } catch (Exception ep) {
                    ep.printStackTrace();
                }
            }
        }
    }

    private void loadCookieId() {
        // Runs only while the "H5URL_InitStatCookie_Value" preference is empty. It reads the
        // cookie URL from config with a built-in default, updates EPWebView's static init URL if
        // it differs, and loads it in a layout web view with caching off.
        if (TextUtils.isEmpty(PreferenceTool.get("H5URL_InitStatCookie_Value"))) {
            String H5URL_InitStatCookie = ConfigUtil.getConfig(MaiCheApplication.mApp,
                    "H5URL_InitStatCookie", "http://stat.carapp.example",
                    OrderImpl.getInstance(MainActivity.this).getConfigDao());
            // The static URL is rewritten only when it differs, so repeat launches with the same
            // config leave it as is.
            if (!TextUtils.equals(H5URL_InitStatCookie, EPWebView.getInitStatCookieUrl())) {
                EPWebView.setInitStatCookieUrl(H5URL_InitStatCookie);
            }

            cookie_webView = (EPWebView) findViewById(R.id.cookie_webView);
            cookie_webView.setEnableCache(false);
            cookie_webView.loadUrl(H5URL_InitStatCookie);
        }
    }

    /**
     * Refreshes shared data each time the screen returns: config, choose-car keywords for the
     * stored city, car conditions, the order list when its tab is selected, ads, server messages
     * and the IM unread count. It then pairs the onStackDown from onPause with onStackPop on the
     * current fragment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);

        // 更新配置
        Tool.updateConfig(this);
        loadChooseCarKeywords(PreferenceTool.get("CITY_ID"));
        loadCarConditions();
        // 刷新订单列表
        if (layout_menu.getSelectedIndex() == MainMenu_P2TabIndex_Mapping.get(P_OrderList)) {
            orderListFragment.onRefresh();
        }
        checkAdv();
        getMessages();
        changeIMMsgNum();

        if (currentFragment != null) {
            if (isBuildRequestId()) {
                currentFragment.setRequestId(mRequestId);
                currentFragment.onStackPop();
            }
        }
    }

    /**
     * Fired when an ad image finishes downloading, so checkAdv can retry the display that showAdv
     * skipped for lack of a cached image.
     */
    @Subscriber(tag = "AdvBitmapHasReadyEvent")
    private void onEventByAdvBitmapHasReady(String imageUrl) {
        checkAdv();
    }

    private void checkAdv() {
        // getMainAdv picks an ad using the app's server time; a null result means no ad to show.
        if (advImpl != null) {
            AdvBean advBean = advImpl.getMainAdv(MaiCheApplication.mApp.getServerTime());
            if (advBean != null) {
                showAdv(advBean);
            }
        }
    }

    /**
     * The ad page opens only when its image is already cached on disk. Otherwise downLoadImage
     * starts a download and returns false, and the AdvBitmapHasReadyEvent subscriber retries
     * later. The show time is stored before the activity starts.
     */
    private synchronized void showAdv(AdvBean adv) {
        // 预加载图片判断是否存在，存在则显示，不存在则下载
        if (downLoadImage(adv.getImageUrl())) {
            Intent intent = new Intent(MainActivity.this, AdvertActivity.class);
            intent.putExtra("Id", adv.getId());
            advImpl.updateAdvBeanShowTime(adv.getId(), MaiCheApplication.mApp.getServerTime());
            startActivity(intent);
            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        }
    }

    /**
     * Returns true only if the image is already cached. A miss starts the download as a side
     * effect and returns false.
     */
    private boolean downLoadImage(String url) {
        boolean isOK = true;
        if (!BitmapHelp.getCacheFileFromDisk(url)) {
            isOK = false;
            BitmapHelp.downLoadImage(url);
        }
        return isOK;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // Paired with onStackPop in onResume; both run only when isBuildRequestId allows.
        if (currentFragment != null) {
            if (isBuildRequestId()) {
                currentFragment.onStackDown();
            }
        }
    }

    /**
     * While choose car is visible with its drawer open, the press is consumed with no toast and no
     * exit. Otherwise two presses within 1000 ms leave. Example: a press at t=0 toasts; a press at
     * t=800 exits since 800 ≤ 1000; a press at t=1500 toasts again.
     */
    @Override
    public void onBackPressed() {
        // 选车界面侧屏打开时，返回键不关闭APP
        if (chooseCarFragment == null || !chooseCarFragment.isVisible() || chooseCarFragment.isDrawerLayoutClose()) {
            long now = System.currentTimeMillis();
            if (now - pressedTime > 1000) {
                PopupUtil.showToast(getApplicationContext(), getResources().getString(R.string.exit_tip));
                // Records the time of the toast press; a press more than 1000 ms later toasts
                // again instead of exiting.
                pressedTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Subscriber(tag = "cityChange_Event")
    public void onCityChange(String cityId) {
        // The menu's tab position indexes the fragments list directly, which works because
        // initFragment added them in tab order.
        int currentIndex = layout_menu.getSelectedIndex();
        BaseFragment fragment = fragments.get(currentIndex);
        fragment.onRefresh();
        if (null == loadBuyingUserCountUtil) {
            loadBuyingUserCountUtil = new LoadBuyingUserCountUtil(MainActivity.this);
        }
        loadBuyingUserCountUtil.loadBuyingUserCount();
        // Online-counselor availability depends on the city, so the tab visibility and the "mine"
        // badge are recomputed.
        refreshOnlineCounselorVisibility();
    }

    /**
     * Forces a keyword refresh for the city when the config's server time is newer than the local
     * per-city stamp, or when the local stamp is more than a day behind server time. With neither
     * value stored, the server default is one day later than the local default, so sL > cL and the
     * refresh runs. A null cityId builds a key starting with "null_".
     */
    private void loadChooseCarKeywords(String cityId) {
        // 加载车型关键字
        String lastUpdateTime = "19000101000000000";
        lastUpdateTime = PreferenceTool.get(cityId + "_Choose_car_keywords_last_update_time", lastUpdateTime);

        String serverDataTime = "19000102000000000";
        serverDataTime = ConfigUtil.getConfig(MaiCheApplication.mApp,
                "UpdateBrandSerialKeywords", serverDataTime,
                OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao());

        String format = "yyyyMMddHHmmssSSS";
        long sL = DateTimeUtil.getTimeForFormat(serverDataTime, format);
        long cL = DateTimeUtil.getTimeForFormat(lastUpdateTime, format);
        if (sL > cL) {
            UpdateChooseCar.Force_UpdateChooseCarKeywords(MaiCheApplication.mApp, cityId, null);
        } else {
            long now = ServerTimeUtil.getServerTime();
            // 1000*60*60*24 is 86,400,000 ms and fits in an int before it is added to the long.
            // Example: a stamp at T with server time T + 25 h passes the test.
            if (now > cL + 1000 * 60 * 60 * 24) { // 一天更新一次
                UpdateChooseCar.Force_UpdateChooseCarKeywords(MaiCheApplication.mApp, cityId, null);
            }
        }
    }

    /**
     * A null or empty stored time falls back to a very old default, so the first run always forces
     * a condition refresh. After that it refreshes at most once per day of server time.
     */
    private void loadCarConditions() {
        CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());
        String time_str = carBasicImpl.getChooseCarConditionUpdataTime();
        if (time_str == null || time_str.equals("")) {
            time_str = "19000101000000000";
        }

        long cL = DateTimeUtil.getTimeForFormat(time_str, "yyyyMMddHHmmssSSS");
        long now = ServerTimeUtil.getServerTime();
        if (now > cL + 1000 * 60 * 60 * 24) { // 一天更新一次
            UpdateChooseCar.Force_UpdateChooseCarConditions(MaiCheApplication.mApp, null);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only delegates to the superclass; no key handling of its own.
        return super.onKeyUp(keyCode, event);
    }

    private void getMessages() {

        boolean isLogin = PreferenceTool.get("isLogin", false);

        Logger.i(LOG_TAG, "@@ getMessages -> isLogin=" + isLogin);

        // Skipped while logged out, so the badge and messageMap keep their state. The response
        // goes to getMessageCallBack.
        if (isLogin) {
            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, getMessageCallBack, JSONObject.class);
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            param.put("machineCode", DeviceUtil.getPhoneImei(this));
            param.put("clientVer", Tool.getVersionCode());
            http.doSend(URLs.GETMESSASGELIST_URL, param, RESTHttp.HttpMethod.GET, true);
        }
    }

    /**
     * 初始化是否有新消息显示
     */
    private void initNewMsgIsShow() {
        // Hides the order badge on the menu bar; messageMap is left as it is.
        layout_menu.setShowNewMsg(false);
    }

    /**
     * 显示全局消息栏
     */
    private void showGlobalMessageTip(JSONObject topMsgObject) {
        // Shows the tip only when "Msg" is present and not null per StringUtil.strIsNull. The bar
        // becomes visible first and then fades in from alpha 0 over 400 ms. A JSON error is
        // logged, and the bar keeps its earlier state.
        try {
            if (topMsgObject != null && topMsgObject.has("Msg")) {
                String msg = topMsgObject.getString("Msg");
                if (!StringUtil.strIsNull(msg)) {
                    tvGlobalMessageContent.setText(topMsgObject.getString("Msg"));
                    layoutGlobalMessageTip.setVisibility(View.VISIBLE);
                    ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(layoutGlobalMessageTip, "alpha", 0.0f, 1.0f); // 逐渐显示
                    alphaAnimator.setDuration(400);
                    alphaAnimator.start();
                }
            }
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "showGlobalMessageTip------->" + e.toString());
            e.printStackTrace();
        }
    }

    @Subscriber(tag = "OnEventByIMSDK")
    private void onEventByIMSDK(IMSDKEventParam param) {
        // A received message updates the unread count, a connect success re-checks tab visibility,
        // and a message change does both.
        if (param instanceof IMSDKEventParam.OnReceiveParam) {
            Logger.i(LOG_TAG, "@@ onEventByIMSDK -> getAllNoReadNum");
            changeIMMsgNum();
        } else if (param instanceof IMSDKEventParam.OnConnectSuccessParam) {
            refreshOnlineCounselorVisibility();
        } else if (param instanceof IMSDKEventParam.OnMessageChange) {
            changeIMMsgNum();
            refreshOnlineCounselorVisibility();
        }
    }

    @Subscriber(tag = "Change_NewsMessageCenter_NoReadNum_Event")
    private void onEventByChangeNewsMessageCenterNoReadState(int msgType) {
        // A message-center change can move both the IM count and the "mine" badge.
        changeIMMsgNum();
        setMinePrompt();
    }

    private void changeIMMsgNum() {
        // The IM unread total from IMHelper is pushed to the menu bar's counter.
        layout_menu.changeIMMsgNum(IMHelper.getAllNoReadNum());
    }

    // 是否在线顾问
    private boolean isOnlineCounselorUsable;

    /**
     * The online-counselor tab shows when the stored city id exactly equals an entry in the
     * comma-separated config list, or when IM has any past session. Example: config "1,5,12" with
     * city "5" shows it, while city "51" does not unless a session exists. With an empty config it
     * stays hidden, whatever the sessions. The flag is stored at once, but the tab change runs
     * later through handler message 3.
     */
    private void refreshOnlineCounselorVisibility() {
        boolean isShow = false;
        String onlineconsultantcities = ConfigUtil.getConfig(MaiCheApplication.mApp,
                "onlineconsultantcities", OrderImpl.getInstance(MainActivity.this).getConfigDao());
        String cityId = PreferenceTool.get("CITY_ID");
        if (!TextUtils.isEmpty(onlineconsultantcities)) {
            String[] onlineCities = onlineconsultantcities.split(",");
            for (String s : onlineCities) {
                if (s.equals(cityId)) {
                    isShow = true;
                    break;
                }
            }

            // 有IM联系记录
            if (!isShow) {
                List<LastSessionBean> lastSessionBeans = IMHelper.getLastSessionListByIM();
                if (lastSessionBeans != null && !lastSessionBeans.isEmpty()) {
                    isShow = true;
                }
            }
        }
        isOnlineCounselorUsable = isShow;
        if (isShow) {
            // Both branches set the same background; only the Boolean sent with message 3 differs.
            layoutGlobalMessageTip.setBackgroundResource(R.drawable.global_message_tip_bg_40);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = true;
            handler.sendMessage(msg);
        } else {
            layoutGlobalMessageTip.setBackgroundResource(R.drawable.global_message_tip_bg_40);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = false;
            handler.sendMessage(msg);
        }
        // Called after the flag is stored, so setMinePrompt sees the new availability.
        setMinePrompt();
    }

    /**
     * 重新上传本地残留的订单快照
     */
    private void uploadFailedSkuSnapshot() {
        // Each file in the snapshot folder is named orderId_millis.ext. Example: "A1_5000.jpg"
        // gives order "A1" and time 5000 ms since the epoch, formatted in the device's time zone.
        // The formatted time is DES-encoded with a key from SafeCode to form SignInfo. Each file
        // uploads in its own request and is deleted only on success, so failed ones are retried on
        // the next launch.
        String skuSnapshotDirPath = PhotoHelper.getPublicStorageDir() + "/snapshot/";
        File skuSnapshotDir = new File(skuSnapshotDirPath);
        if (skuSnapshotDir != null && skuSnapshotDir.exists()) {
            File[] skuSnapShotFiles = skuSnapshotDir.listFiles();
            if (skuSnapShotFiles != null) {
                for (final File snapshotFile : skuSnapShotFiles) {
                    try {
                        final String fileName = snapshotFile.getName(); // 文件名
                        // Names without "_" are skipped. A name with no "." after the underscore
                        // makes substring throw, and the catch below skips just that file.
                        if (fileName.contains("_")) {
                            // 获取文件名中包含的订单Id和该订单创建时间
                            String orderId = fileName.split("_")[0];
                            long time = Long.parseLong(
                                    fileName.split("_")[1].substring(0, fileName.split("_")[1].indexOf(".")));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Date dateTime = new Date(time);
                            final String orderCreateTime = sdf.format(dateTime);

                            // 对订单创建时间进行加密后作为签名参数
                            String eKey = SafeCode.EncodeKey(MainActivity.this, orderCreateTime);
                            String signInfo = SecurityUtil.desEncode(eKey, orderCreateTime);

                            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(MainActivity.this, new RESTCallBack<JSONObject>() {

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // Deleting only on success keeps the file for the next attempt
                                    // after any failure or error response.
                                    snapshotFile.delete(); // 上传成功后删除本地文件
                                    Logger.e("uploadSnapshotCallback",
                                            "MainActivity uploadSnapshotCallback onSuccess ------>" + jsonObject.toString());
                                }

                                @Override
                                public void onFailure(Exception error, String msg) {
                                    Logger.e("uploadSnapshotCallback",
                                            "MainActivity uploadSnapshotCallback onFailure ------>" + msg);
                                }

                                @Override
                                public void onResultError(int errorCode, String errorMsg) {
                                    Logger.e("uploadSnapshotCallback",
                                            "MainActivity uploadSnapshotCallback onResultError ------>" + errorMsg);
                                }

                            }, JSONObject.class);

                            LinkedHashMap<String, String> values = new LinkedHashMap<>();
                            values.put("OrderId", orderId);
                            values.put("SignInfo", signInfo);
                            values.put("ClientVer", Tool.getVersionCode());

                            http.doSendByUploadImage(URLs.UPLOAD_ORDER_SNAPSHOT, values, snapshotFile, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
    /**
     * Shows the "mine" badge from local data at once, then shows it again when the remote
     * message-center load succeeds. Errors and failures leave the local result in place.
     */
    private void getMsgListData() {
        (new NewsMessageCenterUtils(this)).loadRemoteMessageCenterData(new NewsMessageCenterUtils.ILoadMessageCallBack() {
            @Override
            public void onSucess() {
                setMinePrompt();

            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {

            }

            @Override
            public void onFailure() {

            }
        });
        setMinePrompt();

    }

    /**
     * 在线顾问可用时“我的”不显示小红点；否则有未读的新消息时才显示小红点
     */
    public void setMinePrompt() {
        // isOnlineCounselorUsable comes from refreshOnlineCounselorVisibility; until that first
        // runs in onCreate it is false, so earlier calls use the unread count.
        if (isOnlineCounselorUsable) {
            layout_menu.setShowMineNewMsg(false);

        } else {
            int unReadNewsMessageCount = NewsMessageCenterImpl.getInstance(this).getUnReadNewsMessageCount();
            if (unReadNewsMessageCount > 0) {
                layout_menu.setShowMineNewMsg(true);
            } else {
                layout_menu.setShowMineNewMsg(false);
            }
        }
    }

    @Subscriber(tag = "MessageCenter_EventTag")
    private void onMessageCenterSub(String tag) {
        // Recomputes the badge whenever the message center signals a change.
        setMinePrompt();
    }

    // 网络状态回调
    Object networkCallback;

    /**
     * The callback is created only on API 24+; below that networkCallback stays null, and both
     * changeNetworkState and onDestroy check the version first. onAvailable maps the active
     * network to a type: none or disconnected is 0, mobile 1, Wi-Fi 2, anything else 10. The type
     * is stored in NetworkUtil.CURRENT_CONNECTIVITY_TYPE and posted on the event bus, and
     * onNetworkConnectivityChanged then reconnects IM for any non-zero type.
     */
    @TargetApi(24)
    private void initNetWorkCallBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // 获取当前的手机通信网络
                    Logger.i(LOG_TAG, "@@ 网络权限操作 changeNetworkState -> onAvailable networkInfo = " + networkInfo);
                    if (networkInfo == null || !networkInfo.isConnected()) {
                        NetworkUtil.CURRENT_CONNECTIVITY_TYPE = 0;
                        Logger.e(LOG_TAG,
                                "@@ Network unavailable");
                        EventBus.getDefault()
                                .post(0,
                                        "OnNetworkConnectivityChanged");
                    } else {
                        int type;
                        if (networkInfo.getType() ==
                                ConnectivityManager.TYPE_MOBILE) {
                            type = 1;
                        } else if (networkInfo.getType() ==
                                ConnectivityManager.TYPE_WIFI) {
                            type = 2;
                        } else {
                            type = 10;
                        }
                        NetworkUtil.CURRENT_CONNECTIVITY_TYPE =
                                type;
                        Logger.i(LOG_TAG,
                                "@@ Network connected type=" + type);
                        EventBus.getDefault()
                                .post(type,
                                        "OnNetworkConnectivityChanged");

                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // 获取当前的手机通信网络
                    // Any lost network sets the type to 0 and posts it, even if another network is
                    // still active.
                    NetworkUtil.CURRENT_CONNECTIVITY_TYPE = 0;
                    Logger.i(LOG_TAG, "@@ 网络权限操作 changeNetworkState -> onLost networkInfo = " + networkInfo);
                    EventBus.getDefault()
                            .post(0,
                                    "OnNetworkConnectivityChanged");
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    // onLosing only logs; it changes no state and posts no event.
                    super.onLosing(network, maxMsToLive);
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); // 获取当前的手机通信网络
                    Logger.i(LOG_TAG, "@@ 网络权限操作 changeNetworkState -> onLosing networkInfo = " + networkInfo
                            + ", maxMsToLive=" + maxMsToLive);
                }

            };
        }
    }

    /**
     * The request code EasyPermissions hands back to onPermissionsGranted; only this code triggers
     * the network and IM setup there.
     */
    private static final int REQUESTCODE_CHANGE_NETWORK = 150;//网络操作的权限申请请求码

    /**
     * From API 23 on, all five permissions must be held before the network callback is registered
     * and IM starts. If any is missing, the dialog is shown and the work waits for the permission
     * callbacks. Below API 23, IM starts directly and no callback is registered.
     */
    private void requestNetwork() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(MainActivity.this, perms)) {//有权限
                Logger.i(LOG_TAG, "@@ 网络权限操作 requestNetwork 有权限");
                //网络权限相关操作
                changeNetworkState();
                InterAgentUtil.initInterInterface(this);
                IMHelper.initIMSDK();
            } else {//请求权限
                Logger.i(LOG_TAG, "@@ 网络权限操作 requestNetwork 无权限");
                EasyPermissions.requestPermissions(this, "\"示例应用\"需要使用设备的相关权限，是否允许？", REQUESTCODE_CHANGE_NETWORK, perms);
            }
        } else {
            InterAgentUtil.initInterInterface(this);
            IMHelper.initIMSDK();
        }
    }

    /**
     * 更改网络状态
     */
    private void changeNetworkState() {
        // Unregisters first so that repeated calls, such as a grant after an earlier registration,
        // do not leave two registrations. The error from unregistering a never-registered callback
        // is ignored. An empty NetworkRequest matches default networks.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (networkCallback != null) {
                    try {
                        connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
                    } catch (Exception ep) {
                    }
                }
                connectivityManager.requestNetwork(new NetworkRequest.Builder().build(),
                        (ConnectivityManager.NetworkCallback) networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions splits the result and calls onPermissionsGranted and onPermissionsDenied
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.i(LOG_TAG, "@@ 网络权限操作 onPermissionsGranted requestCode=" + requestCode + ", perms=" + perms);
        super.onPermissionsGranted(requestCode, perms);
        // Reacts to two permissions within the granted subset: CHANGE_NETWORK_STATE registers the
        // network callback, and READ_PHONE_STATE starts IM. READ_PHONE_STATE lands in either this
        // list or the denied list, so IM starts once in either case.
        switch (requestCode) {
            case REQUESTCODE_CHANGE_NETWORK://网络权限
                for (String p : perms) {
                    if (TextUtils.equals(Manifest.permission.CHANGE_NETWORK_STATE, p)) {
                        changeNetworkState();
                    }
                    if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, p)) {
                        InterAgentUtil.initInterInterface(this);
                        IMHelper.initIMSDK();
                    }
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger.i(LOG_TAG, "@@ 网络权限操作 onPermissionsDenied requestCode=" + requestCode + ", perms=" + perms);
        super.onPermissionsDenied(requestCode, perms);
        // IM starts even when READ_PHONE_STATE is refused, so it is never left uninitialised after
        // the dialog.
        for (String p : perms) {
            if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, p)) {
                InterAgentUtil.initInterInterface(this);
                IMHelper.initIMSDK();
                break;
            }
        }
    }

    @Subscriber(tag = "OnNetworkConnectivityChanged")
    public void onNetworkConnectivityChanged(int networkType) {
        // Type 0 means no connection, so there is nothing to reconnect to; any other type
        // reconnects IM when a device id is cached.
        if (networkType != 0) {
            if (!TextUtils.isEmpty(DeviceUtil.getCachePhoneImei())) {
                // 执行IM重连
                IMHelper.reconnect();
            }
        }
    }

    @Override
    public void setPageInfo() {
        // Fills the page bean with the stored city and user ids; either may be absent from
        // preferences.
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }

    /**
     * 网络检测回调列表
     */
    private List<RESTCallBack> doCheckNetWorkWithHttpsCallBackList;

    /**
     * Runs every probe task on its own single thread; onDestroy cancels it, which drops probes
     * that have not yet fired.
     */
    private Timer checkNetWorkTimer;

    /**
     * Runs only when the "CheckNetWorkURLs" config is set and the device is connected. The config
     * is a JSON array of {type, url, md5}. Each entry with both type and url is scheduled 10000 +
     * 100·i ms after launch, where i counts every entry, skipped ones included; entries 0, 1 and 2
     * fire at 10.0 s, 10.1 s and 10.2 s. Type "1" sends a GET; type "2" downloads to the cache's
     * temp folder for an MD5 check. Other types do nothing.
     */
    private void doCheckNetWorkWithHttps() {
        String CheckNetWorkURLs = Tool.getBaseConfig("CheckNetWorkURLs");
        if (!TextUtils.isEmpty(CheckNetWorkURLs) && NetworkUtil.isNetworkConnected(MainActivity.this)) {
            try {
                JSONArray array = new JSONArray(CheckNetWorkURLs);
                if (array != null && array.length() > 0) {
                    doCheckNetWorkWithHttpsCallBackList = new ArrayList<>();
                    int delay = 10000;
                    Timer timer = new Timer();
                    checkNetWorkTimer = timer;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        final String type = object.optString("type");
                        final String url = object.optString("url");
                        final String md5 = object.optString("md5");
                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (type.equals("1")) {
                                        CheckNetWorkByAccessWithHttpsCallBack callback = new CheckNetWorkByAccessWithHttpsCallBack(url);
                                        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(MaiCheApplication.mApp,
                                                callback, JSONObject.class);
                                        // Each callback is kept in the list for the activity's
                                        // lifetime; the list is replaced on every call.
                                        doCheckNetWorkWithHttpsCallBackList.add(callback);
                                        LinkedHashMap<String, String> params = new LinkedHashMap<>();
                                        http.doSend(url, params, RESTHttp.HttpMethod.GET, false);
                                    } else if (type.equals("2")) {
                                        String path = AppUtils.getCacheDir(MaiCheApplication.mApp) + "/temp/";
                                        String fileName = null;
                                        // When the URL contains "/", the name is its last segment;
                                        // for a URL ending in /f.bin it is "f.bin". A URL ending
                                        // in "/" gives an empty name, which the next check
                                        // replaces with a generated "download_<millis>.tmp".
                                        if (url.contains("/") && url.length() > url.lastIndexOf("/")) {
                                            fileName = url.substring(url.lastIndexOf("/") + 1);
                                        }
                                        if (TextUtils.isEmpty(fileName)) {
                                            fileName = "download_" + System.currentTimeMillis() + ".tmp";
                                        }
                                        CheckNetWorkByDownloadWithHttpsCallBack callback = new CheckNetWorkByDownloadWithHttpsCallBack(url,
                                                md5);
                                        RESTHttp<File> http = new RESTHttp<File>(MaiCheApplication.mApp, callback,
                                                File.class);
                                        doCheckNetWorkWithHttpsCallBackList.add(callback);
                                        http.doSendByDownloadFile(url, path, fileName, false);
                                    }
                                }
                            }, delay + 100 * i);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the connection type and server time when the callback is built, just before its
     * request is sent. Only onFailure reports; a server error response is only logged.
     */
    class CheckNetWorkByAccessWithHttpsCallBack extends RESTCallBack<JSONObject> {
        String url;
        String netWorkType;
        String testTime;


        public CheckNetWorkByAccessWithHttpsCallBack(String url) {
            this.url = url;
            testTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date
                    (ServerTimeUtil.getServerTime()));
            // Connection types 1 and 2 are kept as text, and any other value is reported as "0".
            switch (NetworkUtil.getNetWorkConnectedType(MaiCheApplication.mApp)) {
                case 1:
                    netWorkType = "1";
                    break;
                case 2:
                    netWorkType = "2";
                    break;
                default:
                    netWorkType = "0";
                    break;
            }
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            Logger.i(LOG_TAG + ".CheckNetWorkByAccessWithHttpsCallBack", "@@ onSuccess json=" + jsonObject);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.i(LOG_TAG + ".CheckNetWorkByAccessWithHttpsCallBack", "@@ onFailure msg=" + msg);
            //上报异常
            reportNetworkWithHttps(url, netWorkType, testTime);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.i(LOG_TAG + ".CheckNetWorkByAccessWithHttpsCallBack", "@@ onResultError errorMsg=" + errorMsg);
        }
    }

    /**
     * After a successful download, the file's MD5 is compared with the expected value, ignoring
     * case. The probe is reported when either hash is null or they differ. A transport failure is
     * reported too, but a server error response is only logged.
     */
    class CheckNetWorkByDownloadWithHttpsCallBack extends RESTCallBack<File> {
        String url;
        String md5;
        String netWorkType;
        String testTime;

        public CheckNetWorkByDownloadWithHttpsCallBack(String url, String md5) {
            this.url = url;
            this.md5 = md5;
            testTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date
                    (ServerTimeUtil.getServerTime()));
            switch (NetworkUtil.getNetWorkConnectedType(MaiCheApplication.mApp)) {
                case 1:
                    netWorkType = "1";
                    break;
                case 2:
                    netWorkType = "2";
                    break;
                default:
                    netWorkType = "0";
                    break;
            }
        }

        @Override
        public void onSuccess(File file) {
            Logger.i(LOG_TAG + ".CheckNetWorkByDownloadWithHttpsCallBack", "@@ onSuccess file=" + file);
            try {
                String md52 = SecurityUtil.getFileMD5(file.getPath());
                Logger.i(LOG_TAG + ".CheckNetWorkByDownloadWithHttpsCallBack", "@@ onSuccess md5 =" + md5);
                Logger.i(LOG_TAG + ".CheckNetWorkByDownloadWithHttpsCallBack", "@@ onSuccess md52=" + md52);
                if (md5 == null || md52 == null || !TextUtils.equals(md5.toLowerCase(), md52.toLowerCase())) {
                    reportNetworkWithHttps(url, netWorkType, testTime);

                }
                // The temp file is removed once checked, whether the hashes matched or not. If
                // hashing throws, the delete is skipped.
                file.delete();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.i(LOG_TAG + ".CheckNetWorkByDownloadWithHttpsCallBack", "@@ onFailure msg=" + msg);
            reportNetworkWithHttps(url, netWorkType, testTime);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.i(LOG_TAG + ".CheckNetWorkByDownloadWithHttpsCallBack", "@@ onResultError errorMsg=" + errorMsg);
        }
    }

    /**
     * 网络质量上报回调
     */
    private RESTCallBack<JSONObject> reportNetworkWithHttpsCallBack = new
            RESTCallBack<JSONObject>() {


                // Report outcomes are only logged; a failed report is not retried.
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Logger.i(LOG_TAG + ".reportNetworkWithHttpsCallBack", "@@ onSuccess jsonObject=" + jsonObject);
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    Logger.i(LOG_TAG + ".reportNetworkWithHttpsCallBack", "@@ onFailure msg=" + msg);
                }

                @Override
                public void onResultError(int errorCode, String errorMsg) {
                    Logger.i(LOG_TAG + ".reportNetworkWithHttpsCallBack", "@@ onResultError errorMsg=" + errorMsg);
                }
            };

    /**
     * Each failed probe sends one POST carrying its URL, connection type and test time. It also
     * includes client version, stored city name, last known coordinates from LocationTool, device
     * id, SDK level and SIM operator. The coordinates are concatenated with "" into text, whatever
     * values LocationTool holds.
     */
    private void reportNetworkWithHttps(String url, String netWorkType, String testTime) {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(MainActivity.this,
                reportNetworkWithHttpsCallBack, JSONObject.class);
        String CityName = PreferenceTool.get("CITY_NAME");
        String Longitude = "" + LocationTool.getInstantce(MaiCheApplication.mApp).lastLongitude;
        String Latitude = "" + LocationTool.getInstantce(MaiCheApplication.mApp).lastLatitude;
        String DeviceId = DeviceUtil.getPhoneImei(MaiCheApplication.mApp);
        String OS_VERSION = Build.VERSION.SDK_INT + "";
        String SimOperatorName = DeviceUtil.getSimOperatorName(MaiCheApplication.mApp);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ClientVer", Tool.getVersionCode());
        params.put("CityName", CityName);
        params.put("Longitude", Longitude);
        params.put("Latitude", Latitude);
        params.put("DeviceId", DeviceId);
        params.put("OS_VERSION", OS_VERSION);
        params.put("SimOperatorName", SimOperatorName);
        params.put("NetWorkType", netWorkType);
        params.put("URL", url);
        params.put("TestTime", testTime);
        http.doSend(URLs.ReportNetwork_URL, params, RESTHttp.HttpMethod.POST, false);
    }
}
