/*
 * Fills an oval spanning the whole view, in a colour read through BatteryUtils.getIntColor for the
 * attention_button_bg attribute.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

import unnamed.BatteryUtils;

public class SaveResultOvalView extends View{

	public SaveResultOvalView(Context context) {
		super(context);
		// paint is already non-null here because field initializers run before the constructor
		// body, even though the field is declared below.
		paint.setColor(BatteryUtils.getIntColor(context, R.attr.attention_button_bg));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}
	public SaveResultOvalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(BatteryUtils.getIntColor(context, R.attr.attention_button_bg));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}
	private Paint paint = new Paint();
	private RectF bounds = new RectF();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		bounds.set(0, 0, w, h);
		// A 360-degree sweep with useCenter true fills the ellipse inscribed in bounds, which is a
		// circle only when w equals h.
		canvas.drawArc(bounds, 0, 360, true, paint);
	}
}
