/*
 * Strokes a rounded rectangle just inside the view's edges and, while the animation runs, steps
 * its colour through one of three fixed colour lists. setFlashType picks the list. startAnim
 * builds a new endless animator whose value runs from 0 to the list length, and onDraw turns that
 * value into a list index. stopAnim, which also runs on detach, cancels the animator so no updates
 * arrive after the view leaves the window.
 */
package com.fentedex.battery.view.flashled;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Neon light frame round the screen for the charge shows 8, 9 and 10 (neon modes one to three):
 * the frame runs through the mode's colours while the animation is on.
 */
public class FlashLedView extends View {
    /**
     * Rows belong to types 8, 9 and 10 in that order, and each row holds the colour sequence of
     * one frame cycle.
     */
    private static final int[][] COLORS = {
            {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA},
            {Color.CYAN, Color.BLUE, Color.CYAN, Color.WHITE},
            {Color.MAGENTA, Color.RED, Color.YELLOW, Color.RED},
    };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private ValueAnimator animator;
    private int[] colors = COLORS[0];
    /**
     * The animated value in [0, colors.length]; its integer part picks the colour.
     */
    private float phase = 0f;

    public FlashLedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12f);
    }

    /** 8, 9 or 10; any other type shows mode one. */
    public void setFlashType(int type) {
        // onDraw takes the phase modulo the current list length, so switching lists while an
        // animator built for another length runs still picks a valid colour.
        colors = (type >= 8 && type <= 10) ? COLORS[type - 8] : COLORS[0];
        invalidate();
    }

    public boolean getAnimState() {
        return animator != null && animator.isRunning();
    }

    public void startAnim() {
        // Stopping first keeps exactly one animator writing phase.
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, colors.length);
        // Each colour lasts 400 ms, so six colours make a 2.4 s cycle.
        animator.setDuration(400L * colors.length);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The phase reaches exactly colors.length at the end of a cycle, and the modulo maps that
        // back to 0; a phase of 2.7 picks index 2.
        paint.setColor(colors[((int) phase) % colors.length]);
        float half = paint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the stroke's outer edge on the view edge so it is not
        // clipped; a 12 px stroke gives a 6 px inset.
        frame.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(frame, 24f, 24f, paint);
    }
}
