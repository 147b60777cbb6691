package com.pelvorix.vbox.main.abs.ui;

import org.jdeferred.DeferredManager;
import org.jdeferred.android.AndroidDeferredManager;

/**
 * Holds the app's deferred manager: tasks run in the background, callbacks on the main thread.
 */
public class TaskManager {
    private static final AndroidDeferredManager deferredManager = new AndroidDeferredManager();

    public static DeferredManager getDeferredManager() {
        return deferredManager;
    }
}
