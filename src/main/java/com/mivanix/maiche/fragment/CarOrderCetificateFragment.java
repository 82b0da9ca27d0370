/*
 * Shows the certificate page for one stored order, filling text views from the order record, its
 * selected dealer quotation, the buyer's saved name and phone and the licence-plate city, and
 * marking the dealer on a Baidu map. onCreateView inflates the layout and gives the map a fixed
 * starting view. onActivityCreated binds the views and renders, and setOrder renders again when an
 * order id arrives. Rendering needs both an order id and an inflated view, so setOrder may come
 * before or after the view is built. Tapping the map image opens an external map app at the
 * dealer, and tapping the phone row calls the sales consultant.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.innerscrollview.InnerScrollView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.CetificateView;

import java.util.List;

@ViewContainer(useIoc = false)
@SuppressLint("ValidFragment")
public class CarOrderCetificateFragment extends BaseMaiCheFragment implements View.OnClickListener {

    private View view;
    private ImageView coBackBtn;
    private CetificateView cetificateView;
    private TextView purchaseTax_textView;
    private TextView vehicleAndVesselTax_textView;
    private TextView compulsoryInsurance_textView;
    private TextView licensingFees_textView;
    private TextView other_textView;
    private TextView buycarTip_textView;
    private TextView buyer_textView;
    private TextView buyerphone_textView;
    private TextView buyway_textView;
    private TextView hasLicense_textView;
    private TextView buytime_textView;
    private TextView dealerNameTv;
    private TextView dealerAddTv;
    private ImageView bmaps_image;
    /**
     * Dealer coordinates parsed from the matched quotation, before conversion; they stay 0 until a
     * quotation matches, and onClick puts them in the geo URI.
     */
    private double latitude;
    private double longitude;
    private String orderId;
    private BaiduMap mBaiduMap; // 百度地图实例
    private MapView mMapView; // 百度地图视图
    public Context mContext;
    private TextView salesConsultant_textView;
    private TextView phone_textView;
    private RelativeLayout phone_layout;
    /**
     * Full dealer name from the matched quotation, kept as a field so onClick can add it as the
     * geo URI label; a later render that finds no match does not reset it.
     */
    private String dealerFullName;
    private InnerScrollView map_innerScrollView;
    private LinearLayout map_layout;

    public CarOrderCetificateFragment() {
    }

    /**
     * Stores a Context for callers that pass one; the no-argument constructor leaves mContext
     * null.
     */
    @SuppressLint("ValidFragment")
    public CarOrderCetificateFragment(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * initViews must run before initParam, because initParam writes into the view fields that
     * initViews looks up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The map is set up here because the MapView is read from the view just inflated; zoom is
        // clamped to levels 3 through 20.
        view = inflater.inflate(R.layout.co_cetificate_frag, container, false);

        // 获取地图控件引用
        mMapView = (MapView) view.findViewById(R.id.bmapsView);
        mBaiduMap = mMapView.getMap();
        // 设置地图类型
        mBaiduMap.setMapType(1);
        mBaiduMap.setMaxAndMinZoomLevel(20, 3);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Starting centre and zoom, shown until initParam finds a quotation and recentres on the
        // dealer.
        MapStatus mapStatus = builder.target(new LatLng(39.915, 116.404)).zoom(16f).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        return view;

    }

    /**
     * Stores the id and renders at once if the view already exists; otherwise onActivityCreated
     * renders later with the stored id.
     */
    @Override
    public void setOrder(String orderId) {
        this.orderId = orderId;
        initParam();
    }

    private void initParam() {
        // Without an id there is no order to load, and without the inflated view the text views
        // and map are not there yet.
        if (!TextUtils.isEmpty(orderId) && view != null) {
            OrderImpl impl = OrderImpl.getInstance(getContext());
            OrderBean bean = impl.getOrderById(orderId);
            cetificateView.setParams(bean, this, true);
            String sumAmount = Tool.intFormat(bean.getTotalAmount()) + "元";
            String dealerAddress = "";
            bean.getOrder_TicketTimeout();
            String purchaseTax = "";
            String travelTax = "";
            String forceIns = "";
            String licenseFee = "";
            String insAmount = "";
            QuotationInfoBean quotationInfo = null;
            // Scans the order's quotations for the one whose ID equals the order's selected
            // quotation id; the first match supplies the dealer, fee and address strings, then the
            // loop stops. If the list is null or nothing matches, every fee and the address stay
            // empty strings.
            List<QuotationInfoBean> quotationInfoList = impl
                    .getQuotationListByOrder(bean.getOrderID());
            if (quotationInfoList != null) {
                for (QuotationInfoBean quotationInfoBean : quotationInfoList) {
                    if (quotationInfoBean.getID().equals(bean.getSelectQuotationId())) {
                        quotationInfo = quotationInfoBean;
                        dealerFullName = quotationInfoBean.getDealerFullName();

                        purchaseTax = Tool.intFormatForMoney(quotationInfoBean
                                .getPurchaseTax());
                        travelTax = Tool.intFormatForMoney(quotationInfoBean
                                .getTravelTax());
                        forceIns = Tool.intFormatForMoney(quotationInfoBean
                                .getForceIns());
                        licenseFee = Tool.intFormatForMoney(quotationInfoBean
                                .getLicenseFee());
                        insAmount = Tool.intFormatForMoney(quotationInfoBean
                                .getInsAmount());
                        dealerAddress = quotationInfoBean.getDealerAddress();
                        break;
                    }
                }

            }
            // 将获取到的信息显示出来
            dealerNameTv.setText(dealerFullName);
            dealerAddTv.setText(dealerAddress);
            // Map work is skipped when no quotation matched, leaving the starting view from
            // onCreateView.
            if (quotationInfo != null) {
                latitude = Tool.parseDouble(quotationInfo.getLatitude());
                longitude = Tool.parseDouble(quotationInfo.getLongitude());
                // 显示地图
                LatLng sourceLatLng = new LatLng(latitude, longitude);
                // Converts the stored coordinates from the COMMON type into the coordinate system
                // the Baidu map draws in before placing the marker; the geo URI in onClick uses
                // the unconverted values.
                CoordinateConverter converter = new CoordinateConverter();
                converter.coord(sourceLatLng);
                converter.from(CoordinateConverter.CoordType.COMMON);
                LatLng desLatLng = converter.convert();
                // Marks the dealer with a star character drawn as a text overlay at the converted
                // point.
                OverlayOptions textOption = new TextOptions().bgColor(
                        0x0000FF00).fontSize(40).fontColor( 0xFFFF0000).text("★").position(desLatLng);

                mBaiduMap.addOverlay(textOption);
                MapStatus.Builder builder = new MapStatus.Builder();
                // Recentres on the dealer at zoom 12, wider than the starting zoom of 16.
                MapStatus mapStatus = builder.target(desLatLng).zoom(12f).build();
                mBaiduMap
                        .setMapStatus(MapStatusUpdateFactory
                                .newMapStatus(mapStatus));

            }

            // A null consultant name or phone shows as empty text, which leaves the phone row
            // inert, since onClick only dials a non-empty number.
            String seller = bean.getSealerName();
            salesConsultant_textView.setText(seller != null ? seller : "");
            String sellerPhone = bean.getSealerPhone();
            phone_textView.setText(sellerPhone != null ? sellerPhone : "");
            purchaseTax_textView.setText(purchaseTax);
            vehicleAndVesselTax_textView.setText(travelTax);
            compulsoryInsurance_textView.setText(forceIns);
            licensingFees_textView.setText(licenseFee);
            other_textView.setText(insAmount);

            // Buyer name and phone come from saved preferences, not from the order.
            String buyer = PreferenceTool.get("UserName");
            String buyerphone = PreferenceTool.get("UserPhone");
            buyer_textView.setText(buyer);
            buyerphone_textView.setText(buyerphone);
            buyway_textView.setText(Making.getSellType(bean.getSellType()));
            buytime_textView.setText(Making.getPlanSellTimeTypeDesc(bean.getPlanSellTime()));
            // Orders of type 3 hide the purchase-way and purchase-time rows after they have been
            // filled.
            if (bean.getOrderType() == 3) {
                findViewById(R.id.buyway_layout).setVisibility(View.GONE);
                findViewById(R.id.buytime_layout).setVisibility(View.GONE);
            }
            // When no city matches the order's plate city id, the licence text view keeps the text
            // it already had.
            CityDictImpl cityDicImpl = CityDictImpl.getInstance(MaiCheApplication.mApp);
            CityDictBean city = cityDicImpl
                    .getCityDictByCityId(bean.getLicensePlateCityId());
            if (city != null) {
                hasLicense_textView.setText(city.getCityName());
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Taps that Tool.isFastDoubleClick reports as too quick are ignored for every button.
        if (!Tool.isFastDoubleClick()) {  // 防止快速点击
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dimiss();
                    break;
                case R.id.bmaps_image:
                    try {
                        // Builds a geo URI from the raw coordinates; for example, latitude 31.2,
                        // longitude 121.5 and dealer name "A B" give "geo:31.2,121.5?q=A%20B". The
                        // name is encoded so spaces and symbols keep the URI valid.
                        String uri = "geo:" + latitude + "," + longitude;
                        // geo:lat,lng?q=Label
                        if (!TextUtils.isEmpty(dealerFullName)) {
                            uri += ("?q=" + Uri.encode(dealerFullName));
                        }
                        Uri locationUri = Uri.parse(uri);
                        // The inner catch handles startActivity failing, as when no installed app
                        // accepts the geo intent, and shows an alert asking the user to install a
                        // map app; the outer catch only logs other errors.
                        try {
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                    locationUri);
                            startActivity(mapIntent);
                        } catch (Exception ex) {
                            PopupUtil.createAlertDialog(
                                    getMaiCheActivity(),
                                    "",
                                    "您的手机未安装地图应用，请安装地图应用后使用导航服务！",
                                    "好");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.phone_layout:
                    // Dials the number the phone text view shows, which is the one initParam wrote
                    // there.
                    String sellerPhone = phone_textView.getText().toString();
                    if (!TextUtils.isEmpty(sellerPhone)) {
                        Tool.postCall(getContext(), sellerPhone, false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up views through the base class's findViewById and registers this fragment as click
     * listener for the back button, map image and phone row, the three ids onClick handles.
     */
    private void initViews() {
        coBackBtn = (ImageView) findViewById(R.id.btn_cancel);
        cetificateView = (CetificateView) findViewById(R.id.cetificateView);

        purchaseTax_textView = (TextView) findViewById(R.id.purchaseTax_textView);
        vehicleAndVesselTax_textView = (TextView) findViewById(R.id.vehicleAndVesselTax_textView);
        compulsoryInsurance_textView = (TextView) findViewById(R.id.compulsoryInsurance_textView);
        licensingFees_textView = (TextView) findViewById(R.id.licensingFees_textView);
        other_textView = (TextView) findViewById(R.id.other_textView);

        buycarTip_textView = (TextView) findViewById(R.id.buycarTip_textView);

        buyer_textView = (TextView) findViewById(R.id.buyer_textView);
        buyerphone_textView = (TextView) findViewById(R.id.buyerphone_textView);
        buyway_textView = (TextView) findViewById(R.id.buyway_textView);
        hasLicense_textView = (TextView) findViewById(R.id.hasLicense_textView);
        buytime_textView = (TextView) findViewById(R.id.buytime_textView);

        dealerNameTv = (TextView) findViewById(R.id.dealerNameTv);
        dealerAddTv = (TextView) findViewById(R.id.dealerAddTv);
        bmaps_image = (ImageView) findViewById(R.id.bmaps_image);
        bmaps_image.setOnClickListener(this);
        coBackBtn.setOnClickListener(this);


        salesConsultant_textView = (TextView) findViewById(R.id.salesConsultant_textView);
        phone_textView = (TextView) findViewById(R.id.phone_textView);
        phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
        phone_layout.setOnClickListener(this);

        map_layout = (LinearLayout) findViewById(R.id.map_layout);
        map_innerScrollView = (InnerScrollView) findViewById(R.id.map_innerScrollView);
        map_innerScrollView.parentScrollView = map_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticalCollection.onFragmentStart(CarOrderCetificateFragment.class.getName());
    }


    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderCetificateFragment.class.getName());
    }

    /**
     * Destroys the MapView before super.onDestroy, and only if onCreateView created it.
     */
    @Override
    public void onDestroy() {
        // 百度地图销毁
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Records the current order id on the base class's page bean.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setOrderId(orderId);
    }
}
