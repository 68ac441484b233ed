/*
 * Runs background tasks on one shared pool of daemon threads that grows as needed. Each thread is
 * renamed for the length of its task, so logs and thread dumps show which task is running.
 */
package fox.core.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background pool; each task runs on a thread named after it.
 */
public class YuExecutors {

    private static final YuExecutors INSTANCE = new YuExecutors();
    private final AtomicInteger count = new AtomicInteger();
    /**
     * A cached pool reuses an idle thread or creates a new one when none is free, with no upper
     * bound; daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "yu-pool-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private YuExecutors() {
    }

    public static YuExecutors getInstance() {
        return INSTANCE;
    }

    public void execute(final Runnable task, final String name) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String poolName = thread.getName();
                // For example, "yu-pool-3" runs as "yu-pool-3-upload". The finally block restores
                // the name even when the task throws, so a reused thread never keeps the previous
                // task's name.
                thread.setName(poolName + "-" + name);
                try {
                    task.run();
                } finally {
                    thread.setName(poolName);
                }
            }
        });
    }
}
