package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Back-button handler for PrivacyActivity. It keeps the activity only to finish it on click.
 */
final class PrivacyClickListener implements View.OnClickListener {
    private final PrivacyActivity activity;

    private PrivacyClickListener(PrivacyActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(PrivacyActivity activity) {
        return new PrivacyClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
