/*
 * Draws a price trend chart inside a FrameLayout: two per-date price series (hmc and market
 * average), a horizontal MSRP line, axis value labels, date labels, a legend and an optional
 * data-source note. setData stores the list and MSRP, and through compute() it derives the
 * per-item arrays, the axis range picMin..picMax and its label strings. onLayout turns those
 * values into pixel geometry and rebuilds the two PricePoint lists, and onMeasure sets the height
 * from the h_dateText that onLayout computes. dispatchDraw paints from this shared state; an
 * ACTION_UP tap picks an index, and a MoveThread slides the two tips to the new points.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.TrendBean;
import com.mivanix.maiche.utils.Tool;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The pixel geometry fields below are ints written in onLayout and read by dispatchDraw, the draw
 * helpers and onTouchEvent, so any change to the layout math also changes hit-testing.
 */
public class LineChartView extends FrameLayout {
    //数据
    private List<TrendBean>    trendList;
    /**
     * Drawn as the horizontal reference line at h_msrp. compute() always folds it into
     * maxPrice/minPrice, so the axis range covers it even when it lies far from both series.
     */
    private float              amount_msrp;               //厂商指导价
    /**
     * compute() seeds both with amount_msrp and skips negative series values, so missing entries
     * do not stretch the range.
     */
    private float              maxPrice, minPrice;        //米车和厂商价中最高最低价
    private Date[]             dates;                     //时间集
    /**
     * Holds two entries per date: index 2i is the formatted start date and 2i+1 is the date
     * area_length - 1 days later. drawRefers draws only the even entries.
     */
    private String[]           dateTexts;                 //日期文字
    /**
     * Same length and order as trendList. Negative values stay in the array even though the range
     * calculation ignores them.
     */
    private float              amount_hmcPrices[];        //某段时间的米车价格集
    private float              amount_marketPrices[];     //某段时间的市场平均价格集
    //坐标
    float                      picMax = 0;                 //坐标显示的金额最大值
    float                      picMin = 0;                 //坐标显示的金额最小值
    /**
     * Also the length of value_refers and h_refers, that is, the number of labelled horizontal
     * rows.
     */
    private int                picCount = 5;              //米车图中的数量条数
    /**
     * Sizes only the placeholder dates built by initLastDates. With data, the date count is
     * trendList.size().
     */
    private int                dateCount = 5;             //米车图中时间条数
    /**
     * Left edge of the plot area. It equals x_left_coord without data; with data, onLayout moves
     * it right past the widest value label.
     */
    private int                x_coord;                   //x坐标的坐标值
    private int                x_referEnd;                //x坐标参考线的的坐标值
    private int                x_left_coord;              //左边界的x坐标值
    private int                y_coord;                   //y坐标的坐标值
    private int                h_bottomBound;             //底线y坐标值
    /**
     * Index 0 is the top row, at y_coord, and the last index is one gridH above h_bottomBound.
     * value_refers[i] is drawn on the line at h_refers[i].
     */
    private int                h_refers[];                //各参考线的y坐标值
    private String[]           value_refers;              //金额分段的参考值文字
    /**
     * Horizontal distance between neighbouring date points. Point i sits at x_firstPoint + i *
     * space_point in layout, drawing and hit-testing alike.
     */
    private int                space_point;               //点之间的距离
    private int                x_firstPoint;              //起点坐标值
    private int                w_right;                   //图表右面的空白宽度
    /**
     * Pixel y of amount_msrp, found with the same linear mapping as the points.
     */
    private int                h_msrp;                    //指导价对应的坐标值
    /**
     * Baseline of the date labels. onMeasure also derives the view height from it.
     */
    private int                h_dateText;                 //日期文字的坐标y
    /**
     * Current tip anchors. dispatchDraw creates them as copies of the selected points; afterwards
     * it updates only price and arrow, and MoveThread moves x and y.
     */
    private PricePoint         lastMarketTipPoint, lastHmcTipPoint;                  //提示框当前所在的点
    private List<PricePoint>   pointList_market;          //点集_市场价
    private List<PricePoint>   pointList_hmc;             //点集_米车底价
    private int                title_coord;

    //变量
    private int                w, h;                      //控件的宽高
    /**
     * Gives h = w * 25/36; for example, a width of 1080 px gives 750 px. h is used only to place
     * title_coord.
     */
    private float              ratio= (float) (25.0/36.0);//宽高比
    /**
     * Days covered by one data entry. The end label is the start date plus area_length - 1 days,
     * for example 3.1 to 3.7.
     */
    private int                area_length = 7;           //米车图每条数据包含的日期过去的天数
    /**
     * These paths are reused across frames; drawLine resets them first so segments from earlier
     * draws do not pile up.
     */
    private Path               linePath_hmcPrice = new Path(), linePath_marketPrice = new Path();
    private Path               path_coverShadow = new Path();
    /**
     * Index into both point lists for the tip pair. It is -1 until initShowPoint or a tap sets it.
     */
    private int                tip_index = -1;
    private String             nodataText = "暂无数据";
    private String             titleText = "单位：万元";
    private String             unitText = "单位：万元";
    private String             defaultNationDataText = "本统计来源于全国数据，仅供参考";
    /**
     * Null or empty means no note: drawRefers skips it and onMeasure adds the smaller extra
     * height.
     */
    private String             nationDataText  = null;
    private int                  nationDataTextMargin = 60;
    /**
     * Set false in init and by setData, and true only when setData receives a non-empty list. It
     * chooses between the chart and the no-data view.
     */
    private boolean            hasData;                   //判定控件有无数据
    private boolean            isShowProgress;
    /**
     * Both tip drawing and tap selection depend on this flag, which starts false.
     */
    private boolean            isDrawTipLayer = false;     //是否画上浮层提示
    /**
     * Controls the left bound line, the dashed rows and the vertical dashed lines. The bottom line
     * is drawn in either case.
     */
    private boolean            isDrawReferLine=false;     //是否画参考线
    /**
     * Animation thread for the tip anchors. A tap stops the previous thread before starting
     * another.
     */
    private MoveThread         moveThread;
    //控件
    private View progressView;

    //画笔
    private Paint paint_msrp, paint_marketTip, paint_dash,  paint_bound, paint_light, paint_hmc_dash,  paint_market_dash,
            paint_hmcPrice, paint_marketPrice, paint_nodata_leftLine, paint_HmcTip, paint_coverShadow,
           paint_tip2_background, paint_point_marketPrice, paint_point_msrp, paint_point_hmcPrice, paint_point_background_white,
           paint_click_point_circle_background_hmc, paint_click_point_circle_background_market,
            paint_point_click_space, paint_point_click_center_hmc, paint_point_click_center_market;
    private TextPaint paint_date, paint_title, paint_nodata_text, paint_tipText, paint_tip2Text, paint_tipUnitText1, paint_tipUnitText2,
            paint_legend;
    private SimpleDateFormat   sdf;

    //常量-----------------------------------------------------------------------------------------------
    //宽度
    private float              width_line = 4;
    private float              width_stroke = 2;
    private float              width_stroke_bold = 2;
    private float              width_bound = 2;
    private float              width_light = 1;

    //半径
    private float              radius = 10;
    private float              linechart_radius_white_bg = 18;

    //颜色
    private int               color_msrp;
    private int               color_hmcPrice;
    private int               color_marketPrice;
    private int               color_background;
    private int               color_coverShadow;
    private int               color_legend;
    private int               color_tipText;
    private int               color_tip2Text;

    //数值
    private float              corner = 5;                 //提示框圆角
    private float              textSize_date = 16;
    private float              textSize_title = 28;
    private float              length_point_ext= 20;      //点击范围扩大值
    private float              space_click = 4;
    private float              space_halo = 20;
    private float              length_tip_arrow = 20;
    private float              textSize_tip1 = 32;
    private float              textSize_tip2 = 28;
    private float              textSize_tip_unit1 = 20;
    private float              textSize_tip_unit2 = 20;
    private float              space_betw_pointAndTip = 10;
    private float              space_betw_pointAndTip2 = 2;
    private float              space_tipPad= 10;
    private float              space_betw_valueAndCoord= 10;
    private float              space_betw_dateLineAndDateText = 5;
    private float              space_betw_DateTextAndLegend = 5;

