/*
 * Lists cities for a lottery city picker and puts a check icon on the row whose city id matches
 * cityLotteryId. The list and the chosen id come only from the constructor. getView reuses a
 * ViewHolder and sets both the icon and the name on every bind.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CityDictBean;

import java.util.List;

public class CityPageLotteryListAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private List<CityDictBean> cityLotteryLists;
    /**
     * Id of the checked city, compared with equals against each row's getCityId. It is set only in
     * the constructor, so at most the rows carrying that id are checked.
     */
    private String cityLotteryId;

    /**构造方法**/
    public CityPageLotteryListAdapter(Context context,List<CityDictBean> cityLotteryLists,String cityLotteryId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.cityLotteryLists=cityLotteryLists;
        this.cityLotteryId=cityLotteryId;
    }

    @Override
    public int getCount() {
        return (cityLotteryLists == null) ? 0 : cityLotteryLists.size();
    }

    @Override
    public CityDictBean getItem(int position) {
        return cityLotteryLists.get(position);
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
        if (mContext != null && cityLotteryLists != null && cityLotteryLists.size() != 0 && cityLotteryLists.size() > position) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_citypage_lottery, parent, false);
                viewHolder.cityLotteryTv = (TextView)view.findViewById(R.id.item_citypage_lottery_tv);
                viewHolder.cityLotteryImg = (ImageView)view.findViewById(R.id.item_citypage_lottery_img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Non-matching rows clear the icon with resource 0, so a recycled row never keeps a
            // check from its previous city.
            if (cityLotteryLists.get(position).getCityId().equals(cityLotteryId)) {
                viewHolder.cityLotteryImg.setBackgroundResource(R.drawable.icon_check);
            } else {
                viewHolder.cityLotteryImg.setBackgroundResource(0);
            }
            viewHolder.cityLotteryTv.setText(cityLotteryLists.get(position).getCityName());
        }
        return view;
    }

    // ////////////////////////////////////////////////////
    // ///////////////////viewHolder//////////////////////
    // //////////////////////////////////////////////////
    class ViewHolder{
        TextView cityLotteryTv;
        ImageView cityLotteryImg;
    }
}
