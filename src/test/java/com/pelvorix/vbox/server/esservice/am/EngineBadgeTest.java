/*
 * Checks how a copy's badge count travels once it is set on the notification service. The count
 * reaches a registered Watcher and ClientManager. It also goes out as a BADGE_COUNT_UPDATE
 * broadcast naming the launcher activity, and is stored where a new BadgeManager reads it. A
 * second test swaps the ActivityService singleton to count refresh calls. Two counts set before
 * the main looper runs yield one refresh, and a count set afterwards yields another.
 */
package com.pelvorix.vbox.server.esservice.am;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.helper.bundle.BinderBundleHelper;
import com.pelvorix.vbox.interfaces.SpProviderServiceFetcher;
import com.pelvorix.vbox.interfaces.Watcher;
import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.main.splash.SplashActivity;
import com.pelvorix.vbox.server.esservice.notification.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A copy's badge count through the notification service, and BadgeManager's file. */
@RunWith(RobolectricTestRunner.class)
public class EngineBadgeTest {
    private static final String CHAT = "com.example.chat";
    private Application app;

    @Before
    public void newServerState() {
        app = RuntimeEnvironment.getApplication();
        // the notification service and its counts live as long as the process; each test is a new one
        ReflectionHelpers.setStaticField(NotificationService.class, "instance", null);
    }

    @Test
    public void copysCountReachesWatcherLauncherAndSurvivesANewBadgeManager() throws Exception {
        AppRunner.putOnPhone(CHAT);
        final List<String> heard = new ArrayList<>();
        ClientManager.getInstance().registerCallback(new Watcher.Stub() {
            @Override
            public void onBadgeChanged(int userId, String packageName, int count) {
                heard.add(userId + " " + packageName + " " + count);
            }
        });
        // The "@" call on the .sp provider returns a bundle holding a binder under
        // "_ES_|_binder_". Wrapped as the fetcher, it hands out services by name.
        Bundle reply = app.getContentResolver().call(Uri.parse("content://" + app.getPackageName() + ".sp"), "@", null, null);
        NotificationService notifications = (NotificationService) SpProviderServiceFetcher.SpProviderServiceFetcherStub
                .asInterface(BinderBundleHelper.getBinder(reply, "_ES_|_binder_")).getService("notification");

        // Sets count 5 for user 2's chat copy.
        notifications.setBadgeCount(2, CHAT, CHAT + ".Main", 5);

        assertEquals(Collections.singletonList("2 " + CHAT + " 5"), heard);
        assertEquals(5, ClientManager.getInstance().getBadgeCount(2, CHAT));
        Intent badge = null;
        // Keeps the last matching broadcast, so the newest badge update is the one checked.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                badge = intent;
            }
        }
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        // Runs queued main-thread work first, so a fresh BadgeManager reads the stored count
        // rather than anything held by the service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, new BadgeManager().getBadgeCount(2, CHAT));
        // Counts are kept per user: user 0 never got one and reads 0.
        assertEquals(0, new BadgeManager().getBadgeCount(0, CHAT));
    }

    @Test
    public void aCountSetAfterTheRefreshRanRefreshesAgain() {
        ActivityService running = ActivityService.get();
        final int[] refreshes = {0};
        // A subclass only counts refresh calls. The finally block puts the running instance back,
        // so later tests see the real one.
        ReflectionHelpers.setStaticField(ActivityService.class, "instance", new ActivityService() {
            @Override
            public void refresh() {
                refreshes[0]++;
            }
        });
        try {
            NotificationService.get().setBadgeCount(0, CHAT, null, 1);
            NotificationService.get().setBadgeCount(0, CHAT, null, 2);
            shadowOf(Looper.getMainLooper()).idle();
            // Both sets come before the looper runs, so they share one refresh.
            assertEquals(1, refreshes[0]);
            NotificationService.get().setBadgeCount(0, CHAT, null, 3);
            shadowOf(Looper.getMainLooper()).idle();
            // A set after that refresh has run queues a new one.
            assertEquals(2, refreshes[0]);
        } finally {
            ReflectionHelpers.setStaticField(ActivityService.class, "instance", running);
        }
    }
}
