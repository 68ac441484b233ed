/*
 * Lazily created singleton that holds a fixed pool of three daemon threads named "upload".
 * shutDown stops the pool and drops the instance, so the next getInstance builds a fresh pool.
 */
package com.obnozo.upload.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads uploads run on.
 */
public class Core {

    private static Core instance;
    private final ExecutorSupplier executorSupplier = new ExecutorSupplier();

    public static synchronized Core getInstance() {
        if (instance == null) {
            instance = new Core();
        }
        return instance;
    }

    public ExecutorSupplier getExecutorSupplier() {
        return executorSupplier;
    }

    public static synchronized void shutDown() {
        if (instance != null) {
            // shutdownNow interrupts running uploads and returns the queued ones unrun.
            instance.executorSupplier.tasks.shutdownNow();
            instance = null;
        }
    }

    public static class ExecutorSupplier {
        private final ExecutorService tasks = Executors.newFixedThreadPool(3, runnable -> {
            Thread thread = new Thread(runnable, "upload");
            // Daemon threads do not keep the process's JVM alive.
            thread.setDaemon(true);
            return thread;
        });

        public ExecutorService forDownloadTasks() {
            return tasks;
        }
    }
}
