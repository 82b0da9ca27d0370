/*
 * Shows a car's main parameters as one scrolling list split into named groups, with a pinned group
 * header and a popup of group names for jumping between groups. onActivityCreated builds the list
 * once, then reads the cached response for the current carId and also requests a fresh copy, which
 * is cached and replaces the cached rows. Both paths end in resolve, which flattens the JSON
 * groups into carParamList and records in groupNameMap where each group starts. The scroll and
 * layout listeners read the same list to keep the pinned header matched to the first visible row,
 * and the popup adapter calls locate with a name from groupNameMap.
 */
package com.mivanix.maiche.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.AbsListView;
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
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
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

/**
 * 规格页 - 主要参数
 */

public class SkuCarParamFragment extends BaseMaiCheFragment {

    /**
     * Read from the "carId" argument in setParams and used both as the cache key part and as the
     * request parameter; it stays as it was when the argument is absent.
     */
    private String carId;
    /**
     * True until the first onActivityCreated finishes its one-time setup, so a later call reuses
     * the list, adapter and layout manager.
     */
    private boolean isInit = true;
    /**
     * Kept across onCreateView calls so the inflated layout and its bound fields are reused
     * instead of being inflated again.
     */
    private View view;//Fragment 视图

    private LayoutInflater inflater;

    /**
     * Maps each group name to the index of its first row in carParamList, in server order; rebuilt
     * on every resolve.
     */
    private Map<String, Integer> groupNameMap;

    @ViewComponent(id = R.id.sku_carparam_recycler_view)
    private RecyclerView recycler_view;
    /**
     * Shared by the adapter setup and the listeners, which ask it for the first visible position
     * and scroll to group starts.
     */
    private LinearLayoutManager carParamName_linearLayoutManager;
    private SkuCarParamRecyclerViewAdapter adapter;
    /**
     * Flat list of all parameter rows from all groups; the adapter holds this same list object, so
     * clearing or filling it changes what is shown after a notify.
     */
    private List<SkuCarParamBean> carParamList;

    @ViewComponent(id = R.id.sku_carparam_topgroup_layout)
    private View topgroupLayout;

    private TextView groupName_textView;
    private TextView groupRight_textView;

    @ViewComponent(id = R.id.sku_carparam_classify_img, clickEventSource = true)
    private ImageView classifyImg;

    /**
     * Held so that an open popup is dismissed before a new one is made and so that locate can
     * close it after a jump.
     */
    private PopupWindow classifyWindow;

    /**
     * Guards refreshData: loading only happens between onActivityCreated and onDestroyView, when
     * the bound views exist.
     */
    private boolean isPrepared = false; //变量控制是否填充数据。

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The @ViewComponent fields have to be bound by autowireView before any of them are used
        // in the lines below.
        if (isInit){
            IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);

            inflater = LayoutInflater.from(getContext());

            // 配置适配器
            recycler_view.setOverScrollMode(View.OVER_SCROLL_NEVER);

            carParamName_linearLayoutManager = new LinearLayoutManager(getContext());
            carParamName_linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler_view.setLayoutManager(carParamName_linearLayoutManager);

            carParamList = new ArrayList<SkuCarParamBean>();
            adapter = new SkuCarParamRecyclerViewAdapter(getActivity(), carParamList);
            recycler_view.setAdapter(adapter);

            // The pinned header stays hidden until the layout listener sees at least one row.
            topgroupLayout.setVisibility(View.GONE);

