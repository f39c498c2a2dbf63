/*
 * Draws a two-line comparison: one segment for this week and one for last week, each from a dot at
 * its minimum on the left to a dot at its maximum on the right, with dashed guide lines, a solid
 * baseline and numeric labels. setNmuber stores the four numbers and invalidates; onDraw derives
 * every coordinate from them and the view size on each pass. Slopes are not proportional to the
 * values: a line's start height comes from the square root of the week's change relative to its
 * minimum, so a bigger change gives a steeper line.
 */
package com.fentedex.battery.sns.view;

import unnamed.BatteryUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fentedex.battery.R;

public class LineWeekChangeView extends View {
	
	private Paint linePaint; // 线的大小和颜色
	private Paint lastWeekPaint; // 上周的线的大小和颜色
	private Paint gridPaint; // 盒子内网格线的虚线
	private Paint axisPaint; // 数值文字
	private Paint baselinePaint; // 底部基准线
	private Paint outerFillPaint; // 评分点最外圈的颜色
	private Paint innerFillPaint; // 评分点内圈的颜色
	private Paint lastWeekOuterFillPaint; // 上周评分点最外圈的颜色
	private Paint lastWeekInnerFillPaint; // 上周评分点内圈的颜色

	private RectF innerRect = new RectF(); // 中心画圆位置
	private RectF outerRect = new RectF(); // 中心画圆位置

	private Context context;

	private float density;

	/**
	 * columnUnit, chartHeight, bottomPadding and both dot radii are dp, multiplied by density
	 * wherever used. chartHeight is the empty band above the highest possible point; bottomPadding
	 * is the gap under the baseline.
	 */
	private int columnUnit = 16; // dp的值
	private int chartHeight = 24;
	private int bottomPadding = 2; // dp
	private int outerDotRadius = 6; // 外圈圆半径，dp
	private int innerDotRadius = 3; // 内圈圆半径，dp

	private int state = 0;

	/**
	 * Starting numbers drawn until setNmuber replaces them.
	 */
	private float lastWeekMin = 6822;
	private float lastWeekMax = 8200;
	private float thisWeekMin = 47760;
	private float thisWeekMax = 57406;

	/**
	 * This week's line, dots and labels use primaryColor, last week's use secondaryColor. The two
	 * fill colours repeat those hues with a translucent alpha for the dot halos: outerFillColor
	 * goes with this week, innerFillColor with last week.
	 */
	private int primaryColor = 0xff00dde3; // 得分线
	private int outerFillColor = 0x6400dde3;
	private int secondaryColor = 0xfff0963c;
	private int innerFillColor = 0x64f0963c;

