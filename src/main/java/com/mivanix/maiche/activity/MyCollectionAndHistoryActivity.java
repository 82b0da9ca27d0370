/*
 * Shows a two-tab screen listing the user's favourite car series and recently viewed car series in
 * one ListView, with a shared empty-state layout for either tab. The intent extra "ChooseFlag"
 * picks the starting tab, and touching a tab title switches tabs through onSelect. Favourites come
 * from a cache and then a REST call whose callback refreshes the cache and the list. History is
 * read from RecentViewCarImpl. Tapping a row in either tab records it as recently viewed and opens
 * its link URI. An EventBus subscription reloads favourites when they change elsewhere.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CommonAdapter;
import com.mivanix.maiche.adapter.CommonViewHolder;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.response.MyFavoriteBean;
import com.mivanix.maiche.impl.RecentViewCarImpl;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
public class MyCollectionAndHistoryActivity extends BaseMaiCheFragmentActivity implements View.OnTouchListener {
    @ViewComponent(id = R.id.tv_CH_myCollection_title)
    private TextView tv_CH_myCollection_title;
    @ViewComponent(id = R.id.tv_CH_myHistory_title)
    private TextView tv_CH_myHistory_title;
    @ViewComponent(clickEventSource = true, id = R.id.tv_start_buyCar)
    private TextView tv_start_buyCar;
    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btn_cancel;
    /**
     * Shared by both tabs: each load replaces its adapter and toggles it against
     * layout_mine_ch_nodate, so only one of the two is visible at a time.
     */
    private ListView lv_ch;

    /**
     * Controls whether the remote favourites request shows the loading dialog in onStart; onCreate
     * sets it to true.
     */
    private boolean isShowdialog;
    private LoadingDialog loadingDialog;

    private boolean isLogin = false;
    /**
     * Active tab: 0 for favourites, 1 for history, written only by onSelect and read by the
     * favourites-changed subscriber.
     */
    private int CLICK_FLAG = 0;

    private RecentViewCarImpl recentViewCarImpl;

    private TextView tv_nodata_title;
    private RelativeLayout layout_mine_ch_nodate;
    private ImageView img_nodata;

    /**
     * Handles the favourites request; every terminal outcome dismisses the loading dialog before
     * it touches the UI.
     */
    private RESTCallBack<MyFavoriteBean[]> loadRemoteDataCallBack = new RESTCallBack<MyFavoriteBean[]>() {

        @Override
        public void onStopped() {

        }

        @Override
        public void onStart() {
            // The dialog is created on the first request and reused after that, so later requests
            // only show it again.
            if (isShowdialog) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.getLoadingDialog(MyCollectionAndHistoryActivity.this, true, null);
                }
                PopupUtil.showDialog(MyCollectionAndHistoryActivity.this, loadingDialog);
            }
        }

        @Override
        public void onResultError(int error, String msg) {
            PopupUtil.dismissDialog(MyCollectionAndHistoryActivity.this, loadingDialog);
            PopupUtil.showToast(MyCollectionAndHistoryActivity.this, msg);
        }

        @Override
        public void onFailure(Exception cause, String msg) {
            PopupUtil.dismissDialog(MyCollectionAndHistoryActivity.this, loadingDialog);
            Logger.e("loadRemoteDataCallBack", msg);
            PopupUtil.showToast(MyCollectionAndHistoryActivity.this, msg);
        }

        @Override
        public void onSuccess(final MyFavoriteBean[] responseInfo) {
            PopupUtil.dismissDialog(MyCollectionAndHistoryActivity.this, loadingDialog);
            try {
                if (responseInfo != null && responseInfo.length > 0) {
                    // The cache key is the favourites URL plus the stored city id;
                    // loadLocalMyCollectionData builds the same two-element key to read it back,
                    // so both must change together.
                    String[] key = new String[]{URLs.MY_FAVORITE_URL, PreferenceTool.get("CITY_ID")};
                    CacheUtil.newCache(MaiCheApplication.mApp, key, responseInfo);
                    setDateToUI(responseInfo);
                } else {
                    lv_ch.setVisibility(View.GONE);
                    layout_mine_ch_nodate.setVisibility(View.VISIBLE);
                    img_nodata.setImageResource(R.drawable.empty_my_favorite);
                    tv_nodata_title.setText(getResources().getString(R.string.my_favorite_no_data_label));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_and_history);
        EventBus.getDefault().register(this);
        // A value other than 0 or 1 selects no tab, so the list and empty state keep their layout
        // defaults.
        int ChooseFlag = getIntent().getIntExtra("ChooseFlag", 0);
        isShowdialog = true;
        isLogin = PreferenceTool.get("isLogin", false);
        recentViewCarImpl = RecentViewCarImpl.getInstance(MaiCheApplication.mApp);
        initView();
        if (ChooseFlag == 0) {
            onSelect(0);
        }

        if (ChooseFlag == 1) {
            onSelect(1);
        }
    }

    public void initView() {
        tv_CH_myCollection_title.setOnTouchListener(this);
        tv_CH_myHistory_title.setOnTouchListener(this);
    }

    /**
     * Runs for the views the IOC framework registered as click sources: the close button and the
     * start-buying button.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.tv_start_buyCar:
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                // Opens MainActivity and then posts an empty string with the tag
                // "OrderListGoToChooseCar"; the receiving subscriber is keyed by that tag alone.
                EventBus.getDefault().post("", "OrderListGoToChooseCar");
                break;
            default:
                break;
        }
    }

    /**
     * Fires for each MotionEvent on a tab title, not only once per tap, so onSelect and its loads
     * can run several times per touch. Returning false leaves the event to the view's normal
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tv_CH_myCollection_title:
                onSelect(0);
                break;
            case R.id.tv_CH_myHistory_title:
                onSelect(1);
                break;
        }
        return false;
    }

    /**
     * Restyles both titles so the chosen tab gets white text and the pressed background, the other
     * blue text and the normal background, then loads that tab's data.
     */
    private void onSelect(int index) {
        switch (index) {
            case 0:
                CLICK_FLAG = 0;
                tv_CH_myCollection_title.setTextColor(getResources().getColor(R.color.white));
                tv_CH_myHistory_title.setTextColor(getResources().getColor(R.color.blue_3083ff));
                tv_CH_myCollection_title.setBackgroundResource(R.drawable.mine_ch_c_press);
                tv_CH_myHistory_title.setBackgroundResource(R.drawable.mine_ch_h_normal);
                // The login flag is read once in onCreate; a logged-out user gets the favourites
                // empty state with no request.
                if (isLogin) {
                    loadLocalMyCollectionData();
                    loadRemoteMyCollectionData();
                } else {
                    lv_ch.setVisibility(View.GONE);
                    layout_mine_ch_nodate.setVisibility(View.VISIBLE);
                    img_nodata.setImageResource(R.drawable.empty_my_favorite);
                    tv_nodata_title.setText(getResources().getString(R.string.my_favorite_no_data_label));
                }
                break;
            case 1:
                CLICK_FLAG = 1;
                tv_CH_myHistory_title.setTextColor(getResources().getColor(R.color.white));
                tv_CH_myCollection_title.setTextColor(getResources().getColor(R.color.blue_3083ff));
                tv_CH_myHistory_title.setBackgroundResource(R.drawable.mine_ch_h_press);
                tv_CH_myCollection_title.setBackgroundResource(R.drawable.mine_ch_c_normal);
                // History has no network step and is rebuilt from the local recent-view list on
                // every selection.
                loadRemoteMyHistoryData();
                break;
        }
    }

    /**
     * Sends a GET for the favourites with the app version code as "ClientVer"; the result arrives
     * in loadRemoteDataCallBack.
     */
    private void loadRemoteMyCollectionData() {
        RESTHttp<MyFavoriteBean[]> http = new RESTHttp<MyFavoriteBean[]>(MyCollectionAndHistoryActivity.this, loadRemoteDataCallBack, MyFavoriteBean[].class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.MY_FAVORITE_URL, params, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * Draws cached favourites at once, before the network reply; with no cache entry it changes
     * nothing, so the list shows whatever it held before until the remote result arrives.
     */
    private void loadLocalMyCollectionData() {
        String[] key = new String[]{URLs.MY_FAVORITE_URL, PreferenceTool.get("CITY_ID")};
        MyFavoriteBean[] responseInfo = CacheUtil.getCache(MaiCheApplication.mApp, key, MyFavoriteBean[].class);
        if (responseInfo != null) {
            setDateToUI(responseInfo);
        }
    }

    /**
     * Dismisses any favourites loading dialog first, because this tab renders without waiting on a
     * request.
     */
    private void loadRemoteMyHistoryData() {
        PopupUtil.dismissDialog(MyCollectionAndHistoryActivity.this, loadingDialog);
        final List<CarSeriesBean> recentViewCarItemBeanList = RecentViewCarImpl.getInstance(MyCollectionAndHistoryActivity.this).getRecentViewCarList();
        // A null list leaves the ListView and empty state exactly as the previous tab left them.
        if (recentViewCarItemBeanList != null) {
            if (recentViewCarItemBeanList.size() > 0) {
                CommonAdapter<CarSeriesBean> MyHistorycommonAdapter =
                        new CommonAdapter<CarSeriesBean>(this, recentViewCarItemBeanList, R.layout.layout_ch_item) {
                            public void convert(CommonViewHolder holder, CarSeriesBean recentViewCarItemBean, final int position) {
                                holder.setImageURI(R.id.img_ch_item, recentViewCarItemBeanList.get(position).getSerialPhoto());
                                // Source type "0" shows an orange direct-selling badge, "1" a
                                // green parallel-import badge, and "2" hides the badge. An empty
                                // or other value leaves the badge as the recycled row had it.
                                if (!TextUtils.isEmpty(recentViewCarItemBeanList.get(position).getCarSourceType())) {
                                    if (recentViewCarItemBeanList.get(position).getCarSourceType().equals("0")) {
                                        holder.setVisible(R.id.tv_ch_c_item_CarSourceType, true);
                                        holder.setBackgroundColor(R.id.tv_ch_c_item_CarSourceType, getResources().getColor(R.color.orange_f75a0e));
                                        holder.setText(R.id.tv_ch_c_item_CarSourceType, " " + getResources().getString(R.string.order_list_orderType_directSelling) + " ");
                                    } else if (recentViewCarItemBeanList.get(position).getCarSourceType().equals("1")) {
                                        holder.setVisible(R.id.tv_ch_c_item_CarSourceType, true);
                                        holder.setBackgroundColor(R.id.tv_ch_c_item_CarSourceType, getResources().getColor(R.color.green_33ac52));
                                        holder.setText(R.id.tv_ch_c_item_CarSourceType, " " + getResources().getString(R.string.order_list_orderType_parallelImport) + " ");
                                    } else if (recentViewCarItemBeanList.get(position).getCarSourceType().equals("2")) {
                                        holder.setVisible(R.id.tv_ch_c_item_CarSourceType, false);
                                    }
                                }
                                holder.setText(R.id.tv_ch_c_item_name, recentViewCarItemBeanList.get(position).getSerialShowName());
                                holder.setText(R.id.tv_ch_item_title, getResources().getString(R.string.my_favorite_car_price1));
                                // Both prices "0" give the placeholder; otherwise min and max are
                                // joined, so "10" and "20" display as "10万-20万".
                                if (recentViewCarItemBeanList.get(position).getMinReferPrice().equals("0") && recentViewCarItemBeanList.get(position).getMaxReferPrice().equals("0")) {
                                    holder.setText(R.id.tv_ch_item_price, "- -万");
                                } else {
                                    holder.setText(R.id.tv_ch_item_price, recentViewCarItemBeanList.get(position).getMinReferPrice() + "万" + "-" + recentViewCarItemBeanList.get(position).getMaxReferPrice() + "万");
                                }

                                holder.setOnClickListener(R.id.layout_ch_item, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Rows without a link URL ignore taps. Otherwise the car
                                        // is added to the recent-view list again before its page
                                        // opens.
                                        if (!TextUtils.isEmpty(recentViewCarItemBeanList.get(position).getLinkUrl())) {
                                            recentViewCarImpl.addRecentViewCarList(recentViewCarItemBeanList.get(position));
                                            Tool.showActivityByURI(MyCollectionAndHistoryActivity.this, recentViewCarItemBeanList.get(position).getLinkUrl());
                                        }
                                    }
                                });

                                // Divider rules: the first row shows the top line and margin, the
                                // last row hides both, and middle rows keep only the margin. A
                                // single row takes the first-row branch.
                                if (holder.getPosition() == 0) {
                                    holder.setVisible(R.id.item_lineTop, true);
                                    holder.setVisible(R.id.margin_view, true);
                                } else if (holder.getPosition() == (recentViewCarItemBeanList.size() - 1)) {
                                    holder.setVisible(R.id.item_lineTop, false);
                                    holder.setVisible(R.id.margin_view, false);
                                } else {
                                    holder.setVisible(R.id.item_lineTop, false);
                                    holder.setVisible(R.id.margin_view, true);
                                }
                            }
                        };
                lv_ch.setAdapter(MyHistorycommonAdapter);
                lv_ch.setVisibility(View.VISIBLE);
                layout_mine_ch_nodate.setVisibility(View.GONE);
            } else {
                lv_ch.setVisibility(View.GONE);
                layout_mine_ch_nodate.setVisibility(View.VISIBLE);
                img_nodata.setImageResource(R.drawable.empty_my_history);
                tv_nodata_title.setText(getResources().getString(R.string.my_favorite_no_data_label));
            }
            // Skipped when the list is null, but the dialog was already dismissed at the top of
            // the method.
            PopupUtil.dismissDialog(MyCollectionAndHistoryActivity.this, loadingDialog);

        }
    }

    /**
     * Builds the favourites adapter from the reply array. A non-empty array fills the list, and an
     * empty one shows the favourites empty state.
     */
    private void setDateToUI(final MyFavoriteBean[] responseInfo) {
        ArrayList<MyFavoriteBean> datas = new ArrayList<MyFavoriteBean>(Arrays.asList(responseInfo));
        if (datas == null) {
            lv_ch.setVisibility(View.GONE);
            layout_mine_ch_nodate.setVisibility(View.VISIBLE);
            img_nodata.setImageResource(R.drawable.empty_my_favorite);
            tv_nodata_title.setText(getResources().getString(R.string.my_favorite_no_data_label));
        } else if (datas.size() > 0) {
            CommonAdapter<MyFavoriteBean> MyCollectioncommonAdapter =
                    new CommonAdapter<MyFavoriteBean>(this, datas, R.layout.layout_ch_item) {
                        public void convert(CommonViewHolder holder, final MyFavoriteBean myFavoriteBean, final int position) {
                            holder.setImageURI(R.id.img_ch_item, myFavoriteBean.getSerialPhoto());
                            holder.setText(R.id.tv_ch_c_item_name, myFavoriteBean.getSerialShowName());
                            holder.setText(R.id.tv_ch_item_title, getResources().getString(R.string.my_favorite_car_price1));
                            // The price cell starts as the placeholder and is replaced only by a
                            // string that splits into exactly two parts on a literal "-".
                            String ReferPrice = myFavoriteBean.getCarReferPrice();
                            holder.setText(R.id.tv_ch_item_price, "- -万");
                            if (!TextUtils.isEmpty(ReferPrice)) {
                                // Pattern.quote makes "-" a literal for split, so "12.5万-18万"
                                // gives "12.5万" and "18万". A string without a dash keeps the
                                // placeholder.
                                String[] strs = ReferPrice.split(Pattern.quote("-"));
                                if (strs.length == 2) {
                                    // "万-万" strips to two empty parts and keeps the placeholder;
                                    // any other two-part value, such as "12.5万-18万", is shown
                                    // unchanged.
                                    if (strs[0].replace("万", "").equals("") && strs[1].replace("万", "").equals("")) {
                                        holder.setText(R.id.tv_ch_item_price, "- -万");
                                    } else {
                                        holder.setText(R.id.tv_ch_item_price, myFavoriteBean.getCarReferPrice());
                                    }
                                }
                            }

                            // Converts the favourite into a CarSeriesBean so it can be stored with
                            // the history tab's records and opened through the same URI route.
                            holder.setOnClickListener(R.id.layout_ch_item, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CarSeriesBean bean = new CarSeriesBean();
                                    bean.setSerialID(myFavoriteBean.getSerialId());
                                    bean.setSerialShowName(myFavoriteBean.getSerialShowName());
                                    bean.setSerialPhoto(myFavoriteBean.getSerialPhoto());
                                    // The series id, name and photo are URI-encoded so spaces or
                                    // "&" in them cannot break the query string; the car type is
                                    // fixed at "0".
                                    String LinkUrl = "ep://api.maiche.biz/" + "showcarsku" + "?cartype=" + "0" + "&serialid=" + Uri.encode(myFavoriteBean.getSerialId()) + "&serialName=" + Uri.encode(myFavoriteBean.getSerialShowName()) + "&serialPhoto=" + Uri.encode(myFavoriteBean.getSerialPhoto());
                                    bean.setLinkUrl(LinkUrl);

                                    String ReferPrice = myFavoriteBean.getCarReferPrice();
                                    if (!TextUtils.isEmpty(ReferPrice)) {
                                        String[] strs = ReferPrice.split(Pattern.quote("-"));
                                        // The same split as the price cell: "12.5万-18万" stores min
                                        // "12.5" and max "18" without the unit. Prices are left
                                        // unset when there are not exactly two parts.
                                        if (strs.length == 2) {
                                            bean.setMinReferPrice(strs[0].replace("万", ""));
                                            bean.setMaxReferPrice(strs[1].replace("万", ""));
                                        }
                                    }
                                    // Recorded before navigating, so the history tab lists this
                                    // series on its next load.
                                    recentViewCarImpl.addRecentViewCarList(bean);
                                    if (!TextUtils.isEmpty(LinkUrl)) {
                                        Tool.showActivityByURI(MyCollectionAndHistoryActivity.this, LinkUrl);
                                    }
                                }
                            });

                            // Same divider rules as the history rows, here keyed on the adapter
                            // position and the size of the copied list.
                            if (position == 0) {
                                holder.setVisible(R.id.item_lineTop, true);
                                holder.setVisible(R.id.margin_view, true);
                            } else if (position == (datas.size() - 1)) {
                                holder.setVisible(R.id.item_lineTop, false);
                                holder.setVisible(R.id.margin_view, false);
                            } else {
                                holder.setVisible(R.id.item_lineTop, false);
                                holder.setVisible(R.id.margin_view, true);
                            }
                        }
                    };
            lv_ch.setVisibility(View.VISIBLE);
            layout_mine_ch_nodate.setVisibility(View.GONE);
            lv_ch.setAdapter(MyCollectioncommonAdapter);
        } else {
            lv_ch.setVisibility(View.GONE);
            layout_mine_ch_nodate.setVisibility(View.VISIBLE);
            img_nodata.setImageResource(R.drawable.empty_my_favorite);
            tv_nodata_title.setText(getResources().getString(R.string.my_favorite_no_data_label));
        }
    }


    /**
     * Unregistering here pairs with the register call in onCreate, so the bus drops this activity
     * once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fired when favourites change elsewhere; the payload is ignored, and favourites are reloaded
     * only while their tab is active, so the history tab is never redrawn by it.
     */
    @Subscriber(tag = "ChangeMyFavorites_Event")
    private void onDeleteMyFavoritesEvent(int value) {
        if (CLICK_FLAG == 0) {
            onSelect(0);
        }
    }

    /**
     * Tags this page's info bean with the stored user id.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }
}
