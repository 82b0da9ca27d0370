/*
 * Shows car-series search results in a RecyclerView, with an optional prebuilt header holder and
 * an optional no-result panel at position 0 and the result rows after it. The constructor attaches
 * a scroll listener to the given RecyclerView. When the list can no longer scroll down and no
 * no-result panel is set, the listener reads the last row's RowId as a number and compares it with
 * TotalSerialCount. If it is smaller, the listener sets mIsLoading and calls
 * OnLoadingListener.loading(). The caller then supplies data through setList and must call
 * setLoadingComplete, or no further page is requested.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.ConditionResultBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.view.Condition_Result_ListHeader;
import com.mivanix.maiche.view.ViewRecyclerCarNoResultHolder;
import com.mivanix.maiche.view.ViewRecyclerResultHolder;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：车型搜索结果列表适配器
 */
public class ConditionResultRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  //数据集合
  private List<ConditionResultBean> conditionResultBeans;
  //上下文对象
  private Context mContext;
  /**
   * Stays null until setOnItemClickListener is called, and rows bound before that get no click
   * handler.
   */
  private OnItemClickListener mListener;//item点击
  private OnLoadingListener mOnLoadingListener;//加载
  /**
   * RowId of the last bean, or "0" for an empty list; setList and getMaxRowId() recompute it.
   */
  private String MaxRowId="0";
  /**
   * Blocks duplicate load requests: it is set true when loading() fires and cleared only by
   * setLoadingComplete.
   */
  private boolean mIsLoading =false;
  /**
   * Upper bound for paging: loading stops once the last RowId reaches this count.
   */
  private int TotalSerialCount =0;//总车系数
  /**
   * getItemViewType also compares positions against this value, so only position 0 can take the
   * header or no-result type.
   */
  public static final int TYPE_HEADER = 0;
  public static final int TYPE_NORMAL = 1;
  public static final int TYPE_NORESULT = 2;
  private Condition_Result_ListHeader mHeaderView;//头部
  private ViewRecyclerCarNoResultHolder mNoResultPanel;
  /**
   * 构造函数
   *
   * @param ctx  上下文
   * @param list 集合
   */
  public ConditionResultRecyclerAdapter(Context ctx, RecyclerView recyclerView,List<ConditionResultBean> list) {
    this.mContext = ctx;
    conditionResultBeans = list;
    // Each adapter built for the same RecyclerView adds its own scroll listener.
    setScrollListener(recyclerView);
  }

  public void setTotalSerialCount(int totalSerialCount) {
    TotalSerialCount = totalSerialCount;
  }

  public int getTotalSerialCount() {
    return TotalSerialCount;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    // The header and no-result panel are holders handed in by the caller and returned as the same
    // instance instead of being inflated.
    if (mHeaderView != null && viewType == TYPE_HEADER) {
      holder = mHeaderView;
    } else if (mNoResultPanel != null && viewType == TYPE_NORESULT) {
      holder = mNoResultPanel;
    } else {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choosecar_result,
          parent, false);
      holder = new ViewRecyclerResultHolder(v);
    }
    return holder;

  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int Index) {
    // Header and no-result panel carry their own content, so nothing is bound for them.
    if (getItemViewType(Index) == TYPE_HEADER) {
      return;
    } else if (getItemViewType(Index) == TYPE_NORESULT) {
      return;
    }
    ViewRecyclerResultHolder item = (ViewRecyclerResultHolder) holder;

    // With a header present, the layout position is reduced by one, so layout position 3 maps to
    // bean index 2.
    final int Possition = getRealPosition(item);
    final ConditionResultBean bean = conditionResultBeans.get(Possition);
    item.txt_brandName.setText(conditionResultBeans.get(Possition).getSerialShowName());
    BitmapHelp.display(item.img_brandLogo, conditionResultBeans.get(Possition).getSerialPhoto());
    item.img_brandLogo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
    // Example: MinPrice "12.5" and MaxPrice "20" build "12.5—20". An empty or "0" bound is
    // skipped, so MaxPrice "20" alone gives "20".
    String str_price = "";
    if (!TextUtils.isEmpty(bean.getMinPrice()) && !"0".equals(bean.getMinPrice())) {
      str_price = bean.getMinPrice();
    }
    if (!TextUtils.isEmpty(bean.getMaxPrice()) && !"0".equals(bean.getMaxPrice())) {
      if (!TextUtils.isEmpty(str_price)) {
        str_price += "—";
      }
      str_price += bean.getMaxPrice();
    }
    // Both badges are hidden first because a recycled holder may still show one from an earlier
    // row.
    item.txt_ds.setVisibility(View.GONE);
    item.txt_pi.setVisibility(View.GONE);
    // Type "2" keeps the range. For any other type, a usable MinPrice replaces the range, so
    // "12.5—20" becomes "12.5" and is shown as "12.5万起". Types "0" and "1" also show one of the
    // two badges.
    if (bean.getCarSourceType().equals("2")){ //指导价类型
      item.tip1.setText("指导价");
      item.tip1.setTextColor(Color.rgb(143, 155, 179));                            //指导价颜色
    }else {
      if (!TextUtils.isEmpty(bean.getMinPrice()) && !"0".equals(bean.getMinPrice())) {
        str_price = bean.getMinPrice();
      }
      if (bean.getCarSourceType().equals("0")){
        item.txt_ds.setVisibility(View.VISIBLE);
        item.tip1.setText("直销价");
        item.tip1.setTextColor(Color.rgb(255, 98, 0));//直销价颜色
      } else if (bean.getCarSourceType().equals("1")){
        item.txt_pi.setVisibility(View.VISIBLE);
        item.tip1.setText("直销价");
        item.tip1.setTextColor(Color.rgb(255, 98, 0));//直销价颜色
      }
    }
    // The GONE branch resets recycled holders that showed the finance badge before.
    if (bean.getHaveFinance().equals("1")){
      item.txt_finance.setVisibility(View.VISIBLE);
    }else {
      item.txt_finance.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(str_price)) {
      if (bean.getCarSourceType().equals("2")){ //指导价类型
        item.carPriceTv.setText(str_price+"万");
      }else {
        item.carPriceTv.setText(str_price+"万起");
      }
      item.carPriceTv.setVisibility(View.VISIBLE);
    } else {
      item.carPriceTv.setVisibility(View.GONE);
    }

    // Possition and bean are final so the click listener captures this row's values.
    if (mListener != null) {
      item.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mListener.onItemClick(Possition, bean, bean.getSerialId());
        }
      });
    }
  }
  public int getRealPosition(RecyclerView.ViewHolder holder) {
    int position = holder.getLayoutPosition();
    // Only the header shifts the index; the no-result panel is not subtracted here.
    return mHeaderView == null ? position : position - 1;
    //内容部分从0开始，如果有header，则0位置是header
  }

  /**
   * A null header triggers a full refresh, while a non-null one is announced as an insert at
   * position 0.
   */
  public void setHeader(Condition_Result_ListHeader view) {
    mHeaderView = view;
    if (mHeaderView == null) {
      notifyDataSetChanged();
    } else {
      notifyItemInserted(0);
    }
  }

  public void setNoResultPanel(ViewRecyclerCarNoResultHolder view) {
    mNoResultPanel = view;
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
    // Counts each special holder that is set, so with both set and 5 beans the count is 7.
    int headerCnt = 0;
    if (mHeaderView != null) {
      headerCnt +=1;
    }
    if (mNoResultPanel != null) {
      headerCnt +=1;
    }
    return headerCnt + conditionResultBeans.size();
  }
  public List<ConditionResultBean> getListData(){
    return conditionResultBeans;
  }
  /**
   * Returns null instead of throwing for indices at or past the list size.
   */
  public ConditionResultBean getItemdata(int Position){
    if (Position>=conditionResultBeans.size()){
      return null;
    }else {
      return conditionResultBeans.get(Position);
    }
  }
  /**
   * A null list is replaced by an empty one, so getItemCount and the scroll check can always call
   * size().
   */
  public void setList(List<ConditionResultBean> list){
    conditionResultBeans = list;
    if (conditionResultBeans==null){
      conditionResultBeans = new ArrayList<ConditionResultBean>();
    }
    if (conditionResultBeans.size()>0){
      MaxRowId = conditionResultBeans.get(conditionResultBeans.size()-1).getRowId();
    }else {
      MaxRowId="0";
    }
    notifyDataSetChanged();
  }

  public String getMaxRowId(){
    if (conditionResultBeans.size()>0){
      MaxRowId = conditionResultBeans.get(conditionResultBeans.size()-1).getRowId();
    }else {
      MaxRowId="0";
    }

    return MaxRowId;
  }
  /**
   * The scroll listener uses this variant, which does not touch MaxRowId; a null or empty list
   * gives "0".
   */
  public String getMaxRowId(List<ConditionResultBean> list){
    if (list==null){
      return "0";
    }else {
      if (list.size()>0){
        return list.get(list.size()-1).getRowId();
      }else {
        return "0";
      }
    }
  }

  public Object getItem(int position) {
    return conditionResultBeans.get(position);
  }

  @Override
  public long getItemId(int i) {
    // Ids are just positions, so they do not follow a bean that moves.
    return i;
  }

  @Override
  public int getItemViewType(int position) {
    // Position 0 is the header when one is set, otherwise the no-result panel when that is set;
    // every other position is a normal row.
    if (mHeaderView != null && position == TYPE_HEADER) {
      return TYPE_HEADER;
    } else if (mNoResultPanel != null && position == TYPE_HEADER) {
      return TYPE_NORESULT;
    }
    return TYPE_NORMAL;
  }

  public void setOnItemClickListener(OnItemClickListener li) {
    this.mListener = li;
  }

  public void setOnLoadingListener(OnLoadingListener li) {
    this.mOnLoadingListener = li;
  }
  public Condition_Result_ListHeader getHeaderView() {
    return mHeaderView;
  }

  /**
   * Must be called after each page is handled; until then the scroll listener will not request
   * another page.
   */
  public void setLoadingComplete(){
    mIsLoading =false;
  }

  private boolean canScrollDown(RecyclerView recyclerView){
   // Direction 1 checks whether content remains below, that is, whether the list can still scroll
   // downward.
   return ViewCompat.canScrollVertically(recyclerView, 1);
  }

  private void setScrollListener(RecyclerView recyclerView){
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        //如果不能向下滑动了，就加载更多
        boolean canScrollDown=canScrollDown(recyclerView);
        // No paging while the no-result panel is set.
        if (!canScrollDown&&mNoResultPanel==null){
          int TotalCount=0;

          try {
            // A RowId that is not a number leaves TotalCount at 0, so a load can still be
            // requested. Example: last RowId "40" with TotalSerialCount 100 triggers loading,
            // while "100" does not.
            TotalCount=Integer.valueOf(getMaxRowId(conditionResultBeans));
          }catch (Exception ex){}
          if (!mIsLoading && TotalCount < TotalSerialCount){
            mIsLoading = true;
            if (mOnLoadingListener != null){
              mOnLoadingListener.loading();
            }
          }
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }
    });
  }
  public interface OnItemClickListener {
    void onItemClick(int position, ConditionResultBean data, String serialId);
  }

  public interface OnLoadingListener {
    void loading();
  }
}
