/*
 * Plots a list of OffsetPair points as a filled area chart over a fixed frame: five y marks, four
 * of them labelled 25 to 100 percent, and x labels 00:00 to 24:00 in four-hour steps. Point
 * coordinates are in data units, scaled so that xMax spans the padded width and yMax the padded
 * height, with y growing upward from the bottom padding. setPointList stores the points and
 * redraws. Nothing is drawn while the list is null or either maximum is zero.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.OffsetPair;

public class PowerGraph extends View {
	private Context context;

	private float viewWidth;
	private float viewHeight;
	private int gridColor;
	private int lineColor;
	private int labelColor;
	/**
	 * Data value at the right edge of the plot. Zero stops drawing.
	 */
	private float xMax;
	/**
	 * Data value at the top of the plot. Zero stops drawing.
	 */
	private float yMax;
	private float lineWidth;
	private ArrayList<OffsetPair> points;
	private int gradientStartColor, gradientEndColor;

	public PowerGraph(Context context) {
		super(context);
		this.context = context;
	}

	public PowerGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes are read only in this constructor and by index. Both maxima default to 0,
		// which leaves the graph blank unless they are set.
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.PowerGraph);
		this.gridColor = attributeArray.getColor(2, Color.argb(255, 0, 0, 0));
		this.lineColor = attributeArray.getColor(1, Color.argb(255, 0, 0, 0));
		this.labelColor = attributeArray.getColor(0, Color.argb(255, 0, 0, 0));
		this.lineWidth = attributeArray.getFloat(3, 4.0F);
		this.xMax = attributeArray.getFloat(4, 0.0F);
		this.yMax = attributeArray.getFloat(5, 0.0F);
		this.gradientStartColor = attributeArray.getColor(6, Color.argb(255, 0, 0, 0));
		this.gradientEndColor = attributeArray.getColor(7, Color.argb(255, 0, 0, 0));
		attributeArray.recycle();
	}

	public PowerGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Rounds by adding 0.5 before truncating. 10 dp at density 1.75 gives 17.5 + 0.5 = 18.
	 */
	public int dip2px(float dpValue) {
		float scale = this.context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5F);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.points == null) {
			return;
		}

		// The scale steps below divide by these maxima.
		if (this.xMax == 0.0F || this.yMax == 0.0F) {
			return;
		}

		this.viewWidth = getWidth();
		this.viewHeight = getHeight();

		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(this.lineColor);
		paint.setStrokeWidth(this.lineWidth);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		paint.setStrokeWidth(this.lineWidth);

		// The fill shades from gradientStartColor at the top of the view to gradientEndColor at
		// the bottom.
		paint.setShader(new LinearGradient(0, 0, 0, this.viewHeight, new int[] { gradientStartColor, gradientEndColor }, null,
				Shader.TileMode.MIRROR));


		Paint textPaint = new Paint();
		textPaint.setColor(Color.argb(130, 255, 255, 255));
		textPaint.setTextSize(dip2px(12.0F));
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);

		// The padded height is split into four steps for the percent marks. A view 200 px high
		// with 20 px padding at top and bottom gives 40 px per step.
		float heightStepSize = (float) ((viewHeight - getPaddingBottom() - getPaddingTop()) / 4.0);
		canvas.drawCircle(getPaddingLeft(), (viewHeight - getPaddingBottom()), 2, textPaint);
		canvas.drawCircle(getPaddingLeft(), (viewHeight - getPaddingBottom() - heightStepSize * 1), 2, textPaint);
		canvas.drawCircle(getPaddingLeft(), (viewHeight - getPaddingBottom() - heightStepSize * 4), 2, textPaint);
		canvas.drawCircle(getPaddingLeft(), (viewHeight - getPaddingBottom() - heightStepSize * 3), 2, textPaint);
		canvas.drawCircle(getPaddingLeft(), (viewHeight - getPaddingBottom() - heightStepSize * 2), 2, textPaint);
		// Each percent label is placed 10 px below its mark's y.
		canvas.drawText(context.getString(R.string.percent_s, 25), 10, viewHeight - getPaddingBottom() - heightStepSize * 1
				+ 10, textPaint);
		canvas.drawText(context.getString(R.string.percent_s, 50), 10, viewHeight - getPaddingBottom() - heightStepSize * 2
				+ 10, textPaint);
		canvas.drawText(context.getString(R.string.percent_s, 75), 10, viewHeight - getPaddingBottom() - heightStepSize * 3
				+ 10, textPaint);
		canvas.drawText(context.getString(R.string.percent_s, 100), 0, viewHeight - getPaddingBottom() - heightStepSize * 4
				+ 10, textPaint);

		// The padded width is split into six four-hour steps. Time labels start 15 dp left of
		// their mark and 16 px above the bottom edge.
		float widthStepSize = (float) ((viewWidth - getPaddingLeft() - getPaddingRight()) / 6.0);
		canvas.drawCircle(widthStepSize * 1 + getPaddingLeft(), (viewHeight - getPaddingBottom()), 2, textPaint);
		canvas.drawCircle(widthStepSize * 2 + getPaddingLeft(), (viewHeight - getPaddingBottom()), 2, textPaint);
		canvas.drawCircle(widthStepSize * 3 + getPaddingLeft(), (viewHeight - getPaddingBottom()), 2, textPaint);
		canvas.drawCircle(widthStepSize * 4 + getPaddingLeft(), (viewHeight - getPaddingBottom()), 2, textPaint);
		canvas.drawCircle(widthStepSize * 5 + getPaddingLeft(), (viewHeight - getPaddingBottom()), 2, textPaint);
		canvas.drawCircle(widthStepSize * 6 + getPaddingLeft(), (viewHeight - getPaddingBottom()), 2, textPaint);

		canvas.drawText("00:00", widthStepSize * 0 + getPaddingLeft() - dip2px(15.0F), viewHeight - 16, textPaint);
		canvas.drawText("04:00", widthStepSize * 1 + getPaddingLeft() - dip2px(15.0F), viewHeight - 16, textPaint);
		canvas.drawText("08:00", widthStepSize * 2 + getPaddingLeft() - dip2px(15.0F), viewHeight - 16, textPaint);
		canvas.drawText("12:00", widthStepSize * 3 + getPaddingLeft() - dip2px(15.0F), viewHeight - 16, textPaint);
		canvas.drawText("16:00", widthStepSize * 4 + getPaddingLeft() - dip2px(15.0F), viewHeight - 16, textPaint);
		canvas.drawText("20:00", widthStepSize * 5 + getPaddingLeft() - dip2px(15.0F), viewHeight - 16, textPaint);
		canvas.drawText("24:00", widthStepSize * 6 + getPaddingLeft() - dip2px(15.0F), viewHeight - 16, textPaint);

		Path path = new Path();

		// Pixels per data unit: with a padded width of 300 px and xMax 24, xStep is 12.5, so a
		// point at x 8 lands 100 px right of the left padding.
		float xStep = (viewWidth - getPaddingLeft() - getPaddingRight()) / xMax;
		float yStep = (viewHeight - getPaddingBottom() - getPaddingTop()) / yMax;
		// Walks consecutive pairs, so fewer than two points draw no path. The first pass starts on
		// the baseline under the first point and climbs to it, and each pass adds a line to the
		// next point.
		for (int i = 0; i <= points.size() - 2; i++) {
			float x1 = points.get(i).offsetX;
			float y1 = points.get(i).offsetY;
			float x2 = points.get(i + 1).offsetX;
			float y2 = points.get(i + 1).offsetY;
			if (i == 0) {
				path.moveTo(x1 * xStep + getPaddingLeft(), viewHeight - getPaddingBottom());
				// Data y is flipped: y equal to yMax sits at the top padding, and y 0 sits on the
				// baseline.
				path.lineTo(x1 * xStep + getPaddingLeft(), viewHeight - y1 * yStep - getPaddingBottom());
			}
			path.lineTo(x2 * xStep + getPaddingLeft(), viewHeight - y2 * yStep - getPaddingBottom());
			// Only on the last pair does the outline run down and back along the baseline under
			// the first point. Dots mark the first and last x on the baseline.
			if (i == this.points.size() - 2) {
				// Close the filled area down to the baseline.
				path.lineTo(x2 * xStep + getPaddingLeft(), viewHeight - getPaddingBottom());
				path.lineTo(points.get(0).offsetX * xStep + getPaddingLeft(), viewHeight - getPaddingBottom());

				canvas.drawCircle(x2 * xStep + getPaddingLeft(), (viewHeight - getPaddingBottom()), 2, textPaint);
				canvas.drawCircle(points.get(0).offsetX * xStep + getPaddingLeft(), (viewHeight - getPaddingBottom()), 2,
						textPaint);

			}

		}

		// FILL_AND_STROKE fills the enclosed area and also strokes its outline at lineWidth.
		canvas.drawPath(path, paint);
		path.close();
	}

	/**
	 * The list must be an ArrayList, since it is cast to one. It is kept by reference, so later
	 * edits show on the next draw.
	 */
	public void setPointList(List<OffsetPair> points) {
		this.points = (ArrayList<OffsetPair>) points;
		invalidate();
	}
}
