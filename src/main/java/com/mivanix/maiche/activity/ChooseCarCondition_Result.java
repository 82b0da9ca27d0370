/*
 * Lists the car series that match a filter JSON in one city, under three tabs (hot, cheapest,
 * highest price), each backed by its own adapter. onCreate requests the cheap and high-price tabs
 * up front, and selecting the hot tab then requests that one as well. A tab sends its first
 * request only when its adapter is empty and no request for it is pending. Pulling up at the list
 * end fetches the next page of the current tab, keyed by that adapter's max row id. Each request
 * carries its order string as extra data, and its callback uses it to clear the tab's loading
 * flag, append rows to that tab's adapter and close the loading dialog only if that tab is still
 * the one shown.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.ConditionResultAdapter;
import com.mivanix.maiche.bean.ConditionResultBean;
import com.mivanix.maiche.bean.ConditionResultBeanInfo;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.utils.RESTCallBackEx;
import com.mivanix.maiche.utils.RESTHttpEx;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.LoadingDialog;
import com.mivanix.maiche.view.ViewGroupEx;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 功能:车辆筛选条件列表
 * 
 */
public class ChooseCarCondition_Result extends BaseActivity {

	/**
	 * 列表显示格式
	 */
	private ConditionResultAdapter mostHot_Adapter;
	private ConditionResultAdapter more_Cheap_Adapter;
	private ConditionResultAdapter more_Hi_Adapter;

	/**
	 * 加载框
	 */
	private LoadingDialog mLoadingDialog;

	/**
	 * 输入关键字
	 */
	private RelativeLayout input_container;
	private ImageView img_Search_btn;
	private ViewGroupEx recommend_container;
	private PullToRefreshListView l_result;

	private TextView tx_hot, tx_more_cheap, tx_more_hi;
	private ImageView tab_bar_img_cheap, tab_bar_img_hi, tab_bar_img_hot;
	private FrameLayout F_hot, F_more_cheap, F_more_hi;

	/**
	 * 取消按钮
	 */
	private Button btn_cancel;
	private ImageView cancelBtn;

	private String cityId;

	/**
	 * 接口使用
	 */
	private CarBasicImpl carBasicImpl;

	/**
	 * 筛选条件JSON
	 */
	private String condition_json_str;

	/**
	 * The three values double as indices into loading and, as strings "0", "1" and "2", as the
	 * Order value sent to the server.
	 */
	public final int MOST_HOT = 0, MOST_CHEAP = 1, MOST_HI_PIRCE = 2;
	/**
	 * 排序条件
	 */
	private int ChooseCarUIState = MOST_HOT;
	/**
	 * 各排序的请求是否尚未返回，按排序值索引
	 */
	private boolean[] loading = new boolean[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecar_result);
		mLoadingDialog = LoadingDialog.getLoadingDialog(this, true, null);
		carBasicImpl = CarBasicImpl.getInstance(this);
		cityId = getIntent().getStringExtra("cityId");
		condition_json_str = getIntent().getStringExtra("condition_json_str");

		List<ConditionResultBean> hotList = new ArrayList<ConditionResultBean>();
		List<ConditionResultBean> cheapList = new ArrayList<ConditionResultBean>();
		List<ConditionResultBean> hiList = new ArrayList<ConditionResultBean>();
		mostHot_Adapter = new ConditionResultAdapter(this, hotList);
		more_Cheap_Adapter = new ConditionResultAdapter(this, cheapList);
		more_Hi_Adapter = new ConditionResultAdapter(this, hiList);
		initViews();
		
