// Stand-in for the virtual-app engine's notification service: it owns the badge counts (the first
// commit's BadgeManager) that the copies' notifications set.
package com.pelvorix.vbox.server.esservice.notification;

import android.os.Binder;

import com.pelvorix.vbox.server.esservice.am.BadgeManager;

public class NotificationService extends Binder {
    private static NotificationService instance;
    private BadgeManager badgeManager;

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
}
