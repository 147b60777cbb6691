package com.pelvorix.vbox.main.home;

import android.content.Intent;

import com.bellevo.ui.inf.LibActivityManager;

import org.jdeferred.DoneCallback;

/**
 * jdeferred callback holding an activity and an intent; starts the intent as the activity's user.
 */
final class LoadingDoneCallback implements DoneCallback {
    private final LoadingActivity activity;
    private final Intent intent;

    private LoadingDoneCallback(LoadingActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public static DoneCallback create(LoadingActivity activity, Intent intent) {
        return new LoadingDoneCallback(activity, intent);
    }

    @Override
    public void onDone(Object result) {
        LibActivityManager.startActivity(intent, activity.userId);
    }
}
