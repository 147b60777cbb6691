// Stand-in for the virtual-app engine's notification service set-up: makes the one
// NotificationService and its badge counts ready, and hands out that same binder.
package com.pelvorix.vbox.server.esservice.notification;

import android.os.IBinder;

public class NotificationServiceInit {

    public static void init() {
        NotificationService.get().getBadgeManager();
    }

    public static IBinder get() {
        return NotificationService.get();
    }
}
