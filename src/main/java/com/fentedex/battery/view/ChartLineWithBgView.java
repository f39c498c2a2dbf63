/*
 * Draws a line chart of per-day values. setZheXian copies each day's consume into values and calls
 * invalidate. onDraw spreads the points evenly across the width and scales them between the lowest
 * non-zero value and the highest. For each point it draws a vertical grid line, a translucent halo
 * and a dot, then joins all points with one polyline. An empty list draws nothing, and every touch
 * event is consumed.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fentedex.battery.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BatteryUtils;

public class ChartLineWithBgView extends View {
    private Paint linePaint, dotPaint, textPaint, bgDotPaint;
    private Paint gridPaint;
    private int selected = 6;
    private int flag = 0;
    private float leftPadding = 4, topPadding = 16, bottomPadding = 4, textSizeDp = 12, bgRadius = 6, dotRadius = 3;
    private RectF bgRect = new RectF();
    private RectF dotRect = new RectF();
    private Context context;


    public ChartLineWithBgView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ChartLineWithBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * topPadding and bottomPadding are turned from dp into pixels in place here, so each further
     * call to this public method scales them again. leftPadding, bgRadius and dotRadius stay in dp
     * and are multiplied by dp in onDraw.
     */
    public void init() {
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xffffffff);
        dotPaint.setStrokeWidth(BatteryUtils.dpToPx(context, 1));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xffffffff);
        linePaint.setStrokeWidth(BatteryUtils.dpToPx(context, 2));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(BatteryUtils.getIntColor(getContext(), R.attr.attention_text_color));
        textPaint.setStrokeWidth(0.5f);
        textPaint.setTextSize(BatteryUtils.dpToPx(getContext(), textSizeDp));

        bgDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgDotPaint.setColor(0x33ffffff);
        bgDotPaint.setStyle(Paint.Style.FILL);

        Typeface fontFamily = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        textPaint.setTypeface(fontFamily);
        bottomPadding = BatteryUtils.dpToPx(context, bottomPadding);
        topPadding = BatteryUtils.dpToPx(context, topPadding);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(BatteryUtils.dpToPx(context, 1));
        gridPaint.setColor(0x33ffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xffffff);
        if (values.size() > 0) {
            int width = getWidth(), height = getHeight();
            float dp = BatteryUtils.dpToPx(context, 1);
            // width / 14 is integer division. With width 700 and dp 2, startX = 50 + 8 = 58, and
            // five values get gap = (700 - 116) / 4 = 146 px, leaving the same margin on the
            // right.
            float startX = width / 14 + leftPadding * dp;
            // With a single value there is no gap; the only point sits at startX.
            float gap = values.size() > 1 ? (width - 2 * startX) / (values.size() - 1) : 0;
            float topValue = 0;
            float bottomValue = 999999;

            for (int i = 0; i < values.size(); i++) {
                if (topValue < values.get(i)) {
                    topValue = values.get(i);
                }
            }

            // lowest non-zero value
            for (int i = 0; i < values.size(); i++) {
                if (bottomValue > values.get(i) && values.get(i) != 0) {
                    bottomValue = values.get(i);
                }
            }

            float yRange = topValue - bottomValue;
            // Equal non-zero values give yRange 1, so the division stays finite and each point
            // sits on the bottom edge. If every value is zero, bottomValue stays 999999, but all
            // points take the zero branch below and land on the bottom edge too.
            if (yRange == 0) yRange = 1;
            Path path = new Path();
            float valueY;
            // A value v lands at height - bottomPadding - (v - bottomValue) / yRange times the
            // plot height. With {0, 50, 100}, yRange is 50, so 0 and 50 sit at the bottom edge and
            // 100 at topPadding.
            for (int i = 0; i < values.size(); i++) {
                // zero values are drawn at the lowest value
                if (values.get(i) == 0) {
                    valueY = height - bottomPadding - ((bottomValue - bottomValue) / yRange) * (height - (bottomPadding + topPadding));
                } else
                    valueY = height - bottomPadding - ((values.get(i) - bottomValue) / yRange) * (height - (bottomPadding + topPadding));
                float valueX = startX + i * gap;
                bgRect.set(valueX - bgRadius * dp, valueY - bgRadius * dp, valueX + bgRadius * dp, valueY + bgRadius * dp);
                // A 360 degree arc with useCenter true fills a full circle: the halo of bgRadius
                // dp first, then the dot of dotRadius dp over it.
                canvas.drawArc(bgRect, 0, 360, true, bgDotPaint);

                dotRect.set(valueX - dotRadius * dp, valueY - dotRadius * dp, valueX + dotRadius * dp, valueY + dotRadius * dp);
                canvas.drawArc(dotRect, 0, 360, true, dotPaint);

                // Each point gets a vertical grid line spanning the plot area at its x position.
                canvas.drawLine(valueX, topPadding, valueX, height - bottomPadding, gridPaint);

                if (i == 0) {
                    path.moveTo(valueX, valueY);
                } else {

                    path.lineTo(valueX, valueY);
                }
            }
            canvas.drawPath(path, linePaint);
        }
    }

    /** Draws the days' consumption (mAh), in the list's order; flag tells the caller's chart kind. */
    public void setZheXian(List<com.fentedex.battery.sns.model.database.DailyAppUsageListBean> days, int flag) {
        this.flag = flag;
        values.clear();
        for (com.fentedex.battery.sns.model.database.DailyAppUsageListBean day : days) {
            values.add(Float.valueOf(day.consume));
        }
        count = values.size();
        invalidate();
    }

    public void setSelect(int select) {
        this.selected = select;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("chartDebug", "666MotionEvent.ACTION_SCROLL");
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            Log.i("chartDebug", "MotionEvent.ACTION_SCROLL");
        }
        return true;
    }

    private float offset = 0;

    private List<Float> values = new ArrayList<>();
    private int count = 0;
}
