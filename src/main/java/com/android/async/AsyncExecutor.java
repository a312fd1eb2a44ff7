package com.android.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed pool of background threads for network work.
 */
public class AsyncExecutor {
    private final ExecutorService pool;

    /**
     * size must be positive. Tasks beyond size threads wait in the pool's unbounded queue.
     */
    public AsyncExecutor(int size) {
        pool = Executors.newFixedThreadPool(size);
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
