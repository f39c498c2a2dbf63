/*
 * Draws a disc in startColor, inset 8 dp from half the shorter side of the view. While animating
 * is set, it instead blends the disc from startColor toward endColor by fraction and clears a hole
 * of radius ringRadius * fraction from its centre. In that mode it also adds a white outline, with
 * a white dot at the outline's starting point. The outline path and the dot position are built on
 * the first draw and reused. None of the setters calls invalidate, so a caller must redraw the
 * view before a change shows.
 */
package com.fentedex.battery.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BatteryUtils;

public class CleanCircleView extends View {
    private float[] position = new float[2];
    private float radius;
    private float ringRadius;
    private Path circlePath;
    private PathMeasure pathMeasure;
    private boolean animating = false;
    /**
     * 开始颜色
     */
    private int startColor = Color.parseColor("#00C37C");
    /**
     * 结束颜色
     */
    private int endColor = Color.WHITE;

    /**
     * 动画执行的进度
     */
    private float fraction = 0f;
    /**
     * 颜色估值器
     */
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    public CleanCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CleanCircleView(Context context) {
        super(context);
    }

    public int getEndColor() {
        return endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画布宽高
        int width = getWidth();
        int height = getHeight();

        //画布宽高的中点，即圆心点的坐标
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        //计算半径
        radius = width > height ? height / 2 : width / 2;
        ringRadius = radius - BatteryUtils.dpToPx(getContext(), 8);

        //设置圆为路径，并且以圆心点位置为起点，顺时针移动
        if (circlePath == null) {
            circlePath = new Path();
            circlePath.addCircle(cx, cy, ringRadius, Path.Direction.CW);

            //测量路径圆
            pathMeasure = new PathMeasure(circlePath, true);

            //取路径起点的坐标
            pathMeasure.getPosTan(0f, position, null);
        }

        //创建绘制工具并设置相关属性
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        //如果在动画中
        if (animating) {
            //新建图层
            int layerID = canvas.saveLayer(0, 0, width, height, new Paint(), Canvas.ALL_SAVE_FLAG);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // A fraction of 0 gives startColor, 1 gives endColor, and 0.5 gives the colour halfway
            // between them in each ARGB channel.
            int color = (int) colorEvaluator.evaluate(fraction, startColor, endColor);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, ringRadius, paint);

            // CLEAR erases pixels inside the offscreen layer only, which is why the layer was
            // saved first. At fraction 0.5 the hole's radius is half of ringRadius, leaving an
            // outer band, and at 1 nothing of the disc remains.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setColor(android.graphics.Color.parseColor("#00000000"));
            canvas.drawCircle(cx, cy, ringRadius * fraction, paint);
            // The xfermode is reset so the dot and outline below paint with normal blending.
            paint.setXfermode(null);
            // Composites the blended disc, with its hole, back onto the view.
            canvas.restoreToCount(layerID);

            // A dot of 4 dp radius at the start of the path, whose coordinates PathMeasure gave at
            // distance 0.
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(position[0], position[1], BatteryUtils.dpToPx(getContext(), 4), paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 2));
            canvas.drawPath(circlePath, paint);

        } else {
            // Idle state: a plain startColor disc with no outline or dot.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(startColor);
            canvas.drawCircle(cx, cy, ringRadius, paint);
        }
    }

    public void setAnimation(boolean animation) {
        this.animating = animation;
    }

    public void setColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }
}
