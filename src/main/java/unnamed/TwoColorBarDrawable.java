/*
 * Fills its bounds with a background colour and draws a one-dp horizontal line centred vertically
 * across them, inset from the left and right edges. Colours and insets are fixed at construction.
 */
package unnamed;

import com.fentedex.battery.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public final class TwoColorBarDrawable extends Drawable {
  private float lineHeight;
  private Paint fgPaint = new Paint();
  private Paint bgPaint = new Paint();
  private float insetLeft;
  private float insetRight;

  public TwoColorBarDrawable(
      Context context, int foreground, int background, float insetLeft, float insetRight) {
    this.insetLeft = insetLeft;
    this.insetRight = insetRight;
    fgPaint.setColor(foreground);
    bgPaint.setColor(background);
    lineHeight = context.getResources().getDimension(R.dimen.one_dp);
  }

  @Override public void draw(Canvas canvas) {
    canvas.drawRect(
        getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, bgPaint);
    // Example: bounds 100 wide and 40 tall, insets 8 and 8, and a 2px one_dp dimension give a line
    // spanning x 8 to 92 and y 19 to 21.
    canvas.drawRect(
        getBounds().left + insetLeft,
        getBounds().centerY() - lineHeight / 2f,
        getBounds().right - insetRight,
        getBounds().centerY() + lineHeight / 2f,
        fgPaint);
  }

  @Override public void setAlpha(int alpha) {

  }

  @Override public void setColorFilter(ColorFilter colorFilter) {

  }

  @Override public int getOpacity() {
    // 0 is PixelFormat.UNKNOWN.
    return 0;
  }
}
