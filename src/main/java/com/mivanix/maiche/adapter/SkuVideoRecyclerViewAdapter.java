/*
 * Shows a list of video items in a RecyclerView, followed by one loading row that is always last.
 * The video list comes from the constructor or setListData; getItemCount and getItemViewType add
 * and place the loading row. Binding fills each video row and opens its play URL on click. The
 * loading row is shown while mIsLoading is true. setLoadingListener attaches a scroll listener
 * that calls the loading callback with the current count and tab id whenever the list cannot
 * scroll further down. It does so only while no load is in progress and the count does not exceed
 * totalItemCount.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.StringUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.SkuVideoItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.ViewRecyclerLoading;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

public class SkuVideoRecyclerViewAdapter extends RecyclerView.Adapter<SkuVideoRecyclerViewAdapter.ViewHolder> {
    private List<SkuVideoItemBean> list;
    private LayoutInflater inflater;
    private Context mContext;

    private static final int ViewType_VideosItem = 1;
    private static final int ViewType_VideosLoading = 2;
    private OnLoadingListener mOnLoadingListener;
    /**
     * Set only by setLoading and cleared only by setLoadingComplete; startCallBack reads it but
     * never changes it.
     */
    private boolean mIsLoading = false;
    /**
     * Upper limit checked by startCallBack before asking for more; it stays 0 until
     * setTotalItemCount is called.
     */
    private int totalItemCount = 0;
    /**
     * Passed unchanged to the loading callback, identifying which tab the next page is for.
     */
    public String currentSelectTabId = "0";

    public SkuVideoRecyclerViewAdapter(Context context, List<SkuVideoItemBean> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setListData(List<SkuVideoItemBean> videoItemBeanList) {
        // The new list is only stored, without a notify.
        this.list = videoItemBeanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder myViewHolder = null;
        switch (viewType) {
            case ViewType_VideosItem: {
                myViewHolder = new ViewHolder(inflater.inflate(R.layout.item_video_list, parent, false), viewType);
                break;
            }
            case ViewType_VideosLoading: {
                myViewHolder = new ViewHolder(inflater.inflate(R.layout.item_reputation_loading, parent, false), viewType);
                break;
            }
        }
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int iViewType = getItemViewType(position);
        if (iViewType == ViewType_VideosItem) {
            if (list != null) {
                // An empty list never reaches here, because its only row is the loading row; this
                // hides the item only if it does.
                if (list.size() == 0) {
                    holder.videoItemView.setVisibility(View.GONE);
                } else {
                    holder.videoItemView.setVisibility(View.VISIBLE);
                    final SkuVideoItemBean bean = list.get(position);

                    // Child views are found with findViewById on every bind, not cached in the
                    // holder.
                    final SimpleDraweeView itemImg = (SimpleDraweeView) holder.videoItemView.findViewById(R.id.item_video_img);
                    TextView itemPlayDurationTv = (TextView) holder.videoItemView.findViewById(R.id.item_video_playduration);
                    TextView itemTitleTv = (TextView) holder.videoItemView.findViewById(R.id.item_video_title);
                    TextView itemPlayTimesTv = (TextView) holder.videoItemView.findViewById(R.id.item_video_playtimes);
                    TextView itemPublishDateTv = (TextView) holder.videoItemView.findViewById(R.id.item_video_publishdate);
                    View itemView = holder.videoItemView.findViewById(R.id.item_video_layout);
                    BitmapHelp.display(itemImg, bean.getCoverImgUrl());
                    itemImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    itemPlayDurationTv.setText(bean.getPlayDuration());
                    itemTitleTv.setText(bean.getTitle());
                    // The play count is shown with a "播放" suffix.
                    itemPlayTimesTv.setText(bean.getPlayTimes() + "播放");
                    itemPublishDateTv.setText(bean.getPublishDate());

                    itemView.setBackgroundResource(R.drawable.list_selector_background);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String linkUrl = bean.getPlayUrl();
                            // The URL is opened only when StringUtil.strIsNull reports it as
                            // non-null; the click event is logged either way.
                            if (!StringUtil.strIsNull(linkUrl)) {
                                Tool.showActivityByURI(mContext, linkUrl);
                            }
                            StatisticalCollection.onEventEx(mContext, "videoplay_click", null, CalnenixDC.WTEventType.Click, "SkuVideoFragment");
                        }
                    });
                }
            }
        } else if (iViewType == ViewType_VideosLoading) {
            // setLoading and setLoadingComplete do not notify, so this row's visibility only
            // changes when the row is bound again.
            if (mIsLoading) {
                holder.viewRecyclerLoading.setVisibility(View.VISIBLE);
            } else {
                holder.viewRecyclerLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the loading footer. For example, 5 videos give 6 rows, and a null list
        // gives just the loading row.
        if (list == null) {
            return 1;
        } else {
            return list.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the loading row; with 5 videos, position 5 is loading and
        // positions 0 to 4 are videos.
        int itemCount = getItemCount() - 1;
        if (position == itemCount) {
            return ViewType_VideosLoading;
        }
        return ViewType_VideosItem;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public interface OnLoadingListener {
        void loading(int currentItemCount, String currentSelectTabId);
    }

    public void setLoadingComplete() {
        mIsLoading = false;
    }

    public void setLoading() {
        mIsLoading = true;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    private boolean canScrollDown(RecyclerView recyclerView) {
        return ViewCompat.canScrollVertically(recyclerView, 1);
    }

    public void setLoadingListener(RecyclerView recyclerView, OnLoadingListener onLoadingListener) {
        // A null RecyclerView leaves the listener unset and attaches nothing.
        if (recyclerView == null) {
            return;
        }
        mOnLoadingListener = onLoadingListener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically with direction 1 is false once the list is at its bottom, so
                // every scroll event there calls startCallBack.
                if (!canScrollDown(recyclerView)) {
                    startCallBack();
                }
            }
        });
    }

    public void startCallBack() {
        int currentItemCount = list.size();
        // The callback runs only while no load is flagged and the count is within the total. For
        // example, with a total of 20, a count of 20 still calls it but 21 does not. The callback
        // does not set mIsLoading itself, so repeated events at the bottom call it again until
        // setLoading is called.
        if (!mIsLoading && currentItemCount <= totalItemCount) {
            if (mOnLoadingListener != null) {
                mOnLoadingListener.loading(currentItemCount, currentSelectTabId);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewRecyclerLoading viewRecyclerLoading;
        View videoItemView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // Item rows keep the whole view; loading rows keep only the loading widget, leaving
            // the other field null.
            switch (viewType) {
                case ViewType_VideosItem: {
                    videoItemView = itemView;
                    break;
                }
                case ViewType_VideosLoading: {
                    viewRecyclerLoading = (ViewRecyclerLoading) itemView.findViewById(R.id.reputation_koubeiloading_view);
                    break;
                }
            }
        }
    }

    public void setCurrentSelectTabId(String currentSelectTabId) {
        this.currentSelectTabId = currentSelectTabId;
    }
}
