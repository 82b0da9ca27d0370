/*
 * Compound view offering a customer-service phone entry and an online-service entry. It inflates
 * view_ccphone and passes that layout and this click listener to IocManager.autowireView; onClick
 * then matches clicks against the annotated fields. The phone number starts from
 * Tool.getServicePhone and can be replaced with setParams, while the online URL is read from
 * config once in init. isShowOnline chooses between the combined phone layout and the separate
 * phone/online layout.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.Map;

public class CCPhoneView extends LinearLayout implements View.OnClickListener {
	
	
	@ViewComponent(clickEventSource = true)
	private View cc_phone_layout;
	
	@ViewComponent(clickEventSource = true)
	private View cc_online_layout;

	
	@ViewComponent(clickEventSource = true)
	private LinearLayout cc_phone_layout_v4;
	
	private TextView cc_phone_tv_v4;
	private LinearLayout cc_phone_online_layout;
	
	
	private View view;
	private String callPhone;
	private String onlineServiceURL;
	/**
	 * Sent as the Service_Click statistics value; setSource replaces it.
	 */
	private String source="订单详情";
	private OrderBean order;
	
	@SuppressLint("NewApi")
	public CCPhoneView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@SuppressLint("NewApi")
	public CCPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CCPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CCPhoneView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// Inflated without a root, so the layout gets its params from addView: full width, wrapped
		// height.
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_ccphone, null);
		IocManager.getInstance(getContext()).autowireView(getContext(), this, view,
				this);
		addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		//获取电话号码
		callPhone = Tool.getServicePhone(getContext());	
    	// If the config has no URL, the empty-string default makes online clicks do nothing.
    	onlineServiceURL = ConfigUtil.getConfig(MaiCheApplication.mApp, "OnlineServiceURL", "", OrderImpl.getInstance(getContext()).getConfigDao());
	}
	
	/**
	 * 设置来源
	 * @param source
	 */
	public void setSource(String source){
		this.source=source;
	}
	
	/**
	 * 设置电话号码
	 * @param order
	 */
	public void setParams(OrderBean order){
		// A null order is ignored and keeps the current number.
		if(order!=null){
			String phone=order.getCCUserPhone();
			setParams(phone);
		}
	}
	
	/**
	 * 设置电话号码
	 * @param phone
	 */
	public void setParams(String phone){
		// Only a non-empty number replaces the current one, so the service number from init stays
		// as the fallback.
		if(!TextUtils.isEmpty(phone)){
			callPhone=phone;
		}
	}

	@Override
	public void onClick(View v){
		// Both phone layouts open the same dialog; the cast needs this view to be built with an
		// Activity context, or it throws ClassCastException.
		if(v==cc_phone_layout || v == cc_phone_layout_v4){
			//拨打客服电话 
			PopupUtil.createCallDialog((Activity)getContext(),
					"拨打客服电话？", callPhone);
			
		}else if(v==cc_online_layout){
			if(!TextUtils.isEmpty(onlineServiceURL)){
	            Map<String, String> map = new HashMap<String, String>();
	            // The event is logged before navigation and only when a URL exists.
	            map.put("Service_Click", source);
	            StatisticalCollection.onEventEx(getContext(), "Service_Click", map, CalnenixDC.WTEventType.Click,
	                    "CCPhoneView");
				Tool.showActivityByURI(getContext(), onlineServiceURL);
			}
		}
	}
	
	
	/**
	 * 是否需要显示在线客服
	 */
	public void isShowOnline(boolean isShowOnline) {
		if(isShowOnline){
			// Call this after setParams, since the text is built from the number at that moment.
			String callPhoneStr = "电话咨询：" + callPhone;
			Spannable span = new SpannableString(callPhoneStr);
			// Offset 5 skips the five-character prefix, so only the phone number is coloured blue
			// through to the end of the string.
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 5, callPhone.length()+5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			cc_phone_tv_v4.setText(span);
			cc_phone_layout_v4.setVisibility(View.VISIBLE);
			cc_phone_online_layout.setVisibility(View.GONE);

		}else{
			cc_phone_layout_v4.setVisibility(View.GONE);
			cc_phone_online_layout.setVisibility(View.VISIBLE);
		}
	}
}
