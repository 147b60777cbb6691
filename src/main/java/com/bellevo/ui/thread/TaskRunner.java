/*
 * Wraps each Runnable in a RunnableTask and submits it to one shared TaskExecutor.
 */
package com.bellevo.ui.thread;

/**
 * Runs plain runnables on a shared background TaskExecutor.
 */
public class TaskRunner {

    public static void execute(Runnable r) {
        pool.submit(new TaskRunner.RunnableTask(r));
    }

    /**
     * With max 20 and priority 3, the core size is 20/2 = 10, clamped to 4.
     */
    static TaskExecutor pool = new TaskExecutor(20, 3);

    public static class RunnableTask extends TaskExecutor.Task {

        Runnable runnable;

        RunnableTask(Runnable r) {
            runnable = r;
        }

        @Override
        public void execute(TaskExecutor.TaskContext context) {
            // Exceptions are printed and swallowed so one failing runnable does not end its
            // worker; Errors still reach the Worker.
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
