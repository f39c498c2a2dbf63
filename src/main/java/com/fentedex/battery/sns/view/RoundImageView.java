/*
 * Shows its drawable clipped to a circle or a rounded rectangle. onDraw scales the drawable into
 * an offscreen bitmap, masks it with the shape bitmap from getBitmap using DST_IN, and keeps the
 * result behind a weak reference so later draws reuse it; invalidate discards both the cached
 * image and the mask so the next draw rebuilds them.
 */
package com.fentedex.battery.sns.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class RoundImageView extends ImageView {

	private Paint paint = new Paint();
	private int shapeType; // 1: rounded rectangle, otherwise circle
	private int cornerRadius;
	private Bitmap maskBitmap;

	/**
	 * Held weakly, so the collector may drop it; onDraw then rebuilds it.
	 */
	private WeakReference<Bitmap> cachedBitmap;
	/**
	 * DST_IN keeps the drawn image only where the mask is opaque, leaving everything outside the
	 * shape transparent.
	 */
	private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	protected RoundImageView() {
		super(null);
	}

	/**
	 * Builds the mask as an opaque shape on a transparent bitmap. The circle takes centre and
	 * radius from the width alone, relying on onMeasure to make the view square.
	 */
	public Bitmap getBitmap() {

		Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff000000;
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		if (shapeType == 1) {
			canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, paint);
		} else {
			canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, paint);
		}

		return output;
	}

	@Override
	public void invalidate() {
		cachedBitmap = null;
		if (maskBitmap != null) {
			// The mask depends on size and shape, so it is recycled here; onDraw recreates it when
			// it is null or recycled.
			maskBitmap.recycle();
			maskBitmap = null;
		}
		super.invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = cachedBitmap == null ? null : cachedBitmap.get();

		if (bitmap == null || bitmap.isRecycled()) {
			Drawable drawable = getDrawable();

			if (drawable != null) {
				int dwidth = drawable.getIntrinsicWidth();
				int dheight = drawable.getIntrinsicHeight();

				bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				Canvas drawCanvas = new Canvas(bitmap);

				final float scaleX, scaleY;
				float scale;
				// The rounded rectangle uses the larger scale so the drawable covers the view:
				// 100x100 in a 300x100 view scales by 3 to 300x300 and the overflow is cropped.
				// The circle fits the drawable's shorter side to the width.
				if (shapeType == 1) {
					scaleX = (float) getWidth() * 1.0f / (float) dwidth;
					scaleY = (float) getHeight() * 1.0f / (float) dheight;
					scale = Math.max(scaleX, scaleY);

				} else {
					scale = (float) getWidth() * 1.0f / (float) Math.min(dwidth, dheight);
				}

				// Bounds start at the top-left, so overflow is cut from the right and bottom
				// rather than centred.
				drawable.setBounds(0, 0, (int) (scale * dwidth), (int) (scale * dheight));
				drawable.draw(drawCanvas);

				if (maskBitmap == null || maskBitmap.isRecycled()) {

					maskBitmap = getBitmap();
				}

				// apply the shape mask
				paint.reset();
				paint.setFilterBitmap(false);
				paint.setXfermode(xfermode);
				drawCanvas.drawBitmap(maskBitmap, 0f, 0f, paint);
				paint.setXfermode(null);

				canvas.drawBitmap(bitmap, 0f, 0f, null);

				cachedBitmap = new WeakReference<Bitmap>(bitmap);

			}
		}

		if (bitmap != null) {
			paint.setXfermode(null);
			canvas.drawBitmap(bitmap, 0f, 0f, paint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Shape type 0 forces a square of the smaller measured side so the circle mask fits.
		if (shapeType == 0) {
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(size, size);
		}
	}

}
