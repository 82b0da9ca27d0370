/*
 * Builds the account tab: a header that switches between logged-in and logged-out layouts, gift,
 * coupon and score counts fetched from the server, a list of favorites (cached copy first, then
 * remote) or of recently viewed cars, an unread message badge, and a scroll-driven title effect.
 * onCreateView registers with EventBus and reads the login flag. onActivityCreated then runs
 * initView, loadUserInfo and loadCHData, and onRefresh and the login and logout events repeat that
 * sequence. The shared isLogin flag decides every branch. The measured positions used by
 * onScrollChanged are cached in fields that initView clears, so each header rebuild is measured
 * afresh.
 */
package com.mivanix.maiche.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MessageCenterActivity;
import com.mivanix.maiche.activity.SettingActivity;
import com.mivanix.maiche.activity.ShareActivity;
import com.mivanix.maiche.activity.UserInfoActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.response.MyFavoriteBean;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.impl.RecentViewCarImpl;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.NewsMessageCenterUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.CCPhoneView;
import com.mivanix.maiche.view.CollectionRecentBrowseView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Views annotated with clickEventSource are the ones whose ids onClick handles; the unannotated
 * views are used directly in initView, so they must already be bound when onActivityCreated runs.
 */
@ViewContainer(useIoc = true)
public class MineFragment extends BaseMaiCheFragment implements View.OnClickListener, ViewTreeObserver.OnScrollChangedListener {
    private final String LOG_TAG = "MineFragment ";

    private CCPhoneView ccPhoneView;
    private RelativeLayout layout_statusBar;
    @ViewComponent(clickEventSource = true, id = R.id.layout_mine_message_center)
    private RelativeLayout layout_mine_message_center;
    private CollectionRecentBrowseView collectionRecentBrowseView;

    private LinearLayout layout_userinfo_no_login;
    private LinearLayout layout_userinfo_login;

    /**
     * Mirrors the "isLogin" preference, read in onCreateView and onRefresh and set by the login
     * and logout events; it picks the header layout in initView, the first switch in onClick and
     * the favorites-or-history choice in loadCHData.
     */
    private boolean isLogin = false;

    @ViewComponent(clickEventSource = true, id = R.id.tv_login_or_register)
    private TextView tv_login_or_register;
    @ViewComponent(clickEventSource = true, id = R.id.tv_account_management)
    private TextView tv_account_management;
    private TextView tv_mine_login_name;
    private TextView tv_mine_login_phonenum;

    private RelativeLayout title1;
    private ScrollView mine_scrollview;
    private RelativeLayout layout_statusBarAndTitle;

    private View title_bottom_line;

    private TextView titleMine_textView;
    private TextView title_textView;

    /**
     * Its height minus the status-bar-and-title height is the scroll range over which the fade and
     * the name movement in onScrollChanged happen.
     */
    private LinearLayout layout_mine_userinfo;
    // floating copy of the user name that moves into the title while scrolling
    private TextView fly_textView;

    private TextView tv_mine_gift_content;
    private TextView tv_mine_coupon_content;
    private TextView tv_mine_integral_content;


    @ViewComponent(clickEventSource = true, id = R.id.layout_mine_recommend)
    private RelativeLayout mFriendRecommend;
    @ViewComponent(clickEventSource = true, id = R.id.layout_setting_feedback)
    private RelativeLayout layoutFeedback;
    private RelativeLayout layout_mine;
    @ViewComponent(clickEventSource = true, id = R.id.layout_mine_buyCarGuide)
    private RelativeLayout layout_mine_buyCarGuide;
    @ViewComponent(clickEventSource = true, id = R.id.layout_mine_gift)
    private RelativeLayout layout_mine_gift;
    @ViewComponent(clickEventSource = true, id = R.id.layout_mine_coupon)
    private RelativeLayout layout_mine_coupon;
    @ViewComponent(clickEventSource = true, id = R.id.layout_mine_integral)
    private RelativeLayout layout_mine_integral;
    @ViewComponent(clickEventSource = true, id = R.id.layout_mine_setting)
    private LinearLayout  layout_mine_setting;

