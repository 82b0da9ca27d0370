/*
 * Shows full-screen, zoomable car photos in a ViewPager, with one page for each CarListItemBean
 * set through setData. Each page loads the item's picture URL into a PhotoDraweeView and stores
 * the bean as the page's tag. Taps on the photo or on the empty area around it, and the end of a
 * pinch zoom, are passed to the OnPicClickListener owned by NewCarPicDetailActivity. Long presses
 * are consumed so nothing else reacts to them.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.NewCarPicDetailActivity;
import com.mivanix.maiche.bean.CarListItemBean;
import com.mivanix.maiche.view.gesturezoomdraweeview.OnPhotoTapListener;
import com.mivanix.maiche.view.gesturezoomdraweeview.OnScaleChangeListener;
import com.mivanix.maiche.view.gesturezoomdraweeview.OnViewTapListener;
import com.mivanix.maiche.view.gesturezoomdraweeview.PhotoDraweeView;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.List;

public class CarPicListAdapter extends PagerAdapter {
    private Context mcontext;
    private LayoutInflater layoutInflater;

    private List<CarListItemBean> mcarListItems;
    private NewCarPicDetailActivity.OnPicClickListener monPicClickListener;

    public CarPicListAdapter(Context context) {
        this.mcontext = context;
        layoutInflater = LayoutInflater.from(mcontext);
    }


    public void setData(List<CarListItemBean> carListItems) {
        this.mcarListItems = carListItems;
    }


    public void setOnPicClickListener(NewCarPicDetailActivity.OnPicClickListener onPicClickListener) {
        this.monPicClickListener = onPicClickListener;
    }


    @Override
    public int getCount() {
        // The count is 0 until setData supplies a list, so the pager creates no pages before then.
        if (mcarListItems == null)
            return 0;
        else
            return mcarListItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = null;
        if (mcarListItems != null) {
            itemView = layoutInflater.inflate(R.layout.it_image, null);
            PhotoDraweeView imgView = (PhotoDraweeView) itemView.findViewById(R.id.img_pic);
            imgView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            imgView.setAspectRatio(1.5f);

            // The bean is stored as the tag, so code that walks the pager's children can tell
            // which item each page shows.
            if (mcarListItems != null && mcarListItems.get(position) != null) {
                itemView.setTag(mcarListItems.get(position));
            }
            // A null entry in the list would fail on this line, so every item needs a bean.
            String imgUrl = mcarListItems.get(position).getPicUrl();
            container.addView(itemView);
            //点击图片，回调
            imgView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (monPicClickListener != null) {
                        monPicClickListener.onPicClick();
                    }
                }
            });
            //长按图片，消费事件不做处理
            imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            //点击图片空白区域，回调
            imgView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (monPicClickListener != null) {
                        monPicClickListener.onPicClick();
                    }
                }
            });


            imgView.setOnScaleChangeListener(new OnScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {

                }

                // Only the final scale is forwarded; changes during the gesture are ignored.
                @Override
                public void onScaleEnd(float scale) {
                    if (monPicClickListener != null) {
                        monPicClickListener.onScaleChange(scale);
                    }
                }
            });
            // An empty or null URL leaves the view without an image. A "{0}" token in the URL is
            // replaced with "7" before parsing; for example, ".../p_{0}.jpg" becomes
            // ".../p_7.jpg".
            if (!TextUtils.isEmpty(imgUrl)) {
                if (imgUrl.contains("{0}")) {
                    imgUrl = imgUrl.replace("{0}", "7");
                    imgView.setPhotoUri(Uri.parse(imgUrl));
                } else {
                    imgView.setPhotoUri(Uri.parse(imgUrl));
                }
            }
        }
        return itemView;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

    }

    /**
     * Page state is not saved, so the pages are rebuilt from mcarListItems.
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


}
