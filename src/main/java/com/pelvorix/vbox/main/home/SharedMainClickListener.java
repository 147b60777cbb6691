package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Holds no state, so a single shared instance serves every view. Clicks go to
 * MainActivity.access$2100.
 */
final class SharedMainClickListener implements View.OnClickListener {
    private static final SharedMainClickListener instance = new SharedMainClickListener();

    private SharedMainClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        MainActivity.access$2100(v);
    }
}
