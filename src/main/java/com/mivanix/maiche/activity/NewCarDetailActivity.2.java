package com.mivanix.maiche.activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CacheSku2DemandBean;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.bean.ExpertAssessmentCarAudioBean;
import com.mivanix.maiche.bean.ExpertAssessmentCarTextBean;
import com.mivanix.maiche.bean.FinanceProductBean;
import com.mivanix.maiche.bean.RecommendArticleBean;
import com.mivanix.maiche.bean.SkuVideoItemBean;
import com.mivanix.maiche.bean.UserCommentBean;
import com.mivanix.maiche.fragment.SkuDetailFragment;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.view.CCPhoneView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新车详情页
 */
@ViewContainer(useInitingDialog = false, useIoc = true)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener,
        OnSelectCarResultCallBack, FinanceProductDialogListener{

    @ViewComponent(clickEventSource = true)
    private LinearLayout sku_loan_v4_layout;
    private View sku_loan_v4_line;

    //在线咨询
    @ViewComponent(clickEventSource = true, id = R.id.online_counselor_layout)
    private RelativeLayout onlineCounselorLayout;
    @ViewComponent(id = R.id.sku_price_notify_btn)
    private ImageView skuPriceNotifyBtn;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout notify2_layout;
    private TextView notifyTip_textView;


    private CCPhoneView ccPhoneView;

    /**
     * This is compared as a plain string against each entry of the online consultant city config.
     */
    private String cityId;//城市Id

    private CacheSku2DemandBean cacheSku2DemandBean;

    private String moneyAmount;

    /**
     * This stays null until the dealer list request succeeds.
     */
    private DealerBean[] DealerBeans;

    private String imTo;
    private String imHeadUrl;
    private String imUserName;

    /**
     * 首次显示这逻辑
     */
    private boolean isFirstShowSubsLayout = true;

    private List<FinanceProductBean> mFinanceProductBeanList;

    /**
     * These flags hold whether each content section was non-empty in the last response that
     * carried its key. They are compared against the new data to decide whether the navigation bar
     * needs rebuilding.
     */
    private  boolean hasCommentaries = false;
    private  boolean hasVideo = false;
    private  boolean hasArticle = false ;
    private  boolean hasUserComment = false;

    private RESTCallBack<JSONObject> loadGetSkuAdviserCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject info) {
            Logger.d(NewCarDetailActivity.class.getName(), "获取在线顾问responseInfo==" + info);

            String onlineConsultantCities = ConfigUtil.getConfig(MaiCheApplication.mApp, "onlineconsultantcities", OrderImpl.getInstance(NewCarDetailActivity.this).getConfigDao());

            // The layout starts hidden. It becomes visible only when cityId appears in the
            // configured city list and the response carries a non-empty Id.
            onlineCounselorLayout.setVisibility(View.GONE);
            //服务端返回在线咨询存在则显示在线咨询和打电话，否则显示拨打电话
            if (!TextUtils.isEmpty(onlineConsultantCities)) {
                String[] onlineCities = onlineConsultantCities.split(",");
                // The config value is split on commas and each part is compared exactly, with no
                // trimming. For example, "201,301" matches cityId "301", but "201, 301" does not.
                for (String s : onlineCities) {//以防有可能配置多个城市以","隔开
                    if (s.equals(cityId)) {
                        // With a null or empty response, ccPhoneView is not told either way, and
                        // the layout stays hidden.
                        if ( info!= null && info.length() > 0) {
                            imTo = info.optString("Id", "");
                            imHeadUrl = info.optString("HeadPortrait", "");
                            imUserName = info.optString("Name", "");
                            if (!TextUtils.isEmpty(imTo)) {
                                onlineCounselorLayout.setVisibility(View.VISIBLE);
                                //存储顾问信息
                                IMHelper.saveUserImg(imTo, imUserName, imHeadUrl);
                                ccPhoneView.isShowOnline(true);
                            } else {
                                ccPhoneView.isShowOnline(false);
                            }
                        }

                        // Only the first matching city is handled. Any duplicates later in the
                        // list are ignored.
                        break;
                    }
                }
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            // A network failure turns the online option off in the phone view, the same as an
            // error result does.
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
            Logger.d(NewCarDetailActivity.class.getName(), "获取在线顾问msg" + msg);
            ccPhoneView.isShowOnline(false);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
            Logger.d(NewCarDetailActivity.class.getName(), "获取在线顾问errorMsg" + errorMsg);
            ccPhoneView.isShowOnline(false);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };


    /**
     * 获取专家评车、购车分享、视频、用户评价的callback.
     */
    private RESTCallBack<JSONObject> loadGetCarRelatedContentDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // A JSONException from any getJSONArray or getJSONObject below stops the remaining
            // sections from being processed. The navigation bar is then not rebuilt, even for
            // sections already updated.
            try {

                if (responseInfo != null) {

                    // The navigation bar is rebuilt only when a section changes between empty and
                    // non-empty compared with the previous response. If every section keeps its
                    // state, the existing bar stays. For example, comments present before and now
                    // an empty list sets this flag, while two responses that both have a video do
                    // not.
                    boolean isNeedNavigationBar = false;

                    // 专家点评、语音点评
                    Gson gson = new Gson();
                    // If neither key is present, this section and its flag are left as they were,
                    // so an omitted key never removes the section.
                    if (responseInfo.has("Commentaries") || responseInfo.has("Audios")) {

                        List<ExpertAssessmentCarTextBean> commentariesList = null;
                        if(responseInfo.has("Commentaries")){
                            JSONArray array = responseInfo.getJSONArray("Commentaries");
                            commentariesList = gson.fromJson(array.toString(), new TypeToken<List<ExpertAssessmentCarTextBean>>() {
                            }.getType());
                        }

                        List<ExpertAssessmentCarAudioBean> audiosList = null;
                        if(responseInfo.has("Audios")){
                            JSONArray array = responseInfo.getJSONArray("Audios");
                            audiosList = gson.fromJson(array.toString(), new TypeToken<List<ExpertAssessmentCarAudioBean>>() {
                            }.getType());
                        }

                        updateExpertAssessmentCar(commentariesList, audiosList);

                        // Null and empty lists count the same. The section is absent only when
                        // both the text list and the audio list have no items.
                        if((commentariesList == null || commentariesList.isEmpty()) && (audiosList == null || audiosList.isEmpty())){

                            if(hasCommentaries){
                                isNeedNavigationBar = true;
                            }

                            hasCommentaries = false;
                        }else{

                            if(!hasCommentaries){
                                isNeedNavigationBar = true;
                            }

                            hasCommentaries = true;
                        }

                    }

                    //视频
                    if (responseInfo.has("Video")) {
                        SkuVideoItemBean skuVideoItemBean = null;
                        JSONArray array = responseInfo.getJSONArray("Video");
                        List<SkuVideoItemBean> videoList = gson.fromJson(array.toString(), new TypeToken<List<SkuVideoItemBean>>() {
                        }.getType());
                        if(videoList != null && !videoList.isEmpty()){
                            // Only the first video is shown. An empty or missing list passes null
                            // to updateVideo.
                            skuVideoItemBean = videoList.get(0);
                        }

                        updateVideo(skuVideoItemBean);

                        if(skuVideoItemBean != null){

                            if(!hasVideo){
                                isNeedNavigationBar = true;
                            }

                            hasVideo = true;
                        }else{

                            if(hasVideo){
                                isNeedNavigationBar = true;
                            }

                            hasVideo = false;
                        }

                    }

                    //购车分享
                    if (responseInfo.has("RecommendArticles")) {

                        List<RecommendArticleBean> articleList = null;
                        JSONObject jsonObject = responseInfo.getJSONObject("RecommendArticles");
                        // optString returns an empty string when LinkUrl is missing, so
                        // updateBuyShare never receives null here.
                        String allArticlesLinkUrl = jsonObject.optString("LinkUrl");
                        if(jsonObject.has("Articles")){
                            articleList = gson.fromJson(jsonObject.getJSONArray("Articles").toString(), new TypeToken<List<RecommendArticleBean>>() {
                            }.getType());
                        }


                        updateBuyShare(articleList, allArticlesLinkUrl);


                        if (articleList == null || articleList.isEmpty()) {

                            if(hasArticle){
                                isNeedNavigationBar = true;
                            }

                            hasArticle = false;
                        } else {

                            if(!hasArticle){
                                isNeedNavigationBar = true;
                            }

                            hasArticle = true;
                        }


                    }

                    //用户评价
                    if (responseInfo.has("UserComment")) {

                        List<UserCommentBean> userCommentBeanList = null;
                        JSONObject jsonObject = responseInfo.getJSONObject("UserComment");
                        // TotalCount is read as a string, which is an empty string when the key is
                        // missing, and is passed through unparsed.
                        String totalCountStr = jsonObject.optString("TotalCount");
                        if(jsonObject.has("Comments")){
                            userCommentBeanList = gson.fromJson(jsonObject.getJSONArray("Comments").toString(), new TypeToken<List<UserCommentBean>>() {
                            }.getType());
                        }

                        updateUserEvaluation(userCommentBeanList, totalCountStr);


                        if (userCommentBeanList == null || userCommentBeanList.isEmpty()) {

                            if(hasUserComment){
                                isNeedNavigationBar = true;
                            }

                            hasUserComment = false;
                        } else {

                            if(!hasUserComment){
                                isNeedNavigationBar = true;
                            }

                            hasUserComment = true;
                        }
                    }

                    //需要重新组装顶部导航栏
                    if(isNeedNavigationBar){
                        assemblyNavigationBar();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadGetCarRelatedContentDataCallBack.onFailure", msg);
            PopupUtil.showToast(NewCarDetailActivity.this, msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadGetCarRelatedContentDataCallBack.onResultError", errorMsg);
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
        }
    };

    /**
     * 获取承诺底价
     */
    private RESTCallBack<JSONObject> loadPromiseLowPriceCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject payInfoObj) {
            Logger.d(NewCarDetailActivity.class.getName(), "获取承诺底价responseInfo==" + payInfoObj);
            if (payInfoObj != null && payInfoObj.length() > 0) {
                // A missing MoneyAmount becomes "-1". That value is stored on the cached demand
                // bean before both views are updated.
                moneyAmount = payInfoObj.optString("MoneyAmount", "-1");
                cacheSku2DemandBean.setDownPayment(moneyAmount);

                updatePaymentAndDealers();
                updatePayInfo();
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
            Logger.d(NewCarDetailActivity.class.getName(), "获取承诺底价msg" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
            Logger.d(NewCarDetailActivity.class.getName(), "获取承诺底价errorMsg" + errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    /**
     * 通过车款ID获取经销商集合
     */
    private RESTCallBack<DealerBean[]> loadDealerListByCarIdDataCallBack = new RESTCallBack<DealerBean[]>() {
        @Override
        public void onSuccess(DealerBean[] responseInfo) {
            // The whole array is replaced on each success, including with null. Nothing here
            // merges it with an earlier result.
            DealerBeans = responseInfo;
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    //金融产品列表
    private RESTCallBack<JSONObject> loadFinanceProductsCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                try {
                    JSONArray jsonArray = null;
                    if (responseInfo.has("Products")) {
                        jsonArray = responseInfo.getJSONArray("Products");
                    }

                    // The list is recreated on every success, so products from an earlier response
                    // are dropped. It stays empty when "Products" is missing or has no items.
                    mFinanceProductBeanList = new ArrayList<FinanceProductBean>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        FinanceProductBean bean;
                        ArrayMap<String,String> mapDownPayRate = new ArrayMap<String,String>();
                        ArrayMap<String,String> mapRepayPeriod = new ArrayMap<String,String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            bean = new FinanceProductBean();
                            // Each missing field defaults to the string "0", so the bean never
                            // holds null for these six values.
                            bean.setMonthlyPayment(json.has("MonthlyPayment") ? json.getString("MonthlyPayment") : "0");
                            bean.setTotalCost(json.has("TotalCost") ? json.getString("TotalCost") : "0");
                            bean.setProductID(json.has("ProductID") ? json.getString("ProductID") : "0");
                            bean.setDownPayRate(json.has("DownPayRate") ? json.getString("DownPayRate") : "0");
                            bean.setRepayPeriod(json.has("RepayPeriod") ? json.getString("RepayPeriod") : "0");
                            bean.setDownPayAmount(json.has("DownPayAmount") ? json.getString("DownPayAmount") : "0");

                            // Using the value as both key and value removes duplicates. For
                            // example, rates "30", "30", "20" across three products leave two
                            // entries, "30" and "20".
                            mapDownPayRate.put(bean.getDownPayRate(),bean.getDownPayRate());
                            mapRepayPeriod.put(bean.getRepayPeriod(),bean.getRepayPeriod());
                            mFinanceProductBeanList.add(bean);
                        }

                        getDownPayRate(mapDownPayRate);
                        getRepayPeriod(mapRepayPeriod);

                    }
                    //当金融产品条数为0时不显示金融产品链接
                    if(mFinanceProductBeanList.size() <= 0){
                        sku_loan_v4_line.setVisibility(View.GONE);
                        sku_loan_v4_layout.setVisibility(View.GONE);
                    }
                } catch (JSONException ex) {
                    Logger.e("NewCarDetailActivity", ex.toString());
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            sku_loan_v4_line.setVisibility(View.GONE);
            sku_loan_v4_layout.setVisibility(View.GONE);
            Logger.e("NewCarDetailActivity", msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            sku_loan_v4_line.setVisibility(View.GONE);
            sku_loan_v4_layout.setVisibility(View.GONE);
            Logger.e("NewCarDetailActivity", errorMsg);
        }
    };


    private Handler handler = new Handler() {

        // Overriding dispatchMessage skips Handler's normal routing, so Runnables posted to this
        // handler and handleMessage are never called. Only the cases below act, and any other what
        // value is dropped.
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must be an Object[] in the order ImageView, Bitmap, Integer width,
                // LinearLayout. The width becomes the right padding of the name layout.
                case 2:
                    Object[] objs = (Object[]) msg.obj;
                    ImageView iv = (ImageView) objs[0];
                    Bitmap bitmap = (Bitmap) objs[1];
                    int layoutWidth = (Integer) objs[2];
                    LinearLayout dealerName_layout = (LinearLayout) objs[3];
                    iv.setImageBitmap(bitmap);
                    dealerName_layout.setPadding(0, 0, layoutWidth, 0);
                    break;
                // msg.obj must be a String for this case.
                case 3://修正车型的图片
                    scaleCarTypePic((String) msg.obj);
                    break;
            }
        }
    };


    /**
     * 查询车源页底价订阅的回调
     */
    private RESTCallBack<JSONObject> loadHasSubscribeFloorPriceCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // The log tag uses SkuDetailFragment's name, so these entries appear under that class
            // in the log.
            Logger.d(SkuDetailFragment.class.getName(), "车源页底价订阅查询订阅状态responseInfo==" + responseInfo);
            if (responseInfo != null) {
                String SerialId = responseInfo.optString("SerialId", "");//车系id
                String HasSubscribe = responseInfo.optString("HasSubscribe");//是否已经订阅车的状态 0 否；1 是；
                String UserPhone = responseInfo.optString("UserPhone", "");//用户手机号
                String CarIdSubscribeStatus = responseInfo.optString("CarIdSubscribeStatus", "");//车系订阅状态 0 没有订阅；1 订阅
                // The notify layout is shown only when HasSubscribe is present. A value other than
                // "0" or "1" shows the layout without changing the icon or the tip.
                if (responseInfo.has("HasSubscribe")) {
                    // A failure or an error result hides the layout instead of showing a stale
                    // state.
                    notify2_layout.setVisibility(View.VISIBLE);
                    if ("0".equals(HasSubscribe)) {//未订阅：
                        skuPriceNotifyBtn.setImageResource(R.drawable.sku_detail_notify_not);
                        notifyTip_textView.setText(R.string.sku_notifyTip_not);
                    } else if ("1".equals(HasSubscribe)) {//已订阅：
                        // Once the status is seen as subscribed, the first-show state is cleared
                        // for the rest of this activity.
                        isFirstShowSubsLayout = false;
                        skuPriceNotifyBtn.setImageResource(R.drawable.sku_detail_notify_has);
                        notifyTip_textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        notifyTip_textView.setText(R.string.sku_notifyTip_has);
                        notifyTip_textView.setVisibility(View.VISIBLE);
                    }
                    // The tag holds the whole status response, which keeps the last queried
                    // subscription state on the button.
                    skuPriceNotifyBtn.setTag(responseInfo);
                } else {
                    notify2_layout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
            notify2_layout.setVisibility(View.GONE);
            Logger.d(SkuDetailFragment.class.getName(), "msg" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
            notify2_layout.setVisibility(View.GONE);
            Logger.d(SkuDetailFragment.class.getName(), "errorMsg" + errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

    /**
     * 取消在底价订阅的回调
     */
    private RESTCallBack<JSONObject> loadUnSubscribeFloorPriceCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            Logger.d(SkuDetailFragment.class.getName(), "取消订阅 jsonObject==" + jsonObject);
            PopupUtil.showToast(NewCarDetailActivity.this, "取消订阅成功");
            // The icon and tip are reset right away, then the status is queried again so the
            // layout matches the server.
            skuPriceNotifyBtn.setImageResource(R.drawable.sku_detail_notify_not);
            notifyTip_textView.setVisibility(View.GONE);
            notifyTip_textView.setText(R.string.sku_notifyTip_not);
            loadHasSubscribeFloorPrice();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(NewCarDetailActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(NewCarDetailActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    };

}
