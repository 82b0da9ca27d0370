/*
 * Draws a two-series price trend chart inside a RelativeLayout. The chart has one polyline for the
 * hmc price and one for the market price of each TrendBean, a horizontal line at the msrp value, a
 * dashed reference grid with value labels, and a date-range label under each column. setData
 * stores the list and runs compute(), which derives the padded price range and the label strings.
 * onLayout turns the view width into grid geometry, adds the legend and progress children once,
 * and maps each price to a pixel point; dispatchDraw then paints the grid, the lines and two tips
 * at tip_index. Tapping a point changes tip_index and starts a MoveThread that slides both tips to
 * the new point; throughout, a negative price means a missing value.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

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
 * The pixel geometry fields (x_coord, y_coord, x_referEnd, space_point, h_refers, h_bottomBound,
 * h_msrp) are written only in onLayout and read by the draw and touch methods. Drawing before the
 * first layout would therefore read unset values, such as a null h_refers.
 */
public class LineChartView_old extends RelativeLayout {
    private int color_background;
    private int color_msrp;
    private int color_hmcPrice;
    private int color_marketPrice;
    private float width_line = 4;
    private float width_stroke = 2;
    private float width_bound = 2;
    private float width_light = 1;
    private float radius = 10;
    private float corner = 5;
    private int color_tipText;
    private int color_tip2Text;
    private float textSize_tip1 = 32;
    private float textSize_tip2 = 28;
    private float textSize_tip_unit1 = 20;
    private float textSize_tip_unit2 = 20;
    private float textSize_date = 16;
    private float space_betw_pointAndTip = 10;
    private float space_betw_pointAndTip2 = 2;
    private float space_tipPad = 10;
    private float textSize_nodata;
    private float space_betw_valueAndCoord = 10;
    /**
     * Horizontal distance between neighbouring data columns. onLayout also uses half of it as the
     * row height of the reference grid.
     */
    private int space_point;
    /**
     * Extra touch reach added to radius in isPointIn.
     */
    private float length_point_ext = 20;
    private float space_click = 4;
    private float space_halo = 20;
    private float length_tip_arrow = 20;
    /**
     * Smallest allowed x of the left axis. onLayout widens it when the value labels need more
     * room.
     */
    private float space_betw_leftBoundAndCoord;
    private float space_betw_dateLineAndDateText = 5;
    private float space_betw_DateTextAndLegend = 5;
    /**宽高比*/
    private float ratio = 25/36f;
    private View legend_view;
    private View legend_msrp_view;
    private View legend_hmc_view;
    private View legend_market_view;
    private View progressView;
    /**
     * Data extremes from compute(), with msrp included and negatives ignored. picMax and picMin
     * are the padded range that is actually mapped onto the plot height.
     */
    private float maxPrice;
    private float minPrice;
    float picMax = 0f;
    float picMin = 0f;

    /**
     * MoveThread animates a tip move in MOVE_TIMES steps, sleeping MOVE_DELAYTIME ms between them,
     * about 600 ms in all.
     */
    private final long MOVE_DELAYTIME = 20;
    private final int MOVE_TIMES = 30;

    /**
     * Number of dashed reference rows and value labels.
     */
    private int picCount = 5;

    /**
     * Column count used by initLastDates before any data arrives.
     */
    private int dateCount = 5;

    /**
     * Per-entry prices that compute() copies out of trendList.
     */
    private float[] amount_hmcPrices;
    private float[] amount_marketPrices;
    /**
     * Label text per reference row, top row first. Before data arrives it is only sized and holds
     * nulls, which is why drawRefers prints labels only when hasData is set.
     */
    private String[] value_refers;
    private float amount_msrp;
    /**
     * x of column 0's centre; column i sits at x_firstPoint + i * space_point.
     */
    private int x_firstPoint;
    /**
     * Top of the plot area. After onLayout it sits half a light-line width above h_refers[0], the
     * pixel row for picMax.
     */
    private int y_coord;
    private int x_referEnd;
    /**
     * y of each reference row, with index 0 at the top.
     */
    private int[] h_refers;
    private int h_msrp;
    private int x_coord;
    /**
     * y of the bottom axis, which maps to picMin.
     */
    private int h_bottomBound;
    private Paint paint_msrp;
    private Paint paint_point_msrp;
    /**
     * Reused paths, reset on every drawLine call.
     */
    private Path linePath_hmcPrice = new Path();
    private Paint paint_hmcPrice;
    private Paint paint_point_hmcPrice;
    private Paint paint_hmc_dash;
    private Path linePath_marketPrice = new Path();
    private Paint paint_marketPrice;
    private Paint paint_point_marketPrice;
    private Paint paint_market_dash;
    private Paint paint_point_background;
    private Paint paint_HmcTip;
    private Paint paint_marketTip;
    private Paint paint_tip2_background;
    private TextPaint paint_tipText;
    private TextPaint paint_tip2Text;
    private TextPaint paint_tipUnitText1;
    private TextPaint paint_tipUnitText2;
    private Paint paint_point_click_space;
    private Paint paint_point_click_center_hmc;
    private Paint paint_point_click_halo_hmc;
    private Paint paint_point_click_center_market;
    private Paint paint_point_click_halo_market;
    private Paint paint_bound;
    private Paint paint_light;
    private Paint paint_dash;
    private TextPaint paint_date;
    private Paint paint_nodata_text;
    private Paint paint_nodata_leftLine;

    private String nodataText = "暂无数据";

    /**
     * Geometry of the two short stubs drawn left of the axis at each row when there is no data.
     * length_nodata_leftLines is their total reach from the axis.
     */
    private float space_nodata_betwLeftLineAndCoord;
    private float space_nodata_betwTwoLeftLine;
    private float length_nodata_leftLine;
    private float length_nodata_leftLines;

    /**每个日期区间的天数*/
    private int area_length = 7;
    /**
     * Month and day without zero padding, so month 3 day 9 prints as 3.9.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("M.d");
    /**
     * One start date per column. dateTexts holds two strings per column: index 2i is the start and
     * 2i+1 is the day area_length - 1 later.
     */
    private Date[] dates;
    private String[] dateTexts;

    private List<TrendBean> trendList;
    /**
     * Pixel points per series, rebuilt in onLayout from trendList and sharing its indices.
     */
    private List<PricePoint> pointList_hmc;
    private List<PricePoint> pointList_market;
    /**
     * The running tip animation, kept so that a new tap can stop it.
     */
    private MoveThread moveThread;
    /**
     * Tip positions as drawn: copies of the selected points that MoveThread moves. They are null
     * until the first draw after initShowPoint.
     */
    private PricePoint lastHmcTipPoint, lastMarketTipPoint;

