/*
 * Shows one dealer quotation for an order: the price breakdown, the dealer's name and address, a
 * Baidu map centred on the dealer, the dealer's rating and a short review list, and buttons to
 * call, notify the dealer, open all reviews or pick this car. The host passes the order id through
 * setOrder and the quotation id through setInfo. initParam reads both from the OrderImpl store and
 * fills the views, but only once an order id is set and the layout exists, so onActivityCreated
 * runs it again. The review list is fetched over REST after that, and only if initParam found a
 * quotation. The contact button's state also changes when a "QuotationInfoContactDealer" event
 * arrives on the EventBus, which is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.innerscrollview.InnerScrollView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.DealerEvaluationListActivity;
import com.mivanix.maiche.bean.DealerEvaluationBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.PublicHttpRequestTool;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.NewCetificateView;
import com.calnenix.mobile.analytics.CalnenixDC;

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
 * 车辆报价详情界面
 */
@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class CarOrderBasePriceV31Fragment extends BaseMaiCheFragment {
    /**
     * The annotated view fields are looked up by their layout ids; onClick finds the tapped view
     * by comparing it with the fields marked as click event sources.
     */
    @ViewComponent(id = R.id.co_base_price_cetificateView)
    private NewCetificateView cetificateView;
    @ViewComponent(clickEventSource = true, id = R.id.co_base_price_dealer_call_layout)
    private LinearLayout dealerCallLayout;

    @ViewComponent(id = R.id.co_base_price_dealer_call_tv)
    private TextView dealerCallTv;

    @ViewComponent(clickEventSource = true, id = R.id.co_base_price_dealer_contact)
    private TextView dealerContactBtn;

    @ViewComponent(id = R.id.co_base_price_sealer)
    private TextView sealerTv;

    @ViewComponent(clickEventSource = true, id = R.id.co_base_price_sealer_tip)
    private TextView sealerTipTv;

    @ViewComponent(id = R.id.co_base_price_bareprice)
    private TextView barepriceTv;

    @ViewComponent(id = R.id.co_base_price_insurance)
    private TextView insuranceTv;

    @ViewComponent(id = R.id.co_base_price_licensefee)
    private TextView licensefeeTv;

    @ViewComponent(id = R.id.co_base_price_total)
    private TextView totalTv;

    @ViewComponent(id = R.id.co_base_price_tax_and_fee)
    private TextView taxfeeTv;

    @ViewComponent(id = R.id.co_base_price_dealer_address_tv)
    private TextView addressTv;

    @ViewComponent(id = R.id.co_base_price_dealer_evaluation_point)
    private TextView dealerPointTv;

    @ViewComponent(id = R.id.co_base_price_dealer_evaluation_rating)
    private RatingBar dealerRatingRb;

    @ViewComponent(id = R.id.co_base_price_dealer_evaluation_count)
    private TextView dealerCountTv;

    @ViewComponent(clickEventSource = true, id = R.id.co_base_price_dealer_evaluation_all)
    private TextView evaluationAllBtn;

    @ViewComponent(id = R.id.co_base_price_dealer_evaluation_view)
    private LinearLayout evaluationView;

    @ViewComponent(clickEventSource = true, id = R.id.btn_pickcar_payment)
    private Button pickcarBtn;

    /**
     * Tapping this finishes the host activity.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    @ViewComponent(clickEventSource = true, id = R.id.co_base_price_dealer_evaluation_layout)
    private LinearLayout evaluationLinearLayout;

    /**
     * Order store singleton, fetched in initParam; onClick and onDealerEvent use it, so they rely
     * on initParam having run with an order id.
     */
    private OrderImpl mOrderImpl;
    /**
     * Quotation id set by setInfo; initParam uses it to look the quotation up in the order store.
     */
    private String quotationInfoBeanId;
    /**
     * Quotation loaded by initParam. It stays null until an order id and the view both exist, and
     * the review request and most click handlers read it.
     */
    private QuotationInfoBean quotationInfoBean;
    /**
     * Root layout from onCreateView; initParam takes null to mean the view is not created yet and
     * returns.
     */
    private View view;

    private BaiduMap mBaiduMap;
    private InnerScrollView map_innerScrollView;
    /**
     * Order id set by setOrder; while it is empty, initParam does nothing.
     */
    private String orderId;
    /**
     * Context from the constructor, or the host activity when none was given; used for calls,
     * intents, HTTP requests and toasts.
     */
    private Context mContext;
    private MapView mMapView = null;

    /**
     * A public no-argument constructor lets the framework re-create the fragment; mContext is then
     * taken from getActivity in onActivityCreated.
     */
    public CarOrderBasePriceV31Fragment() {
    }

    /**
     * A constructor with arguments, which is why the ValidFragment lint check is suppressed on the
     * class.
     */
    public CarOrderBasePriceV31Fragment(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_base_price_v31_frag, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
        // Registering here lets onDealerEvent receive posts; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        mMapView = (MapView) view.findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Zoom is limited to levels 3 to 20. The camera starts at a fixed point at zoom 16 until
        // initParam moves it to the dealer.
        mBaiduMap.setMaxAndMinZoomLevel(20, 3);
        MapStatus.Builder builder = new MapStatus.Builder();
        MapStatus status = builder.target(new LatLng(39.915, 116.404)).zoom(16).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
        // Scale, zoom buttons and compass are hidden, so the map shows only the dealer marker.
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap.getUiSettings().setCompassEnabled(false);

        // The order matters: initParam must load quotationInfoBean before
        // loadDealerEvaluationData, which returns at once while it is null.
        initViews();
        initParam();
        loadDealerEvaluationData();
    }


    /**
     * Stores the quotation id, then refreshes. initParam needs an order id as well, so a call
     * before setOrder only stores the id, and the view fills when setOrder runs.
     */
    public void setInfo(String bean) {
        quotationInfoBeanId = bean;   
        initParam();
    }

    @Override
    public void setOrder(String id) {
        // Any order of setOrder and setInfo works, because each of them re-runs initParam with
        // whatever ids are stored so far.
        super.setOrder(id);
        orderId = id;   
        initParam();
    }

    private void initViews() {
        map_innerScrollView = (InnerScrollView) view.findViewById(R.id.map_innerScrollView);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.co_base_price_map_layout);
        // Gives the map's InnerScrollView the surrounding map layout as its parentScrollView.
        map_innerScrollView.parentScrollView = layout;
    }

    private void initParam() {
        // Runs only when an order id is set and the layout is inflated; calls made earlier are
        // no-ops, and onActivityCreated repeats the call.
        if (TextUtils.isEmpty(orderId) || view == null) {
            return;
        }
        mOrderImpl = OrderImpl.getInstance(getContext());
        OrderBean order = mOrderImpl.getOrderById(orderId);
        quotationInfoBean = mOrderImpl.getQuotationById(quotationInfoBeanId);
        // If the store has no quotation for this id, the method stops here and every price view
        // keeps its layout default.
        if (quotationInfoBean != null) {
            sealerTv.setText(Tool.getString(R.string.co_base_price_sealer)+quotationInfoBean.getSealerName());
        } else {
            return;
        }
        // Status 1 shows the disabled, greyed button with the "dis" texts, the same look
        // onDealerEvent sets. Status 0 shows the active button. Any other value leaves the button
        // as it is.
        if (quotationInfoBean.getContactStatus() == 1) {
            dealerContactBtn.setClickable(false);
            dealerContactBtn.setTextColor(getResources().getColor(R.color.gray_c5d0e5));
            dealerContactBtn.setText(getResources().getString(R.string.co_base_price_dealer_contact_dis));
            dealerContactBtn.setBackgroundResource(R.drawable.notify_dealer_disable);
            sealerTipTv.setText(getResources().getString(R.string.co_base_price_sealer_tip_dis));
        } else if (quotationInfoBean.getContactStatus() == 0) {
            dealerContactBtn.setClickable(true);
            dealerContactBtn.setText(getResources().getString(R.string.co_base_price_dealer_contact));
            dealerContactBtn.setTextColor(getResources().getColor(R.color.black));
            dealerContactBtn.setBackgroundResource(R.drawable.notify_dealer_selector);
            sealerTipTv.setText(getResources().getString(R.string.co_base_price_sealer_tip));
        }
        cetificateView.setParams(order, quotationInfoBean.getID());

        // Each money field is normalised with formatMoneyStringToCommon, parsed to an int with
        // str2Int, then formatted back to money text and prefixed with the RMB symbol.
        int barePrice = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(quotationInfoBean.getBarePrice()));
        String strBarePrice = StringUtil.formatStringToMoney(String.valueOf(barePrice));
        barepriceTv.setText(Tool.getRMBSymbol() + strBarePrice);

        int purchaseTax = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(quotationInfoBean.getPurchaseTax()));
        int travelTax = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(quotationInfoBean.getTravelTax()));
        // The tax line is purchase tax plus travel tax; for example 10000 and 450 give 10450
        // before formatting.
        int taxfee = purchaseTax + travelTax;
        String strTaxAndFee = StringUtil.formatStringToMoney(String.valueOf(taxfee));
        taxfeeTv.setText(Tool.getRMBSymbol() + strTaxAndFee);

        int forceIns = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(quotationInfoBean.getForceIns()));      
        int insAmount = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(quotationInfoBean.getInsAmount()));    
        // The insurance line is getForceIns plus getInsAmount; for example 950 and 3000 give 3950.
        int insurance = forceIns + insAmount;
        String strInsurance = StringUtil.formatStringToMoney(String.valueOf(insurance));
        insuranceTv.setText(Tool.getRMBSymbol() + strInsurance);

        int lisenceFee = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(quotationInfoBean.getLicenseFee()));
        String strLisenceFee = StringUtil.formatStringToMoney(String.valueOf(lisenceFee));
        licensefeeTv.setText(Tool.getRMBSymbol() + strLisenceFee);

        // The total is formatted directly from getTotalAmount and is not summed from the lines
        // above.
        totalTv.setText(Tool.getRMBSymbol() + StringUtil.formatStringToMoney(quotationInfoBean.getTotalAmount()));
        addressTv.setText(quotationInfoBean.getDealerAddress());
        // The map moves only when both coordinates are non-empty; otherwise it stays at the
        // default point set in onActivityCreated.
        if (!TextUtils.isEmpty(quotationInfoBean.getLatitude()) && !TextUtils.isEmpty(quotationInfoBean.getLongitude())) {
            double latitude = Tool.parseDouble(quotationInfoBean.getLatitude());
            double longitude = Tool.parseDouble(quotationInfoBean.getLongitude());
            LatLng latlng = new LatLng(latitude, longitude);
            // Converts the dealer point from the COMMON coordinate type into the map's own
            // coordinates before the marker is placed.
            CoordinateConverter converter = new CoordinateConverter();
            converter.coord(latlng);
            converter.from(CoordinateConverter.CoordType.COMMON);
            LatLng latlng2 = converter.convert();
            int fontsize = getContext().getResources().getDimensionPixelOffset(R.dimen.font_44px);
            // The marker is a text overlay showing a star. Background 0x0000FF00 has alpha 0, so
            // it is transparent; 0xFFFF0000 is opaque red. The size comes from the font_44px
            // dimension.
            OverlayOptions ooText = new TextOptions().bgColor(0x0000FF00).fontSize(fontsize)
                    .fontColor(0xFFFF0000).text("★").position(latlng2);
            mBaiduMap.addOverlay(ooText);
            // Recentres the camera on the converted point at zoom 16.
            MapStatus.Builder builder = new MapStatus.Builder();
            MapStatus status = builder.target(latlng2).zoom(16).build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that Tool.isFastDoubleClick reports as too close together are ignored.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        // These are separate ifs, but v can equal only one of the fields, so one branch runs per
        // tap.
        if (v == btn_cancel) {
            getMaiCheActivity().finish();
        }
        if (v == dealerCallLayout) {
            // Dials the sealer's phone, then logs an order_event_click with the call label's text.
            Tool.postCall(mContext, quotationInfoBean.getSealerPhone(), true);
            Map<String, String> mapText = new HashMap<String, String>();
            mapText.put("call",dealerCallTv.getText().toString());       
            StatisticalCollection.onEventEx(mContext, "order_event_click", mapText,
                    CalnenixDC.WTEventType.Click, CarOrderBasePriceV31Fragment.class.getSimpleName());
        }

        if (v == dealerContactBtn) {
            // Sends the contact request with code 2. The button is not changed here; it changes in
            // onDealerEvent.
            PublicHttpRequestTool publicHttpRequestTool = new PublicHttpRequestTool(mContext);
            publicHttpRequestTool.sendSetDealerContact(orderId, quotationInfoBean.getID(), 2);
        }

        if (v == evaluationAllBtn) {
            // Opens the full review list, passing the dealer id, the order's serial and car type
            // ids, and the order id.
            Intent intent = new Intent(mContext, DealerEvaluationListActivity.class);
            OrderBean orderBean = mOrderImpl.getOrderById(orderId);
            intent.putExtra("DealerId", quotationInfoBean.getDealerId());
            intent.putExtra("serialId", orderBean.getSerialID());
            intent.putExtra("carId", orderBean.getCarTypeID());
            intent.putExtra("orderId", orderId);
            startActivity(intent);
            Map<String, String> mapText = new HashMap<String, String>();
            mapText.put("event_click", evaluationAllBtn.getText().toString());
            StatisticalCollection.onEventEx(mContext, "order_event_click", mapText,
                    CalnenixDC.WTEventType.Click, CarOrderBasePriceV31Fragment.class.getSimpleName());
        }

        if (v == pickcarBtn) {

            // Hands the choice back to the caller: RESULT_OK with "paid4s" set to "stay", the
            // quotation id and the order id. The click is logged, then the activity finishes.
            Intent mIntent = new Intent();
            mIntent.putExtra("paid4s", "stay");
            mIntent.putExtra("quotationId", quotationInfoBean.getID());
            mIntent.putExtra("orderId", orderId);

            getMaiCheActivity().setResult(Activity.RESULT_OK, mIntent);
            Map<String, String> mapText = new HashMap<String, String>();
            mapText.put("event_click", pickcarBtn.getText().toString());
            StatisticalCollection.onEventEx(mContext, "order_event_click", mapText,
                    CalnenixDC.WTEventType.Click, CarOrderBasePriceV31Fragment.class.getSimpleName());
            getMaiCheActivity().finish();
        }
    }

    /**
     * Review page to request next. It starts at 1 and goes up after each non-empty page.
     */
    private int pageIndex = 1;

    /**
     * Posts a request for page pageIndex of this dealer's reviews, two per page, with the client
     * version; loadDealerEvaluationCallBack handles the reply.
     */
    private void loadDealerEvaluationData() {
        if(quotationInfoBean==null){
            return;
        }
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(mContext, loadDealerEvaluationCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("DealerId", quotationInfoBean.getDealerId());
        params.put("PageIndex", "" + pageIndex);
        params.put("PageSize", "2");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_DEALER_CREDITSCORE_LIST_URL, params, RESTHttp.HttpMethod.POST, true);
    }

    private RESTCallBack<JSONObject> loadDealerEvaluationCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onStopped() {
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                String starLevel = responseInfo.optString("DealerScore");
                // An empty score or "-1" shows zero stars.
                if (starLevel == null || starLevel.equals("") || starLevel.equals("-1")) {
                    dealerRatingRb.setRating(0f);
                } else {
                    // When the fractional part is about 0.8 or more, the stars show half a star
                    // less. For example, "4.9" gives 4.9 - 4 - 0.5 = 0.4, so 4.4 is set, while
                    // "4.6" gives 0.1 and 4.6 is set. unitNumber is the text before the decimal
                    // point.
                    float fStar = Float.parseFloat(starLevel);
                    int unitNumber = Integer.parseInt(starLevel.split("\\.")[0]);                       
                    dealerRatingRb.setVisibility(View.VISIBLE);
                    if ((fStar - unitNumber - 0.5) >= 0.3) {
                        dealerRatingRb.setRating((float) (fStar - 0.5));
                    } else {
                        dealerRatingRb.setRating(fStar);
                    }
                }
                ViewUtil.resizeRatingBar(dealerRatingRb);
                // The label shows the raw score string, so "-1" is shown as text even though no
                // stars are drawn.
                dealerPointTv.setText(starLevel + "分");
                dealerCountTv.setText("共" + responseInfo.optString("TotalCount") + "条评论");

                // If EvaluationData is missing or is not an array, the list stays null and the
                // review section is hidden.
                JSONArray evaluationDataList = null;
                try {
                    evaluationDataList = responseInfo.getJSONArray("EvaluationData");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (evaluationDataList != null && evaluationDataList.length() > 0) {
                    evaluationLinearLayout.setVisibility(View.VISIBLE);
                    List<DealerEvaluationBean> list = new ArrayList<DealerEvaluationBean>();
                    // Each review fills a bean with "" defaults, inflates a row and appends it to
                    // evaluationView. Rows added by earlier responses stay in place.
                    for (int i = 0; i < evaluationDataList.length(); i++) {
                        JSONObject item = null;
                        try {
                            item = evaluationDataList.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DealerEvaluationBean bean = new DealerEvaluationBean();
                        bean.setScore(item.optString("Score", ""));
                        bean.setUserName(item.optString("UserName", ""));
                        bean.setCreateTime(item.optString("CreateTime", ""));
                        bean.setContent(item.optString("Content", ""));
                        list.add(bean);
                        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_dealer_evaluation, null,false);
                        RatingBar scoreRb = (RatingBar) itemView.findViewById(R.id.item_dealer_evaluation_score);
                        TextView usernameTv = (TextView) itemView.findViewById(R.id.item_dealer_evaluation_username);
                        TextView createtimeTv = (TextView) itemView.findViewById(R.id.item_dealer_evaluation_createtime);
                        TextView contentTv = (TextView) itemView.findViewById(R.id.item_dealer_evaluation_content);
                        View line = itemView.findViewById(R.id.item_dealer_evaluation_line);
                        // The divider is hidden only under the last row of this response.
                        if(evaluationDataList.length()-1==i){
                            line.setVisibility(View.GONE);
                        }else{
                            line.setVisibility(View.VISIBLE);
                        }

                        String score = bean.getScore();
                        // Same score-to-stars rule as the dealer rating above.
                        if (score == null || score.equals("") || score.equals("-1")) {
                            scoreRb.setRating(0f);
                        } else {
                            float fStar = Float.parseFloat(score);
                            int unitNumber = Integer.parseInt(score.split("\\.")[0]);
                            scoreRb.setVisibility(View.VISIBLE);
                            if ((fStar - unitNumber - 0.5) >= 0.3) {
                                scoreRb.setRating((float) (fStar - 0.5));
                            } else {
                                scoreRb.setRating(fStar);
                            }
                        }
                        ViewUtil.resizeRatingBar(scoreRb);
                        usernameTv.setText(bean.getUserName());
                        createtimeTv.setText(bean.getCreateTime());
                        contentTv.setText(bean.getContent());
                        evaluationView.addView(itemView);
                    }
                    // Advances the page only after a non-empty page was added.
                    pageIndex++;

                } else {
                    evaluationLinearLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // A network failure is logged and shown as a generic network-error toast.
            Logger.e("loadDealerEvaluationCallBack", msg);
            PopupUtil.showToast(mContext, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // A server-side error shows the server's own message.
            PopupUtil.showToast(mContext, errorMsg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs when "QuotationInfoContactDealer" is posted. It shows a confirmation dialog, gives the
     * contact button the disabled look, rebroadcasts the quotation id and records the contact in
     * the order store.
     */
    @Subscriber(tag = "QuotationInfoContactDealer")
    private void onDealerEvent(String msg) {
        // The dialog's single button only closes it.
        PopupUtil.createAlertDialog(getMaiCheActivity(), Tool.getString(R.string.co_base_price_dealer_contact_title), Tool.getString(R.string.co_base_price_dealer_contact_msg), Tool.getString(R.string.co_base_price_dealer_contact_btntext), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dealerContactBtn.setClickable(false);
        dealerContactBtn.setTextColor(getResources().getColor(R.color.gray_c5d0e5));
        dealerContactBtn.setText(getResources().getString(R.string.co_base_price_dealer_contact_dis));
        dealerContactBtn.setBackgroundResource(R.drawable.notify_dealer_disable);
        // Reposts the quotation id under "QuotationInfoContactDealerNoticeList" so other
        // subscribers can update.
        EventBus.getDefault().post(quotationInfoBean.getID(), "QuotationInfoContactDealerNoticeList");
        mOrderImpl.updateQuotationContactStatus(quotationInfoBeanId);
        sealerTipTv.setText(getResources().getString(R.string.co_base_price_sealer_tip_dis));
    }
    @Override
    public void setPageInfo() {
        // Puts the current order id into the page bean inherited from the base fragment.
        mPageBean.setOrderId(orderId);
    }
}
