/*
 * Shows a paged strip of shortcut tools over a clickable background image, with dot indicators for
 * the pages. setToolsData swaps in a new pager adapter, builds one dot per adapter page, and marks
 * the current page through setIndicator as pages change. The pager's current adapter is registered
 * on the default EventBus while the view is attached and unregistered on detach, and setToolsData
 * unregisters the old adapter before it replaces it.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.TopToolsViewAdapter;
import com.mivanix.maiche.bean.CarHomePageBgBean;
import com.mivanix.maiche.bean.CarShortCutMenuBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;

import org.simple.eventbus.EventBus;

import java.util.List;

public class ChooseCarTopToolsView extends RelativeLayout {

    private Context mcontext;
    private RelativeLayout layout_toptools;
    private SimpleDraweeView tools_layout_bg;
    private ViewPager vp_chooseCar_topTools;
    private LinearLayout layout_dotindex;

    /**
     * One dot image per adapter page, rebuilt by setToolsData; setIndicator reads it, so
     * setToolsData must run before any page change.
     */
    private ImageView[] indicators;

    public ChooseCarTopToolsView(Context context) {
        super(context);
        mcontext = context;
        initView();
    }

    public ChooseCarTopToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        initView();
    }

    public ChooseCarTopToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext = context;
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.view_choosecar_toptools, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    /**
     * @param toolItems 多于5个时显示页码小圆点
     */
    public void setToolsData(List<CarShortCutMenuBean> toolItems) {
        // A null or empty list hides the whole view and leaves the previous adapter and dots in
        // place.
        if (toolItems == null) {
            setVisibility(GONE);
            return;
        } else if (toolItems.size() == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        TopToolsViewAdapter adapter = new TopToolsViewAdapter(mcontext, toolItems);
        // The outgoing adapter is unregistered first, so it stops getting events once the pager no
        // longer shows it.
        EventBus.getDefault().unregister(vp_chooseCar_topTools.getAdapter());
        vp_chooseCar_topTools.setAdapter(adapter);

        // The dot row is shown only for more than five items, so 6 items show dots and 5 do not;
        // the dots are built in both cases.
        if (toolItems.size() <= 5) {
            layout_dotindex.setVisibility(GONE);
        } else {
            layout_dotindex.setVisibility(VISIBLE);
        }
        // 创建存放小圆点imageview的数组，每页一个
        indicators = new ImageView[adapter.getCount()];

        // Old dots are removed so their count matches the new adapter's pages.
        if (layout_dotindex.getChildCount() > 0) {
            layout_dotindex.removeAllViews();
        }
        for (int i = 0; i < indicators.length; i++) {
            View view = LayoutInflater.from(mcontext).inflate(R.layout.layout_dot_index, null);
            indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
            layout_dotindex.addView(view);
        }
        vp_chooseCar_topTools.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                setIndicator(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Marks the first page so the dots are right before any swipe.
        setIndicator(0);
    }


    public void setToolsViewBgData(final CarHomePageBgBean carHomePageBgBean) {
        // Loads the image from the bean's URL; a tap opens the link URI only when it is non-empty.
        BitmapHelp.display(tools_layout_bg, carHomePageBgBean.getImageUrl());
        tools_layout_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(carHomePageBgBean.getLinkUrl())) {
                    Tool.showActivityByURI(mcontext, carHomePageBgBean.getLinkUrl());
                }
            }
        });
    }

    /**
     * The adapter hears the login event only while this view is attached, as BaseTemplate does: the
     * list that holds this header detaches and attaches it again when its data are reset.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(vp_chooseCar_topTools.getAdapter());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(vp_chooseCar_topTools.getAdapter());
    }

    /**
     * 设置底部小点选中状态
     *
     * @param selectedPosition
     */
    private void setIndicator(int selectedPosition) {
        // Every dot is reset to the normal image first, so only one stays selected; a position
        // past the last dot leaves all of them normal.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageDrawable(getResources().getDrawable(R.drawable.tools_indicator_normal));
        }
        if (indicators.length > selectedPosition) {
            indicators[selectedPosition].setImageDrawable(getResources().getDrawable(R.drawable.tools_indicator_select));
        }
    }
}
