/*
 * Shows an integer in this TextView with thousands separators, and animates it from the last shown
 * value to a new one. showNumberWithAnimation drives the "number" property through setNumber.
 * setNumber formats the text and moves currcent along with it, so a later animation starts from
 * whatever value is on screen.
 */
package com.mivanix.maiche.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.mivanix.eputils.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CalculatorCountView extends TextView {

    /**
     * The animator reads and writes this through getNumber and setNumber, so renaming those
     * methods breaks the "number" property lookup.
     */
    int number;
    int duration = 800;
    private String strFormat;

    public CalculatorCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int currcent = 0;
    private ObjectAnimator countAnimator;

    public void setCurrcent(int currcent) {
        this.currcent = currcent;
    }

    public void showNumberWithAnimation(final int number) {
        final ObjectAnimator animator = ObjectAnimator.ofInt(this, "number", currcent, number).setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // The previous animator's listeners are removed before cancel, because cancelling ends
        // that animation and its onAnimationEnd would otherwise snap the text to the old target.
        if (countAnimator != null && countAnimator.isRunning()) {
            countAnimator.removeAllListeners();
            countAnimator.cancel();
        }
        animator.start();
        countAnimator = animator;

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setNumber(number);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
        currcent = number;
        setText(intFormat(String.valueOf(number)));
    }

    public String intFormat(String str) {
        try {
            // Empty text or "0" shows "0"; any other value is grouped in threes, e.g. "1234567"
            // becomes "1,234,567".
            if (TextUtils.isEmpty(str)
                    || "0".equals(str.trim())) {
                return str = "0";
            } else {
                BigDecimal db = new BigDecimal(str);
                DecimalFormat df = new DecimalFormat(",###,###");
                return str = df.format(db);
            }
        } catch (Exception e) {
            // Text that BigDecimal cannot parse is logged and shown unchanged.
            e.printStackTrace();
            Logger.e("intFormat", e.toString() + " -> " + str);
            return str;
        }
    }
}