            isInit = false;
        }

        // Data is loaded and listeners are added only while the list is empty, so a re-created
        // activity over a filled list does not add a second set of listeners or fetch again.
        if (carParamList == null || carParamList.isEmpty()){
            setParams();
            loadCacheData();
            loadRemoteData();
            setListener();
        }

        // Set last so that refreshData cannot start a load before the setup above is done.
        isPrepared = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null){
            view = inflater.inflate(R.layout.fragment_sku_carparam, container, false);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        isPrepared = false;
        super.onDestroyView();
    }

    private void setParams() {
        // With no arguments bundle, carId keeps its previous value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            carId = bundle.getString("carId", carId);
        }
    }

    /**
     * 加载数据
     */
    public void refreshData(boolean isLocalData){

        // The list is cleared without a notify; the view updates only when a later resolve calls
        // notifyDataSetChanged, or when not prepared, on the next bind.
        if (carParamList != null){
            carParamList.clear();
        }

        if (isPrepared){
            setParams();
            loadCacheData();
            loadRemoteData();
        }

    }

    /**
     * 读取缓存数据
     */
    private void loadCacheData(){

        // Stays null when there is no cached text or when it fails to parse, and in both cases
        // resolve is not called and the list is left as it was.
        JSONObject jsonObject = null;

        // The cache key is the URL plus carId, the same key onSuccess writes, so each car has its
        // own cached response.
        String carParamString = CacheUtil.getCache(
                MaiCheApplication.mApp, new String[]{URLs.Squ_CarParams_URL, carId}, String.class/*下面再解析*/);
        if (!TextUtils.isEmpty(carParamString)){
            try {
                jsonObject = new JSONObject(carParamString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject != null){
            resolve(jsonObject);
        }

    }

    /**
     * 解析数据
     * @param responseInfo
     */
    private void resolve(JSONObject responseInfo){

        // Returns before touching anything when the views have not been bound yet.
        if (recycler_view == null){
            return;
        }

        try {

            // Rebuilds the list and adapter if the list is missing; otherwise it clears the
            // existing list, so each call replaces the rows rather than adding to them.
            if (carParamList == null){
                carParamList = new ArrayList<>();
                adapter = new SkuCarParamRecyclerViewAdapter(getActivity(), carParamList);
                recycler_view.setAdapter(adapter);
            }else {
                carParamList.clear();
            }

            groupNameMap = new LinkedHashMap<>();

            // Running count of rows added so far, used as the start index of the next group.
            int size = 0;

            JSONArray groups = responseInfo.optJSONArray("Groups");
            if (groups != null){
                Gson gson = new Gson();
                JSONObject object;
                for (int i = 0; i < groups.length(); i++){
                    object = groups.getJSONObject(i);

                    String groupsName = object.optString("GroupsName", "");  //分类组名
                    JSONArray groupsValue = object.optJSONArray("GroupsValue");//JSONArray
                    // Tips text is copied onto every row of the group so the pinned header can
                    // show it for any row.
                    String groupsTips = object.optString("GroupsTips", "");

                    // Stays null when the group has no "GroupsValue" array, and then the group
                    // adds no rows and does not advance size.
                    SkuCarParamBean[] bean = null;
                    if (groupsValue != null){
                        bean = gson.fromJson(groupsValue.toString(), SkuCarParamBean[].class);
                        List<SkuCarParamBean> list = new ArrayList<>();
                        Collections.addAll(list, bean);

                        for (int j = 0; j < list.size(); j++){
                            list.get(j).setGroupsName(groupsName);
                            list.get(j).setGroupsTips(groupsTips);
                        }

                        // Only a group with at least one row gets first and last flags; with one
                        // row the same bean is both first and last.
                        if (list != null && !list.isEmpty()){
                            list.get(0).setIsFirstInGroup(true);
                            list.get(list.size()-1).setIsLastInGroup(true);
                            carParamList.addAll(list);
                        }
                    }

                    // Start index of the group, for example groups of 3, 0 and 2 rows map to 0, 3
                    // and 3. A group with no rows points at the next group's start, and a repeated
                    // name keeps its first place in the order but takes the later index.
                    groupNameMap.put(groupsName, size);
                    if (bean != null){
                        size += bean.length;
                    }
                }
            }

        } catch (JSONException e) {
            // A bad entry stops the loop, leaving the groups parsed before it in the list, and the
            // notify below still runs.
            e.printStackTrace();
        }

        // Runs on every path through resolve, including an empty result, so the display always
        // matches carParamList.
        adapter.notifyDataSetChanged();

    }

    /**
     * -- 获取远程 数据
     */
    private void loadRemoteData() {

        // A carId of "0" skips the request, leaving only whatever the cache gave.
        if("0".equals(carId)){
            return;
        }

        // Results arrive through loadRemoteDataCallBack below.
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), loadRemoteDataCallBack);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CarId", carId);
        params.put("ClientVer", Tool.getVersionCode());

        http.doSend(URLs.Squ_CarParams_URL, params, RESTHttp.HttpMethod.GET, false);
    }
    /**
     * On success the raw response is stored under the same URL and carId key that loadCacheData
     * reads, then parsed, so the network result replaces the cached rows. On failure or a result
     * error, the message is logged and shown as a toast and the list is left unchanged.
     */
    private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {

            // 缓存数据
            CacheUtil.newCache(MaiCheApplication.mApp, new String[]{URLs.Squ_CarParams_URL, carId}, responseInfo.toString());

            // 解析数据
            resolve(responseInfo);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteDataCallBack", msg);
            PopupUtil.showToast(getContext(), msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadRemoteDataCallBack", errorMsg);
            PopupUtil.showToast(getContext(), errorMsg);
        }

    };

    /**
     * 初始化监听器
     */
    private void setListener() {

        // 监听，设置固定的组名

        recycler_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // After each layout, the header shows the group of the first visible row, or is
                // hidden when there are no rows.
                if (carParamList.size() > 0){
                    topgroupLayout.setVisibility(View.VISIBLE);

                    int firstPosition = carParamName_linearLayoutManager.findFirstVisibleItemPosition();
                    if (firstPosition >= 0){
                        SkuCarParamBean bean = carParamList.get(firstPosition);
                        groupName_textView.setText(bean.getGroupsName());
                        groupRight_textView.setText(bean.getGroupsTips());
                    }
                }else {
                    topgroupLayout.setVisibility(View.GONE);
                }

            }
        });

        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The header text follows the first visible row. When the next row starts a new
                // group, the header is pushed up so the new group's row pushes it off.
                int firstPosition = carParamName_linearLayoutManager.findFirstVisibleItemPosition();
                if (firstPosition >= 0 && carParamList.size() > firstPosition) {

                    SkuCarParamBean bean = carParamList.get(firstPosition);

                    groupName_textView.setText(bean.getGroupsName());
                    groupRight_textView.setText(bean.getGroupsTips());

                    int topgroupHeight = topgroupLayout.getHeight(); // 获取topLayout高度

                    // When the first visible row is the last row, the header's Y is left where it
                    // was.
                    if (firstPosition < carParamList.size()-1){
                        SkuCarParamBean bean2 = carParamList.get(firstPosition + 1); // 获取下一项，判断是否为组首
                        if (bean2.isFirstInGroup()){
                            View view = carParamName_linearLayoutManager.findViewByPosition(firstPosition + 1); //获取Item 的top 在y方向的坐标
                            // Worked case: header height 60 and next group's row top at 40 gives
                            // setY(-20), moving the header up by 20; a top of 60 or more keeps it
                            // at 0.
                            int top = (int) view.getY();
                            if (top > topgroupHeight){
                                topgroupLayout.setY(0);
                            }else if (top < topgroupHeight){
                                topgroupLayout.setY(top - topgroupHeight);
                            }else {
                                topgroupLayout.setY(0);
                            }
                        }else {
                            topgroupLayout.setY(0);
                        }
                    }

                }
            }
        });

        classifyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassifyWindow();

                // 埋点：规格内的参数点击分类按钮
                StatisticalCollection.onEvent(
                        getMaiCheActivity(),
                        "paraclass_click",
                        null,
                        CalnenixDC.WTEventType.Click,
                        "SkuCarParamFragment");
            }
        });

    }

    /**
     * 弹出分类窗口
     */
    public void showClassifyWindow(){

        // The popup lists group names in groupNameMap order; with no map yet the grid is empty.
        View view = inflater.inflate(R.layout.dialog_pk_classify, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);

        List<String> list = new ArrayList<>();
        if (groupNameMap != null) {
            for (String name : groupNameMap.keySet()) {
                list.add(name);
            }
        }

        SkuCarParamClassifyAdapter adapter = new SkuCarParamClassifyAdapter(getContext(), list);
        gridView.setAdapter(adapter);

        // The popup is sized from the image's left edge: left 500 gives width 400 and height 600
        // (integer math, width/2*3).
        int width = classifyImg.getLeft()*4/5;
        int height = width/2*3;

        // Height is capped at three quarters of the screen and the width is then reset to three
        // quarters of that height, for example screen 1000 and height 900 give height 750 and
        // width 562.
        if (height > DeviceUtil.getScreenHeight(getContext())*3/4){
            height = DeviceUtil.getScreenHeight(getContext())*3/4;
            width = height*3/4;
        }

        if (classifyWindow != null){
            classifyWindow.dismiss();
        }
        classifyWindow = new PopupWindow(view, width, height);
        classifyWindow.setFocusable(true);
        classifyWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touch so that a tap outside the popup
        // closes it.
        classifyWindow.setBackgroundDrawable(new BitmapDrawable());

        // An x offset of -width places the popup to the left of the image; the y offset moves it
        // up to near the image's top edge.
        classifyWindow.showAsDropDown(classifyImg, -width, -classifyImg.getHeight()+20); // xoff, yoff
    }

    /**
     * @param groupName 传入组名，滚动到对应位置
     */
    public void locate(String groupName){

        // Scrolls the named group's first row to the top of the list, then closes the popup.
        if (groupNameMap != null){
            int position = groupNameMap.get(groupName);
            if (position >= 0){
                carParamName_linearLayoutManager.scrollToPositionWithOffset(position, 0);
                if (classifyWindow != null){
                    classifyWindow.dismiss();
                }
                return;
            }
        }

        // Used when no map has been built yet: it scrolls to the first row marked as a group
        // start, if there is one.
        for (int i = 0; i < carParamList.size(); i++){
            SkuCarParamBean bean = carParamList.get(i);
            if (bean.isFirstInGroup()){
                carParamName_linearLayoutManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }

        if (classifyWindow != null){
            classifyWindow.dismiss();
        }
    }

    @Override
    public void setPageInfo() {
        // Gives the page record the current car id and the city id saved in preferences.
        mPageBean.setCarId(carId);//页面的车型ID
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));//读取城市ID
    }

    /**
     * RecyclerView 的 ViewHolder
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Group header views shown only on a group's first row; notLast_space is the gap between
         * rows of the same group.
         */
        public RelativeLayout groupName_layout;
        public TextView groupName_textView;

        public TextView value_textView;
        public TextView name_textView;
        public TextView groupsTips_textView;
        public Space notLast_space;

        public ViewHolder(View itemView) {
            super(itemView);

            groupName_layout = (RelativeLayout) itemView.findViewById(R.id.groupName_layout);
            groupName_textView = (TextView) itemView.findViewById(R.id.groupName_textView);

            value_textView = (TextView) itemView.findViewById(R.id.value_textView);
            name_textView = (TextView) itemView.findViewById(R.id.name_textView);
            groupsTips_textView = (TextView) itemView.findViewById(R.id.groupsTips_textView);
            notLast_space = (Space) itemView.findViewById(R.id.notLast_space);
        }
    }
    /**
     * Binds each row from the shared carParamList; the group header and tips appear only on a
     * group's first row.
     */
    class SkuCarParamRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder>{

        private Context mContext;
        private List<SkuCarParamBean> list;

        public SkuCarParamRecyclerViewAdapter(Context mContext, List<SkuCarParamBean> list) {
            this.mContext = mContext;
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_sku_carparam, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            SkuCarParamBean bean = list.get(position);

            if (bean.isFirstInGroup()){
                holder.groupName_textView.setText(bean.getGroupsName());
                holder.groupName_layout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(bean.getGroupsTips())){
                    holder.groupsTips_textView.setText(bean.getGroupsTips());
                    holder.groupsTips_textView.setVisibility(View.VISIBLE);
                }else {
                    // Text and visibility are reset in both branches because holders are reused
                    // for rows of other groups.
                    holder.groupsTips_textView.setText("");
                    holder.groupsTips_textView.setVisibility(View.GONE);
                }

            }else{
                holder.groupName_textView.setText("");
                holder.groupName_layout.setVisibility(View.GONE);

                holder.groupsTips_textView.setText("");
                holder.groupsTips_textView.setVisibility(View.GONE);
            }

            holder.name_textView.setText(bean.getName());
            holder.value_textView.setText(bean.getValue());

            // The space is hidden under a group's last row and shown under all other rows.
            if (bean.isLastInGroup()){
                holder.notLast_space.setVisibility(View.GONE);
            }else {
                holder.notLast_space.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return list == null ? 0 : list.size();
        }

    }

    /**
     * Grid adapter for the group-name popup; tapping a name calls locate with it.
     */
    class SkuCarParamClassifyAdapter extends BaseAdapter{

        private Context context;
        private List<String> list;

        public SkuCarParamClassifyAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since names have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The cell is built in code only when there is no view to reuse; reused cells keep
            // their styling and get new text below.
            if (convertView == null){
                TextView textView = new TextView(context);

                textView.setTextColor(context.getResources().getColor(R.color.black));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_28px));
                textView.setGravity(Gravity.CENTER);
                // Padding is in pixels, 10 above and below.
                textView.setPadding(0, 10, 0, 10);

                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);

                convertView = textView;
            }

            final String text = list.get(position);

            ((TextView) convertView).setText(text);

            // The listener is set on every bind so that a reused cell jumps to its current name,
            // not the name it had before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locate(text);
                }
            });

            return convertView;
        }
    }

}
