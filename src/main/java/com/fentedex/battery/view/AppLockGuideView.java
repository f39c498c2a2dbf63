/*
 * Draws a 3 by 3 grid of white dots around the view centre and, once setLinePaint has been called,
 * a stroked two-segment line starting at the top-left dot. Callers move the line's end with
 * setLinePaint, and setPiontDistance widens the grid.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BatteryUtils;

public class AppLockGuideView extends View {
	private Paint dotPaint ;
	private Paint ringPaint ;
	/**
	 * These are pixel defaults only; initPaints replaces the radius and spacing with 4 and 14
	 * units.
	 */
	private int dotRadius = 8 ;//px
	private int dotStrokeWidth ;
	private int dotSpacing = 40 ;//px
	private Path linePath ;
	int centerX ;
	int centerY ;
	public AppLockGuideView(Context context) {
		super(context);
		initPaints() ;	
	}
	public AppLockGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints() ;
	}
	public AppLockGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints() ;
	}
	
	private void initPaints(){
		dotStrokeWidth = BatteryUtils.dpToPx(getContext(), 1) ;
		ringPaint = new Paint() ;
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 2)) ;
		ringPaint.setColor(0xFFFFFFFF);
		dotPaint = new Paint() ;
		dotPaint.setStyle(Style.FILL);
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(0xFFFFFFFF);
		
		dotRadius =BatteryUtils.dpToPx(getContext(), 4) ;
		dotSpacing = BatteryUtils.dpToPx(getContext(), 14) ;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nine dots: the centre and its eight neighbours, each one dotSpacing away on each axis.
		canvas.drawCircle(centerX,centerY, dotRadius, dotPaint) ;
		canvas.drawCircle(centerX - dotSpacing,centerY, dotRadius, dotPaint) ;
		canvas.drawCircle(centerX - dotSpacing,centerY - dotSpacing, dotRadius, dotPaint) ;
		canvas.drawCircle(centerX,centerY - dotSpacing, dotRadius, dotPaint) ;
		canvas.drawCircle(centerX - dotSpacing,centerY + dotSpacing, dotRadius, dotPaint) ;
		canvas.drawCircle(centerX,centerY + dotSpacing, dotRadius, dotPaint) ;
		canvas.drawCircle(centerX + dotSpacing,centerY + dotSpacing, dotRadius, dotPaint) ;
		canvas.drawCircle(centerX + dotSpacing,centerY, dotRadius, dotPaint) ;
		canvas.drawCircle(centerX + dotSpacing,centerY - dotSpacing, dotRadius, dotPaint) ;
		if(linePath!=null){
			canvas.drawPath(linePath, ringPaint) ;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// centerX and centerY stay 0 until the first layout, so a path built earlier is placed
		// relative to (0, 0).
		centerX = w/2 ;
		centerY = h/2 ;
	}
	/**
	 * dx extends the line downward from the top-left dot, and dy then runs it to the right. With
	 * both equal to dotSpacing, the line goes down to the middle-left dot and across to the
	 * centre, and (0, 0) gives an empty line. postInvalidate lets this be called from any thread.
	 */
	public void setLinePaint(int dx, int dy) {
		linePath = new Path() ;
		linePath.moveTo(centerX - dotSpacing, centerY - dotSpacing) ;
		linePath.lineTo(centerX - dotSpacing, centerY - dotSpacing + dx) ;
		linePath.lineTo(centerX - dotSpacing + dy, centerY - dotSpacing + dx) ;
		postInvalidate() ;
	}
	public void setPiontDistance() {
		dotSpacing = BatteryUtils.dpToPx(getContext(), 22) ;
		invalidate() ;
	}
}
