/*
 * Fills a bare-price certificate card for one order and one of its dealer quotations. setParams
 * fetches the order's quotations through OrderImpl and takes the dealer, report and timeout times,
 * bare price, trade-in subsidy, stock status and supplement from the one whose ID matches, falling
 * back to defaults when none does. It combines those with the order's car, color and sell type and
 * the stored user name and phone to set each text view. The supplement row is hidden when there is
 * nothing to show.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;

import java.util.List;

public class NewCetificateView extends LinearLayout {

	private View view;
	private TextView subject_textView;
	private OrderBean order;
	private String quotationId;
	
	private TextView expire_textView;
	private TextView name_textView;
	private TextView carName_textView;
	private TextView carColor_textView;
	private TextView buyway_textView;
	private TextView bareCar_textView;
	private TextView supplement_textView;
	private View supplement_row;
	
	private LinearLayout price_layout;
	
	public NewCetificateView(Context context) {
		super(context);
		init();
	}

	public NewCetificateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@SuppressLint("NewApi")
	public NewCetificateView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@SuppressLint("NewApi")
	public NewCetificateView(Context context, AttributeSet attrs,int defStyleAttr,int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	/**
	 * Width is MATCH_PARENT (-1) and height WRAP_CONTENT (-2); the TextView fields are read in
	 * setParams but never assigned in this class, only after autowireView has run.
	 */
	private void init(){
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_cetificate_new, null);
		IocManager.getInstance(getContext()).autowireView(getContext(), this, view, null);
		addView(view, new ViewGroup.LayoutParams(-1, -2));
	}
	
	public void setParams(OrderBean order, String quotationId){
		// A null order leaves every field and text unchanged.
		if(order==null){
			return;
		}
		
		this.order = order;
		this.quotationId = quotationId;
		
		OrderImpl orderImpl = OrderImpl.getInstance(getContext());
		
		// These defaults stand when no quotation matches: blank strings, a bare price of the RMB
		// symbol plus "0", and a subsidy of "0", which suppresses the cashback note below.
		String dealerName = "";
		String timeStr = "";
		String timeOutStr = "";
		String bareCarPrice = Tool.getRMBSymbol() + "0";
		String replaceSub = "0";
		String stock = "";
		String supplement ="";
		
		List<QuotationInfoBean> quotationList = orderImpl.getQuotationListByOrder(order.getOrderID());
		if(quotationList!=null){
			// Only the first quotation whose ID equals quotationId is used; the loop stops there.
			for (QuotationInfoBean q : quotationList) {
				if(!q.getID().equals(quotationId)){
					continue;
				}
				dealerName = q.getDealerShortName();
				timeStr = q.getReportTime();
				timeOutStr = q.getTimeOutTime();
				bareCarPrice = Tool.intFormatForMoney(q.getBarePrice());
				replaceSub = Tool.intFormat(q.getReplaceSub());
				stock = Making.getHasStock(q);
				supplement = q.getAdditional();
				break;
			}
		}
		
		String carInfo = order.getSerialShowName();
		// With year type "X", series "S" and type "T" the line reads "X款 S T"; a blank year or
		// type is left out.
		if(!TextUtils.isEmpty(order.getYearType())){
			carInfo = order.getYearType() + "款 " +  carInfo ;
		}
		if(!TextUtils.isEmpty(order.getCarTypeName())){
			carInfo = carInfo + " " +  order.getCarTypeName() ;
		}
		
		subject_textView.setText(dealerName + "底价凭证");
		
		// Report and timeout times are both parsed with the first pattern and shown date-only with
		// the second.
		String inputFormat = "yyyy/MM/dd HH:mm:ss";
		String outputFormat = "yyyy-MM-dd";
		String validity_start = Tool.formatTimeStr(timeStr, inputFormat, outputFormat);
		String validity_end = Tool.formatTimeStr(timeOutStr, inputFormat, outputFormat);
		expire_textView.setText("有效期：" + validity_start + "至" + validity_end);
		
		
		String userName = PreferenceTool.get("UserName");
		String userPhone = PreferenceTool.get("UserPhone");
		name_textView.setText(userName + "    " + userPhone);
		
		carName_textView.setText(carInfo);
		String colorText = order.getColorName();
		// The separator is added only when both color and stock are present: color "red" with
		// stock "in stock" gives "red  |  in stock", and an empty color gives the stock text
		// alone.
		if(!TextUtils.isEmpty(stock)){
			if(!TextUtils.isEmpty(colorText)){
				colorText = colorText + "  |  ";
			}
			colorText = colorText + stock;
		}
		
		carColor_textView.setText(colorText);
		
		String buyText = Making.getSellType(order.getSellType());
		// The trade-in cashback suffix appears only for sell types "2" or "3" with a formatted
		// subsidy other than "0".
		if(("2".equals(order.getSellType()) || "3".equals(order.getSellType())) && !replaceSub.equals("0")){
			buyText = buyText + "（置换享返现" + Tool.getRMBSymbol() + replaceSub + "）";
		}
		buyway_textView.setText(buyText);
		
		bareCar_textView.setText(bareCarPrice);
		supplement_textView.setText(supplement);
		
		// The row is hidden for an empty note or either placeholder value, even though the text
		// was set above.
		if(TextUtils.isEmpty(supplement) || supplement.equals("无补充说明") || supplement.equals("--")){
			supplement_row.setVisibility(View.GONE);
		}else{
			supplement_row.setVisibility(View.VISIBLE);
		}
	}
}
