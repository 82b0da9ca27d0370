package com.mivanix.maiche.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CacheSku2DemandBean;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.bean.FinanceProductBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.CalculatorExplainDialogHelper;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.ExpertAssessmentCarView;
import com.mivanix.maiche.view.SelectCarDialog;
import com.mivanix.maiche.view.SkuDetailInputSubNotifyDialog;
import com.mivanix.maiche.view.SkuDetailUnSubNotifyDialog;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

@ViewContainer(useInitingDialog = false, useIoc = true)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent, View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {

    private CacheSku2DemandBean cacheSku2DemandBean;//已缓存数据

    private String serialId;
    private String carId;
    private String serialName;
    private String carName;

    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    private String orderId;

    private SelectCarDialog selectCarDialogdialog = null;
    private ExpertAssessmentCarView expertAssessmentCarView;
    private boolean isLogin = false;
    private String cityId;
    private String cityName;

    /**
     * Read by showDealerListDialog; when it is null or empty that dialog is not shown.
     */
    private DealerBean[] DealerBeans;

    private Map<String, int[]> existMap = new HashMap<>();

    /**
     * When this is null or its latitude is 0, no dealer distance is shown.
     */
    private LatLng latLng;

    //首付
    private String[] arrPaymentRate;
    //贷款期限
    private String[] arrRepayPeriod;

    private void loadPromiseLowPrice() {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadPromiseLowPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("From", "0");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_SKU_PROMISELOWPRICE_URL, params, RESTHttp.HttpMethod.GET, false);

    }

    @Subscriber(tag = "login_EventTag")
    private void onLoginBySub(String msg) {
        // After login, favorites are reloaded for the signed-in user.
        loadFavoritesInfo();
    }

    @Subscriber(tag = "cityChange_Event")
    public void onCityChange(String msg) {
        // Reads the new city from preferences before reloading everything for it.
        cityId = PreferenceTool.get("CITY_ID");
        cityName = PreferenceTool.get("CITY_NAME");
        loadRemoteData();
    }


    @Subscriber(tag = "CarOrderDemandCarChanged")
    public void onCarDemandCarChanged(String[] msg) {

        // msg must hold at least three entries: the order id, then the new car id and car name.
        // The car only changes when msg[0] matches this screen's order.
        if (orderId.equals(msg[0])) {//验证我的订单是否在更换车型的订单内

            // A change pushed for this order carries only the id and name, so year type, gearbox
            // and reference price are passed as empty strings.
            this.onSelectedCar("", msg[1], msg[2], "", "");
        }
    }

    private void loadDealerListByCarIdData() {
        // Skipped when no car is chosen, meaning carId is empty or "0".
        if (!TextUtils.isEmpty(carId) && !carId.equals("0")) {
            // Passing the array class makes the response parse as a DealerBean[] rather than a
            // single bean.
            RESTHttp<DealerBean> http = new RESTHttp<DealerBean>(this, loadDealerListByCarIdDataCallBack, new DealerBean[0].getClass());
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("CityId", cityId);
            params.put("CarId", carId + "");
            params.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.GETDEALERLISTBYCARID_URL, params, RESTHttp.HttpMethod.GET, false);
        }
    }


    private void showSelectCars() {

        Bundle selectCarFragmentBundle = new Bundle();
        selectCarFragmentBundle.putString("serialId", serialId);
        selectCarFragmentBundle.putString("cityId", cityId);
        selectCarFragmentBundle.putString("carId", carId);
        selectCarFragmentBundle.putString("serialShowName", serialName);
        selectCarFragmentBundle.putBoolean("isShowCompare", true);
        selectCarFragmentBundle.putString("SelectCar_Type", "CHANGE_SELECTCAR");

        selectCarDialogdialog = new SelectCarDialog(NewCarDetailActivity.this, R.style.PopStyleDialog, selectCarFragmentBundle);
        selectCarDialogdialog.setOnSelectCarResultCallBack(this);
        // The width is set before show() so the dialog spans the full screen width.
        selectCarDialogdialog.getWindow()
                .getAttributes().width = DeviceUtil.getScreenWidth(NewCarDetailActivity.this);

        // The status bar is set black while the dialog is up and reset to transparent on dismiss.
        Drawable drawable = new ColorDrawable(getResources().getColor(R.color.black));
        setStatusBarDrawable(drawable);
        selectCarDialogdialog.show();
        selectCarDialogdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Drawable drawable = new ColorDrawable(getResources().getColor(R.color.transparent));
                setStatusBarDrawable(drawable);
            }
        });

    }


    @Override
    public void onSelected(String yearType, String carId, String carName, String carGearbox, String carReferPrice, String exhaust, String seatCount, String isImported) {

        this.carId = carId;
        this.carName = carName;
        // The assessment view may not exist yet, so the player button is only released when it
        // does.
        if (expertAssessmentCarView != null) {
            expertAssessmentCarView.releasePlayerButton();
        }
        // Cleared on every car change so existMap only holds entries gathered for the newly
        // selected car.
        existMap.clear();

        onSelectedCar(yearType, carId, carName, carGearbox, carReferPrice);

    }

    /**
     * 获取车辆金融产品列表
     */
    private void loadFinanceProducts() {
        // Skipped when no car is chosen, meaning carId is empty or "0".
        if (!TextUtils.isEmpty(carId) && !carId.equals("0")) {
            RESTHttp<JSONObject> http = new RESTHttp<>(NewCarDetailActivity.this, loadFinanceProductsCallBack);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("CityId", cityId);
            params.put("CarId", carId);
            params.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.GET_FINANCE_PRODUCTS_LIST_URL, params, RESTHttp.HttpMethod.GET, false);
        }
    }


    private void getDownPayRate(ArrayMap<String, String> map) {

        arrPaymentRate = new String[map.size()];
        map.values().toArray(arrPaymentRate);

        // Sorts ascending by integer value, not by string order, so "6" comes before "12". Every
        // value must parse as an int or parseInt throws NumberFormatException. An empty map leaves
        // an empty array. Example: values {"30","20","40"} become {"20","30","40"}.
        for (int i = 0; i < arrPaymentRate.length; i++) {//从小到大排列
            for (int j = i; j < arrPaymentRate.length; j++) {
                if (Integer.parseInt(arrPaymentRate[i]) > Integer.parseInt(arrPaymentRate[j])) {
                    int temp = Integer.parseInt(arrPaymentRate[i]);
                    arrPaymentRate[i] = arrPaymentRate[j];
                    // The swapped-in value is rebuilt from the parsed int, so it loses its
                    // original text form; for example "05" comes back as "5".
                    arrPaymentRate[j] = String.valueOf(temp);

                }
            }
        }

    }

    private void getRepayPeriod(ArrayMap<String, String> map) {

        arrRepayPeriod = new String[map.size()];
        map.values().toArray(arrRepayPeriod);
        // Same ascending integer sort as getDownPayRate. Example: periods {"36","12","24"} become
        // {"12","24","36"}. Non-numeric values throw NumberFormatException, and any value moved by
        // a swap is rebuilt from its int.
        for (int i = 0; i < arrRepayPeriod.length; i++) {//从小到大排列
            for (int j = i; j < arrRepayPeriod.length; j++) {
                if (Integer.parseInt(arrRepayPeriod[i]) > Integer.parseInt(arrRepayPeriod[j])) {
                    int temp = Integer.parseInt(arrRepayPeriod[i]);
                    arrRepayPeriod[i] = arrRepayPeriod[j];
                    arrRepayPeriod[j] = String.valueOf(temp);
                }
            }
        }
    }

    /**
     * 确认购车监听
     */
    @Override
    public void onConfirmClicked(FinanceProductBean bean) {
        startBuyCar(bean);
    }

    /**
     * 显示常见问题说明对话框
     */
    public void showSkuProblemAllExplainDialog(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_sku_problem_explain, null);
        AutoHeightEPWebView sku_problem_webview = (AutoHeightEPWebView) view.findViewById(R.id.dialog_sku_problem_webview);
        sku_problem_webview.setShowProgressBar(false);
        // Falls back to the given URL when no "H5URL_CommonProblem" value is configured.
        String url = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_CommonProblem",
                "https://h5.autoportal.example/CarSource/CommonProblem.aspx", OrderImpl.getInstance(activity).getConfigDao());
        sku_problem_webview.loadUrlWithoutCookie(url);
        // Black status bar while the explanation dialog shows, reset to transparent when it is
        // dismissed.
        Drawable drawable = new ColorDrawable(activity.getResources().getColor(R.color.black));
        setStatusBarDrawable(drawable);
        CalculatorExplainDialogHelper.showExplainDialog(activity, inflater, "常见问题", view,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Drawable drawable = new ColorDrawable(activity.getResources().getColor(R.color.transparent));
                        setStatusBarDrawable(drawable);
                    }
                });
    }


    /**
     * 显示经销商全部地址对话框
     */
    private void showDealerListDialog() {

        // Nothing is shown when the dealer list is null or empty.
        if (DealerBeans != null && DealerBeans.length > 0) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(this);
            view = inflater.inflate(R.layout.co_4s_frag, null);
            final Dialog dialog = new Dialog(this, R.style.PopStyleDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().getAttributes().width = DeviceUtil.getScreenWidth(NewCarDetailActivity.this);

            final LinearLayout content = (LinearLayout) view.findViewById(R.id.scrollView_co_4s_layout);
            ImageView imgCancel = (ImageView) view.findViewById(R.id.btn_cancel);
            imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView tvStartBuy = (TextView) view.findViewById(R.id.startBuy_textView);
            tvStartBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buying from the dealer list carries no finance product.
                    startBuyCar(null);
                    StatisticalCollection.onEvent(NewCarDetailActivity.this, "sku_carstore_buyclick", null, CalnenixDC.WTEventType.Click, NewCarDetailActivity.class.getName());
                    dialog.dismiss();
                }
            });

            //加载对话框布局数据
            for (int i = 0; i < DealerBeans.length; i++) {
                final DealerBean db = DealerBeans[i];
                View selectItemView = inflater.inflate(R.layout.item_4s, null);
                ImageView iv_dealer_4s_icon = (ImageView) selectItemView.findViewById(R.id.iv_dealer_4s_icon);
                TextView dealerNameTv = (TextView) selectItemView.findViewById(R.id.dealerNameTv);
                TextView coItemTV = (TextView) selectItemView.findViewById(R.id.coItemTV);
                TextView dealerNumsTv = (TextView) selectItemView.findViewById(R.id.dealer_nums_tv);
                TextView dealerPerTv = (TextView) selectItemView.findViewById(R.id.dealer_per_tv);
                TextView kmTV = (TextView) selectItemView.findViewById(R.id.kmTV);
                final LinearLayout dealerLevel_layout = (LinearLayout) selectItemView.findViewById(R.id.dealerLevel_layout);
                final LinearLayout dealerName_layout = (LinearLayout) selectItemView.findViewById(R.id.dealerName_layout);

                db.getStarLevel();
                String[] dealerSignage = DealerBeans[i].getDealerSignage();
                dealerLevel_layout.removeAllViews();
                if (dealerSignage != null) {


                    final int width = getResources().getDimensionPixelSize(R.dimen.margin_85dp);//图片的宽度
                    final int mid = getResources().getDimensionPixelSize(R.dimen.margin_2dp);//图片间的间距
                    final int left = getResources().getDimensionPixelSize(R.dimen.margin_6dp);//图片距离父布局居左的距离
                    for (int j = 0; j < dealerSignage.length; j++) {
                        final ImageView iv = new ImageView(this);
                        // The slot width includes the padding set below, so the image itself keeps
                        // the full width. Example: 85dp + 2*2dp = 89dp.
                        int lw = width + mid * 2;
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(lw, ViewGroup.LayoutParams.WRAP_CONTENT);
                        iv.setLayoutParams(layoutParams);

                        iv.setPadding(mid, 0, mid, 0);

                        dealerLevel_layout.addView(iv);
                        ImageUtil.loadBitMap(MaiCheApplication.mApp, dealerSignage[j], new ImageUtil.ImageLoadCallBack() {

                            @Override
                            public void onSucess(Bitmap bitmap) {
                                if (bitmap != null) {
                                    // Computed when the bitmap arrives, so it counts every child
                                    // present in the layout at that moment. Each child is width
                                    // plus 2*mid, and left is added once. Example in dp: 3
                                    // children give 3*(85+2*2)+6 = 273.
                                    int layoutWidth = (dealerLevel_layout.getChildCount() * (mid * 2 + width)) + left;

                                    // The views and the computed width go to handler as what 2, in
                                    // the order iv, bitmap, layoutWidth, dealerName_layout.
                                    // Changing that order or those types changes what the message
                                    // carries.
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = new Object[]{iv, bitmap, layoutWidth, dealerName_layout};
                                    handler.sendMessage(msg);

                                }
                            }

                            @Override
                            public void onFail(Throwable e) {

                            }

                        });
                    }
                }
                // The last row switches to the full-width divider line.
                if (i == DealerBeans.length - 1) {
                    selectItemView.findViewById(R.id.lineHaveLeft).setVisibility(View.GONE);
                    selectItemView.findViewById(R.id.lineWithoutLeft).setVisibility(View.VISIBLE);
                }
                // The 4S icon shows only when the business model id is "1".
                if (DealerBeans[i].getBusinessModelID().equals("1")) {
                    iv_dealer_4s_icon.setVisibility(View.VISIBLE);
                } else {
                    iv_dealer_4s_icon.setVisibility(View.GONE);
                }
                dealerNameTv.setText(DealerBeans[i].getDealerShortName());
                coItemTV.setText(DealerBeans[i].getDealerAddress());
                // The quote count is hidden when it is empty or "0".
                if (!TextUtils.isEmpty(DealerBeans[i].getQuoteCount()) && !DealerBeans[i].getQuoteCount().equals("0")) {
                    dealerNumsTv.setVisibility(View.VISIBLE);
                    dealerNumsTv.setText("为" + DealerBeans[i].getQuoteCount() + "用户报价");
                } else {
                    dealerNumsTv.setVisibility(View.GONE);
                }
                // The quote rate is hidden when it is empty or "0".
                if (!TextUtils.isEmpty(DealerBeans[i].getQuoteRate()) && !DealerBeans[i].getQuoteRate().equals("0")) {
                    dealerPerTv.setVisibility(View.VISIBLE);
                    dealerPerTv.setText("报价率" + DealerBeans[i].getQuoteRate() + "%");
                } else {
                    dealerPerTv.setVisibility(View.GONE);
                }
                // A null location or a zero latitude counts as no location, and the distance text
                // is left blank.
                if (latLng != null && latLng.latitude != 0) {
                    LatLng dealerLatLng = null;
                    try {
                        dealerLatLng = new LatLng(Double.parseDouble(DealerBeans[i].getLatitude()), Double.parseDouble(DealerBeans[i].getLongitude()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    double distance = DistanceUtil.getDistance(latLng, dealerLatLng);

                    // DistanceUtil returns metres, so dividing by 1000 gives km, which is then
                    // rounded half-up to one decimal. Example: 1234 m gives 1.2 km and 1250 m
                    // gives 1.3 km. new BigDecimal(double) keeps the exact binary value, so a half
                    // that a double cannot hold exactly may round down.
                    BigDecimal bdecimal = new BigDecimal(distance / 1000);

                    double f1 = bdecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    kmTV.setText(f1 + "km");

                } else {
                    kmTV.setText("");
                }
                content.addView(selectItemView);
            }
            //开始显示对话框
            Drawable drawable = new ColorDrawable(getResources().getColor(R.color.black));
            setStatusBarDrawable(drawable);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Drawable drawable = new ColorDrawable(getResources().getColor(R.color.transparent));
                    setStatusBarDrawable(drawable);
                }
            });
        }
    }


    private void startBuyCar(FinanceProductBean finaceProduct) {
        // The local order is saved before the cache write and the navigation.
        saveLocalOrder();

        if (cacheSku2DemandBean == null) { //没缓存数据
            cacheSku2DemandBean = new CacheSku2DemandBean();
        }

        // When the buy starts from the dealer list the product is null, which overwrites any
        // finance product cached earlier.
        if (finaceProduct != null) {
            cacheSku2DemandBean.setFinanceProduct(finaceProduct);

        } else {
            cacheSku2DemandBean.setFinanceProduct(null);
        }

        // The cache key is the car-info URL, a fixed tag and carId, so each car has its own cached
        // entry.
        String[] params = {URLs.GetCarInfo_URL, "cacheSku2Demand", carId};
        // A cache write failure is only logged, and the order screen still opens.
        try {
            CacheUtil.newCache(MaiCheApplication.mApp, params, cacheSku2DemandBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(NewCarDetailActivity.this, PaidOrderActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("hasPhoto", true);
        // PaidOrderActivity is started with request code 200.
        startActivityForResult(intent, 200);

    }


    /**
     * 显示通知对话框
     */
    private void createPriceNotifyDialog(int type) {

        // Type 0 asks for a phone number in a dialog; type 1 subscribes with the stored UserPhone
        // straight away. Any other value does nothing.
        if (type == 0) {
            final SkuDetailInputSubNotifyDialog dialog = SkuDetailInputSubNotifyDialog.getInputSubDialog(NewCarDetailActivity.this, this, false);
            dialog.setOnConfrimListener(new SkuDetailInputSubNotifyDialog.OnConfrimListener() {
                @Override
                public void OnConfrim(String editStr) {
                    dialog.dismiss();
                    StatisticalCollection.onEventEx(NewCarDetailActivity.this, "car_push_click", "push_click", "开通消息通知", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    loadSubscribeFloorPrice(editStr);
                }
            });
            dialog.show();
            StatisticalCollection.onEventEx(this, "car_notice_show", "notice_show", "通知设置弹层", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

        } else if (type == 1) {
            String phone = PreferenceTool.get("UserPhone");
            StatisticalCollection.onEventEx(NewCarDetailActivity.this, "car_push_click", "push_click", "开通消息通知", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
            loadSubscribeFloorPrice(phone);
        }
    }


    private void createUnSubDialog(String UserPhone) {
        final SkuDetailUnSubNotifyDialog dialog = SkuDetailUnSubNotifyDialog.getUnSubDialog(NewCarDetailActivity.this, false);
        dialog.setMessage(UserPhone);
        dialog.setOnConfrimListener(new SkuDetailUnSubNotifyDialog.OnConfrimListener() {
            @Override
            public void OnConfrim() {
                dialog.dismiss();
                // Unsubscribes the same phone number that the dialog shows.
                loadUnSubscribeFloorPrice(UserPhone);
            }
        });
        dialog.setOnCloseListener(new SkuDetailUnSubNotifyDialog.OnCloseListener() {
            @Override
            public void OnClose() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 查询是否已开通底价消息通知
     */
    private void loadHasSubscribeFloorPrice() {
        // Also refreshes the isLogin field. A logged-out user is sent as UserId "0".
        isLogin = PreferenceTool.get("isLogin", false);
        String userId;
        if (!isLogin) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }


        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(NewCarDetailActivity.this, loadHasSubscribeFloorPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("UserId", userId);
        params.put("SerialId", serialId);
        params.put("CityId", cityId);
        params.put("RegistrationId", DeviceUtil.getPhoneImei(NewCarDetailActivity.this));
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.HAS_SUBSCRIBEFLOORPRICE_URL, params, RESTHttp.HttpMethod.POST, false);

    }

    /**
     * 订阅消息
     *
     * @param UserPhone
     */
    private void loadSubscribeFloorPrice(String UserPhone) {
        // Also refreshes the isLogin field. A logged-out user is sent as UserId "0"; the device
        // IMEI is sent as RegistrationId.
        isLogin = PreferenceTool.get("isLogin", false);
        String userId;
        if (!isLogin) {
            userId = "0";
        } else {
            userId = PreferenceTool.get("UserId", "");
        }

        // A new callback is created for each request so that it carries the phone number used for
        // this subscription.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(NewCarDetailActivity.this, new loadSubscribeFloorPriceCallBack(UserPhone), JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("UserId", userId);
        params.put("SerialId", serialId);
        params.put("CityId", cityId);
        params.put("RegistrationId", DeviceUtil.getPhoneImei(NewCarDetailActivity.this));
        params.put("UserPhone", UserPhone);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.SUB_SCRIBEFLOORPRICE_URL, params, RESTHttp.HttpMethod.POST, false);

    }

}