    private List<CarSeriesBean> recentViewCarList;
    private ArrayList<MyFavoriteBean> myFavoriteBeanList;

    private View title;

    /**
     * Set in initView from the screen width; see the worked value there.
     */
    private int real_w;
    private LayoutInflater inflaterView;

    private int OPEN_USERCAR_SERVICE = 1;
    private int CLOSE_USERCAR_SERVICE = 2;
    private int NOT_USERCAR_SERVICE = 0;
    private int STATUS_USERCAR_SERVICE = -1;
    private OrderImpl orderImpl;

    private RecentViewCarImpl recentViewCarImpl;
    private TextView tv_message_dot;  // unread message badge

    /**
     * Window position of title_textView, measured lazily on scroll and reset to null by initView
     * so a rebuilt header is measured again.
     */
    private int[] titlePosition;
    /**
     * Vertical distance from the top of the user info block to the name label, measured once on
     * scroll while it is still 0.
     */
    private int spaceFromUserNameToLoginLayout;
    /**
     * Divisor for the horizontal interpolation in onScrollChanged, derived once from the two
     * values above and flyDist.
     */
    private int userNameTop;
    // on API < 19 the status bar height is subtracted from window positions
    int subStatusHeight;
    /**
     * Scroll offset in pixels up to which the real name label stays visible; it is also subtracted
     * when deriving userNameTop.
     */
    private int flyDist = 6;

    /**
     * Last computed opacity, 0 to 255, shared by the title bottom line and the logged-out title
     * text.
     */
    private int alpha = 0;
    /**
     * Resolved from config in initView and used by both onClick and onLoginSub for the score
     * entry, so those paths rely on initView having run first.
     */
    private String integralH5URL;

    @Override
    public void setPageInfo() {
    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }

