/*
 * Shows the user's recent chat sessions from IMHelper, fills in missing adviser avatars and names
 * and message-type icons through two HTTP lookups, and lets the user get a purchase adviser
 * assigned by choosing a car. onActivityCreated registers with EventBus and builds the list. Later
 * IM, logout, network and unread-count events arrive through the @Subscriber methods and mostly go
 * through refreshSessionList. For a car choice, the chooser screen gets a static
 * SelectCallBackImpl that relays its result back here over EventBus. That result stores the car
 * ids, calls the adviser service, and onActivityResult then shows the adviser name the callback
 * saved. counselorList and adapter are shared by the list code and the head-loading callbacks,
 * which edit the session beans in place.
 */
package com.mivanix.maiche.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.GeneralChooseCarActivityEx;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.adapter.OnlineCounselorRecyclerViewAdapter;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.IMSDKEventParam;
import com.mivanix.maiche.im.LastSessionBean;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.mivanix.maiche.utils.NewsMessageCenterUtils;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * ClassName: 在线顾问
 */
@ViewContainer(useIoc = true)
public class OnlineCounselorFragment extends BaseMaiCheFragment {

    /**
     * The ioc framework fills the injected view fields from the inflated layout; clicks on
     * tvGoToChooseCar and disconnectionLayout reach onClick, which compares the view by identity.
     */
    @ViewComponent(id = R.id.online_counselor_recycler_view)
    private RecyclerView onlineRecyclerView;

    @ViewComponent(id = R.id.online_counselor_list_layout)
    private LinearLayout onlineLayout;

    @ViewComponent(id = R.id.online_counselor_list_layout_empty)
    private LinearLayout onlineEmptyLayout;

    @ViewComponent(id = R.id.tv_online_counselor_list_empty_choose, clickEventSource = true)
    private TextView tvGoToChooseCar;

    @ViewComponent(id = R.id.online_counselor_list_disconnection_layout, clickEventSource = true)
    private LinearLayout disconnectionLayout;

    private OnlineCounselorRecyclerViewAdapter adapter;

    /**
     * Replaced by a fresh IMHelper.getLastSessionList() on every counselorListisShow call, so the
     * adapter must be handed the new object with setList; the head-loading callbacks edit the
     * beans inside whatever list this field holds when they return.
     */
    private List<LastSessionBean> counselorList;

    private RelativeLayout layout_statusBar;

    @ViewComponent(clickEventSource = true, id = R.id.title_bar)
    private TextView title_bar;

