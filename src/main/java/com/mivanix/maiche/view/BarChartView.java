/*
 * Draws a vertical bar chart of 0–5 scores straight onto this RelativeLayout's canvas: a
 * horizontal grid, one bar per item with its score above and its category name below, optional
 * average-score markers and an optional legend strip. Every setBarParams overload ends in the
 * five-argument version, which sets colours and, for a non-empty array, runs calculate() to
 * precompute all coordinate arrays and the view height before requesting layout. onMeasure reports
 * that height, and dispatchDraw paints the chart from the arrays before child views are drawn.
 * Drawing depends on calculate() having run, which only happens for non-empty data.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.SkuWordOfMouthCategoryBean;

/**
 * 条形统计图
 */
public class BarChartView extends RelativeLayout {
	
	//数据源
	private SkuWordOfMouthCategoryBean[] mDatas;
	
	//是否有数据，控制显示条形图
	private boolean mHasData;
	
	//是否显示底部评分标准
	private boolean mIsShowCutline;
	
	//是否显示平均分标记
	private boolean mIsShowAverage;
	
	//横向文字显示，如果柱状item宽度不够，则文字竖向显示
	private boolean mIsTextVertical;
	
	//柱状图视图高度
	private float mViewHeight;
	
	//柱状图视图顶部padding距离
	private float mViewTopPadding;
	
	//柱状图视图底部padding距离
	private float mViewBottomPadding;
	
	//柱状图底部margin距离
	private float mBarViewBottomMargin;
	
	//柱状前景色
	private int mBarFrontColor;
	
	//柱状背景色
	private int mBarBackColor;
	
	//柱状顶部距离坐标距离
	private float mBarTopMargin;

	//柱状底部距离坐标距离
	private float mBarBottomMargin;
	
	//柱状左边距离
	private float mBarLeftMargin;
	
	//柱状右边距离
	private float mBarRightMargin;
	
	//底部评分标准y
	private float mCutlineY;
	
	//坐标分隔线高度
	private float mDividerLineHeight;
	
	//坐标分割线
	private float[] mDividerLineY;
	
	//柱状宽度
	private float mBarWidth;
	
	//柱状高度
	private float mBarHeight;
	
	//画笔-柱状前景色
	private Paint mBarFrontPaint;

	//画笔-柱状背景色
	private Paint mBarBackPaint;

	//画笔-平均分
	private Paint mBarAvgPaint;

	//柱状前景色高度
	private float[] mBarFrontHeights;
	
	//柱状背景色高度
	private float[] mBarBackHeights;
	
	//柱状x
	private float[] mBarX;
	
	//平均分x
	private float[] mAvgX;
	
	//平均分y
	private float[] mAvgY;
	
	//柱状上的分数显示x
	private float[] mPointTextX;
	
	//柱状下的分类名称x
	private float[] mLabelTextX;
	
	//坐标分割线画笔
	private Paint mDividerPaint;
	
	//虚线坐标分割线画笔
	private Paint mDashDividerPaint;
	
	//坐标底部线画笔
	private Paint mBottomLinePaint;
	
	//柱状上的分数显示画笔
	private Paint mPointTextPaint;
	
	//柱状下的分类名称画笔
	private Paint mLabelTextPaint;
	
	//评分标准文字画笔
	private Paint mCutlineTextPaint;
	
	//评分标准-本车型画笔
	private Paint mCutlineSelfPaint;
	
	//评分标准-同级别车画笔
	private Paint mCutlineAvgPaint;
	
	//条形图满分5分
	private static final float MAX_POINT = 5.0f;
	
	//默认柱状前景色
	private static final String DEFAULT_BAR_FRONT_COLOR="#466DB9";
	
	//默认柱状背景色
	private static final String DEFAULT_BAR_BACK_COLOR="#DFE5F2";
	
	//默认坐标轴分隔线
	private static final String DEFAULT_DIVIDER_LINE_COLOR="#EDF2FA";
	
	//默认坐标轴底色
	private static final String DEFAULT_BOTTOM_LINE_COLOR="#DFE5F2";
	