    /**
     * Registering here pairs with the unregister in onDestroyView; the singletons get the
     * application context, and only inflation happens here because the views are first used in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        orderImpl = OrderImpl.getInstance(MaiCheApplication.mApp);
        recentViewCarImpl = RecentViewCarImpl.getInstance(MaiCheApplication.mApp);
        isLogin = PreferenceTool.get("isLogin", false);

        inflaterView = inflater;

        View v = inflater.inflate(R.layout.fragment_mine, container, false);
        return v;
    }

    /**
     * initView must come before the loads: they write into the views, and setUsernameAndPhone uses
     * subStatusHeight, which initView sets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadUserInfo();
        loadCHData();
    }

    /**
     * The scroll listener is removed while the scroll view still exists; EventBus is unregistered
     * so events stop reaching the torn-down views.
     */
    @Override
    public void onDestroyView() {
        mine_scrollview.getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * initial the View
     */
    private void initView() {
        setStatusBar(getMaiCheActivity(), layout_statusBar);

        // The third argument is the fallback used when the "Menu_Score" key has no configured
        // value.
        integralH5URL = ConfigUtil.getConfig(MaiCheApplication.mApp, "Menu_Score", "https://i.m.carmall.example/score",
                OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
        // From API 19 on, title1 is made 74dp plus the status bar height tall and subStatusHeight
        // is 0; below that, subStatusHeight holds the status bar height so later window positions
        // are shifted up by it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            ViewGroup.LayoutParams layoutParams = title1.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.margin_74dp) + DeviceUtil.getStatusBarHeight(getMaiCheActivity());
            title1.setLayoutParams(layoutParams);
            subStatusHeight = 0;
        } else {
            subStatusHeight = DeviceUtil.getStatusBarHeight(getMaiCheActivity());
        }

        if(isLogin) {
            layout_userinfo_no_login.setVisibility(View.GONE);
            layout_userinfo_login.setVisibility(View.VISIBLE);
            tv_account_management.setVisibility(View.VISIBLE);
            tv_mine_gift_content.setVisibility(View.VISIBLE);
            tv_mine_coupon_content.setVisibility(View.VISIBLE);
            tv_mine_integral_content.setVisibility(View.VISIBLE);

            setUsernameAndPhone();
        } else {
            layout_userinfo_no_login.setVisibility(View.VISIBLE);
            layout_userinfo_login.setVisibility(View.GONE);
            tv_account_management.setVisibility(View.GONE);
            tv_mine_gift_content.setVisibility(View.GONE);
            tv_mine_coupon_content.setVisibility(View.GONE);
            tv_mine_integral_content.setVisibility(View.GONE);
            fly_textView.setVisibility(View.INVISIBLE);
            title_textView.setVisibility(View.INVISIBLE);
            titleMine_textView.setText("\u6211\u7684");
            titleMine_textView.setTextColor(Color.argb(0,52,52,52));
            titleMine_textView.setVisibility(View.VISIBLE);
        }

        ccPhoneView.setSource("\u6211\u7684Tab");

        int ScreenWidth = DeviceUtil.getScreenWidth(MaiCheApplication.mApp);
        // Two sevenths of the screen width after removing 65dp; for example, a 1080px screen where
        // dip2px returns 195 gives (1080 - 195) * 2 / 7 = 252.
        real_w = (ScreenWidth - DeviceUtil.dip2px(MaiCheApplication.mApp, 65)) * 2 / 7;

        collectionRecentBrowseView.setInitData(recentViewCarImpl);

        // Removing before adding keeps one registration even though initView runs again on login,
        // logout and refresh; the three cached measurements are cleared in between so the next
        // scroll event re-measures the new header.
        mine_scrollview.getViewTreeObserver().removeOnScrollChangedListener(this);
        titlePosition = null;
        spaceFromUserNameToLoginLayout = 0;
        userNameTop = 0;
        mine_scrollview.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    /**
     * Hides the fixed title label, copies the stored name into the title, floating and label views
     * only when both name and phone are non-empty, then places the floating copy exactly over the
     * label. It is called from initView, the user info callback and the update event.
     */
    private void setUsernameAndPhone() {
        titleMine_textView.setVisibility(View.GONE);
        String name = PreferenceTool.get("UserName");
        String phone = PreferenceTool.get("UserPhone");
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
            title_textView.setText(name);
            fly_textView.setText(name);
            tv_mine_login_name.setVisibility(View.VISIBLE);
            tv_mine_login_name.setText(name);
            tv_mine_login_phonenum.setText(phone);
        }

        // place the floating name over the user name label
        int[] userNamePositionInit = new int[2];
        tv_mine_login_name.getLocationInWindow(userNamePositionInit);
        // The same status-bar correction is applied as in onScrollChanged, so margins set here and
        // there are in one coordinate frame.
        userNamePositionInit[1] = userNamePositionInit[1] - subStatusHeight;
        RelativeLayout.LayoutParams lpInit = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
        lpInit.topMargin = userNamePositionInit[1];
        lpInit.leftMargin = userNamePositionInit[0];
        fly_textView.setLayoutParams(lpInit);
        // The copy stays hidden until a scroll moves it off the label.
        fly_textView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only a logged-in user is queried; the GET request carries the client version and its result
     * goes to loadUserInfoCallBack.
     */
    private void loadUserInfo() {
        if (isLogin) {
            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), loadUserInfoCallBack);
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.GetUserInfo_URL, params, RESTHttp.HttpMethod.GET, true);
        }
    }

    /**
     * Shows favorites when logged in, otherwise the recent history.
     */
    private void loadCHData() {
        // The cached favorites are read synchronously and shown at once; the remote request then
        // replaces them when its callback arrives.
        if (isLogin) {
            loadlocalMyCollectionInfo();
            loadRemoteMyCollectionInfo();
        } else {
            collectionRecentBrowseView.showHistory();
        }
    }

    private void loadRecentHistory() {
        recentViewCarList = recentViewCarImpl.getRecentViewCarList();
    }

    /**
     * The cache key pairs the favorites URL with the stored UserId, so each user has a separate
     * entry; a null or empty cached array falls back to the history list.
     */
    public void loadlocalMyCollectionInfo() {
        String[] key = {URLs.MY_FAVORITE_URL, PreferenceTool.get("UserId")};
        MyFavoriteBean[] responseInfo = CacheUtil.getCache(MaiCheApplication.mApp, key, MyFavoriteBean[].class);

        if (responseInfo == null) {
            collectionRecentBrowseView.showHistory();
        } else {
            myFavoriteBeanList = new ArrayList<>(Arrays.asList(responseInfo));
            if (responseInfo != null && responseInfo.length > 0) {
                if (myFavoriteBeanList != null && myFavoriteBeanList.size() > 0) {
                    collectionRecentBrowseView.showCollection(myFavoriteBeanList);
                } else {
                    collectionRecentBrowseView.showHistory();
                }
            } else {
                collectionRecentBrowseView.showHistory();
            }
        }
    }

    /**
     * The response is parsed as MyFavoriteBean[] and handled by loadRemoteDataCallBack, which also
     * rewrites the cache read by loadlocalMyCollectionInfo.
     */
    public void loadRemoteMyCollectionInfo() {

        RESTHttp<MyFavoriteBean[]> http = new RESTHttp<MyFavoriteBean[]>(getMaiCheActivity(), loadRemoteDataCallBack, MyFavoriteBean[].class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("ClientVer", Tool.getVersionCode());

        http.doSend(URLs.MY_FAVORITE_URL,
                params, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * The flag is set before initView because initView branches on it; scrolling to the top
     * restarts the header animation from offset 0.
     */
    private void updateViewWhenLogin() {
        isLogin = true;
        initView();
        mine_scrollview.smoothScrollTo(0, 0);
        loadUserInfo();
        loadCHData();
    }

    /**
     * The favorites cache is deleted under the UserId currently stored in preferences; loadCHData
     * then shows history because isLogin is already false.
     */
    private void updateViewWhenLogout() {
        isLogin = false;
        mine_scrollview.smoothScrollTo(0, 0);
        initView();
        String[] key = {URLs.MY_FAVORITE_URL, PreferenceTool.get("UserId")};
        CacheUtil.deleteCache(MaiCheApplication.mApp, key, MyFavoriteBean[].class);
        loadCHData();
    }


    /**
     * @param callBackTag id of the view that asked for the login
     */
    @Subscriber(tag = "login_EventTag")
    private void onLoginSub(String callBackTag) {
        updateViewWhenLogin();
        if (!TextUtils.isEmpty(callBackTag)) {
            int id = Tool.parseInt(callBackTag);
            if (id > 0) {
                if (id == R.id.layout_mine_gift) {
                    Intent intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
                    intent.putExtra("titleText", getResources().getString(R.string.mine_my_gift));
                    String MYGIFT_URL = ConfigUtil.getConfig(MaiCheApplication.mApp, "MYGIFT_URL", "https://h5.carmall.example/gift/MyGift.aspx",
                            OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());

                    intent.putExtra("url", MYGIFT_URL);
                    startActivity(intent);
                }
                if (id == R.id.layout_mine_coupon) {
                    Intent intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
                    intent.putExtra("titleText", getResources().getString(R.string.mine_my_coupon));
                    String MyCoupon_URL = ConfigUtil.getConfig(MaiCheApplication.mApp, "MyCoupon_URL", "https://i.m.carmall.example/coupon/couponlist.aspx?source=app",
                            OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
                    intent.putExtra("url", MyCoupon_URL);
                    startActivity(intent);
                }

                if (id == R.id.layout_mine_integral) {
                    Tool.showActivityByURI(getMaiCheActivity(),integralH5URL);
                }
            }
        }
    }

    /**
     * Re-reads the name and phone from preferences and repositions the floating copy.
     */
    @Subscriber(tag = "UpdateUserInfo_EventTag")
    private void onUpdateUserInfoByEvent(String arg) {
        setUsernameAndPhone();
    }

    @Subscriber(tag = "logout_EventTag")
    private void onLogoutSub(String tag) {
        updateViewWhenLogout();
    }

    /**
     * Reloads either favorites or history depending on the current login state.
     */
    @Subscriber(tag = "ChangeMyFavorites_Event")
    private void onDeleteMyFavoritesEvent(int arg) {
        loadCHData();
    }

    /**
     * Only a tab flag of 1 triggers a reload; any other value leaves the shown list untouched.
     */
    @Subscriber(tag = "ChangeRecentHistory_Event")
    private void onChangeRecentHistory(int arg) {
        if (collectionRecentBrowseView.getClickTabFlag() == 1) {
            collectionRecentBrowseView.showHistory();
        }
    }

    /**
     * Recounts unread messages from the local store and updates the badge.
     */
    @Subscriber(tag = "MessageCenter_EventTag")
    private void onMessageCenterSub(String tag) {
        loadUnReadMessageCount();
    }

    /**
     * Fast repeat clicks are dropped after the base handler runs. The first switch depends on
     * login state and the second handles entries open to everyone; their id sets do not overlap,
     * so at most one switch acts on a click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (Tool.isFastDoubleClick()) {
            return;
        }
        if (isLogin) {
            switch (v.getId()) {
                case R.id.tv_account_management:
                    Intent intent = new Intent(getMaiCheActivity(), UserInfoActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.layout_mine_gift:
                    intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
                    intent.putExtra("titleText", getResources().getString(R.string.mine_my_gift));
                    String MYGIFT_URL = ConfigUtil.getConfig(MaiCheApplication.mApp, "MYGIFT_URL", "https://h5.carmall.example/gift/MyGift.aspx",
                            OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
                    intent.putExtra("url", MYGIFT_URL);
                    startActivity(intent);
                    break;
                case R.id.layout_mine_coupon:
                    intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
                    intent.putExtra("titleText", getResources().getString(R.string.mine_my_coupon));
                    String MyCoupon_URL = ConfigUtil.getConfig(MaiCheApplication.mApp, "MyCoupon_URL", "https://i.m.carmall.example/coupon/couponlist.aspx?source=app",
                            OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());

                    intent.putExtra("url", MyCoupon_URL);
                    startActivity(intent);
                    break;
                case R.id.layout_mine_integral:
                    Tool.showActivityByURI(getMaiCheActivity(),integralH5URL);
                    break;
                default:
                    break;
            }
        } else {
            // Logged out, the gift, coupon and score entries open login instead, and onLoginSub
            // continues to the requested page after the login event arrives.
            switch (v.getId()) {
                case R.id.tv_login_or_register:
                    Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
                    intent.putExtra("fromPage", 1);
                    getMaiCheActivity().startActivity(intent);
                    break;
                case R.id.layout_mine_gift:
                case R.id.layout_mine_coupon:
                case R.id.layout_mine_integral:
                    // log in first, then continue with the clicked entry
                    intent = new Intent(getMaiCheActivity(), LoginActivity.class);
                    // The id is sent as a string and parsed back with Tool.parseInt in onLoginSub.
                    intent.putExtra("callBackTag", v.getId() + "");
                    intent.putExtra("fromPage", 1);
                    getMaiCheActivity().startActivity(intent);
                    break;
                default:
                    break;
            }
        }

        switch (v.getId()) {
            case R.id.layout_mine_message_center:
                Intent intent = new Intent(getMaiCheActivity(), MessageCenterActivity.class);
                getMaiCheActivity().startActivity(intent);
                // Records a click statistic tagged with this fragment's name after the message
                // center opens.
                StatisticalCollection.onEventEx(getContext(),"noticenter_click",null, CalnenixDC.WTEventType.Click,"MineFragment");
                break;
            case R.id.layout_mine_buyCarGuide:
                String url = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_Help", "https://help.m.carmall.example",
                        OrderImpl.getInstance(getContext()).getConfigDao());
                intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
                intent.putExtra("titleText", getResources().getString(R.string.setting_buy_guide));
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.layout_setting_feedback:
                String url1 = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_Feedback", "https://h5.carmall.example/feedback.aspx",
                        OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
                intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
                intent.putExtra("titleText", getResources().getString(R.string.feedback));
                intent.putExtra("url", url1);
                // The feedback page is opened with pull-to-refresh turned off.
                intent.putExtra("usePullToRefresh",false);
                startActivity(intent);
                break;
            case R.id.layout_mine_recommend:
                // The share screen receives a fixed title, icon, text and link.
                String content = "\u591a\u5bb64S\u5e97\u7ade\u76f8\u62a5\u5e95\u4ef7";
                String webPageUrl = "http://m.carmall.example/app/?apkname=byb12&tracker_u=946_byb12";

                intent = new Intent(getMaiCheActivity(), ShareActivity.class);
                intent.putExtra("Title", "\u4e70\u8f66\u795e\u5668\u3010\u4f18\u9014\u3011\u63a8\u8350\u7ed9\u4f60");

                intent.putExtra("IconResId", R.drawable.logo_share);
                intent.putExtra("Content", content);
                intent.putExtra("LinkURL", webPageUrl);
                startActivity(intent);
                break;
            case R.id.layout_mine_setting:
                intent = new Intent(getMaiCheActivity(), SettingActivity.class);
                getMaiCheActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The login flag is re-read because it may have changed while the tab was away, then the
     * onActivityCreated sequence runs again, plus a message center fetch.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();

        isLogin = PreferenceTool.get("isLogin", false);
        initView();

        loadUserInfo();
        loadCHData();

        loadMessageCenter();
    }


    /**
     * On success the badge is recounted from the updated local store; failures and result errors
     * are ignored, leaving the badge as it was.
     */
    private void loadMessageCenter() {
        final NewsMessageCenterUtils newsMessageCenterUtils = new NewsMessageCenterUtils(getMaiCheActivity());
        newsMessageCenterUtils.loadRemoteMessageCenterData(new NewsMessageCenterUtils.ILoadMessageCallBack() {
            @Override
            public void onSucess() {
                loadUnReadMessageCount();
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * The badge is hidden first and shown only for a positive count, capped at "99+": 7 shows "7",
     * 150 shows "99+", and 0 stays hidden.
     */
    private void loadUnReadMessageCount() {
        tv_message_dot.setVisibility(View.GONE);
        int unreadCount = NewsMessageCenterImpl.getInstance(getMaiCheActivity()).getUnReadNewsMessageCount();
        if (unreadCount > 0) {
            if (unreadCount > 99) {
                tv_message_dot.setText("99+");
            } else {
                tv_message_dot.setText(unreadCount + "");
            }
            tv_message_dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Identity is stored only when id, name and mobile are all non-empty, so a partial response
     * does not overwrite the saved user. Each count shows the raw string when Tool.parseInt makes
     * it positive, otherwise "0": "12" shows "12", "-1" shows "0".
     */
    private RESTCallBack<JSONObject> loadUserInfoCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                String userId = responseInfo.optString("UserId", "");
                String UserName = responseInfo.optString("UserName", "");
                String Mobile = responseInfo.optString("Mobile", "");
                String GiftPackageCount = responseInfo.optString("GiftPackageCount", "");
                String CouponCount = responseInfo.optString("CouponCount", "");
                String Score = responseInfo.optString("Score", "");
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(Mobile) && !TextUtils.isEmpty(UserName)) {
                    PreferenceTool.put("UserId", userId);
                    PreferenceTool.put("UserName", UserName);
                    PreferenceTool.put("UserPhone", Mobile);
                    // The puts are committed before setUsernameAndPhone reads the same keys back.
                    PreferenceTool.commit();

                    setUsernameAndPhone();
                }

                if (Tool.parseInt(GiftPackageCount) > 0) {
                    tv_mine_gift_content.setText("" + GiftPackageCount);
                } else {
                    tv_mine_gift_content.setText("0");
                }
                if (Tool.parseInt(CouponCount) > 0) {
                    tv_mine_coupon_content.setText("" + CouponCount);
                } else {
                    tv_mine_coupon_content.setText("0");
                }
                if (Tool.parseInt(Score) > 0) {
                    tv_mine_integral_content.setText("" + Score);
                } else {
                    tv_mine_integral_content.setText("0");
                }
            }
        }

        // Network failure is logged and shown as a toast; the counts keep their previous text.
        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadUserInfoCallBack.onFailure", msg);
            PopupUtil.showToast(getContext(), msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadUserInfoCallBack.onResultError", errorMsg);
            PopupUtil.showToast(getContext(), errorMsg);
        }
    };

    /**
     * A non-empty response replaces the list, is shown as the collection and is cached under the
     * key loadlocalMyCollectionInfo reads. An empty or null response, a failure or a result error
     * shows history and leaves the cache unchanged, and exceptions are caught and printed.
     */
    private RESTCallBack<MyFavoriteBean[]> loadRemoteDataCallBack = new RESTCallBack<MyFavoriteBean[]>() {
        @Override
        public void onSuccess(MyFavoriteBean[] responseInfo) {
            try {
                if (responseInfo != null && responseInfo.length > 0) {
                    if (myFavoriteBeanList != null) {
                        myFavoriteBeanList.clear();
                    }
                    myFavoriteBeanList = new ArrayList<>(Arrays.asList(responseInfo));
                    if (myFavoriteBeanList != null && myFavoriteBeanList.size() > 0) {
                        collectionRecentBrowseView.showCollection(myFavoriteBeanList);
                    } else {
                        collectionRecentBrowseView.showHistory();
                    }
                    String[] key = {URLs.MY_FAVORITE_URL, PreferenceTool.get("UserId")};
                    CacheUtil.newCache(MaiCheApplication.mApp, key, responseInfo);
                } else {
                    collectionRecentBrowseView.showHistory();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteDataCallBack", msg);
            collectionRecentBrowseView.showHistory();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            collectionRecentBrowseView.showHistory();
        }
    };

    /**
     * Handles the scroll fade and, when logged in, moves the name between three places by offset:
     * the real label up to flyDist, a floating copy interpolated toward the title, and the title
     * itself once the info block has scrolled past.
     */
    @Override
    public void onScrollChanged() {
        // fade in the title bottom line with the scroll offset
        int sy = mine_scrollview.getScrollY();
        int height_statusBarAndTitle = layout_statusBarAndTitle.getHeight();
        if (sy <= 0) {
            alpha = 0;
        } else if (sy > (layout_mine_userinfo.getHeight() - height_statusBarAndTitle) * 0.5) {
            alpha = 255;
        } else {
            alpha = (int) ((new Float(sy) / new Float((layout_mine_userinfo.getHeight() - height_statusBarAndTitle) * 0.5)) * 255);
        }
        title_bottom_line.getBackground().mutate().setAlpha(alpha);

        if (!isLogin) {
            titleMine_textView.setTextColor(Color.argb(alpha, 52, 52, 52));
        }

        if (isLogin) {
            // An x position of 0 means the title had not been placed yet, so it is measured again
            // on the next scroll.
            if (titlePosition == null || titlePosition.length <= 0 || titlePosition[0] <= 0) {
                titlePosition = new int[2];
                title_textView.getLocationInWindow(titlePosition);
                titlePosition[1] = titlePosition[1] - subStatusHeight;
            }

            if (spaceFromUserNameToLoginLayout <= 0) {
                int[] loginlayoutPosition = new int[2];
                layout_mine_userinfo.getLocationInWindow(loginlayoutPosition);
                loginlayoutPosition[1] = loginlayoutPosition[1] - subStatusHeight;

                int[] userNamePosition = new int[2];
                tv_mine_login_name.getLocationInWindow(userNamePosition);
                userNamePosition[1] = userNamePosition[1] - subStatusHeight;

                spaceFromUserNameToLoginLayout = userNamePosition[1] - loginlayoutPosition[1];
            }

            if (userNameTop <= 0) {
                // For example, with a label 150px below the block top, flyDist 6 and a title y of
                // 40, userNameTop = 150 - 6 - 40 = 104.
                userNameTop = spaceFromUserNameToLoginLayout - flyDist - titlePosition[1];
            }

            if (sy > layout_mine_userinfo.getHeight() - height_statusBarAndTitle) {
                // user info scrolled away: show the name in the title
                tv_mine_login_name.setVisibility(View.INVISIBLE);

                title_textView.setVisibility(View.VISIBLE);

                fly_textView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
                // Layout params are reassigned only when the margins differ, avoiding a relayout
                // on every scroll event in this range.
                if (lp.topMargin != titlePosition[1] || lp.leftMargin != titlePosition[0]) {
                    lp.topMargin = titlePosition[1];
                    lp.leftMargin = titlePosition[0];
                    fly_textView.setLayoutParams(lp);
                }
            } else if (sy > flyDist && sy < layout_mine_userinfo.getHeight() - height_statusBarAndTitle) {
                // in between: the floating name moves towards the title
                tv_mine_login_name.setVisibility(View.INVISIBLE);

                int[] userNamePosition = new int[2];
                tv_mine_login_name.getLocationInWindow(userNamePosition);
                userNamePosition[1] = userNamePosition[1] - subStatusHeight;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
                // Once the label has risen to or above the title's y, the copy snaps onto the
                // title and the title text takes over.
                if (titlePosition[1] >= userNamePosition[1]) {
                    lp.topMargin = titlePosition[1];
                    title_textView.setVisibility(View.VISIBLE);
                    lp.leftMargin = titlePosition[0];
                    fly_textView.setLayoutParams(lp);
                    fly_textView.setVisibility(View.INVISIBLE);
                } else {
                    lp.topMargin = userNamePosition[1];
                    title_textView.setVisibility(View.INVISIBLE);
                    // The horizontal offset shrinks in proportion to the remaining vertical gap.
                    // With a title at (300, 40), a label at x 40 and userNameTop 104, a label y of
                    // 144 gives L = 104 * 260 / 104 = 260 (left 40), and a y of 92 gives L = 130
                    // (left 170, halfway).
                    int L = (userNamePosition[1] - titlePosition[1]) * (titlePosition[0] - userNamePosition[0]) / userNameTop;
                    lp.leftMargin = titlePosition[0] - L;
                    fly_textView.setLayoutParams(lp);
                    // avoid flashing the floating name at (0,0) before layout
                    if (lp.topMargin != 0 && lp.leftMargin != 0) {
                        fly_textView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (sy <= flyDist) {
                // near the top: show the original name label
                tv_mine_login_name.setVisibility(View.VISIBLE);

                title_textView.setVisibility(View.INVISIBLE);

                // Near the top, the hidden copy is re-anchored over the label on each scroll
                // event, so the next move starts from the label's current place.
                int[] userNamePosition = new int[2];
                tv_mine_login_name.getLocationInWindow(userNamePosition);
                userNamePosition[1] = userNamePosition[1] - subStatusHeight;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fly_textView.getLayoutParams();
                lp.topMargin = userNamePosition[1];
                lp.leftMargin = userNamePosition[0];
                fly_textView.setLayoutParams(lp);
                fly_textView.setVisibility(View.INVISIBLE);
            }
        }

    }
}
