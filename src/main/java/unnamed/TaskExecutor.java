package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Runs the easy-swipe work that touches views on the main thread, now or after a delay. */
public final class TaskExecutor {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            UI_HANDLER.post(task);
        }
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        UI_HANDLER.postDelayed(task, delayMillis);
    }
}
