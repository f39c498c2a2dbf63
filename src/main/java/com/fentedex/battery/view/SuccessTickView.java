/*
 * startTickAnim runs a 750 ms animator from 0 to 1, and each update stores the value in progress
 * and invalidates the view. onDraw reads progress to draw the tick's two segments at fixed
 * fractions of the view size. Before any animation, progress 0 gives a zero-length first segment.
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
 * The tick of the saver-mode result: startTickAnim draws it stroke by stroke, the short arm first
 * and then the long one.
 */
public class SuccessTickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 0f;

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void startTickAnim() {
        // Each call creates a new animator and does not stop one already running.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(750);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The corner is (x1, y1): the short arm runs from the left middle down to it, and the long
        // arm runs from it up to the upper right.
        float x0 = w * 0.2f, y0 = h * 0.5f;
        float x1 = w * 0.42f, y1 = h * 0.72f;
        float x2 = w * 0.8f, y2 = h * 0.3f;
        // The short arm takes the first third of the animation, the long arm the rest.
        float first = Math.min(progress * 3f, 1f);
        canvas.drawLine(x0, y0, x0 + (x1 - x0) * first, y0 + (y1 - y0) * first, paint);
        if (progress > 1f / 3f) {
            // The factor 1.5 stretches the remaining two thirds to 0..1; progress 2/3 gives 0.5
            // and progress 1 gives 1.
            float second = (progress - 1f / 3f) * 1.5f;
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * second, y1 + (y2 - y1) * second, paint);
        }
    }
}
