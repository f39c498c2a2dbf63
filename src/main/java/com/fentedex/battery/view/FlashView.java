/*
 * Fills the whole view with a diagonal white streak that fades to transparent on both sides, using
 * size and paint fields inherited from BaseView.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

public class FlashView extends BaseView {
    public FlashView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
	// The axis runs at 45 degrees across a horizontally centred square of side measuredHeight,
	// with five evenly spaced colours, so white peaks at the centre: 200x100 gives axis
	// (50,0)-(150,100), peak (100,50).
	LinearGradient linearGradient = new LinearGradient(measuredWidth / 2f
		- measuredHeight / 2f, 0, (measuredWidth / 2f + measuredHeight / 2f), measuredHeight,
		new int[] { 0x00ffffff, 0x00ffffff, 0xffffffff, 0x00ffffff,
			0x00ffffff }, null, Shader.TileMode.REPEAT);
	paint.setShader(linearGradient);
	canvas.drawRect(new RectF(0, 0, measuredWidth, measuredHeight), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	paint.setStrokeWidth(measuredWidth / 10f);
    }

}
