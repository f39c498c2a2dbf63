/*
 * Draws a filled disc inside a full ring, with a progress arc over the ring that starts at the top
 * and spans a share of 360 degrees set by progress and maxValue. onSizeChanged has to run before
 * onDraw, since it builds the radius and rectangles that onDraw uses, and all of that geometry
 * comes from the width alone. The three progress setters differ in argument type and in whether
 * they redraw with invalidate or postInvalidate.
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

public class ArcRoundView extends View {

    private float radius;
    private Paint progressPaint;
    private Paint trackPaint;
    private float progressValue = 0;

    RectF trackRect;
    private int viewWidth;
    private int viewHeight;
    private float sweepAngle = 0;
    private float maxValue = 100;
    private float centerX;
    RectF progressRect;
    private String percentText;
    private Paint fillPaint;
    private Context context;

    /**
     * This constructor runs initView without attributes.
     */
    public ArcRoundView(Context context) {
        super(context);
        this.context = context;
        initView(context, null);
    }

    public ArcRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ArcRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        this.context = context;
        context.obtainStyledAttributes(attrs,
                R.styleable.ArcDisplay);

        fillPaint = new Paint();
        fillPaint.setColor(BatteryUtils.getIntColor(context,R.attr.main_color));
        fillPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.progress_green));
        progressPaint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 4));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        // No color is set here, so the ring keeps Paint's default until setBgCircleColor is
        // called.
        trackPaint = new Paint();
        trackPaint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 4) + 1);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw big circle
        canvas.drawCircle(centerX, centerX, radius, fillPaint);
        canvas.drawArc(trackRect, 270, 360, false, trackPaint);
        canvas.drawArc(progressRect, 270, -sweepAngle, false, progressPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // Integer division, so an odd width rounds the centre down.
        centerX = viewWidth / 2;
        // E.g. width 100 with a 4 px stroke gives radius 45, so the disc spans 5..95. progressRect
        // then spans 3..97, and its stroke, centred on that edge, covers 1..5 and 95..99 around
        // the disc.
        radius = viewWidth / 2 - progressPaint.getStrokeWidth() - 1;
        viewHeight = h;

        progressRect = new RectF(viewWidth / 2 - radius - progressPaint.getStrokeWidth() / 2, viewWidth / 2 - radius - progressPaint.getStrokeWidth() / 2, viewWidth / 2 + radius + progressPaint.getStrokeWidth() / 2, viewWidth / 2 + radius + progressPaint.getStrokeWidth() / 2);
        trackRect = new RectF(viewWidth / 2 - radius - progressPaint.getStrokeWidth() / 2 - 1, viewWidth / 2 - radius - progressPaint.getStrokeWidth() / 2 - 1, viewWidth / 2 + radius + progressPaint.getStrokeWidth() / 2 + 1, viewWidth / 2 + radius + progressPaint.getStrokeWidth() / 2 + 1);
    }

    public void setBgCircleColor(int selectedColor) {
        trackPaint.setColor(selectedColor);
        invalidate();
    }

    public void setBgColor(int selectedColor) {
        fillPaint.setColor(selectedColor);
        invalidate();
    }

    /**
     * Does not redraw; the new maximum applies from the next setProgress call.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * progressValue is clamped to 0..100, while sweepAngle and percentText use the argument as
     * given. With maxValue 100, an argument of 25 gives a 90-degree sweep.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            this.progressValue = 0;
        } else if (progress > 100) {
            this.progressValue = 100;
        } else {
            this.progressValue = progress;
        }
        sweepAngle = (float) (360.0 * (progress / this.maxValue));
        percentText = context.getString(R.string.percent_s, progress);
        postInvalidate();
    }

    /**
     * An int divided by the float maxValue gives a float, so 50 gives 0.5 and a 180-degree sweep.
     * invalidate needs the UI thread.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            this.progressValue = 0;
        } else if (progress > 100) {
            this.progressValue = 100;
        } else {
            this.progressValue = progress;
        }
        sweepAngle = (float) (360.0 * (progress / this.maxValue));
        percentText = context.getString(R.string.percent_s, progress);
        invalidate();
    }

    /**
     * Same as setProgress(int) but redraws with postInvalidate, so it can be called from a worker
     * thread.
     */
    public void setProgressByPost(int progress) {
        if (progress < 0) {
            this.progressValue = 0;
        } else if (progress > 100) {
            this.progressValue = 100;
        } else {
            this.progressValue = progress;
        }
        sweepAngle = (float) (360.0 * (progress / this.maxValue));
        percentText = context.getString(R.string.percent_s, progress);
        postInvalidate();
    }

    public void setProgressColor(int selectedColor) {
        progressPaint.setColor(selectedColor);
        invalidate();

    }

}
