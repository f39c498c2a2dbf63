/*
 * Draws a vertical battery gauge that fills from the bottom up, either from a pair of skin bitmaps
 * or, without them, as a transparent rounded base plus a solid normalColor bar. Progress and its
 * maximum are plain fields set by the setters; only setProgress and clearSkin request a redraw, so
 * setMaxProgress and setSkin show at the next redraw. A white gradient band is drawn last, from
 * shineOffset to at most the filled height.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;
import unnamed.BatteryUtils;

public class BatteryBigProgressBar extends View {

	private Bitmap baseSkin;
	private float maxProgress = 100.0f;
	private Bitmap progressSkin;
	private float progress = 50.0f;
	private float shineOffset = 0.0f;
	private float stepWidth = 4.0f;
	private int warningColor = Color.argb(255, 230, 30, 35);
	private int normalColor = Color.argb(255, 110, 210, 20);

	public BatteryBigProgressBar(Context context, AttributeSet attrs) {

		super(context, attrs);
		// The styled attributes are obtained and recycled at once; no value from them is read.
		getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar).recycle();
		// The shine starts 32 dp left of the view; this class never changes shineOffset
		// afterwards, so the band keeps this position.
		this.shineOffset = -BatteryUtils.dpToPx(getContext(), 32);
	}

	public float getMaxProgress() {
		return this.maxProgress;
	}

	public float getProgress() {
		return this.progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		RectF bounds = new RectF(0.0f, 0.0f, height, width);
		Paint basePaint = new Paint();
		if (this.progressSkin != null) {
			Rect srcRect = new Rect(0, 0, this.baseSkin.getWidth(), this.baseSkin.getHeight());
			RectF dstRect = new RectF(0.0f, 0.0f, width, height);
			canvas.drawBitmap(this.baseSkin, srcRect, dstRect, basePaint);

		} else {
			basePaint.setColor(getResources().getColor(android.R.color.transparent));
			canvas.drawRoundRect(bounds, BatteryUtils.dpToPx(getContext(), 8), BatteryUtils.dpToPx(getContext(), 8), basePaint);
		}

		Paint progressPaint = new Paint();
		if (this.progressSkin != null) {
			// The fill top is (100 - progress) * height / maxProgress; with maxProgress 100,
			// progress 30 and height 200 it is 140, so the bottom 60 px are filled, and the skin
			// bitmap is cut from that same row.
			Rect srcRect = new Rect(0, (int) ((100.0f - this.progress) * height / this.maxProgress), this.progressSkin.getWidth(), this.progressSkin.getHeight());
			RectF dstRect = new RectF(0.0f, (100.0f - this.progress) * height / this.maxProgress, width, height);
			canvas.drawBitmap(this.progressSkin, srcRect, dstRect, progressPaint);
		} else {
			progressPaint.setColor(this.normalColor);
			canvas.drawRect(new RectF(0.0f, (100.0f - this.progress) * height / this.maxProgress, width, height), progressPaint);
		}

		float shineEnd = BatteryUtils.dpToPx(getContext(), 32) + this.shineOffset;
		// The band ends 32 dp right of shineOffset but is capped at progress * height /
		// maxProgress.
		if (shineEnd >= this.progress * height / this.maxProgress)
			shineEnd = height * this.progress / this.maxProgress;
		int startColor = Color.argb(0, 255, 255, 255);
		int endColor = Color.argb(102, 255, 255, 255);
		LinearGradient gradient = new LinearGradient(this.shineOffset, width, shineEnd, width, startColor, endColor, Shader.TileMode.CLAMP);
		Paint shinePaint = new Paint();
		shinePaint.setShader(gradient);
		canvas.drawRect(new RectF(this.shineOffset, 0.0f, shineEnd, width), shinePaint);
	}

	public void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(float progress) {
		// Values above maxProgress are ignored and the old progress stays; no lower bound is
		// checked.
		if (progress <= this.maxProgress) {
			this.progress = progress;
			invalidate();
		}
	}

	public void setSkin(Bitmap progressSkin, Bitmap baseSkin) {
		this.progressSkin = progressSkin;
		this.baseSkin = baseSkin;
	}

	/** Back to the plain drawing, without skin bitmaps. */
	public void clearSkin() {
		this.progressSkin = null;
		this.baseSkin = null;
		invalidate();
	}

}
