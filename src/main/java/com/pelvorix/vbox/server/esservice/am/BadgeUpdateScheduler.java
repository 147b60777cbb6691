/*
 * Coalesces refresh requests per user: the first scheduleUpdate for a user posts one task to the
 * main looper, and later calls for that user are ignored until the task runs, clears the flag and
 * calls ActivityService.get().refresh().
 */
package com.pelvorix.vbox.server.esservice.am;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

public class BadgeUpdateScheduler {
    private ActivityService service;
    private SparseBooleanArray pending;
    private Handler handler;

    public BadgeUpdateScheduler(ActivityService service) {
        this.service = service;
        pending = new SparseBooleanArray();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * packageName does not affect scheduling; only the user id is tracked.
     */
    public void scheduleUpdate(int userId, String packageName) {
        if (!pending.get(userId)) {
            UpdateTask task = new UpdateTask(userId);
            handler.post(task);
            pending.put(userId, true);
        }
    }

    private class UpdateTask implements Runnable {
        private int userId;

        public UpdateTask(int userId) {
            this.userId = userId;

        }

        @Override
        public void run() {
            pending.delete(userId);
            ActivityService.get().refresh();
        }
    }

}
