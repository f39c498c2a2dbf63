/*
 * Draws a finger icon and repeats a tap-and-drag motion on one background thread. The large icon
 * shows for 300 ms, then the smaller "pressed" icon appears and the position moves right and then
 * down by 3 px every 10 ms. After a pause the large icon returns and the position resets. The
 * thread writes currentX, currentY and useSmallHand and calls postInvalidate, so onDraw on the UI
 * thread paints whatever those fields hold at that moment. The thread also reports each step's
 * offset to a HandMoveListener, and it runs only after startAnimaThread is called.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.battery.R;

import unnamed.BatteryUtils;

public class AppLockHand2View extends View {

    private Paint bitmapPaint = new Paint();
    private Bitmap bigHandBitmap;
    private Paint fillPaint;
    private Bitmap smallHandBitmap;
    private boolean useSmallHand = true;
    private Bitmap fingerBitmap;
    private int currentX;
    private int currentY;
    private int unusedMargin;
    private int unusedOffset;

    /**
     * A Thread can be started only once and a second start throws, so this flag keeps repeat calls
     * to startAnimaThread from starting it again.
     */
    private boolean animationStarted = false;
    private int startX;
    private int startY;
    private int startYOffset;
    private int endX;
    private int endY;
    private HandMoveListener moveListener;
    /**
     * Read only at the top of each cycle and ignored by the inner movement loops, so a stop
     * request takes effect once the current cycle has finished.
     */
    private boolean stopRequested = false;

    Thread animThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Also set in startAnimaThread before start(), so a second call cannot start the
            // thread again.
            animationStarted = true;

            while (!stopRequested) {

                useSmallHand = false;

                postInvalidate();

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                useSmallHand = true;

                postInvalidate();

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Moves right 3 px per 10 ms, and the listener sees the value before clamping. If
                // dpToPx gave startX 8 and endX 52, then after 15 steps currentX is 53 and the
                // listener gets 45. currentX is then clamped to 52 and the loop ends without
                // another redraw.
                while (true) {
                    try {
                        Thread.sleep(10);
                        currentX += 3;

                        if (moveListener != null) {
                            moveListener.onHandMove(currentX - startX, 0);
                        }

                        if (currentX < endX) {
                            postInvalidate();
                        } else {
                            currentX = endX;
                            break;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt skips only this step, because sleep clears the interrupt
                        // flag when it throws. Interrupting the thread therefore does not end the
                        // animation; only stopRequested does.
                        e.printStackTrace();
                    }
                }

                // Same stepping downward with currentX held at endX. The listener's second value
                // is measured from startYOffset, which comes from the same 4 dp as startY.
                while (true) {
                    try {
                        Thread.sleep(10);
                        currentY += 3;

                        if (moveListener != null) {
                            moveListener.onHandMove(currentX - startX, currentY - startYOffset);
                        }

                        if (currentY < endY) {
                            postInvalidate();
                        } else {
                            currentY = endY;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                        continue;
                    }
                }

                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                useSmallHand = false;
                postInvalidate();

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                currentY = startY;
                currentX = startX;
            }
        }
    });

    public AppLockHand2View(Context context) {
        super(context);
        initDimens();
    }

    public AppLockHand2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public AppLockHand2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimens();
    }

    private void initDimens() {

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x88FFFFFF);

        fingerBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_finger);
        // Dividing dpToPx(24) by 136 scales a source 136 px wide to dpToPx(24) px. The small icon
        // uses 22 dp the same way.
        bigHandBitmap = getBitmapAfterNarrow(fingerBitmap, (float) BatteryUtils.dpToPx(getContext(), 24.0F) / 136);
        smallHandBitmap = getBitmapAfterNarrow(fingerBitmap, (float) BatteryUtils.dpToPx(getContext(), 22.0F) / 136);

        unusedMargin = BatteryUtils.dpToPx(getContext(), 8);
        startY = BatteryUtils.dpToPx(getContext(), 4);
        startX = BatteryUtils.dpToPx(getContext(), 8);
        startYOffset = BatteryUtils.dpToPx(getContext(), 4);
        endX = BatteryUtils.dpToPx(getContext(), 52);
        endY = BatteryUtils.dpToPx(getContext(), 48);
        unusedOffset = BatteryUtils.dpToPx(getContext(), 52);

        currentY = startY;
        currentX = startX;

    }

    /**
     * Returns bitmap scaled by sx on both axes, with filtering, or null when anything throws, such
     * as a null input or a failed allocation.
     */
    public static Bitmap getBitmapAfterNarrow(Bitmap bitmap, float sx) {
        Bitmap createBitmap;
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sx);
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();

            createBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        } catch (Throwable e) {

            return null;
        }
        return createBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(useSmallHand ? smallHandBitmap : bigHandBitmap, currentY, currentX, bitmapPaint);
    }

    /**
     * The listener is called on the animation thread, so any view updates inside it have to be
     * posted to the UI thread.
     */
    public void setHandMoveListener(HandMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void startAnimaThread() {
        if (!animationStarted) {
            animationStarted = true;
            animThread.start();
        }
    }

    /**
     * Only sets the flag. animationStarted stays true, so startAnimaThread will not start the
     * thread again afterwards.
     */
    public void stopAnimaThread() {
        stopRequested = true;
    }

    public interface HandMoveListener {
        public void onHandMove(int rightMove, int topMove);
    }

}
