/*
 * Fills the view's bounds with an oval, a circle when the view is square, in the theme's
 * badge_view_color or the progress_red color when the theme does not set it.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

public class BadgeView extends View {

    private Paint paint;
    private RectF rect;

    public BadgeView(Context context) {
        super(context);
        paint = new Paint();
        rect = new RectF();
        int defaultColor = context.getResources().getColor(R.color.progress_red);
        // Index 0 in getColor matches the attribute's position in this one-element array. The
        // TypedArray is recycled as soon as the color is read.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.badge_view_color});
        int color = a.getColor(0, defaultColor);
        a.recycle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);// 充满
    }

    public BadgeView( Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        rect = new RectF();
        int defaultColor = context.getResources().getColor(R.color.progress_red);
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.badge_view_color});
        int color = a.getColor(0, defaultColor);
        a.recycle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);// 充满
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        rect.set(0, 0, w, h);
        // A 360-degree sweep with useCenter true fills the whole oval. The rectangle is rebuilt
        // from the current size on every draw, so a size change needs no extra handling.
        canvas.drawArc(rect, 0, 360, true, paint);

    }

}
