/*
 * Worker thread that takes objects from its own blocking queue and runs each Runnable on this
 * thread, in arrival order. Any object that is not a Runnable ends the loop and the thread; so
 * does a RuntimeException thrown by a task.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 任务队列线程
 *
 */
public final class TaskQueueThread2 extends Thread {

    private BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<Object>();

    public TaskQueueThread2(String name){
        this();
        this.setName(name);
    }
    public TaskQueueThread2(){
    }


    @Override
    public final void run() {
        while (true) {
            try {
                Object task = taskQueue.take();
                if (task instanceof Runnable) {
                    Runnable save = (Runnable) task;
                    save.run();
                } else {
                    break;
                }
            } catch (InterruptedException ex) {
                // An interrupt while waiting in take is ignored and the thread waits again, so
                // interrupting it does not stop it.
                continue;
            }
        }
    }
}
