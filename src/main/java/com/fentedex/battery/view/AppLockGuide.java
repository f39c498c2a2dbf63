/*
 * Hosts an inflated guide layout and drives it from the hand view's callbacks. Finger moves redraw
 * the guide line, and the end of each step shows or hides screen2 and screen3 through a Handler.
 * startAnima asks the handler to start the hand thread after 1500 ms, while stopAnima stops it at
 * once. setIcons and setIcon fill the row of app icons and mirror the fourth one into screen2's
 * header.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentedex.battery.R;

import unnamed.BatteryUtils;

public class AppLockGuide extends FrameLayout{
	private View rootView ;
	private AppLockGuideView  guideView;
	private AppLockHandView handView ;
	private View screen1 ;
	private View screen2;
	private View screen3;
	public AppLockGuide(Context context) {
		super(context);
		initPaints() ;	
	}
	public AppLockGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints() ;
	}
	public AppLockGuide(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints() ;
	}
	
	private void initPaints(){
		LayoutInflater.from(getContext()).inflate(R.layout.app_lock_guide_layout, this, true) ;
		rootView = this ;
		handView = (AppLockHandView) findViewById(R.id.v_finger) ;
		guideView = (AppLockGuideView) findViewById(R.id.algv) ;
		screen1 = findViewById(R.id.screen1) ;
		screen2 = findViewById(R.id.screen2) ;
		screen3 = findViewById(R.id.screen3) ;
		// The handler field's initializer runs before this constructor body, so the callbacks
		// below always find it set.
		handView.setHandMoveListener(new AppLockHandView.HandAnimationListener() {
			
			@Override
			public void onStep3End() {
				// Step 3 hides both screens and resets the guide path to a zero-length line at the
				// top-left dot.
				handler.sendEmptyMessage(3) ;
				guideView.setLinePaint(0, 0);
			}
			
			@Override
			public void onStep2End() {
				handler.sendEmptyMessageDelayed(2, 200) ;
			}
			
			@Override
			public void onStep1End() {
				handler.sendEmptyMessage(1) ;
			}
			
			@Override
			public void onHandMove(int dx, int dy) {
				guideView.setLinePaint(dx, dy) ;
			}
		}) ;
	}
	/**
	 * Clears the backgrounds that setIcons set, so only the new image shows. A null drawable falls
	 * back to the platform's default app icon.
	 */
	public void setIcon(Drawable d){
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_app_icons) ;
		((ImageView) ll.getChildAt(3)).setBackground(null);
		((ImageView) screen2.findViewById(R.id.head_select_app)).setBackground(null);
		if(d!=null){
			((ImageView) ll.getChildAt(3)).setImageDrawable(d.mutate());
			((ImageView) screen2.findViewById(R.id.head_select_app)).setImageDrawable(d.mutate());
		}else{
			((ImageView) ll.getChildAt(3)).setImageResource(android.R.drawable.sym_def_app_icon);
			((ImageView) screen2.findViewById(R.id.head_select_app)).setImageResource(android.R.drawable.sym_def_app_icon);
		}
	}
	/**
	 * Needs at least four package names and four children in the row, otherwise an exception is
	 * thrown. Index 3 is the icon mirrored into screen2.
	 */
	public void setIcons(String[] pkgnames){
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_app_icons) ;
			for(int i = 0 ;i < 4 ;i++){
				ll.getChildAt(i).setBackground(BatteryUtils.getPackageIcon(getContext(), pkgnames[i]));
			}
			screen2.findViewById(R.id.head_select_app).setBackground(ll.getChildAt(3).getBackground());
			setVisibility(View.VISIBLE);
	}
	/**
	 * Built without a Looper argument, so messages run on the thread that created this view.
	 * Codes: 0 starts the hand thread, 1 shows screen2, 2 shows screen3, 3 hides both.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handView.startAnimaThread() ;
				break;
			case 1:
				screen2.setVisibility(View.VISIBLE) ;
				break ;
			case 2:
				screen3.setVisibility(View.VISIBLE);
				break ;
			case 3:
				screen2.setVisibility(View.INVISIBLE) ;
				screen3.setVisibility(View.INVISIBLE);
				break ;
			default:
				break;
			}
		};
	};
	public void startAnima() {
		handler.sendEmptyMessageDelayed(0, 1500) ;
	}
	public void stopAnima(){
		handView.stopAnimaThread() ;
	}
}
