/*
 * Shows the word-of-mouth review detail for one car: onCreate reads the car, series and review ids
 * from the intent and sends a GET request, and the callback stores the response in detailBean
 * before building the list adapter. The RecyclerView has three fixed rows (head summary, category
 * bar chart, spacer), then one row per content category, then one row per image, so every position
 * is translated into an array index by subtracting the rows before it. The classification popup
 * lists the category names, and tapping one scrolls the list through locateMap to that category's
 * row. Tapping an image opens CarPicDetailActivity with all image urls and the tapped index.
 */
package com.mivanix.maiche.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.SkuWordOfMouthCategoryContentBean;
import com.mivanix.maiche.bean.SkuWordOfMouthDetailBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.BarChartView;
import com.mivanix.maiche.view.ReputationDetailComprehensiveView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.simple.eventbus.EventBus;

/**
 * 车系口碑详情页
 */
@ViewContainer(useIoc = true)
public class ReputationDetailActivity extends BaseMaiCheFragmentActivity {
    /**
     * Click source that closes the page in onClick.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    /**
     * Click source that opens the category popup. putLocalMap makes it visible only when the
     * response has at least one content category.
     */
    @ViewComponent(clickEventSource = true)
    private ImageView classify_imageView;
    private TextView title_textView;
    private RecyclerView content_recyclerView;
    private ReputationDetailAdapter adapter;
    /**
     * Response from the detail request. It stays null until onSuccess, and the adapter reports
     * zero rows until then.
     */
    private SkuWordOfMouthDetailBean detailBean;
    private LayoutInflater inflater;
    /**
     * Intent extras sent as request parameters; carId and serialId are also reported in
     * setPageInfo.
     */
    private String carId, serialId, wordOfMouthId;
    /**
     * Title progress bar driven by the request callbacks: it starts at 20 and upload/download
     * progress fills the remaining 80.
     */
    private ProgressBar pbTitle;
    /**
     * View type codes; getItemViewType, onCreateViewHolder and the ViewHolder constructor must all
     * use the same values.
     */
    private static final int ViewType_Head = 0;
    private static final int ViewType_Histogram = 1;
    private static final int ViewType_MidSpace = 2;
    private static final int ViewType_Content = 3;
    private static final int ViewType_Pic = 4;
    /**
     * tab键分类弹窗
     */
    private PopupWindow classifyWindow;
    /**
     * key:类别名称_下标;value:内容具体全局位置
     */
    private Map<String, Integer> locateMap;
    /**
     * 0:head;1:histogram;2:mid_space
     */
    private int partsCount = 3;
    /**
     * Kept as a field so that locate can scroll a given row to the top with
     * scrollToPositionWithOffset.
     */
    private LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reputation_detail);
        // Registered here and unregistered in onDestroy, keeping the EventBus registration tied to
        // this activity's lifetime.
        EventBus.getDefault().register(this);

        carId = getIntent().getStringExtra("carId");
        serialId = getIntent().getStringExtra("serialId");
        wordOfMouthId = getIntent().getStringExtra("wordOfMouthId");
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager must be attached before the adapter set in onSuccess.
        content_recyclerView.setLayoutManager(linearLayoutManager);

        // 获取系统布局服务
        inflater = getLayoutInflater();

        // Data is requested once per creation; nothing else in this class triggers a reload.
        loadRemoteData();
    }

    private void loadRemoteData() {
        // Results arrive in loadRemoteDataCallBack, already parsed into SkuWordOfMouthDetailBean.
        RESTHttp<SkuWordOfMouthDetailBean> http = new RESTHttp<>(ReputationDetailActivity.this, loadRemoteDataCallBack, SkuWordOfMouthDetailBean.class);
        // A LinkedHashMap keeps the parameters in insertion order when they are sent.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CarId", carId);
        params.put("SerialId", serialId);
        params.put("WordOfMouthId", wordOfMouthId);
        // Client version code sent along with the three ids.
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetWordOfMouthDetail_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    private RESTCallBack<SkuWordOfMouthDetailBean> loadRemoteDataCallBack = new RESTCallBack<SkuWordOfMouthDetailBean>() {
        @Override
        public void onStart() {
            // Starts the bar at 20 so the page shows activity before any bytes are counted.
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(SkuWordOfMouthDetailBean responseInfo) {
            // A null response leaves detailBean and the adapter unset, so the list stays empty,
            // but the progress bar is still hidden below.
            if (null != responseInfo) {
                detailBean = responseInfo;
                // 记录本地位置
                putLocalMap();
                // A fresh adapter is built on each success. The head and chart rows read
                // detailBean when their holders are created.
                adapter = new ReputationDetailAdapter();
                content_recyclerView.setAdapter(adapter);

                // Adds the over-scroll bounce effect to the list once it has content.
                OverScrollDecoratorHelper.setUpOverScroll(content_recyclerView, 0);

            }
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Failures and result errors are only logged. The list stays empty, and the progress
            // bar is hidden only if onStopped is invoked.
            Logger.e("ReputationDetailActivity.onFailure", msg);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("ReputationDetailActivity.onResultError", "errorCode=" + errorCode + " "
                    + errorMsg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps byte progress onto 20 to 100. For example, current 500 of total 1000 gives
            // 500*80/1000 + 20 = 60.
            int p = (int) (current * 80 / total) + 20;
            pbTitle.setProgress(p);
        }
    };

    @Override
    public void onClick(View view) {
        // Taps that Tool.isFastDoubleClick reports as rapid repeats are dropped, so the popup or
        // finish cannot run twice.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        if (view == btn_cancel) {
            finish();
        } else if (view == classify_imageView) {
            showClassifyWindow();
        }
    }

    private class ReputationDetailAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Builds the head, chart and spacer rows in code and inflates the content and image
            // rows. The holder constructor then binds the first two from detailBean.
            View v = null;
            ViewHolder vh = null;
            switch (i) {
                case ViewType_Head:
                    // Summary view for position 0; the ViewHolder constructor passes detailBean to
                    // it.
                    ReputationDetailComprehensiveView reputationDetailComprehensiveView = new ReputationDetailComprehensiveView(ReputationDetailActivity.this);
                    vh = new ViewHolder(reputationDetailComprehensiveView, i);
                    break;
                case ViewType_Histogram:
                    BarChartView barChartView = new BarChartView(ReputationDetailActivity.this);
                    barChartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Children are added as line (0), chart (1), space (2). The ViewHolder
                    // constructor relies on this order when it fetches the chart at index 1 and
                    // the line at index 0.
                    LinearLayout layout = new LinearLayout(ReputationDetailActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // A full-width divider 1px high, inset by the 32dp margin on both sides.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 1);
                    lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                    lp.rightMargin = lp.leftMargin;
                    View line = new View(ReputationDetailActivity.this);
                    line.setBackgroundResource(R.drawable.linebg);
                    line.setLayoutParams(lp);
                    Space space = new Space(ReputationDetailActivity.this);
                    space.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
                    layout.addView(line);
                    layout.addView(barChartView);
                    layout.addView(space);
                    vh = new ViewHolder(layout, i);
                    break;
                case ViewType_MidSpace:
                    // Spacer row: a 1px divider over a 24dp gap on the table background colour,
                    // separating the chart from the content rows.
                    LinearLayout midSpace = new LinearLayout(ReputationDetailActivity.this);
                    midSpace.setOrientation(LinearLayout.VERTICAL);
                    midSpace.setBackgroundColor(getResources().getColor(R.color.tableBg));
                    midSpace.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    View line2 = new View(ReputationDetailActivity.this);
                    line2.setBackgroundResource(R.drawable.linebg);
                    line2.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
                    Space space2 = new Space(ReputationDetailActivity.this);
                    space2.setLayoutParams(new ViewGroup.LayoutParams(-1, getResources().getDimensionPixelOffset(R.dimen.margin_24dp)));
                    midSpace.addView(line2);
                    midSpace.addView(space2);
                    vh = new ViewHolder(midSpace, i);
                    break;
                case ViewType_Content:
                    // Inflated with the parent but not attached, so the RecyclerView receives
                    // correct layout params and attaches the row itself.
                    v = inflater.inflate(R.layout.item_wordofmouth_detail_content, viewGroup, false);
                    vh = new ViewHolder(v, i);
                    break;
                case ViewType_Pic:
                    v = inflater.inflate(R.layout.item_wordofmouth_detail_pic, viewGroup, false);
                    vh = new ViewHolder(v, i);
                    break;
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            // Only content and image rows are bound here; the head and chart rows are filled once
            // in the ViewHolder constructor.
            int ItemViewType = getItemViewType(i);
            switch (ItemViewType) {
                case ViewType_Content:
                    View line = holder.contentView.findViewById(R.id.line);
                    TextView name_textView = (TextView) holder.contentView.findViewById(R.id.name_textView);
                    TextView content_textView = (TextView) holder.contentView.findViewById(R.id.content_textView);
                    View space = holder.contentView.findViewById(R.id.space);
                    // The adapter position minus the three fixed rows gives the category index.
                    // For example, position 4 reads contents[1].
                    final SkuWordOfMouthCategoryContentBean bean = detailBean.getContents()[i - partsCount];
                    name_textView.setText("【" + bean.getCategoryName() + "】");
                    content_textView.setText(bean.getContent());
                    // The top divider is shown only on the first content row, and the bottom space
                    // (checked next) only on the last. With 2 categories, the divider shows at
                    // position 3 and the space at position 4.
                    if (i == partsCount) {
                        line.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.GONE);
                    }
                    int cateCount = detailBean.getContents().length;
                    if (i == partsCount + cateCount - 1) {
                        space.setVisibility(View.VISIBLE);
                    } else {
                        space.setVisibility(View.GONE);
                    }
                    break;
                case ViewType_Pic:
                    SimpleDraweeView pic_image = (SimpleDraweeView) holder.picView.findViewById(R.id.pic_image);
                    // Every image row uses a fixed 16:9 frame and centre-crops the picture into
                    // it.
                    pic_image.setAspectRatio(16.0f / 9.0f);
                    pic_image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    // Counts categories as zero when the array is null, matching getItemCount and
                    // getItemViewType.
                    int cateCount2 = 0;
                    if (null != detailBean.getContents() && 0 < detailBean.getContents().length) {
                        cateCount2 = detailBean.getContents().length;
                    }
                    // With 2 categories and 3 images, positions 5, 6 and 7 become image indexes 0,
                    // 1 and 2, since 6 - (3 + 2) = 1.
                    final int index = i - (partsCount + cateCount2);
                    BitmapHelp.display(pic_image, detailBean.getImgUrls()[index]);
                    // The listener is replaced on every bind, so a recycled row always opens the
                    // index of its current position.
                    holder.picView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPicDetailView(detailBean.getImgUrls(), index);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // No rows are reported until a response has been stored.
            if (null == detailBean) {
                return 0;
            }
            int cateCount = 0;
            if (null != detailBean && null != detailBean.getContents()) {
                cateCount = detailBean.getContents().length;
            }
            int picCount = 0;
            if (null != detailBean && null != detailBean.getImgUrls()) {
                picCount = detailBean.getImgUrls().length;
            }
            // For example, 2 categories and 3 images give 3 + 2 + 3 = 8 rows.
            return partsCount + cateCount + picCount;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = -1;
            // Positions 0 to 2 are the fixed rows counted by partsCount.
            if (position == 0) {
                viewType = ViewType_Head;
            } else if (position == 1) {
                viewType = ViewType_Histogram;
            } else if (position == 2) {
                viewType = ViewType_MidSpace;
            } else {
                int cateCount = 0;
                if (null != detailBean && null != detailBean.getContents()) {
                    cateCount = detailBean.getContents().length;
                }
                // Positions past the fixed rows are content rows while inside the category range,
                // and image rows after it.
                if (position >= partsCount && position < partsCount + cateCount) {
                    viewType = ViewType_Content;
                } else if (position >= partsCount + cateCount) {
                    viewType = ViewType_Pic;
                }
            }
            return viewType;
        }

    }

    /**
     * Holds one row. The head and chart views are bound from detailBean at construction, so they
     * show the data current when the holder was created; the content and image rows are bound
     * later in onBindViewHolder.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        BarChartView barChartView;
        ReputationDetailComprehensiveView reputationDetailComprehensiveView;
        View contentView;
        View picView;

        public ViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case ViewType_Head:
                    reputationDetailComprehensiveView = (ReputationDetailComprehensiveView) view;
                    reputationDetailComprehensiveView.setData(detailBean);
                    break;
                case ViewType_Histogram:
                    try {
                        // The chart is the second child of the container built in
                        // onCreateViewHolder.
                        barChartView = (BarChartView) ((LinearLayout) view).getChildAt(1);
                        // With no categories, both the divider and the chart are hidden and only
                        // the 1px space remains. Any exception here is printed and the row stays
                        // as built.
                        if (null == detailBean.getCategories() || 0 == detailBean.getCategories().length) {
                            ((LinearLayout) view).getChildAt(0).setVisibility(View.GONE);
                            barChartView.setVisibility(View.GONE);
                        } else {
                            // The two false flags are passed to setBarParams as they are.
                            barChartView.setBarParams(detailBean.getCategories(),false,false);
                            barChartView.setBackgroundColor(getResources().getColor(
                                    R.color.white));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ViewType_Content:
                    contentView = view;
                    break;
                case ViewType_Pic:
                    picView = view;
                    break;
            }
        }
    }

    /**
     * tab键分类window
     */
    public void showClassifyWindow() {
        // Rebuilds the popup on each call from the current category names. The icon that calls
        // this is made visible only after detailBean holds at least one category.
        View view = inflater.inflate(R.layout.dialog_pk_classify, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        // Names are added in the same order as the contents array, so a list position equals the
        // index used in locateMap keys.
        List<String> list = new ArrayList<>();
        if (null != detailBean.getContents()
                && detailBean.getContents().length > 0) {
            for (int i = 0; i < detailBean.getContents().length; i++) {
                SkuWordOfMouthCategoryContentBean bean = detailBean.getContents()[i];
                list.add(bean.getCategoryName());
            }
        }
        ClassifyAdapter adapter = new ClassifyAdapter(this, list);
        gridView.setAdapter(adapter);

        // The size follows the icon's left edge, with height taking 5/4 of width. For example,
        // left 500 gives width 400 and height 500. If height exceeds 3/4 of the screen, say 450 on
        // a 600 px screen, height becomes 450 and width 450*3/4 = 337.
        int width = classify_imageView.getLeft() * 4 / 5;
        int height = width / 4 * 5;
        if (height > DeviceUtil.getScreenHeight(this) * 3 / 4) {
            height = DeviceUtil.getScreenHeight(this) * 3 / 4;
            width = height * 3 / 4;
        }
        // Any earlier popup is dismissed before the reference is replaced, so it cannot be left
        // showing without a handle.
        if (null != classifyWindow) {
            classifyWindow.dismiss();
        }
        classifyWindow = new PopupWindow(view, width, height);
        classifyWindow.setFocusable(true);
        // A background drawable is set together with focus and outside touch, so a tap outside the
        // popup closes it.
        classifyWindow.setOutsideTouchable(true);
        classifyWindow.setBackgroundDrawable(new BitmapDrawable());
        // showAsDropDown anchors below the icon's left edge. The -width x offset puts the popup's
        // right edge at the icon's left, and the y offset lifts it to 20 px below the icon's top.
        classifyWindow.showAsDropDown(classify_imageView, -width,
                -classify_imageView.getHeight() + 20);
    }

    /**
     * Builds the category-to-row map read by locate. Keys are "name_index", so two categories with
     * the same name still get separate entries. For example, a category "Space" at index 1 maps
     * "Space_1" to row 4.
     */
    private void putLocalMap() {
        locateMap = new HashMap<>();
        if (null != detailBean.getContents() && detailBean.getContents().length > 0) {
            for (int i = 0; i < detailBean.getContents().length; i++) {
                SkuWordOfMouthCategoryContentBean bean = detailBean.getContents()[i];
                locateMap.put(bean.getCategoryName() + "_" + i, partsCount + i);
            }
            // The classify icon is shown only when at least one category exists.
            classify_imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls the list so the category row for the given key is at the top, then closes the popup.
     * When the map has not been built, it only closes the popup.
     */
    public void locate(String groupName) {
        if (null == locateMap) {
            if (null != classifyWindow) {
                classifyWindow.dismiss();
            }
            return;
        }
        // The key must come from ClassifyAdapter, which builds it in the same "name_index" form
        // that putLocalMap stored.
        int p = locateMap.get(groupName);
        if (p < 0) {
            if (null != classifyWindow) {
                classifyWindow.dismiss();
            }
            return;
        } else {
            // An offset of 0 places the category row flush with the top of the list.
            linearLayoutManager.scrollToPositionWithOffset(p, 0);
        }
        if (null != classifyWindow) {
            classifyWindow.dismiss();
        }
    }

    /**
     * Grid adapter for the category popup. Each cell is a centred TextView whose tap calls locate
     * with the cell's "name_position" key.
     */
    private class ClassifyAdapter extends BaseAdapter {

        private Context context;
        private List<String> list;

        public ClassifyAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A TextView is created only when no recycled view is offered; recycled cells are
            // reused and only get new text and a new listener.
            if (null == convertView) {
                TextView textView = new TextView(context);
                textView.setTextColor(context.getResources().getColor(R.color.black));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimension(R.dimen.font_28px));
                textView.setGravity(Gravity.CENTER);
                // Vertical padding is given in raw pixels, while the text size comes from a
                // dimension resource in pixels.
                textView.setPadding(0, 10, 0, 10);
                textView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                convertView = textView;
            }
            final String text = list.get(position);
            ((TextView) convertView).setText(text);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The key matches putLocalMap because the list was filled in contents order.
                    locate(text + "_" + position);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passes the full url array and the tapped index, so the detail page can start at that
     * picture.
     */
    private void showPicDetailView(String[] urls, int index) {
        Intent intent = new Intent(this, CarPicDetailActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("urls", urls);
        startActivity(intent);
        // Plays a zoom-in enter animation and the "none" exit animation for this page.
        overridePendingTransition(R.anim.zoom_enter, R.anim.none);
    }

    @Override
    public void setPageInfo() {
        // Reports the car and series ids of this page to the inherited page bean.
        mPageBean.setCarId(carId);
        mPageBean.setSerialId(serialId);
    }
}
