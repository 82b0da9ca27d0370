/*
 * Shows a car model's price-trend chart in a dialog-style screen, using only data stored with an
 * order and making no network request. loadData reads the order's ExtInfo4 entry as a JSON array
 * of trend points and its ExtInfo4Description entry as the icon, text and national-data fields,
 * then passes both to LineChartView. Closing by the icon or by the back key posts false on the
 * CircleSaleViewSetPause event and applies the zoom transition.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.bean.TrendBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.LineChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 车型降价趋势页
 * 
 */
public class LineChartDialogActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {
	private ImageView close_imageView;
	private Button btn_cancel;
	private TextView title_textView;
	private LineChartView lineChart_view;
	private String oneSalePrice;
	private String serialShowName;
	/**
	 * Overwritten for each trend entry, so the last entry's ManufacturerPrice is the one charted.
	 */
	private float manufacturerPrice;
	private List<TrendBean> trendList;
	private String cityId;
	private String serialId;
	private String carId;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");
	private String orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_linechart_dialog);

		serialId = getIntent().getStringExtra("serialId");
		serialShowName = getIntent().getStringExtra("serialShowName");
		carId = getIntent().getStringExtra("carId");
		cityId = PreferenceTool.get("CITY_ID");
		
		if (TextUtils.isEmpty(carId)) {
			carId = "0";
		}
		
		// Used as the lookup key for both stored entries read in loadData.
		orderId = getIntent().getStringExtra("orderId");
		initViews();
		loadData();
	}

	private void initViews() {
		title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText(serialShowName);
		close_imageView = (ImageView) findViewById(R.id.close_imageView);
		close_imageView.setOnClickListener(this);
		lineChart_view = (LineChartView) findViewById(R.id.lineChart_view);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.close_imageView:
			if (!Tool.isFastDoubleClick()) {
				finish();
				// overridePendingTransition is called right after finish so the zoom animation
				// applies to this exit.
				EventBus.getDefault().post(false, "CircleSaleViewSetPause");
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		// Posts the same event and applies the same transition as the close icon, after the
		// default back handling finishes the activity.
		super.onBackPressed();
		EventBus.getDefault().post(false, "CircleSaleViewSetPause");
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	private void updateTrend(String[] params){
		// Unlike LineChartActivity, no comparison with a current sale price is made; stored points
		// are drawn as they are.
		lineChart_view.setData(trendList, manufacturerPrice, params);
	}
	
	/**
	 * 根据关联的ORDER_ID取得对应的数据并填充到页面中
	 */
	private void loadData() {
		try {
			if (trendList == null) {
				trendList = new ArrayList<>();
			} else {
				trendList.clear();
			}
			JSONArray trendArray = null;
			OrderImpl orderImpl = OrderImpl.getInstance(this);
			// 按订单id取得价格趋势的Json数据
			OrderExtInfoBean ext = orderImpl.getOrderExtInfo(orderId, "ExtInfo4");
			if (ext != null) {
				String trend = ext.getExtContent();
				// Missing, empty or unparsable content leaves trendArray null, so the chart gets
				// an empty list.
				if (!TextUtils.isEmpty(trend)) {
					try {
						if (!TextUtils.isEmpty(trend)) {
							trendArray = new JSONArray(trend);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (trendArray != null) {
				for (int i = 0; i < trendArray.length(); i++) {
					JSONObject obj = trendArray.getJSONObject(i);
					String date = obj.optString("Date", "0000/0/0 0:00:00");
					manufacturerPrice = (float) obj.optDouble("ManufacturerPrice", 0);
					float marketPrice = (float) obj.optDouble("MarketPrice", 0);
					float huimaichePrice = (float) obj.optDouble("HuimaichePrice", 0);
					TrendBean t = new TrendBean();
					// A bad date or entry jumps to the outer catch, skipping updateTrend entirely.
					t.setDate(sdf.parse(date));
					t.setMarketPrice(marketPrice);
					t.setHuimaichePrice(huimaichePrice);
					trendList.add(t);
				}
			}

			String iconType = null;
			String text = null;
			String isNationData = null;
			
			OrderExtInfoBean ext2 = orderImpl.getOrderExtInfo(orderId, "ExtInfo4Description");
			if (ext2 != null) {
				String desc = ext2.getExtContent();
				// Content that is not valid JSON is ignored, so the points above are still drawn.
				try {
					JSONObject Info2Description = new JSONObject(desc);
					if (Info2Description != null && Info2Description.length() > 0) {
						iconType = Info2Description.optString("Icon", "");
						text = Info2Description.optString("Text", "");
						isNationData = Info2Description.optString("IsNationData", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The three fields stay null when the description entry is missing, is not valid JSON
			// or has no keys.
			updateTrend(new String[] { iconType, text, isNationData });
		} catch (Exception e) {
			e.printStackTrace();
		}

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
		mPageBean.setOrderId(orderId);
		mPageBean.setCityId(cityId);
		mPageBean.setCarId(carId);
		mPageBean.setSerialId(serialId);
	}
}
