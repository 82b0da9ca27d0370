/*
 * Shows a car model's price-trend line chart, first from cached JSON and then from a network reply
 * that replaces it when the reply differs. onCreate reads the series, model, optional car id and
 * optional order id, and uses the stored order's type to choose between two requests. It draws any
 * cached data, then fires the chosen request; both requests share loadRemoteDataCallBack. resolve
 * turns the JSON into TrendBean points and three description fields, and updateTrend passes them
 * to LineChartView. cacheMd5 holds the hash of the last JSON drawn, so an identical reply is
 * neither redrawn nor written to the cache again.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.TrendBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.SkuHelper;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.LineChartView;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型降价趋势页
 *
 */
public class LineChartActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {
	private ImageView btn_cancel;
	private ProgressBar pbTitle;
	private TextView title_textView;
	private LineChartView lineChart_view;
	/**
	 * Info16.OneSalePrice as text; it persists across resolve calls, so a reply without Info16
	 * reuses the previous value.
	 */
	private String oneSalePrice;
	private String serialShowName;
	/**
	 * Set from each trend entry in turn, so it ends as the last entry's ManufacturerPrice.
	 */
	private float manufacturerPrice;
	private List<TrendBean> trendList;
	private String cityId;
	private String serialId;
	private String carId;
	/**
	 * Parses the Date field of trend entries: year/month/day with unpadded month, day and hour,
	 * then minutes and seconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");
	private String orderId;
	private boolean isNov11;
	/**
	 * Hash of the JSON text last drawn, from cache or network; onSuccess compares each reply
	 * against it.
	 */
	private String cacheMd5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linechart);
		
		serialId = getIntent().getStringExtra("serialId");
		serialShowName = getIntent().getStringExtra("serialShowName");
		carId = getIntent().getStringExtra("carId");
		cityId = PreferenceTool.get("CITY_ID");
		
		if (TextUtils.isEmpty(carId)) {
			// A missing car id becomes "0", which is then sent in requests and used in cache keys.
			carId = "0";
		}
		
		orderId = getIntent().getStringExtra("orderId");
		isNov11 = false;
		if (!TextUtils.isEmpty(orderId)) {
			OrderBean order = OrderImpl.getInstance(this).getOrderById(orderId);
			// Order type 2 selects the alternate request and cache key; with no order id, isNov11
			// stays false.
			if (order.getOrderType() == 2) {
				isNov11 = true;
			}
		}

		initViews();
		// The cache is drawn before the request starts, so a stored chart appears while the
		// network reply is pending.
		loadCacheData();
		if (isNov11){
			loadRemoteDataByNov11();
		}else{
			loadRemoteData();
		}
	}

	private void initViews() {
		pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
		pbTitle.setVisibility(View.GONE);
		title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText(serialShowName);
		btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
		lineChart_view = (LineChartView) findViewById(R.id.lineChart_view);
		
		btn_cancel.setOnClickListener(this);
	}
	
	private void loadCacheData() {
		String orderType = "0";
		if (isNov11) {
			orderType = "2";
		}
		// Cache key: URL, order type ("0" or "2"), city, series, car and a fixed "Trend" tag.
		// onSuccess writes under the same layout.
		String[] params = {URLs.GetCarInfo_URL, orderType, cityId, serialId, carId, "Trend"};
		String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
		if (!TextUtils.isEmpty(jsonText)){
			try {
				// The hash is taken before parsing, so cached text that fails to parse still sets
				// cacheMd5, and an identical reply will then be skipped.
				cacheMd5 = Tool.md5(jsonText);
				JSONObject json = new JSONObject(jsonText);
				resolve(json);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
			if (!Tool.isFastDoubleClick()) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	private void updateTrend(String[] params){
		//如果车价从现有跌到新的价格之下，将曲线数据清空。
		if (trendList != null && !trendList.isEmpty()){
			// Compares the newest point's HuimaichePrice with OneSalePrice. For example, a last
			// point of 15.2 and OneSalePrice "15.8" gives 15.2 < 15.8, so the list is emptied and
			// the chart gets no points. An unparsable OneSalePrice leaves fp at 0.
			TrendBean tb = trendList.get(trendList.size() - 1);
			float hmcPrice = tb.getHuimaichePrice();
			double fp = 0;
			try{
				 fp = Double.parseDouble(oneSalePrice);
			}catch (NumberFormatException e){
				e.printStackTrace();
			}
			if (hmcPrice < fp){
				trendList.clear();
			}
		}
		// Also runs with an empty or null list, so the chart is handed whatever the latest parse
		// produced.
		lineChart_view.setData(trendList, manufacturerPrice, params);
	}
	
	private void resolve(JSONObject json){
		try {
			JSONObject defaultObj = json.optJSONObject("Info16");
			if (defaultObj != null && defaultObj.length() > 0) {
				oneSalePrice = defaultObj.optString("OneSalePrice", "0");
			}
			// The "0" fallback also covers a present Info16 with an empty OneSalePrice.
			if (TextUtils.isEmpty(oneSalePrice)) {
				oneSalePrice = "0";
			}
			
			// Info2 holds the trend array as JSON text and is parsed separately; bad text is only
			// logged, leaving trendArray null and the list empty.
			String trend = json.optString("Info2");
			
			if (trendList == null) {
				trendList = new ArrayList<>();
			} else {
				// The reused list is cleared so points from the cache and from the network never
				// mix.
				trendList.clear();
			}
			JSONArray trendArray = null;
			if (!TextUtils.isEmpty(trend)) {
				try {
					if (!TextUtils.isEmpty(trend)) {
						trendArray = new JSONArray(trend);
					}
				} catch (Exception e) {
					e.printStackTrace();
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
					// A date or entry that fails here jumps to the outer catch, which skips
					// updateTrend for this JSON.
					t.setDate(sdf.parse(date));
					t.setMarketPrice(marketPrice);
					t.setHuimaichePrice(huimaichePrice);
					trendList.add(t);
				}
			}
			
			String iconType = null;
			String text = null;
			String isNationData = null;
			JSONObject Info2Description = json.optJSONObject("Info2Description");
			if (Info2Description != null && Info2Description.length() > 0) {
				iconType = Info2Description.optString("Icon", "");
				text = Info2Description.optString("Text", "");
				isNationData = Info2Description.optString("IsNationData", "");
			}
			// The description fields stay null when Info2Description is missing or empty. The
			// chart receives them in the order icon, text, national-data flag.
			updateTrend(new String[]{iconType, text, isNationData});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 荐车单11.11情况，获取远程数据
	 */
	private void loadRemoteDataByNov11() {
		RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadRemoteDataCallBack, JSONObject.class);
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		
		boolean isLogin = PreferenceTool.get("isLogin", false);
		String userId;
		if (!isLogin){//游客
			userId = "0";
		}else {//登录
			userId = PreferenceTool.get("UserId","");
		}
		
		params.put("CityId", cityId);
		params.put("SerialId", serialId);
		params.put("CarId", carId);
		// Fixed From "2" and TypeId "8" for this path; the other path sends "0" and "2" through
		// SkuHelper.
		params.put("From", "2");
		params.put("UserId", userId);
		params.put("TypeId", "8");
		params.put("clientVer", Tool.getVersionCode());
		// A GET through RESTHttp whose results go to loadRemoteDataCallBack, the same as the other
		// path.
		http.doSend(URLs.GetCarInfo_URL, params, RESTHttp.HttpMethod.GET, false);
	}
	
	private void loadRemoteData(){
		boolean isLogin = PreferenceTool.get("isLogin", false);
		String userId;
		if (!isLogin){//游客
			userId = "0";
		}else {//登录
			userId = PreferenceTool.get("UserId","");
		}
		String from = "0";// 渠道Id
		String typeId = "2";//从降价趋势过来，模块标识ID
		SkuHelper.loadRemoteCarInfo(this, cityId, serialId, carId, from, userId, typeId, loadRemoteDataCallBack);
	}
	
	private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {
		@Override
		public void onStart() {
			// Progress starts at 20 so onLoading can map the download onto the remaining 20–100
			// range.
			pbTitle.setProgress(20);
			pbTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(JSONObject json) {
			// 和缓存数据比较，不同再显示
			String md5 = null;
			try {
				md5 = Tool.md5(json.toString());
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// A null hash (hashing failed) or one equal to cacheMd5 skips both the redraw and the
			// cache write; only the progress bar is hidden.
			if (md5!=null && !md5.equals(cacheMd5)){
				boolean init = false;
				if (carId.equals("0")){
					init = true;
				}
				resolve(json);
				String orderType = "0";
				if (isNov11) {
					orderType = "2";
				}
				String[] params = {URLs.GetCarInfo_URL, orderType, cityId, serialId, carId, "Trend"};
				String[] params2 = {URLs.GetCarInfo_URL, orderType, cityId, serialId, "0", "Trend"};
				try {
					// cacheMd5 is updated along with the cache write, so a later identical reply
					// in this activity is skipped.
					cacheMd5 = Tool.md5(json.toString());
					CacheUtil.newCache(MaiCheApplication.mApp, params, json.toString());
					if (init){
						CacheUtil.newCache(MaiCheApplication.mApp, params2, json.toString());
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Exception ex, String strMsg) {
			Logger.e("loadRemoteDataCallBack", strMsg);
			pbTitle.setVisibility(View.GONE);
		}
		
		@Override
		public void onResultError(int result_code, String result_desc) {
			PopupUtil.showToast(LineChartActivity.this, result_desc);
		}

		@Override
		public void onLoading(long count, long current, boolean isUploading) {
			// For example, count 1000 and current 500 gives 80*500/1000 = 40, plus 20 makes 60;
			// current equal to count gives 100.
			int progress = (int) ((80 * current)/ count + 20);//20过度
			pbTitle.setProgress(progress);
		}

		@Override
		public void onStopped() {
			pbTitle.setVisibility(View.GONE);
		}
	};
	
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
		// Copies this page's order, city, car and series ids into the inherited page bean.
		mPageBean.setOrderId(orderId);
		mPageBean.setCityId(cityId);
		mPageBean.setCarId(carId);
		mPageBean.setSerialId(serialId);
	}
}
