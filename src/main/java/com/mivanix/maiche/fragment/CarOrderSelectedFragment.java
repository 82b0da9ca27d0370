/*
 * Shows an order whose quotation has been chosen: its title, counselor, voucher, info, history,
 * phone and HTML description, plus the buttons for the next steps. View fields are never looked up
 * in this class; they are used as already bound, and the five fields marked clickEventSource are
 * the ones onClick compares against. initParam runs from both setOrder and onActivityCreated and
 * only fills the views once the id, the view and the activity all exist and the order has full
 * data. Which buttons are visible depends on the order's view state and on how many dealers
 * quoted. Each button opens a follow-up fragment in R.id.mainframe with this fragment set as its
 * previous fragment.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderViewEnum;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.DefaultWebViewListener;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.CCPhoneView;
import com.mivanix.maiche.view.CetificateView;
import com.mivanix.maiche.view.CounselorView;
import com.mivanix.maiche.view.OrderHistoryView;
import com.mivanix.maiche.view.OrderInfoView;

import java.util.List;

/**
 * 已选定报价
 * 
 */
@ViewContainer(useIoc = true)
@SuppressLint({"ValidFragment","NewApi"})
public class CarOrderSelectedFragment extends BaseMaiCheFragment {

	// 订单id
	private String orderId;

	// 订单
	private OrderBean order;

	//父LayoutInflater
	private  LayoutInflater inflater;
	
	private OrderInfoView orderInfoView;

	private TextView title_textView;
	//重新选择按钮
	@ViewComponent(clickEventSource = true)
	private TextView reselect_button;
	@ViewComponent(clickEventSource = true)
	private ImageView btn_cancel;
	// 底部layout
	private LinearLayout bottom_layout;

	//详细信息
	private  ScrollView scrollView;
	private  AutoHeightEPWebView description_webView;
	
	//在线顾问 layout
	private CounselorView counselorView; 
	
	//凭证信息 
	private CetificateView cetificateView;
	
	//订单历史
	private OrderHistoryView orderHistoryView;
	
	//cancel_button 退订按钮  TextView
	@ViewComponent(clickEventSource = true)
	private TextView cancel_button;
	
	//pay_button 确认支付按钮
	@ViewComponent(clickEventSource = true)
	private Button pay_button;
	
	private CCPhoneView ccPhoneView;
	
	//退款按钮
	@ViewComponent(clickEventSource = true)
	private TextView refund_button;
	
	private View view;

	public Context mContext ;
	
	
	public CarOrderSelectedFragment() {
	}

	public CarOrderSelectedFragment(Context context) {
		this.mContext=context;
	}
	
	/**
	 *	依附的activity已建立
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The web view is set up before initParam, because initParam loads the description HTML
		// into it.
		description_webView.setShowProgressBar(false);
		description_webView.setOnWebViewListener(
				new DefaultWebViewListener(getMaiCheActivity()),false);

		initParam();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        this.inflater=inflater;
		view = inflater.inflate(R.layout.co_selected_frag, container,
				false);
		return view;
	}

	@Override
	public void setOrder(String orderId) {
		this.orderId = orderId;
		initParam();		
	}

	private void initParam() {
		// Returns without error when any piece is missing; the other entry point fills the views
		// later.
		if (TextUtils.isEmpty(orderId) || view == null || getMaiCheActivity() == null) {
			return;
		}
		OrderImpl mOrderImpl = OrderImpl.getInstance(getContext());
		order = mOrderImpl.getOrderById(orderId);
		// A missing or partial order leaves every view untouched.
		if (order != null && order.isFullData()) {
			StringBuilder serialName = new StringBuilder();
			// With a year type X the title reads "X款 " followed by the show name; without one, it
			// is only the show name.
			if (!TextUtils.isEmpty(order.getYearType())) {
				serialName.append(order.getYearType()).append(
						"款 ");
			}
			serialName.append(order.getSerialShowName());
			title_textView.setText(serialName);

			counselorView.setParams(orderId,this);
			cetificateView.setParams(order,this,false);
			orderInfoView.setParams(order);
			orderHistoryView.setParams(order);
			ccPhoneView.setParams(order);
			Tool.loadDescriptionHtmlData(MaiCheApplication.mApp, order,
					description_webView);
			OrderViewEnum ve = order.getOrderView();
			boolean isTicketTimeOut = false;
			boolean isOrderTimeOut = false;
			// Selected and any state not listed leave both flags false. TicketTimeOut swaps the
			// cancel button for refund. OrderTimeOut skips the reselect check below, so that
			// button keeps its current visibility.
			switch (ve) {
			case Selected:
				isTicketTimeOut = false;
				break;
			case TicketTimeOut:
				isTicketTimeOut = true;
				break;
			case OrderTimeOut:
				isOrderTimeOut = true;
				break;
			default:
				break;
			}
			
			if (isTicketTimeOut) {
				refund_button.setVisibility(View.VISIBLE);
				cancel_button.setVisibility(View.GONE);
			} else {
				refund_button.setVisibility(View.GONE);
				cancel_button.setVisibility(View.VISIBLE);
			}
			// Only quotations whose IsQuotation is "1" are counted, and reselect is offered only
			// when there are at least two. For example, three quotations with two marked "1" show
			// the button, while only one marked "1" hides it.
			if (!isOrderTimeOut) {
				List<QuotationInfoBean> quotationInfoBeans = mOrderImpl
						.getQuotationListByOrder(orderId);
				int quotationCountTemp=0;
				for (int i=0;i<quotationInfoBeans.size();i++) {
					if ("1".equals(quotationInfoBeans.get(i).getIsQuotation())) {
						quotationCountTemp++;
					}
				}
				if (quotationCountTemp<2) {
					reselect_button.setVisibility(View.GONE);
				}else {
					reselect_button.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (!Tool.isFastDoubleClick()) {
			// The back button finishes the whole activity instead of returning to a previous
			// fragment.
			if (v == btn_cancel) {
				getMaiCheActivity().finish();
			} else if (v == pay_button) {// 去支付
				CarOrderConfirmPayInfoFragment f = new CarOrderConfirmPayInfoFragment(getMaiCheActivity());
				f.setOrder(orderId);
				f.setPrevious(this);
				toFragment(f);
			} else if (v == cancel_button || v == refund_button) {
				CarOrderPayCancelFragment f = new CarOrderPayCancelFragment(
						getContext());
				f.setOrder(orderId);
				f.setPrevious(this);
				toFragment(f);
			}else if(v == reselect_button){
				CarOrderResconfirmFragment f=new CarOrderResconfirmFragment(getContext());
				f.setOrder(orderId);
				f.setPrevious(this);
				toFragment(f);
			}
		}
	}

	// The fragment is shown only while an activity is still attached, so a tap after detaching
	// does nothing.
	private void toFragment(BaseMaiCheFragment fragment) {

		fragment.setPrevious(this);
		if (null != getMaiCheActivity()) {
			fragment.show(getMaiCheActivity(), R.id.mainframe);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticalCollection.onFragmentStart(CarOrderSelectedFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderSelectedFragment.class.getName());
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK result with requestCode 901 is handled: the host OrderActivityImpl is
		// asked to rebuild the fragment for this order. Every other result is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 901:
				// 刷新界面
				((OrderActivityImpl) getMaiCheActivity()).onSetFragment(orderId);
				break;
			}
		}
	}
	
	@Override
	public void setPageInfo() {
		// Records the order id and the city id stored in preferences under CITY_ID.
		mPageBean.setOrderId(orderId);
		mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
	}
	
}
