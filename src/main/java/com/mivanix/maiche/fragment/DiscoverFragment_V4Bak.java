/*
 * Shows a discover screen made of a banner carousel, a shortcut-menu template, a group-purchase
 * list, direct-selling and parallel-import grids, and a user-like series grid, and keeps the title
 * bar's look in step with scrolling. Two datasets, the discover config and the user-like series,
 * are each loaded the same way: the cached copy for the current city is drawn first, then a
 * network request is sent, and its reply is cached and drawn again over it. Config text goes
 * through resolveDataByGetDiscoverToUI, which turns each JSON section into a bean list and hides
 * sections that are missing; putDateToUI then sets the final visibility and builds the views.
 * Cache keys pair an endpoint URL with the city id from preferences, so each city has its own
 * cached copy. A "cityChange_Event" on EventBus, or a call to onRefreshData, runs the same four
 * loads again.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.SysUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.NoFocusedGridViewScrollView;
import com.mivanix.eputils.views.noscrollgridview.NoScrollGridView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CityChooseActivity;
import com.mivanix.maiche.activity.DirectSellingListActivity;
import com.mivanix.maiche.activity.HotGroupActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.adapter.DisDirectSellAdapter;
import com.mivanix.maiche.adapter.DisParallImportAdapter;
import com.mivanix.maiche.adapter.DisUserLikeAdapter;
import com.mivanix.maiche.bean.DiscoverBannerItemBean;
import com.mivanix.maiche.bean.DiscoverBean;
import com.mivanix.maiche.bean.DiscoverDirectSellingItemBean;
import com.mivanix.maiche.bean.DiscoverGroupItemBean;
import com.mivanix.maiche.bean.DiscoverParallelImportItemBean;
import com.mivanix.maiche.bean.DiscoverUserLikeItemBean;
import com.mivanix.maiche.template.TemplateFactry;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.cycleviewpager.ADInfo;
import com.mivanix.maiche.view.cycleviewpager.CycleViewPager;
import com.mivanix.maiche.view.cycleviewpager.ViewFactory;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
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
public class DiscoverFragment_V4Bak extends BaseMaiCheFragment {
    /**
     * Root view made by the current CycleViewPager; it is swapped into cycle_viewpager_content
     * each time the banner is rebuilt.
     */
    private View cycleView;                                       //滚动广告布局
    /**
     * Replaced on every banner rebuild; the click listener reads isCycle() from whichever instance
     * is current.
     */
    private CycleViewPager cycleViewPager;                        //滚动广告自定义控件
    /**
     * Page views in padded order: a copy of the last banner, then every banner, then a copy of the
     * first, so its indices run one ahead of infos.
     */
    private List<View> views = new ArrayList<View>();             //滚动广告视图
    /**
     * One entry per banner, in server order; onImageClick maps a page position back to an index
     * here to find the link.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();         //滚动广告信息

    /**
     * Holds only the current banner view; it is emptied before each new one is added.
     */
    private RelativeLayout cycle_viewpager_content;
    /**
     * Banner area: its width is the screen width and its height is 2/5 of that, and this height is
     * the scroll span over which the title bar fades in.
     */
    private RelativeLayout slideParent_layout;
    private int cycle_viewpager_contentHight;
    //广告信息集合
    private List<DiscoverBannerItemBean> bannerlist;
    /**
     * Last banner list handed to putDateToUI; it is created in onActivityCreated before any load,
     * because putDateToUI calls size() on it.
     */
    private List<DiscoverBannerItemBean> DiscoverBannerItemBeanList;

    private NoScrollGridView gv_dis_parallel_import, gv_dis_direct_selling, gv_dis_userlike;
    @ViewComponent(clickEventSource = true)
    private TextView tv_discover_group_purchase_more, tv_discover_direct_selling_more, tv_discover_parallel_import_more;
    /**
     * Group-purchase rows are added here one by one; putViewToGroupLayout only appends, so the old
     * rows have to be removed before each render.
     */
    private LinearLayout lv_dis_group_purchase;

    private LinearLayout layout_discover;
    private LinearLayout layout_discover_group_purchase, layout_discover_direct_selling, layout_discover_parallel_import, layout_discover_userlike;
    private RelativeLayout layout_discover_template;
    private DisParallImportAdapter disParallelImportAdapter;
    private DisDirectSellAdapter disDirectSellAdapter;
    private DisUserLikeAdapter disUserLikeAdapter;
    private View layout_discover_template_line;

    private DiscoverBean discoverBean;
    /**
     * Inflater kept from onCreateView.
     */
    private LayoutInflater mInflater;
    private String LastH5URL;
    private NoFocusedGridViewScrollView scrollowview_discover_layout;
    private RelativeLayout layout_gradient;
    private RelativeLayout title;
    private View title_bottom_line;
    private TextView btn_popup;
    @ViewComponent(clickEventSource = true)
    private TextView city_button;
    private String cityId;

    /**
     * Order matters: the list and the banner size are set before the loads, and each cached load
     * runs before its network load so stored content appears at once and the reply replaces it
     * later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration lets onCityChange receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // An empty string is shown when no city name has been saved.
        String cityName = PreferenceTool.get("CITY_NAME", "");
        city_button.setText(cityName);
        // Must exist before any render, since putDateToUI reads its size.
        DiscoverBannerItemBeanList = new ArrayList<>();
        initViews();
        loadLocalDataGetDiscoverConfig();    //加载本地首页配置数据
        loadRemoteDataGetDiscoverConfig();  //加载网络首页配置数据
        loadLocalDataGetDiscoverUserLikeSerials();//加载本地首页用户喜爱数据
        loadRemoteDataGetDiscoverUserLikeSerials();//加载网络首页用户喜爱数据
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so other code in the fragment can inflate views later.
        this.mInflater = inflater;
        return inflater.inflate(R.layout.fragment_discover_v4bak, container, false);
    }

    public void initViews() {
        // Example: a 1080 px wide screen gives a 1080 x 432 banner area (1080 * 2 / 5).
        ViewGroup.LayoutParams lp = slideParent_layout.getLayoutParams();
        lp.width = DeviceUtil.getScreenWidth(MaiCheApplication.mApp);
        lp.height = (lp.width * 2 / 5);
        slideParent_layout.setLayoutParams(lp);
    }

    /**
     * 初始化标题栏
     *
     * @param isUseTopTitle 是否包含广告条 true 包含 false 不包含
     */
    public void initTileView(boolean isUseTopTitle) {
        // Scrolls back to the top first, so the styling set below, which is the scroll-0 state,
        // matches the real position. Banner mode (true) lays the content under a transparent
        // title; plain mode (false) puts the content below an opaque title.
        scrollowview_discover_layout.scrollTo(0, 0);
        // The cast holds only while the scroll view sits inside a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollowview_discover_layout.getLayoutParams();
        // Banner mode: no top margin, so the banner runs up behind the title bar, which starts
        // fully transparent with a white city label on its own background.
        if (isUseTopTitle) {
            lp.setMargins(0, 0, 0, 0);
            // mutate() gives this view its own drawable state, so changing the alpha does not
            // affect other users of the same drawable resource.
            title.getBackground().mutate().setAlpha(0);
            title_bottom_line.getBackground().mutate().setAlpha(0);
            btn_popup.setTextColor(Color.argb(0, 0, 0, 0));
            city_button.setTextColor(Color.argb(255, 255, 255, 255));
            Drawable drawable_city_right = getResources().getDrawable(R.drawable.dotb);
            drawable_city_right.setBounds(0, 0, drawable_city_right.getMinimumWidth(), drawable_city_right.getMinimumHeight());
            city_button.setCompoundDrawables(null, null, drawable_city_right, null);
            ViewGroup.LayoutParams gradient_lp = layout_gradient.getLayoutParams();
            // Gradient height is the title bar height less a quarter of the gap between it and the
            // 32px font size; with 96 and 32 that is 96 - (64 / 4) = 80.
            gradient_lp.height = getResources().getDimensionPixelSize(R.dimen.titlebar_height) - ((getResources().getDimensionPixelSize(R.dimen.titlebar_height) - getResources().getDimensionPixelSize(R.dimen.font_32px)) / 4);
            layout_gradient.setLayoutParams(gradient_lp);
            layout_gradient.setVisibility(View.VISIBLE);
            city_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_btn_bg));
            city_button.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_16dp), 0, getResources().getDimensionPixelSize(R.dimen.margin_16dp), 0);

            // Replaces any earlier listener, so rebuilding in banner mode never stacks fade
            // handlers.
            scrollowview_discover_layout.setOnScrollChangedListener(new NoFocusedGridViewScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                    // Waits until layout has given the banner a height; before that the ratio
                    // below would divide by zero.
                    if (slideParent_layout != null && slideParent_layout.getHeight() > 0) {
                        int lHeight = slideParent_layout.getHeight();
                        // Inside the banner span the title alpha grows in proportion to the
                        // scroll, up to just under 234.
                        if (t < lHeight) {
                            // Example: a 432 px banner scrolled by 216 gives (216 / 432) * 234 =
                            // 117.
                            int progress = (int) ((new Float(t) / new Float(lHeight)) * 234);
                            // A negative t would give a negative alpha, so it is clamped to 0.
                            if (progress < 0) {
                                progress = 0;
                            }
                            title.getBackground().mutate().setAlpha(progress);
                            title_bottom_line.getBackground().mutate().setAlpha(progress);
                            btn_popup.setTextColor(Color.argb(progress, 0, 0, 0));
                            // Once any fade is visible the city button turns grey with a
                            // transparent background, to match the title behind it.
                            city_button.setTextColor(Color.argb(255, 143, 155, 178));
                            Drawable drawable_city_right_grey = getResources().getDrawable(R.drawable.dotb_grey);
                            drawable_city_right_grey.setBounds(0, 0, drawable_city_right_grey.getMinimumWidth(), drawable_city_right_grey.getMinimumHeight());
                            city_button.setCompoundDrawables(null, null, drawable_city_right_grey, null);
                            city_button.setBackgroundColor(getResources().getColor(R.color.transp));
                            // Progress is 0 both at the very top and for tiny offsets (t = 1 on a
                            // 432 px banner gives 0.54, cast to 0), and in either case the white,
                            // backgrounded style of the top position comes back.
                            if (progress == 0) {
                                city_button.setTextColor(Color.argb(255, 255, 255, 255));
                                Drawable drawable_city_right = getResources().getDrawable(R.drawable.dotb);
                                drawable_city_right.setBounds(0, 0, drawable_city_right.getMinimumWidth(), drawable_city_right.getMinimumHeight());
                                city_button.setCompoundDrawables(null, null, drawable_city_right, null);
                                layout_gradient.setVisibility(View.VISIBLE);
                                city_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_btn_bg));
                                city_button.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_16dp), 0, getResources().getDimensionPixelSize(R.dimen.margin_16dp), 0);
                            }
                        } else {
                            title.getBackground().mutate().setAlpha(234);
                            title_bottom_line.getBackground().mutate().setAlpha(234);
                            btn_popup.setTextColor(Color.argb(255, 0, 0, 0));
                            layout_gradient.setVisibility(View.GONE);
                            city_button.setBackgroundColor(getResources().getColor(R.color.transp));
                        }
                    }
                }
            });
        } else {
            // Plain mode: the content starts below the title bar, which is fully opaque, and the
            // city button keeps the grey style.
            lp.setMargins(0, getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.titlebar_height), 0, 0);
            title.getBackground().mutate().setAlpha(255);
            title_bottom_line.getBackground().mutate().setAlpha(255);
            btn_popup.setTextColor(Color.argb(255, 0, 0, 0));
            city_button.setTextColor(Color.argb(255, 143, 155, 178));
            Drawable drawable_city_right_grey = getResources().getDrawable(R.drawable.dotb_grey);
            drawable_city_right_grey.setBounds(0, 0, drawable_city_right_grey.getMinimumWidth(), drawable_city_right_grey.getMinimumHeight());
            city_button.setCompoundDrawables(null, null, drawable_city_right_grey, null);
            // Without this, a listener left from an earlier banner-mode render would keep fading
            // the title.
            scrollowview_discover_layout.removeScrollChangedListener();
            layout_gradient.setVisibility(View.GONE);
            city_button.setBackgroundColor(getResources().getColor(R.color.transp));
        }
        // Margins from either branch only take effect once the params are set back.
        scrollowview_discover_layout.setLayoutParams(lp);
    }

    /**
     * Left empty; reloading goes through onRefreshData.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Runs the same four loads as onActivityCreated, but does not register again or resize the
     * banner. The city comes from preferences, so the new city must already be saved there.
     */
    public void onRefreshData() {
        String cityName = PreferenceTool.get("CITY_NAME", "");
        city_button.setText(cityName);
        loadLocalDataGetDiscoverConfig();    //加载本地首页配置数据
        loadRemoteDataGetDiscoverConfig();  //加载网络首页配置数据
        loadLocalDataGetDiscoverUserLikeSerials();//加载本地首页用户喜爱数据
        loadRemoteDataGetDiscoverUserLikeSerials();//加载网络首页用户喜爱数据
    }

    @Override
    public void onClick(View v) {
        if (v == city_button) {
            StatisticalCollection.onEvent(getMaiCheActivity(), "ChangeCity-click-discover", null,
                    CalnenixDC.WTEventType.Click, "DiscoverFragment");
            Intent intent = new Intent(getMaiCheActivity(), CityChooseActivity.class);
            // Opens city choice with "isShowOther" set to false.
            intent.putExtra("isShowOther", false);
            startActivity(intent);
        }
        //团购更多
        if (v == tv_discover_group_purchase_more) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("More_Click", "团购");
            StatisticalCollection.onEventEx(getContext(), "Discovery_Car", map,
                    CalnenixDC.WTEventType.Click, "DiscoverFragment");
            Intent intent = new Intent(getMaiCheActivity(), HotGroupActivity.class);
            startActivity(intent);
        }
        //直销更多
        if (v == tv_discover_direct_selling_more) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("More_Click", "直销");
            StatisticalCollection.onEventEx(getContext(), "Discovery_Car", map,
                    CalnenixDC.WTEventType.Click, "DiscoverFragment");
            Intent intent = new Intent(getMaiCheActivity(), DirectSellingListActivity.class);
            // Direct selling and parallel import open the same list screen; the "Type" extra, "1"
            // here and "2" below, tells them apart.
            intent.putExtra("Type", "1");
            startActivity(intent);
        }
        //平行进口更多
        if (v == tv_discover_parallel_import_more) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("More_Click", "平行进口");
            StatisticalCollection.onEventEx(getContext(), "Discovery_Car", map,
                    CalnenixDC.WTEventType.Click, "DiscoverFragment");
            Intent intent = new Intent(getMaiCheActivity(), DirectSellingListActivity.class);
            intent.putExtra("Type", "2");
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated; the handler is dropped before the
        // fragment goes away.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载本地首页配置数据
     */
    private void loadLocalDataGetDiscoverConfig() {
        // Key is endpoint plus city id (defaulting to "201"), the same pair the success callback
        // writes, so reads and writes meet per city.
        String[] key = new String[2];
        key[0] = URLs.GETDISCOVER_URL;
        key[1] = PreferenceTool.get("CITY_ID", "201");
        try {
            // A missing or empty entry, or any exception, just skips the cached render and leaves
            // the screen to the network reply.
            String LocalData = CacheUtil.getCache(MaiCheApplication.mApp, key, String.class);
            if (!TextUtils.isEmpty(LocalData)) {
                resolveDataByGetDiscoverToUI(LocalData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载网络首页配置数据
     */
    private void loadRemoteDataGetDiscoverConfig() {

        // GET with the city id and client version; the reply arrives in loadDiscoverDataCallBack
        // as a JSONObject.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), loadDiscoverDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("CityId", PreferenceTool.get("CITY_ID", "201"));
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GETDISCOVER_URL, param, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Callbacks for the config request. Only success changes the screen, so whatever is already
     * shown stays after an error.
     */
    private RESTCallBack<JSONObject> loadDiscoverDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject entity) {
            // The city id for the key is read when the reply arrives, not when the request was
            // sent.
            if (entity != null) {
                String[] key = new String[2];
                key[0] = URLs.GETDISCOVER_URL;
                key[1] = PreferenceTool.get("CITY_ID", "201");
                // The whole reply is stored as text, so the cached path and this path parse the
                // same string the same way.
                CacheUtil.newCache(MaiCheApplication.mApp, key, entity.toString());  //设置本地缓存
                resolveDataByGetDiscoverToUI(entity.toString());
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadDiscoverDataCallBack onFailure", msg);
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String msg) {
            // Shows the server's own message as a toast.
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onStopped() {

        }
    };

    /**
     * Turns one config JSON string into section lists and passes them to putDateToUI. Text that
     * does not parse leaves the screen as it is. Sections that are missing or empty are hidden
     * here, and putDateToUI decides the final visibility.
     */
    public void resolveDataByGetDiscoverToUI(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            //解析广告栏数据
            List<DiscoverBannerItemBean> list = new ArrayList<DiscoverBannerItemBean>();
            JSONArray ActivityList = null;
            try {
                // getJSONArray throws when the key is missing or is not an array, which leaves
                // null and is handled below as "no banners".
                ActivityList = jsonObject.getJSONArray("ActivityList");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // In both the null and the empty case the list stays empty, so putDateToUI also hides
            // the banner and switches the title to plain mode.
            if (ActivityList == null) {
                slideParent_layout.setVisibility(View.GONE);
            } else if (ActivityList.length() > 0) {
                for (int i = 0; i < ActivityList.length(); i++) {
                    JSONObject activity = ActivityList.optJSONObject(i);
                    // Missing fields become empty strings, not nulls.
                    String ImageUrl = activity.optString("ImageUrl", "");
                    String LinkUrl = activity.optString("LinkUrl", "");

                    DiscoverBannerItemBean discoverBannerItemBean = new DiscoverBannerItemBean();
                    discoverBannerItemBean.setImageUrl(ImageUrl);
                    discoverBannerItemBean.setLinkUrl(LinkUrl);
                    list.add(discoverBannerItemBean);
                }
            } else {
                slideParent_layout.setVisibility(View.GONE);
            }

            //解析九宫格数据
            JSONObject ShortcutMenu = null;
            try {
                ShortcutMenu = jsonObject.getJSONObject("ShortcutMenu");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String TypeId = null;
            if (ShortcutMenu != null) {
                JSONArray ShortcutMenuJsonArraylist = ShortcutMenu.optJSONArray("Data");
                // optString gives "" for a missing TypeId, which hides the template. When
                // ShortcutMenu itself is absent, TypeId stays null and nothing is toggled here,
                // but putDateToUI still hides the template, because isEmpty(null) is true.
                TypeId = ShortcutMenu.optString("TypeId");
                if (!TextUtils.isEmpty(TypeId)) {
                    layout_discover_template.setVisibility(View.VISIBLE);
                    layout_discover_template_line.setVisibility(View.VISIBLE);
                } else {
                    layout_discover_template.setVisibility(View.GONE);
                    layout_discover_template_line.setVisibility(View.GONE);
                }
            }

            //解析团购 显示全部开关字段
            String IsMoreGroupon = jsonObject.optString("IsMoreGroupon");
            //（4）解析团购数据
            JSONArray GrouponList = null;
            List<DiscoverGroupItemBean> groupItemBeanlist = new ArrayList<DiscoverGroupItemBean>();
            try {
                // Same rule as the banner: if the key is missing or not an array, this stays null
                // and the section is hidden.
                GrouponList = jsonObject.getJSONArray("GrouponList");
            } catch (JSONException e) {
                e.printStackTrace();
                SysUtil.println(e.toString());
            }
            // Old rows are removed in every branch, so when both cached data and the network reply
            // are rendered the group list is not doubled.
            if (GrouponList == null) {
                lv_dis_group_purchase.removeAllViews();
                layout_discover_group_purchase.setVisibility(View.GONE);
            } else if (GrouponList.length() > 0) {
                lv_dis_group_purchase.removeAllViews();
                for (int i = 0; i < GrouponList.length(); i++) {
                    JSONObject groupItemJson = GrouponList.optJSONObject(i);
                    String ImageUrl = groupItemJson.optString("ImageUrl", "");
                    String LinkUrl = groupItemJson.optString("LinkUrl", "");

                    String BrandImg = groupItemJson.optString("BrandImg", "");
                    String BrandName = groupItemJson.optString("BrandName", "");
                    String Discount = groupItemJson.optString("Discount", "");
                    String SignUp = groupItemJson.optString("SignUp", "");
                    String LookCarDateTime = groupItemJson.optString("LookCarDateTime", "");
                    String Type = groupItemJson.optString("Type", "");//团购类型1 普通2 热门

                    DiscoverGroupItemBean groupItemBean = new DiscoverGroupItemBean();
                    groupItemBean.setImageUrl(ImageUrl);
                    groupItemBean.setLinkUrl(LinkUrl);

                    groupItemBean.setBrandImg(BrandImg);
                    groupItemBean.setBrandName(BrandName);
                    groupItemBean.setDiscount(Discount);
                    groupItemBean.setSignUp(SignUp);
                    groupItemBean.setLookCarDateTime(LookCarDateTime);
                    groupItemBean.setType(Type);

                    groupItemBeanlist.add(groupItemBean);
                }


            } else {
                lv_dis_group_purchase.removeAllViews();
                layout_discover_group_purchase.setVisibility(View.GONE);
            }

            //（5）解析直销 显示全部开关字段
            String IsMoreDirectSell = jsonObject.optString("IsMoreDirectSell");

            //（6）解析直销数据
            JSONArray DirectSellList = null;
            // Filled only from a non-empty DirectSellList; otherwise it stays empty and
            // putDateToUI hides the grid again.
            List<DiscoverDirectSellingItemBean> directSellingItemBeanlist = new ArrayList<DiscoverDirectSellingItemBean>();
            try {
                DirectSellList = jsonObject.getJSONArray("DirectSellList");
            } catch (JSONException e) {
                e.printStackTrace();
                SysUtil.println(e.toString());
            }
            // Missing or empty data hides the direct-selling section; items keep the server's
            // order.
            if (DirectSellList == null) {
                layout_discover_direct_selling.setVisibility(View.GONE);
            } else if (DirectSellList.length() > 0) {

                for (int i = 0; i < DirectSellList.length(); i++) {
                    JSONObject directSellItemJson = DirectSellList.optJSONObject(i);
                    String ImageUrl = directSellItemJson.optString("ImageUrl", "");
                    String LinkUrl = directSellItemJson.optString("LinkUrl", "");

                    String ShowName = directSellItemJson.optString("ShowName", "");
                    String ReferPrice = directSellItemJson.optString("ReferPrice", "");
                    String Price = directSellItemJson.optString("Price", "");

                    DiscoverDirectSellingItemBean directSellingItemBean = new DiscoverDirectSellingItemBean();
                    directSellingItemBean.setImageUrl(ImageUrl);
                    directSellingItemBean.setLinkUrl(LinkUrl);

                    directSellingItemBean.setShowName(ShowName);
                    directSellingItemBean.setReferPrice(ReferPrice);
                    directSellingItemBean.setPrice(Price);

                    directSellingItemBeanlist.add(directSellingItemBean);
                }


            } else {
                layout_discover_direct_selling.setVisibility(View.GONE);
            }


            //（7）解析平行进口 显示全部开关字段
            String IsMoreParallelImport = jsonObject.optString("IsMoreParallelImport");

            //（8）解析平行进口数据
            JSONArray ParallelImportList = null;
            // Filled only from a non-empty ParallelImportList, under the same rule as direct
            // selling.
            List<DiscoverParallelImportItemBean> parallelImportItemBeanItemBeanlist = new ArrayList<DiscoverParallelImportItemBean>();
            try {
                ParallelImportList = jsonObject.getJSONArray("ParallelImportList");
            } catch (JSONException e) {
                e.printStackTrace();
                SysUtil.println(e.toString());
            }
            // Missing or empty data hides the parallel-import section.
            if (ParallelImportList == null) {
                layout_discover_parallel_import.setVisibility(View.GONE);
            } else if (ParallelImportList.length() > 0) {

                for (int i = 0; i < ParallelImportList.length(); i++) {
                    JSONObject parallelImportItemJson = ParallelImportList.optJSONObject(i);
                    String ImageUrl = parallelImportItemJson.optString("ImageUrl", "");
                    String LinkUrl = parallelImportItemJson.optString("LinkUrl", "");

                    String ShowName = parallelImportItemJson.optString("ShowName", "");
                    String ReferPrice = parallelImportItemJson.optString("ReferPrice", "");
                    String Price = parallelImportItemJson.optString("Price", "");

                    DiscoverParallelImportItemBean parallelImportItemBean = new DiscoverParallelImportItemBean();
                    parallelImportItemBean.setImageUrl(ImageUrl);
                    parallelImportItemBean.setLinkUrl(LinkUrl);

                    parallelImportItemBean.setShowName(ShowName);
                    parallelImportItemBean.setReferPrice(ReferPrice);
                    parallelImportItemBean.setPrice(Price);

                    parallelImportItemBeanItemBeanlist.add(parallelImportItemBean);
                }


            } else {
                layout_discover_parallel_import.setVisibility(View.GONE);
            }

            // All three lists are passed even when empty; putDateToUI checks each of them again.
            putDateToUI(list, ShortcutMenu, TypeId, groupItemBeanlist, directSellingItemBeanlist, parallelImportItemBeanItemBeanlist, IsMoreGroupon, IsMoreDirectSell, IsMoreParallelImport);
        }


    }

    /**
     * 设置页面数据
     *
     * @param list                            轮播图
     * @param ShortcutMenu                    九宫格数据模版
     * @param TypeId                          九宫格模版ID
     * @param groupItemBeanList               团购
     * @param directSellingItemBeanList       直销
     * @param parallelImportItemBeanList      平行进口
     * @param IsMoreGroupon                   团购是否有更多 1是 0否
     * @param IsMoreDirectSell                直销是否有更多 1是 0否
     * @param IsMoreParallelImport            平行进口是否有更多 1是 0否
     */
    public void putDateToUI(List<DiscoverBannerItemBean> list, JSONObject ShortcutMenu, String TypeId, List<DiscoverGroupItemBean> groupItemBeanList, List<DiscoverDirectSellingItemBean> directSellingItemBeanList, List<DiscoverParallelImportItemBean> parallelImportItemBeanList, String IsMoreGroupon, String IsMoreDirectSell, String IsMoreParallelImport) {
        //滚动广告栏
        if (!list.isEmpty()) {
            if (DiscoverBannerItemBeanList.size() != list.size()) {

            }
            // Keeps a reference to the latest banner list.
            DiscoverBannerItemBeanList = list;
            slideParent_layout.setVisibility(View.VISIBLE);
            // Parallel arrays: index i in both belongs to the same banner.
            String[] imageUrls = new String[list.size()];
            String[] Links = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                imageUrls[i] = list.get(i).getImageUrl();
                Links[i] = list.get(i).getLinkUrl();
            }
            if (imageUrls != null && Links != null) {
                // The pager is rebuilt from scratch for each render that has at least one banner,
                // which is the only case in which initializeBannerViewPager is called.
                initializeBannerViewPager(imageUrls, Links, list.size());
            }
            // Banner present: the title overlays it and fades in on scroll.
            initTileView(true);
        } else {
            // No banners: the area is hidden and the content is pushed below an opaque title.
            DiscoverBannerItemBeanList = list;
            slideParent_layout.setVisibility(View.GONE);
            initTileView(false);
        }

        //九宫格
        if (!TextUtils.isEmpty(TypeId)) {
            // Old template views are removed first, so re-rendering replaces the template and does
            // not stack copies.
            layout_discover_template.setVisibility(View.VISIBLE);
            layout_discover_template_line.setVisibility(View.VISIBLE);
            layout_discover_template.removeAllViews();
            View view = TemplateFactry.getInitedTemplate(getMaiCheActivity(), ShortcutMenu, TypeId);
            layout_discover_template.addView(view);
        } else {
            layout_discover_template.removeAllViews();
            layout_discover_template.setVisibility(View.GONE);
            layout_discover_template_line.setVisibility(View.GONE);
        }

        //团购
        if (!TextUtils.isEmpty(IsMoreGroupon)) {
            // "0" hides the "more" link and "1" shows it; any other value, empty or missing,
            // leaves the link as it was.
            if (IsMoreGroupon.equals("0")) {
                tv_discover_group_purchase_more.setVisibility(View.GONE);
            }
            if (IsMoreGroupon.equals("1")) {
                tv_discover_group_purchase_more.setVisibility(View.VISIBLE);
            }
        }

        // Appends rows; it depends on resolveDataByGetDiscoverToUI having cleared
        // lv_dis_group_purchase first.
        if (groupItemBeanList.size() != 0) {
            putViewToGroupLayout(groupItemBeanList);//团购动态加载布局方法
        } else {
            layout_discover_group_purchase.setVisibility(View.GONE);
        }
        //直销
        if (!TextUtils.isEmpty(IsMoreDirectSell)) {
            if (IsMoreDirectSell.equals("0")) {
                tv_discover_direct_selling_more.setVisibility(View.GONE);
            }
            if (IsMoreDirectSell.equals("1")) {
                tv_discover_direct_selling_more.setVisibility(View.VISIBLE);
            }
        }

        // A new adapter is set on each render and replaces the previous one.
        if (!directSellingItemBeanList.isEmpty()) {
            layout_discover_direct_selling.setVisibility(View.VISIBLE);
            disDirectSellAdapter = new DisDirectSellAdapter(getMaiCheActivity(), directSellingItemBeanList);
            gv_dis_direct_selling.setAdapter(disDirectSellAdapter);
        } else {
            layout_discover_direct_selling.setVisibility(View.GONE);
        }

        //平行进口
        if (!TextUtils.isEmpty(IsMoreParallelImport)) {
            if (IsMoreParallelImport.equals("0")) {
                tv_discover_parallel_import_more.setVisibility(View.GONE);
            }
            if (IsMoreParallelImport.equals("1")) {
                tv_discover_parallel_import_more.setVisibility(View.VISIBLE);
            }
        }

        // Same pattern as direct selling: a non-empty list shows the grid with a new adapter, and
        // an empty one hides the section.
        if (!parallelImportItemBeanList.isEmpty()) {
            layout_discover_parallel_import.setVisibility(View.VISIBLE);
            disParallelImportAdapter = new DisParallImportAdapter(getMaiCheActivity(), parallelImportItemBeanList);
            gv_dis_parallel_import.setAdapter(disParallelImportAdapter);
        } else {
            layout_discover_parallel_import.setVisibility(View.GONE);
        }

    }

    /**
     * 加载本地用户喜爱车系数据
     */
    private void loadLocalDataGetDiscoverUserLikeSerials() {
        // Same cache pattern as the config, keyed by the user-like endpoint plus city id.
        String[] key = new String[2];
        key[0] = URLs.GET_DISCOVER_USERLIKESERIALS_URL;
        key[1] = PreferenceTool.get("CITY_ID", "201");
        try {
            String LocalData = CacheUtil.getCache(MaiCheApplication.mApp, key, String.class);
            if (!TextUtils.isEmpty(LocalData)) {
                resolveDataByGetDiscoverUserLikeSerialsToUI(LocalData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取网络用户喜爱车系数据
     */
    private void loadRemoteDataGetDiscoverUserLikeSerials() {

        // POST sending user id, city id, device IMEI and client version; the reply comes back as
        // raw text.
        RESTHttp<String> http = new RESTHttp<String>(getMaiCheActivity(), loadDiscoverDataUserLikeSerialsCallBack, String.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        // When not logged in, the user id is sent as an empty string.
        if (PreferenceTool.get("isLogin", false)) {
            param.put("UserID", PreferenceTool.get("UserId"));
        } else {
            param.put("UserID", "");
        }

        param.put("CityID", PreferenceTool.get("CITY_ID", "201"));
        param.put("MachineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_DISCOVER_USERLIKESERIALS_URL, param, RESTHttp.HttpMethod.POST, true);
    }

    /**
     * Callbacks for the user-like request. As with the config, errors only log or toast, and the
     * screen keeps what it had.
     */
    private RESTCallBack<String> loadDiscoverDataUserLikeSerialsCallBack = new RESTCallBack<String>() {

        @Override
        public void onSuccess(String entity) {
            // An empty body is neither cached nor rendered.
            if (!TextUtils.isEmpty(entity)) {
                String[] key = new String[2];
                key[0] = URLs.GET_DISCOVER_USERLIKESERIALS_URL;
                key[1] = PreferenceTool.get("CITY_ID", "201");
                // The city id for the cache key is again read when the reply arrives.
                CacheUtil.newCache(MaiCheApplication.mApp, key, entity);  //设置本地缓存
                resolveDataByGetDiscoverUserLikeSerialsToUI(entity);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadDiscoverDataUserLikeSerialsCallBack onFailure", msg);
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onStopped() {

        }
    };

    /**
     * 用户喜爱车系
     *
     * @param date
     */
    public void resolveDataByGetDiscoverUserLikeSerialsToUI(String date) {
        // The user-like data is a top-level JSON array. If it does not parse, nothing changes and
        // the section keeps its last state.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null) {
            List<DiscoverUserLikeItemBean> list = new ArrayList<>();
            //解析用户喜爱车系数据
            if (jsonArray == null) {
                layout_discover_userlike.setVisibility(View.GONE);
            } else {
                // An empty array hides the section here, and putUserLikeDataToUI then gets an
                // empty list and hides it too.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject activity = jsonArray.optJSONObject(i);
                        // Missing fields become empty strings.
                        String SerialId = activity.optString("SerialId", "");
                        String SerialName = activity.optString("SerialName", "");
                        String ImageUrl = activity.optString("ImageUrl", "");
                        String BuyingCount = activity.optString("BuyingCount", "");
                        String SourceTag = activity.optString("SourceTag", "");

                        DiscoverUserLikeItemBean discoverUserLikeItemBean = new DiscoverUserLikeItemBean();
                        discoverUserLikeItemBean.setSerialId(SerialId);
                        discoverUserLikeItemBean.setSerialName(SerialName);
                        discoverUserLikeItemBean.setImageUrl(ImageUrl);
                        discoverUserLikeItemBean.setBuyingCount(BuyingCount);
                        discoverUserLikeItemBean.setSourceTag(SourceTag);
                        list.add(discoverUserLikeItemBean);
                    }
                } else {
                    layout_discover_userlike.setVisibility(View.GONE);
                }
                putUserLikeDataToUI(list);
            }
        }
    }

    /**
     * 用户喜爱车系UI
     *
     * @param list
     */
    public void putUserLikeDataToUI(final List<DiscoverUserLikeItemBean> list) {
        // A non-empty list shows the grid with a new adapter. The click listener is set again each
        // time and captures this list, so taps always refer to the latest data.
        if (!list.isEmpty()) {
            layout_discover_userlike.setVisibility(View.VISIBLE);
            disUserLikeAdapter = new DisUserLikeAdapter(getMaiCheActivity(), list);
            gv_dis_userlike.setAdapter(disUserLikeAdapter);
            gv_dis_userlike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getMaiCheActivity(), NewCarDetailActivity.class);
                    // The tapped position is used directly as an index into the captured list, and
                    // three of its fields are passed as extras to the detail screen.
                    intent.putExtra("serialId", list.get(position).getSerialId());
                    intent.putExtra("serialName", list.get(position).getSerialName());
                    intent.putExtra("serialPhoto", list.get(position).getImageUrl());
                    startActivity(intent);
                }
            });

        } else {
            layout_discover_userlike.setVisibility(View.GONE);
        }
    }


    /**
     * 初始化轮播
     */
    @SuppressLint("NewApi")
    private void initializeBannerViewPager(String[] imageUrls, String[] Links, int size) {
        // The previous pager, if any, gets setWheel(false), the same call used below for a single
        // banner, before a new instance replaces it.
        if (cycleViewPager != null) {
            cycleViewPager.setWheel(false);
        }
        cycleViewPager = new CycleViewPager(getMaiCheActivity());
        cycleView = cycleViewPager.InflaterDiscoverBannerView(getMaiCheActivity(), true);
        // Rebuilt so infos[i] holds imageUrls[i] as its URL and Links[i] as its content.
        infos.clear();
        for (int i = 0; i < imageUrls.length; i++) {
            ADInfo info = new ADInfo();
            info.setUrl(imageUrls[i]);
            info.setContent(Links[i]);
            infos.add(info);
        }
        // Example: banners A, B, C give the views C, A, B, C, A, five in all. Index 0 and the last
        // index hold the wrap-around copies. This needs at least one banner, which callers
        // guarantee.
        views.clear();
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(getMaiCheActivity(), infos.get(infos.size() - 1)));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(getMaiCheActivity(), infos.get(i)));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(getMaiCheActivity(), infos.get(0)));
        //设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // With a single banner, swiping, the indicators and auto-rotation are all turned off; with
        // more, all three are turned on.
        if (size == 1) {
            cycleViewPager.setScrollable(false);
            cycleViewPager.indicatorLayouthide();
            cycleViewPager.setWheel(false);
        } else {
            cycleViewPager.setScrollable(true);
            cycleViewPager.indicatorLayoutVisibility();
            cycleViewPager.setWheel(true);
        }
        //设置指示器
        cycleViewPager.setIndicatorRes(R.drawable.discover_indicator_1, R.drawable.discover_indicator_0);
        //设置数据
        cycleViewPager.setData(views, R.layout.view_cycle_viewpager_indicator, mAdCycleViewListener);
        //设置轮播间隔
        cycleViewPager.setTime(4000);
        // The old banner view is removed, so only the new pager shows.
        cycle_viewpager_content.removeAllViews();
        cycle_viewpager_content.addView(cycleView);
    }

    /**
     * Handles banner taps; it acts only when the pager is in cycle mode, which
     * initializeBannerViewPager always sets.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position) {
            if (cycleViewPager.isCycle()) {
                // Positions count the padded views list, so 1 is subtracted. Example: tapping A at
                // position 1 gives infos index 0, is logged as "P1", and opens A's link.
                position = position - 1;
                String itemIndex = "P" + (position + 1);
                Map<String, String> map = new HashMap<String, String>();
                map.put("focus", itemIndex);
                StatisticalCollection.onEventEx(getMaiCheActivity(), "ad_click", map,
                        CalnenixDC.WTEventType.Click, "DiscoverFragment");
                // The analytics event is logged even when the banner has no link; only the
                // navigation is skipped.
                if (!TextUtils.isEmpty(infos.get(position).getContent())) {
                    Tool.showActivityByURI(getMaiCheActivity(), infos.get(position).getContent());
                }
            }
        }
    };

    /*热门团购*/
    public void putViewToGroupLayout(List<DiscoverGroupItemBean> discoverGroupItemBeanList) {
        // Inflates and fills one row per item, in list order, and appends it without clearing
        // first; the section is made visible after every row is added.
        for (int i = 0; i < discoverGroupItemBeanList.size(); i++) {
            final DiscoverGroupItemBean discoverGroupItemBean = discoverGroupItemBeanList.get(i);
            // With a null parent, the root layout params from the row XML are not applied.
            View view = LayoutInflater.from(getMaiCheActivity())
                    .inflate(R.layout.layout_group_item, null);

            SimpleDraweeView img_group_item = (SimpleDraweeView) view.findViewById(R.id.img_group_item);
            GenericDraweeHierarchy hierarchy = img_group_item.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            ImageView img_group_item_hot = (ImageView) view.findViewById(R.id.img_group_item_hot);
            TextView tv_group_item_lookcar_time = (TextView) view.findViewById(R.id.tv_group_item_lookcar_time);

            SimpleDraweeView img_group_item_carlogo = (SimpleDraweeView) view.findViewById(R.id.img_group_item_carlogo);
            TextView tv_group_item_carbrand = (TextView) view.findViewById(R.id.tv_group_item_carbrand);
            TextView tv_group_item_history_low = (TextView) view.findViewById(R.id.tv_group_item_history_low);
            LinearLayout layout_group_item_history_low = (LinearLayout) view.findViewById(R.id.layout_group_item_history_low);
            TextView tv_group_item_history_low_details = (TextView) view.findViewById(R.id.tv_group_item_history_low_details);
            TextView tv_group_item_sign_up_count = (TextView) view.findViewById(R.id.tv_group_item_sign_up_count);

            LinearLayout layout_group_item = (LinearLayout) view.findViewById(R.id.layout_group_item);
            RelativeLayout margin_layout = (RelativeLayout) view.findViewById(R.id.margin_layout);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.marginTop_layout);
            BitmapHelp.display(img_group_item, discoverGroupItemBean.getImageUrl());
            // Image width is 9/20 of the screen and height is width * 9/16, with margin_200dp as a
            // floor. Example: a 1080 px screen gives 486 x 273 before that floor is applied.
            int iw = DeviceUtil.getScreenWidth(getContext());
            ViewGroup.LayoutParams lp = img_group_item.getLayoutParams();
            lp.width = (iw * 9 / 20);
            lp.height = (iw * 9 / 20 * 9 / 16);
            if (lp.height < getResources().getDimension(R.dimen.margin_200dp)) {
                lp.height = (int) getResources().getDimension(R.dimen.margin_200dp);
            }
            img_group_item.setLayoutParams(lp);
            BitmapHelp.display(img_group_item_carlogo, discoverGroupItemBean.getBrandImg());

            if (!TextUtils.isEmpty(discoverGroupItemBean.getLookCarDateTime())) {
                // The server timestamp is reformatted from "yyyy-MM-dd HH:mm:ss" to month and day.
                // An empty value leaves the row layout's default text.
                tv_group_item_lookcar_time.setText("看车时间: " + DateTimeUtil.formatTimeStr(discoverGroupItemBean.getLookCarDateTime(), "yyyy-MM-dd HH:mm:ss", "MM月dd日"));
            }

            if (!TextUtils.isEmpty(discoverGroupItemBean.getBrandName())) {
                tv_group_item_carbrand.setText(discoverGroupItemBean.getBrandName());
            }

            // The discount strip shows only when there is a discount, with a space added on each
            // side of the text.
            if (!TextUtils.isEmpty(discoverGroupItemBean.getDiscount())) {
                layout_group_item_history_low.setVisibility(View.VISIBLE);
                tv_group_item_history_low_details.setText(" " + discoverGroupItemBean.getDiscount() + " ");
            } else {
                layout_group_item_history_low.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(discoverGroupItemBean.getSignUp())) {
                tv_group_item_sign_up_count.setText(discoverGroupItemBean.getSignUp() + "人已报名");
            }

            // Only Type "2" shows the hot badge; any other value, or an empty one, hides it.
            if (!TextUtils.isEmpty(discoverGroupItemBean.getType())) {//团购 1 普通 2 热门
                if (discoverGroupItemBean.getType().equals("2")) {
                    img_group_item_hot.setVisibility(View.VISIBLE);
                } else {
                    img_group_item_hot.setVisibility(View.GONE);
                }
            } else {
                img_group_item_hot.setVisibility(View.GONE);
            }


            // The last row hides its spacer, so no gap is left after the final item.
            if (i == discoverGroupItemBeanList.size() - 1) {
                margin_layout.setVisibility(View.GONE);
            } else {
                margin_layout.setVisibility(View.VISIBLE);
            }

            // Each listener captures its own item. When the link is empty the tap does nothing,
            // and no analytics event is logged either.
            layout_group_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(discoverGroupItemBean.getLinkUrl())) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Car_Click", "团购");
                        StatisticalCollection.onEventEx(getContext(), "Discovery_Car", map,
                                CalnenixDC.WTEventType.Click, "DiscoverFragment");
                        Tool.showActivityByURI(getActivity(), discoverGroupItemBean.getLinkUrl());
                    }
                }
            });
            lv_dis_group_purchase.addView(view);
        }

        layout_discover_group_purchase.setVisibility(View.VISIBLE);

    }

    /**
     * The payload is ignored; the reload reads the new city from preferences. This only fires
     * while the fragment is registered, between onActivityCreated and onDestroy.
     */
    @Subscriber(tag = "cityChange_Event")
    public void onCityChange(String arg) {
        onRefreshData();
    }

    @Override
    public void setPageInfo() {
        // Copies the cityId field into the page bean.
        mPageBean.setCityId(cityId);
    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }
}
