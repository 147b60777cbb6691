package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomeView;

/**
 * Posts enableLaunchGuide as a Runnable so it can go through TaskScheduler.
 */
final class EnableLaunchGuideRunnable implements Runnable {

    private final HomeView view;

    private EnableLaunchGuideRunnable(HomeView view) {
        this.view = view;
    }

    public static Runnable create(HomeView view) {
        return new EnableLaunchGuideRunnable(view);
    }

    @Override
    public void run() {
        view.enableLaunchGuide();
    }
}
