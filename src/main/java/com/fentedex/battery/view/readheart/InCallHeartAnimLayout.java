/*
 * While running, adds a new ImageView of the chosen drawable at the bottom every 600 ms, at a
 * random left margin, and animates it upward to full transparency over 3 s before removing it. A
 * Handler repeats the emitter Runnable. The running flag together with removeCallbacks stops that
 * loop, and stopAnim also clears images still in flight.
 */
package com.fentedex.battery.view.readheart;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Charge shows 20 to 23: the chosen picture (heart, kiss, rose, flower) floats up from the bottom
 * again and again, fading out, while the animation runs.
 */
public class InCallHeartAnimLayout extends RelativeLayout {
    /**
     * new Handler() binds to the looper of the thread that builds the view, so emitting happens on
     * that thread.
     */
    private final Handler handler = new Handler();
    private final Random random = new Random();
    private int drawableId;
    private boolean running = false;

    private final Runnable emitter = new Runnable() {
        @Override
        public void run() {
            // Stops a run that was already dequeued when stopAnim cleared the flag.
            if (!running) {
                return;
            }
            emit();
            handler.postDelayed(this, 600);
        }
    };

    public InCallHeartAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only images added after this call use the new drawable.
     */
    public void setAnimView(int drawableId) {
        this.drawableId = drawableId;
    }

    public void startAnim() {
        // Prevents a second emitter chain that would double the rate.
        if (running) {
            return;
        }
        running = true;
        handler.post(emitter);
    }

    public void stopAnim() {
        running = false;
        handler.removeCallbacks(emitter);
        removeAllViews();
    }

    private void emit() {
        final ImageView image = new ImageView(getContext());
        image.setImageResource(drawableId);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // The margin falls in [0, 3/4 of the width), so pictures start in the left three quarters.
        // Math.max(1, …) keeps nextInt's bound positive for very narrow views, and before layout
        // the margin is 0.
        params.leftMargin = getWidth() > 0 ? random.nextInt(Math.max(1, getWidth() * 3 / 4)) : 0;
        addView(image, params);
        // The image rises at least 600 px even before the view has a height.
        image.animate().translationY(-Math.max(getHeight(), 600)).alpha(0f).setDuration(3000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(image);
                    }
                }).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }
}
