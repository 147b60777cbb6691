package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomeView;

/**
 * Calls refreshAdapter when run, the same as RefreshRunnable.
 */
final class RefreshRunnable2 implements Runnable {

    private final HomeView view;

    private RefreshRunnable2(HomeView view) {
        this.view = view;
    }

    public static Runnable create(HomeView view) {
        return new RefreshRunnable2(view);
    }

    @Override
    public void run() {
        view.refreshAdapter();
    }
}
