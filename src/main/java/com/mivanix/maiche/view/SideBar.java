/*
 * Spreads letters evenly over the padded height. onDraw centres each letter in its slot and
 * highlights the one at index choose. dispatchTouchEvent maps the touch Y to a slot with the same
 * arithmetic. choose marks the highlighted letter and also stops repeat reports while the finger
 * stays in one slot. reset and setB clear it.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;

/**
 * Vertical letter index. Touching or sliding over it reports each newly touched letter, shows it
 * in the overlay TextView given to setTextView, and highlights it; lifting the finger clears the
 * highlight and hides the overlay.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        /**
         * @param s   the touched letter
         * @param tag this bar's tag
         */
        void onTouchingLetterChanged(String s, Object tag);
    }

    /**
     * By default 27 entries: A to Z, then "#".
     */
    private String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no letter is highlighted.
     */
    private int choose = -1;
    private final Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    /**
     * Replaces the letters shown, for example with the initials present in a list.
     */
    public void setB(String[] letters) {
        // A null array becomes empty, so onDraw draws nothing and touches fall through to View.
        this.b = letters == null ? new String[0] : letters;
        choose = -1;
        requestLayout();
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Drops any touch highlight and hides the overlay.
     */
    public void reset() {
        choose = -1;
        setBackgroundColor(Color.TRANSPARENT);
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (b.length == 0) {
            return;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        float singleHeight = (float) height / b.length;
        paint.setAntiAlias(true);
        // The size is capped at both font_24px and 80% of a slot, so letters shrink on a short bar
        // instead of overlapping.
        paint.setTextSize(Math.min(getResources().getDimension(R.dimen.font_24px), singleHeight * 0.8f));
        for (int i = 0; i < b.length; i++) {
            paint.setColor(getResources().getColor(i == choose ? R.color.blue_3083ff : R.color.grey_8f9bb2));
            paint.setFakeBoldText(i == choose);
            float x = width / 2f - paint.measureText(b[i]) / 2f;
            // The baseline is set so the glyph's vertical centre sits on the slot centre. ascent
            // is negative, so subtracting half of ascent plus descent moves the baseline down from
            // the centre.
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(b[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (b.length == 0) {
            return super.dispatchTouchEvent(event);
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 540 px height with 27 letters and no padding; a touch at y = 100 gives 100 /
        // 540 * 27 = 5, which is "F". The cast truncates toward zero, so a touch just above the
        // first slot also gives 0. Touches below the bar give c >= b.length, which the check
        // further down ignores.
        int c = (int) ((event.getY() - getPaddingTop()) / height * b.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                // A translucent dark background shows while the finger is down; reset clears it.
                setBackgroundColor(0x22000000);
                if (c != choose && c >= 0 && c < b.length) {
                    if (listener != null) {
                        listener.onTouchingLetterChanged(b[c], getTag());
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(b[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    // Stored after reporting, so further moves inside the same slot report
                    // nothing.
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Every event is consumed, so the bar keeps receiving the whole gesture through UP or
        // CANCEL.
        return true;
    }
}
