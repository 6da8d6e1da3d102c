package com.wa.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background threads for the SDK's blocking work (HTTP requests).
 */
public class WAExecutor {

    private static final WAExecutor INSTANCE = new WAExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "WAExecutor");
            // Pending SDK work does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private WAExecutor() {
    }

    public static WAExecutor getInstance() {
        return INSTANCE;
    }

    public void addExecTask(Runnable task) {
        executor.execute(task);
    }
}
