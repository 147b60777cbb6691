package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomeView;

/**
 * Posts refreshAdapter as a Runnable so it can go through TaskScheduler.
 */
final class RefreshRunnable implements Runnable {

    private final HomeView view;

    private RefreshRunnable(HomeView view) {
        this.view = view;
    }

    public static Runnable create(HomeView view) {
        return new RefreshRunnable(view);
    }

    @Override
    public void run() {
        view.refreshAdapter();
    }
}
