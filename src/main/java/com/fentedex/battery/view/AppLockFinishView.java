/*
 * Draws a padlock-style figure: a stroked upper half-circle with two downward legs, a filled
 * trapezoid body and a white centre dot, and can slide the arc and legs down and partway back. A
 * background thread changes animOffset and calls postInvalidate, and onDraw reads animOffset to
 * shift the arc. onSizeChanged builds the body path once the width is known. When the motion ends,
 * the registered listener, if any, is called from that thread.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BatteryUtils;

public class AppLockFinishView extends View {
	private Paint linePaint ;
	private Paint fillPaint ;
	private Paint circlePaint ;
	private Path handPath ;
	private RectF rect = new RectF() ;
	private int strokeWidth ;
	private int rightTickLength ;
	private int leftTickLength ;
	private int arcRadius ;
	private int circleRadius ;
	private int handHeight ;
	private int handWidth ;
	private int handBottomWidth ;
	private int maxOffset ;
	private int minOffset ;
	private int spacing ;
	private int centerY ;
	private int centerX ;
	int arcOffset ;
	/**
	 * Vertical shift in pixels added to the arc and legs. It is written by animThread and read by
	 * onDraw, and starts at 0.
	 */
	private int animOffset = 0 ;
	public interface AnimationFinishListener{
		
		public void onAimationEnd();
	}
	private AnimationFinishListener animationFinishListener ;
	Thread animThread = new Thread(new Runnable(){

		@Override
		public void run() {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while(true){
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The check comes before the step, so the value overshoots. With maxOffset at 22,
				// animOffset runs 0, 2, …, 22, becomes 24, and the next check breaks.
				if(animOffset > maxOffset){
					break ;
				}
				animOffset += 2 ;
				postInvalidate();
			}
			while(true){
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Same pattern going back: with minOffset at 18 the value goes 24, 22, 20, 18, 16
				// and stops at 16, so the arc rests below where it started.
				if(animOffset < minOffset){
					break ;
				}
				animOffset -= 2 ;
				postInvalidate();
			}
			// This runs on animThread, not the UI thread, so the listener must post any view work
			// itself.
			if(animationFinishListener!=null){
				animationFinishListener.onAimationEnd() ;
			}
		}
		
	}) ;
	public AppLockFinishView(Context context) {
		super(context);
		initPaints() ;	
	}
	
	public AppLockFinishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints() ;
	}
	public AppLockFinishView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints() ;
	}
	
	private void initPaints(){
		linePaint = new Paint() ;
		linePaint.setStyle(Style.STROKE);
		linePaint.setColor(0x456987);
		linePaint.setAntiAlias(true);
		strokeWidth = BatteryUtils.dpToPx(getContext(), 4) ;
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setAntiAlias(true);
		
		fillPaint = new Paint() ;
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(0xFF567A98);
		fillPaint.setAntiAlias(true);
		
		circlePaint = new Paint() ;
		circlePaint.setStyle(Style.FILL);
		circlePaint.setColor(0xFFFFFFFF);
		
		circleRadius = BatteryUtils.dpToPx(getContext(), 6) ;
		arcRadius = BatteryUtils.dpToPx(getContext(), 18) ;
		
		rightTickLength  = BatteryUtils.dpToPx(getContext(), 24) ;
		leftTickLength = BatteryUtils.dpToPx(getContext(), 14) ;
		maxOffset = BatteryUtils.dpToPx(getContext(), 8) ;
		
		handWidth = BatteryUtils.dpToPx(getContext(), 48) ;
		handBottomWidth= BatteryUtils.dpToPx(getContext(), 56) ;
		handHeight = BatteryUtils.dpToPx(getContext(), 48) ;
		
		maxOffset= BatteryUtils.dpToPx(getContext(), 22) ;
		minOffset = BatteryUtils.dpToPx(getContext(), 18) ;
		centerY = BatteryUtils.dpToPx(getContext(), 88) ;
		spacing = BatteryUtils.dpToPx(getContext(), 18) ;
		arcOffset = BatteryUtils.dpToPx(getContext(), 48) ;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(centerX - arcRadius, centerY - arcOffset - arcRadius + animOffset,
				centerX + arcRadius, centerY - arcOffset + arcRadius + animOffset) ;
		// A start angle of 180 with a sweep of 180 degrees traces only the top half of the circle,
		// from its left end to its right end.
		canvas.drawArc(rect, 180, 180, false, linePaint) ;
		// The legs start at the rect's vertical middle, where the half-circle ends. At offset 0
		// the right leg ends at centerY - 48 + 24 = centerY - 24 in the units given to dpToPx,
		// exactly the body's top edge. The shorter left leg stops 10 units higher.
		canvas.drawLine(rect.left, rect.bottom - rect.height()/2, 
				rect.left, rect.bottom - rect.height()/2 + leftTickLength, linePaint) ;
		canvas.drawLine(rect.right, rect.bottom - rect.height()/2, 
				rect.right, rect.bottom - rect.height()/2 + rightTickLength, linePaint) ;
		// handPath stays null until the first onSizeChanged, so a draw before layout shows only
		// the arc and the dot.
		if(handPath!=null){
			canvas.drawPath(handPath, fillPaint) ;
		}
		canvas.drawCircle(centerX, centerY, circleRadius, circlePaint) ;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w/2 ;
		handPath = new Path() ;
		rect.set(centerX - arcRadius, centerY - arcOffset - arcRadius, 
				centerX + arcRadius, centerY - arcOffset + arcRadius) ;
		// Trapezoid 48 units wide at the top, 56 at the bottom and 48 tall, centred on (centerX,
		// centerY). It depends on the width, so it is rebuilt on every size change.
		handPath.moveTo(centerX - handWidth/2, centerY - handHeight/2) ;
		handPath.lineTo(centerX - handBottomWidth/2, centerY + handHeight/2);
		handPath.lineTo(centerX + handBottomWidth/2, centerY + handHeight/2);
		handPath.lineTo(centerX + handWidth/2, centerY - handHeight/2);
		handPath.close();
	}

	public void setAnimationFinishListener(
			AnimationFinishListener animationFinishListener) {
		this.animationFinishListener = animationFinishListener;
	}


}
