/*
 * Builds and runs a floating window added straight to the WindowManager. It shows a content view
 * for a set time and then slides it out of view. The Builder collects settings, and the private
 * constructor turns them into LayoutParams, optionally attaching a gesture detector whose taps and
 * flings close the window. show() adds the view and schedules hideRunnable. cancel() notifies the
 * listener, removes the view with or without a slide, drops the pending runnable and clears the
 * view, handler and window manager through recycle(). The cancelled flag makes each instance
 * single-use.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class TopNotification {
    public static final String TAG = "xc";

    private int yOffset;

    /**
     * Each setter returns the Builder so calls can chain. Ints left unset stay 0, which the
     * constructor reads as "use the default" for gravity and animation.
     */
    public static final class Builder {

        public Builder(Context context, int viewId) {
            this.context = context;
            this.viewId = viewId;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setAnimId(int animResId) {
            this.animResId = animResId;
            return this;
        }

        /**
         * Passed to postDelayed as milliseconds; if left at 0, the hide is posted to run as soon
         * as possible.
         */
        public Builder setShowTime(long showTime) {
            this.showTime = showTime;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setOnEventListener(OnEventListener listener) {
            this.eventListener = listener;
            return this;
        }

        public Builder enableGenericMotion(boolean enable) {
            this.genericMotionEnabled = enable;
            return this;
        }

        public TopNotification build() {
            return new TopNotification(this);
        }

        Context context;
        int viewId;
        int xOffset;
        int yOffset;
        long showTime;
        int gravity;
        int animResId;
        View contentView;
        boolean genericMotionEnabled;
        GestureDetector.OnGestureListener gestureListener;
        OnEventListener eventListener;
    }

    private TopNotification(Builder builder) {
        this.context = builder.context;
        this.viewId = builder.viewId;
        this.showDuration = builder.showTime;
        this.xOffset = builder.xOffset;
        this.yOffset = builder.yOffset;
        this.animResId = builder.animResId;
        this.gravity = builder.gravity;
        this.genericMotionEnabled = builder.genericMotionEnabled;
        this.gestureListener = builder.gestureListener;
        this.contentView = builder.contentView;
        this.eventListener = builder.eventListener;

        // Uses the application context when there is one and falls back to the given context
        // otherwise.
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) (appContext == null ? context : appContext)
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        if (animResId != 0) {
            layoutParams.windowAnimations = animResId;
        }

        // From API 26 onward, app windows use TYPE_APPLICATION_OVERLAY, which needs the
        // draw-over-other-apps permission. Older versions use TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // Not focusable, so key input keeps going to the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A gravity of 0 means top and horizontally centred.
        layoutParams.gravity = gravity == 0 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : gravity;
        layoutParams.x = xOffset;
        layoutParams.y = yOffset;
        // Gesture handling is attached only when enabled and a content view exists; with no
        // listener supplied, the SwipeGestureListener below is used.
        if (genericMotionEnabled && contentView != null) {
            if (gestureListener == null) {
                gestureListener = new SwipeGestureListener();
            }
            final GestureDetector detector = new GestureDetector(context, gestureListener);
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }
    }

    private Context context;
    private WindowManager windowManager;

    private long showDuration;
    private View contentView;
    private int viewId;
    private WindowManager.LayoutParams layoutParams;
    private Handler handler;
    private int xOffset;
    private int gravity;
    private int animResId;
    private boolean genericMotionEnabled;
    private OnEventListener eventListener;
    private boolean cancelled;
    private GestureDetector.OnGestureListener gestureListener;

    public View getContentView() {
        return contentView;
    }

    public int getId() {
        return viewId;
    }

    /**
     * Clears the references, so show() on this instance returns at once afterwards because
     * contentView is null.
     */
    public void recycle() {
        handler = null;
        windowManager = null;
        contentView = null;
    }

    public void show() {
        // A non-null handler means show() already succeeded, so a second call cannot add the same
        // view twice.
        if (contentView == null || handler != null) return;

        // onShow fires before addView, so the listener has been told even if adding the view
        // throws.
        if (eventListener != null) eventListener.onShow();
        try {
            windowManager.addView(contentView, layoutParams);
            // new Handler() binds to the calling thread's Looper, so show() must run on a thread
            // that has one.
            handler = new Handler();
            handler.postDelayed(hideRunnable, showDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The timed hide always takes the animated path.
            cancel(true);
        }
    };

    final class SwipeGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap cancels only when an event listener is set; otherwise it is ignored.
            if (eventListener != null) {
                cancel(true);
                eventListener.onTouch();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Horizontal flings slide the view off toward the fling direction by its own
                // width. Vertical flings count only when upward and slide it above its top edge.
                // Example: a fling from x=300 to x=100 animates X from its current value to -width
                // over 200 ms.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    ObjectAnimator animation;
                    if (e2.getX() > e1.getX()) {
                        animation = ObjectAnimator.ofFloat(contentView, "X", contentView.getX(), contentView.getWidth());
                        animation.setDuration(200);
                        animation.addListener(hideAnimatorListener);
                    } else {
                        animation = ObjectAnimator.ofFloat(contentView, "X", contentView.getX(), -contentView.getWidth());
                        animation.setDuration(200);
                        animation.addListener(hideAnimatorListener);
                    }
                    animation.start();
                } else if (e2.getY() < e1.getY()) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(contentView, "Y", contentView.getY(), -contentView.getHeight());
                    animation.setDuration(200);
                    animation.addListener(hideAnimatorListener);
                    animation.start();
                }
            } catch (Throwable ignored) {
            }
            return false;
        }
    }

    private Animator.AnimatorListener hideAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The view is already off screen, so cancel(false) removes it without a second
            // animation.
            if (contentView != null) contentView.setVisibility(View.GONE);
            cancel(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public void cancel(boolean animated) {
        // Only the first call acts. A fling ending in cancel(false) and the timed cancel(true) can
        // both arrive, and the later one returns here.
        if (cancelled) return;

        cancelled = true;
        try {
            if (eventListener != null) {
                eventListener.onHide();
            }
        } catch (Throwable ignored) {
        }
        try {
            if (animated) {
                if (contentView != null) {
                    // Y slides from 0 to minus the height over 200 ms; removal, callback removal
                    // and recycle all wait for the animation to end.
                    ObjectAnimator animation = ObjectAnimator.ofFloat(contentView, "Y", 0, -contentView.getHeight());
                    animation.setDuration(200);
                    animation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (contentView != null) contentView.setVisibility(View.GONE);
                            if (windowManager != null) windowManager.removeView(contentView);
                            // Dropping hideRunnable stops a timed cancel from still being queued
                            // after the view is gone.
                            if (handler != null) handler.removeCallbacks(hideRunnable);
                            recycle();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animation.start();
                }
            } else {
                // Immediate removal; this is the path taken after a fling animation has already
                // moved the view away.
                windowManager.removeView(contentView);
                handler.removeCallbacks(hideRunnable);
                recycle();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * onShow fires just before the view is added, and onHide at the start of the first cancel.
     * onTouch fires after a single tap has started an animated cancel.
     */
    public interface OnEventListener {
        void onShow();

        void onHide();

        void onTouch();
    }
}
