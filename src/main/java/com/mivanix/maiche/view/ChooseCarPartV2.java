/*
 * Builds a titled grid of selectable options from one JSON group. InitChooseCarPart reads the
 * type, title, parameter key and option array, then SetChoose_car_partUI clears the container and
 * lays out text items three per row or image items four per row. Every item gets the shared
 * onItemDataChange callback, which on any change collects the current data of all items and passes
 * the whole array, keyed by the group's ParamKey, to the outer listener. listView holds the items
 * in layout order and is rebuilt on each layout pass. The container and title come from initUI,
 * which every constructor runs right after inflating.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCarPartV2 extends LinearLayout {
	/**
	 * Values of the Type field: 1 selects text items and 2 image items; any other value leaves the
	 * grid empty.
	 */
	public static final int TXT_View = 1;
	public static final int IMG_View = 2;
	public static final int SEEK_Type = 1;
	private JSONArray Items;
	private int DataType;
	private String GroupName;
	private String ParamKey;
	private OnSelectDataChange m_onSelectDataChange;
	public boolean isopen = true;
	public LinearLayout f_condtion_container;
	public Context m_context;
	public String controlTag = "";
	/**
	 * Item views in the order they were added; each layout pass rebuilds it, and onItemDataChange
	 * reads it.
	 */
	private List<ItemChooseCarPartBase> listView;
	private boolean m_multiselect = true;
	private TextView tx_title;

	private OnClickCanNotCancelBtn_Interface mOnClickCanNotCancelBtn_Interface;

	public interface OnClickCanNotCancelBtn_Interface {
		public void onClickCanNotCancelBtn();
	}

	private boolean mCanClickCancel = true;
	private boolean mCanSelector = true;//可否被选

	private int mMaxCount = -1;

	/**
	 * Set by setSpacing from the dp-named arguments, then used unconverted as pixel margins and in
	 * the column width math.
	 */
	private int verticalSpacing = 0;
	private int horizontalSpacing = 0;
	/**
	 * Position of the next item within its row; 0 means a new row must be started.
	 */
	private int row_now = 0;
	private int item_w = 0;
	private int row_maxNum = 3;


	/**
	 * Pixels taken off the screen width before it is split into columns; only the two-argument
	 * constructor sets it, otherwise it stays 0.
	 */
	private int spec_w = 0;

	public void setCanClickCancel(boolean CanClickCancel) {
		mCanClickCancel = CanClickCancel;
	}

	private void setSpacing(int vertical_dp, int horizontal_dp) {
		verticalSpacing = vertical_dp;
		horizontalSpacing = horizontal_dp;
	}

	public ChooseCarPartV2(Context context) {
		super(context);

		m_context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.choose_part_layout, this);
		initUI();
	}
	public ChooseCarPartV2(Context context,int spec_w_) {
		super(context);
		m_context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.choose_part_layout, this);
		initUI();
		// Stored after initUI, which does not read it; it only affects the width math of a later
		// layout pass.
		spec_w = spec_w_;
	}

	public ChooseCarPartV2(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.choose_part_layout, this);
		initUI();
	}

	public void InitChooseCarPart(JSONObject data, int vertical_dp, int horizontal_dp,
			boolean _multiselect, OnSelectDataChange eventListener) {
		// Null or empty data changes nothing, not even the listener or the spacing.
		if (data == null || data.length() == 0)
			return;

		m_multiselect = _multiselect;
		m_onSelectDataChange = eventListener;
		setSpacing(vertical_dp, horizontal_dp);
		try {
			// Type arrives as a string and is parsed to an int; a non-numeric value throws, and
			// the catch skips the layout. Absent keys keep the values from an earlier call, so a
			// group without Options redraws the previous array.
			if (data.has("Type"))
				DataType = Integer.valueOf(data.getString("Type"));
			if (data.has("Title")) {
				GroupName = data.getString("Title");
				if(tx_title!=null)
					tx_title.setText(GroupName);
			}
			if (data.has("ParamKey"))
				ParamKey = data.getString("ParamKey");
			if (data.has("Options"))
				Items = data.getJSONArray("Options");
			SetChoose_car_partUI(Items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void SetChoose_car_partUI(JSONArray arr) {
		if (arr == null || arr.length() == 0)
			return;

		// Created on first use, then cleared so items from an earlier pass do not linger in the
		// callback's collection.
		if (listView == null) {
			listView = new ArrayList<ItemChooseCarPartBase>();
		}
		listView.clear();
		Items = arr;

		try {

			f_condtion_container.removeAllViews();
			// Each add method clears the container again and resets the row counters, so every
			// pass starts clean.
			if (DataType == TXT_View) {
				addTxtItem(Items);
			} else if (DataType == IMG_View) {
				addImgItem(Items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addTxtItem(JSONArray arr) {

		f_condtion_container.removeAllViews();
		row_maxNum = 3;
		row_now = 0;

		int w = DeviceUtil.getScreenWidth(m_context);
		// Three columns with two gaps: for example, a 1080 px screen, spec_w 0 and spacing 30 give
		// (1080 - 0 - 60) / 3 = 340 px per item. Integer division drops any remainder.
		item_w = (w - spec_w - horizontalSpacing * 2) / 3;

		try {

			JSONObject obj;
			// This first row is replaced on the first iteration, because row_now is 0 then, and it
			// is never added to the container.
			LinearLayout li_row = new LinearLayout(m_context);

			for (int i = 0; i < arr.length(); i++) {

				if (row_now == 0) {
					li_row = new LinearLayout(m_context);
					li_row.setOrientation(LinearLayout.HORIZONTAL);
					f_condtion_container.addView(li_row);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.topMargin = verticalSpacing;
					li_row.setLayoutParams(params);
				}

				obj = arr.getJSONObject(i);
				ItemChooseCarPartTxt view = new ItemChooseCarPartTxt(m_context);
				view.setData(obj, onItemDataChange);
				LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item_params.width = item_w;
				// Only the second and later items in a row get a left gap, so a full row of three
				// uses exactly the two gaps taken off above.
				if (row_now != 0)
					item_params.leftMargin = horizontalSpacing;

				li_row.addView(view, item_params);
				listView.add(view);

				row_now++;

				// Wraps after row_maxNum items, so 7 text items give rows of 3, 3 and 1.
				if (row_now >= row_maxNum) {
					row_now = 0;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addImgItem(JSONArray arr) {

		f_condtion_container.removeAllViews();
		row_maxNum = 4;
		row_now = 0;

		int w = DeviceUtil.getScreenWidth(m_context);
		// Four columns with three gaps: for example, 1080 px, spec_w 0 and spacing 30 give (1080 -
		// 90) / 4 = 247 px, with the remainder dropped.
		item_w = (w - spec_w - horizontalSpacing * 3) / 4;

		try {

			JSONObject obj;
			LinearLayout li_row = new LinearLayout(m_context);

			for (int i = 0; i < arr.length(); i++) {

				if (row_now == 0) {
					li_row = new LinearLayout(m_context);
					li_row.setOrientation(LinearLayout.HORIZONTAL);
					f_condtion_container.addView(li_row);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.topMargin = verticalSpacing;
					li_row.setLayoutParams(params);
				}

				obj = arr.getJSONObject(i);
				ItemChooseCarPartImg view = new ItemChooseCarPartImg(m_context);
				view.setData(obj, onItemDataChange);
				LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				item_params.width = item_w;
				if (row_now != 0)
					item_params.leftMargin = horizontalSpacing;

				li_row.addView(view, item_params);
				listView.add(view);

				row_now++;

				if (row_now >= row_maxNum) {
					row_now = 0;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCanSelect(boolean CanSelector) {
		mCanSelector = CanSelector;
	}

	/**
	 * Uses GONE, so a closed group takes no space in its parent.
	 */
	public void setOpen(boolean _isopen) {

		isopen = _isopen;
		if (isopen) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * The arguments come as left, right, top, bottom in dp; they are converted to px and then
	 * passed in the platform's left, top, right, bottom order.
	 */
	public void setPading(int l_dp, int r_dp, int t_dp, int b_dp) {

		int l = DeviceUtil.dip2px(m_context, l_dp);
		int r = DeviceUtil.dip2px(m_context, r_dp);
		int t = DeviceUtil.dip2px(m_context, t_dp);
		int b = DeviceUtil.dip2px(m_context, b_dp);

		f_condtion_container.setPadding(l, t, r, b);
	}

	/**
	 * Finds the container and title in the inflated layout; tx_title may be null, which
	 * InitChooseCarPart checks before setting the title.
	 */
	public void initUI() {
		f_condtion_container = (LinearLayout) findViewById(R.id.f_condtion_container);
		tx_title = (TextView)findViewById(R.id.tx_tit);
	}

	public boolean isMultiselect() {
		return m_multiselect;
	}

	public interface OnSelectDataChange {
		public void DataChange(String ParamKey, JSONArray jo);
	}


	/**
	 * Ignores which item changed and rebuilds the full selection instead: every item whose data is
	 * non-empty as text is added in layout order, and the group's ParamKey, not the item's own, is
	 * reported. When an item was added, its content is also logged as a statistics event keyed by
	 * ParamKey. Any exception is printed and dropped.
	 */
	private ItemChooseCarPartBase.OnSelectDataChange onItemDataChange = new ItemChooseCarPartBase.OnSelectDataChange() {

		@Override
		public void DataChange(String ParamKey_, String content, boolean isAdd) {

			try {
				JSONArray arr = new JSONArray();
				for (int i = 0; i < listView.size(); i++) {
					if (!listView.get(i).getData().toString().equals("")) {
						arr.put(listView.get(i).getData().toString());
					}
				}

				if (m_onSelectDataChange != null)
					m_onSelectDataChange.DataChange(ParamKey, arr);
				
				if (isAdd) {
					Map<String, String> map = new HashMap<String, String>();
					map.put(ParamKey, content);
					StatisticalCollection.onEventEx(m_context, "find_individualization",
							map, CalnenixDC.WTEventType.Click, "PreferencesSelectDialog");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The group title read from Title; it stays null until InitChooseCarPart sees that key.
	 */
	public String getDataName() {
		return GroupName;
	}


	public void setOnClickCanNotCancelBtn_Interface(OnClickCanNotCancelBtn_Interface onClickCanNotCancelBtn_interface) {
		mOnClickCanNotCancelBtn_Interface = onClickCanNotCancelBtn_interface;
	}
}
