/*
 * Runs the order form for one local draft car order: the buyer picks a color, a sell type, a buy
 * time, a buy city and a plate city, and then submits the order. initParam loads the draft and
 * starts parallel requests for order info, car info, the deposit, finance products and, for
 * logged-in users, a purchase-limit check. Each request's callback writes its result into shared
 * fields and views. The next button does nothing until both the order-info and car-info callbacks
 * have set their ready flags, which setCallBackStatus clears before every reload. A logged-in
 * user's submit goes straight to createNewOrder; a logged-out user must first pass an SMS-code
 * dialog, and a successful registration calls doSubmitOrder again. City changes, car changes and
 * login events come in through EventBus subscribers or the car dialog callback, and each one ends
 * by rerunning initParam or refreshFrag.
 */
package com.mivanix.maiche.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.KeyBoardUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.http.RESTHttp.HttpMethod;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.noscrollgridview.NoScrollGridView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CityLimitActivity;
import com.mivanix.maiche.activity.CityPageActivity;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.adapter.DemandColorAdapter;
import com.mivanix.maiche.bean.BuyTimeBean;
import com.mivanix.maiche.bean.CacheSku2DemandBean;
import com.mivanix.maiche.bean.CarColorsBean;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.bean.DemandBean;
import com.mivanix.maiche.bean.FinanceProductBean;
import com.mivanix.maiche.bean.LoanSchemeBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.impl.CityLocationImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.FinanceProductDialogListener;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.SelectCarDialog;
import com.mivanix.maiche.view.cycleviewpager.CycleViewPager;
import com.mivanix.maiche.view.cycleviewpager.ViewFactory;
import com.calnenix.mobile.analytics.CalnenixDC;
import com.calnenix.mobile.analytics.CalnenixDC.WTEventType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Fragment that holds the form and also serves as the listener for the car selection dialog
 * (onSelected) and the finance product picker (onConfirmClicked). Asynchronous callbacks write
 * most of its state into fields, so each method works with whatever the latest response left
 * there. initParam is the one entry point that reloads everything for the current order and buy
 * city.
 */
