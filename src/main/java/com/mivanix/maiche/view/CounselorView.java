/*
 * Shows a car-buying adviser card, either inside an order-detail page or inside an order-list
 * item, and keeps itself hidden until data with an id is found. The host calls setParams (detail)
 * or setParamsFromOrderList (list). Each of these switches between the two inner layouts, records
 * the mode in parentView and reads local data. The detail path parses a CounselorInfoBean from the
 * order's "CounselorInfo" extension JSON, while the list path fetches an AdviserBean by user id.
 * The matching setData overload fills the views and decides visibility. onClick then uses
 * parentView to pick which bean supplies the phone number, and in detail mode it opens the review
 * screen with RequestCode_Counselor.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.GuideReviewActivity;
import com.mivanix.maiche.bean.AdviserBean;
import com.mivanix.maiche.bean.CounselorInfoBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderPaidMainV31Fragment;
import com.mivanix.maiche.impl.AdviserImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: {订单详情/订单项:"买车顾问"的自定义控件}
 */
@SuppressLint("NewApi")
public class CounselorView extends RelativeLayout implements View.OnClickListener {
    /**
     * Request code for the review screen started from the rate row; the host fragment or activity
     * gets the result under this code in onActivityResult.
     */
    public static final int RequestCode_Counselor = 901;
    private BaseMaiCheFragment fragment;
    /**
     * Order looked up by id in detail mode only; setData and onClick read it, and in list mode it
     * stays null.
     */
    private OrderBean order;
    private String orderId;
    private Context context;
    /**
     * Detail-mode bean parsed from the order's extension JSON; it is null when nothing was stored
     * or parsing failed, and then detail-mode clicks return early.
     */
    private CounselorInfoBean counselorInfoBean;
    /**
     * List-mode bean loaded by user id; its mobile and url drive the call and card clicks in that
     * mode.
     */
    private AdviserBean adviserBean;
    private View view;
    private SimpleDraweeView counselor_head_imageView;
    private TextView counselor_textView;
    private TextView tv_order_detail_counselor_tip;
    /**
     * The fields flagged clickEventSource carry the ids that onClick switches on; all view fields,
     * annotated or not, are filled by autowireView in init, which is why init can measure
     * counselor_head_imageView right after it.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView counselor_phone_imageView;
    @ViewComponent(id = R.id.counselor_layout_for_order_detail)
    private RelativeLayout layoutCounselorForOrderDetail;
    @ViewComponent(clickEventSource = true, id = R.id.counselor_layout)
    private RelativeLayout layoutCounselor;
    @ViewComponent(clickEventSource = true, id = R.id.layout_counselor_detail_rate)
    private RelativeLayout layoutRateCounselor;
    @ViewComponent(clickEventSource = true, id = R.id.layout_counselor_detail_phone)
    private RelativeLayout layoutCallCounselor;
    /**
     * Set by whichever setter the host calls; while it is still null, a phone click passes an
     * empty number to callAdviser.
     */
    private ParentView parentView;

