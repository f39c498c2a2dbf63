/*
 * A simpler guide: it inflates the step-two layout, widens the dot grid to 22 units and redraws
 * the guide line on each hand move. startAnima and stopAnime start and stop the hand thread
 * directly, with no delay and no screen changes.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fentedex.battery.R;

public class AppLockGuide2 extends FrameLayout{
	private View rootView ;
	private AppLockGuideView guideView;
	private AppLockHand2View handView ;
	public AppLockGuide2(Context context) {
		super(context);
		initPaints() ;	
	}
	public AppLockGuide2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints() ;
	}
	public AppLockGuide2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints() ;
	}
	
	private void initPaints(){
		LayoutInflater.from(getContext()).inflate(R.layout.app_lock_step2_guide, this, true) ;
		rootView = this ;
		handView = (AppLockHand2View) findViewById(R.id.v_finger) ;
		guideView = (AppLockGuideView) findViewById(R.id.algv) ;
		// Called before any draw, so the grid uses the wider spacing from the first frame.
		guideView.setPiontDistance() ;
		handView.setHandMoveListener(new AppLockHand2View.HandMoveListener() {
			
			@Override
			public void onHandMove(int dx, int dy) {
				guideView.setLinePaint(dx, dy) ;
			}
		}) ;
	}
	public void startAnima() {
		handView.startAnimaThread() ;
	}
	public void stopAnime(){
		handView.stopAnimaThread() ;
	}
}
