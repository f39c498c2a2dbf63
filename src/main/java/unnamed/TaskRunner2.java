/*
 * Static front end that, on the first run call, lazily creates one shared TaskPool with 4 core
 * threads, up to 8 threads and 2 scheduled threads, and sends every task to it.
 */
package unnamed;

/**
 * 任务运行工具类
 */
public class TaskRunner2 {

    private static TaskPool pool = null;

    public TaskRunner2() {
    }

    private static TaskPool getPool() {
        if (pool == null) {
            // The second null check inside the lock keeps two threads that both saw null from
            // building two pools.
            synchronized (TaskRunner2.class) {
                if (pool == null) {
                    pool = (new TaskPool(4, 8, 2));
                }
            }
        }
        return pool;
    }

    /**
     * 运行一个任务
     *
     * @param r the r
     */
    public static void run(Runnable r) {
        getPool().executeTask(r);
    }


}
