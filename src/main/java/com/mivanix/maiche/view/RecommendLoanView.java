/*
 * A composite loan panel that shows a car price, a down payment and a repayment period, and lists
 * the finance products matching the chosen rate and period. It also shows an interested counter
 * with a counselor tip, and a qualification button. The host calls showData first. That stores the
 * inputs, then runs showCarPrice, showIntrested, showDownPayRate, showRepayPeriod and
 * showLoanProjects(true) in that order, because later steps parse and depend on the price and
 * selections set by earlier ones. User taps arrive in onClick. Picking a rate or period in a
 * dialog rebuilds the list through showLoanProjects(false), and requests such as marking interest
 * or re-fetching products go out through OnRecommendLoanListener. The host reports results back
 * through updateIntrestedCount, updateCarPrice, showReload or showNoProject. The selected values,
 * currentPrice and the productId-to-row map intrestedMap are shared by all these paths.
 */
package com.mivanix.maiche.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CounselorInfoBean;
import com.mivanix.maiche.bean.FinanceProductBean;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.fragment.CarOrderPaidMainV31Fragment;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 类的功能描述<br/>推荐贷款
 * </p>
 */

public class RecommendLoanView extends LinearLayout implements View.OnClickListener {

    /**
     * Annotated fields are filled by the autowireView call in initView from the inflated layout,
     * so they are null until that call has run; onClick identifies the tapped view by comparing it
     * against the fields marked clickEventSource.
     */
    @ViewComponent(id = R.id.layout_recommend_loan_no_project_load_failed)
    private RelativeLayout layoutNoProjectLoadFailed;

    @ViewComponent(id = R.id.layout_recommend_loan_no_project)
    private LinearLayout layoutNoProject;

    @ViewComponent(id = R.id.layout_recommend_loan_load_failed)
    private LinearLayout layoutLoadFailed;

    /**
     * Label and counter next to it: both are hidden while interestedCount is 0, and tapping either
     * asks the listener to show the list of interested products.
     */
    @ViewComponent(clickEventSource = true, id = R.id.tv_recommend_loan_intrest_label)
    private TextView tvIntrestLabel;

    @ViewComponent(clickEventSource = true, id = R.id.tv_recommend_loan_reload)
    private TextView tvReload;

    @ViewComponent(clickEventSource = true, id = R.id.tv_recommend_loan_intrest_number_tip)
    private TextView tvIntrestNumberTip;

    @ViewComponent(clickEventSource = true, id = R.id.layout_recommend_loan_car_price)
    private RelativeLayout layoutCarPrice;

    @ViewComponent(clickEventSource = true, id = R.id.layout_recommend_loan_down_payment)
    private RelativeLayout layoutDownPayment;

    @ViewComponent(clickEventSource = true, id = R.id.tv_recommend_loan_price)
    private TextView tvPrice;

    @ViewComponent(id = R.id.tv_recommend_loan_price_label)
    private TextView tvPriceLabel;

    @ViewComponent(clickEventSource = true, id = R.id.iv_recommend_loan_price_right_arrow)
    private ImageView ivPriceArrow;

    @ViewComponent(clickEventSource = true, id = R.id.tv_recommend_loan_down_payment_money)
    private TextView tvDownPaymentMoney;

    @ViewComponent(clickEventSource = true, id = R.id.tv_recommend_loan_down_payment_percent)
    private TextView tvDownPaymentPercent;

    @ViewComponent(clickEventSource = true, id = R.id.iv_recommend_loan_down_payment_right_arrow)
    private ImageView ivDownPaymentArrow;

    @ViewComponent(clickEventSource = true, id = R.id.tv_recommend_loan_period)
    private TextView tvPeriod;

    @ViewComponent(clickEventSource = true, id = R.id.iv_recommend_loan_period_right_arrow)
    private ImageView ivPeriodArrow;

    @ViewComponent(id = R.id.layout_recommend_loan_project_container)
    private LinearLayout layoutProjectContainer;

    @ViewComponent(id = R.id.layout_recommend_loan_project_list)
    private LinearLayout layoutProjectList;

    @ViewComponent(id = R.id.layout_recommend_loan_project_list_more)
    private LinearLayout layoutProjectListMore;

    @ViewComponent(clickEventSource = true, id = R.id.tv_recommend_loan_more_project)
    private TextView tvLoanProjectMore;

    @ViewComponent(id = R.id.layout_recommend_loan_intrest_tip)
    private RelativeLayout layoutIntrestTip;

    @ViewComponent(clickEventSource = true, id = R.id.tv_recommend_loan_intrest_tip_content)
    private TextView tvTipContent;

    @ViewComponent(clickEventSource = true, id = R.id.layout_loan_qualification)
    private RelativeLayout loanQualificationLayout;

    @ViewComponent(id = R.id.layout_loan_qualification_tv)
    private TextView loanQualificationTv;

    /**
     * Cap on interested products; a row's interest button asks the listener only below this count,
     * and rows built when the count has reached it get an invisible button.
     */
    private static final int TOTAL_INTRESTED_COUNT = 3;

    /**
     * Milliseconds the success tip stays up in showIntrestTip; the over-limit tip in a row's click
     * handler uses the same 3000 as a literal.
     */
    private static final int TIP_SHOW_TIME = 3000;

    /**
     * Cached from getContext in initView and used for inflation, resources and the statistics
     * calls.
     */
    private Context context;

    /**
     * Set by showData and updateIntrestedCount; drives the counter, the remaining-count text in
     * tips, and whether showLoanProjects looks up the counselor tip (at 3 or more).
     */
    private int interestedCount;

    /**
     * Row stripe colours chosen by itemCount % 3, so rows 0, 1, 2, 3, 4 get colours 0, 1, 2, 0, 1
     * across both the main and the "more" list.
     */
    private String[] itemColors;

    /**
     * Down payment percentages as integer strings; showDownPayRate parses them, index 0 is the
     * fallback selection, and the same array gives both the labels and the values of the down
     * payment dialog. It must be non-empty once showData has run.
     */
    private String[] downPayRates;

