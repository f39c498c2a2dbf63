/*
 * Shows a bitmap spinning inside a transparent, top-ordered SurfaceView, where fling, scroll and
 * press gestures change the spin speed. rotateSpeed is shared by the gesture callbacks, onDraw and
 * a RenderThread: the thread repeatedly locks the surface canvas and calls onDraw, which eases the
 * speed and adds it to the angle, but only while the speed is nonzero. startCircle (also run by
 * surfaceCreated) launches the thread and guarantees a minimum spin, stopCircle switches onDraw
 * into braking until the speed reaches zero, and surfaceDestroyed stops and joins the thread.
 */
package com.fentedex.battery.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.BatteryUtils;
import unnamed.LockShowUtils;
import unnamed.SharedPrefsProvider;

public class FingerGyroscopeView extends SurfaceView implements GestureDetector.OnGestureListener, SurfaceHolder.Callback {

    /**
     * Inset in pixels between the view edges and the square the bitmap is drawn into; init sets it
     * from 32dp.
     */
    private int           margin       = 0;
    private GestureDetector mDetector    = null;
    private Bitmap        mGyBmp       = null;
    private Rect          mSrcRect     = new Rect();
    private RectF         mDstRect     = new RectF();
    private Paint         mPaint       = new Paint();
    private Matrix        matrix       = new Matrix();
    /**
     * Degrees added to angle per frame; the sign gives the direction, and zero makes the render
     * thread skip drawing.
     */
    private float         rotateSpeed  = -3;
    /**
     * Per-frame easing while spinning: speeds beyond ±2 move 0.06 toward ±2 each frame.
     */
    private float         mStep        = 0.06f;
    /**
     * Per-frame braking after stopCircle, three times mStep, applied until the speed is within ±1.
     */
    private float         dStep        = 0.18f;
    private float         angle        = 0;
    /**
     * Speed change per fling, in degrees per frame.
     */
    final private int     flingV       = 6;
    /**
     * Frames drawn since the listener was last told the speed; reset when it passes 10.
     */
    private int           frameCount   = 0;
    private boolean       isDecelerate = false;
    private RectF         mBoundsRect  = new RectF();


    private SpeedChangeListener speedListener;
    // 曲线路径
    Path path = new Path();
    private int viewWidth;
    private int viewHeight;
    /**
     * Caps the render thread's attempts to load a bitmap from preferences at five.
     */
    private int loadImgCount = 0;

    public FingerGyroscopeView(Context context) {
        super(context);
        init();
    }

