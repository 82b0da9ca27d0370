/*
 * Banner carousel for the top of the discover page, built from a list of banner items. setData
 * turns the items into ADInfo entries and builds a fresh CycleViewPager whose page list duplicates
 * the last and first pages at the ends. It then puts the pager into the content container. The
 * click listener maps a pager position back into infos to open that item's link. setViewVisibility
 * collapses or restores the outer layout by changing its height rather than its visibility.
 */
package com.mivanix.maiche.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DiscoverBannerItemBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.cycleviewpager.ADInfo;
import com.mivanix.maiche.view.cycleviewpager.CycleViewPager;
import com.mivanix.maiche.view.cycleviewpager.ViewFactory;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: {发现模块顶部的轮播图}
 */
public class DiscoverAdView extends RelativeLayout {
    private RelativeLayout layout_ad;
    private RelativeLayout cycle_viewpager_content;

    private List<ADInfo> infos = new ArrayList<>();
    private List<View> views = new ArrayList<>();
    private View cycleView;
    private CycleViewPager cycleViewPager;
    private Context mcontext;

    public DiscoverAdView(Context context) {
        super(context);
        mcontext = context;
        initView();
    }

    public DiscoverAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        initView();
    }

    public DiscoverAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.view_discover_ad, null);
        // Fills the layout_ad and cycle_viewpager_content fields from the inflated layout, so it
        // must run before they are used below.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup.LayoutParams layoutParams = cycle_viewpager_content.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The carousel height is fixed at 7/15 of the screen width with integer division, e.g. a
        // 1080 px wide screen gives 504 px.
        layoutParams.height = DeviceUtil.getScreenWidth(mcontext) * 7 / 15;
        cycle_viewpager_content.setLayoutParams(layoutParams);
    }

    /**
     * A null or empty list hides the view; any other list replaces the whole carousel, including
     * one built by an earlier call.
     */
    public void setData(List<DiscoverBannerItemBean> actvityData) {
        if (actvityData == null) {
            this.setVisibility(GONE);
        } else {
            if (actvityData.size() == 0) {
                this.setVisibility(GONE);
                return;
            } else {
                this.setVisibility(VISIBLE);
            }
            String[] imageUrls = new String[actvityData.size()];
            String[] Links = new String[actvityData.size()];
            int size = actvityData.size();
            for (int i = 0; i < actvityData.size(); i++) {
                imageUrls[i] = actvityData.get(i).getImageUrl();
                Links[i] = actvityData.get(i).getLinkUrl();
            }
            // The old pager's auto-scroll is stopped and its view detached before a new pager is
            // made, so repeated calls do not stack carousels.
            if (cycleViewPager != null) {
                cycleViewPager.setWheel(false);
                cycle_viewpager_content.removeView(cycleView);
            }
            cycleViewPager = new CycleViewPager(mcontext);
            // Casts the context to Activity, so this view must be created with an Activity
            // context.
            cycleView = cycleViewPager.InflaterDiscoverBannerView((Activity) mcontext, true);
            infos.clear();
            for (int i = 0; i < imageUrls.length; i++) {
                ADInfo info = new ADInfo();
                info.setUrl(imageUrls[i]);
                info.setContent(Links[i]);
                infos.add(info);
            }
            // Pages are laid out as last, items 0..n-1, first, so the ends can wrap: items A, B, C
            // give C, A, B, C, A, and pager position p maps to infos index p - 1.
            views.clear();
            // 将最后一个ImageView添加进来
            views.add(ViewFactory.getDiscoverAdImageView(mcontext, infos.get(infos.size() - 1)));
            for (int i = 0; i < infos.size(); i++) {
                views.add(ViewFactory.getDiscoverAdImageView(mcontext, infos.get(i)));
            }
            // 将第一个ImageView添加进来
            views.add(ViewFactory.getDiscoverAdImageView(mcontext, infos.get(0)));
            // 设置循环
            cycleViewPager.setCycle(true);
            // A single banner still gets three pages, so scrolling, the indicator and auto-scroll
            // are all turned off to keep it static.
            if (size == 1) {
                cycleViewPager.setScrollable(false);
                cycleViewPager.indicatorLayouthide();
                cycleViewPager.setWheel(false);
            } else {
                cycleViewPager.setScrollable(true);
                cycleViewPager.indicatorLayoutVisibility();
                cycleViewPager.setWheel(true);
            }
            cycleViewPager.setIndicatorRes(R.drawable.discover_indicator_1, R.drawable.discover_indicator_0);
            // The padded page list and the click listener below are handed to the pager together.
            cycleViewPager.setData(views, R.layout.view_cycle_viewpager_indicator, mAdCycleViewListener);
            cycleViewPager.setTime(3500);
            cycle_viewpager_content.addView(cycleView);
        }
    }

    /**
     * @param visibility
     * @description: {设置控件可见不可见}
     */
    public void setViewVisibility(int visibility) {
        // GONE collapses the ad area to a height of 1 px and VISIBLE restores wrap-content; any
        // other value, such as INVISIBLE, keeps the current height.
        ViewGroup.LayoutParams layoutParams = layout_ad.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (visibility == View.VISIBLE) {
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        if (visibility == View.GONE) {
            layoutParams.height = 1;
        }
        layout_ad.setLayoutParams(layoutParams);
    }

    /**
     * Click positions count the leading duplicate page, hence the shift by one: position 1 becomes
     * infos index 0 and is reported as P1. Nothing happens when the pager is not cycling, and an
     * empty link is reported but not opened.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position) {
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                int num = position + 1;
                String strAdNumString = "P" + num;
                String screen_name = "DiscoverFragment";
                Map<String, String> map = new HashMap<>();
                map.put("focus", strAdNumString);
                StatisticalCollection.onEventEx(mcontext, "ad_click", map, CalnenixDC.WTEventType.Click, screen_name);
                if (!TextUtils.isEmpty(infos.get(position).getContent())) {
                    Tool.showActivityByURI(mcontext, infos.get(position).getContent());
                }
            }
        }
    };
}