    public CounselorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor preview, so inflation, binding and measuring only run on a
        // device.
        if (!isInEditMode()) {
            this.context = context;
            init();
        }
    }

    public CounselorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.context = context;
            init();
        }
    }

    public CounselorView(Context context) {
        super(context);
        if (!isInEditMode()) {
            this.context = context;
            init();
        }
    }

    /**
     * Starts hidden; setData reveals the view only once a bean with a non-empty id is found.
     */
    private void init() {
        this.setVisibility(GONE);
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_counselor_layout, null);
        // autowireView fills the view fields from the inflated layout; it must run before any
        // field is touched below.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        // measure(0, 0) passes UNSPECIFIED specs, giving the avatar's natural height; the larger
        // of that and the layout height becomes both width and height, making it square. Example:
        // measured 40 px and layout height 48 px gives 48 x 48; a MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) height always loses to the measured one.
        counselor_head_imageView.measure(0, 0);
        int h = counselor_head_imageView.getMeasuredHeight();
        ViewGroup.LayoutParams lp = counselor_head_imageView.getLayoutParams();
        h = Math.max(h, lp.height);
        lp.width = h;
        lp.height = h;
        counselor_head_imageView.setLayoutParams(lp);
        this.addView(view);
    }

    /**
     * Detail-mode entry: the order must be loaded before loadLocalData, because setData reads its
     * order view to choose the tip text.
     */
    public void setParams(String orderId, BaseMaiCheFragment fragment) {
        this.fragment = fragment;
        this.orderId = orderId;
        layoutCounselor.setVisibility(View.GONE);
        layoutCounselorForOrderDetail.setVisibility(View.VISIBLE);
        OrderImpl impl = OrderImpl.getInstance(getContext());
        order = impl.getOrderById(orderId);
        parentView = ParentView.ORDER_DETAIL;
        loadLocalData();
    }

    /**
     * @param strUserId ：当前登录用户
     * @param fragment
     * @description: {订单列表/订单项，参数中只有 userid }
     */
    public void setParamsFromOrderList(String strUserId, BaseMaiCheFragment fragment) {
        // List-mode entry: only the user id is given, so orderId and order stay unset and clicks
        // rely on adviserBean alone.
        this.fragment = fragment;
        layoutCounselor.setVisibility(View.VISIBLE);
        layoutCounselorForOrderDetail.setVisibility(View.GONE);
        parentView = ParentView.ORDER_LIST;
        loadLocalData(strUserId);
    }

    /**
     * @param bean
     * @description: {订单详情时，显示的【买车顾问】}
     */
    private void setData(CounselorInfoBean bean) {
        Logger.v("CounselorView.setData", "@@ bean=" + bean + ",orderId=" + orderId);
        counselorInfoBean = bean;
        // A null bean or an empty counselor id counts as no counselor and hides the whole view.
        if (bean != null && !TextUtils.isEmpty(bean.getCounselorId())) {
            if (!TextUtils.isEmpty(bean.getCounselorName())) {
                bean.setCounselorName(bean.getCounselorName().trim());
            }
            // For the selected state and the two timed-out states the tip is replaced; every other
            // state keeps whatever text the tip view already holds.
            switch (order.getOrderView()) {
                case Selected:
                case TicketTimeOut:
                case OrderTimeOut:
                    tv_order_detail_counselor_tip.setText("买车顾问陪您到店看车");
                    break;
                default:
                    break;
            }
            this.setVisibility(View.VISIBLE);
            BitmapHelp.display(counselor_head_imageView, bean.getImage());
        } else {
            this.setVisibility(View.GONE);
        }
    }


    /**
     * @param bean
     * @description: {订单列表时，显示的【买车顾问】}
     */
    private void setData(AdviserBean bean) {
        // Mirrors the detail overload but checks with StringUtil.strIsNull, and writes name and
        // mobile, separated by one space, into the single text line.
        adviserBean = bean;
        if (bean != null && !StringUtil.strIsNull(bean.getAdviserId())) {
            if (!StringUtil.strIsNull(bean.getAdviserName())) {
                bean.setAdviserName(bean.getAdviserName().trim());
            }
            counselor_textView.setText(bean.getAdviserName() + " " + bean.getMobile());
            this.setVisibility(View.VISIBLE);
            BitmapHelp.display(counselor_head_imageView, bean.getPhoto());
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception while reading or parsing, malformed JSON included, is printed and leaves bean
     * null, so setData hides the view instead of the app crashing.
     */
    private void loadLocalData() {
        OrderImpl orderImpl = OrderImpl.getInstance(getContext());
        CounselorInfoBean bean = null;
        try {
            OrderExtInfoBean ext = orderImpl.getOrderExtInfo(orderId, "CounselorInfo");
            if (ext != null) {
                String jsonText = ext.getExtContent();
                Logger.v("CounselorView.loadLocalData", "@@ jsonText=" + jsonText);
                // Gson parses only non-empty text; an empty extension also ends in a hidden view.
                if (!TextUtils.isEmpty(jsonText)) {
                    Gson gson = new Gson();
                    bean = gson.fromJson(jsonText, CounselorInfoBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setData(bean);
    }

    /**
     * @param strUserId ：当前登录用户
     * @description: {订单列表/订单项 加载本地用户数据}
     */
    private void loadLocalData(String strUserId) {
        AdviserImpl adviserImpl = AdviserImpl.getInstance(getContext());
        AdviserBean adviserBean = adviserImpl.getAdviserInfoByUserId(strUserId);
        setData(adviserBean);
    }

    /**
     * @param strMobile
     * @description: {拨打买车顾问电话}
     */
    private void callAdviser(String strMobile) {
        // Casts the view's context to Activity, so the view must be inflated with an Activity
        // context.
        PopupUtil.createCallDialog((Activity) getContext(), "拨打买车顾问电话？", strMobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.counselor_phone_imageView:
            case R.id.layout_counselor_detail_phone:
                // The phone icon and the detail phone row share this path; parentView picks which
                // bean supplies the number.
                String strMobile = "";
                if (parentView == ParentView.ORDER_DETAIL) {
                    // Detail mode needs both the order and the parsed counselor; if either is
                    // missing, the click is ignored.
                    if (order == null || counselorInfoBean == null) {
                        return;
                    }
                    strMobile = counselorInfoBean.getMobile();
                } else if (parentView == ParentView.ORDER_LIST) {
                    if (adviserBean == null) {
                        return;
                    }
                    // Only list-mode calls are reported as an analytics click event, attributed to
                    // CarOrderPaidMainV31Fragment's class name.
                    Map<String, String> map = new HashMap<>();
                    map.put("call", "拨打买顾电话");
                    StatisticalCollection.onEventEx(context, "order_event_click", map,
                            CalnenixDC.WTEventType.Click, CarOrderPaidMainV31Fragment.class.getName());
                    strMobile = adviserBean.getMobile();
                }
                callAdviser(strMobile);
                break;
            // Opening the adviser's url happens in list mode only; in detail mode this row does
            // nothing.
            case R.id.counselor_layout:
                if (parentView == ParentView.ORDER_LIST) {
                    Tool.showActivityByURI(context, adviserBean.getUrl());
                }
                break;
            //买车顾问评价
            case R.id.layout_counselor_detail_rate:
                if (order == null || counselorInfoBean == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), GuideReviewActivity.class);
                intent.putExtra("CounselorInfoBean", counselorInfoBean);
                intent.putExtra("orderid", orderId);
                // Starting through the fragment sends the result to that fragment's
                // onActivityResult; without a fragment the context is cast to Activity, and that
                // activity receives it.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, RequestCode_Counselor);
                } else {
                    ((Activity) getContext()).startActivityForResult(intent, RequestCode_Counselor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @description: {区分本类的 parent，决定 onClick() 的功能处理}
     */
    public enum ParentView {
        /**
         * ORDER_LIST is set by setParamsFromOrderList and ORDER_DETAIL by setParams.
         */
        ORDER_LIST,
        ORDER_DETAIL
    }
}
