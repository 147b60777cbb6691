package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.HomeContract.HomePresenter;

import org.jdeferred.FailCallback;

final class ErrorFailCallback implements FailCallback {

    private final HomePresenter view;

    private ErrorFailCallback(HomePresenter view) {
        this.view = view;
    }

    public static FailCallback create(HomePresenter view) {
        return new ErrorFailCallback(view);
    }

    @Override
    public void onFail(Object result) {
        // The fail value must be a Throwable, or the cast throws.
        view.onLoadError((Throwable) result);
    }
}
