package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomePresenter;

/**
 * Dismisses the install dialog when run, despite the progress name.
 */
final class ShowProgressRunnable implements Runnable {

    private final HomePresenter view;

    private ShowProgressRunnable(HomePresenter view) {
        this.view = view;
    }

    public static Runnable create(HomePresenter view) {
        return new ShowProgressRunnable(view);
    }

    @Override
    public void run() {
        view.dismissInstallDialog();
    }
}
