/*
 * Builds a car-use home screen for one city, showing weather, plate-number limits,
 * traffic-violation cards, lottery cards, tool templates and knowledge articles. On start it reads
 * the chosen city, shows a same-day cached response, then requests fresh data from the server.
 * Both the cache path and the network path feed the same JSON into resolve, which rebuilds every
 * section. An MD5 of the last applied JSON is kept so that a server reply identical to what is
 * shown is neither parsed nor cached again. City picks, pull-to-refresh and EventBus login, logout
 * and reload events each start a new request.
 */
package com.mivanix.maiche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CityPageActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.SkillAllListActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.KnowledgeItemBean;
import com.mivanix.maiche.bean.LotteryBean;
import com.mivanix.maiche.bean.TrafficViolationBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.template.TemplateFactry;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.HuimaicheHeaderLayout;
import com.mivanix.maiche.view.LotteryView;
import com.mivanix.maiche.view.TrafficViolationView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 用车首页
 */
@ViewContainer(useIoc = true)
public class UseCarFragment extends BaseMaiCheFragment {

    /**
     * Marked as a click source, so taps reach onClick, which finishes the hosting activity.
     */
    @ViewComponent(id = R.id.btn_cancel, clickEventSource = true)
    private ImageView btnCancel;

    /**
     * Shows the current city name; tapping it opens the city picker for a result.
     */
    @ViewComponent(clickEventSource = true)
    private TextView city_button;

    /**
     * Request code that onActivityResult matches to recognise the city picker's reply.
     */
    private static final int REQUSET_USERCAR = 2024;

    /**
     * Its refresh listener calls onDataRefresh; the request callbacks close the refresh header
     * again.
     */
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Cleared and refilled with tool templates on every resolve.
     */
    private LinearLayout view_template_parentcontainner;
    private SimpleDraweeView img_weather;
    private TextView tv_temperature;
    private TextView tv_advice;
    private TextView tv_limitnums;
    private LinearLayout layout_limitnums;
    private LinearLayout layout_usercar_skill;
    @ViewComponent(clickEventSource = true)
    private LinearLayout lv_usercar_skill;
    @ViewComponent(clickEventSource = true)
    private TextView tv_usercar_skill_viewall;
    private View layout_usercar_skill_no;
    private View line_weather;
    private TrafficViolationView view_trafficviolation;      // 违章卡片
    private LotteryView view_lottery;      // 摇号卡片

    /**
     * Current city id; it is part of the cache key and the request parameters, and the request
     * wrapper compares against it to drop replies for a city no longer selected.
     */
    private String cityId;
    private CityDictImpl cityDictImpl;

    /**
     * Stays null when the city dictionary has no entry, which initView reports with a toast.
     */
    private CityDictBean defaultCity;

    /**
     * Reused across resolves: cleared and refilled when the reply has a TrafficViolation array,
     * replaced by an empty list when it does not.
     */
    private List<TrafficViolationBean> violationList;

    /**
     * Set by the section-reload event; a value of 1 makes the next resolve move the violation card
     * to its first item and reset this back to 0.
     */
    private int currentTrafficviolationId = 0;

    /**
     * MD5 of the JSON text last applied from cache or network; a reply with the same hash is
     * skipped.
     */
    private String cacheMd5;
    /**
     * Read from preferences in onCreateView and updated by the login and logout events.
     */
    private boolean isLogin = false;  // 没登录


    @Override
    public void setPageInfo() {

    }

