/*
 * Builds the top row of a car comparison table, one cell per CarParamsBean, and calls back into a
 * CarParamPkView for sizing and editing. onBindViewHolder shows either an add cell, for beans
 * without a car id, or the car's name, price and photo. The flags isSimpleMode, isSameSeries and
 * isLandscape pick the cell height, taken from the view's min or max top area height, and decide
 * which of photo and price appear. Tapping the add cell calls addCarParams, and tapping the remove
 * icon calls removeColumn with the bound position.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.view.CarParamPkView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CarParamPkCarNameAdapter extends RecyclerView.Adapter<CarParamPkCarNameAdapter.MyViewHolder> {
    private Context context;
    private CarParamPkView carParamPkView;
    private LayoutInflater inflater;
    private List<CarParamsBean> list;
    /**
     * Compact display mode. It is changed through setSimpleMode, which refuses changes while
     * isSameSeries is true.
     */
    private boolean isSimpleMode;
    private boolean isSameSeries;
    private boolean isLandscape;

    public CarParamPkCarNameAdapter(Context context, CarParamPkView carParamPkView, LayoutInflater inflater, List<CarParamsBean> list, boolean isSameSeries, boolean isSimpleMode) {
        this.context = context;
        this.carParamPkView = carParamPkView;
        this.inflater = inflater;
        this.list = list;
        this.isSameSeries = isSameSeries;
        this.isSimpleMode = isSimpleMode;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_carparampk_carname, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        CarParamsBean bean = this.list.get(position);
        // A bean with an empty car id stands for the empty slot used to add another car, so only
        // add_page is shown.
        if (TextUtils.isEmpty(bean.getCarId()))//添加车款选车的页面
        {
            holder.carName_page.setVisibility(View.GONE);
            holder.add_page.setVisibility(View.VISIBLE);
        } else {
            holder.carName_page.setVisibility(View.VISIBLE);
            holder.add_page.setVisibility(View.GONE);
            // Example: year type "2016", series "S" and car "C" give "2016款 S C". Without a year
            // type the prefix is dropped.
            String name = bean.getSerialShowName() + " " + bean.getCarName();
            if (!TextUtils.isEmpty(bean.getYearType()))
                name = bean.getYearType() + "款 " + name;
            holder.carName_textView.setText(name);//车款名称。格式：“年款 车系名 车款名”

            // An empty price or exactly "0" shows the placeholder "--万"; any other value is shown
            // with "万" appended.
            if (!TextUtils.isEmpty(bean.getCarReferPrice()) && !bean.getCarReferPrice().equals("0"))
                holder.price_textView.setText(bean.getCarReferPrice() + "万");
            else
                holder.price_textView.setText("--万");
        }
        // In portrait, compact or same-series cells take the min height and show the price but no
        // photo; otherwise they take the max height and show the series photo but no price.
        // Landscape never shows the photo: compact mode also hides the price at min height, and
        // full mode shows the price at max height.
        if (!isLandscape) {
            if (isSimpleMode || isSameSeries) {//简洁模式,正常模式并且车系一样显示车款名和价格，隐藏图片
                holder.content_layout.getLayoutParams().height = this.carParamPkView.getMinTopAreaHeight();
                holder.carPic_imageView.setVisibility(View.GONE);
                holder.price_textView.setVisibility(View.VISIBLE);
            } else {//正常模式，显示图片，隐藏价格
                // The photo is loaded only for real cars; the add cell skips the image load.
                if (!TextUtils.isEmpty(bean.getCarId())) {
                    BitmapHelp.display(holder.carPic_imageView, bean.getSerialPhoto());
                }
                holder.content_layout.getLayoutParams().height = this.carParamPkView.getMaxTopAreaHeight();
                holder.price_textView.setVisibility(View.GONE);
                holder.carPic_imageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (isSimpleMode) {//横屏 简洁模式 最小高度
                holder.content_layout.getLayoutParams().height = this.carParamPkView.getMinTopAreaHeight();
                holder.carPic_imageView.setVisibility(View.GONE);
                holder.price_textView.setVisibility(View.GONE);
            } else {//横屏 全展示模式 最大高度
                holder.content_layout.getLayoutParams().height = this.carParamPkView.getMaxTopAreaHeight();
                holder.carPic_imageView.setVisibility(View.GONE);
                holder.price_textView.setVisibility(View.VISIBLE);
            }
        }
        // The remove icon is hidden only when one or fewer columns remain and all cars share a
        // series.
        if (this.list.size() <= 1 && isSameSeries)//车系一样不显示移除按钮
            holder.remove_imageView.setVisibility(View.GONE);
        else
            holder.remove_imageView.setVisibility(View.VISIBLE);

        // The listener captures the position from this bind, so removeColumn receives the index
        // the cell had when it was bound.
        holder.remove_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carParamPkView.removeColumn(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView carName_textView, price_textView;
        SimpleDraweeView carPic_imageView;
        ImageView remove_imageView;
        View content_layout, carName_page, add_page;

        public MyViewHolder(View view) {
            super(view);
            carPic_imageView = (SimpleDraweeView) view.findViewById(R.id.carPic_imageView);
            carName_textView = (TextView) view.findViewById(R.id.carName_textView);
            price_textView = (TextView) view.findViewById(R.id.price_textView);
            remove_imageView = (ImageView) view.findViewById(R.id.remove_imageView);
            content_layout = view.findViewById(R.id.content_layout);
            carName_page = view.findViewById(R.id.carName_page);
            add_page = view.findViewById(R.id.add_page);
            // The add listener is attached once per holder, since it does not depend on the
            // position.
            add_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carParamPkView.addCarParams();
                }
            });
        }
    }

    public boolean isSimpleMode() {
        return isSimpleMode;
    }

    /**
     * Ignored when all cars share a series or when the value is unchanged; only a real change
     * redraws.
     */
    public void setSimpleMode(boolean simpleMode) {
        if (!this.isSameSeries && this.isSimpleMode != simpleMode) {
            this.isSimpleMode = simpleMode;
            notifyDataSetChanged();
        }
    }

    public boolean isSameSeries() {
        return isSameSeries;
    }

    /**
     * setSameSeries, setLandscape and setList do not redraw; callers must notify the adapter
     * afterwards for visible cells to update.
     */
    public void setSameSeries(boolean sameSeries) {
        isSameSeries = sameSeries;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public List<CarParamsBean> getList() {
        return list;
    }

    public void setList(List<CarParamsBean> list) {
        this.list = list;
    }
}
