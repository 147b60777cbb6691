package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomePresenter;

/**
 * Calls refreshAdapter when run, the same as RefreshRunnable.
 */
final class RefreshRunnable2 implements Runnable {

    private final HomePresenter view;

    private RefreshRunnable2(HomePresenter view) {
        this.view = view;
    }

    public static Runnable create(HomePresenter view) {
        return new RefreshRunnable2(view);
    }

    @Override
    public void run() {
        view.refreshAdapter();
    }
}
