/*
 * Edit mode for the stored car-comparison list, where rows can be ticked singly or all at once,
 * deleted in bulk or by long-press, or the whole store cleared. Data comes from CarCompareImpl,
 * and each deletion is applied to that store and mirrored in carCompareList before putDataToUI
 * rebuilds the view. Selection lives in each bean's isSelect string, where "1" means ticked. Edit
 * mode is left by clicking the activity's tv_cancel after clear-all, after a bulk delete that
 * removed items, or whenever a delete leaves the store empty.
 */
package com.mivanix.maiche.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CommonAdapter;
import com.mivanix.maiche.adapter.CommonViewHolder;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.utils.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载车款对比列表
 */
@ViewContainer(useIoc = true)
public class CarCompareListEditFragment extends BaseMaiCheFragment {

    @ViewComponent(id = R.id.tv_clear_all,clickEventSource = true)
    private TextView mTvClearAll;
    @ViewComponent(id = R.id.selectAllCheckBox,clickEventSource = true)
    private ImageView selectAllCheckBox;
    @ViewComponent(id = R.id.tv_delete,clickEventSource = true)
    private TextView tv_delete;
    private ListView lv_car_compare_carlist;
    private LinearLayout layout_car_compare_delete;
    private LinearLayout layout_nodate;
    private CommonAdapter<CarCompareCarItemBean> adapter;
    private CarCompareImpl carCompareImpl;
    /**
     * This starts empty but is replaced with the store's list in onActivityCreated and onRefresh.
     * A null value is treated as no data by changeUI and putAdapter.
     */
    private List<CarCompareCarItemBean> carCompareList = new ArrayList<>();
    private boolean ISDELETE = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load builds a fresh adapter (isRefresh false). The delete bar then slides in
        // with the bottom_in animation.
        carCompareImpl = CarCompareImpl.getInstance(getMaiCheActivity());
        carCompareList = carCompareImpl.getCarCompareList();
        putDataToUI(false);
        Animation animation = AnimationUtils.loadAnimation(getMaiCheActivity(), R.anim.bottom_in);
        layout_car_compare_delete.startAnimation(animation);
    }

    @Override
    public void setPageInfo() {
    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_car_compare_edit, container, false);
        return view;
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        carCompareImpl = CarCompareImpl.getInstance(getMaiCheActivity());
        carCompareList = carCompareImpl.getCarCompareList();
        // Every row is unticked before redisplay, so selections from an earlier edit session do
        // not carry over. The existing adapter is reused when there is one.
        if(carCompareList != null){
            for(CarCompareCarItemBean bean : carCompareList){
                bean.setIsSelect("0");
            }
        }
        putDataToUI(true);
        Animation animation = AnimationUtils.loadAnimation(getMaiCheActivity(), R.anim.bottom_in);
        layout_car_compare_delete.startAnimation(animation);
    }

    // 载入数据
    public void putDataToUI(boolean isRefresh){
        changeUI();
        putAdapter(isRefresh);
    }

    // 隐藏或显示无数据提示和列表
    public void changeUI(){
        // A null list counts as empty and shows the no-data layout.
        if(carCompareList != null && !carCompareList.isEmpty()){
            layout_nodate.setVisibility(View.GONE);
            lv_car_compare_carlist.setVisibility(View.VISIBLE);
        }else{
            layout_nodate.setVisibility(View.VISIBLE);
            lv_car_compare_carlist.setVisibility(View.GONE);
        }
    }


    // 设置车款对比列表数据
    public void putAdapter(boolean isRefresh){
        // With a null list no adapter is built or updated; changeUI has already hidden the list
        // view in that case.
        if(carCompareList == null)return;
        // A refresh swaps the data into the current adapter. The first call, or a refresh before
        // any adapter exists, creates a new adapter and attaches it.
        if(isRefresh && adapter != null){
            adapter.setDatas(carCompareList);
            adapter.notifyDataSetChanged();
        }else{
            adapter = new CommonAdapter<CarCompareCarItemBean>(getMaiCheActivity(), carCompareList, R.layout.layout_car_compare_car_item) {
                @Override
                public void convert(final CommonViewHolder holder, final CarCompareCarItemBean carCompareCarItemBean, final int position) {
                    // The checkbox drawable is chosen from the bean's isSelect flag each time a
                    // row is bound, so a recycled row shows its current bean's state.
                    if(carCompareList.get(position).getIsSelect().equals("1")){
                        holder.getView(R.id.selectItemCheckBox).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                    }else{
                        holder.getView(R.id.selectItemCheckBox).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                    }

                    // The title is built from year, series and car type. An empty year is left
                    // out, and a year such as 2016 gets 款 appended to read 2016款. A year that
                    // already contains 款 is used as it is.
                    if(TextUtils.isEmpty(carCompareCarItemBean.getYearType())){
                        holder.setText(R.id.tv_car_compare_car_item_name, carCompareCarItemBean.getSerialShowName() + " " + carCompareCarItemBean.getCarTypeName());
                    } else if(!carCompareCarItemBean.getYearType().contains("款")){
                        holder.setText(R.id.tv_car_compare_car_item_name, carCompareCarItemBean.getYearType() + "款 " + carCompareCarItemBean.getSerialShowName() + " " + carCompareCarItemBean.getCarTypeName());
                    } else{
                        holder.setText(R.id.tv_car_compare_car_item_name, carCompareCarItemBean.getYearType() + " " + carCompareCarItemBean.getSerialShowName() + " " + carCompareCarItemBean.getCarTypeName());
                    }

                    // Only the first row shows the top divider line.
                    if(position == 0){
                        holder.setVisible(R.id.topline,true);
                    }else{
                        holder.setVisible(R.id.topline,false);
                    }

                    holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap flips the flag and the drawable together, without a full
                            // adapter refresh.
                            if(carCompareList.get(position).getIsSelect().equals("1")){
                                holder.getView(R.id.selectItemCheckBox).setBackgroundResource(R.drawable.car_compare_select_cc_not);
                                carCompareList.get(position).setIsSelect("0");
                            }else{
                                holder.getView(R.id.selectItemCheckBox).setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                                carCompareList.get(position).setIsSelect("1");
                            }
                        }
                    });
                    holder.setOnLongClickListener(R.id.layout_item, new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            PopupUtil.createConfirmDialog(getMaiCheActivity(),
                                    "", getResources().getString(R.string.car_compare_carlist_confirm_delete_tip),
                                    Tool.getString(R.string.car_compare_carlist_cancel_delete), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }, Tool.getString(R.string.car_compare_carlist_confirm_delete), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The item is removed from the store by car type ID
                                            // and from the in-memory list by object, and then the
                                            // UI is rebuilt. If the store is now empty, edit mode
                                            // is left by clicking tv_cancel.
                                            carCompareImpl.deleteCarCompareItem(carCompareList.get(position).getCarTypeID());
                                            carCompareList.remove(carCompareList.get(position));
                                            putDataToUI(true);
                                            if(carCompareImpl.getCarCompareListCount()==0){
                                                getActivity().findViewById(R.id.tv_cancel).performClick();
                                            }
                                        }
                                    });
                            // Returning true consumes the long-press, so the ordinary click
                            // listener does not also toggle the row.
                            return true;
                        }
                    });
                }
            };
            lv_car_compare_carlist.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Select-all ticks every row, as a tap on each row would; tv_delete then removes them.
        if(v == selectAllCheckBox && carCompareList != null){
            for(CarCompareCarItemBean bean : carCompareList){
                bean.setIsSelect("1");
            }
            // Only the adapter needs notifying, because convert redraws each checkbox from the
            // flags just set.
            adapter.notifyDataSetChanged();
        }
        // Clear-all wipes every stored comparison, whatever is ticked, and then clicks the
        // activity's tv_cancel.
        if(v == mTvClearAll){
            carCompareImpl.deleteCarCompareAllData();
            Logger.e("getCarCompareListCount = "  ,carCompareImpl.getCarCompareListCount()+"");
            getActivity().findViewById(R.id.tv_cancel).performClick();
        }
        if(v == tv_delete){
            ISDELETE = true;
            if(carCompareList != null){
                // Ticked beans are collected first and removed in a second loop. Removing them
                // inside the index loop would shift later items down and skip the one after each
                // removal.
                List<CarCompareCarItemBean> indexList = new ArrayList<>();
                for (int i =0; i < carCompareList.size(); i++) {
                    if (carCompareList.get(i).getIsSelect().equals("1")) {
                        indexList.add(carCompareList.get(i));
                    }
                }
                for(int j=0; j<indexList.size(); j++) {
                    carCompareImpl.deleteCarCompareItem(indexList.get(j).getCarTypeID());
                    carCompareList.remove(indexList.get(j));
                }
                // If items were removed and some remain, tv_cancel is clicked here. If the store
                // is empty, the check below clicks it instead, so one delete never triggers both.
                // Having nothing selected while items remain leaves edit mode open.
                if (indexList.size() > 0 && carCompareImpl.getCarCompareListCount() != 0){
                    getActivity().findViewById(R.id.tv_cancel).performClick();
                }
            }
            if(carCompareImpl.getCarCompareListCount()==0){
                getActivity().findViewById(R.id.tv_cancel).performClick();
            }
        }
    }
}
