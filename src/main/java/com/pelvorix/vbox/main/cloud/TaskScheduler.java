/*
 * Keeps one shared scheduler: post queues a runnable on a handler bound to the main looper, and
 * schedule hands it to a cached thread pool, which reuses idle threads and creates new ones when
 * none is free. Neither method waits for the runnable to run.
 */
package com.pelvorix.vbox.main.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread (post) or on a background thread (schedule).
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void schedule(Runnable runnable) {
        executor.execute(runnable);
    }
}
