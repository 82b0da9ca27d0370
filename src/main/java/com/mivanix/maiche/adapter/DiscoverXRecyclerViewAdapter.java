/*
 * Drives a RecyclerView feed of discovery content, where each DiscoveryContentBean carries a type
 * code, a style code and a JSON content string. getItemViewType turns those codes into one of six
 * row kinds. onCreateViewHolder inflates the matching layout, and onBindViewHolder parses the JSON
 * and fills the row. Clicks open a link or start a video. They also mark the item read through
 * readStatus, raise its cached count and send fire-and-forget POST reports. viewVideoShow_old is
 * shared by every video row, so only one player runs at a time. Call setTabId, setCurrentUID and
 * setCurrentTabName before binding so reports carry the right values.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DiscoveryContentBean;
import com.mivanix.maiche.bean.DiscoveryContentReadStatusBean;
import com.mivanix.maiche.fragment.DiscoverFragment;
import com.mivanix.maiche.impl.DiscoveryContentReadStatusImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.ViewVideoShow;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The six view-type constants follow the scheme in getItemViewType. Types 1, 5 and 6 are article
 * layouts and all bind through showArticlePicModeView. Type 2 is video, 3 is share and 4 is the
 * theme guide.
 */
public class DiscoverXRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 文章图文模式：1张图片 双图
     */
    private static final int VIEWTYPE_ARTICLE_ITEM = 1;
    /**
     * 视频模式：1张图片 视频
     */
    private static final int VIEWTYPE_VIDEO_ITEM = 2;
    /**
     * 分享模式：1张大图片 分享
     */
    private static final int VIEWTYPE_SHARE_ITEM = 3;
    /**
     * 主题导购：分享车型
     */
    private static final int VIEWTYPE_THEME_GUIDE_ITEM = 4;
    /**
     * 文章大图模式: 大图 标题 摘要 双图
     */
    private static final int VIEWTYPE_ARTICLE_BMODE_ITEM = 5;
    /**
     * 文章单图模式
     */
    private static final int VIEWTYPE_ARTICLE_CMODE_ITEM = 6;
    /**
     * Used for inflation, resource lookups, analytics events, read-status storage and building
     * each RESTHttp request.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference rather than a copy, so clearData empties the caller's
     * list too. May be null, which getItemCount and getListData tolerate but binding does not.
     */
    private List<DiscoveryContentBean> mDiscoveryList;
    /**
     * Written into every read-status record as its column id. It stays "0" until setTabId is
     * called.
     */
    public String tabId = "0";
    public String currentMinId;
    /**
     * Sent as the UID parameter of RecommendClickReport. The default is "0".
     */
    public String mCurrentUID = "0";
    /**
     * Used as the label of every "find_column_click" analytics event. It is null until
     * setCurrentTabName is called.
     */
    private String mCurrentTabName;
    /**
     * Obtained once through getInstance and used by readStatus to persist the read flag of each
     * clicked item.
     */
    private DiscoveryContentReadStatusImpl discoveryContentReadStatusImpl;
    private DiscoverFragment fragment;

    /**
     * Keeps the fragment reference. Apart from that it does the same setup as the two-argument
     * constructor.
     */
    public DiscoverXRecyclerViewAdapter(Context context, List<DiscoveryContentBean> list, DiscoverFragment fragment) {
        mContext = context;
        mDiscoveryList = list;
        mInflater = LayoutInflater.from(mContext);
        discoveryContentReadStatusImpl = DiscoveryContentReadStatusImpl.getInstance(mContext);
        this.fragment = fragment;
    }

    /**
     * Leaves the fragment field null. Nothing else in the adapter reads that field.
     */
    public DiscoverXRecyclerViewAdapter(Context context, List<DiscoveryContentBean> list) {
        mContext = context;
        mDiscoveryList = list;
        mInflater = LayoutInflater.from(mContext);
        discoveryContentReadStatusImpl = DiscoveryContentReadStatusImpl.getInstance(mContext);
    }

    /**
     * Swaps in a new list reference and redraws every row. The old list is not touched.
     */
    public void setListData(List<DiscoveryContentBean> videoItemBeanList) {
        mDiscoveryList = videoItemBeanList;
        notifyDataSetChanged();
    }

    /**
     * When no list is set, returns a fresh empty list. Adding to that list does not reach the
     * adapter.
     */
    public List<DiscoveryContentBean> getListData() {
        return mDiscoveryList == null ? new ArrayList<>() : mDiscoveryList;
    }

    /**
     * Expects a non-null list. It clears that list in place, which also empties the caller's list,
     * then redraws.
     */
    public void clearData() {
        mDiscoveryList.clear();
        notifyDataSetChanged();
    }

    /**
     * Stops the player that last started, for use when the feed leaves the screen. Any exception
     * from the stop is swallowed.
     */
    public void ReleaseVideoShow() {
        try {
            if (viewVideoShow_old != null) {
                viewVideoShow_old.onStopAndRelease();
            }
        } catch (Exception ex) {

        }
        // Cleared even when onStopAndRelease throws, so a later play never tries to stop a stale
        // view.
        viewVideoShow_old = null;
    }

    public void setCurrentUID(String currentUID) {
        mCurrentUID = currentUID;
    }

    public void setCurrentTabName(String tabName) {
        mCurrentTabName = tabName;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }


    /**
     * Sets exactly one of the four view fields, chosen by view type. The other three stay null.
     * onBindViewHolder and the show methods read only the field that matches the row's type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View articleItemView;
        View videoItemView;
        View shareItemView;
        View themeGuideItemView;

        /**
         * viewType 1  图文 双图
         * viewType 5  图文 大图
         * viewType 6  图文 单图
         * viewType 2  视频
         * viewType 3  分享
         * viewType 4  主题导购：分享车型
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            // Article modes 1, 5 and 6 all store into articleItemView, because
            // showArticlePicModeView looks up the same view ids in each of those layouts.
            switch (viewType) {
                case VIEWTYPE_ARTICLE_ITEM:
                    articleItemView = view;
                    break;
                case VIEWTYPE_VIDEO_ITEM:
                    videoItemView = view;
                    break;
                case VIEWTYPE_SHARE_ITEM:
                    shareItemView = view;
                    break;
                case VIEWTYPE_THEME_GUIDE_ITEM:
                    themeGuideItemView = view;
                    break;
                case VIEWTYPE_ARTICLE_BMODE_ITEM:
                    articleItemView = view;
                    break;
                case VIEWTYPE_ARTICLE_CMODE_ITEM:
                    articleItemView = view;
                    break;
            }
        }
    }

    /**
     * Each view type gets its own layout. Because getItemViewType only returns values 1 through 6,
     * the null result at the end is never reached in practice.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEWTYPE_ARTICLE_ITEM:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_discovery_article, parent, false), viewType);
                break;
            case VIEWTYPE_VIDEO_ITEM:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_discovery_video, parent, false), viewType);
                break;
            case VIEWTYPE_SHARE_ITEM:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_discovery_share, parent, false), viewType);
                break;
            case VIEWTYPE_THEME_GUIDE_ITEM:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_discovery_shopguide, parent, false), viewType);
                break;
            case VIEWTYPE_ARTICLE_BMODE_ITEM:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_discovery_article_bmode, parent, false), viewType);
                break;
            case VIEWTYPE_ARTICLE_CMODE_ITEM:
                viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_discovery_article_cmode, parent, false), viewType);
                break;
        }

        return viewHolder;
    }

    /**
     * Reads the row's JSON and fills the row according to its view type. Rows are recycled, so
     * every visible field and listener is set again on each bind. That keeps a reused row from
     * showing the previous item's tags, colours or click target.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        // The type is computed again from the bean, which may parse the content JSON a second
        // time.
        int viewType = getItemViewType(position);

        final DiscoveryContentBean discoveryContentBean = mDiscoveryList.get(position);

        // When parsing fails, the stack trace is printed and jsonObject stays null. The branches
        // below then read from it without a null check.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(discoveryContentBean.getContentObj());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (viewType) {
            case VIEWTYPE_VIDEO_ITEM: {
                final TextView videoTitleTv = (TextView) holder.videoItemView.findViewById(R.id.item_discovery_video_title);
                final TextView videoSourceTv = (TextView) holder.videoItemView.findViewById(R.id.item_discovery_video_source);
                LinearLayout videoTagsLayout = (LinearLayout) holder.videoItemView.findViewById(R.id.item_discovery_video_tags);
                TextView videoDateTv = (TextView) holder.videoItemView.findViewById(R.id.item_discovery_video_date);
                final TextView videoPageviewsTv = (TextView) holder.videoItemView.findViewById(R.id.item_discovery_video_pageviews);
                // A read flag of 1 greys the title, and any other value gives the dark colour.
                // Both branches run, so a recycled row never keeps the old colour.
                if (discoveryContentBean.getIsReaded() == 1) {
                    videoTitleTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
                } else {
                    videoTitleTv.setTextColor(mContext.getResources().getColor(R.color.black_343434));
                }

                //video 封面图，播放地址
                final ViewVideoShow viewVideoShow = (ViewVideoShow) holder.videoItemView.findViewById(R.id.item_discovery_video_viewshow);
                String sourceUrlStr = jsonObject.optString("SourceUrl", "");
                final String titleStr = jsonObject.optString("Title", "");
                String coverImgUrlStr = jsonObject.optString("CoverImgUrl", "");
                String playDurationStr = jsonObject.optString("PlayDuration", "");
                String videoLinkUrl = jsonObject.optString("LinkUrl", "");
                final String CategoryId = jsonObject.optString("CategoryId", "");
                final String BaseId = jsonObject.optString("BaseId", "");

                // The player is sized to the screen width minus 60dp, with height at width*9/16.
                // For example, a 1080px screen with 60dp = 180px gives a width of 900 and a height
                // of 8100/16 = 506 after integer division.
                ViewGroup.LayoutParams viewVideoLp = viewVideoShow.getLayoutParams();
                viewVideoLp.width = DeviceUtil.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelOffset(R.dimen.margin_60dp);
                viewVideoLp.height = viewVideoLp.width * 9 / 16;
                viewVideoShow.setLayoutParams(viewVideoLp);

                // The callbacks share viewVideoShow_old across all video rows. Starting playback
                // in one row stops the player remembered from another row.
                viewVideoShow.initVideoControl(sourceUrlStr, videoLinkUrl, titleStr, coverImgUrlStr, playDurationStr, new ViewVideoShow.VideoEventInterface() {
                    @Override
                    public void onClickPlay(ViewVideoShow item) {
                        try {
                            // The old player is stopped unless it is the very same view playing
                            // the same URL. Pressing play again on the current video therefore
                            // does not interrupt it.
                            if (viewVideoShow_old != null) {
                                //切换视频播放，如果播放列表的视频与现播放的视频不是同一套，就停止旧的播放
                                if (!(viewVideoShow_old == item && viewVideoShow_old.getPlayUrl().equals(item.getPlayUrl()))) {
                                    viewVideoShow_old.onStopAndRelease();
                                }
                            }
                            // A play counts as reading the item. It logs analytics, saves the read
                            // flag, greys the title and raises the count.
                            StatisticalCollection.onEventEx(mContext, "find_column_click", "list", mCurrentTabName, CalnenixDC.WTEventType.Click, "DiscoverFragment");
                            readStatus(discoveryContentBean);
                            videoTitleTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
                            // Shows count+1 before storing it back into the bean. A rebind then
                            // shows the raised count instead of the server's PlayCount.
                            videoPageviewsTv.setText(countReadAndPlay(Tool.parseInt(discoveryContentBean.getCount()) + 1) + "播放");
                            discoveryContentBean.setCount("" + (Tool.parseInt(discoveryContentBean.getCount()) + 1));

                            // Passes CategoryId, the item type, the item id and BaseId, in that
                            // order, to PostDiscoveryContentClick.
                            PostDiscoveryContentClick(CategoryId, discoveryContentBean.getType(), discoveryContentBean.getId(), BaseId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Placed outside the try, so the player is remembered even when the
                        // reporting steps throw.
                        viewVideoShow_old = item;
                    }

                    // A replay only switches players. It sends no analytics, read flag or count
                    // change, because the first play already did that.
                    @Override
                    public void onClickRePlay(ViewVideoShow item) {
                        try {
                            if (viewVideoShow_old != null) {
                                //切换视频播放，如果播放列表的视频与现播放的视频不是同一套，就停止旧的播放
                                if (!(viewVideoShow_old == item && viewVideoShow_old.getPlayUrl().equals(item.getPlayUrl()))) {
                                    viewVideoShow_old.onStopAndRelease();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        viewVideoShow_old = item;
                    }

                    @Override
                    public void onClickPause(ViewVideoShow item) {

                    }

                    @Override
                    public void onClickFullScreen(ViewVideoShow item) {
                    }

                    // Does the same stop, analytics, read and count work as onClickPlay, but it
                    // does not set viewVideoShow_old. A web-page play therefore leaves no player
                    // to release later.
                    @Override
                    public void onPlayInH5(ViewVideoShow item) {
                        try {
                            if (viewVideoShow_old != null) {
                                //切换视频播放，如果播放列表的视频与现播放的视频不是同一套，就停止旧的播放
                                if (!(viewVideoShow_old == item && viewVideoShow_old.getPlayUrl().equals(item.getPlayUrl()))) {
                                    viewVideoShow_old.onStopAndRelease();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatisticalCollection.onEventEx(mContext, "find_column_click", "list", mCurrentTabName, CalnenixDC.WTEventType.Click, "DiscoverFragment");
                        readStatus(discoveryContentBean);
                        videoTitleTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
                        videoPageviewsTv.setText(countReadAndPlay(Tool.parseInt(discoveryContentBean.getCount()) + 1) + "播放");
                        discoveryContentBean.setCount("" + (Tool.parseInt(discoveryContentBean.getCount()) + 1));

                        PostDiscoveryContentClick(CategoryId, discoveryContentBean.getType(), discoveryContentBean.getId(), BaseId);

                    }

                    // Re-registers the player after full screen, so a later play elsewhere still
                    // stops it.
                    @Override
                    public void onBackFromFullScreen(ViewVideoShow item, boolean isplay, int pos) {
                        viewVideoShow_old = item;
                    }
                });
                //标题，栏目名称或来源，发布时间
                videoTitleTv.setText(titleStr);
                videoSourceTv.setText(jsonObject.optString("Source", ""));
                // Shows a relative time from daysBetween. An empty value or the literal text
                // "null" hides the date view.
                String publishDateStr = jsonObject.optString("PublishDate", "");
                if (!TextUtils.isEmpty(publishDateStr) && !publishDateStr.equals("null")) {
                    videoDateTv.setVisibility(View.VISIBLE);
                    videoDateTv.setText(daysBetween(publishDateStr));
                } else {
                    videoDateTv.setVisibility(View.GONE);
                }
                // 浏览，推荐
                String isShowDiscoveryReadCount = PreferenceTool.get("IsShowDiscoveryReadCount");
                // Counts appear only when the stored preference equals "1". Any other value or a
                // missing value hides them.
                if("1".equals(isShowDiscoveryReadCount)){
                    videoPageviewsTv.setVisibility(View.VISIBLE);
                    String pageviews = discoveryContentBean.getCount();
                    String articlePageviews = jsonObject.optString("PlayCount", "");
                    // The first bind copies PlayCount into the bean, and later binds reuse that
                    // cached value. Click increments are kept in the bean this way. An empty count
                    // or "null" hides the view.
                    if (TextUtils.isEmpty(pageviews)) {
                        pageviews = articlePageviews;
                        discoveryContentBean.setCount(pageviews);
                        if (!TextUtils.isEmpty(pageviews) && !pageviews.equals("null")) {
                            videoPageviewsTv.setText(countReadAndPlay(Tool.parseInt(pageviews)) + "播放");
                        } else {
                            videoPageviewsTv.setVisibility(View.GONE);
                        }
                    } else {
                        videoPageviewsTv.setText(countReadAndPlay(Tool.parseInt(pageviews)) + "播放");
                    }
                }else{
                    videoPageviewsTv.setVisibility(View.GONE);
                }

                //标签   为空或者为 null  就不处理
                JSONArray videoTags = jsonObject.optJSONArray("Labels");
                // Old tag views are removed first, because a recycled row still holds the previous
                // item's tags.
                videoTagsLayout.removeAllViews();
                //文章宽度 30  标签宽度10
                videoSourceTv.measure(0, 0);
                videoPageviewsTv.measure(0, 0);
                videoDateTv.measure(0, 0);
                // Tags get the width left over beside source, count and date. That is the screen
                // width minus 2×30dp and 2×10dp margins, minus the natural widths taken by
                // measure(0, 0). On a 1080px screen at 3x density this is 1080-180-60 = 840, minus
                // the three text widths.
                int tagsWidth = DeviceUtil.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.margin_30dp) * 2
                        - mContext.getResources().getDimensionPixelSize(R.dimen.margin_10dp) * 2
                        - videoSourceTv.getMeasuredWidth() - videoPageviewsTv.getMeasuredWidth() - videoDateTv.getMeasuredWidth();
                int incW = 0;
                if (videoTags != null) {
                    // count tracks only non-empty tags, so at most two are shown. For example,
                    // ["", "a", "b", "c"] shows "a" and "b" if they fit.
                    for (int j = 0, count = 0; j < videoTags.length(); j++) {
                        if (!TextUtils.isEmpty(videoTags.optString(j))) {
                            if (count >= 2) {
                                break;
                            }
                            LayoutInflater inflater = LayoutInflater.from(mContext);
                            View view = inflater.inflate(R.layout.item_discovery_article_mode_tag, null);
                            TextView tagTv = (TextView) view.findViewById(R.id.item_discovery_article_mode_tag_tv);
                            tagTv.setText(videoTags.optString(j));
                            view.measure(0, 0);
                            int tagWidth = view.getMeasuredWidth();
                            // Stops at the first tag that would overflow, rather than skipping it
                            // to try shorter ones.
                            if ((incW + tagWidth) > tagsWidth)
                                break;
                            videoTagsLayout.addView(view);
                            incW += tagWidth;
                            count++;
                        }

                    }
                }
                break;
            }
            // Modes 1, 5 and 6 differ only in layout. showArticlePicModeView fills each of them,
            // null-checking the description view, which may be absent.
            case VIEWTYPE_ARTICLE_ITEM: {
                showArticlePicModeView(holder, jsonObject, discoveryContentBean);
                break;
            }
            case VIEWTYPE_ARTICLE_BMODE_ITEM: {
                showArticlePicModeView(holder, jsonObject, discoveryContentBean);
                break;
            }
            case VIEWTYPE_ARTICLE_CMODE_ITEM: {
                showArticlePicModeView(holder, jsonObject, discoveryContentBean);
                break;
            }
            // Share rows show a large picture, title and text. A click opens LinkUrl and marks the
            // row read.
            case VIEWTYPE_SHARE_ITEM: {
                final TextView shareTitleTv = (TextView) holder.shareItemView.findViewById(R.id.item_discovery_share_title);
                SimpleDraweeView shareImgView = (SimpleDraweeView) holder.shareItemView.findViewById(R.id.item_discovery_share_img);
                TextView shareDescTv = (TextView) holder.shareItemView.findViewById(R.id.item_discovery_share_desc);
                ImageView shareDescImg = (ImageView) holder.shareItemView.findViewById(R.id.item_discovery_share_mark_img);
                TextView shareSourceTv = (TextView) holder.shareItemView.findViewById(R.id.item_discovery_share_source);
                TextView shareSerialNameTv = (TextView) holder.shareItemView.findViewById(R.id.item_discovery_share_serialname);
                TextView shareSaveTv = (TextView) holder.shareItemView.findViewById(R.id.item_discovery_share_save);

                // Title, text and the mark image all switch between the read and unread looks
                // together. A click later applies the grey look directly.
                if (discoveryContentBean.getIsReaded() == 1) {
                    shareTitleTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
                    shareDescImg.setBackgroundResource(R.drawable.item_discovery_share_mark_grey_img);
                    shareDescTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
                } else {
                    shareTitleTv.setTextColor(mContext.getResources().getColor(R.color.black_343434));
                    shareDescImg.setBackgroundResource(R.drawable.item_discovery_share_mark_img);
                    shareDescTv.setTextColor(mContext.getResources().getColor(R.color.black_343434));
                }

                // CENTER_CROP fills the image view and crops the overflow, so pictures of any
                // ratio fill the frame.
                shareImgView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                BitmapHelp.display(shareImgView, jsonObject.optString("Picture", ""));
                shareTitleTv.setText(jsonObject.optString("Title", ""));
                // The two full-width spaces indent the first line of the text.
                String content = "　　";
                content += jsonObject.optString("Content", "");
                if (!TextUtils.isEmpty(content)) {
                    shareDescTv.setText(content);
                }
                shareSourceTv.setText(jsonObject.optString("Source", ""));
                shareSerialNameTv.setText(jsonObject.optString("SerialName", ""));
                // The Save label is hidden when the field is missing or empty. Otherwise it is
                // shown with the value.
                String Save = jsonObject.optString("Save", "");
                if (TextUtils.isEmpty(Save)) {
                    shareSaveTv.setVisibility(View.GONE);
                } else {
                    shareSaveTv.setVisibility(View.VISIBLE);
                    shareSaveTv.setText(Save);
                }

                final String shareLinkUrl = jsonObject.optString("LinkUrl", "");
                // Tool.isFastDoubleClick returning true drops the click. Otherwise the link opens
                // first, then analytics run and the row turns grey. No click report or count
                // change is sent for share rows.
                holder.shareItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Tool.isFastDoubleClick()) {
                            Tool.showActivityByURI(mContext, shareLinkUrl);
                            StatisticalCollection.onEventEx(mContext, "find_column_click", "list", mCurrentTabName, CalnenixDC.WTEventType.Click, "DiscoverFragment");
                            readStatus(discoveryContentBean);
                            shareTitleTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
                            shareDescImg.setBackgroundResource(R.drawable.item_discovery_share_mark_grey_img);
                            shareDescTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
                        }
                    }
                });
                break;
            }
            // Theme-guide rows are built in showShopGuideView, including their optional list of
            // models.
            case VIEWTYPE_THEME_GUIDE_ITEM: {
                showShopGuideView(holder, jsonObject, discoveryContentBean);
                break;
            }
        }
    }

    /**
     * 图文 双图  图文 大图  图文 单图
     * viewType 1  图文 双图
     * viewType 5  图文 大图
     * viewType 6  图文 单图
     */
    private void showArticlePicModeView(final ViewHolder holder, JSONObject jsonObject, final DiscoveryContentBean discoveryContentBean) {
        // Shared binder for article modes 1, 5 and 6. It sets read colours, image ratio,
        // description, title, source, date, count and tags, then installs a click listener that
        // opens the link and reports the read.
        SimpleDraweeView articleImgView = (SimpleDraweeView) holder.articleItemView.findViewById(R.id.item_discovery_article_img);
        final TextView articleTitleTv = (TextView) holder.articleItemView.findViewById(R.id.item_discovery_article_title);
        final TextView articleDescTv = (TextView) holder.articleItemView.findViewById(R.id.item_discovery_article_desc);
        TextView articleSourceTv = (TextView) holder.articleItemView.findViewById(R.id.item_discovery_article_source);
        LinearLayout articleTagsLayout = (LinearLayout) holder.articleItemView.findViewById(R.id.item_discovery_article_tags);
        TextView articleDateTv = (TextView) holder.articleItemView.findViewById(R.id.item_discovery_article_date);
        final TextView articlePageviewsTv = (TextView) holder.articleItemView.findViewById(R.id.item_discovery_article_pageviews);

        // findViewById gives null when a layout has no description view. Every use of
        // articleDescTv is therefore guarded.
        if (discoveryContentBean.getIsReaded() == 1) {
            articleTitleTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
            if (articleDescTv != null) {
                articleDescTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
            }
        } else {
            articleTitleTv.setTextColor(mContext.getResources().getColor(R.color.black_343434));
            if (articleDescTv != null) {
                articleDescTv.setTextColor(mContext.getResources().getColor(R.color.black_484848));
            }
        }

        // styleType "2" uses a 1.5 ratio and shows Desc when present. "3" uses 1.5 and leaves the
        // description untouched. Every other style uses a wider 1.7777778 ratio and shows Desc
        // when present.
        String descStr = jsonObject.optString("Desc", "");
        //文章图片大小
        if ("2".equals(discoveryContentBean.getStyleType())) {
            //大图模式
            articleImgView.setAspectRatio(1.5f);
            if (articleDescTv != null) {
                if (!TextUtils.isEmpty(descStr) && !descStr.equals("null")) {
                    articleDescTv.setVisibility(View.VISIBLE);
                    articleDescTv.setText(descStr);
                } else {
                    articleDescTv.setVisibility(View.GONE);
                }
            }
        } else if ("3".equals(discoveryContentBean.getStyleType())) {
            //单图模式
            articleImgView.setAspectRatio(1.5f);
        } else {
            articleImgView.setAspectRatio(1.7777778f);
            if (articleDescTv != null) {
                if (!TextUtils.isEmpty(descStr) && !descStr.equals("null")) {
                    articleDescTv.setVisibility(View.VISIBLE);
                    articleDescTv.setText(descStr);
                } else {
                    articleDescTv.setVisibility(View.GONE);
                }
            }
        }
        // Scaling is set before display, so the loaded image is center-cropped into the ratio
        // chosen above.
        articleImgView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        BitmapHelp.display(articleImgView, jsonObject.optString("ImgUrl", ""));

        //标题
        articleTitleTv.setText(jsonObject.optString("Title", ""));
        //来源
        articleSourceTv.setText(jsonObject.optString("Source", ""));
        //发布时间
        String PublishDate = jsonObject.optString("PublishDate", "");
        // Same rule as the video rows: the date is hidden when PublishDate is empty or the text
        // "null".
        if (!TextUtils.isEmpty(PublishDate) && !PublishDate.equals("null")) {
            articleDateTv.setVisibility(View.VISIBLE);
            articleDateTv.setText(daysBetween(PublishDate));
        } else {
            articleDateTv.setVisibility(View.GONE);
        }
        // 浏览，推荐
        String isShowDiscoveryReadCount = PreferenceTool.get("IsShowDiscoveryReadCount");
        // Same preference gate and count caching as the video rows. Here the fallback field is
        // ReadCount and the suffix is "浏览" (views).
        if("1".equals(isShowDiscoveryReadCount)){
            articlePageviewsTv.setVisibility(View.VISIBLE);
            String pageviews = discoveryContentBean.getCount();
            String articlePageviews = jsonObject.optString("ReadCount", "");
            if (TextUtils.isEmpty(pageviews)) {
                pageviews = articlePageviews;
                discoveryContentBean.setCount(pageviews);
                if (!TextUtils.isEmpty(pageviews) && !pageviews.equals("null")) {
                    articlePageviewsTv.setText(countReadAndPlay(Tool.parseInt(pageviews)) + "浏览");
                } else {
                    articlePageviewsTv.setVisibility(View.GONE);
                }
            } else {
                articlePageviewsTv.setText(countReadAndPlay(Tool.parseInt(pageviews)) + "浏览");
            }
        }else{
            articlePageviewsTv.setVisibility(View.GONE);
        }
        //标签   为空或者为 null  就不处理
        JSONArray articleTags = jsonObject.optJSONArray("Labels");
        // Clears tags left over from a recycled row before new ones are added.
        articleTagsLayout.removeAllViews();
        //文章宽度 30  标签宽度10
        articleSourceTv.measure(0, 0);
        articlePageviewsTv.measure(0, 0);
        articleDateTv.measure(0, 0);
        // Same leftover-width rule as the video rows, measured from this row's source, count and
        // date views.
        int tagsWidth = DeviceUtil.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.margin_30dp) * 2
                - mContext.getResources().getDimensionPixelSize(R.dimen.margin_10dp) * 2
                - articleSourceTv.getMeasuredWidth() - articlePageviewsTv.getMeasuredWidth() - articleDateTv.getMeasuredWidth();
        int incW = 0;
        if (articleTags != null) {
            for (int j = 0, count = 0; j < articleTags.length(); j++) {
                if (!TextUtils.isEmpty(articleTags.optString(j))) {
                    // Unlike video rows, only the first two array slots are tried, because j > 1
                    // stops the loop. For example, ["", "a", "b"] shows only "a": index 2 breaks
                    // before "b" is added, even though just one tag was placed.
                    if (count >= 2 || j > 1) {
                        break;
                    }
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view = inflater.inflate(R.layout.item_discovery_article_mode_tag, null);
                    TextView tagTv = (TextView) view.findViewById(R.id.item_discovery_article_mode_tag_tv);
                    tagTv.setText(articleTags.optString(j));
                    view.measure(0, 0);
                    int tagWidth = view.getMeasuredWidth();
                    if ((incW + tagWidth) > tagsWidth)
                        break;
                    articleTagsLayout.addView(view);
                    incW += tagWidth;
                    count++;
                }
            }
        }
        // Captured as finals for the click listener, so each recycled row reports its own link and
        // ids.
        final String linkUrl = jsonObject.optString("LinkUrl", "");
        final String CategoryId = jsonObject.optString("CategoryId", "");
        final String BaseId = jsonObject.optString("BaseId", "");
        // The listener is replaced on every bind, so a recycled row never opens the previous item.
        holder.articleItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    Tool.showActivityByURI(mContext, linkUrl);
                    StatisticalCollection.onEventEx(mContext, "find_column_click", "list", mCurrentTabName, CalnenixDC.WTEventType.Click, "DiscoverFragment");
                    readStatus(discoveryContentBean);
                    articleTitleTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
                    if (articleDescTv != null) {
                        articleDescTv.setTextColor(mContext.getResources().getColor(R.color.grey_8f9bb2));
                    }

                    // Raises the cached count by one for the display and stores it back. Each
                    // click then adds one more, for example 9999 → "10000" shown as "1.0万".
                    articlePageviewsTv.setText(countReadAndPlay(Tool.parseInt(discoveryContentBean.getCount()) + 1) + "浏览");
                    discoveryContentBean.setCount("" + (Tool.parseInt(discoveryContentBean.getCount()) + 1));
                    PostDiscoveryContentClick(CategoryId, discoveryContentBean.getType(), discoveryContentBean.getId(), BaseId);
                }
            }
        });
    }

    /**
     * Sets up the header image and title, a click that opens LinkUrl and marks the row read, and a
     * list of models shown only when at least four are present.
     */
    private void showShopGuideView(ViewHolder holder, JSONObject jsonObject, final DiscoveryContentBean discoveryContentBean) {
        FrameLayout shopGuideFrameLayout = (FrameLayout) holder.themeGuideItemView.findViewById(R.id.item_discovery_shopguide_framelayout);
        TextView shopGuideTitleTv = (TextView) holder.themeGuideItemView.findViewById(R.id.item_discovery_shopguide_title);
        SimpleDraweeView shopGuideImgView = (SimpleDraweeView) holder.themeGuideItemView.findViewById(R.id.item_discovery_shopguide_img);
        SimpleDraweeView shopGuideRectangleImgView = (SimpleDraweeView) holder.themeGuideItemView.findViewById(R.id.item_discovery_shopguide_rectangle_img);
        LinearLayout shopGuideLinearLayout = (LinearLayout) holder.themeGuideItemView.findViewById(R.id.item_discovery_shopguide_layout);
        ImageView whiteSpaceImgView = (ImageView) holder.themeGuideItemView.findViewById(R.id.item_discovery_shopguide_whitespace);

        // The header and the rectangle image both use a 1.7777778 ratio with center crop.
        shopGuideImgView.setAspectRatio(1.7777778f);
        shopGuideImgView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        String imgUrlStr = jsonObject.optString("ImgUrl", "");
        String titleStr = jsonObject.optString("Title", "");

        //图片，标题处理
        if (!TextUtils.isEmpty(imgUrlStr) && !imgUrlStr.equals("null")) {
            // An image URL gives a transparent background, the loaded image and the title. No
            // image but a title gives only the title. Neither gives a grey background with the
            // default placeholder image.
            shopGuideFrameLayout.setBackgroundColor(Color.TRANSPARENT);
            BitmapHelp.display(shopGuideImgView, imgUrlStr);
            shopGuideTitleTv.setText(titleStr);
        } else {
            if (!TextUtils.isEmpty(titleStr) && !titleStr.equals("null")) {
                shopGuideFrameLayout.setBackgroundColor(Color.TRANSPARENT);
                shopGuideTitleTv.setText(titleStr);
            } else {
                shopGuideFrameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.grey_f2f2f2));
                shopGuideImgView.getHierarchy().setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.item_discovery_default_img));
            }
        }

        //矩形图片处理
        shopGuideRectangleImgView.setAspectRatio(1.7777778f);
        shopGuideRectangleImgView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        // The one-argument optString returns an empty string when the key is absent.
        final String linkUrl = jsonObject.optString("LinkUrl");
        //主题导购跳转
        holder.themeGuideItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    Tool.showActivityByURI(mContext, linkUrl);
                    StatisticalCollection.onEventEx(mContext, "find_column_click", "list", mCurrentTabName, CalnenixDC.WTEventType.Click, "DiscoverFragment");
                    readStatus(discoveryContentBean);
                }
            }
        });

        //车型列表，车型小于4个不显示
        JSONArray serialsJsonArray = jsonObject.optJSONArray("Serials");
        // With fewer than four entries, or no Serials array, the list and its spacer are hidden.
        // Otherwise all entries are added, not just four.
        if (serialsJsonArray != null && serialsJsonArray.length() >= 4) {
            shopGuideLinearLayout.removeAllViews();
            shopGuideLinearLayout.setVisibility(View.VISIBLE);
            whiteSpaceImgView.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Each model gets its own inflated view, sized image, title and click listener opening
            // that model's LinkUrl.
            for (int i = 0; i < serialsJsonArray.length(); i++) {
                JSONObject serialJsonObject = serialsJsonArray.optJSONObject(i);
                String serialTitle = serialJsonObject.optString("Title");
                String serialiImgUrl = serialJsonObject.optString("ImgUrl");
                final String serialLinkUrl = serialJsonObject.optString("LinkUrl");

                View view = inflater.inflate(R.layout.item_discovery_shopguide_serials, null);
                SimpleDraweeView shopGuideCarImgView = (SimpleDraweeView) view.findViewById(R.id.item_discovery_shopguide_car_img);
                TextView shopGuideCarTv = (TextView) view.findViewById(R.id.item_discovery_shopguide_title_tv);
                //处理车型图片
                ViewGroup.LayoutParams lp = shopGuideCarImgView.getLayoutParams();
                // Each model image is screen*2/7 - 32dp wide and two thirds as tall. A 1080px
                // screen at 3x density gives 2160/7 = 308, minus 96 = 212, and a height of 424/3 =
                // 141.
                lp.width = DeviceUtil.getScreenWidth(mContext) * 2 / 7 - mContext.getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                lp.height = lp.width * 2 / 3;
                shopGuideCarImgView.setLayoutParams(lp);
                shopGuideCarImgView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                BitmapHelp.display(shopGuideCarImgView, serialiImgUrl);

                ViewGroup.LayoutParams lpTv = shopGuideCarTv.getLayoutParams();
                lpTv.width = DeviceUtil.getScreenWidth(mContext) * 2 / 7 - mContext.getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                shopGuideCarTv.setLayoutParams(lpTv);

                shopGuideCarTv.setText(serialTitle);
                shopGuideLinearLayout.addView(view);
                // A model click logs analytics and opens its link. It does not mark the guide row
                // read.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Tool.isFastDoubleClick()) {
                            Tool.showActivityByURI(mContext, serialLinkUrl);
                            StatisticalCollection.onEventEx(mContext, "find_column_click", "list", mCurrentTabName, CalnenixDC.WTEventType.Click, "DiscoverFragment");
                        }
                    }
                });
            }
        } else {
            shopGuideLinearLayout.setVisibility(View.GONE);
            whiteSpaceImgView.setVisibility(View.GONE);
        }
    }

    /**
     * Type "1" articles map by styleType, with unknown styles falling back to mode 1. Types "2",
     * "3" and "4" map to video, share and theme guide. Any other type also falls back to mode 1.
     * getType must be non-null here.
     */
    @Override
    public int getItemViewType(int position) {
        int type = VIEWTYPE_ARTICLE_ITEM;
        if (mDiscoveryList.get(position).getType().equals("1")) {//文章
            if ("1".equals(mDiscoveryList.get(position).getStyleType())) {
                type = VIEWTYPE_ARTICLE_ITEM;
            } else if ("2".equals(mDiscoveryList.get(position).getStyleType())) {//desc 不为空时显示大图模式
                // With styleType "2", an empty Desc selects the single-image layout (6) and a
                // present Desc selects the big-image layout (5).
                try {
                    JSONObject jsonObj = new JSONObject(mDiscoveryList.get(position).getContentObj());
                    if (TextUtils.isEmpty(jsonObj.optString("Desc"))) {
                        type = VIEWTYPE_ARTICLE_CMODE_ITEM;
                    } else {
                        type = VIEWTYPE_ARTICLE_BMODE_ITEM;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable content falls back to the big-image layout.
                    type = VIEWTYPE_ARTICLE_BMODE_ITEM;
                }
            } else if ("3".equals(mDiscoveryList.get(position).getStyleType())) {
                //单图无标签
                type = VIEWTYPE_ARTICLE_CMODE_ITEM;
            }
        } else if (mDiscoveryList.get(position).getType().equals("2")) {
            type = VIEWTYPE_VIDEO_ITEM;
        } else if (mDiscoveryList.get(position).getType().equals("3")) {
            type = VIEWTYPE_SHARE_ITEM;
        } else if (mDiscoveryList.get(position).getType().equals("4")) {
            type = VIEWTYPE_THEME_GUIDE_ITEM;
        }
        return type;
    }

    /**
     * A null list counts as zero rows, so the adapter can be attached before data arrives.
     */
    @Override
    public int getItemCount() {
        return mDiscoveryList == null ? 0 : mDiscoveryList.size();
    }

    /**
     * Saves a read record keyed by this adapter's tabId and the item id, with the flag set to 1.
     */
    private void readStatus(DiscoveryContentBean discoveryContentBean) {
        DiscoveryContentReadStatusBean discoveryContentReadStatusBean = new DiscoveryContentReadStatusBean();
        discoveryContentReadStatusBean.setColumnId(tabId);
        discoveryContentReadStatusBean.setId(discoveryContentBean.getId());
        discoveryContentReadStatusBean.setIsReaded(1);
        discoveryContentReadStatusImpl.saveDiscoveryContentReadStatus(discoveryContentReadStatusBean);

        // Only items whose own column id is "1" also send the recommendation report, with the doc
        // id, UID, stored UserId and IMEI.
        if ("1".equals(discoveryContentBean.getColumnId())) {//推荐
            String UserId = PreferenceTool.get("UserId");
            RecommendClickReport(discoveryContentBean.getDocId(), mCurrentUID, UserId, DeviceUtil.getPhoneImei(mContext));
        }
        // Setting the bean's flag makes a rebind draw the read colours without a new database
        // query.
        discoveryContentBean.setIsReaded(1);
    }

    /**
     * Parses publishDate as "yyyy/MM/dd HH:mm:ss" and compares it with ServerTimeUtil's time in
     * milliseconds. The result is a relative label under a day, otherwise the publish date as
     * "yyyy-MM-dd".
     */
    public static String daysBetween(String publishDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        long time1 = 0;
        long time2 = 0;
        // A parse failure throws before either time is set, so both stay 0, the gap is 0 and the
        // result is "刚刚" (just now).
        try {
            cal1.setTime(sdf.parse(publishDate));
            time1 = cal1.getTimeInMillis();

            cal2.setTime(new Date(ServerTimeUtil.getServerTime()));
            time2 = cal2.getTimeInMillis();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Integer division truncates each step. For example, a 7,250-second gap gives 120 minutes
        // and then 2 hours.
        long betweenSeconds = (time2 - time1) / 1000;

        long betweenMinute = betweenSeconds / 60;
        long betweenHour = betweenMinute / 60;

        String betweenStr = "";
        // Gaps under 5 seconds, including negative ones from future dates, give "刚刚". Gaps of 5–59
        // seconds give "N秒前". For example, 90 seconds gives 1 minute, "1分钟前", and 7,250 seconds
        // gives "2小时前".
        if (betweenSeconds < 5) {
            betweenStr = "刚刚";
        } else if (5 <= betweenSeconds && betweenSeconds < 60) {
            betweenStr = betweenSeconds + "秒前";
        } else if (1 <= betweenMinute && betweenMinute < 60) {
            betweenStr = betweenMinute + "分钟前";
        } else if (1 <= betweenHour && betweenHour < 24) {
            betweenStr = betweenHour + "小时前";
        } else {
            // At 24 hours or more, the absolute publish date is shown, for example a 30-hour gap
            // shows that day's date.
            SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
            betweenStr = yyyyMMdd.format(cal1.getTime());
        }
        return betweenStr;
    }

    /**
     * The one player remembered across all video rows. It is set on play, replay and return from
     * full screen, and cleared by ReleaseVideoShow.
     */
    private ViewVideoShow viewVideoShow_old = null;

    /**
     * Sends the recommendation-click report as a POST. The LinkedHashMap keeps the parameters in
     * insertion order. The response only reaches recommendClickReport, which logs failures.
     */
    public void RecommendClickReport(String DocId, String UID, String UserId, String MachineCode) {
        RESTHttp<JSONObject> http;
        http = new RESTHttp<JSONObject>(mContext, recommendClickReport, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("DocId", DocId);
        params.put("UID", UID);
        // A null or empty user id is sent as "0".
        params.put("UserId", UserId == null || UserId.equals("") ? "0" : UserId);
        params.put("MachineCode", MachineCode);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.RecommendClickReport, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * Success is ignored and both error paths only log, so a failed report never affects the feed.
     */
    private RESTCallBack<JSONObject> recommendClickReport = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("sendRecommendReadedRemote", "onFailure msg=" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("sendRecommendReadedRemote", "onResultError=" + errorMsg);
        }
    };

    /**
     * 视频条目离开窗口时释放播放资源
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only video rows hold a player. Other row types skip this lookup.
        if (holder.getItemViewType() == VIEWTYPE_VIDEO_ITEM) {
            try {
                View item = holder.itemView;
                if (item != null) {
                    ViewVideoShow videoShow = (ViewVideoShow) item.findViewById(R.id.item_discovery_video_viewshow);
                    // Stops the player of a row scrolled out of view. Errors, such as a missing
                    // player view, are only printed.
                    videoShow.onStopAndRelease();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 文字转换
     */
    private static String countReadAndPlay(int counts) {
        String s;
        // Counts below 10000 are shown as they are, including negatives.
        if (counts < 10000) {
            s = "" + counts;
        } else {
            // Only counts strictly above 100000 show "10万+". Exactly 100000 gives 10.0, shown as
            // "10.0万".
            if (counts > 100000) {
                s = "10万+";
            } else {
                //一位小数格式化
                double n = counts / 10000.0;
                // Rounds to one decimal half-up in units of 10,000. For example, 12345 → 1.2345 →
                // "1.2万", and 99999 → 9.9999 → "10.0万".
                BigDecimal bd = new BigDecimal(n).setScale(1, BigDecimal.ROUND_HALF_UP);
                s = bd + "万";
            }

        }
        return s;
    }

    /**
     * Posts a click report. Callers pass the content's CategoryId first and the item id third, so
     * the ColumnId field carries the category and the CategoryId field carries the item id.
     */
    public void PostDiscoveryContentClick(String ColumnId, String Type, String CategoryId, String BaseId) {
        RESTHttp<JSONObject> http;
        http = new RESTHttp<JSONObject>(mContext, postDiscoveryContentClickCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("ColumnId", ColumnId);
        params.put("Type", Type);
        params.put("CategoryId", CategoryId);
        params.put("BaseId", BaseId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.POSTDISCOVERYCONTENTCLICK_URL, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * Like the recommendation callback, it ignores success and only logs failures and result
     * errors.
     */
    private RESTCallBack<JSONObject> postDiscoveryContentClickCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("PostDiscoveryContentClick", "onFailure msg=" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("PostDiscoveryContentClick", "onResultError=" + errorMsg);
        }
    };
}
