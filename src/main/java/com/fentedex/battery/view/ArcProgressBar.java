/*
 * Draws one stroked arc that grows clockwise from 12 o'clock to show a progress value out of 100.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

import unnamed.BatteryUtils;

public class ArcProgressBar extends View {
    private Paint paint;

    private float arcTop;
    private float arcBottom;
    private float arcLeft;
    private float arcRight;
    private final float maxValue = 100;
    private float progress = 0;
    private RectF arcRect = new RectF();
    private float strokeWidth = 0;

    public ArcProgressBar(Context context) {
        super(context);
        paint = new Paint();
        initPaint();
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        initPaint();
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        initPaint();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 2));
        paint.setColor(getContext().getResources().getColor(R.color.text_black3));
        paint.setAntiAlias(true);

        // Kept so onSizeChanged can inset the arc bounds by half the stroke.
        strokeWidth = paint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, progress 25 gives 90 degrees, ending at 3 o'clock. progress is not clamped,
        // and a sweep of 360 or more draws the whole oval.
        float sweepAngle=progress*360/maxValue;
        canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Half of the stroke lies outside the path, so this inset keeps it inside the view; a
        // width of 100 with a 4 px stroke gives bounds 2..98.
        arcLeft = 0 + strokeWidth / 2;
        arcTop = 0 + strokeWidth / 2;
        arcRight = w - strokeWidth / 2;
        arcBottom = h - strokeWidth / 2;
        arcRect.set(arcLeft, arcTop, arcRight, arcBottom);
    }

    /**
     * Redraws with invalidate, so call it on the UI thread.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
