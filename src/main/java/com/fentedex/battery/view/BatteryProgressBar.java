/*
 * Draws a flat horizontal progress bar: a background rectangle over the whole view, then a
 * left-aligned fill of width * progress / maxProgress, with both colours fetched through
 * BatteryUtils.getIntColor from theme attributes on each draw.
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

public class BatteryProgressBar extends View {

	private float maxProgress = 100.0f;
	private float progress = 50.0f;

	public BatteryProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar).recycle();
	}

	public float getMaxProgress() {
		return this.maxProgress;
	}

	public float getProgress() {
		return this.progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();

		RectF bounds = new RectF(0.0f, 0.0f, width, height);
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(BatteryUtils.getIntColor(getContext(), R.attr.card_background_bg));
		canvas.drawRect(bounds, backgroundPaint);
		Paint progressPaint = new Paint();
		progressPaint.setColor(BatteryUtils.getIntColor(getContext(), R.attr.attention_text_color));
		// With width 300, progress 40 and maxProgress 100 the fill covers 120 px.
		canvas.drawRect(new RectF(0.0f, 0.0f, width * this.progress / this.maxProgress, height), progressPaint);
	}

	public void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(float progress) {
		// Values above maxProgress are ignored; setMaxProgress does not redraw, so a new maximum
		// shows on the next draw.
		if (progress <= this.maxProgress) {
			this.progress = progress;
			invalidate();
		}
	}

}
