/*
 * Inflates the choose-car top-tools layout into a RelativeLayout and lets IocManager wire it; it
 * has no data binding or click handling of its own.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;

/**
 * The constructors store the context and call initView; inflation happens only in initView.
 */
public class UserInfoView extends RelativeLayout {
	private Context mcontext;
	
	public UserInfoView(Context context) {
		super(context);
		this.mcontext=context;
		initView();
	}
	
	public UserInfoView(Context context, AttributeSet attrs) {
		   
		super(context, attrs);
		this.mcontext=context;
		initView();
	}
	
	public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mcontext=context;
		initView();
	}
	
	/**
	 * A null parent drops the layout's root attributes, so explicit full-width, wrap-height params
	 * are given when it is added.
	 */
	private void initView(){
		View view=LayoutInflater.from(mcontext).inflate(R.layout.view_choosecar_toptools, null);
		IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
		
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	

}
