/*
 * Shows the signed-in user's orders in a pull-to-refresh list, drawing first from the local order
 * store and then syncing from the server. onActivityCreated registers for event-bus messages and
 * sends the server requests, then initView wires the list and shows cached data. Each server
 * callback writes its result through OrderImpl or AdviserImpl and then re-reads the local store to
 * redraw. Per-user preference keys hold the last update time and two config versions, which decide
 * whether the next order request is incremental or full. When logged out or without orders, an
 * empty layout with login and choose-car links and a buying count replaces the list.
 */
package com.mivanix.maiche.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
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
import com.mivanix.maiche.adapter.OrderListAdapter;
import com.mivanix.maiche.bean.AdviserBean;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.AdviserImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.CounselorView;
import com.mivanix.maiche.view.CountView;
import com.mivanix.maiche.view.HuimaicheHeaderLayout;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
public class OrderListFragment extends BaseMaiCheFragment implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {
    /**
     * Tag for Logger in showBuyingCount and the adviser callback; the order callback logs under
     * its own literal tags.
     */
    private final String LOG_TAG = "OrderListFragment";

    @ViewComponent(id = R.id.pull_refresh_order_list)
    private PullToRefreshListView lvOrderList;

    @ViewComponent(id = R.id.order_list_counselorView)
    private CounselorView counselorView;

    @ViewComponent(id = R.id.layout_order_list_empty)
    private RelativeLayout layoutEmpty;

    @ViewComponent(id = R.id.layout_order_list_empty_login)
    private LinearLayout layoutLogin;

    @ViewComponent(id = R.id.tv_order_list_empty_login_go_to, clickEventSource = true)
    private TextView tvGoToLogin;

    @ViewComponent(id = R.id.tv_order_list_empty_choose_car, clickEventSource = true)
    private TextView tvGoToChooseCar;

    /**
     * Has no explicit id but is a click source; its clicks reach the ccOnline_imageView case in
     * onClick.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView ccOnline_imageView;

    /**
     * Set in onCreateView; initView does nothing while it is null.
     */
    private View view;
    /**
     * 状态栏控件布局
     */
    private RelativeLayout layout_statusBar;

    /**
     * Created lazily in initView or loadLocalOrderDatas; showEmptyView calls it without a null
     * check, so it must exist before any empty state is shown.
     */
    private OrderListAdapter orderListAdapter = null;

    private OrderImpl orderImpl;

