/*
 * Shows a two-tab strip of car-series cards: favorited series on one tab and recently viewed
 * series on the other. Callers first supply the recent-view store with setInitData, then call
 * showCollection or showHistory, which select a tab. The tab listener then loads that tab's data
 * and either shows the empty placeholder or rebuilds the horizontal container. Each list shows at
 * most six cards, plus a "more" card when it is longer. Tapping a card records the series in the
 * recent-view store and opens it by URI; clickTabFlag remembers which tab was loaded last.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MyCollectionAndHistoryActivity;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.response.MyFavoriteBean;
import com.mivanix.maiche.impl.RecentViewCarImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;
import java.util.regex.Pattern;

public class CollectionRecentBrowseView extends LinearLayout{
    private Context mcontext;
    /**
     * tab_type, layout_mine_nodate, hScrollView and hs_car_container are never assigned directly
     * in this class; they are filled by the autowireView call in initView, which must run before
     * any of them is used.
     */
    private TabLayout tab_type;
    private LinearLayout layout_mine_nodate;
    private HorizontalScrollView hScrollView;
    private LinearLayout hs_car_container;//收藏历史车条容器
    /**
     * Snapshot of the recent-view store; it is re-read on every history-tab selection, so it
     * follows the store rather than what showHistory read earlier.
     */
    private List<CarSeriesBean> mrecentViewCarList;
    /**
     * Set only by showCollection; until then it stays null, and the favorites tab treats null the
     * same as an empty list.
     */
    private List<MyFavoriteBean> mMyFavoriteBeanList;
    private TabLayout.Tab tabfavorite;
    private TabLayout.Tab tabhistory;
    private RecentViewCarImpl mrecentViewCarImpl;
    /**
     * Tag values attached to the two tabs and compared in the tab listener to tell them apart.
     */
    private int favoriteTab = 0,historyTab = 1;//0表示收藏，1表示历史
    /**
     * Card width in pixels, computed once in initView and passed to every generated card.
     */
    private int real_w;
    /**
     * Written at the start of clickCollectionTab or clickHistoryTab, so it reflects the last tab
     * loaded, even when the favorites load stopped to open the login screen.
     */
    private int clickTabFlag = 0;//标记点了哪个tab 0表示点击的收藏，1表示点击的是历史

    public CollectionRecentBrowseView(Context context) {
        super(context);
        mcontext = context;
        initView();
    }

    public CollectionRecentBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        initView();
    }

    public CollectionRecentBrowseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext = context;
        initView();
    }

    private void initView(){
        // Inflated without a parent, so the layout params given to addView below decide that the
        // content fills the width and wraps its height.
        View view = LayoutInflater.from(mcontext).inflate(R.layout.view_collection_recent_browse,null);

        /*包含在itemview里面的控件用IocManager进行加载*/
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);

        this.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        /*设置每个车条block的宽度*/
        int ScreenWidth = DeviceUtil.getScreenWidth(MaiCheApplication.mApp);
        int w = ScreenWidth - DeviceUtil.dip2px(MaiCheApplication.mApp,65);// 屏界宽度-65dp
        // For example, on a 1080px-wide screen where 65dp is 195px, w is 885 and each card is 885
        // * 2 / 7 = 252px, with integer division dropping the remainder.
        real_w = w * 2 / 7;//w的2/7为每个车条block的宽
        tabfavorite = tab_type.newTab().setText(mcontext.getResources().getString(R.string.mine_my_favorite));
        tabfavorite.setTag(favoriteTab);
        tabhistory = tab_type.newTab().setText(mcontext.getResources().getString(R.string.mine_recent_history));
        tabhistory.setTag(historyTab);
        tab_type.addTab(tabfavorite,0);
        tab_type.addTab(tabhistory,1);
        // Clearing first ensures only the listener below reacts to tab changes.
        tab_type.clearOnTabSelectedListeners();
        tab_type.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tags are Integer objects set in initView; the cast and unboxing compare them
                // by value, not by reference.
                if ((Integer)tab.getTag() == favoriteTab){//点击我的收藏，进行取数据，并进行展示
                    clickCollectionTab();
                }
                if ((Integer)tab.getTag() == historyTab){//点击最近浏览，进行取数据，并进行展示
                    clickHistoryTab();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab reloads it, so tapping the current tab again refreshes its
                // cards.
                onTabSelected(tab);
            }
        });
    }

    /**
     * 初始化数据准备
     */
    public void setInitData(RecentViewCarImpl recentViewCarImpl){
        // Must be called before showHistory or any selection of the history tab, because both read
        // the recent list from this store.
        mrecentViewCarImpl = recentViewCarImpl;

    }

    /**
     * 展示我的收藏
     * @param myFavoriteBeanList
     */
    public void showCollection(List<MyFavoriteBean> myFavoriteBeanList){
        mMyFavoriteBeanList = myFavoriteBeanList;
        // Selecting the tab fires the listener, which renders the list; if tab 0 is already
        // selected, TabLayout reports a reselect, and that is routed to the same handler.
        tab_type.getTabAt(0).select();
    }
    public void showHistory(){
        mrecentViewCarList = mrecentViewCarImpl.getRecentViewCarList();
        tab_type.getTabAt(1).select();
    }

    public int getClickTabFlag(){
        return clickTabFlag;
    }

    /**
     * 处理点击我的收藏tab栏时的逻辑，未登录时跳转登录界面
     */
    private void clickCollectionTab(){
        clickTabFlag = 0;
        // A logged-out user gets the empty placeholder, and the login screen is started with
        // fromPage set to 1; favorites are not rendered.
        if (!PreferenceTool.get("isLogin",false)){
            nodateUI();
            Intent intent = new Intent(mcontext,LoginActivity.class);
            intent.putExtra("fromPage",1);
            mcontext.startActivity(intent);
            return;
        }
        // A null list and an empty list both end in the placeholder; only a non-empty list reaches
        // rendering.
        if (mMyFavoriteBeanList != null){
            if (mMyFavoriteBeanList.size() == 0){
                nodateUI();
            }else {
                putCollectionDataToUI();
            }
        }else {
            nodateUI();
        }
    }

    private void clickHistoryTab(){
        clickTabFlag = 1;
        mrecentViewCarList = mrecentViewCarImpl.getRecentViewCarList();
        if (mrecentViewCarList != null){
            if (mrecentViewCarList.size() == 0){
                nodateUI();
            }else {
                putHistoryDataToUI(mrecentViewCarList);
            }
        }else {
            nodateUI();
        }
    }
    /**
     * 显示我的收藏的数据
     */
    private void putCollectionDataToUI(){
        clearCHUI();//先清空容器
        // With ten favorites, indices 0 to 5 become cards and index 6 adds the "more" card; with
        // exactly six, the else branch shows all six and no "more" card.
        if (mMyFavoriteBeanList.size() > 6){
            for(int i = 0; i < 7; i++){
                if (i < 6){
                    MyFavoriteBean myFavoriteBean = mMyFavoriteBeanList.get(i);
                    generateMyCollectionOrRecentHistoryView(null,myFavoriteBean,real_w);
                }
                if (i == 6) {
                    // Flag 0 makes the "more" card open the favorites view.
                    getMoreItemView(0);
                }
            }
        }else{
            for(int i = 0; i < mMyFavoriteBeanList.size(); i++){
                MyFavoriteBean myFavoriteBean = mMyFavoriteBeanList.get(i);
                generateMyCollectionOrRecentHistoryView(null,myFavoriteBean,real_w);
            }
        }
    }

    /**
     * 显示最近浏览的数据
     * @param recentViewCarList 当前最近浏览的数据集合
     */
    private void putHistoryDataToUI(List<CarSeriesBean> recentViewCarList){
        clearCHUI();
        // Same cap as the favorites list: six cards, then a "more" card with flag 1 for history.
        if (recentViewCarList.size() > 6){
            for(int i = 0; i < 7; i++){
                if (i < 6){
                    CarSeriesBean recentViewCarItemBean = recentViewCarList.get(i);
                    generateMyCollectionOrRecentHistoryView(recentViewCarItemBean,null,real_w);
                }
                if (i == 6) {
                    getMoreItemView(1);
                }
            }
        }else{
            for(int i = 0; i < recentViewCarList.size(); i++){
                CarSeriesBean recentViewCarItemBean = recentViewCarList.get(i);
                generateMyCollectionOrRecentHistoryView(recentViewCarItemBean,null,real_w);
            }
        }
    }

    /**
     * 创建我的收藏或最近浏览的车条view
     * @param carSeriesBean 最近浏览的车系相关信息
     * @param myFavoriteBean 收藏的车系相关信息
     * @param w 车条的宽度
     */
    private void generateMyCollectionOrRecentHistoryView(CarSeriesBean carSeriesBean,MyFavoriteBean myFavoriteBean,int w){
        // Each card re-shows the scroller and hides the placeholder, undoing an earlier nodateUI.
        hScrollView.setVisibility(View.VISIBLE);
        layout_mine_nodate.setVisibility(View.GONE);
        View layout_mine_ch_itemView = LayoutInflater.from(mcontext).inflate(R.layout.layout_mine_ch_item,null);
        SimpleDraweeView img_ch_item = (SimpleDraweeView) layout_mine_ch_itemView.findViewById(R.id.img_ch_item);
        img_ch_item.setAspectRatio(1.3846154f);
        img_ch_item.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        int real_w = w;
        img_ch_item.getLayoutParams().width = real_w;
        // The height is 65/90 of the width, e.g. a 252px card gets 252 * 65 / 90 = 182px.
        float h = real_w * 65.0f / 90.0f ;
        img_ch_item.getLayoutParams().height = (int)h;
        TextView tv_mine_ch_item_carName = (TextView) layout_mine_ch_itemView.findViewById(R.id.tv_mine_ch_item_carName);
        LinearLayout layout_mine_ch_item = (LinearLayout) layout_mine_ch_itemView.findViewById(R.id.layout_mine_ch_item);
        // Callers pass exactly one non-null bean; it decides whether history or favorite fields
        // fill the card.
        if (carSeriesBean != null && myFavoriteBean == null){
            if (!TextUtils.isEmpty(carSeriesBean.getSerialPhoto()))
                BitmapHelp.display(img_ch_item,carSeriesBean.getSerialPhoto());
            if (!TextUtils.isEmpty(carSeriesBean.getSerialShowName())){
                tv_mine_ch_item_carName.setText(carSeriesBean.getSerialShowName());
            }else{
                tv_mine_ch_item_carName.setText("");
            }
            tv_mine_ch_item_carName.setTextColor(Color.parseColor("#343434"));
        }
        if (myFavoriteBean != null && carSeriesBean == null){
            if (!TextUtils.isEmpty(myFavoriteBean.getSerialPhoto()))
                BitmapHelp.display(img_ch_item,myFavoriteBean.getSerialPhoto());
            if (!TextUtils.isEmpty(myFavoriteBean.getSerialShowName())){
                tv_mine_ch_item_carName.setText(myFavoriteBean.getSerialShowName());
            }else{
                tv_mine_ch_item_carName.setText("");
            }
            tv_mine_ch_item_carName.setTextColor(Color.parseColor("#343434"));
        }
        tv_mine_ch_item_carName.getLayoutParams();
        layout_mine_ch_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /*点击车条，记录浏览并跳转*/
                if (carSeriesBean != null && myFavoriteBean == null){
                    // A history card navigates only when its car source type is non-empty;
                    // otherwise the tap does nothing.
                    if (!TextUtils.isEmpty(carSeriesBean.getCarSourceType())) {
                        addRecentViewCarListAndStartActivity(carSeriesBean.getSerialID(), carSeriesBean.getSerialShowName(), carSeriesBean.getSerialPhoto(), carSeriesBean.getMinReferPrice(), carSeriesBean.getMaxReferPrice(), carSeriesBean.getLinkUrl(), carSeriesBean.getCarSourceType());
                    }
                }
                if (myFavoriteBean != null && carSeriesBean == null){
                    String MinReferPrice,MaxReferPrice;
                    String ReferPrice = myFavoriteBean.getCarReferPrice();
                    MinReferPrice = "";
                    MaxReferPrice = "";
                    if (!TextUtils.isEmpty(ReferPrice)) {
                        // A price such as "12.5万-20万" splits into two parts, giving min "12.5" and
                        // max "20"; any other number of parts leaves both empty.
                        String[] strs = ReferPrice.split(Pattern.quote("-"));
                        if (strs.length == 2) {
                            MinReferPrice = strs[0].replace("万", "");
                            MaxReferPrice = strs[1].replace("万", "");
                        }
                    }
                    // Favorites pass an empty link and the C2B source type, so
                    // addRecentViewCarListAndStartActivity builds the link from id, name and
                    // photo.
                    addRecentViewCarListAndStartActivity(myFavoriteBean.getSerialId(), myFavoriteBean.getSerialShowName(),myFavoriteBean.getSerialPhoto(),MinReferPrice,MaxReferPrice, "", CarSeriesBean.CAR_CARSOURCETYPE_C2B);
                }
            }
        });
        hs_car_container.addView(layout_mine_ch_itemView);
    }

    public void clearCHUI(){

        // Removes every card and the "more" card before a list is rebuilt.
        if (hs_car_container.getChildCount() > 0)
            hs_car_container.removeAllViews();
    }


    /**
     * Shows the empty-data layout in place of the card scroller.
     */
    public void nodateUI(){
        layout_mine_nodate.setVisibility(VISIBLE);
        hScrollView.setVisibility(View.GONE);
    }
    /**
     * 获取"查看更多"Item 条目
     */
    public void getMoreItemView( final int ChooseFlag){

        // ChooseFlag 0 means favorites and 1 means history; the flag is passed on so the target
        // screen can open the matching list.
        View layout_mine_ch_more_item = LayoutInflater.from(mcontext).inflate(R.layout.layout_mine_ch_more_item,null);
        LinearLayout layout_more_view = (LinearLayout) layout_mine_ch_more_item.findViewById(R.id.layout_more_view);
        layout_more_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /*跳转到我的收藏历史界面*/
                if (ChooseFlag == 1){
                    // Only the history "more" card logs this statistics event.
                    StatisticalCollection.onEventEx(mcontext, "profile_showmore_click", null, CalnenixDC.WTEventType.Click, "MineFragment");
                }
                Intent intent = new Intent(mcontext, MyCollectionAndHistoryActivity.class);
                intent.putExtra("ChooseFlag",ChooseFlag);
                mcontext.startActivity(intent);
            }
        });
        hs_car_container.addView(layout_mine_ch_more_item);
    }
    /**
     * 添加某个车型到历史列表并跳入车款列表界面
     * @param SerialID
     * @param SerialShowName
     * @param SerialPhoto
     */
    public void addRecentViewCarListAndStartActivity(String SerialID,String SerialShowName,String SerialPhoto,String min,String Max, String LinkUrl, String CarSourceType){
        CarSeriesBean bean = new CarSeriesBean();
        bean.setSerialID(SerialID);
        bean.setSerialShowName(SerialShowName);
        bean.setSerialPhoto(SerialPhoto);
        bean.setMinReferPrice(min);
        bean.setMaxReferPrice(Max);
        // LinkUrl must be non-null since equals is called on it; an empty value is replaced by a
        // show-car-SKU deep link carrying the URI-encoded id, name and photo.
        if (LinkUrl.equals(""))
            LinkUrl = "ep://api.carapp.example/showcarsku?cartype=0&serialid=" + Uri.encode(SerialID) + "&serialName=" + Uri.encode(SerialShowName) + "&serialPhoto=" + Uri.encode(SerialPhoto);
        bean.setLinkUrl(LinkUrl);
        bean.setCarSourceType(CarSourceType);

        // The series is recorded before navigating, so it appears in the history tab the next time
        // that tab is loaded.
        mrecentViewCarImpl.addRecentViewCarList(bean);

        if (!TextUtils.isEmpty(LinkUrl)) {
            Tool.showActivityByURI(mcontext,LinkUrl);
        }
    }
}
