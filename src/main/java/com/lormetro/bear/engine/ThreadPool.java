/*
 * Runs background work on one process-wide cached thread pool. Its threads are daemons named
 * PUBLIC_THREAD_NAME plus a running number, so the first one ends in -1.
 */
package com.lormetro.bear.engine;

import com.lormetro.bear.KConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池
 */
public class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final AtomicInteger count = new AtomicInteger();
    /**
     * A cached pool reuses idle threads and otherwise starts a new one, so a submitted task never
     * waits in a queue.
     */
    private final ExecutorService io = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, KConstants.PUBLIC_THREAD_NAME + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void runOnIOThread(Runnable runnable) {
        io.execute(runnable);
    }
}
