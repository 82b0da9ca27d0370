/*
 * Shows one row of a side-by-side car parameter comparison for each ValueRow, with one cell for
 * each compared car, in a RecyclerView. getItemViewType sorts each row by two things: whether it
 * is a start-buy row, a reference-price row or a plain row, and whether it is the first row of its
 * group. MyViewHolder reads the type once, when it is created, to decide which cell subviews are
 * shown. Ten cells come from the row layout, and any further cells are inflated into more_layout.
 * onBindViewHolder grows a holder when a row has more values than it has cells, fills in text,
 * background and strike line for each cell, and hides the cells the row does not use.
 */
package com.mivanix.maiche.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.CarParamPkView;

import java.util.List;
import java.util.Map;

/**
 * Each holder is reused only for rows of its own view type, so visibility set per type when the
 * holder is built stays right when a different row is bound to it.
 */
public class CarParamPkValueAdapter extends RecyclerView.Adapter<CarParamPkValueAdapter.MyViewHolder>{
	private Context context;
	private LayoutInflater inflater;
	private List<CarParamPkView.ValueRow> dataList;
	private ViewGroup.LayoutParams layoutParams;
	/**
	 * View types are a base kind (0 plain, 1 start-buy, 2 reference price) plus 10 when the row is
	 * the first in its group; for example, a start-buy row that opens a group gets 11.
	 */
	private static final int Type_Normal = 0;
	private static final int Type_StartBuy = 1;
	private static final int Type_CarReferPrice = 2; 
	private static final int Type_Normal_FirstInGroup = 10;
	private static final int Type_StartBuy_FirstInGroup = 11;
	private static final int Type_CarReferPrice_FirstInGroup = 12;
	
	//背景色（除包含的车型）
	private int bgcolor_nosame;
	
	public CarParamPkValueAdapter(Context context, LayoutInflater inflater, 
			List<CarParamPkView.ValueRow> dataList) {
		super();
		this.context = context;
		this.inflater = inflater;
		this.dataList = dataList;
		// Cells inflated beyond the first ten use this fixed pk_cell_width width, so they line up
		// with the cells from the layout.
		layoutParams = new ViewGroup.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.pk_cell_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		bgcolor_nosame = context.getResources().getColor(R.color.blue_f0f7ff);
	}
	
