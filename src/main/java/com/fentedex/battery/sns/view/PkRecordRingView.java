/*
 * Draws a 1 dp outline circle in the theme's icon colour, centred in the view.
 */
package com.fentedex.battery.sns.view;

import unnamed.BatteryUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

public class PkRecordRingView extends View {
	Context context ; 
	private Paint ringPaint; 
	public PkRecordRingView(Context context) {
		super(context);
		this.context = context; 
		initPaint();
	}

	public PkRecordRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}
	private void initPaint() {
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setColor(BatteryUtils.getIntColor(getContext(),R.attr.icon_color));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(BatteryUtils.dpToPx(context,1));
		ringPaint.setAntiAlias(true);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The radius is half the width less 1 dp, so the stroke, which straddles the circle's
		// path, stays inside the left and right edges; the height plays no part in the radius.
		float r = getWidth()/2- BatteryUtils.dpToPx(context,1);
		canvas.drawCircle(width/2, height/2, r, ringPaint);
	}
	
	
}
