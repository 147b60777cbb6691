package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomeView;

/**
 * Dismisses the install dialog when run, despite the progress name.
 */
final class ShowProgressRunnable implements Runnable {

    private final HomeView view;

    private ShowProgressRunnable(HomeView view) {
        this.view = view;
    }

    public static Runnable create(HomeView view) {
        return new ShowProgressRunnable(view);
    }

    @Override
    public void run() {
        view.dismissInstallDialog();
    }
}
