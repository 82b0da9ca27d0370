/*
 * Shows a list of reputation items in a RecyclerView, or a single empty-state row when there are
 * no items. A list is supplied through setListData and read by getItemCount, getItemViewType and
 * onBindViewHolder, which switch between the empty layout and the item layout. The adapter is
 * built for either an activity or a fragment. Clicking an item opens the reputation detail screen
 * with that host's car and serial ids plus the item's id, and logs a click event.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.ReputationDetailActivity;
import com.mivanix.maiche.activity.SkuReputationActivity;
import com.mivanix.maiche.bean.ReputationListItemBean;
import com.mivanix.maiche.fragment.SkuReputationFragment;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.view.ItemSpoken;
import com.mivanix.maiche.view.ReputationListEmptyView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

public class SkuReputationRecyclerViewAdapter extends RecyclerView.Adapter<SkuReputationRecyclerViewAdapter.MyViewHolder> {
    private List<ReputationListItemBean> reputationListItemBeanList;

    private LayoutInflater inflater;
    private Context context;
    private SkuReputationActivity skuReputationActivity;
    private SkuReputationFragment skuReputationFragment;

    /**
     * One view type for the single empty-state row and one for ordinary item rows; getItemViewType
     * returns only these two.
     */
    private static final int ViewType_KoubeiLIST_EMPTY = 0;
    private static final int ViewType_KoubeiItem = 1;

    public SkuReputationRecyclerViewAdapter(Context context, SkuReputationActivity skuReputationActivity) {
        this.context = context;
        this.skuReputationActivity = skuReputationActivity;
        inflater = LayoutInflater.from(context);
    }

    public SkuReputationRecyclerViewAdapter(Context context, SkuReputationFragment skuReputationFragment) {
        // Chains with a null activity, so clicks read ids from the fragment instead.
        this(context, (SkuReputationActivity) null);
        this.skuReputationFragment = skuReputationFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = null;
        switch (viewType) {
            case ViewType_KoubeiLIST_EMPTY: {
                // Each layout gets a MyViewHolder that looks up only the child view its type
                // needs.
                myViewHolder = new MyViewHolder(inflater.inflate(R.layout.item_reputation_koubei_empty, parent, false), viewType);
                break;
            }
            case ViewType_KoubeiItem: {
                myViewHolder = new MyViewHolder(inflater.inflate(R.layout.item_reputation_koubeiitem, parent, false), viewType);
                break;
            }
        }

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        int iViewType = getItemViewType(position);
        Logger.i("viewType ------------ ", "viewType =" + iViewType + "==== P=" + position + ",getItemCount()=" + getItemCount());

        if (iViewType == ViewType_KoubeiLIST_EMPTY) {
            // The empty view is shown only for a non-null list of size zero. A null list keeps it
            // hidden, so no empty message appears before data has been set.
            if (reputationListItemBeanList == null) {
                holder.reputationListEmptyView.setVisibility(View.GONE);
            } else if (reputationListItemBeanList.size() == 0) {
                holder.reputationListEmptyView.setVisibility(View.VISIBLE);
            } else {
                holder.reputationListEmptyView.setVisibility(View.GONE);
            }
        } else if (iViewType == ViewType_KoubeiItem) {
            if (reputationListItemBeanList != null) {
                if (reputationListItemBeanList.size() == 0) {
                    holder.reputationItemView.setVisibility(View.GONE);
                } else {
                    holder.reputationItemView.setVisibility(View.VISIBLE);
                    // There are no header or footer rows, so the adapter position is used directly
                    // as the list index.
                    ReputationListItemBean reputationListItemBean = reputationListItemBeanList.get(position);
                    holder.reputationItemView.setItemSpokenData(reputationListItemBean);
                    holder.reputationItemView.setOnClickItemSpokenListener(new ItemSpoken.OnClickItemSpokenListener() {
                        @Override
                        public void OnClickData(ReputationListItemBean bean) {
                            Intent mIntent = new Intent();
                            // Car and serial ids are read from the activity, or the fragment, at
                            // click time, not at bind time.
                            mIntent.putExtra("carId", skuReputationActivity != null
                                    ? skuReputationActivity.getUsedCarId() : skuReputationFragment.getUsedCarId());
                            mIntent.putExtra("serialId", skuReputationActivity != null
                                    ? skuReputationActivity.getUsedSerialId() : skuReputationFragment.getUsedSerialId());
                            mIntent.putExtra("wordOfMouthId", bean.getWordOfMouthId());
                            mIntent.setClass(context, ReputationDetailActivity.class);
                            context.startActivity(mIntent);
                            // The click is logged after the detail activity has been started, with
                            // the activity name as the event's source label.
                            StatisticalCollection.onEventEx(context, "womdetail_click", null, CalnenixDC.WTEventType.Click, "SkuReputationActivity");
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields one row, the empty-state row. For example, 0 items
        // give 1 row and 4 items give 4 rows.
        if (reputationListItemBeanList == null || reputationListItemBeanList.size() == 0) {
            return 1;
        } else {
            return reputationListItemBeanList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (reputationListItemBeanList == null || reputationListItemBeanList.size() == 0) {
            return ViewType_KoubeiLIST_EMPTY;
        } else {
            return ViewType_KoubeiItem;
        }
    }

    public void setListData(List<ReputationListItemBean> reputationListItemBeanList) {
        // The list is only stored; no notify is sent, so the caller must notify the adapter before
        // the rows change.
        this.reputationListItemBeanList = reputationListItemBeanList;
    }

    /**
     * Only the field for its own view type is looked up; the other one stays null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ReputationListEmptyView reputationListEmptyView;
        ItemSpoken reputationItemView;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case ViewType_KoubeiLIST_EMPTY: {
                    reputationListEmptyView = (ReputationListEmptyView) itemView.findViewById(R.id.reputationListEmptyView);
                    break;
                }
                case ViewType_KoubeiItem: {
                    reputationItemView = (ItemSpoken) itemView.findViewById(R.id.reputation_koubeiitem_view);
                    break;
                }
            }
        }
    }
}
