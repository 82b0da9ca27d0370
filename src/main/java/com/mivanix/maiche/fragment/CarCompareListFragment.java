/*
 * Shows the user's saved car comparison list, lets them add cars through a chooser screen, tick up
 * to ten of them and launch a side-by-side parameter comparison. The saved list and each car's
 * selected flag live in CarCompareImpl; this fragment keeps only a copy of the list in
 * carCompareList and reloads it from there after each add or refresh. Every change ends in
 * putDataToUI, which sets panel visibility and the selection summary, then binds the adapter. The
 * first call must pass false to build the adapter, because later calls with true reuse it.
 * Starting a comparison first makes sure parameter data for every ticked car is cached, fetching
 * any that is missing.
 */
package com.mivanix.maiche.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CarCompareCarListActivity;
import com.mivanix.maiche.activity.CarParamPkActivity;
import com.mivanix.maiche.adapter.CommonAdapter;
import com.mivanix.maiche.adapter.CommonViewHolder;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.utils.CarParamsListUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

@ViewContainer(useIoc = true)
public class CarCompareListFragment extends BaseMaiCheFragment {
    /**
     * Host activity, cast in onActivityCreated; it supplies the loading dialog shown while
     * parameter data is fetched.
     */
    private CarCompareCarListActivity activity;
    private ListView lv_car_compare_carlist;
    private TextView tv_selectCarCount;
    private ImageButton ibtn_car_compare_carlist_edit;
    private LinearLayout layout_nodate;
    private RelativeLayout layout_selectCarCount;
    private CarCompareImpl carCompareImpl;
    private CarParamsListUtil carParamsListUtil;
    private CommonAdapter<CarCompareCarItemBean> adapter;
    private LayoutInflater mInflater;
    /**
     * Working copy of the saved comparison list; replaced with CarCompareImpl's list after adds
     * and refreshes, and shortened in place when a row is deleted.
     */
    private List<CarCompareCarItemBean> carCompareList = new ArrayList<>();
    /**
     * Upper bound on ticked cars: a row can be ticked only while fewer than this many are ticked,
     * so at most ten can be compared at once.
     */
    private int SELECTABLE_CAR_COUNT = 10;
    /**
     * Upper bound on saved cars: the add entry stays visible and opens the chooser only while the
     * list holds fewer than this many.
     */
    private int ADDABLE_CAR_COUNT = 50;
    /**
     * Request code passed to the car chooser and checked again in onActivityResult.
     */
    public static final int REQUSET_SELECTCAR = 1013;
    @ViewComponent(id = R.id.layout_add_carType, clickEventSource = true)
    private RelativeLayout layout_add_carType;
    @ViewComponent(id = R.id.tv_startCompare, clickEventSource = true)
    private TextView tv_startCompare;
    private LinearLayout layout_startCompare;
    @ViewComponent(id = R.id.ll_car_compare_add, clickEventSource = true)
    private LinearLayout mCompareAddLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException unless the fragment is hosted by
        // CarCompareCarListActivity.
        this.activity = (CarCompareCarListActivity) this.getActivity();
        this.carCompareImpl = CarCompareImpl.getInstance(getMaiCheActivity());
        carParamsListUtil = new CarParamsListUtil();
        initView();
        // The list is read before putDataToUI so the first render reflects the stored cars.
        this.carCompareList = carCompareImpl.getCarCompareList();
        // Passing false builds the adapter and attaches it to the list view; later refreshes with
        // true need it to exist.
        putDataToUI(false);
        // 底部按钮动画
        Animation animation = AnimationUtils.loadAnimation(getMaiCheActivity(),
                R.anim.bottom_in);
        layout_startCompare.startAnimation(animation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.layout_car_compare_list, container, false);
        return view;
    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }

    /**
     * 初始化组件
     */
    public void initView() {
        // The edit button belongs to the activity's layout, not this fragment's view, so it is
        // looked up through getActivity().
        this.ibtn_car_compare_carlist_edit = (ImageButton) getActivity().findViewById(R.id.ibtn_car_compare_carlist_edit);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // 底部按钮动画
        Animation animation = AnimationUtils.loadAnimation(getMaiCheActivity(),
                R.anim.bottom_in);
        layout_startCompare.startAnimation(animation);
        // Reloading from CarCompareImpl picks up changes made elsewhere, such as edits in the
        // activity.
        this.carCompareList = carCompareImpl.getCarCompareList();
        // True keeps the existing adapter and only swaps its data, so this must not run before
        // onActivityCreated has built it.
        putDataToUI(true);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == layout_add_carType || v == mCompareAddLayout) {
            // At 49 saved cars the chooser still opens; at 50 only a toast is shown.
            if (carCompareList.size() < ADDABLE_CAR_COUNT) {

                Intent intent = Tool.getGeneralChooseCarIntent(this.getMaiCheActivity());
                // These extras tell the shared chooser screen which mode to open in; its answer
                // returns through onActivityResult with REQUSET_SELECTCAR.
                intent.putExtra("selectType", 2);
                intent.putExtra("isCompare", true);
                intent.putExtra("titleName", "选择品牌");
                intent.putExtra("SelectCar_Type", "COMPARE_SELECTCAR");
                startActivityForResult(intent, REQUSET_SELECTCAR);
            } else if (carCompareList.size() == ADDABLE_CAR_COUNT) {
                PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.car_compare_carlist_count50));
            }
        }
        if (v == tv_startCompare) {
            // Only cars whose selected flag is set in CarCompareImpl take part, so tapping with
            // nothing ticked does nothing.
            List<CarCompareCarItemBean> list = carCompareImpl.getIsSelectCarItemList();
            if (list.size() > 0) {

                final String[] carID = new String[list.size()];
                // Copies each ticked car's ID into an array of the same length, keeping the order
                // of the ticked list.
                for (int i = 0; i < list.size(); i++) {
                    if (!TextUtils.isEmpty(list.get(i).getCarTypeID())) {
                        carID[i] = list.get(i).getCarTypeID();
                    }
                }
                // The city ID from preferences, empty by default, scopes both the cache lookup and
                // the comparison screen.
                final String cityId = PreferenceTool.get("CITY_ID", "");
                // Returns the IDs whose parameter data is not cached yet for this city.
                List<String> noList = carParamsListUtil.getNoNataCacheIds(cityId, carID);
                if (noList.isEmpty()) {
                    // Everything is cached, so the comparison screen opens at once without a
                    // loading dialog.
                    startPk(cityId, carID);
                } else {
                    activity.showLoadingDialog();
                    carParamsListUtil.loadCarParamsData(cityId, noList, new CarParamsListUtil.CarParamsDataCallBack() {
                        @Override
                        public void onLoadCarParamsData(List<String> carIds, List<CarParamsBean> list) {
                            activity.dismissLoadingDialog();
                            // The loaded lists in the callback are not used here; the comparison
                            // screen receives the full ID array and reads the now-cached data
                            // itself.
                            startPk(cityId, carID);
                        }
                    });
                }

            }
        }
    }

    /**
     * Records a comparison event whose amount is the number of car IDs, then opens
     * CarParamPkActivity with the IDs and city.
     */
    private void startPk(String cityId, String[] carids) {
        Map<String, String> map = new HashMap<String, String>();
        // The count goes in as a string, so three cars record "3".
        map.put("compare_amount", carids.length + "");
        StatisticalCollection.onEventEx(this.getMaiCheActivity(),
                "comparison", map,
                CalnenixDC.WTEventType.Click, CarCompareListFragment.class.getSimpleName());

        Intent intent = new Intent(getMaiCheActivity(), CarParamPkActivity.class);
        intent.putExtra("carIds", carids);
        intent.putExtra("cityId", cityId);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only when the chooser returned an Intent; rows without a car ID are ignored further
        // down.
        if (data != null && (requestCode == REQUSET_SELECTCAR || requestCode == Activity.RESULT_OK)) {
            String carId = data.getStringExtra("carId");
            String carName = data.getStringExtra("carName");
            String brandName = data.getStringExtra("brandName");
            String serialName = data.getStringExtra("serialName");
            String serialShowName = data.getStringExtra("serialShowName");
            String yearType = data.getStringExtra("yearType");
            String imagePath = data.getStringExtra("imagePath");
            String serialId = data.getStringExtra("serialId");

            // Every field except the series ID is normalised so a missing or empty extra becomes
            // "" rather than null, which keeps string building in the row binder from printing
            // "null".
            CarCompareCarItemBean carCompareCarItemBean = new CarCompareCarItemBean();
            if (!TextUtils.isEmpty(carId)) {
                carCompareCarItemBean.setCarTypeID(carId);
                if (!TextUtils.isEmpty(carName)) {
                    carCompareCarItemBean.setCarTypeName(carName);
                } else {
                    carCompareCarItemBean.setCarTypeName("");
                }

                if (!TextUtils.isEmpty(brandName)) {
                    carCompareCarItemBean.setBrandName(brandName);
                } else {
                    carCompareCarItemBean.setBrandName("");
                }

                if (!TextUtils.isEmpty(serialName)) {
                    carCompareCarItemBean.setSerialName(serialName);
                } else {
                    carCompareCarItemBean.setSerialName("");
                }
                if (!TextUtils.isEmpty(serialShowName)) {
                    carCompareCarItemBean.setSerialShowName(serialShowName);
                } else {
                    carCompareCarItemBean.setSerialShowName("");
                }
                if (!TextUtils.isEmpty(yearType)) {
                    carCompareCarItemBean.setYearType(yearType);
                } else {
                    carCompareCarItemBean.setYearType("");
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    carCompareCarItemBean.setImagePath(imagePath);
                } else {
                    carCompareCarItemBean.setImagePath("");
                }
                // The series ID is stored as delivered, with no empty check.
                carCompareCarItemBean.setSerialID(serialId);
                carCompareImpl.addCarToCarCompareList(carCompareCarItemBean);
                // Posts true on the LoadCarParamDataEvent tag so subscribers know a car was added
                // and can load its parameter data.
                EventBus.getDefault().post(true, "LoadCarParamDataEvent");
                this.carCompareList = carCompareImpl.getCarCompareList();
                // False rebuilds the adapter around the newly read list instead of reusing the old
                // one.
                putDataToUI(false);

            }
        }
    }

    /**
     * 数据绑定显示
     */
    public void putDataToUI(boolean isRefresh) {

        // The panels must be updated before the adapter binds, since the empty state hides the
        // list and the action bar.
        changeUI();
        putAdapterUI(isRefresh);
    }


    public void changeUI() {
        // A null or empty list shows only the empty-state layout and hides the list, the edit
        // button, the add entry and the compare bar.
        if (carCompareList == null || carCompareList.isEmpty()) {

            layout_nodate.setVisibility(View.VISIBLE);
            lv_car_compare_carlist.setVisibility(View.GONE);
            ibtn_car_compare_carlist_edit.setVisibility(View.GONE);
            mCompareAddLayout.setVisibility(View.GONE);
            layout_startCompare.setVisibility(View.GONE);
        } else {
            layout_nodate.setVisibility(View.GONE);
            lv_car_compare_carlist.setVisibility(View.VISIBLE);
            ibtn_car_compare_carlist_edit.setVisibility(View.VISIBLE);
            layout_startCompare.setVisibility(View.VISIBLE);

            // Hides the add entry once 50 cars are saved, matching the check in onClick.
            if (carCompareList.size() < ADDABLE_CAR_COUNT) {
                mCompareAddLayout.setVisibility(View.VISIBLE);
            } else {
                mCompareAddLayout.setVisibility(View.GONE);
            }
            // A grey background marks the compare button as having nothing to compare; any ticked
            // car switches it to the normal button background.
            if (carCompareImpl.getCarIsSelectCount() == 0) {
                tv_startCompare.setBackgroundResource(R.color.black_precent30);
            } else {
                tv_startCompare.setBackgroundResource(R.drawable.nextbtn_bg);
            }
        }

        String highColor = Tool.getString(R.string.price_font_color);
        StringBuffer desc = new StringBuffer();
        // With 0 ticked, or 10 or more, the summary shows the highlighted limit hint; with 1 to 9
        // it shows the count highlighted between two fixed labels, for example 3 becomes the first
        // label, a coloured 3, then the second label.
        if (carCompareImpl.getCarIsSelectCount() < SELECTABLE_CAR_COUNT) {
            if (carCompareImpl.getCarIsSelectCount() == 0) {
                desc.append("<font color='").append(highColor).append("'>");
                desc.append(getResources().getString(R.string.car_compare_carlist_tv_under10));
                desc.append("</font>");
            } else {
                desc.append("已选择");
                desc.append("<font color='").append(highColor).append("'>").
                        append(carCompareImpl.getCarIsSelectCount());
                desc.append("</font>");
                desc.append("款车");
            }
        } else {
            desc.append("<font color='").append(highColor).append("'>");
            desc.append(getResources().getString(R.string.car_compare_carlist_tv_under10));
            desc.append("</font>");
        }
        // The text is assembled as HTML font tags, so Html.fromHtml is needed to turn the colour
        // markup into styled text.
        tv_selectCarCount.setText(Html.fromHtml(desc.toString()));
        tv_selectCarCount.setVisibility(View.VISIBLE);
    }

    /**
     * adapter绑定
     */
    public void putAdapterUI(boolean isRefresh) {
        if (carCompareList != null) {
            if (isRefresh) {
                // Reuses the adapter built by an earlier call with false; the list object may be
                // new after a reload, so it is handed over again before notifying.
                adapter.setDatas(carCompareList);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new CommonAdapter<CarCompareCarItemBean>(
                        getMaiCheActivity(), carCompareList, R.layout.layout_car_compare_car_item) {
                    @Override
                    public void convert(final CommonViewHolder holder, final CarCompareCarItemBean carCompareCarItemBean, final int position) {
                        // The ticked state is read from CarCompareImpl by car ID rather than from
                        // the row bean, so it reflects toggles made since the list was loaded; "1"
                        // means ticked.
                        if (carCompareImpl.getCarCompareCarItem(carCompareCarItemBean.getCarTypeID()).
                                getIsSelect().equals("1")) {

                            holder.getView(R.id.selectItemCheckBox).
                                    setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                        } else {
                            holder.getView(R.id.selectItemCheckBox).
                                    setBackgroundResource(R.drawable.car_compare_select_cc_not);
                        }
                        // Builds the row title from year, series and model. An empty year gives
                        // "series model"; a year without the model-year word gets it appended, so
                        // "A" becomes "A款 series model"; a year that already contains it is used
                        // as is.
                        if (TextUtils.isEmpty(carCompareCarItemBean.getYearType())) {
                            holder.setText(R.id.tv_car_compare_car_item_name, carCompareCarItemBean.getSerialShowName() + " " + carCompareCarItemBean.getCarTypeName());
                        } else if (!carCompareCarItemBean.getYearType().contains("款")) {
                            holder.setText(R.id.tv_car_compare_car_item_name, carCompareCarItemBean.getYearType() + "款 " + carCompareCarItemBean.getSerialShowName() + " " + carCompareCarItemBean.getCarTypeName());
                        } else {
                            holder.setText(R.id.tv_car_compare_car_item_name, carCompareCarItemBean.getYearType() + " " + carCompareCarItemBean.getSerialShowName() + " " + carCompareCarItemBean.getCarTypeName());
                        }
                        // The top divider line is drawn only above the first row.
                        holder.setVisible(R.id.topline, position == 0);
                        // Tapping a row toggles its ticked flag in CarCompareImpl and updates the
                        // checkbox, the compare button and the summary directly, without rebinding
                        // the list.
                        holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (carCompareImpl.getCarCompareCarItem(carCompareCarItemBean.getCarTypeID()).
                                        getIsSelect().equals("1")) {
                                    holder.getView(R.id.selectItemCheckBox).
                                            setBackgroundResource(R.drawable.car_compare_select_cc_not);
                                    carCompareImpl.updateCarItemIsSelectStatus(carCompareCarItemBean.getCarTypeID(), "0");
                                } else {
                                    // A new tick is refused with a toast once ten cars are already
                                    // ticked, so the count never passes SELECTABLE_CAR_COUNT here.
                                    if (carCompareImpl.getCarIsSelectCount() < SELECTABLE_CAR_COUNT) {
                                        carCompareImpl.updateCarItemIsSelectStatus(carCompareCarItemBean.getCarTypeID(), "1");
                                        holder.getView(R.id.selectItemCheckBox).
                                                setBackgroundResource(R.drawable.car_compare_select_cc_ok);
                                    } else {
                                        PopupUtil.showToast(getMaiCheActivity(),
                                                getResources().getString(R.string.car_compare_carlist_under10));
                                    }
                                }
                                // The button background and summary text are recomputed with the
                                // same rules as changeUI, since a toggle does not go back through
                                // putDataToUI.
                                if (carCompareImpl.getCarIsSelectCount() == 0) {
                                    tv_startCompare.setBackgroundResource(R.color.black_precent30);
                                } else {
                                    tv_startCompare.setBackgroundResource(R.drawable.nextbtn_bg);

                                }
                                String highColor = Tool.getString(R.string.price_font_color);
                                StringBuffer desc = new StringBuffer();
                                if (carCompareImpl.getCarIsSelectCount() < SELECTABLE_CAR_COUNT) {
                                    if (carCompareImpl.getCarIsSelectCount() == 0) {
                                        desc.append("<font color='").append(highColor).append("'>");
                                        desc.append(getResources().getString(R.string.car_compare_carlist_tv_under10));
                                        desc.append("</font>");
                                    } else {
                                        desc.append("已选择");
                                        desc.append("<font color='").append(highColor).append("'>").
                                                append(carCompareImpl.getCarIsSelectCount());
                                        desc.append("</font>");
                                        desc.append("款车");
                                    }
                                } else {
                                    desc.append("<font color='").append(highColor).append("'>");
                                    desc.append(getResources().getString(R.string.car_compare_carlist_tv_under10));
                                    desc.append("</font>");
                                }
                                tv_selectCarCount.setText(Html.fromHtml(desc.toString()));
                            }
                        });
                        // A long press asks for confirmation before deleting the row; returning
                        // true consumes the press so the tap toggle does not also fire.
                        holder.setOnLongClickListener(R.id.layout_item, new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                PopupUtil
                                        .createConfirmDialog(getMaiCheActivity(), "", getResources().getString(R.string.car_compare_carlist_confirm_delete_tip),
                                                Tool.getString(R.string.car_compare_carlist_cancel_delete),
                                                new DialogInterface.OnClickListener() {
                                                    // The cancel choice only closes the dialog.
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                    }

                                                }, Tool.getString(R.string.car_compare_carlist_confirm_delete),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // Deletes the car from CarCompareImpl first and then
                                                        // from the local copy, using the position captured
                                                        // when this row was bound.
                                                        carCompareImpl.deleteCarCompareItem(carCompareList.get(position).getCarTypeID());
                                                        carCompareList.remove(carCompareList.get(position));
                                                        // Re-renders with the shortened list; removing the
                                                        // last car switches the screen to the empty state.
                                                        putDataToUI(true);
                                                    }

                                                });
                                return true;
                            }
                        });
                    }
                };
                lv_car_compare_carlist.setAdapter(adapter);
            }
        }
    }

    @Override
    public void setPageInfo() {
    }
}
