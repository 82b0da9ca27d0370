/*
 * A titled section showing traffic-violation entries in a ViewPager with an icon indicator
 * underneath. init inflates the section layout, wires fields through IocManager, sets the title
 * and attaches an initially empty adapter, capped by the "TrafficViolationLimit" config value
 * (default "20"). setData later replaces the adapter's list, refreshes both pager and indicator,
 * and shows the indicator only for a non-empty list.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.adapter.TrafficViolationIconPagerAdapter;
import com.mivanix.maiche.bean.TrafficViolationBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章查询 区域自定义View
 * */
@SuppressLint("NewApi")
public class TrafficViolationView extends LinearLayout implements View.OnClickListener{

	/** 布局文件 */
	private View view;
	/** 组件标题显示文本框 */
	private TextView sectionTitle_textView;
	/** 内容viewpager */
	private ViewPager content_pager;
	/** viewPager下面的指示器 */
	private IconPageIndicator content_indicator;
	/** 适配器集合 */
	private TrafficViolationIconPagerAdapter violationAdapter;
	
	private List<TrafficViolationBean> list;
	
	public TrafficViolationView(Context context) {
		super(context);
		init();
	}
	
	public TrafficViolationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@SuppressLint("NewApi")
	public TrafficViolationView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * 给插件设置数据源
	 * @param list 数据源
	 */
	public void setData(List<TrafficViolationBean> list){
		// 适配器加入数据源
		violationAdapter.setDataList(list);
		// The adapter is re-set on the pager and both the adapter and the indicator are notified,
		// so the pages and the icons are rebuilt from the new list.
		content_pager.setAdapter(violationAdapter);
		violationAdapter.notifyDataSetChanged();
		content_indicator.notifyDataSetChanged();
		if(list.size()==0){
			content_indicator.setVisibility(View.GONE);
		}else{
			content_indicator.setVisibility(View.VISIBLE);
		}
	}
	
	private void init(){
		this.view = LayoutInflater.from(getContext()).inflate(R.layout.layout_section, null);
		IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
		// 设置标题
		sectionTitle_textView.setText(R.string.trafficViolation_title);
		// 设置适配器
		String limitStr = ConfigUtil.getConfig(MaiCheApplication.mApp, "TrafficViolationLimit", "20", true, OrderImpl.getInstance(getContext()).getConfigDao());
		// The config value must be a numeric string; Integer.parseInt throws NumberFormatException
		// otherwise, and the view fails to build.
		violationAdapter = new TrafficViolationIconPagerAdapter(new ArrayList<TrafficViolationBean>());
		violationAdapter.setLimit(Integer.parseInt(limitStr));
		// 设置适配器
		content_pager.setAdapter(violationAdapter);
		// 设置指示器
		content_indicator.setViewPager(content_pager);
		// The indicator stays hidden until setData supplies at least one entry.
		content_indicator.setVisibility(View.GONE);
		
		addView(view);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Delegates to the indicator, which init bound to content_pager, so the pager moves to that
	 * page.
	 */
	public void setCurrentItem(int index){
		content_indicator.setCurrentItem(index);
		
	}

}
