/*
 * Draws a horizontal battery bar that fills left to right, from skin bitmaps or as a bar coloured
 * by a threshold of 20, and animates a white shine across the filled part while charging.
 * startCharging sets the started flag and sends the first message to chargeHandler, whose messages
 * each invalidate the view; onDraw itself advances shineOffset, so every redraw while started,
 * including ones from setProgress, moves the shine. stopCharging only clears the flag, so the
 * chain ends after the next pending message.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;
import unnamed.BatteryUtils;

public class BatteryChargeProgressBar extends View {

	private boolean started = false;

	private Bitmap baseSkin;
	private float maxProgress = 100.0f;
	private Bitmap progressSkin;
	private float progress = 50.0f;
	private float shineOffset = 0.0f;
	private float stepWidth = 4.0f;

	private int warningColor = Color.rgb(230, 30, 35);
	private int normalColor = Color.rgb(50, 190, 30);

	public BatteryChargeProgressBar(Context context, AttributeSet attrs) {

		super(context, attrs);
		getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar).recycle();
		this.shineOffset = -BatteryUtils.dpToPx(getContext(), 32);
	}

	// redraws every 12 ms while charging so the shine keeps moving
	Handler chargeHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				BatteryChargeProgressBar.this.invalidate();
				if (started) {
					this.sendEmptyMessageDelayed(0, 12);
				}
				break;
			}
		}
	};

	public void clearSkin() {
		this.progressSkin = null;
		this.baseSkin = null;
	}

	public float getMaxProgress() {
		return this.maxProgress;
	}

	public float getProgress() {
		return this.progress;
	}

	public boolean isStarted() {
		return this.started;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Any exception while drawing is printed and the rest of the frame is skipped.
		try {
			super.onDraw(canvas);
			float width = getWidth();
			float height = getHeight();

			RectF bounds = new RectF(0.0f, 0.0f, width, height);
			Paint basePaint = new Paint();
			if (this.progressSkin != null) {
				Rect srcRect = new Rect(0, 0, this.baseSkin.getWidth(), this.baseSkin.getHeight());
				RectF dstRect = new RectF(0.0f, 0.0f, width, height);
				canvas.drawBitmap(this.baseSkin, srcRect, dstRect, basePaint);
			} else {
				basePaint.setColor(getResources().getColor(android.R.color.transparent));
				canvas.drawRoundRect(bounds, BatteryUtils.dpToPx(getContext(), 8), BatteryUtils.dpToPx(getContext(), 8), basePaint);
			}

			basePaint.setColor(getResources().getColor(android.R.color.transparent));
			canvas.drawRoundRect(bounds, BatteryUtils.dpToPx(getContext(), 8), BatteryUtils.dpToPx(getContext(), 8), basePaint);

			Paint progressPaint = new Paint();
			if (this.progressSkin != null) {
				// The skin is cut to the same fraction as the bar; a 400 px wide skin at progress
				// 25 of 100 supplies columns 0 to 100 for the first quarter of the width.
				Rect srcRect = new Rect(0, 0, (int) (this.progressSkin.getWidth() * this.progress / this.maxProgress), this.progressSkin.getHeight());
				RectF dstRect = new RectF(0.0f, 0.0f, this.progress * width / this.maxProgress, height);
				canvas.drawBitmap(this.progressSkin, srcRect, dstRect, progressPaint);
			} else {
				// The threshold compares raw progress with 20, not a share of maxProgress; 20 or
				// less uses warningColor.
				progressPaint.setColor(this.progress > 20.0f ? this.normalColor : this.warningColor);
				canvas.drawRect(new RectF(0.0f, 0.0f, this.progress * width / this.maxProgress, height), progressPaint);
			}

			// the shine only moves and shows while charging
			if (this.started) {
				// The band advances while its start lies left of the fill edge at progress * width
				// / maxProgress, and restarts 32 dp left of the view once it gets there.
				if (this.shineOffset < this.progress * width / this.maxProgress) {
					// Below 50 the step shrinks by one percent per point under 50: at progress 30
					// it is 4 * 0.8 = 3.2 px per frame, while at 50 or more it is the full 4 px.
					if (this.progress < 50.0f) {
						this.shineOffset = (float) (shineOffset + stepWidth * (1.0D - (50.0f - progress) * 0.01D));
					} else {
						this.shineOffset += stepWidth;
					}
				} else
					this.shineOffset = -BatteryUtils.dpToPx(getContext(), 32);

				float shineEnd = BatteryUtils.dpToPx(getContext(), 32) + this.shineOffset;
				// The band's end is capped at the fill edge so the shine never covers the empty
				// part.
				if (shineEnd >= this.progress * width / this.maxProgress)
					shineEnd = width * this.progress / this.maxProgress;

				int startColor = Color.argb(0, 255, 255, 255);
				int endColor = Color.argb(102, 255, 255, 255);
				LinearGradient gradient = new LinearGradient(this.shineOffset, height, shineEnd, height, startColor, endColor, Shader.TileMode.CLAMP);
				Paint shinePaint = new Paint();
				shinePaint.setShader(gradient);
				canvas.drawRect(new RectF(this.shineOffset, 0.0f, shineEnd, height), shinePaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
		invalidate();
	}

	public void setProgress(float progress) {
		if (progress <= this.maxProgress) {
			this.progress = progress;
			invalidate();
		}
	}

	public void setSkin(Bitmap progressSkin, Bitmap baseSkin) {
		this.progressSkin = progressSkin;
		this.baseSkin = baseSkin;
	}

	public void setWarningColor(int warningColor) {
		this.warningColor = warningColor;
		invalidate();
	}

	public void startCharging() {
		this.started = true;
		// Restarting at -16 dp rather than the -32 dp used on wrap puts the right half of the 32
		// dp band inside the view on the first frame.
		this.shineOffset = -BatteryUtils.dpToPx(getContext(), 16);
		this.chargeHandler.sendEmptyMessage(0);

	}

	public void stopCharging() {
		this.started = false;
	}

}
