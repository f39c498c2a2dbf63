/*
 * Fills its whole bounds with an anti-aliased progress_green oval, a circle when the view is
 * square; both constructors set up the same fill paint.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

public class CalendarOvalView extends View {
	private RectF bounds;
	private Paint paint;

	public CalendarOvalView(Context context) {
		super(context);
		this.paint = new Paint();
		this.bounds = new RectF();
		this.paint.setColor(context.getResources().getColor(R.color.progress_green));
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
	}

	public CalendarOvalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint = new Paint();
		this.bounds = new RectF();
		this.paint.setColor(context.getResources().getColor(R.color.progress_green));
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The bounds object is reused on each draw and reset to the current size; a full 360
		// degree arc with its centre included paints a filled ellipse.
		this.bounds.set(0.0F, 0.0F, width, height);
		canvas.drawArc(this.bounds, 0.0F, 360.0F, true, this.paint);
	}
}
