/*
 * Drives the home screen along the boost notification's path: SplashActivity started with extra
 * showspeed, then MainActivity, then 2100 ms of main-looper time. The Jobs helpers set up copies
 * of the package in WA (install, run, clear, home, click, text). Before each test, Jobs is
 * cleared, the notification setting is switched on and rateCount is set to 99. The notification
 * helper inflates the RemoteViews of notification id 1008 so its fields can be read as views.
 */
package com.pelvorix.vbox.main.home;

import static com.pelvorix.vbox.main.home.Jobs.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellevo.ui.inf.LibUserManager;
import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.*;
import com.pelvorix.vbox.main.splash.SplashActivity;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.server.esservice.notification.NotificationService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.text.MessageFormat;
import java.time.Duration;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class BoostNotificationJobsTest {

    private static final String WA = "com.whatsapp";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        Jobs.clear();
        ConfigManager.getInstance().putBoolean("key_whatsapp_notification_setting_open", true);
        ConfigManager.getInstance().putInt("rateCount", 99);
    }

    private void fromNotification() {
        AppRunner.start(new Intent(app, SplashActivity.class).putExtra("showspeed", true));
        AppRunner.followTo(MainActivity.class, 15000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    private View notification() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1008);
        // The content view is applied into a throwaway FrameLayout parent; null means notification
        // 1008 is not posted, which the setting switch checks rely on.
        return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    /** The first boost shows the intro; boosts stop the running copies and show the memory freed. */
    @Test
    public void boostFromTheNotificationStopsTheCopies() throws Exception {
        // install returns the copies' user ids. Running users[1] and user 0 leaves two running
        // copies for the boost to stop.
        Jobs.run(WA, Jobs.install(WA, 2)[1]);
        Jobs.run(WA, 0);
        ConfigManager.getInstance().putBoolean("key_click_rocket", false);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Free memory starts at 1 GiB (1L << 30).
        memory.availMem = 1L << 30;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);

        fromNotification();
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro instanceof CleanUpIntroDialog);
        intro.findViewById(R.id.btn_start_clean_up).performClick();
        Dialog boost = ShadowDialog.getLatestDialog();
        assertTrue(boost instanceof SpeedUpDialog);
        assertTrue(((ImageView) boost.findViewById(R.id.speed_up_img)).getDrawable() instanceof GifDrawable);
        assertTrue(ClientManager.getInstance().getRunningApps().isEmpty());
        // Adding 300L << 20 (300 MiB) before the progress ends makes the freed amount 300 MiB,
        // which the success text shows through Formatter.formatFileSize.
        memory.availMem += 300L << 20;
        shadowOf(am).setMemoryInfo(memory);
        // 4600 ms lets the dialog's progress run through to the success view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(MessageFormat.format(app.getString(R.string.release_memory_size), Formatter.formatFileSize(app, 300L << 20)),
                text(boost.getWindow().getDecorView(), R.id.clean_success_release_memory));
        boost.findViewById(R.id.btn_clean_up_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing leaves progressTimer null.
        assertNull(((SpeedUpDialog) boost).progressTimer);

        // The second boost must go straight to SpeedUpDialog, with no intro, and still stop the
        // running copy of user 0.
        Jobs.run(WA, 0);
        fromNotification();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpeedUpDialog);
        assertTrue(ClientManager.getInstance().getRunningApps().isEmpty());
    }

    /** The notification lists the copies and counts, follows a count change and the setting, and keeps the count when home loads again. */
    @Test
    public void ongoingNotificationFollowsCopiesCountsAndSetting() throws Exception {
        int[] users = Jobs.install(WA, 2);
        LibUserManager.setUserName(users[1], "Work");
        MainActivity main = Jobs.home();
        View shown = notification();
        assertEquals("Work", text(shown, R.id.whatsapp_item2_name));
        // With two copies, the third slot is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.whatsapp_item3).getVisibility());

        // A badge count of 4 on the second copy must show up in the notification's second row on
        // the next read.
        NotificationService.get().getBadgeManager().setBadgeCount(users[1], WA, null, 4);
        assertEquals("4", text(notification(), R.id.whatsapp_item2_message));

        SettingNotificationActivity setting = (SettingNotificationActivity) AppRunner.start(
                Jobs.click(main, R.id.setting_notification));
        // Switching off removes notification 1008; switching on again posts it.
        setting.findViewById(R.id.setting_notification_switch).performClick();
        assertNull(notification());
        setting.findViewById(R.id.setting_notification_switch).performClick();
        assertNotNull(notification());
        // Loading home again must keep the badge count, not reset it.
        Jobs.home();
        assertEquals("4", text(notification(), R.id.whatsapp_item2_message));
    }

    /** The three-entry limit; with no copy the empty layout. */
    @Test
    public void notificationShowsAtMostThreeCopies() throws Exception {
        // Four copies: users[1] to users[3] are named c1 to c3, and user 0 keeps its default name.
        int[] users = Jobs.install(WA, 4);
        for (int i = 1; i < 4; i++) {
            LibUserManager.setUserName(users[i], "c" + i);
        }
        Jobs.home();
        View shown = notification();
        // Only three rows exist; c2 lands in the third row and c3 is not in the first.
        assertEquals("c2", text(shown, R.id.whatsapp_item3_name));
        assertNotEquals("c3", text(shown, R.id.whatsapp_item1_name));

        // With no copies left, the notification switches to the empty layout, whose title is
        // no_more_whats_app.
        Jobs.clear();
        Jobs.home();
        assertEquals(app.getString(R.string.no_more_whats_app), text(notification(), R.id.notification_new_file_title));
    }
}
