/*
 * Shows one dealer's quotation for an order: bare price and savings, stock, a fee breakdown, the
 * address and a map marker, with a button to select that dealer. Data arrives through setInfo and
 * setOrder, and onCreateView also calls initParam, which fills the views only once both the order
 * id and the inflated views exist, so these calls may come in any order. Tapping select sends the
 * quotation id; on success the order is fetched again, stored through OrderImpl, and the activity
 * finishes with result 99 and a "paid4s" extra. Dealer badge images load asynchronously and reach
 * the views through handler.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.views.innerscrollview.InnerScrollView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.PayToDealerBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 付款给指定4s店，选定4s后看到的4s信息页面
 */
@Deprecated
@SuppressLint("ValidFragment")
public class CarOrderPaidPriceDetailFragment extends BaseMaiCheFragment {

    public Context mContext;//上下文

    private View view;

    private MapView mMapView = null;//地图控件
    private BaiduMap mBaiduMap;

    private OrderActivityImpl orderActivityImpl;

    private QuotationInfoBean quotationInfoBean;
    private TextView realPrice, paidInventory, paidTotalPrice, paidAddTip2;
    private TextView dealerNameTv, dealerAddTv;
    private TextView taxAPurchase, taxBTransport, taxDMTLI, taxCPlate, taxOthers, taxCountTV;
    private InnerScrollView map_innerScrollView;
    /**
     * Stored by setInfo together with the quotation.
     */
    double dealerDistance = 0;
    private TextView selectTV;//选定该4s
    private TextView cityChooseTv, title4SNameTV;
    private ImageView btn_cancel;
    private RelativeLayout replaceSubLayout;
    private View titleLineView;
    private LinearLayout dealerLevel_layout,dealerName_layout;//经销商标志图标的布局
    private OrderImpl mOrderImpl;
    private OrderBean orderBean;
    private String orderId;
    /**
     * Read only in initViews, so it must be set by the constructor before onCreateView to decide
     * whether the select button is shown.
     */
    private boolean canGotoNext = true;//是否可进入下一步

    public CarOrderPaidPriceDetailFragment() {

    }

    /**
     * Leaves canGotoNext at true, so the select button is visible.
     */
    public CarOrderPaidPriceDetailFragment(Context context) {
        this.mContext = context;
    }

    /**
     * Passing false hides the select button for this page.
     */
    public CarOrderPaidPriceDetailFragment(Context context, boolean canGotoNext) {
        this.mContext = context;
        this.canGotoNext = canGotoNext;
    }

    public void setOrderActivityImplCallBack(OrderActivityImpl callBack) {
        this.orderActivityImpl = callBack;
    }

    /**
     * Calling this before the view exists is fine: initParam returns early because realPrice is
     * still null, and onCreateView runs it again.
     */
    public void setInfo(QuotationInfoBean quotationInfoBean, double dealerDistance) {
        this.quotationInfoBean = quotationInfoBean;
        this.dealerDistance = dealerDistance;
        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.co_paid_price_detail_frag, container, false);

