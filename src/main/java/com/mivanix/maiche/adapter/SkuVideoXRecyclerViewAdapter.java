/*
 * Shows a paged list of videos for one car series in a RecyclerView and fetches further pages from
 * a REST endpoint. startLoadMoreLists compares the loaded count with the server total.
 * loadCarVideosList then sends a GET with the series id, the category tab and the next page
 * number, and tags a fresh callback with that tab and page. On success, resolve drops replies
 * whose tab differs from currentSelectTabId, stores TotalCount, appends the parsed videos,
 * advances the page counter and refreshes the list. setxRecyclerView must be called before any
 * load, since both the no-more-data branch and the callback's onStopped call refreshComplete on
 * it.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.SkuVideoItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkuVideoXRecyclerViewAdapter extends RecyclerView.Adapter<SkuVideoXRecyclerViewAdapter.ViewHolder> {
    /**
     * getItemViewType returns this for every position, so it is the only type onCreateViewHolder
     * ever inflates.
     */
    private static final int ViewType_VideosItem = 1;
    /**
     * Holds every page appended by resolve. Nothing here clears it, so rows from earlier loads
     * stay in place.
     */
    private List<SkuVideoItemBean> mVideoList = new ArrayList<SkuVideoItemBean>();
    private LayoutInflater mInflater;
    /**
     * 上下文对象
     */
    private Context mContext;

    private String serialId;//车系ID
    /**
     * Set only by the constructor. resolve accepts a reply only when its tab equals this value.
     */
    private String currentSelectTabId = "0";//当前选择的类型

    /**
     * Counts pages accepted so far, and each request asks for this plus one. It advances only when
     * a non-empty page arrives, so after an empty page the same page number is requested again.
     */
    private int currentPageIndex = 0;
    /**
     * TotalCount from the last accepted reply, and 0 until the first one arrives.
     */
    private int totalCount = 0;

    /**
     * 车系视频列表回调
     */
    private CarIdeosListCallBack loadCarVideosListCallBack = null;

    /**
     * Must be set before loading, because refreshComplete is called on it without a null check.
     */
    private XRecyclerView xRecyclerView;

    public SkuVideoXRecyclerViewAdapter(Context context, String serialId, String currentSelectTabId) {
        this.mContext = context;
        this.serialId = serialId;
        this.currentSelectTabId = currentSelectTabId;
        mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown view type, but the single type always matches.
        ViewHolder viewHolder = null;
        switch (viewType) {
            case ViewType_VideosItem:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_video_list, parent, false), viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (getItemViewType(position) == ViewType_VideosItem) {
            if(mVideoList != null) {
                if (mVideoList.size() == 0)
                    holder.videoItemView.setVisibility(View.GONE);
                else {
                    holder.videoItemView.setVisibility(View.VISIBLE);
                    final SkuVideoItemBean bean = mVideoList.get(position);
                    // The child views are looked up again on every bind rather than kept in the
                    // holder.
                    SimpleDraweeView itemImg = (SimpleDraweeView) holder.videoItemView.findViewById(R.id.item_video_img);
                    TextView itemPlayDurationTv = (TextView) holder.videoItemView.findViewById(R.id.item_video_playduration);
                    TextView itemTitleTv = (TextView) holder.videoItemView.findViewById(R.id.item_video_title);
                    TextView itemPlayTimesTv = (TextView) holder.videoItemView.findViewById(R.id.item_video_playtimes);
                    TextView itemPublishDateTv = (TextView) holder.videoItemView.findViewById(R.id.item_video_publishdate);
                    View itemView = holder.videoItemView.findViewById(R.id.item_video_layout);
                    //加载图片
                    BitmapHelp.display(itemImg, bean.getCoverImgUrl());
                    itemImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    itemPlayDurationTv.setText(bean.getPlayDuration());
                    itemTitleTv.setText(bean.getTitle());
                    // The play count gets "播放" appended, so 1200 is shown as "1200播放".
                    itemPlayTimesTv.setText(bean.getPlayTimes() + "播放");
                    itemPublishDateTv.setText(bean.getPublishDate());
                    //点击效果
                    itemView.setBackgroundResource(R.drawable.list_selector_background);
                    //点击事件
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String linkUrl = bean.getPlayUrl();
                            // The play URL is opened only when it is non-empty. The click event
                            // below is recorded either way.
                            if (!StringUtil.strIsNull(linkUrl)) {
                                Tool.showActivityByURI(mContext, linkUrl);
                            }

                            StatisticalCollection.onEventEx(mContext, "videoplay_click", null, CalnenixDC.WTEventType.Click, "SkuCarVideoActivity");
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType_VideosItem;
    }

    @Override
    public int getItemCount() {
        return mVideoList == null ? 0 : mVideoList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View videoItemView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case ViewType_VideosItem:
                    videoItemView = itemView;
                    break;
            }
        }
    }

    public XRecyclerView getxRecyclerView() {
        return xRecyclerView;
    }

    public void setxRecyclerView(XRecyclerView xRecyclerView) {
        this.xRecyclerView = xRecyclerView;
    }
    /**
     * 开始上拉刷新操作
     */
    public void startLoadMoreLists(){
        int currentItemCount = mVideoList.size();
        // Requests another page while the loaded count is at most the total, including when they
        // are equal. For example, 0 loaded with total 0 (before any reply) requests a page, while
        // 25 loaded with total 20 only stops the pull-up indicator.
        if(currentItemCount <= totalCount){
            //加载视频列表
            loadCarVideosList(currentSelectTabId);
        }else{
            getxRecyclerView().refreshComplete();
        }
    }

    /**
     * 加载车系视频
     */
    public void loadCarVideosList(String tabId) {
        // Each request gets its own callback, so a reply carries the tab and page it was asked
        // for. The field keeps only the latest one.
        loadCarVideosListCallBack = new CarIdeosListCallBack();
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(mContext,
                loadCarVideosListCallBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("CarSerialID", serialId);
        param.put("VideoCategoryId", "" + tabId);
        // Page numbers are 1-based: with currentPageIndex 0 the request asks for page 1.
        param.put("PageIndex", "" + (currentPageIndex + 1));
        // resolve compares this tab with currentSelectTabId to discard replies for another
        // category.
        loadCarVideosListCallBack.currentTabId = tabId;
        loadCarVideosListCallBack.currentPageIndex = (currentPageIndex + 1);
        param.put("ClientVer", Tool.getVersionCode());

        http.doSend(URLs.GET_CARVIDEOS_URL, param, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 车系视频列表回调
     */
    class CarIdeosListCallBack extends RESTCallBack<JSONObject> {
        public String currentTabId;
        public int currentPageIndex;

        @Override
        public void onStopped() {
            // Ends the pull-up indicator whenever the request stops, whether it succeeded or
            // failed.
            getxRecyclerView().refreshComplete();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            Logger.i("SkuVideoXRecyclerViewAdapter.loadCarVideosListCallBack",
                    "SkuVideoXRecyclerViewAdapter jsonObject:" + jsonObject);

            // A null or empty reply changes neither the list nor the counters.
            if (jsonObject != null && jsonObject.length() > 0) {
                    resolve(jsonObject, this.currentTabId);
            }
        }

        @Override
        public void onFailure(Exception e, String msg) {
            // Failures are only logged. The list and page counter stay as they were, so the next
            // pull-up retries the same page.
            Logger.e("SkuVideoXRecyclerViewAdapter.loadCarVideosListCallBack",
                      "msg:" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("SkuVideoXRecyclerViewAdapter.loadCarVideosListCallBack",
                    "errorMsg:" + errorMsg);
        }
    }

    /**
     * 解析车系视频
     *
     * @param jsonObject
     * @param tabId
     */
    private void resolve(JSONObject jsonObject, String tabId) {
        // With no selected tab, no reply is accepted.
        if (TextUtils.isEmpty(currentSelectTabId)) {
            return;
        }
        // A call to loadCarVideosList with a tab other than the constructor's is sent, but its
        // reply is dropped here.
        if (!currentSelectTabId.equals(tabId))//忽略非当前类型的返回数据
            return;
        List<SkuVideoItemBean> videosBeans = null;
        // TotalCount is read as text. An empty value gives 0, and non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        String tempStr = jsonObject.optString("TotalCount");
        if (TextUtils.isEmpty(tempStr))
            totalCount = 0;
        else
            totalCount = Integer.valueOf(tempStr);//视频总条数

        Gson gson = new Gson();
        if (jsonObject.has("Videos")) {
            JSONArray videosJsonArray = jsonObject.optJSONArray("Videos");
            // A missing, null or empty Videos array leaves the list untouched and skips the
            // refresh.
            if (videosJsonArray != null && videosJsonArray.length() > 0) {
                videosBeans = gson.fromJson(videosJsonArray.toString(),
                        new TypeToken<List<SkuVideoItemBean>>() {
                        }.getType());

                // Only a non-empty page is appended and counted, which keeps currentPageIndex
                // equal to the number of pages held.
                if(!videosBeans.isEmpty()){
                    mVideoList.addAll(videosBeans);
                    currentPageIndex ++;
                }

                //通知刷新
                this.notifyDataSetChanged();
            }
        }
    }
}
