/*
 * Lets the user pick a city from a locally stored list, from the city found by device location, or
 * from a web page, and saves the pick to preferences. onCreate loads the cities through
 * getCityDataFromSql, which fills the list adapter and the letter indexer. If any cities exist,
 * onCreate then registers MyLocationListener and starts location, and handler messages retry
 * location after 2 s and reset the header after 10 s. The choice paths store CITY_ID, CITY_NAME
 * and isChoseCity, post "cityChange_Event", may start MainActivity with CLEAR_TOP|SINGLE_TOP, and
 * then finish. They share CityBeanList, currentCityId/currentCityName, islocEd,
 * locCityId/locCityName and location.
 */
package com.mivanix.maiche.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.impl.CityLocationImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.SideBar;
import com.poplar.fancyindexer.ui.FancyIndexer;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * As a BaseActivity subclass it must provide setPageInfo, which is left empty here.
 */
public class CityChooseActivity extends BaseActivity {
	/**
	 * Comes from impl.getCityList() and is replaced on every reload. Null or empty means no
	 * adapter is created and location is not started from onCreate.
	 */
	private List<CityBean> CityBeanList;
	private SideBar sidebar;
	private ListView cityList;
	private MyAdapter adapter;
	private TextView dialog;
	private TextView positionActionTv;
	private TextView ccPosition;
	private ProgressBar pbTitle;
	private TextView choose_textView;
	private RESTHttp<CityBean> serialHttp;

	// 定位监听
	private MyLocationListener myLocationListener = new MyLocationListener();
	/**
	 * Becomes true once a valid fix yields a non-empty city name, whether or not that city is in
	 * the list. From then on a header tap selects the city instead of retrying location.
	 */
	private boolean islocEd = false;

	private BDLocation location;// 用于上传用户定位数据

	/**
	 * Set only when the located name matches a list entry, and read by the header click when
	 * islocEd is true.
	 */
	private String locCityId, locCityName;