@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class CarOrderDemandFragment extends BaseMaiCheFragment implements OnSelectCarResultCallBack, FinanceProductDialogListener {

    /**
     * Set only by the Context constructor. The car-info and deposit failure callbacks read it to
     * build their network-error toasts.
     */
    public Context mContext;

    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    @ViewComponent(clickEventSource = true)
    private TextView serviceTermTV;
    /**
     * Its tag marks that a buy city is set. initParam stores the city name there, and a null
     * order-info response stores "-1". doSubmitOrder stops while the tag is null.
     */
    private TextView txtBuyCarCity;
    @ViewComponent(clickEventSource = true)
    private TextView coDemandNextTv;
    @ViewComponent(clickEventSource = true)
    private LinearLayout co_demand_downpayment_tip_layout;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout coBuyCarCityLayout;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout coPlateLayout;

    @ViewComponent(clickEventSource = true)
    private RelativeLayout coColorLayout;
    @ViewComponent(clickEventSource = true)
    private TextView txtColor_more;

    /**
     * Its tag holds the chosen CarColorsBean, or a placeholder bean with id "0" when the car has
     * no colors. doSubmitOrder and createNewOrder read the color from this tag, so setting the tag
     * to null undoes a selection.
     */
    private TextView txtColor;
    private TextView txtOrderPlate;
    /**
     * Shared progress dialog used by the create-order, register, SMS-code and repeat-order flows.
     * Each flow dismisses whatever instance is open before it creates a new one, so only one is
     * shown at a time.
     */
    private ProgressDialog dialog;
    /**
     * Root view of the SMS-code dialog. showVCodeDialog sets it and the dialog's dismiss listener
     * clears it. Callbacks check it before changing the dialog state, because a response can
     * arrive after the dialog has closed.
     */
    @ViewComponent(isAutowire = false)
    private View vcodeView;
    private View view;
    @ViewComponent(clickEventSource = true)
    private TextView termCheckBoxTv;

    @ViewComponent(id = R.id.slideParent_layout)
    private RelativeLayout slideParentLayout;

    private View cycleView;
    private CycleViewPager cycleViewPager;
    @ViewComponent(id = R.id.cycle_viewpager_content)
    private RelativeLayout cycleViewpagerContent;

    private EditText nameEt;
    private EditText phoneEt;
    private LinearLayout nameLayout;
    private LinearLayout phoneLayout;
    private TextView isNot_textView;
    @ViewComponent(clickEventSource = true)
    private TextView logout_textView;
    private LinearLayout logoutLayout;
    private TextView tv_offer_time;
    private TextView tv_down_payment_price;

    private RelativeLayout layout_demand_color_parent;
    private RelativeLayout layout_demand_color;
    private LinearLayout down_payment_layout;
    private LinearLayout contentLayout;
    private RelativeLayout line;
    private RelativeLayout line1;
    /**
     * True while the color grid is expanded to all rows. The txtColor_more toggle flips it, and
     * putColorData resets it to collapsed.
     */
    private boolean isOpen = false;

    /**
     * Expected offer time in minutes, as a string. The cached SKU params set it first and the
     * car-info response's Info1 overwrites it; updateAvgTime shows "0" as a dashed placeholder.
     */
    private String AvgTime;
    private ScrollView demandScrollView;
    /**
     * Local draft order being edited. It is loaded by id once and then changed in place when the
     * car changes, and each change is saved back as a draft.
     */
    private OrderBean order;
    private String carOrderId;
    @ViewComponent(clickEventSource = true)
    private TextView tv_replace_car;
    private List<View> views = new ArrayList<>();
    private String cityId;
    private DemandBean demandBean;
    private String selectedColorId;
    /**
     * Set by the order-info callback (loadGetCreateOrderInfoDataCallBack). Together with the next
     * flag it gates the next button in onClick, so submitting waits until both responses have
     * succeeded.
     */
    private boolean CarInfoCallBackIsOk = false;
    /**
     * Set by the car-info callback (loadGetCarInfoCallBack). setCallBackStatus clears it together
     * with the flag above before each reload.
     */
    private boolean getCarDepositAndOfferTimeCallBackIsOk = false;
    private TextView carInfoTitle1;
    private TextView carInfoTitle2;
    private View codownpaymentLine;
    private NoScrollGridView demand_color_gridview;
    /**
     * Sell type button that is currently highlighted, or null when none is chosen. Its tag, "0" to
     * "3" as set in initViews, is the SellType sent with the order.
     */
    private TextView current_sellType_textView;
    // 新车全款
    @ViewComponent(clickEventSource = true)
    private TextView sellType_newCarFull_textView;
    // 新车贷款
    @ViewComponent(clickEventSource = true)
    private TextView sellType_newCarLoan_textView;
    // 换车全款
    @ViewComponent(clickEventSource = true)
    private TextView sellType_replaceFull_textView;
    // 换车贷款
    @ViewComponent(clickEventSource = true)
    private TextView sellType_replaceLoan_textView;
    // 贷款布局
    @ViewComponent(clickEventSource = true)
    private LinearLayout sellType_loan_layout;
    private RelativeLayout sellType_layout;
    private LinearLayout sellTime_layout;
    /**
     * Buy time option views built by assembleBuyTimes, in response order. Click handlers search
     * this list to find which option to highlight.
     */
    private List<TextView> sellTimeTextViewList = new ArrayList<>();
    /**
     * Selected buy time option. Its tag is the BuyTimeBean day value that createNewOrder sends as
     * SellTime.
     */
    private TextView current_sellTime_textView;
    private DemandColorAdapter adapter;
    /**
     * Ids of the cities where this car is sold. The cached SKU params fill it and a non-empty
     * Info1024 in the car-info response replaces it. An empty set disables ordering, and a set
     * that lacks the buy city prompts the user to change city.
     */
    private Set<String> haveCurrentCarCityList = new HashSet<>();
    private ProgressBar pbTitle;
    private CityLocationImpl cityLocationImpl;
    private OrderImpl mOrderImpl;
    private SelectCarDialog selectCarDialogdialog = null;
    private ProgressDialog loadingDialog;
    /**
     * Progress dialog shown only while the purchase-limit check runs for a logged-in user.
     * doLimitProcess dismisses it when no check is needed; otherwise the limit callback's
     * onStopped does.
     */
    private ProgressDialog progressDialog;
    private List<CarColorsBean> CarColorList;
    /**
     * Mirrors the server's IsShowDefault flag, where "1" means true. When it is true the form
     * preselects the first color, a buy time option and the new-car loan sell type.
     */
    private boolean isShowDefault = false;
    private TextView loan_downPay_textView;
    private TextView loan_repayPeriod_textView;
    /**
     * Deposit amount from the deposit response, or "-1" when the MoneyAmount key is missing.
     * updatePayment shows it after the currency symbol.
     */
    private String moneyAmount;
    /**
     * Limits initViews to one run of its setup of listeners, tags and banner size, although
     * initViews is called from both onActivityCreated and setOrder.
     */
    private boolean isFirstCall = true;
    /**
     * Finance products from the last successful product response, in response order. It is null
     * until that response arrives, and while it is null or empty the loan picker does not open.
     */
    private List<FinanceProductBean> mFinanceProductBeanList;
    /**
     * Chosen finance product. It may first hold a partial bean from the cache, which is replaced
     * by the full bean with the same ProductID once products load. createNewOrder sends its
     * ProductID only for sell type "1".
     */
    private FinanceProductBean financeProduct;
    /**
     * Loan scheme from the cached SKU params. When no product has been chosen, the product whose
     * rate and period match this scheme becomes the selection.
     */
    private LoanSchemeBean loanSchemeBean;
    /**
     * True when the cache carried a finance product or a loan scheme. While it is false,
     * showLoanLayout does nothing.
     */
    private boolean isSupportLoan = false;
    private List<CityBean> CityBeanList;
    private String selectedOrderPlateId; // 当前选择的车牌城市ID
    /**
     * City dictionary entry for the plate city, looked up again each time selectedOrderPlateId
     * changes. Its city name is passed to CityLimitActivity.
     */
    private CityDictBean plateCityDict;
    private ImageView loan_recommend_imageView;
    private View sellType_loan_temp_view;
    private ImageView sellType_loan_arrow_imageView;
    /**
     * 贷款产品、方案获取回调处理
     */
    private RESTCallBack<JSONObject> loadFinanceProductsCallBack = new RESTCallBack<JSONObject>() {

        // Parses Products into beans, storing "0" for any missing field, and collects the distinct
        // down payment rates and repayment periods for the picker. A product chosen earlier is
        // refreshed by matching ProductID; only when no product was chosen does the product whose
        // rate and period match the loan scheme get picked. If neither matches, the preferred
        // fallback is used. Example: products (20,12), (30,24), (40,36) with no earlier choice and
        // no scheme match nothing, so (30,24) is selected.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            JSONArray jsonArrayProducts = null;
            if (responseInfo != null) {
                try {
                    if (responseInfo.has("Products")) {
                        jsonArrayProducts = responseInfo.getJSONArray("Products");
                    }
                    // Stays true until a product has been matched. Only the first match counts,
                    // because both match branches require it to be true.
                    boolean isRecommand = true;
                    mFinanceProductBeanList = new ArrayList<>();
                    FinanceProductBean preferProduct = null;
                    if (jsonArrayProducts != null && jsonArrayProducts.length() > 0) {
                        // The maps are keyed by value so duplicates collapse. For example, rates
                        // 30, 20, 30 leave two entries, which getDownPayRate then sorts.
                        ArrayMap<String, String> mapDownPayRate = new ArrayMap<>();
                        ArrayMap<String, String> mapRepayPeriod = new ArrayMap<>();
                        for (int i = 0; i < jsonArrayProducts.length(); i++) {
                            JSONObject json = jsonArrayProducts.getJSONObject(i);
                            FinanceProductBean bean = new FinanceProductBean();
                            bean.setMonthlyPayment(json.has("MonthlyPayment")
                                    ? json.getString("MonthlyPayment") : "0");
                            bean.setTotalCost(json.has("TotalCost")
                                    ? json.getString("TotalCost") : "0");
                            bean.setProductID(json.has("ProductID")
                                    ? json.getString("ProductID") : "0");
                            bean.setDownPayRate(json.has("DownPayRate")
                                    ? json.getString("DownPayRate") : "0");
                            bean.setRepayPeriod(json.has("RepayPeriod")
                                    ? json.getString("RepayPeriod") : "0");
                            bean.setDownPayAmount(json.has("DownPayAmount")
                                    ? json.getString("DownPayAmount") : "0");
                            mapDownPayRate.put(bean.getDownPayRate(), bean.getDownPayRate());
                            mapRepayPeriod.put(bean.getRepayPeriod(), bean.getRepayPeriod());
                            mFinanceProductBeanList.add(bean);
                            // The first product is the default fallback, but any product with rate
                            // "30" and period "24" replaces it. If several match, the last one
                            // wins.
                            if (i == 0 || (TextUtils.equals(bean.getDownPayRate(), "30")
                                && TextUtils.equals(bean.getRepayPeriod(), "24"))) {
                                preferProduct = bean;
                            }
                            // financeProduct may still be the partial cached bean. Swapping in the
                            // parsed bean with the same id gives updateFinanceProductInfo the
                            // amounts it needs.
                            if (financeProduct != null && isRecommand) {
                                if (TextUtils.equals(bean.getProductID(),
                                    financeProduct.getProductID())) {
                                    financeProduct = bean;
                                    isRecommand = false;
                                }
                            } else if (loanSchemeBean != null && isRecommand
                                && TextUtils.equals(bean.getDownPayRate(), loanSchemeBean.getDownPayRate())
                                && TextUtils.equals(bean.getRepayPeriod(), loanSchemeBean.getRepayPeriod())) {
                                financeProduct = bean;
                                isRecommand = false;
                            }
                        }
                        // Runs only when products exist, so an empty response leaves the previous
                        // sorted arrays in place. The picker does not open in that case, because
                        // the product list is empty.
                        getDownPayRate(mapDownPayRate);
                        getRepayPeriod(mapRepayPeriod);
                    }
                    // The recommendation badge is shown only when no product matched and a loan
                    // scheme exists. In that case the selection falls back to preferProduct, which
                    // is null when the list is empty.
                    loan_recommend_imageView.setVisibility(View.GONE);
                    if (isRecommand) {
                        financeProduct = preferProduct;
                        if (loanSchemeBean != null) {
                            loan_recommend_imageView.setVisibility(View.VISIBLE);
                        }
                    }

                    Logger.i("CarOrderDemandFragment", "@@ loadFinanceProductsCallBack financeProduct=" + financeProduct + ", isShowDefault=" + isShowDefault);
                    // Keeps the user's current sell type. Only when none is selected does it
                    // default to new-car loan. selectSellType then refreshes the loan labels with
                    // the product chosen above.
                    TextView sellType = current_sellType_textView;
                    if (current_sellType_textView == null && (isShowDefault || isSupportLoan)) {
                        sellType = sellType_newCarLoan_textView;
                    }
                    selectSellType(sellType);
                } catch (JSONException e) {
                    Logger.e("CarOrderDemandFragment", e.toString());
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("CarOrderDemandFragment", msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("CarOrderDemandFragment", errorMsg);
        }
    };

    /**
     * Sorts the distinct rates in place into arrPaymentRate, in ascending numeric order, by
     * comparing each position with every later one and swapping when the earlier value is larger.
     * For example, {"30","20","40"} becomes {"20","30","40"}. Every value must parse as an int, or
     * Integer.parseInt throws. The value moved back in a swap is rewritten through String.valueOf.
     */
    private void getDownPayRate(ArrayMap<String, String> map) {
        arrPaymentRate = new String[map.size()];
        map.values().toArray(arrPaymentRate);
        for (int i = 0; i < arrPaymentRate.length; i++) {
            for (int j = i; j < arrPaymentRate.length; j++) {
                if (Integer.parseInt(arrPaymentRate[i]) > Integer.parseInt(arrPaymentRate[j])) {
                    int temp = Integer.parseInt(arrPaymentRate[i]);
                    arrPaymentRate[i] = arrPaymentRate[j];
                    arrPaymentRate[j] = String.valueOf(temp);
                }
            }
        }
    }

    /**
     * Same ascending numeric sort, applied to repayment periods in arrRepayPeriod. For example,
     * {"36","12","24"} becomes {"12","24","36"}.
     */
    private void getRepayPeriod(ArrayMap<String, String> map) {
        arrRepayPeriod = new String[map.size()];
        map.values().toArray(arrRepayPeriod);
        for (int i = 0; i < arrRepayPeriod.length; i++) {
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
     * Sorted option arrays passed to the finance product picker. They are rebuilt only by a
     * product response that contains products.
     */
    private String[] arrPaymentRate;
    private String[] arrRepayPeriod;
    /**
     * Source tag from the cached SKU params. createNewOrder sends it as SourceTag, or an empty
     * string when it is null.
     */
    private String sourceTag;
    private String pwd;
    private String repeatOrderId;// 重复订单ID

    /** 限购校验回调处理 */
    private RESTCallBack<JSONObject> loadGetSaleCarLimitCallBack = new RESTCallBack<JSONObject>() {
        // The result's Status drives rewriteCity: 1 offers to switch to the rewrite city, 2 to 4
        // block this car, and any other value leaves the form unchanged. A missing Status counts
        // as 0.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                int status = responseInfo.optInt("Status", 0);
                String rewriteCityId = responseInfo.optString("RewriteCityId");
                String rewriteCityName = responseInfo.optString("RewriteCityName");
                rewriteCity(status, rewriteCityId, rewriteCityName);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("getSaleCarLimitPermissionCallBack", msg);
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        // Runs after every outcome, so the limit progress dialog opened in initParam always
        // closes.
        @Override
        public void onStopped() {
            PopupUtil.dismissDialog(getMaiCheActivity(),progressDialog);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("getSaleCarLimitPermissionCallBack", errorCode + ":" + errorMsg);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
        }
    };

    /** 获取下单信息回调处理 */
    private RESTCallBack<DemandBean> loadGetCreateOrderInfoDataCallBack = new RESTCallBack<DemandBean>() {

        // Marks the order-info response as ready even when the body is null. With up to three
        // colors the grid is shown without the expand toggle; with more than three it shows one
        // collapsed row plus the toggle. Afterwards it resets the sell type and rebuilds the buy
        // time options.
        @Override
        public void onSuccess(DemandBean responseInfo) {
            CarInfoCallBackIsOk = true;
            BuyTimeBean[] BuyTimes = null;
            if (responseInfo != null) {
                demandBean = responseInfo;
                isShowDefault = TextUtils.equals(demandBean.getIsShowDefault(), "1");
                coColorLayout.setVisibility(View.VISIBLE);
                coBuyCarCityLayout.setVisibility(View.VISIBLE);
                BuyTimes = demandBean.getBuyTimes();
                CarColorList = Arrays.asList(demandBean.getCarColorList());
                // With no colors the car gets a placeholder bean with id "0", so doSubmitOrder's
                // null-tag check passes. doSubmitOrder rejects id "0" only when the color list is
                // non-empty.
                if (CarColorList.size() < 1) {
                    demand_color_gridview.setVisibility(View.GONE);
                    coColorLayout.setVisibility(View.GONE);
                    txtColor.setTextColor(MaiCheApplication.mApp.getResources().getColor(
                        R.color.black));
                    CarColorsBean colorBean = new CarColorsBean();
                    colorBean.setColorId("0");
                    colorBean.setColorName("无颜色");
                    colorBean.setColorPic("");
                    colorBean.setRGB("");
                    txtColor.setTag(colorBean);
                    selectedColorId = "0";
                    layout_demand_color_parent.setVisibility(View.GONE);
                } else {
                    if (CarColorList.size() <= 3) {
                        putColorData(CarColorList, false);
                    } else {
                        putColorData(CarColorList, true);
                    }
                }
            } else {
                // A null body hides the color row and the buy city row but still sets the
                // placeholder color and a "-1" buy city tag, so those two submit checks pass.
                coColorLayout.setVisibility(View.GONE);
                txtColor.setTextColor(MaiCheApplication.mApp.getResources().getColor(
                    R.color.black));
                CarColorsBean colorBean = new CarColorsBean();
                colorBean.setColorId("0");
                colorBean.setColorName("无颜色");
                colorBean.setColorPic("");
                colorBean.setRGB("");
                txtColor.setTag(colorBean);
                selectedColorId = "0";
                coBuyCarCityLayout.setVisibility(View.GONE);
                txtBuyCarCity.setTag("-1");
            }
            // Resets the sell type: new-car loan when IsShowDefault or loan support is on,
            // otherwise null. Null removes the highlight, so the user must choose before
            // submitting.
            TextView sellType = null;
            if (isShowDefault || isSupportLoan) {
                sellType = sellType_newCarLoan_textView;
            }
            Logger.i("CarOrderDemandFragment", "@@ loadGetCreateOrderInfoDataCallBack sellType=" + sellType + ", isShowDefault=" + isShowDefault + ",isSupportLoan=" + isSupportLoan);
            selectSellType(sellType);
            // Runs after isShowDefault has been updated from this response, because
            // assembleBuyTimes preselects an option only when that flag is true.
            assembleBuyTimes(BuyTimes);
        }

        // A failure clears the ready flag, so the next button stays inert until a later reload
        // succeeds.
        @Override
        public void onFailure(Exception error, String msg) {
            CarInfoCallBackIsOk = false;
            Logger.e("loadGetCreateOrderInfoDataCallBack", msg);
        }

        // Maps download progress onto the range 20 to 100, above the 20 set in onStart. For
        // example, 500 of 1000 bytes gives 80*500/1000 = 40, plus 20, so 60.
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            int progress = (int) (80 * current / total);
            progress += 20;
            pbTitle.setProgress(progress);
        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            CarInfoCallBackIsOk = false;
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
        }

    };

    /** 下单回调处理 */
    private RESTCallBack<JSONObject> createOrderCllBack = new RESTCallBack<JSONObject>() {

        // The shared progress dialog is closed first. A missing body, or a missing Order_Id or
        // Order_CreateTime that makes getString throw, ends in the generic create-failure alert.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            if (responseInfo != null) {
                try {
                    int status = responseInfo.optInt("Status", 0);
                    // A nonzero Status means the car cannot be sold in this city. If the response
                    // names a rewrite city that the local city dictionary knows, rewriteCity
                    // offers to switch to it. Otherwise a tip lets the user stay, or go back and
                    // close the page.
                    if (status != 0) {
                        String rewriteCityId = responseInfo.optString("RewriteCityId");
                        if (!TextUtils.isEmpty(rewriteCityId)) {
                            CityDictBean cdb = CityDictImpl.getInstance(getMaiCheActivity()).getCityDictByCityId(rewriteCityId);
                            if (cdb != null) {
                                rewriteCity(status, rewriteCityId, cdb.getCityName());
                                return;
                            }
                        }
                        String tip = "由于厂家销售区域限制,此车型不支持异地下单,请选择其他车型下单购车。";
                        PopupUtil.createConfirmDialog(getMaiCheActivity(), "提示", tip, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (getMaiCheActivity() != null) {
                                    StatisticalCollection.onEventEx(getContext(), "OrderSubmit_Event", "orderItem_select", "取消订单", WTEventType.Click, "CarOrderDemandFragment");
                                    hideSoftInput();
                                    getMaiCheActivity().finish();
                                }
                            }
                        });
                    } else {
                        // Status 0: the order exists on the server. The lines below hand it to the
                        // rest of the app before this page moves on.
                        StatisticalCollection.onEvent(getMaiCheActivity(), "Order-success-order", null, WTEventType.Event, "CarOrderDemandFragment");
                        String orderId = responseInfo.getString("Order_Id");
                        String order_createtime = responseInfo.getString("Order_CreateTime");
                        Logger.i("order", " demand orderId-----" + orderId);
                        Logger.i("order", " demand Order_CreateTime-----" + order_createtime);
                        // Broadcasts the local draft id, the new server order id and its creation
                        // time under "SKUSnapshot".
                        EventBus.getDefault().post(new String[] { carOrderId, orderId, order_createtime }, "SKUSnapshot");
                        // 存储用户姓名
                        PreferenceTool.put("UserName", nameEt.getText().toString());
                        // 草稿订单【继续】标识
                        CommonConfigUtils.createConfig(orderId, CommonConfigType.OrderFlag, "IS_DRAFT_JUMPTO_NOPAYMENT", "1");
                        ((OrderActivityImpl) getMaiCheActivity()).onSetFragment(orderId);
                        // The old local draft is deleted by its own id once the host activity has
                        // switched to the fragment for the new order.
                        if (order != null && !TextUtils.isEmpty(order.getOrderID())) {
                            mOrderImpl.deleteOrder(order.getOrderID());
                        }
                    }
                } catch (Exception e) {
                    Logger.e("createOrderResult", e.toString());
                    PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.tip_createOrder_failure), "好");
                    e.printStackTrace();
                }
            } else {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.tip_createOrder_failure), "好");
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            Logger.e("loadGetCreateOrderInfoDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        // Replaces any open shared dialog with a non-cancelable progress dialog for order
        // creation.
        @Override
        public void onStart() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            dialog = PopupUtil.createProgressDialog(getMaiCheActivity(), "正在创建订单,请稍候...", false);
            dialog.show();
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {

        }

        // This overload, which also receives the raw response body, handles errors here. Code 219
        // means a duplicate order: "view order" reads Order_Id from the body and opens the paid
        // order page if that order is already stored locally. Otherwise it syncs the order list
        // from the server, and loadRemoveDataCallBack retries the lookup. Any other code only
        // shows the message.
        @Override
        public void onResultError(int errorCode, String errorMsg, String json) {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            if (errorCode == 219) {
                repeatOrderId = null;
                PopupUtil.createConfirmDialog(getMaiCheActivity(), "", Tool.getString(R.string.tip_createOrder_repeat), "查看订单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        // Here dialog is the fragment's shared progress field, while dialog1 is
                        // the confirm dialog that was clicked and is dismissed at the end.
                        if (dialog != null) {
                            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                        }
                        dialog = PopupUtil.createProgressDialog(getMaiCheActivity(), "正在查找订单，请稍候...", false);
                        dialog.show();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            repeatOrderId = jsonObject.optString("Order_Id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The remote sync runs only when the local lookup fails. A successful
                        // lookup has already finished the activity and opened the order.
                        if (!loadRepeatOrderFromLocalData()) {
                            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getActivity(), loadRemoveDataCallBack, JSONObject.class);
                            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
                            String lastTime = mOrderImpl.getMaxUpdateTime(PreferenceTool.get("UserId"));
                            // 若数据库中最后更新时间按不存在，则传递默认值
                            // 最大更新时间，格式：yyyyMMddHHmmssSSS；例如：20140707120202666
                            if (TextUtils.isEmpty(lastTime)) {
                                lastTime = "19000101000000000";
                            } else {
                                lastTime = Tool.formatTimeStr(lastTime, "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmssSSS");
                            }
                            values.put("lastUpdateTime", lastTime);
                            values.put("clientVersion", Tool.getVersionCode());
                            http.doSend(URLs.GETORDERLIST_URL, values, HttpMethod.GET, true);
                        }
                        dialog1.dismiss();
                    }
                }, "好", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            }
        }
    };

    /**
     * 订单列表回调
     */
    private RESTCallBack<JSONObject> loadRemoveDataCallBack = new RESTCallBack<JSONObject>() {

        // Merges the server list into the local store for the current user, deletes each order
        // listed under DeletedOrders by its DeletedOrderid, and then retries the duplicate lookup.
        // If Orders or DeletedOrders is missing, getJSONArray throws before the retry and the
        // error is only logged. onStopped still closes the progress dialog.
        @Override
        public void onSuccess(JSONObject object) {
            if (object != null) {
                try {
                    String userId = PreferenceTool.get("UserId");
                    JSONArray array = object.getJSONArray("Orders");
                    List<OrderBean> orders = Tool.resolveOrderList(array);
                    if (orders != null) {
                        if (mOrderImpl.syncMyOrder(userId, orders)) {

                        }
                    }
                    JSONArray deleteArray = object.getJSONArray("DeletedOrders");
                    if (deleteArray != null) {
                        int count = deleteArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject dObject = deleteArray.getJSONObject(i);
                            if (dObject != null && dObject.has("DeletedOrderid")) {
                                mOrderImpl.deleteOrder(dObject.getString("DeletedOrderid"));
                            }
                        }
                    }
                    loadRepeatOrderFromLocalData();
                } catch (JSONException e) {
                    Logger.e("getOrderList", e.toString());
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack.onFailure", msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadRemoteBrandDataCallBack.onResultError", errorMsg);
        }

        // Closes the "looking up order" progress dialog however the list request ended.
        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

    };

    /**
     * 重复订单处理
     */
    public boolean loadRepeatOrderFromLocalData() {
        // Searches the current user's local orders for repeatOrderId. On a match it sets the host
        // activity's result to RESULT_OK, finishes the activity and opens PaidOrderActivity with
        // that id. The shared dialog is dismissed either way. The return value tells the caller
        // whether a remote sync is still needed.
        boolean isFound = false;
        String userId = PreferenceTool.get("UserId");
        List<OrderBean> data = mOrderImpl.getOrderList(userId);
        for (OrderBean bean : data) {
            if (TextUtils.equals(repeatOrderId, bean.getOrderID())) {
                Intent intent = new Intent(getMaiCheActivity(), PaidOrderActivity.class);
                intent.putExtra("orderId", repeatOrderId);
                if (intent != null) {
                    getMaiCheActivity().setResult(Activity.RESULT_OK);
                    getMaiCheActivity().finish();
                    startActivity(intent);
                    isFound = true;
                    break;
                }
            }
        }
        if (dialog != null) {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
        }
        return isFound;
    }

    /** 获取验证码回调处理 */
    private RESTCallBack<UsersBean> loadSendConfirmDataCallBack = new RESTCallBack<UsersBean>() {
        // The code was sent. isJustCall is cleared so the get button asks for an SMS again instead
        // of offering a call.
        @Override
        public void onSuccess(UsersBean responseInfo) {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            isJustCall = false;

        }

        // After a network failure the countdown is zeroed and, if the dialog is still open, it
        // switches to the resend state.
        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadSendConfirmDataCallBack", msg);
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            isJustCall = false;
            countDownTimeSeconds = 0;
            if (isShowingVCodeDialog && vcodeView != null) {
                setVCodeStateOnReSend(vcodeView);
            }
        }

        // Handles codes 215, 105 and 232 specifically; any other code shows the message and
        // re-enables resending.
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadSendConfirmDataCallBack", "@@ onResultError " + errorCode + "," + errorMsg);
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            // Code 215 means this phone is already registered. The user can log in with it
            // (LoginActivity started for request code 1 with the phone filled in) or clear the
            // field to enter another number.
            if (errorCode == 215) {
                PopupUtil.createConfirmDialog(getMaiCheActivity(),
                    "",
                    errorMsg,
                    "去登录",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
                            intent.putExtra("fromPage", 2);
                            intent.putExtra("initPhone", phoneEt.getText().toString().trim());
                            startActivityForResult(intent, 1);
                            arg0.dismiss();
                        }
                    },
                    "更换号码",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            phoneEt.setText("");
                            arg0.dismiss();
                        }
                    });

            } else if (errorCode == 105) {
                // For code 105 the countdown is cleared and the whole code dialog is closed rather
                // than reset.
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
                countDownTimeSeconds = 0;
                closeVCodeDialog();
            } else if (errorCode == 232) {
                // 达到上限不能发短信，只能电话获取
                isJustCall = true;
                // After the countdown is zeroed, the dialog shows the get state; its button now
                // opens the call dialog, because isJustCall is true.
                countDownTimeSeconds = 0;
                if (isShowingVCodeDialog && vcodeView != null) {
                    setVCodeStateOnGet(vcodeView);
                }
            } else {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
                isJustCall = false;
                countDownTimeSeconds = 0;
                if (isShowingVCodeDialog && vcodeView != null) {
                    setVCodeStateOnReSend(vcodeView);
                }
            }

        }

    };
    /**
     * Created on the first code request and reused for later ones.
     */
    private RESTHttp<UsersBean> sendConfirmHttp;

    /** 注册回调处理 */
    private RESTCallBack<UsersBean> userRegisterCallBack = new RESTCallBack<UsersBean>() {
        // Stores the returned user id, name and tokens, plus the entered phone, in preferences and
        // commits them. That must happen before refreshFrag reads them back and before the login
        // event is posted. doSubmitOrder(false) then runs submission again without alerts; with
        // isLogin now true, createNewOrder runs.
        @Override
        public void onSuccess(UsersBean responseInfo) {
            if (responseInfo != null) {
                PreferenceTool.put("isLogin", true);
                PreferenceTool.put("UserId", responseInfo.getUserId());
                PreferenceTool.put("UserName", responseInfo.getUserName());
                PreferenceTool.put("UserPhone", phoneEt.getText().toString());
                PreferenceTool.put("UserPwd", pwd);
                PreferenceTool.put("TokenKey", responseInfo.getUserAccessToken());
                PreferenceTool.put("TokenValue", responseInfo.getUserAccessSecret());

                PreferenceTool.commit();
                refreshFrag();
                EventBus.getDefault().post("", "login_EventTag");
                closeVCodeDialog();
                hideSoftInput();
                doSubmitOrder(false);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("userRegisterCallBack", msg);
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onStart() {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            dialog = PopupUtil.createProgressDialog(getMaiCheActivity(), "正在注册，请稍候...", false);
            dialog.show();
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

        // Code 215 offers login with this phone or a number change. In every case the name and
        // phone rows are made visible again.
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            if (errorCode == 215) {
                PopupUtil.createConfirmDialog(getMaiCheActivity(),
                    "",
                    Tool.getString(R.string.resgister_tip_phoneNumberExist),
                    "去登录",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
                            intent.putExtra("fromPage", 2);
                            intent.putExtra("initPhone", phoneEt.getText().toString().trim());
                            startActivityForResult(intent, 1);
                            dialog.dismiss();
                            dimiss();
                        }
                    },
                    "更换号码",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            } else {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            }
            // 显示用户组件
            nameLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
        }

    };
    /**
     * Created on the first code submission and reused for retries.
     */
    private RESTHttp<UsersBean> registerHttp;

    /**
     * Keeps the given context in mContext, which only the car-info and deposit failure toasts
     * read.
     */
    @SuppressLint("ValidFragment")
    public CarOrderDemandFragment(Context context) {
        mContext = context;
    }

    /**
     * Leaves mContext null.
     */
    public CarOrderDemandFragment() {
        super();
    }

    /**
     * Registers for EventBus (undone in onDestroy), reads the buy city id from preferences and
     * fills the user fields. It then loads the draft by carOrderId and runs setup in a fixed
     * order: cached params, one-time views, cleared ready flags, then requests. fetchSkuParams
     * must run before initViews because the default sell type and the loan rows depend on
     * isSupportLoan. Any exception, such as a null order reaching fetchSkuParams, is only logged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);

        mOrderImpl = OrderImpl.getInstance(getContext());
        cityId = PreferenceTool.get("CITY_ID");
        cityLocationImpl = CityLocationImpl.getInstance(getMaiCheActivity());
        refreshFrag();
        try {
            if (order == null) {
                order = mOrderImpl.getOrderById(carOrderId);
            }
            fetchSkuParams();
            initViews();
            setCallBackStatus();
            initParam();

        } catch (Exception e) {
            Logger.e("initParam", e.toString());
            e.printStackTrace();
        }

        StatisticalCollection.onEventEx(getContext(), "OrderSubmit_views", null, WTEventType.Click, "CarOrderDemandFragment");
    }

    /**
     * The root is made focusable in touch mode so backlistener can receive key events.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_demand_frag, container, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(backlistener);

        return view;
    }

    /**
     * The cache key is the car info URL, the "cacheSku2Demand" marker and the car type id, so each
     * car has its own cached params. Added city ids accumulate in the existing set. On a cache
     * miss every field keeps its current value. Precondition: order is not null.
     */
    private void fetchSkuParams() {
        String[] params = { URLs.GetCarInfo_URL, "cacheSku2Demand", order.getCarTypeID() };
        CacheSku2DemandBean param = CacheUtil.getCache(MaiCheApplication.mApp, params, CacheSku2DemandBean.class);
        if (param != null) {
            AvgTime = param.getOfferTime();
            sourceTag = param.getSourceTag();
            String[] supportCities = param.getSupportCities();
            if (supportCities != null) {
                for (int i = 0; i < supportCities.length; i++) {
                    String haveCurrentCarCityId = supportCities[i].toString();
                    haveCurrentCarCityList.add(haveCurrentCarCityId);
                }
            }
            financeProduct = param.getFinanceProduct();
            loanSchemeBean = param.getLoanScheme();
            // Either a product or a scheme turns loan support on. If neither is present the flag
            // keeps its previous value, which starts as false.
            if (financeProduct != null || loanSchemeBean != null) {
                isSupportLoan = true;
            }
        }
    }

    /**
     * Records the id. When the view already exists and the id is non-empty, it reruns the same
     * setup as onActivityCreated. Before the view exists it only stores the id for
     * onActivityCreated. The order is reloaded only when order is null, so an order that is
     * already loaded stays in place.
     */
    @Override
    public void setOrder(String orderId) {
        super.setOrder(orderId);
        carOrderId = orderId;
        if (!TextUtils.isEmpty(orderId) && view != null) {
            try {
                if (order == null) {
                    order = mOrderImpl.getOrderById(carOrderId);
                }
                fetchSkuParams();
                initViews();
                setCallBackStatus();
                initParam();
            } catch (Exception e) {
                Logger.e("initParam", e.toString());
                e.printStackTrace();
            }

            Logger.v(getClass().getName(), "@@ CarOrderDemandFragment.activity=" + getActivity());
        }

    }

    /**
     * Runs its body only on the first call. It sizes the banner, tags the sell type buttons, picks
     * the initial sell type and loan row visibility, and adds the focus listeners that swap field
     * icons.
     */
    public void initViews() {
        if (isFirstCall) {
            isFirstCall = false;
            ViewGroup.LayoutParams layoutParams = slideParentLayout.getLayoutParams();
            layoutParams.width = DeviceUtil.getScreenWidth(MaiCheApplication.mApp);
            // Banner height is the inner width scaled to a 37:88 aspect ratio plus the fixed
            // margins. If the screen is 1080 px wide and the dimens resolve to 72, 36 and 84 px:
            // (1080-144)*37/88 = 393 after integer division, and 393+144+36+84 = 657 px.
            layoutParams.height = ((layoutParams.width - getResources().getDimensionPixelOffset(
                R.dimen.margin_24dp) * 2))
                * 37 / 88 + getResources().getDimensionPixelOffset(R.dimen.margin_24dp) * 2
                + getResources().getDimensionPixelOffset(R.dimen.margin_12dp)
                + getResources().getDimensionPixelOffset(R.dimen.margin_28dp);

            slideParentLayout.setLayoutParams(layoutParams);
            // These tags are the SellType codes that createNewOrder sends. Tag "1" is the one that
            // also attaches the finance product id.
            sellType_newCarFull_textView.setTag("0");
            sellType_newCarLoan_textView.setTag("1");
            sellType_replaceFull_textView.setTag("2");
            sellType_replaceLoan_textView.setTag("3");

            TextView sellType = null;
            // At this point isShowDefault usually has not been set by a response yet, so the
            // default mostly depends on isSupportLoan from the cache.
            if (isShowDefault || isSupportLoan) {
                sellType = sellType_newCarLoan_textView;
            }
            Logger.i("CarOrderDemandFragment", "@@ initViews sellType=" + sellType + ", isShowDefault=" + isShowDefault);
            selectSellType(sellType);
            if (isSupportLoan) {
                showLoanLayout();
            } else {
                hideLoanLayout();
            }
            phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The field shows icon _1 when it is unfocused and empty, and icon _2 while it
                    // is focused or filled. The name field below follows the same rule.
                    if (!hasFocus && (phoneEt.getText() == null || phoneEt.getText().toString().length() <= 0)) {
                        phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                            R.drawable.phone_icon_1),
                            null,
                            null,
                            null);
                    } else {
                        phoneEt.getCompoundPaddingLeft();
                        phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                            R.drawable.phone_icon_2),
                            null,
                            null,
                            null);
                    }

                }
            });
            nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && (nameEt.getText() == null || nameEt.getText().toString().length() <= 0)) {
                        nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                            R.drawable.name_icon_1),
                            null,
                            null,
                            null);
                    } else {
                        nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                            R.drawable.name_icon_2),
                            null,
                            null,
                            null);
                    }
                }
            });

        }
    }

    /**
     * 进行限购信息判定
     */
    private void doLimitProcess() {
        // The server check runs when the location city list is empty or null, or when any listed
        // city is missing from the supported set. For example, supported {a,b} with list {a,c}
        // triggers it. When every listed city is supported, the progress dialog opened by
        // initParam is closed here instead.
        boolean isLimitPermission = false;
        // 判断是否有购车城市有限制卖车牌，无则不调用接口
        List<CityBean> CityBeanList = cityLocationImpl.getCityList();
        if (CityBeanList != null && CityBeanList.size() > 0) {
            for (CityBean cb : CityBeanList) {
                if (!haveCurrentCarCityList.contains(cb.getCityId())) {
                    // 有不包含
                    isLimitPermission = true;
                    break;
                }
            }
        } else {
            isLimitPermission = true;
        }
        if (isLimitPermission) {
            loadGetSaleCarLimitPermissionData();
        } else {
            PopupUtil.dismissDialog(getMaiCheActivity(), progressDialog);
        }
    }

    /**
     * 限购过程
     */
    private void loadGetSaleCarLimitPermissionData() {
        // Posts the car, the site (buy) city, the plate city and the stored phone, which is ""
        // when none is saved. The result goes to loadGetSaleCarLimitCallBack.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), loadGetSaleCarLimitCallBack, JSONObject.class);
        String phone = PreferenceTool.get("UserPhone", "");
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("CarId", order.getCarTypeID());
        values.put("SiteCityId", cityId);
        values.put("CardCityId", selectedOrderPlateId);
        values.put("Mobile", phone);
        values.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetSaleCarLimit_URL, values, HttpMethod.POST, false);
    }

    /**
     * 校验结果显示处理
     */
    private void rewriteCity(int status, final String rewriteCityId, final String rewriteCityName) {
        // Shared by the limit check and the create-order response. Status 1 asks whether to switch
        // to the named city; statuses 2 to 4 say the car cannot be ordered here. Any other status
        // does nothing.
        switch (status) {
            case 1: // 重写城市
            {
                String content = "由于厂家销售区域限制,此车型不支持异地下单,是否将买车城市切换到" + rewriteCityName + "。";
                PopupUtil.createConfirmDialog(getMaiCheActivity(),
                    "提示",
                    content,
                    "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    "立即更换",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Passes the rewrite city as both the buy city and the plate city
                            // through the city-change handler, which updates preferences and the
                            // plate text and then reloads the form.
                            onEventByBuyCityAndPlateCityChange(new String[] { rewriteCityId, rewriteCityName, rewriteCityId, rewriteCityName });
                        }
                    });
            }
                break;
            case 2:
            case 3:
            case 4:
            {
                String tip = "由于厂家销售区域限制,此车型不支持异地下单,请选择其他车型下单购车。";
                PopupUtil.createConfirmDialog(getMaiCheActivity(), "提示", tip, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (getMaiCheActivity() != null) {
                            StatisticalCollection.onEventEx(getContext(), "OrderSubmit_Event", "orderItem_select", "取消订单", WTEventType.Click, "CarOrderDemandFragment");
                            hideSoftInput();
                            // The cancellation is logged and the keyboard hidden before the host
                            // activity finishes.
                            getMaiCheActivity().finish();
                        }
                    }
                });
            }
                break;
        }

    }

    /**
     * 提交订单
     */
    private void doSubmitOrder(boolean isShowDialog) {
        // Checks run in this order: color tag, sell type, buy time, buy city tag, plate city. The
        // first missing item stops submission and shows its alert only when isShowDialog is true.
        if (txtColor.getTag() == null) {
            if (isShowDialog) {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needcolor), "好");
            }
        } else if (current_sellType_textView == null || current_sellType_textView.getTag() == null) {
            if (isShowDialog) {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_sellType), "好");
            }
        } else if (current_sellTime_textView == null || current_sellTime_textView.getTag() == null) {
            if (isShowDialog) {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_sellTime), "好");
            }
        } else if (txtBuyCarCity.getTag() == null) {
            if (isShowDialog) {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needBuycarcity), "好");
            }
        } else if (TextUtils.isEmpty(selectedOrderPlateId)) {
            if (isShowDialog) {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needplate), "好");
            }
        } else {
            // When the car has real colors, the placeholder id "0" counts as no color chosen.
            if (demandBean != null && demandBean.getCarColorList() != null && demandBean.getCarColorList().length > 0) {
                CarColorsBean cBean = (CarColorsBean) txtColor.getTag();
                if (cBean.getColorId().equals("0")) {
                    if (isShowDialog) {
                        PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needcolor), "好");
                    }
                    return;
                }
            }
            // userReg always shows its own alerts. For a logged-out user it opens the code dialog
            // and still returns true, so createNewOrder waits until isLogin is true; the register
            // callback sets isLogin before it calls this method again.
            boolean isPassedByUserInfo = userReg(true);
            if (isPassedByUserInfo && isShowDialog) {
                StatisticalCollection.onEventEx(getContext(), "order_pre_submit", null, WTEventType.Click, "CarOrderDemandFragment");
            }
            if (isPassedByUserInfo && PreferenceTool.get("isLogin", false)) {
                createNewOrder();
            }
        }
    }

    /**
     * 用户信息合法性校验
     */
    private boolean userReg(boolean isShowDialog) {
        boolean isValid = false;
        if (TextUtils.isEmpty(nameEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needname), "好");
        } else {
            // 正则表达式中文范围为 [u4e00-u9fa5]
            String name = nameEt.getText().toString();
            // The * quantifier would also accept an empty string, but an empty name has already
            // been rejected above.
            Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]*$"); // 正则表达式
            Matcher matcher = pattern.matcher(name);
            if (!matcher.find()) {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needcorrectname), "好");
            } else if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needphone), "好");
            } else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_phoneError), "好");
            } else {
                if (!PreferenceTool.get("isLogin", false)) {
                    showVCodeDialog(phoneEt.getText().toString());
                }
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Wrapped in try because getActivity() returns null once the fragment is detached. Any
        // exception is printed and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sell type buttons are handled before the fast-double-click filter; clicking the button that
     * is already selected is ignored. Every other click must first pass Tool.isFastDoubleClick.
     */
    @Override
    public void onClick(View v) {
        if (v == sellType_newCarFull_textView || v == sellType_newCarLoan_textView || v == sellType_replaceFull_textView || v == sellType_replaceLoan_textView) {
            if (v == current_sellType_textView) {
                Logger.e("CarOrderDemandFragment", "@@ onClick tag=" + v + " is filter!!!");
                return;
            }
            selectSellType((TextView)v);
            return;
        }
        if (!Tool.isFastDoubleClick()) {
            if (v == coDemandNextTv) {
                // Clicks are ignored until both ready flags are set, which means both the
                // order-info and car-info responses have succeeded since the last reload.
                if (CarInfoCallBackIsOk && getCarDepositAndOfferTimeCallBackIsOk) {
                    doSubmitOrder(true);
                    hideSoftInput();
                }
            } else if (v == coBuyCarCityLayout) {// 选择购车城市
                try {
                    StatisticalCollection.onEventEx(getContext(), "OrderSubmit_Event", "orderItem_select", "选择购车城市", WTEventType.Click, "CarOrderDemandFragment");
                    // The buy city picker gets the current buy and plate city ids, the car id and
                    // a series name. The series name falls back to getSealerName when
                    // SerialShowName is empty.
                    Intent intent = new Intent(getMaiCheActivity(), CityLimitActivity.class);
                    intent.putExtra("currCityId", cityId);
                    intent.putExtra("currPlateCityId", selectedOrderPlateId);
                    intent.putExtra("buyPlateCityId", selectedOrderPlateId);
                    intent.putExtra("buyPlateCityName", plateCityDict.getCityName());
                    intent.putExtra("buyCityId", cityId);
                    intent.putExtra("buyCarId", order.getCarTypeID());
                    if (!TextUtils.isEmpty(order.getSerialShowName())) {
                        intent.putExtra("buySerialName", order.getSerialShowName());
                    } else {
                        intent.putExtra("buySerialName", order.getSealerName());
                    }
                    startActivity(intent);
                    hideSoftInput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v == coPlateLayout) {
                // The plate city picker is started with type 1 and the current plate id as its
                // checked city, along with the buy city and car details.
                StatisticalCollection.onEventEx(getContext(), "OrderSubmit_Event", "orderItem_select", "选择上牌城市", WTEventType.Click, "CarOrderDemandFragment");

                Intent intent = new Intent(getMaiCheActivity(), CityPageActivity.class);
                intent.putExtra("currCityId", cityId);
                intent.putExtra("currPlateCityId", selectedOrderPlateId);
                intent.putExtra("buyCityId", cityId);
                intent.putExtra("buyCityName", PreferenceTool.get("CITY_NAME"));
                intent.putExtra("type", 1);
                intent.putExtra("checkCityId", selectedOrderPlateId);
                intent.putExtra("buyCarId", order.getCarTypeID());
                if (!TextUtils.isEmpty(order.getSerialShowName())) {
                    intent.putExtra("buySerialName", order.getSerialShowName());
                } else {
                    intent.putExtra("buySerialName", order.getSealerName());
                }
                startActivity(intent);
                hideSoftInput();
            } else if (v == serviceTermTV) {
                // The agreement page URL comes from config, with a default used when none is
                // stored.
                String url = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_Agreement", "https://h5.app.example/html/agreement.htm", mOrderImpl.getConfigDao());
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("titleText", getResources().getString(R.string.agreement));
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (v == logout_textView) {
                // After logout, refreshFrag re-enables the phone field and hides the logout row;
                // the two text fields are then cleared.
                boolean isLogout = Tool.logout(getMaiCheActivity());
                if (isLogout) {
                    refreshFrag();
                    nameEt.setText("");
                    phoneEt.setText("");
                    PopupUtil.showToast(getMaiCheActivity(), "退出登录成功！");
                } else {
                    PopupUtil.showToast(getMaiCheActivity(), "操作失败！");
                }
            } else if (v == btn_cancel) {
                StatisticalCollection.onEventEx(getContext(), "OrderSubmit_Event", "orderItem_select", "取消订单", WTEventType.Click, "CarOrderDemandFragment");

                hideSoftInput();
                getMaiCheActivity().finish();
            } else if (v == co_demand_downpayment_tip_layout) {// 贷款说明
                Tool.showDownPaymentExplainDialog(getContext());
            } else if (v == txtColor_more) {
                // Toggles the color grid between one row and all rows. Only lists with more than
                // three colors animate; that is also when the toggle is visible.
                if (CarColorList != null) {
                    if (isOpen) {
                        if (CarColorList.size() > 3) {
                            isOpen = false;
                            txtColor_more.setText(getResources().getString(R.string.demand_more));
                            Drawable drawable = getResources().getDrawable(R.drawable.img_close_down);
                            drawable.setBounds(0,
                                0,
                                drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                            txtColor_more.setCompoundDrawables(null, null, drawable, null);
                            int rows;
                            // The row count is the number of colors divided by 3, rounded up. For
                            // example, 7 colors give 7/3 = 2 plus 1 = 3 rows, and 6 colors give
                            // exactly 2.
                            if (CarColorList.size() % 3 == 0) {
                                rows = CarColorList.size() / 3;
                            } else {
                                rows = CarColorList.size() / 3 + 1;
                            }
                            closeColorLayout(rows);
                        }
                    } else {
                        StatisticalCollection.onEventEx(getContext(), "OrderSubmit_Event", "orderItem_select", "点颜色更多", WTEventType.Click, "CarOrderDemandFragment");

                        // Opening uses the same rounded-up row count as closing, so the grid
                        // returns to exactly the height it opened from.
                        if (CarColorList.size() > 3) {
                            int rows;
                            if (CarColorList.size() % 3 == 0) {
                                rows = CarColorList.size() / 3;
                            } else {
                                rows = CarColorList.size() / 3 + 1;
                            }
                            openColorLayout(rows);
                        }
                        isOpen = true;
                        txtColor_more.setText(getResources().getString(R.string.demand_close));
                        Drawable drawable = getResources().getDrawable(R.drawable.img_open_up);
                        drawable.setBounds(0,
                            0,
                            drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());

                        txtColor_more.setCompoundDrawables(null, null, drawable, null);
                    }
                }
            } else if (v == tv_replace_car) {
                showSelectCars();
            } else if (v == sellType_loan_layout) {
                // Nothing to choose until products have loaded, which also keeps the sorted arrays
                // from being read while they are unset.
                if (mFinanceProductBeanList == null || mFinanceProductBeanList.isEmpty()) {
                    return;
                }
                // The picker receives every product, the sorted rate and period options and the
                // current product id. The user's choice comes back through onConfirmClicked.
                Tool.showFinanceProducts(getMaiCheActivity(),
                    mFinanceProductBeanList,
                    arrPaymentRate,
                    arrRepayPeriod,
                    financeProduct != null ? financeProduct.getProductID() : "",
                    this);
                StatisticalCollection.onEvent(getContext(), "order_loan_click", null, WTEventType.Click, "CarOrderDemandFragment");
            }
        }
    }

    /**
     * Resets the old button to the normal look and highlights the new one; null leaves nothing
     * highlighted. It then refreshes the loan labels, because the loan rows are visible only while
     * new-car loan is selected.
     */
    private void selectSellType(TextView textView) {
        if (current_sellType_textView != null) {
            current_sellType_textView.setBackgroundResource(R.drawable.img_calculate_loan_param_normal);
            current_sellType_textView.setTextColor(getResources().getColor(R.color.black_343434));
        }
        current_sellType_textView = textView;
        if (current_sellType_textView != null) {
            current_sellType_textView.setBackgroundResource(R.drawable.img_calculate_loan_param_press);
            current_sellType_textView.setTextColor(getResources().getColor(R.color.orange_ff6200));
        }
        Logger.i("CarOrderDemandFragment", "@@ selectSellType financeProduct=" + financeProduct + ", isShowDefault=" + isShowDefault + ", current_sellType_textView=" + current_sellType_textView);

        updateFinanceProductInfo();
    }

    /**
     * 加载Car相关配置信息(有优惠，预计提供时长)
     */
    private void initParam() {
        // Requires carOrderId and a stored order. It refreshes the banner, title, buy city and
        // plate city, then starts the four data requests. initViews must have run before it,
        // because it writes into the views.
        demandScrollView.smoothScrollTo(0, 0);
        if (!TextUtils.isEmpty(carOrderId)) {
            if (order == null) {
                order = mOrderImpl.getOrderById(carOrderId);
            }
            if (order != null) {
                // 轮播
                initSlidePictures();
                // 设置车型页面及指导价
                updateCarInfo();
                // 设置购车城市
                String cityName = PreferenceTool.get("CITY_NAME");
                txtBuyCarCity.setText(cityName);
                // The tag only needs to be non-null for doSubmitOrder; cityId carries the actual
                // id.
                txtBuyCarCity.setTag(cityName);

                // 设置上牌城市
                if (TextUtils.isEmpty(selectedOrderPlateId)) {
                    selectedOrderPlateId = PreferenceTool.get("CITY_ID");
                    plateCityDict = CityDictImpl.getInstance(getMaiCheActivity()).getCityDictByCityId(selectedOrderPlateId);
                    txtOrderPlate.setText("在" + cityName + "上牌");
                }

                // 获取车型信息
                loadCarInfoData();
                // 获取下单信息
                loadGetCreateOrderInfoData();
                // 获取订金金额处理
                loadGetPromiseLowPriceData();
                // 获取贷款相关信息
                loadFinanceProducts();
                // 判定是否登录状态下进行限购
                boolean isLogin = PreferenceTool.get("isLogin", false);
                // The limit check runs only for logged-in users, because it sends the stored
                // phone.
                if (isLogin) {
                    progressDialog = PopupUtil.createProgressDialog(getMaiCheActivity(), "请稍候...", true);
                    PopupUtil.showDialog(getMaiCheActivity(), progressDialog);
                    doLimitProcess();
                }
            }
        }
    }

    /**
     * 更新车型信息
     */
    private void updateCarInfo() {
        // The title gets the year prefix with "款" only when a year is present. The price line
        // shows Tool.getDouble of the refer price, or "--", followed by "万".
        if (TextUtils.isEmpty(order.getYearType())) {
            carInfoTitle1.setText(order.getSerialShowName() + " " + order.getCarTypeName());
        } else {
            carInfoTitle1.setText(order.getYearType() + "款 " + order.getSerialShowName() + " "
                + order.getCarTypeName());
        }
        carInfoTitle2.setText("指导价:"
            + ((!TextUtils.isEmpty(order.getReferPrice()) ? (Tool.getDouble(order.getReferPrice()))
                : "--") + "万"));
    }

    /**
     * 轮播图初始化处理
     */
    private void initSlidePictures() {
        // Reads a comma-separated list of image URLs from base config. An empty value hides the
        // banner. Otherwise it builds a new pager each time and replaces the old banner view.
        String strOrderPageUrl = Tool.getBaseConfig("CreateOrderPageGalleryUrls");
        if (TextUtils.isEmpty(strOrderPageUrl)) {
            slideParentLayout.setVisibility(View.GONE);
        } else {
            String[] arrOrderPageUrl = strOrderPageUrl.split(",");
            cycleViewPager = new CycleViewPager(getMaiCheActivity());
            cycleView = cycleViewPager.inflateriOrderDemandBannerView(getMaiCheActivity(), true);
            views.clear();
            // Wraps the pages for cyclic scrolling, with a copy of the last URL in front and the
            // first URL at the end. For example, a, b, c become c, a, b, c, a.
            views.add(ViewFactory.getImageView(getMaiCheActivity(), arrOrderPageUrl[arrOrderPageUrl.length - 1]));
            for (int i = 0; i < arrOrderPageUrl.length; i++) {
                views.add(ViewFactory.getImageView(getMaiCheActivity(), arrOrderPageUrl[i]));
            }
            views.add(ViewFactory.getImageView(getMaiCheActivity(), arrOrderPageUrl[0]));
            cycleViewPager.setCycle(true);
            // A single image cannot be scrolled, so its indicator is hidden.
            if (arrOrderPageUrl.length == 1) {
                cycleViewPager.setScrollable(false);
                cycleViewPager.indicatorLayouthide();
            } else {
                cycleViewPager.setScrollable(true);
                cycleViewPager.indicatorLayoutVisibility();
            }
            cycleViewPager.setIndicatorRes(R.drawable.co_demand_indicator_v40_1, R.drawable.co_demand_indicator_v40_2);
            cycleViewPager.setData(views, R.layout.view_cycle_viewpager_indicator, null);
            cycleViewpagerContent.removeAllViews();
            cycleViewpagerContent.addView(cycleView);
        }
    }

    /**
     * 刷新登陆信息
     */
    public void refreshFrag() {
        // When logged in, it fills the name and phone from preferences, locks the phone and shows
        // the logout row. When logged out, it unlocks the phone and hides the logout row without
        // clearing the fields.
        Boolean isLogin = PreferenceTool.get("isLogin", false);
        if (isLogin) {
            String username = PreferenceTool.get("UserName", "");
            if (!TextUtils.isEmpty(username)) {
                // A stored name longer than six characters, or with any character outside the CJK
                // range, is not filled in. For example, a seven-character name leaves the field
                // and the prompt empty.
                if (username.length() > 6) {
                    username = "";
                    isNot_textView.setText("");
                } else {
                    Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]*$"); // 正则表达式
                    Matcher matcher = pattern.matcher(username);
                    if (!matcher.find()) {
                        username = "";
                        isNot_textView.setText("");
                    } else {
                        isNot_textView.setText("不是" + username + "？");
                    }
                }
            } else {
                username = "";
                isNot_textView.setText("");
            }
            nameEt.setText(username);
            String phone = PreferenceTool.get("UserPhone", "");
            phoneEt.setText(phone);
            // A logged-in user's phone cannot be edited; logging out makes it editable again.
            phoneEt.setEnabled(false);
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            // 显示用户组件
            nameLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            phoneEt.setEnabled(true);
            logoutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载下单信息
     */
    private void loadGetCreateOrderInfoData() {
        // Requests order info for the buy city and the car. The response fills the colors, buy
        // times and IsShowDefault through loadGetCreateOrderInfoDataCallBack.
        RESTHttp<DemandBean> serialHttp = new RESTHttp<>(getMaiCheActivity(), loadGetCreateOrderInfoDataCallBack,DemandBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("CityId", cityId);
        values.put("CarId", order.getCarTypeID());
        values.put("ClientVer", Tool.getVersionCode());
        serialHttp.doSend(URLs.GetCreateOrderInfo_URL, values, HttpMethod.GET, false);
    }

    /**
     * Rebuilds the buy time row from the response and restores the earlier choice by day value
     * when it still exists. The old selection is cleared first, so a reload without a match and
     * with isShowDefault false leaves nothing chosen.
     */
    private void assembleBuyTimes(BuyTimeBean[] beans) {
        TextView temp = current_sellTime_textView;
        current_sellTime_textView = null;
        sellTime_layout.removeAllViews();
        sellTimeTextViewList.clear();
        if (beans != null) {
            // Each option gets weight 1 out of beans.length, so all options share the row equally.
            sellTime_layout.setWeightSum(beans.length);
            LayoutInflater inflater = getMaiCheActivity().getLayoutInflater();
            for (int i = 0; i < beans.length; i++) {
                final BuyTimeBean bean = beans[i];
                View view = inflater.inflate(R.layout.item_demand_option, null);
                TextView textView = (TextView) view.findViewById(R.id.option_textView);
                textView.setText(bean.getTitle());
                textView.setTag(bean.getDay());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (current_sellTime_textView == v || sellTimeTextViewList.isEmpty()) {
                            return;
                        }
                        if (current_sellTime_textView != null) {
                            current_sellTime_textView.setBackgroundResource(R.drawable.img_calculate_loan_param_normal);
                            current_sellTime_textView.setTextColor(getResources().getColor(R.color.black_343434));
                        }
                        for (int j = 0; j < sellTimeTextViewList.size(); j++) {
                            TextView view = sellTimeTextViewList.get(j);
                            if (view == v) {
                                current_sellTime_textView = view;
                                break;
                            }
                        }
                        if (current_sellTime_textView != null) {
                            current_sellTime_textView.setTextColor(getResources().getColor(R.color.orange_ff6200));
                            current_sellTime_textView.setBackgroundResource(R.drawable.img_calculate_loan_param_press);

                            StatisticalCollection.onEventEx(getMaiCheActivity(), "OrderSubmit_Event", "buytime_select", current_sellTime_textView.getText().toString(), WTEventType.Click, "CarOrderDemandFragment");
                        }
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1.0f;
                sellTime_layout.addView(view, layoutParams);
                sellTimeTextViewList.add(textView);
                // With no earlier choice, the default is index min(1, n-1): the second option, or
                // the only one when there is one. With an earlier choice, the option with the same
                // day matches. Either way it is selected only when isShowDefault is true.
                if (temp == null && i == Math.min(1, beans.length - 1) || (temp != null && temp.getTag().equals(bean.getDay()))) {
                    if (isShowDefault) {
                        current_sellTime_textView = textView;
                    }
                }
            }
            try {
                // If the earlier day no longer exists, this falls back to the same default index.
                if (current_sellTime_textView == null && !sellTimeTextViewList.isEmpty() && isShowDefault) {
                    current_sellTime_textView = sellTimeTextViewList.get(Math.min(1,sellTimeTextViewList.size() - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (current_sellTime_textView != null) {
                current_sellTime_textView.setTextColor(getResources().getColor(R.color.orange_ff6200));
                current_sellTime_textView.setBackgroundResource(R.drawable.img_calculate_loan_param_press);
            }
        }
    }

    /**
     * Creates a new adapter each time and preselects the first color only when isShowDefault is
     * true. With needMoreShow true, the grid shows one 80dp row, the "more" toggle is shown and
     * isOpen is reset.
     */
    public void putColorData(final List<CarColorsBean> list, boolean needMoreShow) {
        layout_demand_color_parent.setVisibility(View.VISIBLE);
        if (list != null) {
            adapter = new DemandColorAdapter(getActivity());
            demand_color_gridview.setVisibility(View.VISIBLE);
            adapter.setData(list);
            if (isShowDefault) {
                adapter.setSeclection(0);
                if (!TextUtils.isEmpty(list.get(0).getColorName())) {
                    txtColor.setText(list.get(0).getColorName());
                    txtColor.setTag(list.get(0));
                    selectedColorId = list.get(0).getColorId();
                }
            } else {
                adapter.setSeclection(-1);
            }
            // With no preselection, the color text and tag are cleared, so doSubmitOrder asks for
            // a color.
            if (adapter.getClickTemp() == -1) {
                txtColor.setText("");
                txtColor.setTag(null);
            }
            demand_color_gridview.setAdapter(adapter);
            demand_color_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    StatisticalCollection.onEventEx(getContext(), "OrderSubmit_Event", "orderItem_select", "选择外观颜色", WTEventType.Click, "CarOrderDemandFragment");

                    // A click always sets the tag and selectedColorId. The visible name changes
                    // only when the bean has a non-empty name.
                    CarColorsBean color = list.get(position);
                    adapter.setSeclection(position);
                    adapter.notifyDataSetChanged();
                    if (!TextUtils.isEmpty(list.get(position).getColorName())) {
                        txtColor.setText(list.get(position).getColorName());
                    }
                    txtColor.setTag(color);
                    selectedColorId = color.getColorId();
                }
            });
            // The collapsed height is one margin_80dp row; openColorLayout and closeColorLayout
            // animate between that and rows*80dp.
            if (needMoreShow) {
                txtColor_more.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = layout_demand_color.getLayoutParams();
                params.height = (int) (getResources().getDimension(R.dimen.margin_80dp));
                layout_demand_color.setLayoutParams(params);
                txtColor_more.setText(getResources().getString(R.string.demand_more));
                Drawable drawable = getResources().getDrawable(R.drawable.img_close_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txtColor_more.setCompoundDrawables(null, null, drawable, null);
                isOpen = false;
            } else {
                txtColor_more.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the car picked in the dialog to the draft and saves it. It clears the ready flags
     * and the loan choice so the reload picks a product for the new car, reloads through
     * initParam, and then broadcasts the change under "CarOrderDemandCarChanged".
     */
    @Override
    public void onSelected(String yearType, String carId, String carName, String carGearbox,
                           String carReferPrice, String exhaust, String seatCount,
                           String isImported) {
        order.setYearType(yearType);
        order.setCarTypeID(carId);
        order.setCarTypeName(carName);
        order.setReferPrice(carReferPrice);
        mOrderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
        setCallBackStatus();
        // 切换车型需要再次调用贷款接口
        financeProduct = null;
        loanSchemeBean = null;
        initParam();
        // 通知车型已切换
        EventBus.getDefault().post(new String[] { carOrderId,
            order.getCarTypeID(),
            order.getCarTypeName() }, "CarOrderDemandCarChanged");
    }

    /**
     * 创建订单
     */
    private void createNewOrder() {
        // Assumes doSubmitOrder's checks have passed, because the color tag, sell type and buy
        // time are read without null checks. The response goes to createOrderCllBack.
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), createOrderCllBack, JSONObject.class);
        CarColorsBean cBean = (CarColorsBean) txtColor.getTag();
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("CarId", order.getCarTypeID());
        values.put("ColorId", cBean.getColorId());
        values.put("ColorName", cBean.getColorName());
        values.put("InteriorColor", "-1");
        // The refer price is held in units of 10,000 and sent as whole yuan. For example, "15.5"
        // becomes 155000. The float product is rounded to the nearest yuan.
        int referPrice = Math.round(Tool.parseFloat(order.getReferPrice()) * 10000.0f);
        values.put("ReferPrice", "" + referPrice);
        values.put("OrderType", "0");
        values.put("BuyerName", nameEt.getText().toString());
        values.put("CityID", cityId);
        values.put("SellTime", current_sellTime_textView.getTag().toString());
        String sellTypeTag = current_sellType_textView.getTag().toString();
        values.put("SellType", current_sellType_textView.getTag().toString());
        values.put("LicensePlateCityId", selectedOrderPlateId);
        // Replacement is sent as an empty JSON object.
        values.put("Replacement", "{}");
        String financeProductId = "0";
        // A finance product id is sent only for sell type "1" (new-car loan) with a chosen
        // product; every other case sends "0".
        if (sellTypeTag.equals("1") && financeProduct != null) {
            financeProductId = financeProduct.getProductID();
        }
        values.put("FinacialProductId", financeProductId);
        values.put("SourceTag", sourceTag != null ? sourceTag : "");
        values.put("ClientVer", Tool.getVersionCode());
        Logger.i("CarOrderDemandFragment", "@@ submit values=" + values);
        http.doSend(URLs.CreateOrderWithFinance_URL, values, HttpMethod.POST, true);

        StatisticalCollection.onEventEx(getContext(), "OrderSubmit_click", null, WTEventType.Click, "CarOrderDemandFragment");

        String sellType = Making.getSellType(current_sellType_textView.getTag().toString());
        if (!TextUtils.isEmpty(sellType)) {
            StatisticalCollection.onEventEx(getContext(), "OrderSubmit_Event", "buyType_count", sellType, CalnenixDC.WTEventType.Click, "CarOrderDemandFragment");
        }
    }


    /**
     * Asks the server to send a confirmation code to the entered phone, with type "3", the machine
     * code from DeviceUtil.getPhoneImei and the client version. The result goes to
     * loadSendConfirmDataCallBack.
     */
    private void loadSendConfirmData() {
        if (sendConfirmHttp == null) {
            sendConfirmHttp = new RESTHttp<UsersBean>(getMaiCheActivity(),loadSendConfirmDataCallBack, UsersBean.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("Type", "3");
        values.put("phoneNum", phoneEt.getText().toString().trim());
        values.put("machineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        values.put("clientVer", Tool.getVersionCode());
        sendConfirmHttp.doSend(URLs.SNENDCONFIRMCODE_URL, values, HttpMethod.GET, false);
    }

    /**
     * 注册服务器
     */
    private void registerServer(String vCode) {
        // Sends the phone as UserName together with the typed code, the real name, the machine
        // code and the push code. The result goes to userRegisterCallBack.
        if (registerHttp == null) {
            registerHttp = new RESTHttp<UsersBean>(getMaiCheActivity(),userRegisterCallBack, UsersBean.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("UserName", phoneEt.getText().toString().trim());
        values.put("ConfirmCode", vCode);
        values.put("RealName", nameEt.getText().toString().trim());
        values.put("MachineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        values.put("PushCode", PushUtil.getPushCode(getContext()));
        values.put("ClientVer", Tool.getVersionCode());
        registerHttp.doSend(URLs.LoginByConfirmCode_URL, values, HttpMethod.POST, false);
    }

    /**
     * 加载车型信息
     */
    private void loadCarInfoData() {
        // Logged-out users are sent as UserId "0", and an empty series id is sent as "0". The
        // other fixed values are passed unchanged. The result goes to loadGetCarInfoCallBack.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), loadGetCarInfoCallBack, JSONObject.class);
        boolean isLogin = PreferenceTool.get("isLogin", false);
        String userId;
        if (isLogin) {
            userId = PreferenceTool.get("UserId", "");
        } else {
            userId = "0";
        }
        String from = "0";
        String typeId = "1041";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", cityId);
        params.put("SerialId", TextUtils.isEmpty(order.getSerialID()) ? "0" : order.getSerialID());
        params.put("CarId", order.getCarTypeID());
        params.put("From", from);
        params.put("UserId", userId);
        params.put("SourceTrackId", "3");
        params.put("TypeId", typeId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarInfo_URL, params, HttpMethod.GET, false);
    }

    /** 获取车型回调处理 */
    private RESTCallBack<JSONObject> loadGetCarInfoCallBack = new RESTCallBack<JSONObject>() {

        // Marks the car-info response as ready even when the body is null. It then reads the offer
        // time, an optional replacement car and the supported cities, and enables or disables the
        // next button.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            getCarDepositAndOfferTimeCallBackIsOk = true;
            if (responseInfo != null) {
                JSONObject statisticsObj = responseInfo.optJSONObject("Info1");
                if (statisticsObj != null && statisticsObj.length() > 0) {
                    AvgTime = statisticsObj.optString("AvgTime", "0");
                }
                JSONObject defaultObj = responseInfo.optJSONObject("Info16");
                if (defaultObj != null && defaultObj.length() > 0) {
                    // 根据车型名称和指导价，使订单改变车型
                    String carId = defaultObj.optString("CarID", "");
                    String carName = defaultObj.optString("CarName", "");
                    String serialName = defaultObj.optString("SerialShowName");
                    String carReferPrice = defaultObj.optString("CarReferPrice", "");
                    String yearType = defaultObj.optString("YearType", "");
                    String serialId = defaultObj.optString("SerialId", "");
                    // The draft takes on the car from Info16 and is saved before the title is
                    // refreshed.
                    order.setYearType(yearType);
                    order.setCarTypeID(carId);
                    order.setCarTypeName(carName);
                    order.setSerialShowName(serialName);
                    order.setReferPrice(carReferPrice);
                    order.setSerialID(serialId);
                    mOrderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
                    updateCarInfo();
                }
                // Info1024 replaces the supported city set only when it is present and non-empty.
                // Otherwise the cached set from fetchSkuParams stays.
                if (responseInfo.has("Info1024")) {
                    JSONArray Info1024 = responseInfo.optJSONArray("Info1024");
                    if (Info1024 != null && Info1024.length() > 0) {
                        String[] strings = new String[Info1024.length()];
                        haveCurrentCarCityList.clear();
                        for (int i = 0; i < Info1024.length(); i++) {
                            try {
                                strings[i] = Info1024.get(i).toString();
                                haveCurrentCarCityList.add(strings[i]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                updateAvgTime();
                // A known set that lacks the buy city disables the next button and offers the buy
                // city picker.
                if (haveCurrentCarCityList != null && !haveCurrentCarCityList.isEmpty()) {
                    if (!haveCurrentCarCityList.contains(cityId)) {
                        // 不包含
                        coDemandNextTv.setEnabled(false);
                        coDemandNextTv.setBackgroundColor(getResources().getColor(
                            R.color.gray_line));
                        PopupUtil.createConfirmDialog(getMaiCheActivity(),
                            "",
                            "当前城市暂不售卖此车款，请更换购车城市",
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            "立即更换",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(getMaiCheActivity(), CityLimitActivity.class);
                                    intent.putExtra("currCityId", cityId);
                                    intent.putExtra("currPlateCityId", selectedOrderPlateId);
                                    intent.putExtra("buyPlateCityId", selectedOrderPlateId);
                                    intent.putExtra("buyPlateCityName", plateCityDict.getCityName());
                                    intent.putExtra("buyCityId", cityId);
                                    intent.putExtra("buyCarId", order.getCarTypeID());
                                    if (!TextUtils.isEmpty(order.getSerialShowName())) {
                                        intent.putExtra("buySerialName", order.getSerialShowName());
                                    } else {
                                        intent.putExtra("buySerialName", order.getSealerName());
                                    }
                                    startActivity(intent);
                                    dialog.dismiss();
                                    hideSoftInput();
                                }
                            });
                    } else {
                        coDemandNextTv.setEnabled(true);
                        coDemandNextTv.setBackgroundResource(R.drawable.nextbtn_bg);
                    }
                } else {
                    // With no supported city at all, ordering is disabled and the user is told to
                    // look at other cars.
                    coDemandNextTv.setEnabled(false);
                    coDemandNextTv.setBackgroundColor(getResources().getColor(R.color.gray_line));
                    coDemandNextTv.setTextColor(getResources().getColor(R.color.white));
                    PopupUtil.createAlertDialog(getMaiCheActivity(),
                        "",
                        "此车款暂无商家售卖，请查看其它车型",
                        "关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                }
            }
        }

        // A failure clears the ready flag, so the next button stays inert.
        @Override
        public void onFailure(Exception error, String msg) {
            getCarDepositAndOfferTimeCallBackIsOk = false;
            PopupUtil.showToast(mContext,
                mContext.getResources().getString(R.string.network_error));
            Logger.e("loadGetCreateOrderInfoDataCallBack", msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            getCarDepositAndOfferTimeCallBackIsOk = false;
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
        }
    };

    /**
     * 获取订金金额回调处理
     */
    private RESTCallBack<JSONObject> getPromiseLowPriceCallBack = new RESTCallBack<JSONObject>() {
        // updatePayment runs even for a null body, so the config-based visibility is still
        // applied.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                moneyAmount = responseInfo.optString("MoneyAmount", "-1");
            }
            updatePayment();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // 错误
            PopupUtil.showToast(mContext, mContext.getResources().getString(R.string.network_error));
            Logger.e("loadGetPromiseLowPriceData.onFailure", msg);
            if (error != null) {
                error.printStackTrace();
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
            Logger.e("loadGetPromiseLowPriceData.onResultError", errorMsg);
        }
    };

    /**
     * 加载下单前优惠信息
     */
    private void loadGetPromiseLowPriceData() {
        // Requests the deposit for the buy city and the car; the response goes to
        // getPromiseLowPriceCallBack.
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), getPromiseLowPriceCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("CityId", cityId);
        values.put("CarId", order.getCarTypeID());
        values.put("From", "0");
        values.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_SKU_PROMISELOWPRICE_URL, values, HttpMethod.GET, false);
    }

    /**
     * 更新是否订金显示的处理
     */
    private void updatePayment() {
        // An empty or null amount leaves the label blank. Config values other than empty, "0" or
        // "1" leave the row's visibility unchanged.
        if (!TextUtils.isEmpty(moneyAmount)) {
            tv_down_payment_price.setText(Tool.getRMBSymbol() + moneyAmount);
        } else {
            tv_down_payment_price.setText("");
        }
        // 配置为空或1时显示订金，0时隐藏
        String strTemp = ConfigUtil.getConfig(MaiCheApplication.mApp, "showprepayoncreateorderpage", "1", mOrderImpl.getConfigDao());
        if (TextUtils.isEmpty(strTemp)) {
            codownpaymentLine.setVisibility(View.VISIBLE);
            down_payment_layout.setVisibility(View.VISIBLE);
        } else {
            if (strTemp.equals("0")) {
                codownpaymentLine.setVisibility(View.GONE);
                down_payment_layout.setVisibility(View.GONE);
            }
            if (strTemp.equals("1")) {
                codownpaymentLine.setVisibility(View.VISIBLE);
                down_payment_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新分钟
     */
    private void updateAvgTime() {
        // An empty or null AvgTime leaves the label unchanged.
        if (!TextUtils.isEmpty(AvgTime)) {
            if (AvgTime.equals("0")) {
                tv_offer_time.setText("- - 分钟");
            } else {
                tv_offer_time.setText(AvgTime + "分钟");
            }
        }
    }

    /**
     * Hides the keyboard on every resume, for example after returning from a city picker.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideSoftInput();
        StatisticalCollection.onFragmentStart(CarOrderDemandFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderDemandFragment.class.getName());
    }

    /**
     * closeVCodeDialog triggers the dismiss listener, which saves the remaining countdown for the
     * phone. Then the timer and dialog references are released and the EventBus registration is
     * removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeVCodeDialog();
        if (currTimer != null) {
            currTimer.cancel();
        }
        currTimer = null;
        vcodeView = null;
        vcodeDialog = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted by this fragment's own register callback, among others; it refreshes the user fields.
     */
    @Subscriber(tag = "login_EventTag")
    private void onLoginSub(String tag) {
        refreshFrag();
    }

    /**
     * args must hold four values: buy city id, buy city name, plate city id and plate city name.
     * rewriteCity also calls this directly. Each city is updated only if it differs from the
     * current one.
     */
    @Subscriber(tag = "BuyCityAndPlateCityChange_Event")
    private void onEventByBuyCityAndPlateCityChange(String[] args) {
        String buyCityId = args[0];
        String buyCityName = args[1];
        String plateCityId = args[2];
        String plateCityName = args[3];
        if (!plateCityId.equals(selectedOrderPlateId)) {
            selectedOrderPlateId = plateCityId;
            plateCityDict = CityDictImpl.getInstance(getMaiCheActivity()).getCityDictByCityId(selectedOrderPlateId);
            txtOrderPlate.setText("在" + plateCityName + "上牌");
            txtOrderPlate.setTextColor(getResources().getColor(R.color.gray_v20));
        }
        // A new buy city is saved to preferences and broadcast under "cityChange_Event" before the
        // reload. The finance product is cleared so the reload picks one for the new city; the
        // loan scheme is kept.
        if (!cityId.equals(buyCityId)) {
            cityId = buyCityId;
            PreferenceTool.put("CITY_ID", buyCityId);
            PreferenceTool.put("CITY_NAME", buyCityName);
            PreferenceTool.commit();;
            EventBus.getDefault().post(buyCityId, "cityChange_Event");;
            try {
                // 切换城市需要再次调用贷款接口
                financeProduct = null;
                initParam();
            } catch (Exception e) {
                Logger.e("initParam", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the car selection dialog for the same series and buy city at full screen width. The
     * pick comes back through onSelected.
     */
    private void showSelectCars() {
        if (order != null) {
            // 更换车款
            Bundle selectCarFragmentBundle = new Bundle();
            selectCarFragmentBundle.putString("serialId", order.getSerialID());
            selectCarFragmentBundle.putString("cityId", cityId);
            selectCarFragmentBundle.putString("carId", order.getCarTypeID());
            selectCarFragmentBundle.putString("serialShowName", order.getSerialShowName());
            selectCarFragmentBundle.putBoolean("isShowCompare", true);
            selectCarFragmentBundle.putString("SelectCar_Type", "CHANGE_SELECTCAR");
            selectCarDialogdialog = new SelectCarDialog(getMaiCheActivity(),
                R.style.PopStyleDialog, selectCarFragmentBundle);
            selectCarDialogdialog.setOnSelectCarResultCallBack(this);
            selectCarDialogdialog.getWindow().getAttributes().width = DeviceUtil.getScreenWidth(getMaiCheActivity());
            selectCarDialogdialog.show();
            hideSoftInput();
        }

    }

    /**
     * Animates from rows*80dp down to one row over 200 ms. onAnimationEnd sets the one-row height
     * again, so the layout always ends collapsed.
     */
    public void closeColorLayout(final int rows) {
        ValueAnimator animator = ValueAnimator.ofInt(
            (int) (rows * getResources().getDimension(R.dimen.margin_80dp)),
            (int) (getResources().getDimension(R.dimen.margin_80dp)));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams params = layout_demand_color.getLayoutParams();
                params.height = (int) (getResources().getDimension(R.dimen.margin_80dp));
                layout_demand_color.setLayoutParams(params);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layout_demand_color.getLayoutParams();
                layoutParams.height = value;
                layout_demand_color.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(200).start();
    }

    /**
     * Animates from one row up to rows*80dp over 200 ms. For example, 3 rows with 80dp resolving
     * to 240 px goes from 240 to 720 px.
     */
    public void openColorLayout(final int rows) {
        ValueAnimator animator = ValueAnimator.ofInt(
            (int) getResources().getDimension(R.dimen.margin_80dp),
            (int) (rows * getResources().getDimension(R.dimen.margin_80dp)));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layout_demand_color.getLayoutParams();
                layoutParams.height = value;
                layout_demand_color.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(200).start();
    }

    private boolean isJustCall = false;// 是否只能通过电话获取确认码
    // 按键监听
    private View.OnKeyListener backlistener = new View.OnKeyListener() {

        /**
         * 返回
         */
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only records the back press as a cancel event. Returning false lets the key continue
            // through normal handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                StatisticalCollection.onEventEx(getContext(), "OrderSubmit_Event", "orderItem_select", "取消订单", WTEventType.Click, "CarOrderDemandFragment");
            }
            return false;
        }
    };

    /**
     * Closes any earlier loading dialog first, so at most one is shown; this one can be cancelled.
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = PopupUtil.createProgressDialog(getMaiCheActivity(), "请稍候...",true);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The reference is dropped only when the dialog was showing.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 获取验证码
     */
    private Dialog vcodeDialog;// 获取验证码DIALOG
    /**
     * True between showing and dismissing the code dialog. Callbacks change the dialog state only
     * while it is true.
     */
    private boolean isShowingVCodeDialog = false;
    /**
     * Seconds left before another code can be requested. Each timer tick writes it, and the
     * dismiss listener saves it with a timestamp.
     */
    private int countDownTimeSeconds = 0;
    /**
     * The single active countdown. A timer being replaced is first stopped with setStopFlag and
     * cancel.
     */
    private MyCountDownTimer currTimer;

    /**
     * Replaces any open code dialog and restores the countdown saved for this phone. It sends a
     * new code only when no time is left. The dialog stays open until the close image or
     * closeVCodeDialog dismisses it.
     */
    private void showVCodeDialog(final String phone) {
        if (vcodeDialog != null) {
            Tool.dismissDialog(getMaiCheActivity(), vcodeDialog);
            vcodeDialog = null;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_demand_vcode, null);
        final Dialog dialog = new Dialog(getContext(), R.style.no_frame_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(view);

        ImageView finish_imageView = (ImageView) view.findViewById(R.id.finish_imageView);
        TextView phone_textView = (TextView) view.findViewById(R.id.phone_textView);
        final EditText vcode_editText = (EditText) view.findViewById(R.id.vcode_editText);
        final TextView get_textView = (TextView) view.findViewById(R.id.get_textView);
        TextView dial_textView = (TextView) view.findViewById(R.id.dial_textView);
        phone_textView.setText(phone);
        vcodeView = view;
        final String callPhone = ConfigUtil.getConfig(MaiCheApplication.mApp, "callWithoutSMS", "400-000-0000", mOrderImpl.getConfigDao());
        String text = "如未收到，可拨打<font color='#007aff'>" + callPhone + "</font>获取";
        dial_textView.setText(Html.fromHtml(text));
        // 获取上次的倒计时时间，如果不能根据时间起/止计算剩余时间，则直接设置剩余时间为最大值
        CommonConfigBean lastCountDownTime = CommonConfigUtils.getConfig(phone, CommonConfigType.Mobile, "Demand_VCode_CountDownTime");
        // 是否已经经历了时间,若还在倒计时内则仅显示，否则重新获取
        if (lastCountDownTime == null) {
            countDownTimeSeconds = 0;
        } else {
            try {
                // 格式：倒计时秒数;开始时间毫秒
                String[] array = lastCountDownTime.getConfigValue().split(";");
                // A negative saved count is treated as 0. A malformed value that fails to parse
                // resets the countdown to 0, which sends a new code.
                int temp = Integer.valueOf(array[0]);
                if (temp < 0) {
                    temp = 0;
                }
                long date = Long.parseLong(array[1]);
                long now = System.currentTimeMillis();
                // Example: saved "60;T" with now at T+25,000 ms: 25,000 is not over 60,000, so
                // (60,000-25,000)/1000 = 35 s remain. At T+61,000 the countdown is 0 and a new
                // code is sent.
                if (now - date > temp * 1000) {
                    countDownTimeSeconds = 0;
                } else {
                    countDownTimeSeconds = (int) ((temp * 1000 - now + date) / 1000);
                }

            } catch (NumberFormatException e) {
                countDownTimeSeconds = 0;
                e.printStackTrace();
            } catch (Exception e) {
                countDownTimeSeconds = 0;
                e.printStackTrace();
            }
        }
        if (countDownTimeSeconds > 0) {
            setVCodeStateOnCountDownTime(view);
        } else {
            // A fresh request starts a full 60 s countdown.
            countDownTimeSeconds = 60;
            loadSendConfirmData();
            setVCodeStateOnCountDownTime(view);
        }
        get_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isJustCall) {
                    // In call-only mode the button offers a voice call instead of another SMS.
                    PopupUtil.createCallDialog(getMaiCheActivity(),"使用本手机拨打\n" + callPhone + "听确认码",callPhone);;
                } else {
                    countDownTimeSeconds = 60;
                    loadSendConfirmData();
                    setVCodeStateOnCountDownTime(vcodeView);
                }
            }
        });
        // 界面关闭处理
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowingVCodeDialog = false;
                // 需要保存此刻的时间
                long now = System.currentTimeMillis();
                // Saves the remaining seconds and the current time in the "seconds;startMillis"
                // form that is parsed above.
                CommonConfigUtils.createConfig(phone, CommonConfigType.Mobile, "Demand_VCode_CountDownTime", countDownTimeSeconds + ";" + now);
                if (currTimer != null) {
                    currTimer.setStopFlag();
                    currTimer.cancel();
                }
                currTimer = null;
                vcodeView = null;
                vcodeDialog = null;
                hideSoftInput();
            }
        });
        finish_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        vcode_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus
                    && (vcode_editText.getText() == null || vcode_editText.getText().toString().length() <= 0)) {
                    vcode_editText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_1),
                        null,
                        null,
                        null);
                } else {
                    vcode_editText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_2),
                        null,
                        null,
                        null);
                }
            }
        });
        vcode_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code is submitted as soon as the text reaches six characters, with no extra
                // confirm step.
                if (s.length() == 6) {
                    // 输入满6位后提交验证码
                    registerServer(s.toString());
                    KeyBoardUtil.closeKeybord(vcode_editText, getMaiCheActivity());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dial_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.createCallDialog(getMaiCheActivity(),"使用本手机拨打\n" + callPhone + "听确认码",callPhone);;
            }
        });

        // 不允许用户取消
        dialog.setCancelable(false);
        // Cancelable is set to false before showing, so the back key cannot close the dialog.
        dialog.show();
        vcodeDialog = dialog;
        isShowingVCodeDialog = true;
    }

    /**
     * 设置"重新发送状态"
     */
    private void setVCodeStateOnReSend(View view) {
        // Stops any timer, zeros the countdown and enables the get button with its resend label.
        if (currTimer != null) {
            currTimer.setStopFlag();
            currTimer.cancel();
            currTimer = null;
        }
        countDownTimeSeconds = 0;
        View sent_layout = view.findViewById(R.id.sent_layout);
        View tip_layout = view.findViewById(R.id.tip_layout);
        TextView get_textView = (TextView) view.findViewById(R.id.get_textView);
        sent_layout.setVisibility(View.VISIBLE);
        tip_layout.setVisibility(View.GONE);
        get_textView.setText("重新获取");
        get_textView.setTextColor(getResources().getColor(R.color.orange_f75a0e));
        get_textView.setBackgroundResource(R.drawable.bg_dialog_vcode_right1);
        get_textView.setEnabled(true);
    }

    /**
     * 设置"倒计时状态"
     */
    private void setVCodeStateOnCountDownTime(View view) {
        // Disables the button and starts a fresh timer for countDownTimeSeconds, ticking every 500
        // ms. Any running timer is stopped first, so two timers never update the button.
        View sent_layout = view.findViewById(R.id.sent_layout);
        View tip_layout = view.findViewById(R.id.tip_layout);
        TextView get_textView = (TextView) view.findViewById(R.id.get_textView);
        sent_layout.setVisibility(View.VISIBLE);
        tip_layout.setVisibility(View.GONE);
        get_textView.setEnabled(false);
        get_textView.setText("重新获取（" + countDownTimeSeconds + "）");
        get_textView.setTextColor(getResources().getColor(R.color.black));
        get_textView.setBackgroundResource(R.drawable.bg_dialog_vcode_right2);
        if (currTimer != null) {
            currTimer.setStopFlag();
            currTimer.cancel();
        }
        currTimer = new MyCountDownTimer(countDownTimeSeconds * 1000, 500, get_textView);
        currTimer.start();
    }

    /**
     * 设置"获取状态"
     */
    private void setVCodeStateOnGet(View view) {
        // Stops any timer and shows the tip layout with an enabled get button. Used when only a
        // call can deliver the code.
        if (currTimer != null) {
            currTimer.setStopFlag();
            currTimer.cancel();
            currTimer = null;
        }
        View sent_layout = view.findViewById(R.id.sent_layout);
        View tip_layout = view.findViewById(R.id.tip_layout);
        TextView get_textView = (TextView) view.findViewById(R.id.get_textView);
        sent_layout.setVisibility(View.GONE);
        tip_layout.setVisibility(View.VISIBLE);
        get_textView.setText("获取确认码");
        get_textView.setTextColor(getResources().getColor(R.color.orange_f75a0e));
        get_textView.setBackgroundResource(R.drawable.bg_dialog_vcode_right1);
        get_textView.setEnabled(true);
    }

    /**
     * Countdown that writes the remaining whole seconds into the shared countDownTimeSeconds and
     * the button label. After its stop flag is set, it ignores any further tick or finish.
     */
    class MyCountDownTimer extends CountDownTimer {
        private TextView textView;
        private boolean isStop;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
            isStop = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!isStop) {
                // Rounds the remaining time down to whole seconds: 59,600 ms shows 59.
                countDownTimeSeconds = (int) (millisUntilFinished / 1000);
                textView.setText("重新获取（" + countDownTimeSeconds + "）");
            }
        }

        @Override
        public void onFinish() {
            // When time runs out, the dialog switches to the resend state.
            if (!isStop) {
                setVCodeStateOnReSend(vcodeView);
            }
        }

        public void setStopFlag() {
            isStop = true;
        }
    }

    /**
     * Dismissing runs the dialog's dismiss listener, which saves the countdown and clears the
     * dialog references.
     */
    private void closeVCodeDialog() {
        if (vcodeDialog != null) {
            vcodeDialog.dismiss();
        }
    }

    /**
     * 设置回调标识
     */
    public void setCallBackStatus() {
        // Clears both ready flags, so the next button stays inert until fresh order-info and
        // car-info responses succeed.
        CarInfoCallBackIsOk = false;
        getCarDepositAndOfferTimeCallBackIsOk = false;
    }

    /**
     * The picker's choice replaces the product, and the labels are refreshed without changing the
     * sell type.
     */
    @Override
    public void onConfirmClicked(FinanceProductBean bean) {
        this.financeProduct = bean;
        updateFinanceProductInfo();
    }

    /**
     * Falls back to the first product when none is chosen. It completes a partial product by
     * looking up its ProductID in the list, then either fills the loan labels or shows "--" and
     * hides the loan rows.
     */
    private void updateFinanceProductInfo() {
        Logger.i("CarOrderDemandFragment", "@@ updateFinanceProductInfo financeProduct=" + financeProduct + ", isShowDefault=" + isShowDefault + ", mFinanceProductBeanList=" + mFinanceProductBeanList);
        if (financeProduct == null && mFinanceProductBeanList != null && !mFinanceProductBeanList.isEmpty()) {
            financeProduct = mFinanceProductBeanList.get(0);
        }
        if (financeProduct != null && !TextUtils.isEmpty(financeProduct.getProductID())
            && (TextUtils.isEmpty(financeProduct.getDownPayAmount())
            || TextUtils.isEmpty(financeProduct.getMonthlyPayment())
            || TextUtils.isEmpty(financeProduct.getRepayPeriod()))
            && mFinanceProductBeanList != null && !mFinanceProductBeanList.isEmpty()) {
            for (FinanceProductBean bean : mFinanceProductBeanList) {
                if (TextUtils.equals(financeProduct.getProductID(), bean.getProductID())) {
                    financeProduct = bean;
                    break;
                }
            }
        }
        if (financeProduct != null && !TextUtils.isEmpty(financeProduct.getDownPayAmount())
            && !TextUtils.isEmpty(financeProduct.getMonthlyPayment())
            && !TextUtils.isEmpty(financeProduct.getRepayPeriod())) {
            // Example: DownPayAmount "45678" becomes 45678.0/10000 = 4.5678, rounded HALF_UP to
            // 4.57 and shown as "4.57万". Monthly "3000" over period "24" shows "3000元*24期".
            float downPayment = Float.parseFloat(financeProduct.getDownPayAmount());
            downPayment = new BigDecimal(String.valueOf(downPayment))
                .divide(new BigDecimal("10000"), 2, RoundingMode.HALF_UP).floatValue();
            String loanStr1 = String.valueOf(downPayment) + "万";
            String loanStr2 = financeProduct.getMonthlyPayment() + "元*" + financeProduct.getRepayPeriod() + "期";
            loan_downPay_textView.setText(loanStr1);
            loan_repayPeriod_textView.setText(loanStr2);
            // The loan rows are shown only while new-car loan is the selected sell type.
            if (current_sellType_textView == sellType_newCarLoan_textView) {
                showLoanLayout();
            } else {
                hideLoanLayout();
            }
        } else {
            loan_downPay_textView.setText("--");
            loan_repayPeriod_textView.setText("--");
            hideLoanLayout();
        }
    }

    /**
     * Does nothing unless loan support is on, so a car without loan data never shows the loan
     * rows.
     */
    private void showLoanLayout() {
        if (isSupportLoan) {
            sellType_loan_temp_view.setVisibility(View.VISIBLE);
            sellType_loan_layout.setVisibility(View.VISIBLE);
            sellType_loan_arrow_imageView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoanLayout() {
        sellType_loan_temp_view.setVisibility(View.GONE);
        sellType_loan_layout.setVisibility(View.GONE);
        sellType_loan_arrow_imageView.setVisibility(View.GONE);
    }

    /**
     * 加载贷款方案,贷款产品
     */
    private void loadFinanceProducts() {
        // Skips the request when there is no order or the car id is empty or "0". The result goes
        // to loadFinanceProductsCallBack.
        if (order == null || TextUtils.isEmpty(order.getCarTypeID()) || order.getCarTypeID().equals("0")) {
            return;
        }
        RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), loadFinanceProductsCallBack);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        params.put("CarId", order.getCarTypeID());
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_FINANCE_PRODUCTS_LIST_URL, params, HttpMethod.GET, false);
    }

    // region base
    @Override
    public void setPageInfo() {
        // Copies the draft's car id and series id into mPageBean when an order is loaded.
        if (order != null) {
            mPageBean.setCarId(order.getCarTypeID());
            mPageBean.setSerialId(order.getSerialID());
        }
    }
    // endregion
}
