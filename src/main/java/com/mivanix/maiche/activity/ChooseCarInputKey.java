/*
 * Search screen for picking a car series by keyword within the city passed in the "cityId" extra.
 * onCreate builds the views, fills the search history and the top hot keywords from local storage,
 * then requests fresh keywords from the server; a successful response replaces the stored keywords
 * and redraws the hot list. Each text change posts message 0 to mhander, which switches to the
 * result state and runs a local keyword lookup. Picking a result, history entry or hot keyword
 * opens NewCarDetailActivity (only when a network is connected) and records the pick in search
 * history, after which reSetHisList rebuilds the history views. setChooseCarUIState toggles
 * between the hot/history panel and the result list.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.activity.SubscribeFinishEvent;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.KeywordsResultAdapter;
import com.mivanix.maiche.bean.ChooseCarKeywordsBean;
import com.mivanix.maiche.bean.ChooseCarKeywordsCallBackBeanInfo;
import com.mivanix.maiche.bean.SearchHisBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.utils.RESTCallBackEx;
import com.mivanix.maiche.utils.RESTHttpEx;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.utils.UpdateChooseCar;
import com.mivanix.maiche.utils.UpdateChooseCar.OnLoadDataDone;
import com.mivanix.maiche.view.HotKeyContainer;
import com.mivanix.maiche.view.ItemHotKeyWords;
import com.mivanix.maiche.view.ItemHotKeyWords.OnClickHotBrandListener;
import com.mivanix.maiche.view.ItemSearchHis;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选车输入关键字界面
 * 
 */
public class ChooseCarInputKey extends BaseActivity implements OnClickListener,SubscribeFinishEvent {

