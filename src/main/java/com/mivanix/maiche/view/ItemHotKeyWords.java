/*
 * Shows one hot-keyword label and reports its id to an OnClickHotBrandListener on tap. The id and
 * display name are kept in fields so callers can read them back with getHotKeyId and getName.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;

public class ItemHotKeyWords extends LinearLayout {

    public Context m_context = null;
    private TextView tx_car_name;
    private OnClickHotBrandListener m_onClickHotBrandListener;

    private String id;
    private String car_name;

    public ItemHotKeyWords(Context context) {
        super(context);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_hotkeywords, this);

        getUI();
    }

    public ItemHotKeyWords(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_hotkeywords, this);
        getUI();
    }

    private void getUI() {
        tx_car_name = (TextView) findViewById(R.id.tx_car_name);
    }

    /**
     * Stores the id and name next to the displayed text, so the getters and the click handler
     * share the same binding. Calling it again replaces all three and the listener.
     */
    public void setItemHotBrand(String _id, String Carname, OnClickHotBrandListener _onClickHotBrandListener) {
        tx_car_name.setText(Carname);
        this.id = _id;
        this.car_name = Carname;
        m_onClickHotBrandListener = _onClickHotBrandListener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_onClickHotBrandListener != null)
                    m_onClickHotBrandListener.OnClickData(id);
            }
        });
    }

    /**
     * Returns null until setItemHotBrand has run.
     */
    public String getHotKeyId() {
        return id;
    }

    public String getName() {
        return car_name;
    }

    /**
     * Unlike the brand tile's listener of the same name, this one receives only the keyword id,
     * not a bean.
     */
    public interface OnClickHotBrandListener {
        public void OnClickData(String hotKeyId);
    }

}
