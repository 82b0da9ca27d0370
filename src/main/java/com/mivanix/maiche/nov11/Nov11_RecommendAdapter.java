/*
 * Backs a grid of recommended car series: each cell shows a RecommendBean's picture, buy count,
 * series name and minimum price, and tapping it opens Nov11_NewCarDetailActivity for that series.
 * getView reuses cells through an ItemHolder kept as the view tag and binds a new click listener
 * on every call. Pictures load through the shared BitmapHelp loader with a fade-in.
 */
package com.mivanix.maiche.nov11;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Tool;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class Nov11_RecommendAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    private Context context;
    private List<RecommendBean> recommendList;

    public Nov11_RecommendAdapter(Context context, List<RecommendBean> recommendList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.bitmapUtils = BitmapHelp.getBitmapUtils(context);
        this.recommendList = recommendList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the list never asks getItem or getView for a
        // position.
        return recommendList == null ? 0 : recommendList.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemHolder holder;

        final RecommendBean b = recommendList.get(position);
        // New cells are inflated without a parent and their child views stored in an ItemHolder
        // tag, so recycled cells skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nov11_recommend_grid, null);
            holder = new ItemHolder();
            holder.car_imageView = (ImageView) convertView.findViewById(R.id.car_imageView);
            holder.buyNum_textView = (TextView) convertView.findViewById(R.id.buyNum_textView);
            holder.serialName_textView = (TextView) convertView.findViewById(R.id.serialName_textView);
            holder.minPrice_textView = (TextView) convertView.findViewById(R.id.minPrice_textView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // 复用的视图也要绑定当前位置的数据
        convertView.setOnClickListener(new OnClickListenerImpl(b));


        if (!TextUtils.isEmpty(b.getPicUrl())) {
            bitmapUtils.display(holder.car_imageView, b.getPicUrl(), new FadeInBitmapLoadCallBack());
        } else {
            // Clearing the image stops a recycled cell from showing the previous series' picture
            // when this bean has no URL.
            holder.car_imageView.setImageDrawable(null);
        }
        holder.buyNum_textView.setText(b.getBuyNum());
        holder.serialName_textView.setText(b.getSerialName());
        holder.minPrice_textView.setText(b.getMinPrice());

        return convertView;
    }

    /**
     * Holds the bean from the getView call that created it, so a tap opens the series currently
     * bound to that cell.
     */
    class OnClickListenerImpl implements View.OnClickListener {
        private RecommendBean b;

        public OnClickListenerImpl(RecommendBean b) {
            this.b = b;
        }

        @Override
        public void onClick(View v) {
            // A rapid repeat tap, as reported by Tool.isFastDoubleClick, opens nothing.
            if (!Tool.isFastDoubleClick()) {
                Intent intent = new Intent(context, Nov11_NewCarDetailActivity.class);
                intent.putExtra("serialId", b.getSerialId());
                intent.putExtra("serialName", b.getSerialName());
                intent.putExtra("serialPhoto", b.getPicUrl());
                // recommendTag "1" is sent where Nov11_ChooseCar sends fromChooseCar instead.
                intent.putExtra("recommendTag","1");
                // Only an Activity context can start the detail screen for a result, using request
                // code RECOMMEND_RESULT. Any other context starts it without waiting for a result.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, Nov11_NewCarDetailActivity.RECOMMEND_RESULT);
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 车型Holder
     */
    private class ItemHolder {
        private ImageView car_imageView;
        private TextView buyNum_textView;
        private TextView serialName_textView;
        private TextView minPrice_textView;
    }
}
