/*
 * Shows one advertising banner image from an AdvBean and reports the bean to an
 * OnSelectDataListener on tap. initUI fixes a 2.5 aspect ratio with centre cropping. setWith lets
 * a caller set an explicit width and the matching height in pixels, and getH reads that height
 * back.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.AdvBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ItemHotRankAD extends RelativeLayout {

    private Context m_context = null;
    private SimpleDraweeView carDraweeView;
    private AdvBean advBean;
    public OnSelectDataListener listener = null;
    private RelativeLayout itemContainer;

    public ItemHotRankAD(Context context) {
        super(context);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_ad, this);
        initUI();
    }

    public ItemHotRankAD(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_ad, this);
        initUI();
    }

    public ItemHotRankAD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_ad, this);
        initUI();
    }

    public void initUI() {
        carDraweeView = (SimpleDraweeView) findViewById(R.id.carDraweeView);
        // A 2.5 width-to-height ratio matches the 540 by 216 proportion used in setWith.
        carDraweeView.setAspectRatio(2.5f);
        carDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        itemContainer = (RelativeLayout) findViewById(R.id.itemContainer);
    }

    public void SetData(AdvBean bean, OnSelectDataListener _listener) {
        advBean = bean;
        listener = _listener;
        // A null bean loads no image and installs no click listener, though the listener is still
        // stored.
        if (advBean != null) {
            if (carDraweeView != null)
                BitmapHelp.display(carDraweeView, advBean.getImageUrl());
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.OnClick(advBean);
                }
            });
        }
    }


    // Sets the image width and derives the height from a 540:216 ratio
    public int setWith(int w) {
        int real_w = w;
        carDraweeView.getLayoutParams().width = real_w;
        // For w = 1080 the height is 1080 × 216 / 540 = 432. The cast drops any fraction, so w =
        // 1001 gives 400.4 and a height of 400.
        float h = (real_w * 216f) / 540f;
        carDraweeView.getLayoutParams().height = (int) h;
        // Returns the height just stored, the same value getH reads later.
        return carDraweeView.getLayoutParams().height;
    }

    /**
     * Returns whatever height setWith last stored, or the layout's own value if setWith has not
     * run.
     */
    public int getH() {
        return carDraweeView.getLayoutParams().height;
    }

    public interface OnSelectDataListener {
        public void OnClick(AdvBean bean);
    }
}
