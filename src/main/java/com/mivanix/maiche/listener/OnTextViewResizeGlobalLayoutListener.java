/*
 * Shrinks a TextView's text by one pixel per layout pass until it fits on a single line or reaches
 * 10px. The view stays hidden while it shrinks, and afterwards gets back the visibility it had
 * when this listener was created.
 */
package com.mivanix.maiche.listener;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

@Deprecated
public class OnTextViewResizeGlobalLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextView textView;
    //显示类型
    private int visible;

    public OnTextViewResizeGlobalLayoutListener(TextView textView) {
        this.textView = textView;
        //获取TextView的显示类型
        visible = textView.getVisibility();
    }

    /**
     * Runs on every layout pass. Each shrink calls requestLayout, which causes another pass, so
     * the loop stops only when the text is on one line or the paint size is 10px or less. For
     * example, 14px text that wraps at 14 and 13 but fits at 12 takes three passes: 14 to 13, 13
     * to 12, then the one-line pass restores visibility.
     */
    @Override
    public void onGlobalLayout() {
        //当TextView内容超过一行且内容大于10时才允许进行设置大小
        if (textView.getLineCount() > 1 && textView.getPaint().getTextSize() > 10.0F) {
            //TextView不可见
            textView.setVisibility(View.INVISIBLE);
            //获取文字大小
            float textSize = textView.getPaint().getTextSize();
            //减小1px
            textSize -= 1;
            //更改大小
            textView.getPaint().setTextSize(textSize);
            //重新布局，否则上面的修改不会起作用，并会再次回调此方法
            textView.requestLayout();
        } else {
            //TextView显示类型是通过逻辑判断是否显示的，继续保持之前的显示类型
            textView.setVisibility(visible);
        }
    }
}
