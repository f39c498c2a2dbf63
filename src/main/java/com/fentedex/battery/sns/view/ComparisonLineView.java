/*
 * Custom view that draws a gradient-filled shape comparing two value ranges from a ComparisonData.
 * setComparisonLine stores the data and requests a redraw. onDraw scales each value between the
 * combined minimum and maximum onto the drawable height, using findMin and findMax. It reads
 * comparisonData without a check, so data must be set before the first draw.
 */
package com.fentedex.battery.sns.view;

import unnamed.BatteryUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fentedex.battery.sns.bean.ComparisonData;

public class ComparisonLineView extends View {

	private Paint axisPaint;
	private Paint gradientPaint;
	private Context context;
	/**
	 * Both vertical margins keep their default of 0, since nothing in this class assigns them.
	 */
	private float marginTop;
	private float marginBottom;

	private Paint fillPaint;

	public ComparisonLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * The larger of the two series maxima; it becomes the top of the vertical scale.
	 */
	public static float findMax(ComparisonData data) {
		float max = data.firstMax;
		if (max < data.secondMax) {
			max = data.secondMax;
		}
		return max;
	}

	/**
	 * The smaller of the two series minima; it becomes the bottom of the vertical scale.
	 */
	public static float findMin(ComparisonData data) {
		float min = data.firstMin;
		if (min > data.secondMin) {
			min = data.secondMin;
		}
		return min;
	}

	private ComparisonData comparisonData;

	@Override
	protected void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();

		// 32 dp in pixels serves as both the left and right inset, and Width is the span left
		// between them.
		final float marginLeft = 32 * BatteryUtils.dpToPx(context, 1);
		final float Width = width - 2 * marginLeft;

		final float Heigth = height - (marginBottom + marginTop);

		final float max = findMax(comparisonData);
		final float min = findMin(comparisonData);
		// A value v maps to y = height - marginBottom - (v - min) / delta * Heigth. For example,
		// with min 10, max 50 and Heigth 400, a value of 30 sits 200 px above the bottom margin.
		// Equal max and min make delta 0, and the float division then gives NaN or infinity.
		final float delta = max - min;
		Path path = new Path();
		Path linePath = new Path();
		
		/*
		 * 轴线
		 */
		axisPaint.setColor(0xff123654);
		axisPaint.setStyle(Style.STROKE);
		axisPaint.setStrokeWidth(2f);
		canvas.drawLine(0, 0, width, height, axisPaint);
		
		String str="-*-*-*-*-*-";

		Log.i("kgCompareLine", str);
		Log.i("kgCompareLine", "width:" + width);
		Log.i("kgCompareLine", "height:" + height);
		Log.i("kgCompareLine", "marginLeft:" + marginLeft);
		Log.i("kgCompareLine", "Width:" + Width);
		Log.i("kgCompareLine", "Heigth:" + Heigth);
		Log.i("kgCompareLine", "max:" + max);
		Log.i("kgCompareLine", "min:" + min);
		Log.i("kgCompareLine", "delta:" + delta);
		Log.i("kgCompareLine", "marginBottom:" + marginBottom);
		Log.i("kgCompareLine", "marginTop:" + marginTop);
		Log.i("kgCompareLine", "**********");

		linePath.moveTo(marginLeft, height - marginBottom);
		linePath.lineTo(
				marginLeft,
				(height - marginBottom - (((comparisonData.firstMin - min) / delta)
						* Heigth) - 200));
		linePath.lineTo(marginLeft + Width, (height - marginBottom - (((comparisonData.secondMin - min) / delta)
				* Heigth)));
		linePath.lineTo(marginLeft + Width, height - marginBottom);
		linePath.close();

		float mStartPoint = Heigth
				* ((comparisonData.firstMax - comparisonData.secondMax) / delta);
		int[] mColors = new int[] { 0x33ffffff, 0x11ffffff, 0x055fffff };//設置漸變方案。
		int[] mColors1 = new int[] { 0xAA00cd89, 0xAA676767, 0x0fffffff };//設置漸變方案。
		
		
		float[] positions = new float[] { 0.0f, 0.5f, 1.0f };//數組設置起始點位置。起始點分別為控制上、中、下的位置。
		Shader mShader = new LinearGradient((float) 100, (float) 200, 00.0f,
				mStartPoint, mColors, positions, Shader.TileMode.MIRROR);//x0,y0決定起始端點，x1,y1決定終止端點。
		// The gradient runs top to bottom over the first 200 px and mirrors beyond that, filling
		// the whole height.
		LinearGradient mShader1 = new LinearGradient(0, 0, 0, 200,
				mColors1, positions, Shader.TileMode.MIRROR);
		
		
		// Triangle from the second minimum on the right edge to the first minimum on the left
		// edge, then up to the second maximum on the right edge.
		path.moveTo(marginLeft + Width, (height - marginBottom - (((comparisonData.secondMin - min) / delta)
				* Heigth)));
		path.lineTo(marginLeft, (height - marginBottom - (((comparisonData.firstMin - min) / delta)
				* Heigth)));
		
		Log.i("kgCompareLine",	"positions:x- " +(marginLeft + Width ) + "y- " +  (height - marginBottom ) );
		path.lineTo(marginLeft + Width,
				(height - marginBottom - (((comparisonData.secondMax - min) / delta)
						* Heigth)));
		Log.i("kgCompareLine", "*-*-*-*-*-*" );
		path.close();

		
		
		fillPaint.setShader(mShader1);

		gradientPaint.setShader(mShader);


		// Only path is drawn, using fillPaint and the mShader1 gradient.
		canvas.drawPath(path, fillPaint);
		

	}

	/**
	 * invalidate schedules onDraw, which then uses the new data.
	 */
	public void setComparisonLine(ComparisonData comparisonData) {
		this.comparisonData = comparisonData;
		invalidate();
	}
}
