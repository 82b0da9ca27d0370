/*
 * A LinearLayout compound view that inflates a title bar and a grid of selectable condition items,
 * and builds the items from JSON objects whose keys are the data name plus "Id", "Name" and "Img".
 * It tracks the selection in mData and reports each change to an OnSelectDataChange listener
 * together with that data name. In single-select mode mData holds one id string, and in
 * multi-select mode it holds a JSONArray of ids; in either mode it is null when nothing is chosen.
 * Grid clicks pass through initUI's listener into OnData, which updates item states and mData.
 * Call SetChoose_car_partStyle first, because it creates the adapter that most other methods use.
 * Call Set_part_name before SetChoose_car_partUI, because the JSON keys are derived from dataName.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.ChooseCar_ConditionAdapter;
import com.mivanix.maiche.bean.CarConditionItemBean;
import com.mivanix.maiche.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Choose_car_part extends LinearLayout {
	public static final int SEEK_Type=1;
	public static final int IMG_GridView=2;
	public static final int TXT_GridView=3;
	private ChooseCar_ConditionAdapter Condition_Adapter;
	private MyGridView grid_condition;
	public  LinearLayout f_condtion_container;
	private FrameLayout f_condtion_tit ;
	private TextView tx_title ;
	public boolean isopen=true;
	public String controlTag="";
	public Context m_context;
	/**
	 * One of SEEK_Type, IMG_GridView or TXT_GridView, set by SetChoose_car_partStyle; anything
	 * other than TXT_GridView takes the image branches.
	 */
	private int DataType;
	private boolean m_multiselect=false;
	private boolean mCanClickCancel=true;
	private boolean mCanSelector=true;
	private boolean mShowBorder=true;
	/**
	 * Number of JSON entries SetChoose_car_partUI reads; -1 means the whole array.
	 */
	private int mMaxCount=-1;
	/**
	 * Item background colour remembered by setBackColor so it can be applied to items loaded
	 * later; -1 means none was set.
	 */
	private int mColor=-1;


	public interface OnSelectDataChange {
		public void DataChange(String p_key,Object p_data,String p_name);
	}
	private OnSelectDataChange m_onSelectDataChange;
	private String dataName;
	private String c_name;
	private Object mData;
	public void Set_part_name(String _dataname,String  _c_name,OnSelectDataChange p_OnSelectDataChange){
		dataName=_dataname;
		c_name=_c_name;
		m_onSelectDataChange=p_OnSelectDataChange;
		if (tx_title != null) {
			tx_title.setText(_c_name);
		}
	}
	public void setCanClickCancel(boolean CanClickCancel){
		this.mCanClickCancel=CanClickCancel;
	}
	public void setCanSelector(boolean CanSelector){
		this.mCanSelector=CanSelector;
	}
	public void setMaxCount(int MaxCount){
		this.mMaxCount=MaxCount;
	}
	public void setOnSelectDataChange(OnSelectDataChange p_OnSelectDataChange){
		m_onSelectDataChange=p_OnSelectDataChange;
	}
	/**
	 * Only indices below the adapter's count are changed, so an index past the end is ignored.
	 */
	public void setItemSelecet(boolean isSelecet,int pos_index){
		if(pos_index <Condition_Adapter.getCount()){
			Condition_Adapter.getListData().get(pos_index).setisselected(isSelecet);
			Condition_Adapter.notifyDataSetChanged();
		}

	}
	/**
	 * With overrid true, the item at pos_index is replaced field by field and left unselected.
	 * With overrid false, the item is inserted at pos_index, and pos_index may equal the count so
	 * it can append. For example, with 3 items and pos_index 3, overrid false appends a fourth
	 * item, while overrid true does nothing. An empty or missing adapter blocks both cases.
	 */
	public void setSpecialData(CarConditionItemBean item,int pos_index,boolean overrid){
		if (Condition_Adapter == null) {
			return;
		}
		if(Condition_Adapter.isEmpty()){
			return;
		}
		if(pos_index <Condition_Adapter.getCount() || (!overrid && pos_index ==Condition_Adapter.getCount())){
			if(overrid){
				if(DataType==TXT_GridView){
					Condition_Adapter.getListData().get(pos_index).setId(item.getId());
					Condition_Adapter.getListData().get(pos_index).setisselected(false);
					Condition_Adapter.getListData().get(pos_index).setName_txt(item.getName_txt());
					Condition_Adapter.getListData().get(pos_index).setmShowBorder(mShowBorder);

				}else{
					Condition_Adapter.getListData().get(pos_index).setId(item.getId());
					Condition_Adapter.getListData().get(pos_index).setisselected(false);
					Condition_Adapter.getListData().get(pos_index).setName_txt(item.getName_txt());
					Condition_Adapter.getListData().get(pos_index).setImgurl(item.getImgurl());
				}
			}else{
				if(DataType==TXT_GridView){
					item.setisselected(false);
					item.setmShowBorder(mShowBorder);

				}else{
					item.setisselected(false);
				}
				Condition_Adapter.getListData().add(pos_index, item);
			}
			Condition_Adapter.notifyDataSetChanged();
		}

	}
	/**
	 * Converts dp to pixels with DeviceUtil before passing the values to the grid; setSpacing_px
	 * below takes pixels directly.
	 */
	public void setSpacing(int VerticalSpacing_dp,int HorizontalSpacing_dp){
		int VerticalSpacing = DeviceUtil.dip2px(m_context,VerticalSpacing_dp);
		int HorizontalSpacing = DeviceUtil.dip2px(m_context,HorizontalSpacing_dp);
		grid_condition.setVerticalSpacing(VerticalSpacing);
		grid_condition.setHorizontalSpacing(HorizontalSpacing);


	}
	public void setSpacing_px(int VerticalSpacing,int HorizontalSpacing){
		grid_condition.setVerticalSpacing(VerticalSpacing);
		grid_condition.setHorizontalSpacing(HorizontalSpacing);

	}
	/**
	 * Image grids get 3 columns and small negative margins, and all other types get 4. The cast
	 * assumes the grid's layout params are LinearLayout params. A new adapter is created on each
	 * call, so any items loaded earlier are dropped.
	 */
	public void SetChoose_car_partStyle(int p_type,boolean multiselect){
		DataType=p_type;
		m_multiselect=multiselect;
		if(p_type== IMG_GridView){
			grid_condition.setNumColumns(3);
			LayoutParams params = (LayoutParams) grid_condition.getLayoutParams();
			params.rightMargin = -1;
			params.topMargin = -1;
			grid_condition.setLayoutParams(params);
		}else{
			grid_condition.setNumColumns(4);
		}
		if(multiselect){
			// Multi-select starts with an empty array, so getData returns an array before any
			// click; single-select starts at null.
			mData=new JSONArray();
		}else{
			mData=null;
		}
		Condition_Adapter =new ChooseCar_ConditionAdapter(m_context,DataType);
		grid_condition.setAdapter(Condition_Adapter);
	}
	/**
	 * Same as the two-argument overload, but the caller chooses the column count, and p_maxItem
	 * becomes mMaxCount, which limits how many entries SetChoose_car_partUI reads.
	 */
	public void SetChoose_car_partStyle(int p_type,boolean multiselect,int m_column,int p_maxItem){
		DataType=p_type;
		m_multiselect=multiselect;
		mMaxCount=p_maxItem;
		if(p_type== IMG_GridView){
			grid_condition.setNumColumns(m_column);
			LayoutParams params = (LayoutParams) grid_condition.getLayoutParams();
			params.rightMargin = -5;
			params.bottomMargin = -2;
			params.topMargin = -2;
			grid_condition.setLayoutParams(params);
		}else{
			grid_condition.setNumColumns(m_column);
		}
		if(multiselect){
			mData=new JSONArray();
		}else{
			mData=null;
		}
		Condition_Adapter =new ChooseCar_ConditionAdapter(m_context,DataType);
		grid_condition.setAdapter(Condition_Adapter);
	}
	/**
	 * Both constructors inflate the same layout into this view and then look up its children, so
	 * the grid exists before any setter is called.
	 */
	public Choose_car_part(Context context){
		super(context);
		m_context=context;
		 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 inflater.inflate(R.layout.list_part_layout, this);
		initUI();
	}
	public void setShowBorder(boolean isShowBorder){
		this.mShowBorder = isShowBorder;
	}
	public Choose_car_part(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context=context;
		 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 inflater.inflate(R.layout.list_part_layout, this);
		initUI();
	}
	public void SetChoose_car_partUI(JSONArray arr){
		try {
			List<CarConditionItemBean> conditionlistBeans=new ArrayList<CarConditionItemBean>();
			// If mMaxCount is larger than the array, getJSONObject throws past the end. For
			// example, with a max of 6 and 4 entries, the exception at index 4 is swallowed below
			// and 4 items remain shown.
			int size= mMaxCount==-1?arr.length():mMaxCount;
			for(int i=0;i<size;i++){
				JSONObject obj=arr.getJSONObject(i);
				CarConditionItemBean item =new CarConditionItemBean();
				item.setDataType(DataType);
				if(DataType==TXT_GridView){
					item.setId(obj.getString(dataName+"Id"));
					item.setisselected(false);
					item.setName_txt(obj.getString(dataName+"Name"));
					item.setmShowBorder(mShowBorder);

				}else{
					item.setId(obj.getString(dataName+"Id"));
					item.setisselected(false);
					item.setName_txt(obj.getString(dataName+"Name"));
					item.setImgurl(obj.getString(dataName+"Img"));
				}
				conditionlistBeans.add(item);
				// The list is handed to the adapter on every pass, so items read before a failing
				// entry or a missing key are still displayed.
				Condition_Adapter.setList(conditionlistBeans);
				if(mColor!=-1){
					Condition_Adapter.setItemBackColor(mColor);
				}
			}
		} catch (Exception e) {
		}

	}
	public void setCanSelect(boolean CanSelector){
		this.mCanSelector = CanSelector;

	}

	/**
	 * Hiding the part also clears every selection and resets mData to null.
	 */
	public void setOpen(boolean _isopen){
			isopen=_isopen;
			if (isopen) {
				setVisibility(VISIBLE);
			} else {
				setVisibility(GONE);
				clearData();
			}
	}
	//设置背景颜色
	public void setBackColor(int color){
		mColor=color;
		setBackgroundColor(color);
		grid_condition.setBackgroundColor(color);
		f_condtion_container.setBackgroundColor(color);
	}
	/**
	 * Parameters are ordered left, right, top, bottom, but setPadding takes left, top, right,
	 * bottom, so they are reordered here.
	 */
	public void setPading(int l_dp,int r_dp,int t_dp,int b_dp){
		int l = DeviceUtil.dip2px(m_context,l_dp);
		int r = DeviceUtil.dip2px(m_context,r_dp);
		int t = DeviceUtil.dip2px(m_context,t_dp);
		int b = DeviceUtil.dip2px(m_context,b_dp);
		f_condtion_container.setPadding(l, t, r, b);

	}
	/**
	 * The null check lets this be called on a layout that has no title frame.
	 */
	public void setTitleVisble(boolean isvisble) {
		if(f_condtion_tit !=null){
			if(isvisble){
				f_condtion_tit.setVisibility(View.VISIBLE);
			}else{
				f_condtion_tit.setVisibility(View.GONE);
			}
		}

	}
	public void setTitleColor(int titleColorcolor) {
		if(f_condtion_tit !=null){
			f_condtion_tit.setBackgroundColor(titleColorcolor);

		}

	}


	public  void initUI(){
		 f_condtion_container=(LinearLayout)findViewById(R.id.f_condtion_container);//收索条件container
		 f_condtion_tit = (FrameLayout) findViewById(R.id.f_condtion_tit);//收索条件tit
		 tx_title= (TextView) findViewById(R.id.tx_tit);//收索条件tit
		 grid_condition=(MyGridView)findViewById(R.id.grid_condition);//收索条件容器

          
          // A colour of 0 is fully transparent, so a pressed item shows no highlight.
          grid_condition.setSelector(new ColorDrawable(0)); //设置按下时为透明色
          

		grid_condition.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Clicks that Tool.isFastDoubleClick reports as too quick are dropped, and
				// exceptions inside the handler are swallowed.
				if (!Tool.isFastDoubleClick()) {
					try{
						// When selection is disabled, the item's state is not toggled; OnData is
						// told it was selected on every tap, so the part acts as a plain picker.
						if (!mCanSelector) {
							OnData(Condition_Adapter.getItemdata(position),true);

						} else {
							// A tap on an already selected item, when cancelling is off, only
							// fires the can-not-cancel callback and leaves the state and mData
							// unchanged.
							if (!mCanClickCancel && Condition_Adapter.getItemdata(position).getisselected()) {
								if(mOnClickCanNotCancelBtn_Interface != null) {
									mOnClickCanNotCancelBtn_Interface.onClickCanNotCancelBtn();
								}
							}else{
								boolean isSelected = !Condition_Adapter.getItemdata(position).getisselected();

								Condition_Adapter.getItemdata(position).setisselected(isSelected);
								OnData(Condition_Adapter.getItemdata(position),isSelected);
							}
						}
					}catch (Exception e){

					}
				}
			}

		});
	}
	/**
	 * Resets mData to null even in multi-select mode; OnData creates a new array on the next
	 * selection.
	 */
	public void clearData(){
		if (Condition_Adapter != null) {
			List<CarConditionItemBean>  datalist = Condition_Adapter.getListData();
			for (int i = 0; i < datalist.size(); i++) {
				datalist.get(i).setisselected(false);
			}
			Condition_Adapter.notifyDataSetChanged();
		}
		mData=null;
	}
	/**
	 * Same as clearData but does not redraw the grid, so the cleared state appears only on the
	 * next adapter refresh.
	 */
	public void clearDataNoNotify(){
		if (Condition_Adapter != null) {
			List<CarConditionItemBean>  datalist = Condition_Adapter.getListData();
			for (int i = 0; i < datalist.size(); i++) {
				datalist.get(i).setisselected(false);
			}
		}
		mData=null;
	}
	/**
	 * Marks the first item matching each id in data after clearing all items. mData is not
	 * changed. An id that cannot be read stays null and matches nothing.
	 */
	public void setMultiselectJsonData(JSONArray data){
		if (Condition_Adapter != null) {
			for (int i = 0; i < Condition_Adapter.getCount(); i++) {
					Condition_Adapter.getItemdata(i).setisselected(false);
			}
			for(int j = 0; j<data.length(); j++){
				String strId =null;
				try {
					strId = data.getString(j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < Condition_Adapter.getCount(); i++) {
					if (Condition_Adapter.getItemdata(i).getId().equals(strId)) {
						Condition_Adapter.getItemdata(i).setisselected(true);
						break;
					}
				}
			}
			Condition_Adapter.notifyDataSetChanged();
		}
	}
	public boolean isMultiselect(){
		return m_multiselect;
	}
	/**
	 * Selects the items whose id equals _data and deselects every other item; mData is not
	 * updated.
	 */
	public void setDataSelect(String _data){
		if (Condition_Adapter != null) {
			for (int i = 0; i < Condition_Adapter.getCount(); i++) {
				if (Condition_Adapter.getItemdata(i).getId().equals(_data)) {
					Condition_Adapter.getItemdata(i).setisselected(true);
				} else {
					Condition_Adapter.getItemdata(i).setisselected(false);
				}
			}
			Condition_Adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Returns an id string, a JSONArray of ids, or null, depending on the mode and the current
	 * selection.
	 */
	public Object getData() {

			return this.mData;


	}

	public String getDataName(){
		return this.dataName;
	}
	
	 /**
	  * Called with the item's new selected state; it rebuilds mData, refreshes the grid, then
	  * notifies the listener.
	  */
	 public void OnData(CarConditionItemBean item,boolean sel){
		 if(!m_multiselect){
		     if(sel){
				 mData=item.getId();
				 List<CarConditionItemBean>  datalist= Condition_Adapter.getListData();
				 for (int i = 0; i < datalist.size(); i++) {
					 // Ids are compared by reference, so the clicked item is always skipped, and
					 // other items are deselected to keep a single choice.
					 if (item.getId() != datalist.get(i).getId()) {
						 datalist.get(i).setisselected(false);
					 }
				 }
			 }else{
			 	if(mData==null) {
					 mData=null;
				 }else{
			 		// Clears mData only when the deselected item is the one currently held.
			 		if(mData.toString().equals(item.getId())) {
						mData=null;
					}
				}
			 }

		 }else{
			 if(sel){
				 if(mData==null){
					 mData =new JSONArray();
				 }
				 ((JSONArray)mData).put(item.getId());
			 }else{

			 	if(mData==null){
					mData =new JSONArray();
				}else{
					// Rebuilds the array without the removed id. For example, deselecting "a" from
					// ["a","b"] leaves ["b"], and deselecting "b" then leaves an empty array,
					// which becomes null.
					JSONArray tData= new JSONArray();
					for(int i=0;i<((JSONArray)mData).length();i++){
						try {
							if(!((JSONArray)mData).get(i).toString().equals(item.getId())){
								tData.put(((JSONArray)mData).get(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
					mData=tData;
					if(((JSONArray)mData).length()==0){
						mData=null;
					}


				}


			 }
		 }
		 // Redraws only when selection is enabled, because otherwise no item state changed.
		 if(mCanSelector){
			 Condition_Adapter.notifyDataSetChanged();
		 }
		 if(m_onSelectDataChange!=null){
			 m_onSelectDataChange.DataChange(dataName, mData,item.getName_txt());
		 }
		 
	 }
	private OnClickCanNotCancelBtn_Interface mOnClickCanNotCancelBtn_Interface;
	/**
	 * Notified when the user taps a selected item while setCanClickCancel(false) is in effect.
	 */
	public interface OnClickCanNotCancelBtn_Interface{

		void onClickCanNotCancelBtn();
	}
	public void setOnClickCanNotCancelBtn_Interface(OnClickCanNotCancelBtn_Interface onClickCanNotCancelBtn_Interface) {
		this.mOnClickCanNotCancelBtn_Interface = onClickCanNotCancelBtn_Interface;
	}
}
