// Stand-in for the virtual-app engine's notification service: it owns the badge counts (BadgeManager)
// that the copies' notifications set, and has the user's copies refreshed
// (BadgeUpdateScheduler) when a count changes.
package com.pelvorix.vbox.server.esservice.notification;

import android.os.Binder;

import com.pelvorix.vbox.server.esservice.am.ActivityService;
import com.pelvorix.vbox.server.esservice.am.BadgeManager;
import com.pelvorix.vbox.server.esservice.am.BadgeUpdateScheduler;

public class NotificationService extends Binder {
    private static NotificationService instance;
    private BadgeManager badgeManager;
    private BadgeUpdateScheduler scheduler;

    public static synchronized NotificationService get() {
        if (instance == null) {
            instance = new NotificationService();
        }
        return instance;
    }

    public synchronized BadgeManager getBadgeManager() {
        if (badgeManager == null) {
            badgeManager = new BadgeManager();
        }
        return badgeManager;
    }

    /**
     * A copy's notifications give its launcher activity this unread count.
     */
    public synchronized void setBadgeCount(int userId, String packageName, String activityName, int count) {
        getBadgeManager().setBadgeCount(userId, packageName, activityName, count);
        if (scheduler == null) {
            scheduler = new BadgeUpdateScheduler(ActivityService.get());
        }
        scheduler.scheduleUpdate(userId, packageName);
    }
}
