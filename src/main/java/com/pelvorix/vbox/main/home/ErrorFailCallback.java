/*
 * Passes a failed app-list load to the view, casting the rejection value to Throwable for
 * onLoadError.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomeView;

import org.jdeferred.FailCallback;

final class ErrorFailCallback implements FailCallback {

    private final HomeView view;

    private ErrorFailCallback(HomeView view) {
        this.view = view;
    }

    public static FailCallback create(HomeView view) {
        return new ErrorFailCallback(view);
    }

    @Override
    public void onFail(Object result) {
        view.onLoadError((Throwable) result);
    }
}
