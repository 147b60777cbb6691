/*
 * Runs Task objects on a ThreadPoolExecutor through Worker runnables, each of which drains pending
 * tasks until none is left. submit adds a task to the last group in taskGroups and counts it in
 * pendingCount; spawnWorkers then starts workers while runningCount is below maxThreads. Those
 * counters and the groups are guarded by this executor's monitor. Worker and recycle runnables are
 * reused through two small ObjectPools. When the last worker exits, a reschedule is posted to the
 * main thread.
 */
package com.bellevo.ui.thread;

import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The TaskExecutor runs queued tasks on a bounded thread pool.
 * <p/>
 * Each task is executed on a worker thread. If the task is recyclable, its onRecycle() is posted
 * to the main thread; then onFinish() is called on the worker thread.
 */
public class TaskExecutor {

    /**
     * TaskContext is the context handed to Task.execute().
     */
    public interface TaskContext {

    }

    /**
     * A Task is an asynchronous job run by a worker thread.
     */
    abstract public static class Task {

        /**
         * If the task is recyclable, onRecycle() is posted to the main thread after execute().
         *
         * @return boolean
         */
        public boolean isRecyclable() {
            return true;
        }

        /**
         * Runs on a worker thread.
         *
         * @param context
         */
        public abstract void execute(TaskContext context);

        /**
         * Called on the worker thread after execute().
         */
        public void onFinish() {
        }

        /**
         * release resources, called on the main thread
         */
        public void onRecycle() {
        }

    }

    /**
     * Core size is half of max, clamped to 1..4. For example, max 20 gives 10, which is clamped to
     * 4; max 1 gives 0, which is raised to 1.
     */
    public TaskExecutor(int max, int priority) {
        int c = max / 2;
        setup(c >= 1 ? (c > 4 ? 4 : c) : 1, max, priority);
    }

    public TaskExecutor(int initCount, int max, int priority) {
        setup(initCount, max, priority);
    }

    public TaskExecutor() {
        // Starts with no core threads, a ceiling equal to the processor count, and thread priority
        // 3.
        this(0, Runtime.getRuntime().availableProcessors(), 3);
    }

    void setup(int coreCount, int max, int priority) {
        this.maxThreads = max;
        taskGroups.add(new LinkedList<Task>());
        // A SynchronousQueue holds nothing. execute therefore succeeds only when an idle thread
        // exists or fewer than max threads run; otherwise the default policy throws
        // RejectedExecutionException, which spawnWorkers handles.
        queue = new SynchronousQueue<>();

        // Threads above coreCount end after 60 idle seconds.
        executor = new ThreadPoolExecutor(coreCount, maxThreads, 60, TimeUnit.SECONDS, queue,
                new PriorityThreadFactory(priority));
    }

    static final class PriorityThreadFactory implements ThreadFactory {
        int priority;

        PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // Every new pool thread gets this priority; Thread.setPriority throws
            // IllegalArgumentException for values outside 1..10.
            t.setPriority(priority);
            return t;
        }
    }

    BlockingQueue<Runnable> queue;

    ThreadPoolExecutor executor;

    /**
     * submit to TaskQueue
     *
     * @param task e
     */
    public void submit(Task task) {
        // The task is queued and counted under the same lock dequeueTask uses, so pendingCount
        // tracks the queued tasks.
        synchronized (this) {
            LinkedList<Task> lastGroup = taskGroups.getLast();
            lastGroup.add(task);
            pendingCount++;
        }
        schedule();
    }

    private int maxThreads;
    private LinkedList<LinkedList<Task>> taskGroups = new LinkedList<LinkedList<Task>>();

    /**
     * Get task from TaskGroups, dropping emptied groups
     *
     * @return Task
     */
    private Task nextTask() {
        // Polls the head of the last group, so tasks within a group run in submit order. A group
        // is removed only while another remains, so taskGroups never becomes empty and getLast
        // stays valid. An empty group that is not the only one is dropped, and the new last group
        // is tried recursively.
        LinkedList<Task> lastGroup = taskGroups.getLast();
        Task task = lastGroup.poll();
        if (task != null) {
            if (lastGroup.isEmpty() && taskGroups.size() > 1) {
                taskGroups.remove(lastGroup);
            }
        } else {
            if (taskGroups.size() > 1) {
                taskGroups.remove(lastGroup);
                task = nextTask();
            } else {
                task = null;
            }
        }
        return task;
    }

    private Task dequeueTask() {
        synchronized (this) {
            Task task = nextTask();
            if (task != null) {
                // pendingCount drops only when a task was actually found, keeping it equal to the
                // tasks still queued.
                pendingCount--;
            }
            return task;
        }
    }

    private int runningCount = 0;
    private int pendingCount = 0;
    private boolean stopped = false;

    private synchronized void schedule() {
        spawnWorkers();
    }

    private Worker obtainWorker() {
        Worker worker = workerPool.acquire();
        return worker != null ? worker : new Worker();
    }

    /**
     * Called when a worker exits or when execute rejects it. When the count reaches 0,
     * rescheduleTask is posted to the main thread so that tasks still pending, for example after a
     * worker ended on an exception, get new workers.
     */
    private synchronized void releaseWorker(Worker worker) {
        runningCount--;
        workerPool.release(worker);
        if (runningCount < 0 || runningCount >= maxThreads) {
            runningCount = 0; // reset an out-of-range counter
        }
        if (runningCount == 0) {
            MainThreads.postToMainLooper(rescheduleTask);
        }
    }

    private synchronized void spawnWorkers() {
        // Each pass counts a worker as running before execute. pendingCount is not lowered here,
        // so while tasks are pending the loop keeps adding workers up to maxThreads; extra workers
        // find no task and exit.
        while (runningCount < maxThreads && pendingCount > 0) {
            runningCount++;
            Worker worker = null;
            try {
                worker = obtainWorker();
                executor.execute(worker);
            } catch (RejectedExecutionException e) {
                // Undoes the rejected worker: runningCount goes back down and the worker returns
                // to the pool.
                releaseWorker(worker);
            }
        }
    }

    private class Worker implements Runnable {

        @Override
        public void run() {
            Thread.currentThread().setName("TaskQueue");
            try {
                // The loop ends when no task is left. An exception from execute also ends this
                // worker, skipping that task's onRecycle and onFinish.
                while (!stopped) {
                    Task task = dequeueTask();
                    if (task == null) {
                        break;
                    }
                    task.execute(sharedContext);

                    // onRecycle is only posted here, while onFinish runs next on this thread, so
                    // the two may run in either order or at the same time.
                    if (task.isRecyclable()) {
                        PooledTask recycleTask = obtainEntry();
                        if (recycleTask != null) {
                            recycleTask.task = task;
                            MainThreads.postToMainLooper(recycleTask);
                        }
                    }

                    task.onFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            releaseWorker(this);
        }
    }

    /**
     * Keeps at most 3 idle Worker objects; further released workers are dropped.
     */
    private ObjectPool<Worker> workerPool = new ObjectPool<>(3);

    private TaskContext sharedContext = new TaskContext() {
    };

    ObjectPool<PooledTask> entryPool = new ObjectPool<>(3);

    private class PooledTask implements Runnable {
        Task task;

        @Override
        public void run() {
            task.onRecycle();
            // free memory
            task = null;
            // Returned to the pool only after onRecycle and clearing, so acquire never hands out
            // an entry that is still running.
            entryPool.release(this);
        }
    }

    private PooledTask obtainEntry() {
        PooledTask recycleTask = null;
        // Returns null only when entryPool is null, and in that case Worker skips posting
        // onRecycle.
        if (entryPool != null) {
            recycleTask = entryPool.acquire();
            if (recycleTask == null) {
                recycleTask = new PooledTask();
            }
        }
        return recycleTask;
    }

    /**
     * Runs schedule on the main thread; releaseWorker posts it when runningCount reaches 0.
     */
    private Runnable rescheduleTask = new Runnable() {
        @Override
        public void run() {
            schedule();
        }
    };
}
