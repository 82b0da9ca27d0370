// Replacement for com.poplar.fancyindexer.ui.FancyIndexer: a vertical letter index bar. The letters are drawn as a band centred in
// the view (reported through onFancyIndexerDraw); touching or dragging over it reports the letter under the finger. Touches up to
// setPaddingTouchH px above/below the band select the first/last letter.
package com.poplar.fancyindexer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class FancyIndexer extends View {

    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(String letter);
    }

    public interface onFancyIndexerDraw {
        void onFancyIndexerDraw(int top, int height);
    }

    private String[] mLetters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private OnTouchLetterChangedListener mLetterListener;
    private onFancyIndexerDraw mDrawListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxCell;
    private int mPaddingTouchH;
    private int mSelected = -1;
    private int mLastTop = -1, mLastHeight = -1;

    public FancyIndexer(Context context) {
        this(context, null);
    }

    public FancyIndexer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyIndexer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mPaint.setTextSize(sp);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xFF666666);
        mSelectedPaint.set(mPaint);
        mSelectedPaint.setColor(0xFF2E7BE6);
        mSelectedPaint.setFakeBoldText(true);
        mMaxCell = sp * 1.6f;
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        mLetterListener = listener;
    }

    public void setFancyIndexerDraw(onFancyIndexerDraw listener) {
        mDrawListener = listener;
        mLastTop = mLastHeight = -1;
        invalidate();
    }

    public void resetConstChar(String[] letters) {
        mLetters = letters == null ? new String[0] : letters;
        mSelected = -1;
        mLastTop = mLastHeight = -1;
        invalidate();
    }

    public String[] getConstChar() {
        return mLetters;
    }

    public void setPaddingTouchH(int px) {
        mPaddingTouchH = px;
    }

    private float cellHeight() {
        int n = Math.max(1, mLetters.length);
        return Math.min((getHeight() - getPaddingTop() - getPaddingBottom()) / (float) n, mMaxCell);
    }

    private int bandTop() {
        int avail = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + Math.round((avail - cellHeight() * mLetters.length) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellHeight();
        int top = bandTop();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.length; i++) {
            float baseline = top + cell * i + cell / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mLetters[i], x, baseline, i == mSelected ? mSelectedPaint : mPaint);
        }
        int height = Math.round(cell * mLetters.length);
        if (mDrawListener != null && (top != mLastTop || height != mLastHeight)) {
            mLastTop = top;
            mLastHeight = height;
            mDrawListener.onFancyIndexerDraw(top, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSelected = -1;
            invalidate();
            return true;
        }
        float cell = cellHeight();
        int top = bandTop();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN
                && (y < top - mPaddingTouchH || y > top + cell * mLetters.length + mPaddingTouchH)) return false;
        int index = Math.max(0, Math.min(mLetters.length - 1, (int) ((y - top) / cell)));
        if (index != mSelected) {
            mSelected = index;
            invalidate();
            if (mLetterListener != null) mLetterListener.onTouchLetterChanged(mLetters[index]);
        }
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
}
