/*
 * Shows contentView as a floating, toast-like window added straight to the WindowManager, and
 * removes it after duration milliseconds. show and hide only post runnables, so the actual add and
 * remove in handleShow and handleHide run in posting order on the looper of the thread that built
 * the object. Gravity, offsets and margins are copied into the shared params each time a new view
 * is shown.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public abstract class ToastWindow {
    public View contentView;
    private View currentView;
    /**
     * In milliseconds. Zero or a negative value schedules no hide, so the window stays until hide
     * is called.
     */
    public int duration = 2000;
    private float horizontalMargin;
    public int gravity;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the object must be
     * built on a thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();
    private int offsetX;
    private int offsetY;
    protected final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    protected final Runnable showRunnable = new Runnable() {
        public final void run() {
            handleShow();
        }
    };
    protected final Runnable hideRunnable = new Runnable() {
        public final void run() {
            handleHide();
        }
    };
    private float verticalMargin;
    private WindowManager windowManager;

    public ToastWindow(Context context) {
        this.gravity = Gravity.TOP;
        init(context);
    }

    protected void handleHide() {
        if (currentView != null) {
            if (currentView.getParent() != null) {
                windowManager.removeView(currentView);
            }
            currentView = null;
        }
    }

    protected void handleShow() {
        // If the same view is already current, nothing is re-added and changed gravity or offsets
        // are not applied. Each show still posts a new delayed hide. For example, show at 0 ms and
        // again at 1500 ms with duration 2000 removes the view at 2000 ms, the first hide.
        if (currentView != contentView) {
            handleHide();
            currentView = contentView;
            int gravity = this.gravity;
            params.gravity = gravity;
            // 7 and 112 are Gravity.FILL_HORIZONTAL and Gravity.FILL_VERTICAL. Gravity.FILL (119)
            // sets both weights, while the default Gravity.TOP (48) sets neither.
            if ((gravity & 7) == 7) {
                params.horizontalWeight = 1.0f;
            }
            if ((gravity & 112) == 112) {
                params.verticalWeight = 1.0f;
            }
            params.x = offsetX;
            params.y = offsetY;
            params.verticalMargin = verticalMargin;
            params.horizontalMargin = horizontalMargin;
            // WindowManager rejects adding a view that already has a parent, so any earlier
            // attachment is removed first.
            if (currentView.getParent() != null) {
                windowManager.removeView(currentView);
            }
            // Failures, such as missing overlay permission, are only printed; currentView stays
            // set, and handleHide's parent check then skips the remove.
            try {
                windowManager.addView(currentView, params);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void hide() {
        handler.post(hideRunnable);
    }

    protected void init(Context context) {
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSLUCENT;
        // From Android O, TYPE_TOAST cannot be used by apps, and TYPE_APPLICATION_OVERLAY requires
        // the draw-over-other-apps permission.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Takes effect the next time handleShow adds a view different from the current one.
     */
    public void setGravity(int gravity, int offsetX, int offsetY) {
        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void show() {
        handler.post(showRunnable);
        if (duration > 0)
            handler.postDelayed(hideRunnable, duration);
    }
}