	private ImageView cancelBtn, btn_delete;
	private RelativeLayout input_container;
	private HotKeyContainer recommend_container;
	private TextView txt_hot, tx_clearhistory,txt_key;
	private LinearLayout his_container;
	private EditText ed_serchkey;
	private ListView l_result_1; // 搜索出来的数据列表
	private LinearLayout img_result_none; // 列表为空填充的图片
	private LinearLayout hislist; // 历史记录列表
	private ScrollView main_panel;
	private KeywordsResultAdapter m_keywordsResultAdapter;
	/**
	 * Hot keywords for cityId as read from local storage, refilled each time the hot list is
	 * redrawn.
	 */
	private List<ChooseCarKeywordsBean> ChooseHotCarKeywordsBeanList;
	private List<ChooseCarKeywordsBean> ChooseCarResultKeywordsBeanList;
	/**
	 * City id from the launching intent; it scopes every local keyword query and is sent with the
	 * remote keyword request.
	 */
	private String cityId;
	private CarBasicImpl carBasicImpl;
	/**
	 * Current screen mode as a bit set of the two flags below, written only by
	 * setChooseCarUIState.
	 */
	public int state;
	/**
	 * Bit flags tested with a mask in setChooseCarUIState: 0x02 selects the result list and 0x04
	 * the empty-input panel with hot keywords and history.
	 */
	public final int INPUT_KEY_CHOOSE_CAR_RESULT = 0x02;
	public final int INPUT_KEY_CHOOSE_CAR_EMPTY = 0x04;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecar_inputkey);
		carBasicImpl = CarBasicImpl.getInstance(this);
		cityId = getIntent().getStringExtra("cityId");
		m_keywordsResultAdapter = new KeywordsResultAdapter(this);

		// initViews must run first, because reSetHisList and the hot-list loader write into views
		// it looks up; the remote request is last, so locally stored keywords show while it is in
		// flight.
		initViews();
		reSetHisList();
		loadLocalHotCarKeywordsBranData();
		loadRemoteKeywords();
	}

	/**
	 * 加载搜索热招
	 */
	private void loadRemoteKeywords() {

		// 从网络取缓存数据
		RESTHttpEx<ChooseCarKeywordsCallBackBeanInfo> httpChooseCarKeywords = new RESTHttpEx<ChooseCarKeywordsCallBackBeanInfo>(ChooseCarInputKey.this, httpChooseCarKeywordsCallBack, cityId);
		// A LinkedHashMap keeps the parameters in insertion order (cityId, then clientVersion)
		// when the GET request is built.
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("cityId", cityId);
		values.put("clientVersion", Tool.getVersionCode());
		httpChooseCarKeywords.doSend(URLs.GetKeywords_URL, values, RESTHttp.HttpMethod.GET, false);
	}

	/**
	 * Rebuilds the history views from scratch using the ten entries carBasicImpl returns, and
	 * shows the history block only when at least one entry exists; it does nothing while hislist
	 * is still null, before initViews has assigned it.
	 */
	private void reSetHisList() {
		if (hislist != null) {

			hislist.removeAllViews();
			List<SearchHisBean> list = carBasicImpl.getSearchHisBeansTop10();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					ItemSearchHis item = new ItemSearchHis(ChooseCarInputKey.this);
					item.setItemSearchHis(list.get(i), onClickItemSearchListener);
					// Touching a history row hides the soft keyboard; getCurrentFocus can return
					// null, which the catch absorbs.
					item.setItemOnItemTouchListener(new ItemSearchHis.OnItemTouchListener() {
						@Override
						public void OnItemTouch() {
							try {
								InputMethodManager imm = (InputMethodManager) ChooseCarInputKey.this.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(ChooseCarInputKey.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					hislist.addView(item);
				}

				his_container.setVisibility(View.VISIBLE);
			} else {
				his_container.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Passes null to UpdateChooseCar's keyword-loaded callback setter before the activity is
		// torn down, so no callback there points at this screen.
		UpdateChooseCar.setloadingChooseCarKeywordsDoneCallBack(null);
		super.onDestroy();
	}

	/**
	 * Looks up every view and wires the listeners, then ends in the empty-input state; hislist and
	 * his_container are assigned before that final call because it reaches reSetHisList.
	 */
	private void initViews() {
		txt_key=(TextView)findViewById(R.id.txt_key);
		cancelBtn = (ImageView) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		btn_delete = (ImageView) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		btn_delete.setVisibility(View.INVISIBLE);
		input_container = (RelativeLayout) findViewById(R.id.input_container);
		ed_serchkey = (EditText) findViewById(R.id.ed_serchkey);
		recommend_container = (HotKeyContainer) findViewById(R.id.recommend_container);
		l_result_1 = (ListView) findViewById(R.id.l_result_1);
		img_result_none = (LinearLayout) findViewById(R.id.img_result_none);
		img_result_none.setVisibility(View.GONE);
		txt_hot = (TextView) findViewById(R.id.txt_hot);
		tx_clearhistory = (TextView) findViewById(R.id.tx_clearhistory);
		tx_clearhistory.setCompoundDrawablePadding(12);
		main_panel = (ScrollView) findViewById(R.id.main_panel);

		/**
		 * 点击热门车系隐藏输入法
		 */
		main_panel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard on any touch of the scroll panel; a null current focus
				// throws NullPointerException, which is caught here.
				try {
					InputMethodManager imm = (InputMethodManager) ChooseCarInputKey.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ChooseCarInputKey.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}
				// Returning false leaves the touch unconsumed, so the panel still scrolls and its
				// children still get clicks.
				return false;
			}
		});

		/**
		 * 点击中间区域隐藏输入法
		 */
		input_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					InputMethodManager imm = (InputMethodManager) ChooseCarInputKey.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ChooseCarInputKey.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});

		ed_serchkey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Drops any search message still queued, so quick typing leaves at most one
				// pending lookup, which reads the text as it stands when it runs.
				mhander.removeMessages(0);
				// Empty input returns to the hot/history panel and hides the delete button and the
				// no-result placeholder; no lookup is queued.
				if (ed_serchkey.getText().toString().equals("")) {
					setChooseCarUIState(INPUT_KEY_CHOOSE_CAR_EMPTY);
					btn_delete.setVisibility(View.INVISIBLE);
					img_result_none.setVisibility(View.GONE);
					txt_hot.setVisibility(View.VISIBLE);
					main_panel.setVisibility(View.VISIBLE);
				} else {
					btn_delete.setVisibility(View.VISIBLE);
					// The lookup runs on a later pass of the main looper through mhander, not
					// inside this text callback.
					mhander.sendEmptyMessage(0);
				}
			}
		});
		// Focus starts in the search box so typing can begin at once.
		ed_serchkey.setFocusableInTouchMode(true);
		ed_serchkey.requestFocus();

		l_result_1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					InputMethodManager imm = (InputMethodManager) ChooseCarInputKey.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ChooseCarInputKey.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});

		// The list is kept unfocusable so the search box keeps focus while results show.
		l_result_1.setFocusable(false);
		l_result_1.setAdapter(m_keywordsResultAdapter);
		l_result_1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter item is the ChooseCarKeywordsBean whose id and display text are
				// passed to the detail screen and stored in history.
				final ChooseCarKeywordsBean bean = (ChooseCarKeywordsBean) parent.getItemAtPosition(position);
				try {
					// With no network the tap does nothing: nothing is logged, opened or saved.
					if (NetworkUtil.isNetworkConnected(ChooseCarInputKey.this)) {
						StatisticalCollection.onEvent(ChooseCarInputKey.this, "SearchResult-click-select", null, CalnenixDC.WTEventType.Click, "ChooseCarInputKey");

						Intent intent = new Intent(ChooseCarInputKey.this, NewCarDetailActivity.class);
						intent.putExtra("serialId", bean.getId());
						intent.putExtra("serialName", bean.getShow());
						intent.putExtra("fromChooseCar", true);
						ChooseCarInputKey.this.startActivity(intent);
						// The update time is the current epoch milliseconds as a string; the
						// history is then rebuilt from what carBasicImpl returns, so this pick
						// appears there.
						if (carBasicImpl != null) {
							SearchHisBean searchHisBean = new SearchHisBean();
							searchHisBean.setUpdateTime(System.currentTimeMillis() + "");
							searchHisBean.setShowName(bean.getShow());
							searchHisBean.setId(bean.getId());
							carBasicImpl.saveSearchHisBean(searchHisBean);
						}

						reSetHisList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		hislist = (LinearLayout) findViewById(R.id.hislist);
		// Clears anything the layout may hold before reSetHisList fills the list.
		hislist.removeAllViews();
		his_container = (LinearLayout) findViewById(R.id.his_container);

		hislist.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					InputMethodManager imm = (InputMethodManager) ChooseCarInputKey.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ChooseCarInputKey.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});

		his_container.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					InputMethodManager imm = (InputMethodManager) ChooseCarInputKey.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ChooseCarInputKey.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});

		tx_clearhistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Clears the views and the stored history together, so the history stays empty
					// until new picks are saved.
					hislist.removeAllViews();
					his_container.setVisibility(View.GONE);
					carBasicImpl.clearSearchHis();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Start in the empty-input state: hot keywords and history visible, result list hidden.
		setChooseCarUIState(INPUT_KEY_CHOOSE_CAR_EMPTY);
	}

	/**
	 * Redraws the hot keyword list from local storage when UpdateChooseCar reports its load as
	 * done.
	 */
	private OnLoadDataDone m_onLoadDataDone = new OnLoadDataDone() {

		@Override
		public void DataDone(Boolean isOk) {
			loadLocalData();
		}
	};

	/**
	 * History taps open the detail screen only with a network, but the entry's time is refreshed
	 * and saved whether or not it opened.
	 */
	private ItemSearchHis.OnClickItemSearchListener onClickItemSearchListener = new ItemSearchHis.OnClickItemSearchListener() {

		@Override
		public void OnClickData(SearchHisBean bean) {
			if (bean != null) {
				try {
					if (NetworkUtil.isNetworkConnected(ChooseCarInputKey.this)) {
						try {
							StatisticalCollection.onEvent(ChooseCarInputKey.this, "searchhistory_to_SKU", null, CalnenixDC.WTEventType.Click, "ChooseCarInputKey");
						} catch (Exception ee) {
							ee.printStackTrace();
						}

						Intent intent = new Intent(ChooseCarInputKey.this, NewCarDetailActivity.class);
						intent.putExtra("serialId", bean.getId());
						intent.putExtra("serialName", bean.getShowName());
						intent.putExtra("fromChooseCar", true);
						ChooseCarInputKey.this.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (carBasicImpl != null) {

					// Stamps the existing bean with the current epoch milliseconds and saves it
					// back to the store, then the history list is rebuilt.
					bean.setUpdateTime(System.currentTimeMillis() + "");
					carBasicImpl.saveSearchHisBean(bean);
				}
				reSetHisList();
			}
		}

	};

	/**
	 * Same hot-list rebuild as loadLocalHotCarKeywordsBranData, except a tap opens the detail
	 * screen with startActivity, so onActivityResult never sees it.
	 */
	public void loadLocalData() {

		ChooseHotCarKeywordsBeanList = carBasicImpl.getHotChooseCarKeywords_Top5(cityId);
		if (ChooseHotCarKeywordsBeanList != null && !ChooseHotCarKeywordsBeanList.isEmpty()) {
			// Old items are cleared only when new keywords exist, so an empty or null read leaves
			// the current hot list on screen.
			recommend_container.clearAllItems();
			for (int i = 0; i < ChooseHotCarKeywordsBeanList.size(); i++) {
				final ChooseCarKeywordsBean itemBean = ChooseHotCarKeywordsBeanList.get(i);
				ItemHotKeyWords item = new ItemHotKeyWords(ChooseCarInputKey.this.getBaseContext());
				item.setItemHotBrand(itemBean.getId(), itemBean.getShow(), new OnClickHotBrandListener() {

					@Override
					public void OnClickData(final String id) {
						if (NetworkUtil.isNetworkConnected(ChooseCarInputKey.this)) {
							Intent intent = new Intent(ChooseCarInputKey.this, NewCarDetailActivity.class);
							intent.putExtra("serialId", item.getHotKeyId());
							intent.putExtra("serialName", item.getName());
							intent.putExtra("fromChooseCar", true);
							ChooseCarInputKey.this.startActivity(intent);
							if (carBasicImpl != null) {
								SearchHisBean searchHisBean = new SearchHisBean();
								searchHisBean.setUpdateTime(System.currentTimeMillis() + "");
								searchHisBean.setShowName(item.getName());
								searchHisBean.setId(item.getHotKeyId());
								carBasicImpl.saveSearchHisBean(searchHisBean);
							}

							reSetHisList();
						}
					}
				});
				recommend_container.addItemView(item);
			}
		}
	}

	/**
	 * 加载本地存储的数据
	 */
	public void loadLocalHotCarKeywordsBranData() {

		// Rebuilds the hot keyword chips from local storage for cityId; called from onCreate and
		// again after a remote refresh has been stored.
		ChooseHotCarKeywordsBeanList = carBasicImpl.getHotChooseCarKeywords_Top5(cityId);
		if (ChooseHotCarKeywordsBeanList != null && !ChooseHotCarKeywordsBeanList.isEmpty()) {
			recommend_container.clearAllItems();
			for (int i = 0; i < ChooseHotCarKeywordsBeanList.size(); i++) {
				final ChooseCarKeywordsBean itemBean = ChooseHotCarKeywordsBeanList.get(i);
				ItemHotKeyWords item = new ItemHotKeyWords(ChooseCarInputKey.this.getBaseContext());
				item.setItemHotBrand(itemBean.getId(), itemBean.getShow(), new OnClickHotBrandListener() {

					@Override
					public void OnClickData(final String id) {
						if (NetworkUtil.isNetworkConnected(ChooseCarInputKey.this)) {
							Intent intent = new Intent(ChooseCarInputKey.this, NewCarDetailActivity.class);
							intent.putExtra("serialId", item.getHotKeyId());
							intent.putExtra("serialName", item.getName());
							intent.putExtra("fromChooseCar", true);
							// Request code 110 is matched in onActivityResult: when the detail
							// screen returns RESULT_OK, this screen also finishes with RESULT_OK.
							ChooseCarInputKey.this.startActivityForResult(intent, 110);
							try {
								if (carBasicImpl != null) {
									SearchHisBean searchHisBean = new SearchHisBean();
									searchHisBean.setUpdateTime(System.currentTimeMillis() + "");
									searchHisBean.setShowName(item.getName());
									searchHisBean.setId(item.getHotKeyId());
									carBasicImpl.saveSearchHisBean(searchHisBean);
								}

								reSetHisList();
							} catch (Exception e) {
							}
						}
					}
				});
				recommend_container.addItemView(item);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 110 with RESULT_OK is handled; any other result leaves the screen
		// open.
		if (requestCode == 110) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
			// Tool.isFastDoubleClick filters repeated taps, so a quick double tap does not finish
			// more than once.
			if (!Tool.isFastDoubleClick()) {
				finish();
			}
			break;
		case R.id.btn_delete:
			// Setting empty text fires afterTextChanged, which restores the empty-input state; an
			// already empty box is left as is.
			if (ed_serchkey != null && !ed_serchkey.getText().toString().equals("")) {
				ed_serchkey.setText("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置选车页面的状态
	 */
	public void setChooseCarUIState(int _state) {
		// Both branches below are tested independently. For example, with state 0x06 the empty
		// branch shows the panel and rebuilds history, then the result branch hides the panel and
		// history and shows the list.
		this.state = _state;
		if ((this.state & INPUT_KEY_CHOOSE_CAR_EMPTY) == INPUT_KEY_CHOOSE_CAR_EMPTY) {
			recommend_container.setVisibility(View.VISIBLE);
			txt_hot.setVisibility(View.VISIBLE);
			main_panel.setVisibility(View.VISIBLE);
			l_result_1.setVisibility(View.GONE);
			reSetHisList();
		}

		if ((this.state & INPUT_KEY_CHOOSE_CAR_RESULT) == INPUT_KEY_CHOOSE_CAR_RESULT) {
			recommend_container.setVisibility(View.GONE);
			txt_hot.setVisibility(View.GONE);
			main_panel.setVisibility(View.GONE);
			his_container.setVisibility(View.GONE);
			l_result_1.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 本地搜索
	 * 
	 * @param key 搜索关键字
	 */
	private void getLocalResultBykey(String key) {
		// Runs after setChooseCarUIState has switched to the result list, and feeds the adapter
		// even when nothing matches.
		ChooseCarResultKeywordsBeanList = carBasicImpl.getChooseCarKeywords_By_Key(cityId, key);
		m_keywordsResultAdapter.setList(ChooseCarResultKeywordsBeanList);
		// With no match the screen goes back to the hot keyword panel, shows the placeholder with
		// the typed key, and shows history only if hislist already holds rows.
		if (ChooseCarResultKeywordsBeanList.isEmpty()) {
			img_result_none.setVisibility(View.VISIBLE);
			txt_key.setText(ed_serchkey.getText());

			recommend_container.setVisibility(View.VISIBLE);
			txt_hot.setVisibility(View.VISIBLE);
			main_panel.setVisibility(View.VISIBLE);
			l_result_1.setVisibility(View.GONE);
			
			if (hislist.getChildCount() != 0) {
				his_container.setVisibility(View.VISIBLE);
			}
		} else {
			img_result_none.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the posted search on the main thread; what 0 is the only message code this screen posts
	 * or removes.
	 */
	private Handler mhander = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {

				if (ed_serchkey != null) {
					// The result state is set before the lookup, so an empty lookup can then
					// switch the panels back.
					setChooseCarUIState(INPUT_KEY_CHOOSE_CAR_RESULT);
					getLocalResultBykey(ed_serchkey.getText().toString());
				}
			}
		};
	};

	/**
	 * 从网络获取数据的回调
	 */
	private RESTCallBackEx<ChooseCarKeywordsCallBackBeanInfo> httpChooseCarKeywordsCallBack = new RESTCallBackEx<ChooseCarKeywordsCallBackBeanInfo>() {

		@Override
		public void onSuccess(ChooseCarKeywordsCallBackBeanInfo bean_list) {
			try {
				// 网络返回正常的数据
				CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());
				// Only a non-empty keyword array replaces the stored data; an empty response keeps
				// the old keywords.
				if (bean_list != null && bean_list.getKeywords().length > 0) {
					// getOtherData keys the cleared and saved keyword data and the last-update
					// preference, so these three steps stay tied to one key.
					carBasicImpl.clearChooseCarKeywordsData(getOtherData().toString());
					// 保存本次获取的数据
					carBasicImpl.saveCarKeywordslist(bean_list.getKeywords(), getOtherData().toString());
					// 记录本次获取的数据的时间
					PreferenceTool.put(getOtherData().toString() + "_Choose_car_keywords_last_update_time", bean_list.getLastGetTime());
					PreferenceTool.commit();
					// Redraws the hot list from the freshly stored keywords.
					loadLocalHotCarKeywordsBranData();
				}
			} catch (Exception e) {

			}
		};

		@Override
		public void onFailure(Exception exception, String message) {

		};

		@Override
		public void onStopped() {

		};

		@Override
		public void onResultError(int code, String message) {

		};
	};

	@Override
	public void setPageInfo() {
		// Supplies the city id to the page info held by BaseActivity.
		mPageBean.setCityId(cityId);
	}

}
