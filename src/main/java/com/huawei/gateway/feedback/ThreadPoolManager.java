/*
 * Runs submitted tasks on one shared fixed-size pool: getInstance creates the single manager on
 * first use, and execute queues each task to that pool.
 */
package com.huawei.gateway.feedback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads that feedback submissions run on.
 */
public class ThreadPoolManager {
    /**
     * With two threads, at most two tasks run at once, and later ones wait in the pool's queue.
     */
    private static final int POOL_SIZE = 2;

    private static ThreadPoolManager sInstance;

    private ExecutorService mExecutor;

    private ThreadPoolManager() {
        mExecutor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolManager();
        }
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
