/*
 * Shows three condition controls from view_condition_float_title_layout2, reports taps as "0", "1"
 * or "2", and remembers the last tapped code in selectedNow. Both constructors inflate the layout
 * into this view and then call initUI to look up the children and attach the handlers. Each
 * handler stores the code before notifying the listener, so a listener that calls getSelectedNow
 * inside the callback already sees the new code. setValue restyles one control and prefixes its
 * label.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;

public class ViewConditionFloatTitle2 extends RelativeLayout{
	
	//view
	private TextView mTxt_CarPrice;
	private TextView mTxt_CarLeve;
	private TextView mTxt_Brand;
	private FrameLayout mBtn_CarPrice;
	private FrameLayout mBtn_CarLeve;
	private FrameLayout mBtn_Brand;
	/**
	 * "-1" means no tap is recorded; the handlers set it to "0", "1" or "2", and only
	 * reSetSelectedNow puts "-1" back.
	 */
	private String selectedNow = "-1";

	private onFloatBtnClick_interface mOnClick_interface = null;
	private Context mContext;
	
	public ViewConditionFloatTitle2(Context context) {
		super(context);
		mContext=context;
		LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_condition_float_title_layout2, this);
		initUI();
	}
	
	public ViewConditionFloatTitle2(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext=context;
		LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_condition_float_title_layout2, this);
		initUI();
	}
	
	public void initUI(){
		mBtn_CarPrice=(FrameLayout) findViewById(R.id.mBtn_CarPrice);
		mBtn_CarLeve=(FrameLayout) findViewById(R.id.mBtn_CarLeve);
		mBtn_Brand=(FrameLayout) findViewById(R.id.mBtn_Brand);
		
		mTxt_CarPrice=(TextView) findViewById(R.id.mTxt_CarPrice);
		mTxt_CarLeve=(TextView) findViewById(R.id.mTxt_CarLeve);
		mTxt_Brand=(TextView) findViewById(R.id.mTxt_Brand);
		// Unlike the other two handlers, the one for code "0" is attached to the text view rather
		// than to mBtn_Brand, so only taps on the text report it.
		mTxt_Brand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedNow="0";
				if(mOnClick_interface != null){
					mOnClick_interface.onFloatBtnClick("0");
				}
			}
		});
		mBtn_CarPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedNow="1";
				if(mOnClick_interface != null){
					mOnClick_interface.onFloatBtnClick("1");
				}
			}
		});
		mBtn_CarLeve.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedNow="2";
				if(mOnClick_interface != null){
					mOnClick_interface.onFloatBtnClick("2");
				}
			}
		});
	}
	
	public void reSetSelectedNow(){
		selectedNow = "-1";
	}
	public String getSelectedNow(){
		return selectedNow;
	}
	
	/**
	 * Index 0, 1 and 2 refer to the same controls as the click codes. Text containing "不限" gets
	 * the gray-corner background and 0x8F9BB2 text, and other text gets the orange background and
	 * 0xFF6606. Other indexes change nothing, and vString must be non-null.
	 */
	public void setValue(int index,String vString){
		if(index==0){
			if(vString.contains("不限")){
				mBtn_Brand.setBackgroundResource(R.drawable.btnlinegraycorner_selector);
				mTxt_Brand.setTextColor(Color.rgb(0x8f, 0x9b, 0xb2));
			}else{
				mBtn_Brand.setBackgroundResource(R.drawable.btnlineorange_selector);
				mTxt_Brand.setTextColor(Color.rgb(0xff, 0x66, 0x06));
			}
			// Each label is a fixed prefix, a space, and then vString, so "不限" is shown as "品牌
			// 不限".
			mTxt_Brand.setText("品牌 "+vString);
		}else if(index==1){
			if(vString.contains("不限")){
				mBtn_CarPrice.setBackgroundResource(R.drawable.btnlinegraycorner_selector);
				mTxt_CarPrice.setTextColor(Color.rgb(0x8f, 0x9b, 0xb2));
			}else{
				mBtn_CarPrice.setBackgroundResource(R.drawable.btnlineorange_selector);
				mTxt_CarPrice.setTextColor(Color.rgb(0xff, 0x66, 0x06));
			}
			mTxt_CarPrice.setText("价格 "+vString);
		}else if(index==2){
			if(vString.contains("不限")){
				mBtn_CarLeve.setBackgroundResource(R.drawable.btnlinegraycorner_selector);
				mTxt_CarLeve.setTextColor(Color.rgb(0x8f, 0x9b, 0xb2));
			}else{
				mBtn_CarLeve.setBackgroundResource(R.drawable.btnlineorange_selector);
				mTxt_CarLeve.setTextColor(Color.rgb(0xff, 0x66, 0x06));
			}
			mTxt_CarLeve.setText("级别 "+vString);
		}
	}
	
	public void setOnClickInterface(onFloatBtnClick_interface mOnInterface){
		mOnClick_interface=mOnInterface;
	}
	
	public interface onFloatBtnClick_interface{
		public void onFloatBtnClick(String tag);
	}

}
