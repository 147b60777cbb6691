/*
 * Passes a successful app-list load to the view by casting the deferred result to a raw List and
 * handing it to onAppsLoaded.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomeView;

import java.util.List;

import org.jdeferred.DoneCallback;

final class AppListDoneCallback implements DoneCallback {

    private final HomeView view;

    private AppListDoneCallback(HomeView view) {
        this.view = view;
    }

    public static DoneCallback create(HomeView view) {
        return new AppListDoneCallback(view);
    }

    @Override
    public void onDone(Object result) {
        view.onAppsLoaded((List) result);
    }
}
