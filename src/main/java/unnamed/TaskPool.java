/*
 * Wraps a ThreadPoolExecutor whose threads come from SecurityThreadFactory at minimum priority.
 * executeTask is the only method, and it hands each non-null Runnable to that executor. The
 * constructor also creates a main-thread Handler and an optional scheduled executor, and starts a
 * TaskQueueThread2 named after TaskRunner2.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务池
 *
 */
public final class TaskPool {

    private final static Long KEEP_ALIVE_SECONDS = 60L;
    private Object lock = new Object();
    @SuppressWarnings("unused")
    private ScheduledThreadPoolExecutor scheduledExecutor;
    private ExecutorService executor;
    private Handler mainHandler;
    @SuppressWarnings("unused")
    private TaskQueueThread2 loopThread;
    private Map<Integer, Object> cache = new HashMap<Integer, Object>();

    public TaskPool(int coreThreadCount, int maxThreadCount,
                    int scheduledThreadCount) {
        // Idle threads above coreThreadCount end after 60 seconds. Because the LinkedBlockingQueue
        // has no bound, new tasks wait in the queue once coreThreadCount threads are busy, and the
        // pool does not grow toward maxThreadCount.
        executor = new ThreadPoolExecutor(coreThreadCount,
                maxThreadCount, KEEP_ALIVE_SECONDS.longValue(),
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new SecurityThreadFactory(Thread.MIN_PRIORITY));
        // The scheduled executor is created only for a positive scheduledThreadCount; with 0 it
        // stays null.
        if (scheduledThreadCount > 0) {
            scheduledExecutor = new ScheduledThreadPoolExecutor(
                    scheduledThreadCount);
        }
        mainHandler = new Handler(Looper.getMainLooper());
        loopThread = new TaskQueueThread2(TaskRunner2.class.getName());
        loopThread.start();
    }

    public final void executeTask(Runnable task) {
        // A null task is dropped silently here, so execute, which throws NullPointerException on
        // null, never sees one.
        if (task == null) {
            return;
        }

        executor.execute(task);
    }
}
