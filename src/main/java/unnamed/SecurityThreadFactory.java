/*
 * Creates threads for an executor with a shared naming scheme, one fixed priority and non-daemon
 * status. The static counter numbers factories and each instance numbers its own threads, so the
 * second thread from the first factory is named security-pool-1-thread-2.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 安全线程工厂
 */
public final class SecurityThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;
    private int priority = Thread.NORM_PRIORITY;

    /**
     * Instantiates a new security thread factory.
     */
    public SecurityThreadFactory(int _priority) {
        priority = _priority;
        SecurityManager s = System.getSecurityManager();
        // With a SecurityManager installed its thread group is used; otherwise the group of the
        // thread running the constructor.
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        namePrefix = "security-pool-" +
                poolNumber.getAndIncrement() +
                "-thread-";
    }

    @Override
    public final Thread newThread(Runnable r) {
        // A stack size of 0 requests no particular size. A new thread inherits its creator's
        // daemon flag, so the flag is cleared here. setPriority throws IllegalArgumentException
        // for a value outside MIN_PRIORITY..MAX_PRIORITY.
        Thread t = new Thread(group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0);
        if (t.isDaemon())
            t.setDaemon(false);
        t.setPriority(priority);
        return t;
    }
}
