/*
 * Hosts a bottom menu whose views each switch to one MenuState, plus a ViewPager that shows one
 * page per locally stored order. Clicking a menu view hides the current state and shows the new
 * one, and onCreate clicks the car menu itself so that state is shown at start. Orders come from
 * the server through loadRemoveData into OrderImpl's local store, and loadLocalData then copies
 * them into the shared orders list and notifies the adapter. The static HasNewCard flag lets
 * another page ask for a reload, which onResume performs once. A WebViewFragment registered
 * through setWebViewFragment gets the first chance to handle the back key.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.WebViewFragment;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.menustate.DaijinquanState;
import com.mivanix.maiche.menustate.DazhuanpanState;
import com.mivanix.maiche.menustate.FlowState;
import com.mivanix.maiche.menustate.MenuState;
import com.mivanix.maiche.menustate.MyCarState;
import com.mivanix.maiche.menustate.MyGiftState;
import com.mivanix.maiche.menustate.NotificationState;
import com.mivanix.maiche.menustate.SettingState;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 旧版“我的车”主页：底部菜单切换各MenuState，“我的车”为订单翻页列表，其余在fragment_layout中显示
 */
public class MyCarActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {

    /** 新建订单后置为true，回到本页时重新加载本地订单 */
    public static boolean HasNewCard;

    /**
     * Backing list for OrderPagerAdapter. It is cleared and refilled in place, so the adapter
     * always reads this one instance.
     */
    private final List<OrderBean> orders = new ArrayList<OrderBean>();
    private PagerAdapter orderAdapter;
    /**
     * The state now shown, or null before the first menu click. It is compared by identity so that
     * clicking the active menu does nothing.
     */
    private MenuState currentState;
    private WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        orderAdapter = new OrderPagerAdapter();
        ((ViewPager) findViewById(R.id.vp_OrderList)).setAdapter(orderAdapter);
        findViewById(R.id.btn_addCar).setOnClickListener(this);
        bindMenu(R.id.mycar_view, new MyCarState(this));
        bindMenu(R.id.notification_view, new NotificationState(this));
        bindMenu(R.id.daijinquan_view, new DaijinquanState(this));
        bindMenu(R.id.dazhuanpan_view, new DazhuanpanState(this));
        bindMenu(R.id.flow_view, new FlowState(this));
        bindMenu(R.id.mygift_view, new MyGiftState(this));
        bindMenu(R.id.setting_view, new SettingState(this));
        // The simulated click runs the same hide/show path as a user tap, which makes MyCarState
        // the first state shown.
        findViewById(R.id.mycar_view).performClick();
    }

    private void bindMenu(int viewId, final MenuState state) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == state) {
                    return;
                }
                if (currentState != null) {
                    currentState.hide();
                }
                // Cleared on every switch so a fragment from the previous state can no longer
                // intercept the back key. The new state can register its own through
                // setWebViewFragment.
                webViewFragment = null;
                currentState = state;
                state.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_addCar && !Tool.isFastDoubleClick()) {
            Tool.showActivityByURI(this, "maiche://showmain?p=1");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (HasNewCard) {
            // The flag is reset before the reload, so one request triggers one reload even if the
            // page resumes several times.
            HasNewCard = false;
            loadLocalData();
        }
    }

    /**
     * 显示本地保存的订单
     */
    public void loadLocalData() {
        // The list is cleared first, so a null result from OrderImpl leaves the pager empty
        // instead of showing stale orders.
        orders.clear();
        List<OrderBean> list = OrderImpl.getInstance(this).getOrderList(PreferenceTool.get("UserId"));
        if (list != null) {
            orders.addAll(list);
        }
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * 从服务器同步订单后刷新
     */
    public void loadRemoveData() {
        // Without a login there is no user to sync, so no request is sent.
        if (!PreferenceTool.get("isLogin", false)) {
            return;
        }
        final String userId = PreferenceTool.get("UserId");
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(this, new RESTCallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                List<OrderBean> list = Tool.resolveOrderList(result);
                // The pager is reloaded only when parsing yields a list and syncMyOrder reports
                // success. Otherwise the current pages stay as they are.
                if (list != null && OrderImpl.getInstance(MyCarActivity.this).syncMyOrder(userId, list)) {
                    loadLocalData();
                }
            }

            @Override
            public void onResultError(int code, String errorMsg) {
                // Server and network errors are only logged. The user sees no message and the
                // local orders are unchanged.
                Logger.e("MyCarActivity", errorMsg);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                Logger.e("MyCarActivity", errorMsg);
            }
        }, JSONArray.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // A fixed LastUpdateTime is sent, not one kept from an earlier sync.
        values.put("LastUpdateTime", "19000101000000000");
        values.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GETORDERLIST_URL, values, RESTHttp.HttpMethod.GET, true);
    }

    public void setWebViewFragment(WebViewFragment fragment) {
        webViewFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // If the registered fragment reports that it handled the event, the activity stays open.
        if (webViewFragment != null && webViewFragment.interceptBackPressedEvent()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void setPageInfo() {
    }

    /**
     * 每个订单一页：车系名与订单标题，点击进入订单页
     */
    private class OrderPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and rebuild every page on
            // notifyDataSetChanged, so a reload shows the new order data instead of cached views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The order is captured as final, so the click listener opens the order this page was
            // built for.
            final OrderBean order = orders.get(position);
            TextView tv = new TextView(MyCarActivity.this);
            tv.setGravity(Gravity.CENTER);
            // A null title becomes an empty second line under the series name.
            tv.setText(order.getSerialShowName() + "\n" + (order.getTitle() == null ? "" : order.getTitle()));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyCarActivity.this, PaidOrderActivity.class);
                    intent.putExtra("orderId", order.getOrderID());
                    startActivity(intent);
                }
            });
            container.addView(tv);
            return tv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
