/*
 * Lets a LinearLayout stop passing touches to its children. When the flag is true, interception
 * works as normal. When the flag is false, the layout claims each gesture at ACTION_DOWN and
 * records which pointer to follow. On lift it turns the gesture into a click or long click on
 * itself, moving to another finger if the one it follows leaves first.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class EnabledLinearLayout extends LinearLayout {

    private boolean isEnabled = true;
    float x,y;
    int mPointerId;
    float downX,downY;

    /**
     * After passing false, gestures that start from then on go to this layout and no longer reach
     * its children.
     */
    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public EnabledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnabledLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = false;
        if(isEnabled) {
            b = super.onInterceptTouchEvent(ev);
        }else {
            switch (ev.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    // Returning true on DOWN makes the parent send the rest of the gesture to this
                    // view's own onTouchEvent rather than to the children.
                    b = true;
                    mPointerId = ev.getPointerId(0);
                    downX = x = ev.getX();
                    downY = y = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The stored pointer id is used because pointer indices shift as other fingers
                    // go down or up.
                    int pointerIndex = ev.findPointerIndex(mPointerId);
                    float cx = ev.getX(pointerIndex);
                    float cy = ev.getY(pointerIndex);
                    if (b) {
                        x = cx;
                        y = cy;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    solvePointerUp(ev);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int pointerIndex_up = ev.findPointerIndex(mPointerId);
                    boolean needrefues = isClickable() || isLongClickable();
                    if(needrefues){
                        if(isFocusable()&&isFocusableInTouchMode()&&!isFocused()){
                            requestFocus();
                        }
                        // Elapsed time since the down event picks the action. If the press lasted
                        // at least the long-press timeout and the view is long-clickable, it
                        // long-clicks; otherwise it clicks, which also covers a long press on a
                        // view that is only clickable.
                        if(ev.getEventTime() - ev.getDownTime() >= ViewConfiguration.getLongPressTimeout()
                                && isLongClickable()){
                            performLongClick();
                        }else {
                            performClick();
                        }
                    }
                    break;
            }
        }
        return b;
    }

    private void solvePointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);
        if(mPointerId == pointerId){
            // This switches to the other of the first two pointers. If the followed finger at
            // index 0 lifts, the pointer at index 1 becomes the one followed.
            pointerIndex = pointerIndex == 0 ? 1 : 0;
            mPointerId = ev.getPointerId(pointerIndex);
            x = ev.getX(pointerIndex);
            y = ev.getY(pointerIndex);
        }

    }
}
