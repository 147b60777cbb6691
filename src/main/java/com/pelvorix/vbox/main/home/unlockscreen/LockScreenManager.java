package com.pelvorix.vbox.main.home.unlockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvorix.vbox.main.home.unlockscreen.activity.LockScreenActivity;
import com.pelvorix.vbox.main.util.ConfigManager;

/**
 * The unlock screen: with the setting and a pattern password both on, the screen turning on or
 * being unlocked locks the app. While the app is in view the "unlock_screen_action" broadcast goes out, and
 * MainActivity hands it back here to open LockScreenActivity (it shows over the keyguard);
 * otherwise the next activity of the app that resumes opens it. LockScreenActivity writes
 * "key_whatsapp_unlock_success" = false on a match, so that key is true while the pattern is owed.
 */
public class LockScreenManager {

    public static final String ACTION_UNLOCK_SCREEN = "unlock_screen_action";

    private static final String KEY_UNLOCK_SCREEN = "key_whatsapp_unlock_screen_setting_open";
    private static final String KEY_PASSWORD = "key_whatsapp_password_setting_open";
    private static final String KEY_LOCKED = "key_whatsapp_unlock_success";

    private static LockScreenManager instance;

    private BroadcastReceiver screenReceiver;
    private int startedActivities = 0;

    public static synchronized LockScreenManager getInstance() {
        if (instance == null) {
            instance = new LockScreenManager();
        }
        return instance;
    }

    public boolean isUnlockScreenEnabled() {
        return ConfigManager.getInstance().getBoolean(KEY_UNLOCK_SCREEN, false);
    }

    public boolean isPasswordEnabled() {
        return ConfigManager.getInstance().getBoolean(KEY_PASSWORD, false);
    }

    /**
     * Watches for the screen turning on or being unlocked while the unlock screen and the password are both on, and
     * opens LockScreenActivity from the given activity when the pattern is owed. Otherwise stops
     * watching and drops any owed pattern.
     */
    public synchronized void applyUnlockScreen(Activity activity, boolean enabled) {
        if (enabled && isPasswordEnabled()) {
            if (screenReceiver == null) {
                screenReceiver = new ScreenReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                activity.getApplicationContext().registerReceiver(screenReceiver, filter);
            }
            if (ConfigManager.getInstance().getBoolean(KEY_LOCKED, false)) {
                Intent intent = new Intent(activity, LockScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        } else {
            if (screenReceiver != null) {
                activity.getApplicationContext().unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
            ConfigManager.getInstance().putBoolean(KEY_LOCKED, false);
        }
    }

    synchronized void onActivityStarted() {
        startedActivities++;
    }

    synchronized void onActivityStopped() {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    private synchronized boolean isAppInView() {
        return startedActivities > 0;
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isUnlockScreenEnabled() && isPasswordEnabled()) {
                ConfigManager.getInstance().putBoolean(KEY_LOCKED, true);
                if (isAppInView()) {
                    Intent action = new Intent(ACTION_UNLOCK_SCREEN);
                    action.setPackage(context.getPackageName());
                    context.sendBroadcast(action);
                }
            }
        }
    }
}
