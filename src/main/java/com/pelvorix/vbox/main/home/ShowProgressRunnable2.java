package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomeView;

/**
 * Dismisses the install dialog when run, the same as ShowProgressRunnable.
 */
final class ShowProgressRunnable2 implements Runnable {

    private final HomeView view;

    private ShowProgressRunnable2(HomeView view) {
        this.view = view;
    }

    public static Runnable create(HomeView view) {
        return new ShowProgressRunnable2(view);
    }

    @Override
    public void run() {
        view.dismissInstallDialog();
    }
}
