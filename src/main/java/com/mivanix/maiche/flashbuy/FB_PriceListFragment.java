/*
 * Shows a city's flash-sale car list as cards, split into an upcoming section and an in-progress
 * section, plus an ad image whose visibility the server decides. onCreateView builds the views and
 * then sends two GET requests: one for the list and one for the ad flag. The list callback drops
 * status-5 entries, stores the result in rapiaSaleListBeanList and calls updateList. updateList
 * sorts the beans into per-status lists and calls updateListVIew once per bean to inflate and
 * attach a card. onResume sends the list request again, and each pass rebuilds both sections from
 * scratch.
 */
package com.mivanix.maiche.flashbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.RapiaSaleListBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Tool;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FB_PriceListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Uses a 0–100 scale (max set in initView); getListCallBack maps request progress onto the
     * 20–100 part of it.
     */
    private ProgressBar pbTitle;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    private View rootView;
    /**
     * Kept from onCreateView because updateListVIew inflates cards later, from inside network
     * callbacks.
     */
    private LayoutInflater inflater;
    //闪购列表
    private ImageView adImg;//广告图
    private TextView btn_cancel,foreshowTimeTv;
    private LinearLayout flashbuyLayout;//闪购列表
    private TextView isEmptyTv;//空提示
    private LinearLayout proceedContentLayout;//进行中的内容
    private LinearLayout foreshowContentLayout;//预告中的内容
    private RelativeLayout proceedLayout;//进行中的布局
    private RelativeLayout foreshowLayout;//预告中的布局
    /**
     * Holds the full server list after status-5 entries are removed; getListCallBack replaces it
     * with a new list on each response instead of filling the existing one.
     */
    private List<RapiaSaleListBean> rapiaSaleListBeanList;//闪购车列表bean
    private List<RapiaSaleListBean> proceedContentList;//进行中的列表
    private List<RapiaSaleListBean> foreshowContentList;//预告中的列表
    private List<RapiaSaleListBean> remindContentList;//降价提醒的内容
    private List<RapiaSaleListBean> selloffContentList;//售罄的内容

    /**
     * Sent with every detail-screen launch so that onActivityResult can tell those results apart
     * from others.
     */
    public static final int ToDetail_RequestCode = 100;//进入详情

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mContext = getMaiCheActivity();
        // The views must exist before initView looks them up and before initParam starts requests
        // whose callbacks write into them.
        rootView = inflater.inflate(R.layout.fb_order_list, container, false);
        //完成初始化
        bitmapUtils = new BitmapUtils(mContext);
        initView();
        initParam();
        return rootView;
    }

    /**
     * 进行初始化
     */
    private void initView() {
        //获取View
        adImg = (ImageView) rootView.findViewById(R.id.adImg);
        flashbuyLayout = (LinearLayout) rootView.findViewById(R.id.flashbuyLayout);
        btn_cancel = (TextView) rootView.findViewById(R.id.btn_cancel);
        isEmptyTv = (TextView) rootView.findViewById(R.id.isEmptyTv);
        foreshowTimeTv = (TextView) rootView.findViewById(R.id.foreshowTimeTv);
        proceedContentLayout = (LinearLayout) rootView.findViewById(R.id.proceedContentLayout);
        foreshowContentLayout = (LinearLayout) rootView.findViewById(R.id.foreshowContentLayout);
        proceedLayout = (RelativeLayout) rootView.findViewById(R.id.proceedLayout);
        foreshowLayout = (RelativeLayout) rootView.findViewById(R.id.foreshowLayout);
        pbTitle = (ProgressBar) rootView.findViewById(R.id.pbTitle);
        pbTitle.setMax(100);//设置最大值
        //监听点击事件
        btn_cancel.setOnClickListener(this);
    }

    /**
     * 初始化界面
     */
    private void initParam() {
        //闪购显示的时间
        String tempTime = ConfigUtil.getConfig(MaiCheApplication.mApp, "flashstarttime", OrderImpl.getInstance(getContext()).getConfigDao());
        foreshowTimeTv.setText(tempTime);
        // Both requests are sent before the lists below are created. The null checks at the top of
        // updateList make it do nothing while any of those lists is still null.
        getFlashCarList();//获取后台的数据
        getIsExists();//获取是否显示闪购广告
        rapiaSaleListBeanList = new ArrayList<RapiaSaleListBean>();
        proceedContentList = new ArrayList<RapiaSaleListBean>();
        foreshowContentList = new ArrayList<RapiaSaleListBean>();
        remindContentList = new ArrayList<RapiaSaleListBean>();
        selloffContentList = new ArrayList<RapiaSaleListBean>();
    }

    /**
     * 界面显示不同样式的列表
     */
    private void updateList() {
        // selloffContentList is not part of this check. It is created in the same place as the
        // other lists, so it is non-null whenever they are.
        if (rapiaSaleListBeanList != null && remindContentList != null && proceedContentList != null && foreshowContentList != null) {
            // An empty list (for example, every entry was status 5) shows only the empty hint and
            // hides both sections.
            if (rapiaSaleListBeanList.size() > 0) {
                isEmptyTv.setVisibility(View.GONE);
                proceedLayout.setVisibility(View.VISIBLE);
                foreshowLayout.setVisibility(View.VISIBLE);
                //清空所有之前的布局
                proceedContentLayout.removeAllViews();
                foreshowContentLayout.removeAllViews();
                proceedContentList.clear();
                foreshowContentList.clear();
                remindContentList.clear();
                selloffContentList.clear();
                for (int i = 0; i < rapiaSaleListBeanList.size(); i++) {
                    RapiaSaleListBean bean = rapiaSaleListBeanList.get(i);
                    String state = bean.getCarStatus();
                    Logger.i("state", "state----" + state);
                    // Statuses other than "1" to "4" go into no sub-list, so they get no card and
                    // do not affect which sections are visible.
                    if (state.equals("1")) {
                        foreshowContentList.add(bean);
                    } else if (state.equals("2")) {
                        remindContentList.add(bean);
                    } else if (state.equals("3")) {
                        proceedContentList.add(bean);
                    } else if (state.equals("4")) {
                        selloffContentList.add(bean);
                        Logger.i("selloffContentList", "----selloffContentList");
                    }
                }
                //预告中的内容有数据，布局就显示
                if (foreshowContentList.size() > 0) {
                    foreshowLayout.setVisibility(View.VISIBLE);
                } else {
                    foreshowLayout.setVisibility(View.GONE);
                }
                //若没有进行中的内容，进行中的布局就不显示
                if (remindContentList.size() <= 0 && proceedContentList.size() <= 0 && selloffContentList.size() <= 0) {
                    proceedLayout.setVisibility(View.GONE);
                } else {
                    proceedLayout.setVisibility(View.VISIBLE);
                }
                // The loop order sets the order of cards in the in-progress section: status 3
                // first, then 2, then 4. For example, statuses [4,2,3,1] give in-progress cards
                // 3,2,4 and upcoming card 1.
                for (int j = 0; j < proceedContentList.size(); j++) {
                    updateListVIew(proceedContentList.get(j));
                }
                //售罄和降价提醒都算是进行中
                for (int j = 0; j < remindContentList.size(); j++) {
                    updateListVIew(remindContentList.get(j));
                }
                for (int j = 0; j < selloffContentList.size(); j++) {
                    updateListVIew(selloffContentList.get(j));
                }
                for (int j = 0; j < foreshowContentList.size(); j++) {
                    updateListVIew(foreshowContentList.get(j));
                }
            } else {
                isEmptyTv.setVisibility(View.VISIBLE);
                proceedLayout.setVisibility(View.GONE);
                foreshowLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 添加UI
     *
     * @param bean
     */
    private void updateListVIew(final RapiaSaleListBean bean) {
        // The card is inflated without a parent. It is attached only inside the matching status
        // branch at the end of this method.
        final View convertView = inflater.inflate(R.layout.fb_price_card, null);
        ImageView carImg = (ImageView) convertView.findViewById(R.id.carImg);//汽车图标
        TextView carTitleTv = (TextView) convertView.findViewById(R.id.carTitleTv);//标题汽车型号
        LinearLayout stateLayout = (LinearLayout) convertView.findViewById(R.id.stateLayout);//状态背景
        TextView stateTitleTv = (TextView) convertView.findViewById(R.id.stateTitleTv);//状态标题
        TextView statelastTv = (TextView) convertView.findViewById(R.id.statelastTv);//状态说明
        TextView fbPriceTv = (TextView) convertView.findViewById(R.id.fbPriceTv);//闪购价格
        TextView oldPriceTV = (TextView) convertView.findViewById(R.id.oldPriceTV);//原来价格
        Button actionBtn = (Button) convertView.findViewById(R.id.actionBtn);//行为按钮
        //获取当前控件的图层参数
        ViewGroup.LayoutParams para = carImg.getLayoutParams();
        // When there is no picture URL, the image is not loaded and keeps the height from its
        // layout file.
        if (!TextUtils.isEmpty(bean.getPicUrl())) {
            bitmapUtils.display(carImg, bean.getPicUrl());
            // 获取宽度
            WindowManager wm = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();
            double padWidth = DeviceUtil.dip2px(getMaiCheActivity(), 15);
            //进行输入图片的高度的设置
            int needHeight = (int) (((width - padWidth * 2) * 2) / ((double) 3));
            para.height = needHeight;
            carImg.setLayoutParams(para);
        }
        //显示闪购价格
        fbPriceTv.setText(bean.getRapidSalePrice() + "万");
        //显示原来价格
        String flashbuy_oldprice = getResources().getString(R.string.flashbuy_oldprice);
        oldPriceTV.setText(String.format(flashbuy_oldprice, bean.getCarReferPrice()));
        //给原来价格加上删除线
        oldPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Builds the title from year, series and name, skipping empty parts. A year of "2016"
        // gives "2016款 " followed by the series and car name with no extra separator.
        String tempCarName = "";
        if (!TextUtils.isEmpty(bean.getYearType())) {
            //显示年款
            tempCarName += bean.getYearType() + "款 ";
        }
        if (!TextUtils.isEmpty(bean.getSerialName())) {
            //显示车系列
            tempCarName += bean.getSerialName();
        }
        if (!TextUtils.isEmpty(bean.getCarName())) {
            //显示车名称
            tempCarName += bean.getCarName();
        }
        carTitleTv.setText(tempCarName);
        carImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // The tag is read as a boolean. It is set to true in each of the four status
                    // branches below, and those are the only branches where the card is attached
                    // to a layout.
                    boolean tempIntent = (boolean) convertView.getTag();
                    if (tempIntent) {
                        //进入详情
                        Intent i = new Intent();
                        i.putExtra("CarSourceId", bean.getCarSourceId());
                        i.putExtra("fromPriceList", true);
                        i.setClass(getActivity(), FB_CarDetailActivity.class);
                        // Launched for a result so that a ClosePriceList_RESULT from the detail
                        // screen can close the host activity (see onActivityResult).
                        startActivityForResult(i, ToDetail_RequestCode);
                    }
                }
            }
        });
        // Has the same behaviour as the image click, so tapping either the picture or the button
        // opens the same detail screen.
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    boolean tempIntent = (boolean) convertView.getTag();
                    if (tempIntent) {
                        //进入详情
                        Intent i = new Intent();
                        i.putExtra("CarSourceId", bean.getCarSourceId());
                        i.putExtra("fromPriceList", true);
                        i.setClass(getActivity(), FB_CarDetailActivity.class);
                        startActivityForResult(i, ToDetail_RequestCode);
                    }
                }
            }
        });
        // The status is trimmed here but compared untrimmed in updateList. A value with
        // surrounding spaces is already left out there, so this method never sees it.
        String state = bean.getCarStatus().trim();//不为空
        // Statuses 1 and 2 both use the flashbuy_list_last2 text with the stock count, while
        // statuses 3 and 4 use flashbuy_list_last1.
        if (state.equals("1")) {//预告中
            //显示标题
            stateTitleTv.setText(R.string.flashbuy_list_state1);
            //显示状态说明
            statelastTv.setText(Tool.getForStringXml(mContext, R.string.flashbuy_list_last2, bean.getStockNum()));
            //显示背景颜色
            stateLayout.setBackgroundResource(R.drawable.fb_carlist_status_1);
            //显示按钮
            actionBtn.setText(R.string.flashbuy_list_btn1);
            //按钮背景
            actionBtn.setBackgroundResource(R.drawable.fb_carlist_bg);
            convertView.setTag(true);
            foreshowContentLayout.addView(convertView);//添加到预告中的布局
        } else if (state.equals("2")) {//降价提醒
            //显示标题
            stateTitleTv.setText(R.string.flashbuy_list_state2);
            //显示状态说明
            statelastTv.setText(Tool.getForStringXml(mContext, R.string.flashbuy_list_last2, bean.getStockNum()));
            //显示背景颜色
            stateLayout.setBackgroundResource(R.drawable.fb_carlist_status_2);
            //显示按钮
            actionBtn.setText(R.string.flashbuy_list_btn4);
            //按钮背景
            actionBtn.setBackgroundResource(R.drawable.fb_carlist_bg);
            convertView.setTag(true);
            proceedContentLayout.addView(convertView);//添加到正在进行中的布局
        } else if (state.equals("3")) {//降价中
            //显示标题
            stateTitleTv.setText(R.string.flashbuy_list_state3);
            //显示“仅剩%s台”,参数是剩余车的数量
            statelastTv.setText(Tool.getForStringXml(mContext, R.string.flashbuy_list_last1, bean.getStockNum()));
            //显示背景颜色
            stateLayout.setBackgroundResource(R.drawable.fb_carlist_status_3);
            //显示按钮
            actionBtn.setText(R.string.flashbuy_list_btn2);
            //按钮背景
            actionBtn.setBackgroundResource(R.drawable.fb_carlist_bg);
            convertView.setTag(true);
            proceedContentLayout.addView(convertView);//添加到正在进行中的布局
        } else if (state.equals("4")) {//售罄
            //显示标题
            stateTitleTv.setText(R.string.flashbuy_list_state4);
            //显示“仅剩%s台”,参数是剩余车的数量
            statelastTv.setText(Tool.getForStringXml(mContext, R.string.flashbuy_list_last1, bean.getStockNum()));
            //显示背景颜色
            stateLayout.setBackgroundResource(R.drawable.fb_carlist_status_1);
            //显示按钮
            actionBtn.setText(R.string.flashbuy_list_btn3);
            //按钮背景
            actionBtn.setBackgroundResource(R.drawable.fb_carlist_selloff_bg);
            convertView.setTag(true);
            proceedContentLayout.addView(convertView);//添加到正在进行中的布局
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result of ClosePriceList_RESULT from the detail screen closes the whole host
        // activity, not just this fragment.
        if (requestCode == ToDetail_RequestCode && resultCode == FB_CarDetailActivity.ClosePriceList_RESULT) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_cancel:
                //进行双击屏蔽
                if (!Tool.isFastDoubleClick()) {
                    ((FB_PriceListActivity) getMaiCheActivity()).close(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取闪购车列表
     */
    private void getFlashCarList() {
        //进行网络请求
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(
                getMaiCheActivity(),
                getListCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // Both requests send the city ID stored in preferences and the client version code as GET
        // parameters.
        values.put("cityId", PreferenceTool.get("CITY_ID"));
        values.put("clientVer", Tool.getVersionCode());//客户端版本
        // Runs once from initParam and again from onResume, so when the fragment is first shown,
        // two list requests go out one after the other.
        http.doSend("http://api.flashsale.example/User/Util/GetRapidSaleList", values,
                RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 获取闪购车列表是否存在
     */
    private void getIsExists() {
        //进行网络请求
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(
                getMaiCheActivity(),
                getActionCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("cityId", PreferenceTool.get("CITY_ID"));
        values.put("clientVer", Tool.getVersionCode());//客户端版本
        // The answer only sets the ad image's visibility through getActionCallBack; it does not
        // affect the list.
        http.doSend("http://api.flashsale.example/User/Util/IsExistsRapidSale", values,
                RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 定义获取闪购车列表回调函数
     */
    private RESTCallBack<JSONObject> getListCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                try {
                    // JSON.parseArray creates a new list, which replaces the old field value.
                    JSONArray array = responseInfo.getJSONArray("RapidSaleList");
                    rapiaSaleListBeanList = JSON.parseArray(array.toString(), RapiaSaleListBean.class);
                    Logger.i("http", rapiaSaleListBeanList.size() + "-----");
                    // The loop runs from the end so that removing an element does not shift the
                    // indexes still to be checked. For example, statuses [5,3,5] remove index 2,
                    // keep index 1, remove index 0, and leave [3].
                    for (int i = rapiaSaleListBeanList.size() - 1; i >= 0; i--) {
                        String tempStatus = rapiaSaleListBeanList.get(i).getCarStatus();
                        //去除状态为5的车辆
                        if ("5".equals(tempStatus)) {
                            rapiaSaleListBeanList.remove(i);
                        }
                    }
                    //更新闪购列表
                    updateList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null body shows a toast asking the user to reopen the page, and no list is
                // rebuilt.
                PopupUtil.showToast(getMaiCheActivity(), "获取闪购列表失败，请关闭页面后重试");
            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            Logger.e("getOrderCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps transfer progress onto 20–100 so the bar continues from the 20 set in onStart.
            // For example, 500 of 1000 bytes gives 500 × 80 / 1000 + 20 = 60.
            int p = (int) (current * 80 / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);//设置进度
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            // Exceptions from hiding the bar are caught and ignored, so a late callback on a view
            // that is no longer usable does not crash.
            try {
                pbTitle.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            try {
                // The server's error message is shown as-is, and any exception from the toast or
                // the bar is swallowed.
                Toast.makeText(getMaiCheActivity(), errorMsg, Toast.LENGTH_LONG).show();
                pbTitle.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    };

    /**
     * 定义获取是否存在回调函数
     */
    private RESTCallBack<JSONObject> getActionCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                try {
                    // Only the IsExists flag is read: true shows the ad image and false hides it.
                    boolean isExists = responseInfo.getBoolean("IsExists");
                    if (isExists) {
                        //存在就显示广告
                        adImg.setVisibility(View.VISIBLE);
                    } else {
                        //不存在就不显示广告
                        adImg.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            Logger.e("getActionCallBack", msg);
        }

        // This request does not drive the progress bar, so its progress and lifecycle callbacks
        // are left empty.
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Toast.makeText(getMaiCheActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onResume() {
        // Refetches on every resume, including the return from the detail screen, so stock and
        // status changes show without reopening the page.
        super.onResume();
        //刷新列表
        getFlashCarList();
    }
}
