package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Back-button handler for AddWhiteListActivity. It keeps the activity only to finish it on click.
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
        activity.finish();
    }
}
