/*
 * Shows the user's favorite car series, fetched from the server, in a pull-to-refresh list and
 * opens a series detail screen when a row is tapped. onCreate wires up the list and then starts a
 * GET request. The request's callback fills or refreshes one adapter, and the item-click handler
 * reads from that same adapter. The isShowdialog flag is set before each request and decides
 * whether the callback's onStart shows a loading dialog: it is true for the first load and false
 * for pull-down refreshes. The cancel button closes the screen and the buy-car button opens
 * ChooseCar.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.MyFavoriteListViewAdapter;
import com.mivanix.maiche.bean.response.MyFavoriteBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.HuimaicheHeaderLayout;
import com.mivanix.maiche.view.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * 我的心仪车型
 *
 */
@ViewContainer(useIoc = true)
public class MyFavoriteActivity extends BaseMaiCheFragmentActivity implements PullToRefreshBase.OnRefreshListener2,AdapterView.OnItemClickListener {

    private final String LOG_TAG = "MyFavoriteActivity ";
    private MyFavoriteListViewAdapter myFavoriteListViewAdapter;
    /**
     * Read by loadRemoteDataCallBack.onStart. Only onCreate sets it to true, so once a pull-down
     * has cleared it, every later request from this activity runs without the loading dialog.
     */
    private boolean isShowdialog;
    /**
     * Created lazily in onStart on the first load and reused for every later dialog shown by this
     * activity.
     */
    private LoadingDialog loadingDialog;
    @ViewComponent(id = R.id.pull_refresh_my_favorite_list)
    private PullToRefreshListView lvMyFavoriteList;
    @ViewComponent(id = R.id.layout_my_favorite_list_empty_view)
    private LinearLayout layoutEmptyView;
    @ViewComponent(clickEventSource = true,id = R.id.btn_cancel)
    private ImageView btnCancel;
    @ViewComponent(clickEventSource = true,id = R.id.btn_my_favorite_buy_car)
    private Button btnBuyCar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        initView();
        initParam();
        // The flag must be set before loadRemoteData, because the callback reads it in onStart to
        // decide whether to show the loading dialog.
        isShowdialog = true;
        loadRemoteData();
    }

    @Override
    public void setPageInfo() {

    }

    private void initView() {
        // Only pulling from the start is enabled, so reloads come from onPullDownToRefresh alone.
        lvMyFavoriteList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        HuimaicheHeaderLayout huimaicheHeaderLayout = new HuimaicheHeaderLayout(this);
        huimaicheHeaderLayout.setDrawable(getResources().getDrawable(R.drawable.anim_car_tablebg));
        lvMyFavoriteList.setHeaderLayout(huimaicheHeaderLayout);
        lvMyFavoriteList.setOnRefreshListener(this);
        lvMyFavoriteList.setOnItemClickListener(this);
    }

    private void initParam() {

    }

    /**
     * The same callback instance serves the first load and every pull-down refresh, since
     * loadRemoteData passes this field each time.
     */
    private RESTCallBack<MyFavoriteBean[]> loadRemoteDataCallBack = new RESTCallBack<MyFavoriteBean[]>() {
        @Override
        public void onStart() {
            if (isShowdialog) {
                if (loadingDialog == null) {
                    loadingDialog =  LoadingDialog.getLoadingDialog(MyFavoriteActivity.this,true,null);
                }
                PopupUtil.showDialog(MyFavoriteActivity.this, loadingDialog);
            }
        }

        @Override
        public void onLoading(long count, long current, boolean done) {
        }

        @Override
        public void onSuccess(MyFavoriteBean[] responseInfo) {
            // The dialog is dismissed before the list is touched, so it closes even if building
            // the list throws; the catch below only prints the stack trace.
            PopupUtil.dismissDialog(MyFavoriteActivity.this, loadingDialog);
            try {
                // A null or empty array becomes an empty list rather than being skipped, so a
                // refresh that returns nothing clears the rows left from an earlier response.
                if (responseInfo != null && responseInfo.length > 0) {
                    ArrayList<MyFavoriteBean> datas = new ArrayList<>(Arrays.asList(responseInfo));
                    // The adapter is created and attached only on the first response. Later
                    // responses swap its data and notify it, so the click handler keeps reading
                    // the same adapter.
                    if (myFavoriteListViewAdapter == null) {
                        myFavoriteListViewAdapter = new MyFavoriteListViewAdapter(MyFavoriteActivity.this);
                        myFavoriteListViewAdapter.setDatas(datas);
                        lvMyFavoriteList.setAdapter(myFavoriteListViewAdapter);
                    } else {
                        myFavoriteListViewAdapter.setDatas(datas);
                        myFavoriteListViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    ArrayList<MyFavoriteBean> datas = new ArrayList<>();
                    if (myFavoriteListViewAdapter == null) {
                        myFavoriteListViewAdapter = new MyFavoriteListViewAdapter(MyFavoriteActivity.this);
                        myFavoriteListViewAdapter.setDatas(datas);
                        lvMyFavoriteList.setAdapter(myFavoriteListViewAdapter);
                    } else {
                        myFavoriteListViewAdapter.setDatas(datas);
                        myFavoriteListViewAdapter.notifyDataSetChanged();
                    }
                }
                // The empty view is attached only after the first response, so the empty-state
                // layout does not appear while the first request is still pending.
                lvMyFavoriteList.setEmptyView(layoutEmptyView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.dismissDialog(MyFavoriteActivity.this, loadingDialog);
            Logger.e("loadRemoteDataCallBack", msg);
            PopupUtil.showToast(MyFavoriteActivity.this, msg);
        }

        @Override
        public void onStopped() {
            // Ends the pull-down indicator started by onPullDownToRefresh; each result method
            // dismisses the dialog separately.
            lvMyFavoriteList.onRefreshComplete();
        }

        @Override
        public void onResultError(int errorCode,String errorMsg) {
            PopupUtil.dismissDialog(MyFavoriteActivity.this, loadingDialog);
            PopupUtil.showToast(MyFavoriteActivity.this, errorMsg);
        }
    };

    /**
     * 加载数据
     */
    private void loadRemoteData() {
        RESTHttp<MyFavoriteBean[]> http = new RESTHttp<>(this, loadRemoteDataCallBack, MyFavoriteBean[].class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Sends the app's version code as the ClientVer value; no other parameter is added for
        // this endpoint.
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.MY_FAVORITE_URL, params, RESTHttp.HttpMethod.GET,true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_my_favorite_buy_car:
                Intent intent = new Intent(this,ChooseCar.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent  intent = new Intent(this,NewCarDetailActivity.class);
        // The adapter is non-null here because rows exist only after onSuccess has created it. The
        // serialId, serialName and serialPhoto extras match the keys the other screens below use
        // to open NewCarDetailActivity.
        intent.putExtra("serialId", myFavoriteListViewAdapter.getItem(position).getSerialId());
        intent.putExtra("serialName", myFavoriteListViewAdapter.getItem(position).getSerialShowName());
        intent.putExtra("serialPhoto", myFavoriteListViewAdapter.getItem(position).getSerialPhoto());
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing the flag makes this refresh rely on the list's own pull indicator instead of
        // the loading dialog.
        isShowdialog = false;
        loadRemoteData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
