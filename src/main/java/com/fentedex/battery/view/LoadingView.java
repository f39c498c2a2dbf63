/*
 * Draws three dots along the bottom of the view, one of which, in the active green, bobs up to the
 * top and back while the other two stay white at the bottom. The first onDraw builds a repeating
 * 400 ms animator whose updates store the bouncing dot's height and redraw. Each repeat moves the
 * bounce on, from left to middle to right and back to left.
 */
package com.fentedex.battery.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BatteryUtils;

public class LoadingView extends View {
	private ValueAnimator animator;
	private Paint paint;
	private int width;
	private int height;
	private int radius;
	private int travelDistance;
	private int startX;
	private int endX;
	private int centerX;
	private int activeColor = Color.parseColor("#00C37C");

	private int inactiveColor = Color.WHITE;

	private boolean animating = false;

	/**
	 * Which dot bounces: 0 is left, 1 middle, 2 right. The repeat listener keeps it in 0..2.
	 */
	private int frameIndex = 0;

	/**
	 * Top of the bouncing dot in pixels from the view top. It runs from travelDistance down to 0
	 * and back in each cycle.
	 */
	private float offset = 0;

	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

			// Each full up-and-down cycle hands the bounce to the next dot, and the modulo wraps 2
			// back to 0.
			frameIndex++;
			frameIndex = frameIndex % 3;

		}
	};

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public LoadingView(Context context) {
		super(context);
		init();
	}


	private void init() {

		radius = BatteryUtils.dpToPx(getContext(), 4);
		paint = new Paint();

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		width = getWidth();
		height = getHeight();

		// Layout is recomputed on every draw. With a height of 40 px and a radius of 10 px,
		// travelDistance is 20, so a dot's top ranges over 0..20 and it stays inside the view.
		// With a width of 100, centerX is 40 and the middle dot is centred at 50.
		travelDistance = height - radius * 2;
		startX = 0;
		centerX = width / 2 - radius;
		endX = width - radius * 2;

		// The range is fixed when the animator is built, so a later height change does not alter
		// it.
		if (animator == null) {
			animator = ValueAnimator.ofFloat(travelDistance, 0, travelDistance);
			animator.setDuration(400);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addListener(animatorListener);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					offset = (float) animation.getAnimatedValue();
					invalidate();
				}
			});
		}

		// Only an animator that has not started is started, so redraws from the update listener do
		// not restart it.
		if (!animator.isStarted()) {
			animating = true;
			animator.start();
		}


		if (frameIndex == 0) {

			paint.setColor(activeColor);
			canvas.drawCircle(startX + radius, offset + radius, radius, paint);
			paint.setColor(inactiveColor);
			canvas.drawCircle(centerX + radius, travelDistance + radius, radius, paint);
			canvas.drawCircle(endX + radius, travelDistance + radius, radius, paint);
		} else if (frameIndex == 1) {
			paint.setColor(activeColor);
			canvas.drawCircle(centerX + radius, offset + radius, radius, paint);
			paint.setColor(inactiveColor);
			canvas.drawCircle(startX + radius, travelDistance + radius, radius, paint);
			canvas.drawCircle(endX + radius, travelDistance + radius, radius, paint);
		} else if (frameIndex == 2) {
			paint.setColor(activeColor);
			canvas.drawCircle(endX + radius, offset + radius, radius, paint);
			paint.setColor(inactiveColor);
			canvas.drawCircle(startX + radius, travelDistance + radius, radius, paint);
			canvas.drawCircle(centerX + radius, travelDistance + radius, radius, paint);
		}

	}

	/**
	 * Cancels only while running, and any exception from cancel is ignored.
	 */
	public void stopAnimation() {
		if (animator != null && animator.isRunning()) {
			try {
				animator.cancel();
			} catch (Exception e) {
			}
		}
	}


}
