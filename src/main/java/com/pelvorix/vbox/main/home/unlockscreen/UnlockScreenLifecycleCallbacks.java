package com.pelvorix.vbox.main.home.unlockscreen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelvorix.vbox.main.home.unlockscreen.activity.LockScreenActivity;

/**
 * Registered by ESApplication in the UI process: counts the app's visible activities for
 * LockScreenManager and applies the unlock-screen setting to each activity that resumes, which
 * opens LockScreenActivity while the pattern is owed.
 */
public class UnlockScreenLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LockScreenManager.getInstance().onActivityStarted();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!(activity instanceof LockScreenActivity)) {
            LockScreenManager manager = LockScreenManager.getInstance();
            manager.applyUnlockScreen(activity, manager.isUnlockScreenEnabled());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LockScreenManager.getInstance().onActivityStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
