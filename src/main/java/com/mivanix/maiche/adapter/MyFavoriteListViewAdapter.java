/*
 * Binds the user's favourite car series into swipeable rows showing a name, a photo and a
 * reference price whose second line is coloured, with a delete button revealed by swiping.
 * Deleting sends a DELETE request with the favourite's Id and carries the bean itself as extra
 * data. On success the callback removes that bean from the shared list, refreshes the rows, shows
 * a toast and posts an event saying the favourites changed. setDatas stores the list without
 * refreshing.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.response.MyFavoriteBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.RESTCallBackEx;
import com.mivanix.maiche.utils.RESTHttpEx;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class MyFavoriteListViewAdapter extends BaseSwipeAdapter {
    private Context context;
    private ArrayList<MyFavoriteBean> datas;

    public MyFavoriteListViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.my_favorite_list_item_swipe_layout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.my_favorite_list_item, null);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.my_favorite_list_item_swipe_layout);
        // Closes any row left swiped open by a recycled view.
        swipeLayout.close();
        TextView tvCarSerial = (TextView) convertView.findViewById(R.id.tv_my_favorite_list_item_car_serial);
        tvCarSerial.setText(datas.get(position).getSerialShowName());
        String str = context.getResources().getString(R.string.my_favorite_car_price);
        // The price string resource is formatted with the reference price and must contain a line
        // break followed by text, since strings[1] is read.
        String strPrice = String.format(str, datas.get(position).getCarReferPrice());
        String strings[] = strPrice.split("\n");
        TextView tvCarPrice = (TextView) convertView.findViewById(R.id.tv_my_favorite_list_item_car_price);
        SpannableString spannable = new SpannableString(strPrice);
        // The span runs from the line break to the end of the second line. For the text A, a line
        // break, then BC, the break is at 1 and the second line has length 2, so the span covers 1
        // to 4: the break plus BC.
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_v20))
                , strPrice.indexOf("\n"), (strPrice.indexOf("\n") + strings[1].length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCarPrice.setText(spannable);
        SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_my_favorite_list_item_car_pic);
        BitmapHelp.display(imageView, datas.get(position).getSerialPhoto());
        Button btnDelete = (Button) convertView.findViewById(R.id.btn_my_favorite_list_item_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is read at tap time, by the position captured when the row was bound.
                deleteMyFavorite(datas.get(position));
            }
        });
    }

    @Override
    public int getCount() {
        return (datas != null && datas.size() > 0) ? datas.size() : 0;
    }

    @Override
    public MyFavoriteBean getItem(int position) {
        return datas.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 删除收藏
     */
    private void deleteMyFavorite(MyFavoriteBean bean) {
        // The bean itself is the extra data, so the success callback can remove exactly this
        // object.
        RESTHttpEx<JSONObject> jsonHttp = new RESTHttpEx<JSONObject>(context, deleteMyFavoritesCallBack, bean);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("Id", bean.getId());
        params.put("ClientVer", Tool.getVersionCode());
        jsonHttp.doSend(URLs.MY_FAVORITE_URL, params, RESTHttp.HttpMethod.DELETE, true);
    }


    private RESTCallBackEx<JSONObject> deleteMyFavoritesCallBack = new RESTCallBackEx<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            MyFavoriteBean bean = (MyFavoriteBean) getOtherData();
            // Removal uses equals on the bean read back from getOtherData. If nothing matches, the
            // list stays as it was, but the toast and event still happen.
            datas.remove(bean);
            setDatas(datas);
            notifyDataSetChanged();
            PopupUtil.showToast(context, "已取消收藏");
            // Posts 0 under ChangeMyFavorites_Event so other screens showing favourites can react.
            EventBus.getDefault().post(0, "ChangeMyFavorites_Event");

        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("deleteMyFavoritesCallBack.onFailure", msg);
            // Both failure paths log and show the given message, and the row stays in the list.
            PopupUtil.showToast(context, msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("deleteMyFavoritesCallBack.onResultError", errorMsg);
            PopupUtil.showToast(context, errorMsg);

        }
    };

    /**
     * Replaces the list without refreshing; the delete callback removes from whatever list was
     * passed here.
     */
    public void setDatas(ArrayList<MyFavoriteBean> datas) {
        this.datas = datas;
    }

}
