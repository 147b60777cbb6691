package com.pelvorix.vbox.main.home;

/**
 * Holds no state, so one shared instance serves every caller. run calls
 * LoadingActivity.access$2900.
 */
final class LoadingRunnable implements Runnable {
    private static final LoadingRunnable instance = new LoadingRunnable();

    private LoadingRunnable() {
    }

    public static Runnable getInstance() {
        return instance;
    }

    @Override
    public void run() {
        LoadingActivity.access$2900();
    }
}
