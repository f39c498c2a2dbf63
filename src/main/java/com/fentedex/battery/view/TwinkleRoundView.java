/*
 * start runs an endlessly repeating animator that moves the alpha from 80 up to 255 and back, 800
 * ms each way, invalidating on every update. onDraw fills the largest centred white circle at that
 * alpha. stop cancels the animator and returns to the dim alpha of 80.
 */
package com.fentedex.battery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round marker of one charging stage (speed, continuous, trickle): it twinkles while its stage
 * is running (start) and stays dim otherwise (stop).
 */
public class TwinkleRoundView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int alpha = 80;

    public TwinkleRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        // Calling start while the animation runs keeps the existing animator instead of stacking a
        // second one.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofInt(80, 255);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Reset after cancelling so the dim level shows wherever the animation happened to stop.
        alpha = 80;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAlpha(alpha);
        // The circle fits the smaller side; a 40 x 60 view gives a radius of 20.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
