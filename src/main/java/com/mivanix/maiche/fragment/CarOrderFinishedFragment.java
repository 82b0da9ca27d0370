/*
 * Shows a finished car order: it loads the order, fills the info, history, counselor and phone
 * views, and loads the order's description HTML into a web view. It also decides which action
 * buttons appear, may pop up a one-time gift dialog, and fetches shareable-article HTML from the
 * server. initParam does the loading and runs only once both an order id (from setOrder) and the
 * inflated view and activity (from onCreateView and onActivityCreated) exist, so either call order
 * works. Clicks go through onClick, and the article request's callback switches between the
 * article web view and a spacer.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.bean.OrderViewEnum;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.DefaultWebViewListener;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.CCPhoneView;
import com.mivanix.maiche.view.CounselorView;
import com.mivanix.maiche.view.OrderHistoryView;
import com.mivanix.maiche.view.OrderInfoView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 订单已完成界面
 *
 */
@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class CarOrderFinishedFragment extends BaseMaiCheFragment {

    /**
     * Log tag used by the sharing-article callback's error messages.
     */
    private final String TAG = "CarOrderFinishedFragment";

    private View view;
    /**
     * Order loaded by initParam; stays null until a full order is found, and the review click
     * checks it.
     */
    private OrderBean order;
    private ScrollView scrollView;                // 滚动视图
    private OrderInfoView orderInfoView;
    private OrderHistoryView orderHistoryView;
    private CounselorView counselorView;
    private CCPhoneView ccPhoneView;
    private AutoHeightEPWebView description_webView;
    @ViewComponent(clickEventSource = true)
    private Button receive_button; // 领取奖励
    @ViewComponent(clickEventSource = true)
    private Button review_button; // 订单评论
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;         // 取消退出
    @ViewComponent(clickEventSource = true)
    private LinearLayout ll_word_of_mouth;  // 口碑营销
    /**
     * Set only through setOrder; every lookup, config key and request parameter in this fragment
     * uses it.
     */
    private String orderId;
    private LayoutInflater inflater;
    private SimpleDraweeView iv_word_of_mouth;
    /**
     * Target opened when the word-of-mouth banner is clicked; stays null unless the order's extra
     * info carries a LinkUrl.
     */
    private String mWordOfMouthLinkUrl;
    /**
     * These three start empty and are filled from the stored gift config only when its read flag
     * is "0"; PackagePrice feeds the dialog text.
     */
    private String PuttingName = "";
    private String PackagePrice = "";
    private String GiftUrl = "";
    public Context mContext;
    private AutoHeightEPWebView shareH5_webView; // 分享文章
    private Space share_space;


    /**
     * Android recreates fragments through a no-argument constructor, so this one must stay even
     * though it leaves mContext null.
     */
    public CarOrderFinishedFragment() {
    }


    /**
     * Only this constructor sets mContext; the class carries the ValidFragment suppression because
     * of it.
     */
    public CarOrderFinishedFragment(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * The web views are set up before initParam so that the description HTML it loads lands in
     * configured views; if setOrder already ran, the order is loaded here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        description_webView.setShowProgressBar(false);
        description_webView.setOnWebViewListener(
                new DefaultWebViewListener(getMaiCheActivity()),
                false);

        shareH5_webView.setShowProgressBar(false);
        shareH5_webView.setOnWebViewListener(
                new DefaultWebViewListener(getMaiCheActivity()),
                false);
        initParam();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.co_finished_frag, container, false);

        return view;
    }


    @Override
    public void setOrder(String orderId) {
        this.orderId = orderId;
        initParam();
    }


    /**
     * Gets its result in steps: it finds the order, binds the child views, sets the review and
     * gift buttons, shows the word-of-mouth banner, may show the gift dialog, then requests the
     * sharing articles. It returns silently if the order is missing or not fully loaded, and the
     * scroll view stays as the layout left it.
     */
    private void initParam() {
        if (TextUtils.isEmpty(orderId) || view == null
                || getMaiCheActivity() == null) {
            return;
        }

        OrderImpl impl = OrderImpl.getInstance(getContext());
        order = impl.getOrderById(orderId);
        if (order == null || !order.isFullData()) {
            return;
        }
        scrollView.setVisibility(View.VISIBLE);


        StringBuilder serialName = new StringBuilder();
        if (!TextUtils.isEmpty(order.getYearType())) {
            serialName.append(order.getYearType()).append("款").append(" ");
        }
        serialName.append(order.getSerialShowName());


        counselorView.setParams(orderId, this);
        orderInfoView.setParams(order);
        orderHistoryView.setParams(order);
        ccPhoneView.setParams(order);
        Tool.loadDescriptionHtmlData(MaiCheApplication.mApp, order, description_webView);

        // Only the Comment state hides the review button; Transaction and every other state leave
        // it visible.
        OrderViewEnum ve = order.getOrderView();
        boolean isCommented = false;
        switch (ve) {
            case Transaction:
                isCommented = false;
                break;
            case Comment:
                isCommented = true;
                break;
            default:
                break;
        }
        if (isCommented) {
            review_button.setVisibility(View.GONE);
        } else {
            review_button.setVisibility(View.VISIBLE);
        }

        // The receive button shows only when the "Gifts" extra info parses as a non-empty JSON
        // array; a missing record, empty text, "[]" or a parse error keeps it hidden.
        boolean hasGifts = false;
        try {
            OrderExtInfoBean ext = impl.getOrderExtInfo(orderId, "Gifts");
            if (ext != null) {
                String jsonText = ext.getExtContent();
                if (!TextUtils.isEmpty(jsonText)) {
                    JSONArray array = new JSONArray(jsonText);
                    if (array != null && array.length() > 0) {
                        hasGifts = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasGifts) {
            receive_button.setVisibility(View.VISIBLE);
        } else {
            receive_button.setVisibility(View.GONE);
        }
        try {
            OrderExtInfoBean extInfo16 = impl.getOrderExtInfo(orderId, "ExtInfo16");
            if (extInfo16 != null) {
                // Empty text and an empty array literal are skipped because the banner data must
                // be a JSON object; only a JSONException is caught here.
                String jsonText = extInfo16.getExtContent().trim();
                if (!TextUtils.isEmpty(jsonText) && !jsonText.equals("[]")) {
                    JSONObject jsonObj = new JSONObject(jsonText);
                    showWordOfMouth(jsonObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        CommonConfigBean beanread = CommonConfigUtils.getConfig(orderId, CommonConfigType.ORDERPAYMENT_DATA,
                "read");
        CommonConfigBean beangift = CommonConfigUtils.getConfig(orderId, CommonConfigType.ORDERPAYMENT_DATA,
                "data");
        // Defaults to true so the dialog is skipped unless both config entries exist, the read
        // flag is exactly "0", and the data JSON has a non-empty GiftUrl.
        boolean giftRead = true;
        if (beanread != null && beangift != null) {
            if (beanread.getConfigValue().equals("0")) {
                try {
                    JSONObject giftobj = new JSONObject(beangift.getConfigValue());
                    PuttingName = giftobj.optString("PuttingName");
                    PackagePrice = giftobj.optString("PackagePrice");
                    GiftUrl = giftobj.optString("GiftUrl");
                    if (GiftUrl.equals("")) {
                        giftRead = true;
                    } else {
                        giftRead = false;
                    }
                } catch (Exception e) {
                    giftRead = true;
                    e.printStackTrace();
                }

            }

        }
        // Writing "1" to the read flag right after showing the dialog makes it appear once per
        // order. For example, with read "0" and data holding PackagePrice "3000" and a non-empty
        // GiftUrl, the dialog shows that price and later loads skip it.
        if (!giftRead) {
            showGetActivityDialog(GiftUrl);
            CommonConfigUtils.createConfig(orderId, CommonConfigType.ORDERPAYMENT_DATA,
                    "read", "1");
        }

        loadloadGetSharingArticlesDataData();

    }


    /**
     * Shows the banner only for a non-empty ImageUrl and stores LinkUrl on its own, so a link can
     * be kept while the banner stays hidden.
     */
    private void showWordOfMouth(JSONObject jsonBean) {
        if (jsonBean == null) {
            return;
        }
        try {
            if (jsonBean.has("ImageUrl")) {
                String imgUrl = jsonBean.getString("ImageUrl");
                if (!TextUtils.isEmpty(imgUrl)) {
                    ll_word_of_mouth.setVisibility(View.VISIBLE);
                    // Fixes the image's width-to-height ratio and stretches the picture to fill
                    // it, so the banner height follows its width.
                    iv_word_of_mouth.setAspectRatio(5.357143F);
                    iv_word_of_mouth.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    BitmapHelp.display(iv_word_of_mouth, imgUrl);
                }
            }
            if (jsonBean.has("LinkUrl")) {
                mWordOfMouthLinkUrl = jsonBean.getString("LinkUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The dialog cannot be cancelled by back or by an outside touch; only the close icon or the
     * action text dismiss it, and the action also opens the given url.
     */
    private void showGetActivityDialog(final String url) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_getgift, null);
        final Dialog dialog = new Dialog(getContext(), R.style.no_frame_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        ImageView close_imageView = (ImageView) view
                .findViewById(R.id.close_imageView);
        TextView btn_tx = (TextView) view.findViewById(R.id.btn_tx);
        TextView gift_value = (TextView) view.findViewById(R.id.gift_value);
        // The text is a fixed phrase around the currency symbol and PackagePrice, which initParam
        // must have filled before this runs.
        gift_value.setText("获得价值" + Tool.getRMBSymbol() + PackagePrice + "新车大礼包");
        close_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btn_tx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Uses the attached activity; mContext is assigned only by the one-argument
                // constructor.
                Tool.showActivityByURI(getMaiCheActivity(), url);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        if (Tool.isFastDoubleClick()) {
            return;
        }

        if (v == btn_cancel) {
            getMaiCheActivity().finish();
        } else if (v == review_button) {
            if (order != null) {
                // The review screen gets this fragment as its previous one and is shown through
                // toFragment.
                CarOrderReviewFragment f = new CarOrderReviewFragment(getMaiCheActivity());
                f.setOrder(orderId);
                f.setPrevious(this);
                toFragment(f);
            }
        } else if (v == receive_button) {
            Intent intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
            intent.putExtra("titleText", getResources().getString(R.string.giftpage));
            // The gift page address comes from stored config under MYGIFT_URL, with an empty
            // default.
            String MYGIFT_URL = ConfigUtil.getConfig(MaiCheApplication.mApp, "MYGIFT_URL",
                    "", OrderImpl.getInstance(getMaiCheActivity()).getConfigDao());
            intent.putExtra("url", MYGIFT_URL);
            startActivity(intent);
        } else if (v == ll_word_of_mouth) {
            if (!TextUtils.isEmpty(mWordOfMouthLinkUrl)) {
                Tool.showActivityByURI(getMaiCheActivity(), mWordOfMouthLinkUrl);
            }
        }
    }


    /**
     * Does nothing when no activity is attached; otherwise it places the fragment in the main
     * frame container.
     */
    private void toFragment(BaseMaiCheFragment f) {
        f.setPrevious(this);
        if (getMaiCheActivity() != null) {
            f.show(getMaiCheActivity(), R.id.mainframe);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticalCollection.onFragmentStart(CarOrderFinishedFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderFinishedFragment.class.getName());
    }


    @Override
    public ProgressBar getTitleProgressBar() {
        return view == null ? null : (ProgressBar) view
                .findViewById(R.id.pbTitle);
    }

    @Override
    public void setPageInfo() {
        mPageBean.setOrderId(orderId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 901) {
                ((OrderActivityImpl) getMaiCheActivity()).onSetFragment(orderId);
            } else if (requestCode == 5000) {
                // 分享文章
                loadloadGetSharingArticlesDataData();
            }
        }
    }

    /**
     * Sends a GET with the order id and client version code; the LinkedHashMap keeps those
     * parameters in insertion order. An empty order id first shows the spacer in place of the
     * article view.
     */
    private void loadloadGetSharingArticlesDataData() {
        if (TextUtils.isEmpty(orderId)) {
            shareH5_webView.setVisibility(View.GONE);
            share_space.setVisibility(View.VISIBLE);
        }
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), loadGetSharingArticlesDataCallBack,
                JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("MCOrderId", orderId);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetSharingArticles_URL, params,
                RESTHttp.HttpMethod.GET, true);
    }

    /**
     * Shows the article web view only when the response has non-empty HtmlCode; a null response,
     * empty HtmlCode, a failure or a result error all hide it and show the spacer.
     */
    private RESTCallBack<JSONObject> loadGetSharingArticlesDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                String orderInfo_Html = responseInfo.optString("HtmlCode");
                if (!TextUtils.isEmpty(orderInfo_Html)) {
                    shareH5_webView.setVisibility(View.VISIBLE);
                    share_space.setVisibility(View.GONE);
                    shareH5_webView.loadData(orderInfo_Html);
                } else {
                    shareH5_webView.setVisibility(View.GONE);
                    share_space.setVisibility(View.VISIBLE);
                }
            } else {
                shareH5_webView.setVisibility(View.GONE);
                share_space.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            shareH5_webView.setVisibility(View.GONE);
            share_space.setVisibility(View.VISIBLE);
            Logger.e(TAG, "@@ loadShareH5DataCallBack.onFailure msg=" + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            shareH5_webView.setVisibility(View.GONE);
            share_space.setVisibility(View.VISIBLE);
            Logger.e(TAG, "@@ loadShareH5DataCallBack.onResultError msg="
                    + errorMsg);
        }

        @Override
        public void onStopped() {
            // Only defers to the base callback; stopping changes neither view.
            super.onStopped();
        }
    };


}
