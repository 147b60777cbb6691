package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomePresenter;

import java.util.List;

import org.jdeferred.DoneCallback;

/**
 * Passes the loaded list to onAppsLoaded. A result that is not a List throws ClassCastException.
 */
final class AppListDoneCallback implements DoneCallback {

    private final HomePresenter view;

    private AppListDoneCallback(HomePresenter view) {
        this.view = view;
    }

    public static DoneCallback create(HomePresenter view) {
        return new AppListDoneCallback(view);
    }

    @Override
    public void onDone(Object result) {
        view.onAppsLoaded((List) result);
    }
}
