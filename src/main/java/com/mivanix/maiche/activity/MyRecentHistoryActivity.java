/*
 * Lists recently viewed car series in a pull-to-refresh list, reading them from local storage
 * through OrderImpl, and opens the series detail screen when a row is tapped. No network call is
 * made. loadData reads the list synchronously into the adapter created in initParam, and it runs
 * on create, on every resume and on each pull-down. Because the read finishes at once, the refresh
 * indicator is closed by a message posted 500 ms later.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.MyRecentHistoryListViewAdapter;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.view.HuimaicheHeaderLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的近期浏览
 *
 */
@ViewContainer(useIoc = true)
public class MyRecentHistoryActivity extends BaseMaiCheFragmentActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private final String LOG_TAG = "MyRecentHistoryActivity";
    private OrderImpl orderImpl;
    private MyRecentHistoryListViewAdapter myRecentHistoryListViewAdapter;
    @ViewComponent(id = R.id.pull_refresh_my_favorite_list)
    private PullToRefreshListView lvMyFavoriteList;
    @ViewComponent(id = R.id.layout_my_favorite_list_empty_view)
    private LinearLayout layoutEmptyView;
    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btnCancel;
    @ViewComponent(clickEventSource = true, id = R.id.btn_my_favorite_buy_car)
    private Button btnBuyCar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recenthistory);
        // orderImpl, and the adapter created in initParam, must both exist before loadData runs,
        // because loadData uses both without null checks.
        orderImpl = OrderImpl.getInstance(MyRecentHistoryActivity.this);
        initView();
        initParam();
        loadData();
    }

    @Override
    public void setPageInfo() {

    }

    private void initView() {
        lvMyFavoriteList.setOnRefreshListener(this);
        HuimaicheHeaderLayout huimaicheHeaderLayout = new HuimaicheHeaderLayout(this);
        huimaicheHeaderLayout.setDrawable(getResources().getDrawable(R.drawable.anim_car_tablebg));
        lvMyFavoriteList.setHeaderLayout(huimaicheHeaderLayout);
        lvMyFavoriteList.setOnItemClickListener(this);
        // The empty view is attached up front, so the empty-state layout shows whenever the stored
        // history has no entries.
        lvMyFavoriteList.setEmptyView(layoutEmptyView);

    }

    private void initParam() {
        myRecentHistoryListViewAdapter = new MyRecentHistoryListViewAdapter(MyRecentHistoryActivity.this);
        // The adapter starts with no data; the real rows arrive from loadData right after.
        myRecentHistoryListViewAdapter.setDatas(null);
        lvMyFavoriteList.setAdapter(myRecentHistoryListViewAdapter);
        myRecentHistoryListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_my_favorite_buy_car:
                Intent intent = new Intent(this, ChooseCar.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NewCarDetailActivity.class);
        intent.putExtra("serialId", myRecentHistoryListViewAdapter.getItem(position).getSerialID());
        intent.putExtra("serialName", myRecentHistoryListViewAdapter.getItem(position).getSerialShowName());
        intent.putExtra("serialPhoto", myRecentHistoryListViewAdapter.getItem(position).getSerialPhoto());
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    private void loadData() {
        // The raw cast requires getRecentHistoryList to return an ArrayList or null; any other
        // List type would throw ClassCastException here.
        List<OrderBean> orderBeanList = orderImpl.getRecentHistoryList();
        myRecentHistoryListViewAdapter.setDatas((ArrayList) orderBeanList);
        myRecentHistoryListViewAdapter.notifyDataSetChanged();
        // Defers onRefreshComplete by 500 ms. This also runs after the loads in onCreate and
        // onResume, when no pull is in progress.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Only what value 1 is acted on. Because dispatchMessage itself is overridden, every
            // other message is dropped.
            if (msg.what == 1) {
                lvMyFavoriteList.onRefreshComplete();
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the front, so newly viewed series show up; on
        // first launch this runs right after the load in onCreate.
        loadData();
    }
}
