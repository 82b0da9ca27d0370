/*
 * Loads the purchase-guide articles for one car series and shows them in a RecyclerView, or shows
 * a placeholder layout when the server returns none. onCreateView inflates the root view once and
 * keeps it. onActivityCreated wires the annotated views, builds the list and adapter on its first
 * pass, then requests articles while the list is empty. loadArticleList sends a GET with the
 * series id and client version, and its callback refills the list that the adapter shares by
 * reference. refreshData repeats the load only while the view is prepared and no articles are
 * held, and tapping a row opens the article's link.
 */
package com.mivanix.maiche.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.SkuArticleBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class SkuArticleFragment extends BaseMaiCheFragment {
    /**
     * Filled by IocManager.autowireView in onActivityCreated, so it stays null until that first
     * call.
     */
    @ViewComponent(id = R.id.recycler_view)
    private RecyclerView recyclerView;//RecyclerView组件

    private SkuArticleRecyclerViewAdapter adapter;
    /**
     * Cached root view, returned again by onCreateView, so the wired views, list and adapter
     * survive when the fragment's view is destroyed and recreated.
     */
    private View view;
    private List<SkuArticleBean> list;//导购文章列表
    private String serialId;//车系Id
    @ViewComponent(id = R.id.sku_article_null_layout)
    private RelativeLayout noArticleLayout;//无导购文章显示布局
    /**
     * Set true at the end of onActivityCreated and false in onDestroyView; refreshData does
     * nothing while it is false.
     */
    private boolean isPrepared = false;//视图是否已准备好
    /**
     * Cleared after the first setup, because onActivityCreated runs again on view recreation but
     * the cached view already has its adapter.
     */
    private boolean isInit = true;//是否需要初始化视图

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isInit) {
            // Must run before the recyclerView and noArticleLayout fields are used below.
            IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);

            list = new ArrayList<>();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter keeps this same list object, so the callback's clear and addAll change
            // what it shows without a new adapter.
            adapter = new SkuArticleRecyclerViewAdapter(getActivity(), list);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, SkuArticleBean data) {
                    String linkUrl = data.getArticleLink();
                    // Rows whose link is null or empty do nothing when tapped.
                    if (!StringUtil.strIsNull(linkUrl)) {
                        Tool.showActivityByURI(getMaiCheActivity(), linkUrl);
                    }
                }
            });

            isInit = false;
        }

        // Only fetches when nothing is loaded yet; returning to a fragment that already holds
        // articles skips the request.
        if (list == null || list.isEmpty()) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Keeps the current serialId when the arguments lack the key, so it can still be
                // null on the first load.
                serialId = bundle.getString("serialId", serialId);
            }
            loadArticleList();
        }

        isPrepared = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sku_article, container, false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        isPrepared = false;
        super.onDestroyView();
    }

    /**
     * 设置Fragment信息
     */
    @Override
    public void setPageInfo() {
        mPageBean.setSerialId(serialId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }
    /**
     * 列表为空时重新加载导购文章列表
     */
    public void refreshData(boolean isLocalData) {
        // Same load as in onActivityCreated, but only after the view is ready and while the list
        // is null or empty; the flag argument does not affect it.
        if (isPrepared && (list == null || list.isEmpty())) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                serialId = bundle.getString("serialId", serialId);
            }
            loadArticleList();
        }
    }

    /**
     * 加载导购文章列表
     */
    private void loadArticleList() {
        // The response is parsed as a JSONArray and handed to loadArticleListCallBack.
        RESTHttp<JSONArray> http = new RESTHttp<>(getMaiCheActivity(), loadArticleListCallBack, JSONArray.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("SerialId", serialId);
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_GUIDEARTICLE_LIST_URL, param, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 导购文章列表加载回调函数
     */
    private RESTCallBack<JSONArray> loadArticleListCallBack = new RESTCallBack<JSONArray>() {
        @Override
        public void onStopped() {

        }

        @Override
        public void onSuccess(JSONArray jsonArray) {
            Logger.i("SkuArticleFragment.loadArticleListCallBack", "jsonArray" + jsonArray);
            // If the views were never wired there is nothing to update, so the response is
            // dropped.
            if (recyclerView != null) {
                // A null list gets a fresh list and adapter; otherwise the old contents are
                // cleared so a repeated load replaces rather than appends.
                if (list == null) {
                    list = new ArrayList<>();
                    adapter = new SkuArticleRecyclerViewAdapter(getActivity(), list);
                    recyclerView.setAdapter(adapter);
                } else {
                    list.clear();
                }

                Gson gson = new Gson();
                // A null or empty array, such as [], hides the list and shows the placeholder
                // layout instead.
                if (jsonArray != null && jsonArray.length() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noArticleLayout.setVisibility(View.GONE);
                    // Gson maps each array element onto a SkuArticleBean by field name.
                    SkuArticleBean[] beans = gson.fromJson(jsonArray.toString(), SkuArticleBean[].class);

                    List<SkuArticleBean> cacheList = new ArrayList<>();
                    Collections.addAll(cacheList, beans);

                    list.addAll(cacheList);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noArticleLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("SkuArticleFragment.loadArticleListCallBack", "msg" + msg);
            // The list is left unchanged, so it stays empty and a later refreshData call will
            // retry.
            PopupUtil.showToast(getContext(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("SkuArticleFragment.loadArticleListCallBack", "errorMsg" + errorMsg);
            // The server's own error text is shown to the user as is.
            PopupUtil.showToast(getContext(), errorMsg);
        }
    };

    // 列表项的ViewHolder
    private class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView itemImg;
        public TextView itemTitleTv;
        public TextView itemSpTv;

        /**
         * Looks up the image, title and publish-time views once per row so binding does not search
         * the layout again.
         */
        public ViewHolder(View view) {
            super(view);
            itemImg = (SimpleDraweeView) view.findViewById(R.id.item_knowledge_img);
            itemTitleTv = (TextView) view.findViewById(R.id.item_knowledge_title);
            itemSpTv = (TextView) view.findViewById(R.id.item_knowledge_sp);
        }
    }

    /**
     * RecyclerView 的Adapter类
     */
    class SkuArticleRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

        private Context mContext;
        private List<SkuArticleBean> list;
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        public SkuArticleRecyclerViewAdapter(Context mContext, List<SkuArticleBean> list) {
            this.mContext = mContext;
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_knowledge_list, parent, false);
            // The adapter itself handles clicks for every row; which article was tapped is read
            // from the tag set in onBindViewHolder.
            view.setOnClickListener(this);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SkuArticleBean bean = list.get(position);
            BitmapHelp.display(holder.itemImg, bean.getActicleImg());
            holder.itemTitleTv.setText(bean.getArticleTitle());
            holder.itemSpTv.setText(bean.getPublishTime());
            // Storing the bean on the row lets onClick find its data without looking up the
            // position.
            holder.itemView.setTag(bean);
            holder.itemView.setBackgroundResource(R.drawable.list_selector_background);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no list is set, so the RecyclerView shows no rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The cast relies on onBindViewHolder having tagged this row with its
                // SkuArticleBean.
                mOnItemClickListener.onItemClick(view, (SkuArticleBean) view.getTag());
            }
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            mOnItemClickListener = listener;
        }
    }

    // 供RecyclerView使用的Item的点击事件监听器
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, SkuArticleBean data);
    }
}
