/*
 * Provides a lazily created Handler bound to the main Looper, plus a helper that posts Runnables
 * to it. The Handler is created once under lock and then reused.
 */
package com.bellevo.ui.thread;

import android.os.Handler;
import android.os.Looper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public final class MainThreads {

    public static final DateFormat dateFormat = new SimpleDateFormat();

    public static final Date defaultDate = new GregorianCalendar(1900, 1, 1).getTime();

    private static int seed = 93;

    static Object lock = new Object();

    public static void postToMainLooper(Runnable runnable) {
        getHandler().post(runnable);
    }

    static Handler mainHandler = null;

    public static Handler getHandler() {
        // The unlocked test skips locking once the Handler exists. The locked retest keeps two
        // racing threads from each building a Handler.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

}
