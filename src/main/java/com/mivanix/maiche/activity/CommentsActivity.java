/*
 * Shows a paged list of comments for one car serial in one city, switchable between all comments
 * (type 0) and shared comments (type 3). Every request goes through loadRemoteCommentList, whether
 * it comes from the first load, a tab switch, load-more or an overscroll drag. That method tags a
 * ResCommentCallBack with the type and page it asked for, and on success addComments drops results
 * for a type no longer selected, skips duplicate comment IDs and hands the accumulated list to the
 * adapter. The adapter keeps the last page that returned data, and the next page number is derived
 * from it. Switching tabs clears the lists, ID sets and adapter before page 1 is requested, and an
 * empty page marks the end of the list and shows the footer tip.
 */
package com.mivanix.maiche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CommentsXRecyclerViewAdapter;
import com.mivanix.maiche.bean.CommentBean;
import com.mivanix.maiche.bean.CommentInfoBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.DiscoverTipsFooterView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollStateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * 查看评论
 */
public class CommentsActivity extends BaseMaiCheFragmentActivity {
    private ImageView btn_cancel;
    private TextView tx_all;
    private TextView tx_share;

    private XRecyclerView commentXRecyclerView;

    private CommentsXRecyclerViewAdapter commentsXRecyclerViewAdapter;

    private String serialId;
    private String cityId;
    /**
     * Set to true when a further page is requested, and reset to false by each of the three
     * callback outcomes.
     */
    private boolean loadingLock = false;
    private int typeId = 0;    //0全部评论，3分享评论 1试驾

    /**
     * Accumulated comments for the all tab, in arrival order; the adapter is built around this
     * list and re-pointed to it by addComments.
     */
    private List<CommentBean> commentsList_All;
    /**
     * Accumulated comments for the share tab; addComments hands it to the adapter while typeId is
     * not 0.
     */
    private List<CommentBean> commentsList_Share;

    private DiscoverTipsFooterView mTipsFooterView;

    private Set<String> set_all;//所有评论ID
    private Set<String> set_share;//所有分享评论

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Each extra is read under a lower-case key first and under a capitalised key only if the
        // first is null or empty.
        if (getIntent() != null) {
            serialId = getIntent().getStringExtra("serialId");
            if (TextUtils.isEmpty(serialId)) {
                serialId = getIntent().getStringExtra("SerialId");
            }
            cityId = getIntent().getStringExtra("cityId");
            if (TextUtils.isEmpty(cityId)) {
                cityId = getIntent().getStringExtra("CityId");
            }
        }
        initView();

        // The lists and ID sets must exist and be empty before the adapter is built around
        // commentsList_All and before the first response reaches addComments.
        if (commentsList_All == null) {
            commentsList_All = new ArrayList<>();
        }
        if (commentsList_Share == null) {
            commentsList_Share = new ArrayList<>();
        }
        if (set_all == null) {
            set_all = new HashSet<>();
        }
        if (set_share == null) {
            set_share = new HashSet<>();
        }

        commentsList_All.clear();
        commentsList_Share.clear();
        set_all.clear();
        set_share.clear();

        commentsXRecyclerViewAdapter = new CommentsXRecyclerViewAdapter(this, commentsList_All);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentXRecyclerView.setLayoutManager(layoutManager);
        commentXRecyclerView.setPullRefreshEnabled(false);//禁止下拉刷新
        commentXRecyclerView.setLoadingMoreEnabled(true);
        commentXRecyclerView.setLoadingMoreProgressStyle(25);//loading样式
        commentXRecyclerView.setAdapter(commentsXRecyclerViewAdapter);

        // The initial request is always the all tab, page 1, which matches typeId's starting value
        // of 0.
        loadRemoteCommentList(0, 1);
        IOverScrollDecor decor = OverScrollDecoratorHelper.setUpOverScroll(commentXRecyclerView, 0);

