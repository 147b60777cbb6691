package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.AppItem;

/**
 * Adds the given item to the home view when run. showPackage posts it through TaskScheduler.
 */
final class ShowItemRunnable implements Runnable {

    private final AppInstallPresenter presenter;
    private final AppItem item;

    private ShowItemRunnable(AppInstallPresenter presenter, AppItem item) {
        this.presenter = presenter;
        this.item = item;
    }

    public static Runnable create(AppInstallPresenter presenter, AppItem item) {
        return new ShowItemRunnable(presenter, item);
    }

    @Override
    public void run() {
        presenter.view.onAppAdded(this.item);
    }
}