    /**
     * Each flag is set just before its request is sent and cleared in every callback, so a second
     * refresh while one is pending sends nothing for that request.
     */
    private boolean isLoadingOrder = false, isLoadingAdviser = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration lets the @Subscriber methods below receive tagged posts; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Only sends the requests; their callbacks later use orderImpl and the list view, which
        // initView sets up.
        onRefresh();
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_list, container, true);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs only once both the root view and the hosting activity exist; otherwise the list stays
     * unwired.
     */
    private void initView() {
        if (view != null && getMaiCheActivity() != null) {
            setStatusBar(getMaiCheActivity(), layout_statusBar);
            orderImpl = OrderImpl.getInstance(getMaiCheActivity());
            lvOrderList.setOnItemClickListener(this);
            lvOrderList.setOnRefreshListener(this);
            HuimaicheHeaderLayout huimaicheHeaderLayout = new HuimaicheHeaderLayout(getMaiCheActivity());
            //設置刷新的動畫
            huimaicheHeaderLayout.setDrawable(getResources().getDrawable(R.drawable.anim_car_grey));
            lvOrderList.setHeaderLayout(huimaicheHeaderLayout);
            if (orderListAdapter == null) {
                orderListAdapter = new OrderListAdapter(getMaiCheActivity());
            }
            lvOrderList.setAdapter(orderListAdapter);
            // Shows stored orders and adviser right away, before any server reply arrives.
            loadLocalData();
            String strGoToLogin = getResources().getString(R.string.order_list_empty_login_go_to);
            SpannableString spannableString = new SpannableString(strGoToLogin);
            // The resource text must contain 登录; its two characters span start to start+2 and are
            // tinted. Without it indexOf gives -1.
            int start = strGoToLogin.indexOf("登录");
            int end = start + 2;
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2350ac")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvGoToLogin.setText(spannableString);
        }
    }


    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        loadLocalAdviserInfo();
        loadLocalOrderDatas(true);
    }

    /**
     * Pass false to replace the adapter data without calling notifyDataSetChanged.
     */
    private void loadLocalOrderDatas(boolean isNotifyDataSetChanged) {
        // A missing login flag reads as false, which shows the empty layout with the login link.
        boolean isLogin = PreferenceTool.get("isLogin", false);
        if (!isLogin) {
            showEmptyView(true);
        } else {
            String userId = PreferenceTool.get("UserId", "");
            List<OrderBean> datas = orderImpl.getOrderListWithExt(userId);
            if (datas != null && datas.size() > 0) {
                showDataView();
                if (orderListAdapter == null) {
                    orderListAdapter = new OrderListAdapter(getMaiCheActivity());
                }
                orderListAdapter.setDatas(datas);
                if (isNotifyDataSetChanged) {
                    orderListAdapter.notifyDataSetChanged();
                }
            } else {
                // Logged in but with no stored orders: the empty layout is shown with the login
                // and choose-car links hidden.
                showEmptyView(false);
            }
        }
    }

    /**
     * 加载本地顾问信息
     */
    private void loadLocalAdviserInfo() {
        // The counselor view is filled only when the user has at least one stored order.
        String userId = PreferenceTool.get("UserId", "");
        List<OrderBean> datas = orderImpl.getOrderListWithExt(userId);
        if (datas != null && datas.size() > 0) {
            counselorView.setParamsFromOrderList(PreferenceTool.get("UserId"), this);
        }
    }

    /**
     * 显示EmptyView
     *
     * @param isShowLoginView 是否可以显示登录、去选车界面
     */
    private void showEmptyView(boolean isShowLoginView) {
        // Clearing the adapter keeps a previous user's orders from reappearing after logout.
        orderListAdapter.setDatas(null);
        orderListAdapter.notifyDataSetChanged();
        lvOrderList.setVisibility(View.GONE);
        counselorView.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.VISIBLE);
        layoutLogin.setVisibility(isShowLoginView ? View.VISIBLE : View.GONE);
        // The buying count is refreshed every time the empty layout is shown.
        showBuyingCount();
    }

    /**
     * 显示DataView
     */
    private void showDataView() {
        lvOrderList.setVisibility(View.VISIBLE);
        // Re-reads the adviser so the counselor view matches the orders now shown.
        loadLocalAdviserInfo();
        layoutEmpty.setVisibility(View.GONE);
    }

    /**
     * 加载远程数据
     */
    private void loadServerData() {
        loadServerOrderDatas();
        loadServerAdviserInfo();
    }

    /**
     * 加载服务器订单数据
     */
    private void loadServerOrderDatas() {
        // Skips the whole request while one is pending; nothing is queued.
        if (!isLoadingOrder) {
            Boolean isLogin = PreferenceTool.get("isLogin", false);
            if (isLogin) {
                isLoadingOrder = true;
                RESTHttp<JSONArray> loadRemoveHttp = new RESTHttp<JSONArray>(getMaiCheActivity(), loadServerOrderDataCallBack, JSONArray.class);
                LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
                String userId = PreferenceTool.get("UserId");
                //版本结构控制
                //当前最新的版本号
                String orderStructVersion = ConfigUtil.getConfig(MaiCheApplication.mApp,
                        "OrderStructVersion", "",
                        OrderImpl.getInstance(getActivity()).getConfigDao());
                //加载用户存在本地的版本号
                String userOrderStructVersion = PreferenceTool.get("OrderStructVersion_" + userId, "");
                // Clearing is needed when no structure version is stored for this user or it
                // differs from the config. With config "3" and stored "2", local orders are wiped;
                // with both "3", they are kept.
                boolean isNeedClear;
                if (!TextUtils.isEmpty(userOrderStructVersion)) {
                    if (orderStructVersion.equals(userOrderStructVersion)) {
                        isNeedClear = false;
                    } else {
                        isNeedClear = true;
                    }
                } else {
                    isNeedClear = true;
                }
                if (isNeedClear) {//清除本地数据
                    OrderImpl.getInstance(getActivity()).clearOrderData();
                    // After a wipe the stored time is reset to the same floor value the request
                    // falls back to below, and committed at once.
                    PreferenceTool.put("OrderListLastTime_" + userId, "19000101000000000");
                    PreferenceTool.commit();
                }
                //强制刷新控制
                //当前最新的版本号
                boolean isFoced = false;
                String orderTempVersion = ConfigUtil.getConfig(MaiCheApplication.mApp,
                        "CompulsoryRefreshOrderList", "",
                        OrderImpl.getInstance(getActivity()).getConfigDao());
                //加载用户存在本地的版本号
                String userOrderTempVersion = PreferenceTool.get("UserOrderTempVersion_" + userId, "");
                // Forced when the stored value differs from the config. With both empty nothing is
                // forced; a first login against a non-empty config is.
                if (!userOrderTempVersion.equals(orderTempVersion)) {
                    isFoced = true;
                }
                // An incremental request sends the stored time, converted from yyyy/MM/dd HH:mm:ss
                // to the compact yyyyMMddHHmmssSSS form. A missing time or a forced refresh sends
                // the floor value instead.
                String maxUpdateTime = PreferenceTool.get("OrderListLastTime_" + userId, "");
                if (!TextUtils.isEmpty(maxUpdateTime) && !isFoced) {
                    maxUpdateTime = Tool.formatTimeStr(maxUpdateTime, "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmssSSS");
                } else {
                    maxUpdateTime = "19000101000000000";
                }
                values.put("LastUpdateTime", maxUpdateTime);
                values.put("ClientVer", Tool.getVersionCode());
                loadRemoveHttp.doSend(URLs.GETORDERLIST_URL, values, RESTHttp.HttpMethod.GET, true);
            }
        }
    }

    /**
     * 加载服务器上顾问信息
     */
    private void loadServerAdviserInfo() {
        if (!isLoadingAdviser) {
            if (PreferenceTool.get("isLogin", false)) {
                isLoadingAdviser = true;
                RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), adviserInfoCallBack, JSONObject.class);
                LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
                // The adviser request is keyed by the selected city, not the user.
                values.put("CityId", PreferenceTool.get("CITY_ID"));
                values.put("ClientVer", Tool.getVersionCode());
                http.doSend(URLs.GET_ADVISER_URL, values, RESTHttp.HttpMethod.GET, true);
            }
        }
    }

    private void showBuyingCount() {
        String cityId = PreferenceTool.get("CITY_ID", "");
        // The count comes from a per-city config entry whose value is a JSON string holding
        // BuyingUserCount.
        CommonConfigBean getBuyingUserCountConfig = CommonConfigUtils.getConfig(cityId, CommonConfigType.City, "GetBuyingUserCount");
        String jsonStr = null;
        try {
            if (getBuyingUserCountConfig != null) {
                jsonStr = getBuyingUserCountConfig.getConfigValue();
            }
            CountView tvBuyCount = (CountView) findViewById(R.id.tv_order_list_empty_buy_count);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jObj = new JSONObject(jsonStr);
                if (jObj.has("BuyingUserCount")) {
                    int count = Tool.parseInt(jObj.getString("BuyingUserCount"));
                    // Only a positive count is shown, animated into the resource format. Zero, an
                    // unparsable value, a missing key or an empty config all hide the view.
                    if (count > 0) {
                        String format = getResources().getString(R.string.order_list_empty_tip);
                        tvBuyCount.showNumberWithAnimation(count, format);
                        tvBuyCount.setVisibility(View.VISIBLE);
                    } else {
                        tvBuyCount.setVisibility(View.GONE);
                    }
                } else {
                    tvBuyCount.setVisibility(View.GONE);
                }
            } else {
                tvBuyCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e.toString());
        }
    }

    @Override
    public void onRefresh() {
        // Also the path for the initial load and for pull-down: both server requests go out, each
        // behind its own flag.
        loadServerData();
    }

    private RESTCallBack<JSONArray> loadServerOrderDataCallBack = new RESTCallBack<JSONArray>() {
        @Override
        public void onSuccess(JSONArray Result) {
            // The flag is cleared before parsing, so a parse error cannot block later refreshes.
            isLoadingOrder = false;
            lvOrderList.onRefreshComplete();
            if (Result != null) {
                try {
                    String userId = PreferenceTool.get("UserId");
                    List<OrderBean> orders = Tool.resolveOrderList(Result);
                    if (orders != null) {
                        // The version and time markers are saved only when the sync reports
                        // success. A failed sync keeps the old markers, so the next request asks
                        // for the same range again.
                        boolean isSuccess = orderImpl.syncMyOrder(userId, orders);
                        if (isSuccess) {
                            String maxTime = orderImpl.getMaxUpdateTime(userId);
                            // The current config versions are stored as this user's copies. Both
                            // comparisons in loadServerOrderDatas then match until the config
                            // changes again.
                            String orderTempVersion = ConfigUtil.getConfig(MaiCheApplication.mApp,
                                    "CompulsoryRefreshOrderList", "",
                                    OrderImpl.getInstance(getActivity()).getConfigDao());
                            String orderStructVersion = ConfigUtil.getConfig(MaiCheApplication.mApp,
                                    "OrderStructVersion", "",
                                    OrderImpl.getInstance(getActivity()).getConfigDao());
                            PreferenceTool.put("OrderListLastTime_" + userId, maxTime);
                            PreferenceTool.put("UserOrderTempVersion_" + userId, orderTempVersion);
                            PreferenceTool.put("OrderStructVersion_" + userId, orderStructVersion);
                            PreferenceTool.commit();
                            // Redraws from the local store instead of the response, so the list
                            // shows the merged result.
                            loadLocalOrderDatas(true);
                        }
                    }

                } catch (Exception e) {
                    Logger.e("getOrderList", e.toString());
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            isLoadingOrder = false;
            lvOrderList.onRefreshComplete();
            Logger.e("loadRemoteBrandDataCallBack", msg);
            // The order request also reports network failures as a toast; the adviser callback
            // does not.
            PopupUtil.showToast(MaiCheApplication.mApp, MaiCheApplication.mApp.getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            isLoadingOrder = false;
            lvOrderList.onRefreshComplete();
            PopupUtil.showToast(MaiCheApplication.mApp, errorMsg);
        }

        // Clears the flag but does not end the pull-to-refresh animation.
        @Override
        public void onStopped() {
            isLoadingOrder = false;
            super.onStopped();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped order opens through its own navigate URL.
        OrderBean orderBean = orderListAdapter.getItem(position);
        Tool.showActivityByURI(getMaiCheActivity(), orderBean.getNavigateUrl());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down also posts LoadServerMessages with an empty payload before refreshing orders
        // and the adviser.
        EventBus.getDefault().post("", "LoadServerMessages");
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_list_empty_login_go_to:
                Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_order_list_empty_choose_car:
                // The choose-car link only posts an event; whoever subscribes to that tag performs
                // the switch.
                EventBus.getDefault().post("", "OrderListGoToChooseCar");
                break;
            case R.id.ccOnline_imageView:
                // The online service entry is acted on only when the config holds a URL. The click
                // event is recorded with the order tab label before navigating.
                String onlineServiceURL = ConfigUtil.getConfig(MaiCheApplication.mApp,
                        "OnlineServiceURL", "",
                        OrderImpl.getInstance(getContext()).getConfigDao());

                if (!TextUtils.isEmpty(onlineServiceURL)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Service_Click", "订单Tab");
                    StatisticalCollection.onEventEx(getContext(), "Service_Click", map, CalnenixDC.WTEventType.Click, "OrderListFragment");
                    Tool.showActivityByURI(getContext(), onlineServiceURL);
                }
                break;
        }
    }

    /*-------------Event Bus----------------------*/

    @Subscriber(tag = "login_EventTag")
    private void onLoginSub(String tag) {
        // On login, cached data is shown first and then both server requests are sent.
        loadLocalData();
        loadServerData();
    }

    @Subscriber(tag = "logout_EventTag")
    private void onLogoutEvent(String tag) {
        // Logout clears the list and shows the empty layout with the login link.
        showEmptyView(true);
    }

    /**
     * 修改订单的消息状态
     */
    @Subscriber(tag = "UpdateOrderMessage_Event")
    private void updateOrderMessage(String tag) {
        // Redraws the existing rows so the adapter can show updated message state; the data is not
        // reloaded.
        if (orderListAdapter != null) {
            orderListAdapter.notifyDataSetChanged();
        }
    }

    @Subscriber(tag = "ChangeBuyingUserCount")
    private void updateBuyingUserCount(int tag) {
        // The count lives inside the empty layout, so it is refreshed only while that layout is
        // visible.
        if (layoutEmpty.getVisibility() == View.VISIBLE) {
            showBuyingCount();
        }
    }

    /**
     * 顾问信息回调
     */
    RESTCallBack<JSONObject> adviserInfoCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject Result) {
            isLoadingAdviser = false;
            lvOrderList.onRefreshComplete();
            // optString falls back to "{}", so a missing or empty AdviserInfo object is treated as
            // having no adviser and nothing is saved.
            if (Result != null && !"{}".equals(Result.optString("AdviserInfo", "{}"))) {
                try {
                    Gson gson = new Gson();
                    AdviserBean bean = gson.fromJson(Result.getJSONObject("AdviserInfo").toString(), AdviserBean.class);
                    // The adviser is saved under the current user, then the counselor view is
                    // refilled from storage.
                    AdviserImpl.getInstance(getMaiCheActivity()).saveAdviserInfo(PreferenceTool.get("UserId"), bean);
                    loadLocalAdviserInfo();
                } catch (JSONException e) {
                    Logger.e(LOG_TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            isLoadingAdviser = false;
            lvOrderList.onRefreshComplete();
        }

        // Unlike the order callback, stopping here also ends the pull-to-refresh animation.
        @Override
        public void onStopped() {
            isLoadingAdviser = false;
            lvOrderList.onRefreshComplete();
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            isLoadingAdviser = false;
            lvOrderList.onRefreshComplete();
        }
    };

    @Override
    public void setPageInfo() {
        // Page info is filled from the stored city and user id on each call.
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }

    @Override
    protected boolean isBuildRequestId() {
        // This page asks the base fragment not to build a request id.
        return false;
    }
}
