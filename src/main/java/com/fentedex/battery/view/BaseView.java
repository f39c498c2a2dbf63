/*
 * Custom view base that, on construction, reads the display density and prepares one anti-aliased
 * white Paint, then caches its measured size as floats after each measure pass so subclasses can
 * draw from these shared fields.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class BaseView extends View {

	protected float density;
	protected float measuredHeight;
	protected float measuredWidth;
	protected Paint paint;

	public BaseView(Context context) {
		super(context);
		init(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor ends here, so density and paint are set before any draw; colour -1 is
	 * opaque white as an ARGB int.
	 */
	private void init(Context context) {

		DisplayMetrics metrics;
		metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		this.density = metrics.density;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setColor(-1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.measuredHeight = getMeasuredHeight();
		this.measuredWidth = getMeasuredWidth();
	}
}
