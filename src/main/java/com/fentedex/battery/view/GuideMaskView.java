/*
 * Draws the dimmed overlay with a transparent hole and a finger icon for the "other" guide panel.
 * setGuideType picks the shape, and setBmp sets the position of the oval used by BatterySkin,
 * ChargeShow and AppLock. Each hole bitmap is made the same way: a white shape is drawn into an
 * empty full-size bitmap, then drawColor with SRC_OUT paints the mask colour only where the shape
 * is not.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;
import com.fentedex.battery.view.GuideMask.GuideType;

import unnamed.BatteryUtils;

public class GuideMaskView extends View {
	/**
	 * One paint serves every draw. Each builder sets its own stroke width before drawing, since
	 * the last builder leaves its width behind.
	 */
	Paint paint;

	Bitmap maskBitmap;

	private GuideType guideType = GuideType.NULL;
	private int maskTop;
	private int maskHeight;

	public GuideMaskView(Context context) {
		super(context);
		initPaint();
	}

	public GuideMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public GuideMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 56));

		// The finger icon is scaled by 38dp in pixels divided by 136; at density 3 that is 114 /
		// 136, about 0.84.
		maskBitmap = AppLockHandView.getBitmapAfterNarrow(BitmapFactory.decodeResource(getResources(), R.drawable.icon_finger), BatteryUtils.dpToPx(getContext(), 38.0f) / 136.0f);
	}

	/**
	 * Battery cooling reuses the memory-boost hole over the left half.
	 */
	private Bitmap getBatteryCoolingGuide() {
		Bitmap bmp = getMemoryBoostGuide();
		return bmp;
	}

	private Bitmap getChargeShowGuide() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bitmap);

		paint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 156));
		c.drawLine(BatteryUtils.dpToPx(getContext(), 14) - 28, BatteryUtils.dpToPx(getContext(), 362), getWidth() - BatteryUtils.dpToPx(getContext(), 14) + 28, BatteryUtils.dpToPx(getContext(), 362), paint);

		// SRC_OUT keeps the fill colour only where the bitmap was still empty, which leaves the
		// white band as a see-through hole.
		c.drawColor(0xb2000000, PorterDuff.Mode.SRC_OUT);
		return bitmap;
	}

	/**
	 * Right-half band 100dp thick centred at 334dp, from the middle of the view to 4dp short of
	 * the right edge.
	 */
	private Bitmap getCpuCoolingGuide() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bitmap);

		paint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 100));
		c.drawLine(getWidth() / 2, BatteryUtils.dpToPx(getContext(), 334), getWidth() - BatteryUtils.dpToPx(getContext(), 4), BatteryUtils.dpToPx(getContext(), 334), paint);

		c.drawColor(0xb2000000, PorterDuff.Mode.SRC_OUT);
		return bitmap;
	}

	/**
	 * Left-half band 100dp thick centred at 334dp, from 4dp to the middle of the view.
	 */
	private Bitmap getMemoryBoostGuide() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bitmap);

		paint.setStrokeWidth(BatteryUtils.dpToPx(getContext(), 100));
		c.drawLine(BatteryUtils.dpToPx(getContext(), 4), BatteryUtils.dpToPx(getContext(), 334), getWidth() / 2, BatteryUtils.dpToPx(getContext(), 334), paint);

		c.drawColor(0xb2000000, PorterDuff.Mode.SRC_OUT);
		return bitmap;
	}

	/**
	 * Returns null if maskTop or maskHeight is zero. Otherwise it draws a full-width ellipse from
	 * maskTop that is (maskHeight / 2) * 3 + 18 px tall, using integer halving. For example,
	 * maskTop = 300 and maskHeight = 101 give bottom = 300 + 150 + 18 = 468.
	 */
	private Bitmap getOtherTypeBmp() {
		if (maskTop * maskHeight == 0) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bitmap);
		paint.setStrokeWidth(1);
		RectF oval3 = new RectF();
		oval3.set(0, maskTop, getWidth(), maskTop + (maskHeight / 2) * 3 + 18);
		c.drawArc(oval3, 0, 360, true, paint);
		c.drawColor(0xb2000000, PorterDuff.Mode.SRC_OUT);
		return bitmap;
	}

	/**
	 * A new full-size bitmap is built on every draw. The finger goes at a quarter or three
	 * quarters of the width at 352dp, or at the oval's centre line. NULL, BatterySave and
	 * JunkClean draw nothing here.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (guideType == GuideType.BatteryCooling) {
			Bitmap bmp = getBatteryCoolingGuide();
			canvas.drawBitmap(bmp, 0, 0, paint);
			canvas.drawBitmap(maskBitmap, getWidth() / 4, BatteryUtils.dpToPx(getContext(), 352), paint);
		} else if (guideType == GuideType.MemoryBoost) {
			Bitmap bmp = getMemoryBoostGuide();
			canvas.drawBitmap(bmp, 0, 0, paint);
			canvas.drawBitmap(maskBitmap, getWidth() / 4, BatteryUtils.dpToPx(getContext(), 352), paint);
		} else if (guideType == GuideType.CpuCooling) {
			Bitmap bmp = getCpuCoolingGuide();
			canvas.drawBitmap(bmp, 0, 0, paint);
			canvas.drawBitmap(maskBitmap, getWidth() * 3 / 4, BatteryUtils.dpToPx(getContext(), 352), paint);
		} else if (guideType == GuideType.BatterySkin || guideType == GuideType.ChargeShow || guideType == GuideType.AppLock) {
			// Uses the same zero test as getOtherTypeBmp, so drawBitmap is never handed its null
			// result.
			if (maskHeight * maskTop != 0) {
				Bitmap bmp = getOtherTypeBmp();
				canvas.drawBitmap(bmp, 0, 0, paint);
				canvas.drawBitmap(maskBitmap, getWidth() / 2, maskTop + (maskHeight / 2), paint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Moves the hole 60dp above the given start. For example, start = 900 at density 3 gives
	 * maskTop = 720.
	 */
	public void setBmp(int start, int height) {
		maskTop = start - BatteryUtils.dpToPx(getContext(), 60);
		maskHeight = height;
		invalidate();
	}

	public void setGuideType(GuideType type) {
		guideType = type;
		invalidate();
	}
}
