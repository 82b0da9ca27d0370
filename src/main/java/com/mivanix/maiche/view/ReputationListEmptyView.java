/*
 * Inflates an empty-state layout, sets its tip to a fixed message saying this car model has no
 * reputation entries, and adds it at full width.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Tool;

public class ReputationListEmptyView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView tip_textView;

    public ReputationListEmptyView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ReputationListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ReputationListEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        View scrollView = LayoutInflater.from(context).inflate(R.layout.view_reputation_list_empty, null);
        // tip_textView is dereferenced on the next line, so this call must have set it from the
        // inflated layout.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, scrollView, this);
        tip_textView.setText("此车款暂无口碑");
        // The layout is inflated without a root, so these params take the place of the ones in its
        // XML root.
        this.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (Tool.isFastDoubleClick()) {
        }
    }
}
