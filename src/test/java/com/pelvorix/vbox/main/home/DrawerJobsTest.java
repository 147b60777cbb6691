package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    public static MainActivity home() {
        ConfigManager.getInstance().putInt("rateCount", 99);
        AppRunner.startFromLauncher();
        return AppRunner.followTo(MainActivity.class, 15000);
    }

    public static Intent click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRunner.idle(200);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String rowText(android.app.Activity activity, int row, int part) {
        return ((TextView) activity.findViewById(row).findViewById(part)).getText().toString();
    }

    /** Draws frames, as the display would: the drawer's slide moves on each drawn frame. */
    public static void frames(android.view.View view) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            view.draw(canvas);
        }
    }

    /** J14: the settings icon opens and closes the drawer; each row opens its screen; SettingActivity has the rows. */
    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity main = home();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        click(main, R.id.menu_setting);
        frames(main.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        click(main, R.id.menu_setting);
        frames(main.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        int[] rows = {R.id.setting_task_manager, R.id.setting_install, R.id.setting_notification,
                R.id.setting_privacy, R.id.setting_about, R.id.setting_es_family};
        Class<?>[] screens = {TaskManagerActivity.class, InstallModeSettingActivity.class,
                SettingNotificationActivity.class, PrivacyActivity.class, AboutActivity.class, FamilyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), click(main, rows[i]).getComponent().getClassName());
        }
        Intent store = click(main, R.id.setting_rate);
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
        click(main, R.id.setting_feedback);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);

        SettingActivity settings = (SettingActivity) AppRunner.start(new Intent(main, SettingActivity.class));
        int[] same = {R.id.setting_task_manager, R.id.setting_install, R.id.setting_rate, R.id.setting_feedback,
                R.id.setting_privacy, R.id.setting_about, R.id.setting_update, R.id.setting_notification};
        for (int row : same) {
            assertEquals(rowText(main, row, R.id.item_setting_content), rowText(settings, row, R.id.item_setting_content));
        }
        assertEquals(rowText(main, R.id.setting_install, R.id.item_setting_end_text),
                rowText(settings, R.id.setting_install, R.id.item_setting_end_text));
        assertEquals(TaskManagerActivity.class.getName(),
                click(settings, R.id.setting_task_manager).getComponent().getClassName());
        assertEquals(SettingNotificationActivity.class.getName(),
                click(settings, R.id.setting_notification).getComponent().getClassName());
        settings.findViewById(R.id.title_back).performClick();
        assertTrue(settings.isFinishing());
    }

    /** J17: ghost install is stored as 256 and the drawer row says so; the guide entry opens GuideDialog. */
    @Test
    public void ghostInstallIsKeptAndShown() {
        MainActivity main = home();
        InstallModeSettingActivity mode = (InstallModeSettingActivity) AppRunner.start(click(main, R.id.setting_install));
        mode.findViewById(R.id.install_mode_guide_what).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        assertEquals(main.getString(R.string.guide_user_install_what),
                ((TextView) guide.findViewById(R.id.guide_user_install_text)).getText().toString());
        mode.findViewById(R.id.install_mode_ghost).performClick();
        assertEquals(256, ConfigManager.getInstance().getInt("installMode", 32));

        main = (MainActivity) AppRunner.start(new Intent(main, MainActivity.class));
        assertEquals(main.getString(R.string.ghost_install), rowText(main, R.id.setting_install, R.id.item_setting_end_text));
        mode.findViewById(R.id.install_mode_clone).performClick();
        assertEquals(32, ConfigManager.getInstance().getInt("installMode", 32));
    }

    /** J26 and J19's opener: one back shows the toast; the first double back opens feedback, the next closes home. */
    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity main = home();
        main.onBackPressed();
        assertEquals(main.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
