package com.pelvorix.vbox.main.home;

import android.content.Intent;

import org.jdeferred.DoneCallback;

/**
 * jdeferred callback holding an activity and an intent. The result is cast to Void, so the promise
 * must resolve with null; any other object fails the cast.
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
        LoadingActivity.access$3000(activity, intent, (Void) result);
    }
}
