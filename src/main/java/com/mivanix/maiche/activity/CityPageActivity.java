/*
 * Two-level province and city picker that hands the chosen city back to whoever opened it.
 * onCreate reads the "type" extra and picks the data: all provinces, provinces that support
 * violation queries, a single list of lottery cities, or, for plate registration, a server list of
 * city ids where the car cannot be registered, with the lists built only once that reply arrives.
 * A province click fills the second list through showSecondList or
 * showSecondSupportQueryViolationList. A city click either returns RESULT_OK with the id and name
 * or, in plate mode, posts an EventBus event or offers to open CityLimitActivity. The fields type,
 * checkCityId, cityList and carLicenseLimitRuleSet are shared by onCreate, the callback, the inner
 * adapter and the click handler.
 */
package com.mivanix.maiche.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CityPageListAdapter;
import com.mivanix.maiche.adapter.CityPageLotteryListAdapter;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.EventBus;

/**
 * 选择城市列表页
 * 
 */
public class CityPageActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Values of the "type" intent extra that choose which lists onCreate builds and how clicks are
	 * handled; when the extra is absent the mode is CITYPAGE_TYPE_ALL.
	 */
	public final static int CITYPAGE_TYPE_ALL = 0;		//全部城市
	public final static int CITYPAGE_TYPE_PLATE = 1;	//上牌城市
	public final static int CITYPAGE_TYPE_VIOLATION = 2;//违章城市
	public final static int CITYPAGE_TYPE_LOTTERY = 4; //摇奖
	/**
	 * Reassigned on every getView call of the second-list adapter.
	 */
	private LayoutInflater layoutInflater;

	private int type;
	
	/**
	 * currCityId and currPlateCityId are compared with buyCityId and the tapped city to decide
	 * whether a change event must be posted.
	 */
	private String currCityId;	//当前选择购车城市-城市Id
	private String currPlateCityId;	//当前选择购车城市-上牌城市Id
	private String buyCityId;	//购车城市-城市Id
	private String buyCityName;	//购车城市-城市名称
	private String buyCarId;	//车款Id
	private String buySerialName;	//车系名称
	/**
	 * When true, the buy city rather than checkCityId decides which province and city start
	 * selected.
	 */
	private boolean isFromCityLimit = false;

	/**
	 * Null until the restriction request succeeds; cities in it are drawn dashed and grey, and
	 * tapping one opens the change-city dialog instead of finishing.
	 */
	private HashSet<String> carLicenseLimitRuleSet;	//上牌限制规则城市Id集合

	private ListView cityPageListView;
	private ListView cityPageSecondListView;
	private LinearLayout cityPageSecondLayout;
	private CityPageListAdapter cityPageListAdapter;
	private CityPageSecondListAdapter cityPageSecondListAdapter;
	private CityPageLotteryListAdapter cityPageLotteryListAdapter;
	
	private List<CityDictBean> provinceList;
	/**
	 * Replaced each time a province is chosen; the second-list adapter is pointed at the new list.
	 */
	private List<CityDictBean> cityList;

	private View plateTip_layout;
	private TextView tip_textView;	//上牌限制规则提示
	/**
	 * The city given the check mark, also used to find the province shown first.
	 */
	private String checkCityId;//默认选中城市

	private TextView title_textView;

	/**
	 * Created only in plate mode and dismissed when the request stops.
	 */
	private Dialog loadingDialog;                   //加载进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citypage);
		initView();
		type = getIntent().getIntExtra("type", CITYPAGE_TYPE_ALL);
		checkCityId = getIntent().getStringExtra("checkCityId");
		
		// index stays 0, the first province, when checkCityId is null or not found; if the city's
		// province sits at position 3, the first list is scrolled to 3 and that province's cities
		// are loaded.
		if(type == CITYPAGE_TYPE_ALL){
			//选择城市
			provinceList = CityDictImpl.getInstance(this).getProvinceList();
			int index = 0;
			CityDictBean cdb = CityDictImpl.getInstance(this).getCityDictByCityId(checkCityId);
			if (cdb != null) {
				String provinceId = cdb.getPId();
				for (int i = 0; i < provinceList.size(); i++) {
					CityDictBean bean = provinceList.get(i);
					if (bean.getPId().equals(provinceId)) {
						index = i;
						break;
					}
				}
			}
			cityPageListAdapter = new CityPageListAdapter(this, provinceList, index);
			cityPageListView.setAdapter(cityPageListAdapter);
			cityPageListView.setSelection(index);
			cityList = new ArrayList<CityDictBean>();
			cityPageSecondListAdapter = new CityPageSecondListAdapter(this, cityList);
			cityPageSecondListView.setAdapter(cityPageSecondListAdapter);
			cityPageSecondListView.setOnItemClickListener(this);
			
			if(provinceList != null && provinceList.size()>0){
				String pid = provinceList.get(index).getPId();
				showSecondList(pid);
			}
		}else if(type == CITYPAGE_TYPE_PLATE){
			//上牌选择城市
			currCityId = getIntent().getStringExtra("currCityId");
			currPlateCityId = getIntent().getStringExtra("currPlateCityId");
			buyCityId = getIntent().getStringExtra("buyCityId");
			buyCityName = getIntent().getStringExtra("buyCityName");
			buyCarId = getIntent().getStringExtra("buyCarId");
			buySerialName = getIntent().getStringExtra("buySerialName");
			isFromCityLimit = getIntent().getBooleanExtra("isFromCityLimit", false);
			title_textView.setText("选择上牌城市");
			
			// In plate mode nothing is listed yet; the lists are built in onSuccess after the
			// server answers.
			loadingDialog = PopupUtil.createProgressDialog(this, "请稍候...", true);
            PopupUtil.showDialog(this, loadingDialog);
			loadGetCarLicenseLimitRuleData();
		}else if(type == CITYPAGE_TYPE_LOTTERY){
			//摇奖城市
			provinceList = CityDictImpl.getInstance(this).getCityBySupportLottery();
			// Lottery mode uses one list only, so the second layout is hidden and a first-list
			// click returns the city directly.
			cityPageLotteryListAdapter = new CityPageLotteryListAdapter(this, provinceList, checkCityId);
			cityPageListView.setAdapter(cityPageLotteryListAdapter);
			cityPageSecondLayout.setVisibility(View.GONE);
		}
		else if(type == CITYPAGE_TYPE_VIOLATION){
			//选择查询违章城市
			provinceList = CityDictImpl.getInstance(this).getProvinceBySupportQueryViolation();
			int index = 0;
			CityDictBean cdb = CityDictImpl.getInstance(this).getCityDictByCityId(checkCityId);
			if (cdb != null) {
				String provinceId = cdb.getPId();
				for (int i = 0; i < provinceList.size(); i++) {
					CityDictBean bean = provinceList.get(i);
					if (bean.getPId().equals(provinceId)) {
						index = i;
						break;
					}
				}
			}
			cityPageListAdapter = new CityPageListAdapter(this, provinceList, index);
			cityPageListView.setAdapter(cityPageListAdapter);
			cityPageListView.setSelection(index);
			cityList = new ArrayList<CityDictBean>();
			cityPageSecondListAdapter = new CityPageSecondListAdapter(this, cityList);
			cityPageSecondListView.setAdapter(cityPageSecondListAdapter);
			cityPageSecondListView.setOnItemClickListener(this);
			
			if(provinceList != null && provinceList.size()>0){
				String pName = provinceList.get(index).getPName();
				showSecondSupportQueryViolationList(pName);
			}
		}
	}
	
	
	private void initView() {
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		title_textView = (TextView) findViewById(R.id.title_textView);

		plateTip_layout = findViewById(R.id.plateTip_layout);
		tip_textView = (TextView) findViewById(R.id.tip_textView);

		cityPageSecondLayout = (LinearLayout) findViewById(R.id.citypage_second_listview_layout);
		cityPageListView = (ListView) findViewById(R.id.citypage_first_listview);
		cityPageSecondListView = (ListView) findViewById(R.id.citypage_second_listview);
		// Both lists report to this activity's onItemClick, which tells them apart by view id.
		cityPageListView.setOnItemClickListener(this);
		cityPageSecondListView.setOnItemClickListener(this);
	}
	
	/**
	 * 加载上牌限制规则城市Id数据
	 */
	private void loadGetCarLicenseLimitRuleData(){
		// Sends a GET with the car id, buy city id and client version; the reply is read as a JSON
		// array of city id strings.
		RESTHttp<JSONArray> serialHttp = new RESTHttp<JSONArray>(this, loadGetCarLicenseLimitRuleCallBack, JSONArray.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("CarId", buyCarId);
		values.put("CityId", buyCityId);
		values.put("ClientVer", Tool.getVersionCode());
		// 发送请求
		serialHttp.doSend(URLs.GetCarLicenseLimitRule_URL, values, RESTHttp.HttpMethod.GET, false);
	}
	
	/**
	 * 上牌限制规则城市Id请求回调
	 */
	private RESTCallBack<JSONArray> loadGetCarLicenseLimitRuleCallBack = new RESTCallBack<JSONArray>() {
		
		@Override
		public void onSuccess(JSONArray responseInfo) {
			// A null reply builds nothing, so the lists stay empty.
			if (responseInfo != null) {
				// A fresh set replaces any earlier one; if getString fails partway, the ids read
				// before the failure stay in the set.
				carLicenseLimitRuleSet = new HashSet<String>();
				try {
					for (int i = 0; i < responseInfo.length(); i++) {
						carLicenseLimitRuleSet.add(responseInfo.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.i("CityPageActivity", "@@ carLicenseLimitRuleSet=" + carLicenseLimitRuleSet);
				// The explanatory tip appears only when at least one city is restricted.
				if(carLicenseLimitRuleSet != null && !carLicenseLimitRuleSet.isEmpty()){
					String tip = "由于厂家销售区域限制，在"+buyCityName+"销售的"+buySerialName+"不能在虚线框城市上牌。如需在这些城市上牌，请点选后，按提示更换买车城市。";
					tip_textView.setText(tip);
					plateTip_layout.setVisibility(View.VISIBLE);
				} else {
					plateTip_layout.setVisibility(View.GONE);
				}
				
				//上牌城市
				provinceList = CityDictImpl.getInstance(CityPageActivity.this).getProvinceList();
				int index = 0;
				// Coming from the city-limit flow, the buy city's province is preselected instead
				// of the checked city's.
				String tempCityId = isFromCityLimit ? buyCityId : checkCityId;
				CityDictBean cdb = CityDictImpl.getInstance(CityPageActivity.this).getCityDictByCityId(tempCityId);
				if (cdb != null) {
					String provinceId = cdb.getPId();
					for (int i = 0; i < provinceList.size(); i++) {
						CityDictBean bean = provinceList.get(i);
						if (bean.getPId().equals(provinceId)) {
							index = i;
							break;
						}
					}
				}
				// Builds both lists exactly as the all-cities mode does, now that the restriction
				// set is known to the adapter.
				cityPageListAdapter = new CityPageListAdapter(CityPageActivity.this, provinceList, index);
				cityPageListView.setAdapter(cityPageListAdapter);
				cityPageListView.setSelection(index);
				cityList = new ArrayList<CityDictBean>();
				cityPageSecondListAdapter = new CityPageSecondListAdapter(CityPageActivity.this, cityList);
				cityPageSecondListView.setAdapter(cityPageSecondListAdapter);
				cityPageSecondListView.setOnItemClickListener(CityPageActivity.this);
				
				if(provinceList != null && provinceList.size()>0){
					String pid = provinceList.get(index).getPId();
					showSecondList(pid);
				}
			}
			
		}
		
		@Override
		public void onFailure(Exception error, String msg) {
			// Failures show the message as a toast; the progress dialog is closed separately in
			// onStopped.
			Logger.e("loadGetCarLicenseLimitRuleCallBack.onFailure", msg);
			PopupUtil.showToast(CityPageActivity.this, msg);
		}

		@Override
		public void onStopped() {
			//请求结束
			PopupUtil.dismissDialog(CityPageActivity.this, loadingDialog);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("loadGetCarLicenseLimitRuleCallBack.onResultError", errorMsg);
			PopupUtil.createAlertDialog(CityPageActivity.this, "", errorMsg, "好");
		}
		
	};
	
	/**
	 * Holds the row's views in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView cityTv;
		ImageView cityCheckImg;
	}
	
	/**
	 * Second-level city list; it reads the activity's type, checkCityId and carLicenseLimitRuleSet
	 * directly, so changing those and calling notifyDataSetChanged restyles the rows.
	 */
	private class CityPageSecondListAdapter extends BaseAdapter{

		private List<CityDictBean> cityList;
		private Context mContext;
		
		public CityPageSecondListAdapter(Context context, List<CityDictBean> cityList){
			this.mContext = context;
			this.cityList = cityList;
		}
		
		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public CityDictBean getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This new holder is discarded when a recycled view brings its own through getTag.
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(CityPageActivity.this);
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_citypage_second, null);
				
				holder.cityTv = (TextView) convertView.findViewById(R.id.citypage_second_tv);
				holder.cityCheckImg = (ImageView) convertView.findViewById(R.id.citypage_second_img);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String cid = cityList.get(position).getCityId();
			holder.cityTv.setText(cityList.get(position).getCityName());
			// The check mark shows only on the row whose id equals checkCityId; a null checkCityId
			// marks no row.
			if(cityList.get(position).getCityId().equals(checkCityId)){
				holder.cityCheckImg.setVisibility(View.VISIBLE);
			}else{
				holder.cityCheckImg.setVisibility(View.GONE);
			}
			
			
			// Both branches set background and colour because a recycled row may still carry the
			// style of a restricted city.
			if(type == CITYPAGE_TYPE_PLATE){
				if(carLicenseLimitRuleSet != null && carLicenseLimitRuleSet.contains(cid)){
					holder.cityTv.setBackgroundResource(R.drawable.dash_grey_shape);
					holder.cityTv.setTextColor(mContext.getResources().getColor(R.color.gray_c5d0e5));
				} else {
					holder.cityTv.setBackgroundResource(0);
					holder.cityTv.setTextColor(mContext.getResources().getColor(R.color.black));
				}
			}
			
			return convertView;
		}
		
		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
		 * change.
		 */
		public void setCityList(List<CityDictBean> cityList) {
			this.cityList = cityList;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (adapterView.getId()) {
		case R.id.citypage_first_listview:
			// Highlights the tapped province and reloads its cities by province id.
			if(type == CITYPAGE_TYPE_ALL || type == CITYPAGE_TYPE_PLATE){
				//选择购买城市/上牌城市
				if (cityPageListAdapter != null) {
					cityPageListAdapter.setSelectedPos(position);
				}
				String pid = cityPageListAdapter.getItem(position).getPId();
				showSecondList(pid);
			}
			else if(type == CITYPAGE_TYPE_VIOLATION){
				//查询违章城市
				if (cityPageListAdapter != null) {
					cityPageListAdapter.setSelectedPos(position);
				}
				String pName = cityPageListAdapter.getItem(position).getPName();
				showSecondSupportQueryViolationList(pName);
			}else if(type == CITYPAGE_TYPE_LOTTERY){
				// Lottery mode returns the tapped city's id as checkLotteryCityId and closes.
				Intent intent = new Intent();
				intent.putExtra("checkLotteryCityId", cityPageLotteryListAdapter.getItem(position).getCityId());
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;
		case R.id.citypage_second_listview:
			// cid and cname are final so the dialog listeners below can use them.
			final String cid = cityPageSecondListAdapter.getItem(position).getCityId();
			final String cname = cityPageSecondListAdapter.getItem(position).getCityName();
			// Returns checkCityId and checkCityName to the caller and closes.
			if(type == CITYPAGE_TYPE_ALL || type == CITYPAGE_TYPE_VIOLATION){
				//选择购车城市/违章查询城市
				
				Intent intent = new Intent();
				intent.putExtra("checkCityId", cid);
				intent.putExtra("checkCityName", cname);
				setResult(RESULT_OK, intent);
				finish();
			}
			else if(type == CITYPAGE_TYPE_PLATE){
				//选择上牌城市
				if(carLicenseLimitRuleSet != null && carLicenseLimitRuleSet.contains(cid)){
					//更换买车城市提示
					String tip = "由于厂家销售区域限制，在"+buyCityName+"销售的"+buySerialName+"不能在"+cname+"上牌。如需在"+cname+"上牌，请更换买车城市！";
					PopupUtil.createConfirmDialog(this, "提示", tip, "取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, "立即更换", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Passes the current ids and the chosen plate city on to
							// CityLimitActivity, then closes this page so it is not left on the
							// back stack.
							Intent intent = new Intent(CityPageActivity.this, CityLimitActivity.class);
							intent.putExtra("currCityId", currCityId);
							intent.putExtra("currPlateCityId", currPlateCityId);
							intent.putExtra("buyCityId", buyCityId);
							intent.putExtra("buyPlateCityId", cid);
							intent.putExtra("buyPlateCityName", cname);
							intent.putExtra("buyCarId", buyCarId);
							intent.putExtra("buySerialName", buySerialName);
							startActivity(intent);
							finish();
						}
					});
				} else {
					// An event is posted only if the buy city or the plate city differs from the
					// current ones; with buyCityId equal to currCityId and cid equal to
					// currPlateCityId the page just closes. The array order is buy id, buy name,
					// plate id, plate name.
					if(!buyCityId.equals(currCityId) || !cid.equals(currPlateCityId)){
						//购车城市Id、购车城市名称、上牌城市Id、上牌城市名称改变，发送EventBus通知
						String[] msg = new String[]{buyCityId,buyCityName, cid, cname};
						EventBus.getDefault().post(msg, "BuyCityAndPlateCityChange_Event");
					}
					finish();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 显示二级城市列表
	 * @param pid
	 */
	private void showSecondList(String pid){
		// Loads the province's cities, scrolls to the checked city (or the buy city in the
		// city-limit flow), or to row 0 when none matches, then refreshes the rows.
		cityList = CityDictImpl.getInstance(CityPageActivity.this).getCityDictByPId(pid);
		cityPageSecondListAdapter.setCityList(cityList);
		int index = 0;
		for (int i = 0; i < cityList.size(); i++) {
			String tempCityId = isFromCityLimit ? buyCityId : checkCityId;
			CityDictBean cityDictBean = cityList.get(i);
			if (tempCityId != null && tempCityId.equals(cityDictBean.getCityId())) {
				index = i;
				break;
			}
		}
		cityPageSecondListView.setSelection(index);
		cityPageSecondListAdapter.notifyDataSetChanged();
	}
	/**
	 * 显示二级城市列表
	 * @param pName
	 */
	private void showSecondSupportQueryViolationList(String pName){
		// Same as showSecondList, but the cities come from the violation-query source keyed by
		// province name.
		cityList = CityDictImpl.getInstance(CityPageActivity.this).getCityBySupportQueryViolation(pName);
		cityPageSecondListAdapter.setCityList(cityList);
		int index = 0;
		for (int i = 0; i < cityList.size(); i++) {
			String tempCityId = isFromCityLimit ? buyCityId : checkCityId;
			CityDictBean cityDictBean = cityList.get(i);
			if (tempCityId != null && tempCityId.equals(cityDictBean.getCityId())) {
				index = i;
				break;
			}
		}
		cityPageSecondListView.setSelection(index);
		cityPageSecondListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Closes without setResult, so the caller receives RESULT_CANCELED.
			finish();
			break;

		default:
			break;
		}
	}


	@Override
	public void setPageInfo() {
		// Records the car, buy city, stored user id and the page type as a string on the inherited
		// page bean.
		mPageBean.setCarId(buyCarId);
		mPageBean.setCityId(buyCityId);
		mPageBean.setUserId(PreferenceTool.get("UserId"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(type));
		mPageBean.setMap(map);
	}

}
