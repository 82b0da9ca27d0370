/*
 * Shows a side-by-side car parameter comparison built from three RecyclerViews: a horizontal row
 * of car columns, a vertical list of parameter names, and a vertical list of value rows inside a
 * horizontal scroll view. refreshView and appendDataList merge incoming CarParamsBean lists into
 * dataList. They insert a "获取底价" cell where the group structure has one and keep a blank trailing
 * column while more cars fit. They then mark identical rows with checkSameItemPosition and rebuild
 * the name and value lists in setData. The two row lists are built with the same skip rules, so
 * scroll and locate calls pass one index to both layout managers. Touch and scroll listeners
 * mirror movement between the lists and collapse the car-name header once the value list scrolls
 * down.
 */
package com.mivanix.maiche.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CarParamPkActivity;
import com.mivanix.maiche.adapter.CarParamPkCarNameAdapter;
import com.mivanix.maiche.adapter.CarParamPkClassifyAdapter;
import com.mivanix.maiche.adapter.CarParamPkNameAdapter;
import com.mivanix.maiche.adapter.CarParamPkValueAdapter;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.bean.CarParamsGroupsBean;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.utils.StatisticalCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Must be created with a CarParamPkActivity as its context, because init casts getContext() to it
 * and the class later calls its changeTitle and addCar.
 */
public class CarParamPkView extends LinearLayout {
    private static final String TAG = "CarParamPkView";

    private CarParamPkActivity activity;
    private LayoutInflater inflater;

    private FrameLayout topGroupParent_layout;
    private View topGroup_layout;
    private TextView groupName_textView;
    private TextView groupRight_textView;
    private LinearLayout hide_layout;
    private ImageView hide_imageView;
    private TextView hide_textView;
    private ImageView classify_imageView;
    private RecyclerView carName_recyclerView;
    private RecyclerView carParamName_recyclerView;
    private RecyclerView carParamValue_recyclerView;
    private HorizontalScrollView mainContent_scrollView;

    /**
     * Pixel width of one car column. The car-name list and the value list are both sized to
     * cellWidth times the column count, so their columns line up inside the horizontal scroll
     * view.
     */
    private int cellWidth;
    /**
     * Cap on columns, blank column included. With 10, nine cars get a tenth blank column and ten
     * cars get none.
     */
    private int maxCount;
    private LinearLayoutManager carName_linearLayoutManager;
    private LinearLayoutManager carParamName_linearLayoutManager;
    private LinearLayoutManager carParamValue_linearLayoutManager;
    private CarParamPkCarNameAdapter carParamPkCarNameAdapter;
    private CarParamPkNameAdapter carParamPkNameAdapter;
    private CarParamPkValueAdapter carParamPkValueAdapter;

    //是否是同车系对比
    private boolean isSameSeries;
    //是否是横屏，默认为false
    private boolean isLandscape;
    //锁定状态（true为锁定状态：不允许某些操作）
    private boolean isLocked;
    private Dialog loadingDialog;


    /**
     * Set only by the first refreshView. Each bean's getParamValuesArray() is indexed
     * [group][item] against this structure by setData and checkSameItemPosition.
     */
    private List<CarParamsGroupsBean> groupsList;
    /**
     * Car columns in display order, where a last bean with an empty carId is the blank add-car
     * column. init hands this same instance to the car-name adapter.
     */
    private List<CarParamsBean> dataList;
    /**
     * One entry per visible parameter row: [0] parameter name, [1] group name, [2] group tips, [3]
     * "1" for the first visible row of its group and "0" otherwise.
     */
    private List<String[]> paramNameList;
    /**
     * Row objects at the same indexes as paramNameList, because setData drops the same rows from
     * both.
     */
    private List<ValueRow> valueList;
    /**
     * Portrait expands the header to maxCarNameHeight and collapses it to minCarNameHeight.
     * Landscape expands it to minCarNameHeight and collapses it to minCarNameHeight_landscape.
     */
    private int maxCarNameHeight;
    private int minCarNameHeight;
    private int minCarNameHeight_landscape;
    //获取底价项的位置
    //  int[0]为组位置，int[1]为item在该组的位置
    private int[] hmcLocation;
    //groupName对应的位置
    private Map<String, Integer> locateMap;

    //是否显示相同数据，默认刚开始为显示相同数据
    private boolean isShowSameData;
    /**
     * Keyed by group index, holding the item indexes whose values match across every column that
     * has values. Built by checkSameItemPosition and read by setData.
     */
    private SparseArray<Set<Integer>> sameItemPositionMap;

    /**
     * Popup from the latest showClassifyWindow. It is dismissed before being replaced and after
     * locate jumps.
     */
    private PopupWindow classifyWindow;

    public CarParamPkView(Context context) {
        super(context);
        init();
    }

