/*
 * Shows a titled lottery section: a ViewPager of LotteryBean pages with an icon indicator under
 * it. init inflates layout_section and has IocManager fill the view fields. It then starts with an
 * empty adapter and the indicator hidden. setData later swaps in an adapter for a new list.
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

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.LotteryIconPagerAdapter;
import com.mivanix.maiche.bean.LotteryBean;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LotteryView extends LinearLayout implements View.OnClickListener {

    private View view;
    private TextView sectionTitle_textView;
    private ViewPager content_pager;
    private IconPageIndicator content_indicator;

    // 适配器
    private LotteryIconPagerAdapter violationAdapter;

    private List<LotteryBean> list;

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LotteryView(Context context) {
        super(context);
        init();
    }

    /**
     * Each call sets a new adapter. The indicator stays bound to the same pager, and
     * notifyDataSetChanged makes it redraw its icons for the new adapter. An empty list hides the
     * indicator.
     */
    public void setData(List<LotteryBean> list) {
        violationAdapter = new LotteryIconPagerAdapter(list);
        content_pager.setAdapter(violationAdapter);
        content_indicator.notifyDataSetChanged();
        if (list.size() == 0)
            content_indicator.setVisibility(View.GONE);
        else
            content_indicator.setVisibility(View.VISIBLE);

    }

    private void init() {

        // 添加主界面视图
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_section, null);
        // The code relies on autowireView to set sectionTitle_textView, content_pager and
        // content_indicator, because the lines below use them at once.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);

        sectionTitle_textView.setText(R.string.lottery_title);
        sectionTitle_textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_lottery), null, null, null);

        violationAdapter = new LotteryIconPagerAdapter(new ArrayList<LotteryBean>());

        content_pager.setAdapter(violationAdapter);
        content_indicator.setViewPager(content_pager);
        content_indicator.setVisibility(View.GONE);
        addView(view);
    }

    @Override
    public void onClick(View v) {

    }
}