	public LineWeekChangeView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public LineWeekChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	private void initPaints() {
		// density is pixels per dp, cached once and used by every size below.
		density = BatteryUtils.dpToPx(context, 1.0f);
		lastWeekPaint = new Paint();
		lastWeekPaint.setStyle(Paint.Style.STROKE);
		lastWeekPaint.setStrokeWidth(density * 2.5f);

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(density * 2.5f);

		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(context.getResources().getColor(R.color.text_black3));
		gridPaint.setStrokeWidth(density * 1.0f);
		// Dash intervals are raw pixels, not dp: 15 on, 15 off, 15 on, 20 off, starting 1 px into
		// the pattern.
		DashPathEffect effect = new DashPathEffect(new float[] { 15, 15, 15, 20 }, 1);
		gridPaint.setPathEffect(effect);

		axisPaint = new Paint();
		axisPaint.setStyle(Paint.Style.STROKE);

		baselinePaint = new Paint();
		baselinePaint.setStyle(Paint.Style.STROKE);
		baselinePaint.setColor(context.getResources().getColor(R.color.text_black3));

		outerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerFillPaint.setStyle(Paint.Style.FILL);

		innerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerFillPaint.setStyle(Paint.Style.FILL);

		lastWeekOuterFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lastWeekOuterFillPaint.setStyle(Paint.Style.FILL);

		lastWeekInnerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lastWeekInnerFillPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Colours are applied on every draw, so changing the colour fields takes effect at the
		// next invalidate without rebuilding the paints.
		lastWeekPaint.setColor(secondaryColor);
		linePaint.setColor(primaryColor);
		lastWeekInnerFillPaint.setColor(secondaryColor);
		lastWeekOuterFillPaint.setColor(this.innerFillColor);
		innerFillPaint.setColor(primaryColor);
		outerFillPaint.setColor(this.outerFillColor);

		int width, height;

		width = this.getWidth();
		height = this.getHeight();
		// vSpace is the horizontal distance between the left and right dot columns, which sit two
		// columnUnits in from each side. Example: width 400 px at density 2 gives vSpace 400 - 128
		// = 272, dots at x 64 and 336, and guides from 32 to 368.
		float vSpace = width - columnUnit * 4 * density;
		// hSpace is the vertical room between the top band and the bottom padding; halfChartHeight
		// is its middle.
		float hSpace = height - (this.bottomPadding + this.chartHeight) * density;
		canvas.drawColor(Color.TRANSPARENT);
		float halfChartHeight = hSpace / 2;
		float halfLastMinDelta, halfLastMaxDelta, halfThisMinDelta, halfThisMaxDelta;
		// Each delta is the square root of the week's change relative to its minimum; last week's
		// is 0 when both ends are equal. The Max deltas are fixed at 1 and only add 1 to each
		// divisor. Example with the starting numbers: last week (8200 - 6822) / 6822 ≈ 0.202, root
		// ≈ 0.449.
		halfLastMinDelta = lastWeekMax == lastWeekMin ? 0 : (float) Math.sqrt(Math.abs((lastWeekMax - lastWeekMin) / lastWeekMin)); 
		halfLastMaxDelta = 1;
		halfThisMinDelta = (float) Math.sqrt(Math.abs((thisWeekMax - thisWeekMin) / thisWeekMin));
		halfThisMaxDelta = 1;
		float lastWeekTotalM, lastWeekTotalX, thisWeekTotalM, thisWeekTotalX;
		// Which line sits higher depends only on whether last week rose; this week's line still
		// rises when this week's max exceeds its min. y grows downward, so chartHeight * density
		// is the top edge.
		if (lastWeekMax > lastWeekMin) {
			// Rising last week ends at mid-height and starts halfChartHeight - halfChartHeight /
			// (1 + delta) below it; this week ends at the top edge and starts hSpace - hSpace / (1
			// + delta) below. Example, hSpace 200 and delta 0.449 for both: last week runs from
			// top + 131 to top + 100, this week from top + 62 to the top. A delta of 0 makes
			// either line flat.
			lastWeekTotalX = halfChartHeight + chartHeight * density;
			lastWeekTotalM = hSpace - halfChartHeight / (halfLastMinDelta + halfLastMaxDelta) + chartHeight * density;
			thisWeekTotalX = chartHeight * density;
			thisWeekTotalM = hSpace - hSpace / (halfThisMinDelta + halfThisMaxDelta) + chartHeight * density;
		} else {
			// Falling or flat last week starts at mid-height and ends at or below it. This week's
			// ends swap when its max does not exceed its min, so its line then descends from the
			// top edge.
			lastWeekTotalM = halfChartHeight + chartHeight * density;
			lastWeekTotalX = hSpace - halfChartHeight / (halfLastMinDelta + halfLastMaxDelta) + chartHeight * density;
			thisWeekTotalM = thisWeekMax > thisWeekMin ? hSpace - hSpace / (halfThisMinDelta + halfThisMaxDelta) + chartHeight * density : chartHeight * density;
			thisWeekTotalX = thisWeekMax > thisWeekMin ? chartHeight * density : hSpace - hSpace / (halfThisMinDelta + halfThisMaxDelta) + chartHeight * density;
		}

		Log.d("kgLine", "lastWeekTotalY: " + thisWeekTotalM);

		linePaint.setAntiAlias(true);
		lastWeekPaint.setAntiAlias(true);
		gridPaint.setAntiAlias(true);
		axisPaint.setAntiAlias(true);

		Path axisXPath = new Path();
		Path axisPath = new Path();
		Path axisLeftPath = new Path();
		Path axisRightPath = new Path();
		// With all four numbers zero, each end point takes its start point so both lines draw
		// flat.
		if (lastWeekMax == 0 && lastWeekMin == 0 && thisWeekMax == 0 && thisWeekMin == 0) { // 数值全为零
			lastWeekTotalX = lastWeekTotalM;
			thisWeekTotalX = thisWeekTotalM;
		}

		// Dashed horizontal guides run at each week's starting height; the vertical guides drop
		// from this week's two dots to the baseline.
		axisXPath.moveTo((float) columnUnit * density, thisWeekTotalM);
		axisXPath.lineTo((float) columnUnit * density * 3 + vSpace, thisWeekTotalM);

		axisPath.moveTo((float) columnUnit * density, lastWeekTotalM);
		axisPath.lineTo((float) columnUnit * density * 3 + vSpace, lastWeekTotalM);

		axisLeftPath.moveTo((float) columnUnit * 2 * density, thisWeekTotalM);
		axisLeftPath.lineTo((float) columnUnit * 2 * density, height - this.bottomPadding * density);

		axisRightPath.moveTo((float) columnUnit * density * 2 + vSpace, thisWeekTotalX);
		axisRightPath.lineTo((float) (columnUnit * density * 2) + vSpace, height - this.bottomPadding * density);

		canvas.drawPath(axisXPath, gridPaint);
		canvas.drawPath(axisPath, gridPaint);

		canvas.drawPath(axisLeftPath, gridPaint);
		canvas.drawPath(axisRightPath, gridPaint);

		canvas.drawLine(columnUnit * 2 * density, thisWeekTotalM, columnUnit * density * 2 + vSpace, thisWeekTotalX, linePaint);

		outerRect.set(columnUnit * 2 * density - density * this.outerDotRadius, thisWeekTotalM - density
				* this.outerDotRadius, columnUnit * 2 * density + density * this.outerDotRadius, thisWeekTotalM + density
				* this.outerDotRadius);
		innerRect.set(columnUnit * 2 * density - density * this.innerDotRadius, thisWeekTotalM - density
				* this.innerDotRadius, columnUnit * 2 * density + density * this.innerDotRadius, thisWeekTotalM + density
				* this.innerDotRadius);
		canvas.drawArc(outerRect, 0, 360, true, outerFillPaint);
		canvas.drawArc(innerRect, 0, 360, true, innerFillPaint);

		outerRect.set(columnUnit * density * 2 + vSpace - density * this.outerDotRadius, thisWeekTotalX - density
				* this.outerDotRadius, columnUnit * density * 2 + vSpace + density * this.outerDotRadius, thisWeekTotalX
				+ density * this.outerDotRadius);
		innerRect.set(columnUnit * density * 2 + vSpace - density * this.innerDotRadius, thisWeekTotalX - density
				* this.innerDotRadius, columnUnit * density * 2 + vSpace + density * this.innerDotRadius, thisWeekTotalX
				+ density * this.innerDotRadius);
		canvas.drawArc(outerRect, 0, 360, true, outerFillPaint);
		canvas.drawArc(innerRect, 0, 360, true, innerFillPaint);

		canvas.drawLine(columnUnit * 2 * density, lastWeekTotalM, columnUnit * density * 2 + vSpace, lastWeekTotalX,
				lastWeekPaint);

		// For last week innerRect holds the larger halo radius and outerRect the smaller core, the
		// reverse of this week's dots; the paints are swapped to match, so both weeks get a
		// translucent halo under a solid core.
		innerRect.set(columnUnit * 2 * density - density * this.outerDotRadius, lastWeekTotalM - density
				* this.outerDotRadius, columnUnit * 2 * density + density * this.outerDotRadius, lastWeekTotalM + density
				* this.outerDotRadius);
		outerRect.set(columnUnit * 2 * density - density * this.innerDotRadius, lastWeekTotalM - density
				* this.innerDotRadius, columnUnit * 2 * density + density * this.innerDotRadius, lastWeekTotalM + density
				* this.innerDotRadius);
		canvas.drawArc(innerRect, 0, 360, true, lastWeekOuterFillPaint);
		canvas.drawArc(outerRect, 0, 360, true, lastWeekInnerFillPaint);

		innerRect.set(columnUnit * density * 2 + vSpace - density * this.outerDotRadius, lastWeekTotalX - density
				* this.outerDotRadius, columnUnit * density * 2 + vSpace + density * this.outerDotRadius, lastWeekTotalX
				+ density * this.outerDotRadius);
		outerRect.set(columnUnit * density * 2 + vSpace - density * this.innerDotRadius, lastWeekTotalX - density
				* this.innerDotRadius, columnUnit * density * 2 + vSpace + density * this.innerDotRadius, lastWeekTotalX
				+ density * this.innerDotRadius);
		canvas.drawArc(innerRect, 0, 360, true, lastWeekOuterFillPaint);
		canvas.drawArc(outerRect, 0, 360, true, lastWeekInnerFillPaint);

		// Solid baseline bottomPadding above the bottom edge, spanning the same width as the
		// dashed guides.
		canvas.drawLine((float) columnUnit * density * 1, (float) height - this.bottomPadding * density, (float) columnUnit
				* density * 3 + vSpace, (float) height - this.bottomPadding * density, baselinePaint);
		// Labels are 8 dp text drawn one outer radius above each dot, left labels shifted 14 dp
		// left and right ones 8 dp. A float prints with its decimal part, so 47760 shows as
		// 47760.0.
		axisPaint.setTextSize(BatteryUtils.dpToPx(context, 8.0f));
		axisPaint.setColor(primaryColor);
		canvas.drawText(thisWeekMin + "", (float) columnUnit * 2f * density - density * (this.outerDotRadius + 8),
				(thisWeekTotalM - density * this.outerDotRadius), axisPaint);
		canvas.drawText(thisWeekMax + "", (float) columnUnit * density * 2 + vSpace - 8 * density,
				(thisWeekTotalX - density * this.outerDotRadius), axisPaint);
		axisPaint.setColor(secondaryColor);
		canvas.drawText(lastWeekMin + "", (float) (columnUnit * 2) * density - density * (this.outerDotRadius + 8),
				(lastWeekTotalM - density * this.outerDotRadius), axisPaint);
		canvas.drawText(lastWeekMax + "", (float) columnUnit * density * 2 + vSpace - 8 * density,
				(lastWeekTotalX - density * this.outerDotRadius), axisPaint);
	}
	
	/**
	 * Replaces all four numbers together and schedules a redraw.
	 */
	public void setNmuber(float lastWeekMin, float lastWeekMax, float thisWeekMin, float thisWeekMax) {
		this.lastWeekMin = lastWeekMin;
		this.lastWeekMax = lastWeekMax;
		this.thisWeekMin = thisWeekMin;
		this.thisWeekMax = thisWeekMax;
		invalidate();
	}

}