        decor.setOverScrollStateListener(new IOverScrollStateListener() {
            @Override
            public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
                switch (newState) {
                    case 2:
                        // 拖动到底部时加载下一页
                        loadingLock = true;
                        // The adapter's page index only advances when addComments receives a
                        // non-empty page, so the next page is one past the last page that returned
                        // data; for example, after page 2 was shown, page 3 is requested.
                        int page = commentsXRecyclerViewAdapter.getPageIndex();
                        page++;
                        loadRemoteCommentList(typeId, page);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView() {
        btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
        tx_all = (TextView) findViewById(R.id.tx_all);
        tx_share = (TextView) findViewById(R.id.tx_share);
        commentXRecyclerView = (XRecyclerView) findViewById(R.id.commentXRecyclerView);
        mTipsFooterView = (DiscoverTipsFooterView) findViewById(R.id.tip_footer_view);
        mTipsFooterView.setFooterTip("已经全部加载完毕");

        // Both tabs stay invisible until the first successful response sets their text and
        // visibility.
        tx_all.setVisibility(View.INVISIBLE);
        tx_share.setVisibility(View.INVISIBLE);
        tx_all.setTextColor(Color.rgb(35, 80, 172));
        tx_share.setTextColor(Color.rgb(143, 155, 178));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the button or by back returns the same result.
                setResult(RESULT_OK);
                finish();
            }
        });

        tx_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeId != 0) {
                    // The padding is read before setBackgroundResource, because on Android setting
                    // a background drawable can replace the view's padding with the drawable's
                    // own; it is then restored on both tabs.
                    int l = tx_all.getPaddingLeft();
                    int r = tx_all.getPaddingRight();
                    int t = tx_all.getPaddingTop();
                    int b = tx_all.getPaddingBottom();
                    // typeId changes before the reload so that any late response still tagged with
                    // the old type is rejected by addComments.
                    typeId = 0;
                    tx_all.setBackgroundResource(R.drawable.ic_sku_reputation_point_strong);
                    tx_share.setBackgroundResource(R.drawable.ic_sku_reputation_point_week);
                    tx_all.setTextColor(Color.rgb(35, 80, 172));
                    tx_share.setTextColor(Color.rgb(143, 155, 178));
                    tx_all.setPadding(l, t, r, b);
                    tx_share.setPadding(l, t, r, b);
                    Map<String, String> map = new HashMap<>();
                    map.put("list", "筛选");
                    StatisticalCollection.onEventEx(CommentsActivity.this, "User_evaluation_click", map, CalnenixDC.WTEventType.Click, "CommentsActivity");
                    // Clearing first means page 1 of the new type starts from empty lists and ID
                    // sets instead of being merged into the old tab's data.
                    clearCommentList();
                    loadRemoteCommentList(0, 1);
                }
            }
        });

        tx_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (typeId != 3) {
                    typeId = 3;
                    // Both tabs take tx_all's padding, which keeps their padding identical after
                    // the backgrounds are swapped.
                    int l = tx_all.getPaddingLeft();
                    int r = tx_all.getPaddingRight();
                    int t = tx_all.getPaddingTop();
                    int b = tx_all.getPaddingBottom();
                    tx_all.setBackgroundResource(R.drawable.ic_sku_reputation_point_week);
                    tx_share.setBackgroundResource(R.drawable.ic_sku_reputation_point_strong);
                    tx_share.setTextColor(Color.rgb(35, 80, 172));
                    tx_all.setTextColor(Color.rgb(143, 155, 178));
                    tx_all.setPadding(l, t, r, b);
                    tx_share.setPadding(l, t, r, b);
                    Map<String, String> map = new HashMap<>();
                    map.put("list", "筛选");
                    StatisticalCollection.onEventEx(CommentsActivity.this, "User_evaluation_click", map, CalnenixDC.WTEventType.Click, "CommentsActivity");
                    clearCommentList();
                    loadRemoteCommentList(3, 1);
                }
            }
        });

        commentXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Shares the next-page computation with the overscroll listener in onCreate, so
                // both triggers request the same page for the current typeId.
                loadingLock = true;
                int page = commentsXRecyclerViewAdapter.getPageIndex();
                page++;
                loadRemoteCommentList(typeId, page);
            }
        });
        mTipsFooterView.setOnViewComplete(new DiscoverTipsFooterView.OnViewComplete() {
            @Override
            public void onCompleteOpen() {
            }

            @Override
            public void onCompleteClose() {
                //隐藏自己
                mTipsFooterView.setVisibility(View.GONE);

            }
        });

        RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
        // bringToFront moves each bar to the top of its parent's drawing order, so it is drawn
        // over any sibling the list overlaps.
        title.bringToFront();
        LinearLayout selectBar = (LinearLayout) findViewById(R.id.selectBar);
        selectBar.bringToFront();
    }

    /***
     * 加载完成后更新提示底部视图
     */
    public void updataFooterViewTips() {
        //更新底部提示
        if (mTipsFooterView.getVisibility() == View.GONE) {
            mTipsFooterView.setVisibility(View.VISIBLE);
            mTipsFooterView.setData();
            mTipsFooterView.setFooterTip("已经全部加载完毕");
        }
    }


    /***
     * 清空评论列表
     */
    private void clearCommentList() {
        commentsXRecyclerViewAdapter.clearData();
        // Resetting setNoMore re-enables load-more for the new tab after the previous tab reached
        // its end.
        commentXRecyclerView.setNoMore(false);
        commentsList_All.clear();
        commentsList_Share.clear();
        set_all.clear();
        set_share.clear();
    }

    /***
     * 服务器请求评论列表
     *
     * @param TypeId    评论类别 	 0：所有 1：试驾 3：分享
     * @param PageIndex 第几页
     */
    private void loadRemoteCommentList(int TypeId, int PageIndex) {
        ResCommentCallBack loadCommentListCallBack = new ResCommentCallBack();
        // The callback records the type and page of this request, because typeId and the adapter's
        // page can change before the response arrives.
        loadCommentListCallBack.requestPageIndex = PageIndex;
        loadCommentListCallBack.requesttypeId = TypeId;
        RESTHttp<CommentInfoBean> httpChooseCarConditions = new RESTHttp<CommentInfoBean>(this, loadCommentListCallBack);
        // LinkedHashMap keeps the parameters in insertion order when they are sent.
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("CityId", cityId);
        values.put("SerialId", serialId);
        // The parameter comes from the TypeId argument, not from the typeId field.
        values.put("TypeId", TypeId + "");
        values.put("MachineCode", DeviceUtil.getPhoneImei(this));
        values.put("PageIndex", PageIndex + "");
        values.put("ClientVer", Tool.getVersionCode());
        httpChooseCarConditions.doSend(URLs.GetCommentList, values, RESTHttp.HttpMethod.GET, false);
    }

    @Override
    public void onBackPressed() {
        // Bypasses the default back handling so the activity always finishes with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /***
     * 评论列表加载添加数据
     *
     * @param list             数据集合
     * @param TypeId           评论类别 	 0：所有 1：试驾 3：分享
     * @param requestPageIndex 当前请求的页码
     */
    private void addComments(List<CommentBean> list, int TypeId, int requestPageIndex) {
        // A response for a tab the user has already left is discarded, so its comments never mix
        // into the current list.
        if (TypeId != typeId) {
            return;
        }
        if (list != null && list.size() > 0) {
            if (TypeId == 0) {//所有评论
                for (int i = 0; i < list.size(); i++) {
                    if (!isInSet(list.get(i).getCommentId(), set_all)) {//已在集合中的数据不添加
                        commentsList_All.add(list.get(i));
                        set_all.add(list.get(i).getCommentId());
                    }
                }
                commentsXRecyclerViewAdapter.setListData(commentsList_All);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if (!isInSet(list.get(i).getCommentId(), set_share)) {//已在集合中的数据不添加
                        commentsList_Share.add(list.get(i));
                        set_share.add(list.get(i).getCommentId());
                    }
                }
                commentsXRecyclerViewAdapter.setListData(commentsList_Share);
            }
            // The page index is stored only for a non-empty page, so an empty response leaves it
            // at the last page that returned data.
            commentsXRecyclerViewAdapter.setPageIndex(requestPageIndex);
        } else {
            // A null or empty page is taken as the end of the list: load-more is turned off and
            // the footer tip is shown.
            try {
                commentXRecyclerView.setNoMore(true);
                updataFooterViewTips();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Compares the key with each stored ID using equals, so it returns true on the first match and
     * false for an empty set or a null key.
     */
    private boolean isInSet(String key, Set<String> set) {
        boolean inset = false;
        for (String id : set) {
            if (id.equals(key)) {
                inset = true;
                break;
            }
        }
        return inset;
    }

    /**
     * Receives the response for one request and remembers which type and page it was made for, so
     * addComments can reject stale results and record the right page index.
     */
    class ResCommentCallBack extends RESTCallBack<CommentInfoBean> {

        public int requestPageIndex;
        public int requesttypeId;

        @Override
        public void onSuccess(CommentInfoBean responseInfo) {
            try {
                loadingLock = false;
                if (responseInfo != null) {
                    addComments(responseInfo.getComments(), requesttypeId, requestPageIndex);
                    tx_all.setVisibility(View.VISIBLE);
                    // A non-empty total count is shown in the label, so "58" gives "全部(58)";
                    // otherwise the label is the bare word.
                    if (!TextUtils.isEmpty(responseInfo.getTotalCount())) {
                        tx_all.setText("全部(" + responseInfo.getTotalCount() + ")");
                    } else {
                        tx_all.setText("全部");
                    }
                    // The share tab is shown only for a non-empty article count other than "0";
                    // otherwise it is GONE and takes no space in the bar.
                    if (!TextUtils.isEmpty(responseInfo.getArticleCount()) && !responseInfo.getArticleCount().equals("0")) {
                        tx_share.setText("购车分享(" + responseInfo.getArticleCount() + ")");
                        tx_share.setVisibility(View.VISIBLE);
                    } else {
                        tx_share.setVisibility(View.GONE);
                    }
                }

                commentXRecyclerView.loadMoreComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            try {
                loadingLock = false;
                commentXRecyclerView.loadMoreComplete();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            try {
                loadingLock = false;
                commentXRecyclerView.loadMoreComplete();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        //=================添加统计=============================
        StatisticalCollection.onActivityStart(this, getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        //=================添加统计=============================
        StatisticalCollection.onActivityEnd(this, getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void setPageInfo() {
        mPageBean.setSerialId(serialId);
    }
}
