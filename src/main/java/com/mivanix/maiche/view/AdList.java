package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivanix.maiche.bean.AdvBean;

/**
 * Strip of advert banners, one ItemHotRankAD per advert, stacked vertically across the full
 * width. A tap on a banner reports its advert to the listener given to InitData.
 */
public class AdList extends LinearLayout {

    private OnItemClick listener;

    public interface OnItemClick {
        void OnClick(AdvBean bean);
    }

    public AdList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AdList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void InitData(OnItemClick listener) {
        this.listener = listener;
    }

    /**
     * Replaces the banners with one per advert, in the given order.
     */
    public void showUi(AdvBean[] advBeans) {
        removeAllViews();
        if (advBeans == null) {
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        for (AdvBean bean : advBeans) {
            ItemHotRankAD item = new ItemHotRankAD(getContext());
            item.setWith(width);
            item.SetData(bean, new ItemHotRankAD.OnSelectDataListener() {
                @Override
                public void OnClick(AdvBean bean) {
                    if (listener != null) {
                        listener.OnClick(bean);
                    }
                }
            });
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
