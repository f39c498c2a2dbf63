/*
 * Fills the view from the bottom up in proportion to progress over maxProgress, using a themed
 * colour, and draws a translucent white gradient band whose far edge is capped at the filled
 * height. setProgress changes the fill and redraws. A new maxProgress takes effect on the next
 * draw.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

import unnamed.BatteryUtils;

public class PowerBoostProgressBar extends View {
    private int color;
    private float gradientStart;
    private float borderWidth;
    private float maxProgress;
    private float progress;

    public PowerBoostProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxProgress = 100.0F;
        // Defaults are a range of 0 to 100 with half filled.
        this.progress = 50.0F;
        this.color = Color.argb(120, 230, 30, 35);
        this.borderWidth = 4.0F;
        this.gradientStart = 0.0F;
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable
                .CircleProgressBar);
        typedArray.recycle();
        // The band begins 32 dp before the left edge, and onDraw adds the same 32 dp back to find
        // its end.
        this.gradientStart = -((float) BatteryUtils.dpToPx(this.getContext(), 32));
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        RectF rectF = new RectF(0.0F, 0.0F, height, width);
        Paint backPaint = new Paint();
        backPaint.setColor(getResources().getColor(android.R.color.transparent));
        canvas.drawRoundRect(rectF, BatteryUtils.dpToPx(getContext(), 8), BatteryUtils.dpToPx(getContext(), 8), backPaint);
        backPaint = new Paint();
        backPaint.setColor(BatteryUtils.getIntColor(getContext(), R.attr.icon_color_40));
        // The top is height * (maxProgress - progress) / maxProgress: with maxProgress 100,
        // progress 30 and height 200 the fill starts at y 140.
        RectF rectFOut = new RectF(0.0F, height * (maxProgress - progress) / maxProgress, width, height);
        canvas.drawRect(rectFOut, backPaint);
        // The end is capped at the filled height. With a height of 200, progress 30 and
        // maxProgress 100, the cap is 60.
        float last = this.gradientStart + (float) BatteryUtils.dpToPx(this.getContext(), 32);
        if (last >= height * progress / maxProgress) {
            last = height * progress / maxProgress;
        }


        int colorStart = Color.argb(0, 255, 255, 255);
        int colorEnd = Color.argb(102, 255, 255, 255);
        Shader linearGradientLeft = new LinearGradient(this.gradientStart, width, last, width, colorStart, colorEnd,
                Shader.TileMode.CLAMP);

        Paint paint2 = new Paint();
        paint2.setShader(linearGradientLeft);
        canvas.drawRect(new RectF(this.gradientStart, 0.0F, last, width), paint2);

    }

    /**
     * Does not redraw or change progress. A progress above the new maximum stays until setProgress
     * is called.
     */
    public void setMaxProgress(float progress) {
        this.maxProgress = progress;
    }

    /**
     * Values above maxProgress are ignored and keep the current progress. Negative values are not
     * checked.
     */
    public void setProgress(float progress) {
        if (progress <= this.maxProgress) {
            this.progress = progress;
            this.invalidate();
        }

    }
}
