/*
 * Shows the order status screen for one order. onCreate binds the fragment at co_home to the order
 * id, then requests the order detail from the server. On success the callback stores the order,
 * its quotations and its sell-car records through OrderImpl, reads them back, and binds the
 * fragment again. The same callback drives the title progress bars of the main fragment and of
 * every fragment in the activity's fragments list. orderImpl is shared with the callback, so it
 * must be set before the request is sent.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.bean.SellCarRecordBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.http.RESTCallBack;
import com.mivanix.maiche.http.RESTHttp;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.utils.Tool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @description 订单状态处理主界面
 */
public class CarOrderPayMainActivity extends BaseFragmentActivity {
	private BaseFragment mFragment;
	private String orderId;
	private String msgId;
	private OrderImpl orderImpl;
	
	/**
	 * Handles the order-detail request. A null JSON body or a detail that resolves to null leaves
	 * local data and the screen untouched.
	 */
	private RESTCallBack<JSONObject> loadRemoveDataCallBack = new RESTCallBack<JSONObject>() {
		@Override
		public void onSuccess(JSONObject json) {
			if (json != null) {
				String userId = PreferenceTool.get("UserId");
				OrderDetailBean order=Tool.resolveOrderDetail(json);
				if(order!=null){
					// The message is marked read only when the msgId extra was present, that is,
					// when the screen was opened from a message.
					if(!TextUtils.isEmpty(msgId)){
						Tool.setMessageIsRead(CarOrderPayMainActivity.this, orderId, msgId);
					}
					orderImpl.saveOrder(order.getOrder(), userId);
					orderImpl.syncQuotationforOrder(order.getQuotationList(), userId);
					orderImpl.syncSellCarRecordforOrder(order.getSellCarRecordList(), userId);
					// The rebuilt detail is not kept. This call reads back what was just saved,
					// and initParam then looks up the fragment again and passes it the order id.
					loadLocalData(order.getOrder().getOrderID());
					initParam();
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Logger.e("loadRemoteBrandDataCallBack", msg);
			Tool.showToast(CarOrderPayMainActivity.this,
					getResources().getString(R.string.network_error));
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("loadRemoveDataCallBack", errorMsg);
			Tool.showToast(CarOrderPayMainActivity.this, TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.network_error) : errorMsg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Maps download progress into 20 to 100, above the 10 set in onStart. For example, 50
			// of 200 gives 80*50/200 + 20 = 40.
			int p = (int) (80L * current / total) + 20;
			ProgressBar pb = mFragment.getTitleProgressBar();
			if (pb != null) {
				pb.setProgress(p);
			}
			for (BaseFragment bf : fragments) {
				pb = bf.getTitleProgressBar();
				if (pb != null) {
					pb.setProgress(p);
				}
			}
		}

		@Override
		public void onStart() {
			int p = 10;
			ProgressBar pb = mFragment.getTitleProgressBar();
			if (pb != null) {
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(p);
			}
			for (BaseFragment bf : fragments) {
				pb = bf.getTitleProgressBar();
				if (pb != null) {
					pb.setVisibility(View.VISIBLE);
					pb.setProgress(p);
				}
			}
		}

		@Override
		public void onStopped() {
			// Hides the bars of the main fragment and of the listed fragments. Nothing is hidden
			// while mFragment is null.
			if (mFragment != null) {
				ProgressBar pb = mFragment.getTitleProgressBar();
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
				for (BaseFragment bf : fragments) {
					pb = bf.getTitleProgressBar();
					if (pb != null) {
						pb.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_order_pay);
		orderId = getIntent().getStringExtra("orderId");
		msgId=getIntent().getStringExtra("msgId");
		initViews();
		onTouch();
		initParam();
		// Set after initParam but before loadRemoveData, whose success callback saves through it.
		orderImpl=OrderImpl.getInstance(this);
		loadRemoveData(orderId);
	}
	
	private void onTouch() {
		
	}

	private void initParam() {
		mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.co_home);
		mFragment.setOrder(orderId);
	}

	private void initViews() {
		
	}

	public void onClick(View view) {

	}
	
	/**
	 * Assembles a detail bean from the local store: the order by id, plus its quotation list and
	 * its sell-car record list, each read by the same order id.
	 */
	private OrderDetailBean loadLocalData(String orderId){
		OrderDetailBean orderDetailBean=new OrderDetailBean();
		OrderBean order=orderImpl.getOrderById(orderId);
		orderDetailBean.setOrder(order);
		List<QuotationInfoBean> quotationInfoBeans=orderImpl.getQuotationListByOrder(orderId);
		orderDetailBean.setQuotationList(quotationInfoBeans);
		List<SellCarRecordBean> sellCarRecordBeans=orderImpl.getSellCarRecordByOrder(orderId);
		orderDetailBean.setSellCarRecordList(sellCarRecordBeans);
		return orderDetailBean;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 远程加载数据
	 */
	private void loadRemoveData(String orderId) {
		// Sends a GET carrying the order id and the client version code. The response and the
		// progress events arrive on loadRemoveDataCallBack.
		RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(this, loadRemoveDataCallBack, JSONObject.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("orderId", orderId);
		values.put("clientVersion", Tool.getVersionCode());
		http.doSend("http://api.shop.example/User/Orders/GetOrderInfo", values, HttpRequest.HttpMethod.GET, true);
	}

}
