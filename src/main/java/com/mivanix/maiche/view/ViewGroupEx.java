package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.eputils.DeviceUtil;

/**
 * Flow layout: children are placed left to right and wrap to a new row when their right edge
 * passes the group's width (r - l) minus padding_r.
 */
public class ViewGroupEx extends ViewGroup{
	private final static String TAG = "ViewGroupEx";
	 
	private int VIEW_MARGIN_H = 15;
	private int VIEW_MARGIN_V = 15;
	
	private static int view_spac_h=0;
	private static int view_spac_v=0;
	
	private int row=0;
	private int childheight = 0;
	private Context m_context;
	
	private int padding_t = 0;
	private int padding_b = 0;
	private int padding_l = 0;
	private int padding_r = 0;
	
	public ViewGroupEx(Context context) {
		super(context);
		m_context=context;
	}
	
	public ViewGroupEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context=context;
	}
	
	public ViewGroupEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context=context;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		view_spac_h = DeviceUtil.dip2px(m_context, VIEW_MARGIN_H);
		view_spac_v = DeviceUtil.dip2px(m_context, VIEW_MARGIN_V);
		row = 0;
		childheight = 0;
		int lengthX = padding_l - view_spac_h;
		for (int index = 0; index < this.getChildCount(); index++) {
			View child = this.getChildAt(index);
			// A spec of 0 is UNSPECIFIED with size 0, so each child takes its own preferred size.
			child.measure(0, 0);
			// Same row breaks as onLayout, so row and childheight fit the layout that follows.
			childheight = child.getMeasuredHeight();
			lengthX += child.getMeasuredWidth() + view_spac_h;
			if (lengthX > getMeasuredWidth() - padding_r) {
				lengthX = child.getMeasuredWidth() + padding_l;
				row++;
			}
		}

		// With no children the height is just the padding. Example: padding 10 and 10, row 2
		// (three rows), childheight 30, spacing 20 gives 10+90+40+10 = 150.
		int maxh =	(padding_t + (row + 1) * childheight + row * view_spac_v + (padding_b));
		setMeasuredDimension(getMeasuredWidth(), maxh);
		Log.i("onMeasure  row===>", ""+row);
		Log.i("onMeasure  maxh===>", ""+maxh);
	}
	
	private void onSetMeasure(){
		measure(getMeasuredWidth(), getMeasuredHeight());
		
		for (int index = 0; index < this.getChildCount(); index++) {
			View child = this.getChildAt(index);
			child.measure(0, 0);
		}

		int maxh = (padding_t + (row + 1) * childheight + row * view_spac_v + (padding_b));
		setMeasuredDimension(getMeasuredWidth(), maxh);
		Log.i("onSetMeasure  row===>", ""+row);
		Log.i("onSetMeasure  maxh===>", ""+maxh);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 替代预制的参数
		view_spac_h = DeviceUtil.dip2px(m_context, VIEW_MARGIN_H);
		view_spac_v = DeviceUtil.dip2px(m_context, VIEW_MARGIN_V);

		row = 0;
		int count = this.getChildCount();
		int lengthX = 0;
		for (int i = 0; i < count; i++) {
			final View child = this.getChildAt(i);
			final int width = child.getMeasuredWidth();
			// Ends up as the last child's height. Rows assume every child is equally tall.
			childheight = child.getMeasuredHeight();
			lengthX += width + view_spac_h;

			if (i == 0) {
				// Drops the leading gap and adds left padding. Example: width 50, gap 10,
				// padding_l 8 gives 60, which becomes 58.
				lengthX = lengthX - view_spac_h + padding_l;// 缩班一个间距
			}

			int lengthY = row * (childheight + view_spac_v) + padding_t;// 更改高度

			if (lengthX > r - l - padding_r) {// 换行

				// The wrapped child starts the new row at the left padding.
				lengthX = width + padding_l;
				row++;
				lengthY = row * (childheight + view_spac_v) + padding_t;
			}
			// lengthX is the child's right edge, so its left edge is lengthX - width.
			child.layout(lengthX - width, lengthY, 
					lengthX, lengthY + childheight);// 根据大小分配
		}
		Log.i("onLayout  onLayout ===>", ""+row);
	}
	
	/***
	 * 衬垫 paddingEx
	 */
	public void setPaddingEx(int top , int bottom , int left, int right){
		try {
			this.padding_t = DeviceUtil.dip2px(m_context, top);
			this.padding_b = DeviceUtil.dip2px(m_context, bottom);
			this.padding_l = DeviceUtil.dip2px(m_context, left);
			this.padding_r = DeviceUtil.dip2px(m_context, right);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Values are in dp and take effect at the next onLayout.
	 */
	public void setSpace(int VIEW_MARGIN_H, int VIEW_MARGIN_V){
		this.VIEW_MARGIN_H = VIEW_MARGIN_H;
		this.VIEW_MARGIN_V = VIEW_MARGIN_V;
	}

}
