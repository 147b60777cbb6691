package com.pelvorix.vbox.main.util;

import com.bellevo.ui.statistics.SignatureChecker;

/**
 * Tells whether the user is still in the first day after the first launch of the app.
 */
public class AliveUtil {

    private static final long FIRST_DAY = 24 * 60 * 60 * 1000L;

    public static boolean isNewUser() {
        long firstLaunchTime = SignatureChecker.getFirstLaunchTime();
        long elapsed = System.currentTimeMillis() - firstLaunchTime;
        return firstLaunchTime > 1L && elapsed >= 0 && elapsed < FIRST_DAY;
    }
}
