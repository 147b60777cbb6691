package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomePresenter;

/**
 * Posts refreshAdapter as a Runnable so it can go through TaskScheduler.
 */
final class RefreshRunnable implements Runnable {

    private final HomePresenter view;

    private RefreshRunnable(HomePresenter view) {
        this.view = view;
    }

    public static Runnable create(HomePresenter view) {
        return new RefreshRunnable(view);
    }

    @Override
    public void run() {
        view.refreshAdapter();
    }
}
