/*
 * Shows one car series as a tappable tile: a photo held at a fixed 90:65 width-to-height ratio,
 * plus a name. Every constructor inflates item_history_car into this view and then looks up the
 * children, so SetData, setWith and getH may run only after construction. SetData fills the tile
 * from a CarSeriesBean and installs a click handler that passes that bean to the
 * OnSelectDataListener. setWith lets a parent resize the photo to a given pixel width, and getH
 * reports the resulting height.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ItemSelectCarHis extends RelativeLayout {
    private Context m_context = null;
    private SimpleDraweeView carDraweeView;
    private CarSeriesBean mCarSeriesBean;
    private TextView carName;
    private RelativeLayout itemContainer;

    public OnSelectDataListener listener = null;

    public ItemSelectCarHis(Context context) {
        super(context);
        this.m_context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_history_car, this);
        initUI();
    }

    public ItemSelectCarHis(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.m_context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_history_car, this);
        initUI();
    }

    public ItemSelectCarHis(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.m_context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_history_car, this);
        initUI();
    }

    public void initUI() {
        carDraweeView = (SimpleDraweeView) findViewById(R.id.carDraweeView);
        // Width over height is 90/65, so a photo 180 wide gets a height of 130, and FIT_XY
        // stretches the image to fill that whole box.
        carDraweeView.setAspectRatio(90f / 65);
        carDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        carName = (TextView) findViewById(R.id.carName);
        itemContainer = (RelativeLayout) findViewById(R.id.itemContainer);
    }

    /**
     * A null bean leaves the views and any earlier click handler as they were, but the listener
     * passed in is still stored.
     */
    public void SetData(final CarSeriesBean carSeriesBean, OnSelectDataListener listener) {
        this.mCarSeriesBean = carSeriesBean;
        this.listener = listener;

        if (mCarSeriesBean != null) {
            if (carDraweeView != null) {
                BitmapHelp.display(carDraweeView, mCarSeriesBean.getSerialPhoto());
            }
            if (carName != null) {
                carName.setText(mCarSeriesBean.getSerialShowName());
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read from the field at click time, so a later SetData call
                    // also changes which listener this handler reaches.
                    if (ItemSelectCarHis.this.listener != null)
                        ItemSelectCarHis.this.listener.OnClick(mCarSeriesBean);
                }
            });
        }
    }

    public interface OnSelectDataListener {
        void OnClick(CarSeriesBean data);
    }

    /**
     * Returns the height it sets, which is width × 65 / 90 cut to an int: 200 gives 144.44, so
     * 144.
     */
    public int setWith(int real_w) {
        carDraweeView.getLayoutParams().width = real_w;
        float h = real_w * 65f / 90;
        carDraweeView.getLayoutParams().height = (int) h;
        return carDraweeView.getLayoutParams().height;
    }

    public int getH() {
        return carDraweeView.getLayoutParams().height;
    }

}
