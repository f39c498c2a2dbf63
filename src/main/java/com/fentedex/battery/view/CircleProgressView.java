/*
 * Draws a white, 2-pixel, anti-aliased arc that starts at the top and sweeps clockwise in
 * proportion to progress out of 100. The arc sits in a square centred in the view, and
 * onSizeChanged sets its radius to 40% of the shorter side.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class CircleProgressView extends View {
    private Paint paint;
    private float progress;
    private final float maxProgress;
    private RectF bounds;

    public CircleProgressView(Context context) {
        super(context);
        // Progress starts at 100, so a new view shows a full ring until setProgress is called.
        progress = 100;
        maxProgress = 100;
        bounds = new RectF();
        initPaint();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 100;
        maxProgress = 100;
        bounds = new RectF();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The sweep is progress / 100 * 360 degrees from -90, which is the top; progress 25 gives
        // a 90-degree arc ending at three o'clock.
        canvas.drawArc(bounds, -90, (progress / 100) * 360, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer arithmetic: with w 300 and h 200 the radius is 200 * 4 / 10 = 80, and the bounds
        // become (70, 20, 230, 180).
        int maxRadius = w > h ? h * 4 / 10 : w * 4 / 10;

        bounds.set(w / 2 - maxRadius, h / 2 - maxRadius, w / 2 + maxRadius, h / 2 + maxRadius);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /** Shows the ring, fading it in, for a download whose progress setProgress then reports. */
    public void startAndAnimation() {
        setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        startAnimation(fadeIn);
    }
}