	/**
	 * Overrides dispatchMessage, so both message codes are handled here directly. Code 1 puts back
	 * the retry prompt if no location arrived in time. Code 2 asks LocationTool for one more fix.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				if (!islocEd) {
					positionActionTv.setText(R.string.cc_position_act);
				}
			} else if (msg.what == 2) {
				LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();
			}
		}
	};

	// 保存选中的城市信息
	private String currentCityId;
	private String currentCityName;
	// 当关闭页面时 是否显示其他页面
	private Boolean closeIsShowAcitivty;

	// 控制是否为创意引导跳入
	private boolean isOpenFromLead;
	private CityLocationImpl impl;
	private ImageView fancyIndexer_Back;
	private FancyIndexer mFancyIndexer;
	private ImageView cc_close_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);

		// Registration is needed for onCityDataChange to receive "HMC_CityDataChange_Event".
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		// Stores the current version code under "isFirst_v201" only when it differs from the
		// stored value, so the commit happens at most once per version.
		String versionCode = AppUtils.getVersionCode(this);
		if (!TextUtils.equals(versionCode, PreferenceTool.get("isFirst_v201"))) {
			PreferenceTool.put("isFirst_v201", versionCode);
			PreferenceTool.commit();
		}

		impl = CityLocationImpl.getInstance(this);

		// The stored city seeds currentCityId/currentCityName, which onStop writes back. It may be
		// empty on a first run.
		currentCityId = PreferenceTool.get("CITY_ID");
		currentCityName = PreferenceTool.get("CITY_NAME");
		closeIsShowAcitivty = getIntent().getBooleanExtra("isShowOther", true);
		isOpenFromLead = getIntent().getBooleanExtra("isOpenFromLead", false);

		// initViews must run before onTouch, because onTouch attaches listeners to views that
		// initViews looks up. isOpenFromLead must already be read, since initViews uses it to
		// choose which close control is visible.
		initViews();
		onTouch();
		if (closeIsShowAcitivty) {
			if (TextUtils.isEmpty(currentCityId)) {
			}
			((TextView) findViewById(R.id.cityChoose_tv)).setText(R.string.selectcity);
		} else {
			((TextView) findViewById(R.id.cityChoose_tv)).setText(R.string.cc_title);
		}

		positionActionTv.setText("定位中，请稍等···");
		// This needs cityList and mFancyIndexer, which initViews sets.
		getCityDataFromSql();

		// With no cities, location is not started here. onCityDataChange starts it once the city
		// data event arrives.
		if (CityBeanList != null && CityBeanList.size() > 0) {
			LocationTool.getInstantce(MaiCheApplication.mApp).addLocationListener(myLocationListener);
			LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();
			// Message 2 repeats the location request after 2000 ms. Message 1 after 10000 ms shows
			// the retry prompt unless islocEd has become true by then.
			handler.sendEmptyMessageDelayed(2, 2000);
			handler.sendEmptyMessageDelayed(1, 10000);
		}
	}

	private void initViews() {
		cc_close_img = (ImageView) findViewById(R.id.cc_close_img);
		cityList = (ListView) findViewById(R.id.cityList);
		pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
		choose_textView = (TextView) findViewById(R.id.choose_textView);

		if (isOpenFromLead) {
			cc_close_img.setVisibility(View.GONE);
			choose_textView.setVisibility(View.VISIBLE);
		} else {
			cc_close_img.setVisibility(View.VISIBLE);
			choose_textView.setVisibility(View.GONE);
		}

		// This header holds the located-city row, so list positions for cities are shifted by
		// getHeaderViewsCount().
		View cityheader = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.city_choose_header, null);
		cityList.addHeaderView(cityheader);
		ccPosition = (TextView) cityheader.findViewById(R.id.cc_position);
		positionActionTv = (TextView) cityheader.findViewById(R.id.positionActionTv);

		fancyIndexer_Back = (ImageView) findViewById(R.id.fancyIndexer_Back);
		mFancyIndexer = (FancyIndexer) findViewById(R.id.bar);
		mFancyIndexer.setFancyIndexerDraw(new FancyIndexer.onFancyIndexerDraw() {

			@Override
			public void onFancyIndexerDraw(int onY, int onH) {
				try {
					RelativeLayout.LayoutParams relLayoutParams =
							(RelativeLayout.LayoutParams) fancyIndexer_Back.getLayoutParams();
					// The strip's bottom is top + height = onY + onH + 29 + 50dp, so it extends 29
					// px past each end of the drawn letter range. For example, onY 100 and onH 400
					// at 2 px per dp gives topMargin 171 and height 458.
					relLayoutParams.topMargin = onY - 29
							+ DeviceUtil.dip2px(CityChooseActivity.this, 50);
					relLayoutParams.height = onH + 58;
					fancyIndexer_Back.setLayoutParams(relLayoutParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mFancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
			@Override
			public void onTouchLetterChanged(String letter) {
				if (adapter != null && !adapter.isEmpty() && cityList != null) {
					// 该字母首次出现的位置
					try {
						// "定" is the entry getCityDataFromSql adds for the header, and it scrolls
						// to position 0.
						if (TextUtils.equals(letter, "定")) {
							cityList.setSelection(0);
						} else {
							// A linear scan finds the first city whose upper-cased EName starts
							// with the letter. For example, with one header and the first "B" city
							// at index 3, the selection is 4. If no city matches, the list stays
							// where it is.
							for (int i = 0; i < CityBeanList.size(); i++) {
								if (CityBeanList.get(i).getEName()
										.toUpperCase().startsWith(letter)) {

									cityList.setSelection(cityList
											.getHeaderViewsCount() + i);
									break;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		// The footer opens a web page whose URL comes from config key "H5URL_Cityinter", with a
		// built-in fallback. Request code 1000 is what onActivityResult checks.
		View footerView = getLayoutInflater().inflate(
				R.layout.cc_listview_other, null);
		TextView mTextView = (TextView) footerView.findViewById(R.id.city_tv);
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CityChooseActivity.this,
						WebViewActivity.class);
				intent.putExtra("titleText", getResources().getString(
						R.string.othercity));
				String url = ConfigUtil.getConfig(MaiCheApplication.mApp,
						"H5URL_Cityinter",
						"https://m.city-portal.example/cityinterh5",
						OrderImpl.getInstance(CityChooseActivity.this)
								.getConfigDao());
				intent.putExtra("url", url);
				intent.putExtra("isSelectCity", true);
				startActivityForResult(intent, 1000);
			}
		});
		cityList.addFooterView(footerView);
	}

	private void onTouch() {

		// Shared by both close controls. It checks the stored CITY_ID, not currentCityId, so
		// closing is refused until a city has been saved.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tool.isFastDoubleClick filters rapid repeat taps, here and in the row and header
				// handlers.
				if (!Tool.isFastDoubleClick()) {
					String cityId = PreferenceTool.get("CITY_ID");
					if (TextUtils.isEmpty(cityId)) {
						Dialog dialog = new AlertDialog.Builder(
								CityChooseActivity.this)
								.setTitle(null)
								.setMessage("请选择一个城市")
								.setPositiveButton("好",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						dialog.show();
					} else {
						if (closeIsShowAcitivty) {
							Intent intent = new Intent(CityChooseActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
						finish();
					}
				}

			}
		};
		cc_close_img.setOnClickListener(listener);
		choose_textView.setOnClickListener(listener);

		// Before a fix, a tap restarts location, but only if cities are loaded. After a matched
		// fix, a tap selects locCityId. After an unmatched fix, the location callback makes this
		// view unclickable.
		positionActionTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!islocEd) {
					positionActionTv.setText("定位中，请稍等···");
					if (CityBeanList != null && CityBeanList.size() > 0) {
						LocationTool.getInstantce(MaiCheApplication.mApp)
								.addLocationListener(myLocationListener);
						// 开始定位
						LocationTool.getInstantce(MaiCheApplication.mApp)
								.getLocation();
					}
				} else {
					// Unlike gotoSelectedCity, this path writes and posts the event even when the
					// stored city is unchanged, and it does not upload the location.
					currentCityId = locCityId;
					currentCityName = locCityName;
					PreferenceTool.put("CITY_ID", locCityId);
					PreferenceTool.put("CITY_NAME", locCityName);
					PreferenceTool.put("isChoseCity", true);
					PreferenceTool.commit();
					EventBus.getDefault().post(currentCityId, "cityChange_Event");

					if (closeIsShowAcitivty) {
						Intent intent = new Intent(CityChooseActivity.this,
								MainActivity.class);
						intent.putExtra("cityCode", currentCityId);
						intent.putExtra("cityName", currentCityName);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					finish();
				}
			}
		});
	}

	/**
	 * 城市信息更新事件
	 */
	@SuppressWarnings("unused")
	@Subscriber(tag = "HMC_CityDataChange_Event")
	private void onCityDataChange(String event) {
		// Reloads the list and restarts location. Only the 10 s reset is scheduled here, and it
		// does nothing if islocEd is already true.
		getCityDataFromSql();
		LocationTool.getInstantce(MaiCheApplication.mApp).addLocationListener(myLocationListener);
		LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();
		handler.sendEmptyMessageDelayed(1, 10000);
	}

