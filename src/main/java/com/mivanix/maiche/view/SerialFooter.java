/*
 * Shows a row of recommended car series as a RecyclerView item, fed by the car-info service for
 * one city and series. loadData stores the two ids, first renders any cached response stored under
 * the same URL, city and series key, then sends a network request. The success callback writes the
 * new response to that cache and renders again. Both paths go through resolve, which rebuilds
 * recommendList from the "Info8" array, and then updateRecommend, which hides the whole item when
 * the list is empty and otherwise inflates one tappable tile per entry. cityid and serialId must
 * be set before either load runs, because both the cache key and the request parameters read them.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerialFooter extends RecyclerView.ViewHolder {
    private Context mContext;
    private LinearLayout item_recommend_layout;
    private String cityid;
    private String serialId;
    /**
     * Null until the first response that has an "Info8" array, then cleared and refilled in place,
     * so it only ever holds the entries of the latest parsed response.
     */
    private List<RecommendBean> recommendList;
    /**
     * The item view passed to the constructor: updateRecommend hides or shows it, and
     * item_recommend_layout is looked up inside it.
     */
    private View mthisView;
    /**
     * 读取网络数据的回调
     */
    private RESTCallBack<JSONObject> loadCarInfoRemoteDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // Built with the same three values in the same order as in loadCacheData, so the write
            // here and the read there use the same key.
            String whereFrom = URLs.GetCarInfo_URL;
            String[] params = new String[3];
            params[0] = whereFrom;
            params[1] = cityid;
            params[2] = serialId;
            try {
                // A failed cache write is only printed; the response is still rendered below.
                CacheUtil.newCache(MaiCheApplication.mApp, params, responseInfo.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            resolve(responseInfo, false);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStopped() {

        }

        /**
         * 数据请求失败时调用
         * @param exc
         * @param msg
         */
        @Override
        public void onFailure(Exception exc, String msg) {
            // Failure is only logged, so any tiles drawn from the cache stay on screen.
            Logger.e("loadRemoteDataCallBack", msg);
        }

        @Override
        public void onResultError(int code, String errorMsg) {

        }
    };


    /**
     * The item view must contain item_recommend_layout, which initUI looks up once here.
     */
    public SerialFooter(View itemView,Context context) {
        super(itemView);
        mContext=context;
        mthisView=itemView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.discover_footer, null);
        initUI();
    }
    /**
     * Cache first, then network: cached tiles can appear at once and are rebuilt when the response
     * arrives. Each call overwrites both ids.
     */
    public void  loadData(String cityid, String serialId){
        this.cityid = cityid;
        this.serialId = serialId;
        loadCacheData();
        loadRemoteData();
    }
    public View getSerialFooterView(){
        return mthisView;
    }

    private void initUI() {
        item_recommend_layout = (LinearLayout) mthisView.findViewById(R.id.item_recommend_layout);
    }

    /**
     * With no cached string, or with one that is not valid JSON, nothing is drawn and the item
     * keeps its current visibility.
     */
    private void loadCacheData() {
        String whereFrom = URLs.GetCarInfo_URL;
        String[] params = new String[3];
        params[0] = whereFrom;
        params[1] = cityid;
        params[2] = serialId;
        String jsoncacheInfo = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
        if (!TextUtils.isEmpty(jsoncacheInfo)) {
            try {
                JSONObject json = new JSONObject(jsoncacheInfo);
                resolve(json, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 加载网络数据
     */
    private void loadRemoteData() {
        // A logged-out user is sent as user id "0"; a logged-in user sends the stored UserId, or
        // an empty string if none is stored.
        boolean islogin = PreferenceTool.get("isLogin", false);
        String userid;
        if (!islogin) {
            userid = "0";
        } else {
            userid = PreferenceTool.get("UserId", "");
        }
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this.mContext,
                loadCarInfoRemoteDataCallBack, JSONObject.class);
        // LinkedHashMap keeps the parameters in the order they are put. CarId, From, SourceTrackId
        // and TypeId are the same constants on every request; only city, series, user and client
        // version vary.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", this.cityid);
        params.put("SerialId", this.serialId);
        params.put("CarId", "0");
        params.put("From", "0");
        params.put("UserId", userid);
        params.put("SourceTrackId", "2");
        params.put("TypeId", "8");
        params.put("clientVer", Tool.getVersionCode());
        // GET request; the result arrives in loadCarInfoRemoteDataCallBack, whose onSuccess caches
        // it and renders it.
        http.doSend(URLs.GetCarInfo_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Visibility is set before the early return, so an empty list hides the whole footer item
     * instead of leaving an empty row.
     */
    private void updateRecommend() {
        if (null == recommendList || recommendList.isEmpty()) {
            mthisView.setVisibility(View.GONE);
        } else {
            mthisView.setVisibility(View.VISIBLE);
        }
        if ((null == recommendList) || recommendList.isEmpty()) {
            return;
        }
        // Clearing the old tiles first keeps the second render (cache, then network) from doubling
        // the row.
        if (this.item_recommend_layout != null)
            this.item_recommend_layout.removeAllViews();
        for (int i = 0; i < recommendList.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.recommend_grid2, null);
            SimpleDraweeView car_imageView = (SimpleDraweeView) view.findViewById(R.id.car_imageView);
            car_imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            TextView buyNum_textView = (TextView) view.findViewById(R.id.buyNum_textView);
            TextView serialName_textView = (TextView) view.findViewById(R.id.serialName_textView);
            TextView price_textView = (TextView) view.findViewById(R.id.price_textView);
            ViewGroup.LayoutParams lp = car_imageView.getLayoutParams();
            int ScreenWidth = DeviceUtil.getScreenWidth(mContext);
            // Each image is 2/7 of the screen width minus 75dp. Example: a 1080px screen at
            // density 3 gives dip2px 225, so (1080 - 225) * 2 / 7 = 244px wide, and 244 * 2 / 3 =
            // 162px high after integer division.
            int item_w = (ScreenWidth - DeviceUtil.dip2px(mContext, 75)) * 2 / 7;
            lp.width = item_w;
            lp.height = lp.width * 2 / 3;
            car_imageView.setLayoutParams(lp);

            // Final so the click listener below captures the bean of this tile, not of the last
            // loop pass.
            final RecommendBean recommendBean = recommendList.get(i);
            // An empty PicUrl skips loading, so that tile's image view is not given any URL.
            if (!TextUtils.isEmpty(recommendBean.getPicUrl())) {
                BitmapHelp.display(car_imageView, recommendBean.getPicUrl());
            }
            // resolve defaults BuyNum to "0", so a missing count shows as "0人".
            buyNum_textView.setText(recommendBean.getBuyNum() + "人");
            serialName_textView.setText(recommendBean.getSerialName());
            price_textView.setText(recommendBean.getMinPrice());
            item_recommend_layout.addView(view);
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap is ignored whenever Tool.isFastDoubleClick returns true.
                            if (!Tool.isFastDoubleClick()) {
                                Intent intent = new Intent(mContext, NewCarDetailActivity.class);
                                intent.putExtra("serialId", recommendBean.getSerialId());
                                intent.putExtra("serialName", recommendBean.getSerialName());
                                intent.putExtra("serialPhoto", recommendBean.getPicUrl());
                                intent.putExtra("recommendTag", "1");

                                mContext.startActivity(intent);
                            }
                        }
                    }
            );
        }
    }


    /***
     * 解析推荐数据
     *
     * @param json
     */
    private void resolve(final JSONObject json, boolean isLocalData) {
        // If "Info8" is missing, the list and the view stay as they were. If it is present but
        // empty, the list is cleared and updateRecommend hides the item. An exception partway
        // through the loop leaves the list partly filled and skips the redraw.
        try {
            JSONArray m_arr = json.optJSONArray("Info8");
            if (null != m_arr) {
                if (recommendList == null) {
                    recommendList = new ArrayList<>();
                } else {
                    recommendList.clear();
                }
                JSONObject obj = null;
                for (int i = 0; i < m_arr.length(); i++) {
                    obj = m_arr.getJSONObject(i);
                    // Missing fields fall back to "0" or "", so every array element that is an
                    // object yields a bean.
                    String serialId = obj.optString("SerialId", "0");
                    String picUrl = obj.optString("PicUrl", "");
                    String serialName = obj.optString("SerialName", "");
                    String buyNum = obj.optString("BuyNum", "0");
                    String minPrice = obj.optString("MinPrice", "0");
                    RecommendBean r = new RecommendBean();
                    r.setSerialId(serialId);
                    r.setPicUrl(picUrl);
                    r.setSerialName(serialName);
                    r.setBuyNum(buyNum);
                    r.setMinPrice(minPrice);
                    recommendList.add(r);
                }
                updateRecommend();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
