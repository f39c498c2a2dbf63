/*
 * Posts view work to a Handler on the main looper, at once or after a delay, and runs repeating
 * work on one shared scheduler thread. Each repeating task's future is kept under its Runnable, so
 * removeScheduledTask can stop it and also drop any pending main-thread post of that same
 * Runnable.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the easy-swipe and popup work that touches views on the main thread, now or after a delay,
 * and repeating work on a background thread.
 */
public final class TaskExecutor {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
    private static final Map<Runnable, ScheduledFuture<?>> SCHEDULED = new ConcurrentHashMap<>();

    private TaskExecutor() {
    }

    public static void runOnUiThread(Runnable task) {
        // On the main thread the task runs before this call returns; from any other thread it runs
        // later, once the main looper reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            UI_HANDLER.post(task);
        }
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        UI_HANDLER.postDelayed(task, delayMillis);
    }

    /** Runs the task every periodMillis on a background thread, the period counted from each start. */
    public static void scheduleTaskAtFixedRateIncludingTaskRunningTime(long delayMillis, long periodMillis, Runnable task) {
        // Scheduling the same Runnable again replaces its stored future, so removeScheduledTask
        // cancels only the newest schedule.
        SCHEDULED.put(task, SCHEDULER.scheduleAtFixedRate(task, delayMillis, periodMillis, TimeUnit.MILLISECONDS));
    }

    public static void removeScheduledTask(Runnable task) {
        ScheduledFuture<?> future = SCHEDULED.remove(task);
        if (future != null) {
            // cancel(false) lets a run already in progress finish; only later runs are stopped.
            future.cancel(false);
        }
        UI_HANDLER.removeCallbacks(task);
    }
}
