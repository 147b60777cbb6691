package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Binds one MainActivity and passes it, with the clicked view, to MainActivity.access$2000.
 */
final class MainClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        MainActivity.access$2000(activity, v);
    }
}
