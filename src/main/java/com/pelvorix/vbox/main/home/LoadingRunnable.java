package com.pelvorix.vbox.main.home;

/**
 * Holds no state, so one shared instance serves every caller. run keeps the loading screen
 * visible for up to 500 ms.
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
        long begin = System.currentTimeMillis();
        long elapsed = System.currentTimeMillis() - begin;
        if (elapsed < 500L) {
            try {
                Thread.sleep(500L - elapsed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