	private void getCityDataFromSql() {
		// A fresh MyAdapter is set on every non-empty load, so the list rebinds to the new
		// CityBeanList.
		CityBeanList = impl.getCityList();
		if (CityBeanList != null && CityBeanList.size() > 0) {
			adapter = new MyAdapter();
			cityList.setAdapter(adapter);
			Map<String, List<CityBean>> datas = new LinkedHashMap<String, List<CityBean>>();
			try {
				Set<String> set = new HashSet<String>();
				String titlename = "-1";
				for (int i = 0; i < CityBeanList.size(); i++) {
					// The upper-cased first character of each EName goes into a set, which removes
					// duplicate letters. An empty EName throws in substring, and the catch below
					// then leaves the indexer as it was.
					String tempEname = CityBeanList.get(i).getEName().toUpperCase();
					set.add(tempEname.substring(0, 1));
					String tempname = tempEname.substring(0, 1);
					if (titlename.equals(tempname)) {
						datas.get(titlename).add(CityBeanList.get(i));
					} else {
						titlename = tempname;
						List<CityBean> templist = new ArrayList<>();
						templist.add(CityBeanList.get(i));
						datas.put(titlename, templist);
					}
				}
				List<String> listNoRepeat = new ArrayList<String>();
				// "定" gives the indexer an entry for the header row, and onTouchLetterChanged maps
				// it to position 0.
				listNoRepeat.add("定");
				listNoRepeat.addAll(set);
				String[] results = listNoRepeat.toArray(new String[listNoRepeat
						.size()]);
				// 排序
				Comparator cmp = Collator.getInstance(Locale.CHINA);
				Arrays.sort(results, cmp);

				if (results != null && results.length != 0) {
					if (mFancyIndexer != null) {
						mFancyIndexer.resetConstChar(results);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// On an empty list no adapter is created here. Instead the app config is refreshed
			// through the order config DAO.
			ConfigUtil
					.updateConfig(
							MaiCheApplication.mApp,
							OrderImpl.getInstance(MaiCheApplication.mApp)
									.getConfigDao());
		}

	}

	@Override
	protected void onStop() {
		// Writes currentCityId/currentCityName back when they differ from the stored values or
		// isChoseCity is false. Merely stopping the page therefore records isChoseCity as true. No
		// change event is posted here.
		if (!TextUtils.equals(PreferenceTool.get("CITY_ID"), currentCityId)
				|| !TextUtils.equals(PreferenceTool.get("CITY_NAME"),
				currentCityName)
				|| !PreferenceTool.get("isChoseCity", false)) {
			PreferenceTool.put("CITY_ID", currentCityId);
			PreferenceTool.put("CITY_NAME", currentCityName);
			PreferenceTool.put("isChoseCity", true);
			PreferenceTool.commit();
		}
		super.onStop();
	}

	/**
	 * 定位监听
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Fixes that LocationTool rejects are ignored, and the listener stays registered, so
			// the delayed retry can still deliver one.
			if (LocationTool.isLocationEnable(location)) {
				// Kept so that gotoSelectedCity can upload this fix instead of the
				// application-level fallback.
				CityChooseActivity.this.location = location;
				LocationTool.saveLnglat(location);
				// After the first valid fix, the listener is removed and location stops. Further
				// fixes need a header tap or the city data event to register again.
				LocationTool
						.getInstantce(MaiCheApplication.mApp)
						.removeLocationListener(
								CityChooseActivity.this.myLocationListener);
				LocationTool.getInstantce(MaiCheApplication.mApp).stop();

				Logger.i("MyLocationListener", "location  --> getAddrStr \t\t\t= "
						+ location.getAddrStr());
				Logger.i("MyLocationListener", "location  --> getCity \t\t\t\t= "
						+ location.getCity());
				Logger.i("MyLocationListener", "location  --> getCoorType \t\t\t= "
						+ location.getCoorType());
				Logger.i("MyLocationListener", "location  --> getLatitude \t\t\t= "
						+ location.getLatitude());
				Logger.i("MyLocationListener", "location  --> getLongitude \t\t\t= "
						+ location.getLongitude());

				Logger.i("MyLocationListener",
						"location  --> getAddress.address \t= "
								+ location.getAddress().address);
				Logger.i("MyLocationListener", "location  --> getAddress.city\t \t= "
						+ location.getAddress().city);
				Logger.i("MyLocationListener",
						"location  --> getAddress.cityCode\t= "
								+ location.getAddress().cityCode);
				Logger.i("MyLocationListener",
						"location  --> getAddress.country\t= "
								+ location.getAddress().country);
				Logger.i("MyLocationListener",
						"location  --> getAddress.countryCode= "
								+ location.getAddress().countryCode);
				Logger.i("MyLocationListener",
						"location  --> getAddress.district\t= "
								+ location.getAddress().district);
				Logger.i("MyLocationListener",
						"location  --> getAddress.province\t= "
								+ location.getAddress().province);
				Logger.i("MyLocationListener",
						"location  --> getAddress.street\t\t= "
								+ location.getAddress().street);
				Logger.i("MyLocationListener",
						"location  --> getAddress.streetNumber= "
								+ location.getAddress().streetNumber);

				// A null city becomes "". A trailing "市" is stripped so the name can match list
				// names that lack it.
				String cityName = location.getCity();
				try {
					if (cityName == null) {
						cityName = "";
					} else {
						cityName = cityName.replace("市", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty name shows a failure alert, resets the header prompt and leaves islocEd
				// false.
				if (TextUtils.isEmpty(cityName)) {
					PopupUtil.createAlertDialog(CityChooseActivity.this, "",
							"定位当前位置失败，请重试！", "手动选择城市");
					positionActionTv.setText(R.string.cc_position_act);
				} else {
					String cCityId = "";
					String cCityName = "";
					if (CityBeanList != null) {
						for (CityBean city : CityBeanList) {
							// Matching is by substring: it checks whether the located name
							// contains a list name. The loop does not break, so when several list
							// names match, the last one in list order wins.
							if (cityName.indexOf(city.getCityName()) != -1) {
								cCityId = city.getCityId();
								cCityName = city.getCityName();
							}
						}
					}
					// With no cities loaded, a valid fix changes no state.
					if(CityBeanList!=null && !CityBeanList.isEmpty()) {
						if (!TextUtils.isEmpty(cCityId)) {
							locCityId = cCityId;
							locCityName = cCityName;

							islocEd = true;
							positionActionTv.setText(cityName);
							positionActionTv.setTextColor(getResources().getColor(R.color.black));
							positionActionTv.setClickable(true);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// The location is uploaded only when the city is served. The header
							// turns black and clickable.
							Tool.uploadUserLocation(location);
						} else {
							// An unmatched city is still marked located. The header shows it
							// greyed and unclickable, so a tap cannot select an empty locCityId.
							islocEd = true;
							positionActionTv.setText(cityName + "(暂未开通)");
							positionActionTv.setTextColor(getResources().getColor(R.color.greyFont));
							positionActionTv.setClickable(false);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// 尚未推荐过城市时，按定位城市请求推荐城市
							boolean isChoseCity = PreferenceTool.get("is_first_choose_city", false);
							if (!isChoseCity) {
								getCityRecommendByLocation(cityName);
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Reads the outer CityBeanList on each call, so notifyDataSetChanged reflects reloads. It is
	 * created only when that list is non-empty. getItem returns the position, not the bean.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CityBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			Item item;
			// On first inflation the divider's layout margins are saved, so a recycled row can get
			// them back after serving as the last row, where they are zeroed.
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.cc_listview, null);
				item = new Item();
				item.lineView = convertView.findViewById(R.id.line);
				LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) item.lineView
						.getLayoutParams();
				item.lineMargins = new int[] {lineParams.leftMargin, lineParams.topMargin,
						lineParams.rightMargin, lineParams.bottomMargin};
				item.mTextView = (TextView) convertView
						.findViewById(R.id.city_tv);
				item.coItemRB = (RadioButton) convertView
						.findViewById(R.id.coItemRB);
				item.cityLayout = (RelativeLayout) convertView
						.findViewById(R.id.cityLayout);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}

			// Only the last city row gets a divider with no margins. Every other row has its saved
			// margins restored.
			if (position == getCount() - 1) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.lineView
						.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				item.lineView.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.lineView
						.getLayoutParams();
				params.setMargins(item.lineMargins[0], item.lineMargins[1],
						item.lineMargins[2], item.lineMargins[3]);
				item.lineView.setLayoutParams(params);
			}
			CityBean bean = CityBeanList.get(position);
			item.mTextView.setText(bean.getCityName());

			// The check mark follows the stored CITY_ID, not currentCityId, so it changes only
			// once a pick is saved.
			String cityId = PreferenceTool.get("CITY_ID");
			if (TextUtils.equals(bean.getCityId(), cityId)) {
				item.coItemRB.setChecked(true);
			} else {
				item.coItemRB.setChecked(false);
			}
			// A new listener is attached on every bind so that it captures this row's position.
			item.cityLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!Tool.isFastDoubleClick()) {
						currentCityId = CityBeanList.get(position).getCityId();
						currentCityName = CityBeanList.get(position)
								.getCityName();

						// gotoSelectedCity saves the choice and finishes when the id and name are
						// non-empty. The refresh that follows updates the check marks in the
						// meantime.
						gotoSelectedCity(currentCityId, currentCityName);

						adapter.notifyDataSetChanged();
					}

				}
			});

			return convertView;
		}

		class Item {
			TextView mTextView;
			RadioButton coItemRB;
			View lineView;
			int[] lineMargins;
			RelativeLayout cityLayout;
		}

	}

	/**
	 * Handles only code 1000 with RESULT_OK, from the footer's web page, and expects extras
	 * "cityCode" and "cityName" in data. Unlike gotoSelectedCity, it has no empty check and no
	 * location upload. It returns the same data as its own result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1000)
		{
			currentCityId = data.getStringExtra("cityCode");
			currentCityName = data.getStringExtra("cityName");
			if (!TextUtils.equals(PreferenceTool.get("CITY_ID"), currentCityId)
					|| !TextUtils.equals(PreferenceTool.get("CITY_NAME"),
					currentCityName)
					|| !PreferenceTool.get("isChoseCity", false)) {
				PreferenceTool.put("CITY_ID", currentCityId);
				PreferenceTool.put("CITY_NAME", currentCityName);
				PreferenceTool.put("isChoseCity", true);
				PreferenceTool.commit();
				// The event is posted only when something stored actually changed.
				EventBus.getDefault().post(currentCityId, "cityChange_Event");
			}
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("cityCode", currentCityId);
			intent.putExtra("cityName", currentCityName);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (closeIsShowAcitivty) {
				startActivity(intent);
			}
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering, removing the listener, stopping location and clearing pending messages 1
		// and 2 keep callbacks from touching this finished page.
		EventBus.getDefault().unregister(this);

		LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
		LocationTool.getInstantce(MaiCheApplication.mApp).stop();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticalCollection.onActivityStart(this,
				this.getClass().getName());
	}

	@Override
	public void setPageInfo() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super finishes the page first. MainActivity is started only when currentCityId is
		// non-empty, which differs from the close button's check of the stored preference.
		if (closeIsShowAcitivty && !TextUtils.isEmpty(currentCityId)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticalCollection.onActivityEnd(this,
				this.getClass().getName());
	}

	/**
	 * 通过当前城市获取推荐城市id调用接口
	 *
	 * @param cityName 当前城市名称
	 */
	private void getCityRecommendByLocation(String cityName) {
		// POSTs the located name and client version. The response arrives in
		// getCityRecommendCallBack.
		RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this,
				getCityRecommendCallBack, JSONObject.class);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("CityName", cityName);
		params.put("ClientVer", Tool.getVersionCode());
		http.doSend(URLs.PostCityRecommendByLoc_URL, params, RESTHttp.HttpMethod.POST,
				false);
	}

	/**
	 * Expects a "City" object holding "CityId" and "CityName". If "City" is present, the dialog is
	 * shown even when either field is missing. gotoSelectedCity then ignores the empty values.
	 */
	private RESTCallBack<JSONObject> getCityRecommendCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject responseInfo) {
			if (responseInfo != null) {
				try {
					String suggestCityId = null;
					String suggestCityName = null;
					if (responseInfo.has("City")) {
						JSONObject cityInfo = responseInfo.optJSONObject("City");
						if (cityInfo.has("CityId")) {
							suggestCityId = cityInfo.optString("CityId");
						}
						if (cityInfo.has("CityName")) {
							suggestCityName = cityInfo.optString("CityName");
						}
						suggestCityChooseDialog(suggestCityId, suggestCityName);
					}
					// The flag is set whether or not "City" was present, but it is skipped if an
					// exception occurs earlier, for example when "City" is not an object and
					// optJSONObject returns null.
					PreferenceTool.put("is_first_choose_city", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.d("Error ", error + msg);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			// The server message is shown with the error code appended to it.
			Toast.makeText(CityChooseActivity.this, errorMsg + errorCode, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 定位城市未开通时，弹出推荐城市对话框
	 */
	private void suggestCityChooseDialog(final String suggestCityId, final String suggestCityName) {

		// The cancel button only closes the dialog. The confirm button switches to the suggested
		// city and logs a "selectcity" click event.
		PopupUtil.createConfirmDialog(this,
				getString(R.string.alipay_confirm_title),
				String.format(getString(R.string.suggest_city), suggestCityName),
				getString(R.string.alipay_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.cancel();
							dialog.dismiss();
						}
					}
				}, getString(R.string.change_city_right_now), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoSelectedCity(suggestCityId, suggestCityName);
						StatisticalCollection.onEvent(CityChooseActivity.this,
								"selectcity", null, CalnenixDC.WTEventType.Click, "CityChooseActivity");
						dialog.dismiss();
						dialog.cancel();
					}
				}, true);

	}

	/**
	 * Does nothing if the id or name is empty. Otherwise it writes and posts the event only on a
	 * change, or when isChoseCity is false. It uploads the stored fix, or the application-level
	 * location if no fix was taken, then finishes.
	 */
	private void gotoSelectedCity(String cityId, String cityName) {
		if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityName)) {
			if (!TextUtils.equals(PreferenceTool.get("CITY_ID"), cityId)
					|| !TextUtils.equals(PreferenceTool.get("CITY_NAME"), cityName)
					|| !PreferenceTool.get("isChoseCity", false)) {
				PreferenceTool.put("CITY_ID", cityId);
				PreferenceTool.put("CITY_NAME", cityName);
				PreferenceTool.put("isChoseCity", true);
				PreferenceTool.commit();
				EventBus.getDefault().post(cityId, "cityChange_Event");
			}
			if (location != null) {
				Tool.uploadUserLocation(location);
			} else {
				Tool.uploadUserLocation(MaiCheApplication.mApp);
			}

			if (closeIsShowAcitivty) {
				Intent intent = new Intent(CityChooseActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		}
	}
}
