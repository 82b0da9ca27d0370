/*
 * Shows a pull-to-refresh list of discover entries for the city saved in preferences, with a
 * button that opens city selection. onActivityCreated registers with EventBus and sets the list to
 * pull from the start only, routing pulls to onRefresh and taps to onItemClick; onDestroy
 * unregisters. Each refresh reads the city from preferences, updates the button text and calls
 * loadDiscoverData, whose callback shows either the list or the empty layout. Tapping an entry
 * opens its link URL through Tool.showActivityByURI.
 */
package com.mivanix.maiche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CityChooseActivity;
import com.mivanix.maiche.adapter.DiscoverListAdapter;
import com.mivanix.maiche.bean.DiscoverItemBean;
import com.mivanix.maiche.utils.Tool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;

@ViewContainer(useIoc = true)
public class DiscoverFragment_o extends BaseMaiCheFragment
        implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private String cityId;

    /**
     * These view fields are not assigned anywhere in this class, so they must already be bound
     * when onActivityCreated and the callbacks use them.
     */
    @ViewComponent(clickEventSource = true)
    private Button city_button;

    @ViewComponent(id = R.id.pull_refresh_discover_list)
    private PullToRefreshListView refreshListView;
    @ViewComponent(id = R.id.no_discover_list_layout)
    private RelativeLayout noDiscoverLay;

    private DiscoverListAdapter listAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // Only pulling down from the start is enabled, and onPullUpToRefresh is left empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The empty-string defaults mean that with no saved city, the request sends an empty
        // CityId and the button text is cleared.
        this.cityId = PreferenceTool.get("CITY_ID", "");
        String cityName = PreferenceTool.get("CITY_NAME", "");
        city_button.setText(cityName);
        // The pull indicator is closed here, before the request is sent, rather than when the
        // response arrives.
        refreshListView.onRefreshComplete();
        loadDiscoverData();
    }

    @Override
    public void onClick(View v) {
        // Views other than the city button that reach this handler are ignored.
        if (v == city_button) {
            Intent intent = new Intent(getMaiCheActivity(), CityChooseActivity.class);
            intent.putExtra("isShowOther", false);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Anything other than a DiscoverItemBean at that position is ignored.
        if (item instanceof DiscoverItemBean) {
            DiscoverItemBean bean = (DiscoverItemBean) item;
            Tool.showActivityByURI(getMaiCheActivity(), bean.getLinkUrl());
        }
    }

    public void loadDiscoverData() {
        // The city is read again from preferences rather than from cityId, so a direct call also
        // uses the latest saved city.
        RESTHttp<DiscoverItemBean[]> http = new RESTHttp<>(getMaiCheActivity(), loadDiscoverDataCallBack, DiscoverItemBean[].class);
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("CityId", PreferenceTool.get("CITY_ID", ""));
        param.put("ClientVer", Tool.getVersionCode());

        http.doSend("http://api.autobuy.example/User/Util/Discover", param, RESTHttp.HttpMethod.GET, false);
    }


    private RESTCallBack<DiscoverItemBean[]> loadDiscoverDataCallBack = new RESTCallBack<DiscoverItemBean[]>() {
        @Override
        public void onSuccess(DiscoverItemBean[] beans) {
            // A null or zero-length array counts as no data and switches to the empty layout.
            if (beans != null && beans.length > 0) {
                noDiscoverLay.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
                // The adapter is created and attached once; later loads only replace its data and
                // notify it.
                if (listAdapter == null) {
                    listAdapter = new DiscoverListAdapter(getMaiCheActivity());
                    refreshListView.setAdapter(listAdapter);
                }
                listAdapter.setData(beans);
                listAdapter.notifyDataSetChanged();
            } else {
                noDiscoverLay.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadDiscoverDataCallBack onFailure", msg);
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            refreshListView.onRefreshComplete();
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
        }

        @Override
        public void onStopped() {
            refreshListView.onRefreshComplete();
        }
    };

    @Override
    public void setPageInfo() {
        // cityId is set only in onRefresh, so it is null until the first refresh.
        mPageBean.setCityId(cityId);
    }
}
