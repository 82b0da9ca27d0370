/*
 * Collects the actual bare-car deal price and the buyer name for an order, lets the user swap in a
 * different real car, and writes these onto the order before opening the payment screen. The order
 * id arrives through setOrder. initParam loads the order and its selected quotation once both the
 * id and the inflated view exist, so it is called from both setOrder and onActivityCreated. Text
 * watchers keep nakePrice, buyerName and the two validity flags current, and onActivityResult
 * updates the chosen real car and rechecks the price. The confirm button reads only those fields
 * and flags, saves the order and shows the payment fragment.
 */
package com.mivanix.maiche.flashbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.ChooseCar;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.fragment.CarOrderPaymentFragment;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The lint suppression is needed because the class declares a constructor that takes an argument;
 * when the framework recreates the fragment through the no-argument constructor, mContext stays
 * null.
 */
@SuppressLint("ValidFragment")
public class FB_CarOrderConfirmPayInfoFragment extends BaseFragment implements View.OnTouchListener {

    public Context mContext;
    private View view;
    private LayoutInflater inflater;
    private String orderId;
    private OrderBean order;
    private QuotationInfoBean quotationInfoBean;
    private int nakePrice = 0;//实际成交价格
    private Button coBackBtn;
    private TextView cancelTv;
    private EditText confirm_payinfo_tip3_et, BuyerNameEv;
    private ImageView confirm_payinfo_tip3View, orderBuyerNameView;
    private TextView confirm_tv;
    private TextView real_textView;
    /**
     * Raw text of the buyer name field, refreshed on every text change and focus change of that
     * field and copied into the order on confirm.
     */
    private String buyerName;
    /**
     * The text watchers set these flags, and choosing a car rechecks isBareOk. Confirm is allowed
     * only when both are true.
     */
    private boolean isBareOk = false , isNameOk = false;
    private RelativeLayout realCarNameLayout;
    /**
     * Details of the car picked in ChooseCar, filled in by onActivityResult; they are read only
     * when isReal is true, by checkBakePrice and by the confirm handler.
     */
    private String realCarName;
    private String realCarId;
    private String realSerialName;
    private String realSerialID;
    private String realYearType;
    private String realCarReferPrice;
    /**
     * Becomes true only after ChooseCar returns a car id that differs from the order's own car
     * type; initParam and choosing the original car set it back to false. It selects the price
     * band checkBakePrice uses and whether the real-car fields are saved.
     */
    private boolean isReal;

    public FB_CarOrderConfirmPayInfoFragment() {
    }