		// The cheap and high-price tabs are fetched here; the hot tab is fetched by
		// setChooseCarUIState below because its adapter is still empty, so three requests start
		// together.
		GetCondtionsSelect(condition_json_str, MOST_CHEAP + "",more_Cheap_Adapter.getMaxRowId());
		GetCondtionsSelect(condition_json_str, MOST_HI_PIRCE + "",more_Hi_Adapter.getMaxRowId());
		setChooseCarUIState(MOST_HOT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticalCollection.onActivityStart(this, this.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticalCollection.onActivityEnd(this, this.getClass().getName());
	}

	@Override
	public void setPageInfo() {
		// Gives the base page bean the city this result list belongs to.
		this.mPageBean.setCityId(cityId);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		try {
			Tool.dismissDialog(this, mLoadingDialog);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	private void initViews() {
		cancelBtn = (ImageView)findViewById(R.id.btn_cancel2);
		cancelBtn.setOnClickListener(ChooseCarCondition_Result.this);
		
		recommend_container = (ViewGroupEx) findViewById(R.id.recommend_container);
		l_result = (PullToRefreshListView) findViewById(R.id.l_result);
		
		F_hot = (FrameLayout) findViewById(R.id.F_hot);
		F_more_cheap = (FrameLayout) findViewById(R.id.F_more_cheap);
		F_more_hi = (FrameLayout) findViewById(R.id.F_more_hi);

		tx_hot = (TextView) findViewById(R.id.tx_hot);
		tx_more_cheap = (TextView) findViewById(R.id.tx_more_cheap);
		tx_more_hi = (TextView) findViewById(R.id.tx_more_hi);

		tx_hot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChooseCarUIState(MOST_HOT);
			}
		});

		tx_more_cheap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChooseCarUIState(MOST_CHEAP);
			}
		});

		tx_more_hi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChooseCarUIState(MOST_HI_PIRCE);
			}
		});

		// List加载
		l_result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Only pulling up from the end is enabled; each pull appends the next page of whichever
		// tab is current.
		l_result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh(ChooseCarUIState);
			}
		});
		
		l_result.setAdapter(mostHot_Adapter);
		l_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are offset by one against the adapter, so position 0 is skipped and
				// position p opens adapter item p-1.
				ConditionResultAdapter CurrentAdapter = getCurrentAdapter();
				List<ConditionResultBean> irem = CurrentAdapter.getListData();
				int count = irem.size();
				if (CurrentAdapter != null && position - 1 >= 0) {

					ConditionResultBean bean = CurrentAdapter
							.getItemdata(position - 1);
					// With no network connection the click is ignored.
					if (!NetworkUtil.isNetworkConnected(ChooseCarCondition_Result.this)) {
					} else {
						Intent intent = new Intent(
								ChooseCarCondition_Result.this,
								NewCarDetailActivity.class);
						intent.putExtra("serialId", bean.getSerialId());
						intent.putExtra("serialName", bean.getSerialShowName());
						intent.putExtra("fromChooseCar", true);
						startActivityForResult(intent, 110);
					}
				}
			}
		});
		
		tab_bar_img_hot = (ImageView) findViewById(R.id.tab_bar_img_hot);
		tab_bar_img_cheap = (ImageView) findViewById(R.id.tab_bar_img_cheap);
		tab_bar_img_hi = (ImageView) findViewById(R.id.tab_bar_img_hi);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.btn_cancel2:
			// Repeated fast taps on the cancel button are dropped, so finish runs only once.
			if (!Tool.isFastDoubleClick()) {
				finish();
			}
			break;
		}
	}

	/**
	 * Each branch highlights its own tab, resets the other two and puts its adapter on the list.
	 * If that adapter is empty it requests the first page, unless one is already pending, and
	 * shows the dialog. For example, tapping the cheap tab while the first cheap request is still
	 * out sends nothing new, but shows the dialog, which the cheap response then closes because
	 * the current state is 1.
	 */
	public void setChooseCarUIState(int state) {
		ChooseCarUIState = state;
		if (state == MOST_HOT) {
			// 最热
			F_hot.setBackgroundColor(Color.rgb(252, 116, 31));
			tx_hot.setTextColor(Color.rgb(252, 116, 31));

			F_more_cheap.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			tx_more_cheap.setTextColor(Color.rgb(0x00, 0x00, 0x00));

			F_more_hi.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			tx_more_hi.setTextColor(Color.rgb(0x00, 0x00, 0x00));

			tab_bar_img_hot
					.setBackgroundResource(R.drawable.tab_sel);
			tab_bar_img_cheap
					.setBackgroundResource(R.drawable.tab_none);
			tab_bar_img_hi.setBackgroundResource(R.drawable.tab_none);

			// The list's adapter is replaced on every tab switch, so each tab keeps its own rows
			// and paging position.
			l_result.setAdapter(mostHot_Adapter);

			if (mostHot_Adapter.getCount() == 0) {
				if (!loading[MOST_HOT]) {
					GetCondtionsSelect(condition_json_str, MOST_HOT + "",mostHot_Adapter.getMaxRowId());
				}
				try {
					if (!mLoadingDialog.isShowing()) {
						mLoadingDialog.setMessage("加载中...");
						Tool.showDialog(this, mLoadingDialog);
					}
				} catch (Exception e) {

				}
			}

		} else if (state == MOST_CHEAP) {
			// 最经济
			F_hot.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			tx_hot.setTextColor(Color.rgb(0x00, 0x00, 0x00));

			F_more_cheap.setBackgroundColor(Color.rgb(252, 116, 31));
			tx_more_cheap.setTextColor(Color.rgb(252, 116, 31));

			F_more_hi.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			tx_more_hi.setTextColor(Color.rgb(0x00, 0x00, 0x00));

			tab_bar_img_hot
					.setBackgroundResource(R.drawable.tab_none);
			tab_bar_img_cheap
					.setBackgroundResource(R.drawable.tab_sel);
			tab_bar_img_hi.setBackgroundResource(R.drawable.tab_none);

			l_result.setAdapter(more_Cheap_Adapter);
			if (more_Cheap_Adapter.getCount() == 0) {
				if (!loading[MOST_CHEAP]) {
					GetCondtionsSelect(condition_json_str, MOST_CHEAP + "",more_Cheap_Adapter.getMaxRowId());
				}
				try {
					if (!mLoadingDialog.isShowing()) {
						mLoadingDialog.setMessage("加载中...");
						Tool.showDialog(this, mLoadingDialog);
					}
				} catch (Exception e) {

				}
			}
		} else if (state == MOST_HI_PIRCE) {
			// 最高价格
			F_hot.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			tx_hot.setTextColor(Color.rgb(0x00, 0x00, 0x00));

			F_more_cheap.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
			tx_more_cheap.setTextColor(Color.rgb(0x00, 0x00, 0x00));

			F_more_hi.setBackgroundColor(Color.rgb(252, 116, 31));
			tx_more_hi.setTextColor(Color.rgb(252, 116, 31));

			tab_bar_img_hot
					.setBackgroundResource(R.drawable.tab_none);
			tab_bar_img_cheap
					.setBackgroundResource(R.drawable.tab_none);
			tab_bar_img_hi.setBackgroundResource(R.drawable.tab_sel);

			l_result.setAdapter(more_Hi_Adapter);
			if (more_Hi_Adapter.getCount() == 0) {
				if (!loading[MOST_HI_PIRCE]) {
					GetCondtionsSelect(condition_json_str, MOST_HI_PIRCE + "",more_Hi_Adapter.getMaxRowId());
				}
				try {
					if (!mLoadingDialog.isShowing()) {
						mLoadingDialog.setMessage("加载中...");
						Tool.showDialog(this, mLoadingDialog);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private void GetCondtionsSelect(String SelectCondition, String order,
			String MaxId) {
		// Each request gets its own callback with the order as its extra data. getOtherData()
		// returns it later, so each response can be matched to the tab that asked for it.
		loading[Integer.parseInt(order)] = true;
		RESTHttpEx<ConditionResultBeanInfo> http = new RESTHttpEx<ConditionResultBeanInfo>(
				this, newConditionResultCallBack(), order);
		// The Condition value is read from the field; every caller passes that same field as
		// SelectCondition.
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("Condition", condition_json_str);
		values.put("CityId", cityId);
		values.put("Order", order);
		// The adapter's max row id asks the server for rows after those the tab already holds.
		values.put("MaxRowId", MaxId);
		values.put("ClientVer", Tool.getVersionCode());

		http.doSend(URLs.GetCarSerialByCondition_URL, values, RESTHttp.HttpMethod.POST,
				false);
	}

	// 调用接口获取查询结果
	private RESTCallBackEx<ConditionResultBeanInfo> newConditionResultCallBack() {
		// A new callback is created per request because each one keeps its own order through
		// getOtherData while several tabs load at once.
		return new RESTCallBackEx<ConditionResultBeanInfo>() {

		@Override
		public void onStopped() {
			// The flag is cleared here as well as in the result handlers, so a stopped request
			// lets the tab request again.
			loading[Integer.parseInt(getOtherData().toString())] = false;
		}

		@Override
		public void onFailure(Exception e, String errorMsg) {
			loading[Integer.parseInt(getOtherData().toString())] = false;
			if (l_result != null) {
				l_result.onRefreshComplete();
				try {
					// The dialog belongs to the visible tab. A failed cheap ("1") request while
					// the hot ("0") tab is shown leaves the dialog up until the hot response
					// arrives.
					if (getOtherData().toString().equals(
							String.valueOf(ChooseCarUIState))) {
						Tool.dismissDialog(ChooseCarCondition_Result.this, mLoadingDialog);
					}
				} catch (Exception ex) {

				}
			}
		}

		@Override
		public void onResultError(int srvCode, String errorMsg) {
			loading[Integer.parseInt(getOtherData().toString())] = false;
			if (l_result != null) {
				l_result.onRefreshComplete();
				try {
					if (getOtherData().toString().equals(
							String.valueOf(ChooseCarUIState))) {
						Tool.dismissDialog(ChooseCarCondition_Result.this, mLoadingDialog);
					}
				} catch (Exception ex) {

				}
			}
		}

		@Override
		public void onSuccess(ConditionResultBeanInfo bean_list) {
			loading[Integer.parseInt(getOtherData().toString())] = false;
			// Rows are added before the pull indicator is reset, so the list already holds the new
			// page when the refresh ends.
			addData(bean_list.getCars(), getOtherData().toString());
			l_result.onRefreshComplete();
			try {
				if (getOtherData().toString().equals(
						String.valueOf(ChooseCarUIState))) {
					Tool.dismissDialog(ChooseCarCondition_Result.this, mLoadingDialog);
				}
			} catch (Exception ex) {

			}
		}
		};
	}

	/**
	 * 添加数据
	 */
	private void addData(List<ConditionResultBean> beanList, String order) {
		// An empty page changes nothing; a tab that stays empty requests again the next time it is
		// selected.
		if (beanList.size() != 0) {
			if (order.equals(MOST_HOT + "")) {
				List<ConditionResultBean> datalist = mostHot_Adapter
						.getListData();
				// The first page replaces the adapter list with the response list, and later pages
				// are appended to the existing list. For example, holding 20 rows and receiving 20
				// gives 40, followed by a redraw.
				if (datalist.size() == 0) {
					mostHot_Adapter.setList(beanList);
				} else {
					datalist.addAll(beanList);
					mostHot_Adapter.setList(datalist);
					mostHot_Adapter.notifyDataSetChanged();
				}
			} else if (order.equals(MOST_CHEAP + "")) {
				List<ConditionResultBean> datalist = more_Cheap_Adapter
						.getListData();
				if (datalist.size() == 0) {
					more_Cheap_Adapter.setList(beanList);
				} else {
					datalist.addAll(beanList);
					more_Cheap_Adapter.setList(datalist);
					more_Cheap_Adapter.notifyDataSetChanged();
				}
			} else if (order.equals(MOST_HI_PIRCE + "")) {
				List<ConditionResultBean> datalist = more_Hi_Adapter
						.getListData();
				if (datalist.size() == 0) {
					more_Hi_Adapter.setList(beanList);
				} else {
					datalist.addAll(beanList);
					more_Hi_Adapter.setList(datalist);
					more_Hi_Adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private ConditionResultAdapter getCurrentAdapter() {
		// Maps the current state to its adapter, or to null for any other state value.
		return (ChooseCarUIState == MOST_HOT) ? mostHot_Adapter
				: ((ChooseCarUIState == MOST_CHEAP) ? more_Cheap_Adapter
						: ((ChooseCarUIState == MOST_HI_PIRCE) ? more_Hi_Adapter
								: null));
	}

	/**
	 * Unlike setChooseCarUIState, this does not check the loading flags; every pull sends a
	 * request for the given tab's next page.
	 */
	private void refresh(int refreshType) {
		if (refreshType == MOST_HOT) {
			GetCondtionsSelect(condition_json_str, MOST_HOT + "",mostHot_Adapter.getMaxRowId());
		} else if (refreshType == MOST_CHEAP) {
			GetCondtionsSelect(condition_json_str, MOST_CHEAP + "",more_Cheap_Adapter.getMaxRowId());
		} else if (refreshType == MOST_HI_PIRCE) {
			GetCondtionsSelect(condition_json_str, MOST_HI_PIRCE + "",more_Hi_Adapter.getMaxRowId());
		}
	}
}