    public CarParamPkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarParamPkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CarParamPkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared by all constructors. The view starts locked with the loading dialog up because no
     * data has arrived; the first refreshView or appendDataList unlocks it and dismisses the
     * dialog.
     */
    private void init() {
        Log.i(TAG, "@@ call init...");
        // Throws ClassCastException when the context is any other class.
        activity = (CarParamPkActivity) getContext();
        inflater = LayoutInflater.from(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_carparampk, null);
        addView(view, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        isSameSeries = false;
        isLandscape = false;
        isLocked = true;
        showLoadingDialog();

        maxCount = 10;

        topGroupParent_layout = (FrameLayout) findViewById(R.id.topGroupParent_layout);
        topGroup_layout = findViewById(R.id.topGroup_layout);
        groupName_textView = (TextView) findViewById(R.id.groupName_textView);
        groupRight_textView = (TextView) findViewById(R.id.groupRight_textView);
        hide_layout = (LinearLayout) findViewById(R.id.hide_layout);
        hide_imageView = (ImageView) findViewById(R.id.hide_imageView);
        hide_textView = (TextView) findViewById(R.id.hide_textView);
        classify_imageView = (ImageView) findViewById(R.id.classify_imageView);
        carName_recyclerView = (RecyclerView) findViewById(R.id.carName_recyclerView);
        carParamName_recyclerView = (RecyclerView) findViewById(R.id.carParamName_recyclerView);
        carParamValue_recyclerView = (RecyclerView) findViewById(R.id.carParamValue_recyclerView);
        mainContent_scrollView = (HorizontalScrollView) findViewById(R.id.mainContent_scrollView);

        carName_recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        carParamName_recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        carParamValue_recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);

        // Only the car-name list gets CarNameItemAnimator. Its remove-finished callback posts
        // message 2, which rebuilds rows after removeColumn's animation.
        RecyclerView.ItemAnimator animator = new CarNameItemAnimator();
        carName_recyclerView.setItemAnimator(animator);
        carParamValue_recyclerView.setItemAnimator(new DefaultItemAnimator());

        carName_linearLayoutManager = new WrapLinearLayoutManager(getContext());
        carName_linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        carName_recyclerView.setLayoutManager(carName_linearLayoutManager);
        carParamName_linearLayoutManager = new LinearLayoutManager(getContext());
        carParamName_linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        carParamName_recyclerView.setLayoutManager(carParamName_linearLayoutManager);
        carParamValue_linearLayoutManager = new LinearLayoutManager(getContext());
        carParamValue_linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        carParamValue_recyclerView.setLayoutManager(carParamValue_linearLayoutManager);

        dataList = new ArrayList<>();
        // isSameSeries is still false at this point; setSameSeries passes the real value to the
        // adapter later.
        carParamPkCarNameAdapter = new CarParamPkCarNameAdapter(getContext(), this, inflater, dataList, isSameSeries, false);
        carName_recyclerView.setAdapter(carParamPkCarNameAdapter);
        paramNameList = new ArrayList<>();
        carParamPkNameAdapter = new CarParamPkNameAdapter(getContext(), inflater, paramNameList);
        carParamName_recyclerView.setAdapter(carParamPkNameAdapter);
        valueList = new ArrayList<>();
        carParamPkValueAdapter = new CarParamPkValueAdapter(getContext(), inflater, valueList);
        carParamValue_recyclerView.setAdapter(carParamPkValueAdapter);

        // The sticky group header stays hidden until the name list lays out with at least one row.
        topGroup_layout.setVisibility(GONE);

        //默认刚开始为显示相同数据
        isShowSameData = true;
        cellWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.pk_cell_width);
        maxCarNameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.pk_carName_maxHeight);
        minCarNameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.pk_carName_minHeight);
        minCarNameHeight_landscape = getContext().getResources().getDimensionPixelOffset(R.dimen.pk_carName_minHeight_landscape);

        setListener();
    }

    /**
     * Height of the expanded car-name header. In landscape the portrait minimum serves as the
     * expanded size.
     */
    public int getMaxTopAreaHeight() {
        return isLandscape ? minCarNameHeight : maxCarNameHeight;
    }

    /**
     * Height of the collapsed header, applied when the value list scrolls down past row 4.
     */
    public int getMinTopAreaHeight() {
        return isLandscape ? minCarNameHeight_landscape : minCarNameHeight;
    }

    /**
     * 刷新本界面
     *
     * @param groupsList menu的结构
     * @param list       车型的集合
     */
    public void refreshView(List<CarParamsGroupsBean> groupsList, List<CarParamsBean> list) {
        // Replaces every column with list. It returns early, unchanged and unlocked, when each
        // incoming bean matches an existing column by non-empty carId with equal getParamValues().
        // Beans with no carId, or not already shown, always count as new. The caller's list itself
        // is changed: putHmc rewrites its value arrays and a blank column may be appended.
        isLocked = true;
        showLoadingDialog();

        // The group structure and the marker position are captured once. Later calls keep the
        // first groupsList whatever they pass.
        if (this.groupsList == null) {
            this.groupsList = groupsList;
            // The labelled break stops at the first name containing the marker. For example,
            // groups [[A,B],[C,获取底价X]] give hmcLocation {1,1}.
            outer:
            for (int i = 0; i < groupsList.size(); i++) {
                CarParamsGroupsBean g = groupsList.get(i);
                for (int j = 0; j < g.getParamNames().length; j++) {
                    if (g.getParamNames()[j].contains("获取底价")) {
                        hmcLocation = new int[2];
                        hmcLocation[0] = i;
                        hmcLocation[1] = j;
                        break outer;
                    }
                }
            }
        }

        // The copy is pruned so that the caller's list, which is still used whole below, keeps
        // every bean.
        List<CarParamsBean> newList = new ArrayList<>(list);
        Iterator<CarParamsBean> iterator = newList.iterator();
        while (iterator.hasNext()) {
            CarParamsBean bean = iterator.next();
            for (int i = 0; i < dataList.size(); i++) {
                if (!TextUtils.isEmpty(bean.getCarId()) && bean.getCarId().equals(dataList.get(i).getCarId())) {
                    if (bean.getParamValues().equals(dataList.get(i).getParamValues())) {
                        iterator.remove();
                    }
                    // The search stops at the first carId match. A match with different values
                    // keeps the bean as a change.
                    break;
                }
            }
        }

        if (newList.isEmpty()) {
            isLocked = false;
            dismissLoadingDialog();
            return;
        }

        // putHmc runs on the whole incoming list, so every bean in it gains one inserted cell.
        putHmc(list);

        // The blank column is added only when comparing across series and below the cap. For
        // example, 3 cars become 4 columns with the last one blank.
        if (!isSameSeries && list.size() < maxCount) {
            //补充一个空的carParamsBean到list
            list.add(new CarParamsBean());
        }
        // dataList is refilled in place so the instance held by the car-name adapter stays
        // current. removeColumn relies on this when it notifies removals without calling setList.
        dataList.clear();
        dataList.addAll(list);
        changeActivityTitle();
        // checkSameItemPosition must run before setData, which reads sameItemPositionMap.
        checkSameItemPosition();
        setData();
        reportCompData();

        isLocked = false;
        dismissLoadingDialog();
    }

    /**
     * Inserts a "获取底价" cell into row hmcLocation[0] of each bean's value array at index
     * hmcLocation[1], shifting later cells one place right. For example, [a,b,c] with index 1
     * becomes [a,获取底价,b,c]. The longer array replaces that row inside the array returned by
     * getParamValuesArray.
     */
    private void putHmc(List<CarParamsBean> list) {
        if (hmcLocation != null) {
            for (int i = 0; i < list.size(); i++) {
                CarParamsBean cb = list.get(i);
                String[][] params = cb.getParamValuesArray();

                String[] olds = params[hmcLocation[0]];
                String[] newArray = new String[olds.length + 1];
                System.arraycopy(olds, 0, newArray, 0, hmcLocation[1]);
                newArray[hmcLocation[1]] = "获取底价";
                System.arraycopy(olds, hmcLocation[1], newArray, hmcLocation[1] + 1, olds.length - hmcLocation[1]);
                params[hmcLocation[0]] = newArray;
            }
        }
    }

    //改变Activity的title
    private void changeActivityTitle() {
        // A blank last column is not counted, so 3 cars plus the blank column give a count of 3 in
        // parentheses, and zero cars give the bare title. Same-series mode never changes the
        // title.
        if (!isSameSeries) {
            int size = dataList.size();
            String title = "";
            if (size > 0) {
                CarParamsBean last = dataList.get(dataList.size() - 1);
                if (TextUtils.isEmpty(last.getCarId())) {
                    size--;
                }
                title = "车型对比" + (size > 0 ? ("（" + size + "）") : "");
            } else {
                title = "车型对比";
            }
            activity.changeTitle(title);
        }
    }

    /**
     * 从传入的list中剔除重复车型，再在dataList中补空
     */
    public void appendDataList(List<CarParamsBean> list) {
        // Adds new cars after the current ones. The blank column is taken off first, so new beans
        // land before it and the duplicate check compares only real cars. If nothing new remains,
        // the blank column is put back. Unlike refreshView, this prunes the caller's list in place
        // and treats any carId match as a duplicate, whatever its values.
        isLocked = true;
        showLoadingDialog();

        // A same-series comparison takes no appended cars, so the call only unlocks.
        if (isSameSeries) {
            isLocked = false;
            dismissLoadingDialog();
            return;
        }

        boolean removedPlaceholder = false;
        if (dataList.size() > 0) {
            //移除本来的占位车型 (carId 为 空的)
            CarParamsBean last = dataList.get(dataList.size() - 1);
            if (TextUtils.isEmpty(last.getCarId())) {
                dataList.remove(last);
                removedPlaceholder = true;
            }
        }

        Iterator<CarParamsBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            CarParamsBean bean = iterator.next();
            for (int i = 0; i < dataList.size(); i++) {
                if (!TextUtils.isEmpty(bean.getCarId()) && bean.getCarId().equals(dataList.get(i).getCarId())) {
                    iterator.remove();
                    break;
                }
            }
        }

        if (list.isEmpty()) {
            if (removedPlaceholder) {
                dataList.add(new CarParamsBean());
            }
            isLocked = false;
            dismissLoadingDialog();
            return;
        }

        // Only the new beans pass through putHmc here.
        putHmc(list);
        dataList.addAll(list);
        changeActivityTitle();
        // No isSameSeries check is needed, because that case returned above.
        if (dataList.size() < maxCount) {
            dataList.add(new CarParamsBean());
        }
        checkSameItemPosition();
        setData();
        reportCompData();

        isLocked = false;
        dismissLoadingDialog();
    }

    /**
     * Sends the comma-joined carIds of real columns to StatisticalCollection. For example, ids 11
     * and 12 plus a blank column give "11,12". Nothing is sent in same-series mode or when no
     * column has a carId.
     */
    private void reportCompData() {
        if (isSameSeries) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            CarParamsBean bean = dataList.get(i);
            if (bean != null && !TextUtils.isEmpty(bean.getCarId())) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(bean.getCarId());
            }
        }
        if (!TextUtils.isEmpty(stringBuilder)) {
            StatisticalCollection.collectCarParamCompDetail(stringBuilder.toString());
        }
    }

    /**
     * Rebuilds both row lists from groupsList, dataList, sameItemPositionMap and isShowSameData,
     * then sizes the car-name and value lists to one cellWidth per column. Rows are produced only
     * when there is more than one column or a single column with a carId. Otherwise both lists are
     * empty, and the sticky header hides on the next layout.
     */
    private void setData() {
        int size = dataList.size();
        carParamPkCarNameAdapter.setList(dataList);
        carParamPkCarNameAdapter.notifyDataSetChanged();
        carName_recyclerView.getLayoutParams().width = cellWidth * size;
        if (size > 0) {
            CarParamsBean bean = dataList.get(dataList.size() - 1);
            // With at most one column, or one car plus the blank column, there is nothing to
            // compare, so hidden mode is turned off and the toggle is reset. A size of 2 with two
            // real cars keeps the current mode.
            if (size <= 1 || (size == 2 && TextUtils.isEmpty(bean.getCarId()))) {
                hide_imageView.setImageResource(R.drawable.pk_same_showing);
                hide_textView.setText("隐藏相同");
                isShowSameData = true;
            }
        } else {
            hide_imageView.setImageResource(R.drawable.pk_same_showing);
            hide_textView.setText("隐藏相同");
            isShowSameData = true;
        }

        // The group picker appears only with two or more columns, and the blank column counts
        // toward that.
        if (size <= 1) {
            classify_imageView.setVisibility(GONE);
        } else {
            classify_imageView.setVisibility(VISIBLE);
        }

        // A new list is built on each call and reaches the adapter through setDataList below.
        paramNameList = new ArrayList<>((int) (groupsList.size() * 1.5));
        locateMap = new HashMap<>();
        int count = 0;
        if (size > 0) {
            CarParamsBean bean = dataList.get(dataList.size() - 1);
            if (size > 1 || !TextUtils.isEmpty(bean.getCarId())) {
                for (int i = 0; i < groupsList.size(); i++) {
                    CarParamsGroupsBean groupsBean = groupsList.get(i);
                    boolean isFirstItemInGroup = false;
                    for (int j = 0; j < groupsBean.getParamNames().length; j++) {
                        // In hidden mode, identical rows are dropped here and in the value loop
                        // alike, which keeps the two lists the same length.
                        if (!isShowSameData && sameItemPositionMap.get(i) != null && sameItemPositionMap.get(i).contains(j)) {
                            continue;
                        }
                        // 若是同车系，则过滤掉平均节省这一数据项
                        if (isSameSeries && groupsBean.getParamNames()[j].startsWith("平均节省")) {
                            continue;
                        }
                        String[] params = new String[4];
                        params[0] = groupsBean.getParamNames()[j];
                        params[1] = groupsBean.getGroupsName();
                        params[2] = groupsBean.getGroupsTips();
                        // The first row that survives filtering marks the group start. If a
                        // group's first item is hidden, the next visible item gets "1" and becomes
                        // the locateMap target.
                        if (!isFirstItemInGroup) {
                            params[3] = "1";
                            locateMap.put(groupsBean.getGroupsName(), count);
                            isFirstItemInGroup = true;
                        } else {
                            params[3] = "0";
                        }
                        paramNameList.add(params);
                        count++;
                    }
                }
            }
        }
        carParamPkNameAdapter.setDataList(paramNameList);
        carParamPkNameAdapter.notifyDataSetChanged();

        valueList = new ArrayList<>((int) (groupsList.size() * 1.5));
        if (size > 0) {
            CarParamsBean bean = dataList.get(dataList.size() - 1);
            if (size > 1 || !TextUtils.isEmpty(bean.getCarId())) {
                for (int i = 0; i < groupsList.size(); i++) {
                    CarParamsGroupsBean groupsBean = groupsList.get(i);
                    boolean isFirstItemInGroup = false;
                    for (int j = 0; j < groupsBean.getParamNames().length; j++) {
                        boolean isSame = false;
                        // isSame is computed even in show mode, so shown rows still carry
                        // isSameWithRow.
                        if (sameItemPositionMap.get(i) != null && sameItemPositionMap.get(i).contains(j)) {
                            isSame = true;
                        }
                        if (!isShowSameData && isSame) {
                            continue;
                        }
                        // 若是同车系，则过滤掉平均节省这一数据项
                        if (isSameSeries && groupsBean.getParamNames()[j].startsWith("平均节省")) {
                            continue;
                        }
                        ValueRow row = new ValueRow();
                        if (!isFirstItemInGroup) {
                            row.isFirstInGroup = true;
                            isFirstItemInGroup = true;
                        }
                        row.isSameWithRow = isSame;
                        if (groupsBean.getParamNames()[j].startsWith("厂商指导价")) {
                            row.isCarReferPrice = true;
                        }
                        if (groupsBean.getParamNames()[j].contains("获取底价")) {
                            row.isStartBuy = true;
                        }
                        // One value per column in dataList order, the blank column included. A
                        // column without a value array gets an empty string and an empty map, so
                        // each row has exactly dataList.size() entries.
                        for (int k = 0; k < dataList.size(); k++) {
                            CarParamsBean paramsBean = dataList.get(k);
                            if (paramsBean.getParamValuesArray() != null) {
                                String name = paramsBean.getParamValuesArray()[i][j];
                                row.values.add(name);

                                Map<String, String> map = new HashMap<>();
                                // Only the "获取底价" row fills its maps with series and car fields.
                                // Other rows get empty maps, so serialList stays index-aligned
                                // with values.
                                if (row.isStartBuy) {
                                    map.put("serialId", paramsBean.getSerialId());
                                    map.put("serialName", paramsBean.getSerialShowName());
                                    map.put("serialPhoto", paramsBean.getSerialPhoto());
                                    map.put("carId", paramsBean.getCarId());
                                }
                                row.serialList.add(map);
                            } else {
                                row.values.add("");
                                row.serialList.add(new HashMap<String, String>());
                            }
                        }
                        valueList.add(row);
                    }
                }
            }
        }
        carParamPkValueAdapter.setDataList(valueList);
        carParamPkValueAdapter.notifyDataSetChanged();

        carParamValue_recyclerView.getLayoutParams().width = cellWidth * size;
    }

    /**
     * Last touch coordinates, shared by both touch listeners below. Each listener resets them on
     * ACTION_DOWN.
     */
    private int lastX;
    private int lastY;
    /**
     * Called once from init, after all views, managers and adapters exist.
     */
    private void setListener() {
        hide_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while locked, for example during loading or until a column
                // removal's animation ends.
                if (!isLocked) {
                    if (isShowSameData) {
                        hideSameData();
                    } else {
                        showSameData();
                    }
                }
            }
        });
        // The header height changes with simple mode and orientation. The new height is posted to
        // the handler, so reLayout runs after this layout pass instead of inside it.
        carName_recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int h = carName_recyclerView.getHeight();
                Message msg = handler.obtainMessage(1);
                msg.arg1 = h;
                handler.sendMessage(msg);
            }
        });
        carParamName_recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The sticky header is shown only when rows exist, and it is filled from the first
                // visible row's group name and tips.
                if (paramNameList.size() > 0) {
                    topGroup_layout.setVisibility(VISIBLE);
                    int p = carParamName_linearLayoutManager.findFirstVisibleItemPosition();
                    if (p >= 0) {
                        String[] params = paramNameList.get(p);
                        groupName_textView.setText(params[1]);
                        groupRight_textView.setText(params[2]);
                    }
                } else {
                    topGroup_layout.setVisibility(GONE);
                }
            }
        });
        carParamValue_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The name list follows the value list's vertical scroll by the same delta,
                // keeping rows aligned.
                carParamName_recyclerView.scrollBy(dx, dy);
                int p = carParamValue_linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                // Scrolling up with the first fully visible row at 0, or with none visible (-1),
                // expands the header. Scrolling down with it past 4 collapses it into simple mode.
                // Rows 1 to 4 leave the header as it is.
                if (p <= 0) {
                    if (dy < 0) {
                        carParamPkCarNameAdapter.setSimpleMode(false);
                        carName_recyclerView.getLayoutParams().height = getMaxTopAreaHeight();
                    }
                } else if (p > 4) {
                    if (dy > 0) {
                        carParamPkCarNameAdapter.setSimpleMode(true);
                        carName_recyclerView.getLayoutParams().height = getMinTopAreaHeight();
                    }
                }
            }
        });
        carParamName_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The sticky header shows the group of the first visible row.
                int p = carParamName_linearLayoutManager.findFirstVisibleItemPosition();
                if (p >= 0) {
                    String[] params = paramNameList.get(p);
                    String groupName = params[1];
                    groupName_textView.setText(groupName);
                    groupRight_textView.setText(params[2]);
                    int gH = topGroup_layout.getHeight();
                    // When the next row starts a new group and its top is inside the header's
                    // height, the header shifts up by the overlap so the incoming group pushes it
                    // out. For example, header height 40 and next row y 25 place it at -15.
                    if (p < paramNameList.size() - 1) {
                        boolean isFirstItemInGroup = false;
                        params = paramNameList.get(p + 1);
                        if (params[3].equals("1")) {
                            isFirstItemInGroup = true;
                        }
                        if (isFirstItemInGroup) {
                            View next = carParamName_linearLayoutManager.findViewByPosition(p + 1);
                            int nY = (int) next.getY();
                            if (nY > gH) {
                                topGroup_layout.setY(0);
                            } else {
                                if (nY < gH) {
                                    topGroup_layout.setY(nY - gH);
                                } else {
                                    topGroup_layout.setY(0);
                                }
                            }
                        } else {
                            topGroup_layout.setY(0);
                        }
                    }
                }
            }
        });

        classify_imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassifyWindow();
            }
        });

        // 纵向列表上的横向滑动同步给外层的HorizontalScrollView
        carParamValue_recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Horizontal movement on the value list is forwarded to the outer scroll view,
                // measured from the lastX stored on down or cancel. Returning false lets the
                // RecyclerView still handle its own vertical scroll.
                int action = MotionEventCompat.getActionMasked(event);
                int pointerIndex = MotionEventCompat.getActionIndex(event);
                // Rounds by adding 0.5 before truncating, so 12.6 becomes 13.
                int x = (int) (MotionEventCompat.getX(event, pointerIndex) + 0.5f);
                int y = (int) (MotionEventCompat.getY(event, pointerIndex) + 0.5f);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mainContent_scrollView.scrollBy(lastX - x, 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        mainContent_scrollView.scrollBy(lastX - x, 0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        lastX = x;
                        lastY = y;
                        break;
                }

                return false;
            }
        });

        // HorizontalScrollView上的纵向滑动同步给参数值列表
        mainContent_scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Vertical drags on the scroll view reach the value list as step deltas, with
                // lastY updated on every move. The value list's onScrolled then moves the name
                // list too.
                int x = (int) (event.getX() + 0.5f);
                int y = (int) (event.getY() + 0.5f);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        carParamValue_recyclerView.scrollBy(0, lastY - y);
                        lastY = y;
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Moves the sticky group header and the name list down by the car-name header height h, and
     * gives the hide toggle that height. Params are reassigned only when a value differs, so a
     * layout-change callback with an unchanged height requests no further layout.
     */
    private void reLayout(int h) {
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) topGroupParent_layout.getLayoutParams();
        if (lp1.topMargin != h) {
            lp1.topMargin = h;
            topGroupParent_layout.setLayoutParams(lp1);
        }
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) hide_layout.getLayoutParams();
        if (lp2.height != h) {
            lp2.height = h;
            hide_layout.setLayoutParams(lp2);
        }
        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) carParamName_recyclerView.getLayoutParams();
        if (lp3.topMargin != h) {
            lp3.topMargin = h;
            carParamName_recyclerView.setLayoutParams(lp3);
        }
    }

    /**
     * Bound to the creating thread's looper, so messages run there after the current callback.
     * Message 1 carries a header height for reLayout. Message 2, sent when a removal animation
     * ends, rebuilds rows and releases the lock that removeColumn took.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int h = msg.arg1;
                    reLayout(h);
                    break;
                case 2:
                    setData();
                    isLocked = false;
                    break;
            }
        }
    };

    //移除指定位置的item
    public void removeColumn(int index) {
        // Takes the lock and keeps it until message 2 arrives after the removal animation, so
        // repeated taps are ignored meanwhile. An out-of-range index unlocks at once. Across
        // series, the car is also marked "0" in CarCompareImpl. Within a series, the last
        // remaining column cannot be removed.
        if (isLocked) {
            return;
        } else {
            isLocked = true;
        }
        if (dataList.size() > index) {
            if (!isSameSeries) {
                CarParamsBean bean = dataList.get(index);
                if (bean != null && !TextUtils.isEmpty(bean.getCarId())) {
                    CarCompareImpl.getInstance(getContext()).updateCarItemIsSelectStatus(bean.getCarId(), "0");
                }
                dataList.remove(index);
                carParamPkCarNameAdapter.notifyItemRemoved(index);
                // Removing one of three cars leaves the blank column last, so nothing is added.
                // Removing one of ten real cars leaves a car last, so a blank column is added.
                if (dataList.size() > 0) {
                    CarParamsBean last = dataList.get(dataList.size() - 1);
                    if (!TextUtils.isEmpty(last.getCarId())) {
                        dataList.add(new CarParamsBean());
                    }
                } else {
                    dataList.add(new CarParamsBean());
                }
            } else {
                if (dataList.size() <= 1) {
                    isLocked = false;
                    return;
                }
                dataList.remove(index);
                carParamPkCarNameAdapter.notifyItemRemoved(index);
            }
            changeActivityTitle();
            // Identical rows are recomputed now, but the lists are rebuilt only when message 2
            // arrives.
            checkSameItemPosition();
        } else {
            isLocked = false;
        }
    }

    public void addCarParams() {
        activity.addCar();
    }

    //刷新dataList，就检查相同项
    private void checkSameItemPosition() {
        // A row is marked when every column with a value array holds an equal string. Columns
        // whose array is null are skipped, so with one valued column every row is marked. The
        // "获取底价" row is never marked. For example, 1.5T, 1.5T and 2.0T differ at the third column,
        // so that row stays unmarked.
        sameItemPositionMap = new SparseArray<>();

        //循环所有参数组
        for (int i = 0; i < groupsList.size(); i++) {
            CarParamsGroupsBean groupsBean = groupsList.get(i);
            for (int j = 0; j < groupsBean.getParamNames().length; j++) {
                //如果是获取底价项，跳过
                if (groupsBean.getParamNames()[j].contains("获取底价")) {
                    continue;
                }
                boolean isSame = true;
                String temp = null;
                for (int k = 0; k < dataList.size(); k++) {
                    CarParamsBean paramsBean = dataList.get(k);
                    // After a mismatch, the remaining columns are skipped.
                    if (paramsBean.getParamValuesArray() == null || !isSame) {
                        continue;
                    }
                    String name = paramsBean.getParamValuesArray()[i][j];
                    if (temp == null) {
                        temp = name;
                    } else {
                        if (!temp.equals(name)) {
                            isSame = false;
                        }
                    }
                }
                if (isSame) {
                    if (sameItemPositionMap.get(i) == null) {
                        Set<Integer> set = new HashSet<>();
                        set.add(j);
                        sameItemPositionMap.put(i, set);
                    } else {
                        sameItemPositionMap.get(i).add(j);
                    }
                }
            }
        }
    }

    //隐藏相同数据的项
    public void hideSameData() {
        // Switches to hidden mode only with more than two columns or a real car in the last
        // column. One car plus the blank column leaves the mode unchanged.
        isLocked = true;

        if (dataList != null && !dataList.isEmpty()) {
            CarParamsBean bean = dataList.get(dataList.size() - 1);
            if (dataList.size() > 2 || (!TextUtils.isEmpty(bean.getCarId()))) {
                hide_imageView.setImageResource(R.drawable.pk_same_hiding);
                hide_textView.setText("取消隐藏");
                isShowSameData = false;
                setData();
            }
        }

        isLocked = false;
    }

    //显示相同数据的项
    public void showSameData() {
        // Always returns to showing every row and rebuilds; unlike hideSameData it has no size
        // check.
        isLocked = true;
        hide_imageView.setImageResource(R.drawable.pk_same_showing);
        hide_textView.setText("隐藏相同");
        isShowSameData = true;
        setData();
        isLocked = false;
    }

    /**
     * Builds the group picker from the distinct group names of the current rows, in
     * first-appearance order through LinkedHashSet, highlighting the group of the first visible
     * row. A group whose rows are all hidden does not appear.
     */
    public void showClassifyWindow() {
        View view = inflater.inflate(R.layout.dialog_pk_classify, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        Set<String> set = new LinkedHashSet<>();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < paramNameList.size(); i++) {
            set.add(paramNameList.get(i)[1]);
        }
        list.addAll(set);
        int p = carParamName_linearLayoutManager.findFirstVisibleItemPosition();
        String currGroupName = "";
        if (p >= 0 && p < paramNameList.size()) {
            String[] params = paramNameList.get(p);
            currGroupName = params[1];
        }
        CarParamPkClassifyAdapter adapter = new CarParamPkClassifyAdapter(getContext(), this, list, currGroupName);
        gridView.setAdapter(adapter);

        // Width is 4/5 of the icon's left offset and height is 3/2 of the width, capped at 3/4 of
        // screen height with width then 3/4 of that height. For example, left 500 gives 400 by
        // 600; with a screen height of 720 the cap gives 540 and width 405.
        int width = classify_imageView.getLeft() * 4 / 5;
        int height = width / 2 * 3;
        if (height > DeviceUtil.getScreenHeight(getContext()) * 3 / 4) {
            height = DeviceUtil.getScreenHeight(getContext()) * 3 / 4;
            width = height * 3 / 4;
        }
        if (classifyWindow != null) {
            classifyWindow.dismiss();
        }
        classifyWindow = new PopupWindow(view, width, height);
        classifyWindow.setFocusable(true);
        classifyWindow.setOutsideTouchable(true);
        classifyWindow.setBackgroundDrawable(new BitmapDrawable());
        // An x offset of -width places the popup to the left of the icon. The y offset is the icon
        // height minus 20, taken as positive from API 24 and as negative below it.
        if (Build.VERSION.SDK_INT >= 24) {
            classifyWindow.showAsDropDown(classify_imageView, -width, classify_imageView.getHeight() - 20);
        } else {
            classifyWindow.showAsDropDown(classify_imageView, -width, -classify_imageView.getHeight() + 20);
        }
    }

    /**
     * Scrolls both lists to groupName's first visible row, using locateMap when it is set and
     * otherwise scanning for that group's row marked "1". Both managers get the same index because
     * the lists are aligned. The popup is dismissed on either path.
     */
    public void locate(String groupName) {
        if (locateMap != null) {
            int p = locateMap.get(groupName);
            if (p >= 0) {
                carParamName_linearLayoutManager.scrollToPositionWithOffset(p, 0);
                carParamValue_linearLayoutManager.scrollToPositionWithOffset(p, 0);

                if (classifyWindow != null) {
                    classifyWindow.dismiss();
                }
                return;
            }
        }
        for (int i = 0; i < paramNameList.size(); i++) {
            String[] params = paramNameList.get(i);
            if (params[1].equals(groupName) && params[3].equals("1")) {
                carParamName_linearLayoutManager.scrollToPositionWithOffset(i, 0);
                carParamValue_linearLayoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
        if (classifyWindow != null) {
            classifyWindow.dismiss();
        }
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Both header heights depend on orientation, so the height for the adapter's current simple or
     * full mode is applied again.
     */
    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
        carParamPkCarNameAdapter.setLandscape(landscape);
        carParamPkCarNameAdapter.notifyDataSetChanged();
        if (carParamPkCarNameAdapter.isSimpleMode()) {
            carName_recyclerView.getLayoutParams().height = getMinTopAreaHeight();
        } else {
            carName_recyclerView.getLayoutParams().height = getMaxTopAreaHeight();
        }
    }

    public boolean isSameSeries() {
        return isSameSeries;
    }

    /**
     * Only forwards the flag to the car-name adapter. Rows and title follow it on the next setData
     * or changeActivityTitle.
     */
    public void setSameSeries(boolean sameSeries) {
        isSameSeries = sameSeries;
        carParamPkCarNameAdapter.setSameSeries(isSameSeries);
    }

    public void showLoadingDialog() {
        // A new indeterminate, cancelable dialog is created only when none is showing, so calls
        // made in a row do not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(
                getContext(),
                "",
                "请稍候...",
                true,
                true
            );
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // The field is cleared so the next showLoadingDialog builds a fresh dialog.
            loadingDialog = null;
        }
    }

    //车型名RecyclerView的自定义动画
    private class CarNameItemAnimator extends DefaultItemAnimator {
        @Override
        public void onRemoveFinished(RecyclerView.ViewHolder item) {
            super.onRemoveFinished(item);
            // Each finished removal posts message 2 to rebuild rows and unlock.
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onAddFinished(RecyclerView.ViewHolder item) {
            super.onAddFinished(item);
        }
    }

    //没用
    private class MyItemAnimator extends RecyclerView.ItemAnimator {

        /**
         * Holders queued by animateAppearance and animateDisappearance. Each is taken out when its
         * animation ends, and isRunning reports true while either list still holds one.
         */
        List<RecyclerView.ViewHolder> mAnimationAddViewHolders = new ArrayList<>();
        List<RecyclerView.ViewHolder> mAnimationRemoveViewHolders = new ArrayList<>();

        @Override
        public boolean animateDisappearance(@NonNull final RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @Nullable ItemHolderInfo postLayoutInfo) {
            return mAnimationRemoveViewHolders.add(viewHolder);
        }

        @Override
        public boolean animateAppearance(@NonNull final RecyclerView.ViewHolder viewHolder, @Nullable ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return mAnimationAddViewHolders.add(viewHolder);
        }

        @Override
        public boolean animatePersistence(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            // Returning false here and in animateChange queues no animation for moves or changes.
            return false;
        }

        @Override
        public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return false;
        }

        @Override
        public void runPendingAnimations() {
            // Slides holders horizontally over 500 ms. When both lists hold holders, only the
            // appearing ones are animated in this pass.
            if (!mAnimationAddViewHolders.isEmpty()) {
                for (final RecyclerView.ViewHolder viewHolder : mAnimationAddViewHolders) {
                    final View target = viewHolder.itemView;
                    AnimatorSet animator = new AnimatorSet();
                    animator.playTogether(
                        ObjectAnimator.ofFloat(target, "translationX", -target.getMeasuredWidth(), 0),
                        ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), 1f)
                    );
                    animator.setTarget(target);
                    animator.setDuration(500);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mAnimationAddViewHolders.remove(viewHolder);

                            // dispatchAnimationsFinished is called once the last queued holder in
                            // both lists has ended.
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            } else if (!mAnimationRemoveViewHolders.isEmpty()) {
                for (final RecyclerView.ViewHolder viewHolder : mAnimationRemoveViewHolders) {
                    final View target = viewHolder.itemView;
                    AnimatorSet animator = new AnimatorSet();
                    animator.playTogether(
                        ObjectAnimator.ofFloat(target, "translationX", 0, -target.getMeasuredWidth()),
                        ObjectAnimator.ofFloat(target, "alpha", 1f, target.getAlpha())
                    );
                    animator.setTarget(target);
                    animator.setDuration(500);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mAnimationRemoveViewHolders.remove(viewHolder);

                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            }
        }

        @Override
        public void endAnimation(RecyclerView.ViewHolder viewHolder) {

        }

        @Override
        public void endAnimations() {

        }

        @Override
        public boolean isRunning() {
            return !mAnimationAddViewHolders.isEmpty() || !mAnimationRemoveViewHolders.isEmpty();
        }
    }

    /**
     * One value-list row. The flags come from setData's filtering and the parameter name. values
     * holds one string per column, and serialList holds one map per column at the same index, with
     * fields only for the "获取底价" row.
     */
    public static class ValueRow {
        public boolean isFirstInGroup = false;
        public boolean isSameWithRow = false;
        public boolean isCarReferPrice = false;
        public boolean isStartBuy = false;
        public List<String> values = new ArrayList<>();
        public List<Map<String, String>> serialList = new ArrayList<>();
    }

}
