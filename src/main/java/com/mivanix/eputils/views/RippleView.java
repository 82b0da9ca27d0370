/*
 * Takes every touch on the layout while it is enabled. When the finger lifts inside its bounds, it
 * runs the normal click at once and starts a circle growing from the lift point. A ValueAnimator
 * grows rippleRadius and redraws on each step, and dispatchDraw paints the circle over the
 * children. The completion listener fires only when the animation ends without being cancelled, so
 * it always comes after the click.
 */
package com.mivanix.eputils.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that acts as one button: a tap spreads a ripple from the touch point over the whole
 * layout, and when it has filled the layout the OnRippleCompleteListener is called.
 */
public class RippleView extends RelativeLayout {

	public interface OnRippleCompleteListener {
		void onComplete(RippleView rippleView);
	}

	private static final int RIPPLE_DURATION = 300;
	private static final int RIPPLE_COLOR = 0x33000000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRippleCompleteListener onRippleCompleteListener;
	private ValueAnimator animator;
	private float rippleX;
	private float rippleY;
	private float rippleRadius;

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		paint.setColor(RIPPLE_COLOR);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		onRippleCompleteListener = listener;
	}

	/**
	 * Returning true while enabled sends every touch to this view's onTouchEvent, including
	 * touches over a child.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The children are content of the button, not separate targets.
		return isEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		// Only ACTION_UP counts, and only within 0..width and 0..height, so sliding off the layout
		// before lifting gives neither a ripple nor a click.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth()
				&& event.getY() >= 0 && event.getY() <= getHeight()) {
			startRipple(event.getX(), event.getY());
			performClick();
		}
		// Consumes every event while enabled, so the rest of the gesture keeps arriving here until
		// the finger lifts.
		return true;
	}

	private void startRipple(float x, float y) {
		// A tap while a ripple runs starts no new circle, but performClick still runs for it.
		if (animator != null && animator.isRunning()) {
			return;
		}
		rippleX = x;
		rippleY = y;
		// The radius must reach the farthest corner. For example, a 200x100 layout tapped at
		// (50,20) gives maxX 150 and maxY 80, so the end radius is hypot(150,80) = 170.
		float maxX = Math.max(x, getWidth() - x);
		float maxY = Math.max(y, getHeight() - y);
		animator = ValueAnimator.ofFloat(0f, (float) Math.hypot(maxX, maxY));
		animator.setDuration(RIPPLE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rippleRadius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// One flag per animator. Cancelling in onDetachedFromWindow still calls
			// onAnimationEnd, and this flag keeps the listener from firing then.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Reset to 0 so dispatchDraw stops painting the circle once the ripple is over,
				// whether it completed or was cancelled.
				rippleRadius = 0;
				invalidate();
				if (!cancelled && onRippleCompleteListener != null) {
					onRippleCompleteListener.onComplete(RippleView.this);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (rippleRadius > 0) {
			canvas.drawCircle(rippleX, rippleY, rippleRadius, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}
}
