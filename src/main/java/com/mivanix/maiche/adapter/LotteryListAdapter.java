/*
 * Binds a list of licence-plate lottery results into swipeable rows. Each row shows the month, the
 * city and application name, and a won-or-lost message, with a start button for wins and a delete
 * button revealed by swiping. The list comes in through setDatas or the public dataList field and
 * is read by getCount and fillValues. Deleting sends a DELETE request carrying the application
 * code. On success the callback removes the matching entry from that same list, refreshes the rows
 * and posts an event so another section reloads. Starting finishes the host activity and posts a
 * separate event.
 */
package com.mivanix.maiche.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.mivanix.maiche.bean.LotteryBean;
import com.mivanix.maiche.utils.RESTCallBackEx;
import com.mivanix.maiche.utils.RESTHttpEx;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 常规摇号适配器
 */
public class LotteryListAdapter extends BaseSwipeAdapter {
    /**
     * Backing rows, shared with callers and with the delete callback, which removes entries from
     * it in place; null means no rows.
     */
    public List<LotteryBean> dataList;

    private Context context;
    /**
     * Parses each result's lottery date, and the parsed month feeds the row heading; being static,
     * one instance serves every adapter.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Finished when the start button is tapped, before the event is posted.
     */
    private Activity activity;

    public LotteryListAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.item_lottery_swipe_layout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_lottery, null);
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // Nothing is bound while there is no list, and getCount reports zero rows then anyway.
        if (dataList != null) {
            SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.item_lottery_swipe_layout);
            // A recycled row may still be swiped open from its previous item, so each bind closes
            // it first.
            swipeLayout.close();
            TextView infoTv = (TextView) convertView.findViewById(R.id.item_lottery_info_textView);
            TextView nameTv = (TextView) convertView.findViewById(R.id.item_lottery_name_textView);
            TextView desTv = (TextView) convertView.findViewById(R.id.item_lottery_des_textView);
            Button startBtn = (Button) convertView.findViewById(R.id.item_lottery_start_btn);
            Button deleteBtn = (Button) convertView.findViewById(R.id.item_lottery_delete_btn);
            LotteryBean lotteryBean = dataList.get(position);
            String lotteryDate = lotteryBean.getLotteryDate();
            Date date = null;
            try {
                date = sdf.parse(lotteryDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Date months count from zero, hence the plus one: a March date gives 2 and shows 3.
            // An unparseable date leaves date null, and the heading then shows an empty month.
            String month = date != null ? String.valueOf(date.getMonth() + 1) : "";
            String apCode;
            // Status "1" is the won case, with congratulating text and a visible start button. Any
            // other status shows the not-won text and hides the button, which matters on recycled
            // rows.
            if (lotteryBean.getStatus().equals("1")) {
                apCode = "[ 恭喜您 " + month + "月中签 ]";
                desTv.setText("编码" + lotteryBean.getApplicationCode() + "中签");
                startBtn.setVisibility(View.VISIBLE);
            } else {
                apCode = "[ " + month + "月未中签 ]";
                desTv.setText("很遗憾，编码" + lotteryBean.getApplicationCode() + "未中签");
                startBtn.setVisibility(View.GONE);
            }
            infoTv.setText(apCode);
            nameTv.setText(lotteryBean.getCityName() + " " + lotteryBean.getApplicationName());

            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this screen, then posts an empty string under the
                    // OrderListGoToChooseCar tag for whichever subscriber handles it.
                    activity.finish();
                    EventBus.getDefault().post("", "OrderListGoToChooseCar");
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read from dataList at tap time, using the position captured when
                    // the row was bound.
                    deleteLicensePlateLottery(dataList.get(position));
                }
            });
        }
    }

    @Override
    public int getCount() {
        // Null and empty lists both count as zero rows.
        return (dataList != null && dataList.size() > 0) ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 删除车牌摇号，成功后通知加载用车模块数据
     */
    public void deleteLicensePlateLottery(LotteryBean lotteryBean) {
        // The application code goes in as the request's extra data; the success callback reads a
        // String back through getOtherData to find which row to drop.
        RESTHttpEx<JSONObject> http = new RESTHttpEx<>(context, deleteLicensePlateLotteryCallBack, lotteryBean.getApplicationCode());
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("ApplicationCode", lotteryBean.getApplicationCode());
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.LICENSEPLATELOTTERY_URL, params, RESTHttp.HttpMethod.DELETE, true);
    }

    private RESTCallBackEx<JSONObject> deleteLicensePlateLotteryCallBack = new RESTCallBackEx<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // Posts 4 under loadUseCarSectionData_EventTag before the list is touched, so
            // listeners are told even when no row matches.
            EventBus.getDefault().post(4, "loadUseCarSectionData_EventTag");
            String appCode = (String) getOtherData();
            // Scans from the end and removes only the first match found there, so with duplicate
            // codes the last one goes; no match leaves the list unchanged but still refreshes.
            for (int i = dataList.size() - 1; i >= 0; i--) {
                if (dataList.get(i).getApplicationCode().equals(appCode)) {
                    dataList.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("deleteLicensePlateLotteryCallBack.onFailure", msg);
            // Transport failures show a generic network-error string, while onResultError below
            // shows the server's own message.
            PopupUtil.showToast(context, context.getResources().getString(R.string.network_error));

        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("deleteLicensePlateLotteryCallBack.onResultError", errorMsg);
            PopupUtil.showToast(context, errorMsg);

        }
    };

    /**
     * Replaces the list without refreshing, so callers must call notifyDataSetChanged themselves.
     */
    public void setDatas(List<LotteryBean> datas) {
        dataList = datas;
    }
}
