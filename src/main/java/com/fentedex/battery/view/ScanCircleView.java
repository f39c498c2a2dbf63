/*
 * Animates a scanning indicator: a faint disc filling the shorter side, an inner disc that pulses
 * outward, a ring of 76 dp radius, and two opposite 60-degree arcs that sweep around that ring. A
 * single background thread advances the rotation and the pulse every 10 ms and posts redraws.
 * onSizeChanged supplies the geometry that onDraw needs, and the stopped flag ends the thread for
 * good.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BatteryUtils;

public class ScanCircleView extends View {
	private int viewDiameter;
	private int centerX;
	private int centerY;
	private int arcRadius;
	private int pulseRadius;
	private int minPulseRadius;
	private Paint outerFillPaint;
	private Paint innerFillPaint;
	private Paint ringPaint;
	private Paint arcPaint;
	private int shortSide;
	private int strokeWidth;

	private RectF arcBounds;

	private boolean stopped = false;
	private boolean running = false;
	/**
	 * Degrees clockwise from three o'clock, so 270 starts the arcs at the top.
	 */
	private int rotation = 270;

	public ScanCircleView(Context context) {
		super(context);
		init();
	}

	public ScanCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScanCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		strokeWidth = BatteryUtils.dpToPx(this.getContext(), 4);
		arcRadius = BatteryUtils.dpToPx(this.getContext(), 76);
		minPulseRadius = BatteryUtils.dpToPx(this.getContext(), 40); 
		
		
		outerFillPaint = new Paint();
		outerFillPaint.setStyle(Paint.Style.FILL);
		outerFillPaint.setColor(0x0dffffff);
		outerFillPaint.setAntiAlias(true);

		innerFillPaint = new Paint();
		innerFillPaint.setStyle(Paint.Style.FILL);
		innerFillPaint.setColor(0x1dffffff);
		innerFillPaint.setAntiAlias(true);

		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(0x33ffffff);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setAntiAlias(true);

		arcPaint = new Paint();
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(0xffffffff);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setAntiAlias(true);
	}

	Thread animThread = new Thread(new Runnable() {
		@Override
		public void run() {
			running = true;
			while (!stopped) {
				try {
					Thread.sleep(10);
					// One degree per 10 ms tick, about 3.6 s per full turn.
					rotation = (rotation + 1) % 360;
					pulseRadius++;
					// The pulse grows by 1 px per tick until it passes half the shorter side, then
					// restarts at 40 dp; only the first cycle starts from zero.
					if (pulseRadius > viewDiameter / 2) {
						pulseRadius = minPulseRadius;
					}
					postInvalidate();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			running = false;
		}
	});

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(centerX, centerY, viewDiameter / 2, outerFillPaint);
		canvas.drawCircle(centerX, centerY, pulseRadius, innerFillPaint);
		canvas.drawArc(arcBounds, 0, 360, false, ringPaint);
		// Each arc spans rotation minus 30 to plus 30 degrees; the second is offset by 180 degrees
		// so the pair stays diametrically opposite.
		canvas.drawArc(arcBounds, rotation - 30, 60, false, arcPaint);
		canvas.drawArc(arcBounds, rotation - 30 + 180, 60, false, arcPaint);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;

		arcBounds = new RectF();
		arcBounds.set(centerX - arcRadius, centerY - arcRadius, centerX
				+ arcRadius, centerY + arcRadius);
		// Keeps the smaller dimension; for example, 1080 x 600 gives 600 and an outer disc of
		// radius 300.
		if (w > h) {
			this.viewDiameter = h;
			shortSide = h;
		} else {
			this.viewDiameter = w;
			shortSide = w;
		}
	}

	public void startAnima() {
		if (running) {
			return;
		}
		// Once stopAnima has run, or the thread has already started, this does nothing, so the
		// view cannot be restarted.
		if (!stopped && animThread.getState() == Thread.State.NEW) {
			animThread.start();
		}
	}

	public void stopAnima() {
		stopped = true;
	}
}
