/*
 * Animates two green sine waves that rise inside a circle to a level set by percent, with pulsing
 * white rings around them. onSizeChanged builds every buffer from the view size: one sine period
 * across the width, a triangular alpha ramp, and a disc bitmap used as a mask. onDraw reads these
 * buffers, so a size must be set before the first draw. Each frame rotates the wave and alpha
 * buffers by advancing phases and draws the waves in an offscreen layer cropped to the disc. It
 * then draws the rings and schedules the next frame 50 ms later, so the view keeps redrawing
 * itself.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BatteryUtils;

public class DynamicWave extends View {

    /**
     * Height of one percent step in pixels, h / 102; the crest for percent p sits (p + 2) steps
     * above the 10-pixel bottom margin.
     */
    private float waveUnit;
    private float angularStep;

    /**
     * One sine period spread over the view's width with an amplitude of 4 pixels; the shifted
     * arrays are rotated copies of it.
     */
    private float[] baseWave;
    private float[] shiftedWave1;
    private float[] shiftedWave2;

    /**
     * Offsets into baseWave for the two waves. They advance by different steps, so the waves slide
     * at different speeds and drift against each other.
     */
    private int phase1;
    private int phase2;

    private int phaseStep1;
    private int phaseStep2;

    private Bitmap circleBitmap;

    /**
     * A triangle of ring alphas with width / 2 entries; alphas is its copy rotated by alphaPhase.
     */
    private int[] alphaRamp;
    private int[] alphas;
    private int alphaPhase;
    private int alphaStep;

    private DrawFilter drawFilter;
    private int[] alphaBuffer;

    private Paint wavePaint, strokePaint, ringPaint, maskPaint;
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    Paint bitmapPaint = new Paint();
    private RectF bounds;
    private int width;
    private int height;

    private int percent = 50;

    private boolean enabled = true;


    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Per-frame phase steps from BatteryUtils.dpToPx; wave 1 moves by twice as many dp as wave
        // 2.
        phaseStep1 = BatteryUtils.dpToPx(context, 2);
        phaseStep2 = BatteryUtils.dpToPx(context, 1);

        alphaStep = 1;

        wavePaint = new Paint();

        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0xff32be1e);
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(8);
        strokePaint.setColor(0xff32be1e);

        bounds = new RectF();

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1);

        maskPaint = new Paint();
    }


    /**
     * Paints an opaque disc of radius width / 2 - 10, centred at (width / 2, width / 2), on a
     * transparent bitmap for use as a DST_IN mask.
     */
    private Bitmap getCircle() {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(width / 2, width / 2, width / 2 - 10, paint);
        return bm;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Rotates the sine left by phase1, so shiftedWave1[j] = baseWave[(j + phase1) % width];
        // with width 200 and phase1 30, entry 0 takes baseWave[30] and entry 170 takes
        // baseWave[0].
        System.arraycopy(baseWave, phase1, shiftedWave1, 0, baseWave.length - phase1);
        System.arraycopy(baseWave, 0, shiftedWave1, baseWave.length - phase1, phase1);

        System.arraycopy(baseWave, phase2, shiftedWave2, 0, baseWave.length - phase2);
        System.arraycopy(baseWave, 0, shiftedWave2, baseWave.length - phase2, phase2);

        System.arraycopy(alphaRamp, alphaPhase, alphas, 0, alphaRamp.length - alphaPhase);
        System.arraycopy(alphaRamp, 0, alphas, alphaRamp.length - alphaPhase, alphaPhase);

        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setColor(Color.WHITE);

        // The phases advance after the copies, so this frame uses the old values. The resets keep
        // phase1 below width and alphaPhase within 0 to width / 2 - 1, the ranges the copies above
        // need.
        phase1 += phaseStep1;
        phase2 += phaseStep2;
        alphaPhase += alphaStep;
        if (phase1 >= width) {
            phase1 = 0;
        }
        if (phase2 > width) {
            phase2 = 0;
        }
        if (alphaPhase > width / 2 - 1) {
            alphaPhase = 0;
        }
        // Waves are drawn into an offscreen layer so that the DST_IN bitmap below clips only them
        // and not what is already on the canvas.
        int deco = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        bitmapPaint.setXfermode(dstInMode);
        bitmapPaint.setColor(Color.BLUE);
        float left = 10;
        float right = width - 10;
        // Columns within 10 pixels of either side are skipped.
        for (int i = (int) left; i < right; i++) {
            // Each column is a vertical line from the crest down to the bottom. With h 200 and
            // percent 50, waveUnit is about 1.96 and the crest is near 200 - 10 - 102 = 88, give
            // or take 4 pixels.
            canvas.drawLine(i, height - 10 - shiftedWave1[i] - (percent + 2) * waveUnit, i, height, wavePaint);
            canvas.drawLine(i, height - 10 - shiftedWave2[i] - (percent + 2) * waveUnit, i, height, wavePaint);
        }
        // 用圆形位图裁剪波浪
        canvas.drawBitmap(circleBitmap, 0, 0, bitmapPaint);
        // Composites the clipped waves onto the view.
        canvas.restoreToCount(deco);

        // Draws width / 2 concentric rings whose radius (width - i) / 2 uses integer division, so
        // with width 200 the radii run 100, 99, 99, 98 and so on. Each ring takes alphas[i], so
        // the brightest ring moves outward as alphaPhase grows.
        for (int i = 0; i < width / 2; i++) {
            ringPaint.setColor(Color.argb(alphas[i], 255, 255, 255));
            float r = (width - i) / 2;

            canvas.drawCircle(width / 2, width / 2, r, ringPaint);
        }

        // Requests the next frame about 50 ms later from inside onDraw, which keeps the animation
        // running at roughly 20 frames a second.
        postInvalidateDelayed(50);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;
        baseWave = new float[width];

        shiftedWave1 = new float[width];

        shiftedWave2 = new float[width];


        alphas = new int[width / 2];
        alphaBuffer = new int[width / 2];
        alphaRamp = new int[width / 2];
        // One full turn of 2π across the width, so baseWave wraps without a seam when it is
        // rotated.
        angularStep = (float) (2 * Math.PI / width);
        // With 102 steps, percent 100 gives (100 + 2) * h / 102 = h, which puts the crest about 10
        // pixels above the top edge, while percent 0 still leaves 2 steps of water.
        waveUnit = (float) h / 102;
        for (int i = 0; i < width; i++) {
            baseWave[i] = (float) (0 + 4 * Math.sin(angularStep * i));
        }

        // With width 200 the ramp has 100 entries: it rises from 0 to 50 while i is at most 50,
        // then falls as 100 - i from 49 to 1, so the brightest ring alpha is 50 out of 255.
        for (int i = 0; i < alphaRamp.length; i++) {
            if (i > alphaRamp.length / 2) {

                alphaRamp[i] = alphaRamp.length - i;

            } else {
                alphaRamp[i] = i;
            }

        }

        bounds.set(0, 0, w, h);
        // The mask is rebuilt for each size so that it matches the new dimensions.
        circleBitmap = getCircle();
    }

    /**
     * The new level shows on the next self-scheduled frame, within about 50 ms.
     */
    public void setPercent(int percent) {
        // The argument is stored as is and no redraw is requested.
        this.percent = percent;
    }

}
