/*
 * Shows a ring drawn by an inner child view over a FrameLayout container. The constructor reads
 * the display density and sizes everything in dp-scaled pixels. It prepares a white fill paint, a
 * 7 dp stroke paint and an inner fill paint, then adds one ShieldCircleView child. onMeasure
 * caches the container's width, and the child reads that width to center its circles horizontally.
 * The child draws only when both shaders are set and the visible flag is true.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class ShieldView extends FrameLayout {

    private Context context;
    private ShieldCircleView circleView;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint innerPaint;
    private float density;
    private Shader primaryShader;
    private Shader secondaryShader;

    private float circleSize;
    private float measuredWidth;
	private boolean visible = true;

    public ShieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Example: at density 2 this is 400 px, so the circles' vertical center is 200 px.
        circleSize = density*200;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density*7);

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);
        
        circleView = new ShieldCircleView(context,attrs);
        // FrameLayout gives this child MATCH_PARENT default params, so its coordinates line up
        // with the container's.
        addView(circleView);
        this.context=context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth=getMeasuredWidth();
    }

    final class ShieldCircleView extends View {

        public ShieldCircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (primaryShader != null && secondaryShader != null && visible) {
                // Example: at density 2 and a width of 720 px, both circles center at (360, 200);
                // the ring has radius 192 px with a 14 px stroke, and the inner fill has radius
                // 186 px. innerPaint has no color set, so it keeps Paint's default.
                canvas.drawCircle(measuredWidth/2, circleSize/2, density*96, strokePaint);
                canvas.drawCircle(measuredWidth/2, circleSize/2, density*93, innerPaint);
            }
        }
    }

	/**
	 * Only stores the flag; the change shows on the child's next draw.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
