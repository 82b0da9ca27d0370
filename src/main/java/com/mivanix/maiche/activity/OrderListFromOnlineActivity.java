/*
 * Shows the current user's orders read from local storage through OrderImpl, and returns the one
 * the user confirms to the calling activity as a result Intent. On creation, initView attaches the
 * adapter and then loadLocalOrderDatas fills it, switching between the list and the empty layout.
 * Tapping a row opens a confirm dialog. On confirm, the order is reloaded by its ID, its car and
 * order fields are packed into "orderlist…" extras, and the activity finishes with RESULT_OK. The
 * cancel button finishes without setting a result.
 */
package com.mivanix.maiche.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.OrderListOnlineAdapter;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;

import java.util.List;

@ViewContainer(useIoc = true)
public class OrderListFromOnlineActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewComponent(id = R.id.orderlist_online_empty_layout)
	private RelativeLayout orderListEmptyLayout;
	@ViewComponent(id = R.id.orderlist_online_list_layout, clickEventSource = true)
	private ListView orderListView;
	@ViewComponent(clickEventSource = true)
	private ImageView btn_cancel;

	private OrderImpl orderImpl;

	private OrderListOnlineAdapter orderListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist_online);
		initView();
	}

	private void initView() {
		// orderImpl must be assigned before loadLocalOrderDatas runs, because that method reads
		// orders through it.
		orderImpl = OrderImpl.getInstance(OrderListFromOnlineActivity.this);
		orderListView.setOnItemClickListener(this);
		if (orderListAdapter == null) {
			orderListAdapter = new OrderListOnlineAdapter(
					OrderListFromOnlineActivity.this);
		}
		// The adapter is attached before any data is loaded, so the later setDatas plus
		// notifyDataSetChanged calls are enough to refresh the visible rows.
		orderListView.setAdapter(orderListAdapter);
		loadLocalOrderDatas();
	}

	/***
	 * 加载本地离线数据
	 */
	private void loadLocalOrderDatas() {
		// The order query is scoped to the saved user ID, which falls back to an empty string when
		// none is stored.
		String UserID = PreferenceTool.get("UserId", "");
		List<OrderBean> data = orderImpl.getOrderListWithExt(UserID); // 获取当前用户数据
		// A null list and an empty list both lead to the empty layout; only a list with at least
		// one order shows the ListView.
		if ((data != null && data.size() > 0)) {
			orderListView.setVisibility(View.VISIBLE);
			orderListEmptyLayout.setVisibility(View.GONE);
			if (orderListAdapter == null) {
				orderListAdapter = new OrderListOnlineAdapter(
						OrderListFromOnlineActivity.this);

			}
			orderListAdapter.setDatas(data);
			orderListAdapter.notifyDataSetChanged();
		} else {
			// Clearing the adapter's data here keeps no rows from an earlier load behind the
			// hidden list.
			orderListAdapter.setDatas(null);
			orderListAdapter.notifyDataSetChanged();
			orderListView.setVisibility(View.GONE);
			orderListEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while Tool.isFastDoubleClick() reports true.
		if (!Tool.isFastDoubleClick()) {
			if (v == btn_cancel) {
				finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if (!Tool.isFastDoubleClick()) {
			PopupUtil.createConfirmDialog(OrderListFromOnlineActivity.this,
					"确认发送", "确认发送该订单到当前聊天？", "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							// The tapped row supplies only the order ID; the full OrderBean used
							// for the extras is fetched again through OrderImpl.getOrderById.
							OrderBean ob = OrderImpl.getInstance(
									OrderListFromOnlineActivity.this)
									.getOrderById(
											orderListAdapter.getItem(position)
													.getOrderID());

							// A year prefix is added only when YearType is non-empty and not "0".
							// For example, year "2015", serial "X" and type "Y" give "2015款 X Y",
							// while year "0" gives "X Y".
							String carName = "";
							if (!StringUtil.strIsNull(ob.getYearType())
									&& !ob.getYearType().equals("0")) {
								carName += ob.getYearType();
								carName += "款 ";
							}
							carName += ob.getSerialShowName() + " "
									+ ob.getCarTypeName();

							Intent intent = new Intent();
							intent.putExtra("orderlistcarId",
									ob.getCarTypeID());
							intent.putExtra("orderlistcarphoto",
									ob.getSerialPhoto());
							intent.putExtra("orderlistcarShowName", carName);
							intent.putExtra("orderlistorderId", ob.getOrderID());
							intent.putExtra("orderlistcolorName",
									ob.getColorName());
							// The raw sell type goes through Making.getSellType before it is
							// stored as an extra.
							String sellType = Making.getSellType(ob
									.getSellType());
							intent.putExtra("orderlistsellType", sellType);
                            // Concatenating with "" stores the order type as a String extra, not
                            // as its original type.
                            intent.putExtra("orderlistorderType", ob.getOrderType() + "");
                            intent.putExtra("orderlistorderappurl", ob.getNavigateUrl());
							// RESULT_OK with these extras hands the chosen order back to the
							// activity that started this one for a result.
							setResult(RESULT_OK, intent);
							finish();
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancel only closes the dialog; the list stays open for another
							// choice.
							dialog.cancel();
							dialog.dismiss();
						}
					}, true);
		}
	}

	@Override
	public void setPageInfo() {
		// The page info's city comes from the saved "CITY_ID" preference.
		mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
	}
}
