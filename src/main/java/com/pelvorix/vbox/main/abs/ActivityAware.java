package com.pelvorix.vbox.main.abs;

import android.app.Activity;

/**
 * A view that hands out its host activity and takes its presenter of type T.
 */
public interface ActivityAware<T> {
    Activity getHostActivity();

    void setPresenter(T presenter);
}
