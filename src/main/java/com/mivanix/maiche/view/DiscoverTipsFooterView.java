/*
 * Footer under the discover list that shows a loaded-all tip by growing to 86dp, holding about a
 * second, then shrinking back to 0. setData builds two 200 ms height animators over
 * layout_dis_footer_tip. When the open animator reaches full height, it posts the close animator
 * after 1000 ms. The end of each animator notifies the optional OnViewComplete listener.
 * setFooterTip only changes the text and starts no animation.
 */
package com.mivanix.maiche.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;

/**
 * @description: {发现页的列表 “加载完成”提示的Footer}
 */
public class DiscoverTipsFooterView extends RelativeLayout {
    private TextView tv_dis_footer_tip;
    private LinearLayout layout_dis_footer_tip;
    private Context mcontext;
    private OnViewComplete onViewComplete;

    public void setOnViewComplete(OnViewComplete onViewComplete) {
        this.onViewComplete = onViewComplete;
    }

    /**
     * For one setData call, onCompleteOpen fires when the grow animation ends and onCompleteClose
     * fires later, when the shrink ends.
     */
    public interface OnViewComplete {
        void onCompleteOpen();

        void onCompleteClose();
    }


    public DiscoverTipsFooterView(Context context) {
        super(context);
        mcontext = context;
        initView();
    }

    public DiscoverTipsFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        initView();
    }

    public DiscoverTipsFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.view_discover_footer_tip, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);
        this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each call creates new animators, so nothing from an earlier call is reused or cancelled
     * here.
     */
    public void setData() {
        tv_dis_footer_tip.setText(getResources().getString(R.string.all_loaded));
        final ValueAnimator animOpen = ValueAnimator.ofInt(0, getResources().getDimensionPixelSize(R.dimen.margin_86dp));
        final ValueAnimator animClose = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.margin_86dp), 0);
        // Both update listeners write the animated int straight into the tip layout's height and
        // keep its width at match_parent.
        animClose.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layout_dis_footer_tip.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = value;
                layout_dis_footer_tip.setLayoutParams(layoutParams);
            }
        });
        animClose.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is optional; with none set, the animation still runs.
                if (onViewComplete != null) {
                    onViewComplete.onCompleteClose();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animClose.setDuration(200);
        animOpen.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onViewComplete != null) {
                    onViewComplete.onCompleteOpen();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animOpen.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = layout_dis_footer_tip.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = value;
                layout_dis_footer_tip.setLayoutParams(layoutParams);
                // 完全展开后停留一秒再收起
                if (value == getResources().getDimensionPixelSize(R.dimen.margin_86dp)) {
                    // The delayed close runs on the looper of the thread that handles the
                    // animation update, and it starts only if neither animator is running at that
                    // moment.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!(animClose.isRunning() || animOpen.isRunning())) {
                                animClose.start();
                            }
                        }
                    }, 1000);
                }
            }
        });
        animOpen.setDuration(200);
        // Starts the grow phase; the listeners above drive the rest of the sequence.
        if (!(animOpen.isRunning() || animClose.isRunning())) {
            animOpen.start();
        }
    }

    public void setFooterTip(String tip) {
        // Exceptions while setting the text are printed and swallowed, so a failed update leaves
        // the previous text in place.
        try {
            tv_dis_footer_tip.setText(tip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
