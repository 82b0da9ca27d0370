/*
 * Shows the coupons available for one order and lets the user pick at most one of them. onCreate
 * reads the order id, any preselected coupon id and amount, a cancel flag and a deal car id from
 * the intent, then requests the coupon list with a GET. The callback puts each returned coupon in
 * the enabled or disabled container according to its available flag, and preselects among the
 * enabled ones. Item clicks and setDefaultSelect both rewrite the shared selection state
 * (BindCouponsId, BindCouponsAmount and the coupons array). The cancel button is the only place
 * that posts that array on the EventBus under the CouponsSelect_Event tag.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CouponBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.ItemCoupons;
import com.mivanix.maiche.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;

public class CouponsActivity extends BaseActivity {
    /**
     * Starts as "0" in onCreate and is then replaced by the intent extra, which is null when the
     * extra is absent. It becomes the OrderId request parameter and the first element of every
     * coupons array.
     */
    private String orderId;

    // 可用的优惠券
    private LinearLayout coupons_enable;
    // 不可用的优惠券
    private LinearLayout coupons_disable;
    // 优惠券使用规则
    private TextView tx_help;
    // 关闭页面&使用
    private ImageView btn_cancel;
    /**
     * Stays invisible until a response contains at least one disabled coupon, and clearList hides
     * it again.
     */
    private LinearLayout l_disable_line;
    private LoadingDialog mLoadingDialog;
    private ProgressBar pbTitle;

    // 已选中的优惠券ID
    private String BindCouponsId = "";
    // 已选中的优惠券钱数
    private String BindCouponsAmount = "";
    // 是否可以取消已选中的优惠券
    private boolean can_cancel = false;
    // 成交车id
    private String DealCarId = "";
    // Event
    private String[] coupons;
    /**
     * Items whose available flag is "1", kept in response order. Only these take part in default
     * selection and in clearing the other choices when one is picked.
     */
    private ArrayList<ItemCoupons> en_Coupons;
    /**
     * Items for every other available value. They are shown in coupons_disable and are never
     * touched by selection logic here.
     */
    private ArrayList<ItemCoupons> dis_Coupons;

    /**
     * Assigned once by loadRemoveSeriesData and holds the single coupon request this screen makes.
     */
    private RESTHttp<CouponBean> CouponsHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_list);
        // Created before the request starts because onStart shows this dialog and every terminal
        // callback dismisses it.
        mLoadingDialog = LoadingDialog.getLoadingDialog(this, true, null);
        orderId = "0";
        // Any exception in this block is swallowed. The fields read after the failing step keep
        // their defaults, and coupons stays unset until a coupon is selected.
        try {
            orderId = getIntent().getStringExtra("orderId");
            if (getIntent().hasExtra("BindCouponsId")) {
                BindCouponsId = getIntent().getStringExtra("BindCouponsId");
            } else {
                BindCouponsId = "";
            }

            if (getIntent().hasExtra("BindCouponsAmount")) {
                BindCouponsAmount = getIntent().getStringExtra("BindCouponsAmount");
            }
            if (getIntent().hasExtra("Can_cancel")) {
                // The fallback of true is never used because hasExtra was checked first. When the
                // extra is missing, the else branch still sets true, overriding the field's
                // initial false.
                can_cancel = getIntent().getBooleanExtra("Can_cancel", true);
            } else {
                can_cancel = true;
            }

            if (getIntent().hasExtra("DealCarId")) {
                DealCarId = getIntent().getStringExtra("DealCarId");
            } else {
                DealCarId = "";
            }

            Logger.i("CouponsActivity", "@@ BindCouponsId = " + BindCouponsId);
            // The array layout is [orderId, couponId, amount]. Building it from the incoming
            // extras means that closing without touching anything hands back the caller's own
            // selection.
            coupons = new String[]{orderId, BindCouponsId, BindCouponsAmount};
        } catch (Exception e) {

        }
        en_Coupons = new ArrayList<ItemCoupons>();
        dis_Coupons = new ArrayList<ItemCoupons>();
        initViews();
        // Runs after initViews because the callbacks write to pbTitle and to the two containers.
        loadRemoveSeriesData();
    }

    private void initViews() {
        tx_help = (TextView) findViewById(R.id.tx_help);
        btn_cancel = (ImageView) findViewById(R.id.btn_cancel);

        coupons_enable = (LinearLayout) findViewById(R.id.coupons_enable);
        coupons_disable = (LinearLayout) findViewById(R.id.coupons_disable);
        //增加不可用优惠券横线
        l_disable_line = (LinearLayout) findViewById(R.id.l_disable_line);

        pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
        l_disable_line.setVisibility(View.INVISIBLE);

        // 点击事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posts whatever selection is current at this moment, then closes the screen.
                sendEventBus(coupons);
                finish();
            }
        });
        // 帮助
        tx_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the rules page address from the config store, using the literal URL as the
                // default when no configured value exists.
                String url = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_Regulation",
                        "https://h5.example/coupon/regulation.aspx?source=app", OrderImpl.getInstance(CouponsActivity.this).getConfigDao());
                Intent intent = new Intent(CouponsActivity.this, WebViewActivity.class);
                intent.putExtra("titleText", "优惠券使用规则");
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    /**
     * @Description: 清空列表
     */
    private void clearList() {
        try {
            if (en_Coupons != null) {
                en_Coupons.clear();
            }
            if (dis_Coupons != null) {
                dis_Coupons.clear();
            }
            // Resetting the divider, both lists and both containers first means a repeated
            // response does not stack duplicate rows.
            l_disable_line.setVisibility(View.INVISIBLE);
            coupons_enable.removeAllViews();
            coupons_disable.removeAllViews();
        } catch (Exception e) {

        }
    }

    /**
     * On select, it records the id and amount, rebuilds coupons and deselects every other enabled
     * item, so at most one stays selected. On deselect, it sets the amount to "0", not "". For
     * example, picking id "7" worth "50" gives coupons = [orderId, "7", "50"], and unpicking it
     * gives [orderId, "", "0"].
     */
    private ItemCoupons.OnClickCouponListener onClickCouponListener = new ItemCoupons.OnClickCouponListener() {

        @Override
        public void OnClickData(String id, boolean isselect, String data) {
            if (isselect) {
                BindCouponsId = id;
                BindCouponsAmount = data;

                coupons = new String[]{orderId, id, data};
                for (int i = 0; i < en_Coupons.size(); i++) {
                    if (!en_Coupons.get(i).getCoupon_Id().equals(id)) {
                        en_Coupons.get(i).Selected(false);
                    }
                }
            } else {
                BindCouponsId = "";
                BindCouponsAmount = "0";
                coupons = new String[]{orderId, BindCouponsId, BindCouponsAmount};
            }
        }
    };


    /**
     * Does nothing on an empty list. When a coupon id was passed in, it first selects the item
     * with that id. If none matches, it selects the first item whose isCurrent is "1" and adopts
     * that item's id and value. If neither is found, the state is left unchanged. With no id
     * passed in, every item is deselected.
     */
    private void setDefaultSelect(ArrayList<ItemCoupons> list) {

        if (list.size() == 0) {
            return;
        }

        // 指定ID默认选中
        if (TextUtils.isEmpty(BindCouponsId) == false) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getCoupon_Id().equals(BindCouponsId)) {
                    list.get(i).Selected(true);
                    BindCouponsId = list.get(i).getCoupon_Id();
                    BindCouponsAmount = String.valueOf(list.get(i).getCoupon_value());
                    coupons = new String[]{orderId, list.get(i).getCoupon_Id(), String.valueOf(list.get(i).getCoupon_value())};
                    return;
                }
            }
            // 未找到指定ID时选中当前优惠券
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isCurrent.equals("1")) {
                    list.get(i).Selected(true);
                    BindCouponsId = list.get(i).getCoupon_Id();
                    BindCouponsAmount = String.valueOf(list.get(i).getCoupon_value());
                    coupons = new String[]{orderId, list.get(i).getCoupon_Id(), String.valueOf(list.get(i).getCoupon_value())};
                    return;
                }
            }
        } else {
            // 未指定ID则全部不选
            for (int i = 0; i < list.size(); i++) {
                list.get(i).Selected(false);
            }
        }
    }

    /**
     * @param list
     * @return
     * @Description: 数组中获取最大值
     */
    private ItemCoupons getMaxCoupon(ArrayList<ItemCoupons> list) {
        // Keeps the first item with a strictly larger value, so on ties the earliest item wins.
        // Returns null for an empty list.
        ItemCoupons ic = list.size() == 0 ? null : list.get(0);
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getCoupon_value() > ic.getCoupon_value()) {
                    ic = list.get(i);
                }
            }
        } catch (Exception e) {

        }
        return ic;
    }

    private RESTCallBack<CouponBean[]> loadRemoteCouponsDataCallBack = new RESTCallBack<CouponBean[]>() {

        @Override
        public void onSuccess(CouponBean[] responseInfo) {
            try {
                Tool.dismissDialog(CouponsActivity.this, mLoadingDialog);
            } catch (Exception e) {

            }
            // Views and lists are cleared before the null check, so a null response still empties
            // the screen.
            clearList();
            if (responseInfo != null) {
                for (CouponBean cb : responseInfo) {
                    ItemCoupons ic = new ItemCoupons(CouponsActivity.this);
                    ic.isCurrent = cb.getIsCurrent();
                    ic.initItemCoupon(cb, can_cancel, BindCouponsId, onClickCouponListener);

                    // Only the exact string "1" counts as available, and any other value goes to
                    // the disabled list.
                    if (cb.getAvailable().equals("1")) {
                        en_Coupons.add(ic);
                    } else {
                        dis_Coupons.add(ic);
                    }
                }
                // When the response is empty, the method returns here without adding views or
                // running default selection.
                if (en_Coupons.size() != 0 || dis_Coupons.size() != 0) {
                    if (dis_Coupons.size() != 0) {
                        l_disable_line.setVisibility(View.VISIBLE);
                    }
                } else {
                    return;
                }
                for (int i = 0; i < en_Coupons.size(); i++) {
                    coupons_enable.addView(en_Coupons.get(i));
                }
                for (int i = 0; i < dis_Coupons.size(); i++) {
                    coupons_disable.addView(dis_Coupons.get(i));
                }

                // Runs after the items are attached, and only over enabled coupons, so a
                // preselected id that belongs to a disabled coupon is never matched here.
                setDefaultSelect(en_Coupons);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            try {
                Tool.dismissDialog(CouponsActivity.this, mLoadingDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.e("loadRemoteCouponsDataCallBack", msg);
            PopupUtil.showToast(CouponsActivity.this, "获取优惠劵错误:" + msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps the download fraction onto the range 20 to 100, starting where onStart left the
            // bar. For example, current 50 of total 100 gives 80*50/100 + 20 = 60. The product is
            // computed in long arithmetic before the cast.
            int p = (int) (80 * current / total) + 20;
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
            Tool.showDialog(CouponsActivity.this, mLoadingDialog);
        }

        @Override
        public void onStopped() {
            // Hides the bar and dismisses the dialog the same way the other end-of-request
            // callbacks do.
            pbTitle.setVisibility(View.GONE);
            try {
                Tool.dismissDialog(CouponsActivity.this, mLoadingDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            pbTitle.setVisibility(View.GONE);
            PopupUtil.showToast(CouponsActivity.this, "获取优惠劵错误:" + errorMsg);
            try {
                Tool.dismissDialog(CouponsActivity.this, mLoadingDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * @Description: 加载优惠券列表
     */
    private void loadRemoveSeriesData() {
        // The array class is passed so that the body is parsed into a CouponBean[] for the
        // callback.
        CouponsHttp = new RESTHttp<CouponBean>(this, loadRemoteCouponsDataCallBack, new CouponBean[]{}.getClass());
        // LinkedHashMap keeps the parameters in insertion order: OrderId, DealCarId, then
        // clientVer.
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("OrderId", orderId);
        values.put("DealCarId", DealCarId);
        values.put("clientVer", Tool.getVersionCode());
        CouponsHttp.doSend(URLs.LoadCoupons, values, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * @param datas
     * @Description: 发送选择结果
     */
    private void sendEventBus(String[] datas) {
        // Subscribers must register for this exact tag and a String[] payload to receive the
        // choice.
        EventBus.getDefault().post(datas, "CouponsSelect_Event");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismisses the dialog in case the activity is destroyed while a request is still in
            // flight.
            Tool.dismissDialog(CouponsActivity.this, mLoadingDialog);
        } catch (Exception e) {

        }
    }

    @Override
    public void setPageInfo() {
        // Reports the order and deal car ids read in onCreate.
        mPageBean.setOrderId(orderId);
        mPageBean.setCarId(DealCarId);
    }
}
