/*
 * Shows a three-step progress header inflated from a layout, whose step labels setIndex colours
 * orange.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;

public class GetFloorPriceProgressView extends RelativeLayout{
	// Bound by IocManager.autowireView
	private TextView tv_commit_order;
	private TextView tv_pay_earnest;
	private TextView tv_obtain_price;

	private View view;
	public GetFloorPriceProgressView(Context context) {
		super(context);
		init();
	}

	public GetFloorPriceProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public GetFloorPriceProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@SuppressLint("NewApi")
	public GetFloorPriceProgressView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		// This RelativeLayout constructor exists only on API 21 and later; the annotation silences
		// the lint check rather than guarding the call.
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init(){
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_getfloorprice_progress, null);
		IocManager.getInstance(getContext()).autowireView(getContext(), this, view, null);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Index 0, 1 or 2 colours the order, earnest or price label; any other value changes nothing.
	 * No label is ever reset, so setIndex(0) followed by setIndex(1) leaves both labels orange.
	 */
	public void setIndex(int index){
		if (index == 0) {
			tv_commit_order.setTextColor(getResources().getColor(R.color.orange_v20));
		} else if (index == 1) {
			tv_pay_earnest.setTextColor(getResources().getColor(R.color.orange_v20));
		} else if (index == 2) {
			tv_obtain_price.setTextColor(getResources().getColor(R.color.orange_v20));
		}
	}
}
