package com.mivanix.maiche.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CacheSku2DemandBean;
import com.mivanix.maiche.bean.FinanceProductBean;
import com.mivanix.maiche.bean.GroupSaleBean;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.bean.SkuCarParamBean;
import com.mivanix.maiche.bean.SkuReputationBean;
import com.mivanix.maiche.bean.TopImgBean;
import com.mivanix.maiche.bean.TrendBean;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.SoundManger;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.ExpertAssessmentCarView;
import com.mivanix.maiche.view.ViewVideoShow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

@ViewContainer(useInitingDialog = false, useIoc = true)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");
    private TextView avgTime_textView;//找到优惠的时间
    private TextView price_textView;//报价or优惠金额
    private TextView submit_textView;//一口价 询底价 提交
    private String cityName;//城市
    private String favoriteId;//收藏的ID
    private List<FinanceProductBean> mFinanceProductBeanList;//金融产品列表
    // 分销内容
    private CacheSku2DemandBean cacheSku2DemandBean;
    private List<GroupSaleBean> groupSaleList;
    private List<RecommendBean> recommendList;
    private List<Map<String, String>> saleList;
    private List<TrendBean> trendList;//车价趋势的点

    private String carId;//车型的id
    private String serialAllSpell;//车系的spell
    private String serialId;//车系的id
    private String carName;//车名
    private String serialPhoto;//车系图片
    private String recommendTag;//推荐标志
    private String redirectURL;
    private String sourceTag;//sourceTag

    //sku统计信息
    private String certifiedDealer;//认证店铺个数

    //车系快照 box
    private String serialName;//车系名
    private String yearType;
    private String carGearbox;
    private String maxPrice;
    private String minPrice;
    private String exhaust;
    private String seatCount;
    private String isImported;//是否进口

    //请求网络的数据
    private String cityId;//城市id
    private String carDetail;//配置名
    private String carReferPrice;//指导价
    private float manufacturerPrice;//指导价 ManufacturerPrice
    private String imageCount;//图集
    private String carBuyingTipsUrl;//买车贴士
    private String giftInfoUrl;
    private String avgQuotation;//平均报价
    private String avgSafe;//平均节省
    private String avgTime;//平均优惠时间
    private String firstTitleStr;//tab报价信息
    private String secondTitleStr;
    private boolean hasDealer;

    //分享数据
    private String shareUrl;

    //位置监听
    private MyLocationListener myLocationListener = new MyLocationListener();

    //广告
    private String ad_imageUrl;//广告条
    private String ad_linkUrl;

    //车辆图片
    private ViewVideoShow viewVideoShow;

    //车辆专家评测
    private ExpertAssessmentCarView expertAssessmentCarView;

    //收藏
    @ViewComponent(id = R.id.favorite_img)
    private ImageView favoriteImg;//收藏图标
    private int favoriteNoIcon = R.drawable.icon_favorite_no_white;
    private int currentFavoriteIcon;

    private EPWebView currentWebView;

    private AutoHeightEPWebView buyflow_webView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            if ("1".equals(recommendTag)) {
                setResult(211);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        } else if (resultCode == RESULT_OK && requestCode != 5000) {
            if (requestCode == 1) {
                if (PreferenceTool.get("isLogin", false)) {
                    if (buyflow_webView.equals(currentWebView)) {
                        buyflow_webView.loadUrl(redirectURL);
                    } else {
                        buyflow_webView.refershByJs();
                    }
                }
            } else if (requestCode == 212) {
                String typeId = "16";
                loadGetCarRelatedContentData(typeId);
            }
        }
        if (requestCode == 210 && resultCode == 211) {
            if ("1".equals(recommendTag)) {
                setResult(211);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * sku统计信息
     */
    private void updateStatistics() {
        //首标题默认文案为：获取底价
        if (!TextUtils.isEmpty(firstTitleStr))
            submit_textView.setText(firstTitleStr);
        else
            submit_textView.setText("获取底价");
        //二标题处理
        if (!getRoundTrimFloat(avgTime, 0).equals("0") && !TextUtils.isEmpty(secondTitleStr)) {
            avgTime_textView.setText(secondTitleStr);
            avgTime_textView.setVisibility(View.VISIBLE);
        } else
            avgTime_textView.setVisibility(View.GONE);

        //线下经销商 处理
        if (certifiedDealer.equals("0")) {
            hasDealer = false;
            submit_textView.setText("有4S店通知我");
            avgTime_textView.setVisibility(View.VISIBLE);
            avgTime_textView.setText(cityName + "暂无4S店");
        } else {
            hasDealer = true;
        }

        //平均优惠信息
        if (!avgQuotation.equals("0") && !TextUtils.isEmpty(avgQuotation)) {//平均报价不为空且非0
            price_textView.setVisibility(View.VISIBLE);
            price_textView.setText("平均报价" + avgQuotation + "万");
        } else if (!avgSafe.equals("0") && !TextUtils.isEmpty(avgSafe)) {//平均节省不为空且非0
            price_textView.setVisibility(View.VISIBLE);
            price_textView.setText("平均节省" + avgSafe + "万");
        } else {//全为空或者为0 则不显示
            price_textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectedCar(String yearType, String carId, String carName, String carGearbox, String carReferPrice) {
        this.carId = carId;
        this.carName = carName;
        loadRemoteData();
        saveLocalOrder();
    }

    private void resolve(JSONObject json, boolean isLocalData) {
        try {
            // 车系、车型基本信息
            final JSONObject defaultObj = json.optJSONObject("Info16");
            if (defaultObj != null && defaultObj.length() > 0) {
                carId = defaultObj.optString("CarID", "0");
                carName = defaultObj.optString("CarName", "");
                carDetail = defaultObj.optString("CarDetail", "");
                serialName = defaultObj.optString("SerialShowName");
                serialPhoto = defaultObj.optString("SerialPhoto");//车系图片
                carReferPrice = defaultObj.optString("CarReferPrice", "");//指导价
                yearType = defaultObj.optString("YearType", "");//年份
                maxPrice = defaultObj.optString("MaxPrice", "");//最高价
                minPrice = defaultObj.optString("MinPrice", "");//最低价
                exhaust = defaultObj.optString("Exhaust", "");
                seatCount = defaultObj.optString("SeatCount", "");
                isImported = defaultObj.optString("IsImported", "");
                carGearbox = defaultObj.optString("CarGearbox", "");

                if (defaultObj.has("SerialId"))
                    serialId = defaultObj.optString("SerialId", "0");//车系id

                updateDefault();
            }
            // 统计信息
            JSONObject statisticsObj = json.optJSONObject("Info1");
            if (statisticsObj != null && statisticsObj.length() > 0) {
                avgTime = statisticsObj.optString("AvgTime", "0");
                certifiedDealer = statisticsObj.optString("CertifiedDealer", "0");
                imageCount = statisticsObj.optString("ImageCount", "0");
                firstTitleStr = statisticsObj.optString("FirstTitle", "");
                secondTitleStr = statisticsObj.optString("SecondTitle", "");
                carBuyingTipsUrl = statisticsObj.optString("CarBuyingTipsUrl", "");
                giftInfoUrl = statisticsObj.optString("GiftInfoUrl", "");

                avgQuotation = statisticsObj.optString("AvgQuotation", "");//平均报价
                avgSafe = statisticsObj.optString("AvgSafe", "");//平均节省

                updateStatistics();
                updateBuyflow();
            }
            //价格行情
            String trend = json.optString("Info2");
            if (trendList == null)
                trendList = new ArrayList<>();
            else
                trendList.clear();
            JSONArray array = null;
            if (!TextUtils.isEmpty(trend)) {
                try {
                    if (!TextUtils.isEmpty(trend))
                        array = new JSONArray(trend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String date = obj.optString("Date", "0000/0/0");
                    manufacturerPrice = (float) obj.optDouble("ManufacturerPrice", 0);//指导价
                    float marketPrice = (float) obj.optDouble("MarketPrice", 0);//经销价
                    float huimaichePrice = (float) obj.optDouble("HuimaichePrice", 0);
                    int manufacturerPrice_DrawTag = obj.optInt("ManufacturerPrice_DrawTag", 0);//指导价
                    int marketPrice_DrawTag = obj.optInt("MarketPrice_DrawTag", 0);//经销价
                    int huimaichePrice_DrawTag = obj.optInt("HuimaichePrice_DrawTag", 0);
                    //添加日期点到list
                    TrendBean t = new TrendBean();
                    t.setDate(sdf.parse(date));
                    t.setMarketPrice(marketPrice);
                    t.setHuimaichePrice(huimaichePrice);
                    t.setManufacturerPriceDrawTag(manufacturerPrice_DrawTag);
                    t.setMarketPriceDrawTag(marketPrice_DrawTag);
                    t.setHuimaichePriceDrawTag(huimaichePrice_DrawTag);
                    trendList.add(t);
                }
            }
            //价格行情说明
            String iconType = null;
            String text = null;
            String isNationData = null;
            JSONObject Info2Description = json.optJSONObject("Info2Description");
            if (Info2Description != null && Info2Description.length() > 0) {
                iconType = Info2Description.optString("Icon", "");
                text = Info2Description.optString("Text", "");
                isNationData = Info2Description.optString("IsNationData", "");
            }
            updateLineChart(new String[]{iconType, text, isNationData});

            //Info64
            JSONArray saleArray = json.optJSONArray("Info64");
            if (saleArray != null) {
                if (saleList == null)
                    saleList = new ArrayList<>();
                else
                    saleList.clear();
                for (int i = 0; i < saleArray.length(); i++) {
                    JSONObject obj = saleArray.getJSONObject(i);
                    String Text = obj.optString("Text");
                    String LinkUrl = obj.optString("LinkUrl");
                    Map<String, String> map = new HashMap<>();
                    map.put("Text", Text);
                    map.put("LinkUrl", LinkUrl);
                    saleList.add(map);
                }
            }
            updateSaleInfo();
            //分享数据
            if (json.has("Info512"))
                shareUrl = json.optString("Info512", "");
            //团购信息
            JSONArray groupSaleArray = json.optJSONArray("Info128");
            if (groupSaleArray != null) {
                if (groupSaleList == null)
                    groupSaleList = new ArrayList<>();
                else
                    groupSaleList.clear();
                Gson gson = new Gson();
                GroupSaleBean[] groupSaleBeanArr = gson.fromJson(groupSaleArray.toString(), GroupSaleBean[].class);
                List<GroupSaleBean> tempList = new ArrayList<>();
                Collections.addAll(tempList, groupSaleBeanArr);

                if (tempList != null)
                    groupSaleList.addAll(tempList);

                updateGroupSale();
            }
            // 分销内容
            cacheSku2DemandBean.setOfferTime(avgTime);
            if (json.has("Info1024")) {
                JSONArray Info1024 = json.optJSONArray("Info1024");
                if (Info1024 != null && Info1024.length() > 0) {
                    String[] strings = new String[Info1024.length()];
                    for (int i = 0; i < Info1024.length(); i++) {
                        strings[i] = Info1024.get(i).toString();
                    }
                    cacheSku2DemandBean.setSupportCities(strings);
                }
            }
            //广告条
            JSONObject adInfo = json.optJSONObject("Info2048");
            if (adInfo != null) {
                ad_imageUrl = adInfo.optString("ImageUrl", "");
                ad_linkUrl = adInfo.optString("LinkUrl", "");
            } else {
                ad_imageUrl = null;
                ad_linkUrl = null;
            }
            updateAdInfo();
            Gson gson = new Gson();
            List<TopImgBean> topImgList = null;
            List<SkuCarParamBean> carParamList = null;
            if (json.has("Info16384")) {
                JSONObject jsonObject = json.optJSONObject("Info16384");
                if (jsonObject.has("TopImgs")) {
                    topImgList = gson.fromJson(jsonObject.getJSONArray("TopImgs").toString(), new TypeToken<List<TopImgBean>>() {
                    }.getType());
                }
                if (jsonObject.has("CarParams")) {
                    carParamList = new ArrayList<>();
                    JSONArray carParams = jsonObject.getJSONArray("CarParams");
                    for (int i = 0; i < carParams.length(); i++) {
                        JSONObject object = carParams.getJSONObject(i);
                        SkuCarParamBean bean = new SkuCarParamBean();
                        bean.setName(object.optString("name"));
                        bean.setValue(object.optString("value"));
                        carParamList.add(bean);
                    }
                }
            }
            updateCarPics(topImgList);
            updateCarParams(carParamList);

            //车评
            SkuReputationBean reputationBean = null;
            if (json.has("Info32768")) {
                JSONObject Info32768 = json.optJSONObject("Info32768");
                if (Info32768 != null && Info32768.length() > 0) {
                    reputationBean = gson.fromJson(Info32768.toString(), SkuReputationBean.class);
                }
            }
            updateReputation(reputationBean);
            //车型推荐
            JSONArray recommendArray = json.optJSONArray("Info8");
            if (recommendArray != null) {
                if (recommendList == null)
                    recommendList = new ArrayList<>();
                else
                    recommendList.clear();
                for (int i = 0; i < recommendArray.length(); i++) {
                    JSONObject obj = recommendArray.getJSONObject(i);
                    String serialId = obj.optString("SerialId", "0");
                    String picUrl = obj.optString("PicUrl", "");
                    String serialName = obj.optString("SerialName", "");
                    String buyNum = obj.optString("BuyNum", "0");
                    String minPrice = obj.optString("MinPrice", "0");
                    RecommendBean r = new RecommendBean();
                    r.setSerialId(serialId);
                    r.setPicUrl(picUrl);
                    r.setSerialName(serialName);
                    r.setBuyNum(buyNum);
                    r.setMinPrice(minPrice);
                    recommendList.add(r);
                }
                updateRecommend();
            }
            // 分销时值得保存
            cacheSku2DemandBean.setSourceTag(sourceTag);
            // 导航栏
            assemblyNavigationBar();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载根据城市id不同的数据
     */
    public void loadRemoteData() {
        cacheSku2DemandBean = new CacheSku2DemandBean();
        if (mFinanceProductBeanList != null) {
            mFinanceProductBeanList.clear();
        }

        boolean isLogin = PreferenceTool.get("isLogin", false);
        String userId = isLogin ? PreferenceTool.get("UserId", "") : "0";
        String from = "0";
        String typeId = "52955";
        final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadCarInfoRemoteDataCallBack, JSONObject.class);
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        String tempSerialId = serialId;
        if (TextUtils.isEmpty(tempSerialId) || "0".equals(serialId)) {
            if (!TextUtils.isEmpty(serialAllSpell))
                tempSerialId = serialAllSpell;
            else
                tempSerialId = "0";
        }
        params.put("SerialId", tempSerialId);
        params.put("CarId", carId);
        params.put("From", from);
        params.put("UserId", userId);
        params.put("SourceTrackId", "1");
        params.put("TypeId", typeId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarInfo_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticalCollection.onActivityStart(this, getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (viewVideoShow != null)
                viewVideoShow.onStopAndRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatisticalCollection.onActivityEnd(this, getClass().getName());
        //在pause关掉声音
        if (expertAssessmentCarView != null)
            expertAssessmentCarView.stopPlayerButton();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (expertAssessmentCarView != null)
            expertAssessmentCarView.releasePlayerButton();

        SoundManger.setOnNetSoundIsPlaying(null);

        //反注册
        LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
        LocationTool.getInstantce(MaiCheApplication.mApp).stop();

        super.onDestroy();
    }

    /**
     * float类型四舍五入并去掉多余的小数
     *
     * @param value
     * @param newScale
     * @return
     */
    private String getRoundTrimFloat(String value, int newScale) {
        try {
            float f = Float.valueOf(value);
            f = new BigDecimal(f).setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
            if (f == 0.0f)
                value = "0";
            else if (f == (int) f)
                value = String.valueOf((int) f);
            else
                value = String.valueOf(f);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 加载收藏信息
     */
    private void loadFavoritesInfo() {
        final boolean isLogin = PreferenceTool.get("isLogin", false);
        currentFavoriteIcon = favoriteNoIcon;//默认未收藏状态
        favoriteImg.setImageResource(currentFavoriteIcon);
        //登陆状态
        if (isLogin) {
            loadCheckMyFavorites();
        }
    }

    //加载是否已收藏
    private void loadCheckMyFavorites() {
        if (!"0".equals(serialId)) {
            final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadCheckMyFavoritesCallBack);
            final LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("SerialId", serialId);
            params.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.CheckMyFavorites_URL, params, RESTHttp.HttpMethod.GET, true);
        }
    }

    private void loadAddMyFavorites() {
        if (!"0".equals(serialId)) {
            final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadAddMyFavoritesCallBack);
            final LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("SerialId", serialId);
            params.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.MY_FAVORITE_URL, params, RESTHttp.HttpMethod.PUT, true);
        }
    }

    private void loadDeleteMyFavorites() {
        final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadDeleteMyFavoritesCallBack);
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Id", favoriteId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.MY_FAVORITE_URL, params, RESTHttp.HttpMethod.DELETE, true);
    }

    private void loadGetSkuAdviser() {
        final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadGetSkuAdviserCallBack, JSONObject.class);
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        final boolean isLogin = PreferenceTool.get("isLogin", false);
        String userId = isLogin ? PreferenceTool.get("UserId", "") : "0";
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("SerialId", serialId);
        params.put("UserId", userId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_SKU_ADVISER_URL, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * 汽车相关内容
     */
    private void loadGetCarRelatedContentData(String typeId) {
        final RESTHttp<JSONObject> http = new RESTHttp<>(this, loadGetCarRelatedContentDataCallBack);
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("SerialId", serialId);
        params.put("MachineCode", DeviceUtil.getPhoneImei(NewCarDetailActivity.this));
        params.put("TypeId", typeId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarRelatedContent_URL, params, RESTHttp.HttpMethod.GET, false);
    }
}
