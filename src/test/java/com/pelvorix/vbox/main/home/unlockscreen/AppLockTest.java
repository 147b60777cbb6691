/*
 * Exercises the app lock end to end: setting a gesture pattern from the settings drawer, asking
 * for it when the screen turns on, and asking for it when MainActivity resumes. The lock state
 * lives in ConfigManager keys, which setPassword writes directly to skip the drawer. Each test
 * resets the two singletons, starts from the launcher through splash to MainActivity, then drives
 * views and touch strokes. Launches are read from the shadow application's started-activity queue;
 * lockScreenStarted drains it, so each call sees only launches made since the previous call.
 */
package com.pelvorix.vbox.main.home.unlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.home.unlockscreen.activity.GestureEditActivity;
import com.pelvorix.vbox.main.home.unlockscreen.activity.LockScreenActivity;
import com.pelvorix.vbox.main.home.unlockscreen.activity.SettingPasswordActivity;
import com.pelvorix.vbox.main.home.unlockscreen.activity.SettingUnlockScreenActivity;
import com.pelvorix.vbox.main.util.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private Activity splash;
    private MainActivity main;

    @Before
    public void freshProcess() throws Exception {
        // The singletons outlive one test's Application; each test starts as a fresh process.
        for (Class<?> type : new Class<?>[]{ConfigManager.class, LockScreenManager.class}) {
            // getDeclaredField throws if a class has no field named "instance", failing setup
            // before any test body runs.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void startApp() {
        // The splash activity is kept too, because the screen-on test stops every activity the app
        // opened.
        splash = AppRunner.startFromLauncher();
        main = AppRunner.followTo(MainActivity.class, 15000);
    }

    /** Draws the pattern (node digits 1..9) with one touch stroke through the activity's window. */
    private static void draw(Activity activity, String pattern) {
        // The grid is the first child of gesture_container; digit d maps to child d - 1, so "1" is
        // child 0 and "9" is child 8.
        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        int[] at = new int[2];
        View node = null;
        // The loop runs one step past the pattern: for "123", step 0 is DOWN on node 1, steps 1
        // and 2 are MOVE on nodes 2 and 3, and step 3 is UP reusing the last node's position.
        for (int i = 0; i <= pattern.length(); i++) {
            if (i < pattern.length()) {
                node = grid.getChildAt(pattern.charAt(i) - '1');
                node.getLocationInWindow(at);
            }
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i < pattern.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Coordinates are each node's centre in window terms, matching dispatch through the
            // activity's window.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + node.getWidth() / 2f, at[1] + node.getHeight() / 2f, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling lets work posted by the stroke run before the tip is read.
        AppRunner.idle(50);
    }

    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_tip)).getText().toString();
    }

    private static void setPassword(String pattern) {
        ConfigManager.getInstance().putString("key_whatsapp_password_values_open", pattern);
        ConfigManager.getInstance().putBoolean("key_whatsapp_password_setting_open", true);
    }

    /** Whether the app started LockScreenActivity since the last call. */
    private static boolean lockScreenStarted() {
        boolean started = false;
        Intent next;
        // Polling until the queue is empty consumes every launch, including ones that are not the
        // lock screen.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component never count as a lock-screen launch.
            started |= next.getComponent() != null
                    && next.getComponent().getClassName().equals(LockScreenActivity.class.getName());
        }
        return started;
    }

    private static void screenOn() {
        // Sent through the application so registered receivers get it; the idle lets delivery run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRunner.idle(100);
    }

    private static void resume(Activity activity) {
        // onResume is called directly, without the start step, so only resume logic runs.
        new Instrumentation().callActivityOnResume(activity);
        AppRunner.idle(100);
    }

    @Test
    public void setsThePatternFromTheDrawerAndTurnsItOff() {
        startApp();
        main.findViewById(R.id.menu_setting).performClick();
        main.findViewById(R.id.setting_password).performClick();
        SettingPasswordActivity settings = AppRunner.followTo(SettingPasswordActivity.class, 5000);
        ImageView switchView = settings.findViewById(R.id.setting_password_switch);
        // The switch state is read from the drawable resource it was created from; a fresh config
        // starts off.
        assertEquals(R.drawable.auto_bidding_off, shadowOf(switchView.getDrawable()).getCreatedFromResId());

        switchView.performClick();
        GestureEditActivity edit = AppRunner.followTo(GestureEditActivity.class, 5000);
        // Three nodes gives the length tip; "12369" then asks to confirm, and "12365" differs from
        // it.
        draw(edit, "123");
        assertEquals(edit.getString(R.string.encrypt_pattern_change_length), tip(edit));
        draw(edit, "12369");
        assertEquals(edit.getString(R.string.encrypt_pattern_change_confirm_message), tip(edit));
        draw(edit, "12365");
        assertEquals(edit.getString(R.string.encrypt_pattern_diff_last), tip(edit));
        AppRunner.idle(1400);
        // Redrawing the first pattern confirms it: the editor finishes and saves "12369".
        draw(edit, "12369");
        assertTrue(edit.isFinishing());
        assertEquals("12369", ConfigManager.getInstance().getString("key_whatsapp_password_values_open"));

        // The result is delivered as if the editor returned; the test expects the switch on
        // despite RESULT_CANCELED, since the pattern was saved.
        shadowOf(settings).receiveResult(new Intent(settings, GestureEditActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.auto_bidding_on, shadowOf(switchView.getDrawable()).getCreatedFromResId());

        // A second tap turns the lock off and empties the stored pattern.
        switchView.performClick();
        assertEquals(R.drawable.auto_bidding_off, shadowOf(switchView.getDrawable()).getCreatedFromResId());
        assertFalse(LockScreenManager.getInstance().isPasswordEnabled());
        assertEquals("", ConfigManager.getInstance().getString("key_whatsapp_password_values_open"));
    }

    @Test
    public void lockScreenAsksWhenTheScreenTurnsOnAndLetsTheRightPatternIn() {
        startApp();
        setPassword("12369");
        main.findViewById(R.id.menu_setting).performClick();
        main.findViewById(R.id.setting_unlock_screen).performClick();
        SettingUnlockScreenActivity setting = AppRunner.followTo(SettingUnlockScreenActivity.class, 5000);
        CheckBox box = setting.findViewById(R.id.setting_unlock_screen_switch);
        // Ticking the box turns on the screen-on lock; no lock screen is launched by that alone.
        box.performClick();
        assertTrue(LockScreenManager.getInstance().isUnlockScreenEnabled());
        assertFalse(lockScreenStarted());

        // In view: the screen turning on sends "unlock_screen_action"; MainActivity opens the lock screen.
        screenOn();
        LockScreenActivity lock = AppRunner.followTo(LockScreenActivity.class, 5000);
        // A four-node stroke that is not the saved pattern shows the mismatch tip and keeps the
        // lock open.
        draw(lock, "1236");
        assertEquals(lock.getString(R.string.encrypt_pattern_change_not_match_message), tip(lock));
        assertFalse(lock.isFinishing());
        AppRunner.idle(1400);
        draw(lock, "12369");
        assertTrue(lock.isFinishing());

        // Away: the screen turning on asks nothing until the app comes back to the front.
        for (Activity activity : new Activity[]{splash, main, setting, lock}) {
            new Instrumentation().callActivityOnStop(activity);
        }
        screenOn();
        assertFalse(lockScreenStarted());
        // Starting and resuming main brings the app back, and the deferred ask launches the lock
        // screen then.
        new Instrumentation().callActivityOnStart(main);
        resume(main);
        assertTrue(lockScreenStarted());

        // Setting off: nothing asks.
        box.performClick();
        screenOn();
        resume(main);
        assertFalse(lockScreenStarted());
    }

    @Test
    public void resumingAsksOnlyWithTheSettingAndThePasswordOn() {
        startApp();
        ConfigManager config = ConfigManager.getInstance();
        setPassword("12369");
        // With the password on but the unlock-screen setting off, resuming launches nothing and
        // resets the success flag to false.
        config.putBoolean("key_whatsapp_unlock_success", true);
        resume(main);
        assertFalse(lockScreenStarted());
        assertFalse(config.getBoolean("key_whatsapp_unlock_success"));

        // The unlock-screen setting on with the password off also launches nothing.
        config.putBoolean("key_whatsapp_unlock_screen_setting_open", true);
        config.putBoolean("key_whatsapp_password_setting_open", false);
        config.putBoolean("key_whatsapp_unlock_success", true);
        resume(main);
        assertFalse(lockScreenStarted());

        // Only with both on does a resume launch the lock screen.
        setPassword("12369");
        config.putBoolean("key_whatsapp_unlock_success", true);
        resume(main);
        assertTrue(lockScreenStarted());
    }
}
