/*
 * Fills a white anti-aliased triangle that points left: its tip is at the middle of the left edge
 * and its base is the full right edge, sized from the view's current width and height.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class HeadLeftTriangle extends View {
	private Paint paint = null;
	private Path path = null;

	public HeadLeftTriangle(Context context) {
		super(context);
		initPaint();
	}

	public HeadLeftTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public HeadLeftTriangle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		path = new Path();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		// The single Path is reused, so it is cleared on each draw to stop earlier outlines from
		// piling up.
		path.reset();
		path.moveTo(0, h / 2);
		path.lineTo(w, 0);
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, paint);

	}

}
