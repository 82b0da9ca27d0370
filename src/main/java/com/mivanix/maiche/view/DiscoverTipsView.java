/*
 * Shows a short banner that reports a refresh result, then drops it open and folds it shut again.
 * Each setData call picks the message from the count and the mode, or hides the view with no
 * animation. Otherwise it runs two animators on layout_dis_tip's height: an instant open, a
 * one-second hold, then a 200 ms close. The optional OnViewComplete listener hears when the open
 * ends and when the close ends.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;

public class DiscoverTipsView extends RelativeLayout {
    private Context mcontext;
     private RelativeLayout layout_dis_tip;
    private TextView tv_dis_tip;
    /**
     * There is only one listener slot, so a new call replaces the old listener; with null, both
     * animation ends pass silently.
     */
    private OnViewComplete onViewComplete;
    public DiscoverTipsView(Context context) {
        super(context);
        mcontext=context;
        initView();
    }

    public DiscoverTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext=context;
        initView();
    }

    public DiscoverTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mcontext=context;
        initView();
    }
    public  void setOnViewComplete(OnViewComplete onViewComplete){
        this.onViewComplete=onViewComplete;
    }
    private void initView() {
        // Inflating with a null parent drops the root layout attributes from the XML, so the size
        // comes from the params given to addView: full width, height wrapping content.
        View rootview = LayoutInflater.from(mcontext).inflate(R.layout.view_discover_tip, null);
        // setData reads tv_dis_tip and layout_dis_tip, which no code in this class assigns, so it
        // relies on this wiring step having run first.
        IocManager.getInstance(getContext()).autowireView(getContext(), this, rootview,this);
        this.addView(rootview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    /**
     * type > 0 shows the count and type < 0 shows a generic success text. type 0 shows "already
     * latest" when mode is true, but when mode is false it hides the view and skips the animation.
     * Any other call sets the view back to VISIBLE.
     */
    public void setData(int type,boolean mode){
        //true为下拉刷新，type 默认是是进来有数据；为0表示无数据
        if (mode) {
            // A positive type builds the count message in both modes (type 5 puts 5 into the
            // text), and a negative type gives the plain success text in both; only type 0 differs
            // by mode.
            if (type>0) {
                tv_dis_tip.setText("为您更新" + type + "条数据");
            }else if (type<0){
                tv_dis_tip.setText("更新成功");
            }else {
                tv_dis_tip.setText("已是最新数据");
            }
        } else {
            if (type>0) {
                tv_dis_tip.setText("为您更新" + type + "条数据");
            }else if (type<0){
                tv_dis_tip.setText("更新成功");
            } else {
                //没有数据
                setVisibility(View.GONE);
                return;
            }
        }
        // This is needed because an earlier call with type 0 and mode false may have left the view
        // GONE.
        setVisibility(View.VISIBLE);
        // Each call builds a new pair of animators, both in pixels between 0 and the margin_100dp
        // dimension; the open one counts up and the close one counts down.
        final ValueAnimator anim_open = ValueAnimator.ofInt(0,getResources().getDimensionPixelSize(R.dimen.margin_100dp));
        final ValueAnimator anim_close = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.margin_100dp), 0);
        anim_close.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();   //获得当前动画的进度值，整型
                ViewGroup.LayoutParams layout = layout_dis_tip.getLayoutParams();
                layout.width =ViewGroup.LayoutParams.MATCH_PARENT;
                layout.height = animatedValue;
                layout_dis_tip.setLayoutParams(layout);   //将进度值添加到params，重新设置到layout_dis_tip的布局中

            }
        });
        // The close end is the last step of the whole sequence, so onCompleteClose fires once the
        // height is back at 0.
        anim_close.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (onViewComplete!=null){
                    onViewComplete.onCompleteClose();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim_close.setDuration(200);
        anim_open.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (onViewComplete!=null){
                    onViewComplete.onCompleteOpen();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        anim_open.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();   //获得当前动画的进度值，整型
                ViewGroup.LayoutParams layout = layout_dis_tip.getLayoutParams();
                layout.width =ViewGroup.LayoutParams.MATCH_PARENT;
                layout.height = animatedValue;
                layout_dis_tip.setLayoutParams(layout);   //将进度值添加到params，重新设置到layout_dis_tip的布局中
                // The close is only scheduled once the open value reaches its end value, which
                // with zero duration happens on the first frame.
                if (animatedValue==getResources().getDimensionPixelSize(R.dimen.margin_100dp)){
                    // A new Handler binds to the Looper of the current thread, so the close starts
                    // on the same thread that drives these updates.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            //execute the task
                            if ( !anim_close.isRunning()&&!anim_open.isRunning()){
                                anim_close.start();
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Zero duration makes the banner jump to full height at once. The timeline is then open
        // and onCompleteOpen at 0 ms, close start near 1000 ms, and height 0 with onCompleteClose
        // near 1200 ms.
        anim_open.setDuration(0);
        if (!anim_open.isRunning()&&!anim_close.isRunning()){
            anim_open.start();
        }
    }
    public interface OnViewComplete{
        void onCompleteOpen();
        void onCompleteClose();
    }
}
