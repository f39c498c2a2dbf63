/*
 * Draws a horizontal progress bar: a background rectangle in divide_model_color, then a filled
 * part progress / maxProgress of the width. The fill is a gradient from transparent to opaque in
 * the colour given by progressColors. maxProgress and progress start from the CircleProgressBar
 * styleable attributes.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;


public class JunkProgressBar extends View {

	private int maxProgress = 100;
	private int progress = 0;
	private int totalProgress = 0;
	private boolean progressEnded = false;
	/**
	 * Red, green and blue components (0–255) fed to Color.argb; both gradient ends use them and
	 * differ only in alpha.
	 */
	private int[] progressColors = { 60, 130, 230 };
	private int spareColor1 = 0x3C82DC;
	private int spareColor2 = 0xFF3C82DC;
	private int spareColor3 = 0x0F9B5A;
	private int spareColor4 = 0xFF0F9B5A;
	private int spareColor5 = 0xFA913C;
	private int spareColor6 = 0xFFFA913C;
	private int spareColor7 = 0xD23C46;
	private int spareColor8 = 0xFFD23C46;

	private int gradientStart = 0;
	private int gradientEnd = 0;

	public JunkProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressEnded = false;

		// Attributes are read by position in the styleable: index 0 is the maximum (default 100)
		// and index 1 the starting progress (default 0).
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		maxProgress = a.getInt(0, 100);
		progress = a.getInt(1, 0);
		a.recycle();
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public int getProgress() {
		return progress;
	}

	public int[] getProgressColor() {
		return progressColors;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		RectF bgRectF = new RectF(0, 0, w, h);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.divide_model_color));
		canvas.drawRect(bgRectF, paint);

		gradientStart = Color.argb(0, progressColors[0], progressColors[1], progressColors[2]);
		gradientEnd = Color.argb(255, progressColors[0], progressColors[1], progressColors[2]);
		// The gradient runs from (0, 0) to (fill width, h), so it slants across the filled part.
		LinearGradient shader = new LinearGradient(0, 0, progress * w / maxProgress, h, gradientStart, gradientEnd, Shader.TileMode.MIRROR);
		Paint p = new Paint();
		p.setShader(shader);
		// For example, progress 40 with maxProgress 100 and w = 500 fills 500 * 40 / 100 = 200 px.
		RectF rectF = new RectF(0, 0, w * progress / maxProgress, h);
		canvas.drawRect(rectF, p);
	}

	/**
	 * No redraw is requested here; the new maximum is used on the next draw.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * A value above maxProgress is ignored and the old progress stays; any value up to the
	 * maximum, negative ones included, is stored and redrawn.
	 */
	public void setProgress(int progress) {
		progressEnded = false;
		if (progress <= maxProgress) {
			this.progress = progress;
			invalidate();
		}
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show on the next redraw.
	 */
	public void setProgressColor(int[] progressColors) {
		this.progressColors = progressColors;
		invalidate();
	}

	public void setProgressEnd() {
		progressEnded = true;
		invalidate();
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
	}

}
