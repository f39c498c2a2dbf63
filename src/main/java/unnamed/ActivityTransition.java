/*
 * Covers an activity's window with a full-window image that grows as a circle from the centre of a
 * chosen view, then tells a listener so the caller can switch screens while the window is hidden.
 * fullActivity creates a builder, colorOrImageRes optionally picks the drawable, and go runs the
 * sequence. go adds the overlay to the decor view and runs the reveal. When the reveal ends it
 * calls the listener and applies the enter and exit animations, and one second later it shrinks
 * the circle back and removes the overlay. Below API 21, or if the reveal cannot be created, the
 * listener is called at once with no animation. The static fields hold defaults shared by every
 * builder.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ActivityTransition {
    /**
     * When null, go uses 618 ms as the duration for a reveal whose radius spans the whole window
     * diagonal.
     */
    static Long baseDuration = null;
    /**
     * Read only when a builder is created, so changing it later does not affect existing builders;
     * when null, white is used.
     */
    static Integer defaultColorRes = null;

    public static CircularRevealBuilder fullActivity(Activity activity, View targetView) {
        return new CircularRevealBuilder(activity, targetView);
    }

    @SuppressLint("NewApi")
    public static final class CircularRevealBuilder {
        Activity activity;
        View targetView;
        /**
         * Radius the reveal starts from and the hide animation shrinks back to; nothing in this
         * class changes it from zero.
         */
        float startRadius = 0f;
        private int colorRes = defaultColorRes != null ? defaultColorRes : android.R.color.white;
        int enterAnim = android.R.anim.fade_in;
        int exitAnim = android.R.anim.fade_out;
        private TransitionListener endListener;
        /**
         * Computed on the first go call and reused by later calls on the same builder, even if the
         * target or window size has changed since.
         */
        private Long cachedDuration;

        public CircularRevealBuilder(Activity activity, View targetView) {
            this.activity = activity;
            this.targetView = targetView;
        }

        /**
         * Reached on every way go finishes: at once on old platforms, when the reveal ends, or
         * when creating or starting it throws. It relies on go having set endListener first.
         */
        final void dispatchEnd() {
            endListener.onAnimationEnd();
        }

        public final CircularRevealBuilder colorOrImageRes(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public final void go(TransitionListener endListener) {
            this.endListener = endListener;
            int cx, cy;
            if (Build.VERSION.SDK_INT < 21) {
                dispatchEnd();
                return;
            }

            final int[] loc = new int[2];
            targetView.getLocationInWindow(loc);
            // The circle centre is the target's centre in window coordinates; for example, a
            // 100x40 view at (20, 300) gives (70, 320).
            cx = loc[0] + targetView.getWidth() / 2;
            cy = loc[1] + targetView.getHeight() / 2;
            final ImageView overlay = new ImageView(activity);
            overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
            overlay.setImageResource(colorRes);
            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            final int width = decorView.getWidth();
            final int height = decorView.getHeight();
            decorView.addView(overlay, width, height);
            // The end radius must reach the farthest window corner from the centre. For a
            // 1080x1920 window and centre (70, 320): w = 1010, h = 1600, sqrt(3580100) truncates
            // to 1892, and adding 1 gives 1893.
            int w = Math.max(cx, width - cx);
            int h = Math.max(cy, height - cy);
            int endRadius = (int) Math.sqrt(w * w + h * h) + 1;
            Animator revealAnimator = null;
            final long duration;
            final int x = cx;
            final int y = cy;
            final int finalEndRadius = endRadius;
            try {
                revealAnimator = ViewAnimationUtils.createCircularReveal(overlay, x, y,
                        this.startRadius, endRadius);

                // ed is the truncated window diagonal plus one; for 1080x1920 it is 2203.
                int ed = (int) Math.sqrt(width * width + height * height) + 1;
                // Duration scales with the square root of the reveal radius relative to the screen diagonal
                if (cachedDuration == null) {
                    double d = 1.0 * finalEndRadius / ed;
                    // Continuing the example: d = 1893 / 2203 ≈ 0.859, whose square root is ≈
                    // 0.927, so 618 × 0.927 truncates to 572 ms.
                    long l = (long) ((baseDuration != null ? baseDuration : 618) * Math.sqrt(d));
                    cachedDuration = l;
                }
                duration = cachedDuration;
                // The reveal runs for 90% of the duration, 514 ms in the example, while the hide
                // below uses the full 572 ms.
                revealAnimator.setDuration((long) (0.9 * duration));
                revealAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The listener fires once the overlay covers the window, and
                        // overridePendingTransition then applies the fade animations to the
                        // activity switch that follows.
                        dispatchEnd();
                        activity.overridePendingTransition(enterAnim, exitAnim);
                        // The hide is delayed by one second on the target view's queue; if the
                        // activity is finishing by then, the hide is skipped.
                        targetView.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                try {
                                    Animator hideAnimator =
                                            ViewAnimationUtils.createCircularReveal(overlay,
                                                    x, y, finalEndRadius, startRadius);
                                    hideAnimator.setDuration(duration);
                                    hideAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public final void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            try {
                                                // Removing the shrunken overlay uncovers the window
                                                // content again.
                                                decorView.removeView(overlay);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    hideAnimator.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        // If the hide animation cannot be created or started, the
                                        // overlay is removed at once instead.
                                        decorView.removeView(overlay);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }, 1000);
                    }
                });
                revealAnimator.start();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while creating or starting the reveal still reports the end, so the
                // caller is not left waiting.
                dispatchEnd();
            }
        }
    }

    /**
     * Passed to go and called once per go call, whichever way go finishes.
     */
    public interface TransitionListener {
        void onAnimationEnd();
    }
}