    //虚线分割长度
    private float              dashLengthes[];
    private float              dataDashLengthes[];
    private float              space_betw_leftBoundAndCoord;
    //当无数据时左边两条虚线相关属性
    private float              space_nodata_betwLeftLineAndCoord, space_nodata_betwTwoLeftLine, length_nodata_leftLine, length_nodata_leftLines;

    private float              spacePointAndText = 20f, spaceLegendAndLegend= 50f;

    /**
     * With MOVE_TIMES, the tip slide takes 29 interpolated steps of 20 ms, about 0.6 s, before the
     * final snap.
     */
    private final long MOVE_DELAYTIME = 20;
    private final int MOVE_TIMES = 30;

    public LineChartView(Context context) {
        super(context);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Loads colours and dimensions from resources and builds all paints once. It also sets
     * placeholder dates so the empty chart has date labels before setData. All drawing code relies
     * on these paints being non-null.
     */
    private void init() {
        this.hasData = false;
        this.isShowProgress = false;
        color_msrp = getContext().getResources().getColor(R.color.linechart_msrp);
        color_hmcPrice = getContext().getResources().getColor(R.color.linechart_hmcPrice);
        color_marketPrice = getContext().getResources().getColor(R.color.linechart_marketPrice);
        color_background = getContext().getResources().getColor(R.color.linechart_background);
        color_coverShadow = getContext().getResources().getColor(R.color.linechart_coverShadow);
        color_legend = getContext().getResources().getColor(R.color.linechart_legend);
        int color_bound = getContext().getResources().getColor(R.color.linechart_bound);
        int color_light = getContext().getResources().getColor(R.color.linechart_light);
        int color_dateText = getContext().getResources().getColor(R.color.linechart_dateText);
        color_tipText = getContext().getResources().getColor(R.color.linechart_tipText);
        color_tip2Text = getContext().getResources().getColor(R.color.linechart_tip2Text);
        int color_tipBackground = getContext().getResources().getColor(R.color.linechart_tipBackground);
        int color_tip2Background = getContext().getResources().getColor(R.color.linechart_tip2Background);
        int color_point_background = getContext().getResources().getColor(R.color.linechart_point_background);
        int color_click_center_hmc = getContext().getResources().getColor(R.color.linechart_click_center_hmc);
        int color_click_center_market = getContext().getResources().getColor(R.color.linechart_click_center_market);
        int color_nodata = getContext().getResources().getColor(R.color.linechart_nodata);
        getContext().getResources().getColor(R.color.black);
        int color_click_circle_background_hmc = getContext().getResources().getColor(R.color.linechart_click_circle_background_hmc);
        int color_click_circle_background_market = getContext().getResources().getColor(R.color.linechart_click_circle_background_market);



        //dimen

        width_line = getContext().getResources().getDimension(R.dimen.linechart_width_line);
        width_stroke = getContext().getResources().getDimension(R.dimen.linechart_width_stroke);
        width_stroke_bold = getContext().getResources().getDimension(R.dimen.linechart_width_stroke_bold);
        width_bound = getContext().getResources().getDimension(R.dimen.linechart_width_bound);
        width_light = getContext().getResources().getDimension(R.dimen.linechart_width_light);

        radius = getContext().getResources().getDimension(R.dimen.linechart_radius);
        linechart_radius_white_bg = getContext().getResources().getDimension(R.dimen.linechart_radius_white_bg);
        corner = getContext().getResources().getDimension(R.dimen.linechart_corner);
        textSize_date = getContext().getResources().getDimension(R.dimen.linechart_textSize_date);
        textSize_title = getContext().getResources().getDimension(R.dimen.linechart_textSize_title);
        textSize_nodata = getContext().getResources().getDimension(R.dimen.linechart_textSize_nodata);
        length_point_ext = getContext().getResources().getDimension(R.dimen.linechart_length_point_ext);
        space_click = getContext().getResources().getDimension(R.dimen.linechart_space_click);
        space_halo = getContext().getResources().getDimension(R.dimen.linechart_space_halo);
        length_tip_arrow = getContext().getResources().getDimension(R.dimen.linechart_length_tip_arrow);
        textSize_tip1 = getContext().getResources().getDimension(R.dimen.linechart_textSize_tip1);
        textSize_tip2 = getContext().getResources().getDimension(R.dimen.linechart_textSize_tip2);
        textSize_tip_unit1 = getContext().getResources().getDimension(R.dimen.linechart_textSize_tip_unit1);
        textSize_tip_unit2 = getContext().getResources().getDimension(R.dimen.linechart_textSize_tip_unit2);
        space_betw_pointAndTip = getContext().getResources().getDimension(R.dimen.linechart_space_betw_pointAndTip);
        space_betw_pointAndTip2 = getContext().getResources().getDimension(R.dimen.linechart_space_betw_pointAndTip2);
        space_tipPad = getContext().getResources().getDimension(R.dimen.linechart_space_tipPad);
        space_betw_valueAndCoord = getContext().getResources().getDimension(R.dimen.linechart_space_betw_valueAndCoord);
        space_betw_leftBoundAndCoord = getContext().getResources().getDimension(R.dimen.linechart_space_betw_leftBoundAndCoord);
        space_betw_dateLineAndDateText = getContext().getResources().getDimension(R.dimen.linechart_space_betw_dateLineAndDateText);
        space_betw_DateTextAndLegend = getContext().getResources().getDimension(R.dimen.linechart_space_betw_DateTextAndLegend);
        float linechart_dashLengthes_1 = getContext().getResources().getDimension(R.dimen.linechart_dashLengthes_1);
        float linechart_dashLengthes_2 = getContext().getResources().getDimension(R.dimen.linechart_dashLengthes_2);
        // On/off pattern for the grid dashes. dataDashLengthes below is the pattern for the two
        // data dash paints.
        dashLengthes = new float[] { linechart_dashLengthes_1,linechart_dashLengthes_2 };
        float linechart_data_dashLengthes_1 = getContext().getResources().getDimension(R.dimen.linechart_data_dashLengthes_1);
        float linechart_data_dashLengthes_2 = getContext().getResources().getDimension(R.dimen.linechart_data_dashLengthes_2);
        dataDashLengthes = new float[] { linechart_data_dashLengthes_1,linechart_data_dashLengthes_2 };

        space_nodata_betwLeftLineAndCoord = getContext().getResources().getDimension(R.dimen.linechart_space_nodata_betwLeftLineAndCoord);
        space_nodata_betwTwoLeftLine = getContext().getResources().getDimension(R.dimen.linechart_space_nodata_betwTwoLeftLine);
        length_nodata_leftLine = getContext().getResources().getDimension(R.dimen.linechart_length_nodata_leftLine);
        // Total width of the two no-data dashes plus their gaps. drawRefers starts the pair this
        // far left of x_coord, so the pair ends space_nodata_betwLeftLineAndCoord before it.
        length_nodata_leftLines = space_nodata_betwLeftLineAndCoord + space_nodata_betwTwoLeftLine + length_nodata_leftLine*2;

        spacePointAndText = getContext().getResources().getDimension(R.dimen.linechart_legend_spacePointAndText);
        spaceLegendAndLegend = getContext().getResources().getDimension(R.dimen.linechart_legend_spaceLegendAndLegend);

        paint_msrp = new Paint();
        paint_msrp.setAntiAlias(true);
        paint_msrp.setStrokeWidth(getResources().getDimension(R.dimen.linechart_width_msrp_stroke));
        paint_msrp.setStyle(Paint.Style.STROKE);
        paint_msrp.setColor(color_msrp);

        paint_point_msrp = new Paint();
        paint_point_msrp.setAntiAlias(true);
        paint_point_msrp.setStrokeWidth(width_stroke_bold);
        paint_point_msrp.setStyle(Style.FILL_AND_STROKE);
        paint_point_msrp.setStrokeCap(Paint.Cap.ROUND);
        paint_point_msrp.setStrokeJoin(Paint.Join.ROUND);
        paint_point_msrp.setColor(color_msrp);

        paint_hmcPrice = new Paint();
        paint_hmcPrice.setAntiAlias(true);
        paint_hmcPrice.setStyle(Style.STROKE);
        paint_hmcPrice.setStrokeCap(Paint.Cap.ROUND);
        paint_hmcPrice.setStrokeJoin(Paint.Join.ROUND);
        paint_hmcPrice.setStrokeWidth(width_line);
        paint_hmcPrice.setColor(color_hmcPrice);

        paint_point_hmcPrice = new Paint();
        paint_point_hmcPrice.setAntiAlias(true);
        paint_point_hmcPrice.setStyle(Style.FILL_AND_STROKE);
        paint_point_hmcPrice.setStrokeCap(Paint.Cap.ROUND);
        paint_point_hmcPrice.setStrokeJoin(Paint.Join.ROUND);
        paint_point_hmcPrice.setStrokeWidth(width_stroke_bold);
        paint_point_hmcPrice.setColor(color_hmcPrice);

        paint_hmc_dash = new Paint();
        paint_hmc_dash.setAntiAlias(true);
        paint_hmc_dash.setStrokeWidth(width_light);
        paint_hmc_dash.setStyle(Style.STROKE);
        paint_hmc_dash.setColor(color_light);
        //PathEffects
        PathEffect dataEffects = new DashPathEffect(dataDashLengthes, 1);
        paint_hmc_dash.setPathEffect(dataEffects);

        paint_marketPrice = new Paint();
        paint_marketPrice.setAntiAlias(true);
        paint_marketPrice.setStyle(Style.STROKE);
        paint_marketPrice.setStrokeCap(Paint.Cap.ROUND);
        paint_marketPrice.setStrokeJoin(Paint.Join.ROUND);
        paint_marketPrice.setStrokeWidth(width_line);
        paint_marketPrice.setColor(color_marketPrice);

        paint_point_marketPrice = new Paint();
        paint_point_marketPrice.setAntiAlias(true);
        paint_point_marketPrice.setStyle(Style.FILL_AND_STROKE);
        paint_point_marketPrice.setStrokeCap(Paint.Cap.ROUND);
        paint_point_marketPrice.setStrokeJoin(Paint.Join.ROUND);
        paint_point_marketPrice.setStrokeWidth(width_stroke_bold);
        paint_point_marketPrice.setColor(color_marketPrice);

        paint_market_dash = new Paint();
        paint_market_dash.setAntiAlias(true);
        paint_market_dash.setStrokeWidth(width_light);
        paint_market_dash.setStyle(Style.STROKE);
        paint_market_dash.setColor(color_light);
        //PathEffects
        paint_market_dash.setPathEffect(dataEffects);

        paint_point_background_white = new Paint();
        paint_point_background_white.setAntiAlias(true);
        paint_point_background_white.setStrokeWidth(width_stroke_bold);
        paint_point_background_white.setStyle(Style.FILL);// 实心
        paint_point_background_white.setColor(color_point_background);

        paint_click_point_circle_background_hmc = new Paint();
        paint_click_point_circle_background_hmc.setAntiAlias(true);
        paint_click_point_circle_background_hmc.setStrokeWidth(width_stroke);
        paint_click_point_circle_background_hmc.setStyle(Style.FILL);// 实心
        paint_click_point_circle_background_hmc.setColor(color_click_circle_background_hmc);

        paint_click_point_circle_background_market = new Paint();
        paint_click_point_circle_background_market.setAntiAlias(true);
        paint_click_point_circle_background_market.setStrokeWidth(width_stroke);
        paint_click_point_circle_background_market.setStyle(Style.FILL);// 实心
        paint_click_point_circle_background_market.setColor(color_click_circle_background_market);

        paint_bound = new Paint();
        paint_bound.setAntiAlias(true);
        paint_bound.setStrokeWidth(width_bound);
        paint_bound.setStyle(Style.STROKE);
        paint_bound.setColor(color_bound);

        paint_light = new Paint();
        paint_light.setAntiAlias(true);
        paint_light.setStrokeWidth(width_light);
        paint_light.setStyle(Style.STROKE);
        paint_light.setColor(color_light);

        paint_dash = new Paint();
        paint_dash.setAntiAlias(true);
        paint_dash.setStrokeWidth(width_light);
        paint_dash.setStyle(Style.STROKE);
        paint_dash.setColor(color_light);
        //PathEffects
        PathEffect effects = new DashPathEffect(dashLengthes, 1);
        paint_dash.setPathEffect(effects);

        paint_date = new TextPaint();
        paint_date.setAntiAlias(true);
        paint_date.setTextSize(textSize_date);
        paint_date.setColor(color_dateText);

        paint_title = new TextPaint();
        paint_title.setAntiAlias(true);
        paint_title.setTextSize(textSize_title);
        paint_title.setColor(color_dateText);

        paint_nodata_text = new TextPaint();
        paint_nodata_text.setAntiAlias(true);
        paint_nodata_text.setTextSize(textSize_nodata);
        paint_nodata_text.setColor(color_nodata);

        paint_nodata_leftLine = new Paint();
        paint_nodata_leftLine.setAntiAlias(true);
        paint_nodata_leftLine.setStrokeWidth(width_bound);
        paint_nodata_leftLine.setStyle(Style.STROKE);
        paint_nodata_leftLine.setColor(color_nodata);

        //提示框的画笔
        paint_HmcTip = new Paint();
        paint_HmcTip.setAntiAlias(true);
        paint_HmcTip.setStyle(Style.FILL);
        paint_HmcTip.setColor(color_tipBackground);

        paint_marketTip = new Paint();
        paint_marketTip.setAntiAlias(true);
        paint_marketTip.setStrokeWidth(width_light);
        paint_marketTip.setStyle(Style.STROKE);
        paint_marketTip.setColor(color_tip2Background);

        paint_tip2_background = new Paint();
        paint_tip2_background.setAntiAlias(true);
        paint_tip2_background.setStyle(Style.FILL);
        paint_tip2_background.setColor(color_tip2Background);


        paint_tipText = new TextPaint();
        paint_tipText.setAntiAlias(true);
        paint_tipText.setTextSize(textSize_tip1);
        paint_tipText.setColor(color_tipText);
        paint_tipText.setTypeface(Typeface.DEFAULT_BOLD);

        paint_tip2Text = new TextPaint();
        paint_tip2Text.setAntiAlias(true);
        paint_tip2Text.setTextSize(textSize_tip2);
        paint_tip2Text.setColor(color_tip2Text);
        paint_tip2Text.setTypeface(Typeface.DEFAULT_BOLD);

        // The unit paints get no colour here; drawUpTip and drawDownTip set it on every call from
        // their colour argument.
        paint_tipUnitText1 = new TextPaint();
        paint_tipUnitText1.setAntiAlias(true);
        paint_tipUnitText1.setTextSize(textSize_tip_unit1);

        paint_tipUnitText2 = new TextPaint();
        paint_tipUnitText2.setAntiAlias(true);
        paint_tipUnitText2.setTextSize(textSize_tip_unit2);

        paint_point_click_space = new Paint();
        paint_point_click_space.setAntiAlias(true);
        paint_point_click_space.setStyle(Style.FILL);
        paint_point_click_space.setColor(color_point_background);

        paint_point_click_center_hmc = new Paint();
        paint_point_click_center_hmc.setAntiAlias(true);
        paint_point_click_center_hmc.setStrokeWidth(width_line);
        paint_point_click_center_hmc.setStyle(Style.FILL);// 实心
        paint_point_click_center_hmc.setColor(color_click_center_hmc);

        paint_point_click_center_market = new Paint();
        paint_point_click_center_market.setAntiAlias(true);
        paint_point_click_center_market.setStrokeWidth(width_line);
        paint_point_click_center_market.setStyle(Style.FILL);// 实心
        paint_point_click_center_market.setColor(color_click_center_market);

        // Fills the area under the hmc series. drawLine paints it before the lines so the lines
        // stay on top.
        paint_coverShadow = new Paint();
        paint_coverShadow.setAntiAlias(true);
        paint_coverShadow.setStrokeWidth(width_light);
        paint_coverShadow.setStyle(Style.FILL_AND_STROKE);
        paint_coverShadow.setColor(color_coverShadow);

        paint_legend = new TextPaint();
        paint_legend.setAntiAlias(true);
        paint_legend.setTextSize(textSize_title);
        paint_legend.setColor(color_legend);

        // Empty arrays keep these fields non-null before setData runs.
        amount_hmcPrices = new float[] {};
        amount_marketPrices = new float[] {};
        // 初始化前dateCount天的日期
        sdf = new SimpleDateFormat("M.d");
        initLastDates();
        // Sized to picCount even without data, so onLayout can size h_refers and the grid rows for
        // the empty chart.
        value_refers = new String[picCount];
    }

    /**
     * text needs at least three entries, which changeMarketReport reads. hasData is set before
     * changeMarketReport because that method depends on it. compute() runs only for a non-empty
     * list, so a null or empty list keeps the previous picMin, picMax and value_refers.
     */
    public void setData(List<TrendBean> trendList, float msrp,String[] text) {
        this.trendList = trendList;
        this.amount_msrp = msrp;
        if (this.trendList != null && this.trendList.size() > 0) {
            hasData = true;
            compute();
        } else {
            hasData = false;
        }
        changeMarketReport(text);
        setShowProgress(false);

        // forceLayout plus requestLayout makes the next pass call onMeasure and onLayout again.
        // The repeat 50 ms later gives a second pass in which onMeasure reads the h_dateText
        // computed by the first pass's onLayout.
        forceLayout();
        requestLayout();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                forceLayout();
                requestLayout();
            }
        }, 50);

    }

    /**
     * 初始化米价和报价点集
     *
     * @param plist
     * @param tlist
     * @param type  0：米价；1：报价
     */
    private void initPointList(List<PricePoint> plist, List<TrendBean> tlist, int type) {
        // Fills plist in place from tlist in the same order, so index i of both point lists refers
        // to the same TrendBean. A null tlist leaves plist as it was.
        if (tlist != null) {
            if (plist == null) {
                plist = new ArrayList<PricePoint>();
            } else {
                plist.clear();
            }
            for (int i = 0; i < tlist.size(); i++) {
                TrendBean tb = tlist.get(i);
                PricePoint p = new PricePoint();
                // arrow records which side of the point the tip goes on. The higher of the two
                // prices gets its tip above and the lower gets its tip below. With equal prices,
                // the hmc point gets 0 (below) and the market point gets 1 (above).
                if (type == 0) {
                    p.price = tb.getHuimaichePrice();
                    if (tb.getHuimaichePrice() <= tb.getMarketPrice()) {
                        p.arrow = 0;
                    } else {
                        p.arrow = 1;
                    }
                } else {
                    p.price = tb.getMarketPrice();
                    if (tb.getMarketPrice() >= tb.getHuimaichePrice()) {
                        p.arrow = 1;
                    } else {
                        p.arrow = 0;
                    }
                }
                // Linear map from picMin..picMax onto h_bottomBound..y_coord. For example, picMin
                // 8, picMax 13, y_coord 100, h_bottomBound 600 and price 12 give 600 - 4*500/5 =
                // 200. A negative (missing) price still gets a y, but isHasData keeps it from
                // being drawn or tapped.
                float y = h_bottomBound - (p.price - picMin) * (h_bottomBound - y_coord) / (picMax - picMin);
                p.y = (int) y;
                // Uses the same x formula as drawStraightLine and drawRefers, so stored and drawn
                // x agree.
                if (i == 0) {
                    p.x = x_firstPoint;
                } else {
                    float px= space_point * i + x_firstPoint;
                    p.x = (int) (px);
                }
                plist.add(p);
            }
        }
    }

    /**
     * Derives everything that does not depend on pixel layout: the per-item arrays, the date
     * labels, new empty point lists, and the axis range with its labels. It is called only from
     * setData with a non-empty list. onLayout must run afterwards before anything is drawn,
     * because the new point lists start empty.
     */
    private void compute() {
        //控件的宽高
        w = DeviceUtil.getScreenWidth(getContext());
        h = (int) (w * ratio);

        amount_hmcPrices = new float[trendList.size()];
        amount_marketPrices = new float[trendList.size()];
        dates = new Date[trendList.size()];
        for (int i = 0; i < trendList.size(); i++) {
            TrendBean t = trendList.get(i);
            amount_hmcPrices[i] = t.getHuimaichePrice();
            amount_marketPrices[i] = t.getMarketPrice();
            dates[i] = t.getDate();
        }
        dateTexts = new String[dates.length * 2];
        for (int i = 0; i < dates.length; i++) {
            dateTexts[i * 2] = sdf.format(dates[i]);
            // The Date constructor normalises an overflowing day; for example, 29 January plus 6
            // days becomes 4 February, formatted as 2.4.
            dateTexts[i * 2 + 1] = sdf.format(new Date(dates[i].getYear(), dates[i].getMonth(), dates[i].getDate() + area_length - 1));
        }

        //点集
        pointList_hmc = new ArrayList<PricePoint>();
        pointList_market = new ArrayList<PricePoint>();

        //米车中最高最低价
        maxPrice = amount_msrp;
        minPrice = amount_msrp;
        for (float v : amount_hmcPrices) {
            if (v < 0) {
                continue;
            }
            maxPrice = Math.max(maxPrice, v);
            minPrice = Math.min(minPrice, v);
        }
        for (float v : amount_marketPrices) {
            if (v < 0) {
                continue;
            }
            maxPrice = Math.max(maxPrice, v);
            minPrice = Math.min(minPrice, v);
        }
        // Outside the narrow-range case, the data range is placed between 20% and 80% of the axis
        // height. The padding on each side is (1-0.8)/(0.8-0.2) = 1/3 of the range. For example,
        // max 12 and min 9 give picMax 13 and picMin 8, with (9-8)/5 = 0.2 and (12-8)/5 = 0.8.
        float lMax = 0.8f, lMin = 0.2f;
        //坐标值的最大最小值
        if (Math.abs(maxPrice - minPrice) > 0.02f) {
            picMax = maxPrice + (1 - lMax) / (lMax - lMin) * (maxPrice - minPrice);
            picMin = minPrice - (1 - lMax) / (lMax - lMin) * (maxPrice - minPrice);
        } else {
            // A range of 0.02 or less would leave an almost zero span, so the axis becomes
            // 80%..120% of the values. For example, all prices and the MSRP at 10 give picMin 8
            // and picMax 12.
            picMax = maxPrice*1.2f;
            picMin = minPrice*0.8f;
        }

        //坐标值每一段值
        float perPic = (picMax - picMin) / picCount;
        //坐标值每段的文字
        value_refers = new String[picCount];
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        for (int i = 0; i < picCount; i++) {
            float price = (picMin+(picCount-i)*perPic);
            // Rounds half-up to two places through BigDecimal before the two-decimal format is
            // applied.
            float roundedPrice = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            value_refers[i] =  decimalFormat.format(roundedPrice) + "万";
        }

    }

    /**
     * Recomputes all pixel geometry on every layout pass, then rebuilds both point lists and
     * resets the tip selection through initShowPoint. It reads picMin/picMax from compute(), so
     * with data compute() must have run first. The progress view's margins are set only when it is
     * first added.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fallback for the no-data case, in which compute() never set w.
        if(w<=0) {
            //控件的宽高
            w = DeviceUtil.getScreenWidth(getContext());
            h = (int) (w * ratio);
        }
        //左边距
        x_left_coord = (int) space_betw_leftBoundAndCoord;

        x_coord = x_left_coord;

        //获取左边价格数值的最长长度
        if(hasData && value_refers!=null & value_refers.length>0) {
            float leftTextLength = 0;
            for (String s : value_refers) {
                leftTextLength = Math.max(getFontlength(paint_date, s),leftTextLength);
            }

            x_coord = (int) (x_left_coord+space_betw_valueAndCoord*2+leftTextLength);
        }

        // title_coord is 1/20 of h and x_referEnd is 19/20 of w; for example, w 1080 and h 750
        // give 37 and 1026.
        title_coord = h/20;
        x_referEnd = w * 19 / 20;
        int length = dates.length;
        // A zero date count is treated as 1, so gridH does not divide by zero and space_point
        // stays positive.
        if(length==0){
            length = 1;
        }
        // The span x_referEnd - x_coord equals (length - 0.5) * space_point, which leaves a
        // quarter of space_point before the first point and after the last. For example, a span of
        // 926 with 5 dates gives space_point 205 and x_firstPoint = x_coord + 51. With one date,
        // the point lands mid-span.
        space_point = (int) ((x_referEnd - x_coord) / (length - 0.5f));

        x_firstPoint = x_coord + space_point/4;
        w_right = w - x_referEnd + space_point/2;

        float titleHeight = getFontHeight(paint_title);
        // Row height is half of one date column width, for example (1026 - 20) / 5 / 2 = 100. Rows
        // get taller with the width and shorter as the date count grows.
        int gridH = ((x_referEnd - x_left_coord) / length) / 2;

        // y_coord first places the top row below the title plus two thirds of a row. h_bottomBound
        // is picCount rows lower, and h_refers is filled upward from it. y_coord is then moved
        // half a light stroke above the top row, so picMax maps onto that line.
        y_coord = title_coord  + gridH*2/3 + (int) titleHeight;
        h_bottomBound = y_coord + value_refers.length*gridH;
        h_refers = new int[value_refers.length];
        for (int i = h_refers.length - 1; i >= 0; i--) {
            h_refers[i] = h_bottomBound - (h_refers.length - i) * gridH;
        }
        y_coord = (int) (h_refers[0]-width_light/2);

        // Same linear mapping as initPointList. h_msrp is read only by drawLine, which runs only
        // with data.
        h_msrp = (int) (h_bottomBound - (amount_msrp - picMin) * (h_bottomBound - y_coord) / (picMax - picMin));

        // Baseline of the date text: the bottom line, half its stroke width, the gap, then one
        // full font height.
        h_dateText = (int) (h_bottomBound + width_bound/2 + space_betw_dateLineAndDateText + getFontHeight(paint_date));

        // Created on the first layout only and centred in the plot area using its unspecified-size
        // measurement. Any flag stored by earlier setShowProgress calls is applied once the view
        // exists.
        if (progressView == null ) {
            progressView = LayoutInflater.from(getContext()).inflate(R.layout.linechart_progress, null);
            progressView.setVisibility(View.GONE);
            progressView.measure(0, 0);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, progressView.getMeasuredHeight());
            float x = (x_referEnd - x_left_coord - progressView.getMeasuredWidth()) / 2 + x_left_coord;
            float y = (h_bottomBound - y_coord - progressView.getMeasuredHeight()) / 2 + y_coord;
            lp.topMargin = (int) y;
            lp.leftMargin = (int) x;
            addView(progressView, lp);
            setShowProgress(isShowProgress);
        }

        // The point lists are rebuilt from trendList on each layout, so they follow geometry
        // changes. initShowPoint then drops the tip anchors and selects the last index with an hmc
        // price.
        initPointList(pointList_hmc, trendList, 0);
        initPointList(pointList_market, trendList, 1);
        initShowPoint();
    }

    /**
     * Keeps the parent-given width but sets the height from h_dateText. Before the first layout
     * that field is 0, so only the note gap counts. With a note, the height adds 1.5 times
     * space_betw_DateTextAndLegend to fit the note, whose baseline sits one gap below h_dateText;
     * without a note it adds half a gap.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();

        int h;
        if(TextUtils.isEmpty(nationDataText)){
            h = (int) (h_dateText + (space_betw_DateTextAndLegend * 0.5));
        }else{
            h = (int) (h_dateText + (space_betw_DateTextAndLegend * 1.5));
        }

        setMeasuredDimension(w,h);
    }

    /**
     * 数据来源的文字提示
     */
    private void changeMarketReport(String[] params){
        // params must hold at least three entries, and only index 2 affects the result. The note
        // is set only when data exists and that entry equals "1"; every other case stores an empty
        // string, which TextUtils.isEmpty treats like null.
        String s = params[0];
        String s1 = params[1];
        String isNationData = params[2];

        /**
         * 当有数据并且是全国数据的时候显示全国数据的文字提示
         */
        if (hasData && "1".equals(isNationData)) {
            nationDataText =defaultNationDataText;
        } else {
            nationDataText ="";
        }
    }

    /**
     * The flag is kept even while progressView is null, and dispatchDraw reads it to hide the
     * lines and tips while the indicator is shown.
     */
    public void setShowProgress(boolean isShow) {
        isShowProgress = isShow;
        if (progressView != null) {
            if (isShow) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Painting happens here because a ViewGroup skips onDraw by default. super.dispatchDraw runs
     * last, so the progress child is drawn over the chart. The order is background, grid and
     * labels, then lines, then the two tips.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(color_background);
        //画边界、参考值、图例及日期
        drawRefers(canvas);

        if (hasData ) {
            if(!isShowProgress) {
                //画价格线
                drawLine(canvas);

                // 画两点上面的两个提示框
                if (isDrawTipLayer && tip_index >= 0) {
                    //市场平均报价的tip
                    PricePoint pm = pointList_market.get(tip_index);
                    // The first draw copies the selected point. Later draws keep x and y, which
                    // MoveThread moves, and take only the value and side from the current index,
                    // so the number changes at once while the box slides.
                    if (lastMarketTipPoint == null) {
                        lastMarketTipPoint = new PricePoint();
                        lastMarketTipPoint.x = pm.x;
                        lastMarketTipPoint.y = pm.y;
                        lastMarketTipPoint.price = pm.price;
                        lastMarketTipPoint.arrow = pm.arrow;
                    } else {
                        lastMarketTipPoint.price = pm.price;
                        lastMarketTipPoint.arrow = pm.arrow;
                    }

                    // arrow 1 puts the market tip above its point and arrow 0 below. The market
                    // tip is drawn first, so the hmc tip covers it where they overlap.
                    if (lastMarketTipPoint.arrow == 1) {
                        drawDownTip(canvas, lastMarketTipPoint, paint_tip2_background, paint_marketTip, paint_tip2Text, paint_tipUnitText2, color_tip2Text, paint_point_click_center_market, space_betw_pointAndTip2,false);
                    } else {
                        drawUpTip(canvas, lastMarketTipPoint, paint_tip2_background, paint_marketTip, paint_tip2Text, paint_tipUnitText2, color_tip2Text, paint_point_click_center_market, space_betw_pointAndTip2,false);
                    }

                    //底价的tip
                    PricePoint ph = pointList_hmc.get(tip_index);
                    if (lastHmcTipPoint == null) {
                        lastHmcTipPoint = new PricePoint();
                        lastHmcTipPoint.x = ph.x;
                        lastHmcTipPoint.y = ph.y;
                        lastHmcTipPoint.price = ph.price;
                        lastHmcTipPoint.arrow = ph.arrow;
                    } else {
                        lastHmcTipPoint.price = ph.price;
                        lastHmcTipPoint.arrow = ph.arrow;
                    }

                    // The hmc tip passes no border paint and uses space_betw_pointAndTip as its
                    // gap from the point.
                    if (lastHmcTipPoint.arrow == 0) {
                        drawUpTip(canvas, lastHmcTipPoint, paint_HmcTip, null, paint_tipText, paint_tipUnitText1, color_tipText, paint_point_click_center_hmc, space_betw_pointAndTip,true);
                    } else {
                        drawDownTip(canvas, lastHmcTipPoint, paint_HmcTip, null, paint_tipText, paint_tipUnitText1, color_tipText, paint_point_click_center_hmc, space_betw_pointAndTip,true);
                    }
                }
            }

        } else {
            drawNodata(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 没有数据时画默认显示
     * @param canvas
     */
    private void drawNodata(Canvas canvas) {
        // Centres the no-data text in the plot rectangle x_left_coord..x_referEnd by
        // y_coord..h_bottomBound. The baseline is the box top plus the text height minus the
        // leading.
        float h_text = getFontHeight(paint_nodata_text);
        float w_text = getFontlength(paint_nodata_text, nodataText);
        float leading = getFontLeading(paint_nodata_text);
        float x = (x_referEnd - x_left_coord - w_text) / 2 + x_left_coord;
        float y = (h_bottomBound - y_coord - h_text) / 2 + y_coord + h_text - leading;
        canvas.drawText(nodataText, x, y, paint_nodata_text);
    }

    /**
     * 图例
     * @param canvas
     */
    private void drawLegend(Canvas canvas) {
        //画图例
        float titleHeight = getFontHeight(paint_legend);
        // The legend is laid out right to left from x_referEnd. Each entry is its text,
        // spacePointAndText, a dot, then spaceLegendAndLegend before the next entry. The dot
        // centre sits half a text height plus one radius below title_coord.
        float cy = title_coord+titleHeight/2 + radius;
        float x = x_referEnd - getFontlength(paint_legend, text_hmcPrice);
        //米车底价
        canvas.drawText(text_hmcPrice, x, title_coord + titleHeight, paint_legend);
        x =x - spacePointAndText - radius;
        canvas.drawCircle(x, cy, radius, paint_point_hmcPrice);

        //市场平均报价
        x =x - radius - spaceLegendAndLegend;
        x =x - getFontlength(paint_legend, text_marketPrice);
        canvas.drawText(text_marketPrice, x, title_coord + titleHeight, paint_legend);
        x =x - spacePointAndText - radius;
        canvas.drawCircle(x, cy, radius, paint_point_marketPrice);

        //厂商指导价
        x =x - radius - spaceLegendAndLegend;
        x =x - getFontlength(paint_legend, text_msrp);
        canvas.drawText(text_msrp, x, title_coord + titleHeight, paint_legend);
        x =x - spacePointAndText - radius;
        canvas.drawCircle(x, cy, radius, paint_point_msrp);
    }

    private String text_msrp = "厂商指导价";
    private String text_hmcPrice = "惠买车底价";
    private String text_marketPrice = "市场平均报价";

    private void drawRefers(Canvas canvas) {
        //左边参考线
        if(isDrawReferLine) {
            canvas.drawLine(x_left_coord, title_coord, x_left_coord, h_bottomBound, paint_bound);
        }
        //底部边
        canvas.drawLine(x_left_coord, h_bottomBound, x_referEnd, h_bottomBound, paint_bound);

        //图例
        drawLegend(canvas);
        // Collects the short no-data dashes for every row into one path, which is stroked once
        // after the loop.
        Path nodataLeftPath = new Path();
        if (h_refers != null && h_refers.length > 0) {
            for (int i = 0; i < h_refers.length; i++) {
                //参考线
                if(isDrawReferLine) {
                    Path p = new Path();
                    p.moveTo(x_coord, h_refers[i]);
                    p.lineTo(x_referEnd, h_refers[i]);
                    canvas.drawPath(p, paint_dash);
                }

                float th, tw, tl;
                // 画参考值文字
                if(hasData) {
                    th = getFontHeight(paint_date);
                    tw = getFontlength(paint_date, value_refers[i]);
                    tl = getFontLeading(paint_date);
                    // Labels are right-aligned space_betw_valueAndCoord left of x_coord. Their
                    // baseline is offset by half of (height - leading), which roughly centres them
                    // on the row line.
                    canvas.drawText(value_refers[i]
                            , x_coord - space_betw_valueAndCoord - tw
                            , h_refers[i] + (th - tl) / 2
                            , paint_date);
                }else{
                    // Draws two dashes per row. The first starts length_nodata_leftLines left of
                    // x_coord; after dash, gap, dash, the second ends
                    // space_nodata_betwLeftLineAndCoord before x_coord.
                    float x = x_coord-length_nodata_leftLines;
                    nodataLeftPath.moveTo(x, h_refers[i]);
                    x = x + length_nodata_leftLine;
                    nodataLeftPath.lineTo(x,h_refers[i]);

                    x = x + space_nodata_betwTwoLeftLine;
                    nodataLeftPath.moveTo(x, h_refers[i]);
                    x = x + length_nodata_leftLine;
                    nodataLeftPath.lineTo(x, h_refers[i]);
                }
            }

        }

        // Vertical dashed lines go at each point x and at x_referEnd, starting half a light stroke
        // above the top row.
        if(isDrawReferLine) {
            //画右边最后一条参考线
            canvas.drawLine(x_referEnd, h_refers[0]-width_light/2, x_referEnd, h_bottomBound, paint_dash);
            //纵向参考线
            for(int i=0;i<dates.length;i++) {
                if(i==0) {
                    canvas.drawLine(x_firstPoint, h_refers[0] - width_light / 2, x_firstPoint, h_bottomBound, paint_dash);
                }else{
                    float px= space_point * i + x_firstPoint;
                    canvas.drawLine(px, h_refers[0] - width_light / 2, px, h_bottomBound, paint_dash);
                }
            }
        }

        //无数据时左边的短线
        if(!hasData){
            canvas.drawPath(nodataLeftPath, paint_nodata_leftLine);
        }

        //底部时间字
        if(dates!=null) {
            // Each date label is centred on its point x and shows the start date of its period.
            // Without data, the placeholder dates from initLastDates are drawn the same way.
            for (int i = 0; i < dates.length; i++) {
                float x0 = space_point * i + x_firstPoint;
                String dateText = dateTexts[i * 2];
                canvas.drawText(dateText, x0- getFontlength(paint_date,dateText)/2, h_dateText, paint_date);
            }
        }

        //当不是本地数据时显示的文字
        if(!TextUtils.isEmpty(nationDataText)){
            // The note is right-aligned to x_referEnd, one space_betw_DateTextAndLegend below the
            // date baseline, which is the room onMeasure reserves.
            float nationDataTextWidth = getFontlength(paint_title, nationDataText);
            canvas.drawText(nationDataText, x_referEnd-nationDataTextWidth, h_dateText+space_betw_DateTextAndLegend, paint_title);
        }


    }

    private void drawLine(Canvas canvas) {
        // These paths are reused fields, so they are reset before being rebuilt each frame.
        linePath_hmcPrice.reset();
        linePath_marketPrice.reset();
        path_coverShadow.reset();
        //先画覆盖范围
        drawCoverShadow(canvas, path_coverShadow, paint_coverShadow, pointList_hmc);
        //厂商指导价
        canvas.drawLine(x_firstPoint, h_msrp, space_point*(pointList_hmc.size()-1)+x_firstPoint, h_msrp, paint_msrp);
        //画价格线
        drawStraightLine(canvas, linePath_hmcPrice, paint_hmcPrice, paint_point_hmcPrice, pointList_hmc);
        drawStraightLine(canvas, linePath_marketPrice, paint_marketPrice, paint_point_marketPrice, pointList_market);


    }

    /**
     * Joins the points that have data, in index order, with straight segments, bridging entries
     * with a negative price. For example, prices 10, -1, 12 give one segment from point 0 to point
     * 2. The dots are drawn after the whole line, so they cover the segment ends.
     */
    private void drawStraightLine(Canvas canvas, Path linePath, Paint linePaint, Paint pointPaint, List<PricePoint> pointList) {
        if (pointList != null && !pointList.isEmpty()) {
            boolean isEmpty = true;
            int i;
            for (i = 0; i < pointList.size(); i++) {
                PricePoint p = pointList.get(i);
                if (i == 0) {
                    if(p.isHasData()) {
                        linePath.moveTo(x_firstPoint, p.y);
                        isEmpty = false;
                    }
                } else {
                    float px= space_point * i + x_firstPoint;
                    if(p.isHasData()) {
                        // The first point with data starts the path, so leading missing entries
                        // leave no segment.
                        if (isEmpty) {
                            linePath.moveTo(px, p.y);
                            isEmpty = false;
                        } else {
                            linePath.lineTo(px, p.y);
                        }
                    }
                }
            }
            canvas.drawPath(linePath, linePaint);
            for (i = 0; i < pointList.size(); i++) {
                PricePoint p = pointList.get(i);
                if(p.isHasData()) {
                    drawPointCycle(canvas, p.x, p.y, pointPaint);
                }
            }
        }
    }

    /**
     * Builds a closed area: up from h_bottomBound at the first point with data, along every later
     * point with data, and down to h_bottomBound at the last such x. The fill closes the shape
     * along the bottom. With no data points the path stays empty and nothing is filled.
     */
    private void drawCoverShadow(Canvas canvas, Path linePath, Paint linePaint, List<PricePoint> pointList) {
        if (pointList != null && !pointList.isEmpty()) {
            boolean isEmpty = true;
            int h_bottom = h_bottomBound;
            float lastX = x_firstPoint;
            for (int i = 0; i < pointList.size(); i++) {
                PricePoint p = pointList.get(i);
                if (i == 0) {
                    if(p.isHasData()) {
                        linePath.moveTo(p.x, h_bottom);
                        linePath.lineTo(x_firstPoint, p.y);
                        lastX = x_firstPoint;
                        isEmpty = false;
                    }
                } else {
                    float px= space_point * i + x_firstPoint;
                    if(p.isHasData()) {
                        if (isEmpty) {
                            linePath.moveTo(px, h_bottom);
                            linePath.lineTo(px, p.y);
                            isEmpty = false;
                        } else {
                            linePath.lineTo(px, p.y);
                        }
                        lastX = px;
                    }
                }
            }
            // Only a started path gets the final drop to the bottom line.
            if(!isEmpty) {
                linePath.lineTo(lastX, h_bottomBound);
            }
            canvas.drawPath(linePath, linePaint);
        }
    }

    private void drawPointCycle(Canvas canvas, float cx, float cy, Paint p) {
        canvas.drawCircle(cx, cy, radius, p);
    }

    private void drawClickPointCycle(Canvas canvas, float cx, float cy,Paint centerPaint, Paint centerBackgroundPaint) {
        // Draws a ring: the outer disc uses the centre colour, and a disc with a radius 10 px
        // smaller covers its middle in the background colour.
        canvas.drawCircle(cx, cy, radius + space_click, centerPaint);
        canvas.drawCircle(cx, cy, radius + space_click - 10, centerBackgroundPaint);
    }

    /**
     * 画特征点下方的提示框（箭头朝上）
     *
     * @param canvas
     * @param point
     * @param paint_background   提示框背景颜色画笔
     * @param paint_bg_bound     提示框边框画笔
     * @param paint_text         提示文字画笔
     * @param paint_unit         单位画笔
     * @param space_pointToTip  点距离提示框的距离
     */
    private void drawUpTip(Canvas canvas, PricePoint point, Paint paint_background, Paint paint_bg_bound,
                           TextPaint paint_text, TextPaint paint_unit, int color_tipText, Paint paint_point_click_center
                           ,float space_pointToTip,boolean isHmcPrice) {
        // Draws the tip box below the point. The arrow tip sits space_pointToTip under the point
        // and the box top at y1; the value baseline my comes first, and the title baseline ey is
        // one unit-text height lower. One path runs from the arrow tip around the box's four
        // rounded corners and back, so a single fill covers both arrow and box.
        String title = "";
        Paint centerBackgroundPaint;
        if (isHmcPrice) {
            title = "惠买车底价";
            centerBackgroundPaint = paint_click_point_circle_background_hmc;
        } else {
            title = "市场平均报价";
            centerBackgroundPaint = paint_click_point_circle_background_market;
        }
        // Width is measured against the longer of the two titles, so both tips get the same
        // minimum width whichever title they show.
        String titleForWidthComp = "市场平均报价";

        Path path = new Path();

        path.moveTo(point.x, point.y + space_pointToTip);

        // Half-width of the arrow base. With legs at 45°, each arrow edge is length_tip_arrow
        // long; for example, 20 gives about 14.1 px.
        float length_tip_arrowToCenter = length_tip_arrow * (float) Math.sqrt(2) / 2;
        float y1 = point.y + length_tip_arrowToCenter + space_pointToTip;
        String text = Tool.getDouble(point.price + "");
        //获取特殊字符距离
        float leading = getFontLeading(paint_text);
        float space_tipPad_y;
        // Vertical padding is the distance between space_tipPad and the font leading, taken as
        // positive either way.
        if (space_tipPad >= leading) {
            space_tipPad_y = space_tipPad - leading;
        } else {
            space_tipPad_y = leading - space_tipPad;
        }
        float textHeight1 = getFontHeight(paint_text);
        float textHeight2 = getFontHeight(paint_unit);

        float my = y1 + space_tipPad_y + textHeight1 - leading;// 文字的底边，文字底边退去看起来的距离
        float ey = my + textHeight2;

        paint_unit.setColor(color_tipText);

        float textWidt1 = getFontlength(paint_text, text);
        float textWidt2 = getFontlength(paint_unit, titleForWidthComp);
        float titleWidth = getFontlength(paint_unit, title);
        // Box width is the wider of the value text and the longest title, plus space_tipPad on
        // both sides. Both texts are placed relative to a slot textWidt2 wide that starts at x1 +
        // space_tipPad.
        float width_tip = (textWidt1 > textWidt2 ? textWidt1 : textWidt2) + space_tipPad * 2;// 文字两边数值

        float height_tip = ey + space_tipPad - y1;// 提示框高度

        // The box is centred on the point, then clamped to start no further left than
        // space_pointToTip - corner and end no further right than w minus that amount. For
        // example, a 200 px box at x 50 with gap 10 and corner 5 starts at x1 = 5.
        float x1 = point.x - width_tip / 2;// 横坐标
        if (x1 < space_pointToTip-corner) {
            x1 = space_pointToTip-corner;
        }

        float x2 = x1 + width_tip;
        if (x2 > w - space_pointToTip+corner) {
            x2 = w - space_pointToTip+corner;
            x1 = x2 - width_tip;
        }

        // y2 is the box bottom edge, height_tip below y1.
        float y2 = y1 + height_tip;//八个点的画法

        path.lineTo(point.x - length_tip_arrowToCenter, y1);
        path.lineTo(x1 + corner, y1);
        path.quadTo(x1, y1, x1, y1 + corner);

        path.lineTo(x1, y2 - corner);
        path.quadTo(x1, y2, x1 + corner, y2);

        path.lineTo(x2 - corner, y2);
        path.quadTo(x2, y2, x2, y2 - corner);

        path.lineTo(x2, y1 + corner);
        path.quadTo(x2, y1, x2 - corner, y1);

        path.lineTo(point.x + length_tip_arrowToCenter, y1);
        path.lineTo(point.x, point.y + space_pointToTip);

        //画点击点的圆圈
        drawClickPointCycle(canvas, point.x, point.y, paint_point_click_center, centerBackgroundPaint);
        canvas.drawPath(path, paint_background);

        if (paint_bg_bound != null) {// 有边框延边框，否则不延
            canvas.drawPath(path, paint_bg_bound);
        }

        //画标题
        canvas.drawText(title, x1 + space_tipPad + (textWidt2 - titleWidth) / 2, ey, paint_unit);
        //画数值
        canvas.drawText(text,x1 + space_tipPad + (textWidt2 - textWidt1) / 2, my, paint_text);
    }

    /**
     * 画特征点上方的提示框（箭头朝下）
     *
     * @param canvas
     * @param point
     * @param paint_background   提示框背景颜色画笔
     * @param paint_bg_bound     提示框边框画笔
     * @param paint_text         提示文字画笔
     * @param paint_unit         单位画笔
     * @param space_pointToTip  点距离提示框的距离
     */
    private void drawDownTip(Canvas canvas, PricePoint point, Paint paint_background, Paint paint_bg_bound,
                     TextPaint paint_text, TextPaint paint_unit, int color_tip2Text, Paint paint_point_click_center,
                             float space_pointToTip,boolean isHmcPrice) {
        // Mirror image of drawUpTip, placed above the point. y1 is the box's lower edge, the title
        // baseline sits space_tipPad above y1, and the value baseline my sits above the title. ey
        // serves only to derive the box height, which adds half a padding above the value.
        // Horizontal clamping uses space_betw_pointAndTip.
        String title = "";
        Paint centerBackgroundPaint;
        if(isHmcPrice){
            title = "惠买车底价";
            centerBackgroundPaint = paint_click_point_circle_background_hmc;
        }else {
            title = "市场平均报价";
            centerBackgroundPaint = paint_click_point_circle_background_market;
        }
        String titleForWidthComp = "市场平均报价";

        Path path = new Path();

        path.moveTo(point.x, point.y-space_pointToTip);

        float length_tip_arrowToCenter = length_tip_arrow * (float) Math.sqrt(2) / 2;
        float y1 = point.y-length_tip_arrowToCenter-space_pointToTip;
        String text = Tool.getDouble(point.price+"");
        //获取文字底部的空处
        float leading = getFontLeading(paint_text);
        float space_tipPad_y;
        if(space_tipPad >= leading){
            space_tipPad_y = space_tipPad - leading;
        }else{
            space_tipPad_y = leading - space_tipPad;
        }
        float textHeight1 = getFontHeight(paint_text);
        float textHeight2 = getFontHeight(paint_unit);

        float my = y1 - (space_tipPad_y+textHeight2) - leading;// 文字的底边，文字底边退去看起来的距离
        float ey = my - (textHeight1-leading);

        // Sets the colour on the unit paint for this call, as drawUpTip does.
        paint_unit.setColor(color_tip2Text);

        float textWidt1 = getFontlength(paint_text, text);
        float textWidt2 = getFontlength(paint_unit, titleForWidthComp);
        float titleWidth = getFontlength(paint_unit, title);
        float width_tip = (textWidt1 > textWidt2 ? textWidt1 : textWidt2) + space_tipPad * 2;// 文字两边数值

        float height_tip = y1 - ey + space_tipPad/2;// 提示框高度

        float x1 = point.x - width_tip / 2;// 横坐标
        if (x1 < space_betw_pointAndTip-corner) {
            x1 = space_betw_pointAndTip-corner;
        }

        float x2 = x1 + width_tip;
        if (x2 > w - space_betw_pointAndTip+corner) {
            x2 = w - space_betw_pointAndTip+corner;
            x1 = x2 - width_tip;
        }

        // y2 is the box top, height_tip above y1.
        float y2 = y1 - height_tip;//八个点的画法

        path.lineTo(point.x - length_tip_arrowToCenter, y1);
        path.lineTo(x1 + corner, y1);
        path.quadTo(x1, y1, x1, y1 - corner);

        path.lineTo(x1, y2 + corner);
        path.quadTo(x1, y2, x1 + corner, y2);

        path.lineTo(x2 - corner, y2);
        path.quadTo(x2, y2, x2, y2 + corner);

        path.lineTo(x2, y1 - corner);
        path.quadTo(x2, y1, x2 - corner, y1);

        path.lineTo(point.x + length_tip_arrowToCenter, y1);
        path.lineTo(point.x, point.y-space_pointToTip);

        //画点击点的圆圈
        drawClickPointCycle(canvas, point.x, point.y, paint_point_click_center, centerBackgroundPaint);

        //画一个框，作为背景
        canvas.drawPath(path, paint_background);
        if (paint_bg_bound != null) {// 有边框延边框，否则不延
            canvas.drawPath(path, paint_bg_bound);
        }

        canvas.drawText(text, x1 + space_tipPad + (textWidt2 - textWidt1) / 2, my, paint_text);
        canvas.drawText(title, x1 + space_tipPad + (textWidt2 - titleWidth) / 2, y1 - space_tipPad, paint_unit);
    }

    /**
     * Clears the tip anchors so the next draw recreates them at the selected points, then selects
     * the last index whose hmc price is non-negative. Without data it returns early, and if no hmc
     * price is present, tip_index keeps its previous value.
     */
    private void initShowPoint() {
        lastMarketTipPoint = null;
        lastHmcTipPoint = null;
        if (!hasData || pointList_hmc == null || pointList_hmc.size() == 0) {
            return;
        } else {
            for(int i=pointList_hmc.size()-1;i>=0;i--){
                if(pointList_hmc.get(i).isHasData()){
                    tip_index = i;
                    break;
                }
            }
        }
    }

    /**
     * Returning true for every event once points exist makes this view receive the whole gesture,
     * since Android sends ACTION_UP only to a view that took ACTION_DOWN. Selection happens on
     * ACTION_UP and only while the tip layer is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no points, touches fall back to the default handling.
        if (pointList_hmc == null || pointList_hmc.size() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(isDrawTipLayer) {
                    int ex = (int) event.getX();
                    int ey = (int) event.getY();
                    for (int i = 0; i < pointList_hmc.size(); i++) {
                        PricePoint p = pointList_hmc.get(i);
                        PricePoint p2 = pointList_market.get(i);
                        // An index is chosen only when both series have data there and the tap
                        // hits either point. The first such index in order wins.
                        if (p.isHasData() && p2.isHasData()  && (isPointIn(ex, ey, p.x, p.y) || isPointIn(ex, ey, p2.x, p2.y))) {
                            tip_index = i;
                            // Stopping the old thread before starting a new one lets the new slide
                            // start from wherever the anchors currently are.
                            if (moveThread != null) {
                                moveThread.stopThread();
                            }
                            moveThread = new MoveThread(p.x, p.y, p2.x, p2.y);
                            moveThread.start();
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Hit test against a circle of radius + length_point_ext around the point. With 10 + 20 = 30
     * px, a tap 25 px away hits and one 30 px away misses.
     */
    public boolean isPointIn(int x, int y, int cx, int cy) {
        double distance = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
        return distance < radius+ length_point_ext;
    }

    public float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }

    /**
     * Full glyph height from ascent to descent. Ascent is negative, so the difference is positive.
     */
    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Gap between the font's top and its ascent, both negative; for example, top -30 and ascent
     * -26 give 4.
     */
    public float getFontLeading(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.ascent-fm.top;
    }

    /**
     * Builds dateCount placeholder dates, the Mondays of consecutive Monday-to-Sunday weeks,
     * oldest first. It starts one week back, moves forward 8 - DAY_OF_WEEK days to a Sunday
     * (Calendar numbers Sunday as 1), then steps back 6 days to Monday. Before each earlier entry
     * it steps back one more day into the previous week. For example, a Wednesday one week ago
     * moves 4 days to Sunday, so the last entry is that week's Monday; a Sunday moves 7 days.
     */
    private void initLastDates() {
        dates = new Date[dateCount];
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        int week = cal.get(Calendar.DAY_OF_WEEK);
        for (int i = dates.length - 1; i >= 0; i--) {
            if(i==dates.length - 1){
                cal.add(Calendar.DAY_OF_WEEK, 7-week+1);
            }
            cal.add(Calendar.DAY_OF_WEEK, -6);
            Date d = cal.getTime();
            dates[i] = d;
            if(i!=0) {
                cal.add(Calendar.DAY_OF_WEEK, -1);
                cal.getTime();
            }
        }
        // Fills dateTexts the same way compute() does, so the empty chart shows labels for these
        // placeholder weeks.
        dateTexts = new String[dates.length * 2];
        for (int i = 0; i < dates.length; i++) {
            dateTexts[i * 2] = sdf.format(dates[i]);
            dateTexts[i * 2 + 1] = sdf.format(new Date(dates[i].getYear(), dates[i].getMonth(), dates[i].getDate() + area_length - 1));
        }
    }

    /**
     * One drawn sample: its pixel position from initPointList, its price, and the side its tip
     * goes on.
     */
    class PricePoint {
        int x;
        int y;
        float price;
        /**
         * 0 puts the tip below the point (drawUpTip) and 1 puts it above (drawDownTip).
         */
        int arrow;

        public PricePoint() {
        }

        /**
         * Negative prices mark missing entries; zero counts as data.
         */
        public boolean isHasData(){
            return price>=0;
        }
    }

    /**
     * Slides both tip anchors from their positions at start to the tapped points in MOVE_TIMES
     * steps. It writes the shared PricePoint fields from a background thread and calls
     * postInvalidate after each step so the UI thread redraws.
     */
    class MoveThread extends Thread {
        private int endX, endX2;
        private int endY, endY2;
        private boolean isRun;

        public MoveThread(int endX, int endY,int endX2, int endY2) {
            this.endX = endX;
            this.endY = endY;
            this.endX2 = endX2;
            this.endY2 = endY2;
            this.isRun = true;
        }

        @Override
        public void run() {
            int count = 0;
            // If no anchors exist yet, one redraw lets dispatchDraw create them directly at the
            // selected points, with no animation.
            if(lastHmcTipPoint==null || lastMarketTipPoint==null ){
                postInvalidate();
                return;
            }
            PricePoint p = lastHmcTipPoint;
            int x = p.x, y = p.y;
            // Per-step offsets; for example, moving from x 100 to x 400 gives 10 px per step.
            float perX = (endX - x) * 1.0f / (float)MOVE_TIMES,
                    perY = (endY - y) * 1.0f / (float) MOVE_TIMES;

            PricePoint p2 = lastMarketTipPoint;
            int x2 = p2.x, y2 = p2.y;
            float perX2 = (endX2 - x2) * 1.0f / (float)MOVE_TIMES,
                    perY2 = (endY2 - y2) * 1.0f / (float) MOVE_TIMES;

            while (isRun) {
                // Steps 1 to 29 use interpolated positions truncated to int. Once count reaches
                // MOVE_TIMES - 1, the anchors snap to the exact targets, so truncation leaves no
                // final offset.
                if (count >= MOVE_TIMES) {
                    break;
                } else if (count == MOVE_TIMES-1) {
                    p.x = endX;
                    p.y = endY;
                    p2.x = endX2;
                    p2.y = endY2;
                    postInvalidate();
                    break;
                }
                count++;
                p.x = (int) (count * perX) + x;
                p.y = (int) (count * perY) + y;
                p2.x = (int) (count * perX2) + x2;
                p2.y = (int) (count * perY2) + y2;
                postInvalidate();

                // Pause between steps. An interrupt only prints the trace, and the loop carries
                // on.
                try {
                    Thread.sleep(MOVE_DELAYTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only clears the flag. The loop checks it before each step, so a stopped thread may still
         * finish the step in progress.
         */
        public void stopThread() {
            this.isRun = false;
        }
    }

    /**
     * Loaded from resources in init and used as the no-data text size.
     */
    private float textSize_nodata;
}
