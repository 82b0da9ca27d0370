/*
 * Pages through a car's thumbnail images in a ViewPager and adds one extra closing page after
 * them. setData must be called before the pager asks for pages; until then getCount is 0 and
 * instantiateItem returns null. Tapping a thumbnail logs a click event and opens
 * NewCarPicDetailActivity at the same index in the large-image array. The closing page's text and
 * image views are stored in public fields for outside code to use.
 */
package com.mivanix.maiche.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.NewCarPicDetailActivity;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

public class CarPicAdapter extends PagerAdapter {
    private Context mcontext;
    private LayoutInflater layoutInflater;
    private String[] urls;
    private String[] bigPicurls;
    /**
     * These fields are passed unchanged to the detail screen when a thumbnail is tapped.
     */
    public String sourceTag;
    public boolean hasDealer;


    /**
     * These are set only when the closing page is instantiated, and stay null until then.
     */
    public TextView slideText;
    public ImageView arrowImage;
    private String carId;
    private String carShowName;


    public CarPicAdapter(Context context) {
        this.mcontext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setData(String[] urls, String[] bigPicurls, String carId, String carShowName, String sourceTag, boolean hasDealer) {
        this.urls = urls;
        this.bigPicurls = bigPicurls;
        this.carId = carId;
        this.carShowName = carShowName;
        this.sourceTag = sourceTag;
        this.hasDealer = hasDealer;
    }

    @Override
    public int getCount() {
        // The "+1" adds the closing page. For example, 4 urls give 5 pages, and position 4 is the
        // closing page.
        if (urls == null)
            return 0;
        else
            return urls.length+1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Pages below urls.length show a thumbnail, and the page at urls.length is the closing layout.
     * The view is added to the container and returned, so isViewFromObject can match it by
     * identity.
     */
    @Override
    public Object instantiateItem(View container, final int position) {
        View lastview = null;
        if (urls != null){
            if (position<urls.length){//判断 position 加载不同view
                lastview = layoutInflater.inflate(R.layout.item_newcar_pic, null);
                SimpleDraweeView imgView = (SimpleDraweeView) lastview.findViewById(R.id.img_carPic);
                imgView.setAspectRatio(1.5f);
                String imgUrl = "";
                if (urls != null && urls[position] != null) {
                    imgUrl = urls[position];
                    // The url is stored as the page tag, so the pager's child views can be matched
                    // to their images.
                    lastview.setTag(urls[position]);
                }
                BitmapHelp.display(imgView, imgUrl);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticalCollection.onEventEx(mcontext,
                                "sku_carimg_click",
                                null,
                                CalnenixDC.WTEventType.Click,
                                NewCarDetailActivity.class.getName());
                        // bigPicurls is indexed by the same position as urls, so both arrays must
                        // follow the same order.
                        goToCarPicDetial(bigPicurls, position, carId, carShowName, sourceTag, hasDealer);
                    }
                });
                ((ViewPager) container).addView(lastview);
            }else {
                lastview = LayoutInflater.from(mcontext).inflate(R.layout.car_pic_last_page, null);
                slideText = (TextView) lastview.findViewById(R.id.tv);
                arrowImage = (ImageView) lastview.findViewById(R.id.iv);
                ((ViewPager) container).addView(lastview);
            }
        }
        return lastview;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

    }

    /**
     * Page state is not saved, so the pager rebuilds its pages from the current data.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View view) {

    }


    @Override
    public void finishUpdate(View container) {

    }

    /**
     * @param imgs        照片url数组
     * @param index       当先选中的下标
     * @param carId       车型id
     * @param carShowName 车型名称
     */
    public void goToCarPicDetial(String[] imgs, int index, String carId, String carShowName, String sourceTag, boolean hasDealer) {
        // The detail screen opens on image index, with tabIndex 0 and isFromPicList false.
        Intent intent = new Intent(mcontext, NewCarPicDetailActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("urls", imgs);
        intent.putExtra("carId", carId);
        intent.putExtra("carShowName", carShowName);
        intent.putExtra("tabIndex", 0);
        intent.putExtra("sourceTag", sourceTag);
        intent.putExtra("isFromPicList", false);
        intent.putExtra("hasDealer", hasDealer);
        mcontext.startActivity(intent);
        ((Activity) mcontext).overridePendingTransition(R.anim.none, R.anim.none);
    }


}