    /**
     * Repayment periods as strings; index 0 is the fallback in showRepayPeriod and the array feeds
     * the period dialog, which appends 期 to each label.
     */
    private String[] repayPeriods;

    /**
     * Bare car price as a string, parsed with Integer.parseInt in showCarPrice and
     * showDownPayRate, so it must hold an integer; it is also passed back to the listener on
     * interest, reload and re-fetch.
     */
    private String currentPrice;

    /**
     * Compared with equals against each product's down payment rate; showLoanProjects may move it
     * to another rate when the first load finds nothing.
     */
    private String currentSelectDownPayRate;

    /**
     * Compared with equals against each product's repay period; unlike the rate, it is never
     * changed by the first-load fallback.
     */
    private String currentSelectRepayPeriod;

    /**
     * Kept so the list's item click can dismiss the dialog; set back to null after either cancel
     * or a selection.
     */
    private AlertDialog specSelectDialog;

    private OnRecommendLoanListener recommendLoanListener;

    /**
     * Every product for all rate and period combinations; showLoanProjects filters it on each
     * rebuild, and updateIntrestedCount flips the interested flag on the objects in place.
     */
    private List<FinanceProductBean> financeProductBeanList;

    private String orderId;

    /**
     * Null means no dealer quotation is chosen and the guide price is shown; once set by
     * showCarPrice or updateCarPrice it is kept across later showData calls, and its ID goes to
     * onIntrest.
     */
    private QuotationInfoBean currentQuotationInfoBean;

    private CarOrderPaidMainV31Fragment fragment;

    /**
     * Maps product ID to its inflated row so the interest button and tip can be reached later;
     * rows rebuilt for the same ID overwrite the entry, and entries are never removed.
     */
    private HashMap<String, View> intrestedMap;

    private String isCompleteQualification;

    /**
     * Full height of the "more" list, measured after layout in showLoanProjects; openLayout and
     * closeLayout animate between it and 0.
     */
    private int layoutProjectListMoreHeight;

    /**
     * 所有的报价信息，可能有的没有报价支持贷款
     */
    List<QuotationInfoBean> supportLoanQuotationInfoBeans;

    /**
     * Every constructor calls initView, so the layout and injected fields exist however the view
     * is created, whether from code or from XML.
     */
    public RecommendLoanView(Context context) {
        super(context);
        initView();
    }

