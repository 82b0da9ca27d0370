/*
 * Binds a list of direct-selling result beans to a RecyclerView, with an optional caller-supplied
 * header row or no-result row at position 0 ahead of the item rows. The constructor registers a
 * scroll listener on the given list. When the list can no longer scroll down, no no-result panel
 * is set, no load is pending and pageNowIndex is below TotalPageCount, the listener marks a load
 * as pending and calls OnLoadingListener.loading(). The caller must then add the data, advance the
 * page index and call setLoadingComplete before another load can be requested.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DirectSellingResultBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.view.Condition_Result_ListHeader;
import com.mivanix.maiche.view.ViewRecyclerDirectSellingResultHolder;
import com.mivanix.maiche.view.ViewRecyclerNoResultHolder;

import java.util.ArrayList;
import java.util.List;

public class DirectSellingResultRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Read only by the scroll listener, which compares it with TotalPageCount. The adapter never
     * advances it, so the caller must update it after each page arrives.
     */
    private int pageNowIndex = 0;

    private List<DirectSellingResultBean> directSellingResultBeans;

    public void setTotalPageCount(int totalPageCount) {
        TotalPageCount = totalPageCount;
    }

    public int getTotalPageCount() {
        return TotalPageCount;
    }

    /**
     * Starts at 0, so the check pageNowIndex < TotalPageCount fails and no load is requested until
     * the caller sets a positive total.
     */
    private int TotalPageCount = 0;
    private OnItemClickListener mListener;
    private Condition_Result_ListHeader mHeaderView;
    private ViewRecyclerNoResultHolder mNoResultPanel;
    private OnLoadingListener mOnLoadingListener;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_NORESULT = 2;
    /**
     * Set to true when a load is requested and cleared only by setLoadingComplete. While it is
     * true, further scrolls to the end request nothing.
     */
    private boolean mIsLoading = false;

    /**
     * The bean list is kept by reference and must not be null, since getItemCount calls size() on
     * it without a check.
     */
    public DirectSellingResultRecyclerAdapter(Context context, RecyclerView list, List<DirectSellingResultBean> directSellingResultBeans) {
        mContext = context;
        this.directSellingResultBeans = directSellingResultBeans;
        setScrollListener(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and the no-result panel are single holder instances supplied by the caller
        // and returned unchanged. Every other view type gets a freshly inflated item row.
        if (mHeaderView != null && viewType == TYPE_HEADER)

            return mHeaderView;
        else if (mNoResultPanel != null && viewType == TYPE_NORESULT) {
            return mNoResultPanel;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directselling, parent, false);

            return new ViewRecyclerDirectSellingResultHolder(v);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header and no-result rows carry their own content, so there is nothing to bind for
        // them.
        if (getItemViewType(position) == TYPE_HEADER)
            return;

        if (getItemViewType(position) == TYPE_NORESULT) {
            return;
        }

        ViewRecyclerDirectSellingResultHolder viewRecyclerDirectSellingResultHolder;
        //Step.6 build the content
        viewRecyclerDirectSellingResultHolder = (ViewRecyclerDirectSellingResultHolder) holder;
        //Step.7 setting the content data to view according to position
        final int pos = getRealPosition(viewRecyclerDirectSellingResultHolder);
        final DirectSellingResultBean bean = directSellingResultBeans.get(pos);
        viewRecyclerDirectSellingResultHolder.txt_brandName.setText(bean.getShowName());
        // Both branches set visibility because holders are recycled. A null or empty price hides
        // the price and its tip; otherwise "12.5" is shown as "12.5万起".
        if (bean.getPrice() == null || bean.getPrice().equals("")) {
            viewRecyclerDirectSellingResultHolder.tip1.setVisibility(View.GONE);
            viewRecyclerDirectSellingResultHolder.carPriceTv.setVisibility(View.GONE);
        } else {
            viewRecyclerDirectSellingResultHolder.tip1.setVisibility(View.VISIBLE);
            viewRecyclerDirectSellingResultHolder.carPriceTv.setVisibility(View.VISIBLE);
            viewRecyclerDirectSellingResultHolder.carPriceTv.setText(bean.getPrice() + "万起");
        }
        // A missing guide price hides its view; otherwise the price is wrapped in the fixed prefix
        // and suffix.
        if (bean.getReferPrice() == null || bean.getReferPrice().equals("")) {
            viewRecyclerDirectSellingResultHolder.oldPrice.setVisibility(View.GONE);
        } else {
            viewRecyclerDirectSellingResultHolder.oldPrice.setVisibility(View.VISIBLE);
            viewRecyclerDirectSellingResultHolder.oldPrice.setText("指导价 " + bean.getReferPrice() + "万起");
        }
        BitmapHelp.display(viewRecyclerDirectSellingResultHolder.img_brandLogo, bean.getImageUrl());
        //Step.4.1 setting listener
        if (mListener != null) {
            viewRecyclerDirectSellingResultHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(pos, bean, null);
                }
            });

        }

    }

    /**
     * Only the header shifts indices. A layout position of 0 with a header yields -1, which
     * callers must not use as a list index.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    /**
     * Removing the header changes every row's position, so the whole list is refreshed. Adding one
     * is reported as an insert at 0, which shifts the existing rows down by one.
     */
    public void setHeader(Condition_Result_ListHeader view) {

        mHeaderView = view;
        if (mHeaderView == null) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(0);
        }
    }

    /**
     * This method for when no result happen
     */
    public void setNoResultPanel(ViewRecyclerNoResultHolder panel) {
        mNoResultPanel = panel;
        if (mNoResultPanel == null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }


    public Condition_Result_ListHeader getHeader() {
        return mHeaderView;
    }

    @Override
    public int getItemCount() {
        // For example, 10 beans plus a header give 11 rows, and each extra row adds one.
        int headerCount = mHeaderView != null ? 1 : 0;
        int noResultCount = mNoResultPanel != null ? 1 : 0;
        return  directSellingResultBeans.size() +headerCount+noResultCount;
    }


    public List<DirectSellingResultBean> getListData() {
        return directSellingResultBeans;
    }

    /**
     * The index here is into the bean list, not an adapter position. Indices past the end return
     * null, while negative ones still reach the list's get.
     */
    public DirectSellingResultBean getItemdata(int postion) {
        if (postion >= directSellingResultBeans.size()) {
            return null;
        }
        return directSellingResultBeans.get(postion);
    }

    public void setList(List<DirectSellingResultBean> list) {
        directSellingResultBeans = list;
        // A null list is replaced with an empty one, so getItemCount and the bind code can still
        // call size() and get().
        if (directSellingResultBeans == null) {
            directSellingResultBeans = new ArrayList<DirectSellingResultBean>();
        }
        notifyDataSetChanged();
    }

    public int getPageNowIndex() {
        return pageNowIndex;
    }

    public void setPageNowIndex(int pageNowIndex) {
        this.pageNowIndex = pageNowIndex;
    }

    public Object getItem(int position) {
        return directSellingResultBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain adapter positions, so they change whenever rows shift.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // The header takes precedence at position 0. The no-result type is returned only at
        // position 0 when there is no header, and every other position is a normal item.
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        } else if (mNoResultPanel != null && position == 0) {
            return TYPE_NORESULT;
        }
        return TYPE_NORMAL;
    }

    //Step.2 Define the listener interface
    public interface OnItemClickListener {
        void onItemClick(int pos, DirectSellingResultBean bean, String type);
    }


    public interface OnLoadingListener {
        void loading();
    }

    /**
     * Rows that are already bound keep their old click state until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    public void setOnLoadingListener(OnLoadingListener li) {
        mOnLoadingListener = li;
    }

    public Condition_Result_ListHeader getHeaderView() {
        return mHeaderView;
    }

    public void setLoadingComplete() {
        // This must be called when a requested load finishes, whether it succeeds or fails;
        // otherwise the scroll listener never requests another page.
        mIsLoading = false;
    }

    private boolean canScrollDown(RecyclerView recyclerView) {
        // Direction 1 means downward. The result is false once the bottom is reached, and also
        // when the content is too short to scroll at all.
        return ViewCompat.canScrollVertically(recyclerView, 1);
    }

    private void setScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the list is scrolled to its end
                if (!canScrollDown(recyclerView) && mNoResultPanel == null && !mIsLoading && pageNowIndex < TotalPageCount) {
                    // The flag is set before the callback, so further onScrolled events during the
                    // load do not request the same page again.
                    mIsLoading = true;
                    if (mOnLoadingListener != null) {
                        mOnLoadingListener.loading();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
    }


}
