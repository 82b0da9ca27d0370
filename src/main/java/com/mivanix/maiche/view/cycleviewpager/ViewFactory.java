/*
 * Static builders for carousel pages. Each one inflates an item layout without a parent, fills it
 * from a bean or URL and returns the result for use as a pager page. The image builders differ
 * only in scale type: CENTER_CROP for getImageView with ADInfo and for the template image, FIT_XY
 * for the plain URL and for discover ads. The ADInfo and template builders return null for a null
 * input, and images are loaded through BitmapHelp.display.
 */
package com.mivanix.maiche.view.cycleviewpager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.Template6LeftBannerBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewFactory {

    /**
     *  图片轮播的imageView
     */
    public static SimpleDraweeView getImageView(Context context, ADInfo adInfo) {
        // Stays null when adInfo is null, so callers must handle a null page.
        SimpleDraweeView imageView = null;
        if (null != adInfo)
        {
            // Only the inner SimpleDraweeView is returned; it remains a child of the inflated root
            // vv.
            View vv = LayoutInflater.from(context).inflate(R.layout.layout_discover_banner_item, null);
            imageView = (SimpleDraweeView) vv.findViewById(R.id.img_discover_banner_item);
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // An empty URL leaves the drawee without a requested image.
            if (!TextUtils.isEmpty(adInfo.getUrl())) {
                BitmapHelp.display(imageView, adInfo.getUrl());
            }
        }
        return imageView;
    }

    /**
     *  图片轮播的imageView
     */
    public static SimpleDraweeView getImageView(Context context, String imgurl) {
        // No input check here, so a view is always returned even for an empty URL.
        SimpleDraweeView imageView = null;
            View vv = LayoutInflater.from(context).inflate(R.layout.layout_discover_banner_item, null);
            imageView = (SimpleDraweeView) vv.findViewById(R.id.img_discover_banner_item);
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            // FIT_XY stretches the image to the view's bounds, unlike the CENTER_CROP used for
            // ADInfo.
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            if (!TextUtils.isEmpty(imgurl)) {
                BitmapHelp.display(imageView, imgurl);
            }
        return imageView;
    }

    /**
     *  模板 购买之前轮播
     */
    public static View getTemplate6BannerItemView(Context context, Template6LeftBannerBean banberBean) {
        View vv = null;
        if (null != banberBean)
        {
            vv = LayoutInflater.from(context).inflate(R.layout.template6_layout_topselling_banner_item, null);
            TextView tv_car_SerialShowName = (TextView) vv.findViewById(R.id.tv_car_serialShowName);
            SimpleDraweeView imageView = (SimpleDraweeView) vv.findViewById(R.id.img_car_pic);
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // The image URL is passed on without an emptiness check, unlike the other builders.
            BitmapHelp.display(imageView, banberBean.getImageUrl());
            banberBean.getSecTitle();
            String carSerialShowName = banberBean.getSerialShowName();
            // An empty name leaves the text view with whatever the layout sets.
            if (!TextUtils.isEmpty(carSerialShowName)) {
                tv_car_SerialShowName.setText(carSerialShowName);
            }
        }
        return vv;
    }

    /**
     *  模板 文本轮播
     */
    public static View getTemplate6BannerItemLinkSrollView(Context context, Template6LeftBannerBean banberBean) {

        View vv = null;
        if (null != banberBean)
        {
            vv = LayoutInflater.from(context).inflate(R.layout.template6_layout_topselling_banner_linkscroll_item, null);
            TextView tv_car_SerialShowName = (TextView) vv.findViewById(R.id.tv_car_serialShowName);
            // The text carousel shows the secondary title rather than the series name used by the
            // image item.
            String carTitle = banberBean.getSecTitle();
            if(!TextUtils.isEmpty(carTitle))
            {
                tv_car_SerialShowName.setText(carTitle);
            }
        }
        return vv;
    }


    /**
     *  发现页轮播
     */
    public static SimpleDraweeView getDiscoverAdImageView(Context context, ADInfo adInfo) {
        // Same steps as getImageView with ADInfo except for the FIT_XY scale type; returns null
        // for a null adInfo.
        SimpleDraweeView imageView = null;
        if (null != adInfo)
        {
            View vv = LayoutInflater.from(context).inflate(R.layout.layout_discover_banner_item, null);
            imageView = (SimpleDraweeView) vv.findViewById(R.id.img_discover_banner_item);
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            if (!TextUtils.isEmpty(adInfo.getUrl())) {
                BitmapHelp.display(imageView, adInfo.getUrl());
            }
        }
        return imageView;
    }
}