    /**
     * initView must run first because it sets cityId, which both the cache key and the request
     * need; the cache is applied before the request so the screen has content while waiting.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        loadCacheData();
        loadRemoteData(63);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Pulling down reloads the city and data through onDataRefresh.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                onDataRefresh();//刷新模板列表
            }
        });

        // Replaces the default pull header with one that plays the animated car drawable.
        HuimaicheHeaderLayout huimaicheHeaderLayout = new HuimaicheHeaderLayout(getMaiCheActivity());
        huimaicheHeaderLayout.setDrawable(getResources().getDrawable(R.drawable.anim_car_white));
        pullToRefreshScrollView.setHeaderLayout(huimaicheHeaderLayout);

        // Index 0 holds the city id and index 1 the display name.
        String[] cityInfo = Tool.getUserCarCityInfo();
        cityId = cityInfo[0];//cityID
        //当前城市
        city_button.setText(cityInfo[1]);

        cityDictImpl = CityDictImpl.getInstance(getMaiCheActivity());
        // 之前选中的标签，默认查询城市
        defaultCity = cityDictImpl.getDefaultQueryViolation(cityId);
        // A missing city only shows a toast; setup continues with the same cityId.
        if (null == defaultCity) {
            PopupUtil.showToast(getMaiCheActivity(), "城市数据更新失败，请重新启动软件！");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the subscriber methods below receive
        // events for the whole fragment lifetime.
        EventBus.getDefault().register(this);//注册

        isLogin = PreferenceTool.get("isLogin", false);

        View view = inflater.inflate(R.layout.fragment_usecar, container, false);


        return view;
    }


    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored so the same screen is not opened twice.
        if (!Tool.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    getMaiCheActivity().finish();
                    break;

                case R.id.city_button:
                    //用车-选择城市-点击
                    StatisticalCollection.onEvent(getMaiCheActivity(), "UseCar-SelectCity-click", null, CalnenixDC.WTEventType.Click, "UseCarFragment");

                    Intent intent = new Intent(getMaiCheActivity(), CityPageActivity.class);
                    // The current city id goes out under "checkCityId", the same key
                    // onActivityResult reads back from the result.
                    intent.putExtra("type", 0);
                    intent.putExtra("checkCityId", cityId);
                    startActivityForResult(intent, REQUSET_USERCAR);
                    break;

                case R.id.tv_usercar_skill_viewall:
                    //用车-技能-点击-更多
                    StatisticalCollection.onEvent(getMaiCheActivity(), "UseCar-Skill-click-More", null, CalnenixDC.WTEventType.Click, "UseCarFragment");

                    Intent skillViewAllIntent = new Intent(getMaiCheActivity(), SkillAllListActivity.class);
                    startActivity(skillViewAllIntent);
                    break;

            }
        }
    }

    /**
     * 加载本地缓存数据
     */
    private void loadCacheData() {
        // The key [URL, cityId, userId] matches the one written in the network success callback,
        // so cache entries are separated per city and user.
        String userId = PreferenceTool.get("UserId");
        String[] keys = new String[]{URLs.GetUseCarInfo_URL, cityId, userId};
        HashMap<String, Object> map = CacheUtil.getCache(MaiCheApplication.mApp, keys, new HashMap<String, Object>().getClass());
        if (map != null) {
            Date now = new Date();
            Date cacheDate = (Date) map.get("date");
            // The cache counts only on the same local calendar day: cached at 23:50 and read at
            // 00:10 the next day fails the day check and the entry is deleted in the else branch,
            // as it also is when no date was stored.
            if (cacheDate != null && now.getYear() == cacheDate.getYear() && now.getMonth() == cacheDate.getMonth() && now.getDate() == cacheDate.getDate()) {

                String jsonResult = (String) map.get("data");

                if (!TextUtils.isEmpty(jsonResult)) {

                    JSONObject json = null;
                    try {
                        json = new JSONObject(jsonResult);
                        resolve(json);
                        // The hash is taken from the same string the cache stored, which was
                        // itself json.toString(), so an unchanged server reply hashes to the same
                        // value.
                        cacheMd5 = SecurityUtil.md5(jsonResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                CacheUtil.deleteCache(MaiCheApplication.mApp, keys, new HashMap<String, Object>().getClass());
            }
        }
    }

    /**
     * 远程数据加载回调
     */
    private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            String md5 = null;
            try {
                md5 = SecurityUtil.md5(json.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Parses and caches when hashing failed (md5 null) or the hash differs; for example,
            // cache text hashed to H at startup and a network reply also hashing to H leaves the
            // screen untouched.
            if (!(md5 != null && md5.equals(cacheMd5))) {

                resolve(json);

                String userId = PreferenceTool.get("UserId");
                String[] keys = new String[]{URLs.GetUseCarInfo_URL, cityId, userId};

                Date cacheDate = new Date();
                String jsonResult = json.toString();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("date", cacheDate);
                map.put("data", jsonResult);
                CacheUtil.newCache(MaiCheApplication.mApp, keys, map);

                // cacheMd5 is only replaced when a hash was actually computed.
                if (!TextUtils.isEmpty(md5)) {
                    cacheMd5 = md5;
                }
            }
            // Success closes the refresh header at once, whereas the error and stop paths close it
            // after a one-second delay.
            pullToRefreshScrollView.onRefreshComplete();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("UseCarFragment.loadRemoteDataCallBack.onFailure", msg);

            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));

            postDoRefreshComplete();
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("UseCarFragment.loadRemoteDataCallBack.onResultError", errorMsg);

            PopupUtil.showToast(getMaiCheActivity(), errorMsg);

            postDoRefreshComplete();
        }

        @Override
        public void onStopped() {
            // A stopped request also closes the refresh header so it does not stay spinning.
            super.onStopped();
            postDoRefreshComplete();
        }
    };

    /**
     * 解析数据
     *
     * @param json
     */
    private void resolve(JSONObject json) {

        // 天气信息
        JSONObject weatherObj = json.optJSONObject("Weather");
        // A missing or empty Weather object skips this whole block, leaving the previous weather
        // views as they were.
        if (null != weatherObj && weatherObj.length() > 0) {

            // 这个也是天气状态
            String ImageUrl = weatherObj.optString("ImageUrl", "");
            String MaxAirTemperature = weatherObj.optString("MaxAirTemperature", "");
            String MinAirTemperature = weatherObj.optString("MinAirTemperature", "");
            String Description = weatherObj.optString("Description", "");


            // With both values present, for example min "12" and max "20", the text reads "12 ~
            // 20"; either value empty shows "N/A".
            if (TextUtils.isEmpty(MinAirTemperature) || TextUtils.isEmpty(MaxAirTemperature)) {
                tv_temperature.setText("N/A");
            } else {
                if ("N".equals(MinAirTemperature) && "A".equals(MaxAirTemperature)) {
                    tv_temperature.setText(MinAirTemperature + "/" + MaxAirTemperature);
                } else {
                    tv_temperature.setText(MinAirTemperature + " ~ " + MaxAirTemperature);
                }
            }
            tv_advice.setText(Description);

            if (!TextUtils.isEmpty(ImageUrl)) {
                BitmapHelp.display(img_weather, ImageUrl);
            } else {

                // The cast requires the weather image to sit in a RelativeLayout; setMargins takes
                // pixels, so the 56 offset is not density-scaled.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_weather.getLayoutParams();

                layoutParams.setMargins(56, 0, 0, 0);
                img_weather.setLayoutParams(layoutParams);
                img_weather.setBackgroundResource(R.drawable.weather_default);
            }
        }


        // 4 显示限号周期(不存在key则无限号周期)
        if (json.has("LimitNumber")) {
            // A missing key and an empty value both hide the limit row and its separator line.
            String LimitNumber = json.optString("LimitNumber", "");
            json.optJSONObject("LimitNumber");

            if (TextUtils.isEmpty(LimitNumber)) {
                tv_limitnums.setText("");
                line_weather.setVisibility(View.GONE);
                layout_limitnums.setVisibility(View.GONE);
            } else {
                tv_limitnums.setText(LimitNumber);
                line_weather.setVisibility(View.VISIBLE);
                layout_limitnums.setVisibility(View.VISIBLE);
            }
        } else {
            tv_limitnums.setText("");
            line_weather.setVisibility(View.GONE);
            layout_limitnums.setVisibility(View.GONE);
        }


        // 3 设置上面的显示的违章数据(空数据，不显示不显示卡片)
        JSONArray trafficViolationArray = json.optJSONArray("TrafficViolation");
        // Beans are built field by field; getJSONObject throws when an element lacks "Parameters",
        // and because the try wraps the whole loop, that stops parsing and keeps only the beans
        // already added.
        if (null != trafficViolationArray) {

            if (null == violationList) {
                violationList = new ArrayList<TrafficViolationBean>();
            }
            violationList.clear();

            JSONObject json1;

            // 违章
            try {
                for (int i = 0; i < trafficViolationArray.length(); i++) {
                    json1 = trafficViolationArray.getJSONObject(i);

                    String TrafficViolationId = json1.optString("TrafficViolationId", "");
                    String CityId = json1.optString("CityId", "");
                    String PlateNumber = json1.optString("PlateNumber", "");
                    String SerialId = json1.optString("SerialId", "");

                    String SerialPhoto = json1.optString("SerialPhoto", "");
                    String SerialShowName = json1.optString("SerialShowName", "");
                    String TotalDemeritPoints = json1.optString("TotalDemeritPoints", "");
                    String TotalFineAmount = json1.optString("TotalFineAmount", "");
                    String UntreatedViolationCount = json1.optString("UntreatedViolationCount", "");

                    JSONObject Parameters = json1.getJSONObject("Parameters");

                    TrafficViolationBean trafficViolationBean = new TrafficViolationBean();
                    trafficViolationBean.setTrafficViolationId(TrafficViolationId);
                    trafficViolationBean.setCityId(CityId);
                    trafficViolationBean.setPlateNumber(PlateNumber);
                    trafficViolationBean.setSerialId(SerialId);
                    trafficViolationBean.setSerialPhoto(SerialPhoto);
                    trafficViolationBean.setSerialShowName(SerialShowName);
                    trafficViolationBean.setTotalDemeritPoints(TotalDemeritPoints);
                    trafficViolationBean.setTotalFineAmount(TotalFineAmount);
                    trafficViolationBean.setUntreatedViolationCount(UntreatedViolationCount);
                    trafficViolationBean.setParameters(Parameters);

                    violationList.add(trafficViolationBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            violationList = new ArrayList<TrafficViolationBean>();
        }

        // 按照违章编号降序排序
        Collections.sort(violationList, new Comparator<TrafficViolationBean>() {
            @Override
            public int compare(TrafficViolationBean bean0, TrafficViolationBean bean1) {
                String trafficViolationId0 = bean0.getTrafficViolationId();
                String trafficViolationId1 = bean1.getTrafficViolationId();
                return trafficViolationId1.compareTo(trafficViolationId0);
            }
        });

        view_trafficviolation.setData(violationList);
        // Runs after setData so the jump to the first card applies to the new list.
        if (currentTrafficviolationId == 1) {
            view_trafficviolation.setCurrentItem(0);
            currentTrafficviolationId = 0;
        }

        // 摇号
        JSONArray lotteryArray = json.optJSONArray("Lottery");
        // Gson maps the array straight to LotteryBean objects; a missing array passes an empty
        // list so the lottery view is still reset.
        List<LotteryBean> lotteryList = new ArrayList<LotteryBean>();
        if (null != lotteryArray) {
            Collections.addAll(lotteryList, new Gson().fromJson(lotteryArray.toString(), LotteryBean[].class));
        }
        view_lottery.setData(lotteryList);

        // 5 显示省市选择的工具集合
        // "Tools":[]
        JSONArray toolsJSONArray = json.optJSONArray("Tools");

        // Old templates are removed first so repeated resolves do not stack duplicates; the
        // divider is a 24dp strip in the table background colour handed to the template factory.
        view_template_parentcontainner.removeAllViews();

        if (toolsJSONArray != null) {

            View dividerView = new View(getMaiCheActivity());
            dividerView.setBackgroundColor(getMaiCheActivity().getResources().getColor(R.color.tableBg));
            int height = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_24dp);
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

            TemplateFactry.setAllTemplates(getMaiCheActivity(), toolsJSONArray, view_template_parentcontainner, dividerView);
        }

        // 最下面的显示工具的模板id
        LinearLayout item_template2_layout = (LinearLayout) findViewById(R.id.item_template2_layout);
        // The skill section gets a 24dp top margin only when the templates just added include a
        // view with id item_template2_layout, so this lookup has to come after the templates are
        // built.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_usercar_skill.getLayoutParams();
        if (null != item_template2_layout) {
            params.topMargin = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_24dp);
        } else {
            params.topMargin = 0;
        }

        layout_usercar_skill.setLayoutParams(params);


        // 6 显示的数据，技巧集合
        JSONArray knowledgeJSONArray = json.optJSONArray("Knowledge");

        // The skill list is rebuilt from scratch; a missing or empty Knowledge array hides it and
        // shows the empty-state view.
        lv_usercar_skill.removeAllViews();

        if (knowledgeJSONArray != null && knowledgeJSONArray.length() > 0) {

            layout_usercar_skill.setVisibility(View.VISIBLE);
            layout_usercar_skill_no.setVisibility(View.GONE);

            for (int i = 0; i < knowledgeJSONArray.length(); i++) {
                // The try sits inside the loop, so an item missing any of the five required keys
                // is skipped while the rest are still shown.
                try {
                    JSONObject jsonObject = knowledgeJSONArray.getJSONObject(i);

                    KnowledgeItemBean bean = new KnowledgeItemBean();


                    bean.setImageUrl(jsonObject.getString("ImageUrl"));
                    bean.setTitle(jsonObject.getString("Title"));
                    bean.setPublishTime(jsonObject.getString("PublishTime"));
                    bean.setLinkUrl(jsonObject.getString("LinkUrl"));
                    bean.setSummary(jsonObject.getString("Summary"));

                    // 加载视图

                    View view = LayoutInflater.from(getMaiCheActivity()).inflate(R.layout.item_knowledge_list, null);

                    SimpleDraweeView knowledgeImg = (SimpleDraweeView) view.findViewById(R.id.item_knowledge_img);
                    TextView knowledgeTitleTv = (TextView) view.findViewById(R.id.item_knowledge_title);
                    TextView knowledgeSpTv = (TextView) view.findViewById(R.id.item_knowledge_sp);

                    BitmapHelp.display(knowledgeImg, bean.getImageUrl());
                    knowledgeImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

                    knowledgeTitleTv.setText(bean.getTitle());
                    // The publish time is converted from "yyyy-MM-dd HH:mm" to "yyyy-MM-dd",
                    // dropping the time of day.
                    knowledgeSpTv.setText(DateTimeUtil.formatTimeStr(bean.getPublishTime(), "yyyy-MM-dd HH:mm", "yyyy-MM-dd"));

                    view.findViewById(R.id.item_knowledge_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 用车-技能点击
                            StatisticalCollection.onEvent(getMaiCheActivity(), "UseCar-Skill-click", null, CalnenixDC.WTEventType.Click, "UseCarFragment");

                            Intent intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
                            intent.putExtra("url", bean.getLinkUrl()); // 技能详细页面
                            getMaiCheActivity().startActivity(intent);
                        }
                    });

                    lv_usercar_skill.addView(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            layout_usercar_skill.setVisibility(View.GONE);
            layout_usercar_skill_no.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载远程数据
     */
    private void loadRemoteData(int typeId) {

        // Each call builds a new request whose callback passes on to the shared one. A response is
        // applied only while cityId still matches the city it was requested for.
        final String requestCityId = cityId;
        // Failure and stop are forwarded whatever the city, so the refresh header still closes for
        // replies that success filtering drops.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), new RESTCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (TextUtils.equals(requestCityId, cityId)) {
                    loadRemoteDataCallBack.onSuccess(json);
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                loadRemoteDataCallBack.onFailure(error, msg);
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
                loadRemoteDataCallBack.onResultError(errorCode, errorMsg);
            }

            @Override
            public void onStopped() {
                super.onStopped();
                loadRemoteDataCallBack.onStopped();
            }
        });
        // LinkedHashMap keeps the parameters in insertion order: CityId, TypeId, ClientVer.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("CityId", cityId);
        map.put("TypeId", typeId + "");
        map.put("ClientVer", Tool.getVersionCode());

        http.doSend(URLs.GetUseCarInfo_URL, map, RESTHttp.HttpMethod.GET, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply to the city picker is handled: the new city is shown, saved to
        // preferences, written to disk and reloaded from the network only, with no cache read.
        if (resultCode == getMaiCheActivity().RESULT_OK && requestCode == REQUSET_USERCAR) {
            cityId = data.getStringExtra("checkCityId");
            defaultCity = cityDictImpl.getCityDictByCityId(cityId);
            city_button.setText(defaultCity.getCityName());
            // 保存城市信息
            PreferenceTool.put("USERCAR_CITY_ID", cityId);
            PreferenceTool.put("USERCAR_CITY_NAME", defaultCity.getCityName());
            // 同步到硬盘
            PreferenceTool.commit();

            // 重新加载视图数据
            loadRemoteData(63);
        }
    }

    /**
     * Re-reads the city from Tool rather than from the field before requesting, so the header text
     * and cityId match the saved choice.
     */
    public void onDataRefresh() {
        String[] cityInfo = Tool.getUserCarCityInfo();
        cityId = cityInfo[0];//cityID
        //当前城市
        city_button.setText(cityInfo[1]);

        loadRemoteData(63);
    }

    /**
     * 刷新事件完成
     */
    private void postDoRefreshComplete() {
        // Waits 1000 ms before closing the header so the refresh animation remains visible briefly
        // on errors.
        pullToRefreshScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshScrollView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the requested card flag, then reloads; a reply dropped for a changed city leaves the
     * flag set until the next applied reply.
     */
    @Subscriber(tag = "loadUseCarSectionData_EventTag")
    public void onLoadUseCarSectionData(int trafficviolationId) {
        this.currentTrafficviolationId = trafficviolationId;
        loadRemoteData(63);
    }

    /**
     * Login reloads with type 63, the same as the other reloads, while logout below reloads with
     * type 1.
     */
    @Subscriber(tag = "login_EventTag")
    private void onLoginSub(String str) {
        isLogin = true;
        loadRemoteData(63);
    }


    @Subscriber(tag = "logout_EventTag")
    private void onLogoutSub(String str) {
        isLogin = false;
        loadRemoteData(1);
    }


}
