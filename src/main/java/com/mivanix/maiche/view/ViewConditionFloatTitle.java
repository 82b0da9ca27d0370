/*
 * Shows a bar of three tappable controls and reports each tap to one listener as the code "0"
 * (mBtn_CarPrice), "1" (mBtn_CarLeve) or "2" (mTxt_More). Both constructors inflate the same
 * layout into this RelativeLayout and then run initUI, which looks up the children, hides both
 * up-arrows and attaches the click handlers. After that, setBtnOpen shows or hides an arrow and
 * setValue restyles a control from its text. Taps made before setOnClickInterface is called are
 * dropped, because each handler checks the listener for null.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;

public class ViewConditionFloatTitle extends RelativeLayout{
	
	//view
	private TextView mTxt_CarPrice;
	private TextView mTxt_CarLeve;
	private TextView mTxt_More;
	private FrameLayout mBtn_CarPrice;
	private FrameLayout mBtn_CarLeve;
	private ImageView mCarPrice_UpArr;
	private ImageView mCarLeve_UpArr;
	

	private onFloatBtnClick_interface mOnClick_interface = null;
	private Context mContext;
	
	public ViewConditionFloatTitle(Context context) {
		super(context);
		mContext=context;
		
		// Inflating with this as the root adds the layout's views as children, so initUI's
		// findViewById lookups can only succeed after this step.
		LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_condition_float_title_layout, this);
		initUI();
	}
	
	public ViewConditionFloatTitle(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext=context;
		
		LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_condition_float_title_layout, this);
		initUI();
	}
	
	public void initUI(){
		mBtn_CarPrice=(FrameLayout) findViewById(R.id.mBtn_CarPrice);
		mBtn_CarLeve=(FrameLayout) findViewById(R.id.mBtn_CarLeve);
		
		mTxt_CarPrice=(TextView) findViewById(R.id.mTxt_CarPrice);
		mTxt_CarLeve=(TextView) findViewById(R.id.mTxt_CarLeve);
		mTxt_More=(TextView) findViewById(R.id.mTxt_More);
		
		mCarPrice_UpArr=(ImageView) findViewById(R.id.mCarPrice_UpArr);
		mCarLeve_UpArr=(ImageView) findViewById(R.id.mCarLeve_UpArr);
		
		// Both arrows start hidden, so none appears open until setBtnOpen is called with true.
		mCarPrice_UpArr.setVisibility(View.INVISIBLE);
		mCarLeve_UpArr.setVisibility(View.INVISIBLE);
		mBtn_CarPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnClick_interface != null){
					mOnClick_interface.onFloatBtnClick("0");
				}
			}
		});
		mBtn_CarLeve.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnClick_interface != null){
					mOnClick_interface.onFloatBtnClick("1");
				}
			}
		});
		mTxt_More.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnClick_interface != null){
					mOnClick_interface.onFloatBtnClick("2");
				}
			}
		});
	}
	
	/**
	 * Index 0 toggles mCarPrice_UpArr, and any other index, including 2, toggles mCarLeve_UpArr;
	 * false uses INVISIBLE, so the arrow keeps its layout space.
	 */
	public void setBtnOpen(int index,boolean tag){
		if(index == 0){
			if(tag){
				mCarPrice_UpArr.setVisibility(View.VISIBLE);
			}else{
				mCarPrice_UpArr.setVisibility(View.INVISIBLE);
			}
		}else{
			if(tag){
				mCarLeve_UpArr.setVisibility(View.VISIBLE);
			}else{
				mCarLeve_UpArr.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * For index 0 or 1, text containing "不限" gets the gray-corner background and 0x8F9BB2 text,
	 * and any other text gets the orange background and 0xFF6606 text. Index 2 treats vString as a
	 * count, and other indexes change nothing. vString must be non-null.
	 */
	public void setValue(int index,String vString){
		if(index==0){
			if(vString.contains("不限")){
				mBtn_CarPrice.setBackgroundResource(R.drawable.btnlinegraycorner_selector);
				mTxt_CarPrice.setTextColor(Color.rgb(0x8f, 0x9b, 0xb2));
			}else{
				mBtn_CarPrice.setBackgroundResource(R.drawable.btnlineorange_selector);
				mTxt_CarPrice.setTextColor(Color.rgb(0xff, 0x66, 0x06));
			}
			mTxt_CarPrice.setText(vString);
		}else if(index==1){
			if(vString.contains("不限")){
				mBtn_CarLeve.setBackgroundResource(R.drawable.btnlinegraycorner_selector);
				mTxt_CarLeve.setTextColor(Color.rgb(0x8f, 0x9b, 0xb2));
			}else{
				mBtn_CarLeve.setBackgroundResource(R.drawable.btnlineorange_selector);
				mTxt_CarLeve.setTextColor(Color.rgb(0xff, 0x66, 0x06));
			}
			mTxt_CarLeve.setText(vString);
		}else if(index==2){
			// Example: "0" or "" shows plain "更多条件" in 0x8F9BB2, while "3" shows "更多条件(3)" in
			// 0xFF6606.
			if(vString.equals("0") || vString.equals("")){
				mTxt_More.setTextColor(Color.rgb(0x8f, 0x9b, 0xb2));
				mTxt_More.setText("更多条件");
			}else{
				mTxt_More.setTextColor(Color.rgb(0xff, 0x66, 0x06));
				mTxt_More.setText("更多条件("+vString+")");
			}
		}
	}
	
	/**
	 * Replaces any earlier listener, and null stops all callbacks.
	 */
	public void setOnClickInterface(onFloatBtnClick_interface mOnInterface){
		mOnClick_interface=mOnInterface;
	}
	
	public interface onFloatBtnClick_interface{
		public void onFloatBtnClick(String tag);
	}

}