        mMapView = (MapView) view.findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Zoom stays within 3 to 20; the camera starts on a fixed default point at zoom 16 until
        // initParam moves it to the dealer's coordinates.
        mBaiduMap.setMaxAndMinZoomLevel(20, 3);
        MapStatus.Builder builder = new MapStatus.Builder();
        MapStatus mapStatus = builder.target(new LatLng(39.915, 116.404))
                .zoom(16).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(mapStatus));
        mMapView.showScaleControl(false);// 设置是否显示比例尺控件
        mMapView.showZoomControls(false);// 设置是否显示缩放控件
        //设置不显示指南针
        mBaiduMap.getUiSettings().setCompassEnabled(false);

        // Order matters: initViews finds the views that onTouch attaches listeners to, and
        // initParam relies on realPrice being non-null to get past its guard.
        initViews();
        onTouch();
        initParam();
        return view;
    }


    @Override
    public void setOrder(String orderID) {
        // The id is kept in the base class and also locally, because initParam and the request
        // callbacks read the local orderId.
        super.setOrder(orderID);
        this.orderId = orderID;
        initParam();
    }

    private void initParam() {
        // Returns until both an order id and inflated views exist; whichever of setInfo, setOrder
        // or onCreateView comes last does the real work.
        if(TextUtils.isEmpty(orderId) || realPrice == null)return;
        mOrderImpl = OrderImpl.getInstance(getContext());
        orderBean = mOrderImpl.getOrderById(orderId);
        if (quotationInfoBean != null) {
            title4SNameTV.setText(quotationInfoBean.getDealerShortName());

            // A comma-separated list; each entry is handed to ImageUtil.loadBitMap and gets its
            // own ImageView.
            String dealerSignage = quotationInfoBean.getDealerSignage();
            String[] dss = null;
            if(!TextUtils.isEmpty(dealerSignage)){
                dss = dealerSignage.split(",");
            }
            // Cleared first so that repeated initParam calls do not stack duplicate badge images.
            dealerLevel_layout.removeAllViews();

            if(dss != null){
                final int wh = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_36dp);
                final int mid = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_2dp);
                final int left = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_6dp);
                for (int i = 0;i < dss.length;i++){
                    final ImageView iv = new ImageView(getMaiCheActivity());
                    // Each badge is wh high and wh plus both side paddings wide: with 36dp and 2dp
                    // that is 40dp wide, with 2dp padding left and right.
                    int lw = wh + mid * 2;
                    iv.setLayoutParams(new ViewGroup.LayoutParams(lw,wh));
                    iv.setPadding(mid,0,mid,0);
                    dealerLevel_layout.addView(iv);
                    ImageUtil.loadBitMap(MaiCheApplication.mApp, dss[i], new ImageUtil.ImageLoadCallBack() {
                        @Override
                        public void onSucess(Bitmap bitmap) {
                            if(bitmap != null){
                                // Uses the child count when the image arrives: with three badges,
                                // 3 * (2*2 + 36) + 6 = 126dp of right padding is reserved on
                                // dealerName_layout.
                                int layoutWidth = dealerLevel_layout.getChildCount() * (mid  * 2  + wh) + left;
                                // The update is posted to handler, so the views are changed on the
                                // thread whose looper handler was created with, whatever thread
                                // ImageUtil calls back on.
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = new Object[]{iv,bitmap,layoutWidth,dealerName_layout};
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {

                        }
                    });
                }
            }

            // Total savings is the quotation's saving plus the order's coupon amount, e.g. "3000"
            // and "500" give 3500, shown under the price.
            int saveAmount = Tool.parseInt(quotationInfoBean.getSaveAmount()) + Tool.parseInt(orderBean.getCouponsAmount());
            // realPrice becomes two lines: the bold formatted bare price, then a smaller grey
            // "(节省…)" line with the savings.
            String realPriceStr = "<b>" + Tool.intFormatForMoney(quotationInfoBean.getBarePrice()) + "</b>";
            realPrice.setText(Html.fromHtml(realPriceStr));
            realPrice.append("\n");
            realPriceStr = "<small><small><font color='#8f9bb3' >(节省" + Tool.intFormatForMoney(saveAmount + "") + ")</font></small></small>";
            realPrice.append(Html.fromHtml(realPriceStr));

            paidInventory.setText(quotationInfoBean.getHasStock45());//4s有无
            // Only status "3" is shown in orange; every other value, including null, is black.
            if("3".equals(quotationInfoBean.getHasStockStatus())){
                paidInventory.setTextColor(getResources().getColor(R.color.orange_v20));
            }else{
                paidInventory.setTextColor(getResources().getColor(R.color.black));
            }

            // The replace-subsidy row and its title line are shown only when the order's sell type
            // is "2" or "3".
            if (("2".equals(orderBean.getSellType()) || "3".equals(orderBean.getSellType()))) {
                replaceSubLayout.setVisibility(View.VISIBLE);
                titleLineView.setVisibility(View.VISIBLE);
            } else {
                replaceSubLayout.setVisibility(View.GONE);
                titleLineView.setVisibility(View.GONE);
            }

            paidTotalPrice.setText(Tool.intFormatForMoney(quotationInfoBean.getTotalAmount()));
            paidAddTip2.setText(quotationInfoBean.getAdditional());
            dealerNameTv.setText(quotationInfoBean.getDealerShortName());//经销商名字
            dealerAddTv.setText(quotationInfoBean.getDealerAddress());

            taxAPurchase.setText(Tool.intFormatForMoney(quotationInfoBean.getPurchaseTax()));
            taxBTransport.setText(Tool.intFormatForMoney(quotationInfoBean.getTravelTax()));
            taxDMTLI.setText(Tool.intFormatForMoney(quotationInfoBean.getForceIns()));
            taxCPlate.setText(Tool.intFormatForMoney(quotationInfoBean.getLicenseFee()));
            taxOthers.setText(Tool.intFormatForMoney(quotationInfoBean.getInsAmount()));
            // Despite its name this is an int: the sum of the five fees, e.g. 10000 + 420 + 950 +
            // 500 + 3000 = 14870, shown as "+" and the formatted sum.
            int taxCountStr = Tool.parseInt(quotationInfoBean.getPurchaseTax()) + Tool.parseInt(quotationInfoBean.getTravelTax()) + Tool.parseInt(quotationInfoBean.getForceIns()) + Tool.parseInt(quotationInfoBean.getLicenseFee()) + Tool.parseInt(quotationInfoBean.getInsAmount());
            taxCountTV.setText("+" + Tool.intFormatForMoney(taxCountStr + ""));
            // Looked up on every call instead of being cached in initViews.
            TextView replace = (TextView) view.findViewById(R.id.txt_ReplaceSub);
            replace.setText(Tool.intFormatForMoney(quotationInfoBean.getReplaceSub()));

            // Both coordinates must be non-empty; otherwise the map keeps its previous camera and
            // markers.
            if (!TextUtils.isEmpty(quotationInfoBean.getLatitude()) && !TextUtils.isEmpty(quotationInfoBean.getLongitude())) {
                double latitude = Tool.parseDouble(quotationInfoBean.getLatitude());
                double longitude = Tool.parseDouble(quotationInfoBean.getLongitude());

                LatLng latlng = new LatLng(latitude, longitude);
                //坐标不是百度坐标系，故转化为百度坐标系再定位
                CoordinateConverter converter = new CoordinateConverter();
                converter.coord(latlng);
                converter.from(CoordinateConverter.CoordType.COMMON);
                latlng = converter.convert();

                // The marker is a red star drawn as text; the background colour has zero alpha, so
                // no box shows behind it.
                OverlayOptions textOption = new TextOptions()
                        .bgColor(0x0000FF00)
                        .fontSize(40)
                        .fontColor(0xFFFF0000)
                        .text("★")
                        .position(latlng);
                // Clearing first keeps a single marker when initParam runs more than once.
                mBaiduMap.clear();
                mBaiduMap.addOverlay(textOption);
                MapStatus.Builder builder = new MapStatus.Builder();
                // The camera is centred on the converted dealer position at zoom 12.
                MapStatus mapStatus = builder.target(latlng)
                        .zoom(12).build();
                mBaiduMap.setMapStatus(MapStatusUpdateFactory
                        .newMapStatus(mapStatus));
            }
        }
    }

    private void onTouch() {
        selectTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rapid repeat taps are ignored; the user's location is uploaded before the
                // confirmation request is sent.
                if (Tool.isFastDoubleClick()) return;
                Tool.uploadUserLocation(getActivity());
                loadSendConfirmData();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick())
                    getActivity().finish();
            }
        });
    }

    /**
     * Handles only what == 2; the array must keep the order built in onSucess: ImageView, Bitmap,
     * width, LinearLayout.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            if(msg.what == 2){
                Object[] objs = (Object[]) msg.obj;
                ImageView iv = (ImageView) objs[0];
                Bitmap bitmap = (Bitmap) objs[1];
                // The width was autoboxed to Integer when put into the array and is unboxed here.
                int layoutWidth = (int) objs[2];
                LinearLayout dealerName_layout = (LinearLayout) objs[3];

                iv.setImageBitmap(bitmap);
                // Only the right padding changes, set to the badge row width computed when the
                // image arrived.
                dealerName_layout.setPadding(0,0, layoutWidth,0);
            }
        }
    };

    private void initViews() {
        realPrice = (TextView) view.findViewById(R.id.realPrice);
        paidInventory = (TextView) view.findViewById(R.id.paidInventory);
        paidTotalPrice = (TextView) view.findViewById(R.id.paidTotalPrice);
        taxCountTV = (TextView) view.findViewById(R.id.taxCountTV);
        paidAddTip2 = (TextView) view.findViewById(R.id.paidAddTip2);

        taxAPurchase = (TextView) view.findViewById(R.id.tax_a_purchase);
        taxBTransport = (TextView) view.findViewById(R.id.tax_b_transport);
        taxDMTLI = (TextView) view.findViewById(R.id.tax_d_MTLI);
        taxCPlate = (TextView) view.findViewById(R.id.tax_c_plate);
        taxOthers = (TextView) view.findViewById(R.id.tax_others);

        dealerNameTv = (TextView) view.findViewById(R.id.dealerNameTv);
        dealerAddTv = (TextView) view.findViewById(R.id.dealerAddTv);
        selectTV = (TextView) view.findViewById(R.id.selectTV);
        cityChooseTv = (TextView) view.findViewById(R.id.cityChoose_tv);
        title4SNameTV = (TextView) view.findViewById(R.id.title4SNameTV);
        btn_cancel = (ImageView) view.findViewById(R.id.btn_cancel);
        replaceSubLayout = (RelativeLayout) view.findViewById(R.id.replaceSubLayout);
        titleLineView = view.findViewById(R.id.titleLineView);
        // Visibility is fixed once at view creation; changing canGotoNext later has no effect on
        // the button.
        if (this.canGotoNext) {
            selectTV.setVisibility(View.VISIBLE);
        } else {
            selectTV.setVisibility(View.GONE);
        }

        map_innerScrollView = (InnerScrollView) view.findViewById(R.id.map_innerScrollView);
        LinearLayout paidMapLayout = (LinearLayout) view.findViewById(R.id.paidMapLayout);
        // Gives the InnerScrollView the map's enclosing layout as its parent scroll container.
        map_innerScrollView.parentScrollView = paidMapLayout;//设置父滚动控件

        dealerLevel_layout = (LinearLayout)view.findViewById(R.id.dealerLevel_layout);
        dealerName_layout = (LinearLayout)view.findViewById(R.id.dealerName_layout);
    }


    /**
     * 确定该4S到店
     *
     */
    private RESTHttp<PayToDealerBean> Http;
    ProgressDialog dialog;

    private void loadSendConfirmData() {
        // Created once and reused for later taps, always with the same callback.
        if (Http == null)
            Http = new RESTHttp<PayToDealerBean>(getMaiCheActivity(), loadRemoteSerialDataCallBack, Object.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // quotationInfoBean must have been set by setInfo before the button is tapped;
        // LinkedHashMap keeps the parameters in insertion order.
        values.put("QuotationId", quotationInfoBean.getID());
        values.put("clientVer", Tool.getVersionCode());
        Http.doSend(URLs.SELECTQUOTATION_URL, values, RESTHttp.HttpMethod.GET, true);
    }

    private RESTCallBack<Object> loadRemoteSerialDataCallBack = new RESTCallBack<Object>() {

        @Override
        public void onStart() {
            // Any dialog still open is dismissed before a new one is shown, so only one is up at a
            // time.
            if (dialog != null)
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            // Indeterminate and not cancelable, so the user waits until a callback dismisses it.
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在提交,请稍候...",
                    true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(Object responseInfo) {
            // The dialog is left open here; the order-refresh callback dismisses it once the order
            // is reloaded.
            loadRemoveData(orderId);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // A failure only logs and closes the dialog; the user gets no message and stays on the
            // page.
            Logger.e("loadRemoteSerialDataCallBack",
                    msg);
            if (dialog != null)
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onResultError(int code, String msg) {
            // The server's message is shown as a toast and the page stays open.
            PopupUtil.showToast(getMaiCheActivity(), msg);
            if (dialog != null)
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {

        }
    };

    /**
     * 加载订单信息
     *
     * @param orderId
     */
    public void loadRemoveData(String orderId) {
        // Unlike Http, a new request object is built on every call.
        RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(getMaiCheActivity(), loadRemoveDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("orderId", orderId);
        // Sent as a fixed value with every order-info request.
        values.put("extTypeId", "63");
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETORDERINFO_URL, values, RESTHttp.HttpMethod.GET, true);
    }

    private RESTCallBack<JSONObject> loadRemoveDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(JSONObject array) {
            // A null response does nothing here; the dialog is then left to onStopped.
            if (array != null) {
                final String userId = PreferenceTool.get("UserId");
                // Parsing may yield null, which is handled as the failure branch below.
                OrderDetailBean orderDetail = Tool.resolveOrderDetail(array);
                if (dialog != null)
                    PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                if (orderDetail != null) {
                    // The order, its quotations, sell-car records and extra info are saved under
                    // the UserId stored in preferences before the page closes.
                    mOrderImpl.saveOrder(orderDetail.getOrder(), userId);
                    mOrderImpl.syncQuotationforOrder(orderDetail.getQuotationList(), userId);
                    mOrderImpl.syncSellCarRecordforOrder(orderDetail.getSellCarRecordList(), userId);
                    mOrderImpl.saveOrderExtInfoList(orderDetail.getExtInfoList());
                    Intent mIntent = new Intent();
                    mIntent.putExtra("paid4s", "stay");
                    // Result 99 with "paid4s" = "stay" is returned to the calling activity, which
                    // then finishes.
                    getMaiCheActivity().setResult(99, mIntent);
                    getMaiCheActivity().finish();
                } else {//错误情况：订单信息解析失败
                    // When parsing fails, the user is told to reopen the window and the caller
                    // receives "close" instead.
                    PopupUtil.showToast(getMaiCheActivity(), "更新订单信息失败，请关闭窗口后重新打开");
                    Intent mIntent = new Intent();
                    mIntent.putExtra("paid4s", "close");
                    getMaiCheActivity().setResult(99, mIntent);
                    getMaiCheActivity().finish();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack",
                    msg);
            // Network failure shows a generic error and keeps the page open so the user can tap
            // select again.
            PopupUtil.showToast(
                    getMaiCheActivity(),
                    getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int code, String msg) {
            // A server-side error closes the page with "close" and shows no toast.
            Intent mIntent = new Intent();
            mIntent.putExtra("paid4s", "close");
            getMaiCheActivity().setResult(99, mIntent);
            getMaiCheActivity().finish();
        }

        @Override
        public void onStopped() {
            // Closes the progress dialog whatever the outcome of the reload.
            if (dialog != null)
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
        }
    };

    @Override
    public void onDestroy() {
        // 退出时销毁地图
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The map's lifecycle follows the fragment's; this runs after onCreateView, so mMapView is
        // set.
        mMapView.onResume();
        super.onResume();
        // Paired with onFragmentEnd in onPause, so each visible period is recorded once.
        StatisticalCollection.onFragmentStart(CarOrderPaidPriceDetailFragment.class.getName());
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderPaidPriceDetailFragment.class.getName());
    }

    @Override
    public void setPageInfo() {
        // Order id and city id are always filled; the dealer names and id are added only once a
        // quotation has been set.
        mPageBean.setOrderId(orderId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        if (quotationInfoBean != null){
            Map<String,String> map = new HashMap<>();
            map.put("dealerShortName",quotationInfoBean.getDealerShortName());
            map.put("dealerFullName",quotationInfoBean.getDealerFullName());
            map.put("dealerId",quotationInfoBean.getDealerId());
            mPageBean.setMap(map);
        }

    }
}