    public FingerGyroscopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }



    /**
     * Sets up gesture handling, a transparent surface drawn above other windows, and registers
     * this view for surface lifecycle callbacks that start and stop rendering.
     */
    private void init() {
        mDetector = new GestureDetector(getContext(), this);

        setZOrderOnTop(true);

        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);

        margin = BatteryUtils.dpToPx(getContext(), 32);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Called from RenderThread with a locked surface canvas, not by the normal view invalidation
     * path. Each frame clears to transparent, updates the speed and draws rotated. Braking
     * example: from 6, subtracting 0.18 per frame needs 28 frames to reach 0.96, and the next
     * frame sets 0 and reports 0 to the listener.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mGyBmp == null) {
            return;
        }

        if (canvas == null) {
            return;
        }
        // 颜色清空
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        if (isDecelerate) {
            if (rotateSpeed > 1) {
                rotateSpeed -= dStep;
            } else if (rotateSpeed < -1) {
                rotateSpeed += dStep;
            } else {
                rotateSpeed = 0;
                if (speedListener != null) {
                    speedListener.OnSpeedChange(0);
                }
            }
        } else {
            if (rotateSpeed > 2) {
                rotateSpeed -= mStep;
            } else if (rotateSpeed < -2) {
                rotateSpeed += mStep;
            }
        }

        // Java % keeps the sign, so angle stays within (-720, 720); the full-turn wraparound does
        // not change the drawn rotation.
        angle = (angle + rotateSpeed) % 720F;
        // Rotates about the view centre, which is also the centre of mDstRect, so the bitmap spins
        // in place.
        matrix.setRotate(angle, getWidth() / 2, getHeight() / 2);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(mGyBmp, mSrcRect, mDstRect, mPaint);
    }

    /**
     * Adds or subtracts flingV depending on which quadrant the fling started in, the signs of both
     * velocities and whether horizontal or vertical motion dominates. Repeated flings stack, for
     * example three same-direction flings from -3 give -21, and the total is clamped to ±180.
     */
    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {

        if (downEvent.getY() > getHeight() / 2) {
            if (downEvent.getX() > (getWidth() / 2)) {
                if (velocityX > 0) {
                    if (velocityY > 0) {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed -= flingV;
                        } else {
                            rotateSpeed += flingV;
                        }
                    } else {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed -= flingV;
                        } else {
                            rotateSpeed -= flingV;
                        }
                    }
                } else {
                    if (velocityY > 0) {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed += flingV;
                        } else {
                            rotateSpeed += flingV;
                        }
                    } else {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed += flingV;
                        } else {
                            rotateSpeed -= flingV;
                        }
                    }
                }

            } else {
                if (velocityX > 0) {
                    if (velocityY > 0) {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed -= flingV;
                        } else {
                            rotateSpeed -= flingV;
                        }
                    } else {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed -= flingV;
                        } else {
                            rotateSpeed += flingV;
                        }
                    }
                } else {
                    if (velocityY > 0) {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed += flingV;
                        } else {
                            rotateSpeed -= flingV;
                        }
                    } else {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed += flingV;
                        } else {
                            rotateSpeed += flingV;
                        }
                    }
                }
            }
        } else {
            if (downEvent.getX() > (getWidth() / 2)) {
                if (velocityX > 0) {
                    if (velocityY > 0) {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed += flingV;
                        } else {
                            rotateSpeed += flingV;
                        }
                    } else {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed -= flingV;
                        } else {
                            rotateSpeed += flingV;
                        }
                    }
                } else {
                    if (velocityY > 0) {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed -= flingV;
                        } else {
                            rotateSpeed += flingV;
                        }
                    } else {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed -= flingV;
                        } else {
                            rotateSpeed -= flingV;
                        }
                    }
                }

            } else {
                if (velocityX > 0) {
                    if (velocityY > 0) {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed += flingV;
                        } else {
                            rotateSpeed -= flingV;
                        }
                    } else {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed += flingV;
                        } else {
                            rotateSpeed += flingV;
                        }
                    }
                } else {
                    if (velocityY > 0) {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed -= flingV;
                        } else {
                            rotateSpeed -= flingV;
                        }
                    } else {
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            rotateSpeed -= flingV;
                        } else {
                            rotateSpeed += flingV;
                        }
                    }
                }
            }
        }


        if (rotateSpeed < -180) {
            rotateSpeed = -180;
        } else if (rotateSpeed > 180) {
            rotateSpeed = 180;
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {


    }

    /**
     * Scroll steps moving more than 18px horizontally are ignored and left unconsumed. When the
     * current spin is within ±18, the speed is replaced by distanceX, the previous X minus the
     * current X, negated when the finger is now in the upper half. Both branches on the down point
     * give the same result, so only the current point's half matters.
     */
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        if (Math.abs(distanceX) >18) {
            return false;
        }

        if (Math.abs(rotateSpeed) <= 18) {
            if (downEvent.getY() > getHeight() / 2) {

                if ((currentEvent.getY() > getHeight() / 2)) {
                    rotateSpeed = distanceX;
                } else {
                    rotateSpeed = -distanceX;
                }
            } else {

                if ((currentEvent.getY() > getHeight() / 2)) {
                    rotateSpeed = distanceX;
                } else {
                    rotateSpeed = -distanceX;
                }
            }
        }

        return true;
    }


    @Override
    public void onShowPress(MotionEvent e) {
        rotateSpeed = 1;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    /**
     * Fits a square into the view with the margin on the short side, centred along the long side.
     * Example: w=1080, h=1920, margin=64 gives side 952, padding 484 and the rect (64, 484, 1016,
     * 1436).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // 横屏
        if (h < w) {
            int padding = (w - (h - margin * 2)) / 2;
            mDstRect.set(padding, margin, w - padding, h - margin);
        }
        // 竖屏
        else {
            int padding = (h - (w - margin * 2)) / 2;
            mDstRect.set(margin, padding, w - margin, h - padding);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops parent containers from taking over the gesture, and returning true keeps the
        // following events of the gesture coming here.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }
        return true;
    }

    private int bitmapHeight;

    private int bitmapWidth;

    /**
     * The source rect covers the whole bitmap so it is scaled into mDstRect. Setting the speed to
     * 0 stops drawing until a gesture or startCircle sets a nonzero speed. A null bitmap clears
     * the image and leaves the rect and speed unchanged.
     */
    public void setGyBmp(Bitmap bmp) {

        mGyBmp = bmp;
        if (bmp == null) {
            return;
        }
        bitmapHeight = bmp.getHeight();
        bitmapWidth = bmp.getWidth();
        mSrcRect.set(0, 0, bitmapWidth, bitmapHeight);
        rotateSpeed = 0;
    }

    public void setRotationSpeedListener(SpeedChangeListener listener) {
        this.speedListener = listener;
    }

    /**
     * A new thread is created only when none exists or the last one was told to stop. The speed is
     * then pushed to at least magnitude 3, keeping its sign when the truncated value is positive.
     * Examples: 0 or 0.5 becomes -3, 2.5 becomes 3 and -2.9 becomes -3, while 5 is unchanged.
     */
    public void startCircle() {
        if (renderThread == null || !renderThread.getRunningState()) {
            renderThread = new RenderThread(
                    getHolder(),
                    this
            );
            renderThread.setRunning(true);
            renderThread.start();
        }

        if ((int) rotateSpeed <= 0 && (int) rotateSpeed > -3) {
            rotateSpeed = -3f;
        } else if ((int) rotateSpeed > 0 && (int) rotateSpeed < 3) {
            rotateSpeed = 3f;
        }

        isDecelerate = false;
    }

    /**
     * Only sets the flag; onDraw brakes the spin to zero over later frames, and the thread keeps
     * running.
     */
    public void stopCircle()
    {
        isDecelerate = true;

    }

    private SurfaceHolder holder;
    private RenderThread renderThread;

    public interface SpeedChangeListener

    {
        void OnSpeedChange(float s);
    }


    /**
     * Loops until setRunning(false), drawing a frame only while rotateSpeed is nonzero. Each frame
     * sleeps 1ms, locks the canvas and draws under the holder's lock.
     */
    final class RenderThread extends Thread {

        private volatile boolean running = true;
        private FingerGyroscopeView view;
        private SurfaceHolder holder;

        public RenderThread(SurfaceHolder holder, FingerGyroscopeView view) {
            this.view = view;
            this.holder = holder;
        }

        public final boolean getRunningState() {
            return running;
        }

        @Override
        @SuppressLint("WrongCall")
        public final void run() {
            while (running) {
                if (rotateSpeed != 0) {


                    Canvas canvas = null;

                    try {
                        Thread.sleep(1);
                        canvas = getHolder().lockCanvas();
                        synchronized (holder) {

                            // If no bitmap is set yet, loads one from the file path derived from
                            // the id stored in preferences, trying at most five times. A
                            // successful load resets the speed to zero, which pauses drawing.
                            if (mGyBmp == null && loadImgCount < 5) {
                                loadImgCount++;
                                int id = SharedPrefsProvider.getLocalStatShared(getContext())
                                        .getInt("charge_show_id_version_1", -100);
                                setGyBmp(BitmapFactory.decodeFile(LockShowUtils.getLocalFilePath(getContext(), id)));

                            }
                            view.onDraw(canvas);
                            frameCount++;
                            // frameCount reaches 11 before the reset, so the listener gets the
                            // current speed about once every 11 frames. Listener failures are
                            // caught so they do not end the frame.
                            if (frameCount > 10) {
                                if (speedListener != null) {
                                    try {
                                        speedListener.OnSpeedChange(rotateSpeed);
                                    } catch (Throwable e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                frameCount = 0;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        // Posting in finally shows the frame even when drawing threw, and leaves
                        // the surface unlocked.
                        if (canvas != null) {
                            try {
                                holder.unlockCanvasAndPost(canvas);
                            } catch (IllegalStateException ise) {
                                ise.printStackTrace();
                            }
                        }


                    }

                }
            }
        }

        public final void setRunning(boolean running) {
            this.running = running;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCircle();
    }

    /**
     * Stops the loop and joins the thread before the surface goes away, retrying the join if
     * interrupted so this never returns while the thread may still lock the canvas.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderThread.setRunning(false);

        boolean flag = true;
        while (flag) {
            try {
                renderThread.join();
                flag = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
