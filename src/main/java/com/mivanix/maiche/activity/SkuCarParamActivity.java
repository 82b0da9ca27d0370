/*
 * Shows a car's parameters grouped by section, with a floating header that tracks the group at the
 * top of the list and a popup grid for jumping to a group. onCreate reads carId from the launching
 * Intent, shows any cached response for that car, then requests fresh data. The remote success
 * handler caches the JSON and passes it through the same resolve method. resolve flattens the
 * Groups array into carParamList, marks each group's first and last rows, and records each group's
 * starting row in groupNameMap. The scroll and layout listeners read carParamList to update the
 * floating header, and locate uses groupNameMap to scroll to a chosen group.
 */
package com.mivanix.maiche.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.SkuCarParamBean;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ViewContainer(useIoc = true)
public class SkuCarParamActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {

    /**
     * Runs the same load sequence as onCreate: reread carId, show the cached copy, then request
     * fresh data. The previous rows are cleared first, before the new data is resolved into the
     * same list.
     */
    public void refreshData(boolean isLocalData) {
        if (null != carParamList) {
            carParamList.clear();
        }
        setParams();
        loadCacheData();
        loadRemoteData();
    }

    @ViewComponent(id = R.id.sku_carparam_recycler_view)
    private RecyclerView recycler_view;
    /**
     * Kept as a field because the listeners, showClassifyWindow and locate query it for the first
     * visible row and use it to scroll.
     */
    private LinearLayoutManager carParamName_linearLayoutManager;
    /**
     * One flat list of every parameter row across all groups. The adapter holds this same object,
     * so resolve changes it in place rather than replacing it.
     */
    private List<SkuCarParamBean> carParamList;
    private SkuCarParamRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_carparam_v4);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Kept for showClassifyWindow, which inflates the popup content with it.
        inflater = LayoutInflater.from(this);
        //是否滑到上下边缘时显示两端颜色
        recycler_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //初始化适配器
        carParamName_linearLayoutManager = new LinearLayoutManager(this);
        carParamName_linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recycler_view.setLayoutManager(carParamName_linearLayoutManager);

        carParamList = new ArrayList<>();
        adapter = new SkuCarParamRecyclerViewAdapter(this, carParamList);
        recycler_view.setAdapter(adapter);

        //初始化悬浮框
        topgroupLayout.setVisibility(View.GONE);


        //加载数据
        if (null == carParamList || carParamList.isEmpty()) {
            // carParamList was just created empty, so this branch runs on every onCreate.
            // setParams must come first because both loaders key on carId.
            setParams();
            loadCacheData();
            loadRemoteData();

            setListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void setListener() {

        // After each layout pass, the floating header is shown and filled from the first visible
        // row's group when there are rows, and hidden when the list is empty. This covers data
        // arriving without any scroll.
        recycler_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {


                if (carParamList.size() > 0) {
                    topgroupLayout.setVisibility(View.VISIBLE);
                    int p = carParamName_linearLayoutManager.findFirstVisibleItemPosition();
                    // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
                    // row is laid out.
                    if (p >= 0) {
                        SkuCarParamBean b = carParamList.get(p);
                        sku_groupname_tv.setText(b.getGroupsName());
                        sku_groupright_tv.setText(b.getGroupsTips());
                    }
                } else {
                    topgroupLayout.setVisibility(View.GONE);
                }
            }
        });

        // On each scroll, the floating header takes the first visible row's group and is pushed up
        // when the next row starts a new group.
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int p = carParamName_linearLayoutManager.findFirstVisibleItemPosition();
                if (p >= 0 && carParamList.size() > p) {
                    SkuCarParamBean b = carParamList.get(p);
                    sku_groupname_tv.setText(b.getGroupsName());
                    sku_groupright_tv.setText(b.getGroupsTips());

                    // Push-up example: with a header 60 px tall and the next group's first row at
                    // y 40, the header moves to y -20, so the incoming group appears to push it
                    // off. Once that row is at or below 60, the header stays at 0.
                    int gH = topgroupLayout.getHeight();
                    // When the first visible row is the last row, there is no next row, so the
                    // header keeps its current offset.
                    if (p < carParamList.size() - 1) {
                        if (carParamList.get(p + 1).isFirstInGroup()) {
                            View next = carParamName_linearLayoutManager.findViewByPosition(p + 1);
                            int nY = (int) next.getY();
                            if (nY > gH) {
                                topgroupLayout.setY(0);
                            } else if (nY < gH) {
                                topgroupLayout.setY(nY - gH);
                            } else {
                                topgroupLayout.setY(0);
                            }
                        } else {
                            // Within a group, the header stays pinned at the top.
                            topgroupLayout.setY(0);
                        }
                    }
                }

            }
        });
        classifyImg.setOnClickListener(this);

    }

    /**
     * Binds carParamList rows to item_sku_carparam views, drawing a group title block above the
     * first row of each group.
     */
    private class SkuCarParamRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        private Context mContext;
        private List<SkuCarParamBean> list;

        public SkuCarParamRecyclerViewAdapter(Context context, List<SkuCarParamBean> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_carparam, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            SkuCarParamBean item = list.get(position);

            // Both branches set every group view, because a recycled holder may still carry
            // another row's title or tips.
            if (item.isFirstInGroup()) {
                holder.groupName_textView.setText(item.getGroupsName());
                holder.groupName_layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.getGroupsTips())) {
                    holder.groupsTips_textView.setText(item.getGroupsTips());
                    holder.groupsTips_textView.setVisibility(View.VISIBLE);
                } else {
                    holder.groupsTips_textView.setText("");
                    holder.groupsTips_textView.setVisibility(View.GONE);
                }
            } else {
                holder.groupName_textView.setText("");
                holder.groupName_layout.setVisibility(View.GONE);
                holder.groupsTips_textView.setText("");
                holder.groupsTips_textView.setVisibility(View.GONE);
            }
            holder.name_textView.setText(item.getName());
            holder.value_textView.setText(item.getValue());

            // INVISIBLE keeps the divider's space but hides it under a group's last row; other
            // rows show it.
            if (item.isLastInGroup()) {
                holder.item_sku_carparam_line.setVisibility(View.INVISIBLE);
            } else {
                holder.item_sku_carparam_line.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

    }

    /**
     * Caches the child views of item_sku_carparam so binding does not search the view tree each
     * time.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout groupName_layout;
        public TextView groupName_textView;
        public TextView value_textView;
        public TextView name_textView;
        public TextView groupsTips_textView;
        public Space notLast_space;
        public View item_sku_carparam_line;

        public ViewHolder(View view) {
            super(view);

            groupName_layout = (RelativeLayout) view.findViewById(R.id.groupName_layout);
            groupName_textView = (TextView) view.findViewById(R.id.groupName_textView);
            value_textView = (TextView) view.findViewById(R.id.value_textView);
            name_textView = (TextView) view.findViewById(R.id.name_textView);
            groupsTips_textView = (TextView) view.findViewById(R.id.groupsTips_textView);
            notLast_space = (Space) view.findViewById(R.id.notLast_space);
            item_sku_carparam_line = view.findViewById(R.id.item_sku_carparam_line);
        }
    }

    @ViewComponent(id = R.id.sku_carparam_topgroup_layout)
    private View topgroupLayout;// 顶部分组

    private TextView sku_groupname_tv;
    private TextView sku_groupright_tv;

    private View view;

    private LayoutInflater inflater;
    private String carId;
    private PopupWindow classifyWindow;
    /**
     * Maps each group name to the index of its first row in carParamList, in the order the server
     * sent the groups. A repeated name keeps its first place in the order but maps to the later
     * group's position.
     */
    private Map<String, Integer> groupNameMap;

    @ViewComponent(clickEventSource = true, id = R.id.sku_carparam_classify_img)
    private ImageView classifyImg;

    /**
     * On success, the raw response is stored under the URL and carId key before resolving, so
     * loadCacheData can show it the next time this car is opened.
     */
    private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadRemoteDataCallBack", errorMsg);
            PopupUtil.showToast(SkuCarParamActivity.this, errorMsg);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteDataCallBack", msg);
            PopupUtil.showToast(SkuCarParamActivity.this, msg);
        }

        @Override
        public void onSuccess(JSONObject res) {
            CacheUtil.newCache(SkuCarParamActivity.this, new String[]{URLs.Squ_CarParams_URL, carId}, res.toString());
            resolve(res);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.sku_carparam_classify_img:
                showClassifyWindow();
                // Records a click event for the classify button before or while the popup shows.
                StatisticalCollection.onEvent(this, "paraclass_click",
                        null, CalnenixDC.WTEventType.Click, "SkuCarParamFragment");
                break;
            default:
                break;
        }
    }

    /**
     * 加载本地缓存数据
     */
    private void loadCacheData() {
        // Reads the cached response for this car; an empty cache or unparsable text leaves the
        // list unchanged.
        String res = CacheUtil.getCache(SkuCarParamActivity.this, new String[]{URLs.Squ_CarParams_URL, carId}, String.class);
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(res)) {
            try {
                jsonObject = new JSONObject(res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject != null)
            resolve(jsonObject);
    }

    /**
     * 页面展示赋值
     */
    private void resolve(JSONObject result) {
        // Returns early when the list view was not injected, before any data or adapter is
        // touched.
        if (recycler_view == null) return;
        try {
            // An existing list is cleared and refilled rather than replaced, so the adapter keeps
            // the same reference.
            if (carParamList == null) {
                carParamList = new ArrayList<SkuCarParamBean>();
                adapter = new SkuCarParamRecyclerViewAdapter(this, carParamList);
                recycler_view.setAdapter(adapter);
            } else {
                carParamList.clear();
            }
            // A fresh map for each response, so groups from an earlier response do not linger in
            // the popup.
            groupNameMap = new LinkedHashMap<>();
            // Running index in carParamList where the next group's first row will land.
            int pos = 0;

            JSONArray groups = result.optJSONArray("Groups");
            if (null != groups) {
                Gson gson = new Gson();
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    String groupsName = group.optString("GroupsName", "");// 分组名
                    JSONArray groupsValue = group.optJSONArray("GroupsValue");// 参数内容
                    String groupsTips = group.optString("GroupsTips", "");// 每个参数项对应分组的描述说明
                    SkuCarParamBean[] groupBeans = null;
                    // A group without a GroupsValue array adds no rows.
                    if (null != groupsValue) {
                        groupBeans = gson.fromJson(groupsValue.toString(), SkuCarParamBean[].class);
                        List<SkuCarParamBean> groupBeansList = new ArrayList<>();
                        Collections.addAll(groupBeansList, groupBeans);
                        for (int j = 0; j < groupBeansList.size(); j++) {

                            // Each row carries its group's name and tips, so the floating header
                            // can read them from whichever row is first visible.
                            groupBeansList.get(j).setGroupsName(groupsName);
                            groupBeansList.get(j).setGroupsTips(groupsTips);
                        }
                        if (groupBeansList != null && !groupBeansList.isEmpty()) {
                            // A group with a single row gets both flags, so it shows a title and
                            // no divider.
                            groupBeansList.get(0).setIsFirstInGroup(true);
                            groupBeansList.get(groupBeansList.size() - 1).setIsLastInGroup(true);
                            carParamList.addAll(groupBeansList);
                        }
                    }

                    // Example: group A with 3 rows and then B with 2 give A→0 and B→3, and pos
                    // ends at 5. A group with no values still gets an entry, pointing where the
                    // next group starts.
                    groupNameMap.put(groupsName, pos);
                    if (groupBeans != null)
                        pos += groupBeans.length;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called on every path, including after a parse error, so the list always reflects what
        // was added.
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载远程数据
     */
    private void loadRemoteData() {
        // A carId of "0" skips the network and relies on the cache alone.
        if (!"0".equals(carId)) {
            RESTHttp<JSONObject> restHttp = new RESTHttp<JSONObject>(this, loadRemoteDataCallBack);
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            param.put("CarId", carId);// 车型id
            param.put("ClientVer", Tool.getVersionCode());
            restHttp.doSend(URLs.Squ_CarParams_URL, param, RESTHttp.HttpMethod.GET, false);
        }
    }

    /**
     * 设置参数
     */
    private void setParams() {
        Intent intent = getIntent();
        // Null when the launching Intent has no carId extra.
        carId = intent.getStringExtra("carId");
    }

    /**
     * 输入封装页面相关信息的实例
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCarId(carId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

    /**
     * Returns before any response has been resolved, since there are no groups to list yet.
     */
    public void showClassifyWindow() {
        if (groupNameMap == null) return;
        View contentView = inflater.inflate(R.layout.dialog_pk_classify, null);
        GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
        List<String> list = new ArrayList<>();

        for (String key : groupNameMap.keySet()) {
            list.add(key);
        }
        // The group of the first visible row is passed to the adapter so it can be highlighted in
        // the grid.
        int p = carParamName_linearLayoutManager.findFirstVisibleItemPosition();

        String mCurrentGroupName = "";
        if (p >= 0 && p < carParamList.size()) {
            SkuCarParamBean b = carParamList.get(p);
            mCurrentGroupName = b.getGroupsName();
        }
        SkuCarParamClassifyAdapter adapter = new SkuCarParamClassifyAdapter(this, list, mCurrentGroupName);
        gridView.setAdapter(adapter);

        // 设置View的宽高
        int viewWidth = classifyImg.getLeft() * 4 / 5;
        int viewHeight = viewWidth / 2 * 3;
        if (viewHeight > DeviceUtil.getScreenHeight(this) * 3 / 4) {
            viewHeight = DeviceUtil.getScreenHeight(this) * 3 / 4;
            viewWidth = viewHeight * 3 / 4;
        }

        // The old popup is closed before its reference is replaced, so only one can be open.
        if (classifyWindow != null) {
            classifyWindow.dismiss();
        }
        classifyWindow = new PopupWindow(contentView, viewWidth, viewHeight);
        classifyWindow.setFocusable(true);
        classifyWindow.setOutsideTouchable(true);
        // A background is set together with focusable and outside-touchable, so a tap outside
        // closes the popup.
        classifyWindow.setBackgroundDrawable(new BitmapDrawable());
        // The negative x offset places the popup to the left of the icon. The vertical offset is
        // the icon height minus 20 from API N onward, and minus the icon height plus 20 before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            classifyWindow.showAsDropDown(classifyImg, -viewWidth, classifyImg.getHeight() - 20);
        } else {
            classifyWindow.showAsDropDown(classifyImg, -viewWidth, -classifyImg.getHeight() + 20);
        }
    }

    /**
     * Shows group names as centred TextViews built in code, with the current group in blue and the
     * rest in black; tapping a name calls locate.
     */
    class SkuCarParamClassifyAdapter extends BaseAdapter {

        private Context context;
        private List<String> list;
        private String mCurrentGroupName;

        public SkuCarParamClassifyAdapter(Context context, List<String> list, String mCurrentGroupName) {
            super();
            this.context = context;
            this.list = list;
            this.mCurrentGroupName = mCurrentGroupName;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int p) {
            return list.get(p);
        }

        @Override
        public long getItemId(int p) {
            return p;
        }

        @Override
        public View getView(int p, View convertView, ViewGroup parent) {

            // New cells are created only when there is no recycled view to reuse; recycled ones
            // are just relabelled below.
            if (convertView == null) {
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_28px));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, 10, 0, 10);
                textView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, GridView.LayoutParams.WRAP_CONTENT));
                convertView = textView;
            }

            final String txt = this.list.get(p);
            ((TextView) convertView).setText(txt);

            if (TextUtils.equals(mCurrentGroupName, txt)) {
                ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.blue_2350ac));
            } else {
                ((TextView) convertView).setTextColor(context.getResources().getColor(R.color.black_343434));
            }

            // Set on every bind so the listener captures this cell's name even when the view was
            // recycled from another position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locate(txt);
                }
            });
            return convertView;
        }

    }

    /**
     * Scrolls so the chosen group's first row sits at the top with no offset, then closes the
     * popup.
     */
    public void locate(String txt) {
        if (groupNameMap != null) {
            int p = groupNameMap.get(txt);
            if (p >= 0) {
                carParamName_linearLayoutManager.scrollToPositionWithOffset(p, 0);
                if (classifyWindow != null) {
                    classifyWindow.dismiss();
                }
                return;
            }
        }
        // Without a map, the list scrolls to the first row that starts a group.
        for (int i = 0; i < carParamList.size(); i++) {
            SkuCarParamBean b = carParamList.get(i);
            if (b.isFirstInGroup()) {
                carParamName_linearLayoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
        if (classifyWindow != null) {
            classifyWindow.dismiss();
        }
    }
}
