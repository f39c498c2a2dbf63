/*
 * Plays a one-shot green burst on a background thread. A filled disc grows from 48 dp to half the
 * view width, then turns into a ring whose inner edge widens until it vanishes. The worker thread
 * changes the radius and stroke fields that onDraw reads, and reports the end of each phase
 * through CircleChangeListener.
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

public class ScanCircleCenterView extends View{
	private Paint paint;
	private int centerX;
	private int centerY;
	private int circleRadius;
	private int maxRadius;
	
	private int strokeWidth;
	private int baseRadius;
	
	private RectF arcBounds;
	
	public interface CircleChangeListener{
		public void onCircleIsFull();
		public void onFinish();
	}
	private CircleChangeListener circleChangeListener;

	private Thread animThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			
			// Phase one grows the radius by 1 px every 10 ms; for example, going from 144 px to
			// 540 px takes about 4 s.
			while(circleRadius<maxRadius){
				try {
					Thread.sleep(10);
					circleRadius++;
					postInvalidate();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
				paint.setStyle(Paint.Style.STROKE);			
				// A stroke of maxRadius centred on maxRadius/2 covers 0 to maxRadius, so the
				// filled disc looks unchanged after the switch to STROKE.
				circleRadius =  maxRadius/2;
				strokeWidth = maxRadius;
				paint.setStrokeWidth(strokeWidth);
				
				// Both listener callbacks run on this worker thread, not on the UI thread.
				if(circleChangeListener!=null){
					circleChangeListener.onCircleIsFull();
				}
			
			
			while(true){
				try{
					Thread.sleep(10);
					// The stroke shrinks by 6 while the radius grows by 3, so the outer edge stays
					// at maxRadius and the inner edge moves out 6 px per tick; with maxRadius 300
					// the ring is gone after 50 ticks.
					strokeWidth -=6;
					circleRadius +=3;
					paint.setStrokeWidth(strokeWidth);
					postInvalidate();
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				if(strokeWidth<=0){
					break;
				}
			}
			
			if(circleChangeListener!=null){
				circleChangeListener.onFinish();
			}
		
		}
	});
	
	public ScanCircleCenterView(Context context) {
		super(context);
		init();
	}
	
	public ScanCircleCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ScanCircleCenterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.progress_green));
		baseRadius =  BatteryUtils.dpToPx(getContext(), 48);		
		circleRadius = baseRadius;		
		strokeWidth  = 0;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(centerX, centerY, circleRadius, paint);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		
		arcBounds = new RectF();
		arcBounds.set(centerX - baseRadius,
				centerY - baseRadius,
				centerX + baseRadius,
				centerY + baseRadius
				);
		
		// maxRadius stays 0 until the first layout, so starting earlier skips phase one and
		// finishes after one tick.
		maxRadius = (int)(w/2);
	}
	
	
	public void setCircleChangeListener(CircleChangeListener circleChangeListener) {
		this.circleChangeListener = circleChangeListener;
	}
	
	/**
	 * Can succeed only once per view, because a Thread cannot be started twice.
	 */
	public void startChange(){
		animThread.start();
	}
}
