/*
 * Touch events enter through onTouchEvent and go to a scale detector and a gesture detector.
 * Pinches, drags, double-tap zooms and flings all edit the one shared mMatrix, and each edit ends
 * in checkAndDisplayMatrix, which pulls the photo back into the view and invalidates so that
 * onDraw concatenates the matrix before the hierarchy draws. The bounds check also records in
 * mScrollEdge which edge the photo touches, and onScroll reads it to decide whether the parent may
 * take the drag. mImageLoaded gates getDisplayRect, so bounds checks, flings and photo taps do
 * nothing until a photo has loaded.
 */
package com.mivanix.maiche.view.gesturezoomdraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Drawee view whose photo can be pinch-zoomed (1x to 3x), double-tap zoomed (1x, 1.75x, 3x),
 * dragged and flung. The zoom is a matrix applied on top of the image as the hierarchy draws it;
 * it is kept inside the view's bounds and reset when a new photo is set. While the photo is not
 * zoomed, or is dragged against its edge, horizontal drags are left to the parent (for example a
 * ViewPager of photos).
 * <p>
 * A tap on the photo goes to the OnPhotoTapListener (as fractions of the photo size), a tap on
 * the area around it to the OnViewTapListener (in view pixels); a long press goes to the
 * OnLongClickListener.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    /**
     * onScale stops enlarging once the scale reaches MAX_SCALE. It may shrink down to half of
     * MIN_SCALE, and onScaleEnd then animates back to 1x.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    /**
     * Length of an animated zoom in milliseconds; AnimatedZoomRunnable divides elapsed time by it
     * to get a fraction from 0 to 1.
     */
    private static final long ZOOM_DURATION = 200L;

    /**
     * Set by checkMatrixBounds. EDGE_BOTH means the photo is no wider than the view, EDGE_LEFT or
     * EDGE_RIGHT that one side lies against the view's edge, and EDGE_NONE that both sides
     * overhang.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    /**
     * Identity shows the photo as the hierarchy lays it out, which getScale reports as 1x.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * getDisplayRect returns this same object each time, so a caller must use it before the next
     * call.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    /**
     * Starts as EDGE_BOTH so the parent may take drags before the first bounds check.
     */
    private int mScrollEdge = EDGE_BOTH;
    private boolean mImageLoaded;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private FlingRunnable mFlingRunnable;

    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;
    private OnScaleChangeListener mScaleChangeListener;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Growth is refused at MAX_SCALE or above and shrinking at half MIN_SCALE or
                // below, but one step can overshoot: at 2.9x a factor of 1.1 gives 3.19x.
                // Returning true even when a step is refused keeps that refused step from adding
                // up with later ones.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE / 2 || factor > 1f)) {
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                    if (mScaleChangeListener != null) {
                        mScaleChangeListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                    }
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Only the lower bound is restored: a photo below 1x animates back to 1x about its
                // own centre, while one above 3x stays as it is.
                if (getScale() < MIN_SCALE) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        zoomTo(MIN_SCALE, rect.centerX(), rect.centerY());
                    }
                }
                // After a zoomTo this still reports the scale from before the animation;
                // AnimatedZoomRunnable reports again when it finishes.
                if (mScaleChangeListener != null) {
                    mScaleChangeListener.onScaleEnd(getScale());
                }
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Ignored while pinching, so the movement of the two-finger focus is not applied
                // as a drag as well.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                mMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                ViewParent parent = getParent();
                // onTouchEvent took the gesture from the parent on ACTION_DOWN; this hands it back
                // when the photo fits the width, or lies against an edge and the finger moves away
                // from it. Example: with the left edge at the view's left, a 5px move to the right
                // gives distanceX -5, so a parent pager may show the previous page.
                if (parent != null && (mScrollEdge == EDGE_BOTH
                        || (mScrollEdge == EDGE_LEFT && distanceX <= -1f)
                        || (mScrollEdge == EDGE_RIGHT && distanceX >= 1f))) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // Any earlier fling was already cancelled by the ACTION_DOWN that began this
                // gesture.
                mFlingRunnable = new FlingRunnable();
                mFlingRunnable.fling((int) velocityX, (int) velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Example: a photo shown with left 100 and width 400, tapped at x 300, reports 0.5
                // across. While no photo is loaded, rect is null and the tap goes to the view
                // listener.
                if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    mPhotoTapListener.onPhotoTap(PhotoDraweeView.this,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Cycles the zoom: below 1.75x goes to 1.75x, from 1.75x up to 3x goes to 3x, and
                // 3x or more goes back to 1x. Example: 1.2 gives 1.75, 2.0 gives 3.0 and 3.19
                // gives 1.0.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The listener set with setOnLongClickListener gets the press, since onTouchEvent
                // consumes every event itself.
                performLongClick();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        mScaleChangeListener = listener;
    }

    /**
     * Loads the photo; the zoom is reset once it has been loaded.
     */
    public void setPhotoUri(Uri uri) {
        // Cleared at once so the old photo's bounds are not used while the new one loads.
        mImageLoaded = false;
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        mImageLoaded = true;
                        // Runs after the final image is set, so the old photo's zoom does not
                        // carry over and the bounds check uses the new bounds.
                        resetMatrix();
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        mImageLoaded = false;
                    }
                })
                .build());
    }

    private void resetMatrix() {
        // Without this, a running fling would keep translating after the reset.
        cancelFling();
        mMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the matrix to the hierarchy's drawing; concat applies it on top
        // of the canvas's existing transform.
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                // The view claims the gesture from the parent and stops any fling, so a touch
                // catches a moving photo. Every event then goes to both detectors, and returning
                // true keeps the rest of the gesture coming here.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private float getScale() {
        mMatrix.getValues(mMatrixValues);
        float scaleX = mMatrixValues[Matrix.MSCALE_X];
        float skewY = mMatrixValues[Matrix.MSKEW_Y];
        // Length of the matrix's first column, so it stays correct under rotation. Example: scaleX
        // 0.6 and skewY 0.8 give 1.0.
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * The photo's rectangle as shown now, or null while no photo is loaded.
     */
    private RectF getDisplayRect() {
        if (!mImageLoaded) {
            return null;
        }
        // These bounds come before the zoom; mapRect then applies mMatrix to give the photo as it
        // is drawn now.
        getHierarchy().getActualImageBounds(mDisplayRect);
        mMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        invalidate();
    }

    /**
     * Moves the photo back inside the view: a photo smaller than the view is centred, a larger one
     * may not leave a gap at any edge.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: view height 800, photo height 400 at top 50, no padding: deltaY = 200 - 50 =
        // 150, so the top moves to 200 and the photo is centred.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top + getPaddingTop();
        } else if (rect.top > getPaddingTop()) {
            deltaY = getPaddingTop() - rect.top;
        } else if (rect.bottom < viewHeight + getPaddingTop()) {
            deltaY = viewHeight + getPaddingTop() - rect.bottom;
        }
        // The horizontal pass works the same way and also sets mScrollEdge. A left edge exactly at
        // the padding counts as EDGE_LEFT with no shift. Example: view width 1000, photo width
        // 1500: left 0 gives EDGE_LEFT, left -500 gives EDGE_RIGHT, left -200 gives EDGE_NONE.
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left + getPaddingLeft();
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left >= getPaddingLeft()) {
            deltaX = getPaddingLeft() - rect.left;
            mScrollEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth + getPaddingLeft()) {
            deltaX = viewWidth + getPaddingLeft() - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = EDGE_NONE;
        }
        mMatrix.postTranslate(deltaX, deltaY);
    }

    private void zoomTo(float targetScale, float focusX, float focusY) {
        // The start scale is captured now, but the animation runs only once the posted runnable is
        // handled.
        post(new AnimatedZoomRunnable(getScale(), targetScale, focusX, focusY));
    }

    private void cancelFling() {
        if (mFlingRunnable != null) {
            mFlingRunnable.cancel();
            mFlingRunnable = null;
        }
    }

    /**
     * Each frame computes the wanted absolute scale and multiplies by its ratio to the current
     * one, so the clamping shifts in between do not add up to error. Example: from 1.0 to 1.75 at
     * interpolation 0.5 the aim is 1.375; from 1.2 the factor is about 1.146. mStartTime is set
     * when zoomTo builds it.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float mFocusX;
        private final float mFocusY;
        private final long mStartTime = System.currentTimeMillis();
        private final float mZoomStart;
        private final float mZoomEnd;
        private final AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focusX, float focusY) {
            mFocusX = focusX;
            mFocusY = focusY;
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // t is capped at 1, so the last frame lands on mZoomEnd before the bounds check.
            float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            float scale = mZoomStart + (mZoomEnd - mZoomStart) * mInterpolator.getInterpolation(t);
            float factor = scale / getScale();
            mMatrix.postScale(factor, factor, mFocusX, mFocusY);
            checkAndDisplayMatrix();
            if (t < 1f) {
                postOnAnimation(this);
            } else if (mScaleChangeListener != null) {
                mScaleChangeListener.onScaleEnd(getScale());
            }
        }
    }

    /**
     * The scroller works in offsets of the view's corner into the photo, which is -rect.left
     * across. Each frame shifts the matrix by the change in that offset.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller = new OverScroller(getContext());
        private int mCurrentX;
        private int mCurrentY;

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX = 0;
            int maxX = 0;
            int minY = 0;
            int maxY = 0;
            // An axis where the photo overhangs ranges from 0 (near edge aligned) to the overhang
            // (far edge aligned); an axis where it fits is pinned to its start. Example: photo
            // width 1500 in a 1000 view at left -200 gives startX 200 and a range of 0 to 500.
            if (viewWidth < rect.width()) {
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                minX = maxX = startX;
            }
            if (viewHeight < rect.height()) {
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            mCurrentX = startX;
            mCurrentY = startY;
            // For an axis where the photo fits, min and max equal the start, so that axis always
            // matches here.
            if (startX != maxX || startY != maxY) {
                // Velocities are negated because offsets grow opposite to the finger's motion;
                // zero overscroll stops the fling at the range ends.
                mScroller.fling(startX, startY, -velocityX, -velocityY, minX, maxX, minY, maxY, 0, 0);
                postOnAnimation(this);
            }
        }

        void cancel() {
            // removeCallbacks also drops a frame already queued.
            mScroller.forceFinished(true);
            removeCallbacks(this);
        }

        @Override
        public void run() {
            // computeScrollOffset moves the scroller to the current time; the frames end when it
            // reports the fling as done.
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            // Previous minus new: as the offset grows, the photo moves left or up.
            mMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
            checkAndDisplayMatrix();
            mCurrentX = newX;
            mCurrentY = newY;
            postOnAnimation(this);
        }
    }
}