    private boolean hasData, isShowProgress;
    private int w;
    private int h;
    private int w_right;
    /**
     * Index of the selected column, or -1 for none.
     */
    private int tip_index = -1;
    private float[] dashLengthes;
    private float[] dataDashLengthes;

    /**
     * Baseline y of the date labels.
     */
    private int h_dateText;

    /**
     * All three constructors run init, so the paints and default dates exist before any setData
     * call or layout.
     */
    public LineChartView_old(Context context) {
        super(context);
        init();
    }

    public LineChartView_old(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChartView_old(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Reads colours and dimensions from resources and builds the paints once. It also seeds the
     * default dates, so the empty grid can lay out dateCount columns before data arrives.
     */
    private void init() {
        hasData = false;
        isShowProgress = false;
        color_msrp = getContext().getResources().getColor(R.color.linechart_msrp);
        color_hmcPrice = getContext().getResources().getColor(
                R.color.linechart_hmcPrice);
        color_marketPrice = getContext().getResources().getColor(
                R.color.linechart_marketPrice);
        color_background = getContext().getResources().getColor(
                R.color.linechart_background);
        int color_bound = getContext().getResources().getColor(
                R.color.linechart_bound);
        int color_light = getContext().getResources().getColor(
                R.color.linechart_light);
        int color_dateText = getContext().getResources().getColor(
                R.color.linechart_dateText);
        color_tipText = getContext().getResources().getColor(
                R.color.linechart_tipText);
        color_tip2Text = getContext().getResources().getColor(
                R.color.linechart_tip2Text);
        int color_tipBackground = getContext().getResources().getColor(
                R.color.linechart_tipBackground);
        int color_tip2Background = getContext().getResources().getColor(
                R.color.linechart_tip2Background);
        int color_point_background = getContext().getResources().getColor(
                R.color.linechart_point_background);
        int color_click_center_hmc = getContext().getResources().getColor(
                R.color.linechart_click_center_hmc);
        int color_click_center_market = getContext().getResources().getColor(
                R.color.linechart_click_center_market);
        int color_click_halo_hmc = getContext().getResources().getColor(
                R.color.linechart_click_halo_hmc);
        int color_click_halo_market = getContext().getResources().getColor(
                R.color.linechart_click_halo_market);
        int color_nodata = getContext().getResources().getColor(
                R.color.linechart_nodata);

        // getDimension returns pixels, and these values replace the field defaults declared above.
        width_line = getContext().getResources().getDimension(
                R.dimen.linechart_width_line);
        width_stroke = getContext().getResources().getDimension(
                R.dimen.linechart_width_stroke);
        width_bound = getContext().getResources().getDimension(
                R.dimen.linechart_width_bound);
        width_light = getContext().getResources().getDimension(
                R.dimen.linechart_width_light);
        radius = getContext().getResources().getDimension(
                R.dimen.linechart_radius);
        corner = getContext().getResources().getDimension(
                R.dimen.linechart_corner);
        textSize_date = getContext().getResources().getDimension(
                R.dimen.linechart_textSize_date);
        textSize_nodata = getContext().getResources().getDimension(
                R.dimen.linechart_textSize_nodata);
        length_point_ext = getContext().getResources().getDimension(
                R.dimen.linechart_length_point_ext);
        space_click = getContext().getResources().getDimension(
                R.dimen.linechart_space_click);
        space_halo = getContext().getResources().getDimension(
                R.dimen.linechart_space_halo);
        length_tip_arrow = getContext().getResources().getDimension(
                R.dimen.linechart_length_tip_arrow);
        textSize_tip1 = getContext().getResources().getDimension(
                R.dimen.linechart_textSize_tip1);
        textSize_tip2 = getContext().getResources().getDimension(
                R.dimen.linechart_textSize_tip2);
        textSize_tip_unit1 = getContext().getResources().getDimension(
                R.dimen.linechart_textSize_tip_unit1);
        textSize_tip_unit2 = getContext().getResources().getDimension(
                R.dimen.linechart_textSize_tip_unit2);
        space_betw_pointAndTip = getContext().getResources().getDimension(
                R.dimen.linechart_space_betw_pointAndTip);
        space_betw_pointAndTip2 = getContext().getResources().getDimension(
                R.dimen.linechart_space_betw_pointAndTip2);
        space_tipPad = getContext().getResources().getDimension(
                R.dimen.linechart_space_tipPad);
        space_betw_valueAndCoord = getContext().getResources().getDimension(
                R.dimen.linechart_space_betw_valueAndCoord);
        space_betw_leftBoundAndCoord = getContext().getResources().getDimension(
                R.dimen.linechart_space_betw_leftBoundAndCoord);
        space_betw_dateLineAndDateText = getContext().getResources().getDimension(
                R.dimen.linechart_space_betw_dateLineAndDateText);
        space_betw_DateTextAndLegend = getContext().getResources().getDimension(
                R.dimen.linechart_space_betw_DateTextAndLegend);

        float linechart_dashLengthes_1 = getContext().getResources().getDimension(
                R.dimen.linechart_dashLengthes_1);
        float linechart_dashLengthes_2 = getContext().getResources().getDimension(
                R.dimen.linechart_dashLengthes_2);
        dashLengthes = new float[] { linechart_dashLengthes_1, linechart_dashLengthes_2 };
        float linechart_data_dashLengthes_1 = getContext().getResources().getDimension(
                R.dimen.linechart_data_dashLengthes_1);
        float linechart_data_dashLengthes_2 = getContext().getResources().getDimension(
                R.dimen.linechart_data_dashLengthes_2);
        dataDashLengthes = new float[] { linechart_data_dashLengthes_1,
                linechart_data_dashLengthes_2 };
        space_nodata_betwLeftLineAndCoord = getContext().getResources().getDimension(
                R.dimen.linechart_space_nodata_betwLeftLineAndCoord);
        space_nodata_betwTwoLeftLine = getContext().getResources().getDimension(
                R.dimen.linechart_space_nodata_betwTwoLeftLine);
        length_nodata_leftLine = getContext().getResources().getDimension(
                R.dimen.linechart_length_nodata_leftLine);
        // Example: a gap to the axis of 10, a gap between stubs of 6 and a stub length of 12 give
        // a total reach of 40.
        length_nodata_leftLines = space_nodata_betwLeftLineAndCoord
                +space_nodata_betwTwoLeftLine+length_nodata_leftLine*2;

        paint_msrp = new Paint();
        paint_msrp.setAntiAlias(true);
        paint_msrp.setStrokeWidth(width_stroke);
        paint_msrp.setStyle(Style.STROKE);
        paint_msrp.setColor(color_msrp);
        paint_point_msrp = new Paint();
        paint_point_msrp.setAntiAlias(true);
        paint_point_msrp.setStrokeWidth(width_stroke);
        paint_point_msrp.setStyle(Style.STROKE);
        paint_point_msrp.setColor(color_msrp);
        paint_hmcPrice = new Paint();
        paint_hmcPrice.setAntiAlias(true);
        paint_hmcPrice.setStyle(Style.STROKE);
        paint_hmcPrice.setStrokeCap(Cap.ROUND);
        paint_hmcPrice.setStrokeJoin(Join.ROUND);
        paint_hmcPrice.setStrokeWidth(width_line);
        paint_hmcPrice.setColor(color_hmcPrice);
        paint_point_hmcPrice = new Paint();
        paint_point_hmcPrice.setAntiAlias(true);
        paint_point_hmcPrice.setStyle(Style.STROKE);
        paint_point_hmcPrice.setStrokeCap(Cap.ROUND);
        paint_point_hmcPrice.setStrokeJoin(Join.ROUND);
        paint_point_hmcPrice.setStrokeWidth(width_stroke);
        paint_point_hmcPrice.setColor(color_hmcPrice);
        paint_hmc_dash = new Paint();
        paint_hmc_dash.setAntiAlias(true);
        paint_hmc_dash.setStrokeWidth(width_light);
        paint_hmc_dash.setStyle(Style.STROKE);
        paint_hmc_dash.setColor(color_light);
        // Both series' dash paints share one DashPathEffect with phase 1.
        PathEffect dataEffects = new DashPathEffect(dataDashLengthes, 1);
        paint_hmc_dash.setPathEffect(dataEffects);

        paint_marketPrice = new Paint();
        paint_marketPrice.setAntiAlias(true);
        paint_marketPrice.setStyle(Style.STROKE);
        paint_marketPrice.setStrokeCap(Cap.ROUND);
        paint_marketPrice.setStrokeJoin(Join.ROUND);
        paint_marketPrice.setStrokeWidth(width_line);
        paint_marketPrice.setColor(color_marketPrice);
        paint_point_marketPrice = new Paint();
        paint_point_marketPrice.setAntiAlias(true);
        paint_point_marketPrice.setStyle(Style.STROKE);
        paint_point_marketPrice.setStrokeCap(Cap.ROUND);
        paint_point_marketPrice.setStrokeJoin(Join.ROUND);
        paint_point_marketPrice.setStrokeWidth(width_stroke);
        paint_point_marketPrice.setColor(color_marketPrice);
        paint_market_dash = new Paint();
        paint_market_dash.setAntiAlias(true);
        paint_market_dash.setStrokeWidth(width_light);
        paint_market_dash.setStyle(Style.STROKE);
        paint_market_dash.setColor(color_light);
        paint_market_dash.setPathEffect(dataEffects);

        paint_point_background = new Paint();
        paint_point_background.setAntiAlias(true);
        paint_point_background.setStrokeWidth(width_stroke);
        paint_point_background.setStyle(Style.FILL);
        paint_point_background.setColor(color_point_background);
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
        // Dash pattern for the grid rows and the column centre lines.
        PathEffect effects = new DashPathEffect(dashLengthes, 1);
        paint_dash.setPathEffect(effects);
        paint_date = new TextPaint();
        paint_date.setAntiAlias(true);
        paint_date.setTextSize(textSize_date);
        paint_date.setColor(color_dateText);
        paint_nodata_text = new TextPaint();
        paint_nodata_text.setAntiAlias(true);
        paint_nodata_text.setTextSize(textSize_nodata);
        paint_nodata_text.setColor(color_nodata);
        paint_nodata_leftLine = new Paint();
        paint_nodata_leftLine.setAntiAlias(true);
        paint_nodata_leftLine.setStrokeWidth(width_bound);
        paint_nodata_leftLine.setStyle(Style.STROKE);
        paint_nodata_leftLine.setColor(color_nodata);
        paint_HmcTip = new Paint();
        paint_HmcTip.setAntiAlias(true);
        paint_HmcTip.setStyle(Style.FILL);
        paint_HmcTip.setColor(color_tipBackground);
        paint_marketTip = new Paint();
        paint_marketTip.setAntiAlias(true);
        paint_marketTip.setStrokeWidth(width_light);
        paint_marketTip.setStyle(Style.STROKE);
        paint_marketTip.setColor(color_light);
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
        paint_tipUnitText1 = new TextPaint();
        paint_tipUnitText1.setAntiAlias(true);
        // The unit paints get no colour here. drawUpTip and drawDownTip set it on every call from
        // the colour they are passed.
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
        paint_point_click_center_hmc.setStyle(Style.FILL);
        paint_point_click_center_hmc.setColor(color_click_center_hmc);
        paint_point_click_halo_hmc = new Paint();
        paint_point_click_halo_hmc.setAntiAlias(true);
        paint_point_click_halo_hmc.setStyle(Style.FILL);
        paint_point_click_halo_hmc.setColor(color_click_halo_hmc);
        paint_point_click_center_market = new Paint();
        paint_point_click_center_market.setAntiAlias(true);
        paint_point_click_center_market.setStrokeWidth(width_line);
        paint_point_click_center_market.setStyle(Style.FILL);
        paint_point_click_center_market.setColor(color_click_center_market);
        paint_point_click_halo_market = new Paint();
        paint_point_click_halo_market.setAntiAlias(true);
        paint_point_click_halo_market.setStyle(Style.FILL);
        paint_point_click_halo_market.setColor(color_click_halo_market);

        // Start empty until compute() sizes them from data.
        amount_hmcPrices = new float[] {};
        amount_marketPrices = new float[] {};
        initLastDates();
        // Sized but not filled, so its length sets the number of grid rows even without data.
        value_refers = new String[picCount];
    }

    /**
     * Stores the list by reference, along with msrp. A non-empty list sets hasData and recomputes
     * the range and labels at once; an empty or null list clears hasData but keeps the dates,
     * labels and range from before. Pixel points depend on the width, so they are built later in
     * onLayout, which forceLayout and requestLayout trigger; the progress view is hidden as well.
     */
    public void setData(List<TrendBean> list, float msrp) {
        this.trendList = list;
        this.amount_msrp = msrp;
        if (trendList != null && trendList.size() > 0) {
            hasData = true;
            compute();
        } else {
            hasData = false;
        }
        setShowProgress(false);
        forceLayout();
        requestLayout();
    }

    /**
     * Clears and refills the given list with one point per trend entry, reading the hmc price for
     * type 0 and the market price otherwise. It needs current picMin, picMax and layout fields, so
     * onLayout calls it last; compute() creates both lists beforehand.
     */
    private void initPointList(List<PricePoint> plist, List<TrendBean> tlist, int type) {
        if (tlist != null) {
            if (plist == null) {
                plist = new ArrayList<PricePoint>();
            } else {
                plist.clear();
            }
            for (int i = 0; i < tlist.size(); i++) {
                TrendBean tb = tlist.get(i);
                PricePoint p = new PricePoint();
                // hmc gets arrow 0 when hmc <= market, and market gets arrow 1 when market >= hmc.
                // So the lower series puts its tip below its point and the higher one above,
                // keeping the two tips apart; on a tie, hmc goes below and market above.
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
                // 价格映射到纵坐标
                float y = h_bottomBound - (p.price - picMin) * (h_bottomBound - y_coord) / (picMax - picMin);
                // Example: picMin 8, picMax 18, h_bottomBound 545 and y_coord 74 put price 13 at
                // 545 - 5*471/10 = 309.5, truncated to 309. Negative prices are mapped too but
                // never drawn.
                p.y = (int) y;
                // Column i's x is x_firstPoint + i * space_point; the i == 0 branch gives the same
                // value.
                if (i == 0) {
                    p.x = x_firstPoint;
                } else {
                    float px = space_point * i + x_firstPoint;
                    p.x = (int) px;
                }
                plist.add(p);
            }
        }
    }

    /**
     * Copies prices and dates out of trendList, builds the date range strings, pads the price
     * extremes into picMin..picMax, and formats the reference labels. It needs a non-empty
     * trendList and is only called from setData.
     */
    private void compute() {
        amount_hmcPrices = new float[trendList.size()];
        amount_marketPrices = new float[trendList.size()];
        dates = new Date[trendList.size()];
        for (int i = 0; i < trendList.size(); i++) {
            TrendBean t = trendList.get(i);
            amount_hmcPrices[i] = t.getHuimaichePrice();
            amount_marketPrices[i] = t.getMarketPrice();
            dates[i] = t.getDate();
        }
        // Date(year, month, day + 6) lets the day overflow into the next month, so a range near
        // the end of a month prints the following month's day.
        dateTexts = new String[dates.length * 2];
        for (int i = 0; i < dates.length; i++) {
            dateTexts[i * 2] = sdf.format(dates[i]);
            dateTexts[i * 2 + 1] = sdf.format(new Date(dates[i].getYear(),
                    dates[i].getMonth(), dates[i].getDate() + area_length - 1));
        }
        pointList_hmc = new ArrayList<PricePoint>();
        pointList_market = new ArrayList<PricePoint>();
        // The range starts from msrp, so the msrp line always falls inside the plot.
        maxPrice = amount_msrp;
        minPrice = amount_msrp;
        // 负价格表示无数据，不参与最大最小值计算
        for (float v : amount_hmcPrices) {
            if (!(v < 0)) {
                maxPrice = Math.max(maxPrice, v);
                minPrice = Math.min(minPrice, v);
            }
        }
        for (float v : amount_marketPrices) {
            if (!(v < 0)) {
                maxPrice = Math.max(maxPrice, v);
                minPrice = Math.min(minPrice, v);
            }
        }

        // With lMax 0.8 and lMin 0.2, each side is padded by (max - min)/3. This puts the data
        // minimum at 20% and the maximum at 80% of the plot height; for example, 10..16 is padded
        // to 8..18.
        float lMax = 0.8f,lMin= 0.2f;
        // When the span is 0.02 or less, the values are scaled instead: 20 and 20 become 24 and
        // 16.
        if (Math.abs(maxPrice - minPrice) > 0.02f) {
            picMax = maxPrice + ((1-lMax)/(lMax-lMin)) * (maxPrice - minPrice);
            picMin = minPrice - ((1-lMax)/(lMax-lMin)) * (maxPrice - minPrice);

        } else {
            picMax = maxPrice * 1.2f;
            picMin = minPrice * 0.8f;
        }

        // Labels run down from picMax in picCount equal steps, so picMin at the bottom axis gets
        // no label. For 8..18 the labels are 18, 16, 14, 12 and 10.
        float perPic = (picMax - picMin) / picCount;
        value_refers = new String[picCount];
        DecimalFormat decimalFormat= new DecimalFormat(".00");
        for (int i = 0; i < picCount; i++) {
            float price = picMax - i * perPic;
            // Rounds half up to two places before formatting. The .00 pattern has no required
            // integer digit, so a value below 1 prints like .50.
            BigDecimal b = new BigDecimal(price);
            float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            String p = decimalFormat.format(f1);
            value_refers[i] = p + "万";
        }
    }

    /**
     * Derives all plot geometry from the view width, adds the legend and progress children on the
     * first pass, then rebuilds the pixel points and the default selection. Every layout pass
     * therefore resets the selection to the default column.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 长宽计算
        super.onLayout(changed, l, t, r, b);
        w = getWidth();
        h = (int) (w * ratio);
        // The axis x is widened so the widest label fits with one gap on each side; a 60 px label
        // with a 10 px gap needs 80.
        x_coord = (int) space_betw_leftBoundAndCoord;
        if (hasData && value_refers != null & value_refers.length > 0) {
            float leftTextLength = 0f;
            for (String s : value_refers) {
                leftTextLength = Math.max(getFontlength(paint_date, s),
                        leftTextLength);
            }
            if (x_coord < (space_betw_valueAndCoord * 2 + leftTextLength)) {
                x_coord = (int) (space_betw_valueAndCoord * 2 + leftTextLength);
            }
        }

        // The plot top sits at a tenth of h; with w 1080 this is 75.
        y_coord = h / 10;
        w_right = w / 10;
        x_referEnd = w * 19 / 20;
        // Before data arrives this is dateCount from initLastDates. The guard of 1 avoids a
        // division by zero.
        int length = dates.length;
        if (length == 0)
            length = 1;
        // The columns share the width equally, with each point at a column centre. Example:
        // x_coord 80, right limit 1026 and five columns give space_point 189 and x_firstPoint 174,
        // and x_referEnd snaps to 80 + 945 = 1025.
        space_point = (x_referEnd - x_coord) / length;
        x_firstPoint = x_coord + (space_point / 2);
        x_referEnd = x_coord + (space_point * length);
        w_right = w - x_referEnd + space_point / 2;

        h_bottomBound = h * 8 / 10;
        // The h-based bottom bound is overwritten here: the grid height comes from the row count
        // and half the column width. With gridH 94 and five rows, h_bottomBound is 5*94 + 75 = 545
        // and the rows sit at 75, 169, 263, 357 and 451.
        int gridH = space_point / 2;
        h_bottomBound = value_refers.length * gridH + y_coord;
        h_refers = new int[value_refers.length];
        // Row 0 lands exactly on the old y_coord, and the last row sits one gridH above the bottom
        // axis.
        for (int i = h_refers.length - 1; i >= 0; i--) {
            h_refers[i] = h_bottomBound - (h_refers.length - i) * gridH;
        }
        // Price mapping uses this shifted y_coord, so picMax maps to half a line width above the
        // top row.
        y_coord = (int) (h_refers[0] - width_light / 2f);
        // Same mapping that initPointList applies to the data points.
        h_msrp = (int) (h_bottomBound - (amount_msrp - picMin)
                * (h_bottomBound - y_coord) / (picMax - picMin));
        // The date baseline sits below the bottom axis by half the axis width, a gap, and one full
        // font height.
        h_dateText = (int) (h_bottomBound + width_bound / 2f
                + space_betw_dateLineAndDateText + getFontHeight(paint_date));

        // Inflated, measured unconstrained and added only on the first layout. Its top margin
        // places it a gap below the date labels, and later layouts do not update that margin.
        if (legend_view == null) {
            legend_view = LayoutInflater.from(getContext()).inflate(
                    R.layout.linechart_legend, null);
            legend_view.measure(0, 0);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (legend_view.getMeasuredHeight() + space_betw_DateTextAndLegend
                            / 2f));
            lp.topMargin = (int) (h_dateText + space_betw_DateTextAndLegend);
            lp.bottomMargin = 100;
            addView(legend_view, lp);
        }
        // The swatch colours are reapplied on every layout so they match the series paints.
        legend_msrp_view = legend_view.findViewById(R.id.legend_msrp_view);
        legend_hmc_view = legend_view.findViewById(R.id.legend_hmc_view);
        legend_market_view = legend_view.findViewById(R.id.legend_market_view);
        legend_msrp_view.setBackgroundColor(color_msrp);
        legend_hmc_view.setBackgroundColor(color_hmcPrice);
        legend_market_view.setBackgroundColor(color_marketPrice);

        // The progress view is added once, centred in the plot area as laid out at that time. It
        // starts in the recorded progress state, and later layouts do not move it.
        if (progressView == null) {
            progressView = LayoutInflater.from(getContext()).inflate(
                    R.layout.linechart_progress, null);
            progressView.setVisibility(View.GONE);
            progressView.measure(0, 0);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    progressView.getMeasuredHeight());
            float x = (x_referEnd - x_coord - progressView.getMeasuredWidth()) / 2 + x_coord;
            float y = (h_bottomBound - y_coord - progressView.getMeasuredHeight()) / 2 + y_coord;
            lp.topMargin = (int) (y);
            lp.leftMargin = (int) (x);

            addView(progressView, lp);
            setShowProgress(isShowProgress);
        }

        // Points are rebuilt from the current width on every layout.
        initPointList(pointList_hmc, trendList, 0);
        initPointList(pointList_market, trendList, 1);
        initShowPoint();
    }

    /**
     * Before the first layout this only records the flag. The view is created in that state.
     */
    public void setShowProgress(boolean isShow) {
        this.isShowProgress = isShow;
        if (progressView != null) {
            if (isShow) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws beneath the children: background, grid, then, with data and no progress showing, the
     * lines and the two tips at tip_index. super.dispatchDraw runs last, so the legend and
     * progress view end up on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(color_background);

        drawRefers(canvas);
        if (hasData) {
            if (!isShowProgress) {
                drawLine(canvas);
                // The market tip is drawn first, so the hmc tip covers it where the two overlap.
                if (tip_index >= 0) {
                    PricePoint pm = pointList_market.get(tip_index);
                    // The first draw after a selection reset copies the selected point. Later
                    // draws refresh only price and arrow, leaving x and y to MoveThread's
                    // animation.
                    if (lastMarketTipPoint == null) {
                        lastMarketTipPoint = new PricePoint();
                        lastMarketTipPoint.x = pm.x;
                        lastMarketTipPoint.y = pm.y;
                        lastMarketTipPoint.price = pm.price;
                        lastMarketTipPoint.arrow = pm.arrow;
                        if (lastMarketTipPoint.arrow == 1) {
                            drawDownTip(canvas, lastMarketTipPoint, paint_tip2_background, paint_marketTip, paint_tip2Text, paint_tipUnitText2, color_tip2Text, paint_point_click_center_market, paint_point_click_halo_market, space_betw_pointAndTip2);
                        } else {
                            drawUpTip(canvas, lastMarketTipPoint, paint_tip2_background, paint_marketTip, paint_tip2Text, paint_tipUnitText2, color_tip2Text, paint_point_click_center_market, paint_point_click_halo_market, space_betw_pointAndTip2);
                        }
                    } else {
                        lastMarketTipPoint.price = pm.price;
                        lastMarketTipPoint.arrow = pm.arrow;
                        if (lastMarketTipPoint.arrow == 1) {
                            drawDownTip(canvas, lastMarketTipPoint, paint_tip2_background, paint_marketTip, paint_tip2Text, paint_tipUnitText2, color_tip2Text, paint_point_click_center_market, paint_point_click_halo_market, space_betw_pointAndTip2);
                        } else {
                            drawUpTip(canvas, lastMarketTipPoint, paint_tip2_background, paint_marketTip, paint_tip2Text, paint_tipUnitText2, color_tip2Text, paint_point_click_center_market, paint_point_click_halo_market, space_betw_pointAndTip2);
                        }
                    }
                    PricePoint ph = pointList_hmc.get(tip_index);
                    if (lastHmcTipPoint == null) {
                        lastHmcTipPoint = new PricePoint();
                        lastHmcTipPoint.x = ph.x;
                        lastHmcTipPoint.y = ph.y;
                        lastHmcTipPoint.price = ph.price;
                        lastHmcTipPoint.arrow = ph.arrow;
                        // Arrow 0 sends the tip below the point via drawUpTip, matching the market
                        // branch. hmc passes no outline paint, so its tip is only filled.
                        if (lastHmcTipPoint.arrow == 0) {
                            drawUpTip(canvas, lastHmcTipPoint, paint_HmcTip, null, paint_tipText, paint_tipUnitText1, color_tipText, paint_point_click_center_hmc, paint_point_click_halo_hmc, space_betw_pointAndTip);
                        } else {
                            drawDownTip(canvas, lastHmcTipPoint, paint_HmcTip, null, paint_tipText, paint_tipUnitText1, color_tipText, paint_point_click_center_hmc, paint_point_click_halo_hmc, space_betw_pointAndTip);
                        }
                    } else {
                        lastHmcTipPoint.price = ph.price;
                        lastHmcTipPoint.arrow = ph.arrow;
                        if (lastHmcTipPoint.arrow == 0) {
                            drawUpTip(canvas, lastHmcTipPoint, paint_HmcTip, null, paint_tipText, paint_tipUnitText1, color_tipText, paint_point_click_center_hmc, paint_point_click_halo_hmc, space_betw_pointAndTip);
                        } else {
                            drawDownTip(canvas, lastHmcTipPoint, paint_HmcTip, null, paint_tipText, paint_tipUnitText1, color_tipText, paint_point_click_center_hmc, paint_point_click_halo_hmc, space_betw_pointAndTip);
                        }
                    }
                }
            }
        } else {
            drawNodata(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Centres the no-data text horizontally in the plot area. Its baseline comes from the
     * vertically centred font box, minus the font's leading above the ascent.
     */
    private void drawNodata(Canvas canvas){
        float h_text = getFontHeight(paint_nodata_text);
        float w_text = getFontlength(paint_nodata_text, nodataText);
        float leading = getFontLeading(paint_nodata_text);

        float x = ((x_referEnd - x_coord) - w_text) / 2f + x_coord;
        float y = (h_bottomBound - y_coord - h_text) / 2f + y_coord + h_text - leading;
        canvas.drawText(nodataText, x, y, paint_nodata_text);
    }

    /**
     * Draws the axes, the dashed reference rows, the right edge, the column centre lines and the
     * date range labels. With data, each row gets its label right-aligned left of the axis;
     * without data, it gets two short stubs. It reads h_refers[0], so onLayout must have run
     * first.
     */
    private void drawRefers(Canvas canvas) {
        canvas.drawLine(x_coord, y_coord, x_coord, h_bottomBound, paint_bound);
        canvas.drawLine(x_coord, h_bottomBound, x_referEnd, h_bottomBound, paint_bound);
        Path nodataLeftPath = new Path();
        if (h_refers != null && h_refers.length > 0) {
            for (int i = 0; i < h_refers.length; i++) {
                Path p = new Path();
                p.moveTo(x_coord, h_refers[i]);
                p.lineTo(x_referEnd, h_refers[i]);
                canvas.drawPath(p, paint_dash);
                if (hasData) {
                    float th = getFontHeight(paint_date);
                    float tw = getFontlength(paint_date, value_refers[i]);
                    float tl = getFontLeading(paint_date);
                    // Offsetting the baseline by half of (font height minus leading) roughly
                    // centres the text on the row line.
                    canvas.drawText(value_refers[i], x_coord - space_betw_valueAndCoord - tw, h_refers[i] + (th - tl) / 2f, paint_date);
                } else {
                    // Stubs start at x_coord - length_nodata_leftLines; with a reach of 40 they
                    // cover -40..-28 and -22..-10 relative to the axis. All rows go into one path,
                    // which is drawn once after the loop.
                    float x = x_coord - length_nodata_leftLines;
                    nodataLeftPath.moveTo(x, h_refers[i]);
                    x += length_nodata_leftLine;
                    nodataLeftPath.lineTo(x, h_refers[i]);
                    x += space_nodata_betwTwoLeftLine;
                    nodataLeftPath.moveTo(x, h_refers[i]);
                    x += length_nodata_leftLine;
                    nodataLeftPath.lineTo(x, h_refers[i]);
                }
            }
        }

        // Dashed right edge from the top row down to the bottom axis.
        canvas.drawLine(x_referEnd, h_refers[0] - width_light / 2f, x_referEnd, h_bottomBound, paint_dash);
        if (!hasData) {
            canvas.drawPath(nodataLeftPath, paint_nodata_leftLine);
        }
        for (int i = 0; i < dates.length; i++) {
            if (i == 0) {
                canvas.drawLine(x_firstPoint, h_refers[0] - width_light / 2f, x_firstPoint, h_bottomBound, paint_dash);
            } else {
                float px = space_point * i + x_firstPoint;
                canvas.drawLine(px, h_refers[0] - width_light / 2f, px, h_bottomBound, paint_dash);
            }
        }
        if (dates != null) {
            for (int i = 0; i < dates.length; i++) {
                float x0 = space_point * i + x_firstPoint;
                // The label joins the start and end of the range with '-' and is centred on its
                // column.
                String dateText = dateTexts[i * 2] + "-" + dateTexts[i * 2 + 1];
                canvas.drawText(dateText, x0 - getFontlength(paint_date, dateText) / 2f, h_dateText, paint_date);
            }
        }
    }

    /**
     * The paths are fields, so they are reset on each draw. The msrp line goes down first and the
     * hmc series last, on top.
     */
    private void drawLine(Canvas canvas) {
        linePath_hmcPrice.reset();
        linePath_marketPrice.reset();
        canvas.drawLine(x_coord, h_msrp, x_referEnd, h_msrp, paint_msrp);
        drawStraightLine(canvas, linePath_marketPrice, paint_marketPrice, paint_point_marketPrice, pointList_market);
        drawStraightLine(canvas, linePath_hmcPrice, paint_hmcPrice, paint_point_hmcPrice, pointList_hmc);
    }
    /**
     * Joins only points that have data: the first one found starts the path and each later one is
     * added with lineTo, so a gap is bridged by a single straight segment. Example: prices 5, -1,
     * 7 draw one segment from column 0 to column 2, with circles at those two columns only.
     * Circles come after the whole line, so they sit over it.
     */
    private void drawStraightLine(Canvas canvas, Path linePath, Paint linePaint, Paint pointPaint, List<PricePoint> pointList) {
        if (pointList != null && !pointList.isEmpty()) {
            PricePoint p;
            boolean isEmpty = true;
            for (int i = 0; i < pointList.size(); i++) {
                p = pointList.get(i);
                if (i == 0) {
                    if (p.isHasData()) {
                        linePath.moveTo(x_firstPoint, p.y);
                        isEmpty = false;
                    }
                } else {
                    float px = space_point * i + x_firstPoint;
                    if (p.isHasData()) {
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
            for (int i = 0; i < pointList.size(); i++) {
                p = pointList.get(i);
                if (p.isHasData()) {
                    drawPointCycle(canvas, p.x, p.y, pointPaint);
                }
            }
        }
    }
    private void drawPointCycle(Canvas canvas, float cx, float cy, Paint p) {
        // A filled disk 2 px wider than the ring hides the line inside and just around the ring.
        canvas.drawCircle(cx, cy, radius + 2, paint_point_background);
        canvas.drawCircle(cx, cy, radius, p);
    }
    /**选中数据点：外圈光晕、间隔环和中心点*/
    private void drawClickPointCycle(Canvas canvas, float cx, float cy, Paint centerPaint, Paint haloPaint) {
        // With the field defaults (radius 10, space_click 4, space_halo 20), the halo reaches 34
        // px and the gap ring 14 px.
        canvas.drawCircle(cx, cy, radius + space_click + space_halo, haloPaint);
        canvas.drawCircle(cx, cy, radius + space_click, paint_point_click_space);
        canvas.drawCircle(cx, cy, radius, centerPaint);
    }

    /**
     * Draws the selected point's highlight, then below it a rounded box with an upward arrow whose
     * apex sits space_pointToTip under the point, then the price and unit text. The arrow's sides
     * run at 45 degrees, because its base half-width and its height are both length_tip_arrow *
     * sqrt(2)/2.
     */
    private void drawUpTip(Canvas canvas, PricePoint point, Paint paint_background, Paint paint_bg_bound, TextPaint paint_text, TextPaint paint_unit, int color_tipText, Paint paint_point_click_center, Paint paint_point_click_halo, float space_pointToTip) {
        Path path = new Path();
        path.moveTo(point.x, point.y + space_pointToTip);
        float sqrt2 = (float) Math.sqrt(2);
        float y1 = point.y + length_tip_arrow * sqrt2 / 2f + space_pointToTip;

        String text = Tool.getDouble(point.price+"");
        String unit = "万";
        float leading = getFontLeading(paint_text);
        // f is the distance between the padding and the leading. The baseline ey sits f plus the
        // font height minus two leadings below the box top, and the box ends one pad below ey.
        float f = (space_tipPad >= leading? space_tipPad - leading : leading -space_tipPad);
        float ey = y1 + f + getFontHeight(paint_text) - 2 * leading;

        //修改文字颜色
        paint_unit.setColor(color_tipText);

        float maxLength = getFontlength(paint_text, text)
                + getFontlength(paint_unit, unit);
        float width_tip = maxLength + space_tipPad * 2f;
        float height_tip = space_tipPad + ey - y1;
        float x1 = point.x - width_tip / 2f;
        // Keeps the box within reach of the view edges: the left edge stays at least
        // space_pointToTip - corner and the right edge at most w - space_pointToTip + corner. A
        // right-side clamp shifts the whole box left and keeps its width, while the arrow stays at
        // point.x.
        if (x1 < space_pointToTip - corner) {
            x1 = space_pointToTip - corner;
        }
        float x2 = x1 + width_tip;
        if (x2 > w - space_pointToTip + corner) {
            x2 = w - space_pointToTip + corner;
            x1 = x2 - width_tip;
        }
        float y2 = y1 + height_tip;
        // The outline runs from the apex to the arrow's left base, along the top edge, round each
        // corner with a quadTo whose control point is the corner, and back through the right base
        // to the apex.
        path.lineTo(point.x - length_tip_arrow * sqrt2 / 2, y1);
        path.lineTo(corner + x1, y1);
        path.quadTo(x1, y1, x1, corner + y1);
        path.lineTo(x1, y2 - corner);
        path.quadTo(x1, y2, corner + x1, y2);
        path.lineTo(x2 - corner, y2);
        path.quadTo(x2, y2, x2, y2 - corner);
        path.lineTo(x2, corner + y1);
        path.quadTo(x2, y1, x2 - corner, y1);
        path.lineTo(point.x + length_tip_arrow * sqrt2 / 2, y1);
        path.lineTo(point.x, point.y + space_pointToTip);

        // The highlight is drawn first, so the box covers any part of it that it overlaps.
        drawClickPointCycle(canvas, point.x, point.y, paint_point_click_center, paint_point_click_halo);
        canvas.drawPath(path, paint_background);
        if (paint_bg_bound != null) {
            canvas.drawPath(path, paint_bg_bound);
        }
        canvas.drawText(text, space_tipPad + x1, ey, paint_text);
        // The unit follows the price text with a 2 px gap.
        canvas.drawText(unit, space_tipPad + x1 + getFontlength(paint_text, text) + 2f, ey, paint_unit);
    }

        /**
         * Mirror of drawUpTip, with the box above the point and the arrow pointing down. It clamps
         * horizontally against space_betw_pointAndTip whatever gap is passed. The text baseline
         * sits one pad above the box's bottom edge y1, and ey only sets the box height.
         */
        private void drawDownTip(Canvas canvas, PricePoint point, Paint paint_background, Paint paint_bg_bound, TextPaint paint_text, TextPaint paint_unit, int color_tip2Text, Paint paint_point_click_center, Paint paint_point_click_halo, float space_pointToTip) {
            Path path = new Path();
            path.moveTo(point.x, point.y - space_pointToTip);
            float sqrt2 = (float) Math.sqrt(2);
            float y1 = point.y - length_tip_arrow * sqrt2 / 2f - space_pointToTip;

            String text = Tool.getDouble(point.price+"");
            String unit = "万";
            float leading = getFontLeading(paint_text);
            float f = (space_tipPad >= leading? space_tipPad - leading : leading -space_tipPad);
            float ey = y1 -(f + getFontHeight(paint_text) - 2 * leading);

            //修改文字颜色
            paint_unit.setColor(color_tip2Text);

            float maxLength = getFontlength(paint_text, text)
                    + getFontlength(paint_unit, unit);
            float width_tip = maxLength + space_tipPad * 2f;
            float height_tip = y1 - ey + space_tipPad;
            float x1 = point.x - width_tip / 2f;
            if (x1 < space_betw_pointAndTip - corner) {
                x1 = space_betw_pointAndTip - corner;
            }
            float x2 = x1 + width_tip;
            if (x2 > w - space_betw_pointAndTip + corner) {
                x2 = w - space_betw_pointAndTip + corner;
                x1 = x2 - width_tip;
            }
            // y2 is the box top, above y1.
            float y2 = y1 - height_tip;
            path.lineTo(point.x - length_tip_arrow * sqrt2 / 2, y1);
            path.lineTo(corner + x1, y1);
            path.quadTo(x1, y1, x1, y1 - corner);
            path.lineTo(x1, corner + y2);
            path.quadTo(x1, y2,  corner + x1, y2);
            path.lineTo(x2 - corner, y2);
            path.quadTo(x2, y2, x2, corner + y2);
            path.lineTo(x2, y1 - corner);
            path.quadTo(x2, y1,  x2 - corner, y1);
            path.lineTo(point.x + length_tip_arrow * sqrt2 / 2, y1);
            path.lineTo(point.x, point.y - space_pointToTip);


            drawClickPointCycle(canvas, point.x, point.y, paint_point_click_center, paint_point_click_halo);
            canvas.drawPath(path, paint_background);
            if (paint_bg_bound != null) {
                canvas.drawPath(path, paint_bg_bound);
            }
            canvas.drawText(text, space_tipPad + x1, y1 - space_tipPad, paint_text);
            canvas.drawText(unit, space_tipPad + x1 + getFontlength(paint_text, text) + 2f, y1 - space_tipPad, paint_unit);
        }

    /**
     * Both tips are cleared, so the next draw recreates them at the selected point. The default
     * choice is the last point where both series have data. If there is none, no tip is shown.
     */
    private void initShowPoint() {
        lastHmcTipPoint = null;
        lastMarketTipPoint = null;
        tip_index = -1;
        if (!hasData || pointList_hmc == null || pointList_hmc.size() == 0) {
            return;
        }
        // 默认选中最后一个有数据的点
        for (int i = pointList_hmc.size() - 1; i >= 0; i--) {
            // Both lists are built from the same trendList, so their indices match.
            if (pointList_hmc.get(i).isHasData() && pointList_market.get(i).isHasData()) {
                tip_index = i;
                return;
            }
        }
    }

    /**
     * When points exist, it consumes every event, which is what makes Android deliver the later
     * ACTION_UP. On release it selects the leftmost column where both series have data and the
     * touch lies within reach of either point. The tip's price and arrow switch on the next draw
     * while MoveThread animates the position; a touch that hits nothing changes nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pointList_hmc == null || pointList_hmc.size() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int ex = (int) event.getX();
                int ey = (int) event.getY();
                for (int i = 0; i < pointList_hmc.size(); i++) {
                    PricePoint p = pointList_hmc.get(i);
                    PricePoint p2 = pointList_market.get(i);
                    if (p.isHasData() && p2.isHasData()) {
                        if (isPointIn(ex, ey, p.x, p.y) || isPointIn(ex, ey, p2.x, p2.y)){
                            tip_index = i;
                            // The old animation is stopped first so that only one thread moves the
                            // shared tip points. The new thread starts from wherever the old one
                            // left them.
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
     * Circular hit test with reach radius + length_point_ext, for example 10 + 20 = 30 px from the
     * centre.
     */
    public boolean isPointIn(int x, int y, int cx, int cy) {
        return (Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) < radius + length_point_ext);
    }

    public float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }

    /**
     * Descent minus ascent: the font's line box without the extra space above the ascent.
     */
    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Ascent minus top: the extra room the font reserves above the ascent, which the tip and label
     * layout subtracts.
     */
    public float getFontLeading(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.ascent - fm.top;
    }

    /**
     * Fills dates with dateCount Mondays a week apart, the last being the Monday six days before
     * the first Sunday after the date one week back. It then builds the matching range strings, so
     * the empty chart shows recent weeks.
     */
    private void initLastDates(){
        Calendar cal = Calendar.getInstance();

        dates = new Date[dateCount];
        cal.add(Calendar.WEEK_OF_YEAR, -1);// 相当于1周前
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 8 - week always lands on
        // the next Sunday: Wednesday (4) adds 4 and Sunday (1) adds 7.
        int week = cal.get(Calendar.DAY_OF_WEEK);
        for (int i = dates.length - 1; i >= 0; i--) {
            if (i == dates.length - 1) {
                cal.add(Calendar.DAY_OF_WEEK, (7 - week) + 1 );
            }
            // Stepping back 6 days reaches that week's Monday, and one more day then reaches the
            // previous Sunday for the next round.
            cal.add(Calendar.DAY_OF_WEEK, -6 );
            Date d = cal.getTime();
            dates[i] = d;
            if (i != 0) {
                cal.add(Calendar.DAY_OF_WEEK, -1);
                cal.getTime();
            }
        }

        dateTexts = new String[dates.length * 2];
        for (int i = 0; i < dates.length; i++) {
            dateTexts[i * 2] = sdf.format(dates[i]);
            dateTexts[i * 2 + 1] = sdf.format(new Date(dates[i].getYear(),
                    dates[i].getMonth(), dates[i].getDate() + area_length - 1));
        }
    }

        /**
         * A series point in pixels, with its price and tip side. A negative price marks a missing
         * value, which isHasData reports and which drawing and selection skip.
         */
        class PricePoint {
        float price;
        int x, y;
        /**0为上，1为下*/
        int arrow;

        public boolean isHasData() {
            return price >= 0;
        }
    }

    /**
     * Slides both tip points from their current positions to the given end points on its own
     * thread, using postInvalidate because invalidate belongs to the UI thread. Position writes
     * happen while holding the view's monitor, which stopThread also takes, so once stopThread
     * returns this thread writes nothing more.
     */
    class MoveThread extends Thread {
        private volatile boolean isRun;

        public MoveThread(int endX, int endY, int endX2, int endY2) {
            this.endX = endX;
            this.endY = endY;
            this.endX2 = endX2;
            this.endY2 = endY2;
            isRun = true;
        }

        private int endX, endY, endX2, endY2;

        @Override
        public void run() {
            int count = 0;
            // When no tip has been drawn yet, a redraw lets dispatchDraw create the tips directly
            // at the newly selected points.
            if (lastHmcTipPoint == null || lastMarketTipPoint == null) {
                postInvalidate();
                return;
            }
            PricePoint p = lastHmcTipPoint;
            int x = p.x;
            int y = p.y;
            // Example: a start x of 174, an end x of 552 and 30 steps give 12.6 px per step.
            float perX = (endX - x) * 1f / MOVE_TIMES;
            float perY = (endY - y) * 1f / MOVE_TIMES;

            PricePoint p2 = lastMarketTipPoint;
            int x2 = p2.x;
            int y2 = p2.y;
            float perX2 = (endX2 - x2) * 1f / MOVE_TIMES;
            float perY2 = (endY2 - y2) * 1f / MOVE_TIMES;

            while (isRun) {
                if (count < MOVE_TIMES) {
                    synchronized (LineChartView_old.this) {
                        if (!isRun) {
                            break;
                        }
                        // Steps 1 to 29 place each point at count/30 of the way, truncated to int.
                        // The next pass snaps exactly to the end and stops, so truncation leaves
                        // no drift, after 30 redraws in all.
                        if (count == MOVE_TIMES - 1) {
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
                    }
                } else if (count == MOVE_TIMES) {
                    break;
                }
                try {
                    sleep(MOVE_DELAYTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Clears the flag under the same lock that a step holds, so a step in progress completes
         * and the loop exits at its next check. The thread is not interrupted, so it may still
         * sleep out its current delay.
         */
        public void stopThread() {
            synchronized (LineChartView_old.this) {
                isRun = false;
            }
        }

    }
}
