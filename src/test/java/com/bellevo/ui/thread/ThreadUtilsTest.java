/*
 * Checks that TaskRunner and BackgroundExecutor each run three tasks at the same time on threads
 * other than the caller's, that TaskRunner's pool has a core size of 4, and that an ObjectPool of
 * capacity 2 hands back released objects, keeps no more than two, and gives null when empty.
 */
package com.bellevo.ui.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvorix.vbox.main.util.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    /** Three tasks that each wait for all three can only finish when they run side by side, off the caller's thread. */
    private static void runsTogetherInBackground(boolean taskRunner) throws InterruptedException {
        final Thread caller = Thread.currentThread();
        final CountDownLatch started = new CountDownLatch(3);
        final CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    started.countDown();
                    try {
                        // A task on the caller's thread, or one that times out waiting for the
                        // others, never counts down done, so all three pass only if at least three
                        // run concurrently in the background.
                        if (Thread.currentThread() != caller && started.await(5, TimeUnit.SECONDS)) {
                            done.countDown();
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
            };
            if (taskRunner) {
                TaskRunner.execute(r);
            } else {
                BackgroundExecutor.execute(r);
            }
        }
        // Ten seconds covers the five-second wait inside each task, so a failure means the tasks
        // did not overlap, not a slow start.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void runnersRunTasksInBackgroundAndPoolGivesBack() throws InterruptedException {
        runsTogetherInBackground(true);
        runsTogetherInBackground(false);
        assertEquals(4, TaskRunner.pool.executor.getCorePoolSize());

        ObjectPool<Object> pool = new ObjectPool<>(2);
        Object a = new Object();
        Object b = new Object();
        assertNull(pool.acquire());
        pool.release(a);
        pool.release(b);
        // This third release exceeds capacity 2 and is dropped, which the null after two acquires
        // confirms.
        pool.release(new Object());
        Object first = pool.acquire();
        Object second = pool.acquire();
        assertNotSame(first, second);
        // The order of return is not checked, only that both released objects come back once each.
        assertTrue((first == a || first == b) && (second == a || second == b));
        assertNull(pool.acquire());
    }
}
