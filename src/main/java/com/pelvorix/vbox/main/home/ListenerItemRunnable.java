/*
 * Adds one app item to the home view when run, reaching the view through the listener's thread and
 * presenter; BatchInstallListener posts it through TaskScheduler for each cached package.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.AppItem;

final class ListenerItemRunnable implements Runnable {

    private final BatchInstallListener listener;
    private final AppItem item;

    private ListenerItemRunnable(BatchInstallListener listener, AppItem item) {
        this.listener = listener;
        this.item = item;
    }

    public static Runnable create(BatchInstallListener listener, AppItem item) {
        return new ListenerItemRunnable(listener, item);
    }

    @Override
    public void run() {
        listener.thread.presenter.view.onAppAdded(item);
    }
}
