/*
 * Shows one search-history entry and reports its SearchHisBean on tap. A separate touch hook lets
 * a caller react to any touch on the row, alongside the click handling. The text, bean and click
 * listener are set together by setItemSearchHis, while the touch hook is installed on its own.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.SearchHisBean;

public class ItemSearchHis extends RelativeLayout {

    public Context m_context = null;
    private TextView txt_Name;
    private SearchHisBean searchHisBean;
    private OnItemTouchListener m_OnItemTouchListener;
    private OnClickItemSearchListener m_OnClickItemSearchListener;

    public ItemSearchHis(Context context) {
        super(context);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_search_his, this);

        getUI();
    }

    public ItemSearchHis(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_search_his, this);
        getUI();
    }

    private void getUI() {
        txt_Name = (TextView) findViewById(R.id.txt_Name);
    }

    public void setItemSearchHis(final SearchHisBean bean, OnClickItemSearchListener _OnClickItemSearchListener) {
        // A null bean changes nothing: the previous text, bean and click listener stay in place.
        if (bean != null) {
            this.searchHisBean = bean;
            txt_Name.setText(searchHisBean.getShowName());
            this.m_OnClickItemSearchListener = _OnClickItemSearchListener;
            // The listener reads the stored bean at tap time, so rebinding with another bean
            // changes what a later tap reports.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_OnClickItemSearchListener != null) {
                        m_OnClickItemSearchListener.OnClickData(searchHisBean);
                    }
                }
            });
        }
    }

    public void setItemOnItemTouchListener(OnItemTouchListener listener) {
        m_OnItemTouchListener = listener;
        if (m_OnItemTouchListener != null)
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // The callback runs for every touch event that reaches the row, such as
                        // down, move and up, not once per tap.
                        m_OnItemTouchListener.OnItemTouch();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning false leaves the event unconsumed, so the view's normal touch
                    // handling still runs and the click listener still fires.
                    return false;
                }
            });
    }

    public interface OnClickItemSearchListener {
        public void OnClickData(SearchHisBean searchHis);
    }

    public interface OnItemTouchListener {
        public void OnItemTouch();
    }

}
