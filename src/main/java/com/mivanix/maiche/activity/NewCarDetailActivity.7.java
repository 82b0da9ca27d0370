package com.mivanix.maiche.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.im.SessionMsgData;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.impl.RecentViewCarImpl;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 车源
 */

@ViewContainer(useInitingDialog = false, useIoc = true)
public class NewCarDetailActivity extends BaseAppCompatActivity implements SubscribeFinishEvent,
        View.OnClickListener, OnSelectCarResultCallBack, FinanceProductDialogListener {


    private OrderImpl orderImpl;
    private RecentViewCarImpl recentViewCarImpl;
    private CarCompareImpl carCompareImpl;

    private String serialId;//车系Id
    private String serialName;//车系名称
    private String carId;//车型Id
    private String carName;//车型名称
    private String serialPhoto;//车系图片路径

    private int currentFavoriteIcon;//当前收藏图标
    private boolean isFavorited = false;//是否收藏 默认为false
    private int favoriteNoIcon = R.drawable.icon_favorite_no_white;//未收藏时的图标

    private String orderId;//订单Id
    private String cityId;//城市Id
    private String cityName;//城市名称
    private String carReferPrice;//指导价
    private String moneyAmount;//首付款
    private String minPrice;
    private String maxPrice;
    private String yearType;
    private String imTo;
    private String imUserName;
    private String imGroup;
    private String imHeadUrl;
    private boolean isLogin = false;
    private String carDetail;
    private String carGearbox;

    @ViewComponent(id = R.id.favorite_img)
    private ImageView favoriteImg;//收藏图标
    @ViewComponent(id = R.id.sku_price_notify_btn)
    private ImageView skuPriceNotifyBtn;//降价通知

    private String ad_linkUrl;//广告链接路径

    /**
     * Stays null until dealers are loaded; the dealer dialog opens only after that.
     */
    private DealerBean[] DealerBeans;
    private boolean hasDealer;
    private boolean fromChooseCar;
    private List<Map<String, String>> saleList;

    /**
     * Reuses the stored order when orderId finds one; otherwise creates a draft under a fresh GUID
     * and overwrites orderId, so later lookups by orderId hit this draft.
     */
    public void saveLocalOrder() {
        OrderBean order;
        if (!TextUtils.isEmpty(orderId)) {
            order = orderImpl.getOrderById(orderId);
            if (order == null) {
                order = new OrderBean();
                orderId = Tool.getNewGuid();
                order.setOrderID(orderId);
            }
        } else {
            order = new OrderBean();
            orderId = Tool.getNewGuid();
            order.setOrderID(orderId);

        }
        order.setCarTypeID(carId);
        order.setCarTypeName(carName);
        order.setSerialID(serialId);
        order.setSerialPhoto(serialPhoto);
        order.setOrderStatus(OrderStatue.Draft);
        order.setSerialName(serialName);
        order.setReferPrice(carReferPrice);
        order.setMaxPrice(maxPrice);
        order.setMinPrice(minPrice);
        String show = null;
        if (seriesBean != null) {
            show = seriesBean.getSerialShowName();
        }
        // A series show name that is empty or the literal text "null" falls back to serialName.
        if (TextUtils.isEmpty(show) || show.equals("null")) {
            show = serialName;
        }
        order.setSerialShowName(show);
        order.setUpdateTime(Tool.getServerTimeYYYYMMDDHHMMSS());

        // An empty yearType leaves whatever year type the reused order already had.
        if (!TextUtils.isEmpty(yearType)) {
            order.setYearType(yearType);
        }
        // The user id is put on the order only when logged in, but saveOrderForDraft always
        // receives the stored UserId preference.
        if (PreferenceTool.get("isLogin", false))
            order.setUserID(PreferenceTool.get("UserId"));
        order.setOrderType(0);
        orderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
        // Tells subscribers of "ChangeRecentHistory_Event" that history changed; the posted 0
        // carries no data.
        EventBus.getDefault().post(Integer.valueOf(0), "ChangeRecentHistory_Event");
    }

    /**
     * Only updates an existing draft; with no stored order the down payment is not kept.
     */
    private void updatePayInfo() {
        if (!TextUtils.isEmpty(orderId) && !"null".equals(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            if (order != null) {
                order.setDown_payment(moneyAmount);
                orderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
            }
        }
    }

    /**
     * May be null; callers fall back to serialName for the show name.
     */
    private CarSeriesBean seriesBean;
    private String isImported;
    private String seatCount;
    private String exhaust;


    /**
     * 记录最近浏览的车系，保存本地草稿订单并刷新车型信息
     */
    private void updateDefault() {
        // The order fetched here is not saved in this block; saveLocalOrder below writes the same
        // car fields and then saves the draft.
        if (!TextUtils.isEmpty(orderId) && !"null".equals(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            if (order != null) {
                order.setSerialPhoto(serialPhoto);
                order.setCarTypeID(carId);
                order.setCarTypeName(carName);
                order.setYearType(yearType);
            }
        }
        // The series goes into recent history only when id, name and photo are all non-empty.
        if (!TextUtils.isEmpty(serialId) && !TextUtils.isEmpty(serialName)
                && !TextUtils.isEmpty(serialPhoto)) {
            CarSeriesBean carSeriesBean = new CarSeriesBean();
            carSeriesBean.setSerialID(serialId);
            carSeriesBean.setSerialShowName(serialName);
            carSeriesBean.setSerialPhoto(serialPhoto);
            carSeriesBean.setMinReferPrice(minPrice);
            carSeriesBean.setMaxReferPrice(maxPrice);
            String LinkUrl = "ep://api.maiche.biz/showcarsku?cartype=0"
                    + "&serialid=" + serialId + "&serialName=" + serialName + "&serialPhoto=" + serialPhoto;
            carSeriesBean.setLinkUrl(LinkUrl);

            recentViewCarImpl.addRecentViewCarList(carSeriesBean);
        }
        // saveLocalOrder may replace orderId with a new GUID, so it runs before updateCarInfo and
        // updatePaymentAndDealers so that orderId names a stored draft by then.
        this.saveLocalOrder();
        updateCarInfo();
        updatePaymentAndDealers();


    }

    /**
     * 获取缓存数据
     */
    private void loadLocalData() {
        // An empty orderId leaves the fields as they are. A non-empty id with no stored order
        // closes the screen.
        if (!TextUtils.isEmpty(orderId)) {
            OrderBean order = orderImpl.getOrderById(orderId);
            if (order == null) {
                PopupUtil.showToast(this, "车型数据错误，请重试！");
                finish();
                return;
            } else {

                // serialName is filled from the stored show name, not the plain series name.
                serialName = order.getSerialShowName();
                serialId = order.getSerialID();
                serialPhoto = order.getSerialPhoto();
                carName = order.getCarTypeName();
                carId = order.getCarTypeID();
                carReferPrice = order.getReferPrice();
            }
        }
    }


    private String shareUrl;


    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Repeated taps in quick succession are dropped before any case runs.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        // Shared by the statistics calls of several cases; each case adds at most one key.
        Map<String, String> map = new HashMap<>();
        switch (view.getId()) {
            //选择车型
            case R.id.change_textView:
                // A serialId of "0" means no series is known, so the car picker is not shown.
                if (!TextUtils.isEmpty(serialId) && !serialId.equals("0")) {
                    StatisticalCollection.onEvent(this, "ReplacingVehicles-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    showSelectCars();
                }
                break;
            //跳转到计算器
            case R.id.calculator_layout:
                // Nothing happens when either id is "0".
                if ("0".equals(carId) || "0".equals(serialId)) {

                } else {
                    StatisticalCollection.onEvent(this, "sku_calculator_click", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Intent intentCalculator = new Intent(this, CalculatorActivity.class);
                    intentCalculator.putExtra("calculatorCarId", carId);
                    intentCalculator.putExtra("calculatorSerialName", serialName);
                    intentCalculator.putExtra("calculatorCarName", carName);
                    intentCalculator.putExtra("calculatorReferPrice", carReferPrice);
                    intentCalculator.putExtra("calculatorSeatCount", seatCount);
                    intentCalculator.putExtra("calculatorExhaust", exhaust);
                    intentCalculator.putExtra("calculatorIsImported", isImported);
                    intentCalculator.putExtra("calculatorSerialId", serialId);
                    intentCalculator.putExtra("calculatorSerialPhoto", serialPhoto);
                    startActivity(intentCalculator);
                }

                break;
            //4S店详情
            case R.id.payment_info_layout:
                map.put("store_click", "4S店详情");
                StatisticalCollection.onEventEx(this, "car_store_click", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                if (DealerBeans != null)
                    showDealerListDialog();
                break;
            //开始购车
            case R.id.submit_layout:
                // Both the car id and its detail must be loaded before buying can start.
                if (TextUtils.isEmpty(carId) || TextUtils.isEmpty(carDetail)) {
                    PopupUtil.showToast(this, getResources().getString(R.string.selectacarfirst));
                    return;
                }
                // With no dealer the out-of-stock page opens instead of the purchase flow.
                if (!hasDealer) {
                    Intent intent = new Intent(this, OutStockActivity.class);
                    intent.putExtra("cityId", cityId);
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("carId", carId);
                    startActivity(intent);
                    return;
                }
                StatisticalCollection.onEvent(this, "BeginBuyCar-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                startBuyCar(null);
                break;
            //分享
            case R.id.share_imageView:
                if (!TextUtils.isEmpty(shareUrl)) {
                    Logger.i("NewCarDetailActivity", "@@ shareUrl=" + shareUrl);
                    Tool.showActivityByURI(this, shareUrl);
                    StatisticalCollection.onEvent(this, "sku_share_click", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                }

                break;
            //取消
            case R.id.btn_cancel:
                // When opened from car selection, no RESULT_OK is set, so the caller gets the
                // default result.
                if (!fromChooseCar)
                    setResult(RESULT_OK);
                finish();
                break;
            //参数配置
            case R.id.carparams_all_tv:
            case R.id.sku_detail_carparams_all_tv:
                StatisticalCollection.onEvent(this, "ParameterConfiguration-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                Intent intentParam = new Intent(this, SkuCarParamActivity.class);
                intentParam.putExtra("carId", carId);
                startActivity(intentParam);
                break;
            // 收藏图标
            case R.id.favorite_layout:
                // The login state is read again on each tap, since the user may have logged in on
                // another screen. When logged out, the icon is reset to not-favorited before the
                // login page opens.
                isLogin = PreferenceTool.get("isLogin", false);
                if (!isLogin) {
                    isFavorited = false;
                    currentFavoriteIcon = favoriteNoIcon;
                    favoriteImg.setImageResource(currentFavoriteIcon);
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("fromPage", 4);
                    startActivity(intent);
                } else {
                    if (isFavorited) {
                        loadDeleteMyFavorites();
                    } else {
                        loadAddMyFavorites();
                        // The favorite statistic is sent only for a real car id, not an empty one
                        // or "0".
                        if (!TextUtils.isEmpty(carId) && !carId.equals("0")) {
                            StatisticalCollection.collectCarFavDetail(carId);
                        }
                    }
                }
                break;
            //在线客服按钮
            case R.id.online_counselor_layout:
                // When logged out, a bare login intent is started. When logged in without a valid
                // car, break skips both the launch and the statistics event.
                Intent intent;

                isLogin = PreferenceTool.get("isLogin", false);
                if (!isLogin) {
                    intent = new Intent(this, LoginActivity.class);
                } else {
                    if (!TextUtils.isEmpty(carId) && !carId.equals("0") && !"0".equals(serialId)) {
                        intent = new Intent(this, OnlineCounselorSessionActivity.class);
                    } else {
                        break;
                    }

                    // Missing IM fields are passed as empty strings, not null.
                    intent.putExtra("to", imTo == null ? "" : imTo);
                    intent.putExtra("userName", imUserName == null ? "" : imUserName);
                    intent.putExtra("group", imGroup == null ? "" : imGroup);
                    intent.putExtra("headUrl", imHeadUrl == null ? "" : imHeadUrl);
                    intent.putExtra("source", "车源-" + serialName);

                    SessionMsgData.IMCarTypeMsgData msgData = new SessionMsgData.IMCarTypeMsgData();
                    msgData.carId = carId;
                    msgData.carphoto = serialPhoto;
                    // A missing guide price shows as "--万".
                    msgData.carPrice = !TextUtils.isEmpty(carReferPrice) ? Tool.getDouble(carReferPrice) + "万" : "--万";
                    String ssName = null;
                    // Show name order: the stored draft, then the series bean, then serialName.
                    // Empty values and "null" text count as missing.
                    if (!TextUtils.isEmpty(orderId) && !"null".equals(orderId)) {
                        OrderBean order = orderImpl.getOrderById(orderId);
                        if (order != null)
                            ssName = order.getSerialShowName();
                    }
                    if (TextUtils.isEmpty(ssName) && seriesBean != null) {
                        ssName = seriesBean.getSerialShowName();
                    }
                    if (TextUtils.isEmpty(ssName) || ssName.equals("null")) {
                        ssName = serialName;
                    }
                    // Example: yearType "2017", series "A", car "B" gives "2017款 A B".
                    if (!TextUtils.isEmpty(yearType)) {
                        ssName = yearType + "款 " + ssName;
                    }
                    if (!TextUtils.isEmpty(carName)) {
                        ssName += " " + carName;
                    }
                    msgData.carShowName = ssName;
                    msgData.cityId = cityId;
                    msgData.gearbox = carGearbox;
                    msgData.engine = "";
                    // The second argument of Uri.encode lists characters to leave unescaped, not a
                    // charset. Those listed here are unreserved anyway, so serialName is fully
                    // escaped. serialId, serialPhoto, cityId and carId go into the link as they
                    // are.
                    String temp = Uri.encode(serialName, "UTF-8");
                    msgData.appUrl = "maiche://showcarsku?cartype=0&serialid=" +
                            serialId + "&serialName=" + temp + "&serialPhoto=" + serialPhoto + "&cityid=" + cityId + "&carid=" + carId;
                    intent.putExtra("msgData", msgData);
                }
                startActivity(intent);
                StatisticalCollection.onEventEx(this, "SKU_OnlineSever", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                break;
            //广告
            case R.id.ad_drawee:
                if (!TextUtils.isEmpty(ad_linkUrl)) {
                    map.put("ad", "车源页车款标签广告");
                    StatisticalCollection.onEventEx(this, "ad_click", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Tool.showActivityByURI(this, ad_linkUrl);
                }

                break;
            //降价通知
            case R.id.notify2_layout:
                // The button's tag holds the subscription JSON. With no tag the tap does nothing.
                JSONObject jsonObject = (JSONObject) skuPriceNotifyBtn.getTag();
                if (jsonObject != null) {
                    String HasSubscribe = jsonObject.optString("HasSubscribe");
                    String UserPhone = jsonObject.optString("UserPhone", "");
                    // "0" means not subscribed: the subscribe dialog opens in mode 0 when logged
                    // out and mode 1 when logged in. "1" opens the unsubscribe dialog with the
                    // stored phone. Any other value does nothing.
                    if ("0".equals(HasSubscribe)) {
                        isLogin = PreferenceTool.get("isLogin", false);
                        if (!isLogin) {
                            createPriceNotifyDialog(0);
                        } else {
                            createPriceNotifyDialog(1);
                        }
                        StatisticalCollection.onEventEx(this, "car_notice_click", "notice_click", "降价通知", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    } else if ("1".equals(HasSubscribe)) {
                        createUnSubDialog(UserPhone);
                        StatisticalCollection.onEventEx(this, "car_cancellation_notice_click", "Cancellation notice_click", "取消降价通知", CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    }
                }

                break;
            //活动详情
            case R.id.saleInfo_layout:
                // Only the first sale entry's link is opened.
                if (saleList != null && saleList.size() > 0) {
                    StatisticalCollection.onEvent(this, "GifDetails-views-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Map<String, String> map2 = saleList.get(0);
                    String linkUrl = map2.get("LinkUrl");
                    Intent intent2 = new Intent(this, WebViewActivity.class);
                    intent2.putExtra("titleText", "活动详情");
                    intent2.putExtra("url", linkUrl);
                    startActivity(intent2);
                }
                break;
            //口碑
            case R.id.reputation_all_tv:
                if (!"0".equals(carId) && !"0".equals(serialId)) {
                    StatisticalCollection.onEvent(this, "wordofmouth_click_sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Intent intentReputation = new Intent(this, SkuReputationActivity.class);
                    intentReputation.putExtra("carId", carId);
                    intentReputation.putExtra("serialId", serialId);
                    startActivity(intentReputation);
                }
                break;
            //用户评价更多
            case R.id.sku_user_evaluation_view_more_tv:
                if (!"0".equals(serialId)) {
                    map.put("car", "更多");
                    StatisticalCollection.onEventEx(this, "User_evaluation_click", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");

                    Intent intent2 = new Intent(this, CommentsActivity.class);
                    intent2.putExtra("serialId", serialId);
                    intent2.putExtra("cityId", cityId);
                    // 212 is the request code under which the comments page result comes back.
                    startActivityForResult(intent2, 212);
                }
                break;
            //用户评价全部评价
            case R.id.user_evaluation_all_layout:
                if (!"0".equals(serialId)) {
                    map.put("car", "全部评价");
                    StatisticalCollection.onEventEx(this, "User_evaluation_click", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    Intent intent2 = new Intent(this, CommentsActivity.class);
                    intent2.putExtra("serialId", serialId);
                    intent2.putExtra("cityId", cityId);
                    startActivityForResult(intent2, 212);
                }
                break;

            //问题全部解答
            case R.id.sku_problem_all_tv:
                StatisticalCollection.onEvent(this, "QA-click-sku", null, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                showSkuProblemAllExplainDialog(NewCarDetailActivity.this);
                break;
            //对比
            case R.id.pk_imageView:
                CarCompareCarItemBean carCompareCarItemBean = new CarCompareCarItemBean();
                // Compare needs a non-empty carId that is not "0" and a serialId that is not "0".
                // Missing text fields are stored as empty strings.
                if (!TextUtils.isEmpty(carId) && !"0".equals(carId) && !"0".equals(serialId)) {
                    carCompareCarItemBean.setCarTypeID(carId);
                    if (!TextUtils.isEmpty(carName)) {
                        carCompareCarItemBean.setCarTypeName(carName);
                    } else {
                        carCompareCarItemBean.setCarTypeName("");
                    }
                    if (!TextUtils.isEmpty(serialName)) {
                        carCompareCarItemBean.setSerialName(serialName);
                    } else {
                        carCompareCarItemBean.setSerialName("");
                    }
                    String show = null;
                    if (seriesBean != null) {
                        show = seriesBean.getSerialShowName();
                    }
                    if (TextUtils.isEmpty(show) || show.equals("null")) {
                        show = serialName;
                    }
                    if (!TextUtils.isEmpty(show)) {
                        carCompareCarItemBean.setSerialShowName(show);
                    } else {
                        carCompareCarItemBean.setSerialShowName("");
                    }
                    if (!TextUtils.isEmpty(yearType)) {
                        carCompareCarItemBean.setYearType(yearType);
                    } else {
                        carCompareCarItemBean.setYearType("");
                    }
                    if (!TextUtils.isEmpty(serialPhoto)) {
                        carCompareCarItemBean.setImagePath(serialPhoto);
                    } else {
                        carCompareCarItemBean.setImagePath("");
                    }

                    carCompareCarItemBean.setSerialID(serialId);
                    carCompareImpl.addCarToCarCompareList(carCompareCarItemBean);

                    map.put("compare_source", "车源页");
                    StatisticalCollection.onEventEx(this, "comparison", map, CalnenixDC.WTEventType.Click, "NewCarDetailActivity");
                    Intent intentcc = new Intent(this, CarCompareCarListActivity.class);
                    startActivity(intentcc);
                }

                break;
        }

    }


}
