/*
 * Adapts a list of car model beans into car rows for a RecyclerView, with an optional footer row
 * after the last car. The rows come from a list given to the constructor, from setList, or from
 * one entry of a map given to setDatas. Each of these is read by getItemCount, getItemViewType and
 * onBindViewHolder. Binding fills each row from its bean: group header, gearbox, name, prices,
 * hot-progress bar and divider. An optional listener receives clicks with the row position and
 * bean.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarModelsBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.SerialFooter;
import com.mivanix.maiche.view.ViewRecyclerCarSerialHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SerialRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CarModelsBean> carModelsBeanlist;
    /**
     * Map of row lists keyed by a string; setDatas stores it and shows the list stored under the
     * given key.
     */
    private Map<String, List<CarModelsBean>> datas;
    private Context mContext;
    private OnItemClickListener mListener;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_FOOTER = 2;
    /**
     * Single footer holder. When it is set, it adds one row after the last bean, at position
     * carModelsBeanlist.size().
     */
    private SerialFooter footer;
    private String MaxRowId = "0";
    private boolean mIsLoading = false;
    private int TotalSerialCount = 0;

    public void setTotalSerialCount(int totalSerialCount) {
        TotalSerialCount = totalSerialCount;
    }

    public int getTotalSerialCount() {
        return  TotalSerialCount;
    }

    /**
     * The given list is used as the rows until setList or setDatas replaces it. The RecyclerView
     * is only used here to attach a scroll listener.
     */
    public SerialRecyclerAdapter(Context context, RecyclerView recyclerView, List<CarModelsBean> list) {
        mContext = context;
        carModelsBeanlist = list;
        setScrollListener(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer type always returns the same SerialFooter instance rather than inflating a
        // new view.
        if (footer != null && viewType == TYPE_FOOTER) {
            return footer;
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_car, parent, false);
        return new ViewRecyclerCarSerialHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        if (type != TYPE_FOOTER) {
            ViewRecyclerCarSerialHolder holder = (ViewRecyclerCarSerialHolder)viewHolder;
            // The list index comes from the holder's layout position through getRealPosition, not
            // from the position argument.
            final int pos = getRealPosition(holder);
            final CarModelsBean bean = carModelsBeanlist.get(pos);
            // The group header is shown only on the bean that starts its group. Holders are
            // reused, so it is hidden explicitly on every other row.
            if (bean != null && bean.isFirstInGroup()) {
                holder.headerTv.setText(bean.getGroupsName());
                holder.headerParent.setVisibility(View.VISIBLE);
            } else {
                holder.headerParent.setVisibility(View.GONE);
            }
            if (bean != null) {
                String carName = bean.getCarName();
                String CarGearbox = bean.getCarGearbox();
                String carPrice = bean.getCarReferPrice();
                String hotProgress = bean.getPV();
                String carAvgQuotation = bean.getAvgQuotation();
                // An empty or null gearbox hides its view; the text is still set, so a reused
                // holder never keeps old text.
                if (!TextUtils.isEmpty(CarGearbox)) {
                    holder.carGearbox.setVisibility(View.VISIBLE);
                } else {
                    holder.carGearbox.setVisibility(View.GONE);
                }
                holder.carGearbox.setText(CarGearbox);
                holder.carName.setText(carName);
                // An average quotation other than "0" is shown as Tool.getDouble of the value
                // followed by "万".
                if (!carAvgQuotation.equals("0")) {
                    holder.carAvgQuotation.setVisibility(View.VISIBLE);
                    holder.carAvgQuotation.setText("平均报价" + Tool.getDouble(carAvgQuotation) + "万" );
                    // The strike-through flag is set here and cleared in the other branch.
                    // Holders are reused, so both branches must write it.
                    holder.carPriceTv.getPaint().setFlags(holder.carPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // The guide price row is shown only when Tool.isZero(carPrice) returns true
                    // and is hidden otherwise. The else branch applies the same rule.
                    if (!Tool.isZero(carPrice)) {
                        holder.carPriceTv.setVisibility(View.GONE);
                    } else {
                        holder.carPriceTv.setVisibility(View.VISIBLE);
                        holder.carPriceTv.setText("指导价 " + Tool.getDouble(carPrice) + "万");
                    }
                } else {
                    // INVISIBLE, unlike GONE, keeps the quotation's layout space, so rows with and
                    // without a quotation keep the same layout.
                    holder.carAvgQuotation.setVisibility(View.INVISIBLE);
                    holder.carPriceTv.getPaint().setFlags(holder.carPriceTv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    if (!Tool.isZero(carPrice)) {
                        holder.carPriceTv.setVisibility(View.GONE);
                    } else {
                        holder.carPriceTv.setVisibility(View.VISIBLE);
                        holder.carPriceTv.setText("指导价 " + Tool.getDouble(carPrice) + "万");
                    }
                }
                // The divider line is hidden on the bean flagged as last.
                if (bean.getIslast()) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
                // A numeric PV string such as "75" sets progress to 75 and shows the bar and tip1.
                // A non-numeric string such as "abc" makes Integer.valueOf throw, which hides
                // both, as an empty value does.
                if (hotProgress != null && !hotProgress.equals("")) {
                    try {
                        int progress = Integer.valueOf(hotProgress);
                        holder.hotProgressBar.setProgress(progress);
                        holder.tip1.setVisibility(View.VISIBLE);
                        holder.hotProgressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        holder.tip1.setVisibility(View.GONE);
                        holder.hotProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    holder.tip1.setVisibility(View.GONE);
                    holder.hotProgressBar.setVisibility(View.GONE);
                }

                if (mListener != null) {
                    // Both pos and bean are captured when the row is bound, so the listener gets
                    // the values from that bind.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onItemClick(pos, bean);
                        }
                    });
                }
            }
        }
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();

    }

    public void setSerialFooter(SerialFooter footer) {
        // Adding or removing the footer changes the row count by one, so every row is redrawn.
        this.footer = footer;
        if (footer == null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        // Bean count plus one for the footer. For example, 10 beans with a footer give 11 rows,
        // and position 10 is the footer.
        int count = 0;
        if (footer != null) {
            count++;
        }
        count += carModelsBeanlist.size();
        return count;
    }


    public List<CarModelsBean> getListData() {
        return carModelsBeanlist;
    }


    public Map<String, List<CarModelsBean>> getDatas() {
        return datas;
    }


    public boolean setDatas(Map<String, List<CarModelsBean>> m, String rows) {

        // setDatas returns false without notifying when the map is null or empty; in that case the
        // shown list is left unchanged.
        datas = m;
        if(datas == null || datas.isEmpty()){
            return false;
        }

        carModelsBeanlist = datas.get(rows);
        // If the key has no list, the rows become an empty list but no notify is sent, and the
        // call returns false. Only a found list notifies and returns true.
        if(carModelsBeanlist == null){
            carModelsBeanlist = new ArrayList<>();
            return false;
        }else{
            notifyDataSetChanged();
            return true;
        }
    }


    public CarModelsBean getItemdata(int index) {
        // An index at or past the end returns null instead of throwing.
        if (index >= carModelsBeanlist.size()) {
            return null;
        }
        return carModelsBeanlist.get(index);
    }


    public void setList(List<CarModelsBean> l) {
        carModelsBeanlist = l;
        // A null list is replaced by an empty one, so the counting and binding methods never see
        // null.
        if (carModelsBeanlist == null) {
            carModelsBeanlist = new ArrayList<>();
        }
        notifyDataSetChanged();
    }


    public Object getItem(int position) {
        return carModelsBeanlist.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes whenever rows before it are added
        // or removed.
        return position;

    }

    @Override
    public int getItemViewType(int position) {
        // The footer type applies only at the position right after the last bean, and only while a
        // footer is set.
        if (footer != null && position == carModelsBeanlist.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public void setOnItemClickListener(OnItemClickListener li) {

        this.mListener = li;
    }

    public SerialFooter getFooterView() {
        return footer;
    }

    public void setLoadingComplete() {
        mIsLoading = false;
    }

    private boolean canScrollDown(RecyclerView recyclerView) {
        return ViewCompat.canScrollVertically(recyclerView, 1);
    }


    public interface OnLoadingListener {
        void loading();
    }


    public interface OnItemClickListener {
        void onItemClick(int position, CarModelsBean bean);
    }

    private void setScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
    }
}
