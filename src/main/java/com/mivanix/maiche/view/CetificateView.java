/*
 * Shows a price certificate card for one order. setParams loads the order's quotations from
 * OrderImpl, picks one of them, and fills the inflated layout's text views with the dealer name,
 * validity range, prices, stock, extras and a composed description. Which quotation is used
 * depends on state set beforehand: with the got-ticket flag on, the stored quotationId is matched,
 * otherwise the order's selected quotation id. The order and host fragment are kept so a tap on
 * the detail link can open the certificate detail fragment, with the host as its previous page.
 * Call setIsGotTickedFlow and setQuotationId before setParams, which reads them only while it
 * runs.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderViewEnum;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderCetificateFragment;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;

import java.util.Iterator;
import java.util.List;

public class CetificateView extends LinearLayout implements View.OnClickListener{
	
	private View view;
	
	private TextView subject_textView;
	private TextView expire_textView;
	/**
	 * Flagged as a click event source for the autowiring in init; onClick matches taps against
	 * this field.
	 */
	@ViewComponent(clickEventSource = true)private TextView todetail_textView;
	private LinearLayout timeout_layout;
	private TextView timeout_textView;
	private TextView desc_textView;
	private TextView bareCar_textView;
	private TextView subsidy_textView;
	private TextView subscription_textView;
	
	private LinearLayout price_layout;
	
	private View block_layout;
	private RelativeLayout subsidy_layout;
	private View subsidy_line;
	private TextView supplement_textView;
	private TextView stoke_textView;
	
	
	
	private OrderBean order;
	private BaseMaiCheFragment fragment;
	
	/**
	 * When true, setParams matches quotations against quotationId instead of the order's selected
	 * quotation id; it defaults to false.
	 */
	private boolean isGotTickedFlow = false;
	private String quotationId;
	
	
	public CetificateView(Context context) {
		super(context);
		init();
	}
	
	public CetificateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public CetificateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@SuppressLint("NewApi")
	public CetificateView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	
	/**
	 * The layout is inflated without a parent and its root is then added with full width and
	 * wrap-content height, so the root's own layout params from the XML are not used. The
	 * autowiring fills the view fields that setParams writes to, so it must run first.
	 */
	private void init() {
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_cetificate, null);
		IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * A null order returns at once and leaves the previous content on screen.
	 */
	public void setParams(OrderBean order, BaseMaiCheFragment fragment, boolean isDetail) {
		if( order!=null ){
			this.order = order;
			this.fragment = fragment;
			
			if( isDetail ) todetail_textView.setVisibility(View.GONE);
			else todetail_textView.setVisibility(View.VISIBLE);
			
			OrderViewEnum ve = order.getOrderView();
			// Only TicketTimeOut and OrderTimeOut mark the certificate as expired; Selected and
			// every other state leave it valid.
			boolean isTicketTimeOut = false;
			switch(ve){
			case Selected:
				isTicketTimeOut = false;
				break;
			case TicketTimeOut:
				isTicketTimeOut = true;
				break;
			case OrderTimeOut:
				isTicketTimeOut = true;
				break;
			default:
				break;
			}
			
			OrderImpl impl = OrderImpl.getInstance(getContext());
			
			// 数据
			String s = Tool.intFormat(order.getTotalAmount())+"元";
			String quotationName = "";
			String quotationTotalAmount = "";
			String selectTime = "";
			String ticketTimeout = order.getOrder_TicketTimeout();
			
			// These defaults stay when the list is null or nothing matches: the currency symbol
			// plus 0 for both prices, and empty text for the rest.
			String barePrice = Tool.getRMBSymbol() + "0";
			String replaceSub = Tool.getRMBSymbol() + "0";
			String hasStock = "";
			String additional = "";
			List<QuotationInfoBean> quotationList = impl.getQuotationListByOrder(order.getOrderID());
			if( quotationList!=null ){
				QuotationInfoBean qi;
				// Stops at the first quotation whose id matches. For example, with quotations A
				// and B and selected id B, B's dealer, prices, select time, stock and extras fill
				// the card. A null target id matches nothing, so the defaults stay.
				for( Iterator<QuotationInfoBean> it = quotationList.iterator(); it.hasNext(); ){
					qi =  it.next();
					if( isGotTickedFlow ){
						if(qi.getID().equals(quotationId)){
							quotationName = qi.getDealerShortName();
							quotationTotalAmount = Tool.intFormatForMoney(qi.getBarePrice());
							selectTime = qi.getSelectTime();
							barePrice = Tool.intFormatForMoney(qi.getBarePrice());
							replaceSub = Tool.intFormatForMoney(qi.getReplaceSub());
							hasStock = Making.getHasStock(qi);
							qi.getCondition();
							additional = qi.getAdditional();
							break;
						}
					}else{
						if(qi.getID().equals(order.getSelectQuotationId())){
							quotationName = qi.getDealerShortName();
							quotationTotalAmount = Tool.intFormatForMoney(qi.getBarePrice());
							selectTime = qi.getSelectTime();
							barePrice = Tool.intFormatForMoney(qi.getBarePrice());
							replaceSub = Tool.intFormatForMoney(qi.getReplaceSub());
							hasStock = Making.getHasStock(qi);
							qi.getCondition();
							additional = qi.getAdditional();
							break;
						}
					}
				}
			}
			String title = order.getSerialShowName();
			// The title becomes year type + 款 + serial name + car type name, and each optional
			// part is added only when it is non-empty.
			if( !TextUtils.isEmpty(order.getYearType()) ) title = order.getYearType() + "款 " + title;
			if( !TextUtils.isEmpty(order.getCarTypeName()) ) title = title + " " + order.getCarTypeName();
			
			// 赋值
			subject_textView.setText(quotationName+"底价凭证");
			
			String format = "yyyy/MM/dd HH:mm:ss";
			// Both times are parsed with the slash pattern and shown again as date only; the
			// validity text runs from the selection time to the ticket timeout.
			String selectDate = Tool.formatTimeStr(selectTime, format, "yyyy-MM-dd");
			String timeoutDate = Tool.formatTimeStr(ticketTimeout, format, "yyyy-MM-dd");
			expire_textView.setText("有效期："+selectDate+"至"+timeoutDate);
			
			String username =PreferenceTool.get("UserName");
			String siteName = getResources().getString(R.string.site_name);
			// ticket is timeout
			if( isTicketTimeOut ){
				StringBuffer timeout = new StringBuffer();
				timeout.append("<font color='").append("#fb4c15").append("'>").append("【底价凭证已过期】").append("</font>");
				timeout.append("此价格保障失效，您可与经销商协商，尝试继续此价格购买，或联系您的买车顾问，寻求帮助。");
				timeout_textView.setText(Html.fromHtml(timeout.toString()));
				timeout_layout.setVisibility(View.VISIBLE);
			}else{
				timeout_layout.setVisibility(View.GONE);
			}
			
			// The text joins the dealer, the site name, the stored user name, the order deposit
			// formatted as money and the quotation's bare price as the upper limit, then ends with
			// the full car title.
			StringBuffer desc = new StringBuffer(quotationName);
			desc.append("支持").append(siteName).append("用户").append(username).append("使用");
			desc.append(Tool.intFormatForMoney(order.getTotalAmount()))
					.append("惠买车订金抵用购车款，购买店内任何在售车型，并承诺以不高于");
			desc.append(quotationTotalAmount).append("裸车价购买");
			desc.append(title).append("。");
			desc_textView.setText(desc.toString());
			
			bareCar_textView.setText(barePrice);
			subsidy_textView.setText(replaceSub);
			stoke_textView.setText(hasStock);
			
			// Sell types 2 and 3 show the subsidy row and its divider and hide the block layout;
			// any other value, null included, does the reverse.
			if( "2".equals(order.getSellType()) || "3".equals(order.getSellType()) ){
				subsidy_line.setVisibility(View.VISIBLE);
				subsidy_layout.setVisibility(View.VISIBLE);
				block_layout.setVisibility(View.GONE);
			}else{
				subsidy_line.setVisibility(View.GONE);
				subsidy_layout.setVisibility(View.GONE);
				block_layout.setVisibility(View.VISIBLE);
			}
			supplement_textView.setText(additional);
			
			subscription_textView.setText(Tool.intFormatForMoney(order.getTotalAmount()));
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored, so one tap opens one detail page.
		if(Tool.isFastDoubleClick()){
			return;
		}
		// Opens the detail fragment for the stored order, linked back to the host fragment; both
		// values are stored by setParams.
		if(v==todetail_textView){
			CarOrderCetificateFragment f = new CarOrderCetificateFragment(getContext());
			f.setOrder(order.getOrderID());
			f.setPrevious(fragment);
			fragment.toShowFragment(f);
		}
	}

	public boolean isGotTickedFlow() {
		return isGotTickedFlow;
	}

	public void setIsGotTickedFlow(boolean isGotTickedFlow) {
		this.isGotTickedFlow = isGotTickedFlow;
	}

	public String getQuotationId() {
		return quotationId;
	}

	public void setQuotationId(String quotationId) {
		this.quotationId = quotationId;
	}
}
