/*
 * Lists keyword search results as one text row each, showing each bean's getShow() text. Rows are
 * recycled through an ItemHolder kept in the row's tag. setList swaps in a new list and refreshes
 * the view at once.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.ChooseCarKeywordsBean;

import java.util.ArrayList;
import java.util.List;

public class KeywordsResultAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Never null, because the constructor and setList both replace null with an empty list;
     * getCount needs no check.
     */
    private List<ChooseCarKeywordsBean> ResultBeans;
	private Context mContext;

    public KeywordsResultAdapter(Context context) {
    	mContext=context;
        mInflater = LayoutInflater.from(context);
        
        ResultBeans = new ArrayList<ChooseCarKeywordsBean>();
    }

    public void setList(List<ChooseCarKeywordsBean> list) {
    	ResultBeans = list;
        if (ResultBeans == null) {
        	ResultBeans = new ArrayList<ChooseCarKeywordsBean>();
        }
        notifyDataSetChanged();
    }
    
    /**
     * Caches the text view found once per inflated row.
     */
    static class ItemHolder {
        TextView txt_brandName;
        View lineView;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_keyword_result, null);
            itemHolder = new ItemHolder();
            itemHolder.txt_brandName=(TextView) convertView.findViewById(R.id.txt_brandName);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // Every row sets its text, so a recycled row shows only its current item.
        itemHolder.txt_brandName.setText(ResultBeans.get(position).getShow());

        return convertView;
    }

    @Override
    public int getCount() {
        return ResultBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return ResultBeans.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    
    
}
