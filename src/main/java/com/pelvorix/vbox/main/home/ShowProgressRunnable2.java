package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomePresenter;

/**
 * Dismisses the install dialog when run, the same as ShowProgressRunnable.
 */
final class ShowProgressRunnable2 implements Runnable {

    private final HomePresenter view;

    private ShowProgressRunnable2(HomePresenter view) {
        this.view = view;
    }

    public static Runnable create(HomePresenter view) {
        return new ShowProgressRunnable2(view);
    }

    @Override
    public void run() {
        view.dismissInstallDialog();
    }
}
