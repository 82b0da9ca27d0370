/*
 * Shows a banner carousel that seems to loop without end. Each data item gets repeatCount prebuilt
 * views, and pager positions up to Integer.MAX_VALUE are folded onto that view list by a modulus.
 * initViews builds the whole list up front and wires each image to open its item's link.
 * notifyDataSetChanged rebuilds the list every time, so new data goes in by calling setDataList
 * and then notifyDataSetChanged; getItemPosition and destroyItem then tell old views from current
 * ones.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DiscoverBannerItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.IconPagerAdapter;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.List;

public class HomeSlideIconPagerAdapter extends PagerAdapter implements IconPagerAdapter {

    /**
     * 显示套数
     */
    private int             repeatCount  = 2;
    /**
     * Built only by initViews. It holds getIconCount() * repeatCount views, and view i shows item
     * i % getIconCount().
     */
    private List<View>      viewList;
    private List<DiscoverBannerItemBean> dataList;

    private Context         context;

    public HomeSlideIconPagerAdapter(Context context, List<DiscoverBannerItemBean> dataList) {
        this.dataList = dataList;
        this.context = context;
        initViews();
    }

    /**
     * Current views are left in the container here, and views from an earlier data set are
     * removed. instantiateItem detaches a reused view before adding it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!viewList.contains(object)) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged every view is new, so old views report POSITION_NONE and the
        // pager rebuilds those pages.
        return viewList.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulus base is count * repeatCount, or just the count for a single item. With 3
        // items, position 7 gives 7 % 6 = 1, the first copy of item 1. Two copies keep
        // neighbouring pages from sharing a view: with 2 items and one copy, pages 4 and 6 around
        // page 5 would both need view 0.
        int temp_b = 1;
        temp_b = repeatCount;
        if (getIconCount() <= 1) {
            temp_b = 1;
        }
        int p = (position % (getIconCount() * temp_b));

        View view;
        view = viewList.get(p);

        if (view != null) {
            // addView rejects a view that still has a parent, so a view left attached is detached
            // first.
            if (view.getParent() != null)
                container.removeView(view);
        }
        container.addView(view);
        return view;

    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.home_indicator_selector;
    }

    @Override
    public int getCount() {
        // A single item gives one fixed page, and zero items give no pages.
        return getIconCount() <= 1 ? getIconCount() : Integer.MAX_VALUE;
    }

    @Override
    public int getIconCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    /**
     * 初始化 ViewList
     */
    public synchronized void initViews() {
        // The list is built locally and assigned at the end, so it is never read half filled. A
        // null or empty data list leaves it empty.
        List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < (getIconCount() * repeatCount); i++) {
            final int pos = i;
            View view = LayoutInflater.from(context).inflate(R.layout.layout_discover_banner_item, null);
            SimpleDraweeView pic_view = (SimpleDraweeView) view.findViewById(R.id.img_discover_banner_item);
            GenericDraweeHierarchy hierarchy = pic_view.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            if(!TextUtils.isEmpty(dataList.get(pos % getIconCount()).getImageUrl())){
                BitmapHelp.display(pic_view, dataList.get(pos % getIconCount()).getImageUrl());
            }
            pic_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged even when the item has no link.
                    StatisticalCollection.onEvent(context, "event_click", null, CalnenixDC.WTEventType.Click, "DiscoverFragment");
                    if(!TextUtils.isEmpty(dataList.get(pos % getIconCount()).getLinkUrl())){
                        Tool.showActivityByURI(context, dataList.get(pos % getIconCount()).getLinkUrl());
                    }
                }
            });

            viewList.add(view);
        }
        this.viewList = viewList;
    }

    public synchronized void setDataList(List<DiscoverBannerItemBean> dataList) {
        this.dataList = dataList;
    }

    public void notifyDataSetChanged() {
        // 每次都初始化一次view
        initViews();
        super.notifyDataSetChanged();
    }
}
