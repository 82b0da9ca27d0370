/*
 * Counts a number up from 0 with an animation and shows each frame as formatted, partly styled
 * text. showNumberWithAnimation stores the format and starts an ObjectAnimator on the "number"
 * property, which calls setNumber on every frame, so strFormat must be set before setNumber runs.
 */
package com.mivanix.maiche.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.mivanix.maiche.R;

public class CountView extends TextView {
    float number;
    int duration = 1500;
    private String strFormat;

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void showNumberWithAnimation(float number, String format) {
        this.strFormat = format;
        // The property name must match getNumber/setNumber, which the animator finds by
        // reflection; values run from 0 to the target over 1500 ms, easing in and out.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "number", 0, number);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();

    }

    public float getNumber() {
        return number;
    }

    public void setNumber(float number) {
        this.number = number;
        // Frame values are truncated, so 57.9 shows as 57; the format must take exactly one
        // integer argument.
        int iNumber = (int) number;
        String s = String.format(strFormat, iNumber);
        SpannableString spannableString = new SpannableString(s);
        // Colour, 20 dp size and bold cover the text from its start up to, but not including, the
        // first 人 character.
        int start = 0;
        int end = s.indexOf("人");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_ff6200)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }
}
