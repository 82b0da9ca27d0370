/*
 * Shows one car series, lets the user pick a specific model and keeps a draft order in step with
 * that choice. On create it reads the series, photo and order ids from the intent and fills the
 * screen from a stored draft order or from the series record. It then requests the model list and
 * statistics and saves the draft. The model list lands in carInfo, keyed by year (newest first)
 * and then by displacement, and saveLocalOrder and the model picker both walk it to find or flag
 * the car whose ID is in carId. Picking a model refreshes the dealer count and saves the draft
 * again, and submitting opens the payment screen and closes this one when that screen returns
 * RESULT_OK.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarModelsBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.fragment.CarParamFragment;
import com.mivanix.maiche.fragment.SelectCarFragment;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Tool;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
		SelectCarFragment.SelectCarCallBack
{
	private TextView txt_carsName,txt_carsparam,txt_carspic;
	private TextView txt_tip1, txt_tip2, txt_tip3;

	private ImageView vp_carColorPic;
	private Button startByCarBtn;
	private ImageView cancelBtn;
	private TextView txtTitle;
	/**
	 * String state shared by the callbacks and click handlers. carId stays empty until a model is
	 * picked, restored from the order or taken from the server's default, and the submit, picture
	 * and parameter actions each check it first.
	 */
	private String serialId, carId, cityId, dealerNum, userNum, avgSafe, orderId, serialPhoto, serialName;
	/**
	 * Request code that ties the payment screen's result back to onActivityResult.
	 */
	private final int SHOWPAY_RESULT = 200;
	private ProgressBar pbTitle;
	private CarSeriesBean seriesBean;
	private OrderImpl orderImpl;
	private BitmapUtils bitmapUtils;
	private TextView changeTv;

	// 年款按倒序排列
	TreeMap<String, Map<String, List<CarModelsBean>>> carInfo = new TreeMap<String, Map<String, List<CarModelsBean>>>(
			new Comparator<String>()
			{

				@Override
				public int compare(String lhs, String rhs)
				{
					// Non-null keys compare in reverse, so "2016" against "2015" yields a negative
					// value and the later year sorts first. A null left key against a non-null
					// right key returns -1.
					if (lhs != null)
					{
						return 0 - lhs.compareTo(rhs);
					} else if (rhs != null)
					{
						return -1;
					}
					return 0;
				}

			});
	/**
	 * Handles the series response, a JSON array. Element 0 maps each year to a list of objects,
	 * each mapping a displacement to an array of cars. Element 1 holds the user, saving and dealer
	 * statistics, and element 2 is a default car.
	 */
	private RESTCallBack<JSONArray> loadRemoveDataCallBack = new RESTCallBack<JSONArray>()
	{

		@Override
		public void onSuccess(JSONArray responseInfo)
		{
			// Any parse or lookup failure is printed and skips the remaining steps, but the
			// progress bar below is hidden either way.
			try
			{
				// Cleared first so a repeated response replaces the previous model tree instead of
				// merging into it.
				carInfo.clear();
				JSONObject nkList = responseInfo.getJSONObject(0);

				JSONArray names = nkList.names();
				for (int i = 0; i < names.length(); i++)
				{
					String nkName = (String) names.get(i);
					// Insertion order keeps displacements in server order within each year, while
					// the outer TreeMap re-sorts the years.
					Map<String, List<CarModelsBean>> pLList = new LinkedHashMap<String, List<CarModelsBean>>();
					JSONArray plList = nkList.getJSONArray(nkName);
					for (int j = 0; j < plList.length(); j++)
					{
						JSONObject pl = plList.getJSONObject(j);
						JSONArray plNames = pl.names();
						for (int z = 0; z < plNames.length(); z++)
						{
							String plName = (String) plNames.get(z);
							JSONArray carObject = pl.getJSONArray(plName);
							CarModelsBean[] carModelsBeans = JSON.parseObject(carObject.toString(),
									CarModelsBean[].class);
							// A displacement name repeated within one year overwrites the earlier
							// list.
							pLList.put(plName, Arrays.asList(carModelsBeans));
						}
					}
					carInfo.put(nkName, pLList);
				}
				// 在缓存里面按城市和车型ID保存车型信息列表
				carInfoTemp = new LinkedHashMap<String, Map<String, List<CarModelsBean>>>();
				// A LinkedHashMap copy is cached because showSelectCars reads the cache back as a
				// LinkedHashMap, and the copy keeps the newest-first year order taken from the
				// TreeMap.
				carInfoTemp.putAll(carInfo);
				CacheUtil.newCache(getApplicationContext(), new String[] {cityId, serialId}, carInfoTemp);

				// The statistics are read after caching, so a missing statistics entry still
				// leaves the model tree cached.
				JSONObject statObj = responseInfo.getJSONObject(1);
				userNum = statObj.getString("UserNum");
				avgSafe = statObj.getString("AvgSafe");
				dealerNum = statObj.getString("DealerNum");

				setTipMessage();

				OrderBean order = orderImpl.getOrderById(orderId);
				
				// Only a draft with no car chosen takes the server's default car, and a car
				// already in the order is left alone. The gearbox is appended as "Name(Gearbox)"
				// unless it is empty or the text "null".
				if(TextUtils.isEmpty(order.getCarTypeID())){
					JSONObject defaultCart = responseInfo.getJSONObject(2);
					CarModelsBean cb = JSON.parseObject(defaultCart.toString(), CarModelsBean.class);
					carId = cb.getCarID();
					String carsNameText = cb.getCarName();
					
					if (cb.getCarGearbox() != null && cb.getCarGearbox().length() > 0
							&& !cb.getCarGearbox().equals("null"))
						carsNameText += "(" + cb.getCarGearbox() + ")";
					txt_carsName.setText(carsNameText);
					order.setCarTypeID(carId);
					order.setCarTypeName(carsNameText);
					orderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Exception error, String msg)
		{
			Logger.e("loadRemoveDataCallBack", msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading)
		{
			// Maps transfer progress onto 20 to 100, after the 20 set in onStart; 50 of 100 bytes
			// gives 80*50/100+20 = 60. The product is taken in long before the int cast.
			int p = (int) (80 * current / total) + 20;
			pbTitle.setProgress(p);
		}

		@Override
		public void onStart()
		{
			pbTitle.setProgress(20);
			pbTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopped()
		{
			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg)
		{
			Toast.makeText(CarDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
		}

	};

	/**
	 * Created on the first dealer lookup and reused for later ones.
	 */
	RESTHttp<DealerBean[]> dealeRestHttp;
	private RESTCallBack<DealerBean[]> dealeRestCallBack = new RESTCallBack<DealerBean[]>()
	{

		@Override
		public void onSuccess(DealerBean[] responseInfo)
		{
			if (responseInfo != null)
			{
				// A non-empty array with a non-null first entry counts as its length, and anything
				// else shows zero dealers.
				if (responseInfo.length > 0 && responseInfo[0] != null)
				{
					dealerNum = responseInfo.length + "";
				} else
				{
					dealerNum = "0";
				}

			} else
			{
				dealerNum = "0";
			}
			setTipMessage();
		}

		@Override
		public void onFailure(Exception error, String msg)
		{
			Logger.e("loadRemoteSerialDataCallBack", msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading)
		{
			int p = (int) (80 * current / total) + 20;
			pbTitle.setProgress(p);
		}

		@Override
		public void onStart()
		{
			pbTitle.setProgress(20);
			pbTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopped()
		{
			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg)
		{
			Toast.makeText(CarDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Cache-side copy of carInfo; showSelectCars also refills it from the cache when carInfo is
	 * empty.
	 */
	LinkedHashMap<String, Map<String, List<CarModelsBean>>> carInfoTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardetail);
		serialId = getIntent().getStringExtra("serialId");
		serialName = getIntent().getStringExtra("serialName");
		serialPhoto = getIntent().getStringExtra("serialPhoto");
		orderId = getIntent().getStringExtra("orderId");

		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		cityId = PreferenceTool.get("CITY_ID");
		orderImpl = OrderImpl.getInstance(CarDetailActivity.this);
		
		// Without an order, the series record is looked up by ID so loadLocalData can show its
		// title. With an order, the series ID is taken from the stored order instead.
		if(TextUtils.isEmpty(orderId)){
			seriesBean = CarBasicImpl.getInstance(this).getSeriesBeanBySeriesId(serialId);
		}else{
			OrderBean orderBean = orderImpl.getOrderById(orderId);
			serialId = orderBean.getSealerId();
		}
		// Views must exist before loadLocalData writes to them. saveLocalOrder runs last so it can
		// read the car and name set by loadLocalData, and on a fresh screen it creates the draft
		// and its GUID, which later saves and callbacks reuse.
		initViews();
		initParam();

		loadLocalData();
		loadRemoveData();
		saveLocalOrder();
	}

	private void initViews()
	{
		pbTitle = (ProgressBar) findViewById(R.id.pbTitle);

		cancelBtn = (ImageView) findViewById(R.id.btn_cancel);
		changeTv = (Button) findViewById(R.id.changeTv);

		cancelBtn.setOnClickListener(this);
		changeTv.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txt_title);

		txt_carsName = (TextView) findViewById(R.id.txt_carsName);

		txt_carsparam = (TextView) findViewById(R.id.txt_carsparam);
		txt_carspic = (TextView) findViewById(R.id.txt_carspic);

		txt_tip1 = (TextView) findViewById(R.id.txt_tip1);
		txt_tip2 = (TextView) findViewById(R.id.txt_tip2);
		txt_tip3 = (TextView) findViewById(R.id.txt_tip3);

		txt_carsName.setOnClickListener(this);
		txt_carsparam.setOnClickListener(this);
		txt_carspic.setOnClickListener(this);

		vp_carColorPic = (ImageView) findViewById(R.id.vp_carColorPic);
		bitmapUtils.display(vp_carColorPic, serialPhoto, new FadeInBitmapLoadCallBack());

		startByCarBtn = (Button) findViewById(R.id.btn_submit);
		startByCarBtn.setOnClickListener(this);
	}

	private void initParam()
	{
	}

	/**
	 * Builds or reloads the draft order, copies the current car, series and photo into it, and
	 * stores it under the saved user ID. Because orderId is reused, each later call updates the
	 * same draft.
	 */
	private void saveLocalOrder()
	{

		OrderBean order;
		if (orderId != null && !orderId.equals(""))
		{
			order = orderImpl.getOrderById(orderId);
		} else
		{
			order = new OrderBean();
			orderId = Tool.getNewGuid();
			order.setOrderID(orderId);
		}
		order.setCarTypeID(carId);
		// The placeholder text stays out of the order, so an unpicked car does not overwrite a
		// stored name.
		if (!txt_carsName.getText().toString().equals(Tool.getString(R.string.cartypeName)))
		{
			order.setCarTypeName(txt_carsName.getText().toString());
		}
		order.setSerialID(serialId);
		order.setSerialPhoto(serialPhoto);
		order.setOrderStatus(OrderStatue.Draft);
		order.setSerialName(serialName);
		if(seriesBean != null){
			order.setSerialShowName(seriesBean.getSerialShowName());
		}
		order.setUpdateTime(Tool.getServerTimeYYYYMMDDHHMMSS());
		String year = "";
		String pliang = "";
		String bsx = "";

		Iterator<Map.Entry<String, Map<String, List<CarModelsBean>>>> it = carInfo.entrySet().iterator();
		boolean isFound = false;
		// Stops at the first match, and because years run newest first, a car ID listed under
		// several years takes the newest year.
		while (it.hasNext() && !isFound)
		{
			Map.Entry<String, Map<String, List<CarModelsBean>>> nk = it.next();
			String nkName = nk.getKey();
			Map<String, List<CarModelsBean>> plList = nk.getValue();
			Iterator<Map.Entry<String, List<CarModelsBean>>> it1 = plList.entrySet().iterator();
			while (it1.hasNext() && !isFound)
			{
				Map.Entry<String, List<CarModelsBean>> pl = it1.next();
				String plName = pl.getKey();
				List<CarModelsBean> list = pl.getValue();
				for (int i = 0; i < list.size(); i++)
				{
					CarModelsBean cb = list.get(i);
					if (cb.getCarID().equals(carId))
					{
						year = nkName;
						pliang = plName;
						bsx = cb.getCarGearbox();
						isFound = true;
						break;
					}
				}
			}
		}
		
		// Year, displacement and gearbox are set only when the car was found, so an empty carInfo
		// leaves any stored values untouched.
		if (!TextUtils.isEmpty(year))
		{
			order.setDisplacement(pliang);
			order.setYearType(year);
			order.setEngine_Type(bsx);
		}
		
		// The user ID is stamped only when logged in, while the save itself always passes the
		// stored UserId.
		if(PreferenceTool.get("isLogin", false)){
			order.setUserID(PreferenceTool.get("UserId"));
		}
		
		orderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
	}

	/**
	 * With an order ID, fills the screen from the stored draft and replaces the intent's car,
	 * photo, name and series values. Otherwise it shows the title of the series record read in
	 * onCreate.
	 */
	private void loadLocalData()
	{

		if (orderId != null && !orderId.equals(""))
		{
			OrderBean order = orderImpl.getOrderById(orderId);
			carId = order.getCarTypeID();
			serialPhoto = order.getSerialPhoto();
			// A blank stored name keeps the layout's placeholder text.
			if(!Tool.strIsNull(order.getCarTypeName())){
				txt_carsName.setText(order.getCarTypeName());
			}
			serialName = order.getSerialName();
			serialId = order.getSerialID();
			txtTitle.setText(order.getSerialShowName());
			bitmapUtils.display(vp_carColorPic, serialPhoto, new FadeInBitmapLoadCallBack());
		} else if (!TextUtils.isEmpty(serialId)) {
			txtTitle.setText(seriesBean.getSerialShowName());
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Each action runs only when Tool.isFastDoubleClick returns false.
		switch (id)
		{
			case R.id.btn_cancel:
				if (!Tool.isFastDoubleClick())
				{
					setResult(RESULT_OK);
					finish();
				}
				break;
			case R.id.changeTv:
				if (!Tool.isFastDoubleClick())
				{
					showSelectCars();
				}

				break;
			case R.id.txt_carsparam:
				if (!Tool.isFastDoubleClick())
				{
					showCarParam();
				}
				break;
			case R.id.txt_carspic:
				if (!Tool.isFastDoubleClick())
				{
					showCarPics();
				}
				break;
			case R.id.btn_submit:
				if (!Tool.isFastDoubleClick())
				{
					if (TextUtils.isEmpty(carId))
					{
						PopupUtil.showToast(this, getResources().getString(R.string.selectacarfirst));
					} else
					{
						MobclickAgent.onEvent(this, "beginBuyCar");
						CalnenixDC.dcTrack("beginBuyCar", CalnenixDC.WTEventType.Click, "CarDetailActivity.btn_submit");
						// Saved again so the stored order matches the current selection before its
						// ID is handed to the payment screen.
						saveLocalOrder();
						Intent intent = new Intent(this, PaidOrderActivity.class);
						intent.putExtra("orderId", orderId);
						startActivityForResult(intent, SHOWPAY_RESULT);
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the payment screen is passed on and closes this screen too; other
		// results keep it open.
		if (requestCode == SHOWPAY_RESULT)
		{
			if (resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	private void showCarPics()
	{
		if (carId == null || carId.equals(""))
		{
			PopupUtil.showToast(this, getResources().getString(R.string.selectcarfrist));
		} else
		{
			Intent intent = new Intent(this, CarPicActivity.class);
			intent.putExtra("carId", carId);
			intent.putExtra("carShowName", serialName);
			startActivity(intent);
		}
	}

	private void showCarParam()
	{
		if (carId == null || carId.equals(""))
		{
			PopupUtil.showToast(this, getResources().getString(R.string.selectcarfrist));
		} else
		{
			CarParamFragment fragment = new CarParamFragment(this);
			fragment.setCarId(carId);
			fragment.show(this, R.id.activity_Main);
		}
	}

	/**
	 * Opens the model picker with carInfo and flags as selected only the models whose ID equals
	 * carId.
	 */
	private void showSelectCars()
	{
		SelectCarFragment fragment = new SelectCarFragment(this);
		fragment.setOnSelectCarCallBack(this);
		if (carInfo != null && !carInfo.isEmpty())
		{
			Iterator<Map.Entry<String, Map<String, List<CarModelsBean>>>> it = carInfo.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<String, Map<String, List<CarModelsBean>>> nk = it.next();
				Map<String, List<CarModelsBean>> plList = nk.getValue();
				Iterator<Map.Entry<String, List<CarModelsBean>>> it1 = plList.entrySet().iterator();
				while (it1.hasNext())
				{
					Map.Entry<String, List<CarModelsBean>> pl = it1.next();
					List<CarModelsBean> list = pl.getValue();
					for (int i = 0; i < list.size(); i++)
					{
						CarModelsBean cb = list.get(i);
						if (cb.getCarID().equals(carId))
						{
							cb.setSelect(true);
						} else
						{
							cb.setSelect(false);
						}
					}
				}
			}
		}
		// If the tree is still empty, it is refilled from the copy cached for this city and
		// series.
		if (carInfo == null || carInfo.isEmpty())
		{
			carInfoTemp = CacheUtil.getCache(getApplicationContext(), new String[] {cityId, serialId},
					LinkedHashMap.class);
			carInfo.putAll(carInfoTemp);
		}
		fragment.setCarInfo(carInfo);
		fragment.show(this, R.id.activity_Main);
	}

	/**
	 * Called by the picker. It stores the chosen car, shows "Name(Gearbox)" unless the gearbox is
	 * empty or the text "null", refreshes the dealer count for that car and saves the draft.
	 */
	@Override
	public void onSelected(String yearType, String carId, String carName, String carGearbox, String carReferPrice, String exhaust, String seatCount, String isImported)
	{
		this.carId = carId;
		String carsNameText = carName;
		if (carGearbox != null && carGearbox.length() > 0 && !carGearbox.equals("null"))
			carsNameText += "(" + carGearbox + ")";
		txt_carsName.setText(carsNameText);
		loadCarDealerListData(carId);
		saveLocalOrder();
	}

	// 设置tip的值
	private void setTipMessage()
	{
		// Builds three HTML lines with the number highlighted in orange at a larger size, and tip2
		// is filled but then hidden. dealerNum comes from the series statistics or from the latest
		// dealer lookup, whichever ran last.
		String tip1;
		tip1 = "有" + "<font color='#ff6200'><big>" + Tool.intFormat(userNum) + "人</big></font>正在"
				+ getResources().getString(R.string.site_name) + "购买" + serialName;

		txt_tip1.setText(Html.fromHtml(tip1));

		tip1 = getResources().getString(R.string.site_name) + "平均为每位" + serialName + "用户节约"
				+ "<font color='#ff6200'><big>" + Tool.intFormat(avgSafe) + "</big></font>元";

		txt_tip2.setText(Html.fromHtml(tip1));

		txt_tip2.setVisibility(View.GONE);

		tip1 = "<font color='#ff6200'><big>" + dealerNum + "家</big></font>认证经销商将为您报底价";

		txt_tip3.setText(Html.fromHtml(tip1));
	}

	// 加载所选车型的经销商列表
	private void loadCarDealerListData(String carId)
	{
		// Queries dealers for the given car in the saved city, and the response updates dealerNum
		// through dealeRestCallBack.
		if (dealeRestHttp == null)
		{
			dealeRestHttp = new RESTHttp<DealerBean[]>(this, dealeRestCallBack, DealerBean[].class);
		}
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("CityId", PreferenceTool.get("CITY_ID"));
		values.put("CarId", carId);
		values.put("clientVer", Tool.getVersionCode());
		dealeRestHttp.doSend("http://api.carshop.example/User/Util/GetDealerListByCarId", values,
				RESTHttp.HttpMethod.GET, false);
	}

	private void loadRemoveData()
	{
		// Requests the model tree and statistics for the current city and series, sending the
		// series ID under the CarId parameter.
		RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(this, loadRemoveDataCallBack, JSONArray.class);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("cityId", cityId);
		params.put("CarId", serialId);
		params.put("clientVersion", Tool.getVersionCode());
		http.doSend("http://api.carshop.example/User/Util/GetCarListAndStatisticsInfo", params,
				RESTHttp.HttpMethod.GET, false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 友盟记录用户时间

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 友盟记录用户时间
		MobclickAgent.onPause(this);
	}
}
