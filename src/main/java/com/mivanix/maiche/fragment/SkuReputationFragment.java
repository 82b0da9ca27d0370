/*
 * Shows reputation for one car as a summary header and a paged, category-filtered list of reviews
 * in a RecyclerView, with an empty-state layout when nothing usable comes back. The car and serial
 * ids come from the fragment arguments. loadData resets paging and fires two independent GET
 * requests: one for the summary into skuReputationBean, and one for page 1 of category "0" into
 * carWordOfMouthPageListBean. Tab switches and load-more go through
 * getClickTabAndLoadMoreDataWordOfMouthList, whose callback shares itemList, usedPageIndex,
 * usedTabId and isChangeTab with the initial load. Every callback's onStopped re-checks both beans
 * to decide whether the empty layout replaces the list.
 */
package com.mivanix.maiche.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.SkuReputationRecyclerViewAdapter;
import com.mivanix.maiche.bean.CarWordOfMouthPageListBean;
import com.mivanix.maiche.bean.ReputationListItemBean;
import com.mivanix.maiche.bean.SkuReputationBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollStateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONObject;

public class SkuReputationFragment extends BaseMaiCheFragment {
    /**
     * Injected by IocManager.autowireView in onActivityCreated, so it is null until then; the
     * summary callback checks for that.
     */
    @ViewComponent(id = R.id.sku_reputation_recycler_view)
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager linearLayoutManager;
    /**
     * Root view inflated once and kept across view re-creation, so the injected fields and the
     * adapter stay bound to the same view tree.
     */
    private View view;
    private String carId = "";
    private String serialId = "";
    private String CategoryId = "";
    private SkuReputationRecyclerViewAdapter adapter;
    @ViewComponent(id = R.id.sku_reputation_null_layout)
    private RelativeLayout noReputationLayout;
    private List<ReputationListItemBean> itemList = new ArrayList<>();
    /**
     * Set true by a request that switches category and false by a load-more on the current one.
     * RESTCallBackImpl reads the value current when a response arrives, not the value at send
     * time.
     */
    private boolean isChangeTab = false;
    /**
     * Car id taken from the arguments, recorded even when it is "0". Tab and list responses for
     * any other car are discarded.
     */
    private String usedCarId = "";
    private String usedSerialId = "";
    /**
     * Category id of the list currently shown; "0" is the category the initial load requests.
     */
    private String usedTabId = "0";
    /**
     * Page number sent with the next tab or load-more request. It is reset to 1 on load and on
     * category change, and raised by one after each non-empty load-more page.
     */
    private int usedPageIndex = 1;
    /**
     * Parsed from the server's TotalPageCount, or 0 when that value is empty.
     */
    private int usedTotalPageCount = 1;
    private SkuReputationBean skuReputationBean;
    private CarWordOfMouthPageListBean carWordOfMouthPageListBean;
    /**
     * Replaced on every tab or load-more call without cancelling earlier requests, so callbacks
     * for those requests can still run.
     */
    private RESTHttp<JSONObject> ClickTabAndLoadMorehttp;
    /**
     * True between onActivityCreated and onDestroyView; refreshData starts a load immediately only
     * while this holds.
     */
    private boolean isPrepared = false;
    /**
     * Guards one-time setup in onActivityCreated, because the cached view and its bound fields
     * survive view re-creation.
     */
    private boolean isInit = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once per fragment instance: injection, layout manager, adapter and overscroll
        // decoration all attach to the cached view.
        if (isInit) {
            IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
            linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
            recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new SkuReputationRecyclerViewAdapter(getContext(), this);
            recyclerView.setAdapter(adapter);
            // Adds an elastic vertical overscroll effect; the state listener returns without
            // acting on any state.
            IOverScrollDecor decor = OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
            decor.setOverScrollStateListener(new IOverScrollStateListener() {
                @Override
                public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
                    switch (newState) {
                        default:
                            return;
                    }
                }
            });
            isInit = false;
        }
        // Reloads only when either response is missing, so a fragment whose data already arrived
        // is not refetched when its view returns.
        if (skuReputationBean == null || carWordOfMouthPageListBean == null) {
            loadData();
        }
        isPrepared = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time; later calls return the same view, which is why setup in
        // onActivityCreated is guarded by isInit.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sku_reputation, container, false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        isPrepared = false;
        super.onDestroyView();
    }

    /**
     * Drops both cached responses so the next onActivityCreated reloads. If the view is already
     * prepared, the reload starts now.
     */
    public void refreshData(boolean isLocalData) {
        skuReputationBean = null;
        carWordOfMouthPageListBean = null;
        if (isPrepared) {
            loadData();
        }

    }

    private void loadData() {
        Bundle bundle = getArguments();
        // Without arguments nothing is reset or requested, and the previous list and state stay.
        if (bundle != null) {
            String intocarId = bundle.getString("carId", "");
            String intoserialId = bundle.getString("serialId", "");
            usedCarId = intocarId;
            // A carId of "0" records usedCarId but sends no request, so the old list remains.
            if (!"0".equals(intocarId)) {
                usedSerialId = intoserialId;
                usedPageIndex = 1;
                usedTabId = "0";
                usedTotalPageCount = 1;
                skuReputationBean = null;
                carWordOfMouthPageListBean = null;
                // The summary and list requests run independently, and their callbacks may finish
                // in either order.
                loadCarGeneralWordOfMouthList(intocarId, intoserialId);
                //默认加载口碑列表数据
                getInitialCarWordOfMouthListData(intocarId, intoserialId);
            }
        }
    }

    public String getUsedCarId() {
        return usedCarId;
    }

    public String getUsedSerialId() {
        return usedSerialId;
    }

    /**
     * Always asks for page 1 of category "0", matching the reset in loadData; the result goes to
     * loadCarWordOfMouthListCallBack.
     */
    public void getInitialCarWordOfMouthListData(final String intoCarId, final String intoSerialId) {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getContext(), loadCarWordOfMouthListCallBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("CarId", intoCarId);
        param.put("SerialId", intoSerialId);
        param.put("PageIndex", "1");
        param.put("CategoryId", "0");
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarWordOfMouthPageList_URL, param, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Handles the initial list page by replacing itemList rather than appending to it.
     */
    private RESTCallBack<JSONObject> loadCarWordOfMouthListCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            Gson gson = new Gson();
            if (jsonObject != null && jsonObject.length() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noReputationLayout.setVisibility(View.GONE);
                carWordOfMouthPageListBean = gson.fromJson(jsonObject.toString(), CarWordOfMouthPageListBean.class);
                if (carWordOfMouthPageListBean != null) {
                    itemList.clear();

                    String totalPageCount = carWordOfMouthPageListBean.getTotalPageCount();
                    // An empty count becomes 0, and a numeric string such as "3" becomes 3.
                    // Integer.valueOf throws NumberFormatException for a non-numeric value.
                    if (TextUtils.isEmpty(totalPageCount)) {
                        usedTotalPageCount = 0;
                    } else {
                        usedTotalPageCount = Integer.valueOf(carWordOfMouthPageListBean.getTotalPageCount());
                    }
                    //添加item
                    ReputationListItemBean[] data = carWordOfMouthPageListBean.getData();
                    // setListData is called only when the reply has a data array; otherwise only
                    // notifyDataSetChanged runs on the cleared list.
                    if (data != null) {
                        for (int i = 0; i < data.length; i++) {
                            itemList.add(data[i]);
                        }
                        //更新Adapter
                        adapter.setListData(itemList);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Network failures show a generic message, while server result errors show the server's
        // own message.
        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getContext(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getContext(), errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
            // Shows the empty layout when neither response has been parsed, or when the summary's
            // score is the string "0", even if list items exist.
            if ((skuReputationBean == null && carWordOfMouthPageListBean == null)
                    || (skuReputationBean != null && "0".equals(skuReputationBean.getScore()))) {
                recyclerView.setVisibility(View.GONE);
                noReputationLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private void loadCarGeneralWordOfMouthList(final String carId, final String serialId) {
        // Uses the hosting activity as context, whereas the list requests use getContext().
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), loadCarGeneralWordOfMouthCallBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("CarId", carId);
        param.put("SerialId", serialId);
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_CARGENERALWORDOFMOUTH_URL, param, RESTHttp.HttpMethod.GET, false);
    }

    private RESTCallBack<JSONObject> loadCarGeneralWordOfMouthCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            Logger.e("SkuReputationFragment.loadCarGeneralWordOfMouthCallBack", "jsonObject" + jsonObject);
            // Skips all UI work if the RecyclerView has not been injected yet.
            if (null != recyclerView) {
                Gson gson = new Gson();
                if (jsonObject != null && jsonObject.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noReputationLayout.setVisibility(View.GONE);
                    // Only positions 0 to 3 are rebound, so the header rows pick up the new
                    // summary without rebinding the review items.
                    skuReputationBean = gson.fromJson(jsonObject.toString(), SkuReputationBean.class);
                    //更新适配器的头界面的item
                    adapter.notifyItemRangeChanged(0, 4);
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("SkuReputationFragment.loadCarGeneralWordOfMouthCallBack", "msg" + msg);
            PopupUtil.showToast(getContext(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("SkuReputationFragment.loadCarGeneralWordOfMouthCallBack", "errorMsg" + errorMsg);
            PopupUtil.showToast(getContext(), errorMsg);
        }

        @Override
        public void onStopped() {
            Logger.e("SkuReputationFragment.loadCarGeneralWordOfMouthCallBack", "onStopped--------------");
            // Same empty-state rule as the list callback, so the outcome depends on which beans
            // are set when each request stops.
            if ((skuReputationBean == null && carWordOfMouthPageListBean == null)
                    || (skuReputationBean != null && "0".equals(skuReputationBean.getScore()))) {
                recyclerView.setVisibility(View.GONE);
                noReputationLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Does nothing unless all three ids are non-empty and the car id matches usedCarId. A
     * different tab id sets isChangeTab, stores the tab and restarts at page 1. The same tab sends
     * the current usedPageIndex: with usedPageIndex at 2 it asks for page 2, and a non-empty
     * load-more reply moves it to 3.
     */
    public void getClickTabAndLoadMoreDataWordOfMouthList(final String needUpdataCarId, final String needUpdataSerialId, final String needUpdataTabId, final boolean isMore) {
        if (!TextUtils.isEmpty(needUpdataCarId) && !TextUtils.isEmpty(needUpdataSerialId) && !TextUtils.isEmpty(needUpdataTabId)) {
            if (needUpdataCarId.equals(usedCarId)) {
                if (!needUpdataTabId.equals(usedTabId)) {
                    isChangeTab = true;
                    usedTabId = needUpdataTabId;
                    usedPageIndex = 1;
                } else {
                    isChangeTab = false;
                }
                ClickTabAndLoadMorehttp = new RESTHttp<JSONObject>(getContext(),
                        new RESTCallBackImpl(needUpdataCarId, needUpdataSerialId, needUpdataTabId, isMore), JSONObject.class);
                LinkedHashMap<String, String> param = new LinkedHashMap<>();
                param.put("CarId", needUpdataCarId);
                param.put("SerialId", needUpdataSerialId);
                param.put("PageIndex", usedPageIndex + "");
                param.put("CategoryId", needUpdataTabId);
                param.put("ClientVer", Tool.getVersionCode());
                ClickTabAndLoadMorehttp.doSend(URLs.GetCarWordOfMouthPageList_URL, param, RESTHttp.HttpMethod.GET, false);
            }
        }
    }

    /**
     * Fills the page bean with the saved city id and with the car and serial currently shown.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        mPageBean.setCarId(usedCarId);
        mPageBean.setSerialId(usedSerialId);
    }

    //分类切换和加载更多的回调
    class RESTCallBackImpl extends RESTCallBack<JSONObject> {
        /**
         * Request arguments are captured per call so that a late response can be checked against
         * the current car.
         */
        private String needUpdataCarId;
        private String needUpdataSerialId;
        private String needUpdataTabId;
        private int currPageIndex;
        private boolean isMore;

        public RESTCallBackImpl(String needUpdataCarId, String needUpdataSerialId, String needUpdataTabId, boolean isMore) {
            this.needUpdataCarId = needUpdataCarId;
            this.needUpdataSerialId = needUpdataSerialId;
            this.needUpdataTabId = needUpdataTabId;
            this.isMore = isMore;
        }

        /**
         * carWordOfMouthPageListBean is overwritten before the car and tab checks, so even a
         * discarded response changes what onStopped sees.
         */
        @Override
        public void onSuccess(JSONObject jsonObject) {
            Gson gson = new Gson();
            if (jsonObject != null && jsonObject.length() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noReputationLayout.setVisibility(View.GONE);
                carWordOfMouthPageListBean = gson.fromJson(jsonObject.toString(), CarWordOfMouthPageListBean.class);
                if (carWordOfMouthPageListBean != null) {
                    //过滤切换车型的数据
                    if (!needUpdataCarId.equals(usedCarId)) {
                        return;
                    }
                    // A load-more reply is dropped while isChangeTab is set. A reply that is not
                    // load-more is a category switch and replaces the list.
                    if (isMore) {//加载更多
                        if (isChangeTab) {//分类切换未完成不能加载更多
                            return;
                        }
                    } else {//分类切换
                        itemList.clear();
                    }
                    // Same parsing as the initial load: an empty count gives 0, and "5" gives 5.
                    String totalPageCount = carWordOfMouthPageListBean.getTotalPageCount();
                    if (TextUtils.isEmpty(totalPageCount)) {
                        usedTotalPageCount = 0;
                    } else {
                        usedTotalPageCount = Integer.valueOf(carWordOfMouthPageListBean.getTotalPageCount());
                    }
                    ReputationListItemBean[] data = carWordOfMouthPageListBean.getData();
                    if (data != null) {
                        if (isMore) {//加载更多
                            // An empty load-more page means no pages remain, so the page index
                            // stays and only the adapter is refreshed.
                            if (data.length == 0) {//已经加载完所有数据
                                adapter.notifyDataSetChanged();
                            } else {
                                if (!isChangeTab) {
                                    //加载更多每次+1
                                    usedPageIndex++;//下次加载时候页码
                                }
                                for (int i = 0; i < data.length; i++) {
                                    itemList.add(data[i]);
                                }
                                //更新Adapter
                                adapter.setListData(itemList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // For a tab switch itemList was cleared above, so this page becomes
                            // the whole list, and usedPageIndex stays as the request set it.
                            for (int i = 0; i < data.length; i++) {
                                itemList.add(data[i]);
                            }
                            //更新Adapter
                            adapter.setListData(itemList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getContext(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getContext(), errorMsg);
        }

        @Override
        public void onStopped() {
            // Besides the shared empty-state check, refreshes the adapter when present, so it
            // reflects itemList after success or failure.
            super.onStopped();
            if ((skuReputationBean == null && carWordOfMouthPageListBean == null)
                    || (skuReputationBean != null && "0".equals(skuReputationBean.getScore()))) {
                recyclerView.setVisibility(View.GONE);
                noReputationLayout.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
