/*
 * Wraps a HomeView so its install dialog can be dismissed later from a posted Runnable; create is
 * the only way to build one, and run makes that single call.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomeView;

/**
 * Dismisses the install dialog when run.
 */
final class DismissInstallDialogRunnable implements Runnable {

    private final HomeView view;

    private DismissInstallDialogRunnable(HomeView view) {
        this.view = view;
    }

    public static Runnable create(HomeView view) {
        return new DismissInstallDialogRunnable(view);
    }

    @Override
    public void run() {
        view.dismissInstallDialog();
    }
}
