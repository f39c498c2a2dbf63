/*
 * Draws a pulsing ripple background. Three child views each paint a centred circle, and an
 * AnimatorSet is built to scale each child from 1x to 2x while fading it from opaque to clear,
 * with the three starts staggered. The children read the circle geometry and the Paint from the
 * enclosing layout's fields, so one setColor call recolours all of them. Circle size is first
 * taken lazily in a child's onDraw and is later refreshed from the layout's own size whenever
 * window focus changes.
 */
package com.fentedex.battery.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class RippleBackgroundLayout extends RelativeLayout {
    private int viewWidth;
    private int viewHeight;
    /**
     * A quarter of the width, computed in int before widening, so a width of 401 gives 100.0.
     */
    private float maxRadius;
    private Paint paint;
    private AnimatorSet rippleAnimatorSet;
    private boolean animationRunning;

    /**
     * Skips init, so this form adds no circles and leaves paint and rippleAnimatorSet null.
     */
    public RippleBackgroundLayout(Context context) {
        super(context);
    }

    public RippleBackgroundLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Layout-editor previews stop here without adding children or animators.
        if (isInEditMode()) {
            return;
        }

        if (null == attrs) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        animationRunning = false;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffff);

        rippleAnimatorSet = new AnimatorSet();
        rippleAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // Circle i gets a start delay of 500*i, so 0, 500 and 1000 ms on a 2500 ms cycle, and the
        // three ripples trail each other by half a second.
        int rippleAmount = 3;
        List<Animator> animatorList = new ArrayList<Animator>();
        for (int i = 0; i < rippleAmount; i++) {
            RippleCircleView circleView = new RippleCircleView(context);
            addView(circleView);

            ObjectAnimator groupScaleX = ObjectAnimator.ofFloat(circleView, "ScaleX", 1.0f, 2f);
            groupScaleX.setRepeatCount(ObjectAnimator.INFINITE);
            groupScaleX.setRepeatMode(ObjectAnimator.RESTART);
            groupScaleX.setStartDelay(500 * i);
            groupScaleX.setDuration(2500);
            ObjectAnimator groupScaleY = ObjectAnimator.ofFloat(circleView, "ScaleY", 1.0f, 2f);
            groupScaleY.setRepeatCount(ObjectAnimator.INFINITE);
            groupScaleY.setRepeatMode(ObjectAnimator.RESTART);
            groupScaleY.setStartDelay(500 * i);
            groupScaleY.setDuration(2500);
            ObjectAnimator groupAlpha = ObjectAnimator.ofFloat(circleView, "Alpha", 1f, 0f);
            groupAlpha.setRepeatCount(ObjectAnimator.INFINITE);
            groupAlpha.setRepeatMode(ObjectAnimator.RESTART);
            groupAlpha.setStartDelay(500 * i);
            groupAlpha.setDuration(2500);

            animatorList.add(groupAlpha);
            animatorList.add(groupScaleY);
            animatorList.add(groupScaleX);
        }

        // All nine animators, three per circle, share one clock and the accelerate-decelerate
        // interpolator set on the AnimatorSet above.
        rippleAnimatorSet.playTogether(animatorList);

    }

    final class RippleCircleView extends View {

        public RippleCircleView(Context context) {
            super(context);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // These fields belong to the outer layout and are shared by every circle; the first
            // circle that draws while they are zero fills them from its own size.
            if (viewWidth == 0 || viewHeight == 0) {
                viewWidth = getWidth();
                viewHeight = getHeight();
                maxRadius = viewWidth / 4;
            }

            canvas.drawCircle(viewWidth / 2, viewHeight / 2, maxRadius, paint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Overwrites the lazily captured size with the layout's size, so later draws by every
        // circle use these values.
        viewWidth = getWidth();
        viewHeight = getHeight();
        maxRadius = viewWidth / 4;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
