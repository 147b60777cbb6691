package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Passes each click and its view on to the activity's static handleClick.
 */
final class AddWhiteListClickListener implements android.view.View.OnClickListener {
    private final AddWhiteListActivity activity;

    private AddWhiteListClickListener(AddWhiteListActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(AddWhiteListActivity activity) {
        return new AddWhiteListClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        AddWhiteListActivity.handleClick(activity, view);
    }
}