    public FB_CarOrderConfirmPayInfoFragment(Context context) {
        mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        // Views must be bound and listeners attached before initParam runs, because initParam
        // writes into real_textView.
        super.onActivityCreated(saveInstanceState);
        initViews();
        setListener();
        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fb_confirm_payinfo_frag, container, false);
        return view;
    }

    @Override
    public ProgressBar getTitleProgressBar() {
        // Returns null until onCreateView has inflated the layout.
        return (ProgressBar) (view == null ? null : view.findViewById(R.id.pbTitle));
    }

    @Override
    public void setOrder(String order) {
        // If this runs before the view is inflated, initParam does nothing, and the later call
        // from onActivityCreated loads the order instead.
        orderId = order;
        initParam();
    }

    private void initParam() {
        if (!TextUtils.isEmpty(orderId) && view != null) {
            OrderImpl orderImpl = OrderImpl.getInstance(getContext());
            OrderBean orderBean = orderImpl.getOrderById(orderId);
            // Starts from an empty quotation, so quotationInfoBean is non-null even when no
            // quotation in the list matches the order's selected quotation id.
            quotationInfoBean = new QuotationInfoBean();
            List<QuotationInfoBean> quotationInfoBeennList = orderImpl.getQuotationListByOrder(orderBean.getOrderID());
            if(quotationInfoBeennList!=null){
                for (QuotationInfoBean qi:quotationInfoBeennList) {
                    // The first quotation whose id equals the selected quotation id is used.
                    if(qi.getID().equals(orderBean.getSelectQuotationId())){
                        quotationInfoBean = qi;
                        break;
                    }
                }
            }
            TextView tilteCarName = (TextView) view.findViewById(R.id.title_textView);
            tilteCarName.setText(orderBean.getSerialShowName());//车系名称
            order = orderBean;

            String agreePrice = Tool.intFormatForMoney(order.getTotalAmount());//成交价格
            String originalCarName = order.getSerialShowName() + " " + order.getCarTypeName();//车款名称
            String realName = originalCarName;
            // Example: year type A, serial name S and car type C give the label "A款 S C"; with no
            // year type the label is just "S C".
            if (!TextUtils.isEmpty(orderBean.getYearType())) {
                realName = orderBean.getYearType() + "款 " + realName;
            }

            // Loading an order always resets the screen to the order's own car, so an earlier
            // real-car choice is dropped from the screen state.
            isReal = false;
            real_textView.setText(realName);
        }
    }

    private void setListener() {
        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button is guarded by Tool.isFastDoubleClick so that a rapid second tap is
                // ignored.
                if (!Tool.isFastDoubleClick()) {
                    dimiss();
                    clearFocus();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    getMaiCheActivity().finish();
                    clearFocus();
                }
            }
        });
        confirm_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    boolean isCanTo;

                    // The flags reflect the fields as of their last text change or car choice, not
                    // a fresh check at this moment.
                    isCanTo = isBareOk && isNameOk;

                    if (isCanTo) {
                        clearFocus();
                        // The deal price is the last parsed nakePrice, written as a decimal
                        // string.
                        order.setDealPrice(nakePrice + "");
                        order.setBuyerName(buyerName);
                        if (isReal) {
                            order.setRealCarId(realCarId);
                            order.setRealCarName(realCarName);
                            order.setRealSerialID(realSerialID);
                            order.setRealSerialName(realSerialName);
                            order.setRealYearType(realYearType);
                            order.setRealCarReferPrice(realCarReferPrice);
                        } else {
                            order.setRealCarId("");
                            order.setRealCarName("");
                            order.setRealSerialID("");
                            order.setRealSerialName("");
                            order.setRealYearType("");
                            order.setRealCarReferPrice("");
                        }

                        Logger.i("BuyerName", "11order.getBuyerName()------" + order.getBuyerName());

                        // The order is saved before the payment fragment is created, and that
                        // fragment receives only the order id, not the order object.
                        OrderImpl.getInstance(getContext()).saveOrder(order, order.getUserID());

                        CarOrderPaymentFragment carOrderPaymentFragment = new CarOrderPaymentFragment(getMaiCheActivity());
                        carOrderPaymentFragment.setOrder(orderId);
                        toFragment(carOrderPaymentFragment);
                    } else if(!isBareOk){
                        PopupUtil.createAlertDialog(getMaiCheActivity(), "", "请输入正确的实际成交裸车价！", "好");
                    } else if(!isNameOk){
                        PopupUtil.createAlertDialog(getMaiCheActivity(), "", "请输入正确的车主姓名！", "好");
                    }
                }
            }

        });

        confirm_payinfo_tip3_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the keyboard is hidden only if the activity's focused view is
                // still this field.
                if (!hasFocus) {
                    View view = getActivity().getCurrentFocus();
                    if (view == confirm_payinfo_tip3_et) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(confirm_payinfo_tip3_et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                if (!TextUtils.isEmpty(confirm_payinfo_tip3_et.getText())) {
                    confirm_payinfo_tip3View.setImageResource(R.drawable.fb_price_icon2);
                } else {
                    confirm_payinfo_tip3View.setImageResource(R.drawable.fb_price_icon1);
                }
                // nakePrice is refreshed here as well as in the text watcher, so it tracks the
                // field whichever event came last.
                nakePrice = Tool.paserInt(confirm_payinfo_tip3_et.getText() + "");
            }
        });

        confirm_payinfo_tip3_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (!TextUtils.isEmpty(confirm_payinfo_tip3_et.getText())) {
                    confirm_payinfo_tip3View.setImageResource(R.drawable.fb_price_icon2);

                    // Validity is computed against the car chosen when the text last changed.
                    // Choosing a car later rechecks it in onActivityResult.
                    if(checkBakePrice(confirm_payinfo_tip3_et.getText() + "")){
                        isBareOk = true;
                    } else {
                        isBareOk = false;
                    }
                } else {
                    confirm_payinfo_tip3View.setImageResource(R.drawable.fb_price_icon1);
                    isBareOk = false;
                }
                // nakePrice is parsed even when the price is out of range; confirm relies on
                // isBareOk, not on this value, to reject such a price.
                nakePrice = Tool.paserInt(confirm_payinfo_tip3_et.getText() + "");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        BuyerNameEv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    View view = getActivity().getCurrentFocus();
                    if (view == BuyerNameEv) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(BuyerNameEv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                if (!TextUtils.isEmpty(BuyerNameEv.getText())) {
                    orderBuyerNameView.setImageResource(R.drawable.co_buyername_2);
                } else {
                    orderBuyerNameView.setImageResource(R.drawable.co_buyername_1);
                }
                buyerName = BuyerNameEv.getText() + "";
            }
        });

        BuyerNameEv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (!TextUtils.isEmpty(BuyerNameEv.getText())) {
                    orderBuyerNameView.setImageResource(R.drawable.co_buyername_2);
                    // isNameOk follows Tool.isNameRight for non-empty text and is false for empty
                    // text.
                    isNameOk = Tool.isNameRight(BuyerNameEv.getText().toString());
                } else {
                    orderBuyerNameView.setImageResource(R.drawable.co_buyername_1);
                    isNameOk = false;
                }
                buyerName = BuyerNameEv.getText() + "";
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        realCarNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                Intent intent = new Intent(getMaiCheActivity(), ChooseCar.class);
                intent.putExtra("isReal", true);
                intent.putExtra("isNotShowAd", true);
                // The dealer id comes from the selected quotation, which is the empty quotation
                // when initParam found no match.
                intent.putExtra("dealerId", quotationInfoBean.getDealerId());
                intent.putExtra("serialId", order.getSerialID());
                intent.putExtra("serialName", order.getSerialName());
                intent.putExtra("serialPhoto", order.getSerialPhoto());
                intent.putExtra("cityId", order.getCityId());
                intent.putExtra("carId", order.getCarTypeID());
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Accepts an integer price that lies inside an inclusive band around a reference price. For
     * the original car the band is 80% to 120% of the quotation's bare price; for a real car it is
     * 60% to 140% of the chosen car's reference price multiplied by 10000. Example: a bare price
     * of "100000" accepts 80000 to 120000, so 90000 passes and 130000 fails; a reference of "15"
     * becomes 150000 and accepts 90000 to 210000. Empty, non-integer or overflowing input, or a
     * null or unparsable reference, throws and yields false.
     */
    private boolean checkBakePrice(String price){
        int priceInt;
        boolean isBareOk = true;
        try {
            priceInt = Integer.parseInt(price);
            if(isReal){//实际车款，判断根据参考价的60%~140%
                float carRp =  Float.parseFloat(realCarReferPrice)*10000f;
                if(carRp * 0.6 > priceInt || carRp * 1.4 < priceInt){
                    isBareOk = false;
                } else {
                    isBareOk = true;
                }
            } else {//原始车款，判断根据裸车价的80%~120%
                float carRp =  Float.parseFloat(quotationInfoBean.getBarePrice());
                if(carRp * 0.8 > priceInt || carRp * 1.2 < priceInt){
                    isBareOk = false;
                } else {
                    isBareOk = true;
                }
            }
        } catch (Exception e){
            isBareOk = false;
            e.printStackTrace();
        }
        return isBareOk;
    }

    /**
     * Uses the same pattern as checkBakePrice but with wider bands: 75% to 160% of the reference
     * price times 10000 for a real car, and 70% to 130% of the quotation's total amount for the
     * original car. For example, a total of "200000" accepts 140000 to 260000.
     */
    private boolean checkCountPrice(String price){
        int priceInt;
        boolean isCountOk = true;
        try {
            priceInt = Integer.parseInt(price);
            if(isReal){//实际车款，判断根据参考价的75%~160%
                float carRp =  Float.parseFloat(realCarReferPrice)*10000f;
                if(carRp * 0.75 > priceInt || carRp * 1.6 < priceInt){
                    isCountOk = false;
                } else {
                    isCountOk = true;
                }
            } else {//原始车款，判断根据全款的70%~130%
                float carRp =  Float.parseFloat(quotationInfoBean.getTotalAmount());
                if(carRp * 0.7 > priceInt || carRp * 1.3 < priceInt){
                    isCountOk = false;
                } else {
                    isCountOk = true;
                }
            }
        } catch (Exception e){
            isCountOk = false;
            e.printStackTrace();
        }
        return isCountOk;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 100 with RESULT_OK are handled; a cancelled pick leaves
        // the previous car and isBareOk unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                String carId = data.getStringExtra("carId");
                // A missing car id, or one equal to the order's own car type, counts as choosing
                // the original car: the order's label is restored and isReal is cleared. The
                // stored real-car fields keep their values but are ignored while isReal is false.
                if (carId == null || order.getCarTypeID().equals(carId)) {
                    isReal = false;
                    String realName = order.getSerialShowName() + " " + order.getCarTypeName();
                    if (!TextUtils.isEmpty(order.getYearType())) {
                        realName = order.getYearType() + "款 " + realName;
                    }
                    real_textView.setText(realName);
                    Logger.i("isReal", "isReal-----" + isReal);
                } else {
                    String originalCarName = data.getStringExtra("serialName") + " " + data.getStringExtra("carName");
                    String realName = originalCarName;
                    // The year prefix is added only when the result carries a yearType extra.
                    if (data.hasExtra("yearType")) {
                        realName = data.getStringExtra("yearType") + "款 " + realName;
                    }

                    real_textView.setText(realName);

                    isReal = true;
                    realCarId = data.getStringExtra("carId");
                    realCarName = data.getStringExtra("carName");
                    realSerialID = data.getStringExtra("serialId");
                    realSerialName = data.getStringExtra("serialName");
                    realYearType = data.getStringExtra("yearType");
                    realCarReferPrice = data.getStringExtra("carReferPrice");
                }
                // The price is rechecked against the new car's band because that band depends on
                // isReal and realCarReferPrice; isNameOk does not depend on the car and is not
                // rechecked.
                isBareOk = checkBakePrice(confirm_payinfo_tip3_et.getText() + "");
            }
        }
    }

    /**
     * 初始化页面id
     */
    private void initViews() {
        coBackBtn = (Button) findViewById(R.id.btn_cancel);
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        confirm_payinfo_tip3_et = (EditText) findViewById(R.id.confirm_payinfo_tip3_et);
        confirm_payinfo_tip3View = (ImageView) findViewById(R.id.confirm_payinfo_tip3View);
        BuyerNameEv = (EditText) findViewById(R.id.BuyerNameEv);
        orderBuyerNameView = (ImageView) findViewById(R.id.orderBuyerNameView);
        realCarNameLayout = (RelativeLayout) findViewById(R.id.realCarNameLayout);
        confirm_tv = (TextView) findViewById(R.id.confirm_tv);
        real_textView = (TextView) findViewById(R.id.real_textView);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are reported under the class name in onResume and onPause.
        MobclickAgent.onPageStart(FB_CarOrderConfirmPayInfoFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FB_CarOrderConfirmPayInfoFragment.class.getName());
    }

    private void toFragment(BaseFragment fragments) {
        // The new fragment records this one as its previous screen before it is shown; nothing is
        // shown if the activity is gone.
        fragments.setPrevious(this);
        if (getMaiCheActivity() != null) {
            fragments.show(getMaiCheActivity(), R.id.mainframe);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the normal view handling.
        return false;
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when v is an EditText and the event's coordinates fall strictly
        // outside the rectangle given by its window position and size; any other view gives false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean hideInputMethod(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Returns what hideSoftInputFromWindow reports, or false when no input method manager
            // is available.
            return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return false;
    }

    private void clearFocus() {
        // The sequence ends with hideSoftInputFromWindow on the price field's window, so the
        // keyboard is closed whatever state the toggle and show calls left it in.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            //这个方法是switch模式：如果开，则关；如果关，则开
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        imm.showSoftInput(confirm_payinfo_tip3_et, 0);
        //隐藏软键盘，将输入法隐藏，无论當前視窗是否有輸入框都可以調用
        imm.hideSoftInputFromWindow(confirm_payinfo_tip3_et.getWindowToken(), 0);
    }

    private void openFocus(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the keyboard up for the given view only when the input method is active; any
            // exception is swallowed.
            if (imm.isActive()) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e) {
        }
    }

}
