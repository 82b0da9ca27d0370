/*
 * Lists provinces as the first column of a city picker and marks one as selected. The constructor
 * takes the province list and the starting selection, and setSelectedPos moves the selection and
 * refreshes. getView reuses a ViewHolder and restyles every row on each bind: the selected row is
 * white with a check icon and no divider line. Other rows use the table background, no icon and a
 * grey line.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CityDictBean;

import java.util.List;

public class CityPageListAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    /**省份列表**/
    private List<CityDictBean> provinceLists;
    /** 选择项目 **/
    private int mSelectedPos = 0;

    /**构造方法**/
    public CityPageListAdapter(Context context,List<CityDictBean> provinceLists,int initSelectedPos) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.provinceLists=provinceLists;
        this.mSelectedPos=initSelectedPos;
    }

    @Override
    public int getCount() {
        return (provinceLists == null) ? 0 : provinceLists.size();
    }

    @Override
    public CityDictBean getItem(int position) {
        return provinceLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Without a context, without data, or with a position outside the list, no view is built
        // and null is returned.
        if (mContext != null && provinceLists != null && provinceLists.size() != 0 && provinceLists.size() > position) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_citypage_first, parent, false);
                viewHolder.provinceLayout = (RelativeLayout)view.findViewById(R.id.citypage_first_layout);
                viewHolder.provinceTv = (TextView)view.findViewById(R.id.citypage_first_tv);
                viewHolder.provinceImg = (ImageView)view.findViewById(R.id.citypage_first_img);
                viewHolder.provinceLine = (ImageView)view.findViewById(R.id.citypage_first_vertical_line);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // A recycled row is reused as is, and every style is set again below so nothing
                // from its previous province remains.
                view = convertView;
            }
            viewHolder.provinceTv.setText(provinceLists.get(position).getPName());
            if (mSelectedPos == position) {
                viewHolder.provinceLayout.setBackgroundColor(0xffffffff);
                viewHolder.provinceImg.setBackgroundResource(R.drawable.citypage_first_check);
                // Resource 0 clears the background, which removes the divider line on the selected
                // row; unselected rows clear the check icon the same way.
                viewHolder.provinceLine.setBackgroundResource(0);
            } else {
                viewHolder.provinceLayout.setBackgroundColor(mContext.getResources().getColor(R.color.tableBg));
                viewHolder.provinceImg.setBackgroundResource(0);
                viewHolder.provinceLine.setBackgroundResource(R.color.gray_line);
            }
        }
        return view;
    }

    // ////////////////////////////////////////////////////
    // ///////////////////Public Method//////////////////
    // //////////////////////////////////////////////////
    /** 设置选项位置 **/
    public void setSelectedPos(int position) {
        // notifyDataSetChanged redraws the rows so the old selection loses its highlight and the
        // new one gains it.
        mSelectedPos = position;
        notifyDataSetChanged();
    }
    // ////////////////////////////////////////////////////
    // ///////////////////viewHolder//////////////////////
    // //////////////////////////////////////////////////
    class ViewHolder{
        ImageView provinceImg;
        TextView provinceTv;
        RelativeLayout provinceLayout;
        ImageView provinceLine;
    }
}
