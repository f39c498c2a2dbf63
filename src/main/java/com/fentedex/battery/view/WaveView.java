/*
 * Draws a translucent blue body of water whose top edge is one period of a sine wave across the
 * full width. Three ratio setters change the level, the wave height and the horizontal shift, and
 * each one redraws only when its value really changes, so animators can drive them every frame.
 * Nothing is drawn until setShowWave(true) is called and the view has a size. onDraw rebuilds the
 * single reused Path from scratch on every pass.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A water level with a moving sine wave on top. The level, the wave's height and its horizontal
 * shift are ratios of the view's size, set by animators through their property names.
 */
public class WaveView extends View {

    /**
     * Fraction of the width added to x before the sine is taken, so 0 and 1 give the same picture
     * because one period spans the width.
     */
    private float waveShiftRatio = 0f;
    /**
     * At 0 the water line sits at the bottom of the view, and at 1 it sits at the top.
     */
    private float waterLevelRatio = 0.5f;
    /**
     * A fraction of the height: 0.05 on a 400 px tall view gives a wave of 20 px up and down.
     */
    private float amplitudeRatio = 0.05f;
    private boolean showWave;
    private Paint wavePaint;
    private Path wavePath = new Path();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(Color.parseColor("#8042A5F5"));
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A zero width would also divide by zero in the angle computed below.
        if (!showWave || width == 0 || height == 0) {
            return;
        }
        // The water line sits at (1 - level) of the height; one sine period spans the width and
        // the shift ratio moves it by that fraction of a period.
        float waterY = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        float shiftX = width * waveShiftRatio;
        wavePath.reset();
        // The path starts at the bottom-left corner, rises to the first wave point, follows the
        // wave to x == width inclusive and drops to bottom-right, so close() fills everything
        // under the wave.
        wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            // Example: width 200 and shift ratio 0.25 give shiftX 50; at x = 0 the angle is
            // 2π·50/200 = π/2 and sin is 1, so that point lies one amplitude below waterY because
            // y grows downward.
            double angle = 2 * Math.PI * (x + shiftX) / width;
            wavePath.lineTo(x, (float) (waterY + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