    public RecommendLoanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecommendLoanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("NewApi")
    public RecommendLoanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Runs once per instance, before any show method; the show methods dereference the injected
     * fields, so they must not be called before this.
     */
    private void initView() {
        context = getContext();
        itemColors = new String[]{"#42BC75", "#7070B3", "#69B6DA"};
        intrestedMap = new HashMap<>();
        // Inflated without a parent, so the root's own layout parameters are not applied; addView
        // below supplies full width and wrap-content height instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_recommend_loan, null);
        // Fills the annotated fields from the inflated tree; the trailing this is the
        // OnClickListener passed to the IOC helper.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 数据加载成功，对UI赋值
     *
     * @param orderId
     * @param referPrice                       指导价
     * @param supportLoanQuotationInfoBeans    支持贷款的报价列表
     * @param interestedCount                  感兴趣的个数
     * @param downPayRates                     首付比例
     * @param repayPeriods                     贷款期限
     * @param beanList                         贷款方案列表
     * @param defaultSelectDownPayRate         默认选择的首付比例
     * @param defaultSelectRepayPeriod         默认选择的贷款期限
     * @param recommendLoanListener            回调
     * @param isCompleteQualification          融资资料是否填写
     */
    public void showData(String orderId, String referPrice, List<QuotationInfoBean> supportLoanQuotationInfoBeans, int interestedCount,
                         String[] downPayRates, String[] repayPeriods, List<FinanceProductBean> beanList,
                         String defaultSelectDownPayRate, String defaultSelectRepayPeriod, OnRecommendLoanListener recommendLoanListener
                            , String isCompleteQualification) {
        // Only assigns state first; every show step below reads these fields, and all of them are
        // replaced on each call except currentQuotationInfoBean.
        this.orderId = orderId;
        this.currentPrice = referPrice;
        this.supportLoanQuotationInfoBeans = supportLoanQuotationInfoBeans;
        this.interestedCount = interestedCount;
        this.downPayRates = downPayRates;
        this.repayPeriods = repayPeriods;
        this.financeProductBeanList = beanList;
        currentSelectDownPayRate = defaultSelectDownPayRate;
        currentSelectRepayPeriod = defaultSelectRepayPeriod;
        this.recommendLoanListener = recommendLoanListener;
        this.isCompleteQualification = isCompleteQualification;

        // Runs first because, when no quotation is chosen yet, it may pick the cheapest supporting
        // quotation and replace currentPrice, which showDownPayRate then parses.
        showCarPrice();

        showIntrested();

        // Also makes sure the current rate is valid, falling back to downPayRates[0]. This happens
        // before showLoanProjects filters by it.
        showDownPayRate();

        showRepayPeriod();

        // true allows the fallback search over other down payment rates when the default
        // combination has no product.
        showLoanProjects(true);
        
        // Empty input leaves the qualification button as it is.
        setCompleteQualificationBtnStatus(isCompleteQualification);
    }

    /**
     * 查询融资失败，显示重新加载UI
     */
    public void showReload() {
        // Unlike showNoProject, this also hides the interested label and counter, and it shows the
        // load-failed block with its reload button.
        tvIntrestLabel.setVisibility(GONE);
        tvIntrestNumberTip.setVisibility(GONE);
        layoutProjectContainer.setVisibility(GONE);
        layoutNoProjectLoadFailed.setVisibility(VISIBLE);
        layoutNoProject.setVisibility(GONE);
        layoutLoadFailed.setVisibility(VISIBLE);
    }

    /**
     * 没有金融方案
     */
    public void showNoProject() {
        // Leaves the interested label and counter as they are; only the list container and the two
        // placeholder blocks change.
        layoutProjectContainer.setVisibility(GONE);
        layoutNoProjectLoadFailed.setVisibility(VISIBLE);
        layoutNoProject.setVisibility(VISIBLE);
        layoutLoadFailed.setVisibility(GONE);
    }

    /**
     * 感兴趣接口调用成功，更新感兴趣数量
     *
     * @param interestedCount
     * @param productId
     */
    public void updateIntrestedCount(int interestedCount, String productId) {
        // The host calls this after an interest request succeeds. It refreshes the counter, marks
        // every matching product, and restyles and tips the row. The last two steps look the row
        // up in intrestedMap, so productId must belong to a row that has been built.
        this.interestedCount = interestedCount;

        showIntrested();

        // All products with this ID are flagged, including duplicates under other rates or
        // periods, so their rows come out greyed the next time the list is rebuilt.
        for (int i = 0; i < financeProductBeanList.size(); i++) {
            FinanceProductBean bean = financeProductBeanList.get(i);
            if (bean.getProductID().equals(productId)) {
                bean.setIsInterested(1);
                financeProductBeanList.set(i, bean);
            }
        }

        updateButtonStatusToIntrested(productId);

        showIntrestTip(productId);
    }

    /**
     * 更新当前车价信息
     *
     * @param currentBean
     */
    public void updateCarPrice(QuotationInfoBean currentBean) {
        // Switches to a quotation the user picked elsewhere. The price line always gets the dealer
        // caption and the orange style here. The down payment is recomputed for the new price, but
        // the product list is not rebuilt by this method.
        this.currentQuotationInfoBean = currentBean;
        currentPrice = this.currentQuotationInfoBean.getBarePrice();

        String str = TextUtils.concat(Tool.getRMBSymbol(), StringUtil.formatStringToMoney(currentPrice), "\n支持贷款的商家报价").toString();
        int start = 0;
        // The spans cover everything before the first line break, the currency symbol plus the
        // formatted price; the caption after it keeps the TextView's own style, and 18 is in dip
        // because the span's dip flag is true.
        int end = str.indexOf("\n");
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6200")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(spannableString);

        showDownPayRate();
    }

    /**
     * 根据首付比例和贷款期限，显示融资方案列表
     *
     * @param isFirst 是否第一次加载数据
     */
    private void showLoanProjects(boolean isFirst) {
        // With no products at all the no-project block shows and the method returns before
        // clearing, so rows from an earlier build stay in the hidden container.
        if (financeProductBeanList == null || financeProductBeanList.size() <= 0) {
            showNoProject();
            return;
        }

        // Both containers are emptied before refilling, so repeated calls do not pile up rows;
        // intrestedMap is not cleared at the same time.
        layoutProjectList.removeAllViews();
        layoutProjectListMore.removeAllViews();

        int itemCount = 0;

        // Only products matching both selections are shown, the first three in the main list and
        // the rest in the collapsible list. For example, 5 matches put rows 0–2 in the main list
        // and rows 3–4 in "more".
        for (FinanceProductBean bean : financeProductBeanList) {
            if (bean.getDownPayRate().equals(currentSelectDownPayRate) && bean.getRepayPeriod().equals(currentSelectRepayPeriod)) {
                if (itemCount < 3) {
                    layoutProjectList.addView(addLoanProjectItem(bean, itemColors[itemCount % 3]));
                } else {
                    layoutProjectListMore.addView(addLoanProjectItem(bean, itemColors[itemCount % 3]));
                }

                itemCount++;
            }
        }

        //如果数据加载完成后列表里没有数据，就按首付比例列表的顺序遍历，找到第一个有数据的，显示给用户
        if (isFirst && itemCount == 0) {
            // The first load tries each down payment rate in array order with the period
            // unchanged, and stops at the first rate that yields rows. showDownPayRate then shows
            // that rate and its amount. Earlier rates add nothing, so itemCount counts only the
            // rate that was found.
            String originalDownPayRate = currentSelectDownPayRate;
            for (String downPayRate : downPayRates) {
                currentSelectDownPayRate = downPayRate;
                for (FinanceProductBean bean : financeProductBeanList) {
                    if (bean.getDownPayRate().equals(currentSelectDownPayRate) && bean.getRepayPeriod().equals(currentSelectRepayPeriod)) {
                        if (itemCount < 3) {
                            layoutProjectList.addView(addLoanProjectItem(bean, itemColors[itemCount % 3]));
                        } else {
                            layoutProjectListMore.addView(addLoanProjectItem(bean, itemColors[itemCount % 3]));
                        }

                        itemCount++;
                    }
                }

                if (itemCount > 0) {
                    showDownPayRate();
                    break;
                }
            }
            // No rate matched, so the selection goes back to the original rate and the list falls
            // through to the no-project block below.
            if (itemCount == 0) {
                currentSelectDownPayRate = originalDownPayRate;
            }
        }

        // Hidden before each rebuild and shown again below only when the counselor lookup
        // succeeds.
        layoutIntrestTip.setVisibility(GONE);

        // Runs after layout so the hidden "more" list's full height is known before the open/close
        // animation uses it. A GONE view may keep a stale measured height, so it is measured with
        // unspecified specs (0, 0) instead.
        layoutProjectListMore.post(new Runnable() {
            @Override
            public void run() {
                if (layoutProjectListMore.getVisibility() != GONE && layoutProjectListMore.getMeasuredHeight() > 0) {
                    layoutProjectListMoreHeight = layoutProjectListMore.getMeasuredHeight();
                } else {
                    // measure(0, 0) passes UNSPECIFIED for both dimensions, so the list reports
                    // the height its children want regardless of visibility or parent size.
                    layoutProjectListMore.measure(0, 0);
                    layoutProjectListMoreHeight = layoutProjectListMore.getMeasuredHeight();
                }
            }
        });

        // Same threshold as TOTAL_INTRESTED_COUNT. Counselor details come from the order's stored
        // extra info under the key CounselorInfo, as JSON parsed with Gson. Any exception from the
        // lookup or the parse is only logged and leaves bean null, so the tip stays hidden.
        if (interestedCount >= 3) {
            OrderImpl orderImpl = OrderImpl.getInstance(getContext());
            CounselorInfoBean bean = null;
            try {
                OrderExtInfoBean ext = orderImpl.getOrderExtInfo(orderId, "CounselorInfo");
                if (ext != null) {
                    String jsonText = ext.getExtContent();
                    if (!TextUtils.isEmpty(jsonText)) {
                        Gson gson = new Gson();
                        bean = gson.fromJson(jsonText, CounselorInfoBean.class);
                        // Both a null name and an empty name become an empty string, so the
                        // formatted tip shows a blank instead of the word null.
                        if (TextUtils.isEmpty(bean.getCounselorName())) {
                            bean.setCounselorName("");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bean != null) {
                final CounselorInfoBean finalBean = bean;
                // Argument 1 is the count, argument 2 the counselor name and argument 3 the
                // mobile. The mobile is also kept as the tag so that a tap in onClick can offer to
                // call it.
                String tempStr = "您已有%1$d个感兴趣的贷款方案。买车顾问 %2$s %3$s 将和您沟通购车方案";
                String tipContent = String
                        .format(tempStr, interestedCount, finalBean.getCounselorName(), finalBean.getMobile());
                tvTipContent.setText(tipContent);
                tvTipContent.setTag(finalBean.getMobile());
                layoutIntrestTip.setVisibility(VISIBLE);
                // The raw text is set first because autoWrapText reads it back from the view.
                // Posting waits for layout, so the view has a real width to wrap against.
                tvTipContent.post(new Runnable() {
                    @Override
                    public void run() {
                        tvTipContent.setText(autoWrapText(tvTipContent, finalBean));
                    }
                });
            }
        }

        // Rows exist: the container shows, the "more" list starts collapsed and its toggle is
        // hidden, and the toggle appears with the open label and icon only when there are more
        // than three rows.
        if (itemCount > 0) {
            tvLoanProjectMore.setVisibility(GONE);
            layoutProjectContainer.setVisibility(VISIBLE);
            layoutProjectListMore.setVisibility(GONE);
            layoutNoProjectLoadFailed.setVisibility(GONE);

            if (itemCount > 3) {
                tvLoanProjectMore.setText("更多方案");
                tvLoanProjectMore.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        context.getResources().getDrawable(R.drawable.recommend_loan_project_more_open_icon), null);
                tvLoanProjectMore.setVisibility(VISIBLE);
            }
        } else {
            showNoProject();
        }
    }

    /**
     * 绘制方案项
     *
     * @param bean
     * @param itemColor 颜色
     * @return
     */
    private View addLoanProjectItem(final FinanceProductBean bean, String itemColor) {
        // Builds one detached row for the given product; the caller adds it to a container. It
        // also registers the row in intrestedMap and sets the interest button's state from the
        // product flag and the current count.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_loan_project, null);
        View vItemColor = convertView.findViewById(R.id.v_item_recommend_loan_project_color);
        vItemColor.setBackgroundColor(Color.parseColor(itemColor));
        final LinearLayout layoutName = (LinearLayout) convertView.findViewById(R.id.layout_recommend_loan_project_name);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_recommend_loan_project_name);
        tvName.setText(bean.getName());
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout_item_recommend_loan_project_icon);
        layout.removeAllViews();
        // Each feature icon string is split on commas into a label and a colour, so every entry
        // needs a second part that Color.parseColor accepts. The background is chosen by keywords
        // in the label, and labels without a listed keyword get none.
        if (bean.getFeatureIcons() != null && bean.getFeatureIcons().length > 0) {
            final int left = context.getResources().getDimensionPixelSize(R.dimen.margin_20dp);
            final int mid = context.getResources().getDimensionPixelSize(R.dimen.margin_16dp);
            int paddingRightWidth = 0;
            for (int i = 0; i < bean.getFeatureIcons().length; i++) {
                String[] strings = bean.getFeatureIcons()[i].split(",");
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        context.getResources().getDimensionPixelSize(R.dimen.margin_32dp));
                // Every tag but the last gets the spacing margin, so the running width below
                // includes the gaps between tags but not one after the last.
                if (i < bean.getFeatureIcons().length - 1) {
                    params.rightMargin = mid;
                }
                textView.setLayoutParams(params);
                // Padding values are raw pixels, and the text size below is taken in pixels from a
                // dimension resource.
                textView.setPadding(3, 2, 3, 2);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setText(strings[0]);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_22px));
                textView.setTextColor(Color.parseColor(strings[1]));
                if (strings[0].contains("极速审批")) {
                    textView.setBackgroundResource(R.drawable.recommend_loan_fast_approve_bg);
                } else if (strings[0].contains("低成本")) {
                    textView.setBackgroundResource(R.drawable.recommend_loan_low_cost_bg);
                } else if (strings[0].contains("身份证")) {
                    textView.setBackgroundResource(R.drawable.recommend_loan_card_id_bg);
                } else if (strings[0].contains("低月供")) {
                    textView.setBackgroundResource(R.drawable.recommend_loan_low_month_pay_bg);
                }
                layout.addView(textView);
                // The tag is not laid out yet, so measure(0, 0) gives its natural width. The
                // widths and margins add up, and after the last tag the name area gets that total
                // plus left as right padding, which keeps the name clear of the tags. For example,
                // tags of 60 and 80 px with a 16 px gap give 156 + left.
                textView.measure(0, 0);
                paddingRightWidth += textView.getMeasuredWidth() + params.rightMargin;
                if (i == bean.getFeatureIcons().length - 1) {
                    final int temp = paddingRightWidth;
                    layout.post(new Runnable() {
                        @Override
                        public void run() {
                            int layoutWidth = temp + left;
                            layoutName.setPadding(0, 0, layoutWidth, 0);
                        }
                    });
                }
            }
        }

        TextView tvMonthCost = (TextView) convertView.findViewById(R.id.tv_item_recommend_loan_project_month_cost);
        tvMonthCost.setText(bean.getMonthlyPayment());

        TextView tvTotalCost = (TextView) convertView.findViewById(R.id.tv_item_recommend_loan_project_total_cost);
        tvTotalCost.setText(bean.getTotalCost());

        // Per-row tip bubble and its pointer start hidden; the click handler and showIntrestTip
        // reveal them for a few seconds.
        final RelativeLayout layoutTip = (RelativeLayout) convertView.findViewById(R.id.layout_item_recommend_loan_intrest_tip);
        layoutTip.setVisibility(GONE);
        final ImageView ivTip = (ImageView) convertView.findViewById(R.id.iv_item_recommend_loan_intrest_tip_triangle);
        ivTip.setVisibility(GONE);
        final TextView tvTip = (TextView) convertView.findViewById(R.id.tv_item_recommend_loan_intrest_tip_content);
        TextView tvIntrest = (TextView) convertView.findViewById(R.id.tv_item_recommend_loan_intrest);

        // Below the cap, the tap only asks the listener, sending the quotation ID (or an empty
        // string when no quotation is chosen) and currentPrice. The count and the button change
        // later, when the host calls updateIntrestedCount. At the cap the row's bubble explains
        // the limit for 3000 ms. A statistics event is sent in both cases.
        tvIntrest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interestedCount < TOTAL_INTRESTED_COUNT) {
                    String s = currentQuotationInfoBean == null ? "" : currentQuotationInfoBean.getID();
                    recommendLoanListener.onIntrest(bean.getProductID(), s, currentPrice);
                } else {
                    tvTip.setText("您已有" + String.valueOf(interestedCount) + "个感兴趣的贷款方案。买车顾问将和您沟通购车方案");
                    layoutTip.setVisibility(VISIBLE);
                    ivTip.setVisibility(VISIBLE);
                    layoutTip.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutTip.setVisibility(GONE);
                            ivTip.setVisibility(GONE);
                        }
                    }, 3000);
                }

                Map<String, String> map = new HashMap<>();
                map.put("loan", "点击感兴趣");
                StatisticalCollection.onEventEx(context, "order_event_click", map,
                        CalnenixDC.WTEventType.Click, "CarOrderPaidMainV31Fragment");
            }
        });

        // A later row with the same product ID replaces this entry, so lookups reach the most
        // recently built row.
        intrestedMap.put(bean.getProductID(), convertView);

        // Already interested products get the grey, disabled button. Otherwise, once the cap is
        // reached, the button is made INVISIBLE, which hides it but keeps its space in the row.
        if (bean.getIsInterested() == 1) {
            updateButtonStatusToIntrested(bean.getProductID());
        } else {
            if (interestedCount >= TOTAL_INTRESTED_COUNT) {
                intrestedMap.get(bean.getProductID()).findViewById(R.id.tv_item_recommend_loan_intrest).setVisibility(INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * 显示车价
     */
    private void showCarPrice() {
        // With no quotation chosen and supporting quotations present, the loop picks the lowest
        // bare price. On equal prices it switches to the candidate when
        // Tool.compareTime(candidate, current) is negative. For example, with 150000, 148000 and
        // 148000, index 1 wins at once and index 2 replaces it only on a negative comparison.
        // Prices are parsed as int, so they must be integer strings.
        String textColor;
        if (currentQuotationInfoBean == null) {
            if (supportLoanQuotationInfoBeans != null && supportLoanQuotationInfoBeans.size() > 0) {
                ivPriceArrow.setVisibility(VISIBLE);
                ivPriceArrow.setClickable(true);
                tvPrice.setClickable(true);
                textColor = "#FF6200";
                QuotationInfoBean bean;
                String currentReportTime = "";
                for (int i = 0; i < supportLoanQuotationInfoBeans.size(); i++) {
                    bean = supportLoanQuotationInfoBeans.get(i);
                    if (i == 0) {
                        currentPrice = bean.getBarePrice();
                        currentReportTime = bean.getReportTime();
                        currentQuotationInfoBean = bean;
                    } else if (Integer.parseInt(currentPrice) > Integer.parseInt(bean.getBarePrice())) {
                        currentPrice = bean.getBarePrice();
                        currentReportTime = bean.getReportTime();
                        currentQuotationInfoBean = bean;
                    } else if (Integer.parseInt(currentPrice) == Integer.parseInt(bean.getBarePrice())) {
                        if (Tool.compareTime(bean.getReportTime(), currentReportTime) < 0) {
                            currentPrice = bean.getBarePrice();
                            currentReportTime = bean.getReportTime();
                            currentQuotationInfoBean = bean;
                        }
                    }
                }
                // Tells the host the chosen price so it can fetch products for it; this happens on
                // every showData call that makes the first choice.
                recommendLoanListener.onReGetProduct(currentPrice);
            } else {
                // Without supporting quotations the guide price from showData stays, in black,
                // with the arrow hidden and taps on the price disabled.
                ivPriceArrow.setVisibility(INVISIBLE);
                ivPriceArrow.setClickable(false);
                tvPrice.setClickable(false);
                textColor = "#000000";
            }
        } else {
            // A quotation chosen earlier wins over the referPrice just passed to showData.
            currentPrice = currentQuotationInfoBean.getBarePrice();
            ivPriceArrow.setVisibility(VISIBLE);
            ivPriceArrow.setClickable(true);
            tvPrice.setClickable(true);
            textColor = "#FF6200";
        }

        String strPriceLabel;
        if (currentQuotationInfoBean == null) {
            strPriceLabel = "指导价";
        } else {
            strPriceLabel = "选择车价";
        }

        tvPriceLabel.setText(strPriceLabel);

        // The second line explains the price: a reference guide price waiting for a dealer quote,
        // or a dealer quotation that supports loans.
        String s = currentQuotationInfoBean == null ? "\n仅供参考，请等待商家报底价" : "\n支持贷款的商家报价";
        String str = TextUtils.concat(Tool.getRMBSymbol(), StringUtil.formatStringToMoney(currentPrice), s).toString();
        int start = 0;
        int end = str.indexOf("\n");

        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(spannableString);
    }

    /**
     * 显示感兴趣的个数
     */
    private void showIntrested() {
        // Label and counter appear only for a positive count, so a count of 0 or below hides both.
        if (interestedCount > 0) {
            tvIntrestLabel.setVisibility(VISIBLE);
            tvIntrestNumberTip.setVisibility(VISIBLE);
            tvIntrestNumberTip.setText(String.valueOf(interestedCount));
        } else {
            tvIntrestLabel.setVisibility(GONE);
            tvIntrestNumberTip.setVisibility(GONE);
        }
    }

    /**
     * 显示感兴趣成功的提示弹框
     *
     * @param productId
     */
    private void showIntrestTip(String productId) {
        // Shows the confirmation bubble on the product's row for TIP_SHOW_TIME. Below the cap it
        // adds how many choices remain; for example, a count of 1 gives 3 − 1 = 2. The row must
        // exist in intrestedMap.
        final View convertView = intrestedMap.get(productId);
        final RelativeLayout layoutTip = (RelativeLayout) convertView.findViewById(R.id.layout_item_recommend_loan_intrest_tip);
        final ImageView ivTip = (ImageView) convertView.findViewById(R.id.iv_item_recommend_loan_intrest_tip_triangle);
        TextView tvTip = (TextView) convertView.findViewById(R.id.tv_item_recommend_loan_intrest_tip_content);
        String tipContent;
        if (interestedCount < TOTAL_INTRESTED_COUNT) {
            tipContent = "买车顾问将和您沟通购车方案。您还可选择" + String.valueOf(TOTAL_INTRESTED_COUNT - interestedCount) + "个感兴趣的方案";

        } else {
            tipContent = "买车顾问将和您沟通购车方案";
        }
        tvTip.setText(tipContent);
        ivTip.setVisibility(VISIBLE);
        layoutTip.setVisibility(VISIBLE);
        layoutTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutTip.setVisibility(GONE);
                ivTip.setVisibility(GONE);
            }
        }, TIP_SHOW_TIME);
    }

    /**
     * 显示首付比例
     */
    private void showDownPayRate() {
        // The stored rate is checked as a substring of the array's text form, such as "[20, 30,
        // 40]". An empty rate, or one not found in that text, falls back to the first entry, so
        // the array must not be empty.
        if (TextUtils.isEmpty(currentSelectDownPayRate) || !Arrays.toString(downPayRates).contains(currentSelectDownPayRate)) {
            currentSelectDownPayRate = downPayRates[0];
        }
        // The amount is price × rate / 100 in float, rounded half up to whole units; for example,
        // 148000 at 30 gives 44400. A zero result, from a zero price or a zero rate, hides the
        // amount and leaves only the percentage.
        int price = Integer.parseInt(currentPrice);
        int downPayment = new BigDecimal(price * (Integer.parseInt(currentSelectDownPayRate) / 100.0F)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        if (downPayment == 0) {
            tvDownPaymentMoney.setVisibility(GONE);
        } else {
            tvDownPaymentMoney.setVisibility(VISIBLE);
            tvDownPaymentMoney.setText(TextUtils.concat(Tool.getRMBSymbol(), StringUtil.formatStringToMoney(String.valueOf(downPayment))));
        }
        tvDownPaymentPercent.setText(TextUtils.concat(currentSelectDownPayRate + "%"));
    }

    /**
     * 显示贷款期限
     */
    private void showRepayPeriod() {
        // Same substring check and first-entry fallback as the down payment rate, applied to the
        // repayment periods.
        if (TextUtils.isEmpty(currentSelectRepayPeriod) || !Arrays.toString(repayPeriods).contains(currentSelectRepayPeriod)) {
            currentSelectRepayPeriod = repayPeriods[0];
        }
        tvPeriod.setText(TextUtils.concat(currentSelectRepayPeriod + "期"));
    }

    /**
     * 已经感兴趣了，更新按钮样式
     *
     * @param productId
     */
    private void updateButtonStatusToIntrested(String productId) {
        // Turns the row's button into a grey, disabled "interested" state with a leading icon.
        // Removing the listener means later taps do nothing even if the view becomes clickable
        // again. Padding values are raw pixels.
        TextView textView = (TextView) intrestedMap.get(productId).findViewById(R.id.tv_item_recommend_loan_intrest);
        textView.setBackgroundResource(R.drawable.btnlinegraycorner);
        textView.setClickable(false);
        textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
        textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.recommend_loan_intrested_icon), null, null, null);
        textView.setPadding(10, 10, 16, 10);
        textView.setCompoundDrawablePadding(10);
        textView.setText("已感兴趣");
        textView.setOnClickListener(null);
    }

    /**
     * 感兴趣达到上限，更新方案里 我感兴趣 按钮的状态
     *
     * @param productId
     */
    private void updateButtonStatusToCantIntrest(String productId) {
        // Same grey, disabled style as the interested state but without the icon, with the label
        // 感兴趣 and wider horizontal padding in pixels.
        TextView textView = (TextView) intrestedMap.get(productId).findViewById(R.id.tv_item_recommend_loan_intrest);
        textView.setBackgroundResource(R.drawable.btnlinegraycorner);
        textView.setClickable(false);
        textView.setTextColor(getResources().getColor(R.color.grey_8f9bb2));
        textView.setPadding(42, 10, 42, 10);
        textView.setText("感兴趣");
        textView.setOnClickListener(null);
    }

    /**
     * 显示选项选择弹框
     *
     * @param type
     * @param strTitle
     * @param specLabels
     * @param specValues
     */
    private void showSpecSelectDialog(final int type, String strTitle, final String[] specLabels, final String[] specValues) {
        // Type 1 is the down payment rate, shown with a % suffix; type 2 is the repayment period,
        // shown with 期. Labels and values are parallel arrays indexed by the list position. A null
        // array shows nothing.
        if (specLabels == null || specValues == null) {
            return;
        }

        LinearLayout linearLayoutMain = new LinearLayout(context);
        linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setId(R.id.calculator_must_cost_spec_dialog_listview);
        listView.setFadingEdgeLength(0);
        linearLayoutMain.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        specSelectDialog = new AlertDialog.Builder(context)
                .setTitle(strTitle)
                .setView(linearLayoutMain)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        specSelectDialog = null;
                    }
                }).create();
        // Touches outside do not close the dialog; only cancel or a selection does, and both clear
        // the field.
        specSelectDialog.setCanceledOnTouchOutside(false);
        List<Map<String, String>> nameList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < specLabels.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("spec", type == 1 ? TextUtils.concat(specLabels[i], "%").toString() : TextUtils.concat(specLabels[i], "期").toString());
            nameList.add(map);
        }

        SimpleAdapter adapter = new SimpleAdapter(context, nameList, R.layout.item_firstlicense_time, new String[]{
                "spec"},
                new int[]{R.id.value_textView});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After either selection the list is rebuilt with isFirst false, so no fallback
                // rate search runs, and a combination without products shows the no-project block.
                switch (type) {
                    case 1:
                        currentSelectDownPayRate = specValues[position];
                        showDownPayRate();
                        break;
                    case 2:
                        currentSelectRepayPeriod = specValues[position];
                        showRepayPeriod();
                        break;
                }
                showLoanProjects(false);
                specSelectDialog.dismiss();
                specSelectDialog = null;
            }
        });

        specSelectDialog.show();
    }

    /**
     * Bolds the counselor name and colours the mobile inside the text after manual wrapping.
     * Inserted line breaks can split either value, so when it is not found directly its position
     * is looked up in the break-free text and mapped back.
     */
    private SpannableString autoWrapText(TextView tv, CounselorInfoBean bean) {
        String wrappedText = autoSplitText(tv);
        SpannableString spannableString = new SpannableString(wrappedText);
        int start1;
        int end1;
        // An index above 0 means the name is found as-is in the wrapped text. Otherwise the offset
        // is taken from the text with breaks removed and mapped back to the wrapped text, for the
        // name and the mobile alike. An empty name (set earlier) finds index 0, takes the second
        // path and gets no span.
        if (wrappedText.indexOf(bean.getCounselorName()) > 0) {
            start1 = wrappedText.indexOf(bean.getCounselorName());
            end1 = start1 + bean.getCounselorName().length();
        } else {
            String tempStr = wrappedText.replaceAll("\n", "");
            int tempStart = tempStr.indexOf(bean.getCounselorName());
            start1 = toWrappedIndex(wrappedText, tempStart);
            end1 = toWrappedIndex(wrappedText, tempStart + bean.getCounselorName().length() - 1) + 1;
        }
        if (end1 > start1) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int start2;
        int end2;
        // Same lookup as for the name, applied to the mobile; the colour span covers from the
        // mapped start up to just past its last character.
        if (wrappedText.indexOf(bean.getMobile()) > 0) {
            start2 = wrappedText.indexOf(bean.getMobile());
            end2 = start2 + bean.getMobile().length();
        } else {
            String tempStr = wrappedText.replaceAll("\n", "");
            int tempStart = tempStr.indexOf(bean.getMobile());
            start2 = toWrappedIndex(wrappedText, tempStart);
            end2 = toWrappedIndex(wrappedText, tempStart + bean.getMobile().length() - 1) + 1;
        }
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3089FF")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Converts an index into the text without line breaks into an index in the wrapped text by
     * counting only non-newline characters. For example, in "ab\ncd" index 2 ('c') maps to 3.
     * Negative input is returned unchanged, and an index past the end maps to the length.
     */
    private int toWrappedIndex(String wrappedText, int index) {
        if (index < 0) {
            return index;
        }
        int count = 0;
        for (int i = 0; i < wrappedText.length(); i++) {
            if (wrappedText.charAt(i) != '\n') {
                if (count == index) {
                    return i;
                }
                count++;
            }
        }
        return wrappedText.length();
    }

    /**
     * Wraps the view's current text by hand at the pixel width available. Lines that fit are kept
     * whole. Longer lines are built character by character, and when a character would overflow, a
     * line break is added and the same character is tried again on the new line. For example, a
     * width of 10 characters turns 25 characters into 10, 10 and 5.
     */
    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString();
        final Paint tvPaint = tv.getPaint();
        // The width is 0 before layout, which is why the only caller runs from a posted runnable.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        final String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        final StringBuilder sbNewText = new StringBuilder();
        for (final String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                sbNewText.append(rawTextLine);
            } else {
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    final char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }
            sbNewText.append("\n");
        }
        // Each source line got a trailing break, so the last one is dropped unless the original
        // text itself ended with a line break.
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }
        return sbNewText.toString();
    }

    /**
     * Every tap except the toggle, reload, tip and qualification taps logs a statistics event with
     * a "loan" label before acting. The rate and period dialogs get their arrays as both labels
     * and values.
     */
    @Override
    public void onClick(View v) {
        Map<String, String> map = new HashMap<>();
        if (v == tvIntrestLabel ||
                v == tvIntrestNumberTip) {
            map.put("loan", "点击我感兴趣");
            StatisticalCollection.onEventEx(context, "order_event_click", map,
                    CalnenixDC.WTEventType.Click, "CarOrderPaidMainV31Fragment");
            recommendLoanListener.onShowIntrestedList();
        } else if (v == tvPrice ||
                v == ivPriceArrow) {
            map.put("loan", "点击车价");
            StatisticalCollection.onEventEx(context, "order_event_click", map,
                    CalnenixDC.WTEventType.Click, "CarOrderPaidMainV31Fragment");
            recommendLoanListener.onShowSupportDealer(currentQuotationInfoBean);
        } else if (v == tvDownPaymentMoney ||
                v == tvDownPaymentPercent ||
                v == ivDownPaymentArrow) {
            map.put("loan", "点击首付");
            StatisticalCollection.onEventEx(context, "order_event_click", map,
                    CalnenixDC.WTEventType.Click, "CarOrderPaidMainV31Fragment");
            showSpecSelectDialog(1, "请选择首付比例", downPayRates, downPayRates);
        } else if (v == tvPeriod ||
                v == ivPeriodArrow) {
            map.put("loan", "点击期限");
            StatisticalCollection.onEventEx(context, "order_event_click", map,
                    CalnenixDC.WTEventType.Click, "CarOrderPaidMainV31Fragment");
            showSpecSelectDialog(2, "请选择还款期限", repayPeriods, repayPeriods);
        } else if (v == tvLoanProjectMore) {
            // When open, closeLayout animates the list down and only then hides it and resets the
            // label. When closed, the list is made visible first so the height animation from 0
            // can be seen.
            if (layoutProjectListMore.getVisibility() == VISIBLE) {
                closeLayout();
            } else {
                tvLoanProjectMore.setText("收起");
                tvLoanProjectMore.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        context.getResources().getDrawable(R.drawable.recommend_loan_project_more_close_icon), null);
                layoutProjectListMore.setVisibility(VISIBLE);
                openLayout();
            }
        } else if (v == tvReload) {
            recommendLoanListener.onReloadProduct(currentPrice);
        } else if (v == tvTipContent) {
            // The tag holds the mobile stored when the counselor tip was built; the cast requires
            // the view to sit in an Activity context.
            PopupUtil.createCallDialog((Activity) getContext(), "拨打买车顾问电话？", tvTipContent.getTag().toString());
        } else if (v == loanQualificationLayout) {
            // setFragment must have been called before this tap, because the fragment is only read
            // through getFragment.
            getFragment().startFinancialQualificationActivity();
        }
    }

    /**
     * Animates the list's layout height from 0 to the measured height over 500 ms. The final
     * height is left as a fixed pixel value in the layout parameters.
     */
    private void openLayout() {
        ValueAnimator animator = ValueAnimator.ofInt(0, layoutProjectListMoreHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layoutProjectListMore.getLayoutParams();
                layoutParams.height = v;
                layoutProjectListMore.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }

    private void closeLayout() {
        // Reverse of openLayout. Hiding the list and restoring the "更多方案" label and open icon wait
        // for onAnimationEnd, so the list stays drawn while it shrinks.
        ValueAnimator animator = ValueAnimator.ofInt(layoutProjectListMoreHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutProjectListMore.setVisibility(GONE);
                tvLoanProjectMore.setText("更多方案");
                tvLoanProjectMore.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        context.getResources().getDrawable(R.drawable.recommend_loan_project_more_open_icon), null);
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
                int v = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layoutProjectListMore.getLayoutParams();
                layoutParams.height = v;
                layoutProjectListMore.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500).start();
    }

    /**
     * Replaces the listener; showData also replaces it on every call.
     */
    public void setRecommendLoanListener(OnRecommendLoanListener recommendLoanListener) {
        this.recommendLoanListener = recommendLoanListener;
    }

    /**
     * Implemented by the host; this view calls it for interest taps, reload, showing the
     * interested list or supporting dealers, and re-fetching products after choosing the cheapest
     * quotation.
     */
    public interface OnRecommendLoanListener {
        /**
         * 点击感兴趣
         *
         * @param productId
         * @param quotationId 当前选择的报价ID
         * @param barePrice   当前选择的报价ID对应的车价
         */
        void onIntrest(String productId, String quotationId, String barePrice);

        /**
         * 点击重试
         *
         * @param barePrice 当前选择的报价ID对应的车价
         */
        void onReloadProduct(String barePrice);

        /**
         * 点击感兴趣数量显示我的感兴趣
         */
        void onShowIntrestedList();

        /**
         * 点击车价显示支持贷款商家列表
         *
         * @param currentQuotationInfoBean
         */
        void onShowSupportDealer(QuotationInfoBean currentQuotationInfoBean);

        /**
         * 获取融资产品
         *
         * @param barePrice 当前选择的报价ID对应的车价
         */
        void onReGetProduct(String barePrice);
    }

    public CarOrderPaidMainV31Fragment getFragment() {
        return fragment;
    }

    public void setFragment(CarOrderPaidMainV31Fragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * Same finished state as the "1" branch of setCompleteQualificationBtnStatus: grey text
     * without an icon and a disabled layout, so further taps do not reach onClick.
     */
    public void showSucessFinancialState(){
        loanQualificationTv.setText(context.getText(R.string.loan_qualification_sucess));
        loanQualificationTv.setTextColor(context.getResources().getColor(R.color.grey_B1B1B1));
        loanQualificationTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        loanQualificationLayout.setBackgroundResource(R.drawable.bg_loan_qualification);
        loanQualificationLayout.setEnabled(false);
    }
    
    /**
     * "1" shows the finished, disabled state; "0" shows an orange editable state with a pen icon
     * and turns the layout back on. Any other non-empty value, like an empty one, leaves the
     * button unchanged.
     */
    public void setCompleteQualificationBtnStatus(String isCompleteQualification){
        if (TextUtils.isEmpty(isCompleteQualification)) {
            return;
        }
        
        if("1".equals(isCompleteQualification)){
            loanQualificationTv.setText(R.string.loan_qualification_sucess);
            loanQualificationTv.setTextColor(context.getResources().getColor(R.color.grey_B1B1B1));
            loanQualificationTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            loanQualificationLayout.setBackgroundResource(R.drawable.bg_loan_qualification);
            loanQualificationLayout.setEnabled(false);
        } else if("0".equals(isCompleteQualification)){
            loanQualificationTv.setText(R.string.loan_qualification_modify);
            loanQualificationTv.setTextColor(context.getResources().getColor(R.color.orange_ff6200));
            Drawable nav_left = getResources().getDrawable(R.drawable.loan_qualification_pen);
            loanQualificationTv.setCompoundDrawablesWithIntrinsicBounds(nav_left, null, null, null);
            loanQualificationTv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_16dp));
            loanQualificationLayout.setBackgroundResource(R.drawable.notify_dealer_selector);
            loanQualificationLayout.setEnabled(true);
        }
    }
}