	@Override
	public int getItemViewType(int position) {
		CarParamPkView.ValueRow row = dataList.get(position);
		int type = Type_Normal;
		// isStartBuy is checked before isCarReferPrice, so a row with both flags counts as a
		// start-buy row.
		if(row.isStartBuy) {
			type = row.isFirstInGroup ? Type_StartBuy_FirstInGroup : Type_StartBuy;
		}
		else if(row.isCarReferPrice) {
			type = row.isFirstInGroup ? Type_CarReferPrice_FirstInGroup : Type_CarReferPrice;
		}
		else {
			type = row.isFirstInGroup ? Type_Normal_FirstInGroup : Type_Normal;
		}
		return type;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_carparampk_value_row, parent, false), viewType);
	}
	
	int count = 0;
	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
	 	final CarParamPkView.ValueRow row = dataList.get(position);
		int cellNum = row.values.size();
		//当前行数据多于ui
		if(cellNum > holder.cell_layouts.length) {
			int oldSize = holder.cell_layouts.length;
			View[] cell_layouts2 = new View[cellNum];
			View[] spaces2 = new View[cellNum];
			View[] value_layouts2 = new View[cellNum];
			TextView[] carParamValue_textViews2 = new TextView[cellNum];
			TextView[] startBuy_textView2 = new TextView[cellNum];
			View[] strike_lines2 = new View[cellNum];
			System.arraycopy(holder.cell_layouts, 0, cell_layouts2, 0, holder.cell_layouts.length);
			System.arraycopy(holder.spaces, 0, spaces2, 0, holder.spaces.length);
			System.arraycopy(holder.value_layouts, 0, value_layouts2, 0, holder.value_layouts.length);
			System.arraycopy(holder.carParamValue_textViews, 0, carParamValue_textViews2, 0, holder.carParamValue_textViews.length);
			System.arraycopy(holder.startBuy_textViews, 0, startBuy_textView2, 0, holder.startBuy_textViews.length);
			System.arraycopy(holder.strike_lines, 0, strike_lines2, 0, holder.strike_lines.length);
			holder.cell_layouts = cell_layouts2;
			holder.spaces = spaces2;
			holder.value_layouts = value_layouts2;
			holder.carParamValue_textViews = carParamValue_textViews2;
			holder.startBuy_textViews = startBuy_textView2;
			holder.strike_lines = strike_lines2;
			// columnNum has to match the new array length, or the hiding loop at the end would
			// stop short of the new cells.
			holder.columnNum = cellNum;
			
			int viewType = getItemViewType(position);
			// New cells get the same per-type visibility setup as in the MyViewHolder constructor,
			// because that setup only runs once, when the holder is created.
			for(int j=oldSize; j<cellNum; j++) {
				View v = inflater.inflate(R.layout.item_carparampk_value, null);
				holder.cell_layouts[j] = v;
				holder.spaces[j] = v.findViewById(R.id.space);
				holder.value_layouts[j] = v.findViewById(R.id.value_layout);
				holder.carParamValue_textViews[j] = (TextView)v.findViewById(R.id.carParamValue_textView);
				holder.startBuy_textViews[j] = (TextView)v.findViewById(R.id.startBuy_textView);
				holder.strike_lines[j] = v.findViewById(R.id.strike_line);
				holder.more_layout.addView(v, layoutParams);
				holder.cell_layouts[j].setVisibility(View.VISIBLE);
				if(j < 10) {
					holder.cells[j].setVisibility(View.VISIBLE);
				}
				switch(viewType) {
				case Type_StartBuy:
					holder.spaces[j].setVisibility(View.GONE);
					holder.startBuy_textViews[j].setVisibility(View.VISIBLE);
					holder.carParamValue_textViews[j].setVisibility(View.GONE);
					break;
				case Type_CarReferPrice:
					holder.spaces[j].setVisibility(View.GONE);
					holder.strike_lines[j].setVisibility(View.VISIBLE);
					break;
				case Type_Normal_FirstInGroup:
					holder.spaces[j].setVisibility(View.VISIBLE);
					break;
				case Type_StartBuy_FirstInGroup:
					holder.spaces[j].setVisibility(View.VISIBLE);
					holder.startBuy_textViews[j].setVisibility(View.VISIBLE);
					holder.carParamValue_textViews[j].setVisibility(View.GONE);
					break;
				case Type_CarReferPrice_FirstInGroup:
					holder.spaces[j].setVisibility(View.VISIBLE);
					holder.strike_lines[j].setVisibility(View.VISIBLE);
					break;
				default:
					holder.spaces[j].setVisibility(View.GONE);
					break;
				}
			}
		}
		//填充当前行的值
		for(int i=0; i<row.values.size(); i++) {
			if(i < 10) {
				holder.cells[i].setVisibility(View.VISIBLE);
			}
			if(holder.cell_layouts[i] != null) {
				holder.cell_layouts[i].setVisibility(View.VISIBLE);
			}
			String name = row.values.get(i);
			holder.carParamValue_textViews[i].setText(name);
			if(TextUtils.isEmpty(name)) {
				holder.value_layouts[i].setBackgroundColor(Color.TRANSPARENT);
				holder.startBuy_textViews[i].setVisibility(View.GONE);
			}
			else if(row.isStartBuy) {
				holder.value_layouts[i].setBackgroundColor(bgcolor_nosame);
				holder.startBuy_textViews[i].setVisibility(View.VISIBLE);
				// The loop index is copied into a final variable so the click listener can read
				// the column it belongs to.
				final int cellIndex = i;
				holder.startBuy_textViews[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tool.isFastDoubleClick filters out repeat taps, so one tap opens one
						// detail screen.
						if(!Tool.isFastDoubleClick()) {
							Intent intent = new Intent(context, NewCarDetailActivity.class);
							// serialList is read at the same index as values, so it must hold at
							// least as many maps as the row has values.
							Map<String, String> map = row.serialList.get(cellIndex);
							String serialId = map.get("serialId");
							String serialName = map.get("serialName");
							String serialPhoto = map.get("serialPhoto");
							String carId = map.get("carId");
							intent.putExtra("serialId", serialId);
							intent.putExtra("serialName", serialName);
							intent.putExtra("serialPhoto", serialPhoto);
							intent.putExtra("carId", carId);
							context.startActivity(intent);
							// The current screen is finished only when the adapter was built with
							// an Activity context; any other context just starts the detail
							// screen.
							if(context instanceof Activity) {
								((Activity)context).finish();
							}
						}
					}
				});
			}
			else {
				if(row.isSameWithRow) {
					holder.value_layouts[i].setBackgroundColor(Color.TRANSPARENT);
				}
				else {
					holder.value_layouts[i].setBackgroundColor(bgcolor_nosame);
				}
				if(row.isCarReferPrice) {//车型参考价画删除线
					// A value of exactly "-" gets no strike line. Any other value gets one,
					// coloured to match the cell's current text colour.
					if(!"-".equals(name)) {
						holder.strike_lines[i].setBackgroundColor(holder.carParamValue_textViews[i].getCurrentTextColor());
						holder.strike_lines[i].setVisibility(View.VISIBLE);
					}
					else {
						holder.strike_lines[i].setVisibility(View.GONE);
					}
				}
			}
		}
		//当前行数据少于ui，隐藏多余的格子
		for(int i=row.values.size(); i<holder.columnNum; i++) {
			if(i < 10) {
				holder.cells[i].setVisibility(View.GONE);
			}
			if(holder.cell_layouts[i] != null) {
				holder.cell_layouts[i].setVisibility(View.GONE);
			}
		}
	}

	public List<CarParamPkView.ValueRow> getDataList() {
		return dataList;
	}

	/**
	 * Replacing the list does not notify the RecyclerView; the caller must do that.
	 */
	public void setDataList(List<CarParamPkView.ValueRow> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}
	
	/**
	 * Indexes 0 to 9 of every per-cell array are views inside the cell0 to cell9 layouts, and any
	 * higher index is a cell inflated into more_layout.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder{
		LinearLayout row_layout;
		LinearLayout more_layout;
		View[] cells;
		View[] cell_layouts;
		View[] spaces;
		View[] value_layouts;
		TextView[] carParamValue_textViews;
		TextView[] startBuy_textViews;
		View[] strike_lines;
		int columnNum;
		public MyViewHolder(View view, int viewType) {
			super(view);
			int size = 0;
			// The number of columns comes from the first row of dataList, or is 0 when the list is
			// empty.
			if(!dataList.isEmpty()) {
				size = dataList.get(0).values.size();
			}
			row_layout = (LinearLayout)view.findViewById(R.id.row_layout);
			more_layout = (LinearLayout)view.findViewById(R.id.more_layout);
			cells = new View[10];
			// columnNum is the larger of 10 and the first row's value count. For example, a first
			// row with 12 values gives 12, so two cells are inflated into more_layout.
			columnNum = cells.length >= size ? cells.length : size;
			cell_layouts = new View[columnNum];
			spaces = new View[columnNum];
			value_layouts = new View[columnNum];
			carParamValue_textViews = new TextView[columnNum];
			startBuy_textViews = new TextView[columnNum];
			strike_lines = new View[columnNum];
			int index = 0;
			cells[index++] = view.findViewById(R.id.cell0);
			cells[index++] = view.findViewById(R.id.cell1);
			cells[index++] = view.findViewById(R.id.cell2);
			cells[index++] = view.findViewById(R.id.cell3);
			cells[index++] = view.findViewById(R.id.cell4);
			cells[index++] = view.findViewById(R.id.cell5);
			cells[index++] = view.findViewById(R.id.cell6);
			cells[index++] = view.findViewById(R.id.cell7);
			cells[index++] = view.findViewById(R.id.cell8);
			cells[index++] = view.findViewById(R.id.cell9);
			for(int i=0; i<cells.length; i++) {
				cell_layouts[i] = cells[i].findViewById(R.id.cell_layout);
				spaces[i] = cells[i].findViewById(R.id.space);
				value_layouts[i] = cells[i].findViewById(R.id.value_layout);
				carParamValue_textViews[i] = (TextView)cells[i].findViewById(R.id.carParamValue_textView);
				startBuy_textViews[i] = (TextView)cells[i].findViewById(R.id.startBuy_textView);
				strike_lines[i] = cells[i].findViewById(R.id.strike_line);
			}
			if(size > cells.length) {
				for(int i=cells.length; i<size; i++) {
					View v = inflater.inflate(R.layout.item_carparampk_value, null);
					cell_layouts[i] = v;
					spaces[i] = v.findViewById(R.id.space);
					value_layouts[i] = v.findViewById(R.id.value_layout);
					carParamValue_textViews[i] = (TextView)v.findViewById(R.id.carParamValue_textView);
					startBuy_textViews[i] = (TextView)v.findViewById(R.id.startBuy_textView);
					strike_lines[i] = v.findViewById(R.id.strike_line);
					more_layout.addView(v, layoutParams);
				}
			}
			for(int i=0; i<columnNum; i++) {
				cell_layouts[i].setVisibility(View.VISIBLE);
				if(i < 10) {
					cells[i].setVisibility(View.VISIBLE);
				}
				switch(viewType) {
				case Type_StartBuy:
					spaces[i].setVisibility(View.GONE);
					startBuy_textViews[i].setVisibility(View.VISIBLE);
					carParamValue_textViews[i].setVisibility(View.GONE);
					break;
				case Type_CarReferPrice:
					spaces[i].setVisibility(View.GONE);
					strike_lines[i].setVisibility(View.VISIBLE);
					break;
				case Type_Normal_FirstInGroup:
					spaces[i].setVisibility(View.VISIBLE);
					break;
				case Type_StartBuy_FirstInGroup:
					spaces[i].setVisibility(View.VISIBLE);
					startBuy_textViews[i].setVisibility(View.VISIBLE);
					carParamValue_textViews[i].setVisibility(View.GONE);
					break;
				case Type_CarReferPrice_FirstInGroup:
					spaces[i].setVisibility(View.VISIBLE);
					strike_lines[i].setVisibility(View.VISIBLE);
					break;
				default:
					spaces[i].setVisibility(View.GONE);
					break;
				}
			}
			// With a first row of 3 values, cells 3 to 9 start hidden, and onBindViewHolder shows
			// them again if a wider row is bound.
			for(int i=size; i<columnNum; i++) {
				if(i < 10) {
					cells[i].setVisibility(View.GONE);
				}
				if(cell_layouts[i] != null) {
					cell_layouts[i].setVisibility(View.GONE);
				}
			}
		}
	}
}
