/*
 * Plots charge level over time as a filled area chart. setHealthChargeLine stores a list of
 * TimedValue and redraws. onDraw scales x by the time span between the first and last entries, and
 * y by count against a 0–100 range. It draws five axis dots, a white gradient area under the
 * curve, and percent labels at 100, 75, 50 and 25.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

import java.util.List;

import unnamed.BatteryUtils;
import unnamed.TimedValue;

public class HealthChargeLineView extends View {

	private Paint linePaint;
	private Paint fillPaint;
	private Paint textPaint;

	private List<TimedValue> chargeList;

	/**
	 * These paddings are in dp and are converted to pixels on each draw.
	 */
	private int leftPadding = 32;
	private int spacing = 6;
	private int verticalPadding = 16;
	private Context context;

	public HealthChargeLineView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public HealthChargeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	private void initPaints() {

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(BatteryUtils.dpToPx(context, 0.5f));
		linePaint.setColor(context.getResources().getColor(R.color.battery_green_dark));

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(BatteryUtils.dpToPx(context, 1.2f));
		fillPaint.setColor(context.getResources().getColor(R.color.battery_green));
		fillPaint.setAntiAlias(true);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(BatteryUtils.dpToPx(context, 12));
		textPaint.setStrokeWidth(BatteryUtils.dpToPx(context, 2.0f));
		textPaint.setColor(context.getResources().getColor(R.color.text_level0));
		Typeface.create("sans-serif-thin", Typeface.NORMAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (chargeList == null) {
			return;
		}

		// At least two points are needed, because the horizontal scale divides by the span between
		// the first and last timestamps.
		if (chargeList.size() < 2) {
			return;
		}

		float w = getWidth();
		float h = getHeight();

		float padding = BatteryUtils.dpToPx(context, leftPadding);
		float space_px = BatteryUtils.dpToPx(context, spacing);
		float vertical_px = BatteryUtils.dpToPx(context, verticalPadding);

		long minTime = chargeList.get(0).timestamp;

		// For example, w = 1080 and 32dp padding at density 3 (96 px) leave 888 px; a span of 3600
		// time units gives about 0.247 px per unit.
		float hScale = (w - padding * 2) / (float) (chargeList.get(chargeList.size() - 1).timestamp - minTime);
		// Maps count 0–100 onto the height between the top and bottom paddings. For example, h =
		// 600 and 48 px padding give 5.04 px per unit.
		float vScale = (h - vertical_px * 2) / (float) 100;

		// The plot is shifted right by spacing, so the last point lands at w - padding + spacing,
		// not at w - padding.
		float X = padding + space_px;
		// Screen y grows downward, so these dots, drawn top to bottom, mark levels 100, 75, 50, 25
		// and 0.
		canvas.drawCircle(X, vertical_px + 0 * vScale, 2f, textPaint);
		canvas.drawCircle(X, vertical_px + 25 * vScale, 2f, textPaint);
		canvas.drawCircle(X, vertical_px + 50 * vScale, 2f, textPaint);
		canvas.drawCircle(X, vertical_px + 75 * vScale, 2f, textPaint);
		canvas.drawCircle(X, vertical_px + 100 * vScale, 2f, textPaint);

		Path path = new Path();
		// The path starts on the baseline under the first point, climbs to it, follows every
		// point, then drops back to the baseline and closes, which outlines the area under the
		// curve. For example, count 50 with the numbers above gives y = 600 - 48 - 252 = 300.
		path.moveTo(X + (chargeList.get(0).timestamp - minTime) * hScale, h - vertical_px - 0 * vScale);
		path.lineTo(X + (chargeList.get(0).timestamp - minTime) * hScale, h - vertical_px - chargeList.get(0).count * vScale);

		for (int i = 1; i < chargeList.size(); i++)
			path.lineTo(X + (chargeList.get(i).timestamp - minTime) * hScale, h - vertical_px - chargeList.get(i).count * vScale);

		path.lineTo(X + (chargeList.get(chargeList.size() - 1).timestamp - minTime) * hScale, h - vertical_px - 0 * vScale);

		path.close();

		int[] colorfill = { 0xffffffff, 0x44ffffff };

		// The gradient runs from opaque white at the top to translucent white at the 0% level, and
		// is mirrored below that.
		LinearGradient mShader = new LinearGradient(0, 0, 0, vertical_px + 100 * vScale, colorfill, null, Shader.TileMode.MIRROR);
		fillPaint.setShader(mShader);

		canvas.drawPath(path, fillPaint);

		// Labels sit at one eighth of the left padding, with the baseline 5dp below their grid
		// level. No label is drawn for 0%.
		canvas.drawText(context.getResources().getString(R.string.percent_s, "75"), padding / 8f, vertical_px + 25 * vScale + BatteryUtils.dpToPx(context, 5), textPaint);
		canvas.drawText(context.getResources().getString(R.string.percent_s, "50"), padding / 8f, vertical_px + 50 * vScale + BatteryUtils.dpToPx(context, 5), textPaint);
		canvas.drawText(context.getResources().getString(R.string.percent_s, "25"), padding / 8f, vertical_px + 75 * vScale + BatteryUtils.dpToPx(context, 5), textPaint);
		canvas.drawText(context.getResources().getString(R.string.percent_s, "100"), padding / 8f, vertical_px + 0 * vScale + BatteryUtils.dpToPx(context, 5), textPaint);
	}

	public void setHealthChargeLine(List<TimedValue> chargeList) {
		this.chargeList = chargeList;
		this.invalidate();
	}
}
