/*
 * Draws a fixed chart made of a grid, left and right numeric scales, five hour labels, a two-entry
 * legend and two curves, all placed as dp offsets from the view's centre. One curve is a polyline
 * and the other is a red level line joined to an arc. The type field, set through setType, chooses
 * which pieces of each curve are drawn solid in colour and which are drawn dashed in white. Only
 * values 0 to 3 draw either curve. One shared linePaint is reconfigured step by step through
 * onDraw, so the order of its setter calls matters.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

/**
 * Coordinates are written as width / 2 or height / 2 plus or minus a converted dp amount, so the
 * drawing stays centred at a fixed dp size rather than scaling to the view; it reaches about 120
 * dp left of centre and 90 dp above it.
 */
public class ChargeDescView extends View {
    private Context context;
    private Paint linePaint;
    private Paint textPaint;
    int type;

    /**
     * This is the only constructor and it takes an AttributeSet, so the view can be created from a
     * layout; both paints are built once here and reused by every draw.
     */
    public ChargeDescView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Scales dp by the display density and adds 0.5 without truncating, so the result stays a
     * float half a pixel above the exact value; at density 2, 80 dp gives 160.5 px.
     */
    public static float dpToPx(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp + 0.5f;
    }

    /**
     * textPaint draws the string-resource labels at 9 dp. linePaint is only partly set up here
     * because onDraw sets its colour, width and effect before each use.
     */
    public void init() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xffffffff);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xfafafafa);
        textPaint.setStrokeWidth(0.5f);
        textPaint.setTextSize(ChargeDescView.dpToPx(getContext(), 9));


    }


    private RectF rf;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The dash intervals start with a zero-length on and off pair, so the visible pattern is
        // 15 px drawn and 20 px skipped, with a phase of 1; these lengths are raw pixels and do
        // not scale with density.
        DashPathEffect pef = new DashPathEffect(new float[]{0, 0, 15, 20}, 1);
        canvas.drawColor(Color.TRANSPARENT);

        // linePaint still holds whatever the previous onDraw left on it, which is the last
        // branch's white dashed or red setting. These calls reset colour and effect before the
        // grid is drawn.
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xffffffff);
        linePaint.setPathEffect(null);

        linePaint.setStrokeWidth(dpToPx(getContext(), 1));

        // The left axis runs from 81 dp above centre down to the baseline 50 dp below. The
        // baseline starts half a dp further left, which covers the outer half of the 1 dp vertical
        // stroke at the corner.
        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 80), height / 2 - ChargeDescView.dpToPx(getContext(), 81), width / 2 - ChargeDescView.dpToPx(getContext(), 80), height / 2 + ChargeDescView.dpToPx(getContext(), 50), linePaint);
        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 80.5f), height / 2 + ChargeDescView.dpToPx(getContext(), 50), width / 2 + ChargeDescView.dpToPx(getContext(), 96), height / 2 + ChargeDescView.dpToPx(getContext(), 50), linePaint);

        linePaint.setStrokeWidth(dpToPx(getContext(), 1));
        linePaint.setColor(0xff888888);
        // There are five horizontal grid lines, at 80, 54, 28 and 2 dp above centre and 24 dp
        // below, 26 dp apart. Each numeric scale row drawn later sits 16 dp below one of them, for
        // example the line at -80 and the label at -64.
        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 79), height / 2 - ChargeDescView.dpToPx(getContext(), 80), width / 2 + ChargeDescView.dpToPx(getContext(), 95), height / 2 - ChargeDescView.dpToPx(getContext(), 80), linePaint);
        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 79), height / 2 - ChargeDescView.dpToPx(getContext(), 54), width / 2 + ChargeDescView.dpToPx(getContext(), 95), height / 2 - ChargeDescView.dpToPx(getContext(), 54), linePaint);
        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 79), height / 2 - ChargeDescView.dpToPx(getContext(), 28), width / 2 + ChargeDescView.dpToPx(getContext(), 95), height / 2 - ChargeDescView.dpToPx(getContext(), 28), linePaint);
        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 79), height / 2 - ChargeDescView.dpToPx(getContext(), 2), width / 2 + ChargeDescView.dpToPx(getContext(), 95), height / 2 - ChargeDescView.dpToPx(getContext(), 2), linePaint);
        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 79), height / 2 + ChargeDescView.dpToPx(getContext(), 24), width / 2 + ChargeDescView.dpToPx(getContext(), 95), height / 2 + ChargeDescView.dpToPx(getContext(), 24), linePaint);

        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 45), height / 2 - ChargeDescView.dpToPx(getContext(), 80), width / 2 - ChargeDescView.dpToPx(getContext(), 45), height / 2 + ChargeDescView.dpToPx(getContext(), 49), linePaint);
        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 10), height / 2 - ChargeDescView.dpToPx(getContext(), 80), width / 2 - ChargeDescView.dpToPx(getContext(), 10), height / 2 + ChargeDescView.dpToPx(getContext(), 49), linePaint);
        canvas.drawLine(width / 2 + ChargeDescView.dpToPx(getContext(), 25), height / 2 - ChargeDescView.dpToPx(getContext(), 80), width / 2 + ChargeDescView.dpToPx(getContext(), 25), height / 2 + ChargeDescView.dpToPx(getContext(), 49), linePaint);
        canvas.drawLine(width / 2 + ChargeDescView.dpToPx(getContext(), 60), height / 2 - ChargeDescView.dpToPx(getContext(), 80), width / 2 + ChargeDescView.dpToPx(getContext(), 60), height / 2 + ChargeDescView.dpToPx(getContext(), 49), linePaint);
        canvas.drawLine(width / 2 + ChargeDescView.dpToPx(getContext(), 95), height / 2 - ChargeDescView.dpToPx(getContext(), 80), width / 2 + ChargeDescView.dpToPx(getContext(), 95), height / 2 + ChargeDescView.dpToPx(getContext(), 49), linePaint);

        // From here linePaint also draws the numeric scale text. Its STROKE style from init means
        // those glyphs are outlined at 0.5 px, while the textPaint labels use the default fill
        // style.
        linePaint.setColor(0xF0F0F0F0);
        linePaint.setStrokeWidth(0.5f);
        linePaint.setTextSize(ChargeDescView.dpToPx(getContext(), 10));
        Typeface fontFamily = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        linePaint.setTypeface(fontFamily);

        // The axis titles sit 90 dp above centre, 10 dp over the top grid line, with one at the
        // left scale column and one right of centre.
        canvas.drawText(context.getString(R.string.current), width / 2 - ChargeDescView.dpToPx(getContext(), 120), height / 2 - ChargeDescView.dpToPx(getContext(), 90), textPaint);
        canvas.drawText(context.getString(R.string.voltage), width / 2 + ChargeDescView.dpToPx(getContext(), 70), height / 2 - ChargeDescView.dpToPx(getContext(), 90), textPaint);

        canvas.drawText("1.25", width / 2 - ChargeDescView.dpToPx(getContext(), 120), height / 2 - ChargeDescView.dpToPx(getContext(), 64), linePaint);
        canvas.drawText("1.00", width / 2 - ChargeDescView.dpToPx(getContext(), 120), height / 2 - ChargeDescView.dpToPx(getContext(), 38), linePaint);
        canvas.drawText("0.75", width / 2 - ChargeDescView.dpToPx(getContext(), 120), height / 2 - ChargeDescView.dpToPx(getContext(), 12), linePaint);
        canvas.drawText("0.50", width / 2 - ChargeDescView.dpToPx(getContext(), 120), height / 2 + ChargeDescView.dpToPx(getContext(), 14), linePaint);
        canvas.drawText("0.25", width / 2 - ChargeDescView.dpToPx(getContext(), 120), height / 2 + ChargeDescView.dpToPx(getContext(), 40), linePaint);
        canvas.drawText("5", width / 2 + ChargeDescView.dpToPx(getContext(), 110), height / 2 - ChargeDescView.dpToPx(getContext(), 64), linePaint);
        canvas.drawText("4", width / 2 + ChargeDescView.dpToPx(getContext(), 110), height / 2 - ChargeDescView.dpToPx(getContext(), 38), linePaint);
        canvas.drawText("3", width / 2 + ChargeDescView.dpToPx(getContext(), 110), height / 2 - ChargeDescView.dpToPx(getContext(), 12), linePaint);
        canvas.drawText("2", width / 2 + ChargeDescView.dpToPx(getContext(), 110), height / 2 + ChargeDescView.dpToPx(getContext(), 14), linePaint);
        canvas.drawText("1", width / 2 + ChargeDescView.dpToPx(getContext(), 110), height / 2 + ChargeDescView.dpToPx(getContext(), 40), linePaint);


        canvas.drawText(context.getString(R.string.one_hour), width / 2 - ChargeDescView.dpToPx(getContext(), 75), height / 2 + ChargeDescView.dpToPx(getContext(), 65), textPaint);
        canvas.drawText(context.getString(R.string.two_hour), width / 2 - ChargeDescView.dpToPx(getContext(), 40), height / 2 + ChargeDescView.dpToPx(getContext(), 65), textPaint);
        canvas.drawText(context.getString(R.string.three_hour), width / 2 + ChargeDescView.dpToPx(getContext(), -5), height / 2 + ChargeDescView.dpToPx(getContext(), 65), textPaint);
        canvas.drawText(context.getString(R.string.four_hour), width / 2 + ChargeDescView.dpToPx(getContext(), 30), height / 2 + ChargeDescView.dpToPx(getContext(), 65), textPaint);
        canvas.drawText(context.getString(R.string.five_hour), width / 2 + ChargeDescView.dpToPx(getContext(), 65), height / 2 + ChargeDescView.dpToPx(getContext(), 65), textPaint);


        // The legend swatch is a 6 dp long stroke drawn 6 dp thick, so it shows as a small square
        // 26 dp below the baseline; its text starts 5 dp to its right, and the red swatch repeats
        // this at +5 dp.
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(dpToPx(getContext(), 6));
        canvas.drawLine(width / 2 - ChargeDescView.dpToPx(getContext(), 80),
                height / 2 + ChargeDescView.dpToPx(getContext(), 76), width / 2 - ChargeDescView.dpToPx(getContext(), 74), height / 2 + ChargeDescView.dpToPx(getContext(), 76), linePaint);
        canvas.drawText(context.getString(R.string.charge_current), width / 2 - ChargeDescView.dpToPx(getContext(), 69), height / 2 + ChargeDescView.dpToPx(getContext(), 80), textPaint);


        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(dpToPx(getContext(), 6));
        canvas.drawLine(width / 2 + ChargeDescView.dpToPx(getContext(), 5),
                height / 2 + ChargeDescView.dpToPx(getContext(), 76), width / 2 + ChargeDescView.dpToPx(getContext(), 11), height / 2 + ChargeDescView.dpToPx(getContext(), 76), linePaint);
        canvas.drawText(context.getString(R.string.voltage_per_cell), width / 2 + ChargeDescView.dpToPx(getContext(), 16), height / 2 + ChargeDescView.dpToPx(getContext(), 80), textPaint);


        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(pef);
        // At density 2 the curves' stroke is (6 + 0.5) / 2 = 3.25 px.
        linePaint.setStrokeWidth(dpToPx(getContext(), 3) / 2);
        Path path = new Path();
        Path path1 = new Path();
        Path path2 = new Path();
        Path path3 = new Path();
        Path path_dot1 = new Path();

        path.moveTo(width / 2 - ChargeDescView.dpToPx(getContext(), 80), height / 2 + ChargeDescView.dpToPx(getContext(), 24));
        path.lineTo(width / 2 - ChargeDescView.dpToPx(getContext(), 45), height / 2 - ChargeDescView.dpToPx(getContext(), 61));
        path.lineTo(width / 2 - ChargeDescView.dpToPx(getContext(), 31), height / 2 - ChargeDescView.dpToPx(getContext(), 66));
        path.lineTo(width / 2 + ChargeDescView.dpToPx(getContext(), 10), height / 2 - ChargeDescView.dpToPx(getContext(), 66));

        path1.moveTo(width / 2 + ChargeDescView.dpToPx(getContext(), 10), height / 2 - ChargeDescView.dpToPx(getContext(), 66));
        path1.lineTo(width / 2 + ChargeDescView.dpToPx(getContext(), 68), height / 2 - ChargeDescView.dpToPx(getContext(), 66));
        path2.moveTo(width / 2 + ChargeDescView.dpToPx(getContext(), 68), height / 2 - ChargeDescView.dpToPx(getContext(), 66));
        path2.lineTo(width / 2 + ChargeDescView.dpToPx(getContext(), 95), height / 2 - ChargeDescView.dpToPx(getContext(), 66));

        // path3 spans the same ground as path1 plus path2, and path_dot1 spans path plus path1, so
        // the dashed remainder in types 1 and 3 is one continuous stroke whose dash pattern runs
        // unbroken across it.
        path3.moveTo(width / 2 + ChargeDescView.dpToPx(getContext(), 10), height / 2 - ChargeDescView.dpToPx(getContext(), 66));
        path3.lineTo(width / 2 + ChargeDescView.dpToPx(getContext(), 95), height / 2 - ChargeDescView.dpToPx(getContext(), 66));

        path_dot1.moveTo(width / 2 - ChargeDescView.dpToPx(getContext(), 80), height / 2 + ChargeDescView.dpToPx(getContext(), 24));
        path_dot1.lineTo(width / 2 - ChargeDescView.dpToPx(getContext(), 45), height / 2 - ChargeDescView.dpToPx(getContext(), 61));
        path_dot1.lineTo(width / 2 - ChargeDescView.dpToPx(getContext(), 31), height / 2 - ChargeDescView.dpToPx(getContext(), 66));
        path_dot1.lineTo(width / 2 + ChargeDescView.dpToPx(getContext(), 68), height / 2 - ChargeDescView.dpToPx(getContext(), 66));


        // In type 0 the whole polyline is drawn solid. In type 1 only path2 is solid, in type 2
        // only path1, and in type 3 only path, with the rest drawn as dashed white afterwards.
        if (type == 0) {
            linePaint.setColor(0xff00ff00);
            linePaint.setPathEffect(null);
            canvas.drawPath(path, linePaint);
            canvas.drawPath(path1, linePaint);
            canvas.drawPath(path2, linePaint);
        }

        if (type == 1) {
            linePaint.setColor(0xff00ff00);
            linePaint.setPathEffect(null);
            canvas.drawPath(path2, linePaint);
            linePaint.setColor(Color.WHITE);
            linePaint.setPathEffect(pef);
            canvas.drawPath(path_dot1, linePaint);
        }

        if (type == 2) {
            linePaint.setColor(0xff00ff00);
            linePaint.setPathEffect(null);
            canvas.drawPath(path1, linePaint);
            linePaint.setColor(Color.WHITE);
            linePaint.setPathEffect(pef);
            canvas.drawPath(path, linePaint);
            canvas.drawPath(path2, linePaint);
        }

        if (type == 3) {
            linePaint.setColor(0xff00ff00);
            linePaint.setPathEffect(null);
            canvas.drawPath(path, linePaint);
            linePaint.setColor(Color.WHITE);
            linePaint.setPathEffect(pef);
            canvas.drawPath(path3, linePaint);
        }


        Path path4 = new Path();
        path4.moveTo(width / 2 - ChargeDescView.dpToPx(getContext(), 29),
                height / 2 - ChargeDescView.dpToPx(getContext(), 54));
        path4.lineTo(width / 2 - ChargeDescView.dpToPx(getContext(), 78.5f),
                height / 2 - ChargeDescView.dpToPx(getContext(), 54));
        // The oval spans -32 to +220 dp across and -200 to +45 dp down, so its centre is (+94,
        // -77.5) with radii 126 and 122.5 dp. Canvas angles grow clockwise from 3 o'clock, so 90
        // degrees is the bottom point (+94, +45) and 169 degrees lands near (-29.7, -54.1), where
        // path4 starts.
        rf = new RectF(width / 2 - ChargeDescView.dpToPx(getContext(), 32),
                height / 2 - ChargeDescView.dpToPx(getContext(), 200),
                width / 2 + ChargeDescView.dpToPx(getContext(), 220),
                height / 2 + ChargeDescView.dpToPx(getContext(), 45));

        // Sweeps are measured from 90 degrees. Type 0 draws path4 and the arc from 90 to 169
        // solid. Type 1 draws only 90 to 101 solid, type 2 only 101 to 131, and type 3 path4 plus
        // 131 to 169. The remaining pieces are drawn dashed white.
        if (type == 0) {
            linePaint.setColor(Color.RED);
            linePaint.setPathEffect(null);
            canvas.drawPath(path4, linePaint);
            canvas.drawArc(rf, 90, 79, false, linePaint);
        }

        if (type == 1) {
            linePaint.setColor(Color.RED);
            linePaint.setPathEffect(null);
            canvas.drawArc(rf, 90, 11, false, linePaint);
            linePaint.setPathEffect(pef);
            linePaint.setColor(Color.WHITE);
            canvas.drawPath(path4, linePaint);
            canvas.drawArc(rf, 101, 69, false, linePaint);
        }

        if (type == 2) {
            linePaint.setColor(Color.RED);
            linePaint.setPathEffect(null);
            canvas.drawArc(rf, 101, 30, false, linePaint);
            linePaint.setPathEffect(pef);
            linePaint.setColor(Color.WHITE);
            canvas.drawPath(path4, linePaint);
            canvas.drawArc(rf, 90, 11, false, linePaint);
            canvas.drawArc(rf, 131, 36, false, linePaint);
        }
        if (type == 3) {
            linePaint.setColor(Color.RED);
            linePaint.setPathEffect(null);
            canvas.drawPath(path4, linePaint);
            canvas.drawArc(rf, 131, 38, false, linePaint);
            linePaint.setPathEffect(pef);
            linePaint.setColor(Color.WHITE);
            canvas.drawArc(rf, 90, 41, false, linePaint);
        }


    }


    /**
     * Stores the pattern and calls invalidate so onDraw runs again; values outside 0 to 3 are
     * accepted and leave both curves undrawn.
     */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }
}
