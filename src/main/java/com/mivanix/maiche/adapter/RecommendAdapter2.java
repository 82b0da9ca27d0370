/*
 * Fills a grid of recommended new cars, one RecommendBean per cell showing a picture, buy count,
 * series name and minimum price. getView sizes the picture once when a cell is inflated. It then
 * binds the data and a new OnClickListenerImpl tied to that cell's bean. A click that is not
 * filtered as a fast double click logs a statistics event and opens NewCarDetailActivity with the
 * series details.
 */
package com.mivanix.maiche.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

/**
 * @Description 新车推荐适配器
 */
public class RecommendAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<RecommendBean> recommendList;

    public RecommendAdapter2(Context context, List<RecommendBean> recommendList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recommendList = recommendList;
    }

    @Override
    public int getCount() {
        return recommendList == null ? 0 : recommendList.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ItemHolder {
        private SimpleDraweeView car_imageView;
        private TextView buyNum_textView;
        private TextView serialName_textView;
        private TextView price_textView;
        private View minPrice_layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The bean is read before any view work, so position must be inside the list. getCount
        // returns 0 for a null list, so no cells are requested in that case.
        RecommendBean recommendBean = recommendList.get(position);
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommend_grid2, null);
            holder = new ItemHolder();
            holder.car_imageView = (SimpleDraweeView) convertView.findViewById(R.id.car_imageView);
            // FIT_CENTER keeps the whole car picture visible inside the fixed-size box set below.
            holder.car_imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            holder.buyNum_textView = (TextView) convertView.findViewById(R.id.buyNum_textView);
            holder.serialName_textView = (TextView) convertView.findViewById(R.id.serialName_textView);
            holder.price_textView = (TextView) convertView.findViewById(R.id.price_textView);
            holder.minPrice_layout = convertView.findViewById(R.id.minPrice_layout);
            ViewGroup.LayoutParams lp = holder.car_imageView.getLayoutParams();
            // The width is half the screen width minus the margin_94dp offset, and the height is
            // two thirds of that. A 1080 px screen with a 200 px offset gives 340 px wide and 226
            // px high after integer division.
            lp.width = DeviceUtil.getScreenWidth(convertView.getContext())/2 - convertView.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_94dp);
            lp.height = lp.width * 2 / 3;
            holder.car_imageView.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // A new listener is set on every bind, so a recycled cell opens the car it now shows.
        convertView.setOnClickListener(new OnClickListenerImpl(recommendBean));
        // An empty URL skips the image load and clears the picture left by a recycled row.
        if (!TextUtils.isEmpty(recommendBean.getPicUrl())) {
            BitmapHelp.display(holder.car_imageView, recommendBean.getPicUrl());
        } else {
            holder.car_imageView.setController(null);
        }
        holder.buyNum_textView.setText(recommendBean.getBuyNum());
        holder.serialName_textView.setText(recommendBean.getSerialName());
        holder.price_textView.setText(recommendBean.getMinPrice());
        convertView.requestLayout();
        return convertView;
    }

    class OnClickListenerImpl implements View.OnClickListener{
        private RecommendBean recommendBean;

        public OnClickListenerImpl(RecommendBean bean){
            this.recommendBean = bean;
        }
        @Override
        public void onClick(View v) {
            // Clicks that Tool.isFastDoubleClick reports as fast repeats are ignored entirely,
            // including the statistics event.
            if (!Tool.isFastDoubleClick()) {
                StatisticalCollection.onEvent(context, "Recommend-click-sku",null,
                        CalnenixDC.WTEventType.Click,"RecommendAdapter2");
                // 新车
                Intent intent = new Intent(context, NewCarDetailActivity.class);
                intent.putExtra("serialId", recommendBean.getSerialId());
                intent.putExtra("serialName", recommendBean.getSerialName());
                intent.putExtra("serialPhoto", recommendBean.getPicUrl());
                intent.putExtra("recommendTag", "1");
                // From an Activity the detail screen starts for result with request code 210, so
                // that Activity's onActivityResult receives the reply. Any other Context falls
                // back to startActivity, which returns no result.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 210);
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }
}