	//默认文字颜色
	private static final String DEFAULT_LABEL_TEXT_COLOR="#000000";
	
	//默认文字颜色
	private static final String DEFAULT_POINT_TEXT_COLOR="#466DB9";
	
	//默认评分标准文字颜色
	private static final String DEFAULT_CUTLINE_TEXT_COLOR="#000000";
	
	/**
	 * Each constructor finishes with init(), so every paint and default margin exists before
	 * setBarParams or any draw can touch them.
	 */
	public BarChartView(Context context) {
		super(context);
		init();	
	}
	
	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BarChartView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }
	
	/**
	 * 初始化参数
	 */
	private void init(){
		//默认属性设置
		mHasData=false;
		// Legend and average markers are on by default; the one-argument and colour-only
		// setBarParams overloads also pass true for both.
		mIsShowCutline=true;
		mIsShowAverage=true;
		// getDimension returns pixels for the device density, so every layout value below is in
		// pixels.
		mViewTopPadding=getContext().getResources().getDimension(R.dimen.margin_32dp);
		mViewBottomPadding=getContext().getResources().getDimension(R.dimen.margin_32dp);
		mBarViewBottomMargin=getContext().getResources().getDimension(R.dimen.margin_32dp);
		mBarFrontColor=Color.parseColor(DEFAULT_BAR_FRONT_COLOR);
		mBarBackColor=Color.parseColor(DEFAULT_BAR_BACK_COLOR);
		mBarTopMargin=getContext().getResources().getDimension(R.dimen.margin_16dp);
		mBarBottomMargin=getContext().getResources().getDimension(R.dimen.margin_16dp);
		mBarLeftMargin=getContext().getResources().getDimension(R.dimen.margin_32dp);
		mBarRightMargin=getContext().getResources().getDimension(R.dimen.margin_32dp);
		
		//柱状前景色画笔设置
		mBarFrontPaint = new Paint();
		mBarFrontPaint.setAntiAlias(true);
		mBarFrontPaint.setStyle(Paint.Style.FILL);
		mBarFrontPaint.setColor(mBarFrontColor);
		
		//柱状背景色画笔设置
		mBarBackPaint = new Paint();
		mBarBackPaint.setAntiAlias(true);
		mBarBackPaint.setStyle(Paint.Style.FILL);
		mBarBackPaint.setColor(mBarBackColor);
		
		//平均分画笔设置
		mBarAvgPaint = new Paint();
		mBarBackPaint.setAntiAlias(true);
		
		// calculate() adds this once per grid step, so grid line i lies i pixels below i fifths of
		// the bar height.
		mDividerLineHeight=1f;
		//从底部到顶部等分控制
		float mDividerWidth=getContext().getResources().getDimension(R.dimen.margin_24dp);
		
		//坐标分隔线画笔设置
		int mDividerLineColor=Color.parseColor(DEFAULT_DIVIDER_LINE_COLOR);
		int mBottomLineColor=Color.parseColor(DEFAULT_BOTTOM_LINE_COLOR);
	    // Paint for the inner grid lines; the bottom axis and the top line use the solid paints
	    // below.
	    mDashDividerPaint = new Paint();  
	    mDashDividerPaint.setAntiAlias(true);  
	    mDashDividerPaint.setStrokeWidth(2);  
	    mDashDividerPaint.setStyle(Paint.Style.STROKE);  
	    mDashDividerPaint.setColor(mDividerLineColor);  
	    // Dashes of 4 px drawn and 4 px skipped, starting 1 px into the pattern.
	    PathEffect effects = new DashPathEffect(new float[] { 4, 4 }, 1);  
	    mDashDividerPaint.setPathEffect(effects);
		
	    // Solid paint for the top grid line, which marks the full score of 5.
	    mDividerPaint = new Paint();  
	    mDividerPaint.setAntiAlias(true);  
	    mDividerPaint.setStrokeWidth(2);  
	    mDividerPaint.setStyle(Paint.Style.STROKE);  
	    mDividerPaint.setColor(mDividerLineColor);  
	    
	    // Solid paint for the bottom axis, which marks a score of 0.
	    mBottomLinePaint = new Paint();  
	    mBottomLinePaint.setAntiAlias(true);  
	    mBottomLinePaint.setStrokeWidth(2);  
	    mBottomLinePaint.setStyle(Paint.Style.STROKE);  
	    mBottomLinePaint.setColor(mBottomLineColor);  
		
		//柱状上的分数显示文字画笔设置
	    float mTextSize = getContext().getResources().getDimension(R.dimen.font_24px);
		int mLabelTextColor=Color.parseColor(DEFAULT_LABEL_TEXT_COLOR);
		int mPointTextColor=Color.parseColor(DEFAULT_POINT_TEXT_COLOR);
		int mCutlineTextColor=Color.parseColor(DEFAULT_CUTLINE_TEXT_COLOR);
		// All three text paints share the same size, so getFontHeight gives the same value for
		// each of them.
		mPointTextPaint = new TextPaint();
		mPointTextPaint.setAntiAlias(true);
		mPointTextPaint.setTextSize(mTextSize);
		mPointTextPaint.setColor(mPointTextColor);
		mPointTextPaint.setTypeface(Typeface.DEFAULT);
		
		//柱状下的分类名称文字画笔设置
		mLabelTextPaint = new TextPaint();
		mLabelTextPaint.setAntiAlias(true);
		mLabelTextPaint.setTextSize(mTextSize);
		mLabelTextPaint.setColor(mLabelTextColor);
		mLabelTextPaint.setTypeface(Typeface.DEFAULT);
		
		//底部评分标准文字画笔设置
		mCutlineTextPaint =new TextPaint();
		mCutlineTextPaint.setAntiAlias(true);
		mCutlineTextPaint.setTextSize(mTextSize);
		mCutlineTextPaint.setColor(mCutlineTextColor);
		mCutlineTextPaint.setTypeface(Typeface.DEFAULT);
		
		//底部评分标准柱状设置
		mCutlineSelfPaint = new Paint();
		mCutlineSelfPaint.setAntiAlias(true);
		mCutlineSelfPaint.setStyle(Paint.Style.FILL);
		mCutlineSelfPaint.setColor(mBarFrontColor);
		// Only used to draw the legend's average-marker bitmap, so it needs no colour or style.
		mCutlineAvgPaint = new Paint();
		mCutlineAvgPaint.setAntiAlias(true);
				
		// Starts horizontal; calculate() sets it again from the label widths.
		mIsTextVertical=false;
	}
	
	/**
	 * 设置值
	 * @param datas 柱状图数据
	 */
	public void setBarParams(SkuWordOfMouthCategoryBean[] datas){
		// Uses the default colours with both legend and average markers shown.
		setBarParams(datas, true,true);
	}
	
	/**
	 * 设置值
	 * @param datas 柱状图数据
	 * @param isShowCutline 是否显示底部评分标准
	 * @param isShowAverage 是否显示平均分标记
	 */
	public void setBarParams(SkuWordOfMouthCategoryBean[] datas,boolean isShowCutline,boolean isShowAverage){
		setBarParams(datas, isShowCutline, isShowAverage,DEFAULT_BAR_FRONT_COLOR,DEFAULT_BAR_BACK_COLOR);
	}
	
	/**
	 * 设置值
	 * @param datas 柱状图数据
	 * @param barFrontColor 柱状前景色
	 * @param barBackColor  柱状背景色
	 */
	public void setBarParams(SkuWordOfMouthCategoryBean[] datas,String barFrontColor,String barBackColor){
		setBarParams(datas, true,true,barFrontColor, barBackColor);
	}
	
	/**
	 * 设置值
	 * @param datas 柱状图数据
	 * @param isShowCutline 是否显示底部评分标准
	 * @param isShowAverage 是否显示平均分标记
	 * @param barFrontColor 柱状前景色
	 * @param barBackColor  柱状背景色
	 */
	public void setBarParams(SkuWordOfMouthCategoryBean[] datas,boolean isShowCutline,boolean isShowAverage,String barFrontColor,String barBackColor){
		// Color.parseColor throws IllegalArgumentException for an unrecognised string; by then the
		// data and both flags are already stored, but mHasData and the geometry are left as they
		// were.
		mDatas=datas;
		mIsShowCutline=isShowCutline;
		mIsShowAverage=isShowAverage;
		mBarFrontColor=Color.parseColor(barFrontColor);
		mBarBackColor=Color.parseColor(barBackColor);
		mBarFrontPaint.setColor(mBarFrontColor);
		mBarBackPaint.setColor(mBarBackColor);
		mCutlineSelfPaint.setColor(mBarFrontColor);
		// For null or empty data only mHasData changes, so dispatchDraw skips the chart while
		// mViewHeight keeps whatever calculate() last produced, or 0 if it never ran.
		if(mDatas!=null&&mDatas.length>0){
			mHasData=true;
			calculate();
		}else{
			mHasData=false;
		}
		// forceLayout plus requestLayout makes onMeasure run again and pick up the new
		// mViewHeight.
		forceLayout();
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width comes from the parent's constraints via super, while height is always replaced by
		// the computed mViewHeight, truncated to int.
		setMeasuredDimension(getMeasuredWidth(), (int)mViewHeight);
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // just use the default frame calculation
		super.onLayout(changed, l, t, r, b);
    }
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Order matters: the full-height background must be painted before the score fill covers
		// it, and the markers come last so they sit on top of the bars.
		if(mHasData){
			//画坐标分割线
			drawCoordinate(canvas);
			//画背景色
			drawBarBackColor(canvas);
			//画柱状前景色
			drawBarAndText(canvas);
			//画底部评分标准
			if(mIsShowCutline){
				drawCutline(canvas);
			}
			//画平均分标记
			if(mIsShowAverage){
				drawAvgFlag(canvas);
			}
		}
		
		// Called after the chart so any child views are drawn over it.
		super.dispatchDraw(canvas);
	}
	
	/**
	 * 边界值计算
	 */
	private void calculate() {
		//柱状个数
		int length=mDatas.length;
		//柱状宽度
	    float barWidth=getContext().getResources().getDimension(R.dimen.bar_chart_bar_width);
		//柱状视图高度
	    mViewHeight=getContext().getResources().getDimension(R.dimen.bar_chart_view_height);
		//柱状图高度=总高度-顶部留空-底部留空-分类名称高度-底部margin
	    float mBarViewHeight=mViewHeight-mViewTopPadding-mViewBottomPadding-getFontHeight(mLabelTextPaint)-mBarBottomMargin;
	    //柱状图y
	    float mBarY=mViewTopPadding;
	    //柱状区域宽度
	    mBarWidth=DeviceUtil.getScreenWidth(getContext())-mBarLeftMargin-mBarRightMargin;
        //除去顶部、底部的margin以外的区域，为实际条形图的高度
	    mBarHeight=mBarViewHeight-getFontHeight(mPointTextPaint)-getFontHeight(mLabelTextPaint)-mBarTopMargin-mBarBottomMargin;
		//坐标分割线绘制
		//每多份之间空白
		float eachSpaceHeight=mBarHeight/MAX_POINT;
		//最大点的坐标为顶部y值
		mDividerLineY=new float[(int) (MAX_POINT+1)];
		// The top grid line sits below the top padding, one score-text height and the top margin.
		// For example, padding 64, text height 32 and margin 32 put it at y = 128.
		mDividerLineY[0]=mBarY+getFontHeight(mPointTextPaint)+mBarTopMargin;
		for(int i=1;i<mDividerLineY.length;i++){
			// Line i is at y0 + i·(1 + mBarHeight/5); with mBarHeight 200 the lines fall at y0,
			// y0+41, … y0+205, so the bottom axis sits 5 px below y0 + mBarHeight.
			mDividerLineY[i]=mDividerLineY[0]+mDividerLineHeight*i+eachSpaceHeight*i;
		}
		//柱状高度
		float barHeight;
		mBarFrontHeights=new float[length];
		for(int i=0;i<mBarFrontHeights.length;i++){
			// A draw score that is not numeric counts as 0. Otherwise height = score/5 ·
			// mBarHeight, so 3.5 with mBarHeight 200 gives 140. Values are not clamped, so a score
			// above 5 gives a bar taller than the grid.
			if(StringUtil.strIsNumber(mDatas[i].getDrawScore())){
				barHeight=Float.parseFloat(mDatas[i].getDrawScore());
			}else{
				barHeight=0;
			}
			mBarFrontHeights[i]=(barHeight/MAX_POINT)*mBarHeight;
		}
		mBarBackHeights=new float[length];
		for(int i=0;i<mBarBackHeights.length;i++){
			// Every background bar spans the full grid height; drawBarBackColor only uses this
			// array's length.
			mBarBackHeights[i]=mBarHeight;
		}
		
		// The drawing width is the screen width minus both margins, not this view's measured
		// width. For example, 1080 − 64 − 64 = 952, and with 4 bars each area is 238 px wide.
		float eachBarAreaWidth=mBarWidth/length;
		//每块区域宽度为总宽度的1/length，柱状在每块区域内居中
		mBarX=new float[length];
		for(int i=0;i<mBarX.length;i++){
			if(i==0){
				// The bar's left edge centres it in the first area: with barWidth 40, 64 + 119 −
				// 20 = 163. Later bars step by one area width, giving 401, 639 and 877.
				mBarX[i]=-barWidth/2+mBarLeftMargin+eachBarAreaWidth/2;
			}else{
				mBarX[i]=mBarX[0]+eachBarAreaWidth*(i);
			}
		}
		
		//柱状上的分数显示x=区域起点+区域宽度/2-文字长度/2
		mPointTextX=new float[length];
		for(int i=0;i<mPointTextX.length;i++){
			float textLength=getFontlength(mPointTextPaint,mDatas[i].getScore());
			// drawText takes a left x, so half the measured text width is subtracted to centre the
			// score in its area.
			mPointTextX[i]=mBarLeftMargin+eachBarAreaWidth/2-textLength/2+eachBarAreaWidth*(i);
		}

        //如果文字长度大于每条的宽度，则文字竖着显示，否则文字横向显示
		mLabelTextX=new float[length];
		// Holds the longest category name's length minus one; it is only updated when labels go
		// vertical.
		int vCharCount=0;
		mIsTextVertical=false;
		// If any single name is at least as wide as an area, all labels switch to one character
		// per line, so the layout stays uniform.
		for(int i=0;i<mLabelTextX.length;i++){
			float textLength=getFontlength(mLabelTextPaint,mDatas[i].getCategoryName());
			if(textLength>=eachBarAreaWidth){
				mIsTextVertical=true;
				break;
			}
		}
		for(int i=0;i<mLabelTextX.length;i++){
			float textLength=getFontlength(mLabelTextPaint,mDatas[i].getCategoryName());
			if(mIsTextVertical){
				char [] chars=mDatas[i].getCategoryName().toCharArray();
				if(chars.length-1>vCharCount){
					vCharCount=chars.length-1;
				}
				// In vertical mode each column is centred on the width of its first character.
				// This reads chars[0], so every category name must be non-empty in this mode.
				textLength=getFontlength(mLabelTextPaint,String.valueOf(chars[0]));
			}
			//柱状下的分类名称文字x=区域起点+区域宽度/2-名称文字长度/2
			mLabelTextX[i]=mBarLeftMargin+eachBarAreaWidth/2-textLength/2+eachBarAreaWidth*(i);
		}
		
		//平均分值标记，按32dp宽度居中
		if(mIsShowAverage){
			// The marker arrays are only built when markers are shown, and drawAvgFlag is only
			// called in that same case.
			mAvgX=new float[length];
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			for(int i=0;i<mAvgX.length;i++){
				//x=每块宽度/2-margin_32dp/2
				mAvgX[i]=mBarLeftMargin+eachBarAreaWidth/2-getContext().getResources().getDimension(R.dimen.margin_32dp)/2+eachBarAreaWidth*(i);
			}
			mAvgY=new float[length];
			float avgScore;
			for(int i=0;i<mAvgY.length;i++){
				if(StringUtil.strIsNumber(mDatas[i].getAveScore())){
					avgScore=Float.parseFloat(mDatas[i].getAveScore());
				}else{
					avgScore=0;
				}
				// A missing, non-numeric, zero or negative average puts the marker on the bottom
				// axis. Otherwise y = y0 + mBarHeight·(1 − avg/5), so avg 4 with mBarHeight 200
				// gives y0 + 40.
				if(avgScore<=0){
					//如果平均分不大于0分，则定位到底部
					mAvgY[i]=mDividerLineY[mDividerLineY.length-1];
				}else{
					mAvgY[i]=mDividerLineY[0]+mBarHeight-(avgScore/MAX_POINT)*mBarHeight;
				}
			}
		}
		
		//底部评分标准柱体
		if(mIsShowCutline){
			// The legend starts below the chart area plus the bottom margin, and drops by one
			// label height for each extra stacked character.
			mCutlineY=mViewTopPadding+mBarViewHeight+mBarViewBottomMargin;
			if(mIsTextVertical){
			//文字竖向显示时，评分标准下移
				mCutlineY+=getFontHeight(mLabelTextPaint)*vCharCount;
			}
		}
		//不显示评分标准时，缩小视图高度
		if(!mIsShowCutline){
			float textHeight=getFontHeight(mCutlineTextPaint);
			// mViewHeight is reloaded from the resource at the start of each calculate(), so this
			// shrink and the vertical-label growth below never build up across calls.
			mViewHeight=mViewHeight-textHeight-mBarViewBottomMargin/2;
		}
		if(mIsTextVertical){
			// Adds room for the stacked label characters; for the longest name of 4 characters
			// that is 3 extra label heights.
			mViewHeight+=getFontHeight(mLabelTextPaint)*vCharCount;
		}
	}
	
	/**
	 * 画坐标分割线
	 * @param canvas
	 */
	private void drawCoordinate(Canvas canvas){
		//（0，布局高度） 到（0，0）虚线等分 
		float startX=mBarLeftMargin;
		// The grid spans the same screen-width-based area that the bar positions were divided
		// from.
		float stopX=startX+mBarWidth;
		for(int i=0;i<mDividerLineY.length;i++){
			if(i==0){
				// Index 0 is the solid top line, the last index is the bottom axis, and the inner
				// lines are drawn as dashed paths.
				canvas.drawLine(startX, mDividerLineY[i], stopX, mDividerLineY[i], mDividerPaint);
			}else if(i==mDividerLineY.length-1){
				canvas.drawLine(startX, mDividerLineY[i], stopX, mDividerLineY[i], mBottomLinePaint);
			}else{
				Path path = new Path(); 
	            path.moveTo(startX, mDividerLineY[i]); 
	            path.lineTo(stopX, mDividerLineY[i]); 
	            canvas.drawPath(path, mDashDividerPaint); 
			}
		}
	}
	
	/**
	 * 柱状背景颜色绘制
	 * @param canvas
	 */
	private void drawBarBackColor(Canvas canvas){
	    // Background bars run from the top grid line down to the bottom axis, whatever the score.
	    float barTopY=mDividerLineY[0];
	    float barBottomY=mDividerLineY[mDividerLineY.length-1];
	    float barWidth=getContext().getResources().getDimension(R.dimen.bar_chart_bar_width);
	    for(int i=0;i<mBarBackHeights.length;i++){
	    	canvas.drawRect(mBarX[i], barTopY, mBarX[i]+barWidth, barBottomY, mBarBackPaint);
	    }
	}
	
	/**
	 * 柱状前景和分数显示
	 * @param canvas
	 */
	private void drawBarAndText(Canvas canvas){
	    float barTopY;
	    float barBottomY=mDividerLineY[mDividerLineY.length-1];
	    float barWidth=getContext().getResources().getDimension(R.dimen.bar_chart_bar_width);
	    //先画矩形
	    for(int i=0;i<mBarFrontHeights.length;i++){
        // 0分的情况
        if(mBarFrontHeights[i] <= 0){
             // A zero or negative height becomes a zero-height rect at the axis. Otherwise the top
             // is y0 + mBarHeight − h, so h 140 with mBarHeight 200 gives a rect from y0+60 down
             // to the axis.
             barTopY = barBottomY;
        } else{
             barTopY=mDividerLineY[0]+mBarHeight-mBarFrontHeights[i];
        }
	    	canvas.drawRect(mBarX[i], barTopY, mBarX[i]+barWidth, barBottomY, mBarFrontPaint);
	    }
	    
	    //再画分数值
	    float textTopY=mDividerLineY[0]-mBarTopMargin;
	    for(int i=0;i<mPointTextX.length;i++){ 
	    	canvas.drawText( mDatas[i].getScore(), mPointTextX[i], textTopY, mPointTextPaint);
	    }
	    //最后画底部文字
	    textTopY=barBottomY+2*mBarBottomMargin;
	    for(int i=0;i<mLabelTextX.length;i++){ 
	    	if(mIsTextVertical){
	    		char [] chars=mDatas[i].getCategoryName().toCharArray();
	    		for(int j=0;j<chars.length;j++){
					canvas.drawText( String.valueOf(chars[j]), mLabelTextX[i], textTopY+getFontHeight(mLabelTextPaint)*j, mLabelTextPaint);
	    		}
	    	}else{
	    		canvas.drawText(mDatas[i].getCategoryName(), mLabelTextX[i], textTopY, mLabelTextPaint);
	    	}
	    	
	    }
	}
	
	
	/**
	 * 评分标准
	 */
	private void drawCutline(Canvas canvas){
		// Draws the legend in one row: the own-model label, a filled rect in the bar colour, then
		// the same-class label followed by the larger marker bitmap.
		String strSelfLabelText="本车型";
		String strAvgLabelText="同级别车";
		float height=getFontHeight(mCutlineTextPaint);
		
		//画文字
		float textStartX=getContext().getResources().getDimension(R.dimen.margin_48dp);
		//默认距离实体框有一定的间距
		float paddingLeft=getContext().getResources().getDimension(R.dimen.margin_12dp);
		float paddingRight=getContext().getResources().getDimension(R.dimen.margin_48dp);
		// The rect starts margin_12dp after the first label, which itself starts at margin_48dp.
		float rectLeft=textStartX+getFontlength(mCutlineTextPaint,strSelfLabelText)+paddingLeft;
		float rectTop=mCutlineY;
		float rectWidth=getContext().getResources().getDimension(R.dimen.margin_72dp);
		float rectHeight=getContext().getResources().getDimension(R.dimen.margin_8dp);
		float rectRight=rectLeft+rectWidth;
		float rectBottom=rectTop+rectHeight;
		float circleCentreX=rectLeft;
		
		// Used as the text baseline, half a text height below the legend's top, so both labels
		// line up with the rect and bitmap at mCutlineY.
		float textStartY=mCutlineY+height/2;
		canvas.drawText( strSelfLabelText, textStartX, textStartY, mCutlineTextPaint);
		//画矩形框
		canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mCutlineSelfPaint);
		// The second label starts margin_48dp after the rect's right edge.
		textStartX=rectLeft+rectWidth+paddingRight;
		
		canvas.drawText( strAvgLabelText, textStartX, textStartY, mCutlineTextPaint);
		Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_indicate_bigger_reputation);
		// The bitmap goes margin_12dp after the second label, with its top aligned to the rect's
		// top.
		circleCentreX=textStartX+getFontlength(mCutlineTextPaint, strAvgLabelText)+paddingLeft;
		canvas.drawBitmap(bm,circleCentreX, rectTop, mCutlineAvgPaint);
	}
	
	/**
	 * 平均分标记
	 */
	private void drawAvgFlag(Canvas canvas){
		// The same small marker bitmap is drawn once per bar, with its top-left corner at the
		// precomputed point.
		Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_indicate_small_reputation);
		for(int i=0;i<mAvgX.length;i++){
			canvas.drawBitmap(bm, mAvgX[i], mAvgY[i], mBarAvgPaint);
		}
	}
	
	
	private float getFontlength(Paint paint, String str) {
		// Returns the advance width in pixels, used to centre text within bar areas.
		return paint.measureText(str);
	}
	
 
	public float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this gives the full glyph line height, excluding leading.
		return fm.descent-fm.ascent;
	}
}
