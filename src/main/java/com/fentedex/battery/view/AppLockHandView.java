/*
 * Loops a finger icon through a scripted three-step gesture on one background thread. The icon
 * rises from the start point and presses: it shrinks, then regrows while a translucent circle
 * shows. It then slides diagonally up-left, drags down and then right while reporting offsets, and
 * drops back before the position resets. The thread writes the shared position, icon and circle
 * fields and calls postInvalidate, and onDraw reads those fields on the UI thread.
 * HandAnimationListener callbacks mark the end of each step and report drag offsets, all from the
 * worker thread.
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

public class AppLockHandView extends View {

    private Paint bitmapPaint = new Paint();
    private Paint circlePaint = new Paint();
    /**
     * handBitmap is the fixed 24 dp icon. scaledBitmap is replaced by the thread during the press
     * and drawn while useSmallHand is true.
     */
    private Bitmap handBitmap;
    private Bitmap scaledBitmap;
    private boolean useSmallHand = true;
    private Bitmap fingerBitmap;
    private int currentX;
    private int currentY;

    private int startX;
    private int startY;
    private int initialX;

    private boolean showCircle = false;
    private int midX;
    private int midY;
    private int finalOffsetY;
    private int limitX;
    private int finalY;
    private HandAnimationListener moveListener;
    private int circleX;
    private int circleY;
    private int circleRadius;
    private int limitY;
    private int offsetY;
    /**
     * Slope of the diagonal slide: y drops by this much per pixel that x moves left, so that y
     * reaches finalOffsetY exactly when x reaches midX.
     */
    float scale;
    /**
     * Checked by the outer loop and by every movement loop. Once it turns false, the current pass
     * skips its remaining movement loops but still runs its fixed sleeps, icon resizing and step
     * callbacks once before the thread ends.
     */
    boolean running = true;
    /**
     * A single Thread object, so startAnimaThread starts it only once, and a second call does
     * nothing.
     */
    Thread animThread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (running) {

                useSmallHand = false;

                // Rise: y drops 3 px per 10 ms until it is no longer above midY, then snaps to
                // midY. The snapped position is not redrawn until the press begins.
                while (running)
                    try {
                        Thread.sleep(10);

                        if (currentY > midY)
                            currentY -= 3;
                        else {
                            currentY = midY;
                            break;
                        }
                        postInvalidate();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                try {
                    Thread.sleep(150);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                useSmallHand = true;
                // Press: the small icon steps down from 23 dp to 20 dp, one step every 30 ms. The
                // circle then shows while the icon grows back to 23 dp, and each step builds a new
                // bitmap from fingerBitmap.
                for (int i = 23; i >= 20; i--) {
                    scaledBitmap = getBitmapAfterNarrow(fingerBitmap, (float) BatteryUtils.dpToPx(getContext(), i) / 136);
                    postInvalidate();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                showCircle = true;
                for (int i = 21; i <= 23; i++) {
                    scaledBitmap = getBitmapAfterNarrow(fingerBitmap, (float) BatteryUtils.dpToPx(getContext(), i) / 136);
                    postInvalidate();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                showCircle = false;
                // Leaves scaledBitmap at 22 dp for the later drag, when useSmallHand is set again.
                scaledBitmap = getBitmapAfterNarrow(fingerBitmap, (float) BatteryUtils.dpToPx(getContext(), 22) / 136);
                useSmallHand = false;

                postInvalidate();

                try {
                    Thread.sleep(150);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (moveListener != null)
                    moveListener.onStep1End();
                // Diagonal slide: x drops 2 px per 10 ms and y follows the line through (initialX,
                // midY). If dpToPx returned dp values unchanged, scale is 30 / 36 ≈ 0.833, and at
                // x 62 y is 100 - (int)(2 × 0.833) = 99. After 18 steps x is 28, no longer above
                // midX, so the position snaps to (28, 70).
                while (running) {
                    try {
                        Thread.sleep(10);

                        currentX -= 2;
                        currentY = midY - (int) ((float) (initialX - currentX) * scale);

                        if (currentX > midX)
                            ;
                        else {
                            currentX = midX;
                            currentY = finalOffsetY;
                            break;
                        }
                        postInvalidate();
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                try {
                    Thread.sleep(150);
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

                // Drag down: y grows 3 px per 10 ms up to limitY. The listener's first argument is
                // the distance below finalOffsetY and its second stays 0.
                while (running) {
                    try {
                        Thread.sleep(10);
                        currentY += 3;

                        if (moveListener != null)
                            moveListener.onHandMove(currentY - finalOffsetY, 0);

                        if (currentY < limitY)
                            postInvalidate();
                        else {
                            currentY = limitY;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Drag right with y held at limitY. offsetY comes from the same 28 dp as midX,
                // where the slide left x, so the second argument is the distance moved right,
                // starting at 3.
                while (running) {
                    try {
                        Thread.sleep(10);
                        currentX += 3;

                        if (moveListener != null)
                            moveListener.onHandMove(currentY - finalOffsetY, currentX - offsetY);

                        if (currentX < limitX)
                            postInvalidate();
                        else {
                            currentX = limitX;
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
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (moveListener != null)
                    moveListener.onStep2End();

                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Drop: y falls to finalY, the same 152 dp as startY. Unlike the other loops, this
                // one redraws the clamped last position.
                while (running) {

                    try {
                        Thread.sleep(10);

                        currentY += 3;
                        if (currentY < finalY) {
                            postInvalidate();
                        } else {

                            currentY = finalY;
                            postInvalidate();
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                        continue;
                    }
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (moveListener != null)
                    moveListener.onStep3End();
                // initialX equals startX, so after this reset the next diagonal slide follows the
                // same line.
                currentX = startX;
                currentY = startY;
            }
        }
    });

    public AppLockHandView(Context context) {
        super(context);
        initDimens();
    }

    public AppLockHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public AppLockHandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimens();
    }

    /**
     * Run by each constructor. Every coordinate is a dpToPx pixel value, and scale is derived
     * after midY, finalOffsetY, initialX and midX because it depends on all four.
     */
    private void initDimens() {
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(0x88FFFFFF);

        fingerBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_finger);
        // Dividing by 136 scales a source 136 px wide to the given dp. scaledBitmap starts at 20
        // dp until the thread replaces it.
        handBitmap = getBitmapAfterNarrow(fingerBitmap, (float) BatteryUtils.dpToPx(getContext(), 24.0F) / 136);
        scaledBitmap = getBitmapAfterNarrow(fingerBitmap, (float) BatteryUtils.dpToPx(getContext(), 20.0F) / 136);
        circleRadius = BatteryUtils.dpToPx(getContext(), 8);

        startX = BatteryUtils.dpToPx(getContext(), 64);
        startY = BatteryUtils.dpToPx(getContext(), 152);
        initialX = startX;
        midY = BatteryUtils.dpToPx(getContext(), 100);
        midX = BatteryUtils.dpToPx(getContext(), 28);
        finalOffsetY = BatteryUtils.dpToPx(getContext(), 70);
        offsetY = BatteryUtils.dpToPx(getContext(), 28);
        limitY = BatteryUtils.dpToPx(getContext(), 98);
        limitX = BatteryUtils.dpToPx(getContext(), 58);
        circleLimitY = BatteryUtils.dpToPx(getContext(), 92);
        circleLimitX = BatteryUtils.dpToPx(getContext(), 58);
        finalY = BatteryUtils.dpToPx(getContext(), 152);

        scale = (float) (midY - finalOffsetY) / (initialX - midX);

        currentX = startX;
        currentY = startY;

        circleX = BatteryUtils.dpToPx(getContext(), 74);
        circleY = BatteryUtils.dpToPx(getContext(), 107);
    }

    /**
     * Returns bitmap scaled by sx on both axes with filtering, or null when anything throws;
     * onDraw skips drawing a null icon.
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
        if (useSmallHand) {
            if (scaledBitmap != null)
                canvas.drawBitmap(scaledBitmap, currentX, currentY, bitmapPaint);
        } else {
            if (handBitmap != null)
                canvas.drawBitmap(handBitmap, currentX, currentY, bitmapPaint);
        }

        if (showCircle) {
            canvas.drawCircle(circleX, circleY, circleRadius, circlePaint);
        }
    }

    private int circleLimitX;

    private int circleLimitY;

    public void setHandMoveListener(HandAnimationListener moveListener) {
        this.moveListener = moveListener;
    }

    public void startAnimaThread() {
        // Thread.start throws on a second call, so this check also keeps calls made after
        // stopAnimaThread has let the thread end from throwing.
        if (animThread.getState() == Thread.State.NEW) {
            animThread.start();
        }
    }

    public void stopAnimaThread() {
        running = false;
    }

    /**
     * onHandMove gets pixel offsets: rightMove is currentY minus finalOffsetY and topMove is
     * currentX minus offsetY.
     */
    public interface HandAnimationListener {
        public void onHandMove(int rightMove, int topMove);

        public void onStep1End();

        public void onStep2End();

        public void onStep3End();
    }

}
