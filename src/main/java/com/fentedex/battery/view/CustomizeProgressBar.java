/*
 * Draws a horizontal bar that fills the whole view in backgroundColor. On top of it, a
 * foregroundColor rectangle runs from the left edge, and its width is progress percent of the
 * view, capped at 100.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomizeProgressBar extends View {
    private Paint paint;
    private float progress = 0;
    private int backgroundColor = Color.parseColor("#273A5E");
    private int foregroundColor = Color.parseColor("#00C37C");
    private int width;
    private int height;

    public CustomizeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomizeProgressBar(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The size is read on the first draw where it is nonzero and kept after that, so a later
        // resize does not change the bar's extent.
        if (width == 0) {
            width = getWidth();
        }
        if (height == 0) {
            height = getHeight();
        }

        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, paint);

        // With width 500, progress 40 fills to 200 pixels; progress 150 is capped to 100 and fills
        // the whole width.
        float right = (progress > 100 ? 100 : progress) / 100 * width;
        paint.setColor(foregroundColor);
        canvas.drawRect(0, 0, right, height, paint);
    }

    /**
     * Overrides View's method, so only the bar's own colour field changes; the view's background
     * is left alone and no redraw is requested.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    /**
     * invalidate makes the new fill appear on the next draw.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
