/*
 * Plots speed samples as dots joined by smooth segments, with a dashed line at their rounded
 * average and text labels for the average, maximum and minimum. setSpeeds stores the caller's
 * array reversed in place and calls invalidate. onDraw recomputes every position from the current
 * size on each draw. The view's context is cast to ChargeSpeedDetailActivity, so it must be one:
 * each draw first calls its initChargeInfo and, when at least two samples exist, ends by calling
 * startMoveCoverView.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.charging.ChargeSpeedDetailActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.BatteryUtils;

public class ChargeSpeedLineView extends View {
    private Paint avgPaint, curvePaint, dotPaint, textPaint;
    private int mode = 0;
    private float avgSpeed = 0, padding, verticalPadding;
    private float[] speeds = new float[]{};
    private RectF dotRect = new RectF();
    private Context context;

    private Path curvePath = new Path();
    Path avgPath = new Path();

    public ChargeSpeedLineView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public ChargeSpeedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        avgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        avgPaint.setStyle(Paint.Style.STROKE);
        avgPaint.setColor(0x662473e1);
        avgPaint.setStrokeWidth(5);
        DashPathEffect pef = new DashPathEffect(new float[]{0, 0, 15, 20}, 1);
        avgPaint.setPathEffect(pef);
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setColor(0xff2473e1);
        curvePaint.setStrokeWidth(5);
        curvePaint.setAntiAlias(true);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xff2473e1);
        dotPaint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(BatteryUtils.dpToPx(context, 12));
        textPaint.setStrokeWidth(BatteryUtils.dpToPx(context, 1.0f));
        textPaint.setColor(context.getResources().getColor(R.color.battery_black));
        Typeface fontFamily = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        textPaint.setTypeface(fontFamily);
    }

    /**
     * Each pair of neighbouring points gets its own cubic, with both control points at the pair's
     * horizontal midpoint, one at each endpoint's height. Every segment therefore leaves and
     * enters its points level. For a = (0, 100) and b = (80, 40) the controls are (40, 100) and
     * (40, 40).
     */
    private void drawCurve(Canvas canvas) {
        Point centerA = new Point(), centerB = new Point();
        for (int i = 0; i < points.size() - 1; i++) {
            Point a = points.get(i), b = points.get(i + 1);
            int ax = (a.x + b.x) / 2;
            Point tmp1 = new Point(), tmp2 = new Point();
            tmp1.y = a.y;
            tmp1.x = ax;

            tmp2.y = b.y;
            tmp2.x = ax;
            Path path = new Path();
            path.moveTo(a.x, a.y);
            path.cubicTo(tmp1.x, tmp1.y, tmp2.x, tmp2.y, b.x, b.y);
            canvas.drawPath(path, curvePaint);
        }
    }

    private List<Point> points = new ArrayList<>();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ((ChargeSpeedDetailActivity) context).initChargeInfo();
        // With fewer than two samples nothing is plotted, since the step below divides by length -
        // 1.
        if (speeds.length < 2) return;
        float height = getHeight(), width = getWidth();
        padding = BatteryUtils.dpToPx(context, 20);
        verticalPadding = BatteryUtils.dpToPx(context, 32);
        // With width 400 px, padding 40 px and five samples, the step is 320 / 4 = 80 px.
        float x = (width - padding * 2) / (speeds.length - 1);
        avgSpeed = 0;
        float maxSpeed = Float.MIN_VALUE, minSpeed = Float.MAX_VALUE;
        int maxIndex = 0, minIndex = 0;
        for (int i = 0; i < speeds.length; i++) {
            avgSpeed += speeds[i] / (speeds.length);
            if (maxSpeed < speeds[i]) {
                maxSpeed = speeds[i];
                maxIndex = i;
            }
            if (minSpeed > speeds[i]) {
                minSpeed = speeds[i];
                minIndex = i;
            }
        }
        BigDecimal b = new BigDecimal(avgSpeed);
        // BigDecimal starts from the float's exact binary value and rounds half-up to two
        // decimals. For example, {1, 2, 2} averages about 1.6667 and becomes 1.67, which is both
        // the label text and the line's height.
        avgSpeed = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        // When all speeds are equal the divisor would be zero, so yRange is 0 and every point sits
        // at the min height.
        final float yRange = maxSpeed > minSpeed ? (height - verticalPadding * 2) / (maxSpeed - minSpeed) : 0;
        points.clear();
        float px = 0, py = 0;
        for (int i = 0; i < speeds.length; i++) {
            // The minimum sample maps to height - verticalPadding and the maximum to
            // verticalPadding, both then lifted 4 dp. Positions are truncated to int when stored
            // for drawCurve.
            float cx = padding + i * x, cy = height - verticalPadding - (speeds[i] - minSpeed) * yRange - BatteryUtils.dpToPx(context, 4);
            dotRect.set(cx - BatteryUtils.dpToPx(context, 2), cy - BatteryUtils.dpToPx(context, 2), cx + BatteryUtils.dpToPx(context, 2), cy + BatteryUtils.dpToPx(context, 2));
            canvas.drawArc(dotRect, 0, 360, true, dotPaint);
            points.add(new Point((int) cx, (int) cy));
            if (i == 0) {
                curvePath.moveTo(cx, cy);
            } else {
                float x3 = (px + cx) / 2;
                float y3 = (py + cy) / 2;
                curvePath.cubicTo(px, py, x3, y3, cx, cy);
            }
            px = cx;
            py = cy;
        }
        drawCurve(canvas);

        avgPath.reset();
        // The average line runs from padding / 2 to width - padding / 2, reaching past the outer
        // dots by half the padding on each side.
        avgPath.moveTo(padding / 2, height - verticalPadding - (avgSpeed - minSpeed) * yRange - BatteryUtils.dpToPx(context, 4));
        avgPath.lineTo(width - padding / 2, height - verticalPadding - (avgSpeed - minSpeed) * yRange - BatteryUtils.dpToPx(context, 4));
        canvas.drawPath(avgPath, avgPaint);
        // label goes below the average line when the first point lies above it
        if (speeds[0] > avgSpeed) {
            canvas.drawText("Avg Speed:", padding, height - verticalPadding - (avgSpeed - minSpeed) * yRange + BatteryUtils.dpToPx(context, 8), textPaint);
            canvas.drawText("" + avgSpeed, padding, height - verticalPadding - (avgSpeed - minSpeed) * yRange + BatteryUtils.dpToPx(context, 20), textPaint);
        } else {
            canvas.drawText("Avg Speed:", padding, height - verticalPadding - (avgSpeed - minSpeed) * yRange - BatteryUtils.dpToPx(context, 24), textPaint);
            canvas.drawText("" + avgSpeed, padding, height - verticalPadding - (avgSpeed - minSpeed) * yRange - BatteryUtils.dpToPx(context, 10), textPaint);
        }
        // The max label starts 16 dp left of its sample's column and 12 dp above that sample's
        // unlifted height; the min label sits 8 dp below its own.
        canvas.drawText("Max:" + maxSpeed, padding + maxIndex * x - BatteryUtils.dpToPx(context, 16), height - verticalPadding - (speeds[maxIndex] - minSpeed) * yRange - BatteryUtils.dpToPx(context, 12), textPaint);
        canvas.drawText("Min:" + minSpeed, padding + minIndex * x - BatteryUtils.dpToPx(context, 16), height - verticalPadding - (speeds[minIndex] - minSpeed) * yRange + BatteryUtils.dpToPx(context, 8), textPaint);

        ((ChargeSpeedDetailActivity) context).startMoveCoverView();
    }

    public void setSpeeds(float[] speeds) {
        this.speeds = speeds;
        // reverse the given array in place; the view keeps a reference to it
        float readSpeeds[] = new float[speeds.length];
        // Copying first keeps the reversal correct, because writing speeds from itself would
        // overwrite values the second half still needs; {1, 2, 3} becomes {3, 2, 1}.
        for (int i = 0; i < readSpeeds.length; i++) {
            readSpeeds[i] = new Float(speeds[i]);
        }
        for (int i = 0; i < readSpeeds.length; i++) {
            speeds[i] = new Float(readSpeeds[readSpeeds.length - 1 - i]);
        }
        invalidate();
    }
}
