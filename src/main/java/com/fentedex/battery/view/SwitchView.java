/*
 * setOpened stores the flag and invalidates the view; onDraw derives the track colour and thumb
 * side from that flag alone, resolving the colour resources on every draw.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

/**
 * An on/off switch: a rounded track with a round thumb, green with the thumb on the right when
 * opened, grey with the thumb on the left when closed. It changes state only through setOpened;
 * the screen that owns it listens for clicks and decides.
 */
public class SwitchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened = false;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 44 x 24 dp unless the layout says otherwise.
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; at density 1.5 the default is 66 x 36 px.
        setMeasuredDimension(resolveSize((int) (44 * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (24 * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the content height as corner radius gives fully round ends.
        float radius = height / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(getResources().getColor(opened ? R.color.enable_color : R.color.gray));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.battery_white));
        // The thumb centre sits one radius in from the track's end, so it fills the rounded cap;
        // 0.8 leaves a rim of 20% of the radius.
        float cx = opened ? track.right - radius : track.left + radius;
        canvas.drawCircle(cx, track.centerY(), radius * 0.8f, paint);
    }
}
