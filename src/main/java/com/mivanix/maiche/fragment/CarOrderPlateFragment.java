/*
 * Lists the values from Making.getHaveLicenseValues as radio rows, each labelled by
 * Making.getHaveLicense, and closes itself through dimiss() when a row is tapped or the cancel
 * image is pressed. The fragment owns the selection state: selectedOrderPlateId decides which row
 * starts checked, and the field checked holds the RadioButton that is currently on, which every
 * row's click handler reads and replaces. A tap passes the row's label and raw value to the
 * registered callback, if there is one, before the fragment closes.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

@SuppressLint("ValidFragment")
public class CarOrderPlateFragment extends BaseMaiCheFragment 
{
	public static interface SelectOrderPlateCallBack 
	{
		/**
		 * Receives the label from Making.getHaveLicense first and the raw value from
		 * getHaveLicenseValues second.
		 */
		void OnSelectOrderPlate(String StringOrderPlate,String orderPlateId);
	}

	public void setOnOrderPlateSelectCallBack(SelectOrderPlateCallBack callBack) 
	{
		this.callBack = callBack;
	}

	public Context mContext;
	private ListView coListView;// listview的object
	private View view;
	private RadioButton checked;// 被选中的RadioButton
	private SelectOrderPlateCallBack callBack;
	/**
	 * Raw value matched against each row's value; null or "-1" leaves every row unchecked. It is
	 * only read in getView, so it must be set before the rows are built.
	 */
	private String selectedOrderPlateId;
	
	public CarOrderPlateFragment() {
		super();
	}
	
	public CarOrderPlateFragment(Context context)
	{
		super();
		this.mContext = context;
	}
	// 重载onCreatView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.co_plate_frag, container, false);
		coListView = (ListView) view.findViewById(R.id.coListView);
		coListView.setAdapter(new MyAdapter());
		ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
		coBackBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Row taps go through the same Tool.isFastDoubleClick guard, so a rapid second tap
				// is dropped.
				if(!Tool.isFastDoubleClick())
				{
					dimiss();
				}
			}
		});
		return view;
	}

	private class MyAdapter extends BaseAdapter
	{
		private String[] sValue;
		private RelativeLayout coColorItemMainLayout;

		public MyAdapter()
		{
			super();
			sValue = Making.getHaveLicenseValues();
		}

		@Override
		public int getCount()
		{
			return sValue.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * 填充ListView的子项目
		 * @param position 填充的ListView的当前position
		 * @param convertView 当前填充的View
		 * @param parent 当前填充的父亲
		 * @return 返回自行view
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// convertView is not reused, so each call inflates a new row with its own RadioButton
			// and click listener.
			View view = getMaiCheActivity().getLayoutInflater().inflate(R.layout.co_item, null);
			TextView mTextView = (TextView) view.findViewById(R.id.coItemTV);
			mTextView.setText(Making.getHaveLicense(sValue[position]));
			RadioButton radioButton = (RadioButton) view.findViewById(R.id.coItemRB);
			// The button's id becomes its position, which lets the click handler tell whether the
			// previously checked button belongs to another row.
			radioButton.setId(position);
			// For example, with selectedOrderPlateId "3", only the row whose value equals "3"
			// starts checked, and checked points at it so a later tap elsewhere can clear it.
			if (selectedOrderPlateId != null && !selectedOrderPlateId.equals("-1") && sValue[position].equals(selectedOrderPlateId)) 
			{
				radioButton.setChecked(true);
				checked = radioButton;
			}
			// Only the last row hides the indented divider and shows the full-width one.
			if (position == sValue.length - 1) 
			{
				View lin1 = view.findViewById(R.id.lineHaveLeft);
				View lin2 = view.findViewById(R.id.lineWithoutLeft);
				lin1.setVisibility(View.GONE);
				lin2.setVisibility(View.VISIBLE);
			}

			coColorItemMainLayout = (RelativeLayout)view.findViewById(R.id.coItemMainLayout);
			coColorItemMainLayout.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					if(!Tool.isFastDoubleClick())
					{
						// With nothing checked yet there is nothing to clear; otherwise the old
						// button is unchecked only if its id is a different position.
						if (checked == null) 
						{
						} 
						else if (checked.getId() != radioButton.getId()) 
						{
							checked.setChecked(false); 
						}
						checked = radioButton;
						radioButton.setChecked(true);
						if (callBack != null) 
						{
							callBack.OnSelectOrderPlate(Making.getHaveLicense(sValue[position]),sValue[position]);
						}
						// Runs after every accepted tap, whether or not a callback is registered.
						dimiss();
					}
				}
			});
			return view;
		}
	}

	public String getSelectedOrderPlateId() 
	{
		return selectedOrderPlateId;
	}

	public void setSelectedOrderPlateId(String selectedOrderPlateId) 
	{
		this.selectedOrderPlateId = selectedOrderPlateId;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with onPause so the statistics record start and end under the same class name.
		StatisticalCollection.onFragmentStart(CarOrderPlateFragment.class.getName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderPlateFragment.class.getName());
	}

	@Override
	public void setPageInfo() {
	}
}
