// Replacement for kankan.wheel.widget.WheelView (android-wheel): a vertical picker drawing the adapter's items around the current one.
// Dragging or flinging scrolls it, it settles on the nearest item, and the changing listeners hear every change of the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
    /**
     * Fixed at five here, whereas the library's wheel lets setVisibleItems change it.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mScrollingOffset;
    private int mItemHeight;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final SparseArray<View> mItemViews = new SparseArray<View>();
    private final LinearLayout mItemsParent;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final Paint mLinePaint = new Paint();
    /**
     * These white fades and the grey lines drawn in onDraw stand in for the library's dark shadows
     * and centre drawable.
     */
    private final GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xEEFFFFFF, 0x00FFFFFF});
    private final GradientDrawable mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xEEFFFFFF, 0x00FFFFFF});
    private float mLastTouchY;
    private int mLastScrollY;
    private boolean mFlinging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemViews.clear();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) doScroll(delta);
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mFlinging) {
                mFlinging = false;
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mItemsParent = new LinearLayout(context);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mFlinging = true;
                mLastScrollY = 0;
                mScroller.forceFinished(true);
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(mScrollStep);
                return true;
            }
        });
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        mItemViews.clear();
        mItemHeight = 0;
        mScrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Indexes outside the adapter are ignored; animated scrolls the wheel there. */
    public void setCurrentItem(int index, boolean animated) {
        // The wheel never wraps, so an index outside the adapter is dropped; the library does the
        // same when not cyclic, but in cyclic mode it would wrap such an index.
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) return;
        if (animated && getItemHeight() > 0) {
            startScroll((mCurrentItem - index) * getItemHeight() - mScrollingOffset, 400);
            return;
        }
        mScrollingOffset = 0;
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) l.onChanged(this, old, index);
        invalidate();
    }

    private View itemView(int index) {
        View v = mItemViews.get(index);
        if (v == null && mAdapter != null) {
            // No old view is ever handed to the adapter for reuse, unlike the library's recycling;
            // each built view stays cached by index until the data or the size changes.
            v = mAdapter.getItem(index, null, mItemsParent);
            if (v == null) return null;
            int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
            v.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            mItemViews.put(index, v);
        }
        return v;
    }

    private int getItemHeight() {
        if (mItemHeight <= 0 && mAdapter != null && mAdapter.getItemsCount() > 0) {
            View v = itemView(0);
            if (v != null) mItemHeight = v.getMeasuredHeight();
            if (getWidth() == 0) mItemViews.clear(); // measured without a width; build again once laid out
        }
        return mItemHeight > 0 ? mItemHeight : getHeight() / VISIBLE_ITEMS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = getSuggestedMinimumWidth();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemViews.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        if (mAdapter == null || itemHeight <= 0) return;
        int center = getHeight() / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            // Positions past the ends stay blank here, whereas the library fills them with the
            // adapter's empty item view.
            if (i < 0 || i >= mAdapter.getItemsCount()) continue;
            View v = itemView(i);
            if (v == null) continue;
            int top = center - itemHeight / 2 + (i - mCurrentItem) * itemHeight + mScrollingOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            v.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, mLinePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, mLinePaint);
        mTopShadow.setBounds(0, 0, getWidth(), center - itemHeight / 2);
        mTopShadow.draw(canvas);
        mBottomShadow.setBounds(0, center + itemHeight / 2, getWidth(), getHeight());
        mBottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null || mAdapter.getItemsCount() == 0) return false;
        if (mGestureDetector.onTouchEvent(event)) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mFlinging = false;
                mLastTouchY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    mLastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mFlinging) justify();
                break;
        }
        return true;
    }

    /** Moves the items by delta px; every full item passed changes the current item. */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        if (itemHeight <= 0) return;
        mScrollingOffset += delta;
        int count = mScrollingOffset / itemHeight;
        int pos = mCurrentItem - count;
        int n = mAdapter.getItemsCount();
        if (pos < 0) {
            count = mCurrentItem;
            pos = 0;
        } else if (pos >= n) {
            count = mCurrentItem - n + 1;
            pos = n - 1;
        }
        int offset = mScrollingOffset;
        if (pos != mCurrentItem) setCurrentItem(pos, false);
        mScrollingOffset = offset - count * itemHeight;
        // Past either end the wheel moves at most one item further.
        if (pos == 0 && mScrollingOffset > itemHeight) mScrollingOffset = itemHeight;
        if (pos == n - 1 && mScrollingOffset < -itemHeight) mScrollingOffset = -itemHeight;
        invalidate();
    }

    private void justify() {
        int itemHeight = getItemHeight();
        int offset = mScrollingOffset;
        if (offset == 0 || itemHeight <= 0) return;
        int n = mAdapter.getItemsCount();
        int target = 0;
        if (offset > itemHeight / 2 && mCurrentItem > 0) target = itemHeight;
        else if (offset < -itemHeight / 2 && mCurrentItem < n - 1) target = -itemHeight;
        startScroll(target - offset, 200);
    }

    private void startScroll(int distance, int duration) {
        mScroller.forceFinished(true);
        mLastScrollY = 0;
        mFlinging = false;
        mScroller.startScroll(0, 0, 0, distance, duration);
        postOnAnimation(mScrollStep);
    }
}
