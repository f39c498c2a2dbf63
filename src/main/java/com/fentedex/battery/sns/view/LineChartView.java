/*
 * Draws a line chart of daily usage values: each value becomes a haloed dot, consecutive dots are
 * joined by one path, and optional text labels mark values. setZheXian fills the shared values
 * list and triggers a redraw; onDraw then scales each value between the smallest nonzero value and
 * the largest into the height left after the top and bottom padding. The mode field, set to 2 by
 * the float overload of setZheXian, chooses between no labels, a label on every point, or Min/Max
 * labels plus a highlighted point whose index comes from setSelect.
 */
package com.fentedex.battery.sns.view;

import unnamed.BatteryUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fentedex.battery.R;
import com.fentedex.battery.sns.bean.DayUsageBean;
import com.fentedex.battery.sns.model.database.DailyAppUsageListBean;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {
	private Context context;
	/**
	 * Must stay below values.size(), since onDraw reads it in mode 2 without a bounds check; 6
	 * matches the seven values the float setZheXian produces.
	 */
	private int selectedIndex = 6;// 最后一个
	private List<DailyAppUsageListBean> dataList = new ArrayList<DailyAppUsageListBean>();
	private int dataCount = 0;
	/**
	 * Read as dp and multiplied by density at draw time, unlike paddingTop and paddingBottom,
	 * which init converts to pixels once.
	 */
	private float startOffset = 6;// 左侧起始处，dp单位
	private float paddingTop = 40;
	private float paddingBottom = 40;
	private float textSize = 12;// 文字大小，dp单位

	private Paint dotPaint;
	private Paint linePaint;
	private Paint textPaint;
	private Paint highlightPaint;

	/**
	 * Both radii are dp and are scaled by density when the dot rectangles are set.
	 */
	private float outerRadius = 6; // 外圈圆半径
	private float innerRadius = 3; // 内圈圆半径

	private RectF outerRect = new RectF();
	private RectF innerRect = new RectF();

	public LineChartView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Value the float overload of setZheXian pads the list with.
	 */
	private float baseValue = 0;
	private List<Float> values = new ArrayList<Float>();

	private int mode = 0; // 0 不显示文字，1不带max/min标识的， 2：带max/min标识的

	/**
	 * Called by both constructors; it converts the paddings in place, so it must run only once per
	 * instance or they are scaled twice.
	 */
	public void init() {
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(0xff7fffaa);
		dotPaint.setStrokeWidth(BatteryUtils.dpToPx(context, 1));

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(0xff7fffaa);
		linePaint.setStrokeWidth(BatteryUtils.dpToPx(context, 2));

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(BatteryUtils.getIntColor(getContext(), R.attr.attention_text_color));
		textPaint.setStrokeWidth(0.5f);
		textPaint.setTextSize(BatteryUtils.dpToPx(getContext(), textSize));

		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setColor(0x647fffaa);
		highlightPaint.setStyle(Paint.Style.FILL);

		Typeface font = Typeface.create("sans-serif-thin", Typeface.NORMAL);
		textPaint.setTypeface(font);

		paddingBottom = BatteryUtils.dpToPx(context, paddingBottom);
		paddingTop = BatteryUtils.dpToPx(context, paddingTop);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (values.size() > 0) {
			int width, height;
			float startX;
			float stepX;

			width = getWidth();
			height = getHeight();
			float density = BatteryUtils.dpToPx(context, 1);

			float ySpace = height - (this.paddingBottom + this.paddingTop);

			// max starts at 0, so when no value is positive maxIndex stays -1 and no Max label is
			// drawn.
			float max = 0;
			int maxIndex = -1;
			for (int i = 0; i < values.size(); i++) {
				float value = values.get(i);
				if (max < value) {
					max = value;
					maxIndex = i;
				}
			}
			// Zero values are treated as missing and skipped; if every value is zero, min is 0.
			float min = 999999;
			int miniIndex = -1;
			for (int i = 0; i < values.size(); i++) {
				float value = values.get(i);
				if (min > value && value != 0) {
					min = value;
					miniIndex = i;
				}
			}
			if (miniIndex == -1)
				min = 0;
			// Equal extremes would divide by zero below; forcing diff to 1 puts every point on the
			// bottom line instead. Example: values 2, 0, 5 give min 2, max 5, diff 3; the 0 is
			// drawn at min on the bottom edge and 5 lands exactly at paddingTop.
			float diff = max - min;
			if (diff == 0)
				diff = 1;
			Path path = new Path();

			// width / 14 is integer division. Example: width 700 px at density 2 gives startX 50 +
			// 12 = 62 and, for seven values, stepX (700 - 124) / 6 = 96, so the last point sits at
			// 638, mirroring the left margin.
			startX = (width / 14) + this.startOffset * density;
			stepX = (width - 2 * startX) / (float) (values.size() - 1);
			for (int i = 0; i < values.size(); i++) {
				float value = values.get(i);
				if (value == 0) {
					value = min;
				}
				float y = height - paddingBottom - ((value - min) / diff * ySpace);
				float x = startX + (i * stepX);

				outerRect.set(x - outerRadius * density, y - outerRadius * density, x + outerRadius * density, y + outerRadius * density);
				canvas.drawArc(outerRect, 0, 360, true, highlightPaint);

				innerRect.set(x - innerRadius * density, y - innerRadius * density, x + innerRadius * density, y + innerRadius * density);
				canvas.drawArc(innerRect, 0, 360, true, dotPaint);
				if (mode == 2) {
					// If one index is both min and max, only the Min label is drawn because that
					// check comes first.
					if (i == miniIndex) {
						canvas.drawText("Min", x - 10 * density, y + BatteryUtils.dpToPx(context, 20), textPaint);
						// The number is roughly centred by shifting left 7 dp per pair of
						// characters, with integer halving: "12.5" moves 14 dp.
						canvas.drawText(String.valueOf(value), x - (String.valueOf(value).length() / 2) * density * 7, y + BatteryUtils.dpToPx(context, 36), textPaint);
					} else if (i == maxIndex) {
						canvas.drawText("Max", x - 10 * density, y - BatteryUtils.dpToPx(context, 24), textPaint);
						canvas.drawText(String.valueOf(value), x - (String.valueOf(value).length() / 2) * density * 7, y - BatteryUtils.dpToPx(context, 8), textPaint);
					}
				} else if (mode == 1) {
					canvas.drawText(String.valueOf(value), x - BatteryUtils.dpToPx(context, 16), y - BatteryUtils.dpToPx(context, 8), textPaint);
				}
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, linePaint);

			// The selected point is redrawn on top in a second colour; the shared paints are set
			// back afterwards because later frames reuse them.
			if (mode == 2) {
				if (selectedIndex >= 0) {
					float value = values.get(selectedIndex);
					if (value == 0) {
						value = min;
					}
					highlightPaint.setColor(0x64dc143c);
					dotPaint.setColor(0xffdc143c);

					float x = (stepX * selectedIndex) + startX;
					float y = height - paddingBottom - ((value - min) / diff * ySpace);
					outerRect.set(x - outerRadius * density, y - outerRadius * density, x + outerRadius * density, y + outerRadius * density);
					innerRect.set(x - innerRadius * density, y - innerRadius * density, x + innerRadius * density, y + innerRadius * density);

					canvas.drawArc(outerRect, 0, 360, true, highlightPaint);
					canvas.drawArc(innerRect, 0, 360, true, dotPaint);

					highlightPaint.setColor(0x647fffaa);
					dotPaint.setColor(0xff7fffaa);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("zXian", "666" + "MotionEvent.ACTION_SCROLL");
		// Always returns true, so this view claims every touch sequence it receives; the switch
		// only logs scroll actions.
		switch (event.getAction()) {
		case MotionEvent.ACTION_SCROLL:
			Log.i("zXian", "MotionEvent.ACTION_SCROLL");
			break;
		}
		return true;
	}

	/**
	 * Does not redraw; the new index shows at the next invalidate.
	 */
	public void setSelect(int i) {
		selectedIndex = i;
	}

	/**
	 * Takes the last six entries, newest first; unparsable entries become 0, and the list is
	 * padded with lastWeekAverageTime up to seven values, including when dublist has fewer than
	 * six entries.
	 */
	public void setZheXian(float lastWeekAverageTime, List<DayUsageBean> dublist) {
		this.baseValue = lastWeekAverageTime;
		dataCount = dublist.size();
		values.clear();
		// The second condition stops after six entries: with 10 entries i runs from 9 down to 4,
		// then one padding value brings the list to seven.
		for (int i = dublist.size() - 1; i >= 0 && dublist.size() - 1 - i <= 5; i--) {
			try {
				float t = Float.valueOf(dublist.get(i).value);
				values.add(t);
			} catch (Exception e) {
				e.printStackTrace();
				values.add(0f);
			}
		}
		while (values.size() < 7) {
			values.add(baseValue);
		}

		// Mode 2 enables the Min/Max labels and the selected-point highlight.
		mode = 2;
		invalidate();
	}

	/**
	 * Takes values newest first, up to seven, with no padding and no parse catch, so dub must hold
	 * at least seven parseable entries; mode keeps whatever it was.
	 */
	public void setZheXian(int totalCleanMemory, List<DayUsageBean> dub) {
		dataCount = dub.size();
		values.clear();
		for (int i = dub.size() - 1; dub.size() - 1 - i <= 6; i--) {
			values.add(Float.valueOf(dub.get(i).value));
		}
		invalidate();
	}

}