    /**
     * Written by loadAdviserByBrandCallBack.onSuccess, which falls back to an empty string when
     * Name is absent, and read by the success toast in onActivityResult.
     */
    private String adviserNameStr;
    /**
     * Request code for the car chooser, matched again in onActivityResult.
     */
    public static final int REQUSET_SELECTCAR = 1012;
    /**
     * carSerialId and subBrandId come from the chooser's result intent in onEventBySelectCar and
     * are sent as CarSerialId and BrandId; carSerialId also feeds setPageInfo and stays null until
     * a car is chosen.
     */
    private String carSerialId;
    private String subBrandId;
    /**
     * Read again from preferences on every loadAdviserByBrand call, so the starting value is never
     * used for a request.
     */
    private boolean isLogin = false;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化eventbus
        EventBus.getDefault().register(this);
        // The layout was inflated in onCreateView before this callback, so the view fields that
        // initParams touches are already set.
        initParams();
    }

    private void initParams() {

        // Must run before the adapter is built, because it assigns the counselorList that the
        // adapter is constructed with.
        counselorListisShow();
        setStatusBar(getMaiCheActivity(), layout_statusBar);

        onlineRecyclerView.setItemAnimator(new DefaultItemAnimator());
        onlineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //创建适配器
        onlineRecyclerView.setHasFixedSize(true);
        adapter = new OnlineCounselorRecyclerViewAdapter(getActivity(), counselorList);
        onlineRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnlineCounselorRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, LastSessionBean bean) {
                // Each session bean handles its own click, using the clicked view's context.
                bean.onClick(view.getContext());
            }
        });
        // Hidden by default, so the button stays hidden if reading the config throws. A missing or
        // empty IsHideAdviserInMessageModule counts as "0" and shows the button, and only "1"
        // hides it.
        tvGoToChooseCar.setVisibility(View.GONE);
        try {
            String isHideAdviserInMessageModule = Tool.getBaseConfig("IsHideAdviserInMessageModule");
            if(TextUtils.isEmpty(isHideAdviserInMessageModule))
                isHideAdviserInMessageModule="0";
            if(isHideAdviserInMessageModule.equals("1"))
            {
                tvGoToChooseCar.setVisibility(View.GONE);
            }
            else
            {
                tvGoToChooseCar.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }


    /**
     * Re-reads the session list, asks the server for any adviser sessions (type 0) that lack an
     * image or a name, always asks for message-type heads when the list is non-empty, then sets
     * the list, empty and disconnection layouts, but only while no adviser is allocated.
     */
    private void counselorListisShow() {
        counselorList = IMHelper.getLastSessionList();

        if(counselorList.size() > 0) {
            //查询会话列表中的顾问头像、名称是否存在
            StringBuilder adviserIds = new StringBuilder();
            for (int i = 0; i < counselorList.size(); i++) {
                LastSessionBean lastSessionBean = counselorList.get(i);
                if (lastSessionBean.getSessionType() == 0) {//顾问
                    if(TextUtils.isEmpty(lastSessionBean.getUserImg()) || TextUtils.isEmpty(lastSessionBean.getFriendName())) {
                        // The separator goes only between ids, so sessions for advisers 12 and 34
                        // that both lack data give "12|34".
                        if (adviserIds.length() > 0)
                            adviserIds.append("|");
                        adviserIds.append(lastSessionBean.getFriendId());
                    }
                }
            }
            // TextUtils.isEmpty takes any CharSequence, so the builder is checked directly and no
            // request is sent when every adviser already has both fields.
            if (!TextUtils.isEmpty(adviserIds))
                loadAdviserHeads(adviserIds);

            loadNewsMsgHeads();
        }

        //判断顾问是否分配了
        if (!IMHelper.isAllocatedAdviser()) {
            if (counselorList.size() != 0) {
                onlineLayout.setVisibility(View.VISIBLE);
                onlineEmptyLayout.setVisibility(View.GONE);
                // The disconnection banner shows when the device has no network or the IM
                // connection is down, and hides only when both are up.
                if (NetworkUtil.isNetworkConnected(getContext())) {
                    if (IMHelper.isConnected()) {
                        disconnectionLayout.setVisibility(View.GONE);
                    } else {
                        disconnectionLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    disconnectionLayout.setVisibility(View.VISIBLE);
                }

            } else {
                onlineLayout.setVisibility(View.GONE);
                onlineEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_online_counselor, container, false);
    }

    @Override
    public void onClick(View v) {
        if(v == tvGoToChooseCar) {
            Intent intent = Tool.getGeneralChooseCarIntent(getContext());
            // The chooser gets a mode string and the callback object inside the intent; the
            // callback reaches back into this fragment only through EventBus.
            intent.putExtra("SelectCar_Type", "ALLOCATIONADVISER_SELECTCAR");
            intent.putExtra("SelectCallBack", new SelectCallBackImpl());
            this.startActivityForResult(intent, REQUSET_SELECTCAR);
        }else if(v == disconnectionLayout){
            // Type 0 is treated as "no network": the banner opens the system settings screen. Any
            // other type asks the IM layer to reconnect.
            int state = NetworkUtil.getNetWorkConnectedType(getContext());
            if (state == 0) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }else{
                IMHelper.reconnect();
            }
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it forwards the chooser's context, result
     * intent and response callback as one event.
     */
    public static class SelectCallBackImpl implements GeneralChooseCarActivityEx.SelectCallBack {
        @Override
        public void onResult(Context activity, Intent intent, GeneralChooseCarActivityEx.ResponseCallBack response) {
            // Array order [context, intent, response] and the tag string must match the casts and
            // tag in onEventBySelectCar.
            EventBus.getDefault().post(new Object[]{activity, intent, response}, "LoadOnlineCounselorSelectCarEvent");
        }
    }

    @Subscriber(tag = "LoadOnlineCounselorSelectCarEvent")
    private void onEventBySelectCar(Object[] objs){
        // Elements are read by position; a different order in the posting code would throw
        // ClassCastException here.
        Context context = (Context)objs[0];
        Intent intent = (Intent)objs[1];
        carSerialId = intent.getStringExtra("serialId");
        subBrandId = intent.getStringExtra("subBrandId");
        GeneralChooseCarActivityEx.ResponseCallBack response = (GeneralChooseCarActivityEx.ResponseCallBack)objs[2];
        // The progress dialog is built on the context passed in by the chooser, so it appears over
        // that screen and not over this fragment.
        Dialog progressDialog = showProgressDialog(context);
        // The car ids must be stored in the fields before this call, because loadAdviserByBrand
        // reads them from there.
        loadAdviserByBrand(response, progressDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached after the chooser closes with RESULT_OK. It shows the list, reloads sessions
        // from IMHelper, and hands the new list object to the adapter.
        if(requestCode == REQUSET_SELECTCAR && resultCode == Activity.RESULT_OK){
            PopupUtil.showToast(getContext(), "已为您安排买车顾问"+adviserNameStr);
            onlineLayout.setVisibility(View.VISIBLE);
            onlineEmptyLayout.setVisibility(View.GONE);
            counselorList = IMHelper.getLastSessionList();
            adapter.setList(counselorList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the chosen car, brand, city, device IMEI and app version to the adviser service. A
     * user who is not logged in is sent as UserId "0"; a logged-in user's stored UserId is sent,
     * with "" as the fallback.
     */
    private void loadAdviserByBrand(GeneralChooseCarActivityEx.ResponseCallBack response, Dialog dialog) {
        RESTHttp<JSONObject> restHttp = new RESTHttp<JSONObject>(this.getContext(), new loadAdviserByBrandCallBack(response, dialog));

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        isLogin = PreferenceTool.get("isLogin", false);
        String userId;
        if (!isLogin) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }

        params.put("UserId", userId);
        params.put("CarSerialId", carSerialId);
        params.put("BrandId", subBrandId);
        params.put("CityId",PreferenceTool.get("CITY_ID"));

        params.put("RegistrationId", DeviceUtil.getPhoneImei(this.getContext()));

        params.put("ClientVer", Tool.getVersionCode());

        restHttp.doSend(URLs.GET_ADVISERBYBRAND_URL, params, RESTHttp.HttpMethod.POST,false);
        // The dialog is shown after the request is sent; every path in loadAdviserByBrandCallBack
        // dismisses it.
        dialog.show();
    }

    /**
     * Builds the untitled waiting dialog without showing it. Because it cannot be cancelled, only
     * the request callback can close it.
     */
    private Dialog showProgressDialog(Context context) {
        View progressDialogContent = LayoutInflater.from(context).inflate(R.layout.popup_online_counselor, null);
        Dialog progressDialog = new Dialog(context, R.style.no_frame_dialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(progressDialogContent);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Each outcome calls response.onResponse exactly once, true only when the server returns a
     * non-empty Id, and then dismisses the dialog. Being an inner class, it writes straight into
     * adviserNameStr.
     */
    private class loadAdviserByBrandCallBack extends RESTCallBack<JSONObject> {
        GeneralChooseCarActivityEx.ResponseCallBack response;
        Dialog dialog;

        public loadAdviserByBrandCallBack(GeneralChooseCarActivityEx.ResponseCallBack response, Dialog dialog) {
            this.response = response;
            this.dialog = dialog;
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            if(responseInfo != null) {
                // The name is stored even when Id is empty, so adviserNameStr can hold a name from
                // a reply that allocated nobody.
                adviserNameStr = responseInfo.optString("Name", "");
                String id = responseInfo.optString("Id", "");
                String headPortrait = responseInfo.optString("HeadPortrait", "");

                // An empty or missing Id means no adviser covers this car: the chooser is told
                // false and a toast says so.
                if(TextUtils.isEmpty(id)){
                    response.onResponse(false);
                    PopupUtil.showToast(getContext(), "您选择的车型暂时没有买车顾问，请稍后再试");
                }else{
                    // On success the adviser's image and name are cached and the allocated flag is
                    // set, which stops counselorListisShow from changing the layouts afterwards.
                    response.onResponse(true);
                    //设置个人头像，昵称
                    IMHelper.saveUserImg(id, adviserNameStr, headPortrait);
                    IMHelper.setIsAllocatedAdviser(true);
                }
            }else{
                response.onResponse(false);
                PopupUtil.showToast(getContext(), "您选择的车型暂时没有买车顾问，请稍后再试");
            }
            dialog.dismiss();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadAdviserByBrandCallBack.onFailure", msg);
            response.onResponse(false);
            PopupUtil.showToast(getContext(), "您选择的车型暂时没有买车顾问，请稍后再试");
            dialog.dismiss();
        }

        @Override
        public void onResultError(int errorcode, String errorMsg) {
            Logger.e("loadAdviserByBrandCallBack.onResultError", errorMsg);
            response.onResponse(false);
            PopupUtil.showToast(getContext(), "您选择的车型暂时没有买车顾问，请稍后再试");
            dialog.dismiss();
        }
    }


    //支持EventBus监听
    @Subscriber(tag = "OnEventByIMSDK")
    private void onEventByIMSDK(IMSDKEventParam param){
        // Message traffic, message changes and a successful connection reload through
        // refreshSessionList. Going offline or being kicked calls counselorListisShow directly,
        // which refreshes the banner without the visibility check and without handing the new list
        // to the adapter.
        if(param instanceof IMSDKEventParam.OnReceiveParam
                || param instanceof IMSDKEventParam.OnSendParam
                || param instanceof IMSDKEventParam.OnSendFailParam
                || param instanceof IMSDKEventParam.OnSendTimeOutParam
                || param instanceof IMSDKEventParam.OnMessageChange
                || param instanceof IMSDKEventParam.OnConnectSuccessParam){
            Logger.i("OnlineCounselorFragment", "@@ onEventByDisconnect -> refreshSessionList");
            refreshSessionList();
        }else if(param instanceof IMSDKEventParam.OnSocketOffLineParam
                || param instanceof IMSDKEventParam.OnKickedParam){
            counselorListisShow();
        }
    }

    //支持EventBus监听退出登录事件
    @Subscriber(tag = "logout_EventTag")
    private void onEventByLogout(String tag) {
        //刷新最新消息
        refreshSessionList();
    }
    /**
     * 网络变换事件
     * @param state
     */
    @Subscriber(tag = "OnNetworkConnectivityChanged")
    public void onNetworkConnectivityChanged(int state){

        // State 0 is treated as "no network", as in onClick. Otherwise the banner depends only on
        // whether IM is connected.
        if(state == 0){
            disconnectionLayout.setVisibility(View.VISIBLE);
        }else{
            if(IMHelper.isConnected()){
                disconnectionLayout.setVisibility(View.GONE);
            }else {
                disconnectionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //支持EventBus监听未读消息数字
    @Subscriber(tag = "Change_NewsMessageCenter_NoReadNum_Event")
    private void onEventByChangeNewsMessageCenterNoReadState(int msgType){
        // msgType is ignored; any change in the unread count reloads the list.
        refreshSessionList();
    }
    //刷新列表数据
    private void refreshSessionList() {
        // A reload happens whenever the list is null or empty. Otherwise it needs the fragment
        // unpaused and set as MainActivity's current fragment. For example, with three sessions
        // while another tab is current, isFetch stays false and the list is reloaded on the next
        // onResume or matching event.
        Logger.i("OnlineCounselorFragment", "@@ refreshSessionList isPaused=" + this.isPaused);
        boolean isFetch = false;
        if(counselorList == null || counselorList.isEmpty()){
            isFetch = true;
        }else{
            if(!this.isPaused
                    && this.getMaiCheActivity() != null && this.getMaiCheActivity() instanceof MainActivity){
                if(((MainActivity)this.getMaiCheActivity()).getCurrentFragment() == this){
                    isFetch = true;
                }
            }
        }
        Logger.i("OnlineCounselorFragment", "@@ refreshSessionList isFetch=" + isFetch);
        if(isFetch){
            counselorListisShow();
            // counselorListisShow replaced counselorList with a new object, so the adapter must be
            // pointed at it before notifying.
            adapter.setList(counselorList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //刷新最新消息
        refreshSessionList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRefresh() {
        // Reloads the sessions, then fetches message-center data, whose callbacks are all empty
        // here.
        super.onRefresh();
        //刷新最新消息
        refreshSessionList();
        //刷新消息角标提示数字
        getMsgListData();
    }
    /**
     * 获取顾问的头像和名称
     */
    private void loadAdviserHeads(StringBuilder adviserIds) {
        // Sends the "|"-joined adviser ids by POST; the reply is expected as a JSON array of
        // adviser records.
        RESTHttp<JSONArray> rest = new RESTHttp<JSONArray>(getContext(), loadAdviserHeadsCallBack);

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("AdviserIds", adviserIds.toString());

        params.put("ClientVer", Tool.getVersionCode());

        rest.doSend(URLs.GET_ADVISERHEADS_URL, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * For each record, Id, HeadPortrait and Name are read with getString, which throws when a key
     * is missing. Such a record is skipped before anything is added, so the three parallel lists
     * stay the same length for IMHelper.saveUserImg.
     */
    private RESTCallBack<JSONArray> loadAdviserHeadsCallBack = new RESTCallBack<JSONArray>() {
        @Override
        public void onSuccess(JSONArray adviserHeadsJsonArray) {

            if(adviserHeadsJsonArray != null && adviserHeadsJsonArray.length() > 0){
                List<String> adviserHeadIdList = new ArrayList<String>();
                List<String> adviserHeadNameList = new ArrayList<String>();
                List<String> adviserHeadIdPortraitList = new ArrayList<String>();
                Map<String, String[]> map = new HashMap<String, String[]>();

                for (int i = 0; i < adviserHeadsJsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = adviserHeadsJsonArray.getJSONObject(i);
                        String adviserHeadId = jsonObject.getString("Id");
                        String adviserHeadPortrait = jsonObject.getString("HeadPortrait");
                        String adviserHeadName = jsonObject.getString("Name");

                        adviserHeadIdList.add(adviserHeadId);
                        adviserHeadNameList.add(adviserHeadName);
                        adviserHeadIdPortraitList.add(adviserHeadPortrait);
                        map.put(adviserHeadId, new String[]{adviserHeadPortrait, adviserHeadName});
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                IMHelper.saveUserImg(adviserHeadIdList, adviserHeadNameList, adviserHeadIdPortraitList);
                // Only adviser sessions (type 0) whose friend id appears in the reply get the
                // image and name copied in. The adapter is refreshed only when something could
                // have matched.
                if(counselorList != null && !counselorList.isEmpty() && !map.isEmpty()){
                    for(int i = 0; i < counselorList.size(); i ++){
                        LastSessionBean sessionBean = counselorList.get(i);
                        if (sessionBean.getSessionType() == 0) {//顾问
                            if(map.containsKey(sessionBean.getFriendId())){
                                String[] array = map.get(sessionBean.getFriendId());
                                sessionBean.setUserImg(array[0]);
                                sessionBean.setFriendName(array[1]);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadAdviserHeadsCallBack.onFailure", msg);
        }

        @Override
        public void onResultError(int errorcode, String errorMsg) {
            Logger.e("loadAdviserHeadsCallBack.onResultError", errorMsg);
            // A server-side error is shown to the user as a toast, while a transport failure is
            // only logged.
            PopupUtil.showToast(getContext(), errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();

        }

        @Override
        public void onStart() {
            super.onStart();

        }
    };
    /**
     * 获取消息类型的名称和头像
     */
    private void loadNewsMsgHeads() {
        // Sends the device IMEI and app version by GET to fetch the icon and description of each
        // system message type.
        RESTHttp<JSONObject> rest = new RESTHttp<JSONObject>(getContext(), loadNewsMsgHeadsCallBack);

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        String imei = DeviceUtil.getPhoneImei(getContext());
        params.put("RegId", imei);
        params.put("ClientVer", Tool.getVersionCode());

        rest.doSend(URLs.GetMsgType_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    private RESTCallBack<JSONObject> loadNewsMsgHeadsCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {

            if (responseInfo != null) {
                JSONArray MsgTypeList = responseInfo.optJSONArray("MsgTypeList");

                if (MsgTypeList != null && MsgTypeList.length() != 0) {
                    // The whole response is cached as MsgTypeData under the device IMEI, but only
                    // when MsgTypeList is present and non-empty.
                    CommonConfigUtils.createConfig(DeviceUtil.getPhoneImei(getContext()), CommonConfigType.NewsMsgType, "MsgTypeData", responseInfo.toString());

                    Map<String, String[]> map = new HashMap<String, String[]>();
                    for (int i = 0; i < MsgTypeList.length(); i++) {
                        try {
                            JSONObject jsonObject = MsgTypeList.getJSONObject(i);
                            String msgType = jsonObject.getString("MsgType");
                            String iconUrl = jsonObject.getString("IconUrl");
                            String description = jsonObject.getString("Description");
                            // Maps each message type to [iconUrl, description]. System sessions
                            // (type 1) are matched on their friend id against MsgType, and entries
                            // missing any key are skipped.
                            map.put(msgType, new String[]{iconUrl, description});
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (counselorList != null && !counselorList.isEmpty() && !map.isEmpty()) {
                        for (int i = 0; i < counselorList.size(); i++) {
                            LastSessionBean sessionBean = counselorList.get(i);
                            if (sessionBean.getSessionType() == 1) {//系统消息
                                if (map.containsKey(sessionBean.getFriendId())) {
                                    String[] array = map.get(sessionBean.getFriendId());
                                    sessionBean.setUserImg(array[0]);
                                    sessionBean.setFriendName(array[1]);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadNewsMsgHeadsCallBack.onFailure", msg);
        }

        @Override
        public void onResultError(int errorcode, String errorMsg) {
            Logger.e("loadNewsMsgHeadsCallBack.onResultError", errorMsg);
            PopupUtil.showToast(getContext(), errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();

        }

        @Override
        public void onStart() {
            super.onStart();

        }
    };
    /**
     * 获取消息列表的具体数据，此处只是计算新消息的数量
     */
    private void getMsgListData() {
        // All three callbacks are empty, so this fragment takes no action on the outcome of the
        // message-center load.
        NewsMessageCenterUtils newsMessageCenterUtils = new NewsMessageCenterUtils(getContext());
        newsMessageCenterUtils.loadRemoteMessageCenterData(new NewsMessageCenterUtils.ILoadMessageCallBack() {
            @Override
            public void onSucess() {

            }

            @Override
            public void onResultError(int errorcode, String errorMsg) {

            }

            @Override
            public void onFailure() {

            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated, so the subscribers that touch this
        // fragment's views stop receiving events once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 添加页面信息对象
     */
    @Override
    public void setPageInfo() {
        // Reports the last chosen car series (null before any choice) plus the stored user and
        // city ids.
        mPageBean.setSerialId(carSerialId);
        mPageBean.setUserId(PreferenceTool.get("UserId"));
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }

}
